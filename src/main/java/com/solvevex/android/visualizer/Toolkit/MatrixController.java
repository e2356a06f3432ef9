/*
 * Keeps a 2D pan/zoom transform driven by touch gestures and turns it, together with rotation,
 * mirroring, camera orientation and fit or fill scaling, into OpenGL model-view-projection
 * matrices for an on-screen preview and for a recording surface. Gesture methods edit a copy of
 * mMainMatrix in mTempMatrix, clamp it with recoupEdge, then commit it. Every state change ends in
 * computeMVPMatrix, which rebuilds both float[16] results from the shared fields. Preview and
 * camera sizes must be set before the matrices mean anything, since computeFitPreviewScale divides
 * by them and float division by zero gives NaN or infinity rather than throwing. State changes are
 * also posted to the LiveData fields for observers.
 */
package com.solvevex.android.visualizer.Toolkit;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

public class MatrixController {

	private final String TAG = getClass().getSimpleName();

	/**
	 * Untransformed content bounds: recoupEdge and setCenterPoint treat the content as spanning
	 * (0,0) to (mPreviewWidth, mPreviewHeight) before mMainMatrix is applied.
	 */
	private float mPreviewWidth;
	private float mPreviewHeight;
	private float mCameraWidth;
	private float mCameraHeight;

	/**
	 * postValue hands each value to the main thread later, so observers may see only the last of
	 * several quick posts.
	 */
	public final MutableLiveData<Float> liveDataZoom = new MediatorLiveData<>();
	public final MutableLiveData<Integer> liveDataRotate = new MediatorLiveData<>();
	public final MutableLiveData<Boolean> liveDataMirrorV = new MediatorLiveData<>();
	public final MutableLiveData<Boolean> liveDataMirrorH = new MediatorLiveData<>();

	/**
	 * Chooses full (fill) scale over fit scale when computeFitPreviewScale sets
	 * mCurrentPreviewScale.
	 */
	private boolean mScreenFull = false;

	/**
	 * Column-major OpenGL matrices; mModelMatrix is scratch space that both compute methods reset
	 * to identity and rebuild.
	 */
	private final float[] mIdentityMatrix      = new float[16];
	private final float[] mModelMatrix         = new float[16];
	private final float[] mViewMatrix          = new float[16];
	private final float[] mPreviewProjectionMatrix     = new float[16];
	private final float[] mRecordProjectionMatrix      = new float[16];
	private final float[] mAIRecordProjectionMatrix    = new float[16];

	private final float[] mPreviewMVPMatrix    = new float[16];
	private final float[] mRecordMVPMatrix     = new float[16];
	private final float[] mAIRecordMVPMatrix   = new float[16];

	private boolean isMirrorH = false;
	private boolean isMirrorV = false;
	private float mRotateValue = 0;
	private float mRotateScale = 1.0f;
	private float mCurrentPreviewScale = 1.0f;
	private float mPreviewFitScale = 1.0f;
	private float mPreviewFullScale = 1.0f;
	private float mFitToFullScale = 1.0f;
	private float mFitToFullTranX = 0.0f;
	private float mFitToFullTranY = 0.0f;

	/**
	 * User pan/zoom in preview coordinates with Y pointing down; only uniform scales and
	 * translations are applied, so values[0] equals values[4] and serves as the zoom level.
	 */
	private final Matrix mMainMatrix = new Matrix();
	private final Matrix mTempMatrix = new Matrix();
	/**
	 * Pivot for center zoom and for the scale clamps in recoupEdge; it is reset to the preview
	 * center by setPreviewSize and moved by setCenterPoint.
	 */
	private final PointF mCenterPoint = new PointF();
	private final PointF mZoomCenterPoint = new PointF();
	private float mCameraOrientation = 0;

	/**
	 * Finger spacing from the previous zoom event; zero means no pinch is active.
	 */
	private float zoomDistance = 0f;
	private float mZoomValue = 1.0f;
	private float maxZoomValue = 20.0f;
	private float minZoomValue = 1.0f;


