/*
 * Applies a per-channel lookup, a fixed color matrix and a luma-indexed gradient lookup to each
 * frame. applyFrame uploads the map and gradient bitmaps into mapTexture and gradientTexture, each
 * guarded by a flag that clears only on a successful upload. It then binds the gradient to sampler
 * 2, the map to sampler 1 and the incoming slot to sampler 0, and draws the full-screen quad.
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

public class ValenciaFilter extends BaseEffect {
	ShaderProgram shader = null;
	RectMesh quad = null;


	FxFrame mapTexture = null;
	FxFrame gradientTexture = null;
	
	Bitmap mapBitmap = null;
	Bitmap gradientBitmap = null;

	boolean needMapLoad = true;
	boolean needGradientLoad = true;

	public ValenciaFilter() {
		currentIndex = 0;

		quad = new RectMesh(2.0f, 2.0f);
		// Each channel first reads its own fixed row of sampler 1. The result is multiplied by
		// saturateMatrix, whose nine values fill columns in GLSL order. luma is the dot product
		// with 0.3, 0.59 and 0.11, so a texel of (1, 0, 0) after the matrix gives 0.3. Sampler 2
		// is then read at x = luma and y = the channel.
		shader = new ShaderProgram(
				"", 
				"uniform sampler2D hltex1;\n" + 
				"uniform sampler2D hltex2;\n" +

				"mat3 saturateMatrix = mat3(\n" + 
				"1.1402,\n" + 
				"-0.0598,\n" + 
				"-0.061,\n" + 
				"-0.1174,\n" + 
				"1.0826,\n" + 
				"-0.1186,\n" + 
				"-0.0228,\n" + 
				"-0.0228,\n" + 
				"1.1772);\n" + 
				" \n" + 
				"vec3 lumaCoeffs = vec3(0.3, 0.59, 0.11);\n" + 
				" \n" + 
				"void main(){\n" + 

				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" + 
				"vec4 textureColor = vec4(1, 1, 1, 1);\n" + 
				"textureColor = texture2D(hl_images[0], uv);\n" + 

				"textureColor.r = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n" + 
				"textureColor.g = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n" + 
				"textureColor.b = texture2D(hl_images[1], vec2(textureColor.b, 0.8333)).b;\n" + 

				"vec3 texel = textureColor.rgb;\n" + 
				"texel = saturateMatrix * texel;\n" + 
				"float luma = dot(lumaCoeffs, texel);\n" + 
				
				"textureColor.r = texture2D(hl_images[2], vec2(luma, texel.r)).r;\n" + 
				"textureColor.g = texture2D(hl_images[2], vec2(luma, texel.g)).g;\n" + 
				"textureColor.b = texture2D(hl_images[2], vec2(luma, texel.b)).b;\n" + 
				
				"gl_FragColor = textureColor;\n" + 
				"}\n"
				);

		mapTexture = new FxFrame();
		gradientTexture = new FxFrame();
		

		needMapLoad = true;
		needGradientLoad = true;
	}

	@Override
	protected void applyFrame(float t) {
		shader.use();

		if (needMapLoad || needGradientLoad) {

			if (mapBitmap == null) {
				mapBitmap = BitmapFactory.decodeResource(VideoEditorApplication.g().getResources(), R.drawable.valencia_map);
			}
			// A failed upload leaves its flag set and its bitmap held for a retry on the next
			// frame.
			if (mapTexture.updateFromBitmap(mapBitmap, false)) {
				needMapLoad = false;
				if (!mapBitmap.isRecycled()) {
					mapBitmap.recycle();
					mapBitmap = null;
				}
			}

			if (gradientBitmap == null) {
				gradientBitmap = BitmapFactory.decodeResource(VideoEditorApplication.g().getResources(), R.drawable.valencia_gradient_map);
			}
			if (gradientTexture.updateFromBitmap(gradientBitmap, false)) {
				needGradientLoad = false;
				if (!gradientBitmap.isRecycled()) {
					gradientBitmap.recycle();
					gradientBitmap = null;
				}
			}
		}
		
		shader.setDuration(progress);
		shader.setTime(t);
		shader.bindImage(2, gradientTexture);
		shader.bindImage(1, mapTexture);
		// prev surface..
		shader.bindImage(0, slots[0]);

		quad.draw();

		shader.unuse();
	}

	@Override
	public void setParam(String key, String value) {
	}
}
