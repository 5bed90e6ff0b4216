package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The tile map of a level: its graphics, drawn with the level's tile set
 * ({@link GameScreen#overlaySprite}), its spawn points, and, static, the
 * collision flags of its tiles that every mover is tested against.
 *
 * <p>Map entry (16-bit values little-endian): tile width and height (one byte
 * each), columns, rows, one graphic byte per tile (0 empty, else the tile set
 * cell + 1), one collision byte per tile, the spawn point count and each
 * point's x and y in pixels.</p>
 */
public class Config {
    /** Collision flags: a surface to stand on, a wall stopping a move to the right, a ceiling, a wall stopping a move to the left. */
    public static final byte FLOOR = 1;
    public static final byte WALL_RIGHT = 2;
    public static final byte CEILING = 4;
    public static final byte WALL_LEFT = 8;
    /** The wall flags by the face of the tile they close. */
    public static final byte leftTile = WALL_RIGHT;
    public static final byte rightTile = WALL_LEFT;
    /** A slot where a crate rests on a pressure plate. */
    public static final byte PLATE = 16;

    public static int tileWidth = 10;
    public static int tileHeight = 10;
    /** Map size in tiles and in pixels. */
    public static int columns;
    public static int rows;
    public static int mapWidth;
    public static int mapHeight;
    /**
     * Only the low byte holds collision flags.
     */
    public static short[][] tileBits;
    private static byte[][] graphics;

    /** Tiles met by the last {@link #collide(Rect, Rect, int)}: a wall, a floor or ceiling, a plate. */
    public static Rect wallTile = new Rect();
    public static Rect surfaceTile = new Rect();
    public static Rect blockTile = new Rect();
    /** 1 when the last collide met a plate. */
    public static int onPlate;
    /** Top inset of a moving platform's collision box. */
    public static int hitboxInset = 2;

    /** Spawn points of the level. */
    Point[] points;
    int count;

    public final void loadLevel(int id) {
        ResourcePack.selectEntry(id);
        tileWidth = BaseScreen.readByte();
        tileHeight = BaseScreen.readByte();
        columns = ByteReader.readShort();
        rows = ByteReader.readShort();
        // For example, 40 columns of 10 px make a map 400 px wide.
        mapWidth = columns * tileWidth;
        mapHeight = rows * tileHeight;
        graphics = new byte[rows][columns];
        tileBits = new short[rows][columns];
        for(int r = 0; r < rows; r++)
            for(int c = 0; c < columns; c++) graphics[r][c] = BaseScreen.readByte();
        for(int r = 0; r < rows; r++)
            for(int c = 0; c < columns; c++) tileBits[r][c] = (short)(BaseScreen.readByte() & 0xff);
        count = ByteReader.readShort();
        points = new Point[count];
        for(int i = 0; i < count; i++) {
            points[i] = new Point();
            points[i].posX = ByteReader.readShort();
            points[i].posY = ByteReader.readShort();
        }
        ((Game) GameObject.context).spawns = this;
    }

    /** Draws the tiles in view. */
    public final void render(Graphics g) {
        // Expects a camera at 0 or more, as setStart leaves it.
        int c0 = Game.cameraX / tileWidth;
        int r0 = Game.cameraY / tileHeight;
        // The <= draws one extra row and column, covering tiles only partly in view when the
        // camera is not on a tile edge.
        for(int r = r0; r < rows && r <= r0 + Game.screenHeight / tileHeight; r++) {
            for(int c = c0; c < columns && c <= c0 + Game.screenWidth / tileWidth; c++) {
                int cell = graphics[r][c];
                // The tile set is one row of cells: cell n is drawn from x = (n - 1) * tileWidth,
                // y = 0.
                if(cell != 0) Drawer.draw(g, GameScreen.overlaySprite, c * tileWidth - Game.cameraX, r * tileHeight - Game.cameraY,
                        (cell - 1) * tileWidth, 0, tileWidth, tileHeight, 0);
            }
        }
    }

    /** Forgets the contacts of the last collide. */
    public static void reset() {
        onPlate = 0;
        wallTile.setLocation(0, 0);
        surfaceTile.setLocation(0, 0);
        blockTile.setLocation(0, 0);
    }

    public static void release() {
        reset();
        tileBits = null;
        graphics = null;
    }

    public static int tileFlags(short tile) {
        return tile & 0xff;
    }

    private static int flagsAt(int x, int y) {
        // Points outside the map have no flags, so the map edge stops nothing.
        if(x < 0 || y < 0 || x >= mapWidth || y >= mapHeight) return 0;
        return tileFlags(tileBits[y / tileHeight][x / tileWidth]);
    }

    /** Returns the collision flags of the tile under {@code r}'s corner moved by {@code p}. */
    public static int test(Rect r, Point p) {
        return flagsAt(r.x + p.posX, r.y + p.posY);
    }

    /**
     * Tests the box moved by {@code move.x, move.y} against the tiles: a wall on
     * the side it moves to, a floor under it (also when it stands still) or a
     * ceiling over it when it rises. Returns the flags met and sets the tile of
     * each in {@link #wallTile} and {@link #surfaceTile}. For a crate (mode 2)
     * it also looks for a plate under it.
     */
    public static byte collide(Rect box, Rect move, int mode) {
        byte status = 0;
        // Only onPlate is cleared here. The contact rectangles keep their last values until
        // reset().
        onPlate = 0;
        int x = box.x + move.x;
        // The box's tile rows, e.g. y 15 and height 20 with 10 px tiles span rows 1..3.
        int top = box.y / tileHeight;
        int bottom = (box.y + box.height - 1) / tileHeight;
        if(move.x != 0) {
            int edge = move.x < 0 ? x : x + box.width - 1;
            int flag = move.x < 0 ? WALL_LEFT : WALL_RIGHT;
            for(int r = top; r <= bottom; r++) {
                // Only the leading edge at the new x, and the top pixel row of each tile row, is
                // tested.
                if((flagsAt(edge, r * tileHeight) & flag) != 0) {
                    status |= flag;
                    wallTile.setLocation(edge / tileWidth * tileWidth, r * tileHeight);
                    break;
                }
            }
        }
        int left = x;
        int right = x + box.width - 1;
        // The floor is searched even when move.y is 0, so a box standing still is found on the
        // ground.
        if(move.y >= 0) {
            int feet = box.y + box.height;
            // Scans the rows from the first pixel below the box to that pixel plus move.y,
            // stopping at the first floor found.
            for(int r = feet / tileHeight; r <= (feet + move.y) / tileHeight && (status & FLOOR) == 0; r++) {
                for(int c = left / tileWidth; c <= right / tileWidth; c++) {
                    if((flagsAt(c * tileWidth, r * tileHeight) & FLOOR) != 0) {
                        status |= FLOOR;
                        surfaceTile.setLocation(c * tileWidth, r * tileHeight);
                        break;
                    }
                }
            }
            // Plates are looked for only in the pixel row just below the box; if several match,
            // the rightmost one is kept.
            if(mode == 2) {
                for(int c = left / tileWidth; c <= right / tileWidth; c++) {
                    if((flagsAt(c * tileWidth, feet) & PLATE) != 0) {
                        onPlate = 1;
                        blockTile.setLocation(c * tileWidth, feet / tileHeight * tileHeight);
                    }
                }
            }
        } else {
            // Steps one pixel at a time upward, from just above the box to its new top.
            for(int y = box.y - 1; y >= box.y + move.y && (status & CEILING) == 0; y--) {
                for(int c = left / tileWidth; c <= right / tileWidth; c++) {
                    if((flagsAt(c * tileWidth, y) & CEILING) != 0) {
                        status |= CEILING;
                        surfaceTile.setLocation(c * tileWidth, y / tileHeight * tileHeight);
                        break;
                    }
                }
            }
        }
        return status;
    }
}
