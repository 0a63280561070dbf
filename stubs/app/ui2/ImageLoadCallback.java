package app.ui2;

/** Stand-in for xUtils' Callback.CommonCallback (not served). What {@link ViewInjector.ImageManager} tells about one load, on the main thread. */
public interface ImageLoadCallback<T> {
    void onSuccess(T result);

    void onError(Throwable error, boolean isOnCallback);

    void onCancelled(LoadError error);

    void onFinished();
}
