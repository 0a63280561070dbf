/*
 * Wraps a universal-image-loader DisplayImageOptions in a final field, so one built options object
 * can be passed around as a single value.
 */
package app.image;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * How an image from a URL is shown: the placeholder while it loads or when it fails, and where
 * it is cached. Built by ImageLoaderHelper, used by VideoEditorApplication.displayImage.
 */
public class DisplayOptions {
	public final DisplayImageOptions options;

	public DisplayOptions(DisplayImageOptions options) {
		this.options = options;
	}
}
