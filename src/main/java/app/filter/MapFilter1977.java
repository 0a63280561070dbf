/*
 * Recolors the slot 0 image through a lookup image taken from a bundled drawable. Each color
 * channel picks its output from the map at a fixed row. The map is decoded and uploaded lazily
 * inside applyFrame, and the Bitmap is recycled once the upload succeeds. After that, each frame
 * binds the map to image 1, binds slot 0 to image 0 and draws the quad.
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

public class MapFilter1977 extends BaseEffect {
	
	ShaderProgram shader = null;
	RectMesh quad = null;
	
	FxFrame mapTexture = null;
	
	Bitmap mapBitmap = null;
	/**
	 * Stays true until updateFromBitmap reports success, so the load is retried on every frame
	 * until then.
	 */
	boolean pendingLoad = true;

	public MapFilter1977() {
		super();
		
		currentIndex = 0;
		quad = new RectMesh(2f,2f);
		// Each channel's value becomes the x coordinate into the map, and y is a fixed row per
		// channel. For example, red 0.8 reads the red component at (0.8, 0.16666). Alpha passes
		// through unchanged.
		shader = new ShaderProgram("",
				"uniform sampler2D hltex1;\n"+
				"uniform sampler2D hltex2;\n"+
				"void main(){\n"+
				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
				"vec4 textureColor = vec4(1, 1, 1, 1);\n"+
				"textureColor = texture2D(hl_images[0], uv);\n"+
				"float rValue = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n"+
				"float gValue = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n"+
				"float bValue = texture2D(hl_images[1], vec2(textureColor.b, 0.83333)).b;\n"+
				"gl_FragColor = vec4(rValue, gValue, bValue, textureColor.a);\n"+
				"}\n");
		mapTexture = new FxFrame();
		pendingLoad = true;
	}

	@Override
	protected void applyFrame(float time) {
		shader.use();
		
		// The decode and upload happen here rather than in the constructor. If updateFromBitmap
		// returns false, the decoded bitmap is kept and reused on the next frame instead of being
		// decoded again.
		if(pendingLoad){
			if(mapBitmap==null){
				mapBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.map_1977);
			}
			if(mapTexture.updateFromBitmap(mapBitmap,false)){
				pendingLoad = false;
				// The pixels are no longer needed once the texture holds them, so the bitmap is
				// recycled and the reference cleared.
				if(!mapBitmap.isRecycled()){
					mapBitmap.recycle();
					mapBitmap = null;
				}
			}
		}
		
		shader.setDuration(progress);
		shader.setTime(time);
		shader.bindImage(1, this.mapTexture);		
		shader.bindImage(0, slots[0]);
		quad.draw();
		
		shader.unuse();
	}

	
	@Override
	public void setParam(String key, String value) {
		
	}
}
