/*
 * Runs the in-level screen of a side-scrolling game on the lcdui Graphics API: it loads a level in
 * numbered stages, updates and draws play each frame, and sends key events to the player, the
 * pause menu, message boards or the level list. render drives everything. While game.loading is
 * set, each frame it calls initScreen, reloadScreen or the cutscene setup once and then advances
 * Game.stage. After loading it updates the player, map, HUD and camera and paints the scene.
 * Static fields in Game (gameState, stage, mode, levelIndex, camera position, fade counters)
 * choose which branch of render, onKeyPressed, processTransition and handleBack runs.
 * releaseResources tears down what the staged loaders built and nulls the references, so the null
 * checks elsewhere skip them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the screen-local camera, menu and HUD layout state; most gameplay objects live on the
 * shared Game context and are reached through the game field.
 */
public final class GameScreen extends GameObject
{
    /**
     * Shared context cast from the inherited context field; player, hud, mapLayer, blocks,
     * enemies, dataLoader and levelController are all created on it by initScreen and cleared by
     * releaseResources.
     */
    private Game game;
    /**
     * One list serves every menu page: pages 0 to 3 form the pause menu and page 4 is the level
     * list. It is allocated with five items at load stage 13, so selectLevel and onKeyPressed must
     * not run before that stage.
     */
    private static ItemList menu;
    /**
     * Index of the menu page currently built by selectLevel; it is -1 after an out-of-range
     * request.
     */
    private int selectedIndex;
    /**
     * Page that was shown before the last change of page; pages 1 and 3 use it as their initial
     * selection.
     */
    private int previousIndex;
    /**
     * When true, the pause menu is open: key presses go to the menu branch of onKeyPressed, render
     * skips the player update and paints the menu over the frozen scene.
     */
    public static boolean inGame;
    /**
     * Size of the backdrop rectangle that render centres behind the menu; selectLevel sets it for
     * each page.
     */
    private int contentWidth = 0;
    private int contentHeight = 0;
    /**
     * Camera position stored when look mode (gameState 1) starts, so that handleBack can put the
     * camera back.
     */
    private int savedCameraX = 0;
    private int savedCameraY = 0;
    /**
     * Small image loaded at stage 2 and drawn in the bottom-right corner during normal play.
     */
    private static ImageBuffer spinner;
    /**
     * Background fill colour for every frame; stage 10 (stage 9 on levels 3 and 9) copies one of
     * the four panel colours into it.
     */
    private int titleIndex;
    private int panelColorTop = -16113317;
    private int panelColorMid = -15134638;
    private int panelColorBottom = -16777216;
    private int panelColorAccent = -14740187;
    /**
     * Horizontal follow thresholds, in screen pixels, set by initSizes. cameraMaxX is used when
     * the player faces direction 0 and cameraMinX for the other direction.
     */
    public static short cameraMaxX;
    private static short cameraMinX;
    /**
     * Vertical follow thresholds: cameraMinY is the top margin, and cameraMaxY is the bottom line
     * that eases toward cameraTargetY.
     */
    private static short cameraMinY;
    public static short cameraMaxY;
    /**
     * Pixels the camera moves per frame once the player is 10 or more pixels past a threshold. It
     * starts at 0, speeds up by 2 when the gap exceeds 15, decays by 1 per frame above 10, and
     * clampCameraX sets it back to 10 whenever the camera hits a map edge.
     */
    private static short cameraPanSpeed;
    private short cameraTargetY;
    public static ImageBuffer overlaySprite;
    public static Board board;
    private static BoardLayer boardLayer;
    private static BoardRenderer boardRenderer;
    /**
     * Screen rectangle of the message board; initLayout and setPhase both recompute it the same
     * way.
     */
    private static Rect boardRegion = new Rect();
    /**
     * Follow-up action run when a board message ends: 3 runs sendSelection, and 2 on levels 2 and
     * 5 chains one more message. setPhase overwrites it, so a chained message replaces the earlier
     * command.
     */
    private static byte pendingCommand;
    /**
     * Level geometry loaded at stage 7 and painted first each frame; releaseResources calls the
     * static Config.release when it is non-null.
     */
    private Config levelMap;
    /**
     * Created only in mode 2 at stage 3; while gameState is 8 it receives the key presses and
     * supplies the texts render shows.
     */
    private MessageScreen cutscene;
    private static byte panelMargin = 3;
    private static byte boardPad = 3;
    /**
     * Geometry of the two HUD bars drawHud paints: health at (barX1, barY1) with width barWidth,
     * energy at (barX2, barY2) with width barWidth2, both barHeight tall.
     */
    private short barX1 = 36;
    private short barY1 = 3;
    private short barWidth = 64;
    private short barHeight = 3;
    private short barX2 = 41;
    private short barY2 = 8;
    private short barWidth2 = 54;
    private short infoX = 107;
    /**
     * Each bar is painted as barSegments horizontal strips of barHeight/barSegments pixels, so 3/3
     * gives three 1-pixel strips.
     */
    private byte barSegments = 3;
    /**
     * Boss bar centred at the bottom: x is a quarter of the screen width and the width is half of
     * it. On a 128-pixel screen that is x 32, width 64, y screenHeight-8.
     */
    private int healthBarX = (Game.screenWidth >> 1) - (Game.screenWidth >> 2);
    private short healthBarY = (short)(Game.screenHeight - 8);
    private short healthBarWidth = (short)(Game.screenWidth >> 1);
    /**
     * Vertical lift of the progress text in drawProgress; drawFade sets it while gameState is 5.
     */
    private int textOffset;
    /**
     * Number of characters drawProgress has revealed so far; drawFade sets it back to 0 for
     * gameState 5.
     */
    private byte textPosition = 0;

    /**
     * Sets inherited GameObject settings and keeps the context as a Game. No level resources are
     * loaded here; that happens in render through initScreen.
     */
    public GameScreen(){
        settings.muted=true;
        settings.timeLimit=70;
        settings.locked=false;
        game = ((Game)context);
    }
    
    /**
     * Opening with b true while the menu is closed, and gameState is 0, 1, 6 or 9, shows pause
     * page 0. The timer is reset on every call, including b false.
     */
    public final void setVisible(boolean b)
    {
        if(b && !inGame && (Game.gameState==1||Game.gameState==0||Game.gameState==6||Game.gameState==9))
        {
            // In look mode the movement flags pan the camera in render, so they are cleared to
            // stop the pan from continuing under the menu.
            if(Game.gameState==1)
            {
                game.player.movingLeft = false;
                game.player.movingRight = false;
                game.player.attackPressed = false;
                game.player.jumpPressed = false;
            }
            inGame=true;
            selectLevel(0, true);
        }
        
        Game.timer.reset();
    }

    /**
     * Clears per-level flags before a level starts or restarts. Only level 0 turns both map hints
     * on.
     */
    private static void resetFlags() {
        Game.exitOpen = false;
        MapLayer.triggerHint1 = false;
        MapLayer.triggerHint2 = false;
        if (Game.levelIndex == 0) {
            MapLayer.triggerHint1 = true;
            MapLayer.triggerHint2 = true;
        }

        Game.fadeStep = 0;
        Game.messageFlag = false;
    }

    /**
     * Builds a new message board along the bottom, above the footer, with a 2-pixel side margin.
     * On a 128-pixel-wide screen the width is 124. It must run (stage 16, or stage 14 on reload)
     * before setPhase or sendMessage, which use board, boardLayer and boardRenderer without a null
     * check.
     */
    private static void initLayout() {
        boardRegion.x = 2;
        boardRegion.width = Game.screenWidth - 2 * boardRegion.x;
        boardRegion.height = Game.measure(boardPad) - 1;
        boardRegion.y = Game.screenHeight - boardRegion.height - Game.footerHeight - boardPad;
        board = new Board(boardRegion);
        boardLayer = new BoardLayer();
        boardRenderer = new BoardRenderer();
        Game.setLayerArea(board.surface,boardRegion);
    }

    /**
     * Records the follow-up command and recomputes the board rectangle, reusing the existing board
     * instead of building a new one as initLayout does.
     */
    public static void setPhase(byte b) {
        pendingCommand = b;
        boardRegion.x = 2;
        boardRegion.width = Game.screenWidth - 2 * boardRegion.x;
        boardRegion.height = Game.measure(boardPad) - 1;
        boardRegion.y = Game.screenHeight - boardRegion.height - Game.footerHeight - boardPad;
        Game.setLayerArea(board.surface,boardRegion);
    }

    /**
     * Puts bArray on the board with the board renderer and layer. Alignment 160 is used while the
     * text runs over more than one page; otherwise it is switched to 162 and the layer is added
     * again, so the final alignment is the one in effect.
     */
    public static void sendMessage(byte[] bArray)
    {
        board.surface.addRenderer(boardRenderer);
        boardRenderer.fontId = 1;
        boardRenderer.textColor = -1;
        boardRenderer.backColor = -16777216;
        board.surface.setRenderer(boardRenderer);
        board.setLayer(boardLayer);
        boardLayer.align = 160;
        boardLayer.scrollBarWidth = -1;
        boardLayer.trackColor = 0;
        boardLayer.thumbColor = 0;
        boardLayer.clip = false;
        boardLayer.flip = false;
        boardLayer.height = boardRegion.height;
        board.addLayer(boardLayer);
        board.setContent(bArray);
        if (!board.hasMorePages()) {
            boardLayer.align = 162;
        }

        board.addLayer(boardLayer);
    }

