/*
 * Runs on-device text recognition on a bitmap with Firebase ML Vision and reports the outcome to
 * one registered listener. A single shared instance holds that listener, so the last caller of
 * setFirebaseListener receives every result. setFirebaseListener must be called before
 * runTextRecognition, which otherwise does nothing. Results arrive asynchronously and are always
 * tagged with what set to 0.
 */
package android.ipevo.erichu.ipevofirebasekit;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

public class FirebaseManager {

    /**
     * Created when the class loads; shared() returns this same instance on every call.
     */
    private static FirebaseManager ourInstance = new FirebaseManager();

    public static FirebaseManager shared() {
        return ourInstance;
    }

    /*          Callback        */
    private FirebaseListener mFirebaseListener;
    /**
     * what identifies the kind of request; runTextRecognition always passes 0.
     */
    public interface FirebaseListener {
        void onSuccess(int what, String result);
        void onFailure(int what);
    }
    public void setFirebaseListener(FirebaseListener listener) {
        mFirebaseListener = listener;
    }
    public void runTextRecognition(Bitmap bitmap) {

        // With no listener there is nowhere to deliver the text, so recognition is skipped
        // entirely.
        if (mFirebaseListener == null) return;

        FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(bitmap);
        FirebaseVisionTextRecognizer detector = FirebaseVision.getInstance()
                .getOnDeviceTextRecognizer();
        detector.processImage(image)
                .addOnSuccessListener(
                        new OnSuccessListener<FirebaseVisionText>() {
                            @Override
                            public void onSuccess(FirebaseVisionText texts) {
                                // The listener field is read when the task completes, not when it
                                // started, so a listener set in the meantime gets this result.
                                mFirebaseListener.onSuccess(0, texts.getText());
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                e.printStackTrace();
                                mFirebaseListener.onFailure(0);
                            }
                        });
    }
}
