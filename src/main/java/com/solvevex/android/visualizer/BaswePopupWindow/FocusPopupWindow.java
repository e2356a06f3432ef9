/*
 * Shows a focus control popover that reflects and drives an ICCamera's focus state. Once
 * onViewCreated has made the view binding, setCamera reads the camera's capabilities and current
 * values to set up the radio buttons and the seek bar. It then subscribes three observers to the
 * camera's LiveData, so later camera changes flow back into the views. User clicks and seek bar
 * drags go the other way, as calls on the camera. The seek bar works on a scale shifted to start
 * at zero, using minFocusValue, and the observers are removed when the popup is dismissed.
 */
package com.solvevex.android.visualizer.BaswePopupWindow;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.SeekBar;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.solvevex.android.camerakit.DocCam;
import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.databinding.NewPopoverViewFocusBinding;

import razerdp.basepopup.BasePopupWindow;

public class FocusPopupWindow extends BasePopupWindow implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * Latest continuous-autofocus and manual-focus flags from the LiveData observers;
     * updateViewMode reads both to pick which radio button to check.
     */
    private boolean isAFC;

    private boolean isMF;

    /**
     * Bounds are read from the camera in setCamera only when manual focus is supported; otherwise
     * they stay 0 and the seek bar offset is 0.
     */
    private int maxFocusValue;

    private int minFocusValue;

    private ICCamera mCamera;

    private NewPopoverViewFocusBinding binding;

    private final Observer<Integer> focusObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer value) {
            // Converts a camera focus value to seek bar progress, e.g. value 35 with minimum 10
            // gives progress 25; this setProgress is not from the user, so onProgressChanged does
            // not send it back to the camera.
            int realValue = value - minFocusValue;
            binding.seekBarFocus.setProgress(realValue, true);
        }
    };

    /**
     * Both flag observers store their value and rerun updateViewMode, so the checked radio follows
     * the latest pair of flags.
     */
    private final Observer<Boolean> autoFocusObserver = value -> {
        Log.d(TAG, "onChanged isAFC : " + value);
        isAFC = value;
        updateViewMode();
    };

    private final Observer<Boolean> manualFocusObserver = value -> {
        Log.d(TAG, "onChanged isMF : " + value);
        isMF = value;
        updateViewMode();
    };

    public FocusPopupWindow(Context context) {
        super(context);
        setContentView(R.layout.new_popover_view_focus);
    }

    @Override
    public void onViewCreated(View contentView) {
        binding = NewPopoverViewFocusBinding.bind(contentView);
        initView();
        init();
    }

    private void initView() {
        binding.imageButtonFocus.setOnClickListener(this);
        binding.radioButtonAfc.setOnClickListener(this);
        binding.radioButtonAfs.setOnClickListener(this);
        binding.radioButtonMf.setOnClickListener(this);
        binding.imageButtonInfinite.setOnClickListener(this);
        binding.imageButtonMacro.setOnClickListener(this);
        binding.seekBarFocus.setOnSeekBarChangeListener(this);
    }

    private void init() {
        setBackground(null);
        setPopupGravityMode(GravityMode.ALIGN_TO_ANCHOR_SIDE);
        setFitSize(false);
        setPopupGravity(Gravity.START | Gravity.TOP);
        setOutSideTouchable(true);
    }

    @Override
    public void onClick(View view) {
        final int vId = view.getId();

        // Dismissing does not return, so this click still falls through the checks below, none of
        // which match this id.
        if (vId == binding.imageButtonFocus.getId()) dismiss();

        // Without a camera the mode buttons do nothing; this guard keeps the camera calls below
        // from running before setCamera.
        if (mCamera == null) return;

        if (vId == binding.radioButtonAfs.getId()) {
            binding.radioButtonAfs.setChecked(true);
            mCamera.setAutoFocusMode(ICCamera.AutoFocusMode.once);
        } else if (vId == binding.radioButtonAfc.getId()) {
            binding.radioButtonAfc.setChecked(true);
            mCamera.setAutoFocusMode(ICCamera.AutoFocusMode.continuous);
        } else if (vId == binding.radioButtonMf.getId()) {
            // The button is marked selected just before the check, so the ternary resolves to
            // enable.
            binding.radioButtonMf.setSelected(true);
            mCamera.setManualFocusMode(binding.radioButtonMf.isSelected() ? ICCamera.ManualFocusMode.enable : ICCamera.ManualFocusMode.disable);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes, such as those from setCamera and focusObserver, are
        // skipped; a user drag to progress 40 with minimum 10 sends 50 to the camera.
        if (mCamera == null || !fromUser) return;
        mCamera.setManualFocusValue(progress + minFocusValue);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (!binding.radioGroupFocus.isSelected()) binding.radioGroupFocus.setSelected(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Requires onViewCreated to have run, since binding is used throughout, and a non-null camera,
     * which is dereferenced at once; each call subscribes the observers again through
     * observeFocusStatus.
     */
    public void setCamera(ICCamera camera) {
        mCamera = camera;

        boolean isCamCombAF = mCamera.isSupportAutoFocusModeControl();
        boolean isCamACAF = mCamera.getAutoFocusMode().equals(ICCamera.AutoFocusMode.continuous);

        // Both branches check the radio matching the camera's current autofocus mode; when the
        // mode cannot be controlled, the two autofocus radios are also disabled and dimmed to half
        // opacity so they only display the state.
        if (isCamCombAF) {
            if (isCamACAF) binding.radioButtonAfc.setChecked(true);
            else binding.radioButtonAfs.setChecked(true);
        } else {
            if (isCamACAF) binding.radioButtonAfc.setChecked(true);
            else binding.radioButtonAfs.setChecked(true);

            binding.radioButtonAfs.setEnabled(false);
            binding.radioButtonAfc.setEnabled(false);
            binding.radioButtonAfs.setAlpha(.5f);
            binding.radioButtonAfc.setAlpha(.5f);
        }

        boolean isSupportMF = mCamera.isSupportManualFocusMode();
        binding.constraintLayoutFocus.setVisibility(isSupportMF ? View.VISIBLE : View.GONE);

        // Without the manual section the popup is shorter, so it is recentred vertically against
        // the anchor and repositioned at once.
        if (!isSupportMF) {
            setPopupGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            update();
        }

        binding.radioButtonMf.setVisibility(isSupportMF ? View.VISIBLE : View.GONE);
        if (isSupportMF) {
            boolean mfModeEnabled = ICCamera.ManualFocusMode.enable.equals(mCamera.getManualFocusMode());
            if (mfModeEnabled) binding.radioButtonMf.setChecked(true);

            // Example: minimum 10, maximum 110 and current 35 give a seek bar range of 0 to 100 at
            // progress 25.
            minFocusValue = mCamera.getManualFocusValue(ICCamera.ValueType.minimum);
            maxFocusValue = mCamera.getManualFocusValue(ICCamera.ValueType.maximum);
            int currentFocusValue = mCamera.getManualFocusValue(ICCamera.ValueType.current);
            binding.seekBarFocus.setMax(maxFocusValue - minFocusValue);
            binding.seekBarFocus.setProgress(currentFocusValue - minFocusValue);
            binding.seekBarFocus.setOnSeekBarChangeListener(this);
        }

        observeFocusStatus(mCamera);
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return super.onCreateShowAnimation();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return super.onCreateDismissAnimation();
    }


    private void observeFocusStatus(ICCamera camera) {
        MutableLiveData<Integer> focusLiveData = camera.getIntegerLiveData(DocCam.CameraProperty.Focus);
        MutableLiveData<Boolean> autoFocusLiveData = camera.getBooleanLiveData(DocCam.CameraProperty.AutoFocus);
        MutableLiveData<Boolean> manualFocusLiveData = camera.getBooleanLiveData(DocCam.CameraProperty.ManualFocus);

        if (focusLiveData != null) {
            // The cast requires the popup's context to be a LifecycleOwner, otherwise a
            // ClassCastException is thrown; LiveData also drops the observer when that owner is
            // destroyed.
            focusLiveData.observe((LifecycleOwner) getContext(), focusObserver);
        }
        if (autoFocusLiveData != null) {
            autoFocusLiveData.observe((LifecycleOwner) getContext(), autoFocusObserver);
        }
        if (manualFocusLiveData != null) {
            manualFocusLiveData.observe((LifecycleOwner) getContext(), manualFocusObserver);
        }
        // Each LiveData that was observed is unsubscribed on dismissal, so a reopened popup needs
        // setCamera again to resume updates.
        setOnDismissListener(new BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (focusLiveData != null) {
                    focusLiveData.removeObserver(focusObserver);
                }
                if (autoFocusLiveData != null) {
                    autoFocusLiveData.removeObserver(autoFocusObserver);
                }
                if (manualFocusLiveData != null) {
                    manualFocusLiveData.removeObserver(manualFocusObserver);
                }
            }
        });
    }

    /**
     * Manual focus takes precedence over the autofocus flags; the check is posted to the button's
     * queue so it runs later on the UI thread rather than inside the observer callback.
     */
    public void updateViewMode() {
        if (isMF) {
            binding.radioButtonMf.post(() -> binding.radioButtonMf.setChecked(true));
        } else {
            if (isAFC) binding.radioButtonAfc.post(() -> binding.radioButtonAfc.setChecked(true));
            else binding.radioButtonAfs.post(() -> binding.radioButtonAfs.setChecked(true));
        }
    }
}
