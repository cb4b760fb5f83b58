package unnamed;

import ZalraTix.main;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This canvas paints the game view and its menus; paint picks the screen to draw from state.
 */
public final class GameCanvas2 extends FullCanvas implements Runnable {

    public static short originX = -11;

    public static short originY = 18;

    public static byte tileWidth = 22;

    public static byte tileHeight = 18;

    /**
     * This is computed once at class initialisation from the initial originY: 18 + 198 = 216, the
     * top of the black strip that paint fills. It does not follow later changes to originY.
     */
    public static int bottomY = originY + 198;

    /**
     * The tables from here down are indexed by actorType and must all keep one entry per type, 0
     * to 9.
     */
    public static byte[] frameWidths = {22, 18, 22, 16, 22, 22, 22, 22, 22, 22};

    public static byte[] frameHeights = {32, 26, 18, 12, 18, 32, 32, 18, 32, 18};

    public static byte[] rowOffsets = {1, 1, 1, 1, 1, 1, 1, 0, 1, 0};

    public static byte[] colOffsets = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static byte[] widthInTiles = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    public static byte[] heightInTiles = {2, 2, 2, 2, 2, 2, 2, 1, 2, 1};

    public static byte[] drawOffsetsX = {0, 2, 0, 0, 0, 0, 0, 1, 0, 0};

    /**
     * Negative offsets lift frames taller than a tile so their bottom sits on the tile bottom. For
     * type 0, a 32 px frame drawn 14 px up ends at 18, the tile height.
     */
    public static byte[] drawOffsetsY = {-14, -8, -5, -2, -5, -14, -14, 0, -14, 0};

    public static final byte[] cycleLengths = {3, 1, 3};

    public static final byte[] cycleSteps = {2, 1, 8};
    private byte[] cellStates;
    private Board board = new Board();
    private main game;
    private boolean screenPainted;
    private boolean needsClear;
    private boolean forceHud;
    private short effectIndex = -1;
    private byte markerIndex = -1;
    private byte[][] mapLayer;
    private byte[][] cellMarks;
    public static Image[] actorImages;
    private Image shadowImage;
    private short[] frameIndex;
    private byte[] actorType;
    private byte[] tileCol;
    private byte[] tileRow;
    private byte[] animState;
    private byte[] blinkTimer;
    private short[] subX;
    private short[] subY;
    private int[] posX;
    private int[] posY;
    private int[] actorFlags;
    private byte[][][] frameRows;
    private byte[][][] frameTransforms;
    // the player follows all other actors in the actor arrays
    private byte playerIndex = (byte) (actorCount + extraActorCount);
    private byte drawCount = (byte) (entityCount + extraEntityCount);
    /**
     * drawKinds and drawIndices are read in order up to drawCount. Kind -1 is skipped, 0 draws an
     * object and 1 an actor; drawIndices gives which object or actor.
     */
    private byte drawKindNone = -1;
    private byte drawKindObject = 0;
    private byte drawKindActor = 1;
    private byte[] drawKinds;
    private byte[] drawIndices;
    public static Image overlayImage;
    private byte[] overlayCol;
    private byte[] overlayRow;
    private byte[] overlayFrame;
    private byte menuSelection;
    private byte saveSlot;
    private byte state;
    private byte animTick = 0;
    public static Image[] blockImages = new Image[4];
    private byte[] blockCol;
    private byte[] blockRow;
    private byte[] blockFrame;
    private byte[] blockType;
    private boolean useManualTransform = false;
    private Image dialogImage;
    private boolean showDialog = false;

