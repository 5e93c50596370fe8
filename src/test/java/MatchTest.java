/*
 * Plays a quick match through both halves. After the tutorial it checks that the player nearest
 * (2560, 3840) answers the RIGHT key. It plays the first half to half time and leaves the second
 * to run unattended to full time. It then checks the score against the goal tally, the scorer
 * list, the result flags and the possession counts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MatchTest {

    @Test
    public void quickMatchPlaysBothHalvesAndShowsItsOwnResult() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.open(0, 6);
        GameDriver.open(0, 7);
        GameDriver.until(63, 100);
        assertEquals(32, GameCanvas.screenMode);
        GameDriver.skipTutorial();
        assertEquals(1, GameCanvas.screenMode);

        GameDriver.frames(21);
        Unit taker = GameState.players[0];
        for (int k = 1; k < 11; k++) {
            Unit u = GameState.players[k];
            // Manhattan distance to (2560, 3840): starting from players[0], the nearest of the
            // eleven home units becomes the one whose movement is checked.
            if (Math.abs(u.x - 2560) + Math.abs(u.y - 3840) < Math.abs(taker.x - 2560) + Math.abs(taker.y - 3840)) {
                taker = u;
            }
        }
        int x = taker.x;
        GameDriver.hold(GameDriver.RIGHT, 10);
        // Ten frames of RIGHT must move it at least 240 units, 24 a frame.
        assertTrue(taker.x - x >= 10 * 24);

        GameDriver.play(48, 4000);
        assertEquals(1, GameState.period);
        GameDriver.next(63);
        // the second half is left to the automatic control, which scores
        GameDriver.idle(49, 4000);

        int goals = GameState.score[0] + GameState.score[1];
        assertTrue(goals > 0);
        assertEquals(goals, GameState.goalCounts[0] + GameState.goalCounts[1]);
        // scorers is filled from index 0 with one entry per goal, and the slot after the last goal
        // stays null: with 2 goals, scorers[0] and [1] are set and [2] is null.
        assertTrue(GameState.scorers.length > goals && GameState.scorers[goals] == null);
        for (int i = 0; i < goals; i++) {
            assertTrue(GameState.scorers[i] != null);
        }
        int winner = GameState.score[0] > GameState.score[1] ? 0 : GameState.score[1] > GameState.score[0] ? 1 : -1;
        // When bit 1 of resultFlags is set the expected winner is -1, a draw; otherwise bit 0
        // names the winner, 0 for the home side and 1 for the away side.
        assertEquals(winner, (GameState.resultFlags & 2) != 0 ? -1 : GameState.resultFlags & 1);
        // possession counts the frames a side holds the ball: a loose ball, nobody's, takes a good
        // part of the (2 + settings[0]) * 1080 frames played
        int held = GameState.statistics[0] + GameState.statistics[1];
        assertTrue(GameState.statistics[1] > 0 && held < (2 + GameCanvas.settings[0]) * 900);
        GameDriver.next(52);
    }
}
