/*
 * Gives one image a fixed colour grade on a full-screen quad while keeping the source alpha: a
 * self overlay driven by the image's own luminance, then a multiply by a warm tint, then two
 * screen passes with fixed tints.
 */
package app.filter;

import fx.BaseEffect;
import fx.FxFrame;
import fx.RectMesh;
import fx.ShaderProgram;

//OverlayBlendEffect
public class OverlayBlendEffect extends BaseEffect {
    ShaderProgram shader = null;
    RectMesh quad = null;
    FxFrame texture = null;
    FxFrame extraTexture = null;
    public OverlayBlendEffect() {
        currentIndex = 0;
        quad = new RectMesh(2.0f,2.0f);
        // Worked for mid grey 0.5: the luminance is 0.5 and the overlay gives 0.5 * (0.5 + 2 * 0.5
        // * 0.5) = 0.5. The multiply takes red to 0.5 * 0.984 * 0.588235 = 0.289. The first screen
        // lifts it to 1 - (1 - 0.909 * 0.2) * (1 - 0.289) = 0.419, and the second to about 0.422.
        // The screen passes can only brighten and the multiply can only darken, so their order
        // sets the final tone.
        shader = new ShaderProgram("", 
                "uniform sampler2D hltex1;\n" +
                "uniform sampler2D hltex2;\n" +
                "vec3 overlay(vec3 overlayComponent, vec3 underlayComponent, float alpha) {\n" +
                "vec3 underlay = underlayComponent * alpha;\n" +
                "return underlay * (underlay + (2.0 * overlayComponent * (1.0 - underlay)));\n" +
                "}\n" +
                "vec3 multiplyWithAlpha(vec3 overlayComponent, float alpha, vec3 underlayComponent) {\n" +
                "return underlayComponent * overlayComponent * alpha;\n" +
                "}\n" +
                "vec3 screenPixelComponent(vec3 maskPixelComponent, float alpha, vec3 imagePixelComponent) {\n" +
                "return 1.0 - (1.0 - (maskPixelComponent * alpha)) * (1.0 - imagePixelComponent);\n" +
                "}\n" +
                "void main(){\n" +
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                "vec4 color = vec4(1, 1, 1, 1);\n" +
                "vec3 color1;\n" +
                "color = texture2D(hl_images[0], uv);\n" +
                "color1=color.rgb;\n" +
                "float gray = dot(color1, vec3(0.299, 0.587, 0.114));\n" +
                "color1 = overlay(vec3(gray), color1, 1.0);\n" +
                "color1 = multiplyWithAlpha(vec3(0.984, 0.949, 0.639), 0.588235, color1);\n" +
                "color1 = screenPixelComponent(vec3(0.909, 0.396, 0.702), 0.2, color1);\n" +
                "color1 = screenPixelComponent(vec3(0.035, 0.286, 0.914), 0.168627, color1);\n" +
                "color.rgb=color1;\n" +
                "gl_FragColor = color;\n" +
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
