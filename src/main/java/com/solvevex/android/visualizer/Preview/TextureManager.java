package com.solvevex.android.visualizer.Preview;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.solvevex.android.visualizer.Toolkit.MatrixController;
import com.solvevex.android.visualizer.Toolkit.YuvUploader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;

/**
 * The camera's external (OES) texture with its SurfaceTexture, and the program that draws it: a
 * unit quad placed by a MatrixController matrix, coloured by the chosen filter's fragment shader.
 * All calls run on the drawer's GL thread with a context of the shared group current.
 */
public class TextureManager {

    private static final String TAG = "TextureManager";

    // The fragment shaders (res/raw/camera_fragment_shader*.glsl) read vTextureCoord and sTexture.
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    // Used until a filter is chosen; the same as res/raw/camera_fragment_shader.glsl.
    private static final String PLAIN_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private static final float[] QUAD = {
            // x, y, u, v
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    private final FloatBuffer mQuad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
    private final float[] mSTMatrix = new float[16];
    private final float[] mIdentityMatrix = new float[16];

    private SurfaceTexture mSurfaceTexture;
    private int mTextureId, mFrameTextureId;
    private YuvUploader mYuvUploader;
    private int mProgram;
    private int muMVPMatrixLoc, muSTMatrixLoc, maPositionLoc, maTextureCoordLoc;

    public TextureManager() {
        android.opengl.Matrix.setIdentityM(mSTMatrix, 0);
        android.opengl.Matrix.setIdentityM(mIdentityMatrix, 0);
    }

    public SurfaceTexture createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mFrameTextureId = mTextureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        switchProgram(PLAIN_FRAGMENT_SHADER);
        return mSurfaceTexture;
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    /**
     * Builds the program for a filter's fragment shader; one that does not build leaves the current
     * program in use.
     */
    public void switchProgram(String fragmentShader) {
        int program = createProgram(fragmentShader);
        if (program == 0) {
            Log.e(TAG, "filter shader not built, program kept");
            return;
        }
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
        }
        mProgram = program;
        muMVPMatrixLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        muSTMatrixLoc = GLES20.glGetUniformLocation(program, "uSTMatrix");
        maPositionLoc = GLES20.glGetAttribLocation(program, "aPosition");
        maTextureCoordLoc = GLES20.glGetAttribLocation(program, "aTextureCoord");
    }

    /**
     * Also builds YuvUploader's program, so every program shares this vertex shader.
     */
    public static int createProgram(String fragmentShader) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Latches the newest camera image into the texture; needs the drawer's pbuffer context current.
     */
    public void updateFrame() {
        mYuvUploader = null;
        mFrameTextureId = mTextureId;
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mSTMatrix);
    }

    /**
     * Draws a WebRTC texture frame's OES texture, with its texture matrix, instead of the camera's
     * image; the filter program applies to it as to the camera's.
     */
    public void updateFrame(int textureId, android.graphics.Matrix transform) {
        mYuvUploader = null;
        mFrameTextureId = textureId;
        System.arraycopy(RendererCommon.convertMatrixFromAndroidGraphicsMatrix(transform), 0, mSTMatrix, 0, 16);
    }

    /**
     * Draws a WebRTC I420 frame through the uploader's YUV program instead of the camera's image;
     * the filter shaders, written for the OES texture, do not apply to it.
     */
    public void updateFrame(YuvUploader yuvUploader, VideoFrame.I420Buffer buffer) {
        yuvUploader.uploadFromBuffer(buffer);
        mYuvUploader = yuvUploader;
    }

    public void glViewport(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    /**
     * Fills the whole viewport with the frame.
     */
    public void drawFrame() {
        draw(mIdentityMatrix);
    }

    public void drawFrame(MatrixController controller) {
        draw(controller.getPreviewMVPMatrix());
    }

    public void drawRecordFrame(MatrixController controller) {
        draw(controller.getRecordMVPMatrix());
    }

    private void draw(float[] mvpMatrix) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (mYuvUploader != null) {
            mYuvUploader.drawFrame(mvpMatrix);
            return;
        }
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mFrameTextureId);
        mQuad.position(0);
        GLES20.glVertexAttribPointer(maPositionLoc, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glEnableVertexAttribArray(maPositionLoc);
        mQuad.position(2);
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(muSTMatrixLoc, 1, false, mSTMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
        if (mTextureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = 0;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }
}
