/*
 * Carries the parameters of nativeAudioMerge. Entry i of each per-clip list belongs to the same
 * input clip, soundedAudioClipTotalNum counts those clips, and mergedAudioClipPath names the
 * output.
 */
package org.melvetor.danmaku.player;

import java.util.ArrayList;

/**
 * Parameters of one native audio merge: the clips to put on one track, their places, trims and
 * volumes, and the path of the merged result. Times are milliseconds, kept as strings per clip.
 */
public class MergeAudioInfo {
	// 合并后的音频路径
	public String mergedAudioClipPath = "";
	public ArrayList<String> inputMediaClipPath;
	public ArrayList<String> startTime;
	public ArrayList<String> endTime;
	public ArrayList<String> audioClipDuration;
	// "1" trimmed, "0" whole clip
	public ArrayList<String> audioTrimOrNot;
	public ArrayList<String> trimStartTime;
	public ArrayList<String> trimEndTime;
	public ArrayList<String> InputMediaClipVol;
	public int totoalMergeAudioTime;
	public int soundedAudioClipTotalNum;
	public String oneMinueBlankAudioPath = "";
	public String tmpFileDir = "";
	public int FastExportModeIsEnabled;
	public int isOriginAudioMergeOrNot;
	// 0..1
	public double volume = 1.0;
	/**
	 * The original audio's volume also starts at full, 1.0, the same as volume.
	 */
	public double originAudioVolume = 1.0;
}
