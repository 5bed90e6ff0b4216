/*
 * Holds dx, dy, a tile index, a flip flag and a tile row, with no methods.
 */
package unnamed;

public final class Frame {
    byte dx;

    byte dy;

    short tileIndex;

    boolean flip;

    byte tileRow;
}
