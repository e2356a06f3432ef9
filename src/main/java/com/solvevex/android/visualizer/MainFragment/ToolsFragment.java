/*
 * A fragment with three tool buttons (fullscreen, freeze, focus) that sits over the camera
 * preview. Cameras arrive through onCameraOpened. Camera 1 decides whether the focus button is
 * shown, and for the two camera classes checked here its CamPosition LiveData is observed so that
 * every change rechecks autofocus support. Fullscreen toggles are pushed to whoever subscribed
 * through getFullScreenObservable, and freeze toggles go to the activity's current preview
 * fragment. Each button's selected flag is its toggle state, and the mode from onPreviewMode
 * decides whether freeze is visible and whether focus reaches one camera or both.
 */
package com.solvevex.android.visualizer.MainFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.solvevex.android.camerakit.DocCam;
import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.camerakit.ICNetCameraiDocCam;
import com.solvevex.android.camerakit.ICUVCCameraTotem120;
import com.solvevex.android.visualizer.MainActivity;
import com.solvevex.android.visualizer.Preview.NewFragment.NewPreviewInterface;
import com.solvevex.android.visualizer.Preview.NewFragment.NewPreviewInterface.PreviewMode;
import com.solvevex.android.visualizer.Vibrate.VibratorManager;
import com.solvevex.android.visualizer.databinding.NewFragmentToolsBinding;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

public class ToolsFragment extends Fragment implements View.OnClickListener {

    /**
     * Set only when the host context is a MainActivity; toggleFreeze goes through it to reach the
     * current preview fragment.
     */
    private MainActivity mActivity;
    /**
     * Holds the emitter of the most recent subscription, since the create lambda reassigns it for
     * each subscriber, so only the last subscriber sees fullscreen changes; stays null, and
     * toggles go nowhere, until someone subscribes.
     */
    private ObservableEmitter mFullScreenEmitter;
    private Observable fullscreenObservable;

    /**
     * Normal until onPreviewMode says otherwise; in Normal, focus is sent to camera 1 only, in
     * other modes to both cameras.
     */
    private PreviewMode mPreviewMode = PreviewMode.Normal;
    /**
     * Filled by onCameraOpened for index 1 and index 2 respectively.
     */
    private ICCamera mCamera1, mCamera2;
    /**
     * The CamPosition LiveData of camera 1 that is observed forever, kept so the observer can be
     * detached when the camera changes or the fragment is destroyed.
     */
    private LiveData<Integer> mCamPositionLiveData;
    private NewFragmentToolsBinding binding;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            this.mActivity = (MainActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = NewFragmentToolsBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initView();
        this.init();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the freeze selection on stop, so the button no longer shows as frozen when the
        // fragment comes back.
        binding.imageButtonFreeze.setSelected(false);
    }

    @Override
    public void onDestroy() {
        // observeForever is not bound to any lifecycle, so the observer has to be removed by hand
        // here or it would outlive the fragment.
        if (mCamPositionLiveData != null) {
            mCamPositionLiveData.removeObserver(onCamPositionObserver);
            mCamPositionLiveData = null;
        }
        super.onDestroy();
    }

    private void initView() {
        binding.imageButtonFullscreen.setOnClickListener(this);
        binding.imageButtonFreeze.setOnClickListener(this);
        binding.imageButtonFocus.setOnClickListener(this);
    }

