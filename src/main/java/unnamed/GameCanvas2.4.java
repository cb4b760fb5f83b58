package unnamed;
import com.nokia.mid.ui.FullCanvas;

/**
 * Drives a 9-row by 11-column board; the first map index is the row and is stored in cellX, the
 * second is the column and is stored in cellY.
 */
public final class GameCanvas2 extends FullCanvas implements Runnable
{

	public static short originX = -11;
	
	public static byte cellWidth = 22;		
	public static byte[] DIFFICULTY = { 1, 1, 1, 1, 1, 1, 1, 0, 1, 0 },
								TIME_ENABLE = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
								SHAD_POS_Y_LINE = { -14, -8, -5, -2, -5, -14, -14, 0, -14, 0 };												
							
	public final static byte[] HEIGHT_LEVEL = { 3, 1, 3 },														
							ROW_LINE_TIME = { 2, 1, 8 };
							
	/**
	 * Countdown start per difficulty2: 0 gives 1500, 1 gives 1000, 2 gives 500, so difficulty2
	 * must stay within 0..2.
	 */
	public final static short[] ELAPSED = { 1500, 1000, 500 };	
	
	private byte[] cellTypes, cellStates, cellOwners;
	private Board board = new Board();
	private boolean needsRedraw;
	private short[] cellFlags;
	private byte[][] cellKinds2;
	private byte[][][] levelMaps = new byte[190][9][11];
	private short currentLevel = -1, currentTile = -1, cursorIndex = -1, lastLevel = -1;
	private byte currentTheme = 0, facing = -1, jumpCount = -1, mode, animPhase, baseCount = 4, playerIndex = (byte)(columnBase + bufferSizeB), actorCount = 10,
							phase, moveType = 0;
	
	private short[] attackTimers;
	private short[] enemyY;
	private short[] enemyState;
	private byte[] actorKind, cellX, cellY, actorFrames, actorTargetX, actorTargetY,
									unitFlags, entityTimers, animFrame2, actionTimers, actorPauseTimer,
									backupKinds, backupFlags, backupLives;

	private short elapsed;
	private byte[] enemyKinds, effectKinds;

	private short lastTile = originX, countdown = originY;
	
	private int animSpeed;
	private boolean hasInteracted = false;
	private byte[] cellColumns, spawnCells, cellLevels, cellKinds;
	private short[] displayY;
	private short[] pixelOffsetX, pixelOffsetY, entityVelX, entityVelY;	
										
	private byte[] actorStunTimer, actorBlink;
	private byte blockImageIndex = -1, baseTileKind = -1;	
	public byte bankIndex = 0;

	
	private byte difficulty2 = 0;

