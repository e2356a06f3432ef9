/*
 * Shows a popover for adjusting a camera's white balance. It has a seek bar offset by the camera's
 * minimum, a text readout, a lock button that switches between manual and auto mode, and two image
 * views that repeat clicks while long-pressed. After construction binds the layout,
 * setWhiteBalanceData must be called with the camera and the view the popover points at. Slider
 * drags and lock taps write to the camera, LiveData changes move the slider and lock back, and
 * dismissing removes both observers.
 */
package com.solvevex.android.visualizer.PopoverView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.solvevex.android.camerakit.DocCam;
import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.visualizer.MainActivity;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.VisualizerApp;
import com.solvevex.android.visualizer.toolkit.MathToolkit;
import com.solvevex.android.visualizer.toolkit.ui.PopoverView;
import com.solvevex.android.visualizer.toolkit.ui.customView.PopoverBeak;

import java.lang.ref.WeakReference;

public class WhiteBalancePopoverView extends PopoverView {

  @BindView(R.id.button_WB_lock)
  Button buttonWBLock;
  @BindView(R.id.seekBar_whiteBalance)
  SeekBar seekBarWhiteBalance;
  @BindView(R.id.textView_wb_value)
  TextView textViewWbValue;
  @BindView(R.id.PopoverBeak)
  PopoverBeak PopoverBeak;
  @BindView(R.id.imageView_wb_k1m)
  ImageView imageViewWbK1m;
  @BindView(R.id.imageView_wb_k5m)
  ImageView imageViewWbK5m;

  /**
   * Must be a MainActivity, because observeWBStatus casts it to one to use it as the LiveData
   * lifecycle owner.
   */
  private Context mContext;
  private ICCamera mCamera;
  private final boolean isLargeUI = VisualizerApp.isLargeUI();
  /**
   * Progress p maps to the value p + minWhiteBalance, so with a minimum of 2000 and a maximum of
   * 7500 the bar runs from 0 to 5500 and progress 3000 means 5000.
   */
  private int maxWhiteBalance, minWhiteBalance;
  private final Observer<Integer> wbObserver = new Observer<Integer>() {
    @Override
    public void onChanged(Integer data) {
      updateProgress(data);
    }
  };
  private final Observer<Boolean> wbLockObserver = new Observer<Boolean>() {
    @Override
    public void onChanged(Boolean data) {
      buttonWBLock.setSelected(data);
    }
  };
  private View mReferenceView;
  private final Delegate PopoverViewDelegate = new Delegate() {

    @Override
    public void setPeakMarginTop(int top) {
      // Centres the beak on the reference view and lifts it by the value MathToolkit.dpTopx
      // returns for 10. With top 100, a view 61 high and a returned 20, the margin is 100 + 30 -
      // 20 = 110, and the integer division drops the half. This needs mReferenceView set by
      // setWhiteBalanceData first.
      int margin = top + mReferenceView.getHeight() / 2 - (int) (MathToolkit.dpTopx(mContext, 10));
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
          PopoverBeak.getLayoutParams();
      layoutParams.topMargin = margin;
      PopoverBeak.setLayoutParams(layoutParams);
    }
  };
  /**
   * The handler is created with the view, so it binds to the Looper of the thread building the
   * popover, and messages from LongClickThread are handled there.
   */
  private final LongClickHandler handler = new LongClickHandler(this);

  public WhiteBalancePopoverView(Context context) {
    super(context);
    mContext = context;
    configureDefaultLayout();
  }

