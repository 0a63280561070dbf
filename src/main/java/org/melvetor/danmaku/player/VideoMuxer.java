/*
 * Declares the native entry points of the export: merging audio tracks, splitting clips into audio
 * and trimmed video, and muxing audio with video. A running job can be polled for progress and
 * aborted. Calling any of these methods throws UnsatisfiedLinkError until the native library has
 * been loaded.
 */
package org.melvetor.danmaku.player;

/**
 * The app's native muxer: audio merge, split and audio/video mux of the export. Its functions
 * live in the app's native library, which HLRenderThread loads.
 */
public class VideoMuxer {
	public static native boolean nativeAudioMerge(MergeAudioInfo info);

	/** Path of the last merged audio file. */
	public static native String nativeSetAudioMergePath();

	public static native void nativeAVSplit(DemuxedAVInfo info);

	public static native void nativeAudioVideoMux(AudioVideoMuxInfo info);

	public static native void nativeAudioVideoPreMux(AudioVideoMuxInfo info);

	public static native void nativeAudioVideoPostMux(AudioVideoMuxInfo info);

	/** Progress of the running job, 0..100. */
	public static native int nativeGetTranscodingRunningInfo();

	public static native void nativeSetAudioProcessFactor(int factor);

	public static native void nativeAbortTranscodingRunningInfo();
}
