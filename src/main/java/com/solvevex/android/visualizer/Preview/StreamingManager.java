/*
 * Runs camera previews through OpenGL. A set of render threads (GLDrawer) shares one EGL context,
 * and each thread renders one camera source. A camera source is opened on a drawer's
 * SurfaceTexture, or for WebRTC it is handed frames directly. The drawer's loop draws each new
 * frame into its pbuffer, then to every registered preview Sink, to active RecordManagers and, on
 * request, to a picture surface. Sinks are added and removed by queueing them under the drawer's
 * mSyncObject for the render thread to pick up. Semaphores let callers block until the thread has
 * started, has removed a sink, or has exited.
 */
package com.solvevex.android.visualizer.Preview;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.util.Log;
import android.util.Pair;
import android.util.Size;
import android.view.Surface;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.solvevex.android.MjpegKit.MjpegThread;
import com.solvevex.android.camerakit.DocCam;
import com.solvevex.android.camerakit.ICAndroidCamera;
import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.camerakit.ICCamerasManager;
import com.solvevex.android.camerakit.ICNetCamera;
import com.solvevex.android.camerakit.ICNetCameraVZX;
import com.solvevex.android.camerakit.ICNetCameraVisualizer;
import com.solvevex.android.camerakit.ICNetCameraWebRTC;
import com.solvevex.android.camerakit.ICNetCameraWhiteboard;
import com.solvevex.android.camerakit.ICNetCameraiDocCam;
import com.solvevex.android.camerakit.ICNetCameraiZiggi;
import com.solvevex.android.camerakit.ICUVCCamera;
import com.solvevex.android.visualizer.Preview.NewFragment.NewPreviewInterface;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Recorder.GLrecorder.RecordManager;
import com.solvevex.android.visualizer.Rtsp.RtspClient;
import com.solvevex.android.visualizer.Rtsp.RtspDecoder;
import com.solvevex.android.visualizer.Rtsp.RtspListener;
import com.solvevex.android.visualizer.Toolkit.MatrixController;
import com.solvevex.android.visualizer.Toolkit.ToastToolKit;
import com.solvevex.android.visualizer.Toolkit.YuvUploader;
import com.solvevex.android.visualizer.VisualizerApp;
import com.solvevex.android.visualizer.WebRTC.WebRTCManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import org.webrtc.EglBase;
import org.webrtc.EglBase14;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Owns a fixed pool of drawers created up front. Cameras are matched to drawers by equals(), and a
 * new source takes the first drawer that is not running.
 */
public class StreamingManager {
    private final String TAG = getClass().getSimpleName();
    private final Context mContext;
    /**
     * Root EGL context. Every drawer's pbuffer and every sink surface is created from it, so
     * textures can be drawn across them. WebRTC also builds its EglBase from it.
     */
    private final SurfaceManager eglContext;
    private final ArrayList<GLDrawer> glDrawers = new ArrayList<>();

    /**
     * Drawer ids run from 1 to drawer and are appended to each drawer's log tag. With drawer 0 the
     * pool is empty, and the first addStreaming for a new camera throws from getIdleDrawer.
     */
    public StreamingManager(Context context, int drawer){
        Log.d(TAG,"New drawer : "+drawer);
        mContext = context;
        eglContext = new SurfaceManager();
        for(int i = 1;i<=drawer;i++){
            glDrawers.add(new GLDrawer(eglContext, i));
        }
    }

    public void stop()
    {
        Log.d(TAG,"stop");
        for(GLDrawer drawer: glDrawers){
            if(drawer.isRunning())
                drawer.stop();
        }
        Log.d(TAG,"stop end");
    }

    /**
     * Returns false only when a different Android camera is already running on some drawer, so at
     * most one such camera streams at a time. If the camera already runs on a drawer, the first
     * sink of npi joins that drawer and npi is told at once that it is open. Otherwise an idle
     * drawer is started, which blocks until its surface texture exists, and then opened. Throws if
     * every drawer is busy.
     */
    public synchronized boolean addStreaming(ICCamera camera, NewPreviewInterface npi, Context context){
        Log.d(TAG,"addStreaming :"+camera.model());
        if (camera instanceof ICAndroidCamera) {
            for (GLDrawer drawer : glDrawers) {
                ICCamera iCamera = drawer.getCamera();
                if(drawer.isRunning() && iCamera instanceof  ICAndroidCamera && !iCamera.equals(camera))
                    return false;
            }
        }

        Sink sink = npi.getSink(0);
        boolean isSourceStreaming = false;
        // Every running drawer whose camera equals this one gets the sink and raises its own
        // onCameraOpened call, not just the first match.
        for (GLDrawer drawer : glDrawers) {
            if (camera.equals(drawer.getCamera())) {
                drawer.addPendingSinks(sink);
                npi.onCameraOpened(camera, 1);
                isSourceStreaming = true;
            }
        }
        Log.d(TAG,"isSourceStreaming : "+isSourceStreaming);

        if (!isSourceStreaming) {
            // The sink is queued before start() and openSource(). The render loop attaches it on
            // its first pass, so frames that arrive right after the source opens already reach it.
            GLDrawer drawer = getIdleDrawer();
            drawer.addPendingSinks(sink);
            drawer.start();
            drawer.openSource(camera, npi);
        }
        return true;
    }