	/**
	 * Rebuilds layoutA (tiles), layoutB (items) and the spawn tables from the map of the given
	 * level. Callers must set blockImageIndex first, because it picks the filler tile for hidden
	 * cells.
	 */
	private void setupBoard(int level)
    {
		// Counts conditional tiles. The first one tests bit 1 of flags when tileFlags has an entry
		// for this level, and bit 0 when it holds -1.
		int difficulty = GameConfig.tileFlags[level] != -1 ? 0 : -1, angle = 0;
		hasInteracted = false;
		
		// When themeSwitch is set for the current theme, the visibility bits are looked up by map
		// index instead of level number.
		short flags = (GameConfig.themeSwitch[currentTheme] == 1 ? cellFlags[(int)GameConfig.levelIndexes[level]] : cellFlags[level]);
					
		markCells(0, 0, 9, 11);
		for(int i = 15; i >= 0; i--) effectKinds[i] = -1;	
		board.clear();
		for(int i = actorCount-1; i >= 0; i--) enemyKinds[i] = -1;	
		for(int i = 19; i >= 0; i--) cellKinds[i] = -1;	
		for(int i = 10; i >= 0; i--) cellOwners[i] = -1;	
		
		if((GameConfig.levelFlags[level] & 64) > 0) 
        { 
			mode = 1; markCells(0, 0, 9, 11);
			for(int i = 0; i < 9; i++) for(int j = 0; j < 11; j++)
                    cellKinds2[i][j] = 0;
			
		} 
        else 
        { 
			mode = 0; markBar(0, 0, 9, 11, false, false); 
		}
		
		// difficulty2 indexes ELAPSED directly, so a value outside 0..2 throws.
		elapsed = ELAPSED[(int)difficulty2]; 	
		
		for(int i = 8; i >= 0; i--)
        {
			for(int j = 10; j >= 0; j--)
            {
				byte[] rowA = layoutA[i]; byte[] rowB = layoutB[i];				
				rowA[j] = rowB[j] = 0;
            }
        }
	
		// translate the level map into the board layers and the spawn tables
		for(int row = 8; row >= 0; row--)
        {
			for(int col = 10; col >= 0; col--)
            {	
				byte tile;
				if(((tile = levelMaps[(int)GameConfig.levelIndexes[level]][row][col]) >= -99 && tile <= -90))
				{
					// Codes -99..-90 are bank-dependent and resolve through tileTable at offset
					// 0..9. For example, -95 reads entry 4 of the current bank.
					tile = GameConfig.tileTable[(int)bankIndex][tile-(-99)];
				}
				
				if((tile >= 40 && tile <= 45))
                {
					difficulty++;
					if((flags & (1 << difficulty)) > 0)
                    { 
                        layoutA[row][col] = tile;
                    } 
                    else 
                    { 
                        if(blockImageIndex == 2) 
                        {                        
                            layoutA[row][col] = 7;
                        } 
                        else 
                        {
                            layoutA[row][col] = 0;
                        }                        
                    }
					
				} 
                else if(tile == 47)
				{
					difficulty++;
					if( (flags & (1 << difficulty)) > 0)
					{						
						layoutA[row][col] = tile;
					}
					else
					{
						if(blockImageIndex == 2) 
						{ 
							layoutA[row][col] = 7;
						} 
						else 
						{
							layoutA[row][col] = 0;
						} 
						
						// If the left neighbour is 46, it becomes 22 and col stays decremented.
						// The loop's col-- then skips that cell, so it is not overwritten from the
						// map. Otherwise col is restored.
						if(col > 0)
						{
							col = col - 1;
							tile = levelMaps[(int)GameConfig.levelIndexes[level]][row][col];
							if(tile == 47)
							{
								col = col + 1;
							}
							else
							{
								if (tile == 46) 
								{ 
									layoutA[row][col] = 22; 	
								} 
								else
								{ 
									col = col + 1; 
								}
							}
						}
					}
                    
				} 
				else if(tile >= 95 && tile <= 98)
				{
					// Any tile in 95..98 marks the level, even when its bit hides it. A shown tile
					// is stored as 95 and a hidden one as 99.
					hasInteracted = true;
					difficulty++;
					if( (flags & (1 << difficulty)) > 0)
					{	
						layoutA[row][col] = 95;
					}
					else
					{
						layoutA[row][col] = 99;
					}
				}
				else if(tile == (-128) || tile == (-124)  || tile == (-120) || tile == (-116))
				{
					// These four kinds fill spawn slots from index 0 upward. When all 20 are
					// taken, the spawn is dropped but the board cell is still written.
					int i = 0;
					while(i < 20){
						if(cellKinds[i] == -1)
						{
							cellKinds[i] = 100;
							cellColumns[i] = (byte)row;
							spawnCells[i] = (byte)col;
							// The four variants of a kind differ by multiples of 4, so the level
							// runs 2..5. For example, -128 gives 0/4+2 = 2 and -116 gives 12/4+2 =
							// 5.
							cellLevels[i] = (byte)(((int)tile-(-128))/4+2);
							displayY[i] = (short)computeOffset(cellLevels[i]);
							
							break;
						}
						else
						{
							i = i + 1;
						}
					}
					layoutA[row][col] = 100; 
				}
				else if(tile == (-127)  || tile == (-123) || tile == (-119) || tile == (-115))
				{
					int i = 0;
					while(i < 20){
						if(cellKinds[i] == -1)
						{
							cellKinds[i] = 101;
							cellColumns[i] = (byte)row;
							spawnCells[i] = (byte)col;
							cellLevels[i] = (byte)(((int)tile-(-128))/4+2);
							displayY[i] = (short)computeOffset(cellLevels[i]);
							
							break;
						}
						else
						{
							i = i + 1;
						}
					}
					layoutA[row][col] = 101; 
				}
				else if(tile == (-126) || tile == (-122) || tile == (-118) || tile == (-114))
				{
					int i = 0;
					while(i < 20){
						if(cellKinds[i] == -1)
						{
							cellKinds[i] = 99;
							cellColumns[i] = (byte)row;
							spawnCells[i] = (byte)col;
							cellLevels[i] = (byte)(((int)tile-(-128))/4+2);
							displayY[i] = (short)computeOffset(cellLevels[i]);
							
							break;
						}
						else
						{
							i = i + 1;
						}
					}
					layoutA[row][col] = 102; 
				}
				else if(tile == (-125)  || tile == (-121) || tile == (-117) || tile == (-113))
				{
					int i = 0;
					while(i < 20){
						if(cellKinds[i] == -1)
						{
							cellKinds[i] = 102;
							cellColumns[i] = (byte)row;
							spawnCells[i] = (byte)col;
							cellLevels[i] = (byte)(((int)tile-(-128))/4+2);
							displayY[i] = (short)computeOffset(cellLevels[i]);	
							break;
						}
						else
						{
							i = i + 1;
						}
					}
					layoutA[row][col] = 103; 
				}	
				else if(tile == 125)
				{			
					if(blockImageIndex == 2) 
					{ 
						layoutA[row][col] = 7;
					} 
					else 
					{
						layoutA[row][col] = 0;
					} 
				}
				else if(tile == 126)
				{
					// Tiles 126 and 89..94 fill spawn slots from index 19 downward, meeting the
					// slots filled from 0 upward.
					int i = 19;
					while(i >= 0){
						if(cellKinds[i] == -1)
						{
							cellKinds[i] = (byte) ((blockImageIndex == 5 ? 3 : (blockImageIndex == 4 ? 2 : 0)));
							cellColumns[i] = (byte)row;
							spawnCells[i] = (byte)col;
							cellLevels[i] = 0;
							displayY[i] = 3;						
							break;
						}
						else
						{
							i = i - 1;
						}
					}
					layoutA[row][col] = 0; 
				}
				else if(tile >= 89 && tile <= 94)
				{
					
					int i = 19;
					while(i >= 0)
					{
				
						if(cellKinds[i] == -1)
						{
							cellKinds[i] = 103;
							cellColumns[i] = (byte)row;
							spawnCells[i] = (byte)col;
							// The level is the offset into 89..94, so it is 0..5.
							cellLevels[i] = (byte)(tile - 89);
							displayY[i] = 30;				
							break;
						}
						else
						{
							i = i - 1;
						}
					}
					
					layoutA[row][col] = tile; 
				}
				else if(tile == (-112) || tile == (-110) || tile == (-108) || tile == (-106))
				{		
					layoutA[row][col] = 107;
				}
				else if(tile == (-107) || tile == (-105 ) || tile == -111 || tile == -109)
				{		
					layoutA[row][col] = 108;
				}
				else if(tile == 104)
				{
					difficulty++;
					if( (flags & (1 << difficulty)) > 0)
                    { 
                        layoutA[row][col] = tile; 
                    } 
                    else 
                    {
						layoutA[row][col] = 9;
						// As with tile 47, col stays decremented after writing 22, so the next
						// iteration does not overwrite the neighbour.
						if(col > 0)
						{
							col--;
							tile = levelMaps[(int)GameConfig.levelIndexes[level]][row][col];
							if(tile == 10 || tile == 15 || tile == 21 || tile == 30 || tile == 31)
							{ 
								layoutA[row][col] = 22; 
							} 
							else
							{ 
								col++; 
							}
						}						
					}
				} 
				else if((tile >= 110 && tile <= 120) || (tile >= -104 && tile <= -100) || tile == -67) 
                {
					// Item tiles go to layoutB only when their bit is set. The base cell is always
					// blanked, or becomes 3 in image set 2.
					difficulty++;
					
					if( (flags & (1 << difficulty)) > 0)
                    { 
                        layoutB[row][col] = tile; 
                    }					
					if(blockImageIndex == 2) 
                    { 
						layoutA[row][col] = 3;
					} 
					else 
                    { 
                        layoutA[row][col] = 0; 
					}
					
				} 				
				else if(tile == 127 || tile == 109) 
				{
					// Up to 11 of these are recorded, filling from index 10 down. Any extra ones
					// are ignored.
					for(int i = 10; i >= 0; i--) 
                    {                        
						if(cellOwners[i] == -1) 
                        { 
                            cellOwners[i] = tile; 
							cellTypes[i] = (byte)row; 
                            cellStates[i] = (byte)col; 
							break; 
                        }
                    }
					layoutA[row][col] = 0; 
                }
                else if(tile >= -89 && tile <= -80) 
                {
					layoutA[row][col] = 0; 					
				}
                else if(tile >= -79 && tile <= -68)
                {
					// Codes -79..-68 use up a flag bit without placing anything, which shifts the
					// bits of later tiles. Codes -89..-80 do not.
					difficulty++;				
					layoutA[row][col] = 0;					
				} 
				else 
                {
					layoutA[row][col] = tile; 					
				}
				// map the item layer to its effect kind
				switch(layoutB[row][col])
				{
					case -67:addEffect(row,col,16);break;
					case -100:addEffect(row,col,15);break;
					case -101:addEffect(row,col,14);break;
					case -102:addEffect(row,col,13);break;
					case -103:addEffect(row,col,12);break;
					case -104:addEffect(row,col,11);break;
					case 110: addEffect(row,col,0);break;
					case 111: addEffect(row,col,1);break;
					case 112: addEffect(row,col,2);break;
					case 113: addEffect(row,col,3);break;
					case 114: addEffect(row,col,4);break;
					case 115: addEffect(row,col,5);break;
					case 116: addEffect(row,col,6);break;
					case 117: addEffect(row,col,7);break;
					case 118: addEffect(row,col,8);break;
					case 119: addEffect(row,col,9);break;
					case 120: addEffect(row,col,10);break;
					case 0: break;
					default:
						layoutA[row][col] = 0; break;
				}
			}
				
        }

		
	}

