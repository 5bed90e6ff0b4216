package unnamed;

/**
 * Simple 2‑D integer point.
 */
public final class Point {
    /**
     * Fields are public and set directly; reset() puts both back to zero.
     */
    public int posX;

    public int posY;

    /** Initializes the point to the origin (0,0). */
    public Point() { reset(); }

    /** Resets the point to the origin coordinates. */
    public final void reset() { posX = 0; posY = 0; }
}
