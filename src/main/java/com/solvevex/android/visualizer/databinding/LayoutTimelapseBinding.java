/*
 * Gives typed access to a check image and four text views held in a ConstraintLayout. Only bind is
 * offered, so the view tree must be inflated elsewhere and passed in. bind looks up the five ids
 * in turn, and the private constructor receives them only when every lookup succeeded, so no field
 * holds null.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;

public final class LayoutTimelapseBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewCheck;

  @NonNull
  public final TextView textViewCount;

  @NonNull
  public final TextView textViewSec;

  @NonNull
  public final TextView textViewShot;

  @NonNull
  public final TextView textViewSplit;

  private LayoutTimelapseBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewCheck, @NonNull TextView textViewCount,
      @NonNull TextView textViewSec, @NonNull TextView textViewShot,
      @NonNull TextView textViewSplit) {
    this.rootView = rootView;
    this.imageViewCheck = imageViewCheck;
    this.textViewCount = textViewCount;
    this.textViewSec = textViewSec;
    this.textViewShot = textViewShot;
    this.textViewSplit = textViewSplit;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Expects a ConstraintLayout root. The ids are searched under it in the order imageView_check,
   * textView_count, textView_sec, textView_shot, textView_split, and the first absent one is the
   * one reported.
   */
  @NonNull
  public static LayoutTimelapseBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.imageView_check;
      ImageView imageViewCheck = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCheck == null) {
        break missingId;
      }

      id = R.id.textView_count;
      TextView textViewCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewCount == null) {
        break missingId;
      }

      id = R.id.textView_sec;
      TextView textViewSec = ViewBindings.findChildViewById(rootView, id);
      if (textViewSec == null) {
        break missingId;
      }

      id = R.id.textView_shot;
      TextView textViewShot = ViewBindings.findChildViewById(rootView, id);
      if (textViewShot == null) {
        break missingId;
      }

      id = R.id.textView_split;
      TextView textViewSplit = ViewBindings.findChildViewById(rootView, id);
      if (textViewSplit == null) {
        break missingId;
      }

      // The cast happens only after all five lookups pass, so a wrong root type surfaces as a
      // ClassCastException, not as a missing-view error.
      return new LayoutTimelapseBinding((ConstraintLayout) rootView, imageViewCheck, textViewCount,
          textViewSec, textViewShot, textViewSplit);
    }
    // The message reads "Missing required view with ID: " followed by a name of the form
    // package:id/textView_sec when textView_sec is the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
