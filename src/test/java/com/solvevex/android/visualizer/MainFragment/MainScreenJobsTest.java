/*
 * Drives the main screen under Robolectric, one test per job, and checks that each control's
 * effect reaches either the preview (its sink, matrix and grid lines) or the camera, seen as
 * request strings in screen.requests. Each test uses the CameraScreen harness the same way: it
 * starts the screen, waits for a camera to open, acts through taps, clicks, touches or key
 * presses, and polls with await until the effect shows. tearDown stops the harness after every
 * test. The row and panel helpers walk the settings popup's lists and panels, and mode and timer
 * drive the capture bar. Store and PictureInPicture replace the media provider and the activity's
 * picture-in-picture entry so the recorder can write files and the test can read the floating
 * window's actions.
 */
package com.solvevex.android.visualizer.MainFragment;

import static com.solvevex.android.visualizer.MainFragment.CameraScreen.await;
import static com.solvevex.android.visualizer.MainFragment.CameraScreen.popup;
import static com.solvevex.android.visualizer.MainFragment.CameraScreen.tap;
import static com.solvevex.android.visualizer.MainFragment.CameraScreen.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hbisoft.hbrecorder.ScreenRecordService;
import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.camerakit.ICCamerasManager;
import com.solvevex.android.camerakit.ICUVCCamera;
import com.solvevex.android.visualizer.AppLaunch;
import com.solvevex.android.visualizer.FakeMediaStore;
import com.solvevex.android.visualizer.Preview.Sink;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Recorder.GLrecorder.RecordManagerTest.InputSurfaceCodec;
import com.solvevex.android.visualizer.Toolkit.MatrixController;
import com.solvevex.android.visualizer.VisualizerApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Each job of the main screen from its own controls, on a camera: a VZ-X (settings, keys; its
 * H.264 stream sends no frame here), a Visualizer (MJPEG frames), a Totem 120 on USB, an iDocCam.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land", shadows = {InputSurfaceCodec.class, MainScreenJobsTest.PictureInPicture.class})
public class MainScreenJobsTest {
    // JUnit builds a new instance for each test method, so every test gets its own harness, and
    // tearDown stops it.
    private final CameraScreen screen;

    public MainScreenJobsTest() throws Exception {
        screen = new CameraScreen();
    }

    @After
    public void tearDown() {
        screen.stop();
    }

