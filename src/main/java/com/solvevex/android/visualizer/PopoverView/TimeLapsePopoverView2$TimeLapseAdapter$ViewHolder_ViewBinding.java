/*
 * Binds a time-lapse list row's ViewHolder to its item view. The check image, the clickable
 * container and the label are all required, and a tap on the container goes through a debounced
 * listener to the holder's onClick. unbind clears them once.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvevex.android.visualizer.R;

public class TimeLapsePopoverView2$TimeLapseAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null until unbind, which uses null to reject a second call.
     */
    private TimeLapsePopoverView2.TimeLapseAdapter.ViewHolder target;

    private View viewLinearLayoutContainer;

    public TimeLapsePopoverView2$TimeLapseAdapter$ViewHolder_ViewBinding(final TimeLapsePopoverView2.TimeLapseAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each required lookup throws if the row view lacks the id or holds a view of another
        // type.
        target.imageViewChecked = Utils.findRequiredViewAsType(source, R.id.imageView_checked, "field 'imageViewChecked'", ImageView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.linearLayout_container, "field 'linearLayoutContainer' and method 'onClick'");
        target.linearLayoutContainer = Utils.castView(view, R.id.linearLayout_container, "field 'linearLayoutContainer'", LinearLayout.class);
        viewLinearLayoutContainer = view;
        // Only the container is clickable. Its listener's view is kept in
        // viewLinearLayoutContainer so unbind can remove it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.textViewItem = Utils.findRequiredViewAsType(source, R.id.textView_item, "field 'textViewItem'", TextView.class);
    }

    @Override
    public void unbind() {
        TimeLapsePopoverView2.TimeLapseAdapter.ViewHolder target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.imageViewChecked = null;
        target.linearLayoutContainer = null;
        target.textViewItem = null;

        // The container was required at binding, so it is non-null here.
        viewLinearLayoutContainer.setOnClickListener(null);
        viewLinearLayoutContainer = null;
    }
}
