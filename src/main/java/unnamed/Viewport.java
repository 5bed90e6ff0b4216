package unnamed;

public final class Viewport {
    Rect frame;

    Rect window;

    Rect clip;

    int offsetX;

    int offsetY;

    boolean moving;

    boolean snapped;

    boolean locked;

    boolean animating;

    boolean needsRedraw;

    public Viewport() { frame = new Rect(); window = new Rect(); clip = new Rect(); needsRedraw = true; }

    /** Resets the rectangles and clears the state flags. */
    public final void reset() {
        frame.setLocation(0, 0);
        window.setLocation(0, 0);
        clip.setLocation(0, 0);
        snapped = false;
        locked = false;
        needsRedraw = true;
        moving = false;
        animating = false;
        // Rectangle sizes and offsetX are kept; only locations, flags and offsetY reset.
        offsetY = 0;
    }

    /**
     * Sets the frame rectangle, the window size and the clip rectangle, which
     * is the frame without its top 4 pixels.
     */
    public final void setBounds(int frameX, int frameY, int frameW, int frameH, int reserved) {
        // FRAME
        frame.x = frameX;
        frame.y = frameY;
        frame.width = frameW;
        frame.height = frameH;
        // WINDOW
        window.width = frameW;
        // The window takes the frame size but keeps its own location.
        window.height = frameH;
        // The last argument is stored as offsetX.
        offsetX = reserved;
        // CLIP
        clip.x = frame.x;
        // Clip drops the top 4 px: frame y 10, height 100 gives clip y 14, height 96.
        clip.y = frame.y + 4;
        clip.width = frame.width;
        clip.height = frame.height - 4;
        needsRedraw = true;
        snapped = false;
    }
}
