import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScenarioTest {

    @Test
    public void aScenarioIsBriefedPlayedAndJudgedAndAWinOpensTheNext() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.open(0, 6);
        GameDriver.open(3, 89);
        GameDriver.open(0, 90);
        GameDriver.playOn(63, 100);
        GameDriver.skipTutorial();
        assertEquals(16, GameCanvas.screenMode);
        GameDriver.idle(90, 4000);
        boolean won = (GameState.resultFlags & 3) == GameCanvas.playerIndex;
        GameDriver.press(GameDriver.FIRE);
        GameDriver.playOn(89, 100);
        assertEquals(won ? 1 : 0, GameDriver.record("cnf")[8]);
    }
}