    // Returns the item view of one row. findViewHolderForAdapterPosition gives null for a row that
    // is not laid out, so the list is scrolled to the row and given AppLaunch.wait(50) before the
    // lookup. A null there would fail the test with a NullPointerException. Calls can be nested to
    // reach a row inside a row's own list, as the source rows' device lists are.
    private static View row(View root, int list, int position) {
        RecyclerView rows = root.findViewById(list);
        rows.scrollToPosition(position);
        AppLaunch.wait(50);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens a panel of the settings grid and taps one of its buttons. */
    private void panel(View settings, int item, int button) {
        // The first tap opens the item's panel as a popup, and popup() then finds it, so the two
        // taps must run in this order.
        tap(settings, item);
        tap(popup(), button);
    }

    @Test
    public void cameraSettingsPopupChoosesSourceResolutionFilterAndItsPanelsReachTheCamera() {
        screen.start();
        // Announces a network camera by name and keeps it in screen.camera.
        screen.camera = screen.announce("VZ-X_0001");
        screen.click(R.id.imageButton_cam_1);
        View settings = popup();
        tap(settings, R.id.cameraSettingsButton_camera_source);
        // Picks the first device in the first source row's device list; awaitOpened then blocks
        // until a camera is open, so the later panels act on it.
        row(row(settings, R.id.recyclerView_camera_source, 0), R.id.recyclerView_device, 0).performClick();
        screen.awaitOpened();
        tap(settings.findViewById(R.id.include_camera_source), R.id.imageButton_back);

        tap(settings, R.id.cameraSettingsButton_resolution);
        row(settings, R.id.recyclerView_resolution, 0).performClick();
        tap(settings.findViewById(R.id.include_camera_resolution), R.id.imageButton_back);
        tap(settings, R.id.cameraSettingsButton_filter);
        // Chooses filter row 4, so the sink on display 1 must then report filter index 4.
        row(settings, R.id.recyclerView_filter, 4).performClick();
        tap(settings.findViewById(R.id.include_camera_filter), R.id.imageButton_back);
        assertEquals(4, screen.preview.getSink(1).getFilter());

        // The settings grid for this camera holds eight items, and the panels below are opened
        // from them.
        assertEquals(8, ((GridView) settings.findViewById(R.id.gridView_camera_settings)).getChildCount());
        MatrixController matrix = screen.preview.getSink(1).getMatrixController();
        panel(settings, R.id.imageButton_zoom, R.id.radioButton_zoom2);
        panel(settings, R.id.imageButton_rotate, R.id.imageButton_rotate_cw);
        panel(settings, R.id.imageButton_mirror, R.id.imageButton_horizontal);
        panel(settings, R.id.imageButton_grid, R.id.radioButton_grid_3x3);
        // Traced from the taps above: the 2x radio gives zoom 2, the clockwise turn gives -90 in
        // the matrix's sign, the horizontal button sets the horizontal mirror, and the 3x3 radio
        // sets grid mode 1.
        assertEquals(2f, matrix.getZoomValue(), 0.01f);
        assertEquals(-90, matrix.getRotateValue());
        assertTrue(matrix.getMirrorH());
        assertEquals(1, screen.preview.getGridLinesView(1).getGridMode());

        panel(settings, R.id.imageButton_exposure, R.id.imageButton_lock);
        panel(settings, R.id.imageButton_wb, R.id.imageButton_lock);
        panel(settings, R.id.imageButton_focus, R.id.radioButton_afs);
        tap(settings, R.id.imageButton_light);
        // Each await only asks whether the request is contained, so arrival order does not matter.
        // The last four strings follow the exposure lock, white-balance lock, single-focus and
        // light taps in that order.
        for (String request : new String[]{"{\"codec\":2}", "{\"ev_lock\":1}", "{\"wb\":4500, \"wb_auto\":0}",
                "{\"focus_continue\":0}", "{\"led\":1}"}) {
            await(() -> screen.requests.contains("private.fcgi?" + request));
        }
    }

    @Test
    public void theTotemsAIVoiceAndLensesAndTheIDocCamsLensesReachTheirCameras() {
        // Registers a USB device with vendor 0x1778 and product 0xD006 and grants it permission
        // before start, so the camera manager lists it as a UVC camera once the screen starts.
        UsbDevice usb = new UsbDevice.Builder("/dev/bus/usb/001/2", 0x1778, 0xD006, 239, 2, 1, "SOLVEVEX", "TOTEM 120",
                "1.00", new UsbConfiguration[0], "1", false, false, false, false, true).build(new IUsbSerialReader.Stub() {
                    // Every caller of the device's serial reader gets the serial "1".
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usb, true);
        screen.start();
        ICUVCCamera totem = ICCamerasManager.shared().getUVCCameras().get(0);
        // Waits until the USB camera is the default camera for display 1, because the settings
        // popup offers its own panel only for the camera on display 1.
        await(() -> totem.equals(ICCamerasManager.shared().getDefaultCamera(1)));
        screen.click(R.id.imageButton_cam_1);
        View settings = popup();
        tap(settings, R.id.cameraSettingsButton_totem120_settings);
        View panel = settings.findViewById(R.id.include_totem120_settings);
        tap(panel, R.id.switch_AI_voice);
        // The AI voice switch must turn the camera's AI voice mode on, and the normal-lens button
        // must move the camera to position 2.
        await(() -> totem.getAIVoiceMode() == ICCamera.AIVoiceMode.on);
        tap(panel, R.id.imageButton_cam_normal);
        await(() -> totem.getCamPosition() == 2);

        // Announces a second network camera with two lenses, Normal and Ultra Wide, so its own
        // settings panel can switch to the wide lens.
        screen.camera = screen.announce("iDocCam_0002", "camera_count", "2", "cam_type", "Normal", "cam_type_2", "Ultra Wide");
        tap(panel, R.id.imageButton_back);
        tap(settings, R.id.cameraSettingsButton_camera_source);
        row(row(settings, R.id.recyclerView_camera_source, 1), R.id.recyclerView_device, 0).performClick();
        screen.awaitOpened();
        tap(settings.findViewById(R.id.include_camera_source), R.id.imageButton_back);
        tap(settings, R.id.cameraSettingsButton_iDocCam_settings);
        tap(settings.findViewById(R.id.include_iDocCam_settings), R.id.imageButton_cam_wide);
        // The wide-lens button asks the camera for position 2 at 1280x720, and the screen shows
        // the switching toast.
        await(() -> screen.requests.contains("private.fcgi?{\"cam_position\":2,\"expect_resolution\":\"1280x720\"}"));
        screen.awaitToast(R.string.switching_camera);
    }

    @Test
    public void freezeFullScreenFocusPinchAndTheCamerasKeysActOnThePreview() {
        screen.start("VZ-X_0001");
        screen.awaitOpened();
        Sink sink = screen.preview.getSink(1);
        MatrixController matrix = sink.getMatrixController();
        // the VZ-X's H.264 stream sends no frame here: a picture waits until freeze redraws the held frame
        screen.click(R.id.imageButton_capture_mode);
        AppLaunch.wait(500);
        // The capture press leaves isTakePicture set because no frame arrives. The first freeze
        // press redraws the held frame, which clears it, and the second press lifts the freeze.
        assertTrue(sink.isTakePicture());
        screen.click(R.id.imageButton_freeze);
        await(() -> !sink.isTakePicture());
        screen.click(R.id.imageButton_freeze);

        // Full screen hides the capture bar and the toolbar, and a second press brings the toolbar
        // back.
        screen.click(R.id.imageButton_fullscreen);
        assertEquals(View.GONE, screen.activity.findViewById(R.id.constraintLayout_capture).getVisibility());
        assertEquals(View.GONE, screen.activity.findViewById(R.id.fragment_toolbar).getVisibility());
        screen.click(R.id.imageButton_fullscreen);
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.fragment_toolbar).getVisibility());

        // Counts the focus requests already sent, so the await after the focus press passes only
        // on a new request and not on one sent earlier.
        int focusRequests = Collections.frequency(screen.requests, "private.fcgi?{\"do_focus\":1, \"focus_auto\":1}");
        screen.click(R.id.imageButton_focus);
        await(() -> Collections.frequency(screen.requests, "private.fcgi?{\"do_focus\":1, \"focus_auto\":1}") > focusRequests);
        View focusing = screen.activity.findViewById(R.id.focusingView);
        screen.focus = "A250"; // the camera reports that it is focusing
        await(() -> focusing.getVisibility() == View.VISIBLE);
        // Once the reported state becomes 8250 the focusing view must hide again.
        screen.focus = "8250";
        await(() -> focusing.getVisibility() == View.GONE);

        View view = screen.preview.requireView();
        // The two fingers start 100 px apart at y 200, and each move spreads them 5 px outward.
        // After 20 moves they sit at 200 and 500, 300 px apart, three times the start; the test
        // only demands a zoom past 1.5.
        touch(view, MotionEvent.ACTION_DOWN, 300, 200);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 300, 200, 400, 200);
        for (int i = 1; i <= 20; i++) touch(view, MotionEvent.ACTION_MOVE, 300 - 5 * i, 200, 400 + 5 * i, 200);
        // The zoom view shows while the pinch runs.
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.zoomView).getVisibility());
        touch(view, MotionEvent.ACTION_UP, 200, 200);
        float zoom = matrix.getZoomValue();
        assertTrue("pinched " + zoom, zoom > 1.5f);
        // Index 2 of a 3x3 Matrix's values is its x translation. A one-finger drag of 20 px to the
        // right must move it by exactly 20.
        float[] before = new float[9], after = new float[9];
        matrix.getMatrix().getValues(before);
        touch(view, MotionEvent.ACTION_DOWN, 300, 200);
        touch(view, MotionEvent.ACTION_MOVE, 320, 210);
        touch(view, MotionEvent.ACTION_UP, 320, 210);
        matrix.getMatrix().getValues(after);
        assertEquals(before[2] + 20, after[2], 0.01f);
        // After the pause with no touch the zoom view hides itself.
        AppLaunch.wait(1000);
        assertEquals(View.GONE, screen.activity.findViewById(R.id.zoomView).getVisibility());

        // Each press sends one key code. Zoom in adds exactly 1 to the pinched zoom, rotate gives
        // -90, filter moves to index 1, and capture sets isTakePicture.
        screen.press("0002"); // zoom in
        await(() -> matrix.getZoomValue() == zoom + 1);
        screen.press("0080"); // rotate
        await(() -> matrix.getRotateValue() == -90);
        screen.press("0001"); // filter
        await(() -> sink.getFilter() == 1);
        screen.press("0200"); // capture
        await(sink::isTakePicture);
    }

    /** Picks a mode of the capture bar from its popup. */
    private void mode(int button) {
        screen.click(R.id.imageButton_camera_mode);
        tap(popup(), button);
    }

    /** Android tells the views that the window shows, so the record timer ticks. */
    private Chronometer timer() {
        screen.activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        return screen.activity.findViewById(R.id.chronometer_record);
    }

    @Test
    public void recordingAndTimeLapseStartAndStopFromTheCaptureBar() throws Exception {
        // The mounted media folder that both recordings must land in; it is counted at the end.
        File folder = CameraScreen.media(Environment.MEDIA_MOUNTED);
        screen.start("Visualizer_0003");
        screen.awaitOpened();
        Chronometer timer = timer();
        mode(R.id.button_record);
        screen.click(R.id.imageButton_capture_mode);
        // Permissions are granted after the capture tap, which is when the capture asks for them.
        AppLaunch.grantPermissions(screen.activity);
        assertTrue(timer.isShown());
        // A Chronometer shows whole seconds elapsed, so after wait(2500) it reads 00:02.
        AppLaunch.wait(2500);
        assertEquals("00:02", timer.getText().toString());
        screen.click(R.id.imageButton_capture_mode);
        screen.awaitToast(R.string.film_saved);
        assertFalse(timer.isShown());

        mode(R.id.button_time_lapse);
        screen.click(R.id.button_time_lapse_sec);
        // Picks the 5-second interval, and the button then shows it as "5 sec".
        tap(popup(), R.id.textView_5_SEC);
        assertEquals("5 sec", ((TextView) screen.activity.findViewById(R.id.button_time_lapse_sec)).getText().toString());
        screen.click(R.id.imageButton_capture_mode);
        TextView frames = screen.activity.findViewById(R.id.textView_count);
        TextView seconds = screen.activity.findViewById(R.id.textView_sec);
        // The first frame is counted as soon as capture starts, with 5 seconds left in the
        // interval, and the countdown then steps to 4.
        await(() -> frames.getText().toString().equals("1") && seconds.getText().toString().equals("5"));
        await(() -> seconds.getText().toString().equals("4"));
        screen.click(R.id.imageButton_capture_mode);
        // One film and one time-lapse, so two files, each ending in .mp4.
        await(() -> folder.list().length == 2);
        for (String name : folder.list()) assertTrue(name, name.endsWith(".mp4"));
    }

    /** The media store, which also opens a recording's file for its writer. */
    public static class Store extends FakeMediaStore {
        /**
         * Opens a recording's file for its writer: it finds the row whose _id is the URI's last
         * segment and opens the path in that row's _data column with the mode parsed from the mode
         * string. The try closes the cursor once the descriptor is open.
         */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try (Cursor row = query(uri, new String[]{"_data"}, "_id=?", new String[]{uri.getLastPathSegment()}, null)) {
                row.moveToFirst();
                return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.parseMode(mode));
            }
        }
    }

    @Test
    public void screenRecordingStartsAfterTheUsersConsentAndStopsFromTheCaptureBar() throws Exception {
        File folder = CameraScreen.media(Environment.MEDIA_MOUNTED);
        // Registers Store under MediaStore's authority, so the recorder's inserts and file opens
        // go through it.
        Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
        // Adds an AVC encoder with surface input, High profile at level 5.1, and a 1920x1080
        // format, so the recorder finds an H.264 encoder it can feed from a surface.
        CodecProfileLevel level = new CodecProfileLevel();
        level.profile = CodecProfileLevel.AVCProfileHigh;
        level.level = CodecProfileLevel.AVCLevel51;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080)).setProfileLevels(new CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        screen.start("Visualizer_0003");
        screen.awaitOpened();
        Chronometer timer = timer();
        mode(R.id.button_screen_record);
        screen.click(R.id.imageButton_capture_mode);
        AppLaunch.grantPermissions(screen.activity);

        // The capture tap starts the consent screen for a result, and that request must carry code
        // 200.
        ShadowActivity.IntentForResult consent = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(200, consent.requestCode);
        // the system's consent screen answers with a projection; here one that allows everything
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? true
                        : method.getReturnType() == int.class ? 0 : null);
        // The result carries the projection under the extra name the platform reads. It is wrapped
        // in a Binder whose queryLocalInterface hands back the proxy, so the caller gets the proxy
        // itself and no cross-process call is made.
        Bundle token = new Bundle();
        token.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        });
        shadowOf(screen.activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent().putExtras(token));
        // Robolectric runs no started service: the recorder's foreground service runs as Android would run it
        Robolectric.buildService(ScreenRecordService.class, shadowOf(screen.activity.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        AppLaunch.wait(2500);
        assertEquals("00:02", timer.getText().toString());
        screen.click(R.id.imageButton_capture_mode);
        screen.awaitToast(R.string.film_saved);
        assertFalse(timer.isShown());
        // Only the one screen recording is in the folder.
        assertEquals(1, folder.list().length);
    }

    // Records the params of each picture-in-picture request in a static field, so a test can read
    // the floating window's actions. The field keeps the last call's params until the next call
    // replaces them.
    @Implements(Activity.class)
    public static class PictureInPicture extends ShadowActivity {
        static PictureInPictureParams params;

        @Implementation
        protected boolean enterPictureInPictureMode(PictureInPictureParams params) {
            PictureInPicture.params = params;
            return super.enterPictureInPictureMode(params);
        }
    }

    @Test
    public void floatingWindowEntersPictureInPictureAndItsActionsZoomAndRotateThePreview() throws Exception {
        screen.start("VZ-X_0001");
        screen.awaitOpened();
        // Sets the purchase flag to true before the floating-window choice is tapped.
        VisualizerApp.getLiveIsProductPurchase().setValue(true);
        AppLaunch.wait(100);
        screen.click(R.id.imageButton_screen_mode);
        tap(popup(), R.id.imageButton_floating_window);
        assertTrue(screen.activity.isInPictureInPictureMode());
        List<RemoteAction> actions = PictureInPicture.params.getActions();
        assertEquals(3, actions.size());
        // The mode change is delivered to the activity by hand before any action is sent.
        screen.activity.onPictureInPictureModeChanged(true, screen.activity.getResources().getConfiguration());

        MatrixController matrix = screen.preview.getSink(1).getMatrixController();
        // Traced through the actions: the first sets zoom to 2, the second turns to -90, and the
        // third turns back to 0.
        actions.get(0).getActionIntent().send();
        AppLaunch.wait(100);
        assertEquals(2f, matrix.getZoomValue(), 0.01f);
        actions.get(1).getActionIntent().send();
        AppLaunch.wait(100);
        assertEquals(-90, matrix.getRotateValue());
        actions.get(2).getActionIntent().send();
        AppLaunch.wait(100);
        assertEquals(0, matrix.getRotateValue());
    }
}
