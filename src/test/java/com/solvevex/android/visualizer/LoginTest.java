/*
 * Tests network camera login. The first test runs a loopback HTTP server as the camera. It refuses
 * /private.fcgi with 401 unless the Basic header carries user1:secret, and it records every
 * Authorization header. The test hands the camera to the app through shadow NSD discovery and
 * resolve, then opens it in the preview. It expects a LoginActivity request for that camera, fills
 * the form, returns the result to the main activity, and waits until the accepted header reaches
 * the server. The second test covers form validation, cancel, and the extras of an accepted
 * result.
 */
package com.solvevex.android.visualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Pair;
import android.view.SurfaceView;
import android.widget.EditText;

import com.solvevex.android.camerakit.ICCamerasManager;
import com.solvevex.android.camerakit.ICNetCamera;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNsdManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Network camera login: the preview asks for it when the camera refuses its account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class LoginTest {

    /**
     * Runs up to 200 rounds, each a 25 ms real sleep plus 10 ms of looper time, which is about 5 s
     * of wall time. The sleep lets the server and network threads progress, and the idle runs
     * main-thread work. The condition is asserted at the end either way.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            AppLaunch.wait(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Builds the activity through create, start and resume with the given intent, fills both
     * fields, and presses sign in. The activity is returned so callers can read its result or
     * field errors.
     */
    private static LoginActivity login(Intent intent, String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.button_sign_in).performClick();
        return login;
    }

    @Test
    public void aRefusedAccountOpensTheLoginAndTheCameraIsOpenedWithTheAnswerWhichIsKeptForItsType() throws Exception {
        // An iDocCam on 127.0.0.1 that takes only user1:secret on its private commands.
        String accepted = "Basic " + Base64.getEncoder().encodeToString("user1:secret".getBytes(StandardCharsets.UTF_8));
        // The list is concurrent because HttpServer handler threads add to it while the test
        // thread reads it in await.
        List<String> accounts = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port, which is later read back with
        // getAddress().getPort().
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth != null) accounts.add(auth);
            byte[] body = "{\"Status\":0}".getBytes(StandardCharsets.UTF_8);
            // Only /private.fcgi is guarded. Every other path answers 200 with a zero status,
            // whatever credentials it gets.
            if (exchange.getRequestURI().getPath().equals("/private.fcgi") && !accepted.equals(auth)) {
                // A length of -1 sends the 401 with no body.
                exchange.sendResponseHeaders(401, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        http.start();
        try {
            MainActivity activity = AppLaunch.startAgain().get();
            SurfaceView surface = activity.getCurrentPreviewFragment().requireView().findViewById(R.id.surfaceView);
            // The preview needs a surface before it opens a camera, so the test reports one at
            // 1280 by 720.
            shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1280, 720);
            String type = "_solvevexIpCam._tcp";
            ShadowNsdManager nsd = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NsdManager.class));
            NsdServiceInfo found = new NsdServiceInfo();
            found.setServiceName("iDocCam_0002");
            found.setServiceType(type);
            // The first discovery listener registered for this type receives the found service.
            nsd.getDiscoveryListeners(type).get(0).onServiceFound(found);
            NsdServiceInfo resolved = new NsdServiceInfo();
            resolved.setServiceName("iDocCam_0002");
            resolved.setServiceType("." + type);
            resolved.setHost(InetAddress.getLoopbackAddress());
            resolved.setPort(http.getAddress().getPort());
            // Every resolve listener the app registered for the found service gets a host and port
            // that point at the loopback server.
            for (NsdManager.ResolveListener listener : nsd.getResolveListeners(found)) listener.onServiceResolved(resolved);
            AppLaunch.wait(100);
            ICNetCamera camera = ICCamerasManager.shared().getNetCameras().get(0);

            // The user picks the camera as the source; it refuses the default account.
            ShadowActivity shadow = shadowOf(activity);
            // Clearing earlier started activities makes the login request the first one seen.
            shadow.clearNextStartedActivities();
            activity.getCurrentPreviewFragment().prepareOpenCamera(camera, 1);
            // The login request follows the refused private request asynchronously, so the test
            // waits for it instead of checking right away.
            await(() -> shadow.peekNextStartedActivityForResult() != null);
            Intent asked = shadow.getNextStartedActivityForResult().intent;
            assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());
            assertEquals(camera.getUUID(), asked.getStringExtra("cameraID"));

            LoginActivity login = login(asked, "user1", "secret");
            assertTrue(login.isFinishing());
            // Hands the login's result code and intent back to the main activity, as a finished
            // activity-for-result would.
            shadow.receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
            // The camera counts as reopened with the answer once a request carries the accepted
            // header.
            await(() -> accounts.contains(accepted));
            assertEquals(new Pair<>("user1", "secret"), camera.getAccount());
            assertEquals(new Pair<>("user1", "secret"), ((VisualizerApp) activity.getApplication()).getICNetCamera_Account(camera));
            camera.release();
        } finally {
            // Cleanup runs even if an assertion fails. It stops the server and empties the shared
            // camera manager so that no camera carries over into other tests.
            http.stop(0);
            ICCamerasManager.shared().stopMonitoring();
            ICCamerasManager.shared().getNetCameras().clear();
        }
    }

    @Test
    public void theLoginRefusesAShortAccountOrAnEmptyPasswordAndCancelHandsBackNoAccount() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("cameraID", "cam-1");
        // A three-character account and an empty password are both rejected, and the next step
        // shows that four characters pass.
        LoginActivity login = login(intent, "abc", "");
        assertEquals(login.getString(R.string.error_field_account), ((EditText) login.findViewById(R.id.account)).getError().toString());
        assertEquals(login.getString(R.string.error_field_password), ((EditText) login.findViewById(R.id.password)).getError().toString());
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.account)).setText("abcd");
        login.findViewById(R.id.button_sign_in).performClick();
        assertNull(((EditText) login.findViewById(R.id.account)).getError());
        assertFalse("the password is still empty", login.isFinishing());

        login.findViewById(R.id.button_cancel).performClick();
        assertTrue(login.isFinishing());
        // Cancel returns the same result code as sign-in but with no intent. The missing intent is
        // what tells the caller that no account was given.
        assertEquals(LoginActivity.RESULT_CODE_LOGIN, shadowOf(login).getResultCode());
        assertNull(shadowOf(login).getResultIntent());

        LoginActivity accepted = login(intent, "abcd", "p");
        Intent result = shadowOf(accepted).getResultIntent();
        assertEquals(LoginActivity.RESULT_CODE_LOGIN, shadowOf(accepted).getResultCode());
        assertEquals("abcd", result.getStringExtra("account"));
        assertEquals("p", result.getStringExtra("password"));
        // The camera id is echoed back so the caller can match the answer to the camera it asked
        // about.
        assertEquals("cam-1", result.getStringExtra("cameraID"));
    }
}
