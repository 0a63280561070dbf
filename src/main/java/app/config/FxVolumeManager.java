/*
 * Keeps per-segment volume settings for three audio categories (background music, voice and sound
 * effects) and turns them into preview gains and export parameters. Entries arrive through
 * addEntry, which keeps the music and voice lists sorted so that their last element is the segment
 * treated as the final one. During preview, getVideoVolume gives 100 minus the volume of the
 * segment covering a time, and gradualLastMusicVolume starts a thread that fades a MediaPlayer
 * over that final segment. At export, fillMuxInfo copies the same lists into an AudioVideoMuxInfo.
 * setEditor must be called before any method that reads the editor's output time or render time.
 */
package app.config;

import app.camera.store.PreviewView;
import app.log.AppLog;
import app.util.TimeRangeComparator;

import android.media.MediaPlayer;

import fx.FxConfig;

import java.util.ArrayList;
import java.util.Collections;

import model.FxVolumeEntity;
import model.VideoClip;

import org.melvetor.danmaku.player.AudioVideoMuxInfo;
import org.dradelor.videoeditor.database.SoundEntity;

import fx.MediaType;

public class FxVolumeManager {
	private ArrayList<FxVolumeEntity> musicEntries = null;
	private ArrayList<FxVolumeEntity> voiceEntries = null;
	/**
	 * Only cleared, by clearByType(1); nothing in this class adds to it.
	 */
	private ArrayList<FxVolumeEntity> pendingEntries = null;
	private ArrayList<FxVolumeEntity> fxSoundEntries = null;
	private static FxVolumeManager instance;
	private final String tag = "FxVolumeManager";
	private PreviewView editor = null;
	/**
	 * Each fade thread polls the flag for its category, so clearing it stops that thread within
	 * about one 100 ms sleep cycle.
	 */
	private boolean voiceFadeActive = false,musicFadeActive = false;


	public FxVolumeManager() {

	}

	/**
	 * Created lazily on first call; the public constructor still allows separate instances that
	 * share no state with this one.
	 */
	public static FxVolumeManager getInstance() {
		if (instance == null) {
			instance = new FxVolumeManager();
		}
		return instance;
	}

	/**
	 * The same entry object is added to every list the type selects, so type 1 puts one shared
	 * instance into all three lists; a null entry is ignored.
	 */
	public void addEntry(FxVolumeEntity entry,int type/*1:全部 2:音乐 3:语音 4:音效*/) {
		if (entry == null) {
			return;
		}
		if(2== type || 1== type){
			if (musicEntries == null) {
				musicEntries = new ArrayList<FxVolumeEntity>();
			}
			musicEntries.add(entry);
			// Re-sorting after each insert keeps get(size - 1) pointing at the segment that
			// gradualLastMusicVolume and isLastClipFadable treat as last.
			sortEntries(musicEntries);
		}
		if (3== type || 1== type) {
			if (voiceEntries == null) {
				voiceEntries = new ArrayList<FxVolumeEntity>();
			}
			voiceEntries.add(entry);
			sortEntries(voiceEntries);
		}
		if (4== type || 1== type) {
			if (fxSoundEntries == null) {
				fxSoundEntries = new ArrayList<FxVolumeEntity>();
			}
			fxSoundEntries.add(entry);
		}
	}

	public void clearAll() {
		clearByType(1);
	}

	/**
	 * Types follow addEntry's numbering, but type 1 also empties pendingEntries, and only type 4
	 * empties the sound-effect list.
	 */
	public void clearByType(int type) {
		if(2== type || 1== type){
			if(musicEntries!= null){
				musicEntries.clear();
			}
		}
		if (3== type || 1== type) {
			if(voiceEntries!= null){
				voiceEntries.clear();
			}
		}
		if (1== type ) {
			if(pendingEntries!= null){
				pendingEntries.clear();
			}
		}
		if (4== type ) {
			if(fxSoundEntries!= null){
				fxSoundEntries.clear();
			}
		}
	}

