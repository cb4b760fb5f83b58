package unnamed;

import ZalraTix.main;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;

/**
 * Per-actor state lives in parallel arrays indexed by slot: slots 0 to baseCount-1 (0 to 3), slot
 * columnBase (4) and slot playerIndex. Every such array must be long enough to hold playerIndex.
 */
public final class GameCanvas2 extends FullCanvas implements Runnable {
    public static short originX = -11;
    public static byte[] initialFlags = {1, 1, 1, 1, 1, 1, 1, 0, 1, 0};
    public static byte[] allFlags = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private boolean needsRedraw;
    private boolean gameOver;
    private boolean active;
    private boolean paused;
    private short[] cellFlags;
    /**
     * 190 maps of 9 rows by 11 columns. loadLayout fills them, and levels find their map through
     * GameConfig.levelMapIndex.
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
    private byte[][] cellKinds2;
    private byte mode;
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
    private short[] pixelOffsetX;
    private short[] pixelOffsetY;
    private short[] entityVelX;
    private short[] entityVelY;
    private byte cameraX;
    private byte cameraY;
    private byte[] actorBlink;
    private int[] actorFlags;
    private short inventoryBits;
    private byte carriedItems;
    /**
     * Instance initializers run in text order, so baseCount must stay above columnBase, and
     * columnBase above playerIndex. A field read before its own initializer still holds 0.
     */
    private byte baseCount = 4;
    private byte columnBase = baseCount;
    private byte playerIndex = (byte) (columnBase + bufferSizeB);
    private byte actorCount = 10;
    private short[] itemX;
    private short[] itemY;
    private byte[] enemyKinds;
    private byte[] enemyDirs;
    private byte[] enemyHealth;
    private byte cycleLength = (byte) (entityCapacity + actorCount);
    private byte emptyMarker = -1;
    private byte[] effectTimersA;
    private byte[] effectTimersB;
    private short[] effectX2;
    private byte[] effectX;
    private byte[] effectY;
    private byte[] effectKinds;
    private short[] itemTimers;
    private int totalScore;
    private int score3;
    public int messageId;
    public long bestTimeMs;
    private byte gameState;
    private byte difficulty;
    private byte phase;
    private short animTimer;
    private int animSpeed;
    private byte[] cellKinds;
    private byte blockImageIndex = -1;
    private byte baseTileKind = -1;
    private byte bonusCounter = 0;
    private byte bonusCoins = 0;
    private short bonusGems = 0;
    private int dialogIndex = -1;
    private int endTick = -1;
    private String fullText;
    public int score2 = 0;
    private byte difficulty2 = 0;

