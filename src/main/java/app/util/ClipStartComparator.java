/*
 * Comparator for sorting MusicClip lists by gVideoStartTime.
 */
package app.util;

import java.util.Comparator;

import model.MusicClip;

/**
 * Orders music clips by their start time on the timeline. order 1 sorts ascending, any other
 * value descending.
 */
public class ClipStartComparator implements Comparator<MusicClip> {
    private int order;

    public ClipStartComparator(int order) {
        this.order = order;
    }

    @Override
    public int compare(MusicClip c1, MusicClip c2) {
        // Example: starts 2.0 and 5.0 give -1. With order 0 this becomes 1, so the later clip
        // comes first.
        int result = Float.compare(c1.gVideoStartTime, c2.gVideoStartTime);
        return order == 1 ? result : -result;
    }
}
