/*
 * Fights on level 2, where list[0] is the boss and list[1] is a weak enemy. The tests punch the
 * weak enemy down, stagger the boss, let an enemy's touch hurt the player, and lose a life and
 * then the whole game.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** Enemies and lives on level 2: punches, an enemy's touch, losing a life, game over. */
public class FightTest {
    /** Puts the player at dx from the enemy's left edge, facing it, when it walks towards that side. */
    static void before(Enemy e, int dx) {
        // Waiting until the enemy walks left makes the dx offset place the player in its path.
        waitFor("the enemy walking left", () -> e.action == 0 && e.flipped, 5000);
        player().position.x = e.bounds.x + dx;
        // Sets the player's y 28 px above the enemy's bottom edge.
        player().position.y = e.bounds.y + e.bounds.height - 28;
        waitFor("the player standing", () -> player().action == 0, 2000);
    }

    @Test
    public void punchesDefeatAWeakEnemyAndHurtTheBoss() {
        enter(2);
        dismiss();
        Enemy weak = game().hud.list[1];
        before(weak, -22);
        press(FIRE);
        waitFor("the weak enemy down", () -> weak.dead && !weak.visible, 3000);

        Enemy boss = game().hud.list[0];
        waitFor("the boss standing still", () -> boss.action == 1, 5000);
        player().position.x = boss.bounds.x - 18;
        player().position.y = boss.bounds.y + 2;
        press(FIRE);
        // The boss starts with 25 health on level 2 and a stagger takes 10, so 15 shows one hit
        // landed.
        waitFor("the boss hit", () -> boss.health == 15, 2000);
    }

    @Test
    public void anEnemysTouchCostsHealth() {
        enter(2);
        dismiss();
        Enemy weak = game().hud.list[1];
        int health = player().health;
        // At 16 px, closer than the punch distance, the walking enemy reaches the player.
        before(weak, -16);
        waitFor("the player hurt", () -> player().action == 10, 2000);
        waitFor("the health lost", () -> player().health <= health - 20, 2000);
    }

    @Test
    public void losingAllHealthCostsALifeThenTheGame() {
        enter(2);
        dismiss();
        player().health = 2;
        // With health at 2, the test waits up to 10 s for the player to lose a life and the fade
        // to finish.
        waitFor("the life lost", () -> Game.gameState == 2 && Game.fadeDone, 10000);
        assertEquals(1, PlayerController.remainingLives);
        press(FIRE);
        // After FIRE, the player comes back in action 19 with full health and then stands.
        waitFor("the player back", () -> Game.gameState == 0 && player().action == 19 && player().health == 100, 2000);
        waitFor("the player standing", () -> player().action == 0, 2000);

        PlayerController.remainingLives = 0;
        player().health = 2;
        waitFor("game over", () -> Game.gameState == 3 && Game.fadeDone, 10000);
        press(FIRE);
        // On game over, FIRE does nothing, and the left soft key restarts the level with 2 lives.
        assertEquals(3, Game.gameState);
        press(SOFT1);
        waitFor("the level restarted", () -> Game.mode == 1 && game().loaded, 5000);
        press(FIRE);
        waitFor("play", () -> Game.gameState == 0 && PlayerController.remainingLives == 2, 2000);

        dismiss();
        PlayerController.remainingLives = 0;
        player().health = 2;
        waitFor("game over", () -> Game.gameState == 3 && Game.fadeDone, 10000);
        press(SOFT2);
        // On game over, the right soft key goes to the main menu, scene 2.
        waitFor("the main menu", () -> GameObject.sceneManager.getCurrent() == 2, 2000);
    }
}
