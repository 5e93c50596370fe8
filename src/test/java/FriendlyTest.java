/*
 * Plays a friendly between teams 2 and 5 through both halves, visits two post-match items, then
 * starts a rematch from the team menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FriendlyTest {

    @Test
    public void friendlyPlaysTheChosenTeamsAndThePostMatchMenuShowsAndReplaysIt() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.friendly(2, 5);
        GameDriver.open(0, 7);
        GameDriver.skipTutorial();
        // Index 2 is the third team, named FC03; players[11] belongs to the away side, FC06.
        assertTrue(GameState.players[0].name.endsWith("FC03"));
        assertTrue(GameState.players[11].name.endsWith("FC06"));
        // State 48 comes at half-time, before play resumes in 63 and ends in 49.
        GameDriver.play(48, 4000);
        GameDriver.next(63);
        GameDriver.play(49, 4000);
        GameDriver.next(52);
        GameDriver.open(2, 49);
        GameDriver.back(52);
        GameDriver.open(3, 50);
        GameDriver.back(52);
        // the rematch goes through the team menu
        GameDriver.open(0, 44);
        GameDriver.open(0, 7);
        GameDriver.until(63, 100);
        // A rematch starts from 0-0 against the same away team.
        assertEquals(0, GameState.score[0] + GameState.score[1]);
        assertTrue(GameState.players[11].name.endsWith("FC06"));
    }
}
