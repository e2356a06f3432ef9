/*
 * Attaches four required child views, found by id in a source view hierarchy, to the fields of a
 * DevicePopoverView2, and detaches them again on unbind. The constructor does every lookup at
 * once, and unbind can run only once per binding.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.toolkit.ui.customView.PopoverBeak;

public class DevicePopoverView2_ViewBinding implements Unbinder {
  private DevicePopoverView2 target;

  public DevicePopoverView2_ViewBinding(DevicePopoverView2 target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view is not of the requested
    // class, so a layout lacking any of these four views fails here rather than later on a null
    // field.
    target.PopoverBeak = Utils.findRequiredViewAsType(source, R.id.PopoverBeak, "field 'PopoverBeak'", PopoverBeak.class);
    target.recyclerViewDeviceType = Utils.findRequiredViewAsType(source, R.id.recyclerView_device_type, "field 'recyclerViewDeviceType'", RecyclerView.class);
    target.constraintLayoutDevice = Utils.findRequiredViewAsType(source, R.id.constraintLayout_device, "field 'constraintLayoutDevice'", ConstraintLayout.class);
    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragmentContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    DevicePopoverView2 target = this.target;
    // A second unbind call throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields are nulled, so the binding never holds the popover after
    // unbinding.
    this.target = null;

    target.PopoverBeak = null;
    target.recyclerViewDeviceType = null;
    target.constraintLayoutDevice = null;
    target.fragmentContainer = null;
  }
}