    /**
     * One loading stage per call: render calls it each frame with Game.stage raised by one, so
     * each resource is built on its own frame. Stage 1 frees the previous level and makes the
     * player, 2 loads the spinner and 3 the blocks. Stages 5 to 11 build the per-level HUD,
     * overlay, map, layer data, enemy list, messages and controller. Stage 13 builds the menu, 14
     * clears the fade and 16 loads icons and the board. Stages 4, 12 and 15 do nothing here and
     * only advance the loading percentage.
     */
    private void initScreen()
    {
        if(Game.stage==1)
        {
            // Drops sound clip 0 if it is present, before the previous level's objects are
            // released.
            if (GameScreen2.getInstance().sound.hasClip(0)) {
                GameScreen2.getInstance().sound.remove(0);
            }
            // Everything from a previous level goes first, so the stages below always start from
            // null references.
            releaseResources();
            levelMap = new Config();
            initSizes();
            resetFlags();
            game.player = new PlayerController(game);
            game.player.init();
        }

        if(Game.stage==2)
        {
            spinner = new ImageBuffer();
            spinner.load(5120);
        }

        if(Game.stage==3)
        {
            game.blocks = new LevelObjects(game);
            game.blocks.initialize();
        }
        
        
        // Each case follows the same stage plan with its own resource ids and start tile. Levels 0
        // and 9 never create game.enemies, so it stays null and the enemy drawing and carry checks
        // are skipped. Level 3 swaps stages 9 and 10 for messages and enemies, and level 9 loads
        // its messages at stage 9.
        switch(Game.levelIndex)
        {
            case 0:
                if(Game.stage==5)
                {
                    game.hud = new Hud(game);
                    // The enemy table passed to hud.load differs per level; setLevel gives the HUD
                    // the current level index.
                    game.hud.load(StringTable.ENEMIES_0);
                    game.hud.setLevel((byte)Game.levelIndex);
                }
                if (Game.stage == 6) {
                    overlaySprite = new ImageBuffer();
                    overlaySprite.load(LevelTable.imageIds[Game.levelIndex]);
                }
                if(Game.stage==7)
                {
                    // The two-argument setStart values differ per level and give the player's
                    // starting position for this map.
                    levelMap.loadLevel(14337);
                    Game.setStart((short)2, (short)44);
                }
                if(Game.stage==8)
                {
                    game.dataLoader = new LevelData();
                    game.mapLayer = new MapLayer(game, game.dataLoader);
                    game.mapLayer.loadLevel(14339);
                    game.dataLoader.load(game.mapLayer);
                }
    
                if(Game.stage==10)
                {
                    // Allocates exactly as many message slots as the table holds and fills them;
                    // processTransition and handleBack later index this array by
                    // MapLayer.messageIndex.
                    Game.messages=new String[Game.countStrings(StringTable.MESSAGES_0)];
                    Game.loadStrings(StringTable.MESSAGES_0, Game.messages);
                    titleIndex=panelColorTop;
                }
    
                if(Game.stage==11)
                {
                    game.levelController = new LevelController(game);
                    game.levelController.start();
                }
    
                break;
            case 1:
                if(Game.stage==5)
                {
                    game.hud = new Hud(game);
                    game.hud.load(StringTable.ENEMIES_1);
                    game.hud.setLevel((byte)Game.levelIndex);
                }
                if (Game.stage == 6) {
                    overlaySprite = new ImageBuffer();
                    overlaySprite.load(LevelTable.imageIds[Game.levelIndex]);
                }

                if(Game.stage==7)
                {
                    levelMap.loadLevel(15361);
                    Game.setStart((short)2, (short)34);
                }
                if(Game.stage==8)
                {
                    game.dataLoader = new LevelData();
                    game.mapLayer = new MapLayer(game, game.dataLoader);
                    game.mapLayer.loadLevel(15362);
                    game.dataLoader.load(game.mapLayer);
                }
                if(Game.stage==9)
                {
                    game.enemies = new ItemList2(game);
                    game.enemies.init();
                }
                if(Game.stage==10)
                {
                    Game.messages=new String[Game.countStrings(StringTable.MESSAGES_1)];
                    Game.loadStrings(StringTable.MESSAGES_1, Game.messages);
                    titleIndex=panelColorTop;
                }
    
                if(Game.stage==11)
                {
                    game.levelController = new LevelController(game);
                    game.levelController.start();
                }
    
                break;
            case 2:
                if(Game.stage==5)
                {
                    game.hud = new Hud(game);
                    game.hud.load(StringTable.ENEMIES_2);
                    game.hud.setLevel((byte)Game.levelIndex);
                }
                if (Game.stage == 6) {
                    overlaySprite = new ImageBuffer();
                    overlaySprite.load(LevelTable.imageIds[Game.levelIndex]);
                }

                if(Game.stage==7)
                {
                    levelMap.loadLevel(16385);
                    Game.setStart((short)15, (short)31);
                }
                if(Game.stage==8)
                {
                    game.dataLoader = new LevelData();
                    game.mapLayer = new MapLayer(game, game.dataLoader);
                    game.mapLayer.loadLevel(16386);
                    game.dataLoader.load(game.mapLayer);
                }
                if(Game.stage==9)
                {
                    game.enemies = new ItemList2(game);
                    game.enemies.init();
                }
                if(Game.stage==10)
                {
                    Game.messages=new String[Game.countStrings(StringTable.MESSAGES_2)];
                    Game.loadStrings(StringTable.MESSAGES_2, Game.messages);
                    titleIndex=panelColorTop;
                }
    
                if(Game.stage==11)
                {
                    game.levelController = new LevelController(game);
                    game.levelController.start();
                }
    
                break;
            case 3:
                if(Game.stage==5)
                {
                    game.hud = new Hud(game);
                    game.hud.load(StringTable.ENEMIES_3);
                    game.hud.setLevel((byte)Game.levelIndex);
                }
                if (Game.stage == 6) {
                    overlaySprite = new ImageBuffer();
                    overlaySprite.load(LevelTable.imageIds[Game.levelIndex]);
                }

                if(Game.stage==7)
                {
                    levelMap.loadLevel(17409);
                    Game.setStart((short)2, (short)28);
                }
                if(Game.stage==8)
                {
                    game.dataLoader = new LevelData();
                    game.mapLayer = new MapLayer(game, game.dataLoader);
                    game.mapLayer.loadLevel(17410);
                    game.dataLoader.load(game.mapLayer);
                }

                if(Game.stage==9)
                {
                    Game.messages=new String[Game.countStrings(StringTable.MESSAGES_3)];
                    Game.loadStrings(StringTable.MESSAGES_3, Game.messages);
                    titleIndex=panelColorMid;
                }

                if(Game.stage==10)
                {
                    game.enemies = new ItemList2(game);
                    game.enemies.init();
                }
                if(Game.stage==11)
                {
                    game.levelController = new LevelController(game);
                    game.levelController.start();
                }
    
                break;
            case 4:
                if(Game.stage==5)
                {
                    game.hud = new Hud(game);
                    game.hud.load(StringTable.ENEMIES_4);
                    game.hud.setLevel((byte)Game.levelIndex);
                }
                // Levels 4 and 5 load a fixed overlay image id instead of looking it up in
                // LevelTable.imageIds.
                if (Game.stage == 6) {
                    (overlaySprite = new ImageBuffer()).load(3075);
                }

                if(Game.stage==7)
                {
                    levelMap.loadLevel(18433);
                    Game.setStart((short)3, (short)61);
                }
                if(Game.stage==8)
                {
                    game.dataLoader = new LevelData();
                    game.mapLayer = new MapLayer(game, game.dataLoader);
                    game.mapLayer.loadLevel(18434);
                    game.dataLoader.load(game.mapLayer);
                }
                if(Game.stage==9)
                {
                    game.enemies = new ItemList2(game);
                    game.enemies.init();
                }
                if(Game.stage==10)
                {
                    Game.messages=new String[Game.countStrings(StringTable.MESSAGES_4)];
                    Game.loadStrings(StringTable.MESSAGES_4, Game.messages);
                    titleIndex=panelColorMid;
                }
    
                if(Game.stage==11)
                {
                    game.levelController = new LevelController(game);
                    game.levelController.start();
                }
    
                break;
            case 5:
                if(Game.stage==5)
                {
                    game.hud = new Hud(game);
                    game.hud.load(StringTable.ENEMIES_5);
                    game.hud.setLevel((byte)Game.levelIndex);
                }
                if (Game.stage == 6) {
                    (overlaySprite = new ImageBuffer()).load(3075);
                }

                if(Game.stage==7)
                {
                    levelMap.loadLevel(19457);
                    Game.setStart((short)1, (short)57);
                }
                if(Game.stage==8)
                {
                    game.dataLoader = new LevelData();
                    game.mapLayer = new MapLayer(game, game.dataLoader);
                    game.mapLayer.loadLevel(19458);
                    game.dataLoader.load(game.mapLayer);
                }

                if(Game.stage==9)
                {
                    game.enemies = new ItemList2(game);
                    game.enemies.init();
                }
                if(Game.stage==10)
                {
                    Game.messages=new String[Game.countStrings(StringTable.MESSAGES_5)];
                    Game.loadStrings(StringTable.MESSAGES_5, Game.messages);
                    titleIndex=panelColorMid;
                }
 
                if(Game.stage==11)
                {
                    game.levelController = new LevelController(game);
                    game.levelController.start();
                }
    
                break;
            case 6:
                if(Game.stage==5)
                {
                    game.hud = new Hud(game);
                    game.hud.load(StringTable.ENEMIES_6);
                    game.hud.setLevel((byte)Game.levelIndex);
                }
                if (Game.stage == 6) {
                    overlaySprite = new ImageBuffer();
                    overlaySprite.load(LevelTable.imageIds[Game.levelIndex]);
                }
                if(Game.stage==7)
                {
                    levelMap.loadLevel(20481);
                    Game.setStart((short)2, (short)35);
                }
                if(Game.stage==8)
                {
                    game.dataLoader = new LevelData();
                    game.mapLayer = new MapLayer(game, game.dataLoader);
                    game.mapLayer.loadLevel(20482);
                    game.dataLoader.load(game.mapLayer);
                }

                if(Game.stage==9)
                {
                    game.enemies = new ItemList2(game);
                    game.enemies.init();
                }
                if(Game.stage==10)
                {
                    Game.messages=new String[Game.countStrings(StringTable.MESSAGES_6)];
                    Game.loadStrings(StringTable.MESSAGES_6, Game.messages);
                    titleIndex=panelColorAccent;
                }
    
                if(Game.stage==11)
                {
                    game.levelController = new LevelController(game);
                    game.levelController.start();
                }
    
                break;
            case 7:
                if(Game.stage==5)
                {
                    game.hud = new Hud(game);
                    game.hud.load(StringTable.ENEMIES_7);
                    game.hud.setLevel((byte)Game.levelIndex);
                }
                if (Game.stage == 6) {
                    overlaySprite = new ImageBuffer();
                    overlaySprite.load(LevelTable.imageIds[Game.levelIndex]);
                }

                if(Game.stage==7)
                {
                    levelMap.loadLevel(21505);
                    Game.setStart((short)2, (short)26);
                }
                if(Game.stage==8)
                {
                    game.dataLoader = new LevelData();
                    game.mapLayer = new MapLayer(game, game.dataLoader);
                    game.mapLayer.loadLevel(21506);
                    game.dataLoader.load(game.mapLayer);
                }

                if(Game.stage==9)
                {
                    game.enemies = new ItemList2(game);
                    game.enemies.init();
                }
                if(Game.stage==10)
                {
                    Game.messages=new String[Game.countStrings(StringTable.MESSAGES_7)];
                    Game.loadStrings(StringTable.MESSAGES_7, Game.messages);
                    titleIndex=panelColorAccent;
                }
    
                if(Game.stage==11)
                {
                    game.levelController = new LevelController(game);
                    game.levelController.start();
                }
    
                break;
            case 8:
                if(Game.stage==5)
                {
                    game.hud = new Hud(game);
                    game.hud.load(StringTable.ENEMIES_8);
                    game.hud.setLevel((byte)Game.levelIndex);
                }
                if (Game.stage == 6) {
                    overlaySprite = new ImageBuffer();
                    overlaySprite.load(LevelTable.imageIds[Game.levelIndex]);
                }

                if(Game.stage==7)
                {
                    levelMap.loadLevel(22529);
                    Game.setStart((short)81, (short)27);
                }
                if(Game.stage==8)
                {
                    game.dataLoader = new LevelData();
                    game.mapLayer = new MapLayer(game, game.dataLoader);
                    game.mapLayer.loadLevel(22530);
                    game.dataLoader.load(game.mapLayer);
                }

                if(Game.stage==9)
                {
                    game.enemies = new ItemList2(game);
                    game.enemies.init();
                }
                if(Game.stage==10)
                {
                    Game.messages=new String[Game.countStrings(StringTable.MESSAGES_8)];
                    Game.loadStrings(StringTable.MESSAGES_8, Game.messages);
                    titleIndex=panelColorBottom;
                }
    
                if(Game.stage==11)
                {
                    game.levelController = new LevelController(game);
                    game.levelController.start();
                }
    
                break;
            case 9:
                if(Game.stage==5)
                {
                    game.hud = new Hud(game);
                    game.hud.load(StringTable.ENEMIES_9);
                    game.hud.setLevel((byte)Game.levelIndex);
                }
                if (Game.stage == 6) {
                    overlaySprite = new ImageBuffer();
                    overlaySprite.load(LevelTable.imageIds[Game.levelIndex]);
                }

                if(Game.stage==7)
                {
                    levelMap.loadLevel(23553);
                    Game.setStart((short)76, (short)18);
                }
                if(Game.stage==8)
                {
                    game.dataLoader = new LevelData();
                    game.mapLayer = new MapLayer(game, game.dataLoader);
                    game.mapLayer.loadLevel(23554);
                    game.dataLoader.load(game.mapLayer);
                }

                if(Game.stage==9)
                {
                    Game.messages=new String[Game.countStrings(StringTable.MESSAGES_9)];
                    Game.loadStrings(StringTable.MESSAGES_9, Game.messages);
                    titleIndex=panelColorBottom;
                }
    
                if(Game.stage==11)
                {
                    game.levelController = new LevelController(game);
                    game.levelController.start();
                }
    
                break;
            default:
                break;
        }
        
        // The menu is built only now, and selectLevel(0, true) prebuilds page 0. Key handling that
        // touches menu must therefore wait until loading has passed this stage.
        if(Game.stage==13)
        {
            menu = new ItemList();
            menu.allocate(5);
            selectLevel(0, true);
        }

        if (Game.stage == 14) {
            Game.fadeDone = false;
            Game.fadeStep = 0;
        }

        // The icon image is loaded only when absent, since releaseResources clears it; drawHud
        // draws it every frame.
        if(Game.stage==16)
        {
            if (Game.iconBuffer == null) {
                Game.iconBuffer = new ImageBuffer();
                Game.iconBuffer.load(5121);
            }
            initLayout();
            ResourcePack.reset();
        }

        // Every stage ends with gameState 0, so play resumes in the normal state once loading
        // completes.
        Game.gameState = 0;
    }

