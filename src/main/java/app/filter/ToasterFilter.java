/*
 * Applies a four-texture color treatment to each frame. applyFrame uploads three bitmaps into
 * metalTexture, curveTexture and overlayTexture, each guarded by its own flag that clears only
 * when that upload succeeds. It then binds metal to sampler 1, curve to sampler 2, overlay to
 * sampler 3 and the incoming slot to sampler 0, and draws the full-screen quad.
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

public class ToasterFilter extends BaseEffect {
	ShaderProgram shader = null;
	RectMesh quad = null;

	FxFrame metalTexture = null;
	FxFrame curveTexture = null;
	FxFrame overlayTexture = null;

	Bitmap metalBitmap = null;
	Bitmap curveBitmap = null;
	Bitmap overlayBitmap = null;

	boolean needMetalLoad = true;
	boolean needCurveLoad = true;
	boolean needOverlayLoad = true;

	public ToasterFilter() {
		currentIndex = 0;

		quad = new RectMesh(2.0f, 2.0f);
		// Sampler 1 is read at a scaled uv, then sampled again per channel at x = that read's
		// channel and y = 0.5 + 0.5 * source channel, so source 0..1 lands on rows 0.5..1. Sampler
		// 2 is then read at row 0.25. Sampler 3 follows at x = squared distance from center (0 at
		// uv 0.5,0.5; 1 at uv 1.0,0.5) and y = the channel. Sampler 2 is read again at row 0.75,
		// and alpha is kept from the source.
		shader = new ShaderProgram("",
				"uniform sampler2D hltex1;\n" + "uniform sampler2D hltex2;\n" + "void main(){\n"

						+ "vec2 blue;\n" + "vec2 green;\n" + "vec2 red;\n"

						+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
						+ "vec4 textureColor = vec4(1, 1, 1, 1);\n" + "textureColor = texture2D(hl_images[0], uv);\n"

						+ "vec3 texel = textureColor.rgb;\n"

						+ "lowp vec4 tmpvar_2;\n" + "tmpvar_2 = texture2D (hl_images[1], vec2(uv.x, 0.4961*uv.y));\n"
						+ "lowp vec2 tmpvar_3;\n" + "tmpvar_3.x = tmpvar_2.r;\n"
						+ "tmpvar_3.y = 0.5 + 0.5*textureColor.r;\n"
						+ "texel.r = texture2D (hl_images[1], tmpvar_3).r;\n" + "lowp vec2 tmpvar_4;\n"
						+ "tmpvar_4.x = tmpvar_2.g;\n" + "tmpvar_4.y = 0.5 + 0.5*textureColor.g;\n"
						+ "texel.g = texture2D (hl_images[1], tmpvar_4).g;\n" + "lowp vec2 tmpvar_5;\n"
						+ "tmpvar_5.x = tmpvar_2.b;\n" + "tmpvar_5.y = 0.5 + 0.5*textureColor.b;\n"
						+ "texel.b = texture2D (hl_images[1], tmpvar_5).b;\n"

						+ "red.x = texel.r;\n" + "red.y = 0.25;\n" + "green.x = texel.g;\n" + "green.y = 0.25;\n"
						+ "blue.x = texel.b;\n" + "blue.y = 0.25;\n"

						+ "texel.r = texture2D (hl_images[2], red).r;\n"
						+ "texel.g = texture2D (hl_images[2], green).g;\n"
						+ "texel.b = texture2D (hl_images[2], blue).b;\n"

						+ "mediump vec2 tmpvar_6;\n" + "tmpvar_6 = ((2.0 * uv) - 1.0);\n" + "mediump vec2 lookup;\n"
						+ "lookup.x = dot (tmpvar_6, tmpvar_6);\n" + "lookup.y = texel.r;\n"
						+ "texel.r = texture2D(hl_images[3], lookup).r;\n" + "lookup.y = texel.g;\n"
						+ "texel.g = texture2D(hl_images[3], lookup).g;\n" + "lookup.y = texel.b;\n"
						+ "texel.b = texture2D(hl_images[3], lookup).b;\n"

						+ "red.x = texel.r;\n" + "red.y = 0.75;\n" + "green.x = texel.g;\n" + "green.y = 0.75;\n"
						+ "blue.x = texel.b;\n" + "blue.y = 0.75;\n"

						+ "texel.r = texture2D (hl_images[2], red).r;\n"
						+ "texel.g = texture2D (hl_images[2], green).g;\n"
						+ "texel.b = texture2D (hl_images[2], blue).b;\n"

						+ "gl_FragColor = vec4(texel, textureColor.a);\n" + "}\n");

		metalTexture = new FxFrame();
		curveTexture = new FxFrame();
		overlayTexture = new FxFrame();

		needMetalLoad = true;
		needCurveLoad = true;
		needOverlayLoad = true;
	}

	@Override
	protected void applyFrame(float t) {
		shader.use();

		// While any flag is set, each bitmap is decoded only if it is not already held, so a
		// texture whose upload failed retries with its kept bitmap on the next frame.
		if (needMetalLoad || needCurveLoad || needOverlayLoad) {

			if (metalBitmap == null) {
				metalBitmap = BitmapFactory.decodeResource(VideoEditorApplication.g().getResources(),
						R.drawable.toaster_metal_toaster_soft_light);
			}
			// On success the bitmap is recycled and nulled; the isRecycled check prevents
			// recycling it a second time.
			if (metalTexture.updateFromBitmap(metalBitmap, false)) {
				needMetalLoad = false;
				if (!metalBitmap.isRecycled()) {
					metalBitmap.recycle();
					metalBitmap = null;
				}
			}

			if (curveBitmap == null) {
				curveBitmap = BitmapFactory.decodeResource(VideoEditorApplication.g().getResources(),
						R.drawable.toaster_curves_toaster_color_shift);
			}
			if (curveTexture.updateFromBitmap(curveBitmap, false)) {
				needCurveLoad = false;
				if (!curveBitmap.isRecycled()) {
					curveBitmap.recycle();
					curveBitmap = null;
				}
			}

			if (overlayBitmap == null) {
				overlayBitmap = BitmapFactory.decodeResource(VideoEditorApplication.g().getResources(),
						R.drawable.toaster_overlay_map_warm);
			}
			if (overlayTexture.updateFromBitmap(overlayBitmap, false)) {
				needOverlayLoad = false;
				if (!overlayBitmap.isRecycled()) {
					overlayBitmap.recycle();
					overlayBitmap = null;
				}
			}
		}

		shader.setDuration(progress);
		shader.setTime(t);
		// Sampler numbers must match the shader's hl_images indices: overlay 3, curve 2, metal 1,
		// source 0.
		shader.bindImage(3, overlayTexture);
		shader.bindImage(2, curveTexture);
		shader.bindImage(1, metalTexture);
		// prev surface..
		shader.bindImage(0, slots[0]);

		quad.draw();

		shader.unuse();
	}

	@Override
	public void setParam(String key, String value) {
	}
}
