/*
 * The same two-round save-and-continue check as the championship, for the cup's 32-team table in
 * store "cup".
 */
import org.junit.Test;

public class CupTest {

    @Test
    public void theCupGroupsGatherEveryRoundAndASavedCupContinues() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.open(0, 6);
        GameDriver.open(2, 9);
        GameDriver.open(0, 27);
        GameDriver.twoRoundsSavedAndContinued("cup", 32, 68, 0, 6, 2, 9, 0, 28);
    }
}
