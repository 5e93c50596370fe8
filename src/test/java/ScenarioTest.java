import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScenarioTest {

    @Test
    public void aScenarioStartsFromItsBriefedScoreAWinOpensTheNextAndBookingsEndItEarly() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.open(0, 6);
        GameDriver.open(3, 89);
        GameDriver.open(0, 90);
        GameDriver.playOn(63, 100);
        // the first matches' tutorial stands in front of the scenario; its briefed 0-1 stays for it
        assertEquals(32, GameCanvas.screenMode);
        GameDriver.skipTutorial();
        assertEquals(16, GameCanvas.screenMode);
        assertEquals(0, GameState.score[0]);
        assertEquals(1, GameState.score[1]);
        GameDriver.idle(90, 4000);
        // Bit 1 clear and bit 0 equal to playerIndex means the user's side won.
        assertEquals(GameCanvas.playerIndex, GameState.resultFlags & 3);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.playOn(89, 100);
        // cnf[8] becoming 1 after the win opens the next scenario.
        assertEquals(1, GameDriver.record("cnf")[8]);

        // the first scenario allows one booking: the second ends it, lost, before full time
        GameDriver.press(GameDriver.UP);
        GameDriver.open(0, 90);
        GameDriver.playOn(63, 100);
        GameDriver.skipTutorial();
        assertEquals(1, GameState.score[1]);
        // Seed 10 is set after kick-off and gives a run with a second booking.
        MathUtil.setSeed(10);
        GameDriver.idle(90, 4000);
        assertEquals(2, GameState.userBookings);
        // Period 0 shows the scenario ended in the first half.
        assertEquals(0, GameState.period);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.playOn(89, 100);
        // The loss leaves cnf[8] where the earlier win put it.
        assertEquals(1, GameDriver.record("cnf")[8]);
    }
}
