/*
 * Fills TimeLapsePopoverView2's list field from the source view, throwing if
 * recyclerView_timelapse is absent or is not a RecyclerView. unbind clears it once.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvevex.android.visualizer.R;

public class TimeLapsePopoverView2_ViewBinding implements Unbinder {
    private TimeLapsePopoverView2 target;

    public TimeLapsePopoverView2_ViewBinding(TimeLapsePopoverView2 target, View source) {
        this.target = target;
        target.recyclerViewTimelapse = Utils.findRequiredViewAsType(source, R.id.recyclerView_timelapse, "field 'recyclerViewTimelapse'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        TimeLapsePopoverView2 target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a second unbind throw.
        this.target = null;

        target.recyclerViewTimelapse = null;
    }
}
