package com.solvevex.android.visualizer.MainFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.SurfaceView;
import android.view.View;
import android.util.Log;

import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.camerakit.ICCamerasManager;
import com.solvevex.android.visualizer.AppLaunch;
import com.solvevex.android.visualizer.MainActivity;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Preview.NewFragment.Normal.NewPreviewNormalFragment;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNsdManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class ScratchH7Test {
    final List<String> requests = new CopyOnWriteArrayList<>();
    byte[] jpeg;

    void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String q = ex.getRequestURI().getQuery();
        requests.add(path + (q == null ? "" : "?" + q));
        if (path.equals("/stream")) {
            ex.getResponseHeaders().add("Content-Type", "multipart/x-mixed-replace;boundary=frame");
            ex.sendResponseHeaders(200, 0);
            try (OutputStream body = ex.getResponseBody()) {
                while (true) {
                    body.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    body.write(jpeg);
                    body.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                    body.flush();
                    Thread.sleep(30);
                }
            } catch (IOException | InterruptedException e) { }
            return;
        }
        byte[] b = (path.equals("/public.fcgi") ? "{\"Status\":0,\"key_status\":\"0000;8250;1;88;1280x720;00;9194;2;0;5;1\"}" : "{\"Status\":0}").getBytes();
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", out);
        jpeg = out.toByteArray();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.start();

        MainActivity activity = AppLaunch.startAgain().get();
        NewPreviewNormalFragment preview = (NewPreviewNormalFragment) activity.getCurrentPreviewFragment();
        SurfaceView view = preview.requireView().findViewById(R.id.surfaceView);
        System.out.println("VIEW " + view.getWidth() + "x" + view.getHeight());
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        AppLaunch.wait(200);

        String type = "_solvevexIpCam._tcp";
        ShadowNsdManager nsd = shadowOf(activity.getApplication().getSystemService(NsdManager.class));
        for (int i = 0; i < 100 && (nsd.getDiscoveryListeners(type) == null || nsd.getDiscoveryListeners(type).isEmpty()); i++) { Thread.sleep(20); AppLaunch.wait(10);}
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("Visualizer_0003");
        found.setServiceType(type);
        nsd.getDiscoveryListeners(type).get(0).onServiceFound(found);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName("Visualizer_0003");
        resolved.setServiceType("." + type);
        resolved.setHost(InetAddress.getLoopbackAddress());
        resolved.setPort(http.getAddress().getPort());
        resolved.setAttribute("mjpeg_port", String.valueOf(http.getAddress().getPort()));
        resolved.setAttribute("mjpeg_path", "/stream");
        for (NsdManager.ResolveListener l : nsd.getResolveListeners(found)) l.onServiceResolved(resolved);
        ((com.solvevex.android.visualizer.VisualizerApp) activity.getApplication()).setICNetCamera_Account(ICCamerasManager.shared().getNetCameras().get(0), "admin", "admin");
        for (int i = 0; i < 50; i++) { Thread.sleep(20); AppLaunch.wait(10);}
        System.out.println("CAMS " + ICCamerasManager.shared().getAllCameras());
        activity.findViewById(R.id.imageButton_cam_1).performClick();
        AppLaunch.wait(300);
        android.widget.PopupWindow pw = org.robolectric.shadows.ShadowApplication.getInstance().getLatestPopupWindow();
        System.out.println("POPUP " + pw + " " + (pw == null ? null : pw.isShowing()));
        View root = pw.getContentView();
        root.findViewById(R.id.cameraSettingsButton_camera_source).performClick();
        AppLaunch.wait(300);
        androidx.recyclerview.widget.RecyclerView rv = root.findViewById(R.id.recyclerView_camera_source);
        System.out.println("RV " + rv.getChildCount() + " " + rv.getWidth()+"x"+rv.getHeight() + " shown " + rv.isShown());
        androidx.recyclerview.widget.RecyclerView dev = rv.getChildAt(0).findViewById(R.id.recyclerView_device);
        System.out.println("DEV " + dev.getChildCount());
        dev.getChildAt(0).performClick();
        for (int i = 0; i < 100; i++) { Thread.sleep(20); AppLaunch.wait(10);}
        System.out.println("MODEL " + ((android.widget.TextView) root.findViewById(R.id.cameraSettingsButton_camera_source).findViewById(R.id.textView_content)).getText() + " REQ " + requests + " grid " + ((android.widget.GridView) root.findViewById(R.id.gridView_camera_settings)).getChildCount() + " adapter " + ((android.widget.GridView) root.findViewById(R.id.gridView_camera_settings)).getAdapter().getCount());
        System.out.println("REQ " + requests);
        System.out.println("SINK " + preview.getSink(1));
        ShadowLog.stream = null;
        http.stop(0);
    }
}
