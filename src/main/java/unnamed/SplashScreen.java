/*
 * Runs a chain of full-screen intro states, held in the static state byte, drawing a centered
 * image for each state and advancing either on accumulated time or on key presses.
 * setVisible(false) loads the image for the current state, and setPaused(false) or update()
 * releases it. Every state change follows the order release, set state, load. States 0 and 1
 * advance on time to 1 and then 4; keys move 4 to 2, then 2 to 3 while setting the sound flag,
 * then 3 back to 0 with a pending switch. render expects the sprite for states 0, 1, 3 and 4 to be
 * loaded already.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SplashScreen extends GameObject {

    /* [IMAGES] */
    private ImageBuffer sprite;  // image of the current state
    private ImageBuffer overlay; // second image shown in state 3

    /* [VARIABLES] */
    private long elapsed;           // time accumulator
    /**
     * Static, so the blink count is shared by all instances and survives a new SplashScreen.
     */
    private static int frame = 0;   // text blink counter
    /**
     * Milliseconds that states 0 and 1 each stay on screen before moving on.
     */
    private int duration;           // time spent in a timed state

    // refs
    private Game game;

    // scene state
    public static byte state;

    public SplashScreen() {
        duration = 3500;

        sprite = null;
        elapsed = 0L;

        // The cast requires the shared context to be a Game, or construction throws
        // ClassCastException.
        game = (Game) GameObject.context;
        state = 0;
    }

    /* [LIFECYCLE] */
    public final void setPaused(boolean isPaused) {
        // Only a false argument frees anything; true leaves the sprite loaded.
        if (!isPaused && sprite != null) {
            // release resources when leaving this object
            sprite.release();
            sprite = null;

            ResourcePack.reset(); 
        }
    }

    /**
     * A false argument loads the current state's image only if none is held; true only resets the
     * timer.
     */
    public final void setVisible(boolean isVisible) {
        Game.timer.reset(); 

        if (!isVisible) {
            switch (state) {
                case 0:
                    if (sprite == null) {
                        sprite = new ImageBuffer();
                        sprite.load(1027);
                    }
                    break;

                case 1:
                    if (sprite == null) {
                        sprite = new ImageBuffer();
                        sprite.load(1024);
                    }
                    break;

                case 2:
                    // State 2 draws only text and a bar, so it holds no image.
                    sprite = null;
                    break;

                case 3:
                    if (sprite == null) {
                        sprite = new ImageBuffer();
                        sprite.load(1028);
                    }
                    // The overlay stays across calls and is not freed by setPaused; it is released
                    // only when leaving state 3 by key.
                    if (overlay == null) {
                        overlay = new ImageBuffer();
                        overlay.load(1026);
                    }
                    break;

                case 4:
                    if (sprite == null) {
                        sprite = new ImageBuffer();
                        sprite.load(1025);
                    }
                    break;
            }

            ResourcePack.reset();
        }
    }

    /**
     * Frees the sprite like setPaused(false) but without resetting the resource pack; WidgetList
     * calls it when it replaces or drops this object.
     */
    public final void update() {
        if (sprite != null) {
            sprite.release();
            sprite = null;
        }
    }

    protected final void onKeyPressed(int keyCode) {
        switch (state) {
            case 2:
                switch (keyCode) {
                    // Both choices store the sound label and flag, then release, set state 3 and
                    // load; this order matters because setVisible loads only when sprite is null.
                    case 3: 
                        game.soundLabel = 25;
                        Game.soundOn = false;

                        setPaused(false);
                        state = 3;
                        setVisible(false);
                        break;

                    case 10: 
                        game.soundLabel = 24;
                        Game.soundOn = true;

                        // Only the sound-on choice plays a sound, and only after the flag is set.
                        GameScreen2.instance.playSound((byte) 0);

                        setPaused(false);
                        state = 3;
                        setVisible(false);
                        break;
                }
                break;

            case 3:
                switch (keyCode) {
                    case 21:
                        Game.mainMenuIndex = 0; 
                        setPaused(false);
                        overlay.release();

                        state = 0;
                        // No image is loaded here; the switch goes through setPendingState(2), and
                        // state is reset to 0 first so that a later setVisible(false) loads the
                        // state-0 image.
                        setPendingState(2);
                        break;
                }
                break;

            case 4:
                switch (keyCode) {
                    // Both keys trigger the same move into state 2.
                    case 8:
                        setPaused(false);
                        state = 2;
                        setVisible(false);
                        break;

                    case 21:
                        setPaused(false);
                        state = 2;
                        setVisible(false);
                        break;
                }
                break;
        }
    }

    public final void render(Graphics g) {
        int drawX = 0;
        int drawY = 0;

        if (sprite != null) {
            // The shift halves the leftover space to center the sprite; for example, a 176-wide
            // screen and a 120-wide image give drawX 28.
            drawX = (Game.screenWidth - sprite.width) >> 1;
            drawY = (Game.screenHeight - sprite.height) >> 1;
        }

        // clear background
        Game.shapes.fill(g, -16777216);

        switch (state) {

            case 0:
                Drawer.draw(g, sprite, drawX, drawY, 0, 0, sprite.width, sprite.height, 0);

                Game.timer.tick();
                // Steps over 1000 ms are not counted, so a long stall can't end the state at once;
                // with duration 3500, about 3.5 s of normal ticks are needed.
                if (Game.timer.delta > 1000) {
                    // large time step: keep current elapsed
                    elapsed = elapsed;
                } else {
                    elapsed += Game.timer.delta;
                }

                // Release the state-0 image, switch the state, then load the state-1 image.
                if (elapsed >= duration) {
                    elapsed = 0L;
                    state = 1;
                    setPaused(false);
                    setVisible(false);
                }
                break;

            case 1:
                Drawer.draw(g, sprite, drawX, drawY, 0, 0, sprite.width, sprite.height, 0);

                Game.timer.tick();
                // Unlike state 0, every delta counts here, however large.
                elapsed += Game.timer.delta;

                if (elapsed >= duration) {
                    elapsed = 0L;
                    setPaused(false);

                    state = 4;
                    setVisible(false);
                }
                break;

            case 2:
                Game.setFont(Game.font, 0, -1);
                Game.font.drawText(g, 0, 0, Game.texts[7].getBytes(), 34);
                Game.drawBar(2, 3, g);
                break;

            case 3:
                // elapsed counts down from 600 and restarts at 600 once it goes below zero, while
                // the text shows under 200, so it is visible for about 200 of every 600 ms. It
                // arrives at 0 from state 1, so the first frame goes negative and starts the
                // cycle.
                if (elapsed < 0L) {
                    elapsed = 600L;
                }

                Game.timer.tick();
                elapsed -= Game.timer.delta;

                Game.shapes.fill(g, -16250871); 

                Game.setFont(Game.font, 1, -1);

                // center image vertically with offset
                int verticalOffset = (Game.screenHeight - overlay.height - sprite.height) >> 1;
                Drawer.draw(g, sprite, drawX, verticalOffset, 0, 0, sprite.width, sprite.height, 0);

                // draw overlay
                if (Game.screenWidth <= 132) {
                    Drawer.draw(g, overlay, 1, Game.screenHeight - overlay.height, 0, 0, overlay.width, overlay.height, 0);
                } else {
                    Drawer.draw(g, overlay, (Game.screenWidth - overlay.width) >> 1, Game.screenHeight - overlay.height, 0, 0, overlay.width, overlay.height, 0);
                }

                if (elapsed < 200L) {
                    Game.font.drawText(g, -1 - (Game.screenWidth / 100), 1 - (Game.screenHeight / 100), Game.texts[13].getBytes(), 20);
                }
                break;

            case 4:
                Game.shapes.fill(g, -16777216);
                Drawer.draw(g, sprite, drawX, drawY, 0, 0, sprite.width, sprite.height, 0);

                // The text is drawn on counts 1 to 9 and hidden on 10 to 19, and at 20 the count
                // restarts, so one blink cycle takes 20 frames.
                frame++;
                if (frame < 10) {
                    Game.font.drawText(g, 0, 0, Game.texts[13].getBytes(), 36);
                } else if (frame >= 20) {
                    frame = 0;
                }

                // The delta is ignored here; state 4 leaves only on a key.
                Game.timer.tick();
                break;
        }
    }
}
