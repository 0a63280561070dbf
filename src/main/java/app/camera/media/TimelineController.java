/*
 * Turns the edit state held in a MediaDatabase into a Project timeline that the attached
 * PreviewView renders. setMediaDatabase stores the database and runs initData, which rebuilds
 * every list in a fixed order. Video clips come first. Clip effects come next and fix each clip's
 * start and end times and the project's total duration. Text, subtitle, sticker and 3D overlay
 * lists follow, then music, voice and sound clips cut to that total, and finally the merged sound
 * ranges. Stored millisecond times become seconds, and overlay positions saved against the view
 * size they were edited in are rescaled to the current view.
 */
package app.camera.media;

import android.content.Context;
import android.os.Handler;

import app.camera.store.PreviewView;
import app.dialog.PaletteRenderer;
import app.log.AppLog;
import app.util.ClipStartComparator;
import app.util.DeepCopyUtil;
import app.util.FileUtils;

import com.obsavel.videoeditor.VideoEditorApplication;

import fx.FxConfig;
import fx.MediaType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.FxSoundEntity;
import model.MusicClip;
import model.Project;
import model.SoundClip;
import model.TextOverlay;
import model.TimelineEffect;
import model.U3dOverlay;
import model.VideoClip;
import model.VoiceClip;

import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

import app.image.ImageUtils;

/**
 * Builds the timeline data (clips, effects, texts, stickers, sounds) from a MediaDatabase
 * and hands it to the preview view.
 */
public class TimelineController{
    /**
     * Fixed render width in pixels; zero or less makes the builders and getViewSize read the
     * render view's live width instead.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Preview that renders the built Project and receives this controller as its effect source;
     * builders that need view geometry return with an empty list when it or its render view is
     * null.
     */
    PreviewView host = null;

    /**
     * Project that every builder fills; getTimelineData recreates it when null and builds it
     * lazily.
     */
    private Project timelineData = null;
    Context context = null;
    /**
     * Source of the edit state; while null, every builder returns without reading anything.
     */
    MediaDatabase mediaDatabase = null;

	/**
	 * When 2, clips take their trim bounds from the temporary trim fields instead of the committed
	 * start and end times.
	 */
	private int trimMode = 0;
	/**
	 * When set, the next getClipStartTime call is routed to getSelectedClipStartTime, which clears
	 * this flag, so the redirect applies to one call.
	 */
	boolean isSelectMediaClip = false;
	boolean isSelectClip = false;

    /**
     * Receives an empty message after buildStickerList has changed or deleted sticker data.
     */
    Handler handler;

    /**
     * Registers this controller with the view as its effect source; nothing is built until
     * setMediaDatabase supplies a database.
     */
    public TimelineController(Context context, PreviewView view,Handler handler){
        // The stored context comes from the application singleton, not from the constructor
        // argument.
        this.context = VideoEditorApplication.getInstance().getApplicationContext();
        host = view;
        this.handler = handler;
        this.timelineData = new Project();

        if(view != null)
        {
            view.setEffectSource(this);
        }
    }


    /**
     * Fills mergedRanges with the union of the time spans covered by music, voice and sound clips,
     * but only in mute-except-sound-area mode; otherwise the list is just cleared. It reads those
     * three lists from timelineData, so it must run after they are rebuilt. Example: spans [1,3],
     * [2,5] and [7,8] give [1,5] and [7,8]. A span that starts exactly where the open range ends
     * is merged, because only a strictly later start closes the range: [1,3] and [3,4] give [1,4].
     */
    private void collectMergedRanges(ArrayList<MusicClip> mergedRanges)
    {
        if(mergedRanges != null && mediaDatabase != null)
        {
            mergedRanges.clear();
            // The mute flags are copied into the project here and again in each audio builder, so
            // whichever runs last decides the values.
            timelineData.isVideosMute = mediaDatabase.isVideosMute;
            timelineData.isVideosMuteExceptSoundArea = mediaDatabase.isVideosMuteExceptSoundArea;
            timelineData.isVideosMuteAdjustVolume = mediaDatabase.isVideosMuteAdjustVolume;
            if(timelineData.isVideosMuteExceptSoundArea)
            {
                // A separate list keeps the sort below from reordering the project's own music
                // list.
                ArrayList<MusicClip> copyList = new ArrayList<MusicClip>();
                ArrayList<MusicClip> volumeList = timelineData.getMusicClips();
                if(volumeList != null && volumeList.size() > 0)
                {
                    copyList.addAll(volumeList);
                }
                ArrayList<VoiceClip> volumeList2 = timelineData.getVoiceClips();
                if(volumeList2 != null)
                {
                    int listLength = volumeList2.size();
                    for(int i=0; i<listLength; i++)
                    {
                        VoiceClip tmpObj = volumeList2.get(i);
                        // Voice and sound clips are wrapped as MusicClips carrying only their
                        // times, so all three kinds share one sort and one merge.
                        MusicClip tmpSound = new MusicClip();
                        tmpSound.gVideoStartTime = tmpObj.gVideoStartTime;
                        tmpSound.gVideoEndTime = tmpObj.gVideoEndTime;

                        copyList.add(tmpSound);
                    }
                }
                ArrayList<SoundClip> volumeList3 = timelineData.getSoundClips();
                if(volumeList3 != null)
                {
                    int listLength = volumeList3.size();
                    for(int i=0; i<listLength; i++)
                    {
                        SoundClip tmpObj = volumeList3.get(i);
                        MusicClip tmpSound = new MusicClip();
                        tmpSound.gVideoStartTime = tmpObj.gVideoStartTime;
                        tmpSound.gVideoEndTime = tmpObj.gVideoEndTime;

                        copyList.add(tmpSound);
                    }
                }

                //音频列表排序
                Collections.sort(copyList, new ClipStartComparator(1));
                // The merge loop relies on copyList being ordered by gVideoStartTime; an
                // out-of-order span could start a new range that overlaps one already emitted.
                int listLength = copyList.size();
                float mergedRangeStart = 0f;
                float mergedRangeEnd = 0f;
                for(int i=0; i<listLength; i++)
                {
                    // The first span seeds the open range.
                    if(i == 0)
                    {
                        mergedRangeStart = copyList.get(i).gVideoStartTime;
                        mergedRangeEnd = copyList.get(i).gVideoEndTime;
                    }
                    else
                    {
                        // A gap after the open range closes it and starts a new range from this
                        // span.
                        if(copyList.get(i).gVideoStartTime > mergedRangeEnd)
                        {
                            MusicClip tmpSound = new MusicClip();
                            tmpSound.gVideoStartTime = mergedRangeStart;
                            tmpSound.gVideoEndTime = mergedRangeEnd;

                            mergedRanges.add(tmpSound);

                            mergedRangeStart = copyList.get(i).gVideoStartTime;
                            mergedRangeEnd = copyList.get(i).gVideoEndTime;
                        }
                        else
                        {
                            // An overlapping span only widens the open range when it ends later; a
                            // span inside the range changes nothing.
                            if(copyList.get(i).gVideoEndTime > mergedRangeEnd)
                            {
                                mergedRangeEnd = copyList.get(i).gVideoEndTime;
                            }
                        }
                    }
                    // The last span flushes the open range; with no spans the loop never runs and
                    // the list stays empty.
                    if(i == listLength - 1)
                    {
                        MusicClip tmpSound = new MusicClip();
                        tmpSound.gVideoStartTime = mergedRangeStart;
                        tmpSound.gVideoEndTime = mergedRangeEnd;

                        mergedRanges.add(tmpSound);
                    }
                }
            }
        }
    }


