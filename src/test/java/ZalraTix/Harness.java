package ZalraTix;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/** Starts the MIDlet in MicroEmulator without a window, on an in-memory record store. */
final class Harness {
    static main start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "ZalraTix.main" });
        return (main) org.microemu.MIDletBridge.getCurrentMIDlet();
    }

    static Displayable current(main m) {
        return Display.getDisplay(m).getCurrent();
    }
}
