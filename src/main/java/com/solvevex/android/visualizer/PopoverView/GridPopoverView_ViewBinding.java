/*
 * Looks up the grid popover's list and beak by id in the given source view and assigns them to its
 * fields, then clears both on unbind. Both lookups are required, so a layout lacking either id
 * fails when binding rather than later. unbind can be called once and throws if it is called
 * again.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.toolkit.ui.customView.PopoverBeak;

public class GridPopoverView_ViewBinding implements Unbinder {
  private GridPopoverView target;

  @UiThread
  public GridPopoverView_ViewBinding(GridPopoverView target, View source) {
    this.target = target;

    target.recyclerViewGridlines = Utils.findRequiredViewAsType(source, R.id.recyclerView_gridlines, "field 'recyclerViewGridlines'", RecyclerView.class);
    target.PopoverBeak = Utils.findRequiredViewAsType(source, R.id.PopoverBeak, "field 'PopoverBeak'", PopoverBeak.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GridPopoverView target = this.target;
    // A null target means unbind has already run, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewGridlines = null;
    target.PopoverBeak = null;
  }
}
