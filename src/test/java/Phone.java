import java.io.File;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs GameMIDlet in MicroEmulator's Headless host inside the test's JVM, started from the JAD as
 * a user starts it, with file record stores under a home of the tests' own, so saves outlive a
 * restart of the MIDlet.
 */
final class Phone {
    static final File HOME = new File("target/phone-home").getAbsoluteFile();
    static GameScreen screen;

    static {
        // Set in the static block, before MicroEmulator reads user.home, so its record-store files
        // land under HOME.
        System.setProperty("user.home", HOME.getPath());
    }

    /** Ends the running MIDlet and starts it again; without keepSaves the saves are deleted. */
    static GameScreen start(boolean keepSaves) throws Exception {
        if (screen != null && screen.running) {
            // Clearing running ends the game loop, and with it the MIDlet.
            screen.running = false;
            waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));
        }
        // After Exit the game loop's last frame calls quit once more, which must not reach the
        // next MIDlet.
        Thread.sleep(300);
        if (!keepSaves) {
            // The saves are the record stores kept under .microemulator.
            delete(new File(HOME, ".microemulator"));
        }
        // Headless runs the MIDlet in this JVM, with file-backed record stores and the JAD's
        // properties.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--propertiesjad", "GameMIDlet.jad", "GameMIDlet"});
        waitFor(() -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameScreen);
        screen = (GameScreen)Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        return screen;
    }

    /** Starts the MIDlet and keys past the splash and the title to the main menu. */
    static GameScreen toMenu(boolean keepSaves) throws Exception {
        start(keepSaves);
        while (screen.state != 2) {
            // State 10 is the splash and 6 the title. -5 keys past both.
            if (screen.state == 10 || screen.state == 6) {
                press(-5);
            }
            Thread.sleep(50);
        }
        return screen;
    }

    static void press(int keyCode) throws Exception {
        screen.keyPressed(keyCode);
        screen.keyReleased(keyCode);
        Thread.sleep(30);
    }

    /** Moves the highlight down downs times, then selects. */
    static void choose(int downs) throws Exception {
        for (int i = 0; i < downs; ++i) {
            press(-2);
        }
        press(-5);
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // Every wait gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    static int playerState(int index) {
        return ((Player)screen.sound.players.elementAt(index)).getState();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file, which ends the recursion.
        for (int i = 0; children != null && i < children.length; ++i) {
            delete(children[i]);
        }
        file.delete();
    }
}
