/*
 * Exercises the splash, title menu, sound, ranking and help screens on the live shared canvas. The
 * "dudu" record store is read and written directly to check what the screens save and load. Each
 * record holds one int written by DataOutputStream as 4 bytes: records 1 to 5 carry the five high
 * scores, and record 6 carries the sound setting.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Test;

import static org.junit.Assert.*;

public class TitleScreensTest {
    static int readRecord(int id) throws RecordStoreException, IOException {
        // Opened with false, so the store must already exist; the first int of the record is read
        // back.
        RecordStore store = RecordStore.openRecordStore("dudu", false);
        try {
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(id))).readInt();
        } finally {
            store.closeRecordStore();
        }
    }

    static void writeRecord(int id, int value) throws RecordStoreException, IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(value);
        RecordStore store = RecordStore.openRecordStore("dudu", false);
        try {
            // Replaces the bytes of an existing record id in place.
            store.setRecord(id, bytes.toByteArray(), 0, 4);
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void startShowsTheSplashThenTheTitleMenu() {
        GameCanvas canvas = Phone.start();
        assertSame(canvas, Phone.current());
        assertTrue(canvas.thread.isAlive());
        Phone.waitForScreen(GameCanvas.screenTitle);
    }

    @Test
    public void titleMenuMovesAndWrapsAtBothEndsAndOkOpensTheEntry() {
        GameCanvas canvas = Phone.start();
        Phone.waitForScreen(GameCanvas.screenTitle);
        int first = canvas.menuSelection;
        for (int i = 1; i <= 5; i++) {
            Phone.tap(GameCanvas.keyDown);
            // Down wraps from the last entry to the first: with first 5 and i 1, (5+1-1)%5+1 gives
            // 1.
            assertEquals((first + i - 1) % 5 + 1, canvas.menuSelection);
        }
        for (int i = 1; i <= 5; i++) {
            Phone.tap(GameCanvas.keyUp);
            // Up wraps from 1 to 5: with first 1 and i 1, (1-1+9)%5+1 gives 5.
            assertEquals((first - i + 9) % 5 + 1, canvas.menuSelection);
        }
        Phone.openEntry(4, GameCanvas.keyFire, GameCanvas.screenHelp);
        Phone.tap(GameCanvas.keySoftRight);
        Phone.waitForScreen(GameCanvas.screenTitle);
    }

    @Test
    public void soundSettingTogglesIsStoredInRecordSixAndReadBack() throws Exception {
        GameCanvas canvas = Phone.start();
        Phone.openEntry(2, GameCanvas.keyNum5, GameCanvas.screenSound);
        int before = canvas.soundOff;
        // Left and right both flip the setting between 0 and 1.
        Phone.tap(GameCanvas.keyLeft);
        assertEquals(1 - before, canvas.soundOff);
        Phone.tap(GameCanvas.keyRight);
        assertEquals(before, canvas.soundOff);
        Phone.tap(GameCanvas.keyRight);
        assertEquals(1 - before, canvas.soundOff);
        Phone.tap(GameCanvas.keySoftRight);
        Phone.waitForScreen(GameCanvas.screenTitle);
        // Leaving the sound screen saves the setting to record 6.
        assertEquals(1 - before, readRecord(6));

        // Writes the old value without telling the canvas; the assert after the return to the
        // title shows soundOff was read back from record 6.
        writeRecord(6, before);
        Phone.openEntry(4, GameCanvas.keyFire, GameCanvas.screenHelp);
        Phone.tap(GameCanvas.keySoftRight);
        Phone.waitForScreen(GameCanvas.screenTitle);
        assertEquals(before, canvas.soundOff);
    }

    @Test
    public void rankingShowsTheFiveScoresOfRecordsOneToFive() throws Exception {
        GameCanvas canvas = Phone.start();
        Phone.waitForScreen(GameCanvas.screenTitle);
        int[] scores = {5000, 4000, 3000, 2000, 1000};
        for (int i = 0; i < 5; i++)
            writeRecord(i + 1, scores[i]);
        Phone.openEntry(3, GameCanvas.keyFire, GameCanvas.screenRanking);
        assertArrayEquals(scores, GameCanvas.highScores);
        // Opening from the menu brings no new score, so the rank is 0.
        assertEquals(0, canvas.newScoreRank);
        Phone.tap(GameCanvas.keySoftRight);
        Phone.waitForScreen(GameCanvas.screenTitle);
    }

    @Test
    public void helpTurnsItsTwoPagesAndStopsAtEachEnd() {
        GameCanvas canvas = Phone.start();
        // Soft-left opens the help entry just as fire does.
        Phone.openEntry(4, GameCanvas.keySoftLeft, GameCanvas.screenHelp);
        assertEquals(0, canvas.pageIndex);
        // Up on page 0 and down on page 1 leave the page unchanged.
        Phone.tap(GameCanvas.keyUp);
        assertEquals(0, canvas.pageIndex);
        Phone.tap(GameCanvas.keyDown);
        assertEquals(1, canvas.pageIndex);
        Phone.tap(GameCanvas.keyDown);
        assertEquals(1, canvas.pageIndex);
        Phone.tap(GameCanvas.keyUp);
        assertEquals(0, canvas.pageIndex);
        Phone.tap(GameCanvas.keySoftRight);
        Phone.waitForScreen(GameCanvas.screenTitle);
    }
}