    //初始化数据
    private void initData(){
        // Rebuilds every list of the Project from mediaDatabase. The order is required:
        // buildClipEffects needs the video clips, the audio builders cut clips to the total
        // duration that buildClipEffects sets, and collectMergedRanges reads the finished audio
        // lists.
        AppLog.info("TestClass", "Init TestClass.initData()");
        AppLog.info("TimeTag", "TestClass.initData begin");
        // While the host is still initializing, the call returns and the previous lists are kept
        // as they are.
        if(host != null && host.isInitRunning()){
            return;
        }
        // The existing list objects are fetched before the rebuild so that each is cleared and
        // refilled in place; only a null list is replaced by a new one.
        ArrayList<VideoClip> mediaClips = timelineData.getVideoClips();
        ArrayList<TextOverlay> titleList = timelineData.getTextOverlays();
        ArrayList<TimelineEffect> clipEffects = timelineData.getClipEffects();
        ArrayList<TimelineEffect> transitions = timelineData.getTransitionEffects();

        timelineData.clearTimelineEffects();

        ArrayList<FxStickerEntity> stickers5 = timelineData.getStickers5();
        ArrayList<FxStickerEntity> stickers20 = timelineData.getStickers20();
        ArrayList<TextOverlay> subtitles = timelineData.getSubtitles();
        ArrayList<MusicClip> musicSounds = timelineData.getMusicClips();
        ArrayList<MusicClip> mergedRanges = timelineData.getMergedRanges();
        ArrayList<VoiceClip> voices = timelineData.getVoiceClips();
        ArrayList<SoundClip> fxSounds = timelineData.getSoundClips();
        ArrayList<FxStickerEntity> stickers21 = timelineData.getStickers21();
        List<U3dOverlay> u3dOverlays = timelineData.getU3dOverlays();

        if(mediaClips == null){
            mediaClips = new ArrayList<VideoClip>();
        }
        // Video clips are rebuilt first because clip effects and total duration are derived from
        // them.
        buildMediaClips(mediaClips);

        timelineData.setVideoClips(mediaClips);

        if(transitions == null){
            transitions = new ArrayList<TimelineEffect>();
        }
        // Transitions are emptied on every full rebuild before the clip effects are built.
        clearEffectList(transitions);
        timelineData.setTransitions(transitions);

        if(clipEffects == null){
            clipEffects = new ArrayList<TimelineEffect>();
        }
        // Override 0 rebuilds the clip segments and appends transitions; it also sets the total
        // duration that the audio builders below read.
        buildClipEffects(clipEffects, 0);
        timelineData.setClipEffects(clipEffects);

        if(titleList == null){
            titleList = new ArrayList<TextOverlay>();
        }
        buildTextList(titleList);
        timelineData.setTextOverlays(titleList);

        if(subtitles == null){
            subtitles = new ArrayList<TextOverlay>();
        }
        buildSubtitleList(subtitles, 2016, true);
        timelineData.setSubtitles(subtitles);

        if(stickers5 == null){
            stickers5 = new ArrayList<FxStickerEntity>();
        }
        // The three sticker lists differ only in the type number used to fetch them from the
        // database.
        buildStickerList(stickers5, 5);
        timelineData.setStickers5(stickers5);

        if(stickers20 == null){
            stickers20 = new ArrayList<FxStickerEntity>();
        }
        buildStickerList(stickers20, 20);
        timelineData.setStickers20(stickers20);

        if(stickers21 == null){
            stickers21 = new ArrayList<FxStickerEntity>();
        }
        buildStickerList(stickers21, 21);
        timelineData.setStickers21(stickers21);

        if(u3dOverlays == null){
            u3dOverlays = new ArrayList<U3dOverlay>();
        }
        buildU3dOverlays(u3dOverlays, 47, true);
        timelineData.setU3dOverlays(u3dOverlays);

        if(musicSounds == null){
            musicSounds = new ArrayList<MusicClip>();
        }
        // The music, voice and sound builders run after buildClipEffects so that the total
        // duration they cut against is current.
        buildMusicList(musicSounds);
        timelineData.setMusicClips(musicSounds);

        if(voices == null){
            voices = new ArrayList<VoiceClip>();
        }
        buildVoiceList(voices);
        timelineData.setVoiceClips(voices);


        if(fxSounds == null){
            fxSounds = new ArrayList<SoundClip>();
        }
        buildFxSounds(fxSounds);
        timelineData.setSoundClips(fxSounds);

        if(mergedRanges == null){
            mergedRanges = new ArrayList<MusicClip>();
        }
        // Must follow the three audio builders, since the merged ranges are computed from their
        // output.
        collectMergedRanges(mergedRanges);
        timelineData.setMergedRanges(mergedRanges);

        if(mediaDatabase != null) {
            timelineData.setTitleEntity(mediaDatabase.getTitleEntity());
			// FxConfig flags are static, so these writes affect every reader of FxConfig, not only
			// this Project.
			FxConfig.ENABLE_SPLASH = (mediaDatabase.squareModeEnabled || (mediaDatabase.videoMode == 1));
            timelineData.setThemeEntity(mediaDatabase.getFxThemeU3DEntity());
        }
        // Update checks are enabled when the theme has a nonzero moveType; when it doesn't, the
        // title's move setting decides.
        if(timelineData.getThemeEntity() != null && timelineData.getThemeEntity().moveType != 0){
			FxConfig.ENABLE_UPDATE_CHECK = true;
		}else{
			FxConfig.ENABLE_UPDATE_CHECK = false;

			//如果主题没有,查看标题信息
			if(timelineData.getTitleEntity() != null && timelineData.getTitleEntity().getMove() != FxTitleEntity.Move.NONE){
				FxConfig.ENABLE_UPDATE_CHECK = true;
			}else{
				FxConfig.ENABLE_UPDATE_CHECK = false;
			}
		}
        AppLog.info("TimeTag", "TestClass.initData end");
    }


