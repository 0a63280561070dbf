/*
 * Holds direct native-order float buffers for vertex positions (3 floats each) and texture
 * coordinates (2 floats each).
 */
package fx;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class VertexBuffers {
    public float scale=0.0f;
	public int capacity = 0;
	
	
	public FloatBuffer positionBuffer = null;
	public FloatBuffer texCoordBuffer = null;
	
	
	public VertexBuffers() {
	}
	
	
	public void allocate(int n) {
		// Allocate Vertex Buffer
		ByteBuffer vbb = ByteBuffer.allocateDirect(n * 3 * 4);
		vbb.order(ByteOrder.nativeOrder());
		this.positionBuffer = vbb.asFloatBuffer();

		// Allocate Texture Buffer
		ByteBuffer tbb = ByteBuffer.allocateDirect(n * 2 * 4);
		tbb.order(ByteOrder.nativeOrder());
		this.texCoordBuffer = tbb.asFloatBuffer();

		this.capacity = n;
	}

	public void putTexCoord(int index, float value) {
		this.texCoordBuffer.put(index, value);
	}
	
	/**
	 * index counts floats, not vertices, so vertex 2's y is index 7.
	 */
	public void putPosition(int index, float value) {
		this.positionBuffer.put(index, value);
	}
	
}
