/*
 * Recolors each frame through per-channel curves stored in one map image. The shader looks up red,
 * green and blue at x equal to the channel value, on rows y of 0.16666, 0.5 and 0.83333, which are
 * the centers of three equal horizontal bands. The map is decoded and uploaded lazily in
 * applyFrame, and mapPending stops repeat uploads once the texture update succeeds. The source
 * alpha passes through unchanged.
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

public class NashvilleFilter extends BaseEffect {

  RectMesh quad = null;
  ShaderProgram program = null;
  FxFrame texture = null;
  Bitmap mapBitmap = null;
  /**
   * Stays true while the upload has not succeeded, so a failed attempt is retried on the next
   * frame with the same decoded bitmap.
   */
  boolean mapPending = true;

  public NashvilleFilter() {
    super();
    currentIndex = 0;

    quad = new RectMesh(2.0F, 2.0F);

    String vshader = "";

    // Example: a source red of 0.2 becomes the red component found at (0.2, 0.16666) in the map,
    // and green and blue use their own rows the same way.
    String fshader = "uniform sampler2D hltex1;\n"
        + "uniform sampler2D hltex2;\n"
        + "void main(){\n"
        + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
        + "vec4 textureColor = vec4(1.0, 1.0, 1.0, 1.0);\n"
        + "textureColor = texture2D(hl_images[0], uv);\n"
        + "float rValue = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n"
        + "float gValue = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n"
        + "float bValue = texture2D(hl_images[1], vec2(textureColor.b, 0.83333)).b;\n"
        + "gl_FragColor = vec4(rValue, gValue, bValue, textureColor.a);\n" + "}\n";

    program = new ShaderProgram(vshader, fshader);
    texture = new FxFrame();
    mapPending = true;
  }

  @Override protected void applyFrame(float time) {

    program.use();

    // Upload the color map once; the bitmap is released after a successful upload
    if (mapPending == true) {
      if (mapBitmap == null) {
        mapBitmap = BitmapFactory.decodeResource(
            VideoEditorApplication.getInstance().getResources(), R.drawable.nashville_map);
      }
      if (texture.updateFromBitmap(mapBitmap, false)) {
        mapPending = false;
        if (!mapBitmap.isRecycled()) {
          mapBitmap.recycle();
          mapBitmap = null;
        }
      }
    }

    program.setDuration(this.durationInSec);
    program.setTime(time);
    program.bindImage(1, texture);
    program.bindImage(0, this.slots[0]);
    quad.draw();
    program.unuse();
  }

  @Override public void setParam(String name, String value) {

  }
}
