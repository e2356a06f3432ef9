/*
 * Turns runtime permission checks into one boolean callback per request for an AppCompatActivity.
 * init registers two result launchers on the activity, one for a single permission and one for
 * several, and both send their result to the one stored permissionCallback. Each request method
 * returns silently for any other context and calls back true at once when the permission is
 * already held. Otherwise it launches the system prompt and stores the caller's callback. Only one
 * callback is kept and it is never cleared, so a second request before the first answer replaces
 * it, and init must run before any request that needs to prompt.
 */
package com.solvevex.android.visualizer.Toolkit;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.Iterator;

public class PermissionManager {

    private final String TAG = this.getClass().getSimpleName();
    private static PermissionManager instance;

    private ActivityResultLauncher permissionLauncher;
    private ActivityResultLauncher multiplePermissionsLauncher;
    private PermissionManager.PermissionCallback permissionCallback;

    public static PermissionManager shared() {
        if (instance == null) {
            instance = new PermissionManager();
        }

        return instance;
    }

    public void init(Context context) {
        // Only an AppCompatActivity can register launchers, so init fails fast with a
        // RuntimeException instead of leaving them null.
        if (!(context instanceof AppCompatActivity)) {
            throw new RuntimeException("PermissionManager context isn't instanceof AppCompatActivity");
        }
        AppCompatActivity parent = ((AppCompatActivity) context);

        // registerForActivityResult must be called before the activity reaches STARTED, or it
        // throws IllegalStateException, so init belongs early in the activity's creation.
        permissionLauncher = parent.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), isGranted -> {
                    if (permissionCallback != null) {
                        permissionCallback.onPermissionResponse(isGranted);
                    }
                });

        multiplePermissionsLauncher = parent.registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), isGranted -> {
                    // The result is true only when every entry in the map is true: the loop stops
                    // at the first false, and an empty map keeps the initial false; e.g. images
                    // true and video false gives false.
                    Boolean response = false;
                    Iterator<String> responses = isGranted.keySet().iterator();
                    while (responses.hasNext()) {
                        String key = responses.next();
                        response = Boolean.TRUE.equals(isGranted.get(key));
                        if (!response) {
                            break;
                        }
                    }
                    if (permissionCallback != null) {
                        permissionCallback.onPermissionResponse(response);
                    }
                });
    }

    public void requestCameraPermission(Context context, PermissionManager.PermissionCallback permissionCallback) {
        if (!(context instanceof AppCompatActivity)) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Already granted: the callback runs synchronously and no callback is stored.
            permissionCallback.onPermissionResponse(true);
        } else {
            permissionLauncher.launch(Manifest.permission.CAMERA);
            this.permissionCallback = permissionCallback;
        }
    }

    public void requestWriteStoragePermission(Context context, PermissionCallback permissionCallback) {
        if (!(context instanceof AppCompatActivity)) {
            return;
        }
        // From API 33, write access is reported granted without any check or prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionCallback.onPermissionResponse(true);
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                permissionCallback.onPermissionResponse(true);
            } else {
                permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                this.permissionCallback = permissionCallback;
            }
        }
    }

    public void requestReadStoragePermission(Context context, PermissionCallback permissionCallback) {
        if (!(context instanceof AppCompatActivity)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Both media read permissions must be held; if either is missing, both are requested
            // together through the multiple launcher.
            boolean imagePermission = (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED);
            boolean videoPermission = (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED);
            if (imagePermission && videoPermission) {
                permissionCallback.onPermissionResponse(true);
            } else {
                String[] multiPermission = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
                multiplePermissionsLauncher.launch(multiPermission);
                this.permissionCallback = permissionCallback;
            }
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                permissionCallback.onPermissionResponse(true);
            } else {
                permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
                this.permissionCallback = permissionCallback;
            }
        }
    }

    public void requestRecordPermission(Context context, PermissionCallback permissionCallback) {
        if (!(context instanceof AppCompatActivity)) {
            return;
        }
        // From API 33 only RECORD_AUDIO is needed; it still goes through the multiple launcher, so
        // the all-true rule in init decides the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                permissionCallback.onPermissionResponse(true);
            } else {
                String[] multiPermission = new String[]{Manifest.permission.RECORD_AUDIO};
                multiplePermissionsLauncher.launch(multiPermission);
                this.permissionCallback = permissionCallback;
            }
        } else {
            // Below API 33, imagePermission holds WRITE_EXTERNAL_STORAGE and videoPermission holds
            // RECORD_AUDIO; both must be held or both are requested.
            boolean imagePermission = (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            boolean videoPermission = (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
            if (imagePermission && videoPermission) {
                permissionCallback.onPermissionResponse(true);
            } else {
                String[] multiPermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
                multiplePermissionsLauncher.launch(multiPermission);
                this.permissionCallback = permissionCallback;
            }
        }
    }

    /**
     * Takes no callback: if the permission is already granted nothing happens, and a prompt's
     * result goes to whichever callback an earlier request stored, if any.
     */
    public void requestVibratePermission(Context context) {
        if (!(context instanceof AppCompatActivity)) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {

        } else {
            permissionLauncher.launch(Manifest.permission.VIBRATE);
        }
    }

    /**
     * Receives true when the requested permission, or every permission of a multiple request, was
     * granted.
     */
    public interface PermissionCallback {

        void onPermissionResponse(boolean granted);
    }
}
