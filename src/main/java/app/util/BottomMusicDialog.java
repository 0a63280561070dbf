/*
 * Shows a full-screen music-setting window over an activity and previews a song through a
 * MediaPlayer owned by the caller. The caller passes the player, listener and database to the
 * constructor, sets the song with setMusicInfo and calls open, which runs show to inflate the
 * layout once, attach it and bind its views. bindViews wires the buttons and a seek bar that a
 * scheduled task keeps in step with the player. OK saves the song and hands a SoundEntity to
 * ResultListener, while cancel goes through close.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.log.ToastHelper;
import app.ralrivan.MusicDatabase;
import app.music.MusicInfo;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * 设置音乐设置对话框辅助类
 */
public class BottomMusicDialog {

    final private String tag = "MusicSetHelper";
    /**
     * 上下文对象
     */
    private Context context;

    /**
     * 添加到window的参数对象
     */
    private LayoutParams layoutParams = new LayoutParams();

    /**
     * layoutInflater
     */
    private LayoutInflater layoutInflater;

    /**
     * windowManager
     */
    private WindowManager windowManager;

    /**
     * 根节点view
     */
    private View dialogView;

    /**
     * 选中音乐名称
     */
    private TextView nameText;

    /**
     * 拖动滑动条提示播放时间
     */
    private TextView touchTipText;

    /**
     * 播放控制按钮
     */
    private Button playButton;

    /**
     * 确定按钮
     */
    private Button okButton;

    /**
     * 取消按钮
     */
    private LinearLayout cancelLayout;

    /**
     * 音量设置百分比(原音音量=100-musicVolumePercent voiceVolumePercent=100-musicVolumePercent)
     */
    private int musicVolumePercent = 50;

    /**
     * 音乐音量设置
     */
    private int voiceVolumePercent = 50;

    /**
     * 选中音乐
     */
    private MusicInfo musicInfo;

    /**
     * 是否循环播放
     */
    private boolean loopEnabled = true;

    /**
     * 选中结果监听
     */
    private ResultListener resultListener;

    /**
     * 是否显示
     */
    private boolean showing = false;

    /**
     * 保存设置的数据库
     */
    private MusicDatabase musicDatabase;

    /**
     * 播放器
     */
    private MediaPlayer mediaPlayer;

    /**
     * Only stores the references, and nothing is inflated until open. The listener and database
     * must be non-null, because close and applyMusic call them directly.
     */
    public BottomMusicDialog(Context c, MediaPlayer player, ResultListener listener, MusicDatabase db) {
        context = c;
        mediaPlayer = player;
        resultListener = listener;
        musicDatabase = db;
    }

