/*
 * Tests movement, punching, crates, switches, pickups, a moving platform and free look by driving
 * the emulated phone with key presses and polling the game's live fields. Each test enters a level
 * and closes its opening message, then checks positions, action codes and map cells. Every waitFor
 * has a time limit in milliseconds, so a state that is never reached fails the test instead of
 * hanging.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** Moving and punching on the map, crates, pickups, platforms and free look, on levels 0 and 2. */
public class PlayTest {
    @Test
    public void walkingAndJumpingMoveThePlayerAndTheMapStopsThem() {
        enter(0);
        dismiss();
        // The player starts at x 20 once the level is entered.
        assertEquals(20, player().position.x);
        walkTo(45);
        press(LEFT);
        // A left press first turns the player in place; the test waits for action 0 with the
        // flipped flag before it relies on the new facing.
        waitFor("the player turned", () -> player().action == 0 && player().flipped, 1000);
        int x = player().position.x;
        for (int i = 0; i < 4; i++) {
            press(FIRE);
            waitFor("the punch over", () -> player().action == 0, 2000);
            // Punching must not move the player, so x stays the value read before the four
            // punches.
            assertEquals("x after punch " + (i + 1) + " facing left", x, player().position.x);
        }
        hold(LEFT);
        // Holding LEFT stops at x 10, and the wait needs action 1 there as well as the position.
        waitFor("the wall to stop the player", () -> player().position.x == 10 && player().action == 1, 3000);
        release(LEFT);
        press(UP);
        // Positions are in pixels with y growing downward, so a jump first takes y below 400 from
        // the floor at 412.
        waitFor("a jump", () -> player().position.y < 400, 1000);
        waitFor("the landing on the floor", () -> player().action == 0 && player().position.y == 412, 3000);
        walkTo(50);
        press(UP);
        // The step is 20 pixels above the floor, so landing on it gives y 392 (412 - 20).
        waitFor("the landing on the step above", () -> player().action == 0 && player().position.y == 392, 3000);
    }

    @Test
    public void cratesBreakAndArePushedOntoTheirPlate() {
        enter(0);
        dismiss();
        at(75, 302);
        press(FIRE);
        // A cleared redraw flag on sprite 2 is taken as crate 2 being broken.
        waitFor("crate 2 broken", () -> !game().blocks.sprites[2].needsRedraw, 2000);
        at(82, 102);
        press(LEFT);
        waitFor("the player turned", () -> player().action == 0 && player().flipped, 1000);
        press(FIRE);
        // Either action 13 or action 17 counts as the grab.
        waitFor("the grab", () -> player().action == 13 || player().action == 17, 1000);
        hold(LEFT);
        // Cell 1 reaching quantity 14 marks the crate as sitting on its plate.
        waitFor("the crate on its plate", () -> game().mapLayer.cells[0][1].quantity == 14, 5000);
        release(LEFT);
        // With the crate on the plate, tile 13,4 has no wall bits left.
        assertEquals(0, Tiles.tileBits[13][4]);
    }

    @Test
    public void aSwitchOpensItsGates() {
        enter(1);
        dismiss();
        // Before the switch, tile 14,29 blocks movement from both the left and the right.
        assertEquals(Config.WALL_LEFT | Config.WALL_RIGHT, Tiles.tileBits[14][29]);
        at(280, 152);
        // Standing at 280,152 trips the switch, and both gate cells 3 and 4 must reach quantity 9.
        waitFor("gates 3 and 4 open", () -> game().mapLayer.cells[0][3].quantity == 9 && game().mapLayer.cells[0][4].quantity == 9, 1000);
        assertEquals(6, game().mapLayer.cells[0][7].itemId);
        // Opening the gates clears the wall bits on tile 14,29.
        assertEquals(0, Tiles.tileBits[14][29]);
    }

    @Test
    public void pickupsAddHealthAndEnergy() {
        enter(0);
        dismiss();
        // Health is lowered first, so the pickup's effect can be seen.
        player().health = 50;
        at(58, 352);
        // The check allows at least 18 health from the pickup (50 to 68 or more).
        waitFor("health from the pickup", () -> player().health >= 68, 1000);
        waitFor("its tip", () -> Game.gameState == 9 && MapLayer.messageIndex == 0, 1000);
        // The pickup's tip (state 9, message 0) has to be closed with FIRE before the player can
        // be moved to the energy pickup.
        press(FIRE);
        at(36, 302);
        waitFor("energy from the pickup", () -> player().energy == 10, 1000);
    }

    @Test
    public void aMovingPlatformCarriesThePlayer() {
        enter(2);
        dismiss();
        // Enemy entry 0 is used as the platform on this level.
        Hitbox p = game().enemies.entries[0];
        // The player is placed 8 pixels right of the platform's left edge and 28 pixels above its
        // top.
        at(p.bounds.x + 8, p.bounds.y - 28);
        waitFor("the player on the platform", () -> game().enemies.carrying, 1000);
        int x = player().position.x;
        // The player must be carried at least 10 pixels either way while the carrying flag stays
        // set.
        waitFor("the player carried", () -> Math.abs(player().position.x - x) >= 10 && game().enemies.carrying, 3000);
    }

    @Test
    public void freeLookPansTheCameraAndComesBack() {
        enter(0);
        dismiss();
        int x = Game.cameraX, y = Game.cameraY;
        // SOFT2 switches between play (state 0) and free look (state 1).
        press(SOFT2);
        waitFor("free look", () -> Game.gameState == 1, 1000);
        hold(UP);
        // Panning is measured against the camera as it was before free look, and needs more than
        // 30 pixels upward.
        waitFor("the camera panned up", () -> Game.cameraY < y - 30, 2000);
        release(UP);
        hold(RIGHT);
        waitFor("the camera panned right", () -> Game.cameraX > x, 2000);
        release(RIGHT);
        press(SOFT2);
        // Leaving free look puts the camera back exactly where it started.
        waitFor("play", () -> Game.gameState == 0 && Game.cameraX == x && Game.cameraY == y, 1000);
    }
}
