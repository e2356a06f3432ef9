/*
 * Strokes the outline of a triangle onto a Canvas. setToolParam copies the stroke width, color and
 * three vertices from a ToolParam into this tool's Paint and points. draw rebuilds a Path from
 * those points on every call, so what is painted reflects the last parameters set. Before any
 * parameters arrive, all three vertices sit at the origin.
 */
package com.solvevex.android.visualizer.Drawing.Tool;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

/**
 * An implementation of the abstract base class Tool that draws a triangle.
 */
public class ToolTriangle extends AbsTool {

    private Paint m_penPaint = new Paint();
    private PointF point1 = new PointF();
    private PointF point2 = new PointF();
    private PointF point3 = new PointF();

    public ToolTriangle() {

        // initialize the pens

        m_penPaint.setAntiAlias(true);
        m_penPaint.setDither(true);
        m_penPaint.setColor(0xFF000000);
        m_penPaint.setStrokeWidth(5);
        m_penPaint.setStyle(Paint.Style.STROKE);
        m_penPaint.setStrokeJoin(Paint.Join.ROUND);
        m_penPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public boolean hasDraw() {
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Path path = new Path();
        path.moveTo(point1.x, point1.y);
        path.lineTo(point2.x, point2.y);
        path.lineTo(point3.x, point3.y);
        path.lineTo(point1.x, point1.y);
        path.close();
            canvas.drawPath(path, m_penPaint);

    }

    @Override
    public void setToolParam(ToolParam param) {
        super.setToolParam(param);
        m_penPaint.setStrokeWidth(param.getStrokeWidth());
        m_penPaint.setColor(param.getStrokeColor());

        // The vertices are read from the param's text coordinate pairs, in the order X/Y, nX/nY,
        // bX/bY.
        point1.x = param.getTextX();
        point1.y = param.getTextY();
        point2.x = param.getTextnX();
        point2.y = param.getTextnY();
        point3.x = param.getTextbX();
        point3.y = param.getTextbY();
    }
}
