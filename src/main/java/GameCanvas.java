import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

    private static byte[] stepSizes = new byte[]{0, 9, 15};
    // All 24 orderings of 0..3
    private static byte[] permutations = new byte[]{
        1, 2, 3, 0, 0, 1, 2, 3,
        2, 0, 1, 3, 0, 2, 3, 1,
        2, 1, 0, 3, 1, 0, 3, 2
    };
    /**
     * Rows 1 and 4, and rows 2 and 3, mirror each other. Apart from the first value, they hold the
     * same numbers with those at positions 1, 3, 5 and 7 negated, so keep each pair in step when
     * editing.
     */
    private static final int[][] PLAYER_ATLAS = {
        {58, 0, -23, 0, -2, 0, -19, 0, -1},
        {63, 22, -5, 7, -5, 19, -3, 5, -1},
        {59, 12, 22, 12, 1, 8, 18, 6, 8},
        {61, -12, 22, -12, 1, -8, 18, -6, 8},
        {62, -22, -5, -7, -5, -19, -3, -5, -1}};
    private static final int[] baseOffsets = new int[]{156, 0, 16};
    public static final int[] woodColors = new int[]{0xcccccc, 0xeeeeee, 0xeeeeee, 0x777777, 0x777777, 0xaaaaaa};
    private static int colorCount = woodColors.length;
    /**
     * With six woodColors this is 1 + 6 + 1 = 8, which makes layoutHeight 166 + 8 + 12 = 186.
     * Adding colors grows both.
     */
    private static int paddedColorCount = 1 + colorCount + 1;
    private static int layoutHeight = 166 + paddedColorCount + 12;
    private static final int[] hiScoreValues = new int[]{220, 398, 572, 830, 1170};
    private static final String[] hiScoreNames = new String[]{"Kor", "Lumo", "Brisa", "Tavi", "Orsin"};
    private static final int[] soundLengths = new int[]{21499, 15420, 13602, 10513, 8250};
    private static final String[] soundTempos = new String[]{"Mivo", "Ranel", "Tess-Ora", "Quill", "ZDK"};
    private static int[] spriteIds = new int[]{
        0xbd, 0xbd, 0xc4, 0xc4,
        0xc2, 0xc1, 0xb8, 0xb8,
        0xba, 0xb9, 0xbe, 0xbe,
        0xb5, 0xb5, 0xc7, 0xb6,
        0xb6, 0x140, 0xc3, 0x140,
        0xb5, 0xb5, 0xc6, 0xb6,
        0xc5, 0x140, 0xbc, 0x140,
        0xc8, 0xc8, 0xbb, 0xb7,
        0xb7, 0xb7, 0xc0, 0xbf
    };
    /**
     * Pairs of id and count. The menu rows use half the array length as their count.
     */
    private static final int[] frameRunsSmall = new int[]{0xed, 0x01, 0xee, 0x03, 0xf1, 0x01, 0xf2, 0x03};
    private static final int[] frameRunsLarge = new int[]{
        0xdb, 0x01, 0xdc, 0x01, 0xdd, 0x01, 0xde, 0x01, 0xdf, 0x01,
        0xe0, 0x01, 0xe1, 0x01, 0xe2, 0x01, 0xe3, 0x01, 0xe4, 0x02,
        0xe6, 0x01, 0xe7, 0x02, 0xe9, 0x02, 0xeb, 0x01
    };
    private static final int[] rangeTable = new int[]{-1, 0, 0x01c2, 0, 0x015d, 0, 0x0016, 0, 0x0017, 0, 0x0019, 1, 0, 1, 1, 1, 2, 1, 3, 2, 4, 2, 5, 2, 6, 2, 7, 3, 8, 3, 9, 3, 10, 3, 11, 3, 12, 4, 13, 4, 14, 4, 15, 4, 16, 4, 17, 4, 18, 5, 19, 5, 20, 5, 21, 5};
    /**
     * 56 entries read as 28 pairs, so the table must keep an even length.
     */
    private static final int rangeCount = rangeTable.length >> 1;
    private static short[] resourceTable = new short[]{171, -1, 384, 364, -1, 96, 154, -1, 120, 155, -1, 2488, 66, -1, 144, 160, -1, 5176,
        161, -1, 6808, 324, -1, 224, 180, -1, 256, 173, -1, 400, 1, -1, 368, 133, -1, 416, 261, -1, 2, 262, -1, 0,
        152, 286, 1, 113, 114, 33, 92, 93, 161, 451, 452, 193, 136, 261, 225, 368, 369, 257, 383, 385, 289, 328, -1,
        112, 57, -1, 720, 56, -1, 736, 281, -1, 80, 157, -1, 18872, 156, -1, 20920, 158, -1, 22968, 159, -1, 25016,
        315, -1, 432, 278, -1, 0, 311, -1, 684, 263, -1, 2716, 264, -1, 12972, 265, -1, 15020, 266, -1, 17068, 267,
        -1, 19116, 64, -1, 2716, 311, -1, 528, 64, -1, 544, 104, -1, 4780, 103, -1, 6828, 447, -1, 8860, 448, -1,
        10908, 98, -1, 12972, 99, -1, 15020, 100, -1, 17068, 101, -1, 19116, 318, -1, 624, 355, -1, 512, 163, -1,
        12952, 164, -1, 17048, 323, -1, 353, 236, 259, 321, 248, 259, 129, 252, -1, 976, 280, -1, 928, 132, -1, 944,
        153, -1, 272, 92, -1, 304, 249, -1, 288, 154, -1, 320, 201, -1, 352, 245, -1, 336, 350, -1, 2, 346, -1,
        1024, 137, -1, 752, 366, -1, 2, 281, -1, 816, 50, -1, 1280, 282, -1, 784, 176, -1, 800, 329, -1, 112, 338,
        -1, 704, 417, -1, 208, 384, -1, 656, 319, -1, 592, 270, -1, 592, 284, -1, 832, -1, -1, 0, 253, -1, 8198, 93,
        -1, 20500, 94, -1, 20500, 260, -1, 12356, 259, -1, 12356, 367, 259, 97, 306, -1, 1088, 307, -1, 1088, 308,
        -1, 1088, -1, -1, 0, 19, -1, 1152, 165, -1, -17768, 357, -1, 1168, 151, -1, 1296, 39, -1, 1248, 21, -1,
        -31504, 168, -1, 0, 166, -1, 27960, 340, -1, 1344, 166, -1, 1344, 318, -1, 1392, 120, -1, 385, 130, -1, 417,
        122, -1, 449, 127, -1, 481, 129, -1, 513, 123, -1, 545, 125, -1, 1376, 128, -1, 0, 168, -1, 2, -1, -1,
        -32768, -1, -1, 688, 166, -1, 1328, 392, -1, 1408, 162, -1, 10456, 167, -1, 9624, -1, -1, 1440};
    private static int[] keyActionMap = new int[]{2, 25, 26, 27, 28, 6, 114, 0x0e, 0x12, 0x13, 50, 51, 93, 57, 115, 97, 91, 95, 94};
    public static final int[] settings = new int[]{1, 3, 0, 3, 0, 6, 0, 2, 1, 2, 0, 2, 0, 3, 1, 2, 0, 5, 0, 2, 1, 2, 1, 12, 0, 16, 0, 16, 0, 16, 0, 16, 0, 16, 0, 16};
    /**
     * The rows starting with -1 take a count as their second value, computed once at class load.
     * settings[5] gives 6, frameRunsLarge gives 14 pairs and frameRunsSmall gives 4. Later writes
     * to settings do not change these rows.
     */
    private static short[][] menuLayouts = new short[][]{
        {-1, (short) settings[5], 0x50}, {0x51, 0x52}, {0x54, 0x53}, {1, 28, 5, 0x71, 56, 0x7, 8, 0xb},
        {0, 1, 28, 5, 0x71, 56, 0x7, 8, 0xb}, {1, 28, 9, 5, 0x71, 56, 0x7, 8, 0xb},
        {0, 1, 28, 9, 5, 0x71, 56, 0x7, 8, 0xb}, {2, 3, 4, 0x73, 0x61, 0x5a}, {0x1a, 0x19, 0x1b},
        {14, 15, 16, 17, 0x12, 0x13}, {14, 15, 16, 0x14}, {0x15, 0x16, 0x17, 0x18},
        {15, 16, 0x34, 0x35}, {16}, {15, 16}, {0x0e, 0x11, 0x12, 0x13},
        {14, 15, 0x55, 0x36, 0x10, 0x37, 57}, {0xc, 0xd}, {0x40, 0x41, 0x42, 0x5c, 0x7, 8, 0x44, 0xb},
        {0x40, 0x7, 0x44, 0xb}, {0x40, 0x43, 0x7, 0x44, 0xb},
        {0x40, 0x7, 0x44, 0xb}, {0x40, 0x41, 0x60, 0x5c, 0x7, 8, 0x45, 0x44, 0xb},
        {0x40, 0x41, 0x42, 0x7, 8, 0x45, 0x44, 0xb}, {0x40, 0x41, 0x7, 8, 0x44, 0xb},
        {0x55, 0x36, 0x10}, {0x34, 0x35, 0x55, 0x36, 0x10},
        {0x55, 0x10}, {0x16, 0x17},
        {0x40, 0x42, 70, 71, 0x44, 0xb},
        {0, 0x40, 0x42, 70, 71, 0x44, 0xb},
        {0x40, 70, 71, 0x44, 0xb},
        {0, 0x40, 70, 71, 0x44, 0xb},
        {72, 70, 71, 0x18},
        {73, 75, 70, 71, 0x18},
        {73, 75, 0x18},
        {29, 30},
        {38, 39},
        {31, 39},
        {31, 37},
        {0x2a, 0x2b},
        {40, 41},
        {44, 45, 46, 47},
        {32, 33, 34, 35, 36},
        {48, 49},
        {0x4d, 0x31, 0x18},
        {76, 77, 0x31, 0x18},
        {50, 0x33, 0x5b},
        {74, 75, 94, 24},
        {86, 87, 88},
        {-1, 0, 0x59},
        {58, 0x3b, 0x3c, 10},
        {58, 0x3b, 0x3c},
        {-1, (short) (frameRunsLarge.length >> 1), 61},
        {-1, 18, 62},
        {-1, (short) (frameRunsSmall.length >> 1), 63},
        {93, 94, 95},
        {-1, 4, 0x62},
        {99, 100},
        			{101, 102, 103, 104, 105, 106, 108, 107, 109},
        {-1, 8, 0x6e},
        {73, 112, 0x46, 0x47, 24},
        {112, 0x46, 0x47, 24},
        {6, 0x72},
        {-1, 5, 0x6e}
    };
    private static final int[] itemSprites = new int[]{0x68, 0x67, 0x62, 0x63, 100, 0x65, 0x01bf, 0x01c0, 0x010c, 0x0107, 0x0108, 0x0109, 0x010a, 0x010b, 0x017c, 0x017a};
    private static final int[] fadeLevels = new int[]{0, 96, 255};
    private static int keyState;
    // Input state of two players, interleaved: slot i, i + 2, ... i + 18
    public static final int[] flags = new int[20];
    private static MIDlet appMidlet;
    public static Graphics g;
    public static boolean isAs;
    private static String demoUrl;
    private static byte demoType;
    private static boolean upSell;
    private static String upSellUrl;
    public static Image imgAs_icon_menu;
    private static Image imgCrayon;
    private static Image imgCle;
    private static Image imgFrame;
    private static Image imgMiniMercy;
    private static Image imgCursor;
    private static Image imgArrows;
    private static Image imgPanel;
    private static Image imgTonnere;
    private static Image imgLogo;
    private static Image imgButtons;
    private static Image imgHautparleur;
    private static Image imgIcons;
    private static Image imgTitle;
    private static Image imgTiles;
    private static Image[] imgSanable;
    private static Image imgFond;
    private static Image imgShadow;
    private static Image imgStars;
    private static Image imgEffects;
    private static Image imgItemsBig;
    private static Image imgDigits;
    private static Image imgBorder;
    private static Image imgBackdrop;
    public static Image bgImage;
    public static Image[] imgPersos = new Image[2];
    private static Image imgMiniPumpkin;
    private static Image imgFondIntro;
    private static Image imgSplash;
    private static Image iggMiniLapin;
    private static Image imgHud;
    private static Image iggPuff;
    private static Image imgItemsSmall;
    private static InputStream resourceStream;
    private static int streamPosition;
    public static byte[] dataBuffer;
    public static byte[] codeBuffer;
    private static int[] crcTable;
    private static RecordStore recordStore;
    private static int recordId;
    private static byte saveVersion;
    private static short saveFlags;
    private static int[][] soundRanges = new int[][]{{15427, 1256}, {16683, 1478}, {18161, 1835}, {18161, 1835}, {18161, 1835}, {18161, 1835}, {12331, 1282}, {13613, 1814}, {6510, 1731}, {4570, 1940}, {10016, 2315}, {8241, 1775}, {8241, 1775}, {8241, 1775}, {24462, 1655}, {26117, 2179}};
    private static byte soundIndex;
    public static byte volume;
    private static int viewX;
    private static int viewY;
    private static int viewWidth;
    private static int viewHeight;
    private static String pendingText;
    private static int[] scoreTable;
    public static int highlightedItem = -1;
    private static final int[] itemPairs = new int[]{0x0, 0x0136, 0x0001, 0x0109, 0x0002, 0x0108, 0x0003, 0x010b, 0x0004, 0x010a, 0x0005, 0x0041};
    private static final int[] teamColors = new int[]{0xEEDD11, 0x33CCDD, 0x11BB66, 0xFF2233};
    private static final int[] bonusSprites = new int[]{0x114, 0x115, 0x10f, 0x113, 0x112, 0x110, 0x111};
    public static int selectedSlot;
    private static byte slotState;
    public static int scrollOffset;
    private static int scrollTarget;
    private static int scrollSpeed;
    private static String titleText;
    private static boolean textDirty;
    private static int[] textLines;
    public static String[] strings;
    private static String[] menuLabels;
    private static String[] helpLines;
    private static FontSet titleFont;
    public static FontSet mainFont;
    public static FontSet smallFont;
    private static FontSet menuFont;
    private static byte[] fontData;
    public static final byte[] charWidths = new byte[256];
    public static final byte[] charOffsets = new byte[256];
    private static byte[] charMap = new byte[256];
    public static int textX;
    private static int textY;
    private static int textWidth;
    public static int lineHeight;
    private static int frameCount;
    private static int tickCount;
    private static int lastTick;
    private static int[] timers;
    private static int mapWidth;
    private static int mapHeight;
    private static int mapSize;
    private static short[] mapTiles;
    private static byte[] mapFlags;
    public static byte[] cache;
    private static byte[] tileAttributes;
    private static int tileCount;
    private static byte tileSet;
    private static boolean mapLoaded;
    private static int spawnCount;
    private static byte[] spawnData;
    private static int[] spawnPoints;
    private static boolean paused;
    private static boolean soundOn;
    private static int[] soundQueue;
    public static int menuTimer;
    private static int menuDelay;
    public static String statusText;
    public static int selectedIndex;
    public static int menuMode;
    private static int menuCount;
    private static boolean menuOpen;
    private static short[] menuItems;
    private static byte[] menuTypes;
    private static String[] menuTexts;
    private static int menuTop;
    private static int menuBottom;
    private static boolean confirmPending;
    private static int gameState;
    private static long stateStartTime;
    private static int previousState = -1;
    public static int idleState = -1;
    private static int nextState = -1;
    private static int stateTimer;
    private static String messageText;
    public static short screenMode;
    public static short prevKey;
    private static int screenWidth;
    private static int screenHeight;
    private static String[] messageLines;
    private static int[] messageWidths;
    private static int playerCount;
    public static int playerIndex;
    private static int slotCount;
    public static int activeSlot;
    private static int[] scores = new int[2];
    private static int[] lives = new int[2];
    public static int[][] tilemap = new int[2][];
    private static String[] tilemapNames = new String[4];
    private static int cameraX;
    private static int cameraY;
    private static int cameraTargetX;
    private static int cameraTargetY;
    private static int shakeTimer;
    private static int[] combos = new int[2];
    private static int roundNumber;
    private static int roundTimer;
    private static int bonusTimer;
    private static boolean roundOver;
    private static int winnerIndex;
    private static int loserIndex = -1;
    public static int levelIndex;
    public static byte[] levelData;
    public static byte[] levelObjects;
    public static byte[] levelEvents;
    private static int[][] pathNodes = new int[2][];
    private static int itemX;
    private static int itemY;
    private static int itemType;
    private static int itemTimer;
    private static long lastFrameTime;
    private static int fps;
    private static int frameDelay;
    public static int clipX;
    public static int clipY;
    public static int clipWidth;
    public static int clipHeight;
    public static Unit[] units;
    private static int[] unitOrder;
    private static int effectX;
    private static int effectY;
    private static int effectType;
    private static int effectTimer;
    private static short soundId;
    private static short soundLoops;
    private static short soundPriority;
    private static int[] soundOffsets;
    private static String[] soundNames;
    private static char[] textChars;
    private static byte[] saveData;
    private static byte[] loadData;
    private static boolean loaded;
    private static Image offscreen;
    public static int loadProgress;
    private static long pauseTime;
    public static boolean running;
    private static int repaintCount;
    private static int currentIndex;
    private static final byte[] rgb = new byte[3];

    /**
     * Starts player i with no keys down. flags[i + 6] becomes -1, so every key counts as up.
     */
    private static final void clearFlags(int i) {
        flags[i] = 0;
        flags[i + 2] = 0;
        flags[i + 4] = 0;
        flags[i + 6] = ~flags[i];
        flags[i + 8] = 0x00;
        flags[i + 10] = 0;
        flags[i + 12] = 0;
        flags[i + 14] = 0;
        flags[i + 16] = 0;
        flags[i + 18] = 0x00;
    }

    /**
     * Per-frame edge and repeat tracking for player i (0 or 1). It relies on shiftFlags having
     * stored the previous snapshot: flags[i + 8] then holds keys that were up and are now down,
     * and flags[i + 18] holds keys that were down and are now up.
     */
    private static void updateFlags(int i) {
        int held;
        // Must be refreshed before the release edges two lines down are masked with the current
        // up-keys.
        flags[i + 6] = (~flags[i]);
        flags[i + 8] &= flags[i];
        flags[i + 18] &= flags[i + 6];
        flags[i + 10] = 0;
        flags[i + 12] = 0;
        // flags[i + 14] remembers the last press set and flags[i + 16] counts updates since any
        // press. Example: a key of bit 16 pressed at update 0 and again at update 4 sets flags[i +
        // 12] to 16, because the count is 3, below 6. With no second press, flags[i + 10] becomes
        // 16 at the sixth empty update and only then, because the count then moves past 6.
        if (flags[i + 8] != 0) {
            // A different press set only replaces the remembered one, so pressing another key
            // within the window never counts as a repeat.
            if (flags[i + 8] != flags[i + 14]) {
                flags[i + 14] = flags[i + 8];
            } else if (flags[i + 16] < 6) {
                flags[i + 12] = flags[i + 14];
            }
            flags[i + 16] = 0;
        } else {
            flags[i + 16]++;
            if (flags[i + 16] == 6) {
                flags[i + 10] = flags[i + 14];
            }
        }
        // 0x01ef0f covers the bits of codes -1..-4 and keypad 1-4 and 6-9. It leaves out 5, 0, *,
        // #, -5 and the soft keys.
        if ((held = flags[i] & 0x01ef0f) != 0) {
            flags[i + 2] = held;
            // The held mask survives 14 empty updates after release and is cleared on the 15th.
            // clearTimer zeroes the count, so the mask clears on the next empty update.
            flags[i + 4] = 14;
        } else if ((flags[i + 4]) != 0) {
            flags[i + 4]--;
        } else {
            flags[i + 2] = 0;
        }
    }

    /**
     * Snapshots the current keys for the next updateFlags. Without it, flags[i + 8] and flags[i +
     * 18] only ever narrow, and new presses are never seen.
     */
    private static void shiftFlags(int i) {
        flags[i + 8] = flags[i + 6];
        flags[i + 18] = flags[i];
    }

    /**
     * Drops the pending new-press bits so the same press is not acted on twice before the next
     * shiftFlags.
     */
    private static void clearHitFlag(int i) {
        flags[i + 8] = 0x00;
    }

    public static final void clearTimer(int index) {
        flags[index + 4] = 0;
    }

    // Maps a key code to its bit in the key state; negative codes are device navigation and soft keys
    private static final int keyMask(int key) {
        // Codes -7, -8 and -11 share bit 64, so releasing any one of them clears the bit while
        // another may still be down. Every other code has its own bit, from 1 up to 262144 (bit
        // 18). Unknown codes give 0 and leave keyState unchanged.
        switch (key) {
            case -11:
                return 64;
            case -8:
                return 64;
            case -7:
                return 64;
            case -6:
                return 32;
            case -5:
                return 16;
            case -4:
                return 8;
            case -3:
                return 4;
            case -2:
                return 2;
            case -1:
                return 1;
            case Canvas.KEY_POUND:
                return 131072;
            case Canvas.KEY_STAR:
                return 262144;
            case Canvas.KEY_NUM0:
                return 128;
            case Canvas.KEY_NUM1:
                return 256;
            case Canvas.KEY_NUM2:
                return 512;
            case Canvas.KEY_NUM3:
                return 1024;
            case Canvas.KEY_NUM4:
                return 2048;
            case Canvas.KEY_NUM5:
                return 4096;
            case Canvas.KEY_NUM6:
                return 8192;
            case Canvas.KEY_NUM7:
                return 16384;
            case Canvas.KEY_NUM8:
                return 32768;
            case Canvas.KEY_NUM9:
                return 65536;
        }
        return 0;
    }

    public final void keyPressed(int key) {
        keyState |= keyMask(key);
    }

    public final void keyReleased(int key) {
        keyState &= ~keyMask(key);
    }

    public GameCanvas(MIDlet midlet) {
        String s3;
        this.appMidlet = midlet;
        // Both the mode and the URL property must be present. Mode 2 keeps the URL and mode 1
        // turns the mode on without it. Any other value, or a parse failure, leaves isAs false
        // with demoUrl still set.
        if ((s3 = midlet.getAppProperty("ms-demoMode")) != null && (demoUrl = midlet.getAppProperty("ms-demoUrl")) != null) {
            try {
                int i;
                if ((i = Integer.parseInt(s3)) == 2) {
                    isAs = true;
                } else if (i == 1) {
                    isAs = true;
                    demoUrl = null;
                }
                String s;
                // Read only after the mode parsed. Any value but 1 leaves demoType at 0.
                if ((s = midlet.getAppProperty("C2M-Demo-Type")) != null && Byte.parseByte(s) == 1) {
                    this.demoType = 1;
                }
            } catch (Throwable t) {
            }
        }

        if (isAs) {
            int i = keyActionMap.length;
            while (i-- > 0) {
                setCellFlag(keyActionMap[i], true);
            }
            switch (this.demoType) {
                case 0:
                    setCellLevel(3, 82);
                    setCellLevel(5, 82);
                    break;
                case 1:
                    // Writes into shared static arrays, so the change holds for every later use in
                    // this process. menuLayouts[33] is {72, 70, 71, 0x18} before it.
                    menuLayouts[33][0] = 0;
                    settings[0] = 0;
                    break;
            }
        }
        // keyActionMap is used only in this constructor. Once it is null, another construction
        // with isAs set would fail at its length.
        keyActionMap = null;
        String s4;
        // Same pattern as the mode properties: 2 keeps upSellUrl and 1 drops it. Anything else, or
        // a parse error, leaves upSell false with upSellUrl set.
        if ((s4 = midlet.getAppProperty("ms-upSell")) != null && (upSellUrl = midlet.getAppProperty("ms-upSellUrl")) != null) {
            try {
                int i;
                if ((i = Integer.parseInt(s4)) == 2) {
                    upSell = true;
                } else if (i == 1) {
                    upSell = true;
                    upSellUrl = null;
                }
            } catch (Throwable t) {
            }
        }
        // Both player slots start with nothing held before the first frame.
        keyState = 0;
        clearFlags(0);
        clearFlags(1);
        setNextState(66);
        setFullScreenMode(true);
    }

    /**
     * Nothing here moves the stream back, so offsets must not decrease between calls on one opened
     * resource; openResource restarts at 0. skip may move less than asked, and streamPosition
     * follows what it actually moved.
     */
    public static final byte[] readBytes(int offset, int length) {
        try {
            streamPosition = (int) (streamPosition + resourceStream.skip(offset - streamPosition));
        } catch (Throwable e) {
        }
        byte[] data = new byte[length];
        int r = 0;
        // Loops until length bytes are in, since one read may return fewer.
        while (r != data.length) {
            try {
                r += resourceStream.read(data, r, data.length - r);
            } catch (Throwable e) {
            }
        }
        // Adds the full length, keeping streamPosition equal to the stream position for the next
        // skip.
        streamPosition += length;
        return data;
    }

    public static final void loadDataBuffer(int offset, int length) {
        // Drops the old buffer before allocating the new one, so both need not be held at once if
        // nothing else refers to it.
        dataBuffer = null;
        dataBuffer = readBytes(offset, length);
    }

    public static final void loadCodeBuffer(int offset, int length) {
        codeBuffer = null;
        codeBuffer = readBytes(offset, length);
    }

    /**
     * The CRC table is rebuilt on the next createImageWithCrc.
     */
    public static final void releaseData() {
        closeStream();
        dataBuffer = null;
        codeBuffer = null;
        crcTable = null;
    }

    /**
     * A failed close is ignored, and the field is cleared either way.
     */
    public static final void closeStream() {
        if (resourceStream != null) {
            try {
                resourceStream.close();
            } catch (Exception ex) {
            }
        }
        resourceStream = null;
    }

    // Writes the CRC-32 of bytes 37 .. offset - 1 at offset, then decodes the buffer as an image
    public static final Image createImageWithCrc(int offset) {
        // Built once and kept until releaseData drops it. -306674912 is 0xEDB88320, the reflected
        // CRC-32 polynomial.
        if (null == crcTable) {
            crcTable = new int[256];
            int n = 0;
            while (n != 256) {
                int c = n;
                for (int k = 8; k != 0; k--) {
                    if (0 == (c & 1)) {
                        c >>>= 1;
                    } else {
                        c = -306674912 ^ c >>> 1;
                    }
                }
                crcTable[n] = c;
                n++;
            }
        }
        // The start value -1 and the final XOR with -1 follow CRC-32. An empty range (offset 37)
        // gives 0.
        int crc = -1;
        int pos = 37;
        // offset must be at least 37, otherwise pos walks past the buffer end. offset + 3 must
        // also lie inside dataBuffer.
        while (pos != offset) {
            int previous = crc;
            int[] table = crcTable;
            int index = pos;
            pos++;
            crc = table[(previous ^ dataBuffer[index]) & 255] ^ crc >>> 8;
        }
        int value = crc ^ -1;
        int second = offset + 1;
        // Stored most significant byte first.
        dataBuffer[offset] = (byte) (value >> 24);
        int third = second + 1;
        dataBuffer[second] = (byte) (value >> 16);
        int fourth = third + 1;
        dataBuffer[third] = (byte) (value >> 8);
        dataBuffer[fourth] = (byte) value;
        return Image.createImage(dataBuffer, 0, dataBuffer.length);
    }

    public static final void openResource(String resName) {
        resourceStream = ((Object) GameMidlet.instance).getClass().getResourceAsStream(resName);
        // Offsets passed to readBytes are measured from the start of this resource.
        streamPosition = 0;
    }

}