    /**
     * Mode 1 loader, used to restart the current level: it keeps the objects initScreen built and
     * resets or reloads them stage by stage. It assumes hud, mapLayer, player, blocks and
     * levelController already exist from an earlier mode-0 load.
     */
    private void reloadScreen()
    {
        if(Game.stage==1)
        {
            initSizes();
            resetFlags();
            Config.reset();
            game.hud.release();
            // Map cells are released at stage 1 and filled again by mapLayer.loadLevel at stage 9.
            game.mapLayer.releaseCells();
        }

        if(Game.stage==2)
        {
            game.player.reset();
        }

        if(Game.stage==3)
        {
            game.blocks.reset();
        }

        switch(Game.levelIndex)
        {
            case 0:
                if(Game.stage==7)
                {
                    levelMap.loadLevel(14337);
                    Game.setStart((short)2, (short)44);
                }
                if(Game.stage==9)
                {
                    game.mapLayer.loadLevel(14339);
                }
                if(Game.stage==10)
                {
                    game.hud.load(StringTable.ENEMIES_0);
                }
                if(Game.stage==11)
                {
                    game.levelController.reset();
                }
                break;
            case 1:
                if(Game.stage==7)
                {
                    levelMap.loadLevel(15361);
                    Game.setStart((short)2, (short)34);
                }
                if(Game.stage==9)
                {
                    game.mapLayer.loadLevel(15362);
                }
                if(Game.stage==10)
                {
                    game.hud.load(StringTable.ENEMIES_1);
                }
                if(Game.stage==11)
                {
                    game.levelController.reset();
                }
                break;
            case 2:
                if(Game.stage==7)
                {
                    levelMap.loadLevel(16385);
                    Game.setStart((short)15, (short)31);
                }
                if(Game.stage==9)
                {
                    game.mapLayer.loadLevel(16386);
                }
                if(Game.stage==10)
                {
                    game.hud.load(StringTable.ENEMIES_2);
                }
                if(Game.stage==11)
                {
                    game.levelController.reset();
                }
                break;
            case 3:
                // Only levels 3, 5 and 6 reset their enemy list here: level 3 at stage 4, levels 5
                // and 6 at stage 5.
                if(Game.stage==4)
                {
                    game.enemies.reset();
                }
                if(Game.stage==7)
                {
                    levelMap.loadLevel(17409);
                    Game.setStart((short)2, (short)28);
                }
                if(Game.stage==9)
                {
                    game.mapLayer.loadLevel(17410);
                }
                if(Game.stage==10)
                {
                    game.hud.load(StringTable.ENEMIES_3);
                }
                if(Game.stage==11)
                {
                    game.levelController.reset();
                }
                break;
            case 4:
                if(Game.stage==7)
                {
                    levelMap.loadLevel(18433);
                    Game.setStart((short)3, (short)61);
                }
                if(Game.stage==9)
                {
                    game.mapLayer.loadLevel(18434);
                }
                if(Game.stage==10)
                {
                    game.hud.load(StringTable.ENEMIES_4);
                }
                if(Game.stage==11)
                {
                    game.levelController.reset();
                }
                break;
            case 5:
                if(Game.stage==5)
                {
                    game.enemies.reset();
                }
                if(Game.stage==7)
                {
                    levelMap.loadLevel(19457);
                    Game.setStart((short)1, (short)57);
                }
                if(Game.stage==9)
                {
                    game.mapLayer.loadLevel(19458);
                }
                if(Game.stage==10)
                {
                    game.hud.load(StringTable.ENEMIES_5);
                }
                if(Game.stage==11)
                {
                    game.levelController.reset();
                }
                break;
            case 6:
                if(Game.stage==5)
                {
                    game.enemies.reset();
                }
                if(Game.stage==7)
                {
                    levelMap.loadLevel(20481);
                    Game.setStart((short)2, (short)35);
                }
                if(Game.stage==9)
                {
                    game.mapLayer.loadLevel(20482);
                }
                if(Game.stage==10)
                {
                    game.hud.load(StringTable.ENEMIES_6);
                }
                if(Game.stage==11)
                {
                    game.levelController.reset();
                }
                break;
            case 7:
                if(Game.stage==7)
                {
                    levelMap.loadLevel(21505);
                    Game.setStart((short)2, (short)26);
                }
                if(Game.stage==9)
                {
                    game.mapLayer.loadLevel(21506);
                }
                if(Game.stage==10)
                {
                    game.hud.load(StringTable.ENEMIES_7);
                }
                if(Game.stage==11)
                {
                    game.levelController.reset();
                }
                break;
            case 8:
                if(Game.stage==7)
                {
                    levelMap.loadLevel(22529);
                    Game.setStart((short)81, (short)27);
                }
                if(Game.stage==9)
                {
                    game.mapLayer.loadLevel(22530);
                }
                if(Game.stage==10)
                {
                    game.hud.load(StringTable.ENEMIES_8);
                }
                if(Game.stage==11)
                {
                    game.levelController.reset();
                }
                break;
            case 9:
                if(Game.stage==7)
                {
                    levelMap.loadLevel(23553);
                    Game.setStart((short)76, (short)18);
                }
                if(Game.stage==9)
                {
                    game.mapLayer.loadLevel(23554);
                }
                if(Game.stage==10)
                {
                    game.hud.load(StringTable.ENEMIES_9);
                }
                if(Game.stage==11)
                {
                    game.levelController.reset();
                }
                break;
            default:
                break;
        }

        // Rebuilds the message board, because releaseResources may have nulled it and the board
        // methods have no null checks.
        if (Game.stage == 14) {
            Game.fadeDone = false;
            Game.fadeStep = 0;
            initLayout();
            ResourcePack.reset();
        }

        Game.gameState = 0;
    }

    /**
     * Releases every level object built by initScreen and nulls each reference; each step is
     * guarded, so calling it twice or before loading is harmless. The enemy and layer-data graphs
     * are cut apart by hand, entry by entry, before the top references are dropped.
     */
    private void releaseResources() {
        if (cutscene != null) {
            cutscene = null;
        }
        if (game.player != null) {
            game.player.dispose();

            game.player = null;
        }
        if (spinner != null) {
            spinner.release();
            spinner = null;
        }
        if (game.blocks != null) {
            game.blocks.release();
            game.blocks = null;
        }
        // Clears each of the first count enemy entries' bounds, then the entry array itself;
        // entries beyond count are not visited.
        if (game.enemies != null) {
            ItemList2 enemies;
            if ((enemies = game.enemies).atlas != null) {
                enemies.atlas.release();
                enemies.atlas = null;
            }

            if (enemies.entries != null) {
                for (int i = 0; i < enemies.count; ++i) {
                    Hitbox hitbox;
                    (hitbox = enemies.entries[i]).bounds = null;
                    hitbox.collisionBounds = null;
                    enemies.entries[i] = null;
                }

                enemies.entries = null;
            }

            game.enemies = null;
        }

        if (board != null) {
            board.release();
            board = null;
        }

        if (boardLayer != null) {
            boardLayer = null;
        }

        if (boardRenderer != null) {
            boardRenderer = null;
        }

        if (game.levelController != null) {
            game.levelController.stop();
            game.levelController = null;
        }

        if (overlaySprite != null) {
            overlaySprite.release();
            overlaySprite = null;
        }

        if (levelMap != null) {
            Config.release();
            levelMap = null;
        }

        if (game.dataLoader != null) {
            LevelData levelData;
            if ((levelData = game.dataLoader).tiles != null) {
                // Walks tiles up to levelData.layers, not tiles.length, and then frames up to each
                // level's frameCount before setting frameCount to 0.
                for (int i = 0; i < levelData.layers; ++i) {
                    if (levelData.tiles[i] != null) {
                        levelData.tiles[i] = null;
                    }
                }

                levelData.tiles = null;
            }

            if (levelData.levels != null) {
                int length = levelData.levels.length;

                byte count;
                for (int i = 0; i < length; ++i) {
                    count = levelData.levels[i].frameCount;

                    for (int j = 0; j < count; ++j) {
                        if (levelData.levels[i].frames[j].cells != null) {
                            levelData.levels[i].frames[j].cells = null;
                        }
                    }

                    levelData.levels[i].frameCount = 0;
                    if (levelData.levels[i].frames != null) {
                        levelData.levels[i].frames = null;
                    }
                }

                levelData.levels = null;
            }

            game.dataLoader = null;
        }

        if (game.mapLayer != null) {
            game.mapLayer.releaseSprites();
            game.mapLayer.releaseCells();
            game.mapLayer = null;
        }

        if (game.hud != null) {
            game.hud.release();
            game.hud.reset();
            game.hud = null;
        }

        if (game.levelController != null) {
            game.levelController.stop();
            game.levelController = null;
        }

        // Dropping the icon image makes stage 16 load it again on the next level load.
        if (Game.iconBuffer != null) {
            Game.iconBuffer.release();
            Game.iconBuffer = null;
        }

        ResourcePack.reset();
    }

    /**
     * Each pair of key codes (1/18, 2/20, 5/22, 6/24) and code 21 clears the one player flag that
     * onKeyPressed sets for it. The null check covers releases while no level is loaded.
     */
    protected final void onKeyReleased(int key)
    {
        switch(key)
        {
	   case 1:
	   case 18:
	       if(game.player!=null)
	       {
	           game.player.attackPressed = false;
	           return;
	       }
	       break;
	   case 2:
	   case 20:
	       if(game.player!=null)
	       {
	           game.player.movingLeft = false;
	           return;
	       }
	       break;
	   case 5:
	   case 22:
	       if(game.player!=null)
	       {
	           game.player.movingRight = false;
	           return;
	       }
	       break;
	   case 6:
	   case 24:
	       if(game.player!=null)game.player.jumpPressed = false;
	       break;
	   case 21:
	       if(game.player!=null)
	       {
	           game.player.actionPressed = false;
	           return;
	       }
	       break;
	   default:
	       break;
        }
    }

