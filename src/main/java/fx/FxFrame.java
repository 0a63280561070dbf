/*
 * Wraps one OpenGL ES 2.0 texture and draws bitmaps, raw pixel buffers and external video frames
 * from it into a pair of render targets, fitted and rotated to the current viewport. When the
 * source is narrower than the viewport, a draw method first paints a scaled-up copy, blurs it over
 * four ping-pong passes, then draws the sharp image over it. Shader programs are held in static
 * fields and built lazily by the constructors; resetPrograms drops them so later constructors
 * rebuild them. The read-back pixel format is chosen once by checkReadFormat and stored in
 * SharedPreferences. A texture must exist, via update or setTexture, before any upload or draw.
 */
package fx;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import app.log.AppLog;
import app.util.MemoryInfo;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Stack;

/**
 * Instances share the static programs, the read format and the recycled render-target pool, but
 * each one owns its texture id, pixel buffer, blur program and target pair.
 */
public class FxFrame implements Renderable{
    /**
     * Format and type passed to glReadPixels by readPixels and readCaptureFrame; checkReadFormat
     * or isFormatChecked may replace the RGB565 defaults.
     */
    public static int readFormat = GLES20.GL_RGB;
    public static int readType = GLES20.GL_UNSIGNED_SHORT_5_6_5;
    /**
     * Read-back layout code used by reallocBuffer: 1 means 2 bytes per pixel, 2 means 4, 3 means
     * 3, and any other value falls back to 2.
     */
    public static int pixelFormat = 1;


    public static int _sharedIndex;
    /**
     * The first constructor call creates these programs, and later instances reuse them until
     * resetPrograms sets them back to null.
     */
    static ShaderProgram _defaultProgram;
    static ShaderProgram _defaultProgramNoFlip;
    static ShaderProgram _videoProgram;
    static ShaderProgram _subProgram;
    static ShaderProgram _overlayProgram;
    /**
     * Pool shared by all frames: releaseTargets pushes a frame's two targets here and
     * initRenderTargets pops from it before it creates new ones.
     */
    public static Stack<RenderTarget> recycled_targets= new Stack<RenderTarget>();

    /**
     * Clear colour used by checkReadFormat before it times its reads.
     */
    static float clearRed=0f,clearGreen=0f,clearBlue=0f;
    /**
     * Counts every time a frame builds a new targets array; it is only written to the log.
     */
    public static int targetCreateCount = 0;

    boolean enabled = true;
    /**
     * -1 means no texture yet; the upload and draw methods return false or skip their work while
     * this is negative.
     */
    int textureId = -1;

    Bitmap bitmap = null;
    boolean initialized = false;
    /**
     * Set by a successful createTexture, by setTexture and by the id constructor; isReady and
     * hasTexture both report it.
     */
    boolean textureReady = false;
    int width = 0;
    int height = 0;
    float rotation = 0;
    boolean keepAspect = true;
    /**
     * Guards normalizeImage so it renders once per upload; the update and draw methods reset it so
     * the next normalizeImage call draws again.
     */
    boolean normalized = false;
    boolean flipHorizontal = false;

    java.nio.ByteBuffer pixelBuffer = null;
    /**
     * Reference size for the blurred background; the draw methods set it from the viewport before
     * they use it.
     */
    int bufferSize = FxConfig.SAMPLE_SIZE;
    private final float maxZoom = 3;
    /**
     * Quad drawn by every pass. Its corners are assumed to lie at ±1, the same corners that
     * computeScale and computeFullScale use.
     */
    RectMesh quad = new RectMesh(2,2);

    FxFrame parentFx = null;
    float opacity =1f;
    /**
     * Viewport height over width. drawFitted sets it to size the background projection.
     */
    float aspectRatio =1.0f;

    /**
     * Set by setClipAspect when the image's rotated aspect is narrower than the viewport's. Every
     * draw path reads it to decide whether to paint the blurred background first.
     */
    boolean letterboxed = false;

    /**
     * Scales the quad by aspect_width and aspect_height, which are sizes in pixels. It rotates the
     * result by rot radians, divides by hl_target_size to reach clip space, then multiplies by
     * bound_scale; for example, a corner at x = 1 with aspect_width 540 and a target 1080 wide
     * lands at 0.5 before bound_scale. The hl-prefixed names are not declared in this string, so
     * the source compiles only with what ShaderProgram adds to it.
     */
    String defaultVertexSource =
            "uniform int flipH;\n"+
            "uniform float aspect_width;\n" +
            "uniform float aspect_height;\n" +
            "uniform float rot;\n" +
            "uniform float bound_scale;\n" +
            "uniform vec2 positionOffset;\n" +
            "uniform vec2 picScale;\n" +
            "uniform mat4 matrix;\n"+
             "vec2 rotate(vec2 pos,float r){\n" +
                    "vec2 tuv=vec2(0,0);\n" +
                    "float cs=cos(r);\n" +
                    "float si=sin(r);\n" +
                    "\ttuv.x=pos.x*cs-pos.y*si;\n" +
                    "\ttuv.y=pos.x*si+pos.y*cs;\n" +
                    "return tuv;\n" +
                    "}\n" +

            "void main(){\n" +
                    "vec4 pos=vec4(hlv_position.xyz,1);\n" +
                     "pos = matrix * pos;\n"+
                        "pos.x*=aspect_width;\n" +
                        "pos.y*=aspect_height;\n" +
                        "vec2 rxy=rotate(pos.xy,rot);\n" +
                        "rxy.x/=hl_target_size.x;\n"+
                        "rxy.y/=hl_target_size.y;\n"+
                        "rxy*=bound_scale;\n" +
                        "gl_Position=vec4(rxy.x,rxy.y,pos.z,1);\n" +
                        "hlf_texcoord=hlv_texcoord;\n" +
                            "if(flipH==1)gl_Position=vec4(-rxy.x,rxy.y,pos.z,1);\n" +
                    "}\n";

    /**
     * Flips v before it samples image 0, and scales rgb by brightness only when brightness differs
     * from 1.0.
     */
    String defaultFragmentSource =
            "uniform float brightness;\n"+
            "void main() {\n"+
             "vec2 uv=hlf_texcoord;\n"+
                "uv.y=1.0-uv.y;"+
                "vec4 texColor = vec4(0.0, 0.0, 0.0, 0.0);\n"+
                    "texColor = texture2D(hl_images[0], uv);\n"+
                        "if(brightness != 1.0){\n"+
                        "texColor.rgb = texColor.rgb*brightness;\n" +
                            "}\n"+
                    "gl_FragColor = texColor;\n"+
            "}\n";

    /**
     * Per-instance pointer to a shared program: the default constructor uses _defaultProgram and
     * the id constructor uses _defaultProgramNoFlip. normalizeImage draws the texture with it.
     */
    ShaderProgram program = null;
    /**
     * Viewport size recorded by normalizeImage and drawFitted; drawFitted's background pass uses
     * sourceHeight/sourceWidth as bound_scale.
     */
    int sourceWidth = 0;
    int sourceHeight = 0;
    /**
     * Two targets that applyBlurPasses alternates between. The array stays null until
     * initRenderTargets fills it, and releaseTargets hands both to the shared pool and sets it
     * back to null.
     */
    RenderTarget[] targets = null;
    /**
     * Index of the target that receives output; initRenderTargets resets it to 0 and each blur
     * pass toggles it.
     */
    int currentTargetIndex = 0;
    FxFrame nextFx = null;



    //mat
    float[] mvpMatrix = new float[16];
    /**
     * Scratch matrices shared by the draw methods. Each method sets the ones it reads to identity,
     * or fills them, before use, so no values carry over between calls.
     */
    float[] projectionMatrix = new float[16];
    float[] modelMatrix = new float[16];
    float[] drawMatrix = new float[16];
    /**
     * Holds (width, height, 0, 0). Because w is 0, rotating it into transformedSize gives the
     * rotated extent without any translation: 1920x1080 at 90 degrees becomes (-1080, 1920), whose
     * absolute values are 1080 and 1920.
     */
    float[] sourceVector = new float[4];
    float[] transformedSize = new float[4];
    float[] clipVector = new float[4];
    String blitFragmentSource =
            "void main(){\n" +
                    "vec2 uv=hlf_texcoord;\n"+
                    "uv.y=1.0-uv.y;"+
                    "gl_FragColor=texture2D(hl_images[0],uv);\n" +
                    "}\n";
    int last_size = -1;
    /**
     * Samples five points: the centre, two diagonals at 1.407333 times interval and two at
     * 3.294215 times interval. With isLast set it enlarges the quad by 1.1, so the last pass
     * covers slightly beyond the target edges.
     */
    String blurVertexSource =  "varying vec2 blurCoordinates[5];\n" +
            "uniform int isLast;\n" +
            "uniform float interval;\n" +
            "void main()\n" +
            "{\n" +
            "if(isLast==1)\n" +
            "gl_Position = vec4(hlv_position.xyz*1.1,1.0);\n" +
            "else\n" +
            "gl_Position = vec4(hlv_position.xyz,1.0);\n" +
            "hlf_texcoord=hlv_texcoord;\n" +
            "vec2 inputTextureCoordinate=hlv_texcoord;\n" +
            "float f=interval;\n" +
            "blurCoordinates[0] = inputTextureCoordinate.xy;\n" +
            "blurCoordinates[1] = inputTextureCoordinate.xy + vec2(f,f) * 1.407333;\n" +
            "blurCoordinates[2] = inputTextureCoordinate.xy + vec2(-f,f) * 1.407333;\n" +
            "blurCoordinates[3] = inputTextureCoordinate.xy + vec2(-f,-f) * 3.294215;\n" +
            "blurCoordinates[4] = inputTextureCoordinate.xy + vec2(f,-f) * 3.294215;\n" +
            "}\n";

