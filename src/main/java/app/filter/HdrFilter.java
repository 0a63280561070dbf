/*
 * Draws a full-screen pass that pushes each colour channel of the image in slot 0 away from
 * mid-grey, raising contrast while leaving alpha unchanged. The constructor builds the quad and
 * shader once; each applyFrame call binds that input, draws the quad and then releases the
 * program.
 */
package app.filter;

import fx.BaseEffect;
import fx.FxFrame;
import fx.RectMesh;
import fx.ShaderProgram;

public class HdrFilter extends BaseEffect{
    ShaderProgram shader = null;
    RectMesh quad = null;
    FxFrame frameBufferA = null;
    FxFrame frameBufferB = null;

    public HdrFilter(){
        currentIndex = 0;
        quad = new RectMesh(2.0f, 2.0f);
        // Because smoothColor equals originColor, each channel c becomes 2c² below 0.5 and 1 − 2(1
        // − c)² from 0.5 up; for example 0.25 maps to 0.125, 0.75 maps to 0.875, and 0.5 stays
        // 0.5.
        shader = new ShaderProgram(
                ""
                ,"vec4 hdrFilter(sampler2D s1, vec2 tex){\n" +
                " \tvec3 newRGB;\n" +
                " \t\n" +
                " \tvec4 originColor = texture2D(s1, tex);\n" +
                " \t//\n" +
                " \tvec4 smoothColor = originColor;\n" +
                " \t\n" +
                " \tif(smoothColor.r < 0.5){\n" +
                " \t\tnewRGB.r = 2.0 * (smoothColor.r) * (originColor.r);\n" +
                " \t}else{\n" +
                " \t\tnewRGB.r = 1.0 - 2.0 * (1.0 - smoothColor.r) * (1.0 - originColor.r);\n" +
                " \t}\n" +
                " \t\n" +
                " \tif(smoothColor.g < 0.5){\n" +
                " \t\tnewRGB.g = 2.0 * (smoothColor.g) * (originColor.g);\n" +
                " \t}else{\n" +
                " \t\tnewRGB.g = 1.0 - 2.0 * (1.0 - smoothColor.g) * (1.0 - originColor.g);\n" +
                " \t}\n" +
                " \t\n" +
                " \tif(smoothColor.b < 0.5){\n" +
                " \t\tnewRGB.b = 2.0 * (smoothColor.b) * (originColor.b);\n" +
                " \t}else{\n" +
                " \t\tnewRGB.b = 1.0 - 2.0 * (1.0 - smoothColor.b) * (1.0 - originColor.b);\n" +
                " \t}\n" +
                " \t\n" +
                " \treturn vec4(newRGB, smoothColor.a);\n" +
                "}\n" +
                "\n" +
                "void main(){\n" +
                "\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n" +
                "\tgl_FragColor = hdrFilter(hl_images[0], textureCoordinates);\n" +
                "}\n"
        );

        frameBufferA = new FxFrame();
        frameBufferB = new FxFrame();
    }

    @Override
    protected void applyFrame(float time) {
        // The time, duration and image binding are set after use() so they apply to this program,
        // and unuse() comes after the draw so later passes do not inherit it.
        shader.use();
        shader.setDuration(progress);
        shader.setTime(time);
        shader.bindImage(0, slots[0]);
        quad.draw();
        shader.unuse();

    }

    /**
     * Takes no parameters: every name and value is ignored.
     */
    @Override
    public void setParam(String name, String value) {
    }

}
