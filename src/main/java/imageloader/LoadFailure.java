/*
 * Pairs a failure reason category with the throwable behind it; both are fixed at construction.
 */
package imageloader;

public class LoadFailure {

	public enum FailReason {
		/** Input/output error. */
		IO_ERROR,
		DECODING_ERROR,
		NETWORK_DENIED,
		OUT_OF_MEMORY,
		UNKNOWN
	}

	private final FailReason source;
	private final Throwable error;

	public LoadFailure(FailReason source, Throwable error) {
		this.source = source;
		this.error = error;
	}
}