  public WhiteBalancePopoverView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    configureDefaultLayout();
  }

  public WhiteBalancePopoverView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mContext = context;
    configureDefaultLayout();
  }

  @Override
  public void dismiss() {
    super.dismiss();
  }

  private void configureDefaultLayout() {

    // ButterKnife.bind needs the content view inflated, and configSeekbar needs the bound seek
    // bar, so these steps must keep this order.
    setContentView(R.layout.popover_camera_adjuster_whitebalance);
    ButterKnife.bind(this, getContentView());
    setDelegate(PopoverViewDelegate);
    configSeekbar();
  }

  private void configSeekbar() {

    seekBarWhiteBalance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        Log.d("onProgressChanged", "Progress : " + progress + "   fromUser : " + fromUser);
        int wbValue = progress + minWhiteBalance;
        updateSeekBarText(wbValue);

        // Only user drags reach the camera, which stops LiveData-driven updates from echoing back.
        // A drag also selects the lock, which is the state setWhiteBalanceData uses for manual
        // mode.
        if (mCamera != null && fromUser) {
          mCamera.setWhiteBalanceValue(wbValue);
          if (!buttonWBLock.isSelected()) {
            buttonWBLock.setSelected(true);
          }
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });
  }

  private void updateSeekBarText(int wbValue) {
    String wbstring = String.valueOf(wbValue);
    textViewWbValue.setText(wbstring);
  }

  // Programmatic change: onProgressChanged sees fromUser = false and does not write to the camera
  private void updateProgress(int wbValue) {
    int wbprogress = wbValue - minWhiteBalance;
    seekBarWhiteBalance.setProgress(wbprogress, true);
  }

  public void setWhiteBalanceData(ICCamera camera, View view) {
    mCamera = camera;
    mReferenceView = view;

    maxWhiteBalance = camera.getWhiteBalanceValue(ICCamera.ValueType.maximum);
    minWhiteBalance = camera.getWhiteBalanceValue(ICCamera.ValueType.minimum);
    int current = camera.getWhiteBalanceValue(ICCamera.ValueType.current);
    // The range is set before the first updateProgress so that the current value is not clamped to
    // an older maximum.
    seekBarWhiteBalance.setMax(maxWhiteBalance - minWhiteBalance);
    updateProgress(current);

    boolean canAuto = camera.isSupportWhiteBalanceMode();
    // INVISIBLE rather than GONE keeps the button's space in the layout when the camera lacks a
    // selectable mode.
    buttonWBLock.setVisibility(canAuto ? View.VISIBLE : View.INVISIBLE);
    if (canAuto) {
      buttonWBLock.setCompoundDrawablesWithIntrinsicBounds((isLargeUI ? R.drawable.zzz_xl_button_check : R.drawable.zzz_button_check), 0, 0, 0);
      buttonWBLock.setSelected(camera.getWhiteBalanceMode() == ICCamera.WhiteBalanceMode.manual);
    }

    observeWBStatus(camera);
  }

  @OnClick
  public void onViewClicked(View view) {

    if (mCamera == null) {
      return;
    }

    switch (view.getId()) {
      case R.id.button_WB_lock:
        // Toggles first, then acts on the new state. Selecting writes the slider's current value
        // (progress plus minimum) to the camera, and deselecting returns the camera to auto mode.
        buttonWBLock.setSelected(!buttonWBLock.isSelected());
        if (buttonWBLock.isSelected()) {
          int progress = seekBarWhiteBalance.getProgress();
          int wbValue = progress + minWhiteBalance;
          mCamera.setWhiteBalanceValue(wbValue);
        } else {
          mCamera.setWhiteBalanceMode(ICCamera.WhiteBalanceMode.auto);
        }
        break;
    }
  }

  @OnLongClick
  public boolean onLongClicked(View view) {
    switch (view.getId()) {
      case R.id.imageView_wb_k1m:
        // Each long press starts its own thread. The last argument becomes msg.what, which
        // LongClickHandler maps back to this same view.
        new Thread(new LongClickThread(imageViewWbK1m, 1000, 0)).start();
        break;
      case R.id.imageView_wb_k5m:
        new Thread(new LongClickThread(imageViewWbK5m, 1000, 1)).start();
        break;
    }
    // Returning true marks the long press as handled, so Android does not also deliver a plain
    // click when the finger lifts.
    return true;
  }

  private void observeWBStatus(final ICCamera camera) {
    final DocCam.CameraProperty cameraProperty = DocCam.CameraProperty.WhiteBalance;

    final LiveData<Integer> wbLiveData = camera.getIntegerLiveData(cameraProperty);
    if (wbLiveData != null) {
      // Using the activity as owner ties delivery to its lifecycle. Either LiveData may be null,
      // and then that side is simply not observed.
      wbLiveData.observe((MainActivity) mContext, wbObserver);
    }

    final LiveData<Boolean> wbLock = camera.getBooleanLiveData(cameraProperty);
    if (wbLock != null) {
      wbLock.observe((MainActivity) mContext, wbLockObserver);
    }

    setOnDismissListener(new OnDismissListener() {
      @Override
      public void onDismiss(PopoverView view) {
        if (wbLiveData != null) {
          wbLiveData.removeObserver(wbObserver);
        }

        if (wbLock != null) {
          wbLock.removeObserver(wbLockObserver);
        }
      }
    });
  }

  private static class LongClickHandler extends Handler {

    /**
     * A weak reference keeps queued messages from holding a dismissed popover alive; when the
     * reference is cleared, handleMessage drops the message.
     */
    private WeakReference<WhiteBalancePopoverView> ref;

    LongClickHandler(WhiteBalancePopoverView view) {
      ref = new WeakReference<>(view);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      WhiteBalancePopoverView view = ref.get();

      if (view != null) {
        // The what values 0 and 1 come from onLongClicked, and callOnClick runs the view's click
        // listener on this Handler's thread.
        switch (msg.what) {
          case 0:
            view.imageViewWbK1m.callOnClick();
            break;
          case 1:
            view.imageViewWbK5m.callOnClick();
            break;
        }
      }
    }
  }

  private class LongClickThread implements Runnable {

    private ImageView imageView;
    private int num, intervalTime, message;

    public LongClickThread(ImageView imageView, int intervalTime, int message) {
      this.imageView = imageView;
      this.intervalTime = intervalTime;
      this.message = message;
    }

    @Override
    public void run() {
      // Repeats the click every fifth pass while the view stays pressed
      while (imageView.isPressed()) {
        // num starts at 0, so the first message goes out on the fifth pass, after about five 1 ms
        // sleeps.
        if (++num % 5 == 0) {
          handler.sendEmptyMessage(message);
        }
        SystemClock.sleep(1);
      }
    }
  }
}