    /**
     * The five weights sum to 1.0 (0.204164 + 2×0.304005 + 2×0.093913), so brightness alone sets
     * the output level; applyBlurPasses passes 1.0 on the inner passes and 0.4 on the last pass to
     * darken the background.
     */
    String blurFragmentSource =
            "varying vec2 blurCoordinates[5];\n" +
            "uniform float brightness;\n" +
            "void main()\n" +
            "{\n" +
                    " vec4 sum = vec4(0.0,0.0,0.0,0.0);\n" +

            "sum += texture2D(hl_images[0], blurCoordinates[0]) * 0.204164;\n" +
            "sum += texture2D(hl_images[0], blurCoordinates[1]) * 0.304005;\n" +
            "sum += texture2D(hl_images[0], blurCoordinates[2]) * 0.304005;\n" +
            "sum += texture2D(hl_images[0], blurCoordinates[3]) * 0.093913;\n" +
            "sum += texture2D(hl_images[0], blurCoordinates[4]) * 0.093913;\n" +

                    "gl_FragColor.rgb = brightness*sum.rgb;\n" +
                    "gl_FragColor.a = sum.a;\n" +
            "}\n";

    /**
     * Unlike the shared programs, each instance builds its own blur program.
     */
    ShaderProgram blurProgram = new ShaderProgram(blurVertexSource, blurFragmentSource);
    /**
     * Only transforms by matrix, and keeps texture coordinates unflipped. normalizeImage uses it
     * to draw the cover-scaled background before blurring.
     */
    String passthroughVertexSource =
            "uniform mat4 matrix;\n" +
            "void main()\n" +
            "{\n" +
            "vec4 pos=vec4(hlv_position.xyz,1.0);\n" +
                    "pos=matrix*pos;\n" +
                    "gl_Position = pos;\n" +
                    "hlf_texcoord=vec2(hlv_texcoord.x,hlv_texcoord.y);\n" +
            "}\n";

    ShaderProgram passthroughProgram = new ShaderProgram(passthroughVertexSource, "");

    /**
     * Once render targets exist, returns the texture of the current output target, which holds the
     * normalized or fitted image; otherwise returns the raw texture.
     */
    public int getCurrentTextureId (){
        if (targets!=null){
            return targets[currentTargetIndex].getTextureId();
        } else{
            return textureId;
        }
    }

    /**
     * Degrees to radians, for example 90 becomes about 1.5708.
     */
    float toRadians(float degree){
        return degree*(float)Math.PI/180;
    }

    public boolean isIdValid(){
        if(textureId<0){
            AppLog.info("FxFrame","isInitId id:"+textureId);
            return false;
        }
        return true;
    }

