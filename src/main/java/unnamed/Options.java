package unnamed;

/**
 * Settings attached to a {@link GameObject} when it is placed into the scene manager.
 */
public final class Options {
    /**
     * Default 10; GameScreen2 sets 70 on the options given to the splash screen.
     */
    public long timeLimit = 10L;

    public boolean muted = false;

    public boolean visible = true;

    public boolean active = true;

    public boolean locked = false;

    public boolean looping = true;
}
