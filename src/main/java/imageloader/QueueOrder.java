package imageloader;

/**
 * <p>Queue order</p>
 */
public enum QueueOrder {
    /** Use FIFO order (first in - first out) */
    FIFO,
    /** Use LIFO order (last in - first out) */
    LIFO
}
