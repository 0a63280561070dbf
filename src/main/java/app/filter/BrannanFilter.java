/*
 * Applies a multi-step color grade driven by a lookup image. The shader reads the frame from
 * hl_images[0] and remaps each channel again and again through rows of the map in hl_images[1].
 * Between those lookups it applies a fixed 3x3 matrix, a blend that depends on distance from the
 * center, and a luma-indexed step. The map bitmap is decoded lazily inside applyFrame, uploaded
 * into the texture field and then recycled, and mapPending stops the upload from repeating once it
 * has succeeded. The source alpha is kept.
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

public class BrannanFilter extends BaseEffect {

  RectMesh quad = null;
  ShaderProgram program = null;
  FxFrame texture = null;
  Bitmap mapBitmap = null;
  /**
   * Stays true until updateFromBitmap reports success. A failed upload keeps the decoded bitmap so
   * the next frame can retry without decoding again.
   */
  boolean mapPending = true;

  public BrannanFilter() {
    super();
    currentIndex = 0;

    quad = new RectMesh(2.0F, 2.0F);

    String vshader = "";

    // Each lookup uses a channel value as x and a fixed row y of 0.1, 0.3, 0.5, 0.7 or 0.9. d =
    // dot(tc, tc), with tc running from -1 to 1, is 0 at the center and 2 at the corners, and
    // mix(sampled, texel, smoothstep(0, 1, d)) favours the 0.3-row result toward the center and
    // the matrix output from d >= 1 outward. Example: at uv (0.75, 0.5), tc is (0.5, 0), d is 0.25
    // and the weight on the matrix output is 0.156. The 0.7 row is indexed by luma and blended
    // half and half with the current color.
    String fshader = "uniform sampler2D hltex1;\n" + "uniform sampler2D hltex2;\n"
        + "mat3 saturateMatrix = mat3(\n" + "1.105150,\n" + "-0.044850,\n" + "-0.046000,\n"
        + "-0.088050,\n" + "1.061950,\n" + "-0.089200,\n" + "-0.017100,\n" + "-0.017100,\n"
        + "1.132900);\n" + " \n" + "vec3 luma = vec3(0.3, 0.59, 0.11);\n" + "\n"
        + "void main(){\n" + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
        + "vec4 textureColor = vec4(1, 1, 1, 1);\n" + "textureColor = texture2D(hl_images[0], uv);\n"
        + "vec3 texel = textureColor.rgb;\n" + "vec2 lookup;\n" + "lookup.y = 0.1;\n"
        + "lookup.x = texel.r;\n" + "texel.r = texture2D(hl_images[1], lookup).r;\n"
        + "lookup.x = texel.g;\n" + "texel.g = texture2D(hl_images[1], lookup).g;\n"
        + "lookup.x = texel.b;\n" + "texel.b = texture2D(hl_images[1], lookup).b;\n"
        + "texel = saturateMatrix * texel;\n" + "\n" + "vec2 tc = (2.0 * uv) - 1.0;\n"
        + "float d = dot(tc, tc);\n" + "vec3 sampled= vec3(1.0, 1.0, 1.0);\n" + "lookup.y = 0.3;\n"
        + "lookup.x = texel.r;\n" + "sampled.r = texture2D(hl_images[1], lookup).r;\n"
        + "lookup.x = texel.g;\n" + "sampled.g = texture2D(hl_images[1], lookup).g;\n"
        + "lookup.x = texel.b;\n" + "sampled.b = texture2D(hl_images[1], lookup).b;\n"
        + "float value = smoothstep(0.0, 1.0, d);\n" + "texel = mix(sampled, texel, value);\n" + "\n"
        + "lookup.x = texel.r;\n" + "lookup.y = 0.5;\n" + "texel.r = texture2D(hl_images[1], lookup).r;\n"
        + "lookup.x = texel.g;\n" + "texel.g = texture2D(hl_images[1], lookup).g;\n"
        + "lookup.x = texel.b;\n" + "texel.b = texture2D(hl_images[1], lookup).b;\n" + "\n"
        + "lookup.x = dot(texel, luma);\n"
        + "lookup.y = 0.7;\n"
        + "texel.r = mix(texture2D(hl_images[1], lookup).r, texel.r, 0.5);\n"
        + "texel.g = mix(texture2D(hl_images[1], lookup).g, texel.g, 0.5);\n"
        + "texel.b = mix(texture2D(hl_images[1], lookup).b, texel.b, 0.5);\n" + "\n"
        + "lookup.x = texel.r;\n" + "lookup.y = 0.9;\n" + "texel.r = texture2D(hl_images[1], lookup).r;\n"
        + "lookup.x = texel.g;\n" + "texel.g = texture2D(hl_images[1], lookup).g;\n"
        + "lookup.x = texel.b;\n" + "texel.b = texture2D(hl_images[1], lookup).b;\n"
        + "gl_FragColor = vec4(texel, textureColor.a);\n" + "}\n";

    program = new ShaderProgram(vshader, fshader);
    texture = new FxFrame();
    mapPending = true;
  }

  @Override protected void applyFrame(float time) {
    program.use();

    // The decode and upload happen inside the frame call, with the program already in use, so the
    // map texture is filled before it is bound below.
    if (mapPending == true) {
      if (mapBitmap == null) {
        mapBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),
            R.drawable.brannan_process_brannan_blowout_contrast_luma_screen);
      }
      if (texture.updateFromBitmap(mapBitmap, false)) {
        mapPending = false;
        // Recycling releases the bitmap's pixels once the texture holds them, and nulling the
        // reference keeps later frames from touching the recycled bitmap.
        if (!mapBitmap.isRecycled()) {
          mapBitmap.recycle();
          mapBitmap = null;
        }
      }
    }

    program.setDuration(this.durationInSec);
    program.setTime(time);
    // Unit 1 carries the lookup map and unit 0 the incoming frame, matching hl_images[1] and
    // hl_images[0] in the shader.
    program.bindImage(1, texture);
    program.bindImage(0, this.slots[0]);
    quad.draw();
    program.unuse();
  }

  @Override public void setParam(String name, String value) {

  }
}
