/*
 * Connects one row holder of the focus list to the row's views. The constructor finds the check
 * image, label and container inside the row view, stores them in the holder's fields and sends
 * container clicks to the holder's onViewClicked through a debouncing listener. unbind undoes this
 * exactly once by clearing the holder fields and removing the listener, and a second call throws.
 */
package com.solvevex.android.visualizer.XLPopoverView;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvevex.android.visualizer.R;

public class XLFocusPopoverView$FocusAdapter$ViewHolder_ViewBinding implements Unbinder {
  private XLFocusPopoverView.FocusAdapter.ViewHolder target;

  private View viewLinearLayoutContainer;

  @UiThread
  public XLFocusPopoverView$FocusAdapter$ViewHolder_ViewBinding(
      final XLFocusPopoverView.FocusAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    target.imageViewChecked = Utils.findRequiredViewAsType(source, R.id.imageView_checked, "field 'imageViewChecked'", ImageView.class);
    target.textViewItem = Utils.findRequiredViewAsType(source, R.id.textView_item, "field 'textViewItem'", TextView.class);
    // The container view is also kept in viewLinearLayoutContainer so that unbind can still detach
    // its click listener after the holder's field has been set to null.
    view = Utils.findRequiredView(source, R.id.linearLayout_container, "field 'linearLayoutContainer' and method 'onViewClicked'");
    target.linearLayoutContainer = Utils.castView(view, R.id.linearLayout_container, "field 'linearLayoutContainer'", LinearLayout.class);
    viewLinearLayoutContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    XLFocusPopoverView.FocusAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewChecked = null;
    target.textViewItem = null;
    target.linearLayoutContainer = null;

    viewLinearLayoutContainer.setOnClickListener(null);
    viewLinearLayoutContainer = null;
  }
}
