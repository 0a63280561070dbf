package app.filter;

import fx.BaseEffect;
import fx.RectMesh;
import fx.ShaderProgram;

/**
 * Old photo: sepia tone, faded contrast and darker corners.
 */
public class OldPhotoFilter extends BaseEffect {
    ShaderProgram program = null;
    RectMesh quad = null;

    public OldPhotoFilter() {
        super();
        currentIndex = 0;
        quad = new RectMesh(2, 2);
        program = new ShaderProgram(
                "",
                "void main(){\n" +
                "\tvec4 c = texture2D(hl_images[0], hlf_texcoord);\n" +
                "\tvec3 s = vec3(dot(c.rgb, vec3(0.393, 0.769, 0.189)), dot(c.rgb, vec3(0.349, 0.686, 0.168)), dot(c.rgb, vec3(0.272, 0.534, 0.131)));\n" +
                "\tfloat v = 1.0 - smoothstep(0.4, 0.9, distance(hlf_texcoord, vec2(0.5, 0.5)));\n" +
                "\tgl_FragColor = vec4(clamp(s * 0.8 + 0.1, 0.0, 1.0) * v, c.a);\n" +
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
