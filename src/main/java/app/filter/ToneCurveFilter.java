/*
 * Maps each channel of the frame through a single tone-curve image. applyFrame uploads the bitmap
 * into curveTexture until an upload succeeds. It binds the curve to sampler 1 with the incoming
 * slot on sampler 0 and draws a full-screen quad.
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

public class ToneCurveFilter extends BaseEffect {
	ShaderProgram shader = null;
	RectMesh quad = null;


	FxFrame curveTexture = null;
	FxFrame spareTexture = null;
	
	Bitmap curveBitmap = null;

	boolean needCurveLoad = true;

	public ToneCurveFilter() {
		currentIndex = 0;

		quad = new RectMesh(2.0f, 2.0f);
		// Each channel value is the x coordinate of a sample on row 0.0 of the curve, and that
		// sample's same channel replaces it; alpha is copied from the source.
		shader = new ShaderProgram(
				"", 
				"uniform sampler2D hltex1;\n" + 
				"uniform sampler2D hltex2;\n" +
				"void main(){\n" + 

				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" + 
				"vec4 textureColor = vec4(1, 1, 1, 1);\n" + 
				"textureColor = texture2D(hl_images[0], uv);\n" + 
				"float redCurveValue = texture2D(hl_images[1], vec2(textureColor.r, 0.0)).r;\n" + 
				"float greenCurveValue = texture2D(hl_images[1], vec2(textureColor.g, 0.0)).g;\n" + 
				"float blueCurveValue = texture2D(hl_images[1], vec2(textureColor.b, 0.0)).b;\n" + 
				
				"gl_FragColor = vec4(redCurveValue, greenCurveValue, blueCurveValue, textureColor.a);\n" + 
				"}\n"
				);

		curveTexture = new FxFrame();
		spareTexture = new FxFrame();
		

		needCurveLoad = true;
	}

	@Override
	protected void applyFrame(float t) {
		shader.use();

		if (needCurveLoad) {

			if (curveBitmap == null) {
				curveBitmap = BitmapFactory.decodeResource(
						VideoEditorApplication.g().getResources(), R.drawable.tonecurve256);
			}
			// On failure the flag and the decoded bitmap remain, so the next frame retries without
			// decoding again.
			if (curveTexture.updateFromBitmap(curveBitmap, false)) {
				needCurveLoad = false;
				if (!curveBitmap.isRecycled()) {
					curveBitmap.recycle();
					curveBitmap = null;
				}
			}
		}

		shader.setDuration(progress);
		shader.setTime(t);
		shader.bindImage(1, curveTexture);
		shader.bindImage(0, slots[0]);

		quad.draw();

		shader.unuse();
	}

	@Override
	public void setParam(String key, String value) {
	}
}
