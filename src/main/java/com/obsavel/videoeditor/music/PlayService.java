/*
 * Plays one music track at a time with a MediaPlayer, driven by action intents delivered through
 * onStartCommand, for example from sendAction. playState tracks the player as 0 idle, 1 preparing,
 * 2 playing or 3 paused. Every path that starts, pauses, stops or finishes playback updates that
 * state together with the progress poller and audio focus. loadMusic resets the player and
 * prepares the new source, and the prepared listener then calls startPlayback, which moves to
 * playing only if the player actually started. Progress, buffering, pause, resume, stop and
 * completion are reported to a static MusicLoadListener shared by all instances.
 */
package com.obsavel.videoeditor.music;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.obsavel.videoeditor.gsonentity.MusicInfoBean;
import com.obsavel.videoeditor.receiver.NoisyAudioStreamReceiver;

import java.io.IOException;

import app.music.load.MusicLoadListener;

public class PlayService extends Service implements MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * The field is static so setCallback can install it without a service instance; every use
     * checks it for null first.
     */
    private static MusicLoadListener callback;
    private AudioManager audioManager; //audio manager
    private MusicInfoBean currentMusic;
    private MediaPlayer mediaPlayer = new MediaPlayer(); //media player
    private IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private NoisyAudioStreamReceiver noisyReceiver = new NoisyAudioStreamReceiver();
    private Handler handler = new Handler();
    private int playState = 0;
    /**
     * On call preparing listener
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // A prepare that completes after the track was stopped is ignored, because stopMusic
            // clears currentMusic and leaves the state at 0.
            if (currentMusic == null || !isPreparing()) return;
            currentMusic.setMusic_duration(mp.getDuration());
            startPlayback();
        }
    };
    /**
     * On call buffering progress listener
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (callback != null && currentMusic != null) {
                currentMusic.setMusic_buffering_progress(percent);
                callback.onBufferingUpdate(mp, currentMusic);
            }
        }
    };
    /**
     * Progress update refresher
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && callback != null && mediaPlayer != null && currentMusic != null) {
                // This is the elapsed position as a whole percent. For example, 30000 ms into a
                // 120000 ms track gives 3000000 / 120000 = 25.
                int percentage = (mediaPlayer.getCurrentPosition() * 100) / mediaPlayer.getDuration();
                currentMusic.setMusic_progress(percentage);
                currentMusic.setMusic_duration(mediaPlayer.getDuration());
                callback.onProgress(currentMusic);
            }
            // The runnable reposts itself every 100 ms even when not playing, so it keeps running
            // until a pause, stop or completion removes it from the handler.
            handler.postDelayed(this, 100L);
        }
    };

    /**
     * Pauses playback if playing or preparing
     */
    private void pausePlayback() {
        // Paused only from playing or preparing.
        if (!isPlaying() && !isPreparing()) {
            return;
        }
        // Pause playback, update flag and which song is paused
        mediaPlayer.pause();
        playState = 3;
        // Disable updates
        handler.removeCallbacks(progressUpdater);
        // Release our audio focus
        audioManager.abandonAudioFocus(this);
        if (callback != null) {
            callback.onPause(currentMusic);
        }
    }

    /**
     * Resume playback
     */
    private void resumePlayback() {
        if (!isPaused()) {
            return;
        }
        // onResume is reported only when startPlayback confirms the player is really playing.
        if (startPlayback() && callback != null) {
            callback.onResume(currentMusic);
        }
    }

    /**
     * Sets the listener for playback events
     */
    public static void setCallback(MusicLoadListener call_back) {
        callback = call_back;
    }

    /**
     * (re)starts the audio playback
     */

    private boolean startPlayback() {
        mediaPlayer.start();
        // start() may not begin playback, so the flag, the poller and the focus request are set
        // only when isPlaying() reports true.
        if (mediaPlayer.isPlaying()) {
            // Set the flag
            playState = 2;
            handler.post(progressUpdater);
            // Request audio focus
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        return mediaPlayer.isPlaying();
    }

    /**
     * method for the receiver to send events to the player
     */
    public static void sendAction(Context context, String action) {
        // Starting the service with an action routes it to onStartCommand, and the service is
        // created first if it is not running.
        Intent sendIntent = new Intent(context, PlayService.class);
        sendIntent.setAction(action);
        context.startService(sendIntent);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // A new empty binder is returned on each bind, and it exposes no methods.
        return new PlayBinder();
    }

    /**
     * Getter for the playback state flag
     */

    public boolean isPaused() {
        return playState == 3;
    }

    public boolean isPlaying() {
        return playState == 2;
    }

    public boolean isPreparing() {
        return playState == 1;
    }

    public boolean isIdle() {
        return playState == 0;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            MusicInfoBean tempBean = null;
            switch (action) {
                case "com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_PLAY":
                    MusicInfoBean musicBean = (MusicInfoBean) intent.getSerializableExtra("musicInfoBean");
                    // Playing the track that is already current acts as a toggle and stops it.
                    // Otherwise the previous track gets onStop before the new one is loaded.
                    if (currentMusic != null && currentMusic.getMaterialID() == musicBean.getMaterialID()) {
                        stopMusic(currentMusic);
                    } else {
                        if (callback != null && currentMusic != null) {
                            callback.onStop(currentMusic.getMaterialID());
                        }
                        currentMusic = musicBean;
                        loadMusic(currentMusic);
                    }
                    break;
                case "com.obsavel.videoeditor.ACTION_MEDIA_STOP_SERVICE":
                    release();
                    break;
                case "com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_STOP":
                    // Without a bean extra, the current track stops. With one, only a matching
                    // material id stops it, so a stop meant for another track is ignored.
                    if (intent.getSerializableExtra("musicInfoBean") == null) {
                        if (currentMusic != null) {
                            tempBean = currentMusic;
                            stopMusic(tempBean);
                        }
                    } else {
                        tempBean = (MusicInfoBean) intent.getSerializableExtra("musicInfoBean");
                        if (currentMusic != null
                                && currentMusic.getMaterialID() == tempBean.getMaterialID()) {
                            stopMusic(currentMusic);
                        }
                    }
                    break;
                case "com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_SEEK":
                    // The intent's bean replaces currentMusic, and its stored progress is used as
                    // the target percent. seekToPercent ignores it unless a track is playing or
                    // paused.
                    currentMusic = (MusicInfoBean) intent.getSerializableExtra("musicInfoBean");
                    int progress = currentMusic.getMusic_progress();
                    seekToPercent(progress);
                    break;
                case "com.xvideos.music.ACTION_MEDIA_PLAY_PAUSE":
                    musicBean = (MusicInfoBean) intent.getSerializableExtra("musicInfoBean");
                    if (currentMusic != null && currentMusic.getMaterialID() == musicBean.getMaterialID()) {
                        togglePlayback(musicBean);
                    } else {
                        currentMusic = musicBean;
                        loadMusic(musicBean);
                    }
                    break;
                default:
                    break;
            }
        }
        // START_NOT_STICKY keeps the system from recreating the service after it is killed, unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    /**
     * Load and streams and prepares a track for playback immediately
     */

    public void loadMusic(MusicInfoBean musicBean) {
        currentMusic = musicBean;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(musicBean.getMusic_path());
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            // Online sources prepare asynchronously and start from the prepared listener. Local
            // files prepare synchronously on the calling thread.
            if (musicBean.isOnline) {
                mediaPlayer.prepareAsync();
            } else {
                mediaPlayer.prepare();
            }
            playState = 1;
        } catch (IOException e) {
            e.printStackTrace();
            currentMusic = null;
            playState = 0;
            handler.removeCallbacks(progressUpdater);
            audioManager.abandonAudioFocus(this);
            if (callback != null) {
                callback.onStop(musicBean.getMaterialID());
            }
        }
    }

    /**
     * Toggles playback between paused/playing
     */

    public void togglePlayback(MusicInfoBean musicBean) {
        // Playing pauses and paused resumes. From idle the track is loaded again, while a track
        // still preparing is left alone.
        if (isPlaying()) {
            pausePlayback();
            return;
        } else if (isPaused()) {
            if (isPreparing()) {
                return;
            }
            resumePlayback();
        } else {
            if (isPreparing()) {
                return;
            }
            loadMusic(musicBean);
        }
    }

    /**
     * seek to
     */
    public synchronized void seekToPercent(final int percent) {
        if (mediaPlayer == null || (!isPlaying() && !isPaused())) {
            return;
        }
        // This is the target position in milliseconds. For example, 40 percent of a 200000 ms
        // track is 80000.
        int pos = mediaPlayer.getDuration() * percent / 100;
        mediaPlayer.seekTo(pos);
        // The seek-complete listener is replaced on every seek.
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // Completing a seek restarts playback only while playing; a paused track stays
                // paused.
                if (isPlaying()) {
                    mediaPlayer.start();
                }
            }
        });
        if (callback != null) {
            currentMusic.setMusic_progress(percent);
            callback.onProgress(currentMusic);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            // Both permanent and transient focus loss fully stop the track rather than pausing it,
            // and gaining focus changes nothing.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (currentMusic != null) {
                    stopMusic(currentMusic);
                }
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // Completion is handled only from the playing state. After onComplete is reported, the
        // player is left idle with no current track.
        if (playState == 2) {
            if (callback != null && currentMusic != null) {
                int materialId = currentMusic.getMaterialID();
                callback.onComplete(materialId);
            }
            currentMusic = null; //置空
            mediaPlayer.stop();
            // Set the flag
            playState = 0; //空闲
            // Disable updates
            handler.removeCallbacks(progressUpdater);
            // Release our audio focus
            audioManager.abandonAudioFocus(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // audioManager is first set here, so every method that requests or abandons focus depends
        // on onCreate having run.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setLooping(false);
        // Register the 'noisy' BroadcastReceiver
        registerReceiver(noisyReceiver, noisyFilter);
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
        Log.i("Service", "onDestroy: " + getClass().getSimpleName());
    }

    /**
     * 停止播放
     *
     * @param musicBean 根据当前的materialId 进行停止动画
     */
    public void stopMusic(MusicInfoBean musicBean) {
        // Returning on idle makes repeated calls harmless, including calls from release after the
        // player has been released.
        if (isIdle()) {
            // Already stopped or not inited
            return;
        }
        if (callback != null && musicBean != null) {
            // The stop is reported with the id of the bean passed in, which may differ from
            // currentMusic.
            callback.onStop(musicBean.getMaterialID());
        }
        currentMusic = null;
        mediaPlayer.stop();
        playState = 0; //闲暇
        // Disable updates
        handler.removeCallbacks(progressUpdater);
        // Release our audio focus
        audioManager.abandonAudioFocus(this);
    }

    /**
     * 在程序销毁时 执行此方法。
     */

    public void release() {
        stopMusic(currentMusic); //停止当前播放的音乐
        // After a first release the state is idle and mediaPlayer is null. A second call, such as
        // STOP_SERVICE followed by onDestroy, returns here without releasing or unregistering
        // twice.
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.reset();
        mediaPlayer.release(); //释放mediaPlayer
        mediaPlayer = null;
        // Unregister the 'noisy' BroadcastReceiver
        unregisterReceiver(noisyReceiver);
        stopSelf();
    }

    public class PlayBinder extends Binder {
    }
}
