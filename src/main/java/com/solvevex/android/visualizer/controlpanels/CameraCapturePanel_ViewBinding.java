/*
 * Binds the views of CameraCapturePanel and routes their clicks, and is the Unbinder that
 * ButterKnife.bind returns to the panel. The constructor looks up each id in the inflated view,
 * assigns the fragment's fields and attaches debounced click listeners that all call
 * onViewClicked. unbind later nulls those fields and detaches the listeners. The panel calls
 * unbind from onDestroyView, so the fields hold views only between onCreateView and that point.
 */
package com.solvevex.android.visualizer.controlpanels;

import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvevex.android.visualizer.R;

public class CameraCapturePanel_ViewBinding implements Unbinder {
  private CameraCapturePanel target;

  /**
   * Kept so that unbind can remove each click listener from the same view it was set on.
   */
  private View expandsClickView;
  private View functionClickView;
  private View snapshotClickView;
  private View pauseClickView;
  private View timeLapseClickView;

  public CameraCapturePanel_ViewBinding(final CameraCapturePanel target, View source) {
    this.target = target;

    // The findRequired helpers throw an exception naming the field when the layout lacks the id or
    // the view has another type. A layout mismatch therefore shows up at bind time rather than as
    // a null field later.
    target.chronometerRecord = Utils.findRequiredViewAsType(source, R.id.chronometer_record, "field 'chronometerRecord'", Chronometer.class);
    target.constraintLayoutRecordingTime = Utils.findRequiredViewAsType(source, R.id.constraintLayout_recording_time, "field 'constraintLayoutRecordingTime'", ConstraintLayout.class);
    View expandsView = Utils.findRequiredView(source, R.id.imageButton_expands, "field 'imageButtonExpands' and method 'onViewClicked'");
    target.imageButtonExpands = Utils.castView(expandsView, R.id.imageButton_expands, "field 'imageButtonExpands'", ImageButton.class);
    expandsClickView = expandsView;
    // DebouncingOnClickListener ignores further clicks until the first one has been handled, so a
    // quick double tap does not send two requests.
    expandsView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    View functionView = Utils.findRequiredView(source, R.id.imagebutton_function, "field 'imagebuttonFunction' and method 'onViewClicked'");
    target.imagebuttonFunction = Utils.castView(functionView, R.id.imagebutton_function, "field 'imagebuttonFunction'", ImageButton.class);
    functionClickView = functionView;
    functionView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    View snapshotView = Utils.findRequiredView(source, R.id.imagebutton_snapshot, "field 'imagebuttonSnapshot' and method 'onViewClicked'");
    target.imagebuttonSnapshot = Utils.castView(snapshotView, R.id.imagebutton_snapshot, "field 'imagebuttonSnapshot'", ImageButton.class);
    snapshotClickView = snapshotView;
    snapshotView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    View pauseView = Utils.findRequiredView(source, R.id.imagebutton_pause, "field 'imagebuttonPause' and method 'onViewClicked'");
    target.imagebuttonPause = Utils.castView(pauseView, R.id.imagebutton_pause, "field 'imagebuttonPause'", ImageButton.class);
    pauseClickView = pauseView;
    pauseView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.textViewRecordingTime = Utils.findRequiredViewAsType(source, R.id.textView_recording_time, "field 'textViewRecordingTime'", TextView.class);
    View timeLapseView = Utils.findRequiredView(source, R.id.button_time_lapse, "field 'buttonTimeLapse' and method 'onViewClicked'");
    target.buttonTimeLapse = Utils.castView(timeLapseView, R.id.button_time_lapse, "field 'buttonTimeLapse'", Button.class);
    timeLapseClickView = timeLapseView;
    timeLapseView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.textViewNextOnSecond = Utils.findRequiredViewAsType(source, R.id.textView_next_on_second, "field 'textViewNextOnSecond'", TextView.class);
    target.textViewShootingSum = Utils.findRequiredViewAsType(source, R.id.textView_shooting_sum, "field 'textViewShootingSum'", TextView.class);
    target.constraintLayoutTimeLapse = Utils.findRequiredViewAsType(source, R.id.constraintLayout_time_lapse, "field 'constraintLayoutTimeLapse'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    CameraCapturePanel target = this.target;
    // A second unbind throws rather than passing silently, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chronometerRecord = null;
    target.constraintLayoutRecordingTime = null;
    target.imageButtonExpands = null;
    target.imagebuttonFunction = null;
    target.imagebuttonSnapshot = null;
    target.imagebuttonPause = null;
    target.textViewRecordingTime = null;
    target.buttonTimeLapse = null;
    target.textViewNextOnSecond = null;
    target.textViewShootingSum = null;
    target.constraintLayoutTimeLapse = null;

    // Listeners are removed as well as fields nulled, so a late click cannot call into a fragment
    // whose views are gone.
    expandsClickView.setOnClickListener(null);
    expandsClickView = null;
    functionClickView.setOnClickListener(null);
    functionClickView = null;
    snapshotClickView.setOnClickListener(null);
    snapshotClickView = null;
    pauseClickView.setOnClickListener(null);
    pauseClickView = null;
    timeLapseClickView.setOnClickListener(null);
    timeLapseClickView = null;
  }
}
