/*
 * Pairs a decoded bitmap with a GL texture handle. A caller sets path and calls loadBitmap, which
 * decodes the file at a size and pixel format chosen from loadMode and the device. upload, run on
 * the GL thread, then creates the texture and frees the bitmap. release only queues the handle in
 * a static list shared by all textures, and deleteQueuedTextures later deletes the whole batch in
 * one GL call on the GL thread.
 */
package scene;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import fx.MediaPin;
import app.image.ImageUtils;
import app.log.AppLog;
import app.util.DeviceUtil;
import app.util.MemoryInfo;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.Vector;

// Class for storing a GL texture id linked with a raw bitmap. When required the bitmap
// can be uploaded into a GL texture.
//
public class Texture
{
	static String LOG_TAG = "FxTexture";
    /**
     * Boxed handles waiting for deleteQueuedTextures, added by release from any instance.
     */
    static Vector textureIdsToDelete = new Vector();
    static int liveCount = 0;

    public String path = "";        // source path of the bitmap
    public int id = -1;
    public Bitmap bitmap = null;    // actual raw bitmap, could be null when not used
    public int wrapMode = GLES20.GL_CLAMP_TO_EDGE;  //wrap mode for this texture
    /**
     * Stays -1 until upload creates a texture; upload skips any texture whose handle is already
     * set.
     */
    int textureId = -1;             // GL texture handle
    int loadMode = 0;

    // deletes all textures queued for deletion
    public static void deleteQueuedTextures()
    {
        int count = textureIdsToDelete.size();
        if( count > 0 )
        {
            int[] handles = new int[count];
            Object[] objects = textureIdsToDelete.toArray();
            for( int i = 0; i < count; ++i )
            {
                handles[i] = Integer.parseInt(objects[i].toString());
            }
            // The queue is cleared only after the GL delete, so each queued handle is deleted
            // once.
            GLES20.glDeleteTextures( count, handles, 0 );
            textureIdsToDelete.clear();
        }
    }

