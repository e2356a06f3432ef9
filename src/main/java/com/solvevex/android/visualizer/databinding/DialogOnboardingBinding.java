/*
 * Binds the dialog_onboarding layout to typed fields for its close button, three plain bottom-line
 * views and a ViewPager. inflate creates the tree and hands it to bind, which looks each view up
 * by id in a fixed order. bind builds the instance only if all five are present; otherwise it
 * throws a NullPointerException that names the first missing id.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.solvevex.android.visualizer.R;

public final class DialogOnboardingBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton imageButtonClose;

  /**
   * Held as a plain View, so any widget type with this id satisfies the lookup; the three line
   * views differ only by id.
   */
  @NonNull
  public final View viewBottomLine1;

  @NonNull
  public final View viewBottomLine2;

  @NonNull
  public final View viewBottomLine3;

  @NonNull
  public final ViewPager viewPagerOnboardingDialog;

  private DialogOnboardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton imageButtonClose, @NonNull View viewBottomLine1,
      @NonNull View viewBottomLine2, @NonNull View viewBottomLine3,
      @NonNull ViewPager viewPagerOnboardingDialog) {
    this.rootView = rootView;
    this.imageButtonClose = imageButtonClose;
    this.viewBottomLine1 = viewBottomLine1;
    this.viewBottomLine2 = viewBottomLine2;
    this.viewBottomLine3 = viewBottomLine3;
    this.viewPagerOnboardingDialog = viewPagerOnboardingDialog;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, so the root's XML layout
    // parameters are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so that it returns the inflated root itself rather than
    // parent; attaching, when asked for, happens in the next step.
    View root = inflater.inflate(R.layout.dialog_onboarding, parent, false);
    if (attachToParent) {
      // Needs a non-null parent; with attachToParent true and parent null, this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOnboardingBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      // The order of lookups decides which id is reported: if imageButton_close and
      // viewPager_onboarding_dialog are both missing, imageButton_close is named.
      id = R.id.imageButton_close;
      ImageButton imageButtonClose = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonClose == null) {
        break missingId;
      }

      id = R.id.view_bottom_line1;
      View viewBottomLine1 = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomLine1 == null) {
        break missingId;
      }

      id = R.id.view_bottom_line2;
      View viewBottomLine2 = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomLine2 == null) {
        break missingId;
      }

      id = R.id.view_bottom_line3;
      View viewBottomLine3 = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomLine3 == null) {
        break missingId;
      }

      id = R.id.viewPager_onboarding_dialog;
      ViewPager viewPagerOnboardingDialog = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerOnboardingDialog == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type fails this cast with a
      // ClassCastException even though every child was found.
      return new DialogOnboardingBinding((ConstraintLayout) rootView, imageButtonClose,
          viewBottomLine1, viewBottomLine2, viewBottomLine3, viewPagerOnboardingDialog);
    }
    // Reached only through a break, so id holds the first id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
