/*
 * Checks how camera sizes are chosen. A comparator sorts sizes largest first. A preview pick
 * prefers sizes with the screen's aspect ratio and, among those, the height nearest the screen's
 * short side. A pick bounded by a box drops sizes that are too large before it applies the same
 * shape rule.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class CameraUtilTest {

    /**
     * Reads the arguments as width and height pairs; an odd count would throw at wh[i + 1].
     */
    private static List<Size> sizes(int... wh) {
        List<Size> sizes = new ArrayList<>();
        for (int i = 0; i < wh.length; i += 2) {
            sizes.add(new Size(wh[i], wh[i + 1]));
        }
        return sizes;
    }

    @Test
    public void sizesOfTheScreensShapeWinAndTheNearestHeightOtherwise() {
        List<Size> camera = sizes(640, 480, 1920, 1080, 1280, 720, 800, 600);
        // A comparator built with -1 sorts in descending order.
        Collections.sort(camera, new CameraSizeComparator(-1));
        // largest first
        assertEquals("1920x1080", camera.get(0).toString());
        assertEquals("640x480", camera.get(3).toString());
        // a 16:9 screen held upright: the 16:9 size nearest its short side
        assertEquals("1920x1080", CameraUtil.getOptimalPreviewSize(camera, 1080, 1920).toString());
        assertEquals("1280x720", CameraUtil.getOptimalPreviewSize(camera, 720, 1280).toString());
        // within a box: too large sizes are out, the shape still counts
        assertEquals("1280x720", CameraUtil.getOptimalSizeWithin(camera, 1600, 900).toString());
        // 1000x750 is 4:3, and both 800x600 and 640x480 fit inside it with that shape; the larger
        // one, 800x600, is chosen.
        assertEquals("800x600", CameraUtil.getOptimalSizeWithin(camera, 1000, 750).toString());
        // no size of the shape: the nearest height, whatever its shape
        assertEquals("800x600", CameraUtil.getOptimalPreviewSize(camera, 2560, 600).toString());
    }
}
