/*
 * Grades frames with two lookup images. The shader first remaps each channel through the map in
 * hl_images[2], indexed by squared distance from the center and the channel value. It then passes
 * each channel through its own curve row of the map in hl_images[1]. Both bitmaps are decoded and
 * uploaded lazily inside applyFrame, each has its own pending flag, and the upload block runs
 * while either flag is true. The source alpha passes through unchanged.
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

public class XproFilter extends BaseEffect {

  ShaderProgram program = null;
  RectMesh quad = null;
  FxFrame firstTexture = null;
  FxFrame secondTexture = null;
  Bitmap firstMapBitmap = null;
  Bitmap secondMapBitmap = null;
  /**
   * The two flags track the two uploads separately, so one succeeding does not mark the other as
   * done.
   */
  boolean firstMapPending = true;
  boolean secondMapPending = true;

  public XproFilter() {
    super();
    currentIndex = 0;

    quad = new RectMesh(2.0F, 2.0F);

    String vshader = "";

    // d = dot(tc, tc) runs from 0 at the center to 2 at the corners and is the x of the first
    // lookup, with the channel value as y. For example, uv (1.0, 0.5) gives tc (1, 0) and d = 1.
    // The second pass reads red, green and blue from rows 0.16666, 0.5 and 0.83333.
    String fshader = "uniform sampler2D hltex1;\n"
        + "uniform sampler2D hltex2;\n"
        + "void main(){\n"
        + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
        + "vec4 textureColor = vec4(1, 1, 1, 1);\n"
        + "textureColor = texture2D(hl_images[0], uv);\n"
        + "vec2 tc = (2.0 * uv) - 1.0;\n"
        + "float d = dot(tc, tc);\n"
        + "vec2 lookup = vec2(d, textureColor.r);\n"
        + "textureColor.r = texture2D(hl_images[2], lookup).r;\n"
        + "lookup.y = textureColor.g;\n"
        + "textureColor.g = texture2D(hl_images[2], lookup).g;\n"
        + "lookup.y = textureColor.b;\n"
        + "textureColor.b = texture2D(hl_images[2], lookup).b;\n"
        + "vec2 red = vec2(textureColor.r, 0.16666);\n"
        + "vec2 green = vec2(textureColor.g, 0.5);\n"
        + "vec2 blue = vec2(textureColor.b, .83333);\n"
        + "textureColor.r = texture2D(hl_images[1], red).r;\n"
        + "textureColor.g = texture2D(hl_images[1], green).g;\n"
        + "textureColor.b = texture2D(hl_images[1], blue).b;\n" + "gl_FragColor = textureColor;\n"
        + "}\n";

    program = new ShaderProgram(vshader, fshader);
    firstTexture = new FxFrame();
    secondTexture = new FxFrame();
    firstMapPending = true;
    secondMapPending = true;
  }

  @Override protected void applyFrame(float time) {

    program.use();

    // A bitmap whose upload fails is kept, and its upload is retried on the next frame while its
    // flag stays true.
    if (firstMapPending == true || secondMapPending == true) {
      if (firstMapBitmap == null) {
        firstMapBitmap = BitmapFactory.decodeResource(
            VideoEditorApplication.getInstance().getResources(), R.drawable.xpro_map);
      }
      if (firstTexture.updateFromBitmap(firstMapBitmap, false)) {
        firstMapPending = false;
        if (!firstMapBitmap.isRecycled()) {
          firstMapBitmap.recycle();
          firstMapBitmap = null;
        }
      }

      if (secondMapBitmap == null) {
        secondMapBitmap = BitmapFactory.decodeResource(
            VideoEditorApplication.getInstance().getResources(), R.drawable.vignette_map);
      }
      if (secondTexture.updateFromBitmap(secondMapBitmap, false)) {
        secondMapPending = false;
        if (!secondMapBitmap.isRecycled()) {
          secondMapBitmap.recycle();
          secondMapBitmap = null;
        }
      }
    }

    program.setDuration(this.durationInSec);
    program.setTime(time);
    // Unit 2 gets the distance-indexed map, unit 1 the curve map and unit 0 the frame, matching
    // the hl_images indices the shader reads.
    program.bindImage(2, secondTexture);
    program.bindImage(1, firstTexture);
    program.bindImage(0, this.slots[0]);
    quad.draw();
    program.unuse();
  }

  @Override public void setParam(String name, String value) {

  }
}
