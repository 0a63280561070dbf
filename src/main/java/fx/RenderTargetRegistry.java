/*
 * Keeps GL objects in one static list guarded by the class lock; register adds from any thread,
 * and runPending calls each object's update again on every call until isReady, then drops it.
 */
package fx;

import java.util.ArrayList;
import java.util.List;

/**
 * GL objects made off the GL thread wait here until the GL thread runs runPending(), which
 * calls update() on each until it is ready.
 */
public class RenderTargetRegistry {
	private static final List<Renderable> pending = new ArrayList<Renderable>();

	public static synchronized void register(Renderable object) {
		// contains uses equals, so registering an equal object twice leaves a single entry.
		if (!pending.contains(object)) {
			pending.add(object);
		}
	}

	public static synchronized void runPending() {
		// Walks from the end so remove(i) does not shift entries that are still to be visited.
		for (int i = pending.size() - 1; i >= 0; i--) {
			Renderable object = pending.get(i);
			object.update();
			if (object.isReady()) {
				pending.remove(i);
			}
		}
	}

	public static synchronized void clear() {
		pending.clear();
	}
}
