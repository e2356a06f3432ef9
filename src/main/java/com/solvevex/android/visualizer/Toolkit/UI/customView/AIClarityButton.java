/*
 * A button whose look follows its state: when disabled it draws at half opacity, selecting it
 * swaps the text color and the left icon between on and off resources, and XL mode resizes it and
 * its text. setEnabled and setVisibility both set alpha from the enabled state. setSelected and
 * setXLMode both rebuild the left icon from isSelected, so the icon matches the selection
 * whichever of them runs last.
 */
package com.solvevex.android.visualizer.Toolkit.UI.customView;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatButton;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.MathToolkit;

public class AIClarityButton extends AppCompatButton {
    public AIClarityButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the two-argument constructor, the one layout inflation uses, swaps the default
        // background for the rounded gray panel drawable.
        this.setBackground(getContext().getResources().getDrawable(R.drawable.zzz_panel_gray_corner5));

    }
    private boolean isXLMode;
    @Override
    public boolean isFocused() {
        return super.isFocused();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(enabled){
            setAlpha(1);
        }else{
            setAlpha(0.5f);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Reapplies the alpha each time the view is made visible, so it again matches isEnabled: 1
        // when enabled, 0.5 when not.
        if (VISIBLE == visibility) {
            if (isEnabled()) {
                setAlpha(1);
            } else {
                setAlpha(0.5f);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setTextColor(getResources().getColor(selected?R.color.aiClarityOn: R.color.aiClarityOff));
        // Only the left slot gets an icon and the other three are cleared; isSelected() already
        // returns the value just passed to super.
        setCompoundDrawablesWithIntrinsicBounds(isSelected() ? getContext().getResources().getDrawable(R.drawable.ai_clarity_icon_on):getContext().getResources().getDrawable(R.drawable.ai_clarity_icon_off), null, null, null);

    }

    public AIClarityButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * RequiresApi marks this method as needing API level 23 (M) or higher at its call sites.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void setXLMode(boolean isXLMode){
        this.isXLMode=isXLMode;
        int w=isXLMode?180:120;
        int h=isXLMode?60:40;
        // getLayoutParams is null until the view has been given layout params, so this must run
        // after the button is placed in a layout.
        ViewGroup.LayoutParams params=getLayoutParams();
        // The size is 180x60 dp in XL mode and 120x40 dp otherwise, turned into pixels by
        // MathToolkit.dpTopx.
        params.width= (int) MathToolkit.dpTopx(getContext(),w);
        params.height= (int) MathToolkit.dpTopx(getContext(),h);
        setLayoutParams(params);
        setCompoundDrawablesWithIntrinsicBounds(isSelected() ? getContext().getResources().getDrawable(R.drawable.ai_clarity_icon_on):getContext().getResources().getDrawable(R.drawable.ai_clarity_icon_off), null, null, null);
        // The text is 24sp in XL mode and 15sp otherwise.
        setTextSize( TypedValue.COMPLEX_UNIT_SP,isXLMode?24:15);
    }
}
