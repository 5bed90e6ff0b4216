/*
 * Holds a cell count, width, height, dx, dy and an array of Frame cells.
 */
package unnamed;

public final class Chunk {
    byte cellCount;

    byte width;

    byte height;

    byte dx;

    byte dy;

    Frame[] cells;
}
