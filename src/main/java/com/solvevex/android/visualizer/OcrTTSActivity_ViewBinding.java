/*
 * Connects OcrTTSActivity's view fields to views found under a given root and routes clicks on the
 * four buttons to onViewClicked. The constructor looks each id up through Utils, which fails when
 * a required view is absent or of the wrong type, and keeps each clickable button in its own
 * field. unbind reverses this: it clears every view field on the activity, detaches the click
 * listeners and drops the target, so a second call throws IllegalStateException.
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

public class OcrTTSActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses that as its already-unbound marker.
   */
  private OcrTTSActivity target;

  /**
   * Camera-mode button, kept only so unbind can remove its click listener.
   */
  private View view7f0800c7;

  /**
   * Import button, kept for the same reason.
   */
  private View view7f0800d3;

  /**
   * Start-TTS button, kept for the same reason.
   */
  private View view7f0800e2;

  /**
   * Close button, kept for the same reason.
   */
  private View view7f0800c8;

  public OcrTTSActivity_ViewBinding(final OcrTTSActivity target, View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.textViewTextResult = Utils.findRequiredViewAsType(source, R.id.textView_textResult, "field 'textViewTextResult'", TextView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", ProgressBar.class);
    target.viewSplit = Utils.findRequiredView(source, R.id.view_split, "field 'viewSplit'");
    view = Utils.findRequiredView(source, R.id.imageButton_camera_mode, "field 'imageButtonCameraMode' and method 'onViewClicked'");
    target.imageButtonCameraMode = Utils.castView(view, R.id.imageButton_camera_mode, "field 'imageButtonCameraMode'", ImageButton.class);
    view7f0800c7 = view;
    // DebouncingOnClickListener drops a click that arrives right after another one, so a rapid
    // double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imageButton_import, "field 'imageButtonImport' and method 'onViewClicked'");
    target.imageButtonImport = Utils.castView(view, R.id.imageButton_import, "field 'imageButtonImport'", ImageButton.class);
    view7f0800d3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imageButton_start_tts, "field 'imageButtonStartTts' and method 'onViewClicked'");
    target.imageButtonStartTts = Utils.castView(view, R.id.imageButton_start_tts, "field 'imageButtonStartTts'", ImageButton.class);
    view7f0800e2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imageButton_close, "field 'imageButtonClose' and method 'onViewClicked'");
    target.imageButtonClose = Utils.castView(view, R.id.imageButton_close, "field 'imageButtonClose'", ImageButton.class);
    view7f0800c8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // viewGrip gets no click listener, so it needs no extra field for unbind.
    target.viewGrip = Utils.findRequiredView(source, R.id.view_grip, "field 'viewGrip'");
  }

  @Override
  public void unbind() {
    OcrTTSActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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

    // The listeners are removed through the kept views, because the activity's fields are already
    // null at this point.
    view7f0800c7.setOnClickListener(null);
    view7f0800c7 = null;
    view7f0800d3.setOnClickListener(null);
    view7f0800d3 = null;
    view7f0800e2.setOnClickListener(null);
    view7f0800e2 = null;
    view7f0800c8.setOnClickListener(null);
    view7f0800c8 = null;
  }
}
