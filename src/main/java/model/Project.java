/*
 * Mutable container of the editor timeline: each list, the title, the theme and the total duration
 * sit in private fields behind getters and setters. Setters keep the given object itself, so later
 * changes to a passed list show through every getter. Many getters are aliases of the same field,
 * so one list is reachable under several names. Lists start null, and only clearTimelineEffects
 * empties a list in place.
 */
package model;

import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxTitleEntity;

/**
 * The editor timeline built by TimelineController from a MediaDatabase: clips, effects, texts,
 * stickers, sounds and theme, with times in seconds. Lists stay null until set.
 */
public class Project {
	/**
	 * Public mute flags set independently of one another; no method of this class reads or changes
	 * them.
	 */
	public boolean isVideosMute;
	public boolean isVideosMuteExceptSoundArea;
	public boolean isVideosMuteAdjustVolume;

	private ArrayList<VideoClip> videoClips;
	private ArrayList<TimelineEffect> clipEffects;
	private ArrayList<TimelineEffect> transitions;
	private ArrayList<TextOverlay> textOverlays;
	private ArrayList<TextOverlay> subtitles;
	private ArrayList<FxStickerEntity> stickers5;
	private ArrayList<FxStickerEntity> stickers20;
	private ArrayList<FxStickerEntity> stickers21;
	// GIF stickers (type 22) are not built by TimelineController, so this stays null.
	private ArrayList<FxStickerEntity> stickers22;
	private List<U3dOverlay> u3dOverlays;
	private ArrayList<MusicClip> musicClips;
	private ArrayList<VoiceClip> voiceClips;
	private ArrayList<SoundClip> soundClips;
	// Sound ranges merged into one list; video audio is kept only inside them.
	private ArrayList<MusicClip> mergedRanges;
	private FxTitleEntity titleEntity;
	private FxThemeConfig themeEntity;
	// Transition id applied to every clip, or -1 to use each clip's own.
	private int effectId = -1;
	/**
	 * Total length in seconds, 0 until setTotalDuration runs.
	 */
	private float totalDuration;

	public Project getProject() {
		// Returns this same object, not a copy.
		return this;
	}

	public ArrayList<VideoClip> getVideoClips() {
		return videoClips;
	}

	/**
	 * Alias of getVideoClips; getClipList and getVideoClipList below return the same list too.
	 */
	public ArrayList<VideoClip> getClips() {
		return videoClips;
	}

	public ArrayList<VideoClip> getClipList() {
		return videoClips;
	}

	public ArrayList<VideoClip> getVideoClipList() {
		return videoClips;
	}

	/**
	 * Stores the reference as given; passing null makes every clip getter return null.
	 */
	public void setVideoClips(ArrayList<VideoClip> videoClips) {
		this.videoClips = videoClips;
	}

	public ArrayList<TimelineEffect> getClipEffects() {
		return clipEffects;
	}

	public ArrayList<TimelineEffect> getTimelineEffects() {
		return clipEffects;
	}

	public void setClipEffects(ArrayList<TimelineEffect> clipEffects) {
		this.clipEffects = clipEffects;
	}

	public void clearTimelineEffects() {
		// A null list is left null; otherwise the same list object is emptied, so anyone holding
		// it sees it empty.
		if (clipEffects != null) {
			clipEffects.clear();
		}
	}

	public ArrayList<TimelineEffect> getTransitionEffects() {
		return transitions;
	}

	public void setTransitions(ArrayList<TimelineEffect> transitions) {
		this.transitions = transitions;
	}

	public ArrayList<TextOverlay> getTextOverlays() {
		return textOverlays;
	}

	/**
	 * Same list as getTextOverlays, typed as List.
	 */
	public List<TextOverlay> getTexts() {
		return textOverlays;
	}

	public void setTextOverlays(ArrayList<TextOverlay> textOverlays) {
		this.textOverlays = textOverlays;
	}

	public ArrayList<TextOverlay> getSubtitles() {
		return subtitles;
	}

	public void setSubtitles(ArrayList<TextOverlay> subtitles) {
		this.subtitles = subtitles;
	}

	public ArrayList<FxStickerEntity> getStickers5() {
		return stickers5;
	}

	/**
	 * Same list as getStickers5.
	 */
	public List<FxStickerEntity> getStickers() {
		return stickers5;
	}

	public void setStickers5(ArrayList<FxStickerEntity> stickers5) {
		this.stickers5 = stickers5;
	}

	public ArrayList<FxStickerEntity> getStickers20() {
		return stickers20;
	}

	/**
	 * Same list as getStickers20.
	 */
	public List<FxStickerEntity> getDoodleStickers() {
		return stickers20;
	}

	public void setStickers20(ArrayList<FxStickerEntity> stickers20) {
		this.stickers20 = stickers20;
	}

	public ArrayList<FxStickerEntity> getStickers21() {
		return stickers21;
	}

	/**
	 * Same list as getStickers21.
	 */
	public List<FxStickerEntity> getEmojiStickers() {
		return stickers21;
	}

	public void setStickers21(ArrayList<FxStickerEntity> stickers21) {
		this.stickers21 = stickers21;
	}

	public List<FxStickerEntity> getGifStickers() {
		return stickers22;
	}

	public List<U3dOverlay> getU3dOverlays() {
		return u3dOverlays;
	}

	public void setU3dOverlays(List<U3dOverlay> u3dOverlays) {
		this.u3dOverlays = u3dOverlays;
	}

	public ArrayList<MusicClip> getMusicClips() {
		return musicClips;
	}

	public void setMusicClips(ArrayList<MusicClip> musicClips) {
		this.musicClips = musicClips;
	}

	public ArrayList<VoiceClip> getVoiceClips() {
		return voiceClips;
	}

	public void setVoiceClips(ArrayList<VoiceClip> voiceClips) {
		this.voiceClips = voiceClips;
	}

	public ArrayList<SoundClip> getSoundClips() {
		return soundClips;
	}

	public void setSoundClips(ArrayList<SoundClip> soundClips) {
		this.soundClips = soundClips;
	}

	public ArrayList<MusicClip> getMergedRanges() {
		return mergedRanges;
	}

	/**
	 * Same merged list as getMergedRanges.
	 */
	public ArrayList<MusicClip> getVideoVolumeClips() {
		return mergedRanges;
	}

	public void setMergedRanges(ArrayList<MusicClip> mergedRanges) {
		this.mergedRanges = mergedRanges;
	}

	public FxTitleEntity getTitleEntity() {
		return titleEntity;
	}

	/**
	 * Alias of getTitleEntity.
	 */
	public FxTitleEntity getTitle() {
		return titleEntity;
	}

	public void setTitleEntity(FxTitleEntity titleEntity) {
		this.titleEntity = titleEntity;
	}

	public FxThemeConfig getThemeEntity() {
		return themeEntity;
	}

	/**
	 * Alias of getThemeEntity.
	 */
	public FxThemeConfig getThemeConfig() {
		return themeEntity;
	}

	public void setThemeEntity(FxThemeConfig themeEntity) {
		this.themeEntity = themeEntity;
	}

	public int getEffectId() {
		// No method of this class assigns effectId, so this returns the initial -1.
		return effectId;
	}

	public float getTotalDuration() {
		return totalDuration;
	}

	/**
	 * Alias of getTotalDuration.
	 */
	public float getDuration() {
		return totalDuration;
	}

	public void setTotalDuration(float totalDuration) {
		this.totalDuration = totalDuration;
	}
}
