import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class KnockoutTest {

    @Test
    public void aLevelKnockoutTieGoesToExtraTimeThenPenalties() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.open(0, 6);
        GameDriver.open(2, 9);
        GameDriver.open(0, 27);
        GameDriver.open(0, 29);
        GameDriver.open(1, 34);
        GameDriver.open(0, 42);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.playOn(63, 1000);
        MathUtil.setSeed(2);
        GameDriver.skipTutorial();
        int breaks = 0;
        while (GameCanvas.idleState != 49) {
            if (GameCanvas.idleState == 48) {
                breaks++;
                GameDriver.next(63);
            }
            // the match stays level (a goal in the last frame would decide it: this seed has none
            // there): only the rule for a level knockout tie is under test
            GameState.score[1] = GameState.score[0];
            GameDriver.frame();
        }
        assertEquals(3, breaks);
        assertEquals(0x10, GameState.resultFlags & 0x10);
        assertNotEquals(GameState.score[2] + GameState.score[4], GameState.score[3] + GameState.score[5]);
        assertEquals(GameState.score[2] + GameState.score[4] > GameState.score[3] + GameState.score[5] ? 0 : 1,
                GameState.resultFlags & 1);
    }
}
