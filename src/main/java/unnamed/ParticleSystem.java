/*
 * Runs a small pool of particle effects: 7 emitters, each with 20 particle slots held in parallel
 * arrays indexed [emitter][slot]. spawn() claims a free emitter and seeds its particles according
 * to an effect type, addParticle() feeds single particles into a type-2 emitter, and update()
 * advances every live particle by one frame and frees finished emitters. Each position is kept as
 * a grid cell plus an 8-bit fixed-point offset inside that cell, using the cell size and origin
 * from GameCanvas2. markOccupied() flags the cells that live particles cover in a [column][row]
 * byte grid, and draw() plots only particles whose cell is non-zero in a grid of that kind.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Slot rules shared by every method: a life below zero marks a dead slot, and an emitter whose
 * type is -1 is free and is skipped by update(), draw() and markOccupied().
 */
public final class ParticleSystem
{
    /**
     * Effect type per emitter: 0, 2, 3, 4 or 5 while in use, and -1 when spawn() may claim it.
     */
    private byte[] types;
    /**
     * Grid row of each particle; together with cellX it forms the [x][y] index into the dirty-cell
     * grid, and it can go negative or past the grid as a particle drifts.
     */
    private byte[][] cellY;
    /**
     * Per-particle colour code that pickColor() turns into RGB; codes 10 to 14 draw a fresh random
     * shade on every draw() call.
     */
    private byte[][] colors;
    private byte[][] cellX;
    // positions inside a cell, in 8-bit fixed point
    private short[][] subX;
    private short[][] subY;
    /**
     * Velocities are in 1/256 pixel per update() call, and moveParticle() adds them to subX and
     * subY.
     */
    private int[][] velX;
    private int[][] velY;
    /**
     * Frames left per particle. update() keeps moving a particle while this is 0 or more, but
     * draw() needs it above 0, so a particle spawned with life 25 moves 26 times and is visible
     * while its life runs from 25 down to 1.
     */
    private int[][] life;
    /**
     * Meaning depends on the type: for type 2 it is the floor level as an absolute y in 8-bit
     * fixed point, set by addParticle(); for type 5 it is the remaining frame count, set by
     * spawn().
     */
    private int[] emitterParam;
    private Random random;

    /**
     * Applied to random.nextInt() % n, whose result lies in -(n-1)..n-1, to get a value in 0..n-1.
     */
    private int abs(int value)
    {
        return value >= 0 ? value : -value;
    }

    private int min(int a, int b)
    {
        return a < b ? a : b;
    }

    /**
     * Starts with every emitter free and every slot dead, so the first spawn() claims emitter 0
     * and draw() finds nothing to plot.
     */
    public ParticleSystem()
    {
        random = new Random();
        types = new byte[7];
        emitterParam = new int[7];
        velX = new int[7][20];
        velY = new int[7][20];
        int lastEmitter = emitterParam.length;
        {
            life = new int[7][20];
            cellX = new byte[7][20];
            cellY = new byte[7][20];
            colors = new byte[7][20];
            subX = new short[7][20];
            subY = new short[7][20];
            // lastEmitter becomes 6, so the inclusive test below covers all 7 emitters.
            lastEmitter-- ;
            int emitter = 0;
            do {
                if (emitter > lastEmitter) break;
                types[emitter] = -1;
                int slot = 0;
                do {
                    if (slot >= 20) break;
                    life[emitter][slot] = -1;
                    ++slot;
                } while (true);
                ++emitter;
            } while (true);
        }
    }

