package unnamed;

/**
 * Marks the classes that hold loaded graphics data.
 */
public interface Renderable {
}
