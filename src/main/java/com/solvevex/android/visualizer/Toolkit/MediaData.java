/*
 * Keeps one shared list of the JPEG images and MP4 videos found in a single media folder. The
 * folder starts as a subfolder of the public Pictures directory, and a configured path can replace
 * it. A scan rebuilds the list and the per-type counts together, sorted oldest to newest by
 * modification time. Nothing is scanned on construction, so ScanAndSearchMedia must run before the
 * list, counts or last path mean anything.
 */
package com.solvevex.android.visualizer.Toolkit;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.solvevex.android.visualizer.VisualizerApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MediaData {
    private static final MediaData ourInstance = new MediaData();
    private final ArrayList<Data> DataList;
    private File photosDirFile;
    private int TotalVideo;
    private int TotalImage;

    public static MediaData getInstance() {
        return ourInstance;
    }

    private MediaData() {
        DataList = new ArrayList<>();

        //預設為外部儲存 Pictures / SOLVEVEX Visualizer
        photosDirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + File.separator + "SOLVEVEX Visualizer");
        // The folder path supplied by the app replaces the default only when it is non-empty.
        setMediaFilePath(VisualizerApp.getMedia_Folder());
    }

    public void setMediaFilePath(final String photosDirFilePath) {
        if (!"".equals(photosDirFilePath)) {
            photosDirFile = new File(photosDirFilePath);
        }
    }

    public String getMediaFilePath() {
        return photosDirFile.getPath();
    }

    public void ScanAndSearchMedia() {
        // A missing folder skips the scan entirely, so the previous list and counts stay as they
        // were.
        if (photosDirFile.exists()) {
            mediaScan(photosDirFile);
        }
    }

    public String getLastPhotoPath() {
        // The list is sorted ascending by modification time, so the last entry is the newest media
        // file, which may be a video; an empty list gives null.
        if (DataList.size() > 0) {
            return DataList.get(DataList.size() - 1).getDataPath();
        }
        return null;
    }

    /**
     * 掃描資料夾內的 jpeg 圖片與 mp4 影片，依修改時間排序
     */
    private void mediaScan(final File folder_file) {
        // Resetting before listFiles means an unreadable folder, which gives a null array, leaves
        // an empty list and zero counts rather than stale ones.
        DataList.clear();
        TotalVideo = 0;
        TotalImage = 0;

        File[] files = folder_file.listFiles();
        if (files == null) return;

        orderByDate(files);

        for (File file : files) {
            if (file.isFile()) {
                String mediaName = file.getName();
                String mediaPath = file.getAbsolutePath();

                // The type comes only from the file extension through the MIME map, so files with
                // any other type, and all directories, are skipped.
                boolean isImage = "image/jpeg".equals(getMimeType(mediaPath));
                boolean isVideo = "video/mp4".equals(getMimeType(mediaPath));
                // 資料類型 0: 圖片, 1: 影片
                if (isImage) {
                    DataList.add(new Data(mediaName, mediaPath, file.lastModified(), 0));
                    TotalImage++;
                } else if (isVideo) {
                    DataList.add(new Data(mediaName, mediaPath, file.lastModified(), 1));
                    TotalVideo++;
                }
            }
        }
    }

    /**
     * This returns the live list rather than a copy, so the next scan clears and refills what
     * callers hold.
     */
    public ArrayList<Data> getDataList() {
        return DataList;
    }

    public int getTotalImage() {
        return TotalImage;
    }

    public int getTotalVideo() {
        return TotalVideo;
    }

    private String getMimeType(final String url) {
        String mimeType = null;
        // When no MIME type is found, the result is null, which matches neither media type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    private void orderByDate(final File[] files) {
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File f1, File f2) {
                // Returning the sign of the long difference avoids casting it to int; for example,
                // times 5000 and 2000 give a diff of 3000 and a result of 1, so the older file
                // sorts first.
                long diff = f1.lastModified() - f2.lastModified();
                if (diff > 0)
                    return 1;
                else if (diff == 0)
                    return 0;
                else
                    return -1;
            }

            public boolean equals(Object obj) {
                return true;
            }
        });
    }

    /**
     * Each entry is an inner instance tied to the singleton, and its DataType is 0 for an image
     * and 1 for a video, as set by mediaScan.
     */
    public class Data {
        private final String DataName;
        private final String DataPath;
        private final long DataTime;
        private final int DataType;

        private Data(String DataName, String DataPath, long DataTime, int DataType) {
            this.DataName = DataName;
            this.DataPath = DataPath;
            this.DataTime = DataTime;
            this.DataType = DataType;
        }

        public String getDataPath() {
            return DataPath;
        }

        public long getDataCreateTime() {
            return DataTime;
        }

        public int getDataType() {
            return DataType;
        }
    }
}
