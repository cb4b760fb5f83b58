package unnamed;

import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Holds up to 7 emitters with 20 particle slots each. A type of -1 marks a free emitter, and a
 * negative life marks a dead particle slot. Positions are a grid cell plus an offset inside it in
 * 1/256 pixel units.
 */
public final class ParticleSystem
{
    private byte[] types;
    private byte[][] cellY;
    private byte[][] colors;
    private byte[][] cellX;
    // positions inside a cell, in 8-bit fixed point
    private short[][] subX;
    private short[][] subY;
    private int[][] velX;
    private int[][] velY;
    private int[][] life;
    private int[] emitterParam;
    private Random random;

    private int abs(int n)
    {
        return n >= 0 ? n : -n;
    }

    private int min(int n, int n2)
    {
        boolean bl = n < n2;
        return bl ? n : n2;
    }

    /**
     * Every emitter starts free and every particle slot starts dead, so spawn can claim any
     * emitter.
     */
    public ParticleSystem()
    {
        random = new Random();
        types = new byte[7];
        emitterParam = new int[7];
        velX = new int[7][20];
        velY = new int[7][20];
        int n = emitterParam.length;
        {
            life = new int[7][20];
            cellX = new byte[7][20];
            cellY = new byte[7][20];
            colors = new byte[7][20];
            subX = new short[7][20];
            subY = new short[7][20];
            n-- ;
            int n2 = 0;
            do {
                boolean bl = n2 <= n;
                if (!bl) break;
                types[n2] = -1;
                int n3 = 0;
                do {
                    boolean bl2 = n3 < 20;
                    if (!bl2) break;
                    life[n2][n3] = -1;
                    ++n3;
                } while (true);
                ++n2;
            } while (true);
        }
    }

    public final void draw(Graphics graphics, byte[][] byArray)
    {
        int[] nArray = new int[2];
        // Clips drawing to the part of the 176x208 screen below originY.
        graphics.setClip(0, GameCanvas2.originY, 176, 208 - GameCanvas2.originY);
        DirectUtils.getDirectGraphics(graphics);
        int n = 6;
        do {
            boolean bl = n >= 0;
            if (!bl) break;
            if (types[n] == 0 || types[n] == 5) {
                int n2 = 19;
                do {
                    boolean bl2 = n2 >= 0;
                    if (!bl2) break;
                    // The 9x11 bounds test must come before the lookup, because byArray is indexed
                    // [x][y] and an out-of-range cell would throw.
                    if (life[n][n2] > 0 && (!(cellX[n][n2] < 0) && !(cellX[n][n2] >= 9)) && (!(cellY[n][n2] < 0) && !(cellY[n][n2] >= 11) && (int)byArray[cellX[n][n2]][cellY[n][n2]] != 0)) {
                        int n3;
                        int n4;
                        int n5;
                        n5 = 0; n4 = 0; n3 = 0; 
                        int n6 = 0;
                        // Alpha grows with remaining life and is capped at 255. For example, life
                        // 10 gives alpha 200 in the top byte, and life 13 or more gives 255.
                        nArray[0] = pickColor(colors[n][n2]) + (this.min(life[n][n2] * 20, 255) << 24);
                        nArray[1] = nArray[0];
                        plot(graphics, nArray, n, n2);
                    }
                    --n2;
                } while (true);
            } else if (types[n] == 2) {
                int n7 = 19;
                do {
                    boolean bl3 = n7 >= 0;
                    if (!bl3) break;
                    if (!(life[n][n7] <= 0) && !(cellX[n][n7] < 0) && !(cellX[n][n7] >= 9) && (!(cellY[n][n7] < 0) && !(cellY[n][n7] >= 11) && (int)byArray[cellX[n][n7]][cellY[n][n7]] != 0)) {
                        int n8;
                        int n9;
                        int n10;
                        n10 = 0; n9 = 0; n8 = 0; 
                        int n11 = 0;
                        nArray[0] = pickColor(colors[n][n7]) + (this.min(life[n][n7] * 19, 255) << 24);
                        nArray[1] = nArray[0];
                        plot(graphics, nArray, n, n7);
                    }
                    --n7;
                } while (true);
            } else if (types[n] == 3 || types[n] == 4) {
                int n12 = 19;
                do {
                    boolean bl4 = n12 >= 0;
                    if (!bl4) break;
                    if (!(life[n][n12] <= 0) && !(cellX[n][n12] < 0) && !(cellX[n][n12] >= 9) && (!(cellY[n][n12] < 0) && !(cellY[n][n12] >= 11) && (int)byArray[cellX[n][n12]][cellY[n][n12]] != 0)) {
                        nArray[0] = pickColor(colors[n][n12]) + (this.min(life[n][n12] * 18, 255) << 24);
                        nArray[1] = nArray[0];
                        plot(graphics, nArray, n, n12);
                    }
                    --n12;
                } while (true);
            }
            --n;
        } while (true);
    }

