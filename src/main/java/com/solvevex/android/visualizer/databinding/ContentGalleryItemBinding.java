/*
 * Binds the content_gallery_item layout, a ConstraintLayout with the item image, a picker image
 * and a video icon overlay, resolving each view by ID and throwing if one is absent. Only the
 * three-argument inflate exists, so every inflation names a parent (possibly null) and states
 * whether to attach.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;

public final class ContentGalleryItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewGalleryItem;

  @NonNull
  public final ImageView imageViewGalleryPicker;

  @NonNull
  public final ImageView imageViewVideoIcon;

  private ContentGalleryItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewGalleryItem, @NonNull ImageView imageViewGalleryPicker,
      @NonNull ImageView imageViewVideoIcon) {
    this.rootView = rootView;
    this.imageViewGalleryItem = imageViewGalleryItem;
    this.imageViewGalleryPicker = imageViewGalleryPicker;
    this.imageViewVideoIcon = imageViewVideoIcon;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentGalleryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the root its layout parameters without attaching it. Attaching happens only
    // when attachToParent is true, in which case parent must be non-null.
    View root = inflater.inflate(R.layout.content_gallery_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentGalleryItemBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, so a break reports the view that was missing.
    missingId: {
      id = R.id.imageView_gallery_item;
      ImageView imageViewGalleryItem = ViewBindings.findChildViewById(rootView, id);
      if (imageViewGalleryItem == null) {
        break missingId;
      }

      id = R.id.imageView_gallery_picker;
      ImageView imageViewGalleryPicker = ViewBindings.findChildViewById(rootView, id);
      if (imageViewGalleryPicker == null) {
        break missingId;
      }

      id = R.id.imageView_video_icon;
      ImageView imageViewVideoIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewVideoIcon == null) {
        break missingId;
      }

      // Casting assumes the layout root is a ConstraintLayout.
      return new ContentGalleryItemBinding((ConstraintLayout) rootView, imageViewGalleryItem,
          imageViewGalleryPicker, imageViewVideoIcon);
    }
    // A missing video icon, for instance, yields the fixed message followed by the
    // imageView_video_icon resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
