package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Image of a resource pack entry and its size.
 */
public final class ImageBuffer {
    Image image;

    public int width;

    public int height;

    /** Creates the image of the given pack entry. */
    public final void load(int id) {
        // width and height follow the image; release() puts them back to 0.
        image = ResourcePack.loadPaletteImage(id, null);
        width = image.getWidth();
        height = image.getHeight();
    }

    /** Drops the image. */
    public final void release() { image = null; width = 0; height = 0; }
}
