/*
 * Groups six materials, one of each material class, in public fields. The constructor creates all
 * of them together, so every field is set as soon as the object exists.
 */
package scene;

import app.render.material.AdditiveMaterial;
import app.render.material.MaskMaterial;
import app.render.material.MatteMaterial;
import app.render.material.SolidColorMaterial;
import app.render.material.TextureMaterial;
import app.render.material.UnlitMaterial;

// Contains all render-resources that are needed for creating a composition render output.
public class RenderResources 
{
	public UnlitMaterial textures = null;
	public MaskMaterial meshes = null;
	public TextureMaterial shaders = null;
	
	public AdditiveMaterial clips = null;
	public SolidColorMaterial layers = null;
	public MatteMaterial matrices = null;
	
	public RenderResources()
	{
		textures = new UnlitMaterial();
		meshes = new MaskMaterial();
		shaders = new TextureMaterial();
		clips = new AdditiveMaterial();
		layers = new SolidColorMaterial();
		matrices = new MatteMaterial();
	}
}
