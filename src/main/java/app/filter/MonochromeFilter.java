package app.filter;

import fx.BaseEffect;
import fx.RectMesh;
import fx.ShaderProgram;

/**
 * Monochrome: the luminance in a single cool tone.
 */
public class MonochromeFilter extends BaseEffect {
    ShaderProgram program = null;
    RectMesh quad = null;

    public MonochromeFilter() {
        super();
        currentIndex = 0;
        quad = new RectMesh(2, 2);
        program = new ShaderProgram(
                "",
                "void main(){\n" +
                "\tvec4 c = texture2D(hl_images[0], hlf_texcoord);\n" +
                "\tfloat l = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
                "\tgl_FragColor = vec4(l * vec3(0.9, 0.95, 1.05), c.a);\n" +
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
