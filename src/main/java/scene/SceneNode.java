package scene;

import fx.ShaderProgram;
import app.render.material.UnlitMaterial;

// Defines a node of the composition hierarchy. The mesh is optional.
public class SceneNode
{
	/**
	 * A null parent marks the root; the children array may be null for a leaf.
	 */
	public SceneNode parent = null;
	public String name = "";
	public Matrix4 matrix = null;
	public SceneNode[] children = null;
	public Color2 anchor = new Color2();
	public float depth = 0.0f;
	public MeshData mesh = null;
	/**
	 * Package-private, so only code in this package sets the material and shader.
	 */
	UnlitMaterial material = null;
	ShaderProgram shader = new ShaderProgram();
}
