/*
 * Applies a fixed colour grade that combines the incoming frame with three image resources through
 * one fragment shader. The constructor only builds the quad, the shader and three empty frames.
 * applyFrame decodes and uploads the resources lazily on the render path, tracking each with its
 * own pending flag. It then binds the three frames to image slots 1 to 3 and the source to slot 0,
 * and one quad draw produces the result.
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

public class HefeFilter extends BaseEffect {
    ShaderProgram program = null;
    RectMesh quad = null;

    /**
     * Frames bound as hl_images[1], [2] and [3] in applyFrame; their contents come from the
     * matching bitmaps below.
     */
    FxFrame edgeBurnFrame = null;
    FxFrame gradientMapFrame = null;
    FxFrame metalFrame = null;
    /**
     * Decoded on demand, then recycled and set to null right after a successful upload, so null
     * means the next load pass must decode again.
     */
    Bitmap edgeBurnBitmap = null;
    Bitmap gradientMapBitmap = null;
    Bitmap metalBitmap = null;
    /**
     * Stays true until the matching frame reports a successful upload; any true flag makes
     * applyFrame run its load block.
     */
    boolean edgeBurnPending = true;
    boolean gradientMapPending = true;
    boolean metalPending = true;

    public HefeFilter() {
        super();
        currentIndex = 0;
        quad = new RectMesh(2, 2);
        // The shader multiplies the source by hl_images[1] sampled over its upper rows (uv.y
        // scaled by 0.4961) and remaps each channel through fixed rows of hl_images[2]. It takes a
        // luma-weighted gradient sample, then indexes the lower half of hl_images[1] (y = 0.5 +
        // 0.5 × value) twice: once with that sample and once with the per-pixel hl_images[3]
        // colour. Alpha is copied from the source.
        program = new ShaderProgram(
                "",//vertex
                "uniform sampler2D hltex1;" + "\n" +
                "uniform sampler2D hltex2;" + "\n" +
                "void main(){" + "\n" +
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);" + "\n" +
                "vec4 textureColor = vec4(1, 1, 1, 1);" + "\n" +
                "textureColor = texture2D(hl_images[0], uv);" + "\n" +
                "vec3 texel = textureColor.rgb;" + "\n" +
                "vec3 edge = texture2D(hl_images[1], vec2(uv.x,0.4961*uv.y)).rgb;" + "\n" +
                "texel = texel * edge;" + "\n" +
                "texel.r = texture2D(hl_images[2], vec2(texel.r, 0.08333)).r;" + "\n" +
                "texel.g = texture2D(hl_images[2], vec2(texel.g, 0.25)).g;" + "\n" +
                "texel.b = texture2D(hl_images[2], vec2(texel.b, 0.41666)).b;" + "\n" +
                "vec3 luma = vec3(0.30, 0.59, 0.11);" + "\n" +
                "vec3 gradSample = texture2D(hl_images[2], vec2(dot(luma, texel), 0.75)).rgb;" + "\n" +
                "vec3 final = vec3(1.0,1.0,1.0);" + "\n" +
                "final.r = texture2D(hl_images[1], vec2(gradSample.r, 0.5+0.5*texel.r)).r;" + "\n" +
                "final.g = texture2D(hl_images[1], vec2(gradSample.g, 0.5+0.5*texel.g)).g;" + "\n" +
                "final.b = texture2D(hl_images[1], vec2(gradSample.b, 0.5+0.5*texel.b)).b;" + "\n" +
                "vec3 metal = texture2D(hl_images[3], uv).rgb;" + "\n" +
                "vec3 metaled = vec3(1.0,1.0,1.0);" + "\n" +
                "metaled.r = texture2D(hl_images[1], vec2(metal.r, 0.5+0.5*final.r)).r;" + "\n" +
                "metaled.g = texture2D(hl_images[1], vec2(metal.g, 0.5+0.5*final.g)).g;" + "\n" +
                "metaled.b = texture2D(hl_images[1], vec2(metal.b, 0.5+0.5*final.b)).b;" + "\n" +
                "gl_FragColor = vec4(metaled, textureColor.a);" + "\n" +
                "}" + "\n"
        );
        edgeBurnFrame = new FxFrame();
        gradientMapFrame = new FxFrame();
        metalFrame = new FxFrame();

        edgeBurnPending = true;
        gradientMapPending = true;
        metalPending = true;

    }

    @Override
    protected void applyFrame(float dt) {
        program.use();
        // Once entered, this block handles all three images, so an image already uploaded is
        // decoded and uploaded again while another is still pending.
        if (edgeBurnPending || gradientMapPending || metalPending) {
            if (null == edgeBurnBitmap) {
                edgeBurnBitmap = BitmapFactory.decodeResource(VideoEditorApplication.g().getResources(),
                        R.drawable.edge_burn_hefe_soft_light);
            }
            // If the upload reports failure, the bitmap is kept and the flag stays set, so the
            // next frame retries with the same decoded bitmap.
            if (edgeBurnFrame.updateFromBitmap(edgeBurnBitmap, false)) {
                edgeBurnPending = false;
                if (!edgeBurnBitmap.isRecycled()) {
                    edgeBurnBitmap.recycle();
                    edgeBurnBitmap = null;
                }
            }

            if (null == gradientMapBitmap) {
                gradientMapBitmap = BitmapFactory.decodeResource(VideoEditorApplication.g().getResources(),
                        R.drawable.hefe_map_hefe_gradient_map);
            }
            if (gradientMapFrame.updateFromBitmap(gradientMapBitmap, false)) {
                gradientMapPending = false;
                if (!gradientMapBitmap.isRecycled()) {
                    gradientMapBitmap.recycle();
                    gradientMapBitmap = null;
                }
            }
            if (null == metalBitmap) {
                metalBitmap = BitmapFactory.decodeResource(VideoEditorApplication.g().getResources(),
                        R.drawable.hefe_metal);
            }
            if (metalFrame.updateFromBitmap(metalBitmap, false)) {
                metalPending = false;
                if (!metalBitmap.isRecycled()) {
                    metalBitmap.recycle();
                    metalBitmap = null;
                }
            }
        }
        program.setDuration(progress);
        program.setTime(dt);

        // Slot numbers must match the shader's hl_images indices: 1 is the edge multiplier and
        // lookup, 2 the channel curves and gradient, 3 the per-pixel metal image, and 0 the
        // incoming frame.
        program.bindImage(3, metalFrame);
        program.bindImage(2, gradientMapFrame);
        program.bindImage(1, edgeBurnFrame);
        program.bindImage(0, slots[0]);

        quad.draw();
        program.unuse();
    }

    @Override
    public void setParam(String key, String value) {
    }
}
