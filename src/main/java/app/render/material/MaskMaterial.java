/*
 * Draws a tinted texture whose opacity is cut down by a second mask texture, using
 * premultiplied-alpha blending with face culling off. The constructor builds and links the
 * program. useProgram binds it, sets the blend state and looks up the mask uniforms.
 * setMaskTexture and setTexMatrix then write to the bound program, so they must come after
 * useProgram.
 */
package app.render.material;

import android.opengl.GLES20;

import scene.Matrix4;
import scene.Texture;

public class MaskMaterial extends MaterialBase {
    String vertexSource6 = "";
    String fragmentSource6 = "";
    int maskLocation = -1;
    int texMatrixLocation = -1;

    public MaskMaterial() {
        buildVertexSource();
        buildFragmentSource();
        programId = createProgramHandle();
        GLES20.glBindAttribLocation(programId, 1, "aPos");
        GLES20.glBindAttribLocation(programId, 2, "aUV");
        compileProgram(vertexSource6, fragmentSource6);
    }

    @Override
    public void useProgram() {
        super.useProgram();
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        resolveLocations();
    }

    void resolveLocations() {
        // The locations stay -1 until the program is in use. A name the linked program lacks also
        // gives -1, so the lookup is repeated on later calls.
        if (maskLocation < 0) {
            maskLocation = getUniformLocation("maskTex");
        }
        if (texMatrixLocation < 0) {
            texMatrixLocation = getUniformLocation("tex_matrix1");
        }
    }

    public void setMaskTexture(Texture texture) {
        // Uses texture unit 1, leaving unit 0 for the main texture.
        bindTexture(maskLocation, 1, texture.getTextureId());
    }

    public void setTexMatrix(Matrix4 mat) {
        if (mat == null) return;
        if (texMatrixLocation < 0) return;
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, mat.values, 0);
    }

    void buildVertexSource() {
        // Mask coordinates come from aUV through tex_matrix1 and are always flipped in y, whatever
        // the flip uniform says.
        vertexSource6 = BrannanFx.vertexHeader + "\n"+ "uniform mat4 tex_matrix1;\n"
                + "varying vec2 texcoord1;\n"
                +"void main(){\n"
				+"hl_ftransform();\n"
				+"vec4 uv=vec4(aUV.xy,0,1);\n"
				+"uv=tex_matrix1*uv;\n"
				+"texcoord1=uv.xy;\n"
				+"texcoord1.y=1.0-texcoord1.y;\n"
				+"}\n";
    }

    void buildFragmentSource() {
        // The mask's red channel m scales both alpha and color. With texel and tint all 1 and m at
        // 0.5, the output is (0.5,0.5,0.5,0.5).
        fragmentSource6 = BrannanFx.fragmentHeader + "\n" + "uniform sampler2D maskTex;\n"
                + "varying vec2 texcoord1;\n"
                +  "void main(){"
				+"vec4 color=texture2D(main_texture,texcoord0);\n"
				+"float m=texture2D(maskTex,texcoord1).x;\n"
				+"color*=main_color;\n"
				+"color.a*=m;\n"
				+"color.rgb*=main_color.w*m;\n"
				+"gl_FragColor=color;\n"
				+"}\n";
	}
}
