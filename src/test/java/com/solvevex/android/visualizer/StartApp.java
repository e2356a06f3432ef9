/*
 * Chains AppLaunch's start, wait, permission and screenshot helpers with checks on ShadowDialog's
 * newest dialog. Each step first requires that dialog to be of the expected class and showing, and
 * only then clicks a button in it. A dialog out of order stops the run with an AssertionError
 * naming the dialog actually found. Progress is printed to standard output, each line prefixed
 * "[start]".
 */
package com.solvevex.android.visualizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.solvevex.android.visualizer.Dialog.OnBoardingDialog;
import com.solvevex.android.visualizer.Dialog.UpgradePlusDialog1;
import com.solvevex.android.visualizer.Preview.NewFragment.Normal.NewPreviewNormalFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (README): runs the app in Robolectric from its manifest and resources as Android
 * launches it, walks the first run as a user would (onboarding, the upgrade offer, the camera
 * permission) to the preview, then starts it a second time, and writes a picture of the window after
 * each start to target/. Not part of the test run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w731dp-h411dp-land")
public class StartApp {

    private static void say(String what) {
        System.out.println("[start] " + what);
    }

    private static Dialog dialog(Class<?> type) {
        // The newest dialog created in this run, or null when none was; isInstance is false for
        // null, so the error then reads "... is null".
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!type.isInstance(dialog) || !dialog.isShowing()) {
            throw new AssertionError("expected " + type.getSimpleName() + " but the latest dialog is " + dialog);
        }
        return dialog;
    }

    private static void click(Dialog dialog, int id) {
        View button = dialog.findViewById(id);
        // An id not in the dialog's layout gives null here and a NullPointerException on the
        // click.
        button.performClick();
    }

    @Test
    public void start() throws Exception {
        say("first start");
        ActivityController<MainActivity> first = AppLaunch.start();
        say("VisualizerApp and " + first.get().getClass().getSimpleName() + " are created, started and resumed");
        AppLaunch.wait(1500);

        Dialog onboarding = dialog(OnBoardingDialog.class);
        say("onboarding shows; the user skips it");
        click(onboarding, R.id.button_skip);
        AppLaunch.wait(1500);

        Dialog upgrade = dialog(UpgradePlusDialog1.class);
        // Prints true unless the full-feature value is exactly TRUE, so a value not yet set also
        // counts as unpaid.
        say("the upgrade offer shows (unpaid: " + !Boolean.TRUE.equals(VisualizerApp.getLiveIsFullFeature().getValue())
                + "); the user continues for free");
        click(upgrade, R.id.button_continue_free);
        AppLaunch.wait(500);

        say("the camera permission is asked for; the user allows it");
        AppLaunch.grantPermissions(first.get());
        AppLaunch.wait(1000);
        showPreview(first.get(), "visualizer-first-run.png");

        // The first activity is taken fully down before the second start, which is expected to
        // bring up no new dialog.
        first.pause().stop().destroy();
        say("second start");
        ActivityController<MainActivity> second = AppLaunch.start();
        AppLaunch.wait(1500);
        AppLaunch.grantPermissions(second.get());
        AppLaunch.wait(1000);
        // The first run's upgrade dialog is excepted, because getLatestDialog can still return
        // that same object; any other showing dialog fails the run.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() != upgrade) {
            throw new AssertionError("a dialog shows on the second start: " + ShadowDialog.getLatestDialog());
        }
        showPreview(second.get(), "visualizer.png");
        second.pause().stop().destroy();
    }

    private static void showPreview(MainActivity activity, String picture) throws Exception {
        // Both starts must end on the Normal preview fragment before the window picture is taken.
        if (!(activity.getCurrentPreviewFragment() instanceof NewPreviewNormalFragment)) {
            throw new AssertionError("the Normal preview is not shown: " + activity.getCurrentPreviewFragment());
        }
        say("the Normal preview shows");
        say("picture of the window: " + AppLaunch.screenshot(activity, picture).getPath());
    }
}
