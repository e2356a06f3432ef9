/*
 * Tests the launch flow and screen modes of the main activity. On a first run the test expects
 * onboarding, then the upgrade offer, then the preview. A later run goes straight to the preview.
 * A promotion end date set before launch still holds after the start. The screen-mode button shows
 * the unlock dialog while the app is unpaid. Picture in picture registers a receiver for its three
 * actions only while it is active. Only the first-run test uses AppLaunch.start. The others use
 * startAgain, which marks the first run as done, lets 1.5 s pass and grants permissions.
 */
package com.solvevex.android.visualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;

import com.solvevex.android.visualizer.Dialog.OnBoardingDialog;
import com.solvevex.android.visualizer.Dialog.UnLockMultipleScreenDialog;
import com.solvevex.android.visualizer.Dialog.UpgradePlusDialog1;
import com.solvevex.android.visualizer.Preview.NewFragment.Normal.NewPreviewNormalFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class MainActivityTest {

    @Test
    public void firstRunShowsOnboardingThenTheUpgradeOfferThenThePreview() {
        // start leaves the firstRun preference untouched, so the app takes its first-run path.
        ActivityController<MainActivity> controller = AppLaunch.start();
        MainActivity activity = controller.get();
        // Lets delayed work up to 1.5 s run so that the onboarding dialog can appear.
        AppLaunch.wait(1500);
        Dialog onboarding = ShadowDialog.getLatestDialog();
        assertTrue(onboarding instanceof OnBoardingDialog);
        // No preview fragment exists while onboarding is shown.
        assertNull(activity.getCurrentPreviewFragment());

        onboarding.findViewById(R.id.button_skip).performClick();
        AppLaunch.wait(1500);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue("unpaid, so the upgrade is offered", upgrade instanceof UpgradePlusDialog1);

        upgrade.findViewById(R.id.button_continue_free).performClick();
        // Answers the permission request that follows continuing for free, after which the normal
        // preview fragment is expected.
        AppLaunch.grantPermissions(activity);
        assertTrue(activity.getCurrentPreviewFragment() instanceof NewPreviewNormalFragment);
    }

    @Test
    public void aLaterRunGoesStraightToThePreview() {
        MainActivity activity = AppLaunch.startAgain().get();
        // A later run shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.getCurrentPreviewFragment() instanceof NewPreviewNormalFragment);
    }

    @Test
    public void aPromotionRedeemedBeforeHoldsAtTheNextStart() {
        // The end date is set a week ahead before launch, so the start must keep the promotion
        // active.
        java.util.Calendar nextWeek = java.util.Calendar.getInstance();
        nextWeek.add(java.util.Calendar.DAY_OF_MONTH, 7);
        VisualizerApp.set_Promotion_EndDate(nextWeek.getTime());
        AppLaunch.startAgain();
        assertTrue(VisualizerApp.isPromotion());
    }

    @Test
    public void splitOrPipWhileUnpaidShowsTheUnlockDialog() {
        MainActivity activity = AppLaunch.startAgain().get();
        activity.findViewById(R.id.imageButton_screen_mode).performClick();
        AppLaunch.wait(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UnLockMultipleScreenDialog);
        assertTrue(dialog.isShowing());
        // The normal preview stays in place, so the click changed no screen mode.
        assertTrue(activity.getCurrentPreviewFragment() instanceof NewPreviewNormalFragment);
    }

    @Test
    public void pictureInPictureRegistersTheReceiverForItsThreeActionsWhileItLasts() {
        MainActivity activity = AppLaunch.startAgain().get();
        List<String> actions = Arrays.asList("pipRotate_cw", "pipRotate_ccw", "pipZoom");
        Configuration config = activity.getResources().getConfiguration();

        // The test calls the picture-in-picture change callback itself after asking the activity
        // to float.
        activity.enterFloatingWindow();
        activity.onPictureInPictureModeChanged(true, config);
        for (String action : actions) {
            // Exactly one receiver must match each action while picture in picture lasts.
            assertEquals(action, 1, shadowOf(RuntimeEnvironment.getApplication())
                    .getReceiversForIntent(new Intent(action)).size());
        }

        activity.onPictureInPictureModeChanged(false, config);
        for (String action : actions) {
            // After leaving picture in picture, no receiver matches any of the three actions.
            assertFalse(action, shadowOf(RuntimeEnvironment.getApplication())
                    .hasReceiverForIntent(new Intent(action)));
        }
    }
}