    /**
     * Alpha fades with the remaining life, capped at 255: types 0 and 5 use life times 20, type 2
     * times 19, and types 3 and 4 times 18. A type-0 particle with life 10 is drawn at alpha 200,
     * and one with life 13 or more is opaque.
     */
    public final void draw(Graphics graphics, byte[][] dirtyCells)
    {
        int[] argb = new int[2];
        // Limits drawing to the strip from originY down to row 208, so particles never cover the
        // area above the origin.
        graphics.setClip(0, GameCanvas2.originY, 176, 208 - GameCanvas2.originY);
        DirectUtils.getDirectGraphics(graphics);
        // Emitters run from 6 down to 0 and slots from 19 down to 0, so lower-numbered ones are
        // painted last and end up on top where particles overlap.
        int emitter = 6;
        do {
            if (emitter < 0) break;
            if (types[emitter] == 0 || types[emitter] == 5) {
                int slot = 19;
                do {
                    if (slot < 0) break;
                    // The 9x11 bounds test must come before the lookup, because dirtyCells is
                    // indexed [x][y] and an out-of-range cell would throw.
                    if (life[emitter][slot] > 0 && (!(cellX[emitter][slot] < 0) && !(cellX[emitter][slot] >= 9)) && (!(cellY[emitter][slot] < 0) && !(cellY[emitter][slot] >= 11) && dirtyCells[cellX[emitter][slot]][cellY[emitter][slot]] != 0)) {
                        // Every pickColor() result is below 2^24, so adding the alpha shifted into
                        // the top byte gives the same value as OR-ing it in.
                        argb[0] = pickColor(colors[emitter][slot]) + (this.min(life[emitter][slot] * 20, 255) << 24);
                        argb[1] = argb[0];
                        plot(graphics, argb, emitter, slot);
                    }
                    --slot;
                } while (true);
            } else if (types[emitter] == 2) {
                int slot = 19;
                do {
                    if (slot < 0) break;
                    if (!(life[emitter][slot] <= 0) && !(cellX[emitter][slot] < 0) && !(cellX[emitter][slot] >= 9) && (!(cellY[emitter][slot] < 0) && !(cellY[emitter][slot] >= 11) && dirtyCells[cellX[emitter][slot]][cellY[emitter][slot]] != 0)) {
                        argb[0] = pickColor(colors[emitter][slot]) + (this.min(life[emitter][slot] * 19, 255) << 24);
                        argb[1] = argb[0];
                        plot(graphics, argb, emitter, slot);
                    }
                    --slot;
                } while (true);
            } else if (types[emitter] == 3 || types[emitter] == 4) {
                int slot = 19;
                do {
                    if (slot < 0) break;
                    if (!(life[emitter][slot] <= 0) && !(cellX[emitter][slot] < 0) && !(cellX[emitter][slot] >= 9) && (!(cellY[emitter][slot] < 0) && !(cellY[emitter][slot] >= 11) && dirtyCells[cellX[emitter][slot]][cellY[emitter][slot]] != 0)) {
                        argb[0] = pickColor(colors[emitter][slot]) + (this.min(life[emitter][slot] * 18, 255) << 24);
                        argb[1] = argb[0];
                        plot(graphics, argb, emitter, slot);
                    }
                    --slot;
                } while (true);
            }
            --emitter;
        } while (true);
    }

    /**
     * Draws a particle's ARGB pair as two pixels at its cell plus its sub-cell offset. Pixels off
     * the 176x208 screen are skipped: the host's drawRGB does not clip them.
     */
    private void plot(Graphics graphics, int[] argb, int emitter, int slot)
    {
        // Screen x is the cell's left edge plus the whole-pixel part of the offset plus originX;
        // for cellX 2, subX 1280 and 16-pixel cells that is 32 + 5 + originX.
        int x = cellX[emitter][slot] * GameCanvas2.cellWidth + (subX[emitter][slot] >> 8) + GameCanvas2.originX;
        int y = cellY[emitter][slot] * GameCanvas2.cellHeight + (subY[emitter][slot] >> 8) + GameCanvas2.originY;
        // x stops at 174 because the pair covers x and x+1, which keeps both pixels inside the
        // 176-pixel width.
        if (x >= 0 && x < 175 && y >= 0 && y < 208) {
            // Offset 0, scan length 2, width 2 and height 1 draw the pair as a single row, and the
            // true argument makes drawRGB blend by the alpha byte.
            graphics.drawRGB(argb, 0, 2, x, y, 2, 1, true);
        }
    }

