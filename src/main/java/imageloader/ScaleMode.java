package imageloader;

import android.widget.ImageView;

public enum ScaleMode {
	/** Fit inside the view bounds. */
	FIT_INSIDE,
	/** Crop to the view bounds. */
	CROP;

	/**
	 * Determines {@link ScaleMode} by given {@link ImageView}
	 */
	public static ScaleMode fromView(ImageView view) {
		// CENTER and any scale type not listed fall through to the CROP default below.
		switch (view.getScaleType()) {
			case CENTER_CROP:
			case MATRIX:
				return CROP;

			case FIT_XY:
			case FIT_START:
			case FIT_END:
			case CENTER_INSIDE:
			case FIT_CENTER:
				return FIT_INSIDE;
		}
		return CROP;
	}
}
