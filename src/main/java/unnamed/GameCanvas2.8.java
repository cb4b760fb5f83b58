package unnamed;

import ZalraTix.main;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends FullCanvas implements Runnable {
    public static short xBak = -11;
    public static short yBak = 18;

    public static byte[] spellRow = {1, 1, 1, 1, 1, 1, 1, 0, 1, 0};
    public static byte[] spellCol = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static byte[] cardCounts = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    public static final byte[] LEVEL_BONUS_TYPES = {2, 1, 8};
    public static final short[] LEVEL_TIME_LIMITS = {1500, 1000, 500};

    private byte[] dataX;
    private byte[] dataY;
    private main wrappedDelegate;
    private boolean isMoving;
    private boolean bIdling;
    private byte animIndex;
    private Image dataH;
    private short playerState;
    private short adjSelection = -1;
    private byte faceLeft = -1;
    private byte[][] floorTiles;
    private short[] tempClass;
    private short[] tempStartY;
    private byte[] tempClass1;
    private byte[] tempBulletCount;
    private byte[] moveCounter;
    private byte[] tempEndY;
    private byte[] animState;
    private byte[] animDelay;
    private byte[][] directionLookup;
    private byte[][] hpBonus;
    private short reservedFlags;
    private byte bFiring;
    private byte[] mapObjectTypes;
    private byte[] mapObjectXPositions;
    private byte[] mapObjectYPositions;
    private int indicatorY;
    public int iNumGem;
    private byte bDead;
    private byte gravity;
    private byte bStarFalling = 0;
    private byte bGemsCollected = 0;
    private boolean bAdventureMode = false;

    /**
     * Scans all 16 object slots from the highest down and does not stop at the first hit, so every
     * slot matching the tile at pos is handled. A kind of -1 marks a slot as empty or already
     * taken.
     */
    private void collectItem(int pos) {
        for (int slot = 15; slot >= 0; slot--) {
            // A slot matches when its type equals tempBulletCount[pos] and its x equals
            // moveCounter[pos]. mapObjectYPositions holds the object's kind, not a coordinate.
            if (mapObjectYPositions[slot] != -1 && (tempBulletCount[pos] == mapObjectTypes[slot]
                    && moveCounter[pos] == mapObjectXPositions[slot])) {
                switch (mapObjectYPositions[slot]) {
                    case 0:
                    case 1:
                    case 2:
                        // Kinds 0 to 2 queue 20 points in playerState. Setting animIndex to
                        // Byte.MAX_VALUE starts tickTimer draining those points into the score.
                        bGemsCollected++;
                        bIdling = true;
                        playerState += 20;
                        wrappedDelegate.playTone(4);
                        mapObjectYPositions[slot] = -1;
                        clearFlag(adjSelection, tempBulletCount[pos], moveCounter[pos]);
                        animIndex = Byte.MAX_VALUE;
                        break;
                    case 3:
                    case 4:
                    case 7:
                    case 9:
                        animIndex = Byte.MAX_VALUE;
                        bStarFalling++;
                        playerState += 50;
                        wrappedDelegate.playTone(4);
                        mapObjectYPositions[slot] = -1;
                        clearFlag(adjSelection, tempBulletCount[pos], moveCounter[pos]);
                        break;
                    case 5:
                        bIdling = true;
                        // Each key-like kind owns one bit of reservedFlags. If that bit is already
                        // set, the object is left on the map, so only one of each can be held.
                        if ((reservedFlags & 2) == 0) {
                            reservedFlags = (short) (reservedFlags | 2);
                            wrappedDelegate.playTone(4);
                            mapObjectYPositions[slot] = -1;
                            clearFlag(adjSelection, tempBulletCount[pos], moveCounter[pos]);
                        }
                        break;
                    case 6:
                        bIdling = true;
                        if ((reservedFlags & 128) == 0) {
                            reservedFlags = (short) (reservedFlags | 128);
                            wrappedDelegate.playTone(4);
                            mapObjectYPositions[slot] = -1;
                            clearFlag(adjSelection, tempBulletCount[pos], moveCounter[pos]);
                        }
                        break;
                    case 8:
                        bIdling = true;
                        if ((reservedFlags & 1) == 0) {
                            reservedFlags = (short) (reservedFlags | 1);
                            wrappedDelegate.playTone(4);
                            mapObjectYPositions[slot] = -1;
                            clearFlag(adjSelection, tempBulletCount[pos], moveCounter[pos]);
                        }
                        break;
                    // Kind 10 adds no points, but animIndex is still reset so any pending points
                    // keep draining.
                    case 10:
                        animIndex = Byte.MAX_VALUE;
                        bFiring++;
                        wrappedDelegate.playTone(4);
                        mapObjectYPositions[slot] = -1;
                        clearFlag(adjSelection, tempBulletCount[pos], moveCounter[pos]);
                        break;
                    case 11:
                        bIdling = true;
                        if ((reservedFlags & 4) == 0) {
                            reservedFlags = (short) (reservedFlags | 4);
                            wrappedDelegate.playTone(4);
                            mapObjectYPositions[slot] = -1;
                            clearFlag(adjSelection, tempBulletCount[pos], moveCounter[pos]);
                        }
                        break;
                    case 12:
                        bIdling = true;
                        if ((reservedFlags & 8) == 0) {
                            reservedFlags = (short) (reservedFlags | 8);
                            wrappedDelegate.playTone(4);
                            mapObjectYPositions[slot] = -1;
                            clearFlag(adjSelection, tempBulletCount[pos], moveCounter[pos]);
                        }
                        break;
                    case 13:
                        bIdling = true;
                        if ((reservedFlags & 16) == 0) {
                            reservedFlags = (short) (reservedFlags | 16);
                            wrappedDelegate.playTone(4);
                            mapObjectYPositions[slot] = -1;
                            clearFlag(adjSelection, tempBulletCount[pos], moveCounter[pos]);
                        }
                        break;
                    case 14:
                        bIdling = true;
                        if ((reservedFlags & 32) == 0) {
                            reservedFlags = (short) (reservedFlags | 32);
                            wrappedDelegate.playTone(4);
                            mapObjectYPositions[slot] = -1;
                            clearFlag(adjSelection, tempBulletCount[pos], moveCounter[pos]);
                        }
                        break;
                    case 15:
                        bIdling = true;
                        if ((reservedFlags & 64) == 0) {
                            reservedFlags = (short) (reservedFlags | 64);
                            wrappedDelegate.playTone(4);
                            mapObjectYPositions[slot] = -1;
                            clearFlag(adjSelection, tempBulletCount[pos], moveCounter[pos]);
                        }
                        break;
                    case 16:
                        bIdling = true;
                        if ((reservedFlags & 256) == 0) {
                            reservedFlags = (short) (reservedFlags | 256);
                            wrappedDelegate.playTone(4);
                            mapObjectYPositions[slot] = -1;
                            clearFlag(adjSelection, tempBulletCount[pos], moveCounter[pos]);
                        }
                        break;
                }
            }
        }
    }

    private void tickTimer() {
        // A negative animIndex means no points are pending.
        if (animIndex < 0) {
            if (main.difficulty == 1) {
                isMoving = true;
            }
        } else {
            bIdling = true;
            isMoving = true;
            // Moves pending points into the score 10 per tick. For example, a gem's 20 points take
            // two ticks, and the third tick finds playerState at 0 and ends the countdown.
            if (playerState > 0) {
                if (playerState > 0) {
                    if (playerState >= 10) {
                        playerState -= 10;
                    }
                    indicatorY += 10;
                    // The score is capped at 999999 so it still fits the HUD text. Any points
                    // still pending are dropped.
                    if (indicatorY >= 999999) {
                        indicatorY = 999999;
                        playerState = 0;
                    }
                }
            } else {
                // Set to 0 so the decrement below leaves animIndex at -1, the idle state.
                animIndex = 0;
            }
            animIndex -= (byte) 1;
        }
    }

    private void drawLevelLabel(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(0);
        // Clears only the 55 px strip at the top right where the timer sits. Anchor 24 is
        // TOP|RIGHT, so the text ends at x 172.
        graphics.fillRect(121, 0, 55, yBak);
        graphics.setColor(16777215);
        graphics.setFont(Font.getFont(0, 1, 8));
        int i1 = 172;
        graphics.drawString(wrappedDelegate.s_gameScreen.formatTimeHms(iNumGem), i1, 1, 24);
    }

    private void drawHud(Graphics graphics) {
        int i8 = 78;
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, yBak);
        graphics.setColor(16777215);
        graphics.setFont(Font.getFont(0, 1, 8));
        // Difficulties 0 and 2 show the bFiring count, or "D" in adventure mode, next to an icon.
        // The other difficulties show the timer in that place.
        if (main.difficulty == 0 || main.difficulty == 2) {
            graphics.drawString("x " + (bAdventureMode ? "D" : String.valueOf((int) (bFiring))), 172, 1, 24);
            graphics.drawString("得分 " + String.valueOf(indicatorY), 4, 1, 20);
            graphics.setClip(142, 2, 10, 10);
            graphics.drawImage(dataH, 142, 2, 20);
        } else {
            int iNumGem1 = 172;
            graphics.drawString(wrappedDelegate.s_gameScreen.formatTimeHms(iNumGem), iNumGem1, 1, 24);
            graphics.drawString("得分 " + String.valueOf(indicatorY), 4, 1, 20);
        }
        // Each icon is a 10x10 tile from dataH, chosen by shifting the image up behind a 10x10
        // clip. A y of -8 shows image rows 10 to 19 at screen y 2. Icons are packed left to right
        // from x 78 in this fixed order, not in bit order.
        if ((reservedFlags & 2) > 0) {
            graphics.setClip(78, 2, 10, 10);
            graphics.drawImage(dataH, 78, -8, 20);
            i8 += 10;
        }
        if ((reservedFlags & 128) > 0) {
            graphics.setClip(i8, 2, 10, 10);
            graphics.drawImage(dataH, i8, -18, 20);
            i8 += 10;
        }
        if ((reservedFlags & 64) > 0) {
            graphics.setClip(i8, 2, 10, 10);
            graphics.drawImage(dataH, i8, -78, 20);
            i8 += 11;
        }
        if ((reservedFlags & 256) > 0) {
            graphics.setClip(i8, 2, 10, 10);
            graphics.drawImage(dataH, i8, -88, 20);
            i8 += 10;
        }
        if ((reservedFlags & 1) > 0) {
            graphics.setClip(i8, 2, 10, 10);
            graphics.drawImage(dataH, i8, -28, 20);
            i8 += 10;
        }
        if ((reservedFlags & 4) > 0) {
            graphics.setClip(i8, 2, 10, 10);
            graphics.drawImage(dataH, i8, -38, 20);
            i8 += 10;
        }
        if ((reservedFlags & 8) > 0) {
            graphics.setClip(i8, 2, 10, 10);
            graphics.drawImage(dataH, i8, -48, 20);
            i8 += 10;
        }
        if ((reservedFlags & 16) > 0) {
            graphics.setClip(i8, 2, 10, 10);
            graphics.drawImage(dataH, i8, -58, 20);
            i8 += 10;
        }
        if ((reservedFlags & 32) > 0) {
            graphics.setClip(i8, 2, 10, 10);
            graphics.drawImage(dataH, i8, -68, 20);
        }
        if (gravity == 2 || gravity == 1) {
            drawOccupiedCells(graphics);
            // The 9x11 grid is zeroed after drawOccupiedCells, so drawMarkers always runs against
            // an empty grid.
            for (byte b1 = 0; b1 < 9; b1++) {
                for (byte b2 = 0; b2 < 11; b2++) {
                    floorTiles[b1][b2] = 0;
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

    private void advanceAnimation(int i1) {
        // State 2 means a one-shot animation has finished on its last frame. Bit 64 means it is
        // waiting out animDelay before it starts.
        if (animState[i1] == 2) {
            return;
        } else if ((animState[i1] & 64) <= 0) {
            // tempStartY counts ticks within the current frame. With a hpBonus entry of 2, the
            // frame advances on every third call, because the counter goes 1, 2, 3 and then
            // resets.
            tempStartY[i1]++;
            if (tempStartY[i1] > hpBonus[tempClass1[i1]][tempEndY[i1]]) {
                tempStartY[i1] = 0;
                tempClass[i1]++;
                // At the frame count, state 0 loops back to frame 0. Any other state holds the
                // last frame and marks the animation finished.
                if (tempClass[i1] >= directionLookup[tempClass1[i1]][tempEndY[i1]]) {
                    if (animState[i1] == 0) {
                        tempClass[i1] = 0;
                    } else {
                        tempClass[i1]--;
                        animState[i1] = 2;
                    }
                }
                isMoving = true;
                return;
            }
        } else if (--animDelay[i1] == 0) {
            animState[i1] = (byte) (animState[i1] & ~64);
            return;
        }
    }

    private void setCursorColor(Graphics graphics, int iType) {
        // The entry equal to bDead is drawn in the first colour. Every other entry gets the
        // second.
        if (bDead == iType) {
            graphics.setColor(16716049);
        } else {
            graphics.setColor(16776977);
        }
    }
}
