/*
 * Takes TARGET_DIR as its only argument and treats its parent as the project root. Each AAR is
 * unpacked in sorted order and its jars are extracted into the class output. Any AAR holding
 * resources also has its short id tags rewritten, and its res directory and manifest package are
 * appended to one aapt command. That command runs once after the loop, and a non-zero exit stops
 * the build before the properties file is written.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec-maven-plugin) before compiling: unpacks each AAR that
 * maven-dependency-plugin copied to target/aars, puts its classes into target/classes so they are on
 * the compile and test class path, links the app's and the AARs' resources with Debian's aapt into
 * R sources and a resource APK, and writes the test_config.properties Robolectric reads.
 * Usage: java build/AndroidBuild.java TARGET_DIR
 */
public class AndroidBuild {
    /**
     * Passed to aapt with -I, so app and AAR resources can refer to framework resources while
     * linking.
     */
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    /**
     * Matches only a self-closing id element whose sole attribute is a double-quoted name;
     * whitespace before the closing slash is allowed.
     */
    static final Pattern ID_TAG = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");

    public static void main(String[] args) throws Exception {
        // Made absolute so every path handed to aapt and written into the properties file is
        // absolute.
        Path target = Path.of(args[0]).toAbsolutePath();
        Path project = target.getParent();
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path unpacked = target.resolve("aar");

        // Under aapt's rules, -f overwrites outputs and -m writes R sources into package
        // directories under -J. Among several -S directories the earlier one wins, so the app's
        // own res overrides any AAR, and --auto-add-overlay lets later directories add resources
        // the earlier ones lack.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", project.resolve("src/main/res").toString()));
        // Colon-separated list for --extra-packages; each AAR with resources adds its manifest
        // package so an R class is generated for it too.
        StringBuilder extraPackages = new StringBuilder("com.pelmerio.globallib");

        List<Path> aars;
        try (Stream<Path> files = Files.list(target.resolve("aars"))) {
            // Sorting fixes the order: later jars overwrite same-named classes, and earlier -S
            // directories take precedence.
            aars = files.filter(f -> f.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            Path dir = unpacked.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
            unzip(Files.newInputStream(aar), dir);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                    libs.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            for (Path jar : jars) unzip(Files.newInputStream(jar), classes);

            Path res = dir.resolve("res");
            // Only res trees holding at least one regular file are linked; an empty or missing res
            // adds neither -S nor a package.
            if (Files.isDirectory(res) && hasFiles(res)) {
                fixIdTags(res);
                command.add("-S");
                command.add(res.toString());
                // A missing manifest makes readString throw and fails the build; a manifest
                // without a package attribute is still linked but adds no extra package.
                Matcher m = PACKAGE.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) extraPackages.append(':').append(m.group(1));
            }
        }

        Path gen = Files.createDirectories(target.resolve("generated-sources/r"));
        Path apk = target.resolve("resources.ap_");
        Path assets = project.resolve("src/main/assets");
        command.addAll(List.of("-A", assets.toString(), "-I", FRAMEWORK_RES, "-J", gen.toString(),
                "-F", apk.toString(), "--custom-package", "com.pelmerio.bfnotes",
                "--extra-packages", extraPackages.toString()));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed: " + command);

        // The custom package written here is the same as --custom-package above, and the resource
        // APK is the -F output.
        Path config = Files.createDirectories(target.resolve("test-classes/com/android/tools"))
                .resolve("test_config.properties");
        Files.writeString(config, "android_resource_apk=" + apk + "\n"
                + "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_custom_package=com.pelmerio.bfnotes\n");
    }

    /**
     * Walks recursively, so a res tree containing only empty subdirectories counts as having no
     * files.
     */
    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> files = Files.walk(dir)) {
            return files.anyMatch(Files::isRegularFile);
        }
    }

    /** aapt 10 rejects the short form {@code <id name="x"/>} that newer AARs use. */
    static void fixIdTags(Path res) throws IOException {
        List<Path> values;
        try (Stream<Path> files = Files.walk(res)) {
            // Keeps XML files whose immediate parent folder name starts with values, such as
            // values or values-night.
            values = files.filter(f -> f.getParent().getFileName().toString().startsWith("values")
                    && f.toString().endsWith(".xml")).toList();
        }
        for (Path file : values) {
            String xml = Files.readString(file, StandardCharsets.UTF_8);
            // For example <id name="x"/> becomes <item type="id" name="x"/>; files without a match
            // are not rewritten.
            String fixed = ID_TAG.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>");
            if (!fixed.equals(xml)) Files.writeString(file, fixed, StandardCharsets.UTF_8);
        }
    }

    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String name = entry.getName();
                // Directory entries are skipped because parents are created per file below;
                // META-INF content and module-info.class files are never extracted.
                if (entry.isDirectory() || name.startsWith("META-INF/") || name.endsWith("module-info.class")) continue;
                Path out = dir.resolve(name).normalize();
                // Normalising and then checking the prefix drops any entry, such as ../x, that
                // would land outside dir.
                if (!out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                // Copies only the current entry's bytes; REPLACE_EXISTING lets a later jar
                // overwrite an earlier file of the same name.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
