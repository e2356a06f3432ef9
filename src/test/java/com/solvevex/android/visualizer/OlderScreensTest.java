/*
 * Starts each older screen with Robolectric from an intent, as Android would, and checks what it
 * shows or starts. The settings page posts a login to a local HTTP server and then loads the
 * camera page. The video screen plays a raw MP4, and the about dialog opens links only when
 * online. The review screen pages through the media folder from its newest file, and the OCR
 * screen reads text drawn into an image. ShadowHttpWebView turns WebView loads and posts into real
 * HTTP requests, so the server can log them.
 */
package com.solvevex.android.visualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.solvevex.android.visualizer.Dialog.SolvevexAboutDialog;
import com.solvevex.android.visualizer.Toolkit.MediaData;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

/** The older version's screens, each started by intent as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /** A WebView that sends its loads and posts over HTTP, as the browser engine would, and reports a posted page finished. */
    @Implements(WebView.class)
    public static class ShadowHttpWebView extends ShadowWebView {
        @RealObject private WebView realView;

        /**
         * Writes the post body as the request's output and opens the response only to complete the
         * exchange. It then posts onPageFinished to the main looper, so the client hears of it on
         * the UI thread.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(postData);
            connection.getInputStream().close();
            new Handler(Looper.getMainLooper()).post(() -> getWebViewClient().onPageFinished(realView, url));
        }

        /**
         * Calling super keeps the shadow's record of the last URL; the URL is then fetched so the
         * server logs a GET. loadUrl cannot throw checked exceptions, so any failure is rethrown
         * as an AssertionError and fails the test.
         */
        @Override
        @Implementation
        protected void loadUrl(String url) {
            super.loadUrl(url);
            try {
                new URL(url).openStream().close();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    @Config(shadows = ShadowHttpWebView.class)
    public void doccamSettingPostsTheLoginThenLoadsTheCameraPage() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        // Port 0 binds a free port on the loopback address, and the backlog 0 leaves the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Logs each request as its method, URI and body, then answers 200 with length -1,
            // which means no response body.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String target = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoccamSettingActivity.class)
                    .putExtra("target_url", target).putExtra("username", "admin").putExtra("password", "se&cret");
            DoccamSettingActivity activity = Robolectric.buildActivity(DoccamSettingActivity.class, intent).setup().get();

            // The & in the password is sent as %26 in the form body, and the login POST must come
            // before the page GET.
            assertEquals(List.of("POST /index.cgi?login username=admin&password=se%26cret", "GET / "), requests);
            assertEquals(target, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void showVideoPlaysItsVideo() throws Exception {
        ShowVideoActivity activity = Robolectric.buildActivity(ShowVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowVideoActivity.class)).setup().get();

        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        // The video URI names the package as its authority and a raw resource id as its last
        // segment, so that resource is opened. Bytes 4 to 8 of an MP4 file spell the ftyp box
        // type.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        Uri uri = Uri.parse(video.getVideoURIString());
        assertEquals(activity.getPackageName(), uri.getAuthority());
        try (InputStream in = activity.getResources().openRawResource(Integer.parseInt(uri.getLastPathSegment()))) {
            assertEquals("an MP4 file", "ftyp", new String(in.readNBytes(8), StandardCharsets.US_ASCII).substring(4));
        }
    }

    @Test
    public void aboutDialogShowsTheVersionAndOpensItsLinksOnlyOnline() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The version name is set on the package info before the dialog is built, so the dialog
        // shows it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "2.5.1";
        SolvevexAboutDialog dialog = new SolvevexAboutDialog(activity, false);
        dialog.show();
        assertEquals("2.5.1", ((TextView) dialog.findViewById(R.id.textViewVersionName)).getText().toString());

        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network means offline, so the website tap must only show a toast and start
        // nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        dialog.findViewById(R.id.buttonWebsite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("offline: a toast, and the dialog stays", ShadowToast.shownToastCount() == 1 && dialog.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Restores the network, so the video link opens a VIEW intent and closes the dialog.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        dialog.findViewById(R.id.buttonYoutube).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes clicks again after this
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.youtube.com/user/EXAMPLEVENDOR", started.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void reviewModeOpensOnTheNewestAndPagesThroughTheMediaFolder() throws Exception {
        File folder = new File(MediaData.getInstance().getMediaFilePath());
        assertTrue(folder.isDirectory() || folder.mkdirs());
        // Writes a.jpg, b.mp4 and c.jpg with modification times one minute apart, so c.jpg is
        // newest. The b.mp4 bytes are copied from a raw resource, and notes.txt must be left out
        // of the pager.
        String[] names = {"a.jpg", "b.mp4", "c.jpg"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(folder, names[i]);
            try (OutputStream out = new FileOutputStream(file)) {
                if (i == 1) {
                    out.write(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.vip).readAllBytes());
                } else {
                    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
            assertTrue(file.setLastModified(1_600_000_000_000L + i * 60_000L));
        }
        Files.write(new File(folder, "notes.txt").toPath(), new byte[]{1});

        ReviewModeActivity activity = Robolectric.buildActivity(ReviewModeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReviewModeActivity.class)).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager_review_mode);
        TextView date = activity.findViewById(R.id.textView_Date);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        assertEquals("photos and videos only", 3, pager.getAdapter().getCount());
        // Page 2 shows c.jpg's time, page 1 shows b.mp4's, and page 0 shows a.jpg's.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(format.format(1_600_000_120_000L), date.getText().toString());

        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(format.format(1_600_000_060_000L), date.getText().toString());
        VideoView video = null;
        // The pager keeps more than one page as children, so each one is searched for the video
        // page's VideoView.
        for (int i = 0; i < pager.getChildCount() && video == null; i++) {
            video = pager.getChildAt(i).findViewById(R.id.videoView);
        }
        assertNotNull("the video page", video);
        assertEquals(new File(folder, "b.mp4").getPath(), shadowOf(video).getVideoPath());

        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(format.format(1_600_000_000_000L), date.getText().toString());

        // The reading button starts OcrTTSActivity with filePosition 0, the page on screen.
        activity.findViewById(R.id.imageButton_start_tts).performClick();
        Intent reading = shadowOf(activity).getNextStartedActivity();
        assertEquals(OcrTTSActivity.class.getName(), reading.getComponent().getClassName());
        assertEquals(0, reading.getIntExtra("filePosition", -1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firebaseOcrRecognisesTheTextOfTheImageItIsGiven() throws Exception {
        // Native graphics mode makes Canvas draw real pixels, so the image holds readable text.
        Bitmap image = Bitmap.createBitmap(480, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(48);
        canvas.drawText("HELLO WORLD", 20, 80, paint);
        // Mode 0 is MODE_PRIVATE; the activity reads the file back by the name passed in the
        // intent.
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("page.png", 0)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        FirebaseOcrActivity activity = Robolectric.buildActivity(FirebaseOcrActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FirebaseOcrActivity.class)
                        .putExtra("filename", "page.png")).setup().get();
        TextView result = activity.findViewById(R.id.textViewTextResult);
        // Polls up to 600 times, 50 ms each (about 30 s), and idles the main looper on every pass
        // so results posted to the main thread are delivered.
        for (int i = 0; i < 600 && result.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("HELLO WORLD", result.getText().toString());
        // Once the text arrives, the loading view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
    }
}
