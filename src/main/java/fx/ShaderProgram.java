/*
 * Wraps one GL ES 2.0 program. Its vertex and fragment sources share headers that declare the hlv_
 * attributes, the hlf_texcoord varying and common uniforms, and update() compiles and links them
 * lazily. Callers bracket drawing with use() and unuse(), setting uniforms and binding hl_images
 * textures in between. The setters look each uniform up by name and have no effect when the
 * program lacks it. Changing a source resets programId, so the next update() rebuilds the program.
 */
package fx;

import android.opengl.GLES20;

import app.log.AppLog;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class ShaderProgram implements Renderable {
    static String TAG = "HLShader";

    /**
     * Prepended to any non-default vertex source given to the two-argument constructor; it
     * declares the attribute names that bindAttribLocations fixes to locations 1 and 2.
     */
    static String VERTEX_HEADER = "#version 100\n"
            + "precision mediump float;\n"
            + "attribute vec3 hlv_position;\n"
            + "attribute vec2 hlv_texcoord;\n"
            + "uniform mat4 projectionMat;\n"
            + "uniform float time;\n"
            + "uniform float duration;\n"
            + "uniform vec2 target_fix;\n"
            + "uniform vec2 hl_target_size;"
            + "varying vec2 hlf_texcoord;\n";

    /**
     * Fragment counterpart: it declares a sampler array of four hl_images plus time, duration,
     * hl_target_size and target_fix.
     */
    static String FRAGMENT_HEADER = "#version 100\n" + "precision mediump float;\n"
            + "varying vec2 hlf_texcoord;\n" + "uniform sampler2D hl_images[4];\n"
            + "uniform float time;\n" + "uniform float duration;\n" + "uniform vec2 hl_target_size;"
            + "uniform vec2 target_fix;\n";

    /**
     * -1 until update() links successfully, and any value above 0 counts as built;
     * setVertexSource, setFragmentSource and a failed link set it back to -1.
     */
    int programId = -1;

    int vertexShaderId = -1;
    int fragmentShaderId = -1;

    /**
     * Default vertex stage: it scales texcoords by target_fix and, when rotate is exactly 90.0,
     * emits (1 - v, u) to turn the image a quarter turn, while any other rotate value passes (u,
     * v) through. Depth is scaled by 0.001, and projectionMat is not applied.
     */
    String vertexSource = VERTEX_HEADER + "uniform float rotate;\n" + "void main(){\n"
            + "vec4 pos=vec4(hlv_position.xyz,1);\n" + "pos.z*=0.001;\n"
            + "float uvx=hlv_texcoord.x*target_fix.x;\n"
            + "float uvy=hlv_texcoord.y*target_fix.y;\n" + "gl_Position=pos;\n"
            + "if(rotate==90.0){\n" + "hlf_texcoord=vec2(1.0-uvy,uvx);\n" + "}\n" + "else{\n"
            + "hlf_texcoord=vec2(uvx,uvy);\n" + "}\n" + "}\n";

    /**
     * Default fragment stage: it copies hl_images[0] at the interpolated coordinate.
     */
    String fragmentSource = FRAGMENT_HEADER + "void main(){\n" + "vec2 uv=hlf_texcoord;\n"
            + "gl_FragColor=texture2D(hl_images[0],uv);\n" + "}\n";

    /**
     * Index-to-name table for bindTexture and bindImage. Indices 0 to 9 are accepted, but with
     * FRAGMENT_HEADER's four-element array, names past hl_images[3] find no uniform and the bind
     * returns early; an index of 10 or more throws.
     */
    String textureUniformNames[] = {"hl_images[0]", "hl_images[1]", "hl_images[2]",
            "hl_images[3]", "hl_images[4]", "hl_images[5]", "hl_images[6]", "hl_images[7]",
            "hl_images[8]", "hl_images[9]",};

    /**
     * Registers with RenderTargetRegistry; no GL work happens until update().
     */
    public ShaderProgram() {
        RenderTargetRegistry.register(this);
    }

    /**
     * Compiles one stage and returns its id whether or not compilation succeeded; a failure is
     * only logged and then shows up as a link failure in update().
     */
    private int compileShader(int type, String code) {
        int shader = GLES20.glCreateShader(type);

        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);

        IntBuffer compiled = ByteBuffer.allocateDirect(4).asIntBuffer();

        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled);

        if (compiled.get(0) == 0) {
            String msg = GLES20.glGetShaderInfoLog(shader);
            AppLog.info(TAG, msg);
        }

        return shader;
    }

    /**
     * Attribute bindings take effect only at glLinkProgram, which is why update() calls this right
     * after creating the program: hlv_position gets location 1 and hlv_texcoord location 2.
     */
    private void bindAttribLocations() {
        GLES20.glBindAttribLocation(programId, 1, "hlv_position");
        GLES20.glBindAttribLocation(programId, 2, "hlv_texcoord");
    }

    @Override
    public void update() {
        // A built program is kept, and it is rebuilt only after programId has been reset.
        if (programId > 0)
            return;

        programId = GLES20.glCreateProgram();

        bindAttribLocations();

        vertexShaderId = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        fragmentShaderId = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);

        GLES20.glAttachShader(programId, vertexShaderId);
        GLES20.glAttachShader(programId, fragmentShaderId);
        GLES20.glLinkProgram(programId);

        IntBuffer linked = ByteBuffer.allocateDirect(4).asIntBuffer();

        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linked);

        linked.get(0);

        // On a link failure, the log is written, the program and both shaders are deleted and
        // programId returns to -1, so isReady is false and the next update() tries again.
        if (linked.get(0) == 0) {
            String log = GLES20.glGetProgramInfoLog(programId);
            AppLog.info(TAG, log);
            GLES20.glDeleteProgram(programId);
            GLES20.glDeleteShader(vertexShaderId);
            GLES20.glDeleteShader(fragmentShaderId);
            programId = -1;
        }
    }

    @Override
    public boolean isReady() {
        return programId > 0;
    }

    /**
     * The projection matrix is set after glUseProgram, so it is written to this program.
     * hl_target_size receives the current viewport width and height.
     */
    public void use() {
        GLES20.glUseProgram(programId);
        setProjectionMatrix();
        IntBuffer fbuf = IntBuffer.allocate(16);

        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, fbuf);

        // target_fix comes from GLEnvState.scaleX and scaleY and scales texcoords in the default
        // vertex stage.
        setUniform2f("target_fix", GLEnvState.scaleX, GLEnvState.scaleY);

        // Entries 2 and 3 of GL_VIEWPORT are the width and height, so a 720x1280 viewport makes
        // hl_target_size (720, 1280).
        int uvw = fbuf.get(2);
        int uvh = fbuf.get(3);

        int index = GLES20.glGetUniformLocation(programId, "hl_target_size");

        if (index < 0)
            return;

        GLES20.glUniform2f(index, uvw, uvh);
    }

    public void unuse() {
        GLES20.glUseProgram(0);
    }

    public void setDuration(float duration) {
        int index = GLES20.glGetUniformLocation(programId, "duration");

        if (index < 0)
            return;

        GLES20.glUniform1f(index, duration);
    }

    public void setUniform1f(String name, float v) {
        int index = GLES20.glGetUniformLocation(programId, name);

        if (index < 0)
            return;

        GLES20.glUniform1f(index, v);
    }

    public void setUniform2f(String name, float v1, float v2) {
        int index = GLES20.glGetUniformLocation(programId, name);

        if (index < 0)
            return;

        GLES20.glUniform2f(index, v1, v2);
    }

    public void setUniform3f(String name, float v1, float v2, float v3) {
        int index = GLES20.glGetUniformLocation(programId, name);

        if (index < 0)
            return;

        GLES20.glUniform3f(index, v1, v2, v3);
    }

    /**
     * Binds a raw texture name to unit index and points hl_images[index] at that unit; names that
     * glIsTexture rejects, such as 0, are skipped.
     */
    public void bindTexture(int index, int texture) {
        if (!GLES20.glIsTexture(texture))
            return;

        String name = textureUniformNames[index];
        int uniform = GLES20.glGetUniformLocation(programId, name);

        if (uniform < 0)
            return;

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(uniform, index);
    }

    /**
     * Works like bindTexture but takes the id from fxFrame.getCurrentTextureId(), and a null frame
     * is skipped. The program must be in use, since glUniform1i writes to the current program.
     */
    public void bindImage(int index, FxFrame fxFrame) {
        if (fxFrame == null)
            return;

        String name = textureUniformNames[index];
        int uniform = GLES20.glGetUniformLocation(programId, name);

        if (uniform < 0)
            return;

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fxFrame.getCurrentTextureId());
        GLES20.glUniform1i(uniform, index);
    }

    public void setUniform1i(String name, int v) {
        int index = GLES20.glGetUniformLocation(programId, name);

        if (index < 0)
            return;

        GLES20.glUniform1i(index, v);
    }

    public void setMatrix(String name, float[] m) {
        int mat = GLES20.glGetUniformLocation(programId, name);

        if (mat < 0)
            return;

        GLES20.glUniformMatrix4fv(mat, 1, false, m, 0);
    }

    public void setObjectId(int id) {
        int index = GLES20.glGetUniformLocation(programId, "object_id");

        if (index < 0)
            return;

        GLES20.glUniform1i(index, id);
    }

    public void setTime(float time) {
        int index = GLES20.glGetUniformLocation(programId, "time");

        if (index < 0)
            return;

        GLES20.glUniform1f(index, time);
    }

    /**
     * Writes a 4x4 matrix with ones on the diagonal, the identity, to projectionMat; a missing
     * uniform gives location -1, which GL ignores.
     */
    public void setProjectionMatrix() {
        int mat = GLES20.glGetUniformLocation(programId, "projectionMat");

        float m[] = new float[16];

        m[0] = 1;
        m[5] = 1;
        m[10] = -0.001f;
        m[11] = 0;

        m[10] = 1;
        m[15] = 1;

        GLES20.glUniformMatrix4fv(mat, 1, false, m, 0);
    }

    /**
     * Replaces the whole fragment source without FRAGMENT_HEADER and marks the program unbuilt, so
     * update() must run again before use().
     */
    public void setFragmentSource(String src) {
        fragmentSource = src;
        programId = -1;
    }

    /**
     * Replaces the whole vertex source without VERTEX_HEADER and marks the program unbuilt, so
     * update() must run again before use().
     */
    public void setVertexSource(String src) {
        vertexSource = src;
        programId = -1;
    }

    /**
     * A source given as the empty literal leaves the built-in default for that stage, and any
     * other source is appended to the matching header. FxRenderer's clipShader passes an empty
     * fragment argument and so uses the default hl_images[0] sampler.
     */
    public ShaderProgram(String vertexSrc, String fragmentSrc) {
        if (vertexSrc != "") {
            vertexSource = VERTEX_HEADER + vertexSrc;
        }

        if (fragmentSrc != "") {
            fragmentSource = FRAGMENT_HEADER + fragmentSrc;
        }

        RenderTargetRegistry.register(this);
    }
}
