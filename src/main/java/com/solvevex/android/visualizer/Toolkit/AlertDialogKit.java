package com.solvevex.android.visualizer.Toolkit;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Keeps one alert at a time (pairing prompts, connection errors) so a later event can dismiss it.
 */
public abstract class AlertDialogKit {

    private static AlertDialog alertDialog;

    public static void showAlertDialog(Context context, String message) {
        showAlertDialog(context, null, message);
    }

    public static void showAlertDialog(Context context, String title, String message) {
        dismissAlertDialog();
        alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        alertDialog.show();
    }

    public static void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }
}
