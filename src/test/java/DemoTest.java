/*
 * Starts the game with demo and up-sell properties, checks that the friendly shows the demo
 * notice, then checks that the up-sell item prints its URL.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DemoTest {

    @Test
    public void theDemoLimitsPlayShowsItsNoticeAndTheUpSellOpensItsUrl() throws Exception {
        GameDriver.toMainMenu("ms-demoMode: 2", "ms-demoUrl: http://localhost/buy",
                "ms-upSell: 2", "ms-upSellUrl: http://localhost/more");
        GameDriver.open(1, 6);
        // quick match is locked in the demo, so the cursor starts on the friendly, which shows the notice
        GameDriver.open(0, 82);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.until(27, 10);
        GameDriver.back(6);
        GameDriver.back(5);

        // The URL check reads printed output, so standard output is swapped for a buffer around
        // the open and restored even when it throws.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            GameDriver.open(2, 65);
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString().contains("http://localhost/more"));
    }
}
