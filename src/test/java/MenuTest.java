/*
 * Drives the running MIDlet through Phone and checks each main-menu path: start-up through splash
 * and title, moving and selecting, options, help, about and exit. Each test restarts the MIDlet
 * with saves deleted. Only the options test then starts it again with saves kept, to show that
 * settings persist.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    @Test
    public void startShowsSplashThenTitleWithMusicThenMenu() throws Exception {
        GameScreen screen = Phone.start(false);
        assertEquals(10, screen.state);
        assertNotNull(screen.titleImage);
        Phone.waitFor(() -> screen.state == 6);
        assertNotNull(screen.backImage);
        assertEquals(6, screen.sound.players.size());
        Phone.waitFor(() -> Phone.playerState(0) == Player.STARTED);
        Phone.waitFor(() -> screen.state == 2);
        assertEquals(22, screen.imageX);
    }

    @Test
    public void menuWrapsOpensGoesBackAndKeepsContinueClosed() throws Exception {
        GameScreen screen = Phone.toMenu(false);
        MenuItem root = screen.mainMenu.root;
        // Up from the first entry wraps to the last, and 8 (56) moves down, wrapping back to the
        // first.
        Phone.press(-1);
        assertSame(root.children.lastElement(), screen.mainMenu.current);
        Phone.press(56);
        assertSame(root.children.firstElement(), screen.mainMenu.current);
        // Select opens the first submenu with its first entry, labelled strings[16], highlighted.
        // With saves deleted, pressing 5 on it changes neither the highlight nor state 2.
        // choose(2) then moves down twice and selects, which returns the highlight to the root's
        // first entry.
        Phone.press(-5);
        assertEquals(screen.strings[16], screen.mainMenu.current.label);
        Phone.press(53);
        assertEquals(screen.strings[16], screen.mainMenu.current.label);
        assertEquals(2, screen.state);
        Phone.choose(2);
        assertSame(root.children.firstElement(), screen.mainMenu.current);
    }

    @Test
    public void optionsCycleStopOrPlayMusicAndOutliveRestart() throws Exception {
        GameScreen screen = Phone.toMenu(false);
        Phone.choose(1);
        // Two selects on the first option leave soundMode 0 with the music stopped; a third
        // select, after a short wait, starts the music again.
        Phone.press(-5);
        Phone.press(-5);
        assertEquals(0, screen.soundMode);
        assertEquals(screen.strings[21], screen.mainMenu.current.label);
        assertNotEquals(Player.STARTED, Phone.playerState(0));
        Thread.sleep(250);
        Phone.press(-5);
        assertEquals(Player.STARTED, Phone.playerState(0));
        Phone.choose(1);
        // One step down and select on the second option sets difficulty 2 and shows strings[2] as
        // that entry's label.
        assertEquals(2, screen.difficulty);
        assertEquals(screen.strings[2], screen.mainMenu.current.label);

        // Starting again with saves kept shows both settings restored, in the fields and in the
        // option labels.
        GameScreen again = Phone.toMenu(true);
        assertEquals(1, again.soundMode);
        assertEquals(2, again.difficulty);
        MenuItem options = (MenuItem)again.mainMenu.root.children.elementAt(1);
        assertEquals(again.strings[22], ((MenuItem)options.children.elementAt(0)).label);
        assertEquals(again.strings[2], ((MenuItem)options.children.elementAt(1)).label);
    }

    @Test
    public void helpShowsTheKeysAndScrollsUntilAnotherKey() throws Exception {
        GameScreen screen = Phone.toMenu(false);
        Phone.choose(2);
        assertEquals(4, screen.state);
        assertFalse(screen.helpText.indexOf('$') >= 0);
        assertTrue(screen.helpText.indexOf("Jump: 1") >= 0);
        assertTrue(screen.helpText.indexOf("Crouch: *") >= 0);
        assertTrue(screen.helpText.indexOf("weapon: 3") >= 0);
        screen.keyPressed(-2);
        // Holding down scrolls the help text and lowers scrollY; holding up brings it back to 5,
        // where it stops. Any other key then returns to the menu.
        Phone.waitFor(() -> screen.scrollY < 5);
        screen.keyReleased(-2);
        screen.keyPressed(-1);
        Phone.waitFor(() -> screen.scrollY == 5);
        screen.keyReleased(-1);
        Phone.press(48);
        assertEquals(2, screen.state);
    }

    @Test
    public void aboutShowsTheVersionAndScrollsByItself() throws Exception {
        GameScreen screen = Phone.toMenu(false);
        Phone.choose(3);
        assertEquals(5, screen.state);
        assertEquals("1.0.0", MIDletBridge.getCurrentMIDlet().getAppProperty("MIDlet-Version"));
        // About scrolls with no key held: scrollY falls below 85 by itself, and select returns to
        // the menu.
        Phone.waitFor(() -> screen.scrollY < 85);
        Phone.press(-5);
        assertEquals(2, screen.state);
    }

    @Test
    public void exitNoReturnsAndYesEndsTheMidlet() throws Exception {
        GameScreen screen = Phone.toMenu(false);
        Phone.choose(4);
        // Exit opens a confirm list. Its second entry goes back with Exit highlighted; its first,
        // chosen after reopening, ends the MIDlet and stops the music.
        Phone.choose(1);
        assertSame(screen.mainMenu.root.children.lastElement(), screen.mainMenu.current);
        Phone.choose(0);
        Phone.press(-5);
        assertFalse(screen.running);
        assertNotEquals(Player.STARTED, Phone.playerState(0));
        Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));
    }
}
