/*
 * Holds four public floats; HudsonFx.readSprite stores a sprite's rotation quaternion, x y z w, in
 * one of these.
 */
package scene;

/**
 * Four floats: a colour (r, g, b, a), a homogeneous vector or a quaternion (x, y, z, w in
 * r, g, b, a).
 */
public class Color2 {
	public float r, g, b, a;

	public Color2() {
	}

	public Color2(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}
}
