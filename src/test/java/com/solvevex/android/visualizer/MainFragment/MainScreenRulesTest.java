/*
 * Checks the rules the main screen's jobs depend on, on one network camera. While a recording
 * runs, some controls lock and the gallery button takes a photo instead of opening the gallery.
 * Keys and picture-in-picture broadcasts keep zoom, rotation and filter inside their ranges, and
 * the first pinch after the camera opens starts from the zoom on screen. Each test builds its own
 * CameraScreen, starts it, waits for the camera to open and drives it, and tearDown stops it.
 */
package com.solvevex.android.visualizer.MainFragment;

import static com.solvevex.android.visualizer.MainFragment.CameraScreen.await;
import static com.solvevex.android.visualizer.MainFragment.CameraScreen.popup;
import static com.solvevex.android.visualizer.MainFragment.CameraScreen.tap;
import static com.solvevex.android.visualizer.MainFragment.CameraScreen.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import com.solvevex.android.visualizer.AppLaunch;
import com.solvevex.android.visualizer.Preview.Sink;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Recorder.GLrecorder.RecordManagerTest.InputSurfaceCodec;
import com.solvevex.android.visualizer.Toolkit.MatrixController;
import com.solvevex.android.visualizer.VisualizerApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the main screen's jobs rest on, on a VZ-X (its H.264 stream sends no frame here). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land", shadows = InputSurfaceCodec.class)
public class MainScreenRulesTest {
    private final CameraScreen screen;

    public MainScreenRulesTest() throws Exception {
        screen = new CameraScreen();
    }

    @After
    public void tearDown() {
        screen.stop();
    }

    private int visibility(int id) {
        return screen.activity.findViewById(id).getVisibility();
    }

    @Test
    public void whileARecordingRunsTheOtherControlsAreLockedAndTheGalleryButtonTakesAPhoto() {
        screen.start("VZ-X_0001");
        screen.awaitOpened();
        VisualizerApp.getLiveIsProductPurchase().setValue(true);
        AppLaunch.wait(100);
        // Annotation is switched on first, so that choosing record has an annotation to end.
        screen.click(R.id.imageButton_annotate);
        screen.click(R.id.imageButton_camera_mode);
        tap(popup(), R.id.button_record);
        assertEquals("choosing recording ends the annotation", View.INVISIBLE, visibility(R.id.sketchPadView));
        assertEquals(View.GONE, visibility(R.id.imageButton_annotate));

        // The capture tap starts the recording. From then on the mode button is invisible and the
        // screen-mode button is gone.
        screen.click(R.id.imageButton_capture_mode);
        AppLaunch.grantPermissions(screen.activity);
        assertEquals(View.INVISIBLE, visibility(R.id.imageButton_camera_mode));
        assertEquals(View.GONE, visibility(R.id.imageButton_screen_mode));
        screen.click(R.id.imageButton_cam_1);
        View settings = popup();
        // Source and resolution are disabled during the recording, but the filter panel still
        // opens.
        assertFalse(settings.findViewById(R.id.cameraSettingsButton_camera_source).isEnabled());
        assertFalse(settings.findViewById(R.id.cameraSettingsButton_resolution).isEnabled());
        settings.findViewById(R.id.cameraSettingsButton_filter).performClick();
        assertTrue(settings.findViewById(R.id.include_camera_filter).isShown());

        Sink sink = screen.preview.getSink(1);
        // Clears the started activities, so the null below proves the gallery tap started none.
        shadowOf(screen.activity).clearNextStartedActivities();
        screen.click(R.id.imageButton_gallery);
        assertTrue(sink.isTakePicture());
        assertNull(shadowOf(screen.activity).getNextStartedActivity());

        // Stopping the recording shows both mode buttons again.
        screen.click(R.id.imageButton_capture_mode);
        assertEquals(View.VISIBLE, visibility(R.id.imageButton_camera_mode));
        assertEquals(View.VISIBLE, visibility(R.id.imageButton_screen_mode));
    }

    @Test
    public void keysAndPictureInPictureActionsKeepZoomRotationAndFilterInTheirRanges() {
        screen.start("VZ-X_0001");
        screen.awaitOpened();
        MatrixController matrix = screen.preview.getSink(1).getMatrixController();
        // Zoom is set to 10, and the zoom-in key leaves it at 10, which makes 10 the ceiling.
        matrix.setCenterZoomValue(10);
        screen.press("0002"); // zoom in at 10
        AppLaunch.wait(100);
        assertEquals(10f, matrix.getZoomValue(), 0.001f);
        // Puts filter 8 on display 1; the filter key moves past it back to 0.
        screen.preview.setFilter(8, 1);
        screen.press("0001"); // filter at the last one
        await(() -> screen.preview.getSink(1).getFilter() == 0);

        // At zoom 4 the floating window's zoom broadcast wraps to 1, and four quarter turns bring
        // the rotation back to 0.
        matrix.setCenterZoomValue(4);
        screen.preview.broadCastZoom();
        assertEquals("zoom from the floating window wraps past 4", 1f, matrix.getZoomValue(), 0.001f);
        for (int turn = 1; turn <= 4; turn++) screen.preview.broadCastRotate(true);
        assertEquals(0, matrix.getRotateValue());
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp-land")
    public void aPinchRightAfterTheCameraOpensStartsFromTheShownZoom() {
        screen.start("VZ-X_0001");
        screen.awaitOpened();
        MatrixController matrix = screen.preview.getSink(1).getMatrixController();
        View view = screen.preview.requireView();
        touch(view, MotionEvent.ACTION_DOWN, 300, 200);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 300, 200, 400, 200);
        // The fingers start 100 px apart and end 101 px apart, a factor of 1.01. The zoom reads
        // 1.01 only if the pinch scales the zoom of 1 on screen.
        touch(view, MotionEvent.ACTION_MOVE, 300, 200, 401, 200);
        assertEquals(1.01f, matrix.getZoomValue(), 0.001f);
    }
}
