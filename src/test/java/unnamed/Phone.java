package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.*;

/** The phone for tests: the real main.TemplateMIDlet in MicroEmulator, headless, one phone per test JVM. */
public final class Phone {
    public static final String DEVICE128 = "device128/device.xml";
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    static final int TAP_MS = 150; // longer than a frame of the game loop and of a scene
    static Context ctx;
    static MIDlet midlet;
    /**
     * The RMS is wiped once per JVM, before the first start.
     */
    static boolean wiped;
    /** The camera's y when the last level entered had loaded, before its first frame of play. */
    static int loadedCameraY;

    /** Starts the MIDlet on the 128-px device. The first start in a JVM begins with an empty RMS. */
    public static void start() { start(DEVICE128); }

    /** Starts the MIDlet on a device XML resource; null = MicroEmulator's default device (176 wide). */
    public static void start(String device) {
        if (!wiped) wipe();
        ctx = new Context();
        Common emulator = new Common(ctx);
        // "--rms file" keeps records under the home directory that wipe() clears.
        List<String> args = new ArrayList<>(List.of("--id", "phone", "--rms", "file", "--usesystemclassloader", "--logCallLocation",
                "false", "--device", device == null ? DeviceImpl.DEFAULT_LOCATION : device, "main.TemplateMIDlet"));
        emulator.initParams(args, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        // Without this check, a missing device XML would silently fall back to the default device.
        if (DEVICE128.equals(device) && DeviceFactory.getDevice().getDeviceDisplay().getFullWidth() != 128)
            throw new AssertionError(DEVICE128 + " did not load");
        emulator.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        if (!(midlet instanceof main.TemplateMIDlet)) throw new AssertionError("MIDlet did not start: " + midlet);
        waitFor("a screen", () -> current() != null, 5000);
    }

    /** Starts the game and goes through the logos, the splash and the title to the main menu, answering the sound question with a soft key. */
    public static void toMainMenu(int soundAnswer) {
        start();
        waitFor("Press 5", () -> Game.bootStep >= 25, 10000);
        press(FIRE);
        waitFor("the splash", () -> SplashScreen.state == 4, 10000);
        press(FIRE);
        waitFor("the sound question", () -> SplashScreen.state == 2, 2000);
        press(soundAnswer);
        waitFor("the title", () -> SplashScreen.state == 3, 2000);
        press(FIRE);
        waitFor("the main menu", () -> GameObject.sceneManager.getCurrent() == 2 && GameObject.sceneManager.pending < 0, 2000);
    }

    public static Game game() { return (Game) GameObject.context; }

    public static ActorState player() { return game().player.state; }

    /** Plays level n (0..9) from the main menu, or from a level through the in-game menu: loads it, pages through its story. */
    public static void enter(int level) {
        // With no scene manager yet, the game has not been started.
        if (GameObject.sceneManager == null) toMainMenu(SOFT2);
        // Scene 1 is a level. The test closes its messages, opens the in-game menu, wraps UP to
        // its last entry and confirms with SOFT1.
        if (GameObject.sceneManager.getCurrent() == 1) {
            while (!GameScreen.inGame && (Game.gameState == 9 || Game.gameState == 6)) press(FIRE);
            if (!GameScreen.inGame) press(SOFT1);
            press(UP);
            press(FIRE);
            press(SOFT1);
            waitFor("the main menu", () -> GameObject.sceneManager.getCurrent() == 2 && GameObject.sceneManager.pending < 0, 2000);
        }
        // Unlocks the level so that the list can reach it.
        if (Game.unlockedLevel < level) Game.unlockedLevel = (byte) level;
        press(FIRE);
        waitFor("the level list", () -> GameplayScene.menuState == 5, 1000);
        while (Game.selectedLevel != level) press(UP);
        press(FIRE);
        // Story pages (state 8) are pressed through. Paging past the last one can start loading
        // again, so the wait repeats.
        while (true) {
            waitFor("the level loaded", () -> game().loaded, 8000);
            // Taken before the first frame of play moves the camera.
            loadedCameraY = Game.cameraY;
            press(FIRE);
            waitFor("the end of loading", () -> !game().loading, 2000);
            if (Game.gameState != 8) break;
            while (Game.gameState == 8 && !game().loading) press(FIRE);
        }
    }

    /** Waits for the level's opening to end and closes the messages shown. */
    public static void dismiss() {
        // Also ends when a message has replaced play.
        waitFor("the player ready", () -> player().action == 0 || Game.gameState != 0, 2000);
        while (Game.gameState == 9 || Game.gameState == 6) press(FIRE);
    }

    /** Puts the player at (x, y) and waits until it stands there. */
    public static void at(int x, int y) {
        player().position.x = x;
        player().position.y = y;
        // Gives the game loop time to pick up the new position before checking that the player
        // stands.
        sleep(200);
        waitFor("the player standing", () -> player().action == 0, 2000);
    }

    /** Holds a direction key until the player's x passes x. */
    public static void walkTo(int x) {
        // Final, so that the wait below can read it.
        int key = player().position.x < x ? RIGHT : LEFT;
        hold(key);
        waitFor("the player at x " + x, () -> key == RIGHT ? player().position.x >= x : player().position.x <= x, 5000);
        release(key);
    }

    /** Deletes the tests' file RMS and gives the phone a silent sound card, ALSA's null device (surefire sets HOME). */
    public static void wipe() {
        wiped = true;
        File home = new File(System.getProperty("user.home"));
        delete(new File(home, ".microemulator/phone"));
        // Creates the home directory so the file below can be written.
        home.mkdirs();
        try (java.io.FileWriter w = new java.io.FileWriter(new File(home, ".asoundrc"))) {
            // ALSA's null device accepts sound and plays nothing.
            w.write("pcm.!default { type null }\n");
        } catch (java.io.IOException e) { throw new AssertionError(e); }
    }

    static void delete(File f) {
        File[] kids = f.listFiles();
        // Children are deleted first, because File.delete fails on a directory that is not empty.
        if (kids != null) for (File k : kids) delete(k);
        f.delete();
    }

    /** The phone ends the MIDlet (destroyApp(true)); waits until no other thread runs game code. */
    public static void stop() {
        try { access().destroyApp(true); } catch (Exception e) { throw new AssertionError(e); }
        // Waits until no other thread has a frame in the main or unnamed packages.
        waitFor("the game's threads to end", () -> Thread.getAllStackTraces().entrySet().stream()
                .noneMatch(t -> t.getKey() != Thread.currentThread() && List.of(t.getValue()).stream()
                        .anyMatch(f -> f.getClassName().matches("(main|unnamed)\\..*"))), 10000);
    }

    /** An incoming call: the AMS calls pauseApp(). */
    public static void pause() { access().pauseApp(); }

    /** Back from the call: the AMS calls startApp() again. */
    public static void resume() {
        try { access().startApp(); } catch (Exception e) { throw new AssertionError(e); }
    }

    /** A key tap. UP -1, DOWN -2, LEFT -3, RIGHT -4, FIRE -5, soft keys -6/-7, digits '0'..'9'. */
    public static void press(int keyCode) { hold(keyCode); release(keyCode); }

    /**
     * The pause after each key event lets a frame of the game see it.
     */
    public static void hold(int keyCode) { display().keyPressed(keyCode); sleep(TAP_MS); }

    public static void release(int keyCode) { display().keyReleased(keyCode); sleep(TAP_MS); }

    /** Polls cond every 20 ms; fails the test after timeoutMs. */
    public static void waitFor(BooleanSupplier cond, long timeoutMs) { waitFor("condition", cond, timeoutMs); }

    public static void waitFor(String what, BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before the deadline, so a condition that becomes true passes
        // even late.
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("waited " + timeoutMs + " ms for " + what);
            sleep(20);
        }
    }

