/*
 * Connects one camera row's views to the fields of a DeviceAdapter ViewHolder and sends their
 * clicks back to that holder. The constructor finds each view by id under the row's root view and
 * stores it in the holder. It gives six of those views a click listener that calls the holder's
 * onViewClicked. It also keeps its own references to those six views, so unbind can detach the
 * listeners after it has cleared the holder's fields. unbind may run only once per binding,
 * because a second call throws.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvevex.android.visualizer.R;

public class DevicePopoverView$DeviceAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. unbind sets it to null, and that null is also what tells a later unbind
   * call that the bindings are already gone.
   */
  private DevicePopoverView.DeviceAdapter.ViewHolder target;

  /**
   * The clickable views are kept here as well as in the holder, because unbind nulls the holder's
   * fields first and still needs these to remove listeners.
   */
  private View imageButtonActionView;

  private View containerView;

  private View radioButtonCamera1View;

  private View radioButtonCamera2View;

  private View radioButtonCamera3View;

  private View radioButtonCamera4View;

  @UiThread
  public DevicePopoverView$DeviceAdapter$ViewHolder_ViewBinding(
      final DevicePopoverView.DeviceAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the row or the view has the wrong
    // type. The quoted text is used only to name the field in that error.
    target.imageViewChecked = Utils.findRequiredViewAsType(source, R.id.ImageView_checked, "field 'imageViewChecked'", ImageView.class);
    target.textViewItem = Utils.findRequiredViewAsType(source, R.id.TextView_item, "field 'textViewItem'", TextView.class);
    View view;
    // The lookup and the cast are separate steps so the uncast View can be kept for unbind. The
    // description names both the field and the handler, so an error for a missing view reports
    // both uses.
    view = Utils.findRequiredView(source, R.id.ImageButton_action, "field 'imageButtonAction' and method 'onViewClicked'");
    target.imageButtonAction = Utils.castView(view, R.id.ImageButton_action, "field 'imageButtonAction'", ImageButton.class);
    imageButtonActionView = view;
    // ButterKnife's debouncing listener drops clicks that come in quick succession, so one rapid
    // double tap gives at most one onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The container is stored as a plain View, so no cast is needed.
    view = Utils.findRequiredView(source, R.id.Container, "field 'container' and method 'onViewClicked'");
    target.container = view;
    containerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The radio group is only stored in the holder. It gets no listener and so has no reference
    // here for unbind to clear.
    target.radioGroupCamera = Utils.findRequiredView(source, R.id.RadioGroup_camera, "field 'radioGroupCamera'");
    // Each of the four radio buttons is wired the same way. All of them call the one
    // onViewClicked, which tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.RadioButton_camera1, "field 'radioButtonCamera1' and method 'onViewClicked'");
    target.radioButtonCamera1 = Utils.castView(view, R.id.RadioButton_camera1, "field 'radioButtonCamera1'", RadioButton.class);
    radioButtonCamera1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.RadioButton_camera2, "field 'radioButtonCamera2' and method 'onViewClicked'");
    target.radioButtonCamera2 = Utils.castView(view, R.id.RadioButton_camera2, "field 'radioButtonCamera2'", RadioButton.class);
    radioButtonCamera2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.RadioButton_camera3, "field 'radioButtonCamera3' and method 'onViewClicked'");
    target.radioButtonCamera3 = Utils.castView(view, R.id.RadioButton_camera3, "field 'radioButtonCamera3'", RadioButton.class);
    radioButtonCamera3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.RadioButton_camera4, "field 'radioButtonCamera4' and method 'onViewClicked'");
    target.radioButtonCamera4 = Utils.castView(view, R.id.RadioButton_camera4, "field 'radioButtonCamera4'", RadioButton.class);
    radioButtonCamera4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The holder is copied to a local and the field is nulled before anything else, so a repeated
    // call fails at the null check instead of running again.
    DevicePopoverView.DeviceAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the holder's fields removes its references to the row's views.
    target.imageViewChecked = null;
    target.textViewItem = null;
    target.imageButtonAction = null;
    target.container = null;
    target.radioGroupCamera = null;
    target.radioButtonCamera1 = null;
    target.radioButtonCamera2 = null;
    target.radioButtonCamera3 = null;
    target.radioButtonCamera4 = null;

    // The listeners are removed through the views kept here, so these views stop referring to
    // listeners that capture the holder.
    imageButtonActionView.setOnClickListener(null);
    imageButtonActionView = null;
    containerView.setOnClickListener(null);
    containerView = null;
    radioButtonCamera1View.setOnClickListener(null);
    radioButtonCamera1View = null;
    radioButtonCamera2View.setOnClickListener(null);
    radioButtonCamera2View = null;
    radioButtonCamera3View.setOnClickListener(null);
    radioButtonCamera3View = null;
    radioButtonCamera4View.setOnClickListener(null);
    radioButtonCamera4View = null;
  }
}
