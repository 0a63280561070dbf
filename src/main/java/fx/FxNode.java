/*
 * Holds one timed effect node and draws it with OpenGL ES 2.0. The node stores up to eight input
 * frames, a main effect and optional extra passes for input 0 and input 1. renderChain runs those
 * passes through two rotating pools of render targets and then draws the main effect. render binds
 * the raw frames directly instead. String parameters queued by addParam are pushed to their
 * effects by applyProperties, either per pass index or all at once. setOnlyShow switches both
 * paths to a single input frame and waits briefly while a render is in progress.
 */
package fx;

import android.opengl.GLES20;

import app.log.AppLog;

import java.util.Vector;

public class FxNode {
    protected static String TAG = "FxNodeBase";
    protected static int MAX_TEXTURES = 8;
    /**
     * Static, so every node shares one copy program and one 2x2 quad. They are used only to copy
     * an input into a fresh target.
     */
    static ShaderProgram sharedProgram = new ShaderProgram();
    static RectMesh quad = new RectMesh(2.0F, 2.0F);
    /**
     * Each entry targets one effect and one pass index: 0, 1, 10, 11, 1000+i or 2000+i.
     */
    protected Vector<Param> properties = new Vector<Param>();

    protected int type;
    protected float start = 0;
    protected float end = 0;
    protected BaseEffect effect = null;
    protected BaseEffect rootEffect = null;
    protected BaseEffect fallbackEffect = null;
    protected BaseEffect preEffect = null;
    protected BaseEffect postEffect = null;
    protected BaseEffect preSceneEffect = null;
    protected BaseEffect postSceneEffect = null;
    protected Vector<BaseEffect> listEffects = new Vector<>();
    protected Vector<BaseEffect> listPostEffects = new Vector<>();
    protected FxFrame lastTexture = null;
    protected FxFrame[] textures = new FxFrame[MAX_TEXTURES];

    protected boolean disabled = false;
    /**
     * Holds the highest index passed to setTexture, or -1 when none has been set. The render loops
     * bind slots 0 through this value.
     */
    protected int maxTextureIndex = -1;
    protected int layer = 0;
    protected int counter = 0;
    /**
     * A value of -1 renders all layers. Any value of 0 or more takes effect only when
     * maxTextureIndex is greater than 0.
     */
    protected int onlyShowIndex = -1;
    //是否正在执行渲染函数
    private boolean rendering = false;

    /**
     * An end before start is clamped to start, so the duration is never negative.
     */
    public FxNode(BaseEffect e, float start, float end) {
        this.start = start;
        this.end = end;
        if (end < start) this.end = start;
        this.effect = e;
        this.rootEffect = e;
    }

    public FxNode(BaseEffect e, float start, float end, int mode) {
        this.start = start;
        this.end = end;
        if (end < start) this.end = start;
        this.effect = e;
        this.rootEffect = e;
        this.type = mode;
    }

    //渲染已有的纹理
    public void render(float time) {
        if (this.disabled) return;
        // Index -1 applies every queued parameter regardless of pass. This happens even when
        // effect is null.
        applyProperties(-1);
        if (effect == null) return;
        rendering = true;
        float progress = time - this.start;
        float duration = this.end - this.start;
        // In single-layer mode, every slot gets the same frame and progress is fixed at 0, so the
        // effect shows its starting state.
        if(onlyShowIndex >= 0 && maxTextureIndex > 0) {
            //只显示一个图层
            for (int i = 0; i <= maxTextureIndex; i++) {
                effect.setSlot(i, textures[onlyShowIndex]);
            }
            effect.setProgressValue(duration);
            effect.updateProgress(0.f);
        }
        else {
            for (int i = 0; i <= maxTextureIndex; i++) {
                effect.setSlot(i, textures[i]);
            }
            effect.setProgressValue(duration);
            effect.updateProgress(progress);
        }
        rendering = false;
    }

