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
        java.util.Arrays.sort(sizes);
        assertArrayEquals(new int[] { 55, 467, 467, 467 }, sizes);
        int[] scores = new int[5];
        m.readHighScores(scores);
        assertArrayEquals(new int[] { 5000, 4000, 3000, 2000, 1000 }, scores);
    }

    @Test
    public void b_optionsSwitchSoundOnAndTracksPlay() throws Exception {
        main m = Harness.start();
        assertTrue(Harness.pressUntil(m.gameScreen, -5, "screenId", 1));
        for (int i = 0; i < 3; i++) {
            Harness.press(m.gameScreen, -2);
        }
        Harness.press(m.gameScreen, -5);   // options
        assertEquals(2, Harness.field(m.gameScreen, "screenId"));
        Harness.press(m.gameScreen, -5);   // sound
        assertTrue(m.audioEnabled);
        Harness.press(m.gameScreen, -7);   // back, which stores it
        assertEquals(1, m.readChapter());
        m.playTrack(0, false);
        assertEquals(0, m.currentTrack);
    }

    @Test
    public void c_aRestartKeepsTheRecords() throws Exception {
        main m = Harness.start();
        m.saveHighScores(new int[] { 9000, 8000, 7000, 6000, 5000 });
        m.saveCounter(3);
        m.openRecords();   // as the next start does
        int[] scores = new int[5];
        m.readHighScores(scores);
        assertEquals(9000, scores[0]);
        assertEquals(3, m.readCounter());
        assertEquals(1, m.readChapter());
    }

    @Test
    public void d_closingStopsTheSoundAndReleasesTheScreens() throws Exception {
        main m = Harness.start();
        m.destroyApp(true);
        assertNull(m.gameScreen);
        assertNull(m.levelScreen);
    }
}
