/*
 * Shows a popup of six interval choices in seconds and hands the tapped value to a listener.
 * onViewCreated binds the layout, gives each text view its number as a tag and preselects 3. A tap
 * then moves the selection to that view, parses its tag, reports the number and closes the popup.
 */
package com.solvevex.android.visualizer.BaswePopupWindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.Nullable;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.databinding.NewPopoverViewTimelapseSecBinding;

import razerdp.basepopup.BasePopupWindow;

public class TimeSecPopupWindow extends BasePopupWindow implements View.OnClickListener {

    private NewPopoverViewTimelapseSecBinding binding;

    private TimeSecListener timeSecListener;

    public TimeSecPopupWindow(Context context) {
        super(context);
        setContentView(R.layout.new_popover_view_timelapse_sec);
    }

    @Override
    public void onViewCreated(View contentView) {
        binding = NewPopoverViewTimelapseSecBinding.bind(contentView);
        initView();
        init();
    }

    private void initView() {
        binding.textView1SEC.setOnClickListener(this);
        binding.textView3SEC.setOnClickListener(this);
        // Marks 3 as the starting choice in the view only; no listener is called here.
        binding.textView3SEC.setSelected(true);
        binding.textView5SEC.setOnClickListener(this);
        binding.textView10SEC.setOnClickListener(this);
        binding.textView30SEC.setOnClickListener(this);
        binding.textView60SEC.setOnClickListener(this);
        // The tags carry the seconds value that chooseSec reads back, so changing a choice's value
        // means changing its tag here.
        binding.textView1SEC.setTag(1);
        binding.textView3SEC.setTag(3);
        binding.textView5SEC.setTag(5);
        binding.textView10SEC.setTag(10);
        binding.textView30SEC.setTag(30);
        binding.textView60SEC.setTag(60);
    }

    private void init() {
        setBackground(null);
        setPopupGravityMode(GravityMode.ALIGN_TO_ANCHOR_SIDE);
        // Aligns the popup beside the anchor on its end side, centered vertically and 15 along x.
        setPopupGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        setOffsetX(15);
        setOutSideTouchable(true);
    }

    @Override
    public void onClick(View v) {
        chooseSec(v);
        dismiss();
    }

    /**
     * Clears all six and then selects the tapped view, so exactly one stays selected.
     */
    private void chooseSec(View v) {
        binding.textView1SEC.setSelected(false);
        binding.textView3SEC.setSelected(false);
        binding.textView5SEC.setSelected(false);
        binding.textView10SEC.setSelected(false);
        binding.textView30SEC.setSelected(false);
        binding.textView60SEC.setSelected(false);

        v.setSelected(true);
        // The tag is an Integer that is turned into text and parsed back: tapping the 10 SEC view
        // gives tag 10, text "10", value 10.
        int selectedSec = Integer.parseInt(v.getTag().toString());
        // With no listener the selection still moves, but nothing is reported.
        if (timeSecListener != null) {
            timeSecListener.onChooseSec(selectedSec);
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

    public void setTimeSecListener(TimeSecListener timeSecListener) {
        this.timeSecListener = timeSecListener;
    }

    public interface TimeSecListener {
        void onChooseSec(int sec);
    }
}
