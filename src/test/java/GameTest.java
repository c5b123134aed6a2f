/*
 * Drives the running game through key presses and waits, then checks the fields of the one shared
 * canvas whose frame thread is painting. Phone.start launches the MIDlet only once per JVM, so
 * state carries from test to test. Each test that starts play leaves it again, by quitting from
 * the pause menu or by soft-right from the ranking, so the title menu is running again afterwards.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class GameTest {
    /**
     * Looks only at each slot's first field, the object kind, and gives true on the first match.
     * An empty pool gives false.
     */
    static boolean hasObject(int[][] pool, int type) {
        for (int[] slot : pool)
            if (slot[0] == type)
                return true;
        return false;
    }

    @Test
    public void characterSelectTogglesAndLoadsStageOneForThatCharacter() {
        GameCanvas canvas = Phone.start();
        Phone.openEntry(1, GameCanvas.keyFire, GameCanvas.screenModeSelect);
        assertEquals(1, canvas.characterType);
        // Right and left both flip between the two characters, so left from 1 gives 2 again.
        Phone.tap(GameCanvas.keyRight);
        assertEquals(2, canvas.characterType);
        Phone.tap(GameCanvas.keyLeft);
        assertEquals(1, canvas.characterType);
        Phone.tap(GameCanvas.keyLeft);
        assertEquals(2, canvas.characterType);
        Phone.tap(GameCanvas.keyFire);
        // The loading text shows as the mode-select screen's exit state, before the game screen
        // takes over.
        Phone.waitFor("the loading text", () -> canvas.screenState == GameCanvas.screenModeSelect && canvas.subState == GameCanvas.stateExit);
        // Play counts as spawned once the opening state or later is reached and scrolling down has
        // stopped.
        Phone.waitFor("stage 1 to load and spawn", () -> canvas.screenState == GameCanvas.screenGame
                && canvas.subState >= GameCanvas.stateOpening && !canvas.scrollingDown);
        assertEquals(2, canvas.characterType);
        assertEquals(1, canvas.stageNumber);
        assertEquals(512, canvas.mapTiles.length);
        assertEquals(31, canvas.mapRowsMax);
        assertEquals(1, canvas.mapTiles[0]);
        // stage 1's destructible (spawn type 14), health pack (19), target (24) and power-up carrier (27)
        int[] types = {13, 18, 23, 26};
        for (int type : types)
            assertTrue("object of spawn type " + (type + 1), hasObject(canvas.activeEnemies, type));
        Phone.quitGame();
    }

    @Test
    public void playScrollsShootsKillsTogglesAutoFireAndThrowsBombs() {
        GameCanvas canvas = Phone.start();
        Phone.startGame();
        // No fire key is pressed here: shots appear because auto fire starts on, which the first 5
        // tap below turns off.
        Phone.waitFor("the player's shots in flight", () -> hasObject(canvas.playerShots, 0));
        // the soldier of spawn type 16 walks into the line of fire
        Phone.waitFor("a soldier to be shot dead", () -> canvas.score >= 100 && !hasObject(canvas.activeEnemies, 15));
        // Up is pressed again whenever the canvas shows no held key.
        Phone.hold(GameCanvas.keyUp, "the map to scroll", () -> canvas.mapRow >= 2);
        Phone.tap(GameCanvas.keyNum5);
        assertFalse(canvas.autoFire);
        Phone.tap(GameCanvas.keyNum5);
        assertTrue(canvas.autoFire);
        assertEquals(10, canvas.bombCount);
        Phone.tap(GameCanvas.keyNum9);
        assertEquals(9, canvas.bombCount);
        // Either kind passes, since kind 9 turns into kind 10 at the end of its arc and may
        // already have done so.
        Phone.waitFor("the bomb in flight", () -> hasObject(canvas.playerShots, 9) || hasObject(canvas.playerShots, 10));
        Phone.quitGame();
    }

    @Test
    public void pauseResumesAndQuitsToTheTitle() {
        GameCanvas canvas = Phone.start();
        Phone.startGame();
        Phone.tap(GameCanvas.keySoftLeft);
        // Soft-left pauses with quit not selected, so fire resumes.
        assertEquals(GameCanvas.statePaused, canvas.subState);
        assertFalse(canvas.quitSelected);
        Phone.tap(GameCanvas.keyFire);
        assertEquals(GameCanvas.stateRunning, canvas.subState);
        Phone.quitGame();
    }

    @Test
    public void clearedStagesLeadOnWithLivesAndScoreKeptAndTheWinIsRanked() {
        GameCanvas canvas = Phone.start();
        Phone.startGame();
        int[] kept = new int[2];
        for (int stage = 1; stage <= 3; stage++) {
            // The loop variable changes, so the lambda needs this fixed copy.
            int cleared = stage;
            Phone.hold(GameCanvas.keyUp, "stage " + stage + " to be cleared", () -> canvas.subState == GameCanvas.stateClosing);
            assertFalse(canvas.gameOver);
            // After the third stage no stage follows and the game moves to the ranking.
            if (stage == 3)
                break;
            Phone.waitFor("stage " + (stage + 1) + " to load", () -> {
                // Records lives and score on each poll while the cleared stage is still current,
                // so the last values seen before the switch are compared after the load.
                if (canvas.stageNumber == cleared) {
                    kept[0] = canvas.lives;
                    kept[1] = canvas.score;
                }
                return canvas.stageNumber == cleared + 1 && canvas.subState == GameCanvas.stateOpening;
            });
            assertEquals(kept[0], canvas.lives);
            assertEquals(kept[1], canvas.score);
        }
        Phone.waitForScreen(GameCanvas.screenRanking);
        assertTrue(canvas.newScoreRank > 0);
        // The rank is 1-based, so rank 1 is table index 0.
        assertEquals(canvas.score, GameCanvas.highScores[canvas.newScoreRank - 1]);
        Phone.tap(GameCanvas.keySoftRight);
        Phone.waitForScreen(GameCanvas.screenTitle);
    }

    @Test
    public void losingTheLastLifeEndsTheGameWithTheFailedPicture() {
        GameCanvas canvas = Phone.start();
        Phone.startGame();
        Phone.waitFor("a score", () -> canvas.score > 0);
        for (int lives = 2; lives >= 0; lives--) {
            // A zero blink timer is waited for because damage taken while it runs is ignored.
            Phone.waitFor("a living player", () -> canvas.playerState[GameCanvas.playerHealth] > 0 && canvas.blinkTimer == 0);
            assertEquals(lives, canvas.lives);
            // Full health kills in one call, so the lives go 2, 1, 0 and the third death ends the
            // game.
            canvas.reduceHealth(GameCanvas.fullHealth);
        }
        Phone.waitFor("the closing wipe", () -> canvas.subState == GameCanvas.stateClosing);
        assertTrue(canvas.gameOver);
        Phone.waitForScreen(GameCanvas.screenRanking);
        assertTrue(canvas.newScoreRank > 0);
        assertEquals(canvas.score, GameCanvas.highScores[canvas.newScoreRank - 1]);
        Phone.tap(GameCanvas.keySoftRight);
        Phone.waitForScreen(GameCanvas.screenTitle);
    }
}
