/*
 * Recolors each frame by running its red, green and blue values through a lookup image. applyFrame
 * uploads the bitmap into mapTexture until an upload succeeds. It then binds the map to sampler 1
 * and the incoming slot to sampler 0, and draws the full-screen quad.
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

public class KelvinFilter extends BaseEffect {
	ShaderProgram shader = null;
	RectMesh quad = null;

	FxFrame mapTexture = null;

	Bitmap kelvinBitmap = null;

	boolean needKelvinLoad = true;

	public KelvinFilter() {
		currentIndex = 0;

		quad = new RectMesh(2.0f, 2.0f);
		// Each channel value becomes the x coordinate of a sample on the middle row (y = 0.5) of
		// the map, and that sample's same channel replaces it; alpha passes through unchanged.
		shader = new ShaderProgram("", 
				"uniform sampler2D hltex1;\n" + 
				"uniform sampler2D hltex2;\n" + 
				"void main(){\n" + 
				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" + 
				"vec4 textureColor = vec4(1, 1, 1, 1);\n" +
				"textureColor = texture2D(hl_images[0], uv);\n" +
				"vec2 lookup;\n" +
				"lookup.y = 0.5;\n" +
				"lookup.x = textureColor.r;\n" +
				"float rValue = texture2D(hl_images[1], lookup).r;\n" +
				"lookup.x = textureColor.g;\n" +
				"float gValue = texture2D(hl_images[1], lookup).g;\n" +
				"lookup.x = textureColor.b;\n" +
				"float bValue = texture2D(hl_images[1], lookup).b;\n" +
				"gl_FragColor = vec4(rValue, gValue, bValue, textureColor.a);\n" + 
				"}\n" 
				);

		mapTexture = new FxFrame();

		needKelvinLoad = true;
	}

	@Override
	protected void applyFrame(float t) {
		shader.use();

		if (needKelvinLoad) {

			if (kelvinBitmap == null) {
				kelvinBitmap = BitmapFactory.decodeResource(VideoEditorApplication.g().getResources(),
						R.drawable.kelvin_map);
			}
			// On failure the flag stays true and the decoded bitmap is kept, so the next frame
			// retries without decoding again; on success the bitmap is recycled and nulled and
			// this block is skipped from then on.
			if (mapTexture.updateFromBitmap(kelvinBitmap, false)) {
				needKelvinLoad = false;
				if (!kelvinBitmap.isRecycled()) {
					kelvinBitmap.recycle();
					kelvinBitmap = null;
				}
			}
		}
		
		shader.setDuration(progress);
		shader.setTime(t);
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
