/*
 * Shows the current zoom factor as a small centered label that appears on each change and hides
 * itself 800 ms later. observeZoomValue subscribes to the controller's liveDataZoom. Each new
 * value shows the layout, rewrites the label, may vibrate, and then schedules the hide.
 * previousZoom carries the last value from one change to the next, and the vibration check reads
 * it before it is updated.
 */
package com.solvevex.android.visualizer.Toolkit.UI.customView;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.MatrixController;
import com.solvevex.android.visualizer.Vibrate.VibratorManager;

import java.text.DecimalFormat;

public class ZoomValueLayout extends ConstraintLayout {
    private final String TAG = getClass().getSimpleName();

    private MatrixController mMatrixController;
    private TextView textViewZoomValue;
    /**
     * Created on the constructing thread's looper; it holds only the pending hide callbacks.
     */
    private final Handler handler = new Handler();
    private final int HIDE_DELAY = 800;  // 毫秒
    private float previousZoom;
    /**
     * #.# drops a trailing .0, so 2.0 shows as 2 and 3.46 as 3.5.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("#.#");
    private Context mContext;

    public ZoomValueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomValueLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        decimalFormat.setMaximumFractionDigits(1); // 最多保留一位小數
        initTextView();
    }

    private void initTextView() {
        textViewZoomValue = new TextView(getContext());
        textViewZoomValue.setTextColor(Color.WHITE);
        textViewZoomValue.setTextSize(13);
        // ConstraintSet.clone throws if any child lacks an id, so the new TextView gets one before
        // the set is cloned.
        textViewZoomValue.setId(R.id.constraintLayout_zoom_value);
        this.addView(textViewZoomValue);
        // clone copies the current constraints, the two center calls pin the label to the parent
        // on both axes, and applyTo writes them back.
        ConstraintSet set = new ConstraintSet();
        set.clone(this);
        set.centerHorizontally(textViewZoomValue.getId(), ConstraintSet.PARENT_ID);
        set.centerVertically(textViewZoomValue.getId(), ConstraintSet.PARENT_ID);
        set.applyTo(this);
    }

    public void observeZoomValue(MatrixController matrixController) {
        mMatrixController = matrixController;
        LiveData<Float> liveDataZoom = mMatrixController.liveDataZoom;
        // Removing first keeps repeated calls from adding the observer twice; observeForever
        // ignores lifecycles, so the observer keeps receiving values until it is removed.
        liveDataZoom.removeObserver(zoomValueObserver);
        liveDataZoom.observeForever(zoomValueObserver);
    }

    private final Observer zoomValueObserver = new Observer<Float>() {
        @Override
        public void onChanged(Float zoom) {
            // The Float unboxes for this comparison, so an equal numeric value is skipped.
            if (zoom == previousZoom) return;

            // Order matters: vibration reads previousZoom before it is overwritten, and onTouchUp
            // sets a new hide timer after onTouchDown has cancelled the old one, so a run of
            // changes keeps the label up.
            onTouchDown();
            updateText(zoom);
            vibration(zoom);

            previousZoom = zoom;
            onTouchUp();
        }
    };

    private void updateText(float zoom) {
        // 取到小數一位數  ex:2x
        String text = decimalFormat.format(zoom) + "x";
        // 根據 zoom 值，進行文字處理 ex:1x (原始倍率)      3.5x (符合螢幕倍率) 數值需看機型
        text += zoom == 1.0f ? " (" + mContext.getString(R.string.Original_ratio) + ")" : zoom == mMatrixController.getFitToFullScale() ? " (" + mContext.getString(R.string.Fit_ratio) + ")" : "";
        textViewZoomValue.setText(text);
    }

    private void vibration(float zoom) {
        // 根據 zoom 值，啟動振動
        if (zoom == 1.0f) {
            VibratorManager.shared().vibrate(0); // 原始倍率
            return;
        }

        // The casts cut off the fraction, so only a change in the whole part vibrates: 1.9 to 2.1
        // gives 1 against 2 and vibrates, while 2.1 to 2.9 does not.
        int previousZoomInt = (int) previousZoom;
        int zoomInt = (int) zoom;

        if (Math.abs(previousZoomInt - zoomInt) != 0) {
            VibratorManager.shared().vibrate(0); // 跨整數
            return;
        }

        // Reached only when the value is not 1.0 and no whole number was crossed.
        if (zoom == mMatrixController.getFitToFullScale()) {
            VibratorManager.shared().vibrate(0); // 符合頻幕
        }
    }
    /**
     * 會在其他用到這個observer的地方下呼叫
     * */
    public void onTouchDown() {
        // A null token removes every pending callback, which cancels any queued hide.
        handler.removeCallbacksAndMessages(null);
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }
    /**
     * 會在其他用到這個observer的地方下呼叫
     * */
    public void onTouchUp() {
        // After 800 ms the layout goes GONE if it is still visible, unless onTouchDown cancels the
        // callback first.
        handler.postDelayed(() -> {
            // 隱藏ZoomValue
            if (getVisibility() == VISIBLE) {
                setVisibility(GONE);
            }
        }, HIDE_DELAY);
    }
}
