package com.solvevex.android.visualizer.Toolkit;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Holds the GL textures for the three YUV planes.
 */
public class YuvUploader {

    private int mCameraYUVProgramHandle;
    private int[] yuvTextures;

    private ByteBuffer copyBuffer;

    private final int mBytesPerFloat = 4;
    private final int mPositionDataSize = 2;
    private final int mTextureCoordinateDataSize = 2;
    private final float[] mIdentityMatrix = new float[16];

    /**
     * Must run on the thread with the GL context current, since it deletes the three textures
     * there; calling it again is harmless.
     */
    public void release() {
        copyBuffer = null;
        mCameraYUVProgramHandle = 0;
        if (yuvTextures != null) {
            GLES20.glDeleteTextures(3, yuvTextures, 0);
            yuvTextures = null;
        }
    }
}
