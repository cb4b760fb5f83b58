package unnamed;

import ZalraTix.main;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends FullCanvas implements Runnable
{
    //<editor-fold defaultstate="collapsed" desc=" Fields ">
    public static short originX = -11;
    public static short originY = 18;
    public static byte cellWidth = 22;
    public static byte cellHeight = 18;
    /**
     * The board is 198 = 9 columns × 22 pixels wide, so its right edge is 187.
     */
    public static int boundsRight = originX + 198;

    public static byte[] spriteHeights = {32, 26, 18, 12, 18, 32, 32, 18, 32, 18};
    public static byte[] enabledFlags = {1, 1, 1, 1, 1, 1, 1, 0, 1, 0};
    public static byte[] clearFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static byte[] activeFlags = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    public static byte[] drawOffsetX = {0, 2, 0, 0, 0, 0, 0, 1, 0, 0};
    public static byte[] drawOffsetY = {-14, -8, -5, -2, -5, -14, -14, 0, -14, 0};
    public static final byte[] barSizes = {3, 1, 3};
    public static final short[] timeLimits = {1500, 1000, 500};

    private byte[][][] frameOffsets;
    private byte[][][] frameEffects;

    private byte[] cellData;
    private ParticleSystem board = new ParticleSystem();
    private byte direction;

    private main game;
    private boolean needsRedraw;
    private boolean gameOver;
    private boolean active;
    private boolean paused;
    private Random random;

    private short currentLevel = -1;

    private byte facing = -1;

    private byte[][] grid;

    private byte[][] cellKinds2;

    private byte mode;

    public static Image[] digitImages;
    private short[] attackTimers;
    private byte[] actorKind;
    private byte[] cellX;
    private byte[] cellY;

    private byte[] actorFrames;

    private byte[] actorTargetX;

    private short[] pixelOffsetX;
    private short[] pixelOffsetY;
    private int[] actorFlags;
    private byte direction2 = -1;
    private byte entityCapacity = (byte) (baseCount + bufferSizeB + 1);

    private byte playerIndex = (byte) (columnBase + bufferSizeB);

    private byte actorCount = 10;

    private byte[] enemyKinds;
    private byte[] enemyDirs;
    private byte[] enemyHealth;
    private Image[] frames;

    private short[] itemX;
    private short[] itemY;

    // size of the depth-sorted draw list (items and actors)
    private byte cycleLength = (byte) (entityCapacity + actorCount);
    private byte emptyMarker = -1;

    private byte eventTypeSingle = 0;

    private byte[] effectTimersA;

    private byte eventTypeDouble = 1;

    private byte[] effectTimersB;

    private short[] effectX2;
    private byte[] effectX;
    private byte[] effectY;
    private byte[] effectKinds;

    private int score3;
    private byte phase;

    private short countdown = originY;

    public static Image[] blockImages = new Image[6];

    private byte blockImageIndex = (byte) -1;

    //</editor-fold>
    private boolean offscreenDrawing = false;

//<editor-fold defaultstate="collapsed" desc=" Painting ">
    private void drawRotatedTile(Graphics g, int idx, int x, int y)
    {
        byte dimension = 20;
        // The effect value picks the DirectGraphics transform: 1 to 3 rotate by 90, 180 or 270
        // degrees, 4 flips vertically (0x4000) and 5 flips horizontally (0x2000). Any other value
        // draws nothing. Anchor 20 is TOP | LEFT.
        switch (frameEffects[actorKind[idx]][actorFrames[idx]][attackTimers[idx]])
        {
        case 1:
            drawImageSlice(g, digitImages[actorKind[idx]], frameOffsets[actorKind[idx]][actorFrames[idx]][attackTimers[idx]], spriteHeights[actorKind[idx]], x, y, dimension, 90);
            break;
        case 2:
            drawImageSlice(g, digitImages[actorKind[idx]], frameOffsets[actorKind[idx]][actorFrames[idx]][attackTimers[idx]], spriteHeights[actorKind[idx]], x, y, dimension, 180);
            break;
        case 3:
            drawImageSlice(g, digitImages[actorKind[idx]], frameOffsets[actorKind[idx]][actorFrames[idx]][attackTimers[idx]], spriteHeights[actorKind[idx]], x, y, dimension, 270);
            break;
        case 4:
            drawImageSlice(g, digitImages[actorKind[idx]], frameOffsets[actorKind[idx]][actorFrames[idx]][attackTimers[idx]], spriteHeights[actorKind[idx]], x, y, dimension, 0x4000);
            break;
        case 5:
            drawImageSlice(g, digitImages[actorKind[idx]], frameOffsets[actorKind[idx]][actorFrames[idx]][attackTimers[idx]], spriteHeights[actorKind[idx]], x, y, dimension, 0x2000);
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
        // lands at y = 0. The transform is applied during this copy; the final draw uses none.
        Image srcFrame = DirectUtils.createImage(srcImg.getWidth(), height, 0);
        DirectGraphics dgSource = DirectUtils.getDirectGraphics(srcFrame.getGraphics());
        dgSource.drawImage(srcImg, 0, -srcFrameIndex * height, 0, transform);
        DirectUtils.getDirectGraphics(g).drawImage(srcFrame, x, y, anchor, 0);
        // A new image is allocated on every call, and a collection is requested each time.
        System.gc();
    }

    private void showIntro()
    {
        Graphics g = game.gameScreen.backBuffer.getGraphics();
        markCells(0, 0, 9, 11);
        active = true;
        gameOver = true;
        paused = true;
        layoutPieces();
        refreshCellMarks();
        // While this is set, drawItem draws kind 0 items through drawImageSlice; it is reset once
        // painting ends.
        offscreenDrawing = true;
        paint(g);
        offscreenDrawing = false;
        // Alpha 0x7A (122 of 255) darkens the whole 176 × 208 screen by about half, over the board
        // just painted into the back buffer.
        DirectUtils.getDirectGraphics(g).fillPolygon(new int[]{0, 176, 176, 0}, 0, new int[]{0, 0, 208, 208}, 0, 4, 0x7A000000);
    }

    private void drawOccupiedCells(Graphics g)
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
                if (grid[j][i] != 0)
                {
                    g.setClip(x, y, cellWidth, cellHeight);
                    if (cellKinds2[j][i] != 0)
                    {
                        // Tiles lie in one vertical strip of 18-pixel rows; shifting by tile
                        // number × 18 under a one-cell clip shows one tile, so tile 9 is drawn 162
                        // pixels up. blockImageIndex starts at -1 and must be set before this
                        // runs.
                        g.drawImage(blockImages[blockImageIndex], x, y - layoutA[j][i] * cellHeight, 0);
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
                if (grid[j][i] != 0 && cellKinds2[j][i] != 1)
                {
                    switch (cellKinds2[j][i])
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
                // Every cell's mark is reset here, painted or not, so anything that reads grid for
                // this frame must run before this method.
                grid[j][i] = 0;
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
                if (mode == 0)
                {
                    cellKinds2[x][y] = 1;
                } else
                {
                    cellKinds2[x][y] = 0;
                }
            }
        }
    }

    /** Sets the cell kinds; in mode 1 only the area around the player is visible. */
    public final void layoutPieces()
    {
        // Mode 0 returns before paused is cleared, so in that mode the flag stays set.
        if (mode == 0)
        {
            for (byte i = 0; i < 9; i = (byte) (i + 1))
            {
                for (byte j = 0; j < 11; j = (byte) (j + 1))
                {
                    cellKinds2[i][j] = 1;
                }
            }
            return;
        } else
        {
            for (byte i = 0; i < 9; i = (byte) (i + 1))
            {
                for (byte j = 0; j < 11; j = (byte) (j + 1))
                {
                    cellKinds2[i][j] = 0;
                    // While paused is set, as showIntro leaves it, existing marks are kept; the
                    // flag is cleared right after.
                    if (!paused)
                    {
                        grid[i][j] = 0;
                    }
                }
            }
        }
        paused = false;
        if (mode != 1)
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
        // they are painted black. direction2 is reset to -1 below, so this happens once per
        // setting.
        switch (direction2)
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
        direction2 = -1;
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
        active = true;
        gameOver = true;
        phase = 0;
        retreat();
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
        active = true;
        gameOver = true;
        phase = 0;
        resetPiece();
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
                grid[col][row] = 1;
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
                if (grid[col][row] == 1)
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
                grid[col][row] = 1;
                cellKinds2[col][row] = 1;
                // Caps are compared with the unclipped ends, so an end outside the grid gets no
                // cap. With x1 = -2 and w = 6, columns 0 to 3 are covered, and only column 3 gets
                // a cap. The row checks come second, so the vertical cap wins in a corner cell.
                if (wantCapX && col == x1)
                {
                    cellKinds2[col][row] = 2;
                } else if (wantCapX && col == x1 + w - 1)
                {
                    cellKinds2[col][row] = 3;
                }
                if (wantCapY && row == y1)
                {
                    cellKinds2[col][row] = 4;
                } else if (wantCapY && row == y1 + h - 1)
                {
                    cellKinds2[col][row] = 5;
                }

            }
        }
    }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc=" Private methods - Items ">
    private void addItem(byte kind, short x, short y, byte dir)
    {
        // Free slots have kind -1 and are searched from the top. When none is free, or kind is not
        // 0 or 1, nothing is stored. dir is an actor index; for actor kinds 2 and 3, enemyHealth
        // becomes 1, which drawItem uses to pick the second 9-pixel row of the image.
        for (int i = actorCount - 1; i >= 0; i--)
        {
            if (enemyKinds[i] == -1)
            {
                switch (kind)
                {
                case 0:
                case 1:
                    enemyKinds[i] = kind;
                    itemX[i] = x;
                    itemY[i] = y;

                    enemyDirs[i] = dir;
                    if (actorKind[enemyDirs[i]] == 2 || actorKind[enemyDirs[i]] == 3)
                    {
                        enemyHealth[i] = (byte) 1;
                    } else
                    {
                        enemyHealth[i] = (byte) 0;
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
        if (layoutA[x][y] == 104)
        {
            clearFlag(currentLevel, x, y);
            layoutA[x][y] = 9;
            // Only the cell directly above, when inside the grid, can change to tile 22, and it is
            // marked.
            if (--y >= 0 && (layoutA[x][y] == 10 || layoutA[x][y] == 15 || layoutA[x][y] == 21 || layoutA[x][y] == 30 || layoutA[x][y] == 31))
            {
                layoutA[x][y] = 22;
                grid[x][y] = 1;
            }
        }
    }

    private int findCollidingItem(int i)
    {
        for (int j = actorCount - 1; j >= 0; j--)
        {
            if (j != i && enemyKinds[j] != -1)
            {
                // The overlap test uses half a cell on each axis, under 11 pixels apart
                // horizontally and under 9 vertically. It returns the highest matching index, or
                // -1.
                if (abs(itemX[i] - itemX[j]) < cellWidth >> 1 && abs(itemY[i] - itemY[j]) < cellHeight >> 1)
                {
                    return j;
                }
            }
        }
        return -1;
    }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc=" Private methods - Items ">
    private void moveItem(int i, boolean left)
    {
        needsRedraw = true;
        int x0 = itemX[i] / cellWidth;
        int y0 = itemY[i] / cellHeight;
        int y1 = itemY[i] - y0 * cellHeight;
        int x1 = left ? x0 : x0 + 1;
        // The cells under the item are marked before it moves, so the old position is repainted.
        // That is two columns, and a second row when its offset inside the row is over 7.
        grid[x0][y0] = 1;
        if (x0 < 8)
        {
            grid[x0 + 1][y0] = 1;
        }
        if (y0 < 10 && y1 > 7)
        {
            grid[x0][y0 + 1] = 1;
            if (x0 < 8)
            {
                grid[x0 + 1][y0 + 1] = 1;
            }
        }
        // Items are dropped past the left edge, past boundsRight, or when the next column is
        // outside the 9-column grid.
        if (left && itemX[i] < originX || !left && (itemX[i] >= boundsRight || x0 + 1 >= 9))
        {
            enemyKinds[i] = -1;
        } else if (!isOpenTile(x1, y0))
        {
            enemyKinds[i] = -1;
            board.spawn((byte) 3, (x0 + 1) * cellWidth + originX - 1, itemY[i] + 17, left ? 2 : 3, (byte) 11);
            clearTileAt(x1, y0);
        } else if (y1 > 7 && !isOpenTile(x1, y0 + 1))
        {
            enemyKinds[i] = -1;
            board.spawn((byte) 3, (x0 + 1) * cellWidth + originX - 1, itemY[i] + 17, left ? 2 : 3, (byte) 11);
            clearTileAt(x1, y0 + 1);
        } else
        {
            itemX[i] += left ? -6 : 6;
        }
        // A trail particle is spawned on about half the steps, chosen by the low bit of a random
        // int.
        if ((random.nextInt() & 1) == 0)
        {
            board.spawn(direction, itemX[i] + 10, itemY[i] + 17, itemY[i] + 21, (byte) 11);
        }
        int i2;
        if ((i2 = findCollidingItem(i)) != -1)
        {
            // moveAllItems walks indices downward, so an item with a lower index has not moved yet
            // this pass, and once removed here it will never mark its own cells. Its cells are
            // marked here so the spot it leaves gets repainted; items with a higher index have
            // already marked theirs.
            if (i2 < i)
            {
                int x2 = itemX[i2] / cellWidth;
                int y2 = itemY[i2] / cellHeight;
                grid[x2][y2] = 1;
                if (x2 < 8)
                {
                    grid[x2 + 1][y2] = 1;
                }
                if (y2 < 10 && itemY[i2] - y2 * cellHeight > 0)
                {
                    grid[x2][y2 + 1] = 1;
                    if (x2 < 8)
                    {
                        grid[x2 + 1][y2 + 1] = 1;
                    }
                }
            }
            enemyKinds[i] = -1;
            enemyKinds[i2] = -1;
            // The + binds before >>, so this is the pair's midpoint plus half a cell. With itemX
            // 40 and 46 it gives ((6 + 22) >> 1) + 40 = 54.
            board.spawn((byte) 0, (itemX[i2] - itemX[i] + cellWidth >> 1) + itemX[i], (itemY[i2] - itemY[i] + cellHeight >> 1) + itemY[i], 0, (byte) 11);
            game.playTrack(3, false);
        }
    }

    /**
     * The downward order is relied on by moveItem's collision handling.
     */
    private void moveAllItems()
    {
        for (int i = actorCount - 1; i >= 0; i--)
        {
            switch (enemyKinds[i])
            {
            case 0:
                moveItem(i, true);
                break;
            case 1:
                moveItem(i, false);
                break;
            default:
            }
        }
    }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc=" Painting - Items ">
    private void drawItem(Graphics g, int i)
    {
        if (enemyKinds[i] == -1)
        {
            return;
        }
        int y0 = itemY[i] / cellHeight;
        int y1 = itemY[i] - y0 * cellHeight;
        switch (enemyKinds[i])
        {
        case 0:
            // An item spans two columns and may straddle two rows. It is drawn only if one of
            // those cells is marked, and then all of them are marked.
            if (!hasMarkedCell(itemX[i] / cellWidth, y0, 2, (y1 > 7) ? 2 : 1))
            {
                return;
            }
            markCells(itemX[i] / cellWidth, y0, 2, (y1 > 7) ? 2 : 1);
            if (offscreenDrawing)
            {
                // Kind 0 is mirrored with the horizontal flip (0x2000), while kind 1 is drawn
                // unflipped. The image is shifted up by enemyHealth × 9 to pick its row.
                drawImageSlice(g, frames[0], 0, frames[0].getHeight() / 3, itemX[i] + originX, itemY[i] + originY - enemyHealth[i] * 9, 20, 0x2000);
            } else
            {
                DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                g.setClip(itemX[i] + originX, itemY[i] + originY, 19, 9);
                dg.drawImage(frames[0], itemX[i] + originX, itemY[i] + originY - enemyHealth[i] * 9, 20, 0x2000);
            }
            break;
        case 1:
            if (!hasMarkedCell(itemX[i] / cellWidth, y0, 2, (y1 > 7) ? 2 : 1))
            {
                return;
            }
            markCells(itemX[i] / cellWidth, y0, 2, (y1 > 7) ? 2 : 1);
            g.setClip(itemX[i] + originX, itemY[i] + originY, 19, 9);
            g.drawImage(frames[0], itemX[i] + originX, itemY[i] + originY - enemyHealth[i] * 9, 20);
            break;
        default:
        }
    }

    // sorts the draw list by depth
    private void sortDrawList()
    {
        // collects items and actors into one draw list
        for (int i = cycleLength - 1; i >= 0; i--)
        {
            // effectTimersA holds the entry type (emptyMarker, eventTypeSingle for items,
            // eventTypeDouble for actors), effectTimersB holds the index, and effectX2 holds the
            // sort key.
            effectTimersB[i] = 0;
            effectX2[i] = 0;
            effectTimersA[i] = emptyMarker;
        }
        for (int i = actorCount - 1; i >= 0; i--)
        {
            if (enemyKinds[i] != -1)
            {
                for (int j = cycleLength - 1; j >= 0; j--)
                {
                    if (effectTimersA[j] == emptyMarker)
                    {
                        effectTimersA[j] = eventTypeSingle;
                        effectTimersB[j] = (byte) i;
                        switch (enemyKinds[i])
                        {
                        case 0:
                        case 1:
                            effectX2[j] = itemY[i];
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
                for (int j = cycleLength - 1; j >= 0; j--)
                {
                    if (effectTimersA[j] == emptyMarker)
                    {
                        effectTimersA[j] = eventTypeDouble;
                        effectTimersB[j] = (byte) i;
                        if ((actorFlags[i] & 4) > 0)
                        {
                            // 210 is larger than any row key, since the board is 11 × 18 = 198
                            // pixels tall, so flagged actors sort to the end.
                            effectX2[j] = 210; // drawn last
                        } else
                        {
                            // The key is the actor's pixel row: cell row × 18 plus the offset
                            // without its 8 fractional bits. Row 3 with offset 0x0500 gives 54 + 5
                            // = 59.
                            effectX2[j] = (short) (cellY[i] * cellHeight + (pixelOffsetY[i] >> 8));
                        }
                        break;
                    }
                }
            }
        }
        // This sorts on effectX2 in ascending order, so entries higher up the board are drawn
        // first and overlapped by lower ones. Slots were filled from the top index down, so
        // occupied entries form one block at the high end, and empty slots are skipped.
        for (int i = cycleLength - 1; i >= 0; i--)
        {
            if (effectTimersA[i] != -1 && effectTimersA[i] != -2)
            {
                for (int j = i; j >= 0; j--)
                {
                    if (effectTimersA[j] != -1 && effectTimersA[j] != -2)
                    {
                        if (effectX2[i] < effectX2[j])
                        {
                            short swap = effectX2[i];
                            effectX2[i] = effectX2[j];
                            effectX2[j] = swap;
                            swap = effectTimersA[i];
                            effectTimersA[i] = effectTimersA[j];
                            effectTimersA[j] = (byte) swap;
                            swap = effectTimersB[i];
                            effectTimersB[i] = effectTimersB[j];
                            effectTimersB[j] = (byte) swap;
                        }
                    }
                }
            }
        }
    }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc=" Private methods - Effect ">
    private void addEffect(int x, int y, int type)
    {
        // There is a fixed pool of 16 slots, and a new effect is dropped when all are in use. x
        // and y are stored as bytes, so values outside -128 to 127 wrap.
        for (int i = 15; i >= 0; i--)
        {
            if (effectKinds[i] == -1)
            {
                effectKinds[i] = (byte) type;
                effectX[i] = (byte) x;
                effectY[i] = (byte) y;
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
        for (i = 0; i < 5 && score3 <= scores[i]; i++)
        {
            if (score3 == scores[i])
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
        scores[i] = score3;
        game.saveHighScores(scores);
    }

    /** Stores the value if no value is set yet or if it is lower than the stored one. */
    private void setStatValue(int id, int value)
    {
        int[] statData = {0, 0, 0, 0, 0, 0, 0};
        game.readStats(statData);
        // -1 marks an unset entry, and only a lower value replaces a set one. The stats are
        // written back even when unchanged; id must be 0 to 6.
        if (statData[id] == -1 || value < statData[id])
        {
            statData[id] = value;
        }
        game.saveStats(statData);
    }
//</editor-fold>
}
