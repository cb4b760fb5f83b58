package unnamed;

import ZalraTix.main;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas whose drawing is laid out for a fixed 176x208 screen. Every clip and position
 * below is hard-coded to that size.
 */
public final class GameCanvas2 extends FullCanvas implements Runnable
{
    /**
     * Cell (c, r) has its top-left corner at (originX + c * cellWidth, originY + r * cellHeight).
     * For example, column 5 starts at x = -11 + 5 * 22 = 99.
     */
    public static short originX = -11;
    public static short originY = 18;
    public static byte cellWidth = 22;
    public static byte cellHeight = 18;

    public static byte[] frameWidths = {
        22, 18, 22, 16, 22, 22, 22, 22, 22, 22
    };

    public static byte[] enabledFlags = {
        1, 1, 1, 1, 1, 1, 1, 0, 1, 0
    };

    public static byte[] clearFlags = {
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1
    };

    public static final byte[] bonusKinds = { 2, 1, 8 };

    public static final short[] timeLimits = { 1500, 1000, 500 };

    private byte[] cellTypes;
    private byte[] cellData;
    private short[] cellFlags;
    private byte[][] grid;

    private byte[] actorKind;
    private byte[] animFrame2;
    private byte[] actionTimers;
    private byte[] actorPauseTimer;

    private short currentLevel = -1;
    private byte currentTheme = 0;

    private short lastLevel = -1;
    private byte facing = -1;
    private byte jumpCount = -1;

    public static Image[] digitImages;

    private short inventoryBits;
    private byte carriedItems;
    private byte bonus;

    private byte playerIndex = (byte)(columnBase + bufferSizeB);
    private Image buttonImage;

    public static Image itemImage;

    public int score2 = 0;
    private int[] earned = new int[4];

    private int[] expectedSeq = new int[4];

    private int totalScore;
    private int score3;
    public int elapsedTime;
    public int messageId;

    private boolean hasSavedState = false;

    private byte gameState;
    private byte difficulty;

    public int[] charAnim = {0, 1, 2, 3, 4, 5, 6, 7};
    public boolean[] charstate = { true, true, true, true, true, true, true, true };
    public int[] charsoffset = new int[] {
        5, 5, 4, 4, 3, 2, 1, 0, -1, -2, -3, -4, -4, -5, -5
    };

    private byte jumpCharge = 0;
    private byte difficulty2 = 0;

    private String dialogText;
    private String fullText;
    private int dialogIndex = -1;
    private boolean dialogDone;

    private boolean choicePending = false;

    private Image boxBuffer;
    private Image borderTile;
    private Image harryFaceImage;
    private Image gameOverImage;

    private boolean active;
    private boolean paused;
    private boolean needsRedraw;
    private boolean gameOver;

    private main game;

    private byte bonusCounter = 0;
    private byte bonusCoins = 0;
    private short bonusGems = 0;

    public byte hudWidth = 88;
    public byte hudPadding = 7;
    public byte hudSpacing = 17;
    public byte hudMargin = 8;

    private byte phase;

