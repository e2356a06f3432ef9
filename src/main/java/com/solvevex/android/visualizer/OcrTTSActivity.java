/*
 * Shows a photo, extracts English text from it with Tesseract and reads that text aloud with the
 * platform TextToSpeech engine. onCreate binds the views and starts the TTS engine. It then makes
 * sure eng.traineddata is present under the app's files directory, loads the bitmap named by the
 * intent extras and starts DoOcrTask, whose result goes into textResult and the result TextView.
 * The play button speaks textResult or stops speech, and the import button fetches a new photo
 * from GalleryActivity and reruns OCR. mBitmap is shared with the background task and guarded by a
 * lock on the class object.
 */
package com.solvevex.android.visualizer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.solvevex.android.visualizer.Toolkit.ITToolkit;
import com.solvevex.android.visualizer.Toolkit.ToastToolKit;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.solvevex.android.visualizer.Toolkit.MathToolkit;
import com.solvevex.android.visualizer.Toolkit.MediaData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

public class OcrTTSActivity extends AppCompatActivity {
    /**
     * Chooses between the large and regular layout in onCreate; the TTS icon code below queries
     * VisualizerApp.isLargeDevice() again rather than reading this field.
     */
    private boolean isLargeUI = VisualizerApp.isLargeDevice();
    @BindView(R.id.imageView)
    ImageView imageView;
    @BindView(R.id.textView_textResult)
    TextView textViewTextResult;
    @BindView(R.id.loadingView)
    ProgressBar loadingView;
    @BindView(R.id.view_split)
    View viewSplit;
    @BindView(R.id.imageButton_camera_mode)
    ImageButton imageButtonCameraMode;
    @BindView(R.id.imageButton_import)
    ImageButton imageButtonImport;
    @BindView(R.id.imageButton_start_tts)
    ImageButton imageButtonStartTts;
    @BindView(R.id.imageButton_close)
    ImageButton imageButtonClose;
    @BindView(R.id.view_grip) View viewGrip;

