/*
 * Bound, sticky service that owns one MediaPlayer for an effect clip, created in onCreate and torn
 * down by stopPlayback or onDestroy. The player callbacks log events and clear the playing flag on
 * error. onPrepared seeks to the clip position matching timelinePos and starts only when the
 * preview view is ready, not render-blocked and stalled. stopPlayback cancels the timer before
 * releasing the player, while onUnbind cancels only the timer and leaves the player for onDestroy.
 */
package com.obsavel.videoeditor.service;

import app.log.AppLog;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import app.camera.media.TimelineController;

import java.util.Timer;

import model.FxSoundEntity;

import app.config.FxVolumeManager;

import app.camera.store.PreviewView;

public class FxSoundService extends Service implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener {
	private enum FxPlayMode {
		NORMAL, SEEK
	};

	private final String TAG = "FxSoundService";
	private Timer timer = null;
	private final int maxOffset = 10;
	private boolean playing = false;
	private PreviewView view;
	private MediaPlayer mediaPlayer;
	private boolean viewReady = false;
	private TimelineController editorState =null;
	private String currentPath = null;
	private FxSoundEntity clip=null;
  private FxPlayMode mode=FxPlayMode.NORMAL;
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private final IBinder binder = new FxSoundBinder();
	private int timelinePos;

	public class FxSoundBinder extends Binder {

	}

	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = new MediaPlayer();
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		AppLog.info(TAG,
				"AudioClipService.onCompletion entry player1:" + player);
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		AppLog.info(
				TAG,
				"AudioClipService.onError entry player:" + mediaPlayer
						+ " what:" + what + " extra:" + extra);
		playing = false;
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		AppLog.info(TAG, "AudioClipService.onPrepared entry player1:"+ mediaPlayer);
		try {
			if(mediaPlayer!=null&&!mediaPlayer.isPlaying()){
				AppLog.info(TAG,"AudioClipService.onPrepared entry player2:"+ mediaPlayer);
				if(clip!=null){
					int len = clip.end_time - clip.start_time;
					// The timeline offset wraps within the clip length; with start_time 1000,
					// end_time 4000, gVideoStartTime 2000 and timelinePos 7500, len is 3000,
					// offset is 5500 % 3000 = 2500 and the seek goes to 3500. A zero-length clip
					// makes the modulo throw, and the catch below then sets playing to false.
					int offset = (timelinePos - clip.gVideoStartTime) % len;				
					mediaPlayer.seekTo(clip.start_time+offset);					
				}
				// Before the view is ready the player is left seeked but unstarted, and playing is
				// not touched.
				if(!viewReady) return;
				AppLog.info(TAG,"onPrepared--->"+timelinePos+" | myView--->"+(view==null?"=false":view.isRenderBlock));
				if(view!=null&&!view.isRenderBlock&&view.isPlaybackStalled())
				    mediaPlayer.start();
			    playing=false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			playing = false;
		}
	}
	
	/**
	 * The player is stopped before release and any error from either is ignored; nulling the field
	 * makes later calls skip this block, and the fade flag on channel 1 is cleared even when there
	 * was no player.
	 */
	private synchronized void releasePlayer() {
		AppLog.info(TAG, "stopMediaPlayer");
		playing = false;
		if (mediaPlayer != null) {
			clip=null;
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

	public synchronized void stopPlayback(){
		AppLog.info(TAG, "stopPlay");
		cancelTimerTask();
		releasePlayer();
	}

	/**
	 * Nulling the timer lets a later schedule create a fresh Timer, since a cancelled Timer cannot
	 * take new tasks.
	 */
	public synchronized void cancelTimerTask() {
		AppLog.info(TAG, "stopTimerTask");
		playing = false;
		if (timer != null) {
			timer.purge();
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public synchronized void onDestroy() {
		AppLog.info(TAG, "onDestroy");
		stopPlayback();
		
	}

	@Override
	public boolean onUnbind(Intent intent) {
		AppLog.info(TAG, "onUnbind");
		cancelTimerTask();
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return Service.START_STICKY;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		try {
			AppLog.info(TAG, "AudioClipService.onSeekComplete entry player:"
					+ mediaPlayer + " mp:" + mp + " pos:"
					+ mp.getCurrentPosition());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
