package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.awt.image.BufferedImage;
import org.junit.Test;

/** The level list opens on the highest unlocked level, its cursor wraps between it and the first, locked rows carry a lock. */
public class LevelListTest {
    @Test
    public void lockedLevelsCannotBeChosen() {
        toMainMenu(SOFT2);
        // Index 2 is level 3, so the list opens there.
        Game.unlockedLevel = 2;
        press(FIRE);
        waitFor("the level list on level 3", () -> GameplayScene.menuState == 5 && Game.selectedLevel == 2, 1000);
        // DOWN from the highest unlocked row wraps to the first.
        press(DOWN);
        waitFor("the cursor wrapped to level 1", () -> Game.selectedLevel == 0, 1000);
        press(UP);
        waitFor("the cursor wrapped to level 3", () -> Game.selectedLevel == 2, 1000);
        BufferedImage shot = screen();
        int lock = 0;
        for (int y = 0; y < shot.getHeight(); y++)
            for (int x = 0; x < shot.getWidth(); x++) if ((shot.getRGB(x, y) & 0xffffff) == 0xc0c0c0) lock++;
        // Each lock is 7x7 pixels of 0xc0c0c0 and two rows are locked, giving 98. No other pixel
        // may use that colour.
        assertEquals("locks on levels 4 and 5", 2 * 7 * 7, lock);
        press(SOFT2);
        waitFor("the main menu", () -> GameplayScene.menuState == 0, 1000);
    }
}
