/*
 * Recolours one input image with a fixed 4x4 colour matrix on a full-screen quad and keeps the
 * source alpha; applyFrame binds slot 0 and draws, and setParam ignores every key.
 */
package app.filter;

import fx.BaseEffect;
import fx.FxFrame;
import fx.RectMesh;
import fx.ShaderProgram;

public class ColorMatrixEffect extends BaseEffect {
    ShaderProgram shader = null;
    RectMesh quad = null;
    FxFrame texture = null;
    FxFrame extraTexture = null;
    
    public ColorMatrixEffect() {
        currentIndex = 0;
        quad = new RectMesh(2.0f,2.0f);
        // GLSL fills a mat4 column by column, so output red is 1.438r - 0.122g - 0.016b - 0.03a;
        // for opaque white that is 1.438 - 0.122 - 0.016 - 0.03 = 1.27, and the computed alpha is
        // then replaced by the source alpha.
        shader = new ShaderProgram("", 
                "uniform sampler2D hltex1;\n" +
                "uniform sampler2D hltex2;\n" +
                "void main(){\n" +
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                "vec4 color = vec4(1, 1, 1, 1);\n" +
                "color = texture2D(hl_images[0], uv);\n" +
                "const mat4 mat = mat4(1.438, -0.062, -0.062, 0.0,\n" + 
                "-0.122, 1.378, -0.122, 0.0,\n" +
                "-0.016, -0.016, 1.483, 0.0,\n" +
                "-0.03, 0.05, -0.02, 0.0);\n" +
                "gl_FragColor = mat*color;\n" +
                "gl_FragColor.a = color.a;\n"+
                "}\n"
                );
        texture = new FxFrame();
        extraTexture = new FxFrame();
    }

    @Override
    protected void applyFrame(float t) {
        shader.use();
        {
            shader.setDuration(this.progress);
            shader.setTime(t);
            shader.bindImage(0, slots[0]);
            quad.draw();
        }
        shader.unuse();
    }
    
    @Override
    public void setParam(String key, String value) {
        // no parameters for this effect
    }
}
