/*
 * Base for device-detail panels that bind to one camera. The host first hands in the camera and a
 * callback through initDeviceFragment. Once the view exists, the subclass's init builds the UI,
 * and then the camera's position live data is observed so each change reaches onPositionChange
 * until the view is destroyed.
 */
package com.solvevex.android.visualizer.DeviceFragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.solvevex.android.camerakit.DocCam;
import com.solvevex.android.camerakit.ICCamera;

public abstract class AbstractDeviceFragment extends Fragment {

    /**
     * Receives the host actions that subclass buttons request; it may be null, in which case the
     * subclasses shown register no click listeners.
     */
    protected DeviceFucCallback fucCallback;
    private MutableLiveData<Integer> liveDataPosition;
    private ICCamera mCamera;

    /**
     * Must be called before the view is created, because onViewCreated passes the stored camera
     * straight to init and observeCamPosition.
     */
    public void initDeviceFragment(ICCamera ICCamera, DeviceFucCallback fucCallback) {
        this.fucCallback = fucCallback;
        this.mCamera = ICCamera;
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs before observation starts, so the subclass has set its button tags before
        // observeForever delivers any current position.
        init(mCamera);
        observeCamPosition(mCamera);
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // observeForever is not tied to a lifecycle, so the observer is removed here; otherwise it
        // would keep calling the subclass after its binding is cleared.
        if (null != liveDataPosition)
            liveDataPosition.removeObserver(camPositionObserver);
    }

    private void observeCamPosition(ICCamera ICCamera) {
        // Drops any earlier registration first, so that creating the view again does not leave two
        // observers on the position data.
        if (null != liveDataPosition)
            liveDataPosition.removeObserver(camPositionObserver);
        this.liveDataPosition = ICCamera.getIntegerLiveData(DocCam.CameraProperty.CamPosition);
        // The camera may return no live data for this property, and then position changes are
        // simply not tracked.
        if (null != liveDataPosition)
            liveDataPosition.observeForever(camPositionObserver);
    }

    private final Observer<Integer> camPositionObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer integer) {
            onPositionChange(integer);
        }
    };

    abstract public void onPositionChange(Integer integer);

    abstract public void init(ICCamera ICCamera);

    public interface DeviceFucCallback {
        void onClose();

        /**
         * Receives the position number read from the tapped lens button's tag.
         */
        void onSwitchCamera(int camPostion);

        void pairCamera();

        void unPairCamera();
    }
}