    /**
     * 开始关卡
     */
    public final void startLevel(int index, int level, int count, int score) {
        // Starts a theme at its first level and records that start as the checkpoint that
        // restartLevel returns to. The index parameter is not read.
        currentTheme = (byte) level;
        currentLevel = GameConfig.levelStart[currentTheme];
        currentTile = currentLevel;
        cursorIndex = currentLevel;

        // 地图中值为 125 的格子是起点
        for (byte x = 0; x < 9; x++) {
            for (byte y = 0; y < 11; y++) {
                if (levelMaps[GameConfig.levelMapIndex[currentLevel]][x][y] == 125) {
                    cameraX = x;
                    cameraY = y;
                    // The break leaves only the y loop. If several cells hold 125, the one with
                    // the largest x wins. If none does, cameraX and cameraY keep their previous
                    // values.
                    break;
                }
            }
        }
        // Clearing the flag and copying the level and position into lastLevel, facing and
        // jumpCount makes this spot the restart point.
        hasSavedState = false;
        lastLevel = currentLevel;
        facing = cameraX;
        jumpCount = cameraY;
        difficulty2 = (byte) (main.lastMode);
        // Bit 64 of the level flags selects mode 1, which also zeroes all 9 by 11 cellKinds2
        // entries.
        if ((GameConfig.levelFlags[currentLevel] & 64) > 0) {
            mode = 1;
            markCells(0, 0, 9, 11);
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 11; j++) {
                    cellKinds2[i][j] = 0;
                }
            }
        } else {
            mode = 0;
            markBar(0, 0, 9, 11, false, false);
        }

        blockImageIndex = GameConfig.levelBaseKind[currentLevel];
        baseTileKind = GameConfig.levelBaseKind[currentLevel];
        needsRedraw = true;
        paused = false;
        difficulty = (byte) count;

        int i;

        // cellFlags needs at least 219 entries, and every one starts at Short.MAX_VALUE.
        for (i = 218; i >= 0; --i) {
            cellFlags[i] = Short.MAX_VALUE;
        }

        // cellKinds needs at least 20 entries, and the four effect arrays below need at least 16.
        for (i = 0; i < 20; ++i) {
            cellKinds[i] = -1;
        }

        for (i = 15; i >= 0; --i) {
            effectY[i] = 0;
            effectX[i] = 0;
            itemTimers[i] = 0;
            effectKinds[i] = -1;
        }

        for (i = actorCount - 1; i >= 0; --i) {
            enemyKinds[i] = -1;
            itemY[i] = 0;
            itemX[i] = 0;
            enemyDirs[i] = -1;
            enemyHealth[i] = 0;
        }

        setupBoard(currentLevel);
        carriedItems = 5;
        // The chained assignment sets both the current cell and the target cell, so the player
        // starts with no pending move.
        cellX[playerIndex] = actorTargetX[playerIndex] = cameraX;
        cellY[playerIndex] = actorTargetY[playerIndex] = cameraY;
        attackTimers[playerIndex] = 1;
        enemyY[playerIndex] = 0;
        actorFrames[playerIndex] = 1;
        unitFlags[playerIndex] = 2;
        pixelOffsetY[playerIndex] = 0;
        pixelOffsetX[playerIndex] = 0;
        entityVelY[playerIndex] = 1;
        entityVelX[playerIndex] = 1;
        entityTimers[playerIndex] = 0;
        actorHold[playerIndex] = 0;
        actionTimers[playerIndex] = 0;
        animFrame2[playerIndex] = 0;
        enemyState[playerIndex] = 0;
        totalScore = score;
        score3 = score;
        actorBlink[playerIndex] = 0;
        actorPauseTimer[playerIndex] = 0;
        actorKind[playerIndex] = 0;
        actorFlags[playerIndex] = 1;
        inventoryBits = (short) 0;
        // difficulty2 comes from main.lastMode. Only the value 0 sets bit value 2 in
        // inventoryBits.
        if (difficulty2 == 0) {
            inventoryBits |= 2;
        }

        // Slots 0 to 3 and slot columnBase get the same reset: actorKind -1, and entityVelX and
        // pixelOffsetX 256 instead of the player's 1 and 0.
        for (byte k = (byte) (baseCount - 1); k >= 0; --k) {
            cellX[k] = actorTargetX[k] = cameraX;
            cellY[k] = actorTargetY[k] = cameraY;
            enemyY[k] = 0;
            attackTimers[k] = 0;
            actorFrames[k] = 1;
            unitFlags[k] = 2;
            entityVelX[k] = 256;
            pixelOffsetX[k] = 256;
            entityVelY[k] = 0;
            pixelOffsetY[k] = 0;
            entityTimers[k] = 0;
            actorHold[k] = 0;
            actionTimers[k] = 0;
            animFrame2[k] = 0;
            enemyState[k] = 0;
            actorBlink[k] = 0;
            actorPauseTimer[k] = 0;
            actorKind[k] = -1;
        }

        cellX[columnBase] = actorTargetX[columnBase] = cameraX;
        cellY[columnBase] = actorTargetY[columnBase] = cameraY;
        enemyY[columnBase] = 0;
        attackTimers[columnBase] = 0;
        actorFrames[columnBase] = 1;
        unitFlags[columnBase] = 2;
        entityVelX[columnBase] = 256;
        pixelOffsetX[columnBase] = 256;
        entityVelY[columnBase] = 0;
        pixelOffsetY[columnBase] = 0;
        entityTimers[columnBase] = 0;
        actorHold[columnBase] = 0;
        actionTimers[columnBase] = 0;
        animFrame2[columnBase] = 0;
        enemyState[columnBase] = 0;
        actorBlink[columnBase] = (byte) 0;
        actorPauseTimer[columnBase] = (byte) 0;
        actorKind[columnBase] = (byte) -1;

        // All cycleLength slots start with effectTimersA set to emptyMarker (-1).
        for (byte m = (byte) (cycleLength - 1); m >= 0; --m) {
            effectTimersB[m] = (byte) 0;
            effectX2[m] = (byte) 0;
            effectTimersA[m] = emptyMarker;
        }

        markCells(0, 0, 9, 11);
        bonusCounter = (byte) 0;
        bonusCoins = (byte) 0;
        bonusGems = (short) 0;
        messageId = (byte) 0;
        // Theme 1 begins at phase 29 with its intro text and dialog counters zeroed. Every other
        // theme begins at phase 2 with animTimer 60.
        if (currentTheme == 1) {
            phase = (byte) 29;
            animTimer = 0;
            gameState = 0;
            score2 = 0;
            dialogIndex = 0;
            endTick = 0;
            fullText = "\u8d6b\u654f\u7684\u59dc\u9ec4\u8272\u732b\u548c\u7f57\u6069\u00b7\u97e6\u65af\u83b1\u7684\u5ba0\u7269\u9f20\u53c8\u51fa\u65b0\u82b1\u6837\u4e86\u3002\u5ba0\u7269\u9f20\u5df2\u5931\u8e2a\u6570\u5929\uff0c\u8ba9\u7f57\u6069\u5fc3\u795e\u4e0d\u5b89\u3002\u8d6b\u654f\u575a\u6301\u5979\u7684\u732b\u6ca1\u6709\u505a\u9519\u4e8b\u3002\u4f46\u662f\uff0c\u5c31\u6015\u4e07\u4e00\u3002\u4e09\u4e2a\u597d\u670b\u53cb\u540c\u610f\u5206\u5934\u628a\u970d\u683c\u6c83\u8328\u9644\u8fd1\u5730\u533a\u641c\u7d22\u4e00\u904d.\u54c8\u5229\u6ce2\u7279\u7684\u641c\u7d22\u9a6c\u4e0a\u5f00\u59cb.\u795d\u4f19\u4f34\u4eec\u597d\u8fd0\u5427...";
        } else {
            phase = (byte) 2;
            animTimer = 60;
        }
        // Records when the level started.
        bestTimeMs = System.currentTimeMillis();
        // These flags are set only after all state has been reset.
        gameOver = true;
        active = true;
    }

    /**
     * Repeats the startLevel reset but returns to the checkpoint when hasSavedState is set. It
     * leaves cellFlags, carriedItems, inventoryBits, the bonus counters, the intro text and
     * difficulty2 as they were.
     */
    public final void restartLevel(int index, int level, int count, int score) {
        currentTheme = (byte) level;
        currentLevel = GameConfig.levelStart[currentTheme];
        currentTile = currentLevel;
        cursorIndex = currentLevel;

        // 地图中值为 125 的格子是起点
        for (byte x = 0; x < 9; x++) {
            for (byte y = 0; y < 11; y++) {
                if (levelMaps[GameConfig.levelMapIndex[currentLevel]][x][y] == 125) {
                    cameraX = x;
                    cameraY = y;
                    break;
                }
            }
        }
        // A saved checkpoint overrides the 125 start cell found above.
        if (hasSavedState) {
            currentLevel = lastLevel;
            currentTile = lastLevel;
            cursorIndex = lastLevel;
            cameraX = facing;
            cameraY = jumpCount;
        } else {
            lastLevel = currentLevel;
            facing = cameraX;
            jumpCount = cameraY;
        }

        if ((GameConfig.levelFlags[currentLevel] & 64) > 0) {
            mode = 1;
            markCells(0, 0, 9, 11);

            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 11; j++) {
                    cellKinds2[i][j] = 0;
                }
            }
        } else {
            mode = 0;
            markBar(0, 0, 9, 11, false, false);
        }

        blockImageIndex = GameConfig.levelBaseKind[currentLevel];
        baseTileKind = GameConfig.levelBaseKind[currentLevel];
        needsRedraw = true;
        paused = false;
        difficulty = (byte) count;

        int i;
        for (i = 0; i < 20; ++i) {
            cellKinds[i] = -1;
        }

        for (i = 15; i >= 0; --i) {
            effectY[i] = 0;
            effectX[i] = 0;
            itemTimers[i] = 0;
            effectKinds[i] = -1;
        }

        for (i = actorCount - 1; i >= 0; --i) {
            enemyKinds[i] = -1;
            itemY[i] = 0;
            itemX[i] = 0;
            enemyDirs[i] = -1;
            enemyHealth[i] = 0;
        }

        setupBoard(currentLevel);
        cellX[playerIndex] = actorTargetX[playerIndex] = cameraX;
        cellY[playerIndex] = actorTargetY[playerIndex] = cameraY;
        attackTimers[playerIndex] = 1;
        enemyY[playerIndex] = 0;
        actorFrames[playerIndex] = 1;
        unitFlags[playerIndex] = 2;
        pixelOffsetY[playerIndex] = 0;
        pixelOffsetX[playerIndex] = 0;
        entityVelY[playerIndex] = 1;
        entityVelX[playerIndex] = 1;
        entityTimers[playerIndex] = 0;
        actorHold[playerIndex] = 0;
        actionTimers[playerIndex] = 0;
        animFrame2[playerIndex] = 0;
        enemyState[playerIndex] = 0;
        totalScore = score;
        score3 = score;
        actorBlink[playerIndex] = 0;
        actorPauseTimer[playerIndex] = 0;
        actorKind[playerIndex] = 0;
        actorFlags[playerIndex] = 1;

        for (byte k = (byte) (baseCount - 1); k >= 0; --k) {
            cellX[k] = actorTargetX[k] = cameraX;
            cellY[k] = actorTargetY[k] = cameraY;
            enemyY[k] = 0;
            attackTimers[k] = 0;
            actorFrames[k] = 1;
            unitFlags[k] = 2;
            entityVelX[k] = 256;
            pixelOffsetX[k] = 256;
            entityVelY[k] = 0;
            pixelOffsetY[k] = 0;
            entityTimers[k] = 0;
            actorHold[k] = 0;
            actionTimers[k] = 0;
            animFrame2[k] = 0;
            enemyState[k] = 0;
            actorBlink[k] = (byte) 0;
            actorPauseTimer[k] = (byte) 0;
            actorKind[k] = (byte) -1;
        }

        cellX[columnBase] = actorTargetX[columnBase] = cameraX;
        cellY[columnBase] = actorTargetY[columnBase] = cameraY;
        enemyY[columnBase] = 0;
        attackTimers[columnBase] = 0;
        actorFrames[columnBase] = 1;
        unitFlags[columnBase] = 2;
        entityVelX[columnBase] = 256;
        pixelOffsetX[columnBase] = 256;
        entityVelY[columnBase] = 0;
        pixelOffsetY[columnBase] = 0;
        entityTimers[columnBase] = 0;
        actorHold[columnBase] = 0;
        actionTimers[columnBase] = 0;
        animFrame2[columnBase] = 0;
        enemyState[columnBase] = 0;
        actorBlink[columnBase] = (byte) 0;
        actorPauseTimer[columnBase] = (byte) 0;
        actorKind[columnBase] = (byte) -1;

        for (byte m = (byte) (cycleLength - 1); m >= 0; --m) {
            effectTimersB[m] = (byte) 0;
            effectX2[m] = (byte) 0;
            effectTimersA[m] = emptyMarker;
        }

        markCells(0, 0, 9, 11);
        // A restart always uses phase 2, even for theme 1.
        phase = ((byte) 2);
        animTimer = (short) 60;
        bestTimeMs = System.currentTimeMillis();
        gameOver = true;
        active = true;

        // When restarting from a checkpoint, movePlayer runs once with a temporary animSpeed
        // chosen by which edge the start lies on. The previous value is restored afterwards.
        if (hasSavedState) {
            int originSpeed = animSpeed;
            // The flag is cleared before movePlayer runs.
            hasSavedState = false;
            // 起点在地图边缘时，按所在的边设定移动方向
            if (cameraX == 0) {
                // The checks run in order x 0 (-4), x 8 (-3), y 0 (-2), y 10 (-1). A corner such
                // as (0, 10) therefore takes -4.
                animSpeed = -4;
            } else if (cameraX == 8) {
                animSpeed = -3;
            } else if (cameraY == 0) {
                animSpeed = -2;
            } else if (cameraY == 10) {
                animSpeed = -1;
            } else {
                // A start away from every edge gets no edge value. It only resets the player's
                // frame and timers before movePlayer.
                needsRedraw = true;
                actorFrames[playerIndex] = 1;
                unitFlags[playerIndex] = 2;
                enemyY[playerIndex] = 0;
                attackTimers[playerIndex] = 0;
            }
            movePlayer();
            animSpeed = originSpeed;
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
            InputStream i = getClass().getResourceAsStream("/layout");
            for (int j = 0; j < 190; j++) {
                for (int k = 0; k < 9; k++) {
                    for (int l = 0; l < 11; l++) {
                        int dl1 = i.read();
                        dl1 -= 32;
                        levelMaps[j][k][l] = (byte) dl1;
                    }
                }
            }

        } catch (IOException ioexception) {
        }

        System.gc();

    }

}
