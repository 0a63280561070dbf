/*
 * Plays sound clips in step with a preview timeline. setSoundClips supplies the clips, and
 * startPlayback runs a 50 ms timer task that looks up the clip at the current timeline position,
 * prepares a player for it through initPlayer, and then starts, pauses, loops or releases that
 * player according to the preview view and the clip bounds. seekPlayback jumps to a position,
 * either reseeking the current clip or preparing a new one in SEEK mode, where onPrepared starts
 * playback only if autoPlay is set. The timeline is written only by callers; the task reads it but
 * never advances it. The preparing flag stops initialisations from overlapping.
 */
package com.obsavel.videoeditor.service;

import app.log.AppLog;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import app.camera.store.PreviewView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.dradelor.videoeditor.database.SoundEntity;

import app.config.FxVolumeManager;

public class VoiceClipService extends Service implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener {
	private enum VoiceClipPlayMode {
		NORMAL, SEEK
	};

	private final String TAG = "VoiceClipService";
	private MediaPlayer mediaPlayer;
	private Timer timer = null;
	private PlaybackTask playbackTask = null;
	/**
	 * Set by initPlayer and cleared by onPrepared, onError, a failed prepare, releasePlayer or
	 * cancelTimerTask; while set, the task and initPlayer do not start another preparation.
	 */
	private boolean preparing = false;
	private PreviewView view;
	private ArrayList<SoundEntity> soundClips;
	private SoundEntity currentSound;
	private VoiceClipPlayMode playMode = VoiceClipPlayMode.NORMAL;
	private boolean autoPlay;
	/**
	 * Serves both as the timer period and as the step added to the play position when checking
	 * whether the clip end is near.
	 */
	private final int stepMs = 50;

	private int timeline;// 播放点位置

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private final IBinder binder = new VoiceClipBinder();

	public class VoiceClipBinder extends Binder {

		public VoiceClipService getService() {
			return VoiceClipService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = new MediaPlayer();
	}

	/**
	 * 初始化播放器
	 * 
	 * @param clip
	 * @param mode
	 *            播放模式
	 * @return 初始化状态
	 */
	private synchronized int initPlayer(SoundEntity clip, VoiceClipPlayMode mode) {
		// A call made while another preparation is pending returns 0 and leaves the player and
		// currentSound unchanged.
		if (preparing)
			return 0;
		preparing = true;
		playMode = mode;
		AppLog.info(TAG, "initPlayer");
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
			mediaPlayer.setDataSource(clip.path);
			// Volume is the complement of musicset_video as a fraction; for example 30 gives 0.7
			// on both channels.
			mediaPlayer
					.setVolume((100 - clip.musicset_video) / 100.0f,
							(100 - clip.musicset_video) / 100.0f);
			currentSound = clip;
			mediaPlayer.setLooping(clip.isLoop);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			preparing = false;
			return 0;
		}
		// Returns 1 after a successful prepare and 0 when it was skipped or failed, which
		// seekPlayback uses to roll back currentSound.
		return 1;
	}

	private void releasePlayer() {
		AppLog.info(TAG, "stopMediaPlayer");
		preparing = false;
		if (mediaPlayer != null) {
			currentSound = null;
			// As in initPlayer, errors from stop on a player in a state that does not allow it
			// are ignored.
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		AppLog.info(TAG,
				"VoiceClipService.onCompletion entry player1:" + player);
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		AppLog.info(
				TAG,
				"VoiceClipService.onError entry player:" + mediaPlayer
						+ " what:" + what + " extra:" + extra);
		preparing = false;
		// Returning false makes MediaPlayer go on to call onCompletion.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		AppLog.info(TAG,
				"VoiceClipService.onPrepared entry player1:" + mediaPlayer);
		try {
			if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
				AppLog.info(TAG, "VoiceClipService.onPrepared entry player2:"
						+ mediaPlayer);
				if (currentSound != null) {
					int len = currentSound.end_time - currentSound.start_time;
					// Same wrap as in seekPlayback, but without the zero-length guard; a zero len
					// throws here and the catch clears preparing.
					int offset = (timeline - currentSound.gVideoStartTime) % len;
					AppLog.info(TAG, "VoiceClipService.onPrepared offset:"
							+ offset);
					AppLog.info(TAG, "1111111111重新指向起点--->" + offset);
					mediaPlayer.seekTo(currentSound.start_time + offset);

				}
				// A seek without autoPlay leaves the player positioned but paused, and preparing
				// stays set until a stop, pause or release clears it.
				if (playMode == VoiceClipPlayMode.SEEK && !autoPlay) {
					return;
				}
				if (!(view == null || view.isRenderBlock || !view.isPlaybackStalled()))
					mediaPlayer.start();
				preparing = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			preparing = false;
		}
	}

