package unnamed;

import ZalraTix.main;
import com.nokia.mid.ui.FullCanvas;

/**
 * Actor state lives in parallel arrays indexed by slot. The player occupies slot playerIndex, and
 * the per-kind tables below are indexed by actorKind.
 */
public final class GameCanvas2 extends FullCanvas implements Runnable {
    public static short originX_l               = -11;
    public static short originY_l               = 18;
    public static byte cellWidth_b              = 22;
    public static byte cellHeight_b             = 18;
    /**
     * A static field read through a null cast does not dereference, so nothing is thrown; the
     * value is -11 + 198 = 187.
     */
    public static int boundsRight_i           = ((GameCanvas2) null).originX_l + 198;
    /**
     * Per-kind sprite tables, ten entries each, indexed by actorKind. In the markCells calls,
     * enabledFlags_b and clearFlags_b give how far the redraw box starts above and left of the
     * actor. activeFlags_b and frameSteps_b give its height and width in cells.
     */
    public static byte[] frameWidths_b       = {22, 18, 22, 16, 22, 22, 22, 22, 22, 22};
    public static byte[] spriteHeights_b       = {32, 26, 18, 12, 18, 32, 32, 18, 32, 18};
    public static byte[] enabledFlags_b      = {1, 1, 1, 1, 1, 1, 1, 0, 1, 0};
    public static byte[] clearFlags_b        = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static byte[] activeFlags_b       = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    public static byte[] frameSteps_b      = {2, 2, 2, 2, 2, 2, 2, 1, 2, 1};
    public static byte[] drawOffsetX_b      = {0, 2, 0, 0, 0, 0, 0, 1, 0, 0};
    public static byte[] drawOffsetY_b       = {-14, -8, -5, -2, -5, -14, -14, 0, -14, 0};
    public static final byte[] bonusKinds        = {2, 1, 8};
    public static final short[] timeLimits    = {1500, 1000, 500};
    private Board board = new Board();
    private main game;
    private boolean needsRedraw;
    private boolean active;
    private byte alertLevel;
    private short score;
    /**
     * Indexed [layout][x][y] with x 0..8 and y 0..10; the layout comes from
     * GameConfig.levelLayouts[currentLevel]. Values are signed bytes whose ranges select behaviour
     * in updateActor.
     */
    private byte[][][] levelMaps    = new byte[190][9][11];
    private short currentLevel            = -1;
    private byte currentTheme            = 0;
    private boolean hasSavedState       = false;
    private byte facing             = -1;
    private boolean exitOnDeath        = false;
    private short[] attackTimers;
    private short[] enemyY;
    private byte[] actorKind;
    private byte[] cellX;
    private byte[] cellY;
    private byte[] actorFrames;
    private byte[] actorTargetX;
    private byte[] actorTargetY;
    private byte[] unitFlags;
    private byte[] actionTimers;
    private byte[] actorPauseTimer;
    private byte[] actorHold;
    private byte[] actorStunTimer;
    private short[] pixelOffsetX;
    private short[] pixelOffsetY;
    private short[] entityVelX;
    private short[] entityVelY;
    private byte[] actorBlink;
    private int[] actorFlags;
    private byte direction2               = -1;
    private byte keyStage             = 0;
    private byte healthLimit              = 80;
    private short inventoryBits;
    private byte carriedItems;
    /**
     * The player takes the slot right after the npc and enemy slots.
     */
    private byte playerIndex = (byte) (npcSlotCount + enemySlotCount);
    private byte enemyCount            = 10;
    private short[] itemX;
    private short[] itemY;
    private byte[] enemyKinds;
    private byte[] enemyDirs;
    private int score3;
    private byte difficulty;
    private byte phase;
    private int animSpeed;
    private short enemyDefeatBonus             = 0;
    private boolean godMode             = false;
    private String dialogText;
    private int dialogIndex                = -1;
    public byte bankIndex            = 0;
    private byte difficulty2         = 0;
    private boolean dialogDone          = false;
    private int[] speed;
    /**
     * Row is actorKind - 1 and column is speed[index]. Values are 1/256 pixel per tick, so 384
     * moves 1.5 px and 640 moves 2.5 px.
     */
    public static final int[][] speedMatrix = {{256, 512, 384}, {256, 256, 640}, {256, 384, 512}, {256, 384, 512}, {256, 256, 256}, {256, 256, 256}, {256, 256, 256}};

