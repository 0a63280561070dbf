package imageloader;

/**
 * Indicates the source image is loaded from.
 */
public enum LoadedFrom {
	/** Image was downloaded from the Web. */
	NETWORK,
	/** Image was taken from the disc cache. */
	DISC_CACHE,
	/** Image was taken from the memory cache. */
	MEMORY_CACHE
}
