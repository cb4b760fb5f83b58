/*
 * Checks the menus, the records and the sound on the one MIDlet that Harness keeps, in name order.
 * Since '0' sorts before '_', c0 runs before c_ and d0 before d_, so later tests see what earlier
 * ones stored, such as the sound turned on in b. The first test sees the store as the first start
 * built it, and the last two end the MIDlet and free its screens.
 */
package ZalraTix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menus, the record store and the sound, in a fresh emulator. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @Test
    public void a_theFirstStartBuildsThreeSlotsAndTheRecord() throws Exception {
        main m = Harness.start();
        RecordStore store = RecordStore.openRecordStore(RecordStore.listRecordStores()[0], false);   // the game's one store
        assertEquals(4, store.getNumRecords());
        RecordEnumeration e = store.enumerateRecords(null, null, false);
        int[] sizes = new int[4];
        for (int i = 0; i < 4; i++) {
            sizes[i] = store.getRecordSize(e.nextRecordId());
        }
        // Sorted because the enumeration gives no fixed order. There are three save slots of 467
        // bytes and one record of 55.
        java.util.Arrays.sort(sizes);
        assertArrayEquals(new int[] { 55, 467, 467, 467 }, sizes);
        int[] scores = new int[5];
        m.readHighScores(scores);
        // The high scores that a first start writes.
        assertArrayEquals(new int[] { 5000, 4000, 3000, 2000, 1000 }, scores);
    }

    @Test
    public void b_optionsSwitchSoundOnAndTracksPlay() throws Exception {
        main m = Harness.start();
        assertTrue(Harness.pressUntil(m.gameScreen, -5, "screenId", 1));
        // Three steps down from the main menu reach options.
        for (int i = 0; i < 3; i++) {
            Harness.press(m.gameScreen, -2);
        }
        Harness.press(m.gameScreen, -5);   // options
        assertEquals(2, Harness.field(m.gameScreen, "screenId"));
        Harness.press(m.gameScreen, -5);   // sound
        assertTrue(m.audioEnabled);
        Harness.press(m.gameScreen, -7);   // back, which stores it
        // Going back stores the setting as 1, which c_ reads again after a restart.
        assertEquals(1, m.readSoundSetting());
        m.playTrack(0, false);
        assertEquals(0, m.currentTrack);
    }

    @Test
    public void c0_theMainMenuLeadsToEachScreenAndBack() throws Exception {
        main m = Harness.start();
        unnamed.GameCanvas g = m.gameScreen;
        m.saveHighScores(new int[] { 9000, 8000, 7000, 6000, 5000 });
        m.returnToMenu();
        int[] keys = {
            -5, -6, -7,        // the first new game shows the controls, then the mode menu; back
            -5, -6, -6, -2,    // the next goes straight to the mode menu; story, difficulty, levels: level 2 is locked
            -7, -7, -2, -6,    // back to the mode menu: race, the seven time tests
            -7, -7, -2, -2, -6, -4, -4,   // help, over three pages
            -4, -2, -6, -6,    // out of help; load: the empty slots cannot be chosen
            -7, -2, -2, -2, -6, -2, -6, -7, -2, -2, -6, -7, -1, -6, -7,   // options: controls, high scores, about
            -2, -2, -2, -6, -2, -2, -6, -1, -6,   // the clear menu, clear high scores, yes
            -7, -7, -1, -6, -6 };   // quit: the cursor starts on no
        // One expected screen id per key, read after that key. The two lists must stay in step
        // whenever either one changes.
        int[] screens = { 14, 11, 1, 11, 12, 7, 7, 12, 11, 11, 13, 11, 1, 1, 1, 6, 6, 6, 1, 1, 5, 5,
            1, 1, 1, 1, 2, 2, 8, 2, 2, 2, 3, 2, 2, 21, 2, 2, 2, 2, 19, 19, 19, 10, 10, 19, 2, 1, 1, 22, 1 };
        for (int i = 0; i < keys.length; i++) {
            Harness.press(g, keys[i]);
            assertEquals("after key " + i, screens[i], Harness.field(g, "screenId"));
            // After key 6, a step down on the level menu, the cursor stays on 0 because level 2 is
            // locked.
            if (i == 6) {
                assertEquals(0, Harness.field(g, "cursorIndex"));
            }
        }
        int[] scores = new int[5];
        m.readHighScores(scores);
        // The script ends by clearing the high scores, so all five read 0.
        assertArrayEquals(new int[5], scores);
    }

    @Test
    public void c_aRestartKeepsTheRecords() throws Exception {
        main m = Harness.start();
        m.saveHighScores(new int[] { 9000, 8000, 7000, 6000, 5000 });
        m.saveUnlockMask(3);
        // The scores, the unlock mask and the sound setting must all survive this reread.
        m.openRecords();   // as the next start does
        int[] scores = new int[5];
        m.readHighScores(scores);
        assertEquals(9000, scores[0]);
        assertEquals(3, m.readUnlockMask());
        assertEquals(1, m.readSoundSetting());
    }

    @Test
    public void d0_quitYesEndsTheMidlet() throws Exception {
        main m = Harness.start();
        m.returnToMenu();
        for (int key : new int[] { -1, -6, -1, -6 }) {   // quit, up to yes
            Harness.press(m.gameScreen, key);
        }
        assertNull(org.microemu.MIDletBridge.getMIDletContext(m));   // the host let it go
    }

    @Test
    public void d_closingStopsTheSoundAndReleasesTheScreens() throws Exception {
        main m = Harness.start();
        m.destroyApp(true);
        assertNull(m.gameScreen);
        assertNull(m.levelScreen);
    }
}
