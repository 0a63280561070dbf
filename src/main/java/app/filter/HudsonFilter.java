/*
 * Grades each frame through one fragment shader fed by the incoming image and three image
 * resources. Inside applyFrame the resources are decoded and uploaded lazily, with one pending
 * flag per image. Each decoded bitmap is recycled as soon as its frame accepts it. The frames then
 * go to image slots 1 to 3 and the source to slot 0, and a single quad draw writes the output.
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

public class HudsonFilter extends BaseEffect {
    ShaderProgram program = null;
    RectMesh quad = null;

    FxFrame backgroundFrame = null;
    FxFrame overlayMapFrame = null;
    FxFrame curveMapFrame = null;
    /**
     * Held only between decode and a successful upload and null afterwards, which triggers a fresh
     * decode if the load block runs again.
     */
    Bitmap backgroundBitmap = null;
    Bitmap overlayMapBitmap = null;
    Bitmap curveMapBitmap = null;
    boolean backgroundPending = true;
    boolean overlayMapPending = true;
    boolean curveMapPending = true;

    public HudsonFilter() {
        super();
        currentIndex = 0;
        quad = new RectMesh(2, 2);
        // For each channel the shader reads hl_images[2] at x = the hl_images[1] value at the same
        // uv and y = the source value, so hl_images[1] picks the column per pixel and the source
        // picks the row. The result then passes through fixed rows of hl_images[3]. Alpha stays
        // the source alpha because only r, g and b are rewritten.
        program = new ShaderProgram(
                "",//vertex
                "uniform sampler2D hltex1;" + "\n" +
                "uniform sampler2D hltex2;" + "\n" +
                "void main(){" + "\n" +
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);" + "\n" +
                "vec4 textureColor = vec4(1, 1, 1, 1);" + "\n" +
                "textureColor = texture2D(hl_images[0], uv);" + "\n" +
                "vec3 bbTexel = texture2D(hl_images[1], uv).rgb;" + "\n" +
                "textureColor.r = texture2D(hl_images[2], vec2(bbTexel.r, textureColor.r)).r;" + "\n" +
                "textureColor.g = texture2D(hl_images[2], vec2(bbTexel.g, textureColor.g)).g;" + "\n" +
                "textureColor.b = texture2D(hl_images[2], vec2(bbTexel.b, textureColor.b)).b;" + "\n" +
                "textureColor.r = texture2D(hl_images[3], vec2(textureColor.r, 0.16666)).r;" + "\n" +
                "textureColor.g = texture2D(hl_images[3], vec2(textureColor.g, 0.5)).g;" + "\n" +
                "textureColor.b = texture2D(hl_images[3], vec2(textureColor.b, 0.83333)).b;" + "\n" +
                "gl_FragColor = textureColor;" + "\n" +
                "}" + "\n"
        );
        backgroundFrame = new FxFrame();
        overlayMapFrame = new FxFrame();
        curveMapFrame = new FxFrame();

        backgroundPending = true;
        overlayMapPending = true;
        curveMapPending = true;

    }

    @Override
    protected void applyFrame(float dt) {
        program.use();
        // The whole block runs while any flag is set, so images already uploaded are decoded and
        // uploaded again until every flag clears.
        if (backgroundPending || overlayMapPending || curveMapPending) {
            if (null == backgroundBitmap) {
                backgroundBitmap = BitmapFactory.decodeResource(VideoEditorApplication.g().getResources(),
                        R.drawable.hudson_background);
            }
            // A false return keeps both the bitmap and the flag, so the same bitmap is retried on
            // the next frame.
            if (backgroundFrame.updateFromBitmap(backgroundBitmap, false)) {
                backgroundPending = false;
                if (!backgroundBitmap.isRecycled()) {
                    backgroundBitmap.recycle();
                    backgroundBitmap = null;
                }
            }

            if (null == overlayMapBitmap) {
                overlayMapBitmap = BitmapFactory.decodeResource(VideoEditorApplication.g().getResources(),
                        R.drawable.overlay_map);
            }
            if (overlayMapFrame.updateFromBitmap(overlayMapBitmap, false)) {
                overlayMapPending = false;
                if (!overlayMapBitmap.isRecycled()) {
                    overlayMapBitmap.recycle();
                    overlayMapBitmap = null;
                }
            }
            if (null == curveMapBitmap) {
                curveMapBitmap = BitmapFactory.decodeResource(VideoEditorApplication.g().getResources(),
                        R.drawable.hudson_map);
            }
            if (curveMapFrame.updateFromBitmap(curveMapBitmap, false)) {
                curveMapPending = false;
                if (!curveMapBitmap.isRecycled()) {
                    curveMapBitmap.recycle();
                    curveMapBitmap = null;
                }
            }
        }
        program.setDuration(progress);
        program.setTime(dt);

        // Slots must match the shader's hl_images indices: 1 is the background, 2 the
        // two-dimensional overlay map, 3 the curve map, and 0 the incoming frame.
        program.bindImage(3, curveMapFrame);
        program.bindImage(2, overlayMapFrame);
        program.bindImage(1, backgroundFrame);
        program.bindImage(0, slots[0]);

        quad.draw();
        program.unuse();
    }

    @Override
    public void setParam(String key, String value) {
    }
}
