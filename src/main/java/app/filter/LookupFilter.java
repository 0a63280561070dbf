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
 * Colour lookup through a 512x512 table of 8x8 tiles of 64x64: blue picks the tile, red and green
 * the texel inside it.
 */
public class LookupFilter extends BaseEffect {
    ShaderProgram program = null;
    RectMesh quad = null;
    FxFrame tableTexture = null;
    Bitmap tableBitmap = null;
    boolean tablePending = true;

    public LookupFilter() {
        super();
        currentIndex = 0;
        quad = new RectMesh(2, 2);
        program = new ShaderProgram(
                "",
                "void main(){\n" +
                "\tvec4 c = texture2D(hl_images[0], hlf_texcoord);\n" +
                "\tfloat b = c.b * 63.0;\n" +
                "\tvec2 q1 = vec2(mod(floor(b), 8.0), floor(floor(b) / 8.0));\n" +
                "\tvec2 q2 = vec2(mod(ceil(b), 8.0), floor(ceil(b) / 8.0));\n" +
                "\tvec2 t = 0.5 / 512.0 + (63.0 / 512.0) * c.rg;\n" +
                "\tvec4 c1 = texture2D(hl_images[1], q1 * 0.125 + t);\n" +
                "\tvec4 c2 = texture2D(hl_images[1], q2 * 0.125 + t);\n" +
                "\tgl_FragColor = vec4(mix(c1.rgb, c2.rgb, fract(b)), c.a);\n" +
                "}\n");
        tableTexture = new FxFrame();
    }

    @Override
    protected void applyFrame(float dt) {
        program.use();
        if (tablePending) {
            if (tableBitmap == null) {
                tableBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.lookup_table);
            }
            if (tableTexture.updateFromBitmap(tableBitmap, false)) {
                tablePending = false;
                tableBitmap.recycle();
                tableBitmap = null;
            }
        }
        program.setDuration(progress);
        program.setTime(dt);
        program.bindImage(1, tableTexture);
        program.bindImage(0, slots[0]);
        quad.draw();
        program.unuse();
    }

    @Override
    public void setParam(String key, String value) {
    }
}
