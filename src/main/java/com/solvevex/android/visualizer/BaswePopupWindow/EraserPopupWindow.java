/*
 * A popup of delete, erase-object and erase-stroke buttons, opened on the end side of its anchor,
 * with the layout chosen by whether the device counts as a tablet or a phone. Once the content
 * view exists, the three buttons are looked up by id and given this popup as their click listener.
 * Clicking delete calls onEraserAll on the EraserListener.
 */
package com.solvevex.android.visualizer.BaswePopupWindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.DeviceUtils;

import razerdp.basepopup.BasePopupWindow;

public class EraserPopupWindow extends BasePopupWindow implements View.OnClickListener {

    private EraserListener eraserListener;
    private ImageButton imageButtonDelete;
    private ImageButton imageButtonEraseObject;
    private ImageButton imageButtonEraseStroke;

    public EraserPopupWindow(Context context) {
        super(context);

        boolean isTablet = DeviceUtils.isTablet(context);
        boolean isPhone = DeviceUtils.isPhone(context);

        // Tablet is checked first, so a context for which both checks are true gets the tablet
        // layout.
        if(isTablet) {
            setContentView(R.layout.new_popover_view_eraser_tablet);
        } else if(isPhone) {
            setContentView(R.layout.new_popover_view_eraser_phone);
        }
    }

    @Override
    public void onViewCreated(View contentView) {
        initView();
        init();
    }

    private void initView() {
        // Both layouts must contain these three ids, because the buttons are used below without
        // null checks.
        imageButtonDelete = findViewById(R.id.imageButton_delete);
        imageButtonEraseObject = findViewById(R.id.imageButton_erase_object);
        imageButtonEraseStroke = findViewById(R.id.imageButton_erase_stroke);

        imageButtonDelete.setOnClickListener(this);
        imageButtonEraseObject.setOnClickListener(this);
        imageButtonEraseStroke.setOnClickListener(this);
    }

    private void init() {
        setBackground(null);
        // Places the popup on the end side, vertically centred, and the positive X offset pushes
        // it further toward the end.
        setPopupGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        setOffsetX(15);
        setOutSideTouchable(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no listener the method returns before dismiss, so a click leaves the popup open.
        if(eraserListener == null) return;

        if (id == imageButtonDelete.getId()) {
            eraserListener.onEraserAll();
        } else if (id == imageButtonEraseObject.getId()) {
        } else if(id == imageButtonEraseStroke.getId()) {
        }
        dismiss();
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return super.onCreateShowAnimation();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return super.onCreateDismissAnimation();
    }


    public void setEraserListener(EraserListener eraserListener) {
        this.eraserListener = eraserListener;
    }

    public interface EraserListener {
        void onEraserAll();
    }

}
