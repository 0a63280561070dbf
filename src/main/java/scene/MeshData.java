/*
 * Holds one mesh's vertex, texture-coordinate and index buffers with its texture and name; both
 * buffer ids start at -1.
 */
package scene;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Defines a mesh sprite source.
 *
 */
public class MeshData
{
	public int vertexBufferId = -1;
	public FloatBuffer vertices = null;
	public String name = "";
	public FloatBuffer texCoords = null;
	public Texture texture = null;
	public IntBuffer indices = null;
	public int indexBufferId = -1;
}
