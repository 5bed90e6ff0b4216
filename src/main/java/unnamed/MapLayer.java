/*
 * Loads a level's placed objects from a resource entry into per-layer arrays of Item cells, then
 * draws, animates and collides them each frame. A cell with a positive itemId is drawn as one tile
 * from the static LevelData tile table. A cell with itemId zero or below plays the LevelData
 * animation chosen by its quantity, and render advances that animation. update tests each active
 * cell against a given hit box and, on contact, applies pickups and level-specific reactions that
 * switch other cells to animations and rewrite tile collision bits through clearTileBits and
 * setTileBits. updateTriggers and updateHints run a timed sequence on cells 3 to 11 of layer 0,
 * using static step arrays that loadLevel resets for level 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Implements Renderable through render(Graphics). Per-cell state lives in the Item objects of
 * cells, but the level-0 sequence state and levelData are static. That static state is shared by
 * every MapLayer instance and keeps its values when a new instance is made, until loadLevel or the
 * constructor replaces it.
 */
public final class MapLayer implements Renderable {
    /**
     * Static and overwritten by each constructor call, so every instance reads the LevelData most
     * recently passed in; render and update take tile sizes and animation frames from it.
     */
    static LevelData levelData;
    /**
     * Number of layers read by the last loadLevel. render and update loop over this count rather
     * than cells.length, so it must match cells whenever they run.
     */
    private byte layerCount;
    /**
     * Count of the layer being read; after loadLevel it holds the last layer's count, and only
     * loadLevel uses it.
     */
    private short cellCount;
    /**
     * Images loaded by initSprites. A static tile draws from the entry at its layer index, and an
     * animation piece draws from the entry at its tileRow.
     */
    private ImageBuffer[] sprites;
    /**
     * Cells per layer, indexed by layer and then by position in the file. The level-specific
     * reactions in update and the level-0 sequence refer to cells by that position, so file order
     * matters. A cell's collected flag marks it active: render draws only active cells and update
     * collides only active cells.
     */
    Item[][] cells;
    /**
     * Source of the player state, level controller, hint box and blocks that update and
     * updateTriggers read or change.
     */
    private Game game;
    /**
     * One Rect reused for every cell in update; it holds only the bounds of the cell currently
     * being checked.
     */
    private Rect hitBox;

    /**
     * Per-step switch of the level-0 sequence: while a step is enabled and not yet latched,
     * updateHints keeps its cells active.
     */
    private static boolean[] enabledFlags = new boolean[8];

    /**
     * Per-step latch of the level-0 sequence, set by updateTriggers for steps 0 to 3 and by update
     * for step 5; in this class only loadLevel clears it.
     */
    public static boolean[] triggered = new boolean[8];

    /**
     * Countdown per step, measured in calls of updateTriggers, set to 5 for every step by
     * loadLevel on level 0.
     */
    private static byte[] timers;

    /**
     * One-shot flags: the first health or energy pickup while a flag is set shows its message and
     * clears the flag, so each message appears only once.
     */
    public static boolean triggerHint1;
    public static boolean triggerHint2;
    /**
     * Index into Game.messages of the last message this class sent. Each message block assigns it
     * before calling sendMessage, because that call reads Game.messages at this index. It is
     * separate from Game.messageIndex, which update also writes.
     */
    public static int messageIndex;


    static {
        // Static initializers run in textual order, so enabledFlags already exists here and timers
        // gets the same length, 8, keeping the three step arrays aligned.
        timers = new byte[enabledFlags.length];
    }

    /**
     * Stores the game and replaces the shared levelData; cells and sprites stay null until
     * loadLevel and initSprites fill them.
     */
    public MapLayer(Game game, LevelData levelData) {
        this.game = game;
        MapLayer.levelData = levelData;
        this.hitBox = new Rect();
    }

    /**
     * Loads one ImageBuffer per id, in id order, so imageIds must list images by the index that
     * layers and tileRow values use. A second call does nothing until releaseSprites sets the
     * array back to null.
     */
    public final void initSprites(int[] imageIds) {
        if (this.sprites != null) return;
        this.sprites = new ImageBuffer[imageIds.length];
        for (int i = 0; i < imageIds.length; i++) {
            this.sprites[i] = new ImageBuffer();
            this.sprites[i].load(imageIds[i]);
        }
    }

    /**
     * Builds cells from resource entry levelId, then applies fixed per-level adjustments. Those
     * adjustments are keyed on Game.levelIndex, not on the parameter, so Game.levelIndex must
     * already name the level being loaded.
     */
    public final void loadLevel(int levelId) {
        // Selects the entry; each read below takes the next field in order: two shorts, a byte
        // layer count, then per layer a short cell count and, per cell, a short itemId, a byte
        // quantity and two ints for x and y in pixels.
        ResourcePack.selectEntry(levelId);
        // These two values are discarded, but the reads must stay so the layer count is taken from
        // the right offset.
        ByteReader.readShort();
        ByteReader.readShort();
        layerCount = BaseScreen.readByte();
        // Each layer's array is sized by its own count, so layers may differ in length.
        cells = new Item[layerCount][];
        for (int layer = 0; layer < layerCount; layer++) {
            cellCount = ByteReader.readShort();
            cells[layer] = new Item[cellCount];
            for (int cell = 0; cell < cellCount; cell++) {
                cells[layer][cell] = new Item();
                cells[layer][cell].itemId = ByteReader.readShort();
                cells[layer][cell].quantity = BaseScreen.readByte();
                cells[layer][cell].posX = ByteReader.readInt();
                cells[layer][cell].posY = ByteReader.readInt();
                // Every cell starts active; the per-level code below switches some cells off or
                // changes them.
                cells[layer][cell].collected = true;
            }
        }
        // Level 0: cells 3 to 11 of layer 0 start hidden and the step arrays are reset, so layer 0
        // must hold at least 12 cells. updateHints then shows the cells of the enabled steps 0 to
        // 2, which are cells 3 to 6.
        if(Game.levelIndex == 0){
            cells[0][3].collected = false;
            cells[0][4].collected = false;
            cells[0][5].collected = false;
            cells[0][6].collected = false;
            cells[0][7].collected = false;
            cells[0][9].collected = false;
            cells[0][8].collected = false;
            cells[0][10].collected = false;
            cells[0][11].collected = false;

            // Resets every step. Latches are cleared, every countdown is set to 5 calls, and only
            // steps 0, 1 and 2 are enabled; updateTriggers enables later steps as earlier
            // countdowns end.
            for (int i = triggered.length - 1; i >= 0; i--) {
                triggered[i] = false;
                timers[i] = 5;
                if (i > 2) {
                    enabledFlags[i] = false;
                } else {
                    enabledFlags[i] = true;
                }
            }
        }
        // Level 6 gives cell 6 quantity 11 and clears a row of tiles one tile row below its tile
        // position. Example: posX 96 and posY 64 with 16-pixel tiles give x 6 and y 4, so row 5,
        // columns 6 to 10, are cleared and columns 5 and 11 are flagged.
        if(Game.levelIndex == 6){
            cells[0][6].quantity = 11;
            clearTileBits(cells[0][6].posX / Tiles.tileWidth, cells[0][6].posY / Tiles.tileHeight,1);
        }
        // Level 9 gives cells 1 and 4 quantity 9 and clears a five-tile column downward from each
        // cell's tile. It gives cell 9 quantity 11 and clears a row, as for level 6.
        if(Game.levelIndex == 9){
            cells[0][1].quantity = 9;
            clearTileBits(cells[0][1].posX / Tiles.tileWidth, cells[0][1].posY / Tiles.tileHeight,0);
            cells[0][9].quantity = 11;
            clearTileBits(cells[0][9].posX / Tiles.tileWidth, cells[0][9].posY / Tiles.tileHeight,1);
            cells[0][4].quantity = 9;
            clearTileBits(cells[0][4].posX / Tiles.tileWidth, cells[0][4].posY / Tiles.tileHeight,0);
        }
    }

