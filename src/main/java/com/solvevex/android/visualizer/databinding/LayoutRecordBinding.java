/*
 * Gives typed access to a chronometer and a recording image inside a ConstraintLayout. It has no
 * inflate method, so callers must pass an already inflated view to bind, which looks up both
 * children and throws a NullPointerException naming the first absent id.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;

public final class LayoutRecordBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Chronometer chronometerRecord;

  @NonNull
  public final ImageView imageViewRecording;

  private LayoutRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull Chronometer chronometerRecord, @NonNull ImageView imageViewRecording) {
    this.rootView = rootView;
    this.chronometerRecord = chronometerRecord;
    this.imageViewRecording = imageViewRecording;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Neither inflates nor attaches anything. The given view must be a ConstraintLayout that
   * contains both ids, and chronometer_record is checked before imageView_recording.
   */
  @NonNull
  public static LayoutRecordBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.chronometer_record;
      Chronometer chronometerRecord = ViewBindings.findChildViewById(rootView, id);
      if (chronometerRecord == null) {
        break missingId;
      }

      id = R.id.imageView_recording;
      ImageView imageViewRecording = ViewBindings.findChildViewById(rootView, id);
      if (imageViewRecording == null) {
        break missingId;
      }

      // The cast runs only after both lookups pass, so a root of the wrong type shows up as a
      // ClassCastException, not as a missing-view error.
      return new LayoutRecordBinding((ConstraintLayout) rootView, chronometerRecord,
          imageViewRecording);
    }
    // Converts the numeric id into its package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
