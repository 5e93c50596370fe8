import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class KnockoutTest {

    @Test
    public void aSecondLegLevelOnAggregateGoesToExtraTimeThenPenaltiesWhichAloneDecideIt() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.open(0, 6);
        GameDriver.open(2, 9);
        GameDriver.open(0, 27);
        GameDriver.open(0, 29);
        GameDriver.open(1, 34);
        GameDriver.open(0, 42);
        GameDriver.press(GameDriver.FIRE);
        // The seed is set only once state 63 is reached, so every run of the match draws the same
        // numbers.
        GameDriver.playOn(63, 1000);
        MathUtil.setSeed(2);
        GameDriver.skipTutorial();
        // the cup tie becomes a second leg (stageFlags bits 2, 4 and 8) after a first leg that the home
        // side won 2-1 away: 1-2 today is level on aggregate (3-3) and on away goals (2-2)
        GameCanvas.stageFlags = 14;
        // The field is read by reflection; the array it returns is the live one, so writes land in
        // the game.
        Field tiles = GameCanvas.class.getDeclaredField("teamStats");
        tiles.setAccessible(true);
        short[] firstLeg = (short[]) tiles.get(null);
        // fixtures holds two team indexes per fixture, home then away, and teamStats three shorts
        // per team.
        int home = GameCanvas.fixtures[GameCanvas.userFixture << 1] * 3;
        int away = GameCanvas.fixtures[(GameCanvas.userFixture << 1) + 1] * 3;
        firstLeg[home + 2] = 2;
        firstLeg[away + 1] = 1;
        // Every visit to state 48 is a break in play, and each has to be left by hand.
        int breaks = 0;
        while (GameCanvas.currentState != 49) {
            if (GameCanvas.currentState == 48) {
                breaks++;
                GameDriver.next(63);
            }
            // the day's score stays 1-2 (a goal in the last frame would decide it: this seed has
            // none there): only the rule for a tie level on aggregate is under test
            GameState.score[0] = 1;
            GameState.score[1] = 2;
            GameDriver.frame();
        }
        assertEquals(3, breaks);
        // decided on penalties, by the penalties alone, and the result screens show the shoot-out
        assertEquals(0x10, GameState.resultFlags & 0x12);
        int homePenalties = GameState.score[2] + GameState.score[4];
        int awayPenalties = GameState.score[3] + GameState.score[5];
        // Bit 0 of resultFlags is the winning side: 0 for home, 1 for away.
        assertEquals(homePenalties > awayPenalties ? 0 : 1, GameState.resultFlags & 1);
        assertTrue(GameState.phase > 3);
    }
}
