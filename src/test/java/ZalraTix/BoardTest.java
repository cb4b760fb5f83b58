/*
 * Plays GameCanvas2 through Harness. Each test starts in practice room 0 and holds or presses keys
 * until a condition, read from the board's private fields, holds; it then asserts on positions,
 * tiles, inventory bits or phases. Here -1 moves the player up, -2 down, -3 left and -4 right, as
 * the start (4, 9) shows when y drops to 8 or x to 1. The last tests pause the board, set its
 * arrays by hand and call private methods through call(), to check single rules without play.
 */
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

    /**
     * Runs before each test, so every test starts afresh in practice even when an earlier one left
     * the board elsewhere.
     */
    @Before
    public void practice() throws Exception {
        m = Harness.start();
        m.returnToMenu();   // from the menus, as the mode menu starts it
        Thread.sleep(200);
        // Mode 2 together with theme 0 is what opens practice here.
        main.gameMode = 2;
        m.showLevel(0, 0);
        c = m.levelScreen;
        // Presses -5 until phase 0, past any opening screen, so that play accepts movement keys.
        assertTrue(Harness.pressUntil(c, -5, "phase", 0));
    }

    private int x() throws Exception {
        // The player is one slot of the actor arrays, and its index is read again on each call.
        return Harness.at(c, "cellX", Harness.field(c, "playerIndex"));
    }

    private int y() throws Exception {
        return Harness.at(c, "cellY", Harness.field(c, "playerIndex"));
    }

    private int tile(int a, int b) throws Exception {
        // The first index is the column and the second the row, as the wall set at cells[4][6]
        // right below the enemy at (4, 5) shows.
        return ((byte[][]) Harness.object(c, "roomTiles"))[a][b];
    }

    @Test
    public void pickupsScoreAndSetTheirBits() throws Exception {
        // Up one row to 8, then left along it to column 1, which walks over the book and the
        // shield.
        assertTrue(Harness.hold(c, -1, () -> y() == 8));
        assertTrue(Harness.hold(c, -3, () -> x() == 1));
        int bits = Harness.field(c, "inventoryBits");
        assertEquals(128, bits & 128);   // book
        assertEquals(2, bits & 2);       // shield
        // Back right to column 7 takes the cloak, the rat and the extra life on tile (7, 8).
        assertTrue(Harness.hold(c, -4, () -> x() == 7));
        bits = Harness.field(c, "inventoryBits");
        assertEquals(64, bits & 64);     // cloak
        assertEquals(256, bits & 256);   // the rat
        assertEquals(6, Harness.field(c, "lives"));   // an extra life
    }

    @Test
    public void switchesOpenTheGate() throws Exception {
        // 40 is the closed gate at (7, 1).
        assertEquals(40, tile(7, 1));
        // Walking left along row 9 steps on the switches.
        assertTrue(Harness.hold(c, -3, () -> x() == 1));
        assertTrue(Harness.hold(c, -4, () -> tile(7, 1) != 40));
    }

    @Test
    public void aDoorNeedsItsKey() throws Exception {
        // Going up from (4, 9) stops at row 5, below the locked door at (4, 4), which asks for its
        // key.
        assertTrue(Harness.hold(c, -1, () -> (Boolean) Harness.object(c, "choicePending")));
        assertTrue(String.valueOf(Harness.object(c, "dialogText")).endsWith("钥匙开门!"));
        assertEquals(5, y());
        assertEquals(41, tile(4, 4));
        closeDialog();
    }

    /** Pages through the text box; play stands still until it is gone. */
    private void closeDialog() throws Exception {
        // Allows at most five pages, so a dialog that never closes fails the assertion below
        // instead of hanging.
        for (int i = 0; i < 5 && (Boolean) Harness.object(c, "choicePending"); i++) {
            Harness.press(c, -5);
        }
        assertEquals(false, Harness.object(c, "choicePending"));
    }

    @Test
    public void theRightEdgeLeadsIntoTheDarkRoom() throws Exception {
        // Row 7 leads out through the right edge into room 1, room 0's east neighbour, whose flag
        // 64 makes it dark.
        assertTrue(Harness.hold(c, -1, () -> y() == 7));
        assertTrue(Harness.hold(c, -4, () -> Harness.field(c, "currentLevel") == 1));
        assertEquals(1, Harness.field(c, "darkRoom"));
        // the room change (phase 19) runs on the host's repaints
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(176, 208).getGraphics();
        // Up to 100 paints 30 ms apart, about 3 s, for the room change to end.
        for (int i = 0; i < 100 && Harness.field(c, "phase") != 0; i++) {
            Harness.paint(c, g);
            Thread.sleep(30);
        }
        assertEquals(0, Harness.field(c, "phase"));
        // The player comes in at the left edge, column 0.
        assertEquals(0, x());
    }

    @Test
    public void stairsLeadToTheStairsOfTheNeighbouringRoom() throws Exception {
        // Going right along row 9 from the start reaches the stairs, and the player arrives on
        // room 1's stairs at (1, 9).
        assertTrue(Harness.hold(c, -4, () -> Harness.field(c, "currentLevel") == 1 && Harness.field(c, "phase") == 0));
        assertEquals(1, x());
        assertEquals(9, y());
    }

    @Test
    public void aRoomKeepsItsPickupsTakenWhenTheTrailComesBack() throws Exception {
        // Row 8 first, so the trip right takes the extra life before the room changes; the trip
        // back left returns to room 0.
        assertTrue(Harness.hold(c, -1, () -> y() == 8));
        assertTrue(Harness.hold(c, -4, () -> Harness.field(c, "currentLevel") == 1 && Harness.field(c, "phase") == 0));
        assertTrue(Harness.hold(c, -3, () -> Harness.field(c, "currentLevel") == 0 && Harness.field(c, "phase") == 0));
        // The life's tile is gone and lives are still 6, so coming back neither restored the life
        // nor paid it twice.
        assertTrue(tile(7, 8) != 120);   // the extra life
        assertEquals(6, Harness.field(c, "lives"));
    }

    @Test
    public void aSpellShotLeavesATrailOfParticles() throws Exception {
        Object particles = Harness.object(c, "particles");
        // The row of particles.life that holds the shot's trail.
        int emitter = Harness.field(c, "shotTrailEmitter");
        // 51 casts right and 50 casts left.
        Harness.press(c, 51);   // spell to the right
        // Holding -2 only lets the ticks run while the board is painted. Any live particle in the
        // trail's row passes the check.
        assertTrue(Harness.hold(c, -2, () -> {
            for (int life : ((int[][]) Harness.object(particles, "life"))[emitter]) {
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
        // -7 opens the pause menu (phase 3); two steps down and -6 reach the save slots (phase
        // 15).
        Harness.press(c, -7);
        assertEquals(3, Harness.field(c, "phase"));
        Harness.press(c, -2);
        Harness.press(c, -2);
        Harness.press(c, -6);
        assertEquals(15, Harness.field(c, "phase"));
        // Saving into the first slot leads to phase 11.
        Harness.press(c, -6);   // the empty first slot
        assertEquals(11, Harness.field(c, "phase"));
        int score = Harness.field(c, "bankedScore");
        int lives = Harness.field(c, "lives");
        m.returnToMenu();
        Thread.sleep(200);
        // Playing another theme in between overwrites the board, so the values checked below must
        // come from the slot.
        m.showLevel(0, 1);   // another theme in between
        m.returnToMenu();
        Thread.sleep(200);
        // Loads slot 0 back and shows its level.
        m.loadAndShowLevel(0);
        assertEquals(0, Harness.field(c, "currentTheme"));
        assertEquals(0, Harness.field(c, "currentLevel"));
        assertEquals(score, Harness.field(c, "bankedScore"));
        assertEquals(lives, Harness.field(c, "lives"));
    }

    @Test
    public void orderedSwitchesReplayOnAWrongStepAndOpenTheGateInOrder() throws Exception {
        assertTrue(Harness.hold(c, -1, () -> y() == 7));
        assertTrue(Harness.hold(c, -4, () -> Harness.field(c, "currentLevel") == 1 && Harness.field(c, "phase") == 0));
        // Room 1 orders its switches (flag 0x20). Reaching column 2 steps on 96 first, which is
        // wrong and starts the replay of phase 22.
        assertTrue(Harness.hold(c, -4, () -> x() == 2));   // 96 before 95: wrong
        assertTrue(Harness.hold(c, -4, () -> Harness.field(c, "phase") == 22));
        // Holding on until phase 0 waits out the replay.
        assertTrue(Harness.hold(c, -4, () -> Harness.field(c, "phase") == 0));   // the order is shown
        // Next comes 95 at column 3 and then 96 at column 2, the right order, so the gate at (6,
        // 7) opens.
        assertTrue(Harness.hold(c, -4, () -> x() == 3));
        assertTrue(Harness.hold(c, -3, () -> x() == 2));
        assertTrue(Harness.hold(c, -3, () -> tile(6, 7) != 40));
    }

    @Test
    public void theKeyOpensItsDoorAndSignsShowTheirText() throws Exception {
        assertTrue(Harness.hold(c, -3, () -> x() == 1));
        // Left to column 1, then up until bit 1, the yellow key, is set.
        assertTrue(Harness.hold(c, -1, () -> (Harness.field(c, "inventoryBits") & 1) == 1));   // the yellow key
        // Right until the dialog shows practice sign text 10.
        assertTrue(Harness.hold(c, -4, () -> unnamed.GameConfig.dialogTexts[0][10].equals(Harness.object(c, "dialogText"))));   // the sign
        closeDialog();
        assertTrue(Harness.hold(c, -2, () -> y() == 7));
        assertTrue(Harness.hold(c, -4, () -> x() == 4));
        // Down to row 7, right to column 4, then up past row 4 proves the door at (4, 4) let the
        // player pass.
        assertTrue(Harness.hold(c, -1, () -> y() == 3));   // through the door
        assertTrue(tile(4, 4) != 41);
    }

    @Test
    public void theMovingFloorChangesState() throws Exception {
        // The floor at (6, 6) cycles through tiles 89 to 94. Holding a key only lets ticks pass
        // until its tile differs.
        int first = tile(6, 6);
        assertTrue(first >= 89 && first <= 94);
        assertTrue(Harness.hold(c, -2, () -> tile(6, 6) != first));
    }

    /** At a junction an enemy turns towards the player, chasers and roamers alike. */
    @Test
    public void enemiesAtAJunctionTurnTowardsThePlayer() throws Exception {
        // Pausing matters here because the actor arrays below are written from the test's thread.
        Harness.press(c, -7);   // paused: the board stands still
        byte[][] cells = (byte[][]) Harness.object(c, "roomTiles");
        // An empty board leaves every way open, so only the player's place decides the turn.
        for (byte[] column : cells) {
            java.util.Arrays.fill(column, (byte) 0);
        }
        // a chaser, four ways: up right, the nearer column first
        assertEquals(5, turn("chooseDirection", 5, 2, 1));
        // a roamer, four ways: below right, the nearer column first; straight below
        assertEquals(5, turn("chooseDirectionWithFlags", 5, 8, 1));
        assertEquals(6, turn("chooseDirectionWithFlags", 4, 8, 1));
        // The wall is on (4, 6), right below the enemy at (4, 5).
        cells[4][6] = 60;   // a wall below: three ways, up left, the nearer column first
        assertEquals(2, turn("chooseDirection", 3, 2, 2));
    }

    /** Enemy 0 at (4, 5) on its heading, the player at (px, py): the way the chooser picks. */
    private int turn(String chooser, int px, int py, int heading) throws Exception {
        // Enemy slot 0 is overwritten. Pixel offsets of 0 put the player exactly on its cell, and
        // chasing 1 with moveFlags 0 resets the enemy's state. The chooser writes its answer to
        // nextMove[0].
        int p = Harness.field(c, "playerIndex");
        ((byte[]) Harness.object(c, "cellX"))[0] = 4;
        ((byte[]) Harness.object(c, "cellY"))[0] = 5;
        ((byte[]) Harness.object(c, "cellX"))[p] = (byte) px;
        ((byte[]) Harness.object(c, "cellY"))[p] = (byte) py;
        ((short[]) Harness.object(c, "pixelOffsetX"))[p] = 0;
        ((short[]) Harness.object(c, "pixelOffsetY"))[p] = 0;
        ((byte[]) Harness.object(c, "heading"))[0] = (byte) heading;
        ((byte[]) Harness.object(c, "chasing"))[0] = 1;
        ((int[]) Harness.object(c, "moveFlags"))[0] = 0;
        call(chooser, byte.class, (byte) 0);
        return ((byte[]) Harness.object(c, "nextMove"))[0];
    }

    /** A wrong step sets the bit of each switch, counted the way the gates' and pickups' bits are. */
    @Test
    public void aWrongStepSetsTheSwitchBitsBehindAGate() throws Exception {
        // Room 1's map, reached through its layout. It is board data that later tests use, so the
        // finally block puts the gate 40 back.
        byte[][] map = ((byte[][][]) Harness.object(c, "levelMaps"))[unnamed.GameConfig.levelLayouts[1]];
        map[6][7] = 47;   // the dark room's gate, of the other kind, scanned before its switches
        try {
            ((short[]) Harness.object(c, "roomFlags"))[1] = 0;
            // With roomFlags[1] cleared just above, only resetSwitches(1) can set the bits tested
            // next.
            call("resetSwitches", short.class, (short) 1);
            // The switch bits of room 1 at columns 3 and 2 of row 7, where the ordered switches
            // lie, must both be set.
            assertEquals(true, call("testFlag", int.class, 1, int.class, 3, int.class, 7));
            assertEquals(true, call("testFlag", int.class, 1, int.class, 2, int.class, 7));
        } finally {
            map[6][7] = 40;
        }
    }

    /** Calls a private method of the board with (type, value) pairs. */
    private Object call(String name, Object... typesAndValues) throws Exception {
        // The arguments alternate type and value, so half the length gives the parameter count;
        // ("f", byte.class, (byte) 0) calls f(byte).
        Class<?>[] types = new Class<?>[typesAndValues.length / 2];
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = (Class<?>) typesAndValues[2 * i];
            values[i] = typesAndValues[2 * i + 1];
        }
        // getDeclaredMethod needs the exact parameter types, so primitive classes such as
        // short.class must match the declaration.
        java.lang.reflect.Method method = GameCanvas2.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        // Returns the boxed result, or null for a void method.
        return method.invoke(c, values);
    }

    /** A spawner fills the slot it reserved even when the shared countdown reserves one meanwhile. */
    @Test
    public void aSpawnerFillsTheSlotItReserved() throws Exception {
        Harness.press(c, -7);   // paused: the board stands still
        // Setting all cell kinds to -1 and freeing actor slots 0 to 4 leaves one spawner and room
        // for it to reserve.
        byte[] kinds = (byte[]) Harness.object(c, "cellKinds");
        java.util.Arrays.fill(kinds, (byte) -1);
        java.util.Arrays.fill((byte[]) Harness.object(c, "actorKind"), 0, 5, (byte) -1);
        kinds[0] = 99;   // one spawner at (4, 5), its own countdown one tick before it reserves
        ((byte[]) Harness.object(c, "cellColumns"))[0] = 4;
        ((byte[]) Harness.object(c, "cellRows"))[0] = 5;
        ((short[]) Harness.object(c, "slotTimers"))[0] = 16;
        java.lang.reflect.Field elapsed = GameCanvas2.class.getDeclaredField("spawnCountdown");
        elapsed.setAccessible(true);
        // With the spawner's own timer at 16 and the shared countdown at 17, both reserve close
        // together, which is the clash under test.
        elapsed.setShort(c, (short) 17);   // the shared countdown reserves on the next tick
        call("updateSpawns");
        // The slot the spawner reserved on the first tick.
        int slot = Harness.at(c, "assignedSlot", 0);
        // Sixteen more ticks run out the spawner's timer.
        for (int tick = 0; tick < 16; tick++) {
            call("updateSpawns");
        }
        // Kind 6 must land in that slot, not in one the countdown took.
        assertEquals(6, Harness.at(c, "actorKind", slot));
    }
}
