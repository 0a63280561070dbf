/*
 * Tints each frame toward a fixed light blue. The constructor builds a full-screen quad and a
 * fragment shader; applyFrame binds the incoming image as image 0, draws the quad once and unbinds
 * the program, and no parameters are accepted.
 */
package app.filter;

import fx.BaseEffect;
import fx.FxFrame;
import fx.RectMesh;
import fx.ShaderProgram;

public class CoolFilter extends BaseEffect {
    ShaderProgram program = null;
    RectMesh quad = null;
    FxFrame firstFrame = null;
    FxFrame secondFrame = null;

    public CoolFilter() {
        super();
        currentIndex = 0;
        quad = new RectMesh(2, 2);
        // Output is 0.8 × source plus (136, 177, 255, 255)/255 ÷ 3 per channel, alpha included, so
        // an opaque black pixel becomes about (0.178, 0.231, 0.333, 1.133).
        program = new ShaderProgram(
                "",
                "void main(){"+ "\n" +
                "\tvec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);" +"\n" +
                "\tvec4 originColor = texture2D(hl_images[0], uv);" + "\n" +
                "\tvec4 to_add = vec4(136.0, 177.0, 255.0, 255.0);" + "\n" +
                "\tto_add = to_add / 255.0;" + "\n" +
                "\tgl_FragColor = originColor * 0.8 + to_add / 3.0;" + "\n" +
                "}" + "\n");

        firstFrame = new FxFrame();
        secondFrame = new FxFrame();
    }
    @Override
    protected void applyFrame(float dt) {
        program.use();
        program.setDuration(progress);
        program.setTime(dt);
        program.bindImage(0, slots[0]);
        quad.draw();
        program.unuse();
    }
    @Override
    public void setParam(String key, String value) {
    }
}