	/**
	 * description:判断是否应该作配乐音量调整处理
	 * @return boolean
	 */
	public boolean shouldApplyVolume() {
		boolean result = false;
		// Output time is scaled by 1000 into an int so it can be compared with the summed entry
		// durations below.
		int gVideoTotalTime = (int) (editor.getTotalOutputTime() * 1000.0f);
		int totalTime = 0;
		ArrayList<VideoClip> VideoClipList = editor.getMediaDatabase().getClipList();
		ArrayList<String> volumes = new ArrayList<>();
		boolean allPicture = true;
		// An empty clip list leaves allPicture true, so the method returns true in that case too.
		if (VideoClipList != null) {
			int length = VideoClipList.size();
			for (int i = 0; i < length; i++) {
				VideoClip mediaClip = VideoClipList.get(i);
				if (MediaType.Image != mediaClip.type) {
					allPicture = false;
					break;
				}
			}
			if(allPicture){
				return true;
			}
			if (editor.getMediaDatabase().isVideosMuteExceptSoundArea) {
				return true;
			}
		}

		int musicCount = 0;
		if (musicEntries != null && musicEntries.size() > 0) {
			for(FxVolumeEntity entry : musicEntries){
				musicCount ++;
				// Volumes are collected as distinct strings, so volumes.size() counts the distinct
				// levels across all three categories.
				if(!volumes.contains(entry.volume+"")){
					volumes.add(entry.volume+"");
				}
				totalTime+=(entry.endTime -entry.startTime);
			}
		}
		int voiceCount = 0;
		if (voiceEntries != null && voiceEntries.size() > 0) {
			for(FxVolumeEntity entry : voiceEntries){
				voiceCount ++;
				if(!volumes.contains(entry.volume+"")){
					volumes.add(entry.volume+"");
				}
				totalTime+=(entry.endTime -entry.startTime);
			}
		}
		int fxSoundCount = 0;
		if (fxSoundEntries != null && fxSoundEntries.size() > 0) {
			for(FxVolumeEntity entry : fxSoundEntries){
				fxSoundCount ++;
				if(!volumes.contains(entry.volume+"")){
					volumes.add(entry.volume+"");
				}
				totalTime+=(entry.endTime -entry.startTime);
			}
		}

		// No entries at all, or every entry at the single level 50, means no adjustment is needed.
		if (musicCount + voiceCount + fxSoundCount == 0 || (volumes.size() == 1 && volumes.contains("50"))){
			result = false;
		} else if ((volumes.size() == 1 && musicCount == 0 && voiceCount !=0 && fxSoundCount == 0) || (volumes.size() == 1 && musicCount != 0 && voiceCount ==0 && fxSoundCount == 0) ||
				(volumes.size() == 1 && musicCount == 0 && voiceCount ==0 && fxSoundCount != 0) ) {
			// With one distinct level in a single category, the adjustment is skipped only when
			// the segments cover the whole output, with a 10-unit tolerance; e.g. music-only
			// segments summing to 9995 against a total of 10000 give 10005 >= 10000, so the result
			// is false.
			if(totalTime + 10 >= gVideoTotalTime){
				result = false;
			} else {
				result = true;
			}
		} else {
			result = true;
		}

		return result;
	}

	public int getFxSoundCount() {
		return fxSoundEntries != null ? fxSoundEntries.size() : 0;
	}

	public int getMusicCount() {
		return musicEntries != null ? musicEntries.size() : 0;
	}

