package scene;

// A sprite is a renderable element of a composition.
public class Sprite implements Comparable
{
	public String name = "";
    public SpriteType kind = SpriteType.None;		// type of sprite
	/**
	 * Index of the parent, with -1 meaning none.
	 */
	public int parent = -1;				// the parent this sprite belongs
	
	public MeshBuffers buffers = null;
	/** Index of the sprite's mesh in the theme data's buffers. */
	public int index = -1;
	public int textureId = -1;	// id of the texture used for rendering
	public Layer layer = null;			// the layer this sprite belongs to
	public Matrix4 transform = new Matrix4();	// the 2D/3D transformation matrix
	
	public Vector3 position = new Vector3();
	/**
	 * Used as the rotation quaternion in updateTransform, not as a colour.
	 */
	public Color2 color = new Color2();
	public Vector3 scale = new Vector3();
	public float depth = 0.0f;
	
	public boolean visible = false;

	public float opacity = 1.0f;
	public float speed = 1.0f;			// default speed for animation
	public float time = 0.0f;			// current animation time
    public Curve[] curves = null;

    // setups the transformation matrix using the current set values
    public void updateTransform()
    {
        // The order is translate, then rotate, then scale, so the scale is applied to the vertices
        // first.
        transform.setIdentity();
        transform.translateXYZ( position );
        transform.setFromQuaternion(color);
        transform.scaleXYZ( scale );
    }

    @Override
    public int compareTo(Object obj) {
        Sprite other = (Sprite)obj;
        // Orders sprites by ascending depth; equal depths compare as 0.
        return depth > other.depth ? 1 : depth < other.depth ? -1: 0;
    }
}
