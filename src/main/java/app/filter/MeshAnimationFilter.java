/*
 * Draws keyframed triangle meshes over the frame's two input slots, blending each mesh's vertices
 * between keyframes by normalized time. Tracks are added with addTrack, which grows vertexCount.
 * allocateBuffers must then run so the shared vertexBuffer and texCoordBuffer exist before
 * applyFrame. Each frame, every track is interpolated into those shared buffers and drawn with the
 * shader whose fragment source setKey supplies; with no tracks a full-screen quad is drawn
 * instead.
 */
package app.filter;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import fx.BaseEffect;
import fx.LayerInfo;
import fx.RectMesh;
import fx.ShaderProgram;
import fx.VertexBuffers;

public class MeshAnimationFilter extends BaseEffect {
	String key = "";

	Vector<LayerInfo> tracks = new Vector<LayerInfo>();

	RectMesh quad = new RectMesh(2.0f, 2.0f);

	ShaderProgram shader = new ShaderProgram();

	FloatBuffer vertexBuffer = null;
	FloatBuffer texCoordBuffer = null;
	int vertexCount = 0;

	@Override
	public void setParam(String key, String value) {
	}

	@Override
	protected void applyFrame(float t) {
		// Divides t by progress so it can be compared with keyframe scale values; with progress
		// zero the result is infinite or NaN, no keyframe matches, and the buffers keep their last
		// contents.
		float time = t / progress;

		shader.use();
		shader.setDuration(progress);
		shader.setTime(t);
		shader.bindImage(0, slots[0]);
		shader.bindImage(1, slots[1]);

		if (tracks.size() <= 0) {
			quad.draw();
		} else {
			int trackCount = tracks.size();
			for (int i = 0; i < trackCount; ++i) {
				LayerInfo layer = tracks.get(i);

				shader.setObjectId(layer.layerIndex);
				drawSegment(time, layer);
			}
		}

		shader.unuse();
	}

	void drawSegment(float time, LayerInfo layer) {
		interpolateVertices(time, layer);

		GLES20.glEnableVertexAttribArray(1);
		GLES20.glEnableVertexAttribArray(2);
		GLES20.glVertexAttribPointer(1, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
		GLES20.glVertexAttribPointer(2, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

		// The vertex count comes from the track's first keyframe and must not exceed the
		// vertexCount the buffers were allocated for.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, layer.layers.get(0).capacity);
	}

	public void allocateBuffers() {
		vertexBuffer = ByteBuffer.allocateDirect(vertexCount * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

		texCoordBuffer = ByteBuffer.allocateDirect(vertexCount * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * Absolute put(index, value) leaves the buffers' positions at zero, which is where
	 * glVertexAttribPointer starts reading.
	 */
	void interpolateVertices(float time, LayerInfo info) {

		if (info.layers.size() == 1) {
			VertexBuffers layer = info.layers.get(0);
			int triCount = layer.capacity;
			for (int i = 0; i < triCount; ++i) {
				vertexBuffer.put(i * 3 + 0, layer.positionBuffer.get(i * 3 + 0));
				vertexBuffer.put(i * 3 + 1, layer.positionBuffer.get(i * 3 + 1));
				vertexBuffer.put(i * 3 + 2, layer.positionBuffer.get(i * 3 + 2));

				texCoordBuffer.put(i * 2 + 0, layer.texCoordBuffer.get(i * 2 + 0));
				texCoordBuffer.put(i * 2 + 1, layer.texCoordBuffer.get(i * 2 + 1));
			}
			return;
		}

		// blend linearly between the two keyframes surrounding the given time
		int triCount;
		for (int a = 1; a < info.layers.size(); ++a) {
			VertexBuffers layer1 = info.layers.get(a);

			if (layer1.scale >= time) {
				VertexBuffers layer0 = info.layers.get(a - 1);

				triCount = layer0.capacity;
				float rangeTime = layer0.scale;
				// Example: scales 0.0, 0.5 and 1.0 with time 0.75 pick a = 2, so s = (0.75 - 0.5)
				// / (1.0 - 0.5) = 0.5, an even mix. A time below the first scale gives a negative
				// s; a time past the last scale writes nothing.
				float s = (time - rangeTime) / (layer1.scale - rangeTime);

				for (int i = 0; i < triCount; ++i) {
					float px = (layer1.positionBuffer.get(i * 3 + 0) * s) + (layer0.positionBuffer.get(i * 3 + 0) * (1.0f - s));
					vertexBuffer.put(i * 3 + 0, px);
					float py = (layer1.positionBuffer.get(i * 3 + 1) * s) + (layer0.positionBuffer.get(i * 3 + 1) * (1.0f - s));
					vertexBuffer.put(i * 3 + 1, py);
					float pz = (layer1.positionBuffer.get(i * 3 + 2) * s) + (layer0.positionBuffer.get(i * 3 + 2) * (1.0f - s));
					vertexBuffer.put(i * 3 + 2, pz);

					float tx = (layer1.texCoordBuffer.get(i * 2 + 0) * s) + (layer0.texCoordBuffer.get(i * 2 + 0) * (1.0f - s));
					texCoordBuffer.put(i * 2 + 0, tx);
					float ty = (layer1.texCoordBuffer.get(i * 2 + 1) * s) + (layer0.texCoordBuffer.get(i * 2 + 1) * (1.0f - s));
					texCoordBuffer.put(i * 2 + 1, ty);
				}
				break;
			}
		}
	}

	public int addTrack(LayerInfo layerInfo) {
		// A track without keyframes returns -1; otherwise the new track count is returned.
		// vertexCount only grows, and the buffers are not resized here.
		if (layerInfo.layers.size() <= 0)
			return -1;
		tracks.add(layerInfo);
		vertexCount = Math.max(vertexCount, layerInfo.layers.get(0).capacity);
		return tracks.size();
	}

	public void setKey(String key) {
		this.key = key;
		shader.setFragmentSource(key);
	}
}
