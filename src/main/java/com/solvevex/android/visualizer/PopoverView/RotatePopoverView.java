/*
 * Shows a popover for rotating and mirroring an image through a MatrixController. Construction
 * inflates the layout, binds the buttons and beak, and installs the beak delegate.
 * setOnAdjusterListener must follow, since every click handler and the beak delegate use the
 * controller and reference view it stores. It copies the controller's rotation and mirror flags
 * into the buttons' selected state, then observes the controller's rotation LiveData so later
 * rotation changes re-select the matching degree button until dismissal removes the observer.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.solvevex.android.visualizer.MainActivity;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.VisualizerApp;
import com.solvevex.android.visualizer.toolkit.MathToolkit;
import com.solvevex.android.visualizer.toolkit.MatrixController;
import com.solvevex.android.visualizer.toolkit.ui.PopoverView;
import com.solvevex.android.visualizer.toolkit.ui.customView.PopoverBeak;
import com.solvevex.android.visualizer.toolkit.ui.customView.RotateControlView;

public class RotatePopoverView extends PopoverView {

    //original data
    private MatrixController mMatrixController;
    private View mReferenceView;
    private Context mContext;

    private boolean isLargeUI = VisualizerApp.isLargeUI();

    @BindView(R.id.textView_rotateNumber)
    TextView textViewRotateNumber;
    @BindView(R.id.imageButton_0_degree)
    ImageButton button0Degree;
    @BindView(R.id.imageButton_90_degree)
    ImageButton button90Degree;
    @BindView(R.id.imageButton_180_degree)
    ImageButton button180Degree;
    @BindView(R.id.imageButton_270_degree)
    ImageButton button270Degree;
    @BindView(R.id.button_reset)
    Button buttonReset;
    @BindView(R.id.PopoverBeak)
    PopoverBeak PopoverBeak;
    @BindView(R.id.button_mirror_v)
    ImageButton buttonMirrorV;
    @BindView(R.id.button_mirror_h)
    ImageButton buttonMirrorH;

    /**
     * Clears all four degree buttons first so that at most one stays selected. A value other than
     * 0, 90, 180 or 270 leaves none selected.
     */
    private final Observer<Integer> rotateObserver = rotateValue -> {
        cleanRotateSelected();
        switch (rotateValue) {
            case 0:
                button0Degree.setSelected(true);
                break;
            case 90:
                button90Degree.setSelected(true);
                break;
            case 180:
                button180Degree.setSelected(true);
                break;
            case 270:
                button270Degree.setSelected(true);
                break;
        }
    };

    /**
     * Shows the degree with a degree sign, for example 45 becomes "45°", and passes the same
     * number to the controller.
     */
    private final RotateControlView.RotateListener rotateListener = new RotateControlView.RotateListener() {
        @Override
        public void changeRotateValue(int degree) {
            String numberValue = degree + "°";
            textViewRotateNumber.setText(numberValue);
            mMatrixController.setRotate(degree);
        }
    };

    //報頭的文件
    private final Delegate PopoverViewDelegate = new Delegate() {
        @Override
        public void setPeakMarginTop(int overTopY) {
            // The beak is placed at overTopY plus half the reference view's height, minus 10 dp in
            // pixels, so mReferenceView must be set first.
            int topMargin = overTopY + (mReferenceView.getHeight() / 2) - (int) MathToolkit.dpTopx(mContext, 10);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) PopoverBeak.getLayoutParams();
            layoutParams.topMargin = topMargin;
            PopoverBeak.setLayoutParams(layoutParams);
        }
    };

    //建構子
    public RotatePopoverView(Context context) {
        super(context);
        mContext = context;
        configureDefaultLayout();
    }

    public RotatePopoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        configureDefaultLayout();
    }

    public RotatePopoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        configureDefaultLayout();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void configureDefaultLayout() {
        setContentView(R.layout.popover_camera_adjuster_rotate);
        ButterKnife.bind(this, getContentView());
        setDelegate(PopoverViewDelegate);
    }

    @OnClick({R.id.imageButton_0_degree, R.id.imageButton_90_degree, R.id.imageButton_180_degree, R.id.imageButton_270_degree, R.id.button_reset, R.id.button_mirror_v, R.id.button_mirror_h})
    @Optional
    public void onViewClicked(@NonNull View view) {
        switch (view.getId()) {
            case R.id.imageButton_0_degree:
                // Degree clicks leave the button highlight alone here; rotateObserver updates it
                // when the controller's rotation LiveData changes.
                mMatrixController.setRotate(0);
                break;
            case R.id.imageButton_90_degree:
                mMatrixController.setRotate(90);
                break;
            case R.id.imageButton_180_degree:
                mMatrixController.setRotate(180);
                break;
            case R.id.imageButton_270_degree:
                mMatrixController.setRotate(270);
                break;
            case R.id.button_mirror_v:
                // Flips the button's selected state and sends the new state, so the button also
                // holds the current mirror flag.
                buttonMirrorV.setSelected(!buttonMirrorV.isSelected());
                mMatrixController.setMirrorV(buttonMirrorV.isSelected());
                break;
            case R.id.button_mirror_h:
                buttonMirrorH.setSelected(!buttonMirrorH.isSelected());
                mMatrixController.setMirrorH(buttonMirrorH.isSelected());
                break;
            case R.id.button_reset:
                // Clears every highlight and flag, then selects 0° directly, so the 0° button is
                // marked without waiting for the observer.
                cleanRotateSelected();
                buttonMirrorH.setSelected(false);
                buttonMirrorV.setSelected(false);
                mMatrixController.setMirrorV(false);
                mMatrixController.setMirrorH(false);
                mMatrixController.setRotate(0);
                button0Degree.setSelected(true);
                break;
        }
    }

    private void cleanRotateSelected() {
        button0Degree.setSelected(false);
        button90Degree.setSelected(false);
        button180Degree.setSelected(false);
        button270Degree.setSelected(false);
    }

    public void setOnAdjusterListener(MatrixController matrixController, View referenceView) {
        mMatrixController = matrixController;
        mReferenceView = referenceView;

        // This uses the same mapping as rotateObserver but does not clear the buttons first, and
        // any value other than the four degrees selects nothing.
        int rotateValue = matrixController.getRotateValue();
        switch (rotateValue) {
            case 0:
                button0Degree.setSelected(true);
                break;
            case 90:
                button90Degree.setSelected(true);
                break;
            case 180:
                button180Degree.setSelected(true);
                break;
            case 270:
                button270Degree.setSelected(true);
                break;
        }

        if (buttonMirrorH != null)
            buttonMirrorH.setSelected(matrixController.getMirrorH());

        if (buttonMirrorV != null)
            buttonMirrorV.setSelected(matrixController.getMirrorV());
        requestLayout();

        // Observing comes last, so if the LiveData already holds a value, its first delivery
        // re-applies the rotation shown above.
        observeRotateStatus(matrixController);
    }

    private void observeRotateStatus(MatrixController matrixController) {
        // mContext is cast to MainActivity to act as the lifecycle owner. This popover must
        // therefore be created with that activity as its context, or the cast throws.
        matrixController.liveDataRotate.observe((MainActivity) mContext, rotateObserver);
        // Removing the observer on dismiss stops a closed popover from changing its buttons when
        // the rotation changes later.
        setOnDismissListener(v -> matrixController.liveDataRotate.removeObserver(rotateObserver));
    }
}
