/*
 * Starts a league and marks five of the user's first eleven unavailable. It checks that the next
 * match goes 0-3 against the user without play, and that the result is carried into the "lg"
 * table.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WalkOverTest {

    @Test
    public void aSideWithFewerThanSevenFitPlayersConcedesTheMatch() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.open(0, 6);
        GameDriver.open(2, 9);
        GameDriver.open(1, 27);
        GameDriver.playOn(44, 1000);
        // five of the first eleven out, as suspensions and injuries from earlier rounds would leave them
        for (int k = 1; k <= 5; k++) {
            // Each side's units sit in blocks of 16, so with playerIndex 1 this marks units 17 to
            // 21, leaving six of the first eleven.
            GameCanvas.units[GameCanvas.playerIndex * 16 + k].unavailable = true;
        }
        GameDriver.open(1, 45);
        GameDriver.back(44);
        GameDriver.open(0, 52);
        assertEquals(0, GameState.score[GameCanvas.playerIndex]);
        assertEquals(3, GameState.score[1 - GameCanvas.playerIndex]);
        assertEquals(1 - GameCanvas.playerIndex, GameState.resultFlags & 1);
        GameDriver.playOn(57, 100);
        GameDriver.table("lg", 16, 36, 1);
    }
}
