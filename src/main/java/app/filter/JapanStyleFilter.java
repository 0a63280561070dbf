package app.filter;

import fx.BaseEffect;
import fx.RectMesh;
import fx.ShaderProgram;

/**
 * Airy look: brighter, lower contrast and slightly cool.
 */
public class JapanStyleFilter extends BaseEffect {
    ShaderProgram program = null;
    RectMesh quad = null;

    public JapanStyleFilter() {
        super();
        currentIndex = 0;
        quad = new RectMesh(2, 2);
        program = new ShaderProgram(
                "",
                "void main(){\n" +
                "\tvec4 c = texture2D(hl_images[0], hlf_texcoord);\n" +
                "\tvec3 rgb = (c.rgb - 0.5) * 0.8 + 0.6;\n" +
                "\trgb *= vec3(0.96, 1.0, 1.04);\n" +
                "\tgl_FragColor = vec4(clamp(rgb, 0.0, 1.0), c.a);\n" +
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
