/*
 * Twenty public static int ids in two sets of ten, MESSAGES_0 to 9 and ENEMIES_0 to 9. They are
 * not final, so any code can reassign them.
 */
package unnamed;

public final class StringTable
{
  public static int MESSAGES_0 = 14336;

  public static int MESSAGES_1 = 15360;

  public static int MESSAGES_2 = 16384;

  public static int MESSAGES_3 = 17408;

  public static int MESSAGES_4 = 18432;

  public static int MESSAGES_5 = 19456;

  public static int MESSAGES_6 = 20480;

  public static int MESSAGES_7 = 21504;

  public static int MESSAGES_8 = 22528;

  public static int MESSAGES_9 = 23552;

  /**
   * Each ENEMIES value sits just above its MESSAGES counterpart: 4 above in set 0 and 3 above in
   * the others.
   */
  public static int ENEMIES_0 = 14340;

  public static int ENEMIES_1 = 15363;

  public static int ENEMIES_2 = 16387;

  public static int ENEMIES_3 = 17411;

  public static int ENEMIES_4 = 18435;

  public static int ENEMIES_5 = 19459;

  public static int ENEMIES_6 = 20483;

  public static int ENEMIES_7 = 21507;

  public static int ENEMIES_8 = 22531;

  public static int ENEMIES_9 = 23555;
}
