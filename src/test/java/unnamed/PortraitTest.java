/*
 * Checks that the game stops at a message on a screen that is not 128 pixels wide, and that it
 * boots once the emulated display is resized to 128.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.awt.image.BufferedImage;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** A canvas that is not 128 wide shows the portrait message; the game goes on at 128 again. */
public class PortraitTest {
    /**
     * Counts pure white pixels, ignoring alpha, along one row 5 pixels above the middle of the
     * screen; more than 10 counts as the message being shown.
     */
    static boolean message() {
        BufferedImage shot = screen();
        int white = 0;
        for (int x = 0; x < shot.getWidth(); x++) if ((shot.getRGB(x, shot.getHeight() / 2 - 5) & 0xffffff) == 0xffffff) white++;
        return white > 10;
    }

    @Test
    public void aWiderScreenShowsThePortraitMessage() {
        start(null);
        assertEquals(176, current().getWidth());
        sleep(1000);
        assertTrue(message());
        // The boot has made no progress while the screen is 176 wide.
        assertEquals(0, Game.bootStep);

        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        display.setDisplayRectangle(new Rectangle(0, 0, 128, 160));
        // The rectangle is changed on the device display, and sizeChanged then tells the canvas
        // about the new size.
        display().sizeChanged();
        waitFor("the boot at 128 px", () -> Game.bootStep >= 25, 10000);
        assertFalse(message());
    }
}
