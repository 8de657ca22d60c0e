#!/usr/bin/env python3
"""Compiles src/main/res with Debian's aapt into target/resources.ap_ (read by Robolectric).

Every resource gets the id that the given src/main/java/com/renrato/app/R.java holds: a public.xml
(and the id items aapt 1 wants declared in values) is generated into target/generated-res from R.java
for the resources that src/main/res defines. The build fails when aapt assigns any other number.
"""
import os, re, subprocess, sys
import xml.etree.ElementTree as ET

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(base, 'src/main/res')
gen = os.path.join(base, 'target/generated-res')
gen_r = os.path.join(base, 'target/generated-r')
framework = sys.argv[1] if len(sys.argv) > 1 else '/usr/share/android-framework-res/framework-res.apk'


def read_r(path):
    ids, kind = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if m and kind != 'styleable':
            ids[(kind, m.group(1))] = int(m.group(2), 0)
    return ids


def defined():
    names = set()
    for folder in os.listdir(res):
        kind = folder.split('-')[0]
        for f in os.listdir(os.path.join(res, folder)):
            if kind != 'values':
                names.add((kind, f.split('.')[0]))
                continue
            for el in ET.parse(os.path.join(res, folder, f)).getroot().iter():
                tag, name = el.tag, el.get('name')
                if name is None or tag == 'public':
                    continue
                if tag == 'item':
                    tag = el.get('type')
                elif tag in ('string-array', 'integer-array'):
                    tag = 'array'
                elif tag == 'declare-styleable':
                    continue
                if tag == 'attr' and name.startswith('android:'):
                    continue
                names.add((tag, name))
    return names


given = read_r(os.path.join(base, 'src/main/java/com/renrato/app/R.java'))
names = defined()
dotted = {(k, n.replace('.', '_')): n for k, n in names}
os.makedirs(os.path.join(gen, 'values'), exist_ok=True)
with open(os.path.join(gen, 'values', 'public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (kind, name), value in sorted(given.items(), key=lambda e: e[1]):
        if kind == 'id' and (kind, name) not in dotted:
            out.write('    <item type="id" name="%s"/>\n' % name)
        elif (kind, name) not in dotted:
            continue
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, dotted.get((kind, name), name), value))
    out.write('</resources>\n')

os.makedirs(gen_r, exist_ok=True)
subprocess.check_call(['aapt', 'package', '-f', '--auto-add-overlay', '-M', os.path.join(base, 'src/main/AndroidManifest.xml'),
                       '-S', res, '-S', gen, '-I', framework, '-F', os.path.join(base, 'target/resources.ap_'), '-J', gen_r])
made = read_r(os.path.join(gen_r, 'R.java'))
wrong = ['%s.%s: aapt 0x%08x, R.java 0x%08x' % (k, n, v, given[(k, n)])
         for (k, n), v in sorted(made.items()) if (k, n) in given and given[(k, n)] != v]
if wrong:
    sys.exit('Resource ids differ from R.java:\n  ' + '\n  '.join(wrong))
print('resources: %d compiled, ids match R.java' % len(made))
