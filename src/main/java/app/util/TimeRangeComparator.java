/*
 * Comparator for sorting FxVolumeEntity segments on the timeline.
 */
package app.util;

import java.util.Comparator;

import model.FxVolumeEntity;

/**
 * Orders volume segments by start time, then end time. order 1 sorts ascending, any other value
 * descending.
 */
public class TimeRangeComparator implements Comparator<FxVolumeEntity> {
    private int order;

    public TimeRangeComparator(int order) {
        this.order = order;
    }

    @Override
    public int compare(FxVolumeEntity e1, FxVolumeEntity e2) {
        int result = Integer.compare(e1.startTime, e2.startTime);
        if (result == 0) {
            // Tie-break on end time: with both starting at 1000, an end of 2000 sorts before 3000
            // when ascending.
            result = Integer.compare(e1.endTime, e2.endTime);
        }
        return order == 1 ? result : -result;
    }
}
