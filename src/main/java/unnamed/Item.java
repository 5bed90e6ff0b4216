/*
 * Holds an item id, quantity, position, ttl and a collected flag, with no methods.
 */
package unnamed;

public final class Item {
    short itemId;

    byte quantity;

    int posX;

    int posY;

    int ttl;

    boolean collected;
}
