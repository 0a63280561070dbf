package scene;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import fx.FxNode;
import model.FxEffectItem;

/**
 * Holds the bitmap decoded for a text effect.
 *
 */

public class TextBitmap
{
	public String textPath;						// path of the decoded text image
	public Bitmap previewBitmap;
	public Bitmap bitmap;						// the decoded text bitmap
	public FxNode style;				// contains the style that was used
	public int type;
	public boolean dirty;

	/**
	 * Reuses the given instance or creates one; the bitmap is decoded again only when it is
	 * missing, recycled or its path changed.
	 */
	public static TextBitmap update( TextBitmap textBitmap, FxEffectItem effect, FxNode style )
	{
		if( textBitmap == null )
		{
			textBitmap = new TextBitmap();
		}

		// TEXT_PATH..
		if( effect.textWhRatio > 0 )
		{
			if( textBitmap.bitmap == null || textBitmap.bitmap.isRecycled() || textBitmap.textPath == null || !textBitmap.textPath.equals( effect.textPath ))
			{
				// Frees the old native pixels before replacing them.
				if( textBitmap.bitmap != null && !textBitmap.bitmap.isRecycled() )
				{
					textBitmap.bitmap.recycle();
					textBitmap.bitmap = null;
				}

				Bitmap bitmap;
				if( !TextUtils.isEmpty( effect.textPath ) )
				{
					// decodeFile returns null for an unreadable file, so the bitmap may still be
					// null afterwards.
					bitmap = BitmapFactory.decodeFile(effect.textPath);
					textBitmap.textPath = effect.textPath;
				}
				else
				{
					// no text image set, use a placeholder bitmap
					bitmap = Bitmap.createBitmap( 2, 1, Bitmap.Config.ARGB_8888 );
					// An empty path stored with the placeholder stops an unchanged empty path from
					// decoding again.
					textBitmap.textPath = "";
				}
				textBitmap.bitmap = bitmap;
			}
		}

		// STYLE
		textBitmap.style = style;

		// TYPE
		textBitmap.type = effect.type;
		return textBitmap;
	}
}
