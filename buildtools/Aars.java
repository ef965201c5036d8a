import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build helper run by Maven (exec-maven-plugin), since Maven itself has no Android support.
 *
 * <pre>java buildtools/Aars.java main target   (generate-sources)
 * java buildtools/Aars.java test target   (generate-test-sources)</pre>
 *
 * "main" unpacks the classes of each AAR in target/aars/main into target/classes, links the app's
 * res/ with every library's res/ through Debian's aapt into one resource table, compiles an R class
 * per library package with the ids aapt gave, and writes the test_config.properties that
 * Robolectric reads. "test" unpacks target/aars/test into target/test-classes.
 */
public final class Aars {
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path target = Path.of(args[1]).toAbsolutePath();
        boolean main = args[0].equals("main");
        Path out = target.resolve(main ? "classes" : "test-classes");
        List<String[]> libraries = new ArrayList<>(); // {package, R.txt}
        List<String> resDirs = new ArrayList<>();
        try (Stream<Path> aars = Files.list(target.resolve("aars").resolve(args[0]))) {
            for (Path aar : aars.sorted().toList()) {
                Path res = target.resolve("aar-res").resolve(aar.getFileName().toString()).resolve("res");
                String pkg = null, symbols = "";
                try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
                    for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                        String name = e.getName();
                        if (e.isDirectory()) continue;
                        if (name.equals("classes.jar") || name.startsWith("libs/") && name.endsWith(".jar")) {
                            unjar(zip.readAllBytes(), out);
                        } else if (main && name.startsWith("res/")) {
                            write(res.resolve(name.substring(4)), palatable(name, zip.readAllBytes()));
                        } else if (name.equals("R.txt")) {
                            symbols = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                        } else if (name.equals("AndroidManifest.xml")) {
                            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                            if (m.find()) pkg = m.group(1);
                        }
                    }
                }
                if (main && Files.isDirectory(res)) resDirs.add(res.toString());
                if (pkg != null && !symbols.isBlank()) libraries.add(new String[] {pkg, symbols});
            }
        }
        if (main) link(target, resDirs, libraries);
    }

    /** Unzips a jar into the class folder; service files are appended, since several jars name the same service. */
    private static void unjar(byte[] jar, Path out) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory()) continue;
                Path file = out.resolve(e.getName());
                byte[] data = zip.readAllBytes();
                if (e.getName().startsWith("META-INF/services/") && Files.exists(file)) {
                    Files.write(file, ("\n" + new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
                } else {
                    write(file, data);
                }
            }
        }
    }

    /** aapt 1 reads neither the short id form nor attributes newer than its framework (API 29). */
    private static byte[] palatable(String name, byte[] data) {
        if (!name.endsWith(".xml")) return data;
        String xml = new String(data, StandardCharsets.UTF_8)
                .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("\\s*android:lStar=\"[^\"]*\"|<attr name=\"android:lStar\"\\s*/>", "");
        return xml.getBytes(StandardCharsets.UTF_8);
    }

    private static void link(Path target, List<String> resDirs, List<String[]> libraries) throws Exception {
        Path base = target.getParent();
        Path symbols = target.resolve("aapt");
        Path apk = target.resolve("resources.ap_");
        Files.createDirectories(symbols.resolve("java"));
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-S", base.resolve("src/main/res").toString()));
        for (String dir : resDirs) cmd.addAll(List.of("-S", dir));
        cmd.addAll(List.of("-F", apk.toString(), "--output-text-symbols", symbols.toString(), "-J", symbols.resolve("java").toString()));
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // "type name" -> value, as aapt assigned them to the merged table.
        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) ids.put(p[1] + " " + p[2], p[3]);
        }
        // package -> type -> name -> field; ui and ui-android share a package and many names.
        Map<String, Map<String, Map<String, String>>> classes = new TreeMap<>();
        for (String[] lib : libraries) {
            for (String line : lib[1].split("\n")) {
                String[] p = line.trim().split(" ", 4);
                if (p.length < 4) continue;
                // Symbols aapt dropped (none are read at run time) get an unused dummy value.
                String value = ids.getOrDefault(p[1] + " " + p[2], p[0].equals("int[]") ? "{}" : "0");
                classes.computeIfAbsent(lib[0], k -> new TreeMap<>()).computeIfAbsent(p[1], k -> new TreeMap<>())
                        .put(p[2], "    public static " + p[0] + " " + p[2] + " = " + value + ";\n");
            }
        }
        List<String> files = new ArrayList<>();
        for (Map.Entry<String, Map<String, Map<String, String>>> pkg : classes.entrySet()) {
            StringBuilder java = new StringBuilder("package " + pkg.getKey() + ";\npublic final class R {\n");
            pkg.getValue().forEach((type, fields) ->
                    java.append("  public static final class ").append(type).append(" {\n").append(String.join("", fields.values())).append("  }\n"));
            Path file = target.resolve("generated-sources/library-r").resolve(pkg.getKey().replace('.', '/')).resolve("R.java");
            write(file, java.append("}\n").toString().getBytes(StandardCharsets.UTF_8));
            files.add(file.toString());
        }
        List<String> javac = new ArrayList<>(List.of("-nowarn", "-d", target.resolve("classes").toString()));
        javac.addAll(files);
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        if (javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, err, javac.toArray(String[]::new)) != 0) {
            throw new IllegalStateException(err.toString());
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        write(config, ("android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=com.ralmetia.concepts\n").replace("\\", "/").getBytes(StandardCharsets.UTF_8));
    }

    private static void write(Path file, byte[] data) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, data);
    }
}