	public synchronized void startPlayback() {
		AppLog.info(TAG, "startPlay");
		// Without a clip list nothing is scheduled. Any earlier timer is cancelled first so that
		// only one task ticks; the daemon timer fires at once and then every stepMs.
		if(soundClips==null) return;
		cancelTimerTask();
		timer = new Timer(true);
		playbackTask = new PlaybackTask();
		timer.schedule(playbackTask, 0, stepMs);
	}

	public synchronized void stopPlayback() {
		AppLog.info(TAG, "stopPlay");
		releasePlayer();
		cancelTimerTask();
	}

	public synchronized void pausePlayback() {
		AppLog.info(TAG, "pausePlay");
		// The timer is cancelled first so that the next tick cannot restart the player right after
		// the pause.
		cancelTimerTask();
		try {
			if (mediaPlayer != null&&mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Nulling playbackTask makes any tick still waiting for the lock return early, because run
	 * checks that it is still the current task.
	 */
	public void cancelTimerTask() {
		AppLog.info(TAG, "stopTimerTask");
		preparing = false;
		if (timer != null) {
			timer.purge();
			timer.cancel();
			timer = null;
		}
		if (playbackTask != null) {
			playbackTask.cancel();
			playbackTask = null;
		}
	}

	@Override
	public void onDestroy() {
		AppLog.info(TAG, "onDestroy");
		stopPlayback();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		cancelTimerTask();
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_STICKY;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		try {
			AppLog.info(TAG, "VoiceClipService.onSeekComplete entry player:"
					+ mediaPlayer + " mp:" + mp + " pos:"
					+ mp.getCurrentPosition());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class PlaybackTask extends TimerTask {

		@Override
		public void run() {
			synchronized (VoiceClipService.this) {
			// Runs on the timer thread under the service lock; a tick from a cancelled task does
			// nothing.
			if (playbackTask != this) return;
			AppLog.info(TAG, "Timeline--->" + timeline);

			try {

				// With no preview attached the voice cannot follow it, so any playing sound is
				// paused.
				if (view == null) {

					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
					return;
				}
				SoundEntity clip = findSoundAt(timeline);
				//音效不播放时候的处理逻辑
				if (!view.isRenderBlock && mediaPlayer != null
						&& !mediaPlayer.isPlaying() && preparing == false) {
					// A stalled, non-blocked preview with a clip under the timeline resumes an
					// idle player that is not preparing.
					if (clip != null && view.isPlaybackStalled())
						mediaPlayer.start();
				}

				// With nothing playing, the clip under the timeline, if any, is prepared, and the
				// tick ends there; starting happens in onPrepared or on a later tick.
				if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
					if (clip == null) {
						return;
					} else if (preparing)
						return;
					currentSound = clip;
					initPlayer(currentSound, VoiceClipPlayMode.NORMAL);
					return;
				}
				if (view.isRenderBlock) {
					mediaPlayer.pause();
					return;
				}
				// Once the timeline passes the clip's end on the video axis, the player is
				// released, so the next tick can pick up a following clip.
				if (timeline > currentSound.gVideoEndTime) {
					releasePlayer();
					return;
				}
				AppLog.info(TAG, "是否循环--->:" + currentSound.isLoop);
				int playPos = mediaPlayer.getCurrentPosition();
				int tmpLength = mediaPlayer.getDuration();
				// The clip's end_time is overwritten with the real media duration from the player,
				// which affects the len and end values below.
				if (clip.end_time != tmpLength) {
					clip.end_time = tmpLength;
				}
				// end is the earlier of the clip end and start_time plus its span on the timeline;
				// for example start_time 0, end_time 10000, gVideoStartTime 2000 and gVideoEndTime
				// 8000 give axisDura 6000 and end 6000.
				int len = currentSound.end_time - currentSound.start_time;
				int axisDura = currentSound.gVideoEndTime-currentSound.gVideoStartTime;
				int end = currentSound.end_time;
				if(axisDura<len)
					end = currentSound.start_time+axisDura;
				
				AppLog.info(TAG, "playPos:" + playPos + "---end_time:"
						+ currentSound.end_time + "|"+end+"---start_time:" + currentSound.start_time
						+ "---length:" + tmpLength+"---axisDura:"+axisDura+"---clipDura:"+len
						+"---gStart:"+currentSound.gVideoStartTime+"---gEnd:"+currentSound.gVideoEndTime);
				// The check looks one step ahead with a 10 ms margin; with playPos 5945 and end
				// 6000, 5995 + 10 = 6005 counts as reaching the end.
				if ((playPos += stepMs) + 10 >= end) {
					AppLog.info(TAG,
							"reach end_time" + currentSound.end_time);
					if (currentSound.isLoop) {
						// A looping clip rewinds to start_time when it nears its full duration, or
						// when the timeline has run more than one clip length past the clip's
						// start.
						if (playPos + 10 >= currentSound.duration) {
							mediaPlayer.seekTo(currentSound.start_time);
						} else if (timeline
								- currentSound.gVideoStartTime > len) {
							// 超过了最大的剪辑时间
							AppLog.info(TAG, "reach maxTimeline" + timeline);
							mediaPlayer.seekTo(currentSound.start_time);
						}
					} else {
						AppLog.info(TAG, "不执行循环--->");
					}
				} else {
					if (preparing)
						return;
					// Before the end, a change of clip under the timeline releases the current
					// player and prepares the new clip.
					if (clip != currentSound) {
						releasePlayer();
						currentSound = clip;
						initPlayer(currentSound, VoiceClipPlayMode.NORMAL);
						return;
					}
				}
			} catch (Exception e) {
			}
			}
		}

	}

	/**
	 * Returns the first clip in list order whose half-open range [gVideoStartTime, gVideoEndTime)
	 * holds the position; with clips [0,5000) and [5000,9000), position 5000 gives the second.
	 * Returns null when no clip matches or no list is set.
	 */
	public SoundEntity findSoundAt(int gVideoPos) {
		if (soundClips == null)
			return null;
		for (SoundEntity clip : soundClips) {
			if (gVideoPos >= clip.gVideoStartTime
					&& gVideoPos < clip.gVideoEndTime) {
				return clip;
			}
		}
		return null;
	}

	/**
	 * Stores autoPlay and the timeline before the lookup so that onPrepared sees them. The method
	 * returns the autoPlay argument whenever a clip is found, and false otherwise.
	 */
	public synchronized boolean seekPlayback(int seekStart, boolean autoPlay) {
		this.autoPlay = autoPlay;
		this.timeline = seekStart;
		SoundEntity newObj = findSoundAt(timeline);
		if (newObj == null) {
			releasePlayer();
			return false;
		} else if (newObj.equals(currentSound)) {
			if (mediaPlayer != null) {
				int len = newObj.end_time - newObj.start_time;
				int offset = 0;
				// The len check leaves the offset at 0 for a zero-length clip, so the seek goes to
				// start_time instead of throwing.
				if (len > 0) {
					offset = (timeline - newObj.gVideoStartTime) % len;
					AppLog.info(TAG, "offset:" + offset);
				}
				mediaPlayer.seekTo(newObj.start_time + offset);
			}
		} else {
			SoundEntity previousSound = currentSound;
			currentSound = newObj;
			// If initPlayer skips or fails and nothing else has replaced currentSound, the
			// previous clip is restored so the state matches the player that was kept.
			if (initPlayer(currentSound, VoiceClipPlayMode.SEEK) == 0 && currentSound == newObj) currentSound = previousSound;
		}
		return autoPlay;
	}

	/** The preview the voice follows: it plays while the preview plays. */
	public void setPlayer(PreviewView player) {
		view = player;
	}

	public void setTimeline(int timeline) {
		this.timeline = timeline;
	}

	public synchronized void setSoundClips(ArrayList<SoundEntity> list) {
		soundClips = list;
		// Any new list, including null, resets the timeline to 0; with null, startPlayback does
		// nothing.
		timeline = 0;
		if (list == null)
			return;
		AppLog.info(TAG, "mSoundClips--->" + soundClips.size());
		for (SoundEntity soundEntity : soundClips) {
			AppLog.info(TAG, "mSoundClips--->" + soundEntity.gVideoStartTime
					+ "--" + soundEntity.start_time + "--"
					+ soundEntity.gVideoEndTime + "---" + soundEntity.isLoop);
		}
	}

    /**
     * Returns true only when a player exists and setVolume does not throw; values go straight to
     * MediaPlayer, which expects 0.0 to 1.0.
     */
    public boolean setClipVolume(float leftVolume, float rightVolume)
    {
        try
        {
            if (mediaPlayer != null)
            {
                mediaPlayer.setVolume(leftVolume, rightVolume);
                return true;
            }
        }
        catch (Exception e)
        {

        }
        return false;

    }
}