	public MatrixController(){
		android.opengl.Matrix.setIdentityM(mIdentityMatrix, 0);
		android.opengl.Matrix.setIdentityM(mModelMatrix, 0);
		android.opengl.Matrix.setIdentityM(mViewMatrix, 0);
		android.opengl.Matrix.setIdentityM(mPreviewProjectionMatrix, 0);
		android.opengl.Matrix.setIdentityM(mPreviewMVPMatrix, 0);
		android.opengl.Matrix.setIdentityM(mRecordProjectionMatrix, 0);
		android.opengl.Matrix.setIdentityM(mRecordMVPMatrix, 0);
		android.opengl.Matrix.setIdentityM(mAIRecordMVPMatrix, 0);

		// Eye at z=1 looking at the origin with +Y up, so with the orthographic projections model
		// X/Y map straight to centered screen coordinates.
		android.opengl.Matrix.setLookAtM(mViewMatrix, 0, 0, 0, 1f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);

		liveDataZoom.postValue(1.0f);
		liveDataRotate.postValue(0);
		liveDataMirrorH.postValue(false);
		liveDataMirrorV.postValue(false);
	}

	public void setPreviewSize(float width, float height){
		// Centered on the origin, so model coordinates run from -width/2 to width/2 rather than
		// from 0 to width.
		android.opengl.Matrix.orthoM(mPreviewProjectionMatrix,0, -width/2, width/2, -height/2, height/2,1,-1);

		mCenterPoint.set(width/2, height/2);
		mPreviewWidth = width;
		mPreviewHeight = height;

		computeFitPreviewScale();
		computeMVPMatrix();
	}

	/**
	 * computeRotateScale must run before the MVP rebuild, and computeFitPreviewScale before the
	 * record projection, because that projection is sized by mCurrentPreviewScale.
	 */
	public void setCameraSize(float width, float height){
		mCameraWidth = width;
		mCameraHeight = height;
		computeRotateScale();
		computeFitPreviewScale();
		android.opengl.Matrix.orthoM(mRecordProjectionMatrix, 0, -width * mCurrentPreviewScale /2,
				width  * mCurrentPreviewScale/2, -height * mCurrentPreviewScale/2, height * mCurrentPreviewScale/2,1,-1);
		// Spans the raw camera frame, unscaled by the preview scale.
		android.opengl.Matrix.orthoM(mAIRecordProjectionMatrix, 0, -width/2, width/2, -height/2, height/2,1,-1);
		computeMVPMatrix();
	}

	public void setCameraOrientation(int orientation){
		Log.d(TAG, "setCameraOrientation " + orientation);
		mCameraOrientation = orientation;
		computeMVPMatrix();
	}

	/**
	 * The drag offset is added as-is; recoupEdge then pulls the content back if an edge would
	 * leave the preview.
	 */
	public void setDragMove(float distanceX, float distanceY){
		mTempMatrix.set(mMainMatrix);
		mTempMatrix.postTranslate(distanceX, distanceY);
		recoupEdge(mTempMatrix);
		mMainMatrix.set(mTempMatrix);
		computeMVPMatrix();
	}

	public void setDragUp(){

	}

	/**
	 * Needs at least two pointers; their midpoint stays the pivot for every setZoomMove of this
	 * pinch.
	 */
	public void setZoomDown(MotionEvent event){
		final float centerX = (event.getX(0) + event.getX(1)) / 2;
		final float centerY = (event.getY(0) + event.getY(1)) / 2;
		mZoomCenterPoint.set(centerX, centerY);
		zoomDistance = spacing(event);
		Log.d(TAG, "zoom distance1 :" + zoomDistance);
	}

	public void setZoomMove(MotionEvent event, float distanceX, float distanceY){
		float[] values = new float[9];
		mMainMatrix.getValues(values);

		float newDist = spacing(event);
		Log.d(TAG,"zoom distance2 :" + newDist);

		// Incremental ratio against the previous event, e.g. spacing going from 200 to 210 gives
		// 1.05, which the cap below cuts to 1.03; a zoomDistance of 0 gives infinity, which the
		// cap also reduces to 1.03.
		float tScale = newDist / zoomDistance;
		zoomDistance = newDist;
		// Once the zoom is at or below 1, pinching inward is ignored, and growth per event is
		// capped.
		if(values[0] <= 1 && tScale < 1){ tScale = 1; }
		if(tScale >= 1.03){ tScale = 1.03f; }

		mTempMatrix.set(mMainMatrix);
		mTempMatrix.postTranslate(distanceX, distanceY);
		mTempMatrix.postScale(tScale,tScale,mZoomCenterPoint.x,mZoomCenterPoint.y);

		recoupEdge(mTempMatrix);
		mMainMatrix.set(mTempMatrix);
		postZoomValue();
		computeMVPMatrix();
	}

