/*
 * Checks that answering the sound question with SOFT1 turns sound on, and that the Options item
 * turns the sound and the menu music off and back on.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** The sound question and the Options item switch the sound and the menu music on and off. */
public class SoundTest {
    @Test
    public void soundQuestionAndOptionsSwitchTheMusic() {
        toMainMenu(SOFT1);
        Game game = (Game) GameObject.context;
        assertTrue(Game.soundOn);
        // Label 24 is shown while sound is on, and label 25 while it is off.
        assertEquals(24, game.soundLabel);
        // Channel 0 carries the menu music.
        waitFor("the menu music", () -> GameScreen2.instance.sound.isPlaying(0), 2000);

        press(DOWN);
        press(FIRE);
        waitFor("the options", () -> GameplayScene.menuState == 1, 1000);
        press(FIRE);
        waitFor("the sound off", () -> !Game.soundOn && game.soundLabel == 25, 1000);
        // Turning sound off stops the music on channel 0.
        assertFalse(GameScreen2.instance.sound.isPlaying(0));

        press(FIRE);
        waitFor("the sound on", () -> Game.soundOn && game.soundLabel == 24, 1000);
        // Turning sound back on plays a jingle on channel 1; the test waits for it to end before
        // leaving Options.
        waitFor("the jingle played out", () -> !GameScreen2.instance.sound.isPlaying(1), 1000);
        press(SOFT2);
        // The menu music starts again on channel 0 once the main menu is shown.
        waitFor("the music again on the main menu", () -> GameplayScene.menuState == 0 && GameScreen2.instance.sound.isPlaying(0), 1000);
    }
}
