#!/usr/bin/env python3
"""Puts the AAR libraries on the class path and links the Android resources.

Maven resolves the AARs but puts none on a class path. Run by exec-maven-plugin in
generate-sources, this script
  1. extracts each AAR's classes.jar (and libs/*.jar) into target/classes, renaming the old
     support-library references of the libraries that still use them to their AndroidX names;
  2. copies each AAR's res/ for the link, mending the aapt2-only syntax that aapt v1 rejects,
     and its assets/ (fonts), which go into the resource package too;
  3. runs Debian's aapt, which writes R.java for the app and for the library packages whose
     classes read their own R, and the resource package (.ap_) that Robolectric loads.
What it extracted is remembered and removed on the next run, so a version change needs no clean.

Usage: android_link.py <basedir> <file listing the AAR paths, ':'-separated> <framework-res.apk>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

# Old support-library packages, longest first, and the AndroidX packages that took them over.
RELOCATIONS = [
    (b"android/support/v4/view/accessibility/", b"androidx/core/view/accessibility/"),
    (b"android/support/v4/view/animation/", b"androidx/interpolator/view/animation/"),
    (b"android/support/v4/view/", b"androidx/core/view/"),
    (b"android/support/v4/content/", b"androidx/core/content/"),
    (b"android/support/v4/util/", b"androidx/collection/"),
    (b"android/support/v4/widget/ExploreByTouchHelper", b"androidx/customview/widget/ExploreByTouchHelper"),
    (b"android/support/v7/widget/", b"androidx/recyclerview/widget/"),
    (b"android/support/annotation/", b"androidx/annotation/"),
]
# Library classes that the project replaces by a class of its own in stubs/.
REPLACED = [re.compile(r"com/alamkanak/weekview/WeekViewEvent(\$.*)?\.class")]


def relocate_class(data):
    """Rewrites the Utf8 entries of a class file's constant pool by the RELOCATIONS table."""
    if b"android/support/" not in data:
        return data
    out = bytearray(data[:10])
    count = int.from_bytes(data[8:10], "big")
    pos, i = 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = int.from_bytes(data[pos + 1:pos + 3], "big")
            text = data[pos + 3:pos + 3 + length]
            for old, new in RELOCATIONS:
                text = text.replace(old, new)
            out += bytes([1]) + len(text).to_bytes(2, "big") + text
            pos += 3 + length
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5,
                    15: 4, 16: 3, 17: 5, 18: 5, 19: 3, 20: 3}[tag]
            out += data[pos:pos + size]
            pos += size
            if tag in (5, 6):
                i += 1
        i += 1
    return bytes(out) + data[pos:]


def extract_jar(jar_bytes, classes_dir, written, library_refs):
    with zipfile.ZipFile(__import__("io").BytesIO(jar_bytes)) as jar:
        for name in jar.namelist():
            if name.endswith("/") or name.startswith("META-INF/") and not name.startswith("META-INF/services/"):
                continue
            if any(p.fullmatch(name) for p in REPLACED):
                continue
            data = jar.read(name)
            if name.endswith(".class"):
                data = relocate_class(data)
                library_refs.update(re.findall(rb"([a-z][a-z0-9_]*(?:/[a-z][a-z0-9_]*)+)/R\$", data))
            target = os.path.join(classes_dir, name)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            with open(target, "wb") as f:
                f.write(data)
            written.append(name)


def mend_resource_xml(text):
    text = text.replace("android.support.v7.widget.RecyclerView", "androidx.recyclerview.widget.RecyclerView")
    text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
    # aapt v1 rejects a format on android: attributes inside declare-styleable
    text = re.sub(r'<attr\b[^>]*name="android:[^"]*"[^>]*>',
                  lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), text)
    return text


def main():
    basedir, aar_list, framework = sys.argv[1:4]
    target = os.path.join(basedir, "target")
    classes_dir = os.path.join(target, "classes")
    work = os.path.join(target, "android")
    state = os.path.join(work, "extracted.txt")
    if os.path.exists(state):
        with open(state) as f:
            for name in f.read().split("\n"):
                path = os.path.join(classes_dir, name)
                if name and os.path.isfile(path):
                    os.remove(path)
    shutil.rmtree(os.path.join(work, "res"), ignore_errors=True)
    shutil.rmtree(os.path.join(work, "assets"), ignore_errors=True)
    os.makedirs(classes_dir, exist_ok=True)

    with open(aar_list) as f:
        aars = [p for p in f.read().strip().split(os.pathsep) if p.endswith(".aar")]
    written, library_refs, res_dirs, packages = [], set(), [], set()
    for aar in sorted(aars):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry == "classes.jar" or entry.startswith("libs/") and entry.endswith(".jar"):
                    extract_jar(z.read(entry), classes_dir, written, library_refs)
            manifest = z.read("AndroidManifest.xml").decode("utf-8")
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            # Library assets (the date picker's font) go into the resource package too.
            for entry in [e for e in z.namelist() if e.startswith("assets/") and not e.endswith("/")]:
                z.extract(entry, work)
            res = [e for e in z.namelist() if e.startswith("res/") and not e.endswith("/")]
            if res:
                out = os.path.join(work, "res", name)
                for entry in res:
                    path = os.path.join(out, entry[4:])
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    data = z.read(entry)
                    if entry.endswith(".xml"):
                        data = mend_resource_xml(data.decode("utf-8")).encode("utf-8")
                    with open(path, "wb") as f:
                        f.write(data)
                res_dirs.append(out)
                packages.add(package)
    with open(state, "w") as f:
        f.write("\n".join(written))

    # aapt v1 wants each @id/x declared before use: declare every id named in any XML once.
    project_res = os.path.join(basedir, "src", "main", "res")
    ids = set()
    for root in [project_res] + res_dirs:
        for dirpath, _, files in os.walk(root):
            for file in files:
                if file.endswith(".xml"):
                    with open(os.path.join(dirpath, file), encoding="utf-8") as f:
                        ids.update(re.findall(r"@\+?id/([A-Za-z0-9_.]+)", f.read()))
    ids_dir = os.path.join(work, "res", "_ids", "values")
    os.makedirs(ids_dir, exist_ok=True)
    with open(os.path.join(ids_dir, "ids.xml"), "w") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        f.writelines('    <item type="id" name="%s"/>\n' % i for i in sorted(ids))
        f.write("</resources>\n")

    extra = sorted(p for p in packages if p.replace(".", "/").encode() in library_refs and p != "com.mds.medanta")
    r_dir = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-M", os.path.join(basedir, "src", "main", "AndroidManifest.xml"),
           "-S", project_res]
    for d in res_dirs + [os.path.dirname(ids_dir)]:
        cmd += ["-S", d]
    if os.path.isdir(os.path.join(work, "assets")):
        cmd += ["-A", os.path.join(work, "assets")]
    cmd += ["-I", framework, "-J", r_dir, "-F", os.path.join(work, "resources.ap_")]
    if extra:
        cmd += ["--extra-packages", ":".join(extra)]
    subprocess.run(cmd, check=True)


if __name__ == "__main__":
    main()
