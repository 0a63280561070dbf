package app.ui2;

/** Stand-in for xUtils' Callback.CancelledException (not served). A load given up because its view was bound to another image. */
public class LoadError extends RuntimeException {
    public LoadError(String message) {
        super(message);
    }
}
