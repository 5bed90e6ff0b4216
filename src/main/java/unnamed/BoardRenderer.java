package unnamed;

/**
 * Text style of a {@link TextRenderer}: font, spacing, colours and the
 * rectangle the text is drawn in.
 */
public final class BoardRenderer {
    Rect bounds;

    int fontId;

    int charSpacing;

    int lineSpacing;

    int tabSize;

    int highlightPadding;

    int flags;

    int textColor;

    int backColor;

    /**
     * Made here, so set() always has a bounds object to write into.
     */
    public BoardRenderer() { bounds = new Rect(); }

    /** Copies the given style. */
    public final void set(BoardRenderer s) {
        // Keeps its own bounds object and only takes over the values of s.bounds.
        bounds.set(s.bounds);
        fontId = s.fontId;
        charSpacing = s.charSpacing;
        lineSpacing = s.lineSpacing;
        tabSize = s.tabSize;
        highlightPadding = s.highlightPadding;
        flags = s.flags;
        textColor = s.textColor;
        backColor = s.backColor;
    }
}
