#!/usr/bin/env python3
"""Prepares the Android parts of the build: replaces each AAR that Maven copied to
target/aar/NAME/classes.jar with the AAR's own classes.jar (Maven puts no AAR on a class path), and
packages src/main/res with Debian's aapt for Robolectric.

The committed R.java is the R the app compiles against, so every resource that exists is pinned to
its R.java id with a public.xml written here (ids are declared first: aapt1 pins only what it has
seen). Writes target/damei.ap_ and the test_config.properties Robolectric reads.
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
R_JAVA = "src/main/java/com/melretia/damei/R.java"
VALUE_TYPES = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "attr": "attr",
               "string-array": "array", "array": "array", "integer-array": "array"}


def r_ids():
	ids, kind = {}, None
	for line in open(R_JAVA, encoding="utf-8"):
		m = re.match(r"\s*public static final class (\w+)", line)
		if m:
			kind = m.group(1)
		m = re.match(r"\s*public static final int (\w+) = (\d+);", line)
		if m and kind != "styleable":
			ids.setdefault(kind, {})[m.group(1)] = int(m.group(2))
	return ids


def existing(res):
	found = set()
	for folder in os.listdir(res):
		kind = folder.split("-")[0]
		for name in os.listdir(os.path.join(res, folder)):
			path = os.path.join(res, folder, name)
			if kind != "values":
				found.add((kind, name.split(".")[0]))
				continue
			for el in ET.parse(path).getroot().iter():
				if el.tag == "item" and el.get("type"):
					found.add((el.get("type"), el.get("name")))
				elif el.tag in VALUE_TYPES and el.get("name") and not el.get("name").startswith("android:"):
					found.add((VALUE_TYPES[el.tag], el.get("name")))
	return found


def main():
	for aar in ("photoview", "monitor"):
		path = "target/aar/%s/classes.jar" % aar
		with zipfile.ZipFile(path) as z:
			classes = z.read("classes.jar") if "classes.jar" in z.namelist() else None
		if classes:
			with open(path, "wb") as out:
				out.write(classes)
	res = "target/res"
	shutil.rmtree(res, ignore_errors=True)
	shutil.copytree("src/main/res", res)
	os.makedirs(res + "/values", exist_ok=True)
	ids = r_ids()
	have = existing(res)
	with open(res + "/values/zz_ids.xml", "w", encoding="utf-8") as out:
		out.write("<resources>\n")
		for name in sorted(ids.get("id", {})):
			if ("id", name) not in have:
				out.write('\t<item type="id" name="%s"/>\n' % name)
		out.write("</resources>\n")
	have |= {("id", name) for name in ids.get("id", {})}
	with open(res + "/values/public.xml", "w", encoding="utf-8") as out:
		out.write("<resources>\n")
		for kind in sorted(ids):
			for name, value in sorted(ids[kind].items(), key=lambda e: e[1]):
				if (kind, name) in have:
					out.write('\t<public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, value))
		out.write("</resources>\n")
	apk = os.path.abspath("target/damei.ap_")
	if subprocess.run(["aapt", "package", "-f", "-M", "src/main/AndroidManifest.xml", "-S", res,
			"-I", FRAMEWORK, "-F", apk]).returncode:
		return "aapt failed"
	conf = "target/test-classes/com/android/tools"
	os.makedirs(conf, exist_ok=True)
	with open(conf + "/test_config.properties", "w") as out:
		out.write("android_resource_apk=%s\n" % apk)
		out.write("android_merged_manifest=%s\n" % os.path.abspath("src/main/AndroidManifest.xml"))
		out.write("android_custom_package=com.melretia.damei\n")


if __name__ == "__main__":
	sys.exit(main())
