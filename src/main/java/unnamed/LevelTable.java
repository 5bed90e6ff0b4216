/*
 * Holds per-level lookup tables of image ids and attribute flags; the flags are built once when
 * the class loads.
 */
package unnamed;

public final class LevelTable
{
  public static final int[] characterImageIds = { 12295, 12296, 12294, 12293, 12292, 12291, 12290, 12289, 12288 };

  public static final int[] attributeFlags = buildAttributeFlags();

  public static final int[] imageIds = { 3073, 3073, 3073, 3075, 3075, 3075, 3074, 3074, 3072, 3072 };

  /**
   * Returns ten entries: 2 at indices 0, 3, 6 and 8, and 0 elsewhere. GameplayScene copies the
   * chosen level's entry into Game.mode.
   */
  public static int[] buildAttributeFlags()
  {
    int[] flags = new int[10];

    flags[0] = 2;

    flags[3] = 2;

    flags[6] = 2;

    flags[8] = 2;

    return flags;
  }
}
