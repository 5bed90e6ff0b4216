package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

/**
 * Bitmap font loader for the {@code JFNT} format.
 *
 * <p>Layout of the data (16-bit values are little-endian):</p>
 * <pre>
 * 4 bytes  : "JFNT"
 * 2 bytes  : lineHeight
 * 2 bytes  : charCount
 * charCount * {
 *    1 byte  : char
 *    2 bytes : srcX
 *    2 bytes : srcY
 *    2 bytes : advance (text width)
 * }
 * remaining : raw image file bytes
 * </pre>
 */
public final class BitmapFont extends DataSource {
    short lineHeight;
    private short glyphCount;
    GlyphInfo []glyphs;
    short []charToIndex;
    public Image image;

    /**
     * One slot per unsigned byte value, so every char code 0..255 has an entry.
     */
    public BitmapFont() { charToIndex = new short[256]; new GlyphInfo(); reset(); }

    /**
     * Clears all internal state and drops references to the loaded glyphs and
     * atlas image.
     */
    public final void reset() { lineHeight = 0; glyphCount = 0; if(glyphs != null) for (int i = 0; i < glyphs.length; i++) { glyphs[i] = null; } glyphs = null; image = null; }

    /**
     * Parses the font from the data attached by {@link DataSource#loadResource(int)}
     * or {@link DataSource#loadBytes(byte[])} and closes the source.
     *
     * @return {@code true} if the font was parsed successfully, otherwise
     *         {@code false}
     */
    protected final boolean onLoad() {
        // The source is closed whether or not parsing succeeded.
        boolean f = parseFont();
        super.close();
        return f;
    }

    private boolean parseFont() {
        reset();
        byte[] h = new byte[4];
        read(h, 4);
        // Anything but the four magic bytes fails here, with no state set beyond reset().
        if(!(new String(h)).equals("JFNT")) return false;
        lineHeight = readShort();
        glyphCount = readShort();
        // Unknown characters map to the last glyph
        final short last = (short)(glyphCount - 1);
        for (int i = 0; i < charToIndex.length; i++) { charToIndex[i] = last; }
        glyphs = new GlyphInfo[glyphCount];
        // Read glyphs
        for (short i = 0; i < glyphCount; i++) {
            glyphs[i] = new GlyphInfo();
            glyphs[i].charCode = readByte();
            glyphs[i].srcX = readShort();
            glyphs[i].srcY = readShort();
            glyphs[i].advance = readShort();
            // Masking maps signed bytes to 0..255; a repeated char code keeps the last glyph read.
            charToIndex[glyphs[i].charCode & 0xff] = i;
        }
        // Read image
        byte[] b2 = new byte[available()];
        read(b2, b2.length);
        try {
            // Load image from given buffer
            image = ResourcePack.loadImage(new ByteArrayInputStream(b2));
            return true;
        } catch (Exception e) { }
        // Reached when decoding fails: the glyph table stays filled but image stays null.
        return false;
    }

    /**
     * Returns the horizontal advance of the given character, in pixels.
     * Characters without a glyph use the last glyph.
     *
     * @param c character code
     * @return advance width in pixels
     */
    public final short charWidth(byte c) { return glyphs[charToIndex[c & 0xff]].advance; }

    /**
     * Returns the line height.
     * @return line height
     */
    public final short getHeight() { return lineHeight; }
}