    //构建转场和特效列表
    /**
     * @param clipEffects
     * @param override 0重建所有effect,1只重建片段特效,2只加入转场特效.
     * */
    private void buildClipEffects(ArrayList<TimelineEffect> clipEffects, int override){
        // curTime is the running timeline position in seconds. Each clip gets a segment entry with
        // effectID 0, and a clip with a transition also gets a transition entry before it. An
        // image transition adds time: images 3s and 2s with a 1s transition give [0,3], transition
        // [3,4] and segment [4,6], total 6. A video transition overlaps the clip: a 5s video
        // instead gives transition [3,4] and segment [4,8], total 8, and the clip starts at 3.
        float curTime = 0;

        if(clipEffects == null){
            return;
        }
        // The list is cleared in every mode, so override 2 leaves only the transitions. With no
        // video clips, overrides 0 and 1 return here with the list empty, no transitions appended
        // and the total duration unchanged.
        clipEffects.clear();
        if(0 == override  || 1 == override){
            ArrayList<VideoClip> mediaClips = timelineData.getVideoClips();
            if(mediaClips == null || mediaClips.size() == 0)
            {
                return;
            }
            // ArrayList.clone copies only the list, so the time fields written to fme below update
            // the project's own VideoClip objects.
            ArrayList<VideoClip> copyList = (ArrayList<VideoClip>)(mediaClips.clone());

            int listLength = copyList.size();
            boolean isAppendClip = false;
            if(listLength >0 ){
                // When the first clip is an append clip, transitions are taken only from index 2
                // on; otherwise from index 1 on. Either way i - 1 is a valid index inside the
                // block.
                isAppendClip = copyList.get(0).isAppendClip;
            }
            for(int i = 0; i < listLength; i = i + 1)
            {
                VideoClip fme = copyList.get(i);
                if(isAppendClip && (i > 1) && fme.hasEffect || !isAppendClip && (i > 0) && fme.hasEffect)
                {
                    TimelineEffect fcto = new TimelineEffect();
                    // A project-wide effect id other than -1 overrides each clip's own transition
                    // id.
                    if(timelineData.getEffectId()!= -1)
                    {
                        fcto.effectID = timelineData.getEffectId();
                    }
                    else if(-1 != fme.effectID)
                    {
                        fcto.effectID = fme.effectID;
                    }
                    if(fme.effectPath != null)
                    {
                        fcto.effectPath = fme.effectPath;
                    }
                    fcto.effectMode = fme.effectMode;
                    // A transition entry is added only when it has an id or a path to play.
                    if(-1 != fcto.effectID || fcto.effectPath != null)
                    {
                        fcto.clipEntity0 = copyList.get(i - 1);
                        fcto.clipEntity1 = fme;
                        fcto.effectType = 2;
                        if (MediaType.Image == fme.type)
                        {
                            fcto.startTime = curTime;
                            curTime += fme.effectDuration;
                            fcto.endTime = curTime;
                        }
                        else
                        {
                            fcto.startTime = curTime;
                            // A video transition is capped at the clip's duration, and the cap is
                            // written back to the clip, so later reads of effectDuration see the
                            // capped value.
                            if ((fme.effectDuration > fme.duration))
                            {
                                fme.effectDuration = fme.duration;
                            }
                            fcto.endTime = curTime + fme.effectDuration;
                        }
                        clipEffects.add(fcto);

                        fme.gVideoEffectStartTime = fcto.startTime;
                        fme.gVideoEffectEndTime = fcto.endTime;
                    }
                }

                // Every clip gets a segment entry, whether or not it has a transition.
                TimelineEffect fcto = new TimelineEffect();
                fcto.effectID = 0;
                fcto.clipEntity0 = fme;
                fcto.effectType = 2;
                fcto.effectMode = 0;
                if (MediaType.Image == fme.type)
                {
                    fcto.startTime = curTime;
                }
                else if(isAppendClip && (i > 1) && fme.hasEffect || !isAppendClip && (i > 0) && fme.hasEffect)
                {
                    fcto.startTime = curTime + fme.effectDuration;
                }
                else
                {
                    fcto.startTime = curTime;
                }

                // The segment end becomes the new running time, and after the last clip it is the
                // total duration.
                curTime += fme.duration;
                fcto.endTime = curTime;
                clipEffects.add(fcto);
                // A clip with a transition is located from the start of its transition; the others
                // from their segment start.
                if(fme.gVideoEffectStartTime > 0f){
                    fme.gVideoClipStartTime = fme.gVideoEffectStartTime;
                }else{
                    fme.gVideoClipStartTime = fcto.startTime;
                }
                fme.gVideoClipEndTime = fcto.endTime;
            }
            timelineData.setTotalDuration(curTime);
        }

        // Transitions are appended after all segment entries, so segments keep their clip order at
        // the front of the list.
        if(0 == override || 2 == override)
        {
            ArrayList<TimelineEffect> transitions = timelineData.getTransitionEffects();
            if (transitions != null && transitions.size() > 0)
            {
                clipEffects.addAll(transitions);
            }
        }
    }

	/**
	 * Converts the database's sound effect entities into SoundClips measured in seconds. Entries
	 * are dropped when they are empty, when they start at or after the total duration, or when
	 * less than 0.01s remains after cutting. The output is cleared before the source list is
	 * checked, so a null source leaves it empty.
	 */
	private void buildFxSounds(ArrayList<SoundClip> fxSounds) {
		if(fxSounds == null || mediaDatabase == null){
			return;
		}
		fxSounds.clear();

        timelineData.isVideosMute = mediaDatabase.isVideosMute;
        timelineData.isVideosMuteExceptSoundArea = mediaDatabase.isVideosMuteExceptSoundArea;
        timelineData.isVideosMuteAdjustVolume = mediaDatabase.isVideosMuteAdjustVolume;
        
		List<FxSoundEntity> list = mediaDatabase.getFxSoundEntityList();
		if(list == null) {
			return;
		}

		// Reads the total that buildClipEffects set earlier in initData.
		float totalDuration = getTimelineData().getTotalDuration();

		int length = list.size();
		for(int i=0; i <length; i++){
			FxSoundEntity entity = list.get(i);
			// Stored times are whole milliseconds; an entry whose start is not before its end is
			// skipped.
			int start = entity.gVideoStartTime;
			int end = entity.gVideoEndTime;
			if(start >= end){
				continue;
			}
			SoundClip fxSound = new SoundClip();
			fxSound.srcPath = entity.path;
			fxSound.gVideoStartTime = start/1000f;
			fxSound.gVideoEndTime = end/1000f;
			fxSound.soundDuration = entity.duration/1000f;
			fxSound.loop = entity.isLoop;
			fxSound.trimStartTime = entity.start_time/1000f;
			// Trim end 0 marks an untrimmed tail: with duration 10000 ms and a trim of 0 to 10000
			// it becomes 0, while a trim of 2000 to 8000 gives 8.0.
			if(entity.duration == (entity.end_time - entity.start_time)){
				fxSound.trimEndTime = 0;
			}else{
				fxSound.trimEndTime = entity.end_time/1000f;
			}
			// The volume fraction is scaled and truncated: 0.8 gives sound 80 and video 20. With
			// volume_fixed the sound is capped at 50, but the video share stays at 20.
			int sound_volume = (int)(entity.volume*100);
			fxSound.soundVolume = sound_volume;
			fxSound.videoVolume = 100-sound_volume;
			if (entity.volume_fixed && sound_volume > 50) {
				fxSound.soundVolume = 50;
			}

			// Example with a 10s total: a clip from 12s is dropped, one ending at 15s is cut to
			// 10s, and one left shorter than 0.01s is dropped.
			if(fxSound.gVideoStartTime >= totalDuration){
				continue;
			}
			if(fxSound.gVideoEndTime > totalDuration){
				fxSound.gVideoEndTime = totalDuration;
			}

			if(fxSound.gVideoEndTime - fxSound.gVideoStartTime < 0.01){
				continue;
			}
			fxSounds.add(fxSound);
		}
	}

