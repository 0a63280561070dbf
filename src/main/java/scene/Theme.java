/*
 * Renders an animated theme described by a data.xml file as a GL effect. create and createAt set
 * the mode and then load HudsonFx data from themePath + "/data.xml". On each frame, applyFrame
 * remaps the effect time according to the mode and the theme's timing settings. render then
 * prepares textures, picks the composition whose timeScale is nearest the view's width/height
 * ratio, updates every sprite's keyframed transform and depth, and draws the sprites back to
 * front. setSize must supply a nonzero size before anything is drawn, and release stops all
 * further rendering.
 */
package scene;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import app.log.AppLog;
import fx.BaseEffect;
import fx.RectMesh;

/**
 * applyFrame overrides BaseEffect and passes the remapped time to render.
 */
public class Theme extends BaseEffect {
    static String TAG = "VideoTheme";

    /**
     * Parsed theme data, replaced by load and loadAt and reloaded in place by seekTo; while it is
     * null, render draws nothing.
     */
    HudsonFx themeData = null;
    /**
     * Render targets assigned to layers by blend mode, created on the first prepareTextures call.
     */
    RenderResources textures = null;
    /**
     * Unit quad drawn once per sprite; the placement comes from the matrices set on the layer's
     * textureRef, not from this mesh.
     */
    RectMesh transform = new RectMesh(1.0f, 1.0f);
    /**
     * View size in pixels set by setSize; render draws nothing while either dimension is zero.
     */
    int width = 0;
    int height = 0;

    /**
     * Opaque white 16x16 texture handed to every layer by prepareTextures.
     */
    Texture blankTexture = null;
    /**
     * Holders whose textureId is refreshed from slots[0] and slots[1] on each prepareTextures
     * call.
     */
    Texture textureA = null;
    Texture textureB = null;
    /**
     * Set by release; once it is true, render returns immediately, and nothing resets it.
     */
    boolean released = false;

    /**
     * Value 1 selects video timing in applyFrame; values 1 or 3 make matchScreen install a pixel
     * projection and the position, rotation and scale view transform.
     */
    int mode = 0;

    /**
     * Applied by matchScreen in modes 1 and 3 as a translate, then a rotation about the z axis,
     * then a scale.
     */
    Vector2 position = new Vector2(0.0f, 0.0f);
    Vector2 scale = new Vector2(1.0f, 1.0f);
    Vector3 rotationAxis = new Vector3(0.0f, 0.0f, 1.0f);
    float rotation = 0.0f;

    /**
     * Full path including /data.xml, recorded by load and loadAt and reused by seekTo.
     */
    String themePath = "";

    /** Screen aspect bucket the theme was created for (FxManager's theme caches). */
    float aspect = 0.0f;

    /**
     * The mode is set before loading because load passes this.mode to HudsonFx.load; for example,
     * "themes/a" loads "themes/a/data.xml".
     */
    public static Theme create(String themePath, int mode) {

        // Path of the theme description file
        String path = themePath + "/data.xml";

        Theme theme = new Theme();
        theme.setMode(mode);
        theme.load(path);
        return theme;
    }

    /**
     * Same as create, then stores the aspect bucket, which only getAspect reads; matchScreen
     * ignores it.
     */
    public static Theme createWithAspect(String themePath, float aspect, int mode) {
        Theme theme = create(themePath, mode);
        theme.setAspect(aspect);
        return theme;
    }

