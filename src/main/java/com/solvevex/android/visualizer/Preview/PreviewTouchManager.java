/*
 * Turns raw touch events on the preview into drag and pinch calls on a MatrixController.
 * pointer_mode tracks the gesture: 1 for a one-finger drag and 2 for a two-finger zoom. Each move
 * reports only the change since the previous event and then moves the reference point forward.
 * When the last finger lifts or the gesture is cancelled, the current gesture is ended, and if the
 * controller reports fit-to-full-screen, the centre zoom is set to 1 and then to the fit scale.
 */
package com.solvevex.android.visualizer.Preview;

import android.util.Log;
import android.view.MotionEvent;

import com.solvevex.android.visualizer.Toolkit.MatrixController;

public class PreviewTouchManager {

    private final String TAG = getClass().getSimpleName();

    private final MatrixController mMatrixController;

    /**
     * The down* values hold the last reference point of the dragging finger, and the pointer_*
     * values do the same for the midpoint of the first two pointers.
     */
    private float downX = 0f, downY = 0f, moveX = 0f, moveY = 0f, pointer_downX = 0f, pointer_downY = 0f, pointer_moveX = 0f, pointer_moveY = 0f, deltaX = 0f, deltaY = 0f, pointer_deltaX = 0f, pointer_deltaY = 0f;
    /**
     * 0 before any touch, 1 while dragging, 2 while zooming.
     */
    private int pointer_mode = 0;
    private boolean isMove = false;
    private boolean autoFullScreen = true;
    private int clickCount = 0;

    public PreviewTouchManager(MatrixController mMatrixController) {
        this.mMatrixController = mMatrixController;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer-index bits, so secondary pointer down and up events match
        // their cases here.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "DRAG_DOWN");
                pointer_mode = 1;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.d(TAG, "ZOOM_DOWN");
                pointer_mode = 2;
                mMatrixController.setZoomDown(event);
                try {
                    // Midpoint of pointers 0 and 1; with x values of 100 and 300 it is 200. If a
                    // lookup throws, the previous midpoint is kept.
                    pointer_downX = (event.getX(0) + event.getX(1)) / 2;
                    pointer_downY = (event.getY(0) + event.getY(1)) / 2;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Only when exactly two pointers are present does lifting one end the zoom and
                // hand control back to a drag by the finger that stays down.
                if (pointer_mode == 2 && event.getPointerCount() == 2) {
                    Log.d(TAG, "ZOOM_UP");
                    mMatrixController.setZoomUp();
                    pointer_downX = pointer_downY = pointer_moveX = pointer_moveY = pointer_deltaX = pointer_deltaY = 0;
                    pointer_mode = 1;
                    // With two pointers the action index is 0 or 1, so 1 minus it is the other
                    // finger; lifting index 0 leaves index 1. The drag then restarts from that
                    // finger so the next move does not jump.
                    int remaining = 1 - event.getActionIndex();
                    downX = event.getX(remaining);
                    downY = event.getY(remaining);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                switch (pointer_mode) {
                    case 1:
                        Log.d(TAG, "DRAG_MOVE");
                        moveX = event.getX();
                        moveY = event.getY();
                        // The delta is measured from the last event, not from the press; a down at
                        // 100 followed by moves to 110 and 125 gives 10 and then 15.
                        deltaX = moveX - downX;
                        deltaY = moveY - downY;
                        mMatrixController.setDragMove(deltaX, deltaY);
                        downX = moveX;
                        downY = moveY;
                        break;
                    case 2:
                        Log.d(TAG, "ZOOM_MOVE");
                        try {
                            pointer_moveX = (event.getX(0) + event.getX(1)) / 2;
                            pointer_moveY = (event.getY(0) + event.getY(1)) / 2;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            // When the midpoint cannot be read, this event reports a zero delta.
                            pointer_moveX = pointer_downX;
                            pointer_moveY = pointer_downY;
                        }
                        pointer_deltaX = pointer_moveX - pointer_downX;
                        pointer_deltaY = pointer_moveY - pointer_downY;
                        mMatrixController.setZoomMove(event, pointer_deltaX, pointer_deltaY);
                        pointer_downX = pointer_moveX;
                        pointer_downY = pointer_moveY;
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                switch (pointer_mode) {
                    case 0:
                        break;
                    case 1:
                        Log.d(TAG, "DRAG_UP");
                        mMatrixController.setDragUp();
                        downX = downY = moveX = moveY = deltaX = deltaY = 0;
                        break;
                    case 2:
                        Log.d(TAG, "ZOOM_UP");
                        mMatrixController.setZoomUp();
                        pointer_downX = pointer_downY = pointer_moveX = pointer_moveY = pointer_deltaX = pointer_deltaY = 0;
                        break;
                }
                // Runs after every final up or cancel, whatever gesture ended.
                if (autoFullScreen && mMatrixController.isFitToFullScreen()) {
                    mMatrixController.setCenterZoomValue(1f);
                    mMatrixController.setCenterZoomValue(mMatrixController.getFitToFullScale());
                }
                break;
        }
        // Returning true for every action, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this handler.
        return true;
    }
}
