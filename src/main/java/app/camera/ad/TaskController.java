/*
 * Owns the FileDownloadDao that stores download tasks. restoreTasks replaces the application's
 * taskList with everything loaded from it. pauseTask sets a task to state 1, which prepareDownload
 * restarts on the next request, stops its fetcher if one exists, and saves it.
 */
package app.camera.ad;

import android.content.Context;

import app.ralrivan.FileDownloadDao;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;

public class TaskController {

	public FileDownloadDao taskStore;


	private final int maxTaskCount = 1;

	public TaskController(Context context) {
		taskStore = new FileDownloadDao(context);
	}

	/**
	 * 恢复状态
	 *
	 */
	public void restoreTasks() {
		VideoEditorApplication.getInstance().taskList = taskStore.loadAll();
	}

	/**
	 * 暂停下载任务
	 */
	public void pauseTask(SiteInfoBean siteInfoBean) {
		if (siteInfoBean == null) {
			return;
		}

		siteInfoBean.state = 1;


		if (null != siteInfoBean.siteFileFecth) {
			siteInfoBean.siteFileFecth.stopDownload();
		}
		taskStore.updateLog(siteInfoBean);
	}

}
