/*
 * Grid overlay picker popover: four radio buttons map to indices 0 to 3, and each click is
 * reported through GridSettingListener. updateView lets the caller sync the checked radio from its
 * own stored setting, since the popup keeps no grid state of its own besides the binding.
 */
package com.solvevex.android.visualizer.BaswePopupWindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.databinding.NewPopoverViewGridBinding;

import razerdp.basepopup.BasePopupWindow;

public class GridPopupWindow extends BasePopupWindow implements View.OnClickListener {

    private NewPopoverViewGridBinding binding;

    /**
     * Indices shared by onClick and updateView; the caller receives these values and passes the
     * same ones back.
     */
    private final int gridOff = 0;
    private final int grid3x3 = 1;
    private final int grid4x4 = 2;
    private final int grid8x8 = 3;
    private GridSettingListener gridSettingListener;

    public GridPopupWindow(Context context) {
        super(context);
        setContentView(R.layout.new_popover_view_grid);
    }

    @Override
    public void onViewCreated(View contentView) {
        binding = NewPopoverViewGridBinding.bind(contentView);
        initView();
        init();
    }

    private void initView() {
        binding.imageButtonGrid.setOnClickListener(this);
        binding.radioButtonGridOff.setOnClickListener(this);
        binding.radioButtonGrid3x3.setOnClickListener(this);
        binding.radioButtonGrid4x4.setOnClickListener(this);
        binding.radioButtonGrid8x8.setOnClickListener(this);
    }

    private void init() {
        setBackground(null);
        setPopupGravityMode(GravityMode.ALIGN_TO_ANCHOR_SIDE);
        setPopupGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Off is checked at creation until the caller calls updateView with its stored index.
        binding.radioButtonGridOff.setChecked(true);
        setOutSideTouchable(true);
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();

        // The close button returns after dismissing, so it is never reported as a grid choice.
        if (vId == binding.imageButtonGrid.getId()) {
            dismiss();
            return;
        }

        // Without a listener the click still checks the radio but nothing is reported.
        if (gridSettingListener == null) return;

        // Starts at 0, the off index, which stays if the id matches none of the radios.
        int gridIndex = 0;
        if (vId == binding.radioButtonGridOff.getId()) gridIndex = gridOff;
        else if (vId == binding.radioButtonGrid3x3.getId()) gridIndex = grid3x3;
        else if (vId == binding.radioButtonGrid4x4.getId()) gridIndex = grid4x4;
        else if (vId == binding.radioButtonGrid8x8.getId()) gridIndex = grid8x8;
        gridSettingListener.onGridSetting(gridIndex);
    }

    /**
     * Values outside 0 to 3 leave the current check unchanged; this never calls the listener.
     */
    public void updateView(int gridIndex) {
        if (gridIndex == gridOff) binding.radioButtonGridOff.setChecked(true);
        else if (gridIndex == grid3x3) binding.radioButtonGrid3x3.setChecked(true);
        else if (gridIndex == grid4x4) binding.radioButtonGrid4x4.setChecked(true);
        else if (gridIndex == grid8x8) binding.radioButtonGrid8x8.setChecked(true);
    }

    public void setGridSettingListener(GridSettingListener listener) {
        this.gridSettingListener = listener;
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return super.onCreateShowAnimation();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return super.onCreateDismissAnimation();
    }

    public interface GridSettingListener {
        void onGridSetting(int gridIndex);
    }
}
