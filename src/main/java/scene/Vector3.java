/*
 * A mutable 3D float vector; the array constructor reads elements 0 to 2, so that array needs at
 * least three.
 */
package scene;

// A vector in 3D
public class Vector3 
{
	public float x = 0.0f;
	public float y = 0.0f;
	public float z = 0.0f;
	
	public Vector3(){}
	
	public Vector3( float x, float y, float z )
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public Vector3( float[] args )
	{
		x = args[0];
		y = args[1];
		z = args[2];
	}
}
