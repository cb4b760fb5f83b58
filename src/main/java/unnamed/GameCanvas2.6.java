package unnamed;

import ZalraTix.main;
import com.nokia.mid.ui.FullCanvas;

public final class GameCanvas2 extends FullCanvas implements Runnable
{
	public static short originX = -11;
	public static short originY = 18;
	public static byte cellWidth = 22;
	public static byte cellHeight = 18;
	/**
	 * Worked out once at class load (216 and 187). Later changes to originX or originY do not move
	 * these bounds.
	 */
	public static int baseY = originY + 198;
	public static int boundsRight = originX + 198;
	public static byte[] frameWidths = {22, 18, 22, 16, 22, 22, 22, 22, 22, 22};
	public static byte[] enabledFlags = {1, 1, 1, 1, 1, 1, 1, 0, 1, 0};
	public static byte[] clearFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public static byte[] activeFlags = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
	public static byte[] frameSteps = {2, 2, 2, 2, 2, 2, 2, 1, 2, 1};
	public static final byte[] barSizes = {3, 1, 3};
	public static final short[] timeLimits = {1500, 1000, 500};
	private byte[] cellTypes;
	private byte[] cellStates;
	private main game;
	private boolean needsRedraw;
	private short[] cellFlags;
	/**
	 * 190 banks of 9 rows by 11 columns, chosen through GameConfig.levelBank.
	 */
	private byte[][][] levelMaps = new byte[190][9][11];
	private short currentLevel = -1;
	private byte currentTheme = 0;
	private byte[][] grid;
	private short[] attackTimers;
	private short[] enemyY;
	private byte[] actorKind;
	private byte[] cellX;
	private byte[] cellY;
	private byte[] actorFrames;
	private byte[] actorTargetX;
	private byte[] actorTargetY;
	private byte[] unitFlags;
	private short[] pixelOffsetX;
	private short[] pixelOffsetY;
	private int[] actorPixelX;
	private int[] actorPixelY;
	private byte keyStage = 0;
	private byte healthLimit = 80;
	private byte playerIndex = (byte)(columnBase + bufferSizeB);
	private byte foundRow;
	private byte foundCol;
	private byte phase;
	private int animSpeed;
	private byte blockImageIndex = -1;
	public byte bankIndex = 0;
	
