/*
 * Wipes from the first input to the second using a grayscale mask image. For each pixel the shader
 * reads the mask's red value d and shows slots[1] once d is below the progress time/duration, and
 * slots[0] otherwise. The mask bitmap is decoded and uploaded lazily in applyFrame, and mapPending
 * stops repeat uploads after one succeeds.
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

public class MaskWipeTransition extends BaseEffect {

  RectMesh quad = null;
  ShaderProgram program = null;
  FxFrame texture = null;
  Bitmap mapBitmap = null;
  boolean mapPending = true;

  public MaskWipeTransition() {
    super();

    quad = new RectMesh(2.0F, 2.0F);

    String vshader = "";

    // The mask is sampled with y flipped (1.0 - uv.y), while both inputs use uv as is. Example:
    // halfway through, t is 0.5, so every pixel whose mask value is under 0.5 already shows the
    // second input.
    String fshader = "void main(){\n"
        + "float t=time;\n"
        + "t=t/duration;\n"
        + "vec2 uv1=hlf_texcoord;\n"
        + "vec2 muv=vec2(uv1.x,1.0-uv1.y);\n"
        + "vec4 color1=texture2D(hl_images[0],uv1);\n"
        + "vec4 color2=texture2D(hl_images[1],uv1);\n"
        + "float d=texture2D(hl_images[2],muv).x;\n"
        + "vec4 color=vec4(0,0,0,1);\n"
        + "if(d<t)\n"
        + "color=color2;\n"
        + "else\n"
        + "color=color1;\n"
        + "gl_FragColor=color;\n"
        + "}\n";

    program = new ShaderProgram(vshader, fshader);
    texture = new FxFrame();
  }

  @Override protected void applyFrame(float time) {

    program.use();

    // Upload the wipe mask once; the bitmap is released after a successful upload
    if (mapPending == true) {
      if (mapBitmap == null) {
        mapBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),
            R.drawable.mosaics_baiyechuang);
      }
      if (texture.updateFromBitmap(mapBitmap, false)) {
        mapPending = false;
        if (!mapBitmap.isRecycled()) {
          mapBitmap.recycle();
          mapBitmap = null;
        }
      }
    }

    program.use();
    program.setDuration(this.durationInSec);
    program.setTime(time);
    program.bindImage(0, this.slots[0]);
    program.bindImage(1, this.slots[1]);
    // The mask goes to unit 2, after the two transition inputs on units 0 and 1.
    program.bindImage(2, texture);
    quad.draw();
    program.unuse();
  }

  @Override public void setParam(String name, String value) {

  }
}
