/*
 * Binds the new_fragment_preview_pip layout, whose root ConstraintLayout is itself exposed as
 * constraintLayoutPip. The flow matches the other bindings: inflate creates the tree, and bind
 * casts the root and then looks up three required children in order. It stops at the first absent
 * child with a NullPointerException naming its ID.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.Preview.NewFragment.PiP.NewPreviewPipSpriteTextureView;
import com.solvevex.android.visualizer.R;

public final class NewFragmentPreviewPipBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayoutPip;

  @NonNull
  public final FrameLayout frameLayoutPipSpriteTextureView;

  @NonNull
  public final NewPreviewPipSpriteTextureView pipSpriteTextureView;

  @NonNull
  public final View viewBackgroundStroke;

  private NewFragmentPreviewPipBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayoutPip,
      @NonNull FrameLayout frameLayoutPipSpriteTextureView,
      @NonNull NewPreviewPipSpriteTextureView pipSpriteTextureView,
      @NonNull View viewBackgroundStroke) {
    this.rootView = rootView;
    this.constraintLayoutPip = constraintLayoutPip;
    this.frameLayoutPipSpriteTextureView = frameLayoutPipSpriteTextureView;
    this.pipSpriteTextureView = pipSpriteTextureView;
    this.viewBackgroundStroke = viewBackgroundStroke;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewFragmentPreviewPipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewFragmentPreviewPipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false; the explicit addView below does any attaching, and it needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.new_fragment_preview_pip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewFragmentPreviewPipBinding bind(@NonNull View rootView) {
    // Keeps the last looked-up ID, so the error path can name it after a break.
    int id;
    missingId: {
      // The root is taken by cast instead of by lookup, because findChildViewById searches only
      // beneath rootView. A non-ConstraintLayout root fails here with a ClassCastException before
      // any child is checked.
      ConstraintLayout constraintLayoutPip = (ConstraintLayout) rootView;

      id = R.id.frameLayout_pipSpriteTextureView;
      // The first child checked, so if this frame is missing, the texture view and the stroke are
      // never looked up.
      FrameLayout frameLayoutPipSpriteTextureView = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutPipSpriteTextureView == null) {
        break missingId;
      }

      id = R.id.pipSpriteTextureView;
      // Assigning to the custom view type casts the found view, so a view with this ID but of
      // another class throws a ClassCastException.
      NewPreviewPipSpriteTextureView pipSpriteTextureView = ViewBindings.findChildViewById(rootView, id);
      if (pipSpriteTextureView == null) {
        break missingId;
      }

      id = R.id.view_background_stroke;
      View viewBackgroundStroke = ViewBindings.findChildViewById(rootView, id);
      if (viewBackgroundStroke == null) {
        break missingId;
      }

      // Both constructor arguments are the same root view, cast a second time.
      return new NewFragmentPreviewPipBinding((ConstraintLayout) rootView, constraintLayoutPip,
          frameLayoutPipSpriteTextureView, pipSpriteTextureView, viewBackgroundStroke);
    }
    // Only reached through a break, with id holding the ID that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
