/*
 * Android view for drawing on an off-screen bitmap with a pen, an eraser and editable shapes
 * (rectangle, ellipse, triangle, line, arrow), and for panning and pinch-zooming that bitmap with
 * the move tool. Each touch is mapped through the inverse of the view matrix into bitmap
 * coordinates, passed to the current tool object, then handled per tool type. Freehand strokes
 * grow a smoothed path that is drawn onto the bitmap when the finger lifts. A new shape stays
 * pending and can be moved or reshaped by its handles until a later touch down outside it draws it
 * onto the bitmap. Every committed tool goes to an inner undo stack whose list and index are
 * mirrored into canvasList and undoIndex. onSizeChanged must run before anything is drawn, because
 * it creates the bitmap that mCanvas draws into.
 */
package com.solvevex.android.visualizer.Drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.solvevex.android.visualizer.Drawing.Tool.DrawingToolType;
import com.solvevex.android.visualizer.Drawing.Tool.ISketchPadListener;
import com.solvevex.android.visualizer.Drawing.Tool.ITool;
import com.solvevex.android.visualizer.Drawing.Tool.ToolFactory;
import com.solvevex.android.visualizer.Drawing.Tool.ToolParam;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.MatrixController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements Cloneable so that clone() at the end can rely on Object.clone.
 */
public class SketchPadView extends View implements Cloneable {

    private final String Tag = getClass().getSimpleName();

    /**
     * Backing bitmap, sized to the view by onSizeChanged; while it is null onDraw paints nothing.
     */
    public Bitmap mBitmap = null;
    /**
     * Created with no bitmap and bound to mBitmap in createStrokeBitmap; every committed stroke
     * and shape is drawn through it.
     */
    public Canvas mCanvas = null;
    /**
     * Replaced through setToolType on every touch down, so each gesture works on the tool
     * ToolFactory returns at that moment.
     */
    private ITool mCurTool = null;
    /**
     * One parameter object handed to every tool; stroke width and colour are read from it, and
     * shape corner coordinates are written into it just before a tool is pushed.
     */
    private final ToolParam mToolParam = new ToolParam();
    private DrawingToolType mToolType = DrawingToolType.NONE;
    private SketchPadUndoStack mUndoStack = null;

    private final Paint penPaint = new Paint();
    private final Paint guidePaint = new Paint();
    private final Paint shapePaint = new Paint();
    private final Paint dashPaint = new Paint();

    /**
     * Down point of the gesture in bitmap coordinates; whole-shape drags advance it on every move
     * so each offset is only the step since the last event.
     */
    private float sX = 0;
    /**
     * Latest touch point in bitmap coordinates, also the centre of the guide circle drawn in
     * onDraw.
     */
    private float eX = 0;
    private float sY = 0;
    private float eY = 0;
    /**
     * Previous touch point, used as the control point of the next quadratic segment of a freehand
     * stroke.
     */
    private float xq = 0;
    private float yq = 0;

    /**
     * Raw view coordinates of the first finger at touch down, so a one-finger pan measures its
     * offset in screen space.
     */
    private float x_down = 0;
    private float y_down = 0;
    private float moveX = 0;
    private float moveY = 0;
    private float scale = 1f;
    private float scale_tp = 1f;
    private float centerX = 0;
    private float centerY = 0;

    /**
     * Last view size; recoupEdge clamps against it and getSketchPadBitmap uses it as the export
     * size.
     */
    private int widthScreen;
    private int heightScreen;

    /**
     * 1 for a one-finger pan and 2 for a pinch; set only while the move tool is active.
     */
    private int pointer_mode = 0;
    /**
     * Midpoint of the two fingers when the second one went down; the pinch scales about it, and
     * its distance to newMid becomes the pan offset.
     */
    private final PointF oldMid = new PointF();
    private final PointF newMid = new PointF();

    /**
     * Finger spacing at the second touch down; the ratio newDist / oldDist is the zoom step, so
     * 200 growing to 300 zooms by 1.5.
     */
    private float oldDist = 1f;

    /**
     * Maps bitmap coordinates to view coordinates; onDraw draws under it and transformXY inverts
     * it.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Scratch matrix rebuilt from savedMatrix on every move, so zoom and pan do not compound
     * across events.
     */
    private final Matrix matrix1 = new Matrix();
    /**
     * Snapshot of matrix taken when a pan or pinch starts.
     */
    private final Matrix savedMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();

    /**
     * Live freehand stroke in bitmap coordinates; reset after it is drawn onto the bitmap.
     */
    private final Path ePath = new Path();
    private Path shapePath = new Path();
    /**
     * Bounds of the pending rectangle or ellipse; an empty rect means nothing is pending.
     */
    RectF rectShapeView = new RectF();
    /**
     * Bounds as they were when the current drag began; handle drags keep the opposite side fixed
     * at these values.
     */
    RectF rectShapeViewCopy = new RectF();

    /**
     * Handle hit areas around the eight control points, rebuilt by isTouchOnRect on each hit test.
     */
    RectF rectLeftTop;
    RectF rectTopMid;
    RectF rectRightTop;
    RectF rectRightMid;
    RectF rectRightBottom;
    RectF rectBottomMid;
    RectF rectLeftBottom;
    RectF rectLeftMid;
    private RectF rectStartPoint;
    private RectF rectEndPoint;
    private RectF rectTriangle1;
    private RectF rectTriangle2;
    private RectF rectTriangle3;

    /**
     * Hit-test result: -1 means no hit (start a new shape), 0 means drag the whole shape, and
     * positive values name a handle whose meaning depends on the shape.
     */
    private int touchRect = -1;

    /**
     * Mirrors the undo stack's index and is updated by push.
     */
    private Integer undoIndex = 0;
    /**
     * After a push this refers to the same list object the undo stack holds.
     */
    public ArrayList canvasList = new ArrayList();
    private Bitmap bgBitmap = null;
    /**
     * Ends of the pending line or arrow; a start point at (0,0) means nothing is pending.
     */
    private PointF startPoint = new PointF();
    private PointF endPoint = new PointF();
    /**
     * Outline of the pending triangle; trianglePoint1 at (0,0) means nothing is pending.
     */
    private Path trianglePath = new Path();
    private PointF trianglePoint1 = new PointF();
    private PointF trianglePoint2 = new PointF();
    private PointF trianglePoint3 = new PointF();

