/*
 * Attaches the exposure popover's required views to its fields and routes clicks on the lock,
 * increase and reduce buttons to onViewClicked. The three clickable views are kept so that unbind
 * can detach their listeners after nulling the popover's fields; unbind can run only once.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.toolkit.ui.customView.PopoverBeak;

public class ExposurePopoverView_ViewBinding implements Unbinder {
  private ExposurePopoverView target;

  /**
   * Kept only so unbind can remove the click listeners from these views.
   */
  private View buttonEXPLockView;
  private View imagebuttonIncreaseView;
  private View imagebuttonReduceView;

  public ExposurePopoverView_ViewBinding(final ExposurePopoverView target, View source) {
    this.target = target;

    target.textViewExposureNumber = Utils.findRequiredViewAsType(source, R.id.textView_exposure_number, "field 'textViewExposureNumber'", TextView.class);
    View view;
    // A plain lookup followed by castView keeps the view as a View for the listener and as a
    // Button for the field, and the description names both the field and the method in any failure
    // message.
    view = Utils.findRequiredView(source, R.id.button_EXP_lock, "field 'buttonEXPLock' and method 'onViewClicked'");
    target.buttonEXPLock = Utils.castView(view, R.id.button_EXP_lock, "field 'buttonEXPLock'", Button.class);
    buttonEXPLockView = view;
    // Butterknife's debouncing listener ignores a click that arrives while another bound click is
    // still being handled in the same frame.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.seekBarExposure = Utils.findRequiredViewAsType(source, R.id.seekBar_exposure, "field 'seekBarExposure'", SeekBar.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.linearLayout, "field 'linearLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.imagebutton_increase, "field 'imagebuttonIncrease' and method 'onViewClicked'");
    target.imagebuttonIncrease = Utils.castView(view, R.id.imagebutton_increase, "field 'imagebuttonIncrease'", ImageButton.class);
    imagebuttonIncreaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imagebutton_reduce, "field 'imagebuttonReduce' and method 'onViewClicked'");
    target.imagebuttonReduce = Utils.castView(view, R.id.imagebutton_reduce, "field 'imagebuttonReduce'", ImageButton.class);
    imagebuttonReduceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.PopoverBeak = Utils.findRequiredViewAsType(source, R.id.PopoverBeak, "field 'PopoverBeak'", PopoverBeak.class);
  }

  @Override
  public void unbind() {
    ExposurePopoverView target = this.target;
    // A second unbind call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewExposureNumber = null;
    target.buttonEXPLock = null;
    target.seekBarExposure = null;
    target.linearLayout = null;
    target.imagebuttonIncrease = null;
    target.imagebuttonReduce = null;
    target.PopoverBeak = null;

    // Listeners are removed so the views no longer call into the popover after unbinding.
    buttonEXPLockView.setOnClickListener(null);
    buttonEXPLockView = null;
    imagebuttonIncreaseView.setOnClickListener(null);
    imagebuttonIncreaseView = null;
    imagebuttonReduceView.setOnClickListener(null);
    imagebuttonReduceView = null;
  }
}
