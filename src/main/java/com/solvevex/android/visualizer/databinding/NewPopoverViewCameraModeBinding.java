/*
 * Binds a popover layout holding four mode buttons (record, screen record, snapshot, time lapse)
 * to typed fields. bind looks each button up beneath the given root in a fixed order and passes
 * them with the root to the private constructor; the first missing ID aborts with a
 * NullPointerException naming it.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;

public final class NewPopoverViewCameraModeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonRecord;

  @NonNull
  public final Button buttonScreenRecord;

  @NonNull
  public final Button buttonSnapshot;

  @NonNull
  public final Button buttonTimeLapse;

  private NewPopoverViewCameraModeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonRecord, @NonNull Button buttonScreenRecord,
      @NonNull Button buttonSnapshot, @NonNull Button buttonTimeLapse) {
    this.rootView = rootView;
    this.buttonRecord = buttonRecord;
    this.buttonScreenRecord = buttonScreenRecord;
    this.buttonSnapshot = buttonSnapshot;
    this.buttonTimeLapse = buttonTimeLapse;
  }

  /**
   * Lookups run record, screen record, snapshot, then time lapse, so if two buttons are absent the
   * message names whichever comes first in that order.
   */
  @NonNull
  public static NewPopoverViewCameraModeBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.button_record;
      Button buttonRecord = ViewBindings.findChildViewById(rootView, id);
      if (buttonRecord == null) {
        break missingId;
      }

      id = R.id.button_screen_record;
      Button buttonScreenRecord = ViewBindings.findChildViewById(rootView, id);
      if (buttonScreenRecord == null) {
        break missingId;
      }

      id = R.id.button_snapshot;
      Button buttonSnapshot = ViewBindings.findChildViewById(rootView, id);
      if (buttonSnapshot == null) {
        break missingId;
      }

      id = R.id.button_time_lapse;
      Button buttonTimeLapse = ViewBindings.findChildViewById(rootView, id);
      if (buttonTimeLapse == null) {
        break missingId;
      }

      // The root is cast only here, after all four buttons were found, so a root that is not a
      // ConstraintLayout but has every button fails with ClassCastException.
      return new NewPopoverViewCameraModeBinding((ConstraintLayout) rootView, buttonRecord,
          buttonScreenRecord, buttonSnapshot, buttonTimeLapse);
    }
    // id still holds the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
