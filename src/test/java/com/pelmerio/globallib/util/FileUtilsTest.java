/*
 * Tests FileUtils on a small tree under the activity's files directory. The first test covers
 * copy, move, size, directory counts, byte formatting, emptying and deleting. The second checks
 * how getUniqueFilename picks a free name and how assetExists checks the app's assets.
 */
package com.pelmerio.globallib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelmerio.bfnotes.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void copiesMovesSizesAndDeletesATree() {
        File root = new File(activity.getFilesDir(), "tree");
        // Creates a and a/b. The tree then holds one.txt (5 bytes) and a/b/two.bin (1536 zero
        // bytes).
        assertTrue(new File(root, "a/b").mkdirs());
        FileUtils.writeStringToFile(new File(root, "one.txt").getPath(), "hello");
        FileUtils.writeByteArrayToFile(new File(root, "a/b/two.bin").getPath(), new byte[1536]);

        assertTrue(FileUtils.copy(new File(root, "one.txt").getPath(), new File(root, "a/copy.txt").getPath()));
        assertEquals("hello", FileUtils.readFile(new File(root, "a/copy.txt").getPath()));
        // move removes the source.
        assertTrue(FileUtils.move(new File(root, "one.txt"), new File(root, "a/b/moved.txt")));
        assertFalse(new File(root, "one.txt").exists());
        // Copying a missing source fails and creates no target.
        assertFalse(FileUtils.copy(new File(root, "one.txt"), new File(root, "x.txt")));
        assertFalse(new File(root, "x.txt").exists());

        // The size sums every file: two.bin 1536, copy.txt 5 and moved.txt 5.
        assertEquals(1536 + 5 + 5, FileUtils.getSize(root));
        // Without recursion only a counts; with recursion, a and a/b give 2.
        assertEquals(1, FileUtils.countDirs(root, false));
        assertEquals(2, FileUtils.countDirs(root, true));
        // 1536 / 1024 = 1.5, shown with two decimals. The comma swap covers locales that use a
        // comma as the decimal mark.
        assertEquals("1.50 KB", FileUtils.formatBytes(1536).replace(',', '.'));
        assertEquals("0 bytes", FileUtils.formatBytes(0));

        // Emptying deletes the files but keeps the folders: size 0, still 2 dirs.
        assertTrue(FileUtils.emptyDirs(root.getPath()));
        assertEquals(0, FileUtils.getSize(root));
        assertEquals(2, FileUtils.countDirs(root, true));
        FileUtils.delete(root.getPath());
        assertFalse(root.exists());
        // Reading a missing file yields an empty string.
        assertEquals("", FileUtils.readFile(new File(root, "a/copy.txt").getPath()));
    }

    @Test
    public void uniqueFilenameCountsFromTheOriginalName() throws Exception {
        File dir = activity.getFilesDir();
        // A free name is returned unchanged.
        assertEquals(new File(dir, "a.txt"), FileUtils.getUniqueFilename("a.txt", dir.getPath()));
        assertTrue(new File(dir, "a.txt").createNewFile());
        assertTrue(new File(dir, "a (1).txt").createNewFile());
        // The counter starts from the plain name and skips taken ones: a (1) exists, so the result
        // is a (2).
        assertEquals(new File(dir, "a (2).txt"), FileUtils.getUniqueFilename("a.txt", dir.getPath()));
        assertTrue(new File(dir, "b.tar.gz").createNewFile());
        // The counter goes before the first dot, so the whole .tar.gz is kept.
        assertEquals(new File(dir, "b (1).tar.gz"), FileUtils.getUniqueFilename("b.tar.gz", dir.getPath()));
        // A name without an extension gets the counter at its end.
        assertTrue(new File(dir, "README").createNewFile());
        assertEquals(new File(dir, "README (1)"), FileUtils.getUniqueFilename("README", dir.getPath()));
        // A folder of that name is not taken.
        assertTrue(new File(dir, "c.txt").mkdir());
        assertEquals(new File(dir, "c.txt"), FileUtils.getUniqueFilename("c.txt", dir.getPath()));

        // db_create.sql is one of the app's assets.
        assertTrue(FileUtils.assetExists(activity, "db_create.sql"));
        assertFalse(FileUtils.assetExists(activity, "none.sql"));
    }
}
