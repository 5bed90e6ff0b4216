#!/usr/bin/env python3
"""Writes the game's resource packs, src/main/resources/RP<n>.rp.

Images are single-colour placeholder rectangles, the fonts are the public
domain X11 misc-fixed 6x10 and 5x8 glyphs, the texts are plain English.
Pack layout: see unnamed/ResourcePack.java; payloads are little-endian.
Run from the repository root: python3 tools/packs.py
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

FONT_6X10 = bytes.fromhex(
    '000000000000000000000020202020200020000000505050000000000000005050f850f850500000002070a07028702000000048a8502050a890'
    '00000040a0a040a89068000000202020000000000000001020404040201000000040201010102040000000008850f8508800000000002020f820'
    '200000000000000000003020400000000000f80000000000000000000000207020000008081020408080000000205088888850200000002060a0'
    '202020f8000000708808304080f8000000f808103008887000000010305090f81010000000f880b0c8088870000000304080b0c88870000000f8'
    '08101020404000000070888870888870000000708898680810600000000020702000207020000000207020003020400000081020402010080000'
    '000000f800f800000000004020100810204000000070881020200020000000708898a8b0807000000020508888f88888000000f04848704848f0'
    '00000070888080808870000000f04848484848f0000000f88080f08080f8000000f88080f080808000000070888080988870000000888888f888'
    '888800000070202020202070000000381010101090600000008890a0c0a09088000000808080808080f80000008888d8a88888880000008888c8'
    'a898888800000070888888888870000000f08888f08080800000007088888888a870080000f08888f0a0908800000070888070088870000000f8'
    '2020202020200000008888888888887000000088888850505020000000888888a8a8d88800000088885020508888000000888850202020200000'
    '00f80810204080f80000007040404040407000000080804020100808000000701010101010700000002050880000000000000000000000000000'
    'f8002010000000000000000000000070087888780000008080b0c888c8b0000000000070888088700000000808689888986800000000007088f8'
    '8070000000304840f0404040000000000078888878088870008080b0c88888880000002000602020207000000008001808080848483000808088'
    '90e09088000000602020202020700000000000d0a8a8a8880000000000b0c8888888000000000070888888700000000000b0c888c8b080800000'
    '0068988898680808000000b0c8808080000000000070807008f00000004040f04040483000000000008888889868000000000088885050200000'
    '0000008888a8a85000000000008850205088000000000088889868088870000000f8102040f80000001820106010201800000020202020202020'
    '0000006010201820106000000048a890000000000000')
FONT_5X8 = bytes.fromhex(
    '0000000000000000002020202000200000505050000000005050f850f85050002070a07028702000004050205010000040a0a040a0a050000020'
    '2020000000000020404040402000004020202020400000009060f060900000002020f8202000000000000030204000000000f000000000000000'
    '00207020001010204080800000205050505020000020602020207000006090106080f00000f0206010906000002060a0f020200000f080e01090'
    '6000006080e09090600000f010202040400000609060909060000060909070106000000060600060600000003030003020400010204040201000'
    '000000f000f0000000402010102040000020501020002000304898a8a890403000609090f090900000e090e09090e000006090808090600000e0'
    '90909090e00000f080e08080f00000f080e08080800000609080b0906000009090f09090900000702020202070000070202020a040000090a0c0'
    'a0a09000008080808080f0000090f0f0909090000090d0f0b0b09000006090909090600000e09090e080800000609090d0b0601000e09090e090'
    '9000006090402090600000702020202020000090909090906000009090909060600000909090f0f0900000909060609090000088885020202000'
    '00f010204080f000007040404040700000808040201010000070101010107000002050000000000000000000000000f000402000000000000000'
    '007090907000008080e09090e0000000003040403000001010709090700000000060b0c0600000205040e04040000000006090701060008080e0'
    '909090000020006020207000001000101010502000808090e09090000060202020207000000000d0a8a8a800000000e090909000000000609090'
    '6000000000e090e080800000007090701010000000a0d08080000000003060106000004040e04050200000000090909070000000005050502000'
    '00000088a8a8500000000090606090000000009090709060000000f02040f000304020c0204030000020202020202000c02040304020c0000050'
    'a00000000000')


def png(w, h, rgb, alpha=None):
    """An 8-bit indexed PNG of w x h pixels, all palette index 0 of colour rgb."""
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    raw = b''.join(b'\0' + (bytes(alpha[y]) if alpha else bytes(w)) for y in range(h))
    trns = chunk(b'tRNS', b'\0') if alpha else b''
    pal = struct.pack('>I', rgb)[1:] + b'\xff\xff\xff'
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', pal) + trns + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def sheet(w, h, rects, alpha=255):
    """A PNG of w x h transparent pixels with the rectangles (x, y, w, h, rgb) painted on it."""
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    colours = sorted({r[4] for r in rects})
    rows = [bytearray(w) for _ in range(h)]
    for x, y, rw, rh, rgb in rects:
        for yy in range(y, y + rh):
            rows[yy][x:x + rw] = bytes([colours.index(rgb) + 1]) * rw
    pal = b'\0\0\0' + b''.join(struct.pack('>I', c)[1:] for c in colours)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', pal) + chunk(b'tRNS', b'\0' + bytes([alpha]) * len(colours))
            + chunk(b'IDAT', zlib.compress(b''.join(b'\0' + bytes(r) for r in rows))) + chunk(b'IEND', b''))


def pack(n, entries):
    out = bytes([0]) + struct.pack('>H', len(entries))
    out += b''.join(struct.pack('>H', len(e)) for e in entries) + bytes(len(entries))
    data = b''.join(entries)
    with open(os.path.join(OUT, 'RP%d.rp' % n), 'wb') as f:
        f.write(out + struct.pack('>I', len(data)) + data)


def h(*v):
    return struct.pack('<' + 'h' * len(v), *v)


def font(bits, w, rows):
    """A JFNT font of the glyphs 32..126, white on transparent, one row of cells."""
    glyphs = b''.join(bytes([c]) + h((c - 32) * w, 0, w) for c in range(32, 127))
    mask = [[(bits[(x // w) * rows + y] >> (7 - x % w)) & 1 for x in range(95 * w)] for y in range(rows)]
    return b'JFNT' + h(rows, 95) + glyphs + png(95 * w, rows, 0xffffff, mask)


def strings(texts):
    return h(len(texts)) + b''.join(h(len(t.encode())) + t.encode() for t in texts)


def wav():
    """The smallest clip MicroEmulator plays: one sample of silent 16-bit mono PCM."""
    data = b'\0\0'
    return (b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVE' + b'fmt '
            + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 16000, 2, 16) + b'data' + struct.pack('<I', len(data)) + data)


HELP = ('Walk with left and right or 4 and 6. Jump with up or 2, jump far with 1 and 3. '
        '5 punches, talks to people and grabs crates. 0 uses your vampire power while you have energy. '
        'Help the people you meet: find what they ask for and the way out opens. '
        'Left soft key: menu. Right soft key: look around.')
TEXTS = ['Select', 'Back', 'Yes', 'No', 'Skip', 'Continue', 'Menu',
         'Turn the sound on?', 'Exit the game?', 'Restart the level?', 'Try again?',
         'Quit to the main menu?', 'Reset all progress?', 'Press 5',
         'Play', 'Options', 'Help', 'About', 'Exit', '', 'Reset progress', '', HELP, '',
         'Sound on', 'Sound off', 'Resume', 'Restart', '', 'Help', 'Main menu', 'Choose a level',
         'Life lost', 'Game over', 'Level complete', 'No lives left', 'Main menu', 'Lives', '',
         '\nVersion ', '\nby ', '', ] + ['Level %d' % i for i in range(1, 11)] + ['', 'levels done', 'See', 'Menu']


def layout(regions, groups, counted=False, sizes=None):
    """A sprite layout (SpriteSet) or, counted, the map object library (LevelData): one image of regions
    (x, y, w, h), then groups of frames (w, h, dx, dy, children), a child being (dx, dy, region)."""
    out = bytes([1]) + h(len(regions) if counted else 8 * len(regions)) + b''.join(h(*r) for r in regions)
    out += h(len(groups))
    for g, frames in enumerate(groups):
        out += h(len(frames), *(sizes[g] if sizes else (0, 0)))
        for w, hh, dx, dy, kids in frames:
            out += h(len(kids), w, hh, dx, dy) + b''.join(h(x, y, t) + b'\0\0' for x, y, t in kids)
    return out


def actor(w, ht, counts, wide=(), moves=None):
    """Frames of a body w x ht with its anchor at the feet and its box (children n-3..n-1); frames of the
    groups in wide also show a fist (region 2) and are 10 px wider; moves gives per-group frame dy."""
    def frame(g, i):
        fw = w + 10 if (g, i) in wide else w
        fist = [(w, ht // 3, 2)] if fw > w else []
        dy = moves.get(g, [0] * 99)[i] if moves else 0
        return (fw, ht, 0, dy, [(0, 0, 0)] + fist + [(w // 2, ht, 1), (0, 0, 1), (fw, ht, 1)])
    return layout([(0, 0, w, ht), (w + 10, 0, 1, 1), (w, 0, 10, 6)],
                  [[frame(g, i) for i in range(n)] for g, n in enumerate(counts)])


def actor_image(w, ht, rgb):
    return sheet(w + 11, ht, [(0, 0, w, ht, rgb), (w, 0, 10, 6, rgb)])


PLAYER = actor(14, 28, [1, 3, 5, 2, 4, 4, 1, 1, 9, 1, 3, 6, 3, 2, 2, 2, 1, 1, 1, 6, 1, 6, 4],
               wide={(8, i) for i in range(3, 9)} | {(12, 1), (12, 2)},
               moves={2: [0, -10, -8, -6, -4], 4: [0, -6, -4, -2], 5: [0, 0, 2, 4]})
ENEMY_FRAMES = [2, 3, 4, 3, 1, 1, 1, 3, 1, 1, 1, 1, 1, 3]

# map object library: tiles by item id, then the animations the map objects play
OBJ_TILES = [(159, 49, 1, 1), (0, 0, 8, 8), (8, 0, 8, 8)] + [(16, 0, 6, 10), (22, 0, 6, 10)] * 4 + [
    (28, 0, 10, 50), (38, 0, 50, 20), (88, 0, 12, 31), (100, 0, 8, 8), (108, 0, 12, 31), (120, 0, 20, 10), (140, 0, 8, 8),
    (150, 0, 50, 10)]
OBJ_SHEET = [(0, 0, 8, 8, 0xe02020), (8, 0, 8, 8, 0x2060e0), (16, 0, 6, 10, 0xe0e020), (22, 0, 6, 10, 0x808020),
             (28, 0, 10, 50, 0x909090), (38, 10, 50, 10, 0x909090), (88, 0, 12, 31, 0x302010), (100, 0, 8, 8, 0xffffff),
             (108, 0, 12, 31, 0x20c040), (120, 0, 20, 10, 0xe08020), (140, 0, 8, 8, 0xa040e0), (150, 0, 50, 10, 0x585048)]
HEALTH, ENERGY, SWITCH3, SWITCH5, SWITCH7, SWITCH9, EXIT, HINT = 1, 2, 3, 5, 7, 9, 13, 14


def anim(tile, w, hh, n=1):
    return [(w, hh, 0, 0, [(0, 0, tile)] if tile else [])] * n


OBJ_ANIMS = [anim(0, 1, 1)] * 5 + [anim(1, 8, 8, 2), anim(2, 8, 8, 2), anim(0, 1, 1), anim(11, 10, 50), anim(11, 10, 50, 2),
             anim(12, 50, 20), anim(12, 50, 20, 2), anim(11, 10, 50), anim(11, 10, 50, 2), anim(0, 20, 10), [(50, 20, 0, 0, [(0, 0, 16), (0, 10, 18)])],
             anim(17, 8, 8), anim(0, 8, 8), anim(15, 12, 31)]
OBJ_SIZES = [(f[0][0], f[0][1]) for f in OBJ_ANIMS[:15]] + [(20, 10)] + [(f[0][0], f[0][1]) for f in OBJ_ANIMS[16:]]
FLOOR, WALL_RIGHT, CEILING, WALL_LEFT, PLATE = 1, 2, 4, 8, 16
SOLID = 15


class Level:
    """A level's tile map and map objects. Rows and columns are tiles of 10 px."""
    def __init__(self, cols, rows, start):
        self.cols, self.rows, self.start = cols, rows, start
        self.g = [[0] * cols for _ in range(rows)]
        self.f = [[0] * cols for _ in range(rows)]
        self.cells = {}
        self.enemies = []
        self.messages = []
        self.solid(0, 0, cols - 1, 0)
        self.solid(0, rows - 1, cols - 1, rows - 1)
        self.solid(0, 0, 0, rows - 1)
        self.solid(cols - 1, 0, cols - 1, rows - 1)

    def solid(self, c0, r0, c1, r1):
        for r in range(r0, r1 + 1):
            for c in range(c0, c1 + 1):
                self.g[r][c], self.f[r][c] = 1, SOLID

    def shelf(self, c0, c1, r):
        """A floor that can be jumped through from below."""
        for c in range(c0, c1 + 1):
            self.g[r][c], self.f[r][c] = 1, FLOOR

    def steps(self, c0, c1, low, high):
        """Shelves every 2 rows from the floor at row low up to the floor at row high."""
        for r in range(low - 2, high, -2):
            self.shelf(c0, c1, r)

    def cell(self, i, item, x, y, anim=0):
        self.cells[i] = (item, anim, x, y)

    def gate(self, i, c, floor):
        """A closed gate: 5 tiles of wall at column c standing on the floor at row floor."""
        self.cell(i, 0, c * 10, (floor - 5) * 10, 8)
        for r in range(floor - 5, floor):
            self.g[r][c], self.f[r][c] = 0, WALL_LEFT | WALL_RIGHT

    def rowgate(self, i, c, r):
        """A closed trapdoor: 5 floor tiles from column c in row r."""
        self.cell(i, 0, c * 10, (r - 1) * 10, 10)
        for k in range(c, c + 5):
            self.g[r][k], self.f[r][k] = 0, FLOOR | CEILING

    def plate(self, i, c, floor):
        """A pressure plate on the floor at row floor: a crate on it opens the 5 floor tiles from column c."""
        self.cell(i, 0, c * 10, (floor - 1) * 10, 15)
        for k in range(c, c + 5):
            self.g[floor][k] = 0
        for k in range(c, c + 2):
            self.f[floor][k] |= PLATE

    def objects(self, filler=False):
        cells = [self.cells[i] for i in range(len(self.cells))]
        return h(0, 0) + bytes([1]) + h(len(cells)) + b''.join(
            h(item) + bytes([anim]) + struct.pack('<ii', x, y) for item, anim, x, y in cells)

    def tilemap(self):
        return (bytes([10, 10]) + h(self.cols, self.rows) + bytes(sum(self.g, [])) + bytes(sum(self.f, []))
                + h(1, self.start[0] * 10, self.start[1] * 10))

    def hud(self):
        return h(len(self.enemies)) + b''.join(h(*e) for e in self.enemies)