    /**
     * Draws a particle's ARGB pair as two pixels at its cell plus its sub-cell offset. Pixels off
     * the 176x208 screen are skipped: the host's drawRGB does not clip them.
     */
    private void plot(Graphics graphics, int[] argb, int n, int n2)
    {
        int x = cellX[n][n2] * GameCanvas2.cellWidth + (subX[n][n2] >> 8) + GameCanvas2.originX;
        int y = cellY[n][n2] * GameCanvas2.cellHeight + (subY[n][n2] >> 8) + GameCanvas2.originY;
        if (x >= 0 && x < 175 && y >= 0 && y < 208) {
            graphics.drawRGB(argb, 0, 2, x, y, 2, 1, true);
        }
    }

    /**
     * Returns a 0xRRGGBB colour. Codes 10 to 14 add a fresh random offset on every call, so those
     * particles change shade each frame. Unknown codes give white.
     */
    private int pickColor(byte b)
    {
        int n = 0;
        switch (b) {
            case 0: {
                n = 16777028;
                break;
            }
            case 1: {
                n = 16716049;
                break;
            }
            case 2: {
                n = 1118719;
                break;
            }
            case 3: {
                n = 1179409;
                break;
            }
            case 4: {
                n = 16716287;
                break;
            }
            case 5: {
                n = 1179647;
                break;
            }
            case 10: {
                n = 6316128;
                n += this.abs(random.nextInt() % 10461087);
                break;
            }
            case 11: {
                // The remainder keeps the offset between 0 and 174. The same offset goes into both
                // green and blue, so the shade stays on one line.
                int n2 = this.abs(random.nextInt() % 175);
                n = 2117887 + (n2 << 8);
                n += n2 << 16;
                break;
            }
            case 12: {
                n = 16719904;
                int n3 = this.abs(random.nextInt() % 223);
                n += n3;
                n += n3 << 8;
                break;
            }
            case 13: {
                n = 65280;
                int n4 = this.abs(random.nextInt() % 239);
                n += n4;
                n += n4 << 16;
                break;
            }
            case 14: {
                n = 13618976;
                // One random value feeds green and red equally, and a second random value feeds
                // blue.
                int n5 = this.abs(random.nextInt() % 48);
                n += this.abs(random.nextInt() % 223);
                n += n5 << 8;
                n += n5 << 16;
                break;
            }
            default: {
                n = 16777215;
            }
        }
        return n;
    }

    /**
     * Kills every particle but leaves types unchanged. Types 0, 3, 4 and 5 are released by the
     * next update(). Type 2 stays claimed.
     */
    public final void clear()
    {
        int n = 0;
        int n2 = 6;
        do {
            boolean bl = n <= n2;
            if (!bl) break;
            if (types[n] != -1) {
                int n3 = 19;
                do {
                    boolean bl2 = n3 >= 0;
                    if (!bl2) break;
                    life[n][n3] = -1;
                    --n3;
                } while (true);
            }
            ++n;
        } while (true);
    }

    /**
     * Advances one particle by its velocity and carries at most one cell per call. For example,
     * with cellWidth 16 the offset range is 0..4095. An offset of 4000 plus 200 gives cell+1 with
     * offset 104. A speed above one cell per frame leaves the offset out of range until later
     * calls.
     */
    private void update(int n, int n2)
    {
        subX[n][n2] = (short)(subX[n][n2] + velX[n][n2]);
        subY[n][n2] = (short)(subY[n][n2] + velY[n][n2]);
        int n4 = subX[n][n2] >> 8;
        if (n4 > GameCanvas2.cellWidth - 1) {
            cellX[n][n2] = (byte)(cellX[n][n2] + 1);
            subX[n][n2] = (short)(subX[n][n2] - (GameCanvas2.cellWidth << 8));
        } else if (subX[n][n2] < 0) {
            cellX[n][n2] = (byte)(cellX[n][n2] - 1);
            subX[n][n2] = (short)(subX[n][n2] + (GameCanvas2.cellWidth << 8));
        }
        n4 = subY[n][n2] >> 8;
        if (n4 > GameCanvas2.cellHeight - 1) {
            cellY[n][n2] = (byte)(cellY[n][n2] + 1);
            subY[n][n2] = (short)(subY[n][n2] - (GameCanvas2.cellHeight << 8));
        } else if (subY[n][n2] < 0) {
            cellY[n][n2] = (byte)(cellY[n][n2] - 1);
            subY[n][n2] = (short)(subY[n][n2] + (GameCanvas2.cellHeight << 8));
        }
    }

