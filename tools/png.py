#!/usr/bin/env python3
# png.py OUT.png WIDTH HEIGHT RRGGBB [shape]  -> a solid placeholder (shape: rect|oval|round)
import sys, zlib, struct
out, w, h, col = sys.argv[1], int(sys.argv[2]), int(sys.argv[3]), sys.argv[4]
shape = sys.argv[5] if len(sys.argv) > 5 else 'rect'
r, g, b = int(col[0:2], 16), int(col[2:4], 16), int(col[4:6], 16)
rows = []
for y in range(h):
    row = bytearray([0])
    for x in range(w):
        inside = True
        if shape == 'oval':
            inside = ((x + .5 - w / 2) / (w / 2)) ** 2 + ((y + .5 - h / 2) / (h / 2)) ** 2 <= 1
        elif shape == 'round':
            rad = min(w, h) // 4
            cx = min(max(x, rad), w - 1 - rad); cy = min(max(y, rad), h - 1 - rad)
            inside = (x - cx) ** 2 + (y - cy) ** 2 <= rad * rad
        row += bytes([r, g, b, 255 if inside else 0])
    rows.append(bytes(row))
def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b'')
open(out, 'wb').write(data)
