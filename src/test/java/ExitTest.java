import org.microemu.MIDletBridge;
import org.junit.Test;

import static org.junit.Assert.*;

/** Exit ends the MIDlet, so it runs in a test JVM of its own. */
public class ExitTest {
    @Test
    public void exitDestroysTheMidletAndEndsTheFrameThread() throws InterruptedException {
        GameCanvas canvas = Phone.start();
        Dudu dudu = canvas.midlet;
        Thread frames = canvas.thread;
        Phone.select(5);
        Phone.tap(GameCanvas.keyFire);
        Phone.waitFor("the MIDlet to be destroyed", () -> canvas.midlet == null && MIDletBridge.getCurrentMIDlet() != dudu);
        frames.join(Phone.TIMEOUT_MS);
        assertFalse(frames.isAlive());
    }
}
