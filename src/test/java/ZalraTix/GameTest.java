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
        assertTrue(Harness.pressUntil(m.gameScreen, -5, "screenId", 1));
        Harness.press(m.gameScreen, -5);   // new game: the first one shows the controls (14)
        assertEquals(14, Harness.field(m.gameScreen, "screenId"));
        Harness.press(m.gameScreen, -6);   // on to the mode menu
        assertEquals(11, Harness.field(m.gameScreen, "screenId"));
        Harness.press(m.gameScreen, -2);
        Harness.press(m.gameScreen, -2);
        Harness.press(m.gameScreen, -6);   // practice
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
        assertEquals(126, maps[GameConfig.levelLayouts[GameConfig.levelStart[1]]][4][2]);
    }
}
