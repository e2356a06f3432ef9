/*
 * A popover that offers six time-lapse intervals as buttons. It inflates a large or a regular
 * layout depending on the app's UI size. A tap sends the interval in seconds to a delegate and
 * dismisses the popover, and setSelectSec marks the button for a given interval.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.VisualizerApp;
import com.solvevex.android.visualizer.toolkit.ui.PopoverView;

public class TimeLapsePopoverView extends PopoverView {
    @BindView(R.id.imagebutton_1sec)
    ImageButton imagebutton1sec;
    @BindView(R.id.imagebutton_30sec)
    ImageButton imagebutton30sec;
    @BindView(R.id.imagebutton_3sec)
    ImageButton imagebutton3sec;
    @BindView(R.id.imagebutton_5sec)
    ImageButton imagebutton5sec;
    @BindView(R.id.imagebutton_10sec)
    ImageButton imagebutton10sec;
    @BindView(R.id.imagebutton_1min)
    ImageButton imagebutton1min;

    /**
     * Set during field initialization, which runs after the super constructor returns and before
     * configureDefaultLayout, so the layout choice already sees it.
     */
    private boolean isLargeUI = VisualizerApp.isLargeUI();

    /**
     * Null until setDelegate is called; while it is null, clicks do nothing at all.
     */
    private TimeLapsePopoverView.Delegate mDelegate;

    public TimeLapsePopoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureDefaultLayout();
    }

    public TimeLapsePopoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureDefaultLayout();
    }

    private void configureDefaultLayout() {
        // Both layouts must define all six imagebutton ids, because binding requires every
        // @BindView field.
        setContentView(isLargeUI ? R.layout.xl_popover_timelapse_selector : R.layout.popover_timelapse_selector);
        ButterKnife.bind(this, getContentView());
    }

    @OnClick({R.id.imagebutton_1sec, R.id.imagebutton_3sec, R.id.imagebutton_5sec, R.id.imagebutton_10sec, R.id.imagebutton_30sec, R.id.imagebutton_1min})
    public void onViewClicked(View view) {
        // With no delegate the method returns early, so the popover also stays open.
        if (mDelegate == null)
            return;

        // Maps each button to seconds: 1, 3, 5, 10 and 30, and 60 for the one-minute button.
        switch (view.getId()) {
            case R.id.imagebutton_1sec:
                mDelegate.setTimeLapse(1);
                break;
            case R.id.imagebutton_3sec:
                mDelegate.setTimeLapse(3);
                break;
            case R.id.imagebutton_5sec:
                mDelegate.setTimeLapse(5);
                break;
            case R.id.imagebutton_10sec:
                mDelegate.setTimeLapse(10);
                break;
            case R.id.imagebutton_30sec:
                mDelegate.setTimeLapse(30);
                break;
            case R.id.imagebutton_1min:
                mDelegate.setTimeLapse(60);
                break;
        }
        // Reached after any delegate call, including for an id that matched no case.
        dismiss();
    }

    /**
     * Only 1, 3, 5, 10, 30 and 60 select a button, and any other value changes nothing. This
     * method only sets selection and never clears it.
     */
    public void setSelectSec(int sec) {
        switch (sec) {
            case 1:
                imagebutton1sec.setSelected(true);
                break;
            case 3:
                imagebutton3sec.setSelected(true);
                break;
            case 5:
                imagebutton5sec.setSelected(true);
                break;
            case 10:
                imagebutton10sec.setSelected(true);
                break;
            case 30:
                imagebutton30sec.setSelected(true);
                break;
            case 60:
                imagebutton1min.setSelected(true);
        }
    }

    public void setDelegate(TimeLapsePopoverView.Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Receives the chosen interval in seconds, always one of the six values listed in
     * onViewClicked.
     */
    public interface Delegate {
        void setTimeLapse(int sec);
    }

}
