/*
 * Draws the main texture sampled in screen space, with its opacity taken from a matte texture laid
 * over the geometry, using premultiplied-alpha blending. useProgram binds the program, looks up
 * the matte sampler and sets blending, so setMatteTexture must come after it.
 */
package app.render.material;

import android.opengl.GLES20;

import scene.Texture;

public class MatteMaterial extends MaterialBase {
    String vertexSource5 = "";
    String fragmentSource5 = "";
    int matteLocation = -1;

    public MatteMaterial() {
        buildVertexSource();
        buildFragmentSource();
        programId = createProgramHandle();
        GLES20.glBindAttribLocation(programId, 1, "aPos");
        GLES20.glBindAttribLocation(programId, 2, "aUV");
        compileProgram(vertexSource5, fragmentSource5);
    }

    @Override
    public void useProgram() {
        super.useProgram();
        resolveMatteLocation();
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_BLEND);
    }

    void resolveMatteLocation() {
        if (matteLocation < 0)
            matteLocation = getUniformLocation("matteTex");
    }

    public void setMatteTexture(Texture texture) {
        bindTexture(matteLocation, 1, texture.getTextureId());
    }

    void buildVertexSource() {
        // texcoord1 keeps the mesh UV, mirrored in y, for the matte. texcoord0 is then replaced by
        // the screen position mapped from -1..1 to 0..1, so an x of -1 gives 0 and an x of 0.5
        // gives 0.75.
        vertexSource5 = BrannanFx.vertexHeader + "\n" + "varying vec2 texcoord1;\n"
                + "void main(){\n"
                +"hl_ftransform();\n"
                +  "texcoord1=vec2(texcoord0.x,1.0-texcoord0.y);\n"
                +"texcoord0=(gl_Position.xy+1.0)*0.5;\n"
                +"}\n";
    }

    void buildFragmentSource() {
        // Alpha is the matte's red channel times main_color.w, and rgb is scaled by that alpha.
        // With a white tint, a matte value of 0.5 halves the color.
        fragmentSource5 = BrannanFx.fragmentHeader + "\n"
                + "uniform sampler2D matteTex;\n"
                + "varying vec2 texcoord1;\n"
                + "void main(){"
                +"vec4 color=texture2D(main_texture,texcoord0);\n"
				+"color*=main_color;\n"
				+"float a=texture2D(matteTex,texcoord1).r;\n"
				+"a*=main_color.w;\n"
				+"color.rgb*=a;\n"
				+"color.w=a;\n"
				+"gl_FragColor=color;\n"
			+"}\n";
	}
}
