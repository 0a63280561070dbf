/*
 * Wipes from the slot 0 image to the slot 1 image by scrolling the first image vertically. Pixels
 * whose shifted coordinate runs past the top of the first texture show the second image.
 * applyFrame binds both slots with progress and time, and setParam ignores every key.
 */
package app.filter;

import fx.BaseEffect;
import fx.RectMesh;
import fx.ShaderProgram;

public class ScrollWipeTransition extends BaseEffect{

	RectMesh quad=null;
	ShaderProgram shader=null;
	public ScrollWipeTransition() {
		super();
		quad = new RectMesh(2f,2f);
		// t is time/duration, and the first image is sampled at y+t. At t=0.25, a pixel at y=0.8
		// samples y=1.05, which is above 1, so it shows image 2. A pixel at y=0.5 shows image 1 at
		// y=0.75.
		shader = new ShaderProgram("",
				"void main(){\n"+
				"float t=time;\n"+
				"t=t/duration;\n"+
				"vec2 tuv1=hlf_texcoord;\n"+
				"vec2 tuv2=hlf_texcoord;\n"+
				"vec2 uv1=vec2(tuv1.x,tuv1.y+t);\n"+
				"vec4 color1=texture2D(hl_images[0],uv1);\n"+
				"vec4 color2=texture2D(hl_images[1],tuv2);\n"+
				"vec4 color=color1;\n"+
				"float c=float(1);\n"+
				"if(uv1[1]>float(1))color=color2;\n"+
				"gl_FragColor=color;\n"+
				"}\n"
				);
	}
	@Override
	protected void applyFrame(float time){
		shader.use();		
		shader.setDuration(progress);
		shader.setTime(time);
		shader.bindImage(0, this.slots[0]);
		shader.bindImage(1, this.slots[1]);
		quad.draw();
		shader.unuse();
	}
	
	@Override
	public void setParam(String name,String value){
		
	};

}