	/**
	 * description:获取对应音乐的音量大小
	 * @param time
	 * @param volumeType
	 * @param defaultVolume
	 * @return
	 */
	public int getVideoVolume(int time, int volumeType,int defaultVolume) {
		// Each category takes the first entry whose closed range [startTime, endTime] contains
		// time and yields 100 minus its volume; -1 means no match.
		AppLog.info(tag, "getVideoVolume time:"+time+" volumeType:"+volumeType);
		int bgMusicVolume = -1;
		if (2== volumeType || 1== volumeType) {
			if (musicEntries != null && musicEntries.size() > 0) {
				for (FxVolumeEntity fxVolume : musicEntries) {
					if (fxVolume.startTime <= time && fxVolume.endTime >= time) {
						bgMusicVolume = 100 - fxVolume.volume;
						AppLog.info(tag, "muteErrDebug getVideoVolume music fxVolume:" + fxVolume.toString());
						break;
					}
				}
			}
		}
		int bgVoiceVolume = -1;
		if (3== volumeType || 1== volumeType) {
			if (voiceEntries != null && voiceEntries.size() > 0) {
				for (FxVolumeEntity fxVolume : voiceEntries) {
					if (fxVolume.startTime <= time && fxVolume.endTime >= time) {
						AppLog.info(tag, "muteErrDebug getVideoVolume voice fxVolume:" + fxVolume.toString());
						bgVoiceVolume = 100 - fxVolume.volume;
						break;
					}
				}
			}
		}
		int bgFxSoundVolume = -1;
		if (4== volumeType || 1== volumeType) {
			if (fxSoundEntries != null && fxSoundEntries.size() > 0) {
				for (FxVolumeEntity fxVolume : fxSoundEntries) {
					if (fxVolume.startTime <= time && fxVolume.endTime >= time) {
						AppLog.info(tag, "muteErrDebug getVideoVolume voice fxVolume:" + fxVolume.toString());
						bgFxSoundVolume = 100 - fxVolume.volume;
						break;
					}
				}
			}
		}

		// Music and voice matches combine by taking the lower value; e.g. music at 30 gives 70 and
		// voice at 60 gives 40, so 40 is returned. Sound effects count only when neither of these
		// matched, and defaultVolume is returned when nothing matched.
		if(bgMusicVolume != -1 && bgVoiceVolume != -1){
			return (Math.min(bgMusicVolume,bgVoiceVolume));
		}

		if(bgMusicVolume != -1 ){
			return bgMusicVolume;
		}

		if(bgVoiceVolume != -1 ){
			return bgVoiceVolume;
		}

		if(bgFxSoundVolume != -1 ){
			return bgFxSoundVolume;
		}

		return defaultVolume;
	}

	public int getVoiceCount() {

		return voiceEntries != null ? voiceEntries.size() : 0;
	}

	/**
	 * Null lists count as zero; pendingEntries is not included.
	 */
	public int getTotalCount() {
		int count = 0;
		if(musicEntries!= null){
			count += musicEntries.size();
		}
		if(voiceEntries!= null){
			count += voiceEntries.size();
		}
		if(fxSoundEntries!= null){
			count += fxSoundEntries.size();
		}
		return count;
	}

