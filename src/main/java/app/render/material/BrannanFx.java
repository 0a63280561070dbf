/*
 * Shared GLSL ES 1.00 headers that the material classes put in front of their own main functions.
 */
package app.render.material;

public class BrannanFx {
    /**
     * hl_ftransform sets gl_Position to mProj*mView*mModel*aPos and texcoord0 to (mTex0*aUV).xy.
     * When flip is 1 it mirrors y, so a y of 0.25 becomes 0.75.
     */
    public static String vertexHeader = "#version 100\n"
            + "precision mediump float;\n"
            + "attribute vec3 aPos;\n"
            + "attribute vec2 aUV;\n"
            + "uniform mat4 mModel;\n"
            + "uniform mat4 mProj;\n"
            + "uniform mat4 mView;\n"
            + "uniform mat4 mTex0;\n"
            + "uniform int flip;\n"
            + "varying vec2 texcoord0;\n"
            + "vec4 hl_ftransform(){\n"
            + "vec4 vpos=vec4(aPos.xyz,1);\n"
            + "mat4 mat=mProj*mView*mModel;\n"
            + "vec4 pos=mat*vpos;\n"
            + "gl_Position=pos;\n"
            + "vec4 uv=vec4(aUV.xy,0,1);\n"
            + "uv=mTex0*uv;\n"
            + "texcoord0=uv.xy;\n"
            + "if(flip==1)\n"
            + "texcoord0.y=1.0-texcoord0.y;\n"
            + "return pos;\n"
            + "}\n";

    /**
     * Declares the main texture, the tint color and the texcoord0 varying that every header-based
     * fragment shader reads.
     */
    public static String fragmentHeader = "#version 100\n"
            + "precision mediump float;\n"
            + "uniform sampler2D main_texture;\n"
            + "uniform vec4 main_color;\n"
            + "varying vec2 texcoord0;\n";
}
