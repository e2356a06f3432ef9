/*
 * Binds a focus popover: an inner ConstraintLayout, three image buttons, three radio buttons with
 * their radio group, and a seek bar. bind resolves all nine children under the root in declaration
 * order, each lookup a separate search from the root, and only then casts the root and builds the
 * instance through the private constructor. The first missing ID ends binding with a
 * NullPointerException carrying its resource name.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;

public final class NewPopoverViewFocusBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested ConstraintLayout inside the root, distinct from rootView; the root itself cannot be
   * found this way, since findChildViewById searches only below it.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutFocus;

  @NonNull
  public final ImageButton imageButtonFocus;

  @NonNull
  public final ImageButton imageButtonInfinite;

  @NonNull
  public final ImageButton imageButtonMacro;

  /**
   * The three radio buttons are bound apart from radioGroupFocus, so callers can reach a button
   * directly without going through the group.
   */
  @NonNull
  public final RadioButton radioButtonAfc;

  @NonNull
  public final RadioButton radioButtonAfs;

  @NonNull
  public final RadioButton radioButtonMf;

  /**
   * Looked up after its own radio buttons; every search starts from the root, so the order does
   * not depend on which view contains which.
   */
  @NonNull
  public final RadioGroup radioGroupFocus;

  @NonNull
  public final SeekBar seekBarFocus;

  private NewPopoverViewFocusBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayoutFocus, @NonNull ImageButton imageButtonFocus,
      @NonNull ImageButton imageButtonInfinite, @NonNull ImageButton imageButtonMacro,
      @NonNull RadioButton radioButtonAfc, @NonNull RadioButton radioButtonAfs,
      @NonNull RadioButton radioButtonMf, @NonNull RadioGroup radioGroupFocus,
      @NonNull SeekBar seekBarFocus) {
    this.rootView = rootView;
    this.constraintLayoutFocus = constraintLayoutFocus;
    this.imageButtonFocus = imageButtonFocus;
    this.imageButtonInfinite = imageButtonInfinite;
    this.imageButtonMacro = imageButtonMacro;
    this.radioButtonAfc = radioButtonAfc;
    this.radioButtonAfs = radioButtonAfs;
    this.radioButtonMf = radioButtonMf;
    this.radioGroupFocus = radioGroupFocus;
    this.seekBarFocus = seekBarFocus;
  }

  @NonNull
  public static NewPopoverViewFocusBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Nine lookups in a fixed order; with radioButton_mf missing, id is R.id.radioButton_mf at the
    // throw even if seekBar_focus is missing too.
    missingId: {
      id = R.id.constraintLayout_focus;
      ConstraintLayout constraintLayoutFocus = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutFocus == null) {
        break missingId;
      }

      id = R.id.imageButton_focus;
      ImageButton imageButtonFocus = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonFocus == null) {
        break missingId;
      }

      id = R.id.imageButton_infinite;
      ImageButton imageButtonInfinite = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonInfinite == null) {
        break missingId;
      }

      id = R.id.imageButton_macro;
      ImageButton imageButtonMacro = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonMacro == null) {
        break missingId;
      }

      id = R.id.radioButton_afc;
      RadioButton radioButtonAfc = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonAfc == null) {
        break missingId;
      }

      id = R.id.radioButton_afs;
      RadioButton radioButtonAfs = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonAfs == null) {
        break missingId;
      }

      id = R.id.radioButton_mf;
      RadioButton radioButtonMf = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonMf == null) {
        break missingId;
      }

      id = R.id.radioGroup_focus;
      RadioGroup radioGroupFocus = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupFocus == null) {
        break missingId;
      }

      id = R.id.seekBar_focus;
      SeekBar seekBarFocus = ViewBindings.findChildViewById(rootView, id);
      if (seekBarFocus == null) {
        break missingId;
      }

      // Every argument here has passed its null check, which meets the @NonNull contract on the
      // constructor.
      return new NewPopoverViewFocusBinding((ConstraintLayout) rootView, constraintLayoutFocus,
          imageButtonFocus, imageButtonInfinite, imageButtonMacro, radioButtonAfc, radioButtonAfs,
          radioButtonMf, radioGroupFocus, seekBarFocus);
    }
    // Converts the failing ID to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
