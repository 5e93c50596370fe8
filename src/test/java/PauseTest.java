import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

    @Test
    public void thePauseAndHalfTimeMenusOpenTheirScreensAndReturnToPlay() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.friendly(0, 1);
        GameDriver.open(0, 7);
        GameDriver.skipTutorial();
        GameDriver.pause();
        GameDriver.open(3, 14);
        GameDriver.back(62);
        GameDriver.open(4, 16);
        GameDriver.back(62);
        GameDriver.open(0, 63);

        // a set piece of the user's side: the pause menu's choose player picks the receiver
        for (int i = 0; GameState.pendingEvent == -1; i++) {
            // Gives up after 3000 frames if no set piece comes.
            assertTrue(i < 3000);
            GameDriver.frame();
        }
        GameDriver.pause();
        GameDriver.open(3, 73);
        // the list opens on the taker; the next row up or down is a team-mate on the pitch
        GameDriver.press(GameState.activePlayer.listIndex > 1 ? GameDriver.UP : GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.until(62, 10);
        // Picking a receiver has to clear the pending set piece.
        assertEquals(-1, GameState.pendingEvent);
        GameDriver.open(0, 63);

        GameDriver.play(48, 4000);
        // Each half-time item opens its own screen, and back returns to state 48.
        for (int[] screen : new int[][]{{1, 47}, {2, 49}, {3, 50}}) {
            GameDriver.open(screen[0], screen[1]);
            GameDriver.back(48);
        }
        GameDriver.open(0, 63);
        GameDriver.pause();
        GameDriver.open(5, 51);
        // Item 5 of the pause menu leaves the match for state 5.
        GameDriver.open(1, 5);
    }
}
