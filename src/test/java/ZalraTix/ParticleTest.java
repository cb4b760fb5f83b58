package ZalraTix;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.GameCanvas2;
import unnamed.ParticleSystem;

/** The effects, drawn on the host's own graphics. */
public class ParticleTest {
    @Test
    public void aBurstAtTheScreenEdgesIsDrawnWithoutAThrow() throws Exception {
        Harness.start();
        ParticleSystem p = new ParticleSystem();
        p.spawn((byte) 0, 1, 100, 0, (byte) 11);
        // 1 and 174 are the second and the next-to-last pixel columns of the 176-pixel-wide image.
        p.spawn((byte) 0, 174, 100, 0, (byte) 11);
        byte[][] grid = new byte[9][11];
        for (byte[] column : grid) {
            java.util.Arrays.fill(column, (byte) 1);
        }
        Graphics g = Image.createImage(176, 208).getGraphics();
        // The test passes if ten updates and draws finish without an exception.
        for (int i = 0; i < 10; i++) {
            p.update();
            p.draw(g, grid);
        }
    }

    @Test
    public void aBurstInTheLastPixelColumnOfACellMarksTheNextCellToo() throws Exception {
        Harness.start();
        ParticleSystem p = new ParticleSystem();
        // originX + cellWidth - 1 is the last pixel column of cell column 0.
        p.spawn((byte) 0, GameCanvas2.originX + GameCanvas2.cellWidth - 1, 100, 0, (byte) 11);
        byte[][] grid = new byte[9][11];
        p.markOccupied((byte) 9, (byte) 11, GameCanvas2.cellWidth, GameCanvas2.cellHeight, grid, GameCanvas2.originX, GameCanvas2.originY);
        // The row of y 100 in cell units, measured from the same origin.
        int row = (100 - GameCanvas2.originY) / GameCanvas2.cellHeight;
        assertEquals(1, grid[0][row]);
        assertEquals(1, grid[1][row]);
    }

    @Test
    public void aTrailParticleBelowItsFloorBouncesUp() throws Exception {
        Harness.start();
        ParticleSystem p = new ParticleSystem();
        byte e = p.spawn((byte) 2, 0, 0, 0, (byte) 11);
        p.addParticle(e, 50, 100, 97, (byte) 11);   // starts 1 to 4 pixels below its floor
        int before = ((int[][]) Harness.object(p, "velY"))[e][19];
        p.update();
        // The velocity reverses, keeps 4/5 of its size under Java's truncating division, and gains
        // 110; from 50 it would become -40 + 110 = 70.
        assertEquals(-before * 4 / 5 + 110, ((int[][]) Harness.object(p, "velY"))[e][19]);
    }
}