    /**
     * Restarts only the stream pipeline of each running drawer showing this camera, without
     * releasing the camera object itself.
     */
    public void reStreaming(ICCamera camera)
    {
        Log.d(TAG,"reStreaming");
        for (GLDrawer drawer : glDrawers)
        {
            if (drawer.isRunning() && camera.equals(drawer.getCamera()))
            {
                drawer.reStreaming();
                Log.d(TAG,"glDrawer re streaming");
            }
        }
    }

    /**
     * Attaches the recorder to each running drawer of this camera. Its drawToRecord then feeds the
     * recorder every rendered frame while the recorder reports it is recording.
     */
    public void addRecording(RecordManager recordManager, ICCamera camera)
    {
        for (GLDrawer drawer : glDrawers)
        {
            ICCamera iCamera = drawer.getCamera();
            if (drawer.isRunning() && iCamera.equals(camera))
            {
                drawer.addRecordSinks(recordManager);
            }
        }
    }

    /**
     * The contains check is done outside the lock, while the removal happens under the drawer's
     * mSyncObject. Holding that lock means the recorder is never dropped while the render loop is
     * iterating recordSinks.
     */
    public void removeRecording(RecordManager recordManager)
    {
        for (GLDrawer drawer : glDrawers)
        {
            if (drawer.recordSinks.contains(recordManager))
            {
                synchronized (drawer.mSyncObject)
                {
                    drawer.recordSinks.remove(recordManager);
                }
            }
        }
    }

    /**
     * One render thread per camera. Sources push frames into its SurfaceTexture, or into onFrame
     * for WebRTC, and each sets mFrameAvailable. The loop then consumes the flag and redraws all
     * outputs. Fields shared with caller threads are read and written under mSyncObject.
     */
    class GLDrawer implements Runnable, SurfaceTexture.OnFrameAvailableListener, VideoSink {
        private final SurfaceManager sharedEGLContext;
        /**
         * Offscreen surface that shares sharedEGLContext. The camera texture is created and
         * updated while it is current, so it must exist before any sink or recorder draws.
         */
        private SurfaceManager pBufferSurface;
        private RtspDecoder mRtspDecoder;
        private MjpegThread mMjpegThread;
        private WebRTCManager mWebRTCManager;
        private final YuvUploader mYuvUploader;
        /**
         * Thread running the blocking RtspClient.start call for H.264/RTSP sources. It is joined
         * in releaseH264Camera.
         */
        private Thread mNativeThread;
        private boolean isTextureBuffer, isYUVBuffer;
        private VideoFrame mYUVBuffer;
        private Timer  freezeTimer;
        private int textureBufferID;
        private String TAG  = "GLDrawer ";
        private final int defaultWidth= 1280, defaultHeight = 720;
        /**
         * Render size, defaulting to 1280x720. It sizes the pbuffer when the thread starts and the
         * SurfaceTexture buffer. Later setRenderSize calls resize the texture buffer and sinks,
         * but not the pbuffer.
         */
        private Size mSize = new Size(defaultWidth, defaultHeight);
        private ICCamera mCamera;
        private TextureManager mTextureManager;
        private Thread mThread;
        /**
         * Sinks queued by other threads, moved into sinks and given their EGL surfaces by the
         * render thread in addToSinks.
         */
        private final ArrayList pendingSinks = new ArrayList<Sink>();
        /**
         * Sinks waiting to be released by the render thread. The caller that queued them stays
         * blocked on mRemoveLock until that is done.
         */
        private final ArrayList removeSinks = new ArrayList<Sink>();
        private final ArrayList sinks = new ArrayList<Sink>();
        private final ArrayList recordSinks = new ArrayList<RecordManager>();

        /**
         * mFrameAvailable is the single "redraw needed" flag, set by SurfaceTexture callbacks,
         * WebRTC frames, unfreezing and the freeze timer. mFreeze stops new images from being
         * taken, so the last frame is redrawn.
         */
        private boolean mRunning = false, mFreeze = false, mFrameAvailable = false, mAIProcessReady = false;

        private final Object mSyncObject = new Object();
        /**
         * Starts at zero permits. run() releases one after creating its texture and one more on
         * exit. start() and stop() each take one, so they block until the thread reaches those
         * points.
         */
        private final Semaphore mRenderThreadLock = new Semaphore(0);
        /**
         * One permit is released per render pass that finds queued removals, which unblocks
         * addRemoveSink.
         */
        private final Semaphore mRemoveLock = new Semaphore(0);

        GLDrawer(SurfaceManager sharedEGLContext,int id){
            this.sharedEGLContext = sharedEGLContext;
            TAG += id;
            mYuvUploader = new YuvUploader();
        }

        @Override
        public void onFrame(VideoFrame videoFrame) {
            Log.d(TAG,"on WebRTC Frame");
            VideoFrame.Buffer buffer = videoFrame.getBuffer();
            // The frame, I420 or texture, is kept in mYUVBuffer until the render loop has drawn
            // it, so it is retained; a frame still waiting is released for it. The loop reads
            // these fields under mSyncObject.
            videoFrame.retain();
            synchronized (mSyncObject) {
                releaseWebRTCFrame();
                mYUVBuffer = videoFrame;
                if(buffer instanceof  VideoFrame.TextureBuffer)
                {
                    Log.d(TAG,"Texture Buffer");
                    textureBufferID = ((VideoFrame.TextureBuffer) buffer).getTextureId();
                    isTextureBuffer = true;
                }
                else if(buffer instanceof  VideoFrame.I420Buffer)
                {
                    Log.d(TAG,"I420 Buffer");
                    isYUVBuffer = true;
                }
                mFrameAvailable = true;
                mSyncObject.notifyAll();
            }

        }

