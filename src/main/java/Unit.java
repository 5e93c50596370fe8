/**
 * A squad member: the canvas fills the record from the player data; the match moves it on the
 * pitch (positions in 1/16 pixel).
 */
public final class Unit {

    public static byte[] sharedBytes;
    public static final int[] teamCounters = new int[8];

    public int id;
    public int side;
    public int index;
    /** The row in its team, 0..15, while on the pitch. */
    public int listIndex;
    public int baseOffset;
    public final byte[] attributes = new byte[6];
    public int positionMask;
    public int skill;
    public byte shirtNumber;
    public String name;
    public int form;
    public byte status;
    public boolean unavailable;
    public boolean inactive;
    public Unit partner;
    public int linkRole;
    /**
     * 65535 is the full value that load() restores.
     */
    public int energy = 65535;
    public int setPieceType;
    public int secondaryType;
    public int x;
    public int y;
    public int homeX;
    public int homeY;

    public Unit(int id) {
        this.id = id;
    }

    /** Readies the player for a match as on-pitch player i. */
    public void load(int i) {
        energy = 65535;
        // Clears bits 3 and 4 of status and keeps the others.
        status &= ~0x18;
        // Every player starts the match active, whatever the last match left.
        inactive = false;
    }
}
