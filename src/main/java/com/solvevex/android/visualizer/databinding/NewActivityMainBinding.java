/*
 * Binds new_activity_main, a ConstraintLayout with a container, a FrameLayout and the app's
 * SketchPadView, to typed fields. inflate builds the tree and calls bind. bind looks up the three
 * ids in order and constructs the object only when all are found; otherwise it throws a
 * NullPointerException that names the missing id.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.Drawing.SketchPadView;
import com.solvevex.android.visualizer.R;

public final class NewActivityMainBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayoutPipContainer;

  @NonNull
  public final FrameLayout frameLayoutPreview;

  /**
   * Declared as the app's SketchPadView, so the view with id sketchPadView must be of that class;
   * a different class there fails with a ClassCastException inside bind, not with a null.
   */
  @NonNull
  public final SketchPadView sketchPadView;

  private NewActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayoutPipContainer,
      @NonNull FrameLayout frameLayoutPreview, @NonNull SketchPadView sketchPadView) {
    this.rootView = rootView;
    this.constraintLayoutPipContainer = constraintLayoutPipContainer;
    this.frameLayoutPreview = frameLayoutPreview;
    this.sketchPadView = sketchPadView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout parameters from the XML are not applied; use the
    // three-argument form when a container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater call so that it returns the root rather than parent;
    // the addView below attaches it when asked.
    View root = inflater.inflate(R.layout.new_activity_main, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewActivityMainBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      // The pip container is checked first, so if it and sketchPadView are both absent, the
      // message names constraintLayout_pip_container.
      id = R.id.constraintLayout_pip_container;
      ConstraintLayout constraintLayoutPipContainer = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutPipContainer == null) {
        break missingId;
      }

      id = R.id.frameLayout_preview;
      FrameLayout frameLayoutPreview = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutPreview == null) {
        break missingId;
      }

      id = R.id.sketchPadView;
      SketchPadView sketchPadView = ViewBindings.findChildViewById(rootView, id);
      if (sketchPadView == null) {
        break missingId;
      }

      // Throws a ClassCastException if the layout root is not a ConstraintLayout, even though all
      // three children were found.
      return new NewActivityMainBinding((ConstraintLayout) rootView,
          constraintLayoutPipContainer, frameLayoutPreview, sketchPadView);
    }
    // Turns the numeric id into its package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
