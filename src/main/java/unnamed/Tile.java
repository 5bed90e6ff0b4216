/*
 * Holds four shorts, a source x and y plus a width and height, which the empty constructor leaves
 * at zero and the other sets all at once.
 */
package unnamed;

public final class Tile
{
  short srcX;
  short srcY;
  short width;
  short height;

  Tile() { }

  Tile(short srcX, short srcY, short width, short height) { this.srcX = srcX; this.srcY = srcY; this.width = width; this.height = height; }
}
