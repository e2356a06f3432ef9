/*
 * A ConstraintLayout that logs each onInterceptTouchEvent call and always returns false. It
 * therefore never takes over a touch stream for itself, and events keep going on to its children.
 */
package com.solvevex.android.visualizer.Toolkit.UI.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public class InterceptingLayout extends ConstraintLayout {


    private final String TAG=getClass().getSimpleName();

    public InterceptingLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptingLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Logged at debug level, tagged with the class's simple name.
        Log.d(TAG,"onInterceptTouchEvent");
        return false;
    }
}
