/*
 * Keeps one media Player per loaded sound, indexed in load order; playSound stops every player
 * before starting the requested one. Requests are dropped when the set is disabled, the index is
 * out of range, a request came less than 200 ms earlier or a player is reported playing.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

final class SoundPlayer
implements PlayerListener {
    /**
     * Set and cleared by playerUpdate from player events; while true, playSound starts nothing.
     */
    boolean playing;
    Vector players;
    boolean enabled;
    long lastPlayTime;

    public SoundPlayer(boolean enabled) {
        this.enabled = enabled;
        this.players = new Vector();
    }

    /**
     * Returns the new player's index, or -1 when the resource is missing or cannot be realized. A
     * failure adds nothing, so each later sound takes an index one lower than its place in the
     * call order.
     */
    public final int loadSound(String name, String contentType) {
        int index = this.players.size();
        InputStream stream = null;
        Player player = null;
        try {
            stream = this.getClass().getResourceAsStream(name);
            if (stream == null)
                return -1;
            player = Manager.createPlayer(stream, contentType);
            player.addPlayerListener(this);
            player.realize();
            this.players.addElement(player);
            return index;
        } catch (Exception exception) {
            // A failed load closes what it opened.
            try {
                if (player != null)
                    player.close();
                if (stream != null)
                    stream.close();
            } catch (Exception closeFailure) {
            }
            return -1;
        }
    }

    public final void playSound(int index, int loopCount) {
        if (!this.enabled)
            return;
        if (index == -1)
            return;
        if (index >= this.players.size())
            return;
        if (System.currentTimeMillis() - this.lastPlayTime < 200L)
            return;
        // The time is stamped before the playing check, so a request refused because a sound is
        // playing still starts a new 200 ms window.
        this.lastPlayTime = System.currentTimeMillis();
        if (this.playing)
            return;
        this.stopAll();
        try {
            Player player = (Player)this.players.elementAt(index);
            if (player != null) {
                player.prefetch();
                // A loop count of -1 repeats indefinitely; 1 plays once.
                player.setLoopCount(loopCount);
                player.start();
            }
        }
        catch (Exception exception) {
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        // The event strings are compared by reference against the PlayerListener constants.
        if (event == STARTED)
            this.playing = true;
        if (event == STOPPED || event == END_OF_MEDIA)
            this.playing = false;
    }

    public final void stopAll() {
        for (int i = 0; i < this.players.size(); ++i)
            this.stopSound(i);
    }

    public final void stopSound(int index) {
        try {
            if (index == -1)
                return;
            if (index >= this.players.size())
                return;
            Player player = (Player)this.players.elementAt(index);
            if (player != null) {
                player.stop();
                // deallocate releases what prefetch acquired, so the next playSound prefetches
                // again.
                player.deallocate();
            }
        }
        catch (Exception exception) {
        }
    }

}
