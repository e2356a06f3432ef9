/*
 * Launches the main activity again, makes the preview's surface report a 1280x720 size, waits for
 * sink 1, then steps filter numbers 0 to 9 through the fragment's setFilter. For each number it
 * checks that the sink holds the full text of the expected raw shader and the number itself.
 * Number 9 is one past the nine-entry table and must fall back to the plain shader.
 */
package com.solvevex.android.visualizer.Preview.NewFragment.Normal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.view.SurfaceView;

import com.solvevex.android.camerakit.ICCamerasManager;
import com.solvevex.android.visualizer.AppLaunch;
import com.solvevex.android.visualizer.MainActivity;
import com.solvevex.android.visualizer.Preview.Sink;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.GLHelper.RawResourceReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The filter popup's number picks the fragment shader the preview's sink hands to its drawer
 * (StreamingManagerTest: the drawer builds its program from it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class FilterSelectionTest {

    @After
    public void tearDown() {
        // ICCamerasManager is a shared singleton, so its monitoring is stopped here rather than
        // left running into the next test.
        ICCamerasManager.shared().stopMonitoring();
    }

    @Test
    public void eachFilterNumberPicksItsShaderAndAnUnknownOneThePlainShader() throws Exception {
        MainActivity activity = AppLaunch.startAgain().get();
        NewPreviewNormalFragment preview = (NewPreviewNormalFragment) activity.getCurrentPreviewFragment();
        SurfaceView view = preview.requireView().findViewById(R.id.surfaceView);
        // The fake holder reports no size by itself. Emitting surfaceChanged here is what the loop
        // below waits on for sink 1 to appear.
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1280, 720);
        // Polls at most 100 times at 20 ms, about 2 s. If sink 1 never appears, sink stays null
        // and the first getShader call fails.
        for (int i = 0; i < 100 && preview.getSink(1) == null; i++) Thread.sleep(20);
        Sink sink = preview.getSink(1);

        // The index in this table is the filter number: 0 is the plain shader, 4 gray, 8 red on
        // black.
        int[] shaders = {R.raw.camera_fragment_shader, R.raw.camera_fragment_shader_bw,
                R.raw.camera_fragment_shader_inverse_bw, R.raw.camera_fragment_shader_color_inverse,
                R.raw.camera_fragment_shader_gray, R.raw.camera_fragment_shader_yellow_on_black,
                R.raw.camera_fragment_shader_white_on_blue, R.raw.camera_fragment_shader_yellow_on_blue,
                R.raw.camera_fragment_shader_red_on_black};
        // The loop runs to 9 inclusive. 9 % 9 = 0, so the expected text is the plain shader, while
        // the sink must still report the raw number 9.
        for (int filter = 0; filter <= 9; filter++) {
            preview.setFilter(filter, 1);
            // The expected value is the whole source text read from the same raw resource, so any
            // other shader fails the comparison.
            String expected = RawResourceReader.readTextFileFromRawResource(activity, shaders[filter % 9]);
            assertEquals("filter " + filter, expected, sink.getShader());
            assertEquals(filter, sink.getFilter());
        }
    }
}
