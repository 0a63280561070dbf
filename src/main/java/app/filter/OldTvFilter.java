package app.filter;

import fx.BaseEffect;
import fx.FxFrame;
import fx.RectMesh;
import fx.ShaderProgram;

/**
 * Scanline effect: rows repeat in groups of 4 as black, blue, green and red lines, each from a
 * 4-row average of the source.
 */
public class OldTvFilter extends BaseEffect {

  ShaderProgram program = null;
  RectMesh quad = null;
  FxFrame texture = null;
  FxFrame secondTexture = null;

  public OldTvFilter() {
    super();
    currentIndex = 0;

    quad = new RectMesh(2.0F, 2.0F);

    String vshader = "";

    // With totalNum 1000, y = 0.4567 gives index 456 and pos_mod 0, so the row is black. The
    // scanline spacing is fixed in texture units, not pixels.
    String fshader = "vec4 oldTVFilter(sampler2D s1, vec2 tex){\n"
        + "\tfloat colorx = 0.0;\n" + "\tfloat colory = 0.0;\n" + "\tfloat colorz = 0.0;\n"
        + "\tfloat sampleDis = 0.001;\n" + "\tvec4 tempColor = vec4(0.0, 0.0, 0.0, 0.0);\n"
        + "\t\n" + "\tint totalNum = 1000;\n" + "\tint dis = 4;\n"
        + "\tfloat tempIndex = tex.y * float(totalNum);\n" + "\tint index = int(tempIndex);\n"
        + "\t\n" + "\tint pos = index / dis;//0\n" + "\tint pos_mod = index - pos * dis;//1:0\n"
        + "\t//textureCoordinates.y = float(pos * dis) / float(totalNum);\n" + "\n"
        + "\tfor(int i = 0; i < dis; i++){\n"
        + "\t\tvec2 texuv = tex.xy - float(pos_mod) / float(totalNum) + vec2(0.0, float(i) / float(totalNum));\n"
        + "\t\ttempColor += texture2D(s1, texuv);\n" + "\t}\n" + "\t\n"
        + "\ttempColor = tempColor / float(dis);\n" + "\t\n"
        + "\tvec4 originColor = texture2D(s1, tex);\n" + "\t\n" + "\tif(pos_mod == 0){\n"
        + "\t\treturn vec4(0.0, 0.0, 0.0, originColor.a);\n" + "\t}else if(pos_mod == 1){\n"
        + "\t\treturn vec4(0.0, 0.0, tempColor.b, originColor.a);\n" + "\t}else if(pos_mod == 2){\n"
        + "\t\treturn vec4(0.0, tempColor.g, 0.0, originColor.a);\n"
        + "\t}else if(pos_mod == 3){\n" + "\t\treturn vec4(tempColor.r, 0.0, 0.0, originColor.a);\n"
        + "\t}\n" + "}\n" + "\n" + "void main(){\n"
        + "\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n"
        + "\tgl_FragColor = oldTVFilter(hl_images[0], textureCoordinates);\n" + "}\n";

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
