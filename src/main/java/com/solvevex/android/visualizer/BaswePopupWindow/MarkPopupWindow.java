/*
 * Mark tool popover offering three stroke sizes and seven colours for drawing marks. The
 * constructor picks a tablet or phone layout and sets defaults. onViewCreated then looks up the
 * buttons, wires them to two shared listeners and highlights the initial choices. Each button's
 * tag carries its value: an integer string for stroke buttons and a colour string for colour
 * buttons. A choice clears the selection in its group, reports the full colour and stroke pair to
 * MarkListener, and updates the matching field so the other group's next choice carries it along.
 */
package com.solvevex.android.visualizer.BaswePopupWindow;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.DeviceUtils;

import razerdp.basepopup.BasePopupWindow;

public class MarkPopupWindow extends BasePopupWindow {

    // view
    private ImageButton imageButtonMark1;

    private ImageButton imageButtonMark2;

    private ImageButton imageButtonMark3;

    private ImageButton imageButtonColorBlack;

    private ImageButton imageButtonColorBlue;

    private ImageButton imageButtonColorGreen;

    private ImageButton imageButtonColorOrange;

    private ImageButton imageButtonColorRed;

    private ImageButton imageButtonColorWhite;

    private ImageButton imageButtonColorYellow;

    /**
     * Current colour and stroke, kept so that a choice in one group can be reported together with
     * the last value of the other group.
     */
    private int mCurrentColor;

    private int mCurrentStroke;

    public MarkPopupWindow(Context context) {
        super(context);
        mCurrentColor = Color.parseColor(getContext().getString(R.string.mark_white));
        mCurrentStroke = 10;
        // The tablet layout wins when both checks hold; if neither holds, no content view is set
        // here.
        boolean isTablet = DeviceUtils.isTablet(context);
        boolean isPhone = DeviceUtils.isPhone(context);
        if (isTablet)
            setContentView(R.layout.new_popover_view_mark_tablet);
        else if (isPhone)
            setContentView(R.layout.new_popover_view_mark_phone);
    }

    @Override
    public void onViewCreated(View contentView) {
        initView();
        init();
    }

    /**
     * Method references route every stroke button to chooseMarkStroke and every colour button to
     * chooseMarkColor, so the clicked view itself tells which tag to read.
     */
    private final View.OnClickListener markOnClickListener = this::chooseMarkStroke;

    private final View.OnClickListener colorOnClickListener = this::chooseMarkColor;

    private void initView() {

        imageButtonMark1 = (ImageButton) findViewById(R.id.imageButton_mark1);
        imageButtonMark2 = (ImageButton) findViewById(R.id.imageButton_mark2);
        imageButtonMark3 = (ImageButton) findViewById(R.id.imageButton_mark3);
        imageButtonColorBlack = (ImageButton) findViewById(R.id.imageButton_color_black);
        imageButtonColorBlue = (ImageButton) findViewById(R.id.imageButton_color_blue);
        imageButtonColorGreen = (ImageButton) findViewById(R.id.imageButton_color_green);
        imageButtonColorOrange = (ImageButton) findViewById(R.id.imageButton_color_orange);
        imageButtonColorRed = (ImageButton) findViewById(R.id.imageButton_color_red);
        imageButtonColorWhite = (ImageButton) findViewById(R.id.imageButton_color_white);
        imageButtonColorYellow = (ImageButton) findViewById(R.id.imageButton_color_yellow);

        imageButtonMark1.setOnClickListener(markOnClickListener);
        imageButtonMark2.setOnClickListener(markOnClickListener);
        imageButtonMark3.setOnClickListener(markOnClickListener);
        imageButtonColorBlack.setOnClickListener(colorOnClickListener);
        imageButtonColorBlue.setOnClickListener(colorOnClickListener);
        imageButtonColorGreen.setOnClickListener(colorOnClickListener);
        imageButtonColorOrange.setOnClickListener(colorOnClickListener);
        imageButtonColorRed.setOnClickListener(colorOnClickListener);
        imageButtonColorWhite.setOnClickListener(colorOnClickListener);
        imageButtonColorYellow.setOnClickListener(colorOnClickListener);
        highLightView();
    }


    private void init() {
        setBackground(null);
        setPopupGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // Shifts the popup by 15 along the x axis from the position given by the end gravity.
        setOffsetX(15);
        setOutSideTouchable(true);
    }

    /**
     * Sets the initial highlight only and reports nothing to the listener.
     */
    private void highLightView() {
        imageButtonMark1.setSelected(true);
        imageButtonColorRed.setSelected(true);
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return super.onCreateShowAnimation();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return super.onCreateDismissAnimation();
    }

    private void chooseMarkStroke(View mView) {
        imageButtonMark1.setSelected(false);
        imageButtonMark2.setSelected(false);
        imageButtonMark3.setSelected(false);

        // The tag must parse as an integer, e.g. "20" gives stroke 20; a non-numeric tag throws
        // NumberFormatException after the group has already been cleared.
        int tmpStroke = Integer.parseInt(mView.getTag().toString());
        // The listener is called before the field update, with the new stroke and the unchanged
        // current colour.
        if (markListener != null) markListener.onMarkSelected(mCurrentColor, tmpStroke);

        mView.setSelected(true);
        mCurrentStroke = tmpStroke;
    }

    private void chooseMarkColor(View mView) {
        imageButtonColorBlack.setSelected(false);
        imageButtonColorBlue.setSelected(false);
        imageButtonColorGreen.setSelected(false);
        imageButtonColorOrange.setSelected(false);
        imageButtonColorRed.setSelected(false);
        imageButtonColorWhite.setSelected(false);
        imageButtonColorYellow.setSelected(false);

        // Color.parseColor accepts #RRGGBB, #AARRGGBB or a named colour, and otherwise throws
        // IllegalArgumentException after the group has been cleared.
        int tmpColor = Color.parseColor(mView.getTag().toString());
        if (markListener != null) markListener.onMarkSelected(tmpColor, mCurrentStroke);

        mView.setSelected(true);
        mCurrentColor = tmpColor;
    }


    /**
     * Optional; when null, choices still update the selection and fields, but nothing is reported.
     */
    private MarkListener markListener;

    public void setMarkListener(MarkListener listener) {
        this.markListener = listener;
    }

    public interface MarkListener {
        void onMarkSelected(int color, int stroke);
    }
}
