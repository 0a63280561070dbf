package app.binding;

import android.view.View;

/**
 * View lookup for the generated-style bindings.
 */
public class ViewBinder {

    /** The view with the id inside root (root itself included), or null. */
    public static <T extends View> T findChildView(View root, int id) {
        return root.findViewById(id);
    }
}
