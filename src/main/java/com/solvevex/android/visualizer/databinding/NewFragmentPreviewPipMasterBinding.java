/*
 * Gives typed access to the six required child views of the new_fragment_preview_pip_master
 * layout. It shares its field set and lookup order with the left and right preview bindings.
 * inflate builds the tree from the layout resource and delegates to bind, which resolves each
 * child by ID in a fixed order. bind either returns a complete, immutable binding or throws for
 * the first child it cannot find.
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

public final class NewFragmentPreviewPipMasterBinding {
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

  private NewFragmentPreviewPipMasterBinding(@NonNull ConstraintLayout rootView,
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
  public static NewFragmentPreviewPipMasterBinding inflate(@NonNull LayoutInflater inflater) {
    // The convenience overload inflates without a parent and without attaching the result.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewFragmentPreviewPipMasterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; with attachToParent true, the branch below adds
    // it, and a null parent would then throw a NullPointerException.
    View root = inflater.inflate(R.layout.new_fragment_preview_pip_master, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end in bind, so the lookup checks below apply to every instance.
    return bind(root);
  }

  @NonNull
  public static NewFragmentPreviewPipMasterBinding bind(@NonNull View rootView) {
    // Left holding whichever ID was being resolved when a lookup failed.
    int id;
    // A labeled block: any missing child jumps past the return straight to the error lines. If the
    // zoom value layout is absent, the focusing, surface, stroke and zoom lookups are skipped, and
    // the message names constraintLayout_zoom_value.
    missingId: {
      id = R.id.GridLinesView;
      // The result's static type comes from the variable, so a view with this ID of the wrong
      // class throws a ClassCastException here.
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

      // The root cast comes only after all six children are found, and it throws a
      // ClassCastException if the layout root is not a ConstraintLayout.
      return new NewFragmentPreviewPipMasterBinding((ConstraintLayout) rootView, GridLinesView,
          constraintLayoutZoomValue, focusingView, surfaceView, viewBackgroundStroke, zoomView);
    }
    // Converts the failing numeric ID to its resource name, in package:type/entry form, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
