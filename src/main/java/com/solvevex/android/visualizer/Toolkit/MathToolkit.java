/*
 * Stateless geometry helpers: dp-to-pixel conversion, point distance, line intersection and
 * rotation about the origin.
 */
package com.solvevex.android.visualizer.Toolkit;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;

public abstract class MathToolkit {
    /**
     * Multiplies by display density without rounding. For example, 16 dp at density 2.75 gives 44
     * px.
     */
    public static float dpTopx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return dpValue * scale;
    }

    public static float getTwoPointDistance(PointF pt1, PointF pt2) {
        float distance;
        float x;
        float y;

        x = pt1.x - pt2.x;
        y = pt1.y - pt2.y;

        distance = (float) Math.abs(Math.sqrt(x * x + y * y));

        return distance;
    }

    /**
     * Writes each line through two points as k*x + b*y + c = 0 and solves the pair by Cramer's
     * rule. The lines are treated as infinite, so the result may lie outside both segments.
     * Parallel lines make temp zero, so the float division yields infinity or NaN.
     */
    public static PointF getTwoLineIntersection(PointF lineS, PointF lineE, PointF lineS2, PointF lineE2) {
        float k1 = lineS.y - lineE.y;
        float b1 = lineE.x - lineS.x;
        float c1 = lineS.x * lineE.y - lineE.x * lineS.y;

        float k2 = lineS2.y - lineE2.y;
        float b2 = lineE2.x - lineS2.x;
        float c2 = lineS2.x * lineE2.y - lineE2.x * lineS2.y;

        float temp = k2 * b1 - k1 * b2;
        float x = (c2 * b1 - c1 * b2) / (k1 * b2 - k2 * b1);
        float y = (k1 * c2 - k2 * c1) / temp;

        return new PointF(x, y);
    }

    /**
     * Rotates about (0,0). With Android's downward y axis, a positive degree turns clockwise on
     * screen; for example, (1,0) at 90 becomes (0,1).
     */
    public static PointF getRotatePoint(PointF sourcePoint, float degree) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, 0, 0);
        float[] mapPoint = new float[2];
        mapPoint[0] = sourcePoint.x;
        mapPoint[1] = sourcePoint.y;
        matrix.mapPoints(mapPoint);
        return new PointF(mapPoint[0], mapPoint[1]);
    }
}
