/*
 * Wins a friendly to open the timed challenge, checked in byte 9 of the "cnf" record. It then
 * plays the challenge unattended to its end and checks that the goal time enters the "fgc" record
 * table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimedChallengeTest {

    @Test
    public void aFirstWinOpensTheTimedChallengeWhichTimesTheGoal() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.friendly(5, 0);
        GameDriver.open(0, 7);
        GameDriver.skipTutorial();
        GameDriver.idle(49, 4000);
        assertTrue(GameState.score[0] > GameState.score[1]);
        GameDriver.next(52);
        GameDriver.open(4, 54);
        GameDriver.playOn(5, 100);
        // Bit value 2 of config byte 9 marks the challenge as open.
        assertEquals(2, GameDriver.record("cnf")[9] & 2);

        GameDriver.open(0, 6);
        GameDriver.open(5, 72);
        GameDriver.open(2, 41);
        GameDriver.open(0, 42);
        GameDriver.keys(GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.playOn(63, 200);
        assertEquals(128, GameCanvas.screenMode);
        GameDriver.idle(75, 8000);
        // totalTime must be positive, with exactly one goal for the user's side.
        int time = GameState.totalTime;
        assertEquals(1, GameState.results[GameCanvas.playerIndex]);
        assertTrue(time > 0 && GameState.score[GameCanvas.playerIndex] == 1);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.playOn(79, 100);
        // a time under the fifth record's enters the table as the player's (name 5)
        byte[] records = GameDriver.record("fgc");
        boolean entered = false;
        for (int row = 0; row < 25; row += 5) {
            // The table holds five rows of five bytes: byte 0 is the name and bytes 3 and 4 the
            // time, high byte first, e.g. 0x01 and 0x2C read as 300.
            entered |= records[row] == 5 && ((records[row + 3] & 0xff) << 8 | records[row + 4] & 0xff) == time;
        }
        assertTrue(entered);
    }
}
