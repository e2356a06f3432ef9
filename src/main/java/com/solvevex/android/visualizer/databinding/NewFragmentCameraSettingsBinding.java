/*
 * Binds the camera settings screen, whose view tree holds five CameraSettingsButton entries, two
 * inner ConstraintLayouts, a GridView and two TextViews. Only bind creates an instance, from a
 * view the caller has already inflated. It checks all ten ids in a fixed order and throws a
 * NullPointerException naming the first one it cannot find. Every field is final and assigned once
 * in the constructor, so a binding never changes which views it refers to. getRoot returns the
 * same root object that was passed to bind.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.UI.customView.CameraSettingsButton;

/**
 * Instances are immutable holders: the class is final and every reference it keeps is final.
 */
public final class NewFragmentCameraSettingsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The five CameraSettingsButton fields come from ids beginning with cameraSettingsButton_. bind
   * looks them up in the same order as they are declared here.
   */
  @NonNull
  public final CameraSettingsButton cameraSettingsButtonCameraSource;

  @NonNull
  public final CameraSettingsButton cameraSettingsButtonFilter;

  @NonNull
  public final CameraSettingsButton cameraSettingsButtonIDocCamSettings;

  @NonNull
  public final CameraSettingsButton cameraSettingsButtonResolution;

  @NonNull
  public final CameraSettingsButton cameraSettingsButtonTotem120Settings;

  /**
   * These two ConstraintLayout children are looked up separately from the root, and neither is the
   * object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutCameraSettings1;

  @NonNull
  public final ConstraintLayout constraintLayoutGridview;

  @NonNull
  public final GridView gridViewCameraSettings;

  @NonNull
  public final TextView textViewCameraSettings;

  @NonNull
  public final TextView textViewReset;

  /**
   * Takes the root plus ten children in field order. bind is its only caller, so it never receives
   * a view that failed its lookup.
   */
  private NewFragmentCameraSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull CameraSettingsButton cameraSettingsButtonCameraSource,
      @NonNull CameraSettingsButton cameraSettingsButtonFilter,
      @NonNull CameraSettingsButton cameraSettingsButtonIDocCamSettings,
      @NonNull CameraSettingsButton cameraSettingsButtonResolution,
      @NonNull CameraSettingsButton cameraSettingsButtonTotem120Settings,
      @NonNull ConstraintLayout constraintLayoutCameraSettings1,
      @NonNull ConstraintLayout constraintLayoutGridview, @NonNull GridView gridViewCameraSettings,
      @NonNull TextView textViewCameraSettings, @NonNull TextView textViewReset) {
    this.rootView = rootView;
    this.cameraSettingsButtonCameraSource = cameraSettingsButtonCameraSource;
    this.cameraSettingsButtonFilter = cameraSettingsButtonFilter;
    this.cameraSettingsButtonIDocCamSettings = cameraSettingsButtonIDocCamSettings;
    this.cameraSettingsButtonResolution = cameraSettingsButtonResolution;
    this.cameraSettingsButtonTotem120Settings = cameraSettingsButtonTotem120Settings;
    this.constraintLayoutCameraSettings1 = constraintLayoutCameraSettings1;
    this.constraintLayoutGridview = constraintLayoutGridview;
    this.gridViewCameraSettings = gridViewCameraSettings;
    this.textViewCameraSettings = textViewCameraSettings;
    this.textViewReset = textViewReset;
  }

  /**
   * Returns the stored root without any lookup, so repeated calls give the same object.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewFragmentCameraSettingsBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one that was not found.
    int id;
    // With ten checks, a layout missing several ids reports only the earliest in this sequence.
    // For example, if both cameraSettingsButton_filter and textView_reset are gone, the message
    // names cameraSettingsButton_filter, and only after that is restored does the next run report
    // textView_reset.
    missingId: {
      id = R.id.cameraSettingsButton_camera_source;
      CameraSettingsButton cameraSettingsButtonCameraSource = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettingsButtonCameraSource == null) {
        break missingId;
      }

      id = R.id.cameraSettingsButton_filter;
      CameraSettingsButton cameraSettingsButtonFilter = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettingsButtonFilter == null) {
        break missingId;
      }

      id = R.id.cameraSettingsButton_iDocCam_settings;
      CameraSettingsButton cameraSettingsButtonIDocCamSettings = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettingsButtonIDocCamSettings == null) {
        break missingId;
      }

      id = R.id.cameraSettingsButton_resolution;
      CameraSettingsButton cameraSettingsButtonResolution = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettingsButtonResolution == null) {
        break missingId;
      }

      id = R.id.cameraSettingsButton_totem120_settings;
      CameraSettingsButton cameraSettingsButtonTotem120Settings = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettingsButtonTotem120Settings == null) {
        break missingId;
      }

      id = R.id.constraintLayout_camera_settings1;
      ConstraintLayout constraintLayoutCameraSettings1 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutCameraSettings1 == null) {
        break missingId;
      }

      id = R.id.constraintLayout_gridview;
      ConstraintLayout constraintLayoutGridview = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutGridview == null) {
        break missingId;
      }

      id = R.id.gridView_camera_settings;
      GridView gridViewCameraSettings = ViewBindings.findChildViewById(rootView, id);
      if (gridViewCameraSettings == null) {
        break missingId;
      }

      id = R.id.textView_camera_settings;
      TextView textViewCameraSettings = ViewBindings.findChildViewById(rootView, id);
      if (textViewCameraSettings == null) {
        break missingId;
      }

      id = R.id.textView_reset;
      TextView textViewReset = ViewBindings.findChildViewById(rootView, id);
      if (textViewReset == null) {
        break missingId;
      }

      // All ten lookups have succeeded here. The root cast throws ClassCastException if the
      // layout's top view is not a ConstraintLayout.
      return new NewFragmentCameraSettingsBinding((ConstraintLayout) rootView,
          cameraSettingsButtonCameraSource, cameraSettingsButtonFilter,
          cameraSettingsButtonIDocCamSettings, cameraSettingsButtonResolution,
          cameraSettingsButtonTotem120Settings, constraintLayoutCameraSettings1,
          constraintLayoutGridview, gridViewCameraSettings, textViewCameraSettings, textViewReset);
    }
    // Converts the id left by the failed check into a package:id/entry name, so the exception text
    // identifies the view by its layout name rather than as a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
