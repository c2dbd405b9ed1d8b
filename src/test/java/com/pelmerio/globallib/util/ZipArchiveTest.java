/*
 * Round-trips a folder tree and a single file through ZipArchive, then extracts a hand-built
 * archive holding a ".." entry. Each source lands under its own name at the top of the archive,
 * and empty folders come back as folders. The extract callback sees files but not folders.
 * Extraction writes entries in order, returns normally at the escaping entry and writes nothing
 * after it.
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
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipArchiveTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void zipsAndUnzipsATree() throws Exception {
        File src = new File(activity.getFilesDir(), "photos");
        // This empty folder must come back as a directory.
        assertTrue(new File(src, "empty").mkdirs());
        assertTrue(new File(src, "sub").mkdirs());
        FileUtils.writeStringToFile(new File(src, "sub/a.txt").getPath(), "alpha");
        File note = new File(activity.getFilesDir(), "note.txt");
        FileUtils.writeStringToFile(note.getPath(), "beta");
        File archive = new File(activity.getCacheDir(), "backup.zip");

        new ZipArchive().compress(new File[]{src, note}, archive);
        File out = new File(activity.getCacheDir(), "out");
        assertTrue(out.mkdirs());
        List<String> extracted = new ArrayList<>();
        new ZipArchive().extract(out, archive, file -> extracted.add(file.getName()));

        assertEquals("alpha", FileUtils.readFile(new File(out, "photos/sub/a.txt").getPath()));
        assertEquals("beta", FileUtils.readFile(new File(out, "note.txt").getPath()));
        assertTrue(new File(out, "photos/empty").isDirectory());
        // Only the two files reach the callback, not the photos, sub or empty folders.
        assertEquals(2, extracted.size());
        assertTrue(extracted.contains("a.txt") && extracted.contains("note.txt"));
    }

    @Test
    public void refusesEntriesOutsideTheTargetFolder() throws Exception {
        File archive = new File(activity.getCacheDir(), "evil.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            // "sub/in.txt" comes without a "sub/" entry, as many zip tools write it.
            for (String name : new String[]{"ok.txt", "sub/in.txt", "../evil.txt", "after.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes());
            }
        }
        File out = new File(activity.getCacheDir(), "target");
        assertTrue(out.mkdirs());

        new ZipArchive().extract(out, archive);

        assertTrue(new File(out, "ok.txt").isFile());
        assertEquals("sub/in.txt", FileUtils.readFile(new File(out, "sub/in.txt").getPath()));
        // "../evil.txt" resolved from target would land in the cache folder beside it.
        assertFalse(new File(activity.getCacheDir(), "evil.txt").exists());
        assertFalse(new File(out, "after.txt").exists());
    }
}
