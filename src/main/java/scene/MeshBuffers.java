package scene;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

// GPU location for a mesh, these values are GL related.
public class MeshBuffers
{
	/**
	 * A zero id means no GL buffer has been created yet.
	 */
	public int vboId = 0;			// vertex vbo
	public int iboId = 0;			// index ibo
	public FloatBuffer vertices = null;		// float3
	public FloatBuffer texCoords = null;	// float2
	public IntBuffer indices = null;
	public int count = 0;
}
