package unnamed;

/**
 * One page of an {@link ItemList}.
 */
public final class MenuPage {
    /** Number of rows. */
    short count;

    /** Selected row. */
    int selection;

    /** Title text id; -1 none, -2 hidden. */
    short titleId;

    short titleWidth;

    /** Hint text id; -2 shows the text board. */
    short hintId;

    /** Soft key label ids, left and right. */
    short leftKeyId;

    short rightKeyId;

    /** Page opened by select, or -1. */
    short iconId;

    /** Page opened by back, or -1. */
    short actionId;

    /**
     * Leaves an empty page: no rows or selection, and -1 (none) for the title, hint, keys and
     * linked pages.
     */
    public final void clear() {
        count = 0;
        selection = 0;
        titleId = -1;
        titleWidth = 0;
        hintId = -1;
        leftKeyId = -1;
        rightKeyId = -1;
        iconId = -1;
        actionId = -1;
    }
}
