"""Maps and scripts of missions 1..5, read by mkdata.py.

Map cells are 16 px; a floor on cell row R has the agent's feet at y = 16R-1. Tiles: '.' air,
'#' wall, '[' ']' '^' wall tops with corners, '=' ledge floor, '{' '}' its grabbable ends,
'H' ladder, 'T' ladder top, 'N' niche, '~' hanging bar, 'o' hook.
Script commands, pixels unless named (SplinterCellCanvas.runScript):
  0 x y facing                        the agent
  1 x y minX maxX delay idle          guard
  2 x y holdLeft holdRight            turret
  3 x y topRow bottomRow group        lift (group = the event 300..399 that sends it)
  4 x y event                         terminal
  6 x y                               tripwire
  10 left top right bottom event      event box (500 ends the mission, 400 raises the alarm)
  13 left top right bottom x y        checkpoint zone and its respawn point
"""

M1 = ([
    "########################################",
    "#......................................#",
    "#......................................#",
    "#..................===T========........#",
    "#..........[].........H................#",
    "#...N..[]..##.........H................#",
    "#############]..[#######################",
    "########################################",
], """
; walk, run, hide, climb a step, grab a ledge, jump the pit, climb the ladder, meet a guard
0 24 95 0
1 416 47 384 460 60 0
10 456 0 479 48 500
""")

M2 = ([
    "##############################",
    "#............................#",
    "#............................#",
    "#...........##################",
    "#...........##################",
    "#...........##################",
    "#...........##################",
    "#...........##################",
    "#...........##################",
    "#...........##################",
    "#########]..##################",
    "##############################",
], """
0 24 159 0
4 120 159 300
3 160 47 3 10 300
13 200 0 230 50 216 47
2 352 47 40 40
4 432 47 500
""")

M3 = M1
M4 = M1
M5 = M1

MISSIONS = [M1, M2, M3, M4, M5]