	/**
	 * Reads the X scale entry as the zoom level, which holds because the matrix only ever gets
	 * uniform scales.
	 */
	private void postZoomValue(){
		float[] values = new float[9];
		mMainMatrix.getValues(values);
		mZoomValue = values[0];
		liveDataZoom.postValue(mZoomValue);
	}

	public void setZoomUp(){
		zoomDistance = 0;
	}

	/**
	 * Takes an absolute zoom target: with the current zoom at 2 and value 3, the matrix is scaled
	 * by 1.5 about the center of the content as it is now displayed. The zoom is posted after the
	 * MVP rebuild, which is harmless since neither compute method reads mZoomValue.
	 */
	public void setCenterZoomValue(float value){
		float[] values = new float[9];
		mMainMatrix.getValues(values);

		float tScale = value / values[0];
		setCenterPoint();
		mTempMatrix.set(mMainMatrix);
		mTempMatrix.postScale(tScale,tScale, mCenterPoint.x, mCenterPoint.y);
		recoupEdge(mTempMatrix);
		mMainMatrix.set(mTempMatrix);
		computeMVPMatrix();
		postZoomValue();
	}

	/**
	 * Maps the content corners (0,0) and (W,H) through mMainMatrix and takes their midpoint; e.g.
	 * scale 2 with translation (-W/2,-H/2) gives corners (-W/2,-H/2) and (3W/2,3H/2), so the
	 * center stays at (W/2,H/2).
	 */
	private void setCenterPoint(){
		float[] values = new float[9];
		mMainMatrix.getValues(values);
		float p1x = values[0] * 0 + values[1] * 0 + values[2] ;
		float p1y = values[3] * 0 + values[4] * 0 + values[5] ;
		float p2x = values[0] * mPreviewWidth + values[1] * mPreviewHeight + values[2] ;
		float p2y = values[3] * mPreviewWidth + values[4] * mPreviewHeight + values[5] ;
		float centerX = (p1x + p2x)/2;
		float centerY = (p1y + p2y)/2;
		mCenterPoint.set(centerX,centerY);
	}

