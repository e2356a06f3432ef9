/*
 * Mirror settings popover with two toggle buttons, horizontal and vertical, whose selected state
 * is the mirror flag. A click flips the toggle and reports the new state through
 * MirrorSettingListener. update sets both toggles from the caller's state without reporting
 * anything.
 */
package com.solvevex.android.visualizer.BaswePopupWindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.databinding.NewPopoverViewMirrorBinding;

import razerdp.basepopup.BasePopupWindow;

public class MirrorPopupWindow extends BasePopupWindow implements View.OnClickListener {

    private NewPopoverViewMirrorBinding binding;

    private MirrorSettingListener mirrorSettingListener;

    public MirrorPopupWindow(Context context) {
        super(context);
        setContentView(R.layout.new_popover_view_mirror);
    }

    @Override
    public void onViewCreated(View contentView) {
        binding = NewPopoverViewMirrorBinding.bind(contentView);
        initView();
        init();
    }

    private void initView() {
        binding.imageButtonMirror.setOnClickListener(this);
        binding.imageButtonHorizontal.setOnClickListener(this);
        binding.imageButtonVertical.setOnClickListener(this);
    }

    private void init() {
        setBackground(null);
        setPopupGravityMode(GravityMode.ALIGN_TO_ANCHOR_SIDE);
        setPopupGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        setOutSideTouchable(true);
    }

    /**
     * Needs onViewCreated to have run, since binding is used; it only changes the display and does
     * not call the listener.
     */
    public void update(boolean isVerticalMirrorState, boolean isHorizontalMirrorState) {
        binding.imageButtonVertical.setSelected(isVerticalMirrorState);
        binding.imageButtonHorizontal.setSelected(isHorizontalMirrorState);
    }


    @Override
    public void onClick(View view) {
        final int vId = view.getId();

        // Dismissing does not return; the mirror button's id matches neither branch below, so
        // nothing further happens.
        if (vId == binding.imageButtonMirror.getId()) dismiss();

        // Without a listener the toggles are left unchanged, so the display does not show a state
        // that was never reported.
        if (mirrorSettingListener == null) return;

        if (vId == binding.imageButtonHorizontal.getId()) {
            // The flag is flipped first and then read back, so the listener gets the new state,
            // e.g. an unselected button reports true.
            binding.imageButtonHorizontal.setSelected(!binding.imageButtonHorizontal.isSelected());
            mirrorSettingListener.onMirrorSettings(MirrorType.Horizontal, binding.imageButtonHorizontal.isSelected());
        } else if (vId == binding.imageButtonVertical.getId()) {
            binding.imageButtonVertical.setSelected(!binding.imageButtonVertical.isSelected());
            mirrorSettingListener.onMirrorSettings(MirrorType.Vertical, binding.imageButtonVertical.isSelected());
        }
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return super.onCreateShowAnimation();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return super.onCreateDismissAnimation();
    }

    public void setMirrorSettingListener(MirrorSettingListener listener) {
        this.mirrorSettingListener = listener;
    }

    public enum MirrorType {Vertical, Horizontal}

    public interface MirrorSettingListener {
        void onMirrorSettings(MirrorType type, boolean isActivate);
    }
}