    /**
     * Two modes. With the pause menu open, keys move through and activate menu items. Otherwise
     * keys either drive the player in play and look mode, or advance modal states (messages,
     * fades, level list) through processTransition and handleBack. The final nextItem call is
     * reached only by the two break statements in the 6/24 cases.
     */
    protected final void onKeyPressed(int key)
    {
        if(GameScreen.inGame)
        {
            switch(key)
            {
        	case 1:
        	case 18:
        	    // Pages 1 and 3 are text pages with no list to move through, so the up keys are
        	    // ignored there.
        	    if(selectedIndex!=1 && selectedIndex!=3)
        	    {
        		menu.previousItem(selectedIndex);
        		return;
        	    }
        	    return;
        	    
        	case 3:
        	    // Key 3 follows the selected item's action id to another page, if it has one; for
        	    // example the actions array on page 0 maps its second row to page 1.
        	    if(menu.hasAction(selectedIndex))selectLevel(menu.getActionId(selectedIndex), false);
        	    ResourcePack.reset();
        	    return;

        	case 6:
        	case 24:
        	    if(selectedIndex!=1 && selectedIndex!=3)break;
        	    return;
        	    
        	// Activation. Page 0 switches on the item id of the selected cell. Pages 3 and 1 react
        	// only to key 10, quitting or restarting the level. Any item with an icon then jumps
        	// to the page that icon names.
        	case 10:
        	case 21:
        	    if(selectedIndex==0)
        	    {
        		switch(menu.cells[menu.items[selectedIndex].selection].itemId)
        		{
        		    // Sound toggle: soundLabel switches between ids 24 and 25, so the next build
        		    // of page 0 shows the other label. Turning sound on also plays sound 1.
        		    case 24:
        			game.soundLabel=25;
        			Game.soundOn = false;
        			GameScreen2.instance.stopSounds();
        			break;
        		    case 25:
        			game.soundLabel=24;
        			Game.soundOn = true;
        			GameScreen2.instance.stopSounds();
        			GameScreen2.instance.playSound((byte)1);
        			break;
        		    // Closes the menu and clears every movement flag, so keys held when the menu
        		    // opened do not keep acting.
        		    case 26:
        			game.player.movingLeft = false;
        			game.player.movingRight= false;
        			game.player.attackPressed= false;
        			game.player.jumpPressed= false;
        			game.player.actionPressed= false;
        			inGame=false;
        			Game.timer.reset();
        			break;
        		    default:
        			break;
        	    	}
        	    }else if(selectedIndex==3)
        	    {
        	        if(key==21)return;
        		// Quit: frees the level and asks GameObject to switch to pending state 2.
        		inGame=false;
        		releaseResources();
        		GameObject.setPendingState(2);
        	    }else if(selectedIndex==1)
        	    {
        	        if(key==21)return;
        		// Restart: mode 1 with stage 0 makes render run reloadScreen from stage 1 on the
        		// next frames.
        		inGame=false;
        		Game.stage=0;
        		game.loading=true;
        		Game.mode=1;
        		setVisible(false);
        	    }
        	    
        	    if(menu.hasIcon(selectedIndex))
        	    {
        		int nextIndex;
        		boolean changed;
        		if((nextIndex=menu.getIconId(selectedIndex))!=selectedIndex)changed=true;
        		else changed=false;
        		
        		selectLevel(nextIndex, changed);
        	    }
        	    ResourcePack.reset();
        	    return;
            	default:
        	    return;
            }
        }else{
            // A running cutscene (gameState 8) takes every key once loading is over.
            if(Game.gameState==8 && !game.loading)
            {
                cutscene.onKeyPressed(key);
                return;
            }
            
            switch(key)
            {
        	case 1:
        	case 18:
        	    // Player input is accepted in look mode (where it pans the camera), or in any
        	    // state except 6 while the player is alive and input is not locked.
        	    if(game.levelController!=null)
        	    {
        		if(Game.gameState==1)
        		{
        		    game.player.attackPressed = true;
        		    game.player.jumpPressed = false;
        		}else if(Game.gameState!=6 && game.player.state.health>0 && !Game.locked)
        		{
        		    game.player.attackPressed = true;
        		    game.player.jumpPressed = false;
        		}
        	    }
        		
        	    // Level list: moving up from entry 0 wraps to the highest unlocked level and
        	    // scrolls so that it is the last visible row. For example, with unlockedLevel 7
        	    // and 5 rows per page, slots show entries 3 to 7.
        	    if(Game.gameState==7)
        	    {
        		if(menu.items[selectedIndex].selection==0)
        		{
        		    menu.items[selectedIndex].selection = Game.unlockedLevel;
        		    int selection;
        		    if((selection=menu.items[selectedIndex].selection)>=menu.itemsPerPage)
        		    {
        			int slot=selection-(menu.itemsPerPage-1);
        			for(int i2=0; i2<menu.itemsPerPage;i2++)
        			    menu.slotIndices[i2]=slot++;
        			return;
        		    }
        		    return;
        		}
        		menu.previousItem(selectedIndex);
        		return;
        	    }
        	
        	    return;
        	    
        	case 2:
        	case 20:
        	    if(game.levelController!=null)
        	    {
        		if(Game.gameState==1)
        		{
        		    game.player.movingLeft = true;
        		    return;
        		}
        		if(Game.gameState!=6 && game.player.state.health>0 && !Game.locked)
        		{
        		    game.player.movingLeft = true;
        		    return;
        		}
        	    }
        	    
        	    return;

        	case 3:
        	    // Key 3 enters look mode from play, saving the camera so that handleBack can
        	    // restore it; in every other state it acts as back.
        	    if(Game.gameState==0)
        	    {
        		Game.gameState=1;
        		savedCameraX=Game.cameraX;
        		savedCameraY=Game.cameraY;
        		return;
        	    }
        	    handleBack();
        	    return;
        	    
        	case 5:
        	case 22:
        	    if(game.levelController!=null)
        	    {
        		if(Game.gameState==1)
        		{
        		    game.player.movingRight = true;
        		    return;
        		}
        		if(Game.gameState!=6 && game.player.state.health>0 && !Game.locked)
        		{
        		    game.player.movingRight = true;
        		    return;
        		}
        	    }
        	    
        	    return;
        	    
        	case 6:
        	case 24:
        	    if(game.levelController!=null)
        	    {
        		if(Game.gameState==1)
        		{
        		    game.player.attackPressed = false;
        		    game.player.jumpPressed = true;
        		}else if(Game.gameState!=6 && game.player.state.health>0 && !Game.locked)
        		{
        		    game.player.attackPressed = false;
        		    game.player.jumpPressed = true;
        		}
        	    }
        		
        	    if(Game.gameState==7)
        	    {
        		// Moving down from the highest unlocked level wraps to entry 0. Otherwise the
        		// break falls through to menu.nextItem at the end of the method.
        		if(menu.items[selectedIndex].selection==Game.unlockedLevel)
        		{
        		    menu.items[selectedIndex].selection = 0;
        		    menu.fillSlots();
        		    return;
        		}
        		break;
        	    }
        	    
        	    return;
        	    
        	// Key 10 opens the pause menu during play, restarts the level from the fade panel of
        	// gameState 3, and otherwise advances the current modal state.
        	case 10:
        	    if(Game.gameState==0)
        	    {
        		GameScreen2.instance.stopSounds();
        		inGame=true;
        		selectLevel(0, true);
        		ResourcePack.reset();
        		return;
        	    }
        	    if(Game.gameState==3 && Game.fadeDone)
        	    {
        		inGame=false;
        		Game.stage=0;
        		game.loading=true;
        		Game.mode=1;
        		setVisible(false);
        		ResourcePack.reset();
        		return;
        	    }
        	    processTransition();
        	    return;
    
        	case 16:
        	    // Toggles energy draining during play, except in player actions 21 and 11. It can
        	    // only be turned on while energy and health are both above zero.
        	    if(Game.gameState==0 && game.player.state.action!=21 && game.player.state.action!=11)
        	    {
        		if(PlayerController.drainingEnergy)
        		{
        		    PlayerController.drainingEnergy = false;
        		    return;
        		}
        		
        		if(game.player.state.energy>0 && game.player.state.health>0)
        		{
        		    PlayerController.drainingEnergy = true;
        		    return;
        		}
        	    }
        	    
        	    return;
        	    
        	// Keys 17 and 19 turn the player to direction 1 (flipped) or 0 (not flipped) and start
        	// action 4, but only from actions 0 or 1. The animator transition provides the value
        	// that setPlayerAction receives.
        	case 17:
        	    if(Game.gameState==0 && game.player.state.health>0 && !Game.locked && (game.player.state.action==1||game.player.state.action==0))
        	    {
        		PlayerController.hanging= false;
        		game.player.state.direction=1;
        		game.player.state.flipped=true;
        		game.scratch=game.player.animator.transition(game.player.state.action,game.player.state.frame,4,game.player.state.flipped);
        		game.setPlayerAction(4,game.scratch);
        		return;
        	    }
        		
        	    return;
        	case 19:
        	    if(!Game.locked && Game.gameState==0 && game.player.state.health>0 && (game.player.state.action == 1 || game.player.state.action==0))
        	    {
        		PlayerController.hanging= false;
        		game.player.state.direction=0;
        		game.player.state.flipped=false;
        		game.scratch=game.player.animator.transition(game.player.state.action,game.player.state.frame,4,game.player.state.flipped);
        		game.setPlayerAction(4,game.scratch);
        		return;
        	    }
        		
        	    return;
        	    
        	case 21:
        	    // Once loading has reached 100 percent, game.loaded is set and this key dismisses
        	    // the loading view; ResourcePack is reset with it.
        	    if(game.loading && game.loaded)
        	    {
        		game.loading=false;
        		game.loaded=false;
        		ResourcePack.reset();
        		return;
        	    }
        	    if(Game.gameState==0)
        	    {
        		boolean activated=false;
        		// In action 0 the level controller may use the key first; only when tryActivate
        		// returns false does the key reach the player.
        		if(game.player.state.action==0)activated=game.levelController.tryActivate();
        		if(!activated && game.player.state.health>0)
        		{
        		    // During actions 13, 14, 15, 17 and 18 the key switches the player to action
        		    // 16 instead of setting actionPressed.
        		    if(game.player.state.action!=14&&game.player.state.action!=15&&game.player.state.action!=13&&game.player.state.action!=18&&game.player.state.action!=17)
        		    {
        			if(!Game.locked)
        			{
        			    if(game.enemies!=null)
        			    {
        				game.player.actionPressed = true;
        				return;
        			    }
        			    game.player.actionPressed = true;
        			    return;
        			}
        			return;
        		    }
        		    game.scratch=game.player.animator.transition(game.player.state.action,game.player.state.frame,16,game.player.state.flipped);
        		    game.setPlayerAction(16,game.scratch);
        		    return;
        		}
        		return;
        	    }
        	    processTransition();
        	    return;

        	case 25:
        	    return;
        	default:
        	    return;
            }
        }
        menu.nextItem(selectedIndex);
    }