    /**
     * Input 0 passes through preEffect, listEffects and preSceneEffect using targets rd to rf.
     * Input 1 passes through postEffect, listPostEffects and postSceneEffect using ra to rc. The
     * main effect then draws both results into a target from ra to rc. The return value is the
     * index (0 to 2) of that target, or -1 when nothing is drawn. Passes receive absolute time
     * through updateProgress and elapsed time through setOpacity, while the main effect receives
     * elapsed time.
     */
    public int renderChain(float time, RenderTarget ra, RenderTarget rb, RenderTarget rc, RenderTarget rd, RenderTarget re, RenderTarget rf) {
        if (this.disabled) return -1;
        if (effect == null) return -1;
        rendering = true;
        float progress = time - this.start;
        float duration = this.end - this.start;

        FxFrame t_0 = textures[0];
        FxFrame t_1 = textures[1];
        if(onlyShowIndex >= 0 && maxTextureIndex > 0) {
            t_0 = textures[onlyShowIndex];
            t_1 = textures[onlyShowIndex];
        }

        // Local arrays are reordered to rotate targets, and the caller's ra to rf are left as they
        // are.
        RenderTarget[] aChainA = {ra, rb, rc};
        RenderTarget[] aChainB = {rd, re, rf};
        Vector<BaseEffect> myChain = listEffects;
        BaseEffect myPreEffect = preEffect;
        BaseEffect myPreSceneEffect = preSceneEffect;

        // When only layer 1 is shown, input 0 uses postEffect so both inputs get the same pass.
        // Scene passes are skipped in this mode.
        if(onlyShowIndex >= 0 && maxTextureIndex > 0) {
            if(onlyShowIndex == 1) myPreEffect = postEffect;
            myPreSceneEffect = null;
        }

        RenderTarget tmp = null;
        //执行pre_FBO特效
        if (myPreEffect != null ) {
            // Pass index 0 selects parameters registered for preEffect.
            applyProperties(0);
            aChainB[0].setFlipped(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            myPreEffect.setProgressValue(duration);
            myPreEffect.setOpacity(progress);
            myPreEffect.setSlot(0, t_0);
            myPreEffect.updateProgress(time);
            aChainB[0].unbind();
            //切换缓冲区
            tmp = aChainB[0];
            // The used target moves to the tail and its texture becomes the new input. Starting
            // from rd, re, rf, the order becomes re, rf, rd and t_0 is rd's texture.
            aChainB[0] = aChainB[1];
            aChainB[1] = aChainB[2];
            aChainB[2] = tmp;
            t_0 = tmp.getTextureInfo();
        }
         //执行listEffects过程
        if (myChain.size() > 0) {
            // A pass has already produced t_0, so the chain draws into that same target without
            // rotating. Every chain effect reads t_0 and does not read the previous chain output.
            if (tmp != null) {//使用当前的缓冲区渲染特效返回结果
                tmp.setFlipped(false);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                for (int i = 0; i < myChain.size(); i++) {
                    applyProperties(i + 1000);
                    BaseEffect fx = myChain.get(i);
                    fx.setProgressValue(duration);
                    fx.setOpacity(progress);
                    fx.setSlot(0, t_0);
                    fx.updateProgress(time);
                }
                tmp.unbind();
            } else { //没有当前的缓冲区，先把输入纹理画到新的缓冲区
                // No pass ran yet, so t_0 is first copied into the head target and the chain
                // effects draw over that copy.
                aChainB[0].setFlipped(false);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                sharedProgram.use();
                sharedProgram.bindImage(0, t_0);
                quad.build();
                sharedProgram.unuse();

                for (int i = 0; i < myChain.size(); i++) {
                    applyProperties(i + 1000);
                    BaseEffect fx = myChain.get(i);
                    fx.setProgressValue(duration);
                    fx.setOpacity(progress);
                    fx.setSlot(0, t_0);
                    fx.updateProgress(time);
                }
                aChainB[0].unbind();
                //切换缓冲区
                tmp = aChainB[0];
                aChainB[0] = aChainB[1];
                aChainB[1] = aChainB[2];
                aChainB[2] = tmp;
                t_0 = tmp.getTextureInfo();
            }
        }
        //执行pre_scene_FBO的渲染
        if (myPreSceneEffect != null) {
            applyProperties(1);
            aChainB[0].setFlipped(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            myPreSceneEffect.setProgressValue(duration);
            myPreSceneEffect.setOpacity(progress);
            myPreSceneEffect.setSlot(0, t_0);
            myPreSceneEffect.updateProgress(time);
            aChainB[0].unbind();
            //切换缓冲区
            tmp = aChainB[0];
            aChainB[0] = aChainB[1];
            aChainB[1] = aChainB[2];
            aChainB[2] = tmp;
            t_0 = tmp.getTextureInfo();
        }
        //处理t_1的前处理
        tmp = null;
        // The same sequence now runs for input 1 using the A pool. Its head is never the target
        // holding t_0.
        myChain = listPostEffects;
        myPreEffect = postEffect;
        myPreSceneEffect = postSceneEffect;

        if(onlyShowIndex >= 0 && maxTextureIndex > 0) {
            // The mirror of the earlier swap: when only layer 0 is shown, input 1 also uses
            // preEffect.
            if(onlyShowIndex == 0) myPreEffect = preEffect;
            myPreSceneEffect = null;
        }

        //执行Post特效
        if (myPreEffect != null) {
            // Pass index 10 selects postEffect parameters, and 2000+i selects parameters for the
            // i-th post-chain effect.
            applyProperties(10);
            aChainA[0].setFlipped(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            myPreEffect.setProgressValue(duration);
            myPreEffect.setOpacity(progress);
            myPreEffect.setSlot(0, t_1);
            myPreEffect.updateProgress(time);
            aChainA[0].unbind();
            //应用完切换队列
            tmp = aChainA[0];
            // Only the first two A targets swap here, so rc stays third. With a post pass, the
            // order becomes rb, ra, rc and t_1 is ra's texture.
            aChainA[0] = aChainA[1];
            aChainA[1] = tmp;
            t_1 = tmp.getTextureInfo();
        }
        //执行listPostEffects过程
        if (myChain.size() > 0) {
            if (tmp != null) {//使用当前的缓冲区渲染特效返回结果
                tmp.setFlipped(false);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                for (int i = 0; i < myChain.size(); i++) {
                    applyProperties(i + 2000);
                    BaseEffect fx = myChain.get(i);
                    fx.setProgressValue(duration);
                    fx.setOpacity(progress);
                    fx.setSlot(0, t_1);
                    fx.updateProgress(time);
                }

                tmp.unbind();
            } else { //没有当前的缓冲区，先把输入纹理画到新的缓冲区
                aChainA[0].setFlipped(false);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                sharedProgram.use();
                sharedProgram.bindImage(0, t_1);
                quad.build();
                sharedProgram.unuse();

                for (int i = 0; i < myChain.size(); i++) {
                    applyProperties(i + 2000);
                    BaseEffect fx = myChain.get(i);
                    fx.setProgressValue(duration);
                    fx.setOpacity(progress);
                    fx.setSlot(0, t_1);
                    fx.updateProgress(time);
                }
                aChainA[0].unbind();
                //切换缓冲区
                tmp = aChainA[0];
                aChainA[0] = aChainA[1];
                aChainA[1] = tmp;
                t_1 = tmp.getTextureInfo();
            }
        }
        //执行作用于post_scene的特效
        if (myPreSceneEffect != null) {
            applyProperties(11);
            aChainA[0].setFlipped(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            myPreSceneEffect.setProgressValue(duration);
            myPreSceneEffect.setOpacity(progress);
            myPreSceneEffect.setSlot(0, t_1);
            myPreSceneEffect.updateProgress(time);
            aChainA[0].unbind();
            //应用完切换队列
            tmp = aChainA[0];
            // A full three-way rotation. After a post pass it turns rb, ra, rc into ra, rc, rb, so
            // the final draw goes to ra while t_1 comes from rb.
            aChainA[0] = aChainA[1];
            aChainA[1] = aChainA[2];
            aChainA[2] = tmp;
            t_1 = tmp.getTextureInfo();
        }

        // The final target is always the current head of the A pool, which never holds t_1 at this
        // point.
        aChainA[0].setFlipped(false);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
         //渲染主特效
        effect.setSlot(0, t_0);
        effect.setSlot(1, t_1);
        // Slots from 2 upward take the raw frames with no passes applied.
        for (int i = 2; i <= maxTextureIndex; i++) {
            effect.setSlot(i, textures[i]);
        }
        effect.setProgressValue(duration);
        effect.updateProgress(progress);
        aChainA[0].unbind();
        rendering = false;
        // Example: with only a post pass the head is rb, so 1 is returned. With no input-1 passes
        // it stays ra, so 0 is returned.
        if (aChainA[0] == ra) return 0;
        if (aChainA[0] == rb) return 1;
        if (aChainA[0] == rc) return 2;
        return -1;
    }

    public BaseEffect getRootEffect() { return this.rootEffect; }

    public float getEnd() { return this.end; }
    public float getStart() { return this.start; }
    public int getLayer() { return layer; }
    public FxFrame getTexture(int index) { return textures[index]; }

    /**
     * The range is half-open, so a node clamped to start == end is never in range.
     */
    public boolean isInRange(float time) {
        if (time >= this.start && time < this.end) {
            return true;
        }
        return false;
    }

    /**
     * Returns false only when 0 is the highest texture index set, and true when none has been set
     * (-1).
     */
    public boolean isActive() {
        return maxTextureIndex != 0;
    }

    /**
     * A null effect is ignored, and rootEffect keeps the one passed to the constructor.
     */
    public void setEffect(BaseEffect e) {
        if (e != null) this.effect = e;
    }

    public void setPassEffect(int type, BaseEffect e) {
        // Type 0 affects the input-0 path and type 1 the input-1 path. Other values are ignored,
        // and passing null clears the pass.
        if (type == 0) this.preEffect = e;
        if (type == 1) this.postEffect = e;
    }

    public void setSceneEffect(int type, BaseEffect e) {
        if (type == 0) this.preSceneEffect = e;
        if (type == 1) this.postSceneEffect = e;
    }

    //设置纹理
    public void setTexture(int index, FxFrame tex) {
        // Indices of 8 or more are logged and dropped.
        if (index >= MAX_TEXTURES) {
            AppLog.info(TAG,String.format("index参数超过界限：%d", MAX_TEXTURES));
            return;
        }
        this.textures[index] = tex;
        // The value only grows, so clearing a slot with null keeps it in the binding loops.
        maxTextureIndex = Math.max(maxTextureIndex,index);
    }

    public void setFrame(int index, FxFrame tex) {
        setTexture(index, tex);
    }

    public void setOnlyShow(int index) {
        AppLog.info("FxNodeBase", "setOnlyShow index:" + index + " only_show:" + onlyShowIndex + " isRendering:" + rendering);
        int maxTime = 0;
        // Waits up to 10 sleeps of 10 ms while a render is running, then sets the index anyway.
        while(rendering && ++maxTime <= 10) {
            try {
                AppLog.info("FxNodeBase", "setOnlyShow maxTime:" + maxTime);
                Thread.sleep(10);
            } catch (Exception e) {}
        }

        onlyShowIndex = index;
    }

    /**
     * Entries are never replaced, so a repeated key adds another entry. Since applyProperties
     * works in insertion order, the last value set wins.
     */
    public void addParam(BaseEffect affectedEffect, int pass, String key, String value) {
        StringParam param = new StringParam(key, value);
        param.setCallback(affectedEffect);
        param.setIndex(pass);
        properties.add(param);
    }

    public void setEffectParam(BaseEffect affectedEffect, int pass, String key, String value) {
        addParam(affectedEffect, pass, key, value);
    }

    public void setNodeParam(BaseEffect affectedEffect, int pass, String key, String value) {
        addParam(affectedEffect, pass, key, value);
    }

    public void setLayer(int layer) { this.layer = layer; }

    /**
     * A negative index applies every entry, and any other index applies only the matching pass.
     * Only String entries with a non-null effect are applied.
     */
    void applyProperties(int index) {
        int size = properties.size();
        for (int i = 0; i < size; i++) {
            Param param = properties.get(i);
            BaseEffect eff = param.getCallback();

            if (eff != null && (param.getIndex() == index || index < 0) && param.getType() == ParamType.String) {
                StringParam str = (StringParam)param;
                eff.setParam(str.getName(), str.getValue());
            }
        }
    }
}
