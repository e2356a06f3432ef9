/*
 * Runs a dedicated Looper thread that draws a shared OpenGL texture at quarter resolution into an
 * ImageReader surface. Each captured frame then goes through a TensorFlow Lite model on the GPU
 * delegate, and the output, four times larger per side, is handed to a registered delegate.
 * Callers start() with an EncoderConfig holding the EGL context to share, push frames with
 * frameAvailable(), then stop(). All GL and inference work runs on the worker thread through
 * EncoderHandler messages, while mReadyFence guards mReady, mRunning and the handler handoff
 * between threads.
 */
package com.solvevex.android.visualizer.AIClarity;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.EGLContext;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Size;

import com.solvevex.android.visualizer.OpenGL.SurfaceManager;
import com.solvevex.android.visualizer.toolkit.gles.FullFrameRect;
import com.solvevex.android.visualizer.toolkit.gles.Texture2dProgram;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.Interpreter;
import org.tensorflow.lite.gpu.GpuDelegate;
import org.tensorflow.lite.support.image.ImageProcessor;
import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.image.ops.ResizeOp;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

public class TextureAIDecoder implements Runnable {
    /**
     * Static, so setDelegate on any instance replaces the delegate for every instance; held weakly
     * so the decoder does not keep the listener alive.
     */
    private static WeakReference<Delegate> mDelegate;
    private final ImageReader mImageReader;
    private SurfaceManager mSurfaceManager;
    private FullFrameRect mFullScreen;
    private int mTextureId;
    /**
     * Lock and monitor for the start handshake: run() sets mReady and notifies under it while
     * start() waits.
     */
    private final Object mReadyFence = new Object();
    private boolean mReady;
    private boolean mRunning;
    /**
     * Volatile because the worker thread writes it while caller threads read it in start, stop and
     * frameAvailable.
     */
    private volatile EncoderHandler mHandler;
    private Interpreter tflite;
    private Bitmap mBitmap1, mBitmap2;
    private ImageProcessor imageProcessor;
    private TensorImage tImage;
    /**
     * Output tensor sized to four times the reader's width and height, with 3 float channels per
     * pixel.
     */
    private final TensorBuffer probabilityBuffer;

    /**
     * Example: a 1200x900 size gives a 300x225 reader and model input [1,225,300,3], while the
     * output buffer holds 1200*900*3 floats; integer division drops remainders, so a width of 1203
     * also gives 300.
     */
    public TextureAIDecoder(Context context, Size size){
        int width = size.getWidth()/4;
        int height = size.getHeight()/4;
        mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);

        try {
            GpuDelegate delegate = new GpuDelegate();
            Interpreter.Options options = (new Interpreter.Options()).addDelegate(delegate);

            // The context must be an Activity for this cast; if the model cannot be read, the
            // error is only logged and tflite stays null.
            MappedByteBuffer tfliteModel = loadModelFile((Activity)context);
            tflite = new Interpreter(tfliteModel, options);
            tflite.resizeInput(0, new int[]{1, height, width, 3});
        } catch (IOException ex){
            Log.e("tfliteSupport", "Error reading model", ex);
        }

