/*
 * Renders frames that arrive as an external OES texture into an offscreen render target. update
 * allocates and configures the external texture and marks the track ready. drawFrame samples a
 * given frame through a shader that transforms texture coordinates by a supplied matrix, and draws
 * a full-screen quad into a lazily created render target. getOutputTexture returns that target's
 * texture once drawFrame has run, and the raw texture id before that.
 */
package fx;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

public class ExternalTextureTrack implements Renderable {
    /**
     * The texture creation and setup calls go through this shared static instance.
     */
    public static GLES20 glApi = new GLES20();
    static float offsetX = 0;
    static float offsetY = 0;
    static float offsetZ = 0;

    /**
     * Stays -1 until update has created the texture.
     */
    int textureId = -1;

    boolean finished = false;
    float time = 0.0f;
    Bitmap bitmap = null;
    BaseEffect firstEffect = null;
    BaseEffect secondEffect = null;
    boolean ready = false;
    ShaderProgram shaderProgram = null;

    RenderTarget frameBuffer = null;
    RectMesh matrix = new RectMesh(2f, 2f);

    /**
     * Must run on a thread with a current GL context, as glGenTextures needs one; isReady turns
     * true only after this.
     */
    @Override
    public void update() {
        createTexture();
        finished = true;
    }

    @Override
    public boolean isReady() {
        return finished;
    }

    void configureTexture() {
        glApi.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // Clamp-to-edge wrapping and linear filtering without mipmaps are the settings external
        // OES textures accept.
        glApi.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        glApi.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        glApi.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        glApi.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    }


    public ExternalTextureTrack() {
        RenderTargetRegistry.register(this);

        if (shaderProgram == null) {
            shaderProgram = new ShaderProgram();
            // Positions pass through unchanged while each texture coordinate is multiplied by
            // video_matrix, so the sampled region follows the supplied surface transform.
            shaderProgram.setVertexSource("uniform mat4 video_matrix;" +
                    "attribute vec3 hlv_position;\n" +
                    "attribute vec2 hlv_texcoord;\n" +
                    "varying vec2 hlf_texcoord;\n" +
                    "void main(){\n" +
                    "vec4 uv=vec4(hlv_texcoord.xy,0,1);\n" +
                    "uv=video_matrix*uv;" + "hlf_texcoord=uv.xy;\n" +
                    "vec4 pos=vec4(hlv_position.xyz,1);\n" +
                    "gl_Position=pos;\n}\n");

            shaderProgram.setFragmentSource("#version 100\n" +
                    "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "varying vec2 hlf_texcoord;\n" +
                    "uniform samplerExternalOES sTexture1;\n" + "void main() {\n" +
                    "\tvec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" + "  gl_FragColor =texture2D(sTexture1, uv);\n" +
                    "}\n");
        }
    }

    public int getOutputTexture() {
        if (this.frameBuffer != null) {
            return frameBuffer.getTextureId();
        }
        return this.textureId;
    }

    void createTexture() {
        int[] texture = {-1};
        glApi.glGenTextures(1, texture, 0);
        textureId = texture[0];
        configureTexture();
    }


    public boolean drawFrame(FxFrame mFrameTexture, float[] surfaceMatrix, int materialWidth, int materialHeight) {
        if (frameBuffer == null) {
            frameBuffer = new RenderTarget();
            frameBuffer.create();
        }
        // The target is resized to the material's dimensions on every call, so frames of differing
        // sizes reuse one target.
        frameBuffer.setPowerOfTwoSize(materialWidth, materialHeight);
        frameBuffer.setFlipped(false);
        shaderProgram.use();
        shaderProgram.setMatrix("video_matrix", surfaceMatrix);
        shaderProgram.bindImage(0, mFrameTexture);
        matrix.draw();
        shaderProgram.unuse();
        frameBuffer.unbind();
        return true;
    }
}
