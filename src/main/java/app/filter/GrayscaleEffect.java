/*
 * Turns one input image grey by averaging its three colour channels, drawn on a full-screen quad
 * in applyFrame.
 */
package app.filter;

import fx.BaseEffect;
import fx.FxFrame;
import fx.RectMesh;
import fx.ShaderProgram;

//GrayscaleEffect
public class GrayscaleEffect extends BaseEffect {
    ShaderProgram shader = null;
    RectMesh quad = null;
    FxFrame texture = null;
    FxFrame extraTexture = null;
    
    public GrayscaleEffect() {
        currentIndex = 0;
        quad = new RectMesh(2.0f,2.0f);
        // Each channel becomes (r + g + b) * 0.333 with alpha forced to 1, so (0.9, 0.6, 0.3)
        // becomes 1.8 * 0.333 = 0.599, and pure white reaches 0.999 rather than 1; any source
        // transparency is dropped.
        shader = new ShaderProgram("", 
                "uniform sampler2D hltex1;\n" +
                "uniform sampler2D hltex2;\n" +
                "void main(){\n" +
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                "vec4 color=texture2D(hl_images[0],uv);\n" +
                "float l=(color.x+color.y+color.z)*float(0.333);\n" +
                "gl_FragColor=vec4(l,l,l,1);\n" +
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
