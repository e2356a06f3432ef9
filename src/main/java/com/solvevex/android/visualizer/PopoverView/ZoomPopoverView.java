/*
 * Shows a popover for adjusting a zoom factor in tenths, with two layouts chosen by isLargeUI: the
 * regular one drives a seek bar whose progress p stands for (p + 10) / 10 x, while the large one
 * steps two text labels directly. setZoomData must be called after construction to supply the
 * MatrixController, the reference view and the listener; until then the zoom handlers skip both
 * the controller and the listener. Each applied zoom is written to the MatrixController and
 * reported through OnAdjusterListener. Changes from the controller's LiveData flow back into the
 * seek bar until the popover is dismissed. Holding a step button repeats it: a background thread
 * polls the press and posts messages to a Handler that performs the click.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.solvevex.android.visualizer.MainActivity;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.VisualizerApp;
import com.solvevex.android.visualizer.toolkit.MathToolkit;
import com.solvevex.android.visualizer.toolkit.MatrixController;
import com.solvevex.android.visualizer.toolkit.ui.PopoverView;
import com.solvevex.android.visualizer.toolkit.ui.customView.PopoverBeak;

import java.lang.ref.WeakReference;

public class ZoomPopoverView extends PopoverView implements View.OnTouchListener {
    /**
     * Field initializers run before the constructor body, so configureDefaultLayout already sees
     * this value; it picks the layout and whether the seek bar or the text labels carry the zoom.
     */
    boolean isLargeUI = VisualizerApp.isLargeUI();
    @BindView(R.id.textView_zoom_number)
    TextView textViewZoomNumber;
    @BindView(R.id.textView_zoom_value1)
    TextView textViewZoomValue1;
    @BindView(R.id.textView_zoom_value2)
    TextView textViewZoomValue2;
    @BindView(R.id.linearLayout)
    LinearLayout linearLayout;
    @BindView(R.id.seekBar_Zoom)
    SeekBar seekBarZoom;

    @BindView(R.id.imagebutton_increase)
    ImageButton imagebuttonIncrease;
    @BindView(R.id.imagebutton_reduce)
    ImageButton imagebuttonReduce;
    @BindView(R.id.PopoverBeak)
    PopoverBeak PopoverBeak;
    /**
     * Null until setZoomData; the zoom handlers test it before touching either the listener or
     * mMatrixController.
     */
    OnAdjusterListener mListener;
    private Context mContext;
    private View mReferenceView;
    private MatrixController mMatrixController;
    // Notify view for Zoom value change
    private final Observer<Float> zoomObserver = new Observer<Float>() {
        @Override
        public void onChanged(Float aFloat) {
            // Inverse of the seek bar mapping, truncating past tenths: 2.57 gives 25 - 10 = 15,
            // which the seek bar shows as 2.5x.
            int progress = (int) (aFloat * 10) - 10;
            // Setting progress fires onProgressChanged, so the value is also written back to the
            // matrix controller and the listener, not just displayed.
            seekBarZoom.setProgress(progress, true);
        }
    };
    private PopoverView.Delegate PopoverViewDelegate = new PopoverView.Delegate() {
        @Override
        public void setPeakMarginTop(int mOverTop) {

            // Aligns the beak with the reference view's vertical middle, shifted up by 10dp: with
            // mOverTop 200, a reference height of 80 and 10dp = 20px, the margin is 200 + 40 - 20
            // = 220. It needs mReferenceView from setZoomData.
            int topMargin = mOverTop + mReferenceView.getHeight() / 2 - (int) MathToolkit.dpTopx(mContext, 10);
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) PopoverBeak.getLayoutParams();
            marginParams.topMargin = topMargin;
            PopoverBeak.setLayoutParams(marginParams);
        }
    };
    /**
     * Built on the constructing thread, so it uses that thread's Looper and the repeated clicks
     * run there, not on the polling thread.
     */
    private LongClickHandler handler = new LongClickHandler(this);

    public ZoomPopoverView(Context context) {
        super(context);
        mContext = context;
        configureDefaultLayout();
    }

    public ZoomPopoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        configureDefaultLayout();
    }

    public ZoomPopoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        configureDefaultLayout();
    }

    /**
     * Inflates the chosen layout and binds its views; only the regular layout gets the seek bar
     * listener, since in the large layout zoom changes go through the text labels.
     */
    private void configureDefaultLayout() {
        int layoutId = isLargeUI ? R.layout.xl_popover_camera_adjuster_zoom : R.layout.popover_camera_adjuster_zoom;
        setContentView(layoutId);
        ButterKnife.bind(this, getContentView());
        if (!isLargeUI) {
            initSeekbar();
        }
        setDelegate(PopoverViewDelegate);
    }

    private void initSeekbar() {
        seekBarZoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 maps to 1.0x and each step adds 0.1x, e.g. 15 gives 2.5x.
                float zoom = (progress + 10) / 10f;
                // Before setZoomData only the label below is updated.
                if (mListener != null) {
                    mMatrixController.setCenterZoomValue(zoom);
                    mListener.zoomValueChanged(zoom);
                }
                textViewZoomNumber.setText(zoom + "x");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * In the large UI the text labels step by 0.1x directly; otherwise the seek bar moves one step
     * and its listener applies the zoom.
     */
    @OnClick({R.id.imagebutton_increase, R.id.imagebutton_reduce})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.imagebutton_reduce:
                if (isLargeUI) {
                    zoomOut();
                } else {
                    reduceProgress();
                }
                break;
            case R.id.imagebutton_increase:
                if (isLargeUI) {
                    zoomIn();
                } else {
                    increaseProgress();
                }
                break;
        }
    }

    /**
     * Returning true consumes the long press, so no click follows the release; the started thread
     * repeats the matching step while the button stays pressed. Codes 1 and 0 are the message
     * values LongClickHandler maps back to the buttons.
     */
    @OnLongClick(value = {R.id.imagebutton_increase, R.id.imagebutton_reduce})
    public boolean onLongClick(View v) {

        switch (v.getId()) {
            case R.id.imagebutton_increase:
                new Thread(new LongClickThread(imagebuttonIncrease, 1000, 1)).start();
                break;
            case R.id.imagebutton_reduce:
                new Thread(new LongClickThread(imagebuttonReduce, 1000, 0)).start();
                break;
        }
        return true;
    }

    private void zoomIn() {
        // Parses a label such as "2.3x" and adds one tenth in whole tenths so float error does not
        // build up: 2.3 * 10 + 1 = 24, rounded to 24, divided by 10 gives 2.4.
        float zoom = ((float) Math.round(Float.parseFloat(textViewZoomValue1.getText().toString().replace("x", "")) * 10 + 1)) / 10;
        // Caps at 10x and needs the listener from setZoomData; otherwise the labels stay
        // unchanged.
        if (mListener != null && zoom <= 10f) {
            mListener.zoomValueChanged(zoom);
            mMatrixController.setCenterZoomValue(zoom);

            String text = zoom + "x";
            textViewZoomValue1.setText(text);
            textViewZoomValue2.setText(text);
        }
    }

    private void zoomOut() {
        // The value labels are optional bindings and can be null.
        if (textViewZoomValue1 == null) return;
        float zoom = ((float) Math.round(Float.parseFloat(textViewZoomValue1.getText().toString().replace("x", "")) * 10 - 1)) / 10;
        // Floor is 1x: from 1.0 the result 0.9 is rejected.
        if (mListener != null && zoom >= 1f) {
            mListener.zoomValueChanged(zoom);
            mMatrixController.setCenterZoomValue(zoom);

            String text = zoom + "x";
            textViewZoomValue1.setText(text);
            textViewZoomValue2.setText(text);
        }
    }

    private void increaseProgress() {
        int progress = seekBarZoom.getProgress() + 1;
        // Stays within the max set in setZoomData; setProgress then triggers onProgressChanged,
        // which applies the zoom.
        if (progress <= seekBarZoom.getMax()) {
            seekBarZoom.setProgress(progress);
        }
    }

    private void reduceProgress() {
        int progress = seekBarZoom.getProgress() - 1;
        // Progress 0 is the 1.0x floor.
        if (progress >= 0) {
            seekBarZoom.setProgress(progress);
        }
    }

    /**
     * With maxZoomValue 5 the seek bar range becomes 0..50, and a current zoom of 3 starts it at
     * 20.
     */
    public void setZoomData(MatrixController matrixController, int maxZoomValue, View referenceView, OnAdjusterListener onAdjusterListener) {
        mMatrixController = matrixController;
        mReferenceView = referenceView;
        mListener = onAdjusterListener;
        // The cast truncates the current zoom to a whole number, so a zoom of 2.7 starts
        // the seek bar at progress 10 (2.0x) until the observer delivers the exact value.
        int currentZoom = (int) matrixController.getZoomValue();
        seekBarZoom.setMax(maxZoomValue * 10);
        seekBarZoom.setProgress(currentZoom * 10 - 10);
        observeZoomStatus(matrixController);
    }

    /**
     * mContext must be a MainActivity, which serves as the LifecycleOwner; removing the observer
     * on dismiss stops a dismissed popover from receiving updates while the activity lives on.
     */
    private void observeZoomStatus(MatrixController matrixController) {
        matrixController.liveDataZoom.observe((MainActivity) mContext, zoomObserver);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(PopoverView v) {
                matrixController.liveDataZoom.removeObserver(zoomObserver);
            }
        });
    }

    public interface OnAdjusterListener {
        void zoomValueChanged(float value);
    }

    /**
     * Polls the button's pressed state about every millisecond and posts its message on each fifth
     * pass, so roughly every 5 ms plus scheduling delay, until the button is released.
     */
    private class LongClickThread implements Runnable {
        private ImageButton imageButton;//长按的按钮
        private int intervalTime;
        private int num = 0;
        private int message = -1;//使用消息机制，根据不同事件区分

        public LongClickThread(ImageButton btn, int intervalTime, int message) {
            this.imageButton = btn;
            this.intervalTime = intervalTime;
            this.message = message;
        }

        @Override
        public void run() {
            while (imageButton.isPressed()) {
                num++;
                if (num % 5 == 0) {
                    handler.sendEmptyMessage(message);
                }
                SystemClock.sleep(1);
            }
        }
    }

    /**
     * Static with a weak reference so queued messages do not keep the popover alive; messages
     * arriving after it is collected are dropped.
     */
    private static class LongClickHandler extends Handler {
        private WeakReference<ZoomPopoverView> ref;

        LongClickHandler(ZoomPopoverView zoomPopoverView) {
            ref = new WeakReference<>(zoomPopoverView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ZoomPopoverView mRef = ref.get();
            if (mRef != null)
                switch (msg.what) {
                case 1:
                    // callOnClick goes through the bound click listener, so a repeat takes the
                    // same path as a tap.
                    mRef.imagebuttonIncrease.callOnClick();
                    break;
                case 0:
                    mRef.imagebuttonReduce.callOnClick();
                    break;
                }
        }
    }
}
