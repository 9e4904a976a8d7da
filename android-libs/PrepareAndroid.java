/*
 * Prepares Android libraries and resources so the module's tests can run under Robolectric. main
 * does the work in a fixed order: it clears the generated folders and walks each AAR in
 * target/aars once as a zip stream. From each AAR it copies code through unzip, rewrites resource
 * XML through rewrite, and collects manifest packages. It then runs aapt over every gathered res
 * folder and finally writes the config that points the tests at aapt's output. deleteTree only
 * clears resource and R output from earlier runs; classes/ is added to, not cleared.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step: unpacks every AAR's classes.jar and libs/*.jar into target/classes, gathers each AAR's res/ (rewritten
 * for Debian's aapt), packages them with the app's manifest and res/ into one resource table, keeps the library R
 * classes that aapt writes (not the app's: the committed R.java is the app's R), and writes Robolectric's
 * test_config.properties. Arguments: the module's target folder, the app's src/main folder.
 */
public class PrepareAndroid {
    /**
     * The app's own package: dropped from the library packages, its generated R.java deleted, and
     * written as the tests' custom package.
     */
    private static final String APP_PACKAGE = "com.callania.twentyfoulabs";
    /**
     * Finds the first package attribute in a manifest's text; an AAR's manifest is plain XML, so a
     * regex is enough.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        // Both paths are made absolute, so the paths written to test_config.properties hold from
        // any working directory.
        Path target = Path.of(args[0]).toAbsolutePath();
        Path appMain = Path.of(args[1]).toAbsolutePath().normalize();
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path resRoot = target.resolve("aar-res");
        Path gen = target.resolve("generated-sources/r");
        // Cleared on each run so resources and R classes of AARs no longer present do not linger.
        deleteTree(resRoot);
        deleteTree(gen);
        Files.createDirectories(gen);

        // A linked set keeps each package once, in the order first seen.
        Set<String> packages = new LinkedHashSet<>();
        List<String> resDirs = new ArrayList<>();
        List<Path> aars;
        // Files.list throws when target/aars does not exist, so the AARs must be in place before
        // this runs.
        try (var list = Files.list(target.resolve("aars"))) {
            // Sorting fixes the order of the -S folders, and which jar's class wins when two AARs
            // hold the same class name.
            aars = list.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            // replace strips every '.aar' in the name, e.g. core-1.2.aar becomes core-1.2, giving
            // each AAR its own folder under aar-res.
            String name = aar.getFileName().toString().replace(".aar", "");
            Path res = resRoot.resolve(name);
            boolean hasRes = false;
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        // The nested jar is read as a zip from the current entry; close is a no-op
                        // so closing the wrapper cannot close the AAR stream the outer loop still
                        // reads.
                        unzip(new ZipInputStream(zip) {
                            @Override public void close() { }
                        }, classes);
                    } else if (n.equals("AndroidManifest.xml")) {
                        Matcher m = PACKAGE.matcher(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                        if (m.find()) packages.add(m.group(1));
                    } else if (n.startsWith("res/")) {
                        // Entry names keep their res/ prefix, so files land under
                        // aar-res/<name>/res/.
                        Path out = res.resolve(n);
                        Files.createDirectories(out.getParent());
                        byte[] bytes = zip.readAllBytes();
                        // Only XML is rewritten; images and other binaries are copied byte for
                        // byte.
                        if (n.endsWith(".xml")) bytes = rewrite(new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                        Files.write(out, bytes);
                        hasRes = true;
                    }
                }
            }
            // AARs without any res/ file get no -S folder.
            if (hasRes) resDirs.add(res.resolve("res").toString());
        }
        // The app's package is already the manifest's package, so it is kept out of
        // --extra-packages.
        packages.remove(APP_PACKAGE);

        Path apk = target.resolve("resources.ap_");
        // The app's res is the first -S folder; the AAR folders follow in sorted order. -m -J
        // writes the R.java files into gen.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "-J", gen.toString(),
                "--auto-add-overlay", "--non-constant-id", "--extra-packages", String.join(":", packages),
                "-M", appMain.resolve("AndroidManifest.xml").toString(), "-S", appMain.resolve("res").toString()));
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        // -I links against the installed framework resources so android: references resolve; -F
        // writes the resource table the tests load.
        cmd.addAll(List.of("-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.toString()));
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the build before any config is written.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // The path is the package with dots turned into folders, the layout -J uses.
        Files.deleteIfExists(gen.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java"));

        // Placed under classes so the file is on the test classpath as
        // com/android/tools/test_config.properties, where Robolectric looks for it.
        Path config = Files.createDirectories(classes.resolve("com/android/tools")).resolve("test_config.properties");
        // Manifest and assets point at the app's source folder; only the resource table comes from
        // aapt.
        Files.writeString(config, "android_resource_apk=" + apk + "\n"
                + "android_merged_manifest=" + appMain.resolve("AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + appMain.resolve("assets") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /** aapt 10 knows neither the {@code <id>} tag nor the attribute android:lStar (API 31). */
    private static String rewrite(String xml) {
        // <id name="a"/> becomes <item type="id" name="a"/> and </id> becomes </item>; the lStar
        // declaration is removed whole, and each android:lStar attribute is cut with its leading
        // whitespace.
        return xml.replaceAll("<id\\s+name=", "<item type=\"id\" name=")
                .replaceAll("</id>", "</item>")
                .replaceAll("<attr name=\"android:lStar\"\\s*/>", "")
                .replaceAll("\\s*android:lStar=\"[^\"]*\"", "");
    }

    /**
     * Copies each file entry of the current jar into dest, skipping the jar manifest and signature
     * files, which describe one jar and would clash when many jars share a folder.
     */
    private static void unzip(ZipInputStream jar, Path dest) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
            // An entry whose normalized path leaves dest, e.g. ../x.class, is skipped.
            Path out = dest.resolve(n).normalize();
            if (!out.startsWith(dest)) continue;
            Files.createDirectories(out.getParent());
            // Reads the entry to its end; REPLACE_EXISTING lets a later jar overwrite a class an
            // earlier one wrote.
            Files.copy((InputStream) jar, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var walk = Files.walk(dir)) {
            // Reverse order visits children before their parent, so each folder is empty when it
            // is deleted.
            for (Path p : walk.sorted(java.util.Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
