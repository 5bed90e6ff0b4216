/*
 * Walks from "Press 5" through both logos, the splash, the sound question and the title to the
 * main menu, then checks the menu's text ids and its wrapping cursor.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** From "Press 5" through the logos, the splash, the sound question and the title to the main menu. */
public class FrontEndTest {
    @Test
    public void pressFiveLeadsToTheMainMenu() throws Exception {
        start();
        waitFor("Press 5", () -> Game.bootStep >= 25, 10000);
        press(FIRE);
        waitFor("the first logo", () -> GameObject.sceneManager.getCurrent() == 0 && SplashScreen.state == 0, 2000);
        long shown = System.currentTimeMillis();
        waitFor("the second logo", () -> SplashScreen.state == 1, 5000);
        // The first logo stays up for more than 3 s.
        assertTrue(System.currentTimeMillis() - shown > 3000);
        waitFor("the splash", () -> SplashScreen.state == 4, 5000);
        press(FIRE);
        waitFor("the sound question", () -> SplashScreen.state == 2, 2000);
        press(SOFT2);
        waitFor("the title", () -> SplashScreen.state == 3, 2000);
        press(FIRE);
        // The pending scene is below 0 once the switch to the main menu has finished.
        waitFor("the main menu", () -> GameObject.sceneManager.getCurrent() == 2 && GameObject.sceneManager.pending < 0, 2000);

        java.lang.reflect.Field model = GameplayScene.class.getDeclaredField("menuModel");
        model.setAccessible(true);
        // menuModel is private, so reflection reads it from scene slot 2.
        ItemList menu = (ItemList) model.get(GameObject.sceneManager.slots[2]);
        assertEquals(36, menu.items[0].titleId);
        // Rows 0 to 4 carry text ids 14 to 18.
        for (int i = 0; i < 5; i++) assertEquals(14 + i, menu.cells[i].itemId);
        press(DOWN);
        waitFor("the cursor on Options", () -> Game.selectedLevel == 1, 1000);
        press(UP);
        press(UP);
        // selectedLevel holds the main menu's cursor: UP twice from row 1 passes row 0 and wraps
        // to row 4.
        waitFor("the cursor wrapped to Exit", () -> Game.selectedLevel == 4, 1000);
    }
}
