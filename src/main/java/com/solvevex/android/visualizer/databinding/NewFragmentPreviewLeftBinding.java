/*
 * Holds typed references to the views of the new_fragment_preview_left layout, so callers reach
 * them through fields instead of repeated ID lookups. Either inflate overload builds the view tree
 * and passes its root to bind. bind looks up six required children in a fixed order and throws on
 * the first one that is absent. The object it returns is immutable and stays tied to the single
 * root it was built from.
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

public final class NewFragmentPreviewLeftBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final GridLinesView GridLinesView;

  @NonNull
  public final ZoomValueLayout constraintLayoutZoomValue;

  @NonNull
  public final FocusingView focusingView;

  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final View viewBackgroundStroke;

  @NonNull
  public final ZoomView zoomView;

  private NewFragmentPreviewLeftBinding(@NonNull ConstraintLayout rootView,
      @NonNull GridLinesView GridLinesView, @NonNull ZoomValueLayout constraintLayoutZoomValue,
      @NonNull FocusingView focusingView, @NonNull SurfaceView surfaceView,
      @NonNull View viewBackgroundStroke, @NonNull ZoomView zoomView) {
    this.rootView = rootView;
    this.GridLinesView = GridLinesView;
    this.constraintLayoutZoomValue = constraintLayoutZoomValue;
    this.focusingView = focusingView;
    this.surfaceView = surfaceView;
    this.viewBackgroundStroke = viewBackgroundStroke;
    this.zoomView = zoomView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewFragmentPreviewLeftBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no parent-based layout params and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewFragmentPreviewLeftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater, which always gets false here; parent still lets it
    // build layout params. When attachToParent is true, parent must be non-null or addView throws
    // a NullPointerException.
    View root = inflater.inflate(R.layout.new_fragment_preview_left, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewFragmentPreviewLeftBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block, so after a break it still holds the ID whose lookup
    // failed.
    int id;
    // Each null lookup breaks out to the error path below, and only a complete run reaches the
    // return. For example, if focusingView is absent, id holds R.id.focusingView when the block
    // exits, and the later lookups never run.
    missingId: {
      id = R.id.GridLinesView;
      // The generic result is cast on assignment, so a view with this ID but of another type
      // throws a ClassCastException here.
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

      id = R.id.view_background_stroke;
      View viewBackgroundStroke = ViewBindings.findChildViewById(rootView, id);
      if (viewBackgroundStroke == null) {
        break missingId;
      }

      id = R.id.zoomView;
      ZoomView zoomView = ViewBindings.findChildViewById(rootView, id);
      if (zoomView == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws a ClassCastException; it happens
      // only after all six lookups succeed.
      return new NewFragmentPreviewLeftBinding((ConstraintLayout) rootView, GridLinesView,
          constraintLayoutZoomValue, focusingView, surfaceView, viewBackgroundStroke, zoomView);
    }
    // Resources.getResourceName turns the numeric ID into its package:type/entry name, so the
    // message names the missing view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
