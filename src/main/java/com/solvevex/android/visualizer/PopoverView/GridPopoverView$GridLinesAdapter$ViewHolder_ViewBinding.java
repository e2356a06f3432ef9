/*
 * Binds a grid-mode list row's views into its ViewHolder fields and sends clicks on the row
 * container to the holder's onClick. The constructor looks up each required view by id inside the
 * row's root view and attaches a debouncing click listener. unbind clears the fields and the
 * listener, and it works only once, because a second call finds target null and throws.
 */
package com.solvevex.android.visualizer.PopoverView;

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

public class GridPopoverView$GridLinesAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, so a null here means the bindings are already
   * cleared.
   */
  private GridPopoverView.GridLinesAdapter.ViewHolder target;

  private View linearLayoutContainerView;

  @UiThread
  public GridPopoverView$GridLinesAdapter$ViewHolder_ViewBinding(
      final GridPopoverView.GridLinesAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    target.imageViewChecked = Utils.findRequiredViewAsType(source, R.id.imageView_checked, "field 'imageViewChecked'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.linearLayout_container, "field 'linearLayoutContainer' and method 'onClick'");
    target.linearLayoutContainer = Utils.castView(view, R.id.linearLayout_container, "field 'linearLayoutContainer'", LinearLayout.class);
    // Kept so unbind can still remove the click listener after the target's field has been set to
    // null.
    linearLayoutContainerView = view;
    // ButterKnife's debouncing listener ignores a click that comes in quick succession after one
    // it has already passed on, so a double tap on a row applies the mode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.textViewItem = Utils.findRequiredViewAsType(source, R.id.textView_item, "field 'textViewItem'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GridPopoverView.GridLinesAdapter.ViewHolder target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewChecked = null;
    target.linearLayoutContainer = null;
    target.textViewItem = null;

    linearLayoutContainerView.setOnClickListener(null);
    linearLayoutContainerView = null;
  }
}
