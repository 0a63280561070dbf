/*
 * Plays short sound effects by name from a map of clips backed by a SoundPoolManager. loadSounds
 * fills the map with three bundled asset clips. startLoading resets the pool, reloads those clips,
 * then starts a background thread that adds each file found in the sounds directory under its
 * collected name. tryPlay looks a name up and, on a miss, releases and restarts loading if no load
 * is running. The lists, map, pool, loading flag and instance are static, so every instance shares
 * them.
 */
package app.audio;

import app.config.FileManager;
import app.log.AppLog;
import app.util.FileUtils;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EffectSoundManager {
    /**
     * Filled by collectFiles together with soundNames, so entry i here is the file path stored
     * under soundNames entry i.
     */
    private static ArrayList<String> fileNames = new ArrayList<>();

    private static ArrayList<String> soundNames = new ArrayList<>();

    /**
     * Maps a sound name to its clip; loadSounds replaces it with a new map, so a reload drops
     * earlier entries.
     */
    private static Map<String, SoundClip> sounds;

    /**
     * Null means nothing is loaded yet; loadSounds returns early while this is set.
     */
    private static SoundPoolManager pool;

    Thread loadThread;

    private static final Context appContext = VideoEditorApplication.getInstance().getApplicationContext();

    /*加载线程运行标志*/
    private static boolean loading = false;

    /*最大同时加载音效流数量*/
    private final int maxStreams = 8;

    /*日志TAG*/
    private String tag = "EffectSoundManager";

    /*EffectSoundManager实例*/
    private static EffectSoundManager instance = null;

    public EffectSoundManager() {
        // A Thread can be started only once, so startLoading checks isAlive and instance before
        // starting this one.
        loadThread = new Thread() {
            @Override
            public void run() {
                try {
                    AppLog.info(tag, "initSound is called~");

                    FileUtils.collectFiles(fileNames, soundNames, FileManager.getSoundsDir(), false);
                    int length = fileNames.size();
                    int i = 0;

                    // Ends when every file is stored or when release or a null field clears the
                    // loading flag.
                    while (loading && i < length) {
                        if (pool == null || fileNames == null) {
                            loading = false;
                            continue;
                        }

                        // loadFromPath uses the pool of the most recently built SoundPoolManager.
                        SoundClip clip = pool.loadFromPath(fileNames.get(i));
                        if (sounds == null || soundNames == null) {
                            loading = false;
                            continue;
                        }

                        // On a null clip i is not advanced, so the same file is retried after a
                        // collection and a 500 ms pause.
                        if (clip != null) {
                            sounds.put(soundNames.get(i), clip);
                            i++;
                        } else {
                            try {
                                System.gc();
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // After this, instance is set, so startLoading does nothing until release
                    // clears it again.
                    instance = getInstance();
                    loading = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 获取EffectSoundManager实例
     *
     * @return EffectSoundManager
     */
    public static EffectSoundManager getInstance() {
        if (instance == null) {
            instance = new EffectSoundManager();
        }
        return instance;
    }

    /**
     * 释放SoundManager资源
     */
    public static void release() {
        // The loader thread sees this flag at its next loop check and stops.
        loading = false;
        // Releases the SoundPool of the most recently built SoundPoolManager.
        SoundClip.releasePool();
        instance = null;
    }

    /**
     * 加载音效
     *
     * @param context 上下文
     */
    public void loadSounds(Context context) {
        if (pool != null) {
            return;
        }

        // Each name is opened as sounds/<name>.m4a in assets and stored under the bare name, for
        // example record_start.
        String[] soundFileNames = {
                "record_start",
                "record_stop",
                "take_picture"
        };

        sounds = new HashMap<>();
        // Building a SoundPoolManager makes it the instance that SoundClip.play and loadFromPath
        // use.
        pool = new SoundPoolManager(maxStreams);

        for (int i = 0; i < soundFileNames.length; i++) {
            SoundClip clip = pool.loadFromAssets(context.getResources(), soundFileNames[i] + ".m4a");
            if (clip != null) {
                sounds.put(soundFileNames[i], clip);
            }
        }
    }

    /**
     * 开线程重新加载Sounds
     */
    public void startLoading() {
        try {
            if (instance == null && !loadThread.isAlive()) {
                AppLog.info(tag, "initSound is called~");

                // Clearing the pool keeps loadSounds from returning early, so it builds a new pool
                // and map.
                pool = null;
                loadSounds(appContext);

                // Both lists are emptied before collectFiles fills them again, so their indices
                // stay paired.
                soundNames.clear();
                fileNames.clear();

                // Set before start so the loop condition holds when the thread begins.
                loading = true;
                loadThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放音效
     *
     * @param name 音效文件名称
     */
    public void playSound(String name) {
        if (name == null) {
            return;
        }

        tryPlay(name);
    }

    /**
     * 播放音效
     *
     * @param name 音效文件名称
     * @return 播放是否成功
     */
    public boolean tryPlay(String name) {
        if (sounds != null) {
            SoundClip soundClip = sounds.get(name);
            if (soundClip != null) {
                // SoundPool.play returns 0 on failure and a stream ID otherwise.
                return soundClip.play() != 0;
            }
        }

        // While a load is running, release is skipped and startLoading does nothing because the
        // thread is alive.
        if (!loading) {
            release();
        }

        startLoading();
        return false;
    }
}