        /**
         * Gives the WebRTC frame kept by onFrame back, once drawn or replaced; under mSyncObject.
         */
        private void releaseWebRTCFrame()
        {
            if (mYUVBuffer != null)
                mYUVBuffer.release();
            mYUVBuffer = null;
            isTextureBuffer = isYUVBuffer = false;
        }

        /**
         * A fresh TextureManager has no SurfaceTexture yet, so run() always builds the pbuffer and
         * texture on this new thread. Blocking here means openSource can read the SurfaceTexture
         * as soon as start returns.
         */
        private void start(){
            mThread = new Thread(this);
            mTextureManager = new TextureManager();
            mRunning = true;
            mThread.start();
            mRenderThreadLock.acquireUninterruptibly();
        }

        @Override
        public void run() {
            if(mTextureManager.getSurfaceTexture() == null) {
                //create drawer surface
                Log.d(TAG,"pBufferSurface size : "+mSize);
                pBufferSurface = new SurfaceManager(sharedEGLContext, mSize.getWidth(), mSize.getHeight());
                pBufferSurface.makeCurrent();
                SurfaceTexture surfaceTexture = mTextureManager.createTexture();
                surfaceTexture.setDefaultBufferSize(mSize.getWidth(), mSize.getHeight());
                surfaceTexture.setOnFrameAvailableListener(this);
            }
            // Let start() return only once the surface texture exists.
            mRenderThreadLock.release();

            // The loop spins on mRunning and holds mSyncObject for each whole pass. Every queue
            // change, freeze change and resize from other threads therefore lands between passes,
            // never during a draw.
            while (mRunning) {
                synchronized (mSyncObject) {
                    for(Object o : sinks)
                    {
                        Sink sink = (Sink) o;
                        // The flag is read but not cleared here, so as long as a sink keeps it
                        // set, its shader is switched in again on every pass.
                        if(sink.isFilterChange)
                        {
                            String shader = sink.getShader();
                            mTextureManager.switchProgram(shader);
                        }
                    }

                    if(removeSinks.size() > 0){
                        removeSinks();
                        mRemoveLock.release();
                    }
                    // The shared root context is passed here, so each new sink's surfaces are
                    // created from the same EGL context as the pbuffer.
                    if(pendingSinks.size() > 0) addToSinks(pendingSinks, sharedEGLContext);
                    if (mFrameAvailable) {
                        mFrameAvailable = false;
                        // Order matters. The pbuffer pass updates the texture from the newest
                        // image and draws it. The sink, recorder and picture passes after it then
                        // reuse that same texture.
                        drawToPBuffer();
                        drawSurfaces();
                        drawToRecord();
                        drawToImage();
                        // A frame kept while frozen is drawn, and released, after unfreezing.
                        if (!mFreeze) releaseWebRTCFrame();
                    }
                }
            }

            // Cleanup runs on the render thread, which owns the GL objects. All remaining sinks
            // are released before the final semaphore release lets stop() continue.
            if(mTextureManager != null) {
                mTextureManager.release();
            }
            if(pBufferSurface != null){
                pBufferSurface.release(false);
            }

            for (Object o : sinks) {
                Sink sink = (Sink)o;
                sink.release();
            }

            mRenderThreadLock.release();
            Log.d(TAG,"mLock.release");
        }

        /**
         * Dispatches on the camera's concrete type. The SurfaceTexture must already exist, so this
         * is called after start(). npi is told the camera is open right away only for types that
         * open synchronously and succeed. UVC cameras report from their connect callback and
         * WebRTC reports nothing here. An Android camera that fails its permission or preparation
         * check reports nothing either.
         */
        public synchronized void openSource(ICCamera camera, NewPreviewInterface npi) {
            mCamera = camera;
            SurfaceTexture surfaceTexture = mTextureManager.getSurfaceTexture();
            boolean completeOpen = true;
            if (camera instanceof ICAndroidCamera) {
                completeOpen = openAndroidCamera(camera, surfaceTexture);
            } else if (camera instanceof ICUVCCamera) {
                openUVCCamera((ICUVCCamera) camera, surfaceTexture, npi);
                completeOpen = false;
            } else if(camera instanceof ICNetCameraVZX) {
                openVZXCamera((ICNetCameraVZX) camera, surfaceTexture, npi);
            } else if(camera instanceof ICNetCameraiZiggi) {
                openiZiggiCamera((ICNetCameraiZiggi) camera, surfaceTexture);
            } else if(camera instanceof ICNetCameraiDocCam) {
                openiDocCamCamera((ICNetCameraiDocCam) camera, surfaceTexture);
            } else if(camera instanceof ICNetCameraVisualizer) {
                openVisualizerCamera((ICNetCameraVisualizer) camera, surfaceTexture);
            } else if(camera instanceof ICNetCameraWhiteboard) {
                openWhiteboardCamera((ICNetCameraWhiteboard) camera, surfaceTexture);
            } else if(camera instanceof ICNetCameraWebRTC){
                openWebRTCCamera((ICNetCameraWebRTC) camera,this);
                completeOpen = false;
            }
            if (!(camera instanceof ICUVCCamera) && !(camera instanceof ICNetCameraWebRTC) && npi != null && completeOpen)
                npi.onCameraOpened(mCamera, 1);
        }

