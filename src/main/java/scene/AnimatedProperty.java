package scene;

// A list of possible animated properties
enum AnimatedProperty
{
	PositionX,
	PositionY,
	PositionZ,
	
	RotationX,
	RotationY,
	RotationZ,
	RotationW,

	ScaleX,
	ScaleY,
	ScaleZ,

	SpritePosition,
	
	ColorR,
	ColorG,
	ColorB,
	ColorA,
	
	/**
	 * Default for curves whose property is not set.
	 */
	Unkown
}
