/*
 * Multiplies the framebuffer by a tinted texture. The fragment shader premultiplies the texel by
 * main_color.w, and DST_COLOR, ZERO blending multiplies the result with the destination.
 */
package app.render.material;

import android.opengl.GLES20;

public class TextureMaterial extends MaterialBase {
    String vertexSource3 = "";
    String fragmentSource3 = "";

    public TextureMaterial() {
        buildVertexSource();
        buildFragmentSource();
        programId = createProgramHandle();
        GLES20.glBindAttribLocation(programId, 1, "aPos");
        GLES20.glBindAttribLocation(programId, 2, "aUV");
        compileProgram(vertexSource3, fragmentSource3);
    }

    @Override
    public void useProgram() {
        super.useProgram();
        // The result is destination times source, so a destination of 0.8 under a shaded value of
        // 0.5 becomes 0.4.
        GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO);
        GLES20.glEnable(GLES20.GL_BLEND);
    }

    void buildVertexSource() {
        vertexSource3 = BrannanFx.vertexHeader + "\n" + "void main(){\n"
				+"hl_ftransform();\n"
                +"}\n";
    }

    void buildFragmentSource() {
        fragmentSource3 = BrannanFx.fragmentHeader + "\n" + "void main(){"
                +"vec4 color=texture2D(main_texture,texcoord0);\n"
				+"color*=main_color;\n"
				+"color.rgb*=main_color.w;\n"
                +"gl_FragColor=color;\n"
                +"}\n";
    }
}