    /**
     * The 4 px strip from y 216 down is filled black on every call, before any state is drawn.
     */
    public final void paint(Graphics graphics2) {
        graphics2.setColor(0);
        graphics2.fillRect(0, 216, 176, 4);

        // The intro and ending screens return before the needsClear handling, so a pending clear
        // waits for the next other state.
        if (state == 19) {
            paintIntroScreen(graphics2);
            screenPainted = true;
            return;
        } else if (state == 21) {
            paintEndingScreen(graphics2);
            screenPainted = true;
            return;
        }

        if (needsClear) {
            clearScreen(graphics2);
            needsClear = false;
        }

        if (state == 2) {
            paintGameScreen(graphics2);
            return;
        } else if (state == 29) {
            paintResumeScreen(graphics2);
            return;
        }

        else if (state == 1) {
            drawResult(graphics2);
            return;
        } else if (state == 14) {
            drawWinMessage(graphics2);
            return;
        }

        else if (state == 4) {
            game.gameScreen.redrawFlags |= 2;
            game.gameScreen.drawGameSubMenu(graphics2, menuSelection);
            return;
        } else if (state == 5) {
            graphics2.setClip(0, 0, 176, 208);
            int color = graphics2.getColor();
            graphics2.setColor(0);
            graphics2.fillRect(0, 0, 176, 208);
            graphics2.setColor(color);
            graphics2.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int clipX = 88;
            byte clipY = 17;
            graphics2.setColor(0);
            // Titles are drawn twice, black at the anchor and then coloured one pixel up and left,
            // which gives a drop shadow. 1|16 is HCENTER|TOP.
            graphics2.drawString("游戏选项", clipX, clipY, 1 | 16);
            graphics2.setColor(16776977);
            graphics2.drawString("游戏选项", clipX - 1, clipY - 1, 1 | 16);
            graphics2.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            game.gameScreen.drawMenuItem(graphics2, game.soundEnabled ? "声音: 开" : "声音: 关", clipX, 70, 1 | 16, menuSelection == 0);
            game.gameScreen.drawRightSoftKey(graphics2);
            drawSelectionMarker(graphics2, menuSelection);
            game.gameScreen.drawLeftSoftKey(graphics2, "选择");
            graphics2.setClip(17, 57 + menuSelection * 20, frameWidths[0], frameHeights[0]);
            // animTick>>2 advances the cursor animation one frame every 4 ticks, and it must stay
            // below the length of frameRows[0][1].
            graphics2.drawImage(actorImages[0], 17, 57 + menuSelection * 20 - frameRows[0][1][animTick >> 2] * frameHeights[0], 20);
        } else if (state == 3) {
            graphics2.setClip(0, 0, 176, 208);
            int color = graphics2.getColor();
            graphics2.setColor(0);
            graphics2.fillRect(0, 0, 176, 208);
            graphics2.setColor(color);
            graphics2.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int clipX = 88;
            byte clipY = 17;
            graphics2.setColor(0);
            graphics2.drawString("游戏暂停", clipX, clipY, 1 | 16);
            graphics2.setColor(16776977);
            graphics2.drawString("游戏暂停", clipX - 1, clipY - 1, 1 | 16);
            graphics2.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            game.gameScreen.drawMenuItem(graphics2, "继续游戏", clipX, 55, 1 | 16, menuSelection == 0);
            game.gameScreen.drawMenuItem(graphics2, "游戏帮助", clipX, 75, 1 | 16, menuSelection == 1);
            game.gameScreen.drawMenuItem(graphics2, "保存游戏", clipX, 95, 1 | 16, menuSelection == 2);
            game.gameScreen.drawMenuItem(graphics2, "读取游戏", clipX, 115, 1 | 16, menuSelection == 3);
            game.gameScreen.drawMenuItem(graphics2, "游戏选项", clipX, 135, 1 | 16, menuSelection == 4);
            game.gameScreen.drawMenuItem(graphics2, "退出到菜单", clipX, 155, 1 | 16, menuSelection == 5);
            game.gameScreen.drawMenuItem(graphics2, "退出游戏", clipX, 175, 1 | 16, menuSelection == 6);

            game.gameScreen.drawLeftSoftKey(graphics2, "选择");
            graphics2.setColor(16776977);
            graphics2.drawString("返回", 145, 192, 1 | 16);
            // Pause menu items start at y 55 rather than 70, hence the extra -15; selection 2 puts
            // the cursor clip at y 82.
            graphics2.setClip(17, 57 + menuSelection * 20 - 15, frameWidths[0], frameHeights[0]);
            graphics2.drawImage(actorImages[0], 17, 57 + menuSelection * 20 - 15 - frameRows[0][1][animTick >> 2] * frameHeights[0], 20);
        } else if (state == 6) {
            graphics2.setClip(0, 0, 176, 208);
            graphics2.drawImage(game.gameScreen.backBuffer, 0, 0, 0);
            graphics2.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int clipX = 89;
            byte clipY = 26;

            graphics2.setColor(0);
            graphics2.drawString("游戏结束", clipX, clipY, 1 | 16);
            graphics2.setColor(16776977);
            graphics2.drawString("游戏结束", clipX - 1, clipY - 1, 1 | 16);

            graphics2.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            game.gameScreen.drawMenuItem(graphics2, "重新开始", 88, 70, 1 | 16, menuSelection == 0);
            game.gameScreen.drawMenuItem(graphics2, "读取游戏", 88, 90, 1 | 16, menuSelection == 1);
            game.gameScreen.drawMenuItem(graphics2, "退出到菜单", 88, 110, 1 | 16, menuSelection == 2);
            game.gameScreen.drawLeftSoftKey(graphics2, "选择");

            graphics2.setClip(17, 57 + menuSelection * 20, frameWidths[0], frameHeights[0]);
            graphics2.drawImage(actorImages[0], 17, 57 + menuSelection * 20 - frameRows[0][1][animTick >> 2] * frameHeights[0], 20);
        } else if (15 == state) {
            graphics2.setClip(0, 0, 176, 208);
            graphics2.drawImage(game.gameScreen.backBuffer, 0, 0, 0);
            graphics2.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int clipX = 88;
            byte clipY = 17;

            graphics2.setColor(0);
            graphics2.drawString("保存游戏", clipX, clipY, 1 | 16);
            graphics2.setColor(16776977);
            graphics2.drawString("保存游戏", clipX - 1, clipY - 1, 1 | 16);
            game.gameScreen.drawSaveSlot(graphics2, (byte) 0, 32, 56, 0, menuSelection == 0);
            game.gameScreen.drawSaveSlot(graphics2, (byte) 1, 32, 96, 0, menuSelection == 1);
            game.gameScreen.drawSaveSlot(graphics2, (byte) 2, 32, 136, 0, menuSelection == 2);
            game.gameScreen.drawRightSoftKey(graphics2);
            game.gameScreen.drawLeftSoftKey(graphics2, "选择");
            drawSelectionMarker(graphics2, menuSelection);
            // The cursor is drawn only for the three slot rows; any other selection value shows no
            // cursor.
            if (menuSelection < 3) {
                graphics2.setClip(8, 48 + menuSelection * 40, frameWidths[0], frameHeights[0]);
                graphics2.drawImage(actorImages[0], 8, 48 + menuSelection * 40 - frameRows[0][1][animTick >> 2] * frameHeights[0], 20);
            }
        } else if (25 == state || 26 == state) {
            graphics2.setClip(0, 0, 176, 208);
            graphics2.drawImage(game.gameScreen.backBuffer, 0, 0, 0);
            graphics2.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int clipX = 88;
            byte clipY = 17;

            graphics2.setColor(0);
            graphics2.drawString("读取游戏", clipX, clipY, 1 | 16);
            graphics2.setColor(16776977);
            graphics2.drawString("读取游戏", clipX - 1, clipY - 1, 1 | 16);

            game.gameScreen.drawSaveSlot(graphics2, (byte) 0, 32, 56, 0, menuSelection == 0);
            game.gameScreen.drawSaveSlot(graphics2, (byte) 1, 32, 96, 0, menuSelection == 1);
            game.gameScreen.drawSaveSlot(graphics2, (byte) 2, 32, 136, 0, menuSelection == 2);
            game.gameScreen.drawLeftSoftKey(graphics2, "选择");
            game.gameScreen.drawRightSoftKey(graphics2);
            drawSelectionMarker(graphics2, menuSelection);
            if (menuSelection < 3) {
                graphics2.setClip(8, 44 + menuSelection * 40, frameWidths[0], frameHeights[0]);
                graphics2.drawImage(actorImages[0], 8, 44 + menuSelection * 40 - frameRows[0][1][animTick >> 2] * frameHeights[0], 20);
            }
        } else if (16 == state) {
            graphics2.setClip(0, 0, 176, 208);
            graphics2.drawImage(game.gameScreen.backBuffer, 0, 0, 0);
            graphics2.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int clipX = 88;
            byte clipY = 48;

            graphics2.setColor(0);
            // saveSlot is 0-based and is shown 1-based.
            graphics2.drawString("覆盖记录 " + (saveSlot + 1), clipX + 1, clipY + 1, 1 | 16);
            graphics2.setColor(16776977);
            graphics2.drawString("覆盖记录 " + (saveSlot + 1), clipX, clipY, 1 | 16);


            game.gameScreen.drawMenuItem(graphics2, "否", 48, 120, 1 | 16, menuSelection == 0);
            game.gameScreen.drawMenuItem(graphics2, "是", 128, 120, 1 | 16, menuSelection == 1);
            game.gameScreen.drawLeftSoftKey(graphics2, "选择");
            game.gameScreen.drawRightSoftKey(graphics2);

            // The cursor moves 76 px between the two choices: x 17 for the first and 93 for the
            // second.
            graphics2.setClip(17 + menuSelection * 76, 107, frameWidths[0], frameHeights[0]);
            graphics2.drawImage(actorImages[0], 17 + menuSelection * 76, 107 - frameRows[0][1][animTick >> 2] * frameHeights[0], 20);
        } else if (24 == state || 27 == state) {
            graphics2.setClip(0, 0, 176, 208);
            graphics2.drawImage(game.gameScreen.backBuffer, 0, 0, 0);
            graphics2.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int clipX = 88;
            byte clipY = 28;

            graphics2.setColor(0);
            graphics2.drawString("当然数据", clipX + 1, clipY + 1, 1 | 16);
            graphics2.setColor(16776977);
            graphics2.drawString("当然数据", clipX, clipY, 1 | 16);

            clipY = 48;

            graphics2.setColor(0);
            graphics2.drawString("将丢失!", clipX + 1, clipY + 1, 1 | 16);
            graphics2.setColor(16776977);
            graphics2.drawString("将丢失!", clipX, clipY, 1 | 16);

            game.gameScreen.drawMenuItem(graphics2, "否", 48, 120, 1 | 16, menuSelection == 0);
            game.gameScreen.drawMenuItem(graphics2, "是", 128, 120, 1 | 16, menuSelection == 1);

            game.gameScreen.drawLeftSoftKey(graphics2, "选择");
            game.gameScreen.drawRightSoftKey(graphics2);
            graphics2.setClip(17 + menuSelection * 76, 107, frameWidths[0], frameHeights[0]);
            graphics2.drawImage(actorImages[0], 17 + menuSelection * 76, 107 - frameRows[0][1][animTick >> 2] * frameHeights[0], 20);
        } else if (state == 13) {
            graphics2.setClip(0, 0, 176, 208);
            graphics2.drawImage(game.gameScreen.backBuffer, 0, 0, 0);
            graphics2.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int clipX = 88;
            byte clipY = 48;

            graphics2.setColor(0);
            graphics2.drawString("准备好了吗", clipX + 1, clipY + 1, 1 | 16);
            graphics2.setColor(16776977);
            graphics2.drawString("准备好了吗", clipX, clipY, 1 | 16);

            graphics2.setColor(0);
            graphics2.drawString("要退出?", clipX + 1, 64 + 1, 1 | 16);
            graphics2.setColor(16776977);
            graphics2.drawString("要退出?", clipX, 64, 1 | 16);
            game.gameScreen.drawMenuItem(graphics2, "否", 48, 120, 1 | 16, menuSelection == 0);
            game.gameScreen.drawMenuItem(graphics2, "是", 128, 120, 1 | 16, menuSelection == 1);

            game.gameScreen.drawRightSoftKey(graphics2);
            game.gameScreen.drawLeftSoftKey(graphics2, "选择");
            graphics2.setClip(17 + menuSelection * 76, 107, frameWidths[0], frameHeights[0]);
            graphics2.drawImage(actorImages[0], 17 + menuSelection * 76, 107 - frameRows[0][1][animTick >> 2] * frameHeights[0], 20);
        } else if (state == 11) {
            graphics2.setClip(0, 0, 176, 208);
            graphics2.drawImage(game.gameScreen.backBuffer, 0, 0, 0);
            graphics2.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int clipX = 89;
            byte clipY = 49;

            graphics2.setColor(0);
            graphics2.drawString("保存成功", clipX, clipY, 1 | 16);
            graphics2.setColor(16776977);
            graphics2.drawString("保存成功", clipX - 1, clipY - 1, 1 | 16);
            game.gameScreen.drawLeftSoftKey(graphics2, "选择");
        } else {
            // In the game view, blocks, overlays and actors are drawn only where a marked cell is
            // involved. Layer order is back to front: blocks, overlays, the draw list, markers,
            // board, foreground.
            drawOccupiedCells(graphics2);
            // There are twenty block slots. Slots with type -1 or 99 to 103 are not drawn here.
            for (int i = 0; i < 20; i++)
                if (blockType[i] != -1 && blockType[i] != 99 && blockType[i] != 103 && blockType[i] != 102 && blockType[i] != 101 && blockType[i] != 100)
                    if (hasMarkedCell(blockCol[i], blockRow[i], 1, 1)) {
                        if (blockType[i] == 0 || blockType[i] == 2 || blockType[i] == 3) {
                            // Types 0, 2 and 3 clip to the whole 176 px wide strip of their row.
                            // Their frames are 18 px tall, stacked vertically.
                            graphics2.setClip(0, blockRow[i] * tileHeight + originY, 176, 18);
                            graphics2.drawImage(blockImages[blockType[i]], blockCol[i] * tileWidth + originX, blockRow[i] * tileHeight - blockFrame[i] * 18 + originY, 0);
                        } else if (blockType[i] == 1 && cellMarks[blockCol[i]][blockRow[i]] == 1) {
                            graphics2.setClip(blockCol[i] * tileWidth + originX, blockRow[i] * tileHeight + originY - 7, 22, 25);
                            graphics2.drawImage(blockImages[blockType[i]], blockCol[i] * tileWidth + originX, blockRow[i] * tileHeight - 7 - blockFrame[i] * 25 + originY, 0);
                        }
                    }
            // Overlays are drawn from index 15 down to 0, so lower indices end up on top. A frame
            // of -1 marks an empty slot.
            for (int i = 15; i >= 0; i--)
                if (overlayFrame[i] != -1 && hasMarkedCell(overlayCol[i], overlayRow[i], 1, 1)) {
                    graphics2.setClip(overlayCol[i] * tileWidth + originX, overlayRow[i] * tileHeight + originY, tileWidth, tileHeight);
                    // Overlay frames are stacked vertically, tileHeight pixels each; frame 3 draws
                    // the image 54 px higher.
                    graphics2.drawImage(overlayImage, overlayCol[i] * tileWidth + originX, overlayRow[i] * tileHeight + originY - tileHeight * (overlayFrame[i] == 16 ? (byte) 16 : overlayFrame[i]), 0);
                }
            paintCellBackgrounds();
            for (int i = 0; i < drawCount; i++) {
                if (drawKinds[i] != drawKindNone) {
                    if (drawKinds[i] == drawKindObject) {
                        drawObject(graphics2, drawIndices[i]);
                    } else if (drawKinds[i] == drawKindActor) {
                        drawActor(graphics2, drawIndices[i], actorFlags[drawIndices[i]]);
                    }
                }
            }
            drawMarkers(graphics2);
            graphics2.setClip(0, 0, 176, 208);
            board.move(graphics2, mapLayer);
            drawForeground(graphics2);

            // The HUD is drawn while the player stands on row 0 or 1, or once after forceHud is
            // set, which is cleared after that draw.
            if (!forceHud && tileRow[playerIndex] != 0 && tileRow[playerIndex] != 1) {
                if (main.level == 1)
                    drawLevelLabel(graphics2);
            } else {
                drawHud(graphics2);
                forceHud = false;
            }
            if (showDialog) {
                graphics2.setClip(0, 0, 176, 208);
                graphics2.drawImage(dialogImage, 0, 141, 0);
            }

            graphics2.setClip(0, 0, 176, 208);
            graphics2.setColor(0);

            graphics2.fillRect(0, 216, 176, 4);
        }
    }

