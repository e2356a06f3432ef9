/*
 * Shows an image, recognizes its text through the shared FirebaseManager and can read that text
 * aloud with TextToSpeech. onCreate registers the result listener before initImage loads the
 * bitmap from intent extras and starts recognition, so the first result has a listener. Results
 * fill the text panel and textResult, which startTTS speaks. The import button opens a gallery
 * screen for a result, asking for storage permission first, and a returned photo is shown and
 * recognized again. A draggable divider splits image and text, and onDestroy releases the speech
 * engine and the bitmap.
 */
package com.solvevex.android.visualizer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.ipevo.erichu.ipevofirebasekit.FirebaseManager;
import com.solvevex.android.visualizer.Toolkit.ITToolkit;
import com.solvevex.android.visualizer.Toolkit.ToastToolKit;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvevex.android.visualizer.Toolkit.MathToolkit;
import com.solvevex.android.visualizer.Toolkit.MediaData;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Locale;

public class FirebaseOcrActivity extends AppCompatActivity {
    private Context mContext = FirebaseOcrActivity.this;
    /**
     * Read once when the activity is constructed; it picks the large or small layout and the
     * button icons throughout.
     */
    private boolean isLargeUI = VisualizerApp.isLargeDevice();

    /*        bind view        */

    @BindView(R.id.textViewTextResult)
    TextView textViewTextResult;
    @BindView(R.id.imageView)
    ImageView imageView;
    @BindView(R.id.loadingView)
    ProgressBar loadingView;

    @BindView(R.id.imageButtonCameraMode)
    ImageButton imageButtonCameraMode;
    @BindView(R.id.imageButtonImport)
    ImageButton imageButtonImport;
    @BindView(R.id.imageButtonStartTts)
    ImageButton imageButtonStartTts;
    @BindView(R.id.imageButtonClose)
    ImageButton imageButtonClose;

    @BindView(R.id.viewSplit)
    View viewSplit;
    @BindView(R.id.viewGrip)
    View viewGrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts must contain every bound view id, because binding requires each one.
        setContentView(isLargeUI ? R.layout.activity_firebase_ocr_large : R.layout.activity_firebase_ocr);
        ButterKnife.bind(this);

        createLanguageTTS();
        initSplitView();
        setCameraModeIcon();

