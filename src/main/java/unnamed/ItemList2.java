package unnamed;

/**
 * The moving platforms of a level. Each goes back and forth between its start
 * and end position (mode 0 right, 1 left, 2 down, 3 up) and carries the
 * player standing on it.
 */
public final class ItemList2 {
    private Game game;
    public ImageBuffer atlas;
    public Hitbox[] entries;
    public int count;
    /** The player stands on platform {@link #selected}. */
    public boolean carrying;
    /**
     * Static, so it is shared by every instance.
     */
    public static int selected;

    public ItemList2(Game game) { this.game = game; }

    /** Creates the platform of the level and loads its image. */
    public final void init() {
        atlas = new ImageBuffer();
        atlas.load(6144);
        // Each level has exactly one platform.
        count = 1;
        entries = new Hitbox[count];
        for(int i = 0; i < count; i++) entries[i] = new Hitbox();
        reset();
    }

    /** Puts the platform back at its start. */
    public final void reset() {
        // Only levels 1 to 8 set the platform; on other levels it keeps its previous values. Only
        // level 7's platform starts in mode 2, going down.
        switch(Game.levelIndex) {
            case 1: entries[0].init(170, 178, 240, 178, 30, 6, (byte)0, (byte)0, (byte)35); break;
            case 2: entries[0].init(280, 285, 340, 285, 30, 6, (byte)0, (byte)0, (byte)12); break;
            case 3: entries[0].init(320, 208, 400, 208, 30, 6, (byte)0, (byte)0, (byte)40); break;
            case 4: entries[0].init(190, 498, 260, 498, 30, 6, (byte)0, (byte)0, (byte)35); break;
            case 5: entries[0].init(150, 338, 230, 338, 30, 6, (byte)0, (byte)0, (byte)20); break;
            case 6: entries[0].init(420, 68, 500, 68, 30, 6, (byte)0, (byte)0, (byte)20); break;
            case 7: entries[0].init(1000, 178, 1000, 258, 30, 6, (byte)2, (byte)0, (byte)40); break;
            case 8: entries[0].init(320, 168, 440, 168, 30, 6, (byte)0, (byte)0, (byte)40); break;
        }
        carrying = false;
    }

    /** Moves every platform one step, turning at the ends. */
    public final void move() {
        for(int i = 0; i < count; i++) {
            Hitbox h = entries[i];
            // Each step moves first and then tests, so the platform overshoots an end when the
            // travel is not a multiple of its speed.
            if(h.mode == 0 && (h.bounds.x += h.speed) >= h.endX) h.mode = 1;
            else if(h.mode == 1 && (h.bounds.x -= h.speed) <= h.startX) h.mode = 0;
            else if(h.mode == 2 && (h.bounds.y += h.speed) >= h.endY) h.mode = 3;
            else if(h.mode == 3 && (h.bounds.y -= h.speed) <= h.startY) h.mode = 2;
            h.collisionBounds.x = h.bounds.x;
            // The standing surface sits Config.hitboxInset below the drawn top.
            h.collisionBounds.y = h.bounds.y + Config.hitboxInset;
        }
    }

    /** Keeps the player standing on a platform on it, moving with it. */
    public final void checkPlayer() {
        ActorState s = game.player.state;
        carrying = false;
        // A player moving up passes through the platform; only a falling or resting one lands.
        if(s.velocity.y < 0) return;
        for(int i = 0; i < count; i++) {
            Hitbox h = entries[i];
            Rect c = h.collisionBounds;
            int feet = s.position.y + s.position.height;
            // The feet count as on the platform from speed px above its top to speed + 1 px below
            // it. With the top at 200 and speed 35, feet at 236 still land.
            if(s.position.x + s.position.width > c.x && s.position.x < c.x + c.width
                    && feet <= c.y + h.speed + 1 && feet + s.velocity.y >= c.y - h.speed) {
                carrying = true;
                selected = i;
                // The player lands exactly on the top on the next move.
                s.velocity.y = c.y - feet;
                // Only sideways platforms add to x; vertical ones carry the player through
                // velocity.y. The first platform found wins.
                if(h.mode == 0) s.velocity.x += h.speed;
                if(h.mode == 1) s.velocity.x -= h.speed;
                // Landing ends actions 7, 3 and 5 by going back to standing (0).
                if(s.action == 7 || s.action == 3 || s.action == 5) game.setPlayerAction(0, new Point());
                return;
            }
        }
    }
}