    /**
     * Codes 0 to 5 give fixed values, codes 10 to 14 add a random amount to a base value so that
     * each call can differ, and any other code gives 16777215. Every result fits in the low 24
     * bits, which leaves the top byte free for the alpha that draw() adds.
     */
    private int pickColor(byte color)
    {
        int rgb = 0;
        switch (color) {
            case 0: {
                rgb = 16777028;
                break;
            }
            case 1: {
                rgb = 16716049;
                break;
            }
            case 2: {
                rgb = 1118719;
                break;
            }
            case 3: {
                rgb = 1179409;
                break;
            }
            case 4: {
                rgb = 16716287;
                break;
            }
            case 5: {
                rgb = 1179647;
                break;
            }
            case 10: {
                rgb = 6316128;
                // One random amount is spread over all 24 bits, so the channels are not varied
                // separately.
                rgb += this.abs(random.nextInt() % 10461087);
                break;
            }
            case 11: {
                // The same shade goes into bits 8-15 and bits 16-23, so those two channels move
                // together; for shade 100 the result is 2117887 + 25600 + 6553600.
                int shade = this.abs(random.nextInt() % 175);
                rgb = 2117887 + (shade << 8);
                rgb += shade << 16;
                break;
            }
            case 12: {
                rgb = 16719904;
                int shade = this.abs(random.nextInt() % 223);
                rgb += shade;
                rgb += shade << 8;
                break;
            }
            case 13: {
                rgb = 65280;
                int shade = this.abs(random.nextInt() % 239);
                rgb += shade;
                rgb += shade << 16;
                break;
            }
            case 14: {
                rgb = 13618976;
                int shade = this.abs(random.nextInt() % 48);
                // Bits 0-7 get their own random amount, while bits 8-23 share the shade value.
                rgb += this.abs(random.nextInt() % 223);
                rgb += shade << 8;
                rgb += shade << 16;
                break;
            }
            default: {
                rgb = 16777215;
            }
        }
        return rgb;
    }

    /**
     * Kills every particle of each busy emitter but leaves its type set. On the next update(),
     * types 0, 3 and 4 are freed because no particle is alive, a type-5 emitter keeps counting
     * down until it is freed, and a type-2 emitter stays claimed.
     */
    public final void clear()
    {
        int emitter = 0;
        do {
            if (emitter > 6) break;
            if (types[emitter] != -1) {
                int slot = 19;
                do {
                    if (slot < 0) break;
                    life[emitter][slot] = -1;
                    --slot;
                } while (true);
            }
            ++emitter;
        } while (true);
    }

    /**
     * Moves at most one cell per axis, and only when the whole-pixel part leaves 0..cellSize-1.
     * For a 16-pixel-wide cell, subX 3840 plus velocity 300 gives 4140, whose pixel part 16 is
     * past 15, so cellX goes up by one and subX becomes 44.
     */
    private void moveParticle(int emitter, int slot)
    {
        subX[emitter][slot] = (short)(subX[emitter][slot] + velX[emitter][slot]);
        subY[emitter][slot] = (short)(subY[emitter][slot] + velY[emitter][slot]);
        if ((subX[emitter][slot] >> 8) > GameCanvas2.cellWidth - 1) {
            cellX[emitter][slot] = (byte)(cellX[emitter][slot] + 1);
            subX[emitter][slot] = (short)(subX[emitter][slot] - (GameCanvas2.cellWidth << 8));
        } else if (subX[emitter][slot] < 0) {
            cellX[emitter][slot] = (byte)(cellX[emitter][slot] - 1);
            subX[emitter][slot] = (short)(subX[emitter][slot] + (GameCanvas2.cellWidth << 8));
        }
        if ((subY[emitter][slot] >> 8) > GameCanvas2.cellHeight - 1) {
            cellY[emitter][slot] = (byte)(cellY[emitter][slot] + 1);
            subY[emitter][slot] = (short)(subY[emitter][slot] - (GameCanvas2.cellHeight << 8));
        } else if (subY[emitter][slot] < 0) {
            cellY[emitter][slot] = (byte)(cellY[emitter][slot] - 1);
            subY[emitter][slot] = (short)(subY[emitter][slot] + (GameCanvas2.cellHeight << 8));
        }
    }

