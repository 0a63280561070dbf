/*
 * Transition in which slot 1 spreads out from the centre over slot 0 as a circle with a narrow
 * soft rim, and the radius grows with the ratio of time to duration. applyFrame binds both inputs
 * and passes FxRenderer.previewScale as the aspect uniform, which the shader uses to keep the
 * circle round.
 */
package app.filter;

import android.graphics.Bitmap;

import fx.BaseEffect;
import fx.FxFrame;
import fx.FxRenderer;
import fx.RectMesh;
import fx.ShaderProgram;

public class RadialFadeTransition extends BaseEffect {
    RectMesh quad = null;
    ShaderProgram shader = null;
    FxFrame texture = null;
    Bitmap unusedBitmap = null;
    boolean unusedPending = true;
    public RadialFadeTransition() {
        quad = new RectMesh(2.0f,2.0f);
        // The vertex stage scales z by 0.001 and the texture coordinates by target_fix. With
        // aspect 1, the 1.41421 factor makes a corner, 0.7071 from the centre, read as 1.0. With
        // fade_offset 0.5, a pixel at distance 0.5 gives (0.5 + 0.01 - 0.5) * 100 = 1 and shows
        // slot 0; at 0.495 it gives 0.5 and blends evenly; at 0.49 or less it shows slot 1. The
        // rim is therefore 0.01 wide.
        shader = new ShaderProgram(
                "void main(){\n" +
                "vec4 pos=vec4(hlv_position.xyz,1);\n" +
                "pos.z*=0.001;\n" +
                "float uvx=hlv_texcoord.x*target_fix.x;\n" +
                "float uvy=hlv_texcoord.y*target_fix.y;\n" +
                "gl_Position=pos;\n" +
                "hlf_texcoord=vec2(uvx,uvy);\n" +
                "}\n",
                "uniform float aspect;void main(){\n" +
                "    vec2 uv = hlf_texcoord;\n" +
                "    vec2 tex = uv;\n" +
                "    //用位移后的纹理坐标计算相应的角度\n" +
                "    tex = tex - 0.5;\n" +
                "    if(aspect < 1.0)\n" +
                "        tex.x = tex.x * aspect;\n" +
                "    else\n" +
                "        tex.y = tex.y / aspect;\n" +
                "    //设置距离范围为0.0 ~ 1.0\n" +
                "    float distance = sqrt(tex.x * tex.x + tex.y * tex.y) * 1.41421;\n" +
                "    //设置过渡初始\n" +
                "    float fade_offset = time / duration;\n" +
                "    //效果范围起始\n" +
                "    float effect_start = distance + 0.01 - fade_offset;\n" +
                "    effect_start = effect_start * 100.0;\n" +
                "    //采样\n" +
                "    vec4 color1 = texture2D(hl_images[0], uv);\n" +
                "    vec4 color2 = texture2D(hl_images[1], uv);\n" +
                "    \n" +
                "    vec4 color = vec4(1.0, 1.0, 1.0, 1.0);\n" +
                "    if(effect_start <= 0.0)\n" +
                "        color = color2;\n" +
                "    else if(effect_start >= 1.0)\n" +
                "        color = color1;\n" +
                "    else\n" +
                "        color = mix(color2, color1, effect_start);\n" +
                "    gl_FragColor = color;\n" +
                "}\n" +
                "");
        texture = new FxFrame();
    }

    @Override
    protected void applyFrame(float t) {
        shader.use();
        {
            // duration receives progress and time receives t, so the circle reaches the corners at
            // about t = progress.
            shader.setDuration(this.progress);
            shader.setTime(t);
            shader.bindImage(0, slots[0]);
            shader.bindImage(1, slots[1]);
            shader.setUniform1f("aspect", FxRenderer.previewScale);
            quad.draw();
        }
        shader.unuse();
    }
    
    @Override
    public void setParam(String key, String value) {
        // no parameters for this effect
    }
}
