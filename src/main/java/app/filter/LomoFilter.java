/*
 * Applies a per-channel color lookup and then a radial, center-to-edge lookup to each frame.
 * applyFrame uploads two bitmaps into lutTexture and vignetteTexture, each guarded by its own
 * flag. It then binds the vignette to sampler 2, the lookup table to sampler 1 and the incoming
 * slot to sampler 0 before drawing the full-screen quad.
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

public class LomoFilter extends BaseEffect {
	ShaderProgram shader = null;
	RectMesh quad = null;

	FxFrame lutTexture = null;
	FxFrame vignetteTexture = null;

	Bitmap lomoBitmap = null;
	Bitmap vignetteBitmap = null;

	boolean needLomoLoad = true;
	boolean needVignetteLoad = true;

	public LomoFilter() {
		currentIndex = 0;

		quad = new RectMesh(2.0f, 2.0f);
		// Each channel first reads its own fixed row of sampler 1. Then tc maps uv from 0..1 to
		// -1..1, and d = dot(tc, tc) is the squared distance from the center: 0 at uv (0.5, 0.5)
		// and 1 at uv (1.0, 0.5). Sampler 2 is read at x = d and y = the channel.
		shader = new ShaderProgram("",
				"uniform sampler2D hltex1;\n" + "uniform sampler2D hltex2;\n" + "void main(){\n" + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
						+ "vec4 textureColor = vec4(1, 1, 1, 1);\n" + "textureColor = texture2D(hl_images[0], uv);\n"

						+ "textureColor.r = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n"
						+ "textureColor.g = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n"
						+ "textureColor.b = texture2D(hl_images[1], vec2(textureColor.b, 0.8333)).b;\n"

						+ "vec2 tc = (2.0 * uv) - 1.0;\n"
						+ "float d = dot(tc, tc);\n" + "vec2 lookup = vec2(d, textureColor.r);\n"
						+ "textureColor.r = texture2D(hl_images[2], lookup).r;\n" + "lookup.y = textureColor.g;\n"
						+ "textureColor.g = texture2D(hl_images[2], lookup).g;\n" + "lookup.y = textureColor.b;\n"
						+ "textureColor.b = texture2D(hl_images[2], lookup).b;\n" + "gl_FragColor = textureColor;\n"
						+ "}\n");

		lutTexture = new FxFrame();
		vignetteTexture = new FxFrame();

		needLomoLoad = true;
		needVignetteLoad = true;
	}

	@Override
	protected void applyFrame(float t) {
		shader.use();

		// A flag stays set while its upload fails, and the decoded bitmap is kept for the next
		// frame's retry.
		if (needLomoLoad || needVignetteLoad) {

			if (lomoBitmap == null) {
				lomoBitmap = BitmapFactory.decodeResource(VideoEditorApplication.g().getResources(),
						R.drawable.lomo_map);
			}
			if (lutTexture.updateFromBitmap(lomoBitmap, false)) {
				needLomoLoad = false;
				if (!lomoBitmap.isRecycled()) {
					lomoBitmap.recycle();
					lomoBitmap = null;
				}
			}

			if (vignetteBitmap == null) {
				vignetteBitmap = BitmapFactory.decodeResource(VideoEditorApplication.g().getResources(),
						R.drawable.vignette_map);
			}

			if (vignetteTexture.updateFromBitmap(vignetteBitmap, false)) {
				needVignetteLoad = false;
				if (!vignetteBitmap.isRecycled()) {
					vignetteBitmap.recycle();
					vignetteBitmap = null;
				}
			}
		}

		shader.setDuration(progress);
		shader.setTime(t);
		shader.bindImage(2, vignetteTexture);
		shader.bindImage(1, lutTexture);
		// prev surface..
		shader.bindImage(0, slots[0]);

		quad.draw();

		shader.unuse();
	}

	@Override
	public void setParam(String key, String value) {
	}
}
