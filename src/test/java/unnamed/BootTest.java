package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class BootTest {
    @Test
    public void bootsToPressFive() {
        Phone.start();
        Phone.waitFor("Press 5", () -> Game.bootStep >= 25, 10000);
        assertEquals(128, Phone.current().getWidth());
        assertEquals(10, HandlerRegistry.getHandler(0).lineHeight);
        assertEquals(8, HandlerRegistry.getHandler(1).lineHeight);
        assertEquals("Press 5", Game.texts[13]);
        Phone.save("boot");
    }
}