	/**
	 * On IllegalArgumentException it returns the stored zoomDistance, so setZoomMove gets a ratio
	 * of 1 whenever that distance is nonzero.
	 */
	private float spacing(MotionEvent event) {
		float x, y;
		try {
			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);
		}catch (IllegalArgumentException e){
			e.printStackTrace();
			return zoomDistance;
		}
		return (float)Math.sqrt(x * x + y * y);
	}

	/**
	 * Fit scale shows the whole camera frame inside the preview, full scale covers the preview.
	 * With camera 1920x1080 and preview 1080x1920, cameraRatio 1.78 exceeds 0.56, so full =
	 * 1920/1080 ≈ 1.78, fit = 1080/1920 = 0.5625, and mFitToFullScale ≈ 3.16.
	 */
	public void computeFitPreviewScale(){
		float cameraRatio = mCameraWidth / mCameraHeight;
		float screenRatio = mPreviewWidth / mPreviewHeight;
		if(cameraRatio > screenRatio){
			mPreviewFullScale = mPreviewHeight / mCameraHeight;
			mPreviewFitScale = mPreviewWidth / mCameraWidth;
		}else if(cameraRatio < screenRatio){
			mPreviewFullScale = mPreviewWidth / mCameraWidth;
			mPreviewFitScale = mPreviewHeight / mCameraHeight;
		}else{
			mPreviewFullScale  = mPreviewWidth / mCameraWidth;
			mPreviewFitScale  = mPreviewWidth / mCameraWidth;
		}
		mFitToFullScale = mPreviewFullScale / mPreviewFitScale;
		// Scaling about the preview center (cx, cy) yields a translation of cx*(1-s) and cy*(1-s),
		// which isFitToFullScreen compares against.
		mTempMatrix.setScale(mFitToFullScale,mFitToFullScale,mCenterPoint.x,mCenterPoint.y);
		float[] values = new float[9];
		mTempMatrix.getValues(values);
		mFitToFullTranX = values[2];
		mFitToFullTranY = values[5];
		mCurrentPreviewScale = mScreenFull ? mPreviewFullScale : mPreviewFitScale;
		Log.d(TAG,"PreviewScale : " + mCurrentPreviewScale);
		Log.d(TAG,"PreviewFullScale : " + mPreviewFullScale);
		Log.d(TAG,"PreviewFitScale : " + mPreviewFitScale);
		Log.d(TAG,"FitToFullScale : " + mFitToFullScale);
	}

	// Clamps the zoom level and keeps the content covering the whole preview area
	private void recoupEdge(Matrix m) {
		// Corners are read from m as it is on entry. With zoom at least 1 the content is at least
		// as large as the preview, so an edge that moves inside it is shifted back: width 1000,
		// zoom 1.5 and x offset +100 give p1x = 100, so the content moves 100 left.
		float[] values = new float[9];
		m.getValues(values);
		float p1x = values[0] * 0 + values[1] * 0 + values[2] ;
		float p1y = values[3] * 0 + values[4] * 0 + values[5] ;
		float p2x = values[0] * mPreviewWidth + values[1] * mPreviewHeight + values[2] ;
		float p2y = values[3] * mPreviewWidth + values[4] * mPreviewHeight + values[5] ;

		// Rescales about mCenterPoint to bring the zoom into range, e.g. 25 gives a factor of 0.8
		// and lands on 20.
		if(values[0] < minZoomValue){
			float recoupScaleValue = minZoomValue / values[0];
			m.postScale(recoupScaleValue,recoupScaleValue,mCenterPoint.x, mCenterPoint.y);
		}
		if(values[0] > maxZoomValue){
			float recoupScaleValue = maxZoomValue / values[0];
			m.postScale(recoupScaleValue,recoupScaleValue,mCenterPoint.x, mCenterPoint.y);
		}
		if (p1x > 0) {
			m.postTranslate(-p1x, 0);
		}
		if (p2x < mPreviewWidth) {
			m.postTranslate(mPreviewWidth - p2x, 0);
		}
		if (p1y > 0) {
			m.postTranslate(0, -p1y);
		}
		if (p2y < mPreviewHeight) {
			m.postTranslate(0, mPreviewHeight - p2y);
		}
	}

	/**
	 * Each mirror flag flips one model axis in both MVP matrices.
	 */
	public void setMirrorH(boolean status){
		isMirrorH = status;
		liveDataMirrorH.postValue(status);
		computeMVPMatrix();
	}

	public void setMirrorV(boolean status){
		isMirrorV = status;
		liveDataMirrorV.postValue(status);
		computeMVPMatrix();
	}

	/**
	 * The enlargement factor depends on the angle, so it is recomputed before the matrices.
	 */
	public void setRotate(int degree){
		Log.d(TAG,"setRotate : " + degree);
		mRotateValue = degree;
		liveDataRotate.postValue(degree);
		computeRotateScale();
		computeMVPMatrix();
	}

	/**
	 * Transforms the four camera corners with the angle through MathToolkit, intersects one
	 * diagonal with two edges of the transformed rectangle, and sets mRotateScale to the full
	 * diagonal length over that intersected segment. Angles from 90 up to 180 use the other
	 * diagonal, p2 to p3; both diagonals have the same length, so S2 is always measured on p1 to
	 * p4.
	 */
	private void computeRotateScale(){
		PointF p1, p2, p3, p4;
		PointF a1, a2, a3, a4;
		PointF A, B;
		PointF C, D;
		float S1, S2;

		// Fractional degrees are dropped, and a half turn is removed because an origin-centered
		// rectangle turned by 180 degrees matches itself.
		float angle = (int)mRotateValue;
		if(angle >= 180){ angle = angle - 180; }
		p1 = new PointF(-mCameraWidth/2,  mCameraHeight/2);
		p2 = new PointF( mCameraWidth/2,  mCameraHeight/2);
		p3 = new PointF(-mCameraWidth/2, -mCameraHeight/2);
		p4 = new PointF( mCameraWidth/2, -mCameraHeight/2);
		a1 = MathToolkit.getRotatePoint(p1,angle);
		a2 = MathToolkit.getRotatePoint(p2,angle);
		a3 = MathToolkit.getRotatePoint(p3,angle);
		a4 = MathToolkit.getRotatePoint(p4,angle);
		if(angle <= 90){
			A  = MathToolkit.getTwoLineIntersection(p1,p4,a2,a1);
			B  = MathToolkit.getTwoLineIntersection(p1,p4,a4,a3);
			S1 = MathToolkit.getTwoPointDistance(A,B);
			S2 = MathToolkit.getTwoPointDistance(p1,p4);
			mRotateScale =  S2/S1;
		}else{
			C  = MathToolkit.getTwoLineIntersection(p2,p3,a2,a1);
			D  = MathToolkit.getTwoLineIntersection(p2,p3,a4,a3);
			S1 = MathToolkit.getTwoPointDistance(C,D);
			S2 = MathToolkit.getTwoPointDistance(p1,p4);
			mRotateScale =  S2/S1;
		}
	}

	private void computeMVPMatrix(){
		computePreviewMVPMatrix();
		computeRecordMVPMatrix();
	}

	/**
	 * translateM, scaleM and rotateM post-multiply, so vertices go through these steps from the
	 * last call backwards. The quad is rotated by camera orientation, mirrored, scaled so x=1
	 * lands at mCameraWidth/2, then scaled by preview scale and rotate scale, then rotated.
	 * Finally the pan/zoom is applied about the preview's top-left corner, with Y negated because
	 * android.graphics.Matrix has Y down.
	 */
	private void computePreviewMVPMatrix(){
		float[] values = new float[9];
		mMainMatrix.getValues(values);

		android.opengl.Matrix.setIdentityM(mModelMatrix, 0);
		android.opengl.Matrix.translateM(mModelMatrix,0, values[2] * 1.0f, -values[5] * 1.0f, 0f);
		android.opengl.Matrix.translateM(mModelMatrix,0, -mPreviewWidth/2, mPreviewHeight/2 , 0f);
		android.opengl.Matrix.scaleM(mModelMatrix, 0, values[0], values[4], 1f);
		android.opengl.Matrix.translateM(mModelMatrix,0, mPreviewWidth/2, -mPreviewHeight/2 , 0f);
		android.opengl.Matrix.rotateM(mModelMatrix, 0, mRotateValue, 0, 0, 1);
		android.opengl.Matrix.scaleM(mModelMatrix, 0, mRotateScale, mRotateScale, 1f);
		android.opengl.Matrix.scaleM(mModelMatrix, 0, mCurrentPreviewScale, mCurrentPreviewScale, 1f);
		android.opengl.Matrix.scaleM(mModelMatrix, 0, mCameraWidth/2, mCameraHeight/2, 1f);
		if(isMirrorH){ android.opengl.Matrix.scaleM(mModelMatrix, 0, -1.0f, 1.0f, 0); }
		if(isMirrorV){ android.opengl.Matrix.scaleM(mModelMatrix, 0, 1.0f, -1.0f, 0); }
		android.opengl.Matrix.rotateM(mModelMatrix, 0, mCameraOrientation, 0, 0, 1);

		android.opengl.Matrix.multiplyMM(mPreviewMVPMatrix, 0, mPreviewProjectionMatrix, 0, mViewMatrix, 0);
		android.opengl.Matrix.multiplyMM(mPreviewMVPMatrix, 0, mPreviewMVPMatrix, 0, mModelMatrix, 0);

	}

	/**
	 * Same chain as the preview, but in a space the size of the displayed camera image. Scaling
	 * before or after the rotation is equivalent here, since both scales are uniform. The
	 * translation is corrected by the gap between preview edge and image: with preview 1080x1920
	 * and image 1080x607.5, paddingScaleH is 656.25, so at zoom 2 translateY gains -656.25.
	 */
	private void computeRecordMVPMatrix(){
		float[] values = new float[9];
		mMainMatrix.getValues(values);

		android.opengl.Matrix.setIdentityM(mModelMatrix, 0);
		float paddingScaleW = (mPreviewWidth - (mCameraWidth * mCurrentPreviewScale)) / 2;
		float paddingScaleH = (mPreviewHeight - (mCameraHeight * mCurrentPreviewScale)) / 2;
		float translateX = values[2] + ((values[0] - 1 ) * paddingScaleW);
		float translateY = -values[5] - ((values[4] - 1 ) * paddingScaleH);
		android.opengl.Matrix.translateM(mModelMatrix,0, translateX, translateY, 0f);
		android.opengl.Matrix.translateM(mModelMatrix,0, -mCameraWidth * mCurrentPreviewScale /2, mCameraHeight * mCurrentPreviewScale /2, 0f);
		android.opengl.Matrix.scaleM(mModelMatrix, 0, values[0], values[4],1f);
		android.opengl.Matrix.translateM(mModelMatrix,0, mCameraWidth * mCurrentPreviewScale /2, -mCameraHeight * mCurrentPreviewScale /2, 0f);
		android.opengl.Matrix.scaleM(mModelMatrix, 0, mRotateScale, mRotateScale, 1f);
		android.opengl.Matrix.rotateM(mModelMatrix, 0, mRotateValue, 0, 0, 1);
		android.opengl.Matrix.scaleM(mModelMatrix, 0, mCameraWidth * mCurrentPreviewScale /2, mCameraHeight * mCurrentPreviewScale /2, 1f);
		if(isMirrorH){ android.opengl.Matrix.scaleM(mModelMatrix, 0, -1.0f, 1.0f, 0); }
		if(isMirrorV){ android.opengl.Matrix.scaleM(mModelMatrix, 0, 1.0f, -1.0f, 0); }
		android.opengl.Matrix.rotateM(mModelMatrix, 0, mCameraOrientation, 0, 0, 1);

		// Forms V*M first, then P*(V*M), matching the preview's P*V*M.
		android.opengl.Matrix.multiplyMM(mRecordMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
		android.opengl.Matrix.multiplyMM(mRecordMVPMatrix, 0, mRecordProjectionMatrix, 0, mRecordMVPMatrix, 0);
	}

	public boolean getMirrorH(){ return isMirrorH; }
	public boolean getMirrorV(){ return isMirrorV; }
	public int     getRotateValue(){ return (int)mRotateValue; }
	public float   getZoomValue(){ return mZoomValue; }

	/**
	 * Both return the live arrays, which each recompute overwrites in place.
	 */
	public float[] getPreviewMVPMatrix(){ return mPreviewMVPMatrix; }
	public float[] getRecordMVPMatrix(){ return mRecordMVPMatrix; }


	/**
	 * Returns the live matrix; edits made through it skip recoupEdge and stay out of the MVP
	 * matrices until the next setter recomputes them.
	 */
	public Matrix getMatrix(){ return mMainMatrix; }
	public float getFitToFullScale(){ return mFitToFullScale; }
	public float[] getIdentityMatrix(){ return mIdentityMatrix; }

	/**
	 * Exact float comparison against 1.
	 */
	public boolean isFitScreen(){
		return (mZoomValue == 1.0f);
	}

	/**
	 * Tolerant test: the zoom must be within 0.3 of mFitToFullScale and each translation within
	 * 100 of the fit-to-full offsets. For example, zoom 3.0 against 3.16 passes on scale.
	 */
	public boolean isFitToFullScreen(){
		float[] values = new float[9];
		mMainMatrix.getValues(values);
		boolean isScaleSame = (values[0] != 1.0f && Math.abs(mZoomValue - mFitToFullScale) < 0.3);
		boolean isTranXOkay = (Math.abs(values[2] - mFitToFullTranX) < 100);
		boolean isTranYOkay = (Math.abs(values[5] - mFitToFullTranY) < 100);
		Log.d(TAG,"Scale : " + values[0]);
		Log.d(TAG,"TranX : " + values[2]);
		Log.d(TAG,"TranY : " + values[5]);
		return (isScaleSame && isTranXOkay && isTranYOkay);
	}
}
