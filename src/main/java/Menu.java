/**
 * The kits of the two sides for the match being loaded: the first 9 bytes (three RGB colours:
 * shirt, shorts, socks) of each side's team block.
 */
public final class Menu {

    /**
     * Two sides, 9 bytes each: home first, then away.
     */
    public static final byte[] kitColors = new byte[18];

    public Menu() {
    }
}
