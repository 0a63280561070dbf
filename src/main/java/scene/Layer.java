package scene;

import app.render.material.MaterialBase;

// A layer is a group view rendered within a composition.
public class Layer
{
	public BlendMode blendMode = BlendMode.Default;
	public Matrix4 transform = new Matrix4();
	
	public int visibility = 1;

	/**
	 * -999 means no matte; -1, -100 and -101 select the special mattes in setMatte.
	 */
	public int matteIndex = -999;
	public MaterialBase textureRef = null;
	public Texture matte = null;
	public Vector2 position = new Vector2(); public Vector2 scale = new Vector2(1,1);

	
	/**
	 * Rebuilds the texture matrix as translate then scale and pushes it to the material; does
	 * nothing without a material.
	 */
	public void apply()
	{
		if(textureRef == null) return;

		transform.setIdentity();
		transform.translateXY(position);
		transform.scaleXY(scale);
		
		textureRef.useProgram();
		textureRef.setTex0Matrix(transform);
		// The visibility value is passed to the material as its flip setting.
		textureRef.setFlip(visibility);

		if(matte != null){
			textureRef.setMainTexture(matte);
		}
	}
	
	// Resolves the matte texture from matteIndex; the negative indices select one of the given special mattes.
	public void setMatte( Texture[] textures, Texture transparentMatte, Texture transparentMatteA, Texture transparentMatteB)
	{
        if( matteIndex == -1 )
        {
            matte = transparentMatte;
        }
        else if( matteIndex == -100 )
        {
            matte = transparentMatteA;
            visibility = 0;
        }
        else if( matteIndex == -101 )
        {
            matte = transparentMatteB;
            visibility = 0;
        }
		else if( matteIndex == -999 )
		{
			// no matte assigned, nothing to do
			return;
		}
        else
        {
            visibility = 1;
            // Any other index must lie within the textures array.
            matte = textures[matteIndex];
        }
	}
	
}
