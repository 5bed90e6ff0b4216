package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws image regions and plain rectangles.
 */
public final class Drawer {

    /**
     * Draws a region of the image with its top left corner at (x, y).
     *
     * @param transform 0, or 2 to mirror the region horizontally
     */
    public static void draw(Graphics g, ImageBuffer img, int x, int y, int srcX, int srcY, int w, int h, int transform) {
        // transform goes straight to drawRegion; 2 is Sprite.TRANS_MIRROR. The top-left anchor
        // keeps (x, y) as the corner even when mirrored.
        g.drawRegion(img.image, srcX, srcY, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws a rectangle in the given colour (0xAARRGGBB), filled or as an outline. */
    public final void drawRect(Graphics g, int x, int y, int w, int h, int argb, boolean filled) {
        // Graphics colours are RGB only, so the alpha byte is dropped.
        g.setColor(argb & 0xffffff);
        if(filled) g.fillRect(x, y, w, h);
        else g.drawRect(x, y, w, h);
    }

    /** Fills the whole screen in the given colour. */
    public final void fill(Graphics g, int argb) {
        // The clip is widened to the whole screen first, so an earlier clip does not limit the
        // fill.
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        drawRect(g, 0, 0, Game.screenWidth, Game.screenHeight, argb, true);
    }
}