    public float getAspect() {
        return aspect;
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    /**
     * Create a theme that starts at the given time
     */
    public static Theme createAt(String themePath, float t, int mode) {
        String path = themePath + "/data.xml";
        Theme theme = new Theme();
        // The mode must be set first because loadAt passes it to HudsonFx.load.
        theme.setMode(mode);
        // As create's load, this records themePath, which seekTo reloads from.
        theme.loadAt(path, t);
        return theme;
    }


    /**
     * Read only in mode 1 with subtitleMode 2, where true leaves t unscaled.
     */
    boolean subtitleIsEtime;

    /**
     * Apply frame
     */
    @Override
    protected void applyFrame(float t) {

        /**
         * Apply theme time scale
         */
            AppLog.info(TAG, "$$ OnRender time subtitle_mode = " + themeData.subtitleMode + " |  t = " + t + " | duration=" + this.progress + " | themedata.duration: "  + themeData.duration + " | " + "subtitle_is_etime: " + subtitleIsEtime);

            // In video timing, the theme's video section runs from videoStart to videoEnd, and the
            // rest of the theme duration after videoEnd is a tail pinned to the end of progress;
            // times at or before videoStart pass through unchanged.
            if (this.mode == 1) {
                float local_video_start = themeData.videoStart;
                float local_video_end = themeData.videoEnd;
                float tail_duration = themeData.duration - themeData.videoEnd;
                // Example: videoStart 2, videoEnd 8, duration 10 and progress 20 give a tail of 2
                // and a global end of 18; the cases below map t = 10 with these numbers.
                float global_video_end = this.progress - tail_duration;

                // Strictly inside the video span, t is remapped by subtitleMode. From the global
                // end onward, and only when progress is at least the theme duration, t is shifted
                // so the tail plays in real time: t = 19 becomes 8 + 1 = 9.
                if (t > local_video_start && t < global_video_end) {
                    // Normal timing
                    // Adjust time to be compatible with subtitle.
                    switch(themeData.subtitleMode) {
                        // t = 10 becomes min(10, 8) = 8.
                        case 0:
                            // freeze at the end of the video section
                            t = Math.min(t, local_video_end);
                        break;

                        // t = 10 becomes ((10 - 2) % 6) + 2 = 4; a section where videoEnd equals
                        // videoStart gives NaN, because float % 0 is NaN.
                        case 1:
                            // loop the video section
                            t = ((t - local_video_start) % (local_video_end - local_video_start)) + local_video_start;
                        break;

                        case 2:
                            // scale local to range
                            if (subtitleIsEtime) {
                                break;
                            }

                            // subDuration is 20 - (2 + 2) = 16 and plannedDuration is 6, so t = 10
                            // becomes 2 + 8 / 16 * 6 = 5, stretching the span from videoStart to
                            // the global end onto the video section.
                            float subDuration = progress - (tail_duration + local_video_start);
                            float plannedDuration = local_video_end - local_video_start;
                            t = local_video_start + (t - local_video_start) / subDuration * plannedDuration;
                        break;
                    }

                } else if (t >= global_video_end && this.progress >= themeData.duration) {
                    // Freeze ending
                    t = local_video_end + (t - global_video_end);
                }
            } else {
                // Subtitle timing
                switch (themeData.timingMode) {

                    // With duration 10, t = 23 becomes 3.
                    case 1:
                        // Repeat
                        t = t % themeData.duration;
                        break;

                    // Stretches the theme over progress: t = 10 with duration 10 and progress 20
                    // becomes 5. Other timingMode values leave t unchanged.
                    case 2:
                        // scale local to range
                        t = (t * themeData.duration) / this.progress;
                        break;
                }
            }

        AppLog.info(TAG, "Video Theme OnRender time tt = "  + t);
        render(t);
    }

    /**
     * Set param
     */
    @Override
    public void setParam(String key, String value) {
        // Values are parsed with Float.parseFloat, so a non-numeric value throws
        // NumberFormatException, and unknown keys are ignored. Unlike setRotation and setPosition,
        // these keys store values without negating them.
        if ("rotation".equals(key)) {
            this.rotation = Float.parseFloat(value);
        } else if ("postiont_x".equals(key)) {
            this.position.x = Float.parseFloat(value);
        } else if ("postiont_y".equals(key)) {
            this.position.y = Float.parseFloat(value);
        } else if ("scale".equals(key)) {
            // A single scale value sets both axes.
            this.scale.x = Float.parseFloat(value);
            this.scale.y = this.scale.x;
        }
    }

    /**
     * Chooses the composition whose timeScale is nearest the screen's width/height ratio:
     * 1920x1080 gives 1.78, so a candidate at 1.78 beats one at 1.0. On a tie the earlier
     * candidate is kept, since only a strictly smaller error replaces it. Returns null when the
     * theme has no compositions array. Because it runs on every render, the matrices in modes 1
     * and 3 are rebuilt each frame from the current position, rotation and scale.
     */
    Composition matchScreen(int w, int h) {

        // Find the input with the matching aspect ratio
        Composition composition = null;
        float bestAspectError = 1000;

        if (themeData.compositions != null) {
            composition = null;
            bestAspectError = 1000;
        } else {
            return null;
        }

        AppLog.info("", "MatchScreen w=" + w + "h=" + h);
        // h is nonzero here because render checks the size before calling.
        float screenScale = w / (float)h;
        int N = themeData.compositions.length;
        for (int i = 0; i < N; i++) {
            Composition candidate = themeData.compositions[i];
            float aspectError = Math.abs(screenScale - candidate.timeScale);
            if (aspectError < bestAspectError) {
                composition = candidate;
                bestAspectError = aspectError;
            }
        }

        if ((this.mode == 1) || (this.mode == 3)) {
            float aRight = w;
            float aBottom = -h;
            float aLeft = 0;
            float aTop = 0;

            // Pixel-space projection with x running from 0 to w and y from 0 down to -h, which is
            // why setPosition stores y negated.
            composition.transform = Matrix4.ortho(aLeft,
                                                  aRight,
                                                  aTop,
                                                  aBottom);

            // Stored as previousTransform, which updateSprites and drawSprite use as the view
            // matrix.
            Matrix4 t = new Matrix4();
            t.translateXY(this.position);
            t.rotateAxis(this.rotationAxis, this.rotation);
            t.scaleXY(this.scale);
            composition.previousTransform = t;
        }
        return composition;
    }

    /**
     * Frame
     */
    public void render(float t) {
        // Nothing is drawn after release, before a theme is loaded, or while the size is unset.
        if (this.released) {
            return;
        }

        if (this.themeData == null) {
            return;
        }

        // create the textures used for compositing results
        prepareTextures();

        // Textures are prepared before the size check, so layers get their targets even on frames
        // that draw nothing.
        this.themeData.update();

        // the size of the screen
        if (this.width == 0) {
            return;
        }
        if (this.height == 0) {
            return;
        }

        // The composition's matrices must be in place before updateSprites multiplies them.
        Composition composition = matchScreen(this.width, this.height);
        if (composition == null) {
            return;
        }

        // For each sprite in the composition.
        updateSprites(composition, t);

        // Each outer pass picks the sprite with the greatest depth not yet marked visible, draws
        // it and marks it. updateSprites cleared every flag, so after N passes each sprite is
        // drawn once, in descending depth, at a cost of N squared comparisons.
        int N  = composition.sprites.length;

        // Draw the sprites from the farthest to the nearest.
        for (int i = 0; i < N; i++) {
            // Starting value for the search; a sprite needs a depth above -9999 to be chosen.
            float farthest = -9999;
            int farthestIndex = -1;

            for (int j = 0; j < N; j++) {
                Sprite sprite = composition.sprites[j];
                if (!sprite.visible) {
                    if (sprite.depth > farthest) {
                        farthest = sprite.depth;
                        farthestIndex = j;
                    }
                }
            }

            if (farthestIndex >= 0) {
                Sprite farthestSprite = composition.sprites[farthestIndex];
                drawSprite(t, this.themeData, composition, farthestSprite);
                farthestSprite.visible = true;
            }
        }

        // restore the default blending
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Samples each sprite's curves at t, rebuilds its transform and stores as its depth the z of
     * its origin mapped through projection, view and sprite transform; render relies on this
     * method clearing every visible flag.
     */
    void updateSprites(Composition composition, float t) {
        Color2 origin = new Color2(0, 0, 0, 1.0f);
        Matrix4 ortho = new Matrix4();
        Matrix4 p = new Matrix4();

        // for mainScreen in Video use previoustransform.
        ortho = Matrix4.multiply(composition.transform, composition.previousTransform);
        int N = composition.sprites.length;

        for (int i = 0; i < N; i++) {
            Sprite sprite = composition.sprites[i];

            // Get the mesh and texture
            if (sprite.buffers == null) {
                // Mesh buffers and layer are looked up by index once and then cached on the
                // sprite.
                sprite.buffers = themeData.buffers[sprite.index];
            }

            if (sprite.layer == null) {
                sprite.layer = themeData.layers[sprite.textureId];
            }

            sprite.visible = false;

            // Apply all curves (keyframes)
            Curve[] curves = sprite.curves;
            if (curves != null) {
                int N2 = curves.length;
                for (int j = 0; j < N2; j++) {
                    Curve curve = sprite.curves[j];
                    // Curves are sampled at the theme frame rate, and a later curve for the same
                    // property overwrites an earlier one.
                    float value = curve.sample(t, themeData.frameRate);

                    // cases follow the declaration order of the curve properties
                    switch (curve.property.ordinal()) {
                        case 0:
                            sprite.position.x = value;
                            break;
                        case 1:
                            sprite.position.y = value;
                            break;
                        case 2:
                            sprite.position.z = value;
                            break;
                        case 3:
                            sprite.color.r = value;
                            break;
                        case 4:
                            sprite.color.g = value;
                            break;
                        case 5:
                            sprite.color.b = value;
                            break;
                        case 6:
                            sprite.color.a = value;
                            break;
                        case 7:
                            sprite.scale.x = value;
                            break;
                        case 8:
                            sprite.scale.y = value;
                            break;
                        case 9:
                            sprite.scale.z = value;
                            break;
                        case 10:
                            // SpritePosition
                            sprite.time = value;
                            break;
                        default:
                            break;
                    }
                }
            }

            // The transform is rebuilt after all curves are applied, so it reflects this frame's
            // position and scale.
            sprite.updateTransform();

            // Find the furthest (which object is on top) (z - order)
            p = Matrix4.multiply(ortho, sprite.transform);
            Color2 center = Matrix4.transformVector(p, origin);
            // Color2 serves as a four-component vector, so b is the transformed z of the origin
            // (0, 0, 0, 1).
            sprite.depth = center.b;
        }
    }

    /**
     * Sets the time on the existing HudsonFx and reloads it in place from themePath with the
     * current mode; this needs a prior load and always returns true.
     */
    public boolean seekTo(float t) {
        this.themeData.time = t;
        this.themeData.load(this.themePath, mode);
        return true;
    }

    // set uv
    void updateSpriteFrame(Sprite sprite) {
        Layer fx = sprite.layer;

        // opacity serves as the column count and speed as the row count of a sprite-sheet grid,
        // and frame (int)time runs left to right, then top to bottom. For example, opacity 4,
        // speed 2 and time 5.3 give frame 5, column 1, row 1, so position (0.25, 0.0) and scale
        // (0.25, 0.5). (int)opacity must be at least 1, or the modulo throws ArithmeticException.
        float w = 1.0f / sprite.opacity;
        float h = 1.0f / sprite.speed;

        int ci = (int) sprite.time;
        int index = ci % (int)sprite.opacity;
        int row = ci / (int)sprite.opacity;

        fx.position.x = w * index;
        // Row 0 is placed at the top of the texture, at 1 - h.
        fx.position.y = 1.0f - (row + 1) * h;

        fx.scale.x = w;
        fx.scale.y = h;
    }

    // init textures if not available
    void prepareTextures() {

        // Runs on every frame; the null checks create resources once, while layer targets and slot
        // texture ids are reassigned on each call.
        if (textures == null) {
            textures = new RenderResources();
        }

        if (blankTexture == null) {
            blankTexture = createTexture(Color.WHITE);
            // Only the blank texture is uploaded; textureA and textureB just carry ids taken from
            // slots.
            blankTexture.upload();
        }

        if (textureA == null) {
            textureA = new Texture();
        }
        if (textureB == null) {
            textureB = new Texture();
        }


        // for each layer
        if (themeData.layers != null) {
            for (int i = 0; i < themeData.layers.length; i++) {
                Layer layer = themeData.layers[i];
                // pick the render target by blend mode
                switch (layer.blendMode) {
                    case Texture:
                        layer.textureRef = textures.meshes;
                        break;
                    case BlendMultiply:
                        layer.textureRef = textures.shaders;
                        break;
                    case BlendAdditive:
                        layer.textureRef = textures.clips;
                        break;
                    case Color:
                        layer.textureRef = textures.layers;
                        break;
                    case Matte:
                        layer.textureRef = textures.matrices;
                        break;
                    default:
                        break;
                }

                // Copied inside the layer loop, so every layer sees the same two ids.
                if (slots[0] != null) {
                    textureA.textureId = slots[0].getCurrentTextureId();
                }

                if (slots[1] != null) {
                    textureB.textureId = slots[1].getCurrentTextureId();
                }

                // set texture sources for the layer
                layer.setMatte(themeData.textures, blankTexture, textureA, textureB);
            }
        }
    }

    /**
     * Returns a texture backed by a 16x16 RGB_565 bitmap filled with color. RGB_565 has no alpha
     * channel, and the texture is not uploaded here, so callers upload it as prepareTextures does.
     */
    Texture createTexture(int color) {
        Texture texture = new Texture();
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.RGB_565);
        bitmap.eraseColor(color);
        texture.bitmap = bitmap;
        return texture;
    }

    /**
     * draw sprite
     */
    void drawSprite(float t,
                    HudsonFx hudsonFx,
                    Composition composition,
                    Sprite sprite) {

        // Same lookup as in updateSprites, so this also works on a sprite that was not updated
        // first.
        if (sprite.buffers == null) {
            sprite.buffers = hudsonFx.buffers[sprite.index];
        }

        if (sprite.layer == null) {
            sprite.layer = hudsonFx.layers[sprite.textureId];
        }

        // Holds the sprite's model transform computed in updateSprites.
        Matrix4 ortho = sprite.transform;
        Color2 color = new Color2();
        // Defaults to opaque white and is sent to the layer only when a color curve exists.
        color.r = color.g = color.b = color.a = 1.0f;
        boolean colorChanged = false;
        // Apply the sprite's keyframes (frame and color)

        Curve[] curves = sprite.curves;
        if (curves != null) {
            int N = curves.length;
            boolean changedFrame = false;

            for (int i = 0; i < N; i++) {
                Curve curve = sprite.curves[i];
                // Only frame and color properties are used here, since position and scale were
                // applied in updateSprites.
                float value = curve.sample(t, this.themeData.frameRate);

                switch (curve.property) {
                    case SpritePosition:
                        changedFrame = true;
                        sprite.time = value;
                        break;
                    case ColorR:
                        colorChanged = true;
                        color.r = value;
                        break;
                    case ColorG:
                        colorChanged = true;
                        color.g = value;
                        break;
                    case ColorB:
                        colorChanged = true;
                        color.b = value;
                        break;
                    case ColorA:
                        colorChanged = true;
                        color.a = value;
                        break;
                    default:
                        break;
                }
            }

            // Texture coordinates change only when a SpritePosition curve exists.
            if (changedFrame) {
                updateSpriteFrame(sprite);
            }
        }

        // The layer is applied before its textureRef receives the matrices and color.
        sprite.layer.apply();

        float left = -5.0f;
        float right = 5.0f;
        float top = 5.0f;
        float bottom = -5.0f;
        Matrix4.ortho(left, right, top, bottom);

        // Projection comes from the composition, view from its previousTransform and model from
        // the sprite.
        sprite.layer.textureRef.setProjMatrix(composition.transform);

        // previous transform before logo fx added
        sprite.layer.textureRef.setViewMatrix(composition.previousTransform);
        sprite.layer.textureRef.setModelMatrix(ortho);
        if (colorChanged) {
            sprite.layer.textureRef.setMainColor(color);
        }

        // Draw the quad
        this.transform.draw();
    }

    /**
     * Releases each texture in the theme data and blocks further rendering; themeData must already
     * be loaded.
     */
    public void release() {
        Texture[] texArray = this.themeData.textures;
        for(Texture texture: texArray) {
            texture.release();
        }

        this.released  = true;
    }

    public float getTime() {
        return this.themeData.time;
    }

    /**
     * Builds a fresh HudsonFx with the current mode and replaces themeData; path names the
     * data.xml file, not the theme folder, and the result is always true.
     */
    public boolean load(String path) {
        HudsonFx hudsonFx = new HudsonFx();
        hudsonFx.load(path, this.mode);
        this.themeData = hudsonFx;
        this.themePath = path;
        return true;
    }

    public boolean loadAt(String path, float t) {
        HudsonFx hudsonFx = new HudsonFx();
        // Identical to load except that the new data's time is set to t before loading.
        hudsonFx.time = t;
        hudsonFx.load(path, this.mode);
        this.themeData = hudsonFx;
        this.themePath = path;
        return true;
    }

    public void setPosition(float x, float y) {
        this.position.x = x;
        // y is negated to match matchScreen's projection, where y runs from 0 down to -h.
        this.position.y = -y;
    }

    public void setRotation(float angle) {
        // The angle is stored negated, whereas setParam("rotation") stores it as given.
        this.rotation = -angle;
    }

    /**
     * Set scale value
     */
    public void setScale(float scale) {
        this.scale.x = scale;
        this.scale.y = scale;
    }

    /**
     * Both must be nonzero for render to draw.
     */
    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    /**
     * Same as setSize.
     */
    public void setViewSize(int w, int h) {
        setSize(w, h);
    }

    public void setSubtitleIsEtime(boolean mode) {
        subtitleIsEtime = mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
