package unnamed;

import ZalraTix.main;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that keeps its game state in parallel arrays, with one array per field and a
 * slot number shared across the related arrays. The constructor loads images, sizes every array,
 * fills the animation tables and advances Loader.progress as it goes.
 */
public final class GameCanvas2 extends FullCanvas implements Runnable {

    public static short defaultOffset = -11;
    public static byte[] flags = { (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1 };
    private byte[] markerX;
    private byte[] markerY;
    private byte[] markerType;
    private byte[] markerState;
    private Board board = new Board();
    private byte dir;
    private main gl;
    private Image mainImg;
    private Random r;
    private short[] lookup;
    private byte[][] mapCells;
    private byte[][] mapFlags;
    public static Image[] sprites;
    private Image shad;
    private short[] entityX;
    private short[] entityY;
    private short[] entityZ;
    private byte[] entityActive;
    private byte[] entityType;
    private byte[] entityDir;
    private byte[] entityState;
    private byte[] entityFrame;
    private byte[] entityFrameTimer;
    private byte[] entityHealth;
    private byte[] entitySpeed;
    private byte[] entityCounter;
    private byte[] entityDelay;
    private byte[] entityMode;
    private byte[] entityPhase;
    private byte[] entityVisible;
    private short[] entityTargetX;
    private short[] entityTargetY;
    private short[] entityHomeX;
    private short[] entityHomeY;
    private int[] entitySubX;
    private int[] entitySubY;
    private byte[] entityKind;
    private int[] entityValue;
    private byte[] enemySlotType;
    private byte[] enemySlotState;
    private byte[] enemySlotTimer;
    private byte[][][] animFrames;
    private byte[][][] animTransforms;
    private byte[][] animLengths;
    private byte[][] animDelays;
    private byte enemyCount = 4;
    private byte npcCount = 1;
    /**
     * This must stay declared after enemyCount and npcCount, because field initializers run in
     * textual order. With the defaults it is 4 + 1 + 1 = 6. The byte cast wraps if the sum passes
     * 127.
     */
    private byte entityCount = (byte) (enemyCount + npcCount + 1);
    private byte shotCount = 10;
    private byte debriseCount = 1;
    private Image[] debrise;
    private short[] shotX;
    private short[] shotY;
    private byte[] shotDir;
    private byte[] shotState;
    private byte[] shotTimer;
    /**
     * One draw slot per entity and per shot: 6 + 10 = 16 with the defaults. It inherits
     * entityCount's byte limit.
     */
    private byte drawCount = (byte) (entityCount + shotCount);
    private byte[] drawKind;
    private byte[] drawIndex;
    private short[] drawDepth;
    private Image option;
    public static Image item;
    private byte[] effectX;
    private byte[] effectY;
    private byte[] effectType;
    private short[] effectTimer;
    public static Image[] frogDown = new Image[4];
    private byte[] pickupX;
    private byte[] pickupY;
    private byte[] pickupType;
    private byte[] pickupState;
    private byte[] pickupTimer;
    private short[] pickupValue;
    public static Image[] cont = new Image[6];
    private Image tint;
    private Image potionSt;
    private Image harry;
    private Image gameOverImage;

    /**
     * The Loader.progress steps add up to 100: sixteen steps of 5 plus two of 10. Keep that total
     * when adding or removing steps.
     */
    public GameCanvas2(main gl) {
        // loading progress
        Loader.progress += 5;
        this.gl = gl;
        Display.getDisplay(gl);
        r = new Random();
        // sprites is static, so each new canvas replaces the shared array. Its 9 slots match the 9
        // sheets in the first index of the animation tables.
        sprites = new Image[9];
        try {
            if (mainImg == null) {
                mainImg = Image.createImage("/hud_icons.png");
            }
            // cont and item are static, so an image already loaded by an earlier instance is kept
            // instead of being read again.
            if (cont[0] == null) {
                cont[0] = Image.createImage("/1_dungeon_tile_set.png");
            }
            Loader.progress += 5;
            if (cont[2] == null) {
                cont[2] = Image.createImage("/3_hogwarts_exterior_tile_set.png");
            }
            if (cont[4] == null) {
                cont[4] = Image.createImage("/5_dark_forest_tile_set.png");
            }
            Loader.progress += 5;

            if (cont[5] == null) {
                cont[5] = Image.createImage("/6_greenhouse_tile_set.png");
            }
            Loader.progress += 5;
            if (item == null) {
                item = Image.createImage("/sprite_pickups.png");
            }
            if (sprites[0] == null) {
                sprites[0] = Image.createImage("/sprite_harry_animations.png");
            }
            if (sprites[8] == null) {
                sprites[8] = Image.createImage("/sprite_harry_lantern_effect_animaitions.png");
            }
            Loader.progress += 5;

            if (sprites[1] == null) {
                sprites[1] = Image.createImage("/sprite_dementor_animations.png");
            }
            if (sprites[2] == null) {
                sprites[2] = Image.createImage("/sprite_spider_animations.png");
            }
            Loader.progress += 5;

            if (sprites[3] == null) {
                sprites[3] = Image.createImage("/sprite_tiny_spiders.png");
            }
            if (sprites[4] == null) {
                sprites[4] = Image.createImage("/sprite_cobra.png");
            }
            if (sprites[5] == null) {
                sprites[5] = Image.createImage("/sprite_blue_imp_animations.png");
            }
            Loader.progress += 5;

            if (sprites[6] == null) {
                sprites[6] = Image.createImage("/sprite_ogre_animations.png");
            }
            if (sprites[7] == null) {
                sprites[7] = Image.createImage("/sprite_owl.png");
            }
            if (option == null) {
                option = Image.createImage("/sprite_scabbers.png");
            }
            Loader.progress += 5;

            if (shad == null) {
                shad = Image.createImage("/shadow.png");
            }
            // The exit and effect images are reloaded on every construction, unlike the
            // null-guarded loads above. Slot 1 holds the materialize effect, and slots 0, 2 and 3
            // hold exits.
            frogDown[0] = Image.createImage("/sprite_trap_door_exit.png");
            frogDown[2] = Image.createImage("/sprite_cave_exit.png");
            frogDown[3] = Image.createImage("/sprite_green_house_exit.png");
            frogDown[1] = Image.createImage("/sprite_materialize_effect.png");
            Loader.progress += 5;

            // This is a blank mutable 176x64 image that can be drawn into through its Graphics. It
            // is not read from a resource.
            tint = Image.createImage(176, 64);
            potionSt = Image.createImage("/boxparts.png");
            harry = Image.createImage("/HarryFace.png");
            gameOverImage = Image.createImage("/shield.png");
        } catch (IOException ex) {
        }
        Loader.progress += 5;
        shotX = new short[shotCount];
        shotY = new short[shotCount];
        shotDir = new byte[shotCount];
        shotState = new byte[shotCount];
        shotTimer = new byte[shotCount];
        debrise = new Image[debriseCount];
        drawKind = new byte[drawCount];
        drawIndex = new byte[drawCount];
        drawDepth = new short[drawCount];
        Loader.progress += 5;
        // Pickups get 20 slots and markers 11, independent of the entity counts.
        pickupX = new byte[20];
        pickupY = new byte[20];
        pickupType = new byte[20];
        pickupState = new byte[20];
        pickupTimer = new byte[20];
        pickupValue = new short[20];
        markerX = new byte[11];
        markerY = new byte[11];
        markerType = new byte[11];
        markerState = new byte[11];
        Loader.progress += 5;
        entityKind = new byte[entityCount];
        entityType = new byte[entityCount];
        entityDir = new byte[entityCount];
        entityX = new short[entityCount];
        entityY = new short[entityCount];
        entityZ = new short[entityCount];
        entityState = new byte[entityCount];
        entitySpeed = new byte[entityCount];
        entityCounter = new byte[entityCount];
        entityTargetX = new short[entityCount];
        entityTargetY = new short[entityCount];
        Loader.progress += 5;
        entityHomeX = new short[entityCount];
        entityHomeY = new short[entityCount];
        entityDelay = new byte[entityCount];
        entityMode = new byte[entityCount];
        entityPhase = new byte[entityCount];
        entityFrame = new byte[entityCount];
        entityFrameTimer = new byte[entityCount];
        entityHealth = new byte[entityCount];
        entityActive = new byte[entityCount];
        entityVisible = new byte[entityCount];
        Loader.progress += 5;
        // The enemy slot tables hold enemyCount + npcCount = 5 entries, one fewer than the entity
        // arrays.
        enemySlotType = new byte[enemyCount + npcCount];
        enemySlotState = new byte[enemyCount + npcCount];
        enemySlotTimer = new byte[enemyCount + npcCount];
        entitySubX = new int[entityCount];
        entitySubY = new int[entityCount];
        Loader.progress += 5;
        // Indexed as [sheet][animation][step]. There are 9 sheets, 9 animations per sheet and at
        // most 7 steps, so no animLengths value may exceed 7. Animation 8 on sheets 0 and 8
        // already uses all 7.
        animFrames = new byte[9][9][7];
        animTransforms = new byte[9][9][7];
        animLengths = new byte[9][9];
        animDelays = new byte[9][9];
        Loader.progress += 5;
        entityValue = new int[entityCount];
        lookup = new short[219];
        mapCells = new byte[9][11];
        mapFlags = new byte[9][11];
        initTables();

        try {
            // Unlike the block above, a failure here aborts construction with a RuntimeException.
            debrise[0] = Image.createImage("/sprite_magic_shot_right.png");
        } catch (IOException ex) {
            throw new RuntimeException("couldn't create tile images");
        }
        Loader.progress += 10;

        effectX = new byte[16];
        effectY = new byte[16];
        effectType = new byte[16];
        effectTimer = new short[16];
        dir = board.spawn((byte) 2, 0, 0, 0, (byte) 11);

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

        Loader.progress += 10;
    }

}