	public final void movePlayer()
	{
		// Input is taken only while the player sits exactly on a cell (both offsets have whole
		// part 0) and its frame is not 8.
		if((pixelOffsetX[playerIndex]>>8==0) && (pixelOffsetY[playerIndex]>>8 == 0) && (actorFrames[playerIndex]!=8))
		{
			// Nokia arrow key codes: -4 right, -3 left, -2 down, -1 up
			if(animSpeed==-4)
			{
				needsRedraw = true;
				// On a change of facing, timers reset, unitFlags becomes 3, and the player's
				// footprint is marked before any move is tried.
				if(actorFrames[playerIndex]!=2)
				{
					actorFrames[playerIndex] = 2;
					unitFlags[playerIndex] = 3;
					attackTimers[playerIndex] = enemyY[playerIndex] = 0;
					markCells(cellX[playerIndex]-clearFlags[actorKind[playerIndex]], cellY[playerIndex]-enabledFlags[actorKind[playerIndex]], activeFlags[actorKind[playerIndex]], frameSteps[actorKind[playerIndex]]);
				}
				// The bound keeps the neighbour index at most 8. If the cell can't be entered, the
				// player only turns and unitFlags becomes 2.
				if(actorTargetX[playerIndex]<8 && interactWithCell(playerIndex, actorTargetX[playerIndex]+1, actorTargetY[playerIndex], 5))
				{
					advanceMove(playerIndex, 5);
					return;
				}
				else
				{
					unitFlags[playerIndex] = 2;
					return;
				}
			}
			else if(animSpeed==-3)
			{
				needsRedraw = true;
				if(actorFrames[playerIndex]!=3)
				{
					actorFrames[playerIndex] = 3;
					unitFlags[playerIndex] = 3;
					attackTimers[playerIndex] = enemyY[playerIndex] = 0;
					markCells(cellX[playerIndex]-clearFlags[actorKind[playerIndex]], cellY[playerIndex]-enabledFlags[actorKind[playerIndex]], activeFlags[actorKind[playerIndex]], frameSteps[actorKind[playerIndex]]);
				}
				// Keeps the neighbour index at least 0.
				if(actorTargetX[playerIndex]>0 && interactWithCell(playerIndex, actorTargetX[playerIndex]-1, actorTargetY[playerIndex], 2))
				{
					advanceMove(playerIndex, 2);
					return;
				}
				else
				{
					unitFlags[playerIndex] = 2;
					return;
				}
			}
			else if(animSpeed==-2)
			{
				needsRedraw = true;
				if(actorFrames[playerIndex]!=1)
				{
					actorFrames[playerIndex] = 1;
					unitFlags[playerIndex] = 3;
					attackTimers[playerIndex] = enemyY[playerIndex] = 0;
					markCells(cellX[playerIndex]-clearFlags[actorKind[playerIndex]], cellY[playerIndex]-enabledFlags[actorKind[playerIndex]], activeFlags[actorKind[playerIndex]], frameSteps[actorKind[playerIndex]]);
				}
				// Keeps the neighbour index at most 10.
				if(actorTargetY[playerIndex]<10 && interactWithCell(playerIndex, actorTargetX[playerIndex], actorTargetY[playerIndex]+1, 6))
				{
					advanceMove(playerIndex, 6);
					return;
				}
				else
				{
					unitFlags[playerIndex] = 2;
					return;
				}
			}
			else if(animSpeed==-1)
			{
				needsRedraw = true;
				if(actorFrames[playerIndex]!=0)
				{
					actorFrames[playerIndex] = 0;
					unitFlags[playerIndex] = 3;
					attackTimers[playerIndex] = enemyY[playerIndex] = 0;
					markCells(cellX[playerIndex]-clearFlags[actorKind[playerIndex]], cellY[playerIndex]-enabledFlags[actorKind[playerIndex]], activeFlags[actorKind[playerIndex]], frameSteps[actorKind[playerIndex]]);
				}
				if(actorTargetY[playerIndex]>0 && interactWithCell(playerIndex, actorTargetX[playerIndex], actorTargetY[playerIndex]-1, 1))
				{
					advanceMove(playerIndex, 1);
					return;
				}
				else
				{
					unitFlags[playerIndex] = 2;
					return;
				}
			}
		}
	}
	
	/**
	 * Only levels with flag 0x20 are checked: every 95–98 tile of the stored map must show 99 in
	 * mapData. Otherwise markBoxes resets them and phase becomes 22 with keyStage 0. In every case
	 * the countdown returns to 80.
	 */
	private void checkLevelDone()
	{
		if((GameConfig.levelFlags[currentLevel]&0x20)>0)
		{
			byte matched = 0;
			byte total = 0;
			for(byte row=8; row>=0; row--)
			{
				for(byte col=10; col>=0; col--)
					if((levelMaps[GameConfig.levelBank[currentLevel]][row][col] == 95) || (levelMaps[GameConfig.levelBank[currentLevel]][row][col] == 96) || (levelMaps[GameConfig.levelBank[currentLevel]][row][col] == 97) || (levelMaps[GameConfig.levelBank[currentLevel]][row][col] == 98))
					{
						total++;
						if(mapData[row][col] == 99)
							matched++;
					}
			}
			if(matched<total)
			{
				markBoxes(currentLevel);
				keyStage = 0;
				phase = 22;
				healthLimit = 80;
				return;
			}
			else
			{
				healthLimit = 80;
				phase = 0;
				return;
			}
		}
		else
		{
			healthLimit = 80;
			phase = 0;
			return;
		}
	}
	
	/**
	 * Scans from row 8, column 10 backwards, so the match nearest the bottom right wins. It reads
	 * the stored levelMaps bank, not mapData.
	 */
	private boolean findTile(int level, int tile)
	{
		for(byte row=8; row>=0; row--)
		{
			for(byte col=10; col>=0; col--)
				if(levelMaps[GameConfig.levelBank[level]][row][col] == tile)
				{
					foundRow = row;
					foundCol = col;
					return true;
				}
		}
		return false;
	}
	
