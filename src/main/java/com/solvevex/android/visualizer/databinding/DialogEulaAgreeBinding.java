/*
 * Wraps the dialog_eula_agree layout in typed references to its checkbox, three buttons, nested
 * containers, the ScrollWebView and the title text. Callers reach it through inflate, which builds
 * the view tree and passes it to bind, or through bind on a tree that already exists. bind
 * resolves every field once and the private constructor stores them, so a finished instance holds
 * no null view. A missing view stops construction with a NullPointerException naming the resource,
 * and a root that is not a ConstraintLayout fails its cast.
 */
package com.solvevex.android.visualizer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.ScrollWebView;

public final class DialogEulaAgreeBinding {
  /**
   * Returned by getRoot, and the same object as eulaContainer, because bind assigns both from the
   * passed root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox CheckBoxAgree;

  @NonNull
  public final Button buttonDone;

  @NonNull
  public final Button buttonEULAAccept;

  @NonNull
  public final Button buttonTermSelect;

  @NonNull
  public final ConstraintLayout constraintLayoutCheckBox;

  @NonNull
  public final ConstraintLayout constraintLayoutTitle;

  /**
   * Not looked up by id: bind takes the root itself, so this field and getRoot return one
   * instance, and changes made through either affect the whole dialog.
   */
  @NonNull
  public final ConstraintLayout eulaContainer;

  @NonNull
  public final LinearLayout linearLayoutEULA;

  /**
   * Typed as the app's own ScrollWebView, so the layout must declare that class at scrollWebView;
   * another class there fails the generic lookup with a ClassCastException rather than a null.
   */
  @NonNull
  public final ScrollWebView scrollWebView;

  @NonNull
  public final TextView textViewTitle;

  private DialogEulaAgreeBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox CheckBoxAgree, @NonNull Button buttonDone,
      @NonNull Button buttonEULAAccept, @NonNull Button buttonTermSelect,
      @NonNull ConstraintLayout constraintLayoutCheckBox,
      @NonNull ConstraintLayout constraintLayoutTitle, @NonNull ConstraintLayout eulaContainer,
      @NonNull LinearLayout linearLayoutEULA, @NonNull ScrollWebView scrollWebView,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.CheckBoxAgree = CheckBoxAgree;
    this.buttonDone = buttonDone;
    this.buttonEULAAccept = buttonEULAAccept;
    this.buttonTermSelect = buttonTermSelect;
    this.constraintLayoutCheckBox = constraintLayoutCheckBox;
    this.constraintLayoutTitle = constraintLayoutTitle;
    this.eulaContainer = eulaContainer;
    this.linearLayoutEULA = linearLayoutEULA;
    this.scrollWebView = scrollWebView;
    this.textViewTitle = textViewTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEulaAgreeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the inflater does not apply the root's XML layout parameters
    // against any container; use the three-argument form when the parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEulaAgreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, even when attachToParent is true. With true the
    // inflater would return parent instead of the new root, and bind needs the new root. parent
    // still supplies layout parameters, and attaching is done by the addView below.
    View root = inflater.inflate(R.layout.dialog_eula_agree, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; a null parent here throws a
      // NullPointerException, so pass true only together with a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEulaAgreeBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in the order shown, so when several views are missing the exception names the
      // first in this sequence; with both button_done and textView_title absent, it reports
      // button_done.
      id = R.id.CheckBox_Agree;
      CheckBox CheckBoxAgree = ViewBindings.findChildViewById(rootView, id);
      if (CheckBoxAgree == null) {
        break missingId;
      }

      id = R.id.button_done;
      Button buttonDone = ViewBindings.findChildViewById(rootView, id);
      if (buttonDone == null) {
        break missingId;
      }

      id = R.id.button_EULA_accept;
      Button buttonEULAAccept = ViewBindings.findChildViewById(rootView, id);
      if (buttonEULAAccept == null) {
        break missingId;
      }

      id = R.id.button_term_select;
      Button buttonTermSelect = ViewBindings.findChildViewById(rootView, id);
      if (buttonTermSelect == null) {
        break missingId;
      }

      id = R.id.constraintLayout_checkBox;
      ConstraintLayout constraintLayoutCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutCheckBox == null) {
        break missingId;
      }

      id = R.id.constraintLayout_title;
      ConstraintLayout constraintLayoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutTitle == null) {
        break missingId;
      }

      // Unlike the other fields this is a cast of the root itself, so a root of another type
      // throws ClassCastException here, after the six lookups above have already passed.
      ConstraintLayout eulaContainer = (ConstraintLayout) rootView;

      id = R.id.linearLayout_EULA;
      LinearLayout linearLayoutEULA = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutEULA == null) {
        break missingId;
      }

      id = R.id.scrollWebView;
      ScrollWebView scrollWebView = ViewBindings.findChildViewById(rootView, id);
      if (scrollWebView == null) {
        break missingId;
      }

      id = R.id.textView_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The second cast is needed because rootView is typed as View. By this point every local is
      // non-null, which is what lets the constructor's @NonNull contract hold.
      return new DialogEulaAgreeBinding((ConstraintLayout) rootView, CheckBoxAgree, buttonDone,
          buttonEULAAccept, buttonTermSelect, constraintLayoutCheckBox, constraintLayoutTitle,
          eulaContainer, linearLayoutEULA, scrollWebView, textViewTitle);
    }
    // getResourceName turns the int id into a readable name of the form package:id/entry, so the
    // message shows the layout id instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
