/*
 * Counts down in one-second steps on a java.util.Timer and reports mm:ss text to a TimeListener.
 * startTimer sets the start value, reports it through countInit and then ticks every second. When
 * the count reaches 1000 ms it fires timesUp, and on the next tick it wraps back to MaxTime. The
 * countdown therefore repeats until stopTimer cancels it.
 */
package com.solvevex.android.visualizer.Toolkit;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer {
    private long mCurTime = 0;
    private long mResumeMilli = 1000;
    private long MaxTime = 0;
    private Timer mTimer;
    private TimerTask mTimerTask;
    public TimeListener mTimeListener;

    public CountdownTimer(long MaxTime) {
        this.MaxTime = MaxTime;
    }

    /**
     * curTime and resumeMilli are in milliseconds. Only multiples of 1000 land exactly on 1000;
     * other values step past it and keep decreasing.
     */
    public void startTimer(long curTime, long resumeMilli) {
        if (curTime <= 0) {
            throw new RuntimeException("curTime 必須為 1000 的倍數");
        }
        mCurTime = curTime;
        mResumeMilli = resumeMilli;
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // With no listener a tick returns before decrementing, so the count pauses until
                // one is set.
                if (mTimeListener == null) {
                    return;
                }
                // Example with start 3000 and MaxTime 3000: the first tick shows 00:02, the second
                // fires timesUp and shows 00:01, and the third wraps to 00:03.
                if (mCurTime == 1000) {
                    mCurTime = MaxTime;
                    if (MaxTime == 1000) {
                        mTimeListener.timesUp();
                    }
                } else {
                    mCurTime -= 1000;
                    if (mCurTime == 1000) {
                        mTimeListener.timesUp();
                    }
                }
                mTimeListener.countdown(getCountTimeByLong(mCurTime));
            }
        };
        mTimer.schedule(mTimerTask, 1000,1000);
        // countInit fires only if a listener was set before startTimer.
        if (mTimeListener != null){
            mTimeListener.countInit(getCountTimeByLong(mCurTime));
        }
    }

    /**
     * Both fields are nulled, so a second call does nothing. To resume, call startTimer again with
     * a new start value.
     */
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Converts milliseconds to zero-padded mm:ss. For example, 3,725,000 ms is 3725 s, which gives
     * hour 1, then 125 s, so 2 minutes and 5 seconds, shown as "02:05".
     */
    public String getCountTimeByLong(long finishTime) {
        int totalTime = (int) (finishTime / 1000);//秒
        int hour = 0, minute = 0, second = 0;

        // Hours are dropped; only minutes and seconds are shown
        if (3600 <= totalTime) {
            hour = totalTime / 3600;
            totalTime = totalTime - 3600 * hour;
        }
        if (60 <= totalTime) {
            minute = totalTime / 60;
            totalTime = totalTime - 60 * minute;
        }
        if (0 <= totalTime) {
            second = totalTime;
        }
        StringBuilder sb = new StringBuilder();

        if (minute < 10)
            sb.append("0").append(minute).append(":");
        else sb.append(minute).append(":");

        if (second < 10)
            sb.append("0").append(second);
        else sb.append(second);
        return sb.toString();
    }
    public void setTimeListener(TimeListener timeListener) {
        mTimeListener = timeListener;
    }

    public interface TimeListener {
        void countdown(String countdownTime);

        void timesUp();

        void countInit(String countdownTime);
    }
}
