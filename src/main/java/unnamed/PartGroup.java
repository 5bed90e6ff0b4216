/*
 * Pairs a byte count with an array of CellInfo frames; the count is stored apart from the array
 * length.
 */
package unnamed;

public final class PartGroup
{
  public byte length;
  public CellInfo[] frames;
}
