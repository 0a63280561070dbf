/*
 * Mutable download record whose public fields the download code reads and writes directly. The two
 * progress methods derive percentages from fileSize and downloadLength, and getMusicPath looks for
 * the unpacked audio under sFilePath. The transient listener and task fields are dropped when the
 * object is serialized, so a copy rebuilt from an intent or a stream has them null and they must
 * be set again.
 */
package com.obsavel.videoeditor.gsonentity;

import java.io.File;
import java.io.Serializable;

import app.camera.ad.DownloadListener;
import app.camera.ad.DownloadTask;

/**
 * One material download task: where it comes from, where it goes, what it is, and how far it got.
 * Stored in the filedownlog table and handed to FileDownloaderService as an intent extra.
 */
public class SiteInfoBean implements Serializable {
    public String zipUrl;
    public String sFilePath;
    /** the downloaded zip, "<materialID>material.zip"; it unpacks into sFilePath/<materialID>material/ */
    public String sFileName;
    public String materialIcon;
    public String materialName;
    public String materialID;
    public int musicID;
    public int materialType;
    public int materialVerCode;
    public double materialPrice;
    public String materialPaper;
    public String materialDetail;
    public String materialPubTime;
    public String materialPic;
    public int materialIsNew;
    public int materialSort;
    public String itemList;
    public int fileSize;
    public int downloadLength;
    /** -1 queued, 1 paused, 2 downloaded, 3 unpacked, 4 to update, 6 failed */
    public int state;
    public int downloadstateHeader;
    public int isFirstUrl;
    public String logId;
    public String materialGiphyId;
    public int nSplitter;
    /** 0 external storage */
    public int place;
    public transient DownloadListener notification;
    public transient DownloadListener listener;
    public transient DownloadTask siteFileFecth;

    /**
     * Leaves every field at its default, sFileName included; callers that fill fields by hand must
     * set it themselves.
     */
    public SiteInfoBean() {
    }

    public SiteInfoBean(int nSplitter, String logId, String zipUrl, String sFilePath, String materialID, int place,
                        String materialName, String materialIcon, String materialSrc, int musicID, int materialType,
                        int oldVerCode, int materialVerCode, double materialPrice, String materialPaper, String tagNameMerge,
                        String materialDetail, String materialPubTime, int materialIsNew, String materialPic, int materialSort,
                        String itemList, int fileSize, int state, String sourceTag, String sourceId, int isFirstUrl,
                        DownloadListener notification, DownloadListener listener, DownloadTask siteFileFecth, String updateMark) {
        this.nSplitter = nSplitter;
        this.logId = logId;
        this.zipUrl = zipUrl;
        this.sFilePath = sFilePath;
        this.materialID = materialID;
        this.place = place;
        this.materialName = materialName;
        this.materialIcon = materialIcon;
        this.musicID = musicID;
        this.materialType = materialType;
        this.materialVerCode = materialVerCode;
        this.materialPrice = materialPrice;
        this.materialPaper = materialPaper;
        this.materialDetail = materialDetail;
        this.materialPubTime = materialPubTime;
        this.materialIsNew = materialIsNew;
        this.materialPic = materialPic;
        this.materialSort = materialSort;
        this.itemList = itemList;
        this.fileSize = fileSize;
        this.state = state;
        this.isFirstUrl = isFirstUrl;
        this.notification = notification;
        this.listener = listener;
        this.siteFileFecth = siteFileFecth;
        // Derived after materialID is assigned: materialID "7" gives "7material.zip".
        this.sFileName = materialID + "material.zip";
    }

    /** tenths of a percent */
    public int getProgress() {
        // The long multiply keeps large files from overflowing int, since 3,000,000 bytes times
        // 1000 exceed Integer.MAX_VALUE. With fileSize 2,000,000 and downloadLength 500,000 this
        // gives 250; a fileSize of 0 or less gives 0 instead of dividing by zero.
        return fileSize <= 0 ? 0 : (int) (downloadLength * 1000L / fileSize);
    }

    /** whole percent */
    public int getProgressText() {
        // Integer division: 250 gives 25 and 999 gives 99, so 100 shows only once downloadLength
        // reaches fileSize.
        return getProgress() / 10;
    }

    /** the unpacked audio of a downloaded music material, "" when it is not there */
    public String getMusicPath() {
        File file = new File(sFilePath + File.separator + materialID + "material" + File.separator + "audio.mp3");
        // Checks the same layout as Material.getMusicPath but under sFilePath, and returns ""
        // instead of a path to a missing file, so callers can test for emptiness.
        return file.exists() ? file.getPath() : "";
    }
}