	/**
	 * Called once per tick while healthLimit counts down from 80. Nothing happens until 60. Then
	 * tiles 95, 96, 97 and 98 are found in turn, shown as 99 with tones 0–3 for 8 ticks each, and
	 * set back to 95. At 0 the count returns to 80 and phase to 0.
	 */
	private void stepTimer()
	{
		needsRedraw = true;
		healthLimit--;
		switch(healthLimit)
		{
			case 0:
			{
				mapData[foundRow][foundCol] = 95;
				grid[foundRow][foundCol] = 1;
				healthLimit = 80;
				phase = 0;
				return;
			}
			case 7:
			{
				mapData[foundRow][foundCol] = 99;
				game.playTone(3);
				grid[foundRow][foundCol] = 1;
				return;
			}
			case 15:
			{
				mapData[foundRow][foundCol] = 95;
				grid[foundRow][foundCol] = 1;
				return;
			}
			case 14:
			{
				if(findTile(currentLevel, 98))
				{
					mapData[foundRow][foundCol] = 95;
					grid[foundRow][foundCol] = 1;
					return;
				}
				else
				{
					healthLimit = 80;
					phase = 0;
					return;
				}
			}
			case 22:
			{
				mapData[foundRow][foundCol] = 99;
				game.playTone(2);
				grid[foundRow][foundCol] = 1;
				return;
			}
			case 30:
			{
				mapData[foundRow][foundCol] = 95;
				grid[foundRow][foundCol] = 1;
				return;
			}
			case 29:
			{
				if(findTile(currentLevel, 97))
				{
					mapData[foundRow][foundCol] = 95;
					grid[foundRow][foundCol] = 1;
					return;
				}
				else
				{
					healthLimit = 80;
					phase = 0;
					return;
				}
			}
			case 37:
			{
				mapData[foundRow][foundCol] = 99;
				game.playTone(1);
				grid[foundRow][foundCol] = 1;
				return;
			}
			case 45:
			{
				mapData[foundRow][foundCol] = 95;
				grid[foundRow][foundCol] = 1;
				return;
			}
			case 44:
			{
				if(findTile(currentLevel, 96))
				{
					mapData[foundRow][foundCol] = 95;
					grid[foundRow][foundCol] = 1;
					return;
				}
				else
				{
					healthLimit = 80;
					phase = 0;
					return;
				}
			}
			case 53:
			{
				mapData[foundRow][foundCol] = 99;
				game.playTone(0);
				grid[foundRow][foundCol] = 1;
				return;
			}
			// The cases that follow reuse foundRow/foundCol from this lookup. Any lookup that
			// finds no tile ends the whole sequence early.
			case 60:
			{
				if(findTile(currentLevel, 95))
				{
					mapData[foundRow][foundCol] = 95;
					grid[foundRow][foundCol] = 1;
					return;
				}
				else
				{
					healthLimit = 80;
					phase = 0;
					return;
				}
			}
		}
	}
	
	/**
	 * Tests bit 0 of the flag word. Theme kind 1 indexes it by levelBank[cell] instead of by the
	 * cell.
	 */
	private boolean isSolid(int cell)
	{
		if(GameConfig.themeKinds[currentTheme]==1)
		{
			if((cellFlags[GameConfig.levelBank[cell]]&(1<<0))>0)
				return true;
		}
		else if((cellFlags[cell]&(1<<0))>0)
			return true;
		return false;
	}
	