        /**
         * Does nothing if the texture is missing or the state is unchanged. While frozen, the
         * frame listener is detached and a timer sets mFrameAvailable every 50 ms, starting after
         * 100 ms. The loop keeps redrawing the held image to outputs that are not frozen.
         * Unfreezing reattaches the listener, requests one redraw and cancels the timer.
         */
        public void setFreeze(boolean freeze)
        {
            SurfaceTexture surfaceTexture = mTextureManager.getSurfaceTexture();
            if (surfaceTexture == null || mFreeze == freeze)
                return;

            surfaceTexture.setOnFrameAvailableListener(freeze ? null : this);

            synchronized (mSyncObject)
            {
                // Changed under the render loop's lock, so one pass sees one freeze state.
                mFreeze = freeze;
                if (!mFreeze)
                {
                    mFrameAvailable = true;
                    mSyncObject.notifyAll();
                }
            }

            if (freeze)
            {
                freezeTimer = new Timer();
                freezeTimer.schedule(new FreezeTimerTask(), 100, 50);
            }
            else
            {
                freezeTimer.purge();
                freezeTimer.cancel();
            }
        }

        /**
         * npi is passed as null, so reopening fires no onCameraOpened callback. The camera keeps
         * its existing sinks and drawer thread.
         */
        public void reStreaming()
        {
            Log.d(TAG,"reStreaming");
            closeStreaming(mCamera);
            openSource(mCamera, null);
        }

        /**
         * The size is applied under the render lock. The SurfaceTexture buffer and every attached
         * sink switch together, between two frames.
         */
        public void setRenderSize(Size size)
        {
            synchronized (mSyncObject)
            {
                mSize = size;
                if (mTextureManager.getSurfaceTexture() != null)
                {
                    Log.d(TAG,"setDefaultBufferSize : "+mSize);
                    mTextureManager.getSurfaceTexture().setDefaultBufferSize(mSize.getWidth(), mSize.getHeight());
                }
                for(Object o : sinks)
                {
                    Sink sink = (Sink) o;
                    sink.setResolution(mSize);

                    Log.d(TAG,"setResolution : "+mSize);
                }
            }
        }

