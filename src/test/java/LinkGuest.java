/**
 * The joining phone of LinkTest, run in a JVM of its own: joins the peer the link menu lists,
 * plays the match to the post-match menu and prints what it saw.
 */
public final class LinkGuest {

    public static void main(String[] args) throws Exception {
        GameDriver.toMainMenu();
        GameDriver.open(2, 67);
        // DOWN then FIRE picks the listed peer, so the host must be listening before this runs.
        GameDriver.keys(GameDriver.DOWN, GameDriver.FIRE);
        GameDriver.until(69, 1000);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.playOn(52, 1000000);
        // LinkTest reads only lines starting with "RESULT ".
        System.out.println("RESULT " + LinkTest.result());
        // The exit closes the output stream, which ends the host's read loop.
        System.exit(0);
    }
}
