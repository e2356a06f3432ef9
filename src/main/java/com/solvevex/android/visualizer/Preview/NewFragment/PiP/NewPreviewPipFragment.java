package com.solvevex.android.visualizer.Preview.NewFragment.PiP;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.visualizer.MainActivity;
import com.solvevex.android.visualizer.MainFragment.CameraCaptureFragment;
import com.solvevex.android.visualizer.Preview.NewFragment.NewPreviewFragment;
import com.solvevex.android.visualizer.Preview.NewFragment.NewPreviewInterface;
import com.solvevex.android.visualizer.Preview.Sink;
import com.solvevex.android.visualizer.Preview.StreamingManager;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Recorder.ScreenRecorder.ScreenRecordManager;
import com.solvevex.android.visualizer.Toolkit.PermissionManager;
import com.solvevex.android.visualizer.Toolkit.UI.customView.GridLinesView;
import com.solvevex.android.visualizer.Toolkit.VoiceKit;
import com.solvevex.android.visualizer.databinding.NewFragmentPreviewPipBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picture in picture: the master pane fills the screen with camera slot 1 and the sprite window
 * floats over it with slot 2. Both stream through this fragment's StreamingManager, one drawer per
 * camera.
 */
public class NewPreviewPipFragment extends NewPreviewFragment {
    private final String TAG = getClass().getSimpleName();
    private NewFragmentPreviewPipBinding binding;
    private Context mContext;
    private MainActivity mActivity;
    private StreamingManager mStreamingManager;
    private NewPreviewPipMasterFragment mMasterFragment;
    private NewPreviewPipSpriteTextureView mSpriteView;
    // The panes asked for a picture by the last capture, and the pictures they have sent back.
    private final List<NewPreviewInterface> mCapturePanes = new ArrayList<>();
    private final Map<NewPreviewInterface, Bitmap> mCapturedImages = new HashMap<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");
        mContext = context;
        if (context instanceof MainActivity) mActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Inflating the layout creates the master pane, through its <fragment> tag.
        binding = NewFragmentPreviewPipBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        // Room for two drawers, one for each camera.
        mStreamingManager = new StreamingManager(mContext, 2);
        // Only found after onCreateView, because the master pane is created when the layout is
        // inflated.
        mMasterFragment = (NewPreviewPipMasterFragment) getChildFragmentManager().findFragmentById(R.id.fragment_preview_pip_master);
        mSpriteView = binding.pipSpriteTextureView;
        // The window opens its camera once its texture is available and it knows this fragment.
        mSpriteView.setParentPipFragment(this);
        // The window's picture arrives tagged with the window, so combineImages knows which pane
        // sent it.
        mSpriteView.setTextViewListener(bitmap -> combineImages(bitmap, mSpriteView));
    }

    /**
     * Coming back after onStop, a window whose texture outlived the stop opens its camera again;
     * otherwise the texture's arrival does it.
     */
    @Override
    public void onStart() {
        super.onStart();
        // A window whose texture is not ready yet opens its camera when the texture arrives.
        if (mSpriteView.isTextureReady()) mSpriteView.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // Cameras and streams stop while the screen is hidden; onStart reopens the window.
        stop();
    }

    @Override
    public void stop() {
        mSpriteView.stop();
        mMasterFragment.stop();
        if (mStreamingManager != null) mStreamingManager.stop();
    }

    /**
     * The system's floating window shows the master pane alone.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        mSpriteView.setPipMode(isInPictureInPictureMode);
    }

    public void startStreaming(ICCamera camera, NewPreviewInterface preview) {
        mStreamingManager.addStreaming(camera, preview, mContext);
    }

    public void stopStreaming(NewPreviewInterface preview) {
        // A pane's sink is looked up with slot 0.
        mStreamingManager.closeStreaming(preview.getSink(0));
    }

    public void setStreamingSize(ICCamera camera, Size size) {
        mStreamingManager.setRenderSize(camera, size);
    }

    public void reStreaming(ICCamera camera, NewPreviewInterface preview) {
        mStreamingManager.reStreaming(camera);
    }

    /**
     * A pane reports its camera with its own slot, 1 for the master and 2 for the window.
     */
    @Override
    public void onCameraOpened(ICCamera camera, int slot) {
        if (mActivity != null) mActivity.onCameraOpened(camera, slot);
    }

    /**
     * Called once by each pane asked in doCaptureFunction; when every one has sent its picture,
     * the window's picture is drawn over the master's where the window stands, and saved.
     */
    public void combineImages(Bitmap bitmap, NewPreviewInterface preview) {
        // A picture from a pane that was not asked, or one arriving after its capture has
        // finished, is dropped.
        if (!mCapturePanes.contains(preview)) return;
        mCapturedImages.put(preview, bitmap);
        // Waits until every pane asked has sent a picture. A pane that never sends one leaves the
        // capture pending until the next snapshot clears it.
        if (mCapturedImages.size() < mCapturePanes.size()) return;

        Bitmap master = mCapturedImages.get(mMasterFragment);
        Bitmap sprite = mCapturedImages.get(mSpriteView);
        // Cleared before saving, so a picture that arrives late is not combined into the next
        // capture.
        mCapturePanes.clear();
        mCapturedImages.clear();
        Bitmap photo;
        if (master == null) {
            photo = sprite;
        } else if (sprite == null) {
            photo = master;
        } else {
            // The master's picture covers the whole layout, so the window's place scales with it.
            View window = binding.frameLayoutPipSpriteTextureView;
            // Example: a 1920x1080 master picture over a 960x540 layout scales by 2, so a 300x200
            // window at (600, 20) lands on (1200, 40, 1800, 440).
            float scaleX = (float) master.getWidth() / binding.getRoot().getWidth();
            float scaleY = (float) master.getHeight() / binding.getRoot().getHeight();
            // Drawn on a mutable ARGB_8888 copy, because a Canvas needs a mutable bitmap. The
            // master's own picture is left as it was.
            photo = master.copy(Bitmap.Config.ARGB_8888, true);
            RectF place = new RectF(window.getX() * scaleX, window.getY() * scaleY,
                    (window.getX() + window.getWidth()) * scaleX, (window.getY() + window.getHeight()) * scaleY);
            new Canvas(photo).drawBitmap(sprite, null, place, null);
        }
        // A pane may send back a null picture; if both are null, nothing is saved.
        if (mActivity != null && photo != null) mActivity.saveImage(photo);
    }

    /**
     * A snapshot asks the master pane and, while its texture is there, the window for their
     * pictures; screen recording is the same as in Normal mode.
     */
    @Override
    public void doCaptureFunction(CameraCaptureFragment.CaptureFunctionType type) {
        switch (type) {
            case SNAPSHOT:
                PermissionManager.shared().requestWriteStoragePermission(mContext, granted -> {
                    if (granted) {
                        // Drops any capture still waiting for a picture.
                        mCapturePanes.clear();
                        mCapturedImages.clear();
                        // Every pane is listed before any is asked. Otherwise a picture returned
                        // at once by the master would complete the capture without the window.
                        if (mMasterFragment.getCurrentCamera() != null) mCapturePanes.add(mMasterFragment);
                        if (mSpriteView.getCurrentCamera() != null && mSpriteView.isTextureReady()) mCapturePanes.add(mSpriteView);
                        if (mCapturePanes.contains(mMasterFragment)) mMasterFragment.doCaptureFunction(type);
                        if (mCapturePanes.contains(mSpriteView)) mSpriteView.takeViewPicture();
                        // The shutter sounds when the pictures are asked for, not when the photo
                        // is saved.
                        VoiceKit.shared().play("shutter");
                    }
                });
                break;
            case SCREEN_RECORD:
                PermissionManager.shared().requestRecordPermission(mContext, granted -> {
                    if (granted) {
                        VoiceKit.shared().play("recording_start");
                        ScreenRecordManager.shared().startRecordingScreen();
                    }
                });
                break;
            case STOP_SCREEN_RECORD:
                ScreenRecordManager.shared().stopScreenRecording();
                VoiceKit.shared().play("recording_stop");
                break;
            default:
                break;
        }
    }

    /**
     * The floating window shows only the master pane, so its actions go there.
     */
    @Override
    public void broadCastRotate(boolean clockwise) {
        mMasterFragment.broadCastRotate(clockwise);
    }

    @Override
    public void broadCastZoom() {
        mMasterFragment.broadCastZoom();
    }

    /**
     * Slot 2 is the window; any other slot is the master pane.
     */
    @Override
    public NewPreviewInterface getPreview(int slot) {
        return slot == 2 ? mSpriteView : mMasterFragment;
    }

    @Override
    public void prepareOpenCamera(ICCamera camera, int slot) {
        getPreview(slot).prepareOpenCamera(camera, slot);
    }

    @Override
    public void setResolution(String resolution, int slot) {
        getPreview(slot).setResolution(resolution, slot);
    }

    @Override
    public void setFilter(int filter, int slot) {
        getPreview(slot).setFilter(filter, slot);
    }

    @Override
    public void setFreeze(boolean isFreeze, int slot) {
        getPreview(slot).setFreeze(isFreeze, slot);
    }

    @Override
    public GridLinesView getGridLinesView(int slot) {
        return getPreview(slot).getGridLinesView(slot);
    }

    @Override
    public Sink getSink(int slot) {
        return getPreview(slot).getSink(slot);
    }

    @Override
    public void onCameraClosed() {
        // Both panes are told, whichever camera was closed.
        mMasterFragment.onCameraClosed();
        mSpriteView.onCameraClosed();
    }

    /**
     * The window, a view, starts its login from the activity, which hands the result on to here;
     * the master pane gets its own result straight from the fragment manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mSpriteView.onActivityResult(requestCode, resultCode, data);
    }
}
