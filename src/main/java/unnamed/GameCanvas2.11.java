package unnamed;

import ZalraTix.main;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Playfield canvas for a 9-column by 11-row tile grid. It redraws marked cells, animates tile
 * effects, spawns actors into fixed slots and answers tile-passability queries.
 */
public final class GameCanvas2 extends FullCanvas implements Runnable  {

    /**
     * Cell (col, row) is drawn at originX + col * cellWidth, originY + row * cellHeight. For
     * example, column 3, row 2 lands at (-11 + 66, 18 + 36) = (55, 54).
     */
    public static short originX = -11;
    public static short originY = 18;
    public static byte cellWidth = 22;
    public static byte cellHeight = 18;
    public static byte[] spriteHeights = {32, 26, 18, 12, 18, 32, 32, 18, 32, 18};

    public static byte[] enabledFlags = {1, 1, 1, 1, 1, 1, 1, 0, 1, 0};
    public static byte[] clearFlags = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static byte[] activeFlags = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    public static final byte[] bonusKinds = {2, 1, 8};
    /**
     * timeLimits and bonusPoints are indexed by difficulty2, so difficulty2 must stay within 0..2.
     */
    public static final short[] timeLimits = {1500, 1000, 500};
    public static final short[] bonusPoints = {750, 500, 300};

    private byte[] cellTypes, cellStates, cellOwners, cellData;

    private main game;
    private boolean needsRedraw;
    private Thread thread;
    private Random random;

    /**
     * Indexed [GameConfig.levelOrder[currentLevel]][column][row]. That is 190 * 9 * 11 = 18810
     * bytes, allocated with the canvas.
     */
    private byte[][][] levelMaps = new byte[190][9][11];
    /**
     * Stays -1 until a level is chosen. GameConfig.levelOrder[-1] would throw, so refreshCellMarks
     * and drawMarkers must not run before then.
     */
    private short currentLevel = -1;

    public static Image[] blockImages = new Image[6];

    /**
     * Must hold 0..5 before drawMarkers runs, or blockImages[-1] throws.
     */
    private byte blockImageIndex = -1;
    private byte difficulty2 = 0;

    private byte[][] grid;
    private byte[][] cellKinds2;

    private byte[] cellX, cellY, actorFrames, actorTargetX, actorTargetY, unitFlags;

    private byte[] entityTimers;

    private byte[] animFrame2, actionTimers, actorPauseTimer, actorStunTimer;

    private short[] attackTimers;
    private short[] enemyY;
    private short[] enemyState;

    /**
     * Sub-cell offsets in 8.8 fixed point, where 256 is one pixel.
     */
    private short[] pixelOffsetX, pixelOffsetY;


    private int[] actorPixelX, actorPixelY;

    /**
     * In actorKind, -1 marks a free slot and -2 a slot reserved while its spawn effect plays.
     */
    private byte[] actorKind, actorBlink;

    private int[] actorFlags;

    private byte[] cooldown;

    private int[][] animState;

    private byte[] bonusFlags;

    private byte baseCount = 4;
    private byte bufferSizeB = 1;

    /**
     * Both are computed once at field initialisation from baseCount = 4 and bufferSizeB = 1,
     * giving 4 and 5. Changing baseCount later does not move them.
     */
    private byte columnBase = baseCount, playerIndex = (byte) (columnBase + bufferSizeB);

    private byte[] cellColumns, cellLevels, assignedSlot;

    private byte[] cellRows, cellKinds;

    private short[] displayY;

    private byte[] heading, nextMove;

    private int[] statusFlags;

    private byte[] canMove, animType;

    private int[] health, speed;

    private byte[] priority;

    private short elapsed;

