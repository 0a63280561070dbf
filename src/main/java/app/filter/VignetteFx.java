/*
 * Darkens each frame towards its corners in one shader pass: the quad and program are built once
 * in the constructor, and applyFrame binds the input to unit 0 and draws.
 */
package app.filter;

import fx.BaseEffect;
import fx.RectMesh;
import fx.ShaderProgram;

/**
 * Vignette: darkens the image towards its corners.
 */
public class VignetteFx extends BaseEffect {
    ShaderProgram program = null;
    RectMesh quad = null;

    public VignetteFx() {
        super();
        currentIndex = 0;
        quad = new RectMesh(2, 2);
        // Pixels within 0.35 of the centre keep their colour, and the factor eases down to 0 at
        // distance 0.8; a corner, at about 0.707, keeps about 11%.
        program = new ShaderProgram(
                "",
                "void main(){\n" +
                "\tvec4 c = texture2D(hl_images[0], hlf_texcoord);\n" +
                "\tfloat d = distance(hlf_texcoord, vec2(0.5, 0.5));\n" +
                "\tfloat v = 1.0 - smoothstep(0.35, 0.8, d);\n" +
                "\tgl_FragColor = vec4(c.rgb * v, c.a);\n" +
                "}\n");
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
