/*
 * Boots the MIDlet on the 128-pixel device and checks the screen width, the two font line heights
 * and the "Press 5" text. A second test checks that every compiled class of the main and unnamed
 * packages is defined by MicroEmulator's MIDlet class loader rather than by its parent.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;
import org.microemu.app.classloader.MIDletClassLoader;

public class BootTest {
    @Test
    public void bootsToPressFive() {
        Phone.start();
        // A boot step of 25 or more is where the "Press 5" prompt is ready.
        Phone.waitFor("Press 5", () -> Game.bootStep >= 25, 10000);
        assertEquals(128, Phone.current().getWidth());
        assertEquals(10, HandlerRegistry.getHandler(0).lineHeight);
        assertEquals(8, HandlerRegistry.getHandler(1).lineHeight);
        assertEquals("Press 5", Game.texts[13]);
        // Writes the screen to target/boot.png.
        Phone.save("boot");
    }

    /** The phone loads the MIDlet's classes through its own loader, which rewrites them: every class must pass it. */
    @Test
    public void everyClassLoadsThroughThePhonesClassLoader() throws Exception {
        MIDletClassLoader loader = new MIDletClassLoader(getClass().getClassLoader());
        File classes = new File("target/classes");
        loader.addURL(classes.toURI().toURL());
        for (Class<?> c : new Class<?>[] { org.microemu.Injected.class, org.microemu.app.util.MIDletThread.class,
                org.microemu.app.util.MIDletTimer.class, org.microemu.app.util.MIDletTimerTask.class }) loader.disableClassPreporcessing(c);
        for (String pkg : new String[] { "main", "unnamed" })
            for (String f : new File(classes, pkg).list())
                if (f.endsWith(".class")) assertSame(loader, Class.forName(pkg + "." + f.replace(".class", ""), true, loader).getClassLoader());
    }
}