    /**
     * Moves the current modal state forward one step. It pages through the controller dialog (6)
     * or the board (9), ends the fades of states 2 and 5, or starts the level chosen in the list
     * (7). ResourcePack is reset on every call.
     */
    private void processTransition()
    {
        if(Game.gameState==6)
        {
            LevelController lc=game.levelController;

    	    // While the dialog has more pages it only turns the page; the slot logic runs once the
    	    // last page has been read.
    	    if(LevelController.renderer.hasMorePages())
    	    {
    	        LevelController.renderer.setState(2);
    	    }else
    	    {
    		Game.gameState=0;
    	    
    		// Slot state 1 goes back to 0. State 0 becomes 2 (finished) only once the controller's
    		// messageIndex equals the slot's height. render stops drawing the indicator above
    		// slots in state 2.
    		if(lc.slots[LevelController.activeSlot].state==1)
    		{
    		    lc.slots[LevelController.activeSlot].state=0;
    		}else if(lc.slots[LevelController.activeSlot].state==0 && lc.messageIndex==lc.slots[LevelController.activeSlot].height)
    		{
    		    lc.slots[LevelController.activeSlot].state=2;
        		    
    		    // Finishing the last slot completes the level's task. Levels 2, 5, 7 and 9 mark
    		    // one map cell collected and clear its tile bits, turning the pixel position into
    		    // tile coordinates by dividing by the tile size. Every other level opens the exit
    		    // instead.
    		    if(LevelController.activeSlot==lc.count-1)
    		    {
    		        if(Game.levelIndex==2)
    			{
    			    lc.game.mapLayer.cells[0][1].quantity=13;
    			    lc.game.mapLayer.cells[0][1].ttl = 0;
    			    lc.game.mapLayer.cells[0][1].itemId=-1;
    			    lc.game.mapLayer.cells[0][1].collected=true;
    			    MapLayer.clearTileBits(lc.game.mapLayer.cells[0][1].posX/Config.tileWidth,lc.game.mapLayer.cells[0][1].posY/Config.tileHeight,0);
    			}else if(Game.levelIndex==5)
    			{
    			    lc.game.mapLayer.cells[0][8].quantity=11;
    			    lc.game.mapLayer.cells[0][8].itemId=-1;
    			    lc.game.mapLayer.cells[0][8].ttl = 0;
    			    lc.game.mapLayer.cells[0][8].collected=true;
    			    MapLayer.clearTileBits(lc.game.mapLayer.cells[0][8].posX/Config.tileWidth,lc.game.mapLayer.cells[0][8].posY/Config.tileHeight,1);
    			}else if(Game.levelIndex==7)
    			{
    			    lc.game.mapLayer.cells[0][3].quantity=13;
    			    lc.game.mapLayer.cells[0][3].ttl = 0;
    			    lc.game.mapLayer.cells[0][3].itemId=-1;
    			    lc.game.mapLayer.cells[0][3].collected=true;
    			    MapLayer.clearTileBits(lc.game.mapLayer.cells[0][3].posX/Config.tileWidth,lc.game.mapLayer.cells[0][3].posY/Config.tileHeight,0);
    			}else if(Game.levelIndex==9)
    			{
    			    lc.game.mapLayer.cells[0][5].quantity=13;
    			    lc.game.mapLayer.cells[0][5].ttl = 0;
    			    lc.game.mapLayer.cells[0][5].itemId=-1;
    			    lc.game.mapLayer.cells[0][5].collected=true;
    			    MapLayer.clearTileBits(lc.game.mapLayer.cells[0][5].posX/Config.tileWidth,lc.game.mapLayer.cells[0][5].posY/Config.tileHeight,0);
    			}else{
    			    // Level 0 also shows message 8 on the board before the exit opens.
    			    if(Game.levelIndex==0)
    			    {
    				MapLayer.messageIndex=8;
    				Game.gameState=9;
    				setPhase((byte)6);
    				Game.setSurfaceMode(board.surface,1);
    				sendMessage(Game.messages[MapLayer.messageIndex].getBytes());
    			    }

    			    Game.exitOpen=true;
    			    // The exit becomes a 12 by 31 rectangle at map cell [0][0]; checkLevelComplete
    			    // tests the player against it each frame while exitOpen is set.
    			    lc.game.exitRect.x=lc.game.mapLayer.cells[0][0].posX;
    			    lc.game.exitRect.y=lc.game.mapLayer.cells[0][0].posY;
    			    lc.game.exitRect.width= 12;
    			    lc.game.exitRect.height= 31;
    			    if(Game.levelIndex==0 && !MapLayer.triggered[7]) MapLayer.triggered[7] =true;
    			    lc.game.mapLayer.cells[0][0].itemId=-1;
    			    lc.game.mapLayer.cells[0][0].quantity=18;
    			}
    		    }else{
    			// Otherwise the next slot is started and becomes the active one.
    			lc.advanceSlot(LevelController.activeSlot);
    			LevelController.activeSlot++;
    		    }
    		}
    	    }
            
        } else if(Game.gameState==9)
        {
            if(board.hasMorePages()) 
            {
                board.setState(2);
            }
            else
    	    {
                Game.gameState=0;
                // A queued message is dropped unless messageFlag is set, in which case message 7
                // opens at once. Its setPhase(6) replaces pendingCommand, so the level 2 and 5
                // follow-up below is skipped on that pass.
                if(Game.messageQueued)
        	{
        	    Game.messageQueued = false;
        		
        	    if(Game.messageFlag)
        	    {
                	Game.gameState=9;
                	MapLayer.messageIndex=7;
                	setPhase((byte)6);
                	Game.setSurfaceMode(board.surface,1);
                	sendMessage(Game.messages[MapLayer.messageIndex].getBytes());
        	    }
                }
        	// Command 2 on level 2 opens message 6 and on level 5 message 11, again by way of
        	// setPhase, which stores 6 as the new command.
        	if(pendingCommand==2 && (Game.levelIndex==2||Game.levelIndex==5))
                {
                    if(Game.levelIndex==2) MapLayer.messageIndex=6;
                    else if(Game.levelIndex==5) MapLayer.messageIndex=11;

                    Game.gameState=9;
                    setPhase((byte)6);
                    Game.setSurfaceMode(board.surface,1);
                    sendMessage(Game.messages[MapLayer.messageIndex].getBytes());
                }
                // Command 3 runs sendSelection once and is cleared so it cannot fire again.
                if(pendingCommand==3)
                {
                    sendSelection();
                    pendingCommand=0;
                }
    	    }
        }else if(Game.gameState==2 && Game.fadeDone)
        {
    	    Game.fadeDone=false;
    	    Game.fadeStep=0;
    	    Game.gameState=0;
    	    game.scratch=game.player.animator.transition(game.player.state.action,game.player.state.frame,19,game.player.state.flipped);
    	    game.setPlayerAction(19,game.scratch);
        }else if(Game.gameState==5 && Game.fadeDone){

	    // After the level-complete fade, every level except the last frees the level and opens the
	    // level list. Level 9 instead starts a mode 2 load that shows the cutscene.
	    if(Game.levelIndex!=9)
	    {
		releaseResources();
		Game.gameState=7;
		selectLevel(4, false);
		GameScreen2.instance.playSound((byte)0);
	    }else{
		GameScreen2.instance.stopSounds();
		Game.mode=2;
		Game.stage=0;
		game.loading=true;
		releaseResources();
		ResourcePack.reset();
		Game.gameState=0;
	    }
        }else if(Game.gameState==7)
        {
    	    // The list selection becomes the level. LevelTable.attributeFlags supplies the load
    	    // mode, which render uses to choose initScreen (0), reloadScreen (1) or the cutscene
    	    // (2).
    	    Game.levelIndex=menu.items[selectedIndex].selection;
    	    GameScreen2.instance.stopSounds();
    	    Game.mode=LevelTable.attributeFlags[Game.levelIndex];
    	    Game.stage=0;
    	    game.loading=true;
    	
    	    if(Game.levelIndex==0)
    	    {
    		MessageScreen.confirming=true;
    	    }
    	    
    	    ResourcePack.reset();
    	    Game.gameState=0;
        }
        ResourcePack.reset();
    }

    /**
     * Back handling for each state: close the game-over panel, leave look mode with the saved
     * camera, leave the level list, or skip the rest of a dialog or board message. States with
     * nothing to skip are left unchanged.
     */
    private void handleBack() {

        if (Game.gameState == 3 && Game.fadeDone) {
            Game.fadeDone = false;
            Game.fadeStep = 0;
            inGame = false;
            releaseResources();
            GameObject.setPendingState(2);
            return;
        }
        if (Game.gameState == 1) {
            Game.gameState = 0;
            Game.cameraX = savedCameraX;
            Game.cameraY = savedCameraY;
            return;
        }
        if (Game.gameState == 7) {
            releaseResources();
            GameObject.setPendingState(2);
            return;
        }
        if (Game.gameState == 6) {
            LevelController lc=game.levelController;

    	    // Skips a dialog that still has pages and applies the same slot update as
    	    // processTransition. Unlike there, levels 2, 5, 7 and 9 return right after marking
    	    // their cell. A dialog already on its last page is left open.
    	    if(LevelController.renderer.hasMorePages())
    	    {
    		Game.gameState=0;
    	    
    		if(lc.slots[LevelController.activeSlot].state==1)
    		{
    		    lc.slots[LevelController.activeSlot].state=0;
    		    return;
    		}
            
    		if(lc.slots[LevelController.activeSlot].state==0 && lc.messageIndex==lc.slots[LevelController.activeSlot].height)
    		{
    		    lc.slots[LevelController.activeSlot].state=2;
        		    
    		    if(LevelController.activeSlot==lc.count-1)
    		    {
    		        if(Game.levelIndex==2)
    			{
    			    lc.game.mapLayer.cells[0][1].quantity=13;
    			    lc.game.mapLayer.cells[0][1].ttl = 0;
    			    lc.game.mapLayer.cells[0][1].itemId=-1;
    			    lc.game.mapLayer.cells[0][1].collected=true;
    			    MapLayer.clearTileBits(lc.game.mapLayer.cells[0][1].posX/Config.tileWidth, lc.game.mapLayer.cells[0][1].posY/Config.tileHeight,0);
    			    return;
    			}
    			if(Game.levelIndex==5)
    			{
    			    lc.game.mapLayer.cells[0][8].quantity=11;
    			    lc.game.mapLayer.cells[0][8].itemId=-1;
    			    lc.game.mapLayer.cells[0][8].ttl = 0;
    			    lc.game.mapLayer.cells[0][8].collected=true;
    			    MapLayer.clearTileBits(lc.game.mapLayer.cells[0][8].posX/Config.tileWidth, lc.game.mapLayer.cells[0][8].posY/Config.tileHeight,1);
    			    return;
    			}
    			if(Game.levelIndex==7)
    			{
    			    lc.game.mapLayer.cells[0][3].quantity=13;
    			    lc.game.mapLayer.cells[0][3].ttl = 0;
    			    lc.game.mapLayer.cells[0][3].itemId=-1;
    			    lc.game.mapLayer.cells[0][3].collected=true;
    			    MapLayer.clearTileBits(lc.game.mapLayer.cells[0][3].posX/Config.tileWidth, lc.game.mapLayer.cells[0][3].posY/Config.tileHeight,0);
    			    return;
    			}
    			if(Game.levelIndex==9)
    			{
    			    lc.game.mapLayer.cells[0][5].quantity=13;
    			    lc.game.mapLayer.cells[0][5].ttl = 0;
    			    lc.game.mapLayer.cells[0][5].itemId=-1;
    			    lc.game.mapLayer.cells[0][5].collected=true;
    			    MapLayer.clearTileBits(lc.game.mapLayer.cells[0][5].posX/Config.tileWidth, lc.game.mapLayer.cells[0][5].posY/Config.tileHeight,0);
    			    return;
    			}
    			if(Game.levelIndex==0) 
    			{
    			    MapLayer.messageIndex=8;
    			    Game.gameState=9;
    			    setPhase((byte)6);
    			    Game.setSurfaceMode(board.surface,1);
    			    sendMessage(Game.messages[MapLayer.messageIndex].getBytes());
    			}

    			Game.exitOpen=true;
    			lc.game.exitRect.x=lc.game.mapLayer.cells[0][0].posX;
    			lc.game.exitRect.y=lc.game.mapLayer.cells[0][0].posY;
    			lc.game.exitRect.width= 12;
    			lc.game.exitRect.height= 31;
    			if(Game.levelIndex==0 && !MapLayer.triggered[7]) MapLayer.triggered[7] =true;
    			lc.game.mapLayer.cells[0][0].itemId=-1;
    			lc.game.mapLayer.cells[0][0].quantity=18;
    			return;
    		    }
    		    lc.advanceSlot(LevelController.activeSlot);
    		    LevelController.activeSlot++;
    		}
    	    }
    	    return;
        }
        // Skips a board message that still has pages, then applies the same chaining of queued
        // messages and pending commands as processTransition.
        if(Game.gameState==9 && board.hasMorePages())
        {
	    Game.gameState=0;
            if(Game.messageQueued)
            {
        	Game.messageQueued = false;
        		
        	if(Game.messageFlag)
        	{
        	    Game.gameState=9;
        	    MapLayer.messageIndex=7;
        	    setPhase((byte)6);
        	    Game.setSurfaceMode(board.surface,1);
        	    sendMessage(Game.messages[MapLayer.messageIndex].getBytes());
        	}
            }
            if(pendingCommand==2 && (Game.levelIndex==2||Game.levelIndex==5))
            {
                if(Game.levelIndex==2) MapLayer.messageIndex=6;
                else if(Game.levelIndex==5) MapLayer.messageIndex=11;
                Game.gameState=9;
                setPhase((byte)6);
                Game.setSurfaceMode(board.surface,1);
                sendMessage(Game.messages[MapLayer.messageIndex].getBytes());
            }
            if(pendingCommand==3)
            {
                sendSelection();
                pendingCommand=0;
            }
        }
    }