    /**
     * Current photo, replaced on each import and recycled in onDestroy under the class lock that
     * DoOcrTask also takes while copying it.
     */
    private Bitmap mBitmap;
    /**
     * Most recent OCR task; onCreate always assigns it before returning, and onDestroy cancels it.
     */
    private AsyncTask<OcrData, Void, String> mDoOcrTask;
    /**
     * Tesseract base directory, ending in a slash; the engine reads language data from its
     * tessdata subfolder.
     */
    private String OCRDataPath;
    private TextToSpeech tts;
    /**
     * Recognized text that startTTS speaks; DoOcrTask resets it to empty before each run and sets
     * it only when recognition returns non-empty text.
     */
    private String textResult;
    /**
     * Raw screen X of the last accepted position while dragging the split bar; move_x holds the
     * latest raw X.
     */
    private int down_x;
    private int move_x;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(isLargeUI?R.layout.activity_xl_ocr_tts:R.layout.activity_ocr_tts);
        ButterKnife.bind(this);
        createLanguageTTS();
        // Must run before the task below is created, because it sets OCRDataPath.
        initOcr();
        initImage();
        initSplitView();
        setCameraModeIcon();
        // If neither intent extra produced a bitmap, mBitmap is null here; the task then skips
        // recognition, returns an empty string and shows the failure toast.
        mDoOcrTask = new DoOcrTask(this).execute(new OcrData(OCRDataPath, mBitmap));      //OCR
    }

    /**
     * Creates the engine only once; it initializes asynchronously, and onInit switches to US
     * English only when the engine reports that language and country available.
     */
    private void createLanguageTTS(){
        if (null == tts) {
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (TextToSpeech.SUCCESS == status) {
                        Locale locale = Locale.US;
                        // The comparison is exact, so a result of LANG_AVAILABLE or
                        // LANG_COUNTRY_VAR_AVAILABLE also leaves the engine's default language in
                        // place.
                        if (TextToSpeech.LANG_COUNTRY_AVAILABLE == tts.isLanguageAvailable(locale)) {
                            tts.setLanguage(locale);
                        }
                    }
                }
            });
        }
    }

    private void initOcr(){
        //initDataPath
        OCRDataPath = getFilesDir() + "/tesseract/";
        // The language file thus ends up as tesseract/tessdata/eng.traineddata under
        // getFilesDir().
        checkFile(new File(OCRDataPath + "tessdata/"),"eng");
    }

    /**
     * Two intent extras can supply the photo: filename names a file in app-private storage, and
     * filePosition indexes MediaData's list; if both are present the second wins because it
     * assigns mBitmap last.
     */
    private void initImage(){
        Intent intent = getIntent();
        String imageFileName = intent.getStringExtra("filename");
        if(imageFileName != null){
            try{
                // openFileInput opens a file in the app's private files directory, so the extra
                // must be a bare file name there.
                FileInputStream is = openFileInput(imageFileName);
                Bitmap bmpTmp = BitmapFactory.decodeStream(is);
                is.close();
                imageView.setImageBitmap(bmpTmp);
                mBitmap = bmpTmp;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // -1 is the default and means no position was passed.
        int photoPosition = intent.getIntExtra("filePosition", -1);

        if(-1 != photoPosition){
            try{
                // An out-of-range position or an item that is not a MediaData.Data throws and is
                // caught below, leaving mBitmap unchanged; an undecodable file makes decodeFile
                // return null, which clears both the image and mBitmap.
                Bitmap bmpTmp = BitmapFactory.decodeFile(((MediaData.Data) MediaData.getInstance().getDataList()
                        .get(photoPosition)).getDataPath());
                imageView.setImageBitmap(bmpTmp);
                mBitmap = bmpTmp;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void initSplitView(){
        final int screenWidth = ITToolkit.getScreenRealWidth(this);
        //initial split view location at center of screen;
        int split_left =  screenWidth/2 + (int)MathToolkit.dpTopx(this, 10.0F);

        // The start margin is half the real screen width plus the value MathToolkit.dpTopx returns
        // for 10; the cast assumes viewSplit sits in a ConstraintLayout.
        ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams)viewSplit.getLayoutParams();
        lp.setMarginStart(split_left);
        viewSplit.setLayoutParams(lp);
        viewSplit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Raw X is in screen coordinates, so it does not shift as the bar itself
                        // moves under the finger.
                        down_x = (int)event.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        move_x = (int)event.getRawX();
                        // Example: on a 1080-pixel-wide screen the new left edge must lie strictly
                        // between 216 and 864, so a bar at left 540 dragged 30 pixels right moves
                        // to 570.
                        int change_x = move_x-down_x;
                        int val = view.getLeft() + change_x;
                        if( val > screenWidth * 0.2 && val < screenWidth * 0.8){
                            ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams)view.getLayoutParams();
                            lp.setMarginStart(val);
                            view.setLayoutParams(lp);
                            // down_x advances only after an accepted move, so a move rejected by
                            // the band is measured again from the last accepted point on the next
                            // event.
                            down_x = move_x;
                        }
                        break;
                }
                // Returning true consumes the gesture, which keeps ACTION_MOVE events coming to
                // this listener after ACTION_DOWN.
                return true;
            }
        });

        viewGrip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touches on the grip unconsumed, so they go on to the
                // grip's other handlers or its parent.
                return false;
            }
        });
    }

    private void setCameraModeIcon(){
        // Modes 4 and 5 share one icon; any other value keeps the icon set in the layout.
        int cameraMode = VisualizerApp.getCameraMode();
        switch (cameraMode){
            case 1:
                imageButtonCameraMode.setImageResource(R.drawable.cam_builtin);
                break;
            case 2:
                imageButtonCameraMode.setImageResource(R.drawable.cam_ziggi);
                break;
            case 3:
                imageButtonCameraMode.setImageResource(R.drawable.cam_vzx);
                break;
            case 4:
            case 5:
                imageButtonCameraMode.setImageResource(R.drawable.cam_idoccam);
                break;
            default:
                break;
        }
    }

    //UI onActionLisner
    @OnClick({R.id.imageButton_camera_mode,
              R.id.imageButton_import,
              R.id.imageButton_start_tts,
              R.id.imageButton_close})
    public void onViewClicked(View view) {
        switch (view.getId()){
            case R.id.imageButton_camera_mode:
                backToCameraMode();
                break;
            case R.id.imageButton_import:
                // Without storage permission the request uses code 100, which
                // onRequestPermissionsResult matches in order to call importNewPhoto once it is
                // granted.
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                    importNewPhoto();
                }else {
                    String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE };
                    ActivityCompat.requestPermissions(this, permissions, 100);
                }
                break;
            case R.id.imageButton_start_tts:
                // The button toggles: it starts speech while the engine is idle and stops it while
                // the engine is speaking.
                if(tts != null){
                    if (!tts.isSpeaking()) {
                        startTTS();
                    }else{
                        stopTTS();
                    }
                }
                break;
            case R.id.imageButton_close:
                finish();
                break;
        }
    }

    private void backToCameraMode(){
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void importNewPhoto(){
        Intent intent = new Intent();
        intent.setClass(this, GalleryActivity.class);
        intent.putExtra("import", 0);
        // Request code 0 is what onActivityResult checks before reading the photoPath extra.
        startActivityForResult(intent, 0);
    }

    private void startTTS(){

        // This also covers the time while OCR is still running, because onPreExecute clears
        // textResult.
        if (textResult == null || textResult.isEmpty()){
            ToastToolKit.showToast(this, R.string.no_OCR_text);
            return;
        }

        // The listener is replaced on every start, and its callbacks arrive on a TextToSpeech
        // thread, hence runOnUiThread before touching the button.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                Log.d("OcrTTSActivity", "startTTS:onStart: utteranceId = "+utteranceId);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int id;
                        if (VisualizerApp.isLargeDevice()) {
                            id = R.drawable.xl_pause_on;
                        } else {
                            id = R.drawable.tts_pause_on;
                        }

                        imageButtonStartTts.setImageResource(id);
                    }
                });
            }

            @Override
            public void onDone(String utteranceId) {
                Log.d("OcrTTSActivity", "startTTS:onDone: utteranceId = "+utteranceId);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int id;
                        if (VisualizerApp.isLargeDevice()) {
                            id = R.drawable.xl_play_btn;
                        } else {
                            id = R.drawable.tts_play;
                        }

                        imageButtonStartTts.setImageResource(id);
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
                Log.d("OcrTTSActivity", "startTTS:onError: utteranceId = "+utteranceId);
            }
        });

        // The utterance ID is set because this speak overload reports progress to the listener
        // only for utterances that carry one.
        HashMap<String, String> myHashAlarm = new HashMap<>();

        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                        "OCR&TTS");

        // QUEUE_FLUSH drops anything still queued or being spoken before the new text starts.
        tts.speak(textResult, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
    }

    private void stopTTS(){
        // Interrupts the current utterance and discards any others still queued.
        tts.stop();
        int id;
        if (VisualizerApp.isLargeDevice()) {
            id = R.drawable.xl_play_btn;
        } else {
            id = R.drawable.tts_play;
        }

        imageButtonStartTts.setImageResource(id);
    }

    //ImageIntent callBack
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 0 with RESULT_OK are handled; a cancelled gallery keeps
        // the current image and text.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String picturePath = data.getStringExtra("photoPath");
            if(picturePath != null){
                try{
                    // For a file it cannot decode, decodeFile returns null; the new task then
                    // finds no bitmap and shows the failure toast, while its onPreExecute has
                    // already cleared the previous text.
                    Bitmap bmpTmp = BitmapFactory.decodeFile(picturePath);
                    imageView.setImageBitmap(bmpTmp);
                    mBitmap = bmpTmp;
                    //need run OCR
                    mDoOcrTask = new DoOcrTask(this).execute(new OcrData(OCRDataPath, mBitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    //Permission request CallBack
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults, as when the request is interrupted, leaves this false so the
        // toast is shown; any single denial also makes it false.
        boolean permissionGranted = false;

        for (int result : grantResults){
            if(result == PackageManager.PERMISSION_DENIED){
                permissionGranted = false;
                break;
            }
            permissionGranted = true;
        }

        switch (requestCode){
            case 100:
                if(permissionGranted){
                    importNewPhoto();
                }else{
                    ToastToolKit.showToast(this, R.string.no_storage_allow);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the worker thread and makes AsyncTask deliver onCancelled
        // instead of onPostExecute, so a destroyed activity gets no result.
        if(!mDoOcrTask.isCancelled()){
            mDoOcrTask.cancel(true);
        }
        if(tts != null){
            tts.stop();
            tts.shutdown();
        }

        // Recycling under the class lock pairs with the copy in doInBackground, so the task never
        // copies a bitmap while it is being recycled.
        synchronized (OcrTTSActivity.class) {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ITToolkit.tryToTurnOnImmersiveMode(getWindow());
    }

    //========================OCR light engine function========================

    //check trained data file in app storage
    private void checkFile(File dir, String lang) {
        //directory does not exist,but We can successfully create it
        if (!dir.exists()&& dir.mkdirs()){
            // After a fresh mkdirs this copies the file, and the existence check below then finds
            // it and copies nothing more; if mkdirs fails, neither branch copies.
            copyFiles(lang);
        }
        //The directory exists, but there is no data file in a directory
        if(dir.exists()) {
            // The base path already ends in a slash, so the joined path holds a double slash,
            // which the file system resolves as a single separator.
            String datafilepath = OCRDataPath + "/tessdata/" + lang + ".traineddata";
            File datafile = new File(datafilepath);
            if (!datafile.exists()) {
                copyFiles(lang);
            }
        }
    }

    //copy trained data file from assets to app storage
    private void copyFiles(String lang) {
        try {
            //location we want the file to be at
            String filepath = OCRDataPath + "/tessdata/" + lang + ".traineddata";

            //get access to AssetManager
            AssetManager assetManager = getAssets();

            //open byteStream as input stream
            InputStream inputStream = assetManager.open("tessdata/" + lang + ".traineddata");

            //Output stream to our new file
            OutputStream outputStream = new FileOutputStream(filepath);

            //copy byte to file
            byte[] buffer = new byte[1024];
            int read;
            // read returns the number of bytes filled, at most 1024, and -1 at end of stream; only
            // that many bytes are written, so the last partial buffer is not padded.
            while((read = inputStream.read(buffer)) != -1){
                outputStream.write(buffer, 0, read);
            }

            // If read or write throws, the streams are left unclosed and the partially written
            // file is deleted, because checkFile only tests whether that file exists.
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        }  catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch(IOException e){
            e.printStackTrace();
            new File(OCRDataPath + "/tessdata/" + lang + ".traineddata").delete();
        }
    }

    /**
     * Bundles the data path and the bitmap because AsyncTask.execute takes a single parameter
     * type.
     */
    private class OcrData {
        String mDatapath;
        Bitmap mBitmap;

        public OcrData(String datapath, Bitmap bitmap){
            mDatapath = datapath;
            mBitmap = bitmap;
        }

        public String getDatapath(){
            return mDatapath;
        }

        public Bitmap getDataBitmap(){
            return mBitmap;
        }
    }

    /**
     * Activity UI is touched only in onPreExecute and onPostExecute, which run on the main thread;
     * doInBackground reads nothing from the activity.
     */
    private static class DoOcrTask extends AsyncTask<OcrData, Void, String> {
        //Using a weak reference to the activity to avoid memory leak
        private final WeakReference<OcrTTSActivity> weakActivity;

        DoOcrTask(OcrTTSActivity myActivity) {
            this.weakActivity = new WeakReference<>(myActivity);
        }

        @Override
        protected String doInBackground(OcrData... ocrData) {
            // Only the first argument is read; each execute call in the activity passes exactly
            // one OcrData.
            String datapath = ocrData[0].getDatapath();
            Bitmap bitmap = ocrData[0].getDataBitmap();
            TessBaseAPI mTess = new TessBaseAPI();
            // Tesseract looks for tessdata/eng.traineddata under datapath, which is why initOcr
            // copies that file there first.
            mTess.init(datapath, "eng");
            // Stays empty when the task is cancelled, when the bitmap is missing or recycled, or
            // when nothing is recognized, and onPostExecute treats empty as failure.
            String OCRresult = "";

            if(!isCancelled()){
                // The copy is taken under the same lock that onDestroy holds while recycling, so a
                // recycled source bitmap is skipped instead of copied.
                synchronized (OcrTTSActivity.class) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // Recognition runs on a mutable ARGB_8888 copy, so the bitmap on screen is
                        // not touched by the OCR engine.
                        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    } else {
                        bitmap = null;
                    }
                }
                if (bitmap != null) {
                    mTess.setImage(bitmap);
                    OCRresult = mTess.getUTF8Text();
                    mTess.clear();
                }
            }
            // The engine is ended on every path, with or without a bitmap.
            mTess.end();

            return OCRresult;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground; if the activity is already gone or
            // closing, the UI is left alone.
            OcrTTSActivity activity = weakActivity.get();

            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            activity.loadingView.setVisibility(View.VISIBLE);
            activity.textViewTextResult.setText("");
            // Clearing textResult makes the play button report that there is no text until this
            // run finishes.
            activity.textResult = "";
        }

        @Override
        public void onPostExecute(String result) {
            OcrTTSActivity activity = weakActivity.get();

            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            activity.loadingView.setVisibility(View.GONE);

            // An empty result shows the OCR_Failed toast and leaves textResult as the empty string
            // set in onPreExecute.
            if(!"".equals(result)){
                activity.textViewTextResult.setText(result);
                activity.textResult = result;
            }else{
                ToastToolKit.showToast(activity, R.string.OCR_Failed);
            }
        }
    }
}
