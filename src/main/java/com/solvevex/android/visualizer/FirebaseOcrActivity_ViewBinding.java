/*
 * Binds the activity's annotated view fields to views in a layout and routes clicks on the four
 * buttons to onViewClicked. The constructor looks up each required view, which fails at once if an
 * id is missing or has the wrong type. It keeps the button views so unbind can detach their
 * listeners. unbind clears the target fields and listeners and may be called only once.
 */
package com.solvevex.android.visualizer;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FirebaseOcrActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  private FirebaseOcrActivity target;

  /**
   * Kept only so unbind can remove the click listener set on each button.
   */
  private View cameraModeView;
  private View importView;
  private View startTtsView;
  private View closeView;

  public FirebaseOcrActivity_ViewBinding(final FirebaseOcrActivity target, View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.textViewTextResult = Utils.findRequiredViewAsType(source, R.id.textViewTextResult, "field 'textViewTextResult'", TextView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", ProgressBar.class);
    target.viewSplit = Utils.findRequiredView(source, R.id.viewSplit, "field 'viewSplit'");
    // One lookup serves both the field and the click handler, so each button is found only once.
    view = Utils.findRequiredView(source, R.id.imageButtonCameraMode, "field 'imageButtonCameraMode' and method 'onViewClicked'");
    target.imageButtonCameraMode = Utils.castView(view, R.id.imageButtonCameraMode, "field 'imageButtonCameraMode'", ImageButton.class);
    cameraModeView = view;
    // The debouncing listener filters rapid repeated clicks before they reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.imageButtonImport, "field 'imageButtonImport' and method 'onViewClicked'");
    target.imageButtonImport = Utils.castView(view, R.id.imageButtonImport, "field 'imageButtonImport'", ImageButton.class);
    importView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.imageButtonStartTts, "field 'imageButtonStartTts' and method 'onViewClicked'");
    target.imageButtonStartTts = Utils.castView(view, R.id.imageButtonStartTts, "field 'imageButtonStartTts'", ImageButton.class);
    startTtsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.imageButtonClose, "field 'imageButtonClose' and method 'onViewClicked'");
    target.imageButtonClose = Utils.castView(view, R.id.imageButtonClose, "field 'imageButtonClose'", ImageButton.class);
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.viewGrip = Utils.findRequiredView(source, R.id.viewGrip, "field 'viewGrip'");
  }

  @Override
  public void unbind() {
    FirebaseOcrActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind call fail with the exception above instead of
    // touching released views.
    this.target = null;

    target.imageView = null;
    target.textViewTextResult = null;
    target.loadingView = null;
    target.viewSplit = null;
    target.imageButtonCameraMode = null;
    target.imageButtonImport = null;
    target.imageButtonStartTts = null;
    target.imageButtonClose = null;
    target.viewGrip = null;

    // Detaching the listeners drops their references to the activity, so the views no longer keep
    // it reachable.
    cameraModeView.setOnClickListener(null);
    cameraModeView = null;
    importView.setOnClickListener(null);
    importView = null;
    startTtsView.setOnClickListener(null);
    startTtsView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
