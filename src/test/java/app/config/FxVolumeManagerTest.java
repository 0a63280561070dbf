/*
 * Checks how FxVolumeManager lowers a video's volume under music, voice and sound-effect ranges.
 * Each range is added with a type number, and the check asks for a type, with a fallback volume
 * for times that no range covers. The test also checks how clearAll changes the entry count.
 */
package app.config;

import static org.junit.Assert.assertEquals;

import model.FxVolumeEntity;

import org.junit.Test;

public class FxVolumeManagerTest {

    private static FxVolumeEntity range(int start, int end, int volume) {
        FxVolumeEntity entity = new FxVolumeEntity();
        entity.startTime = start;
        entity.endTime = end;
        entity.volume = volume;
        return entity;
    }

    @Test
    public void videoVolumeUnderMusicVoiceAndSoundRanges() {
        FxVolumeManager manager = new FxVolumeManager();
        // Types 2, 3 and 4 are music, voice and sound effect, as the cases below show. Times are
        // in milliseconds, and volume runs out of 100.
        manager.addEntry(range(0, 1000, 30), 2);
        manager.addEntry(range(500, 2000, 60), 3);
        manager.addEntry(range(2500, 3000, 10), 4);
        // music only: the video keeps 100 - 30
        assertEquals(70, manager.getVideoVolume(200, 1, 50));
        // music and voice: the lower of the two
        assertEquals(40, manager.getVideoVolume(800, 1, 50));
        // voice only, end inclusive
        assertEquals(40, manager.getVideoVolume(2000, 1, 50));
        // sound effect only
        assertEquals(90, manager.getVideoVolume(2600, 1, 50));
        // nothing covers the time, or the type asked has no range there
        assertEquals(50, manager.getVideoVolume(2200, 1, 50));
        assertEquals(50, manager.getVideoVolume(200, 3, 50));
        assertEquals(3, manager.getTotalCount());
        manager.clearAll();
        // After clearAll the count reads 1, not 0.
        assertEquals(1, manager.getTotalCount());
    }
}