	//构建U3d特效
	private void buildU3dOverlays(List<U3dOverlay> u3dOverlays,int type,boolean isDrag){
		// Rebuilds the 3D overlays from the database, rescaled from the view size each was edited
		// in to the current size. Example: edited at 720x1280 with offset (360,640), shown at
		// 540x960: both ratios are 0.75, the offset becomes (270,480) and fxScale is multiplied by
		// 0.75. Position uses each axis's own ratio, while scale uses the smaller ratio.
		if(u3dOverlays == null){
			return;
		}
		u3dOverlays.clear();
		if (mediaDatabase == null) {
			return;
		}
		ArrayList<U3dOverlay> list = mediaDatabase.getFxU3DEntityList();
		if (list == null || list.size() < 1) {
			return;
		}

		if(host == null || host.getRenderView() == null){
			return;
		}
		int dw;
		// A fixed viewWidth or viewHeight above zero wins over the render view's live size.
		if(viewWidth <= 0){
			dw = host.getRenderView().getWidth();
		}else{
			dw = viewWidth;
		}

		int dh;
		if(viewHeight <= 0){
			dh = host.getRenderView().getHeight();
		}else{
			dh = viewHeight;
		}

		float xDelta = host.getRenderView().getX();
		float yDelta = host.getRenderView().getY();
		final int lenght = list.size();
		if(lenght > 0){
			// Entries are taken from the result of DeepCopyUtil.deepCopy, and the rescaled objects
			// from that result are what get added.
			for(U3dOverlay fxu3DEntity: (ArrayList<U3dOverlay>)DeepCopyUtil.deepCopy(list)){
				if (fxu3DEntity.endTime <= fxu3DEntity.startTime) {
					continue;
				}
				// Fade display is reset to 0 on every rebuild.
				fxu3DEntity.fxIsFadeShow = 0;
				// A width of 0 means no edit size was recorded; the current size is adopted, so
				// both ratios become 1 and the overlay keeps its stored offset and scale.
				if(fxu3DEntity.fxModifyViewWidth == 0){
					fxu3DEntity.fxModifyViewWidth = dw;
					fxu3DEntity.fxModifyViewHeight = dh;
				}
				float widthRatio = dw / (float)fxu3DEntity.fxModifyViewWidth;
				float heightRatio = dh / (float)fxu3DEntity.fxModifyViewHeight;
				float ratioxy = (float)fxu3DEntity.offset_x / (float)fxu3DEntity.fxModifyViewWidth;
				float ratioyx = (float)fxu3DEntity.offset_y / (float)fxu3DEntity.fxModifyViewHeight;
				//以缩放最小值缩放
				float scaleRatio = Math.min(widthRatio, heightRatio);
				fxu3DEntity.offset_x = (dw * ratioxy);
				fxu3DEntity.offset_y = (dh * ratioyx);
				fxu3DEntity.fxScale = fxu3DEntity.fxScale * scaleRatio;
				u3dOverlays.add(fxu3DEntity);


			}
		}
	}


	private void clearEffectList(ArrayList<TimelineEffect> transitions){
		if(transitions == null){
			return;
		}

		transitions.clear();
	}

