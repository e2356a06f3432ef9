/*
 * Stand-in for the native "live555" library (the RTSP/H.264 client behind
 * com.solvevex.android.visualizer.Rtsp.RtspClient), which is not on these machines.
 * It only lets MainActivity's System.loadLibrary("live555") and RtspClient's native
 * calls succeed: start() receives no stream and reports failure (-1) at once,
 * stop() has nothing to stop.
 */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_com_solvevex_android_visualizer_Rtsp_RtspClient_start(JNIEnv *env, jclass cls, jstring url)
{
    return -1;
}

JNIEXPORT void JNICALL
Java_com_solvevex_android_visualizer_Rtsp_RtspClient_stop(JNIEnv *env, jclass cls)
{
}
