/*
 * Opens the exit question from the main menu, declines it with the right soft key, then accepts it
 * with the left one and waits for the MIDlet to end.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit asks first; No returns to the main menu, Yes saves and ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitAsksThenEndsTheMidlet() {
        toMainMenu(SOFT2);
        // From the first row, UP wraps to the last row, Exit.
        press(UP);
        press(FIRE);
        waitFor("the exit question", () -> GameplayScene.menuState == 4, 1000);
        // FIRE does not answer the question; it stays in menu state 4.
        press(FIRE);
        assertEquals(4, GameplayScene.menuState);
        press(SOFT2);
        waitFor("the main menu", () -> GameplayScene.menuState == 0, 1000);

        press(FIRE);
        waitFor("the exit question", () -> GameplayScene.menuState == 4, 1000);
        hold(SOFT1);
        // The MIDlet has ended once the bridge holds no context for it.
        waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(midlet) == null, 2000);
        assertFalse(GameScreen2.instance.levelReady);
    }
}
