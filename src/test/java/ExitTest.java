/*
 * Quits a running match through the pause menu back to the main menu, then leaves from there and
 * checks the MIDlet has been destroyed.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class ExitTest {

    @Test
    public void quitFromAMatchGoesToTheMainMenuAndExitEndsTheProgram() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.open(0, 6);
        GameDriver.open(0, 63);
        GameDriver.pause();
        GameDriver.open(3, 51);
        GameDriver.open(1, 5);

        GameDriver.open(7, 26);
        GameDriver.open(1, 65);
        GameDriver.frames(2);
        // Reflection reads the MIDlet's private destroyed flag, which the exit item should have
        // set.
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(GameMidlet.instance));
    }
}