    /**
     * A supported path becomes a SoundEntity spanning the whole loaded track, from 0 to the
     * player's duration, with loopEnabled and musicVolumePercent, which stay true and 50 because
     * nothing here changes them. An unsupported path stops the player, shows a toast and returns
     * before anything is saved or reported.
     */
    private void applyMusic(MusicInfo info, boolean fromRefrence) {
        // 不支持的音频格式
        if (!AudioFileUtils.isSupportedAudio(info.path)) {
            mediaPlayer.stop();
            ToastHelper.showText(context.getResources().getString(R.string.unsupport_audio_format), -1, 1);
            return;
        }

        SoundEntity soundEntity = new SoundEntity();
        // 配乐在视频中的开始时间为0
        soundEntity.gVideoStartTime = 0;
        soundEntity.name = info.name;
        soundEntity.path = info.path;
        soundEntity.local_path = info.path;
        soundEntity.start_time = 0;
        soundEntity.end_time = mediaPlayer.getDuration();
        soundEntity.duration = mediaPlayer.getDuration();
        soundEntity.isLoop = loopEnabled;
        soundEntity.musicset_video = musicVolumePercent;

        Intent intent = new Intent();
        intent.putExtra("item", soundEntity);

        info.last_time = System.currentTimeMillis();
        // With songId 0 and a 185000 ms track, info.duration becomes 185000 and info.time its
        // formatted text; any other songId keeps its stored length.
        if (info.songId == 0) { // songId为0时，用播放器的时长更新
            info.duration = soundEntity.duration;
            info.time = SystemUtility.getTimeMinSecFormt(info.duration);
        }
        // Saved before the listener is called. Only the second argument, 2 here and 0 from close,
        // tells this success apart from a cancel.
        musicDatabase.insert(info);
        resultListener.onResult(0, 2, intent);

        JSONObject obj = new JSONObject();
        try {
            obj.put("音乐名称", info.name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Refuses with an error toast when the context, player or activity is unusable; the context is
     * cast to Activity, so it must be one. The inflater also marks the first call, so the layout
     * is inflated once and the same view is reused on later opens.
     */
    private void show() {
        if (context == null || mediaPlayer == null || ((Activity) context).isFinishing() || VideoEditorApplication.isActivityDestroyed((Activity) context)) {
            ToastHelper.showText("Open Error!", Toast.LENGTH_SHORT);
            return;
        }
        if (layoutInflater == null) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialogView = layoutInflater.inflate(R.layout.dialog_bottom_music_setting, null);
        }

        if (windowManager == null) {
            windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }

        layoutParams.type = LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_FULLSCREEN;

        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;

        // The parent check stops a second show from adding an attached view again. bindViews still
        // runs each time, rewiring listeners and starting a fresh polling task.
        if (dialogView.getParent() == null) {
            try {
                windowManager.addView(dialogView, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showText("Open Error!", Toast.LENGTH_SHORT);
                return;
            }
        }
        bindViews(dialogView);
    }

    /**
     * Looks up the controls, gives the three buttons one shared listener, sizes the seek bar to
     * the player's duration and starts a task that copies the play position into the bar.
     */
    private void bindViews(View rootView) {
        /**
         * 选中音乐名称
         */
        nameText = rootView.findViewById(R.id.tv_musicsetting_name);

        /**
         * 拖动滑动条提示播放时间
         */
        touchTipText = rootView.findViewById(R.id.tv_touch_tip);

        /**
         * 播放控制按钮
         */
        playButton = rootView.findViewById(R.id.bt_musicsetting_item_play);

        /**
         * 确定按钮
         */
        okButton = rootView.findViewById(R.id.bt_dialog_ok);

        /**
         * 取消按钮
         */
        cancelLayout = rootView.findViewById(R.id.bt_dialog_cancel);

        /**
         * 播放范围滑动条
         */
        seekBar = rootView.findViewById(R.id.music_rangeseekbar);

        ButtonClickListener ccl = new ButtonClickListener();
        cancelLayout.setOnClickListener(ccl);
        okButton.setOnClickListener(ccl);
        playButton.setOnClickListener(ccl);

        playButton.setSelected(true);

        if (musicInfo != null) {
            nameText.setText(musicInfo.name);
            try {
                duration = (int) mediaPlayer.getDuration();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Progress is in milliseconds: a 200000 ms track gives a bar from 0 to 200000, starting at
        // 0 with a resume position of 0.
        playPosition = 0;
        seekBar.setMax(mediaPlayer.getDuration());
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Fires for user drags and for the polling task's updates alike, so the tip text
                // follows the bar either way.
                touchTipText.setText(SystemUtility.getTimeMinSecFormt(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // While this flag is set, the polling task leaves the thumb alone, so the thumb
                // does not jump back under the finger.
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(bar.getProgress());
                    playPosition = bar.getProgress();
                }
                seeking = false;
            }
        });
        // 创建ScheduledExecutorService
        scheduler = Executors.newScheduledThreadPool(5);
        scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                // 每隔20毫秒同步一次播放进度，拖动时不更新
                if (!seeking) {
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                }
            }
        }, 0, 20, TimeUnit.MILLISECONDS);
    }

    private ScheduledExecutorService scheduler;

    private AppCompatSeekBar seekBar;

    private boolean seeking = false;

    private int playPosition;

    private int duration;

    /**
     * Stops the player only if it is playing and removes the window only if it is attached. It
     * then clears showing, reports the cancel result with a null intent and stops the polling
     * task. The cancel button also reaches this method.
     */
    public void close() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (windowManager != null && dialogView != null && dialogView.getParent() != null) {
            windowManager.removeViewImmediate(dialogView);
        }
        showing = false;
        resultListener.onResult(Activity.RESULT_CANCELED, 0, null);
        scheduler.shutdown();
    }

    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.bt_dialog_cancel:
                    close();
                    break;
                // OK tears the window down itself instead of calling close, so the listener never
                // gets the cancel result. The window is removed even when applyMusic rejected the
                // file.
                case R.id.bt_dialog_ok:
                    /**
                     * 应用设置音乐
                     */
                    applyMusic(musicInfo, false);
                    /**
                     * 退出界面
                     */
                    windowManager.removeViewImmediate(dialogView);
                    showing = false;
                    scheduler.shutdown();
                    break;

                // Resume seeks to playPosition: where the song was paused or last dragged to.
                case R.id.bt_musicsetting_item_play:
                    // Pausing saves the position first: pausing at 42000 ms makes the next press
                    // seek to 42000 before start.
                    if (mediaPlayer.isPlaying()) {
                        playPosition = mediaPlayer.getCurrentPosition();
                        mediaPlayer.pause();
                        playButton.setSelected(false);
                    } else {
                        mediaPlayer.seekTo(playPosition);
                        mediaPlayer.start();
                        playButton.setSelected(true);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Fills only an empty slot: a new player is ignored while one is held, and null is never
     * stored.
     */
    public void setMediaPlayer(MediaPlayer player) {
        if (mediaPlayer == null && player != null)
            mediaPlayer = player;
    }

    public void setMusicInfo(MusicInfo info) {
        musicInfo = info;
    }

    /**
     * Requires a song with a path from setMusicInfo; otherwise the call does nothing.
     */
    public void open() {
        if (musicInfo != null && musicInfo.path != null) {
            showing = true;
            show();
        }
    }

    /**
     * Receives (0, 2, an intent carrying the SoundEntity under "item") after an accepted OK, and
     * (RESULT_CANCELED, 0, null) from close.
     */
    public static interface ResultListener {
        public void onResult(int requestCode, int resultCode, Intent data);
    }
}
