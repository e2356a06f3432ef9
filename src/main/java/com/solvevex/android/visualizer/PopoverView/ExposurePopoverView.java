/*
 * Shows and adjusts a camera's exposure value through a seek bar, step buttons and a lock toggle.
 * The seek bar works in offsets from the camera minimum: progress 0 is the minimum and the bar's
 * max is max minus min, so each path between bar and camera adds or subtracts minExposureValue.
 * The one-argument constructor inflates and binds the layout, and setExposureData must then be
 * called to load the range, the current value and the lock state, and to start observing camera
 * LiveData. Those observers are removed when the popover is dismissed.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvevex.android.camerakit.DocCam.CameraProperty;
import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.visualizer.MainActivity;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.toolkit.MathToolkit;
import com.solvevex.android.visualizer.toolkit.ui.PopoverView;
import com.solvevex.android.visualizer.toolkit.ui.customView.PopoverBeak;

public class ExposurePopoverView extends PopoverView implements SeekBar.OnSeekBarChangeListener {

    @BindView(R.id.textView_exposure_number)
    TextView textViewExposureNumber;
    @BindView(R.id.button_EXP_lock)
    Button buttonEXPLock;
    @BindView(R.id.seekBar_exposure)
    SeekBar seekBarExposure;
    @BindView(R.id.linearLayout)
    LinearLayout linearLayout;
    @BindView(R.id.imagebutton_increase)
    ImageButton imagebuttonIncrease;
    @BindView(R.id.imagebutton_reduce)
    ImageButton imagebuttonReduce;
    @BindView(R.id.PopoverBeak)
    PopoverBeak PopoverBeak;

    /**
     * getClass() is resolved at runtime, so a subclass logs under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();

    private final Context mContext;
    /**
     * Stays null until setExposureData, which is why the click paths check it before writing to
     * the camera.
     */
    private ICCamera mCamera;
    /**
     * Together with maxExposureValue this holds the range read from the camera; both are 0 until
     * setExposureData runs.
     */
    private int minExposureValue;
    private int maxExposureValue;
    private final boolean isLargeUI = false;
    /**
     * Read by the delegate to place the beak, so it must be set before setPeakMarginTop is called.
     */
    private View mReferenceView;


    public ExposurePopoverView(Context context) {
        super(context);
        mContext = context;
        configureDefaultLayout();
        // PopoverViewDelegate is a field initializer, which runs before this constructor body, so
        // it is already non-null here.
        setDelegate(PopoverViewDelegate);
    }

    /**
     * This constructor and the next do not inflate or bind the layout, so the bound view fields
     * stay null with them.
     */
    public ExposurePopoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ExposurePopoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }


    /**
     * Binding must follow setContentView because the views are looked up inside the content view,
     * and the seek bar listener can only be set after binding fills seekBarExposure.
     */
    private void configureDefaultLayout() {
        setContentView(R.layout.popover_camera_adjuster_exposure);
        ButterKnife.bind(this, getContentView());
        seekBarExposure.setOnSeekBarChangeListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @OnClick({R.id.button_EXP_lock, R.id.imagebutton_increase, R.id.imagebutton_reduce})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_EXP_lock:
                // Selection is toggled first and then mapped, selected to manual and unselected to
                // auto; with no camera only the button state changes.
                buttonEXPLock.setSelected(!buttonEXPLock.isSelected());
                if (mCamera != null) {
                    mCamera.setExposureMode(buttonEXPLock.isSelected() ? ICCamera.ExposureMode.manual : ICCamera.ExposureMode.auto);
                }
                break;
            case R.id.imagebutton_increase:
                increaseExposure();
                break;
            case R.id.imagebutton_reduce:
                decreaseExposure();
                break;
        }
    }

    /**
     * Steps one unit up, clamped to the bar max; e.g. min -4, max 4 gives a bar max of 8, so
     * progress 8 stays 8 and sends 4. The setProgress call reaches onProgressChanged with fromUser
     * false, which updates the text only, so the camera value is set here.
     */
    private void increaseExposure() {
        int seekbarValue = seekBarExposure.getProgress() + 1;
        if (seekbarValue >= seekBarExposure.getMax())
            seekbarValue = seekBarExposure.getMax();
        seekBarExposure.setProgress(seekbarValue);

        int exposureValue = seekbarValue + minExposureValue;

        if (mCamera != null) {
            if (exposureValue <= maxExposureValue) {
                mCamera.setExposureValue(exposureValue);
            }
        }
    }

    /**
     * Steps one unit down, clamped at progress 0, which maps to minExposureValue.
     */
    private void decreaseExposure() {
        int seekbarValue = seekBarExposure.getProgress() - 1;
        if (seekbarValue <= 0)
            seekbarValue = 0;
        seekBarExposure.setProgress(seekbarValue);
        int exposureValue = seekbarValue + minExposureValue;

        if (mCamera != null) {
            if (exposureValue >= minExposureValue) {
                mCamera.setExposureValue(exposureValue);
            }
        }
    }

    /**
     * Shows the value relative to the integer midpoint of the range; e.g. min 0, max 12 gives a
     * midpoint of 6, so 9 shows "+3", 3 shows "-3" (the sign comes from the int) and 6 shows "0"
     * with no sign.
     */
    private void updateSeekBarText(int exposureValue) {
        int neuValue = (minExposureValue + maxExposureValue) / 2;
        int displayValue = exposureValue - neuValue;
        String valueString = "";
        if (displayValue > 0)
            valueString = "+" + displayValue;
        else
            valueString += displayValue;
        textViewExposureNumber.setText(valueString);
    }

    /**
     * Converts a camera value to a bar offset; the resulting onProgressChanged call has fromUser
     * false, so the text updates without sending the value back to the camera.
     */
    private void updateProgress(int exposureValue) {
        int currentProgress = exposureValue - minExposureValue;
        seekBarExposure.setProgress(currentProgress, true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int exposureValue = progress + minExposureValue;
        updateSeekBarText(exposureValue);
        // Only drags by the user are written here; buttons write their own value and observer
        // updates came from the camera.
        if (mCamera != null && fromUser) {
            mCamera.setExposureValue(exposureValue);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setExposureData(ICCamera mCamera, View mReferenceView) {
        this.mCamera = mCamera;
        this.mReferenceView = mReferenceView;
        minExposureValue = mCamera.getExposureValue(ICCamera.ValueType.minimum);
        maxExposureValue = mCamera.getExposureValue(ICCamera.ValueType.maximum);
        Log.d(TAG, "minExposureValue : " + minExposureValue);
        Log.d(TAG, "maxExposureValue : " + maxExposureValue);
        int currentExposureValue = mCamera.getExposureValue(ICCamera.ValueType.current);
        Log.d(TAG, "currentExposureValue : " + currentExposureValue);
        // The max is set before the progress so that the current value is not clamped against a
        // stale max.
        seekBarExposure.setMax(maxExposureValue - minExposureValue);
        updateProgress(currentExposureValue);

        //set button AE Lock
        boolean isSupportExposureMode = mCamera.isSupportExposureMode();
        // INVISIBLE rather than GONE keeps the button's space in the layout when exposure modes
        // are unsupported.
        buttonEXPLock.setVisibility(isSupportExposureMode ? View.VISIBLE : View.INVISIBLE);
        if (isSupportExposureMode) {
            buttonEXPLock.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zzz_button_check, 0, 0, 0);
            boolean isExposureLock = mCamera.getExposureMode() == ICCamera.ExposureMode.manual;
            buttonEXPLock.setSelected(isExposureLock);
        }

        observeExposureStatus(mCamera);
    }

    /**
     * The context is cast to MainActivity to act as the lifecycle owner, so the popover must be
     * created with a MainActivity. Both streams are requested with the same CameraProperty key,
     * one as Integer for the value and one as Boolean for the lock.
     */
    private void observeExposureStatus(ICCamera camera) {

        final MutableLiveData<Integer> exposureLiveData = camera.getIntegerLiveData(CameraProperty.Exposure);
        if (exposureLiveData != null) {
            exposureLiveData.observe((MainActivity) mContext, exposureObserver);
        }

        final MutableLiveData<Boolean> exposureLock = camera.getBooleanLiveData(CameraProperty.Exposure);
        if (exposureLock != null) {
            exposureLock.observe((MainActivity) mContext, exposureLockObserver);
        }

        // The captured LiveData references let dismissal detach exactly the observers added here.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(PopoverView v) {
                if (exposureLiveData != null) {
                    exposureLiveData.removeObserver(exposureObserver);
                }
                if (exposureLock != null) {
                    exposureLock.removeObserver(exposureLockObserver);
                }
            }
        });
    }

    /**
     * Feeds each camera exposure update into the bar via updateProgress.
     */
    private final Observer<Integer> exposureObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer exposure) {
            updateProgress(exposure);
        }
    };

    /**
     * Mirrors the camera's lock state onto the button without calling the camera back.
     */
    private final Observer<Boolean> exposureLockObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isExposureLock) {
            buttonEXPLock.setSelected(isExposureLock);
        }
    };

    private final PopoverView.Delegate PopoverViewDelegate = new PopoverView.Delegate() {

        @Override
        public void setPeakMarginTop(int overTop) {
            // The beak top is overTop plus half the reference view's height minus dpTopx(10); e.g.
            // overTop 40, height 60 and a dpTopx result of 20 give 40 + 30 - 20 = 50.
            int marginTop = overTop + mReferenceView.getHeight() / 2 - (int) MathToolkit.dpTopx(mContext, 10.0F);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) PopoverBeak.getLayoutParams();
            params.topMargin = marginTop;
            PopoverBeak.setLayoutParams(params);
        }
    };
}
