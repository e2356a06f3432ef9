/*
 * Binds a DevicePopoverView's fields to views found under a given root view and sends clicks on
 * the server button to the popover's onViewClicked. The constructor sets up the bindings, and
 * unbind clears them and the listener; calling unbind a second time throws.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.toolkit.ui.customView.PopoverBeak;

public class DevicePopoverView_ViewBinding implements Unbinder {
  private DevicePopoverView target;

  /**
   * Kept so that unbind can detach the click listener from the button.
   */
  private View buttonServerView;

  public DevicePopoverView_ViewBinding(final DevicePopoverView target, View source) {
    this.target = target;

    target.PopoverBeak = Utils.findRequiredViewAsType(source, R.id.PopoverBeak, "field 'PopoverBeak'", PopoverBeak.class);
    // The view is required, so the lookup fails if it is absent from the source view.
    View view = Utils.findRequiredView(source, R.id.buttonServer, "field 'buttonServer' and method 'onViewClicked'");
    target.buttonServer = Utils.castView(view, R.id.buttonServer, "field 'buttonServer'", Button.class);
    buttonServerView = view;
    // The debouncing listener drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.constraintLayoutWebRTC = Utils.findRequiredViewAsType(source, R.id.constraintLayoutWebRTC, "field 'constraintLayoutWebRTC'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    DevicePopoverView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target here makes any later unbind call hit the check above and throw.
    this.target = null;

    target.PopoverBeak = null;
    target.buttonServer = null;
    target.constraintLayoutWebRTC = null;

    buttonServerView.setOnClickListener(null);
    buttonServerView = null;
  }
}
