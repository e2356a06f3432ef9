package com.solvevex.android.visualizer.MainFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Surface;
import android.view.View;
import android.widget.GridView;

import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.camerakit.ICNetCamera;
import com.solvevex.android.visualizer.AppLaunch;
import com.solvevex.android.visualizer.FakeMediaStore;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Preview.Sink;
import com.solvevex.android.visualizer.Toolkit.MediaDataManager;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchH7Test {
    CameraScreen screen;

    @After
    public void tearDown() { screen.stop(); }

    public static class Store extends FakeMediaStore {
        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            try (android.database.Cursor c = query(uri, new String[]{"_data"}, "_id=?", new String[]{uri.getLastPathSegment()}, null)) {
                c.moveToFirst();
                File f = new File(c.getString(0));
                f.getParentFile().mkdirs();
                return android.os.ParcelFileDescriptor.open(f, android.os.ParcelFileDescriptor.parseMode(mode));
            }
        }
    }

    @Test
    @Config(qualifiers = "w732dp-h412dp-land")
    public void screen() throws Exception {
        ShadowLog.stream = System.out;
        File folder = FakeMediaStore.install(); org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.Robolectric.setupContentProvider(Store.class, android.provider.MediaStore.AUTHORITY);
        android.media.MediaFormat format = android.media.MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        format.setString("size-range", "2x2-1920x1088"); format.setString("block-size", "2x2"); format.setString("alignment", "2x2"); format.setString("block-count-range", "1-1000000"); format.setString("blocks-per-second-range", "1-30000000"); format.setString("frame-rate-range", "1-60");
        org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder().setName("avc").setIsEncoder(true)
            .setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true)
                .setProfileLevels(new android.media.MediaCodecInfo.CodecProfileLevel[0]).setColorFormats(new int[]{android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        for (android.media.MediaCodecInfo ci : new android.media.MediaCodecList(android.media.MediaCodecList.ALL_CODECS).getCodecInfos()) {
            android.media.MediaCodecInfo.VideoCapabilities vc = ci.getCapabilitiesForType("video/avc").getVideoCapabilities();
            System.out.println("VC w " + vc.getSupportedWidths() + " h " + vc.getSupportedHeights() + " al " + vc.getWidthAlignment() + "x" + vc.getHeightAlignment() + " fr " + vc.getSupportedFrameRates() + " sz " + vc.isSizeSupported(732, 412) + " " + vc.isSizeSupported(1920,1080) + " " + vc.isSizeSupported(1280,720));
            for (java.lang.reflect.Field f : vc.getClass().getDeclaredFields()) { f.setAccessible(true); System.out.println("  " + f.getName() + " = " + f.get(vc)); }
        }
        screen = new CameraScreen().start();
        screen.click(R.id.imageButton_camera_mode);
        View p = CameraScreen.popup();
        System.out.println("SCREENREC " + p.findViewById(R.id.button_screen_record).getVisibility());
        CameraScreen.tap(p, R.id.button_screen_record);
        ICNetCamera cam = screen.announce("Visualizer_0003");
        CameraScreen.await(() -> screen.preview.getSink(1) != null);
        screen.preview.prepareOpenCamera(cam, 1);
        CameraScreen.await(() -> screen.requests.contains("stream"));
        screen.click(R.id.imageButton_capture_mode);
        AppLaunch.grantPermissions(screen.activity);
        org.robolectric.shadows.ShadowActivity.IntentForResult consent = shadowOf(screen.activity).getNextStartedActivityForResult();
        System.out.println("CONSENT " + consent.intent + " " + consent.requestCode);
        android.media.projection.IMediaProjection projection = (android.media.projection.IMediaProjection) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{android.media.projection.IMediaProjection.class}, (o, m, a) -> m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? 0 : null);
        android.os.Binder token = new android.os.Binder() { @Override public android.os.IInterface queryLocalInterface(String d) { return projection; } };
        android.os.Bundle extras = new android.os.Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        shadowOf(screen.activity).receiveResult(consent.intent, android.app.Activity.RESULT_OK, new android.content.Intent().putExtras(extras));
        android.content.Intent service = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        System.out.println("SERVICE " + service);
        org.robolectric.Robolectric.buildService(com.hbisoft.hbrecorder.ScreenRecordService.class, service).create().startCommand(0, 1);
        AppLaunch.wait(100);
        screen.activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        android.widget.Chronometer ch = screen.activity.findViewById(R.id.chronometer_record);
        AppLaunch.wait(2100);
        System.out.println("CH " + ch.isShown() + " " + ch.getText());
        screen.click(R.id.imageButton_capture_mode);
        AppLaunch.wait(300);
        System.out.println("TOAST " + ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView_toast)).getText() + " shown " + ch.isShown());
        System.out.println("FILES " + java.util.Arrays.toString(folder.list()));
        ShadowLog.stream = null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    @Config(shadows = com.solvevex.android.visualizer.Recorder.GLrecorder.RecordManagerTest.InputSurfaceCodec.class)
    public void record() throws Exception {
        File folder = FakeMediaStore.install(); org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        screen = new CameraScreen();
        screen.controller = AppLaunch.startAgain(); screen.activity = screen.controller.get();
        ICNetCamera cam = screen.announce("Visualizer_0003");
        screen.preview = (com.solvevex.android.visualizer.Preview.NewFragment.Normal.NewPreviewNormalFragment) screen.activity.getCurrentPreviewFragment();
        android.view.SurfaceView view = screen.preview.requireView().findViewById(R.id.surfaceView);
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(android.graphics.PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        CameraScreen.await(() -> screen.requests.contains("stream"));
        screen.click(R.id.imageButton_camera_mode);
        View p = CameraScreen.popup();
        CameraScreen.tap(p, R.id.button_record);
        screen.activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        screen.click(R.id.imageButton_capture_mode);
        AppLaunch.grantPermissions(screen.activity);
        AppLaunch.wait(100);
        android.widget.Chronometer ch = screen.activity.findViewById(R.id.chronometer_record);
        System.out.println("CH " + ch.isShown() + " " + ch.getText() + " base " + ch.getBase() + " now " + android.os.SystemClock.elapsedRealtimeNanos() + " ms " + android.os.SystemClock.elapsedRealtime());
        for (String fn : new String[]{"mVisible","mStarted","mRunning"}) { java.lang.reflect.Field f = android.widget.Chronometer.class.getDeclaredField(fn); f.setAccessible(true); System.out.println("F " + fn + "=" + f.get(ch)); }
        for (int i = 0; i < 9; i++) { AppLaunch.wait(500); System.out.println("CH " + ch.getText() + " el " + (android.os.SystemClock.elapsedRealtimeNanos() - ch.getBase())/1000000); }
        screen.click(R.id.imageButton_capture_mode);
        AppLaunch.wait(300);
        System.out.println("TOAST " + ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView_toast)).getText() + " shown " + ch.isShown());
        System.out.println("FILES " + java.util.Arrays.toString(folder.list()));
        screen.click(R.id.imageButton_camera_mode);
        p = CameraScreen.popup();
        System.out.println("SCREENREC " + p.findViewById(R.id.button_screen_record).getVisibility());
        CameraScreen.tap(p, R.id.button_time_lapse);
        screen.click(R.id.button_time_lapse_sec);
        p = CameraScreen.popup();
        CameraScreen.tap(p, R.id.textView_5_SEC);
        System.out.println("SEC " + ((android.widget.Button) screen.activity.findViewById(R.id.button_time_lapse_sec)).getText());
        screen.click(R.id.imageButton_capture_mode);
        for (int i = 0; i < 6; i++) { Thread.sleep(400); AppLaunch.wait(10); System.out.println("TL " + ((android.widget.TextView) screen.activity.findViewById(R.id.textView_count)).getText() + " / " + ((android.widget.TextView) screen.activity.findViewById(R.id.textView_sec)).getText()); }
        screen.click(R.id.imageButton_capture_mode);
        AppLaunch.wait(300);
        System.out.println("FILES " + java.util.Arrays.toString(folder.list()));
    }

    @Test
    public void capture() throws Exception {
        ShadowLog.stream = System.out;
        File folder = FakeMediaStore.install(); org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        screen = new CameraScreen();
        screen.controller = AppLaunch.startAgain(); screen.activity = screen.controller.get();
        ICNetCamera cam = screen.announce("Visualizer_0003");
        screen.preview = (com.solvevex.android.visualizer.Preview.NewFragment.Normal.NewPreviewNormalFragment) screen.activity.getCurrentPreviewFragment();
        android.view.SurfaceView view = screen.preview.requireView().findViewById(R.id.surfaceView);
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(android.graphics.PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        CameraScreen.await(() -> screen.requests.contains("stream"));
        System.out.println("REQ " + screen.requests);
        Sink sink = screen.preview.getSink(1);
        com.solvevex.android.visualizer.VisualizerApp.getLiveIsProductPurchase().setValue(true);
        AppLaunch.wait(100);
        screen.click(R.id.imageButton_annotate);
        View pad = screen.activity.findViewById(R.id.sketchPadView);
        System.out.println("PAD " + pad.getVisibility() + " " + pad.getWidth() + "x" + pad.getHeight());
        CameraScreen.touch(pad, android.view.MotionEvent.ACTION_DOWN, 100, 200);
        CameraScreen.touch(pad, android.view.MotionEvent.ACTION_MOVE, 300, 200);
        CameraScreen.touch(pad, android.view.MotionEvent.ACTION_MOVE, 600, 200);
        CameraScreen.touch(pad, android.view.MotionEvent.ACTION_UP, 600, 200);
        screen.click(R.id.imageButton_capture_mode);
        System.out.println("TAKE " + sink.isTakePicture());
        AppLaunch.wait(300);
        Surface s = sink.getImageSurfaceManger().getSurface();
        Canvas c = s.lockCanvas(null);
        System.out.println("CANVAS " + c.getWidth() + "x" + c.getHeight());
        c.drawColor(Color.BLUE);
        s.unlockCanvasAndPost(c);
        AppLaunch.wait(500);
        Thread.sleep(500);
        AppLaunch.wait(500);
        for (int i = 0; i < 50 && new File(MediaDataManager.shared().getMediaFilePath()).list().length == 0; i++) { Thread.sleep(50); AppLaunch.wait(10);}
        AppLaunch.wait(100);
        System.out.println("TOAST " + ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView_toast)).getText());
        File f = new File(MediaDataManager.shared().getMediaFilePath()).listFiles()[0];
        java.awt.image.BufferedImage b = javax.imageio.ImageIO.read(f);
        System.out.println("IMG " + f + " " + b.getWidth() + "x" + b.getHeight() + " c " + Integer.toHexString(b.getRGB(10, 10)));
        for (int y = 300; y < 420; y += 8) System.out.print(Integer.toHexString(b.getRGB(640, y)) + " ");
        System.out.println();
        System.out.println("FILES " + java.util.Arrays.toString(new File(MediaDataManager.shared().getMediaFilePath()).list()) + " folder " + folder);
        ShadowLog.stream = null;
    }
}
