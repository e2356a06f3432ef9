/*
 * Shows a popover for choosing the camera's focus mode: continuous or single auto focus through
 * two radio buttons, plus an optional manual-focus toggle and slider. After construction,
 * setFocusData stores the camera and anchor view, sets up the controls from the camera's support
 * flags and values, and subscribes to the camera's focus, auto-focus and manual-focus LiveData so
 * the controls follow changes made elsewhere. User input goes the other way, through onViewClicked
 * and the slider listener into ICCamera setters. Dismissing the popover removes the observers, and
 * the beak delegate uses the anchor view's height to place the arrow.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvevex.android.camerakit.DocCam;
import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.visualizer.MainActivity;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.toolkit.MathToolkit;
import com.solvevex.android.visualizer.toolkit.ui.PopoverView;
import com.solvevex.android.visualizer.toolkit.ui.customView.PopoverBeak;

public class FocusPopoverView extends PopoverView {
    private final String TAG = getClass().getSimpleName();
    private Context mContext;

    @BindView(R.id.radioButton_afc)
    RadioButton radioButtonAfc;
    @BindView(R.id.radioButton_afs)
    RadioButton radioButtonAfs;
    @BindView(R.id.seekBar_focus)
    SeekBar seekBarFocus;
    @BindView(R.id.button_manual_focus)
    Button buttonManualFocus;
    @BindView(R.id.relativeLayout_manual_focus)
    RelativeLayout relativeLayoutManualFocus;
    @BindView(R.id.PopoverBeak)
    PopoverBeak PopoverBeak;
    @BindView(R.id.imageView_mf_short)
    ImageView imageViewMfShort;
    private Unbinder unbinder;

    private ICCamera mCamera;
    private View mReferenceView;
    private int maxFocusValue;
    private int minFocusValue;

    /**
     * Converts the camera's absolute focus value to a slider position by subtracting
     * minFocusValue: with a range of 10 to 110, a reported 70 becomes progress 60. The progress is
     * set in code, so onProgressChanged sees fromUser false and does not send the value back to
     * the camera.
     */
    private final Observer<Integer> focusObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer s) {
            int currentFocus = s - minFocusValue;
            seekBarFocus.setProgress(currentFocus,true);
        }
    };


    /**
     * A true value checks AFC and false checks AFS, so camera state always leaves exactly one of
     * the two checked.
     */
    private final Observer<Boolean> autoFocusObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isAutoFocus) {
            Log.d(TAG, "onChanged isAFC : " + isAutoFocus);
            radioButtonAfc.setChecked(isAutoFocus);
            radioButtonAfs.setChecked(!isAutoFocus);

        }
    };

    private final Observer<Boolean> manualFocusObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isManualFocus) {
            Log.d(TAG, "onChanged isMF : " + isManualFocus);
            buttonManualFocus.setSelected(isManualFocus);

        }
    };

    public FocusPopoverView(Context context) {
        super(context);
        mContext = context;
        configureDefaultLayout();
    }

    public FocusPopoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        configureDefaultLayout();
    }

    public FocusPopoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        configureDefaultLayout();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    /**
     * Every constructor runs this, so the bound fields are filled before setFocusData touches
     * them; the fields are bound against the inflated content view.
     */
    private void configureDefaultLayout() {
        setContentView(R.layout.popover_camera_adjuster_focus);
        unbinder = ButterKnife.bind(this, getContentView());
        setDelegate(PopoverViewDelegate);
    }

    @OnClick({
            R.id.button_manual_focus,
            R.id.radioButton_afc,
            R.id.radioButton_afs})
    public void onViewClicked(View view) {
        // The manual button flips its own selection and sends the new state as enable or disable.
        // Either radio button checks itself, clears the manual button's selection in the UI only,
        // and sets the auto focus mode (AFC continuous, AFS once). It relies on mCamera having
        // been set by setFocusData.
        switch (view.getId()) {
            case R.id.button_manual_focus:
                buttonManualFocus.setSelected(!buttonManualFocus.isSelected());
                mCamera.setManualFocusMode(
                        buttonManualFocus.isSelected() ? ICCamera.ManualFocusMode.enable : ICCamera.ManualFocusMode.disable);
                break;
            case R.id.radioButton_afc:
                radioButtonAfc.setChecked(true);
                buttonManualFocus.setSelected(false);
                mCamera.setAutoFocusMode(ICCamera.AutoFocusMode.continuous);
                break;
            case R.id.radioButton_afs:
                radioButtonAfs.setChecked(true);
                buttonManualFocus.setSelected(false);
                mCamera.setAutoFocusMode(ICCamera.AutoFocusMode.once);
                break;
            default:

        }
    }

    /**
     * The stored camera receives the click and slider writes, and the reference view is what the
     * beak delegate measures.
     */
    public void setFocusData(ICCamera cameraObject, View referenceView) {
        mCamera = cameraObject;
        mReferenceView = referenceView;
        initPopoverView(cameraObject);
    }

    private void initPopoverView(ICCamera camera) {
        boolean isSupportAutoFocus = camera.isSupportAutoFocusModeControl();
        // Any auto focus mode other than continuous is shown as AFS.
        boolean isItFocusOnAuto = camera.getAutoFocusMode().equals(ICCamera.AutoFocusMode.continuous);
        // When the mode can be changed, only the checked button gets the radio background
        // drawable; otherwise both buttons still show the current mode but are disabled and drawn
        // at half opacity.
        if (isSupportAutoFocus) {
            if (isItFocusOnAuto) {
                radioButtonAfc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zzz_radio_background, 0, 0, 0);
                radioButtonAfc.setChecked(true);
            } else {
                radioButtonAfs.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zzz_radio_background, 0, 0, 0);
                radioButtonAfs.setChecked(true);
            }
        } else {
            //not selectable UI here.
            if (isItFocusOnAuto) {
                radioButtonAfc.setChecked(true);
            } else {
                radioButtonAfs.setChecked(true);
            }
            radioButtonAfs.setEnabled(false);
            radioButtonAfc.setEnabled(false);
            radioButtonAfs.setAlpha(0.5f);
            radioButtonAfc.setAlpha(0.5f);
        }

        boolean isSupportManualFocus = camera.isSupportManualFocusMode();

        // Without manual focus support the slider area and toggle are removed from layout and no
        // slider listener is installed.
        relativeLayoutManualFocus.setVisibility(isSupportManualFocus ? View.VISIBLE : View.GONE);
        buttonManualFocus.setVisibility(isSupportManualFocus ? View.VISIBLE : View.GONE);

        if (isSupportManualFocus) {
            if (ICCamera.ManualFocusMode.enable.equals(camera.getManualFocusMode())) {
                buttonManualFocus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zzz_button_check, 0, 0, 0);
                buttonManualFocus.setSelected(true);
            }

            minFocusValue = camera.getManualFocusValue(ICCamera.ValueType.minimum);
            maxFocusValue = camera.getManualFocusValue(ICCamera.ValueType.maximum);
            int currentValue = camera.getManualFocusValue(ICCamera.ValueType.current);
            // The slider works on an offset range from 0 to max minus min: min 10, max 110 and
            // current 40 give max 100 and progress 30.
            seekBarFocus.setMax(maxFocusValue - minFocusValue);
            seekBarFocus.setProgress(currentValue - minFocusValue);
            seekBarFocus.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags are forwarded; progress 55 in that example sends 65 to the
                    // camera.
                    if (mCamera != null && fromUser) {
                        int cameraValue = progress + minFocusValue;

                        mCamera.setManualFocusValue(cameraValue);
                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Starting a drag only marks the manual toggle selected in the UI; no manual
                    // focus mode is sent here.
                    if (!buttonManualFocus.isSelected())
                        buttonManualFocus.setSelected(true);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
        // Runs whether or not either mode is supported; a null LiveData is skipped.
        observeFocusStatus(camera);

    }

    private void observeFocusStatus(final ICCamera camera) {
        final MutableLiveData<Integer> focusLiveData = camera.getIntegerLiveData(DocCam.CameraProperty.Focus);
        final MutableLiveData<Boolean> autoFocusLiveData = camera.getBooleanLiveData(DocCam.CameraProperty.AutoFocus);
        final MutableLiveData<Boolean> manualFocusLiveData = camera.getBooleanLiveData(DocCam.CameraProperty.ManualFocus);

        // The context is cast to MainActivity to serve as lifecycle owner, so LiveData also drops
        // these observers when that activity is destroyed.
        if (focusLiveData != null)
            focusLiveData.observe((MainActivity) mContext, focusObserver);
        if (autoFocusLiveData != null)
            autoFocusLiveData.observe((MainActivity) mContext, autoFocusObserver);
        if (manualFocusLiveData != null)
            manualFocusLiveData.observe((MainActivity) mContext, manualFocusObserver);

        // Removes the observers on dismiss so a closed popover stops updating its views, using the
        // captured LiveData instances that were observed.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(PopoverView v) {
                if (focusLiveData != null)
                    focusLiveData.removeObserver(focusObserver);
                if (autoFocusLiveData != null)
                    autoFocusLiveData.removeObserver(autoFocusObserver);
                if (manualFocusLiveData != null)
                    manualFocusLiveData.removeObserver(manualFocusObserver);
            }
        });
    }


    /**
     * Beak top margin is the given margin plus half the anchor's height, minus 10 dp converted to
     * pixels: 200 with a 48 px anchor gives 224 before that offset. It reads mReferenceView, so it
     * depends on setFocusData having run.
     */
    private final PopoverView.Delegate PopoverViewDelegate = new PopoverView.Delegate() {
        @Override
        public void setPeakMarginTop(int topMargin) {
            topMargin = topMargin
                    + mReferenceView.getHeight() / 2
                    - (int) MathToolkit.dpTopx(mContext, 10);

            ViewGroup.MarginLayoutParams rLayout = (ViewGroup.MarginLayoutParams) PopoverBeak.getLayoutParams();
            rLayout.topMargin = topMargin;
            PopoverBeak.setLayoutParams(rLayout);

        }
    };


}
