/*
 * Binds the new_fragment_toolbar layout, exposing its root as constraintLayoutToolbar plus six
 * image buttons and three plain views. inflate builds the tree from the layout resource and hands
 * the root to bind. bind casts the root and then resolves the nine children in declaration order.
 * It returns an immutable binding only when all nine are present; otherwise it throws a
 * NullPointerException naming the first missing one.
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

public final class NewFragmentToolbarBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not a separate child: bind fills it with the root view itself.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutToolbar;

  @NonNull
  public final ImageButton imageButtonAnnotate;

  @NonNull
  public final ImageButton imageButtonCam1;

  @NonNull
  public final ImageButton imageButtonCam2;

  @NonNull
  public final ImageButton imageButtonEraseStroke;

  @NonNull
  public final ImageButton imageButtonSolvevex;

  @NonNull
  public final ImageButton imageButtonScreenMode;

  @NonNull
  public final View viewCenter;

  @NonNull
  public final View viewSplit;

  @NonNull
  public final View viewSplit2;

  private NewFragmentToolbarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayoutToolbar,
      @NonNull ImageButton imageButtonAnnotate, @NonNull ImageButton imageButtonCam1,
      @NonNull ImageButton imageButtonCam2, @NonNull ImageButton imageButtonEraseStroke,
      @NonNull ImageButton imageButtonSolvevex, @NonNull ImageButton imageButtonScreenMode,
      @NonNull View viewCenter, @NonNull View viewSplit, @NonNull View viewSplit2) {
    this.rootView = rootView;
    this.constraintLayoutToolbar = constraintLayoutToolbar;
    this.imageButtonAnnotate = imageButtonAnnotate;
    this.imageButtonCam1 = imageButtonCam1;
    this.imageButtonCam2 = imageButtonCam2;
    this.imageButtonEraseStroke = imageButtonEraseStroke;
    this.imageButtonSolvevex = imageButtonSolvevex;
    this.imageButtonScreenMode = imageButtonScreenMode;
    this.viewCenter = viewCenter;
    this.viewSplit = viewSplit;
    this.viewSplit2 = viewSplit2;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewFragmentToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewFragmentToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false for attaching; the explicit addView below does it, and needs
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.new_fragment_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewFragmentToolbarBinding bind(@NonNull View rootView) {
    // Holds the ID being resolved, so that after a break the error lines can report it.
    int id;
    missingId: {
      // Taken by cast because findChildViewById searches only beneath rootView and would never
      // return the root. A non-ConstraintLayout root throws a ClassCastException here, before any
      // button is checked.
      ConstraintLayout constraintLayoutToolbar = (ConstraintLayout) rootView;

      id = R.id.imageButton_annotate;
      // The found view is cast to ImageButton on assignment; a view with this ID of another class
      // throws a ClassCastException.
      ImageButton imageButtonAnnotate = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonAnnotate == null) {
        break missingId;
      }

      id = R.id.imageButton_cam_1;
      // The lookups run in a fixed order, and the first miss ends them. If imageButton_cam_2 and
      // view_split are both absent, only imageButton_cam_2 is reported, since the break happens
      // before view_split is searched.
      ImageButton imageButtonCam1 = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonCam1 == null) {
        break missingId;
      }

      id = R.id.imageButton_cam_2;
      ImageButton imageButtonCam2 = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonCam2 == null) {
        break missingId;
      }

      id = R.id.imageButton_erase_stroke;
      ImageButton imageButtonEraseStroke = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonEraseStroke == null) {
        break missingId;
      }

      id = R.id.imageButton_solvevex;
      ImageButton imageButtonSolvevex = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonSolvevex == null) {
        break missingId;
      }

      id = R.id.imageButton_screen_mode;
      ImageButton imageButtonScreenMode = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonScreenMode == null) {
        break missingId;
      }

      id = R.id.view_center;
      // These last three lookups accept any View type, so only absence can fail them, not the
      // view's class.
      View viewCenter = ViewBindings.findChildViewById(rootView, id);
      if (viewCenter == null) {
        break missingId;
      }

      id = R.id.view_split;
      View viewSplit = ViewBindings.findChildViewById(rootView, id);
      if (viewSplit == null) {
        break missingId;
      }

      id = R.id.view_split2;
      View viewSplit2 = ViewBindings.findChildViewById(rootView, id);
      if (viewSplit2 == null) {
        break missingId;
      }

      // The same root view is passed twice, as the private rootView and as the public
      // constraintLayoutToolbar.
      return new NewFragmentToolbarBinding((ConstraintLayout) rootView, constraintLayoutToolbar,
          imageButtonAnnotate, imageButtonCam1, imageButtonCam2, imageButtonEraseStroke,
          imageButtonSolvevex, imageButtonScreenMode, viewCenter, viewSplit, viewSplit2);
    }
    // Only reached by a break; id holds the unresolved ID, turned into its package:type/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
