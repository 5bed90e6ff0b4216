package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The game's shared state: the screen, the camera, the flow between the
 * scenes, the loaded texts and fonts, and the objects of the level in play.
 * It is loaded one step a frame while the game boots.
 */
public final class Game {
    /* [SCREEN] */
    public static short screenWidth;
    public static short screenHeight;
    public static Rect screenArea;
    /** Area of the in-game menu's text pages. */
    public static Rect menuRect;
    /** Height of a menu row and of the soft key bar. */
    public static int lineHeight;
    public static int footerHeight;
    /** Lowest bottom margin of the camera while the player falls, and its top margin in rows. */
    public static int scrollLimit;
    public static int cameraMarginRows;

    /* [CAMERA] */
    public static int cameraX;
    public static int cameraY;

    /* [FLOW] */
    public static int bootStep;
    /** 0 play, 1 free look, 2 life lost, 3 game over, 5 level done, 6 talk, 7 level list, 8 story, 9 message. */
    public static int gameState;
    /** Loading of a level: 0 new, 1 restart, 2 story first. */
    public static int mode;
    /** Loading step. */
    public static int stage;
    public static int levelIndex;
    /** Row chosen in the last menu painted. */
    public static byte selectedLevel;
    /** Highest level that can be played; the saved progress. */
    public static byte unlockedLevel;
    public static int mainMenuIndex;
    public static int fadeStep;
    public static boolean fadeDone;
    /** The level exit is open. */
    public static boolean exitOpen;
    public static boolean locked;
    public static boolean paused;
    public static boolean soundOn;
    /** A follow-up message waits, and whether it is shown. */
    public static boolean messageQueued;
    public static boolean messageFlag;
    /** Hint of the last quest object picked up. */
    public static boolean hasMessage;
    public static boolean lastHint;
    public static int messageIndex;
    public static long messageTimer;
    static int overlayFrame;

    /* [TEXTS] */
    public static String[] texts;
    public static String[] messages;

    /* [RESOURCES] */
    /** Image ids of the map object layers, per level. */
    public static int[][] mapLayerImageIds;
    /** Image ids of the crates. */
    public static int[] crateImageIds;

    /* [DRAWING] */
    public static TextRenderer font;
    public static Board uiBoard;
    public static BoardRenderer rendererState;
    public static BoardLayer layerState;
    public static Drawer shapes;
    public static ImageBuffer iconBuffer;
    public static Labels labels;
    public static Ticker ticker;
    public static FrameTimer timer;

    /* [LEVEL] */
    public PlayerController player;
    public MapLayer mapLayer;
    public LevelData dataLoader;
    public LevelObjects blocks;
    public LevelController levelController;
    public Hud hud;
    /** Moving platforms. */
    public ItemList2 enemies;
    public Config spawns;
    public Rect exitRect;
    public Rect hintBox;
    public Point scratch;

    /** A level is loading, and it is loaded. */
    public boolean loading;
    public boolean loaded;
    /** Loading progress in percent. */
    public int loadPercent;
    /** Text id of the sound item: 24 on, 25 off. */
    public int soundLabel;
    public int overlayIndex;

    public Game() {
        exitRect = new Rect();
        hintBox = new Rect();
        scratch = new Point();
        soundLabel = 25;
    }

    /** Loads one part of the game; called once for each boot step 5 to 9. */
    public final void update() {
        // Separate ifs, one step per call; the order matters. Step 7 needs font 0 from step 5,
        // step 8 needs screenArea from step 7, and render needs the texts from step 6.
        if(bootStep == 5) {
            HandlerRegistry.getInstance();
            for(int i = 0; i < 2; i++) {
                BitmapFont f = new BitmapFont();
                // Font entries 4096 and 4097 become handlers 0 and 1.
                f.loadResource(4096 + i);
                HandlerRegistry.setHandler(i, f);
            }
        }
        if(bootStep == 6) {
            // loadStrings selects the entry again, since countStrings has already moved the read
            // position past the count.
            texts = new String[countStrings(4098)];
            loadStrings(4098, texts);
        }
        if(bootStep == 7) {
            screenArea = makeRect(0, 0, screenWidth, screenHeight);
            // A menu row is 2 px taller than font 0's height code.
            lineHeight = HandlerRegistry.getHandlerCode((byte)0) + 2;
            footerHeight = lineHeight;
            menuRect = makeRect(0, 0, screenWidth, lineHeight * 4);
            // For example, a 320 px screen gives 106.
            scrollLimit = screenHeight / 3;
            cameraMarginRows = 3;
        }
        if(bootStep == 8) {
            font = new TextRenderer(screenArea);
            uiBoard = new Board(screenArea);
            rendererState = new BoardRenderer();
            layerState = new BoardLayer();
            shapes = new Drawer();
            timer = new FrameTimer();
            labels = new Labels();
            ticker = new Ticker();
        }
        if(bootStep == 9) {
            mapLayerImageIds = new int[10][];
            // Ten levels, all with the same layer image.
            for(int i = 0; i < 10; i++) mapLayerImageIds[i] = new int[] { 10241 };
            crateImageIds = new int[] { 9217 };
            ResourcePack.reset();
        }
    }

