/*
 * Plays a full-screen preview of a MediaDatabase project and lets the user scrub, delete a clip,
 * open slideshow settings, rotate the screen and start an export. A PreviewView renderer and a
 * TimelineController post numbered messages to messageHandler. That handler updates the seek bar,
 * the time labels, the current clip, and the bound AudioClipService and VoiceClipService, so music
 * and voice follow the render time. The renderer is built only in rebuildEditor: first on window
 * focus, then again after rotation, clip deletion or a settings result, each time from
 * editorRenderTime and editorClipIndex. Export runs startExport, then messages 20 and 21, which
 * branch on VideoCreator's export mode.
 */
package com.obsavel.album.activity;

import app.log.AppLog;
import app.log.FullWidthDialog;
import app.log.PopupTips;
import app.log.Prefs;
import app.log.ToastHelper;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.album.AlbumDbManager;
import app.analytics.LogcatHelper;
import model.VideoClip;
import app.camera.media.TimelineController;
import app.camera.media.VideoCreator;
import app.camera.store.PreviewView;
import app.config.FileManager;
import app.config.FxManager;
import common.AppState;
import app.util.DeviceUtil;
import app.util.DialogFactory;
import app.util.FontUtil;
import app.util.MemoryInfo;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.activity.CameraActivity;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.MSeekbarFm;

import fx.FxConfig;
import fx.MediaPin;
import fx.MediaType;

import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.VideoEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Implements OnTouchListener and SeekBar.OnSeekBarChangeListener with methods that do nothing;
 * taps and seeking on the preview go through the click listeners and the MSeekbarFm.SeekListener
 * set up in init.
 */
