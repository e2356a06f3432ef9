package com.solvevex.android.MjpegKit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plays a network camera's MJPEG stream (HTTP multipart/x-mixed-replace, one JPEG a part) on a
 * Surface: each JPEG is decoded and drawn scaled to width x height, until stopPlayback.
 */
public class MjpegThread implements Runnable {

    private static final String TAG = "MjpegThread";

    public interface Delegate {
        /**
         * The stream could not be opened or broke off, e.g. "HTTP 401" for a refused account.
         */
        default void onError(String message) {
        }
    }

    private final int mWidth, mHeight;
    private final Surface mSurface;
    private final String mUrl;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Pair mAccount;
    private Delegate mDelegate = new Delegate() {
    };
    private Thread mThread;
    /**
     * Volatile because stopPlayback clears it on another thread. run reads it between frames and
     * after a failure, to tell a stop from an error.
     */
    private volatile boolean mRunning;
    /**
     * Volatile so that stopPlayback sees the connection opened on the playback thread and can
     * disconnect it, which ends a blocked read.
     */
    private volatile HttpURLConnection mConnection;

    public MjpegThread(Context context, int width, int height, Surface surface, String url) {
        mWidth = width;
        mHeight = height;
        mSurface = surface;
        mUrl = url;
    }

    /**
     * (user, password) for Basic authentication; null sends none.
     */
    public void setNeedAuth(Pair account) {
        mAccount = account;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startPlayback() {
        mRunning = true;
        mThread = new Thread(this, TAG);
        mThread.start();
    }

    /**
     * Closes the connection and waits for the thread, so nothing is drawn after it returns.
     */
    public void stopPlayback() {
        // Cleared before the disconnect, so the exception that the disconnect raises in the reader
        // is not reported through onError.
        mRunning = false;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
        if (mThread != null) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            // Published before connecting or reading, so a stop during either can disconnect it.
            mConnection = connection;
            connection.setConnectTimeout(5000);
            if (mAccount != null) {
                // Basic credentials are "user:password" in UTF-8, base64 with NO_WRAP, because a
                // line break inside a header value would end the header.
                String account = mAccount.first + ":" + mAccount.second;
                connection.setRequestProperty("Authorization",
                        "Basic " + Base64.encodeToString(account.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
            byte[] jpeg;
            // The stop flag is only checked between frames. A stop in the middle of a frame ends
            // the loop through the disconnect instead.
            while (mRunning && (jpeg = readFrame(in)) != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                // A part that does not decode is skipped, and playback goes on.
                if (bitmap != null) {
                    draw(bitmap);
                }
            }
            // The server closed the stream while no stop was asked for.
            if (mRunning) {
                mDelegate.onError("end of stream");
            }
        } catch (IOException | RuntimeException e) {
            // A stop disconnects the stream under the reader; that is no error.
            if (mRunning) {
                Log.e(TAG, "stream " + mUrl, e);
                mDelegate.onError(e.getMessage());
            }
        } finally {
            HttpURLConnection connection = mConnection;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * One part: headers up to a blank line (the boundary line is among them), then the JPEG, by
     * Content-Length or, without it, up to the JPEG end marker. Null at the end of the stream.
     */
    private byte[] readFrame(DataInputStream in) throws IOException {
        int length = -1;
        boolean inHeaders = false;
        String line;
        while ((line = readLine(in)) != null) {
            // Blank lines before the first header, such as the CRLF after the previous JPEG, are
            // skipped. The first blank line after a header ends the headers.
            if (line.isEmpty()) {
                if (inHeaders) {
                    break;
                }
                continue;
            }
            inHeaders = true;
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                // A value that is not a number throws NumberFormatException. run catches it as a
                // RuntimeException and reports it through onError.
                length = Integer.parseInt(line.substring(colon + 1).trim());
            }
        }
        if (line == null) {
            return null;
        }
        if (length >= 0) {
            byte[] jpeg = new byte[length];
            // Throws EOFException if the stream ends before length bytes have arrived.
            in.readFully(jpeg);
            return jpeg;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        int previous = 0, c;
        while ((c = in.read()) != -1) {
            jpeg.write(c);
            // Without a length, the JPEG ends at the first FF D9 byte pair (end of image). The
            // marker is kept in the returned bytes.
            if (previous == 0xFF && c == 0xD9) {
                return jpeg.toByteArray();
            }
            previous = c;
        }
        // The stream ended before the end marker, so this is treated as the end of the stream.
        return null;
    }

    private String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        // Each byte becomes one char. CR is dropped and LF ends the line, so both CRLF and bare LF
        // endings work.
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        // Null only when the stream ends before any byte of the line. A last line without LF is
        // still returned.
        return c == -1 && line.length() == 0 ? null : line.toString();
    }

    private void draw(Bitmap bitmap) {
        Canvas canvas = mSurface.lockCanvas(null);
        try {
            // Stretched to width x height without keeping the frame's aspect ratio.
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, mWidth, mHeight), mPaint);
        } finally {
            mSurface.unlockCanvasAndPost(canvas);
            // Recycled once posted, because each frame's bitmap is drawn only once.
            bitmap.recycle();
        }
    }
}
