package app.scroller;

import android.content.Context;
import android.widget.Scroller;

/** Scroller backed by {@link Scroller}; the overscroll distances are ignored. */
public class LegacyScroller extends ScrollerCompat {

    private final Scroller scroller;

    public LegacyScroller(Context context) {
        // Scroller has no overscroll, so flings stop hard at the bounds.
        this.scroller = new Scroller(context);
    }

    /**
     * Call this when you want to know the new location.  If it returns true, the animation is not yet finished.
     */
    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY,
                      int minX, int maxX, int minY, int maxY, int overX, int overY) {
        // overX and overY are dropped here because Scroller.fling takes only the eight bound
        // arguments.
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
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