        FirebaseManager.shared().setFirebaseListener(new FirebaseManager.FirebaseListener() {
            @Override
            public void onSuccess(int what, String result) {
                // Only request kind 0 is handled; FirebaseManager sends no other.
                if (what == 0) {
                    loadingView.setVisibility(View.GONE);
                    // An empty string means nothing was recognized: the panel is cleared and
                    // textResult keeps whatever it held before.
                    if (!"".equals(result)) {
                        textViewTextResult.setText(result);
                        textResult = result;
                    } else {
                        ToastToolKit.showToast(mContext, R.string.toast_no_ocr_text);
                        textViewTextResult.setText("");
                    }
                }
            }

            @Override
            public void onFailure(int what) {
                ToastToolKit.showToast(mContext, R.string.toast_no_ocr_text);
                loadingView.setVisibility(View.GONE);
                textViewTextResult.setText("");
            }
        });
        initImage();
        // The spinner is shown before the request and hidden by either listener callback.
        loadingView.setVisibility(View.VISIBLE);
        FirebaseManager.shared().runTextRecognition(mBitmap);
    }

    private TextToSpeech tts;
    /**
     * Creates the engine only once; it speaks in its default language until onInit switches it to
     * US English.
     */
    private void createLanguageTTS() {
        if (tts == null) {
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        Locale locale = Locale.US;    //美式英文
                        int result = tts.isLanguageAvailable(locale);

                        // Values from LANG_AVAILABLE upward mean the language, possibly with its
                        // country or variant, is installed. Negative results for missing data or
                        // unsupported languages leave the engine's default language in place.
                        if (result >= TextToSpeech.LANG_AVAILABLE) {
                            tts.setLanguage(locale);
                        }
                    }
                }
            });
        }
    }

    private Bitmap mBitmap;
    /**
     * Two extras can supply the image: filename, an app-private file, and filePosition, an index
     * into the shared MediaData list. They are tried in that order, so the position wins when both
     * are given. An undecodable first image returns before the second is tried. Any failure leaves
     * mBitmap as it was, possibly null.
     */
    private void initImage(){

        /*        image passed as the name of an app-private file         */
        Intent intent = getIntent();
        String filename = intent.getStringExtra("filename");
        if (filename != null) {
            try {
                FileInputStream is = openFileInput(filename);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();

                if (bitmap == null) {
                    ToastToolKit.showToast(mContext, R.string.toast_unable_to_open_image_file);
                    return;
                }

                imageView.setImageBitmap(bitmap);
                mBitmap = bitmap;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /* image passed as a position in the shared media list */
        int filePosition = intent.getIntExtra("filePosition", -1);
        // -1 is the default returned when the extra is absent.
        if (-1 != filePosition) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(((MediaData.Data) MediaData.getInstance().getDataList()
                        .get(filePosition)).getDataPath());

                if (bitmap == null) {
                    ToastToolKit.showToast(mContext, R.string.toast_unable_to_open_image_file);
                    return;
                }

                imageView.setImageBitmap(bitmap);
                mBitmap = bitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private int move_x;
    /**
     * Raw x of the last accepted drag point. Moves outside the allowed band don't advance it, so
     * the divider resumes from that point once the finger is back inside the band.
     */
    private int down_x;
    private void initSplitView() {
        int screenRealWidth = ITToolkit.getScreenRealWidth(FirebaseOcrActivity.this);
        // The divider starts at half the real screen width plus 10 dp converted to pixels, e.g.
        // 540 px plus that offset on a 1080 px wide screen.
        int x = screenRealWidth / 2 + (int) MathToolkit.dpTopx(FirebaseOcrActivity.this, 10);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) viewSplit.getLayoutParams();
        params.setMarginStart(x);
        viewSplit.setLayoutParams(params);

        viewSplit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        down_x = (int) event.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        move_x = (int) event.getRawX();
                        // The new left edge is the current left plus the finger's travel since the
                        // last accepted point.
                        int leftX = (v.getLeft() + move_x - down_x);
                        // Only positions strictly between 20% and 80% of the width are applied,
                        // e.g. between 216 and 864 px on a 1080 px screen.
                        if (leftX > screenRealWidth * 0.2 && leftX < screenRealWidth * 0.8) {
                            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) v.getLayoutParams();
                            params.setMarginStart(leftX);
                            v.setLayoutParams(params);
                            down_x = move_x;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                // Consuming every event keeps the down, move and up stream coming to this
                // listener.
                return true;
            }
        });
        viewGrip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the grip's touches unconsumed.
                return false;
            }
        });
    }

    private void setCameraModeIcon() {
        // Modes 1 to 3 pick an icon; any other value keeps the icon from the layout.
        switch (VisualizerApp.getCameraMode()) {
            case 1:
                imageButtonCameraMode.setImageResource(isLargeUI ? R.drawable.button_image_360 : R.drawable.ic_mode_split);
                break;
            case 2:
                imageButtonCameraMode.setImageResource(isLargeUI ? R.drawable.button_camera : R.drawable.ic_mode_camera);
                break;
            case 3:
                imageButtonCameraMode.setImageResource(isLargeUI ? R.drawable.button_image_4 : R.drawable.ic_mode_4);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the gallery import started by importNewPhoto; the chosen path comes
        // back in the photoPath extra.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String photo_url = data.getStringExtra("photoPath");
                if (photo_url != null) {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(photo_url);

                        if (bitmap == null) {
                            ToastToolKit.showToast(mContext, R.string.toast_unable_to_open_image_file);
                            return;
                        }

                        imageView.setImageBitmap(bitmap);
                        // The listener registered in onCreate handles this result as well,
                        // updating the panel and textResult.
                        FirebaseManager.shared().runTextRecognition(bitmap);
                        mBitmap = bitmap;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts false and becomes true only if every entry is granted, so an empty result array,
        // as from a cancelled request, counts as denied.
        boolean isGrantedAll = false;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                isGrantedAll = false;
                break;
            } else {
                isGrantedAll = true;
            }
        }
        switch (requestCode) {
            // 100 is the code used for the storage permission request in onViewClicked.
            case 100:
                if (isGrantedAll) {
                    importNewPhoto();
                } else {
                    ToastToolKit.showToast(mContext, R.string.toast_source_permission_denied);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stopping and shutting down release the speech engine held since onCreate.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        if(mBitmap != null){
            // Frees the bitmap's pixel memory at once instead of waiting for garbage collection.
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied again on each resume, since returning from another screen can bring the system
        // bars back.
        ITToolkit.tryToTurnOnImmersiveMode(getWindow());
    }

    @OnClick({R.id.imageButtonCameraMode, R.id.imageButtonImport, R.id.imageButtonStartTts, R.id.imageButtonClose})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.imageButtonCameraMode:
                backToCameraMode();
                break;
            case R.id.imageButtonImport:
                // If permission is already granted, the gallery opens at once; otherwise the
                // answer reaches onRequestPermissionsResult with code 100.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    importNewPhoto();
                } else {
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                }
                break;
            case R.id.imageButtonStartTts:
                if (tts != null) {
                    // The same button starts speech when idle and stops it while speaking.
                    if (!tts.isSpeaking()) {
                        startTTS();
                    } else {
                        stopTTS();
                    }
                }
                break;

            case R.id.imageButtonClose:
                finish();
                break;
        }
    }

    private void backToCameraMode(){
        Intent intent = new Intent();
        intent.setClass(FirebaseOcrActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so going back doesn't return to it.
        finish();
    }

    private void importNewPhoto(){
        Intent intent = new Intent();
        intent.setClass(FirebaseOcrActivity.this, GalleryActivity.class);
        // Request code 0 is what onActivityResult checks for when the gallery returns.
        intent.putExtra("import", 0);
        startActivityForResult(intent, 0);
    }

    /**
     * Null until the first non-empty recognition result; startTTS reads it.
     */
    private String textResult;

    private void startTTS(){
        if(textResult != null && !textResult.isEmpty()){
            // Progress callbacks may run off the main thread, so icon changes are posted with
            // runOnUiThread. An error leaves the icon as it is.
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    Log.d("FirebaseOcrActivity", "startTTS:onStart: utteranceId = " + utteranceId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int resId = VisualizerApp.isLargeDevice() ? R.drawable.button_stop : R.drawable.sound_0;
                            imageButtonStartTts.setImageResource(resId);
                        }
                    });
                }

                @Override
                public void onDone(String utteranceId) {
                    Log.d("FirebaseOcrActivity", "startTTS:onDone: utteranceId = " + utteranceId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int resId = VisualizerApp.isLargeDevice() ? R.drawable.button_speak : R.drawable.loudspeaker;
                            imageButtonStartTts.setImageResource(resId);
                        }
                    });
                }

                @Override
                public void onError(String utteranceId) {
                    Log.d("FirebaseOcrActivity", "startTTS:onError: utteranceId = " + utteranceId);
                }
            });

            HashMap<String, String> myHashAlarm = new HashMap<>();
            // This speak overload reports progress only for utterances given an id, so without it
            // the listener above would never fire.
            myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "OCR&TTS");
// TextToSpeech.QUEUE_FLUSH    drops anything queued and speaks this right away
            tts.speak(textResult, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
        }else{
            ToastToolKit.showToast(this, R.string.toast_No_ocr_result_to_tts);
        }
    }

    private void stopTTS(){
        tts.stop();
        // The icon is reset here directly rather than waiting for a callback after stop.
        int resId = VisualizerApp.isLargeDevice() ? R.drawable.button_speak : R.drawable.loudspeaker;
        imageButtonStartTts.setImageResource(resId);
    }
}
