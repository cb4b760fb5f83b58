/*
 * Shows a loading screen with a logo and a progress bar whose width follows the static progress
 * value. showNotify() starts a thread on run(), which repaints whenever progress differs from
 * lastProgress and otherwise sleeps to a 58 ms frame. hideNotify() ends that loop by clearing
 * thread. Either of two key codes, or being hidden while still the current screen, ends the
 * MIDlet.
 */
package unnamed;

import ZalraTix.main;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressCanvas
extends FullCanvas
implements Runnable
{
    private Display display;
    private main midlet;
    private Thread thread;
    /**
     * Static and starting at -1, while progress starts at 0, so the first pass of run() always
     * repaints.
     */
    public static int lastProgress = -1;
    public static int progress = 0;
    private Image logo;

    public ProgressCanvas(main midlet)
    {
        this.midlet = midlet;
        display = Display.getDisplay(midlet);
        this.repaint();
        this.serviceRepaints();
        try {
            logo = Image.createImage("/mon.png");
        }
        catch (IOException iOException) {
            // empty catch block
        }
    }

    public final void keyPressed(int keyCode)
    {
        if (keyCode == -7 || keyCode == -11) {
            midlet.notifyDestroyed();
        }
    }

    public final void paint(Graphics graphics)
    {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(3, 216, 170, 1);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(0x000000);
        graphics.setFont(Font.getFont(0, 1, 16));
        graphics.drawString("\u9000\u51fa", 145, 190, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(logo, 88, 50, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(36, 148, 104, 14);
        graphics.setColor(16711680);
        // The scaling cancels in integer arithmetic: progress 37 gives 3700/100 = 37, then
        // 37*176/176 = 37 pixels, so 100 fills a 100-pixel bar starting at x 38.
        graphics.fillRect(38, 150, 100 * progress / 100 * 176 / 176, 10);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(3, 216, 170, 1);
    }

    public final void showNotify()
    {
        thread = new Thread(this);
        thread.start();
        midlet.musicPlaying = false;
    }

    public final void hideNotify()
    {
        // Clearing thread makes run() return at its next loop check.
        if (display.getCurrent() == this) {
            midlet.notifyDestroyed();
        }
        thread = null;
        logo = null;
        System.gc();
    }

    public final void run()
    {
        try {
            do {
                if (thread == null) return;
                long frameStart = System.currentTimeMillis();
                if (lastProgress != progress) {
                    lastProgress = progress;
                    this.repaint();
                    this.serviceRepaints();
                }
                long elapsed = System.currentTimeMillis() - frameStart;
                // A pass that already took 58 ms or more yields instead of sleeping.
                if (elapsed < 58) {
                    // keep a frame time of about 58 ms
                    synchronized (this) {
                        Thread.sleep(58 - elapsed);
                    }
                    continue;
                }
                Thread.yield();
            } while (true);
        }
        catch (Exception exception) {
            return;
        }
    }

}
