/*
 * The project's Android resource step, run by the build (exec-maven-plugin, generate-sources).
 *
 * 1. Unpacks every AAR dependency: its classes go to target/classes (compile scope) or
 *    target/test-classes (test-only AARs), so javac and surefire see them.
 * 2. Jetifies the AARs that still name android.support (as Gradle's enableJetifier did).
 * 3. Rewrites library res for Debian's aapt 10 (aapt1): <id> tags, re-declared android: attrs,
 *    forward @id references.
 * 4. Merges the library manifests into the app manifest (a simple merger, not AGP's).
 * 5. Runs aapt once over the app res, the res of the replacements in stubs/ and all library res: R for the app and each library package,
 *    and a resource APK.
 * 6. Writes com/android/tools/test_config.properties, which Robolectric reads to find them.
 *
 * Arguments: basedir appPackage extraRPackages(comma separated) frameworkRes.
 */

import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Holds the build's fixed paths and package names, all set once by the constructor. run() then
 * drives every step in order, passing the unpacked AARs and the merged manifest path from one step
 * to the next.
 */
public class AndroidBuild {

    /**
     * Namespace URIs matched through getAttributeNS and getNamespaceURI, which only work because
     * parse() builds namespace-aware documents.
     */
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String TOOLS_NS = "http://schemas.android.com/tools";

    /**
     * Absolute project directory; target, android and every other output path are resolved beneath
     * it.
     */
    final Path base;
    final Path target;
    /**
     * target/android holds the unpacked AARs, their .files markers, jetified copies, the merged
     * manifest, the resource APK and the aapt stamp.
     */
    final Path android;
    final String appPackage;
    /**
     * Packages given on the command line that also get their own R class. They are added after the
     * library packages.
     */
    final List<String> extraPackages;
    final String frameworkRes;

    /**
     * At least two arguments are required. A missing or blank third argument yields no extra
     * packages, and a missing fourth falls back to the framework-res path below.
     */
    AndroidBuild(String[] args) {
        base = Path.of(args[0]).toAbsolutePath();
        target = base.resolve("target");
        android = target.resolve("android");
        appPackage = args[1];
        extraPackages = args.length > 2 && !args[2].isBlank()
                ? List.of(args[2].split(",")) : List.of();
        frameworkRes = args.length > 3 ? args[3] : "/usr/share/android-framework-res/framework-res.apk";
    }

    /** One unpacked AAR. */
    static class Aar {
        /**
         * Directory name derived from the AAR's repository path, also used for its marker file and
         * jetified copy.
         */
        String key;
        Path dir;
        /**
         * Package from the AAR's manifest, or null when there is none; used to qualify component
         * names and to choose R packages.
         */
        String pkg;
        /**
         * Test-only AARs put their classes in test-classes and are left out of the manifest merge
         * and the aapt run.
         */
        boolean testOnly;
    }

    public static void main(String[] args) throws Exception {
        new AndroidBuild(args).run();
    }

    /**
     * The order matters. Stale classes are dropped only after every current AAR has recorded its
     * marker, and aapt needs both the merged manifest and each AAR's package.
     */
    void run() throws Exception {
        List<Path> main = readList(android.resolve("aars-main.txt"));
        List<Path> test = readList(android.resolve("aars-test.txt"));
        // An AAR listed in both files is handled once, as a compile-scope dependency.
        test.removeAll(main);
        List<Aar> aars = new ArrayList<>();
        Set<String> keys = new HashSet<>();
        for (Path p : main) aars.add(unpack(p, false));
        for (Path p : test) aars.add(unpack(p, true));
        for (Aar a : aars) keys.add(a.key);
        dropStale(keys);
        Path manifest = mergeManifests(aars);
        runAapt(manifest, aars);
        writeTestConfig(manifest);
    }

