/*
 * Turns a placeholder resource and three flags into universal-image-loader options, wrapped in
 * DisplayOptions.
 */
package app.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import app.image.DisplayOptions;

/**
 * Builds the display options of images loaded from URLs.
 */
public class ImageLoaderHelper {

	public static DisplayOptions buildDisplayOptions(int placeholderRes, boolean cacheInMemory, boolean cacheOnDisk, boolean considerExif) {
		// The same placeholder shows while loading, for an empty URI and on failure. considerExif
		// makes the loader apply the EXIF orientation.
		return new DisplayOptions(new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholderRes)
				.showImageForEmptyUri(placeholderRes)
				.showImageOnFail(placeholderRes)
				.cacheInMemory(cacheInMemory)
				.cacheOnDisk(cacheOnDisk)
				.considerExifParams(considerExif)
				.build());
	}
}
