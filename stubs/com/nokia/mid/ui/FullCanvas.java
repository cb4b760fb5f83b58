// Stand-in for Nokia's com.nokia.mid.ui.FullCanvas (not served by any registry): a MIDP 2.0
// Canvas in full-screen mode, so the game draws on the whole 176x208 screen and gets the soft keys.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
