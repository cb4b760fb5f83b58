package unnamed;

import ZalraTix.main;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends FullCanvas implements Runnable {
  public static short originX = -11;
  public static short originY = 18;
  public static byte cellWidth = 22;
  public static byte cellHeight = 18;
  /**
   * Evaluated once at class load: 18 + 180 + 18 = 216. Assigning originY later does not move it.
   */
  public static int baseY = GameCanvas2.originY + 180 + 18;
  /**
   * Evaluated once at class load: -11 + 198 = 187, and it does not follow later changes to
   * originX.
   */
  public static int boundsRight = GameCanvas2.originX + 198;

  /**
   * These per-kind tables are read with the same kind index, so all eight must keep ten entries in
   * the same order.
   */
  public static byte[] frameWidths = { 22, 18, 22, 16, 22, 22, 22, 22, 22, 22 };
  public static byte[] spriteHeights = { 32, 26, 18, 12, 18, 32, 32, 18, 32, 18 };
  public static byte[] enabledFlags = { 1, 1, 1, 1, 1, 1, 1, 0, 1, 0 };
  public static byte[] clearFlags = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  public static byte[] activeFlags = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
  public static byte[] frameSteps = { 2, 2, 2, 2, 2, 2, 2, 1, 2, 1 };
  public static byte[] drawOffsetX = { 0, 2, 0, 0, 0, 0, 0, 1, 0, 0 };
  public static byte[] drawOffsetY = { -14, -8, -5, -2, -5, -14, -14, 0, -14, 0 };

  /**
   * Three entries per table, one per difficulty2 step. bonusKinds is a divisor in computeOffset,
   * so none of its entries may be zero.
   */
  public static final byte[] barSizes = { 3, 1, 3 };
  public static final byte[] bonusKinds = { 2, 1, 8 };
  public static final short[] timeLimits = { 1500, 1000, 500 };
  public static final short[] bonusPoints = { 750, 500, 300 };

  private byte[] cellTypes;
  private byte[] cellStates;
  private byte[] cellOwners;
  private byte[] cellData;

  private Board board = new Board();
  private byte direction;
  private main Midlet;
  private boolean needsRedraw, gameOver, active, paused;
  private byte alertLevel;
  private Image hudIcons;
  private short score;

  private Thread gameThread;
  private Random random;

  /**
   * Nine rows of eleven cells, the same shape as each levelMaps entry.
   */
  private byte[][] layoutA = {
      { 2, 5, 4, 5, 4, 0, 4, 5, 4, 5, 2 },
      { 2, 0, 1, 0, 1, 0, 1, 0, 1, 0, 2 },
      { 2, 0, 1, 0, 1, 0, 1, 0, 1, 0, 2 },
      { 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1 },
      { 2, 0, 1, 0, 1, 0, 1, 0, 1, 0, 2 },
      { 2, 0, 1, 0, 1, 0, 1, 0, 1, 0, 2 },
      { 2, 0, 1, 0, 1, 0, 1, 0, 1, 0, 2 },
      { 2, 5, 4, 5, 4, 0, 4, 5, 4, 5, 2 },
      { 2, 5, 4, 5, 4, 0, 4, 5, 4, 5, 2 }, };

  /**
   * Same 9 by 11 shape as layoutA.
   */
  private byte[][] layoutB = {
      { 0, 0, 0, 0, 0, 0x3, 0, 0, 0, 0, 0 },
      { 0, 0x10, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2 },
      { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 0, 0, 0, 0, 0, 4, 0, 0, 0, 0xf, 0 },
      { 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0 } };

  private short[] cellFlags;
  /**
   * 190 maps of 9 rows by 11 columns.
   */
  private byte[][][] levelMaps = new byte[190][9][11];

  private short currentLevel = -1;
  private short currentTile = -1;
  private short cursorIndex = -1;
  private byte currentTheme = 0;

  private boolean hasSavedState = false;
  private short lastLevel = -1;

  private byte facing = -1;
  private byte jumpCount = -1;
  private boolean exitOnDeath = false;

  private byte[][] grid;
  private byte[][] cellKinds2;

  private byte mode;

  public static Image[] digitImages;
  private Image shadowImage;

  private short[] attackTimers;
  private short[] enemyY;
  private short[] enemyState;
  private byte[] actorKind;
  private byte[] cellX;
  private byte[] cellY;
  private byte[] actorFrames;
  private byte[] actorTargetX;
  private byte[] actorTargetY;
  private byte[] unitFlags;
  private byte[] entityTimers;
  private byte[] animFrame2;
  private byte[] actionTimers;
  private byte[] actorPauseTimer;
  private byte[] actorHold;

  private byte[] actorStunTimer;
  private short[] pixelOffsetX;
  private short[] pixelOffsetY;
  private short[] stepX;
  private short[] stepY;
  private int[] actorCounters;
  private int[] actorTicks;

  private byte cameraX;
  private byte cameraY;

  private byte[] actorBlink;

  private int[] actorFlags;
  private byte direction2 = -1;

  private byte[] backupKinds;
  private byte[] backupFlags;
  private byte[] backupLives;
  private byte animPhase;

  private byte[] cooldown;
  private int[][] animState;

  private byte[] bonusFlags;

  private byte keyStage = 0;
  private byte healthLimit = 80;

  private byte[][][] frameOffsets;

  private byte[][][] frameEffects;
  private byte[][] frameCounts;
  private byte[][] frameDurations;

  private short inventoryBits;
  private byte carriedItems;
  private byte bonus;

  private byte baseCount = 4;
  private byte bufferSizeB = 1;
  /**
   * Field initializers run in declaration order, so baseCount and bufferSizeB must stay above this
   * line: 4 + 1 + 1 = 6.
   */
  private byte entityCapacity = (byte) (baseCount + bufferSizeB + 1);
  private byte columnBase = baseCount;
  /**
   * Here 4 + 1 = 5, one below entityCapacity.
   */
  private byte playerIndex = (byte) (columnBase + bufferSizeB);
  private short elapsed;

  private byte actorCount = 10;
  private byte spawnStep = 1;
  private Image[] frames;

  private short[] itemX;
  private short[] itemY;
  private byte[] enemyKinds;
  private byte[] enemyDirs;
  private byte[] enemyHealth;

  /**
   * This reads entityCapacity and actorCount, so both must be declared above it: 6 + 10 = 16.
   */
  private byte cycleLength = (byte) (entityCapacity + actorCount);
  private byte emptyMarker = -1;
  private byte eventTypeSingle = 0;
  private byte eventTypeDouble = 1;
  private byte[] effectTimersA;
  private byte[] effectTimersB;
  private short[] effectX2;
  private Image overlayImage;

  public static Image itemImage;
  private byte[] effectX;
  private byte[] effectY;
  private byte[] effectKinds;
  private short[] itemTimers;
  private int totalScore;
  private int score3;
  public int elapsedTime;

  public int messageId;
  public long currentTime;
  public long bestTimeMs;

  private byte gameState;

  private byte moveSpeedB;
  private byte difficulty;

  private byte foundRow;
  private byte foundCol;

  private byte phase;
  private byte fxId;

  /**
   * Copies originX (-11) when the instance is created.
   */
  private short lastTile = GameCanvas2.originX;

  /**
   * Copies originY (18) when the instance is created.
   */
  private short countdown = GameCanvas2.originY;

  private byte moveType = 0;

  private byte animFrame = 0;

  private byte inputResponse = -1;
  private byte actionTimer = 0;

  private short animTimer;
  private int animSpeed;

  private boolean hasInteracted = false;

  public static Image[] exitImages = new Image[4];

  private byte[] cellColumns;
  private byte[] blockImageIndex;
  private byte[] cellLevels;
  private byte[] cellKinds;

  private byte[] assignedSlot;
  private short[] displayY;

  public static Image[] blockImages = new Image[6];

  private byte blockImageIndexValue = -1;
  private byte baseTileKind = -1;

  private byte bonusCounter = 0;
  private byte bonusCoins = 0;
  private short bonusGems = 0;
  private boolean offscreenDrawing = false;
  private boolean godMode = false;
  private Image boxBuffer;
  private Image borderTile;
  private Image harryFaceImage;
  private Image gameOverImage;
  private boolean choicePending = false;
  private String dialogText;
  private int dialogIndex = -1;
  private int endTick = -1;
  private String fullText;
  public int score2 = 0;
  private int[] earned = new int[4];
  private int[] expectedSeq = new int[4];
  public byte bankIndex = 0;

  private byte jumpCharge = 0;

  private byte difficulty2 = 0;

  private boolean dialogDone = false;

  private byte[] heading;
  private byte[] nextMove;
  private int[] statusFlags;
  private byte[] canMove;
  private byte[] animType;
  private int[] health;
  private int[] speed;
  private byte[] priority;
  /**
   * Seven rows, one for each flagTable entry, so both must grow or shrink together.
   */
  public static final int[][] speedMatrix = {
      { 256, 512, 384 },
      { 256, 256, 640 },
      { 256, 384, 512 },
      { 256, 384, 512 },
      { 256, 256, 256 },
      { 256, 256, 256 },
      { 256, 256, 256 },
  };
  public static final byte[] flagTable = {
      1, 1, 0, 1, 1, 1, 1,
  };
  /**
   * Same length as enabled, eight entries.
   */
  public int[] indexes = { 0, 1, 2, 3, 4, 5, 6, 7 };

  public boolean[] enabled = {
      true, true, true,
      true, true, true,
      true, true
  };

  /**
   * Fifteen entries that step from 5 down to -5, with the 0 in the middle.
   */
  public int[] waveOffsets = {
      5, 5, 4, 4, 3, 2, 1, 0,
      -1, -2, -3, -4, -4, -5, -5
  };

  public byte hudWidth = 88;
  public byte hudPadding = 7;
  public byte hudSpacing = 17;
  public byte hudMargin = 8;

  static {
    byte[] pattern = { 0, 1, 0, 1 };
  }

  /**
   * Scales a kind by difficulty2, which must be 0..2 to index barSizes and bonusKinds. Kind 5 gets
   * an extra 30, so it counts as kind 6. The multiply runs before the divide, so only the final
   * quotient truncates. For example, difficulty2 0 and kind 5 give 3 * 180 / 2 = 270, and
   * difficulty2 2 and kind 2 give 3 * 60 / 8 = 22.
   */
  private short computeOffset(byte kind) {
    return (short) (barSizes[difficulty2]
        * ((kind * 30) + (kind == 5 ? 30 : 0)) / bonusKinds[difficulty2]);
  }

}
