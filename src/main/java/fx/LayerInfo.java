/*
 * Plain data. layers starts as an empty Vector, whose methods are synchronized.
 */
package fx;

import java.util.Vector;

/**
 * One node of a mesh animation file: its name, its layer index and its meshes.
 */
public class LayerInfo {
	public String label;
	public int layerIndex;
	public Vector<VertexBuffers> layers = new Vector<VertexBuffers>();
}