    private void drawActor(Graphics graphics, int index, int flags) {
        // While effect flag 0x40 is set, the player is drawn with type 8's tables and image; it is
        // set back to type 0 at the end of this method.
        if (index == playerIndex && (Effects.flags[effectIndex] & 0x40) > 0) {
            actorType[index] = 8;
        }
        int drawX;
        int drawY;
        // with flag 4 the tile position is derived from the fixed-point pixel position
        if ((flags & 4) > 0) {
            drawX = (posX[index] >> 8) + drawOffsetsX[actorType[index]];
            drawY = (posY[index] >> 8) + drawOffsetsY[actorType[index]];
            tileCol[index] = (byte) (((posX[index] >> 8) - originX) / tileWidth);
            tileRow[index] = (byte) (((posY[index] >> 8) - originY) / tileHeight);
            subX[index] = (short) (((posX[index] >> 8) - originX) % tileWidth << 8);
            subY[index] = (short) (((posY[index] >> 8) - originY) % tileHeight << 8);
        } else {
            drawX = tileCol[index] * tileWidth + (subX[index] >> 8) + originX + drawOffsetsX[actorType[index]];
            drawY = tileRow[index] * tileHeight + (subY[index] >> 8) + originY + drawOffsetsY[actorType[index]];
        }
        // The actor is skipped unless a cell under its footprint is marked. The footprint starts
        // rowOffsets/colOffsets cells above and left of its tile, and grows by one cell along any
        // axis whose sub-tile offset is nonzero, because the sprite then straddles two cells.
        // Example: type 0 on row 5 with subY 0 covers rows 4 and 5.
        if (!hasMarkedCell(tileCol[index] - colOffsets[actorType[index]], tileRow[index] - rowOffsets[actorType[index]],
                widthInTiles[actorType[index]] + (subX[index] >> 8 == 0 ? 0 : 1),
                heightInTiles[actorType[index]] + (subY[index] >> 8 == 0 ? 0 : 1))) {
            return;
        }
        // This footprint must match the one tested above; change both together.
        markDirty(tileCol[index] - colOffsets[actorType[index]], tileRow[index] - rowOffsets[actorType[index]],
                widthInTiles[actorType[index]] + (subX[index] >> 8 == 0 ? 0 : 1),
                heightInTiles[actorType[index]] + (subY[index] >> 8 == 0 ? 0 : 1));
        graphics.setClip(drawX, drawY, frameWidths[actorType[index]], frameHeights[actorType[index]]);
        if (frameTransforms[actorType[index]][animState[index]][frameIndex[index]] == 0) {
            // Flag 1 draws the sprite itself; without it only the shadow is drawn. Bit 2 of
            // actorFlags suppresses the shadow. Otherwise the shadow shows whenever blinkTimer is
            // 30 or more, and below 30 only on odd values, so it flickers. A negative odd value
            // gives a remainder of -1 in Java, so it hides the shadow.
            if ((flags & 1) > 0) {
                // Shifting the strip up by row * frameHeight brings the wanted row inside the clip
                // set above; for type 0, row 3 is drawn 96 px higher. Anchor 20 is TOP|LEFT.
                graphics.drawImage(actorImages[actorType[index]], drawX,
                        drawY - frameRows[actorType[index]][animState[index]][frameIndex[index]] * frameHeights[actorType[index]], 20);
            } else if ((actorFlags[index] & 2) <= 0
                    && (blinkTimer[index] >= 30 || blinkTimer[index] < 30 && blinkTimer[index] % 2 == 1)) {
                // The shadow is drawn 4 px left of and 7 px below the frame origin.
                graphics.drawImage(shadowImage, drawX - 4, drawY + 7, 20);
            }
        } else if ((flags & 1) > 0) {
            if (useManualTransform) {
                drawTransformedManually(graphics, index, drawX, drawY);
            } else {
                drawTransformed(graphics, index, drawX, drawY);
            }
        } else if ((actorFlags[index] & 2) <= 0
                && (blinkTimer[index] >= 30 || blinkTimer[index] < 30 && blinkTimer[index] % 2 == 1)) {
            graphics.drawImage(shadowImage, drawX - 4, drawY + 7, 20);
        }
        if (index == playerIndex && (Effects.flags[effectIndex] & 0x40) > 0) {
            actorType[index] = 0;
        }
    }