    /**
     * Converts each database MediaClip into a VideoClip. Some fixes are written back into the
     * database clip itself: a missing transition entity, negative trim bounds, a cache path whose
     * image can't be measured, and measured cache image dimensions.
     */
    private void buildMediaClips(ArrayList<VideoClip> mediaClips){
        if(mediaClips == null || mediaDatabase == null){
            return;
        }
        ArrayList<MediaClip> temoList = mediaDatabase.getClipArray();
        if(temoList == null){
            return;
        }
        mediaClips.clear();
        int length = temoList.size();
        for( int i = 0; i < length ; i++){
            VideoClip fme = new VideoClip();

            MediaClip tempInfo =  temoList.get(i);
            // Null entries are skipped, so a VideoClip's index can be lower than its database
            // index, while the hasEffect test below still uses the database index.
            if(tempInfo == null){
                continue;
            }

            // A missing transition entity is replaced so that the transition fields read below are
            // never read from null.
            if(tempInfo.fxTransEntityNew == null){
                tempInfo.fxTransEntityNew = new FxTransEntityNew();
            }
            if(tempInfo.mediaType == VideoEditData.IMAGE_TYPE)
            {
                fme.type = MediaType.Image;
            }
            else
            {
                fme.type = MediaType.Video;
            }
            fme.path = tempInfo.path;
            fme.cacheImagePath = tempInfo.cacheImagePath;
            fme.isAppendClip = tempInfo.isAppendClip;
            fme.u3dEffectEntityPinP = tempInfo.u3dEffectEntityPinP;
            // A negative start is treated as 0 and a negative end as the full duration; both are
            // saved back to the database clip.
            if(tempInfo.startTime < 0)
            {
                tempInfo.startTime = 0;
            }

            if(tempInfo.endTime < 0)
            {
                tempInfo.endTime = tempInfo.duration;
            }
            if(trimMode == 2)
            {
                fme.trimStartTime = tempInfo.trimTempstartTime/1000f;
                fme.trimEndTime = tempInfo.trimTempendTime/1000f;
            }
            else
            {
                fme.trimStartTime = tempInfo.startTime/1000f;
                fme.trimEndTime = tempInfo.endTime/1000f;
            }
            if(fme.trimEndTime > fme.trimStartTime)
            {
                // Example: a trim from 1500 ms to 4000 ms gives a duration of 2.5s; when the end
                // is not after the start, the clip's full duration is used instead.
                fme.duration = fme.trimEndTime - fme.trimStartTime;
            }
            else
            {
                fme.duration = tempInfo.duration/1000f;
            }
            fme.effectDuration = tempInfo.fxTransEntityNew.duration;
            fme.effectID = tempInfo.fxTransEntityNew.transId ;

            fme.effectPath = tempInfo.fxTransEntityNew.effectPath;
            fme.effectMode = tempInfo.fxTransEntityNew.effectMode;
            // The first clip never gets hasEffect; any later clip gets it when it has a transition
            // id other than -1 or a path.
            if((i != 0) && ((fme.effectID != -1) || (fme.effectPath != null))){
                fme.hasEffect = true;
            }else{
                fme.hasEffect = false;
            }
            // The assignment inside the condition stores the filter id, and the filter counts as
            // present whenever that id is not -1.
            if((fme.fiterEffectID = tempInfo.fxFilterEntity.filterId) == -1){
                fme.hasFiterEffect = false;
            }else{
                fme.hasFiterEffect = true;
            }
			// Image size is resolved in steps: first the cache image's recorded size, then the
			// measured cache file. If both are zero, the cache is dropped and the original's
			// recorded size is used. Without a cache file, the original's recorded size is used,
			// or its measured size when that is zero.
			if (fme.type == MediaType.Image)
			{
				int imWidth = 0;
				int imHeight = 0;
				int[] imsize;
				if(fme.cacheImagePath != null && FileUtils.isFileExist(fme.cacheImagePath)){
					imWidth = tempInfo.getCachePictrueRealWidth();
					imHeight = tempInfo.getCachePictrueRealHeight();
					if( imWidth == 0 || imHeight == 0){
						imsize = ImageUtils.getImageSize(tempInfo.cacheImagePath);
						imWidth = imsize[0];
						imHeight = imsize[1];
						if( imWidth == 0 || imHeight == 0){
							// The cache path is cleared on both objects, so the rest of the build
							// and the database both fall back to the original image.
							tempInfo.cacheImagePath = null;
							fme.cacheImagePath = null;
							imWidth = tempInfo.getWidthReal();
							imHeight = tempInfo.getHeightReal();
						}else{
							// Measured dimensions are saved on the database clip so that a later
							// build can skip measuring.
							tempInfo.video_w_real_cache_image = imWidth;
							tempInfo.video_h_real_cache_image = imHeight;
						}
					}
				}else{
					imWidth = tempInfo.getWidthReal();
					imHeight = tempInfo.getHeightReal();
					if( imWidth == 0 || imHeight == 0){
						imsize = ImageUtils.getImageSize(tempInfo.path);
						imWidth = imsize[0];
						imHeight = imsize[1];
					}
				}

				fme.width = imWidth;
				fme.height = imHeight;

                fme.topleftXLoc = tempInfo.topleftXLoc;
                fme.topleftYLoc = tempInfo.topleftYLoc;
                fme.adjustWidth = tempInfo.adjustWidth;
                fme.adjustHeight = tempInfo.adjustHeight;
                fme.picWidth = tempInfo.picWidth;
                fme.picHeight = tempInfo.picHeight;
                // rotationNew is video_rotate plus 360 minus lastRotation, with no modulo: 90 and
                // 90 give 360.
                fme.rotationNew =  tempInfo.video_rotate + (360 - tempInfo.lastRotation);
				AppLog.info("MediaPin","pic mediaClip.topleftXLoc="+tempInfo.topleftXLoc+"mediaClip.topleftYLoc="+tempInfo.topleftYLoc
						+"adjustWidth="+tempInfo.adjustWidth+"adjustHeight="+tempInfo.adjustHeight+ "fxMediaClipEntity.rotationNew = " +fme.rotationNew);

            }else{
                fme.width = tempInfo.getWidthReal();
                fme.height = tempInfo.getHeightReal();
				fme.topleftXLoc = tempInfo.topleftXLoc;
				fme.topleftYLoc = tempInfo.topleftYLoc;
				fme.adjustWidth = tempInfo.adjustWidth;
				fme.adjustHeight = tempInfo.adjustHeight;
                // For video, picWidth and picHeight are the real frame size, while images carry
                // their stored picture size.
                fme.picWidth = tempInfo.getWidthReal();
                fme.picHeight = tempInfo.getHeightReal();
                fme.rotationNew =   tempInfo.video_rotate + ( 360 - tempInfo.lastRotation);
                fme.video_rotation = tempInfo.video_rotate;
				AppLog.info("MediaPin","video mediaClip.topleftXLoc="+tempInfo.topleftXLoc+"mediaClip.topleftYLoc="+tempInfo.topleftYLoc
						+"adjustWidth="+tempInfo.adjustWidth+"adjustHeight="+tempInfo.adjustHeight+
						"fxMediaClipEntity.rotationNew = " +fme.rotationNew+"fxMediaClipEntity.video_rotation = " +fme.video_rotation);

            }
            fme.rotation = tempInfo.video_rotate;
            fme.userChangeRotation = tempInfo.rotate_changed;
            // userRotation starts equal to the stored rotation on every rebuild.
            fme.userRotation = fme.rotation;

            mediaClips.add(fme);
        }
    }

    /**
     * Converts the database sound list into MusicClips in seconds, with the same skip and cut
     * rules as buildFxSounds. Here the output is cleared only after the source list is found
     * non-null, so a null source leaves the previous music clips in place.
     */
    private void buildMusicList(ArrayList<MusicClip> musicSounds){
        if(musicSounds == null || mediaDatabase == null){
            return;
        }
        //获取音乐数据
        timelineData.isVideosMute = mediaDatabase.isVideosMute;
        timelineData.isVideosMuteExceptSoundArea = mediaDatabase.isVideosMuteExceptSoundArea;
        timelineData.isVideosMuteAdjustVolume = mediaDatabase.isVideosMuteAdjustVolume;
        ArrayList<SoundEntity> list = mediaDatabase.getSoundList();
        if(list == null) {
            return;
        }
        musicSounds.clear();
        int length = list.size();
        SoundEntity entity = null;
        for(int i = 0; i < length ; i++){
            entity = list.get(i);
            int start = entity.gVideoStartTime;
            int end = entity.gVideoEndTime;
            if(start >= end){
                continue;
            }
            MusicClip sound = new MusicClip();
            sound.musicId = entity.soundId;
            sound.dstPath = entity.path;
            sound.srcPath = entity.local_path;
            sound.loop = entity.isLoop;
            sound.trimStartTime = entity.start_time/1000f;
            if(entity.duration == (entity.end_time - entity.start_time)){
                sound.trimEndTime = 0;
            }else{
                sound.trimEndTime = entity.end_time/1000f;
            }
            sound.gVideoStartTime = start/1000f;
            sound.gVideoEndTime = end/1000f;
            // musicset_video is a percentage split: 30 gives video 30 and music 70.
            sound.videoVolume = entity.musicset_video;
            sound.musicVolume = 100-entity.musicset_video;
            sound.musicDuration = entity.duration/1000f;
            // The total is read on each pass, and it is the value buildClipEffects set earlier.
            float totalDuration = getTimelineData().getTotalDuration();
            if(sound.gVideoStartTime >= totalDuration){
                continue;
            }

            if(sound.gVideoEndTime > totalDuration){
                sound.gVideoEndTime = totalDuration;
            }

            if(sound.gVideoEndTime - sound.gVideoStartTime < 0.01){
                continue;
            }
            musicSounds.add(sound);
        }

    }

