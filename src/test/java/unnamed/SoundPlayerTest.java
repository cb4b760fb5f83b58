package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundPlayerTest {
    @Test
    public void listenerStatesSwitchThePlayingFlag() {
        SoundPlayer player = new SoundPlayer((byte) 0);
        player.soundStateChanged(null, 0);
        assertTrue(player.playing);
        player.soundStateChanged(null, 2);
        assertTrue(player.playing);
        player.soundStateChanged(null, 1);
        assertFalse(player.playing);
        player.playing = true;
        player.soundStateChanged(null, 3);
        assertFalse(player.playing);
    }
}
