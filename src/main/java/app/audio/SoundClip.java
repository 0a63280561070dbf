/*
 * Wraps a SoundPool sample ID and plays it through the current SoundPoolManager's pool, at one
 * volume that all clips share.
 */
package app.audio;

import android.media.SoundPool;

public class SoundClip {
    private static float volume = 1.0f;
    /**
     * ID from SoundPool.load; stays 0 if no load ran.
     */
    protected int streamId = 0;

    public SoundClip(float volume) {
        SoundClip.volume = volume;
    }

    public int play() {
        if (SoundPoolManager.getInstance() != null && SoundPoolManager.getInstance().soundPool != null) {
            // Same volume on both channels, priority 1, no loop, normal rate.
            return SoundPoolManager.getInstance().soundPool.play(streamId, volume, volume, 1, 0, 1);
        } else {
            return 0;
        }
    }

    public static float getVolume() {
        return volume;
    }

    public static void releasePool() {
        if (SoundPoolManager.getInstance() != null) {
            if (SoundPoolManager.getInstance().soundPool != null) {
                SoundPoolManager.getInstance().soundPool.release();
            }
        }
    }
}
