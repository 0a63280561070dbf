package imageloader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** An InputStream that skips the exact number of bytes provided, reading if necessary. */
public class FullySkippingInputStream extends FilterInputStream {

	public FullySkippingInputStream(InputStream in){
		super(in);
	}
	
	/**
	 * Returns the number of bytes skipped. If a call to {@link
	 * InputStream#skip(long)} returns 0, then this class falls back to reading
	 * a single byte, and stops when the end of the stream is reached.
	 */
	@Override
    public long skip(final long amount) throws IOException {
        // An amount of zero or less returns 0 without touching the stream.
        long remaining = amount;
        while (remaining > 0) {
            long skipped = in.skip(remaining);
            // A zero from skip is ambiguous, so one byte is read to tell EOF from a stall.
            if (skipped == 0L) {
                // Skip returned 0, so fallback on read.
                if (read() < 0) {
                    // Read returned EOF.
                    break;
                }
                skipped = 1L;
            }
            remaining -= skipped;
        }
        // The result is less than amount only when EOF was reached.
        return amount - remaining;
    }
}
