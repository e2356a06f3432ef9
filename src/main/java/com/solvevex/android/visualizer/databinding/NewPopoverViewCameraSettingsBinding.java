/*
 * Binds a popover whose FrameLayout root holds six included sub-layouts, each wrapped in its own
 * binding object rather than kept as a raw view. bind finds each include beneath the root and at
 * once passes it to that sub-binding's bind, so the result is a tree of bindings the caller
 * reaches through fields such as includeTotem120Settings. The root serves as both rootView and
 * frameLayoutContainer. A missing include stops with a NullPointerException naming its ID, while a
 * child missing inside an include is reported by the nested bind with the inner ID instead.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;

public final class NewPopoverViewCameraSettingsBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frameLayoutContainer;

  @NonNull
  public final NewFragmentCameraFilterBinding includeCameraFilter;

  @NonNull
  public final NewFragmentCameraResolutionBinding includeCameraResolution;

  @NonNull
  public final NewFragmentCameraSettingsBinding includeCameraSettings;

  @NonNull
  public final NewFragmentCameraSourceBinding includeCameraSource;

  @NonNull
  public final NewFragmentIdoccamSettingsBinding includeIDocCamSettings;

  /**
   * Built by NewFragmentTotem120SettingsBinding.bind on the included view, so it carries that
   * panel's back button, camera buttons, switch and text views.
   */
  @NonNull
  public final NewFragmentTotem120SettingsBinding includeTotem120Settings;

  private NewPopoverViewCameraSettingsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout frameLayoutContainer,
      @NonNull NewFragmentCameraFilterBinding includeCameraFilter,
      @NonNull NewFragmentCameraResolutionBinding includeCameraResolution,
      @NonNull NewFragmentCameraSettingsBinding includeCameraSettings,
      @NonNull NewFragmentCameraSourceBinding includeCameraSource,
      @NonNull NewFragmentIdoccamSettingsBinding includeIDocCamSettings,
      @NonNull NewFragmentTotem120SettingsBinding includeTotem120Settings) {
    this.rootView = rootView;
    this.frameLayoutContainer = frameLayoutContainer;
    this.includeCameraFilter = includeCameraFilter;
    this.includeCameraResolution = includeCameraResolution;
    this.includeCameraSettings = includeCameraSettings;
    this.includeCameraSource = includeCameraSource;
    this.includeIDocCamSettings = includeIDocCamSettings;
    this.includeTotem120Settings = includeTotem120Settings;
  }

  /**
   * The container is the root itself, not a looked-up child; this cast runs before any lookup, so
   * a root that is not a FrameLayout throws ClassCastException at once.
   */
  @NonNull
  public static NewPopoverViewCameraSettingsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    FrameLayout frameLayoutContainer = (FrameLayout) rootView;

    int id;
    // Each include is bound right after it is found, so order decides which failure surfaces
    // first; if the filter include is present but lacks one of its own views, its bind throws and
    // the later includes are never looked up.
    missingId: {
      id = R.id.include_camera_filter;
      View includeCameraFilter = ViewBindings.findChildViewById(rootView, id);
      if (includeCameraFilter == null) {
        break missingId;
      }
      // Errors from a nested bind propagate straight out, skipping this method's message and
      // carrying the inner layout's missing ID.
      NewFragmentCameraFilterBinding binding_includeCameraFilter = NewFragmentCameraFilterBinding.bind(includeCameraFilter);

      id = R.id.include_camera_resolution;
      View includeCameraResolution = ViewBindings.findChildViewById(rootView, id);
      if (includeCameraResolution == null) {
        break missingId;
      }
      NewFragmentCameraResolutionBinding binding_includeCameraResolution = NewFragmentCameraResolutionBinding.bind(includeCameraResolution);

      id = R.id.include_camera_settings;
      View includeCameraSettings = ViewBindings.findChildViewById(rootView, id);
      if (includeCameraSettings == null) {
        break missingId;
      }
      NewFragmentCameraSettingsBinding binding_includeCameraSettings = NewFragmentCameraSettingsBinding.bind(includeCameraSettings);

      id = R.id.include_camera_source;
      View includeCameraSource = ViewBindings.findChildViewById(rootView, id);
      if (includeCameraSource == null) {
        break missingId;
      }
      NewFragmentCameraSourceBinding binding_includeCameraSource = NewFragmentCameraSourceBinding.bind(includeCameraSource);

      id = R.id.include_iDocCam_settings;
      View includeIDocCamSettings = ViewBindings.findChildViewById(rootView, id);
      if (includeIDocCamSettings == null) {
        break missingId;
      }
      NewFragmentIdoccamSettingsBinding binding_includeIDocCamSettings = NewFragmentIdoccamSettingsBinding.bind(includeIDocCamSettings);

      id = R.id.include_totem120_settings;
      View includeTotem120Settings = ViewBindings.findChildViewById(rootView, id);
      if (includeTotem120Settings == null) {
        break missingId;
      }
      // The last include; its bind requires the totem panel root to be a ConstraintLayout with all
      // eight of its children present.
      NewFragmentTotem120SettingsBinding binding_includeTotem120Settings = NewFragmentTotem120SettingsBinding.bind(includeTotem120Settings);

      // This cast repeats the one at the top and cannot fail here, since the first one already
      // succeeded.
      return new NewPopoverViewCameraSettingsBinding((FrameLayout) rootView, frameLayoutContainer,
          binding_includeCameraFilter, binding_includeCameraResolution, binding_includeCameraSettings, binding_includeCameraSource, binding_includeIDocCamSettings, binding_includeTotem120Settings);
    }
    // Reached only for an include that is absent, never for a failure inside a nested bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