    /**
     * Draws the end-of-level result panel over the board. The grid is cleared after each pass of
     * drawOccupiedCells and before drawMarkers.
     */
    private void drawResult(Graphics g) {
	drawOccupiedCells(g);

	int i, j;
	for (i = 0; i < 9; i++)
	    for (j = 0; j < 11; j++)
		grid[i][j] = 0;

	drawMarkers(g);

	if (active) {
	    active = false;

	    g.setClip(0, 0, 176, 208);
	    g.setColor(0x000000);
	    g.fillRect(0, 0, 176, originY);

	    drawOccupiedCells(g);
	    for (i = 0; i < 9; i++)
		for (j = 0; j < 11; j++)
		    grid[i][j] = 0;

	    drawMarkers(g);

	    g.setClip(0, 0, 176, 208);
	    // The alpha byte 0x7a makes this a translucent black wash over the whole screen.
	    DirectUtils.getDirectGraphics(g).fillPolygon(new int[] {
			   0, 176, 176, 0
		    },
		    0, new int[] {
			0, 0, 208, 208
		    }, 0, 4, 0x7a000000);
	}

	DirectGraphics dg = DirectUtils.getDirectGraphics(g);
	int[] xs = { 0, 176, 176, 0 };
	int[] ys = { 0, 0, 208, 208 };

	// Darkens a second time, only inside the 3x5-cell window at (99, 90), size 66x90. The panel
	// sits on that double shade.
	g.setClip(
	    originX + cellWidth * 5,
	    originY + cellHeight * 4,
	    cellWidth * 3,
	    cellHeight * 5
	);
	dg.fillPolygon(xs, 0, ys, 0, 4, 0x7a000000);

	g.setClip(0, 0, 176, 208);
	g.setFont(Font.getFont(
		Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM
	));
	g.setColor(0xFFFFDD);

	g.drawString("结束", 88, 17, Graphics.HCENTER | Graphics.TOP);
	g.drawString(TextData.themeNames[currentTheme], 88, 17 + 17, Graphics.HCENTER | Graphics.TOP);

	g.setColor(0xFFFFDD);
	g.setFont(Font.getFont(
		Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL
	));

	// LABELS
	g.drawString("时间", 22 + 70, 72, 24);
	g.drawString("时间奖励", 22 + 70, 72 + 15, 24);
	g.drawString("战斗奖励", 22 + 70, 137, 24);
	g.drawString("得分", 22 + 70, 162, 24);

	// COLONS
	g.drawString(":", 22 + 73, 71, 17);
	g.drawString(":", 22 + 73, 71 + 15, 17);
	g.drawString(":", 22 + 73, 105, 17);
	g.drawString(":", 22 + 73, 120, 17);
	g.drawString(":", 22 + 73, 136, 17);
	g.drawString(":", 22 + 73, 161, 17);

	g.setFont(Font.getFont(
		Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)
	);

	g.drawString(game.gameScreen.difficultyName(messageId), 22 + 79, 71, 20);
	g.setFont(Font.getFont(
		Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL)
	);

	g.drawString("" + earned[0], 22 + 79, 86, 20);
	g.drawString("" + earned[1], 22 + 79, 86 + 19, 20);
	g.drawString("" + earned[2], 22 + 79, 120, 20);

	g.drawString("" + earned[3], 22 + 79, 136, 20);

	g.drawString("" + totalScore, 22 + 79, 161, 20);

	// The continue prompt appears only once all four earned values equal their expected values.
	if (earned[0] == expectedSeq[0] && earned[1] == expectedSeq[1] &&
	    earned[2] == expectedSeq[2] && earned[3] == expectedSeq[3]) {
	    g.setFont(Font.getFont(
		    Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)
	    );
	    g.setColor(0xFFFFDD);
	    g.drawString("(按任意键继续)", 88, 180 + 8, Graphics.TOP | Graphics.HCENTER);
	}

	// item icons, each row clipped to one cell height
	g.setClip(0, 99, 176, cellHeight);
	g.drawImage(itemImage, 30, 99 - cellHeight * 0 + 3, 0);
	g.drawImage(itemImage, 50, 99 - cellHeight * 1 + 3, 0);
	g.drawImage(itemImage, 70, 99 - cellHeight * 2 + 3, 0);

	g.setClip(0, 115, 176, cellHeight);
	g.drawImage(itemImage, 16, 115 - cellHeight * 3 + 3, 0);
	g.drawImage(itemImage, 34, 115 - cellHeight * 4 + 3, 0);
	g.drawImage(itemImage, 52, 115 - cellHeight * 7 + 3, 0);
	g.drawImage(itemImage, 70, 115 - cellHeight * 9 + 3, 0);
    }

    private void drawWinMessage(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 208);

        g.setFont(Font.getFont(
                Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM
                ));

        String msg = "你胜利了!";

