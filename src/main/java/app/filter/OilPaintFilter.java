/*
 * Produces an oil-paint look with a per-pixel mode filter. The shader samples a 5 by 5
 * neighborhood of the source, sorts each sample into one of seven brightness bins, and outputs the
 * average color of the bin with the most samples, with alpha set to 1. The Java side compiles the
 * program once and, for each frame, binds slot 0 and draws the full-screen quad.
 */
package app.filter;

import fx.BaseEffect;
import fx.FxFrame;
import fx.RectMesh;
import fx.ShaderProgram;

public class OilPaintFilter extends BaseEffect {

  ShaderProgram program = null;
  RectMesh quad = null;
  FxFrame texture = null;
  FxFrame secondTexture = null;

  public OilPaintFilter() {
    super();
    currentIndex = 0;

    quad = new RectMesh(2.0F, 2.0F);

    String vshader = "";

    // levels = 7 gives newLevels = 6 and bins 0 to 6, and filterSize = 5 gives filterOffset 2, so
    // the loops take 25 samples spaced 0.003 apart in normalized texture coordinates. A sample's
    // bin is floor(mean * 6 + 0.5): a mean of 0.5 gives floor(3.5) = 3, and a mean of 1.0 gives 6.
    // A bin replaces the current winner only when its count strictly exceeds maxIntensity, so on a
    // tie the bin that reached that count first is kept. Every sample lands in some bin, so
    // maxIntensity is at least 1 when it divides the summed color.
    String fshader =
        "void main(){\n" + "\n" + "\t//parameter\n" + "\tconst int levels = 7;\n"
            + "\tconst int filterSize = 5;\n" + "\t\n" + "\t//\n"
            + "\tconst int newLevels = levels - 1;\n" + "\t\n"
            + "\tint filterOffset = (filterSize - 1) / 2;\n" + "\tint currentIntensity = 0;\n"
            + "\tint maxIntensity = 0;\n" + "\tint maxIndex = 0;\n" + "\t\n" + "\tfloat blue = 0.0;\n"
            + "\tfloat green = 0.0;\n" + "\tfloat red = 0.0;\n" + "\tvec3 resultRGB = vec3(0.0, 0.0, 0.0);\n"
            + "\t\n" + "\t//vec2 position = screenPosition;\n" + "\tvec4 color = vec4(1.0, 1.0, 1.0, 1.0);\n"
            + "\tvec2 uv = hlf_texcoord;\n" + "\tvec2 uv_offset = vec2(0.5, 0.0);\n" + "\t\n"
            + "\tfloat filterOffset_f = float(filterOffset);\n" + "\t\n" + "/*\tif(uv.x < filterOffset_f / float(hl_target_size.x) \n"
            + "\t\t|| uv.x > 1.0 - filterOffset_f / float(hl_target_size.x)\n"
            + "\t\t|| uv.y < filterOffset_f / float(hl_target_size.y) \n"
            + "\t\t|| uv.y > 1.0 - filterOffset_f / float(hl_target_size.y)){\n"
            + "\t\t\t//gl_FragColor = vec4(\n" + "\t\t\treturn;\n" + "\t\t}*/\n" + "\t\n"
            + "\tint intensityBin[newLevels + 1];\n" + "\tvec3 rgbBin[newLevels + 1];\n"
            + "\tfor(int i = 0; i < newLevels + 1; i++){\n" + "\t\tintensityBin[i] = 0;\n"
            + "\t\trgbBin[i] = vec3(0.0, 0.0, 0.0);\n" + "\t}\n" + "\t\n" + "\tfloat dx = 0.003;\n"
            + "\tfloat dy = 0.003;\n" + "\t\n" + "\tfor(int filterY = -filterOffset; filterY <= filterOffset; filterY++){\n"
            + "\t\tfor(int filterX = -filterOffset; filterX <= filterOffset; filterX++){\n"
            + "\t\t\t\n" + "\t\t\tuv_offset.x = uv.x + float(filterX) * dx;\n"
            + "\t\t\tuv_offset.y = uv.y + float(filterY) * dy;\n" + "\t\t\t\n"
            + "\t\t\tcolor = texture2D(hl_images[0], uv_offset);\n" + "\t\t\t\n"
            + "\t\t\tcurrentIntensity = int(floor((color.r + color.g + color.b) / 3.0 * float(newLevels) + 0.5));\n"
            + "\t\t\t\n" + "\t\t\tintensityBin[currentIntensity] += 1;\n"
            + "\t\t\trgbBin[currentIntensity] += color.rgb;\n" + "\t\t\t\n"
            + "\t\t\tif(intensityBin[currentIntensity] > maxIntensity){\n"
            + "\t\t\t\tmaxIntensity = intensityBin[currentIntensity];\n"
            + "\t\t\t\tmaxIndex = currentIntensity;\n" + "\t\t\t}\n" + "\t\t}\n" + "\t}\n"
            + "\t\n" + "\tfloat maxIntensity_f = float(maxIntensity);\n" + "\n"
            + "\tresultRGB = vec3(rgbBin[maxIndex] / maxIntensity_f);\n" + "\t\n"
            + "\tvec4 resultColor = vec4(0.0, 0.0, 0.0, 1.0);\n" + "\t\n"
            + "\tresultColor.rgb = clamp(resultRGB, 0.0, 1.0);\n" + "\tresultColor.a = 1.0;\n"
            + "\t\n" + "\tgl_FragColor = resultColor;\n" + "}\n";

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
