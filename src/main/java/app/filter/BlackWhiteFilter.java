/*
 * Turns each frame into pure black and white. The shader averages the red, green and blue of
 * hl_images[0] and outputs opaque white when that mean is above 0.5, otherwise opaque black. The
 * constructor builds the quad and compiles the program once, and applyFrame binds slot 0 and draws
 * the quad for each frame.
 */
package app.filter;

import fx.BaseEffect;
import fx.FxFrame;
import fx.RectMesh;
import fx.ShaderProgram;

public class BlackWhiteFilter extends BaseEffect {

  ShaderProgram program = null;
  RectMesh quad = null;
  FxFrame texture = null;
  FxFrame secondTexture = null;

  public BlackWhiteFilter() {
    super();
    currentIndex = 0;

    quad = new RectMesh(2.0F, 2.0F);

    String vshader = "";

    // Example: a pixel of (0.6, 0.5, 0.5) averages 0.533 and becomes white, while a gray of
    // exactly 0.5 becomes black because the test is strictly greater than 0.5.
    String fshader =
        "vec4 blockFilter(sampler2D s1, vec2 tex){\n" + " \tvec4 originColor = texture2D(s1, tex);\n"
            + "\tfloat gray = (originColor.r + originColor.g + originColor.b) / 3.0;\n"
            + "\tvec4 resultColor = vec4(0.0, 0.0, 0.0, 1.0);\n" + "\tif(gray > 0.5){\n"
            + "\t\tresultColor = vec4(1.0, 1.0, 1.0, 1.0);\n" + "\t}\n" + "   return resultColor;\n"
            + "}\n" + "\n" + "void main(){\n"
            + "\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n"
            + "\tgl_FragColor = blockFilter(hl_images[0], textureCoordinates);\n" + "}\n";

    program = new ShaderProgram(vshader, fshader);
    texture = new FxFrame();
    secondTexture = new FxFrame();
  }

  @Override protected void applyFrame(float time) {

    program.use();

    program.setDuration(this.durationInSec);
    program.setTime(time);
    program.bindImage(0, this.slots[0]);
    quad.draw();
    program.unuse();
  }

  @Override public void setParam(String name, String value) {

  }
}
