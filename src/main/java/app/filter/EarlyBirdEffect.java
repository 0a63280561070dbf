/*
 * Applies a film-style grade to one image using two lookup textures: a curves strip with four rows
 * and a vignette map. Both bitmaps are decoded from resources and uploaded lazily during
 * applyFrame, and each is recycled once its upload succeeds. The shader runs a per-channel curve,
 * a luminance-based blend, a saturation matrix, a radial vignette and two more curve passes, and
 * keeps the source alpha.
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

public class EarlyBirdEffect extends BaseEffect {
    ShaderProgram shader = null;
    RectMesh quad = null;
    FxFrame curvesTexture = null;
    FxFrame vignetteTexture = null;
    Bitmap curvesBitmap;
    Bitmap vignetteBitmap;
    /**
     * curvesPending and vignettePending start true in the constructor, and each one clears only
     * when its own upload reports success.
     */
    boolean curvesPending;
    boolean vignettePending;
    
    public EarlyBirdEffect() {
        currentIndex = 0;
        quad = new RectMesh(2.0f,2.0f);
        // hl_images[1] is read as four curve rows at y = 0.125, 0.375, 0.625 and 0.875, with the
        // channel value selecting x. Row 0.375 is indexed by the luminance 0.3r + 0.59g + 0.11b,
        // and its result is mixed half and half with the first curve's output. The mat3, filled
        // column by column, then boosts each channel against the others.
        shader = new ShaderProgram("", 
                "uniform sampler2D hltex1;\n" +
                "uniform sampler2D hltex2;\n" +
                "mat3 saturate = mat3(\n" +
                "1.210300,\n" +
                "-0.089700,\n" +
                "-0.091000,\n" +
                "-0.176100,\n" +
                "1.123900,\n" +
                "-0.177400,\n" +
                "-0.034200,\n" +
                "-0.034200,\n" +
                "1.265800);\n" +
                "vec3 rgbPrime = vec3(0.25098, 0.14640522, 0.0); \n" + 
                "vec3 desaturate = vec3(0.3, 0.59, 0.11);\n" +
                " \n" +
                "void main(){\n" +
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                "vec4 textureColor = vec4(1, 1, 1, 1);\n" +
                "textureColor = texture2D(hl_images[0], uv);\n" +
                "vec3 texel = textureColor.rgb;\n" +
                
                "vec2 lookup;\n" +
                "lookup.y = 0.125;\n" +
                "lookup.x = texel.r;\n" +
                "texel.r = texture2D(hl_images[1], lookup).r;\n" +
                "lookup.x = texel.g;\n" +
                "texel.g = texture2D(hl_images[1], lookup).g;\n" +
                "lookup.x = texel.b;\n" +
                "texel.b = texture2D(hl_images[1], lookup).b;\n" +
                
                "float desaturatedColor;\n" +
                "vec3 result = vec3(1.0,1.0,1.0);\n" +
                "desaturatedColor = dot(desaturate, texel);\n" +
                "\n" +
                
                "lookup.x = desaturatedColor;\n" +
                "lookup.y = 0.375;\n" +
                "result.r = texture2D(hl_images[1], lookup).r;\n" +
                "lookup.x = desaturatedColor;\n" +
                "result.g = texture2D(hl_images[1], lookup).g;\n" +
                "lookup.x = desaturatedColor;\n" +
                "result.b = texture2D(hl_images[1], lookup).b;\n" +
                
                "texel = saturate * mix(texel, result, 0.5);\n" +
                
                "vec2 tc = (2.0 * uv) - 1.0;\n" +
                "float d = dot(tc, tc);\n" +
                "vec3 sampled= vec3(1.0, 1.0, 1.0);\n" +
                
                "lookup.y = 0.5;\n" +
                "lookup = vec2(d, texel.r);\n" +
                "texel.r = texture2D(hl_images[2], lookup).r;\n" +
                "lookup.y = texel.g;\n" +
                "texel.g = texture2D(hl_images[2], lookup).g;\n" +
                "lookup.y = texel.b;\n" +
                "texel.b  = texture2D(hl_images[2], lookup).b;\n" +

                
                "float value = smoothstep(0.0, 1.25, pow(d, 1.35)/1.65);\n" +
                                
                "lookup.x = texel.r;\n" +
                "lookup.y = 0.625;\n" +
                "sampled.r = texture2D(hl_images[1], lookup).r;\n" +
                "lookup.x = texel.g;\n" +
                "sampled.g = texture2D(hl_images[1], lookup).g;\n" +
                "lookup.x = texel.b;\n" +
                "sampled.b = texture2D(hl_images[1], lookup).b;\n" +
                
                "texel = mix(sampled, texel, value);\n" +
                
                "lookup.x = texel.r;\n" +
                "lookup.y = 0.875;\n" +
                "texel.r = texture2D(hl_images[1], lookup).r;\n" +
                "lookup.x = texel.g;\n" +
                "texel.g = texture2D(hl_images[1], lookup).g;\n" +
                "lookup.x = texel.b;\n" +
                "texel.b = texture2D(hl_images[1], lookup).b;\n" +
                
                "gl_FragColor = vec4(texel, textureColor.a);\n" +
                "}\n"
                );
        curvesTexture = new FxFrame();
        vignetteTexture = new FxFrame();
        curvesPending = true;
        vignettePending = true;
    }

    @Override
    protected void applyFrame(float t) {
        shader.use();
        // While either flag is set, both bitmaps are handled together, so a texture already
        // uploaded is decoded and uploaded again on each frame until the other upload also
        // succeeds.
        if(curvesPending || vignettePending)
        {
            if(curvesBitmap == null) {
                curvesBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),
                        R.drawable.early_bird_curves_overlay_map_blowout_earlybird_map);
            }
            if(curvesTexture.updateFromBitmap(curvesBitmap, false))
            {
                curvesPending = false;
                // A bitmap is recycled only after its upload succeeded; a failed upload keeps it
                // for the next frame's retry.
                if(curvesBitmap.isRecycled() == false) {
                    curvesBitmap.recycle();
                    curvesBitmap = null;
                }
            }
                    
            if(vignetteBitmap == null) {
                vignetteBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),
                    R.drawable.vignette_map);
            }
            if(vignetteTexture.updateFromBitmap(vignetteBitmap, false))
            {
                vignettePending = false;
                if(vignetteBitmap.isRecycled() == false) {
                    vignetteBitmap.recycle();
                    vignetteBitmap = null;
                }
            }
        }
        
        {
            shader.setDuration(this.progress);
            shader.setTime(t);
            // The shader indexes this map with x = d, the squared distance from the centre in
            // -1..1 coordinates (0 at the centre, 2 at a corner), and y = the channel value. The
            // weight smoothstep(0, 1.25, d^1.35 / 1.65) blends the row 0.625 curve, fully used at
            // the centre where the weight is 0, with the vignetted colour. At a corner, d = 2
            // gives 2.55 / 1.65 = 1.55, which is past 1.25, so the vignetted colour is kept in
            // full.
            shader.bindImage(2, vignetteTexture);
            shader.bindImage(1, curvesTexture);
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
