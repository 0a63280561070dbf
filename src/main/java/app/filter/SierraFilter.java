/*
 * Grades each frame through three lookup maps decoded from drawables: a per-pixel vignette map, a
 * two-dimensional overlay map and a three-row curve strip. Its shader text is the same as
 * RiseFilter's; only the drawables differ. The constructor builds the quad, shader and empty
 * textures, and applyFrame uploads whichever maps are pending, then sets the timing uniforms,
 * binds the input and the maps, and draws. A decoded bitmap is held only while its upload keeps
 * failing and is recycled once it succeeds.
 */
package app.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import fx.BaseEffect;
import fx.FxFrame;
import fx.RectMesh;
import fx.ShaderProgram;

/**
 * Applies a vignette through a 2D overlay map and then the three-row colour curve map used by
 * MapFilter1977.
 */
public class SierraFilter extends BaseEffect {
	
	ShaderProgram shader = null;
	RectMesh quad = null;
	
	/**
	 * These are filled only inside applyFrame, so frames drawn before an upload succeeds bind a
	 * texture with no map in it.
	 */
	FxFrame vignetteTexture = null;
	FxFrame overlayTexture = null;
	FxFrame mapTexture = null;
	
	/**
	 * Each is held across frames only while its matching upload fails, and set to null after a
	 * successful upload recycles it.
	 */
	Bitmap vignetteBitmap = null;
	Bitmap overlayBitmap = null;
	Bitmap mapBitmap = null;	
	
	/**
	 * Initialised here and again in the constructor; each is cleared only when the matching
	 * updateFromBitmap returns true.
	 */
	boolean vignettePending = true;
	boolean overlayPending = true;
	boolean mapPending = true;

	public SierraFilter() {
		super();
		
		currentIndex = 0;
		quad = new RectMesh(2f,2f);
		shader = new ShaderProgram("",
				"uniform sampler2D hltex1;\n"+
				"uniform sampler2D hltex2;\n"+
				"void main(){\n"+
				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
				"vec4 textureColor = vec4(1, 1, 1, 1);\n"+
				"textureColor = texture2D(hl_images[0], uv);\n"+
				"vec3 bbTexel = texture2D(hl_images[1], uv).rgb;\n"+
				"textureColor.r = texture2D(hl_images[2], vec2(bbTexel.r, textureColor.r)).r;\n"+
				"textureColor.g = texture2D(hl_images[2], vec2(bbTexel.g, textureColor.g)).g;\n"+
				"textureColor.b = texture2D(hl_images[2], vec2(bbTexel.b, textureColor.b)).b;\n"+
				"textureColor.r = texture2D(hl_images[3], vec2(textureColor.r, 0.16666)).r;\n"+
				"textureColor.g = texture2D(hl_images[3], vec2(textureColor.g, 0.5)).g;\n"+
				"textureColor.b = texture2D(hl_images[3], vec2(textureColor.b, 0.83333)).b;\n"+
				"gl_FragColor = textureColor;\n"+
				"}\n");
		vignetteTexture = new FxFrame();
		overlayTexture = new FxFrame();
		mapTexture = new FxFrame();
		vignettePending = true;
		overlayPending = true;
		mapPending = true;
	}

	@Override
	protected void applyFrame(float time) {
		shader.use();
		
		// All three textures are retried together while any is pending; a finished one still calls
		// updateFromBitmap each pass and, since its bitmap was recycled and nulled, decodes its
		// drawable again.
		if(vignettePending || overlayPending || mapPending){
			// A null bitmap means none is held, so the drawable is decoded; a bitmap kept from a
			// failed upload is reused instead.
			if(vignetteBitmap==null){
				vignetteBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.sierra_vignette);
			}
			if(vignetteTexture.updateFromBitmap(vignetteBitmap,false)){
				vignettePending = false;
				if(!vignetteBitmap.isRecycled()){
					vignetteBitmap.recycle();
					vignetteBitmap = null;
				}
			}
			if(overlayBitmap==null){
				overlayBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.overlay_map);
			}
			if(overlayTexture.updateFromBitmap(overlayBitmap,false)){
				overlayPending = false;
				if(!overlayBitmap.isRecycled()){
					overlayBitmap.recycle();
					overlayBitmap = null;
				}
			}
			if(mapBitmap==null){
				mapBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.sierra_map);
			}
			if(mapTexture.updateFromBitmap(mapBitmap,false)){
				mapPending = false;
				if(!mapBitmap.isRecycled()){
					mapBitmap.recycle();
					mapBitmap = null;
				}
			}
		}
		
		// Set while the program is in use so the following draw sees them.
		shader.setDuration(progress);
		shader.setTime(time);
		
		// Unit numbers must match the shader: 1 vignette, 2 overlay indexed by vignette value and
		// source channel, 3 per-channel curve strip.
		shader.bindImage(3, this.mapTexture);
		shader.bindImage(2, this.overlayTexture);		
		shader.bindImage(1, this.vignetteTexture);		
		shader.bindImage(0, slots[0]);
		// Example: a pixel whose vignette red is 0.3 and input red is 0.6 takes the overlay's red
		// at (0.3, 0.6), then maps that through the curve strip's red row at y 1/6.
		quad.draw();
		
		shader.unuse();
	}

	
	/**
	 * Every key is ignored; nothing in the grade is adjustable.
	 */
	@Override
	public void setParam(String key, String value) {
		
	}
}