    /**
     * Advances each busy emitter by one frame and returns whether any emitter still needs
     * updating. A claimed emitter of type 0, 3, 4 or 5 always makes the result true, even on the
     * frame it is freed. Type 2 counts only while it has a live particle, and update() never frees
     * it.
     */
    public final boolean update()
    {
        boolean anyActive = false;
        int emitter = 0;
        do {
            if (emitter > 6) break;
            if (types[emitter] == 0) {
                boolean alive = false;
                int slot = 19;
                do {
                    if (slot < 0) break;
                    if (life[emitter][slot] >= 0) {
                        this.moveParticle(emitter, slot);
                        --life[emitter][slot];
                        // A 24/25 drag per frame. Integer division rounds toward zero, so small
                        // speeds drop to 0: 24*24/25 is 23, and 24*1/25 is 0.
                        velX[emitter][slot] = 24 * velX[emitter][slot] / 25;
                        velY[emitter][slot] = 24 * velY[emitter][slot] / 25;
                        alive = true;
                    }
                    --slot;
                } while (true);
                if (!alive) {
                    types[emitter] = -1;
                }
                anyActive = true;
            } else if (types[emitter] == 2) {
                boolean alive = false;
                int slot = 19;
                do {
                    if (slot < 0) break;
                    if (life[emitter][slot] >= 0) {
                        this.moveParticle(emitter, slot);
                        --life[emitter][slot];
                        // bounce once the particle passes the emitter's floor level
                        if ((cellY[emitter][slot] * GameCanvas2.cellHeight << 8) + subY[emitter][slot] + (GameCanvas2.originY << 8) > emitterParam[emitter]) {
                            // Reverses vertical speed and damps it to 4/5 on every frame the
                            // particle is below the floor, so 500 becomes -400.
                            velY[emitter][slot] = -velY[emitter][slot] * 4 / 5;
                        }
                        velX[emitter][slot] = 99 * velX[emitter][slot] / 100;
                        // Gravity adds 110 per frame, applied after the drag and the bounce test.
                        velY[emitter][slot] = velY[emitter][slot] + 110;
                        alive = true;
                    }
                    --slot;
                } while (true);
                // A type-2 emitter stays claimed even with no live particles, and addParticle()
                // can still refill it; its state only affects the return value here.
                if (alive) {
                    anyActive = true;
                }
            } else if (types[emitter] == 3) {
                boolean alive = false;
                int slot = 19;
                do {
                    if (slot < 0) break;
                    if (life[emitter][slot] >= 0) {
                        this.moveParticle(emitter, slot);
                        --life[emitter][slot];
                        // A gentler 98/100 drag with no gravity.
                        velX[emitter][slot] = 98 * velX[emitter][slot] / 100;
                        velY[emitter][slot] = 98 * velY[emitter][slot] / 100;
                        alive = true;
                    }
                    --slot;
                } while (true);
                if (!alive) {
                    types[emitter] = -1;
                }
                anyActive = true;
            } else if (types[emitter] == 4) {
                boolean alive = false;
                int slot = 19;
                do {
                    if (slot < 0) break;
                    if (life[emitter][slot] >= 0) {
                        this.moveParticle(emitter, slot);
                        --life[emitter][slot];
                        velX[emitter][slot] = 98 * velX[emitter][slot] / 100;
                        // The same drag as type 3 plus 110 of downward pull per frame, so the
                        // upward launch from spawn() slows down and falls back.
                        velY[emitter][slot] = 98 * velY[emitter][slot] / 100 + 110;
                        alive = true;
                    }
                    --slot;
                } while (true);
                if (!alive) {
                    types[emitter] = -1;
                }
                anyActive = true;
            } else if (types[emitter] == 5) {
                // Type 5 scans only slots 0-9, which are the ones spawn() seeds.
                int slot = 9;
                do {
                    if (slot < 0) break;
                    if (life[emitter][slot] >= 0) {
                        // Particles hold still until the countdown reaches 20, then each gets a
                        // downward speed of 70..369 on that one frame. If the starting param is
                        // below 20, they never move.
                        if (emitterParam[emitter] == 20) {
                            velY[emitter][slot] = 70 + this.abs(random.nextInt() % 300);
                        }
                        this.moveParticle(emitter, slot);
                        // Life is pinned to the countdown on every frame, so the particle fades
                        // with the emitter's remaining frames rather than its own start life; at
                        // countdown 10, draw() uses alpha 200.
                        life[emitter][slot] = emitterParam[emitter];
                        if (velY[emitter][slot] > 0) {
                            velY[emitter][slot] = 98 * velY[emitter][slot] / 100 + 10;
                        }
                    }
                    --slot;
                } while (true);
                // The countdown drops once per update() call and the emitter is freed at 0, so
                // param 30 gives 30 updates.
                emitterParam[emitter] = emitterParam[emitter] - 1;
                if (emitterParam[emitter] <= 0) {
                    types[emitter] = -1;
                }
                anyActive = true;
            }
            ++emitter;
        } while (true);
        return anyActive;
    }

