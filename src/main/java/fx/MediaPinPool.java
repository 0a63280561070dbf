/*
 * createFromFile looks a clip up by object identity and builds and keeps a new pin only when none
 * matches, so repeated calls for one clip share a pin. Nothing here removes pins, and getPins
 * hands out the live list.
 */
package fx;

import java.util.ArrayList;

import model.VideoClip;

/**
 * The preview's media pins, one per clip, reused while the clip stays on the timeline.
 */
public class MediaPinPool {
	/** Image pins kept decoded during export. */
	public ArrayList<MediaPin> exportedPins = new ArrayList<MediaPin>();
	private final ArrayList<MediaPin> pins = new ArrayList<MediaPin>();

	/** The pooled pin of the clip, or a new one reading the clip's file. */
	public MediaPin createFromFile(VideoClip clip) {
		MediaPin pin = findMatch(clip);
		if (pin == null) {
			pin = new MediaPin();
			pin.setCurrentClip(clip);
			pin.setSourceType(clip.type);
			pin.setSourcePath(clip.path);
			pins.add(pin);
		}
		return pin;
	}

	public MediaPin findMatch(VideoClip clip) {
		for (MediaPin pin : pins) {
			// This is == rather than equals, so a separate VideoClip with the same path gets its
			// own pin.
			if (pin.currentClip == clip) {
				return pin;
			}
		}
		return null;
	}

	/** The pin that renders into the given frame. */
	public MediaPin findByKey(FxFrame frame) {
		for (MediaPin pin : pins) {
			if (pin.getFrameRenderer() == frame) {
				return pin;
			}
		}
		return null;
	}

	public MediaPin getPin(int index) {
		// Throws IndexOutOfBoundsException for any index outside 0 to pinCount() - 1.
		return pins.get(index);
	}

	public int pinCount() {
		return pins.size();
	}

	public ArrayList<MediaPin> getPins() {
		return pins;
	}
}
