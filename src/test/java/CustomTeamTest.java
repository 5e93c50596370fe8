/*
 * Moves one stat point of the first squad member through the pool, checks that the saved team
 * record holds the new values, then plays a match with the edited team under automatic control to
 * its end.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CustomTeamTest {

    @Test
    public void aMembersEditedStatsAreSavedAndTheTeamPlays() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.open(0, 6);
        GameDriver.open(4, 83);
        GameDriver.open(0, 84);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.until(85, 10);
        // Each team takes 16 slots in units, so this is the first member of team playerIndex.
        byte[] stats = GameCanvas.units[GameCanvas.playerIndex * 16].attributes;
        int first = stats[0];
        int second = stats[1];
        // a point taken from the first stat goes into the pool, and from there into the second
        GameDriver.keys(GameDriver.LEFT, GameDriver.DOWN, GameDriver.RIGHT);
        GameDriver.open(7, 84);
        assertEquals(first - 1, stats[0]);
        assertEquals(second + 1, stats[1]);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.playOn(83, 100);
        byte[] team = GameDriver.record("et");
        // Bytes 6 to 8 form a 24-bit value with a stat in each 4-bit group: bytes 0x00, 0x00, 0x57
        // give 0x57, so the first stat is 7 and the second 5.
        int packed = (team[6] & 0xff) << 16 | (team[7] & 0xff) << 8 | team[8] & 0xff;
        assertEquals(first - 1, packed & 0xf);
        assertEquals(second + 1, packed >> 4 & 0xf);

        GameDriver.open(1, 87);
        GameDriver.playOn(63, 200);
        GameDriver.skipTutorial();
        // Screen mode 8192 is what the edited team's match shows once the tutorial is skipped.
        assertEquals(8192, GameCanvas.screenMode);
        GameDriver.idle(49, 4000);
        GameDriver.next(52);
    }
}
