/*
 * A popup with an exposure seek bar, a lock button and a close button, which maps the camera's
 * exposure range onto a seek bar that starts at zero. setCamera reads the minimum, maximum and
 * current values from the ICCamera, sets the bar's maximum to their difference and places the
 * thumb. After that, user drags add the minimum back, send the absolute value to the camera, and
 * the label shows the offset from the range midpoint. The lock button toggles between manual and
 * auto exposure. setCamera must run after onViewCreated because it uses the binding, and until
 * then both range fields are 0.
 */
package com.solvevex.android.visualizer.BaswePopupWindow;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.SeekBar;

import androidx.lifecycle.Observer;

import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Vibrate.VibratorManager;
import com.solvevex.android.visualizer.databinding.NewPopoverViewExposureBinding;

import razerdp.basepopup.BasePopupWindow;

public class ExposurePopupWindow extends BasePopupWindow implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private final String TAG = getClass().getSimpleName();

    private final Context mContext;

    private NewPopoverViewExposureBinding binding;

    private ICCamera mCamera;

    /**
     * Cached camera range; bar progress is the absolute value minus minExposureValue in both
     * directions of the mapping.
     */
    private int minExposureValue;
    private int maxExposureValue;


    public ExposurePopupWindow(Context context) {
        super(context);
        mContext = context;

        setContentView(R.layout.new_popover_view_exposure);
    }

    @Override
    public void onViewCreated(View contentView) {
        binding = NewPopoverViewExposureBinding.bind(contentView);

        initView();
        init();
    }


    private void initView() {
        binding.imageButtonExposure.setOnClickListener(this);
        binding.imageButtonLock.setOnClickListener(this);
        binding.seekBarExposure.setOnSeekBarChangeListener(this);
    }

    private void init() {
        setBackground(null);
        setPopupGravityMode(GravityMode.ALIGN_TO_ANCHOR_SIDE);
        setPopupGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        setOutSideTouchable(false);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == binding.imageButtonLock.getId()) {
            // The state is toggled first and then read, so a selected lock means manual mode; with
            // no camera only the button state changes.
            binding.imageButtonLock.setSelected(!binding.imageButtonLock.isSelected());
            if (mCamera != null)
                mCamera.setExposureMode(binding.imageButtonLock.isSelected() ? ICCamera.ExposureMode.manual : ICCamera.ExposureMode.auto);
        } else if (id == binding.imageButtonExposure.getId()) {
            dismiss();
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // With min -12 and max 12, progress 15 gives 3 and the label shows "+3". Calls with
        // fromUser false, such as those from updateProgress, update only the label.
        int newProgress = progress + minExposureValue;
        updateSeekBarText(newProgress);
        if (mCamera != null && fromUser) {
            mCamera.setExposureValue(newProgress);
            // Gives a haptic tick when the user lands on the midpoint. Integer division truncates,
            // so min -12 and max 13 give (1)/2 = 0.
            if(newProgress == (minExposureValue+maxExposureValue)/2) {
                VibratorManager.shared().vibrate(0);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * camera must be non-null; the first read uses the parameter and the rest use mCamera, which
     * is the same object.
     */
    public void setCamera(ICCamera camera) {
        mCamera = camera;

        minExposureValue = camera.getExposureValue(ICCamera.ValueType.minimum);
        maxExposureValue = mCamera.getExposureValue(ICCamera.ValueType.maximum);
        Log.d(TAG, "minExposureValue : " + minExposureValue);
        Log.d(TAG, "maxExposureValue : " + maxExposureValue);
        int currentExposureValue = mCamera.getExposureValue(ICCamera.ValueType.current);
        Log.d(TAG, "currentExposureValue : " + currentExposureValue);

        // The maximum is set before updateProgress so the new progress is not clamped against the
        // previous maximum.
        binding.seekBarExposure.setMax(maxExposureValue - minExposureValue);
        updateProgress(currentExposureValue);
        boolean isSupportExposureMode = mCamera.isSupportExposureMode();
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        binding.imageButtonLock.setVisibility(isSupportExposureMode ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Moves the thumb to each absolute exposure value it receives; a null Integer would throw
     * NullPointerException when unboxed.
     */
    private final Observer<Integer> exposureObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer value) {
            updateProgress(value);
        }
    };

    private final Observer<Boolean> exposureLockObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean value) {
            updateLock(value);
        }
    };


    /**
     * setProgress with animation triggers onProgressChanged with fromUser false, so the label
     * updates without sending the value back to the camera.
     */
    public void updateProgress(int absoluteValue) {
        int newAbsoluteValue = absoluteValue - minExposureValue;
        binding.seekBarExposure.setProgress(newAbsoluteValue,true);
    }

    /**
     * Changes only the button state; the camera's exposure mode is left as it is.
     */
    public void updateLock(boolean lock) {
        binding.imageButtonLock.setSelected(lock);
    }


    private void updateSeekBarText(int absoluteValue) {
        // With min -4 and max 4 the midpoint is 0, so value -2 shows "-2", 0 shows "0" and 3 shows
        // "+3", because only positive offsets get a plus sign.
        int contrast = absoluteValue - (minExposureValue + maxExposureValue) / 2;
        String text = (contrast > 0) ? "+" + contrast : String.valueOf(contrast);
        binding.textViewExposure.setText(text);
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return super.onCreateShowAnimation();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return super.onCreateDismissAnimation();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
