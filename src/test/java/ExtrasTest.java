import org.junit.Test;

public class ExtrasTest {

    @Test
    public void extrasOpenTheTrophyGalleryAndTheFreeKickRecords() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.open(4, 58);
        GameDriver.open(0, 81);
        // Each screen is left with back so that the next item is opened from the same menu.
        GameDriver.back(58);
        GameDriver.open(1, 78);
        GameDriver.back(58);
        // the time records stay locked until a timed challenge is won: the cursor skips them
        GameDriver.open(2, 81);
    }
}
