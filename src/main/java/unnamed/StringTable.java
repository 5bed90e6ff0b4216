package unnamed;

public final class StringTable
{
  public static int slotBase0 = 14336;

  public static int slotBase1 = 15360;

  public static int slotBase2 = 16384;

  public static int slotBase3 = 17408;

  public static int slotBase4 = 18432;

  public static int slotBase5 = 19456;

  public static int slotBase6 = 20480;

  public static int slotBase7 = 21504;

  public static int slotBase8 = 22528;

  public static int slotBase9 = 23552;

  public static int slotAlt0 = 14340;

  public static int slotAlt1 = 15363;

  public static int slotAlt2 = 16387;

  public static int slotAlt3 = 17411;

  public static int slotAlt4 = 18435;

  public static int slotAlt5 = 19459;

  public static int slotAlt6 = 20483;

  public static int slotAlt7 = 21507;

  public static int slotAlt8 = 22531;

  public static int slotAlt9 = 23555;
}
