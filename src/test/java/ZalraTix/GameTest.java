/*
 * Follows whole games through the menus, the story, the race and the win screen, on the one MIDlet
 * that Harness keeps. Name order runs the tests one after another, and each opens its theme from
 * the menu through open(). The tests check which room a theme opens in, how the stored maps read,
 * what the level end adds to the score, and that the race time and the high score reach the
 * records.
 */
package ZalraTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameConfig;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    @Test
    public void a_menusLeadToPracticeInItsFirstRoom() throws Exception {
        main m = Harness.start();
        assertEquals(100, unnamed.ProgressCanvas.progress);   // the loading bar is full once the screens are built
        // Presses -5 until the main menu (screen 1) shows.
        assertTrue(Harness.pressUntil(m.gameScreen, -5, "screenId", 1));
        Harness.press(m.gameScreen, -5);   // new game: the first one shows the controls (14)
        assertEquals(14, Harness.field(m.gameScreen, "screenId"));
        Harness.press(m.gameScreen, -6);   // on to the mode menu
        assertEquals(11, Harness.field(m.gameScreen, "screenId"));
        // Two steps down put the cursor on practice.
        Harness.press(m.gameScreen, -2);
        Harness.press(m.gameScreen, -2);
        Harness.press(m.gameScreen, -6);   // practice
        // Gives the display time to switch to the level screen.
        Thread.sleep(300);
        assertSame(m.levelScreen, Harness.current(m));
        assertEquals(GameConfig.levelStart[0], Harness.field(m.levelScreen, "currentLevel"));
    }

    @Test
    public void b_layoutBytesBecomeCells() throws Exception {
        main m = Harness.start();
        byte[][][] maps = (byte[][][]) Harness.object(m.levelScreen, "levelMaps");
        // stored +32: the start 125 of practice and the exit 126 of the first story room
        assertEquals(125, maps[GameConfig.levelLayouts[0]][4][9]);
        // Theme 1 starts in room 2, so this reads layout 2 at (4, 2).
        assertEquals(126, maps[GameConfig.levelLayouts[GameConfig.levelStart[1]]][4][2]);
    }

    @Test
    public void c_storyExitEndsTheLevelAndMovesOn() throws Exception {
        unnamed.GameCanvas2 c = open(Harness.start(), (byte) 0, 1);
        assertEquals(GameConfig.levelStart[1], Harness.field(c, "currentLevel"));
        assertTrue(Harness.pressUntil(c, -5, "phase", 0));
        java.lang.reflect.Field coins = unnamed.GameCanvas2.class.getDeclaredField("bonusCoins");
        coins.setAccessible(true);
        // The level end must then add 60 on top of bonusTotals[0], as the assertion below
        // requires.
        coins.setByte(c, (byte) 3);   // as if three coins were taken
        int score = Harness.field(c, "bankedScore");
        // Going up from the start reaches the exit, and phase 1 is the level's end.
        assertTrue(Harness.hold(c, -1, () -> Harness.field(c, "phase") == 1));
        assertEquals(score + Harness.at(c, "bonusTotals", 0) + 60, Harness.field(c, "bankedScore"));   // the bonuses are kept
        // Pressing on reaches theme 2, which starts in room levelStart[2].
        assertTrue(Harness.pressUntil(c, -5, "currentTheme", 2));
        assertEquals(GameConfig.levelStart[2], Harness.field(c, "currentLevel"));
    }

    @Test
    public void d_raceKeepsItsBestTime() throws Exception {
        main m = Harness.start();
        // Setting both to 6 picks the last of the seven races, and its time lands in entry 6 of
        // the records.
        main.raceIndex = 6;
        m.levelScreen.bankIndex = 6;
        unnamed.GameCanvas2 c = open(m, (byte) 1, 11);
        assertTrue(Harness.pressUntil(c, -5, "phase", 0));   // past the briefing
        assertTrue(Harness.hold(c, -1, () -> Harness.field(c, "phase") == 1));
        // Pages through the end screens, at most 100 presses, until the menu is back.
        for (int i = 0; i < 100 && Harness.current(m) != m.gameScreen; i++) {
            Harness.press(c, -5);
        }
        int[] times = new int[7];
        m.readTimeRecords(times);
        assertEquals(c.levelTimeMs, times[6]);
    }

    @Test
    public void e_theLastStoryLevelWinsTheGameAndItsScoreIsKept() throws Exception {
        main m = Harness.start();
        // All-zero scores, so any positive score from this game ranks first.
        m.saveHighScores(new int[5]);
        unnamed.GameCanvas2 c = open(m, (byte) 0, 10);
        assertTrue(Harness.pressUntil(c, -5, "phase", 0));
        assertTrue(Harness.hold(c, -1, () -> Harness.field(c, "phase") == 1));
        assertTrue(Harness.pressUntil(c, -5, "phase", 14));   // the win screen
        // One paint of the win screen happens before the table is read.
        Harness.paint(c, javax.microedition.lcdui.Image.createImage(176, 208).getGraphics());
        int[] scores = new int[5];
        m.readHighScores(scores);
        assertTrue(scores[0] > 0);
        assertEquals(Harness.field(c, "bankedScore"), scores[0]);
    }

    /** Opens a theme from the menus in a mode (0 story, 1 race), as the mode menu does. */
    private static unnamed.GameCanvas2 open(main m, byte mode, int theme) throws Exception {
        // Goes back to the menu first and waits 200 ms for the display, so showLevel starts from
        // where the mode menu does.
        m.returnToMenu();
        Thread.sleep(200);
        main.gameMode = mode;
        m.showLevel(0, theme);
        return m.levelScreen;
    }
}