    /**
     * Claims the first free emitter, sets it up for the given type and returns its index, or -1
     * when all 7 are busy. Coordinates are relative to originX/originY. Java truncating division
     * makes a point left of or above the origin land in cell 0 with a negative offset, which
     * update() then moves into cell -1.
     */
    public final byte spawn(byte type, int x, int y, int param, byte color)
    {
        int claimed = -1;
        // For example, 37 pixels right of originX with 16-pixel cells gives cell 2 and an offset
        // of 5 << 8 = 1280.
        byte startCellX = (byte)((x - GameCanvas2.originX) / GameCanvas2.cellWidth);
        byte startCellY = (byte)((y - GameCanvas2.originY) / GameCanvas2.cellHeight);
        short startSubX = (short)((x - GameCanvas2.originX) % GameCanvas2.cellWidth << 8);
        short startSubY = (short)((y - GameCanvas2.originY) % GameCanvas2.cellHeight << 8);
        int emitter = 0;
        do {
            if (emitter > 6) break;
            // Takes the lowest-numbered free emitter. The type is stored before seeding, and a
            // type other than 0, 2, 3, 4 or 5 claims the emitter without touching its slots.
            if (types[emitter] == -1) {
                types[emitter] = type;
                if (type == 0) {
                    int slot = 19;
                    do {
                        if (slot < 0) break;
                        // Burst from one point: velocities of -599..599 on each axis and a life of
                        // 20..30.
                        velX[emitter][slot] = this.random.nextInt() % 600;
                        velY[emitter][slot] = this.random.nextInt() % 600;
                        life[emitter][slot] = 25 + this.random.nextInt() % 6;
                        colors[emitter][slot] = color;
                        subX[emitter][slot] = startSubX;
                        subY[emitter][slot] = startSubY;
                        cellX[emitter][slot] = startCellX;
                        cellY[emitter][slot] = startCellY;
                        --slot;
                    } while (true);
                } else if (type == 2) {
                    // Type 2 starts empty, and particles arrive one at a time through
                    // addParticle().
                    int slot = 0;
                    do {
                        if (slot >= 20) break;
                        life[emitter][slot] = -1;
                        colors[emitter][slot] = color;
                        ++slot;
                    } while (true);
                } else if (type == 3) {
                    int slot = 0;
                    do {
                        if (slot >= 20) break;
                        colors[emitter][slot] = color;
                        // Life of 15..25, since nextInt() % 6 lies in -5..5.
                        life[emitter][slot] = 20 + this.random.nextInt() % 6;
                        subX[emitter][slot] = startSubX;
                        subY[emitter][slot] = startSubY;
                        cellX[emitter][slot] = startCellX;
                        cellY[emitter][slot] = startCellY;
                        // param picks the spray direction: 0 is negative y, 1 is positive y, 2 is
                        // positive x and 3 is negative x. Any other value keeps the velocities
                        // left from the slot's earlier use.
                        switch (param) {
                            case 0: {
                                // Spread of -349..349 across the chosen direction, and a speed of
                                // 100..499 along it.
                                velX[emitter][slot] = this.random.nextInt() % 350;
                                velY[emitter][slot] = -100 - this.abs(this.random.nextInt() % 400);
                                ++slot;
                                continue;
                            }
                            case 1: {
                                velX[emitter][slot] = this.random.nextInt() % 350;
                                velY[emitter][slot] = 100 + this.abs(this.random.nextInt() % 400);
                                ++slot;
                                continue;
                            }
                            case 2: {
                                velX[emitter][slot] = 100 + this.abs(this.random.nextInt() % 400);
                                velY[emitter][slot] = this.random.nextInt() % 350;
                                ++slot;
                                continue;
                            }
                            case 3: {
                                velX[emitter][slot] = -100 - this.abs(this.random.nextInt() % 400);
                                velY[emitter][slot] = this.random.nextInt() % 350;
                                ++slot;
                                continue;
                            }
                        }
                        ++slot;
                    } while (true);
                } else if (type == 4) {
                    int slot = 0;
                    do {
                        if (slot >= 20) break;
                        colors[emitter][slot] = color;
                        life[emitter][slot] = 20 + this.random.nextInt() % 6;
                        velX[emitter][slot] = this.random.nextInt() % 350;
                        // Upward launch of 900..1499 per frame with a sideways spread of
                        // -349..349; update() then pulls it back down.
                        velY[emitter][slot] = -900 - this.abs(this.random.nextInt() % 600);
                        subX[emitter][slot] = startSubX;
                        subY[emitter][slot] = startSubY;
                        cellX[emitter][slot] = startCellX;
                        cellY[emitter][slot] = startCellY;
                        ++slot;
                    } while (true);
                } else if (type == 5) {
                    // For type 5, param is both the emitter's frame countdown and the base particle
                    // life.
                    emitterParam[emitter] = param;
                    int slot = 0;
                    do {
                        if (slot >= 10) break;
                        // Each of the 10 particles starts up to 9 pixels either side of (x, y) and
                        // is converted to a cell and offset the same way as the start point above.
                        int scatterX = x + this.random.nextInt() % 10;
                        int scatterY = y + this.random.nextInt() % 10;
                        byte scatterCellX = (byte)((scatterX - GameCanvas2.originX) / GameCanvas2.cellWidth);
                        byte scatterCellY = (byte)((scatterY - GameCanvas2.originY) / GameCanvas2.cellHeight);
                        short scatterSubX = (short)((scatterX - GameCanvas2.originX) % GameCanvas2.cellWidth << 8);
                        short scatterSubY = (short)((scatterY - GameCanvas2.originY) % GameCanvas2.cellHeight << 8);
                        colors[emitter][slot] = color;
                        // Start life is param-5..param+5. The first update() replaces it with the
                        // countdown, but a particle that starts below 0 is never updated.
                        life[emitter][slot] = param + this.random.nextInt() % 6;
                        velX[emitter][slot] = 0;
                        velY[emitter][slot] = 0;
                        subX[emitter][slot] = scatterSubX;
                        subY[emitter][slot] = scatterSubY;
                        cellX[emitter][slot] = scatterCellX;
                        cellY[emitter][slot] = scatterCellY;
                        ++slot;
                    } while (true);
                    // Slots 10-19 are marked dead so that draw() and markOccupied() ignore them.
                    slot = 10;
                    do {
                        if (slot >= 20) break;
                        colors[emitter][slot] = color;
                        life[emitter][slot] = -1;
                        ++slot;
                    } while (true);
                }
                claimed = emitter;
                break;
            }
            ++emitter;
        } while (true);
        // The value is always -1..6, so the cast to byte loses nothing.
        return (byte)claimed;
    }