    /**
     * Reads one string of paths joined by the platform's path separator (":" on Linux). A missing
     * file yields an empty list, and entries not ending in .aar are ignored.
     */
    static List<Path> readList(Path file) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.exists(file)) return out;
        for (String s : Files.readString(file).trim().split(File.pathSeparator)) {
            if (!s.isBlank() && s.endsWith(".aar")) out.add(Path.of(s.trim()));
        }
        return out;
    }

    // ---------------------------------------------------------------- AARs

    Aar unpack(Path aarFile, boolean testOnly) throws Exception {
        // Unpacks an AAR only once. The .files marker lists every class written, and while the
        // marker exists the unpack is skipped and only the package is read again.
        Aar aar = new Aar();
        Path version = aarFile.getParent();
        Path artifact = version.getParent();
        Path repo = artifact.getParent();
        // The key uses the last three path parts, so only the group's last segment takes part: for
        // .../g/lib/v/lib-v.aar the key is "g_lib-v".
        aar.key = repo.getFileName() + "_" + artifact.getFileName() + "-" + version.getFileName();
        aar.testOnly = testOnly;
        aar.dir = android.resolve("aar").resolve(aar.key);
        Path marker = android.resolve("aar").resolve(aar.key + ".files");
        Path classesOut = target.resolve(testOnly ? "test-classes" : "classes");
        // A marker whose first file lies outside this scope's output means the AAR moved between
        // compile and test scope. Its old classes and marker are deleted so it is unpacked again
        // into the right directory. An empty marker is left as it is.
        if (Files.exists(marker)) {
            List<String> old = Files.readAllLines(marker);
            if (!old.isEmpty() && !Path.of(old.get(0)).startsWith(classesOut)) {
                for (String f : old) Files.deleteIfExists(Path.of(f));
                Files.delete(marker);
            }
        }
        if (!Files.exists(marker)) {
            // Clears whatever an earlier, unfinished unpack may have left before writing again.
            deleteTree(aar.dir);
            Path source = aarFile;
            // The group path is the part after "/repository/". AARs from androidx and Material are
            // never jetified, even if they mention the old names.
            String group = aarFile.toString().substring(
                    aarFile.toString().indexOf("/repository/") + 12);
            boolean neverJetify = group.startsWith("androidx/")
                    || group.startsWith("com/google/android/material/");
            if (!neverJetify && namesSupportLibrary(aarFile)) {
                source = jetify(aarFile, aar.key);
                System.out.println("[android] jetified " + aar.key);
            }
            // Resources are rewritten right after unzipping, so when a marker causes the unpack to
            // be skipped, the rewrite is skipped as well.
            unzip(source, aar.dir);
            rewriteResources(aar.dir.resolve("res"));
            List<String> written = new ArrayList<>();
            List<Path> jars = new ArrayList<>();
            // classes.jar comes first, then the libs jars in sorted order. With REPLACE_EXISTING,
            // a class present in both ends up as the later jar's copy.
            jars.add(aar.dir.resolve("classes.jar"));
            Path libs = aar.dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                if (!Files.exists(jar)) continue;
                written.addAll(unzipClasses(jar, classesOut));
            }
            // The marker is written only after all classes are copied, so a failed unpack leaves
            // no marker and is redone on the next run.
            Files.write(marker, written);
        }
        aar.pkg = manifestPackage(aar.dir.resolve("AndroidManifest.xml"));
        return aar;
    }

    /** Removes the classes of AARs that left the dependency list. */
    void dropStale(Set<String> keys) throws IOException {
        // Each marker's file name minus ".files" is an AAR key; keys missing from the current set
        // are stale.
        Path dir = android.resolve("aar");
        if (!Files.isDirectory(dir)) return;
        List<Path> markers;
        try (Stream<Path> s = Files.list(dir)) {
            markers = s.filter(f -> f.toString().endsWith(".files")).collect(Collectors.toList());
        }
        // Files still listed by a current AAR's marker are spared, so a class shipped by both a
        // removed AAR and a kept one survives.
        Set<String> kept = new HashSet<>();
        for (Path m : markers) {
            String key = m.getFileName().toString().replaceFirst("\\.files$", "");
            if (keys.contains(key)) kept.addAll(Files.readAllLines(m));
        }
        for (Path m : markers) {
            String key = m.getFileName().toString().replaceFirst("\\.files$", "");
            if (keys.contains(key)) continue;
            for (String f : Files.readAllLines(m)) {
                if (!kept.contains(f)) Files.deleteIfExists(Path.of(f));
            }
            Files.delete(m);
            deleteTree(dir.resolve(key));
            System.out.println("[android] removed " + key);
        }
    }

    /**
     * Looks for the old names in slash form, as class files hold them, and in dot form, as XML and
     * strings hold them. It searches .xml entries and every entry of nested jars.
     */
    static boolean namesSupportLibrary(Path aarFile) throws IOException {
        byte[] needle1 = "android/support/".getBytes(StandardCharsets.US_ASCII);
        byte[] needle2 = "android.support.".getBytes(StandardCharsets.US_ASCII);
        try (ZipFile zip = new ZipFile(aarFile.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                if (e.isDirectory()) continue;
                String n = e.getName();
                if (!(n.endsWith(".jar") || n.endsWith(".xml"))) continue;
                byte[] data;
                try (InputStream in = zip.getInputStream(e)) {
                    data = in.readAllBytes();
                }
                if (n.endsWith(".jar")) {
                    // A nested jar is copied to a temporary file because ZipFile reads only from
                    // files. The finally block removes that file even on the early return.
                    Path tmp = Files.createTempFile("aar", ".jar");
                    Files.write(tmp, data);
                    try (ZipFile inner = new ZipFile(tmp.toFile())) {
                        for (ZipEntry ie : Collections.list(inner.entries())) {
                            if (ie.isDirectory()) continue;
                            try (InputStream in = inner.getInputStream(ie)) {
                                byte[] d = in.readAllBytes();
                                if (contains(d, needle1) || contains(d, needle2)) return true;
                            }
                        }
                    } finally {
                        Files.delete(tmp);
                    }
                } else if (contains(data, needle2) || contains(data, needle1)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Plain byte-by-byte search. The outer bound stops at the last start position where the whole
     * needle fits, so a needle longer than the data gives false.
     */
    static boolean contains(byte[] data, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= data.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) continue outer;
            }
            return true;
        }
        return false;
    }

    /**
     * Writes the jetified AAR to android/jetified/<key>.aar and returns that path, which unpack
     * then unzips in place of the original.
     */
    Path jetify(Path aarFile, String key) throws Exception {
        Path out = android.resolve("jetified").resolve(key + ".aar");
        Files.createDirectories(out.getParent());
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, true, null);
        Set<FileMapping> files = new HashSet<>();
        files.add(new FileMapping(aarFile.toFile(), out.toFile()));
        processor.transform2(files, true, false);
        return out;
    }

    /**
     * Entries whose normalized path would leave dest, such as names starting with "../", are
     * skipped.
     */
    static void unzip(Path zipFile, Path dest) throws IOException {
        try (ZipFile zip = new ZipFile(zipFile.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                Path p = dest.resolve(e.getName()).normalize();
                if (!p.startsWith(dest)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(p);
                    continue;
                }
                Files.createDirectories(p.getParent());
                try (InputStream in = zip.getInputStream(e)) {
                    Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Copies the .class files of a jar, keeping their time stamps; returns the files written. */
    static List<String> unzipClasses(Path jar, Path dest) throws IOException {
        List<String> written = new ArrayList<>();
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                // && binds tighter than ||, so directories and META-INF entries are skipped,
                // except META-INF/services, which ServiceLoader reads from the classpath.
                if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/")) {
                    continue;
                }
                Path p = dest.resolve(n).normalize();
                if (!p.startsWith(dest)) continue;
                Files.createDirectories(p.getParent());
                try (InputStream in = zip.getInputStream(e)) {
                    Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
                }
                // getTime returns -1 when an entry carries no time, and Math.max turns that into
                // the epoch.
                Files.setLastModifiedTime(p, FileTime.fromMillis(Math.max(e.getTime(), 0)));
                written.add(p.toString());
            }
        }
        return written;
    }

    /**
     * Sorting the walk in reverse puts each file before its parent directory, so every directory
     * is already empty when it is deleted.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Collections.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(p);
            }
        }
    }

    // ---------------------------------------------------------------- aapt1 compatibility

    static final Pattern ID_TAG = Pattern.compile("<id(\\s+name=)");
    static final Pattern FORWARD_ID = Pattern.compile("\"@id/");

    /**
     * Only files in directories whose name starts with "values" get the tag rewrite; layouts and
     * other XML get the reference rewrite. A file is written back only when its text changed.
     */
    static void rewriteResources(Path res) throws Exception {
        if (!Files.isDirectory(res)) return;
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path f : files) {
            String text = Files.readString(f, StandardCharsets.UTF_8);
            String out = text;
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            if (values) {
                out = ID_TAG.matcher(out).replaceAll("<item type=\"id\"$1");
                if (out.contains("<declare-styleable")) out = fixStyleables(out);
            } else {
                out = FORWARD_ID.matcher(out).replaceAll("\"@+id/");
            }
            if (!out.equals(text)) Files.writeString(f, out, StandardCharsets.UTF_8);
        }
    }

    /** Drops format/enum from android: attrs inside styleables, and attrs declared twice. */
    static String fixStyleables(String xml) throws Exception {
        Document doc = parse(xml);
        NodeList styleables = doc.getElementsByTagName("declare-styleable");
        for (int i = 0; i < styleables.getLength(); i++) {
            Element st = (Element) styleables.item(i);
            // seen is reset for each styleable. The first attr of a name is kept and later ones in
            // the same styleable are removed, while the same name in another styleable is left
            // alone.
            Set<String> seen = new HashSet<>();
            // Children are copied into a list first, because removing a node while following
            // getNextSibling would cut the walk short.
            List<Node> children = new ArrayList<>();
            for (Node n = st.getFirstChild(); n != null; n = n.getNextSibling()) children.add(n);
            for (Node n : children) {
                if (!(n instanceof Element) || !"attr".equals(n.getNodeName())) continue;
                Element attr = (Element) n;
                String name = attr.getAttribute("name");
                if (!seen.add(name)) {
                    st.removeChild(attr);
                    continue;
                }
                if (name.startsWith("android:")) {
                    // An android: attr loses its format and every child, such as enum or flag
                    // values, leaving a bare reference to the framework attribute.
                    attr.removeAttribute("format");
                    while (attr.getFirstChild() != null) attr.removeChild(attr.getFirstChild());
                }
            }
        }
        // The whole document is written back through the Transformer, not just the styleables that
        // changed.
        return serialize(doc);
    }

    static Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required for the getAttributeNS and getNamespaceURI calls made on
        // these documents.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(
                xml.getBytes(StandardCharsets.UTF_8)));
    }

    static String serialize(Document doc) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(doc), new StreamResult(w));
        return w.toString();
    }

    /**
     * Takes the first package="..." found in the raw text. Returns null when the file is missing
     * or has no such attribute.
     */
    static String manifestPackage(Path manifest) throws Exception {
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    // ---------------------------------------------------------------- manifest merge

    static final Set<String> COMPONENTS = Set.of(
            "activity", "activity-alias", "service", "receiver", "provider", "meta-data", "uses-library");
    /**
     * TOP_LEVEL tags are merged as direct children of <manifest>, and COMPONENTS as children of
     * <application>. Other library tags are not copied.
     */
    static final Set<String> TOP_LEVEL = Set.of(
            "uses-permission", "permission", "uses-feature", "queries");

    /**
     * App entries are recorded first, so an app entry always wins over a library entry with the
     * same key. Libraries are applied in list order, and the first one to add a key wins.
     */
    Path mergeManifests(List<Aar> aars) throws Exception {
        Document app = parse(Files.readString(base.resolve("src/main/AndroidManifest.xml")));
        Element root = app.getDocumentElement();
        Element application = (Element) root.getElementsByTagName("application").item(0);
        Set<String> removed = new HashSet<>();
        Map<String, Element> present = new LinkedHashMap<>();
        for (Element e : children(root)) {
            if (!TOP_LEVEL.contains(e.getTagName())) continue;
            // An app element with tools:node="remove" is deleted, and its key blocks every library
            // element with the same key.
            if ("remove".equals(e.getAttributeNS(TOOLS_NS, "node"))) {
                removed.add(key(e));
                root.removeChild(e);
            } else {
                present.put(key(e), e);
            }
        }
        if (application != null) {
            for (Element e : children(application)) {
                if ("remove".equals(e.getAttributeNS(TOOLS_NS, "node"))) {
                    removed.add(key(e));
                    application.removeChild(e);
                } else {
                    present.put(key(e), e);
                }
            }
        }
        for (Aar aar : aars) {
            if (aar.testOnly) continue;
            Path mf = aar.dir.resolve("AndroidManifest.xml");
            if (!Files.exists(mf)) continue;
            // ${applicationId} is substituted before parsing, so keys built from names such as
            // permissions match the app's own.
            Document lib = parse(Files.readString(mf).replace("${applicationId}", appPackage));
            Element libRoot = lib.getDocumentElement();
            for (Element e : children(libRoot)) {
                if (TOP_LEVEL.contains(e.getTagName())) {
                    String k = key(e);
                    if (!present.containsKey(k) && !removed.contains(k)) {
                        Element copy = (Element) app.importNode(e, true);
                        // Library top-level elements go before <application>. If the app has none,
                        // insertBefore with a null reference appends them at the end.
                        root.insertBefore(copy, application);
                        present.put(k, copy);
                    }
                }
            }
            NodeList libApps = libRoot.getElementsByTagName("application");
            // When either side lacks an <application>, only the top-level elements are merged.
            if (libApps.getLength() == 0 || application == null) continue;
            for (Element e : children((Element) libApps.item(0))) {
                if (!COMPONENTS.contains(e.getTagName())) continue;
                String name = e.getAttributeNS(ANDROID_NS, "name");
                // A name starting with a dot is qualified with the library package, and so is a
                // dot-free name except on meta-data and uses-library. For example, ".Svc" and
                // "Svc" in package a.b both become a.b.Svc.
                if (name.startsWith(".")) e.setAttributeNS(ANDROID_NS, "android:name", aar.pkg + name);
                else if (!name.contains(".") && !"meta-data".equals(e.getTagName())
                        && !"uses-library".equals(e.getTagName())) {
                    e.setAttributeNS(ANDROID_NS, "android:name", aar.pkg + "." + name);
                }
                String k = key(e);
                if (removed.contains(k)) continue;
                Element existing = present.get(k);
                if (existing == null) {
                    Element copy = (Element) app.importNode(e, true);
                    application.appendChild(copy);
                    present.put(k, copy);
                } else {
                    // For a component that is already present, only children with a new key are
                    // appended, such as an extra meta-data; its attributes stay as they are.
                    Set<String> have = new HashSet<>();
                    for (Element c : children(existing)) have.add(key(c));
                    for (Element c : children(e)) {
                        if (have.add(key(c))) existing.appendChild(app.importNode(c, true));
                    }
                }
            }
        }
        dropToolsAttributes(root);
        Path out = android.resolve("AndroidManifest.xml");
        Files.createDirectories(out.getParent());
        // The substitution runs again on the output, so placeholders in the app's own manifest are
        // filled too.
        String text = serialize(app).replace("${applicationId}", appPackage);
        writeIfChanged(out, text.getBytes(StandardCharsets.UTF_8));
        return out;
    }

    /**
     * For example, <uses-permission android:name="p"/> gives "uses-permission:p". An element
     * without android:name, such as <queries>, is keyed by its android:value plus its trimmed text
     * instead.
     */
    static String key(Element e) {
        String name = e.getAttributeNS(ANDROID_NS, "name");
        if (name.isEmpty()) name = e.getAttributeNS(ANDROID_NS, "value") + e.getTextContent().trim();
        return e.getTagName() + ":" + name;
    }

    static List<Element> children(Element parent) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) out.add((Element) n);
        }
        return out;
    }

    /**
     * Removes every tools: attribute and the xmlns:tools declaration across the whole tree.
     * Attributes are walked from the end because each removal shifts later indices in the
     * NamedNodeMap.
     */
    static void dropToolsAttributes(Element e) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Node a = attrs.item(i);
            if (TOOLS_NS.equals(a.getNamespaceURI())
                    || "http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI())
                    && "tools".equals(a.getLocalName())) {
                e.removeAttributeNode((org.w3c.dom.Attr) a);
            }
        }
        for (Element c : children(e)) dropToolsAttributes(c);
    }

    // ---------------------------------------------------------------- aapt

    void runAapt(Path manifest, List<Aar> aars) throws Exception {
        // aapt writes R into a temporary directory first, so R files that did not change are never
        // rewritten and keep their time stamps.
        Path gen = target.resolve("generated-sources/r");
        Path apk = android.resolve("resources.ap_");
        Path tmp = android.resolve("r-tmp");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", frameworkRes,
                "-J", tmp.toString(), "-F", apk.toString(),
                "--output-text-symbols", android.toString()));
        // Resource directories are added in a fixed order: the app, then stubs sorted by name,
        // then libraries in dependency order. This keeps the command, and the digest built from
        // it, the same between runs.
        List<Path> resDirs = new ArrayList<>();
        Path appRes = base.resolve("src/main/res");
        if (Files.isDirectory(appRes)) resDirs.add(appRes);
        // The replacements in stubs/ that carry resources keep them in stubs/<library>/res.
        Path stubs = base.resolve("stubs");
        if (Files.isDirectory(stubs)) {
            try (Stream<Path> s = Files.list(stubs)) {
                s.map(d -> d.resolve("res")).filter(Files::isDirectory).sorted().forEach(resDirs::add);
            }
        }
        Set<String> packages = new LinkedHashSet<>();
        for (Aar aar : aars) {
            if (aar.testOnly) continue;
            Path res = aar.dir.resolve("res");
            if (Files.isDirectory(res)) resDirs.add(res);
            // The set drops duplicate packages and the app's own package, whose R aapt already
            // generates from the manifest.
            if (aar.pkg != null && !aar.pkg.equals(appPackage)) packages.add(aar.pkg);
        }
        packages.addAll(extraPackages);
        for (Path r : resDirs) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        // The digest covers the full command and every input file, so any change to the command,
        // manifest, resources or assets reruns aapt.
        String digest = digest(cmd, resDirs, manifest, assets);
        Path stamp = android.resolve("aapt.sha256");
        // aapt is skipped only when the digest matches and both the APK and the generated sources
        // still exist.
        if (Files.exists(stamp) && Files.readString(stamp).equals(digest) && Files.exists(apk)
                && Files.isDirectory(gen)) {
            return;
        }
        Files.writeString(android.resolve("aapt-command.txt"), String.join(" ", cmd));
        deleteTree(tmp);
        Files.createDirectories(tmp);
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit aborts before the stamp is written, so the next build runs aapt again.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        List<Path> rFiles;
        try (Stream<Path> s = Files.walk(tmp)) {
            rFiles = s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        Set<Path> keep = new HashSet<>();
        for (Path f : rFiles) {
            Path dest = gen.resolve(tmp.relativize(f));
            keep.add(dest);
            Files.createDirectories(dest.getParent());
            writeIfChanged(dest, Files.readAllBytes(f));
        }
        // Files under gen that aapt did not produce this time, such as the R of a package no
        // longer listed, are deleted.
        if (Files.isDirectory(gen)) {
            try (Stream<Path> s = Files.walk(gen)) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    if (!keep.contains(f)) Files.delete(f);
                }
            }
        }
        deleteTree(tmp);
        // The stamp is written last, only after all outputs are in place.
        Files.writeString(stamp, digest);
    }

    static String digest(List<String> cmd, List<Path> dirs, Path manifest, Path assets) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // Joining with NUL keeps argument boundaries, so ["ab","c"] and ["a","bc"] hash
        // differently.
        md.update(String.join("\0", cmd).getBytes(StandardCharsets.UTF_8));
        md.update(Files.readAllBytes(manifest));
        List<Path> all = new ArrayList<>(dirs);
        if (Files.isDirectory(assets)) all.add(assets);
        for (Path d : all) {
            List<Path> files;
            try (Stream<Path> s = Files.walk(d)) {
                // Files are sorted and hashed together with their path, so a rename or move
                // changes the digest just as a content change does.
                files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            }
            for (Path f : files) {
                md.update(f.toString().getBytes(StandardCharsets.UTF_8));
                md.update(Files.readAllBytes(f));
            }
        }
        StringBuilder sb = new StringBuilder();
        // Each byte becomes two lowercase hex digits, giving a 64-character string that is
        // compared as text against the stamp.
        for (byte b : md.digest()) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * Skipping identical writes keeps the file's time stamp, so tools that compare time stamps see
     * no change.
     */
    static void writeIfChanged(Path f, byte[] data) throws IOException {
        if (Files.exists(f) && java.util.Arrays.equals(Files.readAllBytes(f), data)) return;
        Files.createDirectories(f.getParent());
        Files.write(f, data);
    }

    // ---------------------------------------------------------------- Robolectric

    void writeTestConfig(Path manifest) throws IOException {
        // The APK path must match the one runAapt passes to -F.
        String text = "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + android.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + appPackage + "\n";
        // Placed under test-classes so the file is found on the test classpath at this resource
        // path.
        Path out = target.resolve("test-classes/com/android/tools/test_config.properties");
        writeIfChanged(out, text.getBytes(StandardCharsets.UTF_8));
    }
}
