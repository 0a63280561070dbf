/*
 * Decides whether a material download should start, and starts it. prepareDownload first calls
 * checkDownloadStatus to check storage for the task, then checks the network and picks the stored
 * task for the same material id if one exists. It calls addDownloadTask when the task must be
 * started or restarted. addDownloadTask adjusts the URL and target directory by material type,
 * resets the bean state, hands the bean to FileDownloaderService and saves it through the task
 * store. The taskList and material state map used here are shared with DownloadEnvironment and
 * TaskController, keyed by material id as a string.
 */
package app.camera.ad;

import app.config.FileManager;
import app.log.AppLog;

import android.content.Context;
import android.content.Intent;

import app.util.StorageUtil;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.FileDownloaderService;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * 下载工具类
 */
public class DownloadUtils {
    public static void addDownloadTask(final SiteInfoBean siteInfoBean, final Context context) {
        AppLog.debug("DownloadUtils",
                "taskstate == -2addDownloadTaskbean" + siteInfoBean.state + "," + siteInfoBean.materialID
                        + "," + siteInfoBean.materialIcon + "," + siteInfoBean.materialName + "," + siteInfoBean.downloadLength
                        + "," + siteInfoBean.downloadstateHeader + "," + siteInfoBean.fileSize + "," + siteInfoBean.nSplitter
                        + "," + siteInfoBean.place + "," + siteInfoBean.sFileName + "," + siteInfoBean.sFilePath);

        // Type 5 is sent to the theme endpoint and theme directory, and type 10 to the fx endpoint
        // and fx sound directory. Type 12 only has its path moved to the fx sound directory, and
        // other types keep their URL and path. Each rewrite applies only when the old prefix is
        // present.
        if (siteInfoBean.materialType == 5) {
            if (siteInfoBean.zipUrl.contains(ConfigServer.getMaterialUrl() + "downMaterialItem&")) {
                siteInfoBean.zipUrl = siteInfoBean.zipUrl.replace(ConfigServer.getMaterialUrl() + "downMaterialItem&",
                        ConfigServer.getZoneUrl() + "/themeClient/downloadMaterial.htm?");
            }
            if (siteInfoBean.sFilePath.contains(FileManager.getMaterialDir())) {
                siteInfoBean.sFilePath = siteInfoBean.sFilePath.replace(FileManager.getMaterialDir(), FileManager.getThemePinpDir());
            }
        } else if (siteInfoBean.materialType == 10) {
            if (siteInfoBean.zipUrl.contains(ConfigServer.getMaterialUrl() + "downMaterialItem&")) {
                siteInfoBean.zipUrl = siteInfoBean.zipUrl.replace(ConfigServer.getMaterialUrl() + "downMaterialItem&",
                        ConfigServer.getZoneUrl() + "/fxClient/downloadMaterial.htm?");
            }
            if (siteInfoBean.sFilePath.contains(FileManager.getMaterialDir())) {
                siteInfoBean.sFilePath = siteInfoBean.sFilePath.replace(FileManager.getMaterialDir(), FileManager.getFxSoundDir());
            }
        } else if (siteInfoBean.materialType == 12) {
            if (siteInfoBean.sFilePath.contains(FileManager.getMaterialDir())) {
                siteInfoBean.sFilePath = siteInfoBean.sFilePath.replace(FileManager.getMaterialDir(), FileManager.getFxSoundDir());
            }
        }
        // State -1 is what prepareDownload treats as already queued, so a repeat request for this
        // material does not start it again.
        siteInfoBean.state = -1;
        siteInfoBean.downloadstateHeader = 2;

        Intent intent = new Intent();
        intent.setClass(context, FileDownloaderService.class);
        // These three fields are cleared before the bean is put in the intent, so the bean sent
        // carries no notification, listener or fetcher.
        siteInfoBean.notification = null;
        siteInfoBean.listener = null;
        siteInfoBean.siteFileFecth = null;
        intent.putExtra("download_bean", siteInfoBean);
        context.startService(intent);

        // The log is written after the service is started, with the bean as changed above.
        VideoEditorApplication.getInstance().getTaskController().taskStore.updateLog(siteInfoBean);
    }