    /**
     * Walks the 11 marker entries; an owner of -1 means the entry is unused. cellTypes is the
     * column and cellStates the row. The result in cellData tells drawMarkers which markers to
     * repaint, so this must run first.
     */
    private void refreshCellMarks() {
        byte i;

        for (i = 10; i >= 0; --i) {
            if (cellOwners[i] != -1) {

                // Standing on a marker's cell forces it to be repainted.
                if (cellTypes[i] == cellX[playerIndex] && cellStates[i] == cellY[playerIndex])
                    grid[cellTypes[i]][cellStates[i]] = 1;

                if (grid[cellTypes[i]][cellStates[i]] != 0) {

                    if (cellKinds2[cellTypes[i]][cellStates[i]] == 1)
                        grid[cellTypes[i]][cellStates[i]] = 0;

                    // The tile above is also unmarked unless the level map holds 109 or 127 there;
                    // drawMarkers skips that same tile.
                    if (cellStates[i] > 0 && levelMaps[GameConfig.levelOrder[currentLevel]][cellTypes[i]][cellStates[i] - 1] != 109 &&
                            levelMaps[GameConfig.levelOrder[currentLevel]][cellTypes[i]][cellStates[i] - 1] != 127) {
                        if (cellKinds2[cellTypes[i]][cellStates[i] - 1] == 1)
                            grid[cellTypes[i]][cellStates[i] - 1] = 0;

                    }


                    // cellData is 1 exactly when the marker's cell was marked dirty at the time of
                    // the check.
                    cellData[i] = 1;
                } else {
                    cellData[i] = 0;
                }
            }
        }
    }


