/*
 * Creates a SoundPool and loads clips into it from assets or file paths. Each new manager becomes
 * the static instance that SoundClip and both load methods use. Clips loaded from assets are also
 * recorded in a fixed array of 200 slots.
 */
package app.audio;

import app.log.AppLog;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

public class SoundPoolManager {
    private static SoundPoolManager instance;
    private final int capacity = 200;
    private SoundClip[] sounds = new SoundClip[capacity];
    /**
     * Starts at -1 because addSound increments before storing, so the first clip goes to index 0.
     */
    private int count = -1;
    protected SoundPool soundPool;

    public SoundPoolManager(int maxStreams) {
        instance = this;
        // Allows maxStreams sounds to play at once on the music stream; srcQuality 0.
        soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
    }

    public static SoundPoolManager getInstance() {
        return instance;
    }

    public void addSound(SoundClip clip) {
        count++;
        sounds[count] = clip;
        if (count == capacity) {
            AppLog.warn(null, "warning:SoundArray is already full");
        }
    }

    public SoundClip loadFromAssets(Resources resources, String filename) {
        SoundClip clip = new SoundClip(SoundClip.getVolume());
        AssetFileDescriptor assetFD = null;
        try {
            // Asset names are looked up under the sounds/ folder.
            assetFD = resources.getAssets().openFd("sounds/" + filename);
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.warn(null, "error:Load soundfile with failing assets");
        }
        clip.streamId = getInstance().soundPool.load(assetFD, 1);
        addSound(clip);
        return clip;
    }

    /**
     * 加载音效
     *
     * @param filename 音效文件路径
     * @return SoundClip，加载失败时为null
     */
    public SoundClip loadFromPath(String filename) {
        // The clip is not recorded by addSound. It is returned with ID 0 when the pool is null,
        // and null only when load throws.
        SoundClip clip = new SoundClip(SoundClip.getVolume());
        try{
            if(getInstance().soundPool != null){
                clip.streamId = getInstance().soundPool.load(filename, 1);
            }
            return clip;
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