    public static MIDletAccess access() { return MIDletBridge.getMIDletAccess(midlet); }

    public static DisplayAccess display() { return access().getDisplayAccess(); }

    /** What the display shows: the game's canvas. */
    public static Displayable current() { return display().getCurrent(); }

    /** A copy of the phone's screen (128x160 on DEVICE128 in full-screen mode). */
    public static BufferedImage screen() {
        waitFor("a first paint", () -> ctx.screen.getDisplayImage() != null, 5000);
        java.awt.Image img = ((J2SEMutableImage) ctx.screen.getDisplayImage()).getImage();
        // A copy, so later paints do not change it, in RGB so getRGB gives exact colours.
        BufferedImage copy = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(img, 0, 0, null);
        return copy;
    }

    /** Writes the screen to target/NAME.png. */
    public static void save(String name) {
        // The target directory must already exist.
        try { ImageIO.write(screen(), "png", new File("target", name + ".png")); } catch (Exception e) { throw new AssertionError(e); }
    }

    static void sleep(long ms) {
        // An interrupt fails the test instead of being lost.
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    /** Copy of org.microemu.app.Headless's EmulatorContext. */
    static final class Context implements EmulatorContext {
        final NoUiDisplayComponent screen = new NoUiDisplayComponent();
        final InputMethod input = new J2SEInputMethod();
        final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        final FontManager fonts = new J2SEFontManager();
        public NoUiDisplayComponent getDisplayComponent() { return screen; }
        public InputMethod getDeviceInputMethod() { return input; }
        public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
        public FontManager getDeviceFontManager() { return fonts; }
        public InputStream getResourceAsStream(String n) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(n); }
        /**
         * The phone refuses every platform request.
         */
        public boolean platformRequest(String url) { return false; }
    }
}
