/*
 * Binds a rotate popover: a rotate icon button, counter-clockwise and clockwise step buttons, four
 * angle radio buttons and their radio group. bind checks each child in turn beneath the root and
 * aborts at the first missing one with a NullPointerException naming its ID. On success it passes
 * all eight, plus the root cast to ConstraintLayout, to the private constructor, so callers get
 * every control as a non-null field.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;

public final class NewPopoverViewRotateBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton imageButtonRotate;

  @NonNull
  public final ImageButton imageButtonRotateCcw;

  @NonNull
  public final ImageButton imageButtonRotateCw;

  /**
   * The four angle buttons are declared in the order 0, 180, 270, 90, and bind looks them up in
   * that same order rather than by ascending angle.
   */
  @NonNull
  public final RadioButton radioButtonRotate0;

  @NonNull
  public final RadioButton radioButtonRotate180;

  @NonNull
  public final RadioButton radioButtonRotate270;

  @NonNull
  public final RadioButton radioButtonRotate90;

  @NonNull
  public final RadioGroup radioGroupRotate;

  /**
   * Argument order matches field order; several parameters share a type, so swapping two
   * RadioButton arguments would still compile but assign the wrong views to those fields.
   */
  private NewPopoverViewRotateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton imageButtonRotate, @NonNull ImageButton imageButtonRotateCcw,
      @NonNull ImageButton imageButtonRotateCw, @NonNull RadioButton radioButtonRotate0,
      @NonNull RadioButton radioButtonRotate180, @NonNull RadioButton radioButtonRotate270,
      @NonNull RadioButton radioButtonRotate90, @NonNull RadioGroup radioGroupRotate) {
    this.rootView = rootView;
    this.imageButtonRotate = imageButtonRotate;
    this.imageButtonRotateCcw = imageButtonRotateCcw;
    this.imageButtonRotateCw = imageButtonRotateCw;
    this.radioButtonRotate0 = radioButtonRotate0;
    this.radioButtonRotate180 = radioButtonRotate180;
    this.radioButtonRotate270 = radioButtonRotate270;
    this.radioButtonRotate90 = radioButtonRotate90;
    this.radioGroupRotate = radioGroupRotate;
  }

  @NonNull
  public static NewPopoverViewRotateBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // If radioButton_rotate90 is missing, the three earlier angle buttons are still looked up
    // first, and id is R.id.radioButton_rotate90 at the throw.
    missingId: {
      id = R.id.imageButton_rotate;
      ImageButton imageButtonRotate = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonRotate == null) {
        break missingId;
      }

      id = R.id.imageButton_rotate_ccw;
      ImageButton imageButtonRotateCcw = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonRotateCcw == null) {
        break missingId;
      }

      id = R.id.imageButton_rotate_cw;
      ImageButton imageButtonRotateCw = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonRotateCw == null) {
        break missingId;
      }

      id = R.id.radioButton_rotate0;
      RadioButton radioButtonRotate0 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonRotate0 == null) {
        break missingId;
      }

      id = R.id.radioButton_rotate180;
      RadioButton radioButtonRotate180 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonRotate180 == null) {
        break missingId;
      }

      id = R.id.radioButton_rotate270;
      RadioButton radioButtonRotate270 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonRotate270 == null) {
        break missingId;
      }

      id = R.id.radioButton_rotate90;
      RadioButton radioButtonRotate90 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonRotate90 == null) {
        break missingId;
      }

      id = R.id.radioGroup_rotate;
      RadioGroup radioGroupRotate = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupRotate == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeeded; the ConstraintLayout cast on the root
      // comes last, here.
      return new NewPopoverViewRotateBinding((ConstraintLayout) rootView, imageButtonRotate,
          imageButtonRotateCcw, imageButtonRotateCw, radioButtonRotate0, radioButtonRotate180,
          radioButtonRotate270, radioButtonRotate90, radioGroupRotate);
    }
    // getResourceName turns the failing numeric ID into its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
