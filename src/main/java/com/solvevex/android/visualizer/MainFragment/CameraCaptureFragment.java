/*
 * Hosts the capture controls (gallery, capture, camera-mode and time-lapse-seconds buttons) and
 * keeps the current capture mode in mCaptureFunctionType. User actions leave the fragment through
 * two RxJava Observables, one for capture-mode changes and one for capture events such as snapshot
 * or start and stop requests. Results come back through onCaptureMode, which switches the UI
 * between idle and recording states on the UI thread. While a recording runs, the stored type
 * holds the matching STOP_ value, so the next capture-button click emits a stop event.
 */
package com.solvevex.android.visualizer.MainFragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.solvevex.android.visualizer.BaswePopupWindow.CaptureModePopupWindow;
import com.solvevex.android.visualizer.BaswePopupWindow.TimeSecPopupWindow;
import com.solvevex.android.visualizer.GalleryActivity;
import com.solvevex.android.visualizer.MainActivity;
import com.solvevex.android.visualizer.Preview.NewFragment.NewPreviewInterface;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.PermissionManager;

import io.reactivex.rxjava3.core.Emitter;
import io.reactivex.rxjava3.core.Observable;

public class CameraCaptureFragment extends Fragment implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();

    /**
     * Both flags are fixed to phone in onCreateView, so initView wires only the phone layout and
     * the tablet radio-button branches below are skipped.
     */
    private boolean isTablet;
    private boolean isPhone;

    private ImageButton imageButtonGallery, imageButtonCaptureMode, imageButtonCameraMode;
    private Button buttonTimeLapseSec;
    private RadioButton radioButtonSnapshot, radioButtonRecord, radioButtonRecordScreen, radioButtonTimelapse;
    private ConstraintLayout constraintLayoutCapture;

    private CaptureModePopupWindow captureModePopupWindow;
    private TimeSecPopupWindow timeSecPopupWindow;

    /**
     * Holds one of the idle modes (SNAPSHOT, RECORDING, SCREEN_RECORD, TIME_LAPSE) or, during a
     * recording, its STOP_ counterpart; for example, onStartRecordingMode turns RECORDING into
     * STOP_RECORDING and onStopRecordingMode turns it back.
     */
    private CaptureFunctionType mCaptureFunctionType = CaptureFunctionType.SNAPSHOT;

    public enum CaptureFunctionType {SNAPSHOT, RECORDING, SCREEN_RECORD, STOP_RECORDING, STOP_SCREEN_RECORD, TIME_LAPSE, TIME_LAPSE_FRAME, STOP_TIME_LAPSE, PAUSE}

    private NewPreviewInterface.PreviewMode mPreviewMode = NewPreviewInterface.PreviewMode.Normal;

    private Observable captureTypeObservable, captureEventObservable;
    /**
     * Set only when the matching Observable is subscribed; each subscription replaces the stored
     * emitter, so only the latest subscriber receives items.
     */
    private Emitter mCaptureModeEmitter, mCaptureEventEmitter;

    /**
     * Time-lapse interval in seconds; the default 3 matches the Sec3 label that initView puts on
     * the seconds button.
     */
    private int timeSec = 3;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isTablet = false;
        isPhone = true;

        LayoutInflater inflater2 = LayoutInflater.from(getContext());
        // Always inflates the phone layout, consistent with the flags just set.
        return inflater2.inflate(R.layout.new_fragment_capture_phone, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before any click or mode callback runs, since those dereference the
        // button fields.
        initView(view);
        init();
    }

    private void initView(View view) {
        if (isTablet) {
            imageButtonGallery = view.findViewById(R.id.imageButton_gallery);
            imageButtonCaptureMode = view.findViewById(R.id.imageButton_capture_mode);
            buttonTimeLapseSec = view.findViewById(R.id.button_time_lapse_sec);
            radioButtonSnapshot = view.findViewById(R.id.radioButton_snapshot);
            radioButtonRecord = view.findViewById(R.id.radioButton_record);
            radioButtonRecordScreen = view.findViewById(R.id.radioButton_record_screen);
            radioButtonTimelapse = view.findViewById(R.id.radioButton_timelapse);

            imageButtonGallery.setOnClickListener(this);
            imageButtonCaptureMode.setOnClickListener(this);
            buttonTimeLapseSec.setOnClickListener(this);

            String formattedString = getString(R.string.Sec3);
            buttonTimeLapseSec.setText(formattedString);

            radioButtonSnapshot.setOnClickListener(this);
            radioButtonRecord.setOnClickListener(this);
            radioButtonRecordScreen.setOnClickListener(this);
            radioButtonTimelapse.setOnClickListener(this);

        } else if (isPhone) {
            imageButtonGallery = view.findViewById(R.id.imageButton_gallery);
            imageButtonCaptureMode = view.findViewById(R.id.imageButton_capture_mode);
            // Only the phone layout binds the camera-mode button; the tablet path leaves it null.
            imageButtonCameraMode = view.findViewById(R.id.imageButton_camera_mode);
            buttonTimeLapseSec = view.findViewById(R.id.button_time_lapse_sec);

            imageButtonGallery.setOnClickListener(this);
            imageButtonCaptureMode.setOnClickListener(this);
            imageButtonCameraMode.setOnClickListener(this);
            buttonTimeLapseSec.setOnClickListener(this);

            String formattedString = getString(R.string.Sec3);
            buttonTimeLapseSec.setText(formattedString);
        }

        // Bound on both paths; onFullScreenMode toggles its visibility.
        constraintLayoutCapture = view.findViewById(R.id.constraintLayout_capture);
    }

    private void init() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == imageButtonGallery.getId()) {
            // While recording, the gallery button takes a snapshot instead
            if (mCaptureFunctionType.equals(CaptureFunctionType.STOP_RECORDING)
                    || mCaptureFunctionType.equals(CaptureFunctionType.STOP_SCREEN_RECORD)
                    || mCaptureFunctionType.equals(CaptureFunctionType.STOP_TIME_LAPSE)) {
                doCaptureFunction(CaptureFunctionType.SNAPSHOT);

            } else
                toGalleryActivity();

        } else if (id == imageButtonCaptureMode.getId()) {
            // Emits the current type as a capture event: an idle mode starts that capture, and a
            // STOP_ value ends the running one.
            doCaptureFunction(mCaptureFunctionType);

        } else if (id == buttonTimeLapseSec.getId()) {
            showTimeSecPopoverView();

        } else if (imageButtonCameraMode != null && id == imageButtonCameraMode.getId()) {
            showCaptureModePopoverView();
        }

        // Radio buttons exist only in the tablet layout and select an idle capture mode directly.
        if (isTablet) {
            if (id == radioButtonSnapshot.getId()) {
                switchCaptureMode(CaptureFunctionType.SNAPSHOT);

            } else if (id == radioButtonRecord.getId()) {
                switchCaptureMode(CaptureFunctionType.RECORDING);

            } else if (id == radioButtonRecordScreen.getId()) {
                switchCaptureMode(CaptureFunctionType.SCREEN_RECORD);

            } else if (id == radioButtonTimelapse.getId()) {
                switchCaptureMode(CaptureFunctionType.TIME_LAPSE);
            }
        }
    }

    /**
     * Public entry for triggering a capture from elsewhere; simulating a click routes through
     * onClick, so it follows the same mode and recording-state rules as a tap.
     */
    public void doCaptureFunction() {
        imageButtonCaptureMode.performClick();
    }

    private void doCaptureFunction(CaptureFunctionType t) {
        // Events are silently dropped until getCaptureEventObservable has been subscribed.
        if (mCaptureEventEmitter != null) mCaptureEventEmitter.onNext(t);
    }

    public void onCaptureMode(CaptureFunctionType type) {
        // Callers may be on any thread, so view changes are posted to the UI thread; types other
        // than the three start and three stop types are ignored.
        requireActivity().runOnUiThread(
                () -> {
                    switch (type) {
                        case RECORDING:
                        case TIME_LAPSE:
                        case SCREEN_RECORD:
                            onStartRecordingMode(type);
                            break;

                        case STOP_RECORDING:
                        case STOP_TIME_LAPSE:
                        case STOP_SCREEN_RECORD:
                            onStopRecordingMode(type);
                            break;
                    }
                }
        );
    }

    /**
     * Applies an idle mode chosen by the user or forced by onPreviewMode: it updates the capture
     * button image and the stored type, shows the seconds button only for TIME_LAPSE, then
     * publishes the mode.
     */
    private void switchCaptureMode(CaptureFunctionType captureMode) {
        switch (captureMode) {
            case SNAPSHOT:
                imageButtonCaptureMode.setImageResource(R.drawable.new_drawable_capture_tablet_background);
                mCaptureFunctionType = CaptureFunctionType.SNAPSHOT;
                break;

            case RECORDING:
                imageButtonCaptureMode.setImageResource(R.drawable.new_drawable_record_background);
                mCaptureFunctionType = CaptureFunctionType.RECORDING;
                break;

            case SCREEN_RECORD:
                imageButtonCaptureMode.setImageResource(R.drawable.new_drawable_screen_record_background);
                mCaptureFunctionType = CaptureFunctionType.SCREEN_RECORD;
                break;

            case TIME_LAPSE:
                imageButtonCaptureMode.setImageResource(R.drawable.new_drawable_timelapse_background);
                mCaptureFunctionType = CaptureFunctionType.TIME_LAPSE;
                break;
        }
        buttonTimeLapseSec.setVisibility(captureMode.equals(CaptureFunctionType.TIME_LAPSE) ? View.VISIBLE : View.INVISIBLE);
        // Unlike doCaptureFunction there is no null check here, so getCaptureModeObservable must
        // be subscribed before any mode switch or recording callback.
        mCaptureModeEmitter.onNext(captureMode);
    }

    public void onStartRecordingMode(CaptureFunctionType type) {
        Log.d(TAG, "onStartRecordingMode : " + type);
        switch (type) {
            case RECORDING:
                imageButtonCaptureMode.setImageResource(2131230902);
                mCaptureFunctionType = CaptureFunctionType.STOP_RECORDING;
                break;

            case SCREEN_RECORD:
                imageButtonCaptureMode.setImageResource(2131230904);
                mCaptureFunctionType = CaptureFunctionType.STOP_SCREEN_RECORD;
                break;

            case TIME_LAPSE:
                imageButtonCaptureMode.setImageResource(2131230908);
                buttonTimeLapseSec.setVisibility(View.INVISIBLE);
                mCaptureFunctionType = CaptureFunctionType.STOP_TIME_LAPSE;
                break;
        }

        // Mode selection is locked while recording: tablet radio buttons are disabled and dimmed,
        // and the phone camera-mode button is hidden.
        if (isTablet) {
            radioButtonSnapshot.setEnabled(false);
            radioButtonSnapshot.setAlpha(0.5f);

            radioButtonRecord.setEnabled(false);
            radioButtonRecord.setAlpha(0.5f);

            radioButtonRecordScreen.setEnabled(false);
            radioButtonRecordScreen.setAlpha(0.5f);

            radioButtonTimelapse.setEnabled(false);
            radioButtonTimelapse.setAlpha(0.5f);

        } else if (isPhone) imageButtonCameraMode.setVisibility(View.INVISIBLE);

        // The gallery button shows the capture drawable here, matching onClick, which turns
        // gallery clicks into snapshots while a STOP_ type is stored.
        imageButtonGallery.setImageResource(R.drawable.new_drawable_capture_phone_background);

        // Publishes the STOP_ type, not the start type that was passed in.
        mCaptureModeEmitter.onNext(mCaptureFunctionType);
    }

    /**
     * Mirrors onStartRecordingMode: restores the idle type, re-enables mode selection, resets the
     * gallery image and publishes the idle type.
     */
    public void onStopRecordingMode(CaptureFunctionType type) {
        Log.d(TAG, "onStopRecordingMode : " + type);
        switch (type) {
            case STOP_RECORDING:
                imageButtonCaptureMode.setImageResource(2131230903);
                mCaptureFunctionType = CaptureFunctionType.RECORDING;
                break;

            case STOP_SCREEN_RECORD:
                imageButtonCaptureMode.setImageResource(2131230905);
                mCaptureFunctionType = CaptureFunctionType.SCREEN_RECORD;
                break;

            case STOP_TIME_LAPSE:
                imageButtonCaptureMode.setImageResource(2131230909);
                // The seconds button reappears so the interval can be changed before the next time
                // lapse.
                buttonTimeLapseSec.setVisibility(View.VISIBLE);
                mCaptureFunctionType = CaptureFunctionType.TIME_LAPSE;
                break;
        }

        if (isTablet) {
            radioButtonSnapshot.setEnabled(true);
            radioButtonSnapshot.setAlpha(1f);

            radioButtonRecord.setEnabled(true);
            radioButtonRecord.setAlpha(1f);

            radioButtonRecordScreen.setEnabled(true);
            radioButtonRecordScreen.setAlpha(1f);

            radioButtonTimelapse.setEnabled(true);
            radioButtonTimelapse.setAlpha(1f);

        } else if (isPhone) imageButtonCameraMode.setVisibility(View.VISIBLE);

        imageButtonGallery.setImageResource(R.drawable.new_drawable_gallery_background);

        mCaptureModeEmitter.onNext(mCaptureFunctionType);
    }

    public void onFullScreenMode(boolean state) {
        // true hides the capture controls with GONE, so they give up their layout space; false
        // shows them again.
        int visibility = state ? View.GONE : View.VISIBLE;
        constraintLayoutCapture.setVisibility(visibility);
    }

    public CaptureFunctionType getCaptureFunctionType() {
        return mCaptureFunctionType;
    }

    /**
     * Split and PiP preview modes force SNAPSHOT unless a screen recording is running; Normal
     * leaves the mode as it is. The stored preview mode also seeds the capture-mode popup.
     */
    public void onPreviewMode(NewPreviewInterface.PreviewMode previewMode) {
        mPreviewMode = previewMode;

        if (!mCaptureFunctionType.equals(CaptureFunctionType.STOP_SCREEN_RECORD)) {
            switch (previewMode) {
                case Normal:
                    break;
                case Split:
                case PiP:
                    switchCaptureMode(CaptureFunctionType.SNAPSHOT);
                    break;
            }
        }
    }

    /**
     * Tablet only: while drawing, the record and time-lapse radio buttons are removed, and an idle
     * RECORDING or TIME_LAPSE mode falls back to snapshot through a simulated click that runs
     * switchCaptureMode.
     */
    public void onDrawingMode(boolean state) {
        if (isTablet) {
            radioButtonRecord.setVisibility(state ? View.GONE : View.VISIBLE);

            radioButtonTimelapse.setVisibility(state ? View.GONE : View.VISIBLE);

            if (state) {
                if (mCaptureFunctionType.equals(CaptureFunctionType.RECORDING) ||
                        mCaptureFunctionType.equals(CaptureFunctionType.TIME_LAPSE)
                ) radioButtonSnapshot.performClick();
            }
        }
    }

    /**
     * Created lazily and cached, so all callers share one Observable; it can emit only after a
     * subscription has assigned the emitter.
     */
    public Observable getCaptureModeObservable() {
        if (captureTypeObservable == null)
            captureTypeObservable = Observable.create(emitter -> mCaptureModeEmitter = emitter);
        return captureTypeObservable;
    }

    public Observable getCaptureEventObservable() {
        if (captureEventObservable == null)
            captureEventObservable = Observable.create(emitter -> mCaptureEventEmitter = emitter);
        return captureEventObservable;
    }

    public int getTimeSec() {
        return timeSec;
    }

    private void showTimeSecPopoverView() {
        if (timeSecPopupWindow == null) {
            timeSecPopupWindow = new TimeSecPopupWindow(getContext());
            // The chosen seconds are stored even when they have no label; any value other than 1,
            // 3, 5, 10, 30 or 60 leaves the button text empty.
            timeSecPopupWindow.setTimeSecListener(timeSec -> {
                String formattedString;
                switch (timeSec) {
                    case 1:
                        formattedString = getString(R.string.Sec1);
                        break;
                    case 3:
                        formattedString = getString(R.string.Sec3);
                        break;
                    case 5:
                        formattedString = getString(R.string.Sec5);
                        break;
                    case 10:
                        formattedString = getString(R.string.Sec10);
                        break;
                    case 30:
                        formattedString = getString(R.string.Sec30);
                        break;
                    case 60:
                        formattedString = getString(R.string.Sec60);
                        break;
                    default:
                        formattedString = "";
                        break;
                }
                buttonTimeLapseSec.setText(formattedString);
                this.timeSec = timeSec;
            });
        }
        timeSecPopupWindow.showPopupWindow(buttonTimeLapseSec);
    }

    private void showCaptureModePopoverView() {
        // The popup is created once; initPreviewMode refreshes it with the current preview mode on
        // every show.
        if (captureModePopupWindow == null) {
            captureModePopupWindow = new CaptureModePopupWindow(getContext(), mPreviewMode);
            // A choice in the popup goes through switchCaptureMode, so it updates the UI and is
            // published like a radio-button choice.
            captureModePopupWindow.setCaptureModeListener(this::switchCaptureMode);
        }

        captureModePopupWindow.initPreviewMode(mPreviewMode);
        captureModePopupWindow.showPopupWindow(imageButtonCaptureMode);
    }

    public void toGalleryActivity() {
        // Nothing happens if read-storage permission is denied or the activity is gone. Otherwise
        // the current preview fragment's onStop is called directly before GalleryActivity starts.
        PermissionManager.shared().requestReadStoragePermission(getContext(),
                isGranted -> {
                    if (isGranted) {
                        // The cast assumes this fragment is hosted by MainActivity.
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity != null) {
                            Fragment fragment = activity.getCurrentPreviewFragment();
                            if (fragment != null) fragment.onStop();

                            Intent it = new Intent();
                            it.setClass(getActivity(), GalleryActivity.class);
                            requireContext().startActivity(it);
                        }
                    }
                }
        );
    }

}
