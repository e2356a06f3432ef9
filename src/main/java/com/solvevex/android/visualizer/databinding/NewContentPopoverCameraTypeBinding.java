/*
 * Gives typed access to the container, RecyclerView and TextView of the
 * new_content_popover_camera_type layout. inflate builds that layout, optionally adds it to a
 * parent and passes it to bind. bind looks up each child by id and throws a NullPointerException
 * naming the first one that is absent. Only when all three resolve is the binding built, and it
 * holds the root and the final child references and nothing else.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;

public final class NewContentPopoverCameraTypeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayoutContainer;

  @NonNull
  public final RecyclerView recyclerViewDevice;

  @NonNull
  public final TextView textViewType;

  private NewContentPopoverCameraTypeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayoutContainer,
      @NonNull RecyclerView recyclerViewDevice, @NonNull TextView textViewType) {
    this.rootView = rootView;
    this.constraintLayoutContainer = constraintLayoutContainer;
    this.recyclerViewDevice = recyclerViewDevice;
    this.textViewType = textViewType;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewContentPopoverCameraTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView below means the root is the inflated layout itself
    // rather than the parent, so bind searches the right tree.
    View root = inflater.inflate(R.layout.new_content_popover_camera_type, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewContentPopoverCameraTypeBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one that was not found.
    int id;
    missingId: {
      id = R.id.constraintLayout_container;
      ConstraintLayout constraintLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutContainer == null) {
        break missingId;
      }

      id = R.id.recyclerView_device;
      RecyclerView recyclerViewDevice = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewDevice == null) {
        break missingId;
      }

      id = R.id.textView_type;
      TextView textViewType = ViewBindings.findChildViewById(rootView, id);
      if (textViewType == null) {
        break missingId;
      }

      // The cast runs only after all lookups succeed, so a root that is not a ConstraintLayout
      // fails here with ClassCastException instead of a missing-view error.
      return new NewContentPopoverCameraTypeBinding((ConstraintLayout) rootView,
          constraintLayoutContainer, recyclerViewDevice, textViewType);
    }
    // getResourceName turns the leftover id into a package:type/entry name, so a missing
    // RecyclerView gives a message ending in id/recyclerView_device.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
