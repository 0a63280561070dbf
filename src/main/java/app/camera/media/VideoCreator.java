/*
 * Drives a video export through static state: init supplies the Project, then exportVideo either
 * demuxes each video clip's audio, merges it with music, voice and sound-effect tracks into AAC
 * files and calls the native muxer, or waits for demuxReady and runs a native post-mux on the
 * AudioVideoMuxInfo built by preMux. Each merge fills a MergeAudioInfo with parallel per-clip
 * lists of millisecond strings and records its outputs in tempFilePaths. A polling thread turns
 * native frame counts into percentages sent through the handler until muxState becomes 1. init
 * must run first, and tempFilePaths and demuxInfo must exist before preMux or the merges run.
 */
package app.camera.media;

import app.log.AppLog;
import app.log.ToastHelper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.util.DeviceUtil;
import app.util.FileUtils;
import app.util.MathUtil;
import app.util.TimeUtil;

import app.camera.store.PreviewView;

import app.config.FileManager;
import app.config.FxVolumeManager;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;

import fx.FxConfig;
import fx.FxRenderer;
import fx.MediaPin;
import fx.MediaType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import model.MusicClip;
import model.Project;
import model.SoundClip;
import model.VideoClip;
import model.VoiceClip;

import org.melvetor.danmaku.player.AudioVideoMuxInfo;
import org.melvetor.danmaku.player.DemuxedAVInfo;
import org.melvetor.danmaku.player.MergeAudioInfo;
import org.melvetor.danmaku.player.VideoMuxer;

/**
 * Orchestrates video export: demux -> merge -> mux.
 * Manages all audio processing paths (original, BGM, voice, FX sound)
 * and drives the native mux via VideoMuxer.
 */
public class VideoCreator {
    /**
     * Set by init; the export steps read clip lists and the total duration from it, so init has to
     * run before any of them.
     */
    public static Project project;
    // audio info
    public static DemuxedAVInfo demuxInfo;
    /**
     * Result of mergeOriginAudio; its mergedAudioClipPath becomes the mux's original audio when a
     * mix is required and at least one video clip was demuxed.
     */
    public static MergeAudioInfo originAudioInfo;
    /**
     * Result of mergeBgMusic; besides the merged path it carries the last music clip's volume
     * pair, which the mux uses as stream volumes when music is present.
     */
    public static MergeAudioInfo bgMusicInfo;
    /**
     * Result of mergeBgVoice; its volume pair is used by the mux only when there is original
     * audio, voice and no music.
     */
    public static MergeAudioInfo bgVoiceInfo;
    /**
     * Result of mergeFxSound; its volume pair is used by the mux only when there is original
     * audio, sound effects and neither music nor voice.
     */
    public static MergeAudioInfo fxSoundInfo;
    /**
     * Result of mergeBlankAudio, used as the original audio track when the project is muted or has
     * no original audio, music or voice.
     */
    public static MergeAudioInfo blankAudioInfo;

    /**
     * Built anew by preMux or muxAudioVideo; the post-mux branch of exportVideo passes whatever
     * preMux left here to the native post-mux, so preMux has to run before it.
     */
    private static AudioVideoMuxInfo muxInfo;

    // the post-mux export path waits until this is set
    public static boolean demuxReady;


    public static String outputPath;                                    // output file path of the last mux
    public static ArrayList<String> tempFilePaths; // paths of the temporary files created during export
    /**
     * Target of the messages built by updateProgress; when null, updateProgress does nothing and
     * the polling thread ends at once.
     */
    static Handler progressHandler;


    // largest width * height of the project's video clips
    public static int maxVideoArea = 8;

    // fast export variables.
    public static boolean fastExportEnabled;  // fastExportEnabled == FastExportMode
    /**
     * When true, preMux and prepareExport skip their native demux and merge calls and read paths
     * and counts from the info objects an earlier run left behind.
     */
    public static boolean skipNativeSteps;    // skips some JNI steps

    /**
     * Defaults to 3, one of the two modes (3 and 4) for which setExportMode turns fast export off.
     */
    static int exportMode = 3;

    // real time ui variables

    static int muxState;        // 1 once muxing has finished
    /**
     * Milliseconds since the stats handler last received progress 0, recomputed on every progress
     * message.
     */
    static long passTimeMs;


    /**
     * Slot of the output clip being written; onOutputClipStart and onOutputClipEnd index the three
     * arrays below with it, and onOutputClipEnd advances it.
     */
    public static int clipIndex;
    /**
     * Frame count copied into the start and end arrays; in this class only resetClipCounters
     * writes it, setting it to 0.
     */
    public static int frameCounter;

    /**
     * Real time in ms of each output clip, filled by onOutputClipEnd; the 60 slots bound clipIndex
     * to 0..59, and a 61st clip would throw ArrayIndexOutOfBoundsException.
     */
    public static int[] clipRealTimes = new int[60];
    /**
     * frameCounter value recorded when each output clip starts.
     */
    public static int[] clipStartCounters = new int[60];
    /**
     * frameCounter value recorded when each output clip ends.
     */
    public static int[] clipEndCounters = new int[60];


    /**
     * Counts the audio passes handed to the native side, starting at 1 and adding one per needed
     * step. Example: two clips with at least one video, no fast export and a required mix give 3;
     * one music clip placed at 2–10 s on a 10 s timeline adds 1 for 4; two voice clips add 1 more
     * for 5.
     */
    public static int getAudioProcessFactor() {
        int totoalClipnum = project.getVideoClips().size();
        int audioProcessFactor = 1;
        // Only clips of MediaType.Video count here, so a project made only of images keeps the
        // base factor of 1.
        int videoCount = 0; // determines if the project has some video file
        // Count the number of actual videos imported in the project
        for (int i = 0; i < totoalClipnum; i++) {
            if (project.getVideoClips().get(i).type == MediaType.Video) {
                videoCount++;
            }
        }

        // Only a non-fast export with video and a required mix raises the base: to 2 for a single
        // clip and to 3 when there are several clips, where the count includes non-video clips.
        if (videoCount > 0 && !fastExportEnabled) {
            if (isAudioMixRequired()) {
                audioProcessFactor = totoalClipnum > 1 ? 3 : 2;
            }
        }
        // Timeline length in whole milliseconds, truncated: 12.3456 s gives 12345.
        int totoalMergeAudioTime = (int) (project.getTotalDuration() * 1000);
        AppLog.info("JNIMsg", "totoalMergeAudioTime = " + totoalMergeAudioTime + "ms");


        // Music adds at most one pass: five music clips still add 1, and a single clip adds 1 only
        // when it does not span the whole timeline.
        int bgMusicNum = project.getMusicClips().size();
        AppLog.info("JNIMsg", "bgMusicNum = " + bgMusicNum);
        // multiple bg music
        if (bgMusicNum > 1) {
            audioProcessFactor++;//audioProcessFactor++ only once
        }
        // single bg music
        if (bgMusicNum == 1) {
            boolean audioNeedTrim = false;

            MusicClip music = (MusicClip) project.getMusicClips().get(0);
            AppLog.info("JNIMsg", "bgMusic.gVideoStartTime = " + music.gVideoStartTime + " second");
            AppLog.info("JNIMsg", "bgMusic.gVideoEndTime = " + music.gVideoEndTime + " second");

            AppLog.info("JNIMsg", "totoal media duration = " + project.getTotalDuration() + " second");

            // A single music clip counts as trimmed when it starts after 0 or ends before the
            // total duration, e.g. placed at 0–8 s on a 10 s timeline.
            if (music.gVideoStartTime > 0 || music.gVideoEndTime < project.getTotalDuration()) {
                audioNeedTrim = true;//trick check if need trim
            }

            if (audioNeedTrim) {
                audioProcessFactor++;
            }
        }

        int voiceNum = project.getVoiceClips().size();
        if (voiceNum > 0) {
            // if voice audio time >= totalMergeAudioTime, don't need audioFactor++
            if (voiceNum == 1 && totoalClipnum == 1) {
                int voiceDur = (int) (((VoiceClip) project.getVoiceClips().get(0)).voiceDuration * 1000);
                AppLog.info("JNIMsg", "voiceDur = " + voiceDur + "ms");
                if (voiceDur >= totoalMergeAudioTime) {
                    // Returning here gives the same value as falling through, since nothing after
                    // this block changes the factor.
                    return audioProcessFactor;
                } else {
                    audioProcessFactor++;
                }
            } else {
                audioProcessFactor++;
            }
        }

        return audioProcessFactor;
    }

    /**
     * Modes 3 and 4 turn fast export off and any other value turns it on; the mode itself is kept
     * for getExportMode.
     */
    public static void setExportMode(int mode) {

        exportMode = mode;
        if (3 == mode || 4 == mode)
            fastExportEnabled = false;
        else
            fastExportEnabled = true;
    }

