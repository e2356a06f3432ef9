/*
 * Rotation popover that turns the view either to an absolute angle from four radio buttons or by
 * 90-degree steps from two arrow buttons. Step clicks start from the angle held by
 * MatrixController, so the popup keeps no rotation of its own, and every result goes out through
 * RotateSettingListener. updateRotateView lets the caller check the radio that matches its current
 * angle.
 */
package com.solvevex.android.visualizer.BaswePopupWindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.MatrixController;
import com.solvevex.android.visualizer.Vibrate.VibratorManager;
import com.solvevex.android.visualizer.databinding.NewPopoverViewRotateBinding;

import razerdp.basepopup.BasePopupWindow;

public class RotatePopupWindow extends BasePopupWindow implements View.OnClickListener {

    private NewPopoverViewRotateBinding binding;

    private RotateSettingListener rotateSettingListener;

    private MatrixController mMatrixController;

    public RotatePopupWindow(Context context) {
        super(context);
        setContentView(R.layout.new_popover_view_rotate);
    }

    @Override
    public void onViewCreated(View contentView) {
        binding = NewPopoverViewRotateBinding.bind(contentView);
        initView();
        init();
    }

    private void initView() {
        binding.imageButtonRotate.setOnClickListener(this);
        binding.radioButtonRotate0.setOnClickListener(this);
        binding.radioButtonRotate90.setOnClickListener(this);
        binding.radioButtonRotate180.setOnClickListener(this);
        binding.radioButtonRotate270.setOnClickListener(this);
        binding.imageButtonRotateCcw.setOnClickListener(this);
        binding.imageButtonRotateCw.setOnClickListener(this);
    }

    private void init() {
        setBackground(null);
        setPopupGravityMode(GravityMode.ALIGN_TO_ANCHOR_SIDE);
        setPopupGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        setOutSideTouchable(true);
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();

        if (vId == binding.imageButtonRotate.getId()) dismiss();

        if (rotateSettingListener == null) return;

        // Read before knowing which button was hit, so setMatrixController must be called before
        // any click once a listener is set, or this throws NullPointerException; the close button
        // also reaches here after dismissing.
        int rotate = mMatrixController.getRotateValue();

        if (vId == binding.imageButtonRotateCw.getId()) {
            // Steps down by 90 and wraps at a full turn, e.g. 0 gives -90, and -270 gives -360,
            // which is reset to 0.
            rotate -= 90;
            if (rotate <= -360) rotate = 0;
            // Only the step buttons vibrate; the radio buttons report silently.
            VibratorManager.shared().vibrate(0);
            rotateSettingListener.onRotateSetting(rotate);
        } else if (vId == binding.imageButtonRotateCcw.getId()) {
            // Steps up by 90 and wraps the same way, e.g. 270 gives 360, which is reset to 0.
            rotate += 90;
            if (rotate >= 360) rotate = 0;
            VibratorManager.shared().vibrate(0);
            rotateSettingListener.onRotateSetting(rotate);
        } else if (vId == binding.radioButtonRotate0.getId()) {
            // Radio buttons report an absolute angle and ignore the value read above.
            rotateSettingListener.onRotateSetting(0);
        } else if (vId == binding.radioButtonRotate90.getId()) {
            rotateSettingListener.onRotateSetting(90);
        } else if (vId == binding.radioButtonRotate180.getId()) {
            rotateSettingListener.onRotateSetting(180);
        } else if (vId == binding.radioButtonRotate270.getId()) {
            rotateSettingListener.onRotateSetting(270);
        }
    }

    /**
     * Only exact 0, 90, 180 and 270 check a radio; other values, such as the negative angles
     * produced by imageButtonRotateCw, leave the current check in place.
     */
    public void updateRotateView(float degree) {
        if (degree == 0)
            binding.radioButtonRotate0.setChecked(true);
        else if (degree == 90)
            binding.radioButtonRotate90.setChecked(true);
        else if (degree == 180)
            binding.radioButtonRotate180.setChecked(true);
        else if (degree == 270)
            binding.radioButtonRotate270.setChecked(true);
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return super.onCreateShowAnimation();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return super.onCreateDismissAnimation();
    }

    public void setRotateSettingListener(RotateSettingListener listener) {
        this.rotateSettingListener = listener;
    }

    public void setMatrixController(MatrixController controller) {
        this.mMatrixController = controller;
    }

    public interface RotateSettingListener {
        void onRotateSetting(float value);
    }
}
