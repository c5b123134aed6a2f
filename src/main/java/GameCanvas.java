/*
 * Runs a vertically scrolling shooter on a full-screen phone canvas, with all screens, game logic
 * and drawing inside one class. A background thread calls repaint about every 100 ms, and paint
 * passes each frame to one per-screen update method chosen by screenState. Each update method is a
 * small state machine on subState: 1 loads resources, 3 handles keys and draws, 6 releases
 * resources and switches screen, and the game screen adds 2 (opening wipe), 4 (closing wipe) and 5
 * (paused). Enemies, bullets, shots, blockers and effects live in fixed-size int tables, where -1
 * in field 0 marks a free slot. High scores and the sound setting are kept in a record store, and
 * a single MIDI Player plays the music.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Game logic runs only inside paint, so the game advances one step per repaint and the frame rate
 * is set by the sleep in run.
 */
class GameCanvas extends FullCanvas
  implements Runnable
{
  /**
   * Needed only by exitGame, which destroys and detaches the MIDlet.
   */
  Dudu midlet;
  Thread thread = null;
  RecordStore recordStore;

  /**
   * Every drawClipped call adds these offsets. Nothing in the class changes them from 0, so
   * drawing is not shifted.
   */
  int offsetX = 0;
  int offsetY = 0;
  int screenWidth = 176;
  int screenHeight = 208;
  int viewWidth = 176;
  int viewHeight = 208;
  /**
   * These start at 16, and loadLevelData overwrites them with the tile size read from the level
   * file.
   */
  int tileWidth = 16;
  int tileHeight = 16;
  int sheetWidth = 0;
  int sheetHeight = 0;
  /**
   * Computed once from the initial values: 176 / 16 = 11 columns and 208 / 16 = 13 rows. They do
   * not change when loadLevelData reads a new tile size.
   */
  int columnCount = screenWidth / tileWidth;
  int rowCount = screenHeight / tileHeight;
  int backgroundColor = 16777215;

  /**
   * Values of screenState, which paint switches on.
   */
  public static final int screenSplash = 1;
  public static final int screenTitle = 2;
  public static final int screenHelp = 3;
  public static final int screenSound = 4;
  public static final int screenRanking = 5;
  public static final int screenGame = 6;
  public static final int screenModeSelect = 7;
  /**
   * Named values for subState. The update methods compare subState with the matching literals 1 to
   * 6 instead of these names.
   */
  public static final int stateInit = 1;
  public static final int stateOpening = 2;
  public static final int stateRunning = 3;
  public static final int stateClosing = 4;
  public static final int statePaused = 5;
  public static final int stateExit = 6;

  /**
   * Help page shown, either 0 or 1. drawHelpText shows 12 lines per page, so the 23 help lines
   * fill page 0 with 12 and page 1 with 11.
   */
  int pageIndex;

  /**
   * Lines of help text, drawn 12 per page by drawHelpText. Empty strings are blank lines.
   */
  public static final String[] helpLines = { "三角洲公国阿尔帕尼西", "亚，国家面临分裂的危", "险，武装力量也分裂成", "几个派别，联合国官员", "接连被刺。而这一切的", "幕后操纵的是三角洲的", "大毒枭阿尔然特。特种", "兵阿天与芬妮将在24", "小时内执行“刺首任务”。", "", "操作指南：", "方向键或2、4、6、8键", "控制方向", "“5”键确定和子弹开关", "调出系统菜单：左软键", "“确定”或“9”键炸弹", "", "示例游戏工作室", "www.studio.example", "客服热线：", "010-00000000", "电子邮件：", "support@studio.example" };

  /**
   * screenState picks the screen and subState the step within it. savedSubState holds the game
   * subState while the pause dialog is open, so resuming returns to the same step.
   */
  int screenState;
  int reservedState;
  int subState;
  int savedSubState;
  int reservedValue;
  /**
   * Last key pressed, or 0 when none. Most handlers reset it to 0 after use. The game's direction
   * keys leave it set, so holding a direction moves the player every frame until keyReleased
   * clears it.
   */
  int keyCode;
  /**
   * 0 means sound on and 1 means sound off. It is stored as record 6 and checked by the music
   * methods before a Player is created or started.
   */
  int soundOff;
  /**
   * Rank from 1 to 5 that insertScore gave the latest score, or 0 if it did not place. drawRanking
   * blinks this row.
   */
  int newScoreRank;
  /**
   * 1 or 2, chosen on the mode-select screen. It picks the player sprite sheet, the HUD portrait
   * and the bullet rows in shotFrameTable.
   */
  int characterType;
  /**
   * Five scores in descending order, kept in step with records 1 to 5 by loadScores and
   * writeScores.
   */
  public static int[] highScores = new int[5];

  /**
   * Counts splash frames. Each of the three images shows for 10 frames, about one second each.
   */
  int splashTimer;
  /**
   * Images are loaded lazily by the load methods, only while the field is null, and dropped by the
   * release methods, which set the field back to null.
   */
  Image imageM;
  Image imageMd;
  Image imageLogo;
  Image imageMode1;
  Image imageMode2;
  Image imageMode3;
  Image imageMode4;
  Image imageMode5;
  Image imageMode6;
  Image imageTiles;
  Image imageBgMid;
  Image imageBgTop;
  Image imagePlayer;
  Image unusedImage;
  Image spareImage;
  Image imagePlayerFlap;
  /**
   * Stage object sheets, indexed by the def index in column 2 of stageObjectInfo. Entries 8 and 9
   * are the shared soldier sheets that the death animations reuse.
   */
  Image[] sprites;
  Image imageBullet;
  Image imageBomb;
  Image imageBlast1;
  Image imageBlast2;
  Image imageBlast3;
  Image imageHit;
  Image imagePowerup;
  Image imageNum;
  Image imagePause;
  Image imageTitle;
  Image extraImage;
  Image imageFailed;
  Image imageWin;
  Image imageRanking;
  Image imageHelp;

  /**
   * Five parallel byte tables of equal length, read from the level file. Cell index = map row *
   * visibleColumns + column.
   */
  byte[] mapTiles;
  byte[] mapFlags;
  /**
   * spawnTable holds a 1-based stageObjectInfo row per cell, with 0 or less meaning none, and
   * spawnCounts says how many objects the cell releases. Both are cleared as objects spawn, so
   * each cell's objects appear once per load. blockerSpawnTable marks cells that create a
   * collision tile when drawn.
   */
  byte[] spawnTable;
  byte[] spawnCounts;
  byte[] blockerSpawnTable;

  /**
   * True only from startLevel until the first updatePlay spawn pass. During that pass, non-soldier
   * objects are placed at their own map rows. Later spawns start one screen above the top edge.
   */
  boolean scrollingDown;
  /**
   * Horizontal camera position in pixels, from 0 to 5 tiles (80 px with 16-px tiles). startLevel
   * sets it to 32.
   */
  int cameraX;
  /**
   * Pixel offset of the scrolling background images. movePlayer wraps it to 0 after 4 screen
   * heights on stage 1 and after 2 on stages 2 and 3.
   */
  int scrollOffset;
  /**
   * Pixels the camera has panned since columnOffset last changed. movePlayer turns each full tile
   * of panning into one step of columnOffset.
   */
  int cameraDelta;
  /**
   * Pixels scrolled into the current map row. Once it reaches tileHeight, movePlayer advances
   * mapRow and resets it.
   */
  int scrollStep;
  boolean hasTileCache;
  /**
   * Map row drawn at the bottom of the screen. drawMap and the spawn pass both start reading cells
   * here.
   */
  int mapRow;
  /**
   * Whole-tile camera column. spawnEnemy spawns soldiers only in columns from here to here +
   * columnCount.
   */
  int columnOffset;
  /**
   * Index of the last map row, derived in startLevel from the size of the level table.
   */
  int mapRowsMax;
  /**
   * Number of map columns per row. startLevel sets it to 16, and it is used as the row stride for
   * every cell index.
   */
  int visibleColumns;

  int stageNumber;
  int menuSelection;
  boolean gameOver;
  boolean bossDefeated;
  boolean stageCleared;
  /**
   * Resuming from pause adds the paused duration to each timer that is above zero, so those timers
   * skip the time spent paused.
   */
  long timerA;
  long timerB;
  long timerC;
  /**
   * Holds the moment the pause began. On resume it is overwritten with the paused duration before
   * that duration is added to the timers.
   */
  long pauseStartTime;
  /**
   * Position in the list of rectangles that shootPattern steps through. initStageState resets it
   * to 0.
   */
  int aimPatternIndex;
  int stageEnemyIndex;
  int stageTick;
  int bossPhase;
  /**
   * Time of the last player volley. firePlayerBullets waits more than 300 ms between volleys.
   */
  long lastShotTime;
  /**
   * Toggled by key 5. While true and the player can act, a volley is fired each frame the 300 ms
   * gap allows, and a 10-px strip is drawn above the player.
   */
  boolean autoFire;
  int unusedCounter;
  int score;
  /**
   * 1 to 3. It sets how many bullets a volley fires: one, two side by side, or three spreading.
   */
  int fireLevel;

  /**
   * Frames of blinking left after a lost life. drawPlayer counts it down, and reduceHealth ignores
   * damage while it is above zero.
   */
  int blinkTimer;
  /**
   * Frames since a bomb throw began. updatePlay increments it, drawPlayer picks the throw pose
   * from it, and the bomb leaves at 3.
   */
  int shotTimer;
  /**
   * Wipe state shared by the open and close transitions. The screen is split into 208 / 16 + 1 =
   * 14 bands. transitionRows holds each band's remaining black height, and transitionRow counts
   * 100-ms ticks, so band i starts changing only after i ticks.
   */
  int transitionRow;
  int transitionRowHeight = 16;
  int[] transitionRows = new int[screenHeight / transitionRowHeight + 1];
  long transitionTime;
  boolean transitionActive;
  boolean quitSelected;
  /**
   * Bombs left. initPlayer and loseLife set it to 10.
   */
  int bombCount;

  public static final int stageSlot0 = 0;
  public static final int stageSlot1 = 1;
  public static final int stageSlot2 = 2;
  public static final int stageSlot3 = 3;
  public static final int stageSlot4 = 4;
  public static final int stageSlot5 = 5;
  public static final int stageSlot6 = 6;
  public static final int stageSlot7 = 7;
  public static final int stageSlot8 = 8;
  public static final int stageSlot9 = 9;
  public static final int stageSlot10 = 10;
  public static final int stageStateActive = 11;
  public static final int stageStateBossDown = 12;
  public static final int stageStateCleared = 13;
  public static final int stageSlotCount = 16;

  /**
   * Per-stage state. Index 10 holds 11 while the stage runs and 13 once drawSprites sees that a
   * cleared stage has no required objects left. updateGame starts the closing wipe on 13.
   */
  int[] stageVars = new int[11];
  int[][] stageMapData;
  int[][] stageMapCodes;
  int[] stageMapFlags;
  int[] stageMapIds;

  /**
   * Index names for playerState. Fields 3 and 4 are the source position in the sheet, 5 and 6 the
   * sprite size, 7 to 10 the hit box and 11 to 14 the blocking box, both as offsets and sizes.
   * Field 15 holds a status from 16 to 24.
   */
  public static final int playerHealth = 0;
  public static final int playerX = 1;
  public static final int playerY = 2;
  public static final int playerFrameX = 3;
  public static final int playerFrameY = 4;
  public static final int playerWidth = 5;
  public static final int playerHeight = 6;
  public static final int playerHitX = 7;
  public static final int playerHitY = 8;
  public static final int playerHitWidth = 9;
  public static final int playerHitHeight = 10;
  public static final int playerBlockX = 11;
  public static final int playerBlockY = 12;
  public static final int playerBlockWidth = 13;
  public static final int playerBlockHeight = 14;
  public static final int playerStatus = 15;
  public static final int statusIdle = 16;
  public static final int statusUp = 17;
  public static final int statusDown = 18;
  public static final int statusLeft = 19;
  public static final int statusRight = 20;
  public static final int statusShielded = 21;
  public static final int statusBlinking = 22;
  public static final int statusBombing = 23;
  public static final int statusDead = 24;

  /**
   * Filled by initPlayer. Index 15 holds the status that movement, drawing and damage all check.
   */
  int[] playerState = new int[16];
  public static final int fullHealth = 1200;
  /**
   * Cycles 0, 1, 2, one step per game frame. It picks the column of the 10-px strip drawn above
   * the player while auto-fire is on.
   */
  int animFrame = 0;
  /**
   * Set to 2 only at stage 1, so it carries over between stages. A death with none left ends the
   * game.
   */
  int lives;
  /**
   * Set to 10 on death. updateGame counts it down and calls loseLife when it reaches 0, about one
   * second later.
   */
  int respawnTimer;

  public static final int defaultMoveSpeed = 4;
  /**
   * Pixels moved per frame while a direction key is held. canMove can lower it to 1 for one move,
   * and movePlayer restores it to 4 after every move.
   */
  int moveSpeed = 4;

  /**
   * Index names for powerupState. Field 6 holds powerupShown (7) while the item is on screen and
   * powerupHidden (8) otherwise.
   */
  public static final int powerupX = 0;
  public static final int powerupY = 1;
  public static final int powerupSrcX = 2;
  public static final int powerupSrcY = 3;
  public static final int powerupWidth = 4;
  public static final int powerupHeight = 5;
  public static final int powerupStatus = 6;
  public static final int powerupShown = 7;
  public static final int powerupHidden = 8;

  /**
   * Power-up item. hitEnemy gives it a position when a carrier dies, scrollWorld moves it with the
   * world, and updatePlay handles pickup and hides it once it falls off the bottom.
   */
  int[] powerupState = new int[7];

  /**
   * Motion codes for objects and shots. Codes 2 to 36 come in families of five: the base code
   * moves every frame, and the next four stop after 2, 4, 6 or 8 tiles, counted in field 4 of the
   * object. The higher codes are patterned paths for bullets and the bomb.
   */
  public static final int motionStill = 1;
  public static final int motionDown = 2;
  public static final int motionDown2Tiles = 3;
  public static final int motionDown4Tiles = 4;
  public static final int motionDown6Tiles = 5;
  public static final int motionDown8Tiles = 6;
  public static final int motionLeft = 7;
  public static final int motionLeft2Tiles = 8;
  public static final int motionLeft4Tiles = 9;
  public static final int motionLeft6Tiles = 10;
  public static final int motionLeft8Tiles = 11;
  public static final int motionRight = 12;
  public static final int motionRight2Tiles = 13;
  public static final int motionRight4Tiles = 14;
  public static final int motionRight6Tiles = 15;
  public static final int motionRight8Tiles = 16;
  public static final int motionUpLeft = 17;
  public static final int motionUpLeft2Tiles = 18;
  public static final int motionUpLeft4Tiles = 19;
  public static final int motionUpLeft6Tiles = 20;
  public static final int motionUpLeft8Tiles = 21;
  public static final int motionDownLeft = 22;
  public static final int motionDownLeft2Tiles = 23;
  public static final int motionDownLeft4Tiles = 24;
  public static final int motionDownLeft6Tiles = 25;
  public static final int motionDownLeft8Tiles = 26;
  public static final int motionUpRight = 27;
  public static final int motionUpRight2Tiles = 28;
  public static final int motionUpRight4Tiles = 29;
  public static final int motionUpRight6Tiles = 30;
  public static final int motionUpRight8Tiles = 31;
  public static final int motionDownRight = 32;
  public static final int motionDownRight2Tiles = 33;
  public static final int motionDownRight4Tiles = 34;
  public static final int motionDownRight6Tiles = 35;
  public static final int motionDownRight8Tiles = 36;
  public static final int motionUp = 37;
  public static final int motionCurveLeft = 38;
  public static final int motionWaveLeft = 39;
  public static final int motionCurveRight = 41;
  public static final int motionWaveRight = 42;
  public static final int motionRiseLeft = 43;
  public static final int motionRiseRight = 44;
  public static final int motionBombArc = 45;
  /**
   * Field indices for the spark pool. Field 3 indexes sparkFrameTable, whose two rows make each
   * spark last two frames.
   */
  public static final int sparkType = 0;
  public static final int sparkX = 1;
  public static final int sparkY = 2;
  public static final int sparkFrame = 3;
  public static final int sparkFields = 4;
  public static final int sparkCapacity = 20;

  int[][] sparks = new int[20][4];

  public static final int frameSrcX = 0;
  public static final int frameSrcY = 1;
  public static final int frameWidth = 2;
  public static final int frameHeight = 3;

  /**
   * Rows of {srcX, srcY, width, height} in hit.png. updatePlay draws each row centred on the
   * spark's point.
   */
  public static final int[][] sparkFrameTable = { { 24, 0, 11, 11 }, { 0, 0, 24, 24 } };
  public static final int deathType = 0;
  public static final int deathX = 1;
  public static final int deathY = 2;
  public static final int deathFrame = 3;
  public static final int deathFields = 4;
  public static final int deathCapacity = 20;

  /**
   * Death animation pool. deathFrameTable gives each kind six frames, and frames 2 and 4 have zero
   * size, so the body flickers before it disappears.
   */
  int[][] deathAnimations = new int[20][4];
  public static final int deathKindPrimary = 0;
  public static final int deathKindSecondary = 1;
  public static final int[][][] deathFrameTable = { { { 0, 0, 16, 25 }, { 0, 0, 16, 25 }, { 0, 0, 0, 0 }, { 0, 0, 16, 25 }, { 0, 0, 0, 0 }, { 0, 0, 16, 25 } }, { { 0, 0, 16, 25 }, { 0, 0, 16, 25 }, { 0, 0, 0, 0 }, { 0, 0, 16, 25 }, { 0, 0, 0, 0 }, { 0, 0, 16, 25 } } };

  public static final int effectType = 0;
  public static final int effectX = 1;
  public static final int effectY = 2;
  public static final int effectFrame = 3;
  public static final int effectFields = 4;
  public static final int effectCapacity = 20;

  /**
   * Explosion pool. The kind picks the row group in explosionFrameTable and the sheet: 0 uses
   * blast1 with six frames, 1 uses blast2 and 2 uses blast3, four frames each.
   */
  int[][] effects = new int[20][4];
  public static final int effectLarge = 0;
  public static final int effectMedium = 1;
  public static final int effectSmall = 2;
  public static final int explosionSrcX = 0;
  public static final int explosionSrcY = 1;
  public static final int explosionWidth = 2;
  public static final int explosionHeight = 3;

  /**
   * Frame rectangles per explosion kind, as {srcX, srcY, width, height}. drawExplosions centres
   * each frame on the stored point, so growing frames expand evenly.
   */
  public static final int[][][] explosionFrameTable = { { { 176, 31, 27, 23 }, { 142, 28, 32, 30 }, { 108, 14, 33, 45 }, { 73, 1, 34, 58 }, { 38, 1, 34, 58 }, { 0, 0, 35, 56 } }, { { 4, 9, 12, 11 }, { 21, 7, 17, 16 }, { 39, 3, 30, 27 }, { 71, 2, 35, 30 } }, { { 62, 7, 7, 7 }, { 48, 3, 13, 15 }, { 27, 0, 19, 21 }, { 0, 0, 26, 21 } } };

  /**
   * Field indices shared by enemyBullets and playerShots. Field 0 is a row of shotFrameTable, 4
   * the motion code, 3 the speed, 5 the step within a pattern table, and 6 marks a blast that has
   * already dealt its damage.
   */
  public static final int shotKind = 0;
  public static final int shotX = 1;
  public static final int shotY = 2;
  public static final int shotSpeed = 3;
  public static final int shotMotion = 4;
  public static final int shotStep = 5;
  public static final int shotDone = 6;
  public static final int shotFields = 7;
  public static final int enemyBulletCapacity = 50;

  public static final int playerShotCapacity = 30;

  /**
   * Bullet pools. All fields -1 marks a free slot, and spawning takes the first free slot or does
   * nothing when every slot is busy.
   */
  int[][] enemyBullets = new int[50][7];
  int[][] playerShots = new int[30][7];

  /**
   * Sheet codes for column 0 of shotFrameTable: 0 bullet0.png, 1 blast3, 2 bomb.png, 3 an undrawn
   * area.
   */
  public static final int shotImageBullet = 0;
  public static final int shotImageBlast = 1;
  public static final int shotImageBomb = 2;
  public static final int shotImageArea = 3;
  public static final int shotImageColumn = 0;
  public static final int shotSrcXColumn = 1;
  public static final int shotSrcYColumn = 2;
  public static final int shotWidthColumn = 3;
  public static final int shotHeightColumn = 4;

  /**
   * Rows of {sheet, srcX, srcY, width, height}. Rows 0 to 2 are the bullets of character 1 and
   * rows 3 to 5 those of character 2. Rows 6 to 8 are enemy bullets, row 9 the bomb, and row 10
   * the 40x36 blast area, which only collides and is never drawn.
   */
  public static final int[][] shotFrameTable = { { 0, 1, 22, 3, 7 }, { 0, 1, 42, 4, 6 }, { 0, 1, 49, 4, 6 }, { 0, 1, 14, 3, 7 }, { 0, 0, 7, 4, 6 }, { 0, 0, 0, 4, 6 }, { 0, 0, 30, 5, 5 }, { 0, 0, 36, 5, 5 }, { 1, 62, 7, 7, 7 }, { 2, 0, 0, 5, 8 }, { 3, 0, 0, 40, 36 } };
  public static final int blockerType = 0;
  public static final int blockerX = 1;
  public static final int blockerY = 2;
  public static final int blockerFields = 3;
  public static final int blockerMax = 200;

  /**
   * Collision tiles created by drawMap through spawnBlocker, stored as {type, x, y} in screen
   * pixels. moveBlockers moves them, not scrollWorld.
   */
  int[][] blockers = new int[200][3];

  public static final int enemyType = 0;
  public static final int enemyX = 1;
  public static final int enemyY = 2;
  public static final int enemyFrame = 3;
  public static final int enemyCounter = 4;
  public static final int enemyDirection = 5;
  public static final int enemyTimer = 6;
  public static final int enemyHealth = 7;
  public static final int enemyFields = 8;
  public static final int enemyMax = 50;

  /**
   * Live stage objects, laid out as in the enemy* constants above. Field 4 counts motion distance
   * or boss steps, field 5 holds the boss direction, field 6 counts frames for firing, and field 7
   * holds health.
   */
  int[][] activeEnemies = new int[50][8];

  public static final int infoSpeed = 0;
  public static final int infoMotion = 1;
  public static final int infoDef = 2;
  public static final int infoKind = 3;
  /**
   * Filled per stage by startLevel, one row per spawn code minus 1: {speed, motion, def index,
   * kind}.
   */
  int[][] stageObjectInfo;

  /**
   * Values of column 3 of stageObjectInfo. They decide collision, damage, movement, firing and
   * which objects must be destroyed before the stage can end.
   */
  public static final int kindScenery = 0;
  public static final int kindDestructible = 1;
  public static final int kindSoldier = 2;
  public static final int kindTarget = 3;
  public static final int kindHealthPack = 4;
  public static final int kindPowerupCarrier = 5;
  public static final int kindHazard = 6;
  public static final int kindShooter = 7;
  public static final int kindBoss = 8;
  /**
   * Column names for each frame row of stageObjectDefs: the source rectangle, then the blocking
   * box and the hit box as offsets from the object's top-left corner.
   */
  public static final int defSrcX = 0;
  public static final int defSrcY = 1;
  public static final int defWidth = 2;
  public static final int defHeight = 3;
  public static final int defBlockX = 4;
  public static final int defBlockY = 5;
  public static final int defBlockWidth = 6;
  public static final int defBlockHeight = 7;
  public static final int defHitX = 8;
  public static final int defHitY = 9;
  public static final int defHitWidth = 10;
  public static final int defHitHeight = 11;

  /**
   * Indexed [def][frame][column]. A def with several rows has several animation frames, chosen by
   * field 3 of the object.
   */
  int[][][] stageObjectDefs;

  /**
   * Per-frame y change of a thrown bomb. The 14 values add up to -54, so the bomb rises 54 px
   * before it bursts.
   */
  public static final byte[] bombArc = { -12, -10, -4, -5, 1, 0, 1, -1, -10, 1, -7, 0, -5, -3 };
  /**
   * Steps of {dy, dx}. Over the 11 steps a shot moves 11 px on one axis and 3 px on the other,
   * because dx is 1 only on steps 0, 4 and 8.
   */
  public static final byte[][] curvePattern = { { 1, 1 }, { 1, 0 }, { 1, 0 }, { 1, 0 }, { 1, 1 }, { 1, 0 }, { 1, 0 }, { 1, 0 }, { 1, 1 }, { 1, 0 }, { 1, 0 } };
  /**
   * Same layout as curvePattern but 23 steps, 13 of which have dx 1, giving a steeper, zig-zag
   * slant.
   */
  public static final byte[][] wavePattern = { { 1, 1 }, { 1, 1 }, { 1, 0 }, { 1, 1 }, { 1, 0 }, { 1, 1 }, { 1, 0 }, { 1, 1 }, { 1, 1 }, { 1, 0 }, { 1, 1 }, { 1, 0 }, { 1, 1 }, { 1, 0 }, { 1, 1 }, { 1, 0 }, { 1, 1 }, { 1, 1 }, { 1, 0 }, { 1, 1 }, { 1, 0 }, { 1, 1 }, { 1, 0 } };
  /**
   * Key codes matched by the handlers. The negative values are the phone's soft, direction and
   * select keys, and 48 to 57, 42 and 35 are the character codes of 0 to 9, * and #.
   */
  public static final int keySoftLeft = -6;
  public static final int keySoftRight = -7;
  public static final int keyUp = -1;
  public static final int keyDown = -2;
  public static final int keyLeft = -3;
  public static final int keyRight = -4;
  public static final int keyFire = -5;
  public static final int keyClear = -8;
  public static final int keyNum0 = 48;
  public static final int keyNum1 = 49;
  public static final int keyNum2 = 50;
  public static final int keyNum3 = 51;
  public static final int keyNum4 = 52;
  public static final int keyNum5 = 53;
  public static final int keyNum6 = 54;
  public static final int keyNum7 = 55;
  public static final int keyNum8 = 56;
  public static final int keyNum9 = 57;
  public static final int keyStar = 42;
  public static final int keyPound = 35;
  /**
   * rankingFrame cycles 0 to 2 so that the new rank is hidden one frame in three. fireToggle
   * tracks the bullet position within a level 2 or 3 volley.
   */
  int rankingFrame = 0;
  int fireToggle = 0;

  /**
   * The only music Player. playOnce and playLoop do nothing while it exists, so closeMusic must
   * run first to change the music.
   */
  Player player;

  /**
   * Starts on the splash screen at its load step. Nothing is drawn until startThread starts the
   * repaint loop.
   */
  public GameCanvas(Dudu paramDudu) {
    midlet = paramDudu;
    screenState = screenSplash;
    subState = 1;
  }

  synchronized void startThread() {
    thread = new Thread(this);
    thread.start();
  }

  /**
   * Clearing the field ends run's loop at its next check, within about 100 ms.
   */
  synchronized void stopThread() {
    thread = null;
  }

  public void run() {
    // Runs at about ten frames per second until stopThread clears the thread field.
    while (this.thread != null)
    {
      try {
        Thread.sleep(100L);
      } catch (Exception localException) {
      }
      repaint();
    }
  }

  /**
   * Each call advances the current screen by one frame, so its logic runs once per repaint.
   */
  public void paint(Graphics paramGraphics) {
    switch (this.screenState) {
    case screenSplash:
      updateSplash(paramGraphics);
      break;
    case screenTitle:
      updateMenu(paramGraphics);
      break;
    case screenHelp:
      updateHelpScreen(paramGraphics);
      break;
    case screenSound:
      updateSoundScreen(paramGraphics);
      break;
    case screenRanking:
      updateRankingScreen(paramGraphics);
      break;
    case screenGame:
      updateGame(paramGraphics);
      break;
    case screenModeSelect:
      updateModeSelect(paramGraphics);
    }
  }

  /**
   * Destroys the MIDlet, tells it to finish, and drops the reference. The canvas cannot exit a
   * second time afterwards.
   */
  public void exitGame() {
    this.midlet.destroyApp(true);
    this.midlet.notifyDestroyed();
    this.midlet = null;
  }

  /**
   * Only one key is held: a second key replaces the first, and releasing any key clears it.
   */
  public void keyPressed(int key) {
    this.keyCode = key;
  }

  public void keyReleased(int key) {
    this.keyCode = 0;
  }

  public void showNotify()
  {
  }

  /**
   * Leaving the screen during play opens the pause dialog, as the left soft key does, so play
   * waits for the player's choice on return. Other screens only stop the music.
   */
  public void hideNotify() {
    if ((this.screenState == screenGame) && ((this.subState == stateRunning) || (this.subState == stateOpening) || (this.subState == stateClosing))) {
      this.savedSubState = this.subState;
      this.subState = 5;
      this.pauseStartTime = System.currentTimeMillis();
      stopMusic();
      this.keyCode = 0;
    } else {
      stopMusic();
    }
  }

  public void showMenu() {
    this.menuSelection = 1;
    this.stageNumber = 1;
    // Returns to the title screen at stage 1 with the first entry selected, and clears both the
    // quit choice and the game-over flag. Every caller that leaves a game goes through here.
    this.screenState = screenTitle;
    this.subState = 1;
    this.quitSelected = false;
    this.gameOver = false;
  }

  /**
   * Also drops the background sheets. The array keeps its length with null entries until
   * loadStageSprites builds a new one.
   */
  public void releaseSprites() {
    releaseBackground();
    for (int i = 0; i < this.sprites.length; i++)
      if (this.sprites[i] != null)
        this.sprites[i] = null;
  }

  /**
   * Resets camera, scrolling and every object pool, then installs the stage's tables and images.
   * updatePlay reads stageObjectDefs, stageObjectInfo, the map tables and the sprites, so this
   * must run before the first play frame.
   */
  public void startLevel()
  {
    // The camera starts 32 px (two tiles) to the right, matching columnOffset 2 set below.
    this.scrollOffset = 0;
    this.cameraX = 32;
    this.cameraDelta = 0;
    this.scrollStep = 0;
    this.stageCleared = false;
    this.scrollingDown = true;
    clearBlockers();
    clearEnemies();
    clearEnemyBullets();
    clearPlayerShots();
    clearEffects();
    clearSparks();
    clearDeathAnimations();
    if (this.stageNumber == 1) {
      // The def rows used for the soldier sheets each have three frames at srcX 63, 77 and 91,
      // which advanceObjectFrame cycles through as they walk.
      this.stageObjectDefs = new int[][][] { { { 0, 0, 48, 79, 19, 71, 9, 8, 0, 0, 0, 0 } }, { { 0, 0, 12, 28, 2, 21, 8, 7, 0, 0, 0, 0 } },
          { { 0, 0, 28, 44, 2, 28, 21, 16, 1, 12, 26, 11 } }, { { 0, 0, 32, 63, 3, 57, 7, 6, 0, 0, 0, 0 } },
          { { 0, 0, 13, 25, 0, 16, 12, 9, 0, 0, 0, 0 } }, { { 0, 0, 43, 46, 0, 36, 43, 10, 2, 16, 34, 16 } },
          { { 0, 0, 47, 32, 0, 25, 47, 7, 0, 0, 0, 0 } }, { { 0, 0, 27, 42, 0, 25, 27, 17, 1, 13, 27, 8 } },
          { { 63, 0, 13, 26, 2, 21, 9, 5, 1, 1, 11, 20 }, { 77, 0, 13, 26, 2, 21, 9, 5, 1, 1, 11, 20 },
          { 91, 0, 13, 26, 2, 21, 9, 5, 1, 1, 11, 20 } },
          { { 63, 0, 13, 26, 2, 21, 9, 5, 1, 1, 11, 20 }, { 77, 0, 13, 26, 2, 21, 9, 5, 1, 1, 11, 20 },
          { 91, 0, 13, 26, 2, 21, 9, 5, 1, 1, 11, 20 } }, { { 0, 0, 26, 16, 3, 1, 18, 14, 0, 0, 0, 0 } },
          { { 0, 0, 28, 27, 1, 13, 25, 14, 2, 3, 22, 21 } }, { { 0, 0, 25, 35, 0, 16, 23, 16, 0, 0, 23, 20 } },
          { { 0, 0, 56, 31, 8, 18, 45, 9, 6, 3, 45, 15 }, { 0, 31, 56, 31, 8, 18, 45, 9, 0, 0, 0, 0 } },
          { { 0, 0, 41, 25, 0, 7, 40, 16, 0, 0, 41, 20 }, { 41, 0, 41, 25, 0, 7, 40, 16, 0, 0, 0, 0 } },
          { { 0, 0, 36, 29, 0, 0, 36, 29, 0, 0, 36, 29 }, { 37, 0, 36, 29, 0, 0, 36, 29, 0, 0, 36, 29 } } };
      loadLevelData("60_1.dat");
      // Example: row 20, spawn code 21, is {1, 3, 15, 7}: speed 1, motion 3 (down for two tiles),
      // def 15, kind shooter.
      this.stageObjectInfo = new int[][] { { 0, 1, 2, 0 }, { 0, 1, 3, 0 }, { 0, 1, 4, 0 }, { 0, 1, 5, 0 }, { 0, 1, 6, 0 }, { 0, 1, 7, 0 }, { 0, 1, 0, 0 }, { 0, 1, 1, 0 }, { 0, 2, 9, 2 }, { 0, 7, 8, 2 }, { 3, 4, 8, 2 }, { 3, 4, 9, 2 }, { 3, 15, 8, 2 }, { 0, 1, 13, 1 }, { 3, 8, 9, 2 }, { 3, 9, 8, 2 }, { 0, 1, 14, 1 }, { 5, 11, 9, 2 }, { 0, 1, 10, 4 }, { 3, 7, 8, 2 }, { 1, 3, 15, 7 }, { 3, 8, 8, 2 }, { 3, 14, 9, 2 }, { 0, 1, 12, 3 }, { 3, 13, 9, 2 }, { 1, 3, 15, 7 }, { 0, 1, 11, 5 }, { 2, 3, 9, 2 }, { 3, 3, 8, 2 }, { 2, 34, 8, 2 }, { 2, 24, 9, 2 } };

    } else if (this.stageNumber == 2) {
      this.stageObjectDefs = new int[][][] { { { 0, 0, 53, 64, 17, 53, 24, 7, 0, 0, 0, 0 } },
          { { 0, 0, 25, 65, 6, 55, 13, 8, 1, 25, 23, 12 }, { 25, 0, 25, 65, 6, 55, 13, 8, 0, 0, 0, 0 } },
          { { 0, 0, 34, 89, 8, 78, 18, 9, 2, 35, 30, 15 }, { 34, 0, 33, 89, 8, 78, 18, 9, 0, 0, 0, 0 } },
          { { 0, 0, 15, 12, 1, 1, 13, 9, 0, 0, 0, 0 } }, { { 0, 0, 44, 51, 0, 0, 44, 51, 0, 0, 44, 51 } },
          { { 0, 0, 41, 64, 3, 44, 33, 18, 2, 24, 36, 8 } }, { { 0, 0, 36, 31, 0, 14, 34, 16, 5, 6, 27, 8 } },
          { { 0, 0, 22, 29, 0, 9, 22, 20, 0, 0, 22, 29 } },
          { { 63, 0, 13, 26, 2, 21, 9, 5, 1, 1, 11, 20 }, { 77, 0, 13, 26, 2, 21, 9, 5, 1, 1, 11, 20 },
          { 91, 0, 13, 26, 2, 21, 9, 5, 1, 1, 11, 20 } },
          { { 63, 0, 13, 26, 2, 21, 9, 5, 1, 1, 11, 20 }, { 77, 0, 13, 26, 2, 21, 9, 5, 1, 1, 11, 20 },
          { 91, 0, 13, 26, 2, 21, 9, 5, 1, 1, 11, 20 } }, { { 0, 0, 26, 16, 3, 1, 18, 14, 0, 0, 0, 0 } },
          { { 0, 0, 28, 27, 1, 13, 25, 14, 2, 3, 22, 21 } }, { { 0, 0, 25, 35, 0, 16, 23, 16, 0, 0, 23, 20 } },
          { { 0, 0, 56, 31, 8, 18, 45, 9, 6, 3, 45, 15 }, { 0, 31, 56, 31, 8, 18, 45, 9, 0, 0, 0, 0 } },
          { { 0, 0, 41, 25, 0, 7, 40, 16, 0, 0, 41, 20 }, { 41, 0, 41, 25, 0, 7, 40, 16, 0, 0, 0, 0 } },
          { { 0, 0, 36, 29, 0, 0, 36, 29, 0, 0, 36, 29 }, { 37, 0, 36, 29, 0, 0, 36, 29, 0, 0, 36, 29 } } };
      loadLevelData("60_2.dat");
      this.stageObjectInfo = new int[][] { { 0, 1, 0, 0 }, { 0, 1, 4, 0 }, { 0, 1, 5, 0 }, { 0, 1, 6, 0 }, { 0, 1, 12, 3 }, { 0, 1, 7, 0 }, { 0, 1, 13, 1 }, { 0, 1, 14, 1 }, { 0, 1, 14, 1 }, { 0, 1, 1, 1 }, { 0, 1, 2, 1 }, { 0, 1, 3, 6 }, { 0, 1, 10, 4 }, { 0, 1, 11, 5 }, { 0, 6, 8, 2 }, { 0, 6, 9, 2 }, { 3, 24, 8, 2 }, { 3, 14, 9, 2 }, { 2, 3, 8, 2 }, { 3, 9, 8, 2 }, { 1, 3, 15, 7 }, { 2, 3, 9, 2 }, { 3, 34, 9, 2 }, { 2, 13, 8, 2 } };

    } else if (this.stageNumber == 3) {
      // spawnEnemy reads and increments this for each boss-kind object, giving successive bosses
      // different starting directions.
      this.bossPhase = 0;
      this.stageObjectDefs = new int[][][] { { { 0, 0, 91, 49, 8, 8, 73, 33, 0, 0, 0, 0 } }, { { 0, 0, 35, 40, 5, 28, 26, 10, 0, 0, 0, 0 } },
          { { 0, 0, 31, 24, 0, 18, 31, 6, 0, 0, 0, 0 } }, { { 0, 0, 21, 34, 3, 24, 18, 9, 0, 0, 0, 0 } },
          { { 0, 0, 42, 63, 6, 49, 29, 15, 3, 8, 34, 17 } }, { { 0, 0, 110, 114, 33, 93, 46, 22, 0, 0, 0, 0 } },
          { { 0, 0, 57, 79, 6, 59, 51, 20, 0, 0, 0, 0 } }, { { 0, 0, 82, 70, 31, 52, 33, 16, 0, 0, 0, 0 } },
          { { 63, 0, 13, 26, 2, 21, 9, 5, 1, 1, 11, 20 }, { 77, 0, 13, 26, 2, 21, 9, 5, 1, 1, 11, 20 },
          { 91, 0, 13, 26, 2, 21, 9, 5, 1, 1, 11, 20 } },
          { { 63, 0, 13, 26, 2, 21, 9, 5, 1, 1, 11, 20 }, { 77, 0, 13, 26, 2, 21, 9, 5, 1, 1, 11, 20 },
          { 91, 0, 13, 26, 2, 21, 9, 5, 1, 1, 11, 20 } }, { { 0, 0, 26, 16, 3, 1, 18, 14, 0, 0, 0, 0 } },
          { { 0, 0, 28, 27, 1, 13, 25, 14, 2, 3, 22, 21 } }, { { 0, 0, 25, 35, 0, 16, 23, 16, 0, 0, 23, 20 } },
          { { 0, 0, 56, 31, 8, 18, 45, 9, 6, 3, 45, 15 }, { 0, 31, 56, 31, 8, 18, 45, 9, 0, 0, 0, 0 } },
          { { 0, 0, 41, 25, 0, 7, 40, 16, 0, 0, 41, 20 }, { 41, 0, 41, 25, 0, 7, 40, 16, 0, 0, 0, 0 } },
          { { 0, 0, 36, 29, 0, 0, 36, 29, 0, 0, 36, 29 }, { 37, 0, 36, 29, 0, 0, 36, 29, 0, 0, 36, 29 } },
          { { 0, 0, 15, 12, 1, 1, 13, 9, 0, 0, 0, 0 } }, { { 0, 0, 28, 56, 0, 47, 28, 9, 1, 0, 25, 29 } },
          { { 0, 0, 28, 44, 0, 32, 28, 12, 6, 0, 19, 19 } }, { { 0, 0, 42, 63, 8, 50, 29, 13, 6, 7, 35, 24 } },
          { { 0, 0, 90, 59, 0, 0, 0, 0, 0, 0, 0, 0 } }, { { 0, 0, 59, 100, 0, 0, 0, 0, 0, 0, 0, 0 } } };

      loadLevelData("60_3.dat");
      this.stageObjectInfo = new int[][] { { 0, 1, 1, 0 }, { 0, 1, 2, 0 }, { 0, 1, 3, 0 }, { 0, 1, 4, 0 }, { 0, 1, 5, 0 }, { 0, 1, 6, 0 }, { 0, 1, 7, 0 }, { 0, 1, 17, 0 }, { 0, 1, 18, 0 }, { 0, 1, 0, 0 }, { 0, 1, 16, 6 }, { 0, 1, 10, 4 }, { 0, 1, 11, 5 }, { 0, 1, 14, 1 }, { 0, 1, 13, 1 }, { 0, 1, 12, 3 }, { 0, 1, 19, 0 }, { 0, 1, 21, 0 }, { 0, 1, 20, 0 }, { 0, 2, 8, 2 }, { 0, 2, 9, 2 }, { 1, 3, 15, 7 }, { 2, 8, 8, 2 }, { 4, 34, 9, 2 }, { 2, 13, 8, 2 }, { 3, 8, 9, 2 }, { 3, 33, 9, 2 }, { 3, 23, 8, 2 }, { 3, 24, 8, 2 }, { 2, 3, 9, 2 }, { 2, 15, 8, 2 }, { 0, 1, 17, 8 } };

    }

    // initPlayer runs before the images load because loadPlayerImages picks the sheets from
    // characterType.
    initPlayer();
    loadBackground();
    loadStageSprites();
    loadPlayerImages();
    // With 16 columns per row, a level of 1600 cells gives mapRowsMax = 1600 / 16 - 1 = 99.
    this.visibleColumns = 16;
    this.columnOffset = 2;
    this.mapRowsMax = (this.spawnTable.length / this.visibleColumns - 1);
    this.mapRow = 0;
    this.bossDefeated = false;
    // The power-up starts hidden. Its source rectangle is the 23x22 area at the top-left of p.png.
    this.powerupState[6] = 8;
    this.powerupState[2] = 0;
    this.powerupState[3] = 0;
    this.powerupState[4] = 23;
    this.powerupState[5] = 22;
  }

  /**
   * Resets health, hitboxes, position and weapons. Lives and score are reset only on stage 1, so
   * both carry over into later stages.
   */
  public void initPlayer() {
    if (this.stageNumber == 1)
      this.lives = 2;
    // Full health is 1200 (fullHealth). Hits take 200 or 400, and a health pack restores up to
    // 800 without passing 1200.
    this.playerState[0] = 1200;
    // Both characters get the same frame and box values. Only the sheets loaded by
    // loadPlayerImages differ.
    if (this.characterType == 1) {
      this.playerState[3] = 0;
      this.playerState[4] = 10;
      this.playerState[5] = 14;
      this.playerState[6] = 24;
      this.playerState[7] = 2;
      this.playerState[8] = 2;
      this.playerState[9] = 10;
      this.playerState[10] = 13;
      this.playerState[11] = 3;
      this.playerState[12] = 19;
      this.playerState[13] = 8;
      this.playerState[14] = 5;
    } else {
      this.playerState[3] = 0;
      this.playerState[4] = 10;
      this.playerState[5] = 14;
      this.playerState[6] = 24;
      this.playerState[7] = 2;
      this.playerState[8] = 2;
      this.playerState[9] = 10;
      this.playerState[10] = 13;
      this.playerState[11] = 3;
      this.playerState[12] = 19;
      this.playerState[13] = 8;
      this.playerState[14] = 5;
    }
    // The player starts horizontally centred at x = 88, with the sprite's bottom 20 px above the
    // screen bottom: 208 - 24 - 20 = 164.
    this.playerState[1] = (this.screenWidth / 2);
    this.playerState[2] = (this.screenHeight - this.playerState[6] - 20);
    this.playerState[15] = 16;
    this.autoFire = true;
    this.blinkTimer = 0;
    if (this.stageNumber == 1)
      this.score = 0;
    // Each stage starts with a single-bullet volley and 10 bombs.
    this.fireLevel = 1;
    this.bombCount = 10;
  }

  public void loadNumImage() {
    try {
      if (this.imageNum == null)
        this.imageNum = Image.createImage("/num.png");
    }
    catch (Exception localException) {
      System.out.println(localException);
    }
  }

  public void releaseBackground()
  {
    if (this.imageTiles != null)
      this.imageTiles = null;
    if (this.imageBgMid != null)
      this.imageBgMid = null;
    if (this.imageBgTop != null)
      this.imageBgTop = null;
  }

  /**
   * Stage 1 loads only its tile sheet because drawBackground fills it with a flat colour. Stages 2
   * and 3 also load the two scrolling background images.
   */
  public void loadBackground() {
    try {
      if (this.stageNumber == 1) {
        if (this.imageTiles == null)
          this.imageTiles = Image.createImage("/bg1_0.png");
      } else if (this.stageNumber == 2) {
        this.hasTileCache = true;
        if (this.imageTiles == null)
          this.imageTiles = Image.createImage("/bg2_0.png");
        if (this.imageBgMid == null)
          this.imageBgMid = Image.createImage("/bg2_1.png");
        if (this.imageBgTop == null)
          this.imageBgTop = Image.createImage("/bg2_2.png");
      } else if (this.stageNumber == 3) {
        if (this.imageTiles == null)
          this.imageTiles = Image.createImage("/bg3_0.png");
        if (this.imageBgMid == null)
          this.imageBgMid = Image.createImage("/bg3_1.png");
        if (this.imageBgTop == null)
          this.imageBgTop = Image.createImage("/bg3_2.png");
      }
    }
    catch (Exception localException) {
      System.out.println(localException);
    }
  }

  public void releaseImageM()
  {
    if (this.imageM != null)
      this.imageM = null;
  }

  public void releaseImageMd() {
    if (this.imageMd != null)
      this.imageMd = null;
  }

  public void releaseImageLogo() {
    if (this.imageLogo != null)
      this.imageLogo = null;
  }

  public void loadImageM() {
    try {
      if (this.imageM == null)
        this.imageM = Image.createImage("/m.png");
    }
    catch (Exception localException) {
      System.out.println(localException);
    }
  }

  public void loadImageMd() {
    try {
      if (this.imageMd == null)
        this.imageMd = Image.createImage("/md.png");
    }
    catch (Exception localException) {
      System.out.println(localException);
    }
  }

  public void loadImageLogo() {
    try {
      if (this.imageLogo == null)
        this.imageLogo = Image.createImage("/logo.png");
    }
    catch (Exception localException) {
      System.out.println(localException);
    }
  }

  /**
   * Stage 3 loads six more sheets after the first 16, for the def indices 16 to 21 that only its
   * tables use.
   */
  public void loadStageSprites() {
    try {
      if (this.stageNumber == 1) {
        String[] arrayOfString = { "1_0", "1_1", "1_2", "1_3", "1_4", "1_5", "1_6", "1_7", "0_0", "0_1", "0_2", "0_3", "0_4", "0_5", "0_6", "0_7" };
        this.sprites = new Image[arrayOfString.length];
        for (int i = 0; i < this.sprites.length; i++) {
          if (this.sprites[i] != null)
            continue;
          this.sprites[i] = Image.createImage("/" + arrayOfString[i] + ".png");
        }
      } else if (this.stageNumber == 2) {
        String[] arrayOfString = { "2_0", "2_1", "2_2", "2_3", "2_4", "2_5", "2_6", "2_7", "0_0", "0_1", "0_2", "0_3", "0_4", "0_5", "0_6", "0_7" };
        this.sprites = new Image[arrayOfString.length];
        for (int i = 0; i < this.sprites.length; i++) {
          if (this.sprites[i] != null)
            continue;
          this.sprites[i] = Image.createImage("/" + arrayOfString[i] + ".png");
        }

      } else if (this.stageNumber == 3) {
        String[] arrayOfString = { "3_0", "3_1", "3_2", "3_3", "3_4", "3_5", "3_6", "3_7", "0_0", "0_1", "0_2", "0_3", "0_4", "0_5", "0_6", "0_7", "2_3", "3_8", "3_9", "3_10", "3_11", "3_12" };
        this.sprites = new Image[arrayOfString.length];
        for (int i = 0; i < this.sprites.length; i++)
          if (this.sprites[i] == null)
            this.sprites[i] = Image.createImage("/" + arrayOfString[i] + ".png");
      }
    } catch (Exception localException) {
      System.out.println(localException);
    }
  }

  public void releaseModeImages()
  {
    if (this.imageMode1 != null)
      this.imageMode1 = null;
    if (this.imageMode2 != null)
      this.imageMode2 = null;
    if (this.imageMode3 != null)
      this.imageMode3 = null;
    if (this.imageMode4 != null)
      this.imageMode4 = null;
    if (this.imageMode5 != null)
      this.imageMode5 = null;
    if (this.imageMode6 != null)
      this.imageMode6 = null;
  }

  public void loadModeImages()
  {
    try {
      if (this.imageMode1 == null)
        this.imageMode1 = Image.createImage("/mode1.png");
      if (this.imageMode2 == null)
        this.imageMode2 = Image.createImage("/mode2.png");
      if (this.imageMode3 == null)
        this.imageMode3 = Image.createImage("/mode3.png");
      if (this.imageMode4 == null)
        this.imageMode4 = Image.createImage("/mode4.png");
      if (this.imageMode5 == null)
        this.imageMode5 = Image.createImage("/mode5.png");
      if (this.imageMode6 == null)
        this.imageMode6 = Image.createImage("/mode6.png");
    }
    catch (Exception localException) {
      System.out.println(localException);
    }
  }

  public void releaseHelpImage() {
    if (this.imageHelp != null)
      this.imageHelp = null;
  }

  public void loadHelpImage() {
    try {
      if (this.imageHelp == null)
        this.imageHelp = Image.createImage("/help.png");
    }
    catch (Exception localException) {
      System.out.println(localException);
    }
  }

  public void releaseRankingImage() {
    if (this.imageRanking != null)
      this.imageRanking = null;
  }

  public void loadRankingImage() {
    try {
      if (this.imageRanking == null)
        this.imageRanking = Image.createImage("/ranking.png");
    }
    catch (Exception localException) {
      System.out.println(localException);
    }
  }

  public void releaseRankingAndNum() {
    if (this.imageRanking != null)
      this.imageRanking = null;
    if (this.imageNum != null)
      this.imageNum = null;
  }

  public void loadRankingAndNum() {
    try {
      if (this.imageRanking == null)
        this.imageRanking = Image.createImage("/ranking.png");
      if (this.imageNum == null)
        this.imageNum = Image.createImage("/num.png");
    }
    catch (Exception localException) {
      System.out.println(localException);
    }
  }

  /**
   * Also drops bullet0.png, which loadPlayerImages loads again when a game starts.
   */
  public void releaseTitleImages() {
    if (this.imageTitle != null)
      this.imageTitle = null;
    if (this.imageBullet != null)
      this.imageBullet = null;
  }

  public void loadTitleImages() {
    try {
      if (this.imageTitle == null)
        this.imageTitle = Image.createImage("/title.png");
      if (this.imageBullet == null)
        this.imageBullet = Image.createImage("/bullet0.png");
    }
    catch (Exception localException) {
      System.out.println(localException);
    }
  }

  public void releaseGameImages() {
    if (this.imageBullet != null)
      this.imageBullet = null;
    if (this.imageBomb != null)
      this.imageBomb = null;
    if (this.imagePowerup != null)
      this.imagePowerup = null;
    if (this.imagePause != null)
      this.imagePause = null;
    if (this.imageFailed != null)
      this.imageFailed = null;
    if (this.imageWin != null)
      this.imageWin = null;
    if (this.imagePlayer != null)
      this.imagePlayer = null;
    if (this.imagePlayerFlap != null)
      this.imagePlayerFlap = null;
    if (this.imageHit != null)
      this.imageHit = null;
    if (this.imageBlast1 != null)
      this.imageBlast1 = null;
    if (this.imageBlast2 != null)
      this.imageBlast2 = null;
    if (this.imageBlast3 != null)
      this.imageBlast3 = null;
  }

  public void loadPlayerImages()
  {
    try {
      if (this.characterType == 1) {
        if (this.imagePlayer == null)
          this.imagePlayer = Image.createImage("/player1.png");
        if (this.imagePlayerFlap == null)
          this.imagePlayerFlap = Image.createImage("/player1flap.png");
      } else {
        if (this.imagePlayer == null)
          this.imagePlayer = Image.createImage("/player2.png");
        if (this.imagePlayerFlap == null)
          this.imagePlayerFlap = Image.createImage("/player2flap.png");
      }
      if (this.imageBullet == null)
        this.imageBullet = Image.createImage("/bullet0.png");
      if (this.imageBomb == null)
        this.imageBomb = Image.createImage("/bomb.png");
      if (this.imagePowerup == null)
        this.imagePowerup = Image.createImage("/p.png");
      if (this.imagePause == null)
        this.imagePause = Image.createImage("/pause.png");
      if (this.imageFailed == null)
        this.imageFailed = Image.createImage("/failed.png");
      if (this.imageWin == null)
        this.imageWin = Image.createImage("/win.png");
      if (this.imageHit == null)
        this.imageHit = Image.createImage("/hit.png");
      if (this.imageBlast1 == null)
        this.imageBlast1 = Image.createImage("/blast1.png");
      if (this.imageBlast2 == null)
        this.imageBlast2 = Image.createImage("/blast2.png");
      if (this.imageBlast3 == null)
        this.imageBlast3 = Image.createImage("/blast3.png");
    } catch (Exception localException) {
      System.out.println(localException);
    }
  }

  /**
   * Opens or creates the store, and a new empty store first gets six zero records. Any exception
   * is swallowed, leaving highScores and soundOff with their previous values.
   */
  public void loadScores() {
    try {
      this.recordStore = RecordStore.openRecordStore("dudu", true);
      if (this.recordStore.getNumRecords() == 0) {
        initRecords();
        this.soundOff = 0;
      }
      // records 1-5 hold the high scores, record 6 the sound setting
      for (int i = 0; i < 6; i++)
      {
        byte[] arrayOfByte = this.recordStore.getRecord(i + 1);
        ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
        DataInputStream localDataInputStream = new DataInputStream(localByteArrayInputStream);

        // Records are numbered from 1, so loop index i reads record i + 1.
        if (i < 5)
          highScores[i] = localDataInputStream.readInt();
        else
          this.soundOff = localDataInputStream.readInt();
        localDataInputStream.close();
      }
      this.recordStore.closeRecordStore();
    } catch (Exception localException) {
      localException.getMessage();
    }
  }

  /**
   * Writes soundOff as one int. A store with 5 or fewer records gets it appended, and otherwise
   * record 6 is overwritten.
   */
  public void saveSoundSetting() {
    try {
      this.recordStore = RecordStore.openRecordStore("dudu", true);

      if (this.recordStore.getNumRecords() == 0) {
        initRecords();
      }
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);

      localDataOutputStream.writeInt(this.soundOff);
      byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();

      if (this.recordStore.getNumRecords() <= 5)
        this.recordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
      else {
        this.recordStore.setRecord(6, arrayOfByte, 0, arrayOfByte.length);
      }
      localDataOutputStream.close();
      this.recordStore.closeRecordStore();
    } catch (Exception localException) {
      localException.getMessage();
    }
  }

  /**
   * Appends six records, each holding one int of value 0 in 4 bytes. These become the five score
   * slots and the sound slot.
   */
  public void initRecords() {
    try {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);

      localDataOutputStream.writeInt(0);
      byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
      localDataOutputStream.close();

      for (int i = 0; i < 6; i++) {
        this.recordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
      }
    }
    catch (Exception localException) {
    }
  }

  /**
   * Inserts the score into the descending table. Example: {500, 400, 300, 200, 100} with 350 puts
   * 350 in slot 2 and gives rank 3, and the shift then gives {500, 400, 350, 300, 200}. A score
   * equal to an entry ranks below it because the test is strict. A score that does not place
   * leaves the table and the store untouched.
   */
  public void insertScore(int newScore) {
    int[] arrayOfInt = new int[6];
    this.newScoreRank = 0;
    for (int i = 0; i < 5; i++)
      arrayOfInt[i] = highScores[i];
    int j;
    for (j = 0; j < 5; j++)
      if (newScore > arrayOfInt[j]) {
        highScores[j] = newScore;
        this.newScoreRank = (j + 1);
        // j is advanced before leaving the loop, so the shift below starts at the slot after the
        // inserted one and copies from the unchanged copy one slot back.
        j++; break;
      }

    for (; j < 5; j++)
      highScores[j] = arrayOfInt[(j - 1)];
    if (this.newScoreRank != 0)
      writeScores();
  }

  /**
   * Overwrites records 1 to 5 and leaves the sound record alone.
   */
  public void writeScores() {
    try {
      this.recordStore = RecordStore.openRecordStore("dudu", true);
      if (this.recordStore.getNumRecords() == 0) {
        initRecords();
      }
      for (int i = 0; i < 5; i++)
      {
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);

        localDataOutputStream.writeInt(highScores[i]);
        localDataOutputStream.close();
        byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();

        this.recordStore.setRecord(i + 1, arrayOfByte, 0, arrayOfByte.length);
      }
      this.recordStore.closeRecordStore();
    } catch (Exception localException) {
      localException.getMessage();
    }
  }

  /**
   * Draws the lowest `digits` digits of the value, at most 8, with leading zeros, each glyph 7 px
   * wide and taken from row y=27 of num.png. Example: 1234 with 6 digits draws 001234. Values of
   * 100000000 or more give a first entry above 9, which reads outside the digit strip.
   */
  public void drawDigits(Graphics paramGraphics, int x, int y, int value, int digits) {
    int[] arrayOfInt = new int[8];

    if (digits > 8) {
      digits = 8;
    }
    // Splits the value into eight decimal places, most significant first. Only the last `digits`
    // entries are drawn.
    arrayOfInt[0] = (value / 10000000);
    arrayOfInt[1] = (value / 1000000 % 10);
    arrayOfInt[2] = (value / 100000 % 10);
    arrayOfInt[3] = (value / 10000 % 10);
    arrayOfInt[4] = (value / 1000 % 10);
    arrayOfInt[5] = (value / 100 % 10);
    arrayOfInt[6] = (value / 10 % 10);
    arrayOfInt[7] = (value % 10);
    int k = (8 - digits); while (k < 8) {
      drawClipped(paramGraphics, this.imageNum, x, y, arrayOfInt[k] * 7, 27, 7, 9);
      k += 1; x += 7;
    }
  }

  /**
   * Draws one rectangle of a sheet: it clips to the destination rectangle and draws the whole
   * image shifted so that (srcX, srcY) lands on (x, y). Example: srcX 14 and x 50 draw the image
   * at x 36, and only columns 50 to 50 + width show. Anchor 20 is top-left in Graphics. The clip
   * is reset to the full screen afterwards.
   */
  public void drawClipped(Graphics paramGraphics, Image image, int x, int y, int srcX, int srcY, int width, int height)
  {
    paramGraphics.setClip(x + this.offsetX, y + this.offsetY, width, height);
    paramGraphics.drawImage(image, x - srcX + this.offsetX, y - srcY + this.offsetY, 20);

    paramGraphics.setClip(this.offsetX, this.offsetY, this.screenWidth, this.screenHeight);
  }
  /**
   * Reads the level file: two ints it skips, tile width and height, sheet width and height, a cell
   * count n, then five tables of n bytes each, in the order tiles, spawns, counts, flags,
   * blockers. A failure is printed, and any tables not yet read keep their previous values.
   */
  public void loadLevelData(String path) {
    try {
      InputStream localInputStream = getClass().getResourceAsStream(path);
      DataInputStream localDataInputStream = new DataInputStream(localInputStream);

      localDataInputStream.readInt();
      localDataInputStream.readInt();

      this.tileWidth = localDataInputStream.readInt();
      this.tileHeight = localDataInputStream.readInt();
      this.sheetWidth = localDataInputStream.readInt();
      this.sheetHeight = localDataInputStream.readInt();
      // Cell count, used as the length of all five tables. startLevel divides it by the row width
      // to get the row count.
      int i = localDataInputStream.readInt();
      this.mapTiles = new byte[i];
      for (int j = 0; j < i; j++) {
        this.mapTiles[j] = localDataInputStream.readByte();
      }
      this.spawnTable = new byte[i];
      for (int j = 0; j < i; j++) {
        this.spawnTable[j] = localDataInputStream.readByte();
      }
      this.spawnCounts = new byte[i];
      for (int j = 0; j < i; j++) {
        this.spawnCounts[j] = localDataInputStream.readByte();
      }
      this.mapFlags = new byte[i];
      for (int j = 0; j < i; j++) {
        this.mapFlags[j] = localDataInputStream.readByte();
      }
      this.blockerSpawnTable = new byte[i];
      for (int j = 0; j < i; j++) {
        this.blockerSpawnTable[j] = localDataInputStream.readByte();
      }
      localInputStream.close();
    }
    catch (Exception localException)
    {
      System.out.println(localException);
    }
  }

  /**
   * Draws on the ranking background image. Left or right toggles sound, and the right soft key
   * leaves, saving the setting and returning to the title.
   */
  public void updateSoundScreen(Graphics paramGraphics)
  {
    switch (this.subState) {
    case 1:
      this.pageIndex = 0;
      loadRankingImage();
      this.subState = 3;
      break;
    case 3:
      if (this.keyCode != 0) {
        switch (this.keyCode)
        {
        case -7:
          this.subState = 6; break;
        case -4:
        case -3:
          // Left and right both toggle sound. The value is stored only on leaving the screen,
          // through saveSoundSetting.
          if (this.soundOff == 0) {
            this.soundOff = 1; break;
          }

          this.soundOff = 0;

          break;
        }

        this.keyCode = 0;
      }
      drawSoundSettings(paramGraphics);
      break;
    case 6:
      this.screenState = screenTitle;
      this.subState = 1;
      saveSoundSetting();
      releaseRankingImage();
    }
  }

  /**
   * Down and up move between the two help pages, and the right soft key returns to the title.
   */
  public void updateHelpScreen(Graphics paramGraphics)
  {
    switch (this.subState) {
    case 1:
      this.pageIndex = 0;
      loadHelpImage();
      this.subState = 3;
      break;
    case 3:
      if (this.keyCode != 0) {
        switch (this.keyCode)
        {
        case -2:
          if (this.pageIndex < 1)
            this.pageIndex += 1;
          break;
        case -1:
          if (this.pageIndex > 0)
            this.pageIndex -= 1;
          break;
        case -7:
          this.subState = 6;

          break;
        }

        this.keyCode = 0;
      }
      drawHelpText(paramGraphics);
      break;
    case 6:
      this.screenState = screenTitle;
      this.subState = 1;
      releaseHelpImage();
    }
  }

  public void drawWinScreen(Graphics paramGraphics)
  {
    drawClipped(paramGraphics, this.imageWin, this.offsetX + (this.screenWidth - this.imageWin.getWidth()) / 2, this.offsetY + (this.screenHeight - this.imageWin.getHeight()) / 2, 0, 0, this.imageWin.getWidth(), this.imageWin.getHeight());
  }

  public void drawFailScreen(Graphics paramGraphics)
  {
    drawClipped(paramGraphics, this.imageFailed, this.offsetX + (this.screenWidth - this.imageFailed.getWidth()) / 2, this.offsetY + (this.screenHeight - this.imageFailed.getHeight()) / 2, 0, 0, this.imageFailed.getWidth(), this.imageFailed.getHeight());
  }

  /**
   * Shows m.png for frames 0 to 9, md.png for frames 10 to 19 and logo.png on a filled screen for
   * frames 20 to 29, then goes to the title. Each release and load call happens every frame, but
   * the null checks mean each image loads only once.
   */
  public void updateSplash(Graphics paramGraphics)
  {
    switch (this.subState) {
    case 1:
      loadImageM();
      this.subState = 3;
      this.splashTimer = 0;

      break;
    case 3:
      this.splashTimer += 1;
      if (this.splashTimer < 10) {
        int i = this.imageM.getWidth();
        int j = this.imageM.getHeight();

        int k = this.offsetX + (this.screenWidth - i) / 2;
        int m = this.offsetY + (this.screenHeight - j) / 2;

        drawClipped(paramGraphics, this.imageM, k, m, 0, 0, i, j);
      }
      else if (this.splashTimer < 20) {
        releaseImageM();
        loadImageMd();
        int i = this.imageMd.getWidth();
        int j = this.imageMd.getHeight();

        int k = this.offsetX + (this.screenWidth - i) / 2;
        int m = this.offsetY + (this.screenHeight - j) / 2;
        drawClipped(paramGraphics, this.imageMd, k, m, 0, 0, i, j);
      }
      else if (this.splashTimer < 30) {
        releaseImageMd();
        loadImageLogo();
        int i = this.imageLogo.getWidth();
        int j = this.imageLogo.getHeight();

        int k = this.offsetX;
        int m = this.offsetY;

        paramGraphics.setColor(16777215);
        paramGraphics.fillRect(this.offsetX, this.offsetY, this.screenWidth, this.screenHeight);
        drawClipped(paramGraphics, this.imageLogo, k, m, 0, 0, i, j);
      }
      else {
        releaseImageLogo();
        this.subState = 6;
      }
      break;
    case 6:
      showMenu();
    }
  }

  /**
   * Reloads the scores from the store on entry, so the table shows what was saved, including a
   * score just inserted. The right soft key returns to the title.
   */
  public void updateRankingScreen(Graphics paramGraphics)
  {
    switch (this.subState) {
    case 1:
      closeMusic();
      loadScores();
      loadRankingAndNum();
      this.subState = 3;
      break;
    case 3:
      if (this.keyCode != 0) {
        switch (this.keyCode)
        {
        case -7:
          this.subState = 6; break;
        }

        this.keyCode = 0;
      }
      drawRanking(paramGraphics);
      break;
    case 6:
      this.screenState = screenTitle;
      this.subState = 1;
      releaseRankingAndNum();
    }
  }

  /**
   * Entering closes any music and loads the title images. The left soft key, select or 5 chooses,
   * and up and down wrap between entries 1 and 5. Only starting a game releases the title images.
   * The other choices keep them, so returning reloads nothing.
   */
  public void updateMenu(Graphics paramGraphics)
  {
    switch (subState) {
    case 1:
      closeMusic();
      loadTitleImages();
      loadScores();
      subState = 3;
      break;
    case 3:
      if (keyCode != 0) {
        switch (this.keyCode)
        {
        // Three keys confirm the highlighted entry: the left soft key, select and 5.
        case -6:
        case -5:
        case 53:
          this.subState = 6;

          break;
        case -2:
          this.menuSelection += 1;
          if (this.menuSelection > 5) {
            this.menuSelection = 1; break;
          }

          break;
        case -1:
          this.menuSelection -= 1;
          if (this.menuSelection < 1) {
            this.menuSelection = 5;
          }
          break;
        }

        this.keyCode = 0;
      }
      drawTitle(paramGraphics);
      break;
    case 6:
      if (this.menuSelection == 1) {
        // Entry 1 starts a game through character select. Entries 2 to 4 open the sound, ranking
        // and help screens, and entry 5 exits.
        releaseTitleImages();
        this.screenState = screenModeSelect;
        this.subState = 1;
      }
      else
      {
        if (this.menuSelection == 2) {
          this.screenState = screenSound;
          this.subState = 1;
        }
        else if (this.menuSelection == 3) {
          this.screenState = screenRanking;
          this.subState = 1;
          this.newScoreRank = 0;
        }
        else if (this.menuSelection == 4) {
          this.screenState = screenHelp;
          this.subState = 1;
        }
        else if (this.menuSelection == 5) {
          stopMusic();
          closeMusic();
          exitGame();
        }
      }

    }
  }

  /**
   * Opening wipe. Once transitionRow passes i, band i loses 2 px per frame, from 16 to 0 in 8
   * frames. Band i's black part is the h pixels ending at y = i * 16. The wipe ends when the last
   * band, which starts after 13 ticks of about 100 ms, reaches 0.
   */
  public void drawOpenTransition(Graphics paramGraphics)
  {
    paramGraphics.setColor(0);
    for (int i = 0; i < this.transitionRows.length; i++) {
      if ((this.transitionRow > i) && (this.transitionRows[i] >= 2)) {
        this.transitionRows[i] -= 2;
      }
      paramGraphics.fillRect(0,
          i * this.transitionRowHeight
              - this.transitionRows[i],
          this.screenWidth, this.transitionRows[i]);
      if (this.transitionRows[(this.transitionRows.length - 1)] == 0)
        this.transitionActive = false;
    }
    if (System.currentTimeMillis() - this.transitionTime > 100L) {
      this.transitionTime = System.currentTimeMillis();
      this.transitionRow += 1;
    }
  }

  /**
   * Closing wipe, using the same counters as the opening one. Band i fills from y = i * 16
   * downward by 16 - h pixels, so the screen goes black from the top band down.
   */
  public void drawCloseTransition(Graphics paramGraphics) {
    paramGraphics.setColor(0);
    for (int i = 0; i < this.transitionRows.length; i++) {
      if ((this.transitionRow > i) && (this.transitionRows[i] >= 2)) {
        this.transitionRows[i] -= 2;
      }
      paramGraphics.fillRect(0,
          i * this.transitionRowHeight,
          this.screenWidth, this.transitionRowHeight
              - this.transitionRows[i]);
      if (this.transitionRows[(this.transitionRows.length - 1)] == 0)
        this.transitionActive = false;
    }
    if (System.currentTimeMillis() - this.transitionTime > 100L) {
      this.transitionTime = System.currentTimeMillis();
      this.transitionRow += 1;
    }
  }

  /**
   * Draws the background, then three pictures at fixed positions that depend on the selected
   * character. Both characters use mode2.png but at different places.
   */
  public void drawModeSelect(Graphics paramGraphics)
  {
    drawClipped(paramGraphics, this.imageMode1, this.offsetX, this.offsetY, 0, 0, this.imageMode1.getWidth(), this.imageMode1.getHeight());

    if (this.characterType == 1) {
      drawClipped(paramGraphics, this.imageMode4, 90, 7, 0, 0, 77, 91);
      drawClipped(paramGraphics, this.imageMode6, 0, 50, 0, 0, 111, 62);
      drawClipped(paramGraphics, this.imageMode2, 5, 109, 0, 0, 81, 93);
    }
    else {
      drawClipped(paramGraphics, this.imageMode3, 80, -3, 0, 0, 77, 102);
      drawClipped(paramGraphics, this.imageMode5, 0, 50, 0, 0, 109, 63);
      drawClipped(paramGraphics, this.imageMode2, 88, 109, 0, 0, 81, 93);
    }
  }

  public void drawPlayerShots(Graphics paramGraphics)
  {
    // playerShots holds the player's bullets, bombs and blasts. Column 0 indexes
    // shotFrameTable, whose first field chooses the sheet: 0 bullet0.png, 2 bomb.png.
    for (int i = 0; i < 30; i++) {
      if (this.playerShots[i][0] == -1) continue;
      int j = this.playerShots[i][0];
      int k = shotFrameTable[j][1];
      int m = shotFrameTable[j][2];
      int n = shotFrameTable[j][3];
      int i1 = shotFrameTable[j][4];
      int i2 = this.playerShots[i][1];
      int i3 = this.playerShots[i][2];
      switch (shotFrameTable[j][0]) {
      case 0:
        drawClipped(paramGraphics, this.imageBullet, i2, i3, k, m, n, i1); break;
      case 2:
        // The bomb sheet holds two 5-px-wide frames. Before pattern step 5 the first is drawn, and
        // after it the second, one pixel lower.
        if (this.playerShots[i][5] < 5) {
          drawClipped(paramGraphics, this.imageBomb, i2, i3, k, m, n, i1);
        } else
          drawClipped(paramGraphics, this.imageBomb, i2, i3 + 1, k + 5, m, n, i1);
      }
    }
  }

  /**
   * Draws nothing while dead. Blinking and bombing use their own frames, and every other status
   * draws the current walk frame.
   */
  public void drawPlayer(Graphics paramGraphics)
  {
    if (this.playerState[15] == 24) return;

    int i = this.playerState[1];
    int j = this.playerState[2];
    int k = this.playerState[3];
    int m = this.playerState[4];
    int n = this.playerState[5];
    int i1 = this.playerState[6];

    // While auto-fire is on and the player can act, a 10-px strip from the top of the sheet is
    // drawn just above the sprite, cycling through animFrame.
    if ((this.playerState[15] == 16) || (this.playerState[15] == 19) || (this.playerState[15] == 20) || (this.playerState[15] == 17) || (this.playerState[15] == 18))
    {
      if (this.autoFire) {
        drawClipped(paramGraphics, this.imagePlayer, i, j - 10, this.animFrame * n, 0, n, 10);
      }

    }

    switch (this.playerState[15]) {
    case 16:
      drawClipped(paramGraphics, this.imagePlayer, i, j, k, m, n, i1);
      break;
    // The blink countdown runs here, in drawing. The player is drawn only on even counts, so a
    // 10-frame blink shows every other frame, and status returns to idle when the count reaches 0.
    // The pause screen also calls this method, so the count keeps running while paused.
    case 22:
      this.blinkTimer -= 1;
      if (this.blinkTimer <= 0) {
        this.blinkTimer = 0;
        this.playerState[15] = 16;
      }
      if (this.blinkTimer % 2 == 0)
        drawClipped(paramGraphics, this.imagePlayer, i, j, k, m, n, i1);
      break;
    // shotTimer is read before updatePlay increments it. Frames 0 to 1, 2 and 3 to 4 show the
    // poses at source x 2, 24 and 46, the bomb is created when the timer reaches 3, and the pose
    // at 4 ends the throw.
    case 23:
      switch (this.shotTimer) {
      case 0:
      case 1:
        drawClipped(paramGraphics, this.imagePlayerFlap, i - 4, j - 6, 2, 0, 22, 30);
        break;
      case 2:
        drawClipped(paramGraphics, this.imagePlayerFlap, i - 4, j - 6, 24, 0, 22, 30);
        break;
      case 3:
        drawClipped(paramGraphics, this.imagePlayerFlap, i - 4, j - 6, 46, 0, 22, 30);
        break;
      case 4:
        drawClipped(paramGraphics, this.imagePlayerFlap, i - 4, j - 6, 46, 0, 22, 30);
        this.playerState[15] = 16;
      }

      break;
    default:
      drawClipped(paramGraphics, this.imagePlayer, i, j, k, m, n, i1);
    }
  }

  public void drawPowerup(Graphics paramGraphics)
  {
    // Drawn only while powerupState[6] is 7, the shown state.
    if (this.powerupState[6] != 8)
      drawClipped(paramGraphics, this.imagePowerup, this.powerupState[0], this.powerupState[1], this.powerupState[2], this.powerupState[3], this.powerupState[4], this.powerupState[5]);
  }

  public void drawPauseDialog(Graphics paramGraphics)
  {
    // Centres the 104x49 dialog panel, whose source starts at (1, 1) in pause.png.
    int i = this.offsetX + (this.screenWidth - 104) / 2;
    int j = this.offsetY + (this.screenHeight - 49) / 2;
    drawClipped(paramGraphics, this.imagePause, i, j, 1, 1, 104, 49);

    // The pause dialog highlights the left option while quitSelected is false and the right option when
    // it is true. Choosing with quitSelected true quits to the menu.
    if (!this.quitSelected) {
      drawClipped(paramGraphics, this.imagePause, i + 19, j + 17, 20, 51, 32, 15);
    }
    else
    {
      drawClipped(paramGraphics, this.imagePause, i + 54, j + 17, 55, 51, 32, 15);
    }
  }

  public void drawDeathAnimations(Graphics paramGraphics)
  {
    for (int i = 0; i < 20; i++) {
      if (this.deathAnimations[i][0] == -1)
        continue;
      int j = this.deathAnimations[i][0];
      int k = this.deathAnimations[i][1];
      int m = this.deathAnimations[i][2];
      // Frame rows come from deathFrameTable. Kind 0 uses sprites[8] and kind 1 sprites[9], the
      // shared soldier images, so this pool holds the short death animations of soldiers.
      int n = deathFrameTable[j][this.deathAnimations[i][3]][0];
      int i1 = deathFrameTable[j][this.deathAnimations[i][3]][1];
      int i2 = deathFrameTable[j][this.deathAnimations[i][3]][2];
      int i3 = deathFrameTable[j][this.deathAnimations[i][3]][3];

      if (j == 0) {
        drawClipped(paramGraphics, this.sprites[8], k, m, n, i1, i2, i3);
      } else if (j == 1)
        drawClipped(paramGraphics, this.sprites[9], k, m, n, i1, i2, i3);
    }
  }

  /**
   * Each frame is centred on the stored point by subtracting half its size.
   */
  public void drawExplosions(Graphics paramGraphics) {
    for (int i = 0; i < 20; i++) {
      if (this.effects[i][0] == -1) continue;
      int j = this.effects[i][0];
      int k = this.effects[i][1];
      int m = this.effects[i][2];
      int n = explosionFrameTable[j][this.effects[i][3]][0];
      int i1 = explosionFrameTable[j][this.effects[i][3]][1];
      int i2 = explosionFrameTable[j][this.effects[i][3]][2];
      int i3 = explosionFrameTable[j][this.effects[i][3]][3];
      k -= i2 / 2;
      m -= i3 / 2;

      if (j == 0) {
        drawClipped(paramGraphics, this.imageBlast1, k, m, n, i1, i2, i3);
      } else if (j == 1) {
        drawClipped(paramGraphics, this.imageBlast2, k, m, n, i1, i2, i3);
      } else if (j == 2)
        drawClipped(paramGraphics, this.imageBlast3, k, m, n, i1, i2, i3);
    }
  }

  public void drawHelpText(Graphics paramGraphics)
  {
    drawClipped(paramGraphics, this.imageHelp, this.offsetX, this.offsetY, 0, 0, this.imageHelp.getWidth(), this.imageHelp.getHeight());

    paramGraphics.setColor(0);
    // Lines are 16 px apart starting 7 px from the top, so 12 lines reach y = 183.
    paramGraphics.setFont(Font.getFont(0, 0, 8));

    for (int i = 0; (i < 12) && (i + this.pageIndex * 12 < helpLines.length); i++)
      paramGraphics.drawString(helpLines[(i + this.pageIndex * 12)], this.offsetX + 7, this.offsetY + i * 16 + 7, 20);
  }

  public void drawLoading(Graphics paramGraphics)
  {
    paramGraphics.setColor(0);
    paramGraphics.fillRect(this.offsetX, this.offsetY, this.screenWidth, this.screenHeight);

    paramGraphics.setColor(16777215);
    paramGraphics.setFont(Font.getFont(0, 0, 8));
    // Anchor 40 is bottom-right, so the text ends 3 px inside the bottom-right corner.
    paramGraphics.drawString("读取中...", this.screenWidth - 3, this.screenHeight - 3, 40);
  }

  public void drawSoundSettings(Graphics paramGraphics)
  {
    drawClipped(paramGraphics, this.imageRanking, this.offsetX, this.offsetY, 0, 0, this.imageRanking.getWidth(), this.imageRanking.getHeight());

    paramGraphics.setColor(16777215);
    paramGraphics.setFont(Font.getFont(0, 0, 8));

    paramGraphics.drawString("声音设置", this.offsetX + 60, this.offsetY + 88, 20);

    // The current setting is drawn in a second colour and the other choice in white.
    if (this.soundOff == 0) {
      paramGraphics.setColor(16711680);
      paramGraphics.drawString("开", this.offsetX + 60, this.offsetY + 110, 20);
      paramGraphics.setColor(16777215);
      paramGraphics.drawString("关", this.offsetX + 90, this.offsetY + 110, 20); } else {
      paramGraphics.setColor(16777215);
      paramGraphics.drawString("开", this.offsetX + 60, this.offsetY + 110, 20);
      paramGraphics.setColor(16711680);
      paramGraphics.drawString("关", this.offsetX + 90, this.offsetY + 110, 20);
    }
  }

  /**
   * Ranks and scores are drawn from y = 114 in 16-px rows, the rank as one digit and the score as
   * six. A score above 999999 shows only its last six digits.
   */
  public void drawRanking(Graphics paramGraphics)
  {
    drawClipped(paramGraphics, this.imageRanking, this.offsetX, this.offsetY, 0, 0, this.imageRanking.getWidth(), this.imageRanking.getHeight());

    paramGraphics.setColor(16777215);
    paramGraphics.setFont(Font.getFont(0, 0, 8));

    paramGraphics.drawString("名次", this.offsetX + 40, this.offsetY + 88, 20);

    paramGraphics.drawString("积分", this.offsetX + 80, this.offsetY + 88, 20);

    this.rankingFrame += 1;
    if (this.rankingFrame >= 3) {
      this.rankingFrame = 0;
    }
    // the newly reached rank blinks
    for (int i = 0; i < 5; i++) {
      if ((i + 1 == this.newScoreRank) && (this.rankingFrame == 0)) continue;
      drawDigits(paramGraphics, this.offsetX + 40, this.offsetY + 16 * (i + 2) + 82, i + 1, 1);

      drawDigits(paramGraphics, this.offsetX + 80, this.offsetY + 16 * (i + 2) + 82, highScores[i], 6);
    }
  }

  public void drawTitle(Graphics paramGraphics)
  {
    drawClipped(paramGraphics, this.imageTitle, this.offsetX, this.offsetY, 0, 0, this.imageTitle.getWidth(), this.imageTitle.getHeight());

    // The cursor dot moves 24 px per entry, from y = 85 for entry 1 to y = 181 for entry 5.
    drawClipped(paramGraphics, this.imageBullet, this.offsetX + 13, this.offsetY + 61 + this.menuSelection * 24, 0, 30, 5, 5);
  }

  public void drawHud(Graphics paramGraphics, int j, int k)
  {
    // Draws the 112x27 HUD frame, then a character label. Only character 2 draws a portrait over
    // the frame.
    drawClipped(paramGraphics, this.imageNum, j, k, 0, 0, 112, 27);

    if (this.characterType == 1) {
      drawClipped(paramGraphics, this.imageNum, j + 35, k + 19, 35, 40, 37, 9);
    }
    else if (this.characterType == 2) {
      drawClipped(paramGraphics, this.imageNum, j + 1, k + 2, 83, 27, 22, 22);
      drawClipped(paramGraphics, this.imageNum, j + 35, k + 19, 0, 40, 34, 9);
    }

    drawDigits(paramGraphics, j + 25, k + 14, this.lives, 1);

    drawDigits(paramGraphics, j + 58, k, this.score, 6);

    paramGraphics.setColor(16580352);
    // Health bar width is (health / 200) * 11 with integer division: 1200 gives 66 px and 1199
    // gives 55 px, so it moves in 11-px steps.
    if (this.playerState[0] > 0) {
      paramGraphics.fillRect(j + 36, k + 11, this.playerState[0] / 200 * 11, 4);
    }

    // Bomb icon and a two-digit count near the bottom-left.
    drawClipped(paramGraphics, this.imageBomb, j, k + 190, 0, 0, 5, 8);
    drawDigits(paramGraphics, j + 10, k + 190, this.bombCount, 2);
  }

  public void drawEnemyBullets(Graphics paramGraphics)
  {
    for (int i = 0; i < 50; i++) {
      if (this.enemyBullets[i][0] == -1) continue;
      int j = this.enemyBullets[i][0];
      int k = shotFrameTable[j][1];
      int m = shotFrameTable[j][2];
      int n = shotFrameTable[j][3];
      int i1 = shotFrameTable[j][4];
      int i2 = this.enemyBullets[i][1];
      int i3 = this.enemyBullets[i][2];
      // Enemy bullets come from the bullet sheet or, for sheet code 1, from blast3.
      switch (shotFrameTable[j][0]) {
      case 0:
        drawClipped(paramGraphics, this.imageBullet, i2, i3, k, m, n, i1); break;
      case 1:
        drawClipped(paramGraphics, this.imageBlast3, i2, i3, k, m, n, i1);
      }
    }
  }

  /**
   * Draws the stage objects. With frontOnly false it first sorts the pool, then draws every
   * object. With frontOnly true it redraws only the objects in front of the player. Both passes
   * also count, on a cleared stage, the objects that must still be destroyed.
   */
  public void drawSprites(Graphics paramGraphics, boolean frontOnly)
  {
    if (!frontOnly) {
      // sort by bottom edge so lower objects are drawn last; in stage 3 the ground objects 0, 20 and 21 go to the back
      for (int k = 0; k < 49; k++) {
        // A bubble sort over the 50 slots by bottom edge (y + frame height), so lower objects are
        // drawn later and appear in front. Free slots count with a bottom of 0.
        for (int m = 0; m < 49 - k; m++)
        {
          int i1 = 0;
          int i2 = 0;
          int i5 = this.activeEnemies[m][0];
          int i3;
          int i4;
          if (i5 >= 0) {
            int i6 = this.activeEnemies[m][3];
            i1 = this.stageObjectInfo[i5][2];
            i3 = this.stageObjectDefs[i1][i6][3];
          } else {
            i3 = 0;
          }
          int i7 = this.activeEnemies[(m + 1)][0];
          if (i7 >= 0) {
            i2 = this.stageObjectInfo[i7][2];
            int i8 = this.activeEnemies[(m + 1)][3];
            i4 = this.stageObjectDefs[i2][i8][3];
          } else {
            i4 = 0;
          }
          // On stage 3, a ground object in slot m + 1 is swapped with a non-ground object in slot
          // m, which moves ground objects toward the start of the pool so they are drawn first.
          if ((this.stageNumber == 3) && ((i2 == 0) || (i2 == 20) || (i2 == 21)))
          {
            if ((i1 == 0) || (i1 == 20) || (i1 == 21)) {
              continue;
            }
            for (int i9 = 0; i9 < 8; i9++) {
              int i10 = this.activeEnemies[(m + 1)][i9];
              this.activeEnemies[(m + 1)][i9] = this.activeEnemies[m][i9];
              this.activeEnemies[m][i9] = i10;
            }

          }
          else if (this.activeEnemies[m][2] + i3 > this.activeEnemies[(m + 1)][2] + i4)
          {
            for (int i9 = 0; i9 < 8; i9++) {
              int i10 = this.activeEnemies[(m + 1)][i9];
              this.activeEnemies[(m + 1)][i9] = this.activeEnemies[m][i9];
              this.activeEnemies[m][i9] = i10;
            }
          }
        }
      }

    }

    // n counts the remaining objects that end the stage: on stage 1, kinds 1 and 2 with health
    // left; on stage 2, kinds 1, 2 and 7; on stage 3, only kind 8.
    int n = 0;
    for (int k = 0; k < 50; k++) {
      if (this.activeEnemies[k][0] == -1) continue;
      int i = this.activeEnemies[k][0];
      int j = this.stageObjectInfo[i][2];
      int m = this.activeEnemies[k][3];
      int i1 = this.stageObjectDefs[j][m][0];
      int i2 = this.stageObjectDefs[j][m][1];
      int i3 = this.stageObjectDefs[j][m][2];
      int i4 = this.stageObjectDefs[j][m][3];
      int i5 = this.activeEnemies[k][1];
      int i6 = this.activeEnemies[k][2];
      int i7 = this.stageObjectInfo[i][3];
      if ((this.stageNumber == 1) && (this.stageCleared)) {
        if (((i7 == 2) || (i7 == 1)) && (this.activeEnemies[k][7] > 0)) {
          n++;
        }
      }
      else if ((this.stageNumber == 2) && (this.stageCleared)) {
        if (((i7 == 2) || (i7 == 1) || (i7 == 7)) && (this.activeEnemies[k][7] > 0)) {
          n++;
        }
      }
      else if ((this.stageNumber == 3) && (this.stageCleared) && 
        (i7 == 8) && (this.activeEnemies[k][7] > 0)) {
        n++;
      }

      // The front pass skips objects whose bottom edge is above the player's bottom edge, so only
      // objects lower on screen are drawn over the player.
      if ((frontOnly) && (i6 + i4 < this.playerState[2] + this.playerState[6]))
        continue;
      if ((frontOnly) && (this.stageNumber == 3) && ((j == 0) || (j == 20) || (j == 21)))
        continue;

      if ((j < 0) || (j >= this.sprites.length)) continue;
      drawClipped(paramGraphics, this.sprites[j], i5, i6, i1, i2, i3, i4);
    }

    // Once the map has run out and no required object remains, status 13 tells updateGame to start
    // the closing wipe.
    if ((this.stageCleared) && (n <= 0))
        this.stageVars[10] = 13;
  }

  /**
   * Entering selects character 1. Left or right switches character, and the left soft key, select
   * or 5 confirms. The confirm step draws the loading text and starts the game at its load step.
   */
  public void updateModeSelect(Graphics paramGraphics)
  {
    switch (this.subState) {
    case 1:
      loadModeImages();
      this.characterType = 1;
      this.subState = 3;
      break;
    case 3:
      if (this.keyCode != 0) {
        switch (this.keyCode)
        {
        case -4:
        case -3:
          if (this.characterType == 1) {
            this.characterType = 2; break;
          }

          this.characterType = 1;

          break;
        case -6:
        case -5:
        case 53:
          this.subState = 6;
        }
      }

      drawModeSelect(paramGraphics);
      this.keyCode = 0;
      break;
    case 6:
      drawLoading(paramGraphics);
      releaseModeImages();
      this.screenState = screenGame;
      this.subState = 1;
      this.keyCode = 0;
    }
  }

  /**
   * Game flow: step 1 loads the stage and music, 2 plays under the opening wipe, 3 is normal play,
   * 4 plays under the closing wipe, 5 is the pause dialog, and 6 decides between next stage,
   * ranking and menu.
   */
  public void updateGame(Graphics paramGraphics)
  {
    switch (subState) {
    case 1:
      // closeMusic must come before playLoop, because playLoop does nothing while a Player exists.
      closeMusic();
      playLoop("/stage.mid");
      loadNumImage();
      startLevel();
      // initStageState runs after startLevel, and resetting the wipe here makes the opening wipe
      // start from full black bands.
      initStageState();
      this.transitionActive = true;
      resetTransition();
      subState = 2;
      startMusic();
      break;
    case 3:
      if (this.keyCode != 0) {
        switch (this.keyCode)
        {
        // The left soft key pauses and returns before drawing, so the next frame is drawn by the
        // pause step.
        case -6:
          this.savedSubState = this.subState;
          this.subState = 5;

          this.pauseStartTime = System.currentTimeMillis();
          stopMusic();
          this.keyCode = 0;
          return;
        // Select or 9 throws a bomb. The key is cleared so one press throws one bomb.
        case -5:
        case 57:
          useBomb();
          this.keyCode = 0; break;
        case -4:
        case 54:
          movePlayer(20);
          break;
        case -3:
        case 52:
          movePlayer(19);
          break;
        case -2:
        case 56:
          movePlayer(18);
          break;
        case -1:
        case 50:
          movePlayer(17);
          break;
        // Key 5 toggles auto-fire unless the player is dead. The key is cleared so one press
        // toggles once.
        case 53:
          if (this.playerState[15] != 24) {
            if (this.autoFire) {
              this.autoFire = false;
            } else {
              this.autoFire = true;
            }
          }

          this.keyCode = 0;
          break;
        }
      }

      // Fires only while the player is idle or walking, which excludes blinking, bombing and dead.
      if (((this.playerState[15] == 16) || (this.playerState[15] == 19) || (this.playerState[15] == 20) || (this.playerState[15] == 17) || (this.playerState[15] == 18)) && (this.autoFire))
      {
        firePlayerBullets();
      }

      updatePlay(paramGraphics);
      // Both conditions are needed: stageCleared is set when the map nears its end, and status 13
      // only once drawSprites finds no required objects left.
      if ((this.stageCleared) && (this.stageVars[10] == 13)) {
        this.transitionActive = true;
        resetTransition();
        this.subState = 4;
      }

      // respawnTimer is counted down on every frame with health at 0. With no lives left, the game
      // ends on the first such frame. Otherwise loseLife revives the player once the timer reaches
      // 0, 10 frames after death.
      if (this.playerState[0] <= 0) {
        this.respawnTimer -= 1;

        if (this.lives <= 0) {
          this.gameOver = true;
          this.transitionActive = true;
          resetTransition();
          this.subState = 4;
        }
        else if (this.respawnTimer <= 0) {
          loseLife();
        }
      }
      break;
    case 2:
      updatePlay(paramGraphics);
      if (this.transitionActive) {
        drawOpenTransition(paramGraphics);
        if (!this.transitionActive)
          this.subState = 3;
      }
      break;
    // The scene keeps running under the closing wipe. When the wipe ends, the sprites are released
    // and step 6 decides what follows. The fail or win picture is drawn on top, the win picture
    // only after stage 3.
    case 4:
      updatePlay(paramGraphics);
      if (this.transitionActive) {
        drawCloseTransition(paramGraphics);
        if (!this.transitionActive) {
          releaseSprites();
          this.stageCleared = false;
          this.subState = 6;
        }
      }
      if (this.gameOver)
      {
        drawFailScreen(paramGraphics);
      }
      else if (this.stageNumber == 3) {
        drawWinScreen(paramGraphics);
      }
      break;
    // Left or right moves the highlight, and the left soft key, select or 5 confirms. Resuming
    // restarts the stage music from its beginning.
    case 5:
      if (this.keyCode != 0) {
        switch (this.keyCode)
        {
        case -4:
        case -3:
          if (this.quitSelected) {
            this.quitSelected = false; break;
          }

          this.quitSelected = true;

          break;
        case -5:
        case -6:
        case 53:
          if (this.quitSelected) {
            this.subState = 6; break;
          }

          this.subState = this.savedSubState;
          closeMusic();
          playLoop("/stage.mid");
          startMusic();

          // shift running timers by the time spent paused
          this.pauseStartTime = System.currentTimeMillis() - this.pauseStartTime;

          if (this.timerA > 0L) {
            this.timerA += this.pauseStartTime;
          }
          if (this.timerB > 0L) {
            this.timerB += this.pauseStartTime;
          }
          if (this.timerC > 0L)
            this.timerC += this.pauseStartTime;
          break;
        }

        this.keyCode = 0;
      }

      // Draws the scene without advancing any logic, so play stays frozen behind the dialog.
      drawBackground(paramGraphics);
      drawSprites(paramGraphics, false);
      drawPowerup(paramGraphics);
      drawPlayer(paramGraphics);
      drawPlayerShots(paramGraphics);
      drawSprites(paramGraphics, true);
      drawDeathAnimations(paramGraphics);

      drawEnemyBullets(paramGraphics);
      drawExplosions(paramGraphics);
      drawHud(paramGraphics, this.offsetX + 5, this.offsetY + 5);
      drawPauseDialog(paramGraphics);
      break;
    // Game over and the end of stage 3 both record the score and open the ranking if it placed,
    // otherwise the title. Quitting returns to the title without recording the score. Stages 1 and
    // 2 go on to the next stage, keeping score and lives.
    case 6:
      if (this.gameOver) {
        showMenu();
        releaseGameImages();

        insertScore(this.score);
        if (this.newScoreRank > 0) {
          this.screenState = screenRanking;
          this.subState = 1;
        }

      }
      else if (this.quitSelected) {
        showMenu();
        releaseSprites();
        releaseGameImages();
      } else {
        if (this.stageNumber < 3) {
          drawLoading(paramGraphics);
          this.stageNumber += 1;
          this.screenState = screenGame;
          this.subState = 1;
        }
        else {
          showMenu();
          releaseGameImages();
          insertScore(this.score);
          if (this.newScoreRank > 0) {
            this.screenState = screenRanking;
            this.subState = 1;
          }
        }

      }

      this.keyCode = 0;
    }
  }

  /**
   * Returns true when the player's blocking box at the next position would overlap a blocker tile
   * or an object's blocking box, in which case movePlayer cancels the move. Two boxes overlap when
   * their centres are closer than half their summed sizes on both axes. Example: a 5-px box
   * against a 16-px tile overlaps when the centres are less than (5 + 16) / 2 = 10 px apart
   * vertically. Nothing collides while the player is dead or blinking.
   */
  public boolean canMove(int direction)
  {
    // The test uses the position after one step of moveSpeed in the chosen direction.
    int k = this.playerState[1];
    int m = this.playerState[2];

    switch (direction) {
    case 17:
      m -= this.moveSpeed; break;
    case 18:
      m += this.moveSpeed; break;
    case 19:
      k -= this.moveSpeed; break;
    case 20:
      k += this.moveSpeed;
    }

    for (int i = 0; i < 200; i++) {
      if (this.blockers[i][0] == -1) continue;

      if ((this.playerState[15] != 24) && (this.playerState[15] != 22))
      {
        if ((Math.abs(m + this.playerState[12] + this.playerState[14] / 2 - (this.blockers[i][2] + this.tileHeight / 2)) >= (this.playerState[14] + this.tileHeight) / 2) || (Math.abs(k + this.playerState[11] + this.playerState[13] / 2 - (this.blockers[i][1] + this.tileWidth / 2)) >= (this.playerState[13] + this.tileWidth) / 2))
        {
          continue;
        }
        return true;
      }

    }
    for (int j = 0; j < 50; j++) {
      if (this.activeEnemies[j][0] == -1) continue;

      int i1 = this.activeEnemies[j][0];
      int i2 = this.stageObjectInfo[i1][2];
      int i3 = this.activeEnemies[j][3];

      int i4 = this.activeEnemies[j][1];
      int i5 = this.activeEnemies[j][2];
      int i6 = i5 + this.stageObjectDefs[i2][i3][5];
      int i7 = i4 + this.stageObjectDefs[i2][i3][4];
      int i8 = this.stageObjectDefs[i2][i3][6];
      int i9 = this.stageObjectDefs[i2][i3][7];

      int i10 = this.stageObjectInfo[i1][3];
      if ((this.playerState[15] != 24) && (this.playerState[15] != 22))
      {
        if ((Math.abs(m + this.playerState[12] + this.playerState[14] / 2 - (i6 + i9 / 2)) >= (this.playerState[14] + i9) / 2) || (Math.abs(k + this.playerState[11] + this.playerState[13] / 2 - (i7 + i8 / 2)) >= (this.playerState[13] + i8) / 2))
        {
          continue;
        }
        // On stage 3, def 0 does not block. It drops the speed to 1 for this move, so the player
        // wades through it slowly.
        if ((this.stageNumber == 3) && (i2 == 0)) {
          this.moveSpeed = 1;
          return false;
        }

        // Hazards, soldiers and health packs apply their effect without blocking. The 200 damage
        // given to a hazard or health pack exceeds its 100 health, so each is used only once. Any
        // other kind blocks.
        if (i10 == 6) {
          reduceHealth(400);
          hitEnemy(this.activeEnemies, j, 200);
        }
        else if (i10 == 2) {
          reduceHealth(200);
          hitEnemy(this.activeEnemies, j, 200);
        }
        else if (i10 == 4) {
          this.playerState[0] += 800;
          if (this.playerState[0] > 1200) {
            this.playerState[0] = 1200;
          }
          hitEnemy(this.activeEnemies, j, 200);
        }
        else {
          return true;
        }
      }

    }

    return false;
  }

  /**
   * Moves the blocker tiles opposite to a scroll or camera pan: down when scrolling up, and
   * sideways when panning. A tile that passes below the screen is freed. Blockers are not in
   * scrollWorld, so every scroll must call this too.
   */
  public void moveBlockers(int direction)
  {
    for (int i = 0; i < 200; i++) {
      if (this.blockers[i][0] == -1) continue;
      switch (direction) {
      case 17:
        this.blockers[i][2] += this.moveSpeed; break;
      case 19:
        this.blockers[i][1] += this.moveSpeed; break;
      case 20:
        this.blockers[i][1] -= this.moveSpeed;
      }

      if (this.blockers[i][2] <= this.screenHeight)
        continue;
      for (int j = 0; j < this.blockers[i].length; j++)
        this.blockers[i][j] = -1;
    }
  }

  /**
   * Soldiers (kind 2) step through frames 0, 1 and 2, shooters (kind 7) alternate 0 and 1, and
   * other kinds keep their frame.
   */
  public void advanceObjectFrame(int[] object, int kind)
  {
    if (kind == 2) {
      switch (object[3]) {
      case 0:
        setFrame(object, 1); break;
      case 1:
        setFrame(object, 2); break;
      case 2:
        setFrame(object, 0);
      }

    }
    else if (kind == 7) {
      switch (object[3]) {
      case 0:
        setFrame(object, 1); break;
      case 1:
        setFrame(object, 0);
      }
    }
  }

  public void nextAnimFrame()
  {
    this.animFrame += 1;
    if (this.animFrame > 2)
      this.animFrame = 0;
  }

  /**
   * Steps the walk frame's source x through 0, 14 and 28, matching the 14-px frame width that
   * initPlayer sets.
   */
  public void advanceWalkFrame()
  {
    switch (this.playerState[3]) {
    case 0:
      this.playerState[3] = this.playerState[5]; break;
    case 14:
      this.playerState[3] = (this.playerState[5] * 2); break;
    case 28:
      this.playerState[3] = 0;
    }
  }

  /**
   * Moves every pool by the scroll amount. Stage objects that pass below the screen are freed
   * here, and the other pools are freed by their own bounds checks in updatePlay. The power-up
   * moves even while hidden.
   */
  public void scrollWorld(int dx, int dy)
  {
    for (int i = 0; i < 50; i++) {
      if (this.activeEnemies[i][0] == -1) continue;
      this.activeEnemies[i][1] += dx;
      this.activeEnemies[i][2] += dy;

      if (this.activeEnemies[i][2] <= this.screenHeight)
        continue;
      for (int j = 0; j < 8; j++)
        this.activeEnemies[i][j] = -1;
    }
    for (int i = 0; i < 50; i++) {
      if (this.enemyBullets[i][0] == -1) continue;
      this.enemyBullets[i][1] += dx;
      this.enemyBullets[i][2] += dy;
    }

    for (int i = 0; i < 30; i++) {
      if (this.playerShots[i][0] == -1) continue;
      this.playerShots[i][1] += dx;
      this.playerShots[i][2] += dy;
    }

    for (int i = 0; i < 20; i++) {
      if (this.effects[i][0] == -1) continue;
      this.effects[i][1] += dx;
      this.effects[i][2] += dy;
    }

    for (int i = 0; i < 20; i++) {
      if (this.deathAnimations[i][0] == -1) continue;
      this.deathAnimations[i][1] += dx;
      this.deathAnimations[i][2] += dy;
    }

    for (int i = 0; i < 20; i++) {
      if (this.sparks[i][0] == -1) continue;
      this.sparks[i][1] += dx;
      this.sparks[i][2] += dy;
    }

    this.powerupState[0] += dx;
    this.powerupState[1] += dy;
  }

  public void movePlayer(int direction)
  {
    // No movement while dead or throwing a bomb. A blinking player keeps the blink status while
    // moving.
    if ((this.playerState[15] == 24) || (this.playerState[15] == 23)) {
      return;
    }
    if (this.playerState[15] != 22) {
      this.playerState[15] = direction;
    }
    // The walk frame advances even when the move is blocked.
    advanceWalkFrame();
    // The walk frame advances even when the move is blocked.
    if (canMove(direction))
      return;

    switch (direction)
    {
    case 17:
      // scroll the world instead of the player while map rows remain
      if ((this.mapRow <= this.mapRowsMax - 13) && (this.playerState[2] <= this.screenHeight / 2 + 15))
      {
        // The world scrolls only while the map has rows left (mapRow up to mapRowsMax - 13) and
        // the player is at or above y = 119. Otherwise the player moves up but keeps y above
        // moveSpeed.
        this.scrollOffset += this.moveSpeed;
        this.scrollStep += this.moveSpeed;
        scrollWorld(0, this.moveSpeed);
        moveBlockers(direction);
        if (this.stageNumber == 1) {
          if (this.scrollOffset >= this.screenHeight * 4)
            this.scrollOffset = 0;
        }
        else if (this.stageNumber == 2) {
          if (this.scrollOffset >= this.screenHeight * 2)
            this.scrollOffset = 0;
        }
        else if ((this.stageNumber == 3) && 
          (this.scrollOffset >= this.screenHeight * 2))
          this.scrollOffset = 0;
        break;
      }
      if (this.playerState[2] > this.moveSpeed)
        this.playerState[2] -= this.moveSpeed;
      break;
    // Moving down never scrolls back. The player just moves while the sprite stays above the
    // bottom edge.
    case 18:
      if (this.playerState[2] + this.playerState[6] + this.moveSpeed < this.screenHeight)
        this.playerState[2] += this.moveSpeed;
      break;
    // Left pans the camera while it is right of 0 and the player is in the left half, clamping at
    // 0. Otherwise the player moves, unless that would pass the left edge.
    case 19:
      if (this.playerState[1] < this.moveSpeed) break;

      if ((this.cameraX != 0) && (this.playerState[1] <= this.screenWidth / 2))
      {
        this.cameraX -= this.moveSpeed;
        this.cameraDelta -= this.moveSpeed;
        scrollWorld(this.moveSpeed, 0);
        moveBlockers(direction);
        if (this.cameraX < 0) {
          this.cameraX = 0;
        }
        break;
      }

      this.playerState[1] -= this.moveSpeed;
      break;
    // Right pans the camera up to 5 tiles (80 px) while the player is in the right half, clamping
    // there. Otherwise the player moves while the sprite stays inside the screen.
    case 20:
      if (this.playerState[1] + this.playerState[5] + this.moveSpeed > this.screenWidth) break;

      if ((this.cameraX != this.tileWidth * 5) && (this.playerState[1] >= this.screenWidth / 2))
      {
        this.cameraX += this.moveSpeed;
        this.cameraDelta += this.moveSpeed;
        scrollWorld(-this.moveSpeed, 0);
        moveBlockers(direction);
        if (this.cameraX > this.tileWidth * 5)
          this.cameraX = (this.tileWidth * 5);
        break;
      }

      this.playerState[1] += this.moveSpeed;
      break;
    }

    this.moveSpeed = 4;

    // After each full tile of scrolling the next map row comes into view. The stage is marked
    // cleared once mapRow reaches mapRowsMax - 13 - 5. Example: mapRowsMax 99 gives row 81, a few
    // rows before scrolling stops.
    if (this.scrollStep >= this.tileHeight) {
      if (this.mapRow >= this.mapRowsMax - this.screenHeight / this.tileHeight - 5) {
        this.stageCleared = true;
      }
      if (this.mapRow < this.mapRowsMax) {
        this.scrollStep = 0;
        this.mapRow += 1;
      }
    }

    // Each full tile of panning moves columnOffset one column, within 0 to visibleColumns, and
    // resets the pixel count.
    if (this.cameraDelta >= this.tileWidth) {
      if (this.columnOffset < this.visibleColumns) {
        this.cameraDelta = 0;
        this.columnOffset += 1;
      }
    } else if ((this.cameraDelta <= -this.tileWidth) && 
      (this.columnOffset > 0)) {
      this.cameraDelta = 0;
      this.columnOffset -= 1;
    }
  }

  /**
   * One play frame: draw the scene, spawn from the map, then update objects, enemy bullets, the
   * power-up, the bomb throw, player shots and the effect pools. Sparks are drawn here, after the
   * HUD.
   */
  public void updatePlay(Graphics paramGraphics)
  {
    drawBackground(paramGraphics);
    drawSprites(paramGraphics, false);

    drawEnemyBullets(paramGraphics);
    drawPowerup(paramGraphics);
    drawPlayer(paramGraphics);
    drawPlayerShots(paramGraphics);
    drawSprites(paramGraphics, true);

    drawDeathAnimations(paramGraphics);
    drawExplosions(paramGraphics);
    drawHud(paramGraphics, this.offsetX + 5, this.offsetY + 5);


    // Scans 27 map rows of 16 cells starting at mapRow, wrapping to the start of the map when the
    // index passes the end. spawnEnemy decides whether each cell's object appears now.
    int i = 0;
    for (int j = 0; j <= this.rowCount * 2; j++) {
      for (int k = 0; k < this.visibleColumns; k++) {
        int m = this.mapRow * this.visibleColumns + i;
        if (m > (this.mapRowsMax + 1) * this.visibleColumns - 1)
          m -= (this.mapRowsMax + 1) * this.visibleColumns;
        spawnEnemy(m, k, j);
        i++;
      }
    }
    this.scrollingDown = false;
    for (int j = 0; j < 50; j++) {
      if (this.activeEnemies[j][0] == -1) continue;

      int k = this.activeEnemies[j][0];
      int m = this.stageObjectInfo[k][1];
      int n = this.stageObjectInfo[k][0];
      int i1 = this.stageObjectInfo[k][2];
      int i2 = this.activeEnemies[j][3];
      int i3 = this.stageObjectDefs[i1][i2][8];
      int i4 = this.stageObjectDefs[i1][i2][9];
      int i5 = this.stageObjectDefs[i1][i2][10];
      int i6 = this.stageObjectDefs[i1][i2][11];
      int i7 = this.stageObjectDefs[i1][i2][2];
      int i8 = this.stageObjectDefs[i1][i2][3];
      int i9 = this.activeEnemies[j][1];
      int i10 = this.activeEnemies[j][2];

      int i11 = this.stageObjectInfo[k][3];

      // The player's hit box touches the object's hit box: a soldier costs 200 health and takes
      // 400, enough to kill it; a shooter costs 200 only; a hazard costs 400 and takes 200.
      // Objects touching the player are not checked against shots this frame.
      if ((this.playerState[15] != 24) && (Math.abs(this.playerState[2] + this.playerState[8] + this.playerState[10] / 2 - (i10 + i4 + i6 / 2)) < this.playerState[10] / 2 + i6 / 2) && (Math.abs(this.playerState[1] + this.playerState[7] + this.playerState[9] / 2 - (i9 + i3 + i5 / 2)) < this.playerState[9] / 2 + i5 / 2))
      {
        if (i11 == 2) {
          reduceHealth(200);
          hitEnemy(this.activeEnemies, j, 400);
        }
        else if (i11 == 7) {
          reduceHealth(200);
        }
        else if (i11 == 6) {
          reduceHealth(400);
          hitEnemy(this.activeEnemies, j, 200);
        }
      }
      else {
        // Shots are tested against each object's hit box, and objects whose hit box has zero width
        // or height cannot be hit.
        for (int i13 = 0; i13 < 30; i13++) {
          if (this.playerShots[i13][0] == -1) continue;
          int i14 = this.playerShots[i13][0];
          int i15 = shotFrameTable[i14][3];
          int i16 = shotFrameTable[i14][4];

          int i17 = this.playerShots[i13][1];
          if ((Math.abs(this.playerShots[i13][2] + i16 / 2 - (i10 + i4 + i6 / 2)) < i16 / 2 + i6 / 2) && (Math.abs(i17 + i15 / 2 - (i9 + i3 + i5 / 2)) < i15 / 2 + i5 / 2) && (i5 > 0) && (i6 > 0))
          {
            // Bullets deal 200. A blast (row 10) deals 3000 and is marked as having dealt its
            // damage. Scenery takes no damage but still stops bullets.
            if (i14 != 9)
            {
              if (i11 != 0) {
                if (this.playerShots[i13][0] == 10) {
                  hitEnemy(this.activeEnemies, j, 3000);
                  this.playerShots[i13][6] = 1;
                } else {
                  hitEnemy(this.activeEnemies, j, 200);
                }
              }

              // A bullet is freed on its first hit, and the break stops the loop, so that bullet
              // hits only one object. A blast is not freed here, not even by scenery.
              if (this.playerShots[i13][0] != 10)
              {
                for (int i18 = 0; i18 < 7; i18++) {
                  this.playerShots[i13][i18] = -1;
                }
              }
              break;
            }

            // a bomb touching a target explodes into a blast area
            addEffect(this.playerShots[i13][1], this.playerShots[i13][2], 1);
            this.playerShots[i13][0] = 10;
            this.playerShots[i13][4] = 1;
            this.playerShots[i13][3] = 0;
            this.playerShots[i13][5] = 0;
            this.playerShots[i13][1] -= 20;
            this.playerShots[i13][2] -= 18;
          }

        }

        // The stage-3 boss moves 1 px diagonally each frame while field 4 is 0 or more, then waits
        // while it counts back up from -10. It fires at counts 0, 23 and 46, three shots per
        // 60-frame cycle, and turns to the next of four diagonals at 50.
        if ((this.stageNumber == 3) && (k != -1) && (i11 == 8))
        {
          if (this.activeEnemies[j][4] >= 0) {
            if (this.activeEnemies[j][5] == 0) {
              this.activeEnemies[j][1] += 1;
              this.activeEnemies[j][2] -= 1;
            }
            else if (this.activeEnemies[j][5] == 1) {
              this.activeEnemies[j][1] -= 1;
              this.activeEnemies[j][2] -= 1;
            }
            else if (this.activeEnemies[j][5] == 2) {
              this.activeEnemies[j][1] -= 1;
              this.activeEnemies[j][2] += 1;
            }
            else if (this.activeEnemies[j][5] == 3) {
              this.activeEnemies[j][1] += 1;
              this.activeEnemies[j][2] += 1;
            }
          }
          this.activeEnemies[j][4] += 1;
          if (this.activeEnemies[j][4] % 23 == 0) {
            fireAtPlayer(this.activeEnemies, j);
          }

          if (this.activeEnemies[j][4] >= 50) {
            this.activeEnemies[j][4] = -10;
            this.activeEnemies[j][5] += 1;
            if (this.activeEnemies[j][5] >= 4) {
              this.activeEnemies[j][5] = 0;
            }
          }
        }

        // Only soldiers and shooters follow their motion, and only once their top is less than
        // their height above the screen.
        if ((k == -1) || ((i11 != 2) && (i11 != 7)) || (this.activeEnemies[j][2] <= -i8))
          continue;
        // Field 4 adds up the distance moved. Example: motion 4 with speed 2 moves down 2 px per
        // frame until 64 px, four tiles, then stops.
        switch (m) {
        case 2:
          this.activeEnemies[j][2] += n;
          if (n != 0)
          {
            advanceObjectFrame(this.activeEnemies[j], i11);
          }
          break;
        case 3:
          if (this.activeEnemies[j][4] < this.tileHeight * 2) {
            this.activeEnemies[j][4] += n;
            this.activeEnemies[j][2] += n;
            advanceObjectFrame(this.activeEnemies[j], i11);
          }
          break;
        case 4:
          if (this.activeEnemies[j][4] < this.tileHeight * 4) {
            this.activeEnemies[j][4] += n;
            this.activeEnemies[j][2] += n;
            advanceObjectFrame(this.activeEnemies[j], i11);
          }
          break;
        case 5:
          if (this.activeEnemies[j][4] < this.tileHeight * 6) {
            this.activeEnemies[j][4] += n;
            this.activeEnemies[j][2] += n;
            advanceObjectFrame(this.activeEnemies[j], i11);
          }
          break;
        case 6:
          if (this.activeEnemies[j][4] < this.tileHeight * 8) {
            this.activeEnemies[j][4] += n;
            this.activeEnemies[j][2] += n;
            advanceObjectFrame(this.activeEnemies[j], i11);
          }
          break;
        case 7:
          this.activeEnemies[j][1] -= n; break;
        case 8:
          if (this.activeEnemies[j][4] < this.tileHeight * 2) {
            this.activeEnemies[j][4] += n;
            this.activeEnemies[j][1] -= n;
            advanceObjectFrame(this.activeEnemies[j], i11);
          }
          break;
        case 9:
          if (this.activeEnemies[j][4] < this.tileHeight * 4) {
            this.activeEnemies[j][4] += n;
            this.activeEnemies[j][1] -= n;
            advanceObjectFrame(this.activeEnemies[j], i11);
          }
          break;
        case 10:
          if (this.activeEnemies[j][4] < this.tileHeight * 6) {
            this.activeEnemies[j][4] += n;
            this.activeEnemies[j][1] -= n;
            advanceObjectFrame(this.activeEnemies[j], i11);
          }
          break;
        case 11:
          if (this.activeEnemies[j][4] < this.tileHeight * 8) {
            this.activeEnemies[j][4] += n;
            this.activeEnemies[j][1] -= n;
            advanceObjectFrame(this.activeEnemies[j], i11);
          }
          break;
        case 12:
          this.activeEnemies[j][1] -= n; break;
        case 13:
          if (this.activeEnemies[j][4] < this.tileHeight * 2) {
            this.activeEnemies[j][4] += n;
            this.activeEnemies[j][1] += n;
            advanceObjectFrame(this.activeEnemies[j], i11);
          }
          break;
        case 14:
          if (this.activeEnemies[j][4] < this.tileHeight * 4) {
            this.activeEnemies[j][4] += n;
            this.activeEnemies[j][1] += n;
            advanceObjectFrame(this.activeEnemies[j], i11);
          }
          break;
        case 15:
          if (this.activeEnemies[j][4] < this.tileHeight * 6) {
            this.activeEnemies[j][4] += n;
            this.activeEnemies[j][1] += n;
            advanceObjectFrame(this.activeEnemies[j], i11);
          }
          break;
        case 16:
          if (this.activeEnemies[j][4] < this.tileHeight * 8) {
            this.activeEnemies[j][4] += n;
            this.activeEnemies[j][1] += n;
            advanceObjectFrame(this.activeEnemies[j], i11);
          }
          break;
        case 22:
          this.activeEnemies[j][1] -= n;
          this.activeEnemies[j][2] += n;
          break;
        case 23:
          if (this.activeEnemies[j][4] < this.tileHeight * 2) {
            this.activeEnemies[j][4] += n;
            this.activeEnemies[j][1] -= n;
            this.activeEnemies[j][2] += n;
            advanceObjectFrame(this.activeEnemies[j], i11);
          }
          break;
        case 24:
          if (this.activeEnemies[j][4] < this.tileHeight * 4) {
            this.activeEnemies[j][4] += n;
            this.activeEnemies[j][1] -= n;
            this.activeEnemies[j][2] += n;
            advanceObjectFrame(this.activeEnemies[j], i11);
          }
          break;
        case 25:
          if (this.activeEnemies[j][4] < this.tileHeight * 6) {
            this.activeEnemies[j][4] += n;
            this.activeEnemies[j][1] -= n;
            this.activeEnemies[j][2] += n;
            advanceObjectFrame(this.activeEnemies[j], i11);
          }
          break;
        case 26:
          if (this.activeEnemies[j][4] < this.tileHeight * 8) {
            this.activeEnemies[j][4] += n;
            this.activeEnemies[j][1] -= n;
            this.activeEnemies[j][2] += n;
            advanceObjectFrame(this.activeEnemies[j], i11);
          }
          break;
        case 32:
          this.activeEnemies[j][1] += n;
          this.activeEnemies[j][2] += n;
          break;
        case 33:
          if (this.activeEnemies[j][4] < this.tileHeight * 2) {
            this.activeEnemies[j][4] += n;
            this.activeEnemies[j][1] += n;
            this.activeEnemies[j][2] += n;
            advanceObjectFrame(this.activeEnemies[j], i11);
          }
          break;
        case 34:
          if (this.activeEnemies[j][4] < this.tileHeight * 4) {
            this.activeEnemies[j][4] += n;
            this.activeEnemies[j][1] += n;
            this.activeEnemies[j][2] += n;
            advanceObjectFrame(this.activeEnemies[j], i11);
          }
          break;
        case 35:
          if (this.activeEnemies[j][4] < this.tileHeight * 6) {
            this.activeEnemies[j][4] += n;
            this.activeEnemies[j][1] += n;
            this.activeEnemies[j][2] += n;
            advanceObjectFrame(this.activeEnemies[j], i11);
          }
          break;
        case 36:
          if (this.activeEnemies[j][4] < this.tileHeight * 8) {
            this.activeEnemies[j][4] += n;
            this.activeEnemies[j][1] += n;
            this.activeEnemies[j][2] += n;
            advanceObjectFrame(this.activeEnemies[j], i11);
          }
          break;
        }

        // Uses the y read before this frame's move. An object below the screen is freed. Otherwise
        // field 6 counts frames toward the next shot.
        if (i10 > this.screenHeight) {
          for (int i20 = 0; i20 < 8; i20++)
            this.activeEnemies[j][i20] = -1;
        }
        else
        {
          this.activeEnemies[j][6] += 1;
        }
        // Soldiers and shooters fire every 20 frames, or every 30 frames for objects with spawn
        // code row 6. Objects off screen are skipped by fireAtPlayer.
        int i19 = 20;
        if (this.activeEnemies[j][0] == 6) {
          i19 = 30;
        }

        if (((i11 != 2) && (i11 != 7)) || (this.activeEnemies[j][0] == -1) || (this.activeEnemies[j][6] % i19 != 0))
          continue;
        fireAtPlayer(this.activeEnemies, j);
      }
    }
    // Enemy bullets: a hit on the player costs 200 and frees the bullet, and a bullet that
    // overlaps a blocker tile is freed. Any other bullet moves by its motion code.
    for (int j = 0; j < 50; j++) {
      if (this.enemyBullets[j][0] == -1) continue;

      int k = this.enemyBullets[j][0];
      int m = this.enemyBullets[j][4];
      int n = this.enemyBullets[j][3];
      int i1 = shotFrameTable[k][3];
      int i2 = shotFrameTable[k][4];
      int i3 = this.enemyBullets[j][1];
      int i4 = this.enemyBullets[j][2];

      if ((this.playerState[15] != 24) && (Math.abs(this.playerState[2] + this.playerState[8] + this.playerState[10] / 2 - (i4 + i2 / 2)) < this.playerState[10] / 2 + i2 / 2) && (Math.abs(this.playerState[1] + this.playerState[7] + this.playerState[9] / 2 - (i3 + i1 / 2)) < this.playerState[9] / 2 + i1 / 2))
      {
        reduceHealth(200);
        for (int i5 = 0; i5 < 7; i5++)
          this.enemyBullets[j][i5] = -1;
      }
      else {
        int i6 = 0;

        for (int i5 = 0; i5 < 200; i5++) {
          if ((this.blockers[i5][0] == -1) || (Math.abs(i4 + i2 / 2 - (this.blockers[i5][2] + this.tileHeight / 2)) >= (i2 + this.tileHeight) / 2) || (Math.abs(i3 + i1 / 2 - (this.blockers[i5][1] + this.tileWidth / 2)) >= (i1 + this.tileWidth) / 2))
          {
            continue;
          }

          for (int i7 = 0; i7 < 7; i7++)
            this.enemyBullets[j][i7] = -1;
          i6 = 1;
          break;
        }

        if (i6 != 0) {
          continue;
        }

        switch (m)
        {
        case 2:
          this.enemyBullets[j][2] += n; break;
        case 7:
          this.enemyBullets[j][1] -= n; break;
        case 12:
          this.enemyBullets[j][1] += n; break;
        case 22:
          this.enemyBullets[j][1] -= n - 1;
          this.enemyBullets[j][2] += n - 1; break;
        case 32:
          this.enemyBullets[j][1] += n - 1;
          this.enemyBullets[j][2] += n - 1; break;
        // Pattern motions take `speed` table steps per frame and wrap at the table's end. Example:
        // speed 6 on curvePattern moves 6 px down and 1 to 2 px sideways each frame.
        case 38:
          for (int i7 = 0; i7 < n; i7++) {
            this.enemyBullets[j][1] -= curvePattern[this.enemyBullets[j][5]][1];
            this.enemyBullets[j][2] += curvePattern[this.enemyBullets[j][5]][0];

            this.enemyBullets[j][5] += 1;
            if (this.enemyBullets[j][5] < curvePattern.length) continue;
            this.enemyBullets[j][5] = 0;
          }
          break;
        case 39:
          for (int i7 = 0; i7 < n; i7++) {
            this.enemyBullets[j][1] -= wavePattern[this.enemyBullets[j][5]][1];
            this.enemyBullets[j][2] += wavePattern[this.enemyBullets[j][5]][0];

            this.enemyBullets[j][5] += 1;
            if (this.enemyBullets[j][5] < wavePattern.length) continue;
            this.enemyBullets[j][5] = 0;
          }
          break;
        case 41:
          for (int i7 = 0; i7 < n; i7++) {
            this.enemyBullets[j][1] += curvePattern[this.enemyBullets[j][5]][1];
            this.enemyBullets[j][2] += curvePattern[this.enemyBullets[j][5]][0];

            this.enemyBullets[j][5] += 1;
            if (this.enemyBullets[j][5] < curvePattern.length) continue;
            this.enemyBullets[j][5] = 0;
          }
          break;
        case 42:
          for (int i7 = 0; i7 < n; i7++) {
            this.enemyBullets[j][1] += wavePattern[this.enemyBullets[j][5]][1];
            this.enemyBullets[j][2] += wavePattern[this.enemyBullets[j][5]][0];

            this.enemyBullets[j][5] += 1;
            if (this.enemyBullets[j][5] < wavePattern.length) continue;
            this.enemyBullets[j][5] = 0;
          }
          break;
        }

      }

      // A bullet entirely outside the screen is freed.
      if ((this.enemyBullets[j][1] + i1 < 0) || (this.enemyBullets[j][1] > this.screenWidth) || (this.enemyBullets[j][2] > this.screenHeight) || (this.enemyBullets[j][2] + i2 < 0)) {
        for (int i5 = 0; i5 < 7; i5++)
          this.enemyBullets[j][i5] = -1;
      }
    }
    // Pickup uses the player's full sprite rectangle, not the smaller hit box.
    if (this.powerupState[6] != 8)
    {
      // Picking up the power-up scores 1000 and raises the fire level up to 3. The fire level is
      // reset to 1 on death.
      if ((Math.abs(this.playerState[1] + this.playerState[5] / 2 - (this.powerupState[0] + this.powerupState[4] / 2)) < this.playerState[5] / 2 + this.powerupState[4] / 2) && (Math.abs(this.playerState[2] + this.playerState[6] / 2 - (this.powerupState[1] + this.powerupState[5] / 2)) < this.playerState[6] / 2 + this.powerupState[5] / 2))
      {
        this.score += 1000;
        if (this.fireLevel < 3)
          this.fireLevel += 1;
        this.powerupState[6] = 8;
      } else if (this.powerupState[1] > this.screenHeight) {
        this.powerupState[6] = 8;
      }
    }

    // At throw frame 3 the bomb takes the first free shot slot, starting 3 px left of and 5 px
    // above the player. If all 30 slots are busy no bomb appears, but the bomb was already counted
    // by useBomb.
    if (this.playerState[15] == 23)
    {
      this.shotTimer += 1;
      if (this.shotTimer == 3) {
        for (int j = 0; j < 30; j++) {
          if (this.playerShots[j][0] != -1) continue;
          this.playerShots[j][0] = 9;
          this.playerShots[j][4] = 45;
          this.playerShots[j][3] = 0;
          this.playerShots[j][5] = 0;
          this.playerShots[j][1] = (this.playerState[1] - 3);
          this.playerShots[j][2] = (this.playerState[2] - 5);
          break;
        }
      }
    }

    // Player shots: motion 37 flies straight up at its speed, 43 and 44 curve left and right using
    // curvePattern, and 45 is the bomb arc.
    for (int j = 0; j < 30; j++) {
      if (this.playerShots[j][0] == -1) continue;

      int k = this.playerShots[j][0];
      int m = this.playerShots[j][4];
      int n = this.playerShots[j][3];
      int i1 = shotFrameTable[k][3];
      int i2 = shotFrameTable[k][4];
      switch (m) {
      case 37:
        this.playerShots[j][2] -= n;
        break;
      case 43:
        for (int i3 = 0; i3 < n; i3++) {
          this.playerShots[j][1] -= curvePattern[this.playerShots[j][5]][1];
          this.playerShots[j][2] -= curvePattern[this.playerShots[j][5]][0];

          this.playerShots[j][5] += 1;
          if (this.playerShots[j][5] < curvePattern.length) continue;
          this.playerShots[j][5] = 0;
        }
        break;
      case 44:
        for (int i3 = 0; i3 < n; i3++) {
          this.playerShots[j][1] += curvePattern[this.playerShots[j][5]][1];
          this.playerShots[j][2] -= curvePattern[this.playerShots[j][5]][0];

          this.playerShots[j][5] += 1;
          if (this.playerShots[j][5] < curvePattern.length) continue;
          this.playerShots[j][5] = 0;
        }
        break;
      // After the 14th arc step the bomb becomes a blast area (row 10) with a medium explosion.
      // Its corner is moved 20 px left and 18 px up so the 40x36 area is centred near the bomb.
      case 45:
        // thrown bomb follows the arc table, then bursts
        this.playerShots[j][2] += bombArc[this.playerShots[j][5]];
        this.playerShots[j][5] += 1;
        if (this.playerShots[j][5] >= bombArc.length) {
          addEffect(this.playerShots[j][1], this.playerShots[j][2], 1);

          this.playerShots[j][0] = 10;
          this.playerShots[j][4] = 1;
          this.playerShots[j][3] = 0;
          this.playerShots[j][5] = 0;
          this.playerShots[j][1] -= 20;
          this.playerShots[j][2] -= 18;
        }
        break;
      }

      // A shot that overlaps a blocker tile leaves a spark and is freed.
      for (int i3 = 0; i3 < 200; i3++) {
        if ((this.blockers[i3][0] == -1) || (Math.abs(this.playerShots[j][1] + i1 / 2 - (this.blockers[i3][1] + this.tileWidth / 2)) >= (i1 + this.tileWidth) / 2) || (Math.abs(this.playerShots[j][2] + i2 / 2 - (this.blockers[i3][2] + this.tileHeight / 2)) >= (i2 + this.tileHeight) / 2))
        {
          continue;
        }
        addSpark(this.playerShots[j][1], this.playerShots[j][2] + 5);
        for (int i4 = 0; i4 < 7; i4++) {
          this.playerShots[j][i4] = -1;
        }

      }

      // Field 6 set to 1 marks a blast that has already applied its damage. It is freed here. A
      // blast still unmarked is marked below, so it is freed after the next frame even if it hits
      // nothing.
      if ((this.playerShots[j][6] == 1) || (this.playerShots[j][1] + i1 < 0) || (this.playerShots[j][1] > this.screenWidth) || (this.playerShots[j][2] > this.screenHeight) || (this.playerShots[j][2] + i2 < 0))
      {
        for (int i3 = 0; i3 < 7; i3++)
          this.playerShots[j][i3] = -1;
      }
      // Marking the blast after its first frame limits its damage to one pass over the objects.
      if (this.playerShots[j][0] == 10)
        this.playerShots[j][6] = 1;
    }

    nextAnimFrame();

    // Each death animation advances one frame and is freed after its sixth.
    for (int j = 0; j < 20; j++) {
      if (this.deathAnimations[j][0] == -1) continue;
      this.deathAnimations[j][3] += 1;

      if (this.deathAnimations[j][3] < deathFrameTable[this.deathAnimations[j][0]].length) {
        continue;
      }
      for (int k = 0; k < 4; k++)
        this.deathAnimations[j][k] = -1;
    }

    // Each spark is drawn centred, advanced and freed after its two frames.
    for (int j = 0; j < 20; j++) {
      if (this.sparks[j][0] == -1) continue;

      drawClipped(paramGraphics, this.imageHit, this.sparks[j][1] - sparkFrameTable[this.sparks[j][3]][2] / 2, this.sparks[j][2] - sparkFrameTable[this.sparks[j][3]][3] / 2, sparkFrameTable[this.sparks[j][3]][0], sparkFrameTable[this.sparks[j][3]][1], sparkFrameTable[this.sparks[j][3]][2], sparkFrameTable[this.sparks[j][3]][3]);

      this.sparks[j][3] += 1;

      if (this.sparks[j][3] < sparkFrameTable.length) {
        continue;
      }
      for (int k = 0; k < 4; k++)
        this.sparks[j][k] = -1;
    }

    // Explosions advance one frame per play frame and are freed after the last frame of their
    // kind.
    for (int j = 0; j < 20; j++) {
      if (this.effects[j][0] != -1) {
        this.effects[j][3] += 1;
        int k = this.effects[j][0];
        if (this.effects[j][3] < explosionFrameTable[k].length) {
          continue;
        }
        for (int m = 0; m < 4; m++)
        {
          this.effects[j][m] = -1;
        }
      }
    }
  }

  /**
   * Filling every field with -1 frees every slot. The pools test only field 0, but the spawn code
   * overwrites all fields it reads.
   */
  public void clearBlockers()
  {
    for (int i = 0; i < 200; i++)
      for (int j = 0; j < 3; j++)
        this.blockers[i][j] = -1;
  }

  public void clearEnemies()
  {
    for (int i = 0; i < 50; i++)
      for (int j = 0; j < 8; j++)
        this.activeEnemies[i][j] = -1;
  }

  public void clearEnemyBullets()
  {
    for (int i = 0; i < 50; i++)
      for (int j = 0; j < 7; j++)
        this.enemyBullets[i][j] = -1;
  }

  public void clearPlayerShots()
  {
    for (int i = 0; i < 30; i++)
      for (int j = 0; j < 7; j++)
        this.playerShots[i][j] = -1;
  }

  public void clearEffects()
  {
    for (int i = 0; i < 20; i++)
      for (int j = 0; j < 4; j++)
        this.effects[i][j] = -1;
  }

  public void clearDeathAnimations()
  {
    for (int i = 0; i < 20; i++)
      for (int j = 0; j < 4; j++)
        this.deathAnimations[i][j] = -1;
  }

  public void clearSparks()
  {
    for (int i = 0; i < 20; i++)
      for (int j = 0; j < 4; j++)
        this.sparks[i][j] = -1;
  }

  /**
   * Spawns at most one object from the cell per call, into the first free slot, and retries on a
   * later frame when the pool is full. A cell with count 3 releases one object per frame over
   * three frames, then its entry is cleared.
   */
  public void spawnEnemy(int mapIndex, int column, int row)
  {
    if (this.spawnTable[mapIndex] <= 0) {
      return;
    }

    for (int i = 0; i < 50; i++) {
      if (this.activeEnemies[i][0] != -1) continue;

      int typeCode = this.spawnTable[mapIndex] - 1;
      int group = this.stageObjectInfo[typeCode][3];
      int behavior = this.stageObjectInfo[typeCode][1];

      // Non-soldiers spawn at their map column. Their starting health depends on kind: 5000 for
      // kind 1, 15000 for the boss, 6000 for shooters and 100 for kinds 3 to 6.
      if (group != 2) {
        this.activeEnemies[i][0] = typeCode;
        setFrame(this.activeEnemies[i], 0);

        this.activeEnemies[i][1] = (column * this.tileWidth - this.cameraX);

        if (this.scrollingDown) {
          this.activeEnemies[i][2] = (this.screenHeight - row * this.tileHeight - this.tileHeight);
        }
        else {
          this.activeEnemies[i][2] = (-this.screenHeight - this.tileHeight);
        }

        this.activeEnemies[i][4] = 0;
        this.activeEnemies[i][5] = 0;
        this.activeEnemies[i][6] = 0;

        if (group == 1) {
          this.activeEnemies[i][7] = 5000;
        }
        else if (group == 8) {
          if (this.bossPhase == 0)
            this.activeEnemies[i][5] = 0;
          else if (this.bossPhase == 1)
            this.activeEnemies[i][5] = 3;
          else if (this.bossPhase == 2)
            this.activeEnemies[i][5] = 1;
          else if (this.bossPhase == 3)
            this.activeEnemies[i][5] = 2;
          this.bossPhase += 1;

          this.activeEnemies[i][7] = 15000;
        }
        else if (group == 7) {
          this.activeEnemies[i][7] = 6000;
        }
        else if ((group == 3) || (group == 5) || (group == 6) || (group == 4))
        {
          this.activeEnemies[i][7] = 100;
        }
        if (this.spawnCounts[mapIndex] <= 1) {
          this.spawnTable[mapIndex] = 0;
          this.spawnCounts[mapIndex] = 0;
          return;
        }
        this.spawnCounts[mapIndex] -= 1;
        return;
      }
      // Soldiers spawn only in columns from columnOffset to columnOffset + columnCount and rows up
      // to rowCount + 1. Other soldier cells wait until the camera or scroll brings them into
      // range.
      if ((group != 2) || (column < this.columnOffset) || (column > this.columnOffset + this.columnCount) || (row > this.rowCount + 1))
      {
        return;
      }

      this.activeEnemies[i][0] = typeCode;
      setFrame(this.activeEnemies[i], 0);

      // soldiers of a group are spread out against their walking direction
      int dx = 0;
      // drop is the number of soldiers still to come from this cell, minus one. Example: a
      // down-walker with count 3 starts two tiles higher, so soldiers entering later trail behind
      // the earlier ones.
      int dy = 0;
      int drop = this.spawnCounts[mapIndex] - 1;

      if (drop < 0) {
        drop = 0;
      }
      // motionGroup maps each bounded motion to its base family. Codes outside the families give 0
      // and no offset.
      switch (motionGroup(behavior)) {
      case 2:
        dy = -drop;
        break;
      case 7:
        dx = drop;
        break;
      case 12:
        dx = -drop;
        break;
      case 17:
        dx = drop;
        dy = drop;
        break;
      case 22:
        dx = drop;
        dy = -drop;
        break;
      case 27:
        dx = -drop;
        dy = drop;
        break;
      case 32:
        dx = -drop;
        dy = -drop;
        break;
      case 37:
        dy = drop;
        break;
      }

      this.activeEnemies[i][1] = (column + dx) * this.tileWidth - this.cameraX;

      // Row 0 of the scan is the bottom screen row. Each later scan row is one tile higher,
      // reaching above the top for rows beyond rowCount.
      this.activeEnemies[i][2] = (this.rowCount - row + dy) * this.tileHeight - this.tileHeight;

      // A soldier fires as soon as it appears, if it is on screen, then gets 400 health, which a
      // single body contact removes.
      fireAtPlayer(this.activeEnemies, i);

      this.activeEnemies[i][4] = 0;
      this.activeEnemies[i][5] = 0;
      this.activeEnemies[i][6] = 0;

      this.activeEnemies[i][7] = 400;
      if (this.spawnCounts[mapIndex] <= 1) {
        this.spawnTable[mapIndex] = 0;
        this.spawnCounts[mapIndex] = 0;
        return;
      }
      this.spawnCounts[mapIndex] -= 1;
    }
  }

  /**
   * Creates the cell's collision tile at its current screen position and clears the entry, so each
   * cell creates one tile. With all 200 slots busy the entry stays and is retried when the cell is
   * drawn again.
   */
  public void spawnBlocker(int mapIndex, int x, int y)
  {
    if (this.blockerSpawnTable[mapIndex] <= 0) {
      return;
    }

    for (int i = 0; i < 200; i++) {
      if (this.blockers[i][0] == -1) {
        this.blockers[i][0] = this.blockerSpawnTable[mapIndex];
        this.blockers[i][1] = x;
        this.blockers[i][2] = y;
        this.blockerSpawnTable[mapIndex] = 0;
        return; 
      }
    }
  }

  /**
   * 10 frames of blinking, counted down by drawPlayer, during which reduceHealth ignores damage.
   */
  public void startBlink()
  {
    this.playerState[15] = 22;
    this.blinkTimer = 10;
  }

  /**
   * Works on an array laid out like stageVars: index 0 is health and index 10 the status. At 0 it
   * sets status 12 and bossDefeated, which makes reduceHealth ignore all further damage.
   */
  public void damageEnemy(int[] enemy, int amount)
  {
    enemy[0] -= amount;
    if (enemy[0] <= 0) {
      enemy[0] = 0;
      enemy[10] = 12;
      this.bossDefeated = true;
    }
  }

  /**
   * Each call places a medium explosion at the centre of the next rectangle, given relative to the
   * enemy. After the last one it sets status 13 and adds 2000 to the score.
   */
  public void shootPattern(int[] enemy, int[][] offsets)
  {
    if (this.aimPatternIndex < offsets.length) {
      addEffect(enemy[1] + offsets[this.aimPatternIndex][0] + offsets[this.aimPatternIndex][2] / 2, enemy[2] + offsets[this.aimPatternIndex][1] + offsets[this.aimPatternIndex][3] / 2, 1);

      this.aimPatternIndex += 1;
    }
    else {
      enemy[10] = 13;
      this.score += 2000;
    }
  }

  public void hitEnemy(int[][] list, int index, int damage)
  {
    int type = list[index][0];
    int group = this.stageObjectInfo[type][3];

    if (type == -1) return;

    // Kinds 1, 3, 5, 7 and 8 show a spark at their base on every hit.
    list[index][7] -= damage;

    if ((group == 1) || (group == 3) || (group == 5) || (group == 7) || (group == 8))
    {
      sparkAtBase(list, index);
    }
    // A kill scores 100, plus 200 for kind 1, 400 for shooters and 900 for the boss. Kind 1 keeps
    // its slot and switches to frame 1, and drawSprites no longer counts it as required once its
    // health is 0 or less.
    if (list[index][7] <= 0) {
      this.score += 100;
      if (group == 1) {
        setFrame(list[index], 1);
        this.score += 200;
        return;
      }
      // A soldier plays a death animation chosen by its def (8 or 9). The boss, kind 3 and
      // shooters get a large explosion, and hazards a medium one.
      if (group == 2) {
        int info = this.stageObjectInfo[type][2];
        if (info == 8)
          addDeathAnimation(list[index][1], list[index][2], 0);
        else if (info == 9)
          addDeathAnimation(list[index][1], list[index][2], 1);
      }
      else if (group == 8) {
        explodeObject(list, index, 0);
        this.score += 900;
      } else if (group == 3) {
        explodeObject(list, index, 0);
      } else if (group == 6) {
        explodeObject(list, index, 1);
      } else if (group == 7) {
        explodeObject(list, index, 0);
        this.score += 400;
      } else if (group == 5) {
        // A power-up carrier releases the item at its own position.
        this.powerupState[0] = list[index][1];
        this.powerupState[1] = list[index][2];
        this.powerupState[6] = 7;
      }

      // Every other kind frees its slot.
      for (int k = 0; k < 8; k++)
        list[index][k] = -1;
    }
  }

  /**
   * Centres the explosion on the object's current frame rectangle.
   */
  public void explodeObject(int[][] list, int index, int kind)
  {
    int type = list[index][0];
    int info = this.stageObjectInfo[type][2];
    int frame = list[index][3];
    int w = this.stageObjectDefs[info][frame][2];
    int h = this.stageObjectDefs[info][frame][3];
    int x = list[index][1];
    int y = list[index][2];

    addEffect(x + w / 2, y + h / 2, kind);
  }

  /**
   * Sparks at the bottom centre of the object's current frame.
   */
  public void sparkAtBase(int[][] list, int index)
  {
    int type = list[index][0];
    int info = this.stageObjectInfo[type][2];
    int frame = list[index][3];

    addSpark(list[index][1] + this.stageObjectDefs[info][frame][2] / 2, list[index][2] + this.stageObjectDefs[info][frame][3]);
  }

  public void fireAtPlayer(int[][] list, int index)
  {
    int type = list[index][0];
    int info;
    int frame;
    if (type < 0) return;

    info = this.stageObjectInfo[type][2];
    frame = list[index][3];

    // only objects on screen fire
    if ((list[index][1] + this.stageObjectDefs[info][frame][2] < 0) || (list[index][1] > this.screenWidth) || (list[index][2] + this.stageObjectDefs[info][frame][3] < 0) || (list[index][2] > this.screenHeight))
    {
      // Objects entirely off screen do not fire.
      return;
    }

    // The path depends on where the player is horizontally: straight down when within 10 px,
    // otherwise a random choice that may curve or slant toward the player's side.
    int i3 = pickAimMotion(this.playerState[1], list[index][1]);
    int i4 = this.stageObjectInfo[type][3];

    // Default shot: bullet row 7 at speed 6, from 4 px right of and 14 px below the object's
    // corner. Shooters fire row 8 at speed 8 from their bottom centre with a small flash. Soldiers
    // of def 9 use row 6.
    int i5 = 7;
    int i6 = 6;
    int i7 = list[index][1] + 4;
    int i8 = list[index][2] + 14;

    if (i4 == 7) {
      i5 = 8;
      i6 = 8;
      i7 = list[index][1] + this.stageObjectDefs[info][frame][2] / 2;

      i8 = list[index][2] + this.stageObjectDefs[info][frame][3];

      addEffect(i7, i8, 2);
    }
    else if (i4 == 2) {
      if (info == 9)
        i5 = 6;
    }
    else if (i4 == 8) {
      // The boss fires a second bullet 10 px to the right of the first.
      i5 = 7;
      spawnEnemyBullet(i5, i3, i6, i7 + 10, i8);
    }

    spawnEnemyBullet(i5, i3, i6, i7, i8);
  }

  /**
   * Revives with full health, 10 new bombs and a 10-frame blink, and takes one life.
   */
  public void loseLife()
  {
    startBlink();
    this.playerState[0] = 1200;
    this.lives -= 1;
    this.bombCount = 10;
  }

  public void setFrame(int[] object, int frame)
  {
    object[3] = frame;
  }

  /**
   * Damage is ignored while blinking, after bossDefeated is set, and while shielded or dead.
   * Throwing a bomb sets blinkTimer to 0, so it ends any remaining blink protection.
   */
  public void reduceHealth(int amount)
  {
    if (this.blinkTimer > 0) return;
    if (this.bossDefeated) return;
    if ((this.playerState[15] == 21) || (this.playerState[15] == 24)) return;
    this.playerState[0] -= amount;
    if (this.playerState[0] <= 0) {
      this.fireLevel = 1;
      this.playerState[0] = 0;
      this.playerState[15] = 24;
      this.respawnTimer = 10;
    }
  }

  /**
   * At most one volley per 300 ms. Character 1 uses bullet rows 0 to 2 and character 2 rows 3 to
   * 5. Level 1 fires one straight bullet, level 2 two straight bullets 4 px left and right of
   * centre, and level 3 a straight bullet plus one curving left and one curving right.
   */
  public void firePlayerBullets()
  {
    long now = System.currentTimeMillis();
    int k = 0;
    int m = 37;
    int n = 10;
    if (now - this.lastShotTime > 300) {
      this.lastShotTime = now;

      // a spread shot places several bullets in one call while fireToggle cycles
      for (int i = 0; i < 30; i++) {
        // Bullets start at the horizontal centre, half the sprite's height above its top. Example:
        // at level 2 with centre x 95, the bullets start at x 91 and 99.
        if (this.playerShots[i][0] != -1) continue;
        int j = this.playerState[1] + this.playerState[5] / 2;
        int i1 = this.playerState[2] - this.playerState[6] / 2;

        if (this.fireLevel == 1) {
          if (this.characterType == 1) k = 0; else
            k = 3;
        }
        else if (this.fireLevel == 2) {
          if (this.characterType == 1) k = 0; else
            k = 3;
          if (this.fireToggle == 0) {
            j -= 4;
            this.fireToggle += 1;
          } else {
            j += 4;
            this.fireToggle = 0;
          }
        }
        else if (this.fireLevel == 3) {
          if (this.fireToggle == 0) {
            if (this.characterType == 1) k = 0; else
              k = 3;
            this.fireToggle += 1;
          }
          else if (this.fireToggle == 1) {
            if (this.characterType == 1) k = 1; else
              k = 4;
            m = 43;
            this.fireToggle += 1;
          }
          else {
            if (this.characterType == 1) k = 2; else
              k = 5;
            m = 44;
            this.fireToggle = 0;
          }

        }

        this.playerShots[i][0] = k;
        this.playerShots[i][4] = m;
        this.playerShots[i][3] = n;
        this.playerShots[i][5] = 0;
        this.playerShots[i][1] = j;
        this.playerShots[i][2] = i1;
        // fireToggle returns to 0 after the last bullet of a volley, which ends the loop. If free
        // slots run out earlier, it keeps its value and the next volley continues from that point
        // in the cycle.
        if (this.fireToggle <= 0)
          return;
      }
    }
  }

  /**
   * Maps each of the five variants of a direction to its base code, and maps 37 to itself. Other
   * codes give 0.
   */
  public int motionGroup(int motion)
  {
    int group = 0;
    switch (motion) {
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
      group = 2; break;
    case 7:
    case 8:
    case 9:
    case 10:
    case 11:
      group = 7; break;
    case 12:
    case 13:
    case 14:
    case 15:
    case 16:
      group = 12; break;
    case 17:
    case 18:
    case 19:
    case 20:
    case 21:
      group = 17; break;
    case 22:
    case 23:
    case 24:
    case 25:
    case 26:
      group = 22; break;
    case 27:
    case 28:
    case 29:
    case 30:
    case 31:
      group = 27; break;
    case 32:
    case 33:
    case 34:
    case 35:
    case 36:
      group = 32; break;
    case 37:
      group = 37;
    }

    return group;
  }

  /**
   * Returns 3 in one case out of four, and always when the player is between 8 px left and 3 px
   * right of the enemy. Otherwise it returns a value from the list for the player's side.
   */
  public int pickEnemyFrame(int playerX, int enemyX)
  {
    Random localRandom = new Random();
    int i = Math.abs(localRandom.nextInt()) % 4;

    int[] arrayOfInt1 = { 3, 69, 70, 71 };
    int[] arrayOfInt2 = { 3, 66, 67, 68 };

    int i1 = 0;

    if (playerX > enemyX + 3) {
      i1 = arrayOfInt1[i];
    } else if (playerX < enemyX - 8)
      i1 = arrayOfInt2[i];
    else {
      i1 = 3;
    }
    return i1;
  }

  /**
   * Returns straight down (2) when the player is within 10 px. Otherwise it picks at random among
   * straight down, curve, wave and diagonal, using the left-going codes when the player is to the
   * left and the right-going codes when to the right.
   */
  public int pickAimMotion(int playerX, int enemyX)
  {
    int[] arrayOfInt1 = { 2, 38, 39, 22 };
    int[] arrayOfInt2 = { 2, 41, 42, 32 };

    int i1 = 2;

    Random localRandom = new Random();
    int i = Math.abs(localRandom.nextInt()) % 4;

    if (playerX < enemyX - 10) {
      i1 = arrayOfInt1[i];
    } else if (playerX > enemyX + 10)
      i1 = arrayOfInt2[i];
    return i1;
  }

  /**
   * Takes the first free slot. With all 50 in use the bullet is dropped.
   */
  public void spawnEnemyBullet(int type, int motion, int speed, int x, int y)
  {
    for (int i = 0; i < 50; i++)
      if (this.enemyBullets[i][0] == -1) {
        this.enemyBullets[i][0] = type;
        this.enemyBullets[i][4] = motion;
        this.enemyBullets[i][3] = speed;
        this.enemyBullets[i][5] = 0;
        this.enemyBullets[i][1] = x;
        this.enemyBullets[i][2] = y;
        break;
      }
  }

  /**
   * Ignored with no bombs left or during a throw. Otherwise it starts the throw, whose frame-3
   * launch is done by updatePlay.
   */
  public void useBomb()
  {
    if ((this.bombCount <= 0) || (this.playerState[15] == 23)) {
      return;
    }

    this.playerState[15] = 23;
    this.shotTimer = 0;
    this.bombCount -= 1;
    this.blinkTimer = 0;
  }

  /**
   * Each of the three add methods takes the first free slot of its pool and drops the effect when
   * all 20 are busy.
   */
  public void addDeathAnimation(int x, int y, int kind)
  {
    for (int i = 0; i < 20; i++) {
      if (this.deathAnimations[i][0] != -1) continue;
      this.deathAnimations[i][0] = kind;

      this.deathAnimations[i][1] = x;
      this.deathAnimations[i][2] = y;
      this.deathAnimations[i][3] = 0;
      break;
    }
  }

  public void addEffect(int x, int y, int kind)
  {
    for (int i = 0; i < 20; i++)
      if (this.effects[i][0] == -1) {
        this.effects[i][0] = kind;
        this.effects[i][1] = x;
        this.effects[i][2] = y;
        this.effects[i][3] = 0;
        break;
      }
  }

  public void addSpark(int x, int y)
  {
    for (int i = 0; i < 20; i++)
      if (this.sparks[i][0] == -1) {
        this.sparks[i][0] = 0;
        this.sparks[i][1] = x;
        this.sparks[i][2] = y;
        this.sparks[i][3] = 0;
        break;
      }
  }

  public void drawNothing(Graphics paramGraphics)
  {
  }

  /**
   * Map entries are 1-based, and 0 or below means no tile. Entries are signed bytes, so values
   * above 127 read as negative and are skipped. Example: a 160-px sheet of 16-px tiles has 10
   * tiles per row, so entry 23 becomes index 22, column 2, row 2, source (32, 32).
   */
  public void drawTile(Graphics paramGraphics, int mapEntry, int x, int y)
  {
    if (mapEntry < 1) {
      return;
    }

    if (this.sheetWidth < 1 || this.tileWidth < 1 || this.tileHeight < 1) {
      System.out.println("元素图大小不正确");
      return;
    }

    mapEntry--;
    int i = this.sheetWidth / this.tileWidth;
    int col = mapEntry % i;
    int row = mapEntry / i;

    int k = col * this.tileWidth;
    int n = row * this.tileHeight;

    drawClipped(paramGraphics, this.imageTiles, x, y, k, n, this.tileWidth, this.tileHeight);
  }

  /**
   * Same lookup as drawTile, used for the mapFlags layer drawn under the tiles. Both layers come
   * from the same sheet.
   */
  public void drawTileIndex(Graphics paramGraphics, int mapEntry, int x, int y)
  {
    if (mapEntry < 1) {
      return;
    }

    if (this.sheetWidth < 1 || this.tileWidth < 1 || this.tileHeight < 1) {
      System.out.println("元素图大小不正确");
      return;
    }

    mapEntry--;
    int i = this.sheetWidth / this.tileWidth;
    int j = mapEntry % i;
    int n = mapEntry / i;

    int k = j * this.tileWidth;
    int m = n * this.tileHeight;

    drawClipped(paramGraphics, this.imageTiles, x, y, k, m, this.tileWidth, this.tileHeight);
  }

  /**
   * Draws 14 map rows of 16 cells, bottom row first. Row j is drawn at y = 208 - (j * 16 -
   * scrollStep) - 16, so with scrollStep 4, row 0 is at y 196. Each cell also creates its blocker
   * tile the first time it is drawn.
   */
  public void drawMap(Graphics paramGraphics) {
    int mapIndexA = 0;
    for (int j = 0; j <= this.rowCount; j++) {
      for (int k = 0; k < this.visibleColumns; k++) {
        int m = k * this.tileWidth - this.cameraX;
        int n = this.screenHeight
            - (j * this.tileHeight - this.scrollStep)
            - this.tileHeight;

        // Wraps to the start of the map when the index passes the last cell, as the spawn scan
        // does.
        int mapIndexB = this.mapRow * this.visibleColumns + mapIndexA;
        if (mapIndexB > (this.mapRowsMax + 1) * this.visibleColumns - 1)
          mapIndexB -= (this.mapRowsMax + 1) * this.visibleColumns;
        drawTileIndex(paramGraphics, this.mapFlags[mapIndexB], m, n);
        drawTile(paramGraphics, this.mapTiles[mapIndexB], m, n);
        spawnBlocker(mapIndexB, m, n);
        mapIndexA++;
      }
    }
  }

  /**
   * Stage 1 gets a flat fill. Stages 2 and 3 draw two stacked images that slide down with
   * scrollOffset: up to one screen height the middle image is in view with the top image above it,
   * and up to two heights the top image is in view with the middle one above. The map is drawn
   * over them.
   */
  public void drawBackground(Graphics paramGraphics)
  {
    paramGraphics.setColor(this.backgroundColor);
    paramGraphics.fillRect(this.offsetX, this.offsetY, this.viewWidth, this.viewHeight);
    if (this.stageNumber == 1) {
      paramGraphics.setColor(15525119);
      paramGraphics.fillRect(this.offsetX, this.offsetY, this.viewWidth, this.viewHeight);
    } else if ((this.stageNumber == 2) || (this.stageNumber == 3))
    {
      if (this.scrollOffset <= this.screenHeight) {
        drawClipped(paramGraphics, this.imageBgMid, this.offsetX - this.cameraX, this.offsetY + this.scrollOffset, 0, 0, this.imageBgMid.getWidth(), this.imageBgMid.getHeight());

        drawClipped(paramGraphics, this.imageBgTop, this.offsetX - this.cameraX, this.offsetY + this.scrollOffset - this.screenHeight, 0, 0, this.imageBgTop.getWidth(), this.imageBgTop.getHeight());
      }
      else if (this.scrollOffset <= this.screenHeight * 2) {
        drawClipped(paramGraphics, this.imageBgTop, this.offsetX - this.cameraX, this.offsetY + this.scrollOffset - this.screenHeight, 0, 0, this.imageBgTop.getWidth(), this.imageBgTop.getHeight());

        drawClipped(paramGraphics, this.imageBgMid, this.offsetX - this.cameraX, this.offsetY + this.scrollOffset - this.screenHeight * 2, 0, 0, this.imageBgMid.getWidth(), this.imageBgMid.getHeight());
      }

    }

    drawMap(paramGraphics);
    drawNothing(paramGraphics);
  }

  /**
   * Sets every band to a full 16 px and the tick count to 0, ready for either wipe.
   */
  public void resetTransition()
  {
    for (int i = 0; i < this.transitionRows.length; i++)
      this.transitionRows[i] = this.transitionRowHeight;
    this.transitionRow = 0;
  }

  /**
   * Every stage starts with the same values: stage status 11 (active) and a one-entry map list.
   */
  public void initStageState() {
    resetTransition();
    this.stageTick = 0;
    this.stageVars[3] = 0;
    this.stageVars[4] = 0;
    this.stageVars[7] = 0;
    this.stageVars[8] = 0;
    this.stageVars[9] = 0;
    if (this.stageNumber == 1) {
      this.stageEnemyIndex = 0;
      this.stageVars[0] = this.stageEnemyIndex;

      this.stageVars[1] = 0;
      this.stageVars[2] = 0;
      this.stageVars[5] = 0;
      this.stageVars[6] = 0;
      this.stageVars[10] = 11;

      this.stageMapIds = new int[] { 1 };

      this.stageMapData = new int[][] { { 0, 0, 0, 0 } };

    }
    else if (this.stageNumber == 2) {
      this.stageEnemyIndex = 0;
      this.stageVars[0] = this.stageEnemyIndex;

      this.stageVars[1] = 0;
      this.stageVars[2] = 0;
      this.stageVars[5] = 0;
      this.stageVars[6] = 0;
      this.stageVars[10] = 11;

      this.stageMapIds = new int[] { 1 };

      this.stageMapData = new int[][] { { 0, 0, 0, 0 } };

    }
    else if (this.stageNumber == 3) {
      this.stageEnemyIndex = 0;
      this.stageVars[0] = this.stageEnemyIndex;

      this.stageVars[1] = 0;
      this.stageVars[2] = 0;
      this.stageVars[5] = 0;
      this.stageVars[6] = 0;
      this.stageVars[10] = 11;

      this.stageMapIds = new int[] { 1 };

      this.stageMapData = new int[][] { { 0, 0, 0, 0 } };

    }

    this.aimPatternIndex = 0;
    this.stageMapFlags = new int[this.stageMapData.length];
  }

  /**
   * Prepares a MIDI player that plays once but does not start it; startMusic does that. Creation
   * or realisation errors are ignored and the field is left unchanged.
   */
  public void playOnce(String path)
  {
    if ((this.player != null) || (this.soundOff != 0)) {
      return;
    }

    try
    {
      this.player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");

      this.player.realize();
      this.player.prefetch();
      this.player.setLoopCount(1);
    }
    catch (IOException localIOException)
    {
    }
    catch (MediaException localMediaException)
    {
    }
  }

  /**
   * Same as playOnce but with a very large loop count, so the music repeats.
   */
  public void playLoop(String path)
  {
    if ((this.player != null) || (this.soundOff != 0)) {
      return;
    }

    try
    {
      this.player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");

      this.player.realize();
      this.player.prefetch();
      this.player.setLoopCount(16777215);
    }
    catch (IOException localIOException)
    {
    }
    catch (MediaException localMediaException)
    {
    }
  }

  public void startMusic()
  {
    try
    {
      // Starts only a prefetched player (state 300) while sound is on, so a player already running
      // or closed is left alone.
      if ((this.player != null) && (this.player.getState() == 300) && (this.soundOff == 0))
      {
        this.player.start();
      }
    }
    catch (MediaException localMediaException)
    {
    }
  }

  public void stopMusic()
  {
    try
    {
      // Stops only a running player (state 400) and keeps it, so startMusic can start it again.
      if ((this.player != null) && (this.player.getState() == 400))
      {
        this.player.stop();
      }
    } catch (MediaException localMediaException) {
    }
  }

  public void closeMusic() {
    // Releases the player and clears the field, so playOnce or playLoop can create a new one.
    if (this.player != null) {
      this.player.close();
      this.player = null;
    }
  }

}
