package scene;

// A vector in 2D
public class Vector2 
{
	public float x = 0.0f;
	public float y = 0.0f;
	
	public Vector2(){}
	
	public Vector2( float x, float y )
	{
		this.x = x;
		this.y = y;
	}
}
