/*
 * Enters skill mode from the match menu and checks that it plays in screen mode 256. It lets the
 * match run unattended to the statistics state and checks the score against the goal tally before
 * leaving.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SkillTest {

    @Test
    public void skillModePlaysAMatchToTheStatistics() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.open(0, 6);
        GameDriver.open(5, 72);
        GameDriver.open(1, 41);
        GameDriver.playOn(63, 200);
        assertEquals(256, GameCanvas.screenMode);
        GameDriver.idle(49, 4000);
        assertEquals(GameState.score[0] + GameState.score[1], GameState.goalCounts[0] + GameState.goalCounts[1]);
        GameDriver.next(52);
    }
}
