/*
 * Holds a project in memory for the screens to change. addClip reads each file's facts into a
 * MediaClip, and a current-clip index follows inserts and removals. The duration, orientation and
 * audio queries walk the clip list in timeline order. A clip's place on the timeline is the sum of
 * the played lengths before it, and upCameraClipAudio uses this to place camera sound. The lists
 * are returned as the live objects, so changes made through them change the project.
 */
package org.dradelor.videoeditor.database;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.download.VideoFormatChecker;
import app.image.ImageUtils;
import com.obsavel.videoeditor.activity.Tools;

import model.FxSoundEntity;
import model.FxThemeConfig;
import model.U3dOverlay;

/**
 * A slideshow project as the editor stores it: the clips, the music and voice tracks, stickers,
 * texts, U3D effects, sound effects, the theme and the output settings (times in milliseconds).
 * The lists other than the clips are null until something is added to them.
 */
public class MediaDatabase implements Serializable {

	/** Display time of an image clip. */
	private static final int IMAGE_DURATION = 3000;

	/** -1 until chosen; 0 landscape, 1 square, 2 portrait. */
	public int videoMode = -1;
	public boolean squareModeEnabled;
	public int background_color;
	/** Volume of the music and voice players, 0 to 1. */
	public float f_music = 1.0f;
	public boolean isVideosMute;
	public boolean isVideosMuteExceptSoundArea;
	public boolean isVideosMuteAdjustVolume;
	public boolean isExecution;

	private final String workDir;
	private final String tempDir;
	private ArrayList<MediaClip> clipArray = new ArrayList<MediaClip>();
	/**
	 * Index into clipArray, or -1 for none; getCurrentClip returns null for an out-of-range value
	 * instead of failing.
	 */
	private int currentClipIndex = -1;
	/** -1 while the project's clips have not been converted. */
	private int convertType = -1;
	private ArrayList<SoundEntity> soundList;
	private ArrayList<SoundEntity> voiceList;
	private ArrayList<FxStickerEntity> stickerList;
	private ArrayList<FxStickerEntity> drawStickerList;
	private ArrayList<FxStickerEntity> waterMarkStickerList;
	private ArrayList<TextEntity> textList;
	private ArrayList<U3dOverlay> fxU3DEntityList;
	private ArrayList<FxSoundEntity> fxSoundEntityList;
	private FxTitleEntity titleEntity;
	private FxThemeConfig fxThemeU3DEntity;

	/**
	 * @param workDir folder of the project's own files
	 * @param tempDir folder of its temporary files
	 */
	public MediaDatabase(String workDir, String tempDir) {
		this.workDir = workDir;
		this.tempDir = tempDir;
	}

	/**
	 * Adds the file at path as a clip, reading its size, rotation and, for a video, its length
	 * and frame rate. An image is shown for IMAGE_DURATION.
	 *
	 * @param loadType "image", "video", or "image/video" to tell them apart by the file name
	 * @param addToEnd add after the last clip, else before the first
	 * @param isAppendClip the clip is a theme's opening or closing clip
	 * @param isCameraClip the clip was recorded by the camera
	 * @param setCurrent make the new clip the current clip
	 */
	public void addClip(String path, String loadType, boolean addToEnd,
			boolean isAppendClip, boolean isCameraClip, boolean setCurrent) {
		MediaClip clip = new MediaClip();
		clip.path = path;
		clip.isAppendClip = isAppendClip;
		clip.clipType = isCameraClip ? 1 : 0;
		// With "image/video" the file name decides; any loadType other than "video" is treated as
		// an image.
		boolean isVideo = loadType.equals("image/video") ? VideoFormatChecker.isVideoFile(path)
				: loadType.equals("video");
		int[] info;
		if (isVideo) {
			clip.mediaType = VideoEditData.VIDEO_TYPE;
			info = ImageUtils.getVideoSize(path);
			clip.duration = readVideoDuration(path);
			clip.ffVideoRate = (int) Tools.getVideoFPS(path);
		} else {
			clip.mediaType = VideoEditData.IMAGE_TYPE;
			info = ImageUtils.getImageInfo(path);
			clip.duration = IMAGE_DURATION;
		}
		// info holds width, height and rotation. A 1920x1080 video with rotation 90 is stored as
		// 1080 wide and 1920 high, because 90 % 180 is not 0; rotation 180 keeps 1920x1080.
		clip.video_rotate = info[2];
		if (info[2] % 180 != 0) {
			clip.video_w_real = info[1];
			clip.video_h_real = info[0];
		} else {
			clip.video_w_real = info[0];
			clip.video_h_real = info[1];
		}
		// A new clip is untrimmed: it plays from 0 to its full duration, which is 3000 for an
		// image.
		clip.startTime = 0;
		clip.endTime = clip.duration;

		// Inserting at 0 moves every clip up one place, so without setCurrent the current index is
		// raised to keep pointing at the same clip: index 2 becomes 3. Adding at the end shifts
		// nothing.
		int index = addToEnd ? clipArray.size() : 0;
		clipArray.add(index, clip);
		if (setCurrent) {
			currentClipIndex = index;
		} else if (!addToEnd && currentClipIndex >= 0) {
			currentClipIndex++;
		}
	}

