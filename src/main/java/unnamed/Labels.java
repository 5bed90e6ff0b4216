package unnamed;

/**
 * Glyph codes of the up and down arrows shown under a long list.
 */
public final class Labels {
    /**
     * Each arrow is kept as a one-byte code.
     */
    byte upArrow = '^';

    byte downArrow = 'v';
}
