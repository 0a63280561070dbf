/*
 * Plays the music track of an edited video against a timeline measured in milliseconds. A bound
 * client supplies SoundEntity clips, the preview and the timeline, updates currentTime, and calls
 * startPlay, seekAudio2, pausePlay or stopPlay. A 50 ms timer task, run under the service lock,
 * finds the clip at currentTime and builds a MediaPlayer for it with initPlayer. It also starts or
 * pauses that player to follow the preview, loops it at its trimmed end and calls syncAudioToVideo
 * to correct drift. Each entity maps a window gVideoStartTime..gVideoEndTime of the video onto
 * start_time..end_time of its audio file, repeating that range when the window is longer.
 */
package com.obsavel.videoeditor.service;

import app.log.AppLog;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import app.camera.media.TimelineController;
import model.VideoClip;
import app.camera.store.PreviewView;
import app.config.FxVolumeManager;

import fx.MediaPin;
import fx.MediaType;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.dradelor.videoeditor.database.SoundEntity;

public class AudioClipService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener {
    private final String logTag = "AudioClipService";
    private enum PlayMode {
        NORMAL, SEEK
    }

    private MediaPlayer mediaPlayer;
    /**
     * 播放滴答线程
     */
    private Timer timer = null;

    /**
     * 播放滴答任务
     */
    private PlaybackTimerTask timerTask = null;

    /**
     * 滴答周期
     */
    private final int timerPeriod = 50;

    private ArrayList<SoundEntity> soundClips;

    /**
     * The clip the current player was built for. The tick compares it by identity, seekAudio2 by
     * equals.
     */
    private SoundEntity currentEntity;
    /**
     * Set by initPlayer; while it is set, initPlayer returns 0 and the tick builds no player. It
     * is cleared by onError, stopMediaPlayer, stopTimerTask, a failed setup, or onPrepared, except
     * when onPrepared returns early.
     */
    private boolean preparing = false;

    private TimelineController timeline = null;

    private String currentPath = null;
    /**
     * SEEK makes onPrepared leave the player paused unless seekPlaying is set.
     */
    private PlayMode playMode = PlayMode.NORMAL;


    private int currentTime;
    private PreviewView videoPlayer;

    /**
     * Set true by startPlay, or to the isPlaying argument of seekAudio2. When false, the tick
     * pauses a playing player.
     */
    private boolean seekPlaying;

    private int pendingPosition = 0;

    /**
     * Replaces any existing player with a new one for entity and prepares it synchronously.
     * Returns 1 on success, and 0 when a preparation is already in progress or setup throws.
     * Seeking to the clip offset and starting happen later, in onPrepared, using currentEntity and
     * currentTime.
     */
    private synchronized int initPlayer(SoundEntity entity, final PlayMode playMode) {
        if (preparing)
            return 0;
        preparing = true;
        this.playMode = playMode;
        AppLog.info(logTag, "initPlayer");

        try {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            FxVolumeManager.releasePlayer(mediaPlayer);
            mediaPlayer.setDataSource(entity.path);
            currentPath = entity.path;
            // When the volume manager applies no fade, volume comes from musicset_video; for
            // example, 30 gives 0.7 on both channels.
            if (!FxVolumeManager.getInstance().gradualLastMusicVolume(mediaPlayer, entity, 1, 2)) {
                mediaPlayer.setVolume((100 - entity.musicset_video) / 100F, (100 - entity.musicset_video) / 100F);
                AppLog.info(null, "AudioTest AudioCLipService setVolume volume1:" + ((100 - entity.musicset_video) / 100F));
            }
            currentEntity = entity;
            mediaPlayer.setLooping(entity.isLoop);
            // Listeners are registered before prepare so that the prepared callback reaches
            // onPrepared.
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.prepare();
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the flag lets a later tick try again.
            preparing = false;
            return 0;
        }
    }

