/*
 * Singleton HttpManager that starts request tasks through the task controller. At most one pending
 * task is tracked per request key, and a new request with the same key cancels the earlier one.
 * Requests with an empty key are neither tracked nor cancelled.
 */
package app.network;

import android.text.TextUtils;

import java.util.HashMap;

import callbacks.ImageLoadCallback;

/*
 * Request handler
 */
public final class RequestDispatcher implements core.HttpManager {
	/**
	 * Lock guarding singleton creation
	 */
	private static final Object lock = new Object();
	private static final HashMap<String, RequestTask<?>> pendingRequests = new HashMap<String, RequestTask<?>>(1);
	private static RequestDispatcher instance;

	/**
	 * Creates the instance with double-checked locking, then registers it with AppComponent on
	 * every call.
	 */
	public static void install() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new RequestDispatcher();
				}
			}
		}

		core.ViewInjector.AppComponent.setHttpManager(instance);
	}

	@Override
	public <T> callbacks.Cancelable enqueueGet(Request req, ImageLoadCallback<T> handler) {
		return submit(RequestMethod.GET, req, handler);
	}

	private RequestDispatcher() {
	}

	public <T> callbacks.Cancelable submit(RequestMethod method, Request req, ImageLoadCallback<T> callback) {
		final String key = req.getRequestKey();

		if (!TextUtils.isEmpty(key)) {
			final tasks.BaseTask past = pendingRequests.get(key);
			if (past != null) {
				past.cancel();
			}
		}

		req.setMethod(method);

		// The callback doubles as the cancel handler only when it implements Cancelable.
		final callbacks.Cancelable handler = (callback instanceof callbacks.Cancelable) ? (callbacks.Cancelable) callback : null;
		final RequestTask<T> t;

		if (TextUtils.isEmpty(key)) {
			t = new RequestTask<T>(req, handler, callback);
		} else {
			t = new RequestTask<T>(req, handler, callback) {
				@Override
				protected void onFinished() {
					super.onFinished();

					synchronized (pendingRequests) {
						// Removes the entry only if it still points to this task. For example, if
						// task A with key k is replaced by B, A finishing leaves B tracked.
						if (pendingRequests.get(key) == this) {
							pendingRequests.remove(key);
						}
					}
				}
			};

			// Track the pending task by its key
			synchronized (pendingRequests) {
				pendingRequests.put(key, t);
			}
		}

		return core.ViewInjector.taskController().start(t);
	}

}