    /**
     * Returns true while any emitter of a handled type is active, including the frame in which it
     * is released.
     */
    public final boolean update()
    {
        boolean bl = false;
        int n = 0;
        do {
            if (n > 6) break;
            if (types[n] == 0) {
                boolean alive = false;
                int n3 = 19;
                do {
                    boolean bl2 = n3 >= 0;
                    if (!bl2) break;
                    if (life[n][n3] >= 0) {
                        this.update(n, n3);
                        --life[n][n3];
                        // Integer division truncates toward zero, so slow particles stop. For
                        // example, 24*20/25 = 19, and 24*1/25 = 0.
                        velX[n][n3] = 24 * velX[n][n3] / 25;
                        velY[n][n3] = 24 * velY[n][n3] / 25;
                        alive = true;
                    }
                    --n3;
                } while (true);
                if (!alive) {
                    types[n] = -1;
                }
                // A type 2 emitter is never released here. It counts as active only while one of
                // its particles is alive.
                bl = true;
            } else if (types[n] == 2) {
                boolean alive = false;
                int n4 = 19;
                do {
                    boolean bl3 = n4 >= 0;
                    if (!bl3) break;
                    if (life[n][n4] >= 0) {
                        this.update(n, n4);
                        --life[n][n4];
                        // bounce once the particle passes the emitter's floor level
                        if ((cellY[n][n4] * GameCanvas2.cellHeight << 8) + subY[n][n4] + (GameCanvas2.originY << 8) > emitterParam[n]) {
                            // Reverses direction and keeps 4/5 of the speed. For example, 500
                            // becomes -400.
                            velY[n][n4] = -velY[n][n4] * 4 / 5;
                        }
                        velX[n][n4] = 99 * velX[n][n4] / 100;
                        // Gravity adds 110 per frame after the bounce test.
                        velY[n][n4] = velY[n][n4] + 110;
                        alive = true;
                    }
                    --n4;
                } while (true);
                if (alive) {
                    bl = true;
                }
            } else if (types[n] == 3) {
                boolean alive = false;
                int n5 = 19;
                do {
                    boolean bl4 = n5 >= 0;
                    if (!bl4) break;
                    if (life[n][n5] >= 0) {
                        this.update(n, n5);
                        --life[n][n5];
                        velX[n][n5] = 98 * velX[n][n5] / 100;
                        velY[n][n5] = 98 * velY[n][n5] / 100;
                        alive = true;
                    }
                    --n5;
                } while (true);
                if (!alive) {
                    types[n] = -1;
                }
                bl = true;
            } else if (types[n] == 4) {
                boolean alive = false;
                int n6 = 19;
                do {
                    boolean bl5 = n6 >= 0;
                    if (!bl5) break;
                    if (life[n][n6] >= 0) {
                        this.update(n, n6);
                        --life[n][n6];
                        velX[n][n6] = 98 * velX[n][n6] / 100;
                        // Gravity is added after damping. For example, 1000 becomes 980 + 110 =
                        // 1090.
                        velY[n][n6] = 98 * velY[n][n6] / 100 + 110;
                        alive = true;
                    }
                    --n6;
                } while (true);
                if (!alive) {
                    types[n] = -1;
                }
                bl = true;
            } else if (types[n] == 5) {
                // Type 5 uses only the first 10 slots. emitterParam counts down the frames left,
                // and each live particle's life is reset to it, so all particles expire together
                // with the emitter.
                int n7 = 9;
                do {
                    boolean bl6 = n7 >= 0;
                    if (!bl6) break;
                    if (life[n][n7] >= 0) {
                        // On the frame when the countdown reads 20, each particle gets a random
                        // downward speed of 70 to 369.
                        if (emitterParam[n] == 20) {
                            velY[n][n7] = 70 + this.abs(random.nextInt() % 300);
                        }
                        this.update(n, n7);
                        life[n][n7] = emitterParam[n];
                        if (velY[n][n7] > 0) {
                            velY[n][n7] = 98 * velY[n][n7] / 100 + 10;
                        }
                    }
                    --n7;
                } while (true);
                emitterParam[n] = emitterParam[n] - 1;
                if (emitterParam[n] <= 0) {
                    types[n] = -1;
                }
                bl = true;
            }
            ++n;
        } while (true);
        return bl;
    }

