/*
 * Turns the AARs in target/aars plus the app's manifest, res and assets into classes, compiled
 * resources and R classes that a plain JVM build and Robolectric tests can use. main unpacks every
 * AAR: its jars go into target/classes with META-INF/services files merged, and its res goes under
 * target/aar-res, where it is rewritten into a form aapt v1 reads. A single aapt run then builds
 * the app R, resources.ap_ and a combined R.txt, and writeLibraryR maps each library's own R.txt
 * names onto those final ids. A SHA-256 stamp of input paths, sizes and modification times lets an
 * unchanged rerun stop early. The stamp is removed first and written back only after every step
 * succeeds.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * The build's resource step (run by the pom in generate-sources): puts the AARs' classes into
 * target/classes, runs Debian's aapt once over the app's res and the AARs' res, giving com.cysavex.R
 * and target/resources.ap_, writes each library's R class, and Robolectric's test_config.properties.
 * Usage: java tools/Resources.java BASEDIR
 */
public class Resources {
    /**
     * aapt is given this with -I, so the android: attributes and styles used in the res are
     * resolved against it.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Namespace of the <aapt:attr> inline resources that extractInlineResources looks for.
     */
    static final String AAPT_NS = "http://schemas.android.com/aapt";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path appRes = base.resolve("src/main/res");
        Path assets = base.resolve("src/main/assets");
        Path rDir = target.resolve("generated-sources/r");
        List<Path> aars;
        // Files.list throws if target/aars does not exist. Sorting keeps the stamp and the order
        // of the -S arguments the same from run to run.
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }

        // This tool's own source is part of the stamp, so editing it forces a rebuild.
        String stamp = stamp(aars, manifest, appRes, assets, base.resolve("tools/Resources.java"));
        Path stampFile = target.resolve("resources.stamp");
        // The run is skipped only when the stamp matches and both outputs still exist; deleting
        // resources.ap_ or target/classes/androidx forces a full rerun even when the inputs are
        // unchanged.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(target.resolve("resources.ap_")) && Files.exists(target.resolve("classes/androidx"))) {
            System.out.println("resources up to date");
            return;
        }
        // The stamp is deleted before any work, so a run that fails part-way is never taken as up
        // to date next time.
        Files.deleteIfExists(stampFile);
        deleteTree(rDir);
        deleteTree(target.resolve("aar-res"));
        Files.createDirectories(rDir);

        // Keyed by entry path. Every jar's copy of the same service file is appended rather than
        // overwritten, and TreeMap keeps the write order stable.
        Map<String, ByteArrayOutputStream> services = new TreeMap<>();
        Map<String, List<String>> libSymbols = new TreeMap<>(); // package -> R.txt lines
        List<Path> resDirs = new ArrayList<>();
        // The app's res comes first in the -S list, ahead of every library dir.
        if (Files.isDirectory(appRes)) resDirs.add(appRes);
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = target.resolve("aar-res").resolve(name);
            String pkg = null;
            List<String> rtxt = null;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), target.resolve("classes"), services);
                    } else if (n.startsWith("res/")) {
                        // The entry name keeps its res/ prefix, so files land in aar-res/NAME/res,
                        // which is the dir used below.
                        Path f = out.resolve(n);
                        Files.createDirectories(f.getParent());
                        try (InputStream in = zip.getInputStream(e)) { Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING); }
                    } else if (n.equals("AndroidManifest.xml")) {
                        // The package is read with a regex rather than an XML parser; if there is
                        // no package= the library gets no R class.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                        if (m.find()) pkg = m.group(1);
                    } else if (n.equals("R.txt")) {
                        // Lines are split on \n only, so CRLF lines keep a trailing \r; the trim()
                        // calls in both later parsers remove it.
                        rtxt = Arrays.asList(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8).split("\n"));
                    }
                }
            }
            // Both a package and an R.txt are needed. The app package is excluded because aapt
            // writes that R itself, and AARs that share a package pool their symbols into one R
            // class.
            if (pkg != null && rtxt != null && !pkg.equals("com.cysavex")) {
                libSymbols.computeIfAbsent(pkg, k -> new ArrayList<>()).addAll(rtxt);
            }
            Path res = out.resolve("res");
            if (Files.isDirectory(res)) {
                // rtxt may be null here, in which case no id file is generated.
                rewriteLibraryRes(res, rtxt);
                resDirs.add(res);
            }
        }
        // Written only after every AAR is unpacked, so each file holds the entries of all jars,
        // one after another.
        for (Map.Entry<String, ByteArrayOutputStream> s : services.entrySet()) {
            Path f = target.resolve("classes").resolve(s.getKey());
            Files.createDirectories(f.getParent());
            Files.write(f, s.getValue().toByteArray());
        }

        // -m writes R.java under package dirs in rDir. --auto-add-overlay lets a resource that
        // exists only in a later -S dir be added. --output-text-symbols writes target/R.txt, which
        // writeLibraryR reads.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", rDir.toString(),
                "-F", target.resolve("resources.ap_").toString(), "--output-text-symbols", target.toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // Records the exact command so aapt can be rerun by hand.
        Files.writeString(target.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO has already sent aapt's errors to the build output, which is why the message
        // points there.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: see the lines above");

        // This must run after aapt because it reads the R.txt that aapt has just written.
        writeLibraryR(target.resolve("R.txt"), libSymbols, rDir);

        // Robolectric reads this file from the test classpath to find the manifest, the compiled
        // resources and the R package.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.cysavex\n");
        // Written last, so only a run that completed counts as up to date.
        Files.writeString(stampFile, stamp);
    }

    /**
     * Hashes metadata rather than contents, so an edit that keeps both size and mtime is not
     * noticed. Directories are walked in sorted order, and paths that don't exist (for example, no
     * assets dir) add nothing.
     */
    static String stamp(List<Path> aars, Path... more) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        List<Path> files = new ArrayList<>(aars);
        for (Path m : more) {
            if (Files.isDirectory(m)) try (Stream<Path> s = Files.walk(m)) { s.filter(Files::isRegularFile).sorted().forEach(files::add); }
            else if (Files.exists(m)) files.add(m);
        }
        for (Path f : files) {
            md.update(f.toString().getBytes(StandardCharsets.UTF_8));
            md.update(Long.toString(Files.size(f)).getBytes());
            md.update(Long.toString(Files.getLastModifiedTime(f).toMillis()).getBytes());
        }
        return HexFormat.of().formatHex(md.digest());
    }

    static void unjar(InputStream jarBytes, Path dest, Map<String, ByteArrayOutputStream> services) throws IOException {
        ZipInputStream in = new ZipInputStream(jarBytes);
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            String n = e.getName();
            // Every jar carries its own signature files and MANIFEST.MF, and these would overwrite
            // one another in the shared tree.
            if (e.isDirectory() || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)") || n.equals("META-INF/MANIFEST.MF")) continue;
            if (n.startsWith("META-INF/services/")) {
                ByteArrayOutputStream b = services.computeIfAbsent(n, k -> new ByteArrayOutputStream());
                b.write(in.readAllBytes());
                // The newline keeps a file that lacks a trailing newline from running its last
                // line into the first line of the next jar's copy.
                b.write('\n');
                continue;
            }
            Path f = dest.resolve(n);
            Files.createDirectories(f.getParent());
            // Copies only the current entry. With REPLACE_EXISTING, a later jar overwrites a class
            // with the same path.
            Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Rewrites what aapt v1 can't read in a library's res; never applied to the app's own res. */
    static void rewriteLibraryRes(Path res, List<String> rtxt) throws Exception {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
        for (Path f : files) {
            String text = Files.readString(f);
            String t = text;
            // These rewrites apply to every values* dir, for example values-v21, and to no other
            // dir.
            if (f.getParent().getFileName().toString().startsWith("values")) {
                // For example, <id name="x"/> becomes <item type="id" name="x"/>.
                t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // A redeclared android: attr loses its format and becomes a bare reference; the
                // next line handles the opposite attribute order.
                t = t.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                t = t.replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
                // Every declaration of android:lStar, and every style item that sets it, is
                // removed.
                t = t.replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "");
                t = t.replaceAll("\\s*<item name=\"android:lStar\">[^<]*</item>", "");
            }
            if (!t.equals(text)) Files.writeString(f, t);
            // The DOM pass reparses the file from disk, so the regex edits must already be saved
            // at this point.
            if (t.contains("aapt:attr")) extractInlineResources(f);
        }
        // Runs after the rewrite loop, so ids converted from <id> tags are counted, in either
        // attribute order.
        Set<String> declared = new HashSet<>();
        for (Path f : files) {
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = Pattern.compile("<item (?:name=\"([^\"]+)\" type=\"id\"|type=\"id\" name=\"([^\"]+)\")").matcher(Files.readString(f));
            while (m.find()) declared.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        // Declares each id from R.txt that no values file declares. For example, "int id title
        // 0x7f0b0001" splits into [int, id, title, 0x7f0b0001] and adds <item type="id"
        // name="title"/>.
        if (rtxt != null) {
            StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (String line : rtxt) {
                String[] w = line.trim().split(" ");
                if (w.length >= 3 && w[0].equals("int") && w[1].equals("id") && !declared.contains(w[2])) ids.append("  <item type=\"id\" name=\"").append(w[2]).append("\"/>\n");
            }
            // The file is written even when nothing is missing, and then holds an empty
            // <resources>.
            Path v = res.resolve("values/zz_library_ids.xml");
            Files.createDirectories(v.getParent());
            Files.writeString(v, ids.append("</resources>\n").toString());
        }
    }

    /** Moves each <aapt:attr> inline resource into a file of its own and references it. */
    static void extractInlineResources(Path f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // getElementsByTagNameNS matches the aapt prefix only when the parser is namespace-aware.
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(f.toFile());
        NodeList list = doc.getElementsByTagNameNS(AAPT_NS, "attr");
        String dir = f.getParent().getFileName().toString();
        // For example, drawable-v24/ic.xml gives ic_v24 and drawable/ic.xml gives ic. Because
        // every extracted file goes into an unqualified dir, the qualifier suffix keeps names from
        // different dirs apart.
        String baseName = f.getFileName().toString().replace(".xml", "")
                + (dir.contains("-") ? "_" + dir.substring(dir.indexOf('-') + 1).replace('-', '_').toLowerCase(Locale.ROOT) : "");
        int n = 0;
        // The NodeList is live, so each removal shrinks it and the loop runs until it is empty. In
        // document order the last match has no aapt:attr below it, so nested ones are extracted
        // innermost first.
        while (list.getLength() > 0) {
            Element attr = (Element) list.item(list.getLength() - 1);
            String attrName = attr.getAttribute("name");
            Element inner = null;
            // The inline resource is the first child element of the aapt:attr.
            for (Node c = attr.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) { inner = (Element) c; break; }
            // For example, android:animation gives animator, android:interpolator gives
            // interpolator, and android:drawable or android:src gives drawable.
            String type = attrName.endsWith("animation") ? "animator" : attrName.endsWith("interpolator") ? "interpolator" : "drawable";
            String name = baseName + "__" + (n++);
            Document sub = dbf.newDocumentBuilder().newDocument();
            Node copy = sub.importNode(inner, true);
            sub.appendChild(copy);
            ((Element) copy).setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:android", "http://schemas.android.com/apk/res/android");
            // The file goes into res/TYPE beside the source dir, for example
            // res/drawable/ic_v24__0.xml.
            Path out = f.getParent().getParent().resolve(type).resolve(name + ".xml");
            Files.createDirectories(out.getParent());
            write(sub, out);
            Element parent = (Element) attr.getParentNode();
            parent.removeChild(attr);
            // The parent gets an attribute such as android:drawable="@drawable/ic_v24__0" in place
            // of the removed child.
            parent.setAttributeNS("http://schemas.android.com/apk/res/android", attrName, "@" + type + "/" + name);
        }
        // The source is saved only after all of its inline resources have been moved out.
        write(doc, f);
    }

    static void write(Document doc, Path out) throws Exception {
        var tr = TransformerFactory.newInstance().newTransformer();
        tr.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        try (OutputStream os = Files.newOutputStream(out)) { tr.transform(new DOMSource(doc), new StreamResult(os)); }
    }

    /** Each library's R class: the names its R.txt lists, with the final ids aapt gave them. */
    static void writeLibraryR(Path finalR, Map<String, List<String>> libSymbols, Path rDir) throws IOException {
        // Built from aapt's final R.txt. For example, "int drawable icon 0x7f020001" gives the key
        // "drawable icon" and the value "int 0x7f020001"; int[] styleable lines keep their braces
        // in the fourth word.
        Map<String, String> values = new HashMap<>(); // "type name" -> "int x = v" or "int[] x = {..}"
        for (String line : Files.readAllLines(finalR)) {
            String[] w = line.trim().split(" ", 4);
            if (w.length == 4) values.put(w[1] + " " + w[2], w[0] + " " + w[3]);
        }
        for (Map.Entry<String, List<String>> lib : libSymbols.entrySet()) {
            Map<String, Set<String>> byType = new TreeMap<>();
            for (String line : lib.getValue()) {
                String[] w = line.trim().split(" ", 4);
                // Only names present in the final table are kept, and TreeMap and TreeSet sort the
                // types and names.
                if (w.length == 4 && values.containsKey(w[1] + " " + w[2])) byType.computeIfAbsent(w[1], k -> new TreeSet<>()).add(w[2]);
            }
            StringBuilder sb = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, Set<String>> t : byType.entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String name : t.getValue()) {
                    // Values come from the final table, not from the library's R.txt, so the
                    // fields match the ids in resources.ap_.
                    String[] v = values.get(t.getKey() + " " + name).split(" ", 2);
                    // int[] values already include their braces; this only pads the inside.
                    String val = v[0].equals("int[]") ? v[1].replace("{", "{ ").replace("}", " }") : v[1];
                    sb.append("    public static final ").append(v[0]).append(' ').append(name).append(" = ").append(val).append(";\n");
                }
                sb.append("  }\n");
            }
            // For example, a package a.b is written to rDir/a/b/R.java, next to aapt's
            // com/cysavex/R.java.
            Path out = rDir.resolve(lib.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.append("}\n").toString());
        }
    }

    /**
     * A missing path is a no-op. Otherwise, reverse path order puts every child before its parent,
     * so each dir is empty by the time it is deleted.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
