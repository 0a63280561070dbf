/*
 * Callback contract that receives either a success result object or a failure message.
 */
package app.download;

// 云下载完成事件回掉
public interface DownloadCallback {
	void onSuccess(Object result);

	void onFailure(String message);
}
