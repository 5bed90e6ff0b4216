package unnamed;

public final class Level {
    byte cols;

    byte rows;

    byte tier;

    Chunk[] chunks;
}
