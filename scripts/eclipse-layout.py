#!/usr/bin/env python3
"""Lays out a runnable Eclipse in target/eclipse from what `mvn package` left in target/:
the platform bundles of the pinned release (target/platform, copied from Maven Central by the pom), the
bundles of the stand-ins that are bundles of their own (target/stubs: the TM terminal) and the ro.evvono.dvt
bundle jar. Writes plugins/<symbolic-name>_<version>.jar and configuration/config.ini.
Jars from Maven Central that the platform needs as bundles but that carry no OSGi manifest (the batik
CSS modules and the SAC API that org.eclipse.e4.ui.css.core requires) are wrapped into bundles here."""
import os, re, shutil, sys, zipfile

ROOT = os.path.abspath(os.path.join(os.path.dirname(__file__), '..'))
TARGET = os.path.join(ROOT, 'target')
OUT = os.path.join(TARGET, 'eclipse')
PLUGINS = os.path.join(OUT, 'plugins')
# bundle -> start level and start, as an Eclipse product starts them; the rest are only installed
START = {'org.apache.felix.scr': '@2:start', 'org.eclipse.equinox.common': '@2:start',
         'org.eclipse.equinox.event': '@2:start', 'org.eclipse.core.runtime': '@start'}
NOT_INSTALLED = {'org.eclipse.osgi', 'org.eclipse.equinox.launcher', 'org.eclipse.pde.api.tools.annotations'}
# wrapped into bundles: symbolic name, version, jar name prefixes, requirements
WRAP = [('org.w3c.css.sac', '1.3.0', ['xml-apis-ext-'], ''),
        ('org.apache.batik.css', '1.17.0',
         ['batik-css-', 'batik-util-', 'batik-constants-', 'batik-i18n-', 'batik-shared-resources-'],
         'Import-Package: org.w3c.css.sac;version="1.3.0",org.w3c.css.sac.helpers;version="1.3.0",'
         'org.w3c.dom.svg;version="1.3.0";resolution:=optional\nDynamicImport-Package: *\n')]
# imports of Maven Central bundles that the platform's own build marks optional (servlet, JSP, beanutils
# and JDOM support of commons-jxpath, which the e4 model never calls)
OPTIONAL = {'org.apache.commons.jxpath': ['javax.servlet', 'javax.servlet.http', 'javax.servlet.jsp',
                                          'org.apache.commons.beanutils', 'org.jdom', 'org.jdom.input']}
FILES = {}


def manifest(path):
    with zipfile.ZipFile(path) as z:
        try:
            text = z.read('META-INF/MANIFEST.MF').decode('utf-8', 'replace')
        except KeyError:
            return {}
    text = re.sub(r'\r?\n ', '', text)
    return dict(l.split(':', 1) for l in text.splitlines() if ':' in l)


def mf(text):
    """Manifest text with its lines folded at 72 bytes, as the jar format wants."""
    out = []
    for line in text.splitlines():
        out.append(line[:70])
        out += [' ' + line[i:i + 69] for i in range(70, len(line), 69)]
    return ('\n'.join(out) + '\n\n').encode('utf-8')


def wrap(name, version, jars, extra):
    dest = os.path.join(PLUGINS, f'{name}_{version}.jar')
    FILES[name] = dest
    packages = set()
    with zipfile.ZipFile(dest, 'w', zipfile.ZIP_DEFLATED) as out:
        seen = set()
        for jar in jars:
            with zipfile.ZipFile(jar) as z:
                for e in z.infolist():
                    if e.filename.startswith('META-INF/') or e.filename in seen or e.is_dir():
                        continue
                    seen.add(e.filename)
                    out.writestr(e.filename, z.read(e.filename))
                    if e.filename.endswith('.class'):
                        packages.add(os.path.dirname(e.filename).replace('/', '.'))
        exports = ','.join(f'{p};version="{version}"' for p in sorted(packages))
        out.writestr('META-INF/MANIFEST.MF', mf(
                     f'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: {name}\n'
                     f'Bundle-Version: {version}\nExport-Package: {exports}\n{extra}'))
    return name


def copy_with_optional_imports(jar, dest, packages):
    with zipfile.ZipFile(jar) as z, zipfile.ZipFile(dest, 'w', zipfile.ZIP_DEFLATED) as out:
        for e in z.infolist():
            data = z.read(e.filename)
            if e.filename == 'META-INF/MANIFEST.MF':
                text = re.sub(r'\r?\n ', '', data.decode('utf-8'))
                for p in packages:
                    text = re.sub(r'(Import-Package:.*?[ ,])(%s)(?=[,\r\n])' % re.escape(p), r'\1\2;resolution:=optional', text)
                data = mf(text)
            out.writestr(e, data)


def main():
    platform = os.path.join(TARGET, 'platform')
    stubs = os.path.join(TARGET, 'stubs')
    bundles = [os.path.join(TARGET, f) for f in os.listdir(TARGET) if re.match(r'ro\.evvono\.dvt-.*\.jar$', f)]
    if not os.path.isdir(platform) or not os.path.isdir(stubs) or not bundles:
        sys.exit('run `mvn package` first: target/platform, target/stubs or the bundle jar is missing')
    shutil.rmtree(OUT, ignore_errors=True)
    os.makedirs(PLUGINS)
    os.makedirs(os.path.join(OUT, 'configuration'))
    jars = sorted(os.path.join(d, f) for d in (platform, stubs) for f in os.listdir(d) if f.endswith('.jar')) + bundles
    names = []
    for name, version, prefixes, extra in WRAP:
        names.append(wrap(name, version, [j for j in jars if any(os.path.basename(j).startswith(p) for p in prefixes)], extra))
    for jar in jars:
        m = manifest(jar)
        bsn = m.get('Bundle-SymbolicName', '').split(';')[0].strip()
        if not bsn:
            continue
        dest = os.path.join(PLUGINS, f"{bsn}_{m['Bundle-Version'].strip()}.jar")
        if bsn in OPTIONAL:
            copy_with_optional_imports(jar, dest, OPTIONAL[bsn])
        else:
            shutil.copyfile(jar, dest)
        FILES[bsn] = dest
        if bsn not in NOT_INSTALLED:
            names.append(bsn)
    entries = [f'reference:file:{FILES[n]}{START.get(n, "")}' for n in names]
    with open(os.path.join(OUT, 'configuration', 'config.ini'), 'w') as ini:
        ini.write('osgi.bundles=' + ',\\\n  '.join(entries) + '\n')
        ini.write('osgi.bundles.defaultStartLevel=4\n')
        ini.write(f"osgi.framework=file:{FILES['org.eclipse.osgi']}\n")
        ini.write('eclipse.application=org.eclipse.ui.ide.workbench\n')
    print(OUT)


if __name__ == '__main__':
    main()
