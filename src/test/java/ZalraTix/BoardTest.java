package ZalraTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import unnamed.GameCanvas2;

/** The board's rules, played in the practice rooms with held keys. The player starts at (4, 9). */
public class BoardTest {
    private main m;
    private GameCanvas2 c;

    @Before
    public void practice() throws Exception {
        m = Harness.start();
        m.resumeGame();   // from the menus, as the mode menu starts it
        Thread.sleep(200);
        main.difficulty = 2;
        m.showLevel(0, 0);
        c = m.levelScreen;
        assertTrue(Harness.pressUntil(c, -5, "phase", 0));
    }

    private int x() throws Exception {
        return Harness.at(c, "cellX", Harness.field(c, "playerIndex"));
    }

    private int y() throws Exception {
        return Harness.at(c, "cellY", Harness.field(c, "playerIndex"));
    }

    private int tile(int a, int b) throws Exception {
        return ((byte[][]) Harness.object(c, "layoutA"))[a][b];
    }

    @Test
    public void pickupsScoreAndSetTheirBits() throws Exception {
        assertTrue(Harness.hold(c, -1, () -> y() == 8));
        assertTrue(Harness.hold(c, -3, () -> x() == 1));
        int bits = Harness.field(c, "reservedFlags");
        assertEquals(128, bits & 128);   // book
        assertEquals(2, bits & 2);       // shield
        assertTrue(Harness.hold(c, -4, () -> x() == 7));
        bits = Harness.field(c, "reservedFlags");
        assertEquals(64, bits & 64);     // cloak
        assertEquals(256, bits & 256);   // the rat
        assertEquals(6, Harness.field(c, "carriedItems"));   // an extra life
    }

    @Test
    public void switchesOpenTheGate() throws Exception {
        assertEquals(40, tile(7, 1));
        assertTrue(Harness.hold(c, -3, () -> x() == 1));
        assertTrue(Harness.hold(c, -4, () -> tile(7, 1) != 40));
    }

    @Test
    public void aDoorNeedsItsKey() throws Exception {
        assertTrue(Harness.hold(c, -1, () -> (Boolean) Harness.object(c, "choicePending")));
        assertTrue(String.valueOf(Harness.object(c, "dialogText")).endsWith("钥匙开门!"));
        assertEquals(5, y());
        assertEquals(41, tile(4, 4));
        closeDialog();
    }

    /** Pages through the text box; play stands still until it is gone. */
    private void closeDialog() throws Exception {
        for (int i = 0; i < 5 && (Boolean) Harness.object(c, "choicePending"); i++) {
            Harness.press(c, -5);
        }
        assertEquals(false, Harness.object(c, "choicePending"));
    }

    @Test
    public void theRightEdgeLeadsIntoTheDarkRoom() throws Exception {
        assertTrue(Harness.hold(c, -1, () -> y() == 7));
        assertTrue(Harness.hold(c, -4, () -> Harness.field(c, "currentLevel") == 1));
        assertEquals(1, Harness.field(c, "mode"));
        // the room change (phase 19) runs on the host's repaints
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(176, 208).getGraphics();
        for (int i = 0; i < 100 && Harness.field(c, "phase") != 0; i++) {
            Harness.paint(c, g);
            Thread.sleep(30);
        }
        assertEquals(0, Harness.field(c, "phase"));
        assertEquals(0, x());
    }

    @Test
    public void stairsLeadToTheStairsOfTheNeighbouringRoom() throws Exception {
        assertTrue(Harness.hold(c, -4, () -> Harness.field(c, "currentLevel") == 1 && Harness.field(c, "phase") == 0));
        assertEquals(1, x());
        assertEquals(9, y());
    }

    @Test
    public void aRoomKeepsItsPickupsTakenWhenTheTrailComesBack() throws Exception {
        assertTrue(Harness.hold(c, -1, () -> y() == 8));
        assertTrue(Harness.hold(c, -4, () -> Harness.field(c, "currentLevel") == 1 && Harness.field(c, "phase") == 0));
        assertTrue(Harness.hold(c, -3, () -> Harness.field(c, "currentLevel") == 0 && Harness.field(c, "phase") == 0));
        assertTrue(tile(7, 8) != 120);   // the extra life
        assertEquals(6, Harness.field(c, "carriedItems"));
    }

    @Test
    public void aSpellShotLeavesATrailOfParticles() throws Exception {
        Object board = Harness.object(c, "board");
        int emitter = Harness.field(c, "direction");
        Harness.press(c, 51);   // spell to the right
        assertTrue(Harness.hold(c, -2, () -> {
            for (int life : ((int[][]) Harness.object(board, "life"))[emitter]) {
                if (life > 0) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void thePauseMenuSavesASlotThatLoadsBack() throws Exception {
        m.clearLevel(0);
        Harness.press(c, -7);
        assertEquals(3, Harness.field(c, "phase"));
        Harness.press(c, -2);
        Harness.press(c, -2);
        Harness.press(c, -6);
        assertEquals(15, Harness.field(c, "phase"));
        Harness.press(c, -6);   // the empty first slot
        assertEquals(11, Harness.field(c, "phase"));
        int score = Harness.field(c, "score3");
        int lives = Harness.field(c, "carriedItems");
        m.resumeGame();
        Thread.sleep(200);
        m.showLevel(0, 1);   // another theme in between
        m.resumeGame();
        Thread.sleep(200);
        m.loadAndShowLevel(0);
        assertEquals(0, Harness.field(c, "currentTheme"));
        assertEquals(0, Harness.field(c, "currentLevel"));
        assertEquals(score, Harness.field(c, "score3"));
        assertEquals(lives, Harness.field(c, "carriedItems"));
    }

    @Test
    public void orderedSwitchesReplayOnAWrongStepAndOpenTheGateInOrder() throws Exception {
        assertTrue(Harness.hold(c, -1, () -> y() == 7));
        assertTrue(Harness.hold(c, -4, () -> Harness.field(c, "currentLevel") == 1 && Harness.field(c, "phase") == 0));
        assertTrue(Harness.hold(c, -4, () -> x() == 2));   // 96 before 95: wrong
        assertTrue(Harness.hold(c, -4, () -> Harness.field(c, "phase") == 22));
        assertTrue(Harness.hold(c, -4, () -> Harness.field(c, "phase") == 0));   // the order is shown
        assertTrue(Harness.hold(c, -4, () -> x() == 3));
        assertTrue(Harness.hold(c, -3, () -> x() == 2));
        assertTrue(Harness.hold(c, -3, () -> tile(6, 7) != 40));
    }

    @Test
    public void theKeyOpensItsDoorAndSignsShowTheirText() throws Exception {
        assertTrue(Harness.hold(c, -3, () -> x() == 1));
        assertTrue(Harness.hold(c, -1, () -> (Harness.field(c, "reservedFlags") & 1) == 1));   // the yellow key
        assertTrue(Harness.hold(c, -4, () -> unnamed.GameConfig.dialogTexts[0][10].equals(Harness.object(c, "dialogText"))));   // the sign
        closeDialog();
        assertTrue(Harness.hold(c, -2, () -> y() == 7));
        assertTrue(Harness.hold(c, -4, () -> x() == 4));
        assertTrue(Harness.hold(c, -1, () -> y() == 3));   // through the door
        assertTrue(tile(4, 4) != 41);
    }

    @Test
    public void theMovingFloorChangesState() throws Exception {
        int first = tile(6, 6);
        assertTrue(first >= 89 && first <= 94);
        assertTrue(Harness.hold(c, -2, () -> tile(6, 6) != first));
    }
}