    /** Draws the loading screen and the loading progress. */
    public final void render(Graphics g) {
        // 17 loading stages, e.g. stage 9 shows 52%; later stages stay at 100.
        loadPercent = stage * 100 / 17;
        if(loadPercent > 100) loadPercent = 100;
        shapes.fill(g, 0xff000000);
        setLayerArea(font, screenArea);
        setFont(font, 0, -1);
        // texts must hold an entry at 42 + levelIndex.
        font.drawText(g, 0, 0, texts[42 + levelIndex].getBytes(), 34);
        int w = screenWidth - 20;
        shapes.drawRect(g, 10, screenHeight - 30, w, 5, 0xff929a5a, true);
        // The inner bar sits 1 px inside the frame. For example, w = 220 at 50% fills 109 px.
        shapes.drawRect(g, 11, screenHeight - 29, (w - 2) * loadPercent / 100, 3, 0xffcc0000, true);
        // The prompt appears only once loading is done and blinks: 400 ms on, 400 ms off.
        if(loaded && (System.currentTimeMillis() / 400 & 1) == 0) font.drawText(g, 0, screenHeight - 40 - lineHeight, texts[13].getBytes(), 32);
    }

    /** Sets the player's action at its first frame, moved by the anchor shift {@code delta}. */
    public final void setPlayerAction(int action, Point delta) {
        player.state.action = (byte)action;
        player.state.frame = 0;
        player.state.position.x += delta.posX;
        player.state.position.y += delta.posY;
        // The width follows the first frame of the new sequence; the height is left as it was.
        player.state.position.width = player.animator.sequences[action].frames[0].width;
    }

    /** Sets an enemy's action at its first frame, moved by the anchor shift {@code delta}. */
    public final void setEnemyAction(int action, Point delta, int unused, int index) {
        // The third parameter is not used.
        Enemy e = hud.list[index];
        e.action = (byte)action;
        e.frame = 0;
        e.bounds.x += delta.posX;
        e.bounds.y += delta.posY;
    }

    /** Centres the camera on a tile, inside the map. */
    public static void setStart(short tileX, short tileY) {
        // Centres on the tile corner, e.g. tile 20 with 10 px tiles on a 240 px screen gives 80.
        cameraX = tileX * Config.tileWidth - (screenWidth >> 1);
        cameraY = tileY * Config.tileHeight - (screenHeight >> 1);
        if(cameraX > Config.mapWidth - screenWidth) cameraX = Config.mapWidth - screenWidth;
        if(cameraY > Config.mapHeight - screenHeight) cameraY = Config.mapHeight - screenHeight;
        // The lower clamps run last, so on a map smaller than the screen the camera ends at 0.
        if(cameraX < 0) cameraX = 0;
        if(cameraY < 0) cameraY = 0;
    }

    /**
     * Returns the number of strings in a string table entry: a 16-bit count,
     * then each string as a 16-bit length and its bytes.
     */
    public static int countStrings(int id) {
        ResourcePack.selectEntry(id);
        return ByteReader.readShort();
    }

    /** Reads the strings of a string table entry into {@code dst}. */
    public static void loadStrings(int id, String[] dst) {
        int n = countStrings(id);
        for(int i = 0; i < n; i++) {
            // Every string is read, even past dst's length, so the read position stays in step;
            // only strings that fit are kept.
            byte[] b = new byte[ByteReader.readShort()];
            for(int k = 0; k < b.length; k++) b[k] = BaseScreen.readByte();
            if(i < dst.length) dst[i] = new String(b);
        }
    }