    /**
     * Repaints each flagged marker clipped to its own cell. It then repaints the tile above from
     * layoutA and marks it dirty again unless cellKinds2 is 1 there.
     */
    private void drawMarkers(Graphics g) {
        byte i;

        for (i = 10; i >= 0; --i) {

            if (cellOwners[i] != -1) {

                if (cellData[i] != 0) {

                    int cellLeft = originX + cellTypes[i] * cellWidth;
                    int cellTop = originY + cellStates[i] * cellHeight;

                    g.setClip(cellLeft, cellTop, cellWidth, cellHeight);
                    // blockImages is a vertical strip of cellHeight-tall frames, so frame n is
                    // shifted up by n * cellHeight. Frame 105 sits 1890 px up; frame 70 is used
                    // when the owner is 127.
                    g.drawImage(blockImages[blockImageIndex], cellLeft, cellTop - (cellOwners[i] == 127 ? 70 : 105) * cellHeight, 0);

                    if (cellStates[i] > 0 && levelMaps[GameConfig.levelOrder[currentLevel]][cellTypes[i]][cellStates[i] - 1] != 109 &&
                            levelMaps[GameConfig.levelOrder[currentLevel]][cellTypes[i]][cellStates[i] - 1] != 127) {
                        g.setClip(cellLeft, cellTop - cellHeight, cellWidth, cellHeight);
                        g.drawImage(blockImages[blockImageIndex], cellLeft, cellTop - cellHeight - layoutA[cellTypes[i]][cellStates[i] - 1] * cellHeight, 0);

                        if (cellKinds2[cellTypes[i]][cellStates[i] - 1] != 1)
                            grid[cellTypes[i]][cellStates[i] - 1] = 1;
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
                --displayY[i];

                if (displayY[i] < 0) {
                    // Reset to 30 and fire below 0, so one frame lasts 31 ticks.
                    displayY[i] = 30;

                    cellLevels[i] = (byte) (cellLevels[i] == 0 ? 1 :
                            (cellLevels[i] == 1 ? 2 :
                                    (cellLevels[i] == 2 ? 3 :
                                            (cellLevels[i] == 3 ? 4 :
                                                    (cellLevels[i] == 4 ? 5 : 0)))));

                    // Levels 0..5 map to tiles 89..94. isWalkable accepts only 89, 93 and 94, so
                    // the tile is passable only at levels 0, 4 and 5.
                    layoutA[cellColumns[i]][cellRows[i]] = cellLevels[i] == 0 ? 89 : (
                            cellLevels[i] == 1 ? (byte) 90 :
                                    (cellLevels[i] == 2 ? (byte) 91 : (cellLevels[i] == 3 ? (byte) 92 : (cellLevels[i] == 4 ? (byte) 93 : 94)))
                    );

                    grid[cellColumns[i]][cellRows[i]] = 1;

                    needsRedraw = true;
                }
            } else if (cellKinds[i] == 1) {
                --displayY[i];

                if (displayY[i] < 0) {
                    // Reset to 2 and fire below 0, so each step lasts 3 ticks. Five steps take 15
                    // ticks, matching the 15-tick gap between reserving and filling an actor slot.
                    displayY[i] = 2;

                    ++cellLevels[i];

                    grid[cellColumns[i]][cellRows[i]] = 1;

                    // The cell above is repainted too, because the effect draws over it.
                    if (cellRows[i] > 0)
                        grid[cellColumns[i]][cellRows[i] - 1] = 1;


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

        // elapsed is one countdown shared by all spawners and is decremented once per call, not
        // once per spawner.
        for (--elapsed, i = 0; i < 20; ++i)
            if (elapsed == 15 && (cellKinds[i] == 99 || cellKinds[i] == 101 || cellKinds[i] == 100 || cellKinds[i] == 102)) {

                // Only slot columnBase is used here, and only while it is free. Once the first
                // spawner marks it -2, later spawners in the same pass get -1.
                assignedSlot[i] = actorKind[columnBase] == -1 ? columnBase : (byte) -1;

                if (assignedSlot[i] != -1) {

                    game.playTone(5);

                    int freeSlot;


                    if ((freeSlot = findLastIndex(cellKinds, 20, -1)) != -1) {
                        actorKind[assignedSlot[i]] = -2;
                        cellKinds[freeSlot] = 1;
                        displayY[freeSlot] = 2;
                        cellLevels[freeSlot] = 0;
                        cellColumns[freeSlot] = cellColumns[i];
                        cellRows[freeSlot] = cellRows[i];

                    }
                }
            } else if (elapsed < 0 && (cellKinds[i] == 99 || cellKinds[i] == 101 || cellKinds[i] == 100 || cellKinds[i] == 102)) {
                // After this reset, the remaining spawners in the same pass see the new limit, so
                // only the first spawner reached fills the reserved slot.
                elapsed = timeLimits[difficulty2];


                // computeOffset restarts this spawner's own countdown from its cellLevels value.
                displayY[i] = computeOffset(cellLevels[i]);

                byte slot;
                if ((slot = assignedSlot[i]) != -1) {
                    cellX[slot] = actorTargetX[slot] = cellColumns[i];
                    cellY[slot] = actorTargetY[slot] = cellRows[i];
                    attackTimers[slot] = enemyY[slot] = 0;
                    actorFrames[slot] = 1;
                    unitFlags[slot] = 0;
                    // 256 is a one-pixel offset in 8.8 fixed point.
                    pixelOffsetX[slot] = 256;
                    pixelOffsetY[slot] = 0;
                    entityTimers[slot] = 0;
                    animFrame2[slot] = actionTimers[slot] = 0;
                    enemyState[slot] = 0;
                    actorBlink[slot] = actorPauseTimer[slot] = 0;
                    actorKind[slot] = 1;
                    actorStunTimer[slot] = 0;
                    canMove[slot] = 1;
                    animType[slot] = 2;
                    health[slot] = 10;
                    speed[slot] = 1;
                    statusFlags[slot] = 1;
                    actorFlags[slot] = 1;
                    priority[slot] = 2;
                }
            } else if (elapsed == bonusPoints[difficulty2] && (cellKinds[i] == 99 || cellKinds[i] == 101 || cellKinds[i] == 100 || cellKinds[i] == 102)) {
                // Fires when the shared countdown passes 750, 500 or 300, and places an actor of
                // kind 7 at the left edge.
                displayY[i] = computeOffset(cellLevels[i]);

                byte slot;
                if ((slot = actorKind[columnBase] == -1 ? columnBase : (byte) -1) != -1) {
                    actorPixelX[slot] = 0;
                    // The actor takes the player's row in 8.8 fixed point. For row 4 with no
                    // offset this is (4 * 18) << 8 = 18432, which is 72 px.
                    actorPixelY[slot] = (cellY[playerIndex] * cellHeight << 8) + pixelOffsetY[playerIndex];

                    attackTimers[slot] = enemyY[slot] = 0;
                    actorFrames[slot] = 1;
                    unitFlags[slot] = 0;
                    entityTimers[slot] = 0;
                    animFrame2[slot] = actionTimers[slot] = 0;
                    enemyState[slot] = 0;
                    actorBlink[slot] = actorPauseTimer[slot] = 0;

                    actorKind[slot] = 7;
                    actorStunTimer[slot] = 0;

                    canMove[slot] = 1;

                    animType[slot] = 3;

                    health[slot] = 10;
                    speed[slot] = 1;

                    actorFlags[slot] = 5;
                    cooldown[slot] = 10;
                    animState[slot][0] = 1;
                    animState[slot][1] = 2;
                }
            } else if (cellKinds[i] == 99) {
                --displayY[i];

                if (displayY[i] == 15) {


                    // Searches for free slots below baseCount, or below baseCount - 2 when
                    // difficulty2 is 0. With baseCount 4 that is slots 0..3 or only 0..1.
                    assignedSlot[i] = (byte) findLastIndex(actorKind, baseCount + (difficulty2 == 0 ? -2 : 0), -1);

                    if (assignedSlot[i] != -1) {

                        game.playTone(5);

                        int freeSlot;


                        if ((freeSlot = findLastIndex(cellKinds, 20, -1)) != -1) {
                            // Reserving with -2 keeps other spawners from taking the slot during
                            // the 15 ticks before it is filled.
                            actorKind[assignedSlot[i]] = -2;
                            cellKinds[freeSlot] = 1;
                            displayY[freeSlot] = 2;
                            cellLevels[freeSlot] = 0;
                            cellColumns[freeSlot] = cellColumns[i];
                            cellRows[freeSlot] = cellRows[i];

                        }
                    }
                } else {
                    // The reserved slot is filled when the countdown reaches 0, 15 ticks after
                    // reservation.
                    if (displayY[i] == 0) {
                        displayY[i] = computeOffset(cellLevels[i]);

                        byte slot;
                        if ((slot = assignedSlot[i]) != -1) {
                            cellX[slot] = actorTargetX[slot] = cellColumns[i];
                            cellY[slot] = actorTargetY[slot] = cellRows[i];
                            attackTimers[slot] = enemyY[slot] = 0;
                            actorFrames[slot] = 1;
                            unitFlags[slot] = 0;
                            pixelOffsetX[slot] = 256;
                            pixelOffsetY[slot] = 0;
                            entityTimers[slot] = 0;
                            animFrame2[slot] = actionTimers[slot] = 0;
                            enemyState[slot] = 0;
                            actorBlink[slot] = actorPauseTimer[slot] = 0;
                            actorKind[slot] = 6;
                            actorStunTimer[slot] = 0;
                            canMove[slot] = 1;
                            animType[slot] = 1;
                            health[slot] = 10;
                            speed[slot] = 1;
                            statusFlags[slot] = 16;
                            bonusFlags[slot] = 10;
                            actorFlags[slot] = 1;
                            priority[slot] = 2;

                            game.playTone(5);
                        }
                    }
                }
            } else if (cellKinds[i] == 101) {
                --displayY[i];

                if (displayY[i] == 15) {

                    assignedSlot[i] = (byte) findLastIndex(actorKind, baseCount + (difficulty2 == 0 ? -2 : 0), -1);

                    if (assignedSlot[i] != -1) {

                        game.playTone(5);

                        int freeSlot;

                        if ((freeSlot = findLastIndex(cellKinds, 20, -1)) != -1) {
                            actorKind[assignedSlot[i]] = -2;

                            cellKinds[freeSlot] = 1;
                            displayY[freeSlot] = 2;
                            cellLevels[freeSlot] = 0;
                            cellColumns[freeSlot] = cellColumns[i];
                            cellRows[freeSlot] = cellRows[i];

                        }
                    }
                } else if (displayY[i] == 0) {
                    displayY[i] = computeOffset(cellLevels[i]);

                    byte slot;
                    if ((slot = assignedSlot[i]) != -1) {
                        cellX[slot] = actorTargetX[slot] = cellColumns[i];
                        cellY[slot] = actorTargetY[slot] = cellRows[i];
                        attackTimers[slot] = enemyY[slot] = 0;
                        actorFrames[slot] = 1;
                        unitFlags[slot] = 0;
                        pixelOffsetX[slot] = 256;
                        pixelOffsetY[slot] = 0;
                        entityTimers[slot] = 0;
                        animFrame2[slot] = actionTimers[slot] = 0;
                        enemyState[slot] = 0;
                        actorBlink[slot] = actorPauseTimer[slot] = 0;
                        // A negative odd nextInt() gives -1 here, which still selects kind 3.
                        actorKind[slot] = (byte) ((random.nextInt()) % 2 == 0 ? 2 : 3);
                        actorStunTimer[slot] = 0;
                        canMove[slot] = 1;
                        animType[slot] = 2;
                        health[slot] = 10;
                        speed[slot] = 1;
                        statusFlags[slot] = 0;

                        actorFlags[slot] = 1;
                        priority[slot] = 2;

                        // This adds bits 8 and 2 (value 10) on top of the zero set above.
                        if (main.lastMode == 2)
                            statusFlags[slot] |= (8 | 2);
                    }
                }
            } else if (cellKinds[i] == 100) {
                --displayY[i];

                if (displayY[i] == 15) {

                    assignedSlot[i] = (byte) findLastIndex(actorKind, baseCount + (difficulty2 == 0 ? -2 : 0), -1);

                    if (assignedSlot[i] != -1) {

                        game.playTone(5);

                        int freeSlot;

                        if ((freeSlot = findLastIndex(cellKinds, 20, -1)) != -1) {
                            actorKind[assignedSlot[i]] = -2;

                            cellKinds[freeSlot] = 1;
                            displayY[freeSlot] = 2;
                            cellLevels[freeSlot] = 0;
                            cellColumns[freeSlot] = cellColumns[i];
                            cellRows[freeSlot] = cellRows[i];

                        }
                    }
                } else {
                    if (displayY[i] == 0) {
                        displayY[i] = computeOffset(cellLevels[i]);

                        byte slot;
                        if ((slot = assignedSlot[i]) != -1) {
                            cellX[slot] = actorTargetX[slot] = cellColumns[i];
                            cellY[slot] = actorTargetY[slot] = cellRows[i];
                            attackTimers[slot] = enemyY[slot] = 0;
                            actorFrames[slot] = 1;
                            unitFlags[slot] = 0;
                            pixelOffsetX[slot] = 256;
                            pixelOffsetY[slot] = 0;
                            entityTimers[slot] = 0;
                            animFrame2[slot] = actionTimers[slot] = 0;
                            enemyState[slot] = 0;
                            actorBlink[slot] = actorPauseTimer[slot] = 0;

                            actorKind[slot] = 5;
                            actorStunTimer[slot] = 0;

                            // Kind 5 is the only spawned kind that starts with canMove 0.
                            canMove[slot] = 0;

                            animType[slot] = 1;

                            health[slot] = 10;
                            speed[slot] = 1;

                            statusFlags[slot] = 0;

                            actorFlags[slot] = 1;
                        }
                    }
                }
            } else if (cellKinds[i] == 102) {
                --displayY[i];

                if (displayY[i] == 15) {

                    assignedSlot[i] = (byte) findLastIndex(actorKind, baseCount + (difficulty2 == 0 ? -2 : 0), -1);

                    if (assignedSlot[i] != -1) {

                        game.playTone(5);

                        int freeSlot;

                        if ((freeSlot = findLastIndex(cellKinds, 20, -1)) != -1) {
                            actorKind[assignedSlot[i]] = -2;

                            cellKinds[freeSlot] = 1;
                            displayY[freeSlot] = 2;
                            cellLevels[freeSlot] = 0;
                            cellColumns[freeSlot] = cellColumns[i];
                            cellRows[freeSlot] = cellRows[i];

                        }
                    }
                } else if (displayY[i] == 0) {
                    displayY[i] = computeOffset(cellLevels[i]);

                    byte slot;
                    if ((slot = assignedSlot[i]) != -1) {
                        cellX[slot] = actorTargetX[slot] = cellColumns[i];
                        cellY[slot] = actorTargetY[slot] = cellRows[i];
                        attackTimers[slot] = enemyY[slot] = 0;
                        actorFrames[slot] = 1;
                        unitFlags[slot] = 0;
                        pixelOffsetX[slot] = 256;
                        pixelOffsetY[slot] = 0;
                        entityTimers[slot] = 0;
                        animFrame2[slot] = actionTimers[slot] = 0;
                        enemyState[slot] = 0;
                        actorBlink[slot] = actorPauseTimer[slot] = 0;
                        actorKind[slot] = 4;
                        actorStunTimer[slot] = 0;
                        canMove[slot] = 1;
                        animType[slot] = 0;
                        health[slot] = 10;
                        speed[slot] = 1;
                        statusFlags[slot] = 0;
                        actorFlags[slot] = 1;
                    }
                }
            }


    }

    /**
     * Gives one entry per actor slot, baseCount + bufferSizeB = 5 with the initial values. It must
     * run before updateSpawns writes to these arrays.
     */
    private void allocUnitArrays() {


        heading = new byte[baseCount + bufferSizeB];

        nextMove = new byte[baseCount + bufferSizeB];


        canMove = new byte[baseCount + bufferSizeB];

        animType = new byte[baseCount + bufferSizeB];

        health = new int[baseCount + bufferSizeB];
        speed = new int[baseCount + bufferSizeB];
        statusFlags = new int[baseCount + bufferSizeB];
        priority = new byte[baseCount + bufferSizeB];
        cooldown = new byte[baseCount + bufferSizeB];
        animState = new int[baseCount + bufferSizeB][2];
        bonusFlags = new byte[baseCount + bufferSizeB];

    }

    /**
     * This is the tile set actors may enter. Out-of-grid coordinates are never walkable.
     */
    private boolean isWalkable(int x, int y) {
        return !(x < 0 || x >= 9 || y < 0 || y >= 11) &&
                ((layoutA[x][y] >= 0 && layoutA[x][y] <= 9) || layoutA[x][y] == 87 || layoutA[x][y] == 88 ||
                        layoutA[x][y] == 89 ||  layoutA[x][y] == 93 ||  layoutA[x][y] == 94 ||
                        (layoutA[x][y] >= 95 && layoutA[x][y] <= 98) ||
                        (layoutA[x][y] == 99) || layoutA[x][y] == 107 || layoutA[x][y] == 108
                        || (layoutA[x][y] >= 125 && layoutA[x][y] <= 126) || (layoutA[x][y] >= 76 && layoutA[x][y] <= 79));
    }

    /**
     * Tiles 40..45 and 47 can be entered only by callers that pass flag bit 0 to
     * canEnterWithFlags.
     */
    private boolean isSpecialTile(int x, int y) {
        if (x < 0 || x >= 9 ||
                y < 0 || y >= 11)
            return false;
        else if ((layoutA[x][y] >= 40 && layoutA[x][y] <= 45) || layoutA[x][y] == 47) {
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

            return (layoutA[x][y] >= 0 && layoutA[x][y] <= 9) ||
                    (layoutA[x][y] >= 80 && layoutA[x][y] <= 82) ||
                    (layoutA[x][y] == 83) || (layoutA[x][y] == 84) ||
                    (layoutA[x][y] == 87) || (layoutA[x][y] == 88) || (layoutA[x][y] >= 89 && layoutA[x][y] <= 94) ||
                    (layoutA[x][y] >= 95 && layoutA[x][y] <= 98) ||
                    (layoutA[x][y] == 99)
                    || layoutA[x][y] == 107 || layoutA[x][y] == 108
                    || (layoutA[x][y] >= 125 && layoutA[x][y] <= 126)
                    || (layoutA[x][y] >= 76 && layoutA[x][y] <= 79) ||
                    (layoutA[x][y] >= 100 && layoutA[x][y] <= 103);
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
        boolean bool = false;

        if (dir == 2) { // LEFT
            if (!(bool = isWalkable(cellX[index] - 1, cellY[index])) && (flags & 1) > 0) {
                bool = isSpecialTile(cellX[index] - 1, cellY[index]);
            }
        } else if (dir == 5) { // RIGHT
            if (!(bool = isWalkable(cellX[index] + 1, cellY[index])) && (flags & 1) > 0) {
                bool = isSpecialTile(cellX[index] + 1, cellY[index]);
            }
        } else if (dir == 1) { // UP
            if (!(bool = isWalkable(cellX[index], cellY[index] - 1)) && (flags & 1) > 0) {
                bool = isSpecialTile((int) cellX[index], cellY[index] - 1);
            }
        } else if (dir == 6) { // DOWN
            if (!(bool = isWalkable(cellX[index], cellY[index] + 1)) && (flags & 1) > 0) {
                bool = isSpecialTile((int) cellX[index], cellY[index] + 1);
            }
        }

        return bool;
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
    private int findSingleExit(byte index) {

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
}