        // each character bounces up and down through charsoffset
        for (int i = 0; i < 8; i++) {
    	charAnim[i] += charstate[i] ? 1 : -1;
    	if (charAnim[i] == 14 && charstate[i])
    	    charstate[i] = false;
    	else if (charAnim[i] == 0 && !charstate[i])
    	    charstate[i] = true;
        }
        // First pass draws a grey shadow 5 px lower and 1 px to the right. The light pass below is
        // drawn over it.
        g.setColor(0x666666);
        g.drawString(msg.substring(0, 1), 62 - 1, 5 + 24 + charsoffset[charAnim[0]],
                Graphics.HCENTER | Graphics.TOP);
        g.drawString(msg.substring(1, 2), 76 - 5, 5 + 24 + charsoffset[charAnim[1]],
                Graphics.HCENTER | Graphics.TOP);
        g.drawString(msg.substring(2, 3), 91 - 10, 5 + 24 + charsoffset[charAnim[2]],
                Graphics.HCENTER | Graphics.TOP);
        g.drawString(msg.substring(3, 4), 107 - 16, 5 + 24 + charsoffset[charAnim[3]],
                Graphics.HCENTER | Graphics.TOP);

        g.drawString(msg.substring(4, 5), 122 - 21, 5 + 24 + charsoffset[charAnim[4]],
                Graphics.HCENTER | Graphics.TOP);
        g.drawString(msg.substring(5, 6), 135 - 26, 5 + 24 + charsoffset[charAnim[5]],
                Graphics.HCENTER | Graphics.TOP);
        g.drawString(msg.substring(6, 7), 147 - 31, 5 + 24 + charsoffset[charAnim[6]],
                Graphics.HCENTER | Graphics.TOP);
        g.drawString(msg.substring(7, 8), 160 - 37, 5 + 24 + charsoffset[charAnim[7]],
                Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xFFFFDD);
        g.drawString(msg.substring(0, 1), 62 - 2, 5 + 24 - 5 + charsoffset[charAnim[0]],
                Graphics.HCENTER | Graphics.TOP);
        g.drawString(msg.substring(1, 2), 76 - 6, 5 + 24 - 5 + charsoffset[charAnim[1]],
                Graphics.HCENTER | Graphics.TOP);
        g.drawString(msg.substring(2, 3), 91 - 11, 5 + 24 - 5 + charsoffset[charAnim[2]],
                Graphics.HCENTER | Graphics.TOP);
        g.drawString(msg.substring(3, 4), 107 - 17, 5 + 24 - 5 + charsoffset[charAnim[3]],
                Graphics.HCENTER | Graphics.TOP);

        g.drawString(msg.substring(4, 5), 122 - 22, 5 + 24 - 5 + charsoffset[charAnim[4]],
                Graphics.HCENTER | Graphics.TOP);
        g.drawString(msg.substring(5, 6), 135 - 27, 5 + 24 - 5 + charsoffset[charAnim[5]],
                Graphics.HCENTER | Graphics.TOP);
        g.drawString(msg.substring(6, 7), 147 - 32, 5 + 24 - 5 + charsoffset[charAnim[6]],
                Graphics.HCENTER | Graphics.TOP);
        g.drawString(msg.substring(7, 8), 160 - 38, 5 + 24 - 5 + charsoffset[charAnim[7]],
                Graphics.HCENTER | Graphics.TOP);

        score2 = 45;

        fullText = "太好了，找到宠物鼠了。罗恩该多高兴啊。希望这事不要再一次重演";
        // Reset to 0 every frame, so the whole message is redrawn each call.
        dialogIndex = 0;

        g.setColor(0xFFFFFF);
        g.setFont(Font.getFont(
              Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL
                                   ));

        // score2 goes 60, 75, ... 165: up to eight 15 px lines. Drawing stops early once
        // drawWrappedLine returns a negative index.
        while (score2 < 153) {
    	score2 += 15;
    	if (dialogIndex >= 0) {
    	System.out.println("fffffffffffffffont22222222222");
    	dialogIndex = drawWrappedLine(g, 47, this.score2, dialogIndex, 20);
    	}
        }

        g.setClip(30, 171 - 1, 22, 32);
        // The clip starts at y = 170 and the image is drawn at -22, so rows from 192 of the image
        // show through the 22x32 window.
        g.drawImage(digitImages[(byte)0], 30, -22, 0);

