/*
 * Shows a popup of screen-mode buttons and reports the tapped mode to a listener. The constructor
 * picks a tablet or phone layout, and the library then calls onViewCreated, which binds the four
 * buttons and sets the placement. After that, setPreviewMode can mark the active mode. Each tap on
 * a mode button vibrates, calls the listener and closes the popup. The listener must be set
 * through setListener before a mode button is tapped, since onClick calls it without a check.
 */
package com.solvevex.android.visualizer.BaswePopupWindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.solvevex.android.visualizer.Preview.NewFragment.NewPreviewInterface;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.DeviceUtils;
import com.solvevex.android.visualizer.Vibrate.VibratorManager;

import razerdp.basepopup.BasePopupWindow;

public class ScreenModePopupWindow extends BasePopupWindow implements View.OnClickListener {

    private ImageButton imageButtonSingleScreen;
    private ImageButton imageButtonSplitScreen;
    private ImageButton imageButtonPip;
    private ImageButton imageButtonFloatingWindow;

    private ScreenModePopupWindow.ScreenModeListener screenModeListener;

    public ScreenModePopupWindow(Context context) {
        super(context);
        // The tablet check comes first, so a device that both checks match gets the tablet layout.
        boolean tablet = DeviceUtils.isTablet(context);
        boolean phone = DeviceUtils.isPhone(context);
        if (tablet) {
            setContentView(R.layout.new_popover_view_screen_mode_tablet);
        } else if (phone) {
            setContentView(R.layout.new_popover_view_screen_mode_phone);
        }
    }

    @Override
    public void onViewCreated(View contentView) {
        initView();
        init();
    }

    public void initView() {
        imageButtonSingleScreen = findViewById(R.id.imageButton_single_screen);
        imageButtonSplitScreen = findViewById(R.id.imageButton_split_screen);
        imageButtonPip = findViewById(R.id.imageButton_pip);
        imageButtonFloatingWindow = findViewById(R.id.imageButton_floating_window);

        // The popup itself handles all four buttons, and onClick tells them apart by view id.
        imageButtonSingleScreen.setOnClickListener(this);
        imageButtonSplitScreen.setOnClickListener(this);
        imageButtonPip.setOnClickListener(this);
        imageButtonFloatingWindow.setOnClickListener(this);

    }

    /**
     * Uses the button fields, so it relies on initView having run. It clears three buttons first
     * so at most one stays selected. A mode with no case here, such as FloatingWindow, leaves all
     * three cleared and does not touch the floating-window button.
     */
    public void setPreviewMode(NewPreviewInterface.PreviewMode previewMode) {
        imageButtonSingleScreen.setSelected(false);
        imageButtonSplitScreen.setSelected(false);
        imageButtonPip.setSelected(false);

        switch (previewMode) {
            case Normal:
                imageButtonSingleScreen.setSelected(true);
                break;
            case Split:
                imageButtonSplitScreen.setSelected(true);
                break;
            case PiP:
                imageButtonPip.setSelected(true);
                break;
        }
    }

    private void init() {
        setBackground(null);
        // Places the popup at the end side, centered vertically and shifted 15 along x, and allows
        // outside touches.
        setPopupGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        setOffsetX(15);
        setOutSideTouchable(true);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Stays null when the id matches no button. Then nothing is vibrated or reported, but the
        // popup still closes.
        NewPreviewInterface.PreviewMode previewMode = null;
        if (id == imageButtonSingleScreen.getId()) {
            previewMode = NewPreviewInterface.PreviewMode.Normal;
        } else if (id == imageButtonSplitScreen.getId()) {
            previewMode = NewPreviewInterface.PreviewMode.Split;
        } else if (id == imageButtonPip.getId()) {
            previewMode = NewPreviewInterface.PreviewMode.PiP;
        } else if (id == imageButtonFloatingWindow.getId()) {
            previewMode = NewPreviewInterface.PreviewMode.FloatingWindow;
        }
        if (previewMode != null) {
            VibratorManager.shared().vibrate(0);
            screenModeListener.onSwitchMode(previewMode);
        }
        // Dismissal runs for every click, so picking a mode always closes the popup.
        dismiss();
    }

    @Nullable
    @Override
    protected Animation onCreateShowAnimation() {
        return super.onCreateShowAnimation();
    }

    @Nullable
    @Override
    protected Animation onCreateDismissAnimation() {
        return super.onCreateDismissAnimation();
    }

    public void setListener(ScreenModePopupWindow.ScreenModeListener screenModeListener) {
        this.screenModeListener = screenModeListener;
    }

    public interface ScreenModeListener {
        void onSwitchMode(NewPreviewInterface.PreviewMode mode);
    }
}
