package unnamed;

public final class StringTable
{
  public static int NAMES_A = 14336;

  public static int NAMES_B = 15360;

  public static int NAMES_E = 16384;

  public static int NAMES_F = 17408;

  public static int NAMES_H = 18432;

  public static int NAMES_J = 19456;

  public static int NAMES_K = 20480;

  public static int NAMES_M = 21504;

  public static int NAMES_O = 22528;

  public static int NAMES_Q = 23552;

  public static int LEVEL0 = 14340;

  public static int LEVEL1 = 15363;

  public static int NAMES_C = 16387;

  public static int NAMES_D = 17411;

  public static int NAMES_G = 18435;

  public static int NAMES_I = 19459;

  public static int LEVEL6 = 20483;

  public static int NAMES_L = 21507;

  public static int NAMES_N = 22531;

  public static int NAMES_P = 23555;
}
