/*
 * Binds a mirror popover with a mirror icon button and horizontal and vertical controls held as
 * plain Buttons. bind looks up horizontal, mirror, then vertical, builds the instance when all
 * three exist, and otherwise throws a NullPointerException naming the first missing ID.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;

public final class NewPopoverViewMirrorBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as Button, so the assignment in bind casts the found view to Button; a view with this
   * ID that is not a Button fails with ClassCastException.
   */
  @NonNull
  public final Button imageButtonHorizontal;

  @NonNull
  public final ImageButton imageButtonMirror;

  @NonNull
  public final Button imageButtonVertical;

  private NewPopoverViewMirrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button imageButtonHorizontal, @NonNull ImageButton imageButtonMirror,
      @NonNull Button imageButtonVertical) {
    this.rootView = rootView;
    this.imageButtonHorizontal = imageButtonHorizontal;
    this.imageButtonMirror = imageButtonMirror;
    this.imageButtonVertical = imageButtonVertical;
  }

  @NonNull
  public static NewPopoverViewMirrorBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // With only imageButton_vertical missing, the first two lookups succeed and id ends as
    // R.id.imageButton_vertical.
    missingId: {
      id = R.id.imageButton_horizontal;
      Button imageButtonHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonHorizontal == null) {
        break missingId;
      }

      id = R.id.imageButton_mirror;
      ImageButton imageButtonMirror = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonMirror == null) {
        break missingId;
      }

      id = R.id.imageButton_vertical;
      Button imageButtonVertical = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonVertical == null) {
        break missingId;
      }

      return new NewPopoverViewMirrorBinding((ConstraintLayout) rootView, imageButtonHorizontal,
          imageButtonMirror, imageButtonVertical);
    }
    // Reports the view that was not found by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