def level0():
    L = Level(20, 46, (2, 44))
    L.solid(1, 44, 18, 44)
    L.steps(5, 7, 44, 33)
    L.shelf(1, 18, 33)
    L.steps(17, 18, 33, 21)
    L.shelf(1, 18, 21)
    L.steps(16, 18, 21, 13)
    L.shelf(1, 15, 13)
    L.cell(0, EXIT, 75, 179)
    L.plate(1, 2, 13)
    L.cell(2, 0, 140, 122, 16)
    for i, (x, y) in enumerate([(40, 400), (52, 400), (80, 350), (60, 300), (140, 300), (150, 110), (40, 110), (90, 110), (100, 180)]):
        L.cell(3 + i, HINT, x, y)
    L.cell(12, HEALTH, 60, 372)
    L.cell(13, ENERGY, 40, 322)
    L.messages = ['Health keeps you going. It runs down as time passes.', 'Energy feeds your vampire power: press 0.',
                  'Hello, Darren. I lost my ring up high. Will you bring it to me?', 'My ring is on the top floor.',
                  'My ring! Thank you. The way out is open now.', '', 'Climb up: jump from ledge to ledge with up or 2. Help the man you meet up there, then find the way out.',
                  '', 'The way out is open.', '', '', '', '']
    return L


