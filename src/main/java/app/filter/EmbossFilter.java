/*
 * Applies a fixed 3x3 emboss kernel to the slot 0 image in a fragment shader. The constructor
 * compiles the shader. applyFrame binds it with progress and time, binds slot 0 and draws the
 * quad. setParam ignores every key, so the sampling step and the kernel are fixed.
 */
package app.filter;

import fx.BaseEffect;
import fx.FxFrame;
import fx.RectMesh;
import fx.ShaderProgram;

public class EmbossFilter extends BaseEffect {
	
	ShaderProgram shader = null;
	RectMesh quad = null;
	
	FxFrame firstTexture = null;
	FxFrame secondTexture = null;

	public EmbossFilter() {
		super();
		
		currentIndex = 0;
		quad = new RectMesh(2f,2f);
		// The kernel weights are 2 at offset (-w,-h), -1 at the center and -1 at (+w,+h), so they
		// sum to zero. A flat region of color c gives 2c-c-c=0, and adding 0.5 turns it into 0.5
		// in all four components, alpha included. Only differences along that diagonal move a
		// pixel away from that gray. The 0.001 step is in texture coordinates, so it equals one
		// texel only on a 1000-texel-wide texture.
		shader = new ShaderProgram("",
				"vec4 emboss(sampler2D s1, vec2 tex, float offset_x, float offset_y)\n"+
				"{\n"+
				"\n"+
				"  float step_w = offset_x;\n"+
				"\tfloat step_h = offset_y;\n"+
				"\t\n"+
				"\tvec2 offset[9];\n"+
				"\tvec4 sum = vec4(0.0, 0.0, 0.0, 0.0);\n"+
				"\t\n"+
				"\toffset[0] = vec2(-step_w, -step_h);\n"+
				"\toffset[1] = vec2(0.0, -step_h);\n"+
				"\toffset[2] = vec2(step_w, -step_h);\n"+
				"\t\n"+
				"\toffset[3] = vec2(-step_w, 0.0);\n"+
				"\toffset[4] = vec2(0.0, 0.0);\n"+
				"\toffset[5] = vec2(step_w, 0.0);\n"+
				"\t\n"+
				"\toffset[6] = vec2(-step_w, step_h);\n"+
				"\toffset[7] = vec2(0, step_h);\n"+
				"\toffset[8] = vec2(step_w, step_h);\n"+
				"\t\n"+
				"\tfloat kernel[9];\n"+
				"\tkernel[0] = 2.0;\n"+
				"\tkernel[1] = 0.0;\n"+
				"\tkernel[2] = 0.0;\n"+
				"\t\n"+
				"\tkernel[3] = 0.0;\n"+
				"\tkernel[4] = -1.0;\n"+
				"\tkernel[5] = 0.0;\n"+
				"\t\n"+
				"\tkernel[6] = 0.0;\n"+
				"\tkernel[7] = 0.0;\n"+
				"\tkernel[8] = -1.0;\n"+
				"\t\n"+
				"  for(int i = 0; i < 9; i++){\n"+
				"  \tvec4 tmp = texture2D(s1, vec2(tex.xy + offset[i]));\n"+
				"  \ttmp *= kernel[i];\n"+
				"  \tsum += tmp;\n"+
				"  }\n"+
				"  sum += 0.5;\n"+
				"  return sum;\n"+
				"}\n"+
				"\n"+
				"void main(){\n"+
				"\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n"+
				"\tgl_FragColor = emboss(hl_images[0], textureCoordinates, 0.001, 0.001);\n"+
				"}\n");
		firstTexture = new FxFrame();
		secondTexture = new FxFrame();
	}

	@Override
	protected void applyFrame(float time) {
		shader.use();
		
		shader.setDuration(progress);
		shader.setTime(time);
		// Only slot 0 is sampled; no second image is bound.
		shader.bindImage(0, slots[0]);
		quad.draw();
		
		shader.unuse();
	}

	
	@Override
	public void setParam(String key, String value) {
		
	}
}
