/*
 * Drives the app from launch through its screen-mode and camera-settings popups, checking that
 * split and PiP panes open, stream, swap and release the cameras chosen for them. setUp registers
 * a back-facing built-in camera and two USB devices, relaunches the main activity, sets the
 * purchase flag and keeps the first UVC camera, which every split or PiP pane is awaited to open
 * first. Tests act through click, which searches the activity's windows newest first, and through
 * split or pip, which hand each pane its surface before waiting on it. Every wait goes through
 * await, which polls for about ten seconds before asserting, and tearDown empties the shared
 * camera lists before destroying the activity.
 */
package com.solvevex.android.visualizer.Preview.NewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.util.Size;
import android.util.SizeF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solvevex.android.camerakit.FakeCameraServer;
import com.solvevex.android.camerakit.ICNetCamera;
import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.camerakit.ICCamerasManager;
import com.solvevex.android.visualizer.AppLaunch;
import com.solvevex.android.visualizer.LoginActivity;
import com.solvevex.android.visualizer.MainActivity;
import com.solvevex.android.visualizer.Preview.NewFragment.Normal.NewPreviewNormalFragment;
import com.solvevex.android.visualizer.Preview.NewFragment.PiP.NewPreviewPipFragment;
import com.solvevex.android.visualizer.Preview.NewFragment.PiP.NewPreviewPipMasterFragment;
import com.solvevex.android.visualizer.Preview.NewFragment.PiP.NewPreviewPipSpriteTextureView;
import com.solvevex.android.visualizer.Preview.NewFragment.Split.NewPreviewSpiteFragment;
import com.solvevex.android.visualizer.Preview.NewFragment.Split.NewPreviewSpiteLeftFragment;
import com.solvevex.android.visualizer.Preview.NewFragment.Split.NewPreviewSpiteRightFragment;
import com.solvevex.android.visualizer.Preview.Sink;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.MediaDataManager;
import com.solvevex.android.visualizer.VisualizerApp;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceTexture;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * Split and PiP from the app's start, with full feature. Cameras: the built-in one through
 * Robolectric's camera service, two USB cameras through the USB stand-in, a network camera on
 * 127.0.0.1. Under Robolectric no display hands surfaces to the panes, so the test does, and EGL
 * draws nothing: a pane's picture stops at its sink's request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class TwoPanePreviewTest {
    /**
     * Kept so tearDown can run pause, stop and destroy on the same activity in that order.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The first UVC camera after launch; split and pip wait until both panes of the new mode show
     * it, so tests compare panes against it.
     */
    private ICCamera usbCam;

    @Before
    public void setUp() {
        // The back camera gets a 6x4 sensor, one focal length and two output sizes; the resolution
        // test expects the session first at 1280x720 and then at 1920x1080, the two sizes listed
        // here.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(6, 4));
        shadowOf(back).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{4});
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1920, 1080)).addOutputSize(new Size(1280, 720)).build());
        // Cameras and USB devices are registered before startAgain, so they are already present
        // when the app starts.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera("0", back);
        plugIn(0xD000, "SOLVEVEX DocCam");
        plugIn(0xD020, "VZ-R");
        controller = AppLaunch.startAgain();
        activity = controller.get();
        // Sets the shared purchase flag to true; the wait that follows runs the app before the UVC
        // list is read.
        VisualizerApp.getLiveIsProductPurchase().setValue(true);
        AppLaunch.wait(100);
        usbCam = ICCamerasManager.shared().getUVCCameras().get(0);
    }

    @After
    public void tearDown() {
        // Waits before and after emptying the UVC and network lists of ICCamerasManager.shared(),
        // which the next test reads again; announce returns index 0 of the network list, so
        // leftovers would change what it returns.
        AppLaunch.wait(100);
        ICCamerasManager.shared().stopMonitoring();
        ICCamerasManager.shared().getUVCCameras().clear();
        ICCamerasManager.shared().getNetCameras().clear();
        AppLaunch.wait(100);
        controller.pause().stop().destroy();
    }

    private static void plugIn(int productId, String productName) {
        // The device path ends in the product id in decimal, so 0xD000 gives
        // /dev/bus/usb/001/53248 and the two devices get distinct paths.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/" + productId, 0x1778, productId, 239, 2, 1, "SOLVEVEX",
                productName, "1.00", new UsbConfiguration[0], "1", false, false, false, false, true).build(new IUsbSerialReader.Stub() {
                    // Every package is given the serial "1".
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        // The true argument marks the app as holding permission for the device, so no permission
        // request is needed to use it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
    }

    /** Clicks the shown view that test picks in the activity's windows, the latest popup first. */
    private void click(Predicate<View> test) {
        // Walks the root view names from the last one, so a popup opened latest is searched before
        // the activity's own window.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View root = windows.getRootView(names[i]);
            // Only roots whose application window token matches the activity's decor view are
            // searched; other windows are skipped.
            boolean ours = root.getApplicationWindowToken() == activity.getWindow().getDecorView().getApplicationWindowToken();
            View view = ours ? find(root, test) : null;
            if (view != null) {
                view.performClick();
                // The 500 ms wait after the click lets the click's effects run before the next
                // search.
                AppLaunch.wait(500);
                return;
            }
        }
        // Fails the test when no shown view in any of the activity's windows matches.
        throw new AssertionError("nothing to click");
    }

    private static View find(View view, Predicate<View> test) {
        // Depth first: a parent is tested before its children, and a match that is not shown is
        // passed over while its children are still searched.
        if (test.test(view) && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Two clicks: the screen-mode button opens the popup, then the mode's button is chosen; the
     * result is cast unchecked to whatever type the caller expects.
     */
    private <T extends NewPreviewFragment> T switchTo(int modeButton) {
        click(view -> view.getId() == R.id.imageButton_screen_mode);
        click(view -> view.getId() == modeButton);
        return (T) activity.getCurrentPreviewFragment();
    }

    /**
     * Opens the pane's camera button, then its camera-source page, then clicks the row whose tag
     * equals the camera.
     */
    private void chooseCamera(int cameraButton, ICCamera camera) {
        click(view -> view.getId() == cameraButton);
        click(view -> view.getId() == R.id.cameraSettingsButton_camera_source);
        click(view -> camera.equals(view.getTag()));
    }

    /** Stands in for the display: gives the pane's SurfaceView a surface of its laid-out size. */
    private static void showSurface(Fragment pane) {
        // The mSurfaceHolder and mSurfaceFrame fields are read reflectively so the holder reports
        // the laid-out size as its frame.
        SurfaceView view = pane.requireView().findViewById(R.id.surfaceView);
        SurfaceHolder holder = ReflectionHelpers.getField(view, "mSurfaceHolder");
        ((Rect) ReflectionHelpers.getField(view, "mSurfaceFrame")).set(0, 0, view.getWidth(), view.getHeight());
        // Each registered callback gets surfaceCreated and then surfaceChanged with RGBA_8888 and
        // the view's size, the order a display gives.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        }
    }

    /**
     * Surfaces are handed over only after the switch, since the panes belong to the new fragment;
     * then both are awaited on usbCam.
     */
    private NewPreviewSpiteFragment split() {
        NewPreviewSpiteFragment split = switchTo(R.id.imageButton_split_screen);
        showSurface((Fragment) split.getPreview(1));
        showSurface((Fragment) split.getPreview(2));
        await(() -> camera(split.getPreview(1)) == usbCam && camera(split.getPreview(2)) == usbCam);
        return split;
    }

    /**
     * The master pane draws into a SurfaceView, but the window is a TextureView, so it gets
     * onSurfaceTextureAvailable with a new texture of its own size.
     */
    private NewPreviewPipFragment pip() {
        NewPreviewPipFragment pip = switchTo(R.id.imageButton_pip);
        NewPreviewPipSpriteTextureView window = (NewPreviewPipSpriteTextureView) pip.getPreview(2);
        showSurface((Fragment) pip.getPreview(1));
        window.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), window.getWidth(), window.getHeight());
        await(() -> camera(pip.getPreview(1)) == usbCam && window.getCurrentCamera() == usbCam);
        return pip;
    }

    /**
     * Dispatches on the pane's concrete class; any other pane is cast to the PiP sprite view, so
     * an unknown type throws ClassCastException.
     */
    private static ICCamera camera(NewPreviewInterface pane) {
        if (pane instanceof NewPreviewSpiteLeftFragment) return ((NewPreviewSpiteLeftFragment) pane).getCurrentCamera();
        if (pane instanceof NewPreviewSpiteRightFragment) return ((NewPreviewSpiteRightFragment) pane).getCurrentCamera();
        if (pane instanceof NewPreviewPipMasterFragment) return ((NewPreviewPipMasterFragment) pane).getCurrentCamera();
        return ((NewPreviewPipSpriteTextureView) pane).getCurrentCamera();
    }

    /** True once the pane's sink is drawn by a running drawer (it gets its EGL surface there). */
    private static boolean streams(NewPreviewInterface pane) {
        return pane.getSink(0) != null && pane.getSink(0).getSurfaceManager() != null;
    }

    private static void await(BooleanSupplier condition) {
        // Up to 250 rounds of a 20 ms AppLaunch.wait plus a 20 ms sleep; the condition is checked
        // once more at the end, so it passing on the last round still counts.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            AppLaunch.wait(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test instead of ending the loop early.
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void screenModePopupSwitchesToSplitThenPipThenNormalStoppingThePanesItLeaves() {
        NewPreviewSpiteFragment split = split();
        NewPreviewInterface left = split.getPreview(1), right = split.getPreview(2);
        // Both split panes must stream before leaving, so the next checks show the switch stopping
        // panes that were running.
        await(() -> streams(left) && streams(right));

        NewPreviewPipFragment pip = pip();
        // After the switch to PiP, the split's left pane holds no camera and neither split pane
        // streams any longer.
        assertTrue(camera(left) == null && !streams(left) && !streams(right));
        NewPreviewInterface master = pip.getPreview(1), window = pip.getPreview(2);
        await(() -> streams(master) && streams(window));

        assertTrue(switchTo(R.id.imageButton_single_screen) instanceof NewPreviewNormalFragment);
        // Returning to single-screen leaves both PiP panes without a camera or a running drawer.
        assertTrue(camera(master) == null && camera(window) == null && !streams(master) && !streams(window));
    }

    @Test
    public void eachPaneOpensTheCameraChosenInItsOwnSettingsPopup() {
        NewPreviewSpiteFragment split = split();
        // The only built-in camera registered in setUp, and UVC index 1, the second of the two USB
        // devices.
        ICCamera builtIn = ICCamerasManager.shared().getAndroidCameras().get(0);
        ICCamera vzr = ICCamerasManager.shared().getUVCCameras().get(1);
        chooseCamera(R.id.imageButton_cam_1, builtIn);
        chooseCamera(R.id.imageButton_cam_2, vzr);

        // Each pane is checked against its own choice, so a choice made in one pane's popup must
        // not reach the other.
        await(() -> camera(split.getPreview(1)) == builtIn && camera(split.getPreview(2)) == vzr);
        await(() -> streams(split.getPreview(1)) && streams(split.getPreview(2)));
        // Each pane saves its default just after it takes the camera.
        await(() -> ICCamerasManager.shared().getDefaultCamera(1) == builtIn && ICCamerasManager.shared().getDefaultCamera(2) == vzr);
    }

    /** The buffer size of each surface texture a camera is given: a capture session's output size. */
    @Implements(SurfaceTexture.class)
    public static class BufferSize extends ShadowSurfaceTexture {
        static volatile String last;

        @Implementation
        protected void setDefaultBufferSize(int width, int height) {
            last = width + "x" + height;
        }
    }

    @Test
    @Config(shadows = BufferSize.class)
    public void aBuiltInCamerasResolutionChosenInThePopupRestartsItsCaptureSessionAtThatSize() {
        split();
        ICCamera builtIn = ICCamerasManager.shared().getAndroidCameras().get(0);
        chooseCamera(R.id.imageButton_cam_1, builtIn);
        // The session is read reflectively and kept, so the later wait ends only when a different
        // session object appears.
        await(() -> ReflectionHelpers.getField(builtIn, "mSession") != null);
        Object session = ReflectionHelpers.getField(builtIn, "mSession");
        // 1280x720 is the smaller of the two sizes registered for the back camera in setUp.
        assertEquals("1280x720", BufferSize.last);

        // Back leaves the camera-source page; the resolution page then lists rows tagged by size,
        // and 1920x1080 is chosen.
        click(view -> view.getId() == R.id.imageButton_back);
        click(view -> view.getId() == R.id.cameraSettingsButton_resolution);
        click(view -> "1920x1080".equals(view.getTag()));
        await(() -> ReflectionHelpers.getField(builtIn, "mSession") != null && ReflectionHelpers.getField(builtIn, "mSession") != session);
        assertEquals("1920x1080", BufferSize.last);
        // The restart must change both the capture buffer size and the resolution the camera
        // reports.
        assertEquals("1920x1080", builtIn.getCurrentResolution());
    }

    @Test
    public void captureInSplitSavesOnePhotoOfBothPanesSideBySide() throws Exception {
        NewPreviewSpiteFragment split = split();
        // Storage is set mounted before the media path is read and the photo written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photos = new File(MediaDataManager.shared().getMediaFilePath());
        click(view -> view.getId() == R.id.imageButton_capture_mode);
        // One click of the capture button must put both panes' sinks into take-picture mode.
        assertTrue(split.getSink(1).isTakePicture() && split.getSink(2).isTakePicture());

        // EGL drew nothing into the panes' image readers; the pictures they read back are handed on as they do.
        Sink left = split.getSink(1), right = split.getSink(2);
        // The right pane is handed in before the left, yet the photo is expected with the left
        // first, so the order of arrival must not decide the layout.
        split.combineImages(Bitmap.createBitmap(right.getWidth(), right.getHeight(), Bitmap.Config.ARGB_8888), split.getPreview(2));
        split.combineImages(Bitmap.createBitmap(left.getWidth(), left.getHeight(), Bitmap.Config.ARGB_8888), split.getPreview(1));
        // The save is confirmed by the custom toast whose text view reads the Image_saved string.
        await(() -> ShadowToast.getLatestToast() != null && activity.getString(R.string.Image_saved).equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView_toast)).getText().toString()));
        // Exactly one file, so both pictures go into a single photo, with width equal to the left
        // sink's width plus the right's and height equal to the left's.
        assertEquals(1, photos.list().length);
        BufferedImage photo = ImageIO.read(photos.listFiles()[0]);
        assertEquals(left.getWidth() + right.getWidth(), photo.getWidth());
        assertEquals(left.getHeight(), photo.getHeight());
    }

    @Test
    public void aLoginAskedForInThePipWindowComesBackToTheWindow() throws Exception {
        // The server answers 200 with a Status 0 body only to this exact Basic header and 401 with
        // no body to anything else, so the camera opens only once the login's account and password
        // are used.
        String admitted = "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8));
        // Port 0 binds a free loopback port, which is then announced as the camera's port.
        HttpServer camera = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        camera.createContext("/", exchange -> {
            byte[] body = "{\"Status\":0}".getBytes(StandardCharsets.UTF_8);
            boolean allowed = admitted.equals(exchange.getRequestHeaders().getFirst("Authorization"));
            exchange.sendResponseHeaders(allowed ? 200 : 401, allowed ? body.length : -1);
            if (allowed) exchange.getResponseBody().write(body);
            exchange.close();
        });
        camera.start();
        try {
            ICCamera netCam = announce("Visualizer_0003", camera.getAddress().getPort());
            NewPreviewPipFragment pip = pip();
            chooseCamera(R.id.imageButton_cam_2, netCam);
            ShadowActivity shadow = shadowOf(activity);
            // A one-element array, so the lambda can keep the matching started activity across
            // polls.
            ShadowActivity.IntentForResult[] login = {null};
            await(() -> {
                ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
                // Other started activities are skipped; only the one started with request code 10
                // counts as the login.
                if (next != null && next.requestCode == 10) login[0] = next;
                return login[0] != null;
            });
            assertEquals(LoginActivity.class.getName(), login[0].intent.getComponent().getClassName());
            // The login is started for this camera, and its result carries the same cameraID back.
            assertEquals(netCam.getUUID(), login[0].intent.getStringExtra("cameraID"));

            shadow.receiveResult(login[0].intent, LoginActivity.RESULT_CODE_LOGIN, new Intent()
                    .putExtra("cameraID", netCam.getUUID()).putExtra("account", "admin").putExtra("password", "secret"));
            await(() -> camera(pip.getPreview(2)) == netCam);
            // The login result only changes the window; the master pane stays on the USB camera.
            assertSame(usbCam, camera(pip.getPreview(1)));
        } finally {
            camera.stop(0);
        }
    }

    /**
     * Two network cameras that answer in about a second: the master pane takes the window's camera,
     * then right away the window the master's, twice; each pane ends on its camera and the screen
     * mode still changes.
     */
    @Test
    public void swappingThePipPanesNetworkCamerasRightAwayEndsWithEachPaneOnItsCamera() throws Exception {
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool lets each request sleep its 1000 ms on its own thread, so both cameras'
        // requests can wait at once.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.createContext("/", exchange -> {
            byte[] body = "{\"Status\":0}".getBytes(StandardCharsets.UTF_8);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        slow.start();
        try {
            announce("Visualizer_0003", slow.getAddress().getPort());
            // Both cameras answer on the same server and port, distinguished only by their
            // announced names.
            announce("Visualizer_0004", slow.getAddress().getPort());
            ICCamera a = ICCamerasManager.shared().getNetCameras().get(0), b = ICCamerasManager.shared().getNetCameras().get(1);
            NewPreviewPipFragment pip = pip();
            // as each pane's settings popup does on a camera's row; the window picks while the master's camera is released
            for (ICCamera[] panes : new ICCamera[][]{{a, b}, {b, a}, {a, b}}) {
                // Three rounds, a/b then b/a then a/b; the 300 ms gap is shorter than the server's
                // 1000 ms reply, so the window chooses while the master's change is still pending.
                pip.getPreview(1).prepareOpenCamera(panes[0], 1);
                Thread.sleep(300);
                pip.getPreview(2).prepareOpenCamera(panes[1], 2);
                await(() -> camera(pip.getPreview(1)) == panes[0] && camera(pip.getPreview(2)) == panes[1]);
            }
            // each camera reports to the pane that shows it, and not to the one that left it
            assertEquals(1, ((ICNetCamera) a).mDelegates.size());
            assertEquals(1, ((ICNetCamera) b).mDelegates.size());
            // The mode switch must still complete after the swaps.
            assertTrue(switchTo(R.id.imageButton_single_screen) instanceof NewPreviewNormalFragment);
        } finally {
            slow.stop(0);
        }
    }

    /** Hands the network camera to the app as the NSD resolver does. */
    private static ICCamera announce(String name, int port) {
        // Announces the service type, name and port, with an mjpeg_port attribute equal to the
        // same port.
        FakeCameraServer.announce("_solvevexIpCam._tcp", name, port, "mjpeg_port", String.valueOf(port));
        AppLaunch.wait(100);
        // Returns index 0 whatever was announced, so it is the camera just announced only while
        // the list was empty; the swap test reads both cameras from the list itself.
        return ICCamerasManager.shared().getNetCameras().get(0);
    }
}
