/*
 * Checks SoundPlayer in two ways: that soundStateChanged sets the playing field from the state
 * codes, and that load keeps a whole resource when the stream hands back at most 100 bytes per
 * bulk read. The second test defines its own copy of SoundPlayer through a class loader whose
 * resource streams cap each read. It then reads the private data field by reflection and compares
 * it with the resource read byte by byte.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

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
        // Set back to true because state 1 already cleared it, so the next assert shows that state
        // 3 clears it too.
        player.playing = true;
        player.soundStateChanged(null, 3);
        assertFalse(player.playing);
    }

    /** A phone's resource stream may hand over a track in pieces; the whole track is kept. */
    @Test
    public void aTrackReadInPiecesIsLoadedWhole() throws Exception {
        ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Only SoundPlayer is defined by this loader, so resources that copy asks this
                // loader for come back capped; every other class comes from the parent.
                if (!name.equals(SoundPlayer.class.getName())) {
                    return super.loadClass(name, resolve);
                }
                try {
                    byte[] b = readAll(getParent().getResourceAsStream("unnamed/SoundPlayer.class"));
                    return defineClass(name, b, 0, b.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(getParent().getResourceAsStream(name)) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        return super.read(b, off, Math.min(len, 100));
                    }
                };
            }
        };
        // The copy is a different class from the test's own SoundPlayer, so it can't be cast and
        // is built and called by reflection.
        Object player = loader.loadClass(SoundPlayer.class.getName()).getConstructor(byte.class).newInstance((byte) 0);
        player.getClass().getMethod("load", String.class).invoke(player, "/sound0.wav");
        java.lang.reflect.Field data = player.getClass().getDeclaredField("data");
        data.setAccessible(true);
        assertArrayEquals(readAll(getClass().getResourceAsStream("/sound0.wav")), (byte[]) data.get(player));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Single-byte reads are not capped, so this gives the full resource, up to the -1 end
        // marker.
        for (int b; (b = in.read()) != -1;) {
            out.write(b);
        }
        return out.toByteArray();
    }
}
