/*
 * Runs single rules of play against a canvas built here and never made current. Stage 1 is loaded
 * directly, then damage, kills, firing, spawning, bombs and the score table are driven by calling
 * the game's methods, or one frame of updatePlay on an offscreen 176x208 image. The results are
 * read from its fields and from the record store.
 */
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.*;

/** The rules that play rests on, run on a stage loaded into a canvas of its own that no frame thread paints. */
public class RulesTest {
    /** Loads stage 1 for the first character. */
    static GameCanvas stageOne() {
        // Starts the emulator before any canvas or image is made.
        Phone.start();
        GameCanvas game = new GameCanvas(null);
        game.stageNumber = 1;
        game.characterType = 1;
        game.loadNumImage();
        game.startLevel();
        return game;
    }

    /** Puts an object of the given spawn type (1-based) into slot 0. */
    static int[] place(GameCanvas game, int spawnType, int health) {
        // Slot layout: kind (spawn type minus one), x 40, y 60, frame, three zeros, health last.
        int[] object = {spawnType - 1, 40, 60, 0, 0, 0, 0, health};
        game.activeEnemies[0] = object;
        return object;
    }

    /**
     * A kind of -1 marks a free slot.
     */
    static int count(int[][] pool) {
        int n = 0;
        for (int[] slot : pool)
            if (slot[0] != -1)
                n++;
        return n;
    }

    @Test
    public void reduceHealthDamagesUnlessImmuneAndKillsAtZero() {
        GameCanvas game = stageOne();
        game.reduceHealth(200);
        // 200 off leaves 1000, so play starts at 1200.
        assertEquals(1000, game.playerState[GameCanvas.playerHealth]);

        // Each of a running blink timer, a defeated boss and a shield blocks the hit in turn.
        // Health stays at 1000.
        game.blinkTimer = 3;
        game.reduceHealth(200);
        game.blinkTimer = 0;
        game.bossDefeated = true;
        game.reduceHealth(200);
        game.bossDefeated = false;
        game.playerState[GameCanvas.playerStatus] = GameCanvas.statusShielded;
        game.reduceHealth(200);
        assertEquals(1000, game.playerState[GameCanvas.playerHealth]);

        game.playerState[GameCanvas.playerStatus] = GameCanvas.statusIdle;
        game.fireLevel = 3;
        // 1400 exceeds the 1000 left, and health stops at 0 instead of going negative. Death drops
        // the fire level to 1 and sets the respawn timer.
        game.reduceHealth(1400);
        assertEquals(0, game.playerState[GameCanvas.playerHealth]);
        assertEquals(GameCanvas.statusDead, game.playerState[GameCanvas.playerStatus]);
        assertEquals(1, game.fireLevel);
        assertEquals(10, game.respawnTimer);
        // A dead player takes no more damage.
        game.reduceHealth(200);
        assertEquals(0, game.playerState[GameCanvas.playerHealth]);
    }

    @Test
    public void hitEnemyKillsAndRewardsByKind() {
        GameCanvas game = stageOne();
        // a soldier (spawn type 9) takes two shots and leaves its death animation
        place(game, 9, 400);
        // 400 health at 200 a shot: the first leaves 200 and scores nothing. The second kills for
        // 100, frees the slot and starts a death animation.
        game.hitEnemy(game.activeEnemies, 0, 200);
        assertEquals(0, game.score);
        game.hitEnemy(game.activeEnemies, 0, 200);
        assertEquals(100, game.score);
        assertEquals(-1, game.activeEnemies[0][0]);
        assertEquals(1, game.deathAnimations[0][0]);

        // a destructible (14) stays as wreckage in its destroyed frame
        int[] wreck = place(game, 14, 5000);
        // 3000 plus 3000 covers the 5000. The score rises by 300 to 400, and the slot keeps kind
        // 13 with frame 1 instead of being freed.
        game.hitEnemy(game.activeEnemies, 0, 3000);
        game.hitEnemy(game.activeEnemies, 0, 3000);
        assertEquals(400, game.score);
        assertEquals(13, wreck[0]);
        assertEquals(1, wreck[3]);

        // a shooter (21) explodes for 500
        place(game, 21, 6000);
        // From 400 to 900, so this kill is worth 500.
        game.hitEnemy(game.activeEnemies, 0, 6000);
        assertEquals(900, game.score);
        assertEquals(-1, game.activeEnemies[0][0]);
        assertEquals(GameCanvas.effectLarge, game.effects[0][0]);

        // the power-up carrier (27) drops the power-up where it stood; touching it scores 1000 and raises the fire level
        place(game, 27, 100);
        // The kill adds 100, reaching 1000.
        game.hitEnemy(game.activeEnemies, 0, 200);
        assertEquals(1000, game.score);
        assertEquals(GameCanvas.powerupShown, game.powerupState[GameCanvas.powerupStatus]);
        assertEquals(40, game.powerupState[GameCanvas.powerupX]);
        assertEquals(60, game.powerupState[GameCanvas.powerupY]);
        game.playerState[GameCanvas.playerX] = 40;
        game.playerState[GameCanvas.playerY] = 60;
        // Cleared so the frame below spawns nothing new.
        Arrays.fill(game.spawnTable, (byte) 0);
        game.updatePlay(Image.createImage(176, 208).getGraphics());
        assertEquals(2000, game.score);
        assertEquals(2, game.fireLevel);
        assertEquals(GameCanvas.powerupHidden, game.powerupState[GameCanvas.powerupStatus]);
    }

