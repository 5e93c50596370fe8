import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;

public class LinkTest {

    @Test
    public void twoLinkedGamesPlayTheSameMatchToTheSameResult() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.open(2, 67);
        GameDriver.open(0, 68);
        // the host listens first; then the other phone joins
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The guest runs on the same java and class path but in its own process, so its static
        // game state is apart from this one's.
        Process guest = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "LinkGuest")
                .redirectErrorStream(true).start();
        try {
            // a pause on this phone pauses the other too, and both go on in step
            GameDriver.playOn(63, 100000);
            GameDriver.frames(100);
            GameDriver.pause();
            GameDriver.playOn(52, 1000000);
            assertEquals(4, GameCanvas.screenMode);
            String seen = null;
            BufferedReader out = new BufferedReader(new InputStreamReader(guest.getInputStream()));
            // Reads until the guest exits; the last RESULT line it prints wins.
            for (String line; (line = out.readLine()) != null; ) {
                if (line.startsWith("RESULT ")) {
                    seen = line.substring(7);
                }
            }
            assertEquals(result(), seen);
        } finally {
            // A guest still running is killed even when an assertion fails.
            guest.destroy();
        }
    }

    /** The teams and the score as this phone saw them. */
    static String result() {
        // Units 0 and 16 lead the two sides of 16 units each.
        return GameCanvas.units[0].name + " " + GameCanvas.units[16].name + " " + GameState.score[0] + "-"
                + GameState.score[1] + " " + GameState.statistics[0] + "/" + GameState.statistics[1];
    }
}
