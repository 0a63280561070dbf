/*
 * Composes one output frame for a given time from a list of timeline nodes and a list of canvas
 * overlay nodes. renderFrame clears three pass and three transition targets, and the first node
 * covering the time renders its effect chain into them. The in-range canvas nodes are then drawn
 * over the chosen pass buffer, and the result is optionally copied into a smaller canvas buffer
 * for a final overlay; getOutputTexture returns whichever buffer was written last. Most mutators
 * hold the instance lock, and addNode also tracks the earliest start and latest end seen.
 */
package fx;

import android.content.Context;
import android.opengl.GLES20;

import app.config.FxManager;
import app.log.AppLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class VideoTrack implements Renderable {
    public static String TAG = "VideoTrack";
	/**
	 * clips is only cleared or filtered here; nodes holds the timeline and canvasNodes the
	 * overlays drawn in renderFrame.
	 */
	Vector<FxNode> clips = new Vector<FxNode>();

	Vector<FxNode> canvasNodes = new Vector<FxNode>();
	Vector<FxNode> nodes = new Vector<FxNode>();
	
	RenderTarget currentBuffer = null;	//current buffer to draw
	RenderTarget[] passBuffers = new RenderTarget[3];
	RenderTarget[] transitionBuffers = new RenderTarget[3];
	RenderTarget canvasBuffer = new RenderTarget();
	RenderTarget tempBuffer = new RenderTarget();
	RenderTarget outputBuffer = null;
	Vector<RenderTarget> buffers = new Vector<RenderTarget>();
	
	FxFrame transform = new FxFrame();
	
	RectMesh scaleMatrix = new RectMesh(2.0f, 2.0f);

	int width = 0;
	int height = 0;
	/**
	 * Sentinels: any node starting before 10000 lowers minTime, and any end above 0 raises
	 * maxTime.
	 */
	float minTime = 10000.0f;
	float maxTime = 0.0f;
	
	boolean finished = false;
	ShaderProgram shaderProgram = new ShaderProgram();
	RectMesh mvpMatrix = new RectMesh(2.0f, 2.0f);
	
	FrameBufferComparator bufferComparator = new FrameBufferComparator();

	class FrameBufferComparator implements Comparator<RenderTarget>
	{
		@Override
		public int compare(RenderTarget lhs, RenderTarget rhs) {
			return lhs.stage - rhs.stage;
		}
		
	}

	public VideoTrack() {
		passBuffers[0] = new RenderTarget();
		passBuffers[1] = new RenderTarget();
		passBuffers[2] = new RenderTarget();
		transitionBuffers[0] = new RenderTarget();
		transitionBuffers[1] = new RenderTarget();
		transitionBuffers[2] = new RenderTarget();
	}

	@Override
	public void update() {

		finished = true;

	}

	@Override
	public boolean isReady() {
		return finished;
	}

	public int addCanvasNode(FxNode node) {
		int i = 0;
		while (i < canvasNodes.size()) {
			FxNode node2 = canvasNodes.get(i);
			// Only layer 7 nodes are checked for duplicates; one whose start, end and effect
			// object match an existing entry is dropped, and either way the list size is returned,
			// so a skip looks like an add.
			if ((node.layer == 7)
					&& (node2.start==node.start)&&(node2.end==node.end)&&(node2.effect==node.effect)) {
				AppLog.debug(TAG, "AddCanvas FxNodeBase has existed~");
				return canvasNodes.size();
			}
			i++;
		}
		canvasNodes.add(node);
		return canvasNodes.size();
	}

	public int addNode(FxNode node) {
		synchronized (this) {
			nodes.add(node);
			int s = nodes.size();

			minTime = Math.min(node.getStart(), minTime);
			maxTime = Math.max(node.getEnd(), maxTime);
			return s;
		}
	}

	public void clearAll() {
		synchronized (this) {
			clips.clear();
			nodes.clear();
			canvasNodes.clear();
			minTime = 10000.0f;
			maxTime = 0.0f;

		}
	}

	public void removeNodesByType(int nodeType) {
		synchronized (this) {
			if (canvasNodes == null){
			   return;
			}
			int index=canvasNodes.size();
			// The type is mapped through FxManager.getRenderType before being compared with layer;
			// walking from the end keeps removals from shifting entries not yet visited.
			nodeType=FxManager.getRenderType(nodeType);
			for (int j=index-1; j>=0; j--) {
				if(canvasNodes.get(j).getLayer()==nodeType){							
					canvasNodes.remove(j);
				}
			}
		}
	}
	
	public void removeClipsByType(int clipType) {
		synchronized (this) {
			if (clips == null){
				   return;
				}
			int index=clips.size();
			clipType=FxManager.getRenderType(clipType);
			for (int j=index-1; j>=0; j--) {
				// Clips are matched on counter rather than layer.
				if(clips.get(j).counter==clipType){							
					clips.remove(j);
				}
			}
			
		}
	}

	public void clearNodes() {
		synchronized (this) {

			if (nodes != null) {
				nodes.clear();
			}
		}
	}

	public int getNodeCount() {
		synchronized (this) {
			return nodes.size();
		}
	}

	/**
	 * Runs without the instance lock, so a concurrent change to nodes can raise an exception; it
	 * is caught and logged, and main and previous keep whatever was already added.
	 */
	public void partitionNodes(float frameTime, Vector<FxNode> main, Vector<FxNode> previous) {
		try {
			for (int j = 0; j < nodes.size(); ++j) {
				FxNode node = nodes.get(j);
				if (node.isInRange(frameTime)) {
					main.add(node);
				} else {
					previous.add(node);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.info("xxw3","java.lang.ArrayIndexOutOfBoundsException: 挂掉了");
		}

	}

	public void renderFrame(float frameTime) {
		synchronized (this) {
			int mainBufferIndex = -1;
			// Each of the six targets is set up, color-cleared and unbound before any node draws.
			passBuffers[0].setFlipped(false);
			GLES20.glClear( GL10.GL_COLOR_BUFFER_BIT );
			passBuffers[0].unbind();

			passBuffers[1].setFlipped(false);
			GLES20.glClear( GL10.GL_COLOR_BUFFER_BIT );
			passBuffers[1].unbind();
			
			passBuffers[2].setFlipped(false);
			GLES20.glClear( GL10.GL_COLOR_BUFFER_BIT );
			passBuffers[2].unbind();

			transitionBuffers[0].setFlipped(false);
			GLES20.glClear( GL10.GL_COLOR_BUFFER_BIT );
			transitionBuffers[0].unbind();

			transitionBuffers[1].setFlipped(false);
			GLES20.glClear( GL10.GL_COLOR_BUFFER_BIT );
			transitionBuffers[1].unbind();
			
			transitionBuffers[2].setFlipped(false);
			GLES20.glClear( GL10.GL_COLOR_BUFFER_BIT );
			transitionBuffers[2].unbind();
			int j=0;

			// only the first node in range renders into the pass buffers
			for(j=0;j<nodes.size();++j) {
				FxNode node = nodes.get(j);
				boolean isInRange = node.isInRange(frameTime);
				if(isInRange) {
					if (j == 1) {
						AppLog.info("", "TRANSITION--IN VIDEOTRACK");
					}
					// renderChain returns the index of the pass buffer holding its result, which
					// selects where the canvas nodes draw next.
					mainBufferIndex = node.renderChain(frameTime, passBuffers[0], passBuffers[1], passBuffers[2], transitionBuffers[0], transitionBuffers[1], transitionBuffers[2]);
					if (node.isActive()) {
						AppLog.info("", "Image--trans+++++++++++++++++++++++++++");
					}
					break;
				}
			}
			// With no node covering frameTime, currentBuffer keeps the previous frame's target.
			if(mainBufferIndex < 0) {
				return ;

			}
			passBuffers[mainBufferIndex].setFlipped(false);
			// the last in-range node of layer 8 is drawn afterwards on the canvas buffer
			FxNode overlayNode = null;

			for (int j2 = 0; j2 < canvasNodes.size(); ++j2) {
				FxNode node = canvasNodes.get(j2);
				if (node.isInRange(frameTime)) {
					int nodeType = node.layer;
					if(nodeType != 8){
						if(FxConfig.SHOW_DEBUG_INFO){
							// With SHOW_DEBUG_INFO set, layers 3, 4, 6 and 10 are skipped;
							// otherwise every in-range node outside layer 8 renders, in list
							// order.
							if(nodeType != 6 && nodeType != 4 && nodeType != 3&&nodeType != 10) {
								node.render(frameTime);
							}
						} else {
							node.render(frameTime);
						}
					} else {
						overlayNode = node;
					}
				}
			}
			passBuffers[mainBufferIndex].unbind();
			currentBuffer=passBuffers[mainBufferIndex];

			if (overlayNode != null) {
				int w = GLEnvState.viewportWidth;
				int h = GLEnvState.viewportHeight;
				int maxSize=512;
				// When the shorter side is below 512, the longer side becomes 512 and the shorter
				// is scaled to keep the aspect, so 1280 by 400 becomes 512 by 160 and 300 by 200
				// becomes 512 by 341, while 720 by 1280 is left as is.
				if (w >= h && h < maxSize) {
					h = (int) (((float) (h) / w) * maxSize);
					w = maxSize;
				} else if (w < h && w < maxSize) {
					w = (int) (((float) (w) / h) * maxSize);
					h = maxSize;
				}
				canvasBuffer.setSizeAdjusted(w, h);
				canvasBuffer.setFlipped(false);
				// The pass result is copied into canvasBuffer through scaleMatrix first, the
				// overlay is drawn on top of it, and canvasBuffer becomes the output.
				shaderProgram.use();
				shaderProgram.bindImage(0, currentBuffer.getTextureInfo() );
				scaleMatrix.draw();
				shaderProgram.unuse();
				overlayNode.render(frameTime);
				canvasBuffer.unbind();
				currentBuffer=canvasBuffer;
			}

		}
	}

	public float getMaxTime(){
		return maxTime;
	}
	
	public FxFrame getOutputTexture() {

		// Before any renderFrame reaches a node, the first pass buffer is returned.
		if(currentBuffer == null) {
			currentBuffer = passBuffers[0];
			}
		return currentBuffer.getTextureInfo();

		
	}
	public FxNode getNode(int j){
		return nodes.get(j);
	}
	
	public void updateNodes(Context ctx, int selectedClip) {
		int size;
		synchronized (this) {
		size = nodes.size();
		
			for (int j = 0; j < size; ++j) {
				FxNode node = nodes.get(j);
				// Any selection replaces every node's effect with FxManager effect 0, while -1
				// restores each node's root effect.
				if(selectedClip != -1){
					node.setEffect(FxManager.getEffect(ctx, 0));
				} else {
					node.setEffect(node.getRootEffect());
				}
				node.setOnlyShow(selectedClip);
			}		
		}
	}

	/**
	 * Takes no lock and leaves canvasBuffer alone, since renderFrame sizes that buffer from the
	 * viewport each time.
	 */
	public void setSize(int width, int height) {

		this.width = width;
		this.height = height;
		
		for(int j=0;j<passBuffers.length;++j) {
			passBuffers[j].setSizeAdjusted(width, height);
		}
		
		for(int j=0;j<transitionBuffers.length;++j) {
			transitionBuffers[j].setSizeAdjusted(width, height);
		}
	}


	/**
	 * Ascending layer order makes lower layers render first in renderFrame; Collections.sort is
	 * stable, so equal layers keep their insertion order.
	 */
	public void sortCanvasNodes(){
		if(canvasNodes != null && canvasNodes.size() > 0) {
			Collections.sort(canvasNodes, zOrderComparator);
		}
	}

	// ascending by layer
	private Comparator<FxNode> zOrderComparator = new Comparator<FxNode>() {
		@Override
		public int compare(FxNode o1, FxNode o2) {
			return (o1.layer - o2.layer);
		}
	};

}
