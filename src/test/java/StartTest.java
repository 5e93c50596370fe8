/*
 * Starts the game as on a first run, picks the second language and steps with FIRE through states
 * 2, 1 and 4 to the main menu, then checks the "cnf" record was written. A new canvas then
 * restarts it and must reach state 4 through states 3 and 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstRunAsksLanguageAndControlsALaterRunOnlySound() throws Exception {
        GameDriver.start();
        GameDriver.until(0, 5000);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        // DOWN then FIRE on the first screen picks language index 1.
        assertEquals(1, GameCanvas.settings[4]);
        GameDriver.until(2, 10);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.until(1, 10);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.until(4, 10);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.until(5, 10);
        RecordStore saved = RecordStore.openRecordStore("cnf", false);
        assertTrue(saved.getRecordSize(1) > 0);
        saved.closeRecordStore();

        // A fresh GameCanvas on the same midlet stands for a later run, which goes through states
        // 3, 1 and 4 instead of starting at 0.
        GameDriver.canvas = new GameCanvas(GameMidlet.instance);
        GameDriver.until(3, 10);
        GameDriver.until(1, 5000);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.until(4, 10);
    }
}
