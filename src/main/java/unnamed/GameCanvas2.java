package unnamed;

import ZalraTix.main;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Image;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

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
  public static byte[] footprintUp = { 1, 1, 1, 1, 1, 1, 1, 0, 1, 0 };
  public static byte[] footprintLeft = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  public static byte[] footprintWidth = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
  public static byte[] footprintHeight = { 2, 2, 2, 2, 2, 2, 2, 1, 2, 1 };
  public static byte[] drawOffsetX = { 0, 2, 0, 0, 0, 0, 0, 1, 0, 0 };
  public static byte[] drawOffsetY = { -14, -8, -5, -2, -5, -14, -14, 0, -14, 0 };

  /**
   * Three entries per table, one per difficultyLevel step. spawnDelayDivisor is a divisor in spawnDelay,
   * so none of its entries may be zero.
   */
  public static final byte[] spawnDelayScale = { 3, 1, 3 };
  public static final byte[] spawnDelayDivisor = { 2, 1, 8 };
  public static final short[] timeLimits = { 1500, 1000, 500 };
  public static final short[] bonusPoints = { 750, 500, 300 };

  private byte[] markerX;
  private byte[] markerY;
  private byte[] markerTiles;
  private byte[] markerDirty;

  private ParticleSystem particles = new ParticleSystem();
  private byte shotTrailEmitter;
  private main game;
  private boolean needsRedraw, needsClear, hudDirty, keepDirtyMarks;
  private byte pointsDrainTimer;
  private Image hudIcons;
  private short pendingPoints;

  private Thread thread;
  private Random random;

  /**
   * Nine rows of eleven cells, the same shape as each levelMaps entry.
   */
  private byte[][] roomTiles = {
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
   * Same 9 by 11 shape as roomTiles.
   */
  private byte[][] roomItems = {
      { 0, 0, 0, 0, 0, 0x3, 0, 0, 0, 0, 0 },
      { 0, 0x10, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2 },
      { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 0, 0, 0, 0, 0, 4, 0, 0, 0, 0xf, 0 },
      { 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0 } };

  private short[] roomFlags;
  /**
   * 190 maps of 9 rows by 11 columns.
   */
  private byte[][][] levelMaps = new byte[190][9][11];

  private short currentLevel = -1;
  private short nextLevel = -1;
  private short previousLevel = -1;
  private byte currentTheme = 0;

  private boolean restartAtCheckpoint = false;
  private short checkpointLevel = -1;

  private byte checkpointX = -1;
  private byte checkpointY = -1;
  private boolean diedOnHazard = false;

  private byte[][] dirtyCells;
  private byte[][] visibility;

  private byte darkRoom;

  public static Image[] sprites;
  private Image shadowImage;

  private short[] animSteps;
  private short[] frameTicks;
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
  private byte[] hitGraceTimer;

  private byte[] actorStunTimer;
  private short[] pixelOffsetX;
  private short[] pixelOffsetY;
  private short[] prevOffsetX;
  private short[] prevOffsetY;
  private int[] actorPixelX;
  private int[] actorPixelY;

  private byte startX;
  private byte startY;

  private byte[] deathPass;

  private int[] actorFlags;
  private byte playerMoveDir = -1;

  private byte[] backupKinds;
  private byte[] backupX;
  private byte[] backupY;
  private byte backupTimer;

  private byte[] owlTurnTimer;
  private int[][] owlDirs;

  private byte[] junctionPause;

  private byte switchStep = 0;
  private byte replayTimer = 80;

  private byte[][][] animFrames;

  private byte[][][] animTransforms;
  private byte[][] animLengths;
  private byte[][] animDelays;

  private short inventoryBits;
  private byte lives;
  private byte bonus;

  private byte baseCount = 4;
  private byte extraSlotCount = 1;
  /**
   * Field initializers run in declaration order, so baseCount and extraSlotCount must stay above this
   * line: 4 + 1 + 1 = 6.
   */
  private byte entityCapacity = (byte) (baseCount + extraSlotCount + 1);
  private byte extraSlot = baseCount;
  /**
   * Here 4 + 1 = 5, one below entityCapacity.
   */
  private byte playerIndex = (byte) (extraSlot + extraSlotCount);
  private short spawnCountdown;

  private byte shotCapacity = 10;
  private byte shotImageCount = 1;
  private Image[] shotImages;

  private short[] shotX;
  private short[] shotY;
  private byte[] shotKinds;
  private byte[] shotOwners;
  private byte[] shotRows;

  /**
   * This reads entityCapacity and shotCapacity, so both must be declared above it: 6 + 10 = 16.
   */
  private byte drawListLength = (byte) (entityCapacity + shotCapacity);
  private byte emptyMarker = -1;
  private byte shotEntry = 0;
  private byte actorEntry = 1;
  private byte[] drawListTypes;
  private byte[] drawListSlots;
  private short[] drawListKeys;
  private Image ratImage;

  public static Image itemImage;
  private byte[] pickupX;
  private byte[] pickupY;
  private byte[] pickupKinds;
  private short[] itemTimers;
  private int totalScore;
  private int bankedScore;
  public int elapsedTime;

  public int levelTimeMs;
  public long currentTime;
  public long lastTickMs;

  private byte menuSelection;

  private byte selectedSlot;
  private byte startCount;

  private byte foundRow;
  private byte foundCol;

  /**
   * -1 until the first level starts, so hiding the screen before then draws nothing.
   */
  private byte phase = -1;
  private byte resumePhase;

  /**
   * Copies originX (-11) when the instance is created.
   */
  private short lastTile = GameCanvas2.originX;

  /**
   * Copies originY (18) when the instance is created.
   */
  private short countdown = GameCanvas2.originY;

  private byte entryDir = 0;

  private byte menuAnimTick = 0;

  private byte inputResponse = -1;
  private byte actionTimer = 0;

  private short animTimer;
  private int heldKey;

  private boolean hasSwitches = false;

  public static Image[] exitImages = new Image[4];

  private byte[] cellColumns;
  private byte[] cellRows;
  private byte[] cellLevels;
  private byte[] cellKinds;

  private byte[] assignedSlot;
  private short[] slotTimers;

  public static Image[] blockImages = new Image[6];

  private byte blockImageIndexValue = -1;
  private byte baseTileKind = -1;

  private byte bonusCounter = 0;
  private byte bonusCoins = 0;
  private short stunCount = 0;
  private boolean offscreenDrawing = false;
  private boolean godMode = false;
  private Image boxBuffer;
  private Image borderTile;
  private Image harryFaceImage;
  private Image shieldImage;
  private boolean choicePending = false;
  private String dialogText;
  private int dialogIndex = -1;
  private int introPageStart = -1;
  private String fullText;
  public int textLineY = 0;
  private int[] bonusCounted = new int[4];
  private int[] bonusTotals = new int[4];
  public byte bankIndex = 0;

  private byte jumpCharge = 0;

  private byte difficultyLevel = 0;

  private boolean harrySpeaks = false;

  private byte[] heading;
  private byte[] nextMove;
  private int[] moveFlags;
  private byte[] chasing;
  private byte[] aiType;
  private int[] modeTimer;
  private int[] speed;
  private byte[] shotTimer;
  /**
   * Seven rows, one for each chasingByKind entry, so both must grow or shrink together.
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
  public static final byte[] chasingByKind = {
      1, 1, 0, 1, 1, 1, 1,
  };
  /**
   * Same length as enabled, eight entries.
   */
  public int[] bounceIndex = { 0, 1, 2, 3, 4, 5, 6, 7 };

  public boolean[] bounceRising = {
      true, true, true,
      true, true, true,
      true, true
  };

  /**
   * Fifteen entries that step from 5 down to -5, with the 0 in the middle.
   */
  public int[] bounceOffsets = {
      5, 5, 4, 4, 3, 2, 1, 0,
      -1, -2, -3, -4, -4, -5, -5
  };

  public byte boxTextX = 88;
  public byte boxTextY = 7;
  public byte boxTextAnchor = 17;
  public byte boxLineChars = 8;

  static {
    byte[] pattern = { 0, 1, 0, 1 };
  }

  /**
   * Scales a kind by difficultyLevel, which must be 0..2 to index spawnDelayScale and spawnDelayDivisor. Kind 5 gets
   * an extra 30, so it counts as kind 6. The multiply runs before the divide, so only the final
   * quotient truncates. For example, difficultyLevel 0 and kind 5 give 3 * 180 / 2 = 270, and
   * difficultyLevel 2 and kind 2 give 3 * 60 / 8 = 22.
   */
  private short spawnDelay(byte kind) {
    return (short) (spawnDelayScale[difficultyLevel]
        * ((kind * 30) + (kind == 5 ? 30 : 0)) / spawnDelayDivisor[difficultyLevel]);
  }


    /**
     * The ProgressCanvas.progress steps add up to 100: sixteen steps of 5 plus two of 10. Keep that total
     * when adding or removing steps.
     */
    public GameCanvas2(main game) {
        // loading progress
        ProgressCanvas.progress += 5;
        this.game = game;
        Display.getDisplay(game);
        random = new Random();
        // sprites is static, so each new canvas replaces the shared array. Its 9 slots match the 9
        // sheets in the first index of the animation tables.
        sprites = new Image[9];
        try {
            if (hudIcons == null) {
                hudIcons = Image.createImage("/hud_icons.png");
            }
            // blockImages and itemImage are static, so an image already loaded by an earlier instance is kept
            // instead of being read again.
            if (blockImages[0] == null) {
                blockImages[0] = Image.createImage("/1_dungeon_tile_set.png");
            }
            ProgressCanvas.progress += 5;
            if (blockImages[2] == null) {
                blockImages[2] = Image.createImage("/3_hogwarts_exterior_tile_set.png");
            }
            if (blockImages[4] == null) {
                blockImages[4] = Image.createImage("/5_dark_forest_tile_set.png");
            }
            ProgressCanvas.progress += 5;

            if (blockImages[5] == null) {
                blockImages[5] = Image.createImage("/6_greenhouse_tile_set.png");
            }
            ProgressCanvas.progress += 5;
            if (itemImage == null) {
                itemImage = Image.createImage("/sprite_pickups.png");
            }
            if (sprites[0] == null) {
                sprites[0] = Image.createImage("/sprite_harry_animations.png");
            }
            if (sprites[8] == null) {
                sprites[8] = Image.createImage("/sprite_harry_lantern_effect_animaitions.png");
            }
            ProgressCanvas.progress += 5;

            if (sprites[1] == null) {
                sprites[1] = Image.createImage("/sprite_dementor_animations.png");
            }
            if (sprites[2] == null) {
                sprites[2] = Image.createImage("/sprite_spider_animations.png");
            }
            ProgressCanvas.progress += 5;

            if (sprites[3] == null) {
                sprites[3] = Image.createImage("/sprite_tiny_spiders.png");
            }
            if (sprites[4] == null) {
                sprites[4] = Image.createImage("/sprite_cobra.png");
            }
            if (sprites[5] == null) {
                sprites[5] = Image.createImage("/sprite_blue_imp_animations.png");
            }
            ProgressCanvas.progress += 5;

            if (sprites[6] == null) {
                sprites[6] = Image.createImage("/sprite_ogre_animations.png");
            }
            if (sprites[7] == null) {
                sprites[7] = Image.createImage("/sprite_owl.png");
            }
            if (ratImage == null) {
                ratImage = Image.createImage("/sprite_scabbers.png");
            }
            ProgressCanvas.progress += 5;

            if (shadowImage == null) {
                shadowImage = Image.createImage("/shadow.png");
            }
            // The exit and effect images are reloaded on every construction, unlike the
            // null-guarded loads above. Slot 1 holds the materialize effect, and slots 0, 2 and 3
            // hold exits.
            exitImages[0] = Image.createImage("/sprite_trap_door_exit.png");
            exitImages[2] = Image.createImage("/sprite_cave_exit.png");
            exitImages[3] = Image.createImage("/sprite_green_house_exit.png");
            exitImages[1] = Image.createImage("/sprite_materialize_effect.png");
            ProgressCanvas.progress += 5;

            // This is a blank mutable 176x64 image that can be drawn into through its Graphics. It
            // is not read from a resource.
            boxBuffer = Image.createImage(176, 64);
            borderTile = Image.createImage("/boxparts.png");
            harryFaceImage = Image.createImage("/HarryFace.png");
            shieldImage = Image.createImage("/shield.png");
        } catch (IOException ex) {
        }
        ProgressCanvas.progress += 5;
        shotX = new short[shotCapacity];
        shotY = new short[shotCapacity];
        shotKinds = new byte[shotCapacity];
        shotOwners = new byte[shotCapacity];
        shotRows = new byte[shotCapacity];
        shotImages = new Image[shotImageCount];
        drawListTypes = new byte[drawListLength];
        drawListSlots = new byte[drawListLength];
        drawListKeys = new short[drawListLength];
        ProgressCanvas.progress += 5;
        // Pickups get 20 slots and markers 11, independent of the entity counts.
        cellColumns = new byte[20];
        cellRows = new byte[20];
        cellLevels = new byte[20];
        cellKinds = new byte[20];
        assignedSlot = new byte[20];
        slotTimers = new short[20];
        markerX = new byte[11];
        markerY = new byte[11];
        markerTiles = new byte[11];
        markerDirty = new byte[11];
        ProgressCanvas.progress += 5;
        deathPass = new byte[entityCapacity];
        cellX = new byte[entityCapacity];
        cellY = new byte[entityCapacity];
        animSteps = new short[entityCapacity];
        frameTicks = new short[entityCapacity];
        enemyState = new short[entityCapacity];
        actorFrames = new byte[entityCapacity];
        entityTimers = new byte[entityCapacity];
        animFrame2 = new byte[entityCapacity];
        pixelOffsetX = new short[entityCapacity];
        pixelOffsetY = new short[entityCapacity];
        ProgressCanvas.progress += 5;
        prevOffsetX = new short[entityCapacity];
        prevOffsetY = new short[entityCapacity];
        actionTimers = new byte[entityCapacity];
        actorPauseTimer = new byte[entityCapacity];
        hitGraceTimer = new byte[entityCapacity];
        actorTargetX = new byte[entityCapacity];
        actorTargetY = new byte[entityCapacity];
        unitFlags = new byte[entityCapacity];
        actorKind = new byte[entityCapacity];
        actorStunTimer = new byte[entityCapacity];
        ProgressCanvas.progress += 5;
        // The enemy slot tables hold baseCount + extraSlotCount = 5 entries, one fewer than the entity
        // arrays.
        backupKinds = new byte[baseCount + extraSlotCount];
        backupX = new byte[baseCount + extraSlotCount];
        backupY = new byte[baseCount + extraSlotCount];
        actorPixelX = new int[entityCapacity];
        actorPixelY = new int[entityCapacity];
        ProgressCanvas.progress += 5;
        // Indexed as [sheet][animation][step]. There are 9 sheets, 9 animations per sheet and at
        // most 7 steps, so no animLengths value may exceed 7. Animation 8 on sheets 0 and 8
        // already uses all 7.
        animFrames = new byte[9][9][7];
        animTransforms = new byte[9][9][7];
        animLengths = new byte[9][9];
        animDelays = new byte[9][9];
        ProgressCanvas.progress += 5;
        actorFlags = new int[entityCapacity];
        roomFlags = new short[219];
        dirtyCells = new byte[9][11];
        visibility = new byte[9][11];
        allocUnitArrays();

        try {
            // Unlike the block above, a failure here aborts construction with a RuntimeException.
            shotImages[0] = Image.createImage("/sprite_magic_shot_right.png");
        } catch (IOException ex) {
            throw new RuntimeException("couldn't create tile images");
        }
        ProgressCanvas.progress += 10;

        pickupX = new byte[16];
        pickupY = new byte[16];
        pickupKinds = new byte[16];
        itemTimers = new short[16];
        shotTrailEmitter = particles.spawn((byte) 2, 0, 0, 0, (byte) 11);

        // Per-sprite, per-direction animation data: frame, transform, frame count, delay
        animFrames[0][0][0] = 0;
        // An animation whose transform is 5 reuses the frames of a sibling animation. For example,
        // [0][3] shows frames 6 and 7 like [0][2], but with transform 5 instead of 0. Rows that
        // are never set keep length 0 and delay 0.
        animTransforms[0][0][0] = 0;
        animFrames[0][0][1] = 1;
        animTransforms[0][0][1] = 0;
        animFrames[0][0][2] = 2;
        animTransforms[0][0][2] = 0;
        animFrames[0][0][3] = 1;
        animTransforms[0][0][3] = 0;
        animLengths[0][0] = 4;
        animDelays[0][0] = 1;
        animFrames[0][1][0] = 3;
        animTransforms[0][1][0] = 0;
        animFrames[0][1][1] = 4;
        animTransforms[0][1][1] = 0;
        animFrames[0][1][2] = 5;
        animTransforms[0][1][2] = 0;
        animFrames[0][1][3] = 4;
        animTransforms[0][1][3] = 0;
        animLengths[0][1] = 4;
        animDelays[0][1] = 1;

        animFrames[0][3][0] = 6;
        animTransforms[0][3][0] = 5;
        animFrames[0][3][1] = 7;
        animTransforms[0][3][1] = 5;
        animLengths[0][3] = 2;
        animDelays[0][3] = 1;

        animFrames[0][2][0] = 6;
        animTransforms[0][2][0] = 0;
        animFrames[0][2][1] = 7;
        animTransforms[0][2][1] = 0;
        animLengths[0][2] = 2;
        animDelays[0][2] = 1;

        // Frame 8 is listed twice, so it stays on screen twice as long as frame 7 within one
        // cycle.
        animFrames[0][5][0] = 8;
        animTransforms[0][5][0] = 5;
        animFrames[0][5][1] = 8;
        animTransforms[0][5][1] = 5;
        animFrames[0][5][2] = 7;
        animTransforms[0][5][2] = 5;
        animLengths[0][5] = 3;
        animDelays[0][5] = 4;

        animFrames[0][4][0] = 8;
        animTransforms[0][4][0] = 0;
        animFrames[0][4][1] = 8;
        animTransforms[0][4][1] = 0;
        animFrames[0][4][2] = 7;
        animTransforms[0][4][2] = 0;
        animLengths[0][4] = 3;
        animDelays[0][4] = 4;

        // These seven steps alternate frames 1, 7 and 4. Only step 3 uses transform 5.
        animFrames[0][8][0] = 1;
        animTransforms[0][8][0] = 0;
        animFrames[0][8][1] = 7;
        animTransforms[0][8][1] = 0;
        animFrames[0][8][2] = 4;
        animTransforms[0][8][2] = 0;
        animFrames[0][8][3] = 7;
        animTransforms[0][8][3] = 5;
        animFrames[0][8][4] = 1;
        animTransforms[0][8][4] = 0;
        animFrames[0][8][5] = 7;
        animTransforms[0][8][5] = 0;
        animFrames[0][8][6] = 4;
        animTransforms[0][8][6] = 0;
        animLengths[0][8] = 7;
        animDelays[0][8] = 2;

        // Sheet 8 uses the same frame indices, transforms and lengths as sheet 0, so both sheets
        // need the same frame layout. Only animation 8's delay differs: 1 here against 2 on sheet
        // 0.
        animFrames[8][0][0] = 0;
        animTransforms[8][0][0] = 0;
        animFrames[8][0][1] = 1;
        animTransforms[8][0][1] = 0;
        animFrames[8][0][2] = 2;
        animTransforms[8][0][2] = 0;
        animFrames[8][0][3] = 1;
        animTransforms[8][0][3] = 0;
        animLengths[8][0] = 4;
        animDelays[8][0] = 1;

        animFrames[8][1][0] = 3;
        animTransforms[8][1][0] = 0;
        animFrames[8][1][1] = 4;
        animTransforms[8][1][1] = 0;
        animFrames[8][1][2] = 5;
        animTransforms[8][1][2] = 0;
        animFrames[8][1][3] = 4;
        animTransforms[8][1][3] = 0;
        animLengths[8][1] = 4;
        animDelays[8][1] = 1;

        animFrames[8][3][0] = 6;
        animTransforms[8][3][0] = 5;
        animFrames[8][3][1] = 7;
        animTransforms[8][3][1] = 5;
        animLengths[8][3] = 2;
        animDelays[8][3] = 1;

        animFrames[8][2][0] = 6;
        animTransforms[8][2][0] = 0;
        animFrames[8][2][1] = 7;
        animTransforms[8][2][1] = 0;
        animLengths[8][2] = 2;
        animDelays[8][2] = 1;

        animFrames[8][5][0] = 8;
        animTransforms[8][5][0] = 5;
        animFrames[8][5][1] = 8;
        animTransforms[8][5][1] = 5;
        animFrames[8][5][2] = 7;
        animTransforms[8][5][2] = 5;
        animLengths[8][5] = 3;
        animDelays[8][5] = 4;

        animFrames[8][4][0] = 8;
        animTransforms[8][4][0] = 0;
        animFrames[8][4][1] = 8;
        animTransforms[8][4][1] = 0;
        animFrames[8][4][2] = 7;
        animTransforms[8][4][2] = 0;
        animLengths[8][4] = 3;
        animDelays[8][4] = 4;

        animFrames[8][8][0] = 1;
        animTransforms[8][8][0] = 0;
        animFrames[8][8][1] = 7;
        animTransforms[8][8][1] = 0;
        animFrames[8][8][2] = 4;
        animTransforms[8][8][2] = 0;
        animFrames[8][8][3] = 7;
        animTransforms[8][8][3] = 5;
        animFrames[8][8][4] = 1;
        animTransforms[8][8][4] = 0;
        animFrames[8][8][5] = 7;
        animTransforms[8][8][5] = 0;
        animFrames[8][8][6] = 4;
        animTransforms[8][8][6] = 0;
        animLengths[8][8] = 7;
        animDelays[8][8] = 1;

        // Sheet 1 has a single frame per animation. Animation 3 is animation 2's frame under
        // transform 5.
        animFrames[1][0][0] = 0;
        animTransforms[1][0][0] = 0;
        animLengths[1][0] = 1;
        animDelays[1][0] = 1;
        animFrames[1][1][0] = 1;
        animTransforms[1][1][0] = 0;
        animLengths[1][1] = 1;
        animDelays[1][1] = 1;

        animFrames[1][3][0] = 2;
        animTransforms[1][3][0] = 5;
        animLengths[1][3] = 1;
        animDelays[1][3] = 1;
        animFrames[1][2][0] = 2;
        animTransforms[1][2][0] = 0;
        animLengths[1][2] = 1;
        animDelays[1][2] = 1;

        animFrames[2][0][0] = 0;
        animTransforms[2][0][0] = 0;
        animFrames[2][0][1] = 1;
        animTransforms[2][0][1] = 0;
        animLengths[2][0] = 2;
        animDelays[2][0] = 1;

        animFrames[2][1][0] = 2;
        animTransforms[2][1][0] = 0;
        animFrames[2][1][1] = 3;
        animTransforms[2][1][1] = 0;
        animLengths[2][1] = 2;
        animDelays[2][1] = 1;

        animFrames[2][3][0] = 4;
        animTransforms[2][3][0] = 5;
        animFrames[2][3][1] = 5;
        animTransforms[2][3][1] = 5;
        animLengths[2][3] = 2;
        animDelays[2][3] = 1;

        // The order 5, 4 is the reverse of animation 3's 4, 5.
        animFrames[2][2][0] = 5;
        animTransforms[2][2][0] = 0;
        animFrames[2][2][1] = 4;
        animTransforms[2][2][1] = 0;
        animLengths[2][2] = 2;
        animDelays[2][2] = 1;

        animFrames[3][0][0] = 2;
        animTransforms[3][0][0] = 0;
        animFrames[3][0][1] = 3;
        animTransforms[3][0][1] = 0;
        animLengths[3][0] = 2;
        animDelays[3][0] = 1;

        animFrames[3][1][0] = 4;
        animTransforms[3][1][0] = 0;
        animFrames[3][1][1] = 5;
        animTransforms[3][1][1] = 0;
        animLengths[3][1] = 2;
        animDelays[3][1] = 1;

        // Animation 3 plays frames 1, 0 under transform 5, which is animation 2's 0, 1 reversed.
        animFrames[3][3][0] = 1;
        animTransforms[3][3][0] = 5;
        animFrames[3][3][1] = 0;
        animTransforms[3][3][1] = 5;
        animLengths[3][3] = 2;
        animDelays[3][3] = 1;

        animFrames[3][2][0] = 0;
        animTransforms[3][2][0] = 0;
        animFrames[3][2][1] = 1;
        animTransforms[3][2][1] = 0;
        animLengths[3][2] = 2;
        animDelays[3][2] = 1;

        // Frame 1 is listed twice, so with delay 4 it stays up twice as long as frame 0.
        // Animations 0, 1 and 3 are identical, and only animation 2 applies transform 5.
        animFrames[4][0][0] = 0;
        animTransforms[4][0][0] = 0;
        animFrames[4][0][1] = 1;
        animTransforms[4][0][1] = 0;
        animFrames[4][0][2] = 1;
        animTransforms[4][0][2] = 0;
        animLengths[4][0] = 3;
        animDelays[4][0] = 4;

        animFrames[4][1][0] = 0;
        animTransforms[4][1][0] = 0;
        animFrames[4][1][1] = 1;
        animTransforms[4][1][1] = 0;
        animFrames[4][1][2] = 1;
        animTransforms[4][1][2] = 0;
        animLengths[4][1] = 3;
        animDelays[4][1] = 4;

        animFrames[4][3][0] = 0;
        animTransforms[4][3][0] = 0;
        animFrames[4][3][1] = 1;
        animTransforms[4][3][1] = 0;
        animFrames[4][3][2] = 1;
        animTransforms[4][3][2] = 0;
        animLengths[4][3] = 3;
        animDelays[4][3] = 4;

        animFrames[4][2][0] = 0;
        animTransforms[4][2][0] = 5;
        animFrames[4][2][1] = 1;
        animTransforms[4][2][1] = 5;
        animFrames[4][2][2] = 1;
        animTransforms[4][2][2] = 5;
        animLengths[4][2] = 3;
        animDelays[4][2] = 4;

        animFrames[5][0][0] = 0;
        animTransforms[5][0][0] = 0;
        animFrames[5][0][1] = 1;
        animTransforms[5][0][1] = 0;
        animLengths[5][0] = 2;
        animDelays[5][0] = 4;

        animFrames[5][1][0] = 4;
        animTransforms[5][1][0] = 0;
        animFrames[5][1][1] = 5;
        animTransforms[5][1][1] = 0;
        animLengths[5][1] = 2;
        animDelays[5][1] = 4;

        animFrames[5][3][0] = 2;
        animTransforms[5][3][0] = 5;
        animFrames[5][3][1] = 3;
        animTransforms[5][3][1] = 5;
        animLengths[5][3] = 2;
        animDelays[5][3] = 4;

        animFrames[5][2][0] = 2;
        animTransforms[5][2][0] = 0;
        animFrames[5][2][1] = 3;
        animTransforms[5][2][1] = 0;
        animLengths[5][2] = 2;
        animDelays[5][2] = 4;

        // Each frame appears twice, which doubles its time on screen without changing the delay.
        animFrames[6][0][0] = 0;
        animTransforms[6][0][0] = 0;
        animFrames[6][0][1] = 0;
        animTransforms[6][0][1] = 0;
        animFrames[6][0][2] = 1;
        animTransforms[6][0][2] = 0;
        animFrames[6][0][3] = 1;
        animTransforms[6][0][3] = 0;
        animLengths[6][0] = 4;
        animDelays[6][0] = 1;

        animFrames[6][1][0] = 2;
        animTransforms[6][1][0] = 0;
        animFrames[6][1][1] = 2;
        animTransforms[6][1][1] = 0;
        animFrames[6][1][2] = 3;
        animTransforms[6][1][2] = 0;
        animFrames[6][1][3] = 3;
        animTransforms[6][1][3] = 0;
        animLengths[6][1] = 4;
        animDelays[6][1] = 1;

        animFrames[6][3][0] = 5;
        animTransforms[6][3][0] = 5;
        animFrames[6][3][1] = 5;
        animTransforms[6][3][1] = 5;
        animFrames[6][3][2] = 4;
        animTransforms[6][3][2] = 5;
        animFrames[6][3][3] = 4;
        animTransforms[6][3][3] = 5;
        animLengths[6][3] = 4;
        animDelays[6][3] = 1;

        animFrames[6][2][0] = 4;
        animTransforms[6][2][0] = 0;
        animFrames[6][2][1] = 4;
        animTransforms[6][2][1] = 0;
        animFrames[6][2][2] = 5;
        animTransforms[6][2][2] = 0;
        animFrames[6][2][3] = 5;
        animTransforms[6][2][3] = 0;
        animLengths[6][2] = 4;
        animDelays[6][2] = 1;

        // All four animations on sheet 7 play the same two frames with the largest delay in these
        // tables, 8.
        animFrames[7][1][0] = 0;
        animTransforms[7][1][0] = 0;
        animFrames[7][1][1] = 1;
        animTransforms[7][1][1] = 0;
        animLengths[7][1] = 2;
        animDelays[7][1] = 8;

        animFrames[7][0][0] = 0;
        animTransforms[7][0][0] = 0;
        animFrames[7][0][1] = 1;
        animTransforms[7][0][1] = 0;
        animLengths[7][0] = 2;
        animDelays[7][0] = 8;

        animFrames[7][3][0] = 0;
        animTransforms[7][3][0] = 0;
        animFrames[7][3][1] = 1;
        animTransforms[7][3][1] = 0;
        animLengths[7][3] = 2;
        animDelays[7][3] = 8;

        animFrames[7][2][0] = 0;
        animTransforms[7][2][0] = 0;
        animFrames[7][2][1] = 1;
        animTransforms[7][2][1] = 0;
        animLengths[7][2] = 2;
        animDelays[7][2] = 8;

        // This runs only after every table above has been allocated and filled.
        loadLayout();

        ProgressCanvas.progress += 10;
    }

    /**
     * 开始关卡
     */
    public final void startLevel(int index, int theme, int count, int startScore) {
        // Starts a theme at its first level and records that start as the checkpoint that
        // restartLevel returns to. The index parameter is not read.
        currentTheme = (byte) theme;
        currentLevel = GameConfig.levelStart[currentTheme];
        nextLevel = currentLevel;
        previousLevel = currentLevel;

        // 地图中值为 125 的格子是起点
        for (byte x = 0; x < 9; x++) {
            for (byte y = 0; y < 11; y++) {
                if (levelMaps[GameConfig.levelLayouts[currentLevel]][x][y] == 125) {
                    startX = x;
                    startY = y;
                    // The break leaves only the y loop. If several cells hold 125, the one with
                    // the largest x wins. If none does, startX and startY keep their previous
                    // values.
                    break;
                }
            }
        }
        // Clearing the flag and copying the level and position into checkpointLevel, checkpointX and
        // checkpointY makes this spot the restart point.
        restartAtCheckpoint = false;
        checkpointLevel = currentLevel;
        checkpointX = startX;
        checkpointY = startY;
        difficultyLevel = main.chosenDifficulty;
        // Bit 64 of the level flags selects mode 1, which also zeroes all 9 by 11 visibility
        // entries.
        if ((GameConfig.levelFlags[currentLevel] & 64) > 0) {
            darkRoom = 1;
            markCells(0, 0, 9, 11);
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 11; j++) {
                    visibility[i][j] = 0;
                }
            }
        } else {
            darkRoom = 0;
            markBar(0, 0, 9, 11, false, false);
        }

        blockImageIndexValue = GameConfig.levelBaseKind[currentLevel];
        baseTileKind = GameConfig.levelBaseKind[currentLevel];
        needsRedraw = true;
        keepDirtyMarks = false;
        startCount = (byte) count;

        int i;

        // roomFlags needs at least 219 entries, and every one starts at Short.MAX_VALUE.
        for (i = 218; i >= 0; --i) {
            roomFlags[i] = Short.MAX_VALUE;
        }

        // cellKinds needs at least 20 entries, and the four effect arrays below need at least 16.
        for (i = 0; i < 20; ++i) {
            cellKinds[i] = -1;
        }

        for (i = 15; i >= 0; --i) {
            pickupY[i] = 0;
            pickupX[i] = 0;
            itemTimers[i] = 0;
            pickupKinds[i] = -1;
        }

        for (i = shotCapacity - 1; i >= 0; --i) {
            shotKinds[i] = -1;
            shotY[i] = 0;
            shotX[i] = 0;
            shotOwners[i] = -1;
            shotRows[i] = 0;
        }

        setupBoard(currentLevel);
        lives = 5;
        // The chained assignment sets both the current cell and the target cell, so the player
        // starts with no pending move.
        cellX[playerIndex] = actorTargetX[playerIndex] = startX;
        cellY[playerIndex] = actorTargetY[playerIndex] = startY;
        animSteps[playerIndex] = 1;
        frameTicks[playerIndex] = 0;
        actorFrames[playerIndex] = 1;
        unitFlags[playerIndex] = 2;
        pixelOffsetY[playerIndex] = 0;
        pixelOffsetX[playerIndex] = 0;
        prevOffsetY[playerIndex] = 1;
        prevOffsetX[playerIndex] = 1;
        entityTimers[playerIndex] = 0;
        hitGraceTimer[playerIndex] = 0;
        actionTimers[playerIndex] = 0;
        animFrame2[playerIndex] = 0;
        enemyState[playerIndex] = 0;
        totalScore = startScore;
        bankedScore = startScore;
        deathPass[playerIndex] = 0;
        actorPauseTimer[playerIndex] = 0;
        actorKind[playerIndex] = 0;
        actorFlags[playerIndex] = 1;
        inventoryBits = 0;
        // difficultyLevel comes from main.chosenDifficulty. Only the value 0 sets bit value 2 in
        // inventoryBits.
        if (difficultyLevel == 0) {
            inventoryBits |= 2;
        }

        // Slots 0 to 3 and slot extraSlot get the same reset: actorKind -1, and prevOffsetX and
        // pixelOffsetX 256 instead of the player's 1 and 0.
        for (byte k = (byte) (baseCount - 1); k >= 0; --k) {
            cellX[k] = actorTargetX[k] = startX;
            cellY[k] = actorTargetY[k] = startY;
            frameTicks[k] = 0;
            animSteps[k] = 0;
            actorFrames[k] = 1;
            unitFlags[k] = 2;
            prevOffsetX[k] = 256;
            pixelOffsetX[k] = 256;
            prevOffsetY[k] = 0;
            pixelOffsetY[k] = 0;
            entityTimers[k] = 0;
            hitGraceTimer[k] = 0;
            actionTimers[k] = 0;
            animFrame2[k] = 0;
            enemyState[k] = 0;
            deathPass[k] = 0;
            actorPauseTimer[k] = 0;
            actorKind[k] = -1;
        }

        cellX[extraSlot] = actorTargetX[extraSlot] = startX;
        cellY[extraSlot] = actorTargetY[extraSlot] = startY;
        frameTicks[extraSlot] = 0;
        animSteps[extraSlot] = 0;
        actorFrames[extraSlot] = 1;
        unitFlags[extraSlot] = 2;
        prevOffsetX[extraSlot] = 256;
        pixelOffsetX[extraSlot] = 256;
        prevOffsetY[extraSlot] = 0;
        pixelOffsetY[extraSlot] = 0;
        entityTimers[extraSlot] = 0;
        hitGraceTimer[extraSlot] = 0;
        actionTimers[extraSlot] = 0;
        animFrame2[extraSlot] = 0;
        enemyState[extraSlot] = 0;
        deathPass[extraSlot] = 0;
        actorPauseTimer[extraSlot] = 0;
        actorKind[extraSlot] = -1;

        // All drawListLength slots start with drawListTypes set to emptyMarker (-1).
        for (byte m = (byte) (drawListLength - 1); m >= 0; --m) {
            drawListSlots[m] = 0;
            drawListKeys[m] = 0;
            drawListTypes[m] = emptyMarker;
        }

        markCells(0, 0, 9, 11);
        bonusCounter = 0;
        bonusCoins = 0;
        stunCount = 0;
        levelTimeMs = 0;
        // Theme 1 begins at phase 29 with its intro text and dialog counters zeroed. Every other
        // theme begins at phase 2 with animTimer 60.
        if (currentTheme == 1) {
            phase = 29;
            animTimer = 0;
            menuSelection = 0;
            textLineY = 0;
            dialogIndex = 0;
            introPageStart = 0;
            fullText = "\u8d6b\u654f\u7684\u59dc\u9ec4\u8272\u732b\u548c\u7f57\u6069\u00b7\u97e6\u65af\u83b1\u7684\u5ba0\u7269\u9f20\u53c8\u51fa\u65b0\u82b1\u6837\u4e86\u3002\u5ba0\u7269\u9f20\u5df2\u5931\u8e2a\u6570\u5929\uff0c\u8ba9\u7f57\u6069\u5fc3\u795e\u4e0d\u5b89\u3002\u8d6b\u654f\u575a\u6301\u5979\u7684\u732b\u6ca1\u6709\u505a\u9519\u4e8b\u3002\u4f46\u662f\uff0c\u5c31\u6015\u4e07\u4e00\u3002\u4e09\u4e2a\u597d\u670b\u53cb\u540c\u610f\u5206\u5934\u628a\u970d\u683c\u6c83\u8328\u9644\u8fd1\u5730\u533a\u641c\u7d22\u4e00\u904d.\u54c8\u5229\u6ce2\u7279\u7684\u641c\u7d22\u9a6c\u4e0a\u5f00\u59cb.\u795d\u4f19\u4f34\u4eec\u597d\u8fd0\u5427...";
        } else {
            phase = 2;
            animTimer = 60;
        }
        // Records when the level started.
        lastTickMs = System.currentTimeMillis();
        // These flags are set only after all state has been reset.
        needsClear = true;
        hudDirty = true;
    }

    /**
     * Repeats the startLevel reset but returns to the checkpoint when restartAtCheckpoint is set. It
     * leaves roomFlags, lives, inventoryBits, the bonus counters, the intro text and
     * difficultyLevel as they were.
     */
    public final void restartLevel(int index, int theme, int count, int startScore) {
        currentTheme = (byte) theme;
        currentLevel = GameConfig.levelStart[currentTheme];
        nextLevel = currentLevel;
        previousLevel = currentLevel;

        // 地图中值为 125 的格子是起点
        for (byte x = 0; x < 9; x++) {
            for (byte y = 0; y < 11; y++) {
                if (levelMaps[GameConfig.levelLayouts[currentLevel]][x][y] == 125) {
                    startX = x;
                    startY = y;
                    break;
                }
            }
        }
        // A saved checkpoint overrides the 125 start cell found above.
        if (restartAtCheckpoint) {
            currentLevel = checkpointLevel;
            nextLevel = checkpointLevel;
            previousLevel = checkpointLevel;
            startX = checkpointX;
            startY = checkpointY;
        } else {
            checkpointLevel = currentLevel;
            checkpointX = startX;
            checkpointY = startY;
        }

        if ((GameConfig.levelFlags[currentLevel] & 64) > 0) {
            darkRoom = 1;
            markCells(0, 0, 9, 11);

            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 11; j++) {
                    visibility[i][j] = 0;
                }
            }
        } else {
            darkRoom = 0;
            markBar(0, 0, 9, 11, false, false);
        }

        blockImageIndexValue = GameConfig.levelBaseKind[currentLevel];
        baseTileKind = GameConfig.levelBaseKind[currentLevel];
        needsRedraw = true;
        keepDirtyMarks = false;
        startCount = (byte) count;

        int i;
        for (i = 0; i < 20; ++i) {
            cellKinds[i] = -1;
        }

        for (i = 15; i >= 0; --i) {
            pickupY[i] = 0;
            pickupX[i] = 0;
            itemTimers[i] = 0;
            pickupKinds[i] = -1;
        }

        for (i = shotCapacity - 1; i >= 0; --i) {
            shotKinds[i] = -1;
            shotY[i] = 0;
            shotX[i] = 0;
            shotOwners[i] = -1;
            shotRows[i] = 0;
        }

        setupBoard(currentLevel);
        cellX[playerIndex] = actorTargetX[playerIndex] = startX;
        cellY[playerIndex] = actorTargetY[playerIndex] = startY;
        animSteps[playerIndex] = 1;
        frameTicks[playerIndex] = 0;
        actorFrames[playerIndex] = 1;
        unitFlags[playerIndex] = 2;
        pixelOffsetY[playerIndex] = 0;
        pixelOffsetX[playerIndex] = 0;
        prevOffsetY[playerIndex] = 1;
        prevOffsetX[playerIndex] = 1;
        entityTimers[playerIndex] = 0;
        hitGraceTimer[playerIndex] = 0;
        actionTimers[playerIndex] = 0;
        animFrame2[playerIndex] = 0;
        enemyState[playerIndex] = 0;
        totalScore = startScore;
        bankedScore = startScore;
        deathPass[playerIndex] = 0;
        actorPauseTimer[playerIndex] = 0;
        actorKind[playerIndex] = 0;
        actorFlags[playerIndex] = 1;

        for (byte k = (byte) (baseCount - 1); k >= 0; --k) {
            cellX[k] = actorTargetX[k] = startX;
            cellY[k] = actorTargetY[k] = startY;
            frameTicks[k] = 0;
            animSteps[k] = 0;
            actorFrames[k] = 1;
            unitFlags[k] = 2;
            prevOffsetX[k] = 256;
            pixelOffsetX[k] = 256;
            prevOffsetY[k] = 0;
            pixelOffsetY[k] = 0;
            entityTimers[k] = 0;
            hitGraceTimer[k] = 0;
            actionTimers[k] = 0;
            animFrame2[k] = 0;
            enemyState[k] = 0;
            deathPass[k] = 0;
            actorPauseTimer[k] = 0;
            actorKind[k] = -1;
        }

        cellX[extraSlot] = actorTargetX[extraSlot] = startX;
        cellY[extraSlot] = actorTargetY[extraSlot] = startY;
        frameTicks[extraSlot] = 0;
        animSteps[extraSlot] = 0;
        actorFrames[extraSlot] = 1;
        unitFlags[extraSlot] = 2;
        prevOffsetX[extraSlot] = 256;
        pixelOffsetX[extraSlot] = 256;
        prevOffsetY[extraSlot] = 0;
        pixelOffsetY[extraSlot] = 0;
        entityTimers[extraSlot] = 0;
        hitGraceTimer[extraSlot] = 0;
        actionTimers[extraSlot] = 0;
        animFrame2[extraSlot] = 0;
        enemyState[extraSlot] = 0;
        deathPass[extraSlot] = 0;
        actorPauseTimer[extraSlot] = 0;
        actorKind[extraSlot] = -1;

        for (byte m = (byte) (drawListLength - 1); m >= 0; --m) {
            drawListSlots[m] = 0;
            drawListKeys[m] = 0;
            drawListTypes[m] = emptyMarker;
        }

        markCells(0, 0, 9, 11);
        // A restart always uses phase 2, even for theme 1.
        phase = 2;
        animTimer = 60;
        lastTickMs = System.currentTimeMillis();
        needsClear = true;
        hudDirty = true;

        // When restarting from a checkpoint, movePlayer runs once with a temporary heldKey
        // chosen by which edge the start lies on. The previous value is restored afterwards.
        if (restartAtCheckpoint) {
            int originSpeed = heldKey;
            // The flag is cleared before movePlayer runs.
            restartAtCheckpoint = false;
            // 起点在地图边缘时，按所在的边设定移动方向
            if (startX == 0) {
                // The checks run in order x 0 (-4), x 8 (-3), y 0 (-2), y 10 (-1). A corner such
                // as (0, 10) therefore takes -4.
                heldKey = -4;
            } else if (startX == 8) {
                heldKey = -3;
            } else if (startY == 0) {
                heldKey = -2;
            } else if (startY == 10) {
                heldKey = -1;
            } else {
                // A start away from every edge gets no edge value. It only resets the player's
                // frame and timers before movePlayer.
                needsRedraw = true;
                actorFrames[playerIndex] = 1;
                unitFlags[playerIndex] = 2;
                frameTicks[playerIndex] = 0;
                animSteps[playerIndex] = 0;
            }
            movePlayer();
            heldKey = originSpeed;
        }
    }

    /**
     * 从资源 /layout 读取全部关卡地图
     */
    public final void loadLayout() {
        // Reads 190 * 9 * 11 = 18810 bytes and stores each one minus 32, so byte 157 becomes 125,
        // the start marker. An IOException ends the load and leaves the remaining cells unchanged.
        // A read() of -1 at end of stream is stored as -33.
        try {
            InputStream in = getClass().getResourceAsStream("/layout");
            for (int j = 0; j < 190; j++) {
                for (int k = 0; k < 9; k++) {
                    for (int l = 0; l < 11; l++) {
                        levelMaps[j][k][l] = (byte) (in.read() - 32);
                    }
                }
            }
            in.close();

        } catch (IOException ioexception) {
        }

        System.gc();

    }

	/**
	 * Rebuilds roomTiles (tiles), roomItems (items) and the spawn tables from the map of the given
	 * level. Callers must set blockImageIndexValue first, because it picks the filler tile for hidden
	 * cells.
	 */
	private void setupBoard(int level)
    {
		// Counts conditional tiles. The first one tests bit 1 of flags when levelEntryDialog has an entry
		// for this level, and bit 0 when it holds -1.
		int bit = GameConfig.levelEntryDialog[level] != -1 ? 0 : -1;
		hasSwitches = false;
		
		// When themeFlagsByLayout is set for the current theme, the visibility bits are looked up by map
		// index instead of level number.
		short flags = (GameConfig.themeFlagsByLayout[currentTheme] == 1 ? roomFlags[GameConfig.levelLayouts[level]] : roomFlags[level]);
					
		markCells(0, 0, 9, 11);
		for(int i = 15; i >= 0; i--) pickupKinds[i] = -1;	
		particles.clear();
		for(int i = shotCapacity-1; i >= 0; i--) shotKinds[i] = -1;	
		for(int i = 19; i >= 0; i--) cellKinds[i] = -1;	
		for(int i = 10; i >= 0; i--) markerTiles[i] = -1;	
		
		if((GameConfig.levelFlags[level] & 64) > 0) 
        { 
			darkRoom = 1; markCells(0, 0, 9, 11);
			for(int i = 0; i < 9; i++) for(int j = 0; j < 11; j++)
                    visibility[i][j] = 0;
			
		} 
        else 
        { 
			darkRoom = 0; markBar(0, 0, 9, 11, false, false); 
		}
		
		// difficultyLevel indexes timeLimits directly, so a value outside 0..2 throws.
		spawnCountdown = timeLimits[difficultyLevel]; 	
		
		for(int i = 8; i >= 0; i--)
        {
			for(int j = 10; j >= 0; j--)
            {
				roomTiles[i][j] = roomItems[i][j] = 0;
            }
        }
	
		// translate the level map into the board layers and the spawn tables
		for(int row = 8; row >= 0; row--)
        {
			for(int col = 10; col >= 0; col--)
            {	
				byte tile;
				if(((tile = levelMaps[GameConfig.levelLayouts[level]][row][col]) >= -99 && tile <= -90))
				{
					// Codes -99..-90 are bank-dependent and resolve through tileTable at offset
					// 0..9. For example, -95 reads entry 4 of the current bank.
					tile = GameConfig.tileTable[bankIndex][tile-(-99)];
				}
				
				if((tile >= 40 && tile <= 45))
                {
					bit++;
					if((flags & (1 << bit)) > 0)
                    { 
                        roomTiles[row][col] = tile;
                    } 
                    else 
                    { 
                        if(blockImageIndexValue == 2) 
                        {                        
                            roomTiles[row][col] = 7;
                        } 
                        else 
                        {
                            roomTiles[row][col] = 0;
                        }                        
                    }
					
				} 
                else if(tile == 47)
				{
					bit++;
					if( (flags & (1 << bit)) > 0)
					{						
						roomTiles[row][col] = tile;
					}
					else
					{
						if(blockImageIndexValue == 2) 
						{ 
							roomTiles[row][col] = 7;
						} 
						else 
						{
							roomTiles[row][col] = 0;
						} 
						
						// If the left neighbour is 46, it becomes 22 and col stays decremented.
						// The loop's col-- then skips that cell, so it is not overwritten from the
						// map. Otherwise col is restored.
						if(col > 0)
						{
							col = col - 1;
							tile = levelMaps[GameConfig.levelLayouts[level]][row][col];
							if(tile == 47)
							{
								col = col + 1;
							}
							else
							{
								if (tile == 46) 
								{ 
									roomTiles[row][col] = 22; 	
								} 
								else
								{ 
									col = col + 1; 
								}
							}
						}
					}
                    
				} 
				else if(tile >= 95 && tile <= 98)
				{
					// Any tile in 95..98 marks the level, even when its bit hides it. A shown tile
					// is stored as 95 and a hidden one as 99.
					hasSwitches = true;
					bit++;
					if( (flags & (1 << bit)) > 0)
					{	
						roomTiles[row][col] = 95;
					}
					else
					{
						roomTiles[row][col] = 99;
					}
				}
				else if(tile == (-128) || tile == (-124)  || tile == (-120) || tile == (-116))
				{
					// These four kinds fill spawn slots from index 0 upward. When all 20 are
					// taken, the spawn is dropped but the board cell is still written.
					int i = 0;
					while(i < 20){
						if(cellKinds[i] == -1)
						{
							cellKinds[i] = 100;
							cellColumns[i] = (byte)row;
							cellRows[i] = (byte)col;
							// The four variants of a kind differ by multiples of 4, so the level
							// runs 2..5. For example, -128 gives 0/4+2 = 2 and -116 gives 12/4+2 =
							// 5.
							cellLevels[i] = (byte)((tile-(-128))/4+2);
							slotTimers[i] = spawnDelay(cellLevels[i]);
							
							break;
						}
						else
						{
							i = i + 1;
						}
					}
					roomTiles[row][col] = 100; 
				}
				else if(tile == (-127)  || tile == (-123) || tile == (-119) || tile == (-115))
				{
					int i = 0;
					while(i < 20){
						if(cellKinds[i] == -1)
						{
							cellKinds[i] = 101;
							cellColumns[i] = (byte)row;
							cellRows[i] = (byte)col;
							cellLevels[i] = (byte)((tile-(-128))/4+2);
							slotTimers[i] = spawnDelay(cellLevels[i]);
							
							break;
						}
						else
						{
							i = i + 1;
						}
					}
					roomTiles[row][col] = 101; 
				}
				else if(tile == (-126) || tile == (-122) || tile == (-118) || tile == (-114))
				{
					int i = 0;
					while(i < 20){
						if(cellKinds[i] == -1)
						{
							cellKinds[i] = 99;
							cellColumns[i] = (byte)row;
							cellRows[i] = (byte)col;
							cellLevels[i] = (byte)((tile-(-128))/4+2);
							slotTimers[i] = spawnDelay(cellLevels[i]);
							
							break;
						}
						else
						{
							i = i + 1;
						}
					}
					roomTiles[row][col] = 102; 
				}
				else if(tile == (-125)  || tile == (-121) || tile == (-117) || tile == (-113))
				{
					int i = 0;
					while(i < 20){
						if(cellKinds[i] == -1)
						{
							cellKinds[i] = 102;
							cellColumns[i] = (byte)row;
							cellRows[i] = (byte)col;
							cellLevels[i] = (byte)((tile-(-128))/4+2);
							slotTimers[i] = spawnDelay(cellLevels[i]);	
							break;
						}
						else
						{
							i = i + 1;
						}
					}
					roomTiles[row][col] = 103; 
				}	
				else if(tile == 125)
				{			
					if(blockImageIndexValue == 2) 
					{ 
						roomTiles[row][col] = 7;
					} 
					else 
					{
						roomTiles[row][col] = 0;
					} 
				}
				else if(tile == 126)
				{
					// Tiles 126 and 89..94 fill spawn slots from index 19 downward, meeting the
					// slots filled from 0 upward.
					int i = 19;
					while(i >= 0){
						if(cellKinds[i] == -1)
						{
							cellKinds[i] = (byte) ((blockImageIndexValue == 5 ? 3 : (blockImageIndexValue == 4 ? 2 : 0)));
							cellColumns[i] = (byte)row;
							cellRows[i] = (byte)col;
							cellLevels[i] = 0;
							slotTimers[i] = 3;						
							break;
						}
						else
						{
							i = i - 1;
						}
					}
					roomTiles[row][col] = 0; 
				}
				else if(tile >= 89 && tile <= 94)
				{
					
					int i = 19;
					while(i >= 0)
					{
				
						if(cellKinds[i] == -1)
						{
							cellKinds[i] = 103;
							cellColumns[i] = (byte)row;
							cellRows[i] = (byte)col;
							// The level is the offset into 89..94, so it is 0..5.
							cellLevels[i] = (byte)(tile - 89);
							slotTimers[i] = 30;				
							break;
						}
						else
						{
							i = i - 1;
						}
					}
					
					roomTiles[row][col] = tile; 
				}
				else if(tile == (-112) || tile == (-110) || tile == (-108) || tile == (-106))
				{		
					roomTiles[row][col] = 107;
				}
				else if(tile == (-107) || tile == (-105 ) || tile == -111 || tile == -109)
				{		
					roomTiles[row][col] = 108;
				}
				else if(tile == 104)
				{
					bit++;
					if( (flags & (1 << bit)) > 0)
                    { 
                        roomTiles[row][col] = tile; 
                    } 
                    else 
                    {
						roomTiles[row][col] = 9;
						// As with tile 47, col stays decremented after writing 22, so the next
						// iteration does not overwrite the neighbour.
						if(col > 0)
						{
							col--;
							tile = levelMaps[GameConfig.levelLayouts[level]][row][col];
							if(tile == 10 || tile == 15 || tile == 21 || tile == 30 || tile == 31)
							{ 
								roomTiles[row][col] = 22; 
							} 
							else
							{ 
								col++; 
							}
						}						
					}
				} 
				else if((tile >= 110 && tile <= 120) || (tile >= -104 && tile <= -100) || tile == -67) 
                {
					// Item tiles go to roomItems only when their bit is set. The base cell is always
					// blanked, or becomes 3 in image set 2.
					bit++;
					
					if( (flags & (1 << bit)) > 0)
                    { 
                        roomItems[row][col] = tile; 
                    }					
					if(blockImageIndexValue == 2) 
                    { 
						roomTiles[row][col] = 3;
					} 
					else 
                    { 
                        roomTiles[row][col] = 0; 
					}
					
				} 				
				else if(tile == 127 || tile == 109) 
				{
					// Up to 11 of these are recorded, filling from index 10 down. Any extra ones
					// are ignored.
					for(int i = 10; i >= 0; i--) 
                    {                        
						if(markerTiles[i] == -1) 
                        { 
                            markerTiles[i] = tile; 
							markerX[i] = (byte)row; 
                            markerY[i] = (byte)col; 
							break; 
                        }
                    }
					roomTiles[row][col] = 0; 
                }
                else if(tile >= -89 && tile <= -80) 
                {
					roomTiles[row][col] = 0; 					
				}
                else if(tile >= -79 && tile <= -68)
                {
					// Codes -79..-68 use up a flag bit without placing anything, which shifts the
					// bits of later tiles. Codes -89..-80 do not.
					bit++;				
					roomTiles[row][col] = 0;					
				} 
				else 
                {
					roomTiles[row][col] = tile; 					
				}
				// map the item layer to its effect kind
				switch(roomItems[row][col])
				{
					case -67:addPickup(row,col,16);break;
					case -100:addPickup(row,col,15);break;
					case -101:addPickup(row,col,14);break;
					case -102:addPickup(row,col,13);break;
					case -103:addPickup(row,col,12);break;
					case -104:addPickup(row,col,11);break;
					case 110: addPickup(row,col,0);break;
					case 111: addPickup(row,col,1);break;
					case 112: addPickup(row,col,2);break;
					case 113: addPickup(row,col,3);break;
					case 114: addPickup(row,col,4);break;
					case 115: addPickup(row,col,5);break;
					case 116: addPickup(row,col,6);break;
					case 117: addPickup(row,col,7);break;
					case 118: addPickup(row,col,8);break;
					case 119: addPickup(row,col,9);break;
					case 120: addPickup(row,col,10);break;
					case 0: break;
					default:
						roomTiles[row][col] = 0; break;
				}
			}
				
        }

		
	}

    /**
     * Moves 0..3 pick exit slot 0..3 of the current level and the edge to enter from next: 6 means
     * column 10, 1 column 0, 2 row 0 and 5 row 8. A missing exit (-1) leaves the level unchanged.
     */
    private void leaveRoom(int move)
    {
		switch(move)
		{
			case 0:
                entryDir = 6; nextLevel = GameConfig.levelNeighbours[currentLevel][0]; break;
			case 1:
                entryDir = 1; nextLevel = GameConfig.levelNeighbours[currentLevel][1]; break;
			case 2: 
                entryDir = 2; nextLevel = GameConfig.levelNeighbours[currentLevel][2]; break;
			case 3: 
                entryDir = 5; nextLevel = GameConfig.levelNeighbours[currentLevel][3]; break;
		}				
		if(nextLevel == -1) return;	

		if(phase == 21) 
        { 
            backupTimer = 1; 
        } 
        else 
        { 
            backupTimer = 120; 
        }
		
		// returning to the previous level swaps the saved actors back in
		if(previousLevel == nextLevel)
        {			
	
			for(int i = baseCount; i >= 0; i--)
			{
				byte temp = backupKinds[i];				
				if(actorKind[i] == -2) {actorKind[i] = -1;}
			
				backupKinds[i] = actorKind[i] ;
				actorKind[i] = temp;
				
				temp = backupX[i];					
				backupX[i] = cellX[i];					
				cellX[i] = actorTargetX[i] = temp;
				
				temp = backupY[i];
				backupY[i] = cellY[i];
				cellY[i] = actorTargetY[i] = temp;
				
				actorStunTimer[i] = 1;
				frameTicks[i] = animSteps[i] = 0;
				actorFrames[i] = 1;				
				pixelOffsetX[i] = prevOffsetX[i] = 256;
				pixelOffsetY[i] = prevOffsetY[i] = 0;
				animFrame2[i] = entityTimers[i] = actionTimers[i] = 0;
				deathPass[i] = 0;
				enemyState[i] = 0;				
				actorPauseTimer[i] = 0;
			}
		}
		else
        {
		    // Otherwise the live actors are saved and cleared. Indices run from baseCount down to
		    // 0 inclusive.
		    for(int i = baseCount; i >= 0; i--)
			{
				backupKinds[i] = actorKind[i];
				actorKind[i] = -1;

				backupX[i] = cellX[i];
				backupY[i] = cellY[i];
			}		
		}

		// This must be assigned before currentLevel is overwritten. previousLevel then holds the
		// previous level, which the swap test and enterAtPassage both rely on.
		previousLevel = currentLevel;
		currentLevel = nextLevel;		
		
		for(int i = 19; i >= 0; i--) cellKinds[i] = -1;	
		
		baseTileKind = GameConfig.levelBaseKind[nextLevel];

       	
		// Phase 21 arrives through a passage tile, so the player is placed by enterAtPassage instead
		// of at the map edge. Phases 19 and 21 advance in paint, so a repaint is asked for.
		needsRedraw = true;
		if(phase != 21) 
        {             
            phase = 19;                
            enterAtEdge();
        } 
        else 
        { 
			enterAtPassage();  
		}		
	}
    	
    private void enterAtEdge()
    {
       // Must be set before setupBoard, which reads it to choose filler tiles.
       blockImageIndexValue = baseTileKind;
	
	   setupBoard(currentLevel);
	   countdown = 5;
	   switch(entryDir)
	   {
			// Only the coordinate crossing the edge is reset; the other coordinate is kept from
			// the previous level.
			case 1:
			{
	            pixelOffsetY[playerIndex] = pixelOffsetX[playerIndex] = 0;
		
	            cellY[playerIndex] = actorTargetY[playerIndex] = 0;
	
	            checkpointX = cellX[playerIndex]; 
	            checkpointY = 0;
	        }			
			break;
			
			case 2:
			{   
				pixelOffsetY[playerIndex] = pixelOffsetX[playerIndex] = 0;
	
	            cellX[playerIndex] = actorTargetX[playerIndex] = 0;
	
	            checkpointX = cellX[playerIndex]; 
	            checkpointY = cellY[playerIndex];	
	            
			}
			break;
			
			case 5:
			{
				pixelOffsetY[playerIndex] = pixelOffsetX[playerIndex] = 0;
		
	            cellX[playerIndex] = actorTargetX[playerIndex] = 8;
	
	            checkpointX = cellX[playerIndex]; 
	            checkpointY = cellY[playerIndex];	        	    			
			}
			break;
			
			case 6:
			{
	            pixelOffsetY[playerIndex] = pixelOffsetX[playerIndex] = 0; 

	            cellY[playerIndex] = actorTargetY[playerIndex] = 10;
	
	            checkpointX = cellX[playerIndex]; 
	            checkpointY = cellY[playerIndex];	
	        	        				
			}
			break;
		}
    }

    /**
     * Moves the player back with a temporary negative speed chosen by entryDir, then restores the
     * previous speed.
     */
    private void stepIntoRoom()
    {
		int oldAnimSpeed = heldKey;

		needsRedraw = true;
		checkpointLevel = currentLevel;

		switch(entryDir)
		{
			case 1: heldKey = -2; break;
			case 6: heldKey = -1; break;				
			case 5: heldKey = -3; break;
			case 2: heldKey = -4; break;
		}

		movePlayer();

		heldKey = oldAnimSpeed;

		collectItem(playerIndex);
		loadNextText();

	}

    private void enterAtPassage()
    {
		int row, col;
		boolean findEnd;
		// Reads the tile under the player in the previous level (previousLevel) before the board is
		// rebuilt.
		lastTile = levelMaps[GameConfig.levelLayouts[previousLevel]][cellX[playerIndex]][cellY[playerIndex]];
		findEnd = false;

        blockImageIndexValue = baseTileKind;

       setupBoard(currentLevel);	   
       countdown = 5;

      // place the player on the matching passage tile of the new level
      switch(lastTile)
      {
		case(-112):
		case(-111):
			for(col = 10; col >= 0 && !findEnd; col--)
			{
				if(levelMaps[GameConfig.levelLayouts[currentLevel]][cellX[playerIndex]][col] == -110 || levelMaps[GameConfig.levelLayouts[currentLevel]][cellX[playerIndex]][col] == -109 )
				{
					pixelOffsetY[playerIndex] = pixelOffsetX[playerIndex] = 0;
	
					cellX[playerIndex] = actorTargetX[playerIndex] = cellX[playerIndex];
					cellY[playerIndex] = actorTargetY[playerIndex] = (byte)col;				
	
					findEnd = true;
				}
			}

			for(row = 8; row >= 0 && !findEnd; row--)
			{
				for(col = 10; col >= 0 && !findEnd; col--)
				{
					if(levelMaps[GameConfig.levelLayouts[currentLevel]][row][col] == -110 || levelMaps[GameConfig.levelLayouts[currentLevel]][row][col] == -109 )
					{
						pixelOffsetY[playerIndex] = pixelOffsetX[playerIndex] = 0;
	
						cellX[playerIndex] = actorTargetX[playerIndex] = (byte)row;
						cellY[playerIndex] = actorTargetY[playerIndex] = (byte)col;				
	
						findEnd = true;
					}
				}
			}
		break;
	  case(-110):
	  case(-109):
	      for(col = 10; col >= 0 && !findEnd; col--)
	      {
	          if(levelMaps[GameConfig.levelLayouts[currentLevel]][cellX[playerIndex]][col] == -112 || levelMaps[GameConfig.levelLayouts[currentLevel]][cellX[playerIndex]][col] == -111 )
	          {
				  pixelOffsetY[playerIndex] = pixelOffsetX[playerIndex] = 0;
		
				  cellX[playerIndex] = actorTargetX[playerIndex] = cellX[playerIndex];
				  cellY[playerIndex] = actorTargetY[playerIndex] = (byte)col;						
				  findEnd = true;
	          }
	      }
		  
		  for(row = 8; row >= 0 && !findEnd; row--)
          {
              for(col = 10; col >= 0 && !findEnd; col--)
              {
	               if(levelMaps[GameConfig.levelLayouts[currentLevel]][row][col] == -112 || levelMaps[GameConfig.levelLayouts[currentLevel]][row][col] == -111 )
	               {
						pixelOffsetY[playerIndex] = pixelOffsetX[playerIndex] = 0;
		
						cellX[playerIndex] = actorTargetX[playerIndex] = (byte)row;
						cellY[playerIndex] = actorTargetY[playerIndex] = (byte)col;
						
						findEnd = true;
	               }
              }
          }
	  break;
			  
	  case(-108):
	  case(-107):
	      for(row = 8; row >= 0 && !findEnd; row--)
	      {
	          if(levelMaps[GameConfig.levelLayouts[currentLevel]][row][cellY[playerIndex]] == -106 || levelMaps[GameConfig.levelLayouts[currentLevel]][row][cellY[playerIndex]] == -105 )
	          {
				  pixelOffsetY[playerIndex] = pixelOffsetX[playerIndex] = 0;
		
				  cellX[playerIndex] = actorTargetX[playerIndex] = (byte)row;
				  cellY[playerIndex] = actorTargetY[playerIndex] = cellY[playerIndex];
				  
				  findEnd = true;
	          }
	      }
	      
	      for(row = 8; row >= 0 && !findEnd; row--)
          {
              for(col = 10; col >= 0 && !findEnd; col--)
              {
	              if(levelMaps[GameConfig.levelLayouts[currentLevel]][row][col] == -106 || levelMaps[GameConfig.levelLayouts[currentLevel]][row][col] == -105 )
	              {
						pixelOffsetY[playerIndex] = pixelOffsetX[playerIndex] = 0;
			
						cellX[playerIndex] = actorTargetX[playerIndex] = (byte)row;
						cellY[playerIndex] = actorTargetY[playerIndex] = (byte)col;
					 
						findEnd = true;
	              }
              }
          }
	  break;
			  
	  case(-106):
	  case(-105):
	      for(row = 8; row >= 0 && !findEnd; row--)
	      {
	          if(levelMaps[GameConfig.levelLayouts[currentLevel]][row][cellY[playerIndex]] == -108 || levelMaps[GameConfig.levelLayouts[currentLevel]][row][cellY[playerIndex]] == -107)
	          {
				  pixelOffsetY[playerIndex] = pixelOffsetX[playerIndex] = 0;
		
				  cellX[playerIndex] = actorTargetX[playerIndex] = (byte)row;
				  cellY[playerIndex] = actorTargetY[playerIndex] = cellY[playerIndex];
				 
				  findEnd = true;
	          }
	      }
	      
	      for(row = 8; row >= 0 && !findEnd; row--)
          {
			  for(col = 10; col >= 0 && !findEnd; col--)
			  {
				  if(levelMaps[GameConfig.levelLayouts[currentLevel]][row][col] == -108 || levelMaps[GameConfig.levelLayouts[currentLevel]][row][col] == -107)	               
				  {
					  pixelOffsetY[playerIndex] = pixelOffsetX[playerIndex] = 0;
			
					  cellX[playerIndex] = actorTargetX[playerIndex] = (byte)row;
					  cellY[playerIndex] = actorTargetY[playerIndex] = (byte)col;
						 
					  findEnd = true;				  
				  }
			  }
          }
	  break;
      }	  
	}

    private void settleAfterPassage()
    {
		needsRedraw = true;	
		actorFrames[playerIndex] = 1;
		unitFlags[playerIndex] = 2;
		animSteps[playerIndex] = frameTicks[playerIndex] = 0;
		checkpointLevel = currentLevel;
		checkpointX = cellX[playerIndex]; checkpointY = cellY[playerIndex];
		loadNextText();
	}
	/**
	 * abs(Integer.MIN_VALUE) stays negative, because its negation overflows back to itself.
	 */
	public final int abs(int i)
   {
       if(i >= 0) return i;
       else return -i;
   }
    
    private boolean interactWithCell(int actor, int row, int col, int dir) {
        if (isWalkable(row, col)) return true;

        // 开锁
        if (actor == playerIndex && ((roomTiles[row][col] == 41 && (inventoryBits & 0x0001) > 0) || (roomTiles[row][col] == 42 && (inventoryBits & 0x0004) > 0) || (roomTiles[row][col] == 43 && (inventoryBits & 0x0008) > 0) || (roomTiles[row][col] == 44 && (inventoryBits & 0x0010) > 0) || (roomTiles[row][col] == 45 && (inventoryBits & 0x0020) > 0))) {
            // Each door tile 41 to 45 needs one inventory bit: 0x0001, 0x0004, 0x0008, 0x0010 and
            // 0x0020 in that order (0x0002 is not used). Each mask clears only the bit it matched,
            // so the key is used up when the door opens.
            switch (roomTiles[row][col]) {
                case 41: inventoryBits &= 0xFFFE; break;
                case 42: inventoryBits &= 0xFFFB; break;
                case 43: inventoryBits &= 0xFFF7; break;
                case 44: inventoryBits &= 0xFFEF; break;
                case 45: inventoryBits &= 0xFFDF; break;
            }
            // The door tile becomes 0 and clearFlag records its level, row and column; returning
            // true lets the actor move into the cell.
            roomTiles[row][col] = 0;
            hudDirty = true;
            clearFlag(currentLevel, row, col);
            game.playTrack(2, false);
            return true;
        }
        // This is reached only when the player lacks the matching key, because the branch above
        // returns first.
        if (actor == playerIndex && (roomTiles[row][col] == 41 || roomTiles[row][col] == 42 || roomTiles[row][col] == 43 || roomTiles[row][col] == 44 || roomTiles[row][col] == 45)) {
            dialogText = "需要一个";
            switch (roomTiles[row][col]) {
                case 41: dialogText += "黄色"; break;
                case 42: dialogText += "红色"; break;
                case 43: dialogText += "蓝色"; break;
                case 44: dialogText += "绿色"; break;
                case 45: dialogText += "紫色"; break;
            }
            dialogText += "钥匙开门!";
            harrySpeaks = false;
            dialogIndex = beginText(0);
            return false;
        }
        if (actor == playerIndex && hasSwitches && (roomTiles[row][col] == 47 || roomTiles[row][col] == 40)) {
            dialogText = "首先我要先按按钮.";
            harrySpeaks = true;
            dialogIndex = beginText(0);
            return false;
        }
        // Tile 57 only reacts when blockImageIndexValue is 2 and main.gameMode is 1; inventory bit
        // 0x0100 decides between starting a new game and showing a message.
        if (actor == playerIndex && blockImageIndexValue == 2 && roomTiles[row][col] == 57 && main.gameMode == 1) {
            if ((inventoryBits & 0x0100) > 0) {
                completeLevel();
                return false;
            }
            dialogText = "我要先找到宠物鼠后才能去温室.";
            harrySpeaks = true;
            dialogIndex = beginText(0);
            return false;
        }
        if (dir == 1 && roomTiles[row][col] == 106) {
            // Reads the map cell to the right of tile 106, so col must be below 10 in the
            // 11-column map. Values -89 to -80 select hint 0 to 9; for example, -85 - -89 = 4.
            if (levelMaps[GameConfig.levelLayouts[currentLevel]][row][col + 1] >= -89 && levelMaps[GameConfig.levelLayouts[currentLevel]][row][col + 1] <= -80) {
                dialogText = GameConfig.dialogTexts[currentTheme][levelMaps[GameConfig.levelLayouts[currentLevel]][row][col + 1] - -89];
                harrySpeaks = GameConfig.dialogFlags[currentTheme][levelMaps[GameConfig.levelLayouts[currentLevel]][row][col + 1] - -89] != 0;
                dialogIndex = beginText(0);
            }
        }
        return false;
    }
    
    public final void keyPressed(int key) {
        // This key code is ignored outright.
        if (key == 7425813) return;
        // Phase 2 ignores all input; phase 29 enters it when dialogIndex is -1.
        if (phase == 2) return;
        needsRedraw = true;
        if (phase == 14) {
            // Keys -1 to -4 are the FullCanvas arrow keys. Here and in the dialog phases they
            // never advance anything.
            if(key != -3 && key != -4 && key != -1 && key != -2){
                jumpCharge++;
                game.returnToMenu();
            }
          
            return;
        }
        // 对话框
        if (phase == 0) {
            // In phase 0 the grid is reset and level completion is checked after every page. In
            // phases 23 and 28 this happens only after the last page.
            if (choicePending) {
                if(key != -3 && key != -4 && key != -1 && key != -2){
                    if (dialogIndex > 0){
                        dialogIndex = beginText(dialogIndex);
                    }
                    else{
                        closeDialog();
                    }
                    this.resetGrid();  
                    this.resumeOrReplaySwitches();
                }
                return;
            }
            // Key -7 (right soft key) leaves play for the main menu, and the menu cursor returns
            // to 0.
            if (key == -7) {
                captureMenuBackdrop();
                menuSelection = 0;
                resumePhase = 0;
                phase = 3;  // phase 进入主菜单状态
                return;
            }
        }
        if (phase == 23) {
            if(key != -3 && key != -4 && key != -1 && key != -2){
                if (dialogIndex > 0){
                    dialogIndex = beginText(dialogIndex);
                }
                else{
                    closeDialog();
                    this.resetGrid();  
                    this.resumeOrReplaySwitches();
                }
            }
            return;
        }
        if (phase == 28) {
            if(key != -3 && key != -4 && key != -1 && key != -2){
                if (dialogIndex > 0){
                    dialogIndex = beginText(dialogIndex);
                }
                else{
                    closeDialog();
                    this.resetGrid();  
                    this.resumeOrReplaySwitches();
                }
            }
        } else if (phase == 29) {
            // Input counts only once animTimer is exactly 100. introPageStart takes dialogIndex, and -1
            // ends in phase 2 with a 60-tick timer.
            if (animTimer == 100) {
                animTimer = 0;
                introPageStart = dialogIndex;
                if (dialogIndex == -1) {
                    animTimer = 60;
                    phase = 2;
                    menuSelection = 0;
                }
            }
        } else {
            if (phase == 1) {
                // All four earned counts must match bonusTotals before any key moves on.
                if (bonusCounted[0] == bonusTotals[0] && bonusCounted[1] == bonusTotals[1] && bonusCounted[2] == bonusTotals[2] && bonusCounted[3] == bonusTotals[3]) {
                    game.musicPlaying = false;
                    if (main.gameMode == 2) {
                        game.returnToMenu();
                        return;
                    }
                    if (main.gameMode == 0) {
                        // Themes run 0 to 10; the pre-increment passes the new theme to
                        // startLevel. After theme 10, scores are saved and phase 14 begins.
                        if (currentTheme + 1 < 11) {
                            startLevel(this.playerIndex, ++currentTheme, startCount, totalScore);
                            return;
                        }
                        updateHighScores();
                        phase = 14;
                        needsRedraw = true;
                        return;
                    }
                    setStatValue(main.raceIndex, levelTimeMs);
                    game.returnToMenu();
                }
                return;
            }
            if (phase == 13) {
                this.handleConfirmKey(key);
                return;
            }
            if (phase == 11) {
                this.handleSavedNoticeKey(key);
                return;
            }
            if(phase == 5) {
            	this.handleSettingsKey(key);
            	return;
            }
            if(phase == 3) {
            	this.handlePauseMenuKey(key);
            	return;
            }
            if (phase == 6) {
            	markCells(0, 0, 9, 11);
                hudDirty = true;
                if (key == -1 && menuSelection > 0) {
                    --menuSelection;
                    game.playTrack(1, false);
                } else if (key == -2 && menuSelection < 2) {
                    ++menuSelection;
                    game.playTrack(1, false);
                } else if (key != -3 && key != -4 && key != -1 && key != -2) {
                	// The 30-tick response is armed only when idle (-1), so repeated presses do
                	// not restart it.
                	if (inputResponse == -1) {
	                	actionTimer = 30;
	                    inputResponse = 6;
	                    game.playTrack(1, false);
                	}
                }
                return;
            }
         
            if (15 == phase) {
                this.handleSaveSlotKey(key);
                return;
            }
            if (25 == phase || 26 == phase) {
                this.handleLoadSlotKey(key);
                return;
            }
            if (phase == 16) {
            	markCells(0, 0, 9, 11);
                hudDirty = true;
                if (key == -3) {
                    game.playTrack(1, false);
                    menuSelection = 0;
                } else if (key == -4) {
                    game.playTrack(1, false);
                    menuSelection = 1;
                } else if (key != -3 && key != -4 && key != -1 && key != -2) {
                	if (inputResponse == -1) {
	                	actionTimer = 30;
	                    inputResponse = 6;
	                    game.playTrack(1, false);
                	}
                }
                return;
            }
            if (phase == 24 || phase == 27) {
            	markCells(0, 0, 9, 11);
                hudDirty = true;
                if (key == -3) {
                    game.playTrack(1, false);
                    menuSelection = 0;
                } else if (key == -4) {
                    game.playTrack(1, false);
                    menuSelection = 1;
                } else if (key != -3 && key != -4 && key != -1 && key != -2) {
                	if (inputResponse == -1) {
	                	actionTimer = 30;
	                    inputResponse = 6;
	                    game.playTrack(1, false);
                	}
                }
                return;
            }
            if (phase == 4) {  
                // Any key except -7 and -3 pages forward; going past page 2 returns to the menu on
                // entry 1. -7 and -3 page back; going below 0 does the same.
                if (key != -7 && key != -3)
                {
                	game.playTrack(1, false);
                    if (++menuSelection > 2) {
                        menuSelection = 1;
                        phase = 3; // 按下后返回主菜单界面
                    }
                } else {
                	if (key == -7 || key == -3) {
	                	game.playTrack(1, false);
	                    if (--menuSelection < 0) {
	                        menuSelection = 1;
                        	phase = 3; // 按下后返回主菜单界面
	                    }
                	} else if (key == -5) {
	                	phase = 3;
	                	menuSelection = 1;
	                	game.playTrack(1, false);
                	}
                }
                return;
            }
        }
        // Gameplay keys (ASCII digits 48 to 57) are handled only in phase 0, and not while the
        // player's frame is 8.
        if (actorFrames[this.playerIndex] == 8 || phase != 0) {
            return;
        }
        switch (key) {
            case KEY_NUM9:
            case KEY_NUM2:
                boolean lock2 = false;
                // A new shot is allowed only when no slot with shotKinds 0 or 1 has shotOwners
                // equal to the player index, so only one such item exists at a time.
                for (int i = shotCapacity - 1; i >= 0; i--) {
                    if (shotOwners[i] == this.playerIndex && (shotKinds[i] == 0 || shotKinds[i] == 1)) {
                        lock2 = true;
                        break;
                    }
                }
                if (!lock2) {
                    actorFrames[this.playerIndex] = 5;
                    unitFlags[this.playerIndex] = 1;
                    animSteps[this.playerIndex] = 0;
                    frameTicks[this.playerIndex] = 0;
                    // Offsets are 8.8 fixed point, so >>8 gives whole pixels. For example, cellX 3
                    // with offset 0x0500 gives 3*22 + 5 = 71.
                    addShot((byte) 0, (short) (cellX[this.playerIndex] * cellWidth + (pixelOffsetX[this.playerIndex] >> 8)), (short) (cellY[this.playerIndex] * cellHeight + (pixelOffsetY[this.playerIndex] >> 8)), this.playerIndex);
                    game.playTrack(0, false);
                }
                return;
            case KEY_NUM8:
            case KEY_NUM3:
                boolean fxLock = false;
                for (int i = shotCapacity - 1; i >= 0; i--) {
                    if (shotOwners[i] == this.playerIndex && (shotKinds[i] == 0 || shotKinds[i] == 1)) {
                        fxLock = true;
                        break;
                    }
                }
                if (!fxLock) {
                    actorFrames[this.playerIndex] = 4;
                    unitFlags[this.playerIndex] = 1;
                    animSteps[this.playerIndex] = 0;
                    frameTicks[this.playerIndex] = 0;
                    addShot((byte) 1, (short) (cellX[this.playerIndex] * cellWidth + (pixelOffsetX[this.playerIndex] >> 8)), (short) (cellY[this.playerIndex] * cellHeight + (pixelOffsetY[this.playerIndex] >> 8)), this.playerIndex);
                    game.playTrack(0, false);
                }
                return;
            case KEY_NUM1:
            case KEY_NUM0:
                // Bit 0x0080 is used once. The loop runs from baseCount down to 0 inclusive and
                // skips kinds -1, -2, 1 and 7. Each actor hit adds 100 score and one gem and is
                // stunned for 80 ticks.
                if ((inventoryBits & 0x0080) > 0) {
                    inventoryBits &= 0xFF7F;
                    hudDirty = true;
                    for (int i = baseCount; i >= 0; i--) {
                        if (actorKind[i] == -1 || actorKind[i] == -2 || actorKind[i] == 1 || actorKind[i] == 7) continue;
                        pendingPoints += 100;
                        stunCount++;
                        hudDirty = true;
                        needsRedraw = true;
                        pointsDrainTimer = 127;
                        unitFlags[i] |= 0x0040;
                        actorStunTimer[i] = 80;
                        // The effect is centred on the sprite. For kind 0 that is half of 22 = 11
                        // px across and half of 32 = 16 px down, plus drawOffsetY of -14.
                        particles.spawn((byte) 5, cellX[i] * cellWidth + (pixelOffsetX[i] >> 8) + (frameWidths[actorKind[i]] >> 1) + drawOffsetX[actorKind[i]] + originX,
                                 cellY[i] * cellHeight + (pixelOffsetY[i] >> 8) + (spriteHeights[actorKind[i]] >> 1) + drawOffsetY[actorKind[i]] + originY, 90, (byte) 14);
                      }
                    // All 20 cell slots are scanned; only kinds 99 to 102 get a new display
                    // height.
                    for (int i = 19; i >= 0; i--) {
                        if (cellKinds[i] == 99 || cellKinds[i] == 102 || cellKinds[i] == 100 || cellKinds[i] == 101) {
                            slotTimers[i] = (short) (spawnDelay(cellLevels[i]) + 120);
                        }
                    }
                    game.playTrack(3, false);
                }
                return;
            case KEY_NUM4:
            case KEY_NUM7:
                // Bit 0x0040 is used once; it clears the player's actorFlags and sets a 120-tick
                // action timer.
                if ((inventoryBits & 0x0040) > 0) {
                    inventoryBits &= 0xFFBF;
                    hudDirty = true;
                    actorFlags[this.playerIndex] = 0;
                    actionTimers[this.playerIndex] = 120;
                }
                return;
            default:
                // Remembers the last held key. keyReleased clears it only for that same key, so
                // releasing an older key does not cancel a newer one.
                heldKey = key;
                break;
        }
    }
    
    public final void keyReleased(int key) {
        if (key == heldKey) {
            heldKey = 0;
        }
    }
    
    
    private void handleSaveSlotKey(int key) {
    	markCells(0, 0, 9, 11);
        hudDirty = true;
        if (key == -1 && menuSelection > 0) {
            --menuSelection;
            game.playTrack(1, false);
        } else if (key == -2 && menuSelection < 2) {
            ++menuSelection;
            game.playTrack(1, false);
        } else if (key == -7) {
            phase = 3;
            markCells(0, 0, 9, 11);
            hudDirty = true;
            menuSelection = 0;
            needsClear = true;
            game.playTrack(1, false);
        } else if (key != -3 && key != -4 && key != -1 && key != -2) {
            game.playTrack(1, false);
            // menuSelection is the chosen slot. An occupied slot goes to phase 16 to confirm
            // overwriting; an empty one is saved at once and selectedSlot is reset to -1.
            selectedSlot = menuSelection;  // 存档槽 0/1/2
            if (game.gameScreen.slotStates[selectedSlot] != 0) {
                phase = 16;
            } else {
                game.saveLevel(selectedSlot);
                selectedSlot = -1;
                phase = 11;
            }
            markCells(0, 0, 9, 11);
            hudDirty = true;
            menuSelection = 0;
            needsClear = true;
        }
    }
    /**
     * The key value is ignored; any key returns to the slot list and reloads it.
     */
    private void handleSavedNoticeKey(int key) {
    	markCells(0, 0, 9, 11);
        hudDirty = true;
        game.playTrack(1, false);
    	phase = 15;
        game.gameScreen.loadSlots();
        menuSelection = 0;
       
    }
    
    private void handleConfirmKey(int key) {
    	markCells(0, 0, 9, 11);
        hudDirty = true;
        if (key == -3) {
            game.playTrack(1, false);
            menuSelection = 0;
        } else if (key == -4) {
            game.playTrack(1, false);
            menuSelection = 1;
        } else if (key == -7) {
            phase = 3;
            markCells(0, 0, 9, 11);
            hudDirty = true;
            menuSelection = 0;
            needsClear = true;
        } else if (key == -6) {
            game.playTrack(1, false);
            // High scores are written and records closed before notifyDestroyed, because nothing
            // runs after it.
            if (menuSelection == 1) { // 确认退出游戏
                updateHighScores();
                game.closeRecords();
                ((MIDlet) game).notifyDestroyed(); // 退出游戏
                return;
            }
            if (menuSelection == 0) {
                phase = 3;
                markCells(0, 0, 9, 11);
                hudDirty = true;
                menuSelection = 0;
                needsClear = true;
            }
        }
    }
    
   
    
    /**
     * Phases 25 and 26 share this list. -7 goes back to phase 3 or 6, and a filled slot leads on
     * to phase 24 or 27 with its index in selectedSlot. Empty slots and arrow keys do nothing.
     */
    private void handleLoadSlotKey(int key) {
    	markCells(0, 0, 9, 11);
        hudDirty = true;
        if (key == -1 && menuSelection > 0) {
            --menuSelection;
            game.playTrack(1, false);
            
        } else if (key == -2 && menuSelection < 2) {
            ++menuSelection;
            game.playTrack(1, false);
        } else if (key == -7) {
            if(phase == 25)
           	 phase = 3;
           else
           	 phase = 6;
            markCells(0, 0, 9, 11);
            hudDirty = true;
            menuSelection = 0;
            needsClear = true;
            game.playTrack(1, false);
        } else if (key == -3 || key == -4 || key == -1 || key == -2) {
            return;
        } else if (game.gameScreen.slotStates[menuSelection] != 0) {
            selectedSlot = menuSelection;
            if(phase == 25)
            	 phase = 24;
            else
            phase = 27;
            markCells(0, 0, 9, 11);
            hudDirty = true;
            menuSelection = 0;
            needsClear = true;
            game.playTrack(1, false);
        } else {
            return;
        }
    }
    
    /**
     * Only entry 0 exists, and it toggles audio.
     */
    private void handleSettingsKey(int key) {
    	markCells(0, 0, 9, 11);
        hudDirty = true;
        if (key == -1 && menuSelection > 0) {
            --menuSelection;
            game.playTrack(1, false);
        } else if (key == -2 && menuSelection < 0) {
        	++menuSelection;
        	game.playTrack(1, false);
        } else if (key == -7) {
            phase = 3;
            markCells(0, 0, 9, 11);
            hudDirty = true;
            menuSelection = 0;
            needsClear = true;
            game.playTrack(1, false);
        } else if (key == -3 || key == -4 || key == -1 || key == -2) {
            return;
        } else {
	        switch(menuSelection) {
	        	case 0: game.audioEnabled = !game.audioEnabled; markCells(0, 0, 9, 11); needsClear = true; hudDirty = true; break;
	        }
	        game.playTrack(1, false);
        }
    }
    /**
     * Seven entries, 0 to 6, wrap both ways. -7 and entry 0 return to the phase saved in resumePhase and
     * restamp lastTickMs.
     */
    private void handlePauseMenuKey(int key) {
    	markCells(0, 0, 9, 11);
        hudDirty = true;
        if (key == -1) {
            if (menuSelection > 0) {
               --menuSelection;
            } else {
                menuSelection = 6;
            }
            game.playTrack(1, false);
        } else if (key == -2) {
            if(menuSelection < 6)
            	++menuSelection;
            else
            	menuSelection = 0;
            game.playTrack(1, false);
        } else {
        	if (key == -7) {
        		phase = resumePhase;
    	        lastTickMs = System.currentTimeMillis();
    	        markCells(0, 0, 9, 11);
    	        needsClear = true;
    	        hudDirty = true;
            	
            } else   if (key == -6) {
	            game.playTrack(1, false);
	            switch(menuSelection) {
	            case 0: phase = resumePhase; lastTickMs = System.currentTimeMillis(); markCells(0, 0, 9, 11); needsClear = true; hudDirty = true; break;
	            case 1: phase = 4; menuSelection = 0; needsRedraw = true; break;
	            case 2: phase = 15; game.gameScreen.loadSlots(); markCells(0, 0, 9, 11); hudDirty = true; menuSelection = 0; needsClear = true; break;
	            case 3: phase = 25; game.gameScreen.loadSlots(); markCells(0, 0, 9, 11); hudDirty = true; menuSelection = 0; needsClear = true; break;
	            case 4: phase = 5; markCells(0, 0, 9, 11); hudDirty = true; menuSelection = 0; needsClear = true; break;
	            case 5: updateHighScores(); game.returnToMenu();return;
	            case 6: phase = 13; markCells(0, 0, 9, 11); hudDirty = true; menuSelection = 0; needsClear = true; break;
	            }
        	}
        }
    }
    
    /**
     * Step 1 moves up, 6 down, 2 left and 5 right. Up and left lower the cell index at once and
     * set the 8.8 offset to the cell size minus 2. Down and right keep the cell index and set the
     * offset to 2 px (512). Either way the actor starts 2 px from its old cell: for up, (y-1)*18 +
     * 16 = y*18 - 2.
     */
    private void advanceMove(byte actor, int step) {
        switch (step) {
            case 1:
                actorTargetY[actor]--;
                pixelOffsetY[actor] = (short) (cellHeight - 2 << 8);
                cellY[actor]--;
                unitFlags[actor] = 0;
                break;
            case 6:
                actorTargetY[actor]++;
                pixelOffsetY[actor] = 512;
                unitFlags[actor] = 0;
                break;
            case 2:
                actorTargetX[actor]--;
                pixelOffsetX[actor] = (short) (cellWidth - 2 << 8);
                cellX[actor]--;
                unitFlags[actor] = 0;
                break;
            case 5:
                actorTargetX[actor]++;
                pixelOffsetX[actor] = 512;
                unitFlags[actor] = 0;
                break;
        }
    }
	
	public final void movePlayer()
	{
		// Input is taken only while the player sits exactly on a cell (both offsets have whole
		// part 0) and its frame is not 8.
		if((pixelOffsetX[playerIndex]>>8==0) && (pixelOffsetY[playerIndex]>>8 == 0) && (actorFrames[playerIndex]!=8))
		{
			// Nokia arrow key codes: -4 right, -3 left, -2 down, -1 up
			if(heldKey==-4)
			{
				needsRedraw = true;
				// On a change of facing, timers reset, unitFlags becomes 3, and the player's
				// footprint is marked before any move is tried.
				if(actorFrames[playerIndex]!=2)
				{
					actorFrames[playerIndex] = 2;
					unitFlags[playerIndex] = 3;
					animSteps[playerIndex] = frameTicks[playerIndex] = 0;
					markCells(cellX[playerIndex]-footprintLeft[actorKind[playerIndex]], cellY[playerIndex]-footprintUp[actorKind[playerIndex]], footprintWidth[actorKind[playerIndex]], footprintHeight[actorKind[playerIndex]]);
				}
				// The bound keeps the neighbour index at most 8. If the cell can't be entered, the
				// player only turns and unitFlags becomes 2.
				if(actorTargetX[playerIndex]<8 && interactWithCell(playerIndex, actorTargetX[playerIndex]+1, actorTargetY[playerIndex], 5))
				{
					advanceMove(playerIndex, 5);
					return;
				}
				else
				{
					unitFlags[playerIndex] = 2;
					return;
				}
			}
			else if(heldKey==-3)
			{
				needsRedraw = true;
				if(actorFrames[playerIndex]!=3)
				{
					actorFrames[playerIndex] = 3;
					unitFlags[playerIndex] = 3;
					animSteps[playerIndex] = frameTicks[playerIndex] = 0;
					markCells(cellX[playerIndex]-footprintLeft[actorKind[playerIndex]], cellY[playerIndex]-footprintUp[actorKind[playerIndex]], footprintWidth[actorKind[playerIndex]], footprintHeight[actorKind[playerIndex]]);
				}
				// Keeps the neighbour index at least 0.
				if(actorTargetX[playerIndex]>0 && interactWithCell(playerIndex, actorTargetX[playerIndex]-1, actorTargetY[playerIndex], 2))
				{
					advanceMove(playerIndex, 2);
					return;
				}
				else
				{
					unitFlags[playerIndex] = 2;
					return;
				}
			}
			else if(heldKey==-2)
			{
				needsRedraw = true;
				if(actorFrames[playerIndex]!=1)
				{
					actorFrames[playerIndex] = 1;
					unitFlags[playerIndex] = 3;
					animSteps[playerIndex] = frameTicks[playerIndex] = 0;
					markCells(cellX[playerIndex]-footprintLeft[actorKind[playerIndex]], cellY[playerIndex]-footprintUp[actorKind[playerIndex]], footprintWidth[actorKind[playerIndex]], footprintHeight[actorKind[playerIndex]]);
				}
				// Keeps the neighbour index at most 10.
				if(actorTargetY[playerIndex]<10 && interactWithCell(playerIndex, actorTargetX[playerIndex], actorTargetY[playerIndex]+1, 6))
				{
					advanceMove(playerIndex, 6);
					return;
				}
				else
				{
					unitFlags[playerIndex] = 2;
					return;
				}
			}
			else if(heldKey==-1)
			{
				needsRedraw = true;
				if(actorFrames[playerIndex]!=0)
				{
					actorFrames[playerIndex] = 0;
					unitFlags[playerIndex] = 3;
					animSteps[playerIndex] = frameTicks[playerIndex] = 0;
					markCells(cellX[playerIndex]-footprintLeft[actorKind[playerIndex]], cellY[playerIndex]-footprintUp[actorKind[playerIndex]], footprintWidth[actorKind[playerIndex]], footprintHeight[actorKind[playerIndex]]);
				}
				if(actorTargetY[playerIndex]>0 && interactWithCell(playerIndex, actorTargetX[playerIndex], actorTargetY[playerIndex]-1, 1))
				{
					advanceMove(playerIndex, 1);
					return;
				}
				else
				{
					unitFlags[playerIndex] = 2;
					return;
				}
			}
		}
	}
	
	/**
	 * Only levels with flag 0x20 are checked: every 95–98 tile of the stored map must show 99 in
	 * roomTiles. Otherwise resetSwitches resets them and phase becomes 22 with switchStep 0. In every case
	 * the countdown returns to 80.
	 */
	private void resumeOrReplaySwitches()
	{
		if((GameConfig.levelFlags[currentLevel]&0x20)>0)
		{
			byte matched = 0;
			byte total = 0;
			for(byte row=8; row>=0; row--)
			{
				for(byte col=10; col>=0; col--)
					if((levelMaps[GameConfig.levelLayouts[currentLevel]][row][col] == 95) || (levelMaps[GameConfig.levelLayouts[currentLevel]][row][col] == 96) || (levelMaps[GameConfig.levelLayouts[currentLevel]][row][col] == 97) || (levelMaps[GameConfig.levelLayouts[currentLevel]][row][col] == 98))
					{
						total++;
						if(roomTiles[row][col] == 99)
							matched++;
					}
			}
			if(matched<total)
			{
				resetSwitches(currentLevel);
				switchStep = 0;
				phase = 22;
				replayTimer = 80;
				return;
			}
			else
			{
				replayTimer = 80;
				phase = 0;
				return;
			}
		}
		else
		{
			replayTimer = 80;
			phase = 0;
			return;
		}
	}
	
	/**
	 * Scans from row 8, column 10 backwards, so the match nearest the bottom right wins. It reads
	 * the stored levelMaps bank, not roomTiles.
	 */
	private boolean findTile(int level, int tile)
	{
		for(byte row=8; row>=0; row--)
		{
			for(byte col=10; col>=0; col--)
				if(levelMaps[GameConfig.levelLayouts[level]][row][col] == tile)
				{
					foundRow = row;
					foundCol = col;
					return true;
				}
		}
		return false;
	}
	
	/**
	 * Called once per tick while replayTimer counts down from 80. Nothing happens until 60. Then
	 * tiles 95, 96, 97 and 98 are found in turn, shown as 99 with tones 0–3 for 8 ticks each, and
	 * set back to 95. At 0 the count returns to 80 and phase to 0.
	 */
	private void stepSwitchReplay()
	{
		needsRedraw = true;
		replayTimer--;
		switch(replayTimer)
		{
			case 0:
			{
				roomTiles[foundRow][foundCol] = 95;
				dirtyCells[foundRow][foundCol] = 1;
				replayTimer = 80;
				phase = 0;
				return;
			}
			case 7:
			{
				roomTiles[foundRow][foundCol] = 99;
				game.playTone(3);
				dirtyCells[foundRow][foundCol] = 1;
				return;
			}
			case 15:
			{
				roomTiles[foundRow][foundCol] = 95;
				dirtyCells[foundRow][foundCol] = 1;
				return;
			}
			case 14:
			{
				if(findTile(currentLevel, 98))
				{
					roomTiles[foundRow][foundCol] = 95;
					dirtyCells[foundRow][foundCol] = 1;
					return;
				}
				else
				{
					replayTimer = 80;
					phase = 0;
					return;
				}
			}
			case 22:
			{
				roomTiles[foundRow][foundCol] = 99;
				game.playTone(2);
				dirtyCells[foundRow][foundCol] = 1;
				return;
			}
			case 30:
			{
				roomTiles[foundRow][foundCol] = 95;
				dirtyCells[foundRow][foundCol] = 1;
				return;
			}
			case 29:
			{
				if(findTile(currentLevel, 97))
				{
					roomTiles[foundRow][foundCol] = 95;
					dirtyCells[foundRow][foundCol] = 1;
					return;
				}
				else
				{
					replayTimer = 80;
					phase = 0;
					return;
				}
			}
			case 37:
			{
				roomTiles[foundRow][foundCol] = 99;
				game.playTone(1);
				dirtyCells[foundRow][foundCol] = 1;
				return;
			}
			case 45:
			{
				roomTiles[foundRow][foundCol] = 95;
				dirtyCells[foundRow][foundCol] = 1;
				return;
			}
			case 44:
			{
				if(findTile(currentLevel, 96))
				{
					roomTiles[foundRow][foundCol] = 95;
					dirtyCells[foundRow][foundCol] = 1;
					return;
				}
				else
				{
					replayTimer = 80;
					phase = 0;
					return;
				}
			}
			case 53:
			{
				roomTiles[foundRow][foundCol] = 99;
				game.playTone(0);
				dirtyCells[foundRow][foundCol] = 1;
				return;
			}
			// The cases that follow reuse foundRow/foundCol from this lookup. Any lookup that
			// finds no tile ends the whole sequence early.
			case 60:
			{
				if(findTile(currentLevel, 95))
				{
					roomTiles[foundRow][foundCol] = 95;
					dirtyCells[foundRow][foundCol] = 1;
					return;
				}
				else
				{
					replayTimer = 80;
					phase = 0;
					return;
				}
			}
		}
	}
	
	/**
	 * Tests bit 0 of the flag word. Theme kind 1 indexes it by levelLayouts[level] instead of by the
	 * level.
	 */
	private boolean isRoomTextPending(int level)
	{
		if(GameConfig.themeFlagsByLayout[currentTheme]==1)
		{
			if((roomFlags[GameConfig.levelLayouts[level]]&(1<<0))>0)
				return true;
		}
		else if((roomFlags[level]&(1<<0))>0)
			return true;
		return false;
	}
	
	private boolean testFlag(int level, int targetRow, int targetCol)
	{
		// The bit index starts at -1 when levelEntryDialog is -1, else at 0. It goes up once per counted
		// tile, scanning from row 8, column 10 backwards. clearFlag and openGatesIfSwitchesDone count the same
		// tiles in the same order, so their indices agree.
		int bit = (GameConfig.levelEntryDialog[level]!=-1?0:0xffffffff);
		byte tile;
		if(targetRow!=-1 || targetCol!=-1)
		{
			for(int row=8; row>=0; row--)
			{
				for(int col=10; col>=0; col--)
				{
					// Bytes are signed, so 0xffffff9d..0xffffffa6 means -99..-90. Those tiles are
					// swapped for a tileTable entry of the current bankIndex, e.g. -99 reads index
					// 0 and -90 reads index 9.
					if(((tile=levelMaps[GameConfig.levelLayouts[level]][row][col])>=0xffffff9d) && (tile<=0xffffffa6))
						tile = GameConfig.tileTable[bankIndex][tile-0xffffff9d];
					// Counts only tiles at or after (targetRow, targetCol) in this reverse scan. With a
					// start of -1, the counted tile nearest row 8, column 10 gets bit 0. When both
					// targets are -1 there is no scan and the start value is used.
					if((((row>targetRow) || ((row==targetRow) && (col>=targetCol)))) && (((tile>=110) && (tile<=120) || ((tile>=0xffffff98) && (tile<=0xffffff9c))) || ((tile>=40) && (tile<=45) || (tile==47) || ((tile>=95) && (tile<=98)) || (tile==104) || ((tile>=0xffffffb1) && (tile<=0xffffffbc)) || (tile==0xffffffbd))))
						bit++;
				}
			}
		}
		// Theme kind 1 keeps the flag word per layout (levelLayouts[level]), other themes per level.
		if(GameConfig.themeFlagsByLayout[currentTheme]==1)
		{
			if((roomFlags[GameConfig.levelLayouts[level]]&(1<<bit))>0)
				return true;
			else
				return false;
		}
		else
		{
			if((roomFlags[level]&(1<<bit))>0)
				return true;
			else
				return false;
		}
	}
	
	private void clearFlag(int level, int targetRow, int targetCol)
	{
		int bit = (GameConfig.levelEntryDialog[level]!=-1?0:0xffffffff);
		byte tile;
		if(targetRow!=-1 || targetCol!=-1)
		{
			for(int row=8; row>=0; row--)
			{
				for(int col=10; col>=0; col--)
				{
					if(((tile=levelMaps[GameConfig.levelLayouts[level]][row][col])>=0xffffff9d) && (tile<=0xffffffa6))
						tile = GameConfig.tileTable[bankIndex][tile-0xffffff9d];
					if((((row>targetRow) || ((row==targetRow) && (col>=targetCol)))) && (((tile>=110) && (tile<=120) || ((tile>=0xffffff98) && (tile<=0xffffff9c))) || ((tile>=40) && (tile<=45) || (tile==47) || ((tile>=95) && (tile<=98)) || (tile==104) || ((tile>=0xffffffb1) && (tile<=0xffffffbc)) || (tile==0xffffffbd))))
						bit++;
				}
			}
		}
		if(GameConfig.themeFlagsByLayout[currentTheme]==1)
			roomFlags[GameConfig.levelLayouts[level]] = (short)(roomFlags[GameConfig.levelLayouts[level]]&(~(1<<bit)));
		else
			roomFlags[level] = (short)(roomFlags[level]&(~(1<<bit)));
	}
	
	private void openGatesIfSwitchesDone(short level)
	{
		int bit = (GameConfig.levelEntryDialog[level]!=-1?0:0xffffffff);
		int total = 0;
		int unsolved = 0;
		short flags;
		if(GameConfig.themeFlagsByLayout[currentTheme]==1)
			flags = roomFlags[GameConfig.levelLayouts[level]];
		else
			flags = roomFlags[level];
		byte tile;
		for(int row=8; row>=0; row--)
		{
			for(int col=10; col>=0; col--)
			{
				if(((tile=levelMaps[GameConfig.levelLayouts[level]][row][col])>=0xffffff9d) && (tile<=0xffffffa6))
					tile = GameConfig.tileTable[bankIndex][tile-0xffffff9d];
				if(((tile>=110) && (tile<=120) || ((tile>=0xffffff98) && (tile<=0xffffff9c))) || ((tile>=40) && (tile<=45) || (tile==47) || ((tile>=95) && (tile<=98)) || (tile==104) || ((tile>=0xffffffb1) && (tile<=0xffffffbc)) || (tile==0xffffffbd)))
				{
					bit++;
					if((tile>=95) && (tile<=98))
					{
						total++;
						if((flags&(1<<bit))==0)
							unsolved++;
					}
				}
			}
		}
		// Holds when no 95–98 tile has its flag bit set, which is also true when the level has
		// none.
		if(total==unsolved)
		{
			game.playTrack(2, false);
			for(int row=8; row>=0; row--)
			{
				for(int col=10; col>=0; col--)
				{
					// Tiles 40 and 47 also get their flag bit cleared. The tile written back is 7
					// when blockImageIndexValue is 2, else 0.
					if(roomTiles[row][col]==40)
					{
						clearFlag(level, row, col);
						if(blockImageIndexValue==2)
							roomTiles[row][col] = 7;
						else
							roomTiles[row][col] = 0;
						dirtyCells[row][col] = 1;
						needsRedraw = true;
					}
					else if(roomTiles[row][col]==47)
					{
						clearFlag(level, row, col);
						if(blockImageIndexValue==2)
							roomTiles[row][col] = 7;
						else
							roomTiles[row][col] = 0;
						dirtyCells[row][col] = 1;
						needsRedraw = true;
					}
					else if(roomTiles[row][col]==46)
					{
						roomTiles[row][col] = 22;
						dirtyCells[row][col] = 1;
						needsRedraw = true;
					}
				}
			}
		}
		else if((GameConfig.levelFlags[currentLevel]&0x20)==0)
			game.playTrack(1, false);
	}
	
	/**
	 * Sets the flag bit of every 95–98 tile and resets that map cell to 95. The word is built
	 * locally and stored once.
	 */
	private void resetSwitches(short level)
	{
		int bit = (GameConfig.levelEntryDialog[level]!=-1?0:0xffffffff);
		int boxCount = 0;
		short flags;
		if(GameConfig.themeFlagsByLayout[currentTheme]==1)
			flags = roomFlags[GameConfig.levelLayouts[level]];
		else
			flags = roomFlags[level];
		byte tile;
		for(int row=8; row>=0; row--)
		{
			for(int col=10; col>=0; col--)
			{
				if(((tile=levelMaps[GameConfig.levelLayouts[level]][row][col])>=0xffffff9d) && (tile<=0xffffffa6))
					tile = GameConfig.tileTable[bankIndex][tile-0xffffff9d];
				if((((tile>=110) && (tile<=120) || ((tile>=0xffffff98) && (tile<=0xffffff9c))) || ((tile>=40) && (tile<=45) || (tile==47) || ((tile>=95) && (tile<=98)) || (tile==104) || ((tile>=0xffffffb1) && (tile<=0xffffffbc)) || (tile==0xffffffbd))))
				{
					bit++;
					if((tile>=95) && (tile<=98))
					{
						flags = (short)(flags|(1<<bit));
						roomTiles[row][col] = 95;
						dirtyCells[row][col] = 1;
					}
				}
			}
		}
		if(GameConfig.themeFlagsByLayout[currentTheme]==1)
			roomFlags[GameConfig.levelLayouts[level]] = flags;
		else
			roomFlags[level] = flags;
		game.playTrack(2, false);
	}
	
	private void updatePosition(int actor)
	{
		needsRedraw = true;
		int pixelX = actorPixelX[actor]>>8;
		int pixelY = actorPixelY[actor]>>8;
		// Positions are 8.8 fixed point. Example: x = 55 px gives (55+11)/22 = cell 3, remainder
		// 0; y = 54 px gives (54-18)/18 = cell 2.
		cellX[actor] = (byte)(((actorPixelX[actor]>>8)-originX)/cellWidth);
		cellY[actor] = (byte)(((actorPixelY[actor]>>8)-originY)/cellHeight);
		// The remainder inside the cell, kept in 8.8 form. A nonzero whole part means the actor
		// straddles two cells.
		pixelOffsetX[actor] = (short)((((actorPixelX[actor]>>8)-originX)%cellWidth)<<8);
		pixelOffsetY[actor] = (short)((((actorPixelY[actor]>>8)-originY)%cellHeight)<<8);
		// Outside 0 < x < 187 and -32 < y < 216 the actor is dropped. Returning here matters:
		// markCells below indexes tables by actorKind, and -1 would be out of range.
		if((pixelX<=0) || (pixelX>=boundsRight) || (pixelY<=-32) || (pixelY>=baseY))
		{
			actorKind[actor] = -1;
			return;
		}
		else
		{
			// Widens the marked area by one cell on each axis where the actor is between cells.
			markCells(cellX[actor]-footprintLeft[actorKind[actor]], cellY[actor]-footprintUp[actorKind[actor]], footprintWidth[actorKind[actor]]+(pixelOffsetX[actor]>>8 == 0 ? 0:1), footprintHeight[actorKind[actor]]+(pixelOffsetY[actor]>>8 == 0 ? 0:1));
			return;
		}
	}

    /**
     * Advances one actor slot by one tick: dying sequence, sub-cell movement, contact with the
     * player, tile effects on arrival, and hits from projectile slots.
     */
    private void updateActor(int index) {
        // Frame 8 is the dying state. It only redraws and runs the two-pass sequence below, then
        // returns, so a dying actor neither moves nor collides.
        if (this.actorFrames[index] == 8) {
            // Redraw box in cells, grown by one column or row while the actor sits between cells.
            // Kind 0 starts one row above (footprintUp 1) and spans 1x2 cells, or 2x2 while
            // moving sideways.
            markCells(this.cellX[index] - GameCanvas2.footprintLeft[this.actorKind[index]],
                    this.cellY[index] - GameCanvas2.footprintUp[this.actorKind[index]],
                    GameCanvas2.footprintWidth[this.actorKind[index]] + (this.pixelOffsetX[index] >> 8 == 0 ? 0 : 1),
                    GameCanvas2.footprintHeight[this.actorKind[index]] + (this.pixelOffsetY[index] >> 8 == 0 ? 0 : 1));
            if (this.unitFlags[index] == 0x02) {
                // The first pass (blink 0) resets the actor and applies penalties. The next pass
                // (blink 1) sets actorFlags to 1 and calls restartLevel, and blink goes back to 0.
                if (this.deathPass[index] == 0) {
                    this.deathPass[index]++;
                    this.actorFrames[index] = 8;
                    this.unitFlags[index] = 1;
                    this.frameTicks[index] = this.animSteps[index] = 0;
                    this.needsRedraw = true;
                    this.actorFlags[index] = 2;
                    // diedOnHazard is set only when the player died on a hazard tile. It is
                    // consumed here so that death spawns its effect once.
                    if (this.diedOnHazard) {
                        this.diedOnHazard = false;
                        this.particles.spawn((byte) 4,
                                this.cellX[this.playerIndex] * GameCanvas2.cellWidth + this.pixelOffsetX[this.playerIndex] + this.originX + this.drawOffsetX[0] + (GameCanvas2.frameWidths[0] >> 1),
                                this.cellY[this.playerIndex] * GameCanvas2.cellHeight + this.pixelOffsetY[this.playerIndex] + this.originY + this.drawOffsetY[0] + (GameCanvas2.spriteHeights[0] - (GameCanvas2.spriteHeights[0] >> 2)),
                                0, (byte) 11);
                        this.particles.spawn((byte) 4,
                                this.cellX[this.playerIndex] * GameCanvas2.cellWidth + this.pixelOffsetX[this.playerIndex] + this.originX + this.drawOffsetX[0] + (GameCanvas2.frameWidths[0] >> 1),
                                this.cellY[this.playerIndex] * GameCanvas2.cellHeight + this.pixelOffsetY[this.playerIndex] + this.originY + this.drawOffsetY[0] + (GameCanvas2.spriteHeights[0] - (GameCanvas2.spriteHeights[0] >> 2)),
                                0, (byte) 11);
                    } else {
                        this.particles.spawn((byte) 0,
                                this.cellX[index] * GameCanvas2.cellWidth + (this.pixelOffsetX[index] >> 8) + 3,
                                this.cellY[index] * GameCanvas2.cellHeight + (this.pixelOffsetY[index] >> 8) + 10, 0, (byte) 0);
                    }
                    // In game mode 1 a death costs nothing.
                    if (main.gameMode != 1) {
                        this.lives--;
                        onHealthDepleted();
                    }
                    if (this.difficultyLevel == 0) {
                        // Bit 0x02 works as a one-hit shield: contact and projectile hits below
                        // consume it instead of killing the player.
                        this.inventoryBits |= 0x02;
                    }
                } else if (this.deathPass[index] == 1) {
                    this.deathPass[index] = 0;
                    this.actorFlags[index] = 1;
                    restartLevel(index, this.currentTheme, this.startCount, this.bankedScore);
                    return;
                }
            }
            return;
        }
        // A settled actor in frame 5 or 4 drops to frame 3 or 2 and restarts both timers at 1.
        if ((this.unitFlags[index] == 0x02) && ((this.actorFrames[index] == 5) || (this.actorFrames[index] == 4))) {
            if (this.actorFrames[index] == 5) {
                this.actorFrames[index] = 3;
                this.frameTicks[index] = this.animSteps[index] = 1;
                this.needsRedraw = true;
            } else {
                this.actorFrames[index] = 2;
                this.frameTicks[index] = this.animSteps[index] = 1;
                this.needsRedraw = true;
            }
        } else if (this.actionTimers[index] > 0) {
            markCells(this.cellX[index] - GameCanvas2.footprintLeft[this.actorKind[index]],
                    this.cellY[index] - GameCanvas2.footprintUp[this.actorKind[index]],
                    GameCanvas2.footprintWidth[this.actorKind[index]] + (this.pixelOffsetX[index] >> 8 == 0 ? 0 : 1),
                    GameCanvas2.footprintHeight[this.actorKind[index]] + (this.pixelOffsetY[index] >> 8 == 0 ? 0 : 1));
            this.needsRedraw = true;
        }
        // Schrittweite in 1/256 Pixel: Spieler und Art 0 fest, sonst aus speedMatrix
        short step = (short) ((index == this.playerIndex) || (this.actorKind[index] == 0)
                ? 768
                : speedMatrix[this.actorKind[index] - 1][this.speed[index]]);
        // Holds the offsets from before this tick's move. The check further down uses them to tell
        // an actor that was already at rest from one that has just arrived.
        this.prevOffsetX[index] = this.pixelOffsetX[index];
        this.prevOffsetY[index] = this.pixelOffsetY[index];
        // Bit 64 is set on a projectile hit together with actorStunTimer. While it is set, the
        // actor does not move, cannot touch the player and cannot be hit again.
        if ((this.unitFlags[index] & 64) <= 0) {
            // Only offsets of a full pixel or more count as moving, and horizontal motion is
            // finished before vertical. The offset is always measured from cellX toward cellX + 1.
            if (this.pixelOffsetX[index] >> 8 != 0) {
                markCells(this.cellX[index] - GameCanvas2.footprintLeft[this.actorKind[index]],
                        this.cellY[index] - GameCanvas2.footprintUp[this.actorKind[index]],
                        GameCanvas2.footprintWidth[this.actorKind[index]] + 1,
                        GameCanvas2.footprintHeight[this.actorKind[index]]);
                // Toward a target on the right, the offset grows and rolls into the next cell at
                // 22 px. Otherwise it shrinks and stops at 0 on cellX. With step 768 (3 px), an
                // offset of 21 px becomes 24 px, resets to 0 and cellX increases, so the 2 px
                // overshoot is dropped.
                if (this.cellX[index] < this.actorTargetX[index]) {
                    if (index == this.playerIndex) {
                        // playerMoveDir codes: 2 for growing x, 3 for shrinking x, 1 for growing y, 0
                        // for shrinking y.
                        this.playerMoveDir = 2;
                    }
                    this.pixelOffsetX[index] += step;
                    if (this.pixelOffsetX[index] >> 8 >= GameCanvas2.cellWidth) {
                        this.pixelOffsetX[index] = 0;
                        this.cellX[index]++;
                    }
                } else {
                    if (index == this.playerIndex) {
                        this.playerMoveDir = 3;
                    }
                    this.pixelOffsetX[index] -= step;
                    if (this.pixelOffsetX[index] >> 8 <= 0) {
                        this.pixelOffsetX[index] = 0;
                    }
                }
                this.needsRedraw = true;
            } else if (this.pixelOffsetY[index] >> 8 != 0) {
                markCells(this.cellX[index] - GameCanvas2.footprintLeft[this.actorKind[index]],
                        this.cellY[index] - GameCanvas2.footprintUp[this.actorKind[index]],
                        GameCanvas2.footprintWidth[this.actorKind[index]],
                        GameCanvas2.footprintHeight[this.actorKind[index]] + 1);
                if (this.cellY[index] < this.actorTargetY[index]) {
                    if (index == this.playerIndex) {
                        this.playerMoveDir = 1;
                    }
                    this.pixelOffsetY[index] += step;
                    if (this.pixelOffsetY[index] >> 8 >= GameCanvas2.cellHeight) {
                        this.pixelOffsetY[index] = 0;
                        this.cellY[index]++;
                    }
                } else {
                    if (index == this.playerIndex) {
                        this.playerMoveDir = 0;
                    }
                    this.pixelOffsetY[index] -= step;
                    if (this.pixelOffsetY[index] >> 8 <= 0) {
                        this.pixelOffsetY[index] = 0;
                    }
                }
                this.needsRedraw = true;
            }
        }
        // Beruehrung zwischen diesem Akteur und dem Spieler
        if (!this.godMode && index != this.playerIndex && (this.actorFlags[this.playerIndex] & 1) > 0 && this.actorFrames[this.playerIndex] != 8 && this.hitGraceTimer[this.playerIndex] == 0 && (this.unitFlags[index] & 64) == 0) {
            // Distance is in unshifted grid pixels. Closer than 16 px across and 12 px down counts
            // as touching.
            if (abs(((this.cellX[index] * GameCanvas2.cellWidth) + (this.pixelOffsetX[index] >> 8)) - ((this.cellX[this.playerIndex] * GameCanvas2.cellWidth) + (this.pixelOffsetX[this.playerIndex] >> 8))) < 16 && abs(((this.cellY[index] * GameCanvas2.cellHeight) + (this.pixelOffsetY[index] >> 8)) - ((this.cellY[this.playerIndex] * GameCanvas2.cellHeight) + (this.pixelOffsetY[this.playerIndex] >> 8))) < 12) {
                if ((this.inventoryBits & 2) > 0) {
                    // -3 clears bit 0x02 alone. hitGraceTimer 80 then blocks contact until it is back
                    // to 0.
                    this.inventoryBits = (short) (this.inventoryBits & -3);
                    this.hudDirty = true;
                    this.hitGraceTimer[this.playerIndex] = 80;
                } else {
                    this.restartAtCheckpoint = true;
                    // pointsDrainTimer goes to its maximum, 127, and the player enters the dying frame.
                    this.pointsDrainTimer = Byte.MAX_VALUE;
                    this.actorFrames[this.playerIndex] = 8;
                    this.unitFlags[this.playerIndex] = 1;
                    this.frameTicks[this.playerIndex] = this.animSteps[this.playerIndex] = 0;
                    this.needsRedraw = true;
                }
            }
        }
        if (this.pixelOffsetX[index] >> 8 == 0 && this.pixelOffsetY[index] >> 8 == 0) {
            if (this.unitFlags[index] != 0x02 || this.hitGraceTimer[this.playerIndex] > 0) {
                markCells(this.cellX[index] - GameCanvas2.footprintLeft[this.actorKind[index]],
                        this.cellY[index] - GameCanvas2.footprintUp[this.actorKind[index]],
                        GameCanvas2.footprintWidth[this.actorKind[index]],
                        GameCanvas2.footprintHeight[this.actorKind[index]]);
            }
            // The actor was already at rest before this tick, so this is idle handling, not
            // arrival.
            if (this.prevOffsetX[index] >> 8 == 0 && this.prevOffsetY[index] >> 8 == 0) {
                if (this.unitFlags[index] == 0x02) {
                    if (this.pixelOffsetX[index] >> 8 == 0 && this.pixelOffsetY[index] >> 8 == 0) {
                        if (index == this.playerIndex) {
                            // An idle player on tiles 90-92 or 80-82 dies, and diedOnHazard makes
                            // the dying sequence spawn the effect at the player.
                            if (!this.godMode && (this.roomTiles[this.cellX[index]][this.cellY[index]] == 90 || this.roomTiles[this.cellX[index]][this.cellY[index]] == 91 || this.roomTiles[this.cellX[index]][this.cellY[index]] == 92 || this.roomTiles[this.cellX[index]][this.cellY[index]] == 80 || this.roomTiles[this.cellX[index]][this.cellY[index]] == 81 || this.roomTiles[this.cellX[index]][this.cellY[index]] == 82)) {
                                this.actorFrames[this.playerIndex] = 8;
                                this.unitFlags[this.playerIndex] = 1;
                                this.frameTicks[this.playerIndex] = this.animSteps[this.playerIndex] = 0;
                                this.needsRedraw = true;
                                this.restartAtCheckpoint = true;
                                this.diedOnHazard = true;
                            } else if (this.cellY[index] == 0 && this.actorFrames[index] == 0 && (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] < -112 || this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] > -105)) {
                                leaveRoom(this.actorFrames[index]);
                                // heldKey is negative (-1, -2, -3, -4 per edge) only while
                                // movePlayer runs and is restored afterwards, so the restore must
                                // stay after the call.
                                int savedSpeed = this.heldKey;
                                this.heldKey = -1;
                                movePlayer();
                                this.heldKey = savedSpeed;
                            } else if (this.cellY[index] == 10 && this.actorFrames[index] == 1 && (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] < -112 || this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] > -105)) {
                                leaveRoom(this.actorFrames[index]);
                                int savedSpeed = this.heldKey;
                                this.heldKey = -2;
                                movePlayer();
                                this.heldKey = savedSpeed;
                            } else if (this.cellX[index] == 0 && this.actorFrames[index] == 3 && (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] < -112 || this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] > -105)) {
                                int savedSpeed = this.heldKey;
                                leaveRoom(this.actorFrames[index]);
                                this.heldKey = -3;
                                movePlayer();
                                this.heldKey = savedSpeed;
                            } else if (this.cellX[index] == 8 && this.actorFrames[index] == 2 && (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] < -112 || this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] > -105)) {
                                int savedSpeed = this.heldKey;
                                leaveRoom(this.actorFrames[index]);
                                this.heldKey = -4;
                                movePlayer();
                                this.heldKey = savedSpeed;
                            }
                        }
                    } else if (this.roomTiles[this.cellX[index]][this.cellY[index]] == 90 || this.roomTiles[this.cellX[index]][this.cellY[index]] == 91 || this.roomTiles[this.cellX[index]][this.cellY[index]] == 92 || this.roomTiles[this.cellX[index]][this.cellY[index]] == 80 || this.roomTiles[this.cellX[index]][this.cellY[index]] == 81 || this.roomTiles[this.cellX[index]][this.cellY[index]] == 82) {
                        this.particles.spawn((byte) 4, (this.cellX[index] * GameCanvas2.cellWidth) + this.pixelOffsetX[index] + this.originX + this.drawOffsetX[this.actorKind[index]] + (GameCanvas2.frameWidths[this.actorKind[index]] >> 1), (this.cellY[index] * GameCanvas2.cellHeight) + this.pixelOffsetY[index] + this.originY + this.drawOffsetY[this.actorKind[index]] + (GameCanvas2.spriteHeights[this.actorKind[index]] - (GameCanvas2.spriteHeights[this.actorKind[index]] >> 2)), 0, (byte) 11);
                        this.actorKind[index] = -1;
                    }
                }
            } else {
                // The actor has just arrived this tick. Flag 1 is kept; any other value becomes 2.
                if (this.unitFlags[index] != 0x02 && this.unitFlags[index] != 0x01) {
                    this.unitFlags[index] = 2;
                }
                this.needsRedraw = true;
                if (index == this.playerIndex) {
                    collectItem(index);
                    if (this.roomTiles[this.cellX[index]][this.cellY[index]] == 95) {
                        // Felder 95..98 muessen in dieser Reihenfolge betreten werden
                        if ((GameConfig.levelFlags[this.currentLevel] & 0x20) > 0) {
                            if ((this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] == 95 && this.switchStep == 0)
                                    || (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] == 96 && this.switchStep == 1)
                                    || (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] == 97 && this.switchStep == 2)
                                    || (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] == 98 && this.switchStep == 3)) {
                                // switchStep is 0..3 here because of the check above, so the tone
                                // index equals the step.
                                switch (this.switchStep) {
                                    case 0:
                                        this.game.playTone(0);
                                        break;
                                    case 1:
                                        this.game.playTone(1);
                                        break;
                                    case 2:
                                        this.game.playTone(2);
                                        break;
                                    case 3:
                                        this.game.playTone(3);
                                        break;
                                    default:
                                        break;
                                }
                                this.switchStep++;
                                // The tile becomes 99, so it no longer matches 95. Then clearFlag
                                // and openGatesIfSwitchesDone run for this level.
                                this.roomTiles[this.cellX[index]][this.cellY[index]] = 99;
                                clearFlag(this.currentLevel, this.cellX[index], this.cellY[index]);
                                openGatesIfSwitchesDone(this.currentLevel);
                            } else {
                                resetSwitches(this.currentLevel);
                                this.switchStep = 0;
                                this.phase = 22;
                                this.replayTimer = 80;
                            }
                        } else {
                            this.roomTiles[this.cellX[index]][this.cellY[index]] = 99;
                            clearFlag(this.currentLevel, this.cellX[index], this.cellY[index]);
                            openGatesIfSwitchesDone(this.currentLevel);
                        }
                    } else if (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] == 126) {
                        completeLevel();
                    } else if (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] >= -99 && this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] <= -90) {
                        if (GameConfig.tileTable[this.bankIndex][this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] - -99] == 126) {
                            completeLevel();
                        } else if (GameConfig.tileTable[this.bankIndex][this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] - -99] >= -79 && GameConfig.tileTable[this.bankIndex][this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] - -99] <= -68 && testFlag(this.currentLevel, this.cellX[index], this.cellY[index])) {
                            // Dialog index is the value plus 89, so -79..-68 selects texts 10..21.
                            // testFlag and clearFlag make it show only once.
                            this.dialogText = GameConfig.dialogTexts[this.currentTheme][GameConfig.tileTable[this.bankIndex][this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] - -99] - -89];
                            this.harrySpeaks = GameConfig.dialogFlags[this.currentTheme][GameConfig.tileTable[this.bankIndex][this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] - -99] - -89] != 0;
                            this.dialogIndex = beginText(0);
                            clearFlag(this.currentLevel, this.cellX[index], this.cellY[index]);
                        }
                    } else if (this.roomTiles[this.cellX[index]][this.cellY[index]] != 107 && this.roomTiles[this.cellX[index]][this.cellY[index]] != 108) {
                        if (!this.godMode && (this.roomTiles[this.cellX[index]][this.cellY[index]] == 90 || this.roomTiles[this.cellX[index]][this.cellY[index]] == 91 || this.roomTiles[this.cellX[index]][this.cellY[index]] == 92)) {
                            this.actorFrames[this.playerIndex] = 8;
                            this.unitFlags[this.playerIndex] = 1;
                            this.frameTicks[this.playerIndex] = this.animSteps[this.playerIndex] = 0;
                            this.needsRedraw = true;
                            this.restartAtCheckpoint = true;
                            this.diedOnHazard = true;
                        } else if (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] >= -89 && this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] <= -80) {
                            // Values -89..-80 select texts 0..9 on every arrival, unless the tile
                            // above holds 106.
                            if (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index] - 1] != 106) {
                                this.dialogText = GameConfig.dialogTexts[this.currentTheme][this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] - -89];
                                this.harrySpeaks = GameConfig.dialogFlags[this.currentTheme][this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] - -89] != 0;
                                this.dialogIndex = beginText(0);
                            }
                        } else if (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] >= -79 && this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] <= -68) {
                            if (testFlag(this.currentLevel, this.cellX[index], this.cellY[index])) {
                                this.dialogText = GameConfig.dialogTexts[this.currentTheme][this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] - -89];
                                this.harrySpeaks = GameConfig.dialogFlags[this.currentTheme][this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] - -89] != 0;
                                this.dialogIndex = beginText(0);
                                clearFlag(this.currentLevel, this.cellX[index], this.cellY[index]);
                            }
                        } else if (this.cellY[index] == 0 && this.actorFrames[index] == 0 && (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] < -112 || this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] > -105)) {
                            leaveRoom(this.actorFrames[index]);
                        } else if (this.cellY[index] == 10 && this.actorFrames[index] == 1 && (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] < -112 || this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] > -105)) {
                            leaveRoom(this.actorFrames[index]);
                        } else if (this.cellX[index] == 0 && this.actorFrames[index] == 3 && (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] < -112 || this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] > -105)) {
                            leaveRoom(this.actorFrames[index]);
                        } else if (this.cellX[index] == 8 && this.actorFrames[index] == 2 && (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] < -112 || this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] > -105)) {
                            leaveRoom(this.actorFrames[index]);
                        }
                    } else {
                        // On roomTiles 107 or 108, map values pair up: -112/-111, -110/-109,
                        // -108/-107 and -106/-105 call leaveRoom with 0, 1, 3 and 2, each setting
                        // phase 21.
                        switch (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]]) {
                            case -112:
                            case -111:
                                this.phase = 21;
                                leaveRoom(0);
                                break;
                            case -110:
                            case -109:
                                this.phase = 21;
                                leaveRoom(1);
                                break;
                            case -108:
                            case -107:
                                this.phase = 21;
                                leaveRoom(3);
                                break;
                            case -106:
                            case -105:
                                this.phase = 21;
                                leaveRoom(2);
                                break;
                            default:
                                break;
                        }
                    }
                } else if (this.roomTiles[this.cellX[index]][this.cellY[index]] == 90 || this.roomTiles[this.cellX[index]][this.cellY[index]] == 91 || this.roomTiles[this.cellX[index]][this.cellY[index]] == 92) {
                    this.particles.spawn((byte) 4, (this.cellX[index] * GameCanvas2.cellWidth) + this.pixelOffsetX[index] + this.originX + this.drawOffsetX[this.actorKind[index]] + (GameCanvas2.frameWidths[this.actorKind[index]] >> 1), (this.cellY[index] * GameCanvas2.cellHeight) + this.pixelOffsetY[index] + this.originY + this.drawOffsetY[this.actorKind[index]] + (GameCanvas2.spriteHeights[this.actorKind[index]] - (GameCanvas2.spriteHeights[this.actorKind[index]] >> 2)), 0, (byte) 11);
                    this.actorKind[index] = -1;
                }
            }
        }
        // Position in grid pixels without originX/originY, the space shotX/shotY are compared
        // in.
        int pixelX = (this.cellX[index] * GameCanvas2.cellWidth) + (this.pixelOffsetX[index] >> 8);
        int pixelY = (this.cellY[index] * GameCanvas2.cellHeight) + (this.pixelOffsetY[index] >> 8);
        // Treffer durch Objekte aus shotKinds, die nicht von diesem Akteur stammen
        for (int slot = this.shotCapacity - 1; slot >= 0; slot--) {
            if (this.shotKinds[slot] != -1 && this.hitGraceTimer[index] == 0 && this.actionTimers[index] == 0 && (this.unitFlags[index] & 64) == 0 && this.shotOwners[slot] != index && abs(pixelX - this.shotX[slot]) < 12 && abs(pixelY - this.shotY[slot]) < 9 && (this.actorFlags[index] & 1) > 0) {
                // Effect at the sprite centre: half the frame width across and half the sprite
                // height down.
                this.particles.spawn((byte) 5, (this.cellX[index] * GameCanvas2.cellWidth) + (this.pixelOffsetX[index] >> 8) + (GameCanvas2.frameWidths[this.actorKind[index]] >> 1) + this.drawOffsetX[this.actorKind[index]] + this.originX, (this.cellY[index] * GameCanvas2.cellHeight) + (this.pixelOffsetY[index] >> 8) + (GameCanvas2.spriteHeights[this.actorKind[index]] >> 1) + this.drawOffsetY[this.actorKind[index]] + this.originY, 90, (byte) 14);
                // In god mode the player takes no damage, but the effect still spawns and the slot
                // is still freed below.
                if (index == this.playerIndex && !this.godMode) {
                    if ((this.inventoryBits & 2) > 0) {
                        this.inventoryBits = (short) (this.inventoryBits & -3);
                        this.hudDirty = true;
                        this.hitGraceTimer[this.playerIndex] = 80;
                    } else {
                        this.restartAtCheckpoint = true;
                        this.actorFrames[this.playerIndex] = 8;
                        this.unitFlags[this.playerIndex] = 1;
                        this.frameTicks[this.playerIndex] = this.animSteps[this.playerIndex] = 0;
                        this.needsRedraw = true;
                    }
                } else if (index != this.playerIndex && this.actorKind[index] != 1) {
                    // Score and bonus are given only when the slot holds the player's index.
                    if (this.shotOwners[slot] == this.playerIndex) {
                        this.stunCount = (short) (this.stunCount + 1);
                        this.pendingPoints += 100;
                    }
                    this.unitFlags[index] = (byte) (this.unitFlags[index] | 64);
                    this.actorStunTimer[index] = 80;
                    this.needsRedraw = true;
                    this.game.playTrack(3, false);
                } else if (index != this.playerIndex && this.actorKind[index] == 1) {
                    // Kind 1 is stunned for 60 ticks instead of 80 and gives no score or sound.
                    this.unitFlags[index] = (byte) (this.unitFlags[index] | 64);
                    this.actorStunTimer[index] = 60;
                    this.needsRedraw = true;
                }
                this.pointsDrainTimer = Byte.MAX_VALUE;
                // The slot is freed after any hit, so it hits at most one actor.
                this.shotKinds[slot] = -1;
            }
        }
    }

    /**
     * Scans all 16 object slots from the highest down and does not stop at the first hit, so every
     * slot at the actor's cell is handled. A kind of -1 marks a slot as empty or already
     * taken.
     */
    private void collectItem(int actor) {
        for (int slot = 15; slot >= 0; slot--) {
            // A slot matches when its x equals cellX[actor] and its y equals
            // cellY[actor]. pickupKinds holds the object's kind, not a coordinate.
            if (pickupKinds[slot] != -1 && (cellX[actor] == pickupX[slot]
                    && cellY[actor] == pickupY[slot])) {
                switch (pickupKinds[slot]) {
                    case 0:
                    case 1:
                    case 2:
                        // Kinds 0 to 2 queue 20 points in pendingPoints. Setting pointsDrainTimer to
                        // Byte.MAX_VALUE starts drainPendingPoints draining those points into the score.
                        bonusCoins++;
                        hudDirty = true;
                        pendingPoints += 20;
                        game.playTone(4);
                        pickupKinds[slot] = -1;
                        clearFlag(currentLevel, cellX[actor], cellY[actor]);
                        pointsDrainTimer = Byte.MAX_VALUE;
                        break;
                    case 3:
                    case 4:
                    case 7:
                    case 9:
                        pointsDrainTimer = Byte.MAX_VALUE;
                        bonusCounter++;
                        pendingPoints += 50;
                        game.playTone(4);
                        pickupKinds[slot] = -1;
                        clearFlag(currentLevel, cellX[actor], cellY[actor]);
                        break;
                    case 5:
                        hudDirty = true;
                        // Each key-like kind owns one bit of inventoryBits. If that bit is already
                        // set, the object is left on the map, so only one of each can be held.
                        if ((inventoryBits & 2) == 0) {
                            inventoryBits = (short) (inventoryBits | 2);
                            game.playTone(4);
                            pickupKinds[slot] = -1;
                            clearFlag(currentLevel, cellX[actor], cellY[actor]);
                        }
                        break;
                    case 6:
                        hudDirty = true;
                        if ((inventoryBits & 128) == 0) {
                            inventoryBits = (short) (inventoryBits | 128);
                            game.playTone(4);
                            pickupKinds[slot] = -1;
                            clearFlag(currentLevel, cellX[actor], cellY[actor]);
                        }
                        break;
                    case 8:
                        hudDirty = true;
                        if ((inventoryBits & 1) == 0) {
                            inventoryBits = (short) (inventoryBits | 1);
                            game.playTone(4);
                            pickupKinds[slot] = -1;
                            clearFlag(currentLevel, cellX[actor], cellY[actor]);
                        }
                        break;
                    // Kind 10 adds no points, but pointsDrainTimer is still reset so any pending points
                    // keep draining.
                    case 10:
                        pointsDrainTimer = Byte.MAX_VALUE;
                        lives++;
                        game.playTone(4);
                        pickupKinds[slot] = -1;
                        clearFlag(currentLevel, cellX[actor], cellY[actor]);
                        break;
                    case 11:
                        hudDirty = true;
                        if ((inventoryBits & 4) == 0) {
                            inventoryBits = (short) (inventoryBits | 4);
                            game.playTone(4);
                            pickupKinds[slot] = -1;
                            clearFlag(currentLevel, cellX[actor], cellY[actor]);
                        }
                        break;
                    case 12:
                        hudDirty = true;
                        if ((inventoryBits & 8) == 0) {
                            inventoryBits = (short) (inventoryBits | 8);
                            game.playTone(4);
                            pickupKinds[slot] = -1;
                            clearFlag(currentLevel, cellX[actor], cellY[actor]);
                        }
                        break;
                    case 13:
                        hudDirty = true;
                        if ((inventoryBits & 16) == 0) {
                            inventoryBits = (short) (inventoryBits | 16);
                            game.playTone(4);
                            pickupKinds[slot] = -1;
                            clearFlag(currentLevel, cellX[actor], cellY[actor]);
                        }
                        break;
                    case 14:
                        hudDirty = true;
                        if ((inventoryBits & 32) == 0) {
                            inventoryBits = (short) (inventoryBits | 32);
                            game.playTone(4);
                            pickupKinds[slot] = -1;
                            clearFlag(currentLevel, cellX[actor], cellY[actor]);
                        }
                        break;
                    case 15:
                        hudDirty = true;
                        if ((inventoryBits & 64) == 0) {
                            inventoryBits = (short) (inventoryBits | 64);
                            game.playTone(4);
                            pickupKinds[slot] = -1;
                            clearFlag(currentLevel, cellX[actor], cellY[actor]);
                        }
                        break;
                    case 16:
                        hudDirty = true;
                        if ((inventoryBits & 256) == 0) {
                            inventoryBits = (short) (inventoryBits | 256);
                            game.playTone(4);
                            pickupKinds[slot] = -1;
                            clearFlag(currentLevel, cellX[actor], cellY[actor]);
                        }
                        break;
                }
            }
        }
    }

    private void drainPendingPoints() {
        // A negative pointsDrainTimer means no points are pending.
        if (pointsDrainTimer < 0) {
            if (main.gameMode == 1) {
                needsRedraw = true;
            }
        } else {
            hudDirty = true;
            needsRedraw = true;
            // Moves pending points into the score 10 per tick. For example, a gem's 20 points take
            // two ticks, and the third tick finds pendingPoints at 0 and ends the countdown.
            if (pendingPoints > 0) {
                if (pendingPoints > 0) {
                    if (pendingPoints >= 10) {
                        pendingPoints -= 10;
                    }
                    totalScore += 10;
                    // The score is capped at 999999 so it still fits the HUD text. Any points
                    // still pending are dropped.
                    if (totalScore >= 999999) {
                        totalScore = 999999;
                        pendingPoints = 0;
                    }
                }
            } else {
                // Set to 0 so the decrement below leaves pointsDrainTimer at -1, the idle state.
                pointsDrainTimer = 0;
            }
            pointsDrainTimer -= 1;
        }
    }

    private void drawRaceTimer(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(0);
        // Clears only the 55 px strip at the top right where the timer sits. Anchor 24 is
        // TOP|RIGHT, so the text ends at x 172.
        graphics.fillRect(121, 0, 55, originY);
        graphics.setColor(16777215);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        graphics.drawString(game.gameScreen.formatTimeHms(elapsedTime), 172, 1, 24);
    }

    private void drawHud(Graphics graphics) {
        int iconX = 78;
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, originY);
        graphics.setColor(16777215);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // Game modes 0 and 2 show the lives count, or "D" in adventure mode, next to an icon.
        // Game mode 1 shows the timer in that place.
        if (main.gameMode == 0 || main.gameMode == 2) {
            graphics.drawString("x " + (godMode ? "D" : String.valueOf(lives)), 172, 1, 24);
            graphics.drawString("得分 " + String.valueOf(totalScore), 4, 1, 20);
            graphics.setClip(142, 2, 10, 10);
            graphics.drawImage(hudIcons, 142, 2, 20);
        } else {
            graphics.drawString(game.gameScreen.formatTimeHms(elapsedTime), 172, 1, 24);
            graphics.drawString("得分 " + String.valueOf(totalScore), 4, 1, 20);
        }
        // Each icon is a 10x10 tile from hudIcons, chosen by shifting the image up behind a 10x10
        // clip. A y of -8 shows image rows 10 to 19 at screen y 2. Icons are packed left to right
        // from x 78 in this fixed order, not in bit order.
        if ((inventoryBits & 2) > 0) {
            graphics.setClip(78, 2, 10, 10);
            graphics.drawImage(hudIcons, 78, -8, 20);
            iconX += 10;
        }
        if ((inventoryBits & 128) > 0) {
            graphics.setClip(iconX, 2, 10, 10);
            graphics.drawImage(hudIcons, iconX, -18, 20);
            iconX += 10;
        }
        if ((inventoryBits & 64) > 0) {
            graphics.setClip(iconX, 2, 10, 10);
            graphics.drawImage(hudIcons, iconX, -78, 20);
            iconX += 11;
        }
        if ((inventoryBits & 256) > 0) {
            graphics.setClip(iconX, 2, 10, 10);
            graphics.drawImage(hudIcons, iconX, -88, 20);
            iconX += 10;
        }
        if ((inventoryBits & 1) > 0) {
            graphics.setClip(iconX, 2, 10, 10);
            graphics.drawImage(hudIcons, iconX, -28, 20);
            iconX += 10;
        }
        if ((inventoryBits & 4) > 0) {
            graphics.setClip(iconX, 2, 10, 10);
            graphics.drawImage(hudIcons, iconX, -38, 20);
            iconX += 10;
        }
        if ((inventoryBits & 8) > 0) {
            graphics.setClip(iconX, 2, 10, 10);
            graphics.drawImage(hudIcons, iconX, -48, 20);
            iconX += 10;
        }
        if ((inventoryBits & 16) > 0) {
            graphics.setClip(iconX, 2, 10, 10);
            graphics.drawImage(hudIcons, iconX, -58, 20);
            iconX += 10;
        }
        if ((inventoryBits & 32) > 0) {
            graphics.setClip(iconX, 2, 10, 10);
            graphics.drawImage(hudIcons, iconX, -68, 20);
        }
        if (phase == 2 || phase == 1) {
            drawDirtyTiles(graphics);
            // The 9x11 grid is zeroed after drawDirtyTiles, so drawMarkers always runs against
            // an empty grid.
            for (byte row = 0; row < 9; row++) {
                for (byte col = 0; col < 11; col++) {
                    dirtyCells[row][col] = 0;
                }
            }
            drawMarkers(graphics);
            graphics.setClip(0, 0, 176, 208);
            // Translucent dark overlay over the whole screen
            DirectGraphics drawGraphics = DirectUtils.getDirectGraphics(graphics);
            int[] xPoints = {0, 176, 176, 0};
            int[] yPoints = {0, 0, 208, 208};
            drawGraphics.fillPolygon(xPoints, 0, yPoints, 0, 4, 2046820352);
        }
    }

    private void clearScreen(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.setClip(0, 0, 176, 208);
        graphics.fillRect(0, 0, 176, 208);
    }

    private void advanceAnimation(int actor) {
        // State 2 means a one-shot animation has finished on its last frame. Bit 64 means it is
        // waiting out actorStunTimer before it starts.
        if (unitFlags[actor] == 2) {
            return;
        } else if ((unitFlags[actor] & 64) <= 0) {
            // frameTicks counts ticks within the current frame. With an animDelays entry of 2, the
            // frame advances on every third call, because the counter goes 1, 2, 3 and then
            // resets.
            frameTicks[actor]++;
            if (frameTicks[actor] > animDelays[actorKind[actor]][actorFrames[actor]]) {
                frameTicks[actor] = 0;
                animSteps[actor]++;
                // At the frame count, state 0 loops back to frame 0. Any other state holds the
                // last frame and marks the animation finished.
                if (animSteps[actor] >= animLengths[actorKind[actor]][actorFrames[actor]]) {
                    if (unitFlags[actor] == 0) {
                        animSteps[actor] = 0;
                    } else {
                        animSteps[actor]--;
                        unitFlags[actor] = 2;
                    }
                }
                needsRedraw = true;
                return;
            }
        } else if (--actorStunTimer[actor] == 0) {
            unitFlags[actor] = (byte) (unitFlags[actor] & ~64);
            return;
        }
    }

    private void setCursorColor(Graphics graphics, int iType) {
        // The entry equal to menuSelection is drawn in the first colour. Every other entry gets the
        // second.
        if (menuSelection == iType) {
            graphics.setColor(16716049);
        } else {
            graphics.setColor(16776977);
        }
    }

    /**
     * The 4 px strip from y 216 down is filled black on every call, before any state is drawn.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 216, 176, 4);

        // The intro and ending screens return before the needsClear handling, so a pending clear
        // waits for the next other state.
        if (phase == 19) {
            updateFirstCountdown(graphics);
            needsRedraw = true;
            return;
        } else if (phase == 21) {
            updateSecondCountdown(graphics);
            needsRedraw = true;
            return;
        }

        if (needsClear) {
            clearScreen(graphics);
            needsClear = false;
        }

        if (phase == 2) {
            paintLevelIntro(graphics);
            return;
        } else if (phase == 29) {
            paintIntroStory(graphics);
            return;
        }

        else if (phase == 1) {
            drawResult(graphics);
            return;
        } else if (phase == 14) {
            drawWinMessage(graphics);
            return;
        }

        else if (phase == 4) {
            game.gameScreen.redrawFlags |= 2;
            game.gameScreen.drawHelpPage(graphics, menuSelection);
            return;
        } else if (phase == 5) {
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 208);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int titleX = 88;
            byte titleY = 17;
            graphics.setColor(0);
            // Titles are drawn twice, black at the anchor and then coloured one pixel up and left,
            // which gives a drop shadow. 1|16 is HCENTER|TOP.
            graphics.drawString("游戏选项", titleX, titleY, 1 | 16);
            graphics.setColor(16776977);
            graphics.drawString("游戏选项", titleX - 1, titleY - 1, 1 | 16);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            game.gameScreen.drawMenuItem(graphics, game.audioEnabled ? "声音: 开" : "声音: 关", titleX, 70, 1 | 16, menuSelection == 0);
            game.gameScreen.drawReturnLabelLow(graphics);
            drawSelectionMarker(graphics, menuSelection);
            game.gameScreen.drawLeftSoftKey(graphics, "选择");
            graphics.setClip(17, 57 + menuSelection * 20, frameWidths[0], spriteHeights[0]);
            // menuAnimTick>>2 advances the cursor animation one frame every 4 ticks, and it must stay
            // below the length of animFrames[0][1].
            graphics.drawImage(sprites[0], 17, 57 + menuSelection * 20 - animFrames[0][1][menuAnimTick >> 2] * spriteHeights[0], 20);
        } else if (phase == 3) {
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 208);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int titleX = 88;
            byte titleY = 17;
            graphics.setColor(0);
            graphics.drawString("游戏暂停", titleX, titleY, 1 | 16);
            graphics.setColor(16776977);
            graphics.drawString("游戏暂停", titleX - 1, titleY - 1, 1 | 16);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            game.gameScreen.drawMenuItem(graphics, "继续游戏", titleX, 55, 1 | 16, menuSelection == 0);
            game.gameScreen.drawMenuItem(graphics, "游戏帮助", titleX, 75, 1 | 16, menuSelection == 1);
            game.gameScreen.drawMenuItem(graphics, "保存游戏", titleX, 95, 1 | 16, menuSelection == 2);
            game.gameScreen.drawMenuItem(graphics, "读取游戏", titleX, 115, 1 | 16, menuSelection == 3);
            game.gameScreen.drawMenuItem(graphics, "游戏选项", titleX, 135, 1 | 16, menuSelection == 4);
            game.gameScreen.drawMenuItem(graphics, "退出到菜单", titleX, 155, 1 | 16, menuSelection == 5);
            game.gameScreen.drawMenuItem(graphics, "退出游戏", titleX, 175, 1 | 16, menuSelection == 6);

            game.gameScreen.drawLeftSoftKey(graphics, "选择");
            graphics.setColor(16776977);
            graphics.drawString("返回", 145, 192, 1 | 16);
            // Pause menu items start at y 55 rather than 70, hence the extra -15; selection 2 puts
            // the cursor clip at y 82.
            graphics.setClip(17, 57 + menuSelection * 20 - 15, frameWidths[0], spriteHeights[0]);
            graphics.drawImage(sprites[0], 17, 57 + menuSelection * 20 - 15 - animFrames[0][1][menuAnimTick >> 2] * spriteHeights[0], 20);
        } else if (phase == 6) {
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(game.gameScreen.backBuffer, 0, 0, 0);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int titleX = 89;
            byte titleY = 26;

            graphics.setColor(0);
            graphics.drawString("游戏结束", titleX, titleY, 1 | 16);
            graphics.setColor(16776977);
            graphics.drawString("游戏结束", titleX - 1, titleY - 1, 1 | 16);

            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            game.gameScreen.drawMenuItem(graphics, "重新开始", 88, 70, 1 | 16, menuSelection == 0);
            game.gameScreen.drawMenuItem(graphics, "读取游戏", 88, 90, 1 | 16, menuSelection == 1);
            game.gameScreen.drawMenuItem(graphics, "退出到菜单", 88, 110, 1 | 16, menuSelection == 2);
            game.gameScreen.drawLeftSoftKey(graphics, "选择");

            graphics.setClip(17, 57 + menuSelection * 20, frameWidths[0], spriteHeights[0]);
            graphics.drawImage(sprites[0], 17, 57 + menuSelection * 20 - animFrames[0][1][menuAnimTick >> 2] * spriteHeights[0], 20);
        } else if (15 == phase) {
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(game.gameScreen.backBuffer, 0, 0, 0);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int titleX = 88;
            byte titleY = 17;

            graphics.setColor(0);
            graphics.drawString("保存游戏", titleX, titleY, 1 | 16);
            graphics.setColor(16776977);
            graphics.drawString("保存游戏", titleX - 1, titleY - 1, 1 | 16);
            game.gameScreen.drawSlotEntry(graphics, (byte) 0, 32, 56, 0, menuSelection == 0);
            game.gameScreen.drawSlotEntry(graphics, (byte) 1, 32, 96, 0, menuSelection == 1);
            game.gameScreen.drawSlotEntry(graphics, (byte) 2, 32, 136, 0, menuSelection == 2);
            game.gameScreen.drawReturnLabelLow(graphics);
            game.gameScreen.drawLeftSoftKey(graphics, "选择");
            drawSelectionMarker(graphics, menuSelection);
            // The cursor is drawn only for the three slot rows; any other selection value shows no
            // cursor.
            if (menuSelection < 3) {
                graphics.setClip(8, 48 + menuSelection * 40, frameWidths[0], spriteHeights[0]);
                graphics.drawImage(sprites[0], 8, 48 + menuSelection * 40 - animFrames[0][1][menuAnimTick >> 2] * spriteHeights[0], 20);
            }
        } else if (25 == phase || 26 == phase) {
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(game.gameScreen.backBuffer, 0, 0, 0);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int titleX = 88;
            byte titleY = 17;

            graphics.setColor(0);
            graphics.drawString("读取游戏", titleX, titleY, 1 | 16);
            graphics.setColor(16776977);
            graphics.drawString("读取游戏", titleX - 1, titleY - 1, 1 | 16);

            game.gameScreen.drawSlotEntry(graphics, (byte) 0, 32, 56, 0, menuSelection == 0);
            game.gameScreen.drawSlotEntry(graphics, (byte) 1, 32, 96, 0, menuSelection == 1);
            game.gameScreen.drawSlotEntry(graphics, (byte) 2, 32, 136, 0, menuSelection == 2);
            game.gameScreen.drawLeftSoftKey(graphics, "选择");
            game.gameScreen.drawReturnLabelLow(graphics);
            drawSelectionMarker(graphics, menuSelection);
            if (menuSelection < 3) {
                graphics.setClip(8, 44 + menuSelection * 40, frameWidths[0], spriteHeights[0]);
                graphics.drawImage(sprites[0], 8, 44 + menuSelection * 40 - animFrames[0][1][menuAnimTick >> 2] * spriteHeights[0], 20);
            }
        } else if (16 == phase) {
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(game.gameScreen.backBuffer, 0, 0, 0);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int titleX = 88;
            byte titleY = 48;

            graphics.setColor(0);
            // selectedSlot is 0-based and is shown 1-based.
            graphics.drawString("覆盖记录 " + (selectedSlot + 1), titleX + 1, titleY + 1, 1 | 16);
            graphics.setColor(16776977);
            graphics.drawString("覆盖记录 " + (selectedSlot + 1), titleX, titleY, 1 | 16);


            game.gameScreen.drawMenuItem(graphics, "否", 48, 120, 1 | 16, menuSelection == 0);
            game.gameScreen.drawMenuItem(graphics, "是", 128, 120, 1 | 16, menuSelection == 1);
            game.gameScreen.drawLeftSoftKey(graphics, "选择");
            game.gameScreen.drawReturnLabelLow(graphics);

            // The cursor moves 76 px between the two choices: x 17 for the first and 93 for the
            // second.
            graphics.setClip(17 + menuSelection * 76, 107, frameWidths[0], spriteHeights[0]);
            graphics.drawImage(sprites[0], 17 + menuSelection * 76, 107 - animFrames[0][1][menuAnimTick >> 2] * spriteHeights[0], 20);
        } else if (24 == phase || 27 == phase) {
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(game.gameScreen.backBuffer, 0, 0, 0);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int titleX = 88;
            byte titleY = 28;

            graphics.setColor(0);
            graphics.drawString("当然数据", titleX + 1, titleY + 1, 1 | 16);
            graphics.setColor(16776977);
            graphics.drawString("当然数据", titleX, titleY, 1 | 16);

            titleY = 48;

            graphics.setColor(0);
            graphics.drawString("将丢失!", titleX + 1, titleY + 1, 1 | 16);
            graphics.setColor(16776977);
            graphics.drawString("将丢失!", titleX, titleY, 1 | 16);

            game.gameScreen.drawMenuItem(graphics, "否", 48, 120, 1 | 16, menuSelection == 0);
            game.gameScreen.drawMenuItem(graphics, "是", 128, 120, 1 | 16, menuSelection == 1);

            game.gameScreen.drawLeftSoftKey(graphics, "选择");
            game.gameScreen.drawReturnLabelLow(graphics);
            graphics.setClip(17 + menuSelection * 76, 107, frameWidths[0], spriteHeights[0]);
            graphics.drawImage(sprites[0], 17 + menuSelection * 76, 107 - animFrames[0][1][menuAnimTick >> 2] * spriteHeights[0], 20);
        } else if (phase == 13) {
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(game.gameScreen.backBuffer, 0, 0, 0);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int titleX = 88;
            byte titleY = 48;

            graphics.setColor(0);
            graphics.drawString("准备好了吗", titleX + 1, titleY + 1, 1 | 16);
            graphics.setColor(16776977);
            graphics.drawString("准备好了吗", titleX, titleY, 1 | 16);

            graphics.setColor(0);
            graphics.drawString("要退出?", titleX + 1, 64 + 1, 1 | 16);
            graphics.setColor(16776977);
            graphics.drawString("要退出?", titleX, 64, 1 | 16);
            game.gameScreen.drawMenuItem(graphics, "否", 48, 120, 1 | 16, menuSelection == 0);
            game.gameScreen.drawMenuItem(graphics, "是", 128, 120, 1 | 16, menuSelection == 1);

            game.gameScreen.drawReturnLabelLow(graphics);
            game.gameScreen.drawLeftSoftKey(graphics, "选择");
            graphics.setClip(17 + menuSelection * 76, 107, frameWidths[0], spriteHeights[0]);
            graphics.drawImage(sprites[0], 17 + menuSelection * 76, 107 - animFrames[0][1][menuAnimTick >> 2] * spriteHeights[0], 20);
        } else if (phase == 11) {
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(game.gameScreen.backBuffer, 0, 0, 0);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int titleX = 89;
            byte titleY = 49;

            graphics.setColor(0);
            graphics.drawString("保存成功", titleX, titleY, 1 | 16);
            graphics.setColor(16776977);
            graphics.drawString("保存成功", titleX - 1, titleY - 1, 1 | 16);
            game.gameScreen.drawLeftSoftKey(graphics, "选择");
        } else {
            // In the game view, blocks, overlays and actors are drawn only where a marked cell is
            // involved. Layer order is back to front: blocks, overlays, the draw list, markers,
            // board, foreground.
            drawDirtyTiles(graphics);
            // There are twenty block slots. Slots with type -1 or 99 to 103 are not drawn here.
            for (int i = 0; i < 20; i++)
                if (cellKinds[i] != -1 && cellKinds[i] != 99 && cellKinds[i] != 103 && cellKinds[i] != 102 && cellKinds[i] != 101 && cellKinds[i] != 100)
                    if (hasMarkedCell(cellColumns[i], cellRows[i], 1, 1)) {
                        if (cellKinds[i] == 0 || cellKinds[i] == 2 || cellKinds[i] == 3) {
                            // Types 0, 2 and 3 clip to the whole 176 px wide strip of their row.
                            // Their frames are 18 px tall, stacked vertically.
                            graphics.setClip(0, cellRows[i] * cellHeight + originY, 176, cellHeight);
                            graphics.drawImage(exitImages[cellKinds[i]], cellColumns[i] * cellWidth + originX, cellRows[i] * cellHeight - cellLevels[i] * cellHeight + originY, 0);
                        } else if (cellKinds[i] == 1 && visibility[cellColumns[i]][cellRows[i]] == 1) {
                            graphics.setClip(cellColumns[i] * cellWidth + originX, cellRows[i] * cellHeight + originY - 7, cellWidth, 25);
                            graphics.drawImage(exitImages[cellKinds[i]], cellColumns[i] * cellWidth + originX, cellRows[i] * cellHeight - 7 - cellLevels[i] * 25 + originY, 0);
                        }
                    }
            // Overlays are drawn from index 15 down to 0, so lower indices end up on top. A frame
            // of -1 marks an empty slot.
            for (int i = 15; i >= 0; i--)
                if (pickupKinds[i] != -1 && hasMarkedCell(pickupX[i], pickupY[i], 1, 1)) {
                    graphics.setClip(pickupX[i] * cellWidth + originX, pickupY[i] * cellHeight + originY, cellWidth, cellHeight);
                    // Overlay frames are stacked vertically, cellHeight pixels each; frame 3 draws
                    // the image 54 px higher.
                    graphics.drawImage(itemImage, pickupX[i] * cellWidth + originX, pickupY[i] * cellHeight + originY - cellHeight * pickupKinds[i], 0);
                }
            sortDrawList();
            for (int i = 0; i < drawListLength; i++) {
                if (drawListTypes[i] != emptyMarker) {
                    if (drawListTypes[i] == shotEntry) {
                        drawShot(graphics, drawListSlots[i]);
                    } else if (drawListTypes[i] == actorEntry) {
                        drawActor(graphics, drawListSlots[i], actorFlags[drawListSlots[i]]);
                    }
                }
            }
            drawMarkers(graphics);
            graphics.setClip(0, 0, 176, 208);
            particles.draw(graphics, dirtyCells);
            paintCellBackgrounds(graphics);

            // The HUD is drawn while the player stands on row 0 or 1, or once after hudDirty is
            // set, which is cleared after that draw.
            if (!hudDirty && cellY[playerIndex] != 0 && cellY[playerIndex] != 1) {
                if (main.gameMode == 1)
                    drawRaceTimer(graphics);
            } else {
                drawHud(graphics);
                hudDirty = false;
            }
            if (choicePending) {
                graphics.setClip(0, 0, 176, 208);
                graphics.drawImage(boxBuffer, 0, 141, 0);
            }

            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(0);

            graphics.fillRect(0, 216, 176, 4);
        }
    }

    private void drawActor(Graphics graphics, int index, int flags) {
        // While effect flag 0x40 is set, the player is drawn with type 8's tables and image; it is
        // set back to type 0 at the end of this method.
        if (index == playerIndex && (GameConfig.levelFlags[currentLevel] & 0x40) > 0) {
            actorKind[index] = 8;
        }
        int drawX;
        int drawY;
        // with flag 4 the tile position is derived from the fixed-point pixel position
        if ((flags & 4) > 0) {
            drawX = (actorPixelX[index] >> 8) + drawOffsetX[actorKind[index]];
            drawY = (actorPixelY[index] >> 8) + drawOffsetY[actorKind[index]];
            cellX[index] = (byte) (((actorPixelX[index] >> 8) - originX) / cellWidth);
            cellY[index] = (byte) (((actorPixelY[index] >> 8) - originY) / cellHeight);
            pixelOffsetX[index] = (short) (((actorPixelX[index] >> 8) - originX) % cellWidth << 8);
            pixelOffsetY[index] = (short) (((actorPixelY[index] >> 8) - originY) % cellHeight << 8);
        } else {
            drawX = cellX[index] * cellWidth + (pixelOffsetX[index] >> 8) + originX + drawOffsetX[actorKind[index]];
            drawY = cellY[index] * cellHeight + (pixelOffsetY[index] >> 8) + originY + drawOffsetY[actorKind[index]];
        }
        // The actor is skipped unless a cell under its footprint is marked. The footprint starts
        // footprintUp/footprintLeft cells above and left of its tile, and grows by one cell along any
        // axis whose sub-tile offset is nonzero, because the sprite then straddles two cells.
        // Example: type 0 on row 5 with pixelOffsetY 0 covers rows 4 and 5.
        if (!hasMarkedCell(cellX[index] - footprintLeft[actorKind[index]], cellY[index] - footprintUp[actorKind[index]],
                footprintWidth[actorKind[index]] + (pixelOffsetX[index] >> 8 == 0 ? 0 : 1),
                footprintHeight[actorKind[index]] + (pixelOffsetY[index] >> 8 == 0 ? 0 : 1))) {
            return;
        }
        // This footprint must match the one tested above; change both together.
        markCells(cellX[index] - footprintLeft[actorKind[index]], cellY[index] - footprintUp[actorKind[index]],
                footprintWidth[actorKind[index]] + (pixelOffsetX[index] >> 8 == 0 ? 0 : 1),
                footprintHeight[actorKind[index]] + (pixelOffsetY[index] >> 8 == 0 ? 0 : 1));
        graphics.setClip(drawX, drawY, frameWidths[actorKind[index]], spriteHeights[actorKind[index]]);
        if (animTransforms[actorKind[index]][actorFrames[index]][animSteps[index]] == 0) {
            // Flag 1 draws the sprite itself; without it only the shadow is drawn. Bit 2 of
            // actorFlags suppresses the shadow. Otherwise the shadow shows whenever actionTimers is
            // 30 or more, and below 30 only on odd values, so it flickers. A negative odd value
            // gives a remainder of -1 in Java, so it hides the shadow.
            if ((flags & 1) > 0) {
                // Shifting the strip up by row * frameHeight brings the wanted row inside the clip
                // set above; for type 0, row 3 is drawn 96 px higher. Anchor 20 is TOP|LEFT.
                graphics.drawImage(sprites[actorKind[index]], drawX,
                        drawY - animFrames[actorKind[index]][actorFrames[index]][animSteps[index]] * spriteHeights[actorKind[index]], 20);
            } else if ((actorFlags[index] & 2) <= 0
                    && (actionTimers[index] >= 30 || actionTimers[index] < 30 && actionTimers[index] % 2 == 1)) {
                // The shadow is drawn 4 px left of and 7 px below the frame origin.
                graphics.drawImage(shadowImage, drawX - 4, drawY + 7, 20);
            }
        } else if ((flags & 1) > 0) {
            if (offscreenDrawing) {
                drawRotatedTile(graphics, index, drawX, drawY);
            } else {
                drawTransformed(graphics, index, drawX, drawY);
            }
        } else if ((actorFlags[index] & 2) <= 0
                && (actionTimers[index] >= 30 || actionTimers[index] < 30 && actionTimers[index] % 2 == 1)) {
            graphics.drawImage(shadowImage, drawX - 4, drawY + 7, 20);
        }
        if (index == playerIndex && (GameConfig.levelFlags[currentLevel] & 0x40) > 0) {
            actorKind[index] = 0;
        }
    }

    // draws the current frame rotated or flipped via the Nokia DirectGraphics API
    private void drawTransformed(Graphics graphics, int index, int x, int y) {
        // Transform codes 1 to 3 rotate by 90, 180 and 270 degrees. Codes 4 and 5 pass
        // DirectGraphics.FLIP_VERTICAL (16384) and FLIP_HORIZONTAL (8192). Any other code draws
        // nothing.
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        switch (animTransforms[actorKind[index]][actorFrames[index]][animSteps[index]]) {
            case 1:
                directGraphics.drawImage(sprites[actorKind[index]], x,
                        y - animFrames[actorKind[index]][actorFrames[index]][animSteps[index]] * spriteHeights[actorKind[index]], 20, 90);
                return;
            case 2:
                directGraphics.drawImage(sprites[actorKind[index]], x,
                        y - animFrames[actorKind[index]][actorFrames[index]][animSteps[index]] * spriteHeights[actorKind[index]], 20, 180);
                return;
            case 3:
                directGraphics.drawImage(sprites[actorKind[index]], x,
                        y - animFrames[actorKind[index]][actorFrames[index]][animSteps[index]] * spriteHeights[actorKind[index]], 20, 270);
                return;
            case 4:
                directGraphics.drawImage(sprites[actorKind[index]], x,
                        y - animFrames[actorKind[index]][actorFrames[index]][animSteps[index]] * spriteHeights[actorKind[index]], 20, DirectGraphics.FLIP_VERTICAL);
                return;
            case 5:
                directGraphics.drawImage(sprites[actorKind[index]], x,
                        y - animFrames[actorKind[index]][actorFrames[index]][animSteps[index]] * spriteHeights[actorKind[index]], 20, DirectGraphics.FLIP_HORIZONTAL);
                break;
            default:
                break;
        }
    }

//<editor-fold defaultstate="collapsed" desc=" Painting ">
    private void drawRotatedTile(Graphics g, int idx, int x, int y)
    {
        byte anchor = 20;
        // The effect value picks the DirectGraphics transform: 1 to 3 rotate by 90, 180 or 270
        // degrees, 4 flips vertically (0x4000) and 5 flips horizontally (0x2000). Any other value
        // draws nothing. Anchor 20 is TOP | LEFT.
        switch (animTransforms[actorKind[idx]][actorFrames[idx]][animSteps[idx]])
        {
        case 1:
            drawImageSlice(g, sprites[actorKind[idx]], animFrames[actorKind[idx]][actorFrames[idx]][animSteps[idx]], spriteHeights[actorKind[idx]], x, y, anchor, 90);
            break;
        case 2:
            drawImageSlice(g, sprites[actorKind[idx]], animFrames[actorKind[idx]][actorFrames[idx]][animSteps[idx]], spriteHeights[actorKind[idx]], x, y, anchor, 180);
            break;
        case 3:
            drawImageSlice(g, sprites[actorKind[idx]], animFrames[actorKind[idx]][actorFrames[idx]][animSteps[idx]], spriteHeights[actorKind[idx]], x, y, anchor, 270);
            break;
        case 4:
            drawImageSlice(g, sprites[actorKind[idx]], animFrames[actorKind[idx]][actorFrames[idx]][animSteps[idx]], spriteHeights[actorKind[idx]], x, y, anchor, DirectGraphics.FLIP_VERTICAL);
            break;
        case 5:
            drawImageSlice(g, sprites[actorKind[idx]], animFrames[actorKind[idx]][actorFrames[idx]][animSteps[idx]], spriteHeights[actorKind[idx]], x, y, anchor, DirectGraphics.FLIP_HORIZONTAL);
            break;
        default:
            break;
        }
    }

    // copies one frame of a vertical strip into a new image, then draws it
    private void drawImageSlice(Graphics g, Image srcImg, int srcFrameIndex, int height, int x, int y, int anchor, int transform)
    {
        // The new image is filled with ARGB 0, which is fully transparent. The strip is drawn
        // shifted up by index × height, so frame 2 of an 18-pixel strip is drawn at y = -36 and
        // lands at y = 0. The copy is untransformed; the final draw applies the transform to the
        // frame alone.
        Image srcFrame = DirectUtils.createImage(srcImg.getWidth(), height, 0);
        DirectGraphics dgSource = DirectUtils.getDirectGraphics(srcFrame.getGraphics());
        dgSource.drawImage(srcImg, 0, -srcFrameIndex * height, 0, 0);
        DirectUtils.getDirectGraphics(g).drawImage(srcFrame, x, y, anchor, transform);
        // A new image is allocated on every call, and a collection is requested each time.
        System.gc();
    }

    private void captureMenuBackdrop()
    {
        Graphics g = game.gameScreen.backBuffer.getGraphics();
        markCells(0, 0, 9, 11);
        hudDirty = true;
        needsClear = true;
        keepDirtyMarks = true;
        updateVisibility();
        refreshCellMarks();
        // While this is set, drawShot draws kind 0 items through drawImageSlice; it is reset once
        // painting ends.
        offscreenDrawing = true;
        paint(g);
        offscreenDrawing = false;
        // Alpha 0x7A (122 of 255) darkens the whole 176 × 208 screen by about half, over the board
        // just painted into the back buffer.
        DirectUtils.getDirectGraphics(g).fillPolygon(new int[]{0, 176, 176, 0}, 0, new int[]{0, 0, 208, 208}, 0, 4, 0x7A000000);
    }

    private void drawDirtyTiles(Graphics g)
    {
        int y = originY;
        int i = 0;
        int j;
        while (i < 11)
        {
            j = 0;
            int x = originX;
            while (j < 9)
            {
                if (dirtyCells[j][i] != 0)
                {
                    g.setClip(x, y, cellWidth, cellHeight);
                    if (visibility[j][i] != 0)
                    {
                        // Tiles lie in one vertical strip of 18-pixel rows; shifting by tile
                        // number × 18 under a one-cell clip shows one tile, so tile 9 is drawn 162
                        // pixels up. blockImageIndexValue starts at -1 and must be set before this
                        // runs.
                        g.drawImage(blockImages[blockImageIndexValue], x, y - roomTiles[j][i] * cellHeight, 0);
                    }
                }
                j++;
                x += cellWidth;
            }
            i++;
            y += cellHeight;
        }
    }

    private void paintCellBackgrounds(Graphics g)
    {
        g.setColor(0x000000);
        g.setClip(0, 0, 176, 208);
        int y = originY;
        int i = 0;
        int j;
        while (i < 11)
        {
            j = 0;
            int x = originX;
            while (j < 9)
            {
                if (dirtyCells[j][i] != 0 && visibility[j][i] != 1)
                {
                    switch (visibility[j][i])
                    {
                    case 0:
                        g.fillRect(x, y, cellWidth, cellHeight);
                        break;
                    case 2:
                        // Kinds 2 to 5 are bar end cells. Only the part on one side of the
                        // player's sub-cell offset is filled. An offset of 0x0B00 fills the left
                        // 11 of 22 pixels for kind 2 and the right 11 for kind 3.
                        g.fillRect(x, y, pixelOffsetX[playerIndex] >> 8, cellHeight);
                        break;
                    case 3:
                        g.fillRect(x + (pixelOffsetX[playerIndex] >> 8), y, cellWidth - (pixelOffsetX[playerIndex] >> 8), cellHeight);
                        break;
                    case 4:
                        g.fillRect(x, y, cellWidth, pixelOffsetY[playerIndex] >> 8);
                        break;
                    case 5:
                        g.fillRect(x, y + (pixelOffsetY[playerIndex] >> 8), cellWidth, cellHeight - (pixelOffsetY[playerIndex] >> 8));
                        break;
                    default:
                    }
                }
                // Every cell's mark is reset here, painted or not, so anything that reads dirtyCells for
                // this frame must run before this method.
                dirtyCells[j][i] = 0;
                j++;
                x += cellWidth;
            }
            i++;
            y += cellHeight;
        }
    }

    private void resetGrid()
    {
        markCells(0, 0, 9, 11);
        // This marks every cell and sets the kind for the mode: 1, shown, in mode 0, and 0,
        // painted black, otherwise.
        for (byte x = 0; x < 9; x = (byte) (x + 1))
        {
            for (byte y = 0; y < 11; y = (byte) (y + 1))
            {
                if (darkRoom == 0)
                {
                    visibility[x][y] = 1;
                } else
                {
                    visibility[x][y] = 0;
                }
            }
        }
    }

    /** Sets the cell kinds; in mode 1 only the area around the player is visible. */
    public final void updateVisibility()
    {
        // Mode 0 returns before keepDirtyMarks is cleared, so in that mode the flag stays set.
        if (darkRoom == 0)
        {
            for (byte i = 0; i < 9; i = (byte) (i + 1))
            {
                for (byte j = 0; j < 11; j = (byte) (j + 1))
                {
                    visibility[i][j] = 1;
                }
            }
            return;
        } else
        {
            for (byte i = 0; i < 9; i = (byte) (i + 1))
            {
                for (byte j = 0; j < 11; j = (byte) (j + 1))
                {
                    visibility[i][j] = 0;
                    // While keepDirtyMarks is set, as captureMenuBackdrop leaves it, existing marks are kept; the
                    // flag is cleared right after.
                    if (!keepDirtyMarks)
                    {
                        dirtyCells[i][j] = 0;
                    }
                }
            }
        }
        keepDirtyMarks = false;
        if (darkRoom != 1)
        {
            return;
        }

        // While moving sideways, the bars are one cell wider and carry end caps (kinds 2 and 3),
        // so edge cells follow the player's horizontal sub-cell offset. The vertical branch uses
        // kinds 4 and 5 and the vertical offset.
        if (pixelOffsetX[playerIndex] > 0)
        {
            markBar(cellX[playerIndex] - 1, cellY[playerIndex] - 2, 4, 1, true, false);
            markBar(cellX[playerIndex] - 2, cellY[playerIndex] - 1, 6, 1, true, false);
            markBar(cellX[playerIndex] - 2, cellY[playerIndex] - 0, 6, 1, true, false);
            markBar(cellX[playerIndex] - 2, cellY[playerIndex] + 1, 6, 1, true, false);
            markBar(cellX[playerIndex] - 1, cellY[playerIndex] + 2, 4, 1, true, false);
            needsRedraw = true;
            return;
        }
        if (pixelOffsetY[playerIndex] > 0)
        {
            markBar(cellX[playerIndex] - 2, cellY[playerIndex] - 1, 1, 4, false, true);
            markBar(cellX[playerIndex] - 1, cellY[playerIndex] - 2, 1, 6, false, true);
            markBar(cellX[playerIndex] - 0, cellY[playerIndex] - 2, 1, 6, false, true);
            markBar(cellX[playerIndex] + 1, cellY[playerIndex] - 2, 1, 6, false, true);
            markBar(cellX[playerIndex] + 2, cellY[playerIndex] - 1, 1, 4, false, true);
            needsRedraw = true;
            return;
        }
        markBar(cellX[playerIndex] - 1, cellY[playerIndex] - 2, 3, 1, false, false);
        markBar(cellX[playerIndex] - 2, cellY[playerIndex] - 1, 5, 1, false, false);
        markBar(cellX[playerIndex] - 2, cellY[playerIndex] - 0, 5, 1, false, false);
        markBar(cellX[playerIndex] - 2, cellY[playerIndex] + 1, 5, 1, false, false);
        markBar(cellX[playerIndex] - 1, cellY[playerIndex] + 2, 3, 1, false, false);
        // The five cells just outside the shape on one side are only marked and keep kind 0, so
        // they are painted black. playerMoveDir is reset to -1 below, so this happens once per
        // setting.
        switch (playerMoveDir)
        {
        case 0:
            markCells(cellX[playerIndex] - 2, cellY[playerIndex] + 2, 1, 1);
            markCells(cellX[playerIndex] - 1, cellY[playerIndex] + 3, 1, 1);
            markCells(cellX[playerIndex] - 0, cellY[playerIndex] + 3, 1, 1);
            markCells(cellX[playerIndex] + 1, cellY[playerIndex] + 3, 1, 1);
            markCells(cellX[playerIndex] + 2, cellY[playerIndex] + 2, 1, 1);
            needsRedraw = true;
            break;
        case 1:
            markCells(cellX[playerIndex] - 2, cellY[playerIndex] - 2, 1, 1);
            markCells(cellX[playerIndex] - 1, cellY[playerIndex] - 3, 1, 1);
            markCells(cellX[playerIndex] - 0, cellY[playerIndex] - 3, 1, 1);
            markCells(cellX[playerIndex] + 1, cellY[playerIndex] - 3, 1, 1);
            markCells(cellX[playerIndex] + 2, cellY[playerIndex] - 2, 1, 1);
            needsRedraw = true;
            break;
        case 2:
            markCells(cellX[playerIndex] - 2, cellY[playerIndex] - 2, 1, 1);
            markCells(cellX[playerIndex] - 3, cellY[playerIndex] - 1, 1, 1);
            markCells(cellX[playerIndex] - 3, cellY[playerIndex] - 0, 1, 1);
            markCells(cellX[playerIndex] - 3, cellY[playerIndex] + 1, 1, 1);
            markCells(cellX[playerIndex] - 2, cellY[playerIndex] + 2, 1, 1);
            needsRedraw = true;
            break;
        case 3:
            markCells(cellX[playerIndex] + 2, cellY[playerIndex] - 2, 1, 1);
            markCells(cellX[playerIndex] + 3, cellY[playerIndex] - 1, 1, 1);
            markCells(cellX[playerIndex] + 3, cellY[playerIndex] - 0, 1, 1);
            markCells(cellX[playerIndex] + 3, cellY[playerIndex] + 1, 1, 1);
            markCells(cellX[playerIndex] + 2, cellY[playerIndex] + 2, 1, 1);
            needsRedraw = true;
            break;
        }
        playerMoveDir = -1;
    }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc=" Countdowns ">
    private void updateFirstCountdown(Graphics g)
    {
        // Pre-decrement: with countdown at 18, the screen is blanked on 17 calls and the reset
        // happens on the 18th. Once the value is at or below zero, every further call repeats the
        // reset.
        if (--countdown > 0)
        {
            g.setColor(0x000000);
            g.setClip(0, 0, 176, 208);
            g.fillRect(0, 0, 176, 208);
            return;
        }
        markCells(0, 0, 9, 11);
        hudDirty = true;
        needsClear = true;
        phase = 0;
        stepIntoRoom();
    }

    private void updateSecondCountdown(Graphics g)
    {
        if (--countdown > 0)
        {
            g.setColor(0x000000);
            g.setClip(0, 0, 176, 208);
            g.fillRect(0, 0, 176, 208);
            return;
        }
        markCells(0, 0, 9, 11);
        hudDirty = true;
        needsClear = true;
        phase = 0;
        settleAfterPassage();
    }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc=" Private methods - Grid ">
    private void markCells(int x1, int y1, int w, int h)
    {
        if (y1 + h > 11)
        {
            h = 11 - y1;
        }
        if (x1 + w > 9)
        {
            w = 9 - x1;
        }
        // Requests are clipped to the 9 × 11 grid on all sides. x1 = -2 with w = 5 marks columns 0
        // to 2, and x1 = 7 with w = 4 marks columns 7 and 8.
        for (int row = (y1 > 0 ? y1 : 0); row < y1 + h; row++)
        {
            for (int col = (x1 > 0 ? x1 : 0); col < x1 + w; col++)
            {
                dirtyCells[col][row] = 1;
            }
        }
    }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc=" Private methods - Grid ">
    private boolean hasMarkedCell(int x1, int y1, int w, int h)
    {
        if (y1 + h > 11)
        {
            h = 11 - y1;
        }
        if (x1 + w > 9)
        {
            w = 9 - x1;
        }
        for (int row = (y1 > 0 ? y1 : 0); row < y1 + h; row++)
        {
            for (int col = (x1 > 0 ? x1 : 0); col < x1 + w; col++)
            {
                if (dirtyCells[col][row] == 1)
                {
                    return true;
                }
            }
        }
        return false;
    }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc=" Private methods - Grid ">
    // end caps are placed at the unclipped bar ends
    private void markBar(int x1, int y1, int w, int h, boolean wantCapX, boolean wantCapY)
    {
        int rows = h;
        int cols = w;
        if (y1 + h > 11)
        {
            rows = 11 - y1;
        }
        if (x1 + w > 9)
        {
            cols = 9 - x1;
        }
        for (int row = (y1 > 0 ? y1 : 0); row < y1 + rows; row++)
        {
            for (int col = (x1 > 0 ? x1 : 0); col < x1 + cols; col++)
            {
                dirtyCells[col][row] = 1;
                visibility[col][row] = 1;
                // Caps are compared with the unclipped ends, so an end outside the grid gets no
                // cap. With x1 = -2 and w = 6, columns 0 to 3 are covered, and only column 3 gets
                // a cap. The row checks come second, so the vertical cap wins in a corner cell.
                if (wantCapX && col == x1)
                {
                    visibility[col][row] = 2;
                } else if (wantCapX && col == x1 + w - 1)
                {
                    visibility[col][row] = 3;
                }
                if (wantCapY && row == y1)
                {
                    visibility[col][row] = 4;
                } else if (wantCapY && row == y1 + h - 1)
                {
                    visibility[col][row] = 5;
                }

            }
        }
    }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc=" Private methods - Items ">
    private void addShot(byte kind, short x, short y, byte owner)
    {
        // Free slots have kind -1 and are searched from the top. When none is free, or kind is not
        // 0 or 1, nothing is stored. owner is an actor index; for actor kinds 2 and 3, shotRows
        // becomes 1, which drawShot uses to pick the second 9-pixel row of the image.
        for (int i = shotCapacity - 1; i >= 0; i--)
        {
            if (shotKinds[i] == -1)
            {
                switch (kind)
                {
                case 0:
                case 1:
                    shotKinds[i] = kind;
                    shotX[i] = x;
                    shotY[i] = y;

                    shotOwners[i] = owner;
                    if (actorKind[shotOwners[i]] == 2 || actorKind[shotOwners[i]] == 3)
                    {
                        shotRows[i] = 1;
                    } else
                    {
                        shotRows[i] = 0;
                    }

                    return;
                default:
                    return;
                }
            }
        }
    }

    // tile 104 becomes tile 9; some tiles directly above it turn into tile 22
    private void clearTileAt(int x, int y)
    {
        if (roomTiles[x][y] == 104)
        {
            clearFlag(currentLevel, x, y);
            roomTiles[x][y] = 9;
            // Only the cell directly above, when inside the grid, can change to tile 22, and it is
            // marked.
            if (--y >= 0 && (roomTiles[x][y] == 10 || roomTiles[x][y] == 15 || roomTiles[x][y] == 21 || roomTiles[x][y] == 30 || roomTiles[x][y] == 31))
            {
                roomTiles[x][y] = 22;
                dirtyCells[x][y] = 1;
            }
        }
    }

    private int findCollidingShot(int i)
    {
        for (int j = shotCapacity - 1; j >= 0; j--)
        {
            if (j != i && shotKinds[j] != -1)
            {
                // The overlap test uses half a cell on each axis, under 11 pixels apart
                // horizontally and under 9 vertically. It returns the highest matching index, or
                // -1.
                if (abs(shotX[i] - shotX[j]) < cellWidth >> 1 && abs(shotY[i] - shotY[j]) < cellHeight >> 1)
                {
                    return j;
                }
            }
        }
        return -1;
    }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc=" Private methods - Items ">
    private void moveShot(int i, boolean left)
    {
        needsRedraw = true;
        int x0 = shotX[i] / cellWidth;
        int y0 = shotY[i] / cellHeight;
        int y1 = shotY[i] - y0 * cellHeight;
        int x1 = left ? x0 : x0 + 1;
        // The cells under the item are marked before it moves, so the old position is repainted.
        // That is two columns, and a second row when its offset inside the row is over 7.
        dirtyCells[x0][y0] = 1;
        if (x0 < 8)
        {
            dirtyCells[x0 + 1][y0] = 1;
        }
        if (y0 < 10 && y1 > 7)
        {
            dirtyCells[x0][y0 + 1] = 1;
            if (x0 < 8)
            {
                dirtyCells[x0 + 1][y0 + 1] = 1;
            }
        }
        // Items are dropped past the left edge, past boundsRight, or when the next column is
        // outside the 9-column grid.
        if (left && shotX[i] < originX || !left && (shotX[i] >= boundsRight || x0 + 1 >= 9))
        {
            shotKinds[i] = -1;
        } else if (!isOpenTile(x1, y0))
        {
            shotKinds[i] = -1;
            particles.spawn((byte) 3, (x0 + 1) * cellWidth + originX - 1, shotY[i] + 17, left ? 2 : 3, (byte) 11);
            clearTileAt(x1, y0);
        } else if (y1 > 7 && !isOpenTile(x1, y0 + 1))
        {
            shotKinds[i] = -1;
            particles.spawn((byte) 3, (x0 + 1) * cellWidth + originX - 1, shotY[i] + 17, left ? 2 : 3, (byte) 11);
            clearTileAt(x1, y0 + 1);
        } else
        {
            shotX[i] += left ? -6 : 6;
        }
        // A trail particle is spawned on about half the steps, chosen by the low bit of a random
        // int.
        if ((random.nextInt() & 1) == 0)
        {
            particles.addParticle(shotTrailEmitter, shotX[i] + 10, shotY[i] + 17, shotY[i] + 21, (byte) 11);
        }
        int other;
        // An item removed above no longer collides.
        if (shotKinds[i] != -1 && (other = findCollidingShot(i)) != -1)
        {
            // moveShots walks indices downward, so an item with a lower index has not moved yet
            // this pass, and once removed here it will never mark its own cells. Its cells are
            // marked here so the spot it leaves gets repainted; items with a higher index have
            // already marked theirs.
            if (other < i)
            {
                int x2 = shotX[other] / cellWidth;
                int y2 = shotY[other] / cellHeight;
                dirtyCells[x2][y2] = 1;
                if (x2 < 8)
                {
                    dirtyCells[x2 + 1][y2] = 1;
                }
                if (y2 < 10 && shotY[other] - y2 * cellHeight > 0)
                {
                    dirtyCells[x2][y2 + 1] = 1;
                    if (x2 < 8)
                    {
                        dirtyCells[x2 + 1][y2 + 1] = 1;
                    }
                }
            }
            shotKinds[i] = -1;
            shotKinds[other] = -1;
            // The + binds before >>, so this is the pair's midpoint plus half a cell. With shotX
            // 40 and 46 it gives ((6 + 22) >> 1) + 40 = 54.
            particles.spawn((byte) 0, (shotX[other] - shotX[i] + cellWidth >> 1) + shotX[i], (shotY[other] - shotY[i] + cellHeight >> 1) + shotY[i], 0, (byte) 11);
            game.playTrack(3, false);
        }
    }

    /**
     * The downward order is relied on by moveShot's collision handling.
     */
    private void moveShots()
    {
        for (int i = shotCapacity - 1; i >= 0; i--)
        {
            switch (shotKinds[i])
            {
            case 0:
                moveShot(i, true);
                break;
            case 1:
                moveShot(i, false);
                break;
            default:
            }
        }
    }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc=" Painting - Items ">
    private void drawShot(Graphics g, int i)
    {
        if (shotKinds[i] == -1)
        {
            return;
        }
        int y0 = shotY[i] / cellHeight;
        int y1 = shotY[i] - y0 * cellHeight;
        switch (shotKinds[i])
        {
        case 0:
            // An item spans two columns and may straddle two rows. It is drawn only if one of
            // those cells is marked, and then all of them are marked.
            if (!hasMarkedCell(shotX[i] / cellWidth, y0, 2, (y1 > 7) ? 2 : 1))
            {
                return;
            }
            markCells(shotX[i] / cellWidth, y0, 2, (y1 > 7) ? 2 : 1);
            if (offscreenDrawing)
            {
                // Kind 0 is mirrored with the horizontal flip (0x2000), while kind 1 is drawn
                // unflipped. The image is shifted up by shotRows × 9 to pick its row.
                drawImageSlice(g, shotImages[0], 0, shotImages[0].getHeight() / 3, shotX[i] + originX, shotY[i] + originY - shotRows[i] * 9, 20, DirectGraphics.FLIP_HORIZONTAL);
            } else
            {
                DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                g.setClip(shotX[i] + originX, shotY[i] + originY, 19, 9);
                dg.drawImage(shotImages[0], shotX[i] + originX, shotY[i] + originY - shotRows[i] * 9, 20, DirectGraphics.FLIP_HORIZONTAL);
            }
            break;
        case 1:
            if (!hasMarkedCell(shotX[i] / cellWidth, y0, 2, (y1 > 7) ? 2 : 1))
            {
                return;
            }
            markCells(shotX[i] / cellWidth, y0, 2, (y1 > 7) ? 2 : 1);
            g.setClip(shotX[i] + originX, shotY[i] + originY, 19, 9);
            g.drawImage(shotImages[0], shotX[i] + originX, shotY[i] + originY - shotRows[i] * 9, 20);
            break;
        default:
        }
    }

    // sorts the draw list by depth
    private void sortDrawList()
    {
        // collects items and actors into one draw list
        for (int i = drawListLength - 1; i >= 0; i--)
        {
            // drawListTypes holds the entry type (emptyMarker, shotEntry for items,
            // actorEntry for actors), drawListSlots holds the index, and drawListKeys holds the
            // sort key.
            drawListSlots[i] = 0;
            drawListKeys[i] = 0;
            drawListTypes[i] = emptyMarker;
        }
        for (int i = shotCapacity - 1; i >= 0; i--)
        {
            if (shotKinds[i] != -1)
            {
                for (int j = drawListLength - 1; j >= 0; j--)
                {
                    if (drawListTypes[j] == emptyMarker)
                    {
                        drawListTypes[j] = shotEntry;
                        drawListSlots[j] = (byte) i;
                        switch (shotKinds[i])
                        {
                        case 0:
                        case 1:
                            drawListKeys[j] = shotY[i];
                            break;
                        default:
                        }
                        break;
                    }
                }
            }
        }
        for (int i = entityCapacity - 1; i >= 0; i--)
        {
            if (actorKind[i] != -1 && actorKind[i] != -2)
            {
                for (int j = drawListLength - 1; j >= 0; j--)
                {
                    if (drawListTypes[j] == emptyMarker)
                    {
                        drawListTypes[j] = actorEntry;
                        drawListSlots[j] = (byte) i;
                        if ((actorFlags[i] & 4) > 0)
                        {
                            // 210 is larger than any row key, since the board is 11 × 18 = 198
                            // pixels tall, so flagged actors sort to the end.
                            drawListKeys[j] = 210; // drawn last
                        } else
                        {
                            // The key is the actor's pixel row: cell row × 18 plus the offset
                            // without its 8 fractional bits. Row 3 with offset 0x0500 gives 54 + 5
                            // = 59.
                            drawListKeys[j] = (short) (cellY[i] * cellHeight + (pixelOffsetY[i] >> 8));
                        }
                        break;
                    }
                }
            }
        }
        // This sorts on drawListKeys in ascending order, so entries higher up the board are drawn
        // first and overlapped by lower ones. Slots were filled from the top index down, so
        // occupied entries form one block at the high end, and empty slots are skipped.
        for (int i = drawListLength - 1; i >= 0; i--)
        {
            if (drawListTypes[i] != emptyMarker && drawListTypes[i] != -2)
            {
                for (int j = i; j >= 0; j--)
                {
                    if (drawListTypes[j] != emptyMarker && drawListTypes[j] != -2)
                    {
                        if (drawListKeys[i] < drawListKeys[j])
                        {
                            short swap = drawListKeys[i];
                            drawListKeys[i] = drawListKeys[j];
                            drawListKeys[j] = swap;
                            swap = drawListTypes[i];
                            drawListTypes[i] = drawListTypes[j];
                            drawListTypes[j] = (byte) swap;
                            swap = drawListSlots[i];
                            drawListSlots[i] = drawListSlots[j];
                            drawListSlots[j] = (byte) swap;
                        }
                    }
                }
            }
        }
    }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc=" Private methods - Effect ">
    private void addPickup(int x, int y, int type)
    {
        // There is a fixed pool of 16 slots, and a new effect is dropped when all are in use. x
        // and y are stored as bytes, so values outside -128 to 127 wrap.
        for (int i = 15; i >= 0; i--)
        {
            if (pickupKinds[i] == -1)
            {
                pickupKinds[i] = (byte) type;
                pickupX[i] = (byte) x;
                pickupY[i] = (byte) y;
                return;
            }
        }
    }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc=" Private methods - Score ">
    private void updateHighScores()
    {
        int[] scores = {0, 0, 0, 0, 0};
        game.readHighScores(scores);
        int i;
        // Scores are kept in descending order. A score equal to a stored one is not added again,
        // and one not above the fifth entry is ignored. {90,70,50,30,10} with 60 gives
        // {90,70,60,50,30}.
        for (i = 0; i < 5 && bankedScore <= scores[i]; i++)
        {
            if (bankedScore == scores[i])
            {
                return;
            }
        }
        if (i == 5)
        {
            return;
        }
        for (int j = 4; j > i; j--)
        {
            scores[j] = scores[j - 1];
        }
        scores[i] = bankedScore;
        game.saveHighScores(scores);
    }

    /** Stores the value if no value is set yet or if it is lower than the stored one. */
    private void setStatValue(int id, int value)
    {
        int[] statData = {0, 0, 0, 0, 0, 0, 0};
        game.readTimeRecords(statData);
        // -1 marks an unset entry, and only a lower value replaces a set one. The stats are
        // written back even when unchanged; id must be 0 to 6.
        if (statData[id] == -1 || value < statData[id])
        {
            statData[id] = value;
        }
        game.saveTimeRecords(statData);
    }
