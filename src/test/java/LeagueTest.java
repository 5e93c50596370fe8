import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LeagueTest {

    @Test
    public void theLeagueTableGathersEveryRoundAndASavedLeagueContinues() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.open(0, 6);
        GameDriver.open(2, 9);
        GameDriver.open(1, 27);
        GameDriver.playOn(57, 20000);
        table(1);

        // leave from the team menu, then come back and continue the saved league
        GameDriver.playOn(44, 1000);
        GameDriver.open(3, 5);
        GameDriver.open(0, 6);
        GameDriver.open(2, 9);
        GameDriver.open(1, 28);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.until(37, 20);
        GameDriver.playOn(57, 20000);
        table(2);
    }

    /** The saved table of 16 teams: each has played round matches, and every goal was conceded too. */
    private static void table(int round) {
        byte[] saved = GameDriver.record("lg");
        assertEquals(round, saved[1]);
        int[] sums = new int[3];
        for (int t = 0; t < 16; t++) {
            int row = 4 + 32 + 6 * t;
            sums[0] += 2 * saved[row] + saved[row + 1];
            sums[1] += (saved[row + 2] & 0xff) << 8 | saved[row + 3] & 0xff;
            sums[2] += (saved[row + 4] & 0xff) << 8 | saved[row + 5] & 0xff;
        }
        assertEquals(16 * round, sums[0]);
        assertEquals(sums[1], sums[2]);
    }
}
