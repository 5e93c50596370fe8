import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's sounds, played through the Mobile Media API while the sound option (settings[6]) is
 * on. The bank in "/0" starts at 9313: a count, then for each sound a 2-byte length and a WAV file.
 */
public final class SoundManager {

    /**
     * Byte offset of the bank inside "/0".
     */
    private static final int BANK = 9313;
    private static byte[][] sounds;
    /**
     * At most 10 players are open at once; stopped ones stay open until removeOldest() closes
     * them.
     */
    private static Player[] players = new Player[10];
    private static int playerCount;
    private static Player current;
    /** The sound playing over and over, and the one that pause() stopped; -1 for none. */
    private static int looping = -1;
    private static int stopped = -1;

    /** Reads the bank from the open "/0" resource. */
    public static void load() {
        int n = GameCanvas.readBytes(BANK, 1)[0];
        int offset = BANK + 1;
        sounds = new byte[n][];
        for (int i = 0; i < n; i++) {
            byte[] size = GameCanvas.readBytes(offset, 2);
            // Big-endian unsigned length, e.g. bytes 0x01 0x2C give 300.
            int length = (size[0] & 0xff) << 8 | size[1] & 0xff;
            sounds[i] = GameCanvas.readBytes(offset + 2, length);
            // Each entry's 2-byte header is skipped along with its data.
            offset += 2 + length;
        }
    }

    public static void playSound(int id) {
        playSound(id, false);
    }

    /** Plays sound id, over and over when loop is set. */
    public static void playSound(int id, boolean loop) {
        // Silent when the option is off, the bank is not loaded, or the id is past the bank.
        if (GameCanvas.settings[6] != 1 || sounds == null || id >= sounds.length) {
            return;
        }
        // Only one sound plays at a time.
        stopSound();
        try {
            if (playerCount >= players.length) {
                // Frees a slot before the new player is stored, so the array never overflows.
                removeOldest();
            }
            current = Manager.createPlayer(new ByteArrayInputStream(sounds[id]), "audio/x-wav");
            players[playerCount++] = current;
            // In the Mobile Media API, -1 loops forever.
            current.setLoopCount(loop ? -1 : 1);
            current.start();
            // Set only after start() succeeded, so a failed sound is never resumed.
            looping = loop ? id : -1;
        } catch (Throwable t) {
            // Any media failure leaves the game silent instead of stopping it.
            current = null;
        }
    }

    public static void stopSound() {
        // Cleared first, so pause() after a stop has nothing to bring back.
        looping = -1;
        try {
            if (current != null) {
                current.stop();
            }
        } catch (Throwable t) {
        }
    }

    /** Stops the sound while the game is hidden; resume() starts a looping one again. */
    public static void pause() {
        // the host may tell of one hide twice: the second keeps the sound the first stopped
        if (looping >= 0) {
            stopped = looping;
        }
        stopSound();
    }

    public static void resume() {
        if (stopped >= 0) {
            playSound(stopped, true);
        }
        // Cleared so a second resume() starts nothing.
        stopped = -1;
    }

    /** How many players are kept open. */
    public static int count() {
        return playerCount;
    }

    public static void removeOldest() {
        if (playerCount > 0) {
            players[0].close();
            // Shifts the rest down one place; the freed end slot is cleared.
            System.arraycopy(players, 1, players, 0, --playerCount);
            players[playerCount] = null;
        }
    }
}