    @Test
    public void firePlayerBulletsFiresOneTwoOrThreeShotsByFireLevel() {
        GameCanvas game = stageOne();
        int centre = game.playerState[GameCanvas.playerX] + game.playerState[GameCanvas.playerWidth] / 2;
        int[][] xs = {{centre}, {centre - 4, centre + 4}, {centre, centre, centre}};
        int[][] motions = {{37}, {37, 37}, {37, 43, 44}};
        for (int level = 1; level <= 3; level++) {
            game.clearPlayerShots();
            game.fireLevel = level;
            game.lastShotTime = 0;
            // Two calls with the shot time reset once: the count equal to the level shows the
            // second call adds no shots.
            game.firePlayerBullets();
            game.firePlayerBullets();
            assertEquals(level, count(game.playerShots));
            for (int i = 0; i < level; i++) {
                assertEquals(level == 3 ? i : 0, game.playerShots[i][GameCanvas.shotKind]);
                assertEquals(xs[level - 1][i], game.playerShots[i][GameCanvas.shotX]);
                assertEquals(motions[level - 1][i], game.playerShots[i][GameCanvas.shotMotion]);
            }
        }
        // Level 3 is still set; the second character's kinds run from 3 to 5 instead of 0 to 2.
        game.characterType = 2;
        game.clearPlayerShots();
        game.lastShotTime = 0;
        game.firePlayerBullets();
        assertEquals(3, game.playerShots[0][GameCanvas.shotKind]);
        assertEquals(5, game.playerShots[2][GameCanvas.shotKind]);
    }

    @Test
    public void soldiersOfACountedCellAreSpreadAgainstTheirWalkingDirection() {
        GameCanvas game = stageOne();
        int row = 4;
        int column = 5;
        // Cells are 16 wide and indexed row by row, 16 to a row.
        int cell = row * 16 + column;
        int cellX = column * 16 - game.cameraX;
        // Rows count up from the screen bottom, so row 4 lies 4*16+16 = 80 pixels above it.
        int cellY = game.screenHeight - row * 16 - 16;
        // spawn type 9 walks down: the first of three stands two rows higher
        game.spawnTable[cell] = 9;
        game.spawnCounts[cell] = 3;
        game.spawnEnemy(cell, column, row);
        assertEquals(cellX, game.activeEnemies[0][GameCanvas.enemyX]);
        assertEquals(cellY - 32, game.activeEnemies[0][GameCanvas.enemyY]);
        // spawn type 10 walks left: the first of three stands two columns to the right
        game.clearEnemies();
        game.spawnTable[cell] = 10;
        game.spawnCounts[cell] = 3;
        game.spawnEnemy(cell, column, row);
        assertEquals(cellX + 32, game.activeEnemies[0][GameCanvas.enemyX]);
        assertEquals(cellY, game.activeEnemies[0][GameCanvas.enemyY]);
    }

    @Test
    public void bombBlastHitsEveryObjectItCoversAndIsFreedAfterItsFrame() {
        GameCanvas game = stageOne();
        // Spawns and blockers are cleared so updatePlay adds no objects.
        Arrays.fill(game.spawnTable, (byte) 0);
        Arrays.fill(game.blockerSpawnTable, (byte) 0);
        game.clearBlockers();
        Image screen = Image.createImage(176, 208);
        // a bomb at the end of its arc bursts over empty ground: the blast is gone a frame later
        game.playerShots[0] = new int[] {9, 80, 120, 0, 45, GameCanvas.bombArc.length - 1, -1};
        game.updatePlay(screen.getGraphics());
        assertEquals(10, game.playerShots[0][GameCanvas.shotKind]);
        game.updatePlay(screen.getGraphics());
        assertEquals(-1, game.playerShots[0][GameCanvas.shotKind]);

        // scenery (spawn type 1) drawn behind a soldier comes first in slot order; it does not use the blast up
        place(game, 1, 100);
        game.activeEnemies[1] = new int[] {8, 44, 80, 0, 0, 0, 0, 400};
        // A blast of kind 10 over both objects; the count falls from two to one in a single frame.
        game.playerShots[0] = new int[] {10, 30, 66, 0, 1, 0, -1};
        game.updatePlay(screen.getGraphics());
        assertEquals(1, count(game.activeEnemies));
    }

    static void assertInsert(GameCanvas game, int score, int rank, int... table) {
        game.insertScore(score);
        assertEquals(rank, game.newScoreRank);
        assertArrayEquals(table, GameCanvas.highScores);
    }

    @Test
    public void insertScorePlacesTiesBelowAndDropsTheLastScore() throws Exception {
        GameCanvas game = stageOne();
        // Seeds the static table in place, descending.
        System.arraycopy(new int[] {500, 400, 300, 200, 100}, 0, GameCanvas.highScores, 0, 5);
        // 350 falls between 400 and 300, taking rank 3, and 100 drops off the end.
        assertInsert(game, 350, 3, 500, 400, 350, 300, 200);
        // A tie goes below the equal score, so the new 400 takes rank 3 behind the old one.
        assertInsert(game, 400, 3, 500, 400, 400, 350, 300);
        assertInsert(game, 600, 1, 600, 500, 400, 400, 350);
        // Ties the last 350 and goes below it, past the fifth place. The rank is 0 and the table
        // is unchanged.
        assertInsert(game, 350, 0, 600, 500, 400, 400, 350);
        // Each insert writes the table to records 1 to 5, in order.
        for (int i = 0; i < 5; i++)
            assertEquals(GameCanvas.highScores[i], TitleScreensTest.readRecord(i + 1));
    }
}
