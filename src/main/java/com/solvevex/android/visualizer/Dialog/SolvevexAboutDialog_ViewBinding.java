/*
 * Builds the bindings one view at a time: findRequiredView looks up the id in source, castView
 * checks its type, and a DebouncingOnClickListener forwards clicks to the dialog. unbind must
 * follow construction exactly once, because it nulls the target first and a second call throws
 * IllegalStateException. It then clears the dialog's view fields and detaches each listener it
 * installed.
 */
package com.solvevex.android.visualizer.Dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvevex.android.visualizer.R;

/**
 * View binding for SolvevexAboutDialog. It fills the dialog's view fields and routes every clickable
 * view to onViewClicked. Each listener view is also kept here so unbind can detach it.
 */
public class SolvevexAboutDialog_ViewBinding implements Unbinder {
  /**
   * The dialog that receives the views and clicks; it becomes null after unbind, which marks this
   * binding as cleared.
   */
  private SolvevexAboutDialog target;

  /**
   * Listener views, one per clickable id, kept only so that unbind can remove their listeners; the
   * two agreement entries have no dialog field, so these are the only references to them here.
   */
  private View view7f080044;

  private View view7f080055;

  private View view7f080051;

  private View view7f080053;

  private View view7f080056;

  private View view7f080042;

  private View view7f08004a;

  private View view7f0800e3;

  private View view7f0800e2;

  private View view7f0800e4;

  private View view7f080193;

  private View view7f08018a;

  /**
   * source must contain every id below; findRequiredView throws when one is missing, and its
   * description string names the field and method in that error.
   */
  public SolvevexAboutDialog_ViewBinding(SolvevexAboutDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.buttonClose, "field 'buttonClose' and method 'onViewClicked'");
    target.buttonClose = Utils.castView(view, R.id.buttonClose, "field 'buttonClose'", Button.class);
    view7f080044 = view;
    // The debouncing listener drops a repeat click that arrives before it re-enables itself on the
    // main thread, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The text and layout views get no listener, so they are fetched and cast in one call and no
    // extra reference is kept.
    target.textViewVersionName = Utils.findRequiredViewAsType(source, R.id.textViewVersionName, "field 'textViewVersionName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buttonWebsite, "field 'buttonWebsite' and method 'onViewClicked'");
    target.buttonWebsite = Utils.castView(view, R.id.buttonWebsite, "field 'buttonWebsite'", Button.class);
    view7f080055 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonSupport, "field 'buttonSupport' and method 'onViewClicked'");
    target.buttonSupport = Utils.castView(view, R.id.buttonSupport, "field 'buttonSupport'", Button.class);
    view7f080051 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonTwitter, "field 'buttonTwitter' and method 'onViewClicked'");
    target.buttonTwitter = Utils.castView(view, R.id.buttonTwitter, "field 'buttonTwitter'", Button.class);
    view7f080053 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonYoutube, "field 'buttonYoutube' and method 'onViewClicked'");
    target.buttonYoutube = Utils.castView(view, R.id.buttonYoutube, "field 'buttonYoutube'", Button.class);
    view7f080056 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonBlog, "field 'buttonBlog' and method 'onViewClicked'");
    target.buttonBlog = Utils.castView(view, R.id.buttonBlog, "field 'buttonBlog'", Button.class);
    view7f080042 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonRate, "field 'buttonRate' and method 'onViewClicked'");
    target.buttonRate = Utils.castView(view, R.id.buttonRate, "field 'buttonRate'", Button.class);
    view7f08004a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.imagebuttonShareOngoogle, "field 'imagebuttonShareOngoogle' and method 'onViewClicked'");
    target.imagebuttonShareOngoogle = Utils.castView(view, R.id.imagebuttonShareOngoogle, "field 'imagebuttonShareOngoogle'", ImageButton.class);
    view7f0800e3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.imagebuttonShareOnfacebook, "field 'imagebuttonShareOnfacebook' and method 'onViewClicked'");
    target.imagebuttonShareOnfacebook = Utils.castView(view, R.id.imagebuttonShareOnfacebook, "field 'imagebuttonShareOnfacebook'", ImageButton.class);
    view7f0800e2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.imagebuttonShareOntwitter, "field 'imagebuttonShareOntwitter' and method 'onViewClicked'");
    target.imagebuttonShareOntwitter = Utils.castView(view, R.id.imagebuttonShareOntwitter, "field 'imagebuttonShareOntwitter'", ImageButton.class);
    view7f0800e4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.dialogAboutSolvevex = Utils.findRequiredViewAsType(source, R.id.dialogAboutSolvevex, "field 'dialogAboutSolvevex'", LinearLayout.class);
    // The agreement entries are bound only for their clicks, with no cast or dialog field; both go
    // to onViewClicked, which tells them apart by id.
    view = Utils.findRequiredView(source, R.id.eula_2, "method 'onViewClicked'");
    view7f080193 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.eula_1, "method 'onViewClicked'");
    view7f08018a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  /**
   * Clearing target before anything else makes a repeat call throw before any field is touched.
   */
  @Override
  public void unbind() {
    SolvevexAboutDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the dialog's fields lets the views be collected even while the dialog object lives
    // on.
    target.buttonClose = null;
    target.textViewVersionName = null;
    target.buttonWebsite = null;
    target.buttonSupport = null;
    target.buttonTwitter = null;
    target.buttonYoutube = null;
    target.buttonBlog = null;
    target.buttonRate = null;
    target.imagebuttonShareOngoogle = null;
    target.imagebuttonShareOnfacebook = null;
    target.imagebuttonShareOntwitter = null;
    target.dialogAboutSolvevex = null;

    // Each listener captured the dialog directly, not through the cleared field, so the listeners
    // must be removed or late clicks would still reach onViewClicked.
    view7f080044.setOnClickListener(null);
    view7f080044 = null;
    view7f080055.setOnClickListener(null);
    view7f080055 = null;
    view7f080051.setOnClickListener(null);
    view7f080051 = null;
    view7f080053.setOnClickListener(null);
    view7f080053 = null;
    view7f080056.setOnClickListener(null);
    view7f080056 = null;
    view7f080042.setOnClickListener(null);
    view7f080042 = null;
    view7f08004a.setOnClickListener(null);
    view7f08004a = null;
    view7f0800e3.setOnClickListener(null);
    view7f0800e3 = null;
    view7f0800e2.setOnClickListener(null);
    view7f0800e2 = null;
    view7f0800e4.setOnClickListener(null);
    view7f0800e4 = null;
    view7f080193.setOnClickListener(null);
    view7f080193 = null;
    view7f08018a.setOnClickListener(null);
    view7f08018a = null;
  }
}