        g.setClip(57, 184, 22, 18);
        g.drawImage(buttonImage, 57, 184, 0);
    }

    /**
     * Renders up to three lines of dialogText, from startIndex, into the 176x64 boxBuffer. Returns
     * -1 when the rest of the text fit, otherwise the index of the first character not yet shown.
     */
    private int drawWrappedText(int startIndex, boolean showText, boolean hasImage)
    {
    	// These values persist in the fields after this call, so later text is also drawn with a
    	// 35 px left edge and LEFT|TOP anchoring.
    	if (showText) {
    	    hudWidth = 35;
    	    hudSpacing = 20;
    	}
        Graphics g = boxBuffer.getGraphics();

        g.setColor(0x1BC5F5);
        g.setClip(0, 0, 176, 64);
        g.fillRect(0, 0, boxBuffer.getWidth(), boxBuffer.getHeight());

        // borderTile is a vertical strip of 8x8 frames, chosen by the y offset: 0 top-left, 8
        // top-right, 16 bottom-left, 24 bottom-right, 32 top edge, 40 bottom edge, 48 left edge,
        // 56 right edge.
        g.setClip(0, 0, 8, 8);
        g.drawImage(borderTile, 0, 0 - 0, 0);
        g.setClip(176 - 8, 0, 8, 8);
        g.drawImage(borderTile, 176 - 8, 0 - 8, 0);
        g.setClip(0, 64 - 8, 8, 8);
        g.drawImage(borderTile, 0, 64 - 8 - 16, 0);
        g.setClip(176 - 8, 64 - 8, 8, 8);
        g.drawImage(borderTile, 176 - 8, 64 - 8 - 24, 0);

        int x, y;
        for (x = 8;x < 176 - 8;x += 8) {
            g.setClip(x, 64 - 8, 8, 8);
            g.drawImage(borderTile, x, 16, 0);
            g.setClip(x, 0, 8, 8);
            g.drawImage(borderTile, x, 0-32, 0);
        }

        for (y = 8;y < 64 - 8;y += 8) {
    	g.setClip(0, y, 8, 8);
    	g.drawImage(borderTile, 0, y - 8 - 40, 0);
    	g.setClip(176 - 8, y, 8, 8);
    	g.drawImage(borderTile, 176 - 8, y - 8 - 48, 0);
        }

        // hasImage selects gameOverImage, otherwise harryFaceImage. beginText passes !dialogDone
        // here.
        if (showText) {
            if (hasImage) {
            	g.setClip(8, 8 + 1, gameOverImage.getWidth(), gameOverImage.getHeight());
            	g.drawImage(gameOverImage, 8, 8, 0);
            } else {
            	g.setClip(8, 8 + 1, harryFaceImage.getWidth(), harryFaceImage.getHeight());
            	g.drawImage(harryFaceImage, 8, 8, 0);
            }
        }

        g.setColor(0xFFFFFF);
        g.setFont(Font.getFont(
        		Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL
        ));

        String textStart = dialogText.substring(startIndex);
        int length = textStart.length();
        byte lineCount;

        // estimate how many lines (1 to 3) the remaining text needs
        if (length >= hudMargin) {
    	    int spaceAt = 0;
    	    while (spaceAt < hudMargin) {
    	        spaceAt++;
    	        int previous = spaceAt;
    	        // 32 is the ASCII space.
    	        if ((spaceAt = textStart.indexOf(32, spaceAt)) > hudMargin || spaceAt == -1) {
    	            spaceAt = previous;
    	            break;
    	        }
    	    }
    	    if (length - spaceAt < hudMargin)
			lineCount = 2;
    	    else
    	    	lineCount = 3;
        } else {
    	    lineCount = 1;
	    }

        // Vertical centring is fixed only on the first page: 23 for one line, 14 for two, 6 for
        // three. Lines sit at hudPadding, +18 and +34.
        if (startIndex == 0) {
    	    if ((byte)lineCount == 1)
    		hudPadding = 23;
    	    else if ((byte)lineCount == 2)
    		hudPadding = 14;
    	    else
    		hudPadding = 6;
        }

		if (length < hudMargin) {
			if (textStart.startsWith(" ")) {
				textStart = textStart.substring(1, length);
			}
			g.setClip(hudWidth, 0, 176 - hudWidth, 64);
			g.setFont(Font.getFont(
					Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL
			));
			g.drawString(textStart, hudWidth, hudPadding, hudSpacing);
			System.gc();
			return -1;
		}

        // each line takes at most hudMargin characters
        int lastSpace = 0;
        // The loop body never breaks, so lastSpace always ends equal to hudMargin. Lines are cut
        // at a fixed character count, not at spaces.
        while (lastSpace < hudMargin) {
            lastSpace++;
            int previous = lastSpace;
            if (lastSpace > hudMargin || lastSpace == -1) {
                lastSpace = previous;
                break;
            }
        }
        String lineText = textStart.substring(0, lastSpace);

        // A leading space left over from the previous cut is dropped before drawing.
        if (lineText.startsWith(" ")) {
    	lineText = lineText.substring(1, lastSpace);
        }

        g.setClip(hudWidth, 0, 176 - hudWidth, 64);
        g.setFont(Font.getFont(
        		Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL
        ));
        g.drawString(lineText, hudWidth, hudPadding, hudSpacing);

        int next = startIndex + lastSpace;
        textStart = textStart.substring(lastSpace);

        if (textStart.length() < hudMargin) {
			if (textStart.startsWith(" ")) {
				textStart = textStart.substring(1, textStart.length());
			}
			g.setClip(hudWidth, 0, 176 - hudWidth, 64);
			g.setFont(Font.getFont(
					Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL
			));
			g.drawString(textStart, hudWidth, hudPadding + 18, hudSpacing);
			System.gc();
			return -1;
		}

        lastSpace = 0;
        while (lastSpace < hudMargin) {
            lastSpace++;
            int previous = lastSpace;
            if (lastSpace > hudMargin || lastSpace == -1) {
                lastSpace = previous;
                break;
            }
        }
        lineText = textStart.substring(0, lastSpace);

        if (lineText.startsWith(" ")) {
    	lineText = lineText.substring(1, lastSpace);
        }

		g.setClip(hudWidth, 0, 176 - hudWidth, 64);
		g.setFont(Font.getFont(
				Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL
		));
		g.drawString(lineText, hudWidth, hudPadding + 18, hudSpacing);

        next += lastSpace;
        textStart = textStart.substring(lastSpace);

		if (textStart.length() < hudMargin) {
			if (textStart.startsWith(" ")) {
				textStart = textStart.substring(1, textStart.length());
			}
			g.setClip(hudWidth, 0, 176 - hudWidth, 64);
			g.setFont(Font.getFont(
					Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL
			));
			g.drawString(textStart, hudWidth, hudPadding + 34, hudSpacing);
			System.gc();
			return -1;
		}

        lastSpace = 0;
        while (lastSpace < hudMargin) {
            lastSpace++;
            int previous = lastSpace;
            if (lastSpace > hudMargin || lastSpace == -1) {
                lastSpace = previous;
                break;
            }
        }
        lineText = textStart.substring(0, lastSpace);

        if (lineText.startsWith(" ")) {
    	lineText = lineText.substring(1, lastSpace);
        }

        g.setClip(hudWidth, 0, 176 - hudWidth, 64);
        g.setFont(Font.getFont(
        		Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL
        ));
        g.drawString(lineText, hudWidth, hudPadding + 34, hudSpacing);

        // Index three full lines past startIndex, for example startIndex + 24 when hudMargin is 8.
        return next + lastSpace;
    }

    private int beginText(int startIndex)
    {
		if (dialogText == "")
			return -1;
        // Marks that a text box is on screen and awaiting input.
        choicePending = true;
        return drawWrappedText(startIndex, true, !dialogDone);
    }

    private void reset()
    {
        active = true;
		choicePending = false;
        needsRedraw = true;
        paused = true;
	markCells(0, 8, 9, 3);
    }

    private void loadNextText()
    {
		// Shows the level's dialog, if any, and stops there. Otherwise it falls through to
		// resetting the grid and checking for level completion.
		if (TextData.levelDialogs[currentLevel] != -1 && isSolid(currentLevel)) {
			clearFlag(currentLevel, -1, -1);
			phase = 23;
			dialogText = TextData.dialogs[currentTheme][TextData.levelDialogs[currentLevel]];
			dialogDone = TextData.dialogFlags[currentTheme][TextData.levelDialogs[currentLevel]] != 0;
			dialogIndex = beginText(0);
			if (dialogText != "")
		    return;
		}
		resetGrid();
		checkLevelDone();
    }

    /**
     * Save layout: [0] difficulty + 1 (0 means no save), [1] theme, shorts at 2, 6 and 25, ints at
     * 10, 14 and 18, bytes at 4, 5, 8, 9, 22 to 24, 27 and 28. Then 219 cellFlags shorts from 29,
     * so dst needs at least 29 + 438 = 467 bytes. These offsets assume writeShort takes two bytes
     * and writeInt four.
     */
    public final void saveState(byte[] dst)
    {
    	dst[0] = (byte)(main.difficulty + 1);
    	dst[1] = currentTheme;

        game.writeShort(lastLevel, dst, 2);

        dst[4] = facing;
        dst[5] = jumpCount;

        game.writeShort(inventoryBits, dst, 6);

        dst[8] = carriedItems;
        dst[9] = bonus;

        game.writeInt(score3, dst, 10);
        game.writeInt(elapsedTime, dst, 14);
        game.writeInt(messageId, dst, 18);

    	dst[22] = jumpCharge;
    	dst[23] = bonusCounter;
		dst[24] = bonusCoins;
		game.writeShort(bonusGems, dst, 25);
		dst[28] = main.unusedFlag;
        dst[27] = difficulty2;

        for (int i = 0; i < 219; i++) {
            game.writeShort(this.cellFlags[i], dst, 29 + (i << 1));
        }
    }

    /**
     * Must mirror saveState's offsets exactly. A zero first byte means there is no save, and
     * nothing is changed.
     */
    public final void loadState(byte[] src)
    {
        if (src[0] == 0)
            return;

        currentTheme = src[1];
        lastLevel = game.readShort(src, 2);

		facing = src[4];
		jumpCount = src[5];

        inventoryBits = game.readShort(src, 6);

        carriedItems = src[8];
        bonus = src[9];

        score3 = game.readInt(src, 10);
        elapsedTime = game.readInt(src, 14);
        messageId = game.readInt(src, 18);

	jumpCharge = src[22];
	bonusCounter = src[23];
	bonusCoins = src[24];
	bonusGems = game.readShort(src, 25);
	main.unusedFlag = src[28];
	difficulty2 = main.lastMode = src[27];

        for (int i = 0; i < 219; i++) {
            cellFlags[i] = game.readShort(src, 29 + (i << 1));
        }

        // 1..3 map to difficulty 0..2. Only difficulty 1 also restores bankIndex. Any other value
        // leaves main.difficulty as it was.
        if (src[0] == 1)
    	main.difficulty = (byte)0;
        else if (src[0] == 2) {
    	main.difficulty = (byte)1;
    	game.levelScreen.bankIndex = main.unusedFlag;
        } else if (src[0] == 3)
    	main.difficulty = (byte)2;

        hasSavedState = true;

        // Restarts with the field difficulty, not the main.difficulty just restored.
        restartLevel(playerIndex, currentTheme, difficulty, score3);
    }

    private void onHealthDepleted()
    {
    	// Acts only once carriedItems has gone negative. It is clamped back to 0 before the
    	// game-over screen is set up.
    	if (carriedItems < 0) {
			carriedItems = 0;
    	    markCells(0, 0, 9, 11);

    	    needsRedraw = true;
    	    active = true;
    	    gameOver = true;
            showIntro();
    	    phase = 6;
    	    gameState = 0;
    	}
    }

}
