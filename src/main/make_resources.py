#!/usr/bin/env python3
"""Writes the placeholder data files of the jar root into src/main/resources (deterministic).
/0 /j /k /l /n: blank one-colour PNGs at the code's offsets; /0 also holds 3 box fonts and 15 silent WAVs.
/q /v: palette PNGs for recolouring (kits at /q 931, 1452, 1973, 2494, +521 each); sprite data zeroed.
/m: 11 groups (one list of all 60 teams), editor data, alphabet, challenges; /o 60 teams, /p 960 players, /r formations.
/1../6: 456 texts "T<id>" ("*" in 134 and 353), /x 18 "X<id>", /y 62 "Y<id>" (readUTF lists); no /disclaimer."""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'resources')
DARK, GREY, LIGHT = 0x40, 0x90, 0xE0


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def png(size, w, h, grey=GREY, n=0):
    """A one-colour w x h PNG of exactly size bytes; n > 0: indexed, PLTE (n entries) right after IHDR;
    n < 0: 2-bit grey (grey // 85), for a wide picture in a small range."""
    if n < 0:
        head = chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 2, 0, 0, 0, 0))
        raw = (b'\0' + bytes([grey // 85 * 0x55]) * ((w + 3) // 4)) * h
    elif n:
        head = chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 4, 3, 0, 0, 0)) + chunk(b'PLTE', bytes([grey]) * 3 * n)
        raw = bytes(((w + 1) // 2 + 1) * h)
    else:
        head = chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 0, 0, 0, 0))
        raw = (b'\0' + bytes([grey]) * w) * h
    for level in (9, 6, 0):  # stored deflate when the compressed one leaves 1..11 bytes, too few for a chunk
        out = b'\x89PNG\r\n\x1a\n' + head + chunk(b'IDAT', zlib.compress(raw, level))
        pad = size - len(out) - 12
        if pad == 0 or pad >= 12:
            break
    if pad:
        out += chunk(b'paDd', bytes(pad - 12))
    out += chunk(b'IEND', b'')
    assert len(out) == size, (size, w, h)
    return out


def img(off, size, w, h, grey=GREY, n=0):
    return off, png(size, w, h, grey, n)


def write(name, size, parts):
    """parts: (offset, bytes), ascending; gaps and the tail are zeros."""
    buf = bytearray()
    for off, data in parts:
        assert len(buf) <= off, (name, off)
        buf += bytes(off - len(buf)) + data
    assert len(buf) <= size, name
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(buf + bytes(size - len(buf)))


def utf_list(texts):
    return b''.join(struct.pack('>H', len(t)) + t.encode('latin-1') for t in texts)


def font(chars, h, sheet_off, sheet_size):
    """Char map and metrics (x, y, w, h per glyph, 16 columns of 8-px cells) just before a light sheet."""
    width = lambda c: 7 if c in 'MWmw@' else 3 if c in ".,:;!'|()Iijl1" else 6 if c.isupper() else 5
    metrics = b''.join(bytes([i % 16 * 8, i // 16 * h, width(c), h]) for i, c in enumerate(chars))
    return [(sheet_off - len(metrics) - len(chars), chars.encode('latin-1') + metrics),
            img(sheet_off, sheet_size, 128, (len(chars) + 15) // 16 * h, LIGHT)]


def build():
    os.makedirs(OUT, exist_ok=True)
    # /0: pause picture, splash, fonts 1-3, sound bank (SoundManager), loading picture
    wav = b'RIFF' + struct.pack('<I4s4sIHHIIHH4sI', 836, b'WAVE', b'fmt ', 16, 1, 1, 8000, 8000, 1, 8, b'data', 800)
    wav += b'\x80' * 800  # 0.1 s of silence, 8 kHz 8-bit mono
    bank = bytes([15]) + (struct.pack('>H', len(wav)) + wav) * 15
    assert len(bank) <= 30086 - 9313
    f1 = ''.join(map(chr, list(range(0x21, 0x7F)) + list(range(0xA1, 0xC2))))  # 127: ASCII, Latin-1 with the degree
    f2 = ''.join(map(chr, range(0x21, 0x5B)))  # 58: '!'..'Z', covers the name alphabet
    f3 = 'ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.*-:!?/()'  # 45
    write('0', 69073, [img(0, 2163, 160, 80), img(2163, 329, 162, 34), img(2492, 681, 162, 34)]
          + font(f1, 8, 3808, 1329) + font(f2, 12, 5871, 1317) + font(f3, 16, 7633, 1500)
          + [(9313, bank), img(30086, 38987, 240, 320, DARK)])
    # /j: arrows, soft-key plate, button caps, header cap, icons, three backgrounds
    write('j', 31563, [img(0, 109, 11, 8), img(109, 174, 22, 8), img(283, 163, 61, 16), img(446, 124, 17, 15),
                       img(570, 145, 13, 15), img(715, 106, 17, 15), img(821, 121, 13, 15), img(942, 102, 17, 15),
                       img(1044, 120, 13, 15), img(1164, 101, 15, 19), img(1265, 131, 16, 16), img(1396, 189, 30, 18),
                       img(1585, 14101, 240, 320, DARK), img(15686, 10554, 240, 320, DARK),
                       img(26240, 5323, 240, 320, DARK)])
    # /k: pause strip (5 x 71x42), radar, lock, marker, band, trophies, badge strip (5 x 55), stages (5 x 94)
    k = [img(0, 3617, 71, 210), img(3617, 224, 83, 63), img(3841, 89, 19, 12), img(3930, 72, 240, 2, 85, -1),
         img(4002, 568, 240, 1), img(19996, 2506, 48, 275), img(22502, 1960, 94, 470)]
    trophies = [(4570, 1940), (6510, 1731), (8241, 1775), (10016, 2315), (12331, 1282), (13613, 1814), (15427, 1256),
                (16683, 1478), (18161, 1835), (24462, 1655), (26117, 2179), (28296, 2315), (30611, 254)]
    write('k', 30865, sorted(k + [img(o, s, 80, 80) for o, s in trophies]))
    # /l: corner, quarter pitch, 9-px and 12-px icon strips, radar
    write('l', 906, [img(0, 116, 13, 16), img(116, 156, 48, 28), img(272, 204, 45, 9), img(476, 224, 60, 12),
                     img(700, 206, 72, 62)])
    # teams and players
    alphabet = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.-'!?&/,:()+*#@%=<>"
    lineups = [(4, 4, 2), (4, 3, 3), (3, 5, 2), (5, 3, 2), (4, 5, 1), (3, 4, 3), (5, 4, 1), (4, 2, 4), (3, 6, 1), (3, 3, 4)]
    lines = ((-75, 1), (-25, 3), (25, 6))  # depth and position bit of defence, midfield, attack
    spots = [[(depth, (2 * j + 1 - n) * 100 // n, bit) for (depth, bit), n in zip(lines, lineup) for j in range(n)]
             for lineup in lineups]  # per formation: (depth, across, position bit) of players 1..10
    teams, players = b'', b''
    group = []
    for t in range(60):
        q, formation = 4 + t * 7 % 9, t % 10  # quality 4..12 (+1 on some stats) sets attributes and ratings
        offsets, sums = b'', [0] * 6
        for p in range(16):
            pos = 0 if p == 0 else spots[formation][p - 1][2] if p < 11 else (0, 1, 3, 3, 6)[p - 11]
            attrs = [q + (t >> a & 1) + (p + a) % 4 - 1 for a in range(6)]
            sums = [s + a for s, a in zip(sums, attrs)]
            offsets += struct.pack('>H', len(players))
            name = 'P%02d FC%02d' % (p + 1, t + 1)
            assert set(name) <= set(alphabet)
            # player: u24 six 4-bit attributes, position bit << 4 | skill, shirt number, UTF name
            players += (sum(a << 4 * i for i, a in enumerate(attrs)).to_bytes(3, 'big')
                        + bytes([pos << 4 | q + p % 3, p + 1]) + utf_list([name]))
        ratings = sum(min(15, s // 16) << 4 * i for i, s in enumerate(sums[:5]))  # as the editor rates (/m 2433)
        rgb = bytes((t * m + 60) % 256 for m in (37, 91, 53))
        group.append(len(teams))
        # team: emblem frame, kit A and kit B (11 RGB each), 15 palette RGB, formation << 2, u24 kit << 20 | ratings,
        # 16 player offsets, two colour-pair indices (/v 19770), short and long UTF name
        teams += (bytes([t]) + rgb * 11 + bytes(255 - c for c in rgb) * 11 + rgb * 15 + bytes([formation << 2])
                  + ((t % 4) << 20 | ratings).to_bytes(3, 'big') + offsets + bytes([t % 8 | (t + 3) % 8 << 4])
                  + utf_list(['FC%02d' % (t + 1), 'CLUB %02d' % (t + 1)]))
    assert len(players) <= 28099
    write('o', 23252, [(0, teams)])
    write('p', 32671, [(0, players)])
    ids = b''.join(struct.pack('>H', o) for o in group)
    # trophy, bookings allowed, mode, then the goals already scored: a count and (unit slot, minute) each;
    # 0-1 (slot 25, the other side's), none, 1-0 (slot 9), none
    goals = [bytes([1, 25, 30]), bytes([0]), bytes([1, 9, 30]), bytes([0])]
    challenges = b''.join(struct.pack('>HH', group[(2 * i + 1) % 60], group[2 * i % 60])
                          + bytes([1 + i % 3, 1 + 2 * (i % 3), i % 5]) + goals[i % 4] for i in range(20))
    write('m', 2906, [(0, bytes(22)), img(22, 1492, 36, 240),  # 11 group offsets, all 0; 6 x 36x40 portraits
                      (1514, bytes([60]) + ids + ids),  # count, 60 team offsets, the same again (read past the list)
                      (2433, bytes(16 * (j + 1) for j in range(15)) * 5),  # rating thresholds
                      (2508, b''.join(bytes.fromhex(v * 6) * 16 for v in '468')),  # 3 editor presets
                      (2652, alphabet.encode('latin-1')), (2708, challenges)])
    # /r: 10 x (a, b, c, 1 variant), then a 32-byte block of spots per formation
    write('r', 808, [(0, b''.join(bytes(l) + b'\1' for l in lineups)
                      + b''.join(b''.join(struct.pack('bbb', *s) for s in f) + bytes(2) for f in spots))])
    # /n: team-emblem strip (60 x 19x12), match background
    write('n', 49160, [img(0, 21117, 19, 720), img(21117, 28043, 240, 320, DARK)])
    # /q: pickers (P16, P12), kit pictures (P16, GameState.resourceRanges), team sprites (P13) + data
    write('q', 17517, [img(0, 682, 17, 198, n=16), img(682, 249, 19, 28, n=12)]
          + [img(931 + 521 * i, 521, 32, 32, n=16) for i in range(4)] + [img(4015, 12038, 64, 64, n=13)])
    # /v: large (P3) and small (P2) sprites with their recolour sets, team sprites, colour pairs by team byte 148
    pairs = bytes.fromhex('ff0000ffffff' '0000ffffffff' 'ffff00000000' '00c000ffffff'
                          'ffffff000000' '000000ffffff' 'ff8000000000' '800080ffffff')
    write('v', 19818, [img(1622, 5610, 64, 64, n=3), (7232, bytes.fromhex('ff0000ffffff0000ffffffff')),
                       img(10184, 123, 8, 8, n=2), (10307, bytes.fromhex('ff00000000ff')),
                       img(10361, 8285, 64, 64), (19770, pairs)])
    # texts
    for lang in '123456':
        with open(os.path.join(OUT, lang), 'wb') as f:
            f.write(utf_list(['T%d*' % i if i in (134, 353) else 'T%d' % i for i in range(456)]))
    for name, n in (('x', 18), ('y', 62)):
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(utf_list([name.upper() + str(i) for i in range(n)]))


if __name__ == '__main__':
    build()
