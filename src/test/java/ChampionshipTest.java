/*
 * Plays one championship round from the main menu, checks its saved 16-team table, then reloads
 * the season and checks round two.
 */
import org.junit.Test;

public class ChampionshipTest {

    @Test
    public void theChampionshipTableGathersEveryRoundAndASavedSeasonContinues() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.open(0, 6);
        GameDriver.open(2, 9);
        GameDriver.open(2, 27);
        // The pairs after the table offset retrace the menu path, but the last row now opens state
        // 28.
        GameDriver.twoRoundsSavedAndContinued("sc", 16, 69, 0, 6, 2, 9, 2, 28);
    }
}
