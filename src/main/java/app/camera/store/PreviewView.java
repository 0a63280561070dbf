/*
 * Builds an edited timeline on an OpenGL render engine, plays it back and exports it as video.
 * resetMediaList and initData2 turn a Project's clips, transitions, stickers, texts, subtitles,
 * theme pieces, U3D overlays and audio clips into nodes on the VideoTrack, some of them on
 * background threads. The object hands itself to the render engine as its render process. setScale
 * then prepares media pins, keeps the render time in step with the video player and uploads
 * overlay bitmaps for a given time. setRate steps the export time by 0.04 s per frame, hands
 * frames to VideoEncoder unless an EncodeThread does the encoding, and reads camera captures in
 * slices. Much of the export state is static and shared across threads, and the UI hears of
 * progress, completion, prepare and seek events only through numbered messages on uiHandler.
 */
package app.camera.store;

import app.log.AppLog;
import app.log.ToastHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.util.ClipStartComparator;
import app.util.DeviceUtil;
import app.util.FileUtils;
import app.util.MathUtil;
import app.util.TimeUtil;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.CameraActivity;
import com.obsavel.videoeditor.activity.Tools;

import fx.BaseEffect;
import fx.FxConfig;
import fx.FxFrame;
import fx.FxNode;
import fx.FxRenderer;
import fx.GLEnvState;
import fx.MediaPin;
import fx.MediaPinPool;
import fx.MediaType;
import fx.RenderStage;
import fx.RenderTarget;
import fx.RenderView;
import fx.Tunable;
import fx.VideoGLSurfaceView;
import fx.VideoTrack;

import app.filter.PanZoomFilter;
import app.filter.ParticleThemeEffect;

import app.config.FileManager;
import app.config.FxManager;
import app.config.FxVolumeManager;

import app.camera.CameraRecorder;
import app.camera.EncodeThread;
import app.camera.media.TimelineController;
import app.camera.media.VideoCreator;
import app.dialog.TransitionConfig;

import hl.productor.fxlib.VideoEncoder;
import hl.productor.fxlib.VideoProvider;

import scene.TextBitmap;
import scene.Theme;

import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import model.FxEffectItem;
import model.FxThemeConfig;
import model.FxVolumeEntity;
import model.MusicClip;
import model.Project;
import model.SoundClip;
import model.TextOverlay;
import model.TimelineEffect;
import model.U3dOverlay;
import model.U3dTimeRange;
import model.VideoClip;
import model.VoiceClip;

import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxThemeEntity;
import org.dradelor.videoeditor.database.FxTitleEntity;

import event.EventBus;

/**
 * Implements Tunable so the render engine can call setScale, setRate and reset on this object.
 * Most output state below is static, so every instance shares the output mode, frame counters,
 * chosen sizes and the uiHandler set by the most recent constructor.
 */
@SuppressLint("NewApi")
public class PreviewView implements Tunable, SurfaceTexture.OnFrameAvailableListener {
    /**
     * Set to FileManager.getDcimAppDir() when setRate handles the first exported frame, and passed
     * to VideoCreator.exportVideo when a software-encoded export finishes.
     */
    public static String outputPath;
    RenderView glView = null;
    VideoGLSurfaceView backgroundView = null;
    /**
     * Counts frames dropped at the start of an ENABLE_VOICE export. beginOutput resets it to 0,
     * and setRate returns early until it has counted two frames, so the third call is the first
     * one that can encode.
     */
    public int frameSkipCount = 0;
    /**
     * Holds the frame whose pixel buffer receives read-back output when ENABLE_VOICE is off. The
     * constructor creates it only on that path; with ENABLE_VOICE on, getRenderBuffer returns
     * sharedBuffer instead.
     */
    FxFrame renderer = null;
    public FxRenderer renderEngine = null;
    FxFrame tempRenderer;
    FxNode pendingEffect;
    /**
     * When true and ENABLE_HW_DECODE is set, initVolumes fills the gaps between the project's
     * video-volume clips with silent, looping music clips before it registers volumes.
     */
    public boolean muteAdjustEnabled = false;
    MediaPinPool clipManager;
    VideoTrack effectTrack;
    /**
     * Set by the first exported frame so that the output path, and in software mode the encoder
     * file and size, are set up only once per export. It is cleared when the export finishes or
     * aborts.
     */
    boolean exporting;
    Project mediaDatabase;
    /**
     * One flag per 0.04 s frame slot, sized by initRenderFlags. In software export, setRate
     * re-encodes the current buffer for each slot whose flag is false, which pads frames that were
     * not rendered.
     */
    boolean[] renderFlags;
    /**
     * Refilled by setScale through VideoTrack.partitionNodes for the time being rendered.
     * playVideoForcedOrSetMute walks this list to reach the pins of the nodes that are active at
     * that time.
     */
    Vector<FxNode> activeEffects;
    Vector<FxNode> pendingEffects;
    private PanZoomFilter effectRenderer;
    /**
     * progressHandler uses this as a first-message marker. beginOutput sets it to 0, and the next
     * progress message resets the handler's timer and counters and then sets it to 1.
     */
    float seekOffset;
    /**
     * Export position in seconds. setRate advances it by 0.04 per encoded frame, including padded
     * frames, and pushes it to the render engine with setTime.
     */
    float outputCurrentTime;
    /**
     * Opening (top) and ending (bottom) theme text bitmaps built in initThemeEffects. Their dirty
     * flag makes setScale upload them into a new FxFrame on the node they belong to.
     */
    TextBitmap overlayTop;
    TextBitmap overlayBottom;
    /**
     * Set by seekToTime and setNeedUpdate. While playback runs, setScale consumes it once to force
     * a time report, and at the end of the timeline it stops the jump back to the last clip from
     * repeating until the flag is set again.
     */
    boolean readyForRender;
    /**
     * Compared in setScale: 2 makes the end of the timeline pause playback instead of flushing it,
     * and 7 skips the calls that mute, unmute and set video volume.
     */
    private int playState;
    private String outputDir;
    Random random;
    /**
     * Numbers the JPEG files written by saveFrame. The dump directory is created when the count
     * first reaches 1.
     */
    int renderCount;
    TimelineController effectSource;
    /**
     * Re-entry guard for initData2 and resetMediaList. It is a plain field, so it only stops calls
     * that arrive while a previous run still has it set.
     */
    private boolean initRunning;
    private boolean useMultiMode;
    /**
     * Set by initVolumes after the volume table changes. setScale passes it to setVideoMultiVolume
     * once and then clears it.
     */
    private boolean volumeDirty;
    private boolean canUpdateTime;
    /**
     * Set by initEffects when a trimmed effect range does not match the pins already loaded.
     * initData2 then clears the range and calls reloadClips, which rebuilds with reloadType on a
     * new thread.
     */
    boolean needReload;
    int reloadType;
    final int renderVersion;
    /**
     * Index range [clipStart, clipEnd) into the project's timeline effects, set through
     * setClipRange. A value of -1 on either bound makes initEffects walk the whole list.
     */
    int clipStart;
    int clipEnd;
    private boolean fxCancelled;
    /**
     * Time ranges of the project's U3D overlays. startFxInit records them before the loader thread
     * starts; runFxInit marks them finished; and isFxReady holds rendering back inside a range
     * that is not finished yet.
     */
    private ArrayList<U3dTimeRange> fxStates;
    public int renderType;
    /**
     * Result of the latest MediaPin.prepareFromMode call in setScale. setRate encodes an output
     * frame only while this is true, and in preview setScale calls playVideoForcedOrSetMute(true,
     * false) when it is false.
     */
    boolean isPrepareFromMode;
    /**
     * Set by requestCapture. The next setScale call clears every video pin's frame targets and
     * then resets the flag.
     */
    boolean captureRequested;
    /**
     * While true, setScale moves lastRenderTime onto the current or newly synced time, so time
     * reports during a drag are not held back.
     */
    boolean seekMoving;
    boolean pendingSeek;
    /**
     * Time last reported to the UI through message 3. setScale sends a new report only when this
     * is not ahead of the engine time, unless a report is forced.
     */
    float lastRenderTime;
    /**
     * Last time given to seekToTime, in seconds. isFxReady lets preview frames pass within 200 ms
     * of it even when the effect there has not finished loading.
     */
    float setRenderTime;
    /**
     * Set by isFxReady: true while the current time lies in an overlay range that is not finished,
     * false otherwise.
     */
    public boolean isRenderBlock;
    /**
     * Pin used for the live camera source. setScale sets its source type to Camera and feeds its
     * frame renderer into the camera effect's slot 0.
     */
    MediaPin clipRenderer;
    BaseEffect currentEffect;
    /**
     * Camera filter choice. initEffects fills these for type 9 from the first clip entity.
     * setScale uses the path when it is set, otherwise the id, and id 0 or below with no path
     * selects effect 0.
     */
    int cameraEffectId;
    String cameraEffectPath;
    boolean cameraEffectEnabled;
    /**
     * Queue of render targets that hold snapshots made by startCapture. While one is queued,
     * startCapture only updates the capture sizes. processCaptureFrame takes the head entry and
     * removes it once the picture is saved.
     */
    Vector<RenderTarget> captureFrames;
    RenderTarget currentCaptureFrame;
    RenderTarget pendingCapture;
    /**
     * Next row to read from the current capture. It starts at captureEndPos and grows by
     * captureStep rows on each processCaptureFrame call.
     */
    int captureRow;
    /**
     * Rows read per processCaptureFrame call. A 1920-row capture therefore takes nine 200-row
     * reads and one final 120-row read.
     */
    int captureStep;
    int captureHeight;
    int captureWidth;
    int captureEndPos;
    /**
     * Receives export progress percentages from setRate, throttles and de-duplicates them, and
     * forwards them to uiHandler as message 22.
     */
    Handler progressHandler;
    /**
     * True between beginOutput and the end or abort of an export. Preview-only work in setScale,
     * setBackgroundMute, resumeRender and resetVideoFilePath checks it.
     */
    public static boolean outputMode = false;
    public static boolean outputStarted = false;
    /**
     * Direct buffer shared by every instance, sized from the surface size. The constructor
     * allocates it only while it is null, so later instances reuse the first allocation.
     */
    static ByteBuffer sharedBuffer = null;
    public static Context appContext = null;
    static int screenWidth;
    static int screenHeight;
    static int viewMaxWidth;
    static int viewMaxHeight;
    /**
     * Frames handed to the encoder in the current export, padding included. It is passed to
     * VideoCreator.exportVideo as the frame count.
     */
    public static int outputFrameCount = 1;
    public static Handler uiHandler = null;
    public static boolean renderPending = false;
    /**
     * Theme id of the theme last built by initThemeEffects, or 0 for none. It is static, so a
     * theme change is detected across instances and releases the cached effects and text bitmaps.
     */
    private static int lastThemeId = 0;
    /**
     * Total timeline length in seconds, where 0 means not yet known. setScale, setRate and
     * getTotalOutputTime fill it from the timeline data on first need, and the first two also tell
     * the UI through message 4.
     */
    public static float outputVideoTime = 0;
    static int outputQuality = 1;
    /**
     * Encoder size chosen by setupOutputSize and handed to the EncodeThread in beginOutput.
     * setupOutputSize must therefore run before that thread is created.
     */
    public static int encodeWidth = 16;
    public static int encodeHeight = 16;
    /**
     * Latest return value of VideoEncoder's encode calls. A false value while the export is not
     * complete sends setRate into its abort branch.
     */
    public static boolean encodeFrameIsNotEnded = true;
    public static float outputTimeOffset = 0.0f;
    public static int outputFrameOffset = 0;
    /**
     * Static recorder shared by every instance. setScale gives it the render engine, and setRate
     * calls encodeFrame on it while the camera status is 1.
     */
    public static CameraRecorder cameraRecorder = new CameraRecorder();
    /**
     * Set once an export has finished. setScale and setRate then return at once until
     * resetPlayState or a new instance clears it.
     */
    public static boolean exportEnded = false;
    /**
     * When set, the next setRate call snapshots the render view through startCapture, then clears
     * the flag.
     */
    public static boolean needCaptureVideo = false;
    public static float exportRate = 0;
    public static long exportPassTime = 0;
    public static boolean isPlayingFrame = false;
    /**
     * Last size chosen by getBestOutSize. widthScale and heightScale are that size divided by the
     * size requested in setupOutputSize; for example, 720 chosen for a requested 1080 gives 0.667.
     */
    public static int outputWidth = 0, outputHeight = 0;
    public static float widthScale = 1;
    public static float heightScale = 1;
    /**
     * Time requested by the last seekVideo call, in milliseconds. notifySeekComplete drops a
     * completion whose player position equals it.
     */
    private static int lastSeekTime = 0;
    /**
     * setScale clears it for each active node and sets it when playback is not running.
     */
    public static boolean seekFinished = false;

    /**
     * Same as the two-argument constructor; a true bool makes resetMediaList rebuild with
     * initData2 type 9 whatever type it is given.
     */
    public PreviewView(Context context, Handler handler, boolean bool) {
        this(context, handler);
        setUseMultiMode(bool);

    }

