/*
 * Wires FocusPopoverView's annotated fields and click handler to views in a given layout, and
 * undoes that wiring on unbind. The constructor looks up each required view by id, casts it to the
 * field's type and assigns it to the target. For the manual-focus button and both radio buttons it
 * also attaches a debouncing click listener that forwards to onViewClicked, and keeps those three
 * views so unbind can detach the listeners.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.toolkit.ui.customView.PopoverBeak;

public class FocusPopoverView_ViewBinding implements Unbinder {
  private FocusPopoverView target;

  /**
   * Held only so unbind can clear their click listeners.
   */
  private View manualFocusClickView;
  private View afcClickView;
  private View afsClickView;

  public FocusPopoverView_ViewBinding(final FocusPopoverView target, View source) {
    this.target = target;

    View manualFocusView;
    View afcView;
    View afsView;
    // findRequiredView throws if the id is missing from source; the description string names the
    // field and method in that error.
    manualFocusView = Utils.findRequiredView(source, R.id.button_manual_focus, "field 'buttonManualFocus' and method 'onViewClicked'");
    target.buttonManualFocus = Utils.castView(manualFocusView, R.id.button_manual_focus, "field 'buttonManualFocus'", Button.class);
    manualFocusClickView = manualFocusView;
    // DebouncingOnClickListener ignores further clicks until its re-enable runs on the main
    // thread, so a rapid double tap does not toggle manual focus twice.
    manualFocusView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    afcView = Utils.findRequiredView(source, R.id.radioButton_afc, "field 'radioButtonAfc' and method 'onViewClicked'");
    target.radioButtonAfc = Utils.castView(afcView, R.id.radioButton_afc, "field 'radioButtonAfc'", RadioButton.class);
    afcClickView = afcView;
    afcView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    afsView = Utils.findRequiredView(source, R.id.radioButton_afs, "field 'radioButtonAfs' and method 'onViewClicked'");
    target.radioButtonAfs = Utils.castView(afsView, R.id.radioButton_afs, "field 'radioButtonAfs'", RadioButton.class);
    afsClickView = afsView;
    afsView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These views have no click handler, so they are only looked up and cast.
    target.seekBarFocus = Utils.findRequiredViewAsType(source, R.id.seekBar_focus, "field 'seekBarFocus'", SeekBar.class);
    target.relativeLayoutManualFocus = Utils.findRequiredViewAsType(source, R.id.relativeLayout_manual_focus, "field 'relativeLayoutManualFocus'", RelativeLayout.class);
    target.PopoverBeak = Utils.findRequiredViewAsType(source, R.id.PopoverBeak, "field 'PopoverBeak'", PopoverBeak.class);
    target.imageViewMfShort = Utils.findRequiredViewAsType(source, R.id.imageView_mf_short, "field 'imageViewMfShort'", ImageView.class);
  }

  @Override
  public void unbind() {
    FocusPopoverView target = this.target;
    // Clearing target first makes a second unbind throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonManualFocus = null;
    target.radioButtonAfc = null;
    target.radioButtonAfs = null;
    target.seekBarFocus = null;
    target.relativeLayoutManualFocus = null;
    target.PopoverBeak = null;
    target.imageViewMfShort = null;

    // Detaching the listeners drops their references to the target.
    manualFocusClickView.setOnClickListener(null);
    manualFocusClickView = null;
    afcClickView.setOnClickListener(null);
    afcClickView = null;
    afsClickView.setOnClickListener(null);
    afsClickView = null;
  }
}
