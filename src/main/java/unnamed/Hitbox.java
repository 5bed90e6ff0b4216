package unnamed;

/**
 * Rectangle moving between a start and an end position, with a second
 * rectangle inset at the top by {@link Config#hitboxInset}.
 */
public final class Hitbox {
    Rect bounds;

    Rect collisionBounds;

    short startX;

    short startY;

    short endX;

    short endY;

    /**
     * Modes 0 and 1 step along X; any other value steps along Y.
     */
    byte mode;

    byte facing;

    /** Step size, at least 1. */
    short speed;

    boolean stale = false;

    public Hitbox() { bounds = new Rect(); collisionBounds = new Rect(); }

    /**
     * Moves both rectangles back to the start position.
     */
    public final void refresh() {
        // GENERAL BOUNDS
        bounds.x = startX;
        bounds.y = startY;
        // COLLISION BOUNDS
        collisionBounds.x = bounds.x;
        // The collision rectangle starts hitboxInset lower and, from init, is that much shorter,
        // so both share a bottom edge.
        collisionBounds.y = bounds.y + Config.hitboxInset;
        stale = false;
    }

    /**
     * Sets the start and end positions and the size, and computes the step
     * size: the distance along X for mode 0 or 1, otherwise along Y, divided
     * by {@code stepCount}.
     */
    public final void init(int minX, int minY, int maxX, int maxY, int hitboxWidthHalf,
            int hitboxHeightHalf, byte mode, byte facing, byte stepCount) {
        // SET BOUNDS
        startX = (short)minX;
        startY = (short)minY;
        endX = (short)maxX;
        endY = (short)maxY;
        this.mode = mode;
        this.facing = facing;
        // GENERAL BOUNDS
        bounds.x = startX;
        bounds.y = startY;
        bounds.width = hitboxWidthHalf;
        bounds.height = hitboxHeightHalf;
        // COLLISION BOUNDS
        collisionBounds.x = bounds.x;
        collisionBounds.y = bounds.y + Config.hitboxInset;
        collisionBounds.width = bounds.width;
        collisionBounds.height = bounds.height - Config.hitboxInset;
        // CALCULATE VELOCITY
        if(this.mode == 1 || this.mode == 0) speed = (short)(Math.abs(startX - endX) / stepCount);
        else speed = (short)(Math.abs(startY - endY) / stepCount);
        // Integer division: x 10 to 50 in 8 steps gives 5, and stepCount 0 throws
        // ArithmeticException; below 1, as with 3 over 8 steps, it becomes 1.
        if(this.speed <= 1) speed = 1;
        stale = false;
    }
}
