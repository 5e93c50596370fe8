/*
 * Starts a quick match, lets 150 frames of play build up, then replays from the pause menu. The
 * replay must run more than 60 frames and change the picture, while player 5's position is
 * unchanged once it ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ReplayTest {

    @Test
    public void thePauseMenuReplaysTheLastMomentsOfPlayAndThePlayStandsAsItWas() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.open(0, 6);
        GameDriver.open(0, 7);
        GameDriver.skipTutorial();
        GameDriver.frames(150);
        GameDriver.pause();
        Unit u = GameState.players[5];
        int x = u.x;
        int y = u.y;
        // item 65, the second row, plays the kept frames back
        GameDriver.open(1, 64);
        int[] first = GameDriver.pixels();
        int frames = 0;
        while (GameState.replaying) {
            GameDriver.frame();
            frames++;
        }
        assertTrue(frames > 60);
        assertFalse(Arrays.equals(first, GameDriver.pixels()));
        // The live units keep the positions they had at the pause, so play resumes from where it
        // stopped.
        assertEquals(x, u.x);
        assertEquals(y, u.y);
        GameDriver.until(62, 10);
        GameDriver.back(63);
    }
}
