/*
 * Binds the camera source screen's already inflated view tree and exposes its top bar layout, back
 * button, RecyclerView and title TextView as final fields. bind resolves the four ids in sequence.
 * It either returns a complete binding, whose getRoot yields the root cast to ConstraintLayout, or
 * throws a NullPointerException with the resource name of the first id that is absent.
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

public final class NewFragmentCameraSourceBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayoutTop;

  @NonNull
  public final ImageButton imageButtonBack;

  @NonNull
  public final RecyclerView recyclerViewCameraSource;

  @NonNull
  public final TextView textViewCameraSource;

  private NewFragmentCameraSourceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayoutTop, @NonNull ImageButton imageButtonBack,
      @NonNull RecyclerView recyclerViewCameraSource, @NonNull TextView textViewCameraSource) {
    this.rootView = rootView;
    this.constraintLayoutTop = constraintLayoutTop;
    this.imageButtonBack = imageButtonBack;
    this.recyclerViewCameraSource = recyclerViewCameraSource;
    this.textViewCameraSource = textViewCameraSource;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewFragmentCameraSourceBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one that was not found.
    int id;
    // Each id is assigned just before its lookup, so the name reported is the one that failed.
    // With recyclerView_camera_source missing, textView_camera_source is never checked.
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

      id = R.id.recyclerView_camera_source;
      RecyclerView recyclerViewCameraSource = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewCameraSource == null) {
        break missingId;
      }

      id = R.id.textView_camera_source;
      TextView textViewCameraSource = ViewBindings.findChildViewById(rootView, id);
      if (textViewCameraSource == null) {
        break missingId;
      }

      // Reachable only when all four views exist, and the constructor stores them without further
      // checks.
      return new NewFragmentCameraSourceBinding((ConstraintLayout) rootView, constraintLayoutTop,
          imageButtonBack, recyclerViewCameraSource, textViewCameraSource);
    }
    // A missing title view, for example, produces a message ending in id/textView_camera_source.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
