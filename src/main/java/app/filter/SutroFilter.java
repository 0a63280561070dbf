/*
 * Grades each frame in one fragment shader that reads the incoming image plus three image
 * resources, applying a radial lookup, a partial desaturating mix and two further lookup stages.
 * applyFrame decodes and uploads the resources on first use. It clears one pending flag per image
 * and recycles each bitmap once its frame accepts it. It then binds everything to image slots 0 to
 * 3 and draws one quad.
 */
package app.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import fx.BaseEffect;
import fx.FxFrame;
import fx.RectMesh;
import fx.ShaderProgram;

public class SutroFilter extends BaseEffect {
    ShaderProgram program = null;
    RectMesh quad = null;
    FxFrame vignetteFrame = null;
    FxFrame softLightFrame = null;
    FxFrame curvesFrame = null;
    Bitmap vignetteBitmap = null;
    Bitmap softLightBitmap = null;
    Bitmap curvesBitmap = null;
    /**
     * Any true flag makes applyFrame enter its load block; a flag clears only when its frame
     * reports a successful upload.
     */
    boolean vignettePending = true;
    boolean softLightPending = true;
    boolean curvesPending = true;

    public SutroFilter() {
        super();
        currentIndex = 0;
        quad = new RectMesh(2, 2);
        // tc maps uv to -1..1 and d is its squared length, so uv (0.5, 0.5) gives 0, (1, 0.5)
        // gives 1 and a corner gives 2. Each channel is looked up in hl_images[1] at x = d and y =
        // 0.498 × value, then mixed 32% toward its luma minus 0.03058 plus a red offset and
        // clamped to 0..1. Next it indexes the lower half of hl_images[2] by a per-pixel sample
        // from the lower part of hl_images[1]. Finally it is multiplied by the upper rows of
        // hl_images[2] and passed through fixed rows of hl_images[3], keeping source alpha.
        program = new ShaderProgram(
                "",//vertex
                "uniform sampler2D hltex1;" + "\n" +
                "uniform sampler2D hltex2;" + "\n" +
                "void main(){" + "\n" +
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);" + "\n" +
                "vec4 textureColor = vec4(1, 1, 1, 1);" + "\n" +
                "textureColor = texture2D(hl_images[0], uv);" + "\n" +
                "vec3 texel = textureColor.rgb;" + "\n" +
                "vec2 tc = (2.0 * uv) - 1.0;" + "\n" +
                "float d = dot(tc, tc);" + "\n" +
                "vec2 lookup = vec2(d, texel.r*0.498);" + "\n" +
                "texel.r = texture2D(hl_images[1], lookup).r;" + "\n" +
                "lookup.y = 0.498*texel.g;" + "\n" +
                "texel.g = texture2D(hl_images[1], lookup).g;" + "\n" +
                "lookup.y = 0.498*texel.b;" + "\n" +
                "texel.b = texture2D(hl_images[1], lookup).b;" + "\n" +
                "vec3 rgbPrime = vec3(0.1019, 0.0, 0.0); " + "\n" +
                "float m = dot(vec3(0.3, 0.59, 0.11), texel.rgb) - 0.03058;" + "\n" +
                "texel = mix(texel, rgbPrime + m, 0.32);" + "\n" +
                "vec3 metal = texture2D(hl_images[1], vec2(uv.x, 0.50195+uv.y*0.498)).rgb;" + "\n" +
                "texel = max(vec3(0.0,0.0,0.0),texel);" + "\n" +
                "texel = min(vec3(1.0,1.0,1.0),texel);" + "\n" +
                "texel.r = texture2D(hl_images[2], vec2(metal.r, 0.5+texel.r*0.5)).r;" + "\n" +
                "texel.g = texture2D(hl_images[2], vec2(metal.g, 0.5+texel.g*0.5)).g;" + "\n" +
                "texel.b = texture2D(hl_images[2], vec2(metal.b, 0.5+texel.b*0.5)).b;" + "\n" +
                "texel = texel * texture2D(hl_images[2], vec2(uv.x, uv.y*0.4961)).rgb;" + "\n" +
                "texel.r = texture2D(hl_images[3], vec2(texel.r, 0.16666)).r;" + "\n" +
                "texel.g = texture2D(hl_images[3], vec2(texel.g, 0.5)).g;" + "\n" +
                "texel.b = texture2D(hl_images[3], vec2(texel.b, 0.83333)).b;" + "\n" +
                "gl_FragColor = vec4(texel, textureColor.a);" + "\n" +
                "}" + "\n"
        );
        vignetteFrame = new FxFrame();
        softLightFrame = new FxFrame();
        curvesFrame = new FxFrame();

        vignettePending = true;
        softLightPending = true;
        curvesPending = true;

    }

    @Override
    protected void applyFrame(float dt) {
        program.use();
        // The whole block runs while any flag is set, so already uploaded images are decoded and
        // uploaded again until all three flags clear.
        if (vignettePending || softLightPending || curvesPending) {
            if (null == vignetteBitmap) {
                vignetteBitmap = BitmapFactory.decodeResource(VideoEditorApplication.g().getResources(),
                        R.drawable.vignette_map_sutro_metal);
            }
            // On a false return the bitmap and flag are kept and the upload is retried next frame;
            // on success the bitmap is recycled and set to null.
            if (vignetteFrame.updateFromBitmap(vignetteBitmap, false)) {
                vignettePending = false;
                if (!vignetteBitmap.isRecycled()) {
                    vignetteBitmap.recycle();
                    vignetteBitmap = null;
                }
            }

            if (null == softLightBitmap) {
                softLightBitmap = BitmapFactory.decodeResource(VideoEditorApplication.g().getResources(),
                        R.drawable.soft_light_sutro_edge_burn);
            }
            if (softLightFrame.updateFromBitmap(softLightBitmap, false)) {
                softLightPending = false;
                if (!softLightBitmap.isRecycled()) {
                    softLightBitmap.recycle();
                    softLightBitmap = null;
                }
            }
            if (null == curvesBitmap) {
                curvesBitmap = BitmapFactory.decodeResource(VideoEditorApplication.g().getResources(),
                        R.drawable.sutro_curves);
            }
            if (curvesFrame.updateFromBitmap(curvesBitmap, false)) {
                curvesPending = false;
                if (!curvesBitmap.isRecycled()) {
                    curvesBitmap.recycle();
                    curvesBitmap = null;
                }
            }
        }
        program.setDuration(progress);
        program.setTime(dt);

        // Indices must match the shader: hl_images[1] supplies the radial lookup and the per-pixel
        // metal sample, [2] the two-dimensional map and the multiplier, [3] the per-channel
        // curves, and [0] the incoming frame.
        program.bindImage(3, curvesFrame);
        program.bindImage(2, softLightFrame);
        program.bindImage(1, vignetteFrame);
        program.bindImage(0, slots[0]);

        quad.draw();
        program.unuse();
    }

    @Override
    public void setParam(String key, String value) {
    }
}
