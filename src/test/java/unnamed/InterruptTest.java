/*
 * Goes through each row of the in-game menu: resume, restart, sound switch, help and quit. A
 * second test checks a phone pause on the main menu and in play.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** The in-game menu's entries; a pause by the phone on a menu screen and in play. */
public class InterruptTest {
    /**
     * Returns the text board's contents, or null when the board holds no text.
     */
    static String board() { return Game.uiBoard.text == null ? null : new String(Game.uiBoard.text); }

    @Test
    public void inGameMenuEntriesDoWhatTheySay() {
        enter(0);
        dismiss();
        press(SOFT1);
        waitFor("the in-game menu", () -> GameScreen.inGame, 1000);
        press(FIRE);
        waitFor("Resume", () -> !GameScreen.inGame && Game.gameState == 0, 1000);

        press(SOFT1);
        press(DOWN);
        press(FIRE);
        // The second row asks the restart question, text 9; FIRE leaves it open and the left soft
        // key restarts the level.
        waitFor("the restart question", () -> Game.texts[9].equals(board()), 1000);
        press(FIRE);
        assertTrue(GameScreen.inGame);
        press(SOFT1);
        waitFor("the level restarted", () -> Game.mode == 1 && game().loaded, 5000);
        press(FIRE);
        dismiss();

        press(SOFT1);
        press(DOWN);
        press(DOWN);
        int label = game().soundLabel;
        press(FIRE);
        // The third row swaps the label between 24 and 25 (49 minus the old id), and sound turns
        // on when the old label was 25.
        waitFor("the sound switched", () -> game().soundLabel == 49 - label && Game.soundOn == (label == 25), 1000);
        press(DOWN);
        press(FIRE);
        waitFor("the help", () -> Game.texts[22].equals(board()), 1000);
        press(SOFT2);
        // Back from the help clears the board and shows the menu again.
        waitFor("the menu again", () -> board() == null, 1000);
        press(DOWN);
        press(FIRE);
        waitFor("the quit question", () -> Game.texts[11].equals(board()), 1000);
        press(SOFT2);
        press(FIRE);
        press(SOFT1);
        // The fifth row asks the quit question, text 11; the test ends in the main menu after
        // SOFT2, FIRE and SOFT1.
        waitFor("the main menu", () -> GameObject.sceneManager.getCurrent() == 2, 2000);
    }

    @Test
    public void aPauseHoldsTheMenuUntilFiveAndOpensTheInGameMenuInPlay() {
        toMainMenu(SOFT1);
        // Answering the sound question with the left soft key starts the music in slot 0.
        waitFor("the music", () -> GameScreen2.instance.sound.isPlaying(0), 1000);
        pause();
        waitFor("the music stopped", () -> !GameScreen2.instance.sound.isPlaying(0), 1000);
        resume();
        press(DOWN);
        // After resume the menu ignores DOWN until FIRE, which also restarts the music.
        assertEquals(0, Game.selectedLevel);
        press(FIRE);
        waitFor("the music again", () -> GameScreen2.instance.sound.isPlaying(0), 1000);
        press(DOWN);
        waitFor("the menu answering", () -> Game.selectedLevel == 1, 1000);
        // Putting the cursor back on the first row lets enter open the level list.
        press(UP);

        enter(0);
        dismiss();
        pause();
        resume();
        // A pause during play opens the in-game menu.
        waitFor("the in-game menu", () -> GameScreen.inGame, 1000);
    }
}
