/*
 * Draws the input frame unchanged. The shader copies hl_images[0] at the interpolated texture
 * coordinate to the output, and applyFrame binds slot 0 to that unit and draws the 2 by 2 quad
 * with the same use, set, bind, draw and unuse steps as the other filters.
 */
package app.filter;

import fx.BaseEffect;
import fx.FxFrame;
import fx.RectMesh;
import fx.ShaderProgram;

public class PassThroughFilter extends BaseEffect {

  ShaderProgram program = null;
  RectMesh quad = null;
  FxFrame texture = null;
  FxFrame secondTexture = null;

  public PassThroughFilter() {
    super();
    currentIndex = 0;

    quad = new RectMesh(2.0F, 2.0F);

    String vshader = "";

    String fshader = "uniform sampler2D hltex1;\n"
        + "uniform sampler2D hltex2;\n"
        + "void main(){\n"
        + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
        + "gl_FragColor =  texture2D(hl_images[0], uv);\n" + "}\n";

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
