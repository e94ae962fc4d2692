#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources, in the formats the engine reads:
layout.ddl and layout.part1.ddl (GameEngine.loadDdl, LevelLoader), trans_english.ddl and
trans_french.ddl (GameEngine.loadTranslation), font.lf (BitmapFont.read), music.mid (a MIDI file
for SoundManager) and blank placeholder images. Run from the project root:
    python3 tools/make_data.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
W, H = 176, 220
HIDDEN = 0x100


class Ref:
    """The index of a named record, known once every record is placed."""

    def __init__(self, name, add=0):
        self.name, self.add = name, add


class Layout:
    def __init__(self):
        self.data = [0] * 260
        self.labels = {}
        self.ids = {}

    def add(self, name, *values):
        if name:
            self.labels[name] = len(self.data)
        self.data.extend(values)

    def index(self, v):
        return self.labels[v.name] + v.add if isinstance(v, Ref) else v

    def resolve(self):
        return [self.index(v) & 0xFFFF for v in self.data]


def shorts(values):
    return b''.join(struct.pack('>H', v & 0xFFFF) for v in values)


# ----- elements (GameEngine.renderers) -----
def group(d, name, children, x=0, y=0, image=0, flags=0):
    """ElementDrawer: image (1-based, 0 none), position, children drawn relative to it."""
    d.add(name, flags | 1, image, x, y, len(children), 0, *[Ref(c) for c in children])


def text(d, name, x, y, w, h, label, color=0xFFFFFF, align=2, flags=0):
    """RenderType2: box, font 1, colour in two 15-bit halves, translation, alignment (2 centred)."""
    d.add(name, flags | 2, x, y, w, h, 1, color & 0x7FFF, color >> 15, label, align, 0)


def textbox(d, name, x, y, w, h, label, color=0xFFFFFF):
    """FontRenderer: a wrapped text box in font 1 (its TextView slot is made on first draw)."""
    d.add(name, 7, x, y, w, h, 1, color & 0x7FFF, color >> 15, label, 0, 0, 0, 0, 0)


def rect(d, name, x1, y1, x2, y2, color, flags=0):
    """PrimitiveRenderer shape 2: a filled rectangle."""
    d.add(name, flags | (2 << 11) | 5, x1, y1, x2, y2, color & 0x7FFF, color >> 15, 0, 0)


def number(d, name, x, y, digit0, flags=0):
    """NumberDrawer: digits drawn as images digit0 .. digit0 + 9 (1-based); value at +13/+14."""
    d.add(name, flags | 10, x, y, 0, 0, digit0, 0, 0, 0, 0, 0, 1, 0, 0, 0)


# ----- events (GameEngine.eventHandlers) -----
def event(d, name, params, *records, repeat=1, period=1):
    """A TimeSlot head (one-shot unless told), its records, and 9 to end the list. A record may
    start with a name for its index."""
    d.add(name, 1, len(params), period, 0, 0, 0, 0, repeat, *params)
    for r in records:
        if isinstance(r[0], str):
            d.add(r[0], *r[1:])
        else:
            d.data.extend(r)
    d.data.append(9)


def signal(n):
    return [20, n]


def run(*events):
    return [5, len(events)] + [Ref(e) for e in events]


def hide():
    return [6, HIDDEN, 0]


def show():
    return [3, HIDDEN, 0]


def play(n):
    return [15, n + 1]


# ----- translations -----
TEXT = {}


def label(n, english, french):
    TEXT[n] = (english, french)
    return n


