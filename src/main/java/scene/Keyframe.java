package scene;

// A keyframe with an incoming and an outgoing transform
public class Keyframe 
{
	/**
	 * Both matrices start null and must be assigned before use.
	 */
	public String label = "";
	public Matrix4 inMatrix = null;		// transform matrix to previous key
	public Matrix4 outMatrix = null;	// transform matrix to next key
    public float   time = 0.0f;			// time of this keyframe
}
