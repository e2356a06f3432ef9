/*
 * A popup of record, screen record, snapshot and time-lapse buttons, shown on the start side of
 * its anchor. onViewCreated binds the layout, wires the buttons, hides screen record when
 * ScreenRecordManager reports no default support, and applies the preview mode given to the
 * constructor. Record and time lapse are hidden in Split and PiP modes. A click maps the button id
 * to a CameraCaptureFragment.CaptureFunctionType, vibrates, informs the CaptureModeListener and
 * dismisses the popup.
 */
package com.solvevex.android.visualizer.BaswePopupWindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;

import com.solvevex.android.visualizer.MainFragment.CameraCaptureFragment;
import com.solvevex.android.visualizer.Preview.NewFragment.NewPreviewInterface;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Recorder.ScreenRecorder.ScreenRecordManager;
import com.solvevex.android.visualizer.Vibrate.VibratorManager;
import com.solvevex.android.visualizer.databinding.NewPopoverViewCameraModeBinding;

import razerdp.basepopup.BasePopupWindow;

public class CaptureModePopupWindow extends BasePopupWindow implements View.OnClickListener {

    private CaptureModeListener captureModeListener;

    private NewPreviewInterface.PreviewMode mPreviewMode;

    private NewPopoverViewCameraModeBinding binding;


    /**
     * The mode is kept so initView can apply it once the content view has been bound.
     */
    public CaptureModePopupWindow(Context context, NewPreviewInterface.PreviewMode previewMode) {
        super(context);
        mPreviewMode = previewMode;
        setContentView(R.layout.new_popover_view_camera_mode);
    }


    @Override
    public void onViewCreated(View contentView) {
        binding = NewPopoverViewCameraModeBinding.bind(contentView);
        initView();
        init();
    }


    /**
     * Uses binding, so calling this before onViewCreated has bound the layout throws
     * NullPointerException. Any mode other than Split or PiP shows both buttons again.
     */
    public void initPreviewMode(NewPreviewInterface.PreviewMode previewMode) {
        mPreviewMode = previewMode;
        binding.buttonRecord.setVisibility(previewMode.equals(NewPreviewInterface.PreviewMode.Split) || previewMode.equals(NewPreviewInterface.PreviewMode.PiP) ? View.GONE : View.VISIBLE);
        binding.buttonTimeLapse.setVisibility(previewMode.equals(NewPreviewInterface.PreviewMode.Split) || previewMode.equals(NewPreviewInterface.PreviewMode.PiP) ? View.GONE : View.VISIBLE);
    }


    private void initView() {
        binding.buttonRecord.setOnClickListener(this);
        binding.buttonScreenRecord.setOnClickListener(this);
        binding.buttonSnapshot.setOnClickListener(this);
        binding.buttonTimeLapse.setOnClickListener(this);

        // Screen record visibility is set only here, not in initPreviewMode, so a later mode
        // change never shows it again.
        if (!ScreenRecordManager.shared().isDefaultSupported()) binding.buttonScreenRecord.setVisibility(View.GONE);

        initPreviewMode(mPreviewMode);
    }


    private void init() {
        setBackground(null);
        // Positions the popup relative to the anchor on its start side, vertically centred, and
        // the negative X offset moves it further toward the start.
        setPopupGravityMode(GravityMode.RELATIVE_TO_ANCHOR);
        setPopupGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        setOffsetX(-15);
        setOutSideTouchable(true);

    }


    @Override
    public void onClick(View v) {
        // chooseCameraMode runs first, so the listener is called before the popup closes.
        chooseCameraMode(v.getId());
        dismiss();
    }


    private void chooseCameraMode(int id) {

        // type stays null for an id that matches none of the four buttons, so there is no
        // vibration and no callback, but onClick still dismisses.
        CameraCaptureFragment.CaptureFunctionType type = null;
        if (id == binding.buttonRecord.getId()) {
            type = CameraCaptureFragment.CaptureFunctionType.RECORDING;
        } else if (id == binding.buttonScreenRecord.getId()) {
            type = CameraCaptureFragment.CaptureFunctionType.SCREEN_RECORD;
        } else if (id == binding.buttonSnapshot.getId()) {
            type = CameraCaptureFragment.CaptureFunctionType.SNAPSHOT;
        } else if (id == binding.buttonTimeLapse.getId()) {
            type = CameraCaptureFragment.CaptureFunctionType.TIME_LAPSE;
        }

        if (type != null) {
            VibratorManager.shared().vibrate(0);
            if (captureModeListener != null) captureModeListener.onCaptureModeSelected(type);
        }
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return super.onCreateShowAnimation();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return super.onCreateDismissAnimation();
    }


    public void setCaptureModeListener(CaptureModeListener captureModeListener) {
        this.captureModeListener = captureModeListener;
    }

    public interface CaptureModeListener {
        void onCaptureModeSelected(CameraCaptureFragment.CaptureFunctionType type);
    }



}