        /**
         * The order of steps is needed. Clearing mRunning first makes the loop exit after its
         * current pass. The source is closed next, so no more frames arrive. The semaphore wait
         * then blocks until run() has released its GL objects and sinks. Only after that are the
         * lists and camera cleared, so isRunning returns false and the drawer can be reused.
         */
        private void stop(){
            synchronized (mSyncObject) {
                mRunning = false;
            }
            if(mCamera != null) {
                Log.d(TAG, "closeSource");
                closeSource(mCamera);
            }
            // The finally block clears state even if the wait is cut short. acquireUninterruptibly
            // does not throw on interruption, though.
            if(mThread != null && !mThread.isInterrupted()) {
                try {
                    Log.d(TAG, "mLock acquireUninterruptibly");
                    mRenderThreadLock.acquireUninterruptibly();
                    Log.d(TAG, "mLock acquireUninterruptibly end");
                } finally {
                    sinks.clear();
                    pendingSinks.clear();
                    mCamera = null;
                    Log.d(TAG, "mSource = null");
                }
            }
            if(freezeTimer != null)
            {
                freezeTimer.purge();
                freezeTimer.cancel();
            }
            mFreeze = false;
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {

            synchronized (mSyncObject){
                mFrameAvailable = true;
                mSyncObject.notifyAll();
            }
        }

        /**
         * Makes the pbuffer current before touching the camera texture, which lives in the
         * pbuffer's context. While frozen, no update call is made and drawFrame redraws whatever
         * the texture last held.
         */
        private void drawToPBuffer()
        {
            pBufferSurface.makeCurrent();

            if(!mFreeze) {
                // A WebRTC frame kept by onFrame is drawn instead of the SurfaceTexture's image. A
                // WebRTC camera with no new frame keeps drawing its last one.
                if (isYUVBuffer) {
                    mTextureManager.updateFrame(mYuvUploader, (VideoFrame.I420Buffer) mYUVBuffer.getBuffer());
                } else if (isTextureBuffer) {
                    mTextureManager.updateFrame(textureBufferID, ((VideoFrame.TextureBuffer) mYUVBuffer.getBuffer()).getTransformMatrix());
                } else if (!(mCamera instanceof ICNetCameraWebRTC)) {
                    mTextureManager.updateFrame();
                }
            }

            mTextureManager.drawFrame();
        }

        /**
         * Draws to each non-frozen sink's own window surface, with a viewport set to that sink's
         * size and its own matrix controller. For example, a 1080x1920 sink gets glViewport(1080,
         * 1920) no matter what the camera resolution is.
         */
        private void drawSurfaces(){
            for(Object o : sinks)
            {
                Sink sink = (Sink) o;
                if(!sink.isFreeze)
                {
                    MatrixController controller = sink.getMatrixController();
                    SurfaceManager surfaceManager = sink.getSurfaceManager();
                    surfaceManager.makeCurrent();
                    mTextureManager.glViewport(sink.getWidth(),sink.getHeight());
                    mTextureManager.drawFrame(controller);
                    surfaceManager.swapBuffer();
                }
            }
        }

        /**
         * The encoder framebuffer is prepared the first time a recorder is found recording. A
         * recorder frozen on its own is skipped, but its framebuffer is still kept.
         */
        private void drawToRecord(){
            if(recordSinks.size() > 0) {
                for (Object o : recordSinks)
                {
                    RecordManager recordManager = (RecordManager) o;
                    if (recordManager.isRecording() || recordManager.isTimeLapseRecording())
                    {
                        if (!recordManager.hasFramebuffer()) {
                            recordManager.prepareFramebuffer();
                        }
                        if (!recordManager.isFreeze) {
                            recordManager.drainToVideoEncoder(mTextureManager);
                        }
                    }
                }
            }
        }

        /**
         * Each requested picture is drawn once, and its takePicture flag is then cleared. The next
         * pass therefore does not capture again until the sink asks again.
         */
        private void drawToImage()
        {
            for(Object o : sinks)
            {
                Sink sink = (Sink) o;
                if(sink.isTakePicture())
                {
                    Log.d(TAG,"takePicture");
                    fetchEGLFrame(sink);

                    sink.takePicture = false;
                }
            }
        }

        /**
         * Picks the picture surface and viewport from the preview mode. In Normal mode with
         * fit-to-screen, it renders at the sink's resolution into the image surface through
         * drawRecordFrame. For example, a resolution whose string is "1920x1080" gives a 1920x1080
         * viewport. Otherwise, and for Split and PiP, it renders at the on-screen size into the
         * screen image surface. Any other mode returns without swapping.
         */
        private void fetchEGLFrame(Sink sink)
        {
            SurfaceManager surfaceManager;
            Size res;
            switch (sink.getPreviewMode())
            {
                case Normal:
                    if (sink.getMatrixController().isFitScreen())
                    {
                        surfaceManager = sink.getImageSurfaceManger();
                        surfaceManager.makeCurrent();

                        res = Size.parseSize(sink.getResolution().toString());
                        Log.d(TAG, "resolution :" + res);
                        mTextureManager.glViewport(res.getWidth(), res.getHeight());

                        mTextureManager.drawRecordFrame(sink.getMatrixController());
                    }
                    else
                    {
                        surfaceManager = sink.getScreenImageSurfaceManger();
                        surfaceManager.makeCurrent();

                        res = new Size(sink.getWidth(), sink.getHeight());
                        Log.d(TAG, "resolution :" + res);
                        mTextureManager.glViewport(res.getWidth(), res.getHeight());

                        mTextureManager.drawFrame(sink.getMatrixController());
                    }
                    break;
                case Split:
                case PiP:
                    surfaceManager = sink.getScreenImageSurfaceManger();
                    surfaceManager.makeCurrent();

                    res = new Size(sink.getWidth(), sink.getHeight());
                    mTextureManager.glViewport(res.getWidth(), res.getHeight());

                    mTextureManager.drawFrame(sink.getMatrixController());
                    break;
                default:
                    return;
            }
            surfaceManager.swapBuffer();
            Log.d(TAG,"swapBuffer");
        }

        public ICCamera getCamera() {
            return mCamera;
        }

        /**
         * The matrix controller is given the current render size before the sink is queued, so its
         * first frame is laid out for that size. A sink already attached is ignored.
         */
        public void addPendingSinks(Sink sink){
            Log.d(TAG,"addPendingSinks : "+sink);
            sink.getMatrixController().setCameraSize(mSize.getWidth(),mSize.getHeight());
            synchronized (mSyncObject){
                if(!sinks.contains(sink)) pendingSinks.add(sink);
            }
        }

        public void addRecordSinks(RecordManager recordManager)
        {
            Log.d(TAG,"addRecordSinks : "+recordManager);
            synchronized (mSyncObject){
                recordSinks.add(recordManager);
            }
        }

        /**
         * Blocks the caller until a render pass has removed and released the sink. The drawer must
         * therefore be running, or this call never returns.
         */
        public void addRemoveSink(Sink sink){
            synchronized (mSyncObject){
                removeSinks.add(sink);
            }
            mRemoveLock.acquireUninterruptibly();
        }

        /**
         * Runs on the render thread with mSyncObject held. Each sink creates its EGL surfaces
         * against the shared context before it is made visible to the draw passes.
         */
        public void addToSinks(ArrayList pendingSinks,SurfaceManager surfaceManager){

            Log.d(TAG,"addToSinks");
            for (Object o : pendingSinks) {
                Sink sink = (Sink) o;
                sink.create(surfaceManager);
            }
            sinks.addAll(pendingSinks);
            pendingSinks.clear();
        }

        private void removeSinks()
        {
            Log.d(TAG,"removeSinks");
            for (Object o : removeSinks) {
                Sink sink = (Sink) o;
                sinks.remove(sink);
                sink.release();
            }
            removeSinks.clear();
        }

        public boolean isRunning(){
            synchronized (mSyncObject) {
                return mRunning;
            }
        }

        private void closeSource(ICCamera camera) {
            closeCamera(camera);
        }

        /**
         * Returns false, after a toast, when the CAMERA permission is missing or prepareToWork
         * fails. On success the render size follows the camera's default resolution, such as
         * "1280x720". The camera then streams into the drawer's SurfaceTexture.
         */
        private boolean openAndroidCamera(ICCamera camera, SurfaceTexture surfaceTexture) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                ToastToolKit.showToast(mContext,R.string.permission_failed);
                return false;
            }
            ICAndroidCamera androidCamera = (ICAndroidCamera)camera;
            Size sz=Size.parseSize(androidCamera.getDefaultResolution());
            setRenderSize(sz);

