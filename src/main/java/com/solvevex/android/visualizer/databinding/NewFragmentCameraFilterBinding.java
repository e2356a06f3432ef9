/*
 * Wraps an already inflated camera filter screen and exposes its top bar layout, back button,
 * RecyclerView and title TextView as final fields. bind is the only way to get an instance. It
 * checks four ids in a fixed order and stops at the first one it cannot find. Otherwise it builds
 * the binding with the root cast to ConstraintLayout for getRoot.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;

public final class NewFragmentCameraFilterBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayoutTop;

  @NonNull
  public final ImageButton imageButtonBack;

  @NonNull
  public final RecyclerView recyclerViewFilter;

  @NonNull
  public final TextView textViewCameraFilter;

  private NewFragmentCameraFilterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayoutTop, @NonNull ImageButton imageButtonBack,
      @NonNull RecyclerView recyclerViewFilter, @NonNull TextView textViewCameraFilter) {
    this.rootView = rootView;
    this.constraintLayoutTop = constraintLayoutTop;
    this.imageButtonBack = imageButtonBack;
    this.recyclerViewFilter = recyclerViewFilter;
    this.textViewCameraFilter = textViewCameraFilter;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewFragmentCameraFilterBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one that was not found.
    int id;
    // The lookup order decides which id is reported when several are absent. With both
    // imageButton_back and textView_camera_filter gone, the message names imageButton_back.
    missingId: {
      id = R.id.constraintLayout_top;
      ConstraintLayout constraintLayoutTop = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutTop == null) {
        break missingId;
      }

      id = R.id.imageButton_back;
      ImageButton imageButtonBack = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonBack == null) {
        break missingId;
      }

      id = R.id.recyclerView_filter;
      RecyclerView recyclerViewFilter = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewFilter == null) {
        break missingId;
      }

      id = R.id.textView_camera_filter;
      TextView textViewCameraFilter = ViewBindings.findChildViewById(rootView, id);
      if (textViewCameraFilter == null) {
        break missingId;
      }

      // Reached only when all four lookups return views. The cast assumes the layout's root is a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new NewFragmentCameraFilterBinding((ConstraintLayout) rootView, constraintLayoutTop,
          imageButtonBack, recyclerViewFilter, textViewCameraFilter);
    }
    // The message carries the full resource name of the failed id, such as one ending in
    // id/recyclerView_filter.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
