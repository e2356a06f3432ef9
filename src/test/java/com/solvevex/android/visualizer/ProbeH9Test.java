package com.solvevex.android.visualizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w731dp-h411dp-land")
public class ProbeH9Test {
    @Test
    public void probe() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        MainActivity activity = AppLaunch.start().get();
        AppLaunch.wait(1500);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_skip).performClick();
        AppLaunch.wait(1500);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        upgrade.findViewById(R.id.imageButton_show_qr_code).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        System.out.println("PROBE intent " + intent);
        QRCodeScanActivity scan = Robolectric.buildActivity(QRCodeScanActivity.class, intent).setup().get();
        AppLaunch.wait(100);
        SurfaceView sv = scan.findViewById(R.id.surfaceView_scan);
        System.out.println("PROBE sv " + sv.getWidth() + "x" + sv.getHeight());
        BitMatrix m = new QRCodeWriter().encode("https://www.vendor.example/deep-linking/visualizer?code=ABC", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < m.getWidth(); x++) for (int y = 0; y < m.getHeight(); y++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        BitmapDrawable d = new BitmapDrawable(scan.getResources(), b);
        sv.setForeground(d);
        scan.findViewById(R.id.imageButton_snapshot).performClick();
        AppLaunch.wait(500);
        System.out.println("PROBE title " + ReflectionHelpers.getField(scan.findViewById(R.id.QRCodeView), "title"));
    }
}
