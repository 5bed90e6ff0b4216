package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for the objects held by the scene manager. Subclasses override
 * the hooks they need; the defaults do nothing.
 */
public abstract class GameObject {
    /** Per-object settings. */
    public Options settings;

    /** Scene manager shared by all objects. */
    public static WidgetList sceneManager;
    /** Shared context object set up together with the scene manager. */
    public static Object context;

    int phase = 0;

    /**
     * Each object gets its own Options at the defaults.
     */
    public GameObject() { settings = new Options(); }

    public void update() { }

    protected void onKeyPressed(int keyId) { }

    protected void onKeyReleased(int keyId) { }

    protected void setPaused(boolean paused) { }

    protected void setVisible(boolean visible) { }

    protected void render(Graphics graphics) { }

    /**
     * Asks the scene manager, if there is one, to switch to the given state.
     *
     * @param state target state index in the scene manager
     */
    public static void setPendingState(int state) {
        // Does nothing until GameScreen2 sets the manager at boot step 12; drawOnSwitch is raised
        // with every request.
        if(sceneManager != null) { sceneManager.pending = state; sceneManager.drawOnSwitch = true; }
    }
}
