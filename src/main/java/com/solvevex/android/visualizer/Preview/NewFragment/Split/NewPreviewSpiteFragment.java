package com.solvevex.android.visualizer.Preview.NewFragment.Split;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import com.solvevex.android.visualizer.databinding.NewFragmentPreviewSpliteBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Split screen: the left pane shows camera slot 1 and the right pane slot 2. Both panes stream
 * through this fragment's StreamingManager, one drawer per camera, so a camera shown in both panes
 * is opened once.
 */
public class NewPreviewSpiteFragment extends NewPreviewFragment {
    private final String TAG = getClass().getSimpleName();
    private NewFragmentPreviewSpliteBinding binding;
    private Context mContext;
    private MainActivity mActivity;
    private StreamingManager mStreamingManager;
    private NewPreviewSpiteLeftFragment mLeftFragment;
    private NewPreviewSpiteRightFragment mRightFragment;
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
        // Inflating the layout creates both panes, through its <fragment> tags.
        binding = NewFragmentPreviewSpliteBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        mStreamingManager = new StreamingManager(mContext, 2);
        mLeftFragment = (NewPreviewSpiteLeftFragment) getChildFragmentManager().findFragmentById(R.id.fragment_preview_left);
        mRightFragment = (NewPreviewSpiteRightFragment) getChildFragmentManager().findFragmentById(R.id.fragment_preview_right);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        stop();
    }

    /**
     * The streams are stopped before the panes close their image readers.
     */
    @Override
    public void stop() {
        if (mStreamingManager != null) mStreamingManager.stop();
        mLeftFragment.stop();
        mRightFragment.stop();
    }

    public void startStreaming(ICCamera camera, NewPreviewInterface preview) {
        mStreamingManager.addStreaming(camera, preview, mContext);
    }

    public void stopStreaming(NewPreviewInterface preview) {
        mStreamingManager.closeStreaming(preview.getSink(0));
    }

    public void setStreamingSize(ICCamera camera, Size size) {
        mStreamingManager.setRenderSize(camera, size);
    }

    public void reStreaming(ICCamera camera, NewPreviewInterface preview) {
        mStreamingManager.reStreaming(camera);
    }

    /**
     * A pane reports its camera with its own slot, 1 for left and 2 for right.
     */
    @Override
    public void onCameraOpened(ICCamera camera, int slot) {
        if (mActivity != null) mActivity.onCameraOpened(camera, slot);
    }

    /**
     * Called once by each pane asked in doCaptureFunction; when every one has sent its picture,
     * they are saved as one photo, left beside right.
     */
    public void combineImages(Bitmap bitmap, NewPreviewInterface preview) {
        if (!mCapturePanes.contains(preview)) return;
        mCapturedImages.put(preview, bitmap);
        if (mCapturedImages.size() < mCapturePanes.size()) return;

        Bitmap left = mCapturedImages.get(mLeftFragment);
        Bitmap right = mCapturedImages.get(mRightFragment);
        mCapturePanes.clear();
        mCapturedImages.clear();
        Bitmap photo;
        if (left == null) {
            photo = right;
        } else if (right == null) {
            photo = left;
        } else {
            photo = Bitmap.createBitmap(left.getWidth() + right.getWidth(), Math.max(left.getHeight(), right.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(photo);
            canvas.drawBitmap(left, 0, 0, null);
            canvas.drawBitmap(right, left.getWidth(), 0, null);
        }
        if (mActivity != null) mActivity.saveImage(photo);
    }

    /**
     * A snapshot asks every pane that shows a camera for its picture; screen recording is the
     * same as in Normal mode.
     */
    @Override
    public void doCaptureFunction(CameraCaptureFragment.CaptureFunctionType type) {
        switch (type) {
            case SNAPSHOT:
                PermissionManager.shared().requestWriteStoragePermission(mContext, granted -> {
                    if (granted) {
                        mCapturePanes.clear();
                        mCapturedImages.clear();
                        if (mLeftFragment.getCurrentCamera() != null) mCapturePanes.add(mLeftFragment);
                        if (mRightFragment.getCurrentCamera() != null) mCapturePanes.add(mRightFragment);
                        for (NewPreviewInterface pane : mCapturePanes) {
                            ((NewPreviewFragment) pane).doCaptureFunction(type);
                        }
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
     * Both panes are on screen in the floating window, so both take its rotate and zoom actions.
     */
    @Override
    public void broadCastRotate(boolean clockwise) {
        mLeftFragment.broadCastRotate(clockwise);
        mRightFragment.broadCastRotate(clockwise);
    }

    @Override
    public void broadCastZoom() {
        mLeftFragment.broadCastZoom();
        mRightFragment.broadCastZoom();
    }

    /**
     * Slot 2 is the right pane; any other slot is the left one.
     */
    @Override
    public NewPreviewInterface getPreview(int slot) {
        return slot == 2 ? mRightFragment : mLeftFragment;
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
        mLeftFragment.onCameraClosed();
        mRightFragment.onCameraClosed();
    }
}
