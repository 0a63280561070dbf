package app.camera.ad;

/**
 * 资源下载的回调方法
 * 
 */
public interface DownloadListener {
	/** 下载进度汇报 */
	public abstract void onProgress(Object object);

	/** 下载结束 */
	public abstract void updateFinish(Object object);

	/** 下载出现异常时调用 */
	public abstract void onError2(Exception exception, String msg,
			Object object);
}
