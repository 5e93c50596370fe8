/*
 * The two-round save-and-continue check for the European cup, reached from the main menu's second
 * row.
 */
import org.junit.Test;

public class EuropeanCupTest {

    @Test
    public void theEuropeanCupGroupsGatherEveryRoundAndASavedCupContinues() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.open(1, 27);
        GameDriver.twoRoundsSavedAndContinued("uefa", 32, 212, 1, 28);
    }
}
