/*
 * Holds one preview output for a GL renderer: the preview Surface, its view size, the camera
 * resolution, a MatrixController, the preview mode and public per-frame flags (filter change,
 * freeze, take picture, AI process, fullscreen). create wraps the preview surface in a
 * SurfaceManager that shares the given context. The image and screen-image managers are built
 * lazily on top of that preview manager, so create is expected to come first. release frees all
 * three managers and clears most flags, and the chosen filter is stored with its shader and
 * published through LiveData.
 */
package com.solvevex.android.visualizer.Preview;

import android.util.Size;
import android.view.Surface;

import androidx.lifecycle.MutableLiveData;

import com.solvevex.android.visualizer.Preview.NewFragment.NewPreviewInterface;
import com.solvevex.android.visualizer.Toolkit.MatrixController;

public class Sink {

    private final String TAG = this.getClass().getSimpleName();

    private final Surface mSurface;

    private MatrixController mMatrixController;

    /**
     * Fixed by the constructor; getWidth and getHeight report it.
     */
    private Size viewSize = new Size(0, 0);

    /**
     * Stays 0x0 until setResolution is called.
     */
    private Size resolution = new Size(0, 0);

    private final NewPreviewInterface.PreviewMode previewMode;

    /**
     * Public flags that outside rendering code sets and reads; release clears every one except
     * isFullScreen.
     */
    public boolean isFilterChange = false, isFreeze = false, takePicture = false, isAIProcess = false, isFullScreen = false;
    /**
     * Publishes the filter id, starting with 0 from the constructor.
     */
    public MutableLiveData mLiveDataFilter = new MutableLiveData();

    // class var
    private int mFilter;
    private String shader;

    private SurfaceManager mSurfaceManager, mImageSurfaceManger, mScreenImageSurfaceManger;
    private Surface mImageSurface;
    private Surface mScreenImageSurface;

    public Sink(Surface previewSurface, Size viewSize, MatrixController mMatrixController, NewPreviewInterface.PreviewMode previewMode) {
        this.mSurface = previewSurface;
        this.viewSize = viewSize;
        this.mMatrixController = mMatrixController;
        this.previewMode= previewMode;
        mLiveDataFilter.postValue(0);
    }

    public NewPreviewInterface.PreviewMode getPreviewMode() {
        return previewMode;
    }

    public void takePicture() {
        takePicture = true;
    }

    public boolean isTakePicture() {
        return takePicture;
    }

    public void create(SurfaceManager glContext) {
        // An existing manager is released before it is replaced, so calling create again does not
        // keep the old one alive.
        if (mSurfaceManager != null) {
            mSurfaceManager.release(false);
            mSurfaceManager = null;
        }
        mSurfaceManager = new SurfaceManager(mSurface, glContext);
        mSurfaceManager.makeCurrent();
    }

    public void release() {
        if (mSurfaceManager != null) {
            mSurfaceManager.release(false);
            mSurfaceManager = null;
        }
        if (mImageSurfaceManger != null) {
            mImageSurfaceManger.release(false);
            mImageSurfaceManger = null;
        }
        if (mScreenImageSurfaceManger != null) {
            mScreenImageSurfaceManger.release(false);
            mScreenImageSurfaceManger = null;
        }
        isFilterChange = isFreeze = takePicture = isAIProcess = false;
    }

    public void setImageSurface(Surface imageSurface) {
        this.mImageSurface = imageSurface;
    }

    public void setScreenImageSurface(Surface screenImageSurface) {
        this.mScreenImageSurface = screenImageSurface;
    }

    public SurfaceManager getSurfaceManager() {
        return mSurfaceManager;
    }

    public SurfaceManager getImageSurfaceManger() {
        // Built on first request and shares mSurfaceManager, which therefore has to exist from
        // create.
        if (mImageSurfaceManger == null) {
            mImageSurfaceManger = new SurfaceManager(mImageSurface, mSurfaceManager);
        }
        // Compared by reference, so when setImageSurface has handed over a different surface
        // since, the old manager is released and a new one is built.
        if (mImageSurfaceManger.getSurface() != mImageSurface) {
            mImageSurfaceManger.release(false);
            mImageSurfaceManger = new SurfaceManager(mImageSurface, mSurfaceManager);
        }
        return mImageSurfaceManger;
    }

    public SurfaceManager getScreenImageSurfaceManger() {
        if (mScreenImageSurfaceManger == null) {
            mScreenImageSurfaceManger = new SurfaceManager(mScreenImageSurface, mSurfaceManager);
        }
        if (mScreenImageSurfaceManger.getSurface() != mScreenImageSurface) {
            mScreenImageSurfaceManger.release(false);
            mScreenImageSurfaceManger = new SurfaceManager(mScreenImageSurface, mSurfaceManager);
        }
        return mScreenImageSurfaceManger;
    }

    public MatrixController getMatrixController() {
        return mMatrixController;
    }

    public Size getResolution() {
        return resolution;
    }

    public void setResolution(Size resolution) {
        this.resolution = resolution;
        // The matrix controller is told the camera size too, so its transforms follow the new
        // resolution.
        mMatrixController.setCameraSize(resolution.getWidth(), resolution.getHeight());
    }

    public int getWidth() {
        return viewSize.getWidth();
    }

    public int getHeight() {
        return viewSize.getHeight();
    }

    public void setFilter(int filter, String shader) {
        this.mFilter = filter;
        this.shader = shader;
        this.isFilterChange = true;
        // postValue hands the value to the main thread, so setFilter can be called from a render
        // thread.
        this.mLiveDataFilter.postValue(filter);
    }

    public int getFilter() {
        return mFilter;
    }

    public String getShader() {
        // Reading the shader also clears the change flag, so one read consumes one setFilter call.
        // For example, after setFilter the flag is true; the first getShader clears it, and a
        // second one returns the same shader with the flag still false.
        isFilterChange = false;
        return shader;
    }
}
