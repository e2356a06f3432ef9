/*
 * Binds the view tree of the camera resolution screen and gives callers its top bar, back button,
 * resolution RecyclerView and title TextView as final fields. Only bind creates instances, so the
 * view must already be inflated. bind resolves the four ids one after another. It either returns a
 * complete binding or throws a NullPointerException naming the first id not found.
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

public final class NewFragmentCameraResolutionBinding {
  /**
   * Held privately and exposed only through getRoot, as the same object that was passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayoutTop;

  @NonNull
  public final ImageButton imageButtonBack;

  @NonNull
  public final RecyclerView recyclerViewResolution;

  @NonNull
  public final TextView textViewCameraResolution;

  private NewFragmentCameraResolutionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayoutTop, @NonNull ImageButton imageButtonBack,
      @NonNull RecyclerView recyclerViewResolution, @NonNull TextView textViewCameraResolution) {
    this.rootView = rootView;
    this.constraintLayoutTop = constraintLayoutTop;
    this.imageButtonBack = imageButtonBack;
    this.recyclerViewResolution = recyclerViewResolution;
    this.textViewCameraResolution = textViewCameraResolution;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewFragmentCameraResolutionBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one that was not found.
    int id;
    // If constraintLayout_top is absent, the block is left at the first check and the other three
    // ids are never searched.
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

      id = R.id.recyclerView_resolution;
      RecyclerView recyclerViewResolution = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewResolution == null) {
        break missingId;
      }

      id = R.id.textView_camera_resolution;
      TextView textViewCameraResolution = ViewBindings.findChildViewById(rootView, id);
      if (textViewCameraResolution == null) {
        break missingId;
      }

      // Built only after every lookup has succeeded, which is why each constructor argument can be
      // marked non-null.
      return new NewFragmentCameraResolutionBinding((ConstraintLayout) rootView,
          constraintLayoutTop, imageButtonBack, recyclerViewResolution, textViewCameraResolution);
    }
    // The exception is a NullPointerException with the resource name appended, for example one
    // ending in id/textView_camera_resolution.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
