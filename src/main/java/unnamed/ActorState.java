package unnamed;

/**
 * Position, motion and state of the player.
 */
public final class ActorState {
    Rect position;

    /** Movement of the current frame. */
    Rect velocity;

    /**
     * Indexes the animator's sequences; Game.setPlayerAction sets it together with frame 0.
     */
    byte action;

    byte frame;

    int health;

    int energy;

    /** 0 facing right, 1 facing left. */
    byte direction;

    boolean flipped;

    /**
     * velocity and position are the same Rect, so a change through one shows in the other.
     */
    public ActorState() { position = new Rect(); velocity = position; }
}
