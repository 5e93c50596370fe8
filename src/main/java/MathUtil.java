/**
 * One seedable generator behind every random call, and the integer helpers the canvas uses. Two
 * linked phones that seed it alike draw the same numbers.
 */
public final class MathUtil {

    /**
     * Defaults to the clock, so only seeded runs or linked phones repeat the same draws.
     */
    private static long seed = System.currentTimeMillis();

    public static void setSeed(long value) {
        // Keeps the state at 48 bits, scrambled with the step's own multiplier, so nextInt() works
        // on the same range whatever value comes in.
        seed = (value ^ 0x5DEECE66DL) & ((1L << 48) - 1);
    }

    /** Seeds from a value that two linked phones share, so that both draw the same numbers. */
    public static void mix(long value) {
        // The multiplier spreads nearby shared values apart before the 48-bit mask.
        setSeed(value * 0x9E3779B97F4A7C15L);
    }

    /** Combines two seeds; the order of the two does not matter. */
    public static int addChecksum(int a, int b) {
        return a + b;
    }

    /** A value in [lo, hi). */
    public static int nextInt(int lo, int hi) {
        seed = (seed * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
        // 48 bits shifted by 17 leave 31, so bits is never negative and the result never falls
        // below lo.
        int bits = (int) (seed >>> 17);
        // An empty or reversed range gives lo, but a step is still drawn, so both phones stay in
        // step.
        return hi <= lo ? lo : lo + bits % (hi - lo);
    }

    public static int abs(int a) {
        return a < 0 ? -a : a;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    /** 256 steps a turn, scaled by 256. */
    public static int sinAt(int angle) {
        // The mask wraps any angle into one turn, negatives too. For example, 64 gives 256 and 192
        // gives -256; floor after +0.5 rounds halves up.
        return (int) Math.floor(Math.sin((angle & 255) * Math.PI / 128) * 256 + 0.5);
    }

    public static int cosAt(int angle) {
        // 64 steps is a quarter turn.
        return sinAt(angle + 64);
    }
}
