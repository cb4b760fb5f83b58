/*
 * Loads one sound resource into memory and plays it once through the Nokia Sound API, keeping a
 * playing flag in step with listener events. play() does nothing until load() has succeeded.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.io.IOException;
import java.io.InputStream;

public final class SoundPlayer
implements SoundListener
{
    private byte[] data;
    private Sound sound;
    public boolean playing = false;
    private boolean loaded = false;

    /**
     * trackIndex is unused; the sound comes from load().
     */
    public SoundPlayer(byte trackIndex)
    {

    }

    public final void soundStateChanged(Sound sound, int event)
    {
      switch(event) {
      case Sound.SOUND_PLAYING: 
        playing = true;
        break;
      case Sound.SOUND_STOPPED: 
        playing = false;
        break;
      case Sound.SOUND_UNINITIALIZED: 
        playing = false;
        break;
      // Event 2 and any other event leave playing unchanged.
      case 2: 
      default: 
        break;
      }
    }

    public final void load(String path)
    {
        try {
            InputStream inputStream = getClass().getResourceAsStream(path);
            int length = 0;
            int offset = 0;
            int count = 0;
            // first pass only measures the resource length
            while (inputStream.read() != -1) {
                ++length;
            }
            inputStream.close();
            InputStream inputStream2 = getClass().getResourceAsStream(path);
            data = new byte[length];
            // A read may return fewer bytes than asked, so it is repeated until the buffer is full.
            while (offset < length && (count = inputStream2.read(data, offset, length - offset)) > 0) {
                offset += count;
            }
            sound = new Sound(data, 5);
            sound.setSoundListener(this);
            loaded = true;
            inputStream2.close();
        }
        catch (IOException iOException) {
            System.out.println("NokiaAudiomgr");
        }
    }

    public final void play()
    {
        if (!playing && loaded) {
            // Set before the listener reports, so repeated calls start the sound only once, until
            // a stopped or uninitialised event clears the flag.
            playing = true;
            sound.play(1);
        }
    }

    public final void stop()
    {
        sound.stop();
    }
}
