/*
 * Finds the resolution popover's beak by id in the source view and stores it in the target's
 * PopoverBeak field, clearing it again on unbind. The lookup is required, so a layout without that
 * id fails when binding. unbind works once and throws if repeated.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.toolkit.ui.customView.PopoverBeak;

public class ResolutionPopoverView_ViewBinding implements Unbinder {
  private ResolutionPopoverView target;

  @UiThread
  public ResolutionPopoverView_ViewBinding(ResolutionPopoverView target, View source) {
    this.target = target;

    target.PopoverBeak = Utils.findRequiredViewAsType(source, R.id.PopoverBeak, "field 'PopoverBeak'", PopoverBeak.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResolutionPopoverView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.PopoverBeak = null;
  }
}