	// decodes the bitmap from path, upload() moves it into the GPU.
    // loadMode Options: 2 -> much smaller
    //                  3 -> smaller
    public void loadBitmap( int loadMode)
    {
    	this.loadMode = loadMode;
    	if( loadMode == 2 || loadMode == 3 ){
    		try{
    			liveCount ++;
	    	    final BitmapFactory.Options opt	= new BitmapFactory.Options();
	    	    opt.inJustDecodeBounds = false;
	    	    //loadMode: 2 -> much smaller
	    	    if( loadMode == 2 && (Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) < 720
	    	    				|| DeviceUtil.getTotalMemoryGB( VideoEditorApplication.appContext ) < 1024
								|| MemoryInfo.getMaxHeapMb() < 256) ){
						// Mode 2 switches to the 16-bit ARGB_4444 format only on constrained
						// devices: a short screen side under 720, a total-memory reading under
						// 1024, or a max heap under 256.
						opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
	    	    }
				// Holds the sample size, target width and target height; the sample size stays 1
				// unless mode 3 sets it.
				int[] imagePixelWidth = { 1, 0, 0 };
	    	    //loadMode: 3 -> smaller
				if( loadMode == 3 ){
					opt.inPreferredConfig = Bitmap.Config.ARGB_4444;

					int screenWidth = Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
					try{
						int[] imageSize = ImageUtils.getImageSize(path);
						int imageWidth = imageSize[0];
						int imageHeight = imageSize[1];
						AppLog.info(LOG_TAG, "imageWidth:"+imageWidth+" | "+imageHeight+" * " +path);
						if( screenWidth > 720 ){
							// E.g. a 3000x4000 image on a 1080-wide screen gives round(2.78) = 3
							// as the sample size and 1000x1333 as the target.
							imagePixelWidth[0] = Math.round( (float)imageWidth / (float)screenWidth );
							imagePixelWidth[1] = imageWidth / Math.max( 1, imagePixelWidth[0] );
							imagePixelWidth[2] = imageHeight / Math.max( 1, imagePixelWidth[0] );
							opt.inSampleSize = imagePixelWidth[0];
							bitmap = BitmapFactory.decodeFile( path, opt);
							AppLog.info(LOG_TAG, "bitmap Width="+bitmap.getWidth()+" | "+bitmap.getHeight()
									+" | opt.inSampleSize= "+opt.inSampleSize
									+" | bitmap.getByteCount= "+bitmap.getByteCount() );
							// The decoder may not apply the sample size exactly, so a bitmap whose
							// width misses the target is scaled to it and the decoded one is
							// recycled.
							if( bitmap != null && bitmap.getWidth() != imagePixelWidth[1] ){
								Bitmap bitmapScale;
								bitmapScale = Bitmap.createScaledBitmap(
										bitmap, imagePixelWidth[1], imagePixelWidth[2],true);
								if( !bitmap.isRecycled() ){
									bitmap.recycle();
								}
								bitmap = bitmapScale;
							}
							return;
						}
						// On screens up to 720 the divisor is twice the short side, capped at
						// 1024: a 3000-wide image on a 720 screen gives 3000/1024 = 2, while an
						// 800-wide one gives 0, which is raised to 1.
						imagePixelWidth[0] = imageWidth / ( (screenWidth*2) > 1024 ? 1024 : (screenWidth*2) );
						if( imagePixelWidth[0] == 0 ){
							imagePixelWidth[0] = 1;
						}
					} catch(Exception e) {
						// If the size lookup fails, the sample size stays 1 but ARGB_4444 is still
						// used.
						e.printStackTrace();
					}
				}
				opt.inSampleSize = imagePixelWidth[0];
				bitmap = BitmapFactory.decodeFile( path, opt);
				// A null decode result throws here, and the outer catch then lets control fall
				// through to the default decode below.
				AppLog.info(LOG_TAG, "decodeFile bitmap Width="+bitmap.getWidth()+" | "+bitmap.getHeight()
						+" | opt.inSampleSize= "+opt.inSampleSize
						+" | bitmap.getByteCount= "+bitmap.getByteCount()
						+" | opt.inPreferredConfig: "+opt.inPreferredConfig+" | "+liveCount );
				return;

	    	}catch(Exception e) {
				e.printStackTrace();
	    	}
    	}
		{
			// This is the default path, also reached when mode 2 or 3 throws; both sizes stay 0 if
			// the lookup fails.
			int imageWidth = 0, imageHeight = 0;

			try {
				int[] imageSize = ImageUtils.getImageSize(path);
				imageWidth = imageSize[0];
				imageHeight = imageSize[1];
				AppLog.info(LOG_TAG, "imageWidth:"+imageWidth+" | "+imageHeight+" * " +path);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = false;
				MediaPin.computeScaledSize(imageWidth, imageHeight);
				opt.inSampleSize = 1;
				// Decodes at full resolution; if this or its log line throws, the plain decode
				// below is tried once more.
				bitmap = BitmapFactory.decodeFile(path, opt);
				AppLog.info(LOG_TAG, "bitmap Width=" + bitmap.getWidth() + " | " + bitmap.getHeight()
						+ " | opt.inSampleSize= " + opt.inSampleSize
						+ " | bitmap.getByteCount= " + bitmap.getByteCount());
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				bitmap = BitmapFactory.decodeFile( path);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

    }

    // uploads the bitmap into the GPU once and recycles the bitmap afterwards.
    public void upload()
    {
        if(bitmap == null){
            return;
        }
        if (textureId >= 0){
            return;
        }

        int[] handles = new int[1];
        GLES20.glGenTextures(1, handles, 0);
        textureId = handles[0];
        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, textureId );
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
        // wrapMode must be set before upload, because it is read only here.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrapMode );
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrapMode );
        if (bitmap != null) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            AppLog.warn(LOG_TAG, "The bitmap is null!!!");
        }

        // The bitmap is freed after upload, so the pixels then live only on the GPU and the bitmap
        // field reads null.
        if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    // queues the GL texture for deletion
    public void release()
    {
        // release texture
        if( textureId >= 0 )
        {
            // This only queues the handle: the GL texture stays alive until deleteQueuedTextures
            // runs, and textureId keeps its value.
            textureIdsToDelete.add(textureId);
        }

        if(loadMode == 2){
        	liveCount --;
        }
    }
    
    public int getTextureId(){
    	return textureId;
    }
}