    /**
     * Fills the highest-numbered dead slot of a type-2 emitter and then sets that emitter's floor.
     * An index outside 0..6 or an emitter of another type does nothing. When all 20 slots are
     * live, no particle is added, but the floor is still updated.
     */
    public final void addParticle(int emitter, int x, int y, int floorY, byte color)
    {
        int jitteredX;
        if (emitter < 7 && emitter >= 0 && types[emitter] == 2) {
            int slot = 19;
            do {
                if (slot < 0) break;
                if (life[emitter][slot] >= 0) {
                    --slot;
                    continue;
                }
                // Jitter of -511..511 in 1/256 pixels, about 2 pixels either way. The >> 8 floors,
                // so x 50 with jitter -300 gives 12500 >> 8 = 48.
                jitteredX = (x << 8) + this.random.nextInt() % 512;
                int jitteredY = (y << 8) + this.random.nextInt() % 512;
                velX[emitter][slot] = this.random.nextInt() % 150;
                // Velocity x is -149..149, velocity y is -199..299, and life is 10..20.
                velY[emitter][slot] = 50 + this.random.nextInt() % 250;
                life[emitter][slot] = 15 + this.random.nextInt() % 6;
                colors[emitter][slot] = color;
                cellX[emitter][slot] = (byte)(((jitteredX >> 8) - GameCanvas2.originX) / GameCanvas2.cellWidth);
                cellY[emitter][slot] = (byte)(((jitteredY >> 8) - GameCanvas2.originY) / GameCanvas2.cellHeight);
                subX[emitter][slot] = (short)(((jitteredX >> 8) - GameCanvas2.originX) % GameCanvas2.cellWidth << 8);
                subY[emitter][slot] = (short)(((jitteredY >> 8) - GameCanvas2.originY) % GameCanvas2.cellHeight << 8);
                break;
            } while (true);
            // Stored as floorY << 8 so that update() can compare it with a fixed-point y; each
            // call overwrites the floor for the whole emitter.
            emitterParam[emitter] = floorY << 8;
            return;
        }
    }

