/*
 * Performs a clock-style wipe from slots[0] to slots[1]. A vertex shader scales the texture
 * coordinates by target_fix, and the fragment shader turns each pixel's angle around the center
 * into a value from 0 to 1 and compares it with the progress time/duration. The aspect uniform is
 * set from FxRenderer.previewScale on each frame, and it rescales one axis of the offset from the
 * center before the angle is taken.
 */
package app.filter;

import android.graphics.Bitmap;

import fx.BaseEffect;
import fx.FxFrame;
import fx.FxRenderer;
import fx.RectMesh;
import fx.ShaderProgram;

public class RadialWipeTransition extends BaseEffect {

  RectMesh quad = null;
  ShaderProgram program = null;
  FxFrame texture = null;
  Bitmap mapBitmap = null;
  boolean mapPending = true;

  public RadialWipeTransition() {
    super();

    quad = new RectMesh(2.0F, 2.0F);

    // The position keeps x and y but multiplies z by 0.001, and hlf_texcoord is the incoming
    // coordinate multiplied per axis by target_fix.
    String vshader = "void main(){\n"
        + "vec4 pos=vec4(hlv_position.xyz,1);\n"
        + "pos.z*=0.001;\n"
        + "float uvx=hlv_texcoord.x*target_fix.x;\n"
        + "float uvy=hlv_texcoord.y*target_fix.y;\n"
        + "gl_Position=pos;\n"
        + "hlf_texcoord=vec2(uvx,uvy);\n"
        + "}\n";

    // normal_angle maps atan's range of -pi to pi onto 0 to 1. effect_start = (normal_angle +
    // 1/144 - progress) * 144 gives a soft edge 1/144 of a turn wide: pixels at or below 0 show
    // the second input, those at or above 1 show the first, and those between are mixed. Example:
    // at progress 0.5, a pixel with normal_angle 0.5 gets (0.5 + 0.00694 - 0.5) * 144 = 1.0 and
    // still shows the first input, while one at 0.49 gets about -0.44 and shows the second.
    String fshader = "uniform float aspect;"
        + "void main(){\n"
        + "    vec2 uv = hlf_texcoord;\n"
        + "    //用位移后的纹理坐标计算相应的角度\n"
        + "    vec2 tex = uv;\n"
        + "    tex = tex - 0.5;\n"
        + "    if(aspect < 1.0)\n"
        + "        tex.x = tex.x * aspect;\n"
        + "    else\n"
        + "        tex.y = tex.y / aspect;\n"
        + "    //对角度进行变换，旋转180度\n"
        + "    tex.x = tex.x * cos(3.14159) - tex.y * sin(3.14159);\n"
        + "    tex.y = tex.x * sin(3.14159) + tex.y * cos(3.14159);\n"
        + "    //计算相应的角度\n"
        + "    float pix_angle = atan(tex.x, tex.y);\n"
        + "    //将角度-pi~pi映射到0~1\n"
        + "    float normal_angle = (pix_angle + 3.14159 ) / (2.0 * 3.14159);\n"
        + "    //渐变偏移量\n"
        + "    float fade_offset = time / duration;\n"
        + "    //effect\n"
        + "    float effect_start = normal_angle + 1.0 / 144.0 - fade_offset;\n"
        + "    //effect scale\n"
        + "    effect_start = effect_start * 144.0;\n"
        + "    //hl_images[0], hl_iamges[1] sample\n"
        + "    vec4 color1 = texture2D(hl_images[0], uv);\n"
        + "    vec4 color2 = texture2D(hl_images[1], uv);\n"
        + "    vec4 color = vec4(1.0, 1.0, 1.0, 1.0);\n"
        + "    if(effect_start <= 0.0)\n"
        + "        color = color2;\n"
        + "    else if(effect_start >= 1.0)\n"
        + "        color = color1;\n"
        + "    else\n"
        + "        color = mix(color2, color1, effect_start);\n"
        + "    gl_FragColor = color;\n"
        + "}\n";


    program = new ShaderProgram(vshader, fshader);
    texture = new FxFrame();
  }

  @Override protected void applyFrame(float time) {

    program.use();
    program.setDuration(this.durationInSec);
    program.setTime(time);
    program.bindImage(0, this.slots[0]);
    program.bindImage(1, this.slots[1]);
    // An aspect below 1 scales x, and any other value divides y, so a previewScale of exactly 1.0
    // leaves the centered coordinates as they are.
    program.setUniform1f("aspect", FxRenderer.previewScale);
    quad.draw();
    program.unuse();
  }

  @Override public void setParam(String name, String value) {

  }
}
