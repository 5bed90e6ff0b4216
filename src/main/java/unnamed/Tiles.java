package unnamed;

/**
 * The static side of {@link Config}, the collision tiles of the level, by the
 * name the player and the map objects use for it.
 */
public final class Tiles extends Config {
}
