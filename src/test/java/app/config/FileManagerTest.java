/*
 * Checks how FileManager names export files. A null context gives an empty name, and a given base
 * name is used as it stands. Otherwise a language-dependent name is built around a 17-digit stamp,
 * and under Chinese it also carries a running export number.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    @Test
    public void outputNamesFollowTheLanguage() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", FileManager.buildOutputFileName(null, ".mp4", null));
        assertEquals("last.mp4", FileManager.buildOutputFileName(context, ".gif", "last"));
        // With no base name the English form wraps the 17-digit stamp in fixed text and ends with
        // the extension passed.
        String name = FileManager.buildOutputFileName(context, ".mp4", null);
        assertTrue(name, name.matches("Video_\\d{17}_by_videoshow\\.mp4"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseNamesCarryTheExportNumber() {
        Context context = RuntimeEnvironment.getApplication();
        // Under the zh-rCN qualifier each call raises a counter that is written into the name, so
        // the first call gives 1 and the second gives 2. The count therefore persists between
        // calls within the test.
        String first = FileManager.buildOutputFileName(context, ".mp4", null);
        assertTrue(first, first.matches("\u4e50\u79c0\u89c6\u9891\u7b2c1\u90e8_\\d{17}\\.mp4"));
        String second = FileManager.buildOutputFileName(context, ".mp4", null);
        assertTrue(second, second.matches("\u4e50\u79c0\u89c6\u9891\u7b2c2\u90e8_\\d{17}\\.mp4"));
    }
}
