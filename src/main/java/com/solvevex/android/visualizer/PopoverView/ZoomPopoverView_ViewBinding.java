/*
 * Wires ZoomPopoverView's fields and handlers to the views of its inflated layout, in the way
 * ButterKnife's generated bindings do. The constructor looks up each view, casts it into the
 * target's field and attaches click and long-click listeners that forward to onViewClicked and
 * onLongClick. Required lookups fail when a view is missing, while linearLayout and the two value
 * labels are optional and are left null when the layout lacks them. unbind reverses this once,
 * clearing the fields and the listeners.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.toolkit.ui.customView.PopoverBeak;

public class ZoomPopoverView_ViewBinding implements Unbinder {
    private ZoomPopoverView target;
    /**
     * Kept so unbind can detach the listeners after the target's fields are nulled.
     */
    private View viewIncrease, viewReduce;

    public ZoomPopoverView_ViewBinding(final ZoomPopoverView target, View source) {
        this.target = target;

        target.textViewZoomNumber = Utils.findRequiredViewAsType(source, R.id.textView_zoom_number, "field 'textViewZoomNumber'", TextView.class);
        target.linearLayout = Utils.findOptionalViewAsType(source, R.id.linearLayout, "field 'linearLayout'", LinearLayout.class);
        target.seekBarZoom = Utils.findRequiredViewAsType(source, R.id.seekBar_Zoom, "field 'seekBarZoom'", SeekBar.class);
        target.textViewZoomValue1 = Utils.findOptionalViewAsType(source, R.id.textView_zoom_value1, "field 'textViewZoomValue1'", TextView.class);
        target.textViewZoomValue2 = Utils.findOptionalViewAsType(source, R.id.textView_zoom_value2, "field 'textViewZoomValue2'", TextView.class);


        View view = Utils.findRequiredView(source, R.id.imagebutton_increase, "field 'imagebuttonIncrease', method 'onViewClicked', and method 'onLongClick'");
        target.imagebuttonIncrease = Utils.castView(view, R.id.imagebutton_increase, "field 'imagebuttonIncrease'", ImageButton.class);
        viewIncrease = view;
        // Taps pass through ButterKnife's debouncing listener before reaching onViewClicked; the
        // callOnClick calls from LongClickHandler also enter here.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The result is passed through, so onLongClick's true consumes the long press.
                return target.onLongClick(v);
            }
        });


        view = Utils.findRequiredView(source, R.id.imagebutton_reduce, "field 'imagebuttonReduce', method 'onViewClicked', and method 'onLongClick'");
        target.imagebuttonReduce = Utils.castView(view, R.id.imagebutton_reduce, "field 'imagebuttonReduce'", ImageButton.class);
        viewReduce = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return target.onLongClick(v);
            }
        });
        target.PopoverBeak = Utils.findRequiredViewAsType(source, R.id.PopoverBeak, "field 'PopoverBeak'", PopoverBeak.class);
    }

    @Override
    public void unbind() {
        ZoomPopoverView target = this.target;
        // A second call throws because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textViewZoomNumber = null;
        target.linearLayout = null;
        target.seekBarZoom = null;
        target.textViewZoomValue1 = null;
        target.textViewZoomValue2 = null;
        target.imagebuttonIncrease = null;
        target.imagebuttonReduce = null;
        target.PopoverBeak = null;

        // Detaching the listeners stops them from calling back into a target whose view fields are
        // now null.
        viewIncrease.setOnClickListener(null);
        viewIncrease.setOnLongClickListener(null);
        viewIncrease = null;
        viewReduce.setOnClickListener(null);
        viewReduce.setOnLongClickListener(null);
        viewReduce = null;
    }
}