    /**
     * Resets the static output flags, creates either a RenderView with its own FxFrame or a
     * VideoGLSurfaceView depending on ENABLE_VOICE, allocates sharedBuffer on first use, stores
     * the UI handler and starts the render engine.
     */
    public PreviewView(Context context, Handler handler) {
        this.effectRenderer = null;
        this.frameSkipCount = 0;
        this.renderer = null;
        this.renderEngine = null;
        this.tempRenderer = null;
        this.pendingEffect = null;
        this.muteAdjustEnabled = false;
        this.clipManager = new MediaPinPool();
        this.effectTrack = null;
        this.exporting = false;
        this.mediaDatabase = null;
        this.renderFlags = null;
        this.activeEffects = new Vector<FxNode>();
        this.pendingEffects = new Vector<FxNode>();
        this.seekOffset = 0.0f;
        this.outputCurrentTime = 0.0f;
        this.readyForRender = true;
        this.playState = 0;
        this.outputDir = "";
        this.random = new Random(TimeUtil.currentMillis());
        this.renderCount = 0;
        this.canUpdateTime = true;
        this.renderVersion = 2;
        this.clipStart = -1;
        this.clipEnd = -1;
        this.fxCancelled = false;
        this.fxStates = new ArrayList<U3dTimeRange>();
        this.renderType = -1;
        this.isPrepareFromMode = false;
        this.captureRequested = false;
        this.pendingSeek = false;
        this.lastRenderTime = 0;
        this.setRenderTime = 0;
        this.isRenderBlock = false;
        this.clipRenderer = new MediaPin();
        this.currentEffect = null;
        this.cameraEffectId = 0;
        this.cameraEffectPath = null;
        this.cameraEffectEnabled = true;
        this.captureFrames = new Vector<RenderTarget>();
        this.currentCaptureFrame = null;
        this.pendingCapture = null;
        this.captureRow = 0;
        this.captureStep = 200;
        this.captureHeight = 1920;
        this.captureWidth = 1080;
        this.captureEndPos = 0;
        // new Handler() with no arguments binds to the Looper of the thread that runs this
        // constructor, so progress messages from setRate are handled on that thread.
        this.progressHandler = new Handler() {
            long startTime = 0;
            boolean completeSent = false;
            int lastProgress = 0;
            long lastMessageTime = 0;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only 0..100 are progress values; any other what is ignored.
                if (msg.what <= 100 && msg.what >= 0) {
                    long now = TimeUtil.now();
                    // messages closer than 150 ms are dropped, except the first and the last one
                    if ((now - lastMessageTime) <= 150 && (msg.what != 100 && msg.what != 0)) {
                        return;
                    }
                    lastMessageTime = now;
                    String statusText = "";
                    // The first message after beginOutput (seekOffset reset to 0) restarts the
                    // wall-clock timer and clears the completion and duplicate state.
                    if (seekOffset == 0.0f) {
                        startTime = TimeUtil.now();
                        seekOffset = 1.0f;
                        completeSent = false;
                        lastProgress = 0;
                    }
                    // Once completion has been sent, further messages are dropped until the next
                    // export resets the state.
                    if (completeSent) {
                        return;
                    }
                    // The statistics text is built only when FxConfig reports the feature as
                    // enabled or the device as low on memory.
                    if (FxConfig.isFeatureEnabled(appContext) || FxConfig.isLowMemoryDevice(appContext)) {
                        // Ratio of wall time to exported media time. For example, 20 s spent
                        // exporting 10 s of video gives 20000 / 10000 = 2.0, shown as
                        // "rate:1-2.0".
                        exportRate = MathUtil.roundFloat(
                                outputCurrentTime != 0
                                        ? ((TimeUtil.now() - startTime)) / (outputCurrentTime * 1000)
                                        : 0.0f,
                                2,
                                0);
                        exportPassTime = ((TimeUtil.now() - startTime)) / 1000;
                        // Width and height of the clip under the engine's current time, or 0*0
                        // when no clip covers it.
                        int[] clipStatusInfo = getClipSizeAt(renderEngine.getTime());
                        try {
                            long freeSize = Tools.getSdCardFreeSize(1);
                            float time;
                            // Shows 0.04 s less once the export time has stepped past the total.
                            // For example, 10.04 against a total of 10.0 is shown as 10.0.
                            if (outputCurrentTime > outputVideoTime) {
                                time = outputCurrentTime - 0.04f;
                            } else {
                                time = outputCurrentTime;
                            }
                            statusText = "progress:" + msg.what + "/" + 100 +
                                    "\n" + "Time/totalTime:" + MathUtil.roundFloat(time, 2, 0) + "/" + MathUtil.roundFloat(outputVideoTime, 2, 0) +
                                    "\n" + "passTime:" + exportPassTime +
                                    "\n" + "rate:1-" + exportRate +
                                    "\n" + "frameCnt:" + outputFrameCount +
                                    "\n" + "phoneScreen[w*h]:" + screenWidth + "*" + screenHeight +
                                    "\n" + "openGLView[w*h]:" + viewMaxWidth + "*" + viewMaxHeight +
                                    "\n" + "outputVideo[w*h]:" + outputWidth + "*" + outputHeight +
                                    "\n" + "clip[w*h]:" + clipStatusInfo[0] + "*" + clipStatusInfo[1] +
                                    "\n" + "RamAvaiMem:" + DeviceUtil.getAvailableMemoryText(appContext) +
                                    "\n" + "RomType:" + "Internal Storage" +
                                    "\n" + "RomFreeSize:" + FileUtils.formatSize(freeSize, 1073741824L) +
                                    "\n" + "videoDecFmtIsRGB24OrNot:" + GLEnvState.savedFlag +
                                    "\n" + "isHardWareEncode:" + FxConfig.ENABLE_CROP +
                                    "\n" + "isHardWareDecode:" + FxConfig.ENABLE_MUTE +
                                    "\n" + "videoMatrixIsNormalOrNot:" + FxConfig.ENABLE_PREVIEW + ":" + FxConfig.PREVIEW_QUALITY;

                        } catch (Exception e) {
                            e.printStackTrace();
                            statusText = "";
                        }
                        // The toast appears only when the feature flag is on; the log line is
                        // written in either case.
                        if (FxConfig.isFeatureEnabled(appContext)) {
                            ToastHelper.showText(statusText, 80);
                        }
                        AppLog.info("MyView", statusText);
                    }
                    Message tempMsg;
                    AppLog.info("MyView", "lastProgress:" + lastProgress + " msg.what:" + msg.what);
                    // A percentage equal to the last one forwarded is dropped, so each value
                    // reaches the UI once.
                    if (lastProgress == msg.what) {
                        return;
                    }
                    lastProgress = msg.what;
                    // A 100 that arrives while no export is running marks completion so later
                    // messages stop. Both branches send message 22 with state 0 and the same
                    // progress, so the UI sees the 100 either way.
                    if (msg.what == 100 && !completeSent && !exporting) {
                        completeSent = true;
                        tempMsg = Message.obtain();
                        Bundle b = new Bundle();
                        tempMsg.what = 22;
                        b.putInt("state", 0);
                        b.putInt("progress", msg.what);
                        tempMsg.setData(b);
                        PreviewView.uiHandler.sendMessage(tempMsg);
                    } else {
                        tempMsg = Message.obtain();
                        Bundle b = new Bundle();
                        tempMsg.what = 22;
                        b.putInt("state", 0);
                        b.putInt("progress", msg.what);
                        tempMsg.setData(b);
                        PreviewView.uiHandler.sendMessage(tempMsg);
                    }

                }
            }
        };
        // Static output flags are reset on every construction, so creating a new instance ends any
        // output state left by an earlier one.
        appContext = VideoEditorApplication.getInstance().getApplicationContext();
        outputMode = false;
        outputStarted = false;
        AppLog.info("MyView", "Set MyView.outPutMode----E = " + outputMode);
        exportEnded = false;
        encodeFrameIsNotEnded = true;
        AppLog.info("MyView", "Set encodeFrameIsNotEnded----8 = " + encodeFrameIsNotEnded);
        if (!FxConfig.ENABLE_VOICE) {
            this.glView = new RenderView(context);
            this.renderer = new FxFrame();
            if (sharedBuffer == null) {
                // Bytes per pixel follow FxFrame.pixelFormat: 2 for format 1, 4 otherwise, plus
                // 128 spare bytes. For example, a 1080x1920 surface at 4 bytes takes 8294528
                // bytes.
                sharedBuffer = ByteBuffer.allocateDirect(VideoEditorApplication.getSurfaceSize(context, true)
                        * VideoEditorApplication.getSurfaceSize(context, false) * (FxFrame.pixelFormat == 1 ? 2 : 4) + 128).order(ByteOrder.nativeOrder());
            }
        } else {
            this.backgroundView = new VideoGLSurfaceView(context);
            if (sharedBuffer == null) {
                sharedBuffer = ByteBuffer.allocateDirect(VideoEditorApplication.getSurfaceSize(context, true)
                        * VideoEditorApplication.getSurfaceSize(context, false) * (FxFrame.pixelFormat == 1 ? 2 : 4) + 128).order(ByteOrder.nativeOrder());
            }
        }
        // Static, so the handler of the most recent instance receives every static notification in
        // this class.
        uiHandler = handler;
        if (!FxConfig.ENABLE_VOICE) {
            this.renderEngine = this.glView.getRender();
        } else {
            this.renderEngine = this.backgroundView.getRender();
            if (this.renderEngine != null) {
                this.renderEngine.setRenderProcess(this);
            }
        }
        // reset comes before resume so playback restarts from a cleared engine state.
        this.renderEngine.reset();
        this.renderEngine.resume();
        AppLog.info("MyView", "themeTest filepath = " + FileManager.getAvailableAppDir());
    }

    /**
     * Adds a node for each timeline effect in the clip range: a camera setup for type 9, otherwise
     * a clip node with the effect's input and output clip frames and optional filter passes, or a
     * canvas node when there is no input clip. The loop stops at the first effect that cannot be
     * created and at the first exception.
     */
    private void initEffects(VideoTrack videoTrack, Project project, int type) {
        AppLog.info("MyView", "initEffects begin~ type:" + type);
        ArrayList<TimelineEffect> effectList = project.getTimelineEffects();
        if (effectList != null) {
            int size = effectList.size();
            int j;
            int i;
            // Without a full range set by setClipRange, the whole list is walked. For example,
            // setClipRange(2, 4) visits indices 2 and 3.
            if (clipStart == -1 || clipEnd == -1) {
                j = 0;
                i = size;
            } else {
                j = clipStart;
                i = clipEnd;
            }
            for (int k = j; k < i; k++) {
                try {
                    TimelineEffect timelineEffect = effectList.get(k);
                    // Type 9 changes the clip entity's type to Camera in place and records the
                    // camera filter id and, with a theme config present, its picture-in-picture
                    // U3D path.
                    if (9 == type) {
                        VideoClip cameraClip = timelineEffect.clipEntity0;
                        cameraClip.type = MediaType.Camera;
                        if (this.clipManager.createFromFile(cameraClip) != null) {
                            this.cameraEffectId = timelineEffect.clipEntity0.fiterEffectID;
                            this.cameraEffectEnabled = true;
                            if (project.getThemeConfig() != null) {
                                if (null != timelineEffect.clipEntity0.u3dEffectEntityPinP) {
                                    this.cameraEffectPath = timelineEffect.clipEntity0.u3dEffectEntityPinP.u3dEffectPath;
                                } else {
                                    this.cameraEffectPath = null;
                                }
                            } else {
                                this.cameraEffectPath = null;
                            }
                        }
                    } else {
                        MediaPin inClip = null;
                        if (timelineEffect.clipEntity0 != null) {
                            // Asks for a reload when a range is active and either the first entry
                            // has no matching pin in a list of two or more, or the list extends
                            // past the range. For example, range 2..4 in a list of 6 sets
                            // needReload.
                            if ((k == j && size >= 2 && clipManager.findMatch(timelineEffect.clipEntity0) == null && clipStart != -1 && clipEnd != -1) ||
                                    (size > i && clipStart != -1 && clipEnd != -1)) {
                                //只针对剪切状况下，当前的裁剪范围比原始的视频不一样
                                needReload = true;
                                reloadType = 0;
                            }
                            inClip = this.clipManager.createFromFile(timelineEffect.clipEntity0);
                            inClip.isBitmapUpdated = false;


                            // The clip volume comes from the last music clip, or failing that the
                            // last voice clip, or failing that the last sound clip, as videoVolume
                            // / 100.
                            float mVolume = -1;
                            ArrayList<MusicClip> musicClipList = project.getMusicClips();
                            if (musicClipList != null && musicClipList.size() > 0) {
                                int musicClipCount = musicClipList.size();
                                if (musicClipCount > 0) {
                                    MusicClip tmpClip = musicClipList.get(musicClipCount - 1);
                                    mVolume = tmpClip.videoVolume / 100.0f;
                                }
                            } else {
                                ArrayList<VoiceClip> curVoiceClipList = project.getVoiceClips();
                                if (curVoiceClipList != null && curVoiceClipList.size() > 0) {
                                    int recCount = curVoiceClipList.size();
                                    if (recCount > 0) {
                                        mVolume = curVoiceClipList.get(recCount - 1).videoVolume / 100.0f;
                                    }
                                } else {

                                    ArrayList<SoundClip> soundClipList = project.getSoundClips();
                                    if (soundClipList != null && soundClipList.size() > 0) {
                                        int soundCount = soundClipList.size();
                                        if (soundCount > 0) {
                                            mVolume = soundClipList.get(soundCount - 1).videoVolume / 100.0f;
                                        }
                                    }
                                }
                            }
                            // For example, a videoVolume of 80 gives 0.8. With no audio clips,
                            // mVolume stays -1 and the clip plays at 1.0.
                            if (mVolume >= 0) {
                                inClip.setVideoVolume(mVolume, false);
                            } else {
                                inClip.setVideoVolume(1.0f, false);
                            }
                        }
                        // 添加转场的被video
                        MediaPin outClip = null;
                        if (timelineEffect.clipEntity1 != null) {
                            outClip = this.clipManager.createFromFile(timelineEffect.clipEntity1);
                        }

                        BaseEffect thisEffect = null;
                        // effectMode 1 loads a U3D effect from the effect path. Effect id 0 with a
                        // theme config and a picture-in-picture entity loads that U3D effect and
                        // preloads it at 1080x1080. Every other case uses FxManager.createEffect
                        // with the effect id.
                        if (1 == timelineEffect.effectMode) {
                            Theme u3dEffect = FxManager.getFxFromU3dPath(timelineEffect.effectPath);
                            thisEffect = u3dEffect;
                            AppLog.info("MyView", "U3D_TEST TRANS_PATH:" + timelineEffect.effectPath);
                            if (null != thisEffect) {
                                u3dEffect.setViewSize(effectSource.getViewSize(true), effectSource.getViewSize(false));
                            }
                        } else {
                            if (timelineEffect.effectID == 0) {
                                if (project.getThemeConfig() != null) {
                                    if (null != timelineEffect.clipEntity0.u3dEffectEntityPinP) {
                                        Theme u3dEffect = FxManager.getFxFromU3dPath(timelineEffect.clipEntity0.u3dEffectEntityPinP.u3dEffectPath);
                                        thisEffect = u3dEffect;
                                        FxManager.preloadU3d(timelineEffect.clipEntity0.u3dEffectEntityPinP.u3dEffectPath, 1080, 1080);
                                        AppLog.info("MyView", "U3D_TEST PINP_PATH:" + timelineEffect.clipEntity0.u3dEffectEntityPinP.u3dEffectPath);
                                        if (null != thisEffect) {
                                            u3dEffect.setViewSize(effectSource.getViewSize(true), effectSource.getViewSize(false));
                                        }
                                    } else {
                                        thisEffect = FxManager.createEffect(appContext, timelineEffect.effectID);
                                    }
                                } else {
                                    thisEffect = FxManager.createEffect(appContext, timelineEffect.effectID);
                                }
                            } else {
                                thisEffect = FxManager.createEffect(appContext, timelineEffect.effectID);
                            }
                        }
                        // A missing effect ends the whole loop, so no later effect in the range is
                        // added.
                        if (thisEffect == null) {
                            break;
                        }
                        FxNode thisEffectSlot = new FxNode(thisEffect,
                                timelineEffect.startTime, timelineEffect.endTime);
                        // Nodes with an input clip go on the clip track with their frames in slots
                        // 0 and 1. Effects without one become canvas nodes placed by the effect's
                        // layer.
                        if (inClip != null) {
                            thisEffectSlot.setFrame(0, inClip.getFrameRenderer());
                            if (timelineEffect.clipEntity0.hasFiterEffect) {
                                thisEffectSlot.setPassEffect(0, FxManager.createEffect(appContext, timelineEffect.clipEntity0.fiterEffectID));
                            }
                            if (outClip != null) {
                                thisEffectSlot.setFrame(1, outClip.getFrameRenderer());
                                if (timelineEffect.clipEntity1.hasFiterEffect) {
                                    thisEffectSlot.setPassEffect(1, FxManager.createEffect(appContext, timelineEffect.clipEntity1.fiterEffectID));
                                }
                            }
                            videoTrack.addNode(thisEffectSlot);
                        } else {
                            thisEffectSlot.setLayer(FxManager.getEffectLayer(timelineEffect.effectID));
                            videoTrack.addCanvasNode(thisEffectSlot);
                        }
                        // 存在剪切需要重载时每次只读两段clip
                        if (needReload && clipStart != -1 && clipEnd != -1 && k == 1) {
                            break;
                        }
                        // When ENABLE_UPDATE_CHECK is set, clip positions are laid out again after
                        // each of the first six indices of the range, and after the last index
                        // when no reload is pending.
                        if (FxConfig.ENABLE_UPDATE_CHECK) {
                            if (this.effectRenderer == null) {
                                this.effectRenderer = new PanZoomFilter();
                            }
                            if (k <= j + 5 || !needReload && k == i - 1) {
                                try {
                                    int i1 = 0;
                                    // The theme's moveType takes priority. Otherwise the title's
                                    // move style maps RANDOM to 1, RANDOM_NOT_SQUARE to 2, ALLLEFT
                                    // to 3 and anything else to 0.
                                    if (project.getThemeConfig() != null && project.getThemeConfig().moveType != 0) {
                                        i1 = project.getThemeConfig().moveType;
                                    } else if (project.getTitle() != null && project.getTitle().getMove() != FxTitleEntity.Move.NONE) {
                                        switch (project.getTitle().getMove()) {
                                            case RANDOM:
                                                i1 = 1;
                                                break;
                                            case RANDOM_NOT_SQUARE:
                                                i1 = 2;
                                                break;
                                            case ALLLEFT:
                                                i1 = 3;
                                                break;
                                            default:
                                                i1 = 0;
                                                break;
                                        }
                                    }
                                    PanZoomFilter.layoutClips(this.effectRenderer, getVideoTrack(), this.clipManager, i1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }

            }
        }
        AppLog.info("MyView", "initEffects end~ ");
    }

    /**
     * Records the overlay time ranges as unfinished before the loader thread starts, so isFxReady
     * can hold frames back at once. The thread then adds all overlay nodes and sorts the canvas
     * nodes again.
     */
    private void startFxInit(final VideoTrack videoTrack, final Project project, final int type) {
        AppLog.info("MyView", "initFxU3D begin~ ");
        fxStates.clear();
        List<U3dOverlay> fxOverlays = project.getU3dOverlays();
        if (fxOverlays != null && fxOverlays.size() > 0) {
            for (U3dOverlay fx : fxOverlays) {
                U3dTimeRange atr = new U3dTimeRange();
                atr.initFinished = false;
                atr.gVideoEndTime = fx.gVideoEndTime;
                atr.gVideoStartTime = fx.gVideoStartTime;
                fxStates.add(atr);
            }
        }
        fxCancelled = false;
        // The loader runs on its own thread, so initData2 returns while overlays are still
        // loading; isFxReady covers the gap.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runFxInit(videoTrack, project, type, 0);
                videoTrack.sortCanvasNodes();
            }
        }).start();
        AppLog.info("MyView", "initFxU3D end~ ");
    }

    /**
     * Adds a canvas node for each U3D overlay and marks the matching fxStates ranges finished. An
     * fxUId of 0 loads every overlay and stops when fxCancelled is set; a positive fxUId loads
     * only the overlay with that id and stops after it.
     */
    private void runFxInit(VideoTrack videoTrack, Project project, int type, int fxUId) {
        AppLog.info("MyView", "initFxU3D run begin~ ");
        long startTime = TimeUtil.now();
        List<U3dOverlay> overlays = project.getU3dOverlays();
        if (overlays != null && overlays.size() > 0) {
            // FxConfig.defaultPath is cleared before overlays are loaded.
            FxConfig.defaultPath = "";
            for (U3dOverlay overlay : overlays) {
                if (fxUId > 0 && overlay.id != fxUId) {
                    continue;
                }
                if (fxCancelled && fxUId == 0) {
                    AppLog.info("MyView", "initFxU3D run break~ ");
                    break;
                }
                long u3d_startTime = TimeUtil.now();
                AppLog.info("MyView", "initFxU3D initFxEntity begin~ fxName:" + overlay.name + " fxPath:" + overlay.u3dFxPath);
                // fxType 1 overlays are loaded as subtitle U3D effects with aspect argument 2 and
                // sized to the timeline view. Other types get an effect of the given type with
                // position, scale, timing and path set as parameters.
                if (overlay.fxType == 1) {
                    Theme effect = FxManager.getSubtitleFxWithAspect(overlay.u3dFxPath, 2);
                    if (null != effect) {
                        effect.setViewSize(effectSource.getViewSize(true), effectSource.getViewSize(false));
                        FxNode tempEffectSlot = new FxNode(effect, overlay.startTime, overlay.endTime, overlay.id);
                        tempEffectSlot.setLayer(FxManager.getEffectLayer(type));
                        videoTrack.addCanvasNode(tempEffectSlot);
                        // Every range whose start time equals this overlay's start is marked
                        // finished, so overlays that share a start time are all released by the
                        // first one loaded.
                        for (U3dTimeRange atr : fxStates) {
                            AppLog.info("MyView", "initFxU3D initFxEntity global initFinished--1:" + atr.initFinished + " time1:" + atr.gVideoStartTime + " time2:" + overlay.gVideoStartTime);
                            if (atr.gVideoStartTime == overlay.gVideoStartTime) {
                                AppLog.info("MyView", "initFxU3D initFxEntity set initFinished--1:true");
                                atr.initFinished = true;
                            }
                        }
                    }
                } else {
                    BaseEffect effect = FxManager.createEffect(appContext, type);
                    FxNode tempEffectSlot = new FxNode(effect, overlay.startTime, overlay.endTime, overlay.id);
                    tempEffectSlot.setEffectParam(effect, -1, "rotation", "" + Math.round(overlay.rotate_rest));
                    tempEffectSlot.setEffectParam(effect, -1, "textPosX", "" + overlay.offset_x);
                    tempEffectSlot.setEffectParam(effect, -1, "textPosY", "" + overlay.offset_y);
                    tempEffectSlot.setEffectParam(effect, -1, "scale", "" + overlay.fxScale);
                    tempEffectSlot.setEffectParam(effect, -1, "startTime", "" + overlay.startTime);
                    tempEffectSlot.setEffectParam(effect, -1, "u3dPath", "" + overlay.u3dFxPath);
                    tempEffectSlot.setEffectParam(effect, -1, "editorTime", "" + overlay.fxEditorTime);
                    tempEffectSlot.setEffectParam(effect, -1, "isFadeShow", "" + overlay.fxIsFadeShow);
                    tempEffectSlot.setEffectParam(effect, -1, "end", null);//参数更新结束
                    tempEffectSlot.setLayer(FxManager.getEffectLayer(type));
                    videoTrack.addCanvasNode(tempEffectSlot);
                    for (U3dTimeRange atr : fxStates) {
                        AppLog.info("MyView", "initFxU3D initFxEntity local initFinished--2:" + atr.initFinished + " time1:" + atr.gVideoStartTime + " time2:" + overlay.gVideoStartTime);
                        if (atr.gVideoStartTime == overlay.gVideoStartTime) {
                            AppLog.info("MyView", "initFxU3D initFxEntity set initFinished--2:true");
                            atr.initFinished = true;
                        }
                    }

                }
                // With a specific id requested, loading ends after that overlay has been added.
                if (fxUId > 0 && overlay.id == fxUId) {
                    break;
                }
                long u3d_gapTime = TimeUtil.now() - u3d_startTime;
                AppLog.info("MyView", "initFxU3D initFxEntity end~ fxPath:" + overlay.u3dFxPath + " gapTime:" + u3d_gapTime);
            }
        }
        startTime = TimeUtil.now() - startTime;
        AppLog.info("MyView", "initFxU3D run end~ gapTime:" + startTime);
    }

    /**
     * Adds a canvas node per sticker for the list selected by type: 5 for stickers, 20 for
     * doodles, 21 for emoji and 22 for gifs. Any other type adds nothing.
     */
    private void initStickers(VideoTrack videoTrack, Project project, int type) {
        AppLog.info("MyView", "initSticker begin~ effectId:" + type);
        List stickers = null;
        switch (type) {
            default:
                break;
            case 5:
                stickers = project.getStickers();
                break;
            case 20:
                stickers = project.getDoodleStickers();
                break;
            case 21:
                stickers = project.getEmojiStickers();
                break;
            case 22:
                stickers = project.getGifStickers();
                break;
        }
        if (stickers != null) {
            Iterator iterator = stickers.iterator();
            while (iterator.hasNext()) {
                FxStickerEntity sticker = (FxStickerEntity) iterator.next();
                String path = sticker.path;
                // A sticker needs either an existing file at its path or a positive resource id;
                // otherwise it is skipped.
                if (((path != null) && (FileUtils.fileExists(path)))
                        || (sticker.resId > 0)) {
                    BaseEffect effect = FxManager.createEffect(appContext, type);
                    FxNode effectSlot = new FxNode(effect, sticker.startTime,
                            sticker.endTime);

                    AppLog.info("MyView", "WEATHERCANVAS");
                    effectSlot.setEffectParam(effect, -1, "isFadeShow", "0");
                    effectSlot.setEffectParam(effect, -1, "stickerName", sticker.resName);
                    effectSlot.setEffectParam(effect, -1, "stickerPath", sticker.path);
                    effectSlot.setEffectParam(effect, -1, "stickerResId", ""
                            + sticker.resId);
                    effectSlot.setEffectParam(effect, -1, "stickerRotation", ""
                            + sticker.stickerRotation);
                    effectSlot.setEffectParam(effect, -1, "stickerWidth", ""
                            + sticker.stickerWidth);
                    effectSlot.setEffectParam(effect, -1, "stickerHeight", ""
                            + sticker.stickerHeight);
                    effectSlot.setEffectParam(effect, -1, "stickerPosX", ""
                            + sticker.stickerPosX);
                    effectSlot.setEffectParam(effect, -1, "stickerPosY", ""
                            + sticker.stickerPosY);
                    effectSlot.setEffectParam(effect, -1, "stickerStartTime", ""
                            + sticker.startTime);
                    effectSlot.setEffectParam(effect, -1, "stickerEndTime", ""
                            + sticker.endTime);
                    // Motion keyframes are joined as start_end_x_y entries, each followed by a
                    // comma; for example, two moves give "0.0_1.0_10_20,1.0_2.0_30_40,". Null
                    // entries are left out, and no moves gives an empty string.
                    if (sticker.moveDragList.size() > 0) {
                        Iterator fxMoveDragEntity_iterator = null;
                        FxMoveDragEntity fxMoveDragEntity = null;
                        StringBuffer sbFxMoveDragEntity = null;

                        sbFxMoveDragEntity = new StringBuffer();
                        fxMoveDragEntity_iterator = sticker.moveDragList.iterator();
                        while (fxMoveDragEntity_iterator.hasNext()) {
                            fxMoveDragEntity = (FxMoveDragEntity) fxMoveDragEntity_iterator.next();
                            if (fxMoveDragEntity == null) {
                                continue;
                            }
                            sbFxMoveDragEntity.append(fxMoveDragEntity.startTime);
                            sbFxMoveDragEntity.append("_");
                            sbFxMoveDragEntity.append(fxMoveDragEntity.endTime);
                            sbFxMoveDragEntity.append("_");
                            sbFxMoveDragEntity.append(fxMoveDragEntity.posX);
                            sbFxMoveDragEntity.append("_");
                            sbFxMoveDragEntity.append(fxMoveDragEntity.posY);
                            sbFxMoveDragEntity.append(",");
                        }
                        effectSlot.setEffectParam(effect, -1, "stickerMoveStr", sbFxMoveDragEntity.toString());
                    } else {
                        effectSlot.setEffectParam(effect, -1, "stickerMoveStr", "");
                    }

                    // Gif stickers are marked with stickerType gif, and doodles with doodleOrNot
                    // 1.
                    if (22 == type) {
                        effectSlot.setEffectParam(effect, -1, "stickerType", "gif");
                    }
                    if (20 == type) {
                        effectSlot.setEffectParam(effect, -1, "doodleOrNot", "1");
                    }
                    effectSlot.setEffectParam(effect, -1, "end", null);//参数更新结束
                    effectSlot.setLayer(FxManager.getEffectLayer(type));
                    videoTrack.addCanvasNode(effectSlot);
                }
            }
        }
        AppLog.info("MyView", "initSticker end~");
    }

    /**
     * Adds a canvas node per subtitle, using effect type 2016 as passed by initData2, with
     * rotation, position, scale, start time, U3D and text paths, editor time and fade flag.
     */
    private void initSubtitleStyles(VideoTrack videoTrack, Project project, int type) {
        AppLog.info("MyView", "initSubtitleStyleText begin~ effectId:" + type);
        List subtitles = project.getSubtitles();
        if (subtitles != null) {
            Iterator iterator = subtitles.iterator();
            while (iterator.hasNext()) {
                TextOverlay subtitle = (TextOverlay) iterator.next();
                BaseEffect effect = FxManager.createEffect(appContext, type);
                FxNode effectSlot = new FxNode(effect, subtitle.startTime, subtitle.endTime);
                effectSlot.setEffectParam(effect, -1, "rotation",
                        subtitle.textRotation + "");
                effectSlot.setEffectParam(effect, -1, "textPosX",
                        subtitle.textPosX + "");
                effectSlot.setEffectParam(effect, -1, "textPosY",
                        subtitle.textPosY + "");
                effectSlot.setEffectParam(effect, -1, "scale",
                        subtitle.scale + "");
                effectSlot.setEffectParam(effect, -1, "startTime",
                        subtitle.startTime + "");
                effectSlot.setEffectParam(effect, -1, "u3dPath",
                        subtitle.subtitleU3dPath + "");
                effectSlot.setEffectParam(effect, -1, "textPath",
                        subtitle.subtitleTextPath + "");
                effectSlot.setEffectParam(effect, -1, "editorTime",
                        subtitle.subtitleEditorTime + "");
                effectSlot.setEffectParam(effect, -1, "isFadeShow",
                        "" + subtitle.subtitleIsFadeShow);
                effectSlot.setEffectParam(effect, -1, "end", null);//参数更新结束

                effectSlot.setLayer(FxManager.getEffectLayer(type));
                videoTrack.addCanvasNode(effectSlot);
            }
        }
        AppLog.info("MyView", "initSubtitleStyleText end~ ");
    }

    /**
     * Adds a canvas node per text item using effect type 4, with the text's content, style,
     * position and motion path. Motion uses the same start_end_x_y, format as stickers.
     */
    private void initTexts(VideoTrack videoTrack, Project project) {
        AppLog.info("MyView", "initText begin~ ");
        List texts = project.getTexts();
        if (texts != null) {
            Iterator iterator = texts.iterator();
            while (iterator.hasNext()) {
                TextOverlay textOverlay = (TextOverlay) iterator.next();
                BaseEffect effect = FxManager.createEffect(appContext, 4);
                FxNode effectSlot = new FxNode(effect, textOverlay.startTime, textOverlay.endTime);
                effectSlot.setEffectParam(effect, -1, "isFadeShow", "0");
                effectSlot.setEffectParam(effect, -1, "title", textOverlay.content);
                effectSlot.setEffectParam(effect, -1, "rotation",
                        textOverlay.textRotation + "");
                effectSlot.setEffectParam(effect, -1, "textSize",
                        textOverlay.textSize + "");
                effectSlot.setEffectParam(effect, -1, "color",
                        textOverlay.textColor + "");
                effectSlot.setEffectParam(effect, -1, "textPosX",
                        textOverlay.textPosX + "");
                effectSlot.setEffectParam(effect, -1, "textPosY",
                        textOverlay.textPosY + "");
                effectSlot.setEffectParam(effect, -1, "textFontType",
                        textOverlay.textFontType + "");
                effectSlot.setEffectParam(effect, -1, "textFontSize",
                        textOverlay.textFontSize + "");
                effectSlot.setEffectParam(effect, -1, "scale",
                        textOverlay.scale + "");
                effectSlot.setEffectParam(effect, -1, "textStartTime", textOverlay.startTime + "");
                if (textOverlay.moveDragList.size() > 0) {
                    Iterator fxMoveDragEntity_iterator = null;
                    FxMoveDragEntity fxMoveDragEntity = null;
                    StringBuffer sbFxMoveDragEntity = null;

                    sbFxMoveDragEntity = new StringBuffer();
                    fxMoveDragEntity_iterator = textOverlay.moveDragList.iterator();
                    while (fxMoveDragEntity_iterator.hasNext()) {
                        fxMoveDragEntity = (FxMoveDragEntity) fxMoveDragEntity_iterator.next();
                        if (fxMoveDragEntity == null) {
                            continue;
                        }
                        sbFxMoveDragEntity.append(fxMoveDragEntity.startTime);
                        sbFxMoveDragEntity.append("_");
                        sbFxMoveDragEntity.append(fxMoveDragEntity.endTime);
                        sbFxMoveDragEntity.append("_");
                        sbFxMoveDragEntity.append(fxMoveDragEntity.posX);
                        sbFxMoveDragEntity.append("_");
                        sbFxMoveDragEntity.append(fxMoveDragEntity.posY);
                        sbFxMoveDragEntity.append(",");
                    }
                    effectSlot.setEffectParam(effect, -1, "textMoveStr", sbFxMoveDragEntity.toString());
                } else {
                    effectSlot.setEffectParam(effect, -1, "textMoveStr", "");
                }
                effectSlot.setEffectParam(effect, -1, "end", null);//参数更新结束
                effectSlot.setLayer(FxManager.getEffectLayer(4));
                videoTrack.addCanvasNode(effectSlot);

            }
        }
        AppLog.info("MyView", "initText end~ ");
    }

    /**
     * Adds one canvas node covering the whole project duration for a title that has a theme file.
     * The cast assumes FxManager.createEffect returns a ParticleThemeEffect for the given type,
     * which initData2 passes as 22.
     */
    private void initTheme(VideoTrack videoTrack, Project project, int type) {
        AppLog.info("MyView", "initTheme begin~ effectId:" + type);
        FxTitleEntity fxTitleEntity = project.getTitle();
        if ((fxTitleEntity != null) && (fxTitleEntity.themeFilePath != null)) {
            BaseEffect effect = FxManager.createEffect(appContext, type);
            ((ParticleThemeEffect) effect).setTheme(new FxThemeEntity(fxTitleEntity));
            FxNode effectSlot = new FxNode(effect, 0, project.getTotalDuration());
            effectSlot.setLayer(FxManager.getEffectLayer(type));
            videoTrack.addCanvasNode(effectSlot);
        }
        AppLog.info("MyView", "initTheme end~ ");
    }

    /**
     * Adds the selected theme's U3D pieces as canvas nodes: type 1 over the body, type 3 as the
     * opening and type 4 as the ending. It frees cached effects and text bitmaps when the theme
     * changes.
     */
    private void initThemeEffects(VideoTrack videoTrack, Project project) {
        AppLog.info("MyView", "initThemeU3D begin~ ");
        FxThemeConfig fxThemeConfig = project.getThemeConfig();
        Boolean FlagOfSelectTheme = false;
        if (fxThemeConfig != null && fxThemeConfig.u3dThemeEffectArr.size() > 0) {
            FlagOfSelectTheme = true;
        } else {
            FlagOfSelectTheme = false;
        }
        // 主题有变化时释放之前的主题资源
        if (FlagOfSelectTheme && lastThemeId != fxThemeConfig.fxThemeId ||
                !FlagOfSelectTheme && lastThemeId != 0) {
            // Runs when the theme id differs from the last build, or when a theme was active and
            // none is selected now. Bitmaps are recycled before the references are dropped so
            // their memory is freed at once.
            FxManager.clearFxCache();
            if (this.overlayTop != null) {
                if (this.overlayTop.bitmap != null && !this.overlayTop.bitmap.isRecycled()) {
                    this.overlayTop.bitmap.recycle();
                    this.overlayTop.bitmap = null;
                }
                this.overlayTop = null;
            }
            if (this.overlayBottom != null) {
                if (this.overlayBottom.bitmap != null && !this.overlayBottom.bitmap.isRecycled()) {
                    this.overlayBottom.bitmap.recycle();
                    this.overlayBottom.bitmap = null;
                }
                if (this.overlayBottom.previewBitmap != null && !this.overlayBottom.previewBitmap.isRecycled()) {
                    this.overlayBottom.previewBitmap.recycle();
                    this.overlayBottom.previewBitmap = null;
                }
                this.overlayBottom = null;
            }
        }
        if (FlagOfSelectTheme) {
            lastThemeId = fxThemeConfig.fxThemeId;
            float totalDuration = project.getTotalDuration();
            // A selected theme needs at least one clip. Appended first and last clips add their
            // durations as head and tail time that body effects must avoid.
            VideoClip firstClip = (VideoClip) project.getClips().get(0);
            float addTime = 0.0f;
            if (firstClip.isAppendClip) {
                addTime = firstClip.duration;
            }
            float addTimeAtEnd = 0.0f;
            VideoClip endClip = (VideoClip) project.getClips().get(project.getClips().size() - 1);
            if (endClip.isAppendClip) {
                addTimeAtEnd = endClip.duration;
            }
            // Only types 1, 3 and 4 with an existing effect file are used.
            for (FxEffectItem effectItem : fxThemeConfig.u3dThemeEffectArr) {
                if ((effectItem.type != 1) && effectItem.type != 3 && effectItem.type != 4) {
                    continue;
                }
                if (!FileUtils.fileExists(effectItem.u3dEffectPath)) {
                    continue;
                }
                float f1 = 0.0f, f3 = 0.0f;
                // Body effects move past the appended head and end before the appended tail. For
                // example, a head of 2 s, a start of 5 s, an end of 29 s, a total of 30 s and a
                // tail of 3 s give 7..27.
                if (effectItem.type == 1) {
                    f1 = addTime + effectItem.gVideoStartTime;
                    f3 = effectItem.gVideoEndTime;
                    float leftTime = totalDuration - addTimeAtEnd;
                    f3 = f3 > leftTime ? leftTime : f3;
                } else if (effectItem.type == 3) {
                    // Openings run from 0 for the item's duration, and only when the theme enables
                    // them. An appended-clip item is skipped when there is no appended head clip.
                    if (fxThemeConfig.clipStartFlag) {
                        if (addTime == 0 && effectItem.isAppendClip) {
                            continue;
                        }
                        f1 = 0;
                        f3 = effectItem.duration;
                    } else {
                        continue;
                    }
                } else if (effectItem.type == 4) {
                    // Endings cover the last duration seconds. For example, a 3 s ending on a 30 s
                    // project runs 27..30; it is skipped when the flag is off, or when the item
                    // expects an appended tail that is missing.
                    if (fxThemeConfig.clipEndFlag) {
                        if (addTimeAtEnd == 0 && effectItem.isAppendClip) {
                            continue;
                        }
                        f1 = (totalDuration - effectItem.duration);
                        f3 = totalDuration;
                    } else {
                        continue;
                    }
                }
                Theme canvasEffect = FxManager.getFxFromU3dPath(effectItem.u3dEffectPath);
                if (null != canvasEffect) {
                    canvasEffect.setViewSize(effectSource.getViewSize(true), effectSource.getViewSize(false));
                    // Text-bearing openings and endings also get a TextBitmap tied to this node.
                    // Its dirty flag makes setScale upload the bitmap into the node's frame slots.
                    FxNode effectSlot = new FxNode(canvasEffect, f1, f3);
                    //If u3d theme effect include effect param,it must be init by follow code
                    if (effectItem.type == 3 && effectItem.textWhRatio > 0) {
                        overlayTop = TextBitmap.update(overlayTop, effectItem, effectSlot);
                        overlayTop.dirty = true;
                    } else if (effectItem.type == 4 && (effectItem.textWhRatio > 0 || effectItem.isWater)) {
                        overlayBottom = TextBitmap.update(overlayBottom, effectItem, effectSlot);
                        if (effectItem.isWater) {
                            overlayBottom.previewBitmap = BitmapFactory.decodeResource(appContext.getResources(),
                                    com.obsavel.vcamera.R.drawable.bg_transparent);
                        }
                        overlayBottom.dirty = true;
                    }
                    // Every theme piece uses the layer of effect 46, which is also the type
                    // initData2 types 8 and 10 remove.
                    effectSlot.setLayer(FxManager.getEffectLayer(46));
                    videoTrack.addCanvasNode(effectSlot);
                }
            }
        } else {
            lastThemeId = 0;
        }
        AppLog.info("MyView", "initThemeU3D end~ ");
    }

    /**
     * With ENABLE_HW_DECODE, it rebuilds the shared FxVolumeManager table from music (entry type
     * 2), voice (3) and sound (4) clips; type 12 refreshes only sounds. Without it, every loaded
     * pin gets one video volume, chosen as in initEffects.
     */
    private void initVolumes(VideoTrack videoTrack, Project project, int type) {
        AppLog.info("MyView", "initVolume begin~ type:" + type);

        if (FxConfig.ENABLE_HW_DECODE) {
            if (muteAdjustEnabled && project != null) {
                // When mute adjustment applies to the videos, the project's video mute flag is
                // turned off here.
                if (project.isVideosMuteAdjustVolume) {
                    project.isVideosMute = false;
                }
                ArrayList<MusicClip> a1 = project.getVideoVolumeClips();
                ArrayList<MusicClip> muiscs = project.getMusicClips();
                if (a1 != null && a1.size() > 0) {
                    float start = 0.0f;
                    int cout = a1.size();
                    float totalDuration = project.getTotalDuration();
                    // Gaps longer than 0.1 s around the video-volume clips get silent looping
                    // clips. For example, clips at 2..5 and 8..9 in a 12 s project add silence at
                    // 0..2, 5..8 and 9..12.
                    for (int i = 0; i < cout; i++) {
                        if ((start + 0.1f) < a1.get(i).gVideoStartTime) {
                            float ftemp = a1.get(i).gVideoStartTime;
                            MusicClip clipTemp = new MusicClip();
                            clipTemp.gVideoStartTime = start;
                            clipTemp.gVideoEndTime = ftemp;
                            clipTemp.dstPath = clipTemp.srcPath = FileManager.getBlankAacPath();
                            clipTemp.loop = true;
                            clipTemp.musicDuration = 60;
                            clipTemp.musicVolume = 100;
                            clipTemp.videoVolume = 0;
                            start = ftemp;
                            muiscs.add(clipTemp);//添加静音
                        }
                        start = a1.get(i).gVideoEndTime;
                        if ((i == cout - 1) && ((a1.get(i).gVideoEndTime + 0.1f) < totalDuration)) {
                            //最后一个特殊处理
                            start = a1.get(i).gVideoEndTime;
                            MusicClip clipTemp = new MusicClip();
                            clipTemp.gVideoStartTime = start;
                            clipTemp.gVideoEndTime = totalDuration;
                            clipTemp.dstPath = clipTemp.srcPath = FileManager.getBlankAacPath();
                            clipTemp.loop = true;
                            clipTemp.musicDuration = 60;
                            clipTemp.musicVolume = 100;
                            clipTemp.videoVolume = 0;
                            muiscs.add(clipTemp);//添加静音
                        }
                    }
                    // The music list is sorted again so the added silent clips fall in start
                    // order.
                    Collections.sort(muiscs, new ClipStartComparator(1));
                }
            }
            volumeDirty = true;
            FxVolumeManager mFxVolumeManager = FxVolumeManager.getInstance();
            mFxVolumeManager.setEditor(this);
            // Types 5, 0 and 10 clear the whole table before music and voice entries are added, so
            // stale entries do not remain.
            if ((5 == type) || (type == 0) || 10 == type) {
                mFxVolumeManager.clearAll();
                ArrayList<MusicClip> musicClipList = project.getMusicClips();
                if (musicClipList != null && musicClipList.size() > 0) {
                    Iterator musicIterator = musicClipList.iterator();
                    while (musicIterator.hasNext()) {
                        MusicClip musicClip = (MusicClip) musicIterator.next();
                        FxVolumeEntity FxVolumeEntity = new FxVolumeEntity();
                        FxVolumeEntity.path = musicClip.srcPath;
                        // Seconds are stored as whole milliseconds, so 2.5 s becomes 2500.
                        FxVolumeEntity.startTime = (int) (musicClip.gVideoStartTime * 1000);
                        FxVolumeEntity.endTime = (int) (musicClip.gVideoEndTime * 1000);
                        FxVolumeEntity.volume = musicClip.musicVolume;
                        mFxVolumeManager.addEntry(FxVolumeEntity, 2);
                    }
                }
                ArrayList<VoiceClip> voiceClipList = project.getVoiceClips();
                if (voiceClipList != null && voiceClipList.size() > 0) {
                    Iterator fxVoiceEntity_iterator = voiceClipList.iterator();
                    while (fxVoiceEntity_iterator.hasNext()) {
                        VoiceClip voiceClip = (VoiceClip) fxVoiceEntity_iterator.next();
                        FxVolumeEntity FxVolumeEntity = new FxVolumeEntity();
                        FxVolumeEntity.path = voiceClip.srcPath;
                        FxVolumeEntity.startTime = (int) (voiceClip.gVideoStartTime * 1000);
                        FxVolumeEntity.endTime = (int) (voiceClip.gVideoEndTime * 1000);
                        FxVolumeEntity.volume = voiceClip.voiceVolume;
                        mFxVolumeManager.addEntry(FxVolumeEntity, 3);
                    }
                }
            }
            if ((12 == type) || (type == 0) || 10 == type) {
                mFxVolumeManager.clearByType(4);
                ArrayList<SoundClip> soundClipList = project.getSoundClips();
                if (soundClipList != null && soundClipList.size() > 0) {
                    Iterator fxSoundEntity_iterator = soundClipList.iterator();
                    while (fxSoundEntity_iterator.hasNext()) {
                        SoundClip soundClip = (SoundClip) fxSoundEntity_iterator.next();
                        FxVolumeEntity FxVolumeEntity = new FxVolumeEntity();
                        FxVolumeEntity.path = soundClip.srcPath;
                        FxVolumeEntity.startTime = (int) (soundClip.gVideoStartTime * 1000);
                        FxVolumeEntity.endTime = (int) (soundClip.gVideoEndTime * 1000);
                        FxVolumeEntity.volume = soundClip.soundVolume;
                        mFxVolumeManager.addEntry(FxVolumeEntity, 4);
                    }
                }
            }

        } else {
            // Without hardware decode, every pin in the pool gets the same volume. The true second
            // argument differs from the false that initEffects passes.
            ArrayList<MediaPin> clipPinPool = clipManager.getPins();

            if (clipPinPool != null) {
                int clipCount = clipPinPool.size();
                for (int i = 0; i < clipCount; i++) {
                    float mVolume = -1;
                    MediaPin tmpPin = clipPinPool.get(i);

                    ArrayList<MusicClip> musicClipList = project.getMusicClips();
                    if (musicClipList != null && musicClipList.size() > 0) {
                        int musicClipCount = musicClipList.size();
                        if (musicClipCount > 0) {
                            MusicClip tmpClip = musicClipList.get(musicClipCount - 1);
                            mVolume = tmpClip.videoVolume / 100.0f;
                        }
                    } else {
                        ArrayList<VoiceClip> curVoiceClipList = project.getVoiceClips();
                        if (curVoiceClipList != null && curVoiceClipList.size() > 0) {
                            int recCount = curVoiceClipList.size();
                            if (recCount > 0) {
                                mVolume = curVoiceClipList.get(recCount - 1).videoVolume / 100.0f;
                            }
                        } else {

                            ArrayList<SoundClip> soundClipList = project.getSoundClips();
                            if (soundClipList != null && soundClipList.size() > 0) {
                                int soundCount = soundClipList.size();
                                if (soundCount > 0) {
                                    mVolume = soundClipList.get(soundCount - 1).videoVolume / 100.0f;
                                }
                            }
                        }
                    }

                    if (mVolume >= 0) {
                        tmpPin.setVideoVolume(mVolume, true);
                    } else {
                        tmpPin.setVideoVolume(1.0f, true);
                    }
                }
            }
        }
        AppLog.info("MyView", "initVolume end~ ");
    }

    /**
     * Decides whether the frame at curRenderTime (milliseconds) may render. The first fxStates
     * range that contains the time decides: a finished range passes; an unfinished one passes only
     * in preview within 200 ms of the last seek. For example, after seekToTime(3.0), 3100 passes
     * and 3300 blocks; an exception or no matching range passes.
     */
    private boolean isFxReady(int curRenderTime) {
        AppLog.info("MyView", "isFxInited is called~  curRenderTime:" + curRenderTime);
        if (fxStates.size() > 0) {//已经有特效加载
            try {
                for (U3dTimeRange atr : fxStates) {
                    AppLog.info("MyView", "initFxU3D initFxEntity startTime:" + atr.gVideoStartTime + " EndTime:" + atr.gVideoEndTime + " currentTime:" + curRenderTime + " initFinished:" + atr.initFinished);
                    // Range bounds are compared directly with the millisecond time, so they must
                    // use the same unit.
                    if ((atr.gVideoStartTime <= curRenderTime) && (curRenderTime <= atr.gVideoEndTime)) {
                        if (atr.initFinished) {
                            AppLog.info("MyView", "isFxInited initFinished:true");
                            isRenderBlock = false;
                            return true;
                        } else {
                            AppLog.info("MyView", "isFxInited initFinished:false curRenderTime:" + curRenderTime + " setRenderTime:" + setRenderTime);
                            if (!outputMode && Math.abs(curRenderTime - setRenderTime * 1000) <= 200) {
                                isRenderBlock = true;
                                return true;
                            } else {
                                isRenderBlock = true;
                                return false;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AppLog.info("MyView", "isFxInited initFinished:true");
        isRenderBlock = false;
        return true;
    }

    /**
     * Tells the UI through message 26 whether video preparation succeeded; the result is in the
     * "state" boolean.
     */
    public static void notifyVideoPrepared(boolean state) {

        AppLog.info("VIDEOCONTROL", "onVideoPrepared");
        Message message = new Message();
        message.what = 26;
        Bundle data = new Bundle();
        data.putBoolean("state", state);
        message.setData(data);
        uiHandler.sendMessage(message);
    }

    /**
     * Reports the player position after a seek as message 27. A non-zero position equal to
     * lastSeekTime is dropped, and a failing getCurrentPosition is reported as 0.
     */
    public static void notifySeekComplete(MediaPlayer mediaPlayer) {
        if (mediaPlayer == null) {
            return;
        }
        int timeAfterSeek = 0;
        try {
            timeAfterSeek = mediaPlayer.getCurrentPosition();
        } catch (Exception e) {

        }
        AppLog.info("Seek", "onVideoSeekComplete lastSeekTime:" + lastSeekTime + ",timeAfterSeek:" + timeAfterSeek);
        if ((timeAfterSeek != 0) && (timeAfterSeek == lastSeekTime)) {
            return;
        } else {
            AppLog.info("Seek", "onVideoSeekComplete new time" + timeAfterSeek);
        }
        Message message = new Message();
        Bundle data = new Bundle();
        message.what = 27;
        data.putInt("cur_time_seek_complete", timeAfterSeek);
        message.setData(data);
        uiHandler.sendMessage(message);
    }

    public static void setRenderPending() {
        renderPending = true;
    }

    /**
     * Input clips above 8284160 pixels turn ENABLE_CROP off unless ENABLE_AUDIO is set.
     * getBestOutSize calls this before the later size steps read that flag.
     */
    public static void limitHwEncode(int width, int height) {//限制极限的超高分辨率的转码功能
        if (width * height > 8284160
                && !FxConfig.ENABLE_AUDIO) {
            FxConfig.ENABLE_CROP = false;
        }
    }

    /**
     * Buffer.clear only resets position and limit; the pixel bytes stay.
     */
    private void clearRenderBuffer() {
        if (!FxConfig.ENABLE_VOICE) {
            ((Buffer) this.renderer.getPixelBuffer()).clear();
        } else {
            ((Buffer) sharedBuffer).clear();
        }

    }

    /**
     * Maps the long-to-short side ratio onto one of three width buckets. Square 1.0 falls below
     * 1.3 and gets bucket 1, 4:3 gives 1.33 and bucket 2, and 16:9 gives 1.78 and bucket 3.
     */
    private static int getAspectBucket(int width, int height) {
        double d = 1;
        if (width >= height) {
            d = (width + 0.0f) / (height + 0.0f);
        } else {
            d = (height + 0.0f) / (width + 0.0f);
        }
        if (d < 1.3f) {
            return FxConfig.ENABLE_PREVIEW_WIDTH_BUCKET_1;
        } else if (d < 1.7f) {
            return FxConfig.ENABLE_PREVIEW_WIDTH_BUCKET_2;
        } else {
            return FxConfig.ENABLE_PREVIEW_WIDTH_BUCKET_3;
        }
    }

    public static void clearRenderPending() {
        renderPending = false;
    }

    public static void setOutputQuality(int outPutQuality) {
        outputQuality = outPutQuality;
    }

    /**
     * Writes the frame in buffer to the dump directory as a JPEG at quality 80. The name is the
     * frame count padded by %4d, so frame 7 becomes "   7.jpg".
     */
    private void saveFrame(int width, int height, ByteBuffer buffer) {
        this.renderCount += 1;
        Bitmap bitmap = null;
        if (FxFrame.pixelFormat == 1) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } else if (FxFrame.pixelFormat == 2) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        bitmap.copyPixelsFromBuffer(buffer);
        String str = String.format("%4d", Integer.valueOf(renderCount));
        if (this.renderCount == 1) {
            FileUtils.createDirs(FileManager.getDumpDir());
        }
        FileUtils.saveBitmap(bitmap, FileManager.getDumpDir() + str + ".jpg", 80);
        bitmap.recycle();
    }

    /**
     * Limits how many image pins keep a loaded bitmap. When an image pin not yet loaded is about
     * to load, is not in exportedPins, and the list already holds maxCount or more, the entry at
     * index maxCount - 2 is released and removed. For example, with maxCount 4 and four entries,
     * index 2 goes.
     */
    private void releaseImageClip(MediaPin pin, boolean forOutput) {
        if (pin != null) {
            if ((!pin.isBitmapUpdated)
                    && (pin.getSourceType() == MediaType.Image)) {
                int maxCount = FxConfig.getDefaultQuality(forOutput);

                if (clipManager.exportedPins.contains(pin)
                        || (clipManager.exportedPins.size() < maxCount)) {
                    return;
                }
                MediaPin clipPin = this.clipManager.exportedPins.get(maxCount - 2);
                clipPin.isBitmapUpdated = false;
                clipPin.releaseFrameRenderer();
                this.clipManager.exportedPins.remove(clipPin);
            }
        }
    }

    /**
     * Chooses the export size and stores it in outputWidth and outputHeight. The steps use the
     * largest clip sides (rotation-aware), the view aspect, the view and preview limits, an aspect
     * bucket when outputQuality is 1, and a cap at the largest input side, then snap near-standard
     * sizes and align to 8. It returns {width, height, largest input width, largest input height}.
     */
    public static int[] getBestOutSize(Project project, int view_width,
                                       int view_height) {
        AppLog.info("JNIMsg", "MyView.getBestOutSize is called~" + " view_width:" + view_width + " view_height:" + view_height);
        screenWidth = VideoEditorApplication.screenWidth;
        screenHeight = VideoEditorApplication.screenHeight;
        AppLog.info("JNIMsg", "ScreenMaxWidth:" + screenWidth
                + " ScreenMaxHeight:" + screenHeight);
        // The aspect ratio below comes from viewMaxWidth / viewMaxHeight, which computeViewSize
        // sets here.
        computeViewSize(view_width, view_height);
        int max_input_video_width = 0;
        int max_input_video_height = 0;
        try {

            double aspect_ratio = ((viewMaxWidth + 0.0f) / (viewMaxHeight + 0.0f));
            AppLog.info("JNIMsg", "ViewMaxWidth:" + viewMaxWidth
                    + " ViewMaxHeight:" + viewMaxHeight
                    + " aspect_ratio:" + aspect_ratio);
            int videoWidth = 0;
            int videoHeight = 0;
            int rotation = 0;
            int max_video_width = 0;
            int max_video_height = 0;
            MediaType type = MediaType.Video;
            ArrayList<VideoClip> curClipList = project.getClips();
            int clip_total = curClipList.size();
            AppLog.info("JNIMsg", "clip totoal num = " + clip_total);
            for (int i = 0; i < clip_total; i++) {
                videoWidth = curClipList.get(i).width;
                videoHeight = curClipList.get(i).height;
                rotation = curClipList.get(i).rotation;
                type = curClipList.get(i).type;
                AppLog.info("JNIMsg", " the " + i + "clip videoWidth = "
                        + videoWidth + "clip videoHeight = "
                        + videoHeight);
                AppLog.info("JNIMsg", " the " + i + "clip rotation = "
                        + rotation);
                // Rotated clips count with swapped sides. For example, a 1920x1080 clip at 90
                // degrees counts as 1080 wide and 1920 high.
                if (rotation != 90 && rotation != -90) {
                    if (videoWidth > max_video_width) {
                        max_video_width = videoWidth;
                    }
                    if (videoHeight > max_video_height) {
                        max_video_height = videoHeight;
                    }
                } else {
                    if (videoHeight > max_video_width) {
                        max_video_width = videoHeight;
                    }
                    if (videoWidth > max_video_height) {
                        max_video_height = videoWidth;
                    }
                }
                // The largest input is picked by pixel area and kept unrotated. For example,
                // 1920x1080 (2073600) wins over 1280x1280 (1638400).
                if (videoWidth * videoHeight > max_input_video_width
                        * max_input_video_height) {
                    max_input_video_width = videoWidth;
                    max_input_video_height = videoHeight;
                }
            }
            AppLog.info("JNIMsg", " the input video max width ="
                    + max_input_video_width + "max height = "
                    + max_input_video_height);
            // /8*8 rounds down to a multiple of 8; for example, 1086 becomes 1080.
            max_video_width = max_video_width / 8 * 8;
            max_video_height = max_video_height / 8 * 8;
            AppLog.info("JNIMsg", " the media clip max width ="
                    + max_video_width + "max height = "
                    + max_video_height);
            limitHwEncode(max_input_video_width, max_input_video_height);
            int WidthMaintainAspect = (int) (max_video_height * aspect_ratio) / 8 * 8;
            int HeightMaintainAspect = (int) (max_video_width / aspect_ratio) / 8 * 8;
            AppLog.info("JNIMsg", " WidthMaintainAspect = "
                    + WidthMaintainAspect);
            AppLog.info("JNIMsg", " HeightMaintainAspect = "
                    + HeightMaintainAspect);
            // The other side is stretched to match the view aspect. For example, a maximum of
            // 1920x1080 with view aspect 0.5625 gives a fitted width of 600, so the height becomes
            // 1920 / 0.5625 = 3413, floored to 3408.
            if (max_video_width > WidthMaintainAspect) {
                max_video_height = HeightMaintainAspect;
            } else if (max_video_height > HeightMaintainAspect) {
                max_video_width = WidthMaintainAspect;
            }
            // A fitted size larger than the view on either side is replaced by the view size.
            if (max_video_width <= viewMaxWidth && max_video_height <= viewMaxHeight) {
                outputWidth = max_video_width;
                outputHeight = max_video_height;
            } else {
                outputWidth = viewMaxWidth;
                outputHeight = viewMaxHeight;
            }
            //超过最大分辨率时，重置导出分辨率为最大分辨率
            int MaxOutputWidthMaintainAspect = 0;
            int MaxOutputHeightMaintainAspect = 0;

            // The preview limits are oriented to match the view: portrait keeps width and height
            // as they are, landscape swaps them.
            if (aspect_ratio <= 1) {
                MaxOutputWidthMaintainAspect = FxConfig.PREVIEW_WIDTH;
                MaxOutputHeightMaintainAspect = FxConfig.PREVIEW_HEIGHT;
            } else {
                MaxOutputWidthMaintainAspect = FxConfig.PREVIEW_HEIGHT;
                MaxOutputHeightMaintainAspect = FxConfig.PREVIEW_WIDTH;
            }

            double min_aspect_ratio = ((FxConfig.PREVIEW_WIDTH + 0.0f) / (FxConfig.PREVIEW_HEIGHT + 0.0f));
            double max_aspect_ratio = ((FxConfig.PREVIEW_HEIGHT + 0.0f) / (FxConfig.PREVIEW_WIDTH + 0.0f));
            AppLog.info("JNIMsg", " aspect_ratio = " + aspect_ratio);
            AppLog.info("JNIMsg", " min_aspect_ratio = " + min_aspect_ratio);
            AppLog.info("JNIMsg", " max_aspect_ratio = " + max_aspect_ratio);
            int fitWidth;
            int fitHeight;
            // Fits the aspect into the limit box: aspects between the limit ratio and square keep
            // the box width, narrower ones keep the box height. Any other aspect, such as NaN,
            // gives 0x0.
            if (aspect_ratio <= 1 && aspect_ratio >= min_aspect_ratio) {
                fitHeight = (int) (MaxOutputWidthMaintainAspect / aspect_ratio) / 8 * 8;
                fitWidth = MaxOutputWidthMaintainAspect;
            } else if (aspect_ratio <= 1 && aspect_ratio < min_aspect_ratio) {
                fitWidth = (int) (MaxOutputHeightMaintainAspect
                        * aspect_ratio) / 8 * 8;
                fitHeight = MaxOutputHeightMaintainAspect;
            } else if (aspect_ratio > 1 && aspect_ratio >= max_aspect_ratio) {
                fitHeight = (int) (MaxOutputWidthMaintainAspect
                        / aspect_ratio) / 8 * 8;
                fitWidth = MaxOutputWidthMaintainAspect;
            } else if (aspect_ratio > 1 && aspect_ratio < max_aspect_ratio) {
                fitWidth = (int) (MaxOutputHeightMaintainAspect
                        * aspect_ratio) / 8 * 8;
                fitHeight = MaxOutputHeightMaintainAspect;
            } else {
                fitWidth = 0;
                fitHeight = 0;
            }
            // The fitted size only ever shrinks the limit box.
            if (fitHeight <= MaxOutputHeightMaintainAspect) {
                MaxOutputHeightMaintainAspect = fitHeight;
            }
            if (fitWidth <= MaxOutputWidthMaintainAspect) {
                MaxOutputWidthMaintainAspect = fitWidth;
            }
            AppLog.info("JNIMsg", " MaxOutputWidthMaintainAspect = "
                    + MaxOutputWidthMaintainAspect);
            AppLog.info("JNIMsg", " MaxOutputHeightMaintainAspect = "
                    + MaxOutputHeightMaintainAspect);
            // If the output exceeds the limit box, both sides take the box values so the aspect
            // stays matched.
            if (outputWidth > MaxOutputWidthMaintainAspect) {
                outputWidth = MaxOutputWidthMaintainAspect;
                outputHeight = MaxOutputHeightMaintainAspect;
            } else if (outputHeight > MaxOutputHeightMaintainAspect) {
                outputHeight = MaxOutputHeightMaintainAspect;
                outputWidth = MaxOutputWidthMaintainAspect;
            }
            int WidthBucket = getAspectBucket(outputWidth, outputHeight);
            AppLog.info("JNIMsg", "outPutQuality = " + outputQuality);
            // At quality 1 the shorter side is set to the bucket and the longer side scaled by the
            // same ratio. For example, 1080x1920 with a bucket of 720 becomes 720x1280.
            if (outputQuality == 1) {
                int curWidth = outputWidth;
                int curHeight = outputHeight;
                if (curWidth <= curHeight && curWidth > WidthBucket) {
                    outputWidth = WidthBucket;
                    outputHeight = (int) ((double) WidthBucket * ((curHeight + 0.0f) / (curWidth + 0.0f)));
                } else if (curHeight <= curWidth && curHeight > WidthBucket) {
                    outputHeight = WidthBucket;
                    outputWidth = (int) ((double) WidthBucket * ((curWidth + 0.0f) / (curHeight + 0.0f)));
                }
            }
            outputWidth = outputWidth / 8 * 8;
            outputHeight = outputHeight / 8 * 8;
        } catch (Exception e) {
            outputWidth = viewMaxWidth / 8 * 8;
            outputHeight = viewMaxHeight / 8 * 8;
        }
        // The output never exceeds the largest input side. For example, 1280x720 output with a
        // 960x540 input becomes 960 by 720*960/1280 = 540, floored to 536.
        if (max_input_video_width > 0 && max_input_video_height > 0
                && Math.max(outputWidth, outputHeight) > Math.max(max_input_video_width, max_input_video_height)) {
            //输出分辨率不超过素材的最大分辨率
            if (outputWidth > outputHeight) {
                outputHeight = outputHeight * Math.max(max_input_video_width, max_input_video_height) / outputWidth;
                outputHeight = outputHeight / 8 * 8;
                outputWidth = Math.max(max_input_video_width, max_input_video_height);
                outputWidth = outputWidth / 8 * 8;
            } else if (outputHeight > outputWidth) {
                outputWidth = outputWidth * Math.max(max_input_video_width, max_input_video_height) / outputHeight;
                outputWidth = outputWidth / 8 * 8;
                outputHeight = Math.max(max_input_video_width, max_input_video_height);
                outputHeight = outputHeight / 8 * 8;
            }
            AppLog.info("JNIMsg", "max(outputWidth, outputHeight) > max(maxInputVideoWidth, maxInputVideoHeight)" + "the video" +
                    " output is adjusted by " + "outputWidth =" + outputWidth + "outputHeight = " + outputHeight);
        }
        // A shorter side within 16 of 360 or 480 snaps to it. For example, 352x624 becomes
        // 360x624; the next block then makes it 360x640 if the requested view is at least that
        // large.
        if (outputWidth < outputHeight) {
            if (Math.abs(outputWidth - 360) <= 16) {
                outputWidth = 360;
            } else if (Math.abs(outputWidth - 480) <= 16) {
                outputWidth = 480;
            }
        } else if (outputHeight < outputWidth) {
            if (Math.abs(outputHeight - 360) <= 16) {
                outputHeight = 360;
            } else if (Math.abs(outputHeight - 480) <= 16) {
                outputHeight = 480;
            }
        } else {
            if (Math.abs(outputWidth - 360) <= 16) {
                outputWidth = 360;
                outputHeight = 360;
            } else if (Math.abs(outputWidth - 480) <= 16) {
                outputWidth = 480;
                outputHeight = 480;
            }
        }
        if (Math.abs(outputWidth - 360) <= 16 && Math.abs(outputHeight - 640) <= 16 && view_width >= 360 && view_height >= 640) {
            outputWidth = 360;
            outputHeight = 640;
        } else if (Math.abs(outputHeight - 360) <= 16 && Math.abs(outputWidth - 640) <= 16 && view_width >= 640 && view_height >= 360) {
            outputWidth = 640;
            outputHeight = 360;
        }
        if (Math.abs(outputWidth - 480) <= 16 && Math.abs(outputHeight - 640) <= 16 && view_width >= 480 && view_height >= 640) {
            outputWidth = 480;
            outputHeight = 640;
        } else if (Math.abs(outputHeight - 480) <= 16 && Math.abs(outputWidth - 640) <= 16 && view_width >= 640 && view_height >= 480) {
            outputWidth = 640;
            outputHeight = 480;
        }

        if (Math.abs(outputWidth - 720) <= 16 && Math.abs(outputHeight - 1280) <= 16 && view_width >= 720 && view_height >= 1280) {
            outputWidth = 720;
            outputHeight = 1280;
        } else if (Math.abs(outputHeight - 720) <= 16 && Math.abs(outputWidth - 1280) <= 16 && view_width >= 1280 && view_height >= 720) {
            outputWidth = 1280;
            outputHeight = 720;
        }
        // The result is clamped back inside the view size, rounded down to multiples of 8.
        if (outputWidth > viewMaxWidth) {
            outputWidth = viewMaxWidth / 8 * 8;
        }
        if (outputHeight > viewMaxHeight) {
            outputHeight = viewMaxHeight / 8 * 8;
        }
        // With ENABLE_CROP, both sides round down to multiples of 16. For example, 1080x1920
        // becomes 1072x1920, and the next block restores 1080x1920 when the view allows it.
        if (FxConfig.ENABLE_CROP) {
            outputWidth = (outputWidth / 16) * 16;
            outputHeight = (outputHeight / 16) * 16;
        }

        if (Math.abs(outputWidth - 1080) <= 16 && Math.abs(outputHeight - 1920) <= 16 && view_width >= 1080 && view_height >= 1920) {
            outputWidth = 1080;
            outputHeight = 1920;
        } else if (Math.abs(outputHeight - 1080) <= 16 && Math.abs(outputWidth - 1920) <= 16 && view_width >= 1920 && view_height >= 1080) {
            outputWidth = 1920;
            outputHeight = 1080;
        }

        AppLog.info("JNIMsg", " the video output is set by "
                + "outputWidth =" + outputWidth + "outputHeight = " + outputHeight);
        return new int[]{outputWidth, outputHeight, max_input_video_width, max_input_video_height};
    }

    /**
     * With ENABLE_VOICE on and ENABLE_EXPORT_LOG off, the short side becomes MIN_WIDTH and the
     * long side follows the aspect, floored to 8. Aspects more extreme than MIN_WIDTH : MAX_HEIGHT
     * pin the long side to MAX_HEIGHT instead. Otherwise the view size is used as given.
     */
    private static void computeViewSize(int width, int height) {
        if (FxConfig.ENABLE_VOICE &&
                (true != FxConfig.ENABLE_EXPORT_LOG)) {
            float d = (width + 0.0f) / (height + 0.0f);
            float d1 = (FxConfig.MIN_WIDTH + 0.0f) / (FxConfig.MAX_HEIGHT + 0.0f);
            if (d <= 1) {
                viewMaxWidth = FxConfig.MIN_WIDTH;
                viewMaxHeight = (int) ((viewMaxWidth + 0.0f) / d) / 8 * 8;
            } else {
                viewMaxWidth = (int) ((FxConfig.MIN_WIDTH + 0.0f) * d) / 8 * 8;
                viewMaxHeight = FxConfig.MIN_WIDTH;
            }
            if (d < 1 && d < d1) {
                viewMaxHeight = FxConfig.MAX_HEIGHT;
                viewMaxWidth = (int) ((viewMaxHeight + 0.0f) * d) / 8 * 8;
            } else if (d > 1 && d > 1.0f / d1) {
                viewMaxWidth = FxConfig.MAX_HEIGHT;
                viewMaxHeight = (int) ((viewMaxWidth + 0.0f) / d) / 8 * 8;
            }
        } else {
            viewMaxWidth = width;
            viewMaxHeight = height;
        }
    }

    /**
     * Returns the track of whichever view the constructor created for the ENABLE_VOICE setting, or
     * null once that view is gone.
     */
    private VideoTrack getVideoTrack() {
        if (!FxConfig.ENABLE_VOICE) {
            if (this.glView == null) {
                return null;
            }
            return this.glView.getVideoTrack();
        } else {
            if (this.backgroundView == null) {
                return null;
            }
            return this.backgroundView.getVideoTrack();
        }
    }

    /**
     * Rebuilds the VideoTrack for a change type. The switch first removes the nodes that type
     * owns, then each init step runs for its own set of types. Types 0 and 9 rebuild everything (9
     * leaves out volumes), and unlisted types clear the whole track. It returns at once while
     * another run is marked running, or when the project, track or engine is missing.
     */
    public void initData2(int type, boolean isThread) {
        AppLog.info("MyView", "initData begin~");
        AppLog.info("MyView", "initData(int type, boolean isThread) | type=" + type + " isThread:" + isThread);
        if (this.initRunning) {
            AppLog.info("MyView", "MyView.initData return-1");
            return;
        }
        this.initRunning = true;
        if (this.mediaDatabase == null) {
            AppLog.info("MyView", "MyView.initData return-2");
            this.initRunning = false;
            return;
        }
        Project project = this.mediaDatabase.getProject();
        if (project == null) {
            AppLog.info("MyView", "MyView.initData return-3");
            this.initRunning = false;
            return;
        }
        VideoTrack videoTrack = getVideoTrack();
        if ((videoTrack == null) || (this.renderEngine == null)) {
            this.initRunning = false;
            AppLog.info("MyView", "MyView.initData return-4");
            return;
        }
        // Registers this object as the engine's render process before nodes change, so setScale
        // and setRate are hooked up for the new content.
        this.renderEngine.setRenderProcess(this);
        // Types 8 and 10 remove every canvas type this class adds except overlays (47), clear the
        // nodes and reset the video file path. Type 5 removes nothing because initVolumes only
        // rebuilds the audio table.
        switch (type) {
            case 0:
                videoTrack.clearAll();
                break;
            case 1:
                videoTrack.removeClipsByType(4);
                videoTrack.removeNodesByType(4);
                break;
            case 4:
                videoTrack.removeClipsByType(5);
                videoTrack.removeNodesByType(5);
                break;
            case 5:
                break;
            case 6:
                videoTrack.removeClipsByType(20);
                videoTrack.removeNodesByType(20);
                break;
            case 7:
                videoTrack.removeClipsByType(21);
                videoTrack.removeNodesByType(21);
                break;
            case 8:
            case 10:
                videoTrack.removeClipsByType(4);
                videoTrack.removeNodesByType(4);
                videoTrack.removeClipsByType(2016);
                videoTrack.removeNodesByType(2016);
                videoTrack.removeClipsByType(5);
                videoTrack.removeNodesByType(5);
                videoTrack.removeClipsByType(20);
                videoTrack.removeNodesByType(20);
                videoTrack.removeClipsByType(46);
                videoTrack.removeNodesByType(46);
                videoTrack.removeClipsByType(21);
                videoTrack.removeNodesByType(21);
                videoTrack.removeClipsByType(22);
                videoTrack.removeNodesByType(22);
                videoTrack.clearNodes();
                resetVideoFilePath();
                break;
            case 11:
                videoTrack.removeClipsByType(2016);
                videoTrack.removeNodesByType(2016);
                break;
            case 12:
                videoTrack.removeClipsByType(47);
                videoTrack.removeNodesByType(47);
                break;
            default:
                videoTrack.clearAll();
                break;
        }
        AppLog.info("MYVEIW", "WEATHERCANVAS");
        // The order of these steps sets the insertion order of the canvas nodes. The
        // sortCanvasNodes call at the end then orders them by the layers set on each node.
        if (type == 0 || 9 == type || 6 == type || 10 == type) {
            //涂鸦对应的动画
            initStickers(videoTrack, project, 20);
        }
        if (type == 0 || 9 == type || 4 == type || 10 == type) {
            //贴图对应的动画
            initStickers(videoTrack, project, 5);
        }
        if (type == 0 || 9 == type || 11 == type || 10 == type) {
            //字幕样式对应的动画
            initSubtitleStyles(videoTrack, project, 2016);
        }
        if (type == 0 || 9 == type || 1 == type || 10 == type) {
            //默认文本
            initTexts(videoTrack, project);
        }
        if ((5 == type) || (12 == type) || (type == 0) || 10 == type) {
            //音乐特效
            initVolumes(videoTrack, project, type);
        }
        if (type == 0 || 9 == type || 12 == type) {
            //U3D，mv特效
            startFxInit(videoTrack, project, 47);
        }
        if (type == 0 || 9 == type || 8 == type) {
            //theme动画
            initTheme(videoTrack, project, 22);
        }
        if (type == 0 || 9 == type || 10 == type) {
            //主题u3d
            initThemeEffects(videoTrack, project);
        }

        if (type == 0 || 9 == type || 7 == type || 8 == type) {
            //表情动画
            initStickers(videoTrack, project, 21);
        }
        if (type == 0 || 9 == type || 2 == type || 8 == type || 10 == type) {
            //滤镜特效，转场特效
            initEffects(videoTrack, project, type);
        }
        videoTrack.sortCanvasNodes();
        //线程和非线程方式区分刷新布局
        if (isThread) {
            // A threaded call also tells the UI through message 54, with the type as obj, that the
            // rebuild has finished.
            AppLog.info("MyView", "initData() handle FX_STATE_PLAY_REFRESH_REST_THREAD_COMPLETE isThread");
            Message message = new Message();
            message.what = 54;
            message.obj = type;
            uiHandler.sendMessage(message);
        }

        // A pending trimmed-range reload clears the range and rebuilds on a new thread. Otherwise
        // the UI gets message 52.
        if (needReload && clipStart != -1 && clipEnd != -1) {
            AppLog.info("MyView", "MyView.initData need reload clips~ isThread:" + isThread);
            this.initRunning = false;
            needReload = false;
            clipStart = -1;
            clipEnd = -1;
            reloadClips();
        } else {
            AppLog.info("MyView", "MyView.initData reload clips finished~ isThread:" + isThread);
            this.initRunning = false;
            Message message = new Message();
            message.what = 52;
            uiHandler.sendMessage(message);
        }
        this.initRunning = false;
        // VideoCreator is initialised with the project on every completed run, the reload path
        // included.
        VideoCreator.init(project, uiHandler);
        AppLog.info("MyView", "initData end~");
    }

    public boolean isPlaying() {
        if (renderEngine != null) {
            return renderEngine.isPaused();
        }
        return false;
    }

    public boolean isPlaybackStalled() {
        if (renderEngine != null) {
            return renderEngine.isRunning();
        }
        return false;
    }

    public void pauseRender() {
        if (renderEngine != null) {
            renderEngine.pause();
        }
    }

    public void pauseAllClips() {
        MediaPin.pauseVideoStatic();
    }

    /**
     * In output mode, resuming means leaving the export: stopRender returns to preview at time 0
     * before the engine resumes.
     */
    public void resumeRender() {
        if (renderEngine != null) {
            if (outputMode) {
                stopRender();
            } else {
                renderEngine.resume();
            }
        }
    }

    public void resumeAllClips() {
        MediaPin.playVideoForceStatic();
    }

    @Override
    public void reset() {
    }

    /**
     * Only the ENABLE_VOICE view is released here, and the reference is dropped so getRenderView
     * and getVideoTrack return null afterwards.
     */
    public void releaseBackground() {
        if ((true == FxConfig.ENABLE_VOICE) && (this.backgroundView != null)) {
            this.backgroundView.release();
            this.backgroundView = null;
            AppLog.info("MyView", "backgroundView is to be released!");
        }
    }

    /**
     * Rebuilds on a new thread with the type saved by initEffects, over the whole effect list,
     * then applies renderType again so the new nodes get the current render type.
     */
    void reloadClips() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppLog.info("MyView", "MyView.reloadClips reloadType:" + reloadType);
                AppLog.info("MyView", "Init TestClass MyView.reloadClips reloadType:" + reloadType);
                clipStart = -1;
                clipEnd = -1;
                initData2(reloadType, false);
                setRenderType(renderType);
            }
        }).start();
    }

    /**
     * Resets the decode times of every video pin so decoding starts fresh after an export is
     * aborted.
     */
    public void resetClipTimestamps() {
        int i = this.clipManager.pinCount();
        for (int j = 0; j < i; j++) {
            MediaPin clip = this.clipManager.getPin(j);
            if ((clip != null) && (clip.getSourceType() == MediaType.Video)) {
                clip.resetDecodeTimes();
                AppLog.info("MyView", "pin " + j + "clearAVTimeStamp success");
            }
        }
    }

    /**
     * Stores the project and, when refresh is true, clears the cached total time and rebuilds
     * through initData2 (type 9 in multi mode). It does nothing while a rebuild is running.
     */
    public void resetMediaList(Project project, boolean refresh,
                               int type, boolean isThread) {
        AppLog.info("MainActivity", "resetMediaList refresh:" + refresh
                + " mutex_init_data:" + this.initRunning + " isThread:" + isThread);
        if (this.initRunning) {
            return;
        }
        this.mediaDatabase = project;
        if (this.mediaDatabase == null) {
            AppLog.info("MainActivity", "mMediaDatabase ==null ");
        } else {
            AppLog.info("MainActivity", "mMediaDatabase !=null ");
        }
        if (refresh) {
            outputVideoTime = 0.0f;
            AppLog.info("", "INITDATA--DO");
            if (useMultiMode) {
                initData2(9, isThread);
            } else {
                initData2(type, isThread);
            }
            this.readyForRender = true;
        } else {
            this.initRunning = false;
        }
    }

    /**
     * Leaves output mode and returns to preview: the render stage goes back to Preview, video
     * stops, the engine resets and the time goes to 0.
     */
    public void resetPlayState() {
        AppLog.info("ClearVideoPath", "MyView.resetPlayState");
        outputMode = false;
        outputStarted = false;
        AppLog.info("MyView", "Set MyView.outPutMode----F = " + outputMode);
        exportEnded = false;
        FxRenderer.setRenderMode(RenderStage.Preview);
        resetRenderer();
        flushRender();
        seekToTime(0.0f);
        MediaPin.resetVideoFilePath();
    }

    /**
     * In preview, the ENABLE_VOICE view is paused when active is false and resumed when it is
     * true. In output mode it is always resumed so export frames keep coming.
     */
    public void setBackgroundMute(boolean active) {
        if ((true == FxConfig.ENABLE_VOICE)
                && (this.backgroundView != null)) {
            if (!outputMode) {
                if ((!active) && (!this.backgroundView.isPaused())) {
                    this.backgroundView.pause();
                } else if ((active) && (this.backgroundView.isPaused())) {
                    this.backgroundView.resume();
                }
            } else if (this.backgroundView.isPaused()) {
                this.backgroundView.resume();
            }
        }
    }

    public void resetVideoFilePath() {
        if (!outputMode) {
            AppLog.info("ClearVideoPath", "MyView.resetVideoFilePath");
            MediaPin.resetVideoFilePath();
        }
    }

    /**
     * Runs the work after each render at the given time (seconds). In camera mode it encodes and
     * reads capture slices; otherwise it starts pending captures and, during export, encodes the
     * frame, pads gaps, advances outputCurrentTime by 0.04 and either finishes or aborts the
     * export. Progress goes to progressHandler.
     */
    @Override
    public void setRate(float time) {
        AppLog.info("MyView", "MyView.EndRender ----begin~");
        AppLog.info("MyView", "MyView.EndRender ----1"
                + " time:" + time
                + " openGLexportEnd:" + exportEnded);
        // After an export has finished, nothing more is done until the state is reset.
        if (exportEnded) {
            return;
        }
        // Camera status 1 records a frame and reads one capture slice per call. The rest runs only
        // when a capture is requested.
        if (CameraActivity.cameraStatus == 1) {
            cameraRecorder.encodeFrame();
            processCaptureFrame();
            if (!needCaptureVideo) {
                return;
            }
        }
        AppLog.info("MyView", "MyView.EndRender ----2 outPutMode:" + outputMode);
        // In output mode, only export modes 3 and 4 are handled here; other modes return.
        if (outputMode && VideoCreator.getExportMode() != 3 && VideoCreator.getExportMode() != 4) {
            return;
        }
        AppLog.info("MyView", "MyView.EndRender ----3 ENABLED:" + FxConfig.ENABLE_VOICE);
        // The first two frames after beginOutput are skipped on the ENABLE_VOICE path.
        if (true == FxConfig.ENABLE_VOICE) {
            if (this.frameSkipCount < 2) {
                this.frameSkipCount += 1;
                return;
            }
        }
        AppLog.info("MyView", "MyView.EndRender ----4 needCaptureVideo:" + needCaptureVideo);
        // The snapshot uses the render view's size and the camera preview size. The frame buffer
        // is then pointed back at the export buffer, and camera mode stops there.
        if ((needCaptureVideo) && (getRenderView() != null)) {
            int w = getRenderView().getWidth();
            int h = getRenderView().getHeight();
            startCapture(w, h, CameraActivity.previewWidth, CameraActivity.previewHeight,
                    CameraActivity.captureOrientation);
            AppLog.info("MyView", "needCaptureVideo---1");
            AppLog.info("MyView", "needCaptureVideo getWidth:" + w
                    + " getHeight:" + h);
            int doodleSize = VideoEditorApplication.getSurfaceSize(appContext, true)
                    * VideoEditorApplication.getSurfaceSize(appContext, false) * 4;
            AppLog.info("MyView", "after adjust needCaptureVideo getWidth:" + w / 2
                    * 2 + " getHeight:" + h / 2 * 2);
            AppLog.info("MyView", "needCaptureVideo---2");
            AppLog.info("MyView", "dooleSize = " + doodleSize);
            needCaptureVideo = false;
            if (!FxConfig.ENABLE_VOICE) {
                renderer.setPixelBuffer(MediaPin.outputBuffer);
            } else {
                backgroundView.setBuffer(sharedBuffer);
            }
            if (CameraActivity.cameraStatus == 1) {
                return;
            }
        }
        AppLog.info("MyView", "MyView.EndRender ----5 outPutMode:" + outputMode
                + " isPrepareFromMode:" + isPrepareFromMode);

        // Encoding needs the last prepareFromMode to have succeeded. A known total that has
        // already been reached stops further frames.
        if ((outputMode) && (isPrepareFromMode)) {
            AppLog.info("MyView", "MyView.EndRender ----6 output_video_time:" + outputVideoTime
                    + " output_video_time:" + outputVideoTime);
            if ((outputVideoTime > 0.0f) && (outputCurrentTime >= outputVideoTime)) {
                return;
            }
            AppLog.info("MyView", "MyView.EndRender ----7 video_hw_encode_enable:"
                    + FxConfig.ENABLE_CROP);
            int encode_video_width = this.renderEngine.getOutWidth();
            int encode_video_height = this.renderEngine.getOutHeight();
            // With ENABLE_CROP the EncodeThread started by beginOutput does the encoding, so only
            // the output path is set here. Otherwise the frame is read back and encoded below.
            if (FxConfig.ENABLE_CROP) {
                AppLog.info("MyView", "MyView.EndRender ----7-1");
                if (!this.exporting) {
                    this.exporting = true;
                    outputPath = FileManager.getDcimAppDir();
                    AppLog.info("MyView", "MyView.EndRender ----7-1-1");
                }
            } else {
                //软编码每次从渲染的buffer取得数据来编码
                AppLog.info("MyView", "setBuffer begin: w = " + encode_video_width + " h = " + encode_video_height);
                AppLog.info("MyView", "MyView.EndRender ----7-2");
                if (!FxConfig.ENABLE_VOICE) {
                    renderer.setPixelBuffer(MediaPin.outputBuffer);
                    // Landscape frames wider than TransitionConfig.selectedTransition are read
                    // with swapped sides. The encoder below is set up with the same swap and a
                    // prepareEncode second argument of 1.
                    if ((encode_video_width > encode_video_height)
                            && (encode_video_width > TransitionConfig.selectedTransition)) {
                        renderer.readPixels(encode_video_height, encode_video_width);
                        AppLog.info("MyView", "MyView.EndRender ----7-2-1");
                    } else {
                        renderer.readPixels(encode_video_width, encode_video_height);
                        AppLog.info("MyView", "MyView.EndRender ----7-2-2");
                    }
                }

                AppLog.info("MyView", "MyView.EndRender ----8 isExporting:" + this.exporting);
                // The encoder file, size, frame rate and mode are set only on the first exported
                // frame.
                if (!this.exporting) {
                    AppLog.info("MyView", "MyView.EndRender ----8-1");
                    this.exporting = true;
                    outputPath = FileManager.getDcimAppDir();
                    VideoEncoder.newEncFile(FileManager.getEncodeVideoPath());
                    AppLog.info("MyView", "MyView.EndRender ----8-2");
                    if ((encode_video_width > encode_video_height)
                            && (encode_video_width > TransitionConfig.selectedTransition)) {
                        VideoEncoder.setWidth(encode_video_height);
                        VideoEncoder.setHeight(encode_video_width);
                        AppLog.info("MyView", "MyView.EndRender ----8-2-1");
                    } else {
                        VideoEncoder.setWidth(encode_video_width);
                        VideoEncoder.setHeight(encode_video_height);
                        AppLog.info("MyView", "MyView.EndRender ----8-2-2");
                    }
                    // 25 fps matches the fixed 0.04 s step that outputCurrentTime advances by per
                    // frame.
                    VideoEncoder.setFPS(25.0f);
                    AppLog.info("MyView", "VideoEncoder setWidth " + encode_video_width);
                    AppLog.info("MyView", "VideoEncoder setHeight " + encode_video_height);
                    AppLog.info("MyView", "VideoEncoder setFPS " + 25.0f);
                    AppLog.info("MyView", "MyView.EndRender ----8-3");

                    if (FxConfig.ENABLE_TRANSITIONS) {
                        if ((encode_video_width > encode_video_height)
                                && (encode_video_width > TransitionConfig.selectedTransition)) {
                            VideoEncoder.prepareEncode(1, 1);
                            AppLog.info("MyView", "MyView.EndRender ----8-3-1-1");
                        } else {
                            VideoEncoder.prepareEncode(1, 0);
                            AppLog.info("MyView", "MyView.EndRender ----8-3-1-2");
                        }
                    } else if ((encode_video_width > encode_video_height)
                            && (encode_video_width > TransitionConfig.selectedTransition)) {
                        VideoEncoder.prepareEncode(0, 1);
                        AppLog.info("MyView", "MyView.EndRender ----8-3-2-1");
                    } else {
                        VideoEncoder.prepareEncode(0, 0);
                        AppLog.info("MyView", "MyView.EndRender ----8-3-2-2");
                    }
                }
                AppLog.info("MyView", "MyView.EndRender ----9");
                ByteBuffer frameBuffer = getRenderBuffer();
                AppLog.info("MyView", "MyView.EndRender ----A");
                // With ENABLE_WATERMARK, each frame is also dumped to disk through saveFrame
                // before it is encoded.
                if (FxConfig.ENABLE_WATERMARK) {
                    if ((encode_video_width > encode_video_height)
                            && (encode_video_width > TransitionConfig.selectedTransition)) {
                        saveFrame(encode_video_height, encode_video_width, frameBuffer);
                    } else {
                        saveFrame(encode_video_width, encode_video_height, frameBuffer);
                    }
                }
                AppLog.info("MyView", "MyView.EndRender ----B pixel_format:" + FxFrame.pixelFormat);
                // Pixel format 2 is encoded as 32-bit RGB; format 1 and any other value go through
                // the RGB565 call.
                if (FxFrame.pixelFormat == 1) {
                    AppLog.info("EndRender", "encodeFramefromRgb565 called");
                    encodeFrameIsNotEnded = VideoEncoder.encodeFramefromRgb565(frameBuffer);
                    AppLog.info("MyView", "Set encodeFrameIsNotEnded----2 = " + encodeFrameIsNotEnded);
                    AppLog.info("MyView", "MyView.EndRender ----B-1");
                } else if (FxFrame.pixelFormat == 2) {
                    AppLog.info("EndRender", "encodeFramefromRgb32 called");
                    encodeFrameIsNotEnded = VideoEncoder.encodeFramefromRgb32(frameBuffer);
                    AppLog.info("MyView", "Set encodeFrameIsNotEnded----3 = " + encodeFrameIsNotEnded);
                    AppLog.info("MyView", "MyView.EndRender ----B-2");
                } else {
                    AppLog.info("EndRender", "encodeFramefromRgb default called");
                    encodeFrameIsNotEnded = VideoEncoder.encodeFramefromRgb565(frameBuffer);
                    AppLog.info("MyView", "Set encodeFrameIsNotEnded----4 = " + encodeFrameIsNotEnded);
                    AppLog.info("MyView", "MyView.EndRender ----B-3");
                }
            }
            AppLog.info("MyView", "MyView.EndRender ----C");
            // Each encoded frame adds one to the count and 0.04 s to the time. For a 10 s total,
            // the 250th frame brings the time to 10.0 and the finish branch runs.
            outputFrameCount = (outputFrameCount + 1);
            AppLog.info("JNIMsg", "EndRender output_frameCnt:" + outputFrameCount + " output_current_time1:" + outputCurrentTime + " renderTime:" + time);
            outputCurrentTime += 0.04f;
            outputCurrentTime = MathUtil.roundFloat(outputCurrentTime, 2, 4);
            AppLog.info("JNIMsg", "EndRender output_current_time2:" + outputCurrentTime + " renderFlags.length:" + renderFlags.length);

            if ((this.renderFlags != null)
                    && (!FxConfig.ENABLE_CROP)) {
                ByteBuffer padBuffer = getRenderBuffer();
                AppLog.info("MyView", "MyView.EndRender ----C-1"
                        + " output_frameCnt:" + outputFrameCount
                        + " renderFlags.length:" + renderFlags.length);
                // Frame slots whose flag is false are filled with the same buffer until a flag is
                // true, the total time is passed, or the flag array runs out.
                if (outputFrameCount < renderFlags.length) {
                    AppLog.info("JNIMsg", "MyView.EndRender ----C-1-1"
                            + " renderFlags:" + (!this.renderFlags[outputFrameCount])
                            + " output_video_time:" + outputVideoTime
                    );
                    // 补齐未渲染的帧
                    while ((!this.renderFlags[outputFrameCount]) && (outputCurrentTime <= outputVideoTime)) {
                        if (FxFrame.pixelFormat == 1) {
                            AppLog.info("EndRender", "MyView.EndRender ----C-1-1 encodeFramefromRgb565 called");
                            encodeFrameIsNotEnded = VideoEncoder.encodeFramefromRgb565(padBuffer);
                            AppLog.info("MyView", "Set encodeFrameIsNotEnded----5 = " + encodeFrameIsNotEnded);
                        } else if (FxFrame.pixelFormat == 2) {
                            AppLog.info("EndRender", "MyView.EndRender ----C-1-1 encodeFramefromRgb32 called");
                            encodeFrameIsNotEnded = VideoEncoder.encodeFramefromRgb32(padBuffer);
                            AppLog.info("MyView", "Set encodeFrameIsNotEnded----6 = " + encodeFrameIsNotEnded);
                        } else {
                            AppLog.info("EndRender", "MyView.EndRender ----C-1-1 encodeFramefromRgb default called");
                            encodeFrameIsNotEnded = VideoEncoder.encodeFramefromRgb565(padBuffer);
                            AppLog.info("MyView", "Set encodeFrameIsNotEnded----7 = " + encodeFrameIsNotEnded);
                        }
                        outputFrameCount = (outputFrameCount + 1);
                        AppLog.info("JNIMsg", "MyView.EndRender ----C-1-2 output_frameCnt =" + outputFrameCount);
                        outputCurrentTime += 0.04f;
                        outputCurrentTime = MathUtil.roundFloat(outputCurrentTime, 2, 4);
                        AppLog.info("JNIMsg", "MyView.EndRender ----C-1-3 output_current_time2 =" + outputCurrentTime);
                        // Progress is elapsed milliseconds * 100 / total milliseconds. For
                        // example, 2.5 s of 10 s gives 2500 * 100 / 10000 = 25.
                        if (outputVideoTime > 0.0f) {
                            int total = (int) (outputVideoTime * 1000);
                            if (total > 0) {
                                try {
                                    this.progressHandler.sendEmptyMessage((int) (outputCurrentTime * 1000) * 100 / total);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AppLog.error("EndRender", "Error by zero");
                                }
                            } else {
                                AppLog.error("EndRender_total", "total=zero" + "==================");
                            }
                        }
                        if (outputFrameCount >= renderFlags.length) {
                            AppLog.error("JNIMsg", "output_frameCnt overflow");
                            break;
                        }
                        AppLog.info("JNIMsg", "MyView.EndRender ----C-1-4");
                    }
                }

            }

            AppLog.info("MyView", "MyView.EndRender ----D");
            // The total is taken from the timeline data here if setScale has not set it yet.
            if (outputVideoTime == 0) {
                outputVideoTime = this.effectSource.getTimelineData().getTotalDuration();
                AppLog.info("JNIMsg", "MyView.EndRender ----D-1 output_video_time:" + outputVideoTime);
            }
            // The engine time is set to the export time, so the next frame renders at the next
            // 0.04 s step.
            this.renderEngine.setTime(outputCurrentTime);
            AppLog.info("MyView", "MyView.EndRender ----E"
                    + " time:" + time
                    + " renderTime:" + this.renderEngine.getTime()
                    + " output_current_time:" + outputCurrentTime
                    + " output_video_time:" + outputVideoTime);

            // Reaching the total ends the export. Software mode closes the encoder and starts the
            // audio and video mux with the frame count; ENABLE_CROP mode only stops the decoders.
            // Which decoder call is used depends on ENABLE_MUTE.
            if (this.outputCurrentTime >= outputVideoTime) {
                if (!FxConfig.ENABLE_CROP) {
                    AppLog.info("MyView", "MyView.EndRender ----E-1");
                    AppLog.info("JNIMsg", "VideoEncoder.endEncode called");
                    VideoEncoder.endEncode();
                    AppLog.info("JNIMsg", "VideoProvider AbortEncoding");
                    if (!FxConfig.ENABLE_MUTE) {
                        VideoProvider.AbortEncoding();
                    } else {
                        MediaPin.stopDecoder();
                    }
                    VideoCreator.onOutputClipEnd();
                    AppLog.info("JNIMsg", "Start audio/video mux");
                    VideoCreator.exportVideo(appContext, outputPath, FileManager.getEncodeVideoPath(), outputFrameCount, getOutputDir());
                } else {
                    AppLog.info("MyView", "MyView.EndRender ----E-2");
                    AppLog.info("JNIMsg", "VideoProvider AbortEncoding");
                    if (!FxConfig.ENABLE_MUTE) {
                        VideoProvider.AbortEncoding();
                    } else {
                        MediaPin.stopDecoder();
                    }
                    VideoCreator.onOutputClipEnd();
                }
                // exportEnded makes later setScale and setRate calls return until resetPlayState
                // clears it.
                this.exporting = false;
                exportEnded = true;
            } else if (!encodeFrameIsNotEnded) {
                outputMode = false;
                outputStarted = false;
                FxConfig.ENABLE_SNAP = false;
                AppLog.info("MyView", "Set MyView.outPutMode----D = " + outputMode);
                AppLog.info("JNIMsg", "VideoEncoder.endEncode called");
                AppLog.info("MyView", "MyView.EndRender ----E-3");
                if (!FxConfig.ENABLE_CROP) {
                    VideoEncoder.endEncode();
                    AppLog.info("JNIMsg", "VideoProvider AbortEncoding");
                    if (!FxConfig.ENABLE_MUTE) {
                        VideoProvider.AbortEncoding();
                    } else {
                        MediaPin.stopDecoder();
                    }

                    AppLog.info(null, "Crash MyView.EndRender ----E-4");
                } else {
                    AppLog.info("JNIMsg", "VideoProvider AbortEncoding");
                    if (!FxConfig.ENABLE_MUTE) {
                        VideoProvider.AbortEncoding();
                    } else {
                        MediaPin.stopDecoder();
                    }
                    AppLog.info("JNIMsg", "EncodeThread.SetEncodingAbort");
                    EncodeThread.requestStop();
                    AppLog.info("MyView", "MyView.EndRender ----E-5");
                }
                AppLog.info("MyView", "MyView.EndRender ----E-6");
                this.exporting = false;

                AppLog.info("JNIMsg", "resetVideoFilePath");
                MediaPin.resetVideoFilePath();
                resetPlayState();
                resetClipTimestamps();
                Message message = new Message();
                message.what = 23;
                uiHandler.sendMessage(message);
                AppLog.info("MyView", "MyView.EndRender ----E-7");
            }
            AppLog.info("MyView", "MyView.EndRender ----F output_video_time:" + outputVideoTime);
            // Progress is sent for the finished, aborted and ongoing cases alike, and the
            // percentage is found as in the padding loop.
            if (outputVideoTime > 0.0f) {
                int total = (int) (outputVideoTime * 1000);
                if (total > 0) {
                    try {
                        this.progressHandler.sendEmptyMessage((int) (outputCurrentTime * 1000) * 100 / total);
                    } catch (Exception e) {
                        AppLog.error("EndRender", "Error:total by zero");
                        e.printStackTrace();
                    }
                } else {
                    AppLog.error("EndRender_total", "total=zero" + "=====================");
                }

            }
            AppLog.info("MyView", "MyView.EndRender ----G");
        }
        AppLog.info("MyView", "MyView.EndRender ----end~");
    }

    /**
     * Turns the finished capture in the render buffer into a JPEG. It builds a bitmap in the
     * current pixel format, flips it vertically, swaps the camera picture size to match the
     * frame's orientation, crops and scales to that size, writes it to a content URI or file path,
     * and publishes event 5 with the path. The render buffer is cleared afterwards.
     */
    void saveCapturedPicture(int bufferSize, int w, int h) {
        AppLog.info("MyView", "savePicture begin~ w:" + w + " h:" + h);
        ByteBuffer buffer = getRenderBuffer();
        ((Buffer) buffer).position(0);
        String s = FileManager.createPhotoPath();
        Bitmap source_bitmap = null;
        if (FxFrame.pixelFormat == 1) {//RGB16
            source_bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        } else if (FxFrame.pixelFormat == 2) {//RGB32
            source_bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        if (source_bitmap != null) {
            source_bitmap.copyPixelsFromBuffer(buffer);
            Matrix matrix1 = new Matrix();
            // Mirroring on x and then turning 180 degrees adds up to a vertical flip.
            matrix1.postScale(-1, 1);
            matrix1.postRotate(180);
            Bitmap bm = Bitmap.createBitmap(source_bitmap, 0, 0, w, h, matrix1, true);
            int saveWidth = 0;
            int saveHeight = 0;
            saveWidth = CameraActivity.pictureSize2.getWidth();
            saveHeight = CameraActivity.pictureSize2.getHeight();
            AppLog.info("MyView", "MyView.EndRender saveBitmap saveWidth0:"
                    + saveWidth + " saveHeight0:" + saveHeight);
            // The front-camera flag selects pictureSize for this one capture and is reset to false
            // here.
            if (CameraActivity.isFrontCamera) {
                CameraActivity.isFrontCamera = false;
                saveWidth = CameraActivity.pictureSize.getWidth();
                saveHeight = CameraActivity.pictureSize.getHeight();
            }
            AppLog.info("MyView", "MyView.EndRender saveBitmap saveWidth1:"
                    + saveWidth + " saveHeight1:" + saveHeight + " w:" + w + " h:" + h);

            // Save sides are swapped when their orientation differs from the frame. For example, a
            // 1080x1920 frame with a 4000x3000 picture size saves at 3000x4000.
            if (w > h && saveHeight > saveWidth || w < h && saveHeight < saveWidth) {
                int tmp = saveHeight;
                saveHeight = saveWidth;
                saveWidth = tmp;
            }
            AppLog.info("MyView", "MyView.EndRender saveBitmap saveWidth2:"
                    + saveWidth + " saveHeight2:" + saveHeight);
            if (!source_bitmap.isRecycled()) {
                source_bitmap.recycle();
            }
            // extractThumbnail center-crops and scales to the save size, and OPTIONS_RECYCLE_INPUT
            // lets it recycle the flipped bitmap.
            Bitmap useBitmap = ThumbnailUtils.extractThumbnail(bm, saveWidth, saveHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            if (useBitmap != null) {
                Uri uri = Uri.parse(s);
                if ("content".equals(uri.getScheme())) {
                    try (OutputStream outputStream = appContext.getContentResolver().openOutputStream(uri)) {
                        boolean success = useBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.flush();
                        AppLog.error("MyView", "saved:" + success);
                    } catch (Throwable t) {
                        AppLog.logException("MyView", t);
                    }
                } else {
                    FileUtils.saveBitmap(useBitmap, s, 100);
                }
                EventBus.getInstance().publish(5, s);
                if (useBitmap != null && !useBitmap.isRecycled()) {
                    useBitmap.recycle();
                }

            }
            clearRenderBuffer();
        }
    }

    /**
     * Prepares rendering at the given time (seconds). In camera mode it sets up the camera effect
     * and returns. Otherwise it waits for overlays to load, partitions nodes, prepares each active
     * node's pins and handles play/pause, keeps preview time in step with the video player,
     * reports time, and uploads theme text bitmaps.
     */
    @Override
    public void setScale(float time) {
        AppLog.info("MyView", "MyView.BeginRender ----begin~ this:"
                + this + " myView.isRenderBlock:" + this.isRenderBlock);
        AppLog.info("MyView", "MyView.BeginRender ----1 time:" + time);
        isRenderBlock = false;
        if (CameraActivity.cameraStatus == 1) {
            if (cameraEffectEnabled) {
                // Without a path and with an id of 0 or below, effect 0 is used. A path takes
                // priority over the id and is preloaded at the render view's size.
                if ((cameraEffectPath == null) && (cameraEffectId <= 0)) {
                    currentEffect = FxManager.createEffect(appContext, 0);
                } else if (cameraEffectPath == null) {
                    currentEffect = FxManager.createEffect(appContext, cameraEffectId);
                } else {
                    currentEffect = FxManager.preloadU3d(cameraEffectPath,
                            getRenderView().getWidth(), getRenderView().getHeight());
                }
                this.clipRenderer.setSourceType(MediaType.Camera);
                this.clipRenderer.prepareFromMode(RenderStage.Preview, 0.0f, null);
                if (null != currentEffect) {
                    this.renderEngine.setCaptureCallback(currentEffect);
                }
                cameraRecorder.setRenderer(this.renderEngine);
                if (currentEffect != null) {
                    currentEffect.setSlot(0, this.clipRenderer.getFrameRenderer());
                }
            }
            // Camera mode ends here, so none of the timeline work below runs while the camera is
            // active.
            return;
        } else {
            // 等待当前时间点的特效加载完成
            while (!isFxReady((int) (time * 1000))) {
                // Polls every 50 ms until isFxReady lets this time through, which blocks the
                // calling thread while overlays load.
                try {
                    AppLog.info("MyView", "MyView.BeginRender ---- initFxU3D initFxEntity isRenderBlock:" + isRenderBlock);
                    Thread.sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        AppLog.info("MyView", "MyView.BeginRender ----3");
        if (exportEnded) {
            return;
        }
        AppLog.info("MyView", "MyView.BeginRender ----4");
        if ((outputMode) && (VideoCreator.getExportMode() != 3) && (VideoCreator.getExportMode() != 4)) {
            return;
        }
        AppLog.info("MyView", "MyView.BeginRender ----5");
        if (this.effectSource == null) {
            AppLog.info("MyView", "testClass == null return");
            return;
        }
        AppLog.info("MyView", "MyView.BeginRender ----6");
        // Both lists are rebuilt for every call, so they only ever hold the nodes for the current
        // time.
        this.activeEffects.clear();
        this.pendingEffects.clear();
        VideoTrack videoTrack = getVideoTrack();
        if (videoTrack == null) {
            return;
        }
        AppLog.info("MyView", "MyView.BeginRender ----7");
        videoTrack.partitionNodes(time, this.activeEffects, this.pendingEffects);
        if (outputVideoTime == 0) {
            outputVideoTime = this.effectSource.getTimelineData().getTotalDuration();
            Message message = new Message();
            message.what = 4;
            message.obj = Float.valueOf(outputVideoTime);
            uiHandler.sendMessage(message);
        }
        // A requested capture first clears every video pin's frame targets.
        if (captureRequested) {
            clearVideoBuffers();
            captureRequested = false;

        }
        FxFrame firstFrame = null;
        FxFrame secondFrame = null;
        MediaPin secondPin = null;
        AppLog.info("MyView", "MyView.BeginRender ----8");
        try {
            int slot_count = this.activeEffects.size();
            for (int i = 0; i < slot_count; i++) {
                FxNode effectSlot = (FxNode) this.activeEffects.get(i);
                firstFrame = effectSlot.getTexture(0);
                secondFrame = effectSlot.getTexture(1);
                MediaPin firstPin = this.clipManager.findByKey(firstFrame);
                secondPin = this.clipManager.findByKey(secondFrame);
                int j = 0;
                // When both pins are video, the first pin is not prepared here and only the second
                // is.
                if ((firstPin != null) && (secondPin != null)
                        && (firstPin.getSourceType() == MediaType.Video) &&
                        (secondPin.getSourceType() == MediaType.Video)) {
                    j = 1;
                }
                if ((firstPin != null) && (j == 0)) {
                    boolean bool = firstPin.isBitmapUpdated;
                    releaseImageClip(firstPin, outputMode);
                    // Pins that are not loaded yet go through releaseImageClip first. Image pins
                    // that load a bitmap during prepareFromMode join exportedPins so
                    // releaseImageClip can count them.
                    this.isPrepareFromMode = firstPin.prepareFromMode(this.renderEngine.getRenderMode(), time, secondPin);
                    if ((firstPin.getSourceType() == MediaType.Image)
                            && (!bool) && (firstPin.isBitmapUpdated)) {
                        this.clipManager.exportedPins.add(firstPin);
                    }
                }
                if (secondPin != null) {
                    boolean bool = secondPin.isBitmapUpdated;
                    releaseImageClip(secondPin, outputMode);
                    this.isPrepareFromMode = secondPin.prepareFromMode(this.renderEngine.getRenderMode(), time, null);
                    if ((secondPin.getSourceType() == MediaType.Image)
                            && (!bool) && (secondPin.isBitmapUpdated)) {
                        this.clipManager.exportedPins.add(secondPin);
                    }
                }
                seekFinished = false;
                // While playing, a video pin that is already playing is paused once
                // MediaPin.hasVideoDataTimes exceeds 1, and a stopped one is restarted only while
                // it is below 2.
                if (!outputMode) {
                    if (isPlaying()) {
                        if ((firstPin != null) && (firstPin.getSourceType() == MediaType.Video)) {
                            if (firstPin.isVideoPlaying()) {
                                if (MediaPin.hasVideoDataTimes <= 1) {

                                    playVideoForcedOrSetMute(true, true);
                                } else {
                                    firstPin.pauseVideo();
                                }
                            } else if (MediaPin.hasVideoDataTimes < 2) {
                                playVideoForcedOrSetMute(true, true);
                                firstPin.playVideo();
                            }
                        }
                        if ((secondPin != null) && (secondPin.getSourceType() == MediaType.Video)) {
                            if (secondPin.isVideoPlaying()) {
                                if (MediaPin.hasVideoDataTimes <= 1) {
                                    playVideoForcedOrSetMute(true, true);
                                } else {
                                    secondPin.pauseVideo();
                                }
                            } else if (MediaPin.hasVideoDataTimes < 2) {
                                playVideoForcedOrSetMute(true, true);
                                secondPin.playVideo();
                            }
                        }
                    } else {
                        // When not playing, video pins are started for a seek, and unmuted unless
                        // playState is 7.
                        seekFinished = true;
                        if ((firstPin != null) && (firstPin.getSourceType() == MediaType.Video) && ((secondPin == null) ||
                                (secondPin.getSourceType() == MediaType.Video))) {
                            if (!firstPin.isVideoPlaying()) {
                                AppLog.info("Seek", "seek BeginRender: pin1.playVideo");

                                firstPin.playVideo();

                            }
                            if (this.playState != 7) {
                                playVideoForcedOrSetMute(false, false);
                            }
                        }
                        if ((secondPin != null) && (secondPin.getSourceType() == MediaType.Video)) {
                            if (!secondPin.isVideoPlaying()) {
                                AppLog.info("Seek", "seek BeginRender: pin2.playVideo");
                                secondPin.playVideo();
                            }
                            if (this.playState != 7) {
                                playVideoForcedOrSetMute(false, false);
                            }
                        }
                    }
                }
            }
            AppLog.info("MyView", "MyView.BeginRender ----9"
                    + " outPutMode:" + outputMode);
            // At or past the end of the timeline in preview: a running engine pauses (playState 2)
            // or flushes, and the UI gets the end time as message 3. A stopped engine seeks to the
            // start of the last clip once per readyForRender.
            if (!outputMode) {
                if ((outputVideoTime > 0.0f) && (this.renderEngine.getTime()
                        >= outputVideoTime)) {
                    FxConfig.SHOW_DEBUG_INFO = false;
                    this.lastRenderTime = 0.0f;
                    if (this.renderEngine.isRunning()) {
                        if (2 == this.playState) {
                            pauseRender();
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            message.what = 3;
                            bundle.putFloat("cur_time", this.renderEngine.getTime());
                            bundle.putFloat("total_time", outputVideoTime);
                            message.setData(bundle);
                            uiHandler.sendMessage(message);
                        } else {
                            flushRender();
                            uiHandler.sendEmptyMessage(0);
                            clearVideoBuffers();
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            message.what = 3;
                            bundle.putFloat("cur_time", this.renderEngine.getTime());
                            bundle.putFloat("total_time", outputVideoTime);
                            message.setData(bundle);
                            uiHandler.sendMessage(message);
                        }
                        return;
                    }
                    if (!this.readyForRender) {
                        return;
                    }
                    this.readyForRender = false;
                    ArrayList<VideoClip> clips = this.mediaDatabase.getClips();
                    int k = 0;
                    VideoClip videoClip = null;
                    float f1 = 0.0f;
                    if (clips != null
                            && (k = clips.size()) > 0) {
                        // The seek target is the sum of all clip durations except the last, plus
                        // the effect durations of image clips after the first. For example, clips
                        // of 4, 5 and 6 s without effects give 9 s.
                        if (k > 1) {
                            int m = 0;
                            while (m < k) {
                                videoClip = (VideoClip) clips.get(m);
                                if ((m > 0) && (videoClip.hasEffect) && (MediaType.Image == videoClip.type)) {
                                    f1 += videoClip.effectDuration;
                                }
                                if (m != k - 1) {
                                    f1 += videoClip.duration;
                                }
                                m++;
                            }
                        }
                    }
                    seekToTime(f1);
                } else if ((!this.readyForRender) && (!isPlaybackStalled())) {
                    FxConfig.SHOW_DEBUG_INFO = false;
                } else {
                    // For video clips, the timeline time is rebuilt from the player position, and
                    // the engine jumps to it when it has drifted 0.1 s or more but less than the
                    // clip length minus 1 s, outside the clip's effect window.
                    float f3 = this.renderEngine.getTime();
                    Integer currentClipIndex = Integer.valueOf(this.effectSource.getClipIndexAtTime(f3));
                    AppLog.info("MyView", "@@@@@@@ index:" + currentClipIndex);
                    VideoClip clip = (VideoClip) this.effectSource.getTimelineData().getClips().get(currentClipIndex.intValue());
                    float f5;
                    boolean bool1;
                    boolean bool2;
                    if ((clip.type == MediaType.Video) && (this.canUpdateTime)) {
                        float currentVideoTime = MediaPin.getPlayerPosition() / 1000.0f;
                        // For example, a clip starting at 10 s on the timeline, trimmed by 2 s,
                        // with the player at 5.5 s gives a newTime of 13.5 s.
                        float f7 = clip.gVideoClipStartTime + currentVideoTime - clip.trimStartTime;
                        f5 = f7 - f3;
                        AppLog.info("MyView", "@@@@@@@interval:" + f5 + " newTime:" + f7 + " currentVideoTime:" + currentVideoTime + " gVideoClipStartTime:" + clip.gVideoClipStartTime + " hasVideoDataTimes:" + MediaPin.hasVideoDataTimes);

                        if (MediaPin.hasVideoDataTimes == 0) {
                            this.lastRenderTime = clip.gVideoClipStartTime;
                        }

                        AppLog.info("MyView", "isSeekMoving---222:" + seekMoving + " lastRenderTime:" + lastRenderTime + "--" + f3);
                        if (seekMoving)
                            this.lastRenderTime = f3;
                        AppLog.info("MyView", "isSeekMoving---555:" + seekMoving + " lastRenderTime:" + lastRenderTime + "--" + f3);
                        AppLog.info("MyView", "@@@@@@@ curRenderTimeLocal:" + f3 + " gVideoEffectStartTime:" + clip.gVideoEffectStartTime + " gVideoEffectEndTime:" + clip.gVideoEffectEndTime);
                        if (!(clip.hasEffect && f3 >= clip.gVideoEffectStartTime && f3 <= clip.gVideoEffectEndTime)
                                && (f7 >= 0) && (f7 > clip.gVideoClipStartTime)) {
                            AppLog.info("TIME_SYNC", "@@@@@@@real update rendertime 111 newTime:" + f7 + " renderTime:" + f3);
                            if (MediaPin.hasVideoDataTimes == 0) {
                                if ((clip.hasEffect) && (f7 <= clip.gVideoEffectEndTime)) {
                                    //添加动画效果情况下
                                    bool2 = true;
                                } else {
                                    AppLog.info("TIME_SYNC", "@@@@@@@real update rendertime setRenderTime 222 newTime:" + f7 + " renderTime:" + f3);
                                    AppLog.info("MyView", "isSeekMoving---333:" + seekMoving);
                                    if (seekMoving)
                                        this.lastRenderTime = f7;
                                    // With ENABLE_LOOP set and isPlaybackStalled false, the engine
                                    // keeps its own time instead of the player-derived one.
                                    if (FxConfig.ENABLE_LOOP && !isPlaybackStalled()) {
                                        this.renderEngine.setTime(f3);
                                    } else {
                                        this.renderEngine.setTime(f7);
                                    }
                                    bool2 = false;
                                }
                            } else {
                                AppLog.info("TIME_SYNC", "@@@@@@@real update rendertime 333 gap:" + Math.abs(f5)
                                        + " gap2:" + Math.abs(f5) + " gap3:" + (clip.gVideoClipEndTime - clip.gVideoClipStartTime - 1.0f));
                                if (!(Math.abs(f5) >= 0.1f)
                                        || !(Math.abs(f5) <= clip.gVideoClipEndTime - clip.gVideoClipStartTime - 1.0f)
                                        || (clip.hasEffect) && (f7 <= clip.gVideoEffectEndTime)) {
                                    bool2 = true;
                                } else {
                                    AppLog.info("TIME_SYNC", "@@@@@@@real update rendertime setRenderTime 444 newTime:" + f7 + " renderTime:" + f3);
                                    AppLog.info("MyView", "isSeekMoving---444:" + seekMoving);
                                    if (seekMoving)
                                        this.lastRenderTime = f7;
                                    if (FxConfig.ENABLE_LOOP && !isPlaybackStalled()) {
                                        this.renderEngine.setTime(f3);
                                    } else {
                                        this.renderEngine.setTime(f7);
                                    }
                                    bool2 = false;
                                }
                            }
                        } else {
                            bool2 = true;
                        }
                        // Fewer than two data reports from the player suppress the time report for
                        // this frame.
                        if (MediaPin.hasVideoDataTimes < 2)
                            bool2 = false;
                        if ((MediaPin.hasVideoDataTimes < 5) && (isPlaybackStalled())) {
                            FxConfig.SHOW_DEBUG_INFO = true;
                        } else {
                            FxConfig.SHOW_DEBUG_INFO = false;
                        }
                        bool1 = false;
                    } else {
                        // Image clips carry no player time, so the engine time is used directly
                        // and a report is always sent.
                        this.lastRenderTime = this.renderEngine.getTime();
                        FxConfig.SHOW_DEBUG_INFO = false;

                        bool1 = true;
                        bool2 = true;
                    }
                    AppLog.info("MyView", "@@@@@@@ lastRenderTime:" + this.lastRenderTime + " renderTime:" + this.renderEngine.getTime());
                    // While playing, the first frame after a seek forces a report and consumes
                    // readyForRender. When paused, the flag is set again.
                    if (isPlaying()) {
                        if (this.readyForRender) bool1 = true;
                        this.readyForRender = false;
                    } else {
                        this.readyForRender = true;
                    }
                    AppLog.info("MyView", "UPDATE_CURRENT_TIME" + "   " + bool1 + "   "
                            + bool2 + "   " + this.lastRenderTime + "   "
                            + this.renderEngine.getTime() + "\n");
                    // Reports go out as message 3 with cur_time and total_time, either when forced
                    // or when the engine time has not gone backwards past the last report.
                    if ((bool1) || ((bool2) && (this.lastRenderTime <= this.renderEngine.getTime()))) {
                        if (!bool1) {
                            this.lastRenderTime = this.renderEngine.getTime();

                        }
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        message.what = 3;
                        bundle.putFloat("cur_time", this.renderEngine.getTime());
                        bundle.putFloat("total_time", outputVideoTime);
                        message.setData(bundle);
                        uiHandler.sendMessage(message);

                    }
                    if (!this.isPrepareFromMode) {
                        playVideoForcedOrSetMute(true, false);
                    }
                    // With hardware decode, the video volume for the current millisecond is looked
                    // up in FxVolumeManager. The last argument is 0 when videos are muted outside
                    // sound areas and 50 otherwise.
                    if (FxConfig.ENABLE_HW_DECODE) {
                        if (this.playState != 7) {
                            if (this.mediaDatabase.isVideosMuteExceptSoundArea) {
                                MediaPin.getInstance().setVideoMultiVolume(FxVolumeManager.getInstance().getVideoVolume((int) (this.renderEngine.getTime() * 1000), 1, 0), volumeDirty);
                            } else {
                                MediaPin.getInstance().setVideoMultiVolume(FxVolumeManager.getInstance().getVideoVolume((int) (this.renderEngine.getTime() * 1000), 1, 50), volumeDirty);
                            }

                        }
                        volumeDirty = false;
                    }
                }
            }
            // Theme text bitmaps flagged by initThemeEffects are uploaded here into new FxFrames:
            // the main bitmap into slot 0, and the ending's preview bitmap into slot 1.
            if ((this.overlayTop != null) && (this.overlayTop.dirty)) {
                this.overlayTop.dirty = false;
                this.tempRenderer = new FxFrame();
                this.tempRenderer.update();
                this.tempRenderer.updateFromBitmap(this.overlayTop.bitmap, false);
                this.overlayTop.style.setFrame(0, this.tempRenderer);
            }
            AppLog.info("MyView", "MyView.BeginRender ----2");
            if ((this.overlayBottom != null) && (this.overlayBottom.dirty)) {
                this.overlayBottom.dirty = false;
                if (this.overlayBottom.bitmap != null) {
                    this.tempRenderer = new FxFrame();
                    this.tempRenderer.update();
                    this.tempRenderer.updateFromBitmap(this.overlayBottom.bitmap, false);
                    this.overlayBottom.style.setFrame(0, this.tempRenderer);
                }
                if (this.overlayBottom.previewBitmap != null) {
                    this.tempRenderer = new FxFrame();
                    this.tempRenderer.update();
                    this.tempRenderer.updateFromBitmap(this.overlayBottom.previewBitmap, false);
                    this.overlayBottom.style.setFrame(1, this.tempRenderer);
                }
            }
        } catch (Exception e) {
            // Any failure while preparing the frame resets the video file path (preview only) and
            // does not propagate.
            AppLog.info("ClearVideoPath", "BeginRender MyView.resetVideoFilePath");
            e.printStackTrace();
            resetVideoFilePath();

            AppLog.info("xxw3", "Error ArrayIndexOutOfBoundsException:报错");

        }

    }

    /**
     * Negative times are ignored. The player is asked for 10 ms past the requested time, while
     * lastSeekTime keeps the requested value for notifySeekComplete.
     */
    public void seekVideo(int seekTime) {
        AppLog.info("MyView", "MyView.seekVideo time:" + seekTime);
        if (seekTime >= 0) {
            lastSeekTime = seekTime;
            MediaPin.seekVideoStatic(seekTime + 10);
        }
    }

    /**
     * Starts an export once until the output flags are reset. It switches the engine to Output at
     * time 0, sizes the encoder, pauses the engine, zeroes the time and frame counters and sizes
     * renderFlags. Output mode is turned on only after that setup. With ENABLE_CROP it starts an
     * EncodeThread, and with ENABLE_MUTE as well it prepares audio on another thread.
     */
    public void beginOutput(int outPutQuality, int export_video_width, int export_video_height) {
        AppLog.info("MyView", "BeginOutput is begin~"
                + " outPutQuality:" + outPutQuality
                + " exportWidth:" + export_video_width
                + " exportHeight" + export_video_height);

        if (outputStarted) return;
        outputStarted = true;
        frameSkipCount = 0;
        setOutputQuality(outPutQuality);
        if (FxConfig.ENABLE_VOICE) {
            backgroundView.setBuffer(sharedBuffer);
        }
        MediaPin.resetVideoFilePath();
        AppLog.info("ClearVideoPath", "MyView.BeginOutput kk");
        this.renderEngine.setTime(0.0f);
        FxRenderer.setRenderMode(RenderStage.Output);

        MediaPin.resetVideoFilePath();

        // Must run before the EncodeThread below is created, because it sets encodeWidth and
        // encodeHeight.
        setupOutputSize(export_video_width, export_video_height);
        setRenderPending();
        this.renderEngine.pause();
        seekOffset = 0;
        outputFrameCount = 0;
        outputVideoTime = 0;
        outputCurrentTime = 0;
        initRenderFlags(new BaseEffect[]{FxManager.createEffect(appContext, 0), FxManager.createEffect(appContext, 1),
                FxManager.createEffect(appContext, 2), FxManager.createEffect(appContext, 1006),
                FxManager.createEffect(appContext, 8), FxManager.createEffect(appContext, 10),
                FxManager.createEffect(appContext, 11), FxManager.createEffect(appContext, 6),
                FxManager.createEffect(appContext, 7), FxManager.createEffect(appContext, 9),
                FxManager.createEffect(appContext, 4)});
        outputFrameCount = 0;
        VideoCreator.resetClipCounters();
        outputMode = true;
        AppLog.info("MyView", "Set MyView.outPutMode----C = " + outputMode);
        FxFrame._sharedIndex = 0;
        outputTimeOffset = 0.0f;
        outputFrameOffset = 0;
        if (FxConfig.ENABLE_CROP) {
            AppLog.info("MyView", "hw encode begin!!!");
            EncodeThread encodeThread = new EncodeThread(renderEngine);
            encodeThread.setFrameRate(25.0f);
            encodeThread.setSize(encodeWidth, encodeHeight);
            encodeThread.setHandler(uiHandler);
            encodeThread.setDescription(outputDir);
            new Thread(encodeThread).start();
        }
        VideoCreator.demuxReady = false;
        FxConfig.ENABLE_FREEZE = false;
        // The audio thread sets ENABLE_FREEZE while it works. preMux runs unless
        // VideoCreator.skipNativeSteps has been set by then, and demuxReady becomes true only when
        // both steps are done.
        if (FxConfig.ENABLE_MUTE && FxConfig.ENABLE_CROP) {
            // 在后台线程中预先处理音频
            VideoCreator.skipNativeSteps = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FxConfig.ENABLE_FREEZE = true;
                    VideoCreator.prepareExport(appContext,
                            FileManager.getDcimAppDir(),
                            FileManager.getEncodeVideoPath(),
                            outputFrameCount, getOutputDir());
                    if (!VideoCreator.skipNativeSteps) {
                        VideoCreator.preMux(appContext,
                                FileManager.getDcimAppDir(),
                                FileManager.getEncodeVideoPath(),
                                outputFrameCount, getOutputDir());
                    }
                    VideoCreator.demuxReady = true;
                }
            }).start();
        }
        AppLog.info("MyView", "BeginOutput is end~");
    }

    public Project getMediaDatabase() {
        return this.mediaDatabase;
    }

    /**
     * Stores the render type and applies it to every node on the current track; reloadClips
     * applies it again after a rebuild.
     */
    public void setRenderType(int type) {
        this.renderType = type;
        VideoTrack videoTrack = getVideoTrack();
        if (videoTrack != null) {
            videoTrack.updateNodes(appContext, type);
        }
    }

    public void stopRender() {
        resetPlayState();
        this.renderEngine.resume();
    }

    /**
     * Chooses the output size and allocates the encoder buffer as 3/2 bytes per pixel of the
     * larger of output and input area. For example, 720x1280 output with a 1080x1920 input
     * allocates 3110400. With ENABLE_CROP the buffer uses VideoCreator.maxVideoArea instead, and
     * no buffer is allocated when ENABLE_CROP is on and the export is audio only.
     */
    public void setupOutputSize(int export_video_width, int export_video_height) {
        int[] outSize = getBestOutSize(this.mediaDatabase, export_video_width, export_video_height);
        if ((!FxConfig.ENABLE_CROP) || (!VideoCreator.isAudioOnly())) {
            AppLog.info("JNIMsg", "VideoEncoder.AllocEncodingBuffer begin");
            if (!FxConfig.ENABLE_CROP) {
                if ((outSize[0]) * (outSize[1]) >= outSize[2] * outSize[3]) {
                    VideoEncoder.AllocEncodingBuffer(outSize[0] * outSize[1] * 3 / 2);
                } else {
                    VideoEncoder.AllocEncodingBuffer(outSize[2] * outSize[3] * 3 / 2);
                }
            } else {
                AppLog.info("JNIMsg", "VideoEncoder.AllocEncodingBuffer" + " size = " + VideoCreator.maxVideoArea);
                VideoEncoder.AllocEncodingBuffer(VideoCreator.maxVideoArea * 3 / 2);
            }
        }
        widthScale = (outSize[0] + 0.0f) / export_video_width;
        heightScale = (outSize[1] + 0.0f) / export_video_height;
        // With ENABLE_SPLASH the engine renders a square of the shorter side. The encoder size
        // below keeps the full output size either way.
        if (!FxConfig.ENABLE_SPLASH) {
            this.renderEngine.setOutSize(outSize[0], outSize[1]);
        } else {
            this.renderEngine.setOutSize(Math.min(outSize[0], outSize[1]), Math.min(outSize[0], outSize[1]));
        }
        encodeWidth = outSize[0];
        encodeHeight = outSize[1];
    }

    /**
     * Sizes renderFlags with one slot per 0.04 s of the track's maximum time plus 10, all set to
     * true. For example, 10 s gives 260 slots. Nothing changes when there is no track.
     */
    void initRenderFlags(BaseEffect[] effects) {
        VideoTrack videoTrack = getVideoTrack();
        if (videoTrack == null) {
            return;
        }
        int i = (int) (videoTrack.getMaxTime() / 0.04f) + 10;
        this.renderFlags = new boolean[i];
        for (int j = 0; j < i; j++) {
            this.renderFlags[j] = true;
        }
    }

    public void setUseMultiMode(boolean multiMode) {
        this.useMultiMode = multiMode;
    }

    /**
     * Stores the capture size and row offset and, unless a capture is already queued, renders the
     * current frame once into a reused, flipped render target sized with setPowerOfTwoSize and
     * queues it for processCaptureFrame.
     */
    void startCapture(int width, int height, int previewWidth,
                      int previewHeight, int rowOffset) {
        this.captureWidth = previewWidth;
        this.captureHeight = previewHeight;
        this.captureEndPos = rowOffset;

        if (this.captureFrames.size() > 0) {
            return;
        }
        if (this.pendingCapture == null) {
            this.pendingCapture = new RenderTarget();
            this.pendingCapture.init();
        }
        this.pendingCapture.setPowerOfTwoSize(width, height);
        RenderTarget target = this.pendingCapture;
        target.setFlipped(true);
        // RenderTarget.current is set only around captureFrame, so that one draw goes to the
        // target and later draws do not.
        RenderTarget.current = target;
        renderEngine.captureFrame(true);
        RenderTarget.current = null;
        target.unbind();
        captureFrames.add(target);
    }

    /** The filter the camera preview draws through, an FxManager effect id (0: none). */
    public void setCameraEffectId(int effectId) {
        this.cameraEffectId = effectId;
    }

    public void requestCapture() {
        captureRequested = true;
    }

    /**
     * Copies the next captureStep rows of the queued capture, one slice per call. On the final
     * slice it copies the rest, saves the picture on a new thread and removes the target from the
     * queue. For example, height 1920 with step 200 takes nine 200-row slices and a last one of
     * 120.
     */
    void processCaptureFrame() {
        int i = 0;
        if ((currentCaptureFrame == null)
                && (captureFrames.size() > 0)) {
            currentCaptureFrame = ((RenderTarget) captureFrames.get(0));
            captureRow = captureEndPos;
        }
        if (currentCaptureFrame == null) {
            return;
        }
        AppLog.info("MyView", "ProcessingCaptureFrame"
                + " row_pos:" + captureRow
                + " step:" + captureStep
                + " captureHeight:" + captureHeight
                + " endPos:" + (captureHeight + captureEndPos));
        // The final slice ends exactly at captureHeight + captureEndPos. The destination row is
        // the source row minus captureEndPos, so the saved picture starts at row 0.
        if (captureRow + captureStep > captureHeight + captureEndPos) {
            // 最后一段，读取完成后保存图片
            i = captureHeight + captureEndPos - captureRow;
            AppLog.info("MyView", "ProcessingCaptureFrame" + " h:" + i);

            currentCaptureFrame.setFlipped(true);
            RenderTarget.current = currentCaptureFrame;
            renderer.readCaptureFrame(captureRow, captureRow - captureEndPos, captureWidth, i);
            RenderTarget.current = null;
            currentCaptureFrame.unbind();
            AppLog.info("MyView", "Save target to file:" + captureFrames.size());
            final int j = VideoEditorApplication.getSurfaceSize(appContext, true)
                    * VideoEditorApplication.getSurfaceSize(appContext, false) * 4;
            final int k = captureWidth;
            final int m = captureHeight;
            AppLog.info("MyView", "needCaptureVideo---4");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    AppLog.info("MyView", "Save target to file needCaptureVideo---5");
                    try {
                        saveCapturedPicture(j, k, m);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppLog.info("MyView", "Save target to file needCaptureVideo---6");

                }
            });
            thread.setPriority(5);
            thread.start();

            captureFrames.remove(currentCaptureFrame);
            currentCaptureFrame = null;

        } else {
            int j = captureStep;
            currentCaptureFrame.setFlipped(true);
            RenderTarget.current = currentCaptureFrame;
            renderer.readCaptureFrame(captureRow, captureRow - captureEndPos, captureWidth, j);
            RenderTarget.current = null;
            currentCaptureFrame.unbind();
            captureRow = (j + captureRow);
        }


    }

    /**
     * A range that is empty or reversed is widened to one entry. For example, (3, 3) becomes (3,
     * 4).
     */
    public void setClipRange(int start, int end) {
        if (end <= start) {
            end = 1 + start;
        }
        this.clipStart = start;
        this.clipEnd = end;
    }

    /** Whether the next frame is drawn even though no clip moved. */
    public void setNeedUpdate(boolean needUpdate) {
        this.readyForRender = needUpdate;
    }

    /** The video clip stopped: the image clip now shown is drawn. */
    public void switchToImageMode() {
        setNeedUpdate(true);
    }

    /** Rendering runs only while the view is active. */
    public void setActive(boolean active) {
        if (active) {
            resumeRender();
        } else {
            pauseRender();
        }
    }

    /** Stops rendering for good and lets the background sound go. */
    public void destroy() {
        pauseRender();
        releaseBackground();
    }

    public void setLastRenderTime(float time) {
        this.lastRenderTime = time;
    }

    /**
     * Resets the frame targets of every video pin so no stale frames are shown after a capture
     * request or at the end of the timeline.
     */
    public void clearVideoBuffers() {
        int i = this.clipManager.pinCount();
        for (int j = 0; j < i; j++) {
            MediaPin pin = this.clipManager.getPin(j);
            if ((pin != null) && (pin.getSourceType() == MediaType.Video)) {
                pin.getFrameRenderer().resetTargets();
                AppLog.info("MyView", "clear buffer!!!!!!!");
            }
        }
    }

    /**
     * Negative times are ignored. The time is remembered for isFxReady's 200 ms allowance and
     * readyForRender is set so setScale reports it; a seek to 0 also resets lastRenderTime.
     */
    public void seekToTime(float time) {
        if (time < 0) {
            return;
        }
        if (this.renderEngine != null) {
            setRenderTime = time;
            this.renderEngine.setTime(time);
            this.readyForRender = true;
            if (time == 0.0f) {
                setLastRenderTime(0.0f);
            }
        }
    }

    public void setSeekMoving(boolean seek) {
        this.seekMoving = seek;
        AppLog.info("MyView", "isSeekMoving---111:" + seek);
    }

    public int getRenderType() {
        return this.renderType;
    }

    public void setEffectSource(TimelineController controller) {
        this.effectSource = controller;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            return;
        }
    }

    /**
     * Applies mute and force to the video pins of the nodes in activeEffects, which hold the nodes
     * active at the last setScale time. Errors are logged and ignored.
     */
    public void playVideoForcedOrSetMute(boolean mute, boolean forced) {
        AppLog.info("setVideoVol", "MyView.setVideoMuteExt mute:" + mute
                + " force:" + forced);
        if (null == activeEffects) {
            return;
        }
        try {
            int slot_count = this.activeEffects.size();
            for (int i = 0; i < slot_count; i++) {
                FxNode effectSlot = (FxNode) this.activeEffects.get(i);
                FxFrame firstFrame = effectSlot.getTexture(0);
                FxFrame secondFrame = effectSlot.getTexture(1);
                final MediaPin firstPin = this.clipManager.findByKey(firstFrame);
                final MediaPin secondPin = this.clipManager.findByKey(secondFrame);
                if (firstPin != null && firstPin.getSourceType() == MediaType.Video) {
                    firstPin.setVideoMuteExt(mute, forced);
                }
                if (secondPin != null && secondPin.getSourceType() == MediaType.Video) {
                    secondPin.setVideoMuteExt(mute, forced);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void flushRender() {
        if (this.renderEngine != null) {
            this.renderEngine.reset();
        }
    }

    public boolean isInitRunning() {
        return this.initRunning;
    }


    public String getOutputDir() {
        return this.outputDir;
    }

    public void resetRenderer() {
        MediaPin.stopVideoStatic();
    }

    public float getRenderTime() {
        if (this.renderEngine != null) {
            return this.renderEngine.getTime();
        }
        return 0.0f;
    }

    /**
     * Returns the buffer that holds read-back frames: the FxFrame's buffer when ENABLE_VOICE is
     * off, sharedBuffer when it is on.
     */
    ByteBuffer getRenderBuffer() {
        if (!FxConfig.ENABLE_VOICE) {
            return renderer.getPixelBuffer();
        } else {
            return sharedBuffer;
        }
    }

    /**
     * Fills the total from the timeline data on first use and tells the UI through message 4, as
     * setScale does.
     */
    public float getTotalOutputTime() {
        if (outputVideoTime == 0) {
            outputVideoTime = this.effectSource.getTimelineData().getTotalDuration();
            Message message = new Message();
            message.what = 4;
            message.obj = Float.valueOf(outputVideoTime);
            uiHandler.sendMessage(message);
        }
        AppLog.info("MyView", "getTotalOutPutTime output_video_time:" + outputVideoTime);
        return outputVideoTime;
    }

    /**
     * Returns {width, height} of the first clip whose timeline span holds time, with the start
     * included and the end excluded, or {0, 0} when none does.
     */
    int[] getClipSizeAt(float time) {
        int[] arrayOfInt = new int[]{0, 0};
        Project project = this.effectSource.getTimelineData();
        if (project != null) {
            ArrayList<VideoClip> clips = project.getClips();
            if ((clips != null) && (clips.size() > 0)) {
                Iterator iterator = clips.iterator();
                VideoClip clip;
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    clip = (VideoClip) iterator.next();

                    if ((time >= clip.gVideoClipStartTime) && (time < clip.gVideoClipEndTime)) {
                        arrayOfInt[0] = clip.width;
                        arrayOfInt[1] = clip.height;
                        break;
                    }
                }
            }
        }
        return arrayOfInt;
    }

    /**
     * Returns whichever view the ENABLE_VOICE setting selected; it becomes null after
     * releaseBackground.
     */
    public View getRenderView() {
        if (!FxConfig.ENABLE_VOICE) {
            return this.glView;
        }
        return this.backgroundView;
    }
}
