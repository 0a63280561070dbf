package scene;

// A composition holds the node hierarchy and the sprites that should be rendered.
public class Composition
{
	public String name = "";
	public float timeScale = 1.0f;
	public SceneNode root = null;
	public Sprite[] sprites = null;
	/**
	 * Both transforms start null and are assigned elsewhere.
	 */
	public Matrix4 transform = null;
	public Matrix4 previousTransform = null;
}
