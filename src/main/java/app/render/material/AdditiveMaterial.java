/*
 * Shader material that adds a tinted texture onto the framebuffer. It builds its GLSL from the
 * BrannanFx headers, links it in the constructor and switches to ONE, ONE blending on each
 * useProgram.
 */
package app.render.material;

import android.opengl.GLES20;

public class AdditiveMaterial extends MaterialBase {
    String vertexSource2 = "";
    String fragmentSource2 = "";

    public AdditiveMaterial() {
        buildVertexSource();
        buildFragmentSource();
        programId = createProgramHandle();
        // Attribute slots must be bound before compileProgram links, because a binding only takes
        // effect at link time.
        GLES20.glBindAttribLocation(programId, 1, "aPos");
        GLES20.glBindAttribLocation(programId, 2, "aUV");
        compileProgram(vertexSource2, fragmentSource2);
    }

    @Override
    public void useProgram() {
        super.useProgram();
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        GLES20.glEnable(GLES20.GL_BLEND);
    }

    void buildVertexSource() {
        vertexSource2 = BrannanFx.vertexHeader + "\n" + "void main(){\n"
                +"hl_ftransform();\n"
                +"}\n";
    }

    void buildFragmentSource() {
        // The texel is premultiplied by main_color.w, so a texel of 0.8 with main_color
        // (1,1,1,0.5) adds 0.4 per channel.
        fragmentSource2 = BrannanFx.fragmentHeader + "\n" + "void main(){"
                + "vec4 tcolor=texture2D(main_texture,texcoord0);\n"
				+"tcolor*=main_color;\n"
				+"tcolor.rgb*=main_color.w;\n"
				+"gl_FragColor=tcolor;\n"
				+"}\n";
	}
}
