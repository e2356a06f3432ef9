/*
 * Binds FunctionPopoverView's four image buttons from a layout, routes clicks on snapshot, record
 * and time lapse to onViewClicked through debouncing listeners, and keeps those three views so
 * unbind can detach them.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvevex.android.visualizer.R;

public class FunctionPopoverView_ViewBinding implements Unbinder {
  private FunctionPopoverView target;

  private View snapshotClickView;
  private View recordClickView;
  private View timeLapseClickView;

  public FunctionPopoverView_ViewBinding(final FunctionPopoverView target, View source) {
    this.target = target;

    View snapshotView;
    View recordView;
    View timeLapseView;
    // Each required lookup throws with the given description if the id is absent, and castView
    // checks that the view has the field's type.
    snapshotView = Utils.findRequiredView(source, R.id.imagebutton_snapshot, "field 'imagebuttonSnapshot' and method 'onViewClicked'");
    target.imagebuttonSnapshot = Utils.castView(snapshotView, R.id.imagebutton_snapshot, "field 'imagebuttonSnapshot'", ImageButton.class);
    snapshotClickView = snapshotView;
    // Each listener passes the clicked view on, so onViewClicked can switch on its id.
    snapshotView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    recordView = Utils.findRequiredView(source, R.id.imagebutton_record, "field 'imagebuttonRecord' and method 'onViewClicked'");
    target.imagebuttonRecord = Utils.castView(recordView, R.id.imagebutton_record, "field 'imagebuttonRecord'", ImageButton.class);
    recordClickView = recordView;
    recordView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The TTS button is only assigned, with no click listener, so unbind has nothing to detach for
    // it.
    target.imagebuttonTts = Utils.findRequiredViewAsType(source, R.id.imagebutton_tts, "field 'imagebuttonTts'", ImageButton.class);
    timeLapseView = Utils.findRequiredView(source, R.id.imagebutton_time_lapse, "field 'imagebuttonTimeLapse' and method 'onViewClicked'");
    target.imagebuttonTimeLapse = Utils.castView(timeLapseView, R.id.imagebutton_time_lapse, "field 'imagebuttonTimeLapse'", ImageButton.class);
    timeLapseClickView = timeLapseView;
    timeLapseView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FunctionPopoverView target = this.target;
    // Clearing target first makes any later unbind call fail at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imagebuttonSnapshot = null;
    target.imagebuttonRecord = null;
    target.imagebuttonTts = null;
    target.imagebuttonTimeLapse = null;

    // Detaching the listeners and nulling the stored views leaves the binding holding no views.
    snapshotClickView.setOnClickListener(null);
    snapshotClickView = null;
    recordClickView.setOnClickListener(null);
    recordClickView = null;
    timeLapseClickView.setOnClickListener(null);
    timeLapseClickView = null;
  }
}
