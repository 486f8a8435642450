import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet
extends MIDlet {
    GameScreen canvas;

    /**
     * Clearing running ends the loop in GameScreen.run. The request is never refused, so even
     * one that is not unconditional destroys the MIDlet and ends the loop.
     */
    protected final void destroyApp(boolean unconditional) {
        if (this.canvas != null) {
            this.canvas.running = false;
        }
    }

    public final void quit() {
        this.destroyApp(true);
        this.notifyDestroyed();
    }

    protected final void pauseApp() {
    }

    protected final void startApp() {
        try {
            Display display = Display.getDisplay(this);
            // startApp runs again after a pause. Building the canvas only when nothing is shown
            // keeps one screen and one game thread.
            if (display.getCurrent() == null) {
                this.canvas = new GameScreen(this);
                display.setCurrent(this.canvas);
                new Thread(this.canvas).start();
            }
        }
        catch (Exception exception) {
            this.quit();
        }
    }
}