	private boolean testFlag(int level, int maxRow, int maxCol)
	{
		// The bit index starts at -1 when levelIndex is -1, else at 0. It goes up once per counted
		// tile, scanning from row 8, column 10 backwards. clearFlag and checkWin count the same
		// tiles in the same order, so their indices agree.
		int bit = (GameConfig.levelIndex[level]!=-1?0:0xffffffff);
		byte tile;
		if(maxRow!=-1 || maxCol!=-1)
		{
			for(int row=8; row>=0; row--)
			{
				for(int col=10; col>=0; col--)
				{
					// Bytes are signed, so 0xffffff9d..0xffffffa6 means -99..-90. Those tiles are
					// swapped for a bankTable entry of the current bankIndex, e.g. -99 reads index
					// 0 and -90 reads index 9.
					if(((tile=levelMaps[GameConfig.levelBank[level]][row][col])>=0xffffff9d) && (tile<=0xffffffa6))
						tile = (byte)(GameConfig.bankTable[(int)bankIndex][(int)(tile-0xffffff9d)]);
					// Counts only tiles at or after (maxRow, maxCol) in this reverse scan. With a
					// start of -1, the counted tile nearest row 8, column 10 gets bit 0. When both
					// limits are -1 there is no scan and the start value is used.
					if((((row>maxRow) || ((row==maxRow) && (col>=maxCol)))) && (((tile>=110) && (tile<=120) || ((tile>=0xffffff98) && (tile<=0xffffff9c))) || ((tile>=40) && (tile<=45) || (tile==47) || ((tile>=95) && (tile<=98)) || (tile==104) || ((tile>=0xffffffb1) && (tile<=0xffffffbc)) || (tile==0xffffffbd))))
						bit++;
				}
			}
		}
		// Theme kind 1 keeps the flag word per bank (levelBank[level]), other themes per level.
		if(GameConfig.themeKinds[currentTheme]==1)
		{
			if((cellFlags[GameConfig.levelBank[level]]&(1<<bit))>0)
				return true;
			else
				return false;
		}
		else
		{
			if((cellFlags[level]&(1<<bit))>0)
				return true;
			else
				return false;
		}
	}
	
	private void clearFlag(int level, int maxRow, int maxCol)
	{
		int bit = (GameConfig.levelIndex[level]!=-1?0:0xffffffff);
		byte tile;
		if(maxRow!=-1 || maxCol!=-1)
		{
			for(int row=8; row>=0; row--)
			{
				for(int col=10; col>=0; col--)
				{
					if(((tile=levelMaps[GameConfig.levelBank[level]][row][col])>=0xffffff9d) && (tile<=0xffffffa6))
						tile = (byte)(GameConfig.bankTable[(int)bankIndex][(int)(tile-0xffffff9d)]);
					if((((row>maxRow) || ((row==maxRow) && (col>=maxCol)))) && (((tile>=110) && (tile<=120) || ((tile>=0xffffff98) && (tile<=0xffffff9c))) || ((tile>=40) && (tile<=45) || (tile==47) || ((tile>=95) && (tile<=98)) || (tile==104) || ((tile>=0xffffffb1) && (tile<=0xffffffbc)) || (tile==0xffffffbd))))
						bit++;
				}
			}
		}
		if(GameConfig.themeKinds[currentTheme]==1)
			cellFlags[GameConfig.levelBank[level]] = (short)(cellFlags[GameConfig.levelBank[level]]&(~(1<<bit)));
		else
			cellFlags[level] = (short)(cellFlags[level]&(~(1<<bit)));
	}
	
	private void checkWin(short level)
	{
		int bit = (GameConfig.levelIndex[level]!=-1?0:0xffffffff);
		int total = 0;
		int unsolved = 0;
		int unused = 0;
		short flags;
		if(GameConfig.themeKinds[currentTheme]==1)
			flags = cellFlags[GameConfig.levelBank[level]];
		else
			flags = cellFlags[level];
		byte tile;
		for(int row=8; row>=0; row--)
		{
			for(int col=10; col>=0; col--)
			{
				if(((tile=levelMaps[GameConfig.levelBank[level]][row][col])>=0xffffff9d) && (tile<=0xffffffa6))
					tile = (byte)(GameConfig.bankTable[(int)bankIndex][(int)(tile-0xffffff9d)]);
				if(((tile>=110) && (tile<=120) || ((tile>=0xffffff98) && (tile<=0xffffff9c))) || ((tile>=40) && (tile<=45) || (tile==47) || ((tile>=95) && (tile<=98)) || (tile==104) || ((tile>=0xffffffb1) && (tile<=0xffffffbc)) || (tile==0xffffffbd)))
				{
					bit++;
					if((tile>=95) && (tile<=98))
					{
						total++;
						if((flags&(1<<bit))==0)
							unsolved++;
					}
				}
			}
		}
		// Holds when no 95–98 tile has its flag bit set, which is also true when the level has
		// none.
		if(total==unsolved)
		{
			game.playTrack(2, false);
			for(int row=8; row>=0; row--)
			{
				for(int col=10; col>=0; col--)
				{
					// Tiles 40 and 47 also get their flag bit cleared. The tile written back is 7
					// when blockImageIndex is 2, else 0.
					if(mapData[row][col]==40)
					{
						clearFlag(level, row, col);
						if(blockImageIndex==2)
							mapData[row][col] = 7;
						else
							mapData[row][col] = 0;
						grid[row][col] = 1;
						needsRedraw = true;
					}
					else if(mapData[row][col]==47)
					{
						clearFlag(level, row, col);
						if(blockImageIndex==2)
							mapData[row][col] = 7;
						else
							mapData[row][col] = 0;
						grid[row][col] = 1;
						needsRedraw = true;
					}
					else if(mapData[row][col]==46)
					{
						mapData[row][col] = 22;
						grid[row][col] = 1;
						needsRedraw = true;
					}
				}
			}
		}
		else if((GameConfig.levelFlags[currentLevel]&0x20)==0)
			game.playTrack(1, false);
	}
	
