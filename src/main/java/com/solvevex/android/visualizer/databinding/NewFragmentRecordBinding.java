/*
 * Binds the new_fragment_record layout, whose two children are included sub-layouts rather than
 * single views. bind finds each include's root by ID and hands it to that sub-layout's own binding
 * class. The result exposes those nested bindings, so the views of both sub-layouts are reached
 * through them.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;

public final class NewFragmentRecordBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding: the record sub-layout's views are reached through this object's fields.
   */
  @NonNull
  public final LayoutRecordBinding includeRecord;

  @NonNull
  public final LayoutTimelapseBinding includeTimeLapse;

  private NewFragmentRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutRecordBinding includeRecord,
      @NonNull LayoutTimelapseBinding includeTimeLapse) {
    this.rootView = rootView;
    this.includeRecord = includeRecord;
    this.includeTimeLapse = includeTimeLapse;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewFragmentRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewFragmentRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done only by the explicit addView below, which requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.new_fragment_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewFragmentRecordBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.include_record;
      // Found as a plain View, because the included layout's root type is handled by
      // LayoutRecordBinding.bind.
      View includeRecord = ViewBindings.findChildViewById(rootView, id);
      if (includeRecord == null) {
        break missingId;
      }
      // This nested bind runs before include_timeLapse is looked up, so any exception it throws
      // comes out first, uncaught here.
      LayoutRecordBinding binding_includeRecord = LayoutRecordBinding.bind(includeRecord);

      id = R.id.include_timeLapse;
      // If this include is absent, the break leaves id as R.id.include_timeLapse, even though the
      // record include was already bound successfully.
      View includeTimeLapse = ViewBindings.findChildViewById(rootView, id);
      if (includeTimeLapse == null) {
        break missingId;
      }
      LayoutTimelapseBinding binding_includeTimeLapse = LayoutTimelapseBinding.bind(includeTimeLapse);

      // The root must be a ConstraintLayout, or this cast throws a ClassCastException.
      return new NewFragmentRecordBinding((ConstraintLayout) rootView, binding_includeRecord,
          binding_includeTimeLapse);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
