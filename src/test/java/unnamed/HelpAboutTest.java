/*
 * Opens Help from the main menu, pages its text down and up, returns, then opens About and checks
 * that its text names the game, its version and its maker.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** Help scrolls its text, About names the game, its version and its maker; Back returns. */
public class HelpAboutTest {
    @Test
    public void helpScrollsAndAboutNamesTheGame() {
        toMainMenu(SOFT2);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        // Two rows down from the top, FIRE opens Help (menu state 2).
        waitFor("the help", () -> GameplayScene.menuState == 2, 1000);
        assertEquals(Game.texts[22], new String(Game.uiBoard.text));
        // Text 22 is longer than one page, so DOWN and UP can change the page.
        assertTrue(Game.uiBoard.hasMorePages());
        press(DOWN);
        waitFor("the next page", () -> Game.uiBoard.page == 1, 1000);
        press(UP);
        waitFor("the first page", () -> Game.uiBoard.page == 0, 1000);
        press(SOFT2);
        waitFor("the main menu", () -> GameplayScene.menuState == 0, 1000);

        press(DOWN);
        press(FIRE);
        // About is menu state 3.
        waitFor("the about page", () -> GameplayScene.menuState == 3, 1000);
        String about = new String(Game.uiBoard.text);
        assertTrue(about, about.contains("Cirque du Freak: The Vampire's Assistant") && about.contains("1.0.2") && about.contains("Brightleaf Studio"));
        press(SOFT2);
        waitFor("the main menu", () -> GameplayScene.menuState == 0, 1000);
    }
}