    /**
     * Drops every layer array and then the outer array. layerCount keeps its old value, so render
     * and update must not run again until loadLevel rebuilds cells.
     */
    public final void releaseCells() {
        if (this.cells == null) return;
        int layerCount = this.cells.length;
        for (int layer = 0; layer < layerCount; layer++) {
            if (this.cells[layer] == null) continue;
            this.cells[layer] = null;
        }
        this.cells = null;
    }

    /**
     * Calls release on each loaded image before dropping it, then nulls the array so that the next
     * initSprites call loads again.
     */
    public final void releaseSprites() {
        if (this.sprites == null) return;
        for (byte i = 0; i < this.sprites.length; i++) {
            if (this.sprites[i] == null) continue;
            this.sprites[i].release();
            this.sprites[i] = null;
        }
        this.sprites = null;
    }

    /**
     * Draws every active cell of every layer. Each layer is walked from its last cell to its
     * first, so cells with lower indices are drawn later, over higher ones. Animated cells also
     * move on one frame per call while GameScreen.inGame is false, so this method drives animation
     * timing as well as drawing.
     */
    public final void render(Graphics graphics) {
        for (int layer = 0; layer < layerCount; layer ++) {
            int cell = this.cells[layer].length - 1;
            while (cell >= 0) {
                if (this.cells[layer][cell].collected) {
                    Item item = this.cells[layer][cell];
                    short itemId = item.itemId;
                    byte quantity = item.quantity;
                    int posX = item.posX;
                    int posY = item.posY;
                    // Positive itemId: a single tile from this layer's tile table, drawn from
                    // sprites[layer].
                    if (itemId > 0) {
                        Tile tile = levelData.tiles[layer][item.itemId];
                        short srcX = tile.srcX;
                        short srcY = tile.srcY;
                        short width = tile.width;
                        short height = tile.height;
                        // Skips a tile that lies wholly outside the screen. The tests are strict,
                        // so a tile whose right edge equals cameraX is skipped. Example: posX 100,
                        // width 16 and cameraX 116 give 116 > 116, which is false.
                        if (posX + width > Game.cameraX
                                && posX < Game.cameraX + Game.screenWidth
                                && posY + height > Game.cameraY
                                && posY < Game.cameraY + Game.screenHeight){
                            // World coordinates become screen coordinates by subtracting the
                            // camera position.
                            Drawer.draw(graphics, sprites[layer], posX - Game.cameraX, posY - Game.cameraY, srcX, srcY, width, height, 0);
                        }
                    } else {
                        // itemId zero or below: quantity selects the animation in
                        // levelData.levels, and the cell's ttl is its current frame index.
                        int ttl = this.cells[layer][cell].ttl;
                        byte frameCount = levelData.levels[quantity].frameCount;
                        // The position and ttl are captured before the step below moves the cell,
                        // so this call draws the frame and position from before that advance.
                        int tempPosX = posX;
                        int tempPosY = posY;
                        // At or past the end, quantities 5, 6, 9, 11, 13 and 14 deactivate the
                        // cell, 17 stays on its last frame, and any other quantity loops to frame
                        // 0. Example: quantity 8 with frameCount 4 and ttl 4 draws frame 0 this
                        // call.
                        if (ttl >= frameCount) {
                            switch (quantity) {
                                case 5:
                                case 6:
                                case 9:
                                case 11:
                                case 13:
                                case 14:
                                    this.cells[layer][cell].collected = false;
                                    break;
                                case 17:
                                    // Both the stored and the local ttl drop to the last frame.
                                    // The next advance raises the stored ttl to frameCount again
                                    // without moving the cell, and the call after resets it, so
                                    // the last frame keeps being drawn.
                                    this.cells[layer][cell].ttl = levelData.levels[17].frameCount - 1;
                                    ttl = levelData.levels[17].frameCount - 1;
                                    break;
                                default:
                                    this.cells[layer][cell].ttl = 0;
                                    ttl = 0;
                                    break;
                            }
                        } else {
                            // Frames advance only while GameScreen.inGame is false. The new
                            // frame's dx and dy move the cell only if that index is still a valid
                            // frame, so the step past the end leaves the position unchanged.
                            if (!GameScreen.inGame) {
                                this.cells[layer][cell].ttl ++;
                                if (this.cells[layer][cell].ttl < levelData.levels[quantity].frameCount) {
                                    this.cells[layer][cell].posX += levelData.levels[quantity].frames[this.cells[layer][cell].ttl].dx;
                                    this.cells[layer][cell].posY += levelData.levels[quantity].frames[this.cells[layer][cell].ttl].dy;
                                }
                            }
                        }
                        // Checked again because the end-of-animation branch may have just
                        // deactivated the cell, which is then not drawn.
                        if (this.cells[layer][cell].collected) {
                            LevelData loader = levelData;
                            int posYOriginal = tempPosY;
                            int posXOriginal = tempPosX;
                            int ttlOriginal = ttl;
                            ImageBuffer[] sprites = this.sprites;
                            byte i = quantity;
                            Graphics graphics1 = graphics;
                            LevelData gl = loader;
                            // A missing levels table or a negative quantity draws nothing for this
                            // cell.
                            if (gl.levels != null && (i >= 0 && ttlOriginal <= gl.levels[i].frameCount)) {
                                // A frame is made of cellCount pieces, each a single tile with its
                                // own offset from the cell position.
                                byte cellCount = gl.levels[i].frames[ttlOriginal].cellCount;
                                for (int idx = 0; idx < cellCount; idx++) {
                                    byte frameWidth = gl.levels[i].frames[ttlOriginal].width;
                                    byte frameHeight = gl.levels[i].frames[ttlOriginal].height;
                                    // Culls by the frame's overall box at the cell position. The
                                    // test does not depend on the piece, so it keeps or skips
                                    // every piece of the frame alike.
                                    if (posXOriginal + frameWidth <= Game.cameraX
                                            || posXOriginal >= Game.cameraX + Game.screenWidth
                                            || posYOriginal + frameHeight <= Game.cameraY
                                            || posYOriginal >= Game.cameraY + Game.screenHeight) continue;
                                    Chunk chunk = gl.levels[i].frames[ttlOriginal];
                                    byte offsetX = chunk.cells[idx].dx;
                                    byte offsetY = chunk.cells[idx].dy;
                                    short tileIndex = chunk.cells[idx].tileIndex;
                                    // tileRow picks both the row of levelData.tiles and the image
                                    // in sprites, while tileIndex picks the tile within that row.
                                    byte imageIndex = chunk.cells[idx].tileRow;
                                    short width = gl.tiles[imageIndex][tileIndex].width;
                                    short height = gl.tiles[imageIndex][tileIndex].height;
                                    short srcY = gl.tiles[imageIndex][tileIndex].srcY;
                                    short srcX = gl.tiles[imageIndex][tileIndex].srcX;
                                    int drawY = posYOriginal;
                                    int offsetPosY = offsetY + drawY;
                                    int drawX = posXOriginal;
                                    // The piece position is the cell position plus the piece's
                                    // signed byte offset. Example: a cell at (200, 80) with a
                                    // piece offset of (-8, 4) draws at (192, 84) before the camera
                                    // is subtracted.
                                    int offsetXPosX = offsetX + drawX;
                                    boolean mirror = chunk.cells[idx].flip;
                                    // Second cull, by the piece's own tile size, so pieces of a
                                    // visible frame that fall outside the screen are skipped.
                                    if (offsetXPosX + width > Game.cameraX
                                            && offsetXPosX < Game.cameraX + Game.screenWidth
                                            && offsetPosY + height > Game.cameraY
                                            && offsetPosY < Game.cameraY + Game.screenHeight) {
                                        // A flipped piece passes 2 instead of 0 as the last Drawer
                                        // argument; the other arguments are the same.
                                        if (!mirror) {
                                            Drawer.draw(graphics1, sprites[imageIndex], offsetXPosX - Game.cameraX, offsetPosY - Game.cameraY, srcX, srcY, width, height, 0);
                                        } else {
                                            Drawer.draw(graphics1, sprites[imageIndex], offsetXPosX - Game.cameraX, offsetPosY - Game.cameraY, srcX, srcY, width, height, 2);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                cell --;
            }
        }
    }

    // Clears the collision bits of five tiles: a column (0) or a row (1, 2)
    public static void clearTileBits(int x, int y, int direction){
        // Works in tile coordinates; callers divide a pixel position by Tiles.tileWidth and
        // Tiles.tileHeight. Masking with 0xff00 keeps only bits 8 to 15 of each entry and clears
        // its low eight bits. No bounds are checked, so row y+1 with columns x-1 to x+5
        // (directions 1 and 2), or rows y to y+4 of column x (direction 0), must lie inside
        // Tiles.tileBits.
        int i = 0;
        switch (direction){
            // Direction 0 clears column x on rows y to y+4. Example: x 6 and y 4 touch rows 4 to 8
            // of column 6.
            case 0:
                i = 0;
                for(; i < 5; i++){
                    Tiles.tileBits[y + i][x] &= 0xff00;
                }
                break;
            // Direction 1 clears row y+1, columns x to x+4. It then ORs rightTile into the entry
            // just left of that run and leftTile into the entry just right of it, narrowing each
            // result to a byte before storing it.
            case 1:
                i = 0;
                for(; i < 5; i++){
                    Tiles.tileBits[y + 1][x + i] &= 0xff00;
                }
                Tiles.tileBits[y +1][x - 1] = (byte)(Tiles.tileBits[y + 1][x - 1] | Tiles.rightTile);
                Tiles.tileBits[y +1][x + 5] = (byte)(Tiles.tileBits[y + 1][x + 5] | Tiles.leftTile);
                break;
            case 2:
                i = 0;
                // Direction 2 differs only in its loop bound. It runs to 5 inclusive, so column
                // x+5 is cleared too, just before leftTile is ORed into it.
                for(; i <= 5; i++){
                    Tiles.tileBits[y + 1][x + i] &= 0xff00;
                }
                Tiles.tileBits[y +1][x - 1] = (byte)(Tiles.tileBits[y + 1][x - 1] | Tiles.rightTile);
                Tiles.tileBits[y +1][x + 5] = (byte)(Tiles.tileBits[y + 1][x + 5] | Tiles.leftTile);
                break;
        }
    }

    // Sets the collision bits of five tiles: a column (0) or a row (1, 2)
    private static void setTileBits(int x, int y, int direction){
        // Sets bits in the same tiles that clearTileBits touches, with the same coordinate rules
        // and no bounds checks. Direction 0 ORs 0xa into the column, while directions 1 and 2 OR 5
        // into five columns of row y+1. Those two directions behave identically.
        int i = 0;
        switch (direction){
            case 0:
                i = 0;
                for(; i < 5; i++){
                    Tiles.tileBits[y + i][x] |= 0xa;
                }
                break;
            case 1:
                i = 0;
                for(; i < 5; i++){
                    Tiles.tileBits[y + 1][x + i] |= 5;
                }
                // The edge entries are toggled with XOR, not set. A rightTile or leftTile bit that
                // clearTileBits ORed in is removed again, but if the bit is absent, the XOR adds
                // it.
                Tiles.tileBits[y +1][x - 1] = (byte)(Tiles.tileBits[y + 1][x - 1] ^ Tiles.rightTile);
                Tiles.tileBits[y +1][x + 5] = (byte)(Tiles.tileBits[y + 1][x + 5] ^ Tiles.leftTile);
                break;
            case 2:
                i = 0;
                for(; i < 5; i++){
                    Tiles.tileBits[y + 1][x + i] |= 5;
                }
                Tiles.tileBits[y +1][x - 1] = (byte)(Tiles.tileBits[y + 1][x - 1] ^ Tiles.rightTile);
                Tiles.tileBits[y +1][x + 5] = (byte)(Tiles.tileBits[y + 1][x + 5] ^ Tiles.leftTile);
                break;
        }
    }

    /**
     * Checks every active cell against mainHitBox and applies the effect of touching it. Cells are
     * walked from the last index down, so a lower-indexed cell that a reaction activates is still
     * reached later in the same pass. Each reaction replaces the touched cell's itemId, so it runs
     * on the first contact only.
     */
    public final void update(Rect mainHitBox) {
        int layerCount = this.layerCount;
        for (int layer = 0; layer < layerCount; layer ++) {
            int cell = this.cells[layer].length - 1;
            while (cell >= 0) {
                Item item;
                if ((item = this.cells[layer][cell]).collected) {
                    short itemId = item.itemId;
                    byte quantity = item.quantity;
                    // hitBox takes the cell's position and either its static tile size or the size
                    // of its current animation frame.
                    hitBox.x = item.posX;
                    hitBox.y = item.posY;
                    if (itemId > 0) {
                        hitBox.width = levelData.tiles[layer][itemId].width;
                        hitBox.height = levelData.tiles[layer][itemId].height;
                    } else {
                        // A ttl at or past the end is read as frame 0 so the index stays in range.
                        // Example: frameCount 6 and ttl 6 take the size of frame 0.
                        int temp = cells[layer][cell].ttl >= levelData.levels[quantity].frameCount ? 0 : cells[layer][cell].ttl;
                        hitBox.width = levelData.levels[quantity].frames[temp].width;
                        hitBox.height = levelData.levels[quantity].frames[temp].height;
                    }
                    boolean handled = false;
                    // Any overlap counts as contact, unless the player's action is 8 and the tile
                    // probe below returns true.
                    if (Game.intersects(mainHitBox, hitBox)) {
                        handled = true;
                        byte kindId = game.player.state.action;
                        byte layerId = game.player.state.frame;
                        if (kindId == 8) {
                            // The anchor returned for the current action and frame is kept in
                            // game.scratch, replacing its previous value; its posX is the probe's
                            // horizontal offset.
                            game.scratch = game.player.animator.anchor(kindId, layerId);
                            if (!game.player.state.flipped) {
                                // Not flipped: the probe sits at the left edge plus the anchor
                                // offset, at half height, and tests Tiles.leftTile. Example: hit
                                // box x 40, height 30 and anchor posX 12 probe at x 52 and y + 15.
                                int x = mainHitBox.x + game.scratch.posX;
                                int y = mainHitBox.y + (mainHitBox.height >> 1);
                                if (game.player.testTile(Tiles.leftTile, x, y, hitBox.x, kindId)) {
                                    handled = false;
                                }
                            } else if (game.player.state.flipped) {
                                // Flipped: the probe is mirrored from the right edge, at x + width
                                // - posX, and tests Tiles.rightTile instead.
                                int x = mainHitBox.x + mainHitBox.width - game.scratch.posX;
                                int y = mainHitBox.y + (mainHitBox.height >> 1);
                                if (game.player.testTile(Tiles.rightTile, x, y, hitBox.x, kindId)) {
                                    handled = false;
                                }
                            }
                        }
                    }
                    if (handled) {
                        // Each id handled here becomes -1, 4, 6, 8 or 10, and no case matches
                        // those, so the effects happen once. quantity was read before this switch,
                        // so the quantity switch below sees the cell's original quantity, not the
                        // one set here.
                        switch (itemId) {
                            // Id 1 becomes animation 5, which render deactivates once it has
                            // played, and gives the player 20 health.
                            case 1:
                                item.itemId = -1;
                                item.quantity = 5;
                                game.player.changeHealth(20);
                                // Shows message 0 once. gameState 9, phase 5 and surface mode 1
                                // are set before the send. The text is converted with
                                // String.getBytes, which uses the platform's default encoding.
                                if (triggerHint1) {
                                    Game.gameState = 9;
                                    triggerHint1 = false;
                                    GameScreen.setPhase((byte) 5);
                                    messageIndex = 0;
                                    Game.setSurfaceMode(GameScreen.board.surface, 1);
                                    GameScreen.sendMessage(Game.messages[messageIndex].getBytes());
                                }
                                break;
                            // Id 2 works like id 1, with animation 6, 10 energy, phase 4 and
                            // message 1.
                            case 2:
                                item.itemId = -1;
                                item.quantity = 6;
                                game.player.changeEnergy(10);
                                if (triggerHint2) {
                                    Game.gameState = 9;
                                    triggerHint2 = false;
                                    GameScreen.setPhase((byte) 4);
                                    messageIndex = 1;
                                    Game.setSurfaceMode(GameScreen.board.surface, 1);
                                    GameScreen.sendMessage(Game.messages[messageIndex].getBytes());
                                }
                                break;
                            // Id 3 reacts by level and by this cell's index, changing other cells
                            // of the same layer by fixed index. Each changed cell gets itemId -1,
                            // ttl 0 and becomes active, so render plays its animation from frame
                            // 0. In every reaction in this switch, quantities 9 and 13 go with
                            // clearTileBits and 8, 10 and 12 with setTileBits. render ends 9 and
                            // 13 by deactivating the cell and loops 8, 10 and 12.
                            case 3:
                                int tempX = layer;
                                int tempY = cell;
                                switch (Game.levelIndex){
                                    case 3:
                                        switch(tempY){
                                            case 6:
                                                // Level 3, cell 6: cell 1 plays animation 13, and
                                                // the five-tile column at its tile position is
                                                // cleared.
                                                cells[tempX][1].quantity = 13;
                                                cells[tempX][1].ttl = 0;
                                                cells[tempX][1].itemId = -1;
                                                cells[tempX][1].collected = true;
                                                clearTileBits(cells[tempX][1].posX / Tiles.tileWidth, cells[tempX][1].posY / Tiles.tileHeight, 0);
                                                break;
                                        }
                                        break;
                                }

                                // Becomes 4 on every level, so later contacts with this cell do
                                // nothing in this switch.
                                item.itemId = 4;
                                break;
                            // Id 5 reacts on levels 1 and 5 to 9, then becomes 6.
                            case 5:
                                int tempX2 = layer;
                                int tempY2 = cell;
                                switch (Game.levelIndex){
                                    // Level 1, cell 7: cells 3 and 4 both play animation 9 with
                                    // their columns cleared.
                                    case 1:
                                        switch(tempY2){
                                            case 7:
                                                cells[tempX2][3].quantity = 9;
                                                cells[tempX2][3].itemId = -1;
                                                cells[tempX2][3].ttl = 0;
                                                cells[tempX2][3].collected = true;
                                                clearTileBits(cells[tempX2][3].posX / Tiles.tileWidth, cells[tempX2][3].posY / Tiles.tileHeight, 0);

                                                cells[tempX2][4].quantity = 9;
                                                cells[tempX2][4].itemId = -1;
                                                cells[tempX2][4].ttl = 0;
                                                cells[tempX2][4].collected = true;
                                                clearTileBits(cells[tempX2][4].posX / Tiles.tileWidth, cells[tempX2][4].posY / Tiles.tileHeight, 0);
                                                break;
                                        }
                                        break;
                                    // Level 5, cell 13: cell 8 plays animation 10 and its row bits
                                    // are set. The first slot of the level controller is marked
                                    // done, and message 9 is sent in phase 2 with the same steps
                                    // as for id 1.
                                    case 5:
                                        switch(tempY2){
                                            case 13:
                                                cells[tempX2][8].quantity = 10;
                                                cells[tempX2][8].itemId = -1;
                                                cells[tempX2][8].ttl = 0;
                                                cells[tempX2][8].collected = true;
                                                setTileBits(cells[tempX2][8].posX / Tiles.tileWidth, cells[tempX2][8].posY / Tiles.tileHeight, 1);
                                                game.levelController.slots[0].done = true;
                                                Game.gameState = 9;
                                                GameScreen.setPhase((byte)2);
                                                messageIndex = 9;
                                                Game.setSurfaceMode(GameScreen.board.surface, 1);
                                                GameScreen.sendMessage(Game.messages[messageIndex].getBytes());
                                                break;
                                        }
                                        break;
                                    // Levels 6, 7 and 8 each clear one column: cell 1 after cell
                                    // 12, cell 1 after cell 8, and cell 2 after cell 4.
                                    case 6:
                                        switch(tempY2){
                                            case 12:
                                                cells[tempX2][1].quantity = 9;
                                                cells[tempX2][1].itemId = -1;
                                                cells[tempX2][1].ttl = 0;
                                                cells[tempX2][1].collected = true;
                                                clearTileBits(cells[tempX2][1].posX / Tiles.tileWidth, cells[tempX2][1].posY / Tiles.tileHeight, 0);
                                                break;
                                        }
                                        break;
                                    case 7:
                                        switch(tempY2){
                                            case 8:
                                                cells[tempX2][1].quantity = 9;
                                                cells[tempX2][1].itemId = -1;
                                                cells[tempX2][1].ttl = 0;
                                                cells[tempX2][1].collected = true;
                                                clearTileBits(cells[tempX2][1].posX / Tiles.tileWidth, cells[tempX2][1].posY / Tiles.tileHeight, 0);
                                                break;
                                        }
                                        break;
                                    case 8:
                                        switch(tempY2){
                                            case 4:
                                                cells[tempX2][2].quantity = 9;
                                                cells[tempX2][2].ttl = 0;
                                                cells[tempX2][2].itemId = -1;
                                                cells[tempX2][2].collected = true;
                                                clearTileBits(cells[tempX2][2].posX / Tiles.tileWidth, cells[tempX2][2].posY / Tiles.tileHeight, 0);
                                                break;
                                        }
                                        break;
                                    // Level 9 has three trigger cells. Cell 16 clears the columns
                                    // of cells 6 and 8, and cell 17 clears the column of cell 7.
                                    // Cell 13 plays animation 8 on cell 1, sets its column bits,
                                    // marks the first slot done and sends message 6.
                                    case 9:
                                        switch(tempY2){
                                            case 16:
                                                cells[tempX2][6].quantity = 9;
                                                cells[tempX2][6].ttl = 0;
                                                cells[tempX2][6].itemId = -1;
                                                cells[tempX2][6].collected = true;
                                                clearTileBits(cells[tempX2][6].posX / Tiles.tileWidth, cells[tempX2][6].posY / Tiles.tileHeight, 0);

                                                cells[tempX2][8].quantity = 9;
                                                cells[tempX2][8].ttl = 0;
                                                cells[tempX2][8].itemId = -1;
                                                cells[tempX2][8].collected = true;
                                                clearTileBits(cells[tempX2][8].posX / Tiles.tileWidth, cells[tempX2][8].posY / Tiles.tileHeight, 0);
                                                break;

                                            case 17:
                                                cells[tempX2][7].quantity = 9;
                                                cells[tempX2][7].ttl = 0;
                                                cells[tempX2][7].itemId = -1;
                                                cells[tempX2][7].collected = true;
                                                clearTileBits(cells[tempX2][7].posX / Tiles.tileWidth, cells[tempX2][7].posY / Tiles.tileHeight, 0);
                                                break;

                                            case 13:
                                                cells[tempX2][1].quantity = 8;
                                                cells[tempX2][1].ttl = 0;
                                                cells[tempX2][1].itemId = -1;
                                                cells[tempX2][1].collected = true;
                                                setTileBits(cells[tempX2][1].posX / Tiles.tileWidth, cells[tempX2][1].posY / Tiles.tileHeight, 0);
                                                game.levelController.slots[0].done = true;
                                                Game.gameState = 9;
                                                GameScreen.setPhase((byte)2);
                                                messageIndex = 6;
                                                Game.setSurfaceMode(GameScreen.board.surface, 1);
                                                GameScreen.sendMessage(Game.messages[messageIndex].getBytes());
                                                break;
                                        }
                                        break;
                                }
                                // Becomes 6 on every level.
                                item.itemId = 6;
                                break;
                            // Id 7 reacts on levels 2 to 5, then becomes 8.
                            case 7:
                                int tempX3 = layer;
                                int tempY3 = cell;
                                switch(Game.levelIndex){
                                    // Level 2, cell 5: cell 1 plays animation 12 with its column
                                    // bits set. The first slot is marked done, and message 4 is
                                    // sent in phase 2.
                                    case 2:
                                        switch (tempY3){
                                            case 5:
                                                cells[tempX3][1].quantity = 12;
                                                cells[tempX3][1].ttl = 0;
                                                cells[tempX3][1].itemId = -1;
                                                cells[tempX3][1].collected = true;
                                                setTileBits(cells[tempX3][1].posX / Tiles.tileWidth, cells[tempX3][1].posY / Tiles.tileHeight, 0);
                                                game.levelController.slots[0].done = true;
                                                Game.gameState = 9;
                                                GameScreen.setPhase((byte)2);
                                                messageIndex = 4;
                                                Game.setSurfaceMode(GameScreen.board.surface, 1);
                                                GameScreen.sendMessage(Game.messages[messageIndex].getBytes());
                                                break;
                                        }
                                        break;
                                    // Levels 3 to 5 clear columns with animation 13. Level 3
                                    // clears cell 2 after cell 7, level 4 clears cells 1 and 2
                                    // after cell 7, and level 5 clears cell 1 after cell 11 and
                                    // cell 2 after cell 12.
                                    case 3:
                                        switch (tempY3){
                                            case 7:
                                                cells[tempX3][2].quantity = 13;
                                                cells[tempX3][2].ttl = 0;
                                                cells[tempX3][2].itemId = -1;
                                                cells[tempX3][2].collected = true;
                                                clearTileBits(cells[tempX3][2].posX / Tiles.tileWidth, cells[tempX3][2].posY / Tiles.tileHeight, 0);
                                                break;
                                        }
                                        break;
                                    case 4:
                                        switch (tempY3){
                                            case 7:
                                                cells[tempX3][1].quantity = 13;
                                                cells[tempX3][1].ttl = 0;
                                                cells[tempX3][1].itemId = -1;
                                                cells[tempX3][1].collected = true;
                                                clearTileBits(cells[tempX3][1].posX / Tiles.tileWidth, cells[tempX3][1].posY / Tiles.tileHeight, 0);

                                                cells[tempX3][2].quantity = 13;
                                                cells[tempX3][2].ttl = 0;
                                                cells[tempX3][2].itemId = -1;
                                                cells[tempX3][2].collected = true;
                                                clearTileBits(cells[tempX3][2].posX / Tiles.tileWidth, cells[tempX3][2].posY / Tiles.tileHeight, 0);
                                                break;
                                        }
                                        break;
                                    case 5:
                                        switch (tempY3) {
                                            case 11:
                                                cells[tempX3][1].quantity = 13;
                                                cells[tempX3][1].ttl = 0;
                                                cells[tempX3][1].itemId = -1;
                                                cells[tempX3][1].collected = true;
                                                clearTileBits(cells[tempX3][1].posX / Tiles.tileWidth, cells[tempX3][1].posY / Tiles.tileHeight, 0);
                                                break;
                                            case 12:
                                                cells[tempX3][2].quantity = 13;
                                                cells[tempX3][2].ttl = 0;
                                                cells[tempX3][2].itemId = -1;
                                                cells[tempX3][2].collected = true;
                                                clearTileBits(cells[tempX3][2].posX / Tiles.tileWidth, cells[tempX3][2].posY / Tiles.tileHeight, 0);
                                                break;
                                        }
                                        break;
                                }

                                item.itemId = 8;
                                break;
                            // Id 9 reacts on levels 1 and 3 to 9, then becomes 10; most cases
                            // clear one column with animation 9.
                            case 9:
                                int tempX4 = layer;
                                int tempY4 = cell;
                                switch(Game.levelIndex){
                                    case 1:
                                        switch (tempY4){
                                            case 8:
                                                cells[tempX4][5].quantity = 9;
                                                cells[tempX4][5].itemId = -1;
                                                cells[tempX4][5].ttl = 0;
                                                cells[tempX4][5].collected = true;
                                                clearTileBits(cells[tempX4][5].posX / Tiles.tileWidth, cells[tempX4][5].posY / Tiles.tileHeight, 0);
                                                break;
                                        }
                                        break;
                                    case 3:
                                        switch (tempY4){
                                            case 8:
                                                cells[tempX4][3].quantity = 9;
                                                cells[tempX4][3].ttl = 0;
                                                cells[tempX4][3].itemId = -1;
                                                cells[tempX4][3].collected = true;
                                                clearTileBits(cells[tempX4][3].posX / Tiles.tileWidth, cells[tempX4][3].posY / Tiles.tileHeight, 0);
                                                break;
                                        }
                                        break;
                                    case 5:
                                        switch (tempY4){
                                            case 14:
                                                cells[tempX4][7].quantity = 9;
                                                cells[tempX4][7].ttl = 0;
                                                cells[tempX4][7].itemId = -1;
                                                cells[tempX4][7].collected = true;
                                                clearTileBits(cells[tempX4][7].posX / Tiles.tileWidth, cells[tempX4][7].posY / Tiles.tileHeight, 0);
                                                break;
                                        }
                                        break;
                                    // Level 6 has four trigger cells: 15, 14 and 16 each clear one
                                    // column, and 13 clears cell 2 and also changes cell 6.
                                    case 6:
                                        switch (tempY4){
                                            case 15:
                                                cells[tempX4][4].quantity = 9;
                                                cells[tempX4][4].itemId = -1;
                                                cells[tempX4][4].ttl = 0;
                                                cells[tempX4][4].collected = true;
                                                clearTileBits(cells[tempX4][4].posX / Tiles.tileWidth, cells[tempX4][4].posY / Tiles.tileHeight, 0);
                                                break;
                                            case 14:
                                                cells[tempX4][3].quantity = 9;
                                                cells[tempX4][3].itemId = -1;
                                                cells[tempX4][3].ttl = 0;
                                                cells[tempX4][3].collected = true;
                                                clearTileBits(cells[tempX4][3].posX / Tiles.tileWidth, cells[tempX4][3].posY / Tiles.tileHeight, 0);
                                                break;
                                            case 13:
                                                cells[tempX4][2].quantity = 9;
                                                cells[tempX4][2].itemId = -1;
                                                cells[tempX4][2].ttl = 0;
                                                cells[tempX4][2].collected = true;
                                                clearTileBits(cells[tempX4][2].posX / Tiles.tileWidth, cells[tempX4][2].posY / Tiles.tileHeight, 0);

                                                // Cell 6 gets animation 10, and the row at its
                                                // current tile position is set. This is the row
                                                // loadLevel cleared for cell 6 on level 6, as long
                                                // as that cell has not moved since.
                                                cells[0][6].quantity = 10;
                                                cells[tempX4][6].itemId = -1;
                                                cells[tempX4][6].ttl = 0;
                                                cells[tempX4][6].collected = true;
                                                setTileBits(cells[0][6].posX / Tiles.tileWidth, cells[0][6].posY / Tiles.tileHeight, 1);
                                                break;
                                            case 16:
                                                cells[tempX4][5].quantity = 9;
                                                cells[tempX4][5].itemId = -1;
                                                cells[tempX4][5].ttl = 0;
                                                cells[tempX4][5].collected = true;
                                                clearTileBits(cells[tempX4][5].posX / Tiles.tileWidth, cells[tempX4][5].posY / Tiles.tileHeight, 0);
                                                break;
                                        }
                                        break;
                                    // Level 7: cell 10 plays animation 8 on cell 3 with column
                                    // bits set, marks the first slot done and sends message 10;
                                    // cell 9 clears the column of cell 2.
                                    case 7:
                                        switch (tempY4){
                                            case 10:
                                                cells[tempX4][3].quantity = 8;
                                                cells[tempX4][3].ttl = 0;
                                                cells[tempX4][3].itemId = -1;
                                                cells[tempX4][3].collected = true;
                                                setTileBits(cells[tempX4][3].posX / Tiles.tileWidth, cells[tempX4][3].posY / Tiles.tileHeight, 0);
                                                game.levelController.slots[0].done = true;
                                                Game.gameState = 9;
                                                GameScreen.setPhase((byte)2);
                                                messageIndex = 10;
                                                Game.setSurfaceMode(GameScreen.board.surface, 1);
                                                GameScreen.sendMessage(Game.messages[messageIndex].getBytes());
                                                break;
                                            case 9:
                                                cells[tempX4][2].quantity = 9;
                                                cells[tempX4][2].ttl = 0;
                                                cells[tempX4][2].itemId = -1;
                                                cells[tempX4][2].collected = true;
                                                clearTileBits(cells[tempX4][2].posX / Tiles.tileWidth, cells[tempX4][2].posY / Tiles.tileHeight, 0);
                                                break;
                                        }
                                        break;
                                    case 8:
                                        switch (tempY4){
                                            case 5:
                                                cells[tempX4][1].quantity = 9;
                                                cells[tempX4][1].ttl = 0;
                                                cells[tempX4][1].itemId = -1;
                                                cells[tempX4][1].collected = true;
                                                clearTileBits(cells[tempX4][1].posX / Tiles.tileWidth, cells[tempX4][1].posY / Tiles.tileHeight, 0);
                                                break;
                                        }
                                        break;
                                    // Level 9: cell 15 clears cell 3 and sets cell 4 with
                                    // animation 8. Cell 14 clears cell 2 and sets the row at cell
                                    // 9, the cell whose row loadLevel cleared for level 9.
                                    case 9:
                                        switch (tempY4){
                                            case 15:
                                                cells[tempX4][3].quantity = 9;
                                                cells[tempX4][3].ttl = 0;
                                                cells[tempX4][3].itemId = -1;
                                                cells[tempX4][3].collected = true;
                                                clearTileBits(cells[tempX4][3].posX / Tiles.tileWidth, cells[tempX4][3].posY / Tiles.tileHeight, 0);

                                                cells[tempX4][4].quantity = 8;
                                                cells[tempX4][4].ttl = 0;
                                                cells[tempX4][4].itemId = -1;
                                                cells[tempX4][4].collected = true;
                                                setTileBits(cells[tempX4][4].posX / Tiles.tileWidth, cells[tempX4][4].posY / Tiles.tileHeight, 0);
                                                break;
                                            case 14:
                                                cells[tempX4][2].quantity = 9;
                                                cells[tempX4][2].ttl = 0;
                                                cells[tempX4][2].itemId = -1;
                                                cells[tempX4][2].collected = true;
                                                clearTileBits(cells[tempX4][2].posX / Tiles.tileWidth, cells[tempX4][2].posY / Tiles.tileHeight, 0);

                                                cells[tempX4][9].quantity = 10;
                                                cells[tempX4][9].ttl = 0;
                                                cells[tempX4][9].itemId = -1;
                                                cells[tempX4][9].collected = true;
                                                setTileBits(cells[tempX4][9].posX / Tiles.tileWidth, cells[tempX4][9].posY / Tiles.tileHeight, 1);
                                                break;
                                        }
                                        break;
                                }
                                item.itemId = 10;
                                break;
                        }
                        // Quantity 16 reacts only when the player's action is 8. handled is
                        // already true there, so the tile probe above did not cancel the contact.
                        switch (quantity) {
                            case 16:
                                if (game.player.state.action == 8) {
                                    byte quantityOriginal7 = quantity;
                                    int cellOriginal7 = cell;
                                    Item itemOriginal7 = item;
                                    int collectedOriginal;
                                    // Stores this cell's index as a key in the level controller
                                    // and releases the active slot. Only then does it ask whether
                                    // the index matches, keeping the result in Game.lastHint.
                                    game.levelController.storeKey((short) (collectedOriginal = cellOriginal7));
                                    game.levelController.releaseSlot(LevelController.activeSlot);
                                    Game.lastHint = game.levelController.matchesKey(collectedOriginal);
                                    // The hint box sits at the cell, as wide as frame 0 of its
                                    // animation and 10 pixels tall; the message timer restarts at
                                    // 0.
                                    game.hintBox.x = itemOriginal7.posX;
                                    game.hintBox.y = itemOriginal7.posY;
                                    game.hintBox.width = levelData.levels[quantityOriginal7].frames[0].width;
                                    game.hintBox.height = 10;
                                    Game.hasMessage = true;
                                    Game.messageIndex = 0;
                                    Game.messageTimer = 0L;
                                    // The cell switches to animation 17, which render holds on its
                                    // last frame, and its quantity is no longer 16, so it reacts
                                    // only once.
                                    item.itemId = -1;
                                    item.quantity = 17;
                                    item.ttl = 0;
                                    // On level 0 this latches step 5, so updateTriggers starts its
                                    // countdown.
                                    if(Game.levelIndex == 0 && !triggered[5]){
                                        triggered[5] = true;
                                    }
                                }
                                break;
                        }
                    }
                    this.cells[layer][cell] = item;
                }
                cell --;
            }
        }
    }

    /**
     * Advances the level-0 sequence by one call. It reads cells 3 to 11 of layer 0, so it needs
     * the level-0 layout. Steps 0 to 3 latch here from the player's position or a block's redraw
     * state.
     */
    public final void updateTriggers(){
        // y + height is the player's bottom edge. A step latches when that edge is above the top
        // of its cell, at a smaller y. Example: y 100, height 20 and cell posY 130 give 120 < 130,
        // so the step latches.
        int y = game.player.state.position.y;
        int height = game.player.state.position.height;


        if(y + height < cells[0][3].posY && !triggered[0]){
            triggered[0] = true;
        }
        if(y + height < cells[0][5].posY && !triggered[1]){
            triggered[1] = true;
        }
        if(y + height < cells[0][6].posY && !triggered[2]){
            triggered[2] = true;
        }
        // Step 3 latches once sprite 1 of game.blocks no longer needs a redraw.
        if(!game.blocks.sprites[1].needsRedraw && !triggered[3]){
            triggered[3] = true;
        }

        // Each latched step counts its timer down by one per call; at 0 it hides its cells and
        // changes flags of other steps. The timer then stays at 0, so this happens once per reset.
        // A step latched earlier in the same call also counts down in that call, so with the start
        // value 5, the cells hide on the fifth call, counting that one.
        if(triggered[0]){
            if(timers[0] > 0){
                timers[0]--;
                if(timers[0] <= 0){
                    cells[0][3].collected = false;
                    cells[0][4].collected = false;
                }
            }
        }
        if(triggered[1]){
            if(timers[1] > 0){
                timers[1]--;
                if(timers[1] <= 0) {
                    // Ending step 1 enables step 2, which loadLevel has already enabled for level
                    // 0.
                    cells[0][5].collected = false;
                    enabledFlags[2] = true;
                }
            }
        }
        if(triggered[2]){
            if(timers[2] > 0){
                timers[2]--;
                if(timers[2] <= 0) {
                    cells[0][6].collected = false;
                    enabledFlags[3] = true;
                }
            }
        }
        if(triggered[3]){
            if(timers[3] > 0){
                timers[3]--;
                if(timers[3] <= 0) {
                    cells[0][7].collected = false;
                    enabledFlags[4] = true;
                }
            }
        }

        if(triggered[4]){
            if(timers[4] > 0){
                timers[4]--;
                if(timers[4] <= 0) {
                    cells[0][9].collected = false;
                    enabledFlags[6] = true;
                }
            }
        }
        // Step 6 ends by enabling steps 5 and 7; when their own countdowns end, they hide cells 8
        // and 11 and disable themselves again.
        if(triggered[6]){
            if(timers[6] > 0){
                timers[6]--;
                if(timers[6] <= 0) {
                    cells[0][10].collected = false;
                    enabledFlags[5] = true;
                    enabledFlags[7] = true;
                }
            }
        }
        // Step 5 is checked after step 6, so both can take effect in the same call.
        if(triggered[5]){
            if(timers[5] > 0){
                timers[5]--;
                if(timers[5] <= 0) {
                    cells[0][8].collected = false;
                    enabledFlags[5] = false;
                }
            }
        }
        if(triggered[7]){
            if(timers[7] > 0){
                timers[7]--;
                if(timers[7] <= 0) {
                    cells[0][11].collected = false;
                    enabledFlags[7] = false;
                }
            }
        }
    }

    /**
     * Reactivates, on every call, the cells of each enabled step that has not yet latched, undoing
     * any hide. Once a step latches, this stops, and updateTriggers hides its cells when the
     * countdown ends. Steps map to cells as in updateTriggers: step 0 to cells 3 and 4, steps 1 to
     * 3 to cells 5 to 7, step 4 to cell 9, step 5 to cell 8, and steps 6 and 7 to cells 10 and 11.
     */
    public  final void updateHints(){
        if(enabledFlags[0] && !triggered[0]){
            cells[0][3].collected = true;
            cells[0][4].collected = true;
        }
        if(enabledFlags[1] && !triggered[1]){
            cells[0][5].collected = true;
        }
        if(enabledFlags[2] && !triggered[2]){
            cells[0][6].collected = true;
        }
        if(enabledFlags[3] && !triggered[3]){
            cells[0][7].collected = true;
        }
        if(enabledFlags[4] && !triggered[4]){
            cells[0][9].collected = true;
        }

        if(enabledFlags[5] && !triggered[5]){
            cells[0][8].collected = true;
        }

        if(enabledFlags[6] && !triggered[6]){
            cells[0][10].collected = true;
        }

        if(enabledFlags[7] && !triggered[7]){
            cells[0][11].collected = true;
        }
    }
}