    public static Rect makeRect(int x, int y, int w, int h) {
        Rect r = new Rect();
        r.x = x;
        r.y = y;
        r.width = w;
        r.height = h;
        return r;
    }

    /** Height of {@code lines} lines of font 1. */
    public static int measure(byte lines) {
        // For example, 3 lines with a height code of 12 give 39 px.
        return lines * (HandlerRegistry.getHandlerCode((byte)1) + 1);
    }

    /** Sets the rectangle a text surface draws in. */
    public static void setLayerArea(TextRenderer s, Rect r) {
        s.style.bounds.set(r);
    }

    public static void setSurfaceMode(TextRenderer s, int mode) {
        s.style.flags = mode;
    }

    public static void setFont(TextRenderer s, int fontId, int argb) {
        s.style.fontId = fontId;
        s.style.textColor = argb;
    }

    public static void setFontStyle(TextRenderer s, int fontId) {
        s.style.fontId = fontId;
    }

    /** Resets a text surface's style. */
    public static void initSurface(TextRenderer s) {
        s.setRenderer(null);
    }

    /** Clears a text board. */
    public static void initBoard(Board b) {
        b.setContent(null);
        initSurface(b.surface);
    }

    /** Draws the soft key labels: text ids 0 to 6, or -1 for none. */
    public static void drawBar(int left, int right, Graphics g) {
        // The bar uses font 1; the font in use before is restored afterwards.
        int fontId = font.style.fontId;
        setLayerArea(font, screenArea);
        setFontStyle(font, 1);
        int y = screenHeight - HandlerRegistry.getHandlerCode((byte)1) - 2;
        if(left >= 0) font.drawText(g, 2, y, texts[left].getBytes(), 8);
        if(right >= 0) font.drawText(g, -2, y, texts[right].getBytes(), 16);
        setFontStyle(font, fontId);
    }

    /** Draws an arrow at the edge of the screen: 0 right, 1 left, 2 up, 3 down. */
    public static void drawArrow(Graphics g, int dir) {
        int cx = screenWidth >> 1;
        int cy = screenHeight >> 1;
        g.setColor(0xffffff);
        // Each arrow is a triangle 6 px deep with its tip 1 px from the screen edge.
        if(dir == 0) g.fillTriangle(screenWidth - 1, cy, screenWidth - 7, cy - 6, screenWidth - 7, cy + 6);
        if(dir == 1) g.fillTriangle(0, cy, 6, cy - 6, 6, cy + 6);
        if(dir == 2) g.fillTriangle(cx, 14, cx - 6, 20, cx + 6, 20);
        if(dir == 3) g.fillTriangle(cx, screenHeight - 14, cx - 6, screenHeight - 20, cx + 6, screenHeight - 20);
    }

    public static boolean intersects(Rect a, Rect b) {
        // Strict comparisons: boxes that only share an edge do not intersect.
        return a.x < b.x + b.width && a.x + a.width > b.x && a.y < b.y + b.height && a.y + a.height > b.y;
    }

    /**
     * Returns how {@code mover} touches {@code obstacle}: 0 not at all, 2 it
     * stands on its top, 16 it is under it, else 1 from the left or 8 from the
     * right.
     */
    public static int intersectFlags(Rect mover, Rect obstacle) {
        // A mover whose bottom is exactly on the obstacle's top still counts (the <), so standing
        // on it gives 2; touching any other side gives 0.
        if(mover.x >= obstacle.x + obstacle.width || mover.x + mover.width <= obstacle.x
                || mover.y >= obstacle.y + obstacle.height || mover.y + mover.height < obstacle.y) return 0;
        // Within 8 px of the top wins over the sides, e.g. a mover bottom 5 px below the top gives
        // 2.
        if(mover.y + mover.height - obstacle.y <= 8) return 2;
        if(mover.y >= obstacle.y + obstacle.height - 8) return 16;
        // Compares centres; a tie counts as from the right (8).
        return mover.x + (mover.width >> 1) < obstacle.x + (obstacle.width >> 1) ? 1 : 8;
    }

    public static void setOverlay(int index) {
        overlayFrame = index;
    }

    /** Drops the keys held while the input is locked. */
    public static void resetInput() {
        // Needs GameScreen2.instance to exist.
        GameScreen2.instance.clearKeys();
    }
}
