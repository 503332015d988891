#!/usr/bin/env python3
"""Android packaging steps that Maven has no plugin for, run by maven-antrun-plugin.

1. Each AAR copied to target/aar-files is extracted to target/aar/<name>; its classes.jar and
   libs/*.jar are unpacked into target/classes (with their Kotlin module files), which puts them
   on every class path.
2. Debian's aapt (v1) links the app's res/ with each AAR's res/ against framework-res.apk. AARs
   built by newer tools use a few forms that aapt v1 reads otherwise; those are rewritten in the
   extracted copies (<id/> tags, attributes repeated inside one declare-styleable, formats on
   framework attributes).
3. aapt writes R.java for the app package and, through --extra-packages, for the project's own R
   packages and each library's; it packages resources and manifest into target/app.ap_, which
   Robolectric reads through com/android/tools/test_config.properties.
usage: android_res.py <basedir> <builddir> <app package> <framework-res.apk> <project R packages>
"""
import glob, os, re, subprocess, sys, zipfile

base, build, app_pkg, framework, project_pkgs = sys.argv[1:6]
aar_dir = os.path.join(build, 'aar')
classes = os.path.join(build, 'classes')
r_dir = os.path.join(build, 'generated-sources', 'r')
os.makedirs(classes, exist_ok=True)
os.makedirs(r_dir, exist_ok=True)

ID_TAG = re.compile(r'<id\s+name="([^"]+)"\s*/>')
STYLEABLE = re.compile(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', re.S)
ATTR = re.compile(r'<attr\s[^>]*?name="([^"]+)"[^>]*?(/>|>.*?</attr>)', re.S)
FORMAT = re.compile(r'\sformat="[^"]*"')


def dedupe_styleable(m):
    seen, body = set(), m.group(2)

    def keep(a):
        if a.group(1) in seen:
            return ''
        seen.add(a.group(1))
        # A framework attribute is only referenced here; aapt v1 takes a format on it as a redefinition.
        if a.group(1).startswith('android:'):
            head, _, tail = a.group(0).partition('>')
            return FORMAT.sub('', head) + '>' + tail
        return a.group(0)
    return m.group(1) + ATTR.sub(keep, body) + m.group(3)


packages, res_dirs = [], []
for aar in sorted(glob.glob(os.path.join(build, 'aar-files', '*.aar'))):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(aar_dir, name)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist()
                                       if not n.startswith('META-INF/') or n.endswith('.kotlin_module')])
    res = os.path.join(out, 'res')
    if os.path.isdir(res) and os.listdir(res):
        for xml in glob.glob(os.path.join(res, 'values*', '*.xml')):
            text = open(xml, encoding='utf-8').read()
            fixed = STYLEABLE.sub(dedupe_styleable, ID_TAG.sub(r'<item type="id" name="\1"/>', text))
            if fixed != text:
                open(xml, 'w', encoding='utf-8').write(fixed)
        res_dirs.append(res)
        manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

extra = [p for p in project_pkgs.split(':') if p] + packages
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
       '-J', r_dir, '-M', os.path.join(base, 'src/main/AndroidManifest.xml'),
       '-S', os.path.join(base, 'src/main/res')]
for res in res_dirs:
    cmd += ['-S', res]
if os.path.isdir(os.path.join(base, 'src/main/assets')):
    cmd += ['-A', os.path.join(base, 'src/main/assets')]
cmd += ['-I', framework, '--extra-packages', ':'.join(dict.fromkeys(extra)),
        '-F', os.path.join(build, 'app.ap_')]
subprocess.run(cmd, check=True)

cfg = os.path.join(build, 'test-classes', 'com', 'android', 'tools')
os.makedirs(cfg, exist_ok=True)
with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
    f.write(f'android_resource_apk={build}/app.ap_\n'
            f'android_merged_manifest={base}/src/main/AndroidManifest.xml\n'
            f'android_custom_package={app_pkg}\n')