    /**
     * Builds muxInfo for the later native post-mux and runs the native pre-mux on it. It needs
     * tempFilePaths created by prepareExport and, when a mix is required and the project is not
     * muted, the demuxInfo and originAudioInfo that prepareExport produced. Unlike muxAudioVideo
     * it ignores fast export and always uses the encoded file; with skipNativeSteps it takes
     * merged paths from info objects left by earlier merges.
     */
    public static void preMux(final Context context, final String outputDir, final String filePathEncoded, int output_frameCnt, final String outputName) {
        // Fresh struct with empty multi-volume and multi-trim lists, which
        // FxVolumeManager.fillMuxInfo may fill further down.
        muxInfo = new AudioVideoMuxInfo();
        muxInfo.BMTrimMultiEndTime = new ArrayList<>();
        muxInfo.BMTrimMultiStartTime = new ArrayList<>();
        muxInfo.BVTrimMultiEndTime = new ArrayList<>();
        muxInfo.BVTrimMultiStartTime = new ArrayList<>();
        muxInfo.FXSoundTrimMultiStartTime = new ArrayList<>();
        muxInfo.FXSoundTrimMultiEndTime = new ArrayList<>();
        muxInfo.OrignAudioMultiVolumeToBM = new ArrayList<>();
        muxInfo.OrignAudioMultiVolumeToBV = new ArrayList<>();
        muxInfo.OrignAudioMultiVolumeToFX = new ArrayList<>();
        muxInfo.BGMusicMultiVolume = new ArrayList<>();
        muxInfo.BGVoiceMultiVolume = new ArrayList<>();
        muxInfo.FXSoundMultiVolume = new ArrayList<>();
        muxInfo.tmpFileDir = FileManager.getTmpDir();
        muxInfo.videoEncodeType = FxConfig.videoEncodeType;

        // The encoded video is listed with the export temporaries; the mux output goes to the
        // separate path built next.
        tempFilePaths.add(filePathEncoded);
        muxInfo.videoClipPath = filePathEncoded;
        // The file name from buildOutputFileName is appended directly to outputDir, so outputDir
        // has to end with a path separator.
        muxInfo.outputFilePath = outputDir + FileManager.buildOutputFileName(context, ".mp4", outputName);

        // use the merged original audio if the project's clips have audio to mix
        if (isAudioMixRequired() && !project.isVideosMute && demuxInfo.mediaClipTotalNum > 0) {
            muxInfo.originalAudioPath = originAudioInfo.mergedAudioClipPath;
        }
        // Start background music muxing if we have project has background music clip
        muxInfo.haveBGMusicOrNot = 0;
        muxInfo.haveBGVoiceOrNot = 0;
        muxInfo.haveFXSoundOrNot = 0;
        int bgMusicNum = project.getMusicClips().size();
        // Each audio kind that is present sets its flag to 1 and points the mux at that kind's
        // merged file.
        if (bgMusicNum > 0) {
            muxInfo.haveBGMusicOrNot = 1;
            AppLog.info("JNIMsg", "startBgMusicMerge begin");
            if (!skipNativeSteps)
                mergeBgMusic(outputDir, filePathEncoded);
            muxInfo.bgMusicPath = bgMusicInfo.mergedAudioClipPath;
        }

        int voiceNum = project.getVoiceClips().size();
        AppLog.info("JNIMsg", "VoiceNum =  " + voiceNum);
        muxInfo.haveBGVoiceOrNot = 0;
        if (voiceNum > 0) {
            muxInfo.haveBGVoiceOrNot = 1;

            if (!skipNativeSteps)
                mergeBgVoice(outputDir, filePathEncoded);
            muxInfo.bgVoicePath = bgVoiceInfo.mergedAudioClipPath;
        }

        int FXSoundNum = project.getSoundClips().size();
        AppLog.info("JNIMsg", "FXSoundNum =  " + FXSoundNum);
        if (FXSoundNum > 0) {
            muxInfo.haveFXSoundOrNot = 1;
            if (!skipNativeSteps)
                mergeFxSound(outputDir, filePathEncoded);
            muxInfo.fxSoundPath = fxSoundInfo.mergedAudioClipPath;
        }

        // Without a required mix, or in a muted project, the original audio flag is set to 1
        // regardless; a muted project then gets blank audio as its original track just below.
        if (isAudioMixRequired() && !project.isVideosMute) {
            if (demuxInfo.mediaClipTotalNum > 0)
                muxInfo.haveOriginAudioOrNot = 1;
            else
                muxInfo.haveOriginAudioOrNot = 0;
        } else {
            muxInfo.haveOriginAudioOrNot = 1;
        }
        // if no origin audio, bg music, voice, a blank audio is needed;
        if ((muxInfo.haveOriginAudioOrNot == 0 && muxInfo.haveBGMusicOrNot == 0
                && muxInfo.haveBGVoiceOrNot == 0) || project.isVideosMute) {
            if (!skipNativeSteps)
                mergeBlankAudio(outputDir, filePathEncoded);
            muxInfo.originalAudioPath = blankAudioInfo.mergedAudioClipPath;
            muxInfo.haveOriginAudioOrNot = 1;
        }

        AppLog.info("JNIMsg", "data.outputFilePath: " + muxInfo.outputFilePath);
        // output file path
        outputPath = muxInfo.outputFilePath;
        // set volumes
        muxInfo.originalAudioVolume = 1.0;
        muxInfo.bgMusicVolume = 1.0;
        muxInfo.bgVoiceVolume = 1.0;
        muxInfo.fxSoundVolume = 1.0;
        // isVideoMuted mirrors the project flag as 1 or 0 for the native side.
        if (project.isVideosMute)
            muxInfo.isVideoMuted = 1;
        else
            muxInfo.isVideoMuted = 0;

        //1.hasOrignAudio = 1, hasBGMusic = 1
        if (muxInfo.haveOriginAudioOrNot == 1 && muxInfo.haveBGMusicOrNot == 1) {
            // Only the first matching case below overrides the 1.0 defaults. Example: original
            // audio with music and voice takes music's volumes (music volume 80 becomes 0.8) and
            // leaves the voice volume at 1.0.
            muxInfo.originalAudioVolume = bgMusicInfo.originAudioVolume;
            muxInfo.bgMusicVolume = bgMusicInfo.volume;
        }
        // 2.hasOrignAudio = 1, hasBGMusic = 0, hasBGVoice = 1
        else if (muxInfo.haveOriginAudioOrNot == 1 && muxInfo.haveBGMusicOrNot == 0
                && muxInfo.haveBGVoiceOrNot == 1) {
            // Reached only when there is no music, so the voice clip's pair sets both volumes.
            muxInfo.originalAudioVolume = bgVoiceInfo.originAudioVolume;
            muxInfo.bgVoiceVolume = bgVoiceInfo.volume;
        }
        // 3. hasOrignAudio = 1, hasBGVoice = 0, hasFXSound = 1
        else if (muxInfo.haveOriginAudioOrNot == 1 && muxInfo.haveBGVoiceOrNot == 0
                && muxInfo.haveFXSoundOrNot == 1) {
            // Needs no voice and, because case 1 failed while original audio is present, no music
            // either.
            muxInfo.originalAudioVolume = fxSoundInfo.originAudioVolume;
            muxInfo.fxSoundVolume = fxSoundInfo.volume;
        }
        AppLog.info("JNIMsg", "haveOriginAudioOrNot = " + muxInfo.haveOriginAudioOrNot);
        AppLog.info("JNIMsg", "haveBGMusicOrNot = " + muxInfo.haveBGMusicOrNot);
        AppLog.info("JNIMsg", "haveBGVoiceOrNot = " + muxInfo.haveBGVoiceOrNot);
        AppLog.info("JNIMsg", "haveFXSoundOrNot = " + muxInfo.haveFXSoundOrNot);

        AppLog.info("JNIMsg", "originalAudioVolume = " + muxInfo.originalAudioVolume);
        AppLog.info("JNIMsg", "bgMusicVolume = " + muxInfo.bgMusicVolume);
        AppLog.info("JNIMsg", "bgVoiceVolume = " + muxInfo.bgVoiceVolume);
        AppLog.info("JNIMsg", "fxSoundVolume = " + muxInfo.fxSoundVolume);
        // call jni to mux all the audio streams and a video stream
        AppLog.info("JNIMsg", "nativeAudioVideoMux start");
        // Rotation is always 0 here, which is also what muxAudioVideo's rule yields whenever
        // ENABLE_CROP is on.
        muxInfo.outputRotateOrNot = 0;
        // With hardware decoding on, FxVolumeManager adds its volume entries to the lists created
        // above, but only if it holds at least one.
        if (FxConfig.ENABLE_HW_DECODE) {
            FxVolumeManager volumeManager = FxVolumeManager.getInstance();
            int volumeCnt = volumeManager.getTotalCount();
            AppLog.info("JNIMsg", "volumeCnt =" + volumeCnt);
            if (volumeCnt > 0) {
                AppLog.info("JNIMsg", "setMultiVolumeInfo begin");
                volumeManager.fillMuxInfo(muxInfo);
                AppLog.info("JNIMsg", "setMultiVolumeInfo end");
            }
        }

        muxInfo.tmpFileDir = FileManager.getTmpDir();
        // Timeline length in ms, truncated, e.g. 8.75 s gives 8750.
        muxInfo.TotoalMergeAudioTime = (int) (project.getTotalDuration() * 1000);

        // With skipNativeSteps the pre-mux call is skipped, yet muxInfo stays in place for the
        // post-mux in exportVideo.
        if (!skipNativeSteps)
            VideoMuxer.nativeAudioVideoPreMux(muxInfo);
    }


    /**
     * Runs the demux and the original-audio merge ahead of preMux and creates the tempFilePaths
     * list that later steps append to. The audio process factor is fixed at 1 here instead of
     * being computed by getAudioProcessFactor.
     */
    public static void prepareExport(final Context context,
                                     final String outputDir, final String filePathEncoded, int output_frameCnt,
                                     final String outputName) {
        int audioProcessFactor = 1;

        AppLog.info("JNIMsg", "audioProcessFactor = " + audioProcessFactor);
        AppLog.info("JNIMsg", "VideoCreator.mainExportEntry nativeSetAudioProcessFactor Begin~");
        VideoMuxer.nativeSetAudioProcessFactor(audioProcessFactor);
        AppLog.info("JNIMsg", "VideoCreator.mainExportEntry nativeSetAudioProcessFactor End~");
        // Has to come before the demux and merges, which all append to this list; it discards any
        // paths an earlier export recorded.
        tempFilePaths = new ArrayList<>();


        // Demux runs only when original audio has to be mixed and is audible.
        if (isAudioMixRequired() && !project.isVideosMute) {
            AppLog.info("JNIMsg", "VideoCreator.mainExportEntry startDemux Begin~");
            if (!skipNativeSteps)
                demuxVideoClips(outputDir, filePathEncoded);
            AppLog.info("JNIMsg", "VideoCreator.mainExportEntry startDemux End~");

            // Merging needs at least one demuxed video; isAudioOnly also refreshes maxVideoArea as
            // a side effect.
            if (demuxInfo.mediaClipTotalNum > 0 && !isAudioOnly()) {
                AppLog.info("JNIMsg", "VideoCreator.mainExportEntry startOriginAudioMerge Begin~");
                if (!skipNativeSteps)
                    mergeOriginAudio(context, outputDir, filePathEncoded);
                AppLog.info("JNIMsg", "VideoCreator.mainExportEntry startOriginAudioMerge End~");
            }
        }
    }


    /**
     * Zeroes the index, the frame counter and all 60 slots so a new export records clip boundaries
     * from scratch.
     */
    public static void resetClipCounters() {
        clipIndex = 0;
        frameCounter = 0;
        for (int i = 0; i < 60; i++) {
            clipRealTimes[i] = 0;
            clipStartCounters[i] = 0;
            clipEndCounters[i] = 0;
        }
    }