def level1():
    L = Level(36, 51, (2, 34))
    L.solid(1, 49, 34, 49)
    L.shelf(12, 34, 41)
    L.steps(12, 14, 49, 41)
    L.steps(12, 14, 41, 34)
    L.solid(1, 34, 31, 34)
    L.shelf(12, 14, 34)
    L.steps(20, 22, 34, 27)
    L.solid(1, 27, 17, 27)
    L.shelf(18, 34, 27)
    L.solid(17, 18, 17, 21)
    L.gate(5, 17, 27)
    L.steps(2, 4, 27, 18)
    L.solid(1, 18, 17, 18)
    L.shelf(2, 4, 18)
    L.shelf(18, 28, 23)
    L.steps(26, 28, 23, 18)
    L.plate(2, 19, 23)
    L.solid(26, 18, 34, 18)
    L.shelf(26, 28, 18)
    L.solid(29, 9, 29, 12)
    L.gate(3, 29, 18)
    L.steps(31, 33, 18, 8)
    L.solid(6, 8, 34, 8)
    L.shelf(31, 33, 8)
    L.solid(27, 1, 27, 2)
    L.gate(4, 27, 8)
    L.plate(1, 8, 8)
    L.cell(0, EXIT, 140, 149)
    L.cell(6, 0, 184, 72, 16)
    L.cell(7, SWITCH5, 284, 170)
    L.cell(8, SWITCH9, 342, 480)
    L.cell(9, HEALTH, 332, 262)
    L.cell(10, HEALTH, 60, 482)
    L.cell(11, HEALTH, 220, 72)
    L.enemies = [(0, 160, 490, 150, 280), (0, 100, 270, 80, 160)]
    L.messages = ['Darren! The wind blew my ticket up to the roof. Will you fetch it for me?',
                  'My ticket is up on the roof. A switch past the moving platform opens the way.',
                  'My ticket! Thank you, Darren. The way out is open now.', '',
                  'The iron gate upstairs is shut. Its switch is down in the cellar.',
                  '', '', '', '', '', '', '', '']
    return L


