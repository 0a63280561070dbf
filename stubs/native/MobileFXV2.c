/*
 * Stand-in for the app's native library libMobileFXV2.so (GL render device, video encoder,
 * video decoder and muxer), which cannot be had. It lets the Java classes that declare these
 * native methods load and run on the host: every call answers "not available" (no device, no
 * file, no frame, no progress) and computes nothing. Built by the pom into target/native.
 */
#include <jni.h>

/* hl.productor.fxlib.HLRenderThread */
JNIEXPORT jint JNICALL Java_hl_productor_fxlib_HLRenderThread_queryValue(JNIEnv *e, jclass c, jint i) { return 0; }
JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_setOutputBuffer(JNIEnv *e, jobject o, jobject b) {}
JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_beginOutput(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_endOutput(JNIEnv *e, jobject o) {}
/* no graphics device: the render loop ends at once */
JNIEXPORT jint JNICALL Java_hl_productor_fxlib_HLRenderThread_createGraphicsRGBA8888(JNIEnv *e, jobject o) { return -1; }
JNIEXPORT jint JNICALL Java_hl_productor_fxlib_HLRenderThread_createGraphicsRGB565(JNIEnv *e, jobject o) { return -1; }
JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_freeGraphics(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_resize(JNIEnv *e, jobject o, jint w, jint h) {}
JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_makeCurrent(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_changeSurface(JNIEnv *e, jobject o, jobject s) {}
JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_swapBuffers(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_setMode(JNIEnv *e, jobject o, jint m) {}

/* hl.productor.fxlib.VideoEncoder: no encoder */
JNIEXPORT jint JNICALL Java_hl_productor_fxlib_VideoEncoder_AllocEncodingBuffer(JNIEnv *e, jclass c, jint i) { return -1; }
JNIEXPORT jboolean JNICALL Java_hl_productor_fxlib_VideoEncoder_newEncFile(JNIEnv *e, jclass c, jstring p) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_hl_productor_fxlib_VideoEncoder_setWidth(JNIEnv *e, jclass c, jint w) {}
JNIEXPORT void JNICALL Java_hl_productor_fxlib_VideoEncoder_setHeight(JNIEnv *e, jclass c, jint h) {}
JNIEXPORT void JNICALL Java_hl_productor_fxlib_VideoEncoder_setFPS(JNIEnv *e, jclass c, jfloat f) {}
JNIEXPORT jboolean JNICALL Java_hl_productor_fxlib_VideoEncoder_prepareEncode(JNIEnv *e, jclass c, jint a, jint r) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_hl_productor_fxlib_VideoEncoder_endEncode(JNIEnv *e, jclass c) {}
JNIEXPORT void JNICALL Java_hl_productor_fxlib_VideoEncoder_AbortEncode(JNIEnv *e, jclass c) {}
JNIEXPORT jboolean JNICALL Java_hl_productor_fxlib_VideoEncoder_encodeFramefromRgb32(JNIEnv *e, jclass c, jobject b) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_hl_productor_fxlib_VideoEncoder_encodeFramefromRgb565(JNIEnv *e, jclass c, jobject b) { return JNI_FALSE; }

/* hl.productor.fxlib.VideoProvider: no decoder */
JNIEXPORT jboolean JNICALL Java_hl_productor_fxlib_VideoProvider_loadFromFile(JNIEnv *e, jclass c, jstring f) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_hl_productor_fxlib_VideoProvider_AbortEncoding(JNIEnv *e, jclass c) {}
JNIEXPORT jfloat JNICALL Java_hl_productor_fxlib_VideoProvider_getFPS(JNIEnv *e, jclass c) { return 0; }
JNIEXPORT jboolean JNICALL Java_hl_productor_fxlib_VideoProvider_SetStartTime(JNIEnv *e, jobject o, jfloat t) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_hl_productor_fxlib_VideoProvider_SetEndTime(JNIEnv *e, jobject o, jfloat t) {}
JNIEXPORT jint JNICALL Java_hl_productor_fxlib_VideoProvider_getWidth(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT jint JNICALL Java_hl_productor_fxlib_VideoProvider_getHeight(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT jint JNICALL Java_hl_productor_fxlib_VideoProvider_getVideoRotation(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT jintArray JNICALL Java_hl_productor_fxlib_VideoProvider_nextFrame(JNIEnv *e, jobject o, jobject b, jint bg) { return NULL; }

/* org.melvetor.danmaku.player.VideoMuxer: no muxer */
JNIEXPORT jboolean JNICALL Java_org_melvetor_danmaku_player_VideoMuxer_nativeAudioMerge(JNIEnv *e, jclass c, jobject i) { return JNI_FALSE; }
JNIEXPORT jstring JNICALL Java_org_melvetor_danmaku_player_VideoMuxer_nativeSetAudioMergePath(JNIEnv *e, jclass c) { return NULL; }
JNIEXPORT void JNICALL Java_org_melvetor_danmaku_player_VideoMuxer_nativeAVSplit(JNIEnv *e, jclass c, jobject i) {}
JNIEXPORT void JNICALL Java_org_melvetor_danmaku_player_VideoMuxer_nativeAudioVideoMux(JNIEnv *e, jclass c, jobject i) {}
JNIEXPORT void JNICALL Java_org_melvetor_danmaku_player_VideoMuxer_nativeAudioVideoPreMux(JNIEnv *e, jclass c, jobject i) {}
JNIEXPORT void JNICALL Java_org_melvetor_danmaku_player_VideoMuxer_nativeAudioVideoPostMux(JNIEnv *e, jclass c, jobject i) {}
JNIEXPORT jint JNICALL Java_org_melvetor_danmaku_player_VideoMuxer_nativeGetTranscodingRunningInfo(JNIEnv *e, jclass c) { return 0; }
JNIEXPORT void JNICALL Java_org_melvetor_danmaku_player_VideoMuxer_nativeSetAudioProcessFactor(JNIEnv *e, jclass c, jint f) {}
JNIEXPORT void JNICALL Java_org_melvetor_danmaku_player_VideoMuxer_nativeAbortTranscodingRunningInfo(JNIEnv *e, jclass c) {}
