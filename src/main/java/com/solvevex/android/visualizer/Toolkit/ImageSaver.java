/*
 * Saves bitmaps as JPEG files off the calling thread and draws one bitmap onto another.
 * saveToSDCard creates one shared HandlerThread on first use and posts each bitmap as message 1,
 * so saves run one at a time in order. The handler asks for write-storage permission and checks
 * the SD card. It then writes a .jpg named by MediaDataManager under its media path, registers the
 * file and shows a toast. overlayBitmap scales a second bitmap to fit inside the first, centres it
 * and draws it in place.
 */
package com.solvevex.android.visualizer.Toolkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.solvevex.android.visualizer.R;

import java.io.File;
import java.io.FileOutputStream;

public abstract class ImageSaver {
    private static HandlerThread mSavePhotoThread;
    private static Handler mSavePhotoHandler;

    /**
     * The handler keeps the context from the first call. Later calls reuse that handler, so their
     * own context argument is not used for saving.
     */
    public static void saveToSDCard(final Context context, Bitmap bitmap) {
        if (mSavePhotoThread == null) {
            mSavePhotoThread = new HandlerThread("SavePhotoThread");
            mSavePhotoThread.start();
            mSavePhotoHandler = new Handler(mSavePhotoThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1: {
                            Log.d("ImageSaver", "saveToSDCardInner start");
                            saveToSDCardInner(context, (Bitmap) msg.obj);
                            Log.d("ImageSaver", "saveToSDCardInner end");
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            };
        }

        Message msg = mSavePhotoHandler.obtainMessage(1, bitmap);
        mSavePhotoHandler.sendMessage(msg);
    }

    /**
     * Runs on SavePhotoThread. If permission is denied, nothing is written and no toast is shown.
     */
    private static void saveToSDCardInner(final Context context, Bitmap bitmap) {
        PermissionManager.shared().requestWriteStoragePermission(context, isPassed -> {
            if (isPassed) {
                if (ITToolkit.checkSDCard()) {
                    String SD_Captured_Path = MediaDataManager.shared().getMediaFilePath() + File.separator;
                    String FilePath = SD_Captured_Path + MediaDataManager.shared().generateFileName() + ".jpg";
                    File file = new File(FilePath);
                    File Dir = new File(SD_Captured_Path);
                    if (!Dir.exists()) {
                        Dir.mkdirs();
                    }
                    try {
                        // Quality 100 is the JPEG maximum. On any write error the trace is logged
                        // and the method returns before registering the file or showing a toast.
                        FileOutputStream fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                        // After a successful write the bitmap is recycled, so callers must not use
                        // a bitmap they passed to saveToSDCard.
                        bitmap.recycle();//free memory
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    MediaDataManager.shared().insertMediaFile(file);
                    ToastToolKit.showToast(context, R.string.Image_saved);
                } else {
                    ToastToolKit.showToast(context, R.string.no_SD_card);
                }
            }
        });
    }

    /**
     * Draws straight into oriBM, which Canvas requires to be mutable, and recycles drawBM
     * afterwards.
     */
    public static void overlayBitmap(Bitmap oriBM, Bitmap drawBM) {
        float ratio1, ratio2, ratio;
        float ow, oh, sw, sh;
        Matrix matrix;
        Paint paint;
        Canvas cas;
        ratio1 = oriBM.getHeight() / (float) oriBM.getWidth();
        ratio2 = drawBM.getHeight() / (float) drawBM.getWidth();
        // Example: oriBM is 1000x500 (ratio1 0.5) and drawBM is 200x200 (ratio2 1.0). This scales
        // by height, 500/200 = 2.5, giving 500x500 drawn at offset (250, 0).
        if (ratio1 > ratio2) {
            ratio = oriBM.getWidth() / (float) drawBM.getWidth();
        } else {
            ratio = oriBM.getHeight() / (float) drawBM.getHeight();
        }
        sw = drawBM.getWidth() * ratio;
        sh = drawBM.getHeight() * ratio;
        ow = oriBM.getWidth();
        oh = oriBM.getHeight();
        matrix = new Matrix();
        // Scaling comes before translating, so the centring offset is in oriBM's pixel space.
        matrix.postScale(ratio, ratio);
        matrix.postTranslate((ow - sw) / 2, (oh - sh) / 2);
        paint = new Paint();
        cas = new Canvas(oriBM);
        cas.drawBitmap(drawBM, matrix, paint);
        drawBM.recycle(); // free memory
    }
}
