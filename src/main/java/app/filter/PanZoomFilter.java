/*
 * Plans a pan-and-zoom motion across the clips of a VideoTrack and draws the image in slots[0] on
 * a full-screen quad through a translate-and-scale matrix. layoutClips sorts clips by start time,
 * attaches the given effect to image sources and writes six keyframe values per clip as node
 * parameters: start x, y and zoom, then their rates. setParam parses those same six names into
 * fields, and applyFrame turns the fields into the matrix. zoomStep is static, so it is shared by
 * every instance.
 */
package app.filter;

import android.opengl.Matrix;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import fx.BaseEffect;
import fx.FxFrame;
import fx.FxNode;
import fx.MediaPin;
import fx.MediaPinPool;
import fx.MediaType;
import fx.RectMesh;
import fx.ShaderProgram;
import fx.VideoTrack;

public class PanZoomFilter extends BaseEffect {
	RectMesh quad = new RectMesh(2.0f, 2.0f);
	/**
	 * Flattens depth by scaling z by 0.001, applies the matrix uniform and multiplies the texture
	 * coordinates by target_fix.
	 */
	String vertexShader = "uniform mat4 matrix;\nvoid main(){\nvec4 pos=vec4(hlv_position.xyz,1);\npos.z*=0.001;\npos=matrix*pos;\nfloat uvx=hlv_texcoord.x*target_fix.x;\nfloat uvy=hlv_texcoord.y*target_fix.y;\ngl_Position=pos;\nhlf_texcoord=vec2(uvx,uvy);\n}\n";
	ShaderProgram shader = new ShaderProgram(vertexShader, "");
	float startX = 0.0f, startY = 0.0f, startZoom = 1.0f;
	float moveX = 0.01f, moveY = 0.01f, zoom = -0.01f;
	boolean enabled2 = false;
	int counter = 0;
	float[] matrix = new float[16];

	/**
	 * Orders by time ascending; Collections.sort is stable, so clips with equal start times keep
	 * their clip-index order.
	 */
	static class KeyframeComparator implements Comparator<Keyframe> {
		@Override
		public int compare(Keyframe arg0, Keyframe arg1) {
			if (arg0.time < arg1.time)
				return -1;
			if (arg0.time > arg1.time)
				return 1;
			return 0;
		}

	}

	static class Keyframe {
		public float time;
		public int clipIndex;

		Keyframe(float t, int idx) {
			time = t;
			clipIndex = idx;
		}
	}

	/**
	 * Returns the time the motion must cover from entry curIdx. If that entry is last, or it and
	 * the next are both inactive, this is its own span. Otherwise it is its span plus the next
	 * one's, and the one after that is added too when both the current clip and that third clip
	 * are active. Example: active spans 2, 3 and 4 give 9.
	 */
	static float getClipSpan(Vector<Keyframe> ktVec, VideoTrack track,
			int curIdx) {
		int count = ktVec.size();
		int nextIdx = (curIdx + 1 < count) ? curIdx + 1 : -1;
		int nextNextIdx = (curIdx + 2 < count) ? curIdx + 2 : -1;

		FxNode curNode = track.getNode(ktVec.get(curIdx).clipIndex);
		boolean flag0 = curNode.isActive();
		float curSpan = curNode.getEnd() - curNode.getStart();

		if (nextIdx < 0)
			return curSpan;

		FxNode nextNode = track.getNode(ktVec.get(nextIdx).clipIndex);
		if (!flag0 && !nextNode.isActive())
			return curSpan;

		float nextSpan = nextNode.getEnd() - nextNode.getStart();
		float span = curSpan + nextSpan;

		if (!flag0 && nextNode.isActive())
			return span;

		if (nextNextIdx < 0)
			return span;

		FxNode neNode = track.getNode(ktVec.get(nextNextIdx).clipIndex);
		if (!neNode.isActive())
			return span;

		float neSpan = neNode.getEnd() - neNode.getStart();
		return span + neSpan;
	}

	/**
	 * Moves x, y and zoom along their rates for dt and keeps the rates; for example, zoom 1.16
	 * with rate -0.04 advanced by 4 gives 1.0.
	 */
	static public float[] advance(float[] kf, float dt) {
		float[] res = new float[6];
		res[0] = kf[0] + kf[3] * dt;
		res[1] = kf[1] + kf[4] * dt;
		res[2] = kf[2] + kf[5] * dt;
		res[3] = kf[3];
		res[4] = kf[4];
		res[5] = kf[5];
		return res;
	}

	public static float[] buildKeyframe(float clipSpan, int clipIndex,
			int zoomMode) {
		// zoomStep must be set before presetKeyframes reads it. Because it is 0.16/clipSpan, the
		// zoom presets always give startZoom 1.16: clipSpan 4 gives step 0.04, so the zoom drifts
		// by 0.16 over the span. Mode 3 gives 1 + 0.06*clipSpan, and mode 0 gives 1.
		zoomStep = 0.16f / clipSpan;
		float[][] mt = presetKeyframes(zoomMode);
		float[] kf = mt[clipIndex % mt.length];
		float moveFrac = Math.abs(kf[0]) + Math.abs(kf[1]);
		float zoomFrac = Math.abs(kf[2]);
		float startZoom = 1.0f + moveFrac * clipSpan + zoomFrac * clipSpan;
		return new float[] { 0, 0, startZoom, kf[0], kf[1], kf[2] };
	}

	private static float zoomStep = 0.02f;

