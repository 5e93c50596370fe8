/*
 * Opens a new league through three menus, then passes the "lg" store name and the menu path back
 * to it to GameDriver.twoRoundsSavedAndContinued.
 */
import org.junit.Test;

public class LeagueTest {

    @Test
    public void theLeagueTableGathersEveryRoundAndASavedLeagueContinues() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.open(0, 6);
        GameDriver.open(2, 9);
        GameDriver.open(1, 27);
        GameDriver.twoRoundsSavedAndContinued("lg", 16, 36, 0, 6, 2, 9, 1, 28);
    }
}
