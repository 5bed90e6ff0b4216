/*
 * Holds a frame count, rows, tier and an array of Chunk frames.
 */
package unnamed;

public final class Level {
    byte frameCount;

    byte rows;

    byte tier;

    Chunk[] frames;
}
