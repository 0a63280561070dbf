/*
 * Colour-grades the input in one fragment-shader pass: each channel is remapped through the
 * walden_map texture, then remapped again through vignette_map using the squared distance from the
 * centre. Both lookup textures are decoded from resources and uploaded lazily during the first
 * frames that render.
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

public class WaldenFilter extends BaseEffect {

	ShaderProgram shader = null;
	RectMesh quad = null;
	FxFrame waldenTex = null;
	FxFrame vignetteTex = null;
	Bitmap waldenBitmap = null;
	Bitmap vignetteBitmap = null;
	boolean needsWalden = true;
	boolean needsVignette = true;

	public WaldenFilter() {
		currentIndex=0;
		quad = new RectMesh(2.0f, 2.0f);
		// Image 1 is sampled at rows 0.16666, 0.5 and 0.8333 for red, green and blue. For the
		// vignette, uv is mapped to -1..1, so d is 0 at the centre and 2 in the corners; d and the
		// channel value then index image 2.
		String ps = "uniform sampler2D hltex1;\n"
				+ "uniform sampler2D hltex2;\n" + "void main(){\n"
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 textureColor = vec4(1, 1, 1, 1);\n"
				+ "textureColor = texture2D(hl_images[0], uv);\n"
				+ "textureColor.r = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n"
				+ "textureColor.g = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n"
				+ "textureColor.b = texture2D(hl_images[1], vec2(textureColor.b, 0.8333)).b;\n"
				+ "vec2 tc = (2.0 * uv) - 1.0;\n"
				+ "float d = dot(tc, tc);\n" + "vec2 lookup = vec2(d, textureColor.r);\n"
				+ "textureColor.r = texture2D(hl_images[2], lookup).r;\n"
				+ "lookup.y = textureColor.g;\n"
				+ "textureColor.g = texture2D(hl_images[2], lookup).g;\n"
				+ "lookup.y = textureColor.b;\n"
				+ "textureColor.b = texture2D(hl_images[2], lookup).b;\n"
				+ "gl_FragColor = textureColor;\n" + "}\n";
		shader = new ShaderProgram("", ps);
		waldenTex = new FxFrame();
		vignetteTex = new FxFrame();
		needsWalden = true;
		needsVignette = true;
	}

	@Override
	protected void applyFrame(float time) {
		shader.use();
		if (needsWalden || needsVignette) {
			if (waldenBitmap == null) {
				waldenBitmap = BitmapFactory.decodeResource(VideoEditorApplication
						.g().getResources(), R.drawable.walden_map);
			}

			// A bitmap is recycled and released only after a successful upload; if the upload
			// fails, the bitmap is kept and retried on the next frame.
			if (waldenTex.updateFromBitmap(waldenBitmap, false)) {
				needsWalden = false;
				if (waldenBitmap.isRecycled() == false) {
					waldenBitmap.recycle();
					waldenBitmap = null;
				}
			}

			if (vignetteBitmap == null) {
				vignetteBitmap = BitmapFactory.decodeResource(VideoEditorApplication
						.g().getResources(), R.drawable.vignette_map);
			}

			if (vignetteTex.updateFromBitmap(vignetteBitmap, false)) {
				needsVignette = false;
				if (vignetteBitmap.isRecycled() == false) {
					vignetteBitmap.recycle();
					vignetteBitmap = null;
				}
			}
		}

		shader.setDuration(progress);
		shader.setTime(time);
		// Slot numbers must match the shader: 0 is the input, 1 the walden map and 2 the vignette
		// map.
		shader.bindImage(2, vignetteTex);
		shader.bindImage(1, waldenTex);
		shader.bindImage(0, slots[0]);
		quad.draw();
		shader.unuse();
	}

	@Override
	public void setParam(String name, String value) {
		//TODO 没有定义滤镜中可以调节的参数
	}
}
