/*
 * Contract for GL objects whose setup is retried until isReady returns true.
 */
package fx;

/**
 * A GL object that is created on the GL thread: update() does the GL work, isReady() tells
 * when it is done.
 */
public interface Renderable {
	void update();

	boolean isReady();
}
