/*
 * Attaches a camera-type row holder to its inflated row. It stores the type label, the arrow
 * button, the row container and the nested device list in the holder's fields. Clicks on the arrow
 * button and on the container both go through debouncing listeners into the holder's one onClick,
 * so either tap toggles the row. unbind clears those fields and listeners, and a second call
 * throws IllegalStateException.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvevex.android.visualizer.R;

public class DevicePopoverView2$TypeAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DevicePopoverView2.TypeAdapter.ViewHolder target;

  /**
   * Kept so unbind can remove this listener once the holder's imageButtonSolidArrow field has been
   * cleared.
   */
  private View solidArrowClickView;

  private View containerClickView;

  public DevicePopoverView2$TypeAdapter$ViewHolder_ViewBinding(
      final DevicePopoverView2.TypeAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    target.textViewType = Utils.findRequiredViewAsType(source, R.id.textView_type, "field 'textViewType'", TextView.class);
    // This one lookup fills the holder field and also gives the view that the click listener is
    // set on.
    view = Utils.findRequiredView(source, R.id.imageButton_solid_arrow, "field 'imageButtonSolidArrow' and method 'onClick'");
    target.imageButtonSolidArrow = Utils.castView(view, R.id.imageButton_solid_arrow, "field 'imageButtonSolidArrow'", ImageButton.class);
    solidArrowClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Tapping anywhere on the container has the same effect as tapping the arrow, because both
    // forward to the same onClick.
    view = Utils.findRequiredView(source, R.id.constraintLayout_container, "field 'constraintLayoutContainer' and method 'onClick'");
    target.constraintLayoutContainer = Utils.castView(view, R.id.constraintLayout_container, "field 'constraintLayoutContainer'", ConstraintLayout.class);
    containerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The nested device list gets no listener, so taps on its own rows are handled by that list's
    // adapter and not here.
    target.recyclerViewDevice = Utils.findRequiredViewAsType(source, R.id.recyclerView_device, "field 'recyclerViewDevice'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DevicePopoverView2.TypeAdapter.ViewHolder target = this.target;
    // Guards against double unbinding, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewType = null;
    target.imageButtonSolidArrow = null;
    target.constraintLayoutContainer = null;
    target.recyclerViewDevice = null;

    solidArrowClickView.setOnClickListener(null);
    solidArrowClickView = null;
    containerClickView.setOnClickListener(null);
    containerClickView = null;
  }
}