    /**
     * Called with false, it resets the menu's item state.
     */
    public final void setPaused(boolean b)
    {
        if(!b)menu.reset();
    }

    /**
     * Rebuilds the menu as page index; mode true clears that page's items first. A value of -1 or
     * one outside menu.itemCount sets both page indices to -1 and builds nothing. The common
     * style, colours and five visible rows are set before the page-specific setup.
     */
    private void selectLevel(int index, boolean mode)
    {
        if(index!=-1 && (index >= 0 && index < menu.itemCount))
        {
    	    if(index!=selectedIndex)previousIndex=selectedIndex;
    	    selectedIndex=index;

    	    Game.initSurface(Game.font);
            Game.initBoard(Game.uiBoard);
    	    menu.itemsPerPage=5;
    	    ItemList.setStyle((byte)1, (byte)0, (byte)0);
    	    menu.setColors(-1, -16777216);
    	    if(mode)menu.items[index].clear();
            menu.setVisibleRows(5);
    	    switch(index)
    	    {
        	    case 0:
        	    {
        		// Pause page: five labels, the third being the current sound label. The actions
        		// array links rows to pages (-1 means no action).
        		int[] labels=new int[]{26, 27, game.soundLabel, 29, 30};
        		int[] actions=new int[]{-1, 1, 0, 2, 3};
        		int count=labels.length;
        		menu.setVisibleRows(count);
        		menu.setItem(index, labels, actions, -1, -1, count, -1, -1, 0, -1);
        		menu.setLabels(index, labels, count);
        		menu.minTop = menu.getViewArea().height;
        		menu.backColor = -65536;
        		menu.textColor = -1;
        		contentWidth=0;
        		// The widest label plus padding is measured, but the width then becomes the full
        		// screen. The height is rows times (padding code + 2) plus half the padding; with
        		// a padding code of 4 and 5 rows that is 6*5+4 = 34.
        		int padding=2*HandlerRegistry.getHandlerCode(ItemList.paddingSize);
        		for(int i=0; i<count;i++) 
        		{
        		    if(contentWidth < menu.cells[i].textWidth)
        			contentWidth = menu.cells[i].textWidth;
        		}
        		contentWidth += padding;
        		contentWidth = Game.screenWidth;
        		contentHeight = (HandlerRegistry.getHandlerCode(ItemList.paddingSize)+2)*count + (padding >> 1);
        		break;
        	    }
        	    case 1:
        	    {
        		// Text pages 1 and 3 show texts[9] or texts[11] on the UI board with alignment 162
        		// and no scroll bar, and preselect the page that was shown before.
        		ResourcePack.reset();
        		int selection=0;
        		if(previousIndex!=-1)selection=previousIndex;
        		byte[] b=Game.texts[9].getBytes();
        		ItemList.setStyle((byte)0, (byte)1, (byte)1);
        		ItemList.frameStyle = 0;
        		ItemList.paddingSize = 0;
        		drawMessage(b, false, 162);
        		menu.minTop = 0;
        		menu.setViewArea(Game.menuRect);
        		menu.setItem(index, null, null, 27, -2, 0, -1, selection, 2, 3);
        		Game.initSurface(Game.uiBoard.surface);
        		contentWidth = Game.screenWidth;
        		contentHeight = Game.screenHeight;
        		break;
        	    }
        	    // Page 2 shows texts[22] with a scroll bar, in a rectangle that starts two lines
        	    // down, with 5 pixels of margin on each side, and ends above the footer.
        	    case 2:
        	    {
        		ResourcePack.reset();
        		byte[] b2=Game.texts[22].getBytes();
        		ItemList.setStyle((byte)0, (byte)1, (byte)1);
        		drawMessage(b2, true, 136);
        		ItemList.paddingSize = 0;
        		Game.setFont(Game.uiBoard.surface, 1, -1);
        		menu.backColor = -16777216;
        		menu.textColor = -16777216;
        		Game.setFontStyle(Game.font, ItemList.paddingSize);
        		int areaHeight=Game.screenHeight - (Game.lineHeight << 1) - Game.footerHeight;
        		Rect r2=Game.makeRect(5, Game.lineHeight << 1, Game.screenWidth - 10, areaHeight);
        		r2.height -= 2;
        		Game.setLayerArea(Game.uiBoard.surface,r2);
        		menu.setItem(index, null, null, 16, -2, 0, -1, 0, -1, 1);
        		contentWidth = Game.screenWidth;
        		contentHeight = Game.screenHeight;
        		break;
        	    }
        	    case 3:
        	    {
        		ResourcePack.reset();
        		int selection=0;
        		if(previousIndex!=-1)selection=previousIndex;
        		byte[] b3=Game.texts[11].getBytes();
        		ItemList.setStyle((byte)0, (byte)1, (byte)1);
        		ItemList.paddingSize = 0;
        		ItemList.frameStyle = 0;
        		drawMessage(b3, false, 162);
        		menu.minTop = 0;
        		menu.setViewArea(Game.menuRect);
        		menu.setItem(index, null, null, 30, -2, 0, -1, selection, 2, 3);
        		Game.initSurface(Game.uiBoard.surface);
        		contentWidth = Game.screenWidth;
        		contentHeight = Game.screenHeight;
        		break;
        	    }
        	    case 4:
        	    {
        		// Level list of ten entries. Building it frees the level just played. The entry
        		// after the current level is preselected, capped at 9.
        		int[] labels=new int[]{42, 43, 44, 45, 46, 47, 48, 49, 50, 51};
        		int count=labels.length;
        	    
        		ItemList.setStyle((byte)0, (byte)0, (byte)1);
        		menu.setItem(selectedIndex, labels, null, -1, -1, count, -1, 0, 0, 6);
        		menu.setLabels(selectedIndex, labels, count);
        		releaseResources();
        		if(Game.levelIndex<9)menu.items[selectedIndex].selection = Game.levelIndex+1;
        		else menu.items[selectedIndex].selection = Game.levelIndex;
        		menu.backColor = -65536;
        		menu.textColor = -16777216;
        		menu.setItem(selectedIndex, labels, null, 31, -1, count, -1, 0, 0, 6);
        		menu.setLabels(selectedIndex, labels, count);
        		int selection;
        		// Scrolls so that the preselected entry is the last of the visible rows. For
        		// example, selection 7 with 5 rows gives offset 3, so rows 3 to 7 show.
        		if((selection=menu.items[selectedIndex].selection)>=menu.itemsPerPage)
        		{
        		    int offset=selection-(menu.itemsPerPage-1);
        		    for(int i2=0; i2<menu.itemsPerPage;i2++)
        			menu.slotIndices[i2]=offset++;
        		}
        		break;
        	    }
        	    default:
        		break;
            }
    	    ResourcePack.reset();
    	    return;
        }
        selectedIndex=-1;
        previousIndex=-1;
    }

    /**
     * Loads b into the shared UI board with the menu's colours. With b2 a 6-pixel scroll bar is
     * shown; otherwise it is hidden. color is used as the layer alignment value.
     */
    private static void drawMessage(byte[] b, boolean b2, int color) {
        Game.uiBoard.surface.addRenderer(Game.rendererState);
        Game.rendererState.fontId = ItemList.frameStyle;
        Game.rendererState.textColor = menu.textColor;
        Game.rendererState.backColor = menu.highlightColor;
        Game.uiBoard.surface.setRenderer(Game.rendererState);
        Game.uiBoard.setLayer(Game.layerState);
        Game.layerState.align = color;
        if (b2) {
            Game.layerState.scrollBarWidth = 6;
            Game.layerState.trackColor = menu.selectedIndex;
            Game.layerState.thumbColor = menu.highlightColor;
        } else {
            Game.layerState.trackColor = 0;
            Game.layerState.thumbColor = 0;
            Game.layerState.scrollBarWidth = 0;
        }
        Game.layerState.clip = false;
        Game.layerState.flip = false;
        Game.uiBoard.addLayer(Game.layerState);

        Game.uiBoard.setContent(b);
    }

    /**
     * Follows the player with the camera. Horizontally it uses a threshold that depends on the
     * facing direction. Vertically it uses a top margin and a bottom line that eases toward its
     * target. Finally it clamps the camera inside the map. The player's offsets are measured from
     * the camera before any change.
     */
    private void updateCamera()
    {
        int camXPrevious=Game.cameraX;
        int camYPrevious=Game.cameraY;
        int offsetX = game.player.state.position.x - Game.cameraX;
        int offsetY = game.player.state.position.y - Game.cameraY;
        int spriteWidth = game.player.state.position.width;
        int spriteHeight = game.player.state.position.height;
        int step = 0;
        int limit = Game.scrollLimit;
        int margin = Config.tileWidth << 1;
        byte direction=game.player.state.direction;
        // Decay and cap run before any speed-up. From 10, while the player stays more than 15
        // pixels behind, the steps go 12, 13, 14 and so on until the speed settles at 22.
        if(cameraPanSpeed>10)cameraPanSpeed--;
        if(cameraPanSpeed>20)cameraPanSpeed=20;
        if(direction==0)
        {
            // Facing direction 0, the camera scrolls right once the player passes cameraMaxX, or
            // follows a carried ride near the left edge at that entry's speed.
            if(offsetX>cameraMaxX || offsetX<margin)
            {
                if(offsetX<margin)
                {
                    step = Math.abs(offsetX);
                }else if(offsetX>cameraMaxX)
                {
                    step = Math.abs(offsetX-cameraMaxX);
                }

                // Gaps under 10 pixels are closed in a single move; larger gaps use the pan speed.
                if(step>=10)
                {
                    if((step-10)>5)cameraPanSpeed+=2;
                    step=cameraPanSpeed;
                }

                if(offsetX>cameraMaxX)
                {
                    clampCameraX(camXPrevious + step);
                }else if(offsetX < Config.tileWidth << 1 && game.enemies!=null && game.enemies.carrying)
                {
                    Hitbox entry=game.enemies.entries[ItemList2.selected];
                    int shift=0;
                    if(entry.mode==0) shift=entry.speed;
                    else if(entry.mode==1)shift=-entry.speed;
                    clampCameraX(Game.cameraX + shift);
                }
            }
        }else
        {
            int rightEdge;
            // For the other direction the player's right edge is tested: below cameraMinX the
            // camera scrolls left, and near the right screen edge it follows a carried ride.
            if((rightEdge = offsetX + spriteWidth)<cameraMinX || rightEdge>Game.screenWidth-spriteWidth-margin)
            {
                if(rightEdge>Game.screenWidth-margin)
                {
                    step = Math.abs(rightEdge - Game.screenWidth);
                }else if(rightEdge<cameraMinX)
                {
                    step = Math.abs(rightEdge - cameraMinX);
                }
                
                if(step>=10)
                {
                    if((step-10)>5)cameraPanSpeed+=2;
                    step=cameraPanSpeed;
                }

                if(rightEdge<cameraMinX)
                {
                    clampCameraX(camXPrevious - step);
                }else if(rightEdge>Game.screenWidth-margin && game.enemies!=null && game.enemies.carrying)
                {
                    Hitbox entry=game.enemies.entries[ItemList2.selected];
                    int shift=0;
                    if(entry.mode==0) shift=entry.speed;
                    else if(entry.mode==1)shift=-entry.speed;
                    clampCameraX(Game.cameraX + shift);
                }
            }
        }

        // stepY is negative here, so the speed-up branch never runs and the camera moves up by the
        // full gap, unless that would take it below 0.
        if(offsetY<cameraMinY)
        {
            int stepY = offsetY-cameraMinY;
            if(camYPrevious>0)
            {
                if(stepY>=10)
                {
                    if((stepY - 10)>5) cameraPanSpeed+=2;
                    stepY = cameraPanSpeed;
                }
                if(camYPrevious + stepY>=0)Game.cameraY = camYPrevious + stepY;
            }
        }

        int y1=Game.cameraY;
        int newY=game.player.state.position.y-Game.cameraY;
        // During action 7 the bottom line rises by 10 each frame down to Game.scrollLimit.
        // Otherwise it moves by 10 per frame back toward cameraTargetY and snaps to it when within
        // 10; for example 60 goes to 70, 80, then stays at a target of 80.
        if(game.player.state.action==7)
        {
            if(cameraMaxY>limit)cameraMaxY-=10;
        }else if(Math.abs(cameraMaxY-cameraTargetY)>=10)cameraMaxY+=10;
        else cameraMaxY=cameraTargetY;
        
        // Past the bottom line the camera catches up at once, but never further than the map's
        // bottom edge.
        if(newY+spriteHeight>cameraMaxY)
        {
            int newCamY = newY+spriteHeight-cameraMaxY;
            
            if(y1 + Game.screenHeight+newCamY>= Config.mapHeight) newCamY = Config.mapHeight-y1-Game.screenHeight;
            Game.cameraY = y1 + newCamY;
	}else if(newY+spriteHeight<cameraMaxY && game.player.state.action==0)
        {
            int newCamY;
            if((newCamY = cameraMaxY-(newY + spriteHeight))>=5)newCamY=5;
            
            if(y1>0) Game.cameraY = y1 - newCamY;
        }
    	
	// Final clamp into 0 to mapWidth-screenWidth and 0 to mapHeight-screenHeight, whatever the
	// steps above produced.
	if(Game.cameraY<0)Game.cameraY=0;
	if(Game.cameraX<0)Game.cameraX=0;
	if(Game.cameraX>Config.mapWidth-Game.screenWidth) Game.cameraX=Config.mapWidth-Game.screenWidth;
	if(Game.cameraY>Config.mapHeight-Game.screenHeight) Game.cameraY=Config.mapHeight-Game.screenHeight;
    }