    /**
     * Rebuilds one sticker category as new FxStickerEntity objects, rescaled to the current view
     * and shifted by the leading append clip's duration. Entries with neither a path nor a
     * resource id are deleted from the database. The handler is told once, at the end, when
     * anything was changed or deleted.
     */
    private void buildStickerList(ArrayList<FxStickerEntity> stickers, int type){
        if(stickers == null){
            return;
        }
        stickers.clear();
        if (mediaDatabase == null) {
            return;
        }
        ArrayList<FxStickerEntity> list = mediaDatabase.getStickerList(type);
        if (list == null || list.size() == 0) {
            return;
        }

        if(host == null || host.getRenderView() == null){
            return;
        }


        int dw;
        if(viewWidth <= 0){
            dw = host.getRenderView().getWidth();
        }else{
            dw = viewWidth;
        }

        int dh;
        if(viewHeight <= 0){
            dh = host.getRenderView().getHeight();
        }else{
            dh = viewHeight;
        }



        //获取偏移值
        float xDelta = host.getRenderView().getX();
        float yDelta = host.getRenderView().getY();
        boolean isNeedSave = false;
        // The first database clip decides the time offset, so the clip array must be non-empty by
        // this point.
        MediaClip dftMd = (MediaClip)mediaDatabase.getClipArray().get(0);
        float offset = 0;
        // Example: an append clip of 3000 ms shifts a sticker shown from 1s to 4s so that it runs
        // from 4s to 7s.
        if (dftMd.isAppendClip) {	//如果是片尾的时候,需要把片尾头的时长认为加上
            offset =  dftMd.duration/1000f;
        }
        for (FxStickerEntity sticker : (ArrayList<FxStickerEntity>)DeepCopyUtil.deepCopy(list)) {
            if (sticker.endTime <= sticker.startTime) {
                continue;
            }
            FxStickerEntity fxStickerEntity = new FxStickerEntity();

			fxStickerEntity.path = sticker.path;
			// A sticker with a resource id but no name keeps its resource id and sets the save
			// flag. Other stickers get resId 0, unless they are named WaterMark with a positive
			// id.
			if(sticker.resName == null && sticker.resId>0){
				sticker.resName ="";
				fxStickerEntity.resId = sticker.resId;
				isNeedSave = true;
			}else{
				fxStickerEntity.resId = 0;
			}
			if("WaterMark".equals(sticker.resName) && sticker.resId >0){
				fxStickerEntity.resId = sticker.resId;
			}

			// A sticker with no path and no resource id is removed from the database by name and
			// type, and then skipped.
			if(fxStickerEntity.path == null && fxStickerEntity.resId == 0){
				//说明该条数据有问题,删除
				mediaDatabase.deleteSticker(sticker.resName, type);
                isNeedSave = true;
				continue;
			}
            fxStickerEntity.resName = sticker.resName;
            fxStickerEntity.startTime = sticker.startTime + offset;
            fxStickerEntity.endTime = sticker.endTime + offset;
			fxStickerEntity.stickerInitWidth = sticker.stickerInitWidth;
			fxStickerEntity.stickerInitHeight = sticker.stickerInitHeight;
            // No recorded edit size means the current size and position are adopted, giving ratios
            // of 1.
            if(sticker.stickerModifyViewWidth == 0){
                sticker.stickerModifyViewWidth = dw;
                sticker.stickerModifyViewHeight = dh;
                sticker.stickerModifyViewPosX = xDelta;
                sticker.stickerModifyViewPosY = yDelta;
            }
            float widthRatio = dw / (float)sticker.stickerModifyViewWidth;
            float heightRatio = dh / (float)sticker.stickerModifyViewHeight;
            float ratioxy = (float)sticker.stickerPosX / (float)sticker.stickerModifyViewWidth;
            float ratioyx = (float)sticker.stickerPosY / (float)sticker.stickerModifyViewHeight;
            // Both axes scale by the smaller ratio, which keeps the aspect ratio. Example: edited
            // at 1080x1920, a 200x100 sticker at (540,960) shown at 720x1920 has ratios 0.667 and
            // 1, so it becomes 133x67 at (360,960).
            float scalerx = Math.min(widthRatio, heightRatio);
            float scalery = Math.min(widthRatio, heightRatio);
            fxStickerEntity.stickerWidth = (scalerx * sticker.stickerWidth);
            fxStickerEntity.stickerHeight = (scalery * sticker.stickerHeight);
            fxStickerEntity.stickerPosX = (dw * ratioxy);
            fxStickerEntity.stickerPosY = (dh * ratioyx);


            fxStickerEntity.stickerRotation = sticker.stickerRotation;
			fxStickerEntity.stickerInitRotation = sticker.stickerInitRotation;
            fxStickerEntity.themeName = sticker.themeName;
            // The drag path list is assigned by reference, not copied.
            fxStickerEntity.moveDragList = sticker.moveDragList;

            stickers.add(fxStickerEntity);
        }

        //贴纸数据有变动,通知handler
        if(isNeedSave)
		handler.sendEmptyMessage(37);
    }

