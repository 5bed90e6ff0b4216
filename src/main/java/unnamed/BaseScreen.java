package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas with the game loop: each frame it handles the posted
 * events, then calls {@link #updateFrame()} and {@link #renderFrame(Graphics)}
 * on an off-screen image that {@link #paint(Graphics)} shows.
 *
 * <p>Keys are byte ids: 1, 2, 5, 6, 8 the game actions up, left, right, down
 * and fire; 16..25 the digit keys 0..9; 10 the left soft key and '*'; 3 the
 * right soft key and '#'.</p>
 *
 * <p>Events: 1 hidden, 2 and 5 shown again, 3 exit.</p>
 */
public abstract class BaseScreen extends Canvas implements Runnable {
    private static final String STORE = "progress";

    /** Data read by {@link #readByte()}, and the read position. */
    public static byte[] readBuffer;
    public static int readPos;

    /** Data written by {@link #writeByte(byte)}, and the write position. */
    protected static byte[] saveBuffer;
    protected static int savePos;

    private final MIDlet midlet;
    private Thread loop;
    private boolean running;
    private Image buffer;
    private final int[] events = new int[16];
    private int eventCount;

    private int keysDown, keysPressed, keysReleased;
    private int framePressed, frameReleased;

    public BaseScreen(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    public abstract void updateFrame();

    public abstract void renderFrame(Graphics g);

    public final void run() {
        while(running) {
            long start = System.currentTimeMillis();
            int event;
            while((event = nextEvent()) != 0) onEvent(event);
            // An exit event handled this frame stops the loop before another update and render.
            if(!running) break;
            // The buffer is made anew whenever the canvas size changes, so it always covers the
            // whole screen.
            if(buffer == null || buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight())
                buffer = Image.createImage(getWidth(), getHeight());
            updateFrame();
            renderFrame(buffer.getGraphics());
            repaint();
            // Waits for paint to finish, so the next renderFrame does not draw into the buffer
            // while it is still being shown.
            serviceRepaints();
            // The frame budget is 35 ms and the sleep is at least 5 ms. For example, a 10 ms frame
            // sleeps 25 ms and a 32 ms frame sleeps 5 ms.
            long rest = 35 - (System.currentTimeMillis() - start);
            try { Thread.sleep(rest > 5 ? rest : 5); } catch(InterruptedException e) { }
        }
    }

    protected final void paint(Graphics g) {
        if(buffer != null) g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /** Queues an event for the game loop. */
    public final synchronized void postEvent(int event) {
        // The queue holds 16 events; more are dropped until the loop takes some.
        if(eventCount < events.length) events[eventCount++] = event;
    }

    private synchronized int nextEvent() {
        if(eventCount == 0) return 0;
        int event = events[0];
        // Events come out first in, first out. The count is lowered before the copy, so only the
        // remaining events move down one slot.
        System.arraycopy(events, 1, events, 0, --eventCount);
        return event;
    }

    /** Event 3 ends the loop and the MIDlet. */
    public void onEvent(int event) {
        if(event == 3) {
            running = false;
            midlet.notifyDestroyed();
        }
    }

    public void hideNotify() { postEvent(1); }

    /** Starts the game loop the first time the canvas is shown. */
    public void showNotify() {
        postEvent(2);
        postEvent(5);
        // Later shows only post events. loop stays set after the loop ends, so a stopped loop is
        // never started again.
        if(loop == null) {
            running = true;
            loop = new Thread(this);
            loop.start();
        }
    }

    /** Returns the key id of a key code, or -1. */
    private int keyId(int keyCode) {
        if(keyCode == -6) return 10;
        if(keyCode == -7) return 3;
        // KEY_NUM0..KEY_NUM9 (48..57) give ids 16..25. KEY_STAR (42) gives 10 and KEY_POUND (35)
        // gives 3, the same ids as the soft keys.
        if(keyCode == KEY_STAR || keyCode == KEY_POUND || (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)) return keyCode - 32;
        int action = 0;
        // getGameAction throws for a key code that is not valid; such a key is treated as having
        // no action.
        try { action = getGameAction(keyCode); } catch(IllegalArgumentException e) { }
        // The game action constants UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8 are used directly as
        // ids. Every id is below 32, so it fits one bit of an int.
        if(action == UP || action == DOWN || action == LEFT || action == RIGHT || action == FIRE) return action;
        return -1;
    }

    protected final synchronized void keyPressed(int keyCode) {
        int id = keyId(keyCode);
        if(id < 0) return;
        keysDown |= 1 << id;
        // Presses gather until updateKeys, so a key pressed and released between two frames still
        // counts as pressed.
        keysPressed |= 1 << id;
    }

    protected final synchronized void keyReleased(int keyCode) {
        int id = keyId(keyCode);
        if(id < 0) return;
        keysDown &= ~(1 << id);
        keysReleased |= 1 << id;
    }

    /** Takes the presses and releases seen since the last call as this frame's edges. */
    public final synchronized void updateKeys() {
        // Call this once a frame before isKeyPressed or isKeyReleased; until then the edges keep
        // gathering.
        framePressed = keysPressed;
        frameReleased = keysReleased;
        keysPressed = 0;
        keysReleased = 0;
    }

    /** Drops all key state. */
    public final synchronized void clearKeys() {
        keysDown = keysPressed = keysReleased = 0;
        framePressed = frameReleased = 0;
    }

    /** Whether the key went down this frame. */
    public final boolean isKeyPressed(byte id) { return (framePressed & 1 << id) != 0; }

    /** Whether the key went up this frame. */
    public final boolean isKeyReleased(byte id) { return (frameReleased & 1 << id) != 0; }

    public final void drawString(Graphics g, String s, int x, int y, int anchor) { g.drawString(s, x, y, anchor); }

    public final int getScreenWidth() { return getWidth(); }

    public final int getScreenHeight() { return getHeight(); }

    /**
     * No bounds check: reading past the end of readBuffer throws ArrayIndexOutOfBoundsException.
     */
    public static byte readByte() { return readBuffer[readPos++]; }

    public static boolean readBoolean() { return readByte() != 0; }

    public static boolean readFlag() { return readByte() != 0; }

    public static void appendNumber(StringBuffer sb, int n) { sb.append(n); }

    public static void writeByte(byte b) { saveBuffer[savePos++] = b; }

    /** Stores the data as the one record of the save store. */
    public static void saveData(byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(STORE, true);
            // The store keeps one record; the first record added to a record store gets id 1,
            // which setRecord then overwrites. A failure is not reported to the caller.
            if(rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
            else rs.setRecord(1, data, 0, data.length);
        } catch(Exception e) { }
        // The store is closed whether the write worked or not.
        try { if(rs != null) rs.closeRecordStore(); } catch(Exception e) { }
    }

    /** Returns the saved record, or null, and sets the read position to its start. */
    public static byte[] loadData() {
        byte[] data = null;
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            if(rs.getNumRecords() > 0) data = rs.getRecord(1);
            rs.closeRecordStore();
        } catch(Exception e) { }
        // The read position is reset even when nothing was loaded; readBuffer itself is not set
        // here.
        readPos = 0;
        return data;
    }
}
