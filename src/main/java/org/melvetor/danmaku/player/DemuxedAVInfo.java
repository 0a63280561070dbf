/*
 * Carries the parameters of nativeAVSplit. Entry i of each per-clip list belongs to clip i, and
 * mediaClipTotalNum counts the clips.
 */
package org.melvetor.danmaku.player;

import java.util.ArrayList;

/**
 * Parameters of one native split of the timeline's video clips into audio and trimmed video
 * files. Times are milliseconds, kept as strings per clip.
 */
public class DemuxedAVInfo {
	public int mediaClipTotalNum;
	public ArrayList<String> inputMediaClipPath;
	public ArrayList<String> outputAudioClipPath;
	public ArrayList<String> outputTrimMediaClipPath;
	// "1" trimmed, "0" whole clip
	public ArrayList<String> mediaClipNeedTrim;
	public ArrayList<String> startTime;
	public ArrayList<String> endTime;
	public ArrayList<String> vidClipsRealTime;
	public ArrayList<String> vidClipsUnCutTime;
	/**
	 * Both start as empty strings rather than null.
	 */
	public String oneMinueBlankAudioPath = "";
	public String tmpFileDir = "";
	public int totoalMergeAudioTime;
}
