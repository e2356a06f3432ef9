/*
 * Binds an exposure popover: an icon button, a lock button, a seek bar and a text view, all under
 * a ConstraintLayout root. bind looks them up in that order, stops at the first missing one with a
 * NullPointerException naming its ID, and otherwise constructs the binding with the root cast to
 * ConstraintLayout.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;

public final class NewPopoverViewExposureBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton imageButtonExposure;

  @NonNull
  public final ImageButton imageButtonLock;

  /**
   * Exposed as the stock SeekBar; its range and listener are not set here and are left to whoever
   * holds this binding.
   */
  @NonNull
  public final SeekBar seekBarExposure;

  @NonNull
  public final TextView textViewExposure;

  private NewPopoverViewExposureBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton imageButtonExposure, @NonNull ImageButton imageButtonLock,
      @NonNull SeekBar seekBarExposure, @NonNull TextView textViewExposure) {
    this.rootView = rootView;
    this.imageButtonExposure = imageButtonExposure;
    this.imageButtonLock = imageButtonLock;
    this.seekBarExposure = seekBarExposure;
    this.textViewExposure = textViewExposure;
  }

  @NonNull
  public static NewPopoverViewExposureBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // If both the lock button and the seek bar are absent, id is left at R.id.imageButton_lock,
    // because lookups stop at the first null.
    missingId: {
      id = R.id.imageButton_exposure;
      ImageButton imageButtonExposure = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonExposure == null) {
        break missingId;
      }

      id = R.id.imageButton_lock;
      ImageButton imageButtonLock = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonLock == null) {
        break missingId;
      }

      id = R.id.seekBar_exposure;
      SeekBar seekBarExposure = ViewBindings.findChildViewById(rootView, id);
      if (seekBarExposure == null) {
        break missingId;
      }

      id = R.id.textView_exposure;
      TextView textViewExposure = ViewBindings.findChildViewById(rootView, id);
      if (textViewExposure == null) {
        break missingId;
      }

      // Reached only after all four children were found; the root cast happens here.
      return new NewPopoverViewExposureBinding((ConstraintLayout) rootView, imageButtonExposure,
          imageButtonLock, seekBarExposure, textViewExposure);
    }
    // Builds the message from the ID that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
