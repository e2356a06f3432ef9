/*
 * Attaches a device-row holder to its inflated row. It looks up four required child views by id
 * and stores them in the holder's fields. Clicks on the arrow image and on the row container both
 * go through debouncing listeners into the holder's single onClick, which tells them apart by view
 * id. The two clicked views are also kept here so that unbind can detach their listeners. unbind
 * clears the holder's fields and listeners and works only once.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvevex.android.visualizer.R;

public class DevicePopoverView2$DeviceAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind; the null check in unbind depends on this.
   */
  private DevicePopoverView2.DeviceAdapter.ViewHolder target;

  /**
   * The same view as the holder's imageViewLineArrow, kept here so its listener can still be
   * removed after the holder's field is nulled.
   */
  private View lineArrowClickView;

  private View containerClickView;

  public DevicePopoverView2$DeviceAdapter$ViewHolder_ViewBinding(final DevicePopoverView2.DeviceAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.imageViewChecked = Utils.findRequiredViewAsType(source, R.id.imageView_checked, "field 'imageViewChecked'", ImageView.class);
    target.textViewCameraDevice = Utils.findRequiredViewAsType(source, R.id.textView_camera_deice, "field 'textViewCameraDevice'", TextView.class);
    // The description string is only used in the error message when the id is not found in the
    // row.
    view = Utils.findRequiredView(source, R.id.imageView_line_arrow, "field 'imageViewLineArrow' and method 'onClick'");
    target.imageViewLineArrow = Utils.castView(view, R.id.imageView_line_arrow, "field 'imageViewLineArrow'", ImageView.class);
    lineArrowClickView = view;
    // Both listeners call the same target method, so that method has to branch on the clicked
    // view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.constraintLayout_container, "field 'constraintLayoutContainer' and method 'onClick'");
    target.constraintLayoutContainer = Utils.castView(view, R.id.constraintLayout_container, "field 'constraintLayoutContainer'", ConstraintLayout.class);
    containerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DevicePopoverView2.DeviceAdapter.ViewHolder target = this.target;
    // A second unbind call fails fast here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewChecked = null;
    target.textViewCameraDevice = null;
    target.imageViewLineArrow = null;
    target.constraintLayoutContainer = null;

    lineArrowClickView.setOnClickListener(null);
    lineArrowClickView = null;
    containerClickView.setOnClickListener(null);
    containerClickView = null;
  }
}