    /**
     * Releases the player and clears currentEntity only when a player exists. preparing and the
     * fade flag are reset either way.
     */
    private synchronized void stopMediaPlayer() {
        AppLog.info(logTag, "stopMediaPlayer");
        preparing = false;
        if (mediaPlayer != null) {
            currentEntity = null;
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
        FxVolumeManager.getInstance().setFadeActive(1, false);
    }

    /**
     * Returns the first clip whose window contains time, with the start inclusive and the end
     * exclusive; with windows 0..3000 and 3000..6000, time 3000 falls in the second. A null list
     * or a gap gives null.
     */
    public SoundEntity findClipAt(int time) {
        if (soundClips == null) {
            return null;
        }
        for (SoundEntity entity : soundClips) {
            if ((time >= entity.gVideoStartTime) && (time < entity.gVideoEndTime)) {
                return entity;
            }
        }
        return null;
    }

    public synchronized void pausePlay() {
        AppLog.info(logTag, "pausePlay");
        // The tick stops first so it cannot restart the player right after the pause.
        stopTimerTask();
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean seekAudio2(int render_time, boolean isPlaying) {
        AppLog.info(logTag, "seekAudio()player:android.media.MediaPlayer@43aacd48"
                + " render_time: " + render_time
                + " | isPlaying: " + isPlaying);

        // Returns false and releases the player when no clip covers render_time, or when seeking
        // to 0 while paused. Otherwise it returns isPlaying.
        seekPlaying = isPlaying;
        currentTime = render_time;
        SoundEntity entity = findClipAt(render_time);
        if ((entity == null) || (render_time == 0 && !isPlaying)) {
            stopMediaPlayer();
            return false;
        }

        // For the same clip, the existing player seeks, with the offset wrapping by the trimmed
        // length. For example, gVideoStartTime 2000, start_time 1000, end_time 4000 and
        // render_time 9500 give (9500-2000)%3000 = 1500, so the seek goes to 2500.
        if (entity.equals(currentEntity)) {
            if (mediaPlayer != null) {
                int duration = entity.end_time - entity.start_time;
                int time_offset = 0;
                if (duration > 0) {
                    time_offset = (currentTime - entity.gVideoStartTime) % duration;
                }
                try {
                    if (!seekPlaying && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    mediaPlayer.seekTo(entity.start_time + time_offset);
                } catch (Exception e) {
                    // After a failed seek the player is dropped; the next tick finds none and
                    // builds a new one for the clip.
                    mediaPlayer.reset();
                    mediaPlayer = null;
                    e.printStackTrace();
                }
            }
        } else {
            // currentEntity is set before initPlayer so that onPrepared seeks within the new clip.
            // If setup is refused or fails and nothing else changed currentEntity, the previous
            // clip is restored.
            SoundEntity previousEntity = currentEntity;
            currentEntity = entity;
            if (initPlayer(entity, PlayMode.SEEK) == 0 && currentEntity == entity) currentEntity = previousEntity;
        }

        return isPlaying;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public synchronized void setSoundClips(ArrayList<SoundEntity> soundClips) {
        // A new list resets currentTime to 0 but leaves any current player as it is.
        this.soundClips = soundClips;
        currentTime = 0;
        if (soundClips != null) {
            AppLog.info(logTag, "mSoundClips--->" + this.soundClips.size());
            for (SoundEntity entity : soundClips) {
                AppLog.info(logTag,
                        "mSoundClips--->" + entity.gVideoStartTime + "--" + entity.start_time + "--" + entity.gVideoEndTime);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        AppLog.info(logTag, "AudioClipService.onCompletion entry player1:" + player);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public synchronized void onDestroy() {
        AppLog.info(logTag, "onDestroy");
        // Stops the tick and releases the player.
        stopPlay();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        AppLog.info(logTag, "AudioClipService.onError entry player:" + mediaPlayer + " what:" + what + " extra:" + extra);
        // Returning false lets MediaPlayer go on to call onCompletion. Clearing preparing lets the
        // tick build a new player.
        preparing = false;
        return false;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        AppLog.info(logTag, "AudioClipService.onPrepared entry player1:" + mediaPlayer);
        try {
            // A missing or already playing player is left alone. Otherwise the player seeks to the
            // offset for currentTime, stops there in SEEK mode without seekPlaying (preparing
            // stays set), and starts only under the same preview condition the tick uses.
            if (mediaPlayer == null || mediaPlayer.isPlaying()){
                return;
            }
            AppLog.info(logTag, "AudioClipService.onPrepared entry player2:" + mediaPlayer);
            if (currentEntity != null) {
                final int duration = currentEntity.end_time - currentEntity.start_time;
                int time_offset = (currentTime - currentEntity.gVideoStartTime) % duration;
                mediaPlayer.seekTo(currentEntity.start_time + time_offset);
            }
            if (playMode == PlayMode.SEEK && !seekPlaying) {
                return;
            }
            if (videoPlayer != null && !videoPlayer.isRenderBlock && videoPlayer.isPlaybackStalled()) {
                mediaPlayer.start();
            }
            preparing = false;
        } catch (Exception e) {
            e.printStackTrace();
            preparing = false;
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        try {
            AppLog.info(logTag,"AudioClipService.onSeekComplete entry player:" + mediaPlayer + " mp:" + mp + " pos:" + mp.getCurrentPosition());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLog.info(logTag, "onUnbind");
        // Only the tick stops here; a player that is already playing keeps playing.
        stopTimerTask();
        return super.onUnbind(intent);
    }

    /**
     * 设置音量
     */
    public boolean setPlayerVolume(float left, float right) {
        // Each channel is clamped to 0..1, so 1.4 becomes 1 and -0.2 becomes 0. The method returns
        // false when there is no player or setVolume throws.
        if (mediaPlayer != null) {
            if (left < 0) {
                left = 0;
            } else if (left > 1) {
                left = 1;
            }
            if (right < 0) {
                right = 0;
            } else if (right > 1) {
                right = 1;
            }
            try {
                AppLog.info(null, "AudioTest AudioCLipService setVolume volume2:" + left);
                mediaPlayer.setVolume(left, right);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return false;
    }

    public synchronized void startPlay() {
        AppLog.info(logTag, "startPlay");
        // Needs soundClips first. A fresh task on a new daemon Timer runs at once and then every
        // 50 ms, because a cancelled TimerTask cannot be rescheduled.
        if (soundClips == null) return;
        seekPlaying = true;
        stopTimerTask();
        timer = new Timer(true);
        timerTask = new PlaybackTimerTask();
        timer.schedule(timerTask, 0, timerPeriod);
    }

    public synchronized void stopPlay() {
        AppLog.info(logTag, "stopPlay");
        stopTimerTask();
        stopMediaPlayer();
    }

    public class LocalBinder extends Binder {
        public AudioClipService getService() {
            return AudioClipService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    public synchronized void stopTimerTask() {
        AppLog.info(logTag, "stopTimerTask");
        preparing = false;
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 播放处理线程
     */
    private class PlaybackTimerTask extends TimerTask {
        @Override
        public void run() {
            synchronized (AudioClipService.this) {
            // Runs on the timer thread under the service lock; a tick from a cancelled task does
            // nothing.
            if (timerTask != this) return;
            AppLog.info(logTag, "Timeline--->" + currentTime + " | seekPlaying:" + seekPlaying);
            try {
                // Without a preview, the music is held paused.
                if (videoPlayer == null) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    return;
                }
                SoundEntity entity = findClipAt(currentTime);
                // Resumes an existing player, when no setup is pending, while the preview plays
                // and a clip covers currentTime.
                if (!videoPlayer.isRenderBlock && mediaPlayer != null
                        && !mediaPlayer.isPlaying()
                        && !preparing && entity != null && videoPlayer.isPlaybackStalled()) {
                    mediaPlayer.start();
                }
                syncAudioToVideo();

                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // A playing player pauses as soon as playback should stop, the preview blocks,
                    // or the preview stops playing.
                    if (!seekPlaying
                            || videoPlayer.isRenderBlock
                            || !videoPlayer.isPlaybackStalled()) {
                        mediaPlayer.pause();
                        return;
                    }
                    // Past the clip window the player is released, and a later tick builds one for
                    // whatever clip covers currentTime.
                    if (currentTime > currentEntity.gVideoEndTime){
                        stopMediaPlayer();
                        return;
                    }
                    int playPos = mediaPlayer.getCurrentPosition();
                    int length = mediaPlayer.getDuration();
                    int end_time = currentEntity.end_time;
                    int duration = currentEntity.end_time - currentEntity.start_time;
                    int axisDuration = currentEntity.gVideoEndTime - currentEntity.gVideoStartTime;
                    // When the window is shorter than the trimmed range, the end is cut to the
                    // window length; start_time 1000, end_time 5000 and a 3000 ms window give
                    // end_time 4000.
                    if (axisDuration < duration) end_time = currentEntity.start_time + axisDuration;

                    AppLog.info(logTag, "seekPlaying: " + seekPlaying
                            + " playPos:" + playPos
                            + "---end_time:" + currentEntity.end_time + "|" + end_time
                            + "---start_time:" + currentEntity.start_time
                            + "---length:" + length
                            + "---axisDura:" + axisDuration
                            + "---clipDura:" + duration
                            + "---gStart:" + currentEntity.gVideoStartTime + " | gVideoStartTimeLine:" + currentTime
                            + "---gEnd:" + currentEntity.gVideoEndTime);
                    // Looks one tick plus 10 ms ahead, so with end_time 4000 a position of 3940
                    // already counts as the end.
                    playPos += timerPeriod;
                    //如果达到音频的结束点，开始循环
                    if ((playPos + 10) >= end_time) {
                        AppLog.info(logTag, "reach end_time" + currentEntity.end_time);
                        // A looping clip seeks back to start_time when the position nears the file
                        // duration, or when the time since the window start exceeds the trimmed
                        // length. A non-looping clip just runs on.
                        if (currentEntity.isLoop) {
                            if ((playPos + 10) >= currentEntity.duration) {
                                mediaPlayer.seekTo(currentEntity.start_time);
                            } else if (currentTime - currentEntity.gVideoStartTime > duration) {
                                AppLog.info(logTag, "reach maxTimeline" + currentTime);
                                mediaPlayer.seekTo(currentEntity.start_time);
                            }
                        } else {
                            AppLog.info(logTag, "不执行循环");
                        }
                    } else {
                        if (entity == null) return;
                        if (preparing) return;
                        // Crossing into another clip (an identity check) releases the player and
                        // prepares the new clip.
                        if (entity != currentEntity) {
                            stopMediaPlayer();
                            currentEntity = entity;
                            initPlayer(currentEntity, PlayMode.NORMAL);
                        }
                    }
                } else {
                    // With no player playing, the player is rebuilt for the clip at currentTime,
                    // unless no clip is there or a setup is pending.
                    if (entity == null) return;
                    if (preparing) return;
                    currentEntity = entity;
                    initPlayer(currentEntity, PlayMode.NORMAL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
        }
    }

    /** The preview the music follows: it plays while the preview plays. */
    public void setPlayer(PreviewView player) {
        videoPlayer = player;
    }

    public void setTimeline(TimelineController tl, int time) {
        currentTime = time;
        timeline = tl;
    }

    // 音视频同步
    public void syncAudioToVideo() {
        // Works only when a timeline is set, the clip at currentTime is a video, the player is
        // playing, MediaPin's counter has reached 5 and the sound clip is camera-flagged. videoTs
        // is the video position on the timeline; audioTs maps the player position back onto the
        // timeline within the current repeat of the trimmed range.
        if (timeline == null) return;
        int selectedIndex = Integer.valueOf(timeline.getClipIndexAtTime(currentTime / 1000F));
        if (timeline.getTimelineData().getClipList() == null) return;
        VideoClip clip = (VideoClip) timeline.getTimelineData().getClipList().get(selectedIndex);
        if (clip.type != MediaType.Video) return;
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (MediaPin.hasVideoDataTimes < 5) return;
                SoundEntity entity = findClipAt(currentTime);
                if (!entity.isCamera)
                    return;

                int videoTs = (int) (clip.gVideoClipStartTime * 1000) + MediaPin.getPlayerPosition() - (int) (clip.trimStartTime * 1000);
                int audioTrimDuration = entity.end_time - entity.start_time;
                if (audioTrimDuration <= 0) audioTrimDuration = entity.duration;
                int audioClipsTime = (int) ((videoTs - entity.gVideoStartTime) / audioTrimDuration) * audioTrimDuration;
                int audioTs = entity.gVideoStartTime + audioClipsTime + (mediaPlayer.getCurrentPosition() - entity.start_time);
                // Example: gVideoClipStartTime 2.0 s, a video player position of 1500 and
                // trimStartTime 0.5 s give videoTs 3000. A clip starting at 0 with trim 1000..2000
                // gives audioClipsTime 3000, and an audio position of 1200 gives audioTs 3200.
                int gap = videoTs - audioTs;
                AppLog.info(null, "AudioClipService-11 gap:" + gap + " videoTs:" + videoTs + " audioTs:" + audioTs + " audioTrimDuration:" + audioTrimDuration + " audioClipsTime:" + audioClipsTime);
                AppLog.info(null, "AudioClipService-22 gap:" + (videoTs - entity.gVideoStartTime) + " audioClipNum:" + (videoTs - entity.gVideoStartTime) / audioTrimDuration);
                AppLog.info(null, "AudioClipService-33 gap:" + (mediaPlayer.getCurrentPosition() - entity.start_time) + " playPos:" + mediaPlayer.getCurrentPosition());
                AppLog.info(null, "AudioClipService-44 gap:(" + entity.end_time + "-" + entity.start_time + ")=" + (entity.end_time - entity.start_time) + " audioDuration:" + entity.duration);
                // gap becomes the absolute distance. A resync needs at least 200 ms of drift and
                // audio past the start of its current repeat; in the example, 200 and 3200 > 3000
                // qualify.
                if (audioTs >= videoTs)
                    gap = audioTs - videoTs;
                AppLog.info(null, "AudioClipService-55 interval:" + gap);
                if (gap >= 200 && audioTs > entity.gVideoStartTime + audioClipsTime) {
                    AppLog.info( "MUSIC_VIDEO_DEBUG", "WOWO sync interval:" + gap
                            + ",audioTs:" + audioTs
                            + ",videoTs:" + videoTs);
                    AppLog.debug("MUSIC_VIDEO_DEBUG", "WOWO sync the music? :path:" + entity.path);
                    AppLog.debug("MUSIC_VIDEO_DEBUG", "WOWO sync the music? :mCurrentPath:" + currentPath);
                    // The resync runs only when entity.path is the very string object stored as
                    // currentPath.
                    if (entity.path == currentPath) {
                        seekAudio2(videoTs, true);
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
