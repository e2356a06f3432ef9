/*
 * Connects the TimeLapsePopoverView layout to its six ImageButton fields and sends a click on any
 * of them to the target's single onViewClicked method, which receives the clicked view and so must
 * tell the buttons apart by id. The constructor does the lookups and sets up the listeners once,
 * and unbind reverses both and may run only once per instance.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvevex.android.visualizer.R;

public class TimeLapsePopoverView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a second call.
   */
  private TimeLapsePopoverView target;

  /**
   * Each button is also held here, apart from the target's field, so unbind can still remove its
   * listener after the target's fields have been nulled.
   */
  private View imagebutton1secView;

  private View imagebutton3secView;

  private View imagebutton5secView;

  private View imagebutton10secView;

  private View imagebutton30secView;

  private View imagebutton1minView;

  public TimeLapsePopoverView_ViewBinding(final TimeLapsePopoverView target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error quoting the description string when the id is absent
    // from source, so every id used in this constructor must exist in the layout.
    view = Utils.findRequiredView(source, R.id.imagebutton_1sec, "field 'imagebutton1sec' and method 'onViewClicked'");
    target.imagebutton1sec = Utils.castView(view, R.id.imagebutton_1sec, "field 'imagebutton1sec'", ImageButton.class);
    imagebutton1secView = view;
    // The debouncing listener passes the clicked view through as p0, and each remaining button
    // below repeats this lookup, cast, store and listener pattern.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imagebutton_3sec, "field 'imagebutton3sec' and method 'onViewClicked'");
    target.imagebutton3sec = Utils.castView(view, R.id.imagebutton_3sec, "field 'imagebutton3sec'", ImageButton.class);
    imagebutton3secView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imagebutton_5sec, "field 'imagebutton5sec' and method 'onViewClicked'");
    target.imagebutton5sec = Utils.castView(view, R.id.imagebutton_5sec, "field 'imagebutton5sec'", ImageButton.class);
    imagebutton5secView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imagebutton_10sec, "field 'imagebutton10sec' and method 'onViewClicked'");
    target.imagebutton10sec = Utils.castView(view, R.id.imagebutton_10sec, "field 'imagebutton10sec'", ImageButton.class);
    imagebutton10secView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imagebutton_30sec, "field 'imagebutton30sec' and method 'onViewClicked'");
    target.imagebutton30sec = Utils.castView(view, R.id.imagebutton_30sec, "field 'imagebutton30sec'", ImageButton.class);
    imagebutton30secView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imagebutton_1min, "field 'imagebutton1min' and method 'onViewClicked'");
    target.imagebutton1min = Utils.castView(view, R.id.imagebutton_1min, "field 'imagebutton1min'", ImageButton.class);
    imagebutton1minView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target to a local before clearing the field lets the nulling below still reach the
    // popover, while a repeat call sees null and throws.
    TimeLapsePopoverView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imagebutton1sec = null;
    target.imagebutton3sec = null;
    target.imagebutton5sec = null;
    target.imagebutton10sec = null;
    target.imagebutton30sec = null;
    target.imagebutton1min = null;

    // The anonymous click listeners capture the target, so removing them means the buttons no
    // longer reference the popover through them.
    imagebutton1secView.setOnClickListener(null);
    imagebutton1secView = null;
    imagebutton3secView.setOnClickListener(null);
    imagebutton3secView = null;
    imagebutton5secView.setOnClickListener(null);
    imagebutton5secView = null;
    imagebutton10secView.setOnClickListener(null);
    imagebutton10secView = null;
    imagebutton30secView.setOnClickListener(null);
    imagebutton30secView = null;
    imagebutton1minView.setOnClickListener(null);
    imagebutton1minView = null;
  }
}