    /**
     * Advances one actor slot by one tick: dying sequence, sub-cell movement, contact with the
     * player, tile effects on arrival, and hits from projectile slots.
     */
    private void updateActor(int index) {
        // Frame 8 is the dying state. It only redraws and runs the two-pass sequence below, then
        // returns, so a dying actor neither moves nor collides.
        if (this.actorFrames[index] == 8) {
            // Redraw box in cells, grown by one column or row while the actor sits between cells.
            // Kind 0 starts one row above (enabledFlags_b 1) and spans 1x2 cells, or 2x2 while
            // moving sideways.
            markCells(this.cellX[index] - GameCanvas2.clearFlags_b[this.actorKind[index]],
                    this.cellY[index] - GameCanvas2.enabledFlags_b[this.actorKind[index]],
                    GameCanvas2.activeFlags_b[this.actorKind[index]] + (this.pixelOffsetX[index] >> 8 == 0 ? 0 : 1),
                    GameCanvas2.frameSteps_b[this.actorKind[index]] + (this.pixelOffsetY[index] >> 8 == 0 ? 0 : 1));
            if (this.unitFlags[index] == 0x02) {
                // The first pass (blink 0) resets the actor and applies penalties. The next pass
                // (blink 1) sets actorFlags to 1 and calls addEffect, and blink goes back to 0.
                if (this.actorBlink[index] == 0) {
                    this.actorBlink[index]++;
                    this.actorFrames[index] = 8;
                    this.unitFlags[index] = 1;
                    this.enemyY[index] = this.attackTimers[index] = 0;
                    this.needsRedraw = true;
                    this.actorFlags[index] = 2;
                    // exitOnDeath is set only when the player died on a hazard tile. It is
                    // consumed here so that death spawns its effect once.
                    if (this.exitOnDeath) {
                        this.exitOnDeath = false;
                        this.board.spawn((byte) 4,
                                this.cellX[this.playerIndex] * GameCanvas2.cellWidth_b + this.pixelOffsetX[this.playerIndex] + this.originX_l + this.drawOffsetX_b[0] + (GameCanvas2.frameWidths_b[0] >> 1),
                                this.cellY[this.playerIndex] * GameCanvas2.cellHeight_b + this.pixelOffsetY[this.playerIndex] + this.originY_l + this.drawOffsetY_b[0] + (GameCanvas2.spriteHeights_b[0] - (GameCanvas2.spriteHeights_b[0] >> 2)),
                                0, (byte) 11);
                        this.board.spawn((byte) 4,
                                this.cellX[this.playerIndex] * GameCanvas2.cellWidth_b + this.pixelOffsetX[this.playerIndex] + this.originX_l + this.drawOffsetX_b[0] + (GameCanvas2.frameWidths_b[0] >> 1),
                                this.cellY[this.playerIndex] * GameCanvas2.cellHeight_b + this.pixelOffsetY[this.playerIndex] + this.originY_l + this.drawOffsetY_b[0] + (GameCanvas2.spriteHeights_b[0] - (GameCanvas2.spriteHeights_b[0] >> 2)),
                                0, (byte) 11);
                    } else {
                        this.board.spawn((byte) 0,
                                this.cellX[index] * GameCanvas2.cellWidth_b + (this.pixelOffsetX[index] >> 8) + 3,
                                this.cellY[index] * GameCanvas2.cellHeight_b + (this.pixelOffsetY[index] >> 8) + 10, 0, (byte) 0);
                    }
                    // On difficulty 1 a death costs nothing.
                    if (main.difficulty != 1) {
                        this.carriedItems--;
                        onHealthDepleted();
                    }
                    if (this.difficulty2 == 0) {
                        // Bit 0x02 works as a one-hit shield: contact and projectile hits below
                        // consume it instead of killing the player.
                        this.inventoryBits |= 0x02;
                    }
                } else if (this.actorBlink[index] == 1) {
                    this.actorBlink[index] = 0;
                    this.actorFlags[index] = 1;
                    addEffect(index, this.currentTheme, this.difficulty, this.score3);
                    return;
                }
            }
            return;
        }
        // A settled actor in frame 5 or 4 drops to frame 3 or 2 and restarts both timers at 1.
        if ((this.unitFlags[index] == 0x02) && ((this.actorFrames[index] == 5) || (this.actorFrames[index] == 4))) {
            if (this.actorFrames[index] == 5) {
                this.actorFrames[index] = 3;
                this.enemyY[index] = this.attackTimers[index] = 1;
                this.needsRedraw = true;
            } else {
                this.actorFrames[index] = 2;
                this.enemyY[index] = this.attackTimers[index] = 1;
                this.needsRedraw = true;
            }
        } else if (this.actionTimers[index] > 0) {
            markCells(this.cellX[index] - GameCanvas2.clearFlags_b[this.actorKind[index]],
                    this.cellY[index] - GameCanvas2.enabledFlags_b[this.actorKind[index]],
                    GameCanvas2.activeFlags_b[this.actorKind[index]] + (this.pixelOffsetX[index] >> 8 == 0 ? 0 : 1),
                    GameCanvas2.frameSteps_b[this.actorKind[index]] + (this.pixelOffsetY[index] >> 8 == 0 ? 0 : 1));
            this.needsRedraw = true;
        }
        // Schrittweite in 1/256 Pixel: Spieler und Art 0 fest, sonst aus speedMatrix
        short step = (short) ((index == this.playerIndex) || (this.actorKind[index] == 0)
                ? 768
                : speedMatrix[this.actorKind[index] - 1][this.speed[index]]);
        // Holds the offsets from before this tick's move. The check further down uses them to tell
        // an actor that was already at rest from one that has just arrived.
        this.entityVelX[index] = this.pixelOffsetX[index];
        this.entityVelY[index] = this.pixelOffsetY[index];
        // Bit 64 is set on a projectile hit together with actorStunTimer. While it is set, the
        // actor does not move, cannot touch the player and cannot be hit again.
        if ((this.unitFlags[index] & 64) <= 0) {
            // Only offsets of a full pixel or more count as moving, and horizontal motion is
            // finished before vertical. The offset is always measured from cellX toward cellX + 1.
            if (this.pixelOffsetX[index] >> 8 != 0) {
                markCells(this.cellX[index] - GameCanvas2.clearFlags_b[this.actorKind[index]],
                        this.cellY[index] - GameCanvas2.enabledFlags_b[this.actorKind[index]],
                        GameCanvas2.activeFlags_b[this.actorKind[index]] + 1,
                        GameCanvas2.frameSteps_b[this.actorKind[index]]);
                // Toward a target on the right, the offset grows and rolls into the next cell at
                // 22 px. Otherwise it shrinks and stops at 0 on cellX. With step 768 (3 px), an
                // offset of 21 px becomes 24 px, resets to 0 and cellX increases, so the 2 px
                // overshoot is dropped.
                if (this.cellX[index] < this.actorTargetX[index]) {
                    if (index == this.playerIndex) {
                        // direction2 codes: 2 for growing x, 3 for shrinking x, 1 for growing y, 0
                        // for shrinking y.
                        this.direction2 = 2;
                    }
                    this.pixelOffsetX[index] += step;
                    if (this.pixelOffsetX[index] >> 8 >= GameCanvas2.cellWidth_b) {
                        this.pixelOffsetX[index] = 0;
                        this.cellX[index]++;
                    }
                } else {
                    if (index == this.playerIndex) {
                        this.direction2 = 3;
                    }
                    this.pixelOffsetX[index] -= step;
                    if (this.pixelOffsetX[index] >> 8 <= 0) {
                        this.pixelOffsetX[index] = 0;
                    }
                }
                this.needsRedraw = true;
            } else if (this.pixelOffsetY[index] >> 8 != 0) {
                markCells(this.cellX[index] - GameCanvas2.clearFlags_b[this.actorKind[index]],
                        this.cellY[index] - GameCanvas2.enabledFlags_b[this.actorKind[index]],
                        GameCanvas2.activeFlags_b[this.actorKind[index]],
                        GameCanvas2.frameSteps_b[this.actorKind[index]] + 1);
                if (this.cellY[index] < this.actorTargetY[index]) {
                    if (index == this.playerIndex) {
                        this.direction2 = 1;
                    }
                    this.pixelOffsetY[index] += step;
                    if (this.pixelOffsetY[index] >> 8 >= GameCanvas2.cellHeight_b) {
                        this.pixelOffsetY[index] = 0;
                        this.cellY[index]++;
                    }
                } else {
                    if (index == this.playerIndex) {
                        this.direction2 = 0;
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
        if (!this.godMode && index != this.playerIndex && (this.actorFlags[this.playerIndex] & 1) > 0 && this.actorFrames[this.playerIndex] != 8 && this.actorHold[this.playerIndex] == 0 && (this.unitFlags[index] & 64) == 0) {
            // Distance is in unshifted grid pixels. Closer than 16 px across and 12 px down counts
            // as touching.
            if (abs(((this.cellX[index] * GameCanvas2.cellWidth_b) + (this.pixelOffsetX[index] >> 8)) - ((this.cellX[this.playerIndex] * GameCanvas2.cellWidth_b) + (this.pixelOffsetX[this.playerIndex] >> 8))) < 16 && abs(((this.cellY[index] * GameCanvas2.cellHeight_b) + (this.pixelOffsetY[index] >> 8)) - ((this.cellY[this.playerIndex] * GameCanvas2.cellHeight_b) + (this.pixelOffsetY[this.playerIndex] >> 8))) < 12) {
                if ((this.inventoryBits & 2) > 0) {
                    // -3 clears bit 0x02 alone. actorHold 80 then blocks contact until it is back
                    // to 0.
                    this.inventoryBits = (short) (this.inventoryBits & -3);
                    this.active = true;
                    this.actorHold[this.playerIndex] = 80;
                } else {
                    this.hasSavedState = true;
                    // alertLevel goes to its maximum, 127, and the player enters the dying frame.
                    this.alertLevel = Byte.MAX_VALUE;
                    this.actorFrames[this.playerIndex] = 8;
                    this.unitFlags[this.playerIndex] = 1;
                    this.enemyY[this.playerIndex] = this.attackTimers[this.playerIndex] = 0;
                    this.needsRedraw = true;
                }
            }
        }
        if (this.pixelOffsetX[index] >> 8 == 0 && this.pixelOffsetY[index] >> 8 == 0) {
            if (this.unitFlags[index] != 0x02 || this.actorHold[this.playerIndex] > 0) {
                markCells(this.cellX[index] - GameCanvas2.clearFlags_b[this.actorKind[index]],
                        this.cellY[index] - GameCanvas2.enabledFlags_b[this.actorKind[index]],
                        GameCanvas2.activeFlags_b[this.actorKind[index]],
                        GameCanvas2.frameSteps_b[this.actorKind[index]]);
            }
            // The actor was already at rest before this tick, so this is idle handling, not
            // arrival.
            if (this.entityVelX[index] >> 8 == 0 && this.entityVelY[index] >> 8 == 0) {
                if (this.unitFlags[index] == 0x02) {
                    if (this.pixelOffsetX[index] >> 8 == 0 && this.pixelOffsetY[index] >> 8 == 0) {
                        if (index == this.playerIndex) {
                            // An idle player on tiles 90-92 or 80-82 dies, and exitOnDeath makes
                            // the dying sequence spawn the effect at the player.
                            if (!this.godMode && (this.layoutA[this.cellX[index]][this.cellY[index]] == 90 || this.layoutA[this.cellX[index]][this.cellY[index]] == 91 || this.layoutA[this.cellX[index]][this.cellY[index]] == 92 || this.layoutA[this.cellX[index]][this.cellY[index]] == 80 || this.layoutA[this.cellX[index]][this.cellY[index]] == 81 || this.layoutA[this.cellX[index]][this.cellY[index]] == 82)) {
                                this.actorFrames[this.playerIndex] = 8;
                                this.unitFlags[this.playerIndex] = 1;
                                this.enemyY[this.playerIndex] = this.attackTimers[this.playerIndex] = 0;
                                this.needsRedraw = true;
                                this.hasSavedState = true;
                                this.exitOnDeath = true;
                            } else if (this.cellY[index] == 0 && this.actorFrames[index] == 0 && (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] < -112 || this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] > -105)) {
                                chooseMove((int) this.actorFrames[index]);
                                // animSpeed is negative (-1, -2, -3, -4 per edge) only while
                                // movePlayer runs and is restored afterwards, so the restore must
                                // stay after the call.
                                int savedSpeed = this.animSpeed;
                                this.animSpeed = -1;
                                movePlayer();
                                this.animSpeed = savedSpeed;
                            } else if (this.cellY[index] == 10 && this.actorFrames[index] == 1 && (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] < -112 || this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] > -105)) {
                                chooseMove((int) this.actorFrames[index]);
                                int savedSpeed = this.animSpeed;
                                this.animSpeed = -2;
                                movePlayer();
                                this.animSpeed = savedSpeed;
                            } else if (this.cellX[index] == 0 && this.actorFrames[index] == 3 && (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] < -112 || this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] > -105)) {
                                int savedSpeed = this.animSpeed;
                                chooseMove((int) this.actorFrames[index]);
                                this.animSpeed = -3;
                                movePlayer();
                                this.animSpeed = savedSpeed;
                            } else if (this.cellX[index] == 8 && this.actorFrames[index] == 2 && (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] < -112 || this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] > -105)) {
                                int savedSpeed = this.animSpeed;
                                chooseMove((int) this.actorFrames[index]);
                                this.animSpeed = -4;
                                movePlayer();
                                this.animSpeed = savedSpeed;
                            }
                        }
                    } else if (this.layoutA[this.cellX[index]][this.cellY[index]] == 90 || this.layoutA[this.cellX[index]][this.cellY[index]] == 91 || this.layoutA[this.cellX[index]][this.cellY[index]] == 92 || this.layoutA[this.cellX[index]][this.cellY[index]] == 80 || this.layoutA[this.cellX[index]][this.cellY[index]] == 81 || this.layoutA[this.cellX[index]][this.cellY[index]] == 82) {
                        this.board.spawn((byte) 4, (this.cellX[index] * GameCanvas2.cellWidth_b) + this.pixelOffsetX[index] + this.originX_l + this.drawOffsetX_b[this.actorKind[index]] + (GameCanvas2.frameWidths_b[this.actorKind[index]] >> 1), (this.cellY[index] * GameCanvas2.cellHeight_b) + this.pixelOffsetY[index] + this.originY_l + this.drawOffsetY_b[this.actorKind[index]] + (GameCanvas2.spriteHeights_b[this.actorKind[index]] - (GameCanvas2.spriteHeights_b[this.actorKind[index]] >> 2)), 0, (byte) 11);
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
                    if (this.layoutA[this.cellX[index]][this.cellY[index]] == 95) {
                        // Felder 95..98 muessen in dieser Reihenfolge betreten werden
                        if ((GameConfig.levelFlags[this.currentLevel] & 0x20) > 0) {
                            if ((this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] == 95 && this.keyStage == 0)
                                    || (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] == 96 && this.keyStage == 1)
                                    || (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] == 97 && this.keyStage == 2)
                                    || (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] == 98 && this.keyStage == 3)) {
                                // keyStage is 0..3 here because of the check above, so the tone
                                // index equals the step.
                                switch (this.keyStage) {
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
                                this.keyStage++;
                                // The tile becomes 99, so it no longer matches 95. Then clearFlag
                                // and setupBoard run for this level.
                                this.layoutA[this.cellX[index]][this.cellY[index]] = 99;
                                clearFlag(this.currentLevel, this.cellX[index], this.cellY[index]);
                                setupBoard(this.currentLevel);
                            } else {
                                restartLevel(this.currentLevel);
                                this.keyStage = 0;
                                this.phase = 22;
                                this.healthLimit = 80;
                            }
                        } else {
                            this.layoutA[this.cellX[index]][this.cellY[index]] = 99;
                            clearFlag(this.currentLevel, this.cellX[index], this.cellY[index]);
                            setupBoard(this.currentLevel);
                        }
                    } else if (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] == 126) {
                        startNewGame();
                    } else if (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] >= -99 && this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] <= -90) {
                        if (GameConfig.tileTable[this.bankIndex][this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] - -99] == 126) {
                            startNewGame();
                        } else if (GameConfig.tileTable[this.bankIndex][this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] - -99] >= -79 && GameConfig.tileTable[this.bankIndex][this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] - -99] <= -68 && testFlag(this.currentLevel, this.cellX[index], this.cellY[index])) {
                            // Dialog index is the value plus 89, so -79..-68 selects texts 10..21.
                            // testFlag and clearFlag make it show only once.
                            this.dialogText = GameConfig.dialogTexts[this.currentTheme][GameConfig.tileTable[this.bankIndex][this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] - -99] - -89];
                            this.dialogDone = GameConfig.dialogFlags[this.currentTheme][GameConfig.tileTable[this.bankIndex][this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] - -99] - -89] != 0;
                            this.dialogIndex = beginText(0);
                            clearFlag(this.currentLevel, this.cellX[index], this.cellY[index]);
                        }
                    } else if (this.layoutA[this.cellX[index]][this.cellY[index]] != 107 && this.layoutA[this.cellX[index]][this.cellY[index]] != 108) {
                        if (!this.godMode && (this.layoutA[this.cellX[index]][this.cellY[index]] == 90 || this.layoutA[this.cellX[index]][this.cellY[index]] == 91 || this.layoutA[this.cellX[index]][this.cellY[index]] == 92)) {
                            this.actorFrames[this.playerIndex] = 8;
                            this.unitFlags[this.playerIndex] = 1;
                            this.enemyY[this.playerIndex] = this.attackTimers[this.playerIndex] = 0;
                            this.needsRedraw = true;
                            this.hasSavedState = true;
                            this.exitOnDeath = true;
                        } else if (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] >= -89 && this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] <= -80) {
                            // Values -89..-80 select texts 0..9 on every arrival, unless the tile
                            // above holds 106.
                            if (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index] - 1] != 106) {
                                this.dialogText = GameConfig.dialogTexts[this.currentTheme][this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] - -89];
                                this.dialogDone = GameConfig.dialogFlags[this.currentTheme][this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] - -89] != 0;
                                this.dialogIndex = beginText(0);
                            }
                        } else if (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] >= -79 && this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] <= -68) {
                            if (testFlag(this.currentLevel, this.cellX[index], this.cellY[index])) {
                                this.dialogText = GameConfig.dialogTexts[this.currentTheme][this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] - -89];
                                this.dialogDone = GameConfig.dialogFlags[this.currentTheme][this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] - -89] != 0;
                                this.dialogIndex = beginText(0);
                                clearFlag(this.currentLevel, this.cellX[index], this.cellY[index]);
                            }
                        } else if (this.cellY[index] == 0 && this.actorFrames[index] == 0 && (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] < -112 || this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] > -105)) {
                            chooseMove((int) this.actorFrames[index]);
                        } else if (this.cellY[index] == 10 && this.actorFrames[index] == 1 && (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] < -112 || this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] > -105)) {
                            chooseMove((int) this.actorFrames[index]);
                        } else if (this.cellX[index] == 0 && this.actorFrames[index] == 3 && (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] < -112 || this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] > -105)) {
                            chooseMove((int) this.actorFrames[index]);
                        } else if (this.cellX[index] == 8 && this.actorFrames[index] == 2 && (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] < -112 || this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]] > -105)) {
                            chooseMove((int) this.actorFrames[index]);
                        }
                    } else {
                        // On layoutA 107 or 108, map values pair up: -112/-111, -110/-109,
                        // -108/-107 and -106/-105 call chooseMove with 0, 1, 3 and 2, each setting
                        // phase 21.
                        switch (this.levelMaps[GameConfig.levelLayouts[this.currentLevel]][this.cellX[index]][this.cellY[index]]) {
                            case -112:
                            case -111:
                                this.phase = 21;
                                chooseMove(0);
                                break;
                            case -110:
                            case -109:
                                this.phase = 21;
                                chooseMove(1);
                                break;
                            case -108:
                            case -107:
                                this.phase = 21;
                                chooseMove(3);
                                break;
                            case -106:
                            case -105:
                                this.phase = 21;
                                chooseMove(2);
                                break;
                            default:
                                break;
                        }
                    }
                } else if (this.layoutA[this.cellX[index]][this.cellY[index]] == 90 || this.layoutA[this.cellX[index]][this.cellY[index]] == 91 || this.layoutA[this.cellX[index]][this.cellY[index]] == 92) {
                    this.board.spawn((byte) 4, (this.cellX[index] * GameCanvas2.cellWidth_b) + this.pixelOffsetX[index] + this.originX_l + this.drawOffsetX_b[this.actorKind[index]] + (GameCanvas2.frameWidths_b[this.actorKind[index]] >> 1), (this.cellY[index] * GameCanvas2.cellHeight_b) + this.pixelOffsetY[index] + this.originY_l + this.drawOffsetY_b[this.actorKind[index]] + (GameCanvas2.spriteHeights_b[this.actorKind[index]] - (GameCanvas2.spriteHeights_b[this.actorKind[index]] >> 2)), 0, (byte) 11);
                    this.actorKind[index] = -1;
                }
            }
        }
        // Position in grid pixels without originX_l/originY_l, the space itemX/itemY are compared
        // in.
        int pixelX = (this.cellX[index] * GameCanvas2.cellWidth_b) + (this.pixelOffsetX[index] >> 8);
        int pixelY = (this.cellY[index] * GameCanvas2.cellHeight_b) + (this.pixelOffsetY[index] >> 8);
        // Treffer durch Objekte aus enemyKinds, die nicht von diesem Akteur stammen
        for (int slot = this.enemyCount - 1; slot >= 0; slot--) {
            if (this.enemyKinds[slot] != -1 && this.actorHold[index] == 0 && this.actionTimers[index] == 0 && (this.unitFlags[index] & 64) == 0 && this.enemyDirs[slot] != index && abs(pixelX - this.itemX[slot]) < 12 && abs(pixelY - this.itemY[slot]) < 9 && (this.actorFlags[index] & 1) > 0) {
                // Effect at the sprite centre: half the frame width across and half the sprite
                // height down.
                this.board.spawn((byte) 5, (this.cellX[index] * GameCanvas2.cellWidth_b) + (this.pixelOffsetX[index] >> 8) + (GameCanvas2.frameWidths_b[this.actorKind[index]] >> 1) + this.drawOffsetX_b[this.actorKind[index]] + this.originX_l, (this.cellY[index] * GameCanvas2.cellHeight_b) + (this.pixelOffsetY[index] >> 8) + (GameCanvas2.spriteHeights_b[this.actorKind[index]] >> 1) + this.drawOffsetY_b[this.actorKind[index]] + this.originY_l, 90, (byte) 14);
                // In god mode the player takes no damage, but the effect still spawns and the slot
                // is still freed below.
                if (index == this.playerIndex && !this.godMode) {
                    if ((this.inventoryBits & 2) > 0) {
                        this.inventoryBits = (short) (this.inventoryBits & -3);
                        this.active = true;
                        this.actorHold[this.playerIndex] = 80;
                    } else {
                        this.hasSavedState = true;
                        this.actorFrames[this.playerIndex] = 8;
                        this.unitFlags[this.playerIndex] = 1;
                        this.enemyY[this.playerIndex] = this.attackTimers[this.playerIndex] = 0;
                        this.needsRedraw = true;
                    }
                } else if (index != this.playerIndex && this.actorKind[index] != 1) {
                    // Score and bonus are given only when the slot holds the player's index.
                    if (this.enemyDirs[slot] == this.playerIndex) {
                        this.enemyDefeatBonus = (short) (this.enemyDefeatBonus + 1);
                        this.score += 100;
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
                this.alertLevel = Byte.MAX_VALUE;
                // The slot is freed after any hit, so it hits at most one actor.
                this.enemyKinds[slot] = -1;
            }
        }
    }
}
