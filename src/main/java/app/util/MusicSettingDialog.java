/*
 * Previews a Material's audio in a full-screen window and lets the user trim a start–end range,
 * toggle looping and set a volume percentage before applying it. The constructor creates an
 * FxFilterC player with this object as its PlayerListener and opens a MusicDatabase. open loads
 * the material's path into the player, then show inflates, attaches and binds the views, so
 * durations read during binding come from that file. While the preview plays, onPlaybackProgress
 * keeps playback inside the range. OK turns startTime, endTime, loopEnabled and musicVolumePercent
 * into a SoundEntity, saves a matching MusicInfo and passes the entity to MusicSelectedListener.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.log.AppLog;
import app.log.ToastHelper;
import app.ralrivan.MusicDatabase;
import app.music.MusicInfo;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.MusicRangeSeekBar;

import java.util.Date;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * 设置音乐设置对话框辅助类
 */
public class MusicSettingDialog implements FxFilterC.PlayerListener {

    /**
     * 上下文对象
     */
    private Context context;

    /**
     * 添加到window的参数对象
     */
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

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
     * 总播放时间
     */
    private TextView playTimeText;

    /**
     * 开始播放时间
     */
    private TextView startTimeText;

    /**
     * 结束播放时间
     */
    private TextView endTimeText;

    /**
     * 拖动滑动条提示播放时间
     */
    private TextView touchTipText;

    /**
     * 原音音量设置
     */
    private TextView musicVolumeText;

    /**
     * 音乐音量设置
     */
    private TextView voiceVolumeText;

    /**
     * 播放控制按钮
     */
    private Button playButton;

    /**
     * 循环播放控制按钮
     */
    private ImageView loopImage;

    /**
     * 确定按钮
     */
    private Button okButton;

    /**
     * 取消按钮
     */
    private LinearLayout cancelLayout;

    /**
     * 播放范围滑动条
     */
    private MusicRangeSeekBar rangeSeekBar;

    /**
     * 音量设置滑动条
     */
    private SeekBar voiceSeekBar;

    /**
     * 试听player
     */
    private FxFilterC player;

    /**
     * 原音音量
     */
    private float voiceVolume;

    /**
     * 音乐音量
     */
    private float musicVolume;

    /**
     * 播放范围开始时间
     */
    private int startTime;

    /**
     * 播放范围结束时间
     */
    private int endTime;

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
    private Material material;

    /**
     * 是否循环播放
     */
    private boolean loopEnabled = true;

    /**
     * 选中结果监听
     */
    private MusicSelectedListener listener;

    /**
     * 是否显示
     */
    private boolean showing = false;

    /**
     * 拖动开始时，试听音乐是否在播放
     */
    private boolean resumeAfterSeek;

    /**
     * 播放时长设置
     */
    private Button durationButton;

    /**
     * 保存设置的数据库
     */
    private MusicDatabase musicDatabase;

    /**
     * The player exists from construction, before any view. open and applyMusic need material to
     * be non-null, and applyMusic also needs the listener.
     */
    public MusicSettingDialog(Context context, Material material, MusicSelectedListener listener) {
        this.context = context;
        this.material = material;
        this.listener = listener;
        player = FxFilterC.create(this);
        musicDatabase = new MusicDatabase(context);
    }

    /**
     * Copies name, path and full duration from the entity into a new MusicInfo, fills the artist
     * fields with fixed text and uses the current time as last use. songId 0 is the value for
     * which BottomMusicDialog.applyMusic later replaces the duration with its player's length.
     */
    private MusicInfo createMusicInfo(SoundEntity e) {

        MusicInfo musicInfo = new MusicInfo();
        musicInfo.name = e.name;
        musicInfo.artist = "artist";
        musicInfo.time = SystemUtility.getTimeMinSecFormt(e.duration);
        musicInfo.duration = e.duration;
        musicInfo.albumArtist = "artist";
        musicInfo.express = "";
        musicInfo.musicName = e.name;
        musicInfo.musicUser = "artist";
        musicInfo.songId = 0;
        musicInfo.albumId = 0;
        musicInfo.path = e.path;
        musicInfo.last_time = new Date().getTime();
        musicInfo.type = false;
        musicInfo.isplay = false;

        return musicInfo;
    }

