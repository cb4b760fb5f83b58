// Stand-in for Nokia's com.nokia.mid.sound.Sound (not served by any registry): plays its WAV
// bytes through MIDP 2.0's media Manager and reports states 0 (playing) and 1 (stopped).
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class Sound implements PlayerListener {
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;
    public static final int SOUND_UNINITIALIZED = 3;

    private final byte[] data;
    private Player player;
    private SoundListener listener;

    /** type 5 is WAV, the only format the game hands in. */
    public Sound(byte[] data, int type) {
        // The type is ignored and the data is always played as WAV, unlike Nokia's Sound, which
        // also takes tone sequences.
        this.data = data;
    }

    public void setSoundListener(SoundListener listener) {
        this.listener = listener;
    }

    /** loops 0 repeats for ever. */
    public void play(int loops) {
        try {
            stop();
            player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
            player.addPlayerListener(this);
            player.setLoopCount(loops == 0 ? -1 : loops);
            player.start();
        } catch (Exception e) {
            player = null;
            playerUpdate(null, PlayerListener.STOPPED, null);
        }
    }

    public void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    public void playerUpdate(Player p, String event, Object data) {
        if (listener == null) {
            return;
        }
        if (PlayerListener.STARTED.equals(event)) {
            listener.soundStateChanged(this, SOUND_PLAYING);
        } else if (PlayerListener.STOPPED.equals(event) || PlayerListener.END_OF_MEDIA.equals(event)
                || PlayerListener.CLOSED.equals(event)) {
            listener.soundStateChanged(this, SOUND_STOPPED);
        }
    }
}
