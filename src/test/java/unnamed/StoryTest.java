/*
 * Walks the story screens: the prologue in front of the first level until that level is loaded and
 * playing, and the ending after the last level until the main menu.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** The story before level 0 leads to its loading; the ending after level 9 leads to the main menu. */
public class StoryTest {
    /**
     * Reads the text on the message screen's current page.
     */
    static String page() { return new String(MessageScreen.renderer.text); }

    @Test
    public void theStoryBeforeTheFirstLevelLeadsToItsLoading() {
        toMainMenu(SOFT2);
        press(FIRE);
        waitFor("the level list", () -> GameplayScene.menuState == 5, 1000);
        press(FIRE);
        // Choosing the first level first loads the story, in mode 2.
        waitFor("the story loaded", () -> game().loaded && Game.mode == 2, 5000);
        press(FIRE);
        waitFor("the prologue", () -> Game.gameState == 8 && !game().loading, 1000);
        assertTrue(MessageScreen.confirming);
        // The first page is marked as confirming; FIRE is pressed until the page text changes,
        // after which it no longer is.
        String first = page();
        while (page().equals(first)) press(FIRE);
        // Further FIRE presses turn pages until loading starts, which switches to mode 0 and level
        // index 0.
        assertFalse(MessageScreen.confirming);
        while (!game().loading) press(FIRE);
        assertEquals(0, Game.mode);
        assertEquals(0, Game.levelIndex);
        waitFor("level 1 loaded", () -> game().loaded, 5000);
        press(FIRE);
        waitFor("play", () -> !game().loading && Game.gameState != 8, 2000);
    }

    @Test
    public void theEndingFollowsTheLastLevelThenTheMainMenu() {
        enter(9);
        dismiss();
        Enemy boss = game().hud.list[0];
        // The boss's health is lowered so that one punch finishes it.
        boss.health = 5;
        waitFor("the boss standing still", () -> boss.action == 1, 8000);
        // The player is put 18 pixels left of the boss and 2 pixels lower, once the boss stands
        // still (action 1).
        player().position.x = boss.bounds.x - 18;
        player().position.y = boss.bounds.y + 2;
        press(FIRE);
        waitFor("the boss beaten", () -> Game.gameState == 9, 2000);
        press(FIRE);
        waitFor("the exit open", () -> Game.exitOpen, 3000);
        // The player is moved to 14,192, from where walking right reaches the exit.
        player().position.x = 14;
        player().position.y = 192;
        hold(RIGHT);
        waitFor("the last level done", () -> Game.gameState == 5 && Game.fadeDone, 5000);
        release(RIGHT);
        press(FIRE);
        waitFor("the ending loaded", () -> Game.mode == 2 && game().loaded, 5000);
        press(FIRE);
        // FIRE is pressed while scene 1 is current; the ending then hands over to scene 2 with
        // menu state 0.
        waitFor("the ending", () -> Game.gameState == 8 && !game().loading, 2000);
        while (GameObject.sceneManager.getCurrent() == 1) press(FIRE);
        waitFor("the main menu", () -> GameObject.sceneManager.getCurrent() == 2 && GameplayScene.menuState == 0, 2000);
    }
}
