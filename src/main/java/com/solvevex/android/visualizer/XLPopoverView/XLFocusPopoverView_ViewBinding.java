/*
 * Connects the popover to its views. The constructor finds the title text, the list and the beak
 * inside the source view and stores them in the popover's fields, and it fails if any of them is
 * missing or has the wrong type. unbind clears those fields exactly once.
 */
package com.solvevex.android.visualizer.XLPopoverView;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.toolkit.ui.customView.PopoverBeak;

public class XLFocusPopoverView_ViewBinding implements Unbinder {
  private XLFocusPopoverView target;

  @UiThread
  public XLFocusPopoverView_ViewBinding(XLFocusPopoverView target, View source) {
    this.target = target;

    target.TextViewListTitle = Utils.findRequiredViewAsType(source, R.id.TextView_list_title, "field 'TextViewListTitle'", TextView.class);
    target.recyclerViewList = Utils.findRequiredViewAsType(source, R.id.recyclerView_list, "field 'recyclerViewList'", RecyclerView.class);
    target.PopoverBeak = Utils.findRequiredViewAsType(source, R.id.PopoverBeak, "field 'PopoverBeak'", PopoverBeak.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    XLFocusPopoverView target = this.target;
    // Clearing target before the fields makes a repeated unbind call fail here instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.TextViewListTitle = null;
    target.recyclerViewList = null;
    target.PopoverBeak = null;
  }
}
