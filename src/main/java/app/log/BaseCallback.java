package app.log;

/**
 * A callback that is told nothing yet; listeners that keep one give it their own methods.
 */
public interface BaseCallback {
}