    private void init() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == binding.imageButtonFullscreen.getId()) {
            VibratorManager.shared().vibrate(2);
            this.toggleFullScreen();
        } else if (v.getId() == binding.imageButtonFreeze.getId()) {
            VibratorManager.shared().vibrate(2);
            this.toggleFreeze();
        } else if (v.getId() == binding.imageButtonFocus.getId()) {
            VibratorManager.shared().vibrate(2);
            if (mPreviewMode == PreviewMode.Normal) {
                if (mCamera1 != null)
                    mCamera1.startFocusing();
            } else {
                if (mCamera1.equals(mCamera2)) {
                    mCamera1.startFocusing();
                } else {
                    mCamera1.startFocusing();
                    if (mCamera2 != null) {
                        mCamera2.startFocusing();
                    }
                }
            }
        }
    }

    /**
     * Ignores the new value and only rechecks camera 1's autofocus support, so each CamPosition
     * change can show or hide the focus button.
     */
    private final Observer<Integer> onCamPositionObserver = integer -> initSupport();

    /**
     * Index 1 is the main camera: freeze is reset, the focus button is refreshed and the
     * CamPosition observation moves to it. Index 2 is only stored, and any other index is ignored.
     */
    public void onCameraOpened(ICCamera mCamera, int index) {
        if (index == 1) {
            this.mCamera1 = mCamera;
            binding.imageButtonFreeze.setSelected(false);
            initSupport();
            observeCamera(mCamera);

        } else if (index == 2) {
            this.mCamera2 = mCamera;
        }
    }

    private void observeCamera(ICCamera mCamera){
        // LiveData observer registration has to happen on the main thread, so the work is posted
        // there, since this may be called from a camera callback.
        requireActivity().runOnUiThread(() -> {
            if (mCamPositionLiveData != null) {
                mCamPositionLiveData.removeObserver(onCamPositionObserver);
                mCamPositionLiveData = null;
            }
            if (mCamera instanceof ICNetCameraiDocCam) {
                final LiveData<Integer> integerLiveData = ((ICNetCameraiDocCam) mCamera)
                        .getIntegerLiveData(DocCam.CameraProperty.CamPosition);
                // Removing first means the same observer is never registered twice on one LiveData
                // if this camera is opened again.
                integerLiveData.removeObserver(onCamPositionObserver);
                integerLiveData.observeForever(onCamPositionObserver);
                mCamPositionLiveData = integerLiveData;
            } else if (mCamera instanceof ICUVCCameraTotem120) {
                final LiveData<Integer> integerLiveData = ((ICUVCCameraTotem120) mCamera)
                        .getIntegerLiveData(DocCam.CameraProperty.CamPosition);
                integerLiveData.removeObserver(onCamPositionObserver);
                integerLiveData.observeForever(onCamPositionObserver);
                mCamPositionLiveData = integerLiveData;
            }
        });
    }

    /**
     * Visibility follows camera 1 alone; it is posted to the UI thread because it is reached from
     * camera callbacks and LiveData changes.
     */
    public void initSupport() {
        requireActivity().runOnUiThread(() -> {
            if (mCamera1.isSupportAutoFocusMode())
                binding.imageButtonFocus.setVisibility(View.VISIBLE);
            else
                binding.imageButtonFocus.setVisibility(View.GONE);
        });
    }

    /**
     * Freeze is shown only in Normal mode, while Split and PiP hide it. Any other value leaves
     * visibility unchanged, but the selection is cleared in every case.
     */
    public void onPreviewMode(PreviewMode mode) {
        switch (mode) {
            case Normal:
                binding.imageButtonFreeze.setVisibility(View.VISIBLE);
                break;
            case Split:
                binding.imageButtonFreeze.setVisibility(View.GONE);
                break;
            case PiP:
                binding.imageButtonFreeze.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        this.mPreviewMode = mode;
        binding.imageButtonFreeze.setSelected(false);
    }

    private void toggleFullScreen() {
        // The selected flag is the fullscreen state itself; going from unselected to selected
        // means entering fullscreen.
        binding.imageButtonFullscreen.setSelected(!binding.imageButtonFullscreen.isSelected());
        boolean isFullscreen = binding.imageButtonFullscreen.isSelected();
        boolean isNormal = mPreviewMode.equals(PreviewMode.Normal);
        boolean isSupportAutoFocus1 = mCamera1 != null && mCamera1.isSupportAutoFocusMode();
        boolean isSupportAutoFocus2 = mCamera2 != null && mCamera2.isSupportAutoFocusMode();
        boolean isSupportAutoFocus = isSupportAutoFocus1 || isSupportAutoFocus2;
        // Focus shows only outside fullscreen and when either camera supports autofocus. For
        // example, entering fullscreen hides it no matter what the cameras support.
        binding.imageButtonFocus.setVisibility(!isFullscreen && isSupportAutoFocus ? View.VISIBLE : View.GONE);
        // Freeze is visible only when not in fullscreen and the mode is Normal.
        binding.imageButtonFreeze.setVisibility(isFullscreen || !isNormal ? View.GONE : View.VISIBLE);
        if (mFullScreenEmitter != null) {
            mFullScreenEmitter.onNext(isFullscreen);
        }
    }

    private void toggleFreeze() {
        binding.imageButtonFreeze.setSelected(!binding.imageButtonFreeze.isSelected());
        boolean isFreeze = binding.imageButtonFreeze.isSelected();
        NewPreviewInterface cf = mActivity.getCurrentPreviewFragment();
        if (cf != null) {
            // The new frozen state goes to whichever preview fragment the activity currently
            // reports; nothing happens if there is none.
            cf.setFreeze(isFreeze, 0);
        }
    }

    public Observable getFullScreenObservable() {
        // Created once on first request and then reused.
        if (fullscreenObservable == null) {
            fullscreenObservable = Observable.create(emitter -> mFullScreenEmitter = emitter);
        }
        return fullscreenObservable;
    }
}
