/*
 * Cross-fades from the slot 0 image to the slot 1 image by way of opaque black. applyFrame passes
 * progress to setDuration and the frame time to setTime, binds both slots and draws a quad.
 * setParam accepts no keys.
 */
package app.filter;

import fx.BaseEffect;
import fx.FxFrame;
import fx.RectMesh;
import fx.ShaderProgram;

public class BlackFadeTransition extends BaseEffect {

	ShaderProgram shader = null;
	RectMesh quad = null;
	
	FxFrame firstTexture = null;
	FxFrame secondTexture = null;

	public BlackFadeTransition() {
		super();
		
		currentIndex = 0;
		quad = new RectMesh(2f,2f);
		// f is time/duration. When f is below 0.5, the first image is mixed toward black by 2f.
		// Otherwise, black is mixed toward the second image by 2(f-0.5). For example, f=0.25 is
		// half black, f=0.5 is fully black and f=0.75 is half the second image.
		shader = new ShaderProgram("",
				"uniform int object_id;\n"+
				"void main(){\n"+
				"vec2 uv = hlf_texcoord;\n"+
				"float f=time/duration;\n"+
				"vec4 color = vec4(1, 1, 1, 1);\n"+
				"vec4 color1=texture2D(hl_images[0], uv);\n"+
				"vec4 color2=texture2D(hl_images[1], uv);\n"+
				"vec4 midc=vec4(0,0,0,1);\n"+
				"if(f<0.5){\n"+
				"color=mix(color1,midc,f*2.0);\n"+
				"}\n"+
				"else{\n"+
				"color=mix(midc,color2,(f-0.5)*2.0);\n"+
				"}\n"+
				"gl_FragColor = color;\n"+
				"}\n");
		firstTexture = new FxFrame();
		secondTexture = new FxFrame();
	}

	@Override
	protected void applyFrame(float time) {
		shader.use();
		
		shader.setDuration(progress);
		shader.setTime(time);
		
		shader.bindImage(0, slots[0]);
		shader.bindImage(1, slots[1]);
		quad.draw();
		
		shader.unuse();
	}

	
	@Override
	public void setParam(String key, String value) {
		
	}
}
