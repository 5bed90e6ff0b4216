/*
 * MIDlet entry point: the first startApp creates the GameScreen2 and shows it, and later calls
 * resume it through showNotify. pauseApp forwards hideNotify, and destroyApp posts event 3 to the
 * screen.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BaseScreen;
import unnamed.GameScreen2;

// MAIN MIDLET CLASS
public class TemplateMIDlet extends MIDlet {
    private BaseScreen screen;
    private static TemplateMIDlet instance = null;

    public TemplateMIDlet() { instance = this; }

    public void startApp() {
        if(screen == null) {
            screen = new GameScreen2(this);
            Display.getDisplay(this).setCurrent(screen);
        }
        else screen.showNotify();
    }

    public static TemplateMIDlet getInstance() { return instance; }
    public void destroyApp(boolean conditional) { screen.postEvent(3); }
    public void pauseApp() { screen.hideNotify(); }

}
