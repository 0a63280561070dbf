/*
 * Per-frame hooks a renderer calls to adjust an object's timing state.
 */
package fx;

/**
 * Called by the renderer around each frame: setScale at its start, setRate at its end, reset
 * when the GL surface is created again.
 */
public interface Tunable {
	void setScale(float time);

	void setRate(float time);

	void reset();
}
