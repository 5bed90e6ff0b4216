package unnamed;

public final class Tile
{
  short left;
  short top;
  short right;
  short bottom;
}
