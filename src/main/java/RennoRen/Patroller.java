/*
 * Moves a platform up and down between two rows and carries the shared agent along. The
 * constructor picks the start row from the world's spawnList and the first waiting phase. Each
 * update first tests whether the agent stands on it and handles landing damage, then runs a
 * six-phase cycle in int slot 3: wait for a rider on top, move down, wait for the rider to leave,
 * wait for a rider at the bottom, move up, wait for the rider to leave. While riding, the agent's
 * y is set to the platform's after each move.
 */
package RennoRen;

class Patroller extends Sprite {

    Patroller(int type, Entity parent, int x, int y, int minTY, int maxTT,
              int group) {
        super(type, parent, x, y, STATE_OTHER);
        // Tile rows become pixel rows as row times 16 minus 1, so tile 5 gives 79.
        writeInt(0, minTY * 16 - 1);
        writeInt(1, maxTT * 16 - 1);
        writeInt(2, group);
        // calc y and state for spawn
        for (int i = 0; i < 6; i++) {
            // spawnList holds six (group, y) pairs; the last pair with this group sets the start
            // y, and with no match the y given to the constructor stays.
            if (SplinterCellCanvas.world.spawnList[i * 2] == group)
                this.y = SplinterCellCanvas.world.spawnList[i * 2 + 1] << 8;
        }
        // Starting below the midpoint means waiting at the bottom in phase 3; otherwise the zeroed
        // slot leaves phase 0. With rows 79 and 239 the midpoint is 159, so a start at 200 picks
        // phase 3.
        if (this.y >> 8 > (readInt(0) + readInt(1)) / 2)
            writeInt(3, 3);
        this.type = ENTITYTYPE_SPRITE;
        setAnim(0);
    }

    final void update() {
        int riding = 0;// agent stands on the platform
        // The agent rides when its x lies from the platform's x to 24 pixels right of it and its y
        // within 8 pixels either way.
        if (x <= SplinterCellCanvas.agent.x
                && x + 6144 >= SplinterCellCanvas.agent.x
                && y - 2048 <= SplinterCellCanvas.agent.y
                && y + 2048 >= SplinterCellCanvas.agent.y) {
            SplinterCellCanvas.agent.stateFlags |= 0x08;
            SplinterCellCanvas.agent.speedY = 0;
            riding = 1;
            if ((SplinterCellCanvas.agent.stateFlags & 0x10) != 0) {
                SplinterCellCanvas.agent.stateFlags &= ~0x10;
                // Subtraction binds before the shift, so this is the fall height in 8-pixel units:
                // a 100-pixel drop is 25600 units, shifted to 12, which passes the first test.
                int fall = SplinterCellCanvas.agent.y
                        - SplinterCellCanvas.agent.fallStartY >> 11;
                if (fall > 11) {
                    SplinterCellCanvas.agent.setAnim(27);
                    SplinterCellCanvas.agent.state = 17;
                    return;
                }
                if (fall > 7) {
                    // Animation 12 and state 11 are set only when takeDamage returns true.
                    if (!SplinterCellCanvas.agent.takeDamage(1))
                        return;
                    SplinterCellCanvas.agent.setAnim(12);
                    SplinterCellCanvas.agent.state = 11;
                    return;
                }
            }
        }
        switch (readInt(3)) {

            case 0:
                // A ride starts only when the agent is in state 0 and stands 4 to 20 pixels into
                // the platform; the agent is put in state 16 for the trip.
                if (riding != 0)
                    if (SplinterCellCanvas.agent.state == 0
                            && x + 1024 <= SplinterCellCanvas.agent.x
                            && x + 5120 >= SplinterCellCanvas.agent.x) {
                        SplinterCellCanvas.agent.state = 16;
                        writeInt(3, 1);
                    }
                break;
            case 1:
                // move down to the lower bound
                flags |= FLAG_PERSIST;
                // Moves 4 pixels per update and clamps to the bound, handing the rider back state
                // 0 on arrival.
                y += 1024;
                if (y >= readInt(1) << 8) {
                    if (riding != 0)
                        SplinterCellCanvas.agent.state = 0;
                    y = readInt(1) << 8;
                    writeInt(3, 2);
                }
                break;

            case 2:
                flags &= ~FLAG_PERSIST;
                // The platform waits here until the agent steps off before it accepts a ride the
                // other way.
                if (riding == 0)
                    writeInt(3, 3);
                break;
            case 3:
                if (riding != 0)
                    if (SplinterCellCanvas.agent.state == 0
                            && x + 1024 <= SplinterCellCanvas.agent.x
                            && x + 5120 >= SplinterCellCanvas.agent.x) {
                        SplinterCellCanvas.agent.state = 16;
                        writeInt(3, 4);
                    }
                break;

            case 4:
                // move up to the upper bound
                flags |= FLAG_PERSIST;
                y -= 1024;
                if (y < readInt(0) << 8) {
                    y = readInt(0) << 8;
                    if (riding != 0)
                        SplinterCellCanvas.agent.state = 0;

                    writeInt(3, 5);
                }
                break;

            case 5:
                flags &= ~FLAG_PERSIST;
                if (riding == 0)
                    writeInt(3, 0);
        }

        // Runs after the move, so the rider follows the platform within the same update.
        if (riding != 0)
            SplinterCellCanvas.agent.y = y;
    }// end update
}// end class Patroller
