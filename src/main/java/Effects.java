/**
 * The match's effects.
 */
public final class Effects {

    /**
     * Holds no state, so there is nothing to set up.
     */
    public static void init() {
    }
}
