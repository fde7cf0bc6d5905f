/*
 * Prepares an Android project for an ordinary JVM compile and Robolectric tests, in the fixed
 * order main runs. Sources are copied, test AARs are unpacked once into a cache marked by a .done
 * file, and their classes are hard-linked into a freshly emptied target/classes. Then one aapt run
 * gets the main AARs' res dirs and an extra-packages list gathered from manifests and source text,
 * view-binding classes are generated from layout XML, and the properties file is written last. The
 * static fields base and target are set at the start of main and read by every later step, so no
 * helper works before main has set them.
 */
import java.io.*;
import java.nio.file.*;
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
 * The Android steps that Maven has no plugin for, run by pom.xml before compiling:
 * the sources (src/main/java and stubs/) are copied to target/app-src;
 * each AAR's classes (test-only AARs' too) go into target/classes, which each build empties first and which is on
 * every class path but Kotlin's (its output goes elsewhere), and the runtime AARs' res is fixed up for Debian's aapt v1; one aapt run makes every R class and the resource apk Robolectric loads;
 * a view-binding class is written for each binding class the code imports and no source file holds;
 * Robolectric's test_config.properties is written.
 * Arguments: project dir, framework-res.apk.
 */
public class AndroidBuild {
  /**
   * base is the absolute project directory and target is base/target; every path below is resolved
   * from one of them.
   */
  static Path base, target;

  public static void main(String[] args) throws Exception {
    base = Paths.get(args[0]).toAbsolutePath();
    target = base.resolve("target");
    // Path to the platform's framework resource apk, passed to aapt with -I so references to
    // android: resources resolve.
    String framework = args[1];
    Path src = target.resolve("app-src");
    // Emptying app-src first keeps a source deleted from the project out of the copy; stubs/ is
    // copied second, so a stub with the same relative path replaces the project's file through
    // REPLACE_EXISTING.
    deleteTree(src);
    copySources(base.resolve("src/main/java"), src);
    copySources(base.resolve("stubs"), src);

    Set<String> mainAars = new TreeSet<>();
    // Only base names are kept, e.g. "foo.aar" becomes "foo", which runAapt then looks up as
    // target/aar-x/foo for its res dir and manifest.
    for (Path aar : listFiles(target.resolve("aar/main"))) mainAars.add(aar.getFileName().toString().replaceAll("\\.aar$", ""));
    unpackAars(target.resolve("aar/test"));
    // Each build starts from the AARs' classes alone, so no class made by an earlier build (such as
    // Hilt's record of a root already processed) is read as a dependency.
    deleteTree(target.resolve("kotlin-classes"));
    deleteTree(target.resolve("classes"));
    Path aarClasses = target.resolve("aar-classes");
    for (Path f : listFiles(aarClasses)) {
      Path to = target.resolve("classes").resolve(aarClasses.relativize(f));
      Files.createDirectories(to.getParent());
      // A hard link per file instead of a copy; createLink fails on an existing file, which cannot
      // happen here because classes was just deleted, and it needs aar-classes and classes on one
      // file system.
      Files.createLink(to, f);
    }

    // Sources are read from the project's own directories, not app-src, so package names and
    // imports come from the originals.
    List<Path> sources = listFiles(base.resolve("src/main/java"), base.resolve("stubs"));
    sources.removeIf(f -> !f.toString().endsWith(".kt") && !f.toString().endsWith(".java"));
    // aapt must run first: it fails the build with an exception before any binding or config is
    // written, and the bindings it precedes refer to the R classes it generates.
    runAapt(framework, mainAars, sources);
    writeBindings(sources);
    writeTestConfig();
  }

