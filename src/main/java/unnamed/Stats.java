/*
 * Holds nine int fields; the package constructor delegates to an empty private one.
 */
package unnamed;

final class Stats {
    int health, maxHealth, attack, defense, experience, gold, level, speed, luck;
    private Stats(byte b) { }
    Stats() { this((byte)0); }
}
