/*
 * Declares only static native methods for writing frames into an encoded file. Frame data is
 * passed as java.nio buffers in RGB32 or RGB565 layout, and all behavior lives in native code.
 */
package hl.productor.fxlib;

import java.nio.Buffer;

public class VideoEncoder {
    public static native int AllocEncodingBuffer(int index);

    public static native boolean newEncFile(String strPath);

    public static native void setWidth(int width);

    public static native void setHeight(int height);

    public static native void setFPS(float fps);

    public static native boolean prepareEncode(int nAudioCode, int sampleRate);

    public static native void endEncode();

    public static native void AbortEncode();

    public static native boolean encodeFramefromRgb32(Buffer buf);

    public static native boolean encodeFramefromRgb565(Buffer buf);
}
