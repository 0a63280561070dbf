/*
 * Common base for the GLES 2.0 shader materials. A subclass constructor creates a program handle,
 * binds the attribute slots and calls compileProgram, which compiles both shaders, links them and
 * keeps their handles. useProgram then makes the program current and caches the standard uniform
 * locations once. Each setter writes a uniform of the currently bound program, so it only has an
 * effect after useProgram.
 */
package app.render.material;

import android.opengl.GLES20;

import scene.Color2;
import scene.Matrix4;
import scene.Texture;

import app.log.AppLog;

public abstract class MaterialBase {
	static String TAG = "FxMaterialBase";

	protected int vertexShaderId = -1;
	protected int fragmentShaderId = -1;
	protected int programId = -1;

	protected int modelLocation;
	protected int projLocation;
	protected int viewLocation;
	protected int tex0Location;

	protected int mainTextureLocation;
	protected int mainColorLocation;
	protected int flipLocation;

	String vertexSource = "";
	String fragmentSource = "";

	protected float alpha = 0;

	/**
	 * Texture that UnlitMaterial.useProgram binds to unit 0.
	 */
	protected int textureId = 0;

	/**
	 * Set once the standard locations have been fetched, so later useProgram calls skip the
	 * lookups.
	 */
	boolean uniformsCached = false;

	public void useProgram() {
		GLES20.glUseProgram(programId);
		cacheUniformLocations();
	}

	public void cacheUniformLocations() {
		if (uniformsCached)
			return;
		// A uniform the shader does not declare comes back as -1, and GL ignores uploads to
		// location -1, so setters for such names do nothing.
		modelLocation = getUniformLocation("mModel");
		projLocation = getUniformLocation("mProj");
		viewLocation = getUniformLocation("mView");
		tex0Location = getUniformLocation("mTex0");

		mainTextureLocation = getUniformLocation("main_texture");
		mainColorLocation = getUniformLocation("main_color");
		flipLocation = getUniformLocation("flip");
		uniformsCached = true;
	}


	/**
	 * Returns 1 after a successful link. It returns -1, after logging the reason, if either shader
	 * fails to compile or the link fails. The fragment shader is never compiled when the vertex
	 * shader fails.
	 */
	protected int compileProgram(String vertex_src, String frament_src) {
		vertexSource = vertex_src;
		fragmentSource = frament_src;
		vertexShaderId = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		AppLog.info(TAG, "createFromSource " + vertexSource);
		if (vertexShaderId < 0) {
			AppLog.error(TAG, "vertex shader");
			return -1;
		}
		fragmentShaderId = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		if (fragmentShaderId < 0) {
			AppLog.warn(TAG, "fragment shader");
			return -1;
		}
		GLES20.glAttachShader(programId, vertexShaderId);
		GLES20.glAttachShader(programId, fragmentShaderId);
		GLES20.glLinkProgram(programId);
		int[] status_result = new int[1];
		GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, status_result, 0);
		if (status_result[0] != GLES20.GL_TRUE) {
			String info = GLES20.glGetProgramInfoLog(programId);
			AppLog.warn(TAG, "Link error:" + info);
			return -1;
		}
		return 1;
	}

	protected int createProgramHandle() {
		return GLES20.glCreateProgram();
	}

	/**
	 * Creates, compiles and checks one shader, returning its id, or -1 after logging the compile
	 * info.
	 */
	protected int compileShader(int shaderType, String data) {
		int shaderId = GLES20.glCreateShader(shaderType);
		GLES20.glShaderSource(shaderId, data);
		GLES20.glCompileShader(shaderId);
		int[] status_result = new int[1];
		GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, status_result, 0);
		if (status_result[0] != GLES20.GL_TRUE) {
			String info = GLES20.glGetShaderInfoLog(shaderId);
			AppLog.error(TAG, "error:" + info);
			return -1;
		}
		return shaderId;
	}

	public int getUniformLocation(String name) {
		return GLES20.glGetUniformLocation(programId, name);
	}

	public void setFlip(int flip) {
		GLES20.glUniform1i(flipLocation, flip);
	}

	public void setMainColor(Color2 color) {
		GLES20.glUniform4f(mainColorLocation, color.r, color.g, color.b, color.a);
	}

	public void setMainTexture(Texture texture) {
		bindTexture(mainTextureLocation, 0, texture.getTextureId());
	}

	/**
	 * Uploads 16 floats from matrix.values in column-major order, since transpose is false. A null
	 * matrix leaves the uniform unchanged.
	 */
	public void setMatrix(int location, Matrix4 matrix) {
		if (matrix == null)
			return;
		GLES20.glUniformMatrix4fv(location, 1, false, matrix.values, 0);
	}

	// 模型矩阵
	public void setModelMatrix(Matrix4 matrix) {
		setMatrix(modelLocation, matrix);
	}

	// 投影矩阵
	public void setProjMatrix(Matrix4 matrix) {
		setMatrix(projLocation, matrix);
	}

	/**
	 * Activates unit index, binds texId there and points the sampler at that index, so index 1
	 * selects GL_TEXTURE1.
	 */
	public void bindTexture(int location, int index, int texId) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
		GLES20.glUniform1i(location, index);
	}

	public void setTex0Matrix(Matrix4 matrix) {
		setMatrix(tex0Location, matrix);
	}

	public void setColor(int location, Color2 color) {
		GLES20.glUniform4f(location, color.r, color.g, color.b, color.a);
	}

	// 视图矩阵
	public void setViewMatrix(Matrix4 matrix) {
		setMatrix(viewLocation, matrix);
	}
}
