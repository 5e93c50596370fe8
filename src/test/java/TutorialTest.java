/*
 * Opens the tutorial from the training menu and steps until its stage reaches 2, answering each
 * hint as the loop finds it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class TutorialTest {

    @Test
    public void theTutorialShowsItsHintsAndMovesOnWhenTheUserDoesWhatTheyAsk() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.open(3, 88);
        GameDriver.open(1, 13);
        GameDriver.playOn(63, 50);
        assertEquals(32, GameCanvas.screenMode);
        assertSame(GameCanvas.strings[417], GameCanvas.popupText);
        // the first hint is read (fire), the second asks for a move
        for (int i = 0; GameState.stage < 2; i++) {
            assertEquals(true, i < 600);
            // A popupTimer of 10 is met with FIRE. At stage 1, once the timer has run down to 0,
            // the hint wants a move, so RIGHT is held two frames. The 600-round cap stops the loop
            // if neither happens.
            if (GameCanvas.popupTimer == 10) {
                GameDriver.press(GameDriver.FIRE);
            } else if (GameState.stage == 1 && GameCanvas.popupTimer == 0) {
                GameDriver.hold(GameDriver.RIGHT, 2);
            } else {
                GameDriver.frame();
            }
        }
        assertEquals(2, GameState.stage);
    }
}
