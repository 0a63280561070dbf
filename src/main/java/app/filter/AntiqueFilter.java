/*
 * Renders the slot 0 image as a tinted tone. The fragment shader reduces each pixel to a weighted
 * luminosity, brightens it, overlays a fixed color on it, and blends the result with the
 * luminosity cubed. The shader is compiled once in the constructor. applyFrame then binds it,
 * passes progress and time, binds slot 0 and draws the quad. setParam ignores every key, so the
 * look cannot be changed.
 */
package app.filter;

import fx.BaseEffect;
import fx.FxFrame;
import fx.RectMesh;
import fx.ShaderProgram;

public class AntiqueFilter extends BaseEffect {

	ShaderProgram shader = null;
	RectMesh quad = null;
	
	FxFrame firstTexture = null;
	FxFrame secondTexture = null;

	public AntiqueFilter() {
		super();
		
		currentIndex = 0;
		quad = new RectMesh(2f,2f);
		// Worked values: at luminosity 0, brightGray is 0.1171875 and the output is just the
		// tinted color (mask 1, factor 1). At luminosity 1, the mask is 0 and the output is 1, so
		// white stays white. Alpha is copied from the source pixel.
		shader = new ShaderProgram("",
				"uniform sampler2D hltex1;\n"+
				"uniform sampler2D hltex2;\n"+
				"vec3 brightness(vec3 color, float brightness) {\n"+
				"float scaled = brightness / 2.0;\n"+
				"if (scaled < 0.0) {\n"+
				"return color * (1.0 + scaled);\n"+
				"} else {\n"+
				"return color + ((1.0 - color) * scaled);\n"+
				"}\n"+
				"}\n"+
				"vec3 overlay(vec3 overlayComponent, vec3 underlayComponent, float alpha) {\n"+
				"vec3 underlay = underlayComponent * alpha;\n"+
				"return underlay * (underlay + (2.0 * overlayComponent * (1.0 - underlay)));\n"+
				"}\n"+
				"void main(){\n"+
				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
				"vec4 color = vec4(1, 1, 1, 1);\n"+
				"vec3 color1;\n"+
				"color = texture2D(hl_images[0], uv);\n"+
				"color1=color.rgb;\n"+
				"float luminosity = dot(color1, vec3(0.21, 0.72, 0.07));\n"+
				"float brightGray = brightness(vec3(luminosity), 0.234375).r;\n"+
				"vec3 tinted = overlay(vec3(0.419, 0.259, 0.047), vec3(brightGray), 1.0);\n"+
				"float invertMask = 1.0 - luminosity;\n"+
				"float luminosity3 = pow(luminosity, 3.0);\n"+
				"color1=vec3(luminosity3) + (tinted * invertMask * (luminosity + 1.0));\n"+
				"color.rgb=color1;\n"+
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
		quad.draw();
		
		shader.unuse();
	}

	
	@Override
	public void setParam(String key, String value) {
		
	}
}
