package unnamed;

/**
 * Glyph entry of a {@link BitmapFont}.
 */
public final class GlyphInfo {
    /** Character code represented by this glyph. */
    byte charCode;

    /** X position of the glyph in the atlas image. */
    short srcX;

    /** Y position of the glyph in the atlas image. */
    short srcY;

    /** Horizontal advance in pixels when writing text. */
    short advance;
}