    /**
     * Moves 0..3 pick exit slot 0..3 of the current level and the edge to enter from next: 6 means
     * column 10, 1 column 0, 2 row 0 and 5 row 8. A missing exit (-1) leaves the level unchanged.
     */
    private void chooseMove(int move)
    {
		int tile;

		switch(move)
		{
			case 0:
                moveType = 6; currentTile = GameConfig.levelTiles[(int)currentLevel][0]; break;
			case 1:
                moveType = 1; currentTile = GameConfig.levelTiles[(int)currentLevel][1]; break;
			case 2: 
                moveType = 2; currentTile = GameConfig.levelTiles[(int)currentLevel][2]; break;
			case 3: 
                moveType = 5; currentTile = GameConfig.levelTiles[(int)currentLevel][3]; break;
		}				
		if(currentTile == -1) return;	

		if(phase == 21) 
        { 
            animPhase = 1; 
        } 
        else 
        { 
            animPhase = 120; 
        }
		
		// returning to the previous level swaps the saved actors back in
		if(cursorIndex == currentTile)
        {			
	
			for(int i = baseCount; i >= 0; i--)
			{
				byte temp = backupKinds[i];				
				if(actorKind[i] == -2) {actorKind[i] = -1;}
			
				backupKinds[i] = actorKind[i] ;
				actorKind[i] = temp;
				
				temp = backupFlags[i];					
				backupFlags[i] = cellX[i];					
				cellX[i] = actorTargetX[i] = temp;
				
				temp = backupLives[i];
				backupLives[i] = cellY[i];
				cellY[i] = actorTargetY[i] = temp;
				
				actorStunTimer[i] = 1;
				enemyY[i] = attackTimers[i] = 0;
				actorFrames[i] = 1;				
				pixelOffsetX[i] = entityVelX[i] = 256;
				pixelOffsetY[i] = entityVelY[i] = 0;
				animFrame2[i] = entityTimers[i] = actionTimers[i] = 0;
				actorBlink[i] = 0;
				enemyState[i] = 0;				
				actorPauseTimer[i] = 0;
			}
		}
		else
        {
		    // Otherwise the live actors are saved and cleared. Indices run from baseCount down to
		    // 0 inclusive.
		    for(int i = baseCount; i >= 0; i--)
			{
				backupKinds[i] = actorKind[i];
				actorKind[i] = -1;

				backupFlags[i] = cellX[i];
				backupLives[i] = cellY[i];
			}		
		}

		// This must be assigned before currentLevel is overwritten. cursorIndex then holds the
		// previous level, which the swap test and findTarget both rely on.
		cursorIndex = currentLevel;
		currentLevel = currentTile;		
		
		for(int i = 19; i >= 0; i--) cellKinds[i] = -1;	
		
		baseTileKind = GameConfig.spriteSizes[(int)currentTile];

       	
		// Phase 21 arrives through a passage tile, so the player is placed by findTarget instead
		// of at the map edge.
		if(phase != 21) 
        {             
            phase = 19;                
            prepareTurn();
        } 
        else 
        { 
			findTarget();  
		}		
	}
    	
