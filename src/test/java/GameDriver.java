import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the game as the host does (MicroEmulator's headless device starts GameMidlet), then
 * stands in for the host's frame loop: the host's event thread is held, and each frame paints the
 * canvas into an off-screen 240x320 image, with the frame time the canvas's run() would keep.
 */
public final class GameDriver {

    /**
     * Key codes that the canvas receives for the directions, fire and the two soft keys.
     */
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;

    public static GameCanvas canvas;
    public static Image screen;
    private static Graphics graphics;
    private static Field frameTime;

    /** Starts the game with the manifest's properties plus extra "key: value" lines. */
    public static void start(String... extra) throws Exception {
        if (canvas != null) {
            // The game holds static state, so it can start only once in each JVM.
            throw new IllegalStateException("one game a test class: each runs in its own JVM");
        }
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-Name: Football\nMIDlet-Version: 1.0.0\nMIDlet-Vendor: Football\n"
                + "MIDlet-1: Football, , GameMidlet\nLink-Peer: localhost:5151\n");
        for (String line : extra) {
            out.write(line + "\n");
        }
        out.close();
        final String[] args = {"--usesystemclassloader", "GameMidlet", "--propertiesjad", jad.getPath()};
        // The host runs on its own thread; the test waits below until the canvas is on screen, up
        // to 20 s.
        new Thread(() -> org.microemu.app.Headless.main(args)).start();
        long deadline = System.currentTimeMillis() + 20000;
        while (GameMidlet.display == null || !(GameMidlet.display.getCurrent() instanceof GameCanvas)) {
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("the game did not start");
            }
            Thread.sleep(10);
        }
        canvas = (GameCanvas) GameMidlet.display.getCurrent();
        final Object lock = new Object();
        final boolean[] held = {false};
        // Blocks the host's event thread for good, so that only the test thread drives frames and
        // keys and every run steps alike.
        GameMidlet.display.callSerially(() -> {
            synchronized (lock) {
                held[0] = true;
                lock.notifyAll();
                while (true) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        synchronized (lock) {
            // Goes on only once the event thread is held, so no host frame can slip in afterwards.
            while (!held[0]) {
                lock.wait();
            }
        }
        // one seed a run, so that every run of a test plays the same matches
        MathUtil.setSeed(1);
        screen = Image.createImage(240, 320);
        graphics = screen.getGraphics();
        // Each frame sets this field, which the canvas reads as its frame time.
        frameTime = GameCanvas.class.getDeclaredField("pauseTime");
        frameTime.setAccessible(true);
    }

    public static void frame() throws Exception {
        frameTime.setLong(null, System.currentTimeMillis());
        canvas.paint(graphics);
    }

    public static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** Presses and releases a key over four frames. */
    public static void press(int key) throws Exception {
        canvas.keyPressed(key);
        // Two frames down and two up, so the canvas sees the press and the release on separate
        // frames.
        frames(2);
        canvas.keyReleased(key);
        frames(2);
    }

    /** Starts the game and answers the first-run screens (language, controls, sound, title). */
    public static void toMainMenu(String... extra) throws Exception {
        start(extra);
        // Allows for the splash, which waits on the clock.
        until(0, 5000);
        // Language, controls, sound and title each take one fire.
        for (int state : new int[]{2, 1, 4, 5}) {
            press(FIRE);
            until(state, 10);
        }
    }

    /** From the main menu to the team menu (44) of a friendly between the teams at home and away. */
    public static void friendly(int home, int away) throws Exception {
        open(0, 6);
        open(1, 27);
        open(0, 41);
        for (int team : new int[]{home, away}) {
            open(0, 42);
            for (int i = 0; i < team; i++) {
                press(RIGHT);
            }
            press(FIRE);
        }
        until(43, 10);
        open(0, 44);
    }

    /** In the first matches' tutorial, the pause menu's second item starts the real match. */
    public static void skipTutorial() throws Exception {
        until(63, 100);
        pause();
        // The second item of the pause menu.
        open(1, 63);
    }

    /** The right soft key: back to state. */
    public static void back(int state) throws Exception {
        press(RIGHT_SOFT);
        until(state, 10);
    }

    /** The left soft key in play: the pause menu. */
    public static void pause() throws Exception {
        press(LEFT_SOFT);
        until(62, 10);
    }

    /** Presses each key in turn. */
    public static void keys(int... keys) throws Exception {
        for (int key : keys) {
            press(key);
        }
    }

    /** Opens item row (0 = first) of the menu on screen with fire, and waits for state. */
    public static void open(int row, int state) throws Exception {
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
        press(FIRE);
        until(state, 30);
    }

    /** What the screen shows now. */
    public static int[] pixels() {
        int[] pixels = new int[240 * 320];
        screen.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    /**
     * Checks a competition's saved table after round rounds: teams rows of (wins, draws, u16 goals
     * for, u16 goals against) from byte at; each team has played round matches, and every goal was
     * conceded too.
     */
    public static void table(String store, int teams, int at, int round) {
        byte[] saved = record(store);
        // Byte 1 holds the count of rounds played.
        org.junit.Assert.assertEquals(round, saved[1]);
        int points = 0;
        int scored = 0;
        int conceded = 0;
        // Six bytes a team, e.g. 16 teams from byte 69 fill bytes 69 to 164.
        for (int row = at; row < at + 6 * teams; row += 6) {
            // Each match gives out 2 points between its two teams, whether won or drawn, so after
            // 2 rounds 16 teams hold 32.
            points += 2 * saved[row] + saved[row + 1];
            scored += (saved[row + 2] & 0xff) << 8 | saved[row + 3] & 0xff;
            conceded += (saved[row + 4] & 0xff) << 8 | saved[row + 5] & 0xff;
        }
        org.junit.Assert.assertEquals(teams * round, points);
        org.junit.Assert.assertEquals(scored, conceded);
    }

    /** Plays a competition's rounds to its save, leaves from the team menu, then comes back and continues. */
    public static void twoRoundsSavedAndContinued(String store, int teams, int at, int... back) throws Exception {
        // State 57 comes after the round has been saved.
        playOn(57, 20000);
        table(store, teams, at, 1);
        playOn(44, 1000);
        // The fourth item of the team menu leaves for the main menu.
        open(3, 5);
        // back holds (row, state) pairs that are opened in order.
        for (int i = 0; i < back.length; i += 2) {
            open(back[i], back[i + 1]);
        }
        until(28, 10);
        press(FIRE);
        playOn(57, 20000);
        table(store, teams, at, 2);
    }

    /** The record of store name, or null. */
    public static byte[] record(String name) {
        try {
            // Opened without creating it, so a missing store throws and gives null; the data is in
            // record 1.
            javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /** Holds a key for n frames. */
    public static void hold(int key, int n) throws Exception {
        canvas.keyPressed(key);
        frames(n);
        canvas.keyReleased(key);
    }

    /** Plays until state, pressing fire now and then, at most max frames. */
    public static void play(int state, int max) throws Exception {
        for (int i = 0; GameCanvas.currentState != state; i++) {
            if (i == max) {
                throw new AssertionError("state " + GameCanvas.currentState + " instead of " + state);
            }
            // Fire goes down every 8 frames and up 2 frames later.
            if (i % 8 == 0) {
                canvas.keyPressed(FIRE);
            } else if (i % 8 == 2) {
                canvas.keyReleased(FIRE);
            }
            frame();
        }
        // Leaves no key held for the next step.
        canvas.keyReleased(FIRE);
    }

    /** Goes on from a screen with fire, unless the last press of play() already did. */
    public static void next(int state) throws Exception {
        // Lets a change that play() began show before deciding whether to press.
        frames(2);
        if (GameCanvas.currentState != state) {
            press(FIRE);
        }
        until(state, 10);
    }

    /** Leaves the play to the computer's automatic control until state, going on at half-time. */
    public static void idle(int state, int max) throws Exception {
        for (int i = 0; GameCanvas.currentState != state; i++) {
            if (i == max) {
                throw new AssertionError("state " + GameCanvas.currentState + " instead of " + state);
            }
            // Half-time needs a press to start the second half.
            if (GameCanvas.currentState == 48) {
                next(63);
            }
            frame();
        }
    }

    /**
     * Goes on as a hurried user would, until state: fire on every screen (the first item of each
     * menu) and in play, skipping the first matches' tutorial.
     */
    public static void playOn(int state, int max) throws Exception {
        for (int i = 0; GameCanvas.currentState != state; i++) {
            if (i == max) {
                throw new AssertionError("state " + GameCanvas.currentState + " instead of " + state);
            }
            // Tutorial play (mode 32): fire is released first, so that the pause menu starts with
            // no key down.
            if (GameCanvas.currentState == 63 && GameCanvas.screenMode == 32) {
                canvas.keyReleased(FIRE);
                skipTutorial();
            }
            if (i % 6 == 0) {
                canvas.keyPressed(FIRE);
            } else if (i % 6 == 2) {
                canvas.keyReleased(FIRE);
            }
            frame();
        }
        canvas.keyReleased(FIRE);
        frames(2);
    }

    /** Runs frames until the canvas is in state, at most max frames (the splash waits 1.5 s). */
    public static void until(int state, int max) throws Exception {
        for (int i = 0; GameCanvas.currentState != state; i++) {
            if (i == max) {
                throw new AssertionError("state " + GameCanvas.currentState + " instead of " + state);
            }
            frame();
            // Lets real time pass, for the screens that wait on the clock.
            Thread.sleep(1);
        }
    }
}
