/*
 * Runs a QR-code scanner screen: a SurfaceView shows the preview of a camera chosen from a
 * spinner, and a snapshot button copies the surface pixels with PixelCopy and decodes them with
 * ZXing. Setup follows a fixed order: surfaceCreated fills the spinner, a spinner selection opens
 * that camera through the permission check, and onStop or the close button releases it. A decoded
 * text must start with a fixed deep-link prefix, and its URL query is then handed to
 * PromotionAccessCodeKit. Separately, the full-feature LiveData is observed so that a redemption
 * success dialog appears once it turns true.
 */
package com.solvevex.android.visualizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.Observer;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.solvevex.android.camerakit.ICAndroidCamera;
import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.camerakit.ICCamerasManager;
import com.solvevex.android.visualizer.Promotion.PromotionAccessCodeKit;
import com.solvevex.android.visualizer.Toolkit.PermissionManager;
import com.solvevex.android.visualizer.Toolkit.ToastToolKit;
import com.solvevex.android.visualizer.Toolkit.VoiceKit;
import com.solvevex.android.visualizer.databinding.AcvitityQrcodeBinding;

import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class QRCodeScanActivity extends BaseActivity implements SurfaceHolder.Callback {
    /**
     * Taken from the runtime class's simple name and used as the tag for every log line here.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Lets lambdas such as the close button listener call finish on the activity.
     */
    private final Activity mActivity = this;
    /**
     * The camera currently bound to the preview surface, or null when none is open. It is set only
     * after permission is granted in openAndroidCamera and cleared by releaseCamera; the focus tap
     * checks it for null.
     */
    private ICCamera mCamera;
    private AcvitityQrcodeBinding binding;
    /**
     * Kept so that closeDialog can dismiss the redeem dialog from onStop or from the dialog's own
     * OK button.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // The binding is inflated before initView runs, because initView reads its views.
        binding = AcvitityQrcodeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        initView();
        init();
    }

    /**
     * The camera opens only when every grant entry is non-denied and the request code matches;
     * openCamera then picks the first camera. Any denial, including an empty result array, shows a
     * toast instead.
     */
    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult : " + requestCode);
        // An empty result counts as denied
        boolean deny = grantResults.length == 0;
        for(int i : grantResults) {
            if(i == PackageManager.PERMISSION_DENIED) {
                deny = true;
                break;
            }
        }
        if(!deny) {
            switch(requestCode) {
                // Camera permission request
                case 102:
                    openCamera();
                    break;
            }
        } else {
            ToastToolKit.showToast(this, R.string.permission_failed);
        }
    }

    @Override protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }
    @Override protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // Frees the camera whenever the activity stops being visible. A fresh camera is opened
        // only through the spinner that surfaceCreated sets up again.
        releaseCamera();
        closeDialog();
    }
    /**
     * Nulling the field makes a second call a no-op, so onStop and the dialog's OK button can both
     * call it.
     */
    private void closeDialog(){
        if(dialog!=null){
            dialog.dismiss();
            dialog = null;
        }
    }

    private void initView() {
        // Registering the callback makes surfaceCreated, and not onCreate, build the spinner, so a
        // camera is opened only after the surface exists.
        binding.surfaceViewScan.getHolder().addCallback(this);
        // Tapping the preview requests a focus pass, but only while a camera is open.
        binding.surfaceViewScan.setOnClickListener(v -> {
            if(mCamera != null) {
                mCamera.startFocusing();
            }
        });
        binding.imageButtonSnapshot.setOnClickListener(view -> {
            VoiceKit.shared().play("shutter");
            getBitmapToScan_BySwitchWidthHeight(binding.surfaceViewScan);
        });
        binding.imageButtonClose.setOnClickListener(view -> {
            releaseCamera();
            mActivity.finish();
        });
    }
    /**
     * On true, removes every observer this activity holds on the LiveData, so the dialog shows
     * only once; false values are ignored.
     */
    private final Observer<Boolean> promotionObserver = value -> {
        if(value) {
            VisualizerApp.getLiveIsFullFeature().removeObservers(this);
            showRedeemMessage();
        }
    };
    /**
     * Rebuilds the spinner whenever it receives any value; the value itself is ignored.
     */
    private final Observer<Integer> uvcCameraObserver = value -> initSpinner();
    private void init() {
        // Bound to this activity's lifecycle, so values are delivered only while it is started. A
        // value that is already true is delivered once the activity becomes active, which shows
        // the dialog right away.
        VisualizerApp.getLiveIsFullFeature().observe(this, promotionObserver);
    }

    private void initSpinner() {
        // The camera list is fetched fresh each time, since the spinner is rebuilt on every
        // surfaceCreated.
        List<ICAndroidCamera> icAndroidCameras = ICCamerasManager.shared().getAndroidCameras();
        // Only the text size of 20 is applied by the adapter's views, through setTextSize.
        SpinnerDeviceAdapter arrayAdapter = new SpinnerDeviceAdapter(this, R.layout.zzz_spinner_item, icAndroidCameras, R.color.text_green, 20);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        binding.spinnerDevice.setAdapter(arrayAdapter);
        binding.spinnerDevice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemSelected : " + position);
                // The cast holds because the adapter is built from the ICAndroidCamera list. Each
                // selection opens that camera on the current preview surface.
                ICAndroidCamera icAndroidCamera = (ICAndroidCamera)parent.getItemAtPosition(position);
                openAndroidCamera(icAndroidCamera, binding.surfaceViewScan.getHolder().getSurface());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.d(TAG, "onNothingSelected");
            }
        });
    }

    /**
     * Shows each camera's model text at a fixed size. Both the closed and the drop-down views
     * inflate a new row on every call and never reuse convertView.
     */
    public static class SpinnerDeviceAdapter extends ArrayAdapter {
        private final Context mContext;
        private final List mOptions;
        private final int mTextColor;
        private final float mTextSize;

        public SpinnerDeviceAdapter(@NonNull Context context, int resource, @NonNull List objects, int textColor, float textSize) {
            super(context, resource, objects);
            mContext = context;
            mOptions = objects;
            mTextColor = textColor;
            mTextSize = textSize;
        }

        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return getCustomDropDownView(position, convertView, parent);
        }

        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.zzz_spinner_item, parent, false);
            // A transparent background lets the spinner's own background show through the row.
            view.setBackgroundColor(Color.TRANSPARENT);
            TextView selectedTextView = view.findViewById(R.id.textView_spinner_item);
            ICAndroidCamera icAndroidCamera = (ICAndroidCamera)mOptions.get(position);
            selectedTextView.setText(icAndroidCamera.model());
            selectedTextView.setTextSize(mTextSize);
            return view;
        }

        public View getCustomDropDownView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.zzz_spinner_item, parent, false);
            view.setBackgroundColor(Color.TRANSPARENT);
            TextView selectedTextView = view.findViewById(R.id.textView_spinner_item);
            ICAndroidCamera icAndroidCamera = (ICAndroidCamera)mOptions.get(position);
            selectedTextView.setText(icAndroidCamera.model());
            selectedTextView.setTextSize(mTextSize);
            return view;
        }
    }

    @Override public void surfaceCreated(@NonNull SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
        // Builds the camera spinner only once a drawable surface is available for the preview.
        initSpinner();
    }

    @Override public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged");
    }

    @Override public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
    }

    /**
     * Called after the camera permission is granted. It opens the first listed camera, and does
     * nothing if the surface is null or no camera is listed.
     */
    private void openCamera() {
        Log.d(TAG, "openCamera");
        Surface surface = binding.surfaceViewScan.getHolder().getSurface();
        if(surface != null) {
            List<ICAndroidCamera> icAndroidCameras = ICCamerasManager.shared().getAndroidCameras();
            if(!icAndroidCameras.isEmpty()) {
                openAndroidCamera(icAndroidCameras.get(0), surface);
            }
        }
    }

    private void openAndroidCamera(ICAndroidCamera icAndroidCamera, Surface surface) {
        // Every step below runs only on a grant. The previous camera is released first, so one
        // camera at most is bound to the surface.
        PermissionManager.shared().requestCameraPermission(this, isGranted -> {
            if(isGranted) {
                releaseCamera();
                icAndroidCamera.setSurface(surface);
                try {
                    // A failed prepareToWork is only logged. The camera is still stored in
                    // mCamera, so a later releaseCamera frees it.
                    if(!icAndroidCamera.prepareToWork()) {
                        throw new RuntimeException("AndroidCamera prepareToWork failed");
                    }
                } catch(RuntimeException e) {
                    e.printStackTrace();
                }
                mCamera = icAndroidCamera;
            }
        });
    }

    private void releaseCamera() {
        if(mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Takes a square a third of the longer side plus 20 pixels. For a 1080x1920 bitmap, sqrlen =
     * 640 + 20 = 660, y = 660 and x = (1080 - 660) / 2 = 210. The shorter side must be at least
     * sqrlen, or the offset goes negative and createBitmap throws.
     */
    private Bitmap CropCenterArea(Bitmap bitmap){
        int sqrlen, x, y;
        final int appendPixel = 20;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if(w > h){
            sqrlen = w/3+appendPixel;
            x = sqrlen;
            y = (h-sqrlen)/2;
        }else{
            sqrlen = h/3+appendPixel;
            y = sqrlen;
            x = (w-sqrlen)/2;
        }
        Bitmap nBitmap = Bitmap.createBitmap(bitmap,x,y,sqrlen,sqrlen);
        return nBitmap;
    }

    // Copies the surface with width and height swapped; falls back to getBitmapToScan when no valid code is found.
    @RequiresApi(api = Build.VERSION_CODES.O) public void getBitmapToScan_BySwitchWidthHeight(SurfaceView surfaceView) {
        // Width and height are swapped, so a 1080x1920 view yields a 1920x1080 bitmap. PixelCopy
        // scales the surface to fit these dimensions.
        Bitmap bitmap = Bitmap.createBitmap(surfaceView.getHeight(), surfaceView.getWidth(), Bitmap.Config.ARGB_8888);
        final PixelCopy.OnPixelCopyFinishedListener handlePixelCopyResult = new PixelCopy.OnPixelCopyFinishedListener() {
            @Override public void onPixelCopyFinished(int copyResult) {
                if(copyResult == PixelCopy.SUCCESS) {
                    // The centre crop is tried first and the full frame only if that yields
                    // nothing. scanQRCode recycles the crop it is given.
                    String scanResult = scanQRCode( CropCenterArea(bitmap));
                    boolean isSOLVEVEXCode = true;
                    if(TextUtils.isEmpty(scanResult)){
                        scanResult = scanQRCode(bitmap);
                    }else{
                        // The full frame is not needed once the crop decoded, so it is recycled
                        // here. In the other branch scanQRCode recycles it.
                        bitmap.recycle();
                    }
                    isSOLVEVEXCode = isVisualizerCode(scanResult);
                    if(TextUtils.isEmpty(scanResult) || !isSOLVEVEXCode) {
                        // An empty or non-matching result falls back to a second attempt with
                        // unswapped dimensions.
                        getBitmapToScan(surfaceView);
                    } else {
                        try {
                            // Only the URL query is passed on. A malformed URL lands in the catch
                            // and shows the redeem-failed title.
                            String content = new URL(scanResult).getQuery();
                            parseContent(content);
                        } catch(Exception e) {
                            e.printStackTrace();
                            String message = getString(R.string.redeem_failed);
                            binding.QRCodeView.setTitle(message, Color.RED);
                        }
                    }
                } else {
                    // A failed copy is only logged; the user sees no message.
                    Log.d(TAG, "PixelCopy request failed : " + copyResult);
                }
            }
        };
        // Make the request to copy, and callback when it's done.
        PixelCopy.request(surfaceView, bitmap, handlePixelCopyResult, surfaceView.getHandler());
    }

    /**
     * The final attempt, using the view's own dimensions. Unlike the swapped variant, failure ends
     * in an invalid-code title instead of another retry.
     */
    @RequiresApi(api = Build.VERSION_CODES.O) public void getBitmapToScan(SurfaceView surfaceView) {
        Bitmap bitmap = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
        final PixelCopy.OnPixelCopyFinishedListener handlePixelCopyResult = new PixelCopy.OnPixelCopyFinishedListener() {
            @Override public void onPixelCopyFinished(int copyResult) {
                if(copyResult == PixelCopy.SUCCESS) {
                    String scanResult = scanQRCode( CropCenterArea(bitmap));
                    Log.d(TAG, "scanQRCode : " + scanResult);
                    boolean isSOLVEVEXCode;
                    if(TextUtils.isEmpty(scanResult)){
                        scanResult = scanQRCode(bitmap);
                    }else{
                        bitmap.recycle();
                    }
                    isSOLVEVEXCode = isVisualizerCode(scanResult);
                    Log.d(TAG, "isVendorCode : " + isSOLVEVEXCode);
                    if(TextUtils.isEmpty(scanResult) || !isSOLVEVEXCode) {
                        String message = getString(R.string.invalid_qrcode);
                        binding.QRCodeView.setTitle(message, Color.RED);
                    } else {
                        try {
                            String content = new URL(scanResult).getQuery();
                            parseContent(content);
                        } catch(Exception e) {
                            e.printStackTrace();
                            String message = getString(R.string.redeem_failed);
                            binding.QRCodeView.setTitle(message, Color.RED);
                        }
                    }
                } else {
                    Log.d(TAG, "PixelCopy request failed : " + copyResult);
                }
            }
        };
        // Make the request to copy, and callback when it's done.
        PixelCopy.request(surfaceView, bitmap, handlePixelCopyResult, surfaceView.getHandler());
    }

    /**
     * True only when the text starts with the fixed deep-link prefix. Callers pass scanQRCode's
     * result, which is never null, because it defaults to an empty string that fails this test.
     */
    public boolean isVisualizerCode(String result) {
        Log.d(TAG,"startsWith :" + result.startsWith("https://www.vendor.example/deep-linking/visualizer"));
        if(!result.startsWith("https://www.vendor.example/deep-linking/visualizer")) {
            return false;
        }
        return true;
    }

    /**
     * Shows nothing when the promotion end date is null; otherwise it formats that date in the
     * locale's long style under the success text.
     */
    private void showRedeemMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = getString(R.string.redeem_success);
        Date endDate = VisualizerApp.get_Promotion_EndDate();
        if(endDate == null) return;
        DateFormat formatter = DateFormat.getDateInstance(DateFormat.LONG);
        builder.setMessage(title + "\n" + formatter.format(endDate));
        // The OK button releases the camera, dismisses the dialog and finishes the activity.
        builder.setNegativeButton(R.string.OK, (dialog, which) -> {
            releaseCamera();
            closeDialog();
            finish();
        });
        // Creation and show run on the UI thread. The dialog is not cancelable, so only OK closes
        // it.
        runOnUiThread(()->{
            builder.setCancelable(false);
            dialog = builder.create();
            dialog.show();
        });
    }
    /**
     * Converts the ARGB pixels to luminance, binarizes them with HybridBinarizer and lets
     * MultiFormatReader try its supported formats. Returns an empty string when no code is found
     * or decoding fails. The input is recycled in finally, so callers must not use the bitmap
     * afterwards.
     */
    public String scanQRCode(Bitmap bitmap) {
        String contents = "";
        try {
            // One int per pixel: a 660x660 crop needs 435,600 entries.
            int[] intArray = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), intArray);
            BinaryBitmap bBitmap = new BinaryBitmap(new HybridBinarizer(source));
            com.google.zxing.Reader reader = new MultiFormatReader();
            try {
                com.google.zxing.Result result = reader.decode(bBitmap);
                contents = result.getText();
            } catch (NotFoundException | ChecksumException | FormatException e) {
                e.printStackTrace();
            }
        } finally {
            if(bitmap != null) {
                bitmap.recycle();
            }
        }
        return contents;
    }

    /**
     * PromotionAccessCodeKit decides validity. A valid query is handled and the title cleared,
     * while an invalid one is shown raw as the title.
     */
    private void parseContent(String QRCode){
        Log.d(TAG, "Decoded Result: " + QRCode);
        PromotionAccessCodeKit accessCodeKit = new PromotionAccessCodeKit();
        if(accessCodeKit.isValidRedeemResult(QRCode)){
            accessCodeKit.handleRedeemResult(QRCode);
            binding.QRCodeView.setTitle("");
        }else{
            binding.QRCodeView.setTitle(QRCode);
        }
    }
}
