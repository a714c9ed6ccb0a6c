# Stand-in for the agency's web server: writes the stub's solid-colour PNG images
# (agency logo and listing photos) into imgs/. Run from stubs/server/data: python3 make_imgs.py
import struct, zlib, os

def png(path, w, h, rgb):
    raw = b"".join(b"\x00" + bytes(rgb) * w for _ in range(h))
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    data = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)

png("imgs/logo.png", 200, 200, (21, 101, 192))
colours = {"red": (198, 40, 40), "green": (46, 125, 50), "blue": (30, 136, 229),
           "orange": (239, 108, 0), "purple": (106, 27, 154), "teal": (0, 121, 107)}
for name, rgb in colours.items():
    png("imgs/fotos/%s.png" % name, 320, 240, rgb)
    png("imgs/fotos/%s_t.png" % name, 160, 120, rgb)