def level2():
    L = Level(53, 37, (15, 31))
    L.solid(1, 31, 37, 35)
    L.solid(38, 34, 51, 35)
    L.solid(37, 20, 51, 21)
    L.solid(37, 22, 37, 25)
    L.gate(1, 37, 31)
    L.steps(10, 12, 31, 24)
    L.shelf(10, 25, 24)
    L.steps(22, 24, 24, 18)
    L.shelf(14, 30, 18)
    L.steps(28, 30, 18, 12)
    L.shelf(28, 51, 12)
    L.cell(0, EXIT, 500, 309)
    L.plate(2, 40, 12)
    L.plate(3, 26, 18)
    L.cell(4, 0, 440, 112, 16)
    L.cell(5, SWITCH7, 412, 330)
    L.cell(6, HEALTH, 100, 302)
    L.cell(7, ENERGY, 240, 232)
    L.enemies = [(1, 430, 340, 402, 500), (0, 60, 310, 20, 130)]
    L.messages = ['The guard took my lantern up to the roof. Please bring it back.', 'The lantern is on the roof, far right.',
                  'My lantern! The gate on the right is open for you.', '', 'The gate slams shut behind you!', '',
                  'Only the guard stands between you and the way out.', '', '', '', '', '', 'The guard is beaten.']
    return L