    /**
     * Sets dirtyCells entries covered by live particles to 1, within a grid of columns by rows
     * cells. Cells outside the grid are skipped.
     */
    public final void markOccupied(byte columns, byte rows, byte cellWidth, byte cellHeight, byte[][] dirtyCells, int originX, int originY)
    {
        int emitter = 6;
        do {
            if (emitter < 0) return;
            // Every type in use is scanned, and a slot at life 0 still counts here even though
            // draw() skips it.
            if (types[emitter] == 0 || types[emitter] == 2 || types[emitter] == 3 || types[emitter] == 4 || types[emitter] == 5) {
                int slot = 19;
                do {
                    if (slot < 0) break;
                    if (life[emitter][slot] >= 0 && cellY[emitter][slot] >= 0 && cellY[emitter][slot] < rows) {
                        if (cellX[emitter][slot] >= 0 && cellX[emitter][slot] < columns) {
                            dirtyCells[cellX[emitter][slot]][cellY[emitter][slot]] = 1;
                        }
                        // plot() draws two pixels wide, so a particle in the last pixel column of
                        // its cell also reaches into the next cell, which is flagged too. This
                        // test uses the cellWidth argument, not GameCanvas2's.
                        if (subX[emitter][slot] >> 8 == cellWidth - 1 && cellX[emitter][slot] + 1 < columns) {
                            dirtyCells[cellX[emitter][slot] + 1][cellY[emitter][slot]] = 1;
                        }
                    }
                    --slot;
                } while (true);
            }
            --emitter;
        } while (true);
    }
}
