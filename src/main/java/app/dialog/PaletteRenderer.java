/*
 * Holds a shared table of packed color ints and a GL renderer whose surface-created, size-change
 * and per-frame callbacks are all empty. A surface that uses this renderer draws nothing of its
 * own.
 */
package app.dialog;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PaletteRenderer implements GLSurfaceView.Renderer {
    /**
     * Holds 38 entries. The field is public and not final, so any write to it is seen by every
     * reader.
     */
    public static int[] colorTable = {-1, -1206377, -1546393, -2014654, -1835008, -6351338, -9306112, -1347, -1055115,
            -1910962, -3687639, -5726956, -8752629, -9253539, -11152328, -15354862, -15431889, -13515134, -14440310,
            -16614047, -7087635, -10762524, -15357486, -13929274, -16102243, -15261761, -16249471, -4422931, -6073114,
            -8116524, -8844377, -1289595, -1299105, -3405508, -16777216, -2631721, -5658199, -8750470};

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }

}