def level3():
    L = Level(62, 30, (2, 28))
    L.solid(1, 28, 60, 28)
    L.solid(30, 27, 31, 27)
    L.solid(45, 27, 46, 27)
    L.solid(47, 22, 60, 27)
    L.steps(12, 14, 28, 21)
    L.shelf(6, 31, 21)
    L.solid(25, 13, 25, 15)
    L.gate(1, 25, 21)
    L.shelf(43, 60, 21)
    L.steps(44, 46, 21, 12)
    L.shelf(10, 60, 12)
    L.solid(48, 1, 48, 6)
    L.gate(2, 48, 12)
    L.steps(30, 32, 12, 7)
    L.shelf(1, 33, 7)
    L.solid(1, 1, 25, 3)
    L.solid(26, 1, 26, 1)
    L.gate(3, 26, 7)
    L.cell(0, EXIT, 170, 249)
    L.plate(4, 1, 7)
    L.cell(5, 0, 200, 62, 16)
    L.cell(6, SWITCH3, 430, 270)
    L.cell(7, SWITCH7, 562, 200)
    L.cell(8, SWITCH9, 562, 110)
    L.cell(9, HEALTH, 400, 272)
    L.cell(10, HEALTH, 200, 112)
    L.cell(11, HEALTH, 100, 62)
    L.enemies = [(0, 390, 280, 350, 440), (0, 200, 120, 110, 370)]
    L.messages = ['Darren, I dropped my locket on the top floor. Will you fetch it for me?',
                  'My locket is on the top floor. Switches open the iron gates on the way.',
                  'My locket! Thank you, Darren. The way out is open now.',
                  '', '', '', '', '', '', '', '', '', '']
    return L


def level4():
    L = Level(47, 63, (3, 61))
    L.solid(1, 61, 45, 61)
    L.steps(34, 36, 61, 50)
    L.shelf(1, 19, 50)
    L.shelf(28, 37, 50)
    L.steps(29, 31, 50, 42)
    L.shelf(20, 45, 42)
    L.steps(38, 40, 42, 33)
    L.shelf(3, 6, 33)
    L.shelf(8, 45, 33)
    L.solid(7, 29, 24, 29)
    L.solid(7, 30, 7, 33)
    L.plate(4, 8, 33)
    L.steps(42, 44, 33, 27)
    L.solid(1, 20, 15, 20)
    L.solid(1, 25, 9, 25)
    L.plate(3, 1, 25)
    L.solid(10, 26, 29, 26)
    L.shelf(30, 45, 27)
    L.steps(16, 18, 26, 16)
    L.shelf(1, 30, 16)
    L.gate(2, 26, 16)
    L.steps(20, 22, 16, 10)
    L.solid(10, 10, 37, 10)
    L.shelf(20, 22, 10)
    L.solid(38, 11, 45, 11)
    L.solid(15, 1, 15, 4)
    L.gate(1, 15, 10)
    L.cell(0, EXIT, 280, 129)
    L.cell(5, 0, 30, 492, 16)
    L.cell(6, 0, 120, 92, 16)
    L.cell(7, SWITCH7, 450, 100)
    L.cell(8, HEALTH, 60, 492)
    L.cell(9, HEALTH, 250, 412)
    L.cell(10, HEALTH, 200, 252)
    L.cell(11, HEALTH, 120, 152)
    L.cell(12, HEALTH, 250, 92)
    L.enemies = [(0, 330, 420, 300, 390), (0, 340, 270, 305, 400)]
    L.messages = ['Darren! My key fell onto the ledge up on the left. Crates block the way.',
                  'My key is on the ledge to the left, past the crates. Ride the lift across.',
                  'My key! Thank you. My brother waits at the top of the tower. Help him too.',
                  '',
                  'You came! A bat took my charm to the roof. Please bring it back.',
                  'The charm is on the roof behind a gate. The switch is far to the right.',
                  'My charm! Thank you, Darren. The door to the right leads out.',
                  '', '', '', '', '', '']
    return L