    /**
     * With PREALLOCATE_FRAME set, a 128x128 buffer and an RGB565 bitmap are allocated up front.
     * The frame then registers with RenderTargetRegistry, and any shared program that is still
     * null is created.
     */
    public FxFrame(){
        if(FxConfig.PREALLOCATE_FRAME){
            width = 128;
            height = 128;
            // At 128x128 with pixelFormat 1 this allocates 128*128*2 + 128 = 32896 bytes.
            reallocBuffer();
            if(bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
                bitmap = null;
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }
        RenderTargetRegistry.register(this);
        if(_defaultProgram == null)
            _defaultProgram = new ShaderProgram(defaultVertexSource, defaultFragmentSource);
        program = _defaultProgram;
        if(_videoProgram == null)
            _videoProgram = new ShaderProgram(
                    "uniform mat4 matrix_4_scale;\n" +
                            "uniform int flipH;\n" +
                            "uniform mat4 video_matrix; uniform int isBackgnd;\n" +
                            "uniform float aspect_width;\n" +
                            "uniform float aspect_height;\n" +
                            "uniform float rot;\n" +
                            "uniform float bound_scale;\n" +
                            "vec2 rotate(vec2 pos,float r){\n" +
                            "vec2 tuv=vec2(0,0);\n" +
                            "float cs=cos(r);\n" +
                            "float si=sin(r);\n" +
                            "tuv.x=pos.x*cs-pos.y*si;\n" +
                            "tuv.y=pos.x*si+pos.y*cs;\n" +
                            "return tuv;\n" +
                            "}\n" +
                            "void main(){\n" +
                            "float uvx=hlv_texcoord.x;\n" +
                            "float uvy=hlv_texcoord.y;\n" +
                            "if(flipH==1)uvx=1.0-uvx;\n" +
                            "vec4 uv=vec4(uvx,uvy,0,1);\n" +
                            "uv=video_matrix*uv;" +
                            "hlf_texcoord=uv.xy;\n" +
                            "vec4 pos=vec4(hlv_position.xyz,1);\n" +
                            "pos = matrix_4_scale * pos;\n" +
                            "pos.x*=aspect_width;\n" +
                            "pos.y*=aspect_height;\n" +
                            "vec2 rxy=rotate(pos.xy,rot);\n" +
                            "rxy.x/=hl_target_size.x;\n" +
                            "rxy.y/=hl_target_size.y;\n" +
                            "rxy*=bound_scale;\n" +
                            "if(isBackgnd!=0){\n" +
                            "pos=vec4(hlv_position.xyz,1);\n" +
                            "rxy=rotate(pos.xy,rot);\n" +
                            "float tmpF=aspect_width/aspect_height;\n" +
                            "rxy.y/=(tmpF*bound_scale);\n" +
                            "}\n" +
                            "gl_Position=vec4(rxy.x,rxy.y,pos.z,1);\n" +
                            "}\n",
                    ""
            );
        // The external-texture fragment shader is set after construction, and on every constructor
        // call, even when _videoProgram already existed. It samples a samplerExternalOES, so it
        // needs the GL_OES_EGL_image_external extension.
        _videoProgram.setFragmentSource(
                "#version 100\n" +
                        "#extension GL_OES_EGL_image_external : require\n"+
                        "precision mediump float;\n"+
                        "varying vec2 hlf_texcoord;\n"+
                        "uniform samplerExternalOES sTexture1;\n"+
                        "uniform mat4 texture_matrix;\n" +
                        "uniform float brightness;\n"+
                        "void main() {\n"+
                        "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
                        "vec4 texColor = vec4(0.0, 0.0, 0.0, 1.0);\n"+
                        "texColor=texture2D(sTexture1, uv);\n"+
                        "if(brightness != 1.0){\n"+
                        "texColor.rgb=texColor.rgb*brightness;\n" +
                        "}\n"+
                        "gl_FragColor=texColor;\n"+
                        "}\n"
        );
        initSubProgram();
        initOverlayProgram();
    }

    /**
     * Wraps an existing texture id as already ready. Unlike the default constructor, it neither
     * registers with RenderTargetRegistry nor creates the other shared programs.
     */
    public FxFrame(int id){
        initialized = true;
        textureId = id;
        textureReady = true;
        // Pairs the default vertex shader with an empty fragment source rather than
        // defaultFragmentSource.
        if( _defaultProgramNoFlip ==null)
            _defaultProgramNoFlip = new ShaderProgram(defaultVertexSource,"");
        program = _defaultProgramNoFlip;
    }

    public void setNextFx(FxFrame fx){
        nextFx = fx;
    }

    /**
     * Reads the "openglcheck" preferences. Only when check_flag is true does it load the saved
     * format, type and pixel format into the static fields; the defaults match the field
     * initializers. Returns whether a stored result existed.
     */
    public static boolean isFormatChecked(Context ctx) {
         SharedPreferences mShared = ctx.getSharedPreferences("openglcheck", Context.MODE_PRIVATE);
         boolean flag = mShared.getBoolean("check_flag", false);
        if(flag){
            readFormat =  mShared.getInt("check_read_format", GLES20.GL_RGB);
            readType =  mShared.getInt("check_read_type", GLES20.GL_UNSIGNED_SHORT_5_6_5);
            pixelFormat =  mShared.getInt("check_pixel_format", 1);
        }
        return flag;
    }


    /**
     * Stores the chosen read format with check_flag true. commit writes synchronously, so the next
     * isFormatChecked call sees the stored result.
     */
    public static void saveFormatCheck(Context ctx,int format,int type,int checkedFormat) {
        SharedPreferences mShared = ctx.getSharedPreferences("openglcheck", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=mShared.edit();
        editor.putBoolean("check_flag", true);
        editor.putInt("check_read_format", format);
        editor.putInt("check_read_type", type);
        editor.putInt("check_pixel_format", checkedFormat);
        editor.commit();
    }

    /**
     * Needs a current GL context. Unless a stored result exists, it times ten 256x256 reads in
     * RGB565 and ten in RGBA8888. RGBA wins only if it is faster and raises no GL error; for
     * example, 120 ms for RGB565 against 80 ms for RGBA selects RGBA and pixelFormat 2. The result
     * is saved, so later launches skip the timing.
     */
    public static void checkReadFormat(){
        long time_start,time_end,time_total1,time_total2;
        int i=0;
        MemoryInfo.logMemory("FxFrame CheckFormat before:"); 
        boolean readed = FxFrame.isFormatChecked(VideoEditorApplication.getInstance().getApplicationContext());
        if (!readed) {
            int w = 256,h = 256;
            GLES20.glClearColor(clearRed,clearGreen,clearBlue,1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            // 256*256*4 = 262144 bytes, enough for either format; RGB565 needs only half of it.
            ByteBuffer b = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
            b.position(0);
            time_start = System.currentTimeMillis();
            for (i=0;i<10;i++)
                GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, b);
            time_end = System.currentTimeMillis();
            time_total1 = time_end - time_start;
            int error =  GLES20.glGetError();
            // A failed or slow RGB565 read sets its time to 10000 ms, so RGBA only has to beat
            // that value to be chosen.
            if(time_total1<10000&&error==GLES20.GL_NO_ERROR) {
                readFormat = GLES20.GL_RGB;
                readType = GLES20.GL_UNSIGNED_SHORT_5_6_5;
                pixelFormat = 1;
                AppLog.info("FxFrame","Modify to:RGB565");
            }else
                time_total1 = 10000;
            b.position(0);
            time_start = System.currentTimeMillis();
            for (i=0;i<10;i++)
                GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, b);
            time_end = System.currentTimeMillis();
            time_total2 = time_end - time_start;
            error =  GLES20.glGetError();
            if(time_total2<time_total1&&error==GLES20.GL_NO_ERROR){
                readFormat = GLES20.GL_RGBA;
                readType = GLES20.GL_UNSIGNED_BYTE;
                pixelFormat = 2;
                AppLog.info("FxFrame","Modify to:RGBA8888");
            }
            FxFrame.saveFormatCheck(VideoEditorApplication.getInstance().getApplicationContext(), FxFrame.readFormat, FxFrame.readType, FxFrame.pixelFormat);
        }
        MemoryInfo.logMemory("FxFrame CheckFormat after:"); 
    }
    /**
     * Only the static fields are cleared. Existing instances keep their program reference, and the
     * next constructor builds new programs.
     */
    public static void resetPrograms() {
        _defaultProgram=null;
        _defaultProgramNoFlip=null;
        _videoProgram=null;
        _subProgram=null;
        _overlayProgram=null;
    }

    /**
     * The vertex shader scales x and y by the scale uniform and shrinks z by 1000 before applying
     * matrix. Unlike defaultFragmentSource, the fragment shader does not flip v.
     */
    private void initSubProgram() {
        if(_subProgram == null)
            _subProgram = new ShaderProgram(
               "uniform float scale;\n" +
                       "uniform mat4 matrix;\n" +
                       "void main(){\n" +
                    "vec4 pos=vec4(hlv_position.xyz,1);\n" +
                       "pos.xy = scale * pos.xy;\n" +
                       "pos.z*=0.001;\n" +
                       "vec4 p=matrix*pos;\n" +
                       "gl_Position=p;\n" +
                       "hlf_texcoord=hlv_texcoord;\n" +
                    "}\n",
                "uniform float brightness;\n"+
                    "void main() {\n"+
                    "vec2 uv=hlf_texcoord;\n"+
                    "vec4 texColor = vec4(0.0, 0.0, 0.0, 0.0);\n"+
                    "texColor = texture2D(hl_images[0], uv);\n"+
                    "if(brightness != 1.0){\n"+
                    "texColor.rgb = texColor.rgb*brightness;\n" +
                    "}\n"+
                    "gl_FragColor = texColor;\n"+
                    "}\n"
            );
    }

    /**
     * Flips v before it applies video_matrix to the texture coordinate. drawWithMatrix draws video
     * frames with this program.
     */
    private void initOverlayProgram() {
        if(_overlayProgram == null)
            _overlayProgram = new ShaderProgram(
                    "uniform float scale;\n" +
                            "uniform mat4 matrix;\n" +
                            "uniform mat4 video_matrix; void main(){\n" +
                            "vec4  uv=vec4(hlv_texcoord.x,1.0-hlv_texcoord.y,0.0,1.0);\n" +
                            "uv=video_matrix*uv;" +

                            "vec4 pos=vec4(hlv_position.xyz,1.0);\n" +
                            "pos.xy = scale * pos.xy;\n" +
                            "vec4 tpos=matrix*pos;" +
                            "gl_Position=tpos;\n" +
                            "hlf_texcoord=uv.xy;\n"+
                            "}\n",
                    ""
            );
        _overlayProgram.setFragmentSource(
                "#version 100\n" +
                        "#extension GL_OES_EGL_image_external : require\n"+
                        "precision mediump float;\n"+
                        "varying vec2 hlf_texcoord;\n"+
                        "uniform samplerExternalOES sTexture1;\n"+
                        "uniform mat4 texture_matrix;\n" +
                        "uniform float brightness;\n"+
                        "void main() {\n"+
                        "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
                        "vec4 texColor = vec4(0.0, 0.0, 0.0, 0.0);\n"+
                        "texColor = texture2D(sTexture1, uv);\n"+
                        "if(brightness != 1.0){\n"+
                        "texColor.rgb=texColor.rgb*brightness;\n" +
                        "}\n"+
                        "gl_FragColor = texColor;\n"+
                        "}\n"
        );
    }



    /**
     * clear sets position 0 and limit to capacity; readPixels and readCaptureFrame then write at
     * their own offsets. A null buffer throws here.
     */
    public void setPixelBuffer(java.nio.ByteBuffer buffer){
        pixelBuffer = buffer;
        pixelBuffer.clear();
    }

    public void setRotation(float r) {
        AppLog.info("FxFrame","FxFrame setRotation:"+r);
        // Java's float remainder keeps the sign: 450 becomes 90 and -90 stays -90. Other methods
        // swap width and height whenever rotation % 180 is non-zero.
        rotation = r % 360f;
    }

    /**
     * Adopts an existing texture id without setting filtering or resetting normalized.
     */
    public void setTexture(int id,int w,int h){
        textureId = id;
        width = w;
        height = h;
        textureReady = true;
    }

    /**
     * Creates the texture first if the current id is not a live texture name. Returns false when
     * that still leaves no id, or when the bitmap is null. The bitmap reference itself is kept,
     * uploaded into the bound texture and used for width, height and the letterbox flag;
     * normalized is cleared so normalizeImage redraws when reNormalize is true.
     */
    public boolean updateFromBitmap(Bitmap nbmp,boolean reNormalize){
        AppLog.info("FxFrame","updateFromBitmap id:"+textureId);
        if(!GLES20.glIsTexture(textureId))
            update();
        if(textureId < 0)
            return false;
        if(null == nbmp)
            return false;
        GLES20.glEnable(GLES20.GL_BLEND);
        normalized = false;

        bitmap = nbmp;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        uploadBitmap();

        width = bitmap.getWidth();
        height = bitmap.getHeight();

        setClipAspect(width,height,rotation);
        if( reNormalize)
            normalizeImage();
        GLES20.glDisable(GLES20.GL_BLEND);
        return true;
    }

    /**
     * Width and height are stored even when the texture is missing and the method returns false.
     */
    public boolean updateFromBuffer(int w, int h, java.nio.ByteBuffer buffer) {
        AppLog.info("FxFrame", "updateFromBuffer id: " + textureId + "width = " + w + "height = " + h);
        this.width = w;
        this.height = h;

        if(textureId < 0){
            return false;
        }

        normalized = false;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        // With GLEnvState.savedFlag equal to 0 the buffer is read as RGB565, 2 bytes per pixel;
        // otherwise it is read as RGB888, 3 bytes per pixel. It must hold that many bytes for w*h
        // pixels.
        if(GLEnvState.savedFlag ==0) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,0,GLES20.GL_RGB, w, h,0, GLES20.GL_RGB,  GLES20.GL_UNSIGNED_SHORT_5_6_5, buffer);
        }else {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, w, h, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, buffer);
        }
        setClipAspect(w, h, rotation);

        opacity = 0.5f;
        // normalized was cleared above, so this call always redraws the new contents into the
        // render targets.
        normalizeImage();
        return true;
    }

    /**
     * Draws the bitmap rotated into the pixel rectangle (newX, newY, newW, newH) of the
     * viewport-sized targets. If letterboxed with filters on, it first paints an enlarged copy and
     * blurs it as a background. Returns false only when no texture exists.
     */
    public boolean drawSubBitmap(Bitmap nbmp,int newX,int newY,int newW,int newH){
    if(textureId<0)
			return false;

        int total_w = GLEnvState.viewportWidth;
        int total_h = GLEnvState.viewportHeight;
        float width = nbmp.getWidth();
        float height= nbmp.getHeight();
        GLES20.glEnable(GLES20.GL_BLEND);

        sourceVector[0] = width;
        sourceVector[1] = height;
        sourceVector[2] = 0;
        sourceVector[3] = 0;
        setClipAspect((int)width,(int)height,rotation);

        // Fixes the target size to the viewport size captured at entry and resets the output index
        // to 0, before any drawing.
        initRenderTargets(total_w,total_h);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Letterboxed background: the same geometry as the sharp draw below, but with the scale
        // uniform enlarged so the copy overfills the rectangle before it is blurred.
        if(FxConfig.ENABLE_FILTERS && letterboxed){
            bufferSize = Math.min(GLEnvState.viewportWidth, GLEnvState.viewportHeight);

            Matrix.setIdentityM(modelMatrix,0);
            Matrix.rotateM(modelMatrix, 0, rotation, 0, 0, 1f);
            Matrix.multiplyMV(transformedSize, 0, modelMatrix, 0, sourceVector, 0);
            float wx = Math.abs(transformedSize[0]);
            float hx = Math.abs(transformedSize[1]);

            Matrix.setIdentityM(projectionMatrix, 0);
            Matrix.setIdentityM(modelMatrix, 0);

            float w = newW;
            float h = newH;
            // the projection keeps the rotated size when it is within 4 pixels of the requested one
            float orthoWidth = Math.abs(wx - w) < 4 ? wx : w;
            float orthoHeight = Math.abs(hx - h) < 4 ? hx : h;
			
			float raty_w_draw=Math.abs(wx-w)/w;
			float raty_h_draw=Math.abs(hx-h)/h;

            // If either axis is within 2% of the requested size, the quad is enlarged by 2%.
            // Because the scale is multiplied first, it is applied last to vertices, about the
            // pixel-space origin rather than the rectangle's centre.
            if(raty_w_draw<0.02 || raty_h_draw<0.02){
				Matrix.scaleM(modelMatrix,0,1.02f,1.02f,1f);
            }
            // The top edge is passed as newY+4 and the bottom as newY+orthoHeight-4, so y grows
            // downward. The 4-pixel inset on each side crops a 4-pixel border from the image.
            Matrix.orthoM(projectionMatrix,0,newX+4,newX+orthoWidth-4,newY+orthoHeight-4,newY+4,-1000,1000);
            // Maps the quad from -1..1 to 0..wx and 0..hx. The quad is first rotated by -rotation,
            // so the image turns inside its rotated bounding box.
            Matrix.translateM(modelMatrix, 0, wx * 0.5f, hx * 0.5f, 0);
            Matrix.scaleM(modelMatrix, 0, wx * 0.5f, hx * 0.5f, 1.0f);


			Matrix.rotateM(modelMatrix, 0, -rotation, 0, 0, 1f);

            // The bitmap upload happens here, after the matrices are built. It also recomputes the
            // letterbox flag from the bitmap size.
            updateFromBitmap(nbmp,false);
            GLES20.glEnable(GLES20.GL_BLEND);

            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
            //ortho
            _subProgram.use();
            Matrix.setIdentityM(drawMatrix, 0);
			
			// The larger of the two ratios makes the copy cover both axes; for example, w = 1080
			// over wx = 1000 gives 1.08 and h = 1920 over hx = 1800 gives 1.0667, so the scale
			// uniform is 1.1 × 1.08 = 1.188.
			float scale_1 = 1 * w/wx;
			float scale_2 = 1 * h/hx;
			float scale = Math.max(scale_1,scale_2);
            _subProgram.setUniform1f("scale",1.1f*scale);
            _subProgram.bindTexture(0,textureId);
            _subProgram.setMatrix("matrix", mvpMatrix);

			AppLog.info("FxFrame", "updateFromSubBitmap rotation = " + rotation);

			_subProgram.setUniform1f("brightness", 1);
            quad.draw();
            _subProgram.unuse();

			targets[0].unbind();
            applyBlurPasses(total_w,total_h);
        }



        // Sharp pass: the bounding extent is recomputed because the background branch overwrote
        // modelMatrix and transformedSize.
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.rotateM(modelMatrix, 0, rotation, 0, 0, 1f);
        Matrix.multiplyMV(transformedSize, 0, modelMatrix, 0, sourceVector, 0);
        float wx = Math.abs(transformedSize[0]);
        float hx = Math.abs(transformedSize[1]);

        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.setIdentityM(modelMatrix, 0);

        float w = newW;
        float h = newH;
        float orthoWidth = Math.abs(wx - w) < 4 ? wx : w;
        float orthoHeight = Math.abs(hx - h) < 4 ? hx : h;

        float raty_w_draw=Math.abs(wx-w)/w;
        float raty_h_draw=Math.abs(hx-h)/h;

        if(raty_w_draw<0.02 || raty_h_draw<0.02){
            Matrix.scaleM(modelMatrix,0,1.02f,1.02f,1f);
        }
        Matrix.orthoM(projectionMatrix,0,newX+4,newX+orthoWidth-4,newY+orthoHeight-4,newY+4,-1000,1000);
        Matrix.translateM(modelMatrix, 0, wx * 0.5f, hx * 0.5f, 0);
        Matrix.scaleM(modelMatrix, 0, wx * 0.5f, hx * 0.5f, 1.0f);


        Matrix.rotateM(modelMatrix, 0, -rotation, 0, 0, 1f);

        // When letterboxed, this uploads the same bitmap a second time.
        updateFromBitmap(nbmp,false);
        GLES20.glEnable(GLES20.GL_BLEND);

        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        //ortho
        _subProgram.use();
        Matrix.setIdentityM(drawMatrix, 0);
        _subProgram.setUniform1f("scale",1);
        _subProgram.setUniform1f("brightness", 1);
        _subProgram.bindTexture(0,textureId);
        _subProgram.setMatrix("matrix", mvpMatrix);
        quad.draw();
        _subProgram.unuse();


        GLES20.glDisable(GLES20.GL_BLEND);
        targets[0].unbind();
        // Restores the viewport captured at entry before GLEnvState.readViewport runs, so later
        // calls that read GLEnvState.viewportWidth and viewportHeight see the full size.
        GLES20.glViewport(0, 0, total_w, total_h);
        GLEnvState.readViewport();

        if(FxRenderer.isOutputRendering()){
            boolean beautyEnabled = FxConfig.ENABLE_BEAUTY;
        }

        return true;
	}

    // Uploads the buffer into the texture and draws it at the given location and size
    public boolean drawFromBuffer(ByteBuffer buffer, int w, int h,int locationx ,int locationy,int text_width ,int text_height) {
        if(textureId<0)
            return false;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textureId);
        // Same format choice as updateFromBuffer: RGB565 when savedFlag is 0, RGB888 otherwise.
        if(GLEnvState.savedFlag ==0) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,0,GLES20.GL_RGB, w, h,0, GLES20.GL_RGB,  GLES20.GL_UNSIGNED_SHORT_5_6_5, buffer);
        }else {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, w, h, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, buffer);
        }

        int total_w =GLEnvState.viewportWidth;
        int total_h =GLEnvState.viewportHeight;
        float width = (float)w;
        float height = (float)h;
        // The zero-size check runs after the upload, so a zero-sized buffer is still passed to
        // glTexImage2D before false is returned.
        if(width == 0 || height ==0)
            return false;
        float new_rotation = rotation;
        setClipAspect(w,h,new_rotation);

        sourceVector[0] = width;
        sourceVector[1] = height;
        sourceVector[2] = 0;
        sourceVector[3] = 0;

        Matrix.setIdentityM(modelMatrix,0);
        Matrix.rotateM(modelMatrix, 0, new_rotation, 0, 0, 1f);
        Matrix.multiplyMV(transformedSize, 0, modelMatrix, 0, sourceVector, 0);
        float wx = Math.abs(transformedSize[0]);
        float hx = Math.abs(transformedSize[1]);

        initRenderTargets(total_w,total_h);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Background pass for letterboxed input. It uses text_width and text_height as the
        // destination size and overfills it by 1.1 times the larger cover ratio, as drawSubBitmap
        // does.
        if(FxConfig.ENABLE_FILTERS && letterboxed){

            bufferSize = Math.min(GLEnvState.viewportWidth, GLEnvState.viewportHeight);

            Matrix.setIdentityM(modelMatrix,0);
            Matrix.setIdentityM(projectionMatrix, 0);

            float scale_x = text_width;
            float scale_y = text_height;
            // the projection keeps the rotated size when it is within 4 pixels of the requested one
            float orthoWidth = Math.abs(wx - scale_x) < 4 ? wx : scale_x;
            float orthoHeight = Math.abs(hx - scale_y) < 4 ? hx : scale_y;

            float raty_w_draw=Math.abs(wx-scale_x)/scale_x;
            float raty_h_draw=Math.abs(hx-scale_y)/scale_y;

            if(raty_w_draw<0.02 || raty_h_draw<0.02){
                Matrix.scaleM(modelMatrix,0,1.02f,1.02f,1f);
            }
            Matrix.orthoM(projectionMatrix,0,locationx+4,locationx+orthoWidth-4,locationy+orthoHeight-4,locationy+4,-1000,1000);
            Matrix.translateM(modelMatrix, 0, wx * 0.5f, hx * 0.5f, 0);
            Matrix.scaleM(modelMatrix, 0, wx * 0.5f, hx * 0.5f, 1.0f);


            Matrix.rotateM(modelMatrix, 0, -new_rotation, 0, 0, 1f);


            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
            float scale_1 = 1 * scale_x/wx;
            float scale_2 = 1 * scale_y/hx;
            float scale = Math.max(scale_1, scale_2);
            _subProgram.use();
            _subProgram.setUniform1f("scale",1.1f*scale);
            _subProgram.setMatrix("matrix", mvpMatrix);
            _subProgram.setUniform1f("brightness", 1);
            _subProgram.bindTexture(0,textureId);

            quad.draw();
            _subProgram.unuse();


            targets[0].unbind();
            applyBlurPasses(total_w,total_h);
        }


        // Sharp pass with scale 1 into the same rectangle; the inset, the 2% enlargement and the
        // y-down projection match drawSubBitmap.
        Matrix.setIdentityM(modelMatrix,0);
        Matrix.setIdentityM(projectionMatrix, 0);

        float scale_x = text_width;
        float scale_y = text_height;
        float orthoWidth = Math.abs(wx - scale_x) < 4 ? wx : scale_x;
        float orthoHeight = Math.abs(hx - scale_y) < 4 ? hx : scale_y;

        float raty_w_draw=Math.abs(wx-scale_x)/scale_x;
        float raty_h_draw=Math.abs(hx-scale_y)/scale_y;

        if(raty_w_draw<0.02 || raty_h_draw<0.02){
            Matrix.scaleM(modelMatrix,0,1.02f,1.02f,1f);
        }
        Matrix.orthoM(projectionMatrix,0,locationx+4,locationx+orthoWidth-4,locationy+orthoHeight-4,locationy+4,-1000,1000);
        Matrix.translateM(modelMatrix, 0, wx * 0.5f, hx * 0.5f, 0);
        Matrix.scaleM(modelMatrix, 0, wx * 0.5f, hx * 0.5f, 1.0f);


        Matrix.rotateM(modelMatrix, 0, -new_rotation, 0, 0, 1f);


		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);

        _subProgram.use();
        _subProgram.setUniform1f("brightness", 1);
        _subProgram.setUniform1f("scale",1);
        _subProgram.setMatrix("matrix", mvpMatrix);
        _subProgram.bindTexture(0, textureId);
        quad.draw();
        _subProgram.unuse();

        targets[0].unbind();
		
        GLES20.glViewport(0,0,total_w,total_h);
        GLEnvState.readViewport();

		// Cleared so a later normalizeImage redraws this texture rather than keeping the earlier
		// normalized image.
		normalized = false;
        return true;
    }


    @Override
    public void update(){
        createTexture();
		AppLog.info("FxFrame", "OnCreateObject id:"+textureId);
    }

    @Override
    public boolean isReady(){
            return textureReady;
    }

    void applyBlurPasses(int total_w, int total_h){
        float total = total_w+total_h+0f;
        float interval = 3f/total*(total/1024f);
        int passes = 4;
        for(int i=0;i<passes;i++) {
            currentTargetIndex=(currentTargetIndex+1)%2;
            int inputIndex=(currentTargetIndex+1)%2;
            targets[currentTargetIndex].setFlipped(false);
            blurProgram.use();
            blurProgram.bindTexture(0, targets[inputIndex].getTextureId());
            if (i < passes - 1) {
                blurProgram.setUniform1i("isLast", 0);
                blurProgram.setUniform1f("brightness", 1.0f);
                blurProgram.setUniform1f("interval", interval);
            } else {
                blurProgram.setUniform1i("isLast", 1);
                blurProgram.setUniform1f("brightness", 0.4f);
                blurProgram.setUniform1f("interval", interval);
            }
            quad.draw();
            blurProgram.unuse();
            if(i<passes-1)
                targets[currentTargetIndex].unbind();
        }
    }

    public void copyToTexture(int w, int h){
        width = w;
        height = h;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,0, GLES20.GL_RGB, w, h,0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glCopyTexImage2D(GLES20.GL_TEXTURE_2D,0, GLES20.GL_RGB,0,0, w, h, 0);
    }

    public void readPixels(int w,int h){
        pixelBuffer.position(0);
        GLES20.glReadPixels(0,0,w,h,readFormat,readType,pixelBuffer);
    }

    public void readCaptureFrame(int total_height,int frame,int w,int h){
        AppLog.info("FxFrame", "ProcessingCaptureFrame pos:" + total_height + " offset:" + frame + " w:" + w + " h:" + h +" gh:" + GLEnvState.viewportHeight+","+GLEnvState.viewportWidth );
        int index = 0;
        if(readFormat == GLES20.GL_RGB && readType == GLES20.GL_UNSIGNED_SHORT_5_6_5){
            AppLog.info("FxFrame","GL_RGB565");
            index = frame * w * 2;
        }else if(readFormat == GLES20.GL_RGBA && readType == GLES20.GL_UNSIGNED_BYTE){
            AppLog.info("FxFrame","GL_RGBA");
            index = frame * w * 4;
        }
        pixelBuffer.position(index);
        GLES20.glReadPixels(0,total_height,w,h,readFormat,readType,pixelBuffer);
    }

    /**
     * Draws an external video frame from _fx, with nvideo_matrix as its texture transform, into
     * the rectangle (locationx, locationy, text_width, text_height) using _overlayProgram. The
     * letterbox flag is computed without rotation, but the quad is still turned by the rotation
     * field.
     */
    public void drawWithMatrix(FxFrame _fx, float[] nvideo_matrix,int w,int h,int locationx ,int locationy,int text_width ,int text_height) {
        int viewportWidth = GLEnvState.viewportWidth;
        int viewportHeight = GLEnvState.viewportHeight;
        float rot = 0;
        float fw = w;
        float fh = h;
        setClipAspect(w,h,rot);
        if(w == 0 || h ==0)
            return ;
        computeFullScale(fw,fh,viewportWidth,viewportHeight);

        // Render targets are sized only when stabilisation is on; without it, the drawing lands in
        // the current framebuffer and is copied into this texture at the end.
        if(FxConfig.ENABLE_STABILIZE)
            initRenderTargets(viewportWidth,viewportHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            // Background pass: the scale uniform is 1.4 times the larger of text_width/w and
            // text_height/h, so the copy overfills the rectangle before it is blurred.
            if(FxConfig.ENABLE_FILTERS && letterboxed){
                bufferSize = Math.min(GLEnvState.viewportWidth,GLEnvState.viewportHeight);

                Matrix.setIdentityM(modelMatrix,0);
                Matrix.setIdentityM(projectionMatrix, 0);

                float scale_x = text_width;
                float scale_y = text_height;

                // The ratios compare the frame size with the requested size. When either is under
                // 2%, the 2% enlargement applies.
                float raty_w_draw=Math.abs(fw-scale_x)/scale_x;
                float raty_h_draw=Math.abs(fh-scale_y)/scale_y;

                // the projection keeps the frame size when it is within 4 pixels of the requested one
                float orthoWidth = Math.abs(fw - scale_x) < 4 ? fw : scale_x;
                float orthoHeight = Math.abs(fh - scale_y) < 4 ? fh : scale_y;

                if(raty_w_draw<0.02 || raty_h_draw<0.02){
                    Matrix.scaleM(modelMatrix,0,1.02f,1.02f,1f);
                }

                Matrix.orthoM(projectionMatrix,0,locationx+4,locationx+orthoWidth-4,locationy+orthoHeight-4,locationy+4,-1000,1000);

                Matrix.translateM(modelMatrix, 0, fw * 0.5f, fh * 0.5f, 0);
                Matrix.scaleM(modelMatrix, 0, fw * 0.5f, fh * 0.5f, 1.0f);

                Matrix.rotateM(modelMatrix, 0, -rotation, 0, 0, 1f);

                Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);


                _overlayProgram.use();
                _overlayProgram.setMatrix("matrix", mvpMatrix);
                _overlayProgram.setMatrix("video_matrix", nvideo_matrix);
                _overlayProgram.setUniform1f("brightness", 1);


                float scale_1 = 1 * scale_x/fw;
                float scale_2 = 1 * scale_y/fh;
                float scale_final = Math.max(scale_1,scale_2);

                _overlayProgram.setUniform1f("scale",1.4f*scale_final);
                // bindImage takes the other frame itself rather than a raw id, because the program
                // samples an external texture.
                _overlayProgram.bindImage(0, _fx);

                quad.draw();
                _overlayProgram.unuse();

                targets[0].unbind();
                applyBlurPasses(viewportWidth,viewportHeight);
            }


            Matrix.setIdentityM(modelMatrix,0);
            Matrix.setIdentityM(projectionMatrix, 0);

            float scale_x = text_width;
            float scale_y = text_height;

            float raty_w_draw=Math.abs(fw-scale_x)/scale_x;
            float raty_h_draw=Math.abs(fh-scale_y)/scale_y;

            float orthoWidth = Math.abs(fw - scale_x) < 4 ? fw : scale_x;
            float orthoHeight = Math.abs(fh - scale_y) < 4 ? fh : scale_y;

            if(raty_w_draw<0.02 || raty_h_draw<0.02){
                Matrix.scaleM(modelMatrix,0,1.02f,1.02f,1f);
            }

            Matrix.orthoM(projectionMatrix,0,locationx+4,locationx+orthoWidth-4,locationy+orthoHeight-4,locationy+4,-1000,1000);

            Matrix.translateM(modelMatrix, 0, fw * 0.5f, fh * 0.5f, 0);
            Matrix.scaleM(modelMatrix, 0, fw * 0.5f, fh * 0.5f, 1.0f);

            Matrix.rotateM(modelMatrix, 0, -rotation, 0, 0, 1f);

            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);

            _overlayProgram.use();
            _overlayProgram.setMatrix("matrix", mvpMatrix);
            _overlayProgram.setMatrix("video_matrix", nvideo_matrix);
            _overlayProgram.setUniform1f("brightness", 1);

            Matrix.setIdentityM(drawMatrix,0);
            _overlayProgram.setUniform1f("scale", 1);

            _overlayProgram.bindImage(0, _fx);
            quad.draw();
            _overlayProgram.unuse();



        // With stabilisation on, the result stays in targets[0]. Without it, the viewport-sized
        // framebuffer contents are copied into this frame's own texture.
        if(FxConfig.ENABLE_STABILIZE) {
            targets[0].unbind();
            GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
            GLEnvState.readViewport();
        }else{
            copyToTexture(viewportWidth,viewportHeight);
        }
    }

    // Draws the video frame of _fx fitted to the viewport and marks this frame as normalized
    public void drawFitted(FxFrame _fx,float[] nvideo_matrix,int w,int h) {
        // Records the video size and marks the frame normalized, so a later normalizeImage call
        // does not redraw over this result.
        width = w;
        height = h;
        normalized = true;
        setClipAspect(w, h, rotation);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        int viewportWidth = GLEnvState.viewportWidth;
        int viewportHeight = GLEnvState.viewportHeight;
        sourceWidth = viewportWidth;
        sourceHeight = viewportHeight;
        //fit texture in adjustedWidth/adjustedHeight
        float adjustedWidth = viewportWidth;
        float adjustedHeight = viewportHeight;
        float viewAspect = viewportWidth*1f/viewportHeight;
        float clipAspect;
        int clipWidth = width;
        int clipHeight = height;
        // Any rotation that is not a multiple of 180 swaps width and height, so the fitting below
        // works in the rotated orientation.
        float rotateRatio = rotation% 180f;
        if(rotateRatio != 0){
            clipWidth = height;
            clipHeight = width;
        }
        clipAspect = clipWidth * 1f / clipHeight;
        // Aspects within 3% of the viewport are treated as equal, which only changes which branch
        // is taken below.
        if(Math.abs(viewAspect - clipAspect) <= viewAspect * 0.03){
            clipAspect = viewAspect;
        }
        boolean should_fix_full = false;
        // Fits the rotated clip inside the viewport. Sizes within 3% of the viewport snap to full
        // size, and a size that overflows is clamped to the viewport edge. For example, a
        // 1920x1080 viewport with a 1080x1920 clip gives adjustedWidth = 1080/1920 × 1080 = 607.5
        // and keeps height 1080, whereas a 1900x1080 clip gives 1900, which is within 57.6 of 1920
        // and snaps to full.
        if(viewportWidth >=  viewportHeight){
            if(viewAspect >= clipAspect){
                adjustedWidth = adjustedHeight/clipHeight * clipWidth;
                if(Math.abs(adjustedWidth - viewportWidth) <= viewportWidth *0.03)
                {
                    adjustedWidth = viewportWidth;
                    adjustedHeight = viewportHeight;
                    should_fix_full = true;
                }
                else if(adjustedWidth > viewportWidth)
                {
                    adjustedWidth = viewportWidth;
                    adjustedHeight = adjustedWidth/clipWidth * clipHeight;
                }
            }
            else{
                adjustedHeight = adjustedWidth/clipWidth * clipHeight;
                if(Math.abs(adjustedHeight - viewportHeight) <= viewportHeight *0.03)
                {
                    adjustedWidth = viewportWidth;
                    adjustedHeight = viewportHeight;
                    should_fix_full = true;
                }
                else if(adjustedHeight > viewportHeight)
                {
                    adjustedHeight = viewportHeight;
                    adjustedWidth = adjustedHeight/clipHeight * clipWidth;
                }
            }
        }
        else{
            if(viewAspect >= clipAspect){
                adjustedWidth = adjustedHeight/clipHeight * clipWidth;
                if(Math.abs(adjustedWidth - viewportWidth) <= viewportWidth *0.03)
                {
                    adjustedWidth = viewportWidth;
                    adjustedHeight = viewportHeight;
                    should_fix_full = true;
                }
                else if(adjustedWidth > viewportWidth)
                {
                    adjustedWidth = viewportWidth;
                    adjustedHeight = adjustedWidth/clipWidth * clipHeight;
                }
            }
            else{
                adjustedHeight = adjustedWidth/clipWidth * clipHeight;
                if(Math.abs(adjustedHeight - viewportHeight) <= viewportHeight *0.03)
                {
                    adjustedWidth = viewportWidth;
                    adjustedHeight = viewportHeight;
                    should_fix_full = true;
                }
                else if(adjustedHeight > viewportHeight){
                    adjustedHeight = viewportHeight;
                    adjustedWidth = adjustedHeight/height * clipWidth;
                }
            }
        }

        // Makes the snapped case use exactly the viewport size in both axes.
        if(should_fix_full)
        {
            adjustedWidth = viewportWidth;
            adjustedHeight= viewportHeight;
        }

        // Without keepAspect, the clip's own pixel size is used instead of the fitted size.
        if(!keepAspect) {
            adjustedWidth = clipWidth;
            adjustedHeight = height;
        }

        // Swaps back to unrotated width and height, because the shader scales before it rotates.
        if(rotateRatio  != 0){
            float tmp = adjustedWidth;
            adjustedWidth = adjustedHeight;
            adjustedHeight = tmp ;
        }


        // For 607.5x1080 in a 1920x1080 viewport at rotation 0, the height already fills the
        // viewport and computeScale returns 1080/1080 = 1.
        float s = computeScale(adjustedWidth,adjustedHeight,viewportWidth,viewportHeight);
        AppLog.info("FxFrame","s="+s+"s_full ="+computeFullScale(adjustedWidth,adjustedHeight,viewportWidth,viewportHeight));
        if(FxConfig.ENABLE_STABILIZE)
            initRenderTargets(viewportWidth,viewportHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Blurred background for narrow video, drawn before the sharp frame.
        if(FxConfig.ENABLE_FILTERS && letterboxed){

            bufferSize = GLEnvState.viewportWidth ;
            aspectRatio = (GLEnvState.viewportHeight+0.f)/GLEnvState.viewportWidth;
            AppLog.info("FxFrame", "apw = " + adjustedWidth + "aph =" + adjustedHeight);
            AppLog.info("FxFrame", "w = " + viewportWidth  + "h =" + viewportHeight);

			AppLog.info("FxFrame", "after OpenGLEnvVariables.viewport_width = " + GLEnvState.viewportWidth  + "OpenGLEnvVariables.viewport_height = " + GLEnvState.viewportHeight);
            _videoProgram.use();
            _videoProgram.setUniform1f("aspect_width", adjustedWidth);
            _videoProgram.setUniform1f("aspect_height", adjustedHeight);
            _videoProgram.setUniform1f("rot", toRadians(rotation));
            _videoProgram.setUniform1f("bound_scale", (sourceHeight+0f)/(sourceWidth+0f));
            _videoProgram.setMatrix("video_matrix", nvideo_matrix);
            // With isBackgnd set, the shader starts again from the raw quad, rotates it, and
            // divides y by (aspect_width/aspect_height) × bound_scale. For a 1080x1920 video in a
            // 1920x1080 viewport, that is (607.5/1080) × (1080/1920) ≈ 0.316. The quad then spans
            // the full width and about 3.16 times the height, so the video covers the viewport
            // with its aspect kept.
            _videoProgram.setUniform1i("isBackgnd",1);
            _videoProgram.setUniform1f("brightness", 1);

            float scale_1 = viewportWidth*1.f/bufferSize;
            float scale_2 = viewportHeight*1.f/(bufferSize*aspectRatio);
            Math.min(scale_1,scale_2);
            Matrix.setIdentityM(modelMatrix,0);
            Matrix.orthoM(modelMatrix,0,-scale_1,scale_1,-scale_2,scale_2,-1,1);
            _videoProgram.setMatrix("matrix_4_scale", modelMatrix);
            _videoProgram.bindImage(0, _fx);
            if(flipHorizontal){
                _videoProgram.setUniform1i("flipH",1);
            }else{
                _videoProgram.setUniform1i("flipH",0);
            }
            quad.draw();
            _videoProgram.unuse();
            targets[0].unbind();
            applyBlurPasses(viewportWidth,viewportHeight);
        }

        _videoProgram.use();
        // The shader divides by hl_target_size, so sizes in viewport pixels are rescaled into
        // target texture pixels. For example, a target 540 wide in a 1080 viewport turns 607.5
        // into 303.75. At 90-degree rotations the axes cross, because the quad is rotated after it
        // is scaled.
        if(FxConfig.ENABLE_STABILIZE) {
            float targetWidth = targets[0].getTexWidth();
            float targetHeight = targets[0].getTexHeight();
            if(rotation%180f != 0){
                _videoProgram.setUniform1f("aspect_width", targetHeight * adjustedWidth / viewportHeight);
                _videoProgram.setUniform1f("aspect_height", targetWidth * adjustedHeight / viewportWidth);
            }
            else{
                _videoProgram.setUniform1f("aspect_width", targetWidth * adjustedWidth / viewportWidth);
                _videoProgram.setUniform1f("aspect_height", targetHeight * adjustedHeight / viewportHeight);
            }

        }else{
            _videoProgram.setUniform1f("aspect_width", adjustedWidth);
            _videoProgram.setUniform1f("aspect_height", adjustedHeight);
        }
        _videoProgram.setUniform1f("rot", toRadians(rotation));
        _videoProgram.setUniform1f("bound_scale", s);
        _videoProgram.setMatrix("video_matrix", nvideo_matrix);
        _videoProgram.setUniform1i("isBackgnd", 0);
        _videoProgram.setUniform1f("brightness", 1);
        _videoProgram.setUniform1i("gaussBlur",0);
        Matrix.setIdentityM(modelMatrix,0);
        _videoProgram.setMatrix("matrix_4_scale", modelMatrix);
        _videoProgram.bindImage(0, _fx);
        if(flipHorizontal){
            _videoProgram.setUniform1i("flipH",1);
        }else{
            _videoProgram.setUniform1i("flipH",0);
        }

        quad.draw();
        _videoProgram.unuse();


        // Same ending as drawWithMatrix: the result either stays in targets[0] or is copied into
        // this frame's texture.
        if(FxConfig.ENABLE_STABILIZE) {
            targets[0].unbind();
            GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
            GLEnvState.readViewport();
        }else{
            copyToTexture(viewportWidth,viewportHeight);
        }
    }

    /**
     * Scales the ±1 corners by the given size, rotates them by the rotation field, and takes the
     * largest x and y reached (never below 0). If both fit, it returns the ratio for the axis with
     * the smaller gap to its limit; otherwise it returns the ratio for the axis that overflows
     * more, or for height on a tie. For 607.5x1080 in 1920x1080 the height gap is 0, so the result
     * is 1080/1080 = 1.
     */
    float computeScale(float clipWidth,float clipHeight, float maxWidth,float maxHeight){
        Vec2[] vs =new Vec2[4];
        vs[0]=new Vec2(-1,-1);
        vs[1]=new Vec2(1,-1);
        vs[2]=new Vec2(1,1);
        vs[3]=new Vec2(-1,1);
        float c = (float)Math.cos(toRadians(rotation));
        float s = (float)Math.sin(toRadians(rotation));
        float xx =0,yy=0;
        int i;
        for(i=0;i<vs.length;i++){
            Vec2 oldv=vs[i];
            vs[i].x = oldv.x*clipWidth;
            vs[i].y = oldv.y*clipHeight;
            float x = vs[i].x*c-vs[i].y*s;
            xx=Math.max(x,xx);
            float y = vs[i].x*s+vs[i].y*c;
            yy=Math.max(y,yy);
        }
        if(xx<maxWidth && yy<maxHeight){
            if(maxWidth-xx < maxHeight-yy)
                return maxHeight/yy;
            return maxWidth/xx;
        }
        if(xx-maxWidth > yy-maxHeight)
            return maxWidth/xx;
        else
            return maxHeight/yy;
    }

    /**
     * Returns the larger ratio among the axes smaller than their limit, or 1 if neither is
     * smaller. For 607.5x1080 in 1920x1080, only the width qualifies, giving 1920/607.5 ≈ 3.16:
     * the scale that covers the whole viewport.
     */
    float computeFullScale(float clipWidth,float clipHeight, float maxWidth,float maxHeight){
        Vec2[] vs =new Vec2[4];
        vs[0]=new Vec2(-1,-1);
        vs[1]=new Vec2(1,-1);
        vs[2]=new Vec2(1,1);
        vs[3]=new Vec2(-1,1);
        float c = (float)Math.cos(toRadians(rotation));
        float s = (float)Math.sin(toRadians(rotation));
        float xx =0,yy=0;
        int i;
        for(i=0;i<vs.length;i++){
            Vec2 oldv=vs[i];
            vs[i].x = oldv.x*clipWidth;
            vs[i].y = oldv.y*clipHeight;
            float x = vs[i].x*c-vs[i].y*s;
            xx=Math.max(x,xx);
            float y = vs[i].x*s+vs[i].y*c;
            yy=Math.max(y,yy);
        }
        float full_scale = 1;
        if(xx<maxWidth){
            float scale_x = maxWidth/xx;
            full_scale = scale_x;
        }
        if(yy<maxHeight){
            float scale_y = maxHeight/yy;
            if(scale_y >full_scale)
                full_scale = scale_y;
        }
        return full_scale;
    }

    /**
     * Shrinks this texture to 2x2 to drop its storage, then returns both targets to the shared
     * pool rather than deleting them. A later initRenderTargets call on any frame may reuse them.
     */
    void releaseTargets(){
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, 2, 2, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, null);
        if(targets==null)
            return;
        if(targets[0]!=null)
            recycled_targets.push(targets[0]);
        if(targets[1]!=null)
            recycled_targets.push(targets[1]);
        targets=null;
    }

    public boolean hasTexture(){
        return textureReady;
    }

    /**
     * Generates two texture names and keeps only the second, retrying up to four times while
     * glGetError reports an error. A further glGetError then decides: on error it returns before
     * setting parameters, and textureReady is left unchanged.
     */
    protected void createTexture(){
        int[] tex = new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
        int i=4;
        do{
            GLES20.glGenTextures(2, tex, 0);
            textureId = tex[1];
            if(i<4)
                AppLog.info("FxFrame","bad texture!!!!!!, counter = "+i);
            i--;
        }while(GLES20.glGetError()!=GLES20.GL_NO_ERROR&&i>0);
        if(GLES20.glGetError()!=GLES20.GL_NO_ERROR) {
            AppLog.info("FxFrame", "MakeTextureNew error , counter = " + i);
            return;
        }
    	setTextureParams();
    	textureReady = true;
	}

    /**
     * Fits this texture into the viewport with the same rules as drawFitted, blurring a background
     * first when letterboxed. It then draws the sharp image with program into targets[0]. The
     * normalized flag makes repeated calls do nothing until an update clears it.
     */
    public void normalizeImage(){
        if(normalized)
            return;
        normalized = true;
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        int viewportWidth = GLEnvState.viewportWidth;
        int viewportHeight = GLEnvState.viewportHeight;
		AppLog.info("FxFrame", "NormalizeImage init rotation = " + rotation + "viewport_width  =" + GLEnvState.viewportWidth +"viewport_height =" + GLEnvState.viewportHeight);
        sourceWidth = viewportWidth;
        sourceHeight = viewportHeight;
        //fit texture in adjusted_width/adjusted_height
        float adjusted_width = viewportWidth;
        float adjusted_height = viewportHeight;
        float viewAspect = viewportWidth*1f/viewportHeight;
        float clipAspect;
        int clipWidth = width;
        int clipHeight = height;
        // Non-multiples of 180 swap the clip's width and height, as in drawFitted.
        float rotateRatio = rotation% 180f;
        if(rotateRatio != 0){
            clipWidth = height;
            clipHeight = width;
        }

        AppLog.info("FxFrame", "after rotation " + rotation + "clipWidth =" + clipWidth + "clipHeight=" + clipHeight);

        clipAspect = clipWidth * 1f / clipHeight;
        if(Math.abs(viewAspect - clipAspect) <= viewAspect * 0.03){
            clipAspect = viewAspect;
        }
        boolean should_fix_full = false;
        if(viewportWidth >=  viewportHeight){
            if(viewAspect >= clipAspect){
                adjusted_width = adjusted_height/clipHeight * clipWidth;
                if(Math.abs(adjusted_width - viewportWidth) <= viewportWidth *0.03)
                {
                    adjusted_width = viewportWidth;
                    adjusted_height = viewportHeight;
                    should_fix_full = true;
                }
                else if(adjusted_width > viewportWidth)
                {
                    adjusted_width = viewportWidth;
                    adjusted_height = adjusted_width/clipWidth * clipHeight;
                }
            }
            else{
                adjusted_height = adjusted_width/clipWidth * clipHeight;
                if(Math.abs(adjusted_height - viewportHeight) <= viewportHeight *0.03)
                {
                    adjusted_width = viewportWidth;
                    adjusted_height = viewportHeight;
                    should_fix_full = true;
                }
                else if(adjusted_height > viewportHeight)
                {
                    adjusted_height = viewportHeight;
                    adjusted_width = adjusted_height/clipHeight * clipWidth;
                }
            }
        }
        else{
            if(viewAspect >= clipAspect){
                adjusted_width = adjusted_height/clipHeight * clipWidth;
                if(Math.abs(adjusted_width - viewportWidth) <= viewportWidth *0.03)
                {
                    adjusted_width = viewportWidth;
                    adjusted_height = viewportHeight;
                    should_fix_full = true;
                }
                else if(adjusted_width > viewportWidth)
                {
                    adjusted_width = viewportWidth;
                    adjusted_height = adjusted_width/clipWidth * clipHeight;
                }
            }
            else{
                adjusted_height = adjusted_width/clipWidth * clipHeight;
                if(Math.abs(adjusted_height - viewportHeight) <= viewportHeight *0.03)
                {
                    adjusted_width = viewportWidth;
                    adjusted_height = viewportHeight;
                    should_fix_full = true;
                }
                else if(adjusted_height > viewportHeight){
                    adjusted_height = viewportHeight;
                    adjusted_width = adjusted_height/clipHeight * clipWidth;
                }
            }
        }

        if(should_fix_full)
        {
            adjusted_width = viewportWidth;
            adjusted_height= viewportHeight;
        }

        if(!keepAspect) {
            adjusted_width = clipWidth;
            adjusted_height = clipHeight;
        }

        if(rotateRatio  != 0){
            float tmp = adjusted_width;
            adjusted_width = adjusted_height;
            adjusted_height = tmp ;
        }

        // Unlike drawFitted, render targets are always set up here, whatever ENABLE_STABILIZE is.
        float s = computeScale(adjusted_width,adjusted_height,viewportWidth,viewportHeight);
        initRenderTargets(viewportWidth,viewportHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        if(FxConfig.ENABLE_FILTERS && letterboxed){
            passthroughProgram.use();

            float imgWidth = width;
            float imgHeight = height;
            if (rotation % 180f != 0) {
                imgWidth = height;
                imgHeight = width;
            }

            AppLog.info("FxFrame", "imgWidth =" + imgWidth + "imgHeight = " + imgHeight);

            // Cover scale for the background. A landscape image first fits its height, and a
            // portrait image first fits its width; if the other axis then falls short of the
            // viewport, that axis is used instead. For example, a 1080x1920 image in a 1920x1080
            // viewport gets 1920/1080 ≈ 1.778, giving 1920x3413, which covers the viewport.
            float scale;
            if (imgWidth > imgHeight) { // landscape image
                scale = (viewportHeight + 0f) / imgHeight;
                if ((imgWidth) * scale < viewportWidth) {
                    scale = viewportWidth * 1.0f / imgWidth;
                }
            } else {
                scale = (viewportWidth + 0f) / imgWidth;
                if ((imgHeight) * scale < viewportHeight)
                    scale = viewportHeight * 1.0f / imgHeight;
            }
            float w = viewportWidth * 0.5f;
            float h = viewportHeight * 0.5f;
            float imgWidth2 = (imgWidth * 0.5f) * scale;
            float imgHeight2 = (imgHeight * 0.5f) * scale;
            // Pixel-space projection centred on the viewport. The quad is scaled to half the
            // scaled image size, rotated, and mirrored in y.
            Matrix.orthoM(projectionMatrix, 0, -w, w, -h, h, -10, 10);
            Matrix.setIdentityM(drawMatrix, 0);
            Matrix.scaleM(drawMatrix, 0, imgWidth2, imgHeight2, 1f);
            Matrix.rotateM(drawMatrix, 0, rotation, 0, 0, 1f);
            Matrix.scaleM(drawMatrix, 0, 1.0f, -1.0f, 1.0f);
            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, drawMatrix, 0);
            passthroughProgram.setMatrix("matrix", mvpMatrix);
            passthroughProgram.bindTexture(0, textureId);

            quad.draw();

            passthroughProgram.unuse();

            targets[0].unbind();
            applyBlurPasses(viewportWidth,viewportHeight);
        }

        // Sharp pass into targets[0], which the last blur pass left as the output, drawn over the
        // blurred background when there is one.
        program.use();
        float targetWidth = targets[0].getTexWidth();
        float targetHeight = targets[0].getTexHeight();
        AppLog.info("FxFrame", "targetWidth = " + targetWidth + "targetHeight = " + targetHeight + "apw =" + adjusted_width + "aph= " + adjusted_height + "w=" +  viewportWidth  + "h=" + viewportHeight + "rotation=" + rotation);

        // Converts the fitted size from viewport pixels to target pixels, swapping axes at
        // 90-degree rotations, as drawFitted does under stabilisation.
        if(rotation%180f != 0){
            program.setUniform1f("aspect_width", targetHeight * adjusted_width / viewportHeight);
            program.setUniform1f("aspect_height", targetWidth * adjusted_height / viewportWidth);
        }
        else{
            program.setUniform1f("aspect_width", targetWidth * adjusted_width / viewportWidth);
            program.setUniform1f("aspect_height", targetHeight * adjusted_height / viewportHeight);
        }

        program.setUniform1f("rot", toRadians(rotation));
        program.setUniform1f("bound_scale", s);
        program.setUniform1f("brightness", 1);
        Matrix.setIdentityM(modelMatrix,0);
        program.setMatrix("matrix", modelMatrix);
        program.bindTexture(0, textureId);
        if(flipHorizontal){
            program.setUniform1i("flipH",1);
        }else{
            program.setUniform1i("flipH",0);
        }
        quad.draw();
        program.unuse();

        targets[0].unbind();
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
        GLEnvState.readViewport();
    }

    /**
     * Sizes pixelBuffer for a width*height read-back in the current pixelFormat, plus 128 spare
     * bytes. For example, 1280x720 with pixelFormat 2 gives 3686400 + 128 bytes. The buffer uses
     * native byte order and starts at position 0.
     */
    protected void reallocBuffer()
    {
        int size=width*height;
        AppLog.info("FxFrame","ReallocBuffer size:"+size+" width:"+width+" height:"+height+" pixel_format:"+pixelFormat);
        MemoryInfo.logMemory("FxFrame ReallocBuffer before:"); 
        // bytes per pixel depend on the pixel format
        int buffer_size;
        if(pixelFormat == 1)
            buffer_size = size*2;
        else if(pixelFormat == 2)
            buffer_size = size*4;
        else if(pixelFormat == 3)
            buffer_size = size*3;
        else
            buffer_size = size*2;
        buffer_size=buffer_size+128; 
        pixelBuffer=null;
        pixelBuffer=ByteBuffer.allocateDirect(buffer_size).order(ByteOrder.nativeOrder());
        pixelBuffer.clear();
        pixelBuffer.position(0);
        MemoryInfo.logMemory("FxFrame ReallocBuffer after:"); 
    }

    /**
     * Builds the target pair once, taking targets from the shared pool before creating new ones.
     * Every call resizes both targets to the given size, resets the output index to 0 and clears
     * the flip state of targets[0].
     */
    void initRenderTargets(int total_w,int total_h)
    {
        if(targets==null) {
            targetCreateCount++;
            AppLog.info("FxFrame","target==null, target create index:"+targetCreateCount);
            targets = new RenderTarget[2];
            if(recycled_targets.size()>0)
                targets[0] = recycled_targets.pop();
            else {
                targets[0] = new RenderTarget();
                targets[0].initialize();
            }
            if(recycled_targets.size()>0)
                targets[1] = recycled_targets.pop();
            else {
                targets[1] = new RenderTarget();
                targets[1].initialize();
            }
        }
		AppLog.info("FxFrame", "RenderTargetInit setSize2 w = " + total_w + "h = " + total_h);
        targets[0].setSizeAdjusted(total_w,total_h);
        targets[1].setSizeAdjusted(total_w, total_h);

        currentTargetIndex = 0;
        targets[0].setFlipped(false);
    }

    /**
     * Uploads into whichever texture is bound to GL_TEXTURE_2D, so the caller binds textureId
     * first, as updateFromBitmap does.
     */
    protected void uploadBitmap() {
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

	 /**
	  * Clamp-to-edge wrapping and linear filtering without mipmaps are what OpenGL ES 2.0 requires
	  * for non-power-of-two textures to sample correctly.
	  */
	 protected void setTextureParams(){
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,  GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,  GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,   GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,   GLES20.GL_LINEAR);
	}

	/**
	 * Returns 0 without timing on screens below 1280×720 pixels. Otherwise it times sixteen
	 * 256x256 uploads as RGB888 and sixteen as RGB565, counting a GL error as 1000000 ms. It
	 * returns 1 when RGB888 is under three times slower or takes under 10 ms; for example, 45 ms
	 * against 20 ms gives a ratio of 2.25 and returns 1. The 0.0001 added to the divisor avoids
	 * dividing by zero when RGB565 takes 0 ms.
	 */
	public int benchmarkTextureFormat(){
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        long time_start,time_end,start_888=0,start_565=0;
        int i = 0;
        int time_register = 0;
        int w = 256,h = 256,bpp = 4;
        java.nio.ByteBuffer buffer=ByteBuffer.allocateDirect(w*h*bpp).order(ByteOrder.nativeOrder());
        int screenWidth = VideoEditorApplication.screenWidth;
        int screenHeight = VideoEditorApplication.screenHeight;
        AppLog.info("","screenWidth = " + screenWidth + "screenHeight = " + screenHeight);
        if(screenWidth*screenHeight < 1280 * 720)
            return 0;
        buffer.position(0);
        time_start = System.currentTimeMillis();
        for( i=0; i<16; i++ ){
            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, textureId );
            GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, w, h, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, buffer );
        }
        time_end = System.currentTimeMillis();
        start_888 = time_end - time_start;
        AppLog.info("FxFrame","RGB888_MODE glTexImage2D time = "+start_888);
        if(GLES20.glGetError()==GLES20.GL_NO_ERROR) {
            AppLog.info("FxFrame", "glTexImage2D Modify to:RGB888 okay");
        }else
            start_888 = 1000000;
        buffer.position(0);
        time_start = System.currentTimeMillis();
        for( i=0; i<16; i++ ){
            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, textureId );
            GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, w, h, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, buffer );
        }
        time_end = System.currentTimeMillis();
        start_565 = time_end - time_start;
        AppLog.info("FxFrame","RGB565_MODE glTexImage2D time = "+start_565);
        if(GLES20.glGetError()==GLES20.GL_NO_ERROR) {
            AppLog.info("FxFrame", "glTexImage2D Modify to:RGB565 okay");
        }else
            start_565 = 1000000;

        float time_ratio = (start_888+0f)/(start_565+0.0001f);
        AppLog.info("FxFrame","glTexImage2D start888:start565 ratio = "+time_ratio);
        String.valueOf(time_ratio);
        if(time_ratio < 3.0f || start_888 < 10)
            time_register = 1;
        return time_register;
    }

    /**
     * Shrinks this frame's texture to a 4x4 copy of the current framebuffer. It then clears and
     * unbinds each existing target, and restores the viewport captured from GLEnvState.
     */
    public void resetTargets(){
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        copyToTexture(4,4);
        if(targets==null)
            return;
        int total_w = GLEnvState.viewportWidth;
        int total_h = GLEnvState.viewportHeight;
        if (targets[0]!=null) {
            targets[0].setFlipped(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            targets[0].unbind();
        }
        if (targets[1]!= null) {
            targets[1].setFlipped(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            targets[1].unbind();
        }

        GLES20.glViewport(0, 0, total_w, total_h);
        GLEnvState.readViewport();
    }

    /**
     * The rotation parameter hides the field, so callers can test an orientation without changing
     * the frame. For example, 1080x1920 in a 1920x1080 viewport gives 0.5625 < 1.778 and sets
     * letterboxed; at 90 degrees the sizes swap to 1.778, which is not less, so the flag is
     * cleared.
     */
    public void setClipAspect(int clipWidth, int clipHeight, float rotation){
        float rotateRatio = rotation % 180f;
        int clipWidth1 =clipWidth;
        int clipHeight1 = clipHeight;
        if(rotateRatio != 0){
            clipWidth1 = clipHeight;
            clipHeight1 = clipWidth;
        }
        AppLog.info("FxFrame","clipWidth1 = " +clipWidth1 +"clipHeight1 = " +clipHeight1 +"rotation =" +rotation);
        float clipAspect = (float)clipWidth1 / (float)clipHeight1;

        float viewAspect = (float)GLEnvState.viewportWidth / (float)GLEnvState.viewportHeight;
        AppLog.info("FxFrame"," " + clipAspect+ "viewAspect = " + viewAspect);
        if(clipAspect < viewAspect)
            letterboxed = true;
        else letterboxed = false;
    }

    /**
     * Returns the frame's own buffer, whose position is left wherever the last read set it.
     */
    public java.nio.ByteBuffer getPixelBuffer() {
        return pixelBuffer;
    } 
}
