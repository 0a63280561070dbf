/*
 * Checks the six-value keyframes PanZoomFilter builds from a clip span, a clip index and a zoom
 * mode, and how advance moves a keyframe forward by its rates over time.
 */
package app.filter;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PanZoomFilterTest {

    @Test
    public void keyframesStartZoomedInAndAdvanceByTheirRates() {
        // zoom mode 1 alternates zooming in and out by 0.16 over the clip span
        float[] first = PanZoomFilter.buildKeyframe(4f, 0, 1);
        assertArrayEquals(new float[]{0, 0, 1.16f, 0, 0, 0.04f}, first, 1e-5f);
        float[] second = PanZoomFilter.buildKeyframe(4f, 1, 1);
        assertArrayEquals(new float[]{0, 0, 1.16f, 0, 0, -0.04f}, second, 1e-5f);
        // mode 3 pans left
        assertArrayEquals(new float[]{0, 0, 1.24f, -0.06f, 0, 0}, PanZoomFilter.buildKeyframe(4f, 0, 3), 1e-5f);
        // Advancing the second keyframe by 2 s gives a zoom of 1.16 + 2 × -0.04 = 1.08, while the
        // rate of -0.04 stays as it was.
        assertArrayEquals(new float[]{0, 0, 1.08f, 0, 0, -0.04f}, PanZoomFilter.advance(second, 2f), 1e-5f);
    }
}