def level5():
    L = Level(45, 64, (1, 57))
    # the right wall is two tiles thick: PlayerController.resolveCollisions reads past the last column when
    # the player falls against the border wall
    L.solid(43, 1, 43, 62)
    # ground floor; under it the cellar (rows 58-62) with the guard and the way out, reached by trapdoor 8
    L.solid(1, 57, 43, 57)
    L.rowgate(8, 33, 57)
    # a shaft at columns 1-3 runs from the top floor down to the ground: every floor starts at column 4
    # ground -> first floor, the second friend stands on the wide step at row 53
    L.steps(30, 32, 57, 46)
    L.shelf(24, 32, 53)
    # first floor: row 48 on the left (gate 1 at column 15), row 46 on the right (a step up at column 21)
    L.shelf(4, 20, 48)
    L.solid(21, 46, 21, 47)
    L.shelf(22, 42, 46)
    L.gate(1, 15, 48)
    L.solid(15, 35, 15, 42)
    L.steps(10, 12, 48, 34)
    # second floor: the moving platform crosses columns 17-23; room behind gate 7 at the right end
    L.shelf(4, 16, 34)
    L.shelf(24, 42, 34)
    L.gate(7, 35, 34)
    L.solid(35, 28, 43, 28)
    L.steps(26, 28, 34, 23)
    # third floor: row 23, a spur at row 21 on the right
    L.shelf(4, 31, 23)
    L.solid(32, 21, 32, 22)
    L.shelf(33, 37, 21)
    L.steps(14, 16, 23, 9)
    # top floor: a pocket at row 11 on the left, row 9 from column 9; room behind gate 2, open at its right end
    L.shelf(4, 8, 11)
    L.solid(9, 9, 9, 11)
    L.shelf(10, 37, 9)
    L.gate(2, 30, 9)
    L.solid(30, 1, 30, 3)
    L.cell(0, EXIT, 15, 599)
    L.plate(3, 4, 11)
    L.plate(4, 4, 48)
    L.plate(5, 9, 9)
    L.plate(6, 8, 23)
    L.cell(9, 0, 392, 332, 16)
    L.cell(10, 0, 332, 82, 16)
    L.cell(11, SWITCH7, 372, 450)
    L.cell(12, SWITCH7, 182, 80)
    L.cell(13, SWITCH5, 310, 620)
    L.cell(14, SWITCH9, 362, 80)
    for i, (x, y) in enumerate([(400, 622), (140, 332), (250, 82), (292, 522), (180, 472), (240, 222)]):
        L.cell(15 + i, HEALTH, x, y)
    L.enemies = [(1, 150, 630, 90, 280), (0, 360, 460, 345, 400), (0, 150, 230, 135, 200)]
    L.messages = ['A thief took my ring up to the top of the tower. Please bring it back.',
                  'My ring is on the top floor, behind a gate. A switch up there opens it.',
                  'My ring! Thank you. My friend on the ledge by the steps needs help too.', '',
                  'I lost my key in the locked room on the second floor. Will you get it?',
                  'A switch on the top floor opens the room with my key.',
                  'My key! Thank you. I have opened the trapdoor in the floor for you.', '', '',
                  'The trapdoor shuts above you!', '', 'Only the guard stands between you and the way out.',
                  'The guard is beaten. The way out is open.']
    return L


def level6():
    L = Level(72, 37, (2, 35))

    def clear(c0, r0, c1, r1):
        for r in range(r0, r1 + 1):
            for c in range(c0, c1 + 1):
                L.g[r][c], L.f[r][c] = 0, 0
    L.solid(1, 35, 70, 35)
    # the right wall is two tiles thick: PlayerController.resolveCollisions reads past the last column when
    # the player falls against the border wall
    L.solid(70, 1, 70, 34)
    # the tower on the left: a ladder at columns 18-20 from the ground to the top corridor (row 13),
    # floors to its left, a shaft down at columns 1-3
    L.steps(18, 20, 35, 13)
    L.solid(4, 28, 14, 28)
    L.shelf(15, 20, 29)
    L.shelf(4, 20, 21)
    L.shelf(4, 69, 13)
    # right of the tower, under the corridor: solid, but for the room behind gate 1, the trap room and its exit
    L.solid(22, 14, 70, 34)
    clear(23, 30, 32, 34)
    clear(36, 14, 39, 20)
    clear(41, 14, 69, 20)
    L.gate(1, 22, 35)
    L.gate(2, 40, 21)
    L.steps(36, 38, 21, 13)
    L.rowgate(6, 44, 13)
    L.gate(3, 56, 13)
    L.steps(57, 59, 13, 7)
    # the attic (row 7): the moving platform crosses columns 44-50; crate 6 stands in a dip at columns 34-35
    L.shelf(24, 43, 7)
    L.shelf(51, 69, 7)
    L.solid(33, 7, 33, 7)
    L.solid(36, 7, 36, 7)
    clear(34, 7, 35, 7)
    L.solid(34, 8, 35, 8)
    L.solid(29, 1, 29, 1)
    L.gate(5, 29, 7)
    L.solid(41, 1, 41, 1)
    L.gate(4, 41, 7)
    L.cell(0, EXIT, 680, 39)
    L.plate(7, 6, 13)
    L.plate(8, 7, 21)
    L.plate(9, 65, 13)
    L.cell(10, 0, 302, 342, 16)
    L.cell(11, 0, 262, 62, 16)
    L.cell(12, SWITCH5, 152, 280)
    L.cell(13, SWITCH9, 422, 200)
    L.cell(14, SWITCH9, 522, 120)
    L.cell(15, SWITCH9, 642, 60)
    L.cell(16, SWITCH9, 347, 70)
    L.cell(17, HEALTH, 250, 342)
    L.cell(18, HEALTH, 600, 202)
    L.cell(19, HEALTH, 600, 62)
    L.cell(20, ENERGY, 110, 122)
    L.enemies = [(0, 300, 130, 240, 420), (0, 560, 210, 520, 690)]
    L.messages = ['My music box is in the room behind the door on the right. Will you fetch it?',
                  'Break the tall crate on the first ledge: the switch behind it opens the door.',
                  'My music box! Thank you. A friend waits in the attic at the top right.', '',
                  'I dropped my map in the attic, far to the left past the crate. Can you get it?',
                  'Press the switch by the way out first, then break the crate on the left.',
                  'My map! Thank you. The way out on the right is open now.', '', '', '', '', '', '']
    return L


