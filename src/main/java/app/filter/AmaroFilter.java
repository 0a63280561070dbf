package app.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import fx.BaseEffect;
import fx.FxFrame;
import fx.RectMesh;
import fx.ShaderProgram;

public class AmaroFilter extends BaseEffect {

	ShaderProgram shader = null;
	RectMesh quad = null;
	FxFrame blackboardTex = null;
	FxFrame overlayTex = null;
	FxFrame amaroTex = null;
	Bitmap blackboardBitmap = null;
	Bitmap overlayBitmap = null;
	Bitmap amaroBitmap = null;
	boolean needsBlackboard = true;
	boolean needsOverlay = true;
	boolean needsAmaro = true;

	public AmaroFilter() {
		super();
		currentIndex=0;
		quad = new RectMesh(2.0f, 2.0f);
		// The blackboard texel and source colour index the overlay map per channel, and the result
		// then goes through the curve map at rows 1/6, 1/2 and 5/6.
		String ps = "uniform sampler2D hltex1;\n"
				+ "uniform sampler2D hltex2;\n" + "void main(){\n"
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 textureColor = vec4(1, 1, 1, 1);\n"
				+ "textureColor = texture2D(hl_images[0], uv);\n"
				+ "vec3 bbTexel = texture2D(hl_images[1], uv).rgb;\n"
				+ "textureColor.r = texture2D(hl_images[2], vec2(bbTexel.r, textureColor.r)).r;\n"
				+ "textureColor.g = texture2D(hl_images[2], vec2(bbTexel.g, textureColor.g)).g;\n"
				+ "textureColor.b = texture2D(hl_images[2], vec2(bbTexel.b, textureColor.b)).b;\n"

				+ "textureColor.r = texture2D(hl_images[3], vec2(textureColor.r, 0.16666)).r;\n"
				+ "textureColor.g = texture2D(hl_images[3], vec2(textureColor.g, 0.5)).g;\n"
				+ "textureColor.b = texture2D(hl_images[3], vec2(textureColor.b, 0.83333)).b;\n"

				+ "gl_FragColor = textureColor;\n" + "}\n";
		shader = new ShaderProgram("", ps);
		blackboardTex = new FxFrame();
		overlayTex = new FxFrame();
		amaroTex = new FxFrame();
		needsBlackboard = true;
		needsOverlay = true;
		needsAmaro = true;
	}

	@Override
	protected void applyFrame(float time) {
		shader.use();
		// Each of the three textures is uploaded once. A bitmap is kept only until its upload
		// succeeds, so failed uploads retry on later frames.
		if (needsBlackboard || needsOverlay || needsAmaro) {
			if (blackboardBitmap == null) {
				blackboardBitmap = BitmapFactory.decodeResource(
						VideoEditorApplication.g().getResources(),
						R.drawable.blackboard_1024);
			}

			if (blackboardTex.updateFromBitmap(blackboardBitmap, false)) {
				needsBlackboard = false;
				if (blackboardBitmap.isRecycled() == false) {
					blackboardBitmap.recycle();
					blackboardBitmap = null;
				}
			}

			if (overlayBitmap == null) {
				overlayBitmap = BitmapFactory.decodeResource(
						VideoEditorApplication.g().getResources(),
						R.drawable.overlay_map);
			}

			if (overlayTex.updateFromBitmap(overlayBitmap, false)) {
				needsOverlay = false;
				if (overlayBitmap.isRecycled() == false) {
					overlayBitmap.recycle();
					overlayBitmap = null;
				}
			}

			if (amaroBitmap == null) {
				amaroBitmap = BitmapFactory.decodeResource(VideoEditorApplication
						.g().getResources(), R.drawable.amaro_map);
			}

			if (amaroTex.updateFromBitmap(amaroBitmap, false)) {
				needsAmaro = false;
				if (amaroBitmap.isRecycled() == false) {
					amaroBitmap.recycle();
					amaroBitmap = null;
				}
			}
		}

		shader.setDuration(progress);
		shader.setTime(time);
		// Unit 3 is the curve map, 2 the overlay, 1 the blackboard and 0 the source frame,
		// matching hl_images in the shader.
		shader.bindImage(3, amaroTex);
		shader.bindImage(2, overlayTex);
		shader.bindImage(1, blackboardTex);
		shader.bindImage(0, slots[0]);
		quad.draw();
		shader.unuse();
	}

	@Override
	public void setParam(String name, String value) {
	    //TODO 没有定义滤镜中可以调节的参数
	}
}
