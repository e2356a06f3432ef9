/*
 * Replacement for Firebase ML Kit's input image (firebase-ml-vision is not served by any
 * registry): only what the app calls, an image made from a bitmap.
 */
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;

public class FirebaseVisionImage {
    private final Bitmap bitmap;

    private FirebaseVisionImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        return new FirebaseVisionImage(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
