/*
 * Checks FileUtils against a temporary folder. It covers extension parsing, directory creation,
 * file size, copy, read, listing and recursive delete. It also covers how sizes, durations and
 * gigabytes are formatted. Missing files give soft results, 0 or null, rather than exceptions.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void extensionsComeFromTheFileNameOnly() {
        assertEquals("mp4", FileUtils.getExtension("/a/b.c/clip.mp4"));
        // A dot in a folder name is not taken as an extension. A bare file name gives an empty
        // extension, and removeExtension leaves the path unchanged.
        assertEquals("", FileUtils.getExtension("/a/b.c/clip"));
        assertEquals("/a/b.c/clip", FileUtils.removeExtension("/a/b.c/clip"));
        assertEquals("/a/b.c/clip", FileUtils.removeExtension("/a/b.c/clip.jpg"));
    }

    @Test
    public void sizesCopiesAndDeletes() throws Exception {
        // Neither x nor y exists yet, so makeDirs has to create the parent directory as well.
        String dir = new File(tmp.getRoot(), "x/y").getPath();
        assertTrue(FileUtils.makeDirs(dir));
        String src = dir + "/a.txt";
        try (FileOutputStream out = new FileOutputStream(src)) {
            out.write("hello".getBytes("UTF-8"));
        }
        assertEquals(5, FileUtils.getFileSize(src));
        // A missing file has size 0 rather than causing an error.
        assertEquals(0, FileUtils.getFileSize(dir + "/missing"));
        // The target folder z does not exist, so copyFile has to create the target's parent.
        assertTrue(FileUtils.copyFile(src, tmp.getRoot() + "/z/b.txt"));
        assertEquals("hello", FileUtils.readFile(tmp.getRoot() + "/z/b.txt"));
        // A missing file gives null from readText, while getFileSize gives 0 for it.
        assertNull(FileUtils.readText(dir + "/missing"));

        ArrayList<String> paths = new ArrayList<>(), names = new ArrayList<>();
        FileUtils.collectFiles(paths, names, dir, false);
        assertEquals(Collections.singletonList(src), paths);
        // Names are collected as base names without the extension, in the same order as the paths.
        assertEquals(Collections.singletonList("a"), names);

        // Deleting x removes y and a.txt beneath it as well, so the delete is recursive.
        assertTrue(FileUtils.deleteFile(tmp.getRoot() + "/x"));
        assertFalse(FileUtils.exists(src));
    }

    @Test
    public void formatsSizesDurationsAndDates() {
        // 1536 / 1024 = 1.5, printed with two decimals.
        assertEquals("1.50", FileUtils.formatSize(1536, 1024));
        // 65999 ms is 65 s once the fraction of a second is dropped, so the result is 01:05 and
        // not 01:06.
        assertEquals("01:05", FileUtils.formatDuration(65_999));
        // 1073741824 bytes is 2^30, which counts as one gigabyte here.
        assertEquals(2.0, FileUtils.toGB(2L * 1073741824L), 0.0);
    }
}
