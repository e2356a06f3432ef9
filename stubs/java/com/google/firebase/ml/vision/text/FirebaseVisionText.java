/*
 * Replacement for Firebase ML Kit's recognised text (firebase-ml-vision is not served by any
 * registry): only what the app calls, the whole text.
 */
package com.google.firebase.ml.vision.text;

public class FirebaseVisionText {
    private final String text;

    FirebaseVisionText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
