/*
 * Changes the squad and formation before a friendly and checks that both carry onto the pitch.
 * From the pause menu it then changes the formation again and lines up a substitution. It checks
 * that home positions move and that the substitute is in by the second half.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class TeamTest {

    @Test
    public void squadAndFormationChangesHoldOnThePitchAndLinkedSubstitutesComeOn() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.friendly(0, 1);
        GameDriver.open(1, 45);
        GameDriver.keys(GameDriver.FIRE, GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE);
        // FIRE on the first row and then on the third swaps them, putting the unit with id 2 at
        // index 0 of units.
        assertEquals(2, GameCanvas.units[0].id);
        GameDriver.back(44);
        GameDriver.open(2, 46);
        int formation = GameCanvas.matchTeams[0][2];
        GameDriver.press(GameDriver.DOWN);
        assertNotEquals(formation, GameCanvas.matchTeams[0][2]);
        GameDriver.back(44);
        GameDriver.open(0, 7);
        GameDriver.skipTutorial();
        // The match takes its players from the reordered units array, so its first entry is
        // players[0].
        assertSame(GameCanvas.units[0], GameState.players[0]);

        int[] homes = new int[11];
        for (int k = 0; k < 11; k++) {
            homes[k] = GameState.players[k].homeY;
        }
        Unit sub = GameCanvas.units[11];
        GameDriver.pause();
        GameDriver.open(2, 47);
        GameDriver.open(1, 46);
        // RIGHT_SOFT confirms and returns to the team menu, state 47.
        GameDriver.keys(GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.RIGHT_SOFT);
        GameDriver.until(47, 10);
        GameDriver.open(0, 45);
        GameDriver.press(GameDriver.FIRE);
        // Eleven DOWNs from the first row reach units[11], the first unit off the pitch, as the
        // replacement for the first.
        for (int i = 0; i < 11; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.keys(GameDriver.FIRE, GameDriver.RIGHT_SOFT);
        GameDriver.until(47, 10);
        GameDriver.back(62);
        GameDriver.open(0, 63);
        GameDriver.frames(20);
        boolean moved = false;
        for (int k = 1; k < 11; k++) {
            // Formation changes show in homeY; one moved home among players 1 to 10 is enough.
            moved |= homes[k] != GameState.players[k].homeY;
        }
        assertEquals(true, moved);
        // the substitute comes on at the next stoppage, the second half's kick-off at the latest
        GameDriver.play(48, 4000);
        GameDriver.next(63);
        // The substitute, units[11], has taken slot 0 by the second half's kick-off.
        assertSame(sub, GameState.players[0]);
    }
}
