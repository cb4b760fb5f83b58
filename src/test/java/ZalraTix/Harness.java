/*
 * Drives the MIDlet the way a phone would, for the tests in this package. start() boots
 * MicroEmulator headless once and hands out the same main object from then on. field, object and
 * at read private state by reflection, while press, hold and paint stand in for the keypad and the
 * display. Key events go through Canvas's protected keyPressed and keyReleased, so the game
 * receives them as it would real keys.
 */
package ZalraTix;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/** Starts the MIDlet once in MicroEmulator without a window, on an in-memory record store. */
final class Harness {
    private static main midlet;

    /**
     * Synchronized, so two callers at once still boot the emulator only once.
     */
    static synchronized main start() throws Exception {
        if (midlet == null) {
            // Set before the emulator starts, so AWT opens no window.
            System.setProperty("java.awt.headless", "true");
            // An in-memory record store means each run starts without saved data. The system class
            // loader loads main where the tests see it, so the cast below holds.
            org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "ZalraTix.main" });
            midlet = (main) org.microemu.MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    static Displayable current(main m) {
        return Display.getDisplay(m).getCurrent();
    }

    /** Reads a private field of the game's own objects. */
    static int field(Object o, String name) throws Exception {
        // Finds only fields declared on the object's own class; byte and short values widen to
        // int.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return ((Number) f.get(o)).intValue();
    }

    static Object object(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Presses the key every 150 ms until the field holds the value; false after 45 s. */
    static boolean pressUntil(javax.microedition.lcdui.Canvas c, int key, String name, int value) throws Exception {
        // 300 rounds of a 120 ms press plus a 30 ms pause give the 150 ms and 45 s stated above.
        for (int i = 0; i < 300 && field(c, name) != value; i++) {
            press(c, key);
            Thread.sleep(30);
        }
        return field(c, name) == value;
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /**
     * Holds the key down, as a player does, until the check holds; false after 20 s. The board is
     * painted meanwhile, as the phone's display does and the windowless host does not.
     */
    static boolean hold(javax.microedition.lcdui.Canvas c, int key, Check check) throws Exception {
        java.lang.reflect.Method p = javax.microedition.lcdui.Canvas.class.getDeclaredMethod("keyPressed", int.class);
        java.lang.reflect.Method r = javax.microedition.lcdui.Canvas.class.getDeclaredMethod("keyReleased", int.class);
        p.setAccessible(true);
        r.setAccessible(true);
        p.invoke(c, key);
        try {
            javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(176, 208).getGraphics();
            // 400 rounds of 50 ms make the 20 s; the check runs once more after the loop to give
            // the answer.
            for (int i = 0; i < 400 && !check.holds(); i++) {
                if (c instanceof unnamed.GameCanvas2) {
                    paint((unnamed.GameCanvas2) c, g);
                }
                Thread.sleep(50);
            }
            return check.holds();
        } finally {
            // The key is released even when the check throws, so no key stays held into the next
            // test.
            r.invoke(c, key);
        }
    }

    /** Paints as the phone does between two ticks, while the game thread sleeps out its frame. */
    static void paint(unnamed.GameCanvas2 c, javax.microedition.lcdui.Graphics g) throws Exception {
        Thread t = (Thread) object(c, "thread");
        // Waits up to 30 × 2 ms for the game thread to sleep, so painting does not meet a tick
        // halfway. With no thread it paints at once.
        for (int i = 0; i < 30 && t != null && t.getState() != Thread.State.TIMED_WAITING; i++) {
            Thread.sleep(2);
        }
        c.paint(g);
    }

    static int at(Object o, String name, int index) throws Exception {
        // Array.getInt reads byte, short and int arrays alike.
        return java.lang.reflect.Array.getInt(object(o, name), index);
    }

    static void press(javax.microedition.lcdui.Canvas c, int key) throws Exception {
        java.lang.reflect.Method p = javax.microedition.lcdui.Canvas.class.getDeclaredMethod("keyPressed", int.class);
        java.lang.reflect.Method r = javax.microedition.lcdui.Canvas.class.getDeclaredMethod("keyReleased", int.class);
        p.setAccessible(true);
        r.setAccessible(true);
        p.invoke(c, key);
        Thread.sleep(120);
        r.invoke(c, key);
    }
}
