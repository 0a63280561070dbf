/*
 * Starts material downloads handed in by intent and reports their errors as toasts. onStart takes
 * the SiteInfoBean from the "download_bean" extra, attaches this service and the application's
 * material listener to it, wraps it in a DownloadTask and queues it on a one-thread executor, so
 * downloads run one after another. Each started bean is also saved to the task store, registered
 * in the application's task list by material id and added to the downloaded-id list. Error
 * callbacks are forwarded through a Handler that shows the toast.
 */
package com.obsavel.videoeditor.materialdownload;

import app.log.AppLog;
import app.log.ToastHelper;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.camera.ad.DownloadListener;
import app.camera.ad.DownloadTask;

public class FileDownloaderService extends Service implements DownloadListener {

    /**
     * running downloading service count
     */
    public static int runningCount = -1;
    /**
     * When true, onError2 drops errors without changing the bean or showing a toast.
     */
    public static boolean stopped = false;
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * The handler is created when the service is instantiated on the main thread, so it handles
     * messages there. Only what == 3 is acted on, and the toast text is the material name followed
     * directly by the message, skipped when the message is null or empty.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                String materialName = msg.getData().getString("materialName");
                String message = msg.getData().getString("msg");
                if (message != null && !message.equals("")) {
                    ToastHelper.showText(materialName + message, -1, 0);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is reached only through start
        // requests.
        return null;
    }

    @Override
    public void onStart(Intent startIntent, int startId) {
        if (startIntent != null) {
            SiteInfoBean bean = (SiteInfoBean) startIntent.getSerializableExtra("download_bean");
            AppLog.info("FileDownloaderService", "bean" + bean.state + bean.materialID + bean.materialIcon + bean.materialName + bean.downloadLength + "  " + bean.downloadstateHeader + "  " + bean.fileSize + "  " + bean.nSplitter + "  " + bean.place + "  " + bean.sFileName + "  " + bean.sFilePath);
            bean.notification = this;
            bean.state = -1;
            if (VideoEditorApplication.getInstance().materialListener != null) {
                bean.listener = VideoEditorApplication.getInstance().materialListener;
            }
            DownloadTask downloadTask = new DownloadTask(bean);
            // A task that is already cancelled is dropped: nothing is queued or recorded, and
            // super.onStart is skipped.
            if (!downloadTask.cancelled) {
                bean.siteFileFecth = downloadTask;
                executor.execute(downloadTask);
                VideoEditorApplication.getInstance().getTaskController().taskStore.saveLog(bean);
                VideoEditorApplication.getInstance().getTaskList().put(bean.materialID + "", bean);
                // The contains check keeps each id in the downloaded list once, even when the same
                // material is started again.
                if (!VideoEditorApplication.getInstance().getDownloadedMaterialIds().contains(bean.materialID + "")) {
                    VideoEditorApplication.getInstance().getDownloadedMaterialIds().add(bean.materialID + "");
                }
            } else {
                return;
            }
        }
        super.onStart(startIntent, startId);
    }

    /**
     * download error callback
     */
    @Override
    public synchronized void onError2(Exception e, String msg, Object bean) {
        // The work runs on a new thread. materialID must be numeric text, because Integer.parseInt
        // throws otherwise and the toast message is then never sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    return;
                }
                SiteInfoBean materialDBbean = (SiteInfoBean) bean;
                materialDBbean.state = 6;
                Message message = new Message();
                message.what = 3;
                message.getData().putString("materialName", materialDBbean.materialName);
                message.getData().putInt("materialID", Integer.parseInt(materialDBbean.materialID));
                message.getData().putString("msg", msg);
                handler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public void onProgress(Object bean) {

    }

    /**
     * download complete callback
     */
    @Override
    public void updateFinish(Object bean) {
        AppLog.info("FileDownloaderService", "updateFinish");
        runningCount--;
    }
}
