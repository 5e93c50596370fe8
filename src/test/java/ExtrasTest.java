import org.junit.Test;

public class ExtrasTest {

    @Test
    public void extrasOpenTheTrophyGalleryAndTheFreeKickRecords() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.open(4, 58);
        GameDriver.open(0, 81);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.until(58, 10);
        GameDriver.open(1, 78);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.until(58, 10);
        // the time records stay locked until a timed challenge is won: the cursor skips them
        GameDriver.open(2, 81);
    }
}
