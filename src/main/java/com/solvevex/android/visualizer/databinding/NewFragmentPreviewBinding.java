/*
 * Gives typed access to the camera preview screen: a SurfaceView plus GridLinesView,
 * ZoomValueLayout, FocusingView and ZoomView children. The one-argument inflate calls the
 * three-argument form with no parent. That form inflates new_fragment_preview, optionally attaches
 * it and passes it to bind. bind looks up the five ids in order and throws a NullPointerException
 * naming the first one absent. Otherwise it returns a binding with the root cast to
 * ConstraintLayout.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.UI.customView.FocusingView;
import com.solvevex.android.visualizer.Toolkit.UI.customView.GridLinesView;
import com.solvevex.android.visualizer.Toolkit.UI.customView.ZoomValueLayout;
import com.solvevex.android.visualizer.Toolkit.UI.customView.ZoomView;

public final class NewFragmentPreviewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Named exactly like its type. Where the name stands as an expression it means this variable, so
   * static members of the type would need its full package name inside this class.
   */
  @NonNull
  public final GridLinesView GridLinesView;

  @NonNull
  public final ZoomValueLayout constraintLayoutZoomValue;

  @NonNull
  public final FocusingView focusingView;

  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final ZoomView zoomView;

  private NewFragmentPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull GridLinesView GridLinesView, @NonNull ZoomValueLayout constraintLayoutZoomValue,
      @NonNull FocusingView focusingView, @NonNull SurfaceView surfaceView,
      @NonNull ZoomView zoomView) {
    this.rootView = rootView;
    this.GridLinesView = GridLinesView;
    this.constraintLayoutZoomValue = constraintLayoutZoomValue;
    this.focusingView = focusingView;
    this.surfaceView = surfaceView;
    this.zoomView = zoomView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewFragmentPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root gets no layout params from a parent, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewFragmentPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.new_fragment_preview, parent, false);
    // Must not be true together with a null parent, since addView would then be called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewFragmentPreviewBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one that was not found.
    int id;
    missingId: {
      // R.id.GridLinesView is checked first and R.id.zoomView last, so when several are absent the
      // message names the earliest in this order.
      id = R.id.GridLinesView;
      GridLinesView GridLinesView = ViewBindings.findChildViewById(rootView, id);
      if (GridLinesView == null) {
        break missingId;
      }

      id = R.id.constraintLayout_zoom_value;
      ZoomValueLayout constraintLayoutZoomValue = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutZoomValue == null) {
        break missingId;
      }

      id = R.id.focusingView;
      FocusingView focusingView = ViewBindings.findChildViewById(rootView, id);
      if (focusingView == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.zoomView;
      ZoomView zoomView = ViewBindings.findChildViewById(rootView, id);
      if (zoomView == null) {
        break missingId;
      }

      // The constructor receives the locals in field order. The cast is the only point where the
      // root's type is checked.
      return new NewFragmentPreviewBinding((ConstraintLayout) rootView, GridLinesView,
          constraintLayoutZoomValue, focusingView, surfaceView, zoomView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