    private void logcat(String msg) {
        Log.d(Tag, msg);
    }

    public SketchPadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The paints are set up first and only then the tool state, including the PEN tool selected as
     * the default.
     */
    public SketchPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        initialize();
    }

    /**
     * The pen and shape paints get their width and colour at each touch down; guidePaint fills the
     * translucent circle under the finger, and dashPaint alternates 15 px on and 10 px off.
     */
    private void initPaint() {
        penPaint.setAntiAlias(true);
        penPaint.setDither(true);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStrokeWidth(10);

        guidePaint.setAntiAlias(true);
        guidePaint.setDither(true);
        guidePaint.setStyle(Paint.Style.FILL);
        guidePaint.setStrokeJoin(Paint.Join.ROUND);
        guidePaint.setStrokeCap(Paint.Cap.ROUND);
        guidePaint.setColor(getContext().getColor(R.color.WHITE_A050));
        guidePaint.setStrokeWidth(10);

        shapePaint.setAntiAlias(true);
        shapePaint.setDither(true);
        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setStrokeJoin(Paint.Join.ROUND);
        shapePaint.setStrokeCap(Paint.Cap.ROUND);

        dashPaint.setAntiAlias(true);
        dashPaint.setDither(true);
        dashPaint.setColor(Color.WHITE);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{15, 10}, 0));
        dashPaint.setStrokeWidth(3);
        dashPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The canvas has no bitmap until createStrokeBitmap gives it one, so nothing drawn into it
     * before the first layout is kept.
     */
    private void initialize() {
        mCanvas = new Canvas();
        mUndoStack = new SketchPadUndoStack(this);
        setToolType(DrawingToolType.PEN);
        mToolParam.setStrokeWidth(10);
    }

    /**
     * When the view is disabled this returns false and skips super, so the event never reaches
     * onTouchEvent and is not consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return isEnabled() && super.dispatchTouchEvent(event);
    }

    /**
     * Handles one touch event and always reports it consumed, except for the early return during a
     * degenerate pinch. Touch down commits or picks a shape, move grows or edits it, and up or
     * cancel commits freehand strokes.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The aliases hold the objects the fields point to at entry; the commit paths clear the
        // pending shape by changing those same objects (setEmpty, set(0,0)).
        RectF mRectF = rectShapeView;
        PointF mStartPoint = startPoint;
        PointF mEndPoint = endPoint;
        PointF mTrianglePoint1 = trianglePoint1;
        PointF mTrianglePoint2 = trianglePoint2;
        PointF mTrianglePoint3 = trianglePoint3;

        // Masking strips the pointer index, so ACTION_POINTER_DOWN matches whichever finger goes
        // down second.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                logcat("ACTION_DOWN");

                sX = event.getX();
                sY = event.getY();
                // Converts to bitmap coordinates, so strokes land in the right place however the
                // view is zoomed or panned.
                float[] f = transformXY(sX, sY);
                sX = f[0];
                sY = f[1];
                // Passes the current type back into setToolType, which asks ToolFactory for a tool
                // again and attaches the shared mToolParam before this gesture's touchDown.
                setToolType(DrawingToolType.values()[mToolType.ordinal()]);
                mCurTool.touchDown(sX, sY);

                switch (mToolType) {
                    // The pan keeps untransformed coordinates because its offset is applied to the
                    // matrix in view space.
                    case eMove: {
                        pointer_mode = 1;
                        x_down = event.getX();
                        y_down = event.getY();
                        savedMatrix.set(matrix);
                        break;
                    }
                    // The guide circle is 20 px wider than the stroke, so a width of 10 gives a
                    // guide radius of 30.
                    case PEN: {
                        penPaint.setXfermode(null);
                        penPaint.setStrokeWidth(mToolParam.getStrokeWidth());
                        penPaint.setColor(mToolParam.getStrokeColor());
                        guidePaint.setStrokeWidth(mToolParam.getStrokeWidth() + 20);
                        xq = sX;
                        yq = sY;
                        ePath.moveTo(sX, sY);
                        break;
                    }
                    // The second setXfermode replaces the first, so the eraser paints with CLEAR
                    // and sets bitmap pixels fully transparent. With a width of 10 the eraser is
                    // 20 wide and the guide radius is 30.
                    case ERASER: {
                        // 橡皮擦
                        penPaint.setStrokeWidth(mToolParam.getStrokeWidth() * 2);
                        penPaint.setColor(Color.BLACK);
                        penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        guidePaint.setStrokeWidth(mToolParam.getStrokeWidth() * 2 + 10);
                        xq = sX;
                        yq = sY;
                        ePath.moveTo(sX, sY);
                        break;
                    }
                    // With nothing pending, this touch starts a new rectangle. Otherwise a touch
                    // on a handle or inside the shape selects it for editing, and a touch
                    // elsewhere draws the pending rectangle onto the bitmap, pushes it and clears
                    // it. touchRect then stays -1, so this same gesture can start the next shape.
                    case eRECT: {
                        shapePaint.setStyle(Paint.Style.STROKE);
                        if (mRectF.isEmpty()) {
                            touchRect = -1;
                            break;
                        } else {
                            isTouchOnRect(sX, sY);
                        }

                        if (touchRect == -1) {
                            // Drawn with shapePaint as it was left at the end of the previous
                            // touch down, so the committed shape keeps the width and colour it was
                            // shown with.
                            mCanvas.drawRect(mRectF, shapePaint);

                            // Elements 0,1 are the top-left corner and 8,9 the bottom-right corner
                            // of the eight control points.
                            float rectCPs[] = caculateRectControlPoint(mRectF);
                            mToolParam.setTextX(rectCPs[0]);
                            mToolParam.setTextY(rectCPs[1]);
                            mToolParam.setTextnX(rectCPs[8]);
                            mToolParam.setTextnY(rectCPs[9]);
                            setToolType(DrawingToolType.values()[mToolType.ordinal()]);
                            mUndoStack.push(mCurTool);

                            mRectF.setEmpty();
                        }
                        break;
                    }
                    // Same flow as the rectangle; drawArc over 0 to 360 degrees draws the ellipse
                    // inscribed in the bounds.
                    case eCycle: {
                        shapePaint.setStyle(Paint.Style.STROKE);
                        if (mRectF.isEmpty()) {
                            touchRect = -1;
                            break;
                        } else {
                            isTouchOnRect(sX, sY);
                        }

                        if (touchRect == -1) {
                            mCanvas.drawArc(mRectF, 0, 360, false, shapePaint);

                            float rectCPs[] = caculateRectControlPoint(mRectF);
                            mToolParam.setTextX(rectCPs[0]);
                            mToolParam.setTextY(rectCPs[1]);
                            mToolParam.setTextnX(rectCPs[8]);
                            mToolParam.setTextnY(rectCPs[9]);
                            setToolType(DrawingToolType.values()[mToolType.ordinal()]);
                            mUndoStack.push(mCurTool);

                            mRectF.setEmpty();
                        }
                        break;
                    }
                    // Commits the triangle the same way, storing all three vertices in the
                    // parameters; resetting trianglePath stops onDraw from showing it again as
                    // pending.
                    case eTriangle: {
                        shapePaint.setStyle(Paint.Style.STROKE);
                        if (mTrianglePoint1.equals(0f, 0f)) {
                            touchRect = -1;
                            break;
                        } else {
                            isTouchOnTriangle(sX, sY);
                        }

                        if (touchRect == -1) {
                            mCanvas.drawPath(trianglePath, shapePaint);

                            trianglePath.reset();

                            mToolParam.setTextX(mTrianglePoint1.x);
                            mToolParam.setTextY(mTrianglePoint1.y);
                            mToolParam.setTextnX(mTrianglePoint2.x);
                            mToolParam.setTextnY(mTrianglePoint2.y);
                            mToolParam.setTextbX(mTrianglePoint3.x);
                            mToolParam.setTextbY(mTrianglePoint3.y);

                            setToolType(DrawingToolType.values()[mToolType.ordinal()]);
                            mUndoStack.push(mCurTool);

                            mTrianglePoint1.set(0f, 0f);
                            mTrianglePoint2.set(0f, 0f);
                            mTrianglePoint3.set(0f, 0f);
                        }
                        break;
                    }
                    // A line is pending only while its start point is away from the origin; a
                    // touch off the line commits it and stores both ends.
                    case eLine: {
                        shapePaint.setStyle(Paint.Style.STROKE);
                        if (mStartPoint.equals(0f, 0f)) {
                            touchRect = -1;
                            break;
                        } else {
                            isTouchOnLine(sX, sY);
                        }

                        if (touchRect == -1) {
                            mCanvas.drawLine(mStartPoint.x, mStartPoint.y, mEndPoint.x, mEndPoint.y, shapePaint);

                            mToolParam.setTextX(mStartPoint.x);
                            mToolParam.setTextY(mStartPoint.y);
                            mToolParam.setTextnX(mEndPoint.x);
                            mToolParam.setTextnY(mEndPoint.y);

                            setToolType(DrawingToolType.values()[mToolType.ordinal()]);
                            mUndoStack.push(mCurTool);

                            mStartPoint.set(0f, 0f);
                            mEndPoint.set(0f, 0f);
                        }
                        break;
                    }
                    // FILL is set before any commit because the arrow is drawn as a filled polygon
                    // and not as a stroked line.
                    case ARROW: {
                        shapePaint.setStyle(Paint.Style.FILL);
                        if (mStartPoint.equals(0f, 0f)) {
                            touchRect = -1;
                            break;
                        } else {
                            isTouchOnLine(sX, sY);
                        }

                        if (touchRect == -1) {
                            drawARROW(mCanvas);

                            mToolParam.setTextX(mStartPoint.x);
                            mToolParam.setTextY(mStartPoint.y);
                            mToolParam.setTextnX(mEndPoint.x);
                            mToolParam.setTextnY(mEndPoint.y);

                            setToolType(DrawingToolType.values()[mToolType.ordinal()]);
                            mUndoStack.push(mCurTool);

                            mStartPoint.set(0f, 0f);
                            mEndPoint.set(0f, 0f);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // Applied after the switch, so a commit above uses the old paint while the next
                // pending shape uses the current parameters.
                shapePaint.setStrokeWidth(mToolParam.getStrokeWidth());
                shapePaint.setColor(mToolParam.getStrokeColor());
            }
            break;

            // A second finger under the move tool turns the pan into a pinch, starting from a
            // fresh snapshot of the matrix, midpoint and spacing.
            case MotionEvent.ACTION_POINTER_DOWN: {
                switch (mToolType) {
                    case eMove: {
                        pointer_mode = 2;
                        savedMatrix.set(matrix);
                        midPoint(oldMid, event);
                        oldDist = spacing(event);
                        break;
                    }
                    default:
                        break;
                }
            }
            break;

            // On lift a freehand stroke gets its last segment and is drawn onto the bitmap. A zero
            // guide radius hides the circle. Triangles, lines and arrows stay pending until a
            // later touch down.
            case MotionEvent.ACTION_UP: {
                logcat("ACTION_UP");
                eX = event.getX();
                eY = event.getY();
                float[] f = transformXY(eX, eY);
                eX = f[0];
                eY = f[1];
                mCurTool.touchUp(eX, eY);
                guidePaint.setStrokeWidth(0);

                switch (mToolType) {
                    case PEN: {

                        // Adds the final smoothed segment ending halfway between the previous
                        // point and the lift point.
                        ePath.quadTo(xq, yq, (xq + eX) / 2, (yq + eY) / 2);
                        mCanvas.drawPath(ePath, penPaint);
                        ePath.reset();
                        mUndoStack.push(mCurTool);

                    }
                    break;
                    case eRECT: {
                        // Saves the finished bounds so the next handle drag keeps the far side
                        // fixed against them.
                        rectShapeViewCopy = new RectF(rectShapeView);
                    }
                    break;
                    case eCycle: {
                        rectShapeViewCopy = new RectF(rectShapeView);
                    }
                    break;

                    // Besides drawing its own path with the clearing paint, the eraser also lets
                    // its tool draw onto the bitmap before it is pushed.
                    case ERASER: {
                        ePath.quadTo(xq, yq, (xq + eX) / 2, (yq + eY) / 2);
                        mCanvas.drawPath(ePath, penPaint);
                        ePath.reset();
                        mCurTool.draw(mCanvas);
                        mUndoStack.push(mCurTool);
                    }
                    break;
                    default:
                        break;
                }
                invalidate();
            }
            break;

            // Repeats the lift handling, so a cancelled stroke is still committed and pushed.
            case MotionEvent.ACTION_CANCEL: {
                logcat("ACTION_CANCEL");
                eX = event.getX();
                eY = event.getY();
                float[] f = transformXY(eX, eY);
                eX = f[0];
                eY = f[1];
                mCurTool.touchUp(eX, eY);
                guidePaint.setStrokeWidth(0);
                switch (mToolType) {
                    case PEN: {
                        ePath.quadTo(xq, yq, (xq + eX) / 2, (yq + eY) / 2);
                        mCanvas.drawPath(ePath, penPaint);
                        ePath.reset();
                        mUndoStack.push(mCurTool);
                    }
                    break;
                    case eRECT: {
                        rectShapeViewCopy = new RectF(rectShapeView);
                    }
                    break;
                    case eCycle: {
                        rectShapeViewCopy = new RectF(rectShapeView);
                    }
                    break;
                    case ERASER: {
                        ePath.quadTo(xq, yq, (xq + eX) / 2, (yq + eY) / 2);
                        mCanvas.drawPath(ePath, penPaint);
                        ePath.reset();
                        mCurTool.draw(mCanvas);
                        mUndoStack.push(mCurTool);
                    }
                    break;
                }
                invalidate();
            }
            break;

            // Every move updates the end point and informs the tool, then either changes the view
            // matrix (move tool) or grows or edits the pending stroke or shape.
            case MotionEvent.ACTION_MOVE: {
                logcat("ACTION_MOVE");
                eX = event.getX();
                eY = event.getY();
                float[] f = transformXY(eX, eY);
                eX = f[0];
                eY = f[1];
                mCurTool.touchMove(eX, eY);
                switch (mToolType) {
                    case eMove: {
                        // Pinch: scale savedMatrix about oldMid by newDist / oldDist, clamp the
                        // zoom, pan by how far the midpoint moved, then clamp the edges. Example:
                        // spacing 200 to 300 with the midpoint moving 10 px right gives 1.5x plus
                        // a 10 px shift.
                        if (pointer_mode == 2) {
                            matrix1.set(savedMatrix);
                            float newDist = spacing(event);
                            // A zero spacing, which spacing() also returns when a second pointer
                            // can't be read, would give a zero scale, so the event is dropped
                            // without updating xq or redrawing.
                            if (0 == newDist) {
                                return true;
                            }
                            midPoint(newMid, event);
                            float tempScale = newDist / oldDist;
                            matrix1.postScale(tempScale, tempScale, oldMid.x, oldMid.y);
                            recoupScale(matrix1);
                            // 在没有移动之前的位置上进行平移
                            matrix1.postTranslate(newMid.x - oldMid.x, newMid.y - oldMid.y);
                            recoupEdge(matrix1);
                            matrix.set(matrix1);
                            if (mDelegate != null) {
                                // Delegate declares no callbacks
                            }
                        } else if (pointer_mode == 1) {
                            // One-finger pan: savedMatrix is shifted by the total drag since touch
                            // down, then clamped so the bitmap still covers the view.
                            matrix1.set(savedMatrix);
                            matrix1.postTranslate(event.getX() - x_down, event.getY() - y_down);
                            recoupEdge(matrix1);
                            matrix.set(matrix1);
                            if (mDelegate != null) {
                                // Delegate declares no callbacks
                            }
                        }
                    }
                    break;
                    case PEN: {
                        // Smoothing: the previous point is the control point and the midpoint the
                        // end, so going from (0,0) to (10,20) adds a curve ending at (5,10).
                        ePath.quadTo(xq, yq, (xq + eX) / 2, (yq + eY) / 2);
                        break;
                    }
                    case ERASER: {
                        ePath.quadTo(xq, yq, (xq + eX) / 2, (yq + eY) / 2);
                        break;
                    }
                    case eRECT: {
                        // A down on a handle or inside the shape edits it; otherwise a new
                        // rectangle is shown once the drag exceeds 3 px on both axes, normalized
                        // with min/max so any drag direction works.
                        if (touchRect != -1) {
                            transformRect(touchRect);
                            break;
                        }
                        if (Math.abs(sX - eX) > 3 && Math.abs(sY - eY) > 3) {


                            rectShapeView = new RectF(Math.min(sX, eX), Math.min(sY, eY),
                                    Math.max(sX, eX), Math.max(sY, eY));
                            rectShapeViewCopy = new RectF(rectShapeView);
                        }
                        break;
                    }
                    case eCycle: {
                        if (touchRect != -1) {
                            transformRect(touchRect);
                            break;
                        }
                        if (Math.abs(sX - eX) > 3 && Math.abs(sY - eY) > 3) {
                            rectShapeView = new RectF(Math.min(sX, eX), Math.min(sY, eY),
                                    Math.max(sX, eX), Math.max(sY, eY));
                            rectShapeViewCopy = new RectF(rectShapeView);
                        }
                        break;
                    }
                    case eTriangle: {
                        if (touchRect != -1) {
                            transformTriangle(touchRect);
                            break;
                        }
                        // The drag box gives the apex at its top centre and the base on its bottom
                        // corners: dragging (0,0) to (100,80) gives (50,0), (0,80) and (100,80).
                        if (Math.abs(sX - eX) > 3 && Math.abs(sY - eY) > 3) {
                            trianglePoint1 = new PointF((sX + eX) / 2, Math.min(sY, eY));
                            trianglePoint2 = new PointF(Math.min(sX, eX), Math.max(sY, eY));
                            trianglePoint3 = new PointF(Math.max(sX, eX), Math.max(sY, eY));
                            trianglePath = new Path();
                            trianglePath.moveTo(trianglePoint1.x, trianglePoint1.y);
                            trianglePath.lineTo(trianglePoint2.x, trianglePoint2.y);
                            trianglePath.lineTo(trianglePoint3.x, trianglePoint3.y);
                            trianglePath.lineTo(trianglePoint1.x, trianglePoint1.y);
                            trianglePath.close();
                        }
                        break;
                    }
                    case eLine: {
                        if (touchRect != -1) {
                            transformLine(touchRect);
                            break;
                        }
                        // A new line runs from the down point to the finger, and as with the other
                        // shapes it appears only after 3 px of travel on both axes.
                        if (Math.abs(sX - eX) > 3 && Math.abs(sY - eY) > 3) {
                            startPoint = new PointF(sX, sY);
                            endPoint = new PointF(eX, eY);
                        }
                        break;
                    }
                    case ARROW: {
                        if (touchRect != -1) {
                            transformLine(touchRect);
                            break;
                        }
                        if (Math.abs(sX - eX) > 3 && Math.abs(sY - eY) > 3) {
                            startPoint = new PointF(sX, sY);
                            endPoint = new PointF(eX, eY);
                        }
                        break;
                    }
                }

                // Updated for every tool, so the next quadratic segment starts from this point.
                xq = eX;
                yq = eY;
                invalidate();
            }
            break;
        }

        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            // The bitmap holds committed work; the matrix positions it for the current zoom and
            // pan.
            canvas.drawBitmap(mBitmap, matrix, null);
            // The live, uncommitted stroke, any pending shape and the pen guide are drawn in bitmap
            // coordinates under the matrix, so they line up with the bitmap.
            canvas.save();
            canvas.concat(matrix);
            canvas.drawPath(ePath, penPaint);
            drawPendingShape(canvas);
            // guidePaint fills, so its stroke width serves only as the circle radius and is 0
            // between gestures.
            canvas.drawCircle(eX, eY, guidePaint.getStrokeWidth(), guidePaint);
            canvas.restore();

        }
        requestLayout();
    }

    /**
     * Draws only the pending shape of the active tool type; after a commit the rect is empty, the
     * points sit at the origin or the triangle path is reset, so nothing is drawn.
     */
    private void drawPendingShape(Canvas canvas) {
        switch (mToolType) {
            case eRECT:
                if (!rectShapeView.isEmpty()) {
                    canvas.drawRect(rectShapeView, shapePaint);
                }
                break;
            case eCycle:
                if (!rectShapeView.isEmpty()) {
                    canvas.drawArc(rectShapeView, 0, 360, false, shapePaint);
                }
                break;
            case eTriangle:
                canvas.drawPath(trianglePath, shapePaint);
                break;
            case eLine:
                if (!startPoint.equals(0f, 0f)) {
                    canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, shapePaint);
                }
                break;
            case ARROW:
                if (!startPoint.equals(0f, 0f)) {
                    drawARROW(canvas);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Square touch area around a control point, half-size stroke width / 2 + 15; a width of 10
     * gives a 40 by 40 box.
     */
    private RectF handleRect(float x, float y) {
        float r = shapePaint.getStrokeWidth() / 2f + 15;
        return new RectF(x - r, y - r, x + r, y + r);
    }

    /**
     * 坐标转换
     */
    private float[] transformXY(float x, float y) {
        // The inverse turns view coordinates into bitmap coordinates: if matrix sends (x,y) to
        // (2x-100, 2y), view point (300,50) becomes bitmap point (200,25).
        matrix.invert(inverseMatrix);
        float[] f = new float[]{x, y};
        inverseMatrix.mapPoints(f);
        return f;
    }

    /**
     * 计算矩形边框八个控制点的坐标
     *
     * @param rectF
     */

    private float[] caculateRectControlPoint(RectF rectF) {
        // Returns 16 floats, eight (x,y) pairs clockwise from the top-left corner: corner, top
        // middle, corner, right middle, corner, bottom middle, corner, left middle.
        float rectF_left = rectF.left;
        float rectF_right = rectF.right;
        float rectF_top = rectF.top;
        float rectF_bottom = rectF.bottom;
        float[] rectCPs = new float[]
                {rectF_left, rectF_top,
                        (rectF_left + rectF_right) / 2, rectF_top,
                        rectF_right, rectF_top,
                        rectF_right, (rectF_top + rectF_bottom) / 2,
                        rectF_right, rectF_bottom,
                        (rectF_left + rectF_right) / 2, rectF_bottom,
                        rectF_left, rectF_bottom,
                        rectF_left, (rectF_top + rectF_bottom) / 2};
        return rectCPs;
    }

    /**
     * Sets touchRect to the handle under (x,y): 1 top-left, 2 bottom-left, 3 top-right, 4
     * bottom-right, 5 left-middle, 6 top-middle, 7 bottom-middle, 8 right-middle, 0 inside, -1
     * elsewhere. Handles are tested before the interior, so a handle wins where they overlap;
     * these ids are the cases transformRect handles.
     */
    private void isTouchOnRect(float x, float y) {
        float[] cps = caculateRectControlPoint(rectShapeView);
        rectLeftTop = handleRect(cps[0], cps[1]);
        rectTopMid = handleRect(cps[2], cps[3]);
        rectRightTop = handleRect(cps[4], cps[5]);
        rectRightMid = handleRect(cps[6], cps[7]);
        rectRightBottom = handleRect(cps[8], cps[9]);
        rectBottomMid = handleRect(cps[10], cps[11]);
        rectLeftBottom = handleRect(cps[12], cps[13]);
        rectLeftMid = handleRect(cps[14], cps[15]);
        if (rectLeftTop.contains(x, y)) {
            touchRect = 1;
            return;
        }
        if (rectTopMid.contains(x, y)) {
            touchRect = 6;
            return;
        }
        if (rectRightTop.contains(x, y)) {
            touchRect = 3;
            return;
        }
        if (rectRightMid.contains(x, y)) {
            touchRect = 8;
            return;
        }
        if (rectRightBottom.contains(x, y)) {
            touchRect = 4;
            return;
        }
        if (rectBottomMid.contains(x, y)) {
            touchRect = 7;
            return;
        }
        if (rectLeftBottom.contains(x, y)) {
            touchRect = 2;
            return;
        }
        if (rectLeftMid.contains(x, y)) {
            touchRect = 5;
            return;
        }

        if (rectShapeView.contains(x, y)) {
            touchRect = 0;
            return;

        }
        touchRect = -1;
    }

    /**
     * Sets touchRect to 1, 2 or 3 for a vertex handle, 0 for a point inside the triangle and -1
     * otherwise; the interior test builds a Region clipped to the path bounds, truncating
     * coordinates to ints.
     */
    private void isTouchOnTriangle(float x, float y) {

        rectTriangle1 = handleRect(trianglePoint1.x, trianglePoint1.y);
        rectTriangle2 = handleRect(trianglePoint2.x, trianglePoint2.y);
        rectTriangle3 = handleRect(trianglePoint3.x, trianglePoint3.y);
        if (rectTriangle1.contains(x, y)) {
            touchRect = 1;
            return;
        }
        if (rectTriangle2.contains(x, y)) {
            touchRect = 2;
            return;
        }
        if (rectTriangle3.contains(x, y)) {
            touchRect = 3;
            return;
        }
        RectF twoLineRect = new RectF();
        Path path = new Path();
        path.moveTo(trianglePoint1.x, trianglePoint1.y);
        path.lineTo(trianglePoint2.x, trianglePoint2.y);
        path.lineTo(trianglePoint3.x, trianglePoint3.y);
        path.lineTo(trianglePoint1.x, trianglePoint1.y);
        path.close();
        path.computeBounds(twoLineRect, true);
        Region r = new Region();
        r.setPath(path,
                new Region((int) twoLineRect.left, (int) twoLineRect.top, (int) twoLineRect.right, (int) twoLineRect.bottom));
        if (r.contains((int) x, (int) y)) {
            touchRect = 0;
            return;
        }
        touchRect = -1;
    }

    /**
     * Sets touchRect to 1 or 2 for an end handle, 0 for a point near the segment and -1 otherwise.
     * Example: start (0,0), end (100,100), point (50,60) lies about 7.07 from the line and between
     * both end perpendiculars, so with a stroke width of 10 (limit 20) touchRect becomes 0.
     */
    private void isTouchOnLine(float x, float y) {

        rectStartPoint = handleRect(startPoint.x, startPoint.y);
        rectEndPoint = handleRect(endPoint.x, endPoint.y);
        if (rectStartPoint.contains(x, y)) {//起点
            touchRect = 1;
            return;
        }
        if (rectEndPoint.contains(x, y)) {//终点
            touchRect = 2;
            return;
        }


        //求点到直线的距离
        float a, b, c;
        a = (endPoint.y - startPoint.y);
        b = (startPoint.x - endPoint.x);
        c = (endPoint.x * startPoint.y - startPoint.x * endPoint.y);
        // Perpendicular distance from (x,y) to the infinite line through both ends, using the line
        // equation a·x + b·y + c = 0.
        double distance = Math.abs(a * x + b * y + c) / Math.sqrt(a * a + b * b);

        //判断点是否在起始点和结束点的矩形框内
        float sign1, sign2;
        PointF help_P = new PointF();
        help_P.set((startPoint.x + endPoint.x) / 2, (startPoint.y + endPoint.y) / 2);

        // Each sign compares (x,y) with the midpoint against the perpendicular through one end;
        // both positive means the point lies between the two perpendiculars.
        sign1 = Math.signum((b / a * x - y - (b / a * startPoint.x - startPoint.y)) * (b / a * help_P.x - help_P.y - (b / a * startPoint.x - startPoint.y)));
        sign2 = Math.signum((b / a * x - y - (b / a * endPoint.x - endPoint.y)) * (b / a * help_P.x - help_P.y - (b / a * endPoint.x - endPoint.y)));
        if (sign1 == 1 && sign2 == 1) {//点在矩形框
            if (distance < shapePaint.getStrokeWidth() / 2f + 15) {
                touchRect = 0;
            } else {
                touchRect = -1;
            }
        } else {//点不在矩形框
            touchRect = -1;
        }

        Log.d(" sign1", String.valueOf(sign1));
        Log.d(" sign2", String.valueOf(sign2));
        Log.d(" distance", String.valueOf(distance));
        Log.d("touchRect", String.valueOf(touchRect));

    }

    /**
     * 当矩形点某点移动时 其它控制点的坐标怎么操作
     *
     * @param index 当矩形边线某边被选中时,拖动点的位置
     */

    private void transformRect(int index) {
        switch (index) {
            case 0:
                rectShapeView.offset(eX - sX, eY - sY);
                sX = eX;
                sY = eY;

                break;
            case 1:
                rectShapeView.left = Math.min(eX, rectShapeViewCopy.right);
                rectShapeView.top = Math.min(eY, rectShapeViewCopy.bottom);
                rectShapeView.right = Math.max(eX, rectShapeViewCopy.right);
                rectShapeView.bottom = Math.max(eY, rectShapeViewCopy.bottom);
                break;
            case 2:
                rectShapeView.left = Math.min(eX, rectShapeViewCopy.right);
                rectShapeView.top = Math.min(eY, rectShapeViewCopy.top);
                rectShapeView.right = Math.max(eX, rectShapeViewCopy.right);
                rectShapeView.bottom = Math.max(eY, rectShapeViewCopy.top);
                break;
            case 3:
                rectShapeView.left = Math.min(eX, rectShapeViewCopy.left);
                rectShapeView.top = Math.min(eY, rectShapeViewCopy.bottom);
                rectShapeView.right = Math.max(eX, rectShapeViewCopy.left);
                rectShapeView.bottom = Math.max(eY, rectShapeViewCopy.bottom);
                break;
            case 4:
                rectShapeView.left = Math.min(eX, rectShapeViewCopy.left);
                rectShapeView.top = Math.min(eY, rectShapeViewCopy.top);
                rectShapeView.right = Math.max(eX, rectShapeViewCopy.left);
                rectShapeView.bottom = Math.max(eY, rectShapeViewCopy.top);
                break;
            case 5:
                rectShapeView.right = Math.max(eX, rectShapeViewCopy.right);
                rectShapeView.left = Math.min(eX, rectShapeViewCopy.right);
                break;
            case 6:
                rectShapeView.top = Math.min(eY, rectShapeViewCopy.bottom);
                rectShapeView.bottom = Math.max(eY, rectShapeViewCopy.bottom);
                break;
            case 7:
                rectShapeView.top = Math.min(eY, rectShapeViewCopy.top);
                rectShapeView.bottom = Math.max(eY, rectShapeViewCopy.top);
                break;
            case 8:
                rectShapeView.right = Math.max(eX, rectShapeViewCopy.left);
                rectShapeView.left = Math.min(eX, rectShapeViewCopy.left);
        }
    }

    /**
     * 0 moves both ends by the step since the last event; 1 and 2 put one end at the finger.
     */
    private void transformLine(int point) {
        switch (point) {
            case 0:
                startPoint.offset(eX - sX, eY - sY);
                endPoint.offset(eX - sX, eY - sY);
                sX = eX;
                sY = eY;
                break;
            case 1:
                startPoint = new PointF(eX, eY);
                break;
            case 2:
                endPoint = new PointF(eX, eY);
                break;
        }
    }

    /**
     * Moves the whole triangle or one vertex like transformLine, then rebuilds the path so onDraw
     * shows the change.
     */
    private void transformTriangle(int point) {
        switch (point) {
            case 0:
                trianglePoint1.offset(eX - sX, eY - sY);
                trianglePoint2.offset(eX - sX, eY - sY);
                trianglePoint3.offset(eX - sX, eY - sY);
                sX = eX;
                sY = eY;
                break;
            case 1:
                trianglePoint1 = new PointF(eX, eY);
                break;
            case 2:
                trianglePoint2 = new PointF(eX, eY);
                break;
            case 3:
                trianglePoint3 = new PointF(eX, eY);
                break;
        }
        trianglePath = new Path();
        trianglePath.moveTo(trianglePoint1.x, trianglePoint1.y);
        trianglePath.lineTo(trianglePoint2.x, trianglePoint2.y);
        trianglePath.lineTo(trianglePoint3.x, trianglePoint3.y);
        trianglePath.lineTo(trianglePoint1.x, trianglePoint1.y);
        trianglePath.close();
    }

    /**
     * Builds a filled arrow from a tail at startPoint to the tip at endPoint. The inner points sit
     * back from the tip at length r and angle ±ang and the outer points at r1 and ±ang1, all
     * scaled by stroke width; a width of 5 gives w=12, h=3, r≈12.4 and w1=16, h1=9, r1≈18.4.
     */
    private void drawARROW(Canvas canvas){
        double w=(shapePaint.getStrokeWidth()*12/5);
        double h=(shapePaint.getStrokeWidth()*3/5);
        double w1=(shapePaint.getStrokeWidth()*16/5);
        double h1=(shapePaint.getStrokeWidth()*9/5);
        double ang=Math.atan(h/w);
        double r=Math.sqrt(h*h+w*w);
        double ang1=Math.atan(h1/w1);
        double r1=Math.sqrt(h1*h1+w1*w1);
        double[] vx_a = rotateVec(endPoint.x - startPoint.x, endPoint.y - startPoint.y, ang, true, r);
        double[] vx_b = rotateVec(endPoint.x - startPoint.x, endPoint.y - startPoint.y, -ang,true, r);

        double X_a = endPoint.x - vx_a[0];
        double Y_a = endPoint.y - vx_a[1];
        double X_b = endPoint.x - vx_b[0];
        double Y_b = endPoint.y - vx_b[1];

        int x_a = Double.valueOf(X_a).intValue();
        int y_a = Double.valueOf(Y_a).intValue();
        int x_b = Double.valueOf(X_b).intValue();
        int y_b = Double.valueOf(Y_b).intValue();

        double[] vx2_a = rotateVec(endPoint.x - startPoint.x, endPoint.y - startPoint.y, ang1, true, r1);
        double[] vx2_b = rotateVec(endPoint.x - startPoint.x, endPoint.y - startPoint.y, -ang1,true, r1);

        double X2_a = endPoint.x - vx2_a[0];
        double Y2_a = endPoint.y - vx2_a[1];
        double X2_b = endPoint.x - vx2_b[0];
        double Y2_b = endPoint.y - vx2_b[1];

        int x2_a = Double.valueOf(X2_a).intValue();
        int y2_a = Double.valueOf(Y2_a).intValue();
        int x2_b = Double.valueOf(X2_b).intValue();
        int y2_b = Double.valueOf(Y2_b).intValue();

        // Outline order: tail, inner a, outer a, tip, outer b, inner b, tail, so the shaft widens
        // from the tail to the head.
        Path p = new Path();
        p.moveTo(startPoint.x, startPoint.y);
        p.lineTo(x_a, y_a);
        p.lineTo(x2_a, y2_a);
        p.lineTo(endPoint.x, endPoint.y);
        p.lineTo(x2_b, y2_b);
        p.lineTo(x_b, y_b);
        p.lineTo(startPoint.x, startPoint.y);
        p.close();
        canvas.drawPath(p, shapePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        logcat("onSizeChanged");
        // The bitmap is replaced only when the size really changes; mCanvas is rebound to the new
        // blank bitmap.
        if (w != oldw || h != oldh) {
            createStrokeBitmap(w, h);
        }
        widthScreen = w;
        heightScreen = h;
        if (mDelegate != null) {
            // Delegate declares no callbacks
        }
    }

    /**
     * A zero width or height makes createBitmap throw IllegalArgumentException, which is caught
     * here, and the previous bitmap stays in use.
     */
    private void createStrokeBitmap(int w, int h) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            if (bitmap != null) {
                mBitmap = bitmap;
                mCanvas.setBitmap(mBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DrawingToolType getToolType() {
        return mToolType;
    }

    /**
     * Every call gets a tool from ToolFactory and attaches the shared parameters, so width and
     * colour carry over between tools.
     */
    public void setToolType(DrawingToolType toolType) {
        mToolType = toolType;
        mCurTool = ToolFactory.createTool(mToolType);
        mCurTool.setToolParam(mToolParam);
    }

    public ToolParam getToolParam() {
        return mToolParam;
    }

    /**
     * Clearing is recorded as a tool on the undo stack. The previous type is restored without
     * setToolType, so mCurTool stays the Clear tool until the next touch down replaces it.
     */
    public void clearAll() {
        DrawingToolType toolType = mToolType;
        setToolType(DrawingToolType.Clear);
        mCurTool.draw(mCanvas);
        mUndoStack.push(mCurTool);
        mToolType = toolType;
        invalidate();
    }

    public Canvas getCanvas() {
        return mCanvas;
    }

    public void setSketchPadListener(ISketchPadListener listener) {
    }

    /**
     * The view and the undo stack both share the caller's list, so later pushes change that list
     * in place.
     */
    public void setCanvasList(ArrayList<ITool> list) {
        canvasList = list;
        mUndoStack.mToolsList = list;
    }

    /**
     * Returns a shallow copy, so changes to the returned list do not reach the undo stack.
     */
    public ArrayList<ITool> getCanvasList() {
        ArrayList temp = new ArrayList();
        temp.addAll(canvasList);
        return temp;
    }

    public int getUndoIndex() {
        return undoIndex;
    }

    /**
     * Sets how many list entries count as applied; the next push drops any entries at and after
     * this index.
     */
    public void setUndoIndex(int index) {
        undoIndex = index;
        mUndoStack.mIndex = index;
    }

    public void setBgBitmap(Bitmap bg) {
        bgBitmap = bg;
    }

    public void setCurrentMatrix(Matrix mt) {
        matrix.set(mt);
    }

    /**
     * Returns a copy, so callers can't change the view's transform through it.
     */
    public Matrix getCurrentMatrix() {
        Matrix mt = new Matrix();
        mt.set(matrix);
        return mt;
    }

    /**
     * Renders the whole view (bitmap under the matrix plus any pending stroke or shape) into a new
     * bitmap of the last known size; mCanvas is swapped out only while draw() runs and then
     * restored.
     */
    public Bitmap getSketchPadBitmap() {
        Bitmap bmp = Bitmap.createBitmap(widthScreen, heightScreen, Bitmap.Config.ARGB_8888);
        Canvas canvas = mCanvas;
        mCanvas = new Canvas(bmp);
        draw(mCanvas);
        mCanvas = canvas;
        return bmp;
    }

    /**
     * Linear undo history: mIndex counts the applied entries at the front of mToolsList.
     */
    private class SketchPadUndoStack {
        private int mIndex = 0;
        private SketchPadView mSketchPad = null;
        private ArrayList mToolsList = new ArrayList();

        SketchPadUndoStack(SketchPadView self) {
            mSketchPad = self;
        }

        void push(ITool tool) {
            // Tools that report nothing drawn are not recorded.
            if (tool == null || !tool.hasDraw()) {
                return;
            }
            // After an undo the index is inside the list, so the undone entries are dropped first:
            // with 5 entries and index 3, entries 0 to 2 stay, the new tool becomes the fourth,
            // and the index becomes 4.
            if (mIndex >= 0 && mIndex < mToolsList.size()) {
                ArrayList temp = new ArrayList();
                for (int i = 0; i < mIndex; i++) {
                    temp.add((ITool) mToolsList.get(i));
                }
                // Clearing and refilling the same list keeps it the object shared with canvasList
                // and any list passed to setCanvasList.
                mToolsList.clear();    // clear() sub-list
                mToolsList.addAll(temp);
            }

            mToolsList.add(tool);
            mIndex = mToolsList.size();
            mSketchPad.canvasList = mToolsList;
            mSketchPad.undoIndex = mIndex;

            if (mDelegate != null) {
                // Delegate declares no callbacks
            }
        }
    }

    /**
     * 矢量旋转
     *
     * @param px        点x坐标
     * @param py        点y坐标
     * @param ang       旋转弧度
     * @param isChLen   是否改变长度
     * @param newLen    新的长度
     * @return double[] 旋转后的点坐标数组
     */
    public static double[] rotateVec(float px, float py, double ang, boolean isChLen, double newLen) {
        double mathstr[] = new double[2];
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        if (isChLen) {
            double d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * newLen;
            vy = vy / d * newLen;
            mathstr[0] = vx;
            mathstr[1] = vy;
        }
        return mathstr;
    }

    /**
     * 记录拖拉图片中间点的位置
     */
    private void midPoint(PointF point, MotionEvent event) {
        try {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查画布边缘，防止出现白边
     * 进行修正，使之出现白边后，把图片移动回去
     */

    private void recoupEdge(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        float x1 = values[0] * 0 + values[1] * 0 + values[2];
        float y1 = values[3] * 0 + values[4] * 0 + values[5];
        float x2 = values[0] * widthScreen + values[1] * heightScreen + values[2];
        float y2 = values[3] * widthScreen + values[4] * heightScreen + values[5];
        if (x1 > 0) {
            matrix.postTranslate(-x1, 0);
        }
        if (x2 < widthScreen) {
            matrix.postTranslate(widthScreen - x2, 0);
        }
        if (y1 > 0) {
            matrix.postTranslate(0, -y1);
        }
        if (y2 < heightScreen) {
            matrix.postTranslate(0, heightScreen - y2);
        }
    }

    /**
     * 限制缩放比例，比如最小为原始大小，最大为原始大小的5倍
     */
    private void recoupScale(Matrix mt) {
        float[] values = new float[9];
        mt.getValues(values);
        float scale = values[0];
        if (scale < 1.0) {
            mt.postScale(1.0f / scale, 1.0f / scale, newMid.x, newMid.y);
        }
        scale = values[0];
        if (scale > 5.0) {
            mt.postScale(5.0f / scale, 5.0f / scale, newMid.x, newMid.y);
        }
    }

    /**
     * 获取两点的距离
     */
    private float spacing(MotionEvent event) {
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return 0.0f;
    }

    public void setMatrixController(MatrixController controller) {
    }

    public interface Delegate {

    }
    /**
     * Held weakly so the view does not keep its delegate alive.
     */
    private WeakReference mDelegate;
    public void setDelegate(Delegate delegate) {
        mDelegate = new WeakReference(delegate);
    }

    /**
     * Object.clone copies fields shallowly, so the clone shares the bitmap, canvas, matrices,
     * paints and undo stack with this view; the AssertionError branch is unreachable because the
     * class implements Cloneable.
     */
    @Override
    public SketchPadView clone() {
        try {
            return (SketchPadView) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }
}