    /**
     * Sets the horizontal camera, pins it to the map's right edge when its magnitude exceeds the
     * maximum scroll, and to 0 when negative. Each pin sets pan speed back to 10.
     */
    private static void clampCameraX(int cameraX)
    {
        Game.cameraX=cameraX;
        if(Math.abs(cameraX)>Config.mapWidth-Game.screenWidth)
        {
            Game.cameraX=Config.mapWidth-Game.screenWidth;
            cameraPanSpeed=10;
        }

        if(Game.cameraX<0)
        {
            Game.cameraX=0;
            cameraPanSpeed=10;
        }
    }

    /**
     * Thresholds come from tile size and screen size. With 16-pixel tiles on a 128-pixel screen,
     * cameraMaxX is 48 and cameraMinX is 80. cameraMaxY sits six tiles above the bottom and is
     * also the easing target.
     */
    private void initSizes()
    {
        cameraMaxX = (short)(Config.tileWidth*3);
        cameraMinX = (short)(Game.screenWidth-(Config.tileWidth*3));
        cameraMinY = (short)(Config.tileHeight*Game.cameraMarginRows);
        cameraMaxY = (short)(Game.screenHeight-(Config.tileHeight*6));
        cameraTargetY = cameraMaxY;
    }

    /**
     * Paints the top HUD: a frame, the icon image, health and energy bars as three 1-pixel strips,
     * a boss bar when HUD entry 0 is active with kind 1, and the lives count.
     */
    private void drawHud(Graphics g)
    {
        Game.setFont(Game.font,1,-1);
        short health;
        // Keeps any living player visible on the bar. With barWidth 64, health 1 gives 1*64/100 =
        // 0, so health is raised to 100/64+1 = 2, which draws 1 pixel. The raised value is written
        // back to the player.
        if((health=(short)game.player.state.health)>0 && (health*barWidth/100)==0)
        {
            health=(short)((100/barWidth)+1);
            game.player.state.health = health;
        }
        short w=(short)(health*barWidth/100);
        // Energy is a percentage scaled to the shorter second bar; 50 energy gives 50*54/100 = 27
        // pixels.
        short energyWidth=(short)(game.player.state.energy*barWidth2/100);

        Game.shapes.drawRect(g, 28, 0, 100, 14, -12425156, true);
        Game.shapes.drawRect(g, 28, 1, 100, 12, -14007514, true);

        Drawer.draw(g, Game.iconBuffer, 0, 0, 0, 0, Game.iconBuffer.width, Game.iconBuffer.height, 0);

        g.setColor(-2836162);
        g.fillArc(barX1-7, 0, 7, 7, 0,360);
        g.fillArc(barX2-7, 6, 7, 7, 0, 360);

        g.setColor(-38577);
        g.fillArc(barX1-6, 1, 5, 5, 0,360);

        g.setColor(-10560513);
        g.fillArc(barX2-6, 7, 5, 5, 0,360);

        Game.shapes.drawRect(g, barX1, barY1, barWidth+1, barHeight+1, -16777216, true);
        Game.shapes.drawRect(g, barX2, barY2, barWidth2+1, barHeight+1, -16777216, true);

        Game.shapes.drawRect(g, barX1, barY1, barWidth, barHeight, -13040893, true);
        Game.shapes.drawRect(g, barX2, barY2, barWidth2, barHeight, -16567483, true);

        Game.shapes.drawRect(g, 106, 2, 20, 10, -16777216, false);
        Game.shapes.drawRect(g, 107, 3, 18, 8, -16109546, false);

        Game.shapes.drawRect(g,barX1, barY1, w,barHeight/barSegments, -3073020, true);
        Game.shapes.drawRect(g,barX1, barY1+barHeight/barSegments,w,barHeight/barSegments, -38577, true);
        Game.shapes.drawRect(g,barX1, barY1+(barHeight<<1)/barSegments, w,barHeight/barSegments, -3073020, true);

        Game.shapes.drawRect(g,barX2, barY2, energyWidth,barHeight/barSegments, -16726785, true);
        Game.shapes.drawRect(g,barX2, barY2+barHeight/barSegments, energyWidth,barHeight/barSegments, -10560513, true);
        Game.shapes.drawRect(g,barX2, barY2+(barHeight<<1)/barSegments, energyWidth,barHeight/barSegments, -16726785, true);

        if(game.hud.list[0].active && game.hud.list[0].kind==1)
        {
            // The boss's full health differs per level: 25 on level 2, 50 on level 5, 75 on level
            // 7 and 100 elsewhere. A living boss always shows at least 2 pixels.
            int maxValue=100;
            if(Game.levelIndex==2)maxValue=25;
            if(Game.levelIndex==5)maxValue=50;
            if(Game.levelIndex==7) maxValue=75;
            byte value;
            short fill = (short)((value=game.hud.list[0].health)*healthBarWidth/maxValue);
            if(value>0 && fill<2)fill=2;
            Game.shapes.drawRect(g, healthBarX-1, healthBarY, healthBarWidth+1, barHeight, -6710887, false);
            Game.shapes.drawRect(g, healthBarX, healthBarY+1, healthBarWidth, barHeight-1, -13421773, true);
            Game.shapes.drawRect(g, healthBarX, healthBarY+1, fill, barHeight-1, -3073020, true);
        }

        // Shows remaining lives plus one, meaning the current life is counted.
        Game.font.drawText(g, infoX + 2, barY1 + 1, new StringBuffer("x ").append((PlayerController.remainingLives+1)).toString().getBytes(), 8);
        
    }

    /**
     * Level-complete progress panel: a header with texts[34], then "n/10" and texts[53]; on the
     * last level it shows "All" in place of the count. The text is lifted by textOffset above the
     * footer.
     */
    private void drawProgress(Graphics g)
    {
        Game.shapes.fill(g, -16777216);
        Game.shapes.drawRect(g, 0, 0, Game.screenWidth, (Game.lineHeight<<1)-2, -10000599, true);
        Game.shapes.drawRect(g, 0, 0, Game.screenWidth-1, (Game.lineHeight<<1)-2, -6908355, false);

        Game.setFont(Game.font, 0, -1);
        Game.font.drawText(g, 0, Game.lineHeight >> 1, Game.texts[34].getBytes(), 32);

	Game.setFont(Game.font, 1, -1);
        String text = new StringBuffer(String.valueOf(Game.levelIndex+1)).append("/").
        append(10).append("\n").
        append(Game.texts[53]).toString();
        
        // textPosition is reset by drawFade, so the reveal starts over each time the complete fade
        // runs.
        if(Game.levelIndex==9)text = new StringBuffer("All \n").append(Game.texts[53]).toString();

        // reveal the text one character per frame
        if(textPosition<text.length()){ text=text.substring(0,textPosition);textPosition++;}
        Game.font.drawText(g, 0, Game.screenHeight - Game.lineHeight - Game.footerHeight - textOffset, text.getBytes(), 32);

	Game.drawBar(5, -1, g);
    }

    /**
     * Full-screen panel with title texts[status], the message text drawn from the top, and the
     * footer bar labels left and right (-1 for none).
     */
    private static void drawTextPanel(Graphics g,String message,int status, int left, int right)
    {
        Game.shapes.drawRect(g, 0, 0, Game.screenWidth, Game.screenHeight, -16777216, true);

        Game.setFont(Game.font, 0, -16777216);
        Game.font.drawText(g, 0, 22 + (Game.lineHeight >> 1), Game.texts[status].getBytes(), 32);

	Game.setFont(Game.font, 1, -1);
	Game.font.drawText(g, 2, 0, message.getBytes(), 34);

        Game.drawBar(left, right, g);
    }

    /**
     * Closing-bars fade: each step grows a bar from the top and one from the bottom by
     * (screenHeight/2)/8 pixels. It draws for steps 0 to 11 and sets fadeDone on the twelfth call.
     * On a 160-pixel screen each bar grows 10 pixels, and they meet at step 8.
     */
    private void drawFade(Graphics g)
    {
        if(Game.fadeDone)return;
        // For the level-complete fade it also restarts the text reveal, drops HUD sprite set 1 and
        // centres the progress text vertically.
        if(Game.gameState==5){textPosition=0;
            if(game.hud.spriteSets[1]!=null)game.hud.spriteSets[1]=null;
            textOffset=(Game.screenHeight - (Game.lineHeight>>1) - Game.footerHeight)/2;}
        int v3 = (Game.screenHeight>>1)/8;
        Game.shapes.drawRect(g, 0, 0, Game.screenWidth, 0+Game.fadeStep*v3, -16777216, true);
        Game.shapes.drawRect(g, 0, Game.screenHeight-Game.fadeStep*v3, Game.screenWidth, 0+Game.fadeStep*v3, -16777216, true);
        if(Game.fadeStep>10)Game.fadeDone = true;
        Game.fadeStep++;
    }

