/*
 * Checks that the unlocked level survives a stop and restart, and that the Options reset clears it
 * only when the question is answered with SOFT1.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** The unlocked level is saved, read back at the next start, and reset from Options only on Yes. */
public class ProgressTest {
    @Test
    public void progressIsKeptAcrossRestartsAndResetOnYes() {
        toMainMenu(SOFT2);
        // The value is saved and then zeroed in memory after the stop, so reading 3 back after the
        // restart proves that it was loaded from storage.
        Game.unlockedLevel = 3;
        GameScreen2.saveProgress();
        stop();
        Game.unlockedLevel = 0;
        toMainMenu(SOFT2);
        assertEquals(3, Game.unlockedLevel);
        press(FIRE);
        // The level list opens on the highest unlocked level, index 3, shown as level 4.
        waitFor("the level list on level 4", () -> GameplayScene.menuState == 5 && Game.selectedLevel == 3, 1000);
        press(SOFT2);

        press(DOWN);
        press(FIRE);
        waitFor("the options", () -> GameplayScene.menuState == 1, 1000);
        press(DOWN);
        press(FIRE);
        // The reset question is recognised by comparing the board's text with text 12.
        waitFor("the reset question", () -> Game.uiBoard.text != null && Game.texts[12].equals(new String(Game.uiBoard.text)), 1000);
        // SOFT2 answers No: the board closes and the unlocked level stays at 3.
        press(SOFT2);
        waitFor("the options again", () -> Game.uiBoard.text == null, 1000);
        assertEquals(3, Game.unlockedLevel);
        press(FIRE);
        waitFor("the reset question", () -> Game.uiBoard.text != null, 1000);
        // SOFT1 answers Yes and sets the unlocked level to 0.
        press(SOFT1);
        waitFor("the progress reset", () -> Game.unlockedLevel == 0, 1000);
        stop();
        // Setting 3 in memory before the restart shows that the 0 read afterwards comes from
        // storage.
        Game.unlockedLevel = 3;
        toMainMenu(SOFT2);
        assertEquals(0, Game.unlockedLevel);
    }
}
