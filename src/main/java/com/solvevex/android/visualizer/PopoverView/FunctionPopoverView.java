/*
 * Shows a popover of capture-function buttons (snapshot, recording, time lapse) and reports the
 * chosen function to a listener. The caller hides the button for the function already in use with
 * setCurrentFunction and registers a Listener with setFunctionListener. A tap sends selectFunction
 * and then dismisses, and every dismiss calls the listener's onDismiss. The listener is held
 * weakly, so callbacks are skipped once it is no longer reachable.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.VisualizerApp;
import com.solvevex.android.visualizer.controlpanels.CameraCapturePanel;
import com.solvevex.android.visualizer.toolkit.ui.PopoverView;

import java.lang.ref.WeakReference;

public class FunctionPopoverView extends PopoverView {
    @BindView(R.id.imagebutton_snapshot)
    ImageButton imagebuttonSnapshot;
    @BindView(R.id.imagebutton_record)
    ImageButton imagebuttonRecord;
    @BindView(R.id.imagebutton_tts)
    ImageButton imagebuttonTts;
    @BindView(R.id.imagebutton_time_lapse)
    ImageButton imagebuttonTimeLapse;
    private Unbinder unbinder;
    private Context mContext;
    /**
     * Weak so the popover does not keep its listener alive; null until setFunctionListener is
     * called.
     */
    private WeakReference<Listener> mListener;

    public interface Listener {
        void selectFunction(CameraCapturePanel.CaptureFunctionType buttonId);

        void onDismiss();
    }

    public FunctionPopoverView(Context context) {
        super(context);
        mContext = context;
        configureDefaultLayout();
    }

    public FunctionPopoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureDefaultLayout();
    }

    public FunctionPopoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureDefaultLayout();
    }

    private void configureDefaultLayout() {
        // The large layout is used when VisualizerApp.isLargeUI() is true; fields are bound
        // against this view itself.
        setContentView(VisualizerApp.isLargeUI() ?
                R.layout.xl_popover_camera_function_selector : R.layout.popover_camera_function_selector);
        unbinder = ButterKnife.bind(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (mListener != null) {
            Listener listener = mListener.get();
            if (listener != null)
                listener.onDismiss();
        }
    }

    public void setCurrentFunction(CameraCapturePanel.CaptureFunctionType currentFunction) {
        // Only SNAPSHOT, RECORDING and TIME_LAPSE hide a button; any other value leaves all
        // buttons visible, and nothing here shows a hidden button again.
        switch (currentFunction) {
            case SNAPSHOT:
                imagebuttonSnapshot.setVisibility(View.GONE);
                break;
            case RECORDING:
                imagebuttonRecord.setVisibility(View.GONE);
                break;
            case TIME_LAPSE:
                imagebuttonTimeLapse.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The TTS button is bound but has no click handling here.
     */
    @OnClick({R.id.imagebutton_snapshot, R.id.imagebutton_record, R.id.imagebutton_time_lapse})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.imagebutton_snapshot:
                clickView(CameraCapturePanel.CaptureFunctionType.SNAPSHOT);
                break;
            case R.id.imagebutton_record:
                clickView(CameraCapturePanel.CaptureFunctionType.RECORDING);
                break;
            case R.id.imagebutton_time_lapse:
                clickView(CameraCapturePanel.CaptureFunctionType.TIME_LAPSE);
                break;
        }
    }

    /**
     * On a tap the listener gets selectFunction and then onDismiss from dismiss(); without a
     * listener the tap only closes the popover.
     */
    private void clickView(CameraCapturePanel.CaptureFunctionType captureFunctionType) {
        if (mListener != null) {
            Listener listener = mListener.get();

            if (listener != null)
                listener.selectFunction(captureFunctionType);
        }
        dismiss();
    }

    public void setFunctionListener(Listener listener) {
        mListener = new WeakReference<>(listener);
    }

}