    /**
     * Completes the level when the player, in action 0 or 1, overlaps the exit. The unlock moves
     * to the next level if this one is the furthest reached, capped at 9; for example, level 3
     * with unlocked 3 gives 4. Progress is saved when the save slot is behind.
     */
    private void checkLevelComplete()
    {
        if((game.player.state.action==0||game.player.state.action==1) && Game.intersects(game.player.state.position, game.exitRect))
        {
            PlayerController.drainingEnergy = false;
            PlayerController.invulnerable = false;
            game.scratch=game.player.animator.transition(game.player.state.action,game.player.state.frame,21,game.player.state.flipped);
            game.setPlayerAction(21,game.scratch);
            if(Game.unlockedLevel<9 && Game.levelIndex>=Game.unlockedLevel)Game.unlockedLevel =(byte)(Game.levelIndex+1);
            if(GameScreen2.instance.saveSlot<Game.unlockedLevel)GameScreen2.saveProgress();
        }
    }

    /**
     * Moves HUD entry 0 into action 2, starting from its current action, frame and facing, through
     * its own sprite set's transition.
     */
    private void sendSelection()
    {
        byte index = game.hud.list[0].action;
	byte kind = game.hud.list[0].kind;
	byte data = game.hud.list[0].frame;
	boolean flag= game.hud.list[0].flipped;
	SpriteSet hudSet = game.hud.spriteSets[kind];
        game.scratch=hudSet.transition(index,data,2,flag);
        game.setEnemyAction(2,game.scratch,1,0);
    }

    /**
     * Frame entry point: it runs loading stages, look-mode panning, the play update and all
     * drawing. gameState 7 paints only the menu. gameState 8 paints the cutscene. Every other
     * state paints the level, then overlays for dialogs, fades, board messages and the pause menu.
     */
    public final void render(Graphics g)
    {
    	Game.timer.tick();
        if(game.loading)
        {
            game.render(g);

            // Load modes: 0 builds a level, 1 restarts it, 2 frees it and starts the cutscene at
            // stage 3.
            if(Game.mode==0){
        	initScreen();
            }else if(Game.mode==1)
            {
        	reloadScreen();
            }else if(Game.mode==2)
            {
                if(Game.stage==3)
                {
                	releaseResources();
                	cutscene = new MessageScreen(game);
                	cutscene.enter();
                	Game.gameState=8;
                	ResourcePack.reset();
            	}
            }
	    // Stage advances by one per frame until game.loadPercent reaches 100; then loaded is set
	    // and the loading view waits for key 21 to dismiss it.
	    if(game.loadPercent<100)
	    {
	        Game.stage++;
	        return;
	    }
	    game.loaded=true;

            return;
        }
        
        // Look mode pans one tile per frame in the direction of the held key; the vertical pan
        // also uses tileWidth. The camera is clamped to the map.
        if(Game.gameState==1) {
            if(game.player.movingRight)
            {
        	if((Game.cameraX += Config.tileWidth)>Config.mapWidth-Game.screenWidth)
        	    Game.cameraX = Config.mapWidth-Game.screenWidth;
            }else if(game.player.movingLeft)
            {
        	if((Game.cameraX -= Config.tileWidth)<0)
        	    Game.cameraX=0;
            }else if(game.player.jumpPressed)
            {
        	if((Game.cameraY += Config.tileWidth)>Config.mapHeight-Game.screenHeight)
        	    Game.cameraY = Config.mapHeight-Game.screenHeight;
            }else if(game.player.attackPressed && (Game.cameraY -= Config.tileWidth)<0)
            {
        	Game.cameraY=0;
            }
        }
        
        if(!inGame && Game.gameState==0)
        {
    	    game.player.update();
    	    game.hud.update();
    	    game.player.sendStateEvents();
    	    // The map update is skipped after a block collision, and while the player is in action
    	    // 8 at frame 8.
    	    if(!LevelObjects.collided && (game.player.state.action!=8 || game.player.state.frame!=8))
        	game.mapLayer.update(game.player.state.position);
            updateCamera();
            // Input is reset every frame while locked, so no key state carries over.
            if(Game.locked)Game.resetInput();
            if(Game.levelIndex==0) 
            {
        	game.mapLayer.updateHints();
        	game.mapLayer.updateTriggers();
            }
        }
        Game.shapes.fill(g, titleIndex);
        if(Game.gameState!=7)
        {
            if(Game.gameState!=8)
            {
        	levelMap.render(g);
                game.mapLayer.render(g);
                
                if(game.blocks!=null)game.blocks.render(g);
                if(game.enemies!=null)
                {
                    ItemList2 enemies=game.enemies;
                    // Enemies and controller slots are drawn from the last index to the first, so
                    // lower indices end up on top.
                    for(int i=enemies.count-1;i>=0;i--)
                    {
                        Drawer.draw(g, enemies.atlas, enemies.entries[i].bounds.x-Game.cameraX, enemies.entries[i].bounds.y-Game.cameraY, 0, 0,
                                enemies.entries[i].bounds.width, enemies.entries[i].bounds.height, 0);
                    }
                }
                if(Game.locked)Game.setOverlay(game.overlayIndex);
                game.hud.render(g);

                LevelController lc=game.levelController;
                for(int i=lc.count-1;i>=0;i--)
                {
                    Drawer.draw(g, lc.frames[i], lc.slots[i].x-Game.cameraX, lc.slots[i].y-Game.cameraY, 0, 0, lc.frames[i].width,
                            lc.frames[i].height, 0);
                    if(lc.slots[i].state!=2)
                    {
                        // Slots not yet finished get an indicator whose source rectangle is chosen
                        // by the slot's state row in timings. Columns 2 and 3 centre it above the
                        // slot: with a frame 20 wide and an indicator 8 wide it sits 6 pixels in.
                        Drawer.draw(g, lc.frame, lc.slots[i].x + (lc.frames[i].width - lc.timings[lc.slots[i].state][2] >> 1) - Game.cameraX,
                                lc.slots[i].y - lc.timings[lc.slots[i].state][3] - Game.cameraY, lc.timings[lc.slots[i].state][0], lc.timings[lc.slots[i].state][1],
                                lc.timings[lc.slots[i].state][2], lc.timings[lc.slots[i].state][3], 0);
                    }
                }

                game.player.render(g);
    	    
    		// While the dialog is open, the box and its text are drawn after the player, so they
    		// cover the scene.
    		for(int i=lc.count-1;i>=0;i--)
    	    	{
    	    	    if(lc.slots[i].state!=2 && Game.gameState==6)
    		    {
                        Game.shapes.drawRect(g, 0, lc.box.y - (lc.margin>>1)-1, Game.screenWidth, lc.box.height + (lc.margin>>1)+1, -16777216, true);
                        Game.shapes.drawRect(g, 0, lc.box.y - (lc.margin>>1)-2, Game.screenWidth-1, (lc.box.height + (lc.margin>>1)+3), -8618442, false);
                        LevelController.renderer.render(g);
    		        Game.drawBar(5, -1, g);
    	    		if(LevelController.renderer.hasMorePages())Game.drawBar(-1, 4, g);
    		    }
    		}
    	        
                drawHud(g);

                // The exit is tested during drawing, once the HUD is painted, whenever it is open.
                if(Game.exitOpen)checkLevelComplete();
                if(Game.gameState==1)
                {
                    // Arrows show each direction in which look mode can still pan before reaching
                    // a map edge.
                    if(Game.cameraX>0)Game.drawArrow(g,1);
                    if(Game.cameraX<Config.mapWidth-Game.screenWidth)Game.drawArrow(g,0);
                    if(Game.cameraY>0)Game.drawArrow(g,2);
                    if(Game.cameraY<Config.mapHeight-Game.screenHeight)Game.drawArrow(g,3);
                    if(!inGame)Game.drawBar(-1, 1, g);
                }else if(!inGame && Game.gameState==0)
                {
                    // During play the top line shows texts[54], texts[55] and the layer's symbol
                    // byte, and the spinner sits in the corner.
                    byte[] soundMode=new byte[]{Game.layerState.symbol};
                    
                    Game.setFontStyle(Game.font, 1);
            	    Game.font.drawText(g, 102,0, Game.texts[54].getBytes(), 12);
            	    Game.font.drawText(g, 1,1, soundMode, 12);
            	    Game.font.drawText(g, 11,0, Game.texts[55].getBytes(), 12);
            	    Drawer.draw(g, spinner, Game.screenWidth-spinner.width-1, Game.screenHeight-spinner.height-1, 0, 0, spinner.width, spinner.height, 0);
                }

                if(Game.gameState==2||Game.gameState==3||Game.gameState==5)
                {
                    
                    // The fade runs every frame until done. Only then is the panel for the state
                    // painted: lives left for 2, the game-over text for 3, and the progress text
                    // for 5.
                    drawFade(g);

                    if(Game.fadeDone)
                    {
            		String text="";
            		int left=-1, right=-1, titleStatus=-1;
            		if(Game.gameState==2)
            		{
			    text=new StringBuffer(String.valueOf(Game.texts[37])).append(" ").append((PlayerController.remainingLives+1)).toString();
			    titleStatus=32;
			    left=5;
			    right=-1;
            		}
            		
            		if(Game.gameState==3)
            		{
            		    text=new StringBuffer(String.valueOf(Game.texts[35])).append(".\n").append(Game.texts[10]).toString();
			    titleStatus=33;
			    left=2;
			    right=3;
            		}

            		if(Game.gameState==5)
            		{
			    text="";
                            titleStatus=34;
                            left=5;
                            right=-1;
            		}
            		
            		drawTextPanel(g, text, titleStatus, left, right);
                        if(Game.gameState==5)drawProgress(g);
                    }
                }
            }else{
        	MessageScreen screen=cutscene;
        	Game.shapes.fill(g, -16777216);
        	// The cutscene shows a header with its first message while confirming is set; level 0
        	// sets it when chosen from the list.
        	if(MessageScreen.confirming)
        	{
        	    Game.setFontStyle(Game.font, 0);
        	    Game.shapes.drawRect(g, 0, 0, Game.screenWidth, (Game.lineHeight<<1)-2, -10000599, true);
        	    Game.shapes.drawRect(g, 0, 0, Game.screenWidth-1, (Game.lineHeight<<1)-2, -6908355, false);
        	    Game.font.drawText(g, 0, Game.lineHeight >> 1, screen.messages[0].getBytes(), 32);
        	    Game.setFontStyle(Game.font, 1);
        	}
        	MessageScreen.renderer.render(g);
        	Game.drawBar(5, -1, g);
        	if(MessageScreen.renderer.hasMorePages())Game.drawBar(-1, 4, g);
            }
            
            // A board message is drawn in a framed band over the scene. The footer bars are drawn
            // only while the pause menu is closed.
            if(Game.gameState==9)
    	    {
        	Game.shapes.drawRect(g, 0, boardRegion.y - (panelMargin>>1) - 1, Game.screenWidth, boardRegion.height + (panelMargin>>1) + 2, -16777216, true);
    		Game.shapes.drawRect(g, 0, boardRegion.y - (panelMargin>>1)-2, Game.screenWidth-1, (boardRegion.height + (panelMargin>>1)+3), -8618442, false);
        	board.render(g);
        	if(!inGame)
        	{
        	    Game.drawBar(5, -1, g);
        	    if(board.hasMorePages())Game.drawBar(-1, 4, g);
        	}
    	    }
            
            // The pause menu is drawn last, on a bordered backdrop of contentWidth by
            // contentHeight centred on the screen.
            if(inGame)
	    {
		Game.shapes.drawRect(g, ((Game.screenWidth - contentWidth) >> 1) - 1, ((Game.screenHeight - contentHeight) >> 1) - 1, contentWidth + 2, contentHeight + 2, 0xFFFFFFFF, true);
        	Game.shapes.drawRect(g, ((Game.screenWidth - contentWidth) >> 1), ((Game.screenHeight - contentHeight) >> 1), contentWidth, contentHeight, 0xFF000000, true);
                menu.paint(g, selectedIndex, -1);
    	    }
        }
        else
	{
    	    Game.shapes.fill(g, -16777216);
    	    menu.paint(g, selectedIndex, selectedIndex);
    	}
    }
    
    
}
