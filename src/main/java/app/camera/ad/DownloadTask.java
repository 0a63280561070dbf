package app.camera.ad;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.download.DownloadCallback;
import app.download.DownloadReporter;
import app.log.AppLog;
import app.util.ZipUtil;

/**
 * Downloads one material: fetches bean.zipUrl into sFilePath/sFileName, going on from the part
 * already there, unpacks it into sFilePath/<materialID>material/ and reports the success to the
 * server. The bean's size, length and state are kept current in the download log, and its
 * notification and listener are told of the progress, the end or the failure.
 */
public class DownloadTask implements Runnable {
	public boolean cancelled;
	private final SiteInfoBean bean;

	public DownloadTask(SiteInfoBean bean) {
		this.bean = bean;
	}

	/** Pauses: the part fetched stays, and a new task goes on from it. */
	public void stopDownload() {
		cancelled = true;
	}

	@Override
	public void run() {
		TaskController controller = VideoEditorApplication.getInstance().getTaskController();
		File zip = new File(bean.sFilePath, bean.sFileName);
		try {
			zip.getParentFile().mkdirs();
			long have = zip.exists() ? zip.length() : 0;
			HttpURLConnection connection = (HttpURLConnection) new URL(bean.zipUrl).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (have > 0) {
				connection.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				have = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			if (connection.getContentLength() >= 0) {
				bean.fileSize = (int) (have + connection.getContentLength());
			}
			bean.downloadLength = (int) have;
			bean.state = 0;
			controller.taskStore.updateLog(bean);
			try (InputStream in = connection.getInputStream();
				 OutputStream out = new FileOutputStream(zip, have > 0)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) {
					if (cancelled) {
						bean.state = 1;
						controller.taskStore.updateLog(bean);
						return;
					}
					out.write(buf, 0, n);
					bean.downloadLength += n;
					notifyProgress();
				}
			}
			bean.state = 2;
			controller.taskStore.updateLog(bean);
			ZipUtil.unzip(zip.getPath(), new File(bean.sFilePath, bean.materialID + "material").getPath(), true);
			zip.delete();
			bean.state = 3;
			controller.taskStore.updateLog(bean);
			VideoEditorApplication.getInstance().getMaterialStateMap().put(bean.materialID, 3);
			if (bean.notification != null) {
				bean.notification.updateFinish(bean);
			}
			if (bean.listener != null) {
				bean.listener.updateFinish(bean);
			}
			report();
		} catch (Exception e) {
			AppLog.error("DownloadTask", bean.zipUrl + ": " + e);
			bean.state = 6;
			controller.taskStore.updateLog(bean);
			if (bean.notification != null) {
				bean.notification.onError2(e, e.getMessage(), bean);
			}
			if (bean.listener != null) {
				bean.listener.onError2(e, e.getMessage(), bean);
			}
		}
	}

	private void notifyProgress() {
		if (bean.notification != null) {
			bean.notification.onProgress(bean);
		}
		if (bean.listener != null) {
			bean.listener.onProgress(bean);
		}
	}

	private void report() throws Exception {
		JSONObject data = new JSONObject();
		data.put("materialId", bean.materialID);
		data.put("osType", 1);
		data.put("pkgName", VideoEditorApplication.appPackageName);
		DownloadReporter.reportDownloadSuccess(bean.materialType, bean.materialName, data.toString(), new DownloadCallback() {
			@Override
			public void onSuccess(Object object) {
			}

			@Override
			public void onFailure(String msg) {
				AppLog.error("DownloadTask", "download success report: " + msg);
			}
		});
	}
}