    /**
     * Called on every show, so it resets range, volume and listeners each time. All four clickable
     * controls share one ControlClickListener.
     */
    private void bindViews(View rootView) {
        /**
         * 选中音乐名称
         */
        nameText = rootView.findViewById(R.id.tv_musicsetting_name);

        /**
         * 总播放时间
         */
        playTimeText = rootView.findViewById(R.id.tv_music_playtime);

        /**
         * 开始播放时间
         */
        startTimeText = rootView.findViewById(R.id.tx_music_starttime);

        /**
         * 结束播放时间
         */
        endTimeText = rootView.findViewById(R.id.tx_music_endtime);

        /**
         * 拖动滑动条提示播放时间
         */
        touchTipText = rootView.findViewById(R.id.tv_touch_tip);

        /**
         * 原音音量设置
         */
        musicVolumeText = rootView.findViewById(R.id.tx_voice_musicset1);

        /**
         * 音乐音量设置
         */
        voiceVolumeText = rootView.findViewById(R.id.tx_voice_musicset2);

        /**
         * 播放控制按钮
         */
        playButton = rootView.findViewById(R.id.bt_musicsetting_item_play);

        /**
         * 循环播放控制按钮
         */
        loopImage = rootView.findViewById(R.id.bt_musicopen_loop);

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
        rangeSeekBar = rootView.findViewById(R.id.music_rangeseekbar);

        /**
         * 音量设置滑动条
         */
        voiceSeekBar = rootView.findViewById(R.id.voice_seekbar);

        ControlClickListener ccl = new ControlClickListener();
        cancelLayout.setOnClickListener(ccl);
        okButton.setOnClickListener(ccl);
        playButton.setOnClickListener(ccl);
        loopImage.setOnClickListener(ccl);

        playButton.setSelected(true);

        // With a material, the name is shown and musicVolumePercent is set back to 50, so a volume
        // chosen before reopening is dropped.
        if (material != null) {
            nameText.setText(material.getMaterial_name());
            playTimeText.setText("--/--");
            endTime = player.getDuration();
            musicVolumePercent = 50;
        }

        // loopEnabled is not reset here, so the icon keeps the state from a previous opening.
        if (loopEnabled) {
            loopImage.setBackgroundResource(R.drawable.music_setting_loop_open);
        } else {
            loopImage.setBackgroundResource(R.drawable.music_setting_loop_close);
        }

        /**
         * 设置 rangeseekbar
         */
        rangeSeekBar.setOnRangeSeekBarChangeListener(new MusicRangeSeekBar.OnRangeSeekBarChangeListener<Number>() {
            // Min and max are percentages of the track, turned into milliseconds: min 25 and max
            // 50 on a 200000 ms track give startTime 50000 and endTime 100000. A down event
            // returns before these values are read.
            @Override
            public void onRangeSeekBarValuesChanged(MusicRangeSeekBar<Number> bar, int thumbIndex,
                                                    Number minValue, Number maxValue, int action) {
                // Events with thumbIndex -1 are ignored, so they neither pause the preview nor
                // move the range.
                if (thumbIndex == -1) {
                    return;
                }

                if (action == MotionEvent.ACTION_DOWN) {
                    // 按下时记录试听播放状态并暂停
                    resumeAfterSeek = player.isPlaying();
                    player.pause();
                    // The progress marker goes back to the left edge while a thumb is held.
                    rangeSeekBar.setProgress(0.0f);
                    return;
                }
                int duration = player.getDuration();
                startTime = (int) (minValue.floatValue() / 100.0f * duration);
                endTime = (int) (maxValue.floatValue() / 100.0f * duration);
                maxValue.floatValue();

                // When the range is under 1000 ms, the thumb not being moved is pushed away:
                // moving thumb 0 extends the end, and moving the other thumb pulls the start back.
                // At a track edge the pair is pinned instead. On a 200000 ms track, start 199500
                // with end 199800 becomes 199000 to 200000, and start 0 with end 400 on the other
                // thumb becomes 0 to 1000.
                if ((endTime - startTime) < 1000) {

                    // 保证开始位置与结束位置至少相差1秒
                    if (thumbIndex == 0) {
                        endTime = endTime + 1000;
                        if (endTime > duration) {
                            endTime = duration;
                            startTime = duration - 1000;
                            rangeSeekBar.setNormalizedMinValue(startTime / (float) duration);
                        }
                        rangeSeekBar.setNormalizedMaxValue(endTime / (float) duration);
                    } else {
                        startTime = startTime - 1000;
                        if (startTime < 0) {
                            startTime = 0;
                            endTime = 1000;
                            rangeSeekBar.setNormalizedMaxValue(endTime / (float) duration);
                        }
                        rangeSeekBar.setNormalizedMinValue(startTime / (float) duration);
                    }
                }
                // The tip shows the range length: a range from 50000 to 100000 shows the formatted
                // 50000.
                startTimeText.setText(SystemUtility.getTimeMinSecFormt(startTime));
                endTimeText.setText(SystemUtility.getTimeMinSecFormt(endTime));
                touchTipText.setText(SystemUtility.getTimeMinSecFormt(endTime - startTime));
                // Only when the finger lifts or the gesture is cancelled, and only with a listener
                // set, does the player seek to the new start. It restarts only if it was playing
                // at touch-down.
                if ((action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) && listener != null) {
                    player.seekTo(startTime);

                    if (resumeAfterSeek) {
                        touchTipText.setText(SystemUtility.getTimeMinSecFormt(startTime));
                        player.start();
                    }
                }

            }
        });

        // The range is reset to the whole track on every bind, and endTime to the player's
        // duration, overriding the value set in the material branch above.
        rangeSeekBar.setNormalizedMinValue(0);
        rangeSeekBar.setNormalizedMaxValue(1);

        startTime = 0;
        endTime = player.getDuration();
        startTimeText.setText(SystemUtility.getTimeMinSecFormt(startTime));
        endTimeText.setText(SystemUtility.getTimeMinSecFormt(endTime));

        // The two labels always sum to 100: the music percentage and its complement.
        musicVolumeText.setText(String.valueOf(musicVolumePercent) + "%");
        voiceVolumeText.setText(String.valueOf(100 - musicVolumePercent) + "%");

        voiceSeekBar.setMax(100);
        voiceSeekBar.setProgress(musicVolumePercent);
        voiceSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (player != null) {
                            // The player's volume is the complement of the bar: progress 30 gives
                            // p 70 and volume 0.7 on both channels. Progress 100 gives p 0, which
                            // is refused with a toast and reset to 50 on the bar, labels and
                            // volume.
                            float p = 100 - seekBar.getProgress();
                            if (p <= 0) {
                                ToastHelper.showText(context.getResources()
                                                .getString(R.string.invalid_volume_setting1),
                                        -1, 1);
                                // setProgress calls onProgressChanged with fromUser false. That
                                // brings musicVolumePercent back to 50 but does not touch the
                                // labels, hence the explicit label updates.
                                seekBar.setProgress(50);
                                musicVolumeText.setText(String.valueOf(50) + "%");
                                voiceVolumeText.setText(String.valueOf(50) + "%");
                                p = 50;
                            }
                            voiceVolume = p;
                            voiceVolume = voiceVolume / 100;
                            player.setVolume(voiceVolume, voiceVolume);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Labels follow only user drags; code that changes the bar sets its own
                        // labels.
                        if (fromUser) {
                            musicVolumeText.setText(String.valueOf(progress) + "%");
                            voiceVolumeText.setText(String.valueOf(100 - progress) + "%");
                        }
                        // The stored percentages and both volume fractions follow every change,
                        // but the player only receives a new volume when the touch ends.
                        musicVolumePercent = seekBar.getProgress();
                        voiceVolumePercent = 100 - seekBar.getProgress();
                        voiceVolume = 100 - seekBar.getProgress();
                        voiceVolume = voiceVolume / 100;
                        musicVolume = seekBar.getProgress();
                        musicVolume = musicVolume / 100;
                    }
                });

        durationButton = rootView.findViewById(R.id.bt_duration_selection);
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationPicker();
            }
        });

    }

    private void showDurationPicker() {
        if (player == null) return;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] range = (int[]) v.getTag();
                boolean change = false;
                if (range[0] != startTime) {
                    startTime = range[0];
                    startTimeText.setText(SystemUtility.getTimeMinSecFormt(startTime));
                    rangeSeekBar.setNormalizedMinValue((float) startTime / (float) player.getDuration());
                    change = true;
                }
                if (range[1] != endTime) {
                    endTime = range[1];
                    rangeSeekBar.setNormalizedMaxValue((float) endTime / (float) player.getDuration());
                    endTimeText.setText(SystemUtility.getTimeMinSecFormt(endTime));
                    change = true;
                }
                if (change) {
                    player.seekTo(startTime);
                    rangeSeekBar.setProgress(0);
                    if (!player.isPlaying()) {
                        touchTipText.setText(SystemUtility.getTimeMinSecFormt(endTime - startTime));
                    }
                }
            }
        };
        rangeSeekBar.getProgress();
    }

    public class ControlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                // Cancelling stops the preview, playing or paused, and removes the window. No
                // result is sent to the listener.
                case R.id.bt_dialog_cancel:
                    if (player != null) {
                        player.stop();
                    }
                    /**
                     * 退出界面
                     */
                    if (windowManager != null && dialogView != null) {
                        windowManager.removeViewImmediate(dialogView);
                    }
                    showing = false;
                    break;
                // OK removes the window whether or not applyMusic accepted the file; the player is
                // stopped inside applyMusic in both cases.
                case R.id.bt_dialog_ok:
                    /**
                     * 应用设置音乐
                     */
                    applyMusic(material, false);
                    /**
                     * 退出界面
                     */
                    windowManager.removeViewImmediate(dialogView);
                    break;

                // Resume always seeks to startTime rather than the paused spot, keeping the
                // preview inside the range: pausing at 80000 ms with start 50000 restarts at
                // 50000.
                case R.id.bt_musicsetting_item_play:
                    if (player.isPlaying()) {
                        player.pause();
                        playButton.setSelected(false);
                    } else {
                        player.seekTo(startTime);
                        player.start();
                        playButton.setSelected(true);
                    }

                    break;

                // Only flips the flag and icon; applyMusic reads the flag when it builds the
                // entity.
                case R.id.bt_musicopen_loop:
                    loopEnabled = !loopEnabled;
                    if (loopEnabled) {
                        loopImage.setBackgroundResource(R.drawable.music_setting_loop_open);
                    } else {
                        loopImage.setBackgroundResource(R.drawable.music_setting_loop_close);
                    }

                    break;

                default:
                    break;
            }

        }

    }

    /**
     * The duration is read before the player is stopped and is used for the entity. The player
     * stops in every case; an unsupported path then shows a toast and returns without saving or
     * notifying the listener.
     */
    private void applyMusic(Material material, boolean fromRefrence) {
        int newDuration = player.getDuration();
        player.stop();
        // 不支持的音频格式
        if (!AudioFileUtils.isSupportedAudio(material.getMusicPath())) {
            ToastHelper.showText(context.getResources().getString(R.string.unsupport_audio_format), -1, 1);
            return;
        }

        SoundEntity soundEntity = new SoundEntity();
        // 配乐在视频中的开始时间为0
        soundEntity.gVideoStartTime = 0;
        soundEntity.name = material.getMaterial_name();
        soundEntity.path = material.getMusicPath();
        soundEntity.local_path = material.getMusicPath();
        soundEntity.start_time = startTime;

        // 结束时间无效时使用整首时长
        if (endTime <= startTime) {
            soundEntity.end_time = newDuration;
        } else {
            soundEntity.end_time = endTime;
        }

        // duration stays the full track length even when start_time and end_time pick a part: a
        // range of 50000 to 100000 on a 200000 ms track keeps duration 200000.
        soundEntity.duration = newDuration;
        soundEntity.isLoop = loopEnabled;
        soundEntity.musicset_video = musicVolumePercent;

        // The saved record uses the entity's name, path and full duration, not the trimmed range.
        MusicInfo musicInfo = createMusicInfo(soundEntity);
        musicDatabase.insert(musicInfo);

        Intent intent = new Intent();
        intent.putExtra("item", soundEntity);
        // The listener gets the entity under the key "item".
        listener.onMusicSelected(intent);
    }

    /**
     * Refuses with an error toast when the context, player or activity is unusable; the context is
     * cast to Activity, so it must be one. The layout is inflated only on the first call, and the
     * same view is reused afterwards.
     */
    private void show() {
        if (context == null || player == null || ((Activity) context).isFinishing() || VideoEditorApplication.isActivityDestroyed((Activity) context)) {
            ToastHelper.showText("Open Error!", Toast.LENGTH_SHORT);
            return;
        }
        if (layoutInflater == null) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialogView = layoutInflater.inflate(R.layout.dialog_music_setting, null);
        }

        if (windowManager == null) {
            windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }

        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;

        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // The parent check keeps an attached view from being added twice; bindViews still runs on
        // every call and resets range and volume.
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
     * Loading comes before show so that getDuration during binding reports this file. showing is
     * set before show runs.
     */
    public void open() {
        showing = true;
        String path = material.getMusicPath();
        AppLog.info("MusicDialogHelper", "本地路径--->" + path);
        player.load(path, false);
        show();
    }

    @Override
    public void onPlayerPrepared(MediaPlayer mediaPlayer) {

    }

    /**
     * The marker moves only while the position is past startTime and not beyond endTime, as a
     * fraction of the range: position 75000 in 50000 to 100000 gives 0.5.
     */
    @Override
    public void onPlaybackProgress(MediaPlayer mediaPlayer, float progress) {
        int pos = (int) (mediaPlayer.getCurrentPosition());
        if ((pos - startTime) > 0 && (endTime - startTime) > 0 && pos <= endTime) {
            touchTipText.setText(SystemUtility.getTimeMinSecFormt(pos));
            rangeSeekBar.setProgress((float) (pos - startTime) / (endTime - startTime));
        }
        // Reaching endTime, or a callback while the player is not playing, seeks back to
        // startTime, so the preview loops over the range. Position 100000 with end 100000 returns
        // to 50000.
        if (pos >= endTime || !mediaPlayer.isPlaying()) {
            player.seekTo(startTime);
        }
    }

    @Override
    public void onPlayerCompletion(MediaPlayer mediaplayer) {

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaplayer, int i) {

    }


    /**
     * Called only from applyMusic, once per OK press that passes the format check; cancel never
     * calls it.
     */
    public static interface MusicSelectedListener {
        public void onMusicSelected(Intent intent);
    }

}
