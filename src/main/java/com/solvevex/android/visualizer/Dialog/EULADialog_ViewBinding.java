/*
 * Connects the views of an EULADialog's layout to the dialog's fields and sends clicks from four
 * of them to the dialog's onViewClicked. The constructor looks up each view by resource id under
 * the source view and casts it to the field's type. Every lookup is required, so a layout missing
 * any of these ids fails at bind time instead of leaving a null field. unbind undoes the work: it
 * clears the target's fields and detaches the listeners, and it works only once per binding.
 */
package com.solvevex.android.visualizer.Dialog;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.toolkit.ScrollWebView;

public class EULADialog_ViewBinding implements Unbinder {
  private EULADialog target;

  /**
   * Untyped references to the clickable views, kept only so unbind can remove their listeners
   * after the target's typed fields are cleared.
   */
  private View buttonDoneView;

  private View buttonTermSelectView;

  private View checkBoxAgreeView;

  private View buttonEULAAcceptView;

  public EULADialog_ViewBinding(final EULADialog target, View source) {
    this.target = target;

    View view;
    // The description string goes into the error that findRequiredView raises when the id is
    // absent, naming both the field and the handler that needed it.
    view = Utils.findRequiredView(source, R.id.button_done, "field 'buttonDone' and method 'onViewClicked'");
    target.buttonDone = Utils.castView(view, R.id.button_done, "field 'buttonDone'", Button.class);
    buttonDoneView = view;
    // Each listener captures target, so the view holds the dialog until unbind removes the
    // listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four clickable views share one handler, so onViewClicked must tell them apart by the
        // view passed in, normally by its id.
        target.onViewClicked(p0);
      }
    });
    target.textViewEULATitle = Utils.findRequiredViewAsType(source, R.id.textView_EULA_title, "field 'textViewEULATitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_term_select, "field 'buttonTermSelect' and method 'onViewClicked'");
    target.buttonTermSelect = Utils.castView(view, R.id.button_term_select, "field 'buttonTermSelect'", Button.class);
    buttonTermSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This lookup has no click handler, so it is found and cast in one step and not kept for
    // unbind.
    target.scrollWebView = Utils.findRequiredViewAsType(source, R.id.scrollWebView, "field 'scrollWebView'", ScrollWebView.class);
    view = Utils.findRequiredView(source, R.id.CheckBox_Agree, "field 'CheckBoxAgree' and method 'onViewClicked'");
    target.CheckBoxAgree = Utils.castView(view, R.id.CheckBox_Agree, "field 'CheckBoxAgree'", CheckBox.class);
    checkBoxAgreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_EULA_accept, "field 'buttonEULAAccept' and method 'onViewClicked'");
    target.buttonEULAAccept = Utils.castView(view, R.id.button_EULA_accept, "field 'buttonEULAAccept'", Button.class);
    buttonEULAAcceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.constraintLayoutCheckBox = Utils.findRequiredViewAsType(source, R.id.constraintLayout_checkBox, "field 'constraintLayoutCheckBox'", ConstraintLayout.class);
    target.eulaContainer = Utils.findRequiredViewAsType(source, R.id.eula_container, "field 'eulaContainer'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    EULADialog target = this.target;
    // target doubles as the bound flag: null means unbind already ran, and a second call throws
    // instead of failing on the already-nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonDone = null;
    target.textViewEULATitle = null;
    target.buttonTermSelect = null;
    target.scrollWebView = null;
    target.CheckBoxAgree = null;
    target.buttonEULAAccept = null;
    target.constraintLayoutCheckBox = null;
    target.eulaContainer = null;

    // Removing the listeners drops the last references the views hold to the dialog through the
    // captured target.
    buttonDoneView.setOnClickListener(null);
    buttonDoneView = null;
    buttonTermSelectView.setOnClickListener(null);
    buttonTermSelectView = null;
    checkBoxAgreeView.setOnClickListener(null);
    checkBoxAgreeView = null;
    buttonEULAAcceptView.setOnClickListener(null);
    buttonEULAAcceptView = null;
  }
}