    /**
     * Claims the first free emitter, sets it up for type b and returns its index, or -1 when all 7
     * are busy. Coordinates are relative to originX/originY. Java truncating division makes a
     * point left of or above the origin land in cell 0 with a negative offset, which update() then
     * moves into cell -1.
     */
    public final byte spawn(byte b, int n, int n2, int n3, byte b2)
    {
        int n5;
        int n4;
        int n6;
        byte b3 = (byte)((n - GameCanvas2.originX) / GameCanvas2.cellWidth);
        byte b4 = (byte)((n2 - GameCanvas2.originY) / GameCanvas2.cellHeight);
        short s = (short)((n - GameCanvas2.originX) % GameCanvas2.cellWidth << 8);
        short s2 = (short)((n2 - GameCanvas2.originY) % GameCanvas2.cellHeight << 8);
        int n7 = 0;
        do {
            n6 = n7;
            n5 = 6;
            n4 = -1;
            if (n6 > n5) break;
            if (types[n7] == -1) {
                types[n7] = b;
                if (b == 0) {
                    int n8 = 19;
                    do {
                        boolean bl = n8 >= 0;
                        if (!bl) break;
                        velX[n7][n8] = this.random.nextInt() % 600;
                        velY[n7][n8] = this.random.nextInt() % 600;
                        // The remainder lies between -5 and 5, so life is 20..30 frames.
                        // Velocities lie strictly between -600 and 600 on each axis.
                        life[n7][n8] = 25 + this.random.nextInt() % 6;
                        colors[n7][n8] = b2;
                        subX[n7][n8] = s;
                        subY[n7][n8] = s2;
                        cellX[n7][n8] = b3;
                        cellY[n7][n8] = b4;
                        --n8;
                    } while (true);
                } else if (b == 2) {
                    // Type 2 only records the colour and leaves all particles dead until
                    // addParticle revives them.
                    int n9 = 0;
                    do {
                        boolean bl = n9 < 20;
                        if (!bl) break;
                        life[n7][n9] = -1;
                        colors[n7][n9] = b2;
                        ++n9;
                    } while (true);
                } else if (b == 3) {
                    int n10 = 0;
                    do {
                        boolean bl = n10 < 20;
                        if (!bl) break;
                        colors[n7][n10] = b2;
                        life[n7][n10] = 20 + this.random.nextInt() % 6;
                        subX[n7][n10] = s;
                        subY[n7][n10] = s2;
                        cellX[n7][n10] = b3;
                        cellY[n7][n10] = b4;
                        // n3 picks the spray direction: 0 is negative y, 1 is positive y, 2 is
                        // positive x and 3 is negative x. Any other value keeps the velocities
                        // left from the slot's earlier use.
                        switch (n3) {
                            case 0: {
                                velX[n7][n10] = this.random.nextInt() % 350;
                                velY[n7][n10] = -100 - this.abs(this.random.nextInt() % 400);
                                ++n10;
                                continue;
                            }
                            case 1: {
                                velX[n7][n10] = this.random.nextInt() % 350;
                                velY[n7][n10] = 100 + this.abs(this.random.nextInt() % 400);
                                ++n10;
                                continue;
                            }
                            case 2: {
                                velX[n7][n10] = 100 + this.abs(this.random.nextInt() % 400);
                                velY[n7][n10] = this.random.nextInt() % 350;
                                ++n10;
                                continue;
                            }
                            case 3: {
                                velX[n7][n10] = -100 - this.abs(this.random.nextInt() % 400);
                                velY[n7][n10] = this.random.nextInt() % 350;
                                ++n10;
                                continue;
                            }
                        }
                        ++n10;
                    } while (true);
                } else if (b == 4) {
                    int n11 = 0;
                    do {
                        boolean bl = n11 < 20;
                        if (!bl) break;
                        colors[n7][n11] = b2;
                        life[n7][n11] = 20 + this.random.nextInt() % 6;
                        velX[n7][n11] = this.random.nextInt() % 350;
                        // The strong negative y launch is later pulled back by the gravity added
                        // in update().
                        velY[n7][n11] = -900 - this.abs(this.random.nextInt() % 600);
                        subX[n7][n11] = s;
                        subY[n7][n11] = s2;
                        cellX[n7][n11] = b3;
                        cellY[n7][n11] = b4;
                        ++n11;
                    } while (true);
                } else if (b == 5) {
                    // For type 5, n3 is both the emitter's frame countdown and the base particle
                    // life.
                    emitterParam[n7] = n3;
                    int n12 = 0;
                    do {
                        boolean bl = n12 < 10;
                        if (!bl) break;
                        // Each particle is scattered up to 9 pixels from the spawn point on each
                        // axis.
                        int n13 = n + this.random.nextInt() % 10;
                        int n14 = n2 + this.random.nextInt() % 10;
                        byte b5 = (byte)((n13 - GameCanvas2.originX) / GameCanvas2.cellWidth);
                        byte b6 = (byte)((n14 - GameCanvas2.originY) / GameCanvas2.cellHeight);
                        short s3 = (short)((n13 - GameCanvas2.originX) % GameCanvas2.cellWidth << 8);
                        short s4 = (short)((n14 - GameCanvas2.originY) % GameCanvas2.cellHeight << 8);
                        colors[n7][n12] = b2;
                        life[n7][n12] = n3 + this.random.nextInt() % 6;
                        velX[n7][n12] = 0;
                        velY[n7][n12] = 0;
                        subX[n7][n12] = s3;
                        subY[n7][n12] = s4;
                        cellX[n7][n12] = b5;
                        cellY[n7][n12] = b6;
                        ++n12;
                    } while (true);
                    n12 = 10;
                    do {
                        boolean bl = n12 < 20;
                        if (!bl) break;
                        colors[n7][n12] = b2;
                        life[n7][n12] = -1;
                        ++n12;
                    } while (true);
                }
                // Any other type value claims the emitter without setting up particles.
                n4 = n7;
                break;
            }
            ++n7;
        } while (true);
        return (byte)n4;
    }