        // ResizeOp takes height before width; frames already arrive at this size from the reader.
        this.imageProcessor = new ImageProcessor.Builder().add(new ResizeOp(height, width, ResizeOp.ResizeMethod.BILINEAR)).build();
        tImage = new TensorImage(DataType.FLOAT32);
        probabilityBuffer = TensorBuffer.createFixedSize(new int[]{width*4, height*4, 3}, DataType.FLOAT32);
    }

    /**
     * Maps only the asset's byte range, from startOffset for declaredLength bytes, read-only into
     * memory instead of copying it onto the heap; openFd needs the asset stored uncompressed.
     */
    private MappedByteBuffer loadModelFile(Activity activity) throws IOException{
        AssetFileDescriptor fileDescriptor = activity.getAssets().openFd("wdsrb_scale_4_20210325_fixedinput_300x300.tflite");
        FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
        FileChannel fileChannel = inputStream.getChannel();
        long startOffset = fileDescriptor.getStartOffset();
        long declaredLength = fileDescriptor.getDeclaredLength();
        return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
    }

    /**
     * Blocks until the worker thread has created its handler, then queues MSG_START; the loop
     * around wait covers spurious wakeups, and interrupts are ignored so the call keeps waiting.
     */
    public void start(EncoderConfig config) {
        Log.d("TextureAIEncoder", "Encoder: startRecording()");
        synchronized (mReadyFence) {
            if (mRunning) {
                Log.w("TextureAIEncoder", "Decoder thread already running");
                return;
            }
            new Thread(this, "TextureAIDecoder").start();
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) { }
            }
        }

        // mHandler is read outside the lock, which works because run() assigns it before setting
        // mReady.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_START, config));
    }

    /**
     * Clearing mReady first makes frameAvailable drop frames at once, before the worker handles
     * MSG_STOP.
     */
    public void stop() {
        synchronized (mReadyFence) {
            mRunning = false;
            mReady = false;
        }

        mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP));
    }

    public void frameAvailable(long timestampNanos, float[] matrix){
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
        }

        Matrix.setIdentityM(new float[16], 0);
        // A 64-bit timestamp does not fit one int argument, so it is split into high and low
        // halves; for 0x100000002 arg1 is 1 and arg2 is 2.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_FRAME, (int) (timestampNanos >> 32), (int) timestampNanos, matrix));
    }

    /**
     * Writes the field directly from the calling thread, unlike handleSetTexture, which runs on
     * the worker.
     */
    public void setTextureId(int id) {
        mTextureId = id;
    }

    @Override
    public void run() {
        // The Looper must exist before the Handler is built so the handler binds to this thread.
        Looper.prepare();
        synchronized (mReadyFence) {
            mHandler = new EncoderHandler(this);
            mReady = true;
            mReadyFence.notify();

            // Image callbacks are delivered on this same thread through mHandler, so inference
            // runs in turn with rendering, never in parallel.
            mImageReader.setOnImageAvailableListener(onImageAvailableListener, mHandler);
        }

        // Blocks until MSG_QUIT quits the looper; the state is then reset so a later start() sees
        // the thread as stopped.
        Looper.loop();

        Log.d("TextureAIEncoder", "Encoder thread exiting");
        synchronized (mReadyFence) {
            mReady = mRunning = false;
            mHandler = null;
        }
    }

    private void handleStart(EncoderConfig config){
        Log.d("TextureAIEncoder", "handleStartRecording " + config);
        prepareDecoder(config.mEglContext);
    }

    /**
     * Draws the texture into the EGL surface backed by the ImageReader; swapBuffer hands the frame
     * to the reader, which then triggers onImageAvailable.
     */
    private void handleFrameAvailable(float[] transform, long timestampNanos){
        mFullScreen.drawFrame(mTextureId, transform);
        mSurfaceManager.setPresentationTime(timestampNanos);
        mSurfaceManager.swapBuffer();
    }

    /**
     * The two messages are still processed after release because the looper only quits when
     * MSG_QUIT, queued after MSG_STOP_SUCCESS, is handled.
     */
    private void handleStop(){
        Log.d("TextureAIEncoder", "handleStopRecording");
        release();
        mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_SUCCESS, 0, 0, null));
        mHandler.sendMessage(mHandler.obtainMessage(MSG_QUIT));
    }

    private void handleSetTexture(int id){
        Log.d("TextureAIEncoder", "handleSetTexture " + id);
        mTextureId = id;
    }

    /**
     * Runs on the worker thread: makeCurrent binds the EGL context here, and the shared context
     * lets this thread sample the caller's texture when FullFrameRect draws.
     */
    private void prepareDecoder(EGLContext sharedContext){
        mSurfaceManager = new SurfaceManager(mImageReader.getSurface(), sharedContext);
        mSurfaceManager.makeCurrent();
        mFullScreen = new FullFrameRect(
                new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));

        // Success is posted rather than reported directly, so the delegate hears of it after this
        // message finishes.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_START_SUCCESS, 0, 0, null));
        synchronized (mReadyFence) {
            mRunning = true;
        }
    }

    private void handleStartSuccess(){
        if (mDelegate != null) {
            Delegate delegate = mDelegate.get();
            if (delegate != null) {
                delegate.startSuccess();
            }
        }
    }

    private void handleStartFailed(){
        if (mDelegate != null) {
            Delegate delegate = mDelegate.get();
            if (delegate != null) {
                delegate.startFailed();
            }
        }
    }

    private void handleStopSuccess(){
        if (mDelegate != null) {
            Delegate delegate = mDelegate.get();
            if (delegate != null) {
                delegate.stopSuccess();
            }
        }
    }

    /**
     * GL objects are released while the context is still current, before the surface manager that
     * owns it.
     */
    private void release(){
        if (mFullScreen != null) {
            mFullScreen.release(false);
            mFullScreen = null;
        }

        if (mImageReader != null) {
            mImageReader.close();
        }

        if (mSurfaceManager != null) {
            mSurfaceManager.release();
        }

        if (imageProcessor != null) {
            imageProcessor = null;
        }

        if (tImage != null) {
            tImage = null;
        }

        if (tflite != null) {
            tflite = null;
        }
    }


    /**
     * Static with a weak reference so queued messages do not keep the decoder alive.
     */
    private static class EncoderHandler extends Handler {
        private WeakReference<TextureAIDecoder> mWeakEncoder;

        public EncoderHandler(TextureAIDecoder encoder) {
            mWeakEncoder = new WeakReference<TextureAIDecoder>(encoder);
        }

        @Override  // runs on encoder thread
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            Object obj = inputMessage.obj;

            TextureAIDecoder encoder = mWeakEncoder.get();
            if (encoder == null) {
                Log.w("TextureAIEncoder", "EncoderHandler.handleMessage: encoder is null");
                return;
            }

            switch (what) {
                case MSG_START:
                    encoder.handleStart((EncoderConfig) obj);
                    break;
                case MSG_STOP:
                    encoder.handleStop();
                    break;
                case MSG_FRAME:
                    // Masking arg2 stops sign extension of the low half: arg2 of -1 becomes
                    // 0xffffffff instead of setting all upper bits.
                    long timestampNanos = (((long)inputMessage.arg1) << 32) |
                            (((long)inputMessage.arg2) & 0xffffffffL);
                    encoder.handleFrameAvailable((float[]) obj, timestampNanos);
                    break;
                case MSG_SET_TEXTURE_ID:
                    encoder.handleSetTexture(inputMessage.arg1);
                    break;
                case MSG_UPDATE_BPS:
                    break;
                case MSG_QUIT:
                    try {
                        // myLooper returns this worker's looper because handleMessage runs on it.
                        Looper.myLooper().quit();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_START_SUCCESS:
                    encoder.handleStartSuccess();
                    break;
                case MSG_START_FAILED:
                    encoder.handleStartFailed();
                    break;
                case MSG_STOP_SUCCESS:
                    encoder.handleStopSuccess();
                    break;
                // Unknown codes throw, ending the worker thread.
                default:
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }

    private final ImageReader.OnImageAvailableListener onImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            Log.d("ImageReader", "onImageAvailable");
            // acquireLatestImage drops older queued images, so frames are skipped when inference
            // falls behind.
            Image mImage = imageReader.acquireLatestImage();
            if (mImage == null) {
                return;
            }

            int width = mImage.getWidth();
            int height = mImage.getHeight();

            Image.Plane[] planes = mImage.getPlanes();
            Image.Plane plane1 = planes[0];
            ByteBuffer buffer = plane1.getBuffer();
            int pixelStride = plane1.getPixelStride();
            int rowStride = plane1.getRowStride();
            // Rows may be padded for alignment; with width 300, pixelStride 4 and rowStride 1216,
            // padding is 16 bytes, so mBitmap1 is 304 pixels wide and copyPixelsFromBuffer sees
            // matching rows.
            int rowPadding = rowStride - pixelStride * width;

            // Both bitmaps are sized from the first image and reused for later frames.
            if (mBitmap1 == null) {
                mBitmap1 = Bitmap.createBitmap(rowPadding / pixelStride + width, height, Bitmap.Config.ARGB_8888);
            }
            if (mBitmap2 == null) {
                mBitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            mBitmap1.copyPixelsFromBuffer(buffer);
            // Closing right after the copy returns the buffer to the reader, which holds at most 2
            // images.
            mImage.close();

            if(rowStride>0){
                // Drawing into mBitmap2 crops off the padding columns, leaving exactly width by
                // height pixels for the model.
                Canvas canvas = new Canvas(mBitmap2);
                final Rect src = new Rect(0, 0, width, height);
                final Rect dst = new Rect(0, 0, width, height);
                canvas.drawBitmap(mBitmap1, src, dst, null);
                tImage.load(mBitmap2);
            }else{
                tImage.load(mBitmap1);
            }

            // process returns a new TensorImage, which replaces the field for the next frame.
            tImage = imageProcessor.process(tImage);
            tImage.getBuffer().rewind();
            // Both buffers are rewound so run reads the input and writes the output from position
            // zero.
            probabilityBuffer.getBuffer().rewind();

            tflite.run(tImage.getBuffer(), probabilityBuffer.getBuffer());

            if (mDelegate != null) {
                Delegate delegate = mDelegate.get();
                if (delegate != null) {
                    // The same output buffer is reused each frame, so the delegate must consume it
                    // before the next image overwrites it; its size is the frame size times 4.
                    delegate.onBufferAvailable(probabilityBuffer.getBuffer(), width*4, height*4);
                }
            }
        }
    };

    /**
     * Carries the caller's EGL context to the worker thread through MSG_START.
     */
    public static class EncoderConfig {
        final EGLContext mEglContext;

        public EncoderConfig(EGLContext sharedEglContext) {
            this.mEglContext = sharedEglContext;
        }
    }

    public void setDelegate(Delegate delegate) {
        this.mDelegate = new WeakReference<>(delegate);
    }

    /**
     * Every callback runs on the decoder's worker thread.
     */
    public interface Delegate {
        void startSuccess();
        void startFailed();
        void stopSuccess();
        void onBufferAvailable(ByteBuffer byteBuffer, int width, int height);
    }

    /**
     * Each code must have a case in EncoderHandler.handleMessage, or the worker throws.
     */
    private static final int MSG_START_SUCCESS = 6;
    private static final int MSG_START_FAILED = 7;
    private static final int MSG_STOP_SUCCESS = 8;
    private static final int MSG_START = 0;
    private static final int MSG_STOP = 1;
    private static final int MSG_FRAME = 2;
    private static final int MSG_SET_TEXTURE_ID = 3;
    private static final int MSG_UPDATE_BPS = 4;
    private static final int MSG_QUIT = 5;
}