    public static int getExportMode() {
        return exportMode;
    }


    // Returns true if the project has no video clip; also records the largest video area
    public static boolean isAudioOnly() {
        int videoCount = 0;
        // The floor of 8 leaves maxVideoArea at 8 when no video clip is larger or there are no
        // video clips at all.
        maxVideoArea = 8; // reset
        for (int i = 0; i < project.getVideoClips().size(); i++) {
            VideoClip sourceMedia = (VideoClip) project.getVideoClips().get(i);
            if (sourceMedia.type == MediaType.Video) {
                videoCount++;

                // store the video dimension with the highest area
                int area = sourceMedia.width * sourceMedia.height;
                // Keeps the largest width times height seen, e.g. a 1920×1080 clip gives 2,073,600
                // and replaces any smaller earlier area.
                if (area > maxVideoArea)
                    maxVideoArea = area;
            }
        }
        // True only when no clip is MediaType.Video, which includes an empty clip list.
        if (videoCount <= 0) {
            return true;
        }
        return false;
    }

    // main export call that calls the demux , merge, and mux functions
    public static void exportVideo(final Context context,
                                   final String outputDir, final String filePathEncoded, int output_frameCnt,
                                   final String outputName) {
        // Chooses between two flows. With ENABLE_CROP and ENABLE_MUTE on and fast export off, it
        // blocks the calling thread in 100 ms sleeps until demuxReady is true, then runs the
        // native post-mux on preMux's muxInfo. Otherwise it computes the audio factor, creates
        // tempFilePaths, demuxes and merges original audio when needed, and calls muxAudioVideo.
        // Both flows report 0, start polling, report 100 and set muxState to 1.
        AppLog.info("JNIMsg", "VideoCreator.mainExportEntry Begin~");
        if (FxConfig.ENABLE_CROP && FxConfig.ENABLE_MUTE && !fastExportEnabled) {
            while (!demuxReady) {
                try {Thread.sleep(100);} catch (Exception e) {}
            }
            // muxState goes back to 0 before polling starts; a 1 left over from a previous export
            // would end the new polling thread at once.
            muxState = 0;
            updateProgress(0, 1);
            // The polling thread reports frame progress while the blocking native call below runs,
            // and stops once muxState becomes 1.
            startProgressPolling(output_frameCnt);
            AppLog.info("JNIMsg", "hello EnableGradualVolume = " + muxInfo.EnableGradualVolume);
            VideoMuxer.nativeAudioVideoPostMux(muxInfo);
            // Progress 100 with unit 1 makes updateProgress send message code 24 instead of 22.
            updateProgress(100, 1);
            muxState = 1;
            AppLog.info("JNIMsg", "nativeAudioVideoMux end");
        } else {
            // Unlike prepareExport, this flow computes the real factor before any native step.
            int audioProcessFactor = getAudioProcessFactor();
            AppLog.info("JNIMsg", "audioProcessFactor = " + audioProcessFactor);
            AppLog.info("JNIMsg", "VideoCreator.mainExportEntry nativeSetAudioProcessFactor Begin~");
            VideoMuxer.nativeSetAudioProcessFactor(audioProcessFactor);
            AppLog.info("JNIMsg", "VideoCreator.mainExportEntry nativeSetAudioProcessFactor End~");
            // Fresh list for this export's temporaries; the demux and merges below append to it.
            tempFilePaths = new ArrayList<>();
            muxState = 0;
            updateProgress(0, 1);
            AppLog.info("JNIMsg", "VideoCreator.mainExportEntry FastExportModeIsEnabled:" + VideoCreator.fastExportEnabled);

            if (!fastExportEnabled) {
                AppLog.info("JNIMsg", "VideoCreator.mainExportEntry output_frameCnt:" + output_frameCnt);
                startProgressPolling(output_frameCnt); // get the progress with the output frame count
            } else {
                // Fast export treats the first clip as the source and measures progress in its
                // frames: 30 fps with a trim of 2.5–12.5 s gives 300 frames.
                VideoClip item = (VideoClip) project.getVideoClips().get(0);

                if (item.trimEndTime > item.trimStartTime) {
                    startProgressPolling((int) (Tools.getVideoFPS(item.path)
                            * (item.trimEndTime - item.trimStartTime)));

                    AppLog.info("JNIMsg", "VideoCreator.mainExportEntry output_frameCnt adjusted to " +
                            (int) (Tools.getVideoFPS(item.path)
                                    * (item.trimEndTime - item.trimStartTime)) + "frames");
                } else {
                    // Without a trim range (end not after start, e.g. both 0) the count uses the
                    // whole timeline instead, e.g. 25 fps × 8 s gives 200 frames.
                    startProgressPolling((int) (Tools.getVideoFPS(item.path) * project.getTotalDuration()));

                    AppLog.info("JNIMsg", "VideoCreator.mainExportEntry output_frameCnt adjusted to " +
                            (int) (Tools.getVideoFPS(item.path)
                                    * project.getTotalDuration()) + "frames");
                }
            }

            // Same demux and origin merge as prepareExport, but not skipped by skipNativeSteps and
            // not run at all in fast export.
            if (!fastExportEnabled && isAudioMixRequired() && !project.isVideosMute) {
                AppLog.info("JNIMsg", "VideoCreator.mainExportEntry startDemux Begin~");
                demuxVideoClips(outputDir, filePathEncoded);
                AppLog.info("JNIMsg", "VideoCreator.mainExportEntry startDemux End~");

                if (demuxInfo.mediaClipTotalNum > 0 && !isAudioOnly()) {
                    AppLog.info("JNIMsg", "VideoCreator.mainExportEntry startOriginAudioMerge Begin~");
                    mergeOriginAudio(context, outputDir, filePathEncoded);
                    AppLog.info("JNIMsg", "VideoCreator.mainExportEntry startOriginAudioMerge End~");
                }
            }
            AppLog.info("JNIMsg", "VideoCreator.mainExportEntry startAvMux Begin~");
            // muxAudioVideo rebuilds muxInfo and blocks until the native mux returns.
            muxAudioVideo(context, outputDir, filePathEncoded, output_frameCnt, outputName);
            AppLog.info("JNIMsg", "VideoCreator.mainExportEntry startAvMux End~");
            updateProgress(100, 1);

            // The polling thread sees this on its next 200 ms check and ends.
            muxState = 1;
            AppLog.info("JNIMsg", "VideoCreator.mainExportEntry End~");
        }
    }


    /**
     * Returns false only when a single music or voice clip has videoVolume 0 and covers the
     * timeline from 0 to at least 0.05 s past its end. Example: on a 10 s timeline, music at
     * 0–10.05 s with video volume 0 gives false; ending at 10.0 s gives true. With several music
     * or voice clips the checks do not apply and the result is true.
     */
    public static boolean isAudioMixRequired() {//check if the project need to mix audio, if not that there is no need to demux the video
        int bgMusicNum = project.getMusicClips().size();
        AppLog.info("JNIMsg", "bgMusicNum = " + bgMusicNum);

        if (bgMusicNum == 1) {
            MusicClip music = (MusicClip) project.getMusicClips().get(0);
            float gVideoStartTimeTmp = music.gVideoStartTime;
            float gVideoEndTimeTmp = music.gVideoEndTime;
            // The music check runs first; when it does not return, the voice clip gets its own
            // check.
            if (music.videoVolume == 0 && gVideoStartTimeTmp == 0
                    && gVideoEndTimeTmp >= project.getTotalDuration() + 0.05) {
                return false;
            }
        }

        int voiceNum = project.getVoiceClips().size();
        AppLog.info("JNIMsg", "bgVoiceNum = " + voiceNum);
        if (voiceNum == 1) {
            VoiceClip voice = (VoiceClip) project.getVoiceClips().get(0);
            float gVideoStartTimeTmp = voice.gVideoStartTime;
            float gVideoEndTimeTmp = voice.gVideoEndTime;
            if (voice.videoVolume == 0 && gVideoStartTimeTmp == 0
                    && gVideoEndTimeTmp >= project.getTotalDuration() + 0.05) {
                return false;
            }
        }

        return true;
    }

