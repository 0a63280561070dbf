package scene;

/**
 * Defines the blend mode used for a layer.
 *
 */
enum BlendMode
{
	/**
	 * Used when a layer sets no other mode.
	 */
	Default,
	Texture,
	BlendMultiply,
	BlendAdditive,
	Color,
	Matte,
}
