/*
 * Wraps another stream and delegates every read, skip, mark, reset and close call to it, except
 * available(), which reports the fixed limit given at construction.
 */
package imageloader;

import java.io.IOException;
import java.io.InputStream;

/** Wraps an inputStream and reports a fixed size from available(). */
public class LimitedInputStream extends InputStream {
	
	private final InputStream stream;
	private final int limit;

	public LimitedInputStream(InputStream stream, int limit){
		this.stream = stream;
		this.limit = limit;
	}
	
	@Override
	public int available(){
		// The value never decreases as bytes are consumed and is not checked against the wrapped
		// stream; reads are not capped at limit.
		return limit;
	}
	
	@Override
	public void close() throws IOException{
		stream.close();
	}
	
	@Override
	public void mark(int readlimit){
		stream.mark(readlimit);
	}
	
	@Override
	public boolean markSupported(){
		return stream.markSupported();
	}
	
	@Override
	public int read() throws IOException {
		return stream.read();
	}
	
	@Override
	public void reset() throws IOException{
		stream.reset();
	}
	
	@Override
	public long skip(long byteCount) throws IOException{
		return stream.skip(byteCount);
	}
	
	@Override
	public int read(byte[] buffer) throws IOException{
		return stream.read(buffer);
	}
	
	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException{
		return stream.read(buffer, byteOffset, byteCount);
	}
	
	
}
