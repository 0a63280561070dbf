/*
 * Tints one image pink on a full-screen quad: each pixel keeps 80% of its colour and gains a
 * quarter of a fixed pink.
 */
package app.filter;

import fx.BaseEffect;
import fx.FxFrame;
import fx.RectMesh;
import fx.ShaderProgram;

public class PinkTintEffect extends BaseEffect {
    ShaderProgram shader = null;
    RectMesh quad = null;
    FxFrame texture = null;
    FxFrame extraTexture = null;
    
    public PinkTintEffect() {
        currentIndex = 0;
        quad = new RectMesh(2.0f,2.0f);
        // The added term is (1, 0.776, 0.875, 1) / 4 = (0.25, 0.194, 0.219, 0.25), so black
        // becomes (0.25, 0.194, 0.219), and an opaque pixel's alpha becomes 0.8 + 0.25 = 1.05.
        shader = new ShaderProgram("", 
                "void main(){\n" +
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                "vec4 originColor = texture2D(hl_images[0], uv);\n" +
                "vec4 to_add = vec4(255.0, 198.0, 223.0, 255.0)\n;" +
                "to_add = to_add / 255.0;\n" +
                "gl_FragColor = originColor * 0.8 + to_add / 4.0;\n" +
                "}"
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
