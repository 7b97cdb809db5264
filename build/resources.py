#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied to target/aar and makes R with Debian's aapt.

Run by Maven (pom.xml, generate-sources) from the project's root:
- each AAR's classes.jar and libs/*.jar go to target/classes (the tests' own AARs to
  target/test-classes), where kotlinc and the tests find them;
- one aapt run links src/main/res with every AAR's res against Debian's framework-res.apk
  (API 29), writes R.java for the app and each library to target/generated-sources/r and the
  resources to target/resources.ap_;
- target/test-classes/com/android/tools/test_config.properties tells Robolectric where they are.
aapt v1 can't read some library resources made for newer APIs; the copies in target/aar-res are
mended first: what the framework lacks is dropped.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID = "http://schemas.android.com/apk/res/android"
TARGET = "target"
MANIFEST = "src/main/AndroidManifest.xml"
RES = "src/main/res"
APK = os.path.join(TARGET, "resources.ap_")

for prefix, uri in [("android", ANDROID), ("tools", "http://schemas.android.com/tools"),
                    ("app", "http://schemas.android.com/apk/res-auto"),
                    ("xliff", "urn:oasis:names:tc:xliff:document:1.2")]:
    ET.register_namespace(prefix, uri)


def aars(kind):
    folder = os.path.join(TARGET, "aar", kind)
    return sorted(os.path.join(folder, f) for f in os.listdir(folder) if f.endswith(".aar"))


def unpack_classes(aar, into):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with z.open(name) as jar, zipfile.ZipFile(jar) as classes:
                    for entry in classes.namelist():
                        if entry != "META-INF/MANIFEST.MF" and not entry.endswith("/"):
                            classes.extract(entry, into)


def framework_resources():
    dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True,
                          text=True, check=True).stdout
    return set(re.findall(r"spec resource 0x01\w+ android:(\w+/[\w.]+):", dump))


def missing_ref(text, known):
    """Whether text points at an android: resource that the framework lacks."""
    for kind, name in re.findall(r"[@?]android:(?:(\w+)/)?([\w.]+)", text or ""):
        if f"{kind or 'attr'}/{name}" not in known:
            return True
    return False


def mend_element(element, known):
    """Drops the android: attributes, children and values that the framework lacks."""
    for key in list(element.attrib):
        if key.startswith("{%s}" % ANDROID) and f"attr/{key.split('}')[1]}" not in known:
            del element.attrib[key]
    for child in list(element):
        name = child.get("name", "")
        if (name.startswith("android:") and f"attr/{name[8:]}" not in known) \
                or missing_ref(child.text, known):
            element.remove(child)
        else:
            mend_element(child, known)


def mend_res(src, dst, known):
    shutil.copytree(src, dst)
    for folder, _, files in os.walk(dst):
        for f in files:
            if not f.endswith(".xml"):
                continue
            path = os.path.join(folder, f)
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>',
                          open(path, encoding="utf-8").read())
            root = ET.fromstring(text.encode("utf-8"))
            if not os.path.basename(folder).startswith("values") and any(
                    missing_ref(v, known) for e in root.iter() for v in e.attrib.values()):
                os.remove(path)
                continue
            mend_element(root, known)
            ET.ElementTree(root).write(path, encoding="utf-8", xml_declaration=True)


def library_res(known):
    """Mended copies of each AAR's res folder, with the AAR's package."""
    out = []
    for aar in aars("main"):
        name = os.path.basename(aar)[:-4]
        dst = os.path.join(TARGET, "aar-res", name)
        with zipfile.ZipFile(aar) as z:
            entries = [e for e in z.namelist() if e.startswith("res/") and not e.endswith("/")]
            if not entries:
                continue
            package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
            raw = os.path.join(TARGET, "aar-raw", name)
            for e in entries:
                z.extract(e, raw)
        mend_res(os.path.join(raw, "res"), dst, known)
        out.append((dst, package))
    return out


def newest(paths):
    stamps = [0.0]
    for p in paths:
        for folder, _, files in os.walk(p) if os.path.isdir(p) else [("", [], [p])]:
            stamps += [os.path.getmtime(os.path.join(folder, f)) for f in files]
    return max(stamps)


def main():
    # kotlinc sees the output folders, where the AARs' classes are: drop the app's own classes of
    # the last build, so that a renamed or deleted class can't clash with the sources.
    for d in ["classes/com/weldebex", "test-classes/com/weldebex", "test-classes/stubs"]:
        shutil.rmtree(os.path.join(TARGET, d), ignore_errors=True)
    inputs = [RES, MANIFEST, __file__, os.path.join(TARGET, "aar")]
    if os.path.exists(APK) and os.path.getmtime(APK) >= newest(inputs):
        return
    main_aars = aars("main")
    for aar in main_aars:
        unpack_classes(aar, os.path.join(TARGET, "classes"))
    names = {os.path.basename(a) for a in main_aars}
    for aar in aars("all"):
        if os.path.basename(aar) not in names:
            unpack_classes(aar, os.path.join(TARGET, "test-classes"))

    for d in ["aar-res", "aar-raw", "generated-sources/r"]:
        shutil.rmtree(os.path.join(TARGET, d), ignore_errors=True)
    libraries = library_res(framework_resources())
    gen = os.path.join(TARGET, "generated-sources", "r")
    assets = os.path.join(TARGET, "assets")
    os.makedirs(gen, exist_ok=True)
    os.makedirs(assets, exist_ok=True)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-I", FRAMEWORK,
               "-S", RES]
    for dst, _ in libraries:
        command += ["-S", dst]
    command += ["-A", assets, "-J", gen, "--extra-packages", ":".join(p for _, p in libraries),
                "-F", APK]
    result = subprocess.run(command)
    if result.returncode:
        sys.exit(result.returncode)

    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={os.path.abspath(MANIFEST)}\n"
                f"android_merged_assets={os.path.abspath(assets)}\n"
                f"android_resource_apk={os.path.abspath(APK)}\n"
                "android_custom_package=com.weldebex.ingat\n")


if __name__ == "__main__":
    main()
