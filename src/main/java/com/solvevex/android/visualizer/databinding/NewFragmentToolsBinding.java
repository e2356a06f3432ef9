/*
 * Binds the new_fragment_tools layout, giving typed access to its focus, freeze and fullscreen
 * image buttons. inflate builds the view tree and passes its root to bind. bind looks up the three
 * buttons in that order and returns a binding only when all are present. Otherwise it throws a
 * NullPointerException naming the first missing ID.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;

public final class NewFragmentToolsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton imageButtonFocus;

  @NonNull
  public final ImageButton imageButtonFreeze;

  @NonNull
  public final ImageButton imageButtonFullscreen;

  private NewFragmentToolsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton imageButtonFocus, @NonNull ImageButton imageButtonFreeze,
      @NonNull ImageButton imageButtonFullscreen) {
    this.rootView = rootView;
    this.imageButtonFocus = imageButtonFocus;
    this.imageButtonFreeze = imageButtonFreeze;
    this.imageButtonFullscreen = imageButtonFullscreen;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewFragmentToolsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is returned unattached and without parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewFragmentToolsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching never happens inside inflate here; it is done explicitly below, where a null
    // parent with attachToParent true throws a NullPointerException.
    View root = inflater.inflate(R.layout.new_fragment_tools, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewFragmentToolsBinding bind(@NonNull View rootView) {
    // Declared before the block so it survives a break and identifies the failed lookup.
    int id;
    missingId: {
      id = R.id.imageButton_focus;
      // Assignment casts the result to ImageButton, so a same-ID view of another class throws a
      // ClassCastException.
      ImageButton imageButtonFocus = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonFocus == null) {
        break missingId;
      }

      // If imageButton_focus was found but this one is missing, the break leaves id as
      // R.id.imageButton_freeze and the fullscreen lookup never runs.
      id = R.id.imageButton_freeze;
      ImageButton imageButtonFreeze = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonFreeze == null) {
        break missingId;
      }

      id = R.id.imageButton_fullscreen;
      ImageButton imageButtonFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonFullscreen == null) {
        break missingId;
      }

      // The root cast runs only after all three buttons are found, and it throws a
      // ClassCastException for a non-ConstraintLayout root.
      return new NewFragmentToolsBinding((ConstraintLayout) rootView, imageButtonFocus,
          imageButtonFreeze, imageButtonFullscreen);
    }
    // Resolves the failing ID to its package:type/entry resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
