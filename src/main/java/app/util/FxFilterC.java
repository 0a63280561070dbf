/*
 * Wraps one MediaPlayer for previewing a track. load resets it, opens the path, prepares it
 * synchronously, tells the listener it is ready and then starts playback. start posts
 * progressTicker on the main looper; the ticker reports position divided by duration and reposts
 * itself every 100 ms until the player is no longer playing. The prepared flag is the shared state
 * that turns start, pause, seekTo, isPlaying and getDuration into no-ops or zeros before a
 * successful load and after stop. stop releases the player for good.
 */
package app.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import app.log.AppLog;

/**
 * The preview player of a music track: plays, pauses, seeks, and tells its listener when it is
 * ready, how far it has played (every 100 ms while it plays), and when it ends.
 */
public class FxFilterC implements MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {
    /**
     * Created once with the object and reused by every load through reset; stop releases it.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final PlayerListener listener;
    /**
     * Bound to the main looper, so each ticker run and each onPlaybackProgress call happens on the
     * main thread, whichever thread called start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only after prepare returns without an exception, and cleared at the start of load and in
     * stop.
     */
    private boolean prepared;

    public interface PlayerListener {
        void onPlayerPrepared(MediaPlayer mediaPlayer);

        void onPlaybackProgress(MediaPlayer mediaPlayer, float progress);

        void onPlayerCompletion(MediaPlayer mediaPlayer);

        void onBufferingUpdate(MediaPlayer mediaPlayer, int percent);
    }

    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            // The ticker ends itself once playback pauses or completes, so pause needs no
            // removeCallbacks. Example: a duration of 4000 ms at position 1000 ms reports 0.25. A
            // duration of 0 or below reports 0 instead of being used as a divisor.
            if (prepared && mediaPlayer.isPlaying()) {
                int duration = mediaPlayer.getDuration();
                listener.onPlaybackProgress(mediaPlayer, duration > 0 ? mediaPlayer.getCurrentPosition() / (float) duration : 0);
                handler.postDelayed(this, 100);
            }
        }
    };

    private FxFilterC(PlayerListener listener) {
        this.listener = listener;
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
    }

    public static FxFilterC create(PlayerListener listener) {
        return new FxFilterC(listener);
    }

    /** Opens the track and starts it; looping when asked. */
    public void load(String path, boolean looping) {
        try {
            // Cleared before reset so that a ticker run or a call arriving mid-load touches
            // nothing.
            prepared = false;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setLooping(looping);
            mediaPlayer.prepare();
        } catch (Exception e) {
            AppLog.error("FxFilterC", path + ": " + e);
            return;
        }
        // The listener is told before start runs, so it can read the duration before the first
        // progress report.
        prepared = true;
        listener.onPlayerPrepared(mediaPlayer);
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        listener.onPlayerCompletion(mp);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        listener.onBufferingUpdate(mp, percent);
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
            // Dropping a pending tick before posting keeps a single ticker; two ticker chains
            // would each reschedule themselves and report twice per 100 ms.
            handler.removeCallbacks(progressTicker);
            handler.post(progressTicker);
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Stops the track and releases the player: the preview is over. */
    public void stop() {
        // The ticker is removed first so no tick reaches the player after release. stop() is
        // called only on a prepared player, but release() is called in every case.
        handler.removeCallbacks(progressTicker);
        if (prepared) {
            mediaPlayer.stop();
            prepared = false;
        }
        mediaPlayer.release();
    }

    public void seekTo(int ms) {
        if (prepared) {
            mediaPlayer.seekTo(ms);
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    /** ms, 0 until the track is open */
    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public void setVolume(float left, float right) {
        mediaPlayer.setVolume(left, right);
    }
}
