/*
 * Plain layout record. The constructor allocates bounds and padding so neither is null, and the
 * other fields start at zero or false.
 */
package unnamed;

public final class LayoutParams
{
  public Rect bounds;
  public Rect padding;
  public int fontId;
  public int frameIndex;
  public byte alignV;
  public byte alignH;
  public byte mode;
  public boolean visible;

  public LayoutParams()
  {
    this.bounds = new Rect();
    this.padding = new Rect();
  }
}
