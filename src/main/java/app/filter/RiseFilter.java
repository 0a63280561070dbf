/*
 * Grades each frame of its single input by drawing one quad through a fragment shader that reads
 * three lookup maps decoded from drawables. The constructor compiles the shader, builds the quad
 * and three empty textures, and marks every map pending. Each applyFrame call first tries the
 * uploads while any map is pending, freeing a decoded bitmap once its texture accepts it. It then
 * sets the timing uniforms, binds the input and the maps to fixed units and draws. Nothing is
 * uploaded before the first applyFrame, so uploads always happen inside a frame call, after the
 * shader is in use.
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

/**
 * Single-input colour grade using three maps, each uploaded lazily and retried separately until
 * its upload succeeds.
 */
public class RiseFilter extends BaseEffect {
    ShaderProgram shader = null;
    RectMesh quad = null;
    /**
     * Target textures for the three maps. They are created empty and filled only by
     * updateFromBitmap in applyFrame.
     */
    FxFrame blackboardTexture = null;
    FxFrame overlayTexture = null;
    FxFrame riseTexture = null;
    /**
     * Decoded source of each map. It is null until decoded, kept across frames while its upload
     * fails, and recycled and set to null after a success.
     */
    Bitmap blackboardBitmap;
    Bitmap overlayBitmap;
    Bitmap riseBitmap;
    /**
     * Within this class only the constructor sets these true, and each is cleared when the
     * matching upload returns true. Once all three are false, the upload block is skipped on every
     * later frame.
     */
    boolean blackboardPending;
    boolean overlayPending;
    boolean risePending;
    
    
    public RiseFilter() {
        currentIndex = 0;
        quad = new RectMesh(2.0f,2.0f);
        // The blackboard map gives x and the input channel gives y for a lookup in the overlay
        // map; the result then indexes the rise map at rows 1/6, 1/2 and 5/6 for red, green and
        // blue.
        shader = new ShaderProgram("", 
                "uniform sampler2D hltex1;\n" +
                "uniform sampler2D hltex2;\n" +
                "void main(){\n" +
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                "vec4 textureColor = vec4(1, 1, 1, 1);\n" +
                "textureColor = texture2D(hl_images[0], uv);\n" +
                
                "vec3 bbTexel = texture2D(hl_images[1], uv).rgb;\n" +
                "textureColor.r = texture2D(hl_images[2], vec2(bbTexel.r, textureColor.r)).r;\n" +
                "textureColor.g = texture2D(hl_images[2], vec2(bbTexel.g, textureColor.g)).g;\n" +
                "textureColor.b = texture2D(hl_images[2], vec2(bbTexel.b, textureColor.b)).b;\n" +
                
                "textureColor.r = texture2D(hl_images[3], vec2(textureColor.r, 0.16666)).r;\n" +
                "textureColor.g = texture2D(hl_images[3], vec2(textureColor.g, 0.5)).g;\n" +
                "textureColor.b = texture2D(hl_images[3], vec2(textureColor.b, 0.83333)).b;\n" +
                
                "gl_FragColor = textureColor;\n" +
                "}\n"
                );
        blackboardTexture = new FxFrame();
        overlayTexture = new FxFrame();
        riseTexture = new FxFrame();
        blackboardPending = true;
        overlayPending = true;
        risePending = true;
    }

    @Override
    protected void applyFrame(float t) {
        shader.use();
        
        // Each map keeps its bitmap after a failed upload, so only successful ones are recycled
        // and later frames retry the rest.
        if(blackboardPending || overlayPending || risePending)
        {
            // Decodes only when no bitmap is held, so a retry after a failed upload reuses the
            // bitmap instead of decoding the drawable again.
            if(blackboardBitmap == null) {
                blackboardBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),
                        R.drawable.blackboard_1024);
            }
            // This upload is not gated by blackboardPending, so while another map is pending, a
            // map already uploaded is decoded and uploaded again.
            if(blackboardTexture.updateFromBitmap(blackboardBitmap, false))
            {
                blackboardPending = false;
                // After a successful upload this class never reads the bitmap again, so its pixel
                // memory is freed at once.
                if(blackboardBitmap.isRecycled() == false) {
                    blackboardBitmap.recycle();
                    blackboardBitmap = null;
                }
            }
                    
            if(overlayBitmap == null) {
                overlayBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),
                    R.drawable.overlay_map);
            }
            if(overlayTexture.updateFromBitmap(overlayBitmap, false))
            {
                overlayPending = false;
                if(overlayBitmap.isRecycled() == false) {
                    overlayBitmap.recycle();
                    overlayBitmap = null;
                }
            }
            if(riseBitmap == null) {
                riseBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),
                    R.drawable.rise_map);
            }
            if(riseTexture.updateFromBitmap(riseBitmap, false))
            {
                risePending = false;
                if(riseBitmap.isRecycled() == false) {
                    riseBitmap.recycle();
                    riseBitmap = null;
                }
            }
        }
        
        {
            // progress comes from BaseEffect and t from the caller; both are set while this
            // program is in use so the draw below sees them.
            shader.setDuration(this.progress);
            shader.setTime(t);
            // Texture slots must match the shader: 0 input, 1 blackboard map, 2 overlay map, 3
            // rise map.
            shader.bindImage(3, riseTexture);
            shader.bindImage(2, overlayTexture);
            shader.bindImage(1, blackboardTexture);
            // Unit 0 is read by the shader as hl_images[0], the colour being graded.
            shader.bindImage(0, slots[0]);
            // Per pixel, for example, an input red of 0.4 with a blackboard red of 0.7 takes the
            // overlay map's red at (0.7, 0.4); that value then picks x along the rise map's red
            // row.
            quad.draw();
        }
        shader.unuse();
    }
    
    /**
     * Every key and value is ignored; the grade has no adjustable strength.
     */
    @Override
    public void setParam(String key, String value) {
        // no parameters for this effect
    }
}
