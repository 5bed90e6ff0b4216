package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The game's sounds: four slots, each a WAV clip from a resource pack entry
 * and its loop count. Each play makes a new player; nothing plays while the
 * sound is off.
 */
public final class SoundPlayer implements PlayerListener {
    /**
     * There are four slots, so a slot must be 0 to 3.
     */
    private final byte[][] clips = new byte[4][];
    private final int[] loops = new int[4];
    private final Player[] players = new Player[4];

    /**
     * The screen argument is not kept.
     */
    public SoundPlayer(GameScreen2 screen) { }

    public static SoundPlayer getInstance() { return GameScreen2.instance.sound; }

    public final boolean hasClip(int slot) { return clips[slot] != null; }

    /** Takes the clip of the given entry for a slot, played {@code loops} times (-1 forever). */
    public final void setClip(int slot, int id, int loops) {
        // Replacing the clip does not stop a player that is still running the old one.
        clips[slot] = ResourcePack.copyEntry(id);
        this.loops[slot] = loops;
    }

    /** Whether the slot is playing. */
    public final boolean isPlaying(int slot) { return players[slot] != null; }

    /** Plays the slot from its start. */
    public final void play(byte slot) {
        // Returns before stopping anything, so with the sound off a running slot keeps playing.
        if(!Game.soundOn || clips[slot] == null) return;
        // Only one player per slot; the old one is closed first.
        stop(slot);
        try {
            Player p = Manager.createPlayer(new ByteArrayInputStream(clips[slot]), "audio/x-wav");
            if(p == null) return;
            // A count of 1 keeps the player's default of one play; -1 loops forever.
            if(loops[slot] != 1) p.setLoopCount(loops[slot]);
            p.addPlayerListener(this);
            players[slot] = p;
            // Any failure is swallowed and the game goes on without that sound.
            p.start();
        } catch(Exception e) { }
    }

    /** A clip that has played to its end no longer holds its slot; one that loops forever keeps it. */
    public final void playerUpdate(Player p, String event, Object data) {
        // Players are matched by identity, so an event from a player already replaced frees
        // nothing.
        for(int i = 0; i < players.length; i++)
            if(p == players[i] && loops[i] > 0 && PlayerListener.END_OF_MEDIA.equals(event)) { players[i] = null; p.close(); }
    }

    /** Switching the output off stops every slot. */
    public final void setEnabled(boolean on) { if(!on) reset(); }

    /** Stops every slot. */
    public final void reset() {
        for(int i = 0; i < players.length; i++) stop(i);
    }

    /** Stops a slot and forgets its clip. */
    public final void remove(int slot) {
        stop(slot);
        clips[slot] = null;
    }

    private void stop(int slot) {
        if(players[slot] == null) return;
        // The slot is emptied even when close fails.
        try { players[slot].close(); } catch(Exception e) { }
        players[slot] = null;
    }
}
