package unnamed;

public final class Chunk {
    byte originX;

    byte originY;

    byte extentX;

    byte extentY;

    byte variant;

    Frame[] cells;
}
