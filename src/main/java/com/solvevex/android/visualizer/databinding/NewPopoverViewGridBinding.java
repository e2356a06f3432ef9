/*
 * Binds a grid popover: an icon button, four grid radio buttons (3x3, 4x4, 8x8, off) and their
 * radio group. bind finds each child under the root in that order and builds the instance, or
 * throws a NullPointerException naming the first missing ID. The radio buttons and the group are
 * separate fields, so the group's checked state and the individual buttons can be read or wired
 * independently.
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

public final class NewPopoverViewGridBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton imageButtonGrid;

  /**
   * All four option buttons are non-null once bind returns, so code comparing the group's checked
   * ID against their IDs never needs a null check.
   */
  @NonNull
  public final RadioButton radioButtonGrid3x3;

  @NonNull
  public final RadioButton radioButtonGrid4x4;

  @NonNull
  public final RadioButton radioButtonGrid8x8;

  @NonNull
  public final RadioButton radioButtonGridOff;

  @NonNull
  public final RadioGroup radioGroupGrid;

  private NewPopoverViewGridBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton imageButtonGrid, @NonNull RadioButton radioButtonGrid3x3,
      @NonNull RadioButton radioButtonGrid4x4, @NonNull RadioButton radioButtonGrid8x8,
      @NonNull RadioButton radioButtonGridOff, @NonNull RadioGroup radioGroupGrid) {
    this.rootView = rootView;
    this.imageButtonGrid = imageButtonGrid;
    this.radioButtonGrid3x3 = radioButtonGrid3x3;
    this.radioButtonGrid4x4 = radioButtonGrid4x4;
    this.radioButtonGrid8x8 = radioButtonGrid8x8;
    this.radioButtonGridOff = radioButtonGridOff;
    this.radioGroupGrid = radioGroupGrid;
  }

  @NonNull
  public static NewPopoverViewGridBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Lookups follow field order; if only radioGroup_grid is absent, all five buttons are found
    // first and the throw names R.id.radioGroup_grid.
    missingId: {
      id = R.id.imageButton_grid;
      ImageButton imageButtonGrid = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonGrid == null) {
        break missingId;
      }

      id = R.id.radioButton_grid_3x3;
      RadioButton radioButtonGrid3x3 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonGrid3x3 == null) {
        break missingId;
      }

      id = R.id.radioButton_grid_4x4;
      RadioButton radioButtonGrid4x4 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonGrid4x4 == null) {
        break missingId;
      }

      id = R.id.radioButton_grid_8x8;
      RadioButton radioButtonGrid8x8 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonGrid8x8 == null) {
        break missingId;
      }

      id = R.id.radioButton_grid_off;
      RadioButton radioButtonGridOff = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonGridOff == null) {
        break missingId;
      }

      id = R.id.radioGroup_grid;
      RadioGroup radioGroupGrid = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupGrid == null) {
        break missingId;
      }

      // The root is cast here, so a root of another class fails only after all six children were
      // found.
      return new NewPopoverViewGridBinding((ConstraintLayout) rootView, imageButtonGrid,
          radioButtonGrid3x3, radioButtonGrid4x4, radioButtonGrid8x8, radioButtonGridOff,
          radioGroupGrid);
    }
    // id is the one lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
