import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FreeKickTest {

    @Test
    public void eachKickIsScoredOnItsRoundScreenAndASavedChallengeContinues() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.open(0, 6);
        GameDriver.open(5, 72);
        GameDriver.open(0, 41);
        GameDriver.playOn(63, 200);
        // Free-kick play runs in screen mode 64.
        assertEquals(64, GameCanvas.screenMode);
        kick(0);

        // the kick's replay: the pause menu's item 65 plays it back, and so does going back to play
        GameDriver.pause();
        GameDriver.open(1, 64);
        assertTrue(GameState.replaying);
        // The replay ends back on the pause menu.
        GameDriver.until(62, 200);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.until(64, 10);
        GameDriver.until(63, 200);

        // save from the pause menu, quit, and continue the challenge from the mode menu
        GameDriver.pause();
        GameDriver.open(2, 62);
        // Leaves frames for the save to be written before the record is read.
        GameDriver.frames(30);
        // One kick played, so one is saved.
        assertEquals(1, GameDriver.record("fkcp")[0]);
        GameDriver.back(63);
        GameDriver.pause();
        GameDriver.open(6, 51);
        GameDriver.open(1, 5);
        GameDriver.open(0, 6);
        GameDriver.open(5, 72);
        // Continue (28) and not new (27).
        GameDriver.open(0, 28);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.until(63, 50);
        // The continued challenge resumes at the second kick.
        for (int round = 1; round < 5; round++) {
            kick(round);
        }
        // After the fifth kick the challenge ends on 78.
        GameDriver.until(78, 10);

        // a retried challenge has its five kicks again, from the first
        GameDriver.next(77);
        GameDriver.open(0, 13);
        GameDriver.playOn(63, 200);
        kick(0);
    }

    /** Aims a little, shoots, and checks the round's points add up to the running total. */
    private static void kick(int round) throws Exception {
        // Read before the kick so that the round's points can be checked against the difference.
        int before = GameState.totalScore;
        GameDriver.frames(5);
        GameDriver.hold(GameDriver.RIGHT, 3);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.until(74, 300);
        // period counts kicks from 0.
        assertEquals(round, GameState.period);
        assertTrue(GameState.roundScore > 0);
        assertEquals(before + GameState.roundScore, GameState.totalScore);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.frames(2);
        // The last kick leads to the challenge's end, not back to play.
        if (round < 4) {
            GameDriver.until(63, 10);
        }
    }
}
