/*
 * Contract through which AlbumManager delivers a result or a failure.
 */
package app.album;

public interface ResultCallback {
	public abstract void onSuccess(Object data,Object data2);
	public abstract void onFailure();
}
