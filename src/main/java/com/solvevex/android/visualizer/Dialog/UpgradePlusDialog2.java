/*
 * Shows a full-screen subscription offer with a yearly and a monthly plan, fills in prices from
 * the product details held by the GoogleIAP singleton, and starts the purchase flow for whichever
 * plan is selected. onCreate picks a tablet or phone layout, initView wires the views and prices,
 * and init registers a purchase listener on GoogleIAP plus a forever observer on the app's
 * full-feature LiveData. The dialog closes when a purchase reports success, when that LiveData
 * turns true, or from the close button, and dismiss unregisters the observer. Plan selection lives
 * in the views' selected flags, which chooseSubscribePlan writes and purchaseSubscription reads.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.ProductDetails;
import com.solvevex.android.visualizer.GoogleIAP;
import com.solvevex.android.visualizer.MainActivity;
import com.solvevex.android.visualizer.QRCodeScanActivity;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.ToastToolKit;
import com.solvevex.android.visualizer.VisualizerApp;

import java.util.List;

public class UpgradePlusDialog2 extends Dialog implements View.OnClickListener
{
    private final String TAG = getClass().getSimpleName();
    private final Context mContext;
    private ConstraintLayout constraintLayoutSubscribeYear, constraintLayoutSubscribeMonth;
    private ImageButton imageButtonCheckedYear, imageButtonCheckedMonth;
    private Button  buttonUpgrade;
    private TextView purchaseNote;
    /**
     * Callbacks to the caller: onCancel after the close button and onComplete after the
     * full-feature LiveData reports true; stays null unless setOnUpGradeDialogListener is called.
     */
    private UpgradePlusDialog1.UpGradeDialogListener upGradeDialogListener;
    /**
     * Display text built as the formatted price, then " / ", then the localized period word; set
     * in initView and reused by chooseSubscribePlan for the renewal note.
     */
    private String yearPrice;
    private String monthPrice;

    /**
     * Set when the user taps restore, so that a failure status reaching the shared purchase
     * listener can be told apart from a failed purchase; cleared once the toast has been shown.
     */
    private boolean isCheckSubscription = false;

    /**
     * Registered with observeForever, and LiveData delivers an already-set value at once, so if
     * the app already has the full feature the dialog dismisses itself right after creation.
     */
    private final Observer<Boolean> subscriptionObserver = new Observer<Boolean>()
    {
        @Override
        public void onChanged(Boolean value)
        {
            if (value)
            {
                // dismiss also removes this observer, so later true values cannot call onComplete
                // a second time.
                dismiss();
                if (upGradeDialogListener != null)
                {
                    upGradeDialogListener.onComplete();
                }
            }
        }
    };
    /**
     * Installed on the GoogleIAP singleton in init; success closes the dialog, while failures are
     * passed on only if the dialog is still on screen.
     */
    private final GoogleIAP.OnPurchaseListener onPurchaseListener = (isSuccess, status) ->
    {
        Log.d(TAG, "isSuccess : " + isSuccess + " status : " + status);
        if (isSuccess)
        {
            dismiss();
        }
        else
        {
            if (isShowing()) showErrorStatus(status);
        }
    };

    public UpgradePlusDialog2(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, because Android throws once content has
        // been added to the window.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Both layouts must contain every view id that initView looks up, since the findViewById
        // results are used without null checks.
        if (VisualizerApp.isLargeDevice()) {
            setContentView(R.layout.dialog_visualizer_plus_tablet2);
        }
        else {
            setContentView(R.layout.dialog_visualizer_plus_phone2);
        }

        // initView needs the content view set just above; init comes last so that an immediate
        // observer callback finds a fully built dialog.
        initView(getWindow().getDecorView());
        init();
    }

    private void initView(View decor) {

        // A transparent background, match-parent size and the fullscreen flag make the layout
        // cover the whole screen without the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        constraintLayoutSubscribeYear = decor.findViewById(R.id.constraintLayout_subscribe_year);
        // The yearly plan starts selected, which matches the yearly renewal note filled in further
        // down.
        constraintLayoutSubscribeYear.setSelected(true);
        constraintLayoutSubscribeMonth = decor.findViewById(R.id.constraintLayout_subscribe_month);

        imageButtonCheckedYear = decor.findViewById(R.id.imageButton_year_check);
        imageButtonCheckedYear.setSelected(true);
        imageButtonCheckedMonth = decor.findViewById(R.id.imageButton_month_check);

        // The check marks are not clickable, so they only show the selection state that
        // chooseSubscribePlan sets.
        imageButtonCheckedYear.setClickable(false);
        imageButtonCheckedMonth.setClickable(false);

        TextView monthlySubscribeItem = decor.findViewById(R.id.textView_month_subscribe_item);
        TextView yearlySubscribeItem = decor.findViewById(R.id.textView_year_subscribe_item);

        Button closeButton = decor.findViewById(R.id.button_close);
        buttonUpgrade = decor.findViewById(R.id.button_upgrade);
        TextView restorePurchaseItem = decor.findViewById(R.id.textView_restore_purchase);
        purchaseNote = decor.findViewById(R.id.textView_purchase_note);
        TextView eula = decor.findViewById(R.id.textView_eula);
        TextView privacy = decor.findViewById(R.id.textView_privacy);

        ImageButton imageButton = decor.findViewById(R.id.imageButton_show_qr_code);
        imageButton.setOnClickListener(this);

        constraintLayoutSubscribeYear.setOnClickListener(this);
        constraintLayoutSubscribeMonth.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        buttonUpgrade.setOnClickListener(this);
        restorePurchaseItem.setOnClickListener(this);
        eula.setOnClickListener(this);
        privacy.setOnClickListener(this);

        // Prices come from product details already loaded in GoogleIAP; if neither subscription id
        // is present, the layout's own texts stay and yearPrice and monthPrice remain null.
        for (ProductDetails productDetails : GoogleIAP.shared().getSubDetailsList()) {
            if (productDetails.getProductId().equals("solvevex.visualizer.subscription.year")) {
                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
                if (subscriptionOfferDetailsList != null) {
                    for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails : subscriptionOfferDetailsList) {
                        if (subscriptionOfferDetails != null) {
                            List<ProductDetails.PricingPhase> pricingPhaseList = subscriptionOfferDetails.getPricingPhases().getPricingPhaseList();
                            for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                                // Phases with a zero price are skipped, so a free phase never
                                // becomes the shown price, and when several paid phases exist the
                                // last one visited wins; a formatted price of 9.99 becomes "9.99 /
                                // " plus the year word.
                                if (pricingPhase.getPriceAmountMicros() > 0) {
                                    String year = getContext().getString(R.string.year);
                                    yearPrice = pricingPhase.getFormattedPrice() + " / " + year;
                                    yearlySubscribeItem.setText(yearPrice);
                                    // Only the yearly branch writes the renewal note here, because
                                    // the yearly plan is the initial selection.
                                    purchaseNote.setText(String.format(mContext.getString(R.string.autoRenewMSG), yearPrice));
                                }
                            }
                        }
                    }
                }
            } else if (productDetails.getProductId().equals("solvevex.visualizer.subscription.month")) {
                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
                if (subscriptionOfferDetailsList != null) {
                    for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails : subscriptionOfferDetailsList) {
                        if (subscriptionOfferDetails != null) {
                            List<ProductDetails.PricingPhase> pricingPhaseList = subscriptionOfferDetails.getPricingPhases().getPricingPhaseList();
                            for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                                if (pricingPhase.getPriceAmountMicros() > 0) {
                                    String month = getContext().getString(R.string.month);
                                    monthPrice = pricingPhase.getFormattedPrice() + " / " + month;
                                    monthlySubscribeItem.setText(monthPrice);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void init() {
        GoogleIAP.shared().setOnPurchaseListener(onPurchaseListener);
        // observeForever is not tied to any lifecycle, so this observer stays attached until
        // dismiss removes it.
        VisualizerApp.getLiveIsFullFeature().observeForever(subscriptionObserver);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // The back key is consumed for both down and up events, so back never closes the dialog;
        // the close button and the purchase callbacks dismiss it instead.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return  super.dispatchKeyEvent(event);
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
        // Removing the forever observer stops the LiveData from holding this dialog and calling
        // dismiss or onComplete after it has closed.
        VisualizerApp.getLiveIsFullFeature().removeObserver(subscriptionObserver);
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        // Closing counts as a cancel: the dialog is dismissed and the listener, if one is set,
        // gets onCancel.
        if(id == R.id.button_close){
            dismiss();
            if (upGradeDialogListener != null)
            {
                upGradeDialogListener.onCancel();
            }
        } else if (id == R.id.button_upgrade) {
            purchaseSubscription();
        } else if (id == R.id.constraintLayout_subscribe_year) {
            chooseSubscribePlan(view);
        } else if (id == R.id.constraintLayout_subscribe_month) {
            chooseSubscribePlan(view);
        } else if (id == R.id.textView_restore_purchase) {
            // The request is marked as a restore before the check starts, so a failure status in
            // onPurchaseListener shows the restore-failed toast.
            isCheckSubscription = true;
            GoogleIAP.shared().checkPurchase();
        } else if (id == R.id.textView_privacy) {
            // The privacy and EULA links open the same EULADialog with different second arguments,
            // 2 for privacy and 1 for the EULA.
            new EULADialog(mContext, 2).show();
        } else if (id == R.id.textView_eula) {
            new EULADialog(mContext, 1).show();
        } else if (id == R.id.imageButton_show_qr_code) {
            // Requires the context to be a MainActivity, because the cast throws otherwise; any
            // running preview fragment is stopped before the QR scan activity starts, and this
            // dialog stays open.
            if (((MainActivity) mContext).getCurrentPreviewFragment() != null)
                ((MainActivity) mContext).getCurrentPreviewFragment().stop();
            Intent intent = new Intent(mContext, QRCodeScanActivity.class);
            mContext.startActivity(intent);
        }
    }

    private void chooseSubscribePlan(View view) {
        // Both rows and both check marks are cleared first, so exactly one plan is selected after
        // this call.
        constraintLayoutSubscribeYear.setSelected(false);
        constraintLayoutSubscribeMonth.setSelected(false);
        imageButtonCheckedYear.setSelected(false);
        imageButtonCheckedMonth.setSelected(false);

        // Any view other than the yearly row takes the monthly branch; onClick passes only the two
        // plan rows.
        if (view.getId() == R.id.constraintLayout_subscribe_year) {
            constraintLayoutSubscribeYear.setSelected(true);
            imageButtonCheckedYear.setSelected(true);
            purchaseNote.setText(String.format(mContext.getString(R.string.autoRenewMSG), yearPrice));
        } else {
            constraintLayoutSubscribeMonth.setSelected(true);
            imageButtonCheckedMonth.setSelected(true);
            purchaseNote.setText(String.format(mContext.getString(R.string.autoRenewMSG), monthPrice));
        }
    }

    private void purchaseSubscription() {
        // initView selects the yearly check and chooseSubscribePlan always leaves one check
        // selected, so one of these branches runs.
        if (imageButtonCheckedYear.isSelected()) {
            GoogleIAP.shared().launchPurchaseFlow(GoogleIAP.ITEM.Yearly, mContext);
        } else if (imageButtonCheckedMonth.isSelected()) {
            GoogleIAP.shared().launchPurchaseFlow(GoogleIAP.ITEM.Monthly, mContext);
        }
    }

    private void showErrorStatus(int status) {
        // The restore-failed toast appears only for status 0 after a restore tap; other statuses,
        // and failed regular purchases, show nothing here.
        if (status == 0
                && isCheckSubscription) {
            isCheckSubscription = false;

            ToastToolKit.showToast(mContext, R.string.restore_failed);
        }
    }

    /**
     * Must be set before the user closes or subscribes for the callbacks to reach the caller;
     * passing null clears it.
     */
    public void setOnUpGradeDialogListener(UpgradePlusDialog1.UpGradeDialogListener upGradeDialogListener) {
        this.upGradeDialogListener = upGradeDialogListener;
    }
}
