/*
 * Binds new_activity_review, a ConstraintLayout with a top bar, back, delete and share image
 * buttons and a ViewPager, to typed fields. inflate builds the tree and then calls bind. bind
 * resolves the five ids in order and hands them to the private constructor, so an instance exists
 * only when every view was found. Otherwise bind throws a NullPointerException naming the first id
 * it could not find.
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

public final class NewActivityReviewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayoutTopBar;

  @NonNull
  public final ImageButton imageButtonBack;

  @NonNull
  public final ImageButton imageButtonDelete;

  @NonNull
  public final ImageButton imageButtonShare;

  /**
   * Only located here; this class sets no adapter on it.
   */
  @NonNull
  public final ViewPager viewPagerReviewMode;

  private NewActivityReviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayoutTopBar, @NonNull ImageButton imageButtonBack,
      @NonNull ImageButton imageButtonDelete, @NonNull ImageButton imageButtonShare,
      @NonNull ViewPager viewPagerReviewMode) {
    this.rootView = rootView;
    this.constraintLayoutTopBar = constraintLayoutTopBar;
    this.imageButtonBack = imageButtonBack;
    this.imageButtonDelete = imageButtonDelete;
    this.imageButtonShare = imageButtonShare;
    this.viewPagerReviewMode = viewPagerReviewMode;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewActivityReviewBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and no attaching, so the root's layout parameters from the XML are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewActivityReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so it returns the new root and not parent; the optional
    // addView below does the attaching.
    View root = inflater.inflate(R.layout.new_activity_review, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewActivityReviewBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      // Order matters for the message: with both imageButton_share and viewPager_review_mode
      // missing, imageButton_share is reported.
      id = R.id.constraintLayout_top_bar;
      ConstraintLayout constraintLayoutTopBar = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutTopBar == null) {
        break missingId;
      }

      id = R.id.imageButton_back;
      ImageButton imageButtonBack = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonBack == null) {
        break missingId;
      }

      id = R.id.imageButton_delete;
      ImageButton imageButtonDelete = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonDelete == null) {
        break missingId;
      }

      id = R.id.imageButton_share;
      ImageButton imageButtonShare = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonShare == null) {
        break missingId;
      }

      id = R.id.viewPager_review_mode;
      ViewPager viewPagerReviewMode = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerReviewMode == null) {
        break missingId;
      }

      // The cast of the root happens last and throws a ClassCastException for a root that is not a
      // ConstraintLayout.
      return new NewActivityReviewBinding((ConstraintLayout) rootView, constraintLayoutTopBar,
          imageButtonBack, imageButtonDelete, imageButtonShare, viewPagerReviewMode);
    }
    // Resolves the int id to a package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