	public static float[][] presetKeyframes(int zoomMode) {
		// Every mode other than 0 and 3 gets the same four entries, alternating zoom in and zoom
		// out.
		if (zoomMode == 0)
			return new float[][] { { 0, 0, 0 } };
		if (zoomMode == 3)
			return new float[][] { { -0.06f, 0, 0 } };
		if (zoomMode == 2) {
			return new float[][] { { 0, 0, zoomStep }, { 0, 0, -zoomStep },
					{ 0, 0, zoomStep }, { 0, 0, -zoomStep } };
		}
		return new float[][] { { 0, 0, zoomStep }, { 0, 0, -zoomStep },
				{ 0, 0, zoomStep }, { 0, 0, -zoomStep } };
	}

	public static void setKeyframeParams(BaseEffect ps, float[] kf,
			FxNode node, int grp) {
		node.setNodeParam(ps, grp, "startX", String.valueOf(kf[0]));
		node.setNodeParam(ps, grp, "startY", String.valueOf(kf[1]));
		node.setNodeParam(ps, grp, "startZoom", String.valueOf(kf[2]));
		node.setNodeParam(ps, grp, "moveX", String.valueOf(kf[3]));
		node.setNodeParam(ps, grp, "moveY", String.valueOf(kf[4]));
		node.setNodeParam(ps, grp, "zoom", String.valueOf(kf[5]));
	}

	public static boolean layoutClips(PanZoomFilter ps, VideoTrack track,
			MediaPinPool mp, int zoomType) {
		int count = track.getNodeCount();
		Vector<Keyframe> ktVec = new Vector<Keyframe>();
		for (int ci = 0; ci < count; ci++) {
			FxNode node = track.getNode(ci);
			ktVec.add(new Keyframe(node.getStart(), ci));
		}

		Collections.sort(ktVec, new KeyframeComparator());

		float[] lastKf = new float[] { 0, 0, 0, 0, 0, 0 };
		float lastTs = 0;
		boolean newGroupFlag = true;
		int keyframeIndex = 0;
		// Group 1 gets each clip's starting keyframe, and only active clips also get a fresh
		// keyframe in group 11. A clip that follows an active clip continues that clip's motion,
		// advanced by its duration. keyframeIndex rises only when a fresh keyframe is built, so
		// the alternating presets step through those. An active clip in first place advances the
		// all-zero keyframe, so it gets zeros.
		for (int i = 0; i < count; i++) {
			int ci = ktVec.get(i).clipIndex;
			FxNode node = track.getNode(ci);
			FxFrame frame0 = node.getTexture(0);
			FxFrame frame1 = node.getTexture(1);
			MediaPin pin0 = mp.findByKey(frame0);
			MediaPin pin1 = mp.findByKey(frame1);

			if (node.isActive()) {
				if (pin0 != null && pin0.getSourceType() == MediaType.Image) {
					node.setSceneEffect(0, ps);
				}

				if (pin1 != null && pin1.getSourceType() == MediaType.Image) {
					node.setSceneEffect(1, ps);
				}

				float[] kf = advance(lastKf, lastTs);
				setKeyframeParams(ps, kf, node, 1);
				float clipSpan = getClipSpan(ktVec, track, i);
				kf = buildKeyframe(clipSpan, keyframeIndex, zoomType);
				setKeyframeParams(ps, kf, node, 11);
				lastKf = kf.clone();
				lastTs = (node.getEnd() - node.getStart());
				newGroupFlag = false;
				keyframeIndex++;
			} else {
				if (pin0 != null && pin0.getSourceType() == MediaType.Image) {
					node.setSceneEffect(0, ps);
				}
				if (newGroupFlag) {
					float clipSpan = getClipSpan(ktVec, track, i);
					float[] kf = buildKeyframe(clipSpan, keyframeIndex, zoomType);
					setKeyframeParams(ps, kf, node, 1);
					lastKf = kf.clone();
					keyframeIndex++;
				} else {
					float[] kf = advance(lastKf, lastTs);
					setKeyframeParams(ps, kf, node, 1);
					lastKf = kf.clone();
				}
				lastTs = (node.getEnd() - node.getStart());
				newGroupFlag = true;
			}
		}

		return true;
	}

	@Override
	protected void applyFrame(float time) {
		// Uses the inherited opacity value as the interpolation factor r.
		updateMatrix(opacity);
		shader.use();
		shader.bindImage(0, slots[0]);
		shader.setMatrix("matrix", matrix);
		quad.draw();
		shader.unuse();
	}

	@Override
	public void setParam(String name, String value) {
		// Compares names by value, so any equal String matches, including the literals passed by
		// setKeyframeParams.
		if ("startX".equals(name)) {
			startX = Float.parseFloat(value);
		} else if ("startY".equals(name)) {
			startY = Float.parseFloat(value);
		} else if ("startZoom".equals(name)) {
			startZoom = Float.parseFloat(value);
		} else if ("moveX".equals(name)) {
			moveX = Float.parseFloat(value);
		} else if ("moveY".equals(name)) {
			moveY = Float.parseFloat(value);
		} else if ("zoom".equals(name)) {
			zoom = Float.parseFloat(value);
		}
	}

	void updateMatrix(float r) {
		// translateM then scaleM scales vertices before moving them; startZoom 1.16, zoom -0.04
		// and r 1 give scale 1.12.
		Matrix.setIdentityM(matrix, 0);
		float x = startX + moveX * r;
		float y = startY + moveY * r;
		float z = startZoom + zoom * r;
		Matrix.translateM(matrix, 0, x, y, 0);
		Matrix.scaleM(matrix, 0, z, z, 1);
	}
}
