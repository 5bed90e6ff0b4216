/*
 * Holds display and animation fields for one sprite as plain data. The constructor allocates the
 * bounds and offset rectangles, while timeline stays null until it is assigned.
 */
package unnamed;

public final class Sprite
{
  public byte frame;
  public byte priority;
  public Rect bounds;
  public boolean visible;
  public boolean looping;
  public byte speed;
  public byte zOrder;
  public Rect offset;
  public boolean flipped;
  public byte originX;
  public byte originY;
  public long[] timeline;

  Sprite()
  {
    this.bounds = new Rect();

    this.offset = new Rect();
  }
}
