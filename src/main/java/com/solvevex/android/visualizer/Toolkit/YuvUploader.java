/*
 * Draws camera frames that arrive as I420 buffers. Their Y, U and V planes are uploaded into three
 * single-channel textures, and a full-screen quad is drawn whose fragment shader converts them to
 * RGB. Textures and program are created lazily by the first upload, so uploadFromBuffer must run
 * before drawFrame shows anything, and both need a GL context current. release deletes the
 * textures and may run on another thread, which is why both methods read yuvTextures into a local
 * once; after release, the next upload builds everything again.
 */
package com.solvevex.android.visualizer.Toolkit;

import android.opengl.GLES20;

import com.solvevex.android.visualizer.Preview.TextureManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.webrtc.VideoFrame;

public class YuvUploader {

    // BT.601 video range to RGB, after TextureManager's vertex shader like the filter shaders.
    private static final String YUV_FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTextureY;\n" +
            "uniform sampler2D sTextureU;\n" +
            "uniform sampler2D sTextureV;\n" +
            "void main() {\n" +
            "    float y = 1.164 * (texture2D(sTextureY, vTextureCoord).r - 0.0625);\n" +
            "    float u = texture2D(sTextureU, vTextureCoord).r - 0.5;\n" +
            "    float v = texture2D(sTextureV, vTextureCoord).r - 0.5;\n" +
            "    gl_FragColor = vec4(y + 1.596 * v, y - 0.392 * u - 0.813 * v, y + 2.017 * u, 1.0);\n" +
            "}\n";

    /**
     * Sampler i is bound to texture unit i, matching the Y, U, V plane order used in
     * uploadFromBuffer.
     */
    private static final String[] SAMPLERS = {"sTextureY", "sTextureU", "sTextureV"};

    // x, y, u, v: an I420 frame's first row is its top, so v runs downwards.
    private static final float[] QUAD = {
            -1f, -1f, 0f, 1f,
            1f, -1f, 1f, 1f,
            -1f, 1f, 0f, 0f,
            1f, 1f, 1f, 0f,
    };

    private int mCameraYUVProgramHandle;
    private int[] yuvTextures;

    /**
     * Scratch buffer for repacking padded planes, reused across planes and frames and reallocated
     * only when too small.
     */
    private ByteBuffer copyBuffer;

    private final int mBytesPerFloat = 4;
    private final int mPositionDataSize = 2;
    /**
     * Each vertex is 2 position floats followed by 2 texture floats, 16 bytes in all.
     */
    private final int mTextureCoordinateDataSize = 2;
    private final float[] mIdentityMatrix = new float[16];
    /**
     * Direct and in native order so GL can read it as a client-side array; put leaves its position
     * at the end, which drawFrame resets before each pointer call.
     */
    private final FloatBuffer mQuad = ByteBuffer.allocateDirect(QUAD.length * mBytesPerFloat)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);

    public YuvUploader() {
        android.opengl.Matrix.setIdentityM(mIdentityMatrix, 0);
    }

    /**
     * Uploads the frame's three planes into GL_LUMINANCE textures, with a context of the drawers'
     * share group current. GLES 2 reads rows tightly packed, so a plane whose stride is not its
     * width is packed row by row into copyBuffer first.
     */
    public void uploadFromBuffer(VideoFrame.I420Buffer buffer) {
        // release() runs on the thread that closes the camera, so the array is read once here.
        int[] textures = yuvTextures;
        // First upload, or first after release: creates the textures and the program, which needs
        // the GL context current on this thread.
        if (textures == null) {
            textures = yuvTextures = new int[3];
            GLES20.glGenTextures(3, textures, 0);
            mCameraYUVProgramHandle = TextureManager.createProgram(YUV_FRAGMENT_SHADER);
        }
        // Chroma planes are half size rounded up; e.g. a 641x481 frame has 321x241 U and V planes.
        int chromaWidth = (buffer.getWidth() + 1) / 2, chromaHeight = (buffer.getHeight() + 1) / 2;
        int[] widths = {buffer.getWidth(), chromaWidth, chromaWidth};
        int[] heights = {buffer.getHeight(), chromaHeight, chromaHeight};
        int[] strides = {buffer.getStrideY(), buffer.getStrideU(), buffer.getStrideV()};
        ByteBuffer[] planes = {buffer.getDataY(), buffer.getDataU(), buffer.getDataV()};
        // Alignment 1 stops GL from expecting rows padded to 4 bytes, which odd chroma widths such
        // as 321 would otherwise break.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        for (int i = 0; i < 3; i++) {
            ByteBuffer plane = planes[i];
            // A plane whose stride exceeds its width, e.g. width 640 and stride 704, is repacked
            // so GL gets exactly width bytes per row.
            if (strides[i] != widths[i]) {
                // Grows to the largest plane that needs a repack; e.g. 640x480 needs 307200 bytes,
                // which later 320x240 chroma planes fit into.
                if (copyBuffer == null || copyBuffer.capacity() < widths[i] * heights[i]) {
                    copyBuffer = ByteBuffer.allocateDirect(widths[i] * heights[i]);
                }
                copyBuffer.clear();
                for (int row = 0; row < heights[i]; row++) {
                    // Limit is set before position, because moving the position past the previous
                    // row's limit first would throw IllegalArgumentException; the frame's own
                    // buffer is left with the last row's position and limit.
                    plane.limit(row * strides[i] + widths[i]);
                    plane.position(row * strides[i]);
                    copyBuffer.put(plane);
                }
                copyBuffer.flip();
                plane = copyBuffer;
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // Linear filtering with edge clamping and no mipmaps, which GLES 2 requires for
            // textures whose sides are not powers of two.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // The full image is re-specified every frame, so a change in frame size needs no other
            // handling.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, widths[i], heights[i], 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Draws the uploaded frame into the current surface, placed by mvpMatrix as TextureManager
     * places the camera's image.
     */
    public void drawFrame(float[] mvpMatrix) {
        // A drawer still drawing the last frame after the camera's close released the textures
        // draws nothing of it.
        int[] textures = yuvTextures;
        if (textures == null) return;
        int program = mCameraYUVProgramHandle;
        GLES20.glUseProgram(program);
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, SAMPLERS[i]), i);
        }
        int stride = (mPositionDataSize + mTextureCoordinateDataSize) * mBytesPerFloat;
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int textureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        // Both attributes read the same interleaved buffer: position 0 gives x, y and position 2
        // gives u, v, and the 16-byte stride steps to the next vertex.
        mQuad.position(0);
        GLES20.glVertexAttribPointer(position, mPositionDataSize, GLES20.GL_FLOAT, false, stride, mQuad);
        GLES20.glEnableVertexAttribArray(position);
        mQuad.position(mPositionDataSize);
        GLES20.glVertexAttribPointer(textureCoord, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, stride, mQuad);
        GLES20.glEnableVertexAttribArray(textureCoord);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        // The identity ST matrix leaves the quad's texture coordinates as given.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, mIdentityMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(textureCoord);
        // Unit 0 and program 0 are restored, so later GL code starts from a known state.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUseProgram(0);
    }

    /**
     * Needs the GL context current for glDeleteTextures; the program handle is reset to 0 and
     * rebuilt along with the textures on the next upload.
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