    /**
     * Revives one dead slot of a type 2 emitter, searching from slot 19 down. It does nothing for
     * an index outside 0..6 or another type. The floor level in emitterParam is updated even when
     * no slot is free.
     */
    public final void addParticle(int n, int n2, int n3, int n4, byte b)
    {
        int n5;
        if (n < 7 && n >= 0 && types[n] == 2) {
            int n6 = 19;
            do {
                boolean bl = n6 >= 0;
                if (!bl) break;
                if (life[n][n6] >= 0) {
                    --n6;
                    continue;
                }
                // The jitter is -511..511 in 1/256 pixel units, just under 2 pixels either way.
                n5 = (n2 << 8) + this.random.nextInt() % 512;
                int n8 = (n3 << 8) + this.random.nextInt() % 512;
                velX[n][n6] = this.random.nextInt() % 150;
                velY[n][n6] = 50 + this.random.nextInt() % 250;
                // Life is 10..20 frames. velY is -199..299.
                life[n][n6] = 15 + this.random.nextInt() % 6;
                colors[n][n6] = b;
                cellX[n][n6] = (byte)(((n5 >> 8) - GameCanvas2.originX) / GameCanvas2.cellWidth);
                cellY[n][n6] = (byte)(((n8 >> 8) - GameCanvas2.originY) / GameCanvas2.cellHeight);
                subX[n][n6] = (short)(((n5 >> 8) - GameCanvas2.originX) % GameCanvas2.cellWidth << 8);
                subY[n][n6] = (short)(((n8 >> 8) - GameCanvas2.originY) % GameCanvas2.cellHeight << 8);
                break;
            } while (true);
            emitterParam[n] = n4 << 8;
            return;
        }
    }

    /**
     * Sets byArray cells covered by live particles to 1, within a grid of b columns by b2 rows.
     * Cells outside the grid are skipped.
     */
    public final void markOccupied(byte b, byte b2, byte b3, byte b4, byte[][] byArray, int n, int n2)
    {
        int n3 = 6;
        do {
            boolean bl = n3 >= 0;
            if (!bl) return;
            if (types[n3] == 0 || types[n3] == 2 || types[n3] == 3 || types[n3] == 4 || types[n3] == 5) {
                int n4 = 19;
                do {
                    boolean bl2 = n4 >= 0;
                    if (!bl2) break;
                    if (life[n3][n4] >= 0 && cellY[n3][n4] >= 0 && cellY[n3][n4] < b2) {
                        if (cellX[n3][n4] >= 0 && cellX[n3][n4] < b) {
                            byArray[cellX[n3][n4]][cellY[n3][n4]] = 1;
                        }
                        if (subX[n3][n4] >> 8 == b3 - 1 && cellX[n3][n4] + 1 < b) {
                            byArray[cellX[n3][n4] + 1][cellY[n3][n4]] = 1;
                        }
                    }
                    --n4;
                } while (true);
            }
            --n3;
        } while (true);
    }
}
