package app.filter;

import fx.BaseEffect;
import fx.FxFrame;
import fx.RectMesh;
import fx.ShaderProgram;

public class GeorgiaFilter extends BaseEffect{
    ShaderProgram shader = null;
    RectMesh quad = null;
    FxFrame frameBufferA = null;
    FxFrame frameBufferB = null;

    public GeorgiaFilter(){
        currentIndex = 0;
        quad = new RectMesh(2.0f, 2.0f);
        // The fragment shader brightens the source image, raises its contrast, lifts the green and
        // blue floors and then multiplies by a fixed tint, keeping the source alpha. The vertex
        // source is left empty.
        shader = new ShaderProgram(
                ""
                ,"uniform sampler2D hltex1;\n" +
                        "uniform sampler2D hltex2;\n" +
                        "vec3 brightness(vec3 color, float brightness) {\n" +
                        "float scaled = brightness / 2.0;\n" +
                        "if (scaled < 0.0) {\n" +
                        "return color * (1.0 + scaled);\n" +
                        "} else {\n" +
                        "return color + ((1.0 - color) * scaled);\n" +
                        "}\n" +
                        "}\n" +
                        "vec3 contrast(vec3 color, float contrast) {\n" +
                        "const float PI = 3.14159265;\n" +
                        "return min(vec3(1.0), ((color - 0.5) * (tan((contrast + 1.0) * PI / 4.0) ) + 0.5));\n" +
                        "}\n" +
                        "void main(){\n" +
                        "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                        "vec4 color = vec4(1, 1, 1, 1);\n" +
                        "vec3 color1;\n"+
                        "color = texture2D(hl_images[0], uv);\n"+
                        "color1=color.rgb;\n" +
                        "color1 = brightness(color1, 0.4724);\n" +
                        "color1 = contrast(color1, 0.3149);\n" +
                        "color1.g = color1.g * 0.87 + 0.13;\n" +
                        "color1.b = color1.b * 0.439 + 0.561;\n" +
                        "color1 *= vec3(0.981, 0.862, 0.686);\n" +
                        "gl_FragColor = vec4(color1,color.a);\n" +
                        "}\n"
        );

        frameBufferA = new FxFrame();
        frameBufferB = new FxFrame();
    }

    /**
     * Draws one full-screen quad that samples the image in slots[0]. The shader program stays
     * bound only between use() and unuse().
     */
    @Override
    protected void applyFrame(float time) {
        shader.use();
        shader.setDuration(progress);
        shader.setTime(time);
        shader.bindImage(0, slots[0]);
        quad.draw();
        shader.unuse();

    }
    /**
     * This filter takes no parameters, so every name is ignored.
     */
    @Override
    public void setParam(String name, String value) {
    }

}
