/*
 * Drives the first run up to the upgrade offer and opens the QR scanner from a dialog's QR button.
 * It then paints a ZXing-made QR code as the scanner preview's foreground and presses snapshot.
 * The tests read the title the scan view shows and check that the app stays unpaid and the dialog
 * stays open. A code without the deep-link path must be called invalid. A deep link must show its
 * query and leave no promotion end date. Native graphics mode keeps bitmap pixels and drawing
 * real, and the click and fullFeature helpers come from PurchaseTest.
 */
package com.solvevex.android.visualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solvevex.android.visualizer.Dialog.UpgradePlusDialog1;
import com.solvevex.android.visualizer.Dialog.UpgradePlusDialog2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Promotion by QR code, from the upgrade dialogs of the first run. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w731dp-h411dp-land")
public class PromotionTest {

    /**
     * Waits 1.5 s, skips the first dialog, waits again and expects UpgradePlusDialog1. No preview
     * fragment may exist yet, since the offer comes first.
     */
    private static Dialog upgradeOffer(MainActivity activity) {
        AppLaunch.wait(1500);
        PurchaseTest.click(ShadowDialog.getLatestDialog(), R.id.button_skip);
        AppLaunch.wait(1500);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof UpgradePlusDialog1);
        assertNull("no preview yet", activity.getCurrentPreviewFragment());
        return offer;
    }

    /** Opens the scanner from the dialog's QR button, shows the code to its camera and takes the snapshot. */
    private static QRCodeScanActivity scan(MainActivity activity, Dialog dialog, String code) throws Exception {
        PurchaseTest.click(dialog, R.id.imageButton_show_qr_code);
        // Robolectric records the started activity instead of launching it, so the scanner is
        // built from the same intent by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRCodeScanActivity.class.getName(), intent.getComponent().getClassName());
        QRCodeScanActivity scanner = Robolectric.buildActivity(QRCodeScanActivity.class, intent).setup().get();
        AppLaunch.wait(100);

        // A 200x200 module matrix is copied pixel for pixel, black where a module is set and white
        // elsewhere. Column x and row y are used the same way in get and setPixel.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        // No camera picture reaches a surface here: the code is drawn on the preview itself,
        // centred in the scan frame, where PixelCopy reads it.
        BitmapDrawable shown = new BitmapDrawable(scanner.getResources(), picture);
        shown.setGravity(Gravity.CENTER);
        SurfaceView preview = scanner.findViewById(R.id.surfaceView_scan);
        preview.setForeground(shown);
        scanner.findViewById(R.id.imageButton_snapshot).performClick();
        // 500 ms gives the snapshot time to be read and decoded before the title is checked.
        AppLaunch.wait(500);
        return scanner;
    }

    private static String title(QRCodeScanActivity scanner) {
        // Reads the field named title from the QRCodeView by reflection.
        return ReflectionHelpers.getField(scanner.findViewById(R.id.QRCodeView), "title");
    }

    @Test
    public void aCodeWithoutTheDeepLinkIsRefusedAsInvalid() throws Exception {
        MainActivity activity = AppLaunch.start().get();
        Dialog offer = upgradeOffer(activity);
        // The path lacks the deep-linking segment used in the second test.
        QRCodeScanActivity scanner = scan(activity, offer, "https://www.vendor.example/visualizer?code=1234");
        assertEquals(scanner.getString(R.string.invalid_qrcode), title(scanner));
        assertFalse(PurchaseTest.fullFeature());
        assertTrue(offer.isShowing());
    }

    @Test
    public void aDeepLinkGoesToTheRedeemServiceWhichRefusesItAndTheScannerShowsTheQuery() throws Exception {
        MainActivity activity = AppLaunch.start().get();
        // Continue-pay moves to the plans dialog, and the scan is started from there.
        Dialog plans = PurchaseTest.click(upgradeOffer(activity), R.id.button_continue_pay);
        assertTrue(plans instanceof UpgradePlusDialog2);
        QRCodeScanActivity scanner = scan(activity, plans,
                "https://www.vendor.example/deep-linking/visualizer?code=1234&id=5");
        // Only the query part of the link, after the question mark, is shown as the title.
        assertEquals("code=1234&id=5", title(scanner));
        assertFalse(PurchaseTest.fullFeature());
        // A refused code leaves no end date, and no new dialog opens over the plans.
        assertNull(VisualizerApp.get_Promotion_EndDate());
        assertSame("no redeem message", plans, ShadowDialog.getLatestDialog());
        assertFalse(scanner.isFinishing());
        assertTrue(plans.isShowing());
    }
}
