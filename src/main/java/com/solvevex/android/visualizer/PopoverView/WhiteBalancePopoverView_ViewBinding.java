/*
 * Binds WhiteBalancePopoverView's lock button, seek bar, value text, beak and two image views to
 * its fields. Clicks on the lock and both image views go to onViewClicked, and long presses on the
 * image views go to onLongClicked. unbind clears the fields, detaches those listeners and may be
 * called only once.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.toolkit.ui.customView.PopoverBeak;

public class WhiteBalancePopoverView_ViewBinding implements Unbinder {
  private WhiteBalancePopoverView target;

  /**
   * Only the views that get listeners are kept here so unbind can detach them; the seek bar, text
   * view and beak need none.
   */
  private View buttonWBLockView;

  private View imageViewWbK1mView;

  private View imageViewWbK5mView;

  public WhiteBalancePopoverView_ViewBinding(final WhiteBalancePopoverView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_WB_lock, "field 'buttonWBLock' and method 'onViewClicked'");
    target.buttonWBLock = Utils.castView(view, R.id.button_WB_lock, "field 'buttonWBLock'", Button.class);
    buttonWBLockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // findRequiredViewAsType looks up and casts in one step, failing when the id is absent or the
    // view has another type.
    target.seekBarWhiteBalance = Utils.findRequiredViewAsType(source, R.id.seekBar_whiteBalance, "field 'seekBarWhiteBalance'", SeekBar.class);
    target.textViewWbValue = Utils.findRequiredViewAsType(source, R.id.textView_wb_value, "field 'textViewWbValue'", TextView.class);
    target.PopoverBeak = Utils.findRequiredViewAsType(source, R.id.PopoverBeak, "field 'PopoverBeak'", PopoverBeak.class);
    // The description names both methods, so a missing view reports every binding that depends on
    // it.
    view = Utils.findRequiredView(source, R.id.imageView_wb_k1m, "field 'imageViewWbK1m', method 'onViewClicked', and method 'onLongClicked'");
    target.imageViewWbK1m = Utils.castView(view, R.id.imageView_wb_k1m, "field 'imageViewWbK1m'", ImageView.class);
    imageViewWbK1mView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The result of onLongClicked is returned unchanged, so its true consumes the press.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imageView_wb_k5m, "field 'imageViewWbK5m', method 'onViewClicked', and method 'onLongClicked'");
    target.imageViewWbK5m = Utils.castView(view, R.id.imageView_wb_k5m, "field 'imageViewWbK5m'", ImageView.class);
    imageViewWbK5mView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Reading target into a local lets the field be cleared first while the nulling below still
    // reaches the popover, and a second call throws.
    WhiteBalancePopoverView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonWBLock = null;
    target.seekBarWhiteBalance = null;
    target.textViewWbValue = null;
    target.PopoverBeak = null;
    target.imageViewWbK1m = null;
    target.imageViewWbK5m = null;

    buttonWBLockView.setOnClickListener(null);
    buttonWBLockView = null;
    // Both listeners on each image view capture the target, so each view loses both.
    imageViewWbK1mView.setOnClickListener(null);
    imageViewWbK1mView.setOnLongClickListener(null);
    imageViewWbK1mView = null;
    imageViewWbK5mView.setOnClickListener(null);
    imageViewWbK5mView.setOnLongClickListener(null);
    imageViewWbK5mView = null;
  }
}