	/**
	 * Reads the length in milliseconds from the file's metadata. It returns 0 when the key is
	 * missing or the retriever fails, so an unreadable file still becomes a clip.
	 */
	private static int readVideoDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(
					MediaMetadataRetriever.METADATA_KEY_DURATION);
			return duration == null ? 0 : Integer.parseInt(duration);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return 0;
		} finally {
			// The retriever is released on every path. release declares IOException, so a failure
			// there is only logged, and the value already chosen is still returned.
			try {
				retriever.release();
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	public ArrayList<MediaClip> getClipArray() {
		return clipArray;
	}

	/** null when index is out of range. */
	public MediaClip getClip(int index) {
		if (index < 0 || index >= clipArray.size()) {
			return null;
		}
		return clipArray.get(index);
	}

	public void setCurrentClip(int index) {
		currentClipIndex = index;
	}

	/** null when the current index is out of range. */
	public MediaClip getCurrentClip() {
		return getClip(currentClipIndex);
	}

	/** Keeps the current clip index within the clip list after clips were removed. */
	public void updateIndex() {
		// Only an index past the end is lowered, to the last clip. Emptying the list gives -1, and
		// a negative index is left unchanged.
		if (currentClipIndex >= clipArray.size()) {
			currentClipIndex = clipArray.size() - 1;
		}
	}

	/**
	 * Returns {Integer type, ArrayList<MediaClipBean> displayed clip sizes, Boolean is1080p}. The
	 * type is 0 when every clip is landscape, 1 square, 2 portrait, and 3 when they differ;
	 * is1080p is true when a video's shorter side is at least 1080.
	 */
	public Object[] getClipType() {
		ArrayList<MediaClipBean> beans = new ArrayList<MediaClipBean>();
		// -1 means no clip has been seen yet. The first clip sets the type, and any later clip
		// with another orientation changes it to 3, where it stays. A landscape 1920x1080 followed
		// by a square 1080x1080 gives 3; an empty project ends as 0.
		int type = -1;
		boolean is1080p = false;
		for (MediaClip clip : clipArray) {
			MediaClipBean bean = new MediaClipBean();
			bean.width = clip.getWidthReal();
			bean.height = clip.getHeightReal();
			if (bean.width > bean.height) {
				bean.orientationType = 0;
			} else if (bean.width == bean.height) {
				bean.orientationType = 1;
			} else {
				bean.orientationType = 2;
			}
			if (type == -1) {
				type = bean.orientationType;
			} else if (type != bean.orientationType) {
				type = 3;
			}
			// Only videos count: a 1080x1920 portrait video has a shorter side of 1080 and counts,
			// while a 3000x2000 image does not.
			if (clip.mediaType == VideoEditData.VIDEO_TYPE
					&& Math.min(bean.width, bean.height) >= 1080) {
				is1080p = true;
			}
			beans.add(bean);
		}
		if (type == -1) {
			type = 0;
		}
		return new Object[] { type, beans, is1080p };
	}

	public int getConvertType() {
		return convertType;
	}

	/** Sum of the clips' played lengths. */
	public int getTotalDuration() {
		int total = 0;
		for (MediaClip clip : clipArray) {
			total += playDuration(clip);
		}
		return total;
	}

	/** The trim range of the clip, or its whole duration when untrimmed. */
	private static int playDuration(MediaClip clip) {
		// An endTime that is not after startTime counts as untrimmed. Start 1000 and end 4000 give
		// 3000; start 0 and end 0 give the whole duration.
		if (clip.endTime > clip.startTime) {
			return clip.endTime - clip.startTime;
		}
		return clip.duration;
	}

	/** Whether the project sounds: an unmuted video clip, or any music, voice or sound effect. */
	public boolean hasAudio() {
		// Muted videos do not count, but the music, voice and effect lists still do.
		if (!isVideosMute) {
			for (MediaClip clip : clipArray) {
				if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
					return true;
				}
			}
		}
		return (soundList != null && soundList.size() > 0)
				|| (voiceList != null && voiceList.size() > 0)
				|| (fxSoundEntityList != null && fxSoundEntityList.size() > 0);
	}

	/**
	 * Puts the sound of every camera video clip into the sound list, over the clip's place on
	 * the timeline and trimmed like the clip, in place of the camera sounds already there. It
	 * plays at full volume and silences the clip's own track there (musicset_video 0).
	 */
	public void upCameraClipAudio() {
		// Created here so the loop and the adds below always have a list to work on.
		if (soundList == null) {
			soundList = new ArrayList<SoundEntity>();
		}
		// The iterator's remove is used because removing inside a for-each loop would throw
		// ConcurrentModificationException. Removing the old camera sounds first means repeated
		// calls replace them instead of adding duplicates.
		Iterator<SoundEntity> iterator = soundList.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().isCamera) {
				iterator.remove();
			}
		}
		// time is where the current clip starts on the timeline. Take clips of 3000, 5000 and 4000
		// ms, where the second is a camera video trimmed to 1000..6000. That clip gets a sound
		// placed at 3000 to 8000 that plays its file from 1000 to 6000.
		int time = 0;
		for (MediaClip clip : clipArray) {
			int length = playDuration(clip);
			if (clip.clipType == 1 && clip.mediaType == VideoEditData.VIDEO_TYPE) {
				SoundEntity sound = new SoundEntity();
				sound.isCamera = true;
				sound.path = clip.path;
				sound.local_path = clip.path;
				sound.start_time = clip.startTime;
				sound.end_time = clip.startTime + length;
				sound.duration = clip.duration;
				sound.gVideoStartTime = time;
				sound.gVideoEndTime = time + length;
				soundList.add(sound);
			}
			// Every clip advances time, not only camera clips, so later sounds stay lined up with
			// their clips.
			time += length;
		}
	}

	public void addSoundEntity(SoundEntity sound) {
		if (soundList == null) {
			soundList = new ArrayList<SoundEntity>();
		}
		soundList.add(sound);
	}

	/** The music tracks. */
	public ArrayList<SoundEntity> getSoundList() {
		return soundList;
	}

	/** The recorded voice tracks. */
	public ArrayList<SoundEntity> getVoiceList() {
		return voiceList;
	}

	/**
	 * The stickers of one effect type: 5 stickers, 20 drawings, 21 watermarks; null for any
	 * other type.
	 */
	public ArrayList<FxStickerEntity> getStickerList(int type) {
		// Only these three types have lists; the result is null for any other type, and also for a
		// type whose list was never created.
		switch (type) {
		case 5:
			return stickerList;
		case 20:
			return drawStickerList;
		case 21:
			return waterMarkStickerList;
		default:
			return null;
		}
	}

	public ArrayList<FxStickerEntity> getStickerList() {
		return stickerList;
	}

	public ArrayList<FxStickerEntity> getDrawStickerList() {
		return drawStickerList;
	}

	public ArrayList<FxStickerEntity> getWaterMarkStickerList() {
		return waterMarkStickerList;
	}

	/** Removes the first sticker of the type whose resName equals resName (null matches null). */
	public void deleteSticker(String resName, int type) {
		ArrayList<FxStickerEntity> list = getStickerList(type);
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			String name = list.get(i).resName;
			// The match treats two nulls as equal. The method stops at the first hit, so any
			// duplicates stay in the list.
			if (resName == null ? name == null : resName.equals(name)) {
				list.remove(i);
				return;
			}
		}
	}

	public ArrayList<TextEntity> getTextList() {
		return textList;
	}

	public ArrayList<U3dOverlay> getFxU3DEntityList() {
		return fxU3DEntityList;
	}

	public List<FxSoundEntity> getFxSoundEntityList() {
		return fxSoundEntityList;
	}

	public FxTitleEntity getTitleEntity() {
		return titleEntity;
	}

	public FxThemeConfig getFxThemeU3DEntity() {
		return fxThemeU3DEntity;
	}

	/**
	 * Sets the U3D theme (null for none).
	 *
	 * @param applyFilter give every clip the theme's filter
	 * @param applyBackgroundColor take the theme's background colour
	 * @param updateIndex run updateIndex() first
	 */
	public void initThemeU3D(FxThemeConfig theme, boolean applyFilter,
			boolean applyBackgroundColor, boolean updateIndex) {
		// The index is corrected before the theme changes, when the caller asks for it.
		if (updateIndex) {
			updateIndex();
		}
		// Stored before the null check, so passing null clears the theme and leaves clip filters
		// and the background colour untouched.
		fxThemeU3DEntity = theme;
		if (theme == null) {
			return;
		}
		if (applyFilter) {
			for (MediaClip clip : clipArray) {
				clip.fxFilterEntity.filterId = theme.filterId;
			}
		}
		if (applyBackgroundColor) {
			background_color = theme.backgroundColor;
		}
	}

}
