/*
 * Lets the user view and set the camera's white balance with a slider and a lock button. setCamera
 * must come after onViewCreated. It reads the camera's range and current value, maps the slider to
 * that range and shows the lock only if white-balance modes are supported. It also observes the
 * camera's live data, so the slider and lock follow changes made elsewhere. Dragging only updates
 * the label; releasing sends the value and marks the lock. The lock button toggles between that
 * fixed value and auto mode, and the observers are removed on dismiss.
 */
package com.solvevex.android.visualizer.BaswePopupWindow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.solvevex.android.camerakit.DocCam;
import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.databinding.NewPopoverViewWhitebalanceBinding;

import razerdp.basepopup.BasePopupWindow;

public class WhiteBalancePopupWindow extends BasePopupWindow implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private NewPopoverViewWhitebalanceBinding binding;

    private ICCamera mCamera;
    private boolean isTracking = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Both are read in setCamera; minWhiteBalance is the offset between slider progress and the
     * real value.
     */
    private int maxWhiteBalance;
    private int minWhiteBalance;

    /**
     * Kept as fields so the same instances can be removed in the dismiss listener.
     */
    private final Observer<Integer> wbObserver = this::updateProgress;

    private final Observer<Boolean> wbLockObserver = enable -> binding.imageButtonLock.setSelected(enable);

    public WhiteBalancePopupWindow(Context context) {
        super(context);
        setContentView(R.layout.new_popover_view_whitebalance);
    }

    @Override
    public void onViewCreated(View contentView) {
        binding = NewPopoverViewWhitebalanceBinding.bind(contentView);
        initView();
        init();
    }


    private void initView() {
        binding.imageButtonWb.setOnClickListener(this);
        binding.imageButtonLock.setOnClickListener(this);
        binding.seekBarWb.setOnSeekBarChangeListener(this);
    }

    private void init() {
        setBackground(null);
        setPopupGravityMode(GravityMode.ALIGN_TO_ANCHOR_SIDE);
        setPopupGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        setOutSideTouchable(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == binding.imageButtonLock.getId()) {
            setWbLock();
        } else if (id == binding.imageButtonWb.getId()) {
            dismiss();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d("onProgressChanged", "Progress : " + progress + "   fromUser : " + fromUser);
        // Shows the real value, not the raw progress: with a minimum of 2000, progress 3000 shows
        // 5000. This also runs when updateProgress changes the progress, so the label follows
        // camera updates too.
        updateSeekBarText(progress + minWhiteBalance);
        isTracking = true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isTracking = false;
        handler.removeCallbacksAndMessages(null);
        // The camera gets only the value at release, not each step of the drag.
        setWhiteBalanceValue();
    }

    private void setWhiteBalanceValue() {
        if (mCamera != null) {
            int wbValue = binding.seekBarWb.getProgress() + minWhiteBalance;
            mCamera.setWhiteBalanceValue(wbValue);
            // Sending a manual value counts as locking, so the lock button is shown selected.
            if (!binding.imageButtonLock.isSelected()) {
                binding.imageButtonLock.setSelected(true);
            }
        }
    }

    /**
     * Flips the lock. When newly locked, the slider's current value is sent so the camera holds
     * it; when unlocked, the camera returns to auto mode. Uses mCamera, so setCamera must have
     * been called first.
     */
    private void setWbLock() {
        binding.imageButtonLock.setSelected(!binding.imageButtonLock.isSelected());
        if (binding.imageButtonLock.isSelected()) {
            int wbValue = binding.seekBarWb.getProgress() + minWhiteBalance;
            mCamera.setWhiteBalanceValue(wbValue);
        } else {
            mCamera.setWhiteBalanceMode(ICCamera.WhiteBalanceMode.auto);
        }
    }

    private void updateSeekBarText(int progress) {
        String wbText = String.valueOf(progress);
        binding.textViewWb.setText(wbText);
    }

    public void setCamera(ICCamera camera) {
        mCamera = camera;

        // Must run after onViewCreated, since binding is used below. Example: minimum 2000,
        // maximum 8000 and current 5000 give a slider max of 6000 and progress 3000.
        maxWhiteBalance = camera.getWhiteBalanceValue(ICCamera.ValueType.maximum);
        minWhiteBalance = camera.getWhiteBalanceValue(ICCamera.ValueType.minimum);
        int currentWB = camera.getWhiteBalanceValue(ICCamera.ValueType.current);

        // The seek bar runs from 0, so its progress is offset by the minimum white balance
        binding.seekBarWb.setMax(maxWhiteBalance - minWhiteBalance);
        updateProgress(currentWB);

        boolean isSupportWbMode = camera.isSupportWhiteBalanceMode();
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        binding.imageButtonLock.setVisibility(isSupportWbMode ? View.VISIBLE : View.INVISIBLE);

        observeWBStatus(camera);
    }

    /**
     * Converts a camera value to slider progress and animates the move. It is also the target of
     * the live white-balance observer.
     */
    public void updateProgress(int wbValue) {
        int newProgress = wbValue - minWhiteBalance;
        binding.seekBarWb.setProgress(newProgress, true);
    }

    public void updateWBLock(boolean locked) {
        binding.imageButtonLock.setSelected(locked);
    }

    @Nullable
    @Override
    protected Animation onCreateShowAnimation() {
        return super.onCreateShowAnimation();
    }

    @Nullable
    @Override
    protected Animation onCreateDismissAnimation() {
        return super.onCreateDismissAnimation();
    }

    private void observeWBStatus(ICCamera camera) {
        final MutableLiveData<Integer> wbLiveData = camera.getIntegerLiveData(DocCam.CameraProperty.WhiteBalance);
        if (wbLiveData != null) {
            // The popup's context must be a LifecycleOwner such as an activity, or this cast
            // throws. Observation also ends with that owner's lifecycle.
            wbLiveData.observe((LifecycleOwner) getContext(), wbObserver);
        }

        final MutableLiveData<Boolean> wbLock = camera.getBooleanLiveData(DocCam.CameraProperty.WhiteBalance);
        if (wbLock != null) {
            wbLock.observe((LifecycleOwner) getContext(), wbLockObserver);
        }

        // Removes both observers on dismiss so a closed popup no longer receives camera updates.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (wbLiveData != null) {
                    wbLiveData.removeObserver(wbObserver);
                }
                if (wbLock != null) {
                    wbLock.removeObserver(wbLockObserver);
                }
            }
        });
    }
}
