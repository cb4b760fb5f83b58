package unnamed;

import ZalraTix.main;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas2 extends FullCanvas implements Runnable
{
    
    public  static short originX = -11;
    public  static short originY = (short)18;
    public  static byte  cellWidth = 22;
    public  static byte cellHeight = 18;

    /**
     * 18 + 198 = 216.
     */
    public static int baseY = GameCanvas2.originY + 198;
    
    /**
     * These tables run in parallel and are indexed by actor kind 0 to 9, so each must keep ten
     * entries.
     */
    public  static byte[] frameWidths ={22, 18, 22, 16, 22, 22, 22, 22, 22, 22};
    public   static byte[] spriteHeights ={32, 26, 18, 12, 18, 32, 32, 18,32, 18};
    public   static byte[] enabledFlags ={1, 1, 1, 1, 1, 1, 1, 0, 1, 0};
    public   static byte[] clearFlags = {0, 0, 0, 0, 0,0, 0, 0,0, 0};
    public   static byte[] activeFlags={1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    public  static byte[] drawOffsetX={0, 2, 0, 0, 0, 0, 0, 1, 0,0};
    public  static byte[] drawOffsetY = {-14, -8, -5, -2, -5, -14, -14, 0,-14,  0};
   private byte[] cellTypes;
    private byte[] cellData;
    private ParticleSystem board = new ParticleSystem();
    private main game;
    private boolean needsRedraw;
    private boolean gameOver;
    private boolean active;
    private boolean paused;
    private byte alertLevel;
    private short score;
    public static final short[] timeLimits = {1500, 1000, 500};
    /**
     * 190 maps of 9 rows by 11 columns; markCells(0, 0, 9, 11) covers the whole grid.
     */
    private byte[][][] levelMaps = new byte[190][9][11];
    private short currentLevel = -1;
    private byte currentTheme = 0;
    private short[] attackTimers;
    private short[] enemyY;
    private byte[] actorKind;
    private byte[] cellX;
    private byte[] cellY;
    private byte[] actorFrames;
    private byte[] actorTargetX;
    private byte[] actorTargetY;
    private byte[] unitFlags;
    private byte[] animFrame2;
    private byte[] actionTimers;
    private byte[] actorStunTimer;
    private short[] pixelOffsetX;
    private short[] pixelOffsetY;
    private int[] actorFlags;
    private short inventoryBits;
    private byte baseCount = 4;
    private byte playerIndex = (byte) (enemyKindsItems + enemyKinds2);
    private byte actorCount = 10;
    private byte[] enemyKinds;
    private byte[] enemyDirs;
    private int totalScore;
    public int messageId;
    public long bestTimeMs;
    private byte gameState;
    private byte moveSpeedB;
    private byte difficulty;
    private byte phase;
    private byte fxId;
    private byte inputResponse = -1;
    private byte actionTimer = 0;
    private short animTimer;
    private int animSpeed;
    private boolean hasInteracted = false;
    private byte[] cellLevels;
    private byte[] cellKinds;
    private short[] displayY;
    private byte blockImageIndex = -1;
    private short bonusGems = 0;
    private boolean choicePending = false;
    private String dialogText;
    private int dialogIndex = -1;
    private int endTick = -1;
    
    private int[] earned = new int[4];
    private int[] expectedSeq = new int[4];
    private byte jumpCharge = 0;
    private boolean dialogDone = false;
    
    private boolean interactWithCell(int actor, int row, int col, int mode) {
        if (isWalkable(row, col)) return true;

        // 开锁
        if (actor == playerIndex && ((layoutA[row][col] == 41 && (inventoryBits & 0x0001) > 0) || (layoutA[row][col] == 42 && (inventoryBits & 0x0004) > 0) || (layoutA[row][col] == 43 && (inventoryBits & 0x0008) > 0) || (layoutA[row][col] == 44 && (inventoryBits & 0x0010) > 0) || (layoutA[row][col] == 45 && (inventoryBits & 0x0020) > 0))) {
            // Each door tile 41 to 45 needs one inventory bit: 0x0001, 0x0004, 0x0008, 0x0010 and
            // 0x0020 in that order (0x0002 is not used). Each mask clears only the bit it matched,
            // so the key is used up when the door opens.
            switch (layoutA[row][col]) {
                case 41: inventoryBits &= 0xFFFE; break;
                case 42: inventoryBits &= 0xFFFB; break;
                case 43: inventoryBits &= 0xFFF7; break;
                case 44: inventoryBits &= 0xFFEF; break;
                case 45: inventoryBits &= 0xFFDF; break;
            }
            // The door tile becomes 0 and clearFlag records its level, row and column; returning
            // true lets the actor move into the cell.
            layoutA[row][col] = 0;
            active = true;
            clearFlag(currentLevel, (byte)row, (byte)col);
            game.playTrack(2, false);
            return true;
        }
        // This is reached only when the player lacks the matching key, because the branch above
        // returns first.
        if (actor == playerIndex && (layoutA[row][col] == 41 || layoutA[row][col] == 42 || layoutA[row][col] == 43 || layoutA[row][col] == 44 || layoutA[row][col] == 45)) {
            dialogText = "需要一个";
            switch (layoutA[row][col]) {
                case 41: dialogText += "黄色"; break;
                case 42: dialogText += "红色"; break;
                case 43: dialogText += "蓝色"; break;
                case 44: dialogText += "绿色"; break;
                case 45: dialogText += "紫色"; break;
            }
            dialogText += "钥匙开门!";
            dialogDone = false;
            dialogIndex = beginText(0);
            return false;
        }
        if (actor == playerIndex && hasInteracted && (layoutA[row][col] == 47 || layoutA[row][col] == 40)) {
            dialogText = "首先我要先按按钮.";
            dialogDone = true;
            dialogIndex = beginText(0);
            return false;
        }
        // Tile 57 only reacts when blockImageIndex is 2 and main.difficulty is 1; inventory bit
        // 0x0100 decides between starting a new game and showing a message.
        if (actor == playerIndex && blockImageIndex == 2 && layoutA[row][col] == 57 && main.difficulty == 1) {
            if ((inventoryBits & 0x0100) > 0) {
                startNewGame();
                return false;
            }
            dialogText = "我要先找到宠物鼠后才能去温室.";
            dialogDone = true;
            dialogIndex = beginText(0);
            return false;
        }
        if (mode == 1 && layoutA[row][col] == 106) {
            // Reads the map cell to the right of tile 106, so col must be below 10 in the
            // 11-column map. Values -89 to -80 select hint 0 to 9; for example, -85 - -89 = 4.
            if (levelMaps[LevelData.mapIndices[currentLevel]][row][col + 1] >= -89 && levelMaps[LevelData.mapIndices[currentLevel]][row][col + 1] <= -80) {
                dialogText = LevelData.hintTexts[currentTheme][levelMaps[LevelData.mapIndices[currentLevel]][row][col + 1] - -89];
                dialogDone = LevelData.hintFlags[currentTheme][levelMaps[LevelData.mapIndices[currentLevel]][row][col + 1] - -89] != 0;
                dialogIndex = beginText(0);
            }
        }
        return false;
    }
    
    public final void keyPressed(int key) {
        // This key code is ignored outright.
        if (key == 7425813) return;
        // Phase 2 ignores all input; phase 29 enters it when dialogIndex is -1.
        if (phase == 2) return;
        needsRedraw = true;
        if (phase == 14) {
            // Keys -1 to -4 are the FullCanvas arrow keys. Here and in the dialog phases they
            // never advance anything.
            if(key != -3 && key != -4 && key != -1 && key != -2){
                jumpCharge++;
                game.resumeGame();
            }
          
            return;
        }
        // 对话框
        if (phase == 0) {
            // In phase 0 the grid is reset and level completion is checked after every page. In
            // phases 23 and 28 this happens only after the last page.
            if (choicePending) {
                if(key != -3 && key != -4 && key != -1 && key != -2){
                    if (dialogIndex > 0){
                        dialogIndex = beginText(dialogIndex);
                    }
                    else{
                        reset();
                    }
                    this.resetGrid();  
                    this.checkLevelDone();
                }
                return;
            }
            // Key -7 (right soft key) leaves play for the main menu, and the menu cursor returns
            // to 0.
            if (key == -7) {
                showIntro();
                gameState = 0;
                fxId = 0;
                phase = 3;  // phase 进入主菜单状态
                return;
            }
        }
        if (phase == 23) {
            if(key != -3 && key != -4 && key != -1 && key != -2){
                if (dialogIndex > 0){
                    dialogIndex = beginText(dialogIndex);
                }
                else{
                    reset();
                    this.resetGrid();  
                    this.checkLevelDone();
                }
            }
            return;
        }
        if (phase == 28) {
            if(key != -3 && key != -4 && key != -1 && key != -2){
                if (dialogIndex > 0){
                    dialogIndex = beginText(dialogIndex);
                }
                else{
                    reset();
                    this.resetGrid();  
                    this.checkLevelDone();
                }
            }
        } else if (phase == 29) {
            // Input counts only once animTimer is exactly 100. endTick takes dialogIndex, and -1
            // ends in phase 2 with a 60-tick timer.
            if (animTimer == 100) {
                animTimer = 0;
                endTick = dialogIndex;
                if (dialogIndex == -1) {
                    animTimer = 60;
                    phase = 2;
                    gameState = 0;
                }
            }
        } else {
            if (phase == 1) {
                // All four earned counts must match expectedSeq before any key moves on.
                if (earned[0] == expectedSeq[0] && earned[1] == expectedSeq[1] && earned[2] == expectedSeq[2] && earned[3] == expectedSeq[3]) {
                    game.musicPlaying = false;
                    if (main.difficulty == 2) {
                        game.resumeGame();
                        return;
                    }
                    if (main.difficulty == 0) {
                        // Themes run 0 to 10; the pre-increment passes the new theme to
                        // startLevel. After theme 10, scores are saved and phase 14 begins.
                        if (currentTheme + 1 < 11) {
                            startLevel(this.playerIndex, ++currentTheme, difficulty, totalScore);
                            return;
                        }
                        updateHighScores();
                        phase = 14;
                        needsRedraw = true;
                        return;
                    }
                    setStatValue((int) main.unusedFlag, messageId);
                    game.resumeGame();
                }
                return;
            }
            if (phase == 13) {
                this.handleConfirmKey(key);
                return;
            }
            if (phase == 11) {
                this.handleInventoryKey(key);
                return;
            }
            if(phase == 5) {
            	this.handleSettingsKey(key);
            	return;
            }
            if(phase == 3) {
            	this.handleMainMenuKey(key);
            	return;
            }
            if (phase == 6) {
            	markCells(0, 0, 9, 11);
                active = true;
                if (key == -1 && gameState > 0) {
                    --gameState;
                    game.playTrack(1, false);
                } else if (key == -2 && gameState < 2) {
                    ++gameState;
                    game.playTrack(1, false);
                } else if (key != -3 && key != -4 && key != -1 && key != -2) {
                	// The 30-tick response is armed only when idle (-1), so repeated presses do
                	// not restart it.
                	if (inputResponse == -1) {
	                	actionTimer = 30;
	                    inputResponse = 6;
	                    game.playTrack(1, false);
                	}
                }
                return;
            }
         
            if (15 == phase) {
                this.handleShopKey(key);
                return;
            }
            if (25 == phase || 26 == phase) {
                this.handleSlotKey(key);
                return;
            }
            if (phase == 16) {
            	markCells(0, 0, 9, 11);
                active = true;
                if (key == -3) {
                    game.playTrack(1, false);
                    gameState = 0;
                } else if (key == -4) {
                    game.playTrack(1, false);
                    gameState = 1;
                } else if (key != -3 && key != -4 && key != -1 && key != -2) {
                	if (inputResponse == -1) {
	                	actionTimer = 30;
	                    inputResponse = 6;
	                    game.playTrack(1, false);
                	}
                }
                return;
            }
            if (phase == 24 || phase == 27) {
            	markCells(0, 0, 9, 11);
                active = true;
                if (key == -3) {
                    game.playTrack(1, false);
                    gameState = 0;
                } else if (key == -4) {
                    game.playTrack(1, false);
                    gameState = 1;
                } else if (key != -3 && key != -4 && key != -1 && key != -2) {
                	if (inputResponse == -1) {
	                	actionTimer = 30;
	                    inputResponse = 6;
	                    game.playTrack(1, false);
                	}
                }
                return;
            }
            if (phase == 4) {  
                // Any key except -7 and -3 pages forward; going past page 2 returns to the menu on
                // entry 1. -7 and -3 page back; going below 0 does the same.
                if (key != -7 && key != -3)
                {
                	game.playTrack(1, false);
                    if (++gameState > 2) {
                        gameState = 1;
                        phase = 3; // 按下后返回主菜单界面
                    }
                } else {
                	if (key == -7 || key == -3) {
	                	game.playTrack(1, false);
	                    if (--gameState < 0) {
	                        gameState = 1;
                        	phase = 3; // 按下后返回主菜单界面
	                    }
                	} else if (key == -5) {
	                	phase = 3;
	                	gameState = 1;
	                	game.playTrack(1, false);
                	}
                }
                return;
            }
        }
        // Gameplay keys (ASCII digits 48 to 57) are handled only in phase 0, and not while the
        // player's frame is 8.
        if (actorFrames[this.playerIndex] == 8 || phase != 0) {
            return;
        }
        switch (key) {
            case 57:
            case 50:
                boolean lock2 = false;
                // A new shot is allowed only when no slot with enemyKinds 0 or 1 has enemyDirs
                // equal to the player index, so only one such item exists at a time.
                for (int i = actorCount - 1; i >= 0; i--) {
                    if (enemyDirs[i] == this.playerIndex && (enemyKinds[i] == 0 || enemyKinds[i] == 1)) {
                        lock2 = true;
                        break;
                    }
                }
                if (!lock2) {
                    actorFrames[this.playerIndex] = 5;
                    unitFlags[this.playerIndex] = 1;
                    attackTimers[this.playerIndex] = 0;
                    enemyY[this.playerIndex] = 0;
                    // Offsets are 8.8 fixed point, so >>8 gives whole pixels. For example, cellX 3
                    // with offset 0x0500 gives 3*22 + 5 = 71.
                    addItem((byte) 0, (short) (cellX[this.playerIndex] * cellWidth + (pixelOffsetX[this.playerIndex] >> 8)), (short) (cellY[this.playerIndex] * cellHeight + (pixelOffsetY[this.playerIndex] >> 8)), this.playerIndex);
                    game.playTrack(0, false);
                }
                return;
            case 56:
            case 51:
                boolean fxLock = false;
                for (int i = actorCount - 1; i >= 0; i--) {
                    if (enemyDirs[i] == this.playerIndex && (enemyKinds[i] == 0 || enemyKinds[i] == 1)) {
                        fxLock = true;
                        break;
                    }
                }
                if (!fxLock) {
                    actorFrames[this.playerIndex] = 4;
                    unitFlags[this.playerIndex] = 1;
                    attackTimers[this.playerIndex] = 0;
                    enemyY[this.playerIndex] = 0;
                    addItem((byte) 1, (short) (cellX[this.playerIndex] * cellWidth + (pixelOffsetX[this.playerIndex] >> 8)), (short) (cellY[this.playerIndex] * cellHeight + (pixelOffsetY[this.playerIndex] >> 8)), this.playerIndex);
                    game.playTrack(0, false);
                }
                return;
            case 49:
            case 48:
                // Bit 0x0080 is used once. The loop runs from baseCount down to 0 inclusive and
                // skips kinds -1, -2, 1 and 7. Each actor hit adds 100 score and one gem and is
                // stunned for 80 ticks.
                if ((inventoryBits & 0x0080) > 0) {
                    inventoryBits &= 0xFF7F;
                    active = true;
                    for (int i = baseCount; i >= 0; i--) {
                        if (actorKind[i] == -1 || actorKind[i] == -2 || actorKind[i] == 1 || actorKind[i] == 7) continue;
                        score += 100;
                        bonusGems++;
                        active = true;
                        needsRedraw = true;
                        alertLevel = 127;
                        unitFlags[i] |= 0x0040;
                        actorStunTimer[i] = 80;
                        // The effect is centred on the sprite. For kind 0 that is half of 22 = 11
                        // px across and half of 32 = 16 px down, plus drawOffsetY of -14.
                        board.spawn((byte) 5, cellX[i] * cellWidth + (pixelOffsetX[i] >> 8) + (frameWidths[actorKind[i]] >> 1) + drawOffsetX[actorKind[i]] + originX,
                                 cellY[i] * cellHeight + (pixelOffsetY[i] >> 8) + (spriteHeights[actorKind[i]] >> 1) + drawOffsetY[actorKind[i]] + originY, 90, (byte) 14);
                      }
                    // All 20 cell slots are scanned; only kinds 99 to 102 get a new display
                    // height.
                    for (int i = 19; i >= 0; i--) {
                        if (cellKinds[i] == 99 || cellKinds[i] == 102 || cellKinds[i] == 100 || cellKinds[i] == 101) {
                            displayY[i] = (short) (computeOffset(cellLevels[i]) + 120);
                        }
                    }
                    game.playTrack(3, false);
                }
                return;
            case 52:
            case 55:
                // Bit 0x0040 is used once; it clears the player's actorFlags and sets a 120-tick
                // action timer.
                if ((inventoryBits & 0x0040) > 0) {
                    inventoryBits &= 0xFFBF;
                    active = true;
                    actorFlags[this.playerIndex] = 0;
                    actionTimers[this.playerIndex] = 120;
                }
                return;
            default:
                // Remembers the last held key. keyReleased clears it only for that same key, so
                // releasing an older key does not cancel a newer one.
                animSpeed = key;
                break;
        }
    }
    
    public final void keyReleased(int key) {
        if (key == animSpeed) {
            animSpeed = 0;
        }
    }
    
    
    private void handleShopKey(int key) {
    	markCells(0, 0, 9, 11);
        active = true;
        if (key == -1 && gameState > 0) {
            --gameState;
            game.playTrack(1, false);
        } else if (key == -2 && gameState < 2) {
            ++gameState;
            game.playTrack(1, false);
        } else if (key == -7) {
            phase = 3;
            markCells(0, 0, 9, 11);
            active = true;
            gameState = 0;
            gameOver = true;
            game.playTrack(1, false);
        } else if (key != -3 && key != -4 && key != -1 && key != -2) {
            game.playTrack(1, false);
            // gameState is the chosen slot. An occupied slot goes to phase 16 to confirm
            // overwriting; an empty one is saved at once and moveSpeedB is reset to -1.
            moveSpeedB = gameState;  // 存档槽 0/1/2
            if (game.gameScreen.slotStates[moveSpeedB] != 0) {
                phase = 16;
            } else {
                game.saveLevel(moveSpeedB);
                moveSpeedB = -1;
                phase = 11;
            }
            markCells(0, 0, 9, 11);
            active = true;
            gameState = 0;
            gameOver = true;
        }
    }
    /**
     * The key value is ignored; any key returns to the slot list and reloads it.
     */
    private void handleInventoryKey(int key) {
    	markCells(0, 0, 9, 11);
        active = true;
        game.playTrack(1, false);
    	phase = 15;
        game.gameScreen.loadSlots();
        gameState = 0;
       
    }
    
    private void handleConfirmKey(int key) {
    	markCells(0, 0, 9, 11);
        active = true;
        if (key == -3) {
            game.playTrack(1, false);
            gameState = 0;
        } else if (key == -4) {
            game.playTrack(1, false);
            gameState = 1;
        } else if (key == -7) {
            phase = 3;
            markCells(0, 0, 9, 11);
            active = true;
            gameState = 0;
            gameOver = true;
        } else if (key == -6) {
            game.playTrack(1, false);
            // High scores are written and records closed before notifyDestroyed, because nothing
            // runs after it.
            if (gameState == 1) { // 确认退出游戏
                updateHighScores();
                game.closeRecords();
                ((MIDlet) game).notifyDestroyed(); // 退出游戏
                return;
            }
            if (gameState == 0) {
                phase = 3;
                markCells(0, 0, 9, 11);
                active = true;
                gameState = 0;
                gameOver = true;
            }
        }
    }
    
   
    
    /**
     * Phases 25 and 26 share this list. -7 goes back to phase 3 or 6, and a filled slot leads on
     * to phase 24 or 27 with its index in moveSpeedB. Empty slots and arrow keys do nothing.
     */
    private void handleSlotKey(int key) {
    	markCells(0, 0, 9, 11);
        active = true;
        if (key == -1 && gameState > 0) {
            --gameState;
            game.playTrack(1, false);
            
        } else if (key == -2 && gameState < 2) {
            ++gameState;
            game.playTrack(1, false);
        } else if (key == -7) {
            if(phase == 25)
           	 phase = 3;
           else
           	 phase = 6;
            markCells(0, 0, 9, 11);
            active = true;
            gameState = 0;
            gameOver = true;
            game.playTrack(1, false);
        } else if (key == -3 || key == -4 || key == -1 || key == -2) {
            return;
        } else if (game.gameScreen.slotStates[gameState] != 0) {
            moveSpeedB = gameState;
            if(phase == 25)
            	 phase = 24;
            else
            phase = 27;
            markCells(0, 0, 9, 11);
            active = true;
            gameState = 0;
            gameOver = true;
            game.playTrack(1, false);
        } else {
            return;
        }
    }
    
    /**
     * Only entry 0 exists, and it toggles audio.
     */
    private void handleSettingsKey(int key) {
    	markCells(0, 0, 9, 11);
        active = true;
        if (key == -1 && gameState > 0) {
            --gameState;
            game.playTrack(1, false);
        } else if (key == -2 && gameState < 0) {
        	++gameState;
        	game.playTrack(1, false);
        } else if (key == -7) {
            phase = 3;
            markCells(0, 0, 9, 11);
            active = true;
            gameState = 0;
            gameOver = true;
            game.playTrack(1, false);
        } else if (key == -3 || key == -4 || key == -1 || key == -2) {
            return;
        } else {
	        switch(gameState) {
	        	case 0: game.audioEnabled = !game.audioEnabled; markCells(0, 0, 9, 11); gameOver = true; active = true; break;
	        }
	        game.playTrack(1, false);
        }
    }
    /**
     * Seven entries, 0 to 6, wrap both ways. -7 and entry 0 return to the phase saved in fxId and
     * restamp bestTimeMs.
     */
    private void handleMainMenuKey(int key) {
    	markCells(0, 0, 9, 11);
        active = true;
        if (key == -1) {
            if (gameState > 0) {
               --gameState;
            } else {
                gameState = 6;
            }
            game.playTrack(1, false);
        } else if (key == -2) {
            if(gameState < 6)
            	++gameState;
            else
            	gameState = 0;
            game.playTrack(1, false);
        } else {
        	if (key == -7) {
        		phase = fxId;
    	        bestTimeMs = System.currentTimeMillis();
    	        markCells(0, 0, 9, 11);
    	        gameOver = true;
    	        active = true;
            	
            } else   if (key == -6) {
	            game.playTrack(1, false);
	            switch(gameState) {
	            case 0: phase = fxId; bestTimeMs = System.currentTimeMillis(); markCells(0, 0, 9, 11); gameOver = true; active = true; break;
	            case 1: phase = 4; gameState = 0; needsRedraw = true; break;
	            case 2: phase = 15; game.gameScreen.loadSlots(); markCells(0, 0, 9, 11); active = true; gameState = 0; gameOver = true; break;
	            case 3: phase = 25; game.gameScreen.loadSlots(); markCells(0, 0, 9, 11); active = true; gameState = 0; gameOver = true; break;
	            case 4: phase = 5; markCells(0, 0, 9, 11); active = true; gameState = 0; gameOver = true; break;
	            case 5: updateHighScores(); game.resumeGame();return;
	            case 6: phase = 13; markCells(0, 0, 9, 11); active = true; gameState = 0; gameOver = true; break;
	            }
        	}
        }
    }
    
    /**
     * Step 1 moves up, 6 down, 2 left and 5 right. Up and left lower the cell index at once and
     * set the 8.8 offset to the cell size minus 2. Down and right keep the cell index and set the
     * offset to 2 px (512). Either way the actor starts 2 px from its old cell: for up, (y-1)*18 +
     * 16 = y*18 - 2.
     */
    private void advanceMove(byte actor, int step) {
        switch (step) {
            case 1:
                actorTargetY[actor]--;
                pixelOffsetY[actor] = (short) (cellHeight - 2 << 8);
                cellY[actor]--;
                unitFlags[actor] = 0;
                break;
            case 6:
                actorTargetY[actor]++;
                pixelOffsetY[actor] = 512;
                unitFlags[actor] = 0;
                break;
            case 2:
                actorTargetX[actor]--;
                pixelOffsetX[actor] = (short) (cellWidth - 2 << 8);
                cellX[actor]--;
                unitFlags[actor] = 0;
                break;
            case 5:
                actorTargetX[actor]++;
                pixelOffsetX[actor] = 512;
                unitFlags[actor] = 0;
                break;
        }
    }
}
