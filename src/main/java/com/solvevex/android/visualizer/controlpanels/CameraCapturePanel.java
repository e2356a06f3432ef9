/*
 * Fragment that runs a capture control panel: a main function button whose action depends on the
 * current CaptureFunctionType, plus snapshot, pause, expand and time-lapse interval buttons.
 * Clicks go through doCurrentFunction, which forwards requests to the OnCapturePanelListener. The
 * host answers through startRecordingSuccess, startRecordingFailed and stopRecordingSuccess, and
 * the two STOP_ modes are entered only from those callbacks, which also swap the visible controls.
 * Recording time is shown on a Chronometer with its own tick formatter, and a time-lapse run uses
 * a CountdownTimer that requests one frame per interval. Requests reach the host only after
 * setCapturePanelListener has supplied a listener.
 */
package com.solvevex.android.visualizer.controlpanels;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvevex.android.visualizer.PopoverView.FunctionPopoverView;
import com.solvevex.android.visualizer.PopoverView.TimeLapsePopoverView2;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.VisualizerApp;
import com.solvevex.android.visualizer.toolkit.CountdownTimer;

public class CameraCapturePanel extends Fragment {
    /**
     * Modes of the main function button. SNAPSHOT, RECORDING, TTS and TIME_LAPSE are chosen from
     * the function popover, while the two STOP_ values mean a recording or time-lapse is running
     * and the button now stops it.
     */
    public enum CaptureFunctionType {
        SNAPSHOT,
        RECORDING,
        TTS,
        STOP_RECORDING,
        TIME_LAPSE,
        STOP_TIME_LAPSE
    }

    private Unbinder unbinder;
    private OnCapturePanelListener mListener;
    /**
     * Current mode, starting as SNAPSHOT; it decides what the function button, the pause button
     * and the host's success callbacks do.
     */
    private CaptureFunctionType mCurrentFunctionType = CaptureFunctionType.SNAPSHOT;
    private long baseTime = 0;
    private boolean isPause = false;
    /**
     * Offset between the chronometer base and the clock, captured at pause and reapplied on resume
     * so paused time is left out; reset to 0 when recording stops.
     */
    private long timeDifference;
    private int timelapseSec = -1;
    /**
     * Frames requested in the current time-lapse run, including the one taken at start; reset to 0
     * when the run stops.
     */
    private int timeLapseFrameCount;
    ConstraintLayout container;
    private CountdownTimer countdownTimer;
    private int imageResource;


    /**
     * Actions the panel asks the host to perform; results come back through the public start/stop
     * success and failure methods.
     */
    public interface OnCapturePanelListener {
        void doTakeTimeLapseFrame();
        void doSnapshot();
        void doRecording(boolean isTimeLapseMode);
        void doStopRecording();
        void doTTS();
        void doPauseRecording(boolean isPause);
    }

