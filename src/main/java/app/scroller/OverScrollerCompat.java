/*
 * Adapts android.widget.OverScroller to the ScrollerCompat contract by forwarding each operation
 * to one wrapped instance, created in the constructor and kept for the object's life. Unlike the
 * Scroller-backed variant, fling passes the horizontal and vertical overscroll distances on. The
 * field is protected so the API 14 subclass can call it directly.
 */
package app.scroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

/** Scroller backed by {@link OverScroller}. */
@TargetApi(9)
public class OverScrollerCompat extends ScrollerCompat {

    protected final OverScroller scroller;
    private boolean needsSettle = false;

    public OverScrollerCompat(Context context) {
        this.scroller = new OverScroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        // While needsSettle is set, one extra animation step runs and its result is dropped;
        // clearing the flag limits this to a single call.
        if (needsSettle) {
            scroller.computeScrollOffset();
            needsSettle = false;
        }
        return scroller.computeScrollOffset();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY,
                      int minX, int maxX, int minY, int maxY, int overX, int overY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }

    @Override
    public void forceFinished(boolean finished) {
        scroller.forceFinished(finished);
    }

    @Override
    public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return scroller.getCurrY();
    }

    @Override
    public boolean isFinished() {
        return scroller.isFinished();
    }
}
