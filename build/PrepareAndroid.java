/*
 * Builds the class folders and resource files that an Android app needs for a plain Maven and
 * Robolectric build. It reads the main and test AAR lists and drops from the test list any AAR
 * already in the main list. For each main AAR it copies the classes out and unpacks its res
 * folder, adding one "-S" folder to the aapt command at a time. aapt runs only once every main AAR
 * has been handled, and the properties file is written only after aapt exits with 0.
 */
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec-maven-plugin) in generate-sources: Maven puts no AAR on a class path,
 * so this expands each AAR's classes into target/classes (test-only AARs into target/test-classes),
 * runs Debian's aapt over the app's res and the libraries' res to write R and the resource table,
 * and points Robolectric at the result.
 * Arguments: the target folder and the folder for the generated R sources.
 */
public class PrepareAndroid {
    /**
     * Passed to aapt with -I, so app and library resources can refer to the framework's own
     * resources.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Captures the manifest's package attribute; package="com.example.lib" gives com.example.lib.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        // The properties file written at the end holds paths built from these, so they are made
        // absolute here.
        Path target = Paths.get(args[0]).toAbsolutePath();
        Path gen = Paths.get(args[1]).toAbsolutePath();
        Set<String> main = paths(target.resolve("aars-main.txt"));
        Set<String> test = paths(target.resolve("aars-test.txt"));
        // An AAR on both lists is handled only as a main AAR, so its classes go to target/classes
        // and its res reaches aapt just once.
        test.removeAll(main);

        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(), "-S", "src/main/res"));
        // A TreeSet sorts the packages and drops repeats, so --extra-packages comes out the same
        // on each run.
        Set<String> rPackages = new TreeSet<>();
        for (String aar : main) {
            // "/repo/foo.aar" becomes "foo", the name of its unpack folder.
            String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
            try (ZipFile zip = new ZipFile(aar)) {
                ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
                Matcher m = PACKAGE.matcher(new String(zip.getInputStream(manifest).readAllBytes(), StandardCharsets.UTF_8));
                // Empty when the manifest has no package attribute.
                String pkg = m.find() ? m.group(1) : "";
                // androidx AARs give classes only: their res clashes with the support library's
                boolean androidx = pkg.startsWith("androidx.");
                // expandClasses is called first, so androidx classes are still copied; with the
                // operands swapped, androidx AARs would lose their classes.
                if (expandClasses(zip, target.resolve("classes"), pkg) && !androidx) {
                    rPackages.add(pkg);
                }
                Path res = target.resolve("aars").resolve(name);
                // Here !androidx comes first, so nothing is unpacked for androidx AARs.
                if (!androidx && unpackRes(zip, res)) {
                    command.add("-S");
                    // unpackRes keeps the "res/" prefix of each entry, so the folder given to aapt
                    // is <name>/res.
                    command.add(res.resolve("res").toString());
                }
            }
        }
        for (String aar : test) {
            try (ZipFile zip = new ZipFile(aar)) {
                // A null package skips the R scan, and the result is ignored.
                expandClasses(zip, target.resolve("test-classes"), null);
            }
        }
        if (!rPackages.isEmpty()) {
            command.add("--extra-packages");
            // The packages are joined with ':', for example "a.b:c.d".
            command.add(String.join(":", rPackages));
        }
        Files.createDirectories(gen);
        // inheritIO sends aapt's output into the build log.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            // A nonzero exit stops the build, and the message shows the full command.
            throw new IllegalStateException("aapt failed: " + String.join(" ", command));
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The app's own manifest is given as the merged manifest, and R is looked up in the app's
        // package.
        Files.writeString(config,
                "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                        + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                        + "android_custom_package=edu.soldelix.cs.dartnets.myrun5\n");
    }

    /**
     * Reads the whole file, trims the trailing newline and splits on File.pathSeparator. Empty
     * pieces are skipped, so an empty file gives an empty set. Repeats collapse and the listed
     * order is kept.
     */
    static Set<String> paths(Path file) throws IOException {
        Set<String> set = new LinkedHashSet<>();
        for (String p : Files.readString(file).trim().split(File.pathSeparator)) {
            if (!p.isEmpty()) set.add(p);
        }
        return set;
    }

    /** Expands classes.jar and libs/*.jar into dir; tells whether the classes read pkg's R. */
    static boolean expandClasses(ZipFile aar, Path dir, String pkg) throws IOException {
        // "com.example.lib" becomes "com/example/lib/R". A null package means no scan.
        String rPrefix = pkg == null ? null : pkg.replace('.', '/') + "/R";
        boolean readsR = false;
        for (ZipEntry jar : Collections.list(aar.entries())) {
            String n = jar.getName();
            // Only classes.jar and jars directly or deeper under libs/ are read; every other entry
            // is skipped.
            if (!n.equals("classes.jar") && !(n.startsWith("libs/") && n.endsWith(".jar"))) continue;
            try (ZipInputStream in = new ZipInputStream(aar.getInputStream(jar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                    byte[] cls = in.readAllBytes();
                    // Entry names keep their package folders. Files.write truncates existing
                    // files, so a later jar with the same class path replaces the earlier copy.
                    Path to = dir.resolve(e.getName());
                    Files.createDirectories(to.getParent());
                    Files.write(to, cls);
                    if (rPrefix != null) {
                        // ISO_8859_1 maps each byte to one char, so class names in the constant
                        // pool show up as plain substrings. A use of R$string shows as
                        // "com/example/lib/R$", and a type descriptor shows as
                        // "com/example/lib/R;".
                        String text = new String(cls, StandardCharsets.ISO_8859_1);
                        readsR |= text.contains(rPrefix + "$") || text.contains(rPrefix + ";");
                    }
                }
            }
        }
        // True if any class in any of the jars matched.
        return readsR;
    }

    /** Unpacks the AAR's res folder under dir; tells whether it had one. */
    static boolean unpackRes(ZipFile aar, Path dir) throws IOException {
        boolean any = false;
        for (ZipEntry e : Collections.list(aar.entries())) {
            if (e.isDirectory() || !e.getName().startsWith("res/")) continue;
            Path to = dir.resolve(e.getName());
            Files.createDirectories(to.getParent());
            // REPLACE_EXISTING lets a rerun overwrite files left by an earlier build.
            Files.copy(aar.getInputStream(e), to, StandardCopyOption.REPLACE_EXISTING);
            any = true;
        }
        // False when the AAR has no files under res/, so the caller adds no -S for it.
        return any;
    }
}
