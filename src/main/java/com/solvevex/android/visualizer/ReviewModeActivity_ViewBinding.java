/*
 * Connects a ReviewModeActivity to its inflated view tree. Each annotated field is filled from the
 * source view, and clicks on the four buttons are routed to the activity's onViewClicked. Missing
 * ids fail at bind time through findRequiredView. The button views are kept so that unbind can
 * detach their listeners, and unbind also nulls every bound field and may run only once.
 */
package com.solvevex.android.visualizer;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ReviewModeActivity_ViewBinding implements Unbinder {
  /**
   * Doubles as the bound flag: it is set to null by unbind.
   */
  private ReviewModeActivity target;

  /**
   * Held only so that unbind can remove the click listener from this button.
   */
  private View cameraModeView;

  private View allPhotoView;

  private View trashView;

  private View startTtsView;

  public ReviewModeActivity_ViewBinding(final ReviewModeActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.imageButton_camera_mode, "field 'imageButtonCameraMode' and method 'onViewClicked'");
    target.imageButtonCameraMode = Utils.castView(view, R.id.imageButton_camera_mode, "field 'imageButtonCameraMode'", ImageButton.class);
    cameraModeView = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous click has been
    // handled, and all four buttons share the one handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The label and pager take no clicks, so they are looked up and cast in a single step.
    target.textViewDate = Utils.findRequiredViewAsType(source, R.id.textView_Date, "field 'textViewDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imageButton_allPhoto, "field 'imageButtonAllPhoto' and method 'onViewClicked'");
    target.imageButtonAllPhoto = Utils.castView(view, R.id.imageButton_allPhoto, "field 'imageButtonAllPhoto'", ImageButton.class);
    allPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imageButton_trash, "field 'imageButtonTrash' and method 'onViewClicked'");
    target.imageButtonTrash = Utils.castView(view, R.id.imageButton_trash, "field 'imageButtonTrash'", ImageButton.class);
    trashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.viewPagerReviewMode = Utils.findRequiredViewAsType(source, R.id.viewPager_review_mode, "field 'viewPagerReviewMode'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.imageButton_start_tts, "field 'imageButtonStartTts' and method 'onViewClicked'");
    target.imageButtonStartTts = Utils.castView(view, R.id.imageButton_start_tts, "field 'imageButtonStartTts'", ImageButton.class);
    startTtsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ReviewModeActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageButtonCameraMode = null;
    target.textViewDate = null;
    target.imageButtonAllPhoto = null;
    target.imageButtonTrash = null;
    target.viewPagerReviewMode = null;
    target.imageButtonStartTts = null;

    // Listeners are removed so that the views stop calling into the activity after unbind.
    cameraModeView.setOnClickListener(null);
    cameraModeView = null;
    allPhotoView.setOnClickListener(null);
    allPhotoView = null;
    trashView.setOnClickListener(null);
    trashView = null;
    startTtsView.setOnClickListener(null);
    startTtsView = null;
  }
}
