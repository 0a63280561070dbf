/*
 * Multiplies the framebuffer under the geometry by a fixed color that ignores the texture and the
 * tint.
 */
package app.render.material;

import android.opengl.GLES20;

public class SolidColorMaterial extends MaterialBase {
    String vertexSource4 = "";
    String fragmentSource4 = "";

    public SolidColorMaterial() {
        buildVertexSource();
        buildFragmentSource();
        programId = createProgramHandle();
        GLES20.glBindAttribLocation(programId, 1, "aPos");
        GLES20.glBindAttribLocation(programId, 2, "aUV");
        compileProgram(vertexSource4, fragmentSource4);
    }

    @Override
    public void useProgram() {
        super.useProgram();
        // DST_COLOR, ZERO blending gives source times destination. The fixed (1,1,0,1) therefore
        // keeps red, green and alpha and clears blue.
        GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO);
        GLES20.glEnable(GLES20.GL_BLEND);
    }

    void buildVertexSource() {
        vertexSource4 = BrannanFx.vertexHeader + "\n" + "void main(){\n"
                +"hl_ftransform();\n"
                +"}\n";
    }

    void buildFragmentSource() {
        fragmentSource4 = BrannanFx.fragmentHeader + "\n" + "void main(){"
                +    "gl_FragColor=vec4(1,1,0,1);\n"
                +"}\n";
    }
}
