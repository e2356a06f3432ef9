/*
 * Replacement for Firebase ML Kit's on-device text recogniser (firebase-ml-vision is not served by
 * any registry): only what the app calls. It hands on to Tesseract (English) through tess4j, which
 * loads the machine's libtesseract (Debian: tesseract-ocr, tesseract-ocr-eng) with JNA; so it works
 * where the app runs on a desktop JVM (Robolectric), not on an Android device.
 * Recognition runs off the main thread; the task's listeners are called as Play services' tasks do.
 */
package com.google.firebase.ml.vision.text;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.sun.jna.Pointer;

import net.sourceforge.tess4j.ITessAPI.TessBaseAPI;
import net.sourceforge.tess4j.TessAPI;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseVisionTextRecognizer {
    private static final Executor executor = Executors.newSingleThreadExecutor();

    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        return Tasks.call(executor, () -> new FirebaseVisionText(recognize(image.getBitmap())));
    }

    private static String recognize(Bitmap bitmap) throws IOException {
        // Tesseract takes 4 bytes a pixel as R, G, B, A: the memory order of ARGB_8888.
        Bitmap rgba = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer pixels = ByteBuffer.allocateDirect(rgba.getByteCount());
        rgba.copyPixelsToBuffer(pixels);
        pixels.rewind();

        TessAPI api = TessAPI.INSTANCE;
        TessBaseAPI handle = api.TessBaseAPICreate();
        try {
            // No data path: Tesseract's own tessdata folder (or TESSDATA_PREFIX).
            if (api.TessBaseAPIInit3(handle, null, "eng") != 0) {
                throw new IOException("Tesseract has no English data");
            }
            api.TessBaseAPISetImage(handle, pixels, rgba.getWidth(), rgba.getHeight(), 4, rgba.getRowBytes());
            Pointer text = api.TessBaseAPIGetUTF8Text(handle);
            String result = text.getString(0, "UTF-8");
            api.TessDeleteText(text);
            // Tesseract ends each line with a newline; the recognised text has none at its end.
            return result.trim();
        } finally {
            api.TessBaseAPIDelete(handle);
        }
    }
}
