/*
 * Distorts frames with a moving wave. The shader flips y and then shifts it by 0.15 * sin(time +
 * 3x), so the offset varies across x and moves with time, and samples pushed outside 0 to 1 become
 * opaque black.
 */
package app.filter;

import fx.BaseEffect;
import fx.RectMesh;
import fx.ShaderProgram;

public class WaveFilter extends BaseEffect {

  RectMesh quad = new RectMesh(2.0F, 2.0F);
  ShaderProgram program = null;

  public WaveFilter() {
    super();
    String vshader = "";
    // Example: at time 0 and x = 0.5 the shift is 0.15 * sin(1.5), about 0.15, so any pixel whose
    // texcoord y is below about 0.15 samples past 1 and is drawn black.
    String fshader = "void main(){\n"
        + "float p=float(0.01);float v=sin(time+hlf_texcoord.x*float(3))*float(0.15);\n"
        + "vec2 uv=vec2(hlf_texcoord.x,(float(1)-hlf_texcoord.y)+v);\n"
        + "vec4 color=texture2D(hl_images[0],uv);\n"
        + "if(uv.y>float(1)||uv.y<float(0))color=vec4(0,0,0,1);gl_FragColor=color;\n" + "}\n";

    program = new ShaderProgram(vshader, fshader);
  }

  @Override protected void applyFrame(float time) {
    program.use();
    program.bindImage(0, slots[0]);
    program.setDuration(this.durationInSec);
    program.setTime(time);
    quad.draw();
    program.unuse();
  }

  @Override public void setParam(String name, String value) {

  }
}
