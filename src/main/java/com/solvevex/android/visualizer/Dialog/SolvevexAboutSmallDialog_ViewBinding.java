/*
 * Connects the views of a SolvevexAboutSmallDialog's layout to the dialog's fields and sends
 * clicks from ten of them to the one onViewClicked method. The constructor finds each view by
 * resource id under the source view, casts it to its field's type, and stores each clickable view
 * in a private field so unbind can detach it later. The privacy-policy and EULA text views are
 * looked up only to receive clicks and get no field on the dialog. unbind clears the dialog's
 * fields and every listener, and it may run once per binding.
 */
package com.solvevex.android.visualizer.Dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvevex.android.visualizer.R;

public class SolvevexAboutSmallDialog_ViewBinding implements Unbinder {
  private SolvevexAboutSmallDialog target;

  /**
   * Each of these ten fields holds a clickable view for the sole purpose of removing its listener
   * in unbind. They stay set from construction until unbind, which nulls them.
   */
  private View buttonCloseView;

  private View websiteView;

  private View supportView;

  private View twitterView;

  private View youtubeView;

  private View blogView;

  private View rateView;

  private View tellView;

  private View privacyPolicyView;

  private View eulaView;

  public SolvevexAboutSmallDialog_ViewBinding(final SolvevexAboutSmallDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not under source; the description names the field and
    // handler for that error message.
    view = Utils.findRequiredView(source, R.id.button_close, "field 'buttonClose' and method 'onViewClicked'");
    target.buttonClose = Utils.castView(view, R.id.button_close, "field 'buttonClose'", Button.class);
    buttonCloseView = view;
    // The listener captures the final constructor parameter target, so each view keeps the dialog
    // reachable until unbind clears it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All ten listeners call the same onViewClicked, which has to pick its action from the
        // clicked view, normally by its id.
        target.onViewClicked(p0);
      }
    });
    // Views without a click handler are found and cast in one call and get no private view field,
    // because unbind has no listener to remove from them.
    target.textViewVersionName = Utils.findRequiredViewAsType(source, R.id.textView_versionName, "field 'textViewVersionName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imagebutton_website, "field 'imagebuttonWebsite' and method 'onViewClicked'");
    target.imagebuttonWebsite = Utils.castView(view, R.id.imagebutton_website, "field 'imagebuttonWebsite'", ImageButton.class);
    websiteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imagebutton_support, "field 'imagebuttonSupport' and method 'onViewClicked'");
    target.imagebuttonSupport = Utils.castView(view, R.id.imagebutton_support, "field 'imagebuttonSupport'", ImageButton.class);
    supportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imagebutton_twitter, "field 'imagebuttonTwitter' and method 'onViewClicked'");
    target.imagebuttonTwitter = Utils.castView(view, R.id.imagebutton_twitter, "field 'imagebuttonTwitter'", ImageButton.class);
    twitterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imagebutton_youtube, "field 'imagebuttonYoutube' and method 'onViewClicked'");
    target.imagebuttonYoutube = Utils.castView(view, R.id.imagebutton_youtube, "field 'imagebuttonYoutube'", ImageButton.class);
    youtubeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imagebutton_blog, "field 'imagebuttonBlog' and method 'onViewClicked'");
    target.imagebuttonBlog = Utils.castView(view, R.id.imagebutton_blog, "field 'imagebuttonBlog'", ImageButton.class);
    blogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imagebutton_rate, "field 'imagebuttonRate' and method 'onViewClicked'");
    target.imagebuttonRate = Utils.castView(view, R.id.imagebutton_rate, "field 'imagebuttonRate'", ImageButton.class);
    rateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imagebutton_tell, "field 'imagebuttonTell' and method 'onViewClicked'");
    target.imagebuttonTell = Utils.castView(view, R.id.imagebutton_tell, "field 'imagebuttonTell'", ImageButton.class);
    tellView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Bound for layout use only; like textViewVersionName it is cleared in unbind but has no
    // listener.
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
    // The description mentions only the method because the dialog has no field for this view; it
    // exists here just to deliver clicks.
    view = Utils.findRequiredView(source, R.id.textView_privacy_policy, "method 'onViewClicked'");
    privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The EULA link is handled the same way as the privacy-policy link: no dialog field, only a
    // listener stored for later removal.
    view = Utils.findRequiredView(source, R.id.textView_eula, "method 'onViewClicked'");
    eulaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SolvevexAboutSmallDialog target = this.target;
    // A null target marks this binding as already cleared, so a repeated unbind throws instead of
    // touching nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields stops the dialog from reaching views of a layout that may already be
    // torn down.
    target.buttonClose = null;
    target.textViewVersionName = null;
    target.imagebuttonWebsite = null;
    target.imagebuttonSupport = null;
    target.imagebuttonTwitter = null;
    target.imagebuttonYoutube = null;
    target.imagebuttonBlog = null;
    target.imagebuttonRate = null;
    target.imagebuttonTell = null;
    target.constraintLayout = null;

    // Listeners are detached after the fields are cleared; each one still holds the dialog through
    // the captured target until it is removed.
    buttonCloseView.setOnClickListener(null);
    buttonCloseView = null;
    websiteView.setOnClickListener(null);
    websiteView = null;
    supportView.setOnClickListener(null);
    supportView = null;
    twitterView.setOnClickListener(null);
    twitterView = null;
    youtubeView.setOnClickListener(null);
    youtubeView = null;
    blogView.setOnClickListener(null);
    blogView = null;
    rateView.setOnClickListener(null);
    rateView = null;
    tellView.setOnClickListener(null);
    tellView = null;
    // The two listener-only views must be detached as well, since no field on the dialog refers to
    // them.
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
    eulaView.setOnClickListener(null);
    eulaView = null;
  }
}
