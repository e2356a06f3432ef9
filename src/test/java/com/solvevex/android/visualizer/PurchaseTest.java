/*
 * Walks the purchase dialogs with the real billing client, whose store connection answers
 * BILLING_UNAVAILABLE here. Store contact is counted from the client's log lines. The tests cover
 * the offer, the plans and the terms ending unpaid, a promotion date that turns full feature on
 * while the offer shows, the EULA tick box and page switch, and a 3840-wide panel that gets the
 * promotion except on ChromeOS. The click, fullFeature and page helpers and the two page constants
 * are package-visible and shared with PromotionTest. Each click waits 100 ms and returns the
 * newest dialog, which is the same dialog when nothing new opened.
 */
package com.solvevex.android.visualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.android.billingclient.api.BillingClient;
import com.solvevex.android.visualizer.Dialog.EULADialog;
import com.solvevex.android.visualizer.Dialog.UnLockMultipleScreenDialog;
import com.solvevex.android.visualizer.Dialog.UpgradePlusDialog1;
import com.solvevex.android.visualizer.Dialog.UpgradePlusDialog2;
import com.solvevex.android.visualizer.Preview.NewFragment.Normal.NewPreviewNormalFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/** Purchase: the upgrade offer, the plans, restore and the terms, with the real Play Billing client. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class PurchaseTest {
    /**
     * The page loaded for the terms; page() compares it with the WebView's last loaded URL.
     */
    static final String EULA_PAGE = "file:///android_asset/agreement_andriod.html";
    static final String PRIVACY_PAGE = "https://www.vendor.example/privacy-statement";

    /**
     * Idles the main looper first so posted values land. A null value counts as not full feature.
     */
    static boolean fullFeature() {
        shadowOf(Looper.getMainLooper()).idle();
        return Boolean.TRUE.equals(VisualizerApp.getLiveIsFullFeature().getValue());
    }

    /** How often the billing client has asked the store to connect; here it answers BILLING_UNAVAILABLE. */
    private static int storeAnswers() {
        AppLaunch.wait(100);
        int count = 0;
        // ShadowLog keeps every line from the whole test, so the count is cumulative and callers
        // compare it with an earlier count. Every setup line must report BILLING_UNAVAILABLE, or
        // the assert fails.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleIAP")) {
            if (item.msg.startsWith("onBillingSetupFinished")) {
                assertEquals("onBillingSetupFinished : " + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, item.msg);
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the latest dialog, which is the same one when the click opened nothing.
     */
    static Dialog click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        AppLaunch.wait(100);
        return ShadowDialog.getLatestDialog();
    }

    static String page(Dialog eula) {
        return shadowOf((WebView) eula.findViewById(R.id.scrollWebView)).getLastLoadedUrl();
    }

    @Test
    public void theUpgradeOfferLeadsToThePlansAndTheTermsAndNoStoreMeansUnpaid() throws Exception {
        MainActivity activity = AppLaunch.start().get();
        AppLaunch.wait(1500);
        click(ShadowDialog.getLatestDialog(), R.id.button_skip);
        AppLaunch.wait(1500);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof UpgradePlusDialog1);

        int asked = storeAnswers();
        click(offer, R.id.textView_restore_purchase);
        // Restore adds two store setups, for example from 3 to 5, and the offer stays open.
        assertEquals("restore asks for purchases and subscriptions", asked + 2, storeAnswers());
        assertTrue(offer.isShowing());

        Dialog plans = click(offer, R.id.button_continue_pay);
        assertTrue(plans instanceof UpgradePlusDialog2);
        assertFalse(offer.isShowing());
        assertTrue("the yearly plan starts chosen", plans.findViewById(R.id.imageButton_year_check).isSelected());
        click(plans, R.id.constraintLayout_subscribe_month);
        assertTrue(plans.findViewById(R.id.imageButton_month_check).isSelected());
        assertFalse(plans.findViewById(R.id.imageButton_year_check).isSelected());
        click(plans, R.id.button_upgrade);
        // Upgrade adds one more setup, so the total is the earlier count plus 3, and the app stays
        // unpaid.
        assertEquals("the purchase flow needs the store first", asked + 3, storeAnswers());
        assertFalse(fullFeature());
        assertTrue(plans.isShowing());

        Dialog eula = click(plans, R.id.textView_eula);
        assertTrue(eula instanceof EULADialog);
        assertEquals(EULA_PAGE, page(eula));
        // Opening the asset fails with an IOException if the file behind the EULA page is missing.
        activity.getAssets().open("agreement_andriod.html").close();
        assertFalse(eula.findViewById(R.id.button_EULA_accept).isEnabled());
        // Scrolling the page to y = 1000 enables accept and ticks the agree box.
        eula.findViewById(R.id.scrollWebView).scrollTo(0, 1000);
        assertTrue("read to the end", eula.findViewById(R.id.button_EULA_accept).isEnabled());
        assertTrue(((CheckBox) eula.findViewById(R.id.CheckBox_Agree)).isChecked());
        click(eula, R.id.button_EULA_accept);
        assertFalse(eula.isShowing());
        Dialog privacy = click(plans, R.id.textView_privacy);
        assertEquals(PRIVACY_PAGE, page(privacy));
        click(privacy, R.id.button_done);

        click(plans, R.id.button_close);
        // Closing the plans leads on to permissions, and once they are granted the normal preview
        // fragment is current.
        AppLaunch.grantPermissions(activity);
        assertFalse(plans.isShowing());
        assertTrue(activity.getCurrentPreviewFragment() instanceof NewPreviewNormalFragment);
    }

    @Test
    public void aPromotionThatTurnsOnWhileTheOfferShowsClosesItAndThePreviewStarts() {
        MainActivity activity = AppLaunch.start().get();
        AppLaunch.wait(1500);
        click(ShadowDialog.getLatestDialog(), R.id.button_skip);
        AppLaunch.wait(1500);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof UpgradePlusDialog1);
        // What PromotionAccessCodeKit does with the end date of a code the redeem service accepts.
        Calendar end = Calendar.getInstance();
        // An end date 30 days ahead. checkPromotionDate must then turn full feature on and close
        // the offer.
        end.add(Calendar.DAY_OF_MONTH, 30);
        VisualizerApp.set_Promotion_EndDate(end.getTime());
        VisualizerApp.checkPromotionDate();
        assertTrue(fullFeature());
        assertFalse(offer.isShowing());
        AppLaunch.grantPermissions(activity);
        assertTrue(activity.getCurrentPreviewFragment() instanceof NewPreviewNormalFragment);
    }

    @Test
    public void theEulaAcceptFollowsTheTickBoxAndItsButtonSwitchesBetweenTheTwoPages() {
        MainActivity activity = AppLaunch.startAgain().get();
        EULADialog eula = new EULADialog(activity, 1);
        eula.show();
        // Ticking the agree box enables accept, and unticking it disables accept again.
        click(eula, R.id.CheckBox_Agree);
        assertTrue(eula.findViewById(R.id.button_EULA_accept).isEnabled());
        click(eula, R.id.CheckBox_Agree);
        assertFalse(eula.findViewById(R.id.button_EULA_accept).isEnabled());

        // Each press of the term button switches between the two pages, privacy first, then back
        // to the EULA.
        click(eula, R.id.button_term_select);
        assertEquals(PRIVACY_PAGE, page(eula));
        click(eula, R.id.button_term_select);
        assertEquals(EULA_PAGE, page(eula));
    }

    /**
     * Runs on a 3840x2160 landscape screen. With the ChromeOS feature on, the app stays unpaid and
     * restore goes to the store. With it off, a restart turns full feature on and closes the
     * plans.
     */
    @Test
    @Config(qualifiers = "w3840dp-h2160dp-land")
    public void aPanelOf3840PixelsTurnsThePromotionOnButChromeOSBuysThroughTheStore() {
        // GoogleIAP.shared() is a singleton. Nulling its billing client makes the next launch
        // create one.
        ReflectionHelpers.setField(GoogleIAP.shared(), "billingClient", null); // as in a new process
        String chromeOS = "org.chromium.arc.device_management";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(chromeOS, true);
        MainActivity chromebook = AppLaunch.startAgain().get();
        assertFalse(fullFeature());
        // The screen-mode button opens the unlock dialog, and its upgrade button opens the plans.
        Dialog unlock = click(chromebook.findViewById(R.id.imageButton_screen_mode));
        assertTrue(unlock instanceof UnLockMultipleScreenDialog);
        Dialog plans = click(unlock, R.id.button_upgrade);
        int asked = storeAnswers();
        click(plans, R.id.textView_restore_purchase);
        assertEquals(asked + 2, storeAnswers());
        assertFalse(fullFeature());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(chromeOS, false);
        // The restart with the feature off must make full feature true, which also closes the
        // plans still open from before.
        AppLaunch.startAgain();
        assertTrue(fullFeature());
        assertFalse("full feature closes the offer", plans.isShowing());
    }

    /**
     * The same wait-and-return as the dialog click, for a view such as a button in the activity.
     */
    private static Dialog click(android.view.View button) {
        button.performClick();
        AppLaunch.wait(100);
        return ShadowDialog.getLatestDialog();
    }
}