def level7():
    L = Level(168, 27, (2, 26))
    # west room: steps up to the first character's ledge; gate 1 closes it to the east
    L.steps(8, 10, 26, 12)
    L.shelf(1, 12, 12)
    L.solid(20, 1, 20, 20)
    L.gate(1, 20, 26)
    # middle: ground with crates, a lift up to the second character's floor, ledges above it
    L.solid(103, 19, 131, 25)
    L.steps(104, 106, 19, 10)
    L.shelf(80, 106, 10)
    L.steps(128, 130, 19, 8)
    L.shelf(108, 131, 8)
    # east wall: gate 2 to the upper room, gate 3 (opened by the second character) to the boss room
    L.solid(132, 1, 132, 2)
    L.gate(2, 132, 8)
    L.solid(132, 8, 132, 13)
    L.gate(3, 132, 19)
    L.solid(132, 19, 132, 25)
    # upper room: a ledge on from gate 2, a lower floor, a step at the far end up to the top ledge
    L.solid(133, 10, 166, 13)
    L.shelf(133, 152, 8)
    L.shelf(163, 166, 8)
    L.shelf(150, 166, 6)
    L.plate(4, 109, 8)
    L.plate(5, 156, 6)
    L.cell(0, EXIT, 1575, 229)
    L.cell(6, 0, 830, 92, 16)
    L.cell(7, 0, 1535, 52, 16)
    L.cell(8, SWITCH5, 55, 110)
    L.cell(9, SWITCH9, 900, 90)
    L.cell(10, SWITCH9, 1350, 250)
    L.cell(11, HEALTH, 600, 252)
    L.cell(12, HEALTH, 1600, 92)
    L.cell(13, HEALTH, 1360, 252)
    L.cell(14, ENERGY, 1130, 182)
    L.cell(15, HEALTH, 810, 92)
    L.cell(16, HEALTH, 1200, 182)
    L.cell(17, HEALTH, 1334, 252)
    L.enemies = [(1, 1450, 260, 1390, 1510), (0, 500, 260, 300, 700), (0, 930, 260, 900, 990), (0, 1420, 80, 1350, 1490)]
    L.messages = ['A thief took my silver cross to a high ledge in the east. Will you get it?',
                  'My cross is on the high ledge past the crates. My switch opened the gate.',
                  'My cross! Thank you, Darren. My friend in the east needs you now.', '',
                  'The vampaneze locked my key in the room behind the upper gate. Help me!',
                  'My key is in the room behind the upper gate. Climb the steps by me.',
                  'My key! The gate beside me is open. The vampaneze waits down there.', '', '', '',
                  'The gate slams shut behind you! Beat the vampaneze.', '',
                  'The vampaneze is beaten. The way out is open.']
    return L


def level8():
    L = Level(84, 28, (81, 27))
    # east room: the character by the start, steps up to the ledge with switch 5 and the way out
    L.steps(70, 72, 27, 19)
    L.shelf(63, 75, 19)
    L.solid(60, 1, 60, 21)
    L.gate(1, 60, 27)
    # middle: a crate on the ground, steps to a ledge, a moving platform over to the ledge with switch 4
    L.steps(55, 57, 27, 17)
    L.shelf(46, 58, 17)
    L.shelf(22, 32, 17)
    L.solid(20, 1, 20, 21)
    L.gate(2, 20, 27)
    L.cell(0, EXIT, 735, 159)
    L.cell(3, 0, 16, 262, 16)
    L.cell(4, SWITCH5, 240, 160)
    L.cell(5, SWITCH9, 650, 180)
    L.cell(6, HEALTH, 120, 262)
    L.cell(7, ENERGY, 500, 162)
    L.enemies = [(0, 300, 270, 230, 480), (0, 120, 270, 60, 190)]
    L.messages = ['Murlough hid my locket in a crate in the far west room. Will you find it?',
                  'My locket is in a crate in the far west room. Switches up high open gates.',
                  'My locket! Thank you, Darren. The way out is on the ledge above.',
                  '', '', '', '', '', '', '', '', '', '']
    return L


