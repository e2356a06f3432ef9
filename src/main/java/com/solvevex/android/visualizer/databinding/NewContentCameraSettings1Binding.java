/*
 * Binds new_content_camera_settings1, a ConstraintLayout with a more button and title and content
 * text views, to typed fields. It offers only the three-argument inflate and bind, so callers
 * always state a parent and whether to attach. bind looks up the three ids in order and either
 * returns a fully populated instance or throws a NullPointerException naming the first missing id.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;

public final class NewContentCameraSettings1Binding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton imageButtonMore;

  @NonNull
  public final TextView textViewContent;

  @NonNull
  public final TextView textViewTitle;

  private NewContentCameraSettings1Binding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton imageButtonMore, @NonNull TextView textViewContent,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.imageButtonMore = imageButtonMore;
    this.textViewContent = textViewContent;
    this.textViewTitle = textViewTitle;
  }

  @NonNull
  public static NewContentCameraSettings1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from returning parent. parent still supplies layout
    // parameters, and the next step attaches only when requested.
    View root = inflater.inflate(R.layout.new_content_camera_settings1, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewContentCameraSettings1Binding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      // With imageButton_more and textView_title both missing, the message names imageButton_more,
      // since it is checked first.
      id = R.id.imageButton_more;
      ImageButton imageButtonMore = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonMore == null) {
        break missingId;
      }

      id = R.id.textView_content;
      TextView textViewContent = ViewBindings.findChildViewById(rootView, id);
      if (textViewContent == null) {
        break missingId;
      }

      // textView_title is also an id in the EULA dialog layout; the search is limited to this
      // rootView, so the two do not interfere.
      id = R.id.textView_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // Throws a ClassCastException here if the root is not a ConstraintLayout.
      return new NewContentCameraSettings1Binding((ConstraintLayout) rootView, imageButtonMore,
          textViewContent, textViewTitle);
    }
    // getResourceName turns the id into a package:id/entry string for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
