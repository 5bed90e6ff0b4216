/*
 * Runs the game screen. On each booting frame, renderFrame performs the step keyed on
 * Game.bootStep, building the Game world, the three-slot WidgetList scene manager, options and
 * sounds, and it draws a progress bar. After step 17 sets levelReady, updateFrame polls keys; once
 * booting ends, it forwards presses and releases to the scene manager, which renderFrame paints. A
 * width other than 128 posts event 1 and shows a notice, and a return to 128 posts event 2.
 * onEvent handles these events by pausing or stopping sound.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameScreen2 extends BaseScreen {
    public SoundPlayer sound;
    public static GameScreen2 instance;
    private Game world;
    private WidgetList sceneManager;
    public boolean levelReady;
    private boolean inLevel, paused;
    public byte saveSlot;
    private boolean wasWrongSize, wrongSize;
    private Options options;
    private int loadPercent;
    /**
     * booting stays true from construction until a key 21 or 8 press after splashDone, which
     * renderFrame sets once bootStep reaches 25.
     */
    private boolean booting, splashDone;
    public GameScreen2(MIDlet parent) { super(parent); instance = this; booting = true; Game.bootStep = 0; splashDone = false; }
    public static GameScreen2 getInstance() { return instance; }
    /**
     * Writes Game.unlockedLevel into a fresh one-byte buffer from position 0 and saves it; boot
     * step 10 reads that byte back.
     */
    public static void saveProgress() {
        savePos = 0;
        saveBuffer = new byte[1];
        BaseScreen.writeByte(Game.unlockedLevel);
        BaseScreen.saveData(saveBuffer);
    }

    /**
     * Starts clip 0 when sound is on and not paused, for index 0 with SplashScreen.state 3, index
     * 2 with menuState 0 or 5, or index 1 with gameState 7.
     */
    private void autoAdvance() {
        if(!Game.soundOn || paused) return;
        if(sceneManager.getCurrent() == 0 && SplashScreen.state == 3) playSound((byte)0);
        if(sceneManager.getCurrent() == 2 && (GameplayScene.menuState == 0 || GameplayScene.menuState == 5)) playSound((byte)0);
        if(sceneManager.getCurrent() == 1 && Game.gameState == 7) playSound((byte)0);
    }

    public final void onEvent(int event) {
        if(event == 1) {
            if(sound != null) { sound.reset(); sound.setEnabled(false); }
            // booting is tested before world.loading, so world is never read while null: it is
            // made at boot step 4, and booting clears only after step 17.
            if(!booting && !world.loading) sceneManager.clearTimer();
            if(inLevel && !booting && !world.loading) {
                paused = true;
                // In index 1 the pause is undone unless Game.gameState is 7.
                if(sceneManager.getCurrent() == 1 && Game.gameState != 7) paused = false;
            }
        }
        // Event 2 finishes the scene manager only when not paused; otherwise the resume key press
        // in updateFrame makes the same finish call.
        if(event == 2) { if(!paused && !booting && !world.loading) sceneManager.finish(); }
        if(event == 5 && !wrongSize) {
            if(sound != null) sound.setEnabled(true);
            autoAdvance();
        }
        if(event == 3 && sound != null) { sound.reset(); sound.setEnabled(false); }
        super.onEvent(event);
    }

    public final void updateFrame() {
        // Polling starts only after boot step 17 sets levelReady, so world and sceneManager exist
        // from here on.
        if(!levelReady) return;
        final int sw = 128;
        // Example: a width of 176 posts event 1 on its first frame only, and the first frame back
        // at 128 posts event 2 once.
        if(sw != getWidth()) {
            if(!wasWrongSize) { wrongSize = true; postEvent(1); }
            wasWrongSize = true;
            wrongSize = true;
        } else {
            if(wasWrongSize) postEvent(2);
            wasWrongSize = false;
            wrongSize = false;
        }
        if(world.loading && !world.loaded) { clearKeys(); return; }
        updateKeys();
        // The press that ends booting is used up here and not forwarded. After booting, a key 21
        // or 8 press while paused unpauses, finishes the scene manager and restarts sound through
        // autoAdvance.
        if(!wrongSize) { if(splashDone && (isKeyPressed((byte)21) || isKeyPressed((byte)8))) { booting = false; splashDone = false; } else {
            if(!booting && !paused) {
                if(isKeyPressed((byte)27)) sceneManager.press(27);
                if(isKeyPressed((byte)29)) sceneManager.press(29);
                if(isKeyPressed((byte)1)) sceneManager.press(1);
                if(isKeyPressed((byte)6)) sceneManager.press(6);
                if(isKeyPressed((byte)2)) sceneManager.press(2);
                if(isKeyPressed((byte)5)) sceneManager.press(5);
                if(isKeyPressed((byte)16)) sceneManager.press(16);
                if(isKeyPressed((byte)17)) sceneManager.press(17);
                if(isKeyPressed((byte)18)) sceneManager.press(18);
                if(isKeyPressed((byte)19)) sceneManager.press(19);
                if(isKeyPressed((byte)20)) sceneManager.press(20);
                if(isKeyPressed((byte)21) || isKeyPressed((byte)8)) sceneManager.press(21);
                if(isKeyPressed((byte)22)) sceneManager.press(22);
                if(isKeyPressed((byte)23)) sceneManager.press(23);
                if(isKeyPressed((byte)24)) sceneManager.press(24);
                if(isKeyPressed((byte)25)) sceneManager.press(25);
                if(isKeyPressed((byte)3)) sceneManager.press(3);
                if(isKeyPressed((byte)10)) sceneManager.press(10);
                if(isKeyPressed((byte)4)) sceneManager.press(4);
                if(isKeyPressed((byte)26)) { sceneManager.press(26); postEvent(3); }
            }
            // RESUME
            if(paused && (isKeyPressed((byte)21) || isKeyPressed((byte)8))) { paused = false; sceneManager.finish(); autoAdvance(); }
        } }
        // Releases are forwarded whenever the loading check passes, even while booting, paused or
        // at the wrong width.
        if(isKeyReleased((byte)27)) sceneManager.release(27);
        if(isKeyReleased((byte)29)) sceneManager.release(29);
        if(isKeyReleased((byte)1)) sceneManager.release(1);
        if(isKeyReleased((byte)6)) sceneManager.release(6);
        if(isKeyReleased((byte)2)) sceneManager.release(2);
        if(isKeyReleased((byte)5)) sceneManager.release(5);
        if(isKeyReleased((byte)16)) sceneManager.release(16);
        if(isKeyReleased((byte)17)) sceneManager.release(17);
        if(isKeyReleased((byte)18)) sceneManager.release(18);
        if(isKeyReleased((byte)19)) sceneManager.release(19);
        if(isKeyReleased((byte)20)) sceneManager.release(20);
        if(isKeyReleased((byte)21) || isKeyReleased((byte)8)) sceneManager.release(21);
        if(isKeyReleased((byte)22)) sceneManager.release(22);
        if(isKeyReleased((byte)23)) sceneManager.release(23);
        if(isKeyReleased((byte)24)) sceneManager.release(24);
        if(isKeyReleased((byte)25)) sceneManager.release(25);
    }

    public final void renderFrame(Graphics graphics) {
        final int sw = 128;
        // Once the width has been wrong, only this notice is drawn until updateFrame sees 128
        // again and clears wasWrongSize.
        if(wasWrongSize || sw != getWidth()) {
            final int sw2 = getWidth();
            final int sh = getHeight();
            graphics.setColor(0);
            graphics.fillRect(0, 0, sw2, sh);
            graphics.setColor(255, 255, 255);
            graphics.setColor(0xFFFFFF);
            drawString(graphics, "TO VIEW THE APPLICATION PLEASE", sw2 >> 1, (sh >> 1) - graphics.getFont().getHeight(), 17);
            drawString(graphics, "SWITCH BACK TO THE PORTRAIT MODE", sw2 >> 1, sh >> 1, 17);
            return;
        }
        if(booting) {
            // SCREEN SIZE
            Game.screenWidth = (short)getScreenWidth();
            // Each booting frame rereads the screen size and runs at most the one step matching
            // Game.bootStep.
            Game.screenHeight = (short)getScreenHeight();
            // INIT CREATE WORLD GAME AND WIDGETLIST
            if(Game.bootStep == 4) { inLevel = true; paused = false; world = new Game(); sceneManager = new WidgetList(); }
            if(Game.bootStep >= 5 && Game.bootStep <= 9) {
                world.update();
            }
            // LOAD SAVED DATA
            if(Game.bootStep == 10) {
                BaseScreen.readBuffer = BaseScreen.loadData();
                if(BaseScreen.readBuffer != null) Game.unlockedLevel = BaseScreen.readByte();
                saveSlot = Game.unlockedLevel;
            }
            // INIT OPTIONS
            if(Game.bootStep == 11) {
                options = new Options();
                options.muted = true;
                options.locked = true;
                options.timeLimit = 70;
            }
            // INIT SCENE MANAGER, ADD SPLASH SCREEN
            if(Game.bootStep == 12) {
                if(sceneManager.slots == null) {
                    GameObject.sceneManager = sceneManager;
                    GameObject.context = world;
                    sceneManager.slots = new GameObject[3];
                }
                sceneManager.setSlot(0, new SplashScreen(), options);
            }
            if(Game.bootStep == 13) {
                // Resets the same Options instance the splash screen received at step 12 back to
                // the step-11 values.
                options.muted = true;
                options.locked = true;
                options.timeLimit = 70;
            }
            // INIT SCENES
            if(Game.bootStep == 15) {
                sceneManager.setSlot(2, new GameplayScene(), null);
                sceneManager.setSlot(1, new GameScreen(), null);
            }
            // INIT MENU
            if(Game.bootStep == 16) {
                loadSounds();
            }
            if(Game.bootStep == 17) {
                // Requests slot 0 the same way GameObject.setPendingState(0) does, enables
                // updateFrame and unloads the resource pack.
                sceneManager.pending = 0;
                sceneManager.drawOnSwitch = true;
                levelReady = true;
                ResourcePack.reset();
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
            // The cap at 100 keeps each step's work to a single frame; from step 25 on, the bar
            // stays full.
            if(Game.bootStep < 100) Game.bootStep ++;
            // PROGRESS BAR
            loadPercent = Game.bootStep * 100 / 25;
            if(loadPercent >= 100) loadPercent = 100;
            graphics.setColor(16777215);
            // Example for a 128 by 160 screen: xx = 104, yy = 6, px = (128 - 104) >> 1 = 12 and py
            // = 160 - 12 - 10 = 138, so the fill spans up to the 100-pixel inner width.
            final int xx = (Game.screenWidth / 100) * 100 + 4;
            final int yy = (Game.screenHeight / 100) + 5;
            final int px = Game.screenWidth - xx >> 1;
            final int py = Game.screenHeight - (yy << 1) - 10;
            graphics.setColor(9602138);
            graphics.fillRect(px, py, xx, yy);
            graphics.setColor(13056);
            graphics.fillRect(px + 1, py + 1, xx - 2, yy - 2);
            graphics.setColor(13369344);
            graphics.fillRect(px + 2, py + 2, loadPercent * (xx / 100), yy - 4);
            // PRESS 5 PROMPT
            if(Game.bootStep >= 25){
                splashDone = true;
                graphics.setColor(0xffffff);
                drawString(graphics, "Press 5", Game.screenWidth >> 1, py - 10, 33);
            }
        }
        if(paused) {
            Game.shapes.fill(graphics, 0xff000000);
            Game.setFont(Game.font, 0, 0xffffffff);
            Game.font.drawText(graphics, 0, Game.screenHeight - Game.lineHeight >> 1, Game.texts[13].getBytes(), 32);
            return;
        }
        // Scenes are painted only after booting ends, so the boot screen stays up until the key
        // press.
        if(levelReady && !booting) sceneManager.paint(graphics);
    }

    /**
     * Creates the player once and registers only the missing clips 0 to 3, then calls
     * ResourcePack.reset so the next entry access reloads its pack.
     */
    private void loadSounds() {
        if(sound == null) sound = new SoundPlayer(this);
        if(!sound.hasClip(0)) sound.setClip(0, 11266, 0xffffffff);
        if(!sound.hasClip(1)) sound.setClip(1, 11267, 1);
        if(!sound.hasClip(2)) sound.setClip(2, 11264, 1);
        if(!sound.hasClip(3)) sound.setClip(3, 11265, 1);
        ResourcePack.reset();
    }

    /**
     * Builds clips lazily and reloads them when clip 0 is missing and asked for; any request is
     * dropped while clip 0 is playing.
     */
    public final void playSound(byte id) {
        if(!Game.soundOn) return;
        if(sound == null) loadSounds();
        if(!sound.hasClip(0) && id == 0) loadSounds();
        if(sound.isPlaying(0)) return;
        sound.setEnabled(true);
        sound.play(id);
    }

    public final void stopSounds() {
        sound.reset();
        sound.setEnabled(false);
    }
}
