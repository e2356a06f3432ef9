/*
 * Binds the dialog_about_solvevex_small layout: a ConstraintLayout containing a close button,
 * support and website image buttons, privacy and version rows, a guideline and several text views.
 * Both inflate methods build the view tree and delegate to bind, which resolves each child by ID
 * in the order the fields are declared and aborts at the first one it cannot find. The resulting
 * object holds every view as a final field and exposes the root through getRoot, so callers read
 * views directly from the binding instead of searching the tree themselves.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;

/**
 * View binding for dialog_about_solvevex_small; all sixteen child views, including the guideline and
 * nested layouts, are required.
 */
public final class DialogAboutSolvevexSmallBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonClose;

  /**
   * A nested ConstraintLayout found by ID, distinct from rootView even though both share the type.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ConstraintLayout constraintLayoutAbout;

  /**
   * The guideline is a layout helper with no visible content, yet bind still requires it to be
   * present.
   */
  @NonNull
  public final Guideline guidelineVertical;

  @NonNull
  public final ImageView imageViewVisualizer;

  @NonNull
  public final ImageButton imagebuttonSupport;

  @NonNull
  public final ImageButton imagebuttonWebsite;

  @NonNull
  public final LinearLayout linearLayoutPrivacy;

  @NonNull
  public final LinearLayout linearLayoutVersion;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final TextView textViewEula;

  @NonNull
  public final TextView textViewPrivacyPolicy;

  @NonNull
  public final TextView textViewPromotionDate;

  @NonNull
  public final TextView textViewVersion;

  @NonNull
  public final TextView textViewVersionName;

  @NonNull
  public final TextView textViewVisualizer;

  /**
   * Only bind calls this constructor, and only after every lookup has succeeded, so no field is
   * ever null.
   */
  private DialogAboutSolvevexSmallBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonClose, @NonNull ConstraintLayout constraintLayout,
      @NonNull ConstraintLayout constraintLayoutAbout, @NonNull Guideline guidelineVertical,
      @NonNull ImageView imageViewVisualizer, @NonNull ImageButton imagebuttonSupport,
      @NonNull ImageButton imagebuttonWebsite, @NonNull LinearLayout linearLayoutPrivacy,
      @NonNull LinearLayout linearLayoutVersion, @NonNull RelativeLayout relativeLayout,
      @NonNull TextView textViewEula, @NonNull TextView textViewPrivacyPolicy,
      @NonNull TextView textViewPromotionDate, @NonNull TextView textViewVersion,
      @NonNull TextView textViewVersionName, @NonNull TextView textViewVisualizer) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.constraintLayout = constraintLayout;
    this.constraintLayoutAbout = constraintLayoutAbout;
    this.guidelineVertical = guidelineVertical;
    this.imageViewVisualizer = imageViewVisualizer;
    this.imagebuttonSupport = imagebuttonSupport;
    this.imagebuttonWebsite = imagebuttonWebsite;
    this.linearLayoutPrivacy = linearLayoutPrivacy;
    this.linearLayoutVersion = linearLayoutVersion;
    this.relativeLayout = relativeLayout;
    this.textViewEula = textViewEula;
    this.textViewPrivacyPolicy = textViewPrivacyPolicy;
    this.textViewPromotionDate = textViewPromotionDate;
    this.textViewVersion = textViewVersion;
    this.textViewVersionName = textViewVersionName;
    this.textViewVisualizer = textViewVisualizer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAboutSolvevexSmallBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the view gets no parent and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAboutSolvevexSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout parameters for that parent without
    // adding the view; addView below does the attaching.
    View root = inflater.inflate(R.layout.dialog_about_solvevex_small, parent, false);
    // With attachToParent true and a null parent, addView is called on null and throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAboutSolvevexSmallBinding bind(@NonNull View rootView) {
    int id;
    // Control leaves this block only by returning the binding or by a break from a failed lookup,
    // in which case id still holds the missing ID.
    missingId: {
      id = R.id.button_close;
      Button buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.constraintLayout_about;
      ConstraintLayout constraintLayoutAbout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutAbout == null) {
        break missingId;
      }

      id = R.id.guideline_vertical;
      // The same lookup works for the Guideline because it is an ordinary View subclass in the
      // hierarchy.
      Guideline guidelineVertical = ViewBindings.findChildViewById(rootView, id);
      if (guidelineVertical == null) {
        break missingId;
      }

      id = R.id.imageView_visualizer;
      ImageView imageViewVisualizer = ViewBindings.findChildViewById(rootView, id);
      if (imageViewVisualizer == null) {
        break missingId;
      }

      id = R.id.imagebutton_support;
      ImageButton imagebuttonSupport = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonSupport == null) {
        break missingId;
      }

      id = R.id.imagebutton_website;
      ImageButton imagebuttonWebsite = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonWebsite == null) {
        break missingId;
      }

      id = R.id.linearLayout_privacy;
      LinearLayout linearLayoutPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutPrivacy == null) {
        break missingId;
      }

      id = R.id.linearLayout_version;
      LinearLayout linearLayoutVersion = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutVersion == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.textView_eula;
      TextView textViewEula = ViewBindings.findChildViewById(rootView, id);
      if (textViewEula == null) {
        break missingId;
      }

      id = R.id.textView_privacy_policy;
      TextView textViewPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (textViewPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.textView_promotion_date;
      TextView textViewPromotionDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewPromotionDate == null) {
        break missingId;
      }

      // The resource IDs keep their own casing, such as textView_Version, while the fields use
      // camel case; renaming an ID in the layout changes which constant this line must reference.
      id = R.id.textView_Version;
      TextView textViewVersion = ViewBindings.findChildViewById(rootView, id);
      if (textViewVersion == null) {
        break missingId;
      }

      id = R.id.textView_versionName;
      TextView textViewVersionName = ViewBindings.findChildViewById(rootView, id);
      if (textViewVersionName == null) {
        break missingId;
      }

      id = R.id.textView_Visualizer;
      TextView textViewVisualizer = ViewBindings.findChildViewById(rootView, id);
      if (textViewVisualizer == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout, and the argument order must
      // match the constructor's seventeen parameters.
      return new DialogAboutSolvevexSmallBinding((ConstraintLayout) rootView, buttonClose,
          constraintLayout, constraintLayoutAbout, guidelineVertical, imageViewVisualizer,
          imagebuttonSupport, imagebuttonWebsite, linearLayoutPrivacy, linearLayoutVersion,
          relativeLayout, textViewEula, textViewPrivacyPolicy, textViewPromotionDate,
          textViewVersion, textViewVersionName, textViewVisualizer);
    }
    // getResourceName turns the integer ID into its full resource name, so a missing close button
    // is reported by its button_close entry; an ID unknown to these resources would instead throw
    // Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
