/*
 * Walks the help menu: for each of three topics it opens the topic and its first page, checks that
 * RIGHT turns the page, and backs out to state 16; the about screen gets the same page check.
 */
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class HelpTest {

    @Test
    public void everyHelpTopicOpensAPageThatPagesThroughAndAboutToo() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.open(6, 16);
        // Each row holds the topic's row in the help menu, the state that row opens and the state
        // of its first page.
        int[][] topics = {{0, 17, 20}, {2, 18, 21}, {1, 19, 22}};
        for (int[] topic : topics) {
            GameDriver.open(topic[0], topic[1]);
            GameDriver.open(0, topic[2]);
            turnsPage();
            GameDriver.back(topic[1]);
            GameDriver.back(16);
        }
        GameDriver.open(3, 23);
        turnsPage();
        GameDriver.back(16);
    }

    private static void turnsPage() throws Exception {
        GameDriver.frames(10);
        int[] page = GameDriver.pixels();
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.frames(10);
        assertFalse(Arrays.equals(page, GameDriver.pixels()));
    }
}
