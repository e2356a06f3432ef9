package com.solvevex.android.visualizer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the app as Android does (the launcher intent of the manifest) and acts as its user:
 * lets time pass, answers permission requests, takes pictures of the window.
 */
public final class AppLaunch {
    private AppLaunch() {
    }

    /** Resolves the launcher activity from the manifest and creates, starts and resumes it. */
    public static ActivityController<MainActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails before anything starts if the manifest's launcher isn't MainActivity.
        if (launch == null || !MainActivity.class.getName().equals(launch.getComponent().getClassName())) {
            throw new AssertionError("the manifest's launcher is not MainActivity: " + launch);
        }
        // setup() runs create, start, post-create, resume and makes the window visible.
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** A later start: the first run is over. */
    public static ActivityController<MainActivity> startAgain() {
        // commit, not apply, so the flag is written before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(VisualizerApp.getApplicationName(),
                Application.MODE_PRIVATE).edit().putBoolean("firstRun", false).commit();
        ActivityController<MainActivity> controller = start();
        // Gives startup work 1500 ms of main-looper time before the permission request is
        // answered.
        wait(1500);
        grantPermissions(controller.get());
        return controller;
    }

    public static void wait(int millis) {
        // Advances the paused main looper's clock and runs what falls due. No real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The request already answered. A repeat call does nothing until the activity asks again.
     */
    private static ShadowActivity.PermissionsRequest answered;

    /** Answers the activity's latest permission request as a user who allows it. */
    public static void grantPermissions(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request == null || request == answered) return;
        answered = request;
        // Grants in the shadow application first, so permission checks agree with the result
        // handed to the activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        wait(100);
    }

    public static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // At least 1 x 1, since createBitmap rejects a zero size, as a window has before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // Relative to the working directory. The target folder must exist, or FileOutputStream
        // throws. An existing file is overwritten.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