def build():
    d = Layout()
    T_TITLE = label(1, 'PROGRAM', 'PROGRAM')
    T_MENU = label(3, 'MENU', 'MENU')
    T_RESUME = label(4, 'Resume', 'Reprendre')
    T_TOWER = label(5, 'Tower game', 'Jeu de la tour')
    T_TRAIL = label(6, 'Trail game', 'Jeu de la piste')
    T_LEVEL = label(7, 'Load level part', 'Charger une partie')
    T_ENGLISH = label(8, 'English', 'English')
    T_FRENCH = label(9, 'Francais', 'Francais')
    T_SAVE = label(10, 'Save', 'Sauver')
    T_RESET = label(11, 'Reset', 'Effacer')
    T_EXIT = label(12, 'Exit', 'Quitter')
    T_LEVELTEXT = label(13, 'Level part 1 loaded', 'Partie 1 chargee')
    label(34, 'Sound on', 'Son oui')
    label(35, 'Music on', 'Musique oui')
    label(41, 'Version MIDLETVER', 'Version MIDLETVER')
    label(100, 'Music on', 'Musique oui')
    label(101, 'Music off', 'Musique non')
    label(102, 'Sound on', 'Son oui')
    label(103, 'Sound off', 'Son non')
    label(133, 'More games', 'Plus de jeux')
    T_SCORES = label(14, 'Scores', 'Scores')

    # ---- the scene: the root element at 260 ----
    group(d, 'root', ['backdrop', 'scene', 'tower', 'trail', 'menu', 'leveltext', 'scoreview'])
    rect(d, 'backdrop', 0, 0, W, H, 0x102040)
    group(d, 'scene', ['title', 'picture', 'version'])
    text(d, 'title', 0, 4, W, 14, T_TITLE, 0xFFFF00)
    group(d, 'picture', [], x=(W - 64) // 2, y=22, image=1)
    text(d, 'version', 0, H - 14, W, 12, 41, 0xA0A0A0)
    text(d, 'leveltext', 0, H - 30, W, 12, T_LEVELTEXT, 0x80FF80, flags=HIDDEN)

    # ---- the list menu (ChoiceState) and what its items do ----
    items = [('ev_resume', T_RESUME), ('ev_tower', T_TOWER), ('ev_trail', T_TRAIL),
             ('ev_level', T_LEVEL), ('ev_sound', 34), ('ev_music', 35), ('ev_english', T_ENGLISH),
             ('ev_french', T_FRENCH), ('ev_save', T_SAVE), ('ev_reset', T_RESET), ('ev_exit', T_EXIT),
             ('ev_scores', T_SCORES), ('ev_more', 133)]
    # 11 rows fit (ChoiceState keeps a row whose y + 2.5 rows <= 220); the list scrolls through the rest
    slots, top, row = 11, 48, 13
    group(d, 'menu', ['menupanel', 'highlight', 'list', 'uparrow', 'downarrow', 'icons'], flags=HIDDEN)
    rect(d, 'menupanel', 16, top - 20, W - 16, top + row * slots + 6, 0x000000)
    # the highlight takes the selected item's position (ChoiceState copies it)
    group(d, 'highlight', ['bar'], x=20, y=top + 2)
    rect(d, 'bar', 0, -2, W - 40, row - 3, 0x4060C0)
    group(d, 'list', ['menutitle'] + ['item%d' % i for i in range(slots)])
    text(d, 'menutitle', 16, top - 17, W - 32, 14, T_MENU, 0xFFFF00)
    for i in range(slots):
        text(d, 'item%d' % i, 20, top + i * row + 2, W - 40, row, 0)
    rect(d, 'uparrow', W // 2 - 3, top - 5, W // 2 + 3, top - 2, 0xFFFFFF, flags=HIDDEN)
    rect(d, 'downarrow', W // 2 - 3, top + row * slots + 1, W // 2 + 3, top + row * slots + 4,
         0xFFFFFF, flags=HIDDEN)
    group(d, 'icons', ['icon'] * slots)
    rect(d, 'icon', 0, 0, 0, 0, 0, flags=HIDDEN)

    # the menu runs every frame until hidden: ChoiceState's list, highlight, scroll, selection,
    # sounds, arrows, title, soft-key events, item list length, icon and paging lists, items
    event(d, 'ev_menu', [Ref('menu')],
          ['choice', 29, Ref('list'), Ref('highlight'), 0, 0, 0, 0, Ref('uparrow'), Ref('downarrow'),
           T_MENU, 0, 0, 0, 0, 0, len(items) * 2, Ref('icons'), 0, 0,
           *[v for e, t in items for v in (Ref(e), t)]], repeat=0)
    event(d, 'ev_showmenu', [Ref('menu'), Ref('choice')], show(), run('ev_menu'))
    event(d, 'ev_hidemenu', [Ref('menu'), Ref('choice')], hide())
    # Resume: pop the events pushed by the pause, leave the pause menu (800 hides the menu)
    event(d, 'ev_resume', [Ref('root')], signal(12), signal(13))
    event(d, 'ev_sound', [Ref('root')], signal(21), signal(20))
    event(d, 'ev_music', [Ref('root')], signal(22), signal(20))
    event(d, 'ev_english', [Ref('root')], signal(91), signal(20), signal(42))
    event(d, 'ev_french', [Ref('root')], signal(92), signal(20), signal(42))
    event(d, 'ev_save', [Ref('root')], signal(54))
    event(d, 'ev_reset', [Ref('root')], signal(30))
    event(d, 'ev_exit', [Ref('root')], signal(40))
    event(d, 'ev_musicon', [Ref('root')], play(0))
    event(d, 'ev_musicoff', [Ref('root')], signal(85))
    event(d, 'ev_labels', [Ref('root')], signal(20), signal(42))
    # the level part: LevelLoader reads layout.part1.ddl at the end of the data, then its first
    # record, an event, runs
    event(d, 'ev_level', [Ref('root')], signal(13), [36, 1], [5, 1, Ref('partstart')])

    # ---- records the controller reads by id: scores, settings, unlocks, menu size, game ----
    d.add('scores', 0, 0, *([0] * 50))
    d.add('settings', 0, 0, *([0] * 6))
    d.add('unlocks', 0, 0, *([0] * 14))
    d.add('menusize', 0, 0, 0)
    d.add('game', 0, 0, 0)

    games(d)
    scores_and_more(d)

    d.ids.update({
        734: 'scores', 735: 'settings', 736: 'unlocks', 737: 'menusize', 741: 'game',
        758: 'choice', 759: 'ev_english', 760: 'ev_french',
        738: 'ev_labels', 753: 'ev_musicon', 801: 'ev_showmenu', 777: 'ev_showmenu', 740: 'ev_showmenu',
        800: 'ev_hidemenu', 755: 'ev_labels', 765: 'ev_musicon', 764: 'ev_musicoff',
    })
    return d


def games(d):
    """The tower game (ChainAnimator, 26) and the trail game (SoundHandler, 35). A menu item stops
    the other game, leaves the menu, sets the game number and runs its game's endless head; the
    game's end event hides its group, stops the head (hidden, it runs nothing) and re-enters the menu."""
    def table(name, n, child):
        """A group of n hidden positioned groups (the game moves and shows them) sharing one child."""
        group(d, name, ['%s%d' % (name, k) for k in range(n)])
        for k in range(n):
            group(d, '%s%d' % (name, k), [child], flags=HIDDEN)

    for g, other, n in (('tower', 'trail', 0), ('trail', 'tower', 3)):
        event(d, 'ev_' + g, [Ref(other), Ref(other + '_game')], hide(), signal(13),
              run(g + '_num', g + '_on'))
        event(d, g + '_num', [Ref('game')], [3, -1, 2], [6, n, 2])
        event(d, g + '_on', [Ref(g), Ref(g + '_game')], show(), run(g + '_game'))
        event(d, g + '_end', [Ref(g), Ref(g + '_game')], hide(), signal(15))

    # tower: fire drops the hanging block onto the swaying stack; 6 landings within 12 px of the
    # top win (score registered), the 3rd miss ends it; label 96 shows drops left, 2 the points
    group(d, 'tower', ['tw_bg', 'tw_segs', 'tw_hit', 'tw_miss', 'tw_lives', 'tw_lost', 'tw_title',
                       'tw_left', 'tw_score'], flags=HIDDEN)
    rect(d, 'tw_bg', 0, 0, W, H, 0x203050)
    table('tw_segs', 8, 'tw_block')
    rect(d, 'tw_block', -20, 1, 20, 20, 0xC08040)
    group(d, 'tw_hit', ['tw_pts'], x=-200)
    text(d, 'tw_pts', -40, -14, 80, 12, 2, 0xFFFF00)
    group(d, 'tw_miss', [])
    for t, c in (('tw_lives', 0x40C040), ('tw_lost', 0xC04040)):
        group(d, t, [t + str(k) for k in range(3)])
        for k in range(3):
            rect(d, t + str(k), 4 + 10 * k, 4, 12 + 10 * k, 12, c, flags=HIDDEN)
    text(d, 'tw_title', 40, 2, W - 80, 12, 5, 0xFFFF00)
    text(d, 'tw_left', 40, 15, W - 80, 12, 96)
    number(d, 'tw_score', W - 44, 4, 2)
    d.add('tw_base', 0, 0, 0, -40)  # id 819: +3 = landing line - screen height
    d.add('tw_state', *[0] * 402)  # run state from +2 (400 cells cleared)
    x, y = W // 2, 30
    event(d, 'tower_game', [Ref('tower')],
          [26, 8, Ref('tw_segs'), Ref('tw_state'), 20, x, x, x, 0, 0, 32767, 32767, 0, 2000, y, 0, y,
           Ref('tw_miss'), 0, 0, Ref('tw_hit'), 0, 0, Ref('tower_end'), Ref('tw_lives'), Ref('tw_lost'),
           300, 0, 200, 12, 100, 80, 3, 30, 3, 0, 60, 256, 256, 0, 0, 0, Ref('tw_score'), 6,
           Ref('tower_end')], repeat=0)

    # trail: the arrows steer a moving marker over a 16x18 field of 10 px cells, leaving a trail
    # (24 long); the wall, a rock or the trail ends the round, as does the 4th reward; a round of 8
    # moves or more registers the resource (7500 + 500 a reward - 10 a move - 5 a second)
    group(d, 'trail', ['tr_bg', 'tr_title', 'tr_res', 'tr_field'], flags=HIDDEN)
    rect(d, 'tr_bg', 0, 0, W, H, 0x103010)
    text(d, 'tr_title', 8, 8, 80, 12, 6, 0xFFFF00, align=0)
    number(d, 'tr_res', W - 60, 10, 2)
    group(d, 'tr_field', ['tr_fbg', 'tr_obst', 'tr_rew', 'tr_marks', 'tr_player'], x=8, y=30)
    rect(d, 'tr_fbg', 0, 0, 160, 180, 0x305030)
    for t, k, c, r in (('tr_obst', 4, 'tr_rock', (-3, -1, 37, 39, 0x808080)),
                       ('tr_rew', 4, 'tr_gem', (2, 2, 8, 8, 0x40FF40)),
                       ('tr_marks', 25, 'tr_dot', (1, 1, 9, 9, 0xC0C040))):
        table(t, k, c)
        rect(d, c, *r)
    group(d, 'tr_player', ['tr_me'])
    rect(d, 'tr_me', 0, 0, 14, 14, 0xFF8000)
    d.add('tr_grid', *[0] * (12 + 18 * 20))  # the grid from +12
    event(d, 'tr_mark', [0], show())  # the game puts the newest trail marker at +8
    d.add('tr_unmark', 13, 1, 0, 9)  # the previous one at +2: nothing to do
    event(d, 'trail_game', [Ref('trail')],
          [35, 18, 16, 10, 10, Ref('tr_obst'), Ref('tr_player'), 0, 0, 0, 0, 0, 0, 0, 0, Ref('tr_grid'),
           Ref('tr_marks'), Ref('tr_mark'), Ref('tr_unmark'), 4, Ref('tr_rew'), 0, 0, 24, 160, -10,
           Ref('tr_res'), Ref('trail_end'), 0, 1, 1, 0, 1, 5, Ref('trail_end')], repeat=0)
    # the games run while the menu is hidden (821, 812 need flag 0x100); a restored state ends both
    # games (791, 742: the controller starts them after a load), whose run state was not saved
    d.ids.update({819: 'tw_base', 821: 'menu', 812: 'menu', 791: 'tower_end', 742: 'trail_end'})


def scores_and_more(d):
    """The list menu's items after Exit. Scores (11) hides the menu and shows the scores view, whose
    number elements 500-502 and 503-505 signal 50 fills with the tower's and the trail's top three;
    fire goes back to the menu, and up and down scroll its bitmap-font text box (while a text box is
    shown the engine gives them to it alone, so none is shown with the list menu). The other ids that signal 50 writes (numbers 506-508, 530-538,
    540-548; markers 680-693, 700-713, 720-733) are plain records outside the element tree. More
    games (12, event 796 in list 793) opens the JAD's URL and exits (signal 41); without the JAD's
    C2M-BuySetup "menu" the controller removes it. Signal 42 sets its label, translation 133."""
    group(d, 'scoreview', ['sc_panel', 'sc_title', 'sc_tower', 'sc_trail', 'sc_note', 'sc_back']
          + ['sc_num%d' % k for k in range(6)], flags=HIDDEN)
    rect(d, 'sc_panel', 16, 28, W - 16, 206, 0x000000)
    text(d, 'sc_title', 16, 31, W - 32, 14, 14, 0xFFFF00)
    text(d, 'sc_tower', 24, 50, W - 48, 12, 5, align=0)
    text(d, 'sc_trail', 24, 104, W - 48, 12, 6, align=0)
    textbox(d, 'sc_note', 24, 156, W - 48, 24,
            label(15, 'Up and down scroll this text. Save keeps the scores, Reset clears them.',
                  'Haut et bas font defiler ce texte. Sauver garde les scores, Effacer les efface.'))
    text(d, 'sc_back', 16, 188, W - 32, 12, label(16, 'Fire: back', 'Feu : retour'), 0xA0A0A0)
    for k in range(6):
        number(d, 'sc_num%d' % k, 48, 64 + 12 * k + 18 * (k // 3), 2)
    event(d, 'ev_scores', [Ref('menu'), Ref('choice')], hide(), run('sc_on'))
    event(d, 'sc_on', [Ref('scoreview'), Ref('sc_wait')], show(), signal(50), run('sc_keys'))
    # fire (OpAnimate, unless hidden) starts sc_off
    event(d, 'sc_keys', [Ref('scoreview')], ['sc_wait', HIDDEN | 11, 1, 0, 0, 0, Ref('sc_off')], repeat=0)
    event(d, 'sc_off', [Ref('scoreview'), Ref('sc_wait')], hide(), run('ev_showmenu'))
    numbers = list(range(506, 509)) + list(range(530, 539)) + list(range(540, 549))
    markers = list(range(680, 694)) + list(range(700, 714)) + list(range(720, 734))
    for i in numbers:
        number(d, 'num%d' % i, 0, 0, 2, flags=HIDDEN)
    for i in markers:
        group(d, 'mark%d' % i, [], flags=HIDDEN)
    event(d, 'ev_more', [Ref('root')], signal(41))
    d.ids.update({500 + k: 'sc_num%d' % k for k in range(6)})
    d.ids.update({i: 'num%d' % i for i in numbers})
    d.ids.update({i: 'mark%d' % i for i in markers})
    d.ids.update({793: 'choice', 796: 'ev_more'})


# ----- files -----
def write_ddl(d, path, images, fonts, sounds, part_room):
    data = d.resolve()
    data[256] = len(data)
    data[257] = 302
    data[258] = len(images)
    data[259] = 0
    n = len(data)
    out = bytearray(shorts([n, n + part_room]) + shorts(data))
    top = max(d.ids) + 1
    ids = [0] * top
    for i, name in d.ids.items():
        ids[i] = d.labels[name]
    out += shorts([top] + ids[1:])
    # string pool: size in two 7-bit halves, font and sound counts, then sounds, fonts, images,
    # each as a length, two unused bytes and the name
    pool = bytearray([0, 0, len(fonts), len(sounds)])
    for name in sounds + fonts + images:
        pool += bytes([len(name), 0, 0]) + name.encode('ascii')
    pool[0], pool[1] = len(pool) >> 7, len(pool) & 0x7F
    out += pool
    # image anchor offsets (two per image) and replacements (one per image), all none
    count = 2 * len(images)
    out += bytes([count & 0x7F, count >> 7]) + shorts([0] * count) + shorts([0] * len(images))
    # save ranges: the controller's records, kept by saveState
    start = d.labels['scores']
    out += shorts([2, start, d.labels['game'] + 3 - start])
    out += shorts([0])  # no debug data
    open(path, 'wb').write(out)


def write_translations(path, column):
    top = max(max(TEXT), 150)
    out = bytearray(shorts([top]))
    for i in range(1, top + 1):
        s = TEXT.get(i, ('', ''))[column].encode('utf-8')
        out += shorts([len(s)]) + s
    open(path, 'wb').write(out)


# a 5x7 stroke font: segments (x1, y1, x2, y2) on a grid 0..4 by 0..6
GLYPHS = {
    'A': '0602 0220 2042 4246 0444', 'B': '0006 0030 3041 4132 3203 0333 3344 4435 3506',
    'C': '4000 0006 0646', 'D': '0006 0030 3044 4436 3606', 'E': '4000 0006 0646 0333',
    'F': '4000 0006 0333', 'G': '4000 0006 0646 4643 4323', 'H': '0006 4046 0343',
    'I': '1030 2026 1636', 'J': '4046 4606 0604', 'K': '0006 0340 0346', 'L': '0006 0646',
    'M': '0600 0023 2340 4046', 'N': '0600 0046 4640', 'O': '0040 4046 4606 0600',
    'P': '0600 0040 4043 4303', 'Q': '0040 4046 4606 0600 2446', 'R': '0600 0040 4043 4303 0346',
    'S': '4000 0003 0343 4346 4606', 'T': '0040 2026', 'U': '0006 0646 4640', 'V': '0026 2640',
    'W': '0006 0623 2346 4640', 'X': '0046 0640', 'Y': '0023 2340 2326', 'Z': '0040 4006 0646',
    '0': '0040 4046 4606 0600 0640', '1': '1120 2026 1636', '2': '0040 4043 4303 0306 0646',
    '3': '0040 4046 4606 0343', '4': '0003 0343 4046', '5': '4000 0003 0343 4346 4606',
    '6': '4000 0006 0646 4643 4303', '7': '0040 4046', '8': '0040 4046 4606 0600 0343',
    '9': '4303 0300 0040 4046 4606', '.': '2526 ', ',': '2527', ':': '2122 2526', '-': '0343',
    '!': '2024 2626', '?': '0040 4043 4323 2324 2626', "'": '2021', '/': '4006', '(': '3012 1236',
    ')': '1032 3216', '+': '2125 0343', '*': '1135 3115', '=': '0242 0444', '%': '0046 0000 4646',
}


def write_font(path):
    glyphs = []
    for code in range(33, 127):
        ch = chr(code).upper()
        strokes = GLYPHS.get(ch, '0040 4046 4606 0600')
        glyphs.append(bytes(int(c) for s in strokes.split() for c in s))
    body = b''.join(g + b'\x7f' for g in glyphs)
    # header: unused, baseline, ascent, descent, space width, shadow offset, unused, cap height,
    # unused, data length, glyph count, unused
    head = bytes([0, 7, 7, 0, 3, 1, 0, 7, 0]) + struct.pack('>ii', len(body), len(glyphs)) + b'\x00'
    open(path, 'wb').write(head + body)


def write_midi(path):
    notes = b''
    for n in (60, 64, 67, 72):
        notes += bytes([0x00, 0x90, n, 0x60, 0x60, 0x80, n, 0x00])
    track = notes + bytes([0x00, 0xFF, 0x2F, 0x00])
    open(path, 'wb').write(b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
                           + b'MTrk' + struct.pack('>I', len(track)) + track)


def write_png(path, w, h, rgb):
    raw = b''.join(b'\x00' + bytes(rgb) * w for _ in range(h))

    def chunk(t, c):
        return struct.pack('>I', len(c)) + t + c + struct.pack('>I', zlib.crc32(t + c) & 0xFFFFFFFF)
    open(path, 'wb').write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
                           + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def main():
    d = build()
    images = ['/picture'] + ['/digit%d' % i for i in range(10)]
    part = part_records(d)
    write_ddl(d, os.path.join(OUT, 'layout.ddl'), images, ['/font'], ['/music'], len(part) + 16)
    open(os.path.join(OUT, 'layout.part1.ddl'), 'wb').write(shorts(part))
    write_translations(os.path.join(OUT, 'trans_english.ddl'), 0)
    write_translations(os.path.join(OUT, 'trans_french.ddl'), 1)
    write_font(os.path.join(OUT, 'font.lf'))
    write_midi(os.path.join(OUT, 'music.mid'))
    write_png(os.path.join(OUT, 'picture.png'), 64, 48, (200, 200, 200))
    for i in range(10):
        write_png(os.path.join(OUT, 'digit%d.png' % i), 6, 8, (255, 255, 255))


def part_records(d):
    """The part's one event, at the first index past layout.ddl's data: it shows the level text."""
    base = len(d.data)
    leveltext = d.labels['leveltext']
    d.labels['partstart'] = base
    return [1, 1, 1, 0, 0, 0, 0, 1, leveltext, 3, HIDDEN, 0, 9]


if __name__ == '__main__':
    main()
