/*
 * Applies a fixed warm grade to each frame entirely in a fragment shader, with no lookup textures.
 * The constructor compiles the shader and builds the quad once; applyFrame makes the program
 * current, sets progress and time, binds the input to unit 0 and draws. Inside the shader the
 * saturation helper returns L + (sat + 1)(c − L), where L is the Rec. 709 luma of c. So sat 0
 * leaves a colour unchanged, and the 0.65 used here pushes each channel 1.65 times further from
 * luma, partly undoing the 55% HSV cut made just before it.
 */
package app.filter;

import fx.BaseEffect;
import fx.FxFrame;
import fx.RectMesh;
import fx.ShaderProgram;

/**
 * Warm tone: lifts red and blue offsets, tints by (1.0, 0.891, 0.733), cuts HSV saturation to 55%,
 * applies a luminance saturation matrix, then tints again.
 */
public class SaharaFilter extends BaseEffect {

	/**
	 * Compiled once in the constructor; every constant of the grade lives in its text.
	 */
	ShaderProgram shader = null;
	RectMesh quad = null;
	
	FxFrame firstTexture = null;
	FxFrame secondTexture = null;

	public SaharaFilter() {
		super();
		
		currentIndex = 0;
		quad = new RectMesh(2f,2f);
		// In rgbToHsv a black pixel gives mmax 0 and a grey pixel gives delta 0, so saturation or
		// hue divide by zero; hsvToRgb treats saturation 0 as grey before using hue.
		shader = new ShaderProgram("",
				"uniform sampler2D hltex1;\n"+
				"uniform sampler2D hltex2;\n"+
				"vec3 rgbToHsv(vec3 color) {\n"+
				"vec3 hsv;\n"+
				"float mmin = min(color.r, min(color.g, color.b));\n"+
				"float mmax = max(color.r, max(color.g, color.b));\n"+
				"float delta = mmax - mmin;\n"+
				"hsv.z = mmax;\n"+
				"hsv.y = delta / mmax;\n"+
				"if (color.r == mmax) {\n"+
				"hsv.x = (color.g - color.b) / delta;\n"+
				"} else if (color.g == mmax) {\n"+
				"hsv.x = 2.0 + (color.b - color.r) / delta;\n"+
				"} else {\n"+
				"hsv.x = 4.0 + (color.r - color.g) / delta;\n"+
				"}\n"+
				"hsv.x *= 0.166667;\n"+
				"if (hsv.x < 0.0) {\n"+
				"hsv.x += 1.0;\n"+
				"}\n"+
				"return hsv;\n"+
				"}\n"+
				"vec3 hsvToRgb(vec3 hsv) {\n"+
				"vec3 rgbvec =vec3(1.0,1.0,1.0);\n"+
				"if (hsv.y == 0.0) {\n"+
				"rgbvec = vec3(hsv.z);\n"+
				"}\n"+
				"else {\n"+
				"float i;\n"+
				"float aa, bb, cc, f;\n"+
				"float h = hsv.x;\n"+
				"float s = hsv.y;\n"+
				"float b = hsv.z;\n"+
				"if (h == 1.0) {\n"+
				"h = 0.0;\n"+
				"}\n"+
				"h *= 6.0;\n"+
				"i = floor(h);\n"+
				"f = h - i;\n"+ 
				"aa = b * (1.0 - s);\n"+
				"bb = b * (1.0 - (s * f));\n"+
				"cc = b * (1.0 - (s * (1.0 - f)));\n"+
				"if (i == 0.0) { \n"+
				"return vec3(b, cc, aa);\n"+
				"}\n"+
				"if (i == 1.0) { \n"+
				"return vec3(bb, b, aa);\n"+
				"}\n"+
				"if (i == 2.0) { \n"+
				"return vec3(aa, b, cc);\n"+
				"}\n"+
				"if (i == 3.0) { \n"+
				"return vec3(aa, bb, b);\n"+
				"}\n"+
				"if (i == 4.0) {\n"+
				"return vec3(cc, aa, b);\n"+
				"}\n"+
				"if (i == 5.0) {\n"+
				"return vec3(b, aa, bb);\n"+
				"}\n"+
				"}\n"+
				"return rgbvec;\n"+
				"}\n"+
				"vec3 saturation(vec3 color, float sat) {\n"+
				"const float lumaR = 0.212671;\n"+
				"const float lumaG = 0.715160;\n"+
				"const float lumaB = 0.072169;\n"+

				"float v = sat + 1.0;\n"+
				"float i = 1.0 - v;\n"+
				"float r = i * lumaR;\n"+
				"float g = i * lumaG;\n"+
				"float b = i * lumaB;\n"+
				"mat3 mat = mat3(r + v, r, r, g, g + v, g, b, b, b + v);\n"+
				"return mat * color;\n"+
				"}\n"+
				"void main(){\n"+
				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
				"vec4 color = vec4(1, 1, 1, 1);\n"+
				"vec3 color1;\n"+
				"color = texture2D(hl_images[0], uv);\n"+
				"color1.r = color.r * 0.843 + 0.157;\n"+
				"color1.b = color.b * 0.882 + 0.118;\n"+
				"color1.g = color.g;\n"+
				"color1 *= vec3(1.0, 0.891, 0.733);\n"+
				"vec3 hsv = rgbToHsv(color1);\n"+
				"hsv.y = hsv.y * 0.55;\n"+
				"color1 = hsvToRgb(hsv);\n"+
				"color1 = saturation(color1, 0.65);\n"+
				"color1 *= vec3(1.0, 0.891, 0.733);\n"+
				"gl_FragColor = vec4(color1,color.a);\n"+
				"}\n");
		firstTexture = new FxFrame();
		secondTexture = new FxFrame();
	}

	@Override
	protected void applyFrame(float time) {
		shader.use();
		
		// The shader text reads neither value, so the output depends only on the input pixel.
		shader.setDuration(progress);
		shader.setTime(time);
		
		// Only slot 0 is bound; firstTexture and secondTexture are never read.
		shader.bindImage(0, slots[0]);
		// Example: mid grey 0.5 becomes (0.579, 0.5, 0.559) after the red and blue lifts, and
		// (0.579, 0.446, 0.410) after the first tint, before the HSV and saturation steps.
		quad.draw();
		
		shader.unuse();
	}

	
	/**
	 * No keys are recognised; the grade has no parameters.
	 */
	@Override
	public void setParam(String key, String value) {
		
	}
}
