/*
 * Checks that starting the MIDlet reaches the menu with its data loaded: ten tones, twelve sprite
 * banks, the tile image width and a full progress bar.
 */
package RennoRen;

import static org.junit.Assert.*;

import org.junit.Test;

/** Splash, intro with data.bin loading, then the main menu. */
public class LaunchTest {
    @Test
    public void reachesTheMenuWithDataLoaded() throws Exception {
        // Only a first start is sure to pass through the main menu. After earlier tests the state
        // may be anything, so only the data is awaited.
        boolean first = cMIDlet.canvas == null;
        Phone.start();
        if (first)
            Phone.waitUntil("the main menu", () -> SplinterCellCanvas.gameState == 4, 20000);
        Phone.waitUntil("the data loaded", () -> SplinterCellCanvas.debriefStats != null, 20000);
        assertEquals(10, SplinterCellCanvas.tones.length);
        assertNotNull(SplinterCellCanvas.tones[9]);
        assertEquals(12, SpriteBank.banks.length);
        assertEquals(36, SpriteBank.get(11).animIndex.length / 2);
        assertEquals(240, TileMap.imageWidth);
        assertEquals("the progress bar full", 100, cMIDlet.canvas.percent);
    }
}
