/*
 * Presents an upgrade offer that can only be left through its buttons or an unlock. The dialog
 * watches the app-wide full-feature LiveData and registers a purchase listener with the shared
 * GoogleIAP instance. Close and continue-free report a cancel. Pay hands the same caller listener
 * on to UpgradePlusDialog2. Restore asks GoogleIAP to check purchases and shows a toast if that
 * check fails with status 0. When full features become available, the dialog closes and reports
 * completion.
 */
package com.solvevex.android.visualizer.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.solvevex.android.visualizer.GoogleIAP;
import com.solvevex.android.visualizer.MainActivity;
import com.solvevex.android.visualizer.QRCodeScanActivity;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.ToastToolKit;
import com.solvevex.android.visualizer.VisualizerApp;

public class UpgradePlusDialog1 extends Dialog implements View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();
    private final Context mContext;
    private UpGradeDialogListener upGradeDialogListener;
    /**
     * Set only when restore is tapped, so the restore-failed toast appears only for a restore the
     * user asked for.
     */
    private boolean isCheckSubscription = false;

    public UpgradePlusDialog1(Context context) {
        super(context);
        mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if(VisualizerApp.isLargeDevice())
            setContentView(R.layout.dialog_visualizer_plus_tablet1);
        else
            setContentView(R.layout.dialog_visualizer_plus_phone1);
        View v = getWindow().getDecorView();
        initView(v);
        init();
    }

    private void initView(View v) {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //full clear status bar
        // Tablets don't wire a close button, so there the dialog closes through continue-free, pay
        // or an unlock.
        if(!VisualizerApp.isLargeDevice()) {
            Button buttonClose = v.findViewById(R.id.button_close);
            buttonClose.setOnClickListener(this);
        }
        ImageButton imageButtonShowQrCode = v.findViewById(R.id.imageButton_show_qr_code);
        Button  buttonContinuePay = v.findViewById(R.id.button_continue_pay);
        Button  buttonContinueFree = v.findViewById(R.id.button_continue_free);
        TextView textViewRestorePurchase = v.findViewById(R.id.textView_restore_purchase);
        buttonContinuePay.setOnClickListener(this);
        buttonContinueFree.setOnClickListener(this);
        textViewRestorePurchase.setOnClickListener(this);
        imageButtonShowQrCode.setOnClickListener(this);
    }

    private void init() {
        // observeForever is not tied to a lifecycle, so dismiss has to remove the observer. If the
        // value is already true, LiveData delivers it at once and the dialog closes as it is
        // shown.
        VisualizerApp.getLiveIsFullFeature().observeForever(subscriptionObserver);
        GoogleIAP.shared().setOnPurchaseListener(onPurchaseListener);
    }


    // The back key is swallowed so the dialog can only be left through its buttons
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // This also runs when the observer or a purchase closes the dialog. LiveData ignores
        // removing an observer that is already gone, so repeated dismisses do nothing harmful.
        VisualizerApp.getLiveIsFullFeature().removeObserver(subscriptionObserver);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_close || id == R.id.button_continue_free) {
            dismiss();
            if (upGradeDialogListener != null) {
                upGradeDialogListener.onCancel();
            }
        } else if (id == R.id.button_continue_pay) {
            dismiss();
            // Pay passes upGradeDialogListener to the next dialog, so the listener must be set
            // before this button can be tapped.
            showUpgradePlus2Dialog();
        } else if (id == R.id.textView_restore_purchase) {
            isCheckSubscription = true;
            GoogleIAP.shared().checkPurchase();
        } else if (id == R.id.imageButton_show_qr_code) {
            // This branch needs the context to be a MainActivity. Its preview fragment, if any, is
            // stopped before the scan activity starts.
            if (((MainActivity)mContext).getCurrentPreviewFragment() != null)
                ((MainActivity)mContext).getCurrentPreviewFragment().stop();
            Intent intent = new Intent(mContext, QRCodeScanActivity.class);
            mContext.startActivity(intent);
        }
    }


    private final Observer subscriptionObserver = (Observer<Boolean>) isFullFeature -> {
        // Only a true value acts: it closes the dialog and calls onComplete, which is the only
        // place onComplete is called.
        if (isFullFeature) {
            dismiss();
            if (upGradeDialogListener != null)
                upGradeDialogListener.onComplete();
        }
    };

    private final GoogleIAP.OnPurchaseListener onPurchaseListener = new GoogleIAP.OnPurchaseListener() {
        @Override
        public void onPurchased(boolean isSuccess, int status) {
            Log.d(TAG, "isSuccess : " + isSuccess + " status : " + status);
            // Success dismisses without notifying the listener.
            if (isSuccess) {
                dismiss();
            }else {
                // Failures that arrive after the dialog has closed are dropped.
                if(isShowing())
                    showErrorStatus(status);
            }
        }
    };

    /**
     * Only status 0 after a requested restore shows the toast, and clearing the flag keeps it to
     * one toast. Example: tapping restore and then receiving (false, 0) shows one toast, while
     * (false, 3) shows nothing and leaves the flag set.
     */
    private void showErrorStatus(int status){

        if(status == 0){
            if(isCheckSubscription) {
                isCheckSubscription = false;
                ToastToolKit.showToast(mContext, R.string.restore_failed);
            }
        }
    }

    private void showUpgradePlus2Dialog() {
        UpgradePlusDialog2 upgradePlusDialog2 = new UpgradePlusDialog2(mContext);
        upgradePlusDialog2.setOnUpGradeDialogListener(upGradeDialogListener);
        upgradePlusDialog2.show();
    }


    /**
     * Caller callbacks: onCancel comes from close or continue-free, and onComplete comes when full
     * features arrive. Either may be skipped if no listener is set.
     */
    public interface UpGradeDialogListener {

        void onCancel();

        void onComplete();
    }

    public void setOnUpGradeDialogListener(UpGradeDialogListener listener) {
        upGradeDialogListener = listener;
    }
}
