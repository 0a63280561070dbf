/*
 * Orders camera sizes, either Camera.Size or the app's Size type, by width and then by height; an
 * order of -1 in the constructor sorts largest first, any other value smallest first.
 */
package app.util;

import android.hardware.Camera;

import java.util.Comparator;

public class CameraSizeComparator implements Comparator<Object> {
    private int order;

    /**
     * -1 大->小  其他 小->大
     */
    public CameraSizeComparator(int order) {
        this.order = order;
    }

    private int compareReversed(Object o1, Object o2) {
        // Order is inverted
        return compareSizes(o2, o1);
    }

    /**
     * Returns the width difference, or the height difference when widths match: 640×480 against
     * 640×360 gives 120. Both arguments must be the same type, since o2 is cast to o1's type; any
     * other type compares as 0.
     */
    public int compareSizes(Object o1, Object o2) {
        int d1, d2;
        if (o1 instanceof Camera.Size) {
            final Camera.Size s1 = (Camera.Size) o1;
            final Camera.Size s2 = (Camera.Size) o2;
            // Width has precedence over height
            d1 = (s1.width != s2.width) ? (s1.width - s2.width) : (s1.height - s2.height);
        } else if (o1 instanceof Size) {
            final Size s1 = (Size) o1;
            final Size s2 = (Size) o2;
            d1 = (s1.getWidth() != s2.getWidth()) ? (s1.getWidth() - s2.getWidth()) : (s1.getHeight() - s2.getHeight());
        } else {
            return 0;
        }
        return d1;
    }
    @Override
    public int compare(Object o1, Object o2) {
        // With -1 the arguments are swapped, so the example above yields -120 and 640×480 sorts
        // first.
        if (order == -1) {
            return compareReversed(o1, o2);
        }
        return compareSizes(o1, o2);
    }
}
