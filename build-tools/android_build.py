#!/usr/bin/env python3
"""Android build steps that Maven lacks, run at generate-sources.

1. Puts the classes of every AAR dependency (its classes.jar and libs/*.jar) into target/classes,
   so the compiler and the tests see them.
2. Makes the R classes that the AARs' own code reads (androidx.core.R, ...) from their R.txt,
   giving each symbol a unique id, as Android's build does when it links an app.
3. Makes pellevan.saykit.R and the resource package with Debian's aapt, and tells Robolectric
   where the manifest and the resource package are (com/android/tools/test_config.properties).

Usage: android_build.py TARGET_DIR FRAMEWORK_RES_APK
"""
import io, os, re, subprocess, sys, zipfile

target, framework = sys.argv[1], sys.argv[2]
root = os.path.dirname(target)
classes = os.path.join(target, "classes")
gen = os.path.join(target, "generated-sources", "r")
os.makedirs(classes, exist_ok=True)
os.makedirs(gen, exist_ok=True)

# Library ids live in package 0x7e, apart from the app's 0x7f ids that aapt gives.
TYPES = {}
ids = {}


def new_id(kind, name):
    key = (kind, name)
    if key not in ids:
        type_index = TYPES.setdefault(kind, len(TYPES) + 1)
        count = sum(1 for k in ids if k[0] == kind)
        ids[key] = 0x7E000000 | (type_index << 16) | count
    return ids[key]


def extract_jar(data):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.infolist():
            # Kotlin's module files stay: the compiler finds the libraries' top-level functions
            # (viewModels, viewModelScope, ...) through them.
            name = entry.filename
            if entry.is_dir() or name.startswith("META-INF/") and not name.endswith(".kotlin_module"):
                continue
            path = os.path.join(classes, entry.filename)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as out:
                out.write(jar.read(entry))


def parse_r_txt(text):
    symbols = []
    for line in text.splitlines():
        parts = line.split(None, 3)
        if len(parts) < 4:
            continue
        symbols.append((parts[0], parts[1], parts[2], parts[3]))
    return symbols


def write_r(package, symbols):
    by_type = {}
    for java_type, kind, name, value in symbols:
        by_type.setdefault(kind, []).append((java_type, name, value))
    lines = ["package %s;" % package, "", "public final class R {"]
    for kind in sorted(by_type):
        lines.append("    public static final class %s {" % kind)
        entries = by_type[kind]
        children = {}
        if kind == "styleable":
            for java_type, name, value in entries:
                if java_type == "int":
                    children[name] = int(value, 0)
        for java_type, name, value in entries:
            if kind != "styleable":
                lines.append("        public static int %s = 0x%08x;" % (name, app_ids.get((kind, name)) or new_id(kind, name)))
            elif java_type == "int[]":
                given = [int(v, 0) for v in re.findall(r"0x[0-9a-fA-F]+|\d+", value)]
                attrs = sorted((index, child[len(name) + 1:]) for child, index in children.items()
                               if child.startswith(name + "_"))
                values = []
                for position, given_value in enumerate(given):
                    if given_value:
                        values.append(given_value)
                        continue
                    attr = next((a for i, a in attrs if i == position), None)
                    values.append(new_id("attr", attr) if attr else 0)
                lines.append("        public static int[] %s = { %s };" % (
                    name, ", ".join("0x%08x" % v for v in values)))
            else:
                lines.append("        public static int %s = %s;" % (name, value))
        lines.append("    }")
    lines.append("}")
    path = os.path.join(gen, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as out:
        out.write("\n".join(lines) + "\n")


with open(os.path.join(target, "aars.txt")) as f:
    aars = [p for p in f.read().strip().split(os.pathsep) if p.endswith(".aar")]

packages = {}
# The libraries' bool and integer values (read by their code, e.g. WorkManager's), for the app's resources.
library_values = {}
for aar in aars:
    with zipfile.ZipFile(aar) as archive:
        names = archive.namelist()
        if "res/values/values.xml" in names:
            xml = archive.read("res/values/values.xml").decode("utf-8", "replace")
            for kind, name, value in re.findall(r'<(bool|integer) name="([^"]+)">([^<]*)</\1>', xml):
                library_values[name] = '    <%s name="%s">%s</%s>' % (kind, name, value, kind)
        for name in names:
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                extract_jar(archive.read(name))
        if "R.txt" in names and "AndroidManifest.xml" in names:
            manifest = archive.read("AndroidManifest.xml").decode("utf-8", "replace")
            match = re.search(r'package="([^"]+)"', manifest)
            symbols = parse_r_txt(archive.read("R.txt").decode("utf-8", "replace"))
            if match and symbols:
                packages.setdefault(match.group(1), {}).update(
                    {(s[1], s[2]): s for s in symbols})

manifest = os.path.join(root, "src", "main", "AndroidManifest.xml")
res = os.path.join(root, "src", "main", "res")
library_res = os.path.join(target, "library-res")
os.makedirs(os.path.join(library_res, "values"), exist_ok=True)
with open(os.path.join(library_res, "values", "values.xml"), "w") as out:
    out.write("<resources>\n%s\n</resources>\n" % "\n".join(library_values[n] for n in sorted(library_values)))
apk = os.path.join(target, "resources.ap_")
command = ["aapt", "package", "-f", "-m", "-J", gen, "-M", manifest, "-I", framework, "-F", apk,
           "--auto-add-overlay", "--output-text-symbols", target]
if os.path.isdir(res):
    command += ["-S", res]
command += ["-S", library_res]
subprocess.run(command, check=True)

# A library symbol the app's resources also have takes the app's id, as when Android links an app.
app_ids = {(kind, name): int(value, 0) for java_type, kind, name, value
           in parse_r_txt(open(os.path.join(target, "R.txt")).read()) if java_type == "int"}
for package, symbols in packages.items():
    if package != "pellevan.saykit":
        write_r(package, list(symbols.values()))

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as out:
    out.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=pellevan.saykit\n"
              % (manifest, apk))