    private void prepareTurn()
    {
       // Must be set before setupBoard, which reads it to choose filler tiles.
       blockImageIndex = baseTileKind;
	
	   setupBoard((int) currentLevel);
	   countdown = 5;
	   switch(moveType)
	   {
			// Only the coordinate crossing the edge is reset; the other coordinate is kept from
			// the previous level.
			case 1:
			{
	            pixelOffsetY[playerIndex] = pixelOffsetX[playerIndex] = 0;
		
	            cellY[playerIndex] = actorTargetY[playerIndex] = 0;
	
	            facing = cellX[playerIndex]; 
	            jumpCount = 0;
	        }			
			break;
			
			case 2:
			{   
				pixelOffsetY[playerIndex] = pixelOffsetX[playerIndex] = 0;
	
	            cellX[playerIndex] = actorTargetX[playerIndex] = 0;
	
	            facing = cellX[playerIndex]; 
	            jumpCount = cellY[playerIndex];	
	            
			}
			break;
			
			case 5:
			{
				pixelOffsetY[playerIndex] = pixelOffsetX[playerIndex] = 0;
		
	            cellX[playerIndex] = actorTargetX[playerIndex] = 8;
	
	            facing = cellX[playerIndex]; 
	            jumpCount = cellY[playerIndex];	        	    			
			}
			break;
			
			case 6:
			{
	            pixelOffsetY[playerIndex] = pixelOffsetX[playerIndex] = 0; 

	            cellY[playerIndex] = actorTargetY[playerIndex] = 10;
	
	            facing = cellX[playerIndex]; 
	            jumpCount = cellY[playerIndex];	
	        	        				
			}
			break;
		}
    }

