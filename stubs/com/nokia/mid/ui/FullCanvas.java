/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas that switches
 * itself to full-screen mode. GameScreen uses nothing else of it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, addCommand does not throw here.
 */
public abstract class FullCanvas
extends Canvas {
    protected FullCanvas() {
        this.setFullScreenMode(true);
    }
}