    public static int checkDownloadStatus(SiteInfoBean siteInfoBean, Context context) {
        // An empty task list is first refilled from the store, so a task saved earlier can be
        // found.
        if (VideoEditorApplication.getInstance().getTaskList().size() == 0) {
            VideoEditorApplication.getInstance().getTaskController().restoreTasks();
        }
        SiteInfoBean beaninlist =
                VideoEditorApplication.getInstance().getTaskList().get(siteInfoBean.materialID + "");
        int taskState = 0;
        if (beaninlist != null) {
            // A stored task in state 3 is replaced in taskList by the incoming bean, whose place
            // and fileSize are then checked instead.
            if (beaninlist.state == 3) {
                VideoEditorApplication.getInstance().getTaskList().remove(siteInfoBean.materialID + "");
                VideoEditorApplication.getInstance().getTaskList()
                        .put(siteInfoBean.materialID + "", siteInfoBean);
                beaninlist = siteInfoBean;
            }
            // place 0 means external storage: the result is -3 if no SD card is mounted and -6 if
            // free bytes are below fileSize. Any other place is checked against the data
            // partition, giving -7 if it is too small. For example, fileSize 10,000,000 with
            // 8,000,000 bytes free on external storage gives -6.
            if (beaninlist.place == 0) {
                if (!StorageUtil.isSdCardMounted()) {
                    taskState = -3;
                    return taskState;
                }
                if (DownloadEnvironment.getExternalAvailableBytes() < beaninlist.fileSize) {
                    taskState = -6;
                    return taskState;
                }
            } else {
                if (DownloadEnvironment.getDataAvailableBytes() < beaninlist.fileSize) {
                    taskState = -7;
                    return taskState;
                }
            }
            taskState = -2;
        } else {
            // A task not yet in the list needs strictly more free external bytes than its size and
            // is then assigned place 0; equal space gives -8.
            long freesd = DownloadEnvironment.getExternalAvailableBytes();
            if (freesd > siteInfoBean.fileSize) {
                siteInfoBean.place = 0;
                taskState = -2;
            } else {
                taskState = -8;
            }
        }
        return taskState;
    }

    /**
     * 是否需要执行添加下载任务
     */
    public static String[] prepareDownload(SiteInfoBean siteInfoBean, Context context) {
        int taskState = checkDownloadStatus(siteInfoBean, context);
        SiteInfoBean beaninlist = null;
        AppLog.debug("DownloadUtils", "taskState" + taskState);
        // The network is checked after checkDownloadStatus has run, so its taskList replacement
        // happens even when offline, and the offline result takes precedence over every storage
        // code.
        if (!DownloadEnvironment.isNetworkAvailable(context)) {
            return new String[]{"网络错误，请检查网络状态", "-1"};
        } else if (taskState == -3) {
            return new String[]{"您的SD不存在，或插入不正确", "-3"};
        } else if (taskState == -6) {
            return new String[]{"SD卡空间已满", "-6"};
        } else if (taskState == -7) {
            return new String[]{"内存空间已满", "-7"};
        } else if (taskState == -8) {
            return new String[]{"存储空间已满", "-8"};
        }
        beaninlist =
                VideoEditorApplication.getInstance().getTaskList().get(siteInfoBean.materialID + "");
        // For an existing task, the stored bean is used, except in state 3, where the incoming
        // bean is kept.
        if (beaninlist != null) {
            if (beaninlist.state == 3) {
                VideoEditorApplication.getInstance().getTaskList().remove(siteInfoBean.materialID + "");
                VideoEditorApplication.getInstance().getTaskList()
                        .put(siteInfoBean.materialID + "", siteInfoBean);
            } else {
                siteInfoBean = beaninlist;
            }
            AppLog.debug("DownloadUtils", "bean.state" + siteInfoBean.state);
            switch (siteInfoBean.state) {
                // States -1 and 0 are already queued and are only marked 1 in the state map. State
                // 1 is restarted. State 2 is restarted with downloadLength reset if the file is
                // missing, and otherwise treated as existing. Other states leave taskState as
                // checkDownloadStatus set it.
                case -1:
                case 0:
                    VideoEditorApplication.getInstance().getMaterialStateMap()
                            .put(siteInfoBean.materialID + "", 1);
                    taskState = 0;
                    break;
                case 1:
                    VideoEditorApplication.getInstance().getMaterialStateMap()
                            .put(siteInfoBean.materialID + "", 1);
                    taskState = 1;
                    break;
                case 2:
                    // The existence check drops the last four characters of the joined path; for
                    // example, "dir/pack.abc" checks "dir/pack".
                    String paghFileName = beaninlist.sFilePath + "/" + siteInfoBean.sFileName;
                    if (!DownloadEnvironment.fileExists(paghFileName.substring(0, paghFileName.length() - 4))) {
                        beaninlist.downloadLength = 0;
                        taskState = 2;
                    } else {
                        VideoEditorApplication.getInstance().getMaterialStateMap()
                                .put(siteInfoBean.materialID + "", 1);
                        taskState = 0;
                    }
                    break;
                default:
                    break;
            }
            // State -2 is left to the block below, so each task is added here or below, never
            // in both places.
            if (taskState != 0 && taskState != -2) {
                addDownloadTask(siteInfoBean, context);
            }

        }
        // Tasks not yet in the list, and existing ones whose state was not handled above
        // (taskState still -2), are started here and marked 1.
        if (taskState == -2) {
            AppLog.info("DownloadUtils", "bean.materialID" + siteInfoBean.materialID + "bean.sFilePath" + siteInfoBean.sFilePath);
            DownloadUtils.addDownloadTask(siteInfoBean, context);
            VideoEditorApplication.getInstance().getMaterialStateMap()
                    .put(siteInfoBean.materialID + "", 1);
        }
        // Both outcomes return code "0" and differ only in the message: "already exists" for
        // taskState 0 and "started" otherwise. Error cases returned earlier with their own codes.
        String message = "";
        if (taskState == 0) {
            message = siteInfoBean.materialName + "下载已存在!";
            return new String[]{message, "0"};
        } else {
            message = siteInfoBean.materialName + "已开始下载!";
        }
        return new String[]{message, "0"};
    }
}
