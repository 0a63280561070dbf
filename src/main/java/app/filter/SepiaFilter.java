/*
 * Applies a sepia tone. Each output channel is a fixed weighted sum of the source red, green and
 * blue, clipped at 1.0, and the source alpha is kept. The constructor compiles the shader once,
 * and applyFrame binds slot 0 and draws the full-screen quad.
 */
package app.filter;

import fx.BaseEffect;
import fx.FxFrame;
import fx.RectMesh;
import fx.ShaderProgram;

public class SepiaFilter extends BaseEffect {

  ShaderProgram program = null;
  RectMesh quad = null;
  FxFrame texture = null;
  FxFrame secondTexture = null;

  public SepiaFilter() {
    super();
    currentIndex = 0;

    quad = new RectMesh(2.0F, 2.0F);

    String vshader = "";

    // The weights for the red output sum to 1.351, so bright input saturates. White (1, 1, 1)
    // gives 1.351, 1.203 and 0.937 before the clip, producing (1.0, 1.0, 0.937). Only the upper
    // bound needs a clip, since the inputs and weights are non-negative.
    String fshader = "void main() // all fragment shaders define a main() function\n" + "{\n"
        + "\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n"
        + "  vec4 originColor = texture2D(hl_images[0], textureCoordinates.xy);\n" + "  \n"
        + "  float pixR = originColor.r;\n" + "  float pixG = originColor.g;\n"
        + "  float pixB = originColor.b;\n" + "  float newR = 0.393 * pixR + 0.769 * pixG + 0.189 * pixB;  \n"
        + "  float newG = 0.349 * pixR + 0.686 * pixG + 0.168 * pixB;  \n"
        + "  float newB = 0.272 * pixR + 0.534 * pixG + 0.131 * pixB;  \n" + "  \n"
        + "  newR = newR <= 1.0 ? newR : 1.0;\n" + "  newG = newG <= 1.0 ? newG : 1.0;\n"
        + "  newB = newB <= 1.0 ? newB : 1.0;\n" + "  \n"
        + "  gl_FragColor = vec4(newR, newG, newB, originColor.a);\n" + "}\n";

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
