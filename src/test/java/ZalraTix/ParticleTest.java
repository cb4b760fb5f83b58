package ZalraTix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.ParticleSystem;

/** The effects, drawn on the host's own graphics. */
public class ParticleTest {
    @Test
    public void aBurstAtTheScreenEdgesIsDrawnWithoutAThrow() throws Exception {
        Harness.start();
        ParticleSystem p = new ParticleSystem();
        p.spawn((byte) 0, 1, 100, 0, (byte) 11);
        p.spawn((byte) 0, 174, 100, 0, (byte) 11);
        byte[][] grid = new byte[9][11];
        for (byte[] column : grid) {
            java.util.Arrays.fill(column, (byte) 1);
        }
        Graphics g = Image.createImage(176, 208).getGraphics();
        for (int i = 0; i < 10; i++) {
            p.update();
            p.draw(g, grid);
        }
    }
}
