/*
 * Transition between two inputs: each pixel switches from slot 0 to slot 1 once a grey value read
 * from a mask texture falls below the elapsed ratio, which gives a mosaic-shaped dissolve. The
 * mask bitmap is decoded from resources and uploaded lazily on the first frame that renders, and
 * the bitmap is recycled once the upload succeeds; later frames only bind the uploaded texture.
 */
package app.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import app.log.AppLog;
import fx.BaseEffect;
import fx.FxFrame;
import fx.RectMesh;
import fx.ShaderProgram;

public class DissolveMosaicEffect extends BaseEffect {
    RectMesh quad = null;
    ShaderProgram shader = null;
    FxFrame mapTexture = null;
    Bitmap maskBitmap = null;
    /**
     * Stays true until an upload succeeds, so a failed upload keeps the decoded bitmap and is
     * tried again on the next frame.
     */
    boolean needsMaskUpload = true;
    
    public DissolveMosaicEffect() {
        quad = new RectMesh(2.0f,2.0f);
        // The mask is sampled square: for a 0.5 width-to-height target, muv.x maps 0..1 to
        // 0.25..0.75, and for a 2.0 target, muv.y is halved around 0.5 instead, so the pattern is
        // not stretched. The threshold ratio is time / duration, which here is t / progress.
        shader = new ShaderProgram("",
                "varying vec2 screenPosition;\n" +
                "void main(){\n" +
                "float t=time;\n" +
                "t=t/duration;\n" +
                "vec2 uv1=hlf_texcoord;\n" +
                "vec2 muv=vec2(uv1.x,1.0-uv1.y);\n" +
                "float width_divide_height = hl_target_size.x / hl_target_size.y;\n" +
                        "if(width_divide_height < 1.0){muv.x = (muv.x - 0.5) * width_divide_height + 0.5; \n" +
                        "}else if(width_divide_height > 1.0){ \n" +
                        "muv.y = (muv.y - 0.5) / width_divide_height + 0.5; \n}" +
                "vec4 color1=texture2D(hl_images[0],uv1);\n" +
                "vec4 color2=texture2D(hl_images[1],uv1);\n" +
                "float d=texture2D(hl_images[2],muv).x;\n" +
                "vec4 color=vec4(0,0,0,1);\n" +
                "if(d<t)\n" +
                "color=color2;\n" +
                "else\n" +
                "color=color1;\n" +
                "gl_FragColor=color;\n"+
                "}\n" +
                "");
        mapTexture = new FxFrame();
    }

    @Override
    protected void applyFrame(float t) {
        shader.use();
        AppLog.info("DissolveMosaic", "DissolveMosaicsEffect OnRender begin!");
        if(needsMaskUpload)
        {
            if(maskBitmap == null)
            {
                AppLog.info("DissolveMosaic", "DissolveMosaicsEffect load datamap begin!");
                
                maskBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),
                        R.drawable.dissolve_mosaics_pic);
            }
            if(mapTexture.updateFromBitmap(maskBitmap, false))
            {
                AppLog.info("DissolveMosaic", "DissolveMosaicsEffect updateFromBitmap success!");
                needsMaskUpload = false;
                // The bitmap is recycled only after a successful upload, so a failed upload still
                // has it for the retry; once the flag is false the decode branch is never reached
                // again.
                if(maskBitmap.isRecycled() == false)
                {
                    maskBitmap.recycle();
                    maskBitmap = null;
                }
            }
        }
        
        shader.use();
        {
            shader.setDuration(this.progress);
            shader.setTime(t);
            shader.bindImage(0, slots[0]);
            shader.bindImage(1, slots[1]);
            shader.bindImage(2, mapTexture);
            quad.draw();
        }
        shader.unuse();
    }
    
    @Override
    public void setParam(String key, String value) {
        // no parameters for this effect
    }
}
