package com.pelmerio.globallib.util;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.Stack;

@SuppressWarnings("unused")
public class FileUtils {
    /**
     * Copies the file from one place to another
     *
     * @param from file to be copied
     * @param to   target file
     * @return boolean with status of copy op
     */
    public static boolean copy(File from, File to) {
        // A missing source returns false and leaves the target untouched. An existing target is
        // truncated and overwritten, because FileOutputStream opens it that way.
        if (!from.exists()) return false;

        try (FileChannel src = new FileInputStream(from).getChannel();
             FileChannel dst = new FileOutputStream(to).getChannel()) {
            // The whole source is sent from offset 0, using the size read at this moment.
            src.transferTo(0, src.size(), dst);

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copy(String from, String to) {
        return copy(new File(from), new File(to));
    }

    /**
     * Moves the file from one place to another
     *
     * @param from file to be moved
     * @param to   target file
     * @return boolean with status of move op
     */
    public static boolean move(File from, File to) {
        // A move is a copy followed by deleting the source. The source is only removed after the
        // copy reports success, and the result reflects the copy alone, not the delete.
        boolean result = copy(from, to);

        // If source has been copied, it should be deleted.
        if (result && from.exists()) {
            //noinspection ResultOfMethodCallIgnored
            from.delete();
        }

        return result;
    }

    public static boolean move(String from, String to) {
        return move(new File(from), new File(to));
    }

    /**
     * A null or missing target does nothing. Folder contents are deleted depth-first, so each
     * folder is already empty when its own delete runs.
     */
    public static void delete(File target) {
        if (target == null || !target.exists()) return;

        // If the target is a folder, it must be cleared first
        // otherwise the folder cannot be removed.
        if (target.isDirectory()) {
            File[] files = target.listFiles();

            // An unreadable folder lists null; its own delete below then fails.
            if (files != null) for (File file : files) {
                delete(file); // recursive call
            }
        }

        //noinspection ResultOfMethodCallIgnored
        target.delete();
    }

    public static void delete(String target) {
        delete(new File(target));
    }

    /**
     * Only folders are counted and plain files are ignored. Example: a/ holds b/, which holds c/.
     * Counting from a/ gives 1 without recursion and 2 with it. An unreadable path or a plain file
     * gives 0.
     */
    public static int countDirs(File path, boolean recursive) {
        File[] files = path.listFiles();

        // If the path is not a readable folder
        if (files == null) return 0;

        int total = 0;
        for (File f : files) {
            // Only folders are counted
            if (f.isDirectory()) {
                if (recursive) // the folder itself plus the folders found inside it
                    total += 1 + countDirs(f, true);
                else
                    total++;
            }
        }

        return total;
    }

    /**
     * The walk uses an explicit stack, so deep trees don't grow the call stack. Only file lengths
     * are summed. A plain file returns its own length, and a missing path returns 0. Folders whose
     * listing is null are skipped.
     */
    public static long getSize(File source) {
        if (source == null) return 0;
        if (source.isFile()) return source.length();

        long size = 0;
        Stack<File> dirs = new Stack<>();
        dirs.push(source);

        while (!dirs.isEmpty()) {
            File[] files = dirs.pop().listFiles();

            if (files == null) continue;

            for (File file : files) {
                if (file.isDirectory()) {
                    dirs.push(file);
                } else {
                    size += file.length();
                }
            }
        }

        return size;
    }

    /**
     * Returns "" when the file cannot be opened or read, so an empty file and a failure look the
     * same to the caller.
     */
    public static String readFile(String path) {
        String text = "";

        try {
            FileInputStream input = new FileInputStream(path);
            text = readFile(input);

            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Decodes with the platform default charset and returns whatever was read before an
     * IOException.
     */
    public static String readFile(InputStream inputStream) {
        String text = "";

        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

        try {
            StringBuilder sbStr = new StringBuilder();
            char[] readBuffer = new char[4096];
            int bufferLength;

            // read returns -1 at the end of the stream, which stops the loop.
            while ((bufferLength = in.read(readBuffer, 0, 4096)) > 0) {
                sbStr.append(readBuffer, 0, bufferLength);
            }

            text = sbStr.toString();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Replaces any existing file at path. Failures are only printed.
     */
    public static void writeStringToFile(String path, String text) {
        try (FileWriter fstream = new FileWriter(path);
             BufferedWriter out = new BufferedWriter(fstream)) {
            out.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeByteArrayToFile(String path, byte[] data) {
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path))) {
            bos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes files at every depth but keeps every folder, so the tree structure stays. Returns
     * true also when the path is missing or is not a folder.
     */
    public static boolean emptyDirs(String folderPath) {
        try {
            File folder = new File(folderPath);
            if (folder.exists() && folder.isDirectory()) {
                File[] files = folder.listFiles();

                for (File f : files) {
                    if (f.isDirectory()) {
                        emptyDirs(f.getPath());
                    } else if (f.isFile()) {
                        //noinspection ResultOfMethodCallIgnored
                        f.delete();
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Counting restarts from the original name on each try. Example: "a.txt" becomes "a (1).txt",
     * then "a (2).txt". The regex matches from the first dot, so "a.tar.gz" becomes "a
     * (1).tar.gz", and "a" becomes "a (1)". Only existing files count as taken; a folder with the
     * same name does not.
     */
    public static File getUniqueFilename(String filename, String parent) {
        File checkFile = new File(parent, filename);
        int count = 1;

        while (checkFile.isFile()) {
            checkFile = new File(parent, filename.replaceFirst("(\\..+)?$", " (" + count + ")$1"));
            count++;
        }

        return checkFile;
    }

    /**
     * Opening and closing the asset is the probe, and any IOException counts as "not there".
     */
    public static boolean assetExists(Context context, String name) {
        boolean exists;
        InputStream stream;

        try {
            stream = context.getAssets().open(name);
            stream.close();

            exists = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            exists = false;
        } catch (IOException e) {
            e.printStackTrace();
            exists = false;
        }

        return exists;
    }

    /**
     * Uses 1024-based units. The number is formatted with the default locale, so the decimal
     * separator may be a comma.
     */
    public static String formatBytes(long totalBytes) {
        if (totalBytes <= 0) return "0 bytes";

        final String[] units = {"bytes", "KB", "MB", "GB", "TB"};

        // digitGroups is floor(log1024(bytes)). Example: 1536 gives log 1.06, so group 1 and "1.50
        // KB". 1023 gives group 0 and "1023.00 bytes".
        int digitGroups = (int) (Math.log10(totalBytes) / Math.log10(1024));

        return String.format("%.2f", totalBytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
}
