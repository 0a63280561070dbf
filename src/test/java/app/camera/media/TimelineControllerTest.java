/*
 * Checks that TimelineController turns a MediaDatabase's clips into a Project timeline. The test
 * builds a database holding an image and then a video that carries a transition, and hands it to
 * the controller. It then reads the timeline back and checks clip types, trims, durations, where
 * the transition falls, the total length, the effect count and the lookups by time and index.
 * Database times are in milliseconds and the timeline's are in seconds, so each expected value is
 * the stored one divided by 1000.
 */
package app.camera.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fx.MediaType;

import java.util.ArrayList;

import model.Project;
import model.VideoClip;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimelineControllerTest {

    /**
     * The path is derived from the duration, so clips of different durations get different paths.
     * The start and end times are the trim points in milliseconds inside a file of the given
     * duration.
     */
    private static MediaClip clip(int mediaType, int duration, int start, int end) {
        MediaClip clip = new MediaClip();
        clip.path = "/sdcard/DCIM/clip" + duration;
        clip.mediaType = mediaType;
        clip.duration = duration;
        clip.startTime = start;
        clip.endTime = end;
        return clip;
    }

    @Test
    public void timelineFromAMediaDatabase() {
        MediaDatabase database = new MediaDatabase("/sdcard/work", "/sdcard/tmp");
        // mediaType 1 comes back as an Image clip and 0 as a Video clip, as the type asserts below
        // show. The image is untrimmed, 0 to 3000 ms, so it fills 0 to 3 s of the timeline.
        database.getClipArray().add(clip(1, 3000, 0, 3000));
        MediaClip video = clip(0, 5000, 1000, 4000);
        video.fxTransEntityNew = new org.dradelor.videoeditor.database.FxTransEntityNew();
        video.fxTransEntityNew.transId = 2;
        video.fxTransEntityNew.duration = 1f;
        database.getClipArray().add(video);

        TimelineController controller = new TimelineController(RuntimeEnvironment.getApplication(), null, null);
        controller.setMediaDatabase(database);
        Project project = controller.getTimelineData();

        ArrayList<VideoClip> clips = project.getVideoClips();
        assertEquals(2, clips.size());
        assertEquals(MediaType.Image, clips.get(0).type);
        assertFalse(clips.get(0).hasEffect);
        VideoClip second = clips.get(1);
        assertEquals(MediaType.Video, second.type);
        // The trim start of 1000 ms becomes 1 s. The duration is endTime minus startTime, 4000 -
        // 1000 = 3000 ms = 3 s, not the file's 5000 ms.
        assertEquals(1f, second.trimStartTime, 1e-6f);
        assertEquals(3f, second.duration, 1e-6f);
        assertTrue(second.hasEffect);
        // the transition starts where the image ends and runs over the video's first second
        assertEquals(3f, second.gVideoClipStartTime, 1e-6f);
        assertEquals(6f, second.gVideoClipEndTime, 1e-6f);
        // The total is 3 s of image plus 3 s of video, so the transition overlaps the clips and
        // adds no length of its own.
        assertEquals(6f, project.getTotalDuration(), 1e-6f);
        assertEquals(3, project.getTimelineEffects().size());
        // 2.9 s still falls inside the image's 0 to 3 s span, and 4 s falls inside the video's 3
        // to 6 s span.
        assertEquals(0, controller.getClipIndexAtTime(2.9f));
        assertEquals(1, controller.getClipIndexAtTime(4f));
        assertEquals(3f, controller.getClipStartTime(1), 1e-6f);
    }
}
