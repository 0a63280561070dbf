/*
 * Textured, tinted material with its own shaders and uniform names instead of the BrannanFx
 * headers. The constructor links the program and looks up its uniform locations. useProgram then
 * binds the texture and uploads the matrices and color from this object's fields, so changes to
 * those fields take effect at the next useProgram.
 */
package app.render.material;

import android.opengl.GLES20;

import scene.Color2;
import scene.Matrix4;

import app.log.AppLog;

public class UnlitMaterial extends MaterialBase {
    static String TAG2 = "ShaderUnlit";

    String vertexSource7 = "";
    String fragmentSource7 = "";

    int mainTexLocation = -1;
    int pMatLocation = -1;
    int mMatLocation = -1;
    int aMatLocation = -1;
    int colorLocation = -1;

    Matrix4 pMatrix = null;
    Matrix4 mMatrix = null;
    Matrix4 aMatrix = new Matrix4();
    Matrix4 spareMatrix = new Matrix4();
    /**
     * The default tint of (1,1,1,1) passes texels through unchanged.
     */
    Color2 color = new Color2(1, 1, 1, 1);

    public UnlitMaterial() {
        buildVertexSource();
        buildFragmentSource();
        programId = createProgramHandle();
        GLES20.glBindAttribLocation(programId, 1, "aPos");
        GLES20.glBindAttribLocation(programId, 2, "aUV");
        compileProgram(vertexSource7, fragmentSource7);
        resolveLocations();
    }

    @Override
    public void useProgram() {
        // The base call also looks up the BrannanFx uniform names, which this shader lacks, so
        // those locations are -1.
        super.useProgram();
        bindTexture(mainTexLocation, 0, textureId);
        // A null matrix is skipped, and its uniform keeps whatever value it already had.
        if(pMatrix!=null)
            setMatrix(pMatLocation, pMatrix);
        if(mMatrix!=null)
            setMatrix(mMatLocation,mMatrix);
        if(aMatrix!=null)
            setMatrix(aMatLocation,aMatrix);
        setColor(colorLocation,color);

        if (mMatrix == null) {

            return;
        }
        // Logs the model matrix as its 16 values, each preceded by a comma, for example
        // ",1.0,0.0,...".
        String str = "";
        for (int i = 0; i < 16; i++) {
            str += "," + mMatrix.values[i];
        }
        AppLog.info(TAG2, str);
    }

    void resolveLocations() {
        mainTexLocation = getUniformLocation("mainTex");
        pMatLocation = getUniformLocation("pMat");
        mMatLocation = getUniformLocation("mMat");
        aMatLocation=getUniformLocation("aMat");
        colorLocation=getUniformLocation("color");
    }

    void buildVertexSource() {
        // Positions are 2D with y negated and are transformed by pMat*(mMat*aMat). w is forced to
        // 1 after the transform.
        vertexSource7 = "#version 100\n"
                + "precision mediump float;\n"
                + "attribute vec2 aPos;\n"
                + "attribute vec2 aUV;\n"
                + "uniform mat4 pMat;\n"
                + "uniform mat4 mMat;\n"
                + "uniform mat4 aMat;\n"
                + "varying vec2 texUV;\n"
                + "void main(){\n"
                + "vec4 pos=vec4(aPos.x,-aPos.y,0,1);\n"
                + "mat4 mat=pMat*(mMat*aMat);\n"
                + "vec4 mpos=mat*pos;\n"
                + "mpos.w=1.0;\n"
                + "gl_Position=mpos;\n"
                + "texUV=aUV.xy;\n"
                +  "}\n";
    }

    void buildFragmentSource() {
        fragmentSource7 = "#version 100\n"
                + "precision mediump float;\n"
                + "uniform sampler2D mainTex;\n"
                + "uniform vec4 color;\n"
                + "varying vec2 texUV;"
                + "void main(){\n"
                + "vec4 c=texture2D(mainTex,texUV);\n"
                + "vec4 rc=c*color;\n"
                + "gl_FragColor=rc;\n"
                + "}\n";
    }

}
