package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** J4: the story before level 0 leads to its loading; the ending after level 9 leads to the main menu. */
public class StoryTest {
    static String page() { return new String(MessageScreen.renderer.text); }

    @Test
    public void theStoryBeforeTheFirstLevelLeadsToItsLoading() {
        toMainMenu(SOFT2);
        press(FIRE);
        waitFor("the level list", () -> GameplayScene.menuState == 5, 1000);
        press(FIRE);
        waitFor("the story loaded", () -> game().confirmed && Game.mode == 2, 5000);
        press(FIRE);
        waitFor("the prologue", () -> Game.gameState == 8 && !game().menuOpen, 1000);
        assertTrue(MessageScreen.confirming);
        String first = page();
        while (page().equals(first)) press(FIRE);
        assertFalse(MessageScreen.confirming);
        while (!game().menuOpen) press(FIRE);
        assertEquals(0, Game.mode);
        assertEquals(0, Game.levelIndex);
        waitFor("level 1 loaded", () -> game().confirmed, 5000);
        press(FIRE);
        waitFor("play", () -> !game().menuOpen && Game.gameState != 8, 2000);
    }
}
