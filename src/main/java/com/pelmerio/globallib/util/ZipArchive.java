/*
 * Writes files and folder trees into a zip archive and unpacks a zip archive into a folder.
 * compress walks each given item, recursing through addDirectory for folders and streaming regular
 * files through addFile, so entry names are paths relative to the parent of each given item, with
 * folder entries ending in a slash. extract reads entries in order, checks that each resolved path
 * stays within the target folder, creates folders, copies file bytes and reports each written file
 * to an optional listener. Errors reading a single file are printed, not thrown.
 */
package com.pelmerio.globallib.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipArchive {

    public interface OnExtractListener {
        void onExtractFile(File file);
    }

    public ZipArchive() {
    }

    /**
     * The file is opened before its entry is added, so a file that cannot be opened gets no entry.
     * Any failure is printed and compression goes on with the next item. ZipOutputStream closes
     * this entry when the next putNextEntry call is made or when the stream is closed.
     */
    private void addFile(ZipOutputStream stream, File file, String relativePath) {
        try {
            byte[] buffer = new byte[4096];
            int count;
            try (FileInputStream fileInputStream = new FileInputStream(file);
                 BufferedInputStream input = new BufferedInputStream(fileInputStream, 4096)) {
                stream.putNextEntry(new ZipEntry(relativePath));
                while ((count = input.read(buffer, 0, 4096)) != -1)
                    stream.write(buffer, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * relativePath already ends in a slash, so each child path is relativePath plus the name. For
     * example, folder a holding b/c.txt yields a/, a/b/ and a/b/c.txt. listFiles returns null when
     * the folder cannot be listed, and the folder then stays an empty entry.
     */
    private void addDirectory(ZipOutputStream stream, File folder, String relativePath) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) return;

        for (File file : files)
            if (file.isDirectory()) {
                String rPath = relativePath + file.getName() + "/";

                // An explicit entry for each folder keeps empty folders in the archive.
                stream.putNextEntry(new ZipEntry(rPath));

                addDirectory(stream, file, rPath);
            } else addFile(stream, file, relativePath + file.getName());
    }

    public void compress(File[] dirOrFileArray, File toArchiveFile) throws IOException {
        // Closing the stream writes the archive's central directory. An IOException from opening
        // the target or adding a folder entry reaches the caller.
        try (ZipOutputStream stream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(toArchiveFile)))) {
            for (File file : dirOrFileArray)
                if (file.isDirectory()) {
                    String rPath = file.getName() + "/";

                    stream.putNextEntry(new ZipEntry(rPath));

                    addDirectory(stream, file, rPath);
                } else addFile(stream, file, file.getName());
        }
    }

    /**
     * Same as the three-argument form with no listener.
     */
    public void extract(File extractFolder, File archiveFile) {
        extract(extractFolder, archiveFile, null);
    }

    /**
     * The listener is called after each regular file that was written and never for folders.
     * Errors are printed and not thrown. Extraction then stops, and files already written stay on
     * disk.
     */
    public void extract(File extractFolder, File archiveFile, OnExtractListener onExtractListener) {
        try {
            FileInputStream in = new FileInputStream(archiveFile);
            ZipInputStream stream = new ZipInputStream(new BufferedInputStream(in));
            try {
                ZipEntry entry;
                while ((entry = stream.getNextEntry()) != null) {
                    // Entry names are taken as paths relative to the extract folder.
                    File outputFile = new File(extractFolder, entry.getName());

                    // Reject entries that would be written outside the extract folder
                    String folderPath = extractFolder.getCanonicalPath();
                    String outputPath = outputFile.getCanonicalPath();
                    // Appending the separator keeps a sibling such as /data/out2 from matching the
                    // folder /data/out. An entry named ../x resolves outside the folder and
                    // throws, and the outer catch prints it and ends the loop.
                    if (!outputPath.equals(folderPath) && !outputPath.startsWith(folderPath + File.separator)) throw new SecurityException();

                    if (entry.isDirectory()) outputFile.mkdirs();
                    else {
                        // An archive may list a file without an entry for its folder.
                        outputFile.getParentFile().mkdirs();
                        try {
                            byte[] data = new byte[4096];
                            int count;
                            try (FileOutputStream out = new FileOutputStream(outputFile)) {
                                // read returns -1 at the end of the current entry, not of the
                                // archive, so only this entry's bytes are copied.
                                while ((count = stream.read(data)) != -1) {
                                    out.write(data, 0, count);
                                }
                            }

                            if (onExtractListener != null) onExtractListener.onExtractFile(outputFile);
                        } catch (IOException e) {
                            // A failure writing one file is printed, and the loop moves on to the
                            // next entry.
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // Any other failure, including the SecurityException above, ends the loop here.
                e.printStackTrace();
            }

            // This is reached whether the loop finished or was stopped by the catch above, so the
            // archive file is closed in both cases.
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
