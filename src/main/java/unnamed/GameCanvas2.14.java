package unnamed;

import ZalraTix.main;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends FullCanvas implements Runnable
{

    /**
     * -11 is minus half of the 22 px cell width.
     */
    public static short originX = -11;

    public static short originY = 18;

    public static byte cellWidth = 22;

    public static byte cellHeight = 18;

    /**
     * 198 is 11 rows of 18 px, so the board ends at y = 216.
     */
    public static int boardBottom = originY + 198;

    public static byte[] kindRanges = {
        32, 26, 18, 12, 18, 32, 32, 18, 32, 18
    };

    public static byte[] enabledFlags = {
        1, 1, 1, 1, 1, 1, 1, 0, 1, 0
    };

    public static byte[] clearFlags = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    public static byte[] activeFlags = {
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1
    };

    public static byte[] frameSteps = {
        2, 2, 2, 2, 2, 2, 2, 1, 2, 1
    };

    public static byte[] kindVariants = {
        0, 2, 0, 0, 0, 0, 0, 1, 0, 0
    };

    public static final byte[] barSizes = {
        3, 1, 3
    };

    public static final byte[] bonusKinds = {
        2, 1, 8
    };

    private byte[] levelTiles;

    private byte[] levelObjects;

    private byte[] levelItems;

    private byte[] levelExits;

    private Board board = new Board();

    private main game;

    private boolean needsRedraw;

    private boolean gameOver;

    private boolean active;

    private boolean paused;

    private Thread thread;

    private short[] tileCodes;

    private short currentLevel = -1;

    private short lastLevel = -1;

    private short nextLevel = -1;

    private byte currentTheme = 0;

    private byte[][] grid;

    private byte[] actorKind;

    private byte[] cellX;

    private byte[] cellY;

    private byte[] actorLives;

    private byte[] actorTargets;

    private byte[] actorSteps;

    private byte[] actorMode;

    private byte[] animFrame2;

    private byte[] actionTimers;

    private byte[] actorHold;

    private short[] pixelOffsetX;

    private short[] pixelOffsetY;

    private int[] actorFlags;

    private byte[] backupKinds;

    private byte[] backupFlags;

    private byte[] backupLives;

    private byte animPhase;

    private byte carriedItems;

    private byte baseCount = 4;

    private byte playerIndex = (byte) (slotBase + slotOffset);

    public static Image itemImage;

    private int totalScore;

    private int score3;

    public int elapsedTime;

    public int messageId;

    public long currentTime;

    public long bestTimeMs;

    private byte gameState;

    private byte moveSpeedB;

    private byte phase;

    private byte fxId;

    private byte animFrame = 0;

    private byte inputResponse = -1;

    private byte actionTimer = 0;

    private short animTimer;

    private int animSpeed;

    private byte bonusCounter = 0;

    private byte bonusCoins = 0;

    private short bonusGems = 0;

    private boolean choicePending = false;

    private String dialogText;

    private int dialogIndex = -1;

    private int endTick = -1;

    private String fullText;

    public int score2 = 0;

    private int[] earned = new int[4];

    private int[] expectedSeq = new int[4];

    private boolean hideDialog = false;

    private byte[] chaseDir;

    private byte[] actionFlagsB;

    private int[] actionFlagsA;

    private byte[] attackPhase;

    private byte[] mapFlags;

    private int[] eliteTypes;

    private int[] facingFlags;

    private byte[] shootDelays;

    public static final byte[] flagTable = {
        1, 1, 0, 1, 1, 1, 1
    };

    /**
     * Walks down the column below the unit; fails as soon as a walkable cell
     * beside that column is found.
     */
    private boolean needsCastAnim(byte mouseIdx)
    {
        // If the cell directly below is not walkable, the loop body never runs and the method
        // returns true.
        for (int y = cellY[mouseIdx] + 1; y < 11 && isWalkable(cellX[mouseIdx], y); y++)
        {
            if (isWalkable(cellX[mouseIdx] + 1, y) || isWalkable(cellX[mouseIdx] - 1, y))
                return false;
        }
        return true;
    }

    private boolean canSeeTargetRight(byte i)
    {
        // The scan stops at the first closed tile, so walls block the line of sight; columns run
        // 0..8.
        for (int h = cellX[i] + 1; h < 9 && isOpenTile(h, cellY[i]); h++)
        {
            if ((cellX[this.playerIndex] == h) && (cellY[this.playerIndex] == cellY[i]))
                return true;
        }
        return false;
    }

    private boolean canSeeTargetLeft(byte i)
    {
        for (int h = cellX[i] - 1; h >= 0 && isOpenTile(h, cellY[i]); h--)
        {
            if ((cellX[this.playerIndex] == h) && (cellY[this.playerIndex] == cellY[i]))
                return true;
        }
        return false;
    }

    private void updateUnit(byte i)
    {
        // Only kind 7 or units in mode 2 are updated. Kind 7 is not 3 or 4, so the kind 3 and kind
        // 4 blocks below run only for mode-2 units.
        if ((actorKind[i] != 7) && (actorMode[i] != 2))
            return;
        if (actorKind[i] == 3)
        {
            if (attackPhase[i] == 1)
            {
                if (--eliteTypes[i] == 0)
                {
                    eliteTypes[i] = 10;
                    // flagTable is indexed by kind - 1, so kind 3 reads flagTable[2] = 0 and
                    // attackPhase drops back to 0 after the 10-tick countdown.
                    attackPhase[i] = flagTable[actorKind[i] - 1];
                    facingFlags[i] = 1;
                }
                else
                {
                    facingFlags[i] = 1;
                }
            }
            else
            {
                markAdjacent(i, cellX[i], cellY[i], cellX[this.playerIndex], cellY[this.playerIndex]);
            }
        }
        if (actorKind[i] == 4)
        {
            if (facingFlags[i] == 2)
            {
                if (--eliteTypes[i] == 0)
                {
                    eliteTypes[i] = 10;
                    facingFlags[i] = 1;
                    actionFlagsA[i] &= ~4;
                }
            }
            else if ((cellY[i] == cellY[this.playerIndex]) && (
                (chaseDir[i] == 2 && canSeeTargetLeft(i)) || (chaseDir[i] == 5
                && canSeeTargetRight(i))))
            {
                // Bit 4 of actionFlagsA marks a locked-on chase. Mode 0 then calls stopChasing,
                // which keeps moving in chaseDir until that way is blocked.
                facingFlags[i] = 2;
                actionFlagsA[i] |= 4;
            }
        }
        // -1 means no move this tick. The direction choosers below may set a direction, and
        // startMove runs only if one was set.
        actionFlagsB[i] = (byte) -1;
        switch (mapFlags[i])
        {
            case 0:
                if ((actionFlagsA[i] & 4) > 0)
                    stopChasing(i);
                else
                    chooseDirection(i);
                break;
            case 1:
                chooseDirectionRandom(i);
                break;
            case 2:
                chooseDirection2(i);
                break;
            case 3:
                updateAnimation(i);
                break;
            default:
                break;
        }
        // A shot needs bit 2 of actionFlagsA and bit 1 of actorFlags. updateShooting fires only
        // when this tick's move is direction 2 or 5, once every 2 such ticks.
        if ((actionFlagsA[i] & 2) > 0 && (actorFlags[i] & 1) > 0)
            updateShooting(i);
        if (actionFlagsB[i] != -1)
            startMove(i, actionFlagsB[i]);
    }

    private void stopChasing(byte i)
    {
        if (chaseDir[i] != -1)
        {
            if (canMoveDir(i, chaseDir[i]))
            {
                setNextMove(i, chaseDir[i]);
                return;
            }
            actionFlagsA[i] &= ~4;
            // A countdown of 1 runs out on its next decrement.
            eliteTypes[i] = 1;
            return;
        }
        actionFlagsA[i] &= ~4;
        eliteTypes[i] = 1;
    }

    private void updateShooting(byte i)
    {
        if (actionFlagsB[i] == 2)
        {
            if (--shootDelays[i] == 0)
            {
                shootDelays[i] = (byte) 2;
                // Pixel offsets are 8.8 fixed point, so >>8 keeps whole pixels. Cell 3 with offset
                // 0x0500 gives 3*22+5 = 71.
                addItem((byte) 0,
                        (short) (cellX[i] * cellWidth + (pixelOffsetX[i] >> 8)),
                        (short) (cellY[i] * cellHeight + (pixelOffsetY[i] >> 8)), i);
            }
        }
        else if ((actionFlagsB[i] == 5)
                && (--shootDelays[i] == 0))
        {
            shootDelays[i] = (byte) 2;
            addItem((byte) 1,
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
        this.bestTimeMs = System.currentTimeMillis();
    }

    public final void hideNotify()
    {
        // Entering these phases on hide stores the current phase in fxId before switching to phase
        // 3.
        if ((this.phase == 0) || (this.phase == 28) || (this.phase == 23) || (this.phase == 2) || (this.phase == 1))
        {
            this.fxId = this.phase;
            showIntro();

            this.phase = 3;
        }

        // Clearing thread ends the run loop after its current frame; showNotify starts a fresh
        // thread.
        thread = null;
        this.animSpeed = 0;
    }

    public final void run()
    {
        try
        {
            int retry = 0;

            while (this.thread != null)
            {
                long before = System.currentTimeMillis();
                this.currentTime = System.currentTimeMillis();

                if (this.animPhase > 0)
                {
                    this.animPhase -= 1;

                    if (this.animPhase == 0)
                    {
                        // When the countdown reaches 0, backup slots 0..baseCount inclusive are
                        // reset to -1.
                        for (int crnt = this.baseCount; crnt >= 0; crnt--)
                        {
                            this.backupKinds[crnt] = -1;
                            this.backupFlags[crnt] = (this.backupLives[crnt] = -1);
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
                    // In the menu phases animFrame cycles 0..11 and cells are re-marked on frames
                    // 0, 4 and 8, so every 4 frames.
                    if ((this.animFrame == 0)
                            || (this.animFrame == 4) || (this.animFrame == 8))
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
                        this.active = true;
                        this.needsRedraw = true;
                    }
                    if (this.animFrame < 11)
                        this.animFrame = (byte) (this.animFrame + 1);
                    else
                        this.animFrame = 0;
                }
                if (this.phase == 22)
                    stepTimer();
                else if (this.phase == 23)
                {
                    // nothing is updated in this phase
                }
                else if ((this.phase == 0) && (!this.choicePending))
                {
                    // Both counters grow by the milliseconds since the previous frame, about 58 at
                    // full speed. The clock stops while a choice is pending or the phase is not 0.
                    this.elapsedTime += (int) (this.currentTime - this.bestTimeMs);
                    this.messageId += (int) (this.currentTime - this.bestTimeMs);

                    if ((int) this.animFrame2[this.playerIndex] > 0)
                        this.animFrame2[this.playerIndex] = (byte) ((int) this.animFrame2[this.playerIndex] - 1);
                    if ((int) this.actionTimers[this.playerIndex] > 0)
                    {
                        markCells(
                                (int) this.cellX[this.playerIndex] - clearFlags[this.actorKind[this.playerIndex]],
                                (int) this.cellY[this.playerIndex] - enabledFlags[this.actorKind[this.playerIndex]],
                                (int) activeFlags[this.actorKind[this.playerIndex]],
                                (int) frameSteps[this.actorKind[this.playerIndex]]);
                        if ((int) this.actionTimers[this.playerIndex] == 1)
                        {
                            this.actorFlags[this.playerIndex] = 1;
                            this.needsRedraw = true;
                        }
                        this.actionTimers[this.playerIndex] = (byte) ((int) this.actionTimers[this.playerIndex] - 1);
                    }
                    else if ((int) this.actorHold[this.playerIndex] > 0)
                    {
                        markCells(
                                (int) this.cellX[this.playerIndex]
                                        - clearFlags[this.actorKind[this.playerIndex]],
                                (int) this.cellY[this.playerIndex]
                                        - enabledFlags[this.actorKind[this.playerIndex]],
                                (int) activeFlags[this.actorKind[this.playerIndex]],
                                (int) frameSteps[this.actorKind[this.playerIndex]]);
                        if ((int) this.actorHold[this.playerIndex] == 1)
                        {
                            this.actorFlags[this.playerIndex] = 1;
                            this.needsRedraw = true;
                        }
                        else if ((int) this.actorHold[this.playerIndex] % 2 == 0)
                        {
                            this.actorFlags[this.playerIndex] = 2;
                            this.needsRedraw = true;
                        }
                        else
                        {
                            this.actorFlags[this.playerIndex] = 1;
                            this.needsRedraw = true;
                        }

                        this.actorHold[this.playerIndex] = (byte) ((int) this.actorHold[this.playerIndex] - 1);
                    }
                    movePlayer();

                    moveAllItems();

                    updateEffects();

                    // The kind is checked again before each call, so an actor whose kind became -1
                    // or -2 earlier in this tick gets no further steps.
                    if ((int) this.actorKind[this.playerIndex] != -1 && (
                            (int) this.actorKind[this.playerIndex] != -2))
                        updateActor((int) this.playerIndex);
                    if ((int) this.actorKind[this.playerIndex] != -1 && (
                            (int) this.actorKind[this.playerIndex] != -2))
                        advanceAnimation((int) this.playerIndex);
                    // Units in the top two rows force a full redraw.
                    if (((int) this.cellY[this.playerIndex] == 0) || ((int) this.cellY[this.playerIndex] == 1))
                    {
                        this.active = true;
                        this.needsRedraw = true;
                    }
                    updateSpawns();
                    // Actors are processed from baseCount down to 0, both included.
                    for (byte miagicI = this.baseCount; miagicI >= 0; miagicI = (byte) (miagicI - 1))
                    {
                        if ((int) this.actorKind[miagicI] == -1)
                            continue;
                        if ((int) this.animFrame2[miagicI] > 0)
                            this.animFrame2[miagicI] = (byte) ((int) this.animFrame2[miagicI] - 1);
                        if ((int) this.actionTimers[miagicI] > 0)
                            this.actionTimers[miagicI] = (byte) ((int) this.actionTimers[miagicI] - 1);
                        if (((int) this.actorKind[miagicI] != -1)
                                && ((int) this.actorKind[miagicI] != -2))
                            updateUnit(miagicI);
                        if (((int) this.actorKind[miagicI] != -1)
                                && ((int) this.actorKind[miagicI] != -2))
                            if ((int) this.actorKind[miagicI] == 7)
                                updatePosition(miagicI);
                            else
                                updateActor(miagicI);
                        if (((int) this.actorKind[miagicI] != -1)
                                && ((int) this.actorKind[miagicI] != -2))
                            advanceAnimation(miagicI);
                        if (((int) this.actorKind[miagicI] != -1)
                                && ((int) this.actorKind[miagicI] != -2)
                                && (((int) this.cellY[miagicI] == 0)
                                || ((int) this.cellY[miagicI] == 1)))
                        {
                            this.needsRedraw = true;
                            this.active = true;
                        }
                    }
                    tickTimer();
                    this.board.markOccupied((byte) 9, (byte) 11, cellWidth, cellHeight, this.grid, originX, originY);
                    if (this.board.update())
                        this.needsRedraw = true;
                }
                else if (this.phase == 2)
                {
                    finishRound();
                }
                else if (this.phase == 29)
                {
                    raiseMenuProgress();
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
                        this.inputResponse = (byte) -1;
                        switch (this.gameState)
                        {
                            case 0:
                                updateHighScores();
                                this.phase = 0;
                                this.bestTimeMs = System.currentTimeMillis();

                                startLevel(playerIndex, this.currentTheme, 5, 0);
                                break;
                            case 1:
                                this.phase = 26;
                                this.game.gameScreen.loadSlots();
                                markCells(0, 0, 9, 11);
                                this.active = true;
                                this.gameState = 0;
                                this.gameOver = true;
                                break;
                            case 2:
                                updateHighScores();
                                this.game.resumeGame();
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
                        this.inputResponse = (byte) -1;
                        if (this.gameState == 1)
                        {
                            this.game.saveLevel(this.moveSpeedB);
                            this.moveSpeedB = (byte) -1;
                            this.phase = 11;
                            markCells(0, 0, 9, 11);
                            this.active = true;
                            this.gameOver = true;
                            this.gameState = 0;
                        }
                        else if (this.gameState == 0)
                        {
                            this.phase = 15;
                            this.game.gameScreen.loadSlots();
                            markCells(0, 0, 9, 11);
                            this.active = true;
                            this.gameState = 0;
                            this.gameOver = true;
                        }
                    }
                }
                else if (((24 == this.phase) || (this.phase == 27)) && (this.inputResponse == 6))
                {
                    this.needsRedraw = true;
                    this.inputResponse = (byte) -1;
                    if (this.gameState == 1)
                    {
                        updateHighScores();
                        this.game.loadAndShowLevel(this.moveSpeedB);
                        this.moveSpeedB = (byte) -1;
                        this.phase = 0;
                        markCells(0, 0, 9, 11);
                        this.active = true;
                        this.gameState = 0;
                        this.gameOver = true;
                    }
                    else if (this.gameState == 0)
                    {
                        if (27 == this.phase)
                            this.phase = 26;
                        else
                        {
                            this.phase = 25;
                        }
                        markCells(0, 0, 9, 11);
                        this.active = true;
                        this.gameState = 0;
                        this.gameOver = true;
                    }
                }
                // bestTimeMs is moved to this frame's start on every pass, whatever the phase. The
                // next phase-0 tick therefore adds just one frame's length to elapsedTime and
                // messageId, not the time spent in menus.
                this.bestTimeMs = this.currentTime;

                if (this.needsRedraw)
                {
                    this.needsRedraw = false;
                    layoutPieces();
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

    public final void startNewGame()
    {
        this.phase = 1;
        if (main.difficulty == 0)
        {
            int n = this.game.readCounter();

            // Each theme owns one bit of the saved counter; theme 3 sets bit value 8. Setting a
            // bit twice changes nothing.
            n |= 1 << this.currentTheme;
            this.game.saveCounter(n);
        }
        markCells(0, 0, 9, 11);
        this.animTimer = 60;
        this.gameOver = true;
        this.active = true;
        this.earned[0] = this.earned[1] = this.earned[2] = this.earned[3] = 0;
        // The 1000 time bonus is given only when the accumulated messageId does not exceed the
        // theme's limit, so both are in the same units.
        this.expectedSeq[0] = (GameConfig.timeLimits[this.currentTheme] >= this.messageId ? 1000 : 0);

        this.expectedSeq[1] = (this.bonusCoins * 20);
        this.expectedSeq[2] = (this.bonusCounter * 50);
        this.expectedSeq[3] = (this.bonusGems * 100);
        this.score3 += this.expectedSeq[0];
        // totalScore starts below score3 by the three item bonuses and ends at score3 once
        // awardBonuses has counted all four up. Example: old score3 500, time bonus 1000, 3 coins
        // (60). score3 becomes 1500 and totalScore starts at 440, then climbs 1000 and 60 to reach
        // 1500. The 999999 cap can cut this short.
        this.totalScore = (this.score3 - this.expectedSeq[0] - this.expectedSeq[1] - this.expectedSeq[2] - this.expectedSeq[3]);
    }

    public final void raiseMenuProgress()
    {
        this.needsRedraw = true;
        if (this.animTimer < 100)
            this.animTimer += 1;
    }

    public final void finishRound()
    {
        if (this.animTimer > 0)
        {
            this.animTimer -= 1;
            return;
        }
        // On difficulty 1, reaching the theme's target level shows the dialog in phase 28 instead
        // of returning to play.
        if ((main.difficulty == 1) && (this.currentLevel == GameConfig.targetLevels[this.currentTheme]))
        {
            this.phase = 28;

            this.dialogText = "宠物鼠又丢了!罗恩要是知道了真像后一定会着急的.尽可能快的找到宠物鼠把他带到温室门口.";
            this.hideDialog = false;
            this.dialogIndex = beginText(0);

            this.gameOver = true;
            this.active = true;
            markCells(0, 0, 9, 11);
            this.needsRedraw = true;
            return;
        }
        this.phase = 0;
        loadNextText();
        this.gameOver = true;
        this.active = true;
        markCells(0, 0, 9, 11);
        this.needsRedraw = true;
    }

    public final void awardBonuses()
    {
        if (this.earned[0] < this.expectedSeq[0])
        {
            this.needsRedraw = true;
            markCells(5, 4, 3, 5);

            // Each frame adds about 1/32 of the target plus one, so any bonus takes at most about
            // 32 frames. For 1000 the step is 32, and the clamp below keeps the last step from
            // passing the target. A zero target skips this branch.
            int step = (this.expectedSeq[0] >> 5) + 1;

            if (this.earned[0] + step > this.expectedSeq[0])
                step = this.expectedSeq[0] - this.earned[0];
            this.earned[0] += step;
            this.totalScore += step;
        }
        else if (this.earned[1] < this.expectedSeq[1])
        {
            this.needsRedraw = true;
            markCells(5, 4, 3, 5);

            int step = (this.expectedSeq[1] >> 5) + 1;

            if (this.earned[1] + step > this.expectedSeq[1])
                step = this.expectedSeq[1] - this.earned[1];
            this.earned[1] += step;
            this.totalScore += step;
        }
        else if (this.earned[2] < this.expectedSeq[2])
        {
            this.needsRedraw = true;
            markCells(5, 4, 3, 5);

            int step = (this.expectedSeq[2] >> 5) + 1;

            if (this.earned[2] + step > this.expectedSeq[2])
                step = this.expectedSeq[2] - this.earned[2];
            this.earned[2] += step;
            this.totalScore += step;
        }
        else if (this.earned[3] < this.expectedSeq[3])
        {
            this.needsRedraw = true;
            markCells(5, 4, 3, 5);

            int step = (this.expectedSeq[3] >> 5) + 1;

            if (this.earned[3] + step > this.expectedSeq[3])
                step = this.expectedSeq[3] - this.earned[3];
            this.earned[3] += step;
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

    public final void paintResumeScreen(Graphics g)
    {
        // The screen area used throughout is 176 x 208 px.
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setColor(16777181);

        // The clip height grows with animTimer, so the text is revealed from the top: 0..100 maps
        // to 0..208 px, and 50 shows 104 px.
        g.setClip(0, 0, 176, this.animTimer * 208 / 100);

        this.score2 = 3;
        // Drawing restarts from endTick on every paint, so the whole text is redrawn each frame.
        this.dialogIndex = this.endTick;

        g.setColor(0xffffff);
        g.setFont(Font.getFont(0, 0, 8));

        // Rows sit 17 px apart from y=3 and stop before 168, giving 10 rows (3, 20, ..., 156).
        // Once a line returns -1, the remaining rows draw nothing.
        while (this.score2 < 168) {
            if (this.dialogIndex >= 0)
            {
                System.out.println("fffffffffffffffffont");
                this.dialogIndex = drawWrappedLine(g, 10, this.score2, this.dialogIndex, 10);
            }

            this.score2 += 17;
        }

        this.game.gameScreen.drawLeftSoftKey(g, "继续");
    }

    public final void paintGameScreen(Graphics g)
    {
        if (this.active)
        {
            this.active = false;

            g.setClip(0, 0, 176, 208);

            g.setColor(0);
            g.fillRect(0, 0, 176, originY);

            drawOccupiedCells(g);

            drawMarkers(g);


            // The marks are cleared after drawing so the next frame repaints only newly marked
            // cells.
            for (int outer = 0; outer < 9; outer++)
                for (int inner = 0; inner < 11; inner++)
                    this.grid[outer][inner] = 0;

            g.setClip(0, 0, 176, 208);
            // The colour is ARGB with alpha 122, so the whole screen gets a translucent black
            // overlay.
            DirectUtils.getDirectGraphics(g).fillPolygon(new int[]{0, 176, 176, 0}, 0, new int[]{0, 0, 208, 208}, 0, 4, 122 << 24);

        }

        g.setClip(0, 0, 176, 208);
        g.setFont(Font.getFont(0, 1, 0));
        g.setColor(16777181);
        if ((main.difficulty == 0) || (main.difficulty == 2))
        {
            g.drawString(GameConfig.levelNames[this.currentTheme], 88, 87, 17);
            g.setFont(Font.getFont(0, 1, 0));
            g.setClip(61, 140, cellWidth, cellHeight);

            g.drawImage(itemImage, 61, 140 - 10 * cellHeight, 20);

            g.setClip(0, 0, 176, 208);
            g.drawString("x", 88, 143, 17);

            g.drawString(String.valueOf(this.carriedItems), 95, 143, 20);

            g.setClip(0, 0, 176, 208);
            g.drawString("时间奖励:", 88, 163, 17);

            g.drawString(this.game.gameScreen.formatTimeHms(GameConfig.timeLimits[this.currentTheme]), 88, 180, 17);
        }
        else if (main.difficulty == 1)
        {
            g.drawString(GameConfig.levelNames[this.currentTheme] + " " + (main.unusedFlag + 1), 88, 87, 17);
            g.setFont(Font.getFont(0, 1, 0));

            g.setClip(0, 0, 176, 208);
            g.drawString(this.game.gameScreen.formatTimeHms(this.messageId), 88, 143, 17);

            g.drawString("带回宠物鼠", 88, 163, 17);

            g.drawString("回到温室", 88, 183, 17);
            g.setClip(0, 161, 176, cellHeight);

            g.drawImage(itemImage, 136, 161 - 16 * cellHeight, 20);
        }
    }
}
