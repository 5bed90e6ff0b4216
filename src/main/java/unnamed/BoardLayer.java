package unnamed;

/**
 * Layout of a {@link Board}: text alignment, scroll bar and page height.
 */
public final class BoardLayer {
    /** Alignment flags of {@link TextRenderer}; 0x80 marks paged text. */
    int align;

    /** Scroll bar width, 0 or less for none. */
    int scrollBarWidth;

    /** Scroll bar colours: track and thumb. */
    int trackColor;

    /**
     * Like trackColor, drawn with its top byte dropped.
     */
    int thumbColor;

    boolean clip;

    boolean flip;

    /** Height of a page in pixels. */
    int height;

    byte symbol;

    /** Copies the given layout. */
    public final void set(BoardLayer l) {
        // Copies every field; the two layouts stay separate objects.
        align = l.align;
        scrollBarWidth = l.scrollBarWidth;
        trackColor = l.trackColor;
        thumbColor = l.thumbColor;
        clip = l.clip;
        flip = l.flip;
        height = l.height;
        symbol = l.symbol;
    }
}
