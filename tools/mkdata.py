#!/usr/bin/env python3
"""Writes src/main/resources/data.bin and levels.bin, the two bin files the game reads.

Bin format (SplinterCellCanvas.loadFromBin): a 2-byte little-endian count, then one 4-byte
little-endian offset per entry, counted from the end of that header; the last offset is the end
of the data. data.bin: 0 tileset, 1..10 tones, 11..22 sprite banks. levels.bin: 0..4 the maps of
missions 1..5, 5..9 their scripts. The art is a blank placeholder: outlined boxes and flat tiles.
Run: python3 tools/mkdata.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


def binfile(entries):
    offs, pos = [], 0
    for e in entries:
        offs.append(pos)
        pos += len(e)
    offs.append(pos)
    return struct.pack("<H", len(offs)) + b"".join(struct.pack("<I", o) for o in offs) + b"".join(entries)


def bits(grid, w, h):
    """1 bit a pixel, row-major, most significant bit first."""
    out = bytearray((w * h + 7) // 8)
    for n in range(w * h):
        if grid[n]:
            out[n >> 3] |= 0x80 >> (n & 7)
    return bytes(out)


# ---------------------------------------------------------------- tileset (data.bin entry 0)
# Each 16x16 tile is stored whole, one after the other, in a 240 px wide image (TileMap.draw).
# Quarter types, read by TileMap.tileAt, are listed per tile: top-left, top-right, bottom-left,
# bottom-right. 0 air, 6 niche, 8 wall, 9 ledge floor, 10/12 corners facing +x/-x, 11/13 grab
# points, 14 ladder, 15 ladder top.
TILES = [
    (".", (0, 0, 0, 0), lambda x, y: 0),
    ("#", (8, 8, 8, 8), lambda x, y: 1),
    ("[", (10, 8, 8, 8), lambda x, y: 1),
    ("]", (8, 12, 8, 8), lambda x, y: 1),
    ("^", (10, 12, 8, 8), lambda x, y: 1),
    ("=", (9, 9, 0, 0), lambda x, y: y < 4),
    ("{", (10, 9, 0, 0), lambda x, y: y < 4),
    ("}", (9, 12, 0, 0), lambda x, y: y < 4),
    ("H", (14, 14, 14, 14), lambda x, y: x in (2, 13) or y % 4 == 1),
    ("T", (15, 15, 14, 14), lambda x, y: y < 4 or x in (2, 13) or y % 4 == 1),
    ("N", (6, 6, 6, 6), lambda x, y: (x + y) % 2 == 0),
    ("~", (11, 11, 0, 0), lambda x, y: y in (1, 2)),
    ("o", (13, 13, 0, 0), lambda x, y: y < 4 and x in (6, 7, 8, 9)),
]
TILE_INDEX = {t[0]: i for i, t in enumerate(TILES)}
IMG_W, IMG_H = 240, 16


def tileset():
    grid = []
    for _, _, pat in TILES:
        grid += [1 if pat(x, y) else 0 for y in range(16) for x in range(16)]
    grid += [0] * (IMG_W * IMG_H - len(grid))
    return bytes([IMG_W, IMG_H]) + bits(grid, IMG_W, IMG_H)


def tile_types():
    """One type byte per 8 px block of the tileset image: rows of 30 (TileMap.tileAt)."""
    t = bytearray((IMG_W // 8) * (IMG_H // 8))
    for i, (_, q, _) in enumerate(TILES):
        t[i * 2], t[i * 2 + 1], t[30 + i * 2], t[30 + i * 2 + 1] = q
    return bytes(t)


# ---------------------------------------------------------------- tones (data.bin 1..10)
# The phone's tone format: a bit-packed ringing tone (command, one pattern of note
# instructions). playSound(i) plays entry i+1; the first two bytes of an entry are skipped.
def tone(notes, tempo=20):
    out, acc = [], []

    def put(v, n):
        acc.extend((v >> (n - 1 - k)) & 1 for k in range(n))
    put(0x02, 8); put(0x4A, 8); put(0x3A, 8)   # length, ringing tone programming, sound
    put(1, 3); put(0, 4); put(1, 8)              # basic song, no title, one pattern
    put(0, 3); put(0, 2); put(0, 4); put(len(notes) + 2, 8)
    put(0b100, 3); put(tempo, 5)                 # tempo
    put(0b010, 3); put(2, 2)                     # scale
    for value, dur in notes:
        put(0b001, 3); put(value, 4); put(dur, 3); put(0, 2)
    acc.extend([0] * (-len(acc) % 8))
    for i in range(0, len(acc), 8):
        out.append(int("".join(map(str, acc[i:i + 8])), 2))
    data = bytes(out) + b"\x00"
    return struct.pack("<H", len(data)) + data


TONES = [
    tone([(1, 3), (5, 3)]),                      # 0
    tone([(8, 4), (1, 4)]),                      # 1 guard shoots
    tone([(5, 4), (8, 4), (12, 3)]),             # 2 terminal used
    tone([(3, 3)]),                              # 3
    tone([(6, 3), (2, 3), (0, 4), (1, 2)]),      # 4 guard knocked out
    tone([(10, 4), (10, 4)]),                    # 5 guard gives up
    tone([(12, 5), (9, 5)]),                     # 6 laser
    tone([(1, 3), (3, 3), (5, 3), (8, 2)]),      # 7 start
    tone([(12, 3), (0, 4), (12, 3)]),            # 8 guard spots the agent
    tone([(8, 3), (10, 3), (12, 3), (8, 1)]),    # 9 mission complete
]


# ---------------------------------------------------------------- sprite banks (data.bin 11..22)
def bank(frames, anims):
    """frames: (w, h, anchor x, anchor y); anims: lists of (frame, duration, event tick, event id).

    Frames stand side by side in one strip (SpriteBank.decode); each is a placeholder: an
    outlined box, opaque inside.
    """
    W = sum(f[0] for f in frames)
    H = max(f[1] for f in frames)
    while W * H % 8:
        W += 1
    pix, mask = [0] * (W * H), [0] * (W * H)
    x0 = 0
    for w, h, _, _ in frames:
        for y in range(h):
            for x in range(w):
                mask[y * W + x0 + x] = 1
                pix[y * W + x0 + x] = x in (0, w - 1) or y in (0, h - 1)
        x0 += w
    out = struct.pack("<HH", W, H) + bits(pix, W, H) + bits(mask, W, H)
    out += struct.pack("<H", len(frames))
    out += b"".join(bytes([w, h, ax & 255, ay & 255]) for w, h, ax, ay in frames)
    out += struct.pack("<HH", len(anims), sum(len(a) for a in anims))
    for a in anims:
        out += bytes([len(a)])
        out += b"".join(bytes([f, d, t & 255, e]) for f, d, t, e in a)
    return out


NO = (255, 0)   # no frame event


def seq(frame, dur, n, events=None):
    """n frames of one picture; events maps a frame number to its event id (at tick 0)."""
    events = events or {}
    return [(frame, dur) + ((0, events[i]) if i in events else NO) for i in range(n)]


# Agent, bank 11. Frames: 0 standing, 1 crouched, 2 hanging, 3 lying, 4 hidden.
AGENT = bank([(10, 24, 5, 24), (12, 14, 6, 14), (10, 28, 5, 24), (24, 6, 12, 6), (8, 22, 4, 22)], [
    seq(0, 0, 1),                                   # 0 stand
    seq(0, 24, 2),                                  # 1 hop on the spot
    seq(0, 24, 4, {0: 0, 2: 0}),                    # 2 run
    seq(1, 24, 4, {0: 0, 2: 0}),                    # 3 crawl
    seq(1, 0, 1),                                   # 4 crouch
    seq(0, 24, 2),                                  # 5 aim
    seq(0, 24, 2),                                  # 6 shoot
    seq(1, 24, 2),                                  # 7 aim crouched
    seq(1, 24, 2),                                  # 8 shoot crouched
    seq(2, 24, 3),                                  # 9 grab a ledge
    seq(2, 24, 3),                                  # 10 climb up
    seq(0, 6, 8, dict(enumerate([0, 0, 1, 1, 2, 2, 3, 3]))) + seq(0, 6, 1, {0: 10}) + seq(0, 12, 3),  # 11 long jump
    seq(1, 30, 2),                                  # 12 hard landing
    seq(2, 0, 1),                                   # 13 hang
    seq(0, 0, 1),                                   # 14
    seq(1, 12, 2) + seq(2, 12, 4),                  # 15 drop to a hang
    seq(2, 12, 2),                                  # 16 caught the ledge
    seq(1, 12, 2),                                  # 17 crouch down
    seq(0, 12, 2),                                  # 18 turn
    seq(1, 12, 2),                                  # 19 turn crouched
    seq(0, 24, 3),                                  # 20 take down
    seq(2, 12, 4, {0: 0, 2: 0}),                    # 21 move along a ledge
    seq(2, 0, 1),                                   # 22 hang from a ledge
    seq(0, 6, 4) + seq(0, 0, 1),                    # 23 fall
    seq(1, 24, 3),                                  # 24 climb a step
    seq(4, 0, 1),                                   # 25 hidden
    seq(0, 24, 2),                                  # 26 use a terminal
    seq(3, 60, 4),                                  # 27 die
    seq(0, 18, 2),                                  # 28 hurt
    seq(0, 0, 2),                                   # 29 ladder (stepped by hand)
    seq(0, 24, 2),                                  # 30 off the ladder top
    seq(1, 24, 2),                                  # 31 onto the ladder top
    seq(0, 12, 2) + seq(0, 12, 1, {0: 1}) + seq(0, 12, 1),  # 32 run start
    seq(2, 12, 3),                                  # 33 grab in the air, kick
    seq(2, 12, 2),                                  # 34 onto a ledge
    seq(2, 12, 2),                                  # 35 round a corner
])

# Guard, bank 12. Frames: 0 standing, 1 crouched, 2 lying.
GUARD = bank([(10, 24, 5, 24), (12, 16, 6, 16), (24, 6, 12, 6)], [
    seq(0, 24, 2),                                  # 0 walk
    seq(0, 30, 2, {0: 0}),                          # 1 shoot, a shot each 10 frames
    seq(1, 30, 2, {0: 0}),                          # 2 shoot crouched
    seq(0, 0, 1),                                   # 3 stand
    seq(0, 24, 3),                                  # 4 reload
    seq(0, 24, 3),                                  # 5 alert
    seq(0, 12, 2),                                  # 6 hit
    seq(1, 12, 1) + seq(2, 12, 1, {0: 0}) + seq(2, 0, 1),  # 7 knocked out / dies
    seq(1, 12, 2),                                  # 8 hit crouched
    seq(0, 12, 2),                                  # 9 turn
    seq(0, 12, 1) + seq(2, 12, 1, {0: 0}) + seq(2, 0, 1),  # 10 taken down
])

TERMINAL = bank([(8, 12, 0, 12)], [seq(0, 0, 1)])                       # 13
LIFT = bank([(24, 4, 0, -1)], [seq(0, 0, 1)])                           # 14
BLAST = bank([(12, 12, 6, 12)], [seq(0, 12, 4)])                        # 15
TURRET = bank([(8, 20, 4, 20), (12, 6, 6, 6)],                          # 16
              [seq(0, 60, 4), seq(0, 6, 2), seq(1, 0, 1), seq(0, 0, 1)])   # a turn takes 1 s
TRIPWIRE = bank([(6, 4, 3, 2)], [seq(0, 0, 1), seq(0, 12, 3), seq(0, 12, 3)])  # 17
ICONS = bank([(6, 6, 3, 6)], [seq(0, 12, 3) for _ in range(6)])         # 18
IMPACT = bank([(4, 4, 2, 2)], [seq(0, 6, 3)])                           # 19
EYE = bank([(12, 6, 0, 0)], [seq(0, 0, 1)])                             # 20
PROMPT = bank([(8, 6, 0, 6)], [seq(0, 0, 1)])                           # 21
LIFE = bank([(4, 6, 0, 0), (9, 6, 0, 0), (14, 6, 0, 0)],                # 22, anim = health
            [seq(0, 0, 1), seq(0, 0, 1), seq(1, 0, 1), seq(2, 0, 1)])

BANKS = [AGENT, GUARD, TERMINAL, LIFT, BLAST, TURRET, TRIPWIRE, ICONS, IMPACT, EYE, PROMPT, LIFE]


# ---------------------------------------------------------------- missions (levels.bin)
def mapdata(rows):
    """Byte 4 is 15 so the tile types load; byte 5 the length of a skipped block (none)."""
    cols = len(rows[0])
    out = bytearray(b"MAP\x01" + bytes([15, 0, 16, 16, cols, len(rows)]))
    for r in rows:
        assert len(r) == cols, r
        for ch in r:
            out += bytes([TILE_INDEX[ch], 0])
    return bytes(out) + tile_types()


def script(text):
    """The text as written: one command a line, blank lines and ';' comments (runScript's parser)."""
    return text.encode("ascii")


def png(w, h, shade):
    """A flat grey picture; shade(x, y) gives the grey level."""
    raw = b"".join(b"\0" + bytes(shade(x, y) for x in range(w)) for y in range(h))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 0, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


# Blank placeholders. The menu and loading pictures are dark, as white text is drawn on them;
# the splash's four 96x65 quarters differ only in grey.
PICTURES = {
    "splashs.png": png(192, 130, lambda x, y: (40, 90, 140, 190)[(x >= 96) + 2 * (y >= 65)]),
    "intro.png": png(96, 65, lambda x, y: 255),
    "menu.png": png(96, 65, lambda x, y: 0),
    "loading.png": png(96, 65, lambda x, y: 0),
    "level_complete.png": png(96, 65, lambda x, y: 200),
    "debriefing.png": png(96, 65, lambda x, y: 120),
}

from missions import MISSIONS  # noqa: E402  (maps and scripts of missions 1..5)

if __name__ == "__main__":
    data = binfile([tileset()] + TONES + BANKS)
    with open(os.path.join(OUT, "data.bin"), "wb") as f:
        f.write(data)
    levels = binfile([mapdata(m) for m, _ in MISSIONS] + [script(s) for _, s in MISSIONS])
    with open(os.path.join(OUT, "levels.bin"), "wb") as f:
        f.write(levels)
    for name, pic in PICTURES.items():
        with open(os.path.join(OUT, name), "wb") as f:
            f.write(pic)
    print("data.bin", len(data), "levels.bin", len(levels))