	/**
	 * Sets the flag bit of every 95–98 tile and resets that map cell to 95. The word is built
	 * locally and stored once.
	 */
	private void markBoxes(short level)
	{
		int bit = (GameConfig.levelIndex[level]!=-1?0:0xffffffff);
		int boxCount = 0;
		short flags;
		if(GameConfig.themeKinds[currentTheme]==1)
			flags = cellFlags[GameConfig.levelBank[level]];
		else
			flags = cellFlags[level];
		byte tile;
		for(int row=8; row>=0; row--)
		{
			for(int col=10; col>=0; col--)
			{
				if(((tile=levelMaps[GameConfig.levelBank[level]][row][col])>=0xffffff9d) && (tile<=0xffffffa6))
					tile = (byte)(GameConfig.bankTable[(int)bankIndex][(int)(tile-0xffffff9d)]);
				if((((tile>=110) && (tile<=120) || ((tile>=0xffffff98) && (tile<=0xffffff9c))) || ((tile>=40) && (tile<=45) || ((tile>=95) && (tile<=98)) || (tile==104) || ((tile>=0xffffffb1) && (tile<=0xffffffbc)) || (tile==0xffffffbd))))
				{
					bit++;
					if((tile>=95) && (tile<=98))
					{
						flags = (short)(flags|(1<<bit));
						mapData[row][col] = 95;
						grid[row][col] = 1;
					}
				}
			}
		}
		if(GameConfig.themeKinds[currentTheme]==1)
			cellFlags[GameConfig.levelBank[level]] = flags;
		else
			cellFlags[level] = flags;
		game.playTrack(2, false);
	}
	
	private void updatePosition(int actor)
	{
		needsRedraw = true;
		int pixelX = actorPixelX[actor]>>8;
		int pixelY = actorPixelY[actor]>>8;
		// Positions are 8.8 fixed point. Example: x = 55 px gives (55+11)/22 = cell 3, remainder
		// 0; y = 54 px gives (54-18)/18 = cell 2.
		cellX[actor] = (byte)(((actorPixelX[actor]>>8)-originX)/cellWidth);
		cellY[actor] = (byte)(((actorPixelY[actor]>>8)-originY)/cellHeight);
		// The remainder inside the cell, kept in 8.8 form. A nonzero whole part means the actor
		// straddles two cells.
		pixelOffsetX[actor] = (short)((((actorPixelX[actor]>>8)-originX)%cellWidth)<<8);
		pixelOffsetY[actor] = (short)((((actorPixelY[actor]>>8)-originY)%cellHeight)<<8);
		// Outside 0 < x < 187 and -32 < y < 216 the actor is dropped. Returning here matters:
		// markCells below indexes tables by actorKind, and -1 would be out of range.
		if((pixelX<=0) || (pixelX>=boundsRight) || (pixelY<=-32) || (pixelY>=baseY))
		{
			actorKind[actor] = -1;
			return;
		}
		else
		{
			// Widens the marked area by one cell on each axis where the actor is between cells.
			markCells(cellX[actor]-clearFlags[actorKind[actor]], cellY[actor]-enabledFlags[actorKind[actor]], activeFlags[actorKind[actor]]+(pixelOffsetX[actor]>>8 == 0 ? 0:1), frameSteps[actorKind[actor]]+(pixelOffsetY[actor]>>8 == 0 ? 0:1));
			return;
		}
	}
}
