package unnamed;

/**
 * Layout of a {@link Board}: text alignment, scroll bar and page height.
 */
public final class BoardLayer {
    /** Alignment flags of {@link TextRenderer}; 0x80 marks paged text. */
    int code;

    /** Scroll bar width, 0 or less for none. */
    int tint;

    /** Scroll bar colours: track and thumb. */
    int offsetX;

    int offsetY;

    boolean clip;

    boolean flip;

    /** Height of a page in pixels. */
    int height;

    byte symbol;

    /** Copies the given layout. */
    public final void set(BoardLayer l) {
        code = l.code;
        tint = l.tint;
        offsetX = l.offsetX;
        offsetY = l.offsetY;
        clip = l.clip;
        flip = l.flip;
        height = l.height;
        symbol = l.symbol;
    }
}
