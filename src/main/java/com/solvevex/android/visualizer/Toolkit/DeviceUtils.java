/*
 * Classifies devices by smallest screen width: under 600 dp is a phone, 600 dp or more a tablet,
 * so exactly one is true.
 */
package com.solvevex.android.visualizer.Toolkit;

import android.content.Context;

public abstract class DeviceUtils {
    public static boolean isPhone(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
