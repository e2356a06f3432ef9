/*
 * Checks the About dialog that the logo button opens: the version text, the hidden promotion line,
 * the two link buttons that start ACTION_VIEW intents, and the terms and privacy links that open
 * their own dialogs. It also checks that the promotion end-date line shows only for a future date.
 * about() clicks the logo and returns the newest dialog. assertOpens() clicks a button and reads
 * the intent the activity started from it. Page checks reuse the helpers in PurchaseTest.
 */
package com.solvevex.android.visualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solvevex.android.visualizer.Dialog.EULADialog;
import com.solvevex.android.visualizer.Dialog.SolvevexAboutSmallDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The About dialog, from the toolbar's logo button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class AboutTest {

    private static Dialog about(MainActivity activity) {
        activity.findViewById(R.id.imageButton_solvevex).performClick();
        // Idles the main looper for 100 ms so the work the click posts runs before the newest
        // dialog is read.
        AppLaunch.wait(100);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof SolvevexAboutSmallDialog);
        assertTrue(about.isShowing());
        return about;
    }

    private static void assertOpens(MainActivity activity, Dialog about, int button, String address) {
        about.findViewById(button).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call to assertOpens
        // sees only the intent from its own click.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(address, intent.getDataString());
    }

    @Test
    public void theLogoOpensAboutWithTheVersionItsLinksAndTheTerms() {
        MainActivity activity = AppLaunch.startAgain().get();
        Dialog about = about(activity);
        assertEquals("1.0 (1)", ((TextView) about.findViewById(R.id.textView_versionName)).getText().toString());
        // No promotion date has been set in this test, so the line stays hidden.
        assertEquals(View.GONE, about.findViewById(R.id.textView_promotion_date).getVisibility());
        assertOpens(activity, about, R.id.imagebutton_website, "http://www.vendor.example");
        assertOpens(activity, about, R.id.imagebutton_support, "https://www.vendor.example/help-center/request");

        Dialog eula = PurchaseTest.click(about, R.id.textView_eula);
        assertTrue(eula instanceof EULADialog);
        // Opening the terms dismisses About, so the privacy check below reopens it through
        // about(activity).
        assertFalse(about.isShowing());
        assertEquals(PurchaseTest.EULA_PAGE, PurchaseTest.page(eula));
        Dialog privacy = PurchaseTest.click(about(activity), R.id.textView_privacy_policy);
        assertEquals(PurchaseTest.PRIVACY_PAGE, PurchaseTest.page(privacy));
    }

    @Test
    public void aPromotionEndDateShowsOnlyWhileItLiesAhead() {
        MainActivity activity = AppLaunch.startAgain().get();
        Calendar date = Calendar.getInstance();
        // The date is 30 days from now, so the end-date line must show.
        date.add(Calendar.DAY_OF_MONTH, 30);
        VisualizerApp.set_Promotion_EndDate(date.getTime());
        TextView line = about(activity).findViewById(R.id.textView_promotion_date);
        assertEquals(View.VISIBLE, line.getVisibility());
        assertTrue(line.getText().toString().startsWith(activity.getString(R.string.endDate) + " "));

        // Moving the date back 60 days puts it 30 days in the past, so the line is hidden again.
        date.add(Calendar.DAY_OF_MONTH, -60);
        VisualizerApp.set_Promotion_EndDate(date.getTime());
        assertEquals(View.GONE, about(activity).findViewById(R.id.textView_promotion_date).getVisibility());
        assertFalse("the About dialog turns nothing on", PurchaseTest.fullFeature());
    }
}
