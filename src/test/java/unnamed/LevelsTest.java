/*
 * Enters each of the ten levels in turn from the level list. It checks the map size, the player's
 * start tile, that the camera shows the player, and that enemies exist only on levels 1 to 8.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** Each of the ten levels loads from the level list and comes into play with the player on its start tile. */
public class LevelsTest {
    /**
     * Start tile of each level as {column, row}; with 10 px tiles, column 2 gives x 20.
     */
    static final int[][] START = { { 2, 44 }, { 2, 34 }, { 15, 31 }, { 2, 28 }, { 3, 61 }, { 1, 57 }, { 2, 35 }, { 2, 26 }, { 81, 27 }, { 76, 18 } };

    @Test
    public void everyLevelLoadsAndComesIntoPlay() {
        for (int level = 0; level < 10; level++) {
            enter(level);
            assertEquals(level, Game.levelIndex);
            assertTrue(Config.mapWidth >= Game.screenWidth && Config.mapHeight >= Game.screenHeight);
            assertEquals(START[level][0] * 10, player().position.x);
            // The row times 10 is the player's feet, its y plus its height.
            assertEquals(START[level][1] * 10, player().position.y + player().position.height);
            assertTrue("level " + level + " opens on the player", player().position.y >= loadedCameraY
                    && player().position.y + player().position.height <= loadedCameraY + Game.screenHeight);
            // Levels 1 to 8 have enemies; levels 0 and 9 do not.
            assertEquals(level > 0 && level < 9, game().enemies != null);
            dismiss();
            waitFor("level " + level + " in play", () -> Game.gameState == 0 && player().action == 0, 3000);
        }
    }
}
