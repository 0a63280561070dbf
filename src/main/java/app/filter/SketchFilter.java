/*
 * Turns each frame into a pencil sketch in a single shader pass over the input. The constructor
 * compiles the shader and builds the quad; applyFrame sets progress and time, binds the input to
 * unit 0 and draws. Per pixel the shader reads a 3x3 neighbourhood and blurs the inverted greys
 * with weights 1 2 1 / 2 4 2 / 1 2 1 over 16. It colour-dodges the pixel's grey with that blur and
 * raises the result to temp·(temp/255)³, then paints either the paper colour or a grey line.
 */
package app.filter;

import fx.BaseEffect;
import fx.FxFrame;
import fx.RectMesh;
import fx.ShaderProgram;

/**
 * Pencil sketch: colour-dodge of greyscale against a 3x3 Gaussian blur of its inverse, shown as
 * dark grey lines on a paper background.
 */
public class SketchFilter extends BaseEffect {

	/**
	 * Compiled once; it reads the output size from hl_target_size on each draw, so one shader
	 * serves every resolution.
	 */
	ShaderProgram shader = null;
	RectMesh quad = null;
	
	FxFrame firstTexture = null;
	FxFrame secondTexture = null;

	/**
	 * Dodge rule: with a the grey and b the blurred inverse, both on 0..255, temp = a + a·b/(256 −
	 * b); b never exceeds 255, so the divisor stays at least 1. In a flat area b ≈ 255 − a and
	 * temp ≈ 255, so grey 51 gives 51 + 51·204/52 ≈ 251 and becomes paper. Near-black pixels and
	 * those darker than their neighbourhood fall to 205 or below and become lines.
	 */
	public SketchFilter() {
		super();
		
		currentIndex = 0;
		quad = new RectMesh(2f,2f);
		// Sample spacing grows with output size: 3 texels when both sides exceed 720, 2 when both
		// exceed 480, else 1, keeping stroke width similar across resolutions.
		shader = new ShaderProgram("",
				"uniform sampler2D hltex1;\n"+
				"uniform sampler2D hltex2;\n"+
				"void main(){\n"+
				"float gray1, gray2, gray3;\n"+
				"float gray4, gray, gray6;\n"+
				"float gray7, gray8, gray9;\n"+
				"float inversegray1, inversegray2, inversegray3;\n"+
				"float inversegray4, inversegray, inversegray6;\n"+
				"float inversegray7, inversegray8, inversegray9;\n"+
				"vec3 sample1, sample2, sample3;\n" +
				"vec3 sample4, sample, sample6;\n" +
				"vec3 sample7, sample8, sample9;\n" +
				"float sum;\n" +
				"float guass_blur;\n" +
				"float temp;\n" +
				"float ex;\n" +
				"float ex1;\n" +
				"vec3  output_color;\n"+
				"float a, b;\n" +
				"float dx ;\n" +
				"float dy ;\n" +
				"float width;\n" +
				"float height;\n" +

				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
				"vec4 color = vec4(1.0, 1.0, 1.0, 1.0);\n"+
				"vec3 color1;\n"+
				"const vec3 colorBackgnd = vec3(223.0/255.0, 202.0/255.0, 166.0/255.0);\n"+
		
				"color = texture2D(hl_images[0], uv);\n"+
				"color1=color.rgb;\n"+
				
				"gray = dot(color1, vec3(0.299, 0.587, 0.114));\n"+
                "inversegray = 1.0 - gray;\n"+
                
                "width=hl_target_size.x;\n"+
				"height=hl_target_size.y;\n"+

				"if(width > 720.0 && height>720.0){\n"+
				"dx = 3.0/(hl_target_size.x);\n"+
				"dy = 3.0/(hl_target_size.y);\n"+
				"}\n"+
				"else if(width > 480.0 && height >480.0){\n"+
				"dx = 2.0/(hl_target_size.x);\n"+
				"dy = 2.0/(hl_target_size.y);\n"+
				"}\n"+
				"else{\n"+
				"dx = 1.0/(hl_target_size.x);\n"+
				"dy = 1.0/(hl_target_size.y);\n"+
				"}\n"+

				"vec2 s[9];\n" +
				"s[0]=vec2(-dx,-dy);\n" +
				"s[1]=vec2(-dx,0);\n" +
				"s[2]=vec2(-dx,dy);\n" +
				"s[3]=vec2(0,-dy);\n" +
				"s[4]=vec2(0,0);\n" +
				"s[5]=vec2(0,dy);\n" +
				"s[6]=vec2(dx,-dy);\n" +
				"s[7]=vec2(dx,0);\n" +
				"s[8]=vec2(dx,dy);\n" +
				
				"sample1 = texture2D(hl_images[0],(uv+s[0])).rgb;\n"+
				"gray1 = dot(sample1, vec3(0.299, 0.587, 0.114));\n"+
                "inversegray1 = 1.0 - gray1;\n"+
                
                "sample2 = texture2D(hl_images[0],(uv+s[1])).rgb;\n"+
				"gray2 = dot(sample2, vec3(0.299, 0.587, 0.114));\n"+
                "inversegray2 = 1.0 - gray2;\n"+
                
                "sample3 = texture2D(hl_images[0],(uv+s[2])).rgb;\n"+
				"gray3 = dot(sample3, vec3(0.299, 0.587, 0.114));\n"+
                "inversegray3 = 1.0 - gray3;\n"+
                
                "sample4 = texture2D(hl_images[0],(uv+s[3])).rgb;\n"+
				"gray4 = dot(sample4, vec3(0.299, 0.587, 0.114));\n"+
                "inversegray4 = 1.0 - gray4;\n"+
                
                "sample6 = texture2D(hl_images[0],(uv+s[5])).rgb;\n"+
				"gray6 = dot(sample6, vec3(0.299, 0.587, 0.114));\n"+
                "inversegray6 = 1.0 - gray6;\n"+
                
                "sample7 = texture2D(hl_images[0],(uv+s[6])).rgb;\n"+
				"gray7 = dot(sample7, vec3(0.299, 0.587, 0.114));\n"+
                "inversegray7 = 1.0 - gray7;\n"+
                
                "sample8 = texture2D(hl_images[0],(uv+s[7])).rgb;\n"+
				"gray8 = dot(sample8, vec3(0.299, 0.587, 0.114));\n"+
                "inversegray8 = 1.0 - gray8;\n"+
                
                "sample9 = texture2D(hl_images[0],(uv+s[8])).rgb;\n"+
				"gray9 = dot(sample9, vec3(0.299, 0.587, 0.114));\n"+
                "inversegray9 = 1.0 - gray9;\n"+

				"sum = inversegray1 + 2.0*inversegray2 + inversegray3 +\n"+
						"2.0*inversegray4 + 4.0*inversegray + 2.0*inversegray6 +\n"+ 
						"inversegray7 + 2.0*inversegray8 + inversegray9;\n"+
				"guass_blur = sum /16.0;\n"+

				"b = guass_blur *255.0;\n"+
				"a = gray *255.0;\n"+
				"temp = a*b;\n"+
				"temp = temp/(256.0-b);\n"+
				"temp = a+temp;\n"+
				"ex = temp*temp;\n"+
				"ex = ex/255.0;\n"+
				"ex = ex/255.0;\n"+
				"ex = ex*temp;\n"+
				"ex = ex/255.0;\n"+

				"temp = temp *ex;\n"+
				"if(temp > 205.0){\n"+
				"output_color = colorBackgnd;\n"+
				"}\n"+
				"else{\n"+
				"temp = temp/255.0;\n"+
				"output_color = vec3(temp*0.625, temp*0.625, temp*0.625);\n"+
				"}\n"+
				
				"color.rgb=output_color;\n"+
				"gl_FragColor = color;\n"+

				"}\n");
		// Created here but never bound; only slot 0 feeds the shader.
		firstTexture = new FxFrame();
		secondTexture = new FxFrame();
	}

	@Override
	protected void applyFrame(float time) {
		shader.use();

		shader.setDuration(progress);
		shader.setTime(time);
		// Example: grey 128 on a blur 127 gives 128 + 128*127/129, about 254, cubed over 255^2
		// near 251, which is above 205 so the pixel becomes the background colour.
		shader.bindImage(0, slots[0]);
		// The line grey is temp/255 times 0.625, so at the 205 threshold it is about 0.50 and
		// lines are never lighter than mid grey. Alpha is kept from the input.
		quad.draw();

		shader.unuse();
	}


	/**
	 * No keys are recognised; spacing and threshold are fixed in the shader.
	 */
	@Override
	public void setParam(String key, String value) {

	}
}
