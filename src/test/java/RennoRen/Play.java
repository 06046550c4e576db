package RennoRen;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Starts a mission as the loading state does and places the agent, for tests inside a mission. */
final class Play {
    static PlayerSprite agent() {
        return SplinterCellCanvas.agent;
    }

    /** Loads mission n from its script's start, with no checkpoint and no stats. */
    static void mission(int n) throws Exception {
        Phone.start();
        Phone.waitUntil("the game to take keys", () -> SplinterCellCanvas.debriefStats != null
            && (SplinterCellCanvas.gameState == 0 || SplinterCellCanvas.gameState == 4), 20000);
        TileMap w = SplinterCellCanvas.world;
        w.sCheckpointX = w.sCheckpointY = -1;
        Arrays.fill(w.spawnList, (short) -1);
        Arrays.fill(SplinterCellCanvas.debriefStats, 0);
        SplinterCellCanvas.level = n;
        SplinterCellCanvas.animationTime = 0;
        SplinterCellCanvas.gameState = 3;
        until("mission " + n, () -> SplinterCellCanvas.gameState == 0 && agent().state == 0);
        Phone.frames(3);
    }

    /** Puts the agent at pixel x, y (its feet), facing left or right. */
    static void put(int x, int y, boolean left) {
        PlayerSprite a = agent();
        a.flags = left ? a.flags | 1 : a.flags & ~1;
        a.x = x << 8;
        a.y = y << 8;
        Phone.frames(3);
    }

    static void until(String what, BooleanSupplier cond) {
        Phone.waitUntil(what, cond, 10000);
    }

    /** Holds the key until cond holds. */
    static void holdUntil(int key, String what, BooleanSupplier cond) {
        Phone.hold(key);
        try {
            until(what, cond);
        } finally {
            Phone.release(key);
            Phone.frames(2);
        }
    }

    /** The first object of class c in the mission. */
    static <T> T find(Class<T> c) {
        for (Entity e : SplinterCellCanvas.world.objects)
            if (c.isInstance(e))
                return c.cast(e);
        return null;
    }

    static int px(int fixed) {
        return fixed >> 8;
    }
}
