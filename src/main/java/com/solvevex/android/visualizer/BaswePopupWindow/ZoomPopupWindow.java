/*
 * Shows a popup of four fixed zoom levels and reports the tapped level to a listener. Radio
 * buttons 1 to 4 map to 1x to 4x. The zoom image button only closes the popup, while level taps
 * leave it open. updateZoomView lets the owner show the camera's actual zoom on the buttons
 * without reporting back.
 */
package com.solvevex.android.visualizer.BaswePopupWindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.Nullable;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.databinding.NewPopoverViewZoomBinding;

import razerdp.basepopup.BasePopupWindow;

public class ZoomPopupWindow extends BasePopupWindow implements View.OnClickListener {

    private NewPopoverViewZoomBinding binding;

    private ZoomSettingListener zoomSettingListener;

    public ZoomPopupWindow(Context context) {
        super(context);
        setContentView(R.layout.new_popover_view_zoom);
    }

    @Override
    public void onViewCreated(View contentView) {
        binding = NewPopoverViewZoomBinding.bind(contentView);
        initView();
        init();
    }

    private void initView() {
        binding.radioButtonZoom1.setOnClickListener(this);
        // Checks 1x as the starting state, in the view only.
        binding.radioButtonZoom1.setChecked(true);
        binding.radioButtonZoom2.setOnClickListener(this);
        binding.radioButtonZoom3.setOnClickListener(this);
        binding.radioButtonZoom4.setOnClickListener(this);
        binding.imageButtonZoom.setOnClickListener(this);
    }

    private void init() {
        setBackground(null);
        setPopupGravityMode(GravityMode.ALIGN_TO_ANCHOR_SIDE);
        // Sits beside the anchor on its start side, centered vertically.
        setPopupGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        setOutSideTouchable(true);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == binding.imageButtonZoom.getId()) {
            dismiss();
        } else if (zoomSettingListener != null) {
            if (id == binding.radioButtonZoom1.getId()) {
                zoomSettingListener.onZoomSetting(1.0f);
            } else if (id == binding.radioButtonZoom2.getId()) {
                zoomSettingListener.onZoomSetting(2.0f);
            } else if (id == binding.radioButtonZoom3.getId()) {
                zoomSettingListener.onZoomSetting(3.0f);
            } else if (id == binding.radioButtonZoom4.getId()) {
                zoomSettingListener.onZoomSetting(4.0f);
            }
        }
    }

    /**
     * Checks the button for the bucket that zoom falls in, rounding down: 2.5 checks the 2x
     * button, and anything 4 or above checks 4x. A zoom below 1 changes nothing. setChecked does
     * not fire onClick, so this never calls the listener.
     */
    public void updateZoomView(float zoom) {
        if (zoom >= 1.0f && zoom < 2.0f) {
            binding.radioButtonZoom1.setChecked(true);
        } else if (zoom >= 2.0f && zoom < 3.0f) {
            binding.radioButtonZoom2.setChecked(true);
        } else if (zoom >= 3.0f && zoom < 4.0f) {
            binding.radioButtonZoom3.setChecked(true);
        } else if (zoom >= 4.0f) {
            binding.radioButtonZoom4.setChecked(true);
        }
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

    public void setZoomSettingListener(ZoomSettingListener listener) {
        zoomSettingListener = listener;
    }

    public interface ZoomSettingListener {
        void onZoomSetting(float mutipleRatio);
    }

}
