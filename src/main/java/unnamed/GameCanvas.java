/*
 * Runs the game's menu front end on a Nokia full-screen canvas: the intro logos, the main menu and
 * its sub-screens, the save-slot lists, high scores, race time records, level unlocks, and an
 * animated harrySprite cursor. keyPressed sends each key to a handler chosen by screenId. The
 * handler moves cursorIndex, calls setDrawTarget for the cursor, sets redrawFlags bits, and then
 * either calls changeScreen or hands off to the midlet for storage and level starts. A thread in
 * run calls tickTimers every 58 ms and repaints only when bit 1 of redrawFlags is set. paint then
 * goes through drawScreen to the painter for the current screen. changeScreen must run before a
 * menu screen is painted, because it renders backBuffer and sets the cursor positions that
 * flushBuffer and drawHarry use.
 */
package unnamed;

import ZalraTix.main;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable
{
   /**
    * Goes up only on the press that finds keyPressCount at exactly 1, so it counts the second key
    * press handled by the main menu.
    */
   private int doubleKeyCount = 0;
   /**
    * Counts every key press that reaches handleMainMenuKey. No other code shown resets it.
    */
   private int keyPressCount = 0;
   public SoundPlayer soundPlayer;
   /**
    * The owning MIDlet. Settings, save slots, scores, times, unlocks and level starts all go
    * through it.
    */
   private main midlet;
   /**
    * Bit 1 asks run to repaint. Bit 2 means the background map must be redrawn, and the draw
    * methods clear it with &= -3. Bit 4 means the cursor moved, and flushBuffer clears it with &=
    * -5. The value 3 requests a repaint with a full background.
    */
   public byte redrawFlags;
   /**
    * run keeps looping only while this field holds the thread executing it. Replacing it or
    * setting it to null stops the old loop after its current frame.
    */
   private Thread gameThread = null;
   /**
    * Selects the key handler in keyPressed, the painter in drawScreen and the per-tick work in
    * tickTimers. It also indexes cursorXs and cursorYs in changeScreen.
    */
   private byte screenId;
   /**
    * Intro countdown in ticks. 60 ticks at 58 ms each is about 3.5 seconds per logo.
    */
   private int screenTimer;
   /**
    * Indexed directly by introPhase 0 to 2 in drawSplash. Entries 0 and 1 load the same resource.
    */
   private Image[] logoImages = new Image[3];
   /**
    * A vertical strip of nine equal frames. drawHarry shows one frame as the menu cursor, and
    * flushBuffer uses the strip's full width and height as its erase area.
    */
   private Image harrySprite;
   /**
    * A 176x208 copy of the current screen's background map, filled by changeScreen. Screens 1 and
    * 22 paint it as their whole background, and flushBuffer copies from it to erase the old
    * cursor.
    */
   public Image backBuffer;
   /**
    * The highlighted entry on most screens. On screen 6 it is the help page number, and on screens
    * 8 and 14 it holds the control scheme being confirmed.
    */
   private byte cursorIndex = 0;
   /**
    * Slot picked on screen 9. It waits there until screen 20 confirms the clear.
    */
   private byte slotToClear = 0;
   /**
    * Keys are dropped while this is positive. tickTimers lowers it by one each tick.
    */
   private byte inputLockTimer = 0;
   /**
    * drawX and drawY are where drawHarry places the cursor on the next paint.
    */
   private int drawX;
   private int drawY;
   /**
    * menuX and menuY are the cursor's first-entry position for the current screen. Handlers add
    * cursorIndex times the row spacing to them.
    */
   private int menuX;
   private int menuY;
   /**
    * prevX and prevY are where the cursor was last drawn, which is the spot flushBuffer erases
    * before the new one is drawn.
    */
   private int prevX;
   private int prevY;
   /**
    * Cursor start x for each screen id, indexed by changeScreen. The 23 entries cover screens 0 to
    * 22.
    */
   private int[] cursorXs = {
         0, 15, 15, 0, 0, 11, 0, 15, 0, 11, 11, 11, 11, 11, 0, 11, 11, 11, 11, 11, 11, 11, 11};
   /**
    * Cursor start y for each screen id. Same indexing as cursorXs.
    */
   private int[] cursorYs = {
         0, 48, 48, 0, 0, 48, 0, 46, 0, 48, 48, 48, 48, 48, 0, 48, 48, 48, 48, 48, 48, 48, 48};
   /**
    * Page of the level-select list, 0 or 1. changeScreen resets it to 0, and the page-turn entry
    * on screen 7 raises it.
    */
   private int subPage = 0;
   /**
    * Ticks left before animFrame advances. It is reloaded with 4, so the frame changes about every
    * 232 ms.
    */
   private byte animTimer;
   /**
    * Cycles 0, 1, 2. drawHarry adds 3, so the strip's frames 3 to 5 are shown.
    */
   private byte animFrame;
   /**
    * Filled by loadSlots. 0 marks an empty slot, 1 story, 2 race and 3 practice, as drawSlotEntry
    * reads them.
    */
   public byte[] slotStates = new byte[3];    //存档状态
   public byte[] slotThemes = new byte[3];  //关卡 theme
   /**
    * Difficulty per slot, 0 to 2, turned into text by difficultyName.
    */
   public byte[] slotDifficulties = new byte[3];
   /**
    * Race round per slot. drawSlotEntry shows it plus one.
    */
   public byte[] slotRounds = new byte[3];
   /**
    * Play time per slot in milliseconds, shown through formatTimeMinutes.
    */
   public int[] slotTimes = new int[3];
   /**
    * Five scores filled in place by loadHighScores when screen 3 opens.
    */
   private int[] highScores = new int[5];
   /**
    * Seven race times in milliseconds. -1 means no record and is drawn as a dashed placeholder.
    */
   private int[] timeRecords = new int[7];
   /**
    * Bit n set means level n+1 is open. countUnlockedLevels stops at the first clear bit, so the
    * mask is read as a run of bits from bit 0.
    */
   private int unlockMask = 0;
   /**
    * 0, 1 and 2 pick the logo that drawSplash shows. 3 draws nothing and moves on to 1 when the
    * timer runs out.
    */
   private byte introPhase = 0;
   /**
    * Nine 22-pixel columns span 198 pixels. Starting at -11 trims 11 pixels from each side of the
    * 176-pixel screen.
    */
   public static short mapOriginX = -11; //开始坐标
   public static short mapOriginY = 0;
   /**
    * Tile size used by drawMap and by the single-tile clips on help page 1.
    */
   public static byte tileWidth = 22;
   public static byte tileHeight = 18;
   /**
    * Four maps, each with nine arrays of twelve tile indices. drawMap reads each inner array as
    * one screen column from top to bottom. Map 0 backs the menus, and maps 1 to 3 back the three
    * help pages.
    */
   private byte[][][] mapData = {{
      {15, 13, 2, 10, 62, 63, 15, 15, 62, 63, 10, 22},
      {14, 1, 64, 65, 0, 2, 0, 0, 2, 0, 2, 22},
      {16, 1, 23, 82, 81, 81, 81, 81, 81, 81, 2, 22},
      {11, 64, 65, 80, 81, 81, 81, 81, 81, 81, 2, 22},
      {16, 1, 23, 82, 81, 81, 81, 81, 81, 81, 0, 107},
      {12, 64, 65, 80, 81, 81, 81, 81, 81, 81, 2, 22},
      {16, 1, 23, 82, 81, 81, 81, 81, 81, 81, 2, 22},
      {14, 1, 3, 9, 0, 2, 1, 0, 0, 0, 2, 22},
      {10, 11, 2, 10, 62, 63, 10, 10, 62, 63, 15, 22}}, {
      {15, 15, 15, 10, 10, 10, 22, 2, 15, 15, 10, 15},
      {23, 1, 0, 0, 0, 0, 23, 1, 10, 15, 23, 82},
      {23, 0, 1, 0, 0, 0, 0, 0, 2, 1, 0, 1},
      {23, 0, 1, 0, 1, 1, 0, 0, 2, 0, 2, 1},
      {22, 81, 81, 81, 81, 81, 81, 81, 81, 81, 81, 81},
      {23, 82, 81, 81, 81, 81, 81, 81, 81, 81, 81, 81},
      {22, 81, 81, 81, 81, 81, 81, 81, 81, 81, 81, 81},
      {23, 82, 23, 1, 2, 64, 65, 23, 82, 0, 0, 80},
      {10, 10, 15, 15, 10, 10, 15, 10, 15, 22, 0, 15}}, {
      {15, 15, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {22, 81, 81, 0, 0, 80, 81, 81, 0, 0, 0, 80},
      {23, 82, 81, 0, 0, 80, 81, 81, 0, 0, 0, 80},
      {22, 81, 81, 81, 81, 81, 81, 81, 81, 81, 81, 81},
      {23, 82, 81, 81, 81, 81, 81, 81, 81, 81, 81, 81},
      {22, 81, 81, 81, 81, 81, 81, 81, 81, 81, 81, 81},
      {23, 82, 81, 81, 81, 81, 81, 81, 81, 81, 81, 81},
      {15, 23, 82, 81, 81, 81, 81, 81, 0, 23, 82, 81},
      {10, 10, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0}}, {
      {15, 15, 22, 0, 0, 0, 0, 2, 15, 15, 22, 0},
      {15, 23, 82, 81, 81, 81, 81, 81, 81, 81, 81, 81},
      {23, 82, 81, 81, 81, 81, 81, 81, 81, 81, 81, 81},
      {22, 81, 81, 81, 81, 81, 81, 81, 81, 81, 81, 81},
      {23, 82, 81, 81, 81, 81, 81, 81, 81, 81, 81, 81},
      {22, 81, 81, 81, 81, 81, 81, 81, 81, 81, 81, 81},
      {23, 82, 81, 81, 81, 81, 81, 81, 81, 81, 81, 81},
      {15, 23, 82, 81, 81, 81, 81, 81, 81, 81, 81, 81},
      {10, 10, 22, 0, 0, 0, 0, 2, 15, 15, 22, 0}}};

   /**
    * Loads the logos, the cursor strip and an empty 176x208 back buffer, then paints once at once.
    * If any image load throws, the later assignments in the try block are skipped and those fields
    * stay null.
    */
   public GameCanvas(main midlet)
   {
      this.midlet = midlet;
      Display.getDisplay(midlet);
      // Requests a repaint with a full background for the first paint.
      this.redrawFlags = 3;
      this.animTimer = 4;
      this.animFrame = 0;

      try
      {
         this.logoImages[0] = Image.createImage("/sp.png");
         this.logoImages[1] = Image.createImage("/sp.png");
         this.logoImages[2] = Image.createImage("/hp_logo.png");
         // A mutable image the size of the menu area. renderMapToBuffer draws into it through
         // getGraphics.
         this.backBuffer = Image.createImage(176, 208);
         this.harrySprite = Image.createImage("/sprite_harry_animations.png");
      }
      catch(IOException e)
      {
      }

      // serviceRepaints blocks until the queued paint has run, so the canvas is drawn before the
      // constructor returns.
      this.repaint();
      this.serviceRepaints();
   }

   /**
    * Enters the splash screen at the given phase. It sets screenId directly and skips
    * changeScreen, so no map is rendered and no cursor position is set.
    */
   public final void showIntro(byte phase)
   {
      this.redrawFlags = 3;
      this.screenId = 0;
      this.screenTimer = 60;
      this.introPhase = phase;
      this.redrawFlags = 3;
      this.animTimer = 4;
      this.animFrame = 0;
   }

   /**
    * Sets up the intro fields, then calls changeScreen(1), which renders the menu background and
    * places the cursor on the first entry.
    */
   public final void showMainMenu()
   {
      this.redrawFlags = 3;
      this.screenId = 1;
      this.screenTimer = 60;
      this.introPhase = 0;
      this.cursorIndex = 0;
      this.changeScreen((byte) 1);
   }

   /**
    * Switches to a screen. It sets the starting cursorIndex, renders the screen's map into
    * backBuffer, loads any stored data the screen shows, and sets the cursor's start, current and
    * previous positions. The order matters: cursorIndex must be set before the final step, which
    * offsets drawY by it.
    */
   private void changeScreen(byte screen)
   {
      this.redrawFlags = 3;
      this.screenId = screen;
      // These six screens open on their second entry. That is the middle difficulty on screen 12
      // and the second choice on the confirmation screens.
      if(screen == 12 || screen == 15 || screen == 10 || screen == 22 || screen == 16 || screen == 20)
      {
         this.cursorIndex = 1;
      }
      else
      {
         if(screen == 14 || screen == 8)
         {
            // The control screens open on the stored controlScheme value, so callers set it to 0
            // first while it is still -1.
            this.cursorIndex = this.midlet.controlScheme;
         }
         else
         {
            this.cursorIndex = 0;
         }
      }

      // Every screen change returns the level select to its first page.
      this.subPage = 0;
      // Only the help screen uses map 1 as its back buffer. drawHelpPage still paints maps 1 to 3
      // itself, one per page.
      if(screen == 6)
      {
         this.renderMapToBuffer((byte) 1, (byte) 0);
      }
      else
      {
         this.renderMapToBuffer((byte) 0, (byte) 0);
      }

      // Screens 5 and 9 both list the save slots, so both reload them. Screens 3, 13 and 7 each
      // reload the one record they display, so a screen never shows data older than its last
      // opening.
      if(screen != 5 && screen != 9)
      {
         if(screen == 3)
         {
            this.loadHighScores();  //读取最高分
         }
         else if(screen == 13)
         {
            this.loadTimeRecords();  //读取时间记录
         }
         else if(screen == 7)
         {
            this.loadUnlockMask();
         }
      }
      else
      {
         this.loadSlots();
      }

      // Start, current and previous positions are set equal, so the first flushBuffer erases the
      // spot the cursor is about to be drawn on.
      int cursorPos = this.cursorXs[screen];
      this.prevX = cursorPos;
      this.menuX = cursorPos;
      this.drawX = cursorPos;
      cursorPos = this.cursorYs[screen];
      this.prevY = cursorPos;
      this.menuY = cursorPos;
      this.drawY = cursorPos;
      // For screens that start on entry 1, the cursor moves down one 16-pixel row. On screen 22,
      // for example, y is 48 + 16 = 64.
      if(screen == 12 || screen == 15 || screen == 10 || screen == 22 || screen == 16 || screen == 20)
      {
         this.drawY = this.cursorYs[screen] + this.cursorIndex * 16;
      }
   }

   /**
    * Moves the cursor target and keeps the old spot for flushBuffer to erase. It sets only bit 4,
    * so callers must also set bit 1 to get a repaint.
    */
   private void setDrawTarget(int x, int y)
   {
      this.prevX = this.drawX;
      this.prevY = this.drawY;
      this.drawX = x;
      this.drawY = y;
      this.redrawFlags |= 4;
   }

   /**
    * Draws a map into backBuffer through its own Graphics, so the screen is not touched until a
    * later paint copies it.
    */
   private void renderMapToBuffer(byte map, byte tileSet)
   {
      this.drawMap(this.backBuffer.getGraphics(), map, tileSet);
   }

   /**
    * Erases the cursor at its previous spot by copying that rectangle from backBuffer, but only
    * when bit 4 marks a move or frame change. It then records the current spot as previous.
    */
   private void flushBuffer(Graphics g)
   {
      if((this.redrawFlags & 4) > 0)
      {
         this.redrawFlags &= -5;
         // The clip uses the full strip height, not one frame, so the erased area is larger than
         // the frame drawHarry draws.
         g.setClip(this.prevX, this.prevY, this.harrySprite.getWidth(),
                   this.harrySprite.getHeight());
         // backBuffer holds the same map these screens paint behind their text, so the restored
         // area matches the background.
         g.drawImage(this.backBuffer, 0, 0, 0);
         this.prevX = this.drawX;
         this.prevY = this.drawY;
      }
   }

   /**
    * Sends a key to the handler for the current screen. Codes -1 and -2 are up and down, -3 and -4
    * are left and right, -6 and -7 are the left and right soft keys, and 53 is the 5 key. Most
    * screens treat 53, -5 and -6 as confirm and -7 as back.
    */
   public final void keyPressed(int keyCode) {
      // Any key pressed while the lock is counting down is lost, not queued.
      if (this.inputLockTimer > 0) {
         return;
      }

      switch (this.screenId) {
         // A key sets screenTimer to 1, so the next tickIntro reaches 0 and advances one phase. It
         // does not skip the whole intro. A key during phase 2 leads to the main menu.
         case 0:  // Splash
            // 任意键跳过splash
            this.screenTimer = 1;
            this.redrawFlags |= 1;
            return;
         case 1:  // 主菜单
            this.handleMainMenuKey(keyCode);
            System.out.println("aaaaaaaaaa");
            return;
         case 2:  // 选项菜单
            this.handleOptionsKey(keyCode);
            System.out.println("bbbbbbbbbbbb");
            return;
         case 3:  // High score screen
            this.handleHighScoreKey(keyCode);
            System.out.println("dddddddddddddd");
            return;
         case 5:  // 读取游戏
            this.handleLoadKey(keyCode);
            System.out.println("fffffffffffffffff");
            return;
         case 6:  // 游戏帮助 (游戏中的魔物/游戏设施/控制方法)
            this.handleHelpKey(keyCode);
            System.out.println("gggggggggggggggggg");
            return;
         case 7:  // 关卡选择
            this.handleLevelSelectKey(keyCode);
            System.out.println("hhhhhhhhhhhhhh");
            return;
         case 8:  // 控制说明 (游戏选项)
         case 14: // 控制说明 (首次新游戏)
            this.handleControlSelectKey(keyCode);
            System.out.println("mmmmmmmmmmmmmmm");
            return;
         case 9:  // 清除游戏记录
            this.handleClearSlotsKey(keyCode);
            System.out.println("nnnnnnnnnnnnnnnn");
            return;
         case 10: // 清除高分榜
            this.handleClearScoresKey(keyCode);
            System.out.println("wwwwwwwwwwwwwwwww");
            return;
         case 11: // 游戏模式菜单
            this.handleModeMenuKey(keyCode);
            System.out.println("qqqqqqqqqqqqqqqqqqq");
            return;
         case 12: // 难度选择菜单
            this.handleDifficultyMenuKey(keyCode);
            System.out.println("rrrrrrrrrrrrrrrrrr");
            return;
         case 13: // 时间测试菜单
            this.handleTimeTestMenuKey(keyCode);
            System.out.println("ttttttttttttttttttttt");
            return;
         case 15: // Delete level times confirm
            this.handleClearTimesKey(keyCode);
            System.out.println("yyyyyyyyyyyyyyyy");
            return;
         case 16: // Delete levels confirm
            this.handleClearLevelsKey(keyCode);
            System.out.println("uuuuuuuuuuuuuuuuuuuuuu");
            return;
         case 19: // 清除菜单
            this.handleClearOptionsKey(keyCode);
            System.out.println("iiiiiiiiiiiiiiiiiiiii");
            return;
         case 20: // Delete save confirm
            this.handleClearRecordKey(keyCode);
            System.out.println("sssssssssssssssss");
            return;
         case 21: // 关于页面
            this.handleAboutKey(keyCode);
            System.out.println("ccccccccccccccccc");
            return;
         case 22: // Quit confirm
            this.handleQuitConfirmKey(keyCode);
            System.out.println("ppppppppppppppppppppp");
            break;
         case 23: // 调试
            this.handleDebugKey(keyCode);
            System.out.println("ooooooooooooooooooooo");
            return;
         default:
            break;
      }
   }
   /**
    * Quit dialog with two entries. Entry 0 ends the MIDlet through notifyDestroyed, and entry 1 or
    * the back key returns to the main menu.
    */
   private void handleQuitConfirmKey(int keyCode) {
      // Handle UP key
      if (keyCode == -1) {
         // Moving up from entry 0 wraps to 1, and moving down from 1 wraps to 0, so the two
         // entries simply alternate.
         this.cursorIndex = this.stepDownWrapped(this.cursorIndex,(byte)0x00,(byte)0x01);
         this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 0x10);
         this.redrawFlags |= 3;
         return;
      }
      // Handle DOWN key
      if (keyCode == -2) {
         this.cursorIndex = this.stepUpWrapped(this.cursorIndex,(byte)0x01,(byte)0x00);
         this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 0x10);
         this.redrawFlags |= 3;
         return;
      }
      // Handle OK/Select keys
      if (keyCode == 53 || keyCode == -5 || keyCode == -6) {
         if (this.cursorIndex == 0) {
            // 是：退出程序
            this.midlet.notifyDestroyed();
            return;
         }
         if (this.cursorIndex == 1) {
            // 否：回到主菜单
            this.changeScreen((byte)0x01);
            return;
         }
      }
      if (keyCode == -7) {
         // 回到主菜单
         this.changeScreen((byte) 1);
      }
   }
   /**
    * Main menu with five entries 0 to 4, one 16-pixel row each. Confirm opens new game, load (5),
    * help (6), options (2) or the quit dialog (22). The right soft key is not handled here.
    */
   private void handleMainMenuKey(int keyCode) {
      // This check comes before the increment, so doubleKeyCount rises only on the second call.
      if (this.keyPressCount == 1)
      {
         this.doubleKeyCount++;
      }
      this.keyPressCount++;

      if (keyCode == -1){
         // Up from entry 0 wraps to entry 4, and down from 4 wraps to 0.
         this.cursorIndex = this.stepDownWrapped(this.cursorIndex, (byte)0x00, (byte)0x04);
         this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 0x10);
         this.redrawFlags |= 3;
         return;
      }
      if (keyCode == -2) {
         this.cursorIndex = this.stepUpWrapped(this.cursorIndex, (byte)0x04, (byte)0x00);
         this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 0x10);
         this.redrawFlags |= 3;
         return;
      }
      // The new-game branch reads the stored controlScheme to choose between the control screen
      // and the mode menu.
      if (keyCode == 53 || keyCode == -5 || keyCode == -6) {
         //cursorIndex 0= 新游戏
         if(this.cursorIndex == 0)
         {
            // controlScheme -1 means no control choice has been stored yet. The first new game sets
            // it to 0 before changeScreen copies it into the cursor, then goes through control
            // selection (14) before the mode menu.
            if(this.midlet.controlScheme == -1)
            {
               this.midlet.controlScheme = 0;
               this.changeScreen((byte) 14);
            }
            else
            {
               this.subPage = 0;
               this.changeScreen((byte) 11);
            }
            return;
         }
         //cursorIndex 1 读取游戏
         if (this.cursorIndex == 1) {
            this.changeScreen((byte) 5);
            return;
         }
         //cursorIndex 2游戏帮助
         if (this.cursorIndex == 2) {
            this.changeScreen((byte) 6);
            return;
         }
         //cursorIndex 3游戏选项
         if (this.cursorIndex == 3) {
            this.changeScreen((byte) 2);
            return;
         }
         //cursorIndex 4退出
         if (this.cursorIndex == 4) {
            this.changeScreen((byte) 22);
         }
      }
   }
   /**
    * Save-slot picker with 40-pixel rows that match the slot entries drawn at y 56, 96 and 136.
    * Moving onto an empty slot calls this method again with a direction, so the cursor jumps past
    * empty slots.
    */
   private void handleLoadKey(int keyCode) {
      //向上
      if (keyCode == -1) {
         // At slot 0 up does nothing, even when slot 0 is empty, which ends the recursion.
         if (this.cursorIndex > 0) {
            this.cursorIndex--;
            this.setDrawTarget(this.menuX,this.menuY + this.cursorIndex * 0x28);
            this.redrawFlags |= 1;
            this.redrawFlags |= 2;

            // An empty slot makes the cursor keep moving up. Each step calls setDrawTarget again,
            // so the cursor's previous position is the last slot visited.
            if(slotStates[cursorIndex]==0){      //0 为空
               handleLoadKey(-1);     //跳过空存档
            }
         }//向下
      }   else if (keyCode == -2) {
         if (this.cursorIndex < 2) {
            this.cursorIndex++;
            this.setDrawTarget(this.menuX,this.menuY + this.cursorIndex * 0x28);
            this.redrawFlags |= 1;
            this.redrawFlags |= 2;

            // Moving down onto an empty slot continues down, except at slot 2, where it turns back
            // up. With slots full, empty, empty, down from 0 goes to 1, then 2, then up to 1, then
            // 0, and stops on slot 0.
            if(slotStates[cursorIndex]==0){
               if(cursorIndex==2){
                  handleLoadKey(-1);   //-1向上  -2向下
               }else{
                  handleLoadKey(-2);
               }

            }
         }//53确定键
      }   else
         if (keyCode == 53 || keyCode == -5 || keyCode == -6){
         // Confirming an empty slot does nothing. Otherwise the cursor is reset and the midlet
         // loads that slot's level.
         byte slot = this.cursorIndex;
         if (this.slotStates[slot] == 0) {
            return;
         }
         this.cursorIndex = 0;
         this.midlet.loadAndShowLevel(slot);
      }   else if (keyCode == -7) {
         //回到主页面
         this.changeScreen((byte)1);
      }
   }
   /**
    * Clear menu with four entries. They open the confirmations for levels (16), times (15) and
    * scores (10), and the slot list for clearing (9). Back returns to options.
    */
   private void handleClearOptionsKey(int keyCode) {
      if (keyCode == -7) { //回到 游戏选项
         this.changeScreen((byte) 2);
      } else if (keyCode == -1) {//向上
         this.cursorIndex = this.stepDownWrapped(this.cursorIndex,
                                                 (byte) 0, (byte) 3);
         this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 16);
         this.redrawFlags |= 3;
      } else if (keyCode == -2) { //向下
         this.cursorIndex = this.stepUpWrapped(this.cursorIndex, (byte) 3,
                                               (byte) 0);
         this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 16);
         this.redrawFlags |= 3;
      } else if (keyCode == 53 || keyCode == -5 || keyCode == -6) { // 确定
         if (this.cursorIndex == 0) {
            this.changeScreen((byte) 16);
         } else if (this.cursorIndex == 1) {
            this.changeScreen((byte) 15);
         } else if (this.cursorIndex == 2) {
            this.changeScreen((byte) 10);
         } else if (this.cursorIndex == 3) {
            this.changeScreen((byte) 9);
         }
      }
   }
   /**
    * Options menu with five entries: sound toggle, controls (8), high scores (3), clear menu (19)
    * and about (21). Only leaving with the back key stores the audio and control settings.
    */
   private void handleOptionsKey(int keyCode) {
      if (keyCode == -7) { //返回 (游戏选项到主页面 有写入操作)
         this.changeScreen((byte) 1);
         // Audio is written as byte 1 or 0 along with the current controlScheme. Toggling sound
         // and then leaving any other way does not store it.
         this.midlet.saveSettings((byte) (this.midlet.audioEnabled ? 1 : 0), this.midlet.controlScheme);
         return;
      }

      if(keyCode == -1)
      {
         this.cursorIndex = this.stepDownWrapped(this.cursorIndex, (byte)0, (byte)4);
         this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 16);
         this.redrawFlags |= 3;
         return;
      }

      if(keyCode == -2)
      {
         this.cursorIndex = this.stepUpWrapped(this.cursorIndex, (byte)4, (byte)0);
         this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 16);
         this.redrawFlags |= 3;
         return;
      }

      if(keyCode == 53 || keyCode == -5 || keyCode == -6)
      {
         // The toggle only flips the midlet's flag and repaints. drawOptionsMenu reads the flag to
         // pick the entry's label.
         if(this.cursorIndex == 0)
         {
            if(this.midlet.audioEnabled)
            {
               this.midlet.audioEnabled = false;
            }
            else
            {
               this.midlet.audioEnabled = true;
            }

            this.redrawFlags |= 3;
            return;
         }

         if(this.cursorIndex == 1)
         {
            // changeScreen(8) copies controlScheme into cursorIndex, so it must not be -1 when the
            // screen opens.
            if(this.midlet.controlScheme == -1)
            {
               this.midlet.controlScheme = 0;
            }

            this.changeScreen((byte)8);
            return;
         }

         // Entries 2 to 4 just open their screens. The back keys on those screens lead back here.
         if(this.cursorIndex == 2)
         {
            this.changeScreen((byte)3);
            return;
         }

         if(this.cursorIndex == 3)
         {
            this.changeScreen((byte)19);
            return;
         }

         if(this.cursorIndex == 4)
         {
            this.changeScreen((byte)21);
         }
      }
   }
   private void handleAboutKey(int keyCode) {
      if (keyCode == -7) {
         this.changeScreen((byte)2);
      }
   }
   /**
    * Only the right soft key is handled. It returns to options, where this screen is opened.
    */
   private void handleHighScoreKey(int keyCode) {
      if (keyCode == -7) {
         this.changeScreen((byte)2);
      }
   }
   /**
    * Screen 6 uses cursorIndex as the page number 0 to 2, which drawHelpPage also reads. Left
    * or the right soft key goes back a page, leaving to the main menu from page 0. Right or the
    * left soft key goes forward, leaving from page 2.
    */
   private void handleHelpKey(int keyCode) {
      if (keyCode == -3 || keyCode == -7) { //左
         if (this.cursorIndex > 0) {
            --this.cursorIndex;
            // Setting bit 2 makes drawHelpPage repaint the background with map page + 1, so each
            // page gets its own map.
            this.redrawFlags |= 3;
            return;
         }
         //回到游戏主菜单
         this.changeScreen((byte) 1);
      } else if (keyCode == -4 || keyCode == -6) { //右
         if (this.cursorIndex < 2) {
            ++this.cursorIndex;
            this.redrawFlags |= 3;
            return;
         }
         //回到游戏主菜单
         this.changeScreen((byte) 1);
      }
   }
   /**
    * Level list over two pages. lastIndex is the last reachable row, confirm starts the level
    * under the cursor if its unlock bit is set, and row 6 on page 0 turns to page 1.
    */
   private void handleLevelSelectKey(int keyCode) {
      // countUnlockedLevels reloads the mask from storage, so every key press here reads storage.
      byte unlockedCount = this.countUnlockedLevels();
      int lastIndex;
      //根据当前页面赋值
      if (this.subPage == 0) {
         switch (unlockedCount) {
            case 1:
               lastIndex = 0;
               break;
            case 2:
               lastIndex = 1;
               break;
            case 3:
               lastIndex = 2;
               break;
            case 4:
               lastIndex = 3;
               break;
            case 5:
               lastIndex = 4;
               break;
            case 6:
               lastIndex = 5;
               break;
            default:
               lastIndex = 6;
         }
      } else {
         // Page 1 lists levels 7 to 10. Counts 7 to 9 give rows 0 to 2, and any other count gives
         // 3.
         switch (unlockedCount) {
            case 7:
               lastIndex = 0;
               break;
            case 8:
               lastIndex = 1;
               break;
            case 9:
               lastIndex = 2;
               break;
            default:
               lastIndex = 3;
         }
      }
      //向上
      if (keyCode == -1) {
         // Both directions wrap within 0..lastIndex. With lastIndex 2, up from 0 goes to 2.
         this.cursorIndex = this.stepDownWrapped(this.cursorIndex, (byte) 0,
                                                 (byte) lastIndex);
         this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 16);
         this.redrawFlags |= 1;
         this.redrawFlags |= 2;
         //向下
      } else if (keyCode == -2) {
         this.cursorIndex = this.stepUpWrapped(this.cursorIndex, (byte) lastIndex,
                                               (byte) 0);
         this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 16);
         this.redrawFlags |= 1;
         this.redrawFlags |= 2;
         //53确定键
      } else if (keyCode == 53 || keyCode == -5 || keyCode == -6) {
         // Confirm switches screenId to 1 and loads the main-menu cursor positions directly.
         // changeScreen is not used, so backBuffer is not re-rendered here.
         this.screenId = 1;
         int cursorPos = this.cursorXs[this.screenId];
         this.prevX = cursorPos;
         this.menuX = cursorPos;
         this.drawX = cursorPos;
         cursorPos = this.cursorYs[this.screenId];
         this.prevY = cursorPos;
         this.menuY = cursorPos;
         this.drawY = cursorPos;
         // The timer in the midlet's levelScreen is cleared before any level starts from this
         // list.
         this.midlet.levelScreen.elapsedTime = 0;
         int nextCursor;
         // Row n on page 0 needs bit n. Rows 0 to 5 start levels 1 to 6 with first argument 0, and
         // the cursor is then reset to 0.
         if (this.subPage == 0 && (this.unlockMask & 1 << this.cursorIndex) > 0) {
            switch (this.cursorIndex) {
               case 0:
                  this.midlet.showLevel(0, 1);
                  nextCursor = 0;
                  break;
               case 1:
                  this.midlet.showLevel(0, 2);
                  nextCursor = 0;
                  break;
               case 2:
                  this.midlet.showLevel(0, 3);
                  nextCursor = 0;
                  break;
               case 3:
                  this.midlet.showLevel(0, 4);
                  nextCursor = 0;
                  break;
               case 4:
                  this.midlet.showLevel(0, 5);
                  nextCursor = 0;
                  break;
               case 5:
                  this.midlet.showLevel(0, 6);
                  nextCursor = 0;
                  break;
               case 6:
                  // 翻页
                  if (this.subPage == 0 && this.countUnlockedLevels() > 6) {
                     ++this.subPage;
                     this.cursorIndex = 0;
                     this.redrawFlags |= 3;
                     this.screenId = 7;
                     cursorPos = this.cursorXs[this.screenId];
                     this.prevX = cursorPos;
                     this.menuX = cursorPos;
                     this.drawX = cursorPos;
                     cursorPos = this.cursorYs[this.screenId];
                     this.prevY = cursorPos;
                     this.menuY = cursorPos;
                     this.drawY = cursorPos;
                     return;
                  }
               default:
                  return;
            }

            this.cursorIndex = (byte) nextCursor;
         } else {
            // Page 1 row n needs bit n + 6 and starts level n + 7. For example, row 2 checks bit 8
            // and starts level 9.
            if (this.subPage == 1 && (this.unlockMask
                                      & 1 << this.cursorIndex + 6) > 0) {
               switch (this.cursorIndex) {
                  case 0:
                     this.midlet.showLevel(0, 7);
                     break;
                  case 1:
                     this.midlet.showLevel(0, 8);
                     break;
                  case 2:
                     this.midlet.showLevel(0, 9);
                     break;
                  case 3:
                     this.midlet.showLevel(0, 10);
                     break;
                  default:
                     break;
               }

               this.cursorIndex = 0;
            }
         }
      } else if (keyCode == -7) {
         // Back on page 1 returns to page 0 with a full redraw. Back on page 0 leaves for the
         // difficulty menu.
         if (this.subPage == 0) {
            this.changeScreen((byte) 12);
         } else {
            --this.subPage;
            this.redrawFlags |= 3;
         }
      }
   }
   /**
    * Control selection for screens 8 and 14, where only the left soft key confirms. No key moves
    * the cursor here, so the value confirmed is the controlScheme that changeScreen loaded into it.
    * Screen 14 (first new game) writes it to storage and continues to the mode menu; screen 8
    * returns to options, which writes it on exit.
    */
   private void handleControlSelectKey(int keyCode) {
      if (keyCode == -7) { //回到游戏选项
         this.changeScreen((byte) 2);
      } else if (keyCode == -6) {
         if (14 == this.screenId) {
            this.midlet.controlScheme = this.cursorIndex;
            this.midlet.saveSettings((byte) (this.midlet.audioEnabled ? 1 : 0),
                                     this.midlet.controlScheme);
            this.changeScreen((byte) 11); //游戏模式菜单
         } else {
            this.midlet.controlScheme = this.cursorIndex;
            this.changeScreen((byte) 2);
         }
      }
   }
   /**
    * Mode menu. main.gameMode records the chosen entry: 0 (story) goes on to difficulty (12), 1
    * (race) goes to the time test list (13), 2 (practice) starts level 0 directly.
    */
   private void handleModeMenuKey(int keyCode) {
      if (keyCode == -7) { //回到游戏主菜单
         this.changeScreen((byte) 1);
      } else if (keyCode == -1) {
         this.cursorIndex = this.stepDownWrapped(this.cursorIndex,
                                                 (byte) 0, (byte) 2);
         this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 16);
         this.redrawFlags |= 1;
         this.redrawFlags |= 2;
      } else if (keyCode == -2) {
         this.cursorIndex = this.stepUpWrapped(this.cursorIndex, (byte) 2,
                                               (byte) 0);
         this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 16);
         this.redrawFlags |= 1;
         this.redrawFlags |= 2;
      } else if (keyCode == 53 || keyCode == -5 || keyCode == -6) {
         switch (this.cursorIndex) {
            case 0:
               main.gameMode = 0;
               this.changeScreen((byte) 12);  //游戏难度
               return;
            case 1:
               main.gameMode = 1;
               // Race and practice fix chosenDifficulty at 1 and skip the difficulty menu. Story
               // goes on to choose it.
               main.chosenDifficulty = 1;
               //时间测试菜单
               this.changeScreen((byte) 13);
               return;
            case 2:
               main.gameMode = 2;
               main.chosenDifficulty = 1;
               this.midlet.showLevel(0, 0);
               break;
            default:
               break;
         }
      }
   }
   /**
    * Difficulty menu. The chosen entry 0 to 2 goes to main.chosenDifficulty, while main.gameMode, set by
    * the mode menu, picks the next screen.
    */
   private void handleDifficultyMenuKey(int keyCode) {
      if (keyCode == -7) {
         this.changeScreen((byte) 11); //回到游戏模式菜单
      } else if (keyCode == -1) {
         this.cursorIndex = this.stepDownWrapped(this.cursorIndex, (byte) 0,
                                                 (byte) 2);
         this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 16);
         this.redrawFlags |= 1;
         this.redrawFlags |= 2;
      } else if (keyCode == -2) {
         this.cursorIndex = this.stepUpWrapped(this.cursorIndex, (byte) 2,
                                               (byte) 0);
         this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 16);
         this.redrawFlags |= 1;
         this.redrawFlags |= 2;
      } else {
         if (keyCode == 53 || keyCode == -5 || keyCode == -6) {
            main.chosenDifficulty = this.cursorIndex;
            if (main.gameMode == 0) {
               this.changeScreen((byte) 7); //关卡选择
            } else {
               if (main.gameMode == 1) {
                  this.changeScreen((byte) 13); //时间测试菜单
               }
            }
         }
      }
   }
   /**
    * Time test list of seven entries. Each sets bankIndex and main.raceIndex to its index and
    * starts level 11 with elapsedTime reset to 0.
    */
   private void handleTimeTestMenuKey(int keyCode) {
      if (keyCode == -7) {
         this.changeScreen((byte) 11); //回到游戏模式菜单
      } else if (keyCode == -1) {
         this.cursorIndex = this.stepDownWrapped(this.cursorIndex, (byte) 0,
                                                 (byte) 6);
         this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 16);
         this.redrawFlags |= 1;
         this.redrawFlags |= 2;
      } else {
         if (keyCode == -2) {
            this.cursorIndex = this.stepUpWrapped(this.cursorIndex,
                                                  (byte) 6, (byte) 0);
            this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 16);
            this.redrawFlags |= 1;
            this.redrawFlags |= 2;
         } else {
            if (keyCode == 53 || keyCode == -5 || keyCode == -6) {
               this.midlet.levelScreen.elapsedTime = 0;
               switch (this.cursorIndex) {
                  case 0:
                     main.raceIndex = 0;
                     this.midlet.levelScreen.bankIndex = 0;
                     this.midlet.showLevel(0, 11);
                     break;
                  case 1:
                     main.raceIndex = 1;
                     this.midlet.levelScreen.bankIndex = 1;
                     this.midlet.showLevel(0, 11);
                     break;
                  case 2:
                     main.raceIndex = 2;
                     this.midlet.levelScreen.bankIndex = 2;
                     this.midlet.showLevel(0, 11);
                     break;
                  case 3:
                     main.raceIndex = 3;
                     this.midlet.levelScreen.bankIndex = 3;
                     this.midlet.showLevel(0, 11);
                     break;
                  case 4:
                     main.raceIndex = 4;
                     this.midlet.levelScreen.bankIndex = 4;
                     this.midlet.showLevel(0, 11);
                     break;
                  case 5:
                     main.raceIndex = 5;
                     this.midlet.levelScreen.bankIndex = 5;
                     this.midlet.showLevel(0, 11);
                     break;
                  case 6:
                     main.raceIndex = 6;
                     this.midlet.levelScreen.bankIndex = 6;
                     this.midlet.showLevel(0, 11);
                     break;
                  default:
                     break;
               }

               // The cursor is reset after the level starts, so the list reopens on entry 0.
               this.cursorIndex = 0;
            }
         }
      }
   }
   /**
    * Yes/no confirmation for clearing the slot held in slotToClear. Both answers and the back keys
    * lead away from this screen, and the yes branch refreshes the slot copies first.
    */
   private void handleClearRecordKey(int keyCode) {
      if (keyCode == -7) {
         this.changeScreen((byte)  19);
      } else if (keyCode == -1) {
         this.cursorIndex = this.stepDownWrapped(this.cursorIndex,
                                                 (byte) 0, (byte) 1);
         this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 16);
         this.redrawFlags |= 1;
         this.redrawFlags |= 2;
      } else if (keyCode == -2) {
         this.cursorIndex = this.stepUpWrapped(this.cursorIndex, (byte) 1,
                                               (byte) 0);
         this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 16);
         this.redrawFlags |= 1;
         this.redrawFlags |= 2;
      } else if (keyCode == 53 || keyCode == -5 || keyCode == -6) {
         if (this.cursorIndex == 0) {
            // slotToClear was set by handleClearSlotsKey before screen 20 opened. It is reset to -1
            // after the clear, and the slots are reloaded so screen 9 shows the emptied slot.
            this.midlet.clearLevel(this.slotToClear);
            this.slotToClear = -1;
            this.loadSlots();
            this.redrawFlags |= 3;
            this.changeScreen((byte) 9);
         } else if (this.cursorIndex == 1) {
            this.changeScreen((byte) 9);
         }
      }
   }
   /**
    * Slot list for clearing. It moves in the same 40-pixel rows as the load screen. When the
    * cursor lands on an empty slot, the same key is passed to handleLoadKey, and its skipping
    * moves the cursor further.
    */
   private void handleClearSlotsKey(int keyCode) {
      if (keyCode == -7) {
         this.changeScreen((byte)  19);
      } else if (keyCode == -1) {
         if (this.cursorIndex > 0) {
            --this.cursorIndex;
            this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 40);
            this.redrawFlags |= 1;
            this.redrawFlags |= 2;
            if (this.slotStates[this.cursorIndex] == 0) {
               this.handleLoadKey(-1);
            }
         }
      } else if (keyCode == -2) {
         if (this.cursorIndex < 2) {
            ++this.cursorIndex;
            this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 40);
            this.redrawFlags |= 1;
            this.redrawFlags |= 2;
            if (this.slotStates[this.cursorIndex] == 0) {
               if (this.cursorIndex == 2) {
                  this.handleLoadKey(-1);
               } else {
                  this.handleLoadKey(-2);
               }
            }
         }
      } else if (keyCode == 53 || keyCode == -5 || keyCode == -6) {
         // The chosen slot is held until the confirmation on screen 20. changeScreen opens that
         // screen on entry 1.
         this.slotToClear = this.cursorIndex;
         this.changeScreen((byte) 20);
         this.redrawFlags |= 3;
      }
   }
   /**
    * Yes/no confirmation for clearing high scores. Entry 0 stores five zeros, and both answers
    * return to the clear menu.
    */
   private void handleClearScoresKey(int keyCode) {
      if (keyCode == -7) {
         this.changeScreen((byte) 19);
      } else if (keyCode == -1) {
         this.cursorIndex = this.stepDownWrapped(this.cursorIndex,
                                                 (byte) 0, (byte) 1);
         this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 16);
         this.redrawFlags |= 3;
      } else if (keyCode == -2) {
         this.cursorIndex = this.stepUpWrapped(this.cursorIndex, (byte) 1,
                                               (byte) 0);
         this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 16);
         this.redrawFlags |= 3;
      } else if (keyCode == 53 || keyCode == -5 || keyCode == -6) {
         if (this.cursorIndex == 0) {
            this.midlet.saveHighScores(new int[]{0, 0, 0, 0, 0});
            this.changeScreen((byte) 19);
         } else if (this.cursorIndex == 1) {
            this.changeScreen((byte) 19);
         }
      }
   }
   private void handleClearTimesKey(int keyCode) { //清除时间记录
      if (keyCode == -7) {
         this.changeScreen((byte) 19);
      } else if (keyCode == -1) {
         this.cursorIndex = this.stepDownWrapped(this.cursorIndex,
                                                 (byte) 0, (byte) 1);
         this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 16);
         this.redrawFlags |= 1;
         this.redrawFlags |= 2;
      } else if (keyCode == -2) {
         this.cursorIndex = this.stepUpWrapped(this.cursorIndex, (byte) 1,
                                               (byte) 0);
         this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 16);
         this.redrawFlags |= 1;
         this.redrawFlags |= 2;
      } else if (keyCode == 53 || keyCode == -5 || keyCode == -6) {
         if (this.cursorIndex == 0) {
            // -1 is the value drawTimeTestMenu shows as an empty record.
            this.midlet.saveTimeRecords(new int[]{-1, -1, -1, -1, -1, -1, -1, -1});
            this.changeScreen((byte) 19);
         } else if (this.cursorIndex == 1) {
            this.changeScreen((byte) 19);
         }
      }
   }
   private void handleClearLevelsKey(int keyCode) { //清除级别
      if (keyCode == -7) {
         this.changeScreen((byte) 19);
      } else if (keyCode == -1) {
         this.cursorIndex = this.stepDownWrapped(this.cursorIndex,
                                                 (byte) 0, (byte) 1);
         this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 16);
         this.redrawFlags |= 1;
         this.redrawFlags |= 2;
      } else if (keyCode == -2) {
         this.cursorIndex = this.stepUpWrapped(this.cursorIndex, (byte) 1,
                                               (byte) 0);
         this.setDrawTarget(this.menuX, this.menuY + this.cursorIndex * 16);
         this.redrawFlags |= 1;
         this.redrawFlags |= 2;
      } else if (keyCode == 53 || keyCode == -5 || keyCode == -6) {
         if (this.cursorIndex == 0) {
            // A mask of 1 leaves only bit 0 set, so countUnlockedLevels then returns 1 and only
            // level 1 is listed.
            this.midlet.saveUnlockMask(1);
            this.changeScreen((byte) 19);
         } else if (this.cursorIndex == 1) {
            this.changeScreen((byte) 19);
         }
      }
   }
   /**
    * The debug screen responds only to the left soft key, which returns to options.
    */
   private void handleDebugKey(int keyCode) {
      if (keyCode == -6) {
         this.changeScreen((byte) 2); //回到游戏选项
      }
   }
   /**
    * Draws a 1-pixel white line at y 216, below the 208-pixel area the screens use, both before
    * and after the screen is drawn.
    */
   public final void paint(Graphics graphics) {
      graphics.setColor(0xFF, 0xFF, 0xFF);
      graphics.fillRect(3, 216, 170, 1);
      this.drawScreen(graphics);
      graphics.setColor(0xFF, 0xFF, 0xFF);
      graphics.fillRect(3, 216, 170, 1);
   }

   /**
    * Paints the current screen. Cursor screens first erase the old cursor with flushBuffer, then
    * draw their text, then draw the cursor on top. Screens 0, 3, 6, 8, 14 and 21 draw no cursor.
    */
   private void drawScreen(Graphics g)
   {
      switch(this.screenId)
      {
      case 0:
         this.drawSplash(g);
         return;
      case 1:
         this.flushBuffer(g);
         this.drawMainMenu(g);
         this.drawHarry(g);
         return;
      case 2:
         this.flushBuffer(g);
         this.drawOptionsMenu(g);
         this.drawHarry(g);
         return;

      case 3:
         this.drawHighScores(g);
         return;

      case 5:
         this.flushBuffer(g);
         this.drawLoadMenu(g);
         this.drawHarry(g);
         return;
      case 6:
         this.drawHelpPage(g, this.cursorIndex);
         return;
      case 7:
         this.flushBuffer(g);
         this.drawLevelMenu(g, this.subPage);
         this.drawHarry(g);
         return;
      case 8:
      case 14:
         //选择游戏控制面板
         this.drawControlMenu(g);
         return;

      case 9:
         this.flushBuffer(g);
         this.drawClearSlotsMenu(g);
         this.drawHarry(g);
         return;

      case 10:
         this.flushBuffer(g);
         this.drawClearScoresMenu(g);
         this.drawHarry(g);
         return;

      case 11:
         this.flushBuffer(g);
         this.drawModeMenu(g);
         this.drawHarry(g);
         return;

      case 12:
         this.flushBuffer(g);
         this.drawDifficultyMenu(g);
         this.drawHarry(g);
         return;

      case 13:
         this.flushBuffer(g);
         this.drawTimeTestMenu(g);
         this.drawHarry(g);
         return;

      case 15:
         this.flushBuffer(g);
         this.drawClearTimesMenu(g);
         this.drawHarry(g);
         return;

      case 16:
         this.flushBuffer(g);
         this.drawClearLevelsMenu(g);
         this.drawHarry(g);
         return;

      case 19:
         this.flushBuffer(g);
         this.drawClearOptionsMenu(g);
         this.drawHarry(g);
         return;

      case 20:
         this.flushBuffer(g);
         this.drawConfirmMenu(g);
         this.drawHarry(g);
         return;

      case 21:
         this.drawAboutPage(g);
         return;

      case 22:
         this.flushBuffer(g);
         this.drawQuitConfirm(g);
         this.drawHarry(g);
         break;

      case 23:
         this.flushBuffer(g);
         this.drawDebugMenu(g);
         this.drawHarry(g);
         return;

      default:
         break;
      }

   }
   /**
    * One tick of the game loop: it counts down the key lock, runs the intro timer on screen 0, and
    * advances the cursor animation on the listed cursor screens. Other screens, such as 3, 6 and
    * 21, keep animTimer still.
    */
   private void tickTimers() {
      if (this.inputLockTimer > 0) {
         --this.inputLockTimer;
      }

      switch(this.screenId) {
      case 0:
         this.tickIntro();
         return;
      case 1:
      case 2:
      case 5:
      case 7:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 15:
      case 16:
      case 19:
      case 22:
      case 23:
         this.tickAnimation();
         break;
      default:
         break;
      }
   }

   /**
    * Every fourth tick it advances animFrame through 0, 1, 2 and back to 0. Setting bits 1 and 4
    * gives a repaint in which flushBuffer erases the old frame.
    */
   private void tickAnimation() {
      --this.animTimer;
      if (this.animTimer == 0) {
         this.animTimer = 4;
         this.animFrame = this.stepUpWrapped(this.animFrame, (byte) 2, (byte) 0);
         this.redrawFlags |= 5;
      }

   }

   /**
    * When screenTimer reaches 0 it moves to the next phase and restarts the 60-tick count. Phases
    * 0 and 3 go to 1, phase 1 goes to 2, and phase 2 opens the main menu.
    */
   private void tickIntro() {
      --this.screenTimer;
      if (this.screenTimer == 0) {
         // Phase 3 waits one full count on a splash that draws nothing and then joins the sequence
         // at phase 1.
         if (this.introPhase == 3) {
            this.introPhase = 1;
            this.redrawFlags |= 1;
            this.screenTimer = 60;
            return;
         }

         if (this.introPhase == 0) {
            this.introPhase = 1;
            this.redrawFlags |= 1;
            this.screenTimer = 60;
            return;
         }

         if (this.introPhase == 1) {
            this.introPhase = 2;
            this.redrawFlags |= 1;
            this.screenTimer = 60;
            return;
         }

         if (this.introPhase == 2) {
            this.introPhase = 2;
            this.redrawFlags |= 1;
            this.screenTimer = 60;
            this.changeScreen((byte) 1); //回到游戏菜单 动画结束
         }
      }

   }
   /**
    * Draws the right-side soft-key label with a 1-pixel black shadow to its right. It uses the
    * same string as drawReturnLabel but sits 4 pixels lower.
    */
   public final void drawReturnLabelLow(Graphics g) {
      g.setFont(Font.getFont(0, 1, 8));
      g.setColor(0, 0, 0);
      g.drawString("\u8fd4\u56de", 146, 192, 17);
      g.setColor(16776977);
      g.drawString("\u8fd4\u56de", 145, 192, 17);
   }
   /**
    * The label is centred at x 145 with a black copy one pixel right, in small bold type. Almost
    * every sub-screen calls it.
    */
   public final void drawReturnLabel(Graphics g) {
      g.setFont(Font.getFont(0, 1, 8));
      g.setColor(0, 0, 0);
      g.drawString("\u8fd4\u56de", 146, 188, 17);
      g.setColor(16776977);
      g.drawString("\u8fd4\u56de", 145, 188, 17);
   }
   /**
    * Left soft-key text centred at x 30, drawn at the lower y of 192.
    */
   public final void drawLeftSoftKey(Graphics g, String text) {
      g.setFont(Font.getFont(0, 1, 8));
      g.setColor(0, 0, 0);
      g.drawString(text, 31, 192, 17);
      g.setColor(16776977);
      g.drawString(text, 30, 192, 17);
   }
   /**
    * Same as drawLeftSoftKey but at y 188, the height all the menus shown here use.
    */
   public final void drawLeftSoftKeyRaised(Graphics g, String text) {
      g.setFont(Font.getFont(0, 1, 8));
      g.setColor(0, 0, 0);
      g.drawString(text, 31, 188, 17);
      g.setColor(16776977);
      g.drawString(text, 30, 188, 17);
   }

   /**
    * Centres logoImages[introPhase] on the 176x208 area, whose middle is (88, 104). Phases 0 and 1
    * use a white background and phase 2 a black one. Phase 3 matches no branch and draws nothing.
    */
   public final void drawSplash(Graphics g)
   {
      if(this.introPhase == 0)
      {
         g.setClip(0, 0, 176, 208);
         g.setColor(16777215);
         g.fillRect(0, 0, 176, 208);
         // Anchor 20 is top-left, so subtracting half the width and height centres the image.
         g.drawImage(this.logoImages[this.introPhase],
                     88 - this.logoImages[this.introPhase].getWidth() / 2,
                     104 - this.logoImages[this.introPhase].getHeight() / 2, 20);
         g.setColor(0);
         g.setFont(Font.getFont(0,0,8));
      }else if(introPhase == 1)
      {
         g.setClip(0, 0, 176, 208);
         g.setColor(16777215);
         g.fillRect(0, 0, 176, 208);
         // The clip is narrowed to the logo's rectangle after the background fill, so only that
         // area is drawn over.
         g.setClip(88 - this.logoImages[this.introPhase].getWidth() / 2,
                   104 - this.logoImages[this.introPhase].getHeight() / 2,
                   this.logoImages[this.introPhase].getWidth(),
                   this.logoImages[this.introPhase].getHeight());
         g.drawImage(this.logoImages[this.introPhase],
                     88 - this.logoImages[this.introPhase].getWidth() / 2,
                     104 - this.logoImages[this.introPhase].getHeight() / 2, 20);


      }else if(introPhase == 2){
         g.setClip(0, 0, 176, 208);
         g.setColor(0);
         g.fillRect(0, 0, 176, 208);
         g.setClip(88 - this.logoImages[this.introPhase].getWidth() / 2,
                   104 - this.logoImages[this.introPhase].getHeight() / 2,
                   this.logoImages[this.introPhase].getWidth(),
                   this.logoImages[this.introPhase].getHeight());


         g.drawImage(this.logoImages[this.introPhase],
                     88 - this.logoImages[this.introPhase].getWidth() / 2,
                     104 - this.logoImages[this.introPhase].getHeight() / 2, 20);
      }
   }

   /**
    * Draws a title centred near the top in medium bold type. The black copy sits one pixel right
    * and one down of the 0xFFFF11 text.
    */
   private void drawTitle(Graphics g, String title)
   {
      g.setFont(Font.getFont(0, 1, 0));
      g.setColor(0, 0, 0);
      g.drawString(title, 88, 17, 17);
      g.setColor(16776977);
      g.drawString(title, 87, 16, 17);
   }

   /**
    * Selected entries are bold and white, and others are plain and 0xFFFF11. Both get a black
    * shadow 2 pixels right and 1 down.
    */
   public final void drawMenuItem(Graphics g, String text, int x, int y, int anchor, boolean selected)
   {
      g.setFont(Font.getFont(0, selected ? 1 : 0, 0));
      g.setColor(0);
      g.drawString(text, x + 2, y + 1, anchor);
      g.setColor(selected ? 16777215 : 16776977);
      g.drawString(text, x, y, anchor);
   }

   /**
    * Same as drawMenuItem but with a font size argument. The callers here pass 8 for small type.
    */
   private void drawMenuItemSized(Graphics g, String text, int x, int y, int anchor, boolean selected, int size) {
      g.setFont(Font.getFont(0, selected ? 1 : 0, size));
      g.setColor(0);
      g.drawString(text, x + 2, y + 1, anchor);
      g.setColor(selected ? 0xFFFFFF : 16776977);
      g.drawString(text, x, y, anchor);
   }

   /**
    * The strip holds nine equal frames, and the clip shows one frame at (drawX, drawY). The image
    * is shifted up by (animFrame + 3) frames. For example, a 270-pixel strip has 30-pixel frames,
    * and animFrame 1 draws the strip at drawY - 120.
    */
   private void drawHarry(Graphics g) {
      // 精灵图纵向共9帧
      int frameHeight = this.harrySprite.getHeight() / 9;
      g.setClip(this.drawX, this.drawY, this.harrySprite.getWidth(), frameHeight);
      g.drawImage(this.harrySprite, this.drawX, this.drawY - frameHeight * (this.animFrame + 3), 0);
   }

   /**
    * Prints the page number over the total, centred at x 88 near the bottom, in small type.
    */
   private void drawPageIndicator(Graphics g, int page, int total) {
      drawMenuItemSized(g, "页" + page + "/" + total, 88, 188, 17, false, 8);
   }

   /**
    * Draws the whole backBuffer as the background on every paint, so it clears bit 2 without
    * checking it. Five entries sit in 16-pixel rows from y 64.
    */
   private void drawMainMenu(Graphics g)
   {
      g.setClip(0, 0, 176, 208);
      this.redrawFlags &= -3;
      g.drawImage(this.backBuffer, 0, 0, 0);
      this.drawTitle(g, "主菜单");
      this.drawMenuItem(g, "新游戏", 44, 64, 0, this.cursorIndex == 0);
      this.drawMenuItem(g, "读取游戏", 44, 80, 0, this.cursorIndex == 1);
      this.drawMenuItem(g, "游戏帮助", 44, 96, 0, this.cursorIndex == 2);
      this.drawMenuItem(g, "游戏选项", 44, 112, 0, this.cursorIndex == 3);
      this.drawMenuItem(g, "退出", 44, 128, 0, this.cursorIndex == 4);
      this.drawLeftSoftKeyRaised(g, "选择");
   }
   /**
    * Redraws the full background from backBuffer on every paint, like the main menu, then draws
    * the yes and no entries at y 64 and 80.
    */
   private void drawQuitConfirm(Graphics g)
   {
      g.setClip(0, 0, 176, 208);
      this.redrawFlags &= -3;
      g.drawImage(this.backBuffer, 0, 0, 0);
      this.drawTitle(g, "退出游戏？");
      this.drawMenuItem(g, "是", 44, 64, 0, this.cursorIndex == 0);
      this.drawMenuItem(g, "否", 44, 80, 0, this.cursorIndex == 1);
      this.drawReturnLabel(g);
      this.drawLeftSoftKeyRaised(g, "选择");

      return;
   }


   /**
    * Repaints the map only when bit 2 asks for it, then draws the three slots 40 pixels apart. The
    * key handlers set bit 2 on each move, so the old highlight is painted over.
    */
   private void drawLoadMenu(Graphics g)
   {
      g.setClip(0, 0, 176, 208);
      if((this.redrawFlags & 2) > 0)
      {
         this.redrawFlags &= -3;
         this.drawMap(g, (byte)0, (byte)0);
      }


      this.drawTitle(g, "读取游戏");
      this.drawSlotEntry(g, (byte)0, 32, 56, 0, this.cursorIndex == 0);
      this.drawSlotEntry(g, (byte)1, 32, 96, 0, this.cursorIndex == 1);
      this.drawSlotEntry(g, (byte)2, 32, 136, 0, this.cursorIndex == 2);
      g.setClip(0, 0, 176, 208);
      this.drawReturnLabel(g);
      this.drawLeftSoftKeyRaised(g, "选择");
   }
   /**
    * Scores are right-aligned at x 136 with anchor 24 and ranks left-aligned at x 40 with anchor
    * 20, in 22-pixel rows from y 68. All are drawn in the selected style.
    */
   private void drawHighScores(Graphics g)
   {
      g.setClip(0, 0, 176, 208);
      if((this.redrawFlags & 2) > 0)
      {
         this.redrawFlags &= -3;
         drawMap(g, (byte)0, (byte)0);
      }
      drawTitle(g, "最高分");
      drawMenuItem(g, String.valueOf(this.highScores[0]), 136, 68, 24, true);
      drawMenuItem(g, String.valueOf(this.highScores[1]), 136, 90, 24, true);
      drawMenuItem(g, String.valueOf(this.highScores[2]), 136, 112, 24, true);
      drawMenuItem(g, String.valueOf(this.highScores[3]), 136, 134, 24, true);
      drawMenuItem(g, String.valueOf(this.highScores[4]), 136, 156, 24, true);

      drawMenuItem(g, "1.", 40, 68, 20, true);
      drawMenuItem(g, "2.", 40, 90, 20, true);
      drawMenuItem(g, "3.", 40, 112, 20, true);
      drawMenuItem(g, "4.", 40, 134, 20, true);
      drawMenuItem(g, "5.", 40, 156, 20, true);
      g.setClip(0, 0, 176, 208);
      drawReturnLabel(g);
   }
   /**
    * Lines of small bold text at x 3, 19 pixels apart from y 40. No colour is set here, so the
    * text keeps the 0xFFFF11 that drawTitle set last.
    */
   private void drawAboutPage(Graphics g) {
      g.setClip(0, 0, 176, 208);
      if((this.redrawFlags & 2) > 0)
      {
         this.redrawFlags &= -3;
         this.drawMap(g, (byte)0, (byte)0);
      }
      this.drawTitle(g, "关于");
      g.setFont(Font.getFont(0, 1, 8));
      g.drawString("games.example \u793a\u4f8b\u6e38\u620f\u96c6\u56e2 ", 3, 40, 20);
      g.drawString("\u7cbe\u5f69\u6e38\u620f \u5c3d\u5728\u638c\u63e1", 3, 59, 20);
      g.drawString("\u5ba2\u670d\uff1a000-00000000", 3, 78, 20);
      g.drawString("\u90ae\u7bb1\uff1asupport", 3, 97, 20);
      g.drawString("@mail.example", 3, 116, 20);
      g.drawString("\u793a\u4f8b\u5f71\u4e1a\u516c\u53f8\u7f51\u7edc\u4e0e", 3, 135, 20);
      g.drawString("\u79fb\u52a8\u4e8b\u4e1a\u90e8", 3, 154, 20);
      g.drawString("www.studio.example", 3, 173, 20);
      g.setClip(0, 0, 176, 208);
      this.drawReturnLabel(g);
   }

   /**
    * The first entry's label follows the midlet's audioEnabled flag, so a toggle shows after the
    * repaint the handler requests.
    */
   private void drawOptionsMenu(Graphics g) {
      g.setClip(0, 0, 176, 208);
      if((this.redrawFlags & 2) > 0)
      {
         this.redrawFlags &= -3;
         this.drawMap(g, (byte)0, (byte)0);
      }
      this.drawTitle(g, "游戏选项");
      if(this.midlet.audioEnabled)
      {
         this.drawMenuItem(g, "声音: 开", 44, 64, 0, this.cursorIndex == 0);
      }
      else
      {
         this.drawMenuItem(g, "声音: 关", 44, 64, 0, this.cursorIndex == 0);
      }

      this.drawMenuItem(g, "游戏控制", 44, 80, 0, this.cursorIndex == 1);
      this.drawMenuItem(g, "高分榜", 44, 96, 0, this.cursorIndex == 2);
      this.drawMenuItem(g, "清除选项", 44, 112, 0, this.cursorIndex == 3);
      this.drawMenuItem(g, "关于", 44, 128, 0, this.cursorIndex == 4);
      g.setClip(0, 0, 176, 208);
      this.drawReturnLabel(g);
      this.drawLeftSoftKeyRaised(g, "选择");
      return;
   }

   /**
    * Returns the top of a vertical strip of frames, each frameHeight pixels tall, that puts the
    * given frame at y. frameStripY(29, 5, 20) is -71, so frame 5 lands at y 29.
    */
   private int frameStripY(int y, int frame, int frameHeight) {
      return y - frame * frameHeight;
   }

   /**
    * Draws help page 0, 1 or 2 over map page + 1. Each picture is a single frame cut from a sprite
    * or tile strip by clipping to one frame height and shifting the strip with frameStripY.
    */
   public final void drawHelpPage(Graphics g, int page) {
      g.setClip(0, 0, 176, 208);
      if((this.redrawFlags & 2) > 0)
      {
         this.redrawFlags &= -3;
         this.drawMap(g, (byte)(page + 1), (byte)0);
      }

      if (page == 0) {
         this.drawTitle(g, "游戏中的魔物");
         this.drawMenuItemSized(g, "蜘蛛", 78, 32, 0, false, 8);
         this.drawMenuItemSized(g, "蛇", 78, 59, 0, false, 8);
         this.drawMenuItemSized(g, "康沃尔", 78, 86, 0, false, 8);
         this.drawMenuItemSized(g, "捕鱼者", 78, 113, 0, false, 8);
         this.drawMenuItemSized(g, "幽灵", 78, 140, 0, false, 8);
         this.drawMenuItemSized(g, "猫头鹰", 78, 167, 0, false, 8);
         // Each creature gets a full-width clip one frame tall at its row. The sprite is centred
         // on x 56 with the chosen frame at the clip's top.
         g.setClip(0, 29, 176, GameCanvas2.spriteHeights[2]);
         g.drawImage(GameCanvas2.sprites[2], 56, this.frameStripY(29, 5, GameCanvas2.spriteHeights[2]), Graphics.TOP | Graphics.HCENTER);
         g.setClip(0, 54, 176, GameCanvas2.spriteHeights[4]);
         g.drawImage(GameCanvas2.sprites[4], 56, this.frameStripY(54, 0, GameCanvas2.spriteHeights[4]), Graphics.TOP | Graphics.HCENTER);
         g.setClip(0, 77, 176, GameCanvas2.spriteHeights[5]);
         g.drawImage(GameCanvas2.sprites[5], 56, this.frameStripY(77, 0, GameCanvas2.spriteHeights[5]), Graphics.TOP | Graphics.HCENTER);
         g.setClip(0, 101, 176, GameCanvas2.spriteHeights[6]);
         g.drawImage(GameCanvas2.sprites[6], 56, this.frameStripY(101, 2, GameCanvas2.spriteHeights[6]), Graphics.TOP | Graphics.HCENTER);
         g.setClip(0, 130, 176, GameCanvas2.spriteHeights[1]);
         g.drawImage(GameCanvas2.sprites[1], 56, this.frameStripY(130, 1, GameCanvas2.spriteHeights[1]), Graphics.TOP | Graphics.HCENTER);
         g.setClip(0, 162, 176, GameCanvas2.spriteHeights[7]);
         g.drawImage(GameCanvas2.sprites[7], 56, this.frameStripY(162, 0, GameCanvas2.spriteHeights[7]), Graphics.TOP | Graphics.HCENTER);
      }

      if (page == 1) {
         this.drawTitle(g, "游戏设施");
         this.drawMenuItemSized(g, "钥匙和门", 64, 32, 0, false, 8);
         this.drawMenuItemSized(g, "开关和大门", 64, 64, 0, false, 8);
         this.drawMenuItemSized(g, "上下浮动的路", 64, 96, 0, false, 8);
         this.drawMenuItemSized(g, "楼梯", 64, 128, 0, false, 8);
         this.drawMenuItemSized(g, "关口", 64, 160, 0, false, 8);
         // Single 22x18 tiles are cut from the item and block strips. The tile index times
         // tileHeight gives the shift, so tile 41 at y 32 draws the strip at 32 - 738.
         g.setClip(88 - GameCanvas2.itemImage.getWidth() - 56, 32, tileWidth, tileHeight);
         g.drawImage(GameCanvas2.itemImage, 88 - GameCanvas2.itemImage.getWidth() - 56, this.frameStripY(32, 8, tileHeight), 0);
         g.setClip(88 - GameCanvas2.blockImages[0].getWidth() - 32, 32, tileWidth, tileHeight);
         g.drawImage(GameCanvas2.blockImages[0], 88 - GameCanvas2.blockImages[0].getWidth() - 32, this.frameStripY(32, 41, tileHeight), 0);
         g.setClip(88 - GameCanvas2.blockImages[0].getWidth() - 56, 64, tileWidth, tileHeight);
         g.drawImage(GameCanvas2.blockImages[0], 88 - GameCanvas2.blockImages[0].getWidth() - 56, this.frameStripY(64, 95, tileHeight), 0);
         g.setClip(88 - GameCanvas2.blockImages[0].getWidth() - 32, 64, tileWidth, tileHeight);
         g.drawImage(GameCanvas2.blockImages[0], 88 - GameCanvas2.blockImages[0].getWidth() - 32, this.frameStripY(64, 40, tileHeight), 0);
         g.setClip(88 - GameCanvas2.blockImages[0].getWidth() - 56, 96, tileWidth, tileHeight);
         g.drawImage(GameCanvas2.blockImages[0], 88 - GameCanvas2.blockImages[0].getWidth() - 56, this.frameStripY(96, 89, tileHeight), 0);
         g.setClip(88 - GameCanvas2.blockImages[0].getWidth() - 32, 96, tileWidth, tileHeight);
         g.drawImage(GameCanvas2.blockImages[0], 88 - GameCanvas2.blockImages[0].getWidth() - 32, this.frameStripY(96, 90, tileHeight), 0);
         // Here one full-width clip covers two tiles drawn side by side in the same row.
         g.setClip(0, 128, 176, tileHeight);
         g.drawImage(GameCanvas2.blockImages[0], 88 - GameCanvas2.blockImages[0].getWidth() - 56, this.frameStripY(128, 107, tileHeight), 0);
         g.drawImage(GameCanvas2.blockImages[0], 88 - GameCanvas2.blockImages[0].getWidth() - 32, this.frameStripY(128, 108, tileHeight), 0);
         g.setClip(0, 160, 176, 18);
         g.drawImage(GameCanvas2.exitImages[0], 88 - GameCanvas2.exitImages[0].getWidth() - 56, this.frameStripY(160, 0, 18), 0);
         g.drawImage(GameCanvas2.exitImages[2], 88 - GameCanvas2.exitImages[2].getWidth() - 32, this.frameStripY(160, 0, 18), 0);
      }

      if (page == 2) {
         this.drawTitle(g, "控制方法");
         // The key list appears only while controlScheme is 0 or -1.
         if (this.midlet.controlScheme == 0 || this.midlet.controlScheme == -1) {
            this.drawMenuItem(g, "手机按键说明", 88, 32, 17, true);
            this.drawMenuItemSized(g, "方向键控制移动", 40, 64, 0, false, 8);
            this.drawMenuItemSized(g, "0或1用书", 40, 80, 0, false, 8);
            this.drawMenuItemSized(g, "2或9向左面射击", 40, 96, 0, false, 8);
            this.drawMenuItemSized(g, "3或8向右面射击", 40, 112, 0, false, 8);
            this.drawMenuItemSized(g, "4或7使用斗篷", 40, 128, 0, false, 8);
            this.drawMenuItemSized(g, "右软键暂停", 40, 144, 0, false, 8);
         }

      }

      g.setClip(0, 0, 176, 208);
      this.drawPageIndicator(g, page + 1, 3);
      this.drawReturnLabel(g);
   }

   /**
    * Lists unlocked levels as small entries. The selected entry is shifted 3 pixels left, and rows
    * are 16 pixels apart from y 64.
    */
   private void drawLevelMenu(Graphics g, int page)
   {
      g.setClip(0, 0, 176, 208);
      if((this.redrawFlags & 2) > 0)
      {
         this.redrawFlags &= -3;
         this.drawMap(g, (byte)0, (byte)0);
      }

      this.drawTitle(g, "选择级别");
      if(page == 0)              //进入游戏的选择级别的page 0
      {
         int level;
         // Stops at the first locked level or after six, so a gap in the mask hides every level
         // after it.
         for(level = 0; level < 6 && (this.unlockMask & 1 << level) > 0; ++level)
         {
            this.drawMenuItemSized(g, "级别 " + String.valueOf(level + 1), 44 + (this.cursorIndex == level ? -3 : 0), 48 + (level + 1) * 16, 0, this.cursorIndex == level, 8);
         }

         if(this.countUnlockedLevels() > 6)
         {
            // After the loop, level equals the number of rows drawn, so the page-turn entry takes
            // the next row. With seven levels open it sits at row 6, y 160.
            this.drawMenuItemSized(g, "翻页", 44 + (this.cursorIndex == level ? -3 : 0), 48 + (level + 1) * 16, 0, this.cursorIndex == level, 8);
         }
      }
      else if(page == 1)
      {
         // Page 1 reads bits 6 to 9 and labels them levels 7 to 10.
         for(int level = 0; level < 4 && (this.unlockMask & 1 << 6 + level) > 0; ++level)
         {
            this.drawMenuItemSized(g, "级别 " + String.valueOf(6 + (level + 1)), 44 + (this.cursorIndex == level ? -3 : 0), 48 + (level + 1) * 16, 0, this.cursorIndex == level, 8);
         }
      }
      this.drawReturnLabel(g);
      this.drawLeftSoftKeyRaised(g, "选择");

   }

   /**
    * Shows the key list only while cursorIndex, the scheme being confirmed, is 0.
    */
   private void drawControlMenu(Graphics g) //操作说明
   {
      g.setClip(0, 0, 176, 208);
      if((this.redrawFlags & 2) > 0)
      {
         this.redrawFlags &= -3;
         this.drawMap(g, (byte)0, (byte)0);
      }

      this.drawTitle(g, "选择控制");
      if(this.cursorIndex == 0){
         this.drawMenuItem(g, "手机按键说明", 88, 32, 17, true);
         this.drawMenuItemSized(g, "方向键控制移动", 40, 64, 0, false, 8);
         this.drawMenuItemSized(g, "0或1用书", 40, 80, 0, false, 8);
         this.drawMenuItemSized(g, "2或9向左面射击", 40, 96, 0, false, 8);
         this.drawMenuItemSized(g, "3或8向右面射击", 40, 112, 0, false, 8);
         this.drawMenuItemSized(g, "4或7使用斗篷", 40, 128, 0, false, 8);
         this.drawMenuItemSized(g, "右软键暂停", 40, 144, 0, false, 8);
      }

      g.setClip(0, 0, 176, 208);
      // The return label is drawn on screen 8 only. The first-game control screen, 14, shows only
      // the confirm label.
      if(this.screenId != 14)
      {
         this.drawReturnLabel(g);
      }

      this.drawLeftSoftKeyRaised(g, "选择");
      return;
   }

   /**
    * Same layout as the load menu, over the same slot copies that changeScreen reloaded for screen
    * 9.
    */
   private void drawClearSlotsMenu(Graphics g) //清除游戏记录
   {
      g.setClip(0, 0, 176, 208);
      if((this.redrawFlags & 2) > 0)
      {
         this.redrawFlags &= -3;
         this.drawMap(g, (byte)0, (byte)0);
      }

      this.drawTitle(g, "清除游戏记录");
      this.drawSlotEntry(g, (byte)0, 32, 56, 0, this.cursorIndex == 0);
      this.drawSlotEntry(g, (byte)1, 32, 96, 0, this.cursorIndex == 1);
      this.drawSlotEntry(g, (byte)2, 32, 136, 0, this.cursorIndex == 2);
      g.setClip(0, 0, 176, 208);
      this.drawReturnLabel(g);
      this.drawLeftSoftKeyRaised(g, "选择");
      return;
   }

   /**
    * Yes/no page for clearing a saved slot. It repaints the map only when bit 2 is set.
    */
   private void drawConfirmMenu(Graphics g) //确定删除保存文档
   {
      g.setClip(0, 0, 176, 208);
      if((this.redrawFlags & 2) > 0)
      {
         this.redrawFlags &= -3;
         this.drawMap(g, (byte)0, (byte)0);
      }

      this.drawTitle(g, "确定?");
      this.drawMenuItem(g, "是", 44, 64, 0, this.cursorIndex == 0);
      this.drawMenuItem(g, "否", 44, 80, 0, this.cursorIndex == 1);
      g.setClip(0, 0, 176, 208);
      this.drawReturnLabel(g);
      this.drawLeftSoftKeyRaised(g, "选择");

   }

   /**
    * Yes/no page for clearing high scores, with the same layout as the other confirmations.
    */
   private void drawClearScoresMenu(Graphics g)  {
      g.setClip(0, 0, 176, 208);
      if ((this.redrawFlags & 2) > 0) {
         this.redrawFlags &= -3;
         this.drawMap(g, (byte) 0, (byte) 0);
      }

      this.drawTitle(g, "清除高分榜");
      this.drawMenuItem(g, "是", 44, 64, 0, this.cursorIndex == 0);
      this.drawMenuItem(g, "否", 44, 80, 0, this.cursorIndex == 1);
      g.setClip(0, 0, 176, 208);
      this.drawReturnLabel(g);
      this.drawLeftSoftKeyRaised(g, "选择");

   }
   /**
    * Three mode entries in 16-pixel rows from y 64, matching the handler's cursor range of 0 to 2.
    */
   private void drawModeMenu(Graphics g) { //游戏模式菜单
      g.setClip(0, 0, 176, 208);
      if((this.redrawFlags & 2) > 0)
      {
         this.redrawFlags &= -3;
         this.drawMap(g, (byte)0, (byte)0);
      }

      this.drawTitle(g, "游戏模式");
      this.drawMenuItem(g, "故事模式", 44, 64, 0, this.cursorIndex == 0);
      this.drawMenuItem(g, "竞速模式", 44, 80, 0, this.cursorIndex == 1);
      this.drawMenuItem(g, "练习模式", 44, 96, 0, this.cursorIndex == 2);
      this.drawReturnLabel(g);
      this.drawLeftSoftKeyRaised(g, "选择");
      return;
   }
   /**
    * Three difficulty entries. Row index equals the value the handler stores in chosenDifficulty.
    */
   private void drawDifficultyMenu(Graphics g) { //难度选择
      g.setClip(0, 0, 176, 208);
      if((this.redrawFlags & 2) > 0)
      {
         this.redrawFlags &= -3;
         this.drawMap(g, (byte)0, (byte)0);
      }

      this.drawTitle(g, "难度");
      this.drawMenuItem(g, "容易", 44, 64, 0, this.cursorIndex == 0);
      this.drawMenuItem(g, "一般", 44, 80, 0, this.cursorIndex == 1);
      this.drawMenuItem(g, "难", 44, 96, 0, this.cursorIndex == 2);
      this.drawReturnLabel(g);
      this.drawLeftSoftKeyRaised(g, "选择");
      return;
   }

   /**
    * Seven rows, one per time record, each shifted 6 pixels left when selected. Rows are 16 pixels
    * apart from y 64 to 160.
    */
   private void drawTimeTestMenu(Graphics g) //时间测试菜单
   {
      g.setClip(0, 0, 176, 208);
      if ((this.redrawFlags & 2) > 0) {
         this.redrawFlags &= -3;
         this.drawMap(g, (byte) 0, (byte) 0);
      }

      this.drawTitle(g, "时间测试");

      for (int i = 0; i < 7; ++i) {
         // -1 marks a missing record and prints a dashed placeholder. Other values go through
         // formatTimeHms.
         if (this.timeRecords[i] == -1) {
            drawMenuItemSized(g, "时间测试 " + String.valueOf(i + 1) + " " + "--:--:--", 44 + (this.cursorIndex == i ? -6 : 0), 48 + (i + 1) * 16, 0, this.cursorIndex == i, 8);
         } else {
            drawMenuItemSized(g, "时间测试 " + String.valueOf(i + 1) + " " + this.formatTimeHms(this.timeRecords[i]), 44 + (this.cursorIndex == i ? -6 : 0), 48 + (i + 1) * 16, 0, this.cursorIndex == i, 8);
         }
      }

      this.drawReturnLabel(g);
      this.drawLeftSoftKeyRaised(g, "选择");
   }

   /**
    * Yes/no page for clearing race times.
    */
   private void drawClearTimesMenu(Graphics g) //清除游戏计时
   {
      g.setClip(0, 0, 176, 208);
      if((this.redrawFlags & 2) > 0)
      {
         this.redrawFlags &= -3;
         this.drawMap(g, (byte)0, (byte)0);
      }

      this.drawTitle(g, "清除时间记录");
      this.drawMenuItem(g, "是", 44, 64, 0, this.cursorIndex == 0);
      this.drawMenuItem(g, "否", 44, 80, 0, this.cursorIndex == 1);
      g.setClip(0, 0, 176, 208);
      this.drawReturnLabel(g);
      this.drawLeftSoftKeyRaised(g, "选择");
   }

   /**
    * Yes/no page for clearing level unlocks.
    */
   private void drawClearLevelsMenu(Graphics g) //清除游戏级别
   {
      g.setClip(0, 0, 176, 208);
      if ((this.redrawFlags & 2) > 0) {
         this.redrawFlags &= -3;
         this.drawMap(g, (byte) 0, (byte) 0);
      }

      this.drawTitle(g, "清除级别");
      this.drawMenuItem(g, "是", 44, 64, 0, this.cursorIndex == 0);
      this.drawMenuItem(g, "否", 44, 80, 0, this.cursorIndex == 1);
      g.setClip(0, 0, 176, 208);
      this.drawReturnLabel(g);
      this.drawLeftSoftKeyRaised(g, "选择");
   }

   /**
    * Four entries whose order matches the screens handleClearOptionsKey opens: levels, times,
    * scores, records.
    */
   private void drawClearOptionsMenu(Graphics g) //清除设置
   {
      g.setClip(0, 0, 176, 208);
      if((this.redrawFlags & 2) > 0)
      {
         this.redrawFlags &= -3;
         this.drawMap(g, (byte)0, (byte)0);
      }

      this.drawTitle(g, "清除选项");
      this.drawMenuItem(g, "清除级别", 44, 64, 0, this.cursorIndex == 0);
      this.drawMenuItem(g, "清除时间记录", 44, 80, 0, this.cursorIndex == 1);
      this.drawMenuItem(g, "清除高分榜", 44, 96, 0, this.cursorIndex == 2);
      this.drawMenuItem(g, "清除记录", 44, 112, 0, this.cursorIndex == 3);
      g.setClip(0, 0, 176, 208);
      this.drawReturnLabel(g);
      this.drawLeftSoftKeyRaised(g, "选择");
      return;
   }

   /**
    * Only a title and the return label over the map.
    */
   private void drawDebugMenu(Graphics g)  {
      g.setClip(0, 0, 176, 208);
      if ((this.redrawFlags & 2) > 0) {
         this.redrawFlags &= -3;
         this.drawMap(g, (byte) 0, (byte) 0);
      }

      this.drawTitle(g, "调试");
      g.setClip(0, 0, 176, 208);
      this.drawReturnLabel(g);
   }

   /**
    * Starts a fresh loop thread each time the canvas is shown. Storing the new thread in
    * gameThread makes any older loop exit. It then runs one tick, clears the midlet's musicPlaying
    * flag, and paints a full frame at once.
    */
   public final void showNotify() {
      this.gameThread = new Thread(this);
      this.gameThread.start();
      tickTimers();
      this.midlet.musicPlaying = false;
      this.redrawFlags = 3;
      this.repaint();
      this.serviceRepaints();
   }

   /**
    * Clearing the field makes run exit after its current frame. The thread is not interrupted.
    */
   public final void hideNotify() {
      this.gameThread = null;
   }

   /**
    * Game loop: it ticks timers, repaints only when bit 1 is set, and sleeps to keep a 58 ms
    * frame. Bit 1 is cleared before repainting, so a request made during paint yields another
    * frame. A frame that took 20 ms sleeps 38; one that took 58 ms or more only yields. The loop
    * stops once hideNotify clears gameThread or showNotify hands it to a new thread.
    */
   public final void run() {
      try {
         while (this.gameThread == Thread.currentThread()) {
            long frameStart = System.currentTimeMillis();
            tickTimers();
            if ((this.redrawFlags & 1) > 0) {
               this.redrawFlags &= -2;
               this.repaint();
               this.serviceRepaints();
            }

            long frameTime = System.currentTimeMillis() - frameStart;
            if (frameTime < 58L) {
               synchronized (this) {
                  Thread.sleep(58L - frameTime);
               }
            } else {
               Thread.yield();
            }
         }
      } catch (Exception e) {
         // Any exception, including an interrupted sleep, ends the loop. Only a later showNotify
         // starts another one.
         e.printStackTrace();
         System.out.println("2222222222222222222222222");
      }
   }

   /**
    * Paints the whole 176x208 background from one of the four tile maps in mapData, then draws a
    * 3-pixel black frame over the edges. tileSet picks which block image strip supplies the
    * tiles.
    */
   private void drawMap(Graphics g, byte map, byte tileSet) {
      // The outer loop steps down 12 rows of 18 pixels, covering y 0 to 216. The inner loop steps
      // across 9 columns of 22 pixels from x -11, covering -11 to 187.
      int iy = mapOriginY;

      for (int row = 0; row < 12; row++) {
         int ix = mapOriginX;

         for (int col = 0; col < 9; col++)
         {
            g.setClip(ix, iy, tileWidth, tileHeight);
            // The index order is [map][col][row], so inner arrays run down the screen. Tile value
            // v shifts the block strip up by v * 18, so tile 81 draws the strip at iy - 1458
            // inside a one-tile clip.
            g.drawImage(GameCanvas2.blockImages[tileSet], ix, iy - mapData[map][col][row] * tileHeight, 0);
            ix += tileWidth;
         }
         iy += tileHeight;
      }
      // The clip is reset to the full area before the border, because the last tile's clip would
      // otherwise hide it.
      g.setColor(0);
      g.setClip(0, 0, 176, 208);
      g.fillRect(0, 0, 3, 208);
      g.fillRect(173, 0, 3, 208);
      g.fillRect(0, 205, 176, 3);
      g.fillRect(0, 0, 176, 3);
   }

   /**
    * Reads each slot record into the midlet's shared levelData buffer and copies the fields out
    * before the next read overwrites it. The fields are byte 0 state, byte 1 theme, the int
    * at offset 14 play time in ms, byte 27 difficulty and byte 28 race round.
    */
   public final void loadSlots() {
      for(int slot = 0; slot < 3; ++slot) {
         this.midlet.readLevel(slot);
         this.slotStates[slot] = this.midlet.levelData[0];
         this.slotThemes[slot] = this.midlet.levelData[1];
         this.slotTimes[slot] = this.midlet.readInt(this.midlet.levelData, 14);
         this.slotDifficulties[slot] = this.midlet.levelData[27];
         this.slotRounds[slot] = this.midlet.levelData[28];
      }
   }
   /**
    * The midlet fills the five-entry array in place.
    */
   public final void loadHighScores() {
      this.midlet.readHighScores(this.highScores);
   }
   /**
    * The midlet fills the seven-entry array in place.
    */
   public final void loadTimeRecords() {
      this.midlet.readTimeRecords(this.timeRecords);
   }
   /**
    * Replaces the cached mask with the stored one. countUnlockedLevels calls this before every
    * count.
    */
   public final void loadUnlockMask() {
      this.unlockMask = this.midlet.readUnlockMask();
   }
   /**
    * Like drawMenuItem but always uses the grey 0xD0D0D0. drawSlotEntry uses it for empty slots,
    * which therefore never show a highlight.
    */
   private void drawShadowText(Graphics g, String text, int x, int y, int anchor, boolean bold) {
      g.setFont(Font.getFont(0, bold ? 1 : 0, 0));
      g.setColor(0);
      g.drawString(text, x + 2, y + 1, anchor);
      g.setColor(13684944);
      g.drawString(text, x, y, anchor);
   }
   /**
    * Whole minutes are millis / 60000. Hours are those minutes / 60, and the rest is zero-padded
    * to two digits. For example, 3,725,000 ms is 62 minutes, shown as 1:02. Seconds are dropped.
    */
   public final String formatTimeMinutes(int millis) {
      int minutes;
      int hours;
      hours = (minutes = millis / 60000) / 60;                                //小时
      if ((minutes %= 60) < 10) {
         return String.valueOf(hours) + ":0" + String.valueOf(minutes);
      } else {
         return String.valueOf(hours) + ":" + String.valueOf(minutes);
      }
   }
   /**
    * Truncates to whole seconds and then splits into hours, minutes and seconds, padding minutes
    * and seconds to two digits. For example, 3,725,000 ms is 3725 s, shown as 1:02:05. Hours are
    * not padded.
    */
   public final String formatTimeHms(int millis) {
      int seconds;
      int minutes;
      int hours;
      hours = (minutes = (seconds = millis / 1000) / 60) / 60;
      seconds %= 60;                                                    //秒数
      if ((minutes %= 60) < 10) {                                         //分钟
         if (seconds < 10) {
            return String.valueOf(hours) + ":0" + String.valueOf(minutes) + ":0" + String.valueOf(seconds);
         } else {
            return String.valueOf(hours) + ":0" + String.valueOf(minutes) + ":" + String.valueOf(seconds);
         }
      } else {
         if (seconds < 10) {
            return String.valueOf(hours) + ":" + String.valueOf(minutes) + ":0" + String.valueOf(seconds);
         } else {
            return String.valueOf(hours) + ":" + String.valueOf(minutes) + ":" + String.valueOf(seconds);
         }
      }
   }
   public final void drawSlotEntry(Graphics g, byte slot, int x, int y, int anchor, boolean selected) {
      if (this.slotStates[slot] == 0) {
         this.drawShadowText(g, String.valueOf(slot + 1) + ". (空的)", x, y, anchor, false);   //空存档

      } else {
         // The theme byte indexes GameConfig.themeNames directly, and the time is shown as hours
         // and minutes.
         this.drawMenuItem(g, String.valueOf(slot + 1) + ". "
                           + GameConfig.themeNames[this.slotThemes[slot]] + "  ("
                           + this.formatTimeMinutes(this.slotTimes[slot]) + ")", x, y, anchor, selected);
         if (this.slotStates[slot] == 1) {                                   //1 故事
            this.drawMenuItem(g, "   故事模式 - "
                              + this.difficultyName(this.slotDifficulties[slot]), x, y + 16, anchor, selected);
         } else {
            if (this.slotStates[slot] == 2) {                                //2 竞速
               // The race line shows the stored round plus one, then the difficulty name.
               this.drawMenuItem(g, "   竞速模式 "
                                 + (this.slotRounds[slot] + 1) + " - "
                                 + this.difficultyName(this.slotDifficulties[slot]), x, y + 16, anchor, selected);
            } else {
               if (this.slotStates[slot] == 3) {                             //3 练习
                  this.drawMenuItem(g, "   练习模式", x, y + 16, anchor, selected);
               }
            }
         }
      }
   }
   /**
    * Maps 0, 1 and 2 to the three labels that drawDifficultyMenu also uses. Any other value
    * returns null, which string concatenation in drawSlotEntry prints as the text null.
    */
   private String difficultyName(byte difficulty) {
      switch (difficulty) {
         case 0:
            return "容易";
         case 1:
            return "一般";
         case 2:
            return "难";
         default:
            return null;
      }
   }       /*0=easy，1=medium，2=hard*/
   /**
    * Moves one step toward min and wraps to wrapTo past it. Menus pass min 0 and wrapTo as their
    * last row, so (0, 0, 4) gives 4 and (3, 0, 4) gives 2.
    */
   private byte stepDownWrapped(byte value, byte min, byte wrapTo) {
      byte result;
      if (value > min){
         result = (byte) (value - 1);
      }else{result = wrapTo;}
      return result;
   }
   /**
    * Moves one step up and wraps to wrapTo once value reaches max. (4, 4, 0) gives 0.
    * tickAnimation uses it with max 2 to cycle animFrame.
    */
   private byte stepUpWrapped(byte value, byte max, byte wrapTo){
      byte result;
      if (value < max)
         result = (byte) (value + 1);
      else
         result = wrapTo;
      return result;
   }
   /**
    * Reloads the mask from storage and counts set bits from bit 0 up to the first clear bit, with
    * at most 11. A mask of binary 1011 gives 2, because bit 2 is clear.
    */
   private byte countUnlockedLevels() {
      byte count = 0;
      this.loadUnlockMask();

      for (int level = 0; level < 11 && (this.unlockMask & 1 << level) > 0; level++)
         ++count;
      return count;
   }
}