            androidCamera.setSurfaceTexture(surfaceTexture);
            androidCamera.setCurrentResolution(sz.toString());

            try {
                if (!androidCamera.prepareToWork())
                {
                    throw new RuntimeException("AndroidCamera prepareToWork failed");
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                ToastToolKit.showToast(mContext,R.string.permission_failed);
                return false;
            }
            return true;
        }

        /**
         * Returns without reporting if the camera is null or not in the manager's UVC list.
         * Otherwise the work is deferred to the connect delegate set here, which prepareToWork is
         * expected to trigger. That delegate sets the frame format and render size, starts preview
         * into the texture and reports the camera open. A frame-format failure shows a toast and
         * reports nothing.
         */
        private void openUVCCamera(ICUVCCamera camera, SurfaceTexture surfaceTexture, NewPreviewInterface npi)
        {
            if (camera == null)
                return;

            if (!ICCamerasManager.shared().getUVCCameras().contains(camera))
            {
                ToastToolKit.showToast(mContext,"The Camera is null");
                return;
            }

            camera.setUVCCameraDelegate(() ->
            {
                Log.d(TAG, "openUVCCamera onConnect");
                Size sz = Size.parseSize(camera.getDefaultResolution());
                int width=sz.getWidth(),height=sz.getHeight();
                try {
                    camera.setFrameFormat(width, height,false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "set frame format failed",Toast.LENGTH_LONG).show();
                    return;
                }
                setRenderSize(sz);
                camera.startPreview(new Surface(surfaceTexture));
                if (npi != null) {
                    npi.onCameraOpened(camera, 1);
                }
            });

            camera.prepareToWork();
        }

