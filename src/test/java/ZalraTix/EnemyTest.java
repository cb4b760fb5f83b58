/*
 * Plays the imps in practice. The three tests run in name order on the one MIDlet that Harness
 * keeps, so b and c go on from the board a left rather than opening practice again. Test a finds
 * an imp (actor kind 5) among slots 0 to 3, b walks to the imps and casts until one is stunned,
 * and c lets them take the last life.
 */
package ZalraTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameCanvas2;

/** Enemies in the practice room, in a fresh emulator. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EnemyTest {
    @Test
    public void a_anImpAppearsAtItsSpawner() throws Exception {
        main m = Harness.start();
        main.gameMode = 2;
        m.showLevel(0, 0);
        GameCanvas2 c = m.levelScreen;
        assertTrue(Harness.pressUntil(c, -5, "phase", 0));
        // Holding -2 only lets ticks pass until an imp spawns.
        assertTrue(Harness.hold(c, -2, () -> {
            for (int i = 0; i < 4; i++) {
                if (Harness.at(c, "actorKind", i) == 5) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void b_aSpellStunsAnImpForItsPoints() throws Exception {
        GameCanvas2 c = Harness.start().levelScreen;
        // The same route as the board's key test: column 1, up to the key, row 5, column 4, then
        // on through the door.
        assertTrue(Harness.hold(c, -3, () -> x(c) == 1));
        assertTrue(Harness.hold(c, -1, () -> (Harness.field(c, "inventoryBits") & 1) == 1));   // the key
        assertTrue(Harness.hold(c, -1, () -> y(c) == 5));
        assertTrue(Harness.hold(c, -4, () -> x(c) == 4));
        assertTrue(Harness.hold(c, -1, () -> y(c) == 1));   // through the door, up to where the imps roam
        assertTrue(Harness.hold(c, -3, () -> x(c) == 3));
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(176, 208).getGraphics();
        // Up to 300 frames of 50 ms, about 15 s, casting only at an imp on the player's row and
        // towards its side.
        for (int t = 0; t < 300 && Harness.field(c, "stunCount") == 0; t++) {
            for (int i = 0; i < 4; i++) {
                if (Harness.at(c, "actorKind", i) == 5 && Harness.at(c, "cellY", i) == y(c)) {
                    Harness.press(c, Harness.at(c, "cellX", i) < x(c) ? 50 : 51);   // a spell towards it
                }
            }
            Harness.paint(c, g);
            Thread.sleep(50);
        }
        assertEquals(1, Harness.field(c, "stunCount"));
    }

    @Test
    public void c_theImpsTakeTheLastLifeAndTheGameIsOver() throws Exception {
        GameCanvas2 c = Harness.start().levelScreen;
        java.lang.reflect.Field lives = GameCanvas2.class.getDeclaredField("lives");
        lives.setAccessible(true);
        // Zero lives and, below, no shield bit (2), so the next hit ends the game.
        lives.setByte(c, (byte) 0);
        java.lang.reflect.Field bits = GameCanvas2.class.getDeclaredField("inventoryBits");
        bits.setAccessible(true);
        bits.setShort(c, (short) (bits.getShort(c) & ~2));   // and no shield
        // Left on even rounds and right on odd ones, each hold lasting up to 20 s, until phase 6,
        // game over.
        for (int i = 0; i < 8 && Harness.field(c, "phase") != 6; i++) {   // to and fro among the imps, as long as they roam apart
            Harness.hold(c, i % 2 == 0 ? -3 : -4, () -> Harness.field(c, "phase") == 6);
        }
        assertEquals(6, Harness.field(c, "phase"));
        assertEquals(0, Harness.field(c, "lives"));
    }

    private static int y(GameCanvas2 c) throws Exception {
        return Harness.at(c, "cellY", Harness.field(c, "playerIndex"));
    }

    private static int x(GameCanvas2 c) throws Exception {
        return Harness.at(c, "cellX", Harness.field(c, "playerIndex"));
    }
}
