/*
 * Binds the views of the acvitity_qrcode layout: a ConstraintLayout holding a custom QR code view,
 * a scanning surface, close and snapshot buttons, a test image, a device spinner and five note
 * text views. inflate builds the tree and hands it to bind, which resolves each view by ID in a
 * fixed order and throws on the first one missing. The returned object keeps all of them as final,
 * non-null fields.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.UI.customView.QRCodeView;

public final class AcvitityQrcodeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The field shares the simple name of its type. Where a name could mean either, Java prefers the
   * variable, so static members of QRCodeView must be reached by its full name inside this class.
   */
  @NonNull
  public final QRCodeView QRCodeView;

  @NonNull
  public final ImageButton imageButtonClose;

  @NonNull
  public final ImageButton imageButtonSnapshot;

  @NonNull
  public final ImageView imageViewTest;

  @NonNull
  public final Spinner spinnerDevice;

  @NonNull
  public final SurfaceView surfaceViewScan;

  @NonNull
  public final TextView textViewNote1;

  @NonNull
  public final TextView textViewNote2;

  @NonNull
  public final TextView textViewNote3;

  @NonNull
  public final TextView textViewNote4;

  @NonNull
  public final TextView textViewNote5;

  private AcvitityQrcodeBinding(@NonNull ConstraintLayout rootView, @NonNull QRCodeView QRCodeView,
      @NonNull ImageButton imageButtonClose, @NonNull ImageButton imageButtonSnapshot,
      @NonNull ImageView imageViewTest, @NonNull Spinner spinnerDevice,
      @NonNull SurfaceView surfaceViewScan, @NonNull TextView textViewNote1,
      @NonNull TextView textViewNote2, @NonNull TextView textViewNote3,
      @NonNull TextView textViewNote4, @NonNull TextView textViewNote5) {
    this.rootView = rootView;
    this.QRCodeView = QRCodeView;
    this.imageButtonClose = imageButtonClose;
    this.imageButtonSnapshot = imageButtonSnapshot;
    this.imageViewTest = imageViewTest;
    this.spinnerDevice = spinnerDevice;
    this.surfaceViewScan = surfaceViewScan;
    this.textViewNote1 = textViewNote1;
    this.textViewNote2 = textViewNote2;
    this.textViewNote3 = textViewNote3;
    this.textViewNote4 = textViewNote4;
    this.textViewNote5 = textViewNote5;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AcvitityQrcodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form that inflates detached from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AcvitityQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so that parent only supplies layout parameters. The
    // explicit addView below attaches the view when requested, which requires a non-null parent.
    View root = inflater.inflate(R.layout.acvitity_qrcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AcvitityQrcodeBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so breaking out of this block leaves id naming exactly
    // the view that could not be found.
    missingId: {
      id = R.id.QRCodeView;
      // The local variable has the same name as its type; the declaration still compiles because
      // the first token is read in a type position.
      QRCodeView QRCodeView = ViewBindings.findChildViewById(rootView, id);
      if (QRCodeView == null) {
        break missingId;
      }

      id = R.id.imageButton_close;
      ImageButton imageButtonClose = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonClose == null) {
        break missingId;
      }

      id = R.id.imageButton_snapshot;
      ImageButton imageButtonSnapshot = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonSnapshot == null) {
        break missingId;
      }

      id = R.id.imageView_test;
      ImageView imageViewTest = ViewBindings.findChildViewById(rootView, id);
      if (imageViewTest == null) {
        break missingId;
      }

      id = R.id.spinner_device;
      Spinner spinnerDevice = ViewBindings.findChildViewById(rootView, id);
      if (spinnerDevice == null) {
        break missingId;
      }

      // findChildViewById searches the descendants of rootView, so these views may sit inside
      // nested layouts rather than directly under the root.
      id = R.id.surfaceView_scan;
      SurfaceView surfaceViewScan = ViewBindings.findChildViewById(rootView, id);
      if (surfaceViewScan == null) {
        break missingId;
      }

      id = R.id.textView_note1;
      TextView textViewNote1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewNote1 == null) {
        break missingId;
      }

      id = R.id.textView_note2;
      TextView textViewNote2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewNote2 == null) {
        break missingId;
      }

      id = R.id.textView_note3;
      TextView textViewNote3 = ViewBindings.findChildViewById(rootView, id);
      if (textViewNote3 == null) {
        break missingId;
      }

      id = R.id.textView_note4;
      TextView textViewNote4 = ViewBindings.findChildViewById(rootView, id);
      if (textViewNote4 == null) {
        break missingId;
      }

      id = R.id.textView_note5;
      TextView textViewNote5 = ViewBindings.findChildViewById(rootView, id);
      if (textViewNote5 == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter order, and the cast assumes the
      // inflated root is a ConstraintLayout.
      return new AcvitityQrcodeBinding((ConstraintLayout) rootView, QRCodeView, imageButtonClose,
          imageButtonSnapshot, imageViewTest, spinnerDevice, surfaceViewScan, textViewNote1,
          textViewNote2, textViewNote3, textViewNote4, textViewNote5);
    }
    // Reached only through a break. If both the spinner and the fifth note are absent, for
    // example, only the spinner is named, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
