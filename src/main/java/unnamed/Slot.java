package unnamed;

/**
 * One row of an {@link ItemList} page.
 */
public final class Slot {
    short x;

    short y;

    /** Text id of the label; -1 none, -2 a page without rows. */
    short itemId;

    short textWidth;

    /** Page opened by this row, or -1. */
    short valueId;

    /**
     * Leaves x and y as they are.
     */
    public final void clear() { itemId = -1; valueId = -1; textWidth = 0; }
}