        public void openVZXCamera(ICNetCameraVZX camera, SurfaceTexture surfaceTexture, NewPreviewInterface npi){
            Log.d(TAG,"openVZXCamera");
            // The zoom, rotate and filter key-lock bits are combined with OR and sent as one mask.
            int lock = DocCam.HardwareKeyLock.Zoom.getValue()|DocCam.HardwareKeyLock.Rotate.getValue()|DocCam.HardwareKeyLock.Filter.getValue();
            camera.setKeyLock(lock);

            // On non-ChromeBook devices the H.264 stream goes over RTSP through the static
            // RtspClient. The listener set here feeds every received buffer to mRtspDecoder.
            if(!VisualizerApp.isChromeBookDevice()) {
                RtspClient.setRtspListener(new RtspListener() {
                    @Override
                    public void putBuffer(byte[] bytes, long timeStamp) {
                        mRtspDecoder.decodeFrame(bytes, timeStamp);
                    }

                    @Override
                    public void setRtspStreamData(byte[] sps, byte[] pps, int width, int height) {
                        // Sizes come from the camera's current resolution string, not from the
                        // width and height arguments. For example, "1920x1080" splits to w=1920,
                        // h=1080, and the decoder starts with the stream's SPS/PPS.
                        String res = camera.getCurrentResolution();
                        String[] res_array = res.split("x");
                        int w = Integer.parseInt(res_array[0]);
                        int h = Integer.parseInt(res_array[1]);
                        setRenderSize(Size.parseSize(res));
                        mRtspDecoder.startRunning(sps, pps, w, h);
                        if (npi != null) {
                            npi.onCameraOpened(camera, 1);
                        }
                    }
                });

                mRtspDecoder = new RtspDecoder(mContext, new Surface(surfaceTexture));

                // Any message from the decoder restarts the whole pipeline through reStreaming.
                mRtspDecoder.setDelegate(msg -> {
                    reStreaming();
                });

                String RtspURL= camera.getStreamURL(ICNetCamera.Stream.H264);

                // When the camera is not set to H.264, only its resolution is changed and no RTSP
                // thread is started. The same happens in the ChromeBook branch below when the
                // camera is in H.264 mode.
                if(!camera.isH264Codec()) {

                    camera.setCurrentResolution("1920x1080");

                    return;
                }
                // RtspClient.start runs on its own thread and is stopped through RtspClient.stop
                // and a join in releaseH264Camera.
                mNativeThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RtspClient.start(RtspURL);
                    }
                });
                mNativeThread.start();
            } else{
                String RtspURL= camera.getStreamURL(ICNetCamera.Stream.Mjpeg);

                if(camera.isH264Codec()) {

                    camera.setCurrentResolution("1920x1080");

                    return;
                }
                // On ChromeBook devices the MJPEG stream is decoded by MjpegThread straight into
                // the SurfaceTexture, at the camera's current resolution.
                Size size = Size.parseSize(camera.getCurrentResolution());

                setRenderSize(size);
                mMjpegThread  = new MjpegThread(mContext,size.getWidth(),size.getHeight(),new Surface(surfaceTexture),RtspURL);
                mMjpegThread.startPlayback();
                mMjpegThread.setDelegate(new MjpegThread.Delegate() {
                });
            }
        }

        /**
         * Same split as VZX, without the codec check or key lock. Non-ChromeBook devices play
         * H.264 over RTSP, and ChromeBook devices play MJPEG. npi is not notified from the RTSP
         * callback here. An unparsable resolution string on the MJPEG path aborts without opening.
         */
        public void openiDocCamCamera(ICNetCameraiDocCam camera, SurfaceTexture surfaceTexture)
        {
            if(!VisualizerApp.isChromeBookDevice()){
                RtspClient.setRtspListener(new RtspListener() {
                    @Override
                    public void putBuffer(byte[] bytes, long timeStamp) {
                        mRtspDecoder.decodeFrame(bytes,timeStamp);
                    }

                    @Override
                    public void setRtspStreamData(byte[] sps, byte[] pps, int width, int height) {
                        String res = camera.getCurrentResolution();
                        String[] res_array = res.split("x");
                        int w=Integer.parseInt(res_array[0]), h=Integer.parseInt(res_array[1]);
                        setRenderSize(Size.parseSize(res));
                        mRtspDecoder.startRunning(sps,pps,w,h);
                    }
                });
                mRtspDecoder = new RtspDecoder(mContext, new Surface(surfaceTexture));
                final String RtspURL= camera.getStreamURL(ICNetCamera.Stream.H264);

                mNativeThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RtspClient.start(RtspURL);
                    }
                });
                mNativeThread.start();
            }
            else{
                String res= camera.getCurrentResolution();
                Size sz=null;

                try {
                    sz= Size.parseSize(res);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                setRenderSize(sz);
                String url= camera.getStreamURL(ICNetCamera.Stream.Mjpeg);
                mMjpegThread = new MjpegThread(mContext,sz.getWidth(),sz.getHeight(),new Surface(surfaceTexture),url);
                mMjpegThread.startPlayback();
            }
        }

        /**
         * MJPEG only. An unparsable resolution aborts the open silently, after the stack trace is
         * printed.
         */
        public void openiZiggiCamera(ICNetCameraiZiggi camera, SurfaceTexture surfaceTexture)
        {
            String res= camera.getCurrentResolution();
            Size sz=null;

            try {
                sz= Size.parseSize(res);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            setRenderSize(sz);
            mMjpegThread = new MjpegThread(mContext,sz.getWidth(),sz.getHeight(),new Surface(surfaceTexture),camera.getStreamURL(ICNetCamera.Stream.Mjpeg));
            mMjpegThread.startPlayback();
        }

        /**
         * Uses the RTSP client and decoder path, started with the camera's Mjpeg stream URL. Sizes
         * come from the camera's current resolution, as in the other RTSP listeners.
         */
        public void openWhiteboardCamera(ICNetCameraWhiteboard camera, SurfaceTexture surfaceTexture)
        {
            RtspClient.setRtspListener(new RtspListener() {
                @Override
                public void putBuffer(byte[] bytes, long timeStamp) {
                    mRtspDecoder.decodeFrame(bytes,timeStamp);
                }

                @Override
                public void setRtspStreamData(byte[] sps, byte[] pps, int width, int height) {
                    String res = camera.getCurrentResolution();
                    String[] res_array = res.split("x");
                    int w=Integer.parseInt(res_array[0]), h=Integer.parseInt(res_array[1]);
                    setRenderSize(Size.parseSize(res));
                    mRtspDecoder.startRunning(sps,pps,w,h);
                }
            });
            mRtspDecoder = new RtspDecoder(mContext, new Surface(surfaceTexture));
            final String RtspURL= camera.getStreamURL(ICNetCamera.Stream.Mjpeg);

            mNativeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    RtspClient.start(RtspURL);
                }
            });
            mNativeThread.start();
        }

        /**
         * MJPEG playback with the account credentials that the application holds for this camera,
         * passed to the thread before playback starts.
         */
        public void openVisualizerCamera(ICNetCameraVisualizer camera, SurfaceTexture surfaceTexture)
        {
            String res= camera.getCurrentResolution();
            Size sz=null;

            try {
                sz= Size.parseSize(res);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            setRenderSize(sz);
            Pair info = ((VisualizerApp) mContext.getApplicationContext()).getICNetCamera_Account(camera);
            mMjpegThread = new MjpegThread(mContext,sz.getWidth(),sz.getHeight(),new Surface(surfaceTexture),camera.getStreamURL(ICNetCamera.Stream.Mjpeg));
            mMjpegThread.setNeedAuth(info);
            mMjpegThread.startPlayback();
        }

        /**
         * The manager is created once and reused. Only after the signalling server connects is a
         * WebRTC EGL context created. It shares the root context, so texture frames delivered to
         * onFrame can be sampled by this drawer's GL context.
         */
        private void openWebRTCCamera(final ICNetCameraWebRTC camera,final VideoSink target)
        {
            if (mWebRTCManager == null)
                mWebRTCManager = new WebRTCManager(mContext);
            mWebRTCManager.start(new WebRTCManager.WebRTCListener()
            {
                @Override
                public void onSignalServerConnect()
                {
                    EglBase14 eglBase = EglBase.createEgl14(eglContext.getEGLContext(), eglContext.getAttribList());
                    mWebRTCManager.startPeerConnect(camera,eglBase);
                    mWebRTCManager.setTarget(target);
                }
            });
        }

        /**
         * Runs on the Timer thread while frozen, forcing a redraw of the held image every 50 ms.
         */
        public class FreezeTimerTask extends TimerTask
        {
            @Override
            public void run()
            {
                synchronized (mSyncObject)
                {
                    mFrameAvailable = true;
                    mSyncObject.notifyAll();
                }
            }
        }

        /**
         * Stops the stream machinery that matches the camera type, but does not release the camera
         * itself. Android cameras have no branch, so nothing is stopped for them here.
         */
        public void closeStreaming(ICCamera camera)
        {
            if (camera instanceof ICNetCameraVZX)
            {
                releaseMjpegCamera();
                releaseH264Camera();
            }else if(camera instanceof ICNetCameraiDocCam){
                releaseMjpegCamera();
                releaseH264Camera();
            }else if(camera instanceof ICNetCameraiZiggi){
                releaseMjpegCamera();
            }else if(camera instanceof ICNetCameraVisualizer){
                releaseMjpegCamera();
            }else if(camera instanceof ICNetCameraWhiteboard){
                releaseH264Camera();
            }else if(camera instanceof ICNetCameraWebRTC){
                releaseWebRTCCamera();
            }
            else if (camera instanceof ICUVCCamera){
                releaseUVCCamera();
            }
        }
        /**
         * Stops the stream and then releases the camera object. This is the full teardown used by
         * stop().
         */
        public void closeCamera(ICCamera camera)
        {
            closeStreaming(camera);

            if (camera != null)
            {
                Log.d(TAG, "releaseCamera :"+camera.model());
                camera.release();
            }
        }
        /**
         * Only waits 200 ms. The UVC camera itself is released afterward by closeCamera.
         */
        private void releaseUVCCamera() {

            Log.d(TAG, "releaseUVCCamera");

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        /**
         * The listener is removed and the client stopped before the thread is joined, so the
         * blocking start call can return. The decoder is stopped last, after the thread is joined.
         */
        private void releaseH264Camera() {
            if (mNativeThread != null)
            {
                Log.d(TAG, "releaseH264Camera");
                RtspClient.removeRtspListener();
                RtspClient.stop();
                try {
                    mNativeThread.interrupt();
                    mNativeThread.join();
                    mNativeThread = null;
                    Log.d("nativeThread", " = null");
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if(mRtspDecoder != null){
                mRtspDecoder.stopRunning();
                mRtspDecoder = null;
            }
        }
        /**
         * Stops MJPEG playback and drops the thread, so a later open creates a new one.
         */
        private void releaseMjpegCamera(){
            if (mMjpegThread != null)
            {
                Log.d(TAG, "releaseMjpegCamera");
                mMjpegThread.stopPlayback();
                mMjpegThread = null;
            }
        }
        /**
         * The held frame is released under the render lock, so the loop never draws a frame that
         * has been released.
         */
        private void releaseWebRTCCamera()
        {
            mYuvUploader.release();
            mWebRTCManager.stop();
            synchronized (mSyncObject)
            {
                releaseWebRTCFrame();
            }
        }
    }

    /**
     * Resizes every drawer currently showing this camera. Idle drawers, whose camera is null, are
     * skipped.
     */
    public void setRenderSize(ICCamera camera, Size size)
    {
        for (GLDrawer glDrawer : glDrawers)
        {
            ICCamera iCamera = glDrawer.getCamera();
            if (iCamera == null)
                continue;
            if (camera.equals(iCamera))
            {
                glDrawer.setRenderSize(size);
            }
        }
    }

    /**
     * Freezes or unfreezes each drawer that has this sink attached. The freeze applies to the
     * whole drawer, so all sinks of that camera hold their image.
     */
    public void setFreeze(boolean freeze, Sink sink)
    {
        for (GLDrawer glDrawer : glDrawers)
        {
            if (glDrawer.sinks.contains(sink))
                glDrawer.setFreeze(freeze);
        }
    }

    /**
     * If the sink is the drawer's last one, the whole drawer stops, closing the camera and freeing
     * the drawer. Otherwise only the sink is removed, and the call blocks until the render thread
     * has released it.
     */
    public synchronized void closeStreaming(Sink sink)
    {
        Log.d(TAG,"closeStreaming : "+sink);
        for (GLDrawer glDrawer : glDrawers) {
            if (glDrawer.isRunning()) {
                if (glDrawer.sinks.contains(sink)) {
                    if (glDrawer.sinks.size() == 1) {
                        Log.d(TAG,"Drawer stop");
                        glDrawer.stop();
                    } else {
                        Log.d(TAG,"Remove sink");
                        glDrawer.addRemoveSink(sink);
                    }
                }
            }
        }
    }

    /**
     * Exposes the root context so other GL users can create contexts that share textures with the
     * drawers.
     */
    public EGLContext getEGLContext()
    {
        return eglContext.getEGLContext();
    }

    /**
     * Returns the first stopped drawer in creation order, and throws when all of them are running.
     */
    private GLDrawer getIdleDrawer(){
        for(GLDrawer drawer : glDrawers){
            if(!drawer.isRunning()) return drawer;
        }
        throw new RuntimeException("Requiring of camera over then drawer");
    }
}