	/**
	 * description:最后一段音乐的音量渐变
	 * @method
	 * @param player
	 * @param soundEntity
	 * @param soundType
	 * @param volumeType
	 * @return boolean
	 */
	public boolean gradualLastMusicVolume(final MediaPlayer player, final SoundEntity soundEntity,int soundType,int volumeType) {
		AppLog.info(null,"AudioTest FxVolumeManager gradualLastMusicVolume player:"+player+" soundEntity:"+soundEntity);

		// 先让正在运行的渐变线程退出
		try{
			// Clearing the flag and sleeping 100 ms, the same period as the fade loop, lets an
			// earlier fade thread for this category see the flag and exit before a new one starts.
			if(soundType == 1)musicFadeActive = false;
			else if(soundType == 2)voiceFadeActive = false;
			Thread.sleep(100);
		}catch (Exception e){
			e.printStackTrace();
		}

		if (player != null && soundEntity != null) {

			ArrayList<FxVolumeEntity> entries = null;
			// soundType 1 selects music and 2 selects voice; any other value leaves entries null
			// and the method returns false.
			if(soundType == 1){
				entries = musicEntries;
				this.musicFadeActive = true;
			} else if(soundType == 2){
				entries = voiceEntries;
				this.voiceFadeActive = true;
			}

			if(entries == null){
				if(soundType == 1)this.musicFadeActive = false;
				else if(soundType == 2)this.voiceFadeActive = false;
				return false;
			}

			// 获取最后一段音乐
			int musicCount = entries.size();
			if (musicCount <= 0) {
				if(soundType == 1)this.musicFadeActive = false;
				else if(soundType == 2)this.voiceFadeActive = false;
				return false;
			}

			final FxVolumeEntity fxVolumeEntity = entries.get(musicCount - 1);

			AppLog.info(tag,"FxVoumeManager.gradualLastMusicVolume fxVolumeEntity:["+fxVolumeEntity.startTime+","+fxVolumeEntity.endTime+"],soundEntity:["+soundEntity.gVideoStartTime+","+ soundEntity.gVideoEndTime+"]");

			// The fade only applies when the last entry has exactly the same start and end as the
			// sound being played.
			if( fxVolumeEntity.startTime !=  soundEntity.gVideoStartTime || fxVolumeEntity.endTime !=  soundEntity.gVideoEndTime)
			{
				if(soundType == 1)this.musicFadeActive = false;
				else if(soundType == 2)this.voiceFadeActive = false;
				return false;
			}
			// This check always looks at the last music entry, whichever category is being faded.
			if (!isLastClipFadable()){
				if(soundType == 1)this.musicFadeActive = false;
				else if(soundType == 2)this.voiceFadeActive = false;
				return false;
			}

			boolean isFadable =  fxVolumeEntity.hasGradualChange();
			if (!isFadable) {
				if(soundType == 1)this.musicFadeActive = false;
				else if(soundType == 2)this.voiceFadeActive = false;
				return false;
			}


			// Sets the starting gain before the thread runs: volumeType 1 starts silent for a
			// fade-in, and 2 starts at (100 - musicset_video)/100, e.g. 0.7 for 30.
			switch (volumeType) {
				case 1:
					AppLog.info(null,"AudioTest FxVolumeManager gradualLastMusicVolume volume1:"+0);
					player.setVolume(0, 0);
					break;
				case 2:
					AppLog.info(null,"AudioTest FxVolumeManager gradualLastMusicVolume volume2:"+(100 - soundEntity.musicset_video)/100.0f);
					player.setVolume((100 - soundEntity.musicset_video)/100.0f, (100 - soundEntity.musicset_video)/100.0f);
					break;
			}

			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean isUp = true;
					// Any volumeType other than 1 or 2 keeps isUp true and so begins with the
					// fade-in phase.
					switch (volumeType) {
						case 1:
							isUp = true;
							break;
						case 2:
							isUp = false;
							break;
					}
					int gVideoTotalTime = (int) (editor.getTotalOutputTime() * 1000.0f);
					// For music the loop condition tests the flag; for voice the condition is
					// always true and the flag is tested on the next line instead.
					while(soundType != 1 || musicFadeActive){
						if(soundType == 2 && !voiceFadeActive){
							return;
						}
						if(editor == null || player == null){
							if(soundType == 1)musicFadeActive = false;
							else if(soundType == 2)voiceFadeActive = false;
							return;
						}

						int renderTime = (int)(editor.getRenderTime()*1000.0f);
						// The thread ends as soon as the render position leaves the sound's time
						// range, and it clears its flag on the way out.
						if (soundEntity.gVideoStartTime <= renderTime && renderTime <=  soundEntity.gVideoEndTime) {
							AppLog.info(null,"AudioTest FxVolumeManager gradualLastMusicVolume release");
							float volume = 1, rate = 1;
							try {
								if (isUp) {
									int curTime = (renderTime -  soundEntity.gVideoStartTime);
									AppLog.info(null,"AudioTest FxVolumeManager gradualLastMusicVolume-1 curTime:"+curTime);
									// 从0淡入，超过渐变时间后恢复原音量
									if (curTime > fxVolumeEntity.startGradualChangeTime) {
										isUp = false;
									} else {
										// e.g. 500 elapsed of a 2000 fade-in gives rate 0.25.
										rate = curTime * 1.0f / fxVolumeEntity.startGradualChangeTime;
									}
								} else {
									// 接近结尾时淡出到0
									int curTime = Math.min(soundEntity.gVideoEndTime - renderTime, gVideoTotalTime - renderTime);
									AppLog.info(null,"AudioTest FxVolumeManager gradualLastMusicVolume-2 curTime:"+curTime+" soundEndTime:"+ soundEntity.gVideoEndTime+" renderTime:"+renderTime+" videoTotalTime:"+ gVideoTotalTime);
									// Until the remaining time falls below the fade-out length,
									// the gain is left untouched and the loop only waits.
									if(curTime >=fxVolumeEntity.endGradualChangeTime){
										Thread.sleep(100);
										continue;
									}
									rate = curTime * 1.0f / fxVolumeEntity.endGradualChangeTime;
								}
								// Gain is the entry volume scaled by rate into 0..1; e.g. volume
								// 80 at rate 0.25 gives 0.2.
								volume = fxVolumeEntity.volume * rate / 100.0f;
								AppLog.info(null,"AudioTest FxVolumeManager gradualLastMusicVolume player:"+String.valueOf(player)+" volume3:"+volume+" rate:"+rate+" isUp:"+isUp);

								player.setVolume(volume, volume);
								Thread.sleep(100);
							} catch (IllegalStateException ex) {
								AppLog.info(null,"AudioTest FxVolumeManager gradualLastMusicVolume IllegalStateException ");
								ex.printStackTrace();
								if(soundType == 1)musicFadeActive = false;
								else if(soundType == 2)voiceFadeActive = false;
								return ;
							} catch (Exception ex) {
								AppLog.info(null,"AudioTest FxVolumeManager gradualLastMusicVolume Exception ");
								ex.printStackTrace();
								if(soundType == 1)musicFadeActive = false;
								else if(soundType == 2)voiceFadeActive = false;
								return ;
							}
						}else{
							AppLog.info(null,"AudioTest FxVolumeManager gradualLastMusicVolume return rendTime:"+renderTime);
							if(soundType == 1)musicFadeActive = false;
							else if(soundType == 2)voiceFadeActive = false;
							return ;
						}
					}
				}
			}).start();

		}else{
			if(soundType == 1)this.musicFadeActive = false;
			else if(soundType == 2)this.voiceFadeActive = false;
			return false;
		}
		return true;
	}

	public boolean isLastClipFadable(){
		// Fading is only offered when the hardware-encode flag is on.
		if(!FxConfig.ENABLE_HW_ENCODE){
			return false;
		}
		if(musicEntries == null || musicEntries.size() <= 0)
		{
			return false;
		}
		FxVolumeEntity fxVolumeEntity = musicEntries.get(musicEntries.size() - 1);
		int gVideoTotalTime = (int) (editor.getTotalOutputTime() * 1000.0f);
		if (fxVolumeEntity.hasGradualChange()) {
			// The last music segment counts as fadable if it ends no more than 500 before the
			// output's end; e.g. total 60000 and endTime 59600 give -400 + 500 = 100 >= 0, so the
			// result is true.
			int curTime = fxVolumeEntity.endTime - gVideoTotalTime;

			if (curTime + 500 >= 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * description:生成最后一次合成参数
	 * @method
	 * @param data
	 * @return void
	 */
	public void fillMuxInfo(AudioVideoMuxInfo data){
		boolean isShouldApplyVolume = this.shouldApplyVolume();
		boolean isLastFade = this.isLastClipFadable();
		// Gradual volume is enabled from the same check that preview fading uses, with a fixed
		// fade duration of 2000.
		if (isLastFade) {
			data.EnableGradualVolume = 1;
		}else {
			data.EnableGradualVolume = 0;
		}
		data.GraduleVolumeDuration = 2000;
		// The per-segment lists are filled only when shouldApplyVolume says an adjustment is
		// needed; otherwise only the flag is set to 0.
		if(!isShouldApplyVolume){
			data.HaveMultiVolumeAdjust = 0;
		} else {
			data.HaveMultiVolumeAdjust = 1;
			// These counts are the full list sizes, while the loops below copy at most 50 entries
			// per category.
			data.BMVolumeMultiAdjustNum = this.getMusicCount();
			data.BVVolumeMultiAdjustNum = this.getVoiceCount();
			data.FXSoundVolumeMultiAdjustNum = this.getFxSoundCount();
			AppLog.info("JNIMsg","data.FXSoundVolumeMultiAdjustNum = " + data.FXSoundVolumeMultiAdjustNum);

			if(musicEntries!= null){
				int fxVolumeCount = musicEntries.size();
				if (fxVolumeCount > 50) {
					// 最多50段音量
					AppLog.warn(tag,"audio multiple clip nums must not exceed 50");
				}

				// Each entry appends four parallel strings: its volume, its complement 100 -
				// volume for the original audio, and its start and end times; e.g. volume 30 adds
				// "30" and "70". Values are appended to whatever those lists already hold.
				for (int i = 0; i < fxVolumeCount && i < 50; i++) {
					FxVolumeEntity entry = musicEntries.get(i);
					data.BGMusicMultiVolume.add(entry.volume+"");
					data.OrignAudioMultiVolumeToBM.add((100-entry.volume)+"");
					data.BMTrimMultiStartTime.add(entry.startTime+"");
					data.BMTrimMultiEndTime.add(entry.endTime+"");
				}
			}
			if(voiceEntries!= null){
				int fxVolumeCount = voiceEntries.size();
				if (fxVolumeCount > 50) {
					// 最多50段音量
					AppLog.warn(tag,"audio multiple clip nums must not exceed 50");
				}

				for (int i = 0; i < fxVolumeCount && i < 50; i++) {
					FxVolumeEntity entry = voiceEntries.get(i);
					data.BGVoiceMultiVolume.add(entry.volume+"");
					data.OrignAudioMultiVolumeToBV.add((100-entry.volume)+"");
					data.BVTrimMultiStartTime.add(entry.startTime+"");
					data.BVTrimMultiEndTime.add(entry.endTime+"");
				}
			}

			if(fxSoundEntries!= null){
				int fxVolumeCount = fxSoundEntries.size();
				if (fxVolumeCount > 50) {
					// 最多50段音量
					AppLog.warn(tag,"audio multiple clip nums must not exceed 50");
				}

				for (int i = 0; i < fxVolumeCount && i < 50; i++) {
					FxVolumeEntity entry = fxSoundEntries.get(i);
					data.FXSoundMultiVolume.add(entry.volume+"");
					data.OrignAudioMultiVolumeToFX.add((100-entry.volume)+"");
					data.FXSoundTrimMultiStartTime.add(entry.startTime+"");
					data.FXSoundTrimMultiEndTime.add(entry.endTime+"");

				}
			}
		}
	}


	public  void setEditor(PreviewView editor){
		this.editor = editor;
	}
	/**
	 * Type 1 is music and 2 is voice; setting false stops a running fade thread of that category,
	 * and other types are ignored.
	 */
	public void setFadeActive(int type, boolean active){
		if(type == 1)musicFadeActive = active;
		else if(type == 2)voiceFadeActive = active;
	}

	public static void releasePlayer(final MediaPlayer mp){
	}

	/**
	 * 对某个区间列表进行排序
	 */
	public void sortEntries(ArrayList<FxVolumeEntity> tree) {
		Collections.sort(tree,new TimeRangeComparator(1));
	}
}
