/*
 * Prepares Android library code and resources so the app compiles and Robolectric can run. Each
 * AAR's classes are unpacked into the class output and its resources are copied out. A single aapt
 * run, whose -S list grows while the AARs are unpacked, then turns the app's resources and the
 * kept main-scope AAR resources into R sources and a resource apk. The test config is written only
 * after aapt succeeds.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * Build helper (run by antrun): unpacks each AAR's classes.jar into target/classes (test AARs into
 * target/test-classes) and its res/ into target/aar-res, runs Debian's aapt to make R and the
 * resource apk, and writes the test_config.properties that Robolectric reads.
 */
public class Aars {
    /**
     * AARs whose names start with these prefixes still give their classes, but their resources
     * stay out of the aapt run.
     */
    static final String[] SKIP_RES = {"androidx.core.core-", "androidx.coordinatorlayout."};

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        List<String> aapt = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-S", base.resolve("src/main/res").toString()));
        for (String scope : new String[]{"main", "test"}) {
            // A missing scope folder makes listFiles return null, so that scope is skipped.
            File[] aars = target.resolve("aars/" + scope).toFile().listFiles();
            if (aars == null) continue;
            // Sorting fixes the order of the -S folders and of class overwrites, which would
            // otherwise follow the file system's listing order.
            Arrays.sort(aars);
            for (File aar : aars) {
                String name = aar.getName().replace(".aar", "");
                Path res = target.resolve("aar-res/" + name);
                try (ZipFile zip = new ZipFile(aar)) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        if (e.getName().equals("classes.jar")) {
                            // All AARs of a scope share one class folder, so a later AAR, in
                            // sorted order, overwrites any same-named class from an earlier one.
                            unzip(zip.getInputStream(e), target.resolve(scope.equals("main") ? "classes" : "test-classes"));
                        } else if (e.getName().startsWith("res/") && !e.isDirectory()) {
                            Path out = res.resolve(e.getName());
                            Files.createDirectories(out.getParent());
                            Files.copy(zip.getInputStream(e), out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
                // Only main-scope AARs that had res/ entries add a resource folder; resources from
                // test AARs are copied but never compiled.
                if (scope.equals("main") && Files.isDirectory(res.resolve("res"))
                        && Arrays.stream(SKIP_RES).noneMatch(name::startsWith)) {
                    aapt.add("-S");
                    aapt.add(res.resolve("res").toString());
                }
            }
        }
        Path gen = target.resolve("generated-sources/r"), apk = target.resolve("resources.ap_");
        Files.createDirectories(gen);
        // --extra-packages makes aapt also write R classes in these library packages, using the
        // same merged resource ids.
        aapt.addAll(Arrays.asList("--extra-packages", "android.support.compat:android.support.coordinatorlayout:"
                + "android.support.mediacompat:androidx.core:androidx.coordinatorlayout:"
                + "com.google.android.gms.base:com.google.android.gms.common",
                "-J", gen.toString(), "-F", apk.toString()));
        Process p = new ProcessBuilder(aapt).inheritIO().start();
        // A nonzero exit stops the build before test_config.properties is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, Arrays.asList(
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml"),
                "android_merged_resources=" + base.resolve("src/main/res"),
                "android_merged_assets=" + base.resolve("src/main/assets"),
                "android_resource_apk=" + apk,
                "android_custom_package=com.welrobex.LYChineseIM"));
    }

    static void unzip(InputStream in, Path dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            Path out = dir.resolve(e.getName());
            // Directory entries are skipped; each file's parent folders are created instead.
            if (e.isDirectory()) continue;
            Files.createDirectories(out.getParent());
            // Files.copy reads only up to the end of the current entry, because ZipInputStream
            // ends each entry's stream there.
            Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
