import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts Dudu the way the host does, under MicroEmulator's headless runner, once per test JVM,
 * and drives its GameCanvas with key presses, waiting for the state that a press leads to.
 */
class Phone {
    static final long TIMEOUT_MS = 60000;
    static GameCanvas canvas;

    static synchronized GameCanvas start() {
        if (canvas == null) {
            Headless.main(new String[] {"--usesystemclassloader", "Dudu"});
            waitFor("the GameCanvas to become the current displayable", () -> current() instanceof GameCanvas);
            canvas = (GameCanvas) current();
        }
        return canvas;
    }

    static Displayable current() {
        return MIDletBridge.getCurrentMIDlet() == null ? null
                : Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the given screen runs. */
    static void waitForScreen(int screen) {
        waitFor("screen " + screen + " to run",
                () -> canvas.screenState == screen && canvas.subState == GameCanvas.stateRunning);
    }

    /** Presses and releases a key that the screen handles once, after the screen has taken it. */
    static void tap(int key) {
        canvas.keyPressed(key);
        waitFor("key " + key + " to be handled", () -> canvas.keyCode != key);
        canvas.keyReleased(key);
    }

    /** Waits for the running title menu and moves to the entry with down. */
    static void select(int entry) {
        waitForScreen(GameCanvas.screenTitle);
        while (canvas.menuSelection != entry)
            tap(GameCanvas.keyDown);
    }

    /** From the title menu, moves to the entry and opens it with the given key. */
    static void openEntry(int entry, int key, int screen) {
        select(entry);
        tap(key);
        waitForScreen(screen);
    }

    /** From the title menu, starts a game with the first character and waits until play runs. */
    static void startGame() {
        openEntry(1, GameCanvas.keyFire, GameCanvas.screenModeSelect);
        tap(GameCanvas.keyFire);
        waitForScreen(GameCanvas.screenGame);
    }

    /** Pauses the running game and quits it to the title menu. */
    static void quitGame() {
        waitForScreen(GameCanvas.screenGame);
        tap(GameCanvas.keySoftLeft);
        waitFor("the pause", () -> canvas.subState == GameCanvas.statePaused);
        tap(GameCanvas.keyRight);
        tap(GameCanvas.keyFire);
        waitForScreen(GameCanvas.screenTitle);
    }

    /**
     * Holds a key until the condition holds, then releases it. A new stage drops the held key, so
     * it is pressed again.
     */
    static void hold(int key, String what, BooleanSupplier condition) {
        try {
            waitFor(what, () -> {
                if (canvas.keyCode == 0)
                    canvas.keyPressed(key);
                return condition.getAsBoolean();
            });
        } finally {
            canvas.keyReleased(key);
        }
    }
}
