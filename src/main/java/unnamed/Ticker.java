package unnamed;

/**
 * Counter passed to the main menu's paint as its label page.
 */
public final class Ticker {
    /**
     * Package-private, so only classes in this package change it.
     */
    int count;
}