    /**
     * Builds subtitle overlays from the text entries whose effectMode is 1; buildTextList reads
     * the same list and takes effectMode 0. Like plain texts, they are shifted by the leading
     * append clip's duration and rescaled to the current view, and here the subtitle scale is also
     * multiplied by the smaller ratio.
     */
    private void buildSubtitleList(ArrayList<TextOverlay> textOverlays, int type, boolean isDrag){
        if(textOverlays == null){
            return;
        }
        textOverlays.clear();
        if (mediaDatabase == null) {
            return;
        }
        ArrayList<TextEntity> list = mediaDatabase.getTextList();
        if (list == null || list.size() < 1) {
            return;
        }
        if(host == null || host.getRenderView() == null){
            return;
        }
        int dw;
        if(viewWidth <= 0){
            dw = host.getRenderView().getWidth();
        }else{
            dw = viewWidth;
        }

        int dh;
        if(viewHeight <= 0){
            dh = host.getRenderView().getHeight();
        }else{
            dh = viewHeight;
        }
        float xDelta = host.getRenderView().getX();
        float yDelta = host.getRenderView().getY();

        ArrayList<TextEntity> deepList = (ArrayList<TextEntity>)DeepCopyUtil.deepCopy(list);
        final int listLenght = deepList.size();
        if(listLenght > 0){
            MediaClip dftMd = (MediaClip)mediaDatabase.getClipArray().get(0);
            float offset = 0;
            if (dftMd.isAppendClip) {	//如果是片尾的时候,需要把片尾头的时长认为加上
                offset =  dftMd.duration/1000f;
            }
            for (TextEntity textEntity: deepList) {
                //subtitel_overlay
                if(textEntity.effectMode != 1 || textEntity.endTime <= textEntity.startTime){
                    continue;
                }
                // Fade display is reset on the copy, so every overlay built here starts with the
                // value 0.
                textEntity.subtitleIsFadeShow = 0;
                TextOverlay textOverlay = new TextOverlay();
                textOverlay.content = textEntity.title;

                // Colors 1 to 36 are looked up by index in the palette table; any other value, 0
                // included, is used as the color itself.
                if(textEntity.color>0&&textEntity.color<=36){
                    textOverlay.textColor = PaletteRenderer.colorTable[textEntity.color];
                }else{
                    textOverlay.textColor = textEntity.color;
                }
                textOverlay.textFontType = textEntity.font_type;
                textOverlay.textSize = 1.0f;
                // The stored rotation is rounded to the nearest whole value.
                textOverlay.textRotation = Math.round(textEntity.rotate_rest);
                if(textEntity.textModifyViewWidth == 0){
                    textEntity.textModifyViewWidth = dw;
                    textEntity.textModifyViewHeight = dh;
                    textEntity.textModifyViewPosX = xDelta;
                    textEntity.textModifyViewPosY = yDelta;
                }
                float widthRatio = dw / (float)textEntity.textModifyViewWidth;
                float heightRatio = dh / (float)textEntity.textModifyViewHeight;
                float ratioxy = (float)textEntity.offset_x / (float)textEntity.textModifyViewWidth;
                float ratioyx = (float)textEntity.offset_y / (float)textEntity.textModifyViewHeight;
                float scaleRatio = Math.min(widthRatio, heightRatio);

                textOverlay.textPosX = (dw * ratioxy);
                textOverlay.textPosY = (dh * ratioyx);
                // Font size and subtitle scale both use the smaller ratio, so text keeps its
                // proportions when the aspect ratio changes.
                textOverlay.textFontSize = textEntity.size * scaleRatio;
                textOverlay.startTime = textEntity.startTime + offset;
                textOverlay.endTime = textEntity.endTime + offset;
                textOverlay.moveDragList = textEntity.moveDragList;
                textOverlay.effectMode = textEntity.effectMode;

                textOverlay.subtitleEditorTime = textEntity.subtitleEditorTime;
                textOverlay.subtitleU3dPath = textEntity.subtitleU3dPath;
                textOverlay.subtitleTextPath = textEntity.subtitleTextPath;

                textOverlay.subtitleIsFadeShow = textEntity.subtitleIsFadeShow;
                textOverlay.scale = textEntity.subtitleScale * scaleRatio;
                AppLog.info("SubtitleByStyle","dbg initSubtitleStyleListMult() textEntity.subtitleIsFadeShow:"
                        + textOverlay.subtitleIsFadeShow);
                AppLog.info("SubtitleByStyle","dbg initSubtitleStyleListMult() textEntity.textPosX:"
                        + textOverlay.textPosX+" | "+textOverlay.textPosY);
                textOverlays.add(textOverlay);
            }
        }
    }


    /**
     * Builds plain text overlays from the entries whose effectMode is 0. Timing, color and
     * position follow the same rules as buildSubtitleList, but scale stays fixed at 1.0 and only
     * the font size is rescaled. The database check comes before the list is cleared, so with no
     * database the previous overlays stay.
     */
    private void buildTextList(ArrayList<TextOverlay> textOverlays){
        if(mediaDatabase == null ){
            return;
        }
        if(textOverlays == null){
            return;
        }
        textOverlays.clear();
        if (mediaDatabase == null) {
            return;
        }
        ArrayList<TextEntity> list = mediaDatabase.getTextList();
        if (list == null || list.size() < 1) {
            return;
        }
        if(host == null || host.getRenderView() == null){
            return;
        }
        int dw;
        if(viewWidth <= 0){
            dw = host.getRenderView().getWidth();
        }else{
            dw = viewWidth;
        }

        int dh;
        if(viewHeight <= 0){
            dh = host.getRenderView().getHeight();
        }else{
            dh = viewHeight;
        }
        float xDelta = host.getRenderView().getX();
        float yDelta = host.getRenderView().getY();

        ArrayList<TextEntity> deepList = (ArrayList<TextEntity>)DeepCopyUtil.deepCopy(list);
        final int listLenght = deepList.size();
        if(listLenght > 0){
            MediaClip dftMd = (MediaClip)mediaDatabase.getClipArray().get(0);
            float offset = 0;
            if (dftMd.isAppendClip) {	//如果是片尾的时候,需要把片尾头的时长认为加上
                offset =  dftMd.duration/1000f;
            }
            for (TextEntity textEntity: deepList) {
                if(textEntity.effectMode != 0 || textEntity.endTime <= textEntity.startTime){
                    continue;
                }
                TextOverlay textOverlay = new TextOverlay();
                textOverlay.content = textEntity.title;

                if(textEntity.color>0 && textEntity.color<=36){
                    textOverlay.textColor = PaletteRenderer.colorTable[textEntity.color];
                }else{
                    textOverlay.textColor = textEntity.color;
                }
                textOverlay.textFontType = textEntity.font_type;
                textOverlay.textSize = 1.0f;
                textOverlay.textRotation = Math.round(textEntity.rotate_rest);
                textOverlay.scale = 1.0f;
                if(textEntity.textModifyViewWidth == 0){
                    textEntity.textModifyViewWidth = dw;
                    textEntity.textModifyViewHeight = dh;
                    textEntity.textModifyViewPosX = xDelta;
                    textEntity.textModifyViewPosY = yDelta;
                }
                float widthRatio = dw / (float)textEntity.textModifyViewWidth;
                float heightRatio = dh / (float)textEntity.textModifyViewHeight;
                float ratioxy = (float)textEntity.offset_x / (float)textEntity.textModifyViewWidth;
                float ratioyx = (float)textEntity.offset_y / (float)textEntity.textModifyViewHeight;
                float scaleRatio = Math.min(widthRatio, heightRatio);

                textOverlay.textPosX = (dw * ratioxy);
                textOverlay.textPosY = (dh * ratioyx);
                textOverlay.textFontSize =textEntity.size *  scaleRatio;
                textOverlay.startTime = textEntity.startTime + offset;
                textOverlay.endTime = textEntity.endTime + offset;
                textOverlay.moveDragList = textEntity.moveDragList;
                textOverlay.effectMode = textEntity.effectMode;
                textOverlays.add(textOverlay);
            }
        }
    }

