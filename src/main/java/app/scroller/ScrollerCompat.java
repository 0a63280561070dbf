/*
 * Abstract scrolling contract whose create factory picks an implementation from SDK_INT, so
 * callers never check the platform level themselves.
 */
package app.scroller;

import android.content.Context;

public abstract class ScrollerCompat {

    public static ScrollerCompat create(Context context) {
        final int version = android.os.Build.VERSION.SDK_INT;
        // For example, SDK_INT 8 gives the Scroller-backed class, 10 the OverScroller wrapper, and
        // 14 or more the IcsScroller subclass.
        if (version < 9) {
            return new LegacyScroller(context);
        } else if (version < 14) {
            return new OverScrollerCompat(context);
        } else {
            return new IcsScroller(context);
        }
    }

    public abstract boolean computeScrollOffset();

    public abstract void fling(int startX, int startY, int velocityX, int velocityY,
                               int minX, int maxX, int minY, int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract int getCurrX();

    public abstract int getCurrY();

    public abstract boolean isFinished();
}
