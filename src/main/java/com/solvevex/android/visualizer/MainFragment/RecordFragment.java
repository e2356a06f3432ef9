/*
 * Shows recording and time-lapse status overlays driven by calls from outside. start makes the
 * matching overlay visible: a running chronometer for video or screen recording, or a frame
 * counter and seconds text for time lapse. onTakeTimeLapseFrame and onTimeCountdown update the
 * time-lapse overlay, and stop vibrates and hides the overlay again. View changes are posted to
 * the UI thread, so these methods can be called from other threads once the view exists.
 */
package com.solvevex.android.visualizer.MainFragment;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solvevex.android.visualizer.Vibrate.VibratorManager;
import com.solvevex.android.visualizer.databinding.NewFragmentRecordBinding;

public class RecordFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();

    private NewFragmentRecordBinding binding;

    private int timeLapseFrameCount;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = NewFragmentRecordBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        init();
    }

    private void initView() {

    }

    private void init() {
        initChronometer();
    }

    /**
     * The tick listener replaces the chronometer's own text with an mm:ss value computed against
     * SystemClock.elapsedRealtimeNanos(), so the base passed to start must be on that nanosecond
     * clock. For example, 125,000 ms elapsed gives 2 minutes and 5 seconds, shown as "02:05"; from
     * 100 minutes on, the minutes take three digits.
     */
    private void initChronometer() {
        binding.includeRecord.chronometerRecord.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                long elapsedMillis = (SystemClock.elapsedRealtimeNanos() - chronometer.getBase()) / 1000000;
                int minutes = (int) (elapsedMillis / (1000 * 60));
                int sec = (int) (elapsedMillis - (minutes * 1000 * 60)) / 1000;
                chronometer.setText(((minutes < 10 ? "0" + minutes : minutes) + ":" + (sec < 10 ? "0" + sec : sec)));
            }
        });
        binding.includeRecord.chronometerRecord.stop();
        // Stopped and preset to 00:00 so the overlay shows zero until a recording starts.
        binding.includeRecord.chronometerRecord.setText("00:00");
    }

    private void onRecordingUI(long base) {
        requireActivity().runOnUiThread(
                () -> {
                    binding.includeRecord.getRoot().setVisibility(View.VISIBLE);
                    binding.includeRecord.chronometerRecord.setBase(base);
                    binding.includeRecord.chronometerRecord.start();
                }
        );
    }

    private void onTimeLapseUI(String sec) {
        // An empty seconds string leaves the time-lapse overlay hidden.
        if (TextUtils.isEmpty(sec)) return;
        requireActivity().runOnUiThread(
                () -> {
                    binding.includeTimeLapse.getRoot().setVisibility(View.VISIBLE);
                    // Only the displayed count is reset here; the frame counter field is zeroed in
                    // stop.
                    binding.includeTimeLapse.textViewCount.setText("0");
                    binding.includeTimeLapse.textViewSec.setText(sec);
                }
        );
    }

    /**
     * For RECORDING and SCREEN_RECORD, param must be a Long base for the chronometer; for
     * TIME_LAPSE, its toString() becomes the initial seconds text, so it must not be null. Other
     * types are ignored.
     */
    public void start(CameraCaptureFragment.CaptureFunctionType functionType, Object param) {
        switch (functionType) {
            case RECORDING:
            case SCREEN_RECORD:
                onRecordingUI((Long) param);
                break;
            case TIME_LAPSE:
                onTimeLapseUI(param.toString());
                break;
        }
    }

    public void onTakeTimeLapseFrame() {
        requireActivity().runOnUiThread(
                () -> {
                    // Incremented on the UI thread, so increments from different calling threads
                    // are applied one at a time there.
                    timeLapseFrameCount++;
                    binding.includeTimeLapse.textViewCount.setText(String.valueOf(timeLapseFrameCount));
                }
        );
    }

    public void onTimeCountdown(String sec) {
        requireActivity().runOnUiThread(() -> binding.includeTimeLapse.textViewSec.setText(sec));
    }

    public void stop(CameraCaptureFragment.CaptureFunctionType captureRecordingType) {
        Log.d(TAG, "onRecordingStop :" + captureRecordingType);
        // Vibrates on every call, whatever the type; only the STOP_ types then hide an overlay.
        VibratorManager.shared().vibrate(1);

        requireActivity().runOnUiThread(
                () -> {
                    switch (captureRecordingType) {
                        case STOP_RECORDING:
                        case STOP_SCREEN_RECORD:
                            binding.includeRecord.chronometerRecord.stop();
                            binding.includeRecord.getRoot().setVisibility(View.INVISIBLE);
                            break;
                        case STOP_TIME_LAPSE:
                            binding.includeTimeLapse.getRoot().setVisibility(View.INVISIBLE);
                            timeLapseFrameCount = 0;
                            break;
                    }
                }
        );
    }
}