    // draws the current frame rotated or flipped via the Nokia DirectGraphics API
    private void drawTransformed(Graphics graphics, int index, int x, int y) {
        // Transform codes 1 to 3 rotate by 90, 180 and 270 degrees. Codes 4 and 5 pass
        // DirectGraphics.FLIP_HORIZONTAL (16384) and FLIP_VERTICAL (8192). Any other code draws
        // nothing.
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        switch (frameTransforms[actorType[index]][animState[index]][frameIndex[index]]) {
            case 1:
                directGraphics.drawImage(actorImages[actorType[index]], x,
                        y - frameRows[actorType[index]][animState[index]][frameIndex[index]] * frameHeights[actorType[index]], 20, 90);
                return;
            case 2:
                directGraphics.drawImage(actorImages[actorType[index]], x,
                        y - frameRows[actorType[index]][animState[index]][frameIndex[index]] * frameHeights[actorType[index]], 20, 180);
                return;
            case 3:
                directGraphics.drawImage(actorImages[actorType[index]], x,
                        y - frameRows[actorType[index]][animState[index]][frameIndex[index]] * frameHeights[actorType[index]], 20, 270);
                return;
            case 4:
                directGraphics.drawImage(actorImages[actorType[index]], x,
                        y - frameRows[actorType[index]][animState[index]][frameIndex[index]] * frameHeights[actorType[index]], 20, 16384);
                return;
            case 5:
                directGraphics.drawImage(actorImages[actorType[index]], x,
                        y - frameRows[actorType[index]][animState[index]][frameIndex[index]] * frameHeights[actorType[index]], 20, 8192);
                break;
            default:
                break;
        }
    }
}