    /**
     * Converts the database voice list into VoiceClips in seconds, splitting volume by
     * musicset_video as the music builder does. Voices are cut to the total duration, and those
     * shorter than 0.01s afterwards are dropped. A null source list leaves the previous voices in
     * place, because clearing happens after that check.
     */
    private void buildVoiceList(ArrayList<VoiceClip> voices){
        if(voices == null || mediaDatabase == null){
            return;
        }
        //获取音乐数据
        timelineData.isVideosMute = mediaDatabase.isVideosMute;
        timelineData.isVideosMuteExceptSoundArea = mediaDatabase.isVideosMuteExceptSoundArea;
        timelineData.isVideosMuteAdjustVolume = mediaDatabase.isVideosMuteAdjustVolume;
        ArrayList<SoundEntity> list = mediaDatabase.getVoiceList();
        if(list == null) {
            return;
        }
        voices.clear();
        final int length = list.size();
        SoundEntity entity = null;
        for(int i = 0; i < length ; i++){
            entity = list.get(i);
            int start = entity.gVideoStartTime;
            int end = entity.gVideoEndTime;
            if(start >= end){
                continue;
            }
            VoiceClip voice = new VoiceClip();
            voice.srcPath = entity.path;
            voice.gVideoStartTime = start/1000f;
            voice.gVideoEndTime = end/1000f;
            voice.videoVolume = entity.musicset_video;
            voice.voiceVolume = 100-entity.musicset_video;
            voice.voiceDuration = entity.duration/1000f;
            float totalDuration = getTimelineData().getTotalDuration();
            if(voice.gVideoStartTime >= totalDuration){
                continue;
            }
            if(voice.gVideoEndTime > totalDuration){
                voice.gVideoEndTime = totalDuration;
            }

            if(voice.gVideoEndTime - voice.gVideoStartTime < 0.01){
                continue;
            }
            voices.add(voice);
        }
    }

    //获取当前显示的主数据
    public Project getTimelineData(){
        // Builds the project lazily: initData runs only when a database is set and the video clip
        // list is still null. The builders that initData calls reach this method only after
        // setVideoClips has run.
        AppLog.info("TestClass", "Init TestClass.getFxMediaDatabase entry");
        if(timelineData == null){
            timelineData = new Project();
        }
        if(mediaDatabase != null && timelineData.getVideoClips() == null){
            AppLog.info("TestClass", "Init TestClass.getFxMediaDatabase ");
            initData();
        }
        return timelineData;
    }

    //获取当前界面的Size
    public int getViewSize(boolean isWidth){
        // The fallback reads the host's render view directly, so the host and its render view must
        // exist when no fixed size is set.
        if(isWidth){
            if(viewWidth > 0){
                return viewWidth;
            }else{
                return host.getRenderView().getWidth();
            }
        }else{
            if(viewHeight > 0){
                return viewHeight;
            }else{
                return host.getRenderView().getHeight();
            }
        }
    }

    //根据时间获取clip数据
    public int getClipIndexAtTime( float time)
    {
        // Finds the clip index by adding up clip lengths in order, counting an image transition as
        // extra time and a video transition as overlap, as buildClipEffects does. Example: a 3s
        // image followed by a 2s image with a 1s transition gives [0,3) and [3,6), so time 4.5
        // maps to 1. Negative times, times past the end and exceptions all give 0.
        if( time < 0 ||  timelineData == null)
            return 0;
        int index = 0;
        float sumTime = 0;
        ArrayList<VideoClip> mediaClips = timelineData.getVideoClips();
        if( mediaClips == null)
            return 0;
        int size = mediaClips.size();
        AppLog.info("TestClass", "TestClass.getMediaClipIndexByTime time:"+time+ " size:"+size);
        // Any exception during the walk is printed, and the method returns 0.
        try{
            for(int i=0;i<size;i++)
            {
                VideoClip videoClip = mediaClips.get(i);
                float start = sumTime;
                //转场
                if( i > 0 &&  videoClip.hasEffect &&  MediaType.Image == videoClip.type){
                    start +=  videoClip.effectDuration;
                }
                //本次片段持续时间
                start += videoClip.duration;
                if( time >= sumTime && time < start){
                    return i;
                }
                sumTime = start;
            }
        }catch( Exception e){
            e.printStackTrace();
        }

        return index;
    }

    //根据索引获取clip开始时间
    public float getClipStartTime( int index)
    {
        // Returns the clip start that buildClipEffects stored on the clip; an index out of range
        // or missing data gives 0.
        if( isSelectMediaClip ){
            return getSelectedClipStartTime(index);
        }

        if( index < 0 || timelineData == null)
            return 0f;
        ArrayList<VideoClip> mediaClips = timelineData.getVideoClips();
        if( mediaClips == null)
            return 0f;
        int size = mediaClips.size();
        if( index >= size)
            return 0;
        VideoClip videoClip = mediaClips.get(index);
        return videoClip.gVideoClipStartTime;
    }

    /**
     * Clears isSelectMediaClip and sets isSelectClip, but only once the null checks have passed; a
     * negative index returns 0 and leaves both flags as they were.
     */
    public float getSelectedClipStartTime( int index)
    {
        if( index < 0 || timelineData == null)
            return 0f;
        ArrayList<VideoClip> mediaClips = timelineData.getVideoClips();
        if( mediaClips == null)
            return 0f;
        isSelectMediaClip = false;
        isSelectClip = true;
        int size = mediaClips.size();
        if( index >= size)
            return 0;
        VideoClip videoClip = mediaClips.get(index);
        return videoClip.gVideoClipStartTime;
    }


    //响应初始化信息
    public void setMediaDatabase(MediaDatabase md)
    {
        // Replaces the database and rebuilds at once; while the host is initializing, initData
        // skips the rebuild and the old lists remain.
        AppLog.info("TestClass", "Init TestClass.initData(MediaDatabase)");
        this.mediaDatabase = md;
        if(timelineData == null){
            this.timelineData = new Project();
        }
        initData();
    }

    /**
     * Same as resetDataWithThread with isNeedThreadInitData set to false.
     */
    public void resetData(final boolean isPlugEditor, final int defaultClipIndex) {
        resetDataWithThread(isPlugEditor, defaultClipIndex, false);
    }

    /**
     * Passes the current Project to the host without rebuilding it; callers that need fresh data
     * must call setMediaDatabase first. Does nothing when there is no host.
     */
    public void resetDataWithThread(final boolean isPlugEditor, final int defaultClipIndex, final boolean isNeedThreadInitData){
        AppLog.info("TestClass", "Init TestClass.resetData refresh:" +isPlugEditor+" type:"+defaultClipIndex+" isThread:"+isNeedThreadInitData);
        if(host != null){
            host.resetMediaList(timelineData, isPlugEditor, defaultClipIndex, isNeedThreadInitData);
        }
    }

    public void setSelectClipState(final boolean isSelectClip){
        AppLog.info("TestClass", "TestClass.setSelectClipState this.isSelectClip:" +this.isSelectClip+" isSelectClip:"+isSelectClip);
        this.isSelectClip = isSelectClip;
    }

    /**
     * Setting this to true redirects the next getClipStartTime call, which then resets it to
     * false.
     */
    public void setSelectMediaClipState(final boolean isSelectMediaClip){
        AppLog.info("TestClass", "TestClass.setSelectMediaClipState this.isSelectMediaClip:" +this.isSelectMediaClip+" isSelectMediaClip:"+isSelectMediaClip);
        this.isSelectMediaClip = isSelectMediaClip;
    }
}
