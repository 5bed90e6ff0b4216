package unnamed;

/**
 * Integer rectangle.
 */
public final class Rect {
    /**
     * (x, y) is the top-left corner; the right edge is x + width.
     */
    public int x;

    public int y;

    public int width;

    public int height;

    /** Copies the position and size of the given rectangle. */
    public final void set(Rect r) { x = r.x; y = r.y; width = r.width; height = r.height; }

    /** Moves the rectangle, keeping its size. */
    public final void setLocation(int x, int y) { this.x = x; this.y = y; }
}