    /**
     * Copies the raw test_audio resource byte for byte to path in 32 KB chunks; mergeOriginAudio
     * uses it to create the blank AAC file when that file is missing. An IOException from opening
     * or writing propagates to the caller.
     */
    public static void copyTestAudioTo(Context context, String path) throws IOException {
        BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(path));
        BufferedInputStream inStream = new BufferedInputStream(context.getResources().openRawResource(R.raw.test_audio));
        byte[] buffer = new byte[32768];
        while (true) {
            int read = inStream.read(buffer);
            // read returns -1 at the end of the stream, which ends the loop.
            if (read <= 0)
                break;
            outStream.write(buffer, 0, read);
        }
        outStream.flush();
        outStream.close();
    }

    /**
     * Has to run before any export step; passing a null handler turns off all progress reporting.
     */
    public static void init(Project project, Handler handler) {
        VideoCreator.project = project;
        VideoCreator.progressHandler = handler;
    }

    /**
     * Closes the current output clip: its real time is the inclusive frame count times 40 ms, so
     * start 100 and end 149 give 50 frames, 2000 ms. clipIndex then advances so the next
     * onOutputClipStart writes the next slot.
     */
    public static void onOutputClipEnd() {
        clipEndCounters[clipIndex] = frameCounter;
        clipRealTimes[clipIndex] = (int) ((clipEndCounters[clipIndex] - clipStartCounters[clipIndex] + 1)
                * 1000f * 0.04f);
        AppLog.info("JNIMsg", "setVidOutputClipsEndCntr " + clipIndex + ":" + frameCounter);
        AppLog.info("JNIMsg", "vidCLipsRealTime[" + clipIndex + "] = " + clipRealTimes[clipIndex]);
        clipIndex++;
    }

    /**
     * Records the frame count at which the current clip starts and zeroes
     * MediaPin.latestPicOutputCount; it pairs with the onOutputClipEnd that follows for the same
     * clipIndex.
     */
    public static void onOutputClipStart() {
        clipStartCounters[clipIndex] = frameCounter;
        MediaPin.latestPicOutputCount = 0;
        AppLog.info("JNIMsg", "setVidOutputClipsStartCntr " + clipIndex + ":" + frameCounter);
    }

    /**
     * Builds a new muxInfo from the merged audio streams and the video, then calls the native mux
     * synchronously. A normal export muxes the encoded file; fast export muxes the first clip's
     * source with its trim range and a trimmed-copy path in the tmp dir. The music, voice and
     * sound merges run here on every call, whatever skipNativeSteps says. Needs tempFilePaths, and
     * outside fast export with a required mix, demuxInfo and originAudioInfo from earlier steps.
     */
    public static void muxAudioVideo(final Context context,
                                     final String outputDir, final String filePathEncoded, int output_frameCnt,
                                     final String outputName) {
        muxInfo = new AudioVideoMuxInfo();
        muxInfo.BMTrimMultiEndTime = new ArrayList<>();
        muxInfo.BMTrimMultiStartTime = new ArrayList<>();
        muxInfo.BVTrimMultiEndTime = new ArrayList<>();
        muxInfo.BVTrimMultiStartTime = new ArrayList<>();
        muxInfo.FXSoundTrimMultiStartTime = new ArrayList<>();
        muxInfo.FXSoundTrimMultiEndTime = new ArrayList<>();
        muxInfo.OrignAudioMultiVolumeToBM = new ArrayList<>();
        muxInfo.OrignAudioMultiVolumeToBV = new ArrayList<>();
        muxInfo.OrignAudioMultiVolumeToFX = new ArrayList<>();
        muxInfo.BGMusicMultiVolume = new ArrayList<>();
        muxInfo.BGVoiceMultiVolume = new ArrayList<>();
        muxInfo.FXSoundMultiVolume = new ArrayList<>();
        muxInfo.tmpFileDir = FileManager.getTmpDir();
        muxInfo.videoEncodeType = FxConfig.videoEncodeType;
        // In a normal export the encoded file goes into the mux and is listed with the
        // temporaries.
        if (!fastExportEnabled) {
            tempFilePaths.add(filePathEncoded);
            muxInfo.videoClipPath = filePathEncoded;
        } else {
            muxInfo.videoClipPath = ((VideoClip) project.getVideoClips().get(0)).path;
            AppLog.info("JNIMsg", "data.videoClipPath = " + muxInfo.videoClipPath);

            // Trim times reach the native side as whole milliseconds, truncated: 2.5 s becomes
            // 2500.
            muxInfo.trimStartTime = (int) (((VideoClip) project.getVideoClips().get(0)).trimStartTime * 1000);
            AppLog.info("NEW_TRIM_EDBUG", "trimStartTime:" + ((VideoClip) project.getVideoClips().get(0)).trimStartTime + ",data.trimStartTime:" + muxInfo.trimStartTime);
            muxInfo.trimEndTime = (int) (((VideoClip) project.getVideoClips().get(0)).trimEndTime * 1000);
            AppLog.info("JNIMsg", "data.trimStartTime = " + muxInfo.trimStartTime + "ms");
            AppLog.info("JNIMsg", "data.trimEndTime = " + muxInfo.trimEndTime + "ms");

            // The trimmed copy keeps the source's extension, e.g. a .mov source gives
            // trimVideoClip.mov in the tmp dir, and is listed with the temporaries.
            muxInfo.trimVideoClipPath = FileManager.getTmpDir() + "trimVideoClip." + FileUtils.getFileExtension(muxInfo.videoClipPath);
            AppLog.info("JNIMsg", "data.trimVideoClipPath = " + muxInfo.trimVideoClipPath);
            tempFilePaths.add(muxInfo.trimVideoClipPath);
        }

        muxInfo.outputFilePath = outputDir + FileManager.buildOutputFileName(context, ".mp4", outputName);
        // origin audio merge aac path
        if (!fastExportEnabled && isAudioMixRequired() && !project.isVideosMute) {
            if (demuxInfo.mediaClipTotalNum > 0)
                muxInfo.originalAudioPath = originAudioInfo.mergedAudioClipPath;
        }
        // Start background music muxing if we have project has background music clips
        muxInfo.haveBGMusicOrNot = 0;
        muxInfo.haveBGVoiceOrNot = 0;
        muxInfo.haveFXSoundOrNot = 0;

        int bgMusicNum = project.getMusicClips().size();
        if (bgMusicNum > 0) {
            muxInfo.haveBGMusicOrNot = 1;
            AppLog.info("JNIMsg", "startBgMusicMerge begin");

            mergeBgMusic(outputDir, filePathEncoded);
            muxInfo.bgMusicPath = bgMusicInfo.mergedAudioClipPath;
        }

        int voiceNum = project.getVoiceClips().size();
        AppLog.info("JNIMsg", "VoiceNum =  " + voiceNum);
        muxInfo.haveBGVoiceOrNot = 0;
        if (voiceNum > 0) {
            muxInfo.haveBGVoiceOrNot = 1;

            mergeBgVoice(outputDir, filePathEncoded);
            muxInfo.bgVoicePath = bgVoiceInfo.mergedAudioClipPath;
        }

        int FXSoundNum = project.getSoundClips().size();
        AppLog.info("JNIMsg", "FXSoundNum =  " + FXSoundNum);
        if (FXSoundNum > 0) {
            muxInfo.haveFXSoundOrNot = 1;
            mergeFxSound(outputDir, filePathEncoded);
            muxInfo.fxSoundPath = fxSoundInfo.mergedAudioClipPath;
        }

        if (!fastExportEnabled && isAudioMixRequired() && !project.isVideosMute) {
            if (demuxInfo.mediaClipTotalNum > 0)
                muxInfo.haveOriginAudioOrNot = 1;
            else
                muxInfo.haveOriginAudioOrNot = 0;
        } else {
            // In fast export, or when no mix is needed, original audio counts as present, so blank
            // audio is then added only for a muted project, and never in fast export.
            muxInfo.haveOriginAudioOrNot = 1;
        }

        // if no original audio, bg music or voice, a blank audio is needed;
        // the one minute blank audio is trimmed accordingly
        if (!fastExportEnabled && ((muxInfo.haveOriginAudioOrNot == 0 && muxInfo.haveBGMusicOrNot == 0
                && muxInfo.haveBGVoiceOrNot == 0) || project.isVideosMute)) {
            // Blank audio replaces the original stream; mergeBlankAudio fits it to the timeline
            // length.
            mergeBlankAudio(outputDir, filePathEncoded);
            muxInfo.originalAudioPath = blankAudioInfo.mergedAudioClipPath;
            muxInfo.haveOriginAudioOrNot = 1;
        }

        AppLog.info("JNIMsg", "data.outputFilePath: " + muxInfo.outputFilePath);
        // output file path
        outputPath = muxInfo.outputFilePath;
        // Fill in volume data
        muxInfo.originalAudioVolume = 1.0;
        muxInfo.bgMusicVolume = 1.0;
        muxInfo.bgVoiceVolume = 1.0;
        muxInfo.fxSoundVolume = 1.0;

        if (project.isVideosMute) {
            muxInfo.isVideoMuted = 1;
        } else {
            muxInfo.isVideoMuted = 0;
        }

        // Determine the priority values of the volume of each stream
        // and set them into the Mux Info struct so that the native muxer
        // knows how to process the audio mixing (with volume parameters)

        //1.hasOrignAudio = 1, hasBGMusic = 1
        if (muxInfo.haveOriginAudioOrNot == 1 && muxInfo.haveBGMusicOrNot == 1) {
            // Same priority as in preMux: only the first matching case overrides the 1.0 defaults.
            muxInfo.originalAudioVolume = bgMusicInfo.originAudioVolume;
            muxInfo.bgMusicVolume = bgMusicInfo.volume;
        }

        // 2.hasOrignAudio = 1, hasBGMusic = 0, hasBGVoice = 1
        else if (muxInfo.haveOriginAudioOrNot == 1 && muxInfo.haveBGMusicOrNot == 0
                && muxInfo.haveBGVoiceOrNot == 1) {
            muxInfo.originalAudioVolume = bgVoiceInfo.originAudioVolume;
            muxInfo.bgVoiceVolume = bgVoiceInfo.volume;
        }

        // 3. hasOrignAudio = 1, hasBGVoice = 0, hasFXSound = 1
        else if (muxInfo.haveOriginAudioOrNot == 1 && muxInfo.haveBGVoiceOrNot == 0
                && muxInfo.haveFXSoundOrNot == 1) {
            muxInfo.originalAudioVolume = fxSoundInfo.originAudioVolume;
            muxInfo.fxSoundVolume = fxSoundInfo.volume;
        }

        AppLog.info("JNIMsg", "haveOriginAudioOrNot = " + muxInfo.haveOriginAudioOrNot);
        AppLog.info("JNIMsg", "haveBGMusicOrNot = " + muxInfo.haveBGMusicOrNot);
        AppLog.info("JNIMsg", "haveBGVoiceOrNot = " + muxInfo.haveBGVoiceOrNot);
        AppLog.info("JNIMsg", "haveFXSoundOrNot = " + muxInfo.haveFXSoundOrNot);

        AppLog.info("JNIMsg", "originalAudioVolume = " + muxInfo.originalAudioVolume);
        AppLog.info("JNIMsg", "bgMusicVolume = " + muxInfo.bgMusicVolume);
        AppLog.info("JNIMsg", "bgVoiceVolume = " + muxInfo.bgVoiceVolume);
        AppLog.info("JNIMsg", "fxSoundVolume = " + muxInfo.fxSoundVolume);

        // call jni to mux all the audio streams and a video stream

        AppLog.info("JNIMsg", "nativeAudioVideoMux start");
        // Output rotation is requested only when the renderer rotated its output and cropping is
        // off.
        if (FxRenderer.outputRotate && !FxConfig.ENABLE_CROP) {
            muxInfo.outputRotateOrNot = 1;
        } else {
            muxInfo.outputRotateOrNot = 0;
        }

        if (FxConfig.ENABLE_HW_DECODE) {
            FxVolumeManager volumeManager = FxVolumeManager.getInstance();
            int volumeCnt = volumeManager.getTotalCount();
            AppLog.info("JNIMsg", "volumeCnt =" + volumeCnt);
            if (volumeCnt > 0) {
                AppLog.info("JNIMsg", "setMultiVolumeInfo begin");
                volumeManager.fillMuxInfo(muxInfo);
                AppLog.info("JNIMsg", "setMultiVolumeInfo end");
            }
        }
        muxInfo.tmpFileDir = FileManager.getTmpDir();
        // Timeline length in ms, truncated, as in the merge infos.
        muxInfo.TotoalMergeAudioTime = (int) (project.getTotalDuration() * 1000);

        AppLog.info("JNIMsg", "hello EnableGradualVolume = " + muxInfo.EnableGradualVolume);
        // Blocking native call; the polling thread started by exportVideo reports its frame
        // progress meanwhile.
        VideoMuxer.nativeAudioVideoMux(muxInfo);

        AppLog.info("JNIMsg", "nativeAudioVideoMux end");
    }


    // merger of all the background music tracks
    public static void mergeBgMusic(String outputPath, String filePathEncoded) {
        // Fills the music MergeAudioInfo with one entry per music clip in each per-clip list, all
        // as millisecond strings, then either uses the single source file directly or merges
        // natively into BgMusicmerged.aac. The volume pair kept on the info is the last clip's,
        // scaled from percent to a fraction. At least one music clip is required, since clip 0 is
        // read unconditionally.
        bgMusicInfo = new MergeAudioInfo();
        bgMusicInfo.inputMediaClipPath = new ArrayList<>();
        bgMusicInfo.mergedAudioClipPath = FileManager.getAvailableAppDir() + "BgMusicmerged.aac";
        // Blank AAC path handed to the native merge along with the inputs.
        bgMusicInfo.oneMinueBlankAudioPath = FileManager.getBlankAacPath();
        bgMusicInfo.FastExportModeIsEnabled = fastExportEnabled ? 1 : 0;

        int bgMusicNum = project.getMusicClips().size();
        for (int i = 0; i < bgMusicNum; i++) {
            bgMusicInfo.inputMediaClipPath.add(((MusicClip) project.getMusicClips().get(i)).srcPath);
        }
        bgMusicInfo.tmpFileDir = FileManager.getTmpDir();
        bgMusicInfo.soundedAudioClipTotalNum = bgMusicNum;

        MusicClip item = (MusicClip) project.getMusicClips().get(0);
        // Taken from the first clip before the loop; only the single-clip shortcut below reads it.
        int soundTime = (int) (item.musicDuration * 1000);
        bgMusicInfo.totoalMergeAudioTime = (int) (project.getTotalDuration() * 1000);
        bgMusicInfo.startTime = new ArrayList<>();
        bgMusicInfo.endTime = new ArrayList<>();
        bgMusicInfo.audioClipDuration = new ArrayList<>();
        bgMusicInfo.audioTrimOrNot = new ArrayList<>();
        bgMusicInfo.trimStartTime = new ArrayList<>();
        bgMusicInfo.trimEndTime = new ArrayList<>();
        bgMusicInfo.InputMediaClipVol = new ArrayList<>();
        for (int i = 0; i < bgMusicNum; i++) {
            item = (MusicClip) project.getMusicClips().get(i);
            AppLog.info("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music srcPath =" + item.srcPath);
            AppLog.info("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music origin audio Volume =" + item.videoVolume);
            AppLog.info("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music Volume =" + item.musicVolume);
            AppLog.info("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music trimStartTime =" + item.trimStartTime);
            AppLog.info("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music trimEndTime =" + item.trimEndTime);
            AppLog.info("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music gVideoStartTime =" + item.gVideoStartTime);
            AppLog.info("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music gVideoEndTime =" + item.gVideoEndTime);
            AppLog.info("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music musicDuration =" + item.musicDuration);
            // Percent to fraction: musicVolume 80 gives 0.8; each iteration overwrites it, so the
            // last clip's value remains.
            bgMusicInfo.volume = item.musicVolume * 1.0f / 100.0;
            bgMusicInfo.originAudioVolume = item.videoVolume * 1.0f / 100.0;

            // Length of the clip's slot on the timeline, e.g. placed at 10–22 s gives 12 s.
            float musicDurtmp = item.gVideoEndTime - item.gVideoStartTime;
            bgMusicInfo.startTime.add("" + (int) (item.gVideoStartTime * 1000));
            bgMusicInfo.endTime.add("" + (int) (item.gVideoEndTime * 1000));
            // With several clips each input volume is sent as 50 unless FxVolumeManager says
            // volumes apply; a single clip always sends its own volume.
            if (!(bgMusicNum == 1) && !FxVolumeManager.getInstance().shouldApplyVolume()) {
                bgMusicInfo.InputMediaClipVol.add("50");
            } else {
                bgMusicInfo.InputMediaClipVol.add("" + item.musicVolume);
            }
            // Untrimmed clip: no trim when the slot is at least as long as the music, otherwise it
            // is cut to the slot, e.g. 30 s of music in a 12 s slot gives trimEndTime 12000.
            if (item.trimStartTime == 0 && item.trimEndTime == 0) {
                if (musicDurtmp >= item.musicDuration) {
                    bgMusicInfo.audioTrimOrNot.add("0");
                    bgMusicInfo.trimStartTime.add("0");
                    bgMusicInfo.trimEndTime.add("0");
                    bgMusicInfo.audioClipDuration.add("" + (int) (item.musicDuration * 1000));
                } else {
                    bgMusicInfo.audioTrimOrNot.add("1");
                    bgMusicInfo.trimStartTime.add("0");
                    bgMusicInfo.trimEndTime.add("" + (int) (musicDurtmp * 1000));
                    AppLog.info("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music trimEndTime is adjusted to " + musicDurtmp);
                    bgMusicInfo.audioClipDuration.add("" + (int) (item.musicDuration * 1000));
                }
            } else {
                bgMusicInfo.audioTrimOrNot.add("1");
                bgMusicInfo.trimStartTime.add("" + (int) (item.trimStartTime * 1000));
                float trimDurtmp = item.trimEndTime - item.trimStartTime;
                AppLog.info("JNIMsg", "trimDurtmp =" + trimDurtmp + " musicDurtmp = " + musicDurtmp);
                // The trim end is clamped to trimStart plus the slot when the trim range is longer
                // than the slot or shorter by less than 0.15 s. With a trim of 5–20 s (15 s): a
                // 14.9 s or 15.1 s slot gives about 19900 or 20100, while a 16 s slot keeps 20000.
                if (trimDurtmp > musicDurtmp || trimDurtmp <= musicDurtmp && (trimDurtmp + 0.15f) > musicDurtmp) {
                    AppLog.info("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music trimEndTime is adjusted to " + (item.trimStartTime + musicDurtmp + 0.0005f));
                    bgMusicInfo.trimEndTime.add("" + (int) (MathUtil.roundFloat(item.trimStartTime + musicDurtmp, 3, 4) * 1000));
                } else {
                    bgMusicInfo.trimEndTime.add("" + (int) (item.trimEndTime * 1000));
                }
                bgMusicInfo.audioClipDuration.add("" + (int) (item.musicDuration * 1000));
            }
        }
        // Shortcut for one clip, untrimmed or trimmed to its full length, at least as long as the
        // timeline and placed from 0 to the end: the source file becomes the merged path, with no
        // native merge and no temp entry. In an audio-only project it applies only at volume 50.
        // Example: a 12 s song at 0–10 s on a 10 s timeline with video uses the source directly.
        if (bgMusicNum == 1 && item.trimStartTime == 0
                && (item.trimEndTime == 0 || item.trimEndTime == item.musicDuration)) {
            if (soundTime >= bgMusicInfo.totoalMergeAudioTime) {
                if ((float) item.gVideoStartTime == 0f
                        && item.gVideoEndTime >= project.getTotalDuration()) {

                    if ((!isAudioOnly() || isAudioOnly() && (item.musicVolume == 50))) {
                        bgMusicInfo.mergedAudioClipPath = bgMusicInfo.inputMediaClipPath
                                .get(0);
                        return;
                    }
                }
            }
        }

        AppLog.info("JNIMsg", "bg music -> nativeAudioMerge start");
        // When nativeAudioMerge returns false, the merged path is taken from
        // nativeSetAudioMergePath; either way the final path is listed with the temporaries.
        boolean isDefaultAudio = VideoMuxer.nativeAudioMerge(bgMusicInfo);
        AppLog.info("JNIMsg", "bg music -> nativeAudioMerge end");
        if (!isDefaultAudio) {
            bgMusicInfo.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
            AppLog.info("JNIMsg", "BgMusicMerge mergedAudioClipPath Changed to " + bgMusicInfo.mergedAudioClipPath);
        }
        tempFilePaths.add(bgMusicInfo.mergedAudioClipPath);
    }


    // merger of all the background voice clips
    public static void mergeBgVoice(String outputPath, String filePathEncoded) {
        // Same layout as mergeBgMusic for voice clips, merged into BgVoicemerged.aac, with two
        // differences: each input volume depends only on FxVolumeManager.shouldApplyVolume
        // whatever the clip count, and the single-clip shortcut has no volume condition. At least
        // one voice clip is required.
        bgVoiceInfo = new MergeAudioInfo();
        bgVoiceInfo.inputMediaClipPath = new ArrayList<>();
        bgVoiceInfo.mergedAudioClipPath = FileManager.getAvailableAppDir() + "BgVoicemerged.aac";
        bgVoiceInfo.oneMinueBlankAudioPath = FileManager.getBlankAacPath();
        bgVoiceInfo.FastExportModeIsEnabled = fastExportEnabled ? 1 : 0;

        int bgVoiceNum = project.getVoiceClips().size();
        for (int i = 0; i < bgVoiceNum; i++) {
            bgVoiceInfo.inputMediaClipPath.add(((VoiceClip) project.getVoiceClips().get(i)).srcPath);
        }
        bgVoiceInfo.tmpFileDir = FileManager.getTmpDir();
        bgVoiceInfo.soundedAudioClipTotalNum = bgVoiceNum;

        VoiceClip item = (VoiceClip) project.getVoiceClips().get(0);
        int soundTime = (int) (item.voiceDuration * 1000);
        bgVoiceInfo.totoalMergeAudioTime = (int) (project.getTotalDuration() * 1000);
        bgVoiceInfo.startTime = new ArrayList<>();
        bgVoiceInfo.endTime = new ArrayList<>();
        bgVoiceInfo.audioClipDuration = new ArrayList<>();
        bgVoiceInfo.audioTrimOrNot = new ArrayList<>();
        bgVoiceInfo.trimStartTime = new ArrayList<>();
        bgVoiceInfo.trimEndTime = new ArrayList<>();
        bgVoiceInfo.InputMediaClipVol = new ArrayList<>();
        for (int i = 0; i < bgVoiceNum; i++) {

            item = (VoiceClip) project.getVoiceClips().get(i);
            AppLog.info("JNIMsg", "BgVoiceInfo:the " + (i + 1) + " th voice srcPath =" + item.srcPath);
            AppLog.info("JNIMsg", "BgVoiceInfo:the " + (i + 1) + " th voice origin audio Volume =" + item.videoVolume);
            AppLog.info("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th voice Volume =" + item.voiceVolume);
            AppLog.info("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music gVideoStartTime =" + item.gVideoStartTime);
            AppLog.info("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music gVideoEndTime =" + item.gVideoEndTime);
            AppLog.info("JNIMsg", "BgVoiceInfo:the " + (i + 1) + " th voiceDuration =" + item.voiceDuration);
            // Percent to fraction, e.g. voiceVolume 60 gives 0.6; the last clip's value remains
            // after the loop.
            bgVoiceInfo.volume = item.voiceVolume * 1.0f / 100.0;
            bgVoiceInfo.originAudioVolume = item.videoVolume * 1.0f / 100.0;

            float voiceDurtmp = item.gVideoEndTime - item.gVideoStartTime;
            bgVoiceInfo.startTime.add("" + (int) (item.gVideoStartTime * 1000));
            bgVoiceInfo.endTime.add("" + (int) (item.gVideoEndTime * 1000));
            if (FxVolumeManager.getInstance().shouldApplyVolume()) {
                bgVoiceInfo.InputMediaClipVol.add("" + item.voiceVolume);
            } else {
                bgVoiceInfo.InputMediaClipVol.add("50");
            }
            // Writes 0 into the trim fields of the project's own VoiceClip, so the change stays on
            // the clip objects after the export.
            item.trimStartTime = 0;
            item.trimEndTime = 0;
            if (item.trimStartTime == 0 && item.trimEndTime == 0) {
                // Without a trim, a voice longer than its slot is cut to the slot: an 8 s voice in
                // a 5 s slot gives trimEndTime 5000, while a 10 s slot needs no trim.
                if (voiceDurtmp >= item.voiceDuration) {
                    bgVoiceInfo.audioTrimOrNot.add("0");
                    bgVoiceInfo.trimStartTime.add("0");
                    bgVoiceInfo.trimEndTime.add("0");
                    bgVoiceInfo.audioClipDuration.add("" + (int) (item.voiceDuration * 1000));
                } else {
                    bgVoiceInfo.audioTrimOrNot.add("1");
                    bgVoiceInfo.trimStartTime.add("0");
                    bgVoiceInfo.trimEndTime.add("" + (int) (voiceDurtmp * 1000));
                    AppLog.info("JNIMsg", "BgVoiceInfo:the " + (i + 1) + " th voice trimEndTime is adjusted to " + voiceDurtmp);
                    bgVoiceInfo.audioClipDuration.add("" + (int) (item.voiceDuration * 1000));
                }
            } else {
                bgVoiceInfo.audioTrimOrNot.add("1");
                bgVoiceInfo.trimStartTime.add("" + (int) (item.trimStartTime * 1000));
                float trimDurtmp = item.trimEndTime - item.trimStartTime;
                AppLog.info("JNIMsg", "trimDurtmp =" + trimDurtmp + " musicDurtmp = " + voiceDurtmp);
                if (trimDurtmp > voiceDurtmp && trimDurtmp <= voiceDurtmp && (trimDurtmp + 0.15f) > voiceDurtmp) {
                    AppLog.info("JNIMsg", "BgVoiceInfo:the " + (i + 1) + " th voice trimEndTime is adjusted to " + (item.trimStartTime + voiceDurtmp));
                    bgVoiceInfo.trimEndTime.add("" + (int) (MathUtil.roundFloat(item.trimStartTime + voiceDurtmp, 3, 4) * 1000));
                } else {
                    bgVoiceInfo.trimEndTime.add("" + (int) (item.trimEndTime * 1000));
                }
                bgVoiceInfo.audioClipDuration.add("" + (int) (item.voiceDuration * 1000));
            }
        }

        // Since the trims were zeroed above, a single voice meets the trim conditions; it is used
        // directly when it lasts at least as long as the timeline and is placed from 0 to the end.
        if (bgVoiceNum == 1 && item.trimStartTime == 0
                && (item.trimEndTime == 0 || item.trimEndTime == item.voiceDuration)) {
            if (soundTime >= bgVoiceInfo.totoalMergeAudioTime) {
                if ((float) item.gVideoStartTime == 0f
                        && item.gVideoEndTime >= project.getTotalDuration()) {
                    bgVoiceInfo.mergedAudioClipPath = bgVoiceInfo.inputMediaClipPath
                            .get(0);
                    return;
                }
            }
        }

        AppLog.info("JNIMsg", "bg voice -> nativeAudioMerge start");
        // A false result swaps in the path from nativeSetAudioMergePath before it is listed as
        // temporary.
        boolean isDefaultAudio = VideoMuxer.nativeAudioMerge(bgVoiceInfo);
        AppLog.info("JNIMsg", "bg voice -> nativeAudioMerge end");
        if (!isDefaultAudio) {
            bgVoiceInfo.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
            AppLog.info("JNIMsg", "BgVoiceMerge mergedAudioClipPath Changed to " + bgVoiceInfo.mergedAudioClipPath);
        }
        tempFilePaths.add(bgVoiceInfo.mergedAudioClipPath);
    }


    // merger of all the blank audio clips (used only for mute videos)
    public static void mergeBlankAudio(String outputPath, String filePathEncoded) {
        // Builds a single-input merge from the blank AAC into blankaudiomerged.aac, chosen by
        // timeline length in ms. Below 60000 the blank is trimmed to the timeline, e.g. 12.34 s
        // gives trim end and duration 12340; at exactly 60000 the blank file itself is used with
        // no merge and no temp entry; above 60000 it goes in untrimmed with duration 60000 and
        // endTime set to the timeline.
        blankAudioInfo = new MergeAudioInfo();
        blankAudioInfo.inputMediaClipPath = new ArrayList<>();
        blankAudioInfo.mergedAudioClipPath = FileManager.getAvailableAppDir() + "blankaudiomerged.aac";
        blankAudioInfo.oneMinueBlankAudioPath = FileManager.getBlankAacPath();
        blankAudioInfo.FastExportModeIsEnabled = fastExportEnabled ? 1 : 0;

        AppLog.info("JNIMsg", "oneMinueBlankAudioPath = " + FileManager.getBlankAacPath());
        blankAudioInfo.inputMediaClipPath.add(blankAudioInfo.oneMinueBlankAudioPath);

        blankAudioInfo.tmpFileDir = FileManager.getTmpDir();
        blankAudioInfo.soundedAudioClipTotalNum = 1;

        blankAudioInfo.startTime = new ArrayList<>();
        blankAudioInfo.endTime = new ArrayList<>();
        blankAudioInfo.audioClipDuration = new ArrayList<>();
        blankAudioInfo.startTime.add("0");
        // The blank audio always covers the timeline from 0 to its end in ms.
        blankAudioInfo.endTime.add("" + (int) (project.getTotalDuration() * 1000));

        blankAudioInfo.audioTrimOrNot = new ArrayList<>();
        blankAudioInfo.trimStartTime = new ArrayList<>();
        blankAudioInfo.trimEndTime = new ArrayList<>();
        blankAudioInfo.InputMediaClipVol = new ArrayList<>();
        blankAudioInfo.InputMediaClipVol.add("50");

        blankAudioInfo.totoalMergeAudioTime = (int) (project.getTotalDuration() * 1000);


        //trim blankAudio before muxing when the total time < 1minute;
        if (blankAudioInfo.totoalMergeAudioTime < 60000) {
            blankAudioInfo.audioTrimOrNot.add("1");
            blankAudioInfo.trimStartTime.add("0");
            blankAudioInfo.trimEndTime.add("" + blankAudioInfo.totoalMergeAudioTime);
            blankAudioInfo.audioClipDuration.add("" + blankAudioInfo.totoalMergeAudioTime);

            AppLog.info("JNIMsg", "startBlankAudioMerge start");
            boolean isDefaultAudio = VideoMuxer.nativeAudioMerge(blankAudioInfo);
            AppLog.info("JNIMsg", "startBlankAudioMerge end");
            if (!isDefaultAudio) {
                blankAudioInfo.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
                AppLog.info("JNIMsg", "defaultAudioMerge mergedAudioClipPath Changed to " + blankAudioInfo.mergedAudioClipPath);
            }
            tempFilePaths.add(blankAudioInfo.mergedAudioClipPath);
        } else if (blankAudioInfo.totoalMergeAudioTime == 60000) {
            // At exactly 60000 ms the trim lists stay empty, as this info never reaches the native
            // side.
            blankAudioInfo.mergedAudioClipPath = blankAudioInfo.inputMediaClipPath
                    .get(0);
            return;
        } else {
            blankAudioInfo.audioTrimOrNot.add("0");
            blankAudioInfo.trimStartTime.add("0");
            blankAudioInfo.trimEndTime.add("0");
            blankAudioInfo.audioClipDuration.add("60000");
            AppLog.info("JNIMsg", "startBlankAudioMerge start");
            boolean isDefaultAudio = VideoMuxer.nativeAudioMerge(blankAudioInfo);
            AppLog.info("JNIMsg", "startBlankAudioMerge end");
            if (!isDefaultAudio) {
                blankAudioInfo.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
                AppLog.info("JNIMsg", "defaultAudioMerge mergedAudioClipPath Changed to " + blankAudioInfo.mergedAudioClipPath);
            }
            tempFilePaths.add(blankAudioInfo.mergedAudioClipPath);
        }
    }


    /**
     * Lists each MediaType.Video clip with its trim flag, trim range and durations in ms, assigns
     * numbered AAC outputs and calls nativeAVSplit. Non-video clips are skipped, so the lists hold
     * video clips only. With no video it returns right after resetting demuxInfo, leaving
     * mediaClipTotalNum at 0, which callers check before merging.
     */
    public static void demuxVideoClips(String outputPath, String filePathEncoded) {
        demuxInfo = new DemuxedAVInfo();
        demuxInfo.inputMediaClipPath = new ArrayList<>();
        demuxInfo.outputAudioClipPath = new ArrayList<>();
        demuxInfo.outputTrimMediaClipPath = new ArrayList<>();
        demuxInfo.mediaClipTotalNum = 0;

        int totoalClipnum = project.getVideoClips().size();

        demuxInfo.oneMinueBlankAudioPath = FileManager.getBlankAacPath();
        demuxInfo.tmpFileDir = FileManager.getTmpDir();
        demuxInfo.mediaClipNeedTrim = new ArrayList<>();
        demuxInfo.startTime = new ArrayList<>();
        demuxInfo.endTime = new ArrayList<>();
        demuxInfo.vidClipsRealTime = new ArrayList<>();
        demuxInfo.vidClipsUnCutTime = new ArrayList<>();

        for (int i = 0; i < totoalClipnum; i++) {

            VideoClip item = (VideoClip) project.getVideoClips().get(i);
            String sourcePath = item.path;

            if (item.type == MediaType.Video) {
                demuxInfo.mediaClipTotalNum++;
                demuxInfo.inputMediaClipPath.add(sourcePath);

                int vidTrimRealTime = 0;
                int vidClipsUnCutTime = 0;
                // Both trim values at 0 mean untrimmed, so real time is the full duration;
                // otherwise a trim of 3.2–8.7 s gives start 3200, end 8700 and real time 5500.
                if (item.trimStartTime == 0
                        && item.trimEndTime == 0) {
                    demuxInfo.mediaClipNeedTrim.add("0");
                    demuxInfo.startTime.add("0");
                    demuxInfo.endTime.add("0");
                    vidTrimRealTime = (int) (item.duration * 1000.0);
                    demuxInfo.vidClipsRealTime.add("" + vidTrimRealTime);

                    AppLog.info("JNIMsg", "demux VideoCreator.vidCLipsRealTime[" + i + "] = " + vidTrimRealTime + " ms");

                } else {
                    demuxInfo.mediaClipNeedTrim.add("1");
                    demuxInfo.startTime.add("" + (int) (item.trimStartTime * 1000.0));
                    demuxInfo.endTime.add("" + (int) (item.trimEndTime * 1000.0));
                    vidTrimRealTime = (int) ((item.trimEndTime - item.trimStartTime) * 1000.0);
                    demuxInfo.vidClipsRealTime.add("" + vidTrimRealTime);

                    AppLog.info("JNIMsg", "demux VideoCreator.vidClipsRealTime[" + i + "] = " + vidTrimRealTime + " ms");

                }
                // Uncut time is the full duration whether or not the clip is trimmed.
                vidClipsUnCutTime = (int) (item.duration * 1000.0);
                demuxInfo.vidClipsUnCutTime.add("" + vidClipsUnCutTime);

            }
        }
        if (demuxInfo.mediaClipTotalNum == 0) {
            return;
        }
        // Output names start at 1: two videos give 1.aac, 1_trim.aac, 2.aac and 2_trim.aac in the
        // app dir, all listed with the temporaries.
        for (int i = 1; i <= demuxInfo.mediaClipTotalNum; i++) {
            String fileAudioPath = FileManager.getAvailableAppDir() + i + ".aac";
            demuxInfo.outputAudioClipPath.add(fileAudioPath);
            tempFilePaths.add(fileAudioPath);

            String trimMediaClipPath = FileManager.getAvailableAppDir() + i + "_trim.aac";
            demuxInfo.outputTrimMediaClipPath.add(trimMediaClipPath);
            tempFilePaths.add(trimMediaClipPath);
        }

        // Set only when at least one video exists, since the empty case returned above.
        demuxInfo.totoalMergeAudioTime = (int) (project.getTotalDuration() * 1000);
        AppLog.info("JNIMsg", "dataDemux totoalMergeAudioTime =" + demuxInfo.totoalMergeAudioTime + "ms");

        AppLog.info("JNIMsg", "nativeAVSplit start");
        // Blocking native split of the listed clips.
        VideoMuxer.nativeAVSplit(demuxInfo);
        AppLog.info("JNIMsg", "nativeAVSplit end");
    }

    // merger for audio FX
    public static void mergeFxSound(String outputPath, String filePathEncoded) {
        // Same layout as mergeBgMusic for sound-effect clips, merged into FXSoundMerged.aac, with
        // the single-clip shortcut allowed only at soundVolume 50. At least one sound clip is
        // required, since clip 0 is read unconditionally.
        fxSoundInfo = new MergeAudioInfo();
        fxSoundInfo.inputMediaClipPath = new ArrayList<>();
        fxSoundInfo.mergedAudioClipPath = FileManager.getAvailableAppDir() + "FXSoundMerged.aac";
        fxSoundInfo.oneMinueBlankAudioPath = FileManager.getBlankAacPath();
        fxSoundInfo.FastExportModeIsEnabled = fastExportEnabled ? 1 : 0;

        int totoalClipnum = project.getSoundClips().size();
        for (int i = 0; i < totoalClipnum; i++) {
            fxSoundInfo.inputMediaClipPath.add(((SoundClip) project.getSoundClips().get(i)).srcPath);
        }
        fxSoundInfo.tmpFileDir = FileManager.getTmpDir();
        fxSoundInfo.soundedAudioClipTotalNum = totoalClipnum;
        SoundClip item = (SoundClip) project.getSoundClips().get(0);
        int soundTime = (int) (item.soundDuration * 1000);
        fxSoundInfo.totoalMergeAudioTime = (int) (project.getTotalDuration() * 1000);
        fxSoundInfo.startTime = new ArrayList<>();
        fxSoundInfo.endTime = new ArrayList<>();
        fxSoundInfo.audioClipDuration = new ArrayList<>();
        fxSoundInfo.audioTrimOrNot = new ArrayList<>();
        fxSoundInfo.trimStartTime = new ArrayList<>();
        fxSoundInfo.trimEndTime = new ArrayList<>();

        fxSoundInfo.InputMediaClipVol = new ArrayList<>();
        for (int i = 0; i < totoalClipnum; i++) {

            item = (SoundClip) project.getSoundClips().get(i);
            AppLog.info("JNIMsg", "FxSound:the " + (i + 1) + " th FxSound srcPath =" + item.srcPath);
            AppLog.info("JNIMsg", "FxSound:the " + (i + 1) + " th FxSound origin audio Volume =" + item.videoVolume);
            AppLog.info("JNIMsg", "FxSound:the " + (i + 1) + " th FxSound Volume =" + item.soundVolume);
            AppLog.info("JNIMsg", "FxSound:the " + (i + 1) + " th FxSound trimStartTime =" + item.trimStartTime);
            AppLog.info("JNIMsg", "FxSound:the " + (i + 1) + " th FxSound trimEndTime =" + item.trimEndTime);
            AppLog.info("JNIMsg", "FxSound:the " + (i + 1) + " th FxSound gVideoStartTime =" + item.gVideoStartTime);
            AppLog.info("JNIMsg", "FxSound:the " + (i + 1) + " th FxSound gVideoEndTime =" + item.gVideoEndTime);
            AppLog.info("JNIMsg", "FxSound:the " + (i + 1) + " th FxSound musicDuration =" + item.soundDuration);


            // Percent to fraction; the last clip's pair remains for the mux.
            fxSoundInfo.volume = item.soundVolume * 1.0f / 100.0;
            fxSoundInfo.originAudioVolume = item.videoVolume * 1.0f / 100.0;
            float soundDurtmp = item.gVideoEndTime - item.gVideoStartTime;
            fxSoundInfo.startTime.add("" + (int) (item.gVideoStartTime * 1000));
            fxSoundInfo.endTime.add("" + (int) (item.gVideoEndTime * 1000));
            // Several clips send 50 unless FxVolumeManager says volumes apply; one clip sends its
            // own volume.
            if (!(totoalClipnum == 1) && !FxVolumeManager.getInstance().shouldApplyVolume()) {
                fxSoundInfo.InputMediaClipVol.add("50");
            } else {
                fxSoundInfo.InputMediaClipVol.add("" + item.soundVolume);
            }
            if (item.trimStartTime == 0 && item.trimEndTime == 0) {
                AppLog.info("JNIMsg", "soundDurtmp = " + soundDurtmp + " FxSound.soundDuration = " + item.soundDuration);
                // A sound longer than its slot is cut to the slot, e.g. 4 s of sound in a 1.5 s
                // slot gives trimEndTime 1500.
                if (soundDurtmp >= item.soundDuration) {
                    fxSoundInfo.audioTrimOrNot.add("0");
                    fxSoundInfo.trimStartTime.add("0");
                    fxSoundInfo.trimEndTime.add("0");
                    fxSoundInfo.audioClipDuration.add("" + (int) (item.soundDuration * 1000));
                } else {
                    fxSoundInfo.audioTrimOrNot.add("1");
                    fxSoundInfo.trimStartTime.add("0");
                    fxSoundInfo.trimEndTime.add("" + (int) (soundDurtmp * 1000));
                    AppLog.info("JNIMsg", "FXSoundMerge:the " + (i + 1) + " th fx sound trimEndTime is adjusted to " + soundDurtmp);
                    fxSoundInfo.audioClipDuration.add("" + (int) (item.soundDuration * 1000));
                }
            } else {
                fxSoundInfo.audioTrimOrNot.add("1");
                fxSoundInfo.trimStartTime.add("" + (int) (item.trimStartTime * 1000));
                float trimDurtmp = item.trimEndTime - item.trimStartTime;
                AppLog.info("JNIMsg", "trimDurtmp =" + trimDurtmp + " soundDurtmp = " + soundDurtmp);
                // Same clamp as for music: a trim range longer than the slot, or shorter by under
                // 0.15 s, ends at trimStart plus the slot.
                if (trimDurtmp > soundDurtmp || trimDurtmp <= soundDurtmp && (trimDurtmp + 0.15f) > soundDurtmp) {
                    AppLog.info("JNIMsg", "FxSoundInfo:the " + (i + 1) + " th sound trimEndTime is adjusted to " + (item.trimStartTime + soundDurtmp + 0.0005f));
                    fxSoundInfo.trimEndTime.add("" + (int) (MathUtil.roundFloat(item.trimStartTime + soundDurtmp, 3, 4) * 1000));
                } else {
                    fxSoundInfo.trimEndTime.add("" + (int) (item.trimEndTime * 1000));
                }
                fxSoundInfo.audioClipDuration.add("" + (int) (item.soundDuration * 1000));
            }
        }
        // A single full-length sound at least as long as the timeline, placed from 0 to the end at
        // volume 50, is used directly without a merge or temp entry.
        if (totoalClipnum == 1 && item.trimStartTime == 0
                && (item.trimEndTime == 0 || item.trimEndTime == item.soundDuration)) {
            if (soundTime >= fxSoundInfo.totoalMergeAudioTime) {
                if ((float) item.gVideoStartTime == 0f
                        && item.gVideoEndTime >= project.getTotalDuration()) {
                    if (item.soundVolume == 50) {
                        fxSoundInfo.mergedAudioClipPath = fxSoundInfo.inputMediaClipPath
                                .get(0);
                        return;
                    }
                }
            }
        }
        AppLog.info("JNIMsg", "fx sound -> nativeAudioMerge start");
        boolean isDefaultAudio = VideoMuxer.nativeAudioMerge(fxSoundInfo);
        AppLog.info("JNIMsg", "fx sound -> nativeAudioMerge end");
        if (!isDefaultAudio) {
            fxSoundInfo.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
            AppLog.info("JNIMsg", "FXSoundMerge mergedAudioClipPath Changed to " + fxSoundInfo.mergedAudioClipPath);
        }
        tempFilePaths.add(fxSoundInfo.mergedAudioClipPath);
    }

    // merger for the audio of the original clips
    public static void mergeOriginAudio(final Context context,
                                        String outputPath, String filePathEncoded) {
        // Merges the demuxed per-video AAC files into originmerged.aac, placing each at its
        // timeline slot from gVideoClipStartTime to gVideoClipEndTime, untrimmed at volume 50.
        // demuxInfo from demuxVideoClips is required. With one demuxed video in a one-clip project
        // the demuxed file is used directly and no merge runs.
        originAudioInfo = new MergeAudioInfo();
        originAudioInfo.inputMediaClipPath = new ArrayList<>();
        originAudioInfo.mergedAudioClipPath = FileManager.getAvailableAppDir() + "originmerged.aac";
        originAudioInfo.oneMinueBlankAudioPath = FileManager.getBlankAacPath();
        originAudioInfo.FastExportModeIsEnabled = fastExportEnabled ? 1 : 0;

        // One input per demuxed output, so one per video clip in timeline order.
        int soundedNum = demuxInfo.outputAudioClipPath.size();
        for (int i = 0; i < soundedNum; i++) {
            originAudioInfo.inputMediaClipPath.add(demuxInfo.outputAudioClipPath.get(i));
        }

        // provide the blank audio file from the raw resources if it is missing
        String oneMinueBlankAudioPath = originAudioInfo.oneMinueBlankAudioPath;
        File f = new File(oneMinueBlankAudioPath);
        if (!f.exists()) {
            try {
                // A failed copy is only printed, and the merge still runs with whatever is at that
                // path.
                copyTestAudioTo(context, oneMinueBlankAudioPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        originAudioInfo.tmpFileDir = FileManager.getTmpDir();
        originAudioInfo.soundedAudioClipTotalNum = soundedNum;
        originAudioInfo.startTime = new ArrayList<>();
        originAudioInfo.endTime = new ArrayList<>();
        originAudioInfo.audioClipDuration = new ArrayList<>();

        for (VideoClip sourceMedia : project.getVideoClips()) {
            String sourcePath = sourceMedia.path;
            if (sourceMedia.type == MediaType.Video) {
                demuxInfo.inputMediaClipPath.add(sourcePath);
                // A video clip placed at 4.0–9.5 s gives start 4000, end 9500 and duration 5500;
                // non-video clips add nothing, which keeps these lists aligned with the demuxed
                // inputs.
                originAudioInfo.startTime.add("" + (int) (sourceMedia.gVideoClipStartTime * 1000.0));
                originAudioInfo.endTime.add("" + (int) (sourceMedia.gVideoClipEndTime * 1000.0));
                originAudioInfo.audioClipDuration.add("" + (int) ((sourceMedia.gVideoClipEndTime -
                        sourceMedia.gVideoClipStartTime) * 1000.0));

            }
        }
        originAudioInfo.audioTrimOrNot = new ArrayList<>();
        originAudioInfo.trimStartTime = new ArrayList<>();
        originAudioInfo.trimEndTime = new ArrayList<>();
        originAudioInfo.InputMediaClipVol = new ArrayList<>();
        // Every input goes in untrimmed at volume 50.
        for (int i = 0; i < soundedNum; i++) {
            originAudioInfo.audioTrimOrNot.add("0");
            originAudioInfo.trimStartTime.add("0");
            originAudioInfo.trimEndTime.add("0");
            originAudioInfo.InputMediaClipVol.add("50");
        }
        originAudioInfo.totoalMergeAudioTime = (int) (project.getTotalDuration() * 1000);

        AppLog.info("JNIMsg", "totoalMergeAudioTime =" + originAudioInfo.totoalMergeAudioTime + "ms");
        int totoalClipnum = project.getVideoClips().size();
        AppLog.info("JNIMsg", "totoalClipnum =" + totoalClipnum);
        if (soundedNum == 1 && totoalClipnum == 1) {
            // The demuxed 1.aac serves directly as the original audio; demuxVideoClips has already
            // listed it with the temporaries.
            originAudioInfo.mergedAudioClipPath = demuxInfo.outputAudioClipPath.get(0);
        } else {
            tempFilePaths.add(originAudioInfo.mergedAudioClipPath);
            AppLog.info("JNIMsg", "origin audio nativeAudioMerge start");
            // The merged path stays originmerged.aac, which was listed with the temporaries before
            // the native call.
            originAudioInfo.isOriginAudioMergeOrNot = 1;
            VideoMuxer.nativeAudioMerge(originAudioInfo);
            AppLog.info("JNIMsg", "nativeAudioMerge end");
        }
    }


    // starts a polling thread which reports the native transcoding progress until muxing has finished
    public static void startProgressPolling(final int output_frameCnt) {
        // A new thread lets the caller move on into blocking native calls; it checks every 200 ms
        // and stops only when muxState becomes 1 or an exception, interruption included, ends the
        // loop. Native counts outside 1..output_frameCnt−1 are ignored, which also avoids dividing
        // by a zero frame count. Example: 150 of 600 frames reports 25.
        AppLog.info("VideoCreator", "VideoCreator.updateMuxUI begin ~ output_frameCnt:" + output_frameCnt);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If no handler is set when the thread starts, it ends at once without
                    // polling.
                    if (progressHandler != null) {
                        while (muxState != 1) {
                            int mProgress = VideoMuxer.nativeGetTranscodingRunningInfo();
                            AppLog.info("JNIMsg", "VideoCreator.updateMuxUI mProgress:" + mProgress +
                                    " output_frameCnt:" + output_frameCnt);

                            if (mProgress > 0 && mProgress < output_frameCnt)
                                updateProgress(mProgress * 100 / output_frameCnt, 1); // scale the output to the real progress percentage
                            Thread.sleep(200);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends code 24 only for progress 100 in unit 1 and code 22 for every other call; the bundle
     * carries the unit as "state" and the percent as "progress". When the feature or low-memory
     * check passes, the percent also goes to statsHandler as a bare message code.
     */
    public static void updateProgress(final int progress, final int progressUnit) {
        if (progressHandler != null) {
            AppLog.info("VideoCreator", "updateProgress progress:" + progress);

            Message msg = new Message();
            Bundle bundle = new Bundle();
            if (progress == 100 && 1 == progressUnit) {
                msg.what = 24;
            } else {
                msg.what = 22;
            }
            bundle.putInt("state", progressUnit);
            bundle.putInt("progress", progress);
            msg.setData(bundle);
            //pass message to the progress
            progressHandler.sendMessage(msg);

            // statsHandler reads the percent back from msg.what, so it only works for values that
            // fit a message code.
            if (FxConfig.isFeatureEnabled(VideoEditorApplication.getInstance())
                    || FxConfig.isLowMemoryDevice(VideoEditorApplication.getInstance()))
                statsHandler.sendEmptyMessage(progress);

        }
    }

    // shows export statistics for each progress update
    static Handler statsHandler = new Handler() {
        // Start time of the current export, set when progress 0 arrives; both export flows report
        // 0 first, so later messages measure from there.
        long startMillis = 0;

        // Created with the no-argument Handler constructor in the class's static initializer, so
        // messages run on the looper of the thread that loaded this class, even when sent from the
        // polling thread.
        @Override
        public void handleMessage(Message msg) {
            int percent = msg.what;
            if (percent == 0) {
                startMillis = TimeUtil.now();
            }
            passTimeMs = TimeUtil.now() - startMillis;

            // Free storage is formatted by FileUtils.formatSize against 1073741824, which is 2^30.
            long freeSize = Tools.getSdCardFreeSize(1);
            String sufByte = FileUtils.formatSize(
                    freeSize, 1073741824L);

            float outputVideoTime = PreviewView.outputVideoTime;
            // Elapsed ms divided by percent × 10 × outputVideoTime, with a zero percent or output
            // time taken as 1. Example: 20000 ms at 50% with outputVideoTime 8 gives 20000 / 4000
            // = 5.0.
            float draftTime = passTimeMs / ((percent != 0 ? percent : 1) * 10f
                    * (outputVideoTime == 0 ? 1f : outputVideoTime));
            float draftTimeValue = MathUtil.roundFloat(draftTime, 2, 0);
            // Lists progress, this export's elapsed seconds plus PreviewView.exportPassTime and
            // their sum, the rate, available memory, a fixed storage label and free space.
            String draftTips = "progress:" + percent + "/100\n" + "passTime:"
                    + MathUtil.roundFloat(passTimeMs / 1000f, 2, 0) + " + "
                    + MathUtil.roundFloat(PreviewView.exportPassTime, 2, 0)
                    + " = "
                    + MathUtil.roundFloat(passTimeMs / 1000f + PreviewView.exportPassTime, 2, 0)
                    + "\n" + "rate:1-" + draftTimeValue + "\nRamAvaiMem:" +
                    DeviceUtil.getAvailableMemoryText(VideoEditorApplication.getInstance()) + "\nRomType:" + "Internal Storage" +
                    "\nRomFreeSize:" + sufByte;
            // Shown as a toast only when isFeatureEnabled holds; when only the low-memory check
            // passed, the text and elapsed time are computed but nothing is shown.
            if (FxConfig.isFeatureEnabled(VideoEditorApplication.getInstance())) {
                ToastHelper.showText(draftTips);
            }
        }
    };

}
