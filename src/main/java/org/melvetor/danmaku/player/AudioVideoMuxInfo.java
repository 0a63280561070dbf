/*
 * Carries the settings for mixing a video clip with up to four audio tracks: source and output
 * paths, per-track volume, presence flags, trim times, and lists for multi-segment volume and trim
 * settings. Every field is public and set directly by callers. The lists start null and the counts
 * at zero.
 */
package org.melvetor.danmaku.player;

import fx.FxConfig;

import java.util.ArrayList;

/**
 * videoEncodeType copies FxConfig.videoEncodeType when an instance is created, so a later change
 * to that setting only affects objects made afterwards. The multi-volume and trim lists hold their
 * values as strings, and the presence flags are ints rather than booleans.
 */
public class AudioVideoMuxInfo {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 最大的音量调节次数
	 */
	public static final int MAX_VOLUME_ADJUST_NUMS = 50;
	// 视频剪辑输出的文件路径
	public String videoClipPath = "";
	// 视频剪辑中视频原声输出的音乐路径
	public String originalAudioPath = "";
	// 视频剪辑中的背景音乐路径
	public String bgMusicPath = "";
	// 视频剪辑中的背景配音
	public String bgVoicePath = "";
	// 视频剪辑中的特效音乐路径
	public String fxSoundPath = "";
	// 视频混合输出路径
	public String outputFilePath = "";
	// 视频原声音量,默认为1.0
	public double originalAudioVolume = 1.0;
	// 背景音乐音量,默认为1.0
	public double bgMusicVolume = 1.0;
	// 背景配音音量，默认为1.0
	public double bgVoiceVolume = 1.0;
	// 特效音乐音量,默认为1.0
	public double fxSoundVolume = 1.0;
	// 是否存在视频原声
	public int haveOriginAudioOrNot = 0;
	// 是否存在背景音乐
	public int haveBGMusicOrNot = 0;
	// 是否存在背景配音
	public int haveBGVoiceOrNot = 0;
	// 是否存在特效音乐
	public int haveFXSoundOrNot = 0;
	// 视频开始剪辑的时间
	public int trimStartTime = 0;
	// 视频结束剪辑的时间
	public int trimEndTime = 0;
	// 视频带有剪辑区域的路径
	public String trimVideoClipPath = "";
	// 混合的视频是否旋转
	public int outputRotateOrNot = 0;
	// 原声混音列表
	public ArrayList<String> OrignAudioMultiVolumeToBM = null;
	// 原声混音列表
	public ArrayList<String> OrignAudioMultiVolumeToBV = null;
	// 原声混音列表
	public ArrayList<String> OrignAudioMultiVolumeToFX = null;
	// 背景音乐混音列表
	public ArrayList<String> BGMusicMultiVolume = null;
	// 背景音配音混音列表
	public ArrayList<String> BGVoiceMultiVolume = null;
	// 特效音乐混音列表
	public ArrayList<String> FXSoundMultiVolume = null;
	// 背景音乐混音调节的数量
	public int BMVolumeMultiAdjustNum;
	// 背景配音混音调节的数量
	public int BVVolumeMultiAdjustNum;
	// 特效音乐混音调节的数量
	public int FXSoundVolumeMultiAdjustNum;
	// 是否含有多音量调节
	public int HaveMultiVolumeAdjust;
	// 是否视频全部静音
	public int isVideoMuted;
	// 原声配乐开始剪辑的时间
	public ArrayList<String> BMTrimMultiStartTime = null;
	// 原声配乐剪辑的结束时间
	public ArrayList<String> BMTrimMultiEndTime = null;
	// 背景配音剪辑的开始时间
	public ArrayList<String> BVTrimMultiStartTime = null;
	// 背景配音结束剪辑的时间
	public ArrayList<String> BVTrimMultiEndTime = null;
	// 特效音乐剪辑的开始时间
	public ArrayList<String> FXSoundTrimMultiStartTime = null;
	// 特效音乐剪辑的结束时间
	public ArrayList<String> FXSoundTrimMultiEndTime = null;
	// 是否支持渐变音量
	public int EnableGradualVolume;
	// 原声渐变音量的时长
	public int GraduleVolumeDuration;
	// 合并音频的总时长
	public int TotoalMergeAudioTime;
	// 临时文件路径
	public String tmpFileDir;
	// 视频快速编码类型
	public int videoEncodeType = FxConfig.videoEncodeType;

}
