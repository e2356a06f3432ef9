/*
 * Shows a short toast built from a custom layout with white text, placed at the top centre. The
 * toast is built on the activity's UI thread, so it can be called from any thread. A context that
 * is not an Activity is ignored and no toast appears. The two overloads differ only in whether the
 * text comes from a string resource or a plain string.
 */
package com.solvevex.android.visualizer.Toolkit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevex.android.visualizer.R;

public abstract class ToastToolKit {

    public static void showToast(final Context context, final int resId) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        activity.runOnUiThread(() -> {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int layout_id = R.layout.toast_af_single_main_activity;

            // Inflated with no parent view, so layout parameters set on the layout's root in XML
            // are not applied.
            View layout = inflater.inflate(layout_id, null);
            TextView text = layout.findViewById(R.id.textView_toast);
            text.setTextColor(Color.WHITE);
            text.setText(context.getString(resId));

            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            // Pins the toast to the top centre, 10 pixels down from the top edge.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 10);
            toast.show();
        });
    }

    public static void showToast(final Context context, final String msg) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        activity.runOnUiThread(() -> {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int layout_id = R.layout.toast_af_single_main_activity;

            View layout = inflater.inflate(layout_id, null);
            TextView text = layout.findViewById(R.id.textView_toast);
            text.setTextColor(Color.WHITE);
            text.setText(msg);

            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 10);
            toast.show();
        });
    }
}
