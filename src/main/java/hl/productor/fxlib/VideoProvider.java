/*
 * Native bindings for reading video frames from a file. The static methods need no instance, and
 * nextFrame fills a caller-supplied ByteBuffer and returns an int array.
 */
package hl.productor.fxlib;

import java.nio.ByteBuffer;

public class VideoProvider {
    public static native boolean loadFromFile(String filename);

    public static native void AbortEncoding();

    public static native float getFPS();

    public native boolean SetStartTime(float startTime);

    public native void SetEndTime(float endTime);

    public native int getWidth();

    public native int getHeight();

    public native int getVideoRotation();

    public native int[] nextFrame(ByteBuffer buf, int nBGColor);
}