//</editor-fold>


    /**
     * Walks the 11 marker entries; an owner of -1 means the entry is unused. markerX is the
     * column and markerY the row. The result in markerDirty tells drawMarkers which markers to
     * repaint, so this must run first.
     */
    private void refreshCellMarks() {
        byte i;

        for (i = 10; i >= 0; --i) {
            if (markerTiles[i] != -1) {

                // Standing on a marker's cell forces it to be repainted.
                if (markerX[i] == cellX[playerIndex] && markerY[i] == cellY[playerIndex])
                    dirtyCells[markerX[i]][markerY[i]] = 1;

                if (dirtyCells[markerX[i]][markerY[i]] != 0) {

                    if (visibility[markerX[i]][markerY[i]] == 1)
                        dirtyCells[markerX[i]][markerY[i]] = 0;

                    // The tile above is also unmarked unless the level map holds 109 or 127 there;
                    // drawMarkers skips that same tile.
                    if (markerY[i] > 0 && levelMaps[GameConfig.levelLayouts[currentLevel]][markerX[i]][markerY[i] - 1] != 109 &&
                            levelMaps[GameConfig.levelLayouts[currentLevel]][markerX[i]][markerY[i] - 1] != 127) {
                        if (visibility[markerX[i]][markerY[i] - 1] == 1)
                            dirtyCells[markerX[i]][markerY[i] - 1] = 0;

                    }


                    // markerDirty is 1 exactly when the marker's cell was marked dirty at the time of
                    // the check.
                    markerDirty[i] = 1;
                } else {
                    markerDirty[i] = 0;
                }
            }
        }
    }


    /**
     * Repaints each flagged marker clipped to its own cell. It then repaints the tile above from
     * roomTiles and marks it dirty again unless visibility is 1 there.
     */
    private void drawMarkers(Graphics g) {
        byte i;

        for (i = 10; i >= 0; --i) {

            if (markerTiles[i] != -1) {

                if (markerDirty[i] != 0) {

                    int cellLeft = originX + markerX[i] * cellWidth;
                    int cellTop = originY + markerY[i] * cellHeight;

                    g.setClip(cellLeft, cellTop, cellWidth, cellHeight);
                    // blockImages is a vertical strip of cellHeight-tall frames, so frame n is
                    // shifted up by n * cellHeight. Frame 105 sits 1890 px up; frame 70 is used
                    // when the owner is 127.
                    g.drawImage(blockImages[blockImageIndexValue], cellLeft, cellTop - (markerTiles[i] == 127 ? 70 : 105) * cellHeight, 0);

                    if (markerY[i] > 0 && levelMaps[GameConfig.levelLayouts[currentLevel]][markerX[i]][markerY[i] - 1] != 109 &&
                            levelMaps[GameConfig.levelLayouts[currentLevel]][markerX[i]][markerY[i] - 1] != 127) {
                        g.setClip(cellLeft, cellTop - cellHeight, cellWidth, cellHeight);
                        g.drawImage(blockImages[blockImageIndexValue], cellLeft, cellTop - cellHeight - roomTiles[markerX[i]][markerY[i] - 1] * cellHeight, 0);

                        if (visibility[markerX[i]][markerY[i] - 1] != 1)
                            dirtyCells[markerX[i]][markerY[i] - 1] = 1;
                    }
                }
            }
        }
    }

    /**
     * Ticks the 20 effect slots. Kinds -1, 0 and 2 are idle, 103 is a looping tile animation and 1
     * is a spawn effect.
     */
    private void updateEffects() {
        byte i;


        for (i = 0; i < 20; ++i) {

            if (cellKinds[i] == -1 || cellKinds[i] == 2 || cellKinds[i] == 0)
                continue;
            if (cellKinds[i] == 103) {
                --slotTimers[i];

                if (slotTimers[i] < 0) {
                    // Reset to 30 and fire below 0, so one frame lasts 31 ticks.
                    slotTimers[i] = 30;

                    cellLevels[i] = (byte) (cellLevels[i] == 0 ? 1 :
                            (cellLevels[i] == 1 ? 2 :
                                    (cellLevels[i] == 2 ? 3 :
                                            (cellLevels[i] == 3 ? 4 :
                                                    (cellLevels[i] == 4 ? 5 : 0)))));

                    // Levels 0..5 map to tiles 89..94. isWalkable accepts only 89, 93 and 94, so
                    // the tile is passable only at levels 0, 4 and 5.
                    roomTiles[cellColumns[i]][cellRows[i]] = cellLevels[i] == 0 ? 89 : (
                            cellLevels[i] == 1 ? (byte) 90 :
                                    (cellLevels[i] == 2 ? (byte) 91 : (cellLevels[i] == 3 ? (byte) 92 : (cellLevels[i] == 4 ? (byte) 93 : 94)))
                    );

                    dirtyCells[cellColumns[i]][cellRows[i]] = 1;

                    needsRedraw = true;
                }
            } else if (cellKinds[i] == 1) {
                --slotTimers[i];

                if (slotTimers[i] < 0) {
                    // Reset to 2 and fire below 0, so each step lasts 3 ticks. Five steps take 15
                    // ticks, matching the 15-tick gap between reserving and filling an actor slot.
                    slotTimers[i] = 2;

                    ++cellLevels[i];

                    dirtyCells[cellColumns[i]][cellRows[i]] = 1;

                    // The cell above is repainted too, because the effect draws over it.
                    if (cellRows[i] > 0)
                        dirtyCells[cellColumns[i]][cellRows[i] - 1] = 1;


                    // Reaching level 5 frees the effect slot for findLastIndex.
                    if (cellLevels[i] == 5)
                        cellKinds[i] = -1;

                    needsRedraw = true;
                }
            }
        }
    }

    // Returns the highest index below end whose value equals target, or -1.
    private int findLastIndex(byte[] values, int end, int target) {
        int found = -1;

        for (int k = end - 1; k >= 0; --k) {
            if (values[k] == target) {
                found = k;
                break;
            }
        }

        return found;
    }

    // Advances the spawn timers of the spawner cells and brings new actors into free slots.
    private void updateSpawns() {
        byte i;

        // spawnCountdown is one countdown shared by all spawners and is decremented once per call, not
        // once per spawner.
        for (--spawnCountdown, i = 0; i < 20; ++i)
            if (spawnCountdown == 15 && (cellKinds[i] == 99 || cellKinds[i] == 101 || cellKinds[i] == 100 || cellKinds[i] == 102)) {

                // Only slot extraSlot is used here, and only while it is free. Once the first
                // spawner marks it -2, later spawners in the same pass get -1.
                // The spawner's own reservation in assignedSlot[i] is left alone.
                byte sharedSlot = actorKind[extraSlot] == -1 ? extraSlot : -1;

                if (sharedSlot != -1) {

                    game.playTone(5);

                    int freeSlot;


                    if ((freeSlot = findLastIndex(cellKinds, 20, -1)) != -1) {
                        actorKind[sharedSlot] = -2;
                        cellKinds[freeSlot] = 1;
                        slotTimers[freeSlot] = 2;
                        cellLevels[freeSlot] = 0;
                        cellColumns[freeSlot] = cellColumns[i];
                        cellRows[freeSlot] = cellRows[i];

                    }
                }
            } else if (spawnCountdown < 0 && (cellKinds[i] == 99 || cellKinds[i] == 101 || cellKinds[i] == 100 || cellKinds[i] == 102)) {
                // After this reset, the remaining spawners in the same pass see the new limit, so
                // only the first spawner reached fills the reserved slot.
                spawnCountdown = timeLimits[difficultyLevel];


                // spawnDelay restarts this spawner's own countdown from its cellLevels value.
                slotTimers[i] = spawnDelay(cellLevels[i]);

                byte slot;
                if ((slot = actorKind[extraSlot] == -2 ? extraSlot : -1) != -1) {
                    cellX[slot] = actorTargetX[slot] = cellColumns[i];
                    cellY[slot] = actorTargetY[slot] = cellRows[i];
                    animSteps[slot] = frameTicks[slot] = 0;
                    actorFrames[slot] = 1;
                    unitFlags[slot] = 0;
                    // 256 is a one-pixel offset in 8.8 fixed point.
                    pixelOffsetX[slot] = 256;
                    pixelOffsetY[slot] = 0;
                    entityTimers[slot] = 0;
                    animFrame2[slot] = actionTimers[slot] = 0;
                    enemyState[slot] = 0;
                    deathPass[slot] = actorPauseTimer[slot] = 0;
                    actorKind[slot] = 1;
                    actorStunTimer[slot] = 0;
                    chasing[slot] = 1;
                    aiType[slot] = 2;
                    modeTimer[slot] = 10;
                    speed[slot] = 1;
                    moveFlags[slot] = 1;
                    actorFlags[slot] = 1;
                    shotTimer[slot] = 2;
                }
            } else if (spawnCountdown == bonusPoints[difficultyLevel] && (cellKinds[i] == 99 || cellKinds[i] == 101 || cellKinds[i] == 100 || cellKinds[i] == 102)) {
                // Fires when the shared countdown passes 750, 500 or 300, and places an actor of
                // kind 7 at the left edge.
                slotTimers[i] = spawnDelay(cellLevels[i]);

                byte slot;
                if ((slot = actorKind[extraSlot] == -1 ? extraSlot : -1) != -1) {
                    actorPixelX[slot] = 0;
                    // The actor takes the player's row in 8.8 fixed point. For row 4 with no
                    // offset this is (4 * 18) << 8 = 18432, which is 72 px.
                    actorPixelY[slot] = (cellY[playerIndex] * cellHeight << 8) + pixelOffsetY[playerIndex];

                    animSteps[slot] = frameTicks[slot] = 0;
                    actorFrames[slot] = 1;
                    unitFlags[slot] = 0;
                    entityTimers[slot] = 0;
                    animFrame2[slot] = actionTimers[slot] = 0;
                    enemyState[slot] = 0;
                    deathPass[slot] = actorPauseTimer[slot] = 0;

                    actorKind[slot] = 7;
                    actorStunTimer[slot] = 0;

                    chasing[slot] = 1;

                    aiType[slot] = 3;

                    modeTimer[slot] = 10;
                    speed[slot] = 1;

                    actorFlags[slot] = 5;
                    owlTurnTimer[slot] = 10;
                    owlDirs[slot][0] = 1;
                    owlDirs[slot][1] = 2;
                }
            } else if (cellKinds[i] == 99) {
                --slotTimers[i];

                if (slotTimers[i] == 15) {


                    // Searches for free slots below baseCount, or below baseCount - 2 when
                    // difficultyLevel is 0. With baseCount 4 that is slots 0..3 or only 0..1.
                    assignedSlot[i] = (byte) findLastIndex(actorKind, baseCount + (difficultyLevel == 0 ? -2 : 0), -1);

                    if (assignedSlot[i] != -1) {

                        game.playTone(5);

                        int freeSlot;


                        if ((freeSlot = findLastIndex(cellKinds, 20, -1)) != -1) {
                            // Reserving with -2 keeps other spawners from taking the slot during
                            // the 15 ticks before it is filled.
                            actorKind[assignedSlot[i]] = -2;
                            cellKinds[freeSlot] = 1;
                            slotTimers[freeSlot] = 2;
                            cellLevels[freeSlot] = 0;
                            cellColumns[freeSlot] = cellColumns[i];
                            cellRows[freeSlot] = cellRows[i];

                        }
                    }
                } else {
                    // The reserved slot is filled when the countdown reaches 0, 15 ticks after
                    // reservation.
                    if (slotTimers[i] == 0) {
                        slotTimers[i] = spawnDelay(cellLevels[i]);

                        byte slot;
                        if ((slot = assignedSlot[i]) != -1) {
                            cellX[slot] = actorTargetX[slot] = cellColumns[i];
                            cellY[slot] = actorTargetY[slot] = cellRows[i];
                            animSteps[slot] = frameTicks[slot] = 0;
                            actorFrames[slot] = 1;
                            unitFlags[slot] = 0;
                            pixelOffsetX[slot] = 256;
                            pixelOffsetY[slot] = 0;
                            entityTimers[slot] = 0;
                            animFrame2[slot] = actionTimers[slot] = 0;
                            enemyState[slot] = 0;
                            deathPass[slot] = actorPauseTimer[slot] = 0;
                            actorKind[slot] = 6;
                            actorStunTimer[slot] = 0;
                            chasing[slot] = 1;
                            aiType[slot] = 1;
                            modeTimer[slot] = 10;
                            speed[slot] = 1;
                            moveFlags[slot] = 16;
                            junctionPause[slot] = 10;
                            actorFlags[slot] = 1;
                            shotTimer[slot] = 2;

                            game.playTone(5);
                        }
                    }
                }
            } else if (cellKinds[i] == 101) {
                --slotTimers[i];

                if (slotTimers[i] == 15) {

                    assignedSlot[i] = (byte) findLastIndex(actorKind, baseCount + (difficultyLevel == 0 ? -2 : 0), -1);

                    if (assignedSlot[i] != -1) {

                        game.playTone(5);

                        int freeSlot;

                        if ((freeSlot = findLastIndex(cellKinds, 20, -1)) != -1) {
                            actorKind[assignedSlot[i]] = -2;

                            cellKinds[freeSlot] = 1;
                            slotTimers[freeSlot] = 2;
                            cellLevels[freeSlot] = 0;
                            cellColumns[freeSlot] = cellColumns[i];
                            cellRows[freeSlot] = cellRows[i];

                        }
                    }
                } else if (slotTimers[i] == 0) {
                    slotTimers[i] = spawnDelay(cellLevels[i]);

                    byte slot;
                    if ((slot = assignedSlot[i]) != -1) {
                        cellX[slot] = actorTargetX[slot] = cellColumns[i];
                        cellY[slot] = actorTargetY[slot] = cellRows[i];
                        animSteps[slot] = frameTicks[slot] = 0;
                        actorFrames[slot] = 1;
                        unitFlags[slot] = 0;
                        pixelOffsetX[slot] = 256;
                        pixelOffsetY[slot] = 0;
                        entityTimers[slot] = 0;
                        animFrame2[slot] = actionTimers[slot] = 0;
                        enemyState[slot] = 0;
                        deathPass[slot] = actorPauseTimer[slot] = 0;
                        // A negative odd nextInt() gives -1 here, which still selects kind 3.
                        actorKind[slot] = (byte) ((random.nextInt()) % 2 == 0 ? 2 : 3);
                        actorStunTimer[slot] = 0;
                        chasing[slot] = 1;
                        aiType[slot] = 2;
                        modeTimer[slot] = 10;
                        speed[slot] = 1;
                        moveFlags[slot] = 0;

                        actorFlags[slot] = 1;
                        shotTimer[slot] = 2;

                        // This adds bits 8 and 2 (value 10) on top of the zero set above.
                        if (main.chosenDifficulty == 2)
                            moveFlags[slot] |= (8 | 2);
                    }
                }
            } else if (cellKinds[i] == 100) {
                --slotTimers[i];

                if (slotTimers[i] == 15) {

                    assignedSlot[i] = (byte) findLastIndex(actorKind, baseCount + (difficultyLevel == 0 ? -2 : 0), -1);

                    if (assignedSlot[i] != -1) {

                        game.playTone(5);

                        int freeSlot;

                        if ((freeSlot = findLastIndex(cellKinds, 20, -1)) != -1) {
                            actorKind[assignedSlot[i]] = -2;

                            cellKinds[freeSlot] = 1;
                            slotTimers[freeSlot] = 2;
                            cellLevels[freeSlot] = 0;
                            cellColumns[freeSlot] = cellColumns[i];
                            cellRows[freeSlot] = cellRows[i];

                        }
                    }
                } else {
                    if (slotTimers[i] == 0) {
                        slotTimers[i] = spawnDelay(cellLevels[i]);

                        byte slot;
                        if ((slot = assignedSlot[i]) != -1) {
                            cellX[slot] = actorTargetX[slot] = cellColumns[i];
                            cellY[slot] = actorTargetY[slot] = cellRows[i];
                            animSteps[slot] = frameTicks[slot] = 0;
                            actorFrames[slot] = 1;
                            unitFlags[slot] = 0;
                            pixelOffsetX[slot] = 256;
                            pixelOffsetY[slot] = 0;
                            entityTimers[slot] = 0;
                            animFrame2[slot] = actionTimers[slot] = 0;
                            enemyState[slot] = 0;
                            deathPass[slot] = actorPauseTimer[slot] = 0;

                            actorKind[slot] = 5;
                            actorStunTimer[slot] = 0;

                            // Kind 5 is the only spawned kind that starts with chasing 0.
                            chasing[slot] = 0;

                            aiType[slot] = 1;

                            modeTimer[slot] = 10;
                            speed[slot] = 1;

                            moveFlags[slot] = 0;

                            actorFlags[slot] = 1;
                        }
                    }
                }
            } else if (cellKinds[i] == 102) {
                --slotTimers[i];

                if (slotTimers[i] == 15) {

                    assignedSlot[i] = (byte) findLastIndex(actorKind, baseCount + (difficultyLevel == 0 ? -2 : 0), -1);

                    if (assignedSlot[i] != -1) {

                        game.playTone(5);

                        int freeSlot;

                        if ((freeSlot = findLastIndex(cellKinds, 20, -1)) != -1) {
                            actorKind[assignedSlot[i]] = -2;

                            cellKinds[freeSlot] = 1;
                            slotTimers[freeSlot] = 2;
                            cellLevels[freeSlot] = 0;
                            cellColumns[freeSlot] = cellColumns[i];
                            cellRows[freeSlot] = cellRows[i];

                        }
                    }
                } else if (slotTimers[i] == 0) {
                    slotTimers[i] = spawnDelay(cellLevels[i]);

                    byte slot;
                    if ((slot = assignedSlot[i]) != -1) {
                        cellX[slot] = actorTargetX[slot] = cellColumns[i];
                        cellY[slot] = actorTargetY[slot] = cellRows[i];
                        animSteps[slot] = frameTicks[slot] = 0;
                        actorFrames[slot] = 1;
                        unitFlags[slot] = 0;
                        pixelOffsetX[slot] = 256;
                        pixelOffsetY[slot] = 0;
                        entityTimers[slot] = 0;
                        animFrame2[slot] = actionTimers[slot] = 0;
                        enemyState[slot] = 0;
                        deathPass[slot] = actorPauseTimer[slot] = 0;
                        actorKind[slot] = 4;
                        actorStunTimer[slot] = 0;
                        chasing[slot] = 1;
                        aiType[slot] = 0;
                        modeTimer[slot] = 10;
                        speed[slot] = 1;
                        moveFlags[slot] = 0;
                        actorFlags[slot] = 1;
                    }
                }
            }


    }

    /**
     * Gives one entry per actor slot, baseCount + extraSlotCount = 5 with the initial values. It must
     * run before updateSpawns writes to these arrays.
     */
    private void allocUnitArrays() {


        heading = new byte[baseCount + extraSlotCount];

        nextMove = new byte[baseCount + extraSlotCount];


        chasing = new byte[baseCount + extraSlotCount];

        aiType = new byte[baseCount + extraSlotCount];

        modeTimer = new int[baseCount + extraSlotCount];
        speed = new int[baseCount + extraSlotCount];
        moveFlags = new int[baseCount + extraSlotCount];
        shotTimer = new byte[baseCount + extraSlotCount];
        owlTurnTimer = new byte[baseCount + extraSlotCount];
        owlDirs = new int[baseCount + extraSlotCount][2];
        junctionPause = new byte[baseCount + extraSlotCount];

    }

    /**
     * This is the tile set actors may enter. Out-of-grid coordinates are never walkable.
     */
    private boolean isWalkable(int x, int y) {
        return !(x < 0 || x >= 9 || y < 0 || y >= 11) &&
                ((roomTiles[x][y] >= 0 && roomTiles[x][y] <= 9) || roomTiles[x][y] == 87 || roomTiles[x][y] == 88 ||
                        roomTiles[x][y] == 89 ||  roomTiles[x][y] == 93 ||  roomTiles[x][y] == 94 ||
                        (roomTiles[x][y] >= 95 && roomTiles[x][y] <= 98) ||
                        (roomTiles[x][y] == 99) || roomTiles[x][y] == 107 || roomTiles[x][y] == 108
                        || (roomTiles[x][y] >= 125 && roomTiles[x][y] <= 126) || (roomTiles[x][y] >= 76 && roomTiles[x][y] <= 79));
    }

    /**
     * Tiles 40..45 and 47 can be entered only by callers that pass flag bit 0 to
     * canEnterWithFlags.
     */
    private boolean isSpecialTile(int x, int y) {
        if (x < 0 || x >= 9 ||
                y < 0 || y >= 11)
            return false;
        else if ((roomTiles[x][y] >= 40 && roomTiles[x][y] <= 45) || roomTiles[x][y] == 47) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This is wider than isWalkable: it also accepts 80..84, 90..92 and 100..103.
     */
    private boolean isOpenTile(int x, int y) {
        if (x >= 0 && x < 9 &&
                y >= 0 && y < 11) {

            return (roomTiles[x][y] >= 0 && roomTiles[x][y] <= 9) ||
                    (roomTiles[x][y] >= 80 && roomTiles[x][y] <= 82) ||
                    (roomTiles[x][y] == 83) || (roomTiles[x][y] == 84) ||
                    (roomTiles[x][y] == 87) || (roomTiles[x][y] == 88) || (roomTiles[x][y] >= 89 && roomTiles[x][y] <= 94) ||
                    (roomTiles[x][y] >= 95 && roomTiles[x][y] <= 98) ||
                    (roomTiles[x][y] == 99)
                    || roomTiles[x][y] == 107 || roomTiles[x][y] == 108
                    || (roomTiles[x][y] >= 125 && roomTiles[x][y] <= 126)
                    || (roomTiles[x][y] >= 76 && roomTiles[x][y] <= 79) ||
                    (roomTiles[x][y] >= 100 && roomTiles[x][y] <= 103);
        } else {
            return false;
        }
    }

    private void setNextMove(byte index, int dir) {
        nextMove[index] = (byte) dir;
    }

    /**
     * Direction codes are 1 up, 2 left, 5 right and 6 down.
     */
    private void startMove(byte index, int dir) {
        switch (dir) {
            case 1: // UP
                actorTargetY[index] = (byte) (cellY[index] - 1);
                // Up and left move cellY or cellX at once and start the offset near a full cell
                // (16 << 8 for up, 20 << 8 for left). Right and down keep the cell and start at
                // 512, which is 2 px.
                pixelOffsetY[index] = (short) ((cellHeight - 2) << 8);

                --cellY[index];

                actorFrames[index] = 0;
                unitFlags[index] = 0;
                break;
            case 2: // LEFT
                actorTargetX[index] = (byte) (cellX[index] - 1);

                pixelOffsetX[index] = (short) ((cellWidth - 2) << 8);

                --cellX[index];

                actorFrames[index] = 3;
                unitFlags[index] = 0;
                break;
            case 5: // RIGHT
                actorTargetX[index] = (byte) (cellX[index] + 1);

                pixelOffsetX[index] = 512;

                actorFrames[index] = 2;
                unitFlags[index] = 0;
                break;
            case 6: // DOWN
                actorTargetY[index] = (byte) (cellY[index] + 1);

                pixelOffsetY[index] = 512;
                actorFrames[index] = 1;
                unitFlags[index] = 0;
                break;
            default:
                // Unknown directions return early, so heading keeps its previous value.
                return;
        }

        heading[index] = (byte) dir;
    }

    private boolean canMoveDir(byte index, int dir) {
        switch (dir) {
            case 1:
                return isWalkable(cellX[index], cellY[index] - 1);
            case 6:
                return isWalkable(cellX[index], cellY[index] + 1);
            case 2:
                return isWalkable(cellX[index] - 1, cellY[index]);
            case 5:
                return isWalkable(cellX[index] + 1, cellY[index]);
            default:
                return false;
        }
    }

    /**
     * When the plain tile is blocked, flag bit 0 also admits special tiles. Any direction other
     * than 1, 2, 5 or 6 gives false.
     */
    private boolean canEnterWithFlags(byte index, int dir, int flags) {
        boolean canEnter = false;

        if (dir == 2) { // LEFT
            if (!(canEnter = isWalkable(cellX[index] - 1, cellY[index])) && (flags & 1) > 0) {
                canEnter = isSpecialTile(cellX[index] - 1, cellY[index]);
            }
        } else if (dir == 5) { // RIGHT
            if (!(canEnter = isWalkable(cellX[index] + 1, cellY[index])) && (flags & 1) > 0) {
                canEnter = isSpecialTile(cellX[index] + 1, cellY[index]);
            }
        } else if (dir == 1) { // UP
            if (!(canEnter = isWalkable(cellX[index], cellY[index] - 1)) && (flags & 1) > 0) {
                canEnter = isSpecialTile(cellX[index], cellY[index] - 1);
            }
        } else if (dir == 6) { // DOWN
            if (!(canEnter = isWalkable(cellX[index], cellY[index] + 1)) && (flags & 1) > 0) {
                canEnter = isSpecialTile(cellX[index], cellY[index] + 1);
            }
        }

        return canEnter;
    }

    /**
     * Returns 0..4, ignoring flagged special tiles.
     */
    private int countOpenSides(byte index) {
        int cnt = 0;

        if (canMoveDir(index, 1))  ++cnt;
        if (canMoveDir(index, 6))  ++cnt;
        if (canMoveDir(index, 2))  ++cnt;
        if (canMoveDir(index, 5)) ++cnt;

        return cnt;
    }

    private int countFlaggedSides(byte index, int flags) {
        int cnt = 0;

        if (canEnterWithFlags(index, 1, flags)) ++cnt;
        if (canEnterWithFlags(index, 6, flags)) ++cnt;
        if (canEnterWithFlags(index, 2, flags)) ++cnt;
        if (canEnterWithFlags(index, 5, flags)) ++cnt;

        return cnt;
    }

    /**
     * Returns which side is the only blocked one: 0 down, 1 up, 2 left, 3 right. It returns -1
     * unless exactly three sides are open.
     */
    private int findBlockedSide(byte index) {

        if (canMoveDir(index, 1) && canMoveDir(index, 2) && canMoveDir(index, 5) &&
                !canMoveDir(index, 6)) return 0;
        if (canMoveDir(index, 6) && canMoveDir(index, 2) && canMoveDir(index, 5) &&
                !canMoveDir(index, 1)) return 1;
        if (canMoveDir(index, 1) && canMoveDir(index, 6) && canMoveDir(index, 5) &&
                !canMoveDir(index, 2)) return 2;
        if (canMoveDir(index, 1) && canMoveDir(index, 6) && canMoveDir(index, 2) &&
                !canMoveDir(index, 5)) return 3;

        return -1;
    }

    private int findCornerExit(byte index) {

        // Pairs are checked in this order, so with all four sides open the result is 0.
        if (canMoveDir(index, 5) && canMoveDir(index, 6)) return 0; // right + down
        if (canMoveDir(index, 2) && canMoveDir(index, 6)) return 1;   // left  + down
        if (canMoveDir(index, 1) && canMoveDir(index, 5)) return 2;   // up    + right
        if (canMoveDir(index, 1) && canMoveDir(index, 2)) return 3;   // up    + left

        return -1;
    }

    // Code of the one closed direction when the other three are open, else -1
    private int findBlockedSideWithFlags(byte index, int flags) {
        if (canEnterWithFlags(index, 1, flags) && canEnterWithFlags(index, 2, flags) && canEnterWithFlags(index, 5, flags) && !canEnterWithFlags(index, 6, flags)) 
            return 0;
        else if (canEnterWithFlags(index, 6, flags) && canEnterWithFlags(index, 2, flags) && canEnterWithFlags(index, 5, flags) && !canEnterWithFlags(index, 1, flags)) 
            return 1;
        else if (canEnterWithFlags(index, 1, flags) && canEnterWithFlags(index, 6, flags) && canEnterWithFlags(index, 5, flags) && !canEnterWithFlags(index, 2, flags)) 
            return 2;
        else if (canEnterWithFlags(index, 1, flags) && canEnterWithFlags(index, 6, flags) && canEnterWithFlags(index, 2, flags) && !canEnterWithFlags(index, 5, flags)) 
            return 3;
        else 
            return -1;
    }

    // Code of the corner formed by two open directions, else -1
    private int findCornerExitWithFlags(byte index, int flags) {
        if (canEnterWithFlags(index, 5, flags) && canEnterWithFlags(index, 6, flags)) 
            return 0;
        else if (canEnterWithFlags(index, 2, flags) && canEnterWithFlags(index, 6, flags)) 
            return 1;
        else if (canEnterWithFlags(index, 1, flags) && canEnterWithFlags(index, 5, flags)) 
            return 2;
        else if (canEnterWithFlags(index, 1, flags) && canEnterWithFlags(index, 2, flags)) 
            return 3;
        else 
            return -1;
    }

    /**
     * On a tie this returns b, so the callers' test min(dx, dy) == dy holds whenever dy <= dx. For
     * example, min(3, 3) == dy is true.
     */
    private int min(int a, int b) {
        return (a < b) ? a : b;
    }
    
    // Directions 1/6 and 2/5 are opposite pairs
    private int opposite(int direction) {
        // Any other value, including 0 and -1, comes back unchanged. That keeps the reversal test
        // in chooseDirection harmless when no direction was picked.
        if (direction == 1) 
            return 6;
        else if (direction == 6) 
            return 1;
        else if (direction == 2) 
            return 5;
        else if (direction == 5) 
            return 2;
        else 
            return direction;
    }
    
    /**
     * Only the same cell or one of its four orthogonal neighbours counts as adjacent. With (px,
     * py) = (4, 4), (3, 4) and (4, 5) both match, but the diagonal (5, 5) does not.
     */
    private void alertIfAdjacent(byte index, int x, int y, int px, int py) {
        int adjacent = 0;
        if (x == px && y == py) 
            adjacent = 1;
        else if ((x - 1) == px && y == py) 
            adjacent = 1;
        else if ((x + 1) == px && y == py) 
            adjacent = 1;
        else if (x == px && (y - 1) == py) 
            adjacent = 1;
        else if (x == px && (y + 1) == py) 
            adjacent = 1;
        // A match only ever raises the values; nothing here resets chasing, modeTimer or speed when
        // the actor is not adjacent.
        if (adjacent == 1) {
            chasing[index] = 1;
            modeTimer[index] = 10;
            speed[index] = 2;
        }
    }
    // Picks the next move of an actor, steering toward the player's cell
    private void chooseDirection(byte index) {
        // The player counts as one column further on once the high byte of its x offset (offset >>
        // 8) is positive while actorFrames is 2. For example, cellX 4 with offset 384 gives 384 >>
        // 8 = 1, so px = 5. A negative offset stays negative after the shift and adds nothing.
        int px = (cellX[playerIndex] + ((pixelOffsetX[playerIndex] >> 8) > 0 && (actorFrames[playerIndex] == 2) ? 1 : 0));
        // The same rounding applies to the row, but for actorFrames 1.
        int py = (cellY[playerIndex] + ((pixelOffsetY[playerIndex] >> 8) > 0 && (actorFrames[playerIndex] == 1) ? 1 : 0));
        int direction = -1;
        int openSides = countOpenSides(index);
        boolean c1 = canMoveDir(index, 1);
        boolean c6 = canMoveDir(index, 6);
        boolean c2 = canMoveDir(index, 2);
        boolean c5 = canMoveDir(index, 5);
        // Two open sides that form an opposite pair (1/6 or 2/5) are a straight run. They are
        // handled like a single open side, so the actor keeps going along its heading below.
        if (openSides == 2 && ((c1 && c6) || (c2 && c5))) {
            openSides = 1;
        }
        
        if (openSides == 4) {
            // targetCol is 3 when the actor's column is at or past px, else 2. targetRow is 0 when its row
            // is at or past py, else 1. Together they select one of the four branches below.
            int targetCol = cellX[index] >= px ? 3 : 2;
            int targetRow = cellY[index] >= py ? 0 : 1;
            if (targetRow == 0 && targetCol == 2) {
                if (c1 && c5) {
                    int dx = px - cellX[index];
                    int dy = cellY[index] - py;
                    // Each tie-break below swaps to the other open side when the preferred one
                    // would be the reverse of the current heading. For example, heading 6 yields 5
                    // rather than 1.
                    if (dx == dy) {
                        if (heading[index] == 6) 
                            direction = 5;
                        else 
                            direction = 1;
                    } else if (dx == 0) {
                        if (heading[index] == 6) 
                            direction = 5;
                        else 
                            direction = 1;
                    } else if (dy == 0) {
                        if (heading[index] == 2) 
                            direction = 6;
                        else 
                            direction = 5;
                    } else if (min(dx, dy) == dy) {
                        if (heading[index] == 6) 
                            direction = 5;
                        else 
                            direction = 1;
                    } else {
                        if (heading[index] == 2) 
                            direction = 1;
                        else 
                            direction = 5;
                    }
                } else if (c1) {
                    direction = 1;
                } else if (c5) {
                    direction = 5;
                }
                // While chasing is 0, the pick is flipped whenever it differs from the heading.
                // Because opposite() is one-to-one, the test is the same as heading != direction.
                // A pick of -1 stays -1, since opposite(-1) is -1.
                if (chasing[index] == 0 && opposite(heading[index]) != opposite(direction)) 
                    direction = opposite(direction);
            } else if (targetRow == 0 && targetCol == 3) {
                if (c1 && c2) {
                    int dx = cellX[index] - px;
                    int dy = cellY[index] - py;
                    if (dx == dy) {
                        if (heading[index] == 5) 
                            direction = 1;
                        else 
                            direction = 2;
                    } else if (dx == 0) {
                        if (heading[index] == 6) 
                            direction = 2;
                        else 
                            direction = 1;
                    } else if (dy == 0) {
                        if (heading[index] == 5) 
                            direction = 1;
                        else 
                            direction = 2;
                    } else if (min(dx, dy) == dy) {
                        if (heading[index] == 6) 
                            direction = 2;
                        else 
                            direction = 1;
                    } else {
                        if (heading[index] == 5) 
                            direction = 1;
                        else 
                            direction = 2;
                    }
                } else if (c1) {
                    direction = 1;
                } else if (c2) {
                    direction = 2;
                }
                if (chasing[index] == 0 && opposite(heading[index]) != opposite(direction)) 
                    direction = opposite(direction);
            } else if (targetRow == 1 && targetCol == 2) {
                if (canMoveDir(index, 6) && canMoveDir(index, 5)) {
                    int dx = px - cellX[index];
                    int dy = py - cellY[index];
                    if (dx == dy) {
                        if (heading[index] == 1) 
                            direction = 5;
                        else 
                            direction = 6;
                    } else if (dx == 0) {
                        if (heading[index] == 1) 
                            direction = 5;
                        else 
                            direction = 6;
                    } else if (dy == 0) {
                        if (heading[index] == 2) 
                            direction = 6;
                        else 
                            direction = 5;
                    } else if (min(dx, dy) == dy) {
                        if (heading[index] == 1) 
                            direction = 5;
                        else 
                            direction = 6;
                    } else {
                        if (heading[index] == 2) 
                            direction = 6;
                        else 
                            direction = 5;
                    }
                } else if (c6) {
                    direction = 6;
                } else if (c5) {
                    direction = 5;
                }
                if (chasing[index] == 0 && opposite(heading[index]) != opposite(direction)) 
                    direction = opposite(direction);
            } else if (targetRow == 1 && targetCol == 3) {
                if (c6 && c2) {
                    int dx = cellX[index] - px;
                    int dy = py - cellY[index];
                    if (dx == dy) {
                        if (heading[index] == 1) 
                            direction = 2;
                        else 
                            direction = 6;
                    } else if (dx == 0) {
                        if (heading[index] == 1) 
                            direction = 2;
                        else 
                            direction = 6;
                    } else if (dx == 0) {
                        if (heading[index] == 5) 
                            direction = 6;
                        else 
                            direction = 2;
                    } else if (min(dx, dy) == dy) {
                        if (heading[index] == 1) 
                            direction = 2;
                        else 
                            direction = 6;
                    } else {
                        if (heading[index] == 5) 
                            direction = 6;
                        else 
                            direction = 2;
                    }
                } else if (c6) {
                    direction = 6;
                } else if (c2) {
                    direction = 2;
                }
                if (chasing[index] == 0 && opposite(heading[index]) != opposite(direction)) 
                    direction = opposite(direction);
            }
        } else if (openSides == 3) {
            // In the three-way case the result of findBlockedSide picks the branch. Heading values
            // other than the ones listed reset the heading and leave direction at -1.
            int exitCode = findBlockedSide(index);
            int targetCol = cellX[index] >= px ? 3 : 2;
            int targetRow = cellY[index] >= py ? 0 : 1;
            if (exitCode == 0) {
                if (heading[index] == 6 || heading[index] == 1) {
                    if (targetCol == 3) 
                        direction = 2;
                    else 
                        direction = 5;
                } else if (heading[index] == 2) {
                    // dx is taken so that it is never negative: cellX - px when the actor is at or
                    // past px, px - cellX otherwise.
                    int dx = (targetCol == 3 ? cellX[index] - px : px - cellX[index]);
                    int dy = (targetRow == 0 ? cellY[index] - py : py - cellY[index]);
                    if (min(dx, dy) == dy) 
                        direction = 1;
                    else 
                        direction = 2;
                } else if (heading[index] == 5) {
                    int dx = (targetCol == 3 ? cellX[index] - px : px - cellX[index]);
                    int dy = (targetRow == 0 ? cellY[index] - py : py - cellY[index]);
                    if (min(dx, dy) == dy) 
                        direction = 1;
                    else 
                        direction = 5;
                } else {
                    // No move is queued on this call. The next call starts from the new heading.
                    heading[index] = 1;
                }
            } else if (exitCode == 1) {
                if (heading[index] == 1 || heading[index] == 6) {
                    if (targetCol == 3) 
                        direction = 2;
                    else 
                        direction = 5;
                } else if (heading[index] == 2) {
                    int dx = (targetCol == 3 ? cellX[index] - px : px - cellX[index]);
                    int dy = (targetRow == 0 ? cellY[index] - py : py - cellY[index]);
                    if (min(dx, dy) == dy) 
                        direction = 6;
                    else 
                        direction = 2;
                } else if (heading[index] == 5) {
                    int dx = (targetCol == 3 ? cellX[index] - px : px - cellX[index]);
                    int dy = (targetRow == 0 ? cellY[index] - py : py - cellY[index]);
                    if (min(dx, dy) == dy) 
                        direction = 6;
                    else 
                        direction = 5;
                } else {
                    heading[index] = 6;
                }
            } else if (exitCode == 2) {
                if (heading[index] == 1) {
                    int dx = (targetCol == 3 ? cellX[index] - px : px - cellX[index]);
                    int dy = (targetRow == 0 ? cellY[index] - py : py - cellY[index]);
                    if (min(dx, dy) == dy) 
                        direction = 1;
                    else 
                        direction = 5;
                } else if (heading[index] == 6) {
                    int dx = (targetCol == 3 ? cellX[index] - px : px - cellX[index]);
                    int dy = (targetRow == 0 ? cellY[index] - py : py - cellY[index]);
                    if (min(dx, dy) == dy) 
                        direction = 6;
                    else 
                        direction = 5;
                } else if (heading[index] == 2 || heading[index] == 5) {
                    if (targetRow == 1) 
                        direction = 6;
                    else 
                        direction = 1;
                } else {
                    heading[index] = 5;
                }
            } else if (exitCode == 3) {
                if (heading[index] == 1) {
                    int dx = (targetCol == 3 ? cellX[index] - px : px - cellX[index]);
                    int dy = (targetRow == 0 ? cellY[index] - py : py - cellY[index]);
                    if (min(dx, dy) == dy) {
                        direction = 1;
                    } else {
                        direction = 2;
                    }
                } else if (heading[index] == 6) {
                    int dx = (targetCol == 3 ? cellX[index] - px : px - cellX[index]);
                    int dy = (targetRow == 0 ? cellY[index] - py : py - cellY[index]);
                    if (min(dx, dy) == dy) {
                        direction = 6;
                    } else {
                        direction = 2;
                    }
                } else if (heading[index] == 5 || heading[index] == 2) {
                    if (targetRow == 1) {
                        direction = 6;
                    } else {
                        direction = 1;
                    }
                } else {
                    heading[index] = 2;
                }
            }
        } else if (openSides == 2) {
            int cornerCode;
            // At a corner the new direction depends only on the corner code and whether the actor
            // arrives on the listed heading.
            if ((cornerCode = findCornerExit(index)) == 0) {
                if (heading[index] == 1) {
                    direction = 5;
                } else {
                    direction = 6;
                }
            } else if (cornerCode == 1) {
                if (heading[index] == 1) {
                    direction = 2;
                } else {
                    direction = 6;
                }
            } else if (cornerCode == 2) {
                if (heading[index] == 6) {
                    direction = 5;
                } else {
                    direction = 1;
                }
            } else if (cornerCode == 3) {
                if (heading[index] == 5) {
                    direction = 1;
                } else {
                    direction = 2;
                }
            }
        } else if (heading[index] == 1) {
            if (c1) {
                direction = 1;
            } else if (c6) {
                direction = 6;
            } else if (c2) {
                direction = 2;
            } else if (c5) {
                direction = 5;
            }
        } else if (heading[index] == 6) {
            if (c6) {
                direction = 6;
            } else if (c1) {
                direction = 1;
            } else if (c2) {
                direction = 2;
            } else if (c5) {
                direction = 5;
            }
        } else if (heading[index] == 2) {
            if (c2) {
                direction = 2;
            } else if (c5) {
                direction = 5;
            } else if (c1) {
                direction = 1;
            } else if (c6) {
                direction = 6;
            }
        } else if (heading[index] == 5) {
            if (c5) {
                direction = 5;
            } else if (c2) {
                direction = 2;
            } else if (c1) {
                direction = 1;
            } else if (c6) {
                direction = 6;
            }
        } else {
            if (c1) {
                direction = 1;
            } else if (c6) {
                direction = 6;
            } else if (c2) {
                direction = 2;
            } else if (c5) {
                direction = 5;
            }
        }
        // With nothing open, nextMove keeps whatever it held before.
        if (direction != -1) {
            setNextMove(index, direction);
        }
    }
    // Picks the next move of an actor at random at junctions
    private void chooseDirectionRandom(byte index) {
        int direction = -1, prob, openSides = countOpenSides(index);
        // The bitwise AND with 100 keeps only bits 2, 5 and 6. For a non-negative value, prob is
        // therefore one of 0, 4, 32, 36, 64, 68, 96 or 100. The bands below are tested against
        // these values.
        prob = abs(random.nextInt()) & 100;
        boolean c1 = canMoveDir(index, 1);
        boolean c6 = canMoveDir(index, 6);
        boolean c2 = canMoveDir(index, 2);
        boolean c5 = canMoveDir(index, 5);
        // Same straight-run rule as in chooseDirection.
        if (openSides == 2 && ((c1 && c6) || (c2 && c5))) {
            openSides = 1;
        }
        // While bit 16 of moveFlags is set, the actor pauses at every spot that is not a
        // straight run. The counter is tested before it is decremented, so a value of 2 pauses two
        // calls (2 to 1, 1 to 0) and moves on the third, which refills it to 10.
        if ((moveFlags[index] & 16) > 0) {
            if (openSides != 1) {
                if (junctionPause[index]-- != 0) {
                    // -1 marks no move for this call; the early return skips every choice below.
                    nextMove[index] = -1;
                    return;
                } else {
                    junctionPause[index] = 10;
                }
            } else {
                // In a straight run the current heading is queued first. The branches below may
                // replace it.
                setNextMove(index, heading[index]);
            }
        }
        // A zero heading skips all the junction branches and falls through to the fixed order at
        // the end.
        if (openSides == 4 && (heading[index] != 0)) {
            // At a four-way junction each heading picks among going on and the two crossing sides,
            // never the reverse. For example, heading 1 yields 1, 2 or 5.
            if (heading[index] == 1) {
                // The upper bands are only reached through the else; the lower bound 34 adds no
                // condition.
                if (prob <= 33) {
                    direction = 1;
                } else if (prob >= 34 && prob <= 67) {
                    direction = 2;
                } else {
                    direction = 5;
                }
            } else if (heading[index] == 6) {
                if (prob <= 33) {
                    direction = 6;
                } else if (prob >= 34 && prob <= 67) {
                    direction = 2;
                } else {
                    direction = 5;
                }
            } else if (heading[index] == 2) {
                if (prob <= 33) {
                    direction = 1;
                } else if (prob >= 34 && prob <= 67) {
                    direction = 6;
                } else {
                    direction = 2;
                }
            } else if (heading[index] == 5) {
                if (prob <= 33) {
                    direction = 1;
                } else if (prob >= 34 && prob <= 67) {
                    direction = 6;
                } else {
                    direction = 5;
                }
            }
        } else if (openSides == 3 && (heading[index] != 0)) {
            int exitCode;
            if ((exitCode = findBlockedSide(index)) == 0) {
                if (heading[index] == 6 || heading[index] == 1) {
                    // Here prob <= 49 takes the first option and anything higher the second.
                    if (prob <= 49) {
                        direction = 2;
                    } else {
                        direction = 5;
                    }
                } else if (heading[index] == 2) {
                    if (prob <= 49) {
                        direction = 2;
                    } else {
                        direction = 1;
                    }
                } else if (heading[index] == 5) {
                    if (prob <= 49) {
                        direction = 5;
                    } else {
                        direction = 1;
                    }
                }
            } else if (exitCode == 1) {
                if (heading[index] == 1 || heading[index] == 6) {
                    if (prob <= 49) {
                        direction = 2;
                    } else {
                        direction = 5;
                    }
                } else if (heading[index] == 2) {
                    if (prob <= 49) {
                        direction = 2;
                    } else {
                        direction = 6;
                    }
                } else if (heading[index] == 5) {
                    if (prob <= 49) {
                        direction = 5;
                    } else {
                        direction = 6;
                    }
                }
            } else if (exitCode == 2) {
                if (heading[index] == 1) {
                    if (prob <= 49) {
                        direction = 5;
                    } else {
                        direction = 1;
                    }
                } else if (heading[index] == 6) {
                    if (prob <= 49) {
                        direction = 5;
                    } else {
                        direction = 6;
                    }
                } else if (heading[index] == 2) {
                    if (prob <= 49) {
                        direction = 6;
                    } else {
                        direction = 1;
                    }
                } else if (heading[index] == 5) {
                    if (prob <= 49) {
                        direction = 6;
                    } else {
                        direction = 1;
                    }
                }
            } else if (exitCode == 3) {
                if (heading[index] == 1) {
                    if (prob <= 49) {
                        direction = 2;
                    } else {
                        direction = 1;
                    }
                } else if (heading[index] == 6) {
                    if (prob <= 49) {
                        direction = 2;
                    } else {
                        direction = 6;
                    }
                } else if (heading[index] == 5 || heading[index] == 2) {
                    if (prob <= 49) {
                        direction = 6;
                    } else {
                        direction = 1;
                    }
                }
            }
        } else if (openSides == 2 && (heading[index] != 0)) {
            int cornerCode;
            // Same corner rule as in chooseDirection, with no randomness.
            if ((cornerCode = findCornerExit(index)) == 0) {
                if (heading[index] == 1) {
                    direction = 5;
                } else {
                    direction = 6;
                }
            } else if (cornerCode == 1) {
                if (heading[index] == 1) {
                    direction = 2;
                } else {
                    direction = 6;
                }
            } else if (cornerCode == 2) {
                if (heading[index] == 6) {
                    direction = 5;
                } else {
                    direction = 1;
                }
            } else if (cornerCode == 3) {
                if (heading[index] == 5) {
                    direction = 1;
                } else {
                    direction = 2;
                }
            }
        } else if (heading[index] == 1) {
            if (c1) {
                direction = 1;
            } else if (c6) {
                direction = 6;
            } else if (c2) {
                direction = 2;
            } else if (c5) {
                direction = 5;
            }
        } else if (heading[index] == 6) {
            if (c6) {
                direction = 6;
            } else if (c1) {
                direction = 1;
            } else if (c2) {
                direction = 2;
            } else if (c5) {
                direction = 5;
            }
        } else if (heading[index] == 2) {
            if (c2) {
                direction = 2;
            } else if (c5) {
                direction = 5;
            } else if (c1) {
                direction = 1;
            } else if (c6) {
                direction = 6;
            }
        } else if (heading[index] == 5) {
            if (c5) {
                direction = 5;
            } else if (c2) {
                direction = 2;
            } else if (c1) {
                direction = 1;
            } else if (c6) {
                direction = 6;
            }
        } else {
            if (c1) {
                direction = 1;
            } else if (c6) {
                direction = 6;
            } else if (c2) {
                direction = 2;
            } else if (c5) {
                direction = 5;
            }
        }
        // Direction stays -1 when the heading matched no branch or no side was open; nextMove is
        // then left as it was.
        if (direction != -1) 
            setNextMove(index, direction);
    }

	// Direction codes: 1 up, 6 down, 2 left, 5 right.
	private void chooseDirectionWithFlags(byte eid) {
		// Picks the next move for entity eid at its current cell and hands it to setNextMove. The
		// target is the player's cell, moved one column when the player's whole-unit x offset is
		// positive and it faces 2. For example, cellX 4, pixelOffsetX 300 (300 >> 8 = 1) and facing 2
		// give targetX 5.
		int targetX = cellX[playerIndex] + ((pixelOffsetX[playerIndex] >> 8) > 0 && actorFrames[playerIndex] == 2 ? 1 : 0);
		// Same adjustment on the vertical axis, applied only while the player faces 1.
		int targetY = cellY[playerIndex] + ((pixelOffsetY[playerIndex] >> 8) > 0 && actorFrames[playerIndex] == 1 ? 1 : 0);
		int chosenDirection = -1;
		int optionsCount = countFlaggedSides(eid, moveFlags[eid]);
		boolean canMoveUp = canEnterWithFlags(eid, 1, moveFlags[eid]);
		boolean canMoveDown = canEnterWithFlags(eid, 6, moveFlags[eid]);
		boolean canMoveLeft = canEnterWithFlags(eid, 2, moveFlags[eid]);
		boolean canMoveRight = canEnterWithFlags(eid, 5, moveFlags[eid]);
		if (optionsCount == 2) {
			// a straight corridor is treated like a single way
			if ((canMoveUp && canMoveDown) || (canMoveLeft && canMoveRight)) {
				optionsCount = 1;
			}
		}
		// Quadrant codes reused below: targetCol 3 means the target is at or left of the ghost, 2
		// means to its right. targetRow 0 means at or above, 1 means below.
		int targetCol = cellX[eid] >= targetX ? 3 : 2;
		int targetRow = cellY[eid] >= targetY ? 0 : 1;
		// Four open sides: only the two directions facing the target's quadrant are considered.
		if (optionsCount == 4) {
			if (targetRow == 0 && targetCol == 2) {
				if (canMoveUp && canMoveRight) {
					// Both gaps are non-negative here. When they are equal, the current heading
					// breaks the tie.
					int dx = targetX - cellX[eid];
					int dy = cellY[eid] - targetY;
					if (dx == dy) {
						chosenDirection = heading[eid] == 6 ? 5 : 1;
					} else if (dx == 0) {
						chosenDirection = 1;
					} else if (dy == 0) {
						chosenDirection = 5;
					} else {
						// The shorter gap's axis is taken first. For example, dx 3 and dy 1 give 1
						// (up).
						chosenDirection = min(dx, dy) == dy ? 1 : 5;
					}
				} else if (canMoveUp) {
					chosenDirection = 1;
				} else if (canMoveRight) {
					chosenDirection = 5;
				}
				// With the chase timer at 0 the pick is turned to its opposite, unless the
				// opposites of the pick and of the current heading are equal.
				if (chasing[eid] == 0) {
					if (opposite(heading[eid]) != opposite(chosenDirection)) {
						chosenDirection = opposite(chosenDirection);
					}
				}
			} else if (targetRow == 0 && targetCol == 3) {
				if (canMoveUp && canMoveLeft) {
					// Both gaps are non-negative here because the target is up and to the left.
					int dx = cellX[eid] - targetX;
					int dy = cellY[eid] - targetY;
					if (dx == dy) {
						chosenDirection = heading[eid] == 5 ? 1 : 2;
					} else if (dx == 0) {
						chosenDirection = 1;
					} else if (dy == 0) {
						chosenDirection = 2;
					} else {
						chosenDirection = min(dx, dy) == dy ? 1 : 2;
					}
				} else if (canMoveUp) {
					chosenDirection = 1;
				} else if (canMoveLeft) {
					chosenDirection = 2;
				}
				if (chasing[eid] == 0) {
					if (opposite(heading[eid]) != opposite(chosenDirection)) {
						chosenDirection = opposite(chosenDirection);
					}
				}
			} else if (targetRow == 1 && targetCol == 2) {
				if (canMoveDown && canMoveRight) {
					int dx = targetX - cellX[eid];
					int dy = targetY - cellY[eid];
					if (dx == dy) {
						chosenDirection = heading[eid] == 1 ? 5 : 6;
					} else if (dx == 0) {
						chosenDirection = 6;
					} else if (dy == 0) {
						chosenDirection = 5;
					} else {
						chosenDirection = min(dx, dy) == dy ? 6 : 5;
					}
				} else if (canMoveDown) {
					chosenDirection = 6;
				} else if (canMoveRight) {
					chosenDirection = 5;
				}
				if (chasing[eid] == 0) {
					if (opposite(heading[eid]) != opposite(chosenDirection)) {
						chosenDirection = opposite(chosenDirection);
					}
				}
			} else if (targetRow == 1 && targetCol == 3) {
				if (canMoveDown && canMoveLeft) {
					int dx = cellX[eid] - targetX;
					int dy = targetY - cellY[eid];
					if (dx == dy) {
						chosenDirection = heading[eid] == 1 ? 2 : 6;
					} else if (dy == 0) {
						chosenDirection = 2;
					} else if (dx == 0) {
						chosenDirection = 6;
					} else if (min(dx, dy) == dy) {
						chosenDirection = 6;
					} else if (heading[eid] == 5) {
						chosenDirection = 6;
					} else {
						chosenDirection = 2;
					}
				} else if (canMoveDown) {
					chosenDirection = 6;
				} else if (canMoveLeft) {
					chosenDirection = 2;
				}
				if (chasing[eid] == 0) {
					if (opposite(heading[eid]) != opposite(chosenDirection)) {
						chosenDirection = opposite(chosenDirection);
					}
				}
			}
		} else if (optionsCount == 3) {
			// Three open sides. Each junction code only ever picks among the three directions used
			// in its branch.
			int junction = findBlockedSideWithFlags(eid, moveFlags[eid]);
			if (junction == 0) {
				if (heading[eid] != 6 && heading[eid] != 1) {
					if (heading[eid] == 2) {
						// dx is never negative: it is measured toward the target's side.
						int dx = targetCol == 3 ? cellX[eid] - targetX : targetX - cellX[eid];
						int dy = targetRow == 0 ? cellY[eid] - targetY : targetY - cellY[eid];
						if (dx == 0) {
							chosenDirection = 2;
						} else if (dy == 0) {
							chosenDirection = 1;
						} else if (min(dx, dy) == dy) {
							chosenDirection = isClearUp(eid) ? 2 : 1;
						} else {
							chosenDirection = isClearLeft(eid) ? 1 : 2;
						}
						// When bit 8 of moveFlags is set and the player is straight along the row
						// or column, the pick is replaced by the direction toward the player, even
						// if that reverses the ghost.
						if (((moveFlags[eid] & 8) > 0) && cellY[playerIndex] == cellY[eid] && cellX[playerIndex] > cellX[eid]) {
							chosenDirection = 5;
						}
					} else if (heading[eid] == 5) {
						int dx = targetCol == 3 ? cellX[eid] - targetX : targetX - cellX[eid];
						int dy = targetRow == 0 ? cellY[eid] - targetY : targetY - cellY[eid];
						if (dx == 0) {
							chosenDirection = 5;
						} else if (dy == 0) {
							chosenDirection = 1;
						} else if (min(dx, dy) == dy) {
							chosenDirection = isClearUp(eid) ? 5 : 1;
						} else {
							chosenDirection = isClearRight(eid) ? 1 : 5;
						}
						if (((moveFlags[eid] & 8) > 0) && cellY[playerIndex] == cellY[eid] && cellX[playerIndex] < cellX[eid]) {
							chosenDirection = 2;
						}
					} else {
						// An unexpected heading is reset without picking a move. chosenDirection
						// stays -1, so no move is set on this call.
						heading[eid] = 1;
					}
				} else {
					// Entering vertically, the ghost turns toward the target's column, left when
					// the target is at or left of it.
					chosenDirection = targetCol == 3 ? 2 : 5;
					if (((moveFlags[eid] & 8) > 0) && heading[eid] == 6 && cellX[eid] == cellX[playerIndex]
							&& cellY[playerIndex] < cellY[eid]) {
						chosenDirection = 1;
					}
				}
			} else if (junction == 1) {
				if (heading[eid] != 1 && heading[eid] != 6) {
					if (heading[eid] == 2) {
						int dx = targetCol == 3 ? cellX[eid] - targetX : targetX - cellX[eid];
						int dy = targetRow == 0 ? cellY[eid] - targetY : targetY - cellY[eid];
						if (dx == 0) {
							chosenDirection = 2;
						} else if (dy == 0) {
							chosenDirection = 6;
						} else if (min(dx, dy) == dy) {
							chosenDirection = isClearDown(eid) ? 2 : 6;
						} else {
							chosenDirection = isClearLeft(eid) ? 6 : 2;
						}
						if (((moveFlags[eid] & 8) > 0) && cellY[playerIndex] == cellY[eid] && cellX[playerIndex] > cellX[eid]) {
							chosenDirection = 5;
						}
					} else if (heading[eid] == 5) {
						int dx = targetCol == 3 ? cellX[eid] - targetX : targetX - cellX[eid];
						int dy = targetRow == 0 ? cellY[eid] - targetY : targetY - cellY[eid];
						if (dx == 0) {
							chosenDirection = 5;
						} else if (dy == 0) {
							chosenDirection = 6;
						} else if (min(dx, dy) == dy) {
							chosenDirection = isClearDown(eid) ? 5 : 6;
						} else {
							chosenDirection = isClearRight(eid) ? 6 : 5;
						}
						if (((moveFlags[eid] & 8) > 0) && cellY[playerIndex] == cellY[eid] && cellX[playerIndex] < cellX[eid]) {
							chosenDirection = 2;
						}
					} else {
						// Same reset as in junction 0, here to 6.
						heading[eid] = 6;
					}
				} else {
					chosenDirection = targetCol == 3 ? 2 : 5;
					if (((moveFlags[eid] & 8) > 0) && heading[eid] == 1 && cellX[eid] == cellX[playerIndex]
							&& cellY[playerIndex] > cellY[eid]) {
						chosenDirection = 6;
					}
				}
			} else if (junction == 2) {
				if (heading[eid] == 1) {
					int dx = targetCol == 3 ? cellX[eid] - targetX : targetX - cellX[eid];
					int dy = targetRow == 0 ? cellY[eid] - targetY : targetY - cellY[eid];
					if (dx == 0) {
						chosenDirection = 5;
					} else if (dy == 0) {
						chosenDirection = 1;
					} else if (min(dx, dy) == dy) {
						chosenDirection = isClearUp(eid) ? 5 : 1;
					} else {
						chosenDirection = isClearRight(eid) ? 1 : 5;
					}
					if (((moveFlags[eid] & 8) > 0) && cellX[playerIndex] == cellX[eid] && cellY[playerIndex] > cellY[eid]) {
						chosenDirection = 6;
					}
				} else if (heading[eid] == 6) {
					int dx = targetCol == 3 ? cellX[eid] - targetX : targetX - cellX[eid];
					int dy = targetRow == 0 ? cellY[eid] - targetY : targetY - cellY[eid];
					if (dx == 0) {
						chosenDirection = 5;
					} else if (dy == 0) {
						chosenDirection = 6;
					} else if (min(dx, dy) == dy) {
						chosenDirection = isClearDown(eid) ? 5 : 6;
					} else {
						chosenDirection = isClearRight(eid) ? 6 : 5;
					}
					if (((moveFlags[eid] & 8) > 0) && cellX[playerIndex] == cellX[eid] && cellY[playerIndex] < cellY[eid]) {
						chosenDirection = 1;
					}
				} else if (heading[eid] == 2) {
					chosenDirection = targetRow == 1 ? 6 : 1;
					if (((moveFlags[eid] & 8) > 0) && cellY[playerIndex] == cellY[eid] && cellX[playerIndex] > cellX[eid]) {
						chosenDirection = 5;
					}
				} else if (heading[eid] == 5) {
					chosenDirection = targetRow == 1 ? 6 : 1;
				} else {
					// Same reset, here to 5.
					heading[eid] = 5;
				}
			} else if (junction == 3) {
				if (heading[eid] == 1) {
					int dx = targetCol == 3 ? cellX[eid] - targetX : targetX - cellX[eid];
					int dy = targetRow == 0 ? cellY[eid] - targetY : targetY - cellY[eid];
					if (dx == 0) {
						chosenDirection = 2;
					} else if (dy == 0) {
						chosenDirection = 1;
					} else if (min(dx, dy) == dy) {
						chosenDirection = isClearUp(eid) ? 2 : 1;
					} else {
						chosenDirection = isClearLeft(eid) ? 1 : 2;
					}
					if (((moveFlags[eid] & 8) > 0) && cellX[playerIndex] == cellX[eid] && cellY[playerIndex] > cellY[eid]) {
						chosenDirection = 6;
					}
				} else if (heading[eid] == 6) {
					int dx = targetCol == 3 ? cellX[eid] - targetX : targetX - cellX[eid];
					int dy = targetRow == 0 ? cellY[eid] - targetY : targetY - cellY[eid];
					if (dx == 0) {
						chosenDirection = 2;
					} else if (dy == 0) {
						chosenDirection = 6;
					} else if (min(dx, dy) == dy) {
						chosenDirection = isClearDown(eid) ? 2 : 6;
					} else {
						chosenDirection = isClearLeft(eid) ? 6 : 2;
					}
					if (((moveFlags[eid] & 8) > 0) && cellX[playerIndex] == cellX[eid] && cellY[playerIndex] < cellY[eid]) {
						chosenDirection = 1;
					}
				} else if (heading[eid] != 5 && heading[eid] != 2) {
					// Same reset, here to 2.
					heading[eid] = 2;
				} else {
					chosenDirection = targetRow == 1 ? 6 : 1;
					if (((moveFlags[eid] & 8) > 0) && heading[eid] == 5 && cellY[playerIndex] == cellY[eid]
							&& cellX[playerIndex] < cellX[eid]) {
						chosenDirection = 2;
					}
				}
			}
		} else if (optionsCount == 2) {
			// Two open sides that are not a straight line, so this is a corner.
			int corner = findCornerExitWithFlags(eid, moveFlags[eid]);
			if (corner == 0) {
				if (heading[eid] == 1) {
					// isClearRight decides between the two exits; the target only matters when the
					// corridor ahead has no side openings.
					if (isClearRight(eid)) {
						chosenDirection = targetY == cellY[eid] ? 5 : 6;
					} else {
						chosenDirection = 5;
					}
					if (((moveFlags[eid] & 8) > 0) && cellX[playerIndex] == cellX[eid] && cellY[playerIndex] > cellY[eid]) {
						chosenDirection = 6;
					}
				} else {
					if (isClearDown(eid)) {
						chosenDirection = targetX == cellX[eid] ? 6 : 5;
					} else {
						chosenDirection = 6;
					}
					if (((moveFlags[eid] & 8) > 0) && cellY[playerIndex] == cellY[eid] && cellX[playerIndex] > cellX[eid]) {
						chosenDirection = 5;
					}
				}
			} else if (corner == 1) {
				if (heading[eid] == 1) {
					if (isClearLeft(eid)) {
						chosenDirection = targetX == cellX[eid] ? 2 : 6;
					} else {
						chosenDirection = 2;
					}
					if (((moveFlags[eid] & 8) > 0) && cellX[playerIndex] == cellX[eid] && cellY[playerIndex] > cellY[eid]) {
						chosenDirection = 6;
					}
				} else {
					if (isClearDown(eid)) {
						chosenDirection = targetY == cellY[eid] ? 6 : 2;
					} else {
						chosenDirection = 6;
					}
					if (((moveFlags[eid] & 8) > 0) && cellY[playerIndex] == cellY[eid] && cellX[playerIndex] < cellX[eid]) {
						chosenDirection = 2;
					}
				}
			} else if (corner == 2) {
				if (heading[eid] == 6) {
					if (isClearRight(eid)) {
						chosenDirection = targetX == cellX[eid] ? 5 : 1;
					} else {
						chosenDirection = 5;
					}
					if (((moveFlags[eid] & 8) > 0) && cellX[playerIndex] == cellX[eid] && cellY[playerIndex] < cellY[eid]) {
						chosenDirection = 1;
					}
				} else {
					if (isClearUp(eid)) {
						chosenDirection = targetY == cellY[eid] ? 1 : 5;
					} else {
						chosenDirection = 1;
					}
					if (((moveFlags[eid] & 8) > 0) && cellY[playerIndex] == cellY[eid] && cellX[playerIndex] > cellX[eid]) {
						chosenDirection = 5;
					}
				}
			} else if (corner == 3) {
				if (heading[eid] == 5) {
					if (isClearUp(eid)) {
						chosenDirection = targetY == cellY[eid] ? 1 : 2;
					} else {
						chosenDirection = 1;
					}
					if (((moveFlags[eid] & 8) > 0) && cellY[playerIndex] == cellY[eid] && cellX[playerIndex] < cellX[eid]) {
						chosenDirection = 2;
					}
				} else {
					if (isClearLeft(eid)) {
						chosenDirection = targetX == cellX[eid] ? 2 : 1;
					} else {
						chosenDirection = 2;
					}
					if (((moveFlags[eid] & 8) > 0) && cellX[playerIndex] == cellX[eid] && cellY[playerIndex] < cellY[eid]) {
						chosenDirection = 1;
					}
				}
			}
		} else if (heading[eid] == 1) {
			if (canMoveUp) {
				chosenDirection = 1;
			} else if (canMoveDown) {
				chosenDirection = 6;
			} else if (canMoveLeft) {
				chosenDirection = 2;
			} else if (canMoveRight) {
				chosenDirection = 5;
			}
		} else if (heading[eid] == 6) {
			if (canMoveDown) {
				chosenDirection = 6;
			} else if (canMoveUp) {
				chosenDirection = 1;
			} else if (canMoveLeft) {
				chosenDirection = 2;
			} else if (canMoveRight) {
				chosenDirection = 5;
			}
		} else if (heading[eid] == 2) {
			if (canMoveLeft) {
				chosenDirection = 2;
			} else if (canMoveRight) {
				chosenDirection = 5;
			} else if (canMoveUp) {
				chosenDirection = 1;
			} else if (canMoveDown) {
				chosenDirection = 6;
			}
		} else if (heading[eid] == 5) {
			if (canMoveRight) {
				chosenDirection = 5;
			} else if (canMoveLeft) {
				chosenDirection = 2;
			} else if (canMoveUp) {
				chosenDirection = 1;
			} else if (canMoveDown) {
				chosenDirection = 6;
			}
		} else if (canMoveUp) {
			chosenDirection = 1;
		} else if (canMoveDown) {
			chosenDirection = 6;
		} else if (canMoveLeft) {
			chosenDirection = 2;
		} else if (canMoveRight) {
			chosenDirection = 5;
		}
		// -1 means no side was usable or the heading was reset, so the previously set move stands.
		if (chosenDirection != -1) {
			setNextMove(eid, chosenDirection);
		}
	}

	/**
	 * Moves one owl by one 8.8 unit per call. owlDirs[actor] is a pair: [0] is 0 for up or 1
	 * for down, and [1] is -1 for none, 2 for right or 3 for left.
	 */
	private void moveOwl(byte actor) {
		// owlTurnTimer must be positive on entry. Starting from 0, the byte wraps through -1 down
		// to -128, then 127 to 1, and takes 256 calls to reach 0 again.
		if (--owlTurnTimer[actor] == 0) {
			// Every 10 calls the pair is remapped by the table below. Pairs with -1 map to
			// themselves.
			owlTurnTimer[actor] = 10;

			if (owlDirs[actor][0] == 0 && owlDirs[actor][1] == -1) {
				owlDirs[actor][0] = 0;
				owlDirs[actor][1] = -1;
			} else if (owlDirs[actor][0] == 0 && owlDirs[actor][1] == 2) {
				owlDirs[actor][0] = 1;
				owlDirs[actor][1] = 2;
			} else if (owlDirs[actor][0] == 0 && owlDirs[actor][1] == 3) {
				owlDirs[actor][0] = 1;
				owlDirs[actor][1] = 3;
			} else if (owlDirs[actor][0] == 1 && owlDirs[actor][1] == -1) {
				owlDirs[actor][0] = 1;
				owlDirs[actor][1] = -1;
			} else if (owlDirs[actor][0] == 1 && owlDirs[actor][1] == 2) {
				owlDirs[actor][0] = 0;
				owlDirs[actor][1] = 2;
			} else if (owlDirs[actor][0] == 1 && owlDirs[actor][1] == 3) {
				owlDirs[actor][0] = 0;
				owlDirs[actor][1] = 3;
			}
		}

		// Move one cell unit (8.8 fixed point) along the current vertical and horizontal direction
		if (owlDirs[actor][0] == 0 && owlDirs[actor][1] == -1) {
			actorPixelY[actor] -= 256;
		}
		if (owlDirs[actor][0] == 0 && owlDirs[actor][1] == 2) {
			actorPixelX[actor] += 256;
			actorPixelY[actor] -= 256;
		} else if (owlDirs[actor][0] == 0 && owlDirs[actor][1] == 3) {
			actorPixelX[actor] -= 256;
			actorPixelY[actor] -= 256;
		} else if (owlDirs[actor][0] == 1 && owlDirs[actor][1] == -1) {
			actorPixelY[actor] += 256;
		} else if (owlDirs[actor][0] == 1 && owlDirs[actor][1] == 2) {
			actorPixelX[actor] += 256;
			actorPixelY[actor] += 256;
		} else if (owlDirs[actor][0] == 1 && owlDirs[actor][1] == 3) {
			actorPixelX[actor] -= 256;
			actorPixelY[actor] += 256;
		}
	}
	
	/**
	 * True when, scanning right from the ghost along its row up to column 8 or the first
	 * unwalkable cell, no cell has a walkable neighbour above or below. A wall right next to the
	 * ghost also gives true.
	 */
	private boolean isClearRight(byte index) {
		for (int i = cellX[index] + 1; i < 9 && isWalkable(i, cellY[index]); i++) {
			if (isWalkable(i, cellY[index] + 1) || isWalkable(i, cellY[index] - 1)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Mirror of isClearRight, scanning left down to column 0.
	 */
	private boolean isClearLeft(byte index) {
		for (int i = cellX[index] - 1; i >= 0 && isWalkable(i, cellY[index]); i--) {
			if (isWalkable(i, cellY[index] + 1) || isWalkable(i, cellY[index] - 1)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same test scanning up the ghost's column down to row 0, checking the cells left and right of
	 * each step.
	 */
	private boolean isClearUp(byte index) {
		for (int i = cellY[index] - 1; i >= 0 && isWalkable(cellX[index], i); i--) {
			if ((isWalkable(cellX[index] + 1, i) || isWalkable(cellX[index] - 1, i))) {
				return false;
			}
		}
		return true;
	}

    /**
     * Underlines the selected row: the options rows are 20 px apart from y 70, the save slots
     * 40 px apart from y 56.
     */
    private void drawSelectionMarker(Graphics g, byte selection)
    {
        int y = phase == 5 ? 70 + selection * 20 + 16 : 56 + selection * 40 + 34;
        g.setClip(0, 0, 176, 208);
        g.setColor(16776977);
        g.fillRect(32, y, 112, 1);
    }

    /**
     * Walks down the column below the unit; fails as soon as a walkable cell
     * beside that column is found.
     */
    private boolean isClearDown(byte index)
    {
        // If the cell directly below is not walkable, the loop body never runs and the method
        // returns true.
        for (int y = cellY[index] + 1; y < 11 && isWalkable(cellX[index], y); y++)
        {
            if (isWalkable(cellX[index] + 1, y) || isWalkable(cellX[index] - 1, y))
                return false;
        }
        return true;
    }

    private boolean canSeeTargetRight(byte i)
    {
        // The scan stops at the first closed tile, so walls block the line of sight; columns run
        // 0..8.
        for (int col = cellX[i] + 1; col < 9 && isOpenTile(col, cellY[i]); col++)
        {
            if ((cellX[this.playerIndex] == col) && (cellY[this.playerIndex] == cellY[i]))
                return true;
        }
        return false;
    }

    private boolean canSeeTargetLeft(byte i)
    {
        for (int col = cellX[i] - 1; col >= 0 && isOpenTile(col, cellY[i]); col--)
        {
            if ((cellX[this.playerIndex] == col) && (cellY[this.playerIndex] == cellY[i]))
                return true;
        }
        return false;
    }

    private void updateUnit(byte i)
    {
        // Only kind 7 or units in mode 2 are updated. Kind 7 is not 3 or 4, so the kind 3 and kind
        // 4 blocks below run only for mode-2 units.
        if ((actorKind[i] != 7) && (unitFlags[i] != 2))
            return;
        if (actorKind[i] == 3)
        {
            if (chasing[i] == 1)
            {
                if (--modeTimer[i] == 0)
                {
                    modeTimer[i] = 10;
                    // chasingByKind is indexed by kind - 1, so kind 3 reads chasingByKind[2] = 0 and
                    // chasing drops back to 0 after the 10-tick countdown.
                    chasing[i] = chasingByKind[actorKind[i] - 1];
                    speed[i] = 1;
                }
                else
                {
                    speed[i] = 1;
                }
            }
            else
            {
                alertIfAdjacent(i, cellX[i], cellY[i], cellX[this.playerIndex], cellY[this.playerIndex]);
            }
        }
        if (actorKind[i] == 4)
        {
            if (speed[i] == 2)
            {
                if (--modeTimer[i] == 0)
                {
                    modeTimer[i] = 10;
                    speed[i] = 1;
                    moveFlags[i] &= ~4;
                }
            }
            else if ((cellY[i] == cellY[this.playerIndex]) && (
                (heading[i] == 2 && canSeeTargetLeft(i)) || (heading[i] == 5
                && canSeeTargetRight(i))))
            {
                // Bit 4 of moveFlags marks a locked-on chase. Mode 0 then calls continueCharge,
                // which keeps moving in heading until that way is blocked.
                speed[i] = 2;
                moveFlags[i] |= 4;
            }
        }
        // -1 means no move this tick. The direction choosers below may set a direction, and
        // startMove runs only if one was set.
        nextMove[i] = -1;
        switch (aiType[i])
        {
            case 0:
                if ((moveFlags[i] & 4) > 0)
                    continueCharge(i);
                else
                    chooseDirection(i);
                break;
            case 1:
                chooseDirectionRandom(i);
                break;
            case 2:
                chooseDirectionWithFlags(i);
                break;
            case 3:
                moveOwl(i);
                break;
            default:
                break;
        }
        // A shot needs bit 2 of moveFlags and bit 1 of actorFlags. updateShooting fires only
        // when this tick's move is direction 2 or 5, once every 2 such ticks.
        if ((moveFlags[i] & 2) > 0 && (actorFlags[i] & 1) > 0)
            updateShooting(i);
        if (nextMove[i] != -1)
            startMove(i, nextMove[i]);
    }

    private void continueCharge(byte i)
    {
        if (heading[i] != -1)
        {
            if (canMoveDir(i, heading[i]))
            {
                setNextMove(i, heading[i]);
                return;
            }
            moveFlags[i] &= ~4;
            // A countdown of 1 runs out on its next decrement.
            modeTimer[i] = 1;
            return;
        }
        moveFlags[i] &= ~4;
        modeTimer[i] = 1;
    }

    private void updateShooting(byte i)
    {
        if (nextMove[i] == 2)
        {
            if (--shotTimer[i] == 0)
            {
                shotTimer[i] = 2;
                // Pixel offsets are 8.8 fixed point, so >>8 keeps whole pixels. Cell 3 with offset
                // 0x0500 gives 3*22+5 = 71.
                addShot((byte) 0,
                        (short) (cellX[i] * cellWidth + (pixelOffsetX[i] >> 8)),
                        (short) (cellY[i] * cellHeight + (pixelOffsetY[i] >> 8)), i);
            }
        }
        else if ((nextMove[i] == 5)
                && (--shotTimer[i] == 0))
        {
            shotTimer[i] = 2;
            addShot((byte) 1,
                    (short) (cellX[i] * cellWidth + (pixelOffsetX[i] >> 8)),
                    (short) (cellY[i] * cellHeight + (pixelOffsetY[i] >> 8)), i);
        }
    }

    public final void showNotify()
    {
        thread = new Thread(this);
        thread.start();
        this.needsRedraw = true;

        repaint();
        serviceRepaints();
        this.game.musicPlaying = false;

        // Resetting the reference time here keeps the time the canvas was hidden out of the level
        // timers.
        this.lastTickMs = System.currentTimeMillis();
    }

    public final void hideNotify()
    {
        // Entering these phases on hide stores the current phase in resumePhase before switching to phase
        // 3.
        if ((this.phase == 0) || (this.phase == 28) || (this.phase == 23) || (this.phase == 2) || (this.phase == 1))
        {
            this.resumePhase = this.phase;
            captureMenuBackdrop();

            this.phase = 3;
        }

        // Clearing thread ends the run loop after its current frame; showNotify starts a fresh
        // thread, and a loop whose thread is no longer the current one ends too.
        thread = null;
        this.heldKey = 0;
    }

    public final void run()
    {
        try
        {
            while (this.thread == Thread.currentThread())
            {
                long before = System.currentTimeMillis();
                this.currentTime = System.currentTimeMillis();

                if (this.backupTimer > 0)
                {
                    this.backupTimer -= 1;

                    if (this.backupTimer == 0)
                    {
                        // When the countdown reaches 0, backup slots 0..baseCount inclusive are
                        // reset to -1.
                        for (int slot = this.baseCount; slot >= 0; slot--)
                        {
                            this.backupKinds[slot] = -1;
                            this.backupX[slot] = (this.backupY[slot] = -1);
                        }
                    }
                }

                if (this.actionTimer > 0)
                    this.actionTimer -= 1;
                if ((this.phase == 3) || (this.phase == 6) || (this.phase == 5)
                        || (this.phase == 15) || (this.phase == 25)
                        || (this.phase == 13) || (this.phase == 24)
                        || (this.phase == 16) || (this.phase == 26))
                {
                    // In the menu phases menuAnimTick cycles 0..11 and cells are re-marked on frames
                    // 0, 4 and 8, so every 4 frames.
                    if ((this.menuAnimTick == 0)
                            || (this.menuAnimTick == 4) || (this.menuAnimTick == 8))
                    {
                        if (this.phase == 3)
                            markCells(1, 2, 2, 8);
                        else if (this.phase == 5)
                            markCells(1, 2, 2, 2);
                        else if ((this.phase == 15)
                                || (this.phase == 25))
                            markCells(0, 2, 2, 7);
                        else if (this.phase == 6)
                        {
                            markCells(1, 2, 2, 5);
                        }
                        else
                        {
                            markCells(1, 5, 2, 3);
                            markCells(4, 5, 2, 3);
                        }
                        this.hudDirty = true;
                        this.needsRedraw = true;
                    }
                    if (this.menuAnimTick < 11)
                        this.menuAnimTick = (byte) (this.menuAnimTick + 1);
                    else
                        this.menuAnimTick = 0;
                }
                if (this.phase == 22)
                    stepSwitchReplay();
                else if (this.phase == 23)
                {
                    // nothing is updated in this phase
                }
                else if ((this.phase == 0) && (!this.choicePending))
                {
                    // Both counters grow by the milliseconds since the previous frame, about 58 at
                    // full speed. The clock stops while a choice is pending or the phase is not 0.
                    this.elapsedTime += (int) (this.currentTime - this.lastTickMs);
                    this.levelTimeMs += (int) (this.currentTime - this.lastTickMs);

                    if (this.animFrame2[this.playerIndex] > 0)
                        this.animFrame2[this.playerIndex] = (byte) (this.animFrame2[this.playerIndex] - 1);
                    if (this.actionTimers[this.playerIndex] > 0)
                    {
                        markCells(
                                this.cellX[this.playerIndex] - footprintLeft[this.actorKind[this.playerIndex]],
                                this.cellY[this.playerIndex] - footprintUp[this.actorKind[this.playerIndex]],
                                footprintWidth[this.actorKind[this.playerIndex]],
                                footprintHeight[this.actorKind[this.playerIndex]]);
                        if (this.actionTimers[this.playerIndex] == 1)
                        {
                            this.actorFlags[this.playerIndex] = 1;
                            this.needsRedraw = true;
                        }
                        this.actionTimers[this.playerIndex] = (byte) (this.actionTimers[this.playerIndex] - 1);
                    }
                    else if (this.hitGraceTimer[this.playerIndex] > 0)
                    {
                        markCells(
                                this.cellX[this.playerIndex]
                                        - footprintLeft[this.actorKind[this.playerIndex]],
                                this.cellY[this.playerIndex]
                                        - footprintUp[this.actorKind[this.playerIndex]],
                                footprintWidth[this.actorKind[this.playerIndex]],
                                footprintHeight[this.actorKind[this.playerIndex]]);
                        if (this.hitGraceTimer[this.playerIndex] == 1)
                        {
                            this.actorFlags[this.playerIndex] = 1;
                            this.needsRedraw = true;
                        }
                        else if (this.hitGraceTimer[this.playerIndex] % 2 == 0)
                        {
                            this.actorFlags[this.playerIndex] = 2;
                            this.needsRedraw = true;
                        }
                        else
                        {
                            this.actorFlags[this.playerIndex] = 1;
                            this.needsRedraw = true;
                        }

                        this.hitGraceTimer[this.playerIndex] = (byte) (this.hitGraceTimer[this.playerIndex] - 1);
                    }
                    movePlayer();

                    moveShots();

                    updateEffects();

                    // The kind is checked again before each call, so an actor whose kind became -1
                    // or -2 earlier in this tick gets no further steps.
                    if (this.actorKind[this.playerIndex] != -1 && (
                            this.actorKind[this.playerIndex] != -2))
                        updateActor(this.playerIndex);
                    if (this.actorKind[this.playerIndex] != -1 && (
                            this.actorKind[this.playerIndex] != -2))
                        advanceAnimation(this.playerIndex);
                    // Units in the top two rows force a full redraw.
                    if ((this.cellY[this.playerIndex] == 0) || (this.cellY[this.playerIndex] == 1))
                    {
                        this.hudDirty = true;
                        this.needsRedraw = true;
                    }
                    updateSpawns();
                    // Actors are processed from baseCount down to 0, both included.
                    for (byte actor = this.baseCount; actor >= 0; actor = (byte) (actor - 1))
                    {
                        if (this.actorKind[actor] == -1)
                            continue;
                        if (this.animFrame2[actor] > 0)
                            this.animFrame2[actor] = (byte) (this.animFrame2[actor] - 1);
                        if (this.actionTimers[actor] > 0)
                            this.actionTimers[actor] = (byte) (this.actionTimers[actor] - 1);
                        if ((this.actorKind[actor] != -1)
                                && (this.actorKind[actor] != -2))
                            updateUnit(actor);
                        if ((this.actorKind[actor] != -1)
                                && (this.actorKind[actor] != -2))
                            if (this.actorKind[actor] == 7)
                                updatePosition(actor);
                            else
                                updateActor(actor);
                        if ((this.actorKind[actor] != -1)
                                && (this.actorKind[actor] != -2))
                            advanceAnimation(actor);
                        if ((this.actorKind[actor] != -1)
                                && (this.actorKind[actor] != -2)
                                && ((this.cellY[actor] == 0)
                                || (this.cellY[actor] == 1)))
                        {
                            this.needsRedraw = true;
                            this.hudDirty = true;
                        }
                    }
                    drainPendingPoints();
                    this.particles.markOccupied((byte) 9, (byte) 11, cellWidth, cellHeight, this.dirtyCells, originX, originY);
                    if (this.particles.update())
                        this.needsRedraw = true;
                }
                else if (this.phase == 2)
                {
                    endLevelIntro();
                }
                else if (this.phase == 29)
                {
                    advanceIntroReveal();
                }
                else if (this.phase == 1)
                {
                    awardBonuses();
                }
                else if (this.phase == 14)
                {
                    this.needsRedraw = true;
                }
                else if (this.phase == 6)
                {
                    // A response of 6 is reset to -1 at once, so one key press acts only once.
                    if (this.inputResponse == 6)
                    {
                        this.needsRedraw = true;
                        this.inputResponse = -1;
                        switch (this.menuSelection)
                        {
                            case 0:
                                updateHighScores();
                                this.phase = 0;
                                this.lastTickMs = System.currentTimeMillis();

                                startLevel(playerIndex, this.currentTheme, 5, 0);
                                break;
                            case 1:
                                this.phase = 26;
                                this.game.gameScreen.loadSlots();
                                markCells(0, 0, 9, 11);
                                this.hudDirty = true;
                                this.menuSelection = 0;
                                this.needsClear = true;
                                break;
                            case 2:
                                updateHighScores();
                                this.game.returnToMenu();
                                break;
                            default:
                                break;
                        }
                    }
                }
                else if ((this.phase == 15) || (this.phase == 25) || (this.phase == 26)
                        || (13 == this.phase))
                {
                    // these phases only animate the menu above
                }
                else if (16 == this.phase)
                {
                    if (this.inputResponse == 6)
                    {
                        this.needsRedraw = true;
                        this.inputResponse = -1;
                        if (this.menuSelection == 1)
                        {
                            this.game.saveLevel(this.selectedSlot);
                            this.selectedSlot = -1;
                            this.phase = 11;
                            markCells(0, 0, 9, 11);
                            this.hudDirty = true;
                            this.needsClear = true;
                            this.menuSelection = 0;
                        }
                        else if (this.menuSelection == 0)
                        {
                            this.phase = 15;
                            this.game.gameScreen.loadSlots();
                            markCells(0, 0, 9, 11);
                            this.hudDirty = true;
                            this.menuSelection = 0;
                            this.needsClear = true;
                        }
                    }
                }
                else if (((24 == this.phase) || (this.phase == 27)) && (this.inputResponse == 6))
                {
                    this.needsRedraw = true;
                    this.inputResponse = -1;
                    if (this.menuSelection == 1)
                    {
                        updateHighScores();
                        this.game.loadAndShowLevel(this.selectedSlot);
                        this.selectedSlot = -1;
                        this.phase = 0;
                        markCells(0, 0, 9, 11);
                        this.hudDirty = true;
                        this.menuSelection = 0;
                        this.needsClear = true;
                    }
                    else if (this.menuSelection == 0)
                    {
                        if (27 == this.phase)
                            this.phase = 26;
                        else
                        {
                            this.phase = 25;
                        }
                        markCells(0, 0, 9, 11);
                        this.hudDirty = true;
                        this.menuSelection = 0;
                        this.needsClear = true;
                    }
                }
                // lastTickMs is moved to this frame's start on every pass, whatever the phase. The
                // next phase-0 tick therefore adds just one frame's length to elapsedTime and
                // levelTimeMs, not the time spent in menus.
                this.lastTickMs = this.currentTime;

                if (this.needsRedraw)
                {
                    this.needsRedraw = false;
                    updateVisibility();
                    refreshCellMarks();
                    repaint();
                    serviceRepaints();
                }
                long actualFrameTime;
                // The loop aims for a 58 ms frame, about 17 per second. A frame that took 20 ms
                // sleeps 38 ms. A slower frame only yields, so lost time is never made up by
                // shorter later frames.
                if ((actualFrameTime = System.currentTimeMillis() - before) < 58L)
                {
                    synchronized (this)
                    {
                        Thread.sleep(58L - actualFrameTime);
                    }
                }
                else
                {
                    Thread.yield();
                }
            }
        } catch (Exception ignored)
        {
        }
    }

    public final void completeLevel()
    {
        this.phase = 1;
        if (main.gameMode == 0)
        {
            int themeBits = this.game.readUnlockMask();

            // Each theme owns one bit of the saved unlock mask; theme 3 sets bit value 8. Setting a
            // bit twice changes nothing.
            themeBits |= 1 << this.currentTheme;
            this.game.saveUnlockMask(themeBits);
        }
        markCells(0, 0, 9, 11);
        this.animTimer = 60;
        this.needsClear = true;
        this.hudDirty = true;
        this.bonusCounted[0] = this.bonusCounted[1] = this.bonusCounted[2] = this.bonusCounted[3] = 0;
        // The 1000 time bonus is given only when the accumulated levelTimeMs does not exceed the
        // theme's limit, so both are in the same units.
        this.bonusTotals[0] = (GameConfig.timeLimits[this.currentTheme] >= this.levelTimeMs ? 1000 : 0);

        this.bonusTotals[1] = (this.bonusCoins * 20);
        this.bonusTotals[2] = (this.bonusCounter * 50);
        this.bonusTotals[3] = (this.stunCount * 100);
        this.bankedScore += this.bonusTotals[0] + this.bonusTotals[1] + this.bonusTotals[2] + this.bonusTotals[3];
        // totalScore starts at the old bankedScore and ends at bankedScore once awardBonuses has counted
        // all four up. Example: old bankedScore 500, time bonus 1000, 3 coins (60). bankedScore becomes 1560
        // and totalScore starts at 500, then climbs 1000 and 60 to reach 1560. The 999999 cap can
        // cut this short.
        this.totalScore = (this.bankedScore - this.bonusTotals[0] - this.bonusTotals[1] - this.bonusTotals[2] - this.bonusTotals[3]);
    }

    public final void advanceIntroReveal()
    {
        this.needsRedraw = true;
        if (this.animTimer < 100)
            this.animTimer += 1;
    }

    public final void endLevelIntro()
    {
        if (this.animTimer > 0)
        {
            this.animTimer -= 1;
            return;
        }
        // In game mode 1, reaching the theme's target level shows the dialog in phase 28 instead
        // of returning to play.
        if ((main.gameMode == 1) && (this.currentLevel == GameConfig.targetLevels[this.currentTheme]))
        {
            this.phase = 28;

            this.dialogText = "宠物鼠又丢了!罗恩要是知道了真像后一定会着急的.尽可能快的找到宠物鼠把他带到温室门口.";
            this.harrySpeaks = false;
            this.dialogIndex = beginText(0);

            this.needsClear = true;
            this.hudDirty = true;
            markCells(0, 0, 9, 11);
            this.needsRedraw = true;
            return;
        }
        this.phase = 0;
        loadNextText();
        this.needsClear = true;
        this.hudDirty = true;
        markCells(0, 0, 9, 11);
        this.needsRedraw = true;
    }

    public final void awardBonuses()
    {
        if (this.bonusCounted[0] < this.bonusTotals[0])
        {
            this.needsRedraw = true;
            markCells(5, 4, 3, 5);

            // Each frame adds about 1/32 of the target plus one, so any bonus takes at most about
            // 32 frames. For 1000 the step is 32, and the clamp below keeps the last step from
            // passing the target. A zero target skips this branch.
            int step = (this.bonusTotals[0] >> 5) + 1;

            if (this.bonusCounted[0] + step > this.bonusTotals[0])
                step = this.bonusTotals[0] - this.bonusCounted[0];
            this.bonusCounted[0] += step;
            this.totalScore += step;
        }
        else if (this.bonusCounted[1] < this.bonusTotals[1])
        {
            this.needsRedraw = true;
            markCells(5, 4, 3, 5);

            int step = (this.bonusTotals[1] >> 5) + 1;

            if (this.bonusCounted[1] + step > this.bonusTotals[1])
                step = this.bonusTotals[1] - this.bonusCounted[1];
            this.bonusCounted[1] += step;
            this.totalScore += step;
        }
        else if (this.bonusCounted[2] < this.bonusTotals[2])
        {
            this.needsRedraw = true;
            markCells(5, 4, 3, 5);

            int step = (this.bonusTotals[2] >> 5) + 1;

            if (this.bonusCounted[2] + step > this.bonusTotals[2])
                step = this.bonusTotals[2] - this.bonusCounted[2];
            this.bonusCounted[2] += step;
            this.totalScore += step;
        }
        else if (this.bonusCounted[3] < this.bonusTotals[3])
        {
            this.needsRedraw = true;
            markCells(5, 4, 3, 5);

            int step = (this.bonusTotals[3] >> 5) + 1;

            if (this.bonusCounted[3] + step > this.bonusTotals[3])
                step = this.bonusTotals[3] - this.bonusCounted[3];
            this.bonusCounted[3] += step;
            this.totalScore += step;
        }
        // The displayed total is capped at six digits.
        if (this.totalScore > 999999)
            this.totalScore = 999999;
    }

    /**
     * Draws one line of the text starting at the given position and returns
     * where the next line starts, or -1 once the rest fit on this line.
     */
    private int drawWrappedLine(Graphics g, int x, int y, int start, int width)
    {
        String line = this.fullText.substring(start);

        int len = line.length();

        if (len < 10)
        {
            // A leading space left over from the previous cut is dropped so the line does not
            // start indented.
            if (line.startsWith(" "))
                line = line.substring(1, len);
            g.drawString(line, x, y, 20);
            return -1;
        }

        int spacePos = 0;
        while (spacePos < 10)
        {
            int targetLen = spacePos + 10;
            // Both ways out leave spacePos at 10: a space at 10 ends the loop, and anything else
            // resets it to 10. Every wrapped line is therefore cut at exactly 10 characters. A
            // remainder of exactly 10 draws in full, and the next call then sees an empty string
            // and returns -1.
            if ((spacePos = line.indexOf(' ', targetLen)) > 10 || spacePos == -1)
            {
                spacePos = targetLen;
                break;
            }
        }

        String head = line.substring(0, spacePos);
        if (head.startsWith(" "))
            head = head.substring(1, spacePos);
        g.drawString(head, x, y, 20);
        return start + spacePos;
    }

    public final void paintIntroStory(Graphics g)
    {
        // The screen area used throughout is 176 x 208 px.
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setColor(16777181);

        // The clip height grows with animTimer, so the text is revealed from the top: 0..100 maps
        // to 0..208 px, and 50 shows 104 px.
        g.setClip(0, 0, 176, this.animTimer * 208 / 100);

        this.textLineY = 3;
        // Drawing restarts from introPageStart on every paint, so the whole text is redrawn each frame.
        this.dialogIndex = this.introPageStart;

        g.setColor(0xffffff);
        g.setFont(Font.getFont(0, 0, 8));

        // Rows sit 17 px apart from y=3 and stop before 168, giving 10 rows (3, 20, ..., 156).
        // Once a line returns -1, the remaining rows draw nothing.
        while (this.textLineY < 168) {
            if (this.dialogIndex >= 0)
            {
                System.out.println("fffffffffffffffffont");
                this.dialogIndex = drawWrappedLine(g, 10, this.textLineY, this.dialogIndex, 10);
            }

            this.textLineY += 17;
        }

        this.game.gameScreen.drawLeftSoftKey(g, "继续");
    }

    public final void paintLevelIntro(Graphics g)
    {
        if (this.hudDirty)
        {
            this.hudDirty = false;

            g.setClip(0, 0, 176, 208);

            g.setColor(0);
            g.fillRect(0, 0, 176, originY);

            drawDirtyTiles(g);

            drawMarkers(g);


            // The marks are cleared after drawing so the next frame repaints only newly marked
            // cells.
            for (int outer = 0; outer < 9; outer++)
                for (int inner = 0; inner < 11; inner++)
                    this.dirtyCells[outer][inner] = 0;

            g.setClip(0, 0, 176, 208);
            // The colour is ARGB with alpha 122, so the whole screen gets a translucent black
            // overlay.
            DirectUtils.getDirectGraphics(g).fillPolygon(new int[]{0, 176, 176, 0}, 0, new int[]{0, 0, 208, 208}, 0, 4, 122 << 24);

        }

        g.setClip(0, 0, 176, 208);
        g.setFont(Font.getFont(0, 1, 0));
        g.setColor(16777181);
        if ((main.gameMode == 0) || (main.gameMode == 2))
        {
            g.drawString(GameConfig.themeNames[this.currentTheme], 88, 87, 17);
            g.setFont(Font.getFont(0, 1, 0));
            g.setClip(61, 140, cellWidth, cellHeight);

            g.drawImage(itemImage, 61, 140 - 10 * cellHeight, 20);

            g.setClip(0, 0, 176, 208);
            g.drawString("x", 88, 143, 17);

            g.drawString(String.valueOf(this.lives), 95, 143, 20);

            g.setClip(0, 0, 176, 208);
            g.drawString("时间奖励:", 88, 163, 17);

            g.drawString(this.game.gameScreen.formatTimeHms(GameConfig.timeLimits[this.currentTheme]), 88, 180, 17);
        }
        else if (main.gameMode == 1)
        {
            g.drawString(GameConfig.themeNames[this.currentTheme] + " " + (main.raceIndex + 1), 88, 87, 17);
            g.setFont(Font.getFont(0, 1, 0));

            g.setClip(0, 0, 176, 208);
            g.drawString(this.game.gameScreen.formatTimeHms(this.levelTimeMs), 88, 143, 17);

            g.drawString("带回宠物鼠", 88, 163, 17);

            g.drawString("回到温室", 88, 183, 17);
            g.setClip(0, 161, 176, cellHeight);

            g.drawImage(itemImage, 136, 161 - 16 * cellHeight, 20);
        }
    }

    /**
     * Draws the end-of-level result panel over the board. The grid is cleared after each pass of
     * drawDirtyTiles and before drawMarkers.
     */
    private void drawResult(Graphics g) {
	drawDirtyTiles(g);

	int i, j;
	for (i = 0; i < 9; i++)
	    for (j = 0; j < 11; j++)
		dirtyCells[i][j] = 0;

	drawMarkers(g);

	if (hudDirty) {
	    hudDirty = false;

	    g.setClip(0, 0, 176, 208);
	    g.setColor(0x000000);
	    g.fillRect(0, 0, 176, originY);

	    drawDirtyTiles(g);
	    for (i = 0; i < 9; i++)
		for (j = 0; j < 11; j++)
		    dirtyCells[i][j] = 0;

	    drawMarkers(g);

	    g.setClip(0, 0, 176, 208);
	    // The alpha byte 0x7a makes this a translucent black wash over the whole screen.
	    DirectUtils.getDirectGraphics(g).fillPolygon(new int[] {
			   0, 176, 176, 0
		    },
		    0, new int[] {
			0, 0, 208, 208
		    }, 0, 4, 0x7a000000);
	}

	DirectGraphics dg = DirectUtils.getDirectGraphics(g);
	int[] xs = { 0, 176, 176, 0 };
	int[] ys = { 0, 0, 208, 208 };

	// Darkens a second time, only inside the 3x5-cell window at (99, 90), size 66x90. The panel
	// sits on that double shade.
	g.setClip(
	    originX + cellWidth * 5,
	    originY + cellHeight * 4,
	    cellWidth * 3,
	    cellHeight * 5
	);
	dg.fillPolygon(xs, 0, ys, 0, 4, 0x7a000000);

	g.setClip(0, 0, 176, 208);
	g.setFont(Font.getFont(
		Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM
	));
	g.setColor(0xFFFFDD);

	g.drawString("结束", 88, 17, Graphics.HCENTER | Graphics.TOP);
	g.drawString(GameConfig.themeNames[currentTheme], 88, 17 + 17, Graphics.HCENTER | Graphics.TOP);

	g.setColor(0xFFFFDD);
	g.setFont(Font.getFont(
		Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL
	));

	// LABELS
	g.drawString("时间", 22 + 70, 72, 24);
	g.drawString("时间奖励", 22 + 70, 72 + 15, 24);
	g.drawString("战斗奖励", 22 + 70, 137, 24);
	g.drawString("得分", 22 + 70, 162, 24);

	// COLONS
	g.drawString(":", 22 + 73, 71, 17);
	g.drawString(":", 22 + 73, 71 + 15, 17);
	g.drawString(":", 22 + 73, 105, 17);
	g.drawString(":", 22 + 73, 120, 17);
	g.drawString(":", 22 + 73, 136, 17);
	g.drawString(":", 22 + 73, 161, 17);

	g.setFont(Font.getFont(
		Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)
	);

	g.drawString(game.gameScreen.formatTimeHms(levelTimeMs), 22 + 79, 71, 20);
	g.setFont(Font.getFont(
		Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL)
	);

	g.drawString("" + bonusCounted[0], 22 + 79, 86, 20);
	g.drawString("" + bonusCounted[1], 22 + 79, 86 + 19, 20);
	g.drawString("" + bonusCounted[2], 22 + 79, 120, 20);

	g.drawString("" + bonusCounted[3], 22 + 79, 136, 20);

	g.drawString("" + totalScore, 22 + 79, 161, 20);

	// The continue prompt appears only once all four earned values equal their expected values.
	if (bonusCounted[0] == bonusTotals[0] && bonusCounted[1] == bonusTotals[1] &&
	    bonusCounted[2] == bonusTotals[2] && bonusCounted[3] == bonusTotals[3]) {
	    g.setFont(Font.getFont(
		    Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)
	    );
	    g.setColor(0xFFFFDD);
	    g.drawString("(按任意键继续)", 88, 180 + 8, Graphics.TOP | Graphics.HCENTER);
	}

	// item icons, each row clipped to one cell height
	g.setClip(0, 99, 176, cellHeight);
	g.drawImage(itemImage, 30, 99 - cellHeight * 0 + 3, 0);
	g.drawImage(itemImage, 50, 99 - cellHeight * 1 + 3, 0);
	g.drawImage(itemImage, 70, 99 - cellHeight * 2 + 3, 0);

	g.setClip(0, 115, 176, cellHeight);
	g.drawImage(itemImage, 16, 115 - cellHeight * 3 + 3, 0);
	g.drawImage(itemImage, 34, 115 - cellHeight * 4 + 3, 0);
	g.drawImage(itemImage, 52, 115 - cellHeight * 7 + 3, 0);
	g.drawImage(itemImage, 70, 115 - cellHeight * 9 + 3, 0);
    }

    private void drawWinMessage(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 208);

        g.setFont(Font.getFont(
                Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM
                ));

        String msg = "你胜利了!!!!";

        // each character bounces up and down through bounceOffsets
        for (int i = 0; i < 8; i++) {
    	bounceIndex[i] += bounceRising[i] ? 1 : -1;
    	if (bounceIndex[i] == 14 && bounceRising[i])
    	    bounceRising[i] = false;
    	else if (bounceIndex[i] == 0 && !bounceRising[i])
    	    bounceRising[i] = true;
        }
        // First pass draws a grey shadow 5 px lower and 1 px to the right. The light pass below is
        // drawn over it.
        g.setColor(0x666666);
        g.drawString(msg.substring(0, 1), 62 - 1, 5 + 24 + bounceOffsets[bounceIndex[0]],
                Graphics.HCENTER | Graphics.TOP);
        g.drawString(msg.substring(1, 2), 76 - 5, 5 + 24 + bounceOffsets[bounceIndex[1]],
                Graphics.HCENTER | Graphics.TOP);
        g.drawString(msg.substring(2, 3), 91 - 10, 5 + 24 + bounceOffsets[bounceIndex[2]],
                Graphics.HCENTER | Graphics.TOP);
        g.drawString(msg.substring(3, 4), 107 - 16, 5 + 24 + bounceOffsets[bounceIndex[3]],
                Graphics.HCENTER | Graphics.TOP);

        g.drawString(msg.substring(4, 5), 122 - 21, 5 + 24 + bounceOffsets[bounceIndex[4]],
                Graphics.HCENTER | Graphics.TOP);
        g.drawString(msg.substring(5, 6), 135 - 26, 5 + 24 + bounceOffsets[bounceIndex[5]],
                Graphics.HCENTER | Graphics.TOP);
        g.drawString(msg.substring(6, 7), 147 - 31, 5 + 24 + bounceOffsets[bounceIndex[6]],
                Graphics.HCENTER | Graphics.TOP);
        g.drawString(msg.substring(7, 8), 160 - 37, 5 + 24 + bounceOffsets[bounceIndex[7]],
                Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xFFFFDD);
        g.drawString(msg.substring(0, 1), 62 - 2, 5 + 24 - 5 + bounceOffsets[bounceIndex[0]],
                Graphics.HCENTER | Graphics.TOP);
        g.drawString(msg.substring(1, 2), 76 - 6, 5 + 24 - 5 + bounceOffsets[bounceIndex[1]],
                Graphics.HCENTER | Graphics.TOP);
        g.drawString(msg.substring(2, 3), 91 - 11, 5 + 24 - 5 + bounceOffsets[bounceIndex[2]],
                Graphics.HCENTER | Graphics.TOP);
        g.drawString(msg.substring(3, 4), 107 - 17, 5 + 24 - 5 + bounceOffsets[bounceIndex[3]],
                Graphics.HCENTER | Graphics.TOP);

        g.drawString(msg.substring(4, 5), 122 - 22, 5 + 24 - 5 + bounceOffsets[bounceIndex[4]],
                Graphics.HCENTER | Graphics.TOP);
        g.drawString(msg.substring(5, 6), 135 - 27, 5 + 24 - 5 + bounceOffsets[bounceIndex[5]],
                Graphics.HCENTER | Graphics.TOP);
        g.drawString(msg.substring(6, 7), 147 - 32, 5 + 24 - 5 + bounceOffsets[bounceIndex[6]],
                Graphics.HCENTER | Graphics.TOP);
        g.drawString(msg.substring(7, 8), 160 - 38, 5 + 24 - 5 + bounceOffsets[bounceIndex[7]],
                Graphics.HCENTER | Graphics.TOP);

        textLineY = 45;

        fullText = "太好了，找到宠物鼠了。罗恩该多高兴啊。希望这事不要再一次重演";
        // Reset to 0 every frame, so the whole message is redrawn each call.
        dialogIndex = 0;

        g.setColor(0xFFFFFF);
        g.setFont(Font.getFont(
              Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL
                                   ));

        // textLineY goes 60, 75, ... 165: up to eight 15 px lines. Drawing stops early once
        // drawWrappedLine returns a negative index.
        while (textLineY < 153) {
    	textLineY += 15;
    	if (dialogIndex >= 0) {
    	System.out.println("fffffffffffffffont22222222222");
    	dialogIndex = drawWrappedLine(g, 47, this.textLineY, dialogIndex, 20);
    	}
        }

        g.setClip(30, 171 - 1, frameWidths[0], spriteHeights[0]);
        // The clip starts at y = 170 and the image is drawn at -22, so rows from 192 of the image
        // show through the 22x32 window.
        g.drawImage(sprites[0], 30, -22, 0);

        g.setClip(57, 184, 22, 18);
        g.drawImage(ratImage, 57, 184, 0);
    }

    /**
     * Renders up to three lines of dialogText, from startIndex, into the 176x64 boxBuffer. Returns
     * -1 when the rest of the text fit, otherwise the index of the first character not yet shown.
     */
    private int drawWrappedText(int startIndex, boolean showText, boolean hasImage)
    {
    	// These values persist in the fields after this call, so later text is also drawn with a
    	// 35 px left edge and LEFT|TOP anchoring.
    	if (showText) {
    	    boxTextX = 35;
    	    boxTextAnchor = 20;
    	}
        Graphics g = boxBuffer.getGraphics();

        g.setColor(0x1BC5F5);
        g.setClip(0, 0, 176, 64);
        g.fillRect(0, 0, boxBuffer.getWidth(), boxBuffer.getHeight());

        // borderTile is a vertical strip of 8x8 frames, chosen by the y offset: 0 top-left, 8
        // top-right, 16 bottom-left, 24 bottom-right, 32 top edge, 40 bottom edge, 48 left edge,
        // 56 right edge.
        g.setClip(0, 0, 8, 8);
        g.drawImage(borderTile, 0, 0 - 0, 0);
        g.setClip(176 - 8, 0, 8, 8);
        g.drawImage(borderTile, 176 - 8, 0 - 8, 0);
        g.setClip(0, 64 - 8, 8, 8);
        g.drawImage(borderTile, 0, 64 - 8 - 16, 0);
        g.setClip(176 - 8, 64 - 8, 8, 8);
        g.drawImage(borderTile, 176 - 8, 64 - 8 - 24, 0);

        int x, y;
        for (x = 8;x < 176 - 8;x += 8) {
            g.setClip(x, 64 - 8, 8, 8);
            g.drawImage(borderTile, x, 16, 0);
            g.setClip(x, 0, 8, 8);
            g.drawImage(borderTile, x, 0-32, 0);
        }

        for (y = 8;y < 64 - 8;y += 8) {
    	g.setClip(0, y, 8, 8);
    	g.drawImage(borderTile, 0, y - 8 - 40, 0);
    	g.setClip(176 - 8, y, 8, 8);
    	g.drawImage(borderTile, 176 - 8, y - 8 - 48, 0);
        }

        // hasImage selects shieldImage, otherwise harryFaceImage. beginText passes !harrySpeaks
        // here.
        if (showText) {
            if (hasImage) {
            	g.setClip(8, 8 + 1, shieldImage.getWidth(), shieldImage.getHeight());
            	g.drawImage(shieldImage, 8, 8, 0);
            } else {
            	g.setClip(8, 8 + 1, harryFaceImage.getWidth(), harryFaceImage.getHeight());
            	g.drawImage(harryFaceImage, 8, 8, 0);
            }
        }

        g.setColor(0xFFFFFF);
        g.setFont(Font.getFont(
        		Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL
        ));

        String textStart = dialogText.substring(startIndex);
        int length = textStart.length();
        byte lineCount;

        // estimate how many lines (1 to 3) the remaining text needs
        if (length >= boxLineChars) {
    	    int spaceAt = 0;
    	    while (spaceAt < boxLineChars) {
    	        spaceAt++;
    	        int previous = spaceAt;
    	        // 32 is the ASCII space.
    	        if ((spaceAt = textStart.indexOf(32, spaceAt)) > boxLineChars || spaceAt == -1) {
    	            spaceAt = previous;
    	            break;
    	        }
    	    }
    	    if (length - spaceAt < boxLineChars)
			lineCount = 2;
    	    else
    	    	lineCount = 3;
        } else {
    	    lineCount = 1;
	    }

        // Vertical centring is fixed only on the first page: 23 for one line, 14 for two, 6 for
        // three. Lines sit at boxTextY, +18 and +34.
        if (startIndex == 0) {
    	    if (lineCount == 1)
    		boxTextY = 23;
    	    else if (lineCount == 2)
    		boxTextY = 14;
    	    else
    		boxTextY = 6;
        }

		if (length < boxLineChars) {
			if (textStart.startsWith(" ")) {
				textStart = textStart.substring(1, length);
			}
			g.setClip(boxTextX, 0, 176 - boxTextX, 64);
			g.setFont(Font.getFont(
					Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL
			));
			g.drawString(textStart, boxTextX, boxTextY, boxTextAnchor);
			System.gc();
			return -1;
		}

        // each line takes at most boxLineChars characters
        int lastSpace = 0;
        // The loop body never breaks, so lastSpace always ends equal to boxLineChars. Lines are cut
        // at a fixed character count, not at spaces.
        while (lastSpace < boxLineChars) {
            lastSpace++;
            if (lastSpace > boxLineChars || lastSpace == -1) {
                break;
            }
        }
        String lineText = textStart.substring(0, lastSpace);

        // A leading space left over from the previous cut is dropped before drawing.
        if (lineText.startsWith(" ")) {
    	lineText = lineText.substring(1, lastSpace);
        }

        g.setClip(boxTextX, 0, 176 - boxTextX, 64);
        g.setFont(Font.getFont(
        		Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL
        ));
        g.drawString(lineText, boxTextX, boxTextY, boxTextAnchor);

        int next = startIndex + lastSpace;
        textStart = textStart.substring(lastSpace);

        if (textStart.length() < boxLineChars) {
			if (textStart.startsWith(" ")) {
				textStart = textStart.substring(1, textStart.length());
			}
			g.setClip(boxTextX, 0, 176 - boxTextX, 64);
			g.setFont(Font.getFont(
					Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL
			));
			g.drawString(textStart, boxTextX, boxTextY + 18, boxTextAnchor);
			System.gc();
			return -1;
		}

        lastSpace = 0;
        while (lastSpace < boxLineChars) {
            lastSpace++;
            if (lastSpace > boxLineChars || lastSpace == -1) {
                break;
            }
        }
        lineText = textStart.substring(0, lastSpace);

        if (lineText.startsWith(" ")) {
    	lineText = lineText.substring(1, lastSpace);
        }

		g.setClip(boxTextX, 0, 176 - boxTextX, 64);
		g.setFont(Font.getFont(
				Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL
		));
		g.drawString(lineText, boxTextX, boxTextY + 18, boxTextAnchor);

        next += lastSpace;
        textStart = textStart.substring(lastSpace);

		if (textStart.length() < boxLineChars) {
			if (textStart.startsWith(" ")) {
				textStart = textStart.substring(1, textStart.length());
			}
			g.setClip(boxTextX, 0, 176 - boxTextX, 64);
			g.setFont(Font.getFont(
					Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL
			));
			g.drawString(textStart, boxTextX, boxTextY + 34, boxTextAnchor);
			System.gc();
			return -1;
		}

        lastSpace = 0;
        while (lastSpace < boxLineChars) {
            lastSpace++;
            if (lastSpace > boxLineChars || lastSpace == -1) {
                break;
            }
        }
        lineText = textStart.substring(0, lastSpace);

        if (lineText.startsWith(" ")) {
    	lineText = lineText.substring(1, lastSpace);
        }

        g.setClip(boxTextX, 0, 176 - boxTextX, 64);
        g.setFont(Font.getFont(
        		Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL
        ));
        g.drawString(lineText, boxTextX, boxTextY + 34, boxTextAnchor);

        // Index three full lines past startIndex, for example startIndex + 24 when boxLineChars is 8.
        return next + lastSpace;
    }

    private int beginText(int startIndex)
    {
		if (dialogText == "")
			return -1;
        // Marks that a text box is on screen and awaiting input.
        choicePending = true;
        return drawWrappedText(startIndex, true, !harrySpeaks);
    }

    private void closeDialog()
    {
        hudDirty = true;
		choicePending = false;
        needsRedraw = true;
        keepDirtyMarks = true;
	markCells(0, 8, 9, 3);
    }

    private void loadNextText()
    {
		// Shows the level's dialog, if any, and stops there. Otherwise it falls through to
		// resetting the grid and checking for level completion.
		if (GameConfig.levelEntryDialog[currentLevel] != -1 && isRoomTextPending(currentLevel)) {
			clearFlag(currentLevel, -1, -1);
			phase = 23;
			dialogText = GameConfig.dialogTexts[currentTheme][GameConfig.levelEntryDialog[currentLevel]];
			harrySpeaks = GameConfig.dialogFlags[currentTheme][GameConfig.levelEntryDialog[currentLevel]] != 0;
			dialogIndex = beginText(0);
			if (dialogText != "")
		    return;
		}
		resetGrid();
		resumeOrReplaySwitches();
    }

    /**
     * Save layout: [0] gameMode + 1 (0 means no save), [1] theme, shorts at 2, 6 and 25, ints at
     * 10, 14 and 18, bytes at 4, 5, 8, 9, 22 to 24, 27 and 28. Then 219 roomFlags shorts from 29,
     * so dst needs at least 29 + 438 = 467 bytes. These offsets assume writeShort takes two bytes
     * and writeInt four.
     */
    public final void saveState(byte[] dst)
    {
    	dst[0] = (byte)(main.gameMode + 1);
    	dst[1] = currentTheme;

        game.writeShort(checkpointLevel, dst, 2);

        dst[4] = checkpointX;
        dst[5] = checkpointY;

        game.writeShort(inventoryBits, dst, 6);

        dst[8] = lives;
        dst[9] = bonus;

        game.writeInt(bankedScore, dst, 10);
        game.writeInt(elapsedTime, dst, 14);
        game.writeInt(levelTimeMs, dst, 18);

    	dst[22] = jumpCharge;
    	dst[23] = bonusCounter;
		dst[24] = bonusCoins;
		game.writeShort(stunCount, dst, 25);
		dst[28] = main.raceIndex;
        dst[27] = difficultyLevel;

        for (int i = 0; i < 219; i++) {
            game.writeShort(this.roomFlags[i], dst, 29 + (i << 1));
        }
    }

    /**
     * Must mirror saveState's offsets exactly. A zero first byte means there is no save, and
     * nothing is changed.
     */
    public final void loadState(byte[] src)
    {
        if (src[0] == 0)
            return;

        currentTheme = src[1];
        checkpointLevel = game.readShort(src, 2);

		checkpointX = src[4];
		checkpointY = src[5];

        inventoryBits = game.readShort(src, 6);

        lives = src[8];
        bonus = src[9];

        bankedScore = game.readInt(src, 10);
        elapsedTime = game.readInt(src, 14);
        levelTimeMs = game.readInt(src, 18);

	jumpCharge = src[22];
	bonusCounter = src[23];
	bonusCoins = src[24];
	stunCount = game.readShort(src, 25);
	main.raceIndex = src[28];
	difficultyLevel = main.chosenDifficulty = src[27];

        for (int i = 0; i < 219; i++) {
            roomFlags[i] = game.readShort(src, 29 + (i << 1));
        }

        // 1..3 map to game mode 0..2. Only game mode 1 also restores bankIndex. Any other value
        // leaves main.gameMode as it was.
        if (src[0] == 1)
    	main.gameMode = 0;
        else if (src[0] == 2) {
    	main.gameMode = 1;
    	game.levelScreen.bankIndex = main.raceIndex;
        } else if (src[0] == 3)
    	main.gameMode = 2;

        restartAtCheckpoint = true;

        // Restarts with startCount, not the main.gameMode just restored.
        restartLevel(playerIndex, currentTheme, startCount, bankedScore);
    }

    private void onHealthDepleted()
    {
    	// Acts only once lives has gone negative. It is clamped back to 0 before the
    	// game-over screen is set up.
    	if (lives < 0) {
			lives = 0;
    	    markCells(0, 0, 9, 11);

    	    needsRedraw = true;
    	    hudDirty = true;
    	    needsClear = true;
            captureMenuBackdrop();
    	    phase = 6;
    	    menuSelection = 0;
    	}
    }

}
