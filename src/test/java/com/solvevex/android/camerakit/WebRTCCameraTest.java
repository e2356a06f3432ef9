/*
 * Feeds ICNetCameraWebRTC its replies by hand through handleMassage, with no network involved. A
 * listener captures each outgoing request as JSON text, and the shared Results records delegate
 * callbacks. The test checks that a setter goes out before any status request, that CHECK_ACCOUNT
 * succeeds only after both the info and key_status replies, and how later replies change or fail
 * the state.
 */
package com.solvevex.android.camerakit;

import static com.solvevex.android.camerakit.FakeCameraServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solvevex.android.camerakit.ICCamera.PrimaryLightState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebRTCCameraTest {
    private final ICNetCameraWebRTC camera = new ICNetCameraWebRTC("peer");
    private final NetCameraTest.Results results = new NetCameraTest.Results();

    private void reply(String requested, String response) {
        // Each reply pairs the request it answers under "requested" with the answer under
        // "response".
        camera.handleMassage("{\"requested\":" + requested + ",\"response\":" + response + "}");
    }

    @Test
    public void jsonRepliesUpdateTheCameraState() {
        List<String> sent = new CopyOnWriteArrayList<>();
        camera.setListener(request -> sent.add(request.toString()));
        camera.addDelegate(results);
        camera.prepareToWork();
        camera.setExposureValue(5);
        await(() -> sent.contains("{\"ev\":5}"));
        // At this point no status request has been sent, so only the exposure setter has gone out.
        assertFalse(sent.contains("{\"key_status\":1}"));

        reply("{\"info\":1}", "{\"Status\":0,\"info\":{\"camera_count\":1,\"remote_capabilities\":256,"
                + "\"h264_resolution_list\":[\"1280x720\",\"1920x1080\"]}}");
        // Info alone is not enough; CHECK_ACCOUNT is expected only once the status reply has also
        // arrived.
        assertFalse(results.contains("OK CHECK_ACCOUNT"));
        reply("{\"key_status\":1}", "{\"Status\":0,\"key_status\":\"0000;8250;0;88;1280x720;00;9194;2;0;5;1\"}");
        assertEquals(List.of("OK GET_CAMERA_INFO", "OK CHECK_ACCOUNT", "OK GET_CAMERA_STATUS"), results);
        assertEquals("1280x720", camera.getCurrentResolution());
        assertEquals(List.of("1280x720", "1920x1080"), camera.getSupportedResolutions());
        assertTrue(camera.isSupportPrimaryLightControl());
        assertEquals(PrimaryLightState.off, camera.getPrimaryLightState());

        reply("{\"led\":1}", "{\"Status\":0,\"led\":1}");
        assertEquals(PrimaryLightState.on, camera.getPrimaryLightState());
        // A Status of 1 is reported as unauthorized, and exposure keeps the 8 read from status
        // rather than the requested 5.
        reply("{\"ev\":5}", "{\"Status\":1,\"ev\":5}");
        assertEquals(8, camera.getExposureValue(ICCamera.ValueType.current));
        // A truncated key_status is still expected to yield OK GET_CAMERA_STATUS, while the
        // cam_position reply adds nothing to the results.
        reply("{\"key_status\":1}", "{\"Status\":0,\"key_status\":\"0000;8250\"}");
        reply("{\"cam_position\":2}", "{\"Status\":0}");
        assertEquals(List.of("OK GET_CAMERA_INFO", "OK CHECK_ACCOUNT", "OK GET_CAMERA_STATUS",
                "OK SET_PRIMARY_LIGHT_STATE", "401 SET_EXPOSURE_VALUE", "OK GET_CAMERA_STATUS"), results);
        camera.release();
    }
}
