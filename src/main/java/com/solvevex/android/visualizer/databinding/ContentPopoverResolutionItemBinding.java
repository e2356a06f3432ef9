/*
 * Binds the content_popover_resolution_item layout, whose root LinearLayout holds a single text
 * view for one entry. bind requires only that text view, and the container field refers to the
 * root itself.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;

public final class ContentPopoverResolutionItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearLayoutContainer;

  @NonNull
  public final TextView textViewItem;

  private ContentPopoverResolutionItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linearLayoutContainer, @NonNull TextView textViewItem) {
    this.rootView = rootView;
    this.linearLayoutContainer = linearLayoutContainer;
    this.textViewItem = textViewItem;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentPopoverResolutionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; the view is attached below when requested, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.content_popover_resolution_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentPopoverResolutionItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The container is the root view cast rather than looked up, so linearLayoutContainer and
      // getRoot return the same object, and this step never breaks out of the block.
      LinearLayout linearLayoutContainer = (LinearLayout) rootView;

      // textView_item is the only required child, so its absence is the only way to reach the
      // throw below.
      id = R.id.textView_item;
      TextView textViewItem = ViewBindings.findChildViewById(rootView, id);
      if (textViewItem == null) {
        break missingId;
      }

      return new ContentPopoverResolutionItemBinding((LinearLayout) rootView,
          linearLayoutContainer, textViewItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
