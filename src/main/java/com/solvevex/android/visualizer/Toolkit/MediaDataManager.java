/*
 * Keeps one shared handle on a media folder and on Android's MediaStore. It lists the images and
 * videos whose stored path contains the folder path, registers new image or video entries, and
 * deletes entries either directly or through a system consent request. Three pieces of state are
 * shared across calls: the content resolver set by init, the folder set by the constructor or
 * setMediaFilePath, and one mediaList that every scan clears and refills. init must run before
 * scanning or inserting; otherwise those calls return an empty list or do nothing. On API 30 and
 * above, deletes are handed to an ActivityResultLauncher, so a false return means the outcome
 * arrives through that launcher's callback instead.
 */
package com.solvevex.android.visualizer.Toolkit;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.solvevex.android.visualizer.VisualizerApp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class MediaDataManager {
    private final String TAG = getClass().getSimpleName();
    /**
     * Built eagerly the first time the class is used, so the constructor reads
     * VisualizerApp.getMedia_Folder() at that moment; later folder changes have to go through
     * setMediaFilePath.
     */
    private static final MediaDataManager ourInstance = new MediaDataManager();

    public static MediaDataManager shared() {
        return ourInstance;
    }

    /**
     * Raw-typed list shared by every scan: it is cleared and refilled in place and handed out by
     * reference, so a list a caller kept from an earlier scan changes on the next one.
     */
    private final ArrayList mediaList = new ArrayList<Data>();
    /**
     * Null until init runs; scanMediaFileFromFolder and insertMediaFile check it and skip their
     * work while it is null.
     */
    private ContentResolver mContentResolver;
    private File photosDirFile;

    private MediaDataManager() {
        // The default folder is a subfolder of the public Pictures directory; the next line
        // replaces it whenever the configured folder is not an empty string.
        photosDirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()
                + File.separator + "SOLVEVEX Visualizer");
        setMediaFilePath(VisualizerApp.getMedia_Folder());
    }

    public void init(Context context) {
        mContentResolver = context.getContentResolver();
    }

    /**
     * Formats the current local time to the second as 14 digits, year first, so names sort in time
     * order and two calls within the same second give the same name.
     */
    public String generateFileName()
    {
        String fileName;

        Date today = new Date();

        fileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(today);

        return fileName;
    }

    public void setMediaFilePath(String path) {
        // An empty string keeps the previous folder; a null path fails the equals check and
        // reaches new File, which throws NullPointerException.
        if(!"".equals(path)) {
            photosDirFile = new File(path);
        }
    }

    public String getMediaFilePath() {
        return photosDirFile.getPath();
    }

    /**
     * Scans only when the folder exists on disk; otherwise it returns a new empty list and leaves
     * mediaList as the last scan left it.
     */
    public ArrayList<Data> scanMediaFile() {
        if(photosDirFile.exists())
            return scanMediaFileFromFolder(photosDirFile.getAbsolutePath());
        else
            return new ArrayList<Data>();
    }

    /**
     * One immutable media entry from a scan: display name, file path, content URI, DATE_MODIFIED
     * value and MEDIA_TYPE value; only path, type and URI have getters.
     */
    public static class Data {
        private final String DataName;
        private final String DataPath;
        private final Uri DataUri;
        private final long DataTime;
        private final int DataType;
        Data(String name, String path, Uri uri, long time, int type) {
            this.DataName =  name;
            this.DataPath = path;
            this.DataUri = uri;
            this.DataTime = time;
            this.DataType = type;
        }

        public String getDataPath(){ return DataPath; }
        public int getDataType(){ return DataType; }
        public Uri getDataUri(){ return DataUri; }
    }

    /**
     * Queries the MediaStore Files table for rows whose DATA path contains path, turns image and
     * video rows into Data with a per-collection content URI, and returns mediaList itself rather
     * than a copy.
     */
    private ArrayList<Data> scanMediaFileFromFolder(String path) {
        // Without init this returns a new empty list and does not clear mediaList.
        if (mContentResolver == null) return new ArrayList<>();
        mediaList.clear();

        Uri files = MediaStore.Files.getContentUri("external");
        String[] projection = new String[] {
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.MEDIA_TYPE};

        String selection = MediaStore.Files.FileColumns.DATA + " LIKE ?";

        // The pattern has % on both ends, so any row whose path merely contains the folder path
        // matches, including subfolders; e.g. a folder ending in /App also matches /App2/x.jpg,
        // and % or _ inside the path act as LIKE wildcards.
        String[] selectionArgs = new String[]{"%" + path + "%"};
        // Newest added first, although each Data keeps DATE_MODIFIED as its time.
        Cursor cursor = mContentResolver.query(
                files,
                projection,
                selection,
                selectionArgs,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC");

        // A null cursor leaves mediaList cleared, so the caller gets an empty list.
        if (cursor != null) {
            int displNameColIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
            int dataColIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            int dateColIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
            int typeColIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
            int idColIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);

            // Only image and video entries are kept.
            while (cursor.moveToNext()) {
                String name = cursor.getString(displNameColIndex);
                String data = cursor.getString(dataColIndex);
                long time = cursor.getLong(dateColIndex);
                int type = cursor.getInt(typeColIndex);
                long id = cursor.getLong(idColIndex);

                if (MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE == type) {
                    // The Files row _ID is appended to the images collection URI, so id 42 becomes
                    // that collection's URI ending in /42; deleteMediaFile later reads this id
                    // back with parseId.
                    Uri fileUri = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri("external"), id);
                    mediaList.add(new Data(name, data, fileUri, time, type));
                    Log.d(TAG, "fileUri : " + fileUri);
                } else if (MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO == type) {
                    Uri fileUri = ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri("external"), id);
                    mediaList.add(new Data(name, data, fileUri, time, type));
                    Log.d(TAG, "fileUri : " + fileUri);
                }
            }
            cursor.close();
        }

        return mediaList;
    }

    /**
     * Returns the same list object the last scan filled, empty before any scan, without copying
     * it.
     */
    public ArrayList getMediaList() {
        return mediaList;
    }

    /**
     * Delete the resource marked with the specified Uri.
     *
     * If the app isn't the owner of the media file, then the app's requests
     * to delete that media file require user consent.
     * return true: if success, false: if user consent
     */
    public boolean deleteMediaFile(final Context context, ActivityResultLauncher activityResultLauncher, final Uri uri) {
            try {
                ContentResolver resolver = context.getContentResolver();
                // Deletes through the given content URI first; the Files-table delete below runs
                // only when this removed at least one row, using the id from the URI's last
                // segment.
                int rows = resolver.delete(uri, null, null);
                if (rows > 0) {
                    // Delete
                    resolver.delete(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns._ID + "=?", new String[]{String.valueOf(ContentUris.parseId(uri))});
                    return true;
                }
            } catch (RecoverableSecurityException e) {
                // Below API 30 the consent exception is swallowed and false is returned with
                // nothing deleted; any other SecurityException is not caught and reaches the
                // caller.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // user consent may give RecoverableSecurityException
                    deleteFileAPI30(context, activityResultLauncher, uri);
                }
            }
        // False covers both a delete that matched no rows and a consent request that is still
        // waiting for the user.
        return false;
    }

    /**
     * Delete the resources of the given media list.
     *
     * On Android 11 and above the deletion requires user consent.
     * return true: if success, false: if user consent
     */
    public boolean deleteMediaFiles(final Context context, ActivityResultLauncher activityResultLauncher, ArrayList<Data> mediaChoiceList) {
        // 30 is Build.VERSION_CODES.R; on those versions the method launches the consent request
        // and returns false at once, before the user answers.
        if (Build.VERSION.SDK_INT >= 30) {
            deleteFilesAPI30(context, activityResultLauncher, mediaChoiceList);
        } else {
            // Older versions delete by file path directly and then drop the media store row; files
            // already gone are skipped and true is returned whatever each delete did.
            for (Data data : mediaChoiceList) {
                File file = new File(data.getDataPath());
                // When the path delete fails, the MediaStore row is left in place.
                if (file.exists() && file.delete())
                    context.getContentResolver().delete(data.getDataUri(), null, null);
            }
            return true;
        }
        return false;
    }

    /**
     * Launches the system delete request for the given media list.
     * @param context
     * @param mediaChoiceList
     */
    private void deleteFilesAPI30(final Context context, ActivityResultLauncher activityResultLauncher, ArrayList<Data> mediaChoiceList) {

        ContentResolver resolver = context.getContentResolver();
        // Collects every chosen item's content URI in list order, so the consent dialog covers
        // exactly the passed items.
        ArrayList<Uri> uris = new ArrayList<>();

        // Add your media IDs to the list as appropriate.
        for (int i = 0; i < mediaChoiceList.size(); i++) {
            uris.add(mediaChoiceList.get(i).getDataUri());
        }
        Collections.addAll(uris);
        // createDeleteRequest only builds a PendingIntent; nothing is deleted until the user
        // approves the dialog the launcher shows, and the result goes to whatever callback the
        // launcher was registered with.
        final PendingIntent pendingIntent = MediaStore.createDeleteRequest(resolver, uris);
        IntentSender is = pendingIntent.getIntentSender();
        IntentSenderRequest request = new IntentSenderRequest.Builder(is).setFillInIntent(null).setFlags(2, 0).build();
        activityResultLauncher.launch(request);
    }

    /**
     * Launches the system delete request for the given Uri.
     * @param context
     * @param uri
     */
    private void deleteFileAPI30(final Context context, ActivityResultLauncher activityResultLauncher, final Uri uri) {

        ContentResolver resolver = context.getContentResolver();
        // Same consent flow as deleteFilesAPI30 for a single URI, reached from deleteMediaFile
        // after a RecoverableSecurityException.
        ArrayList<Uri> uris = new ArrayList<>();

        // Add your media IDs to the list as appropriate.
        uris.add(uri);

        Collections.addAll(uris);

        final PendingIntent pendingIntent = MediaStore.createDeleteRequest(resolver, uris);
        IntentSender is = pendingIntent.getIntentSender();
        IntentSenderRequest request = new IntentSenderRequest.Builder(is).setFillInIntent(null).setFlags(2, 0).build();
        activityResultLauncher.launch(request);

    }

    /**
     * This method only works for Android 10 and on.
     *
     * @param data File
     */
    public void insertMediaFile(File data) {
        // With no resolver from init, nothing is inserted.
        ContentResolver contentResolver = mContentResolver;
        // Add a media item that other apps shouldn't see until the item is fully written to the media store.
        if (contentResolver != null) {
            ContentValues values = new ContentValues();
            // Chooses image or video by the extension's MIME type, not by file content; a file
            // that is neither, or has an unknown extension, is ignored.
            if (isImage(data)) {
                // Enable pending state (set IS_PENDING to 1)
                final String PENDING = "is_pending";
                values.put(PENDING, 1);
                // RELATIVE_PATH places the entry in the app's folder under Pictures, the same
                // folder for images and videos.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/SOLVEVEX Visualizer");
                values.put(MediaStore.Images.Media.TITLE, data.getName());
                values.put(MediaStore.Images.Media.DISPLAY_NAME, data.getName());
                values.put(MediaStore.Images.Media.MIME_TYPE, getMimeType(data));
                // DATE_ADDED is in seconds, so milliseconds are divided by 1000.
                values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);

                // Only a new MediaStore entry is created; the File supplies its name and MIME
                // type, and its bytes are not written through the returned URI here.
                final Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                values.clear();
                // Clear pending state (set IS_PENDING to zero)
                values.put(PENDING, 0);
                // Pending is cleared straight after the insert, with nothing written in between.
                contentResolver.update(uri, values, null, null);
            } else if (isVideo(data)) {

                // Enable pending state (set IS_PENDING to 1)
                final String PENDING = "is_pending";
                values.put(PENDING, 1);
                values.put(MediaStore.Video.Media.RELATIVE_PATH, "Pictures/SOLVEVEX Visualizer");
                values.put(MediaStore.Video.Media.TITLE, data.getName());
                values.put(MediaStore.Video.Media.DISPLAY_NAME, data.getName());
                values.put(MediaStore.Video.Media.MIME_TYPE, getMimeType(data));
                values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);

                final Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                values.clear();
                // Clear pending state (set IS_PENDING to zero)
                values.put(PENDING, 0);
                contentResolver.update(uri, values, null, null);
            }
        }
    }

    public  String getMimeType(File file) {
        // Takes the extension from the absolute path and maps it through the platform table; e.g.
        // /dir/clip.mp4 gives mp4 and then video/mp4, while a missing or unknown extension gives
        // null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return null;
    }

    public  boolean isImage(File file) {
        String mimeType = getMimeType(file);
        return mimeType != null && mimeType.startsWith("image");
    }

    public  boolean isVideo(File file) {
        String mimeType = getMimeType(file);
        return mimeType != null && mimeType.startsWith("video");
    }
}
