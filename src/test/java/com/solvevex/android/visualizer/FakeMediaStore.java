package com.solvevex.android.visualizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.activity.ComponentActivity;
import androidx.core.content.FileProvider;

import com.solvevex.android.visualizer.Toolkit.MediaDataManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The device's media store (Android's MediaProvider, which Robolectric lacks) on the "media"
 * authority: it indexes what is inserted into the image and video collections, answers queries on
 * the files collection, deletes a file with its row, and answers a delete request with a consent
 * screen that {@link #confirmDelete} accepts as the user. Files in {@link #foreign} belong to
 * another app: deleting them one by one needs that consent.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Paths, as in the _data column, of files that need consent to delete. install and
     * confirmDelete clear it.
     */
    public static final Set<String> foreign = new HashSet<>();
    private SQLiteDatabase db;

    /** A fresh device: the store, external storage as Android lays it out, the app's media folder. */
    public static File install() throws ReflectiveOperationException {
        foreign.clear();
        // FileProvider keeps the roots it has read for the process; a test is a new process
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Public directories then lie under the external storage root, where insert builds its
        // paths.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        // As MainActivity.init does, in a process that starts now
        MediaDataManager.shared().init(RuntimeEnvironment.getApplication());
        MediaDataManager.shared().setMediaFilePath(VisualizerApp.getMedia_Folder());
        File folder = new File(VisualizerApp.getMedia_Folder());
        folder.mkdirs();
        return folder;
    }

    /** Writes a photo (.jpg) or a video (.mp4, the app's own clip) into the media folder and indexes it as a capture does. */
    public static File add(File folder, String name) throws IOException {
        File file = new File(folder, name);
        if (name.endsWith(".jpg")) {
            // A 64 x 48 image. The review test expects an intrinsic height of 48.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        } else {
            try (InputStream video = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.vip)) {
                // Files.copy without REPLACE_EXISTING throws if the video name already exists,
                // while ImageIO overwrites a photo.
                Files.copy(video, file.toPath());
            }
        }
        // Indexed through the app's own manager, so the row holds what the app writes for a
        // capture.
        MediaDataManager.shared().insertMediaFile(file);
        return file;
    }

    /** The user allows the activity's last delete request: its Uris are deleted and RESULT_OK returned. */
    public static void confirmDelete(ComponentActivity activity) {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        PendingIntent consent = ((RoboIntentSender) request.intentSender).getPendingIntent();
        // The Uris the app sent with its delete request, carried in the consent intent's ClipData.
        ClipData uris = shadowOf(consent).getSavedIntent().getClipData();
        // Consent covers every foreign file, so the deletes below go through.
        foreign.clear();
        for (int i = 0; i < uris.getItemCount(); i++) {
            activity.getContentResolver().delete(uris.getItemAt(i).getUri(), null, null);
        }
        // The result is delivered after the files are gone, under the request's code, so the app
        // sees them deleted.
        activity.getActivityResultRegistry().dispatchResult(request.requestCode, Activity.RESULT_OK, null);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that lives as long as this provider.
        db = SQLiteDatabase.create(null);
        // One table for all collections. _id is the rowid, so insert returns it. Other columns are
        // untyped, which SQLite allows.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _display_name, _data, title, mime_type,"
                + " relative_path, is_pending, date_added, date_modified, media_type)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The Uri is ignored, so image, video and files queries all see every row.
        return db.query("files", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File file = new File(Environment.getExternalStorageDirectory(),
                values.getAsString("relative_path") + "/" + values.getAsString("_display_name"));
        values.put("_data", file.getPath());
        // Seconds, as MediaStore stores it. A missing file gives 0.
        values.put("date_modified", file.lastModified() / 1000);
        // 3 and 1 are MediaStore's MEDIA_TYPE_VIDEO and MEDIA_TYPE_IMAGE.
        values.put("media_type", uri.getPathSegments().contains("video") ? 3 : 1);
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Always updates the row named by the Uri's id; selection and args are ignored.
        return db.update("files", values, "_id=?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // With no selection, a delete removes the single row whose id ends the Uri.
        if (selection == null) {
            selection = "_id=?";
            args = new String[]{uri.getLastPathSegment()};
        }
        try (Cursor cursor = db.query("files", new String[]{"_data"}, selection, args, null, null, null)) {
            while (cursor.moveToNext()) {
                // A foreign file throws before any row is removed. Files earlier in the cursor are
                // already gone from disk by then.
                if (foreign.contains(cursor.getString(0))) {
                    PendingIntent pi = PendingIntent.getActivity(getContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
                    throw new RecoverableSecurityException(new SecurityException(), "not yours",
                            new RemoteAction(Icon.createWithData(new byte[0], 0, 0), "allow", "allow", pi));
                }
                new File(cursor.getString(0)).delete();
            }
        }
        // Rows go only after their files. Returns the number of rows removed.
        return db.delete("files", selection, args);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Answers a consent request: the method becomes the intent action and the Uris ride in its
        // ClipData. The app gets back the PendingIntent under "result".
        Intent consent = new Intent(method);
        consent.setClipData(extras.getParcelable("clip_data"));
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, consent, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type for any Uri.
        return null;
    }
}
