package app.scroller;

import android.annotation.TargetApi;
import android.content.Context;

/** Scroller used from API 14 on; computes the offset directly. */
@TargetApi(14)
public class IcsScroller extends OverScrollerCompat {

    public IcsScroller(Context context) {
        super(context);
    }

    /**
     * Call this when you want to know the new location.  If it returns true, the animation is not yet finished.
     */
    @Override
    public boolean computeScrollOffset() {
        // Overrides the parent so the needsSettle pre-step is skipped on this API level.
        return scroller.computeScrollOffset();
    }
}
