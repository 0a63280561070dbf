/*
 * Callback for bytes loaded out of total, and transfer direction.
 */
package app.network;

public interface TransferProgressListener {
	/**
	 * Progress listen
	 */
    public boolean onProgress(long loaded, long total, boolean inDownload);
}