    /**
     * Moves the player back with a temporary negative speed chosen by moveType, then restores the
     * previous speed.
     */
    private void retreat()
    {
		int oldAnimSpeed = animSpeed;

		needsRedraw = true;
		lastLevel = currentLevel;

		switch(moveType)
		{
			case 1: animSpeed = -2; break;
			case 6: animSpeed = -1; break;				
			case 5: animSpeed = -3; break;
			case 2: animSpeed = -4; break;
		}

		movePlayer();

		animSpeed = oldAnimSpeed;

		collectItem((int)playerIndex);
		loadNextText();

	}

    private void findTarget()
    {
		int row, col;
		boolean findEnd;
		// Reads the tile under the player in the previous level (cursorIndex) before the board is
		// rebuilt.
		lastTile = levelMaps[(int)GameConfig.levelIndexes[(int)cursorIndex]][cellX[playerIndex]][cellY[playerIndex]];
		findEnd = false;

        blockImageIndex = baseTileKind;

       setupBoard((int) currentLevel);	   
       countdown = 5;

      // place the player on the matching passage tile of the new level
      switch(lastTile)
      {
		case(-112):
		case(-111):
			for(col = 10; col >= 0 && !findEnd; col--)
			{
				if(levelMaps[(int)GameConfig.levelIndexes[(int)currentLevel]][cellX[playerIndex]][col] == -110 || levelMaps[(int)GameConfig.levelIndexes[(int)currentLevel]][cellX[playerIndex]][col] == -109 )
				{
					pixelOffsetY[playerIndex] = pixelOffsetX[playerIndex] = 0;
	
					cellX[playerIndex] = actorTargetX[playerIndex] = cellX[playerIndex];
					cellY[playerIndex] = actorTargetY[playerIndex] = (byte)col;				
	
					findEnd = true;
				}
			}

			for(row = 8; row >= 0 && !findEnd; row--)
			{
				for(col = 10; col >= 0 && !findEnd; col--)
				{
					if(levelMaps[(int)GameConfig.levelIndexes[(int)currentLevel]][row][col] == -110 || levelMaps[(int)GameConfig.levelIndexes[(int)currentLevel]][row][col] == -109 )
					{
						pixelOffsetY[playerIndex] = pixelOffsetX[playerIndex] = 0;
	
						cellX[playerIndex] = actorTargetX[playerIndex] = (byte)row;
						cellY[playerIndex] = actorTargetY[playerIndex] = (byte)col;				
	
						findEnd = true;
					}
				}
			}
		break;
	  case(-110):
	  case(-109):
	      for(col = 10; col >= 0 && !findEnd; col--)
	      {
	          if(levelMaps[(int)GameConfig.levelIndexes[(int)currentLevel]][cellX[playerIndex]][col] == -112 || levelMaps[(int)GameConfig.levelIndexes[(int)currentLevel]][cellX[playerIndex]][col] == -111 )
	          {
				  pixelOffsetY[playerIndex] = pixelOffsetX[playerIndex] = 0;
		
				  cellX[playerIndex] = actorTargetX[playerIndex] = cellX[playerIndex];
				  cellY[playerIndex] = actorTargetY[playerIndex] = (byte)col;						
				  findEnd = true;
	          }
	      }
		  
		  for(row = 8; row >= 0 && !findEnd; row--)
          {
              for(col = 10; col >= 0 && !findEnd; col--)
              {
	               if(levelMaps[(int)GameConfig.levelIndexes[(int)currentLevel]][row][col] == -112 || levelMaps[(int)GameConfig.levelIndexes[(int)currentLevel]][row][col] == -111 )
	               {
						pixelOffsetY[playerIndex] = pixelOffsetX[playerIndex] = 0;
		
						cellX[playerIndex] = actorTargetX[playerIndex] = (byte)row;
						cellY[playerIndex] = actorTargetY[playerIndex] = (byte)col;
						
						findEnd = true;
	               }
              }
          }
	  break;
			  
	  case(-108):
	  case(-107):
	      for(row = 8; row >= 0 && !findEnd; row--)
	      {
	          if(levelMaps[(int)GameConfig.levelIndexes[(int)currentLevel]][row][cellY[playerIndex]] == -106 || levelMaps[(int)GameConfig.levelIndexes[(int)currentLevel]][row][cellY[playerIndex]] == -105 )
	          {
				  pixelOffsetY[playerIndex] = pixelOffsetX[playerIndex] = 0;
		
				  cellX[playerIndex] = actorTargetX[playerIndex] = (byte)row;
				  cellY[playerIndex] = actorTargetY[playerIndex] = cellY[playerIndex];
				  
				  findEnd = true;
	          }
	      }
	      
	      for(row = 8; row >= 0 && !findEnd; row--)
          {
              for(col = 10; col >= 0 && !findEnd; col--)
              {
	              if(levelMaps[(int)GameConfig.levelIndexes[(int)currentLevel]][row][col] == -106 || levelMaps[(int)GameConfig.levelIndexes[(int)currentLevel]][row][col] == -105 )
	              {
						pixelOffsetY[playerIndex] = pixelOffsetX[playerIndex] = 0;
			
						cellX[playerIndex] = actorTargetX[playerIndex] = (byte)row;
						cellY[playerIndex] = actorTargetY[playerIndex] = (byte)col;
					 
						findEnd = true;
	              }
              }
          }
	  break;
			  
	  case(-106):
	  case(-105):
	      for(row = 8; row >= 0 && !findEnd; row--)
	      {
	          if(levelMaps[(int)GameConfig.levelIndexes[(int)currentLevel]][row][cellY[playerIndex]] == -108 || levelMaps[(int)GameConfig.levelIndexes[(int)currentLevel]][row][cellY[playerIndex]] == -107)
	          {
				  pixelOffsetY[playerIndex] = pixelOffsetX[playerIndex] = 0;
		
				  cellX[playerIndex] = actorTargetX[playerIndex] = (byte)row;
				  cellY[playerIndex] = actorTargetY[playerIndex] = cellY[playerIndex];
				 
				  findEnd = true;
	          }
	      }
	      
	      for(row = 8; row >= 0 && !findEnd; row--)
          {
			  for(col = 10; col >= 0 && !findEnd; col--)
			  {
				  if(levelMaps[(int)GameConfig.levelIndexes[(int)currentLevel]][row][col] == -108 || levelMaps[(int)GameConfig.levelIndexes[(int)currentLevel]][row][col] == -107)	               
				  {
					  pixelOffsetY[playerIndex] = pixelOffsetX[playerIndex] = 0;
			
					  cellX[playerIndex] = actorTargetX[playerIndex] = (byte)row;
					  cellY[playerIndex] = actorTargetY[playerIndex] = (byte)col;
						 
					  findEnd = true;				  
				  }
			  }
          }
	  break;
      }	  
	}

    private void resetPiece()
    {
		needsRedraw = true;	
		actorFrames[playerIndex] = 1;
		unitFlags[playerIndex] = 2;
		attackTimers[playerIndex] = enemyY[playerIndex] = 0;
		lastLevel = currentLevel;
		facing = cellX[playerIndex]; jumpCount = cellY[playerIndex];
		loadNextText();
	}
	/**
	 * abs(Integer.MIN_VALUE) stays negative, because its negation overflows back to itself.
	 */
	public final int abs(int i)
   {
       if(i >= 0) return i;
       else return -i;
   }
}
