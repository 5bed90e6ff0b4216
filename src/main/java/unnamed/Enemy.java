package unnamed;

/**
 * One enemy of a level.
 */
public final class Enemy {
    /** Action a staggered enemy takes when its hit animation ends. */
    static byte nextAction;

    /**
     * Game.setEnemyAction moves it by the anchor shift when the action changes.
     */
    Rect bounds;

    /** 0 falls to one hit, 1 has a health bar. */
    byte kind;

    byte action;

    byte frame;

    /** Health of a kind 1 enemy. */
    byte health;

    boolean flipped;

    boolean dead;

    boolean visible;

    boolean active;

    public Enemy() { bounds = new Rect(); }
}
