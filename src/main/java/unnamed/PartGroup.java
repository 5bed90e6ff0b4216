package unnamed;

public final class PartGroup
{
  public byte kind;
  public CellInfo[] frames;
}
