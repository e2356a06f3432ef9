/*
 * Wraps a settings panel layout so callers reach its back button, two camera image buttons, voice
 * switch and three text views through typed final fields instead of repeated lookups. The static
 * bind method is the only way to build an instance: it resolves every child under a given root,
 * then hands them all to the private constructor in one call. getRoot returns that same root,
 * already cast to ConstraintLayout. A missing child stops binding with a NullPointerException
 * naming the first ID not found, so a layout that drops or renames any of these IDs fails at bind
 * time rather than later.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;

public final class NewFragmentTotem120SettingsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayoutTop;

  @NonNull
  public final ImageButton imageButtonBack;

  @NonNull
  public final ImageButton imageButtonCamNormal;

  @NonNull
  public final ImageButton imageButtonCamWide;

  @NonNull
  public final Switch switchAIVoice;

  @NonNull
  public final TextView textViewFwVersion;

  @NonNull
  public final TextView textViewIDocCamSettings;

  @NonNull
  public final TextView textViewVersion;

  /**
   * Private so instances come only from bind, which has already checked every argument for null
   * before calling here.
   */
  private NewFragmentTotem120SettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayoutTop, @NonNull ImageButton imageButtonBack,
      @NonNull ImageButton imageButtonCamNormal, @NonNull ImageButton imageButtonCamWide,
      @NonNull Switch switchAIVoice, @NonNull TextView textViewFwVersion,
      @NonNull TextView textViewIDocCamSettings, @NonNull TextView textViewVersion) {
    this.rootView = rootView;
    this.constraintLayoutTop = constraintLayoutTop;
    this.imageButtonBack = imageButtonBack;
    this.imageButtonCamNormal = imageButtonCamNormal;
    this.imageButtonCamWide = imageButtonCamWide;
    this.switchAIVoice = switchAIVoice;
    this.textViewFwVersion = textViewFwVersion;
    this.textViewIDocCamSettings = textViewIDocCamSettings;
    this.textViewVersion = textViewVersion;
  }

  /**
   * Returns the same view object bind received, not a copy of it.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The root must be a ConstraintLayout, or the cast before the return throws ClassCastException,
   * and that happens only after every child lookup has succeeded.
   */
  @NonNull
  public static NewFragmentTotem120SettingsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // id always holds the last ID tried, so breaking out of this block leaves it on the view that
    // was not found; for example, if the voice switch is absent, id is R.id.switch_AI_voice when
    // control reaches the throw.
    missingId: {
      id = R.id.constraintLayout_top;
      // The lookup result is cast to the declared local type on assignment, so a view with this ID
      // but of another class raises ClassCastException instead of the missing-view message.
      ConstraintLayout constraintLayoutTop = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutTop == null) {
        break missingId;
      }

      id = R.id.imageButton_back;
      ImageButton imageButtonBack = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonBack == null) {
        break missingId;
      }

      id = R.id.imageButton_cam_normal;
      ImageButton imageButtonCamNormal = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonCamNormal == null) {
        break missingId;
      }

      id = R.id.imageButton_cam_wide;
      ImageButton imageButtonCamWide = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonCamWide == null) {
        break missingId;
      }

      id = R.id.switch_AI_voice;
      Switch switchAIVoice = ViewBindings.findChildViewById(rootView, id);
      if (switchAIVoice == null) {
        break missingId;
      }

      id = R.id.textView_fw_version;
      TextView textViewFwVersion = ViewBindings.findChildViewById(rootView, id);
      if (textViewFwVersion == null) {
        break missingId;
      }

      id = R.id.textView_iDocCam_settings;
      TextView textViewIDocCamSettings = ViewBindings.findChildViewById(rootView, id);
      if (textViewIDocCamSettings == null) {
        break missingId;
      }

      id = R.id.textView_version;
      TextView textViewVersion = ViewBindings.findChildViewById(rootView, id);
      if (textViewVersion == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned non-null.
      return new NewFragmentTotem120SettingsBinding((ConstraintLayout) rootView,
          constraintLayoutTop, imageButtonBack, imageButtonCamNormal, imageButtonCamWide,
          switchAIVoice, textViewFwVersion, textViewIDocCamSettings, textViewVersion);
    }
    // Turns the numeric ID into its full resource name, such as
    // com.solvevex.android.visualizer:id/switch_AI_voice; the local shares the label's name, which
    // Java allows because labels and variables live apart.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