def level9():
    L = Level(157, 26, (76, 18))
    # boss hall (west): floor 22, a tunnel under the locket room, a ledge for crate 0
    L.solid(1, 1, 27, 7)
    L.solid(1, 22, 60, 24)
    L.shelf(19, 24, 15)
    L.cell(0, EXIT, 30, 189)
    # locket room: floor 16 between gates 1/5 (west) and gate 2 (east), roof is the top walk (row 7)
    L.solid(38, 16, 73, 16)
    L.solid(61, 17, 73, 24)
    L.solid(38, 8, 39, 10)
    L.solid(73, 8, 73, 10)
    L.gate(1, 38, 16)
    L.gate(5, 39, 16)
    L.gate(2, 73, 16)
    L.shelf(74, 75, 16)
    # top walk (row 7) from the west end to the stairs at 93..95
    L.solid(28, 7, 92, 7)
    L.steps(44, 46, 16, 7)
    L.shelf(44, 46, 7)
    L.steps(60, 61, 16, 7)
    L.shelf(60, 61, 7)
    L.rowgate(9, 68, 7)
    L.plate(10, 52, 7)
    L.plate(11, 62, 7)
    L.gate(8, 90, 7)
    L.solid(90, 1, 90, 1)
    # hub (floor 18), gates 4 and 3 with switch 15 between them, stairs up to floor 11 and the top walk
    L.solid(74, 18, 101, 24)
    L.gate(4, 87, 18)
    L.gate(3, 91, 18)
    L.solid(87, 8, 87, 12)
    L.solid(91, 8, 91, 12)
    L.steps(93, 95, 18, 11)
    L.shelf(93, 99, 11)
    L.steps(93, 95, 11, 7)
    L.shelf(93, 95, 7)
    L.solid(96, 16, 99, 17)
    L.solid(100, 11, 101, 17)
    # east: floor 11 with gate 7, floor 13, stairs up to the row 7 walk back west through gate 6
    L.solid(102, 11, 130, 24)
    L.gate(7, 115, 11)
    L.solid(115, 1, 115, 5)
    L.solid(131, 13, 155, 24)
    L.steps(148, 150, 13, 7)
    L.shelf(120, 155, 7)
    L.gate(6, 125, 7)
    L.solid(125, 1, 125, 1)
    L.cell(12, 0, 500, 152, 16)
    L.cell(13, SWITCH5, 340, 210)
    L.cell(14, SWITCH9, 716, 150)
    L.cell(15, SWITCH9, 892, 170)
    L.cell(16, SWITCH5, 1462, 60)
    L.cell(17, SWITCH5, 1102, 100)
    for i, (x, y) in enumerate([(1060, 102), (1330, 122), (1300, 62), (800, 62), (600, 152), (420, 152), (290, 62), (40, 212), (100, 212), (200, 212), (300, 212)]):
        L.cell(18 + i, HEALTH, x, y)
    L.cell(29, ENERGY, 1380, 122)
    L.enemies = [(1, 200, 220, 60, 330), (0, 1050, 110, 1025, 1095), (0, 1350, 130, 1320, 1440), (0, 520, 160, 480, 640)]
    L.messages = ['Murlough locked my locket in the room to the west. Go round by the east for it.',
                  'Climb up in the east, come back west over the roof and drop into the room.',
                  'My locket! The door to Murlough is open: go west through the locket room.', '', '', '',
                  'The gate slams shut behind you! Murlough is here.', '', '', '', '', '', 'Murlough is beaten.']
    return L


LEVELS = [level0, level1, level2, level3, level4, level5, level6, level7, level8, level9]

STORY = ['Prologue', 'Darren Shan meets Mr. Crepsley, a vampire of the Cirque du Freak.',
         'To save his friend, Darren becomes the vampire\'s assistant.', 'The circus moves on, and Darren with it.',
         'Murlough the vampaneze hunts in the city.', 'Darren must face Murlough alone.',
         'Murlough is beaten. Darren goes on with the Cirque du Freak. The end.']


def main():
    pack(3, [png(10, 10, c) for c in (0x303840, 0x604830, 0x405a30, 0x504060)])
    pack(5, [png(8, 8, 0xc0c0c0), png(26, 14, 0x8a2020), sheet(8, 8, [(0, 0, 5, 8, 0xf0e040), (5, 0, 3, 8, 0xffffff)])])
    pack(6, [png(30, 6, 0x8a6a3a)])
    pack(7, [PLAYER, actor_image(14, 28, 0xa01818), sheet(64, 25, [(0, 0, 64, 25, 0x80c0ff)], 0x70)])
    pack(8, [actor(14, 24, ENEMY_FRAMES), actor_image(14, 24, 0x406020), actor(18, 30, ENEMY_FRAMES), actor_image(18, 30, 0x204080)])
    pack(9, [layout([(40, 0, 1, 1), (0, 0, 20, 22), (20, 0, 20, 22)],
                    [[(20, 22, 0, 6, [(0, 0, 1 + k % 2)])] * 3 for k in range(4)]),
             sheet(41, 22, [(0, 0, 20, 22, 0x8a5a2a), (20, 0, 20, 22, 0x707070)])])
    pack(10, [layout(OBJ_TILES, OBJ_ANIMS, True, OBJ_SIZES), sheet(200, 50, OBJ_SHEET)])
    pack(12, [png(14, 32, 0x40a0a0 + 0x101000 * i) for i in range(9)])
    pack(13, [strings(STORY)])
    for n, make in enumerate(LEVELS):
        L = make()
        pack(14 + n, [strings(L.messages), L.tilemap()] + ([b''] if n == 0 else []) + [L.objects(), L.hud()])
    pack(1, [png(96, 48, 0x3050a0), png(128, 120, 0x802020), png(126, 24, 0x605020),
             png(96, 48, 0xa03030), png(128, 100, 0x402060)])
    pack(2, [png(7, 7, 0xc0c0c0)])
    pack(4, [font(FONT_6X10, 6, 10), font(FONT_5X8, 5, 8), strings(TEXTS)])
    pack(11, [wav(), wav(), wav(), wav()])


if __name__ == '__main__':
    main()