public class MomentHighlightActivity extends BaseActivity implements
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    private final String ACTIVITY = "MomentHighlightActivity";

    /**
     * Set in onCreate and used as the Context by handler callbacks, dialogs and intents; it keeps
     * pointing at the most recently created instance.
     */
    public static MomentHighlightActivity instance;
    /**
     * Display size in pixels, written by updateScreenLayout on create and on every configuration
     * change; startExport derives the output size box from it.
     */
    public static int screenWidth;
    public static int screenHeight;

    private RelativeLayout backLayout;
    private RelativeLayout saveLayout;
    private RelativeLayout slideSettingLayout;
    /**
     * Slide-setting hint popup; while it is showing, scheduleHideControls leaves the control
     * overlay visible.
     */
    private PopupWindow tipPopup = null;
    private TextView titleText;
    private RelativeLayout editorLayout;
    private RelativeLayout glViewContainer;
    private RelativeLayout seekbarLayout;
    private MSeekbarFm editorSeekBar;
    private TextView startTimeText;
    private TextView endTimeText;
    private Button playButton;
    private Button screenPlayButton;
    private RelativeLayout controlView;
    /**
     * Render time in whole milliseconds, refreshed on each time-update message and handed to both
     * sound services.
     */
    private int playbackTimeMs;
    /**
     * Time of the last accepted click for isRapidClick; it does not move while clicks are being
     * rejected.
     */
    private long lastClickTime;
    /**
     * Static, so it outlives the instance, and message 8 starts playback only while it is true.
     * onCreate takes it from the isPlaying extra, deleting a clip clears it, a settings result
     * sets it, and rotation copies the renderer's playing state into it.
     */
    public static boolean autoPlay = true;
    private boolean backPressPending;
    private OrientationEventListener orientationListener;
    /**
     * True after the sensor listener has requested landscape, so each direction is requested only
     * once per turn of the device.
     */
    private boolean isLandscapeLocked = false;
    /**
     * Configuration.ORIENTATION_* value read on create and on each configuration change; it
     * decides the full-screen icon and which way the screen button rotates.
     */
    private int currentOrientation;
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    /**
     * Renderer; null before the first window focus and after a mode 4 export. Most handlers return
     * early when it or clipManager is null.
     */
    private PreviewView player = null;
    private TimelineController clipManager = null;
    /**
     * Set in onPause when the preview was playing, so onResume knows to restart clips and sound.
     */
    private boolean wasPlayingBeforePause = false;
    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;
    /**
     * Timeline position in seconds, taken from the latest time-update, seek or clip-tap message.
     */
    private float currentTime = 0;
    /**
     * Time at which the last video-prepared message was acted on; a repeat at the same time with
     * no pending seek is ignored.
     */
    private float lastPlayTime = 0;
    private float totalDuration = 0;
    /**
     * Index into the timeline's video clip list of the clip on screen; -1 means none yet. The next
     * time-update then selects without notify, which resyncs the sound services.
     */
    private int currentClipIndex = -1;
    /**
     * Set when a new video file must be positioned once the renderer reports it prepared; the
     * prepared handler clears it.
     */
    private boolean needSeekVideo = false;
    private boolean isWindowFocused = false;
    /**
     * Size of the render view after updateScreenLayout fits glOriginWidth x glOriginHeight into
     * the screen.
     */
    private int glViewWidth = 0;
    private int glViewHeight = 0;
    /**
     * Source frame size, taken from the glWidthEditor and glHeightEditor extras, or from
     * AlbumDbManager when either of them is 0.
     */
    private int glOriginWidth = 0;
    private int glOriginHeight = 0;
    /**
     * Resume point in seconds and the clip it falls in; rebuildEditor seeks the new renderer here
     * and starts its clip range at editorClipIndex.
     */
    private float editorRenderTime = 0;
    private int editorClipIndex = 0;
    private boolean isClip1080p;
    private boolean isClickVideoHighlight;
    /**
     * Set by init and cleared by the first onWindowFocusChanged, so the renderer is built on the
     * first focus event only.
     */
    private boolean needInitPlayer = false;
    /**
     * Export quality read from Prefs.getExportType when save is pressed; it is passed to
     * PreviewView and to ShareActivity.
     */
    private int exportQuality = 0;
    /**
     * Set when export begins in message 20, and reset when a mode 2 export finishes or is
     * cancelled.
     */
    boolean exportCancelled = false;
    boolean exportInProgress = false;
    /**
     * Progress dialog and its widgets; showExportDialog creates them, and they are cleared when a
     * mode 2 export ends or is cancelled.
     */
    Dialog exportDialog = null;
    SeekBar exportProgressBar = null;
    TextView exportProgressText = null;
    private int source = AppState.SOURCE_DEFAULT;
    private Button deleteButton;
    /**
     * Plain handler created in onCreate on the main thread, used only to delay the slide-setting
     * tip.
     */
    private Handler uiHandler;
    /**
     * From the justShow extra; when true, init hides the save and slide-setting buttons.
     */
    private boolean justShow = false;

    /**
     * 是否请求了导出
     */
    private boolean exportRequested;

    private String[] fontTypes = new String[]{"AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY",
            "HELVETICA_NEUE_LT_PRO_BD", "UN_FINISHED", "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO", "SKETCHETIK"};
    float touchDownX = 0.0f;
    float touchDownY = 0.0f;
    /**
     * Selects which native abort cancelExport calls: 1 aborts the muxer and 0 aborts the encoder.
     */
    int encoderType = 0;
    float touchDistance = 0.0f;
    /**
     * Tracks the play button icon, not the renderer: true after a real pause or the end of
     * playback, false while playing or when only the controls were shown.
     */
    private boolean isPlayingState = false;
    /**
     * Set 200 ms after message 8 handles the auto-start, whether or not playback started.
     */
    private boolean playbackReady = false;
    boolean hasStarted = false;

    private final int stateUnset = -1;
    private final int stateIdle = 0;
    private final int stateActive = 1;
    int orientationHint = 0;
    /**
     * Set after the first rebuildEditor; message 8 ignores every request until then.
     */
    private boolean autoPlayOnStart = false;

    /**
     * Fits the source frame into the current display while keeping its aspect ratio, using integer
     * arithmetic. A 1920x1080 source on a 1080x2340 portrait screen needs 1080*1080/1920 = 607,
     * which is not above 2340, so the view is 1080x607. On a 2340x1080 landscape screen it needs
     * 1080*2340/1920 = 1316, which exceeds 1080, so the height is 1080 and the width 1920. Both
     * origin sizes must be non-zero; onCreate replaces zeros before the first call.
     */
    public void updateScreenLayout() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // A wide source checks the height it would need at full screen width; a tall or square
        // source checks the width it would need at full screen height.
        if (glOriginWidth > glOriginHeight) {
            if ((glOriginHeight * screenWidth / glOriginWidth) > screenHeight) {
                glViewHeight = screenHeight;
                glViewWidth = glViewHeight * glOriginWidth / glOriginHeight;
            } else {
                glViewWidth = screenWidth;
                glViewHeight = glViewWidth * glOriginHeight / glOriginWidth;
            }
        } else {
            if ((glOriginWidth * screenHeight / glOriginHeight) > screenWidth) {
                glViewWidth = screenWidth;
                glViewHeight = glViewWidth * glOriginHeight / glOriginWidth;
            } else {
                glViewHeight = screenHeight;
                glViewWidth = glViewHeight * glOriginWidth / glOriginHeight;
            }
        }
        // screenPlayButton is still null on the first call from onCreate, before init finds it, so
        // that call only computes the sizes.
        if (screenPlayButton != null) {
            // Landscape shows the full-screen icon when the fitted view is not wider than it is
            // tall; portrait shows it when the view is not taller than it is wide.
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (glViewHeight >= glViewWidth) {
                    // 调节为全屏播放
                    screenPlayButton
                            .setBackgroundResource(R.drawable.ic_fm_screen_play);
                } else {
                    // 调节为原始比例
                    screenPlayButton
                            .setBackgroundResource(R.drawable.ic_fm_screen_off);
                }
            } else {
                if (glViewHeight <= glViewWidth) {
                    // 调节为全屏播放
                    screenPlayButton
                            .setBackgroundResource(R.drawable.ic_fm_screen_play);
                } else {
                    // 调节为原始比例
                    screenPlayButton
                            .setBackgroundResource(R.drawable.ic_fm_screen_off);
                }
            }
        }
    }

    // 禁止快速点击
    public boolean isRapidClick() {
        // Returns true for a click less than 1000 ms after the last accepted one. A zero or
        // negative gap, such as after the clock is set back, counts as a new accepted click.
        // Example: with a click accepted at 10000 ms, one at 10400 is rejected and one at 11100 is
        // accepted, because lastClickTime stayed at 10000.
        boolean flag = true;
        long currentClick = System.currentTimeMillis();
        if ((0 < (currentClick - lastClickTime))
                && ((currentClick - lastClickTime) < 1000)) {
            return flag;
        }
        lastClickTime = currentClick;
        return false;
    }

    /**
     * Fades out the control overlay after delay_control_view_time, unless the tip popup is showing
     * or isPlayingState says the preview is paused at that moment. Each call posts its own
     * runnable, so several can be pending at once.
     */
    private void scheduleHideControls() {
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tipPopup != null && tipPopup.isShowing()) {
                    return;
                }

                if (isPlayingState) {
                    return;
                }

                controlView.setVisibility(View.GONE);
                Animation animation = AnimationUtils.loadAnimation(instance, R.anim.anim_alpha_out);
                controlView.setAnimation(animation);
            }
        }, getResources().getInteger(R.integer.delay_control_view_time));
    }

    /**
     * Stops video clips, rendering and both sound services and leaves the play button visible; it
     * changes neither the icon nor isPlayingState.
     */
    private void pausePlayback() {
        player.pauseAllClips();
        player.pauseRender();
        pauseClipServices();
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * These service helpers are synchronized on the activity, so no two of them run at once.
     * Pausing touches only services that are already bound.
     */
    private synchronized void pauseClipServices() {
        if (audioClipService != null) {
            audioClipService.pausePlay();
        }
        if (voiceClipService != null) {
            voiceClipService.pausePlayback();
        }
    }

    private synchronized void startClipServices() {
        startAudioService();
        startVoiceService();
    }

    private synchronized void stopServices() {
        stopAudioService();
        stopVoiceService();
    }

    /**
     * Starts the music if the service is bound. Otherwise it binds with BIND_AUTO_CREATE and
     * audioConnection starts playback once connected, so the first call after a stop only binds.
     */
    private synchronized void startAudioService() {
        if (audioClipService != null) {
            audioClipService.startPlay();
        } else {
            Intent intent = new Intent(this, AudioClipService.class);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Stops playback and drops the reference before unbinding, so the next start binds again; any
     * exception from the service or from unbindService is swallowed.
     */
    private synchronized void stopAudioService() {
        if (audioClipService == null) {
            return;
        }

        try {
            audioClipService.stopPlay();
            audioClipService = null;
            unbindService(audioConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same bind-or-start pattern as the music service, for recorded voice clips.
     */
    private synchronized void startVoiceService() {
        if (voiceClipService != null) {
            voiceClipService.startPlayback();
        } else {
            Intent intent = new Intent(this, VoiceClipService.class);
            bindService(intent, voiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Mirror of stopAudioService for the voice service.
     */
    private synchronized void stopVoiceService() {
        if (voiceClipService == null) {
            return;
        }
        try {
            voiceClipService.stopPlayback();
            voiceClipService = null;
            unbindService(voiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On connect, configures the music service from the current mediaDatabase: f_music for both
     * channel volumes and the sound list as its clips. When a renderer exists it aligns the
     * service to the render time in milliseconds, then starts it. mediaDatabase must be non-null
     * by the time this runs.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioClipService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioClipService = ((AudioClipService.LocalBinder) service)
                    .getService();
            if (audioClipService != null) {
                audioClipService.setPlayerVolume(mediaDatabase.f_music,
                        mediaDatabase.f_music);
                audioClipService.setSoundClips(mediaDatabase.getSoundList());
                if (player != null) {
                    int audioPlayTime = (int) (player.getRenderTime() * 1000);
                    audioClipService.setCurrentTime(audioPlayTime);
                    audioClipService.setPlayer(player);
                }
                audioClipService.startPlay();
            }
        }
    };

    /**
     * Same setup for the voice service, using the voice list instead of the sound list.
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceClipService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceClipService = ((VoiceClipService.VoiceClipBinder) service).getService();
            if (voiceClipService != null) {
                voiceClipService.setClipVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceClipService.setSoundClips(mediaDatabase.getVoiceList());
                if (player != null) {
                    int audioPlayTime = (int) (player.getRenderTime() * 1000);
                    voiceClipService.setTimeline(audioPlayTime);
                    voiceClipService.setPlayer(player);
                }

                voiceClipService.startPlayback();
            }
        }
    };

    /**
     * Seeks each bound service to the render time in milliseconds, together with the renderer's
     * playing flag. Status 0 then starts both services and 1 pauses them; any other value, such as
     * the -1 used by seeks and clip selection, only repositions them. player must be non-null
     * here.
     */
    private synchronized void updateServicesPosition(int playStatus) {
        if (audioClipService != null) {
            int audioPlayTime = (int) (player.getRenderTime() * 1000);
            audioClipService.seekAudio2(audioPlayTime, player.isPlaybackStalled());
        }
        if (voiceClipService != null) {
            int time = (int) (player.getRenderTime() * 1000);
            voiceClipService.seekPlayback(time, player.isPlaybackStalled());
        }

        switch (playStatus) {
            case 0:
                startClipServices();
                break;
            case 1:
                pauseClipServices();
                break;
        }
    }

    /**
     * 默认的回掉函数
     */
    final Handler messageHandler = new Handler() {
        // Created during field initialisation on the main thread, so this handler runs on the main
        // looper and handles each message in turn after the posting code returns. The renderer,
        // the timeline, the seek bar listener and this class send it numbered codes; every one is
        // dropped while player or clipManager is null.
        @Override
        public void handleMessage(Message msg) {
            if (player == null || clipManager == null) {
                return;
            }
            int tmpMsg = msg.what;
            switch (tmpMsg) {
                // 播放结束
                case 0:
                    // End of playback: setPlayPause with true, true takes the real-pause branch.
                    // Then the time, the clip selection, the seek bar and both services all go
                    // back to the start.
                    isPlayingState = true;
                    setPlayPause(true, true, false);
                    currentTime = 0.0f;
                    // Leaving the index at -1 after selecting clip 0 makes the next time-update
                    // treat its clip as a first selection.
                    currentClipIndex = -1;
                    selectClip(0, true);
                    editorSeekBar.setProgress(0.0f);
                    if (audioClipService != null) {
                        audioClipService.seekAudio2(0, false);
                    }
                    if (voiceClipService != null) {
                        voiceClipService.seekPlayback(0, false);
                    }
                    player.resetPlayState();
                    break;
                // 重置媒体数据后开始播放
                case 8:
                    // Does nothing until onWindowFocusChanged sets autoPlayOnStart. It reloads the
                    // timeline from mediaDatabase at time 0 and sets render type 1. 200 ms later,
                    // if autoPlay is set, it starts the sound services and resumes a paused
                    // renderer with bStartClipService true, so the services are not started a
                    // second time.
                    if (autoPlayOnStart) {
                        clipManager.setMediaDatabase(mediaDatabase);
                        clipManager.resetData(true, 0);
                        player.setRenderType(1);
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (autoPlay) {
                                    startClipServices();
                                    if (!player.isPlaybackStalled()) {
                                        setPlayPause(player.isPlaybackStalled(), true, true);
                                    }
                                    // setPlayPause already sets -1 when it resumes; this also
                                    // covers a renderer that was already playing.
                                    if (player.getRenderType() != -1) {
                                        player.setRenderType(-1);
                                    }
                                }
                                // Marked ready even when autoPlay is false.
                                playbackReady = true;
                            }
                        }, 200);
                    }
                    break;
                // 更新当前播放时间
                case 3: {
                    // Time update: the current and total times arrive in seconds in the message
                    // data. Both sound services are moved to the render time in milliseconds.
                    currentTime = msg.getData().getFloat("cur_time");
                    totalDuration = msg.getData().getFloat("total_time");
                    if (player != null) {
                        playbackTimeMs = (int) (player.getRenderTime() * 1000);
                        if (audioClipService != null) {
                            audioClipService.setCurrentTime(playbackTimeMs);
                            audioClipService.setTimeline(clipManager,
                                    playbackTimeMs);
                        }
                        if (voiceClipService != null) {
                            voiceClipService.setTimeline(playbackTimeMs);
                        }
                        // Within 50 ms of the end the start label shows the total instead.
                        // Example: total 12.0 s and current 11.97 s leave 30 ms, so the label
                        // reads the full length.
                        if ((totalDuration - currentTime) * 1000 < 50.0f) {
                            startTimeText.setText(SystemUtility
                                    .getTimeMinSecFormt((int) (totalDuration * 1000)));
                        } else {
                            startTimeText.setText(SystemUtility
                                    .getTimeMinSecFormt((int) (currentTime * 1000)));
                        }
                        editorSeekBar.setMax(totalDuration);
                        editorSeekBar.setProgress(currentTime);
                        // When the timeline reports a different clip, it is selected, without
                        // notify on the first change after a reset. A change from a video to an
                        // image stops the static video and clears the renderer's video path.
                        int index = Integer.valueOf(clipManager
                                .getClipIndexAtTime(currentTime));
                        clipManager.setSelectClipState(false);
                        if (currentClipIndex != index) {
                            AppLog.info("ClearVideoPath",
                                    "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:"
                                            + currentClipIndex + "index:"
                                            + index + "fx_play_cur_time:"
                                            + currentTime);
                            if (currentClipIndex == -1) {
                                selectClip(index, false);
                            } else {
                                selectClip(index, true);
                            }

                            ArrayList<VideoClip> videoClipArrayTmp = clipManager
                                    .getTimelineData().getVideoClipList();
                            // Both indices are checked against the clip list before the two clips
                            // are read.
                            if (currentClipIndex >= 0 && videoClipArrayTmp != null && videoClipArrayTmp.size() - 1 >= currentClipIndex
                                    && index >= 0 && videoClipArrayTmp.size() - 1 >= index) {
                                VideoClip clipCur = videoClipArrayTmp.get(currentClipIndex);
                                VideoClip clipNext = videoClipArrayTmp
                                        .get(index);
                                if (clipCur.type == MediaType.Video && clipNext.type == MediaType.Image) {
                                    MediaPin.stopVideoStatic();
                                    player.resetVideoFilePath();
                                } else if (clipCur.type == MediaType.Image) {
                                    MediaType nextType = clipNext.type;
                                }
                            }
                            currentClipIndex = index;
                        }
                        AppLog.info("handler", "index:"
                                + index);
                    }
                    break;
                }
                // 预览总时长
                case 4:
                    // The total duration arrives as a boxed Float in msg.obj; the labels and the
                    // seek bar range are reset from it.
                    totalDuration = ((Float) msg.obj).floatValue();
                    startTimeText.setText(SystemUtility.getTimeMinSecFormt(0));
                    endTimeText.setText(SystemUtility
                            .getTimeMinSecFormt((int) (totalDuration * 1000)));
                    editorSeekBar.setMax(totalDuration);
                    break;
                // 拖动进度条
                case 5: {
                    // Seek-bar drag: msg.obj holds the target in seconds, and the bundle's state
                    // is move while dragging or up on release. Every drag seeks the renderer and
                    // repositions the services; the clip switch is resolved only for other states.
                    Bundle tmpBundle = msg.getData();
                    player.setRenderType(-1);
                    currentTime = ((Float) msg.obj).floatValue();
                    // A target below one fiftieth of the total snaps to 0. With a 60 s total and a
                    // 1.0 s target, 60000 / 1000 = 60, which is at least 50, so the seek goes to
                    // 0; a 2.0 s target gives 30 and stays. A target of exactly 0 skips the
                    // division.
                    int allDuringTime = (int) (totalDuration * 1000);
                    int curTimeTmp = (int) (currentTime * 1000);
                    AppLog.info("Seek", "mag: curTime==0");
                    if (curTimeTmp != 0) {
                        int mag = allDuringTime / curTimeTmp;
                        AppLog.info("Seek", "mag:" + mag);
                        if (mag >= 50) {
                            currentTime = 0.0f;
                        }
                    } else {
                        AppLog.info("Seek", "mag: curTime==0");
                    }
                    startTimeText.setText(SystemUtility
                            .getTimeMinSecFormt((int) currentTime
                                    * 1000));
                    float last_play_time = player.getRenderTime();
                    player.seekToTime(currentTime);

                    updateServicesPosition(-1);
                    AppLog.info("EDITORACTIVITY", "last_play_time:"
                            + last_play_time + ",fx_play_cur_time:"
                            + currentTime);

                    // When not dragging, the clip at the target time is compared with the current
                    // one. An unset currentClipIndex is first recovered from the render time, and
                    // both indices must lie inside the clip list.
                    if (!tmpBundle.getString("state").equals("move")) {
                        int index = Integer.valueOf(clipManager
                                .getClipIndexAtTime(currentTime));
                        ArrayList<VideoClip> videoClipArray = clipManager.getTimelineData().getVideoClipList();

                        if (videoClipArray != null) {
                            if (currentClipIndex < 0) {
                                currentClipIndex = clipManager
                                        .getClipIndexAtTime(player.getRenderTime());
                            }
                            int size = videoClipArray.size();
                            if (currentClipIndex < size && index < size) {
                                VideoClip clipCur = videoClipArray
                                        .get(currentClipIndex);
                                VideoClip clipNext = videoClipArray
                                        .get(index);
                                if (tmpBundle.getInt("state") == 2) {
                                    player.setNeedUpdate(true);
                                } else {
                                    messageHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            player.setNeedUpdate(false);
                                        }
                                    }, 200);
                                }
                                AppLog.info("EDITORACTIVITY",
                                        "cur_clip_index:" + currentClipIndex
                                                + ",index:" + index
                                                + "clipCur.type="
                                                + clipCur.type.toString());
                                // Staying inside the same video clip seeks the decoder to the
                                // local file time: target minus the clip's timeline start plus its
                                // trim start, in milliseconds. Example: a 7.0 s target in a clip
                                // starting at 5.0 s and trimmed by 1.5 s seeks to 3500 ms.
                                if (currentClipIndex != index && clipCur.type == MediaType.Video
                                        && clipNext.type == MediaType.Image) {
                                    MediaPin.stopVideoStatic();
                                } else if (currentClipIndex == index
                                        && clipCur.type == MediaType.Video) {
                                    float file_start_time = clipCur.trimStartTime;
                                    float localTime = currentTime
                                            - clipCur.gVideoClipStartTime
                                            + file_start_time;
                                    AppLog.info("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + localTime);
                                    player.seekVideo((int) (localTime * 1000));
                                }
                                // Moving to another clip stops the static video. A video target
                                // reloads its file on release and sets needSeekVideo, so the
                                // prepared message positions it; an image target switches the
                                // renderer to image mode.
                                if (currentClipIndex != index) {
                                    AppLog.info("ClearVideoPath",
                                            "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:"
                                                    + currentClipIndex
                                                    + " index" + index);
                                    MediaPin.stopVideoStatic();
                                    if (clipNext.type == MediaType.Video) {
                                        if (tmpBundle.getString("state").equals("up")) {
                                            needSeekVideo = true;
                                            AppLog.info("ClearVideoPath",
                                                    "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                            player.resetVideoFilePath();
                                        }
                                    } else {
                                        player.switchToImageMode();
                                    }
                                    currentClipIndex = index;
                                    selectClip(index, true);
                                }
                                AppLog.info("handler", "index:" + index);
                            }
                        }
                    }
                    break;
                }
                // 点击片段
                case 6: {
                    // Clip tapped: arg1 is 0 for a user tap and 1 for an automatic selection, and
                    // msg.obj is the index, which wraps to 0 when it is past the end. A user tap
                    // sets render type 1, reloads the video file only when the clip changed, and
                    // seeks the timeline to the clip's start.
                    int auto = msg.arg1;
                    int index = (Integer) msg.obj;
                    ArrayList<VideoClip> videoClipArray = clipManager.getTimelineData().getVideoClipList();
                    if (videoClipArray != null && videoClipArray.size() > 0) {
                        if (index >= videoClipArray.size()) {
                            index = 0;
                        }
                        AppLog.info("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:" + currentClipIndex + " index:" + index + " auto:" + auto);
                        boolean changeNoPlayer = false;
                        if (currentClipIndex == index) {
                            changeNoPlayer = true;
                        }
                        currentClipIndex = index;
                        VideoClip clipCur = videoClipArray.get(currentClipIndex);
                        if (auto == 0) {
                            player.setRenderType(1);
                        }
                        if (clipCur.type == MediaType.Video) {
                            if (auto == 0) {
                                needSeekVideo = true;
                                AppLog.info("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
                                if (!changeNoPlayer) {
                                    player.resetVideoFilePath();
                                }
                            }
                            final float start_time = clipCur.trimStartTime;
                            if (start_time == 0.0f) {
                                player.seekVideo((int) clipCur.gVideoClipStartTime);
                            } else {
                                // For a trimmed video the file position is the current time minus
                                // the clip's start plus the trim start, in ms. Example: current
                                // 5.0 s, clip start 4.0 s and trim 1.5 s give 2500 ms.
                                float set_time = currentTime - clipCur.gVideoClipStartTime + start_time;
                                player.seekVideo((int) (set_time * 1000));
                            }
                        } else {
                            MediaPin.stopVideoStatic();
                            if (auto == 0) {
                                player.resetVideoFilePath();
                            }
                            player.switchToImageMode();
                        }
                        if (auto == 0) {
                            player.seekToTime(clipManager.getClipStartTime(index));
                        }
                        currentTime = player.getRenderTime();
                        // Selection notifies only for automatic selections; a user tap passes
                        // false, which resyncs the sound services.
                        selectClip(index, auto == 1);
                        clipManager.setSelectMediaClipState(true);
                    }
                    break;
                }
                // 准备导出
                case 20:
                    AppLog.info("showExportDialog",
                            "showExportDialog---22222");
                    // Export step one: marks the export as running, stops and unbinds both sound
                    // services, pauses a playing preview, then queues step two.
                    exportCancelled = false;
                    exportInProgress = true;
                    stopServices();
                    if (player.isPlaybackStalled()) {
                        setPlayPause(player.isPlaybackStalled(), true, false);
                    }
                    messageHandler.sendEmptyMessage(21);
                    break;
                // 导出
                case 21:
                    AppLog.info("showExportDialog",
                            "showExportDialog---11111");
                    // Every mode except 4 first shows the progress dialog and records the export
                    // inputs in preferences.
                    if (VideoCreator.getExportMode() != 4) {
                        showExportDialog();
                        saveExportInfo(mediaDatabase);
                    }

                    if (VideoCreator.getExportMode() == 4) {
                        // Mode 4 hands off to ShareActivity. The renderer is deactivated,
                        // destroyed and removed; the project, view size, quality, formatted length
                        // and flags travel as extras; and this activity finishes.
                        if (player != null) {
                            player.setActive(false);
                            player.destroy();
                            glViewContainer.removeView(player.getRenderView());
                            if (true == FxConfig.ENABLE_VOICE && player.getRenderView() != null) {
                                HLRenderThread.clearSurface();
                            }
                            player = null;
                        }
                        exportRequested = true;
                        Intent intent = new Intent(instance,
                                ShareActivity.class);
                        intent.putExtra("serializableImgData", mediaDatabase);
                        intent.putExtra("glViewWidth", glViewWidth);
                        intent.putExtra("glViewHeight", glViewHeight);
                        intent.putExtra("exportvideoquality", exportQuality);
                        intent.putExtra("exporttype", "4");
                        int videoLength = (int) (totalDuration * 1000);
                        intent.putExtra("videoLength", SystemUtility.getTimeMinSecFormt(videoLength));
                        intent.putExtra("isClip1080p", isClip1080p);
                        intent.putExtra("isHighlightShow", true);
                        intent.putExtra("source", source);
                        intent.putExtra("isClickVideoHighlight", isClickVideoHighlight);
                        VideoEditorApplication.exportFlag = 0;
                        MomentHighlightActivity.this.startActivity(intent);
                        MomentHighlightActivity.this.finish();
                    } else if (VideoCreator.getExportMode() == 0) {
                        // Modes 0 and 3 start the encoder on a new thread; mode 3 renders at the
                        // current size of the render view.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                VideoCreator.exportVideo(VideoEditorApplication.getAppContext(), FileManager.getDcimAppDir(),
                                        FileManager.getEncodeVideoPath(), 100, null);
                            }
                        }).start();
                    } else if (VideoCreator.getExportMode() == 3) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                player.beginOutput(exportQuality, player.getRenderView().getWidth(),
                                        player.getRenderView().getHeight());
                            }
                        }).start();
                    } else if (VideoCreator.getExportMode() == 2
                            && mediaDatabase.getClipArray().get(0) != null) {
                        // Mode 2, when the first clip exists, creates a handler for progress and
                        // completion. Message 0 carries progress and total as longs and scales
                        // them to a percentage, so 30 of 120 gives 25. Message 1 opens
                        // ShareActivity with the output path, releases the renderer, resets the
                        // export state and flag, closes the dialog and finishes.
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                switch (msg.what) {
                                    case 0:
                                        Bundle data = msg.getData();
                                        long progress = data.getLong("progress");
                                        long total = data.getLong("total");
                                        int i = (int) (progress * 100 / total);
                                        exportProgressBar.setProgress(i);
                                        exportProgressBar.setMax(100);
                                        break;
                                    case 1:
                                        Intent intent = new Intent();
                                        intent.setClass(instance,
                                                ShareActivity.class);
                                        intent.putExtra("path", VideoCreator.outputPath);
                                        intent.putExtra("exporttype", "2");
                                        intent.putExtra("date", mediaDatabase);
                                        intent.putExtra("isDraft", true);
                                        intent.putExtra("enableads", true);
                                        intent.putExtra("export2share", false);
                                        intent.putExtra("isClip1080p", isClip1080p);
                                        VideoEditorApplication.exportFlag = 0;
                                        intent.putExtra("isClickVideoHighlight", isClickVideoHighlight);

                                        if (true == FxConfig.ENABLE_VOICE) {
                                            player.getRenderView().setVisibility(View.INVISIBLE);
                                        }
                                        player.destroy();
                                        instance.startActivity(intent);
                                        PreviewView.outputMode = false;
                                        exportInProgress = false;
                                        Prefs.setExportFlag(instance, "idle");
                                        if (exportDialog != null && exportDialog.isShowing()) {
                                            exportDialog.dismiss();
                                        }
                                        exportDialog = null;
                                        instance.finish();
                                        break;

                                    default:
                                        break;
                                }
                            }
                        };
                    }
                    break;
                // 视频准备完成
                case 26: {
                    // Video prepared. Handling is skipped when no seek is pending, the time has
                    // not moved since the last handled prepare, and the state flag is false.
                    // Otherwise the clip under the render time is found, and for a video clip the
                    // decoder is seeked to its local time plus 10 ms when the clip is trimmed or a
                    // seek is pending. Rendering then resumes.
                    boolean state = msg.getData().getBoolean("state");
                    if (!needSeekVideo && lastPlayTime == currentTime && !state) {
                        AppLog.info("Seek", "prepared: break; fx_play_cur_time:" + currentTime);
                    } else {
                        lastPlayTime = currentTime;
                        int tmpCurClipIndex = clipManager.getClipIndexAtTime(player.getRenderTime());
                        ArrayList<VideoClip> videoClipArray = clipManager.getTimelineData().getVideoClipList();
                        AppLog.info("ClearVideoPath",
                                "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                                        + tmpCurClipIndex);
                        if (videoClipArray != null) {
                            VideoClip clipCur1 = videoClipArray.get(tmpCurClipIndex);
                            if (clipCur1.type != MediaType.Image) {
                                final float localTime = currentTime - clipCur1.gVideoClipStartTime
                                        + clipCur1.trimStartTime;
                                AppLog.info("Seek", "prepared: fx_play_cur_time:" + currentTime
                                        + " clipCur1.gVideoClipStartTime:" + clipCur1.gVideoClipStartTime
                                        + " clipCur1.trimStartTime:" + clipCur1.trimStartTime);
                                AppLog.info("Seek", "prepared: local_time:" + localTime
                                        + " needSeekVideo:" + needSeekVideo);
                                if (clipCur1.trimStartTime > 0.0f || needSeekVideo) {
                                    // A local time of 0.1 s or less is not seeked unless a seek
                                    // was requested; needSeekVideo is cleared either way inside
                                    // this branch.
                                    if (localTime > 0.1 || needSeekVideo) {
                                        // Posted with no delay, so the seek runs after this
                                        // message returns; it checks for a renderer destroyed in
                                        // between.
                                        messageHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                AppLog.info("Seek",
                                                        "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                                if (player == null) {
                                                    return;
                                                }
                                                player.seekVideo((int) (localTime * 1000) + 10);
                                            }
                                        }, 0);
                                    }
                                    needSeekVideo = false;
                                }
                                messageHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (player == null) {
                                            return;
                                        }
                                        player.resumeRender();
                                    }
                                }, 0);
                            }
                        }
                    }
                    break;
                }
                // seek完成
                case 27: {
                    // Seek complete: the decoder's position in ms maps back to timeline time as
                    // the clip start plus that position in seconds minus the trim start, and the
                    // result is only logged. Example: clip start 5.0 s, trim 1.5 s and a reported
                    // 3500 give 7.0 s.
                    if (currentClipIndex < 0) {
                        currentClipIndex = clipManager.getClipIndexAtTime(player.getRenderTime());
                    }
                    int seekComplete = msg.getData().getInt("cur_time_seek_complete");
                    ArrayList<VideoClip> videoClipArray = clipManager.getTimelineData().getVideoClipList();
                    if (videoClipArray != null) {
                        if (currentClipIndex >= videoClipArray.size()) {
                            currentClipIndex = clipManager.getClipIndexAtTime(player.getRenderTime());
                        }
                        float trimStartTime = videoClipArray.get(currentClipIndex).trimStartTime;
                        AppLog.info("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete="
                                + seekComplete + " trimStartTime=" + trimStartTime
                                + " new_time_float="
                                + (clipManager.getClipStartTime(currentClipIndex)
                                + (seekComplete / 1000.0f - trimStartTime)));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Makes index the database's current clip, falling back to clip 0 when no clip comes back for
     * that index. With notify false it also moves the sound services to the render time without
     * starting or pausing them. isExecution is set on every call.
     */
    public void selectClip(int index, boolean notify) {
        mediaDatabase.setCurrentClip(index);
        currentClip = mediaDatabase.getCurrentClip();
        if (currentClip == null) {
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }
        if (!notify) {
            updateServicesPosition(-1);
        }
        mediaDatabase.isExecution = true;
    }

    /**
     * isPlaying is the player's current state, and the call toggles it. isResetState true pauses
     * for real. false only shows the controls and keeps playing. bStartClipService true leaves
     * starting the audio to the caller.
     */
    // Callers pass player.isPlaybackStalled(), which is true while the preview plays: the
    // renderer's isPlaying() answers whether it is paused.
    public void setPlayPause(boolean isPlaying, boolean isResetState, boolean bStartClipService) {
        AppLog.info("VIDEOSHOW", "$$$ click play/pause button");
        if (player == null || clipManager == null) {
            return;
        }

        // Resuming clears isPlayingState, shows the pause icon, resumes clips and rendering with
        // render type -1, and schedules the controls to fade.
        if (!isPlaying) {
            isPlayingState = false;
            playButton.setBackgroundResource(R.drawable.btn_fm_pause_select);
            player.resumeAllClips();
            player.resumeRender();
            player.setRenderType(-1);
            if (!bStartClipService) {
                startClipServices();
            }

            scheduleHideControls();
        } else {
            playButton.setVisibility(View.VISIBLE);
            // A real pause shows the play icon and the controls and stops everything through
            // pausePlayback. Otherwise the controls appear over running playback and fade again
            // later.
            if (isResetState) {
                isPlayingState = true;
                playButton.setBackgroundResource(R.drawable.btn_fm_play_select);
                controlView.setVisibility(View.VISIBLE);

                pausePlayback();
            } else {
                isPlayingState = false;
                playButton.setBackgroundResource(R.drawable.btn_fm_pause_select);
                controlView.setVisibility(View.VISIBLE);

                scheduleHideControls();
            }
        }
    }

    /**
     * Finds the views and wires their listeners. It must run after setContentView and before
     * anything uses editorSeekBar, playButton or controlView. It also sets needInitPlayer, so the
     * first window focus builds the renderer.
     */
    public void init() {
        deleteButton = findViewById(R.id.bt_clip_delete);
        // The delete button is offered only when the isClickVideoHighlight extra was set.
        if (isClickVideoHighlight) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null || clipManager == null) {
                    return;
                }
                // Deleting needs a selected clip inside the clip array and at least two clips; a
                // playing preview is paused before the confirm dialog opens.
                if (currentClipIndex == -1
                        || currentClipIndex >= mediaDatabase
                        .getClipArray().size()) {
                    return;
                }
                if (mediaDatabase
                        .getClipArray().size() == 1) {
                    ToastHelper.showText(R.string.addimg_delete_info);
                    return;
                }
                if (player.isPlaybackStalled()) {
                    setPlayPause(player.isPlaybackStalled(), true, false);
                }
                DialogFactory.showTipsDialogSimple(
                        instance, null, getString(R.string.dialog_video_delete_msg), false, false, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (player == null || clipManager == null) {
                                    return;
                                }
                                // On confirm, the clip under the render time is removed and the
                                // preview is rebuilt at the start of the clip before it, or at
                                // clip 0. Example: removing clip 2 resumes at clip 1's start time.
                                // Clip 1's transition duration is added when it has a transition
                                // id above 0, or a mode 1 transition with a positive duration.
                                float time = player.getRenderTime();
                                int index = clipManager.getClipIndexAtTime(time);
                                editorClipIndex = index - 1;
                                if (editorClipIndex < 0) {
                                    editorClipIndex = 0;
                                }

                                editorRenderTime = clipManager.getClipStartTime(editorClipIndex);
                                MediaClip clip1 = mediaDatabase.getClip(editorClipIndex);
                                FxTransEntityNew fxTransEntity = clip1.fxTransEntityNew;
                                if (fxTransEntity != null && (fxTransEntity.transId > 0 || fxTransEntity.effectMode == 1
                                        && fxTransEntity.duration > 0.0f)) {
                                    //转场移除了，转场的时间需要加上去
                                    editorRenderTime += clip1.fxTransEntityNew.duration;
                                }
                                // The database is reindexed and its theme reapplied before
                                // rebuildEditor reads it; autoPlay false keeps the rebuilt preview
                                // paused.
                                mediaDatabase.getClipArray().remove(index);
                                mediaDatabase.updateIndex();
                                mediaDatabase.initThemeU3D(mediaDatabase.getFxThemeU3DEntity(), false, false, false);
                                autoPlay = false;
                                rebuildEditor();
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
            }
        });

        screenPlayButton = findViewById(R.id.bt_screen_play);
        screenPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A square frame only shows a tip. Otherwise the button flips the requested
                // orientation between portrait and landscape, whatever the frame shape.
                if (glOriginWidth == glOriginHeight) {
                    ToastHelper.showText(R.string.screen_play_ratate_tip_info);
                } else if (glOriginWidth < glOriginHeight) {
                    // 竖的画面
                    if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        AppLog.debug(ACTIVITY, "bt_screen_play() currentOrientation = " + currentOrientation);
                        AppLog.debug(ACTIVITY, "bt_screen_play() screenWidth = " + screenWidth + "| screenHeight = " + screenHeight);
                        AppLog.debug(ACTIVITY, "bt_screen_play() glViewWidth = " + glViewWidth + "| glViewHeight = " + glViewHeight);
                    }
                } else {
                    // 横的画面
                    if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        AppLog.debug(ACTIVITY, "bt_screen_play() currentOrientation = " + currentOrientation);
                        AppLog.debug(ACTIVITY, "bt_screen_play() screenWidth = " + screenWidth + "| screenHeight = " + screenHeight);
                        AppLog.debug(ACTIVITY, "bt_screen_play() glViewWidth = " + glViewWidth + "| glViewHeight = " + glViewHeight);
                    } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
        });

        controlView = findViewById(R.id.rl_control_view);
        glViewContainer = findViewById(R.id.rl_fx_openglview);
        needInitPlayer = true;

        editorLayout = findViewById(R.id.fm_editor);
        editorLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the preview while it plays shows the controls without pausing.
                if (player == null) {
                    return;
                }

                if (player.isPlaybackStalled()) {
                    setPlayPause(player.isPlaybackStalled(), false, false);
                }
            }
        });

        seekbarLayout = findViewById(R.id.rl_seekbar);
        startTimeText = findViewById(R.id.tx_bar_1);
        endTimeText = findViewById(R.id.tx_bar_2);
        editorSeekBar = findViewById(R.id.editor_seekbar);
        editorSeekBar.setTouchable(true);

        editorSeekBar.setProgress(0.0f);
        // 注册监听的方法，包含seekBar的拉动，进定和离开
        editorSeekBar.setmOnSeekBarChangeListener(new MSeekbarFm.SeekListener() {

            @Override
            public void onSeekStarted(float start) {
            }

            @Override
            public void onSeekFinished(float stop) {
                // Release and drag both become message 5 with the position in seconds in msg.obj;
                // the state string tells the handler whether to resolve clip changes.
                Message msg = new Message();
                msg.what = 5;
                Bundle mBundle = new Bundle();
                mBundle.putString("state", "up");
                msg.setData(mBundle);
                msg.obj = stop;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onSeekChanged(float value) {
                AppLog.info("cxs", "OnSeekBarChange value=" + value);
                Message msg = new Message();
                msg.what = 5;
                Bundle mBundle = new Bundle();
                mBundle.putString("state", "move");
                msg.setData(mBundle);
                msg.obj = value;
                messageHandler.sendMessage(msg);
            }
        });

        playButton = findViewById(R.id.bt_video_play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                // A tap pauses a playing preview and resumes a paused one; after
                // delay_response_time the button is enabled again.
                setPlayPause(player.isPlaybackStalled(), true, false);
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playButton.setEnabled(true);
                    }
                }, getResources().getInteger(R.integer.delay_response_time));
            }
        });

        // 标题栏 返回按钮和标题文字
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_title).setBackgroundColor(getResources().getColor(R.color.full_screen_control_view_color));
        titleText = findViewById(R.id.tv_title);
        titleText.setText("");

        backLayout = findViewById(R.id.rl_back);
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        saveLayout = findViewById(R.id.rl_save);
        if (justShow) {
            saveLayout.setVisibility(View.GONE);
        } else {
            saveLayout.setVisibility(View.VISIBLE);
        }
        // Save is disabled for the first 2000 ms. The click handler separately returns while there
        // is no renderer or project.
        saveLayout.setEnabled(false);
        saveLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                saveLayout.setEnabled(true);
            }
        }, 2000);
        saveLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject eventMap = new JSONObject();
                if (source != AppState.SOURCE_DEFAULT) {
                    int currentSource = source;
                    int otherSource = AppState.SOURCE_OTHER;
                }
                if (player == null) {
                    return;
                }
                if (mediaDatabase == null) {
                    return;
                }
                // Rapid repeats within a second are dropped before any state changes; a playing
                // preview is paused before the export checks run.
                if (isRapidClick()) {
                    return;
                }
                if (player.isPlaybackStalled()) {
                    setPlayPause(player.isPlaybackStalled(), true, false);
                }
                mediaDatabase.hasAudio();
                // The export type preference, 0 by default, becomes the quality used by
                // startExport and by the share handoff.
                exportQuality = Prefs.getExportType(instance, 0);
                prepareExport();
                AppLog.info("showExportDialog", "showExportDialog---77777");
                startExport();
            }
        });
        slideSettingLayout = findViewById(R.id.rl_slide_setting);

        if (justShow) {
            slideSettingLayout.setVisibility(View.GONE);
        } else {
            slideSettingLayout.setVisibility(View.VISIBLE);
        }
        slideSettingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (source != AppState.SOURCE_DEFAULT) {
                    int currentSource = source;
                    int otherSource = AppState.SOURCE_OTHER;
                }

                // Opens the slideshow settings with the current project under request code 14;
                // onActivityResult takes the edited copy back.
                Intent intent = new Intent(instance, SlideshowSetting.class);
                intent.putExtra("serializableImgData", mediaDatabase);
                startActivityForResult(intent, 14);
            }
        });
    }

    /**
     * Handles only request 14 when it comes back with data. The returned project replaces
     * mediaDatabase. A chosen sound replaces the whole sound list, and the none choice just
     * empties it. The music service gets the new list, autoPlay is turned on, and the preview is
     * either rebuilt from the start or restarted through message 8.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 14 && intent != null) {
            SoundEntity sound = (SoundEntity) intent.getSerializableExtra("sound");
            mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
            boolean isClickUserVideoShow = intent.getBooleanExtra("isClickUserVideoShow", false);

            if (mediaDatabase != null && sound != null) {
                if (sound.name.equals(getString(R.string.fm_sound_none))) {
                    // For both choices, an existing list is cleared and upCameraClipAudio is
                    // called.
                    if (mediaDatabase.getSoundList() != null) {
                        mediaDatabase.getSoundList().clear();
                        mediaDatabase.upCameraClipAudio();
                    }
                } else {
                    if (mediaDatabase.getSoundList() != null) {
                        mediaDatabase.getSoundList().clear();
                        mediaDatabase.upCameraClipAudio();
                    }
                    // The new track spans the whole project. When the database reports a length of
                    // 0, the end falls back to the timeline's duration and then to totalDuration,
                    // both converted from seconds to ms; with neither available it stays 0.
                    sound.gVideoStartTime = 0;
                    sound.gVideoEndTime = mediaDatabase.getTotalDuration();
                    if (sound.gVideoEndTime == 0) {
                        if (clipManager != null && clipManager.getTimelineData() != null) {
                            sound.gVideoEndTime = (int) (clipManager.getTimelineData().getDuration() * 1000);
                        } else {
                            if (totalDuration > 0) {
                                sound.gVideoEndTime = (int) (totalDuration * 1000);
                            }
                        }
                    }
                    mediaDatabase.addSoundEntity(sound);
                }
                if (audioClipService != null) {
                    audioClipService.setSoundClips(mediaDatabase.getSoundList());
                }
            }

            autoPlay = true;
            // isClickUserVideoShow rebuilds from time 0 and clip 0; otherwise message 8 reloads
            // the timeline from the new database in the existing renderer.
            if (isClickUserVideoShow) {
                editorRenderTime = 0;
                editorClipIndex = 0;
                rebuildEditor();
            } else {
                Message newmsg = new Message();
                newmsg.what = 8;
                messageHandler.sendMessage(newmsg);
            }
        }
    }

    /**
     * Replaces the renderer and the timeline with new ones built from mediaDatabase, sized to
     * glViewWidth x glViewHeight and starting at editorRenderTime within editorClipIndex. Callers
     * set those two fields first, and mediaDatabase must hold at least one clip.
     */
    private void rebuildEditor() {
        CameraActivity.cameraStatus = 0;
        if (player != null) {
            // The old render view is removed and destroyed before a fresh PreviewView that posts
            // to messageHandler is created. Bound services are pointed at the new renderer, so
            // their time sync follows it.
            glViewContainer.removeView(player.getRenderView());
            player.destroy();
            player = null;
        }
        FxManager.initFx();
        clipManager = null;
        player = new PreviewView(this, messageHandler);
        if (audioClipService != null) {
            audioClipService.setPlayer(player);
        }
        if (voiceClipService != null) {
            voiceClipService.setPlayer(player);
        }
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(glViewWidth, glViewHeight);
        player.getRenderView().setLayoutParams(rl);
        FxManager.updateScreenSize(glViewWidth, glViewHeight);
        player.getRenderView().setVisibility(View.VISIBLE);

        // Clearing every child first leaves the new render view as the only one in the container.
        glViewContainer.removeAllViews();

        glViewContainer.addView(player.getRenderView());
        glViewContainer.setVisibility(View.VISIBLE);

        // clipManager was cleared above, so this block runs on each rebuild: seek, set the clip
        // range from editorClipIndex to the last clip, then create a new TimelineController.
        if (clipManager == null) {
            player.seekToTime(editorRenderTime);
            player.setClipRange(editorClipIndex, mediaDatabase.getClipArray().size() - 1);
            clipManager = new TimelineController(this, player, messageHandler);

            AppLog.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            // Message 8 is queued and handled after this method returns; on the first build,
            // onWindowFocusChanged has set autoPlayOnStart by then.
            Message newmsg = new Message();
            newmsg.what = 8;
            messageHandler.sendMessage(newmsg);
            // Queued after message 8, so the end label reads the timeline duration after that
            // message is handled.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (clipManager.getTimelineData() != null) {
                        totalDuration = clipManager.getTimelineData().getDuration();
                        endTimeText
                                .setText(""
                                        + SystemUtility
                                        .getTimeMinSecFormt((int) (totalDuration * 1000)));
                        AppLog.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic" + "--->" + totalDuration);
                    }
                }
            });
            // 800 ms later, a video at editorClipIndex is seeked to its trim start plus the offset
            // of editorRenderTime inside the clip. Example: resuming at 6.5 s in a clip starting
            // at 5.0 s adds 1500 ms to the clip's trim start.
            final Runnable delayPlay2 = new Runnable() {
                @Override
                public void run() {
                    MediaClip mediaClip = mediaDatabase.getClip(editorClipIndex);
                    if (mediaClip != null && mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                        float startClipTime = clipManager.getClipStartTime(editorClipIndex);
                        int localTime = (int) ((editorRenderTime - startClipTime) * 1000);
                        player.seekVideo(mediaClip.getTrimStartTime() + localTime);
                    }
                    startTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (editorRenderTime * 1000)));
                }
            };
            messageHandler.postDelayed(delayPlay2, 800);
        }
    }

    /**
     * Checks the project before export and, if it passes, queues message 20. Export goes ahead
     * only when the project has a conversion type other than -1 or its first clip has a non-zero
     * ffVideoRate; otherwise a toast explains and nothing changes. It then rejects any video clip
     * whose pixel area is above the configured maximum, and any export whose estimated size
     * exceeds free storage.
     */
    private void startExport() {
        AppLog.info("showExportDialog", "showExportDialog---44444");
        Tools.prepareExportEnvironment();
        if (mediaDatabase.getConvertType() != -1 || mediaDatabase.getClipArray().get(0).ffVideoRate != 0) {
            // Mode 4 is set before the checks, so the later export messages follow the
            // ShareActivity handoff.
            VideoCreator.setExportMode(4);
            ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
            int size = clipArray.size();
            boolean isTooBig = false;
            for (int i = 0; i < size; i++) {
                MediaClip clip = clipArray.get(i);
                // Only video clips count. The loop stops at the first one whose width times height
                // exceeds VIDEO_MAX_WIDTH times MAX_HEIGHT, and the toast then ends the export.
                if (clip.mediaType != VideoEditData.VIDEO_TYPE
                        || clip.getHeightReal() * clip.getWidthReal() <= FxConfig.MAX_HEIGHT * FxConfig.VIDEO_MAX_WIDTH) {
                    continue;
                }
                HashMap<String, String> infoMap = new HashMap<>();
                infoMap.put("videowh", clip.getWidthReal() + "*" + clip.getHeightReal());
                infoMap.put("rotation", "" + clip.getVideoRotation());
                infoMap.put("maxwh", FxConfig.VIDEO_MAX_WIDTH + "*" + FxConfig.MAX_HEIGHT);
                infoMap.put("appver", DeviceUtil.getVersionName(instance));
                infoMap.put("os:", DeviceUtil.getAndroidVersionName());
                infoMap.put("cpuname", DeviceUtil.getCpuName());
                infoMap.put("model", DeviceUtil.getDeviceModel());
                infoMap.put("androidid", DeviceUtil.getAndroidId(instance));
                isTooBig = true;
                break;
            }
            if (isTooBig) {
                ToastHelper.showText(getResources().getString(R.string.too_big_video), -1, 1);
                return;
            }
            PreviewView.setOutputQuality(exportQuality);
            // Builds a box from the screen's long and short sides and shrinks one side to the
            // render view's aspect ratio. A 1080x2340 screen gives 2340 by 1080; a 1080x607 view
            // has a ratio of 1.78, not above 2.17, so the long side becomes 1080*1080/607 = 1921.
            int max = Math.max(screenWidth, screenHeight);
            int min = Math.min(screenWidth, screenHeight);
            if (glViewWidth * 1.0f / glViewHeight <= max * 1.0f / min) {
                max = glViewWidth * min / glViewHeight;
            } else {
                min = glViewHeight * max / glViewWidth;
            }
            int[] exportSize = PreviewView.getBestOutSize(clipManager.getTimelineData(), max, min);
            int exportWidth = exportSize[0];
            int exportHeight = exportSize[1];
            float duration = clipManager.getTimelineData().getDuration();
            mediaDatabase.getClipArray().size();
            // Size estimate in KB: 3.2 bytes per pixel per second of video, plus 40 KB per second.
            // Example: 1920x1080 for 30 s gives (199065600 + 1228800) / 1024 = 195600 KB.
            long needSize = ((long) (exportWidth * exportHeight * duration * 3.2) + (long) (duration * 40960.0f)) / 1024L;
            long freeSize = Tools.getSdFreeSize(1);
            Tools.logExportSpace(freeSize, needSize, exportWidth, exportHeight, 0L);
            // Free space from Tools.getSdFreeSize is compared in the same KB unit the toast shows;
            // too little ends the export before any state changes.
            if (needSize > freeSize) {
                ToastHelper.showText("Only one sd card~"
                        + getResources().getString(R.string.noenough_space_ex) + ","
                        + getResources().getString(R.string.noenough_space_ex_need) + " " + needSize
                        + " KB, " + getResources().getString(R.string.noenough_space_ex_cur)
                        + " " + freeSize + " KB ", -1, 6000);
                return;
            }
            AppLog.info("showExportDialog", "showExportDialog---33333");
            // Message 20 is queued, so preparation and export run after this method returns.
            Message message = new Message();
            message.what = 20;
            messageHandler.sendMessage(message);
            for (int i = 0; i < size; i++) {
                MediaClip clip = clipArray.get(i);
                int lastRotation = clip.lastRotation;
                int ffVideoRate = clip.ffVideoRate;
            }
            boolean hasClipType = false;
            for (int i = 0; i < size; i++) {
                if (clipArray.get(i).clipType == 1 && !hasClipType) {
                    hasClipType = true;
                }
            }
            ArrayList<FxStickerEntity> stickerList = mediaDatabase.getStickerList();
            if (stickerList != null && stickerList.size() != 0) {
                for (FxStickerEntity entity : stickerList) {
                    String resName = entity.resName;
                    entity.moveDragList.size();
                }
            }
            ArrayList<FxStickerEntity> waterMarkStickerList = mediaDatabase.getWaterMarkStickerList();
            if (waterMarkStickerList != null) {
                waterMarkStickerList.size();
            }
            ArrayList<FxStickerEntity> drawStickerList = mediaDatabase.getDrawStickerList();
            if (drawStickerList != null && drawStickerList.size() != 0) {
                for (FxStickerEntity entity : drawStickerList) {
                    entity.moveDragList.size();
                }
            }
            ArrayList<TextEntity> textList = mediaDatabase.getTextList();
            if (textList != null && textList.size() != 0) {
                for (TextEntity entity : textList) {
                    FontUtil.getFont(entity.font_type);
                    entity.moveDragList.size();
                }
            }
            ArrayList<SoundEntity> voiceList = mediaDatabase.getVoiceList();
            if (voiceList != null) {
                voiceList.size();
            }
            ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
            if (soundList != null && soundList.size() > 0) {
                for (String key : VideoEditorApplication.getPreloadMusicMap().keySet()) {
                    Map<String, String> musicInfo = (Map<String, String>) VideoEditorApplication.getPreloadMusicMap().get(key);
                    if (musicInfo == null) {
                        continue;
                    }
                    String soundPath = soundList.get(0).path.toUpperCase();
                    if (soundPath != null && soundPath.contains(musicInfo.get("fileName").toUpperCase())) {
                        break;
                    }
                }
            }
            MediaDatabase database = mediaDatabase;
            if (!database.squareModeEnabled) {
                int videoMode = database.videoMode;
            }
            int background_color = database.background_color;
            return;
        }
        // Reached only when the conversion check fails.
        ToastHelper.showText(getResources().getString(R.string.export_info), -1, 1);
    }

    /**
     * After slider_anim_duration, shows the hint on the slide-setting button unless the activity
     * is finishing or the preference turns it off. tipPopup keeps a reference to it, so the
     * control fade waits while it is visible.
     */
    private void showTipPopup() {
        int delayTime = getResources().getInteger(R.integer.slider_anim_duration);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!instance.isFinishing() && Prefs.shouldShowSlideSetting(instance)) {
                    tipPopup = PopupTips.showPopupTips(instance, slideSettingLayout, R.string.tips_set_video_music_or_duration, 0, 0, 3, null);
                }
            }
        }, delayTime);
    }

    /**
     * Pauses a playing preview, then leaves through VideoEditorApplication.exitToHome unless the
     * activity is already finishing. super is not called, so the default back handling does not
     * run.
     */
    @Override
    public void onBackPressed() {
        if (player != null && player.isPlaybackStalled()) {
            setPlayPause(player.isPlaybackStalled(), true, false);
        }
        if (!isFinishing()) {
            VideoEditorApplication.exitToHome(this);
        }
    }

    /**
     * Saves the playing state, the render time and its clip before super, then recomputes the
     * fitted size for the new screen. 50 ms later it rebuilds the renderer at the saved point, and
     * playback resumes only if it was playing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        currentOrientation = getResources().getConfiguration().orientation;
        if (player != null && clipManager != null) {
            autoPlay = player.isPlaybackStalled();
            editorRenderTime = player.getRenderTime();
            editorClipIndex = clipManager.getClipIndexAtTime(editorRenderTime);
        }
        super.onConfigurationChanged(newConfig);
        updateScreenLayout();
        AppLog.debug(ACTIVITY, "onConfigurationChanged() currentOrientation = " + currentOrientation);
        AppLog.debug(ACTIVITY, "onConfigurationChanged() screenWidth = " + screenWidth + "| screenHeight = " + screenHeight);
        AppLog.debug(ACTIVITY, "onConfigurationChanged() glViewWidth = " + glViewWidth + "| glViewHeight = " + glViewHeight);
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                rebuildEditor();
            }
        };
        messageHandler.postDelayed(r, 50);
    }

    /**
     * Reads the project and the resume state from the intent, computes the fitted render size,
     * inflates the layout and wires the views; the renderer itself is built later, on the first
     * window focus. The serializableImgData extra must hold a project, since the seek bar and clip
     * selection use it here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentOrientation = getResources().getConfiguration().orientation;
        AppLog.debug(ACTIVITY, "onCreate() currentOrientation = " + currentOrientation);
        instance = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        uiHandler = new Handler();
        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0);
        editorClipIndex = intent.getIntExtra("editorClipIndex", 0);
        autoPlay = intent.getBooleanExtra("isPlaying", false);
        glOriginWidth = intent.getIntExtra("glWidthEditor", glOriginWidth);
        glOriginHeight = intent.getIntExtra("glHeightEditor", glOriginHeight);
        isClip1080p = intent.getBooleanExtra("isClip1080p", false);
        source = intent.getIntExtra("source", AppState.SOURCE_DEFAULT);
        justShow = intent.getBooleanExtra("justShow", false);

        isClickVideoHighlight = intent.getBooleanExtra("isClickVideoHighlight", false);
        // When the editor sent no frame size, AlbumDbManager computes it: elements 1 and 2 become
        // the width and height, and element 3 equal to 1 sets isClip1080p.
        if (glOriginWidth == 0 || glOriginHeight == 0) {
            int videoSizeInfo[] = AlbumDbManager.getInstance().calcVideoSize(mediaDatabase);
            glOriginWidth = videoSizeInfo[1];
            glOriginHeight = videoSizeInfo[2];
            isClip1080p = videoSizeInfo[3] == 1 ? true : false;
        }
        // The sizes are computed before setContentView, so screenPlayButton is still null and no
        // icon is set yet.
        updateScreenLayout();
        setContentView(R.layout.activity_moment_highlight);

        init();
        initOrientationListener();

        editorSeekBar.setList(mediaDatabase);
        mediaDatabase.setCurrentClip(editorClipIndex);
        currentClip = mediaDatabase.getCurrentClip();
        AppLog.debug(ACTIVITY, "onCreate() glOriginWidth = " + glOriginWidth + "| glOriginHeight = " + glOriginHeight);
        AppLog.debug(ACTIVITY, "onCreate() screenWidth = " + screenWidth + "| screenHeight = " + screenHeight);
        AppLog.debug(ACTIVITY, "onCreate() glViewWidth = " + glViewWidth + "| glViewHeight = " + glViewHeight);
    }

    /**
     * Follows the device sensor directly. A tilt into 60-120 or 230-310 degrees requests sensor
     * landscape once, and a return to 0-30 or 330 and above requests portrait once. Angles in
     * between, and ORIENTATION_UNKNOWN (-1) when the device lies flat, change nothing, so the
     * requested orientation does not flip back and forth near the boundaries.
     */
    private final void initOrientationListener() {
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (((rotation >= 0) && (rotation <= 30)) || (rotation >= 330)) {
                    // 竖屏幕
                    if (isLandscapeLocked) {
                        AppLog.debug(ACTIVITY, "OrientationEventListener() rotation = " + rotation + " | currentOrientation = " + currentOrientation);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        isLandscapeLocked = false;
                    }
                } else if ((((rotation >= 230) && (rotation <= 310)) || ((rotation >= 60) && (rotation <= 120))) && (isLandscapeLocked == false)) {
                    // 横屏幕
                    AppLog.debug(ACTIVITY, "OrientationEventListener() rotation = " + rotation + " | currentOrientation = " + currentOrientation);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    isLandscapeLocked = true;
                }
            }
        };
        orientationListener.enable();
    }

    @Override
    protected void onDestroy() {
        // Turns off the sensor listener, stops and unbinds both sound services, and clears
        // MediaPin playback after the framework teardown.
        if (orientationListener != null) {
            orientationListener.disable();
        }
        stopServices();
        super.onDestroy();
        AppLog.info("ClearVideoPath",
                "EditorActivity.onDestroy");
        MediaPin.clearPlayback();
    }

    /**
     * Remembers whether the preview was playing and, if so, pauses clips, rendering and sound. It
     * then deactivates the renderer, which is destroyed only when the activity is finishing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppLog.info("VIDEOEDIT", "MomentHighlightActivity onPause");
        isWindowFocused = false;
        if (player != null && player.isPlaybackStalled()) {
            wasPlayingBeforePause = true;
            player.pauseAllClips();
            player.pauseRender();
            pauseClipServices();
        } else {
            wasPlayingBeforePause = false;
        }
        if (player != null) {
            player.setActive(false);
            if (isFinishing()) {
                //外部退出
                player.destroy();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * The renderer is reactivated at once. If playback was running at pause time, clips and sound
     * resume after 800 ms; because onStop unbinds the services, startClipServices binds them again
     * and the connection callbacks start playback at the render time.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLog.info("MomentHighlightActivity", "onResume=====");
        if (wasPlayingBeforePause) {
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    player.resumeAllClips();
                    startClipServices();
                }
            };
            messageHandler.postDelayed(r, 800);
        }
        if (player != null) {
            player.setActive(true);
        }
    }

    /**
     * Stops and unbinds both sound services each time the activity leaves the screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        MemoryInfo.logMemory("EditorActivity onStop before:");
        AppLog.info("VIDEOEDIT", "EditorActivity onStop");
        stopServices();
        AppLog.info("ClearVideoPath",
                "EditorActivity.onStop");
        MemoryInfo.logMemory("EditorActivity onStop after:");
    }

    /**
     * Returns false, so no touch is consumed here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Every focus change, gained or lost, sets isWindowFocused. Only the first call after init
     * builds the renderer, enables the auto-start in message 8, schedules the tip, and sets the
     * full-screen icon from the fitted size using the same rule as updateScreenLayout.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        AppLog.info("MomentHighlightActivity", "onWindowFocusChanged()==============" + hasFocus);
        isWindowFocused = true;
        if (needInitPlayer) {
            needInitPlayer = false;

            rebuildEditor();
            autoPlayOnStart = true;

            showTipPopup();

            if (screenPlayButton != null) {
                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (glViewHeight >= glViewWidth) {
                        // 调节为全屏播放
                        screenPlayButton
                                .setBackgroundResource(R.drawable.ic_fm_screen_play);
                    } else {
                        // 调节为原始比例
                        screenPlayButton
                                .setBackgroundResource(R.drawable.ic_fm_screen_off);
                    }
                } else {
                    if (glViewHeight <= glViewWidth) {
                        // 调节为全屏播放
                        screenPlayButton
                                .setBackgroundResource(R.drawable.ic_fm_screen_play);
                    } else {
                        // 调节为原始比例
                        screenPlayButton
                                .setBackgroundResource(R.drawable.ic_fm_screen_off);
                    }
                }
            }
        }
    }

    /**
     * 保存导出的状态信息
     */
    void saveExportInfo(MediaDatabase dbInfo) {
        // Records the export inputs in preferences: the exporting flag, the log path, export type
        // 3, up to five clip paths and every background music path. Nothing is written for a null
        // project or one without clips.
        if (dbInfo == null) {
            return;
        }

        ArrayList<MediaClip> imgList = dbInfo.getClipArray();
        if (imgList == null || imgList.size() < 1) {
            return;
        }
        Prefs.setExportFlag(instance, "exporting");
        Prefs.setDebugLogPath(instance, LogcatHelper.getLogPath());
        Prefs.setExportType(instance, 3);

        int size = imgList.size();
        // All five slots are blanked first, so a project with two clips leaves slots 2 to 4 empty
        // rather than holding older paths.
        for (int i = 0; i < 5; i++) {
            Prefs.putString(instance, "export_file_" + i, "");
        }
        for (int i = 0; i < size && i < 5; i++) {
            MediaClip clip = imgList.get(i);
            String filepath = clip.path;
            Prefs.putString(instance, "export_file_" + i, filepath);
        }

        // Music paths come from the activity's mediaDatabase. The count is written as a string,
        // and as 0 when there is no list.
        ArrayList<SoundEntity> musicList = mediaDatabase.getSoundList();
        if (musicList != null) {
            int music_size = musicList.size();
            Prefs.putString(instance, "export_bg_music_size", "" + music_size);
            for (int i = 0; i < music_size; i++) {
                SoundEntity sound = musicList.get(i);
                String musicPath = sound.path;
                Prefs.putString(instance, "export_bg_music_path_" + i, musicPath);
            }
        } else {
            Prefs.putString(instance, "export_bg_music_size", "0");
        }
    }

    /**
     * 显示导出的对话框
     */
    private void showExportDialog() {
        // Builds the full-width progress dialog that cannot be cancelled; a call while it is
        // showing does nothing.
        if (exportDialog != null && exportDialog.isShowing()) {
            return;
        }
        LayoutInflater flater = (LayoutInflater) instance
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = flater.inflate(R.layout.dialog_export, null);

        exportDialog = null;
        exportDialog = new FullWidthDialog(instance, R.style.fade_dialog_style);
        exportDialog.setContentView(view);

        // The progress bar is display only: not clickable, not enabled, not focusable in touch
        // mode, with a range of 0 to 100.
        exportProgressBar = view.findViewById(R.id.progressBar1);
        exportProgressBar.setClickable(false);
        exportProgressBar.setEnabled(false);

        exportDialog.setCanceledOnTouchOutside(false);

        exportProgressBar.setFocusableInTouchMode(false);
        exportProgressText = view.findViewById(R.id.textView1);
        exportProgressBar.setMax(100);
        exportProgressBar.setProgress(0);
        Button okButton = view.findViewById(R.id.bt_dialog_ok);
        // Both the OK button and a single released back key go through cancelExport, which needs
        // two presses within two seconds.
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelExport();
            }
        });

        exportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    cancelExport();
                    return false;
                }
                return false;
            }
        });
        exportDialog.setCancelable(false);
        exportDialog.show();
    }

    /**
     * 连续点击两次时取消导出
     */
    private void cancelExport() {
        // Needs two presses. The first shows a toast and opens a 2000 ms window on a background
        // thread. A second press inside that window aborts the native encoder selected by
        // encoderType, marks the export cancelled, and clears the render surface when voice is
        // enabled; in mode 2 it also resets the export state and closes the dialog.
        if (backPressPending) {
            if (1 == encoderType) {
                VideoMuxer.nativeAbortTranscodingRunningInfo();
            } else if (0 == encoderType) {
                AppLog.info("JNIMsg", "VideoEncoder.AbortEncode called");
                VideoEncoder.AbortEncode();
            }

            exportCancelled = true;
            if (true == FxConfig.ENABLE_VOICE) {
                HLRenderThread.clearSurface();
                HLRenderThread.markSurfaceDirty();
            }
            if (VideoCreator.getExportMode() == 2) {
                PreviewView.outputMode = false;
                exportInProgress = false;
                Prefs.setExportFlag(instance, "idle");
                if (exportDialog != null && exportDialog.isShowing()) {
                    exportDialog.dismiss();
                }
                exportDialog = null;
            }
        } else {
            ToastHelper.showText(instance.getResources().getString(R.string.pressagain_stopexport),
                    -1, 1);
            new Thread() {

                @Override
                public void run() {
                    backPressPending = true;
                    try {
                        Thread.sleep(2000);
                        backPressPending = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Called by the save button just before startExport; it does nothing.
     */
    public void prepareExport() {
    }

    /**
     * These SeekBar listener methods do nothing; the preview seek bar reports through the
     * MSeekbarFm.SeekListener set in init.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