    @BindView(R.id.chronometer_record)
    Chronometer chronometerRecord;
    @BindView(R.id.constraintLayout_recording_time)
    ConstraintLayout constraintLayoutRecordingTime;
    @BindView(R.id.imageButton_expands)
    ImageButton imageButtonExpands;
    @BindView(R.id.imagebutton_function)
    ImageButton imagebuttonFunction;
    @BindView(R.id.imagebutton_snapshot)
    ImageButton imagebuttonSnapshot;
    @BindView(R.id.imagebutton_pause)
    ImageButton imagebuttonPause;
    @BindView(R.id.textView_recording_time)
    TextView textViewRecordingTime;
    @BindView(R.id.button_time_lapse)
    Button buttonTimeLapse;
    @BindView(R.id.textView_next_on_second)
    TextView textViewNextOnSecond;
    @BindView(R.id.textView_shooting_sum)
    TextView textViewShootingSum;
    @BindView(R.id.constraintLayout_time_lapse)
    ConstraintLayout constraintLayoutTimeLapse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.controlpanel_capture, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = view.findViewById(R.id.container);
        config_chronometer();
    }

    private void config_chronometer() {
        //different to timer API ,Chronometer is an analog stopwatch counts up in minutes and seconds by default
        chronometerRecord.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // The base is read as an elapsedRealtimeNanos value, so the Base_Time given to
                // startRecordingSuccess has to come from that clock. Example: 125,000 ms elapsed
                // gives mins 2 and secs (125000 - 120000) / 1000 = 5, shown as "02:05".
                long elapsedMillis = (SystemClock.elapsedRealtimeNanos() - chronometer.getBase()) / 1000000L;
                int mins = (int) (elapsedMillis / (1000 * 60));
                int secs = (int) (elapsedMillis - mins * 60 * 1000) / 1000;
                // Replaces the chronometer's own text with zero-padded minutes and seconds;
                // minutes keep growing past 59 instead of rolling into hours.
                chronometer.setText((mins < 10 ? "0" + mins : mins) + ":" + (secs < 10 ? "0" + secs : secs));
            }
        });
        chronometerRecord.stop();
        chronometerRecord.setText("00:00:00");
    }

    @OnClick({R.id.button_time_lapse, R.id.imageButton_expands, R.id.imagebutton_function, R.id.imagebutton_snapshot, R.id.imagebutton_pause})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_time_lapse:
                showTimeLapsePopoverView(view);
                break;
            case R.id.imageButton_expands:
                showFunctionPopoverView(view);
                break;
            case R.id.imagebutton_function:
                doCurrentFunction();
                break;
            case R.id.imagebutton_snapshot:
                doSnapshot();
                break;
            case R.id.imagebutton_pause:
                // The pause button acts only while a recording or time-lapse is running; in any
                // other mode the click is ignored.
                switch (mCurrentFunctionType) {
                    case STOP_RECORDING:
                        doPauseRecording();
                        break;
                    case STOP_TIME_LAPSE:
                        // The button's selected state serves as the pause flag, so it is toggled
                        // first and then read, which keeps the timer and the icon in step.
                        imagebuttonPause.setSelected(!imagebuttonPause.isSelected());
                        countdownTimer.togglePauseTime(imagebuttonPause.isSelected());
                        break;
                }
                break;
        }
    }

    public void startRecordingSuccess(long Base_Time) {
        // Switches the UI only for the mode that issued the request. The function button is
        // re-enabled in every case, undoing the disable done in doCurrentFunction.
        if (mCurrentFunctionType == CaptureFunctionType.RECORDING) {
            //UI
            imageButtonExpands.setVisibility(View.INVISIBLE);
            imagebuttonSnapshot.setVisibility(View.VISIBLE);
            imagebuttonPause.setVisibility(View.VISIBLE);
            constraintLayoutRecordingTime.setVisibility(View.VISIBLE);
            textViewRecordingTime.setText(R.string.Recording);
            int stopResource = VisualizerApp.isLargeUI() ? R.drawable.zzz_xl_ripple_stop : R.drawable.zzz_ripple_stop;
            imagebuttonFunction.setImageResource(stopResource);

            //Timer同步
            chronometerRecord.setBase(Base_Time);
            chronometerRecord.start();
            // From here the function button stops the recording and the pause button pauses it.
            mCurrentFunctionType = CaptureFunctionType.STOP_RECORDING;
        } else if (mCurrentFunctionType == CaptureFunctionType.TIME_LAPSE) {
            startTimeLapseSuccess();
        }
        imagebuttonFunction.setEnabled(true);
    }

    private void startTimeLapseSuccess() {
        buttonTimeLapse.setVisibility(View.INVISIBLE);
        imageButtonExpands.setVisibility(View.INVISIBLE);
        imagebuttonSnapshot.setVisibility(View.VISIBLE);
        imagebuttonPause.setVisibility(View.VISIBLE);
        constraintLayoutTimeLapse.setVisibility(View.VISIBLE);

        imagebuttonFunction.setImageResource(R.drawable.zzz_ripple_time_lapse_stop);

        // The button tag holds the interval in seconds, either as the layout's value or as an
        // Integer after updateTimeLapseButton; for example 5 becomes 5000 ms.
        long timeSecond = Long.parseLong(buttonTimeLapse.getTag().toString()) * 1000;
        countdownTimer = new CountdownTimer(timeSecond);
        countdownTimer.setTimeListener(new CountdownTimer.TimeListener() {
            @Override
            public void countInit(String time) {
                // Timer callbacks are moved onto the UI thread and dropped once the fragment is no
                // longer attached to an activity.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textViewNextOnSecond.setText(time);
                        textViewShootingSum.setText(String.valueOf(timeLapseFrameCount));
                    }
                });
            }

            @Override
            public void countdown(String time) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textViewNextOnSecond.setText(time);
                    }
                });
            }

            @Override
            public void timesUp() {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The count goes up before the frame request, so the displayed total
                        // includes the frame being taken.
                        timeLapseFrameCount++;
                        textViewShootingSum.setText(String.valueOf(timeLapseFrameCount));
                        if (mListener != null) {
                            mListener.doTakeTimeLapseFrame();
                        }
                    }
                });
            }
        });
        countdownTimer.startTimer(timeSecond, 0);
        // The first frame is requested right away rather than after the first interval; later
        // frames come from timesUp.
        mListener.doTakeTimeLapseFrame();
        mCurrentFunctionType = CaptureFunctionType.STOP_TIME_LAPSE;
    }

    private void stopTimeLapseSuccess() {
        buttonTimeLapse.setVisibility(View.VISIBLE);
        imageButtonExpands.setVisibility(View.VISIBLE);
        imagebuttonSnapshot.setVisibility(View.INVISIBLE);
        imagebuttonPause.setVisibility(View.INVISIBLE);
        constraintLayoutTimeLapse.setVisibility(View.INVISIBLE);

        imagebuttonPause.setSelected(false);
        isPause = false;

        imagebuttonFunction.setImageResource(R.drawable.zzz_ripple_time_lapse);

        // Stops the countdown so no more frames are requested after the run ends.
        countdownTimer.destroyTimer();
        timeLapseFrameCount = 0;

        mCurrentFunctionType = CaptureFunctionType.TIME_LAPSE;
        imagebuttonFunction.setEnabled(true);
    }

    /**
     * Only re-enables the function button; the mode is left unchanged so the same request can be
     * tried again.
     */
    public void startRecordingFailed() {
        imagebuttonFunction.setEnabled(true);
    }

    public void stopRecordingSuccess() {
        // Restores the idle controls for whichever mode was running. The chronometer is stopped
        // and the pause offset cleared so the next recording starts from zero.
        if (mCurrentFunctionType == CaptureFunctionType.STOP_RECORDING) {
            imagebuttonSnapshot.setVisibility(View.INVISIBLE);
            imagebuttonPause.setVisibility(View.INVISIBLE);
            imageButtonExpands.setVisibility(View.VISIBLE);

            imagebuttonPause.setSelected(false);
            isPause = false;
            int recordResource = VisualizerApp.isLargeUI() ? R.drawable.zzz_xl_ripple_record : R.drawable.zzz_ripple_record;
            imagebuttonFunction.setImageResource(recordResource);

            timeDifference = 0;
            chronometerRecord.stop();
            constraintLayoutRecordingTime.setVisibility(View.INVISIBLE);
            mCurrentFunctionType = CaptureFunctionType.RECORDING;
        } else if (mCurrentFunctionType == CaptureFunctionType.STOP_TIME_LAPSE) {
            stopTimeLapseSuccess();
        }
        imagebuttonFunction.setEnabled(true);
    }

    /**
     * Uses the container found in onViewCreated, so it must not be called before the view exists.
     */
    public void toggleFullScreen(boolean isfullscreen) {
        container.setVisibility(isfullscreen ? View.GONE : View.VISIBLE);
    }


    // shows the time-lapse button using the interval stored in its tag
    private void setTLbutton(boolean isLargeUI) {
        // Reads the saved interval back from the tag so the label matches it whenever time-lapse
        // mode is chosen.
        buttonTimeLapse.setVisibility(View.VISIBLE);
        timelapseSec = Integer.parseInt(buttonTimeLapse.getTag().toString());
        updateTimeLapseButton(timelapseSec);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is destroyed before unbind nulls the bound views that its callbacks update.
        if (countdownTimer != null) {
            countdownTimer.destroyTimer();
        }
        unbinder.unbind();
    }

    /**
     * RECORDING and STOP_RECORDING disable the function button until the host answers through the
     * success or failure callbacks, which blocks repeated requests in the meantime; the time-lapse
     * cases leave it enabled.
     */
    public void doCurrentFunction() {
        if (mListener == null) {
            return;
        }

        switch (mCurrentFunctionType) {
            case SNAPSHOT:
                mListener.doSnapshot();
                break;
            case RECORDING:
                imagebuttonFunction.setEnabled(false);
                mListener.doRecording(false);
                break;
            case TTS:
                mListener.doTTS();
                break;
            case STOP_RECORDING:
                imagebuttonFunction.setEnabled(false);
                mListener.doStopRecording();
                break;
            case TIME_LAPSE:
                mListener.doRecording(true);
                break;
            case STOP_TIME_LAPSE:
                mListener.doStopRecording();
                break;
        }
    }

    public void doSnapshot() {
        if (null != mListener) {
            mListener.doSnapshot();
        }
    }

    private void doPauseRecording() {
        imagebuttonPause.setSelected(!imagebuttonPause.isSelected());
        boolean isPause = imagebuttonPause.isSelected();
        //UI
        textViewRecordingTime.setText(isPause ? R.string.Pausing : R.string.Recording);

        //Timer同步
        if (isPause) {
            chronometerRecord.stop();
            // Example: with the base at 0 s and a pause at 10 s the difference is -10 s; resuming
            // at 25 s sets the base to 15 s, so the display carries on from 10 s.
            timeDifference = chronometerRecord.getBase() - SystemClock.elapsedRealtimeNanos();
        } else {
            chronometerRecord.setBase(SystemClock.elapsedRealtimeNanos() + timeDifference);
            chronometerRecord.start();
        }

        if (mListener != null) {
            // The host is told only after the local timer has been updated, and it receives the
            // new pause state.
            mListener.doPauseRecording(isPause);
        }
    }

    private void showFunctionPopoverView(View annchor) {
        imageButtonExpands.setSelected(true);
        FunctionPopoverView popoverView = new FunctionPopoverView(getContext());
        popoverView.setFunctionListener(FunctionPopoverListener);
        // Passes the current mode to the popover; the user's choice comes back through
        // FunctionPopoverListener.
        popoverView.setCurrentFunction(mCurrentFunctionType);
        popoverView.showOnTop(annchor);
    }

    private void showTimeLapsePopoverView(View anchor) {
        TimeLapsePopoverView2 popoverView = new TimeLapsePopoverView2(getContext());
        // The popover starts from the current tag value and writes the chosen seconds back through
        // updateTimeLapseButton.
        popoverView.setData(Integer.parseInt(buttonTimeLapse.getTag().toString()), new TimeLapsePopoverView2.Delegate() {
            @Override
            public void setTimeLapse(int sec) {
                updateTimeLapseButton(sec);
            }
        });
        popoverView.showOnTop(anchor);
    }

    /**
     * Only 1, 3, 5, 10, 30 and 60 seconds get a new label, with 60 shown as 1 minute. Any other
     * value keeps the current text but is still stored in the tag, which is what a time-lapse run
     * reads.
     */
    private void updateTimeLapseButton(int sec) {
        String text = (String) buttonTimeLapse.getText();
        switch (sec) {
            case 1:
            case 3:
            case 5:
            case 10:
            case 30:
                text = sec + "\n" + getString(R.string.SEC);
                break;
            case 60:
                text = 1 + "\n" + getString(R.string.Min);
                break;
        }
        buttonTimeLapse.setText(text);
        buttonTimeLapse.setTag(sec);
    }

    //- function
    private final FunctionPopoverView.Listener FunctionPopoverListener = new FunctionPopoverView.Listener() {

        @Override
        public void selectFunction(CaptureFunctionType functionType) {
            final boolean isLargeSize = VisualizerApp.isLargeUI();
            switch (functionType) {
                case SNAPSHOT:
                    imageResource = isLargeSize ? R.drawable.zzz_xl_ripple_snapshot : R.drawable.zzz_ripple_snapshot;
                    imagebuttonFunction.setImageResource(imageResource);
                    buttonTimeLapse.setVisibility(View.GONE);
                    mCurrentFunctionType = functionType;
                    break;
                case TIME_LAPSE:
                    imageResource = isLargeSize ? R.drawable.zzz_xl_ripple_time_lapse : R.drawable.zzz_ripple_time_lapse;
                    imagebuttonFunction.setImageResource(imageResource);
                    buttonTimeLapse.setVisibility(View.VISIBLE);
                    mCurrentFunctionType = functionType;
                    setTLbutton(VisualizerApp.isLargeUI());
                    break;
                case RECORDING:
                    imageResource = isLargeSize ? R.drawable.zzz_xl_ripple_record : R.drawable.zzz_ripple_record;
                    imagebuttonFunction.setImageResource(imageResource);
                    buttonTimeLapse.setVisibility(View.GONE);
                    mCurrentFunctionType = functionType;
                    break;
                case TTS:
                    imageResource = isLargeSize ? R.drawable.zzz_xl_ripple_tts : R.drawable.zzz_ripple_tts;
                    imagebuttonFunction.setImageResource(imageResource);
                    buttonTimeLapse.setVisibility(View.GONE);
                    mCurrentFunctionType = functionType;
                    break;
            }
        }

        @Override
        public void onDismiss() {
            // Clears the selected state that the expand button was given when the popover opened.
            imageButtonExpands.setSelected(false);
        }
    };

    /**
     * Until this is called, clicks on the function and snapshot buttons do nothing.
     */
    public void setCapturePanelListener(OnCapturePanelListener onCapturePanelListener) {
        mListener = onCapturePanelListener;
    }


}
