/*
 * The constructor fills one VertexBuffers with four corners and their texture coordinates. draw
 * binds those arrays to attributes 1 and 2 and issues the strip, so a program using those
 * locations must be in use.
 */
package fx;

import android.opengl.GLES20;

/**
 * A w x h quad centred on the origin, drawn as a triangle strip: attribute 1 is the position
 * (vec3), attribute 2 the texture coordinate (vec2), as ShaderProgram binds them.
 */
public class RectMesh {
	private final VertexBuffers buffers = new VertexBuffers();

	public RectMesh(float w, float h) {
		this(w, h, false);
	}

	/** flipV turns the texture upside down. */
	public RectMesh(float w, float h, boolean flipV) {
		// The corners are in strip order: bottom-left, bottom-right, top-left, top-right. For w 2
		// and h 1, x spans -1 to 1 and y spans -0.5 to 0.5.
		float[] xy = {-w / 2, -h / 2, w / 2, -h / 2, -w / 2, h / 2, w / 2, h / 2};
		float[] uv = {0, 0, 1, 0, 0, 1, 1, 1};
		buffers.allocate(4);
		for (int i = 0; i < 4; i++) {
			buffers.putPosition(i * 3, xy[i * 2]);
			buffers.putPosition(i * 3 + 1, xy[i * 2 + 1]);
			buffers.putPosition(i * 3 + 2, 0f);
			buffers.putTexCoord(i * 2, uv[i * 2]);
			// flipV maps v to 1 - v, so the bottom corners sample v 1.
			buffers.putTexCoord(i * 2 + 1, flipV ? 1 - uv[i * 2 + 1] : uv[i * 2 + 1]);
		}
	}

	public void draw() {
		GLES20.glEnableVertexAttribArray(1);
		GLES20.glEnableVertexAttribArray(2);
		GLES20.glVertexAttribPointer(1, 3, GLES20.GL_FLOAT, false, 0, buffers.positionBuffer);
		GLES20.glVertexAttribPointer(2, 2, GLES20.GL_FLOAT, false, 0, buffers.texCoordBuffer);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	/** Draws the quad into the bound target with the program in use. */
	public void build() {
		draw();
	}
}