  static void copySources(Path from, Path to) throws IOException {
    // A missing root, such as a project with no stubs/, is skipped instead of failing.
    if (!Files.isDirectory(from)) return;
    for (Path f : listFiles(from)) {
      Path rel = from.relativize(f);
      Files.createDirectories(to.resolve(rel).getParent());
      Files.copy(f, to.resolve(rel), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static List<Path> listFiles(Path... roots) throws IOException {
    List<Path> out = new ArrayList<>();
    for (Path root : roots) {
      if (!Files.isDirectory(root)) continue;
      try (Stream<Path> s = Files.walk(root)) {
        // Each root's files are sorted, so the order of listed files, and of everything built from
        // it, is the same on every run; directories are left out.
        s.filter(Files::isRegularFile).sorted().forEach(out::add);
      }
    }
    return out;
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Reverse order puts every path after the paths inside it, so each directory is already
      // empty when it is deleted.
      for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
    }
  }

  /** Unpacks each AAR once, its classes into target/aar-classes, and fixes up its resources. */
  static void unpackAars(Path dir) throws Exception {
    for (Path aar : listFiles(dir)) {
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Path out = target.resolve("aar-x").resolve(name);
      Path done = out.resolve(".done");
      // The .done marker is created only after unpacking, so an unpack cut off midway leaves no
      // marker and is redone from scratch by the deleteTree below.
      if (Files.exists(done)) continue;
      deleteTree(out);
      unzip(Files.newInputStream(aar), out, n -> true);
      for (Path jar : listFiles(out)) {
        String rel = out.relativize(jar).toString();
        if (rel.equals("classes.jar") || (rel.startsWith("libs/") && rel.endsWith(".jar"))) {
          // Every jar of every AAR is merged into one shared tree, where a later jar's entry
          // overwrites an earlier one's with the same name; only signature files under META-INF
          // are dropped.
          unzip(Files.newInputStream(jar), target.resolve("aar-classes"), n -> !n.matches("META-INF/.*\\.(SF|RSA|DSA)"));
        }
      }
      fixResources(out.resolve("res"));
      Files.createFile(done);
    }
  }

  static void unzip(InputStream in, Path out, java.util.function.Predicate<String> keep) throws IOException {
    try (ZipInputStream zip = new ZipInputStream(in)) {
      for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
        // Directory entries are skipped because createDirectories below makes each file's parents.
        if (e.isDirectory() || !keep.test(e.getName())) continue;
        Path f = out.resolve(e.getName()).normalize();
        // An entry whose normalized path leaves out, such as "../x", is skipped.
        if (!f.startsWith(out)) continue;
        Files.createDirectories(f.getParent());
        Files.copy(zip, f, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /** The four fix-ups aapt v1 needs in an AAR's resources (see shared/android-build.md). */
  static void fixResources(Path res) throws Exception {
    for (Path f : listFiles(res)) {
      // The parent folder's name, e.g. "layout-land" or "values-v21", so the startsWith tests
      // below also match qualified folders.
      String dir = f.getParent().getFileName().toString();
      if (!f.toString().endsWith(".xml")) continue;
      if (dir.startsWith("layout")) {
        String text = Files.readString(f);
        // Turns every "@id/ reference into "@+id/, so aapt declares the id where it is used; e.g.
        // "@id/title" becomes "@+id/title".
        Files.writeString(f, text.replace("\"@id/", "\"@+id/"));
      } else if (dir.startsWith("values")) {
        Document doc = parse(f);
        boolean changed = false;
        // Each <id name="x"/> directly under the root becomes <item type="id" name="x"/>;
        // replacing is possible mid-loop because elements returns a copied list.
        for (Element id : elements(doc.getDocumentElement(), "id")) {
          Element item = doc.createElement("item");
          item.setAttribute("type", "id");
          item.setAttribute("name", id.getAttribute("name"));
          id.getParentNode().replaceChild(item, id);
          changed = true;
        }
        for (Element styleable : elements(doc.getDocumentElement(), "declare-styleable")) {
          Set<String> seen = new HashSet<>();
          for (Element attr : elements(styleable, "attr")) {
            // The first attr of a given name inside a declare-styleable stays, and every later one
            // with that name is removed.
            if (!seen.add(attr.getAttribute("name"))) {
              styleable.removeChild(attr);
              changed = true;
            }
          }
        }
        // From the root element, elements returns attrs at any depth, so attrs nested in
        // declare-styleable lose their format too.
        for (Element attr : elements(doc.getDocumentElement(), "attr")) {
          if (attr.getAttribute("name").startsWith("android:") && attr.hasAttribute("format")) {
            attr.removeAttribute("format");
            changed = true;
          }
        }
        // A file is rewritten only when something changed, so untouched files keep their original
        // bytes.
        if (changed) {
          var t = TransformerFactory.newInstance().newTransformer();
          t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
          t.transform(new DOMSource(doc), new StreamResult(f.toFile()));
        }
      }
    }
  }

  static Document parse(Path f) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile());
  }

  /** Child elements of parent with the given tag name, or every descendant attr for "attr". */
  static List<Element> elements(Element parent, String tag) {
    List<Element> out = new ArrayList<>();
    // attr under anything but declare-styleable searches all descendants; every other call checks
    // direct children only. Copying into a list matters because a NodeList is live, and removing
    // or replacing nodes while walking it would skip nodes.
    NodeList list = tag.equals("attr") && !parent.getTagName().equals("declare-styleable")
        ? parent.getElementsByTagName(tag) : parent.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {
      if (list.item(i) instanceof Element && ((Element) list.item(i)).getTagName().equals(tag)) {
        out.add((Element) list.item(i));
      }
    }
    return out;
  }

  static void runAapt(String framework, Set<String> aars, List<Path> sources) throws Exception {
    Path manifest = base.resolve("src/main/AndroidManifest.xml");
    // aapt already writes an R class for the manifest's package, so this package is removed from
    // the extra packages later.
    String appPackage = parse(manifest).getDocumentElement().getAttribute("package");
    Set<String> packages = new TreeSet<>();
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "--no-version-vectors", "-M", manifest.toString(), "-I", framework, "-S", base.resolve("src/main/res").toString()));
    // aars is a TreeSet, so the -S dirs follow the project's res in alphabetical AAR order, the
    // same on every build.
    for (String aar : aars) {
      Path dir = target.resolve("aar-x").resolve(aar);
      if (Files.isDirectory(dir.resolve("res"))) cmd.addAll(List.of("-S", dir.resolve("res").toString()));
      if (Files.exists(dir.resolve("AndroidManifest.xml"))) {
        packages.add(parse(dir.resolve("AndroidManifest.xml")).getDocumentElement().getAttribute("package"));
      }
    }
    // Matches a whole-line R import in Java or Kotlin, with an optional semicolon; "import
    // com.x.ui.R;" adds "com.x.ui".
    Pattern importR = Pattern.compile("^import ([\\w.]+)\\.R;?$", Pattern.MULTILINE);
    for (Path f : sources) {
      String text = Files.readString(f);
      Matcher m = importR.matcher(text);
      while (m.find()) packages.add(m.group(1));
      String pkg = packageOf(text);
      // A source in a package ending in .databinding gets an R in the package above it, which
      // bindingSource refers to.
      if (pkg.endsWith(".databinding")) packages.add(pkg.substring(0, pkg.length() - ".databinding".length()));
      // An unqualified use such as R.layout.main adds the file's own package, since the R class
      // then has to exist there.
      if (Pattern.compile("\\bR\\.(id|layout|string|color|drawable|dimen|style|styleable|raw|anim|array|bool|menu|font|xml|integer|mipmap)\\b").matcher(text).find()) {
        packages.add(pkg);
      }
    }
    for (String binding : importedBindings(sources)) {
      // "com.x.databinding.FooBinding" adds "com.x", the package whose R its generated bind code
      // uses.
      packages.add(binding.substring(0, binding.lastIndexOf(".databinding.")));
    }
    packages.remove(appPackage);
    // packageOf returns "" for a file with no package line; that entry is dropped here.
    packages.remove("");
    Path rDir = target.resolve("generated-sources/r");
    deleteTree(rDir);
    Files.createDirectories(rDir);
    cmd.addAll(List.of("-J", rDir.toString(), "-F", target.resolve("resources.apk").toString(),
        "--extra-packages", String.join(":", packages)));
    Path assets = base.resolve("src/main/assets");
    if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
    // inheritIO sends aapt's messages to the build's own output, and a non-zero exit stops main
    // with an exception.
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
  }

  static String packageOf(String text) {
    // The first line starting with "package"; the captured name stops at ";" so Java and Kotlin
    // package lines both work.
    Matcher m = Pattern.compile("^package ([\\w.]+)", Pattern.MULTILINE).matcher(text);
    return m.find() ? m.group(1) : "";
  }

  /** Fully qualified names of the binding classes the sources import. */
  static Set<String> importedBindings(List<Path> sources) throws IOException {
    Set<String> out = new TreeSet<>();
    // Matches any mention in the text, imports and fully qualified uses alike: a lowercase-first
    // dotted prefix, ".databinding.", and a capitalized simple name ending in Binding.
    Pattern p = Pattern.compile("\\b([a-z][\\w.]*\\.databinding\\.[A-Z]\\w*Binding)\\b");
    for (Path f : sources) {
      Matcher m = p.matcher(Files.readString(f));
      while (m.find()) out.add(m.group(1));
    }
    return out;
  }

  /**
   * Tags whose classes are in android.view rather than the default android.widget.
   */
  static final Set<String> VIEW_PACKAGE = Set.of("View", "ViewGroup", "ViewStub", "SurfaceView", "TextureView");

  static void writeBindings(List<Path> sources) throws Exception {
    // Every class a source file holds, taken as its package line plus its file name; held.add
    // below also marks each generated binding, so none is written twice and include cycles end.
    Set<String> held = new HashSet<>();
    for (Path f : sources) {
      String name = f.getFileName().toString().replaceAll("\\.(kt|java)$", "");
      held.add(packageOf(Files.readString(f)) + "." + name);
    }
    Map<String, Path> layouts = new HashMap<>();
    for (Path f : listFiles(base.resolve("src/main/res"))) {
      if (f.getParent().getFileName().toString().equals("layout") && f.toString().endsWith(".xml")) {
        String name = f.getFileName().toString().replace(".xml", "");
        // Only the unqualified "layout" folder counts, keyed by simple name; "activity_main.xml"
        // becomes ActivityMainBinding.
        layouts.put(pascal(name) + "Binding", f);
      }
    }
    Path out = target.resolve("generated-sources/viewbinding");
    deleteTree(out);
    // The imported bindings, and the bindings of the layouts they include.
    Deque<String> todo = new ArrayDeque<>(importedBindings(sources));
    while (!todo.isEmpty()) {
      String binding = todo.poll();
      String simple = binding.substring(binding.lastIndexOf('.') + 1);
      // Skipped when a source holds the class, it was already generated, or no layout has that
      // name; otherwise it is written into the package it was imported from.
      if (!held.add(binding) || !layouts.containsKey(simple)) continue;
      String pkg = binding.substring(0, binding.lastIndexOf('.'));
      Path file = out.resolve(pkg.replace('.', '/')).resolve(simple + ".java");
      Files.createDirectories(file.getParent());
      String source = bindingSource(pkg, simple, layouts.get(simple));
      Files.writeString(file, source);
      // Include fields are the only ones whose types end in Binding, so this scan queues each
      // included layout's binding in the same package.
      Matcher included = Pattern.compile("public final ([\\w.]+Binding) ").matcher(source);
      while (included.find()) todo.add(included.group(1));
    }
  }

  /**
   * "activity_main" gives "ActivityMain"; empty parts from leading or doubled underscores are
   * skipped, and the rest of each part keeps its case, so "my_URL" gives "MyURL".
   */
  static String pascal(String snake) {
    StringBuilder sb = new StringBuilder();
    for (String part : snake.split("_")) {
      if (!part.isEmpty()) sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
    }
    return sb.toString();
  }

  static String viewClass(Element e) {
    // A <view> tag names its class in the class attribute; a dotted name is already fully
    // qualified and is returned as is.
    String tag = e.getTagName().equals("view") ? e.getAttribute("class") : e.getTagName();
    if (tag.contains(".")) return tag;
    if (VIEW_PACKAGE.contains(tag)) return "android.view." + tag;
    if (tag.equals("WebView")) return "android.webkit.WebView";
    return "android.widget." + tag;
  }

  static String idOf(Element e) {
    String id = e.getAttribute("android:id");
    // Returns null for a missing attribute or any other form, such as "@android:id/x", so only the
    // layout's own ids become fields.
    return id.startsWith("@+id/") || id.startsWith("@id/") ? id.substring(id.indexOf('/') + 1) : null;
  }

  /** Writes the class the Android build's view binding makes for one layout. */
  static String bindingSource(String pkg, String name, Path layout) throws Exception {
    Element root = parse(layout).getDocumentElement();
    String rootType = viewClass(root);
    // pkg must end in ".databinding", which the binding pattern guarantees; "com.x.databinding"
    // gives "com.x.R".
    String r = pkg.substring(0, pkg.length() - ".databinding".length()) + ".R";
    List<String[]> fields = new ArrayList<>(); // name, type, id, included binding or null
    Set<String> seen = new HashSet<>();
    // A breadth-first walk over every element, the root included; seen keeps only the first
    // element with a given id, and fragment tags get no field while their children are still
    // walked.
    Deque<Element> todo = new ArrayDeque<>(List.of(root));
    while (!todo.isEmpty()) {
      Element e = todo.poll();
      String id = idOf(e);
      if (id != null && seen.add(id) && !e.getTagName().equals("fragment")) {
        // "user_name" becomes the field "userName".
        String field = Character.toLowerCase(pascal(id).charAt(0)) + pascal(id).substring(1);
        if (e.getTagName().equals("include")) {
          String included = e.getAttribute("layout").replace("@layout/", "");
          fields.add(new String[] {field, pkg + "." + pascal(included) + "Binding", id, "include"});
        } else {
          // An id on the root element is marked "root", so bind casts rootView for it instead of
          // searching.
          fields.add(new String[] {field, viewClass(e), id, e == root ? "root" : null});
        }
      }
      NodeList children = e.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
        if (children.item(i) instanceof Element) todo.add((Element) children.item(i));
      }
    }
    StringBuilder s = new StringBuilder();
    s.append("// Made by tools/AndroidBuild.java from ").append(base.relativize(layout)).append(".\n");
    s.append("package ").append(pkg).append(";\n\n");
    s.append("import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n");
    s.append("import androidx.annotation.NonNull;\nimport androidx.annotation.Nullable;\n");
    s.append("import androidx.viewbinding.ViewBinding;\nimport androidx.viewbinding.ViewBindings;\n\n");
    s.append("public final class ").append(name).append(" implements ViewBinding {\n");
    s.append("  @NonNull\n  private final ").append(rootType).append(" rootView;\n\n");
    for (String[] f : fields) s.append("  @NonNull\n  public final ").append(f[1]).append(' ').append(f[0]).append(";\n\n");
    s.append("  private ").append(name).append("(@NonNull ").append(rootType).append(" rootView");
    for (String[] f : fields) s.append(", @NonNull ").append(f[1]).append(' ').append(f[0]);
    s.append(") {\n    this.rootView = rootView;\n");
    for (String[] f : fields) s.append("    this.").append(f[0]).append(" = ").append(f[0]).append(";\n");
    s.append("  }\n\n  @Override\n  @NonNull\n  public ").append(rootType).append(" getRoot() {\n    return rootView;\n  }\n\n");
    s.append("  @NonNull\n  public static ").append(name).append(" inflate(@NonNull LayoutInflater inflater) {\n");
    s.append("    return inflate(inflater, null, false);\n  }\n\n");
    s.append("  @NonNull\n  public static ").append(name).append(" inflate(@NonNull LayoutInflater inflater,\n");
    s.append("      @Nullable ViewGroup parent, boolean attachToParent) {\n");
    s.append("    View root = inflater.inflate(").append(r).append(".layout.")
        .append(layout.getFileName().toString().replace(".xml", "")).append(", parent, false);\n");
    // The inflater is always called with attachToParent false; the root is added to parent only
    // when asked.
    s.append("    if (attachToParent) {\n      parent.addView(root);\n    }\n    return bind(root);\n  }\n\n");
    s.append("  @NonNull\n  public static ").append(name).append(" bind(@NonNull View rootView) {\n");
    // True when every field is the root, or when there are no fields at all, so the generated bind
    // only null-checks, casts and constructs.
    if (fields.stream().allMatch(f -> "root".equals(f[3]))) {
      s.append("    if (rootView == null) {\n      throw new NullPointerException(\"rootView\");\n    }\n");
      for (String[] f : fields) s.append("    ").append(f[1]).append(' ').append(f[0]).append(" = (").append(f[1]).append(") rootView;\n");
      s.append("    return new ").append(name).append("((").append(rootType).append(") rootView");
      for (String[] f : fields) s.append(", ").append(f[0]);
      return s.append(");\n  }\n}\n").toString();
    }
    // Each lookup stores its id before searching, so a break out of the labelled block leaves id
    // naming the missing view, and the code after the block turns it into a resource name for the
    // exception.
    s.append("    int id;\n    missingId: {\n");
    for (String[] f : fields) {
      if ("root".equals(f[3])) {
        s.append("      ").append(f[1]).append(' ').append(f[0]).append(" = (").append(f[1]).append(") rootView;\n");
        continue;
      }
      s.append("      id = ").append(r).append(".id.").append(f[2]).append(";\n");
      // An include is looked up as a plain View named field plus "View", then handed to the
      // included binding's bind.
      String local = "include".equals(f[3]) ? f[0] + "View" : f[0];
      String type = "include".equals(f[3]) ? "View" : f[1];
      s.append("      ").append(type).append(' ').append(local).append(" = ViewBindings.findChildViewById(rootView, id);\n");
      s.append("      if (").append(local).append(" == null) {\n        break missingId;\n      }\n");
      if ("include".equals(f[3])) {
        s.append("      ").append(f[1]).append(' ').append(f[0]).append(" = ").append(f[1]).append(".bind(").append(local).append(");\n");
      }
    }
    s.append("      return new ").append(name).append("((").append(rootType).append(") rootView");
    for (String[] f : fields) s.append(", ").append(f[0]);
    s.append(");\n    }\n");
    s.append("    String missingId = rootView.getResources().getResourceName(id);\n");
    s.append("    throw new NullPointerException(\"Missing required view with ID: \".concat(missingId));\n  }\n}\n");
    return s.toString();
  }

  static void writeTestConfig() throws IOException {
    // Written under test-classes so Robolectric finds com/android/tools/test_config.properties on
    // the test class path.
    Path f = target.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(f.getParent());
    Path manifest = base.resolve("src/main/AndroidManifest.xml");
    Files.writeString(f, "android_resource_apk=" + target.resolve("resources.apk") + "\n"
        + "android_merged_manifest=" + manifest + "\n"
        + "android_merged_assets=" + base.resolve("src/main/assets") + "\n"
        + "android_custom_package=com.jalrevio.app\n");
  }
}
