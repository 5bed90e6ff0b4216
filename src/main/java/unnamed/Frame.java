package unnamed;

public final class Frame {
    byte kind;

    byte layer;

    short offset;

    boolean visible;

    byte alpha;
}
