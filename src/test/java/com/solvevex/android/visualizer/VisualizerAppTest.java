/*
 * Checks VisualizerApp's shared state through its static accessors. It covers the full-feature
 * live data built from subscription, purchase and promotion, and the promotion end date kept in
 * shared preferences. It also covers the paired-device list, the first-run flag and the account
 * stored per camera class. Each test expects a fresh start (no end date, first run not yet seen)
 * and relies on Robolectric giving every test a new application and empty preferences.
 */
package com.solvevex.android.visualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.util.Pair;

import com.solvevex.android.camerakit.ICNetCamera;
import com.solvevex.android.camerakit.ICNetCameraWebRTC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisualizerAppTest {
    private VisualizerApp app;

    @Before
    public void setUp() {
        app = (VisualizerApp) RuntimeEnvironment.getApplication();
    }

    private static boolean fullFeature() {
        // Runs work posted to the main looper before the value is read, so updates from the
        // setters and checkPromotionDate have arrived.
        shadowOf(Looper.getMainLooper()).idle();
        return Boolean.TRUE.equals(VisualizerApp.getLiveIsFullFeature().getValue());
    }

    @Test
    public void fullFeatureIsOnWhileAnyOfSubscriptionPurchaseOrPromotionIsOn() {
        // Live data only hands on values while observed, as the app's screens observe it.
        VisualizerApp.getLiveIsFullFeature().observeForever(v -> { });
        assertFalse(fullFeature());

        VisualizerApp.getLiveIsSubscription().setValue(true);
        assertTrue(fullFeature());
        VisualizerApp.getLiveIsProductPurchase().setValue(true);
        VisualizerApp.getLiveIsSubscription().setValue(false);
        // Full feature is on while any one source is on: here the purchase alone keeps it true
        // after the subscription goes off.
        assertTrue("the purchase still holds", fullFeature());
        VisualizerApp.getLiveIsProductPurchase().setValue(false);
        assertFalse(fullFeature());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        VisualizerApp.set_Promotion_EndDate(tomorrow.getTime());
        // A promotion ending tomorrow is expected to turn full feature back on, with both other
        // sources off.
        VisualizerApp.checkPromotionDate();
        assertTrue(fullFeature());
    }

    @Test
    public void promotionEndDateRoundTripsAndOnlyAFutureDateTurnsThePromotionOn() {
        assertNull(VisualizerApp.get_Promotion_EndDate());

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Milliseconds are zeroed, so the round trip below compares equal even if the stored form
        // keeps no milliseconds.
        yesterday.set(Calendar.MILLISECOND, 0);
        VisualizerApp.set_Promotion_EndDate(yesterday.getTime());
        assertEquals(yesterday.getTime(), VisualizerApp.get_Promotion_EndDate());
        VisualizerApp.checkPromotionDate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VisualizerApp.isPromotion());

        // A raw date-only value under the same file and key is expected to read back as null, not
        // throw.
        app.getSharedPreferences("Visualizer_Promotion", Context.MODE_PRIVATE).edit()
                .putString("endDate", "2030-01-31").commit();
        assertNull("a date without its time is not read", VisualizerApp.get_Promotion_EndDate());

        // Null clears the stored end date.
        VisualizerApp.set_Promotion_EndDate(null);
        assertNull(VisualizerApp.get_Promotion_EndDate());
    }

    @Test
    public void pairedDevicesRoundTripWithTheirAccounts() {
        List<ICNetCameraWebRTC> cameras = new ArrayList<>();
        // split(":", 2) turns "user:" into ("user", "") and "user:a:b" into ("user", "a:b"),
        // covering an empty password and one that contains a colon.
        for (String account : Arrays.asList("user:", "user:a:b")) {
            ICNetCameraWebRTC camera = new ICNetCameraWebRTC("");
            camera.setUUID("uuid-" + account);
            camera.setModelName("Phone " + account);
            camera.setOS("Android");
            camera.setApp("Visualizer");
            String[] parts = account.split(":", 2);
            camera.setAccount(new Pair(parts[0], parts[1]));
            cameras.add(camera);
        }
        VisualizerApp.setPairDevices(cameras);

        ArrayList<ICNetCameraWebRTC> read = VisualizerApp.getPairDevices();
        assertEquals(2, read.size());
        assertEquals("uuid-user:", read.get(0).getUUID());
        assertEquals("Phone user:a:b", read.get(1).model());
        assertEquals("Android", read.get(1).getOS());
        assertEquals(new Pair("user", ""), read.get(0).getAccount());
        assertEquals(new Pair("user", "a:b"), read.get(1).getAccount());

        // A shorter list replaces the stored one; nothing from the earlier two-item list remains.
        VisualizerApp.setPairDevices(cameras.subList(0, 1));
        assertEquals(1, VisualizerApp.getPairDevices().size());
    }

    @Test
    public void firstRunIsTrueOnce() {
        // The first call reports true and records the run, so every later call gives false.
        assertTrue(VisualizerApp.isFirstRun());
        assertFalse(VisualizerApp.isFirstRun());
    }

    private static ICNetCamera camera(String className) throws Exception {
        // Each camera class is built by name through its String constructor, with setAccessible so
        // a constructor that is not public can still be called.
        Constructor<?> c = Class.forName("com.solvevex.android.camerakit." + className).getDeclaredConstructor(String.class);
        c.setAccessible(true);
        return (ICNetCamera) c.newInstance("127.0.0.1");
    }

    @Test
    public void eachCameraTypeKeepsItsOwnAccountWithItsDefault() throws Exception {
        // Defaults differ by class: iZiggi starts with an empty pair, the other four with
        // admin/admin.
        assertEquals(new Pair("", ""), app.getICNetCamera_Account(camera("ICNetCameraiZiggi")));
        for (String type : Arrays.asList("ICNetCameraVZX", "ICNetCameraiDocCam", "ICNetCameraVisualizer", "ICNetCameraWhiteboard")) {
            assertEquals(type, new Pair("admin", "admin"), app.getICNetCamera_Account(camera(type)));
        }

        List<String> types = Arrays.asList("ICNetCameraiZiggi", "ICNetCameraVZX", "ICNetCameraiDocCam",
                "ICNetCameraVisualizer", "ICNetCameraWhiteboard");
        // All five are written before any is read back, so two classes sharing one stored slot
        // would show the other's values.
        for (String type : types) {
            app.setICNetCamera_Account(camera(type), "u-" + type, "p-" + type);
        }
        for (String type : types) {
            assertEquals(type, new Pair("u-" + type, "p-" + type), app.getICNetCamera_Account(camera(type)));
        }
        // A WebRTC peer gives null, not a default pair.
        assertNull("a WebRTC peer keeps its account itself", app.getICNetCamera_Account(new ICNetCameraWebRTC("")));
    }
}
