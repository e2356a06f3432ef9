/*
 * Binds the new_activity_gallery layout, a ConstraintLayout holding a top bar, a select-photo
 * container, six image buttons, a RecyclerView and a top view, to public final fields. Creation
 * always goes through bind, either directly on an existing tree or via inflate, which builds the
 * tree first. bind resolves the ten ids in a fixed order and either returns a fully populated
 * instance or throws a NullPointerException naming the first id not found. Code holding an
 * instance can therefore use every field without null checks.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;

public final class NewActivityGalleryBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayoutSelectPhoto;

  @NonNull
  public final ConstraintLayout constraintLayoutTopBar;

  @NonNull
  public final ImageButton imageButtonBack;

  @NonNull
  public final ImageButton imageButtonClose;

  @NonNull
  public final ImageButton imageButtonDelete;

  @NonNull
  public final ImageButton imageButtonSelect;

  @NonNull
  public final ImageButton imageButtonSelectAll;

  @NonNull
  public final ImageButton imageButtonShare;

  /**
   * Found like the rest by id only; this class sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView recyclerViewGallery;

  /**
   * A plain View, so the lookup accepts any widget type with id view_top.
   */
  @NonNull
  public final View viewTop;

  private NewActivityGalleryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayoutSelectPhoto,
      @NonNull ConstraintLayout constraintLayoutTopBar, @NonNull ImageButton imageButtonBack,
      @NonNull ImageButton imageButtonClose, @NonNull ImageButton imageButtonDelete,
      @NonNull ImageButton imageButtonSelect, @NonNull ImageButton imageButtonSelectAll,
      @NonNull ImageButton imageButtonShare, @NonNull RecyclerView recyclerViewGallery,
      @NonNull View viewTop) {
    this.rootView = rootView;
    this.constraintLayoutSelectPhoto = constraintLayoutSelectPhoto;
    this.constraintLayoutTopBar = constraintLayoutTopBar;
    this.imageButtonBack = imageButtonBack;
    this.imageButtonClose = imageButtonClose;
    this.imageButtonDelete = imageButtonDelete;
    this.imageButtonSelect = imageButtonSelect;
    this.imageButtonSelectAll = imageButtonSelectAll;
    this.imageButtonShare = imageButtonShare;
    this.recyclerViewGallery = recyclerViewGallery;
    this.viewTop = viewTop;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewActivityGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the inflater drops the root's XML layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewActivityGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so that the inflater returns the new root, not parent; parent still lets the
    // root's layout parameters be generated.
    View root = inflater.inflate(R.layout.new_activity_gallery, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, this throws a NullPointerException before bind
      // runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewActivityGalleryBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      // Lookups run top to bottom. With imageButton_delete and view_top both missing, the thrown
      // message names imageButton_delete, and view_top is reported only once imageButton_delete is
      // present.
      id = R.id.constraintLayout_select_photo;
      ConstraintLayout constraintLayoutSelectPhoto = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutSelectPhoto == null) {
        break missingId;
      }

      id = R.id.constraintLayout_top_bar;
      ConstraintLayout constraintLayoutTopBar = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutTopBar == null) {
        break missingId;
      }

      id = R.id.imageButton_back;
      ImageButton imageButtonBack = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonBack == null) {
        break missingId;
      }

      // The close, back, delete and share ids also appear in other bindings; each bind searches
      // only under its own root, so the shared ids do not collide.
      id = R.id.imageButton_close;
      ImageButton imageButtonClose = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonClose == null) {
        break missingId;
      }

      id = R.id.imageButton_delete;
      ImageButton imageButtonDelete = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonDelete == null) {
        break missingId;
      }

      id = R.id.imageButton_select;
      ImageButton imageButtonSelect = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonSelect == null) {
        break missingId;
      }

      id = R.id.imageButton_select_all;
      ImageButton imageButtonSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonSelectAll == null) {
        break missingId;
      }

      id = R.id.imageButton_share;
      ImageButton imageButtonShare = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonShare == null) {
        break missingId;
      }

      id = R.id.recyclerView_gallery;
      RecyclerView recyclerViewGallery = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewGallery == null) {
        break missingId;
      }

      id = R.id.view_top;
      View viewTop = ViewBindings.findChildViewById(rootView, id);
      if (viewTop == null) {
        break missingId;
      }

      // Every local is non-null by now. The root cast throws a ClassCastException if the layout's
      // root is not a ConstraintLayout.
      return new NewActivityGalleryBinding((ConstraintLayout) rootView, constraintLayoutSelectPhoto,
          constraintLayoutTopBar, imageButtonBack, imageButtonClose, imageButtonDelete,
          imageButtonSelect, imageButtonSelectAll, imageButtonShare, recyclerViewGallery, viewTop);
    }
    // getResourceName gives a package:id/entry name, which makes the message readable instead of
    // showing the int.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
