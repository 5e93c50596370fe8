/*
 * Runs training for 4000 frames and checks it is still in play. It then pauses and resumes,
 * checking the units are back in kick-off positions and the score is nil.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrainingTest {

    @Test
    public void trainingPlaysOnWithoutEndAndResumingRestartsFromKickOff() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.open(3, 88);
        GameDriver.open(0, 41);
        GameDriver.playOn(63, 200);
        assertEquals(8, GameCanvas.screenMode);
        GameDriver.frames(4000);
        assertEquals(63, GameCanvas.currentState);
        GameDriver.pause();
        GameDriver.open(0, 63);
        for (Unit u : GameState.players) {
            // Side 0 must stand at y 3728 (3840 - 112) or more, side 1 at 3840 or less.
            assertTrue(u.side == 0 ? u.y >= 3840 - 112 : u.y <= 3840);
        }
        assertEquals(0, GameState.score[0] + GameState.score[1]);
    }
}
