/*
 * Looks up views by id inside whichever root it was built with, either a View or an Activity. A
 * lookup can first be narrowed to a parent view.
 */
package app.ui2;

import android.app.Activity;
import android.view.View;

final class ViewFinder {

    private View view;
    private Activity activity;

    public ViewFinder(View v) {
        this.view = v;
    }

    public ViewFinder(Activity v) {
        this.activity = v;
    }

    public View findView(int id) {
        if (view != null) {
            return view.findViewById(id);
        } else if (activity != null) {
            return activity.findViewById(id);
        }

        return null;
    }

    public View findNestedView(int id, int parentId) {
        // If parentId is zero or less, or the parent is not found, the search falls back to the
        // whole root.
        View parent = parentId > 0 ? findView(parentId) : null;
        return parent != null ? parent.<View> findViewById(id) : findView(id);
    }

    public View findByPair(IntPair pair) {
        return findNestedView(pair.childId, pair.parentId);
    }
}
