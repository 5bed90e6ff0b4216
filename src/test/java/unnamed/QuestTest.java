/*
 * Plays through level 0's paged opening message and the character's ring quest, then walks through
 * the exit and checks the unlocked level that is saved and the level list that follows.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** Level 0: messages page, the character's quest arms the exit, the exit finishes the level and saves. */
public class QuestTest {
    /**
     * Moves the player, presses a direction to turn, and waits until the player is idle and facing
     * that way.
     */
    static void at(int x, int y, int face) {
        Phone.at(x, y);
        press(face);
        waitFor("the player turned", () -> player().action == 0 && player().flipped == (face == LEFT), 2000);
    }

    static String board(Board b) { return new String(b.text); }

    @Test
    public void messagesPageAndClose() {
        enter(0);
        waitFor("the opening message", () -> Game.gameState == 9, 3000);
        // The opening message is message 6 and spans more than one page.
        assertEquals(Game.messages[6], board(GameScreen.board));
        assertTrue(GameScreen.board.hasMorePages());
        press(FIRE);
        // FIRE turns pages; the message stays in state 9 until its last page has been closed with
        // another FIRE.
        waitFor("its last page", () -> !GameScreen.board.hasMorePages(), 1000);
        assertEquals(9, Game.gameState);
        press(FIRE);
        waitFor("play", () -> Game.gameState == 0, 1000);
        enter(0);
        waitFor("the opening message", () -> Game.gameState == 9, 3000);
        // On a second entry, SOFT2 skips the whole message at once.
        press(SOFT2);
        waitFor("play after Skip", () -> Game.gameState == 0, 1000);
    }

    @Test
    public void questArmsTheExitAndTheExitFinishesTheLevel() {
        enter(0);
        dismiss();
        LevelController lc = game().levelController;
        at(62, 182, LEFT);
        press(FIRE);
        // Talking to the character at 62,182 shows message 2, then a second talk shows the hint,
        // message 3, while slot 0 is in state 0.
        waitFor("the intro", () -> Game.gameState == 6 && board(LevelController.renderer).equals(Game.messages[2]), 1000);
        press(FIRE);
        waitFor("the character waiting", () -> Game.gameState == 0 && lc.slots[0].state == 0, 1000);
        press(FIRE);
        waitFor("the hint", () -> Game.gameState == 6 && board(LevelController.renderer).equals(Game.messages[3]), 1000);
        press(FIRE);
        // The exit stays shut until the quest has been completed.
        assertFalse(Game.exitOpen);

        at(124, 102, RIGHT);
        press(FIRE);
        // Punching at 124,102 picks up the ring, and its cell changes to quantity 17.
        waitFor("the ring picked up", () -> game().mapLayer.cells[0][2].quantity == 17, 1000);
        at(62, 182, LEFT);
        press(FIRE);
        waitFor("the thanks", () -> Game.gameState == 6 && board(LevelController.renderer).equals(Game.messages[4]), 1000);
        press(FIRE);
        // The thanks, message 4, arms the exit: slot 0 goes to state 2 and exit cell 0 goes to
        // quantity 18.
        waitFor("the exit open", () -> Game.exitOpen && lc.slots[0].state == 2 && game().mapLayer.cells[0][0].quantity == 18, 1000);
        dismiss();

        hold(RIGHT);
        // Walking right into the open exit ends the level: state 5, with the fade finished.
        waitFor("the level done", () -> Game.gameState == 5 && Game.fadeDone, 3000);
        release(RIGHT);
        assertEquals(1, Game.unlockedLevel);
        // The first value of the saved data holds the unlocked level, 1 after level 0.
        assertEquals(1, BaseScreen.loadData()[0]);
        press(FIRE);
        // The level list opens on index 1, shown as level 2.
        waitFor("the level list on level 2", () -> Game.gameState == 7 && Game.selectedLevel == 1, 1000);
        press(FIRE);
        waitFor("level 2 loading", () -> game().loading && Game.levelIndex == 1, 1000);
    }
}
