/*
 * Binds the iDocCam settings screen and exposes its views as final fields: a pair Button, the top
 * bar layout, a back ImageButton, four ImageButtons with ids imageButton_cam_front, _normal,
 * _telephoto and _wide, and a title TextView. Instances come only from bind, called on a view that
 * is already inflated. bind checks the eight ids in a fixed order and stops at the first one
 * absent with a NullPointerException naming it. Otherwise it stores all eight views, with the root
 * cast to ConstraintLayout.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;

public final class NewFragmentIdoccamSettingsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonPair;

  @NonNull
  public final ConstraintLayout constraintLayoutTop;

  @NonNull
  public final ImageButton imageButtonBack;

  /**
   * The four imageButtonCam fields are separate views, and the binding records nothing about which
   * of them is chosen.
   */
  @NonNull
  public final ImageButton imageButtonCamFront;

  @NonNull
  public final ImageButton imageButtonCamNormal;

  @NonNull
  public final ImageButton imageButtonCamTelephoto;

  @NonNull
  public final ImageButton imageButtonCamWide;

  @NonNull
  public final TextView textViewIDocCamSettings;

  /**
   * Private and called only from bind, so every argument has already been found to be non-null.
   */
  private NewFragmentIdoccamSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonPair, @NonNull ConstraintLayout constraintLayoutTop,
      @NonNull ImageButton imageButtonBack, @NonNull ImageButton imageButtonCamFront,
      @NonNull ImageButton imageButtonCamNormal, @NonNull ImageButton imageButtonCamTelephoto,
      @NonNull ImageButton imageButtonCamWide, @NonNull TextView textViewIDocCamSettings) {
    this.rootView = rootView;
    this.buttonPair = buttonPair;
    this.constraintLayoutTop = constraintLayoutTop;
    this.imageButtonBack = imageButtonBack;
    this.imageButtonCamFront = imageButtonCamFront;
    this.imageButtonCamNormal = imageButtonCamNormal;
    this.imageButtonCamTelephoto = imageButtonCamTelephoto;
    this.imageButtonCamWide = imageButtonCamWide;
    this.textViewIDocCamSettings = textViewIDocCamSettings;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewFragmentIdoccamSettingsBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one that was not found.
    int id;
    // button_pair is checked first, so a layout lacking it reports that id even if the camera
    // buttons are missing too. The four camera buttons follow in front, normal, telephoto, wide
    // order.
    missingId: {
      id = R.id.button_pair;
      Button buttonPair = ViewBindings.findChildViewById(rootView, id);
      if (buttonPair == null) {
        break missingId;
      }

      id = R.id.constraintLayout_top;
      ConstraintLayout constraintLayoutTop = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutTop == null) {
        break missingId;
      }

      id = R.id.imageButton_back;
      ImageButton imageButtonBack = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonBack == null) {
        break missingId;
      }

      id = R.id.imageButton_cam_front;
      ImageButton imageButtonCamFront = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonCamFront == null) {
        break missingId;
      }

      id = R.id.imageButton_cam_normal;
      ImageButton imageButtonCamNormal = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonCamNormal == null) {
        break missingId;
      }

      id = R.id.imageButton_cam_telephoto;
      ImageButton imageButtonCamTelephoto = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonCamTelephoto == null) {
        break missingId;
      }

      id = R.id.imageButton_cam_wide;
      ImageButton imageButtonCamWide = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonCamWide == null) {
        break missingId;
      }

      id = R.id.textView_iDocCam_settings;
      TextView textViewIDocCamSettings = ViewBindings.findChildViewById(rootView, id);
      if (textViewIDocCamSettings == null) {
        break missingId;
      }

      // Every one of the eight lookups has returned a view by this point. The cast fails with
      // ClassCastException if the root is some other view type.
      return new NewFragmentIdoccamSettingsBinding((ConstraintLayout) rootView, buttonPair,
          constraintLayoutTop, imageButtonBack, imageButtonCamFront, imageButtonCamNormal,
          imageButtonCamTelephoto, imageButtonCamWide, textViewIDocCamSettings);
    }
    // Puts the failed id into the exception text as a resource name, such as one ending in
    // id/imageButton_cam_wide.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
