package app.filter;

import fx.BaseEffect;
import fx.RectMesh;
import fx.ShaderProgram;

/**
 * Retro tone: shadows pushed to teal and highlights to orange, with a light fade.
 */
public class RechoFilter extends BaseEffect {
    ShaderProgram program = null;
    RectMesh quad = null;

    public RechoFilter() {
        super();
        currentIndex = 0;
        quad = new RectMesh(2, 2);
        program = new ShaderProgram(
                "",
                "void main(){\n" +
                "\tvec4 c = texture2D(hl_images[0], hlf_texcoord);\n" +
                "\tfloat l = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
                "\tvec3 tone = mix(vec3(0.0, 0.12, 0.14), vec3(0.14, 0.06, -0.04), l);\n" +
                "\tgl_FragColor = vec4(clamp(c.rgb * 0.9 + tone + 0.03, 0.0, 1.0), c.a);\n" +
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
