import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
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
    private static final int[][] RADAR_SPOKES = {
        {58, 0, -23, 0, -2, 0, -19, 0, -1},
        {63, 22, -5, 7, -5, 19, -3, 5, -1},
        {59, 12, 22, 12, 1, 8, 18, 6, 8},
        {61, -12, 22, -12, 1, -8, 18, -6, 8},
        {62, -22, -5, -7, -5, -19, -3, -5, -1}};
    private static final int[] splashFadeColor = new int[]{156, 0, 16};
    public static final int[] loadBarColors = new int[]{0xcccccc, 0xeeeeee, 0xeeeeee, 0x777777, 0x777777, 0xaaaaaa};
    private static int colorCount = loadBarColors.length;
    /**
     * With six loadBarColors this is 1 + 6 + 1 = 8, which makes loadTextY 166 + 8 + 12 = 186.
     * Adding colors grows both.
     */
    private static int loadBarPanelHeight = 1 + colorCount + 1;
    private static int loadTextY = 166 + loadBarPanelHeight + 12;
    private static final int[] timeRecordValues = new int[]{220, 398, 572, 830, 1170};
    private static final String[] timeRecordNames = new String[]{"Kor", "Lumo", "Brisa", "Tavi", "Orsin"};
    private static final int[] scoreRecordValues = new int[]{21499, 15420, 13602, 10513, 8250};
    private static final String[] scoreRecordNames = new String[]{"Mivo", "Ranel", "Tess-Ora", "Quill", "ZDK"};
    private static int[] previewTextPairs = new int[]{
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
    private static final int[] helpPagesShort = new int[]{0xed, 0x01, 0xee, 0x03, 0xf1, 0x01, 0xf2, 0x03};
    private static final int[] helpPages = new int[]{
        0xdb, 0x01, 0xdc, 0x01, 0xdd, 0x01, 0xde, 0x01, 0xdf, 0x01,
        0xe0, 0x01, 0xe1, 0x01, 0xe2, 0x01, 0xe3, 0x01, 0xe4, 0x02,
        0xe6, 0x01, 0xe7, 0x02, 0xe9, 0x02, 0xeb, 0x01
    };
    private static final int[] aboutEntries = new int[]{-1, 0, 0x01c2, 0, 0x015d, 0, 0x0016, 0, 0x0017, 0, 0x0019, 1, 0, 1, 1, 1, 2, 1, 3, 2, 4, 2, 5, 2, 6, 2, 7, 3, 8, 3, 9, 3, 10, 3, 11, 3, 12, 4, 13, 4, 14, 4, 15, 4, 16, 4, 17, 4, 18, 5, 19, 5, 20, 5, 21, 5};
    /**
     * 56 entries read as 28 pairs, so the table must keep an even length.
     */
    private static final int aboutEntryCount = aboutEntries.length >> 1;
    private static short[] menuCells = new short[]{171, -1, 384, 364, -1, 96, 154, -1, 120, 155, -1, 2488, 66, -1, 144, 160, -1, 5176,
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
     * settings[5] gives 6, helpPages gives 14 pairs and helpPagesShort gives 4. Later writes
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
        {-1, (short) (helpPages.length >> 1), 61},
        {-1, 18, 62},
        {-1, (short) (helpPagesShort.length >> 1), 63},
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
    private static final int[] trophyNameTexts = new int[]{0x68, 0x67, 0x62, 0x63, 100, 0x65, 0x01bf, 0x01c0, 0x010c, 0x0107, 0x0108, 0x0109, 0x010a, 0x010b, 0x017c, 0x017a};
    private static final int[] spinnerColor = new int[]{0, 96, 255};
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
    public static Image imgPopupBand;
    private static Image imgLock;
    private static Image imgSplashFade;
    private static Image imgSplashLogo;
    private static Image imgStartScreen;
    private static Image imgMenuBackground;
    private static Image imgHeaderCap;
    private static Image imgWaitIcon;
    private static Image imgButtonLeft;
    private static Image imgButtonRight;
    private static Image imgButtonLeftLocked;
    private static Image imgButtonRightLocked;
    private static Image imgButtonLeftSelected;
    private static Image imgButtonRightSelected;
    private static Image imgDividerCorner;
    private static Image[] imgKitPlayers;
    private static Image imgScrollArrow;
    private static Image imgOptionArrows;
    private static Image imgStars;
    private static Image imgRadar;
    private static Image imgRadarSmall;
    private static Image imgFormIcons;
    private static Image imgGroupPictures;
    private static Image imgEmblemStrip;
    public static Image bgImage;
    public static Image[] imgSideEmblems = new Image[2];
    private static Image imgPitchQuarter;
    private static Image imgTextBand;
    private static Image imgModePictures;
    private static Image imgTrophy;
    private static Image imgCupBadges;
    private static Image imgPitchMarkers;
    private static Image imgSoftKeyPlate;
    private static InputStream resourceStream;
    private static int streamPosition;
    public static byte[] dataBuffer;
    public static byte[] codeBuffer;
    private static int[] crcTable;
    private static RecordStore recordStore;
    private static int unlockFlags;
    private static byte setupDone;
    private static short trophyFlags;
    private static int[][] trophyImageRanges = new int[][]{{15427, 1256}, {16683, 1478}, {18161, 1835}, {18161, 1835}, {18161, 1835}, {18161, 1835}, {12331, 1282}, {13613, 1814}, {6510, 1731}, {4570, 1940}, {10016, 2315}, {8241, 1775}, {8241, 1775}, {8241, 1775}, {24462, 1655}, {26117, 2179}};
    private static byte savedGameFlags;
    public static byte volume;
    private static int cupRecordSize;
    private static int leagueRecordSize;
    private static int scRecordSize;
    private static int uefaRecordSize;
    private static String pendingText;
    private static int[] groupOffsets;
    public static int competitionId = -1;
    private static final int[] groupCells = new int[]{0x0, 0x0136, 0x0001, 0x0109, 0x0002, 0x0108, 0x0003, 0x010b, 0x0004, 0x010a, 0x0005, 0x0041};
    private static final int[] positionColors = new int[]{0xEEDD11, 0x33CCDD, 0x11BB66, 0xFF2233};
    private static final int[] tableColumnTexts = new int[]{0x114, 0x115, 0x10f, 0x113, 0x112, 0x110, 0x111};
    public static int selectedScenario;
    private static byte lastUnlockedScenario;
    public static int scenarioIntro;
    private static int scenarioBookingLimit;
    private static int scenarioGoal;
    private static String scenarioText;
    private static boolean scenarioWon;
    private static int[] labelLayouts;
    public static String[] strings;
    private static String[] creditNames;
    private static String[] infoTexts;
    private static FontSet currentFont;
    public static FontSet mainFont;
    public static FontSet smallFont;
    private static FontSet menuFont;
    private static byte[] currentCharMap;
    public static final byte[] mainCharMap = new byte[256];
    public static final byte[] smallCharMap = new byte[256];
    private static byte[] menuCharMap = new byte[256];
    public static int fontHeight;
    private static int textY;
    private static int userTeam;
    public static int userFixture;
    private static int currentRound;
    private static int roundCount;
    private static int groupRoundCount;
    private static int[] teamEntries;
    private static int teamCount;
    private static int extraTeamCount;
    private static int teamEntryCount;
    private static short[] teamStats;
    private static byte[] teamOrder;
    public static byte[] fixtures;
    private static byte[] fixtureResults;
    private static int fixtureCount;
    public static byte stageFlags;
    private static boolean competitionOver;
    private static int bracketDepth;
    private static byte[] headToHead;
    private static int[] otherDivisionTeams;
    private static boolean topDivision;
    private static boolean divisionChange;
    private static int[] playerRecords;
    public static int popupTimer;
    private static int popupHeight;
    public static String popupText;
    public static int popupHintText;
    public static int popupType;
    private static int menuCount;
    private static boolean repeatedCell;
    private static short[] menuItems;
    private static byte[] rowSlide;
    private static String[] menuTexts;
    private static int menuTop;
    private static int cursorIndex;
    private static boolean waitIconShown;
    private static int shownModePicture;
    private static long stateStack;
    private static int previousState = -1;
    public static int currentState = -1;
    private static int nextState = -1;
    private static int stateTimer;
    private static String messageText;
    public static short screenMode;
    public static short prevKey;
    private static int loadStep;
    private static int pageIndex;
    private static String[] listNames;
    private static int[] groupTeams;
    private static int groupTeamCount;
    public static int playerIndex;
    private static int ownSlotBase;
    public static int opponentSide;
    private static int[] pickedTeams = new int[2];
    private static int[] pickedGroups = new int[2];
    public static int[][] matchTeams = new int[2][];
    private static String[] matchTeamNames = new String[4];
    private static int gridRows;
    private static int gridItemCount;
    private static int gridLeft;
    private static int gridItemMask;
    private static int gridColumns;
    private static int[] kitChoices = new int[2];
    private static int kitCounter;
    private static int firstVisibleRow;
    private static int visibleRowEnd;
    private static boolean showEnergy;
    private static int highlightColor;
    private static int markedIndex = -1;
    public static int linkCount;
    public static byte[] formationLines;
    public static byte[] formationVariants;
    public static byte[] formationSpotData;
    private static int[][] formationSpots = new int[2][];
    private static int softKeyAction;
    private static int titleY;
    private static int compactTitleY;
    private static int screenTimer;
    private static long splashEndTime;
    private static int titleTextId;
    private static int textBoxHeight;
    public static int clipX;
    public static int clipY;
    public static int rightSoftKeyTextId;
    public static int leftSoftKeyTextId;
    public static Unit[] units;
    private static int[] recordTable;
    private static int newRecordRank;
    private static int savedPeriod;
    private static int savedLevel;
    private static int savedChallengeTotal;
    private static short statPoints;
    private static short initialStatPoints;
    private static short statTotal;
    private static int[] customAttributes;
    private static String[] customNames;
    private static char[] nameAlphabet;
    private static byte[] nameLetters;
    private static byte[] editStats;
    private static boolean landscape;
    private static Image imgRotateNotice;
    public static int frameCounter;
    private static long pauseTime;
    public static boolean linkOpen;
    private static int localSide;
    private static int remoteSide;
    private static final byte[] linkKeyPacket = new byte[3];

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
     * resource; openResource restarts at 0. skip may move less than asked, so it is repeated
     * until the stream stands at offset.
     */
    public static final byte[] readBytes(int offset, int length) {
        try {
            while (streamPosition < offset) {
                streamPosition = (int) (streamPosition + resourceStream.skip(offset - streamPosition));
            }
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
            crc = crcTable[(crc ^ dataBuffer[pos++]) & 255] ^ crc >>> 8;
        }
        int value = crc ^ -1;
        int second = offset + 1;
        // Stored most significant byte first.
        dataBuffer[offset] = (byte) (value >> 24);
        int third = second + 1;
        dataBuffer[second] = (byte) (value >> 16);
        dataBuffer[third] = (byte) (value >> 8);
        dataBuffer[third + 1] = (byte) value;
        return Image.createImage(dataBuffer, 0, dataBuffer.length);
    }

    public static final void openResource(String resName) {
        resourceStream = GameMidlet.instance.getClass().getResourceAsStream(resName);
        // Offsets passed to readBytes are measured from the start of this resource.
        streamPosition = 0;
    }

    /**
     * Builds 16 slots per team: team 0 in 0-15, and team 1 in 16-31 when bothTeams is set. It also
     * sets bit 0x1000 in each loaded team's teams[x][2].
     */
    private static final void createSlots(boolean bothTeams, boolean randomForm) {
        ownSlotBase = 16 * playerIndex;
        matchTeams[0][2] |= 0x1000;
        if (bothTeams) {
            matchTeams[1][2] |= 0x1000;
        }
        openResource("/o");
        loadDataBuffer(0, 23252);
        closeStream();
        int count = 16;
        if (bothTeams) {
            count = 32;
        }
        // Offsets are 2-byte big-endian values at team record + 116. They are copied out before
        // "/p" is read into dataBuffer. Bytes 0x01, 0x2C give 300.
        int[] offsets = new int[count];
        int base = 0;
        int pos = 0;
        for (int n = 0; n < count; n++) {
            if (n == 0) {
                pos = 0;
                base = matchTeams[0][0] + 116;
            } else if (n == 16) {
                pos = 0;
                base = matchTeams[1][0] + 116;
            }
            offsets[n] = (dataBuffer[base + pos++] & 0xff) << 8 | dataBuffer[base + pos++] & 0xff;
        }
        releaseData();
        units = new Unit[count];
        int lowFormLeft = 0;
        int highFormLeft = 0;
        int side = 0;
        int sideBase = 0;
        openResource("/p");
        loadDataBuffer(0, 32671);
        closeStream();
        for (int n = 0; n < count; n++) {
            // Each team gets its own form budget, with low plus high always equal to 8. Rolls that
            // miss the budget give form 1.
            if (randomForm && (n == 0 || n == 16)) {
                lowFormLeft = 3 + MathUtil.nextInt(0, 3);
                highFormLeft = 8 - lowFormLeft;
            }
            if (n == 16) {
                side = 1;
                sideBase = 11;
            }
            units[n] = new Unit(n & 0xf);
            Unit unit = units[n];
            int p = offsets[n];
            unit.side = side;
            unit.index = n;
            unit.baseOffset = sideBase;
            int packed;
            // Custom data replaces only the packed attributes. p still skips those 3 bytes, so
            // position, shirt and name are read from the same record.
            if (screenMode == 8192 && n >= ownSlotBase && n < ownSlotBase + 16) {
                packed = customAttributes[n - ownSlotBase];
                p += 3;
            } else {
                packed = (dataBuffer[p++] & 0xff) << 16 | (dataBuffer[p++] & 0xff) << 8 | dataBuffer[p++] & 0xff;
            }
            // six 4-bit attributes packed into 24 bits
            int k = 6;
            while (k-- > 0) {
                // Attribute k comes from bits 4k to 4k+3, so packed 0x123456 gives attributes[0] =
                // 6 and attributes[5] = 1.
                unit.attributes[k] = (byte) (packed >> (k << 2) & 0xf);
            }
            // The high nibble is a position index turned into a one-bit mask, and the low nibble
            // is skill. Byte 0x35 gives positionMask 8 and skill 5.
            unit.positionMask = 1 << ((dataBuffer[p] & 0xf0) >> 4);
            unit.skill = dataBuffer[p++] & 0xf;
            unit.shirtNumber = dataBuffer[p++];
            try {
                // The +2 covers the 2-byte length prefix that readUTF consumes. If decoding fails,
                // the empty catch leaves the name unset.
                int length = ((dataBuffer[p] & 0xff) << 8 | dataBuffer[p + 1] & 0xff) + 2;
                if (screenMode == 8192 && n >= ownSlotBase && n < ownSlotBase + 16 && customNames[n - ownSlotBase] != null) {
                    unit.name = customNames[n - ownSlotBase];
                } else {
                    unit.name = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(dataBuffer, p, length)));
                }
            } catch (Throwable e) {}
            if (randomForm) {
                int roll = MathUtil.nextInt(0, 3);
                if (lowFormLeft > 0 && roll == 1) {
                    unit.form = 0;
                    lowFormLeft--;
                } else if (highFormLeft > 0 && roll == 2) {
                    unit.form = 2;
                    highFormLeft--;
                } else {
                    unit.form = 1;
                }
            } else {
                unit.form = 1;
            }
        }
        releaseData();
    }

    /**
     * Random form applies only when none of the mode bits 0x1c0 are set. Mode 64 skips statuses
     * and substitutions.
     */
    private static final void setupMatch() {
        Unit.sharedBytes = new byte[44];
        createSlots(true, (screenMode & 0x1c0) == 0);
        if (screenMode != 64) {
            if (playerRecords != null) {
                int ownTeam = teamEntries[userTeam * 3];
                int length = playerRecords.length;
                while (length-- > 0) {
                    int entry;
                    byte status;
                    // Entry layout: bits 0-3 unit id, bits 4-19 fixture, bits 20-22 status. For
                    // example, (3 << 20) | (5 << 4) | 2 = 0x300052 gives fixture 5, status 3, unit
                    // 2. Only the user's 16 slots are searched.
                    if (((entry = playerRecords[length]) & 0xffff0) >> 4 == ownTeam && (status = (byte) ((entry & 0x700000) >> 20)) != 0) {
                        int id = entry & 0xf;
                        int n = 16;
                        while (n-- > 0) {
                            Unit unit = units[ownSlotBase + n];
                            if (id == unit.id) {
                                unit.status = status;
                                // Any nonzero status is stored, but the unit becomes unavailable
                                // only when status bit 4 is set or both low bits are set.
                                if ((status & 4) != 4 && (status & 3) != 3) {
                                    break;
                                }
                                unit.unavailable = true;
                                break;
                            }
                        }
                    }
                }
            }
            int formation = formationIndex(matchTeams[playerIndex][2]);
            // Each formation owns a 32-byte row in formationSpotData. Outfield starter s reads its
            // position from byte s*3-1 of that row, and the keeper uses mask 1.
            int tableBase = formation << 5;
            // replace unavailable starters with a fitting bench player
            for (int starter = 0; starter < 11; starter++) {
                if (units[ownSlotBase + starter].unavailable) {
                    int mask = 0;
                    // Three attempts widen the search: the exact position bit, then its group
                    // (0xc0, 0x38 or 0x06), then any position (-1). Setting attempt to 3 stops
                    // after the first swap. A swapped-out starter lands on the bench still
                    // unavailable, so it is never picked again.
                    for (int attempt = 0; attempt < 3; attempt++) {
                        if (attempt == 0) {
                            if (starter == 0) {
                                mask = 1;
                            } else {
                                mask = 1 << formationSpotData[tableBase + starter * 3 - 1];
                            }
                        } else if (attempt == 1) {
                            if ((mask & 0xc0) != 0) {
                                mask = 192;
                            } else if ((mask & 0x38) != 0) {
                                mask = 56;
                            } else {
                                mask = 6;
                            }
                        } else {
                            mask = -1;
                        }
                        for (int bench = 11; bench < 16; bench++) {
                            Unit sub;
                            if (!(sub = units[ownSlotBase + bench]).unavailable && (sub.positionMask & mask) != 0) {
                                swapUnits(ownSlotBase + starter, ownSlotBase + bench);
                                attempt = 3;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Patches the 45 bytes from team 1's record at +67 into the kit data at offset 44. The kit
     * comes from bits 20-21 of teams[1][3], and the image is built from 89 bytes.
     */
    public static final Image loadKitImage(int variant) {
        openResource("/o");
        loadCodeBuffer(matchTeams[1][0] + 67, 45);
        closeStream();
        int kit = matchTeams[1][3] >> 20 & 3;
        openResource("/q");
        loadDataBuffer(GameState.resourceRanges[kit][0], GameState.resourceRanges[kit][1]);
        System.arraycopy(codeBuffer, 0, dataBuffer, 44, 45);
        Image image = createImageWithCrc(89);
        releaseData();
        return image;
    }

    public static final Image readImage(int offset, int length) {
        loadDataBuffer(offset, length);
        // The image is built from the whole dataBuffer, not from length.
        return Image.createImage(dataBuffer, 0, dataBuffer.length);
    }

    public static final Image copyImage(int target, int source, int length) {
        // The first target bytes of dataBuffer stay in place as a prefix of the image data.
        System.arraycopy(codeBuffer, source, dataBuffer, target, length);
        return createImageWithCrc(target + length);
    }

    /**
     * Each store has its own buffer size. On an exception the buffer is returned as far as it was
     * filled.
     */
    private static final byte[] loadRecord(String storeName) {
        byte[] record;
        if (storeName.equals("fkcp")) {
            record = new byte[9];
        } else if (storeName.equals("fgc")) {
            record = new byte[25];
        } else if (storeName.equals("fkc")) {
            record = new byte[25];
        } else if (storeName.equals("cnf")) {
            record = new byte[21];
        } else if (storeName.equals("cup")) {
            record = new byte[cupRecordSize];
        } else if (storeName.equals("sc")) {
            record = new byte[scRecordSize];
        } else if (storeName.equals("lg")) {
            record = new byte[leagueRecordSize];
        } else if (storeName.equals("uefa")) {
            record = new byte[uefaRecordSize];
        } else {
            record = new byte[262];
        }
        try {
            if ((recordStore = RecordStore.openRecordStore(storeName, true)).getNumRecords() > 0) {
                recordStore.getRecord(1, record, 0);
            } else if (storeName.equals("fgc")) {
                record = buildDefaultRecords(true);
                saveRecord("fgc", record, 25);
            } else if (storeName.equals("fkc")) {
                record = buildDefaultRecords(false);
                saveRecord("fkc", record, 25);
            } else {
                record = buildSaveData();
                saveRecord("cnf", record, 21);
            }
            recordStore.closeRecordStore();
        } catch (Throwable e) {}
        return record;
    }

    /**
     * Always uses record 1, replacing it if present and adding it otherwise. Only the first length
     * bytes are written, and errors are ignored.
     */
    private static final void saveRecord(String storeName, byte[] data, int length) {
        try {
            if ((recordStore = RecordStore.openRecordStore(storeName, true)).getNumRecords() > 0) {
                recordStore.setRecord(1, data, 0, length);
            } else {
                recordStore.addRecord(data, 0, length);
            }
            recordStore.closeRecordStore();
            return;
        } catch (Throwable e) {
            return;
        }
    }

    /**
     * Field layout: [0] record offset, [1] byte 0, [2] byte 112 << 6, [3] bytes 113-115
     * big-endian, [4] byte 148. Two UTF strings follow at 149.
     */
    private static final void readTeam(int team, int offset) {
        matchTeams[team] = new int[5];
        matchTeams[team][0] = offset;
        matchTeams[team][1] = dataBuffer[offset] & 0xff;
        matchTeams[team][2] = (dataBuffer[offset + 112] & 0xff) << 6;
        matchTeams[team][3] = (dataBuffer[offset + 113] & 0xff) << 16 | (dataBuffer[offset + 113 + 1] & 0xff) << 8 | dataBuffer[offset + 113 + 2] & 0xff;
        matchTeams[team][4] = dataBuffer[offset + 148] & 0xff;
        try {
            offset += 149;
            int firstLength = ((dataBuffer[offset] & 0xff) << 8 | dataBuffer[offset + 1] & 0xff) + 2;
            matchTeamNames[team << 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(dataBuffer, offset, firstLength)));
            int second = offset + firstLength;
            int secondLength = ((dataBuffer[second] & 0xff) << 8 | dataBuffer[second + 1] & 0xff) + 2;
            matchTeamNames[(team << 1) + 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(dataBuffer, second, secondLength)));
            return;
        } catch (Throwable e) {
            return;
        }
    }

    private static final void loadGroup(int group) {
        openResource("/m");
        loadDataBuffer(1514, 919);
        closeStream();
        // The group list is a count byte followed by 2-byte offsets. Team records are read into
        // codeBuffer so this list stays in dataBuffer.
        String[] names = new String[(groupTeamCount = dataBuffer[groupOffsets[group]] & 0xff) << 1];
        int[] teamRows = new int[groupTeamCount * 5];
        int pos = groupOffsets[group] + 1;
        int out = 0;
        int nameIndex = 0;
        openResource("/o");
        loadCodeBuffer(0, 23252);
        closeStream();
        for (int n = 0; n < groupTeamCount; n++) {
            int offset = (dataBuffer[pos++] & 0xff) << 8 | dataBuffer[pos++] & 0xff;
            teamRows[out++] = offset;
            teamRows[out++] = codeBuffer[offset] & 0xff;
            // Same five-field layout as readTeam. A failed string leaves that name null.
            teamRows[out++] = (codeBuffer[offset + 112] & 0xff) << 6;
            teamRows[out++] = (codeBuffer[offset + 113] & 0xff) << 16 | (codeBuffer[offset + 113 + 1] & 0xff) << 8 | codeBuffer[offset + 113 + 2] & 0xff;
            teamRows[out++] = codeBuffer[offset + 148] & 0xff;
            try {
                offset += 149;
                int firstLength = ((codeBuffer[offset] & 0xff) << 8 | codeBuffer[offset + 1] & 0xff) + 2;
                names[nameIndex << 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(codeBuffer, offset, firstLength)));
                int second = offset + firstLength;
                int secondLength = ((codeBuffer[second] & 0xff) << 8 | codeBuffer[second + 1] & 0xff) + 2;
                names[(nameIndex << 1) + 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(codeBuffer, second, secondLength)));
            } catch (Throwable e) {}
            nameIndex++;
        }
        releaseData();
        listNames = names;
        groupTeams = teamRows;
    }

    /**
     * Skips a 1-byte count, then reads the index-th 2-byte big-endian entry. Base 10 with index 2
     * reads bytes 15 and 16.
     */
    private static final int readOffset(int base, int index) {
        int pos = base + 1 + (index << 1);
        return (dataBuffer[pos++] & 0xff) << 8 | dataBuffer[pos] & 0xff;
    }

    private static final void loadMenuAssets() {
        creditNames = loadStrings('x', 18);
        infoTexts = loadStrings('y', 62);
        openResource("/m");
        loadDataBuffer(0, 1514);
        closeStream();
        int pos = 0;
        groupOffsets = new int[11];
        // The first 22 bytes hold 11 group offsets, and menu image data fills the rest (22 + 1492
        // = 1514).
        for (int n = 0; n < 11; n++) {
            groupOffsets[n] = (dataBuffer[pos++] & 0xff) << 8 | dataBuffer[pos++] & 0xff;
        }
        imgGroupPictures = Image.createImage(dataBuffer, 22, 1492);
        releaseData();
        openResource("/n");
        imgEmblemStrip = readImage(0, 21117);
        releaseData();
        openResource("/k");
        imgRadar = readImage(3617, 224);
        if (isAs) {
            imgLock = readImage(3841, 89);
        }
        imgPopupBand = readImage(3930, 72);
        imgTextBand = readImage(4002, 568);
        imgModePictures = readImage(22502, 1960);
        releaseData();
    }

    private static final void loadPanelImages(boolean all) {
        if (all) {
            loadFormations();
        }
        openResource("/l");
        imgDividerCorner = readImage(0, 116);
        if (all) {
            imgPitchQuarter = readImage(116, 156);
            imgPitchMarkers = readImage(272, 204);
            imgFormIcons = readImage(476, 224);
            imgRadarSmall = readImage(700, 206);
        }
        releaseData();
    }

    private static final void prepareScene(boolean withPanels) {
        GameState.prepare();
        loadPanelImages(withPanels);
        if (withPanels) {
            formationSpots[0] = buildFormationSpots(0);
            formationSpots[1] = buildFormationSpots(1);
        }
    }

    private static void loadBackground() {
        // Loads only when nothing is cached and Scene.state is -1. Styles 4 and 5 have their own
        // images, and any other style uses the default.
        if (imgMenuBackground == null && GameState.state == -1) {
            openResource("/j");
            if (competitionId == 4) {
                imgMenuBackground = readImage(15686, 10554);
            } else if (competitionId == 5) {
                imgMenuBackground = readImage(26240, 5323);
            } else {
                imgMenuBackground = readImage(1585, 14101);
            }
            releaseData();
        }
    }

    private static final void releasePanels() {
        imgPitchQuarter = null;
        imgPitchMarkers = null;
        imgFormIcons = null;
        imgRadarSmall = null;
        formationSpots[0] = null;
        formationSpots[1] = null;
    }

    private static final void releaseMatchData() {
        formationSpotData = null;
        formationVariants = null;
        formationLines = null;
        releasePanels();
        GameState.release(true);
    }

    public static final void resetMenu(boolean withPanels) {
        GameState.reset();
        units = null;
        loadMenuAssets();
        if (withPanels) {
            loadPanelImages(true);
        }
    }

    private static final void clearTeams() {
        units = null;
        pickedTeams[0] = -1;
        pickedTeams[1] = -1;
        matchTeams[0] = null;
        matchTeams[1] = null;
        formationSpots[0] = null;
        formationSpots[1] = null;
        imgSideEmblems = null;
    }

    private static final void resetSession() {
        settings[16] = 0;
        settings[12] = 0;
        settings[14] = 1;
        if (screenMode == 8192 && (unlockFlags & 1) == 0 && settings[2] == 3) {
            settings[2] = 1;
        }
        // Clearing the image lets loadBackground reload it, since it skips when an image is
        // already cached.
        if (screenMode == 4096) {
            imgMenuBackground = null;
        }
        playerIndex = 0;
        opponentSide = 1;
        prevKey = -1;
        screenMode = 0;
        // Reset before loadBackground so the default image is chosen.
        competitionId = -1;
        loadBackground();
        groupTeams = null;
        listNames = null;
        customAttributes = null;
        customNames = null;
        scenarioText = null;
        pickedTeams[0] = -1;
        pickedTeams[1] = -1;
        pickedGroups[0] = -1;
        pickedGroups[1] = -1;
        imgSideEmblems = null;
        imgKitPlayers = null;
        units = null;
        matchTeams[0] = null;
        matchTeams[1] = null;
        clearCompetition();
    }

    /**
     * Flags come from the item's third menuCells entry. Bits 0-1 give the type (1 cycles an
     * option), bit 1 opens the menu, bits 2-3 give the action, bits 4-10 an index and bits 11-14 a
     * parameter. Bit 15 marks a disabled item.
     */
    private static final void handleMenuInput(boolean updateHint) {
        if (softKeyAction == 1) {
            setNextState(-1);
            return;
        }
        if (cursorIndex >= menuCount) {
            return;
        }
        short item = menuCells[menuItems[cursorIndex] * 3 + 2];
        if (softKeyAction == 0) {
            if ((item & 2) != 0) {
                if (67 == menuItems[cursorIndex]) {
                    GameState.startRealMatch();
                }
                softKeyAction = 1;
                setNextState(-1);
            } else {
                setNextState(item >> 4 & 0x7f);
            }
            // Action 4 stores the cursor as an option value. Action 8 sets one mode bit, so
            // parameter 13 gives 8192. Action 12 picks the background style.
            switch (item & 0xc) {
                case 4:
                    settings[item >> 11 & 0xf] = cursorIndex;
                    break;
                case 8:
                    screenMode = (short) (1 << (item >> 11 & 0xf));
                    break;
                case 12:
                    competitionId = item >> 11 & 0xf;
                    break;
                default:
                    break;
            }
        } else if ((flags[8] & 0x8203) != 0) {
            // move the cursor, skipping disabled items
            do {
                if ((flags[8] & 0x8002) != 0) {
                    cursorIndex = (cursorIndex + 1) % menuCount;
                } else if (--cursorIndex < 0) {
                    cursorIndex = menuCount - 1;
                }
            } while ((menuCells[menuItems[cursorIndex] * 3 + 2] & 0x8000) != 0);
            // Rows show in a 12-row window. With the cursor at 15 and visibleRowEnd at 12,
            // firstVisibleRow becomes 4 and visibleRowEnd 16.
            if (menuCount > 12) {
                if (cursorIndex < firstVisibleRow) {
                    firstVisibleRow = cursorIndex;
                } else if (cursorIndex >= visibleRowEnd) {
                    firstVisibleRow = cursorIndex - 12 + 1;
                }
                visibleRowEnd = firstVisibleRow + 12;
            }
            SoundManager.playSound(1, false);
        } else if ((item & 3) == 1 && (flags[8] & 0x280c) != 0) {
            // options[option] holds the current value and options[option + 1] the count. Value 2
            // of 3 moves forward to 0.
            int option = item >> 4 & 0x7f;
            int value = settings[option];
            int valueCount = settings[option + 1];
            if ((flags[8] & 0x2008) != 0) {
                value = (value + 1) % valueCount;
            } else if (--value < 0) {
                value = valueCount - 1;
            }
            settings[option] = value;
            if (option == 6) {
                if (value == 1) {
                    SoundManager.playSound(0, false);
                } else {
                    SoundManager.stopSound();
                }
            }
        }
        // Hint 317 shows for every item that is not an option, and -1 clears the hint.
        if (updateHint) {
            if ((menuCells[menuItems[cursorIndex] * 3 + 2] & 3) != 1) {
                leftSoftKeyTextId = 317;
                return;
            }
            leftSoftKeyTextId = -1;
        }
    }

    /**
     * Returns true whenever a page key is pressed, even when pageCount is 1.
     */
    private static final boolean changePage(int pageCount) {
        if ((flags[8] & 0x280c) != 0) {
            if ((flags[8] & 0x2008) != 0) {
                if (++pageIndex == pageCount) {
                    pageIndex = 0;
                }
            } else if (--pageIndex < 0) {
                pageIndex = pageCount - 1;
            }
            return true;
        }
        return false;
    }

    /**
     * Rows after selected get item 110. A label is read for all perPage rows, so listNames needs
     * first + perPage entries.
     */
    private static final void fillPage(int perPage, int itemId) {
        int first = pageIndex * perPage;
        int selected = currentRound - first;
        cursorIndex = 0;
        for (int n = 0; n < perPage; n++) {
            rowSlide[n] = 0;
            if (n > selected) {
                menuItems[n] = 110;
            } else {
                if (n == selected) {
                    cursorIndex = n;
                    rowSlide[cursorIndex] = 20;
                }
                menuItems[n] = (short) itemId;
            }
            menuTexts[n] = listNames[first + n];
        }
        // A cursor equal to menuCount selects no row, and handleMenuInput then returns early.
        if (selected < 0) {
            cursorIndex = menuCount;
        } else if (selected >= perPage) {
            cursorIndex = 0;
            rowSlide[cursorIndex] = 20;
        }
        if (perPage > 12) {
            if (cursorIndex >= 12 && cursorIndex < menuCount) {
                firstVisibleRow = cursorIndex - 12 + 1;
            } else {
                firstVisibleRow = 0;
            }
            visibleRowEnd = firstVisibleRow + 12;
        }
        leftSoftKeyTextId = -1;
    }

    //Tabla de clasificación con 'rows' filas visibles a partir de la altura y
    private static final void drawStandings(int rows, int y)
    {
        int tableHeight = rows * 28;
        drawButton(0, 0, y, 240, 13, false);
        g.setColor( 0x222222 );
        g.fillRect(0, y + 15, 240, tableHeight);
        g.setColor( 0xCC0011 );
        g.fillRect(0, y + 15, 240, 1);
        // With bit 1 of stageFlags set, the round shown stops at groupRoundCount.
        if( (stageFlags & 1) != 0 && currentRound >= groupRoundCount )
        {
            drawText( strings[108] + ' ' + String.valueOf(groupRoundCount), 6, y + 7, 6 );
        }
        else
        {
            drawText( strings[108] + ' ' + String.valueOf(currentRound + 1), 6, y + 7, 6 );
        }

        //cabecera de las columnas
        int colX = 51;
        // Seven columns 27 wide, starting at x 51, end at 240, the screen width.
        for( int col = 0 ; col < 7 ; col++ )
        {
            drawText( strings[tableColumnTexts[col]], colX + 13, y + 7, 3 );
            if( (col & 1) != 0 ) g.setColor( 0x777777 );
            else g.setColor( 0xCCCCCC );
            g.fillRect(colX, y + 16, 27, tableHeight);
            colX += 27;
        }

        int rowY = y + 16;
        for( int row = 0 ; row < rows ; row++ )
        {
            int entry = firstVisibleRow + row;
            String position;
            if( (stageFlags & 1) != 0 )
            {
                // Positions restart every four rows, counting 1 to 4.
                position = String.valueOf( ((firstVisibleRow + row) & 3) + 1 );
            }
            else
            {
                position = String.valueOf( firstVisibleRow + row + 1 );
            }
            drawText( position + '.', 21, rowY + 18, 40 );
            // teamEntries holds three ints per team, and teamStats holds seven per team, one per
            // column.
            drawSlotFrame(22, rowY + 2, teamEntries[teamOrder[entry] * 3 + 1], 0);
            drawText( listNames[teamOrder[entry]], 32, rowY + 18, 17 );

            int cellX = 51;
            for( int col = 0 ; col < 7 ; col++ )
            {
                //resalta la fila del equipo propio
                if( teamOrder[entry] == userTeam )
                {
                    if( (col & 1) != 0 ) g.setColor( 0x7799AA );
                    else g.setColor( 0x99DDEE );
                    g.fillRect(cellX, rowY, 27, 28);
                    g.setColor( 0x222222 );
                }
                drawText( String.valueOf(teamStats[teamOrder[entry] * 7 + col]), cellX + 13, rowY + 14, 3 );
                cellX += 27;
            }
            g.setColor( 0x222222 );
            g.fillRect(51, rowY + 27, 240, 1);
            rowY += 28;
        }
        drawDivider(rowY);
    }

    //Visualización de un texto en un espacio dado (función de texto)
    public static final void drawText( String text, int posX, int posY, int anchor )
    {
        int i;

        int width = 0;
        final char[] textCharArray = new char[ text.length() ];
        final int[][] glyphID = new int[ textCharArray.length ][ 2 ];

        text.getChars( 0, textCharArray.length, textCharArray, 0 );
        byte glyph;
        for( i = 0 ; i < textCharArray.length ; i++ )
        {
            if( textCharArray[i] == ' ' || textCharArray[i] == '|' )
            {
                glyphID[i][0] =  -1;
                glyphID[i][1] =  4;
                width +=  4;
            }
            else
            {
                // Only the low byte of the character indexes currentCharMap. Unmapped entries (-1) fall
                // back to currentCharMap[90].
                glyph = currentCharMap[ (  textCharArray[i] & 0xff ) ];
                if( glyph == -1 ) glyph = currentCharMap[90];//letra Z
                glyphID[i][0] = glyph;
                glyphID[i][1] = currentFont.glyphWidth(0, glyph );
                width += glyphID[i][1];
            }
        }

        // Neighbouring glyphs overlap by one pixel (see the posX step below), so n characters lose
        // n - 1 pixels. An empty string ends up with width 1.
        width -= textCharArray.length-1;

        // The flag bits use the Graphics anchor values. 0x02 or 0x40 lifts the text by half the
        // line height, and 0x20 lifts it by a full line height. 1 centres and 8 right-aligns.
        // Anything else draws from posX, posY as given.
        if((anchor&0x42)!=0) posY -= ( fontHeight >> 1);
        else if((anchor&0x20)!=0) posY -= fontHeight;

        // set the text alignment
        if((anchor&1)!=0) posX -= (width>>1);
        else if((anchor&8)!=0) posX -= width;

        for( i = 0 ; i < textCharArray.length ; i++ )
        {
            if( glyphID[i][0] != -1 )
            {
                currentFont.glyphIndex = glyphID[i][0];
                currentFont.dataOffset = currentFont.baseOffset + currentFont.glyphIndex * (4 * currentFont.frameStride);
                currentFont.drawGlyph(posX, posY, 0, false);
            }
            posX += (glyphID[i][1]-1);
        }
    }

    //Si hay mensaje en soft key 1
    public static final void drawSoftKeys()
    {
        if(rightSoftKeyTextId!=-1)
        {
            g.drawImage( imgSoftKeyPlate, 240, 320, Graphics.RIGHT | Graphics.BOTTOM );
            drawText( strings[rightSoftKeyTextId], 234, 316, 40 );
        }

        if(leftSoftKeyTextId!=-1)
        {
            // Transform 2 mirrors the badge horizontally, and anchor 36 is bottom-left, so it
            // faces the one on the right.
            g.drawRegion( imgSoftKeyPlate , 0, 0, 58+3, 13+3, 2, 0, 320, 36 );
            drawText( strings[leftSoftKeyTextId],  6, 316, 36 );
        }
    }
    
        //Si hay mensaje en soft key 2
    private static void handleSoftKeys()
    {
        // Bits 0x1030 of flags[8] act on the left message and bit 64 on the right one. The right
        // one opens a screen only for message 4.
        if(leftSoftKeyTextId!=-1 && (flags[8]&0x1030)!=0)
        {
            softKeyAction = 0;
            SoundManager.playSound( 0, false);
        }

        if(rightSoftKeyTextId!=-1)
        {
            if((flags[8]&64)!=0)
            {
                softKeyAction = 1;
                
                if( rightSoftKeyTextId == 4) SoundManager.playSound( 2, false);
            }
        }
    }
    
    /**
     * This returns a group number, not a bit position. Bit 0 gives 0, bits 1-2 give 1, bits 3-5
     * give 2 and bits 6-7 give 3. A value with none of the low eight bits set also gives 0.
     */
    private static final int positionGroup(int x)
    {
        if((x & 1) != 0)
            return 0;
        if((x & 6) != 0)
            return 1;
        if((x & 0x38) != 0)
            return 2;
        return (x & 0xc0) == 0 ? 0 : 3;
    }
       //Intercambio de unit
    public static final void swapUnits(int origen, int destino)
    {
        // Keeps each Unit's slotIndex equal to its position in slots, so both slots must be
        // non-null. Swapping a slot with itself changes nothing.
        Unit tmp = units[origen];
        tmp.index = destino;
        units[destino].index = origen;
        units[origen] = units[destino];
        units[destino] = tmp;
    }
    
        /*
     * Loads the button image and picks its sprite depending on the state.
     */
    private static final void loadTrophy(int offset, int length, int wonTextId, int startTextId, boolean won)
    {
        imgTrophy = readImage(offset, length);
        
        if( won ) titleTextId = wonTextId;
        else titleTextId = startTextId;
    }
    
           private static final void loadCompetitionTrophy(boolean unlock)
    {
        int x = 0;
        // The readImage calls run between openResource and releaseData, as in loadGalleryImage.
        openResource("/k");
        if (screenMode == 2048 && divisionChange)
        {
            if (!topDivision)
                imgTrophy = readImage(28296, 2315);
        }
        else
        {
            switch(competitionId)
            {
            case 0: // '\0'
                if(screenMode == 512)
                {
                    loadTrophy(trophyImageRanges[8][0], trophyImageRanges[8][1], 78, 268, unlock);
                    x |= 0x100;
                } else
                {
                    loadTrophy(trophyImageRanges[14][0], trophyImageRanges[14][1], 80, 379, unlock);
                    x |= 0x4000;
                }
                break;

            case 1: // '\001'
                if(screenMode == 512)
                {
                    loadTrophy(trophyImageRanges[9][0], trophyImageRanges[9][1], 73, 263, unlock);
                    x |= 0x200;
                } else
                {
                    loadTrophy(trophyImageRanges[15][0], trophyImageRanges[15][1], 79, 377, unlock);
                    x |= 0x8000;
                }
                break;

            case 2: // '\002'
                loadTrophy(trophyImageRanges[0][0], trophyImageRanges[0][1], 72, 104, unlock);
                x |= 1;
                break;

            case 3: // '\003'
                loadTrophy(trophyImageRanges[1][0], trophyImageRanges[1][1], 71, 103, unlock);
                x |= 2;
                break;

            case 4: // '\004'
                loadTrophy(trophyImageRanges[6][0], trophyImageRanges[6][1], 81, 447, unlock);
                x |= 0x40;
                break;

            case 5: // '\005'
                loadTrophy(trophyImageRanges[7][0], trophyImageRanges[7][1], 82, 448, unlock);
                x |= 0x80;
                break;

            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
            case 9: // '\t'
                // competitionId 6-9 becomes x = 0-3. x first picks the sprite pair, then becomes a
                // bit: 0x04-0x20 in screen mode 1024, 0x400-0x2000 elsewhere. competitionId 8 gives
                // 0x10 or 0x1000.
                x = competitionId - 6;
                if(screenMode == 1024)
                {
                    loadTrophy(trophyImageRanges[2 + x][0], trophyImageRanges[2 + x][1], x + 67, x + 98, unlock);
                    x = 4 << x;
                } else
                {
                    if(competitionId == 6)
                    {
                        loadTrophy(trophyImageRanges[10][0], trophyImageRanges[10][1], x + 74, x + 264, unlock);
                    } else
                    {
                        loadTrophy(trophyImageRanges[10 + x][0], trophyImageRanges[10 + x][1], x + 74, x + 264, unlock);
                    }
                    x = 0x400 << x;
                }
                break;
            }
        }
        // The bits reach trophyFlags only when unlock is true. With the bonus image, or an
        // unlisted competitionId such as the initial -1, x stays 0. 0x8000 sets the sign bit of the
        // short, but the value is saved as two raw bytes.
        if(unlock)
            trophyFlags |= x;
        releaseData();
    }
    
        /*
     * Select the correct sprite for the stand-by button depending on the screen
     * mode.
     */
    private static final void selectModeTitle()
    {
        switch( screenMode )
        {
            case 512:
                titleTextId = 157;
                break;

            case 4096:
                titleTextId = 159;
                break;

            case 2048:
                titleTextId = 158;
                break;

            case 1024:
                titleTextId = 156;
                break;

            default:
                titleTextId = 284;
                break;
        }
    }
    
      //TRAE INFORMACIÓN DE UN jugador y lo guarda con índice idx (puede ser de 0 a 1).                   
    private static final void loadEntry( int side, int team )
    {
        // groupTeams holds five ints per entry and listNames two names per entry. side is 0 or 1,
        // and each fills half of matchTeamNames.
        matchTeams[side] = new int[5];
        for( int i = 0 ; i < 5 ; i++)
        {
            matchTeams[side][i] = groupTeams[(team * 5) + i];
        }
        
        matchTeamNames[ side << 1 ] = listNames[ team << 1 ];
        matchTeamNames[ ( side << 1 ) + 1 ] = listNames[ ( team << 1 ) + 1 ];
        
        // This must follow the copy, because buildThumbnail reads matchTeams[idx][1] as the frame
        // number.
        buildThumbnail( side );
    }
      //filas de la tabla del equipo
    private static void buildThumbnail(int idx)
    {
        if( imgSideEmblems == null ) imgSideEmblems = new Image[2];
        
        imgSideEmblems[idx] = createFramedImage( imgEmblemStrip, matchTeams[idx][1], 21, 14, 12);
    }
      
        //TOMA UNA IMAGEN Y EL ÍNDICE 'ORIGINAL' DE UN jugador Y LO LLEVA A LA SUPERIOR DE LA IMAGEN EN ESE 'ORIGINAL' PARA USAR EN LA TABLA
    public static final Image createFramedImage(Image raw, int idx, int w, int h, int startY)
    {
        // raw is a vertical strip of frames startY pixels apart. Shifting it up by startY * idx
        // puts frame idx at (1, 1); idx 3 with startY 12 draws the strip at y = -35. The border is
        // drawn last, over the frame edges.
        Image framed = Image.createImage(w, h);
        Graphics gFramed = framed.getGraphics();
        gFramed.drawImage( raw, 1, 1 + (-startY * idx), 20 );
        gFramed.setColor( 0x777777 );//color borde
        gFramed.drawRect(0, 0, w - 1, h - 1);
        return framed;
    }
    
    public static final void loadFormations()
    {

        openResource("/r");
        loadDataBuffer(0, 808);
        closeStream();
        int pos = 0;
        byte i = 0;
        formationVariants = new byte[10 << 1];
        formationLines = new byte[3 * 10];
        boolean flag = false;
        int formation = 0;
        // The stream holds ten records of four bytes: three go into formationLines, then one
        // weight. formationVariants[0..9] keeps the weights and formationVariants[10..19] the
        // running total before each card. For example, weights 2 and 3 give offsets 0 and 2, and
        // the total becomes 5.
        do
        {
            if(formation >= 10)
            {
                break;
            }
            if(!flag)
            {
                int at = 3 * formation;
                formationLines[at++] = dataBuffer[pos++];
                formationLines[at++] = dataBuffer[pos++];
                formationLines[at] = dataBuffer[pos++];
                flag = true;
                continue;
            }
            formationVariants[formation] = dataBuffer[pos++];
            formationVariants[10 + formation] = i;
            i += formationVariants[formation];
            formation++;
            flag = false;
        } while(true);
        // The total i is a byte, so the weights must sum to at most 127. Each unit takes 32 curve
        // bytes, and 40 + 32 * 24 = 808, the size passed to loadDataBuffer.
        formationSpotData = new byte[i << 5];
        for(int idx = 0; idx != formationSpotData.length; idx++)
        {
            formationSpotData[idx] = dataBuffer[pos++];
        }

        releaseData();
    }
      
        //Índice de curva a partir del código empaquetado
        public static final int formationIndex(int index)
        {
            if( ( index  & 0x1000) != 0 )
            {
                // With bit 12 set, the card number sits in bits 8-11 and the sub-step in bits 6-7.
                // For example 0x1240 gives formationVariants[12] + 1, the start offset of card 2
                // plus one. The card number must be below 10, or the read runs past
                // formationVariants.
                return formationVariants[ (index >> 8 & 0xf) + 10 ] + ( (index >> 6) & 3);
            }

            // Without bit 12, the card is in bits 2-5 and the sub-step in bits 0-1. For example 9
            // gives formationVariants[12] + 1.
            return formationVariants[ (index >> 2 & 0xf) + 10 ] + (index & 3);
        }
       // devuelve un int con los valores que no están vacios de coordenadas
        private static final int[] buildFormationSpots(int side)
        {
                // Eleven triples. The first point is fixed at (-42, 0, 1) and ten are read from 30
                // bytes of the curve block. Each block is 32 bytes (ind << 5), so its last 2 bytes
                // are never read.
                int[] spots = new int[33];
                int at = formationIndex(matchTeams[side][2]);
                at <<= 5;
                int pos = 0;
                pos++; spots[0] = -42;
                pos++; spots[1] = 0;
                pos++; spots[2] = 1;
                for(byte b = 1; b < 11; b++)
                {
                    // '+' binds tighter than '>>', so this is (64 + 47 * v) >> 7: v scaled by
                    // 47/128, with the 64 rounding it. v = 64 gives 24 and v = 127 gives 47. The
                    // next line scales by 27 the same way.
                    spots[pos++] = 64 + (47 * formationSpotData[at++]) >> 7;
                    spots[pos++] = 64 + (27 * formationSpotData[at++]) >> 7;
                    // The third byte is a shift count, so this entry is a single bit.
                    spots[pos++] = 1 << (formationSpotData[at++]);
                }

            return spots;
        }
      
     //STRING TRATADO GUARDADO EN EL NOMBRE DE LA SKILL INT
    private static final void layoutLabel(int idx, int textId, int top, int height, int lineCount, boolean fitToText)
    {
        // Each label takes seven ints: label id, x, y, anchor flags, text height, clip top (top
        // + 1) and clip height.
        int base = idx * 7;//de recibir 1 = idx 7
        labelLayouts[base] = textId;
        labelLayouts[base + 4] = textHeight(strings[textId]);//altura de cada string
        labelLayouts[base + 5] = top + 1;
        int n, flag;
        // Labels 238 and 242 are left-aligned (flag 4) at x 10. All others are centred (flag 1) at
        // x 120, the screen middle.
        if(textId == 238 || textId == 242)
        {
            n = 10;
            flag = 4;
        } else
        {
            n = 120;
            flag = 1;
        }
        if(lineCount > 1)
        {
            labelLayouts[base + 1] = n;
            for(int i = 1; i < lineCount; i++)
            {
                // The heights of the following label ids are added, with 8 pixels between them.
                labelLayouts[base + 4] += 8 + textHeight( strings[textId + i] );
            }

            // Text taller than the box starts at its top and is scrolled by scrollLabel. Otherwise
            // it is centred, and fitToText shrinks the box to the text height plus 10.
            if(labelLayouts[base + 4] > height)
            {
                textBoxHeight = height;
                labelLayouts[base + 2] = labelLayouts[base + 5] + 1;
            } else
            {
                if(fitToText) textBoxHeight = labelLayouts[base + 4] + 10;
                else textBoxHeight = height;

                // The text sits (box - text) >> 1 below the top, since '-' binds before '>>'.
                labelLayouts[base + 2] = labelLayouts[base + 5] + (textBoxHeight - labelLayouts[base + 4] >> 1);
            }

            labelLayouts[base + 3] = flag | 0x10;
        } else
        {//n es eje x si o si
            labelLayouts[base + 1] = n;
            if(labelLayouts[base + 4] > height)
            {
                textBoxHeight = height;
                labelLayouts[base + 2] = labelLayouts[base + 5] + 1;
                // 17 means top plus horizontal centre.
                labelLayouts[base + 3] = 17;
            } else{
                if(fitToText) textBoxHeight = labelLayouts[base + 4] + 10;
                else textBoxHeight = height;

                labelLayouts[base + 2] = top + ( textBoxHeight >> 1 );
                labelLayouts[base + 3] = flag | 2;
            }
        }

        labelLayouts[base + 6] = textBoxHeight - 1;
        // scrollLabel waits 45 calls before it starts moving the text.
        screenTimer = 45;
    }

       private static final void scrollLabel(int idx)
    {
        int i = idx * 7;
        // Only text taller than its clip scrolls. It moves up one pixel on even frameCounter
        // values, and once its bottom passes the clip top it restarts at the clip bottom.
        if(labelLayouts[i + 4] > labelLayouts[i + 6])
        {
            if(screenTimer == 0)
            {
                int j = labelLayouts[i + 2];
                if(frameCounter % 2 == 0)
                    j--;
                if(j + labelLayouts[i + 4] < labelLayouts[i + 5] + 1)
                    j = labelLayouts[i + 5] + labelLayouts[i + 6];
                labelLayouts[i + 2] = j;
            } else
            {
                screenTimer--;
            }
        }
    }

    
    private static final void initTables()
    {
        setupMatch();
        int btl = 0;
        // Both entries must already be filled by loadEntry, because buildFormationSpots reads
        // matchTeams[0] and matchTeams[1].
        formationSpots[btl++] = buildFormationSpots(0);
        formationSpots[btl] = buildFormationSpots( 1 );
    }
           private static final void loadGalleryImage()
    {
        openResource("/k");
        if((trophyFlags & 1 << pageIndex) != 0)
        {
            imgTrophy = readImage(trophyImageRanges[pageIndex][0], trophyImageRanges[pageIndex][1]);
        } else
        {
            imgTrophy = readImage(30611, 254);
        }
        releaseData();
    }

    public static final boolean checkScenarioEnd(boolean active)
    {
        // Only screen mode 16 is checked. The method returns true whenever it queues state 0x5a.
        if(16 == screenMode)
        {
            if(active )
            {
                if(playerIndex == (GameState.resultFlags & 3))//para saber si puede atacar (su turno)
                {
                    switch( scenarioGoal )
                    {
                    case 1:
                    case 2:
                    case 3:
                        // Modes 1-3 need GameState.score[0] of at least 2, 3 or 4. Mode 4 needs a lead of 3
                        // over GameState.score[1], and other modes always allow play.
                        scenarioWon = 2 + (scenarioGoal - 1) <= GameState.score[0];
                        break;

                    case 4:
                        scenarioWon = 3 <= GameState.score[0] - GameState.score[1];
                        break;

                    default:
                        scenarioWon = true;
                        break;
                    }
                } else
                {
                    scenarioWon = false;
                }

                setNextState( 0x5a);//finalizado
                return true;
            }
            if(scenarioBookingLimit < GameState.userBookings)
            {
                scenarioWon = false;
                setNextState( 0x5a);
                return true;
            }
        }
        return false;
    }
    

        //Pone por defecto las casillas en -1
    private static final void buildCharMap(byte[] keyMap, int start, int count)
    {
        loadDataBuffer(start, count);

        // keyMap needs 256 entries, since drawText indexes it by the low byte. Clearing to -1
        // makes absent characters read as unmapped. A code listed twice keeps its last index, and
        // indexes from 128 up wrap negative, with 255 becoming -1.
        for( int i = 0 ; i < keyMap.length ; i++ )
        {
            keyMap[i] = -1;
        }

        for( int i = 0; i < count; i++)
        {
            keyMap[ ( dataBuffer[i] & 0xff ) ] = (byte) i;
        }
    }
    
    public static final void setFont( FontSet font, byte[] charMap)
    {
        GameCanvas.currentFont = font;
        GameCanvas.currentCharMap = charMap;
        // The height of glyph 0 is the line height for drawText, drawLines and textHeight.
        fontHeight = font.glyphHeight(0, 0);
    }
    
    public static final int charWidth(char c)
    {
        return currentFont.glyphWidth( 0, currentCharMap[c] );
    }
    
     public static final int stringWidth(String text)
    {
        if( text == null ) return 0;

        final int len = text.length();

        if( len == 0 ) return 0;

        final char[] ch = new char[len];
        text.getChars( 0, len, ch, 0 );
        int adv = 0;

        byte id;

        for( int i = len-1 ; i >= 0 ; --i )
        {
            if( ch[i] == ' ' || ch[i] == '|' )
            {
                adv += 4;
            }
            else
            {
                id = currentCharMap[ ch[i] ];

                if( id == -1 )
                {
                    id = currentCharMap[90];
                }

                adv += currentFont.glyphWidth( 0, id );
            }
        }

        // This mirrors drawText: spaces and '|' are 4 wide and neighbours overlap by one pixel, so
        // glyphs 6 and 5 wide give 10. Null and empty strings give 0.
        return adv-(len-1);
    }
    
       private static final String[] loadStrings(char path,  int expectedCount)
    {
        String strings[] = new String[expectedCount];
        final DataInputStream dataInputStream = new DataInputStream(GameMidlet.instance.getClass().getResourceAsStream("/" + path));
        int count = 0;

        // Reads exactly expectedCount UTF strings. Any failure, including a missing resource,
        // returns null rather than a partial array.
        do
        {
            if( count >= expectedCount )
            {
                break;
            }

            try
            {
                strings[count] = dataInputStream.readUTF();
            }
            catch(Throwable _ex)
            {
                return null;
            }

            count++;
        } while(true);
        
        return strings;
    }

            /*
     * Returns the number of '|'-separated lines in the specified string.
     */
    private static final int countLines( String str, char substring)
    {
        // The separator argument is ignored and '|' is always used. The result is the number of
        // separators plus one, so "" counts 1 and "a|b|" counts 3.
        int lineCount = 0;
        int lineOffset = 0;

        do
        {
            lineOffset = str.indexOf( '|', lineOffset);
            ++lineCount;

            if( lineOffset == -1 )
            {
                break;
            }

            ++lineOffset;
        }
        while( true );

        return lineCount;
    }

    public static final int textHeight(String text)
    {
        // Lines are fontHeight tall with 4 pixels between them, so 3 lines at fontHeight 10 give
        // 38.
        return  countLines( text, '|' ) * (fontHeight + 4) - 4;
    }

         /*
     * Given a single-line string, replace the separating spaces with '|' so the
     * string is split into multiple lines no wider than 222 pixels.
     */
    private static final String wrapText(StringBuffer text, int maxWidth)
    {
	// Remember the last space position.
        int lastSpaceIndex = text.length();
        int lineOffset = 0;
        int len = text.length();
        
        // maxWidth is not used; the limit is fixed at 222. The buffer is changed in place, and
        // starting at 1 means the first character never becomes a break.
        for( int i = 1; len != i; ++i)
        {
            if( ' ' == text.charAt(i) )
            {
                lastSpaceIndex =  i ;
            }

            if( 222 < stringWidth( text.toString().substring(lineOffset, i + 1) ) )
            {
                text.setCharAt( lastSpaceIndex , '|');
                lineOffset = lastSpaceIndex + 1;
            }
        }

        return text.toString();
    }   
    
    private static final void drawLabel(int x)
    {
        x *= 7;
        drawLines( strings[labelLayouts[x]], '|', labelLayouts[x + 1], labelLayouts[x + 2], labelLayouts[x + 3], x / 7);
    }


    // draw the label line-by-line
    public static final void drawLines(String text, char delimiter, int posX, int posY, int offset, int vectorId)
    {
        final int lines = countLines( text, '|' );
        final int textLen = text.length();
        int split = 0;

        if((offset & 0x42) != 0)
        {
            // The block is lines * fontHeight tall plus 4 pixels between lines. With 3 lines and
            // fontHeight 10 that is 38, so centring lifts it by 19.
            posY -= (lines * fontHeight + ((lines - 1) << 2) >> 1);
        }
        else if ( (offset & 0x20) != 0 )
        {
            posY -= (lines * fontHeight + ((lines - 1) << 2));
        }

        // The vertical anchor was already applied to the whole block, so 0x02, 0x10 and 0x20 are
        // cleared and 16 is added per line. This keeps drawText from shifting each line again.
        offset ^= offset & 0x32;
        
        int clipY, clipHeight; //Precalculado de forma estática con id == -1
        
        if( vectorId == -1 )
        {
            clipY = 0;
            clipHeight = 320;
        }
        else
        {
            vectorId *= 7;
            clipY = labelLayouts[ vectorId + 5 ];
            clipHeight = labelLayouts[ vectorId + 6 ];
        }

        g.setClip( 0, clipY, 240, clipHeight);

        // Lines above the clip top are skipped but still advance posY. Drawing stops once posY
        // passes the clip bottom.
        do
        {
            if( split >= textLen || posY >= clipY + clipHeight )
            {
                break;
            }

            int marker = text.indexOf( '|' , split);
            if( marker == -1 )
            {
                marker = textLen;
            }

            if( ( posY + fontHeight) >= clipY )
            {
                drawText( text.substring(split, marker) , posX, posY, offset | 16 );
            }

            split = marker + 1;
            posY += (fontHeight + 4);
        }
        while( true );

        // This resets to the full screen rather than to any clip the caller had set.
        g.setClip(0, 0, 240, 320);
    }
    
    private static final byte[] buildSaveData()
    {
        int version = appMidlet.getAppProperty("MIDlet-Version").hashCode();
        // The 21-byte layout is: a 4-byte big-endian hash of the MIDlet-Version string, single
        // bytes of state and settings, four 16-bit record sizes, then the 16-bit trophyFlags.
        // Values above 16 bits are truncated.
        byte[] data = new byte[21];
        data[0] = (byte)(version >> 24);
        data[1] = (byte)(version >> 16);
        data[2] = (byte)((version & 0xff00) >> 8);
        int offset = 2;
        data[(++offset)] = (byte)(version & 0xff);
        data[(++offset)] =  setupDone;
        data[(++offset)] = (byte)settings[4];
        // This packs settings[0] into bits 4 and up, settings[2] into bits 2-3, settings[8] into
        // bit 1 and settings[10] into bit 0. The fields only stay apart if settings[2] is 0-3 and
        // the last two are 0 or 1.
        data[( ++offset)] = (byte)((settings[0] << 4) + (settings[2] << 2) + (settings[8] << 1) + settings[10]);
        data[(++offset)] = (byte)volume;
        data[(++offset)] = lastUnlockedScenario;
        data[(++offset)] = (byte)unlockFlags;
        data[(++offset)] = savedGameFlags;
        data[(++offset)] = (byte)(cupRecordSize >> 8);
        data[(++offset)] = (byte)cupRecordSize;
        data[(++offset)] = (byte)(leagueRecordSize >> 8);
        data[(++offset)] = (byte)leagueRecordSize;
        data[(++offset)] = (byte)(scRecordSize >> 8);
        data[(++offset)] = (byte)scRecordSize;
        data[(++offset)] = (byte)(uefaRecordSize >> 8);
        data[(++offset)] = (byte)uefaRecordSize;
        data[(++offset)] = (byte)(trophyFlags >> 8);
        data[(++offset)] = (byte)trophyFlags;

        return data;
    }

    public static final void saveConfig()
    {
        saveRecord("cnf", buildSaveData(), 21);
    }

    //Save
    private static final void saveCustomTeam()
    {
        // The 262-byte layout is: cursor position, 16-bit checksum, the 24-bit value of
        // matchTeams[playerIndex][3], then the values and names.
        byte[] recordBuffer = new byte[6 + (16 * 16)];
        recordBuffer[0] = (byte) currentRound;
        recordBuffer[1] = (byte) (statPoints >> 8);
        recordBuffer[2] = (byte) statPoints;

        int sp = 2;
        int ratings = matchTeams[playerIndex][3];

        recordBuffer[(++sp)] = (byte) ( (ratings & 0xff0000) >> 16);
        recordBuffer[(++sp)] = (byte) ( (ratings & 65280) >> 8);
        recordBuffer[(++sp)] = (byte) (ratings & 255);

        // sp is 5 here, so NAME_START is 53. Bytes 6-53 take sixteen 24-bit values, and names
        // start at 54, each as a length byte followed by the bytes of String.getBytes. A null name
        // leaves a zero length byte. The 208 bytes from 54 to 261 must hold all sixteen length
        // bytes plus the names.
        final int NAME_START = 16*3 + sp;
        int p = NAME_START;
        for (byte i = 0; i < 16; i++)
        {
            recordBuffer[(++sp)] = (byte)( ( customAttributes[i] & 16711680) >> 16);
            recordBuffer[(++sp)] = (byte)( ( customAttributes[i] & 65280) >> 8);
            recordBuffer[(++sp)] = (byte)( customAttributes[i] & 255);

            int nameLen = 0;
            if( null != customNames[i] )
            {
                byte[] nameBytes = customNames[i].getBytes();
                nameLen = nameBytes.length;

                recordBuffer[++p] = (byte) nameLen;
                System.arraycopy( nameBytes, 0, recordBuffer, p + 1, nameLen );
            }
            else ++p;

            p += nameLen;
        }

        saveRecord( "et", recordBuffer, 262 );
        // The saved flag is set only after the record is written, and saveConfig stores it in
        // "cnf".
        savedGameFlags |= 32;
        saveConfig();
    }

    // deletes the "et" record of the last saved game
    private static final void deleteCustomTeam()
    {
        savedGameFlags &= 0xffffffdf;
        unlockFlags &= 0xfffffffb;

        try
        {
            // deleteRecordStore removes the whole "et" store. The exception when none exists is
            // swallowed, so the cleared flags are still saved below.
            RecordStore.deleteRecordStore( "et" );
        }
        catch( Throwable _ex ){}

        saveConfig();
    }

    /**
     * Returns five 5-byte rows in the layout loadRecordTable reads back, 25 bytes in all.
     */
    private static final byte[] buildDefaultRecords(boolean timeTable) {
        byte rows[] = new byte[25];

        openResource("/m");
        loadDataBuffer(1514, 919);
        closeStream();
        // The first byte at the header offset is the count, and the 16-bit values follow it.
        groupTeamCount = dataBuffer[groupOffsets[0]] & 255;
        int offset = groupOffsets[0] + 1;
        openResource("/o");
        loadCodeBuffer(0, 23252);
        closeStream();
        int[] values = new int[5];
        int[] picks = new int[5];

        int k;
        for (k = 0; k < 5; k++) {
            picks[k] = MathUtil.nextInt(0, groupTeamCount);
        }

        k = 0;

        // Values are filled in rank order, so they end up ordered by ascending pick. Offset
        // advances only on a match, and a pick matching no rank leaves its value at 0.
        for (int rank = 0; rank < groupTeamCount; ++rank) {
            for (int pick = 0; pick < 5; ++pick) {
                if (picks[pick] == rank) {
                    values[k++] = (dataBuffer[offset++] & 255) << 8 | dataBuffer[offset++] & 255;
                }
            }
        }

        releaseData();
        int[] sorted = values;
        int pos = 0;

        // Each row: slot index, 16-bit value, 16-bit threshold.
        for (int slot = 0; slot < 5; ++slot) {
            rows[pos] = (byte) slot;
            rows[pos + 1] = (byte) (sorted[slot] >> 8);
            rows[pos + 2] = (byte) sorted[slot];
            if (timeTable) {
                rows[pos + 3] = (byte) (timeRecordValues[slot] >> 8);
                rows[pos + 4] = (byte) timeRecordValues[slot];
            } else {
                rows[pos + 3] = (byte) (scoreRecordValues[slot] >> 8);
                rows[pos + 4] = (byte) scoreRecordValues[slot];
            }

            pos += 5;
        }

        return rows;
    }

    /**
     * Reads the 25-byte layout from buildDefaultRecords into 15 ints, three per row.
     */
    private static final void loadRecordTable(boolean timeTable) {
        byte[] data;
        if (timeTable) {
            data = loadRecord("fgc");
        } else {
            data = loadRecord("fkc");
        }

        recordTable = new int[15];
        int idx = 0;
        for (int offset = 0; offset < 25; offset += 5) {
            // The slot byte is read signed, unlike the two 16-bit fields.
            recordTable[idx] = data[offset];
            // This is a big-endian 16-bit value: threshold 398 arrives as bytes 1 and 142, giving
            // 256 + 142.
            recordTable[idx + 1] = ((data[offset + 1] & 255) << 8) + (data[offset + 2] & 255);
            recordTable[idx + 2] = ((data[offset + 3] & 255) << 8) + (data[offset + 4] & 255);
            idx += 3;
        }
    }

    private static final void initCompetition(byte storedFlags) {
        competitionOver = false;
        fixtureCount = 0;
        groupRoundCount = 0;
        extraTeamCount = 0;
        stageFlags = 0;
        playerRecords = null;
        int size;
        int total;
        // 5120 is 4096 | 1024, the two modes that take this branch.
        if ((screenMode & 5120) != 0) {
            int mult;
            if (competitionId < 6) {
                stageFlags = (byte) (stageFlags | 1);
                switch (competitionId) {
                    case 3:
                        size = 16;
                        roundCount = 6;
                        bracketDepth = 2;
                        groupRoundCount = 3;
                        break;
                    case 4:
                        size = 32;
                        roundCount = 10;
                        bracketDepth = 1;
                        groupRoundCount = 6;
                        stageFlags = (byte) (stageFlags | 6);
                        break;
                    case 5:
                        size = 48;
                        extraTeamCount = 8;
                        roundCount = 11;
                        bracketDepth = 1;
                        groupRoundCount = 6;
                        stageFlags = (byte) (stageFlags | 6);
                        break;
                    default:
                        size = 32;
                        roundCount = 7;
                        bracketDepth = 3;
                        groupRoundCount = 3;
                }

                // Any mode except -1 replaces the flags chosen above. loadSave passes its stored
                // flags byte here.
                if (storedFlags != -1) {
                    stageFlags = storedFlags;
                }

                // Bit 1 selects seven shorts per entry in teamStats, the stride sortRange reads;
                // otherwise three.
                if ((stageFlags & 1) != 0) {
                    mult = 7;
                    teamCount = size;
                    teamOrder = new byte[size];

                    int j;
                    for (j = teamCount; j-- > 0; ) {
                        teamOrder[j] = (byte) j;
                    }

                    if ((stageFlags & 2) != 0) {
                        // Entries form groups of four with 18 bytes each, the layout updatePair
                        // and sortRange index. Sixteen entries give 72 bytes.
                        headToHead = new byte[(teamCount >> 2) * 18];
                    }

                    settings[14] = 0;
                } else {
                    mult = 3;
                    // This is half the entries plus the extra 8 from competitionId 5, so 48
                    // becomes 32. extraTeamCount is cleared so teamEntryCount equals size.
                    size = (size >> 1) + extraTeamCount;
                    extraTeamCount = 0;
                    if ((stageFlags & 32) != 0) {
                        if (currentRound >= roundCount - 2) {
                            // Shift binds looser than subtraction, so this is size >> (roundCount
                            // - 2 - groupRoundCount). For competitionId 4, 32 halves to 16, and 16
                            // >> (10 - 2 - 6) leaves 4 entries.
                            teamCount = size >> roundCount - 2 - groupRoundCount;
                        } else {
                            teamCount = size >> currentRound - groupRoundCount;
                        }

                        teamOrder = new byte[teamCount];
                    } else {
                        teamCount = size;
                    }

                    if ((stageFlags & 4) == 0) {
                        settings[14] = 1;
                    } else {
                        settings[14] = 0;
                    }
                }
            } else {
                mult = 3;
                size = 16;
                teamCount = 16;
                roundCount = 4;
                bracketDepth = 3;
                settings[14] = 1;
            }

            total = size * mult;
        } else {
            if (screenMode == 2048) {
                size = 16;
                // This is 16 entries at seven shorts each.
                total = 112;
                roundCount = 15;
                topDivision = false;
                otherDivisionTeams = new int[16];
                teamOrder = new byte[16];

                for (int n = 16; n-- > 0; ) {
                    teamOrder[n] = (byte) n;
                }

                divisionChange = false;
            } else {
                if (competitionId >= 6) {
                    size = 20;
                    roundCount = 38;
                    stageFlags = (byte) (stageFlags | 4);
                } else {
                    size = 16;
                    roundCount = 15;
                }

                total = size * 7;
                teamOrder = new byte[size];

                for (int n = size; n-- > 0; ) {
                    teamOrder[n] = (byte) n;
                }
            }

            teamCount = size;
            bracketDepth = 0;
            settings[14] = 0;
        }

        // Each slot takes three ints. competitionId 5 with bit 1 kept gives 48 + 8 = 56 slots and
        // 168 ints.
        teamEntries = new int[(teamEntryCount = size + extraTeamCount) * 3];
        teamStats = new short[total];
    }

    private static final void clearCompetition() {
        teamEntries = null;
        teamStats = null;
        teamOrder = null;
        fixtures = null;
        fixtureResults = null;
        headToHead = null;
        otherDivisionTeams = null;
        playerRecords = null;
        stageFlags = 0;
        divisionChange = false;
        topDivision = false;
    }

    private static final int teamGroupIndex() {
        switch (competitionId) {
            case 0:
            case 2:
                return 0;
            case 3:
                return 8;
            case 6:
                return 2;
            case 7:
                return 1;
            case 8:
                return 4;
            case 9:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Moves the slot's name and its three teamEntries ints; userTeam follows the slot equal to
     * target.
     */
    private static final void copyTeam(int from, int to, String[] names, int[] values, int target) {
        if (from == target) {
            userTeam = to;
        }

        names[to] = listNames[from];
        int src = from * 3;
        int dst = to * 3;
        values[dst] = teamEntries[src];
        values[dst + 1] = teamEntries[src + 1];
        values[dst + 2] = teamEntries[src + 2];
    }

    /**
     * Keeps the caller's arrays themselves, so later writes through teamEntries show in values.
     */
    private static final void setTeams(int count, String[] names, int[] values) {
        teamCount = count;
        extraTeamCount = 0;
        teamEntryCount = teamCount + extraTeamCount;
        listNames = names;
        teamEntries = values;
        teamStats = new short[count * 3];
    }

    // Skips a length-prefixed block, then reads the following UTF string from the data buffer.
    private static final String readTeamName(int teamOffset) {
        try {
            teamOffset += 149;
            // The +2 skips the block's own length prefix.
            int start = teamOffset + (((dataBuffer[teamOffset] & 255) << 8 | dataBuffer[teamOffset + 1] & 255) + 2);
            // The +2 keeps the UTF length prefix inside the stream that readUTF consumes. Any
            // failure, including running past the buffer, returns null.
            int len = ((dataBuffer[start] & 255) << 8 | dataBuffer[start + 1] & 255) + 2;
            return DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(dataBuffer, start, len)));
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Names load only once, and teamEntries must already hold teamEntryCount entries.
     */
    private static final void ensureNames() {
        if (listNames != null) {
            return;
        }

        openResource("/o");
        loadDataBuffer(0, 23252);
        closeStream();
        listNames = new String[teamEntryCount];

        for (int i = 0; i < teamEntryCount; i++) {
            listNames[i] = readTeamName(teamEntries[i * 3]);
        }

        releaseData();
    }

    private static final void simulateMatch(int first, int second, int[] out) {
        int packedA = teamEntries[first * 3 + 2];
        int packedB = teamEntries[second * 3 + 2];
        int totalA = 5;
        int totalB = 5;

        for (int k = 0; k < 5; k++) {
            // Reads five 4-bit fields of the 24-bit packed value, at shifts 0 to 16. Each total is
            // 5 plus their sum, so it lies from 5 to 80.
            totalA += packedA >> (k << 2) & 15;
            totalB += packedB >> (k << 2) & 15;
        }

        int extraGoals;
        if (MathUtil.nextInt(0, 6) == 5) {
            extraGoals = MathUtil.nextInt(0, 3);
        } else {
            extraGoals = 0;
        }

        int countA;
        int countB;
        int roll;
        // The roll falls into three bands: below totalA favours A, the next totalB favours B, and
        // the remaining (totalA+totalB)>>1 gives equal counts. Totals of 20 and 10 give bands of
        // 20, 10 and 15.
        if ((roll = MathUtil.nextInt(0, totalA + totalB + (totalA + totalB >> 1))) < totalA) {
            countB = MathUtil.nextInt(0, 2);
            // Adding 1 + countB keeps countA above countB; the B branch mirrors this.
            countA = MathUtil.nextInt(0, 3 - countB + extraGoals) + 1 + countB;
        } else if (roll < totalA + totalB) {
            countA = MathUtil.nextInt(0, 2);
            countB = MathUtil.nextInt(0, 3 - countA + extraGoals) + 1 + countA;
        } else {
            countA = MathUtil.nextInt(0, 2);
            countB = countA;
        }

        out[0] = countA;
        out[1] = countB;
        int n;
        if (countA != 0) {
            // Each unit adds 1 to one of three counters starting at out[4] for A or out[7] for B.
            // These are added to, not cleared, so out needs at least ten zeroed entries.
            for (n = countA; n-- > 0; ++out[4 + MathUtil.nextInt(0, 3)]) {
            }
        }

        if (countB != 0) {
            for (n = countB; n-- > 0; ++out[7 + MathUtil.nextInt(0, 3)]) {
            }
        }
    }

    private static final void clearSaves(boolean all) {
        if (screenMode == 1024 || all) {
            // Each store owns one savedGameFlags bit: -3 clears 2, -2 clears 1, -5 clears 4 and -9
            // clears 8.
            savedGameFlags = (byte) (savedGameFlags & -3);
            cupRecordSize = 0;
            try {
                // Deleting a store that does not exist throws, and ignoring it lets the remaining
                // clears run.
                RecordStore.deleteRecordStore("cup");
            } catch (Throwable ignored) {
            }
        }

        if (screenMode == 512 || all) {
            savedGameFlags = (byte) (savedGameFlags & -2);
            leagueRecordSize = 0;
            try {
                RecordStore.deleteRecordStore("lg");
            } catch (Throwable ignored) {
            }
        }

        if (screenMode == 2048 || all) {
            savedGameFlags = (byte) (savedGameFlags & -5);
            scRecordSize = 0;
            try {
                RecordStore.deleteRecordStore("sc");
            } catch (Throwable ignored) {
            }
        }

        if (screenMode == 4096 || all) {
            savedGameFlags = (byte) (savedGameFlags & -9);
            uefaRecordSize = 0;
            try {
                RecordStore.deleteRecordStore("uefa");
            } catch (Throwable ignored) {
            }
        }

        saveConfig();
    }

    private static final String describeStatus(int total, int needed, String label) {
        if ((stageFlags & 1) != 0 && currentRound < needed) {
            return new StringBuffer().append(strings[88]).append(" - ").append(label).toString();
        } else if (total == 1) {
            return strings[83];
        } else {
            String text = new StringBuffer().append("1/").append(String.valueOf(total)).append(' ').append(strings[83]).toString();
            if ((stageFlags & 4) != 0) {
                if ((stageFlags & 8) != 0) {
                    text = new StringBuffer().append(text).append(" - ").append(strings[87]).toString();
                } else {
                    text = new StringBuffer().append(text).append(" - ").append(strings[86]).toString();
                }
            }

            return text;
        }
    }

    private static final void loadSave() {
        int pos = 0;
        byte[] data;
        if (screenMode == 1024) {
            data = loadRecord("cup");
        } else if (screenMode == 512) {
            data = loadRecord("lg");
        } else if (screenMode == 2048) {
            data = loadRecord("sc");
        } else {
            data = loadRecord("uefa");
        }

        // Record layout: byte 0 packs competitionId in the high nibble and settings[2] in the low
        // one, and bytes 1 to 3 are currentRound, stageFlags and userTeam. Every read below must
        // follow the order in which the record was written.
        competitionId = (data[0] & 240) >> 4;
        pos++;
        settings[2] = data[0] & 15;
        pos++;
        currentRound = data[1] & 255;
        pos++;
        // initCompetition must run before the slot loop because it sizes teamEntries and teamStats from
        // teamEntryCount. A stored flags byte of -1 keeps the flags that initCompetition computes.
        initCompetition(stageFlags = data[2]);
        pos++;
        userTeam = data[3] & 255;
        openResource("/o");
        loadDataBuffer(0, 23252);
        closeStream();
        listNames = new String[teamEntryCount];

        int k;
        int g;
        for (k = 0; teamEntryCount != k; k++) {
            // Each slot stores a 2-byte offset into the "/o" data. The slot's byte sits at that
            // offset and its 24-bit packed value 113 bytes later.
            g = (data[pos++] & 255) << 8 | data[pos++] & 255;
            int base = k * 3;
            teamEntries[base] = g;
            teamEntries[base + 1] = dataBuffer[g] & 255;
            teamEntries[base + 2] = (dataBuffer[g + 113] & 255) << 16 | (dataBuffer[g + 113 + 1] & 255) << 8 | dataBuffer[g + 113 + 2] & 255;
            listNames[k] = readTeamName(g);
        }

        releaseData();
        if ((screenMode & 5120) != 0) {
            if ((stageFlags & 1) != 0) {
                if ((stageFlags & 2) != 0) {
                    for (k = 0; k < headToHead.length; ++k) {
                        headToHead[k] = data[pos++];
                    }
                }

                pos = readTable(data, pos);
            } else {
                if ((stageFlags & 32) != 0) {
                    for (k = 0; k < teamOrder.length; ++k) {
                        teamOrder[k] = data[pos++];
                    }
                }

                for (k = 0; teamEntryCount != k; k++) {
                    g = k * 3;
                    teamStats[g] = (short) (data[pos++] & 255);
                    teamStats[g + 1] = (short) (data[pos++] & 255);
                    teamStats[g + 2] = (short) (data[pos++] & 255);
                }
            }
        } else {
            if (screenMode != 512) {
                for (k = 0; teamCount != k; k++) {
                    otherDivisionTeams[k] = (data[pos++] & 255) << 8 | data[pos++] & 255;
                }

                if (data[pos++] == 15) {
                    topDivision = true;
                }
            }

            pos = readTable(data, pos);
        }

        int codeCount;
        // A zero count leaves playerRecords null, as initCompetition set it; otherwise that many 4-byte
        // big-endian values follow.
        if ((codeCount = data[pos++] & 255) != 0) {
            playerRecords = new int[codeCount];

            for (k = 0; codeCount != k; k++) {
                playerRecords[k] = (data[pos++] & 255) << 24 | (data[pos++] & 255) << 16 | (data[pos++] & 255) << 8 | data[pos++] & 255;
            }
        }

        if ((stageFlags & 1) != 0) {
            // Table mode ranks each group of four separately, while modes 512 and 2048 (2560) rank
            // all entries at once.
            k = teamCount >> 2;

            for (g = 0; k != g; ++g) {
                int start = g << 2;
                sortRange(start, start + 4);
            }
        } else if ((screenMode & 2560) != 0) {
            sortRange(0, teamCount);
            // divisionChange is set at the final level when userTeam ends in positions 0 or 1, or
            // in positions 14 or 15 when topDivision is set.
            if (screenMode == 2048 && currentRound == roundCount && (!topDivision && (teamOrder[0] == userTeam || teamOrder[1] == userTeam) || topDivision && (teamOrder[15] == userTeam || teamOrder[14] == userTeam))) {
                divisionChange = true;
            }
        }

        if (screenMode == 4096) {
            imgMenuBackground = null;
            loadBackground();
        }

    }

    private static final void drawSprite(int x, int y, int anchor) {
        g.drawImage(imgTextBand, x, y, anchor);
    }

    private static final void advance(boolean full) {
        // With bit 4 set, the position moves only while bit 8 is also set, and bit 8 toggles
        // below, so such rounds advance on every second call.
        if ((stageFlags & 4) == 0 || (stageFlags & 8) != 0) {
            ++currentRound;
        }

        if (currentRound == roundCount - 1) {
            // Reaching the last level drops every flag except bit 32.
            stageFlags = (byte) (stageFlags & 32);
            settings[14] = 1;
        }

        int half;
        byte entry;
        // Bits 8 and 16 (24) must both be set. kept holds teamCount >> 1 entries, so no more than
        // half the entries may match the current round.
        if (full && (stageFlags & 24) == 24) {
            int[] kept = new int[half = teamCount >> 1];
            int count = 0;

            for (int k = 0; k < teamCount; ++k) {
                entry = teamOrder[k];
                if (teamStats[entry * 3] == currentRound - groupRoundCount) {
                    kept[count++] = entry;
                }
            }

            teamOrder = new byte[half];

            // Shuffle the kept entries into the new index.
            for (int k = 0; k < half; ++k) {
                // This is a rejection shuffle: a used slot is marked -1 and redrawn, which relies
                // on every kept value being 0 or more.
                int pick;
                do {
                    pick = MathUtil.nextInt(0, half);
                } while ((entry = (byte) kept[pick]) == -1);

                kept[pick] = -1;
                teamOrder[k] = entry;
            }

            teamCount = half;
        }

        if ((stageFlags & 16) != 0 && currentRound == roundCount - 2) {
            stageFlags = (byte) (stageFlags & -17);
        }

        if ((stageFlags & 4) != 0) {
            // Precedence makes this (stageFlags & -9) | ((stageFlags & 8) ^ 8), which toggles bit
            // 8: 12 becomes 4 and 4 becomes 12.
            stageFlags = (byte) (stageFlags & -9 | stageFlags & 8 ^ 8);
        } else {
            stageFlags = (byte) (stageFlags & -9);
        }

    }

    private static final int colorFor(int index) {
        return index == userTeam ? 10083822 : 15658734;
    }

    private static final void drawBars(int x, int y, int step, int idx, int count, boolean flip) {
        int slot = idx;
        if ((stageFlags & 32) != 0) {
            slot = teamOrder[slot];
        }

        int lines;
        // This is the number of levels the entry has passed beyond the tree's first column; zero
        // or less draws nothing.
        if ((lines = (teamStats[slot * 3] - (roundCount - groupRoundCount - (bracketDepth + 1)))) > 0) {
            g.setColor(16711680);

            for (int k = 0; k < lines; ++k) {
                if (k >= count) {
                    if (!flip) {
                        g.fillRect(x, y, 37, 1);
                    } else {
                        g.fillRect(x - 37, y, 37, 1);
                    }
                } else {
                    if (flip) {
                        x -= 7;
                    }

                    g.fillRect(x, y, 7, 1);
                    if (!flip) {
                        x += 7;
                    }

                    // Bit k of idx picks whether the connector turns up or down at level k. The
                    // step doubles per level to match drawTree's halving spans.
                    if ((idx & 1 << k) != 0) {
                        g.drawLine(x, y, x, y - step);
                        y -= step;
                    } else {
                        g.drawLine(x, y, x, y + step);
                        y += step;
                    }

                    step <<= 1;
                }
            }
        }

    }

    private static final void drawTree(int x, int y, int index, int depth, int levels, boolean flip) {
        // Each level halves the vertical span: 128, 64, 32.
        int span = 128 >> depth;
        int top = y - (span >> 1);
        int bottom = y + (span >> 1);
        g.setColor(6710886);
        g.drawLine(x, top, x, bottom);
        if (!flip) {
            x -= 7;
        }

        g.fillRect(x, top, 7, 1);
        g.fillRect(x, bottom, 7, 1);
        if (flip) {
            x += 7;
        }

        int child = index << 1;
        int leftIdx;
        if (++depth >= levels) {
            if (flip) {
                // The flipped side numbers its leaves from 1 << levels, so with three levels they
                // run from 8 to 15.
                child += 1 << levels;
            }

            leftIdx = child;
            ++child;
            drawBars(x, top, span >> 1, leftIdx, levels, flip);
            drawBars(x, bottom, span >> 1, child, levels, flip);
            if (!flip) {
                x -= 23;
            }

            int topY = top - 8;
            int bottomY = bottom - 8;
            if ((stageFlags & 32) != 0) {
                leftIdx = teamOrder[leftIdx];
                child = teamOrder[child];
            }

            g.setColor(colorFor(leftIdx));
            g.drawRect(x, topY, 22, 15);
            drawSlotFrame(x + 1, topY + 1, teamEntries[leftIdx * 3 + 1], 0);
            g.setColor(colorFor(child));
            g.drawRect(x, bottomY, 22, 15);
            drawSlotFrame(x + 1, bottomY + 1, teamEntries[child * 3 + 1], 0);
        } else {
            drawTree(x, top, child, depth, levels, flip);
            drawTree(x, bottom, child + 1, depth, levels, flip);
        }

    }

    private static final void updatePair(int first, int second, short firstGoals, short secondGoals) {
        int lo;
        short loScore;
        short hiScore;
        int delta;
        int hi;
        if (first < second) {
            lo = first;
            loScore = firstGoals;
            hi = second;
            hiScore = secondGoals;
            delta = -secondGoals;
        } else {
            lo = second;
            loScore = secondGoals;
            hiScore = firstGoals;
            delta = secondGoals;
            hi = first;
        }

        int offset;
        int group;
        // This finds the pair's offset inside its group of four. The 18 bytes hold six pairs of 3
        // bytes, and stepSizes gives where lo's pairs start: 0, 9 or 15. For lo 5 and hi 7 the
        // offset is 18 + 9 + 3 = 30. Both indices must share a group.
        offset = (group = lo >> 2) * 18 + stepSizes[lo - (group << 2)] + (hi - lo - 1) * 3;
        // Byte 0 moves by 3 per win or loss from lo's side, and byte 1 adds lo's margin. Compound
        // assignment on a byte narrows, so totals past 127 wrap to negative.
        if (loScore > hiScore) {
            headToHead[offset] += 3;
        } else if (loScore < hiScore) {
            headToHead[offset] -= 3;
        }

        headToHead[offset + 1] += loScore - hiScore;
        headToHead[offset + 2] += delta;
    }

    public static final boolean isSecondLeg() {
        // True only when bits 2, 4 and 8 are all set.
        return (stageFlags & 14) == 14;
    }

    public static final int compareAggregate(int a, int b, int[] extra) {
        int extraA = 0;
        int extraB = 0;
        if (extra != null) {
            extraA = extra[0];
            extraB = extra[1];
        }

        int diff;
        // a and b are teamStats offsets, not entry indices. The result is 0 or 1 when the summed
        // fields differ, 32 or 33 when only field +2 decides, and -1 on a full tie.
        if ((diff = teamStats[a + 1] + teamStats[a + 2] + extraA - (teamStats[b + 1] + teamStats[b + 2] + extraB)) > 0) {
            return 0;
        } else if (diff < 0) {
            return 1;
        } else {
            int scoreDiff;
            return (scoreDiff = teamStats[a + 2] - (teamStats[b + 2] + extraB)) > 0 ? 32 : (scoreDiff < 0 ? 33 : -1);
        }
    }

    private static final void sortRange(int from, int to) {
        // This selection sort marks placed indices as bits of an int, so to must not exceed 32.
        int taken = 0;

        for (int pos = from; to != pos; ++pos) {
            // Starting at -1 lets any key of 0 or more win the first comparison.
            short topKey = -1;
            short topSecond = -128;
            short topThird = -1;
            int bestIdx = -1;

            for (int j = from; to != j; ++j) {
                if ((taken & 1 << j) == 0) {
                    // Each entry holds seven shorts, with the key at 0, the second key at +6 and
                    // the third at +4.
                    int cell = j * 7;
                    short key = teamStats[cell];
                    short second = teamStats[cell + 6];
                    short third = teamStats[cell + 4];
                    if (key > topKey) {
                        topKey = key;
                        topSecond = second;
                        topThird = third;
                        bestIdx = j;
                    } else if (key == topKey) {
                        topKey = key;
                        int cur = j;
                        int prev = bestIdx;
                        boolean flag;
                        // A tie on the key at this round is settled by the head-to-head bytes from
                        // updatePair. A negative byte means the later index j did better, so j
                        // takes the place. prev is always below j here because j scans upward.
                        if ((stageFlags & 2) != 0 && currentRound == groupRoundCount - 1) {
                            int group;
                            int off = (group = prev >> 2) * 18 + stepSizes[prev - (group << 2)] + (cur - prev - 1) * 3;
                            flag = headToHead[off] < 0 || headToHead[off + 1] < 0 || headToHead[off + 2] < 0;
                        } else {
                            flag = false;
                        }

                        if (flag || second > topSecond) {
                            topSecond = second;
                            topThird = third;
                            bestIdx = j;
                        } else if (second == topSecond) {
                            topSecond = second;
                            if (third > topThird) {
                                topThird = third;
                                topKey = key;
                                bestIdx = j;
                            }
                        }
                    }
                }
            }

            teamOrder[pos] = (byte) bestIdx;
            taken |= 1 << bestIdx;
        }

    }

    private static final void recordResult(int homeRow, int awayRow, short homeGoals, short awayGoals) {
        // homeRow and awayRow are row starts (team * 7), not team numbers. A win gives 3 points
        // and a draw 1 to each side.
        teamStats[homeRow + 4] += homeGoals;
        teamStats[homeRow + 5] += awayGoals;
        teamStats[homeRow + 6] += homeGoals;
        teamStats[homeRow + 6] -= awayGoals;
        teamStats[awayRow + 4] += awayGoals;
        teamStats[awayRow + 5] += homeGoals;
        teamStats[awayRow + 6] += awayGoals;
        teamStats[awayRow + 6] -= homeGoals;
        if(homeGoals > awayGoals) {
            teamStats[homeRow + 1]++;
            teamStats[homeRow] += 3;
            teamStats[awayRow + 3]++;
        } else if(awayGoals > homeGoals) {
            teamStats[awayRow + 1]++;
            teamStats[awayRow] += 3;
            teamStats[homeRow + 3]++;
        } else {
            teamStats[awayRow + 2]++;
            teamStats[awayRow]++;
            teamStats[homeRow + 2]++;
            teamStats[homeRow]++;
        }
    }
    private static final byte[] buildPairings(int count) {
        // The argument is the number of pairings; the result holds twice that many bytes, home
        // then away for each pairing. Entries are bytes, so the doubled count must stay below 128.
        count <<= 1;
        byte firstHalf[] = new byte[count >> 1];
        byte secondHalf[] = new byte[count >> 1];
        byte pairs[] = new byte[count];
        // Circle-method round robin: slot 0 stays fixed while values 1..count-1 rotate by the
        // round in currentRound. Example with count 2 (doubled to 4): round 0 pairs {0,3,1,2},
        // round 1 pairs {0,2,3,1}.
        byte next = (byte)(count - currentRound%count);
        firstHalf[0] = 0;

        for(int pos = 1; pos < firstHalf.length; pos++) {
            if(next == count)
                next = 1;
            firstHalf[pos] = next++;
        }

        for(int pos = secondHalf.length; pos-- > 0; ) {
            if(next == count)
                next = 1;
            secondHalf[pos] = next++;
        }

        for(int pos = 0; pos < secondHalf.length; pos++) {
            int out = pos << 1;
            // Bit 8 of stageFlags swaps home and away in every pairing.
            if((stageFlags & 8) != 0) {
                pairs[out] = secondHalf[pos];
                pairs[out + 1] = firstHalf[pos];
            } else {
                pairs[out] = firstHalf[pos];
                pairs[out + 1] = secondHalf[pos];
            }
        }

        return pairs;
    }
    private static final int readTable(byte data[], int offset) {
        // teamCount is the team count and currentRound the matches played. Six bytes per team:
        // wins, draws, then goals for and goals against as big-endian unsigned 16-bit values.
        for(int team = 0; teamCount != team; team++) {
            int wins = data[offset++] & 255;
            int draws = data[offset++] & 255;
            int goalsFor = data[offset++] & 255;
            goalsFor <<= 8;
            goalsFor |= data[offset++] & 255;
            int goalsAgainst = data[offset++] & 255;
            goalsAgainst <<= 8;
            goalsAgainst |= data[offset++] & 255;
            teamStats[team * 7 + 1] = (short)wins;
            teamStats[team * 7 + 2] = (short)draws;
            teamStats[team * 7 + 4] = (short)goalsFor;
            teamStats[team * 7 + 5] = (short)goalsAgainst;
            // Losses, points and goal difference are not stored; they are derived. Example: 10
            // played, 4 wins, 3 draws gives 3 losses and 15 points.
            teamStats[team * 7 + 3] = (short)(currentRound - wins - draws);
            teamStats[team * 7] = (short)(wins * 3 + draws);
            teamStats[team * 7 + 6] = (short)(goalsFor - goalsAgainst);
        }

        return offset;
    }
    private static final int writeTable(byte data[], int offset) {
        for(int team = 0; teamCount != team; team++) {
            // Wins and draws keep only their low byte, so values above 255 do not survive a write
            // and read.
            data[offset++] = (byte)teamStats[team * 7 + 1];
            data[offset++] = (byte)teamStats[team * 7 + 2];
            int value = teamStats[team * 7 + 4];
            data[offset++] = (byte)(value >> 8);
            data[offset++] = (byte)value;
            value = teamStats[team * 7 + 5];
            data[offset++] = (byte)(value >> 8);
            data[offset++] = (byte)value;
        }

        return offset;
    }
    private static final void compactPlayerRecords(boolean clearStatus) {
        if(playerRecords == null)
            return;
        int length = playerRecords.length;
        int kept = 0;
        for(int pos = 0; pos < length; pos++) {
            int record = playerRecords[pos];
            byte status;
            // With clearStatus, the status bits are dropped unless bit 4 is set or bits 1 and 2
            // are both set.
            if(clearStatus && ((status = (byte)((record & 0x700000) >> 20)) & 4) != 4 && (status & 3) != 3)
                record &= 0xff8fffff;
            // Records with neither status nor count are removed. The array is always reallocated,
            // and becomes empty rather than null when nothing is kept.
            if((record & 0xfff00000) != 0)
                playerRecords[kept++] = record;
        }

        int[] trimmed = new int[kept];
        System.arraycopy(playerRecords, 0, trimmed, 0, kept);
        playerRecords = trimmed;
    }
    private static final void updatePlayerRecords() {
        int ownTeam = matchTeams[playerIndex][0];
        int otherTeam = matchTeams[opponentSide][0];
        int scorerCount = (GameState.scorers[0] != null) ? GameState.goalCounts[0] + GameState.goalCounts[1] : 0;
        // Entries 0..15 are the slots from ownSlotBase. Entries from 16 on are scorers, one per
        // goal, and each adds one to its player's count.
        for(int entry = 0; scorerCount + 16 != entry; entry++) {
            int id;
            int bits;
            if(entry < 16) {
                int status;
                if((status = units[ownSlotBase + entry].status) == 0)
                    continue;
                id = (ownTeam << 4) + units[ownSlotBase + entry].id;
                // A status with bit 4, or with bits 1 and 2 both set, is reset to 0. Otherwise
                // 0x10 becomes 4, bit 1 also sets bit 2, and bit 1 then follows bit 8. Example: 9
                // gives 11, stored as 3.
                if((status & 4) != 4 && (status & 3) != 3) {
                    if((status & 0x10) != 0) {
                        status = 4;
                    } else {
                        if((status & 1) != 0)
                            status |= 2;
                        if((status & 8) != 0)
                            status |= 1;
                        else
                            status &= -2;
                    }
                } else {
                    status = 0;
                }
                // Bits 8 and 0x10 are cleared before shifting because they would land on bits 23
                // and 24, the goal count.
                bits = (status & -25) << 20;
            } else {
                Unit unit;
                if((unit = GameState.scorers[entry - 16]).side == playerIndex)
                    id = (ownTeam << 4) + unit.id;
                else
                    id = (otherTeam << 4) + unit.id;
                bits = 0x800000;
            }
            if(playerRecords != null) {
                int length;
                int pos = length = playerRecords.length;
                // Searches from the end for the same id in the low 20 bits. Slot entries replace
                // only the status bits and keep the count. Scorer entries add to the count. An id
                // not found is appended.
                do
                    if(pos-- <= 0)
                        break;
                while((playerRecords[pos] & 0xfffff) != id);
                if(pos >= 0)
                    if(entry < 16) {
                        playerRecords[pos] &= 0xff8fffff;
                        playerRecords[pos] |= bits;
                    } else {
                        playerRecords[pos] += bits;
                    }
                if(pos < 0) {
                    int previous[] = playerRecords;
                    playerRecords = new int[length + 1];
                    System.arraycopy(previous, 0, playerRecords, 0, length);
                    playerRecords[length] = id | bits;
                }
                continue;
            }
            playerRecords = new int[1];
            playerRecords[0] = id | bits;
        }

    }
    private static final void addScorers(int goals[], int homeEntry, int awayEntry) {
        if(goals[0] == 0 && goals[1] == 0)
            return;
        int count;
        if(playerRecords == null)
            count = 0;
        else
            count = playerRecords.length;
        // teamEntries has three ints per entry, and the first of them is the team used in the id.
        homeEntry = teamEntries[homeEntry * 3];
        awayEntry = teamEntries[awayEntry * 3];
        for(int slot = 0; slot < 6; slot++) {
            int scored;
            // goals[4..6] are home counts and goals[7..9] away counts. Slot 0..2 maps to player
            // 10, 9, 8 of that side.
            if((scored = goals[slot + 4]) != 0) {
                int id;
                if(slot < 3)
                    id = (homeEntry << 4) + (10 - slot);
                else
                    id = (awayEntry << 4) + (10 - (slot - 3));
                int pos;
                for(pos = 0; pos < count; pos++)
                    if((playerRecords[pos] & 0xfffff) == id) {
                        playerRecords[pos] += scored << 23;
                        break;
                    }

                if(pos == count) {
                    int previous[] = playerRecords;
                    playerRecords = new int[++count];
                    if(pos != 0)
                        System.arraycopy(previous, 0, playerRecords, 0, pos);
                    playerRecords[pos] = id | scored << 23;
                }
            }
        }

    }
    private static final void sortPlayerRecords() {
        if(playerRecords == null)
            return;
        int last = playerRecords.length;
        // Each pass moves the lowest count among 0..last into last, so the array ends sorted by
        // count, highest first. Ties may change order.
        while(last-- > 1) {
            // The unsigned shift reads the count from bit 23 up without sign extension.
            int lowest = playerRecords[last] >>> 23;
            for(int pos = last; pos-- > 0;) {
                int value;
                if(lowest > (value = playerRecords[pos] >>> 23)) {
                    lowest = value;
                    int swap = playerRecords[last];
                    playerRecords[last] = playerRecords[pos];
                    playerRecords[pos] = swap;
                }
            }

        }
    }
    public static final void showPopup(int textIndex, int type) {
        popupText = strings[textIndex];
        popupType = type;
        switch(type) {
        case 1:
            popupTimer = 36;
            popupHeight = 32;
            break;

        case 2:
            popupTimer = 36;
            popupHeight = 22;
            break;

        case 3:
            popupTimer = 81;
            popupHeight = 40;
            break;

        case 4:
            popupTimer = 36;
            // Type 4 also makes room for the text of strings[popupHintText].
            popupHeight = 22 + textHeight(strings[popupHintText]) + 16;
            break;

        default:
            popupTimer = 54;
            popupHeight = 22;
            break;
        }
    }
    public static final void updatePopup(int frame, boolean flag) {
        if(0 == popupTimer)
            return;
        int shift;
        if(popupType == 3)
            shift = 36;
        else
        if(popupType == 4)
            shift = -16;
        else
            shift = 0;
        // shift moves the timeline: type 3 waits 9 frames after its start of 81, and type 4 stays
        // hidden until the timer reaches 20. Once visible, the band opens over 5 frames, stays
        // full while the timer is above 4, then closes over the last 4.
        if(popupTimer - shift <= 36) {
            int height;
            if(popupTimer - shift >= 32)
                height = ((36 - popupTimer) + shift) * popupHeight / 4;
            else
            if(4 < popupTimer)
                height = popupHeight;
            else
                height = popupTimer * popupHeight / 4;
            // The band is centred on row 160 of the 320-row screen.
            int top = 160 - (height >> 1);
            int bottom = top + height;
            for(int row = top; row < bottom; row++)
                g.drawImage(imgPopupBand, 0, row, 20);

            if(4 < popupTimer && popupTimer - shift < 32) {
                int lineWidth;
                // The red and grey lines grow to 128 pixels over 5 frames, then shrink as the
                // timer goes from 9 to 5. Example: a timer-shift of 31 gives 25 pixels.
                if(popupTimer - shift >= 27)
                    lineWidth = ((32 - popupTimer) + shift << 7) / 5;
                else
                if(9 < popupTimer)
                    lineWidth = 128;
                else
                    lineWidth = ((popupTimer - 4) << 7) / 5;
                g.setColor(13421772);
                g.fillRect(240 - lineWidth, top - 1, lineWidth, 1);
                g.fillRect((240 - lineWidth) + 2, top - 3, lineWidth, 1);
                g.fillRect(0, bottom, lineWidth, 1);
                g.fillRect(0, bottom + 2, lineWidth - 2, 1);
                g.setColor(13369361);
                g.fillRect((240 - lineWidth) + 1, top - 2, lineWidth, 1);
                g.fillRect(0, bottom + 1, lineWidth - 1, 1);
                // Content shows only while the lines are at full length.
                if(9 < popupTimer && popupTimer - shift < 27) {
                    switch(popupType) {
                    case 1:
                        g.drawImage(GameState.popupImage, 120, 160, 3);
                        break;

                    case 3: {
                        int leftY = top + (fontHeight | 1);
                        int rightY = (bottom - 1) - fontHeight;
                        g.drawImage(imgSideEmblems[0], 15, leftY, 3);
                        g.drawImage(imgSideEmblems[1], 225, rightY, 3);
                        drawText(matchTeamNames[0], 30, leftY, 6);
                        drawText(matchTeamNames[2], 210, rightY, 10);
                        break;
                    }

                    case 4: {
                        setFont(menuFont, menuCharMap);
                        drawText(popupText, 120, top + 8, 17);
                        int textY = top + 16 + fontHeight;
                        setFont(mainFont, mainCharMap);
                        drawLines(strings[popupHintText], (char)124, 120, textY, 17, -1);
                        break;
                    }

                    case 2:
                    default:
                        setFont(menuFont, menuCharMap);
                        drawText(popupText, 120, 160, 3);
                        setFont(mainFont, mainCharMap);
                        break;
                    }
                }
            }
        }
        // When flag is set, the countdown stops while GameState.paused is set.
        if(!flag || !GameState.paused) {
            // A type 4 popup holds at timer 10, with its text still drawn, until a bit in 0x1030
            // of flags[8 + playerIndex] is set. It returns before the decrement.
            if(4 == popupType && 10 == popupTimer && 0 == (flags[8 + playerIndex] & 0x1030)) {
                leftSoftKeyTextId = 317;
                rightSoftKeyTextId = -1;
                drawSoftKeys();
                return;
            }
            if(4 == popupType && 10 == popupTimer)
                SoundManager.playSound(2, false);
            popupTimer--;
            if(32 == screenMode) {
                if(0 == popupTimer) {
                    if(4 == popupType) {
                        if(0 == GameState.stage || 7 == GameState.stage || 11 == GameState.stage) {
                            GameState.finishStage();
                            return;
                        }
                    } else
                    if(strings[418] == popupText) {
                        GameState.savedStage = ++GameState.stage;
                        GameState.shownStage = GameState.stage;
                        if(7 < GameState.stage) {
                            GameState.finishTutorial();
                            return;
                        }
                        GameState.startStage();
                        return;
                    }
                } else
                if(27 == popupTimer && strings[418] == popupText) {
                    SoundManager.playSound(9, false);
                    return;
                }
            }
        }
    }
    private static final void setScrollIndex(int top) {
        firstVisibleRow = top;
        // aboutEntries holds pairs, and the second value of each pair is a level. The window runs
        // from top up to the first later entry with a higher level.
        int level = aboutEntries[(firstVisibleRow << 1) + 1];
        for(int pos = firstVisibleRow; pos < aboutEntryCount; pos++)
            if(aboutEntries[(pos << 1) + 1] > level) {
                visibleRowEnd = pos;
                return;
            }

        visibleRowEnd = aboutEntryCount;
    }
    private static final void setScrollAnchor(int bottom) {
        visibleRowEnd = bottom;
        // Reads the level of entry bottom-1. The window starts after the nearest earlier entry
        // with a lower level, or at 0.
        int level = aboutEntries[(visibleRowEnd << 1) - 1];
        for(int pos = visibleRowEnd; pos-- > 0;)
            if(aboutEntries[(pos << 1) + 1] < level) {
                firstVisibleRow = pos + 1;
                return;
            }

        firstVisibleRow = 0;
    }
    private static final void moveCursor(int total, int columns, int rows, boolean flag) {
        if((flags[8] & 0x2008) != 0) {
            // Moves right, wrapping to the start of the row. On a short last row it also returns
            // to the row start. Example: total 8, 3 columns, index 7 goes to 6.
            if(++cursorIndex%columns == 0) {
                cursorIndex-= columns;
                return;
            }
            if(cursorIndex >= total) {
                cursorIndex-= total%columns;
                return;
            }
        } else
        if((flags[8] & 0x804) != 0) {
            // Moves left, wrapping to the row end, clamped to the last entry.
            if(cursorIndex%columns != 0) {
                cursorIndex--;
                return;
            }
            if((cursorIndex+= columns - 1) >= total) {
                cursorIndex = total - 1;
                return;
            }
        } else
        if((flags[8] & 0x8203) != 0) {
            if((flags[8] & 0x201) != 0) {
                if(cursorIndex >= columns) {
                    if((cursorIndex-= columns) < firstVisibleRow)
                        firstVisibleRow-= columns;
                } else {
                    // Moving up from the first row wraps to the last row. If that cell is empty,
                    // the cursor goes one row up when flag is false and there are at most 4 rows,
                    // otherwise to the last entry.
                    if((cursorIndex+= columns * (rows - 1)) >= total) {
                        if(!flag && rows <= 4)
                            cursorIndex-= columns;
                        else
                            cursorIndex = total - 1;
                    }
                    if(rows > 4)
                        firstVisibleRow = (rows - 4) * columns;
                }
            } else
            if((cursorIndex+= columns) < total) {
                if(cursorIndex >= visibleRowEnd)
                    firstVisibleRow+= columns;
            } else
            if((flag || rows > 4) && cursorIndex < rows * columns) {
                cursorIndex = total - 1;
                if(rows > 4)
                    firstVisibleRow = (rows - 4) * columns;
            } else {
                cursorIndex%= columns;
                firstVisibleRow = 0;
            }
            // The visible window is always four rows tall.
            visibleRowEnd = firstVisibleRow + (columns << 2);
            return;
        }
    }
    private static final void drawHeaderBar(int y, int x, int width, boolean flag) {
        g.setColor(13421772);
        g.fillRect(0, y, 240, 19);
        g.setColor(7829367);
        g.fillRect(0, y, 240, 1);
        g.fillRect(0, (y + 19) - 1, 240, 1);
        g.setColor(2236962);
        if(flag) {
            g.drawImage(imgHeaderCap, x, y, 20);
            g.fillRect(x + 15, y + 2, width, 15);
            g.drawRegion(imgHeaderCap, 0, 0, 15, 19, 3, x + 15 + width, y, 20);
        }
        // Transform 2 is a mirror, so the right cap faces inward. Transform 1 draws the opposite
        // cap at the left end of the fill.
        g.drawRegion(imgHeaderCap, 0, 0, 15, 19, 2, 225 - x, y, 20);
        g.fillRect((225 - x) - width, y + 2, width, 15);
        g.drawRegion(imgHeaderCap, 0, 0, 15, 19, 1, (210 - x) - width, y, 20);
    }
    private static final void drawDivider(int y) {
        g.setColor(6710869);
        g.fillRect(0, y, 240, 3);
        g.setColor(15658734);
        g.fillRect(0, y + 1, 240, 1);
    }
    private static final void drawButton(int style, int x, int y, int width, int tail, boolean mirrored) {
        Image leftImage = imgButtonLeft;
        Image rightImage = imgButtonRight;
        int edgeColor = 2236962;
        int fillColor = 11184810;
        int midColor = 13421772;
        int lightColor = 15658734;
        int shadowColor = 7829367;
        switch(style) {
        case 1:
            leftImage = imgButtonLeftSelected;
            rightImage = imgButtonRightSelected;
            edgeColor = 15658734;
            fillColor = 12255317;
            midColor = 14483558;
            lightColor = 16716168;
            shadowColor = 10027076;
            break;

        case 2:
            leftImage = imgButtonLeftLocked;
            rightImage = imgButtonRightLocked;
            edgeColor = 1118481;
            fillColor = 4473924;
            midColor = 5592405;
            lightColor = 6710886;
            shadowColor = 3355443;
            break;
        }
        int total = width + tail;
        int tailShift = 0;
        int left = x;
        // With flag set, the button extends leftward from x and its caps are drawn mirrored.
        if(mirrored) {
            tailShift = tail;
            left-= total;
        }
        g.setColor(edgeColor);
        g.fillRect(left, y, total, 1);
        g.setColor(fillColor);
        g.fillRect(left, y + 1, total, 11);
        g.setColor(midColor);
        g.fillRect(left, y + 3, total, 7);
        g.setColor(lightColor);
        g.fillRect(left, y + 5, total, 3);
        g.setColor(fillColor);
        g.fillRect(x - tailShift, y + 7, tail, 1);
        g.setColor(shadowColor);
        g.fillRect(x - tailShift, y + 8, tail, 6);
        g.fillRect(left, y + 12, total, 2);
        g.setColor(edgeColor);
        g.fillRect(left, y + 14, total, 1);
        if(!mirrored) {
            g.drawImage(leftImage, left + tail, y, 20);
            g.drawImage(rightImage, left + total, y, 20);
            return;
        } else {
            g.drawRegion(leftImage, 0, 0, 17, 15, 2, (x - 17) - tail, y, 20);
            g.drawRegion(rightImage, 0, 0, 13, 15, 2, left - 13, y, 20);
            return;
        }
    }
    private static final void drawScrollArrows(int total, int x, int topY, int bottomY, int anchor) {
        if(firstVisibleRow > 0)
            g.drawRegion(imgScrollArrow, 0, 0, 11, 8, 1, x, topY, anchor | 0x10);
        if(visibleRowEnd < total)
            g.drawImage(imgScrollArrow, x, bottomY, anchor | 0x10);
    }
    private static final void drawCursorArrow(int index, int leftX, int rightX, int y) {
        int frame = 0;
        if(index == cursorIndex)
            frame = 1;
        // imgOptionArrows holds two 11x8 frames side by side. The clip picks frame 1 for the
        // selected index, then the clip is reset to the full 240x320 screen.
        g.setClip(leftX, y, 11, 8);
        g.drawImage(imgOptionArrows, leftX - frame * 11, y, 20);
        g.setClip(0, 0, 240, 320);
        g.drawRegion(imgOptionArrows, frame * 11, 0, 11, 8, 2, rightX, y, 20);
    }
    private static final void drawBackground(int innerColor, int outerColor) {
        if(imgMenuBackground == null) {
            int baseRed = outerColor >> 16 & 255;
            int baseGreen = outerColor >> 8 & 255;
            int baseBlue = outerColor & 255;
            int deltaRed = (innerColor >> 16 & 255) - baseRed;
            int deltaGreen = (innerColor >> 8 & 255) - baseGreen;
            int deltaBlue = (innerColor & 255) - baseBlue;
            // Rows 0..54 and 319..265 fade from outerColor at the edges toward innerColor. step =
            // row*256/55, so row 54 reaches 251 of 256.
            for(int row = 0; row < 55; row++) {
                int step;
                int red = (step = (row << 8)/55) * deltaRed >> 8;
                int green = (step * deltaGreen) >> 8;
                step = (step * deltaBlue) >> 8;
                g.setColor(red + baseRed, green + baseGreen, step + baseBlue);
                g.fillRect(0, row, 240, 1);
                g.fillRect(0, 319 - row, 240, 1);
            }

            g.setColor(innerColor);
            g.fillRect(0, 55, 240, 210);
        } else {
            g.drawImage(imgMenuBackground, 0, 0, 20);
        }
    }
    private static final void drawTitleBox(int textIndex, int y) {
        setFont(smallFont, smallCharMap);
        drawText(strings[textIndex], 120, y, 3);
        setFont(mainFont, mainCharMap);
    }
    private static final void drawPromptBox(int textIndex) {
        int y = menuTop - 19;
        if(textBoxHeight != 0)
            y -= textBoxHeight + 8 + 2;
        else
            y-= 3;
        drawHeaderBar(y, 15, 11, true);
        setFont(smallFont, smallCharMap);
        drawText(strings[textIndex], 120, y + 9, 3);
        setFont(mainFont, mainCharMap);
    }
    private static final void setLowBits(int value) {
        // Only bits 0-1 are replaced, so value must be 0..3 or it sets other bits.
        menuCells[242] = (short)((menuCells[242] & -4) | value);
    }
    private static final void setCellLevel(int cell, int level) {
        int pos = cell * 3 + 2;
        // Each cell is three shorts: value at cell*3, and a word at cell*3+2 with the level in
        // bits 4-10 (0..127) and a flag in bit 15.
        menuCells[pos] = (short)((menuCells[pos] & -2033) | (level << 4));
    }
    private static final void setCellValue(int cell, int value) {
        menuCells[cell * 3] = (short)value;
    }
    private static final void setCellFlag(int cell, boolean flag) {
        int pos = cell * 3 + 2;
        if(flag)
            menuCells[pos] |= 0x8000;
        else
            menuCells[pos] &= 0x7fff;
    }
    private static final void setCellIfFlag(int cell, byte mask, int level) {
        // Any bit of mask present in savedGameFlags forces level 28.
        if((savedGameFlags & mask) == 0)
            setCellLevel(cell, level);
        else
            setCellLevel(cell, 28);
    }

    private static final void layoutList(int top) {
        // a leading -1 means: {-1, count, code} repeats one cell code count times
        if (menuItems[0] == -1) {
            repeatedCell = true;
            menuCount = menuItems[1];
            short fill = menuItems[2];
            menuItems = new short[menuCount];
            for (int i = 0; i < menuCount; i++) {
                menuItems[i] = fill;
            }
        } else {
            repeatedCell = false;
            menuCount = menuItems.length;
        }
        rowSlide = new byte[menuCount];
        cursorIndex = 0;
        for (int i = 0; i < menuCount; i++) {
            // Each cell code picks three ints in menuCells: the label index, the option label base
            // (or -1), and a flag word. Bit 0x8000 disables the row, bit 0x1 gives it a value
            // column, and bits 4 to 10 pick the settings entry.
            int o = menuItems[i] * 3;
            // The cursor starts on the first row without bit 0x8000. Disabled rows in front push
            // it forward one by one. If every row is disabled, it ends at menuCount.
            if (cursorIndex == i) {
                if ((menuCells[o + 2] & 0x8000) == 0) {
                    if ((menuCells[o + 2] & 0x1) != 0) {
                        // The starting row gets its full offset at once (4 or 20, the same targets
                        // drawList uses), so it does not slide in.
                        rowSlide[i] = 4;
                    } else {
                        rowSlide[i] = 20;
                    }
                    continue;
                } else {
                    cursorIndex++;
                }
            }
            rowSlide[i] = 0;
        }
        // The cursor < menuCount check keeps the lookup in range when every row is disabled.
        if (cursorIndex < menuCount && (menuCells[(menuItems[cursorIndex] * 3) + 2] & 0x3) != 1) {
            leftSoftKeyTextId = 317;
        } else {
            leftSoftKeyTextId = -1;
        }
        firstVisibleRow = 0;
        int rows;
        // At most 12 rows show at once. Longer lists scroll and draw arrows in drawList.
        if (menuCount > 12) {
            visibleRowEnd = firstVisibleRow + 12;
            rows = 12;
        } else {
            visibleRowEnd = menuCount;
            rows = menuCount;
        }
        if (top == -1) {
            // This centres the visible rows on a 320-pixel screen at 15 pixels per row. For
            // example, 5 rows give (320 - 75) >> 1 = 122.
            menuTop = (320 - rows * 15) >> 1;
            return;
        }
        menuTop = top;
    }

    private static final void drawTitle() {
        if (isAs) {
            drawButton(0, 240, 61, 102, 0, true);
            drawText(strings[150], 225, 69, 10);
        }
    }

    private static final void drawList(String[] items) {
        String[] labelList;
        if (items == null) {
            labelList = strings;
        } else {
            labelList = items;
        }
        int y = menuTop;
        for (int row = firstVisibleRow; row < visibleRowEnd; row++) {
            int offset = menuItems[row] * 3;
            int slide = rowSlide[row];
            int slideTarget;
            int width;
            if ((menuCells[offset + 2] & 0x1) != 0) {
                slideTarget = 4;
                width = 223;
            } else {
                slideTarget = 20;
                width = 192;
            }
            int mode;
            if ((menuCells[offset + 2] & 0x8000) != 0) {
                mode = 2;
            } else if (row == cursorIndex) {
                if (slide < slideTarget) {
                    // The cursor row's offset closes 150/256 of the remaining gap each frame. For
                    // example, 0 to 20 goes 0, 11, 16, 18 and so on.
                    slide += ((slideTarget - slide) * 150) >> 8;
                }
                mode = 1;
            } else {
                if (slide > 0) {
                    // Rows off the cursor slide back 3 pixels per frame. The new offset is stored
                    // per row, so the animation carries across frames.
                    slide -= 3;
                }
                mode = 0;
            }
            drawButton(mode, 0, y, width, slide, false);
            int i = 0;
            // A caller-supplied array is indexed from 0 rather than by the cell's label index.
            if (items == null) {
                i = menuCells[offset + 0];
            }
            if (repeatedCell) {
                // With a repeated cell code, the row number is added so each row shows the next
                // label.
                i += row;
            }
            drawText(labelList[i], 15 + slide, y + 8, 6);
            if ((menuCells[offset + 2] & 0x1) != 0) {
                drawCursorArrow(row, 114, 205, y + 4);
                int code = (menuCells[offset + 2] >> 4) & 0x7F;
                String text;
                if (menuCells[offset + 1] != -1) {
                    // The option label is the base index plus the current setting value. A base of
                    // -1 shows the raw number instead.
                    text = strings[menuCells[offset + 1] + settings[code]];
                } else {
                    text = String.valueOf(settings[code]);
                }
                drawText(text, 165, y + 8, 3);
            }
            rowSlide[row] = (byte) slide;
            y += 15;
        }
        if (menuCount > 12) {
            drawScrollArrows(menuCount, 228, menuTop - 8, y, 4);
        }
    }

    private static final void drawDivider(int y1, int y2, byte flags) {
        g.setColor(15658734);
        g.fillRect(0, y1 - 3, 240, 1);
        g.fillRect(0, y2 + 2, 240, 1);
        g.setColor(13421772);
        g.fillRect(0, y1 - 2, 240, 2);
        g.fillRect(0, y2, 240, 2);
        if ((flags & 1) != 0) {
            g.drawImage(imgDividerCorner, 0, y2 + 3, 36);
        }
        if ((flags & 2) != 0) {
            // Flag bit 2 draws the icon flipped at the top right. Bit 1 draws it at the bottom
            // left.
            g.drawRegion(imgDividerCorner, 0, 0, 13, 16, 3, 227, y1 - 3, 20);
        }
    }

    private static final void drawSlotFrame(int x, int y, int frame, int color) {
        g.setColor(color);
        g.drawRect(x, y, 20, 13);
        g.setClip(x + 1, y + 1, 19, 12);
        g.drawImage(imgEmblemStrip, x + 1, (y + 1) - (frame * 12), 20);
        // The clip is reset to the full 240x320 screen so later drawing is not cut off.
        g.setClip(0, 0, 240, 320);
    }

    private static final void drawSlot(int slot, int y, int kind, boolean useCurrent, boolean showStats) {
        int boxX;
        int textX;
        int lineColor;
        int textMode;
        if ((kind == -1 && slot == 0) || kind == 4) {
            boxX = 18;
            textX = 47;
            lineColor = 13369361;
            textMode = 4;
        } else {
            boxX = 201;
            textX = 193;
            lineColor = 2285055;
            textMode = 8;
        }
        String label;
        int stats;
        if (useCurrent) {
            drawSlotFrame(boxX, y, groupTeams[(cursorIndex * 5) + 1], 7829367);
            label = listNames[(cursorIndex << 1) + 1];
            stats = groupTeams[(cursorIndex * 5) + 3];
        } else {
            g.drawImage(imgSideEmblems[slot], boxX, y, 20);
            label = matchTeamNames[(slot << 1) + 1];
            stats = matchTeams[slot][3];
        }
        drawText(label, textX, y + 8, 2 | textMode);
        if (showStats) {
            // five 4-bit stat values packed into one int, drawn as a closed polygon
            int packed = stats;
            g.setColor(lineColor);
            // Each 4-bit value gives a radius of 19 to 64. layout entries are scaled by >> 6, so a
            // layout value of 64 reaches the full radius. For example, nibble 5 gives radius 34,
            // and layout 64 gives 34 pixels. The start point is vertex 4 (bits 16 to 19), so the
            // last line closes the shape.
            int radius = 19 + (3 * ((packed >> 16) & 0xF));
            int prevX = 120 + ((RADAR_SPOKES[4][1] * radius) >> 6);
            int prevY = 117 + ((RADAR_SPOKES[4][2] * radius) >> 6);
            for (int k = 0; k < 5; k++) {
                int r = 19 + (3 * ((packed >> (k << 2)) & 0xF));
                int px = 120 + ((RADAR_SPOKES[k][1] * r) >> 6);
                int py = 117 + ((RADAR_SPOKES[k][2] * r) >> 6);
                g.drawLine(prevX, prevY, px, py);
                prevX = px;
                prevY = py;
            }
        }
    }

    private static final void drawCounter(int y, int current, int max) {
        drawText("-", 120, y + 8, 3);
        drawText(String.valueOf(current), 113, y + 8, 10);
        drawText(String.valueOf(max), 127, y + 8, 6);
    }

    private static final void drawPanel(int x, int y, int w, int h) {
        g.setColor(4473924);
        g.fillRect(x, y, w, h);
        g.setColor(15658734);
        g.drawRect(x - 2, y - 3, w + 3, h + 5);
        g.setColor(8952200);
        g.drawRect(x - 1, y - 2, w + 1, h + 3);
        g.fillRect(x - 1, y - 1, w + 1, 1);
        g.fillRect(x - 1, y + h, w + 1, 1);
    }

    private static final void drawStatLabels() {
        drawPanel(77, 83, 85, 65);
        g.drawImage(imgRadar, 120, 117, 3);
        for (int i = 0; i < 5; i++) {
            drawText(strings[RADAR_SPOKES[i][0]], 120 + RADAR_SPOKES[i][1] + RADAR_SPOKES[i][3], 117 + RADAR_SPOKES[i][2] + RADAR_SPOKES[i][4], 33);
        }
    }

    // true for the unit in position 0, or a reserve unit (position 11 and up) whose role is 1
    private static final boolean isGoalkeeper(Unit unit) {
        if (unit.id == 0 || (unit.id >= 11 && unit.positionMask == 1)) {
            return true;
        }
        return false;
    }

    private static final void drawRadar(byte[] values, byte[] compare, int mode, boolean keeperStats) {
        int originX;
        int originY;
        if (mode == 1) {
            originX = 120;
            originY = 98;
            drawPanel(77, 64, 85, 65);
            g.drawImage(imgRadar, 120, 98, 3);
        } else {
            originX = 197;
            originY = 130;
            drawPanel(160, 98, 74, 64);
            g.drawImage(imgRadarSmall, 197, 130, 3);
        }
        for (int i = 0; i < 5; i++) {
            int code;
            // With keeperStats, spoke 2 takes label 60 and value index 5 instead of index 2. Each
            // values array therefore needs at least six entries.
            if (i == 2 && keeperStats) {
                code = 60;
            } else {
                code = RADAR_SPOKES[i][0];
            }
            drawText(strings[code], originX + RADAR_SPOKES[i][mode] + RADAR_SPOKES[i][mode + 2], originY + RADAR_SPOKES[i][mode + 1] + RADAR_SPOKES[i][mode + 3], 33);
        }
        byte[] current = values;
        g.setColor(14483473);
        // draws the first value set, then the comparison set (if any) in the highlight colour
        while (true) {
            int radius = 19 + (3 * current[4]);
            int px = originX + ((RADAR_SPOKES[4][mode] * radius) >> 6);
            int py = originY + ((RADAR_SPOKES[4][mode + 1] * radius) >> 6);
            for (int k = 0; k < 5; k++) {
                int v;
                if (k == 2 && keeperStats) {
                    v = current[5];
                } else {
                    v = current[k];
                }
                int r = 19 + (3 * v);
                int nx = originX + ((RADAR_SPOKES[k][mode] * r) >> 6);
                int ny = originY + ((RADAR_SPOKES[k][mode + 1] * r) >> 6);
                g.drawLine(px, py, nx, ny);
                px = nx;
                py = ny;
            }
            // If compare is the same array as values, the shape is drawn once.
            if (current == compare || compare == null) {
                return;
            }
            current = compare;
            g.setColor(highlightColor);
        }
    }

    private static final void drawFormation(int team, int x, int y, int mask, boolean reversed) {
        int[] offsets = formationSpots[team];
        int baseIndex = team << 4;
        // The same 48x28 region is drawn four times with different transforms and anchors around
        // one corner point.
        g.drawRegion(imgPitchQuarter, 0, 0, 48, 28, 0, x + 1, y + 1, 40);
        g.drawRegion(imgPitchQuarter, 0, 0, 48, 28, 2, x, y + 1, 36);
        g.drawRegion(imgPitchQuarter, 0, 0, 48, 28, 1, x + 1, y, 24);
        g.drawRegion(imgPitchQuarter, 0, 0, 48, 28, 3, x, y, 20);
        int ofs = 0;
        // formationSpots[team] holds three ints per item: x offset, y offset and a mask. That is 33
        // ints for 11 items, matched with units[team * 16 + k].
        for (int k = 0; k < 11; k++) {
            int baseX = x - 4;
            int cx;
            if (reversed) {
                cx = baseX - offsets[ofs++];
            } else {
                cx = baseX + offsets[ofs++];
            }
            int cy = y - 4 - offsets[ofs++];
            int frame;
            // Frame 4 replaces the item's own frame for bits set in mask, but only while bit 0x4
            // of frameCounter is clear.
            if ((frameCounter & 4) == 0 && (mask & (1 << k)) != 0) {
                frame = 4;
            } else {
                frame = positionGroup(offsets[ofs]);
            }
            ofs++;
            g.setClip(cx, cy, 9, 9);
            // The clip shows one 9-pixel frame of the strip. The image is shifted left by frame *
            // 9.
            g.drawImage(imgPitchMarkers, cx - (frame * 9), cy, 20);
            if (units[baseIndex + k].unavailable) {
                g.setColor(0);
                g.drawLine(cx, cy, cx + 9, cy + 9);
            }
        }
        g.setClip(0, 0, 240, 320);
    }

    private static final void drawPositionBadge(int mask, int x, int y) {
        g.setColor(3359795);
        g.fillRect(x, y, 26, 14);
        // positionColors has four entries, so the mask's first set bit must be 0 to 3.
        g.setColor(positionColors[positionGroup(mask)]);
        g.fillRect(x, y + 12, 26, 2);
        // Only single-bit masks get their own label. Any other mask falls back to strings[0].
        drawText(strings[1 == mask ? 333
                : 2 == mask ? 330
                : 4 == mask ? 335 : 8 == mask ? 332 : 16 == mask ? 336 : 32 == mask ? 334 : 128 == mask ? 337 : 64 == mask ? 331 : 0], x + 13, y + 7, 3);
    }

    private static final void scrollSelection() {
        // In flags[8], the 0x201 bits move up, 0x8002 move down, and 0x280c toggle the energy
        // view.
        if ((flags[8] & 0x201) != 0) {
            if (--cursorIndex < firstVisibleRow) {
                if (firstVisibleRow > 0) {
                    firstVisibleRow--;
                    visibleRowEnd--;
                } else {
                    // Moving up from the top wraps to the last window of a 16-row list: rows 2 to
                    // 15, with the cursor on 15.
                    visibleRowEnd = 16;
                    firstVisibleRow = 2;
                    cursorIndex = visibleRowEnd - 1;
                }
            }
        } else if ((flags[8] & 0x8002) != 0) {
            if (++cursorIndex >= visibleRowEnd) {
                if (visibleRowEnd < 16) {
                    firstVisibleRow++;
                    visibleRowEnd++;
                } else {
                    // Moving down past row 15 wraps back to window 0 to 13 and row 0.
                    firstVisibleRow = 0;
                    visibleRowEnd = 14;
                    cursorIndex = 0;
                }
            }
        } else if ((flags[8] & 0x280c) != 0) {
            showEnergy = !showEnergy;
        }
    }

    private static final void drawDetailScreen(byte mode) {
        // The cursor is relative to ownSlotBase, and index is the absolute slot.
        int index = cursorIndex + ownSlotBase;
        if ((mode & 4) != 0) {
            drawHeaderBar(30, 18, 42, false);
            drawText(new StringBuffer().append(String.valueOf(statPoints)).append(' ').append(strings[36]).toString(), 208, 39, 10);
        } else {
            drawHeaderBar(30, 18, 35, false);
            drawSlot(playerIndex, 32, 8, false, false);
        }
        g.setColor(15658734);
        g.fillRect(6, 95, 150, 198);
        drawScrollArrows(16, 151, 85, 295, 8);
        if ((mode & 2) != 0 && markedIndex != -1) {
            drawRadar(units[ownSlotBase + markedIndex].attributes, units[index].attributes, 5, isGoalkeeper(units[ownSlotBase + markedIndex]) || isGoalkeeper(units[index]));
        } else {
            drawRadar(units[index].attributes, null, 5, isGoalkeeper(units[index]));
        }
        g.setColor(13421772);
        g.fillRect(177, 225, 40, 66);
        g.setColor(15658734);
        g.drawRect(177, 224, 39, 67);
        int y = 227;
        drawPositionBadge(units[index].positionMask, 184, y);
        // up to three skill icons, empty boxes once the eight skill bits are used up
        int bit = 0;
        int shown = 0;
        // The loop keeps running past bit 7 so that any of the three boxes not filled by set skill
        // bits is drawn empty. It always stops after three boxes.
        while (shown < 3) {
            if (bit >= 8) {
                y += 16;
                g.setColor(7829367);
                g.fillRect(184, y, 26, 14);
                shown++;
            } else {
                int m;
                if ((m = units[index].skill & (1 << bit)) != 0) {
                    y += 16;
                    drawPositionBadge(m, 184, y);
                    shown++;
                }
            }
            bit++;
        }
        int statX;
        int barX;
        int valueX;
        if ((mode & 4) != 0) {
            statX = 7;
            barX = 34;
            valueX = 37;
        } else {
            statX = 24;
            barX = 51;
            valueX = 54;
        }
        int rowY = 96;
        int row = firstVisibleRow;
        while (row < visibleRowEnd) {
            int slotIndex = row + ownSlotBase;
            int rowColor = 7829367;
            if ((row & 1) != 0) {
                rowColor = 4473924;
            }
            int fill;
            if (cursorIndex != row) {
                if ((mode & 2) != 0 && markedIndex == row) {
                    fill = 14483473;
                } else if ((row & 1) != 0) {
                    // Rows 0 to 10 and rows 11 and up use separate colour pairs, alternating by
                    // row.
                    if (row < 11) {
                        fill = 7829367;
                    } else {
                        fill = 6719590;
                    }
                } else if (row < 11) {
                    fill = 13421772;
                } else {
                    fill = 10083720;
                }
            } else {
                fill = highlightColor;
                Unit detail;
                if ((mode & 2) != 0 && (detail = units[index].partner) != null) {
                    g.setColor(15658734);
                    g.fillRect(105, 60, 129, 16);
                    drawPositionBadge(detail.positionMask, 106, 61);
                    if (cursorIndex < 11) {
                        g.setColor(10083720);
                    } else {
                        g.setColor(13421772);
                    }
                    g.fillRect(133, 61, 100, 14);
                    drawText(detail.name, 183, 68, 3);
                }
            }
            g.setColor(rowColor);
            if ((mode & 4) != 0) {
                g.fillRect(139, rowY, 16, 14);
                int total = 0;
                int k = 6;
                // The total sums the six stats, indices 5 down to 0.
                while (k-- > 0) {
                    total += units[slotIndex].attributes[k];
                }
                drawText(String.valueOf(total), 147, rowY + 7, 3);
            } else {
                g.fillRect(7, rowY, 16, 14);
                g.setClip(9, rowY + 1, 12, 12);
                g.drawImage(imgFormIcons, 9 - (units[slotIndex].form * 12), rowY + 1, 20);
                g.setClip(0, 0, 240, 320);
            }
            if (showEnergy) {
                g.setColor(3355443);
                g.fillRect(statX, rowY, 26, 14);
                g.setColor(12303291);
                g.fillRect(statX, rowY + 3, 26, 7);
                // Energy is a fraction of 65536. Below half, a different colour is used. The bar
                // width is (26 * energy) >> 16, so 49152 gives 19 pixels.
                if (units[slotIndex].energy < 32768) {
                    g.setColor(13378082);
                } else {
                    g.setColor(3381555);
                }
                g.fillRect(statX, rowY + 3, (26 * units[slotIndex].energy) >> 16, 7);
                g.setColor(15658734);
                g.drawRect(statX, rowY + 3, 26, 7);
            } else if (row < 11) {
                // Rows below 11 take their icon mask from the third int of each curves entry.
                // Later rows use the unit's role.
                drawPositionBadge(formationSpots[playerIndex][(row * 3) + 2], statX, rowY);
            } else {
                drawPositionBadge(units[slotIndex].positionMask, statX, rowY);
            }
            g.setColor(fill);
            g.fillRect(barX, rowY, 104, 14);
            drawText(units[slotIndex].name, valueX, rowY + 7, 6);
            if ((mode & 1) != 0) {
                // status bits become a marker code: bits 1/2 pick a red or yellow marker, bit 4 a second one
                int code;
                byte flagValue;
                // The tests are ordered, and the first match wins. Bit 0x10 outranks 0x4, which
                // outranks the checks on the low bits.
                if ((flagValue = units[slotIndex].status) == 0) {
                    code = 0;
                } else if ((flagValue & 0x10) != 0) {
                    code = 2;
                } else if ((flagValue & 0x4) != 0) {
                    code = 3;
                } else if ((flagValue & 0x3) == 0) {
                    code = 4;
                } else if ((flagValue & 0x8) != 0) {
                    code = 21;
                } else if ((flagValue & 0x3) == 3) {
                    code = 29;
                } else {
                    code = 5;
                }
                // Odd codes (3, 5, 21, 29) show the first marker only while frameCounter has bit
                // 0x2 or 0x4 set. Code 29 shows its second marker under the same condition. Code
                // 21 always shows its second marker.
                if ((code & 0x6) != 0 && ((code & 0x1) == 0 || (frameCounter & 0x6) != 0)) {
                    if ((code & 0x2) != 0) {
                        g.setColor(16711680);
                    } else {
                        g.setColor(16768256);
                    }
                    // The marker is centred in the 14-pixel row. For example, fontHeight 10 puts
                    // it 2 pixels down.
                    g.fillRect(147, rowY + ((14 - fontHeight) >> 1), 6, fontHeight);
                    g.setColor(0);
                    g.drawRect(147, rowY + ((14 - fontHeight) >> 1), 5, fontHeight - 1);
                }
                if ((code & 0x10) != 0 && ((code & 0x8) == 0 || (frameCounter & 0x6) != 0)) {
                    g.setColor(16768256);
                    g.fillRect(145, rowY + ((14 - fontHeight) >> 1) + 2, 6, fontHeight);
                    g.setColor(0);
                    g.drawRect(145, rowY + ((14 - fontHeight) >> 1) + 2, 5, fontHeight - 1);
                }
            }
            rowY += 14;
            row++;
        }
    }

    private static final void drawSummary() {
        drawHeaderBar(50, 18, 35, true);
        drawSlot(0, 52, -1, false, false);
        drawSlot(1, 52, -1, false, false);
        drawText("-", 120, 60, 3);
        // The scores use the other font and width table. The swap back at the end keeps later text
        // on mainFont.
        setFont(smallFont, smallCharMap);
        drawText(String.valueOf(GameState.score[0]), 110, 60, 10);
        drawText(String.valueOf(GameState.score[1]), 130, 60, 6);
        setFont(mainFont, mainCharMap);
    }

    private static final void drawBanner(String text, int y) {
        g.setColor(7829367);
        g.fillRect(0, y, 240, textBoxHeight);
        drawDivider(y, y + textBoxHeight, (byte) 0);
        // The text is split into lines on '|' and centred in the band of height textBoxHeight.
        drawLines(text, '|', 120, y + (textBoxHeight >> 1), 3, -1);
    }

    private static final int drawRow(int top, int number, int frame, String left, String right, int leftColor, int rightColor) {
        g.setColor(leftColor);
        g.fillRect(0, top, 180, 16);
        g.setColor(rightColor);
        g.fillRect(180, top, 60, 16);
        drawText(new StringBuffer().append(number).append(" .").toString(), 19, top + 8, 10);
        drawSlotFrame(24, top + 1, frame, 0);
        drawText(left, 49, top + 8, 6);
        drawText(right, 210, top + 8, 3);
        // Each row takes 16 pixels plus a 1-pixel divider. The returned top is 17 further down, so
        // 40 becomes 57.
        top += 16;
        g.setColor(2236962);
        g.fillRect(0, top++, 240, 1);
        return top;
    }

    private static final void drawShootoutScore() {
        if (GameState.phase > 3) {
            drawButton(0, 240, 70, 100, 0, true);
            // Only the low byte of score[2] and score[3] is shown. In phase 5, score[4] and
            // score[5] are added on top.
            int homeShootout = 255 & GameState.score[2];
            int awayShootout = 255 & GameState.score[3];
            if (GameState.phase == 5) {
                homeShootout += GameState.score[4];
                awayShootout += GameState.score[5];
            }
            String homeText = String.valueOf(homeShootout);
            String awayText = String.valueOf(awayShootout);
            drawText("-", 168 + 5, 78, 3);
            drawText(homeText, 168, 78, 10);
            drawText(awayText, 168 + 10, 78, 6);
            // The brackets sit just outside the two numbers. Their positions use the measured
            // width of each number around the dash.
            drawText("( ", 168 - stringWidth(homeText), 78, 10);
            drawText(new StringBuffer().append(" ) ").append(strings[327]).toString(), 168 + 10 + stringWidth(awayText), 78, 6);
        }
    }

    private static final void drawFadeIn() {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 240, 320);

        // screenTimer grows by one each frame. Steps 1 to 7 fade, step 8 onward shows the final
        // image, and resources load only on the frame where it equals 9.
        if (++screenTimer < 8) {
            // Fades linearly from white toward splashFadeColor over eight steps. For red at step
            // 4: 255 - ((255 - 156) * 4 >> 3) = 255 - 49 = 206. The target colour itself is never
            // drawn, because step 8 shows the final image instead.
            int fadeR = 255 - ((255 - splashFadeColor[0]) * screenTimer >> 3);
            int fadeG = 255 - ((255 - splashFadeColor[1]) * screenTimer >> 3);
            int fadeB = 255 - ((255 - splashFadeColor[2]) * screenTimer >> 3);

            g.setColor(fadeR, fadeG, fadeB);
            g.fillRect(45, 143, 162, 34);
            g.drawImage(imgSplashFade, 45, 143, 20);
        } else {
            g.drawImage(imgSplashLogo, 45, 143, 20);

            if (screenTimer == 9) {
                openResource("/0");
                // Each read starts where the previous one ended: 5581 + 58 = 5639, 5639 + 232 =
                // 5871, and so on up to 9133 + 180 = 9313.
                buildCharMap(smallCharMap, 5581, 58);

                smallFont = new FontSet(1, readBytes(5639, 232), null);

                smallFont.images[0] = readImage(5871, 1317);
                smallFont.glyphData[0] = readBytes(7188, 220);

                smallFont.prepare(0);
                buildCharMap(menuCharMap, 7408, 45);

                menuFont = new FontSet(1, readBytes(7453, 180), null);

                menuFont.images[0] = readImage(7633, 1500);
                menuFont.glyphData[0] = readBytes(9133, 180);

                menuFont.prepare(0);
                SoundManager.load();

                imgStartScreen = readImage(30086, 38987);
                releaseData();

                // This depends on smallFont having been prepared above. A glyph height of 20
                // gives titleY 24 and compactTitleY 18.
                titleY = 14 + (smallFont.glyphHeight(0, 0) >> 1);
                compactTitleY = 8 + (smallFont.glyphHeight(0, 0) >> 1);

                openResource("/j");

                // These reads are also back to back: 0 + 109 = 109, 109 + 174 = 283, up to 1396 +
                // 189 = 1585.
                imgScrollArrow = readImage(0, 109);
                imgOptionArrows = readImage(109, 174);
                imgSoftKeyPlate = readImage(283, 163);
                imgButtonLeftSelected = readImage(446, 124);
                imgButtonRightSelected = readImage(570, 145);
                imgButtonLeft = readImage(715, 106);
                imgButtonRight = readImage(821, 121);
                imgButtonLeftLocked = readImage(942, 102);
                imgButtonRightLocked = readImage(1044, 120);
                imgHeaderCap = readImage(1164, 101);
                imgWaitIcon = readImage(1265, 131);
                GameState.menuIcon = readImage(1396, 189);

                releaseData();
            }

            // Both conditions must hold, so the labels and images loaded on step 9 exist before
            // any menu is shown, even if the deadline has already passed.
            if (pauseTime >= splashEndTime && screenTimer >= 9) {
                if (setupDone == 1) {
                    // The resource name is a single character; settings[4] = 0 gives '1'.
                    strings = loadStrings((char) (49 + settings[4]), 456);
                    setNextState(1);
                } else {
                    setNextState(0);
                }
            }
        }
    }

    private static final void drawLanguageMenu() {
        leftSoftKeyTextId = 38 + cursorIndex;

        handleSoftKeys();
        handleMenuInput(false);
        drawBackground(0xFFFFFF, 0xBBBBBB);
        drawPromptBox(32 + cursorIndex);
        drawList(null);
        drawSoftKeys();
    }

    private static final void drawConfirm() {
        handleSoftKeys();
        handleMenuInput(true);
        drawBackground(0xFFFFFF, 0xBBBBBB);
        drawPromptBox(92);
        drawLines(strings[91], '|', 120, 190, 17, 0xFFFFFFFF);
        drawList(null);
        drawSoftKeys();
    }

    private static final void drawRetryMenu() {
        handleSoftKeys();
        handleMenuInput(true);
        drawBackground(0xFFFFFF, 0xBBBBBB);
        drawPromptBox(367);
        drawList(null);
        drawSoftKeys();
    }

    private static final void drawPressKeyScreen() {
        drawBackground(0x000000, 0x667788);
        g.drawImage(imgStartScreen, 0, 0, 20);

        if (isAs) {
            drawText(strings[150], 10, 10, 20);
        }

        // Blinks the text: it is shown for 9 of every 18 frames.
        if (frameCounter % 18 < 9) {
            drawText(strings[344], 120, 234, 3);
        }

        if (flags[8] != 0) {
            setNextState(5);
        }
    }

    private static final void drawUpgradePrompt() {
        handleSoftKeys();

        if (demoUrl != null && softKeyAction == 0 && menuItems[cursorIndex] == 0) {
            try {
                // Any failure is ignored, and the state still moves to 65.
                appMidlet.platformRequest(demoUrl);
            } catch (Throwable t) {
                // platformRequest unavailable
            }

            setNextState(65);
        } else {
            if (upSell && upSellUrl != null && softKeyAction == 0 && menuItems[cursorIndex] == 9) {
                try {
                    appMidlet.platformRequest(upSellUrl);
                } catch (Throwable t) {
                    // platformRequest unavailable
                }

                setNextState(65);
            } else {
                handleMenuInput(true);
            }
        }

        drawBackground(0x000000, 0x667788);
        drawTitleBox(281, titleY);

        drawTitle();
        drawList(null);
        drawSoftKeys();
    }

    private static final void initLevelSelect() {
        resetSession();

        setCellIfFlag(25, (byte) 1, 27);
        setCellIfFlag(26, (byte) 2, 27);
        setCellIfFlag(27, (byte) 4, 27);
        setCellIfFlag(97, (byte) 32, 83);

        menuItems = menuLayouts[7];
        layoutList(90);

        // hint text for the focused entry
        if (cursorIndex < menuCount &&
            (menuItems[cursorIndex] == 97 ||
             menuItems[cursorIndex] == 115)) {
            if (menuItems[cursorIndex] == 97) {
                // helpPages[24] is 233 and helpPages[26] is 235, so code 97 shows strings[233] and
                // code 115 shows strings[235].
                messageText = strings[helpPages[24]];
            } else {
                messageText = strings[helpPages[26]];
            }
            // Adds ten pixels of padding around the text, which is centred at 215 + textBoxHeight
            // / 2.
            textBoxHeight = textHeight(messageText) + 10;
        } else {
            messageText = null;
        }

        rightSoftKeyTextId = 4;
    }

    private static final void drawHintScreen() {
        handleSoftKeys();
        handleMenuInput(true);

        // 33283 is 0x8203, covering bits 0, 1, 9 and 15. If none of these is set, or focus is past
        // the list, the previous hint and height are kept.
        if ((flags[8] & 33283) != 0 && cursorIndex < menuCount) {
            if (menuItems[cursorIndex] == 97) {
                messageText = strings[helpPages[24]];
                textBoxHeight = textHeight(messageText) + 10;
            } else {
                if (menuItems[cursorIndex] == 115) {
                    messageText = strings[helpPages[26]];
                    textBoxHeight = textHeight(messageText) + 10;
                } else {
                    messageText = null;
                }
            }
        }
        drawBackground(0x000000, 0x667788);
        drawTitleBox(364, titleY);

        drawTitle();
        drawList(null);

        if (messageText != null) {
            g.setColor(7829367);
            g.fillRect(0, 215, 240, textBoxHeight);
            drawDivider(215, 215 + textBoxHeight, (byte) 0);

            drawLines(messageText, '|', 120, 215 + (textBoxHeight >> 1), 3, 0xFFFFFFFF);
        }

        drawSoftKeys();
    }

    private static final void startLevel() {
        // -1 falls through to the default case. The first frame only draws the empty bar, and the
        // next frame runs step 0.
        loadStep = -1;

        // Removes only one entry when ten or more are stored.
        if (SoundManager.count() >= 10) {
            SoundManager.removeOldest();
        }

        stateStack = 0;
        pushState(63);

        if (screenMode == 4) {
            pushState(70);
        }

        if (1 == screenMode) {
            // With the initial settings ([2] = 0, [0] = 1), this joins strings[113] and
            // strings[114], then strings[152] and strings[287]. The '|' makes drawLines put the two
            // parts on separate lines.
            messageText = new StringBuffer().append(strings[113]).append(' ').append(strings[114 + settings[2]]).append('|').append(strings[152]).append(' ').append(strings[286 + settings[0]]).toString();
        } else {
            messageText = null;
        }

        // 0x3e13 tests bits 0, 1, 4 and 9 to 13 of screenMode. The difficulty < 3 limit applies
        // only when isAs is false. The old mode is saved in prevKey before screenMode
        // becomes 32.
        if (demoType != 2 && (isAs || (screenMode & 0x3e13) != 0 && volume < 3)) {
            prevKey = screenMode;
            screenMode = 32;
            volume++;
            saveConfig();
        }

        imgMenuBackground = null;
    }

    private static final void runLoadStep() {
        drawBackground(0x000000, 0x667788);

        switch (loadStep) {
            case 0:
                if (units == null) {
                    kitChoices[0] = 0;
                    kitChoices[1] = 1;

                    if (pickedTeams[0] == -1) {
                        openResource("/m");
                        loadDataBuffer(1514, 919);

                        int groupIndex = MathUtil.nextInt(0, 2) == 0
                                   ? 0
                                   : 6;
                        int groupOffset = groupOffsets[groupIndex];
                        int first = MathUtil.nextInt(0, dataBuffer[groupOffset] & 255);

                        int firstOffset = readOffset(groupOffset, first);
                        int entryCount = dataBuffer[groupOffset] & 255;

                        int second;
                        // entryCount must allow at least two distinct results from
                        // MathUtil.random, otherwise this loop never ends.
                        while ((second = MathUtil.nextInt(0, entryCount)) == first) {
                        }

                        int secondOffset = readOffset(groupOffset, second);

                        releaseData();

                        openResource("/o");
                        loadDataBuffer(0, 23252);

                        closeStream();
                        readTeam(0, firstOffset);
                        readTeam(1, secondOffset);

                        // This is the same layout the team blocks use later: one leading byte,
                        // then two 33-byte blocks. So altStart is block 1 of the second entry.
                        int firstStart = firstOffset + 1;
                        int secondStart = secondOffset + 1;
                        int altStart = secondStart + 33;
                        int diffFirst = 0;
                        int diffAlt = 0;

                        for (int index = 0; 33 != index; index++) {
                            int value = dataBuffer[firstStart + index] & 255;
                            diffFirst += MathUtil.abs(value - (dataBuffer[secondStart + index] & 255));
                            diffAlt += MathUtil.abs(value - (dataBuffer[altStart + index] & 255));
                        }

                        // avoid giving the second side colours too close to the first
                        if (diffAlt < 2112 && diffAlt < diffFirst) {
                            // 2112 is 33 * 64, an average difference below 64 per byte. The second
                            // side keeps block 1 unless that block is both this close to the first
                            // side and closer than block 0.
                            kitChoices[1] = 0;
                        }

                        releaseData();
                        buildThumbnail(0);

                        settings[16] = MathUtil.nextInt(0, settings[17]);

                        int roll;

                        if ((roll = MathUtil.nextInt(0, 10)) <= 4) {
                            settings[12] = 0;
                        } else {
                            if (roll <= 7) {
                                settings[12] = 1;
                            } else {
                                settings[12] = 2;
                            }
                        }
                    }

                    buildThumbnail(1);
                    initTables();
                }
                break;
            case 1:
                imgDividerCorner = null;
                imgRadar = null;
                imgEmblemStrip = null;
                imgLock = null;
                imgTextBand = null;
                imgModePictures = null;
                imgGroupPictures = null;
                imgTrophy = null;

                imgKitPlayers = null;
                menuItems = null;
                groupTeams = null;
                listNames = null;
                creditNames = null;
                infoTexts = null;

                releasePanels();
                break;
            case 2:
                GameState.initTables();
                break;
            case 3:
                GameState.initLayout();
                break;
            case 4:
                GameState.initLineups(false);
                break;
            case 5:
                GameState.initBoard();
                break;
            case 6:
                GameState.initScores();
                break;
            case 7:
                GameState.initSounds();
                break;
            case 8:
                GameState.initEffects();
                break;
            case 9:
                GameState.initHud();
                break;
            case 10:
                Effects.init();
                break;
            case 11:
                // The resource opened here stays open through steps 12 and 13 and is closed only
                // at the end of step 13, so these steps must keep this order.
                openResource("/v");
                GameState.loadVisuals();
                break;
            case 12:
                GameState.largeSprites = new Image[3];
                // Reads run back to back: 1622 + 5610 = 7232 for the 12-byte buffer, then 7244 +
                // 2940 = 10184, and so on up to 19770, where step 13 continues.
                GameState.largeSprites[2] = readImage(1622, 5610);
                loadCodeBuffer(7232, 12);
                // The 12 bytes are split into two halves of 6, one per image. The small sprites
                // below split 6 bytes into halves of 3.
                GameState.largeSprites[1] = copyImage(44, 0, 6);
                GameState.largeSprites[0] = copyImage(44, 6, 6);
                GameState.largeSpriteData = readBytes(7244, 2940);
                GameState.smallSprites = new Image[3];
                GameState.smallSprites[2] = readImage(10184, 123);
                loadCodeBuffer(10307, 6);
                GameState.smallSprites[1] = copyImage(44, 0, 3);
                GameState.smallSprites[0] = copyImage(44, 3, 3);
                GameState.smallSpriteData = readBytes(10313, 48);
                GameState.teamSprites = new Image[3];
                GameState.teamSpriteData = new byte[3][];
                GameState.teamSprites[2] = readImage(10361, 8285);
                GameState.teamSpriteData[2] = readBytes(18646, 1124);
                break;
            case 13: {
                // Shift binds tighter than &, so this takes the 3-bit field at bit 0 or bit 4, as
                // chosen by the side's kitChoices entry. Each field value selects a 6-byte entry
                // holding two RGB colours; for example, 3 gives bytes 18 to 23 of the 48 loaded
                // below.
                int firstColor = (matchTeams[0][4] >> (kitChoices[0] << 2) & 7) * 6;
                int secondColor = (matchTeams[1][4] >> (kitChoices[1] << 2) & 7) * 6;

                if (secondColor == firstColor) {
                    // Subtraction binds tighter than shift, so this reads the other field at (1 -
                    // kitChoices[1]) * 4. It is used when both sides would otherwise get the same
                    // colours.
                    secondColor = (matchTeams[1][4] >> (1 - kitChoices[1] << 2) & 7) * 6;
                }

                loadCodeBuffer(19770, 48);
                GameState.teamColors[0] = (codeBuffer[firstColor] & 0xFF) << 16 | (codeBuffer[firstColor + 1] & 0xFF) << 8 | codeBuffer[firstColor + 2] & 0xFF;
                GameState.teamColors[1] = (codeBuffer[firstColor + 3] & 0xFF) << 16 | (codeBuffer[firstColor + 4] & 0xFF) << 8 | codeBuffer[firstColor + 5] & 0xFF;
                GameState.teamColors[2] = (codeBuffer[secondColor] & 0xFF) << 16 | (codeBuffer[secondColor + 1] & 0xFF) << 8 | codeBuffer[secondColor + 2] & 0xFF;
                GameState.teamColors[3] = (codeBuffer[secondColor + 3] & 0xFF) << 16 | (codeBuffer[secondColor + 4] & 0xFF) << 8 | codeBuffer[secondColor + 5] & 0xFF;
                releaseData();
                break;
            }
            case 14: {
                openResource("/n");
                bgImage = readImage(21117, 28043);

                GameState.initBackground();
                releaseData();

                openResource("/o");

                byte[] teamData = new byte[66];
                // Each entry is one leading byte followed by 33-byte blocks, and kitChoices 0 or
                // 1 selects the block. For example, an entry at 500 with kitChoices 1 gives 500 +
                // 1 + 33 = 534.
                int firstOffset = matchTeams[0][0] + 1 + kitChoices[0] * 33;
                int secondOffset = matchTeams[1][0] + 1 + kitChoices[1] * 33;

                // the resource is read forward, so the lower offset is read first
                if (matchTeams[0][0] == matchTeams[1][0]) {
                    if (firstOffset >= secondOffset) {
                        System.arraycopy(readBytes(secondOffset, 33), 0, teamData, 33, 33);

                        // Both sides use the same block, so it is read once and copied into the
                        // first half.
                        if (firstOffset == secondOffset) {
                            System.arraycopy(teamData, 33, teamData, 0, 33);
                        } else {
                            System.arraycopy(readBytes(firstOffset, 33), 0, teamData, 0, 33);
                        }
                    } else {
                        System.arraycopy(readBytes(firstOffset, 33), 0, teamData, 0, 33);
                        System.arraycopy(readBytes(secondOffset, 33), 0, teamData, 33, 33);
                    }

                    // Offset + 67 skips the leading byte and both 33-byte blocks (1 + 33 + 33).
                    // That puts this read after both block reads from the same entry.
                    loadCodeBuffer(matchTeams[0][0] + 67, 45);
                } else {
                    if (matchTeams[0][0] > matchTeams[1][0]) {
                        System.arraycopy(readBytes(secondOffset, 33), 0, teamData, 33, 33);
                        System.arraycopy(readBytes(firstOffset, 33), 0, teamData, 0, 33);
                        loadCodeBuffer(matchTeams[0][0] + 67, 45);
                    } else {
                        // When the first entry lies lower, its trailing 45 bytes are read before
                        // the second entry's block, so the offsets stay ascending.
                        System.arraycopy(readBytes(firstOffset, 33), 0, teamData, 0, 33);
                        loadCodeBuffer(matchTeams[0][0] + 67, 45);
                        System.arraycopy(readBytes(secondOffset, 33), 0, teamData, 33, 33);
                    }
                }

                closeStream();

                openResource("/q");

                // Takes the first 9 bytes of each side's 33-byte block and stores them at 0 to 8
                // and 9 to 17.
                System.arraycopy(teamData, 0, Menu.kitColors, 0, 9);
                System.arraycopy(teamData, 33, Menu.kitColors, 9, 9);
                // Bits 20 and 21 of matchTeams[0][3] give a range index from 0 to 3.
                int rangeIndex = matchTeams[0][3] >> 20 & 3;

                loadDataBuffer(GameState.resourceRanges[rangeIndex][0], GameState.resourceRanges[rangeIndex][1]);

                // The 45 bytes loaded from the first entry's offset + 67 are still in codeBuffer
                // here. They land in dataBuffer[44..88], so 44 + 45 = 89 bytes feed
                // createImage(89). This copy must come before codeBuffer is replaced with
                // teamData.
                System.arraycopy(codeBuffer, 0, dataBuffer, 44, 45);

                GameState.fieldImage = createImageWithCrc(89);
                // From here on, codeBuffer holds the two 33-byte team blocks. The two
                // createImage(47, ...) calls read them at offsets 0 and 33.
                codeBuffer = teamData;

                // 4015 + 12038 = 16053, which is where the sprite data read below starts.
                loadDataBuffer(4015, 12038);

                GameState.teamSprites[0] = copyImage(47, 0, 33);
                GameState.teamSprites[1] = copyImage(47, 33, 33);
                GameState.teamSpriteData[0] = readBytes(16053, 1464);
                // Both teams share one array; it is not copied.
                GameState.teamSpriteData[1] = GameState.teamSpriteData[0];
                releaseData();
                break;
            }
            case 15: {
                openResource("/v");

                // Players are loaded from 21 down to 0, so GameState.players needs at least 22
                // entries.
                int index = 22;

                do {
                    index--;
                    GameState.players[index].load(index);
                } while (0 != index);

                releaseData();
                break;
            }
            case 16:
                new Menu();
                break;
            case 17:
                GameState.initPlayers();
                break;
            case 18:
                GameState.initRound();
                break;
            case 19:
                GameState.initTimers();
                break;
            case 20:
                GameState.initCamera();
                break;
            case 21:
                GameState.startKickOff(0);
                break;
            case 22:
                GameState.initInput();
                break;
            case 23:
                GameState.startRound();
                break;
            case 24:
                setNextState(-1);
                break;
            default:
                break;
        }

        loadStep++;

        drawText(strings[279], 120, 154, 33);
        drawPanel(31, 166, 177, loadBarPanelHeight);

        int barY = 167;
        // loadStep has already been incremented. After the last step the bar is 25 * 7 = 175
        // pixels, two less than the 177 passed to drawPanel.
        int barWidth = loadStep * 7;

        for (int index = 0; index < loadBarColors.length; index++) {
            g.setColor(loadBarColors[index]);
            // Each colour fills one pixel row, covering rows 167 to 172.
            g.fillRect(32, barY++, barWidth, 1);
        }

        if (null != messageText) {
            drawLines(messageText, '|', 120, loadTextY, 17, 0xFFFFFFFF);
        }
    }

    private static final void initPause() {
        if (screenMode > 256) {
            menuItems = menuLayouts[10];
        } else {
            if (screenMode == 4) {
                menuItems = menuLayouts[15];
            } else {
                menuItems = menuLayouts[9];
            }

            openResource("/k");
            imgStars = readImage(0, 3617);
            releaseData();
        }

        layoutList(90);

        if (Device.getStatus() == 6) {
            rightSoftKeyTextId = 0;
        } else {
            rightSoftKeyTextId = 4;
        }

        leftSoftKeyTextId = 317;
    }

    private static final void drawResultScreen() {
        handleSoftKeys();

        if (softKeyAction == 0) {
            // 7680 is 0x1E00, which covers bits 9 to 12.
            if ((screenMode & 7680) != 0) {
                setNextState(29);
            } else {
                setNextState(41);
            }
        } else {
            handleMenuInput(false);
        }

        drawBackground(0x000000, 0x667788);
        drawTitleBox(169, titleY);

        drawTitle();

        if ((screenMode & 7680) == 0) {
            // The box starts 6 pixels below the items at 15 pixels per item; for example, four
            // items give menuTop + 66.
            int boxTop = menuTop + menuCount * 15 + 6;

            g.setColor(7829367);
            g.fillRect(0, boxTop, 240, 48);
            drawDivider(boxTop, boxTop + 48, (byte) 3);
            g.setClip(84, boxTop + 3, 71, 42);
            // The 71 by 42 clip shows one 42-pixel frame of the strip. settings[16] = 2 shifts the
            // image up by 84 pixels.
            g.drawImage(imgStars, 84, boxTop + 3 - settings[16] * 42, 20);
            // Restores the full 240 by 320 clip so later drawing is not cut off.
            g.setClip(0, 0, 240, 320);
        }

        drawList(null);
        drawSoftKeys();
    }

    private static final void drawLinkMenu() {
        handleSoftKeys();
        handleMenuInput(true);
        drawBackground(0x000000, 0x667788);
        drawTitleBox(160, titleY);
        drawList(null);
        drawSoftKeys();
    }

    private static final void checkLicense() {
        if (!linkOpen) {
            String appInfo;

            if (!isAs) {
                appInfo = "YOUR_APP_ID";
            } else {
                if (demoType == 1) {
                    appInfo = "YOUR_APP_ID".substring(1);
                } else {
                    appInfo = "YOUR_APP_ID".substring(2);
                }
            }

            // Cell code 86 passes 0, 87 passes 1, and any other code passes 2.
            if (menuItems[cursorIndex] == 86) {
                // linkOpen is set when Device.start returns false. While it stays set, no new
                // start is made.
                linkOpen = !Device.start(appInfo, 0, false);
            } else if (menuItems[cursorIndex] == 87) {
                linkOpen = !Device.start(appInfo, 1, false);
            } else {
                linkOpen = !Device.start(appInfo, 2, false);
            }
        }

        leftSoftKeyTextId = -1;
    }

    private static final void drawLinkStatus() {
        drawBackground(0x000000, 0x667788);
        drawSprite(0, 160, 6);
        drawTitleBox(160, titleY);

        int linkStatus = -1;

        if (linkOpen) {
            linkStatus = Device.getStatus();
        }

        if (linkStatus == 7) {
            setNextState(69);
            return;
        }

        // Status 7 was handled above, so this branch takes 6 and anything 8 or higher. Only 8
        // starts as player 1.
        if (linkStatus >= 6) {
            if (linkStatus == 8) {
                playerIndex = 1;
                opponentSide = 0;
                setNextState(41);
            } else {
                playerIndex = 0;
                opponentSide = 1;
                setNextState(27);
            }

            resetStateStack();
            return;
        }

        // Statuses of 0 or below, including -1, get rightSoftKeyTextId 4; statuses 1 to 5 get 0.
        if (linkStatus <= 0) {
            rightSoftKeyTextId = 4;
        } else {
            rightSoftKeyTextId = 0;
            drawSpinner();
        }

        handleSoftKeys();

        // linkStatus stays -1 unless linkOpen is set, which picks strings[7]. Statuses 1 to 5 pick
        // strings[9] to strings[13].
        drawText(strings[linkStatus + 8], 120, 160, 3);
        drawSoftKeys();

        if (softKeyAction == 1) {
            Device.closeNetwork();
            linkOpen = false;
            setNextState(-1);
        }
    }

    private static final void drawWaitScreen() {
        handleSoftKeys();

        if (softKeyAction != -1) {
            // Device.confirm runs only when softKeyAction is not 1. Any input ends this screen.
            if (softKeyAction == 1 || Device.confirm(cursorIndex)) {
                Device.closeNetwork();
                linkOpen = false;
                popState();
            }

            setNextState(-1);
        }

        drawBackground(0x000000, 0x667788);

        if (menuTexts == null || menuTexts.length == 0) {
            drawSprite(0, 160, 6);
            drawText(strings[6], 120, 160, 3);
        } else {
            if (softKeyAction == -1) {
                handleMenuInput(true);
            }

            drawList(menuTexts);
        }

        drawTitleBox(160, titleY);
        drawSoftKeys();
    }

    private static final void sendCheckCode() {
        GameState.checkPending = true;
        stateTimer = frameCounter;
        // record: status byte followed by the check code, low byte first
        byte[] record = new byte[5];
        record[0] = (byte) Device.getStatus();
        // For example, stateTimer 0x01020304 gives bytes 04 03 02 01. drawCodeCheck joins them
        // back in the same order.
        record[1] = (byte) stateTimer;
        record[2] = (byte) (stateTimer >> 8);
        record[3] = (byte) (stateTimer >> 16);
        record[4] = (byte) (stateTimer >> 24);

        if (Device.send(record)) {
            Device.closeNetwork();
            linkOpen = false;
        }
    }

    private static final void drawCodeCheck() {
        drawBackground(0x000000, 0x667788);

        int messageIndex;
        boolean matches = false;

        if (Device.getStatus() < 6) {
            messageIndex = 305;
            rightSoftKeyTextId = -1;
            leftSoftKeyTextId = 317;
        } else {
            drawSpinner();
            messageIndex = 309;

            if (Device.hasData()) {
                byte[] record = new byte[5];

                // A true result from Device.read resets the device and skips the comparison.
                if (Device.receive(record)) {
                    Device.closeNetwork();
                    linkOpen = false;
                } else {
                    if (record[0] == Device.getStatus()) {
                        // Reverses the byte order written by sendCheckCode.
                        int storedCode = record[1] & 255 | (record[2] & 255) << 8 | (record[3] & 255) << 16 | (record[4] & 255) << 24;

                        if (stateTimer == storedCode) {
                            matches = true;
                        }
                    } else {
                        // On a status mismatch, the record just read is written back.
                        if (Device.send(record)) {
                            Device.closeNetwork();
                            linkOpen = false;
                        }
                    }
                }
            }

            if (matches) {
                rightSoftKeyTextId = -1;
                setNextState(-1);
            } else {
                if (previousState == 70 || previousState == 7) {
                    rightSoftKeyTextId = 0;
                } else {
                    rightSoftKeyTextId = 4;
                }
            }

            leftSoftKeyTextId = -1;
        }

        handleSoftKeys();
        drawLines(strings[messageIndex], '|', 120, 160, 3, 0xFFFFFFFF);

        drawSoftKeys();

        // Only a cancel while rightSoftKeyTextId is 4 resumes previousState. Otherwise a cancel or
        // select restarts the level and goes to state 5.
        if (softKeyAction == 1 && rightSoftKeyTextId == 4) {
            GameState.backToModeMenu = 64 == previousState;
            setNextState(previousState);
        } else {
            if (softKeyAction == 1 || softKeyAction == 0) {
                resetMenu(true);
                setNextState(5);
            }
        }
    }

    private static final void drawSettings() {
        handleSoftKeys();
        handleMenuInput(true);
        drawBackground(0x000000, 0x667788);
        drawTitleBox(66, titleY);
        drawList(null);
        drawSoftKeys();
    }

    // Sets up the information screen shown before a competition starts
    private static final void initInfoScreen() {
        menuItems = menuLayouts[36];
        if (screenMode == 64) {
            titleTextId = 25;
            setCellValue(29, 49);
            setCellLevel(29, 41);
            setCellLevel(30, 7);
            byte[] data;
            // Byte 0 is a zero-based index shown plus one. Bytes 2 and 3 are a big-endian 16-bit
            // total, so 0x01, 0x2C give 300.
            savedPeriod = (data = loadRecord("fkcp"))[0] & 0xff;
            savedLevel = data[1] & 0xff;
            savedChallengeTotal = ((data[2] & 0xff) << 8) + (data[3] & 0xff);
            messageText = new StringBuffer().append(strings[23]).append(' ').append(savedPeriod + 1).append(" - ")
                    .append(strings[44]).append(' ').append(savedLevel).append('|').append(strings[40]).append(' ')
                    .append(savedChallengeTotal).append(" - ").append(strings[27]).append(' ')
                    .append(strings[28 + (data[8] & 0xff)]).toString();
        } else if (screenMode == 8192) {
            titleTextId = 166;
            setCellValue(29, 314);
            setCellLevel(29, 83);
            setCellLevel(30, 83);
            messageText = null;
        } else {
            clearCompetition();
            selectModeTitle();
            competitionId = -1;
            byte[] data;
            if (screenMode == 1024) {
                data = loadRecord("cup");
            } else if (screenMode == 512) {
                data = loadRecord("lg");
            } else if (screenMode == 2048) {
                data = loadRecord("sc");
            } else {
                data = loadRecord("uefa");
            }
            // high nibble: competition type, low nibble: region label
            byte type = (byte) ((data[0] & 0xf0) >> 4);
            // region picks labels from 114 up; data[0] of 0x35 gives type 3 and strings[119].
            int region = data[0] & 0xf;
            currentRound = data[1] & 0xff;
            stageFlags = data[2];
            String roundText = new StringBuffer().append(strings[108]).append(' ').append(String.valueOf(currentRound + 1))
                    .toString();
            switch (type) {
                case 1:
                    if (screenMode == 512) {
                        messageText = new StringBuffer().append(strings[64]).append(" - ").append(roundText).toString();
                        break;
                    }
                    messageText = new StringBuffer().append(strings[377]).append(" - ").append(roundText).toString();
                    break;
                case 2:
                    messageText = new StringBuffer().append(strings[104]).append('|')
                            .append(describeStatus(16 >> currentRound - 3 + 1, 3, roundText)).toString();
                    break;
                case 3:
                    messageText = new StringBuffer().append(strings[103]).append('|')
                            .append(describeStatus(8 >> currentRound - 3 + 1, 3, roundText)).toString();
                    break;
                case 4:
                    messageText = new StringBuffer().append(strings[447]).append('|')
                            .append(describeStatus(16 >> currentRound - 6 + 1, 6, roundText)).toString();
                    break;
                case 5:
                    messageText = new StringBuffer().append(strings[448]).append('|')
                            .append(describeStatus(32 >> currentRound - 6 + 1, 6, roundText)).toString();
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                    if (screenMode == 1024) {
                        // Types 6 to 9 map to labels 98 to 101.
                        messageText = new StringBuffer().append(strings[98 + (type - 6)]).append('|')
                                .append(describeStatus(16 >> currentRound + 1, 0, roundText)).toString();
                        break;
                    }
                    messageText = new StringBuffer().append(strings[64]).append(" - ").append(roundText).toString();
                    break;
                default:
                    if (screenMode == 512) {
                        messageText = new StringBuffer().append(strings[268]).append(" - ").append(roundText).toString();
                        break;
                    }
                    messageText = new StringBuffer().append(strings[379]).append(" - ").append(roundText).toString();
                    break;
            }
            messageText = new StringBuffer().append(messageText).append('|').append(strings[113]).append(' ')
                    .append(strings[region + 114]).toString();
            if (screenMode == 4096) {
                imgMenuBackground = null;
                loadBackground();
            }
            // Mask 0x1400 matches both 1024 and 4096.
            if ((screenMode & 0x1400) != 0) {
                if (screenMode == 1024) {
                    setCellValue(29, 313);
                } else {
                    setCellValue(29, 316);
                }
                if ((stageFlags & 1) != 0) {
                    setCellLevel(30, 38);
                } else if ((stageFlags & 0x10) != 0) {
                    setCellLevel(30, 31);
                } else {
                    setCellLevel(30, 36);
                }
            } else if (screenMode == 2048 && currentRound == 15) {
                setCellValue(29, 315);
                setCellLevel(30, 55);
            } else {
                setCellValue(29, 315);
                setCellLevel(30, 37);
            }
            setCellLevel(29, 27);
            // Clears matchTeams for both players.
            matchTeams[0] = null;
            matchTeams[1] = null;
        }
        layoutList(90);
        cursorIndex = 1;
        leftSoftKeyTextId = 317;
        rightSoftKeyTextId = 4;
    }

    private static final void drawRoundTitle() {
        handleSoftKeys();
        handleMenuInput(true);
        drawBackground(0, 0x667788);
        drawTitleBox(titleTextId, titleY);
        String sub = null;
        // Only the row whose cell code is 30 shows the competition text; the others show a fixed
        // label.
        if (menuItems[cursorIndex] == 30) {
            sub = messageText;
        } else if (screenMode == 64) {
            sub = strings[46];
        } else {
            sub = strings[312];
        }
        if (sub != null) {
            // The grey band starts at y 170 with 5 px above the text and 5 below it, and the
            // dividers sit on its top and bottom edges.
            textBoxHeight = textHeight(sub) + 10;
            g.setColor(0xCCCCCC);
            g.fillRect(0, 170, 240, textBoxHeight);
            drawLines(sub, '|', 120, 175, 17, 0xFFFFFFFF);
            drawDivider(167);
            drawDivider(170 + textBoxHeight);
        }
        drawList(null);
        drawSoftKeys();
    }

    private static final void resetToMenu() {
        // This check must run before competitionId is set to -1 below, since it reads the old
        // value.
        if (4 == competitionId) {
            SoundManager.stopSound();
        }
        currentRound = 0;
        if (screenMode == 4096) {
            imgMenuBackground = null;
        }
        competitionId = -1;
        loadBackground();
        selectModeTitle();
        pickedGroups[playerIndex] = -1;
        switch (screenMode) {
            case 512: // 0x200
                menuItems = menuLayouts[38];
                break;

            case 1024: // 0x400
                menuItems = menuLayouts[37];
                break;

            case 2048: // 0x800
                menuItems = menuLayouts[39];
                break;

            case 4096: // 0x1000
                menuItems = menuLayouts[40];
                // Starting the picture at width 0, with shownModePicture set to cursorIndex below,
                // makes it grow on entry instead of shrinking.
                stateTimer = 0;
                break;
        }
        layoutList(90);
        shownModePicture = cursorIndex;
        rightSoftKeyTextId = 4;
    }

    private static final void drawStageAnimation() {
        handleSoftKeys();
        handleMenuInput(true);
        drawBackground(0, 0x667788);
        drawTitleBox(titleTextId, titleY);
        if (screenMode == 4096) {
            // grow the picture while the selection stays, shrink it when it changes
            if (menuItems[cursorIndex] == menuItems[shownModePicture]) {
                // stateTimer is the picture's width in pixels. It grows by 10 per frame while the
                // selection is unchanged and stops at 94 or more, peaking at 100.
                if (stateTimer < 94) {
                    stateTimer += 10;
                }
            } else if (stateTimer > 0) {
                // After a change it shrinks by 20 per frame and may drop below 0; the > 0 tests
                // treat that as hidden.
                stateTimer -= 20;
            } else {
                // shownModePicture follows the selection only once the old picture is gone, so the
                // new picture then grows from nothing.
                shownModePicture = cursorIndex;
            }
            if (stateTimer >= 94) {
                // Pictures are 94 by 94 and stacked vertically in imgModePictures, one per stage index,
                // so row shownModePicture * 94 is the top of this one. Anchor 33 is BOTTOM|HCENTER at
                // (120, 280).
                g.drawRegion(imgModePictures, 0, shownModePicture * 94, 94, 94, 0, 120, 280, 33);
            } else if (stateTimer > 0) {
                int left = (240 - stateTimer) >> 1;
                for (int i = stateTimer; i-- > 0;) {
                    // Scales by sampling: screen column i copies source column i * 94 /
                    // stateTimer. At width 47 every second column is taken and left is (240 - 47)
                    // >> 1 = 96, which centres the strip.
                    g.drawRegion(imgModePictures, (i * 94) / stateTimer, shownModePicture * 94, 1, 94, 0, left + i, 280, 36);
                }

            }
        }
        drawList(null);
        drawSoftKeys();
    }


    private static final void selectStageState() {
        pickedGroups[playerIndex] = -1;
        if (currentState == 34) {
            if (screenMode == 1024) {
                menuItems = menuLayouts[42];
            } else {
                menuItems = menuLayouts[43];
            }
        } else {
            menuItems = menuLayouts[41];
        }
        layoutList(90);
        rightSoftKeyTextId = 4;
    }

    private static final void drawStartScreen() {
        handleSoftKeys();
        handleMenuInput(true);
        drawBackground(0, 0x667788);
        if (screenMode == 1024) {
            drawTitleBox(356, titleY);
        } else {
            drawTitleBox(358, titleY);
        }
        drawList(null);
        drawSoftKeys();
    }

    // Picks the player's slot at random and fills the other slots with random opponents
    private static final void buildTeamDraw() {
        leftSoftKeyTextId = 365;
        rightSoftKeyTextId = 4;
        loadCompetitionTrophy(false);
        showPopup(titleTextId, 2);
        initCompetition((byte) -1);
        userTeam = MathUtil.nextInt(0, teamCount);
        int base = userTeam * 3;
        // teamEntries holds three ints per slot. The player's slot takes fields 0, 1 and 3 of
        // matchTeams[playerIndex].
        teamEntries[base] = matchTeams[playerIndex][0];
        teamEntries[base + 1] = matchTeams[playerIndex][1];
        teamEntries[base + 2] = matchTeams[playerIndex][3];
        listNames = new String[teamEntryCount];
        listNames[userTeam] = matchTeamNames[(playerIndex << 1) + 1];
        int ownTeam = teamEntries[userTeam * 3];
        openResource("/m");
        loadDataBuffer(1514, 919);
        closeStream();
        int dataIndex;
        // Block 6 is used when teamGroupIndex returns -1.
        if ((dataIndex = teamGroupIndex()) == -1) {
            dataIndex = 6;
        }
        // The block at groupOffsets[dataIndex] is one count byte followed by that many two-byte
        // big-endian team ids; bytes 0x01, 0x2C read as 300.
        int pos = groupOffsets[dataIndex] + 1;
        int[] candidates;
        if (settings[18] == 0) {
            candidates = new int[dataBuffer[groupOffsets[dataIndex]] & 0xff];
            for (int n = 0; n < candidates.length; n++) {
                candidates[n] = ((dataBuffer[pos++] & 0xff) << 8) | (dataBuffer[pos++] & 0xff);
            }

            if (screenMode == 2048) {
                int n = teamCount;
                while (n-- > 0) {
                    int pick;
                    int team;
                    do {
                        pick = MathUtil.nextInt(0, candidates.length);
                    } while ((team = candidates[pick]) == -1 || team == ownTeam);
                    otherDivisionTeams[n] = team;
                    candidates[pick] = -1;
                }
            }
        } else {
            int available = dataBuffer[groupOffsets[dataIndex]] & 0xff;
            int needed;
            if (screenMode == 2048) {
                needed = teamCount * 2;
            } else {
                needed = teamEntryCount;
            }
            candidates = new int[teamEntryCount - 1];
            // When the block holds more ids than needed, reading starts just past its list,
            // available * 2 bytes on. Block 6 is always read from its start.
            if (available > needed && dataIndex != 6) {
                pos += available * 2;
            }
            // Reads needed - 1 ids and skips ownTeam. In mode 2048 the first teamCount ids go to
            // otherDivisionTeams and the rest fill candidates.
            for (int n = 0; n < needed - 1; n++) {
                int team;
                do {
                    team = ((dataBuffer[pos++] & 0xff) << 8) | (dataBuffer[pos++] & 0xff);
                } while (team == ownTeam);
                if (screenMode != 2048) {
                    candidates[n] = team;
                } else if (n < teamCount) {
                    otherDivisionTeams[n] = team;
                } else {
                    candidates[n - teamCount] = team;
                }
            }

        }
        // Team ids are used directly as byte offsets into the data loaded here.
        openResource("/o");
        loadDataBuffer(0, 23252);
        closeStream();
        int slot = teamEntryCount;
        while (slot-- > 0) {
            if (slot != userTeam) {
                int pick;
                int team;
                do {
                    pick = MathUtil.nextInt(0, candidates.length);
                } while ((team = candidates[pick]) == -1 || team == ownTeam);
                int i = slot * 3;
                teamEntries[i] = team;
                teamEntries[i + 1] = dataBuffer[team] & 0xff;
                // The three bytes at team + 113 form a 24-bit big-endian value; 0x01, 0x02, 0x03
                // give 66051.
                teamEntries[i + 2] = ((dataBuffer[team + 113] & 0xff) << 16) | ((dataBuffer[team + 113 + 1] & 0xff) << 8)
                        | (dataBuffer[team + 113 + 2] & 0xff);
                listNames[slot] = readTeamName(team);
                candidates[pick] = -1;
            }
        }
        releaseData();
    }

    private static final void drawFooterMenu() {
        // When popupTimer has run out, action 0 is taken without a key press.
        if (popupTimer <= 0) {
            softKeyAction = 0;
        } else {
            handleSoftKeys();
        }
        if (softKeyAction == 1) {
            clearCompetition();
            setNextState(-1);
        } else if (softKeyAction == 0) {
            // Mask 0xa00 matches modes 512 and 2048.
            if ((screenMode & 0xa00) != 0) {
                setNextState(37);
            } else if ((stageFlags & 1) != 0) {
                setNextState(38);
            } else {
                setNextState(36);
            }
        }
        drawBackground(0, 0x667788);
        drawSprite(0, 160, 6);
        g.drawImage(imgTrophy, 120, 160, 3);
        setFont(menuFont, GameCanvas.menuCharMap);
        updatePopup(160, false);
        setFont(GameCanvas.mainFont, GameCanvas.mainCharMap);
        drawSoftKeys();
    }

    // image sheet shown in the middle of the bracket screen
    private static final void loadBadgeSheet() {
        leftSoftKeyTextId = 317;
        rightSoftKeyTextId = 4;
        openResource("/k");
        imgCupBadges = readImage(0x4e1c, 0x9ca);
        releaseData();
    }

    private static final void drawBracketBox() {
        handleSoftKeys();
        if (softKeyAction == 1) {
            setNextState(-1);
        } else if (softKeyAction == 0) {
            if (playerRecords != null && !competitionOver) {
                setNextState(31);
            } else {
                setNextState(39);
            }
        }
        drawBackground(0, 0x667788);
        drawTitleBox(102, compactTitleY);
        // Box size follows the bracket depth: each column adds 14 px of width and half the
        // previous height. With 3 columns the box is 166 wide and 20 + 128 + 64 + 32 = 244 high,
        // centred on (120, 160).
        int width = bracketDepth * 14 + 124;
        int height = 20;
        for (int i = 0; i < bracketDepth; i++) {
            height += 128 >> i;
        }
        int x = 120 - (width >> 1);
        int y = 160 - (height >> 1);
        drawPanel(x, y, width, height);
        g.setColor(0x222222); // bracket middle area
        g.fillRect(x, y, width, height);
        g.setColor(0x666666); // bracket middle line
        g.fillRect(83, 160, 74, 1);
        drawTree(83, 160, 0, 0, bracketDepth, false);
        drawTree(157, 160, 0, 0, bracketDepth, true);
        g.setClip(96, 133, 48, 55);
        int frame;
        // competitionId 2 to 5 choose frames 2, 3, 0 and 1; any other value shows frame 4.
        switch (competitionId) {
            case 2:
                frame = 2;
                break;
            case 3:
                frame = 3;
                break;
            case 4:
                frame = 0;
                break;
            case 5:
                frame = 1;
                break;
            default:
                frame = 4;
                break;
        }
        // imgCupBadges is a vertical strip of 55 px frames. The clip shows exactly one frame, so
        // shifting the image up by frame * 55 picks it. Anchor 17 is TOP|HCENTER.
        g.drawImage(imgCupBadges, 120, 133 - frame * 55, 17);
        // Restores the full 240 by 320 clip so later drawing is not cut to the badge area.
        g.setClip(0, 0, 240, 320);
        drawSoftKeys();
    }

    // Scrolls the table so that the selected entry is shown near the middle
    private static final void computeScrollWindow() {
        if (screenMode == 512) {
            stateTimer = 8;
        } else {
            stateTimer = 7;
        }
        int selIndex = 0;
        // When userTeam is not among the first teamCount entries, the window is placed as if it
        // were index 0.
        for (int j = 0; j < teamCount; j++) {
            if (teamOrder[j] != userTeam) {
                continue;
            }
            selIndex = j;
            break;
        }

        firstVisibleRow = 0;
        // half is the number of rows shown above the selection: 3 for both 7 and 8 visible rows.
        int half = stateTimer >> 1;
        if ((stateTimer & 1) == 0) {
            half--;
        }
        // Centres the window on the selection but clamps it at both ends. With 20 rows and 7
        // shown, entry 10 gives rows 7 to 13 and entry 17 gives rows 13 to 19.
        if (selIndex >= half) {
            if (selIndex < teamCount - 1 - half) {
                firstVisibleRow = selIndex - half;
            } else {
                firstVisibleRow = teamCount - stateTimer;
            }
        }
        visibleRowEnd = firstVisibleRow + stateTimer;
        rightSoftKeyTextId = 4;
        if (currentRound == roundCount && fixtureResults == null) {
            leftSoftKeyTextId = -1;
        } else {
            leftSoftKeyTextId = 317;
        }
        ensureNames();
    }

    private static final void drawLeagueTable() {
        int listY = 40;
        int arrowTop = 30;
        int arrowBottom = 285;
        handleSoftKeys();
        if (softKeyAction == 1) {
            setNextState(-1);
        } else if (softKeyAction == 0) {
            // Goes to state 31 only when bits 23 to 31 of playerRecords[0] are not all zero and
            // currentRound is below roundCount.
            if (playerRecords != null && (playerRecords[0] & 0xff800000) >>> 23 != 0 && currentRound < roundCount) {
                setNextState(31);
            } else {
                setNextState(39);
            }
        } else if ((flags[8] & 0x201) != 0 && firstVisibleRow > 0) {
            // visibleRowEnd stays equal to firstVisibleRow + stateTimer. Scrolling stops at the
            // top and at teamCount.
            visibleRowEnd = --firstVisibleRow + stateTimer;
        } else if ((flags[8] & 0x8002) != 0 && visibleRowEnd < teamCount) {
            visibleRowEnd = ++firstVisibleRow + stateTimer;
        }
        drawBackground(0, 0x667788);
        drawTitleBox(270, titleY);
        if (screenMode == 2048) {
            String title = new StringBuffer().append(strings[118]).append(' ').toString();
            if (topDivision) {
                title = new StringBuffer().append(title).append(String.valueOf(1)).toString();
            } else {
                title = new StringBuffer().append(title).append(String.valueOf(2)).toString();
            }
            drawButton(1, 0, listY, 212, 0, false);
            drawText(title, 120, 48, 3);
            listY = 56;
            arrowTop = 46;
            arrowBottom = 273;
        }
        drawStandings(stateTimer, listY);
        drawScrollArrows(teamCount, 234, arrowTop, arrowBottom, 1);
        drawSoftKeys();
    }

    private static final void resetScrollToSelected() {
        cursorIndex = 0;
        // Rounds down to a multiple of four so the page starts at the selected entry's group;
        // selected 9 gives 8.
        firstVisibleRow = (userTeam >> 2) << 2;
        leftSoftKeyTextId = 317;
        rightSoftKeyTextId = 4;
        ensureNames();
    }

    private static final void updateGroupTables() {
        int groupCount = teamCount >> 2;
        handleSoftKeys();
        if (softKeyAction == 1) {
            setNextState(-1);
        } else if (softKeyAction == 0) {
            if (currentRound != groupRoundCount) {
                if (playerRecords != null && !competitionOver) {
                    setNextState(31);
                } else {
                    setNextState(39);
                }
            } else {
                if (!competitionOver) {
                    if ((stageFlags & 2) != 0) {
                        // draw pairs from the group winners and the runners-up
                        int total = (teamCount >> 1) + extraTeamCount;
                        int groups = teamCount >> 2;
                        int firstTeam;
                        int secondPick;
                        int secondTeam;
                        int half = total >> 1;
                        int firstPot[] = new int[half];
                        int secondPot[] = new int[half];
                        for (int group = 0; group < groups; group++) {
                            // Each group takes four rows of teamOrder. Row 0 of a group goes to
                            // the first pot and row 1 to the second.
                            firstPot[group] = teamOrder[group << 2];
                            secondPot[group] = teamOrder[(group << 2) + 1];
                        }

                        for (int n = 0; n < extraTeamCount >> 1; n++) {
                            // Entries past the group rows are numbered from teamCount and dealt
                            // alternately: even offsets go to the first pot and odd offsets to the
                            // second.
                            firstPot[groups + n] = teamCount + (n << 1);
                            secondPot[groups + n] = teamCount + (n << 1) + 1;
                        }

                        int pairs = total >> 1;
                        String names[] = new String[total];
                        int info[] = new int[total * 3];
                        teamOrder = new byte[total];
                        int selectedIndex = userTeam;
                        // Seeding with userTeam makes the draw come out the same every time for
                        // the same userTeam.
                        MathUtil.setSeed(userTeam);
                        // Only the first pairs - 2 pairs are drawn at random. The firstPick !=
                        // secondPick test keeps two teams from the same pot index, such as the two
                        // rows of one group, out of the same pair; the last two pairs are placed
                        // below without random picks.
                        for (int p = 0; p < pairs - 2; p++) {
                            int slot = p << 1;
                            int firstPick;
                            do {
                                firstPick = MathUtil.nextInt(0, half);
                            } while ((firstTeam = firstPot[firstPick]) == -1);
                            firstPot[firstPick] = -1;
                            do {
                                secondPick = MathUtil.nextInt(0, half);
                            } while ((secondTeam = secondPot[secondPick]) == -1 || firstPick == secondPick);
                            secondPot[secondPick] = -1;
                            teamOrder[slot] = (byte) slot;
                            copyTeam(firstTeam, slot, names, info, selectedIndex);
                            teamOrder[slot + 1] = (byte) (slot + 1);
                            copyTeam(secondTeam, slot + 1, names, info, selectedIndex);
                        }

                        // the last two pairs take whatever is left in both pots
                        int lastFirst[] = {
                            -1, -1
                        };
                        int firstCount = 0;
                        int lastSecond[] = {
                            -1, -1
                        };
                        int secondCount = 0;
                        // Collects the two leftovers of each pot. When the first and second of one
                        // index are both left, the second goes into the other pair so the two do
                        // not meet.
                        for (int p = 0; p < pairs; p++) {
                            if (firstPot[p] != -1) {
                                lastFirst[firstCount] = firstPot[p];
                                firstPot[p] = -1;
                                if (secondPot[p] != -1) {
                                    if (lastSecond[1 - firstCount] != -1) {
                                        lastSecond[firstCount] = lastSecond[1 - firstCount];
                                    } else {
                                        secondCount = firstCount;
                                    }
                                    lastSecond[1 - firstCount] = secondPot[p];
                                    secondPot[p] = -1;
                                }
                                firstCount++;
                            } else if (secondPot[p] != -1) {
                                lastSecond[secondCount++] = secondPot[p];
                                secondPot[p] = -1;
                            }
                        }

                        int n = 0;
                        for (int p = pairs - 2; p < pairs; p++) {
                            int slot = p << 1;
                            teamOrder[slot] = (byte) slot;
                            copyTeam(lastFirst[n], slot, names, info, selectedIndex);
                            teamOrder[slot + 1] = (byte) (slot + 1);
                            copyTeam(lastSecond[n++], slot + 1, names, info, selectedIndex);
                        }

                        setTeams(total, names, info);
                        headToHead = null;
                        // Clears bits 0x01 and 0x08 and sets 0x10 and 0x20; bit 0x10 then selects
                        // state 30 below.
                        stageFlags = (byte) (stageFlags & ~9 | 0x10 | 0x20);
                    } else {
                        GameCanvas.settings[14] = 1;
                        int total = (teamCount >> 1) + extraTeamCount;
                        int order[] = new int[total];
                        int pos = 0;
                        for (int p = 0; p < teamCount; p += 8) {
                            // Each block of eight rows is two groups of four. Row 0 of the first
                            // group is paired with row 1 of the next group (p + 5). Row 1 of the
                            // first group is paired with row 0 of the next group (p + 4) in the
                            // other half of order. For p = 0 and total 8, order gets entries 0 and
                            // 5 at positions 0 and 1, and entries 1 and 4 at positions 4 and 5.
                            order[pos] = teamOrder[p];
                            order[pos + 1] = teamOrder[p + 5];
                            order[pos + (total >> 1)] = teamOrder[p + 1];
                            order[pos + (total >> 1) + 1] = teamOrder[p + 4];
                            pos += 2;
                        }

                        String names[] = new String[total];
                        int info[] = new int[total * 3];
                        int selectedIndex = userTeam;
                        for (int p = 0; p < total; p++) {
                            copyTeam(order[p], p, names, info, selectedIndex);
                        }

                        setTeams(total, names, info);
                        teamOrder = null;
                        stageFlags &= ~9;
                    }
                    if ((stageFlags & 0x10) != 0) {
                        setNextState(30);
                    } else {
                        setNextState(36);
                    }
                    compactPlayerRecords(true);
                    resetStateStack();
                    return;
                }
                setNextState(39);
            }
        } else if ((flags[8] & 0x804) != 0) {
            // Pages move by one group of four rows and wrap: going up from the first group lands
            // on the last one, and going down from the last returns to 0.
            if ((firstVisibleRow -= 4) < 0) {
                firstVisibleRow = (groupCount - 1) << 2;
            }
        } else if ((flags[8] & 0x2008) != 0 && (firstVisibleRow += 4) > (groupCount - 1) << 2) {
            firstVisibleRow = 0;
        }
        drawBackground(0, 0x667788);
        drawTitleBox(102, titleY);
        drawButton(1, 0, 75, 212, 0, false);
        // The letter follows the group; firstVisibleRow 8 shows 'C'.
        char c = (char) ('A' + (firstVisibleRow >> 2));
        drawText(new StringBuffer().append(strings[178]).append(' ').append(c).toString(), 120, 83, 3);
        drawCursorArrow(0, 59, 170, 79);
        drawStandings(4, 91);
        drawSoftKeys();
    }

    private static final void drawWaitScreen2() {
        drawBackground(0, 0x667788);
        drawSprite(0, 160, 6);
        drawText(strings[119], 120, 160, 3);
        if (screenTimer != 0) {
            screenTimer--;
        } else {
            if ((stageFlags & 0x10) != 0) {
                setNextState(31);
            } else {
                setNextState(36);
            }
            resetStateStack();
        }
    }

    private static final void drawHeaderScreen() {
        handleSoftKeys();
        handleMenuInput(true);
        drawBackground(0, 0x667788);
        drawTitleBox(titleTextId, titleY);
        drawList(null);
        drawSoftKeys();
    }

    private static final void drawTopScorers() {
        handleSoftKeys();
        if (softKeyAction == 1) {
            setNextState(-1);
        }
        drawBackground(0, 6715272);
        drawTitleBox(355, titleY);
        int y = 90;
        drawDivider(87);
        int count;
        if (playerRecords.length > 5) {
            count = 5;
        } else {
            count = playerRecords.length;
        }
        int entry;
        // an entry packs the score in its top bits, a record offset and a slot number
        for (int i = 0; i < count && ((entry = playerRecords[i]) & ~0x7fffff) >>> 23 != 0; i++) {
            int record;
            // The record offset is bits 4 to 19 and the slot number bits 0 to 3. Each slot holds a
            // two-byte entry after a 116-byte block. For example, record 288 and slot 3 read the
            // big-endian pair at 288 + 116 + 6 = 410.
            int namePointer = (record = (entry & 0xffff0) >> 4) + 116 + ((entry & 0xf) << 1);
            int textOffset = ((dataBuffer[namePointer] & 0xff) << 8 | dataBuffer[namePointer + 1] & 0xff) + 5;
            try {
                // The window is the stored length plus 2, so it also covers the two length bytes
                // that readUTF reads first. Length bytes 0, 7 give a 9-byte window.
                int length = ((codeBuffer[textOffset] & 0xff) << 8 | codeBuffer[textOffset + 1] & 0xff) + 2;
                String name = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(codeBuffer, textOffset, length)));
                y = drawRow(y, i + 1, dataBuffer[record] & 0xff, name, Integer.toString((entry & ~0x7fffff) >>> 23), 13421772, 7829367);
            } catch (Throwable e) {}
        }
        drawDivider(y - 1);
        drawSoftKeys();
    }

    private static final void initMatchList() {
        if (!competitionOver && currentRound != roundCount) {
            leftSoftKeyTextId = 317;
        } else {
            leftSoftKeyTextId = -1;
        }
        if (stateStack != 0L) {
            if (fixtures == null) {
                if ((screenMode & 0x1400) != 0) {
                    int size;
                    if ((stageFlags & 0x11) != 0) {
                        fixtureCount = teamCount >> 1;
                        size = -1;
                    } else {
                        // The group size doubles each round toward roundCount, and the shift must
                        // leave a nonzero size. For example, 16 teams, roundCount 4 and round 1
                        // give 16 >> 3 = 2 teams per group and 16 / 4 = 4 matches.
                        int teamsPerGroup = teamCount >> roundCount - currentRound;
                        fixtureCount = (byte) (teamCount / (teamsPerGroup << 1));
                        size = teamsPerGroup;
                    }
                    int groupSize = size;
                    if ((stageFlags & 1) != 0) {
                        int groups = teamCount >> 2;
                        // Here fixtureCount is teamCount / 2, so fixtures has one slot per team.
                        // Each group of four fills its own four slots with the same order offset
                        // by group * 4.
                        fixtures = new byte[fixtureCount << 1];
                        byte[] order;
                        if ((stageFlags & 2) != 0) {
                            int base = currentRound << 2;
                            // Round selects a block of four in permutations, so only rounds 0 to 5
                            // exist for fixed pairings.
                            order = new byte[] {permutations[base], permutations[base + 1], permutations[base + 2], permutations[base + 3]};
                        } else {
                            // The two random matches are used as four team indices within a group.
                            order = buildPairings(2);
                        }
                        for (int group = 0; groups != group; group++) {
                            int base = group << 2;
                            for (int t = 0; 4 != t; t++) {
                                fixtures[base + t] = (byte) (order[t] + base);
                            }
                        }
                    } else if ((stageFlags & 0x10) != 0) {
                        fixtures = new byte[fixtureCount << 1];
                        for (int i = 0; i < fixtureCount; i++) {
                            int at = i << 1;
                            if ((stageFlags & 8) != 0) {
                                // Flag 8 swaps the sides of every seeded pair.
                                fixtures[at] = teamOrder[at + 1];
                                fixtures[at + 1] = teamOrder[at];
                            } else {
                                fixtures[at] = teamOrder[at];
                                fixtures[at + 1] = teamOrder[at + 1];
                            }
                        }
                    } else {
                        int total;
                        fixtures = new byte[total = fixtureCount << 1];
                        // A team is still in the running while the first of its three stats is at
                        // least currentRound - groupRoundCount.
                        int minWins = currentRound - groupRoundCount;
                        int groupStart = 0;
                        int filled = 0;
                        // take from each group the first team that is still in the running
                        while (total != filled) {
                            int k = 0;
                            while (groupSize != k) {
                                int team;
                                if ((stageFlags & 0x20) != 0) {
                                    team = teamOrder[groupStart + k];
                                } else {
                                    team = groupStart + k;
                                }
                                if (teamStats[team * 3] < minWins) {
                                    k++;
                                    continue;
                                }
                                // With flag 8, the second team found for a pair moves to the first
                                // slot, so home and away are swapped.
                                if ((stageFlags & 8) != 0 && (filled & 1) != 0) {
                                    fixtures[filled] = fixtures[filled - 1];
                                    fixtures[filled - 1] = (byte) team;
                                } else {
                                    fixtures[filled] = (byte) team;
                                }
                                filled++;
                                break;
                            }
                            // A group with no qualifying team adds nothing, and the scan moves on
                            // to the next group.
                            groupStart += groupSize;
                        }
                    }
                } else {
                    if (screenMode == 512) {
                        if (competitionId >= 6) {
                            fixtureCount = 10;
                        } else {
                            fixtureCount = 8;
                        }
                    } else {
                        fixtureCount = 8;
                    }
                    fixtures = buildPairings(fixtureCount);
                }
                // If the player is in no match, userFixture keeps its previous value.
                for (int i = 0; i < fixtureCount; i++) {
                    if (fixtures[i << 1] == userTeam || fixtures[(i << 1) + 1] == userTeam) {
                        userFixture = i;
                        break;
                    }
                }
            }
            rightSoftKeyTextId = 4;
        } else {
            rightSoftKeyTextId = -1;
        }
        int maxVisible;
        int rowHeight;
        // Row heights follow drawMatchList: 22 per match plus 17 for each extra line. So 39 allows
        // one result line and 56 allows two. Only the first match's winner byte is checked.
        if (fixtureResults != null && fixtureResults[0] != -1) {
            if ((stageFlags & 2) != 0) {
                maxVisible = 3;
                rowHeight = 56;
            } else {
                maxVisible = 5;
                rowHeight = 39;
            }
        } else if (fixtureResults == null && (stageFlags & 0xe) == 14) {
            maxVisible = 5;
            rowHeight = 39;
        } else {
            maxVisible = 8;
            rowHeight = 22;
        }
        firstVisibleRow = 0;
        int visible;
        if (fixtureCount > maxVisible) {
            visible = maxVisible;
            // For an even window, half drops by one so the selection sits just above the middle.
            // For example, with a window of 8 and 10 matches, selection 5 gives firstVisibleRow 2.
            // Selection 6 or later pins the window to the last 8.
            int half = maxVisible >> 1;
            if ((visible & 1) == 0) {
                half--;
            }
            if (userFixture >= half) {
                if (userFixture < fixtureCount - 1 - half) {
                    firstVisibleRow = userFixture - half;
                } else {
                    firstVisibleRow = fixtureCount - visible;
                }
            }
        } else {
            visible = fixtureCount;
        }
        visibleRowEnd = firstVisibleRow + visible;
        // This centres the list on y = 176. The trailing 6 is the gap after the last 16-pixel bar.
        // Eight rows of 22 give menuTop 176 - 85 = 91 and extent 261.
        stateTimer = (menuTop = 176 - (visible * rowHeight - 6 >> 1)) + visible * rowHeight - 6;
        String roundText = new StringBuffer().append(strings[108]).append(' ').append(String.valueOf(currentRound + 1)).toString();
        switch (screenMode) {
            case 1024:
            case 4096:
                messageText = describeStatus(fixtureCount, groupRoundCount, roundText);
                break;
            case 2048:
                messageText = new StringBuffer().append(strings[118]).append(' ').toString();
                if (topDivision) {
                    messageText = new StringBuffer().append(messageText).append(String.valueOf(1)).toString();
                } else {
                    messageText = new StringBuffer().append(messageText).append(String.valueOf(2)).toString();
                }
                messageText = new StringBuffer().append(messageText).append(" - ").append(roundText).toString();
                break;
            default:
                messageText = roundText;
                break;
        }
        ensureNames();
    }

    private static final void drawMatchList() {
        int visible = visibleRowEnd - firstVisibleRow;
        handleSoftKeys();
        if (softKeyAction == 1) {
            setNextState(-1);
        } else {
            if (softKeyAction == 0) {
                // With no game left, the select key ends the round. Clearing matches and results
                // makes initMatchList build new pairings the next time it runs.
                if (stateStack == 0L) {
                    if ((screenMode & 0xa00) != 0) {
                        setNextState(37);
                        currentRound++;
                    } else if ((stageFlags & 1) != 0) {
                        setNextState(38);
                        currentRound++;
                    } else {
                        if ((stageFlags & 0x10) != 0) {
                            if ((stageFlags & 8) != 0) {
                                setNextState(30);
                            } else {
                                setNextState(31);
                            }
                        } else {
                            setNextState(36);
                        }
                        advance(false);
                    }
                    fixtures = null;
                    fixtureResults = null;
                    resetStateStack();
                    return;
                }
                int at = userFixture << 1;
                playerIndex = 0;
                if (fixtures[at + 1] == userTeam) {
                    playerIndex = 1;
                }
                opponentSide = 1 - playerIndex;
                // The player is on side 1 only when listed second. The opponent always takes the
                // other side.
                pickedTeams[playerIndex] = fixtures[at + playerIndex];
                pickedTeams[opponentSide] = fixtures[at + opponentSide];
                openResource("/o");
                loadDataBuffer(0, 23252);
                closeStream();
                readTeam(playerIndex, teamEntries[userTeam * 3]);
                readTeam(opponentSide, teamEntries[pickedTeams[opponentSide] * 3]);
                releaseData();
                buildThumbnail(playerIndex);
                buildThumbnail(opponentSide);
                setNextState(43);
                return;
            }
            // 0x201 scrolls up and 0x8002 scrolls down, one match at a time. The window keeps its
            // size.
            if ((flags[8] & 0x8203) != 0) {
                if ((flags[8] & 0x201) != 0 && firstVisibleRow > 0) {
                    firstVisibleRow--;
                } else if ((flags[8] & 0x8002) != 0 && visibleRowEnd < fixtureCount) {
                    firstVisibleRow++;
                }
                visibleRowEnd = firstVisibleRow + visible;
            }
        }
        drawBackground(0, 6715272);
        drawTitleBox(283, titleY);
        drawButton(1, 0, menuTop - 32, 212, 0, false);
        drawText(messageText, 120, menuTop - 24, 3);
        drawScrollArrows(fixtureCount, 120, menuTop - 10, stateTimer + 2, 1);
        int y = menuTop;
        for (int i = 0; i < visible; i++) {
            int index;
            // Each match owns eight result bytes. Byte 0 is the winner (-1 for none) and byte 1 is
            // how the tie was decided. Bytes 2 and 3 are the score, 4 and 5 are shown when byte 1
            // is 16, and 6 and 7 are shown when flag 2 is set.
            int result = (index = i + firstVisibleRow) << 3;
            byte home = fixtures[index << 1];
            byte away = fixtures[(index << 1) + 1];
            if (index == userFixture) {
                g.setColor(10083822);
            } else if (fixtureResults != null && fixtureResults[0] != -1 || (stageFlags & 0xe) == 14) {
                g.setColor(7829367);
            } else {
                g.setColor(13421772);
            }
            g.fillRect(0, y, 240, 16);
            drawSlotFrame(30, y + 1, teamEntries[home * 3 + 1], 0);
            drawText(listNames[home], 55, y + 8, 6);
            drawSlotFrame(189, y + 1, teamEntries[away * 3 + 1], 0);
            drawText(listNames[away], 185, y + 8, 10);
            if (fixtureResults != null) {
                drawCounter(y, fixtureResults[result + 2], fixtureResults[result + 3]);
                // The qualifier line appears only when a winner is set and there is more than one
                // match.
                if (fixtureResults[result] != -1 && fixtureCount != 1) {
                    g.setColor(13421772);
                    if ((stageFlags & 2) != 0) {
                        y += 17;
                        g.fillRect(0, y, 240, 16);
                        drawText(strings[2], 90, y + 8, 10);
                        drawCounter(y, fixtureResults[result + 6], fixtureResults[result + 7]);
                    }
                    y += 17;
                    g.fillRect(0, y, 240, 16);
                    String winner = new StringBuffer().append(listNames[fixtureResults[result]]).append(" (Q)").toString();
                    if (fixtureResults[result + 1] != 0) {
                        if (fixtureResults[result + 1] == 16) {
                            drawText(winner, 90, y + 8, 10);
                            drawText(strings[345], 150, y + 8, 6);
                            drawCounter(y, fixtureResults[result + 4], fixtureResults[result + 5]);
                        } else {
                            drawText("-", 120, y + 8, 3);
                            drawText(winner, 105, y + 8, 10);
                            drawText(strings[3], 135, y + 8, 6);
                        }
                    } else {
                        drawText(winner, 120, y + 8, 3);
                    }
                }
            } else {
                drawText("-", 120, y + 8, 3);
                if ((stageFlags & 0xe) == 14) {
                    y += 17;
                    g.setColor(13421772);
                    g.fillRect(0, y, 240, 16);
                    drawText(strings[2], 90, y + 8, 10);
                    drawCounter(y, teamStats[home * 3 + 2], teamStats[away * 3 + 1]);
                }
            }
            y += 22;
        }
        drawSoftKeys();
    }

    private static final void initPracticeMenu() {
        menuItems = menuLayouts[63];
        layoutList(90);
        leftSoftKeyTextId = -1;
        rightSoftKeyTextId = 4;
    }

    private static final void drawInfoScreen() {
        handleSoftKeys();
        handleMenuInput(true);
        drawBackground(0, 6715272);
        drawTitleBox(392, titleY);
        drawList(null);
        drawSoftKeys();
    }

    private static final void initModeMenu() {
        // The state queue is rebuilt only when no game is active, so an ongoing game keeps its
        // queue.
        if (8 == screenMode) {
            menuItems = menuLayouts[12];
        } else if (32 == screenMode) {
            menuItems = menuLayouts[13];
        } else {
            if (stateStack == 0L) {
                resetStateStack();
                pushState(72);
                pushState(41);
                pushState(42);
                if (screenMode == 64) {
                    pushState(73);
                } else {
                    pushState(41);
                    pushState(42);
                    pushState(43);
                }
                clearTeams();
            }
            menuItems = menuLayouts[14];
        }
        layoutList(90);
        leftSoftKeyTextId = 317;
        rightSoftKeyTextId = 4;
    }

    private static final void drawModeIntro() {
        handleSoftKeys();
        if (softKeyAction == 0) {
            // Mode 64 resets the stage fields so play begins at the first stage.
            if (screenMode == 64) {
                GameState.period = 0;
                GameState.level = 1;
                GameState.challengeTotal = 0;
            }
            setNextState(7);
        } else {
            handleMenuInput(false);
        }
        drawBackground(0, 6715272);
        drawTitleBox(169, titleY);
        drawList(null);
        drawSoftKeys();
    }

    private static final void initOptions() {
        if (screenMode == 0) {
            menuItems = menuLayouts[16];
            layoutList(90);
        } else {
            if (screenMode == 8) {
                menuItems = menuLayouts[26];
            } else if (screenMode == 256) {
                menuItems = menuLayouts[27];
            } else {
                menuItems = menuLayouts[25];
            }
            layoutList(-1);
        }
        rightSoftKeyTextId = 4;
    }

    private static final void drawOptions() {
        handleSoftKeys();
        handleMenuInput(true);
        if (screenMode == 0) {
            drawBackground(0, 6715272);
            drawTitleBox(324, titleY);
            drawTitle();
        } else {
            GameState.draw();
            drawPromptBox(324);
        }
        drawList(null);
        drawSoftKeys();
    }

    /**
     * In help topics, extent holds the header text id, not a list bottom or a line count.
     */
    private static final void initHelpTopic() {
        if (currentState == 19) {
            menuItems = menuLayouts[54];
            stateTimer = 92;
        } else if (currentState == 17) {
            menuItems = menuLayouts[53];
            stateTimer = 153;
        } else {
            menuItems = menuLayouts[55];
            stateTimer = 249;
        }
        layoutList(90);
        rightSoftKeyTextId = 4;
    }

    private static final void drawHelpTopic() {
        handleSoftKeys();
        handleMenuInput(true);
        drawBackground(0, 6715272);
        drawTitleBox(stateTimer, titleY);
        drawTitle();
        drawList(null);
        drawSoftKeys();
    }

    private static final void initPreview() {
        labelLayouts = new int[14];
        int at = cursorIndex << 1;
        layoutLabel(0, previewTextPairs[at], 80, 68, 0, false);
        layoutLabel(1, previewTextPairs[at + 1], 188, 68, 0, false);
        leftSoftKeyTextId = -1;
        rightSoftKeyTextId = 4;
    }

    private static final void drawPreview() {
        handleSoftKeys();
        if (softKeyAction == 1) {
            setNextState(-1);
        } else if ((flags[8] & 0x280c) != 0) {
            if ((flags[8] & 0x2008) != 0) {
                // Keys in 0x2008 page forward and the rest of 0x280c page back. Both directions
                // wrap around pageCount.
                cursorIndex = (cursorIndex + 1) % menuCount;
            } else if (--cursorIndex < 0) {
                cursorIndex = menuCount - 1;
            }
            int at = cursorIndex << 1;
            layoutLabel(0, previewTextPairs[at], 80, 68, 0, false);
            layoutLabel(1, previewTextPairs[at + 1], 188, 68, 0, false);
        } else {
            scrollLabel(0);
            scrollLabel(1);
        }
        drawBackground(0, 6715272);
        drawButton(1, 0, 30, 217, 0, false);
        drawText(strings[201 + cursorIndex], 120, 38, 3);
        drawCursorArrow(cursorIndex, 39, 190, 34);
        drawButton(0, 0, 62, 192, 0, false);
        drawText(strings[94], 15, 69, 6);
        g.setColor(7829367);
        g.fillRect(0, 80, 240, 68);
        drawLabel(0);
        drawDivider(80, 148, (byte) 1);
        drawButton(0, 0, 170, 192, 0, false);
        drawText(strings[93], 15, 177, 6);
        g.setColor(7829367);
        g.fillRect(0, 188, 240, 68);
        drawLabel(1);
        drawDivider(188, 256, (byte) 1);
        drawSoftKeys();
    }

    private static final void initSavedList() {
        // The saved list is reloaded only when returning from state 62.
        if (previousState == 62) {
            prepareScene(false);
        }
        // The full layout needs both names and values. Otherwise the alternate layout is used.
        if (infoTexts != null && creditNames != null) {
            menuItems = menuLayouts[51];
        } else {
            menuItems = menuLayouts[52];
        }
        layoutList(90);
        rightSoftKeyTextId = 4;
    }

    private static final void drawSavedList() {
        handleSoftKeys();
        handleMenuInput(true);
        drawBackground(0, 6715272);
        drawTitleBox(180, titleY);
        drawTitle();
        drawList(null);
        drawSoftKeys();
    }

    private static final void initHelpPages() {
        // labelLayouts holds seven ints per pane; initPreview allocates 14 for its two panes.
        labelLayouts = new int[7];
        // State 21 uses the four short pages, so page must be below 4 there and below 14
        // otherwise.
        if (currentState == 21) {
            stateTimer = helpPagesShort[(cursorIndex << 1) + 1];
            layoutLabel(0, helpPagesShort[cursorIndex << 1], 81, 200, stateTimer, true);
            titleTextId = 245;
        } else {
            stateTimer = helpPages[(cursorIndex << 1) + 1];
            layoutLabel(0, helpPages[cursorIndex << 1], 81, 200, stateTimer, true);
            titleTextId = 154;
        }
        leftSoftKeyTextId = -1;
        rightSoftKeyTextId = 4;
    }

    private static final void drawHelpPages() {
        handleSoftKeys();
        if (softKeyAction == 1) {
            setNextState(-1);
        } else if ((flags[8] & 0x280c) != 0) {
            if ((flags[8] & 0x2008) != 0) {
                cursorIndex = (cursorIndex + 1) % menuCount;
            } else if (--cursorIndex < 0) {
                cursorIndex = menuCount - 1;
            }
            if (currentState == 21) {
                stateTimer = helpPagesShort[(cursorIndex << 1) + 1];
                layoutLabel(0, helpPagesShort[cursorIndex << 1], 81, 200, stateTimer, true);
            } else {
                stateTimer = helpPages[(cursorIndex << 1) + 1];
                layoutLabel(0, helpPages[cursorIndex << 1], 81, 200, stateTimer, true);
            }
        } else {
            scrollLabel(0);
        }
        drawBackground(0, 6715272);
        drawButton(1, 0, 50, 217, 0, false);
        drawText(strings[titleTextId + cursorIndex], 120, 58, 3);
        drawCursorArrow(cursorIndex, 39, 190, 54);
        g.setColor(7829367);
        g.fillRect(0, 81, 240, textBoxHeight);
        // Here extent is the page's line count. Single-line pages go through layoutLabel instead.
        if (stateTimer > 1) {
            // Index 0 is the first text id, 1 and 2 are the origin, 3 is the wrap width, and 5 and
            // 6 are the pane's clip top and height.
            int firstText = labelLayouts[0];
            int y = labelLayouts[2];
            for (int line = 0; line < stateTimer; line++) {
                int x = labelLayouts[1];
                // some lines start with an icon and are indented after it
                switch (firstText + line) {
                    case 238:
                    case 239:
                    case 240:
                        g.setClip(0, labelLayouts[5], 240, labelLayouts[6]);
                        g.clipRect(x, y, 10, 6);
                        // Anchor 20 is TOP|LEFT. Shifting the strip up by line * 6 shows the
                        // line-th 6-pixel cell inside the 10x6 clip. This only matches because the
                        // page holding texts 238 to 240 starts at 238, so line 0 is text 238.
                        g.drawImage(GameState.menuIcon, x, y - line * 6, 20);
                        x = 25;
                        break;
                    case 243:
                        g.setClip(0, labelLayouts[5], 240, labelLayouts[6]);
                        GameState.drawMarker(x + 2, y + 2);
                        x = 25;
                        break;
                    case 244:
                        g.setClip(0, labelLayouts[5], 240, labelLayouts[6]);
                        GameState.drawBadge(x + 2, y + 2, 0);
                        x = 25;
                        break;
                    default:
                        break;
                }
                drawLines(strings[firstText + line], '|', x, y, labelLayouts[3], 0);
                // Each line advances by its wrapped height plus an 8-pixel gap.
                y += 8 + textHeight(strings[firstText + line]);
            }
        } else {
            drawLabel(0);
        }
        drawDivider(81, 81 + textBoxHeight, (byte) 1);
        drawSoftKeys();
    }

    private static final void resetPaging() {
        pageIndex = 0;
        cursorIndex = 0;
        leftSoftKeyTextId = -1;
        rightSoftKeyTextId = 4;
        setScrollIndex(0);
    }

    private static final void drawAboutScreen() {
        handleSoftKeys();
        if (softKeyAction == 1) {
            setNextState(-1);
        } else if ((flags[8] & 0x804) != 0) {
            switch (pageIndex) {
                case 0:
                    if (firstVisibleRow == 0) {
                        pageIndex = 2;
                        break;
                    }
                    setScrollAnchor(firstVisibleRow);
                    break;
                case 1:
                    if (firstVisibleRow == 0) {
                        pageIndex = 0;
                        setScrollAnchor(aboutEntryCount);
                        break;
                    }
                    firstVisibleRow -= 3;
                    break;
                default:
                    pageIndex = 1;
                    firstVisibleRow = 17;
                    firstVisibleRow = 15;
                    break;
            }
        } else if ((flags[8] & 0x2008) != 0) {
            // Moving forward past the end of a page goes to the next page, and page 2 wraps back
            // to page 0.
            switch (pageIndex) {
                case 0:
                    if (visibleRowEnd >= aboutEntryCount) {
                        pageIndex = 1;
                        firstVisibleRow = 0;
                        break;
                    }
                    setScrollIndex(visibleRowEnd);
                    break;
                case 1:
                    if (firstVisibleRow >= 15) {
                        pageIndex = 2;
                        break;
                    }
                    firstVisibleRow += 3;
                    break;
                default:
                    pageIndex = 0;
                    setScrollIndex(0);
                    break;
            }
        } else if (softKeyAction == 1) {
            setNextState(-1);
        }
        drawBackground(0, 6715272);
        drawTitleBox(1, titleY);
        drawButton(1, 0, 71, 212, 0, false);
        drawCursorArrow(0, 44, 185, 75);
        g.setColor(7829367);
        int y = 90;
        switch (pageIndex) {
            case 0:
                drawText(strings[249], 120, 78, 3);
                for (int idx = firstVisibleRow; idx < visibleRowEnd; idx++) {
                    String prefix = "";
                    String text;
                    if (idx == 0) {
                        text = appMidlet.getAppProperty("MIDlet-Name");
                    } else {
                        int id;
                        // aboutEntries holds two ints per entry, and the even one is a text id.
                        // Ids 450 and 349 are composed here, and all others come from infoTexts.
                        if ((id = aboutEntries[idx << 1]) == 450) {
                            text = new StringBuffer().append(prefix).append(strings[id]).append(' ')
                                    .append(appMidlet.getAppProperty("MIDlet-Version")).toString();
                            String build;
                            // getAppProperty returns null for an attribute the descriptor lacks,
                            // and then the build suffix is left off.
                            if ((build = appMidlet.getAppProperty("MIDlet-Build")) != null) {
                                text = new StringBuffer().append(text).append(" - ").append(strings[18])
                                        .append(' ').append(build).toString();
                            }
                        } else if (id == 349) {
                            text = new StringBuffer().append(prefix).append(strings[id]).append(' ').append(240)
                                    .append('x').toString();
                        } else {
                            text = infoTexts[id];
                        }
                    }
                    // Each row is the text height plus 10 px. The text is drawn at the row's
                    // middle with anchor 6, VCENTER | LEFT.
                    textBoxHeight = textHeight(text) + 10;
                    g.fillRect(0, y, 240, textBoxHeight);
                    drawLines(text, '|', 12, y + (textBoxHeight >> 1), 6, -1);
                    y += textBoxHeight;
                }
                break;
            case 1:
                {
                    drawText(strings[97], 120, 78, 3);
                    int remaining = 3;
                    // odd lines hold names, even lines hold their captions
                    for (int line = firstVisibleRow << 1; line < 36; line++) {
                        String text;
                        if ((line & 1) != 0) {
                            text = creditNames[line >> 1];
                        } else {
                            // Only three captions are shown per page, matching the step of 3 in
                            // firstVisibleRow. Lines below 36 cover 18 pairs, so page start 15
                            // shows pairs 15 to 17.
                            if (remaining-- <= 0) {
                                break;
                            }
                            // The caption for pair n is infoTexts[44 + n].
                            text = infoTexts[44 + (line >> 1)];
                        }
                        textBoxHeight = textHeight(text) + 8;
                        if ((line & 1) != 0) {
                            g.fillRect(0, y, 240, textBoxHeight + 8);
                            drawLines(text, '|', 120, y + (textBoxHeight >> 1), 3, -1);
                            y += textBoxHeight + 8;
                        } else {
                            g.fillRect(0, y, 240, textBoxHeight);
                            drawLines(text, '|', 12, y + (textBoxHeight >> 1), 6, -1);
                            y += textBoxHeight;
                        }
                    }
                    break;
                }
            default:
                drawText(strings[97], 120, 78, 3);
                textBoxHeight = textHeight(strings[109]) + 32;
                g.fillRect(0, 90, 240, textBoxHeight);
                drawLines(strings[109], '|', 120, 90 + (textBoxHeight >> 1), 3, -1);
                y = 90 + textBoxHeight;
                break;
        }
        drawDivider(90, y, (byte) 1);
        drawSoftKeys();
    }

    private static final void prepareTitleScreen() {
        textY = 0;
        labelLayouts = new int[7];
        int textId;
        if (currentState == 25) {
            textId = 174;
            leftSoftKeyTextId = -1;
            rightSoftKeyTextId = 4;
        } else if ((stateStack & 0x7fL) == previousState) {
            textId = 172;
            leftSoftKeyTextId = -1;
            rightSoftKeyTextId = 4;
        } else {
            leftSoftKeyTextId = 317;
            if (demoUrl == null) {
                textId = 172;
                rightSoftKeyTextId = -1;
            } else {
                textId = 170;
                if (previousState == 26) {
                    rightSoftKeyTextId = 133;
                } else {
                    rightSoftKeyTextId = 365;
                }
            }
        }
        layoutLabel(0, textId, 90, 130, 0, true);
    }

    private static final void drawLaunchScreen() {
        handleSoftKeys();
        if (softKeyAction == -1) {
            scrollLabel(0);
        } else if (demoUrl != null && softKeyAction == 0) {
            try {
                appMidlet.platformRequest(demoUrl);
            } catch (Throwable e) {
                // the platform may refuse the request
            }
            // State 65 is entered whether or not the platform accepted the request.
            setNextState(65);
        } else {
            setNextState(-1);
        }
        drawBackground(0, 6715272);
        if (currentState == 25) {
            drawTitleBox(173, titleY);
        } else {
            drawTitleBox(171, titleY);
        }
        g.setColor(7829367);
        g.fillRect(0, 90, 240, textBoxHeight);
        drawLabel(0);
        drawDivider(90, 90 + textBoxHeight, (byte) 1);
        drawSoftKeys();
    }

    private static final void prepareLabelText() {
        menuItems = menuLayouts[17];
        int textId;
        if (currentState == 26) {
            setCellLevel(13, 65);
            titleTextId = 133;
            if (screenMode == 64) {
                textId = 33;
            } else if (screenMode == 4) {
                textId = 135;
            } else {
                textId = 134;
            }
        } else {
            setCellLevel(13, 5);
            titleTextId = 281;
            if (screenMode == 64) {
                textId = 38;
            } else if (screenMode == 4) {
                textId = 354;
            } else {
                textId = 353;
            }
        }
        if (screenMode == 64) {
            messageText = strings[textId];
        } else if (screenMode == 4) {
            messageText = strings[textId];
        } else if (screenMode != 0 && (screenMode & 0x128) == 0 && !isAs) {
            if ((screenMode & 0x2013) != 0) {
                // The text must contain '*' in this branch and in the last one, or substring gets
                // -1 and throws. Here it is cut at the last '*' and the remaining ones become
                // spaces.
                messageText = strings[textId].substring(0, strings[textId].lastIndexOf(42)).replace('*', ' ');
            } else {
                messageText = strings[textId].replace('*', ' ');
            }
        } else {
            messageText = strings[textId].substring(0, strings[textId].indexOf(42));
        }
        textBoxHeight = textHeight(messageText) + 10;
        if (previousState != 62) {
            layoutList(90 + textBoxHeight + 8);
        } else {
            layoutList(-1);
            // Precedence makes this (textBoxHeight + 8) >> 1, half the banner height plus its gap.
            menuTop += textBoxHeight + 8 >> 1;
        }
        rightSoftKeyTextId = 4;
    }

    private static final void drawLabelScreen() {
        handleSoftKeys();
        handleMenuInput(true);
        if (previousState != 62) {
            drawBackground(0, 6715272);
            drawTitleBox(titleTextId, titleY);
            drawBanner(messageText, 93);
        } else {
            GameState.draw();
            drawPromptBox(titleTextId);
            drawBanner(messageText, menuTop - textBoxHeight - 5);
        }
        drawList(null);
        drawSoftKeys();
    }

    private static final void initGroupGrid() {
        if ((screenMode & 0x1e00) != 0) {
            gridColumns = 3;
            gridItemCount = 5;
            // The mask 62 sets bits 1 to 5, leaving character 0 out of the grid. The mask 63 sets
            // bits 0 to 5.
            gridItemMask = 62;
            gridLeft = 52;
        } else {
            gridColumns = 3;
            gridItemCount = 6;
            gridItemMask = 63;
            gridLeft = 52;
        }
        // This is a ceiling division, so 5 items in 3 columns take 2 rows.
        gridRows = gridItemCount / gridColumns;
        if (gridItemCount % gridColumns != 0) {
            gridRows++;
        }
        if (Device.getStatus() == 8) {
            rightSoftKeyTextId = 0;
        } else {
            rightSoftKeyTextId = 4;
        }
        leftSoftKeyTextId = 317;
        stateTimer = 0;
        cursorIndex = 0;
        // With an empty stateStack both players' picks and data are cleared before resetStateStack
        // and any state push.
        if (stateStack == 0L) {
            matchTeams[0] = null;
            matchTeams[1] = null;
            pickedGroups[0] = -1;
            pickedGroups[1] = -1;
            pickedTeams[0] = -1;
            pickedTeams[1] = -1;
            resetStateStack();
            if (screenMode == 2) {
                pushState(27);
            } else if ((screenMode & 0x1c0) != 0) {
                pushState(72);
            }
        } else if (pickedGroups[playerIndex] != -1) {
            int group;
            if (pickedGroups[opponentSide] != -1) {
                group = pickedGroups[opponentSide];
                pickedGroups[opponentSide] = -1;
            } else if (matchTeams[playerIndex] == null) {
                group = pickedGroups[playerIndex];
                pickedGroups[playerIndex] = -1;
            } else {
                group = -1;
            }
            if (!isAs && group > -1) {
                // move the cursor back onto the previously chosen character
                for (int i = 0; group != groupCells[i << 1]; i++) {
                    if ((gridItemMask & 1 << i) != 0) {
                        stateTimer = i;
                        cursorIndex++;
                    }
                }
            }
        }
        if (pickedGroups[playerIndex] != -1) {
            titleTextId = 359;
            return;
        }
        if (screenMode == 512) {
            titleTextId = 358;
            return;
        }
        titleTextId = 360;
    }

    private static final void drawGroupGrid() {
        handleSoftKeys();
        if (softKeyAction == 1) {
            setNextState(-1);
        } else if (softKeyAction == 0) {
            setNextState(42);
        } else if (!isAs) {
            moveCursor(gridItemCount, gridColumns, gridRows, true);
        }
        drawBackground(0, 6715272);
        drawTitleBox(titleTextId, titleY);
        if (matchTeams[playerIndex] != null) {
            drawHeaderBar(50, 18, 35, true);
            drawSlot(playerIndex, 52, -1, false, false);
        }
        // 54 px per row matches the y step used in the loop.
        int gridHeight = gridRows * 54;
        g.setColor(7829367);
        g.fillRect(0, 110, 240, gridHeight);
        drawDivider(110, gridHeight + 110, (byte) 3);
        int x = gridLeft;
        int y = 117;
        int group = 0;
        int shown = 0;
        // The loop stops after gridItemCount visible cells, while character steps over masked-out
        // bits. So gridItemCount must equal the number of set bits in gridItemMask: 5 for 62 and 6
        // for 63.
        while (shown < gridItemCount) {
            if ((gridItemMask & 1 << group) != 0) {
                if (cursorIndex == shown) {
                    stateTimer = group;
                    g.setColor(15658734);
                    g.drawRect(x - 3, y - 3, 41, 45);
                    g.setColor(13369361);
                    g.drawRect(x - 2, y - 2, 39, 43);
                }
                g.setColor(6715238);
                g.drawRect(x - 1, y - 1, 37, 41);
                g.setClip(x, y, 36, 40);
                // imgGroupPictures stacks 40 px portraits vertically. The clip shows one of them;
                // character 3, for example, is drawn at y - 120.
                g.drawImage(imgGroupPictures, x, y - group * 40, 20);
                if (isAs && group != 0) {
                    int lockY = y;
                    // The lock is tiled every 12 px down the 40 px cell, at offsets 0, 12, 24 and
                    // 36. In trial mode only character 0 stays unlocked.
                    do {
                        g.drawImage(imgLock, x, lockY, 20);
                        lockY += 12;
                    } while (lockY < y + 40);
                }
                // This restores the full 240 x 320 clip before the next cell or the later drawing.
                g.setClip(0, 0, 240, 320);
                shown++;
                // After each full row x wraps back. If fewer than a full row of items remain, the
                // next row is shifted right by 25, half the 50 px pitch, to centre it. With 5
                // items the second row starts at 77.
                if (shown % gridColumns != 0) {
                    x += 50;
                } else {
                    x = gridLeft;
                    if (gridItemCount - shown < gridColumns) {
                        x += 25;
                    }
                    y += 54;
                }
            }
            group++;
        }
        drawButton(1, 0, 91, 212, 0, false);
        drawCursorArrow(cursorIndex, 44, 185, 95);
        // highlighted is set during the loop above, so the caption follows the cell selected in
        // this frame.
        drawText(strings[groupCells[(stateTimer << 1) + 1]], 120, 99, 3);
        drawSoftKeys();
    }

    private static final void initTeamList() {
        leftSoftKeyTextId = 317;
        rightSoftKeyTextId = 4;
        if (pickedTeams[opponentSide] != -1) {
            if ((screenMode & 0x28) != 0) {
                cursorIndex = pickedTeams[playerIndex];
                pickedTeams[playerIndex] = -1;
                matchTeams[playerIndex] = null;
                imgSideEmblems = null;
            } else {
                cursorIndex = pickedTeams[opponentSide];
                imgSideEmblems[opponentSide] = null;
            }
            pickedTeams[opponentSide] = -1;
            matchTeams[opponentSide] = null;
        } else if (pickedTeams[playerIndex] != -1 && pickedGroups[opponentSide] == -1) {
            cursorIndex = pickedTeams[playerIndex];
            pickedTeams[playerIndex] = -1;
            matchTeams[playerIndex] = null;
            imgSideEmblems = null;
        } else {
            cursorIndex = 0;
        }
        if (pickedTeams[playerIndex] == -1) {
            titleTextId = 360;
            loadGroup(pickedGroups[playerIndex]);
        } else {
            titleTextId = 359;
            loadGroup(pickedGroups[opponentSide]);
        }
        gridRows = groupTeamCount / 8;
        if (groupTeamCount % 8 != 0) {
            gridRows++;
        }
        int visibleRows;
        if (!isAs) {
            visibleRows = gridRows;
        } else {
            visibleRows = 1;
        }
        if (visibleRows > 4) {
            // Precedence makes this (selection / 8) << 3, the start of the selected row. If the
            // 32-entry window (4 rows of 8) would run past the end, it is pinned to the last four
            // rows. For example, 45 entries gives 6 rows, and selection 40 gives firstVisibleRow
            // (6 - 4) << 3 = 16, with visibleRowEnd clamped from 48 to 45.
            if ((firstVisibleRow = cursorIndex / 8 << 3) + 32 > groupTeamCount) {
                firstVisibleRow = visibleRows - 4 << 3;
            }
        } else {
            firstVisibleRow = 0;
        }
        if ((visibleRowEnd = firstVisibleRow + 32) > groupTeamCount) {
            visibleRowEnd = groupTeamCount;
        }
        // This pops the states stacked by the screenMode 4 branch of drawTeamList. That is two (43
        // and 70) normally, or three (7, 71 and 70) when Device.getStatus() is 8.
        if (previousState == 70) {
            popState();
            popState();
            if (Device.getStatus() == 8) {
                popState();
            }
        }
    }

    private static final void drawTeamList() {
        handleSoftKeys();
        if (softKeyAction == 1) {
            setNextState(-1);
        } else {
            if (softKeyAction == 0) {
                if (screenMode == 4) {
                    pickedTeams[playerIndex] = cursorIndex;
                    if (Device.getStatus() == 8) {
                        pushState(7);
                        pushState(71);
                    } else {
                        pushState(43);
                    }
                    pushState(70);
                    setNextState(-1);
                    return;
                }
                if (matchTeams[playerIndex] == null) {
                    pickedTeams[playerIndex] = cursorIndex;
                    loadEntry(playerIndex, pickedTeams[playerIndex]);
                    if ((screenMode & 0x1e00) != 0) {
                        setNextState(35);
                    } else if ((screenMode & 0x28) != 0) {
                        // These modes give both players the same entry.
                        pickedTeams[opponentSide] = pickedTeams[playerIndex];
                        loadEntry(opponentSide, pickedTeams[opponentSide]);
                        setNextState(13);
                    } else if ((screenMode & 0xc0) != 0) {
                        pickedTeams[opponentSide] = 0;
                        // The section number is taken from /m and that resource is closed before
                        // /o is opened and read for it.
                        openResource("/m");
                        loadDataBuffer(1514, 919);
                        int pos = groupOffsets[7] + 1;
                        // This reads a big-endian unsigned 16-bit section number. The 0xff masks
                        // stop sign extension; for example, bytes 0x01 and 0x2C give 300.
                        int section = (dataBuffer[pos] & 0xff) << 8 | dataBuffer[pos + 1] & 0xff;
                        releaseData();
                        openResource("/o");
                        loadDataBuffer(0, 23252);
                        readTeam(opponentSide, section);
                        releaseData();
                        buildThumbnail(opponentSide);
                        pushState(42);
                        if (screenMode == 64) {
                            setNextState(73);
                        } else {
                            setNextState(44);
                        }
                    } else {
                        setNextState(41);
                    }
                } else {
                    pickedTeams[opponentSide] = cursorIndex;
                    loadEntry(opponentSide, pickedTeams[opponentSide]);
                    setNextState(43);
                }
                // The entry list is dropped once a choice is made. The method returns before the
                // drawing below, which indexes groupTeams.
                groupTeams = null;
                return;
            }
            if (!isAs) {
                // In trial mode the cursor is held to one row of 7 items, or 2 at demoType 1.
                moveCursor(groupTeamCount, 8, gridRows, false);
            } else if (demoType != 1) {
                moveCursor(7, 8, 1, false);
            } else {
                moveCursor(2, 8, 1, false);
            }
        }
        drawBackground(0, 6715272);
        drawTitleBox(titleTextId, titleY);
        drawHeaderBar(50, 18, 35, true);
        drawStatLabels();
        if (matchTeams[playerIndex] == null) {
            drawSlot(playerIndex, 52, -1, true, true);
        } else {
            drawSlot(playerIndex, 52, -1, false, true);
            drawSlot(opponentSide, 52, -1, true, true);
        }
        drawButton(1, 0, 163, 212, 0, false);
        // listNames holds two strings per entry, and the even one is the name shown.
        drawText(listNames[cursorIndex << 1], 120, 171, 3);
        drawCursorArrow(cursorIndex, 39, 190, 167);
        int listHeight;
        // At most 4 rows of 22 px are shown, so the list area is 88 px high.
        if (gridRows > 4) {
            listHeight = 88;
        } else {
            listHeight = 22 * gridRows;
        }
        drawDivider(182, listHeight + 182, (byte) 0);
        g.setColor(7829367);
        g.fillRect(0, 182, 240, listHeight);
        // index is relative to the visible window, laid out 8 per row in 29 x 22 px cells from (8,
        // 186). For example, index 9 is drawn at (37, 208).
        for (int index = 0; index + firstVisibleRow < groupTeamCount && index + firstVisibleRow < visibleRowEnd; index++) {
            int entry = index + firstVisibleRow;
            int x = 8 + 29 * (index % 8);
            int y = 186 + 22 * (index / 8);
            // This frame marks the entry player 0 already took, but only when both players chose
            // the same character and so share this list.
            if (pickedTeams[0] == entry && pickedGroups[0] == pickedGroups[1]) {
                g.setColor(15658734);
                g.drawRect(x - 3, y - 3, 26, 19);
                g.setColor(13369361);
                g.drawRect(x - 2, y - 2, 24, 17);
                g.setColor(6684672);
                g.drawRect(x - 1, y - 1, 22, 15);
            }
            if (cursorIndex == entry) {
                g.setColor(13421772);
                g.drawRect(x - 2, y - 2, 24, 17);
            }
            drawSlotFrame(x, y, groupTeams[entry * 5 + 1], 0);
            // In trial mode the window always starts at 0, so index equals the entry number. Only
            // the first 7 entries, or the first 2 at demoType 1, stay unlocked, which matches
            // the cursor limits above.
            if (isAs && (demoType != 1 && index >= 7 || demoType == 1 && index >= 2)) {
                g.setClip(x + 1, y + 1, 19, 12);
                g.drawImage(imgLock, x + 1, y + 1, 20);
                g.setClip(0, 0, 240, 320);
            }
        }
        drawScrollArrows(groupTeamCount, 228, 169, listHeight + 182 + 5, 4);
        drawSoftKeys();
    }

    private static final void initKitPicker() {
        // The counter of 1 matches the default sides 0 and 1 under the bit rule used in
        // drawPicker.
        if (units == null) {
            kitCounter = 1;
            kitChoices[0] = 0;
            kitChoices[1] = 1;
        }
        if (imgKitPlayers == null) {
            openResource("/o");
            imgKitPlayers = new Image[8];
            codeBuffer = new byte[132];
            int first = matchTeams[0][0] + 1;
            int second = matchTeams[1][0] + 1;
            // the stream is read forward only, so the lower record goes first
            if (first >= second) {
                // Player 0's palette goes in bytes 0 to 65 and player 1's in bytes 66 to 131,
                // whichever record is read first.
                System.arraycopy(readBytes(second, 66), 0, codeBuffer, 66, 66);
                // For the same record on both sides it is read once and copied, because the stream
                // cannot go back to read it again.
                if (second == first) {
                    System.arraycopy(codeBuffer, 66, codeBuffer, 0, 66);
                } else {
                    System.arraycopy(readBytes(first, 66), 0, codeBuffer, 0, 66);
                }
            } else {
                System.arraycopy(readBytes(first, 66), 0, codeBuffer, 0, 66);
                System.arraycopy(readBytes(second, 66), 0, codeBuffer, 66, 66);
            }
            closeStream();
            openResource("/q");
            loadDataBuffer(0, 682);
            // The first chunk yields images 0, 1, 4 and 5, and the second yields 2, 3, 6 and 7.
            // Each pair is indexed by base + side.
            imgKitPlayers[0] = copyImage(56, 0, 33);
            imgKitPlayers[1] = copyImage(56, 33, 33);
            imgKitPlayers[4] = copyImage(56, 66, 33);
            imgKitPlayers[5] = copyImage(56, 99, 33);
            loadDataBuffer(682, 249);
            imgKitPlayers[2] = copyImage(50, 0, 27);
            imgKitPlayers[3] = copyImage(50, 33, 27);
            imgKitPlayers[6] = copyImage(50, 66, 27);
            imgKitPlayers[7] = copyImage(50, 99, 27);
            releaseData();
        }
        if (screenMode == 4) {
            rightSoftKeyTextId = 0;
        } else {
            rightSoftKeyTextId = 4;
        }
        leftSoftKeyTextId = 317;
    }

    private static final void drawPicker() {
        handleSoftKeys();
        if (softKeyAction == 1) {
            if (screenMode == 4) {
                setNextState(5);
                return;
            }
            imgKitPlayers = null;
            units = null;
            // For modes above 256, going back also drops the other player's pick, image and data.
            if (screenMode > 256) {
                matchTeams[opponentSide] = null;
                imgSideEmblems[opponentSide] = null;
                pickedTeams[opponentSide] = -1;
            }
            setNextState(-1);
            return;
        }
        if (softKeyAction == 0) {
            if (screenMode == 4) {
                pushState(7);
                pushState(70);
                setNextState(-1);
            } else if (screenMode == 256) {
                setNextState(13);
            } else {
                setNextState(44);
            }
        } else if ((flags[8] & 0x280c) != 0) {
            if ((flags[8] & 0x2008) != 0) {
                kitCounter--;
            } else if ((flags[8] & 0x804) != 0) {
                kitCounter++;
            }
            // The two sides are bits 1 of kitCounter and of kitCounter + 1, so the pair cycles
            // with period 4: counter 0 gives 0,0, 1 gives 0,1, 2 gives 1,1 and 3 gives 1,0. The
            // shift is arithmetic, so negative counters keep the same cycle (-1 acts like 3).
            kitChoices[0] = kitCounter >> 1 & 1;
            kitChoices[1] = kitCounter + 1 >> 1 & 1;
        }
        // The animation frame advances every other frame and cycles 0 to 5. Each step shifts the
        // strip 33 px up in the clipped views below.
        if (frameCounter % 2 == 0) {
            stateTimer = ++stateTimer % 6;
        }
        drawBackground(0, 6715272);
        drawTitleBox(361, titleY);
        drawHeaderBar(50, 18, 35, true);
        drawStatLabels();
        drawSlot(0, 52, -1, false, true);
        drawSlot(1, 52, -1, false, true);
        drawButton(1, 0, 163, 212, 0, false);
        drawText(strings[449], 120, 171, 3);
        drawCursorArrow(cursorIndex, 45, 184, 167);
        g.setColor(7829367);
        g.fillRect(0, 182, 240, 60);
        drawDivider(182, 242, (byte) 3);
        drawText(strings[381 + kitChoices[0]], 50, 192, 24);
        drawText(strings[381 + kitChoices[1]], 190, 192, 20);
        g.setColor(15654331);
        g.fillRect(70, 188, 32, 40);
        g.fillRect(138, 188, 32, 40);
        g.setColor(12298888);
        g.drawRect(70, 188, 32, 40);
        g.drawRect(138, 188, 32, 40);
        g.drawImage(imgKitPlayers[2 + kitChoices[0]], 40, 207, 17);
        // Transform 2 is Sprite.TRANS_MIRROR, so the right-hand image faces the left one. Anchor
        // 17 is HCENTER | TOP.
        g.drawRegion(imgKitPlayers[6 + kitChoices[1]], 0, 0, 19, 28, 2, 200, 207, 17);
        g.setClip(77, 191, 17, 33);
        g.drawImage(imgKitPlayers[0 + kitChoices[0]], 77, 191 - stateTimer * 33, 20);
        g.setClip(146, 191, 17, 33);
        g.drawImage(imgKitPlayers[4 + kitChoices[1]], 146, 191 - stateTimer * 33, 20);
        g.setClip(0, 0, 240, 320);
        drawSoftKeys();
    }

    private static final void setupTeamMenu() {
        // A stateStack of 0 means no session yet, so the states are pushed only on the first
        // visit.
        if (stateStack == 0L) {
            resetStateStack();
            if (screenMode == 8192) {
                pushState(83);
                pushState(87);
                pushState(43);
            } else {
                if (screenMode == 128) {
                    pushState(72);
                } else {
                    pushState(27);
                }
                pushState(41);
                pushState(42);
                if (screenMode != 128) {
                    pushState(41);
                    pushState(42);
                    pushState(43);
                }
            }
        }
        if (units == null) {
            initTables();
        }
        setCellLevel(21, 7);
        menuItems = menuLayouts[11];
        boolean enoughPlayers;
        // The modes in mask 0x1e00 require a playable side.
        if ((screenMode & 0x1e00) != 0) {
            // at least seven of the first eleven must be available
            int available = 0;
            // The post-decrement visits indices 10 down to 0 of this player's squad.
            int index = 11;
            while (index-- > 0) {
                if (!units[ownSlotBase + index].unavailable) {
                    available++;
                }
            }
            enoughPlayers = available >= 7;
        } else {
            enoughPlayers = true;
        }
        if (enoughPlayers) {
            // This writes into the shared menuLayouts[11], so the chosen entry persists in that
            // table across calls.
            menuItems[0] = 21;
        } else {
            menuItems[0] = 78;
        }
        layoutList(90);
        rightSoftKeyTextId = 4;
    }

    private static final void updateTeamMenu() {
        handleSoftKeys();
        // In mode 128, the back key leaves the match instead of returning to the previous screen.
        if (screenMode == 128 && (flags[8] & 0x40) != 0) {
            releaseMatchData();
            setNextState(-1);
            return;
        }
        handleMenuInput(true);
        drawBackground(0, 6715272);
        drawTitleBox(285, titleY);
        drawTitle();
        drawList(null);
        drawSoftKeys();
    }

    private static final void resetSquadScreen() {
        cursorIndex = 0;
        leftSoftKeyTextId = -1;
        rightSoftKeyTextId = 4;
        firstVisibleRow = 0;
        // A markedIndex of -1 means no slot is held. The two highlight colours mark idle and held
        // states.
        visibleRowEnd = 14;
        markedIndex = -1;
        highlightColor = 14483473;
        showEnergy = false;
    }

    private static final void updateSquadScreen() {
        handleSoftKeys();
        // Key bit 0x40 goes back. Bits 0x1010 pick or drop a slot, and any other input moves the
        // cursor.
        if ((flags[8] & 0x40) != 0) {
            setNextState(-1);
        } else if ((flags[8] & 0x1010) != 0) {
            if (markedIndex == -1) {
                markedIndex = cursorIndex;
                highlightColor = 8960972;
            } else {
                if (markedIndex != cursorIndex) {
                    int target = cursorIndex + ownSlotBase;
                    int source = markedIndex + ownSlotBase;
                    // both in the starting eleven or both on the bench: plain swap
                    if ((markedIndex < 11) ^ (cursorIndex >= 11)) {
                        swapUnits(source, target);
                    } else {
                        Unit starter;
                        Unit substitute;
                        if (markedIndex < 11) {
                            starter = units[source];
                            substitute = units[target];
                        } else {
                            starter = units[target];
                            substitute = units[source];
                        }
                        // Each early return below leaves markedIndex and highlightColor as they
                        // are, so the selection stays held.
                        if (substitute.linkRole == 2 || starter.unavailable || substitute.unavailable) {
                            return;
                        }
                        // With no link rules in force, even a starter and a substitute are simply
                        // swapped.
                        if (GameState.players == null) {
                            swapUnits(source, target);
                        } else if (starter.partner != null) {
                            if (substitute.partner != starter) {
                                return;
                            }
                            starter.linkRole = 0;
                            starter.partner = null;
                            substitute.linkRole = 0;
                            substitute.partner = null;
                            linkCount--;
                        } else {
                            // A new link needs an unlinked substitute and fewer than three links
                            // already, so linkCount stays within 0 to 3.
                            if (substitute.partner != null || linkCount >= 3) {
                                return;
                            }
                            starter.linkRole = 2;
                            starter.partner = substitute;
                            substitute.linkRole = 1;
                            substitute.partner = starter;
                            linkCount++;
                        }
                    }
                }
                markedIndex = -1;
                highlightColor = 14483473;
            }
        } else {
            scrollSelection();
        }
        drawBackground(0, 6715272);
        drawTitleBox(57, compactTitleY);
        drawDetailScreen((byte) 3);
        // Java masks an int shift count to five bits, so when no slot is held (markedIndex is -1)
        // the second term is 1 << 31, the sign bit, and only the cursor slot's low bit marks a
        // row.
        drawFormation(playerIndex, 53, 58, 1 << cursorIndex | 1 << markedIndex, false);
        drawSoftKeys();
    }

    private static final void setupFormationScreen() {
        int config = matchTeams[playerIndex][2];
        int formation;
        // In the config word, flag 0x1000 selects row 0 with its formation in bits 8 to 11.
        // Otherwise bits 2 to 5 give the formation, shown one row lower.
        if ((config & 0x1000) != 0) {
            formation = config >> 8 & 0xf;
            cursorIndex = 0;
        } else {
            formation = config >> 2 & 0xf;
            cursorIndex = formation + 1;
        }
        // The list is eleven rows of five shorts: text id or -1, formation index, variant count,
        // current variant and tab offset. Row 0 is the fixed entry with text 110 and one variant.
        // Rows 1 to 10 are formations 0 to 9.
        menuItems = new short[55];
        menuItems[0] = 110;
        menuItems[1] = (short) (config >> 8 & 0xf);
        menuItems[2] = 1;
        menuItems[3] = (short) (config >> 6 & 3);
        menuItems[4] = 0;
        for (int index = 0; index < 10; index++) {
            int base = (index + 1) * 5;
            menuItems[base] = -1;
            menuItems[base + 1] = (short) index;
            menuItems[base + 2] = formationVariants[index];
            if (cursorIndex == index + 1) {
                menuItems[base + 3] = (short) (config & 3);
            } else {
                menuItems[base + 3] = 0;
            }
            menuItems[base + 4] = 0;
        }
        // This keeps the selected row inside the ten-row window. For example, slot 10 gives rows 1
        // to 10.
        firstVisibleRow = MathUtil.max(0, cursorIndex - 9);
        visibleRowEnd = firstVisibleRow + 10;
        labelLayouts = new int[7];
        labelLayouts[0] = formation + 138;
        labelLayouts[1] = 123;
        labelLayouts[2] = 155;
        labelLayouts[3] = 20;
        labelLayouts[4] = textHeight(strings[labelLayouts[0]]);
        labelLayouts[5] = 155;
        labelLayouts[6] = 127;
        screenTimer = 45;
        leftSoftKeyTextId = -1;
        rightSoftKeyTextId = 4;
    }

    private static final void updateFormationScreen() {
        int current = 5 * cursorIndex;
        handleSoftKeys();
        if (softKeyAction == 1) {
            setNextState(-1);
        } else if ((flags[8] & 0x201) != 0 && cursorIndex > 0 || (flags[8] & 0x8002) != 0 && cursorIndex < 10) {
            SoundManager.playSound(1, false);
            if (cursorIndex != 0) {
                menuItems[current + 3] = 0;
            }
            if ((flags[8] & 0x8002) != 0) {
                cursorIndex++;
                // The window scrolls only while its end is below 11 rows. For example, moving to
                // slot 10 from window 0..10 shifts it to 1..11.
                if (visibleRowEnd < 11 && cursorIndex == visibleRowEnd) {
                    visibleRowEnd = ++firstVisibleRow + 10;
                }
            } else {
                cursorIndex--;
                if (firstVisibleRow > 0 && cursorIndex < firstVisibleRow) {
                    visibleRowEnd = --firstVisibleRow + 10;
                }
            }
            int selected = 5 * cursorIndex;
            short formation = menuItems[selected + 1];
            // Masking with 0xfc0 keeps bits 6 to 11 and clears the 0x1000 flag, the formation in
            // bits 2 to 5 and the variant in bits 0 to 1. A new row therefore starts at variant 0,
            // matching the reset of menuItems[current + 3] above.
            matchTeams[playerIndex][2] &= 0xfc0;
            if (cursorIndex == 0) {
                matchTeams[playerIndex][2] |= 0x1000;
            } else {
                matchTeams[playerIndex][2] |= formation << 2;
            }
            formationSpots[playerIndex] = buildFormationSpots(playerIndex);
            labelLayouts[0] = formation + 138;
            labelLayouts[2] = 155;
            labelLayouts[4] = textHeight(strings[labelLayouts[0]]);
            screenTimer = 45;
        } else if ((flags[8] & 0x280c) != 0 && menuItems[current + 2] > 1) {
            int variant = menuItems[current + 3];
            if ((flags[8] & 0x804) != 0) {
                if (variant > 0) {
                    variant--;
                } else {
                    variant = menuItems[current + 2] - 1;
                }
            } else {
                variant++;
                variant %= menuItems[current + 2];
            }
            // Only bits 0 and 1 are replaced, so a variant fits only while the row's variant count
            // is at most 4.
            matchTeams[playerIndex][2] = matchTeams[playerIndex][2] & ~3 | variant;
            formationSpots[playerIndex] = buildFormationSpots(playerIndex);
            menuItems[current + 3] = (short) variant;
        } else {
            scrollLabel(0);
        }
        drawBackground(0, 6715272);
        drawTitleBox(56, compactTitleY);
        drawHeaderBar(30, 18, 35, true);
        drawSlot(0, 32, -1, false, false);
        drawSlot(1, 32, -1, false, false);
        g.setColor(7829367);
        g.fillRect(0, 52, 240, 59);
        drawDivider(52, 111, (byte) 0);
        drawFormation(0, 62, 81, 0, false);
        drawFormation(1, 178, 81, 0, true);
        int y = 135;
        for (int row = firstVisibleRow; row < visibleRowEnd; row++) {
            int base = row * 5;
            int shift = menuItems[base + 4];
            int style;
            // A row with no variants is drawn in the disabled style and its offset is left
            // unchanged.
            if (menuItems[base + 2] == 0) {
                style = 2;
            } else if (row == cursorIndex) {
                if (shift < 6) {
                    // The tab eases toward an offset of 6 by about 150/256 of the remaining gap.
                    // From 0 it goes 3, 4, 5, then stops at 5, because (6 - 5) * 150 >> 8 is 0.
                    shift += (6 - shift) * 150 >> 8;
                }
                style = 1;
            } else {
                if (shift > 0) {
                    shift -= 3;
                }
                style = 0;
            }
            drawButton(style, 0, y, 101, shift, false);
            String label;
            if (menuItems[base] != -1) {
                label = strings[menuItems[base]];
            } else {
                // formations holds three values per lineup. For example, index 2 reads bytes 6 to
                // 8 and joins them as "a-b-c".
                int lineup = menuItems[base + 1] * 3;
                label = new StringBuffer().append(String.valueOf(formationLines[lineup])).append('-')
                        .append(String.valueOf(formationLines[lineup + 1])).append('-')
                        .append(String.valueOf(formationLines[lineup + 2])).toString();
            }
            if (menuItems[base + 2] > 1) {
                // 65 is 'A', so variant 0 shows as "A" and variant 1 as "B".
                char variantLetter = (char) (65 + menuItems[base + 3]);
                String prefix = new StringBuffer().append(label).append(' ').toString();
                label = new StringBuffer().append(prefix).append(variantLetter).toString();
                drawCursorArrow(row, shift + 24, shift + 85, y + 4);
            }
            drawText(label, shift + 60, y + 8, 3);
            // The offset is stored back into the row so the slide continues across frames.
            menuItems[base + 4] = (short) shift;
            y += 15;
        }
        drawScrollArrows(11, 120, 126, 286, 1);
        drawButton(1, 240, 135, 101, 6, true);
        drawText(strings[112], 174, 142, 3);
        drawPanel(122, 154, 116, 129);
        g.setColor(2236962);
        g.fillRect(122, 154, 116, 129);
        drawLabel(0);
        drawSoftKeys();
    }

    private static final void setupInfoMenu() {
        if (previousState == 62) {
            prepareScene(true);
        }
        menuItems = menuLayouts[28];
        layoutList(90);
        rightSoftKeyTextId = 4;
    }

    private static final void updateInfoMenu() {
        handleSoftKeys();
        handleMenuInput(true);
        drawBackground(0, 6715272);
        drawTitleBox(137, titleY);
        drawList(null);
        drawSoftKeys();
    }

    private static final void setupFinishMenu() {
        if (softKeyAction == -1) {
            prepareScene(true);
        }
        if (screenMode == 4) {
            if (isAs && demoType != 2) {
                menuItems = menuLayouts[32];
            } else {
                menuItems = menuLayouts[31];
            }
        } else if (isAs && demoType != 2) {
            menuItems = menuLayouts[30];
        } else {
            menuItems = menuLayouts[29];
        }
        setCellFlag(64, isAs && demoType == 0);
        setCellValue(64, clipY);
        layoutList(90);
        rightSoftKeyTextId = -1;
    }

    private static final void updateFinishMenu() {
        handleSoftKeys();
        // Confirming entry 0 while a request URL is set hands the URL to the platform. Any
        // exception is ignored and the screen moves to state 65 either way.
        if (demoUrl != null && softKeyAction == 0 && menuItems[cursorIndex] == 0) {
            try {
                appMidlet.platformRequest(demoUrl);
            } catch (Throwable e) {}
            setNextState(65);
        } else {
            handleMenuInput(true);
        }
        drawBackground(0, 6715272);
        drawTitleBox(clipX, titleY);
        drawSummary();
        drawShootoutScore();
        drawList(null);
        drawSoftKeys();
    }

    private static final void setupMatchResult() {
        // A softKeyAction of -1 marks first entry. A later pass, returning here from another
        // screen, only resets the navigation targets.
        if (softKeyAction == -1) {
            // Bit 1 is clear at this point, so resultFlags & 3 equals bit 0, which is compared
            // with the player's side to pick the sound.
            if (screenMode != 256 && (GameState.resultFlags & 2) == 0) {
                if ((GameState.resultFlags & 3) == playerIndex) {
                    SoundManager.playSound(12);
                } else {
                    SoundManager.playSound(13);
                }
            }
            prepareScene(true);
            leftSoftKeyTextId = 317;
            rightSoftKeyTextId = -1;
            return;
        }
        leftSoftKeyTextId = -1;
        rightSoftKeyTextId = 4;
    }

    private static final void drawMatchStatistics() {
        handleSoftKeys();
        if (softKeyAction == 0) {
            setNextState(52);
        } else if (softKeyAction == 1) {
            setNextState(-1);
        }
        drawBackground(0, 6715272);
        drawTitleBox(282, titleY);
        drawSummary();
        drawShootoutScore();
        drawDivider(102);
        int y = 105;
        // Statistics come in six triples of home value, away value and label text id.
        for (int index = 0; index < 18; index += 3) {
            int homeValue = GameState.statistics[index];
            int awayValue = GameState.statistics[index + 1];
            String suffix;
            if (index != 0) {
                suffix = "";
            } else {
                // the first statistic is shown as percentages
                if (homeValue == 0 && awayValue == 0) {
                    homeValue = 50;
                    awayValue = 50;
                } else {
                    // Integer division rounds the home share down, and away takes the remainder,
                    // so the pair always sums to 100. For example, 3 and 1 give 75 % and 25 %. The
                    // zero case above avoids dividing by zero.
                    homeValue = homeValue * 100 / (homeValue + awayValue);
                    awayValue = 100 - homeValue;
                }
                suffix = " %";
            }
            // Index steps through 0, 3, 6, ..., 15, so rows alternate between the two grey shades.
            if ((index & 1) != 0) {
                g.setColor(7829367);
            } else {
                g.setColor(13421772);
            }
            g.fillRect(0, y, 240, 20);
            y += 10;
            drawText(strings[GameState.statistics[index + 2]], 120, y, 3);
            drawText(new StringBuffer().append(homeValue).append(suffix).toString(), 40, y, 3);
            drawText(new StringBuffer().append(awayValue).append(suffix).toString(), 200, y, 3);
            y += 10;
        }
        drawDivider(y);
        drawSoftKeys();
    }

    private static final void drawScorerList() {
        handleSoftKeys();
        if (softKeyAction == 1) {
            setNextState(-1);
            return;
        }
        if ((flags[8] & 0x201) != 0 && firstVisibleRow > 0) {
            visibleRowEnd = --firstVisibleRow + 9;
        } else if ((flags[8] & 0x8002) != 0 && visibleRowEnd < GameState.goalCounts[0] + GameState.goalCounts[1]) {
            // The nine-row window moves down only until its end reaches the total goal count.
            visibleRowEnd = ++firstVisibleRow + 9;
        }
        drawBackground(0, 6715272);
        drawTitleBox(176, titleY);
        drawSummary();
        drawShootoutScore();
        int row = firstVisibleRow;
        // With no scorer at the window's first row, nothing is listed.
        if (GameState.scorers[row] != null) {
            drawDivider(105);
            int y = 108;
            while (true) {
                // Each goal takes two bytes: minute and side. The & 0xff reads the minute
                // unsigned, so values 128 to 255 reach the added-time branch. For example, 133
                // shows as "5 ' +".
                int minute = GameState.goalEvents[row << 1] & 0xff;
                byte team = GameState.goalEvents[(row << 1) + 1];
                g.setColor(13421772);
                g.fillRect(0, y, 180, 18);
                g.setColor(7829367);
                g.fillRect(180, y, 60, 18);
                g.drawImage(imgSideEmblems[team], 22, y + 2, 20);
                String label = GameState.scorers[row].name;
                // When the scorer's own team differs from the side credited, the name gets the
                // texts[177] suffix.
                if (team != GameState.scorers[row].side) {
                    label = new StringBuffer().append(label).append(" ( ").append(strings[177]).append(" )").toString();
                }
                drawText(label, 50, y + 9, 6);
                String time;
                // values from 128 mark added time
                if (minute >= 128) {
                    time = new StringBuffer().append(minute - 128).append(" ' +").toString();
                } else {
                    time = new StringBuffer().append(minute).append(" '").toString();
                }
                drawText(time, 210, y + 9, 3);
                y += 18;
                g.setColor(2236962);
                g.fillRect(0, y, 240, 1);
                y++;
                row++;
                // Listing stops at the array end, at the first empty entry, or after nine rows.
                if (row >= GameState.scorers.length || GameState.scorers[row] == null || row >= firstVisibleRow + 9) {
                    drawDivider(y - 1);
                    drawScrollArrows(GameState.goalCounts[0] + GameState.goalCounts[1], 236, 95, y - 1 + 3 + 2, 8);
                    break;
                }
            }
        }
        drawSoftKeys();
    }

    private static final void setupPostMatchMenu() {
        if (softKeyAction == -1) {
            prepareScene(true);
        }
        if (isAs && demoType != 2) {
            menuItems = menuLayouts[33];
        } else if (screenMode == 2) {
            menuItems = menuLayouts[34];
            setCellLevel(73, 44);
        } else if (screenMode == 256) {
            menuItems = menuLayouts[35];
            setCellLevel(73, 13);
        } else if (screenMode == 8192) {
            if ((GameState.resultFlags & 1) == playerIndex) {
                menuItems = menuLayouts[62];
            } else {
                menuItems = menuLayouts[61];
            }
        } else {
            menuItems = menuLayouts[33];
            if ((screenMode & 0x1e00) != 0) {
                // This writes into the shared menuLayouts[33], so the first entry persists for
                // every later use of that table, including the extras branch above.
                menuItems[0] = 79;
                if ((screenMode & 0x1400) != 0) {
                    setCellValue(79, 105);
                } else {
                    setCellValue(79, 269);
                }
                // Text 39 is used before the last round and text 55 on the last one.
                if (currentRound < roundCount - 1) {
                    setCellLevel(79, 39);
                } else {
                    setCellLevel(79, 55);
                }
            } else {
                menuItems[0] = 72;
                if (screenMode == 4) {
                    setCellLevel(72, 41);
                } else {
                    setCellLevel(72, 7);
                }
            }
        }
        layoutList(90);
        leftSoftKeyTextId = 317;
        rightSoftKeyTextId = -1;
    }

    private static final void updatePostMatchMenu() {
        handleSoftKeys();
        // This has the same URL handling as the finish menu: failures are ignored and state 65
        // follows.
        if (demoUrl != null && softKeyAction == 0 && menuItems[cursorIndex] == 0) {
            try {
                appMidlet.platformRequest(demoUrl);
            } catch (Throwable e) {}
            setNextState(65);
        } else {
            handleMenuInput(true);
        }
        drawBackground(0, 6715272);
        drawTitleBox(284, titleY);
        drawSummary();
        drawShootoutScore();
        drawList(null);
        drawSoftKeys();
    }

    private static final void setupResultMessage() {
        SoundManager.playSound(14);
        leftSoftKeyTextId = 317;
        rightSoftKeyTextId = -1;
        pageIndex = 0;
        if (screenMode == 8192) {
            showPopup(90, 2);
            messageText = strings[121];
        } else {
            showPopup(titleTextId, 2);
            loadCompetitionTrophy(true);
            if (!divisionChange) {
                messageText = new StringBuffer().append(strings[89]).append('|').append(strings[titleTextId]).toString();
            } else if (!topDivision) {
                messageText = strings[85];
            } else {
                messageText = strings[84];
            }
        }
        saveConfig();
        loadBackground();
    }

    private static final void drawResultMessage() {
        handleSoftKeys();
        if (softKeyAction == 0) {
            // Confirm first closes any info pages, then shows the notice page once, then leaves.
            // Setting softKeyAction to -1 consumes the key for this frame.
            if (popupTimer > 0) {
                popupTimer = 0;
                softKeyAction = -1;
            } else if (pendingText != null && pageIndex == 0) {
                pageIndex++;
                softKeyAction = -1;
            } else {
                setNextState(-1);
            }
        }
        drawBackground(0, 6715272);
        drawSprite(0, 160, 6);
        if (imgTrophy != null) {
            g.drawImage(imgTrophy, 120, 160, 3);
        }
        if (popupTimer > 0) {
            setFont(menuFont, menuCharMap);
            updatePopup(160, false);
            setFont(mainFont, mainCharMap);
        } else if (pageIndex == 0) {
            drawLines(messageText, '|', 120, 160, 3, -1);
        } else if (pendingText != null) {
            setFont(menuFont, menuCharMap);
            drawText(strings[14], 120, 150, 33);
            setFont(mainFont, mainCharMap);
            drawLines(pendingText, '|', 120, 154, 17, -1);
        }
        drawSoftKeys();
    }

    private static final void setupNoticeMessage() {
        saveConfig();
        SoundManager.playSound(14);
        leftSoftKeyTextId = 317;
        rightSoftKeyTextId = -1;
        pageIndex = 0;
        loadBackground();
    }

    private static final void drawNoticeMessage() {
        handleSoftKeys();
        if (softKeyAction == 0) {
            setNextState(-1);
        }
        drawBackground(0, 6715272);
        drawSprite(0, 160, 6);
        setFont(menuFont, menuCharMap);
        drawText(strings[14], 120, 150, 33);
        setFont(mainFont, mainCharMap);
        drawLines(pendingText, '|', 120, 154, 17, -1);
        drawSoftKeys();
    }

    private static final void setupStageMenu() {
        ensureNames();
        if ((screenMode & 0x1400) != 0) {
            titleTextId = 105;
        } else {
            titleTextId = 269;
        }
        if (screenMode == 2048 && !competitionOver) {
            menuItems = menuLayouts[46];
            setCellValue(77, 270);
            setCellLevel(77, 37);
        } else {
            menuItems = menuLayouts[45];
            if ((screenMode & 0x1400) != 0) {
                // Bit 0 of stageFlags takes priority over bit 4.
                if ((stageFlags & 1) != 0) {
                    setCellLevel(77, 38);
                } else if ((stageFlags & 0x10) != 0) {
                    setCellLevel(77, 39);
                } else {
                    setCellLevel(77, 36);
                }
                setCellValue(77, 102);
            } else {
                setCellValue(77, 270);
                setCellLevel(77, 37);
            }
        }
        layoutList(90);
        rightSoftKeyTextId = -1;
        loadBackground();
    }

    private static final void updateStageMenu() {
        handleSoftKeys();
        handleMenuInput(true);
        drawBackground(0, 6715272);
        drawTitleBox(titleTextId, titleY);
        drawList(null);
        drawSoftKeys();
    }

    private static final void drawWaitMessage() {
        drawBackground(0, 6715272);
        drawSprite(0, 160, 6);
        drawText(strings[107], 120, 160, 3);
        // The message stays for screenTimer frames before moving to the next state.
        if (screenTimer != 0) {
            screenTimer--;
            return;
        }
        setNextState(-1);
    }

    private static final void setupExtrasMenu() {
        menuItems = menuLayouts[56];
        layoutList(90);
        rightSoftKeyTextId = 4;
    }

    private static final void updateExtrasMenu() {
        handleSoftKeys();
        handleMenuInput(true);
        drawBackground(0, 6715272);
        drawTitleBox(280, titleY);
        drawTitle();
        drawList(null);
        drawSoftKeys();
    }

    private static final void setupGallery() {
        leftSoftKeyTextId = -1;
        rightSoftKeyTextId = 4;
        pageIndex = 0;
        loadGalleryImage();
    }

    private static final void drawGallery() {
        handleSoftKeys();
        if (softKeyAction == 1) {
            setNextState(-1);
            return;
        }
        // Key 16 loads the next gallery item and skips drawing for this frame.
        if (changePage(16)) {
            loadGalleryImage();
            return;
        }
        drawBackground(0, 6715272);
        drawTitleBox(151, titleY);
        drawButton(1, 0, 61, 217, 0, false);
        drawText(strings[trophyNameTexts[pageIndex]], 120, 69, 3);
        drawCursorArrow(cursorIndex, 34, 195, 65);
        drawSprite(120, 80, 17);
        g.drawImage(imgTrophy, 120, 154, 3);
        g.setColor(13421772);
        g.fillRect(0, 236, 240, 14);
        drawDivider(236, 250, (byte) 0);
        int x = 3;
        // one marker per item: current, unlocked or locked
        for (int item = 0; item < 16; item++) {
            int fillColor;
            if (pageIndex == item) {
                g.setColor(10031377);
                fillColor = 15636753;
            } else if ((trophyFlags & 1 << item) != 0) {
                g.setColor(4500189);
                fillColor = 30651;
            } else {
                g.setColor(8952200);
                fillColor = 7829367;
            }
            g.drawRect(x, 238, 8, 8);
            g.setColor(fillColor);
            g.fillRect(x + 1, 239, 7, 7);
            x += 15;
        }
        drawSoftKeys();
    }

    private static final void setupNoteMenu() {
        menuItems = menuLayouts[17];
        setCellLevel(13, 60);
        textBoxHeight = textHeight(strings[348]) + 10;
        // The menu starts below the note: 90 plus the measured text size, the 10 added above, and
        // 8 more.
        layoutList(90 + textBoxHeight + 8);
        rightSoftKeyTextId = 4;
    }

    private static final void updateNoteMenu() {
        handleSoftKeys();
        handleMenuInput(true);
        drawBackground(0, 6715272);
        drawTitleBox(132, titleY);
        drawBanner(strings[348], 93);
        drawList(null);
        drawSoftKeys();
    }

    private static final void initNewGame() {
        trophyFlags = 0;
        unlockFlags = 0;
        volume = 0;
        lastUnlockedScenario = 0;
        if (settings[2] == 3) {
            settings[2] = 0;
        }
        settings[3] = 3;
        setCellFlag(91, true);
        setCellFlag(95, true);
        savedGameFlags &= ~0x10;
        // Each record store gets 25 bytes, matching the five-byte packing used when a new record
        // is saved.
        saveRecord("fgc", buildDefaultRecords(true), 25);
        saveRecord("fkc", buildDefaultRecords(false), 25);
        clearSaves(true);
        deleteCustomTeam();
        screenTimer = 27;
        resetSession();
    }

    private static final void updateNewGame() {
        drawBackground(0, 6715272);
        drawSprite(0, 160, 6);
        drawLines(strings[106], '|', 120, 160, 3, -1);
        // The screen stays up for 27 updates before the state changes.
        if (screenTimer != 0) {
            screenTimer--;
            return;
        }
        setNextState(-1);
    }

    private static final void initOptionMenu() {
        menuItems = menuLayouts[0];
        layoutList(90);
        int value = settings[4];
        stateTimer = value;
        cursorIndex = value;
        // This keeps the saved row visible in a 12-row window that ends at the cursor. Cursor 15
        // gives rows 4 to 15.
        if (value >= visibleRowEnd) {
            firstVisibleRow = cursorIndex - 12 + 1;
            visibleRowEnd = cursorIndex + 1;
        }
        rightSoftKeyTextId = 4;
    }

    private static final void updateOptionMenu() {
        handleSoftKeys();
        handleMenuInput(true);
        drawBackground(0, 6715272);
        drawTitleBox(252, titleY);
        drawTitle();
        drawList(null);
        drawSoftKeys();
    }

    private static final void initTipsMenu() {
        menuItems = menuLayouts[47];
        setCellIfFlag(50, (byte) 16, 41);
        layoutList(90);
        if (cursorIndex < menuCount) {
            // The 18 skips the first nine text and count pairs, and only the text index is used.
            // Cursor 0 reads helpPages[18], which is 228. The 10 adds padding around the wrapped
            // text.
            textBoxHeight = textHeight(messageText = strings[helpPages[18 + (cursorIndex << 1)]]) + 10;
        }
        rightSoftKeyTextId = 4;
    }

    private static final void updateTipsMenu() {
        handleSoftKeys();
        handleMenuInput(true);
        // The tip text is cached, so it is only looked up again when one of these key bits is set,
        // letting it follow the cursor.
        if ((flags[8] & 0x8203) != 0 && cursorIndex < menuCount) {
            textBoxHeight = textHeight(messageText = strings[helpPages[18 + (cursorIndex << 1)]]) + 10;
        }
        drawBackground(0, 6715272);
        drawTitleBox(19, titleY);
        drawTitle();
        if (cursorIndex < menuCount) {
            g.setColor(7829367);
            g.fillRect(0, 200, 240, textBoxHeight);
            drawDivider(200, 200 + textBoxHeight, (byte) 0);
            drawLines(messageText, '|', 120, 200 + (textBoxHeight >> 1), 3, -1);
        }
        drawList(null);
        drawSoftKeys();
    }

    private static final void initPlayerSelect() {
        if (GameState.pendingEvent != -1) {
            if (screenMode == 64) {
                cursorIndex = GameState.activeSlot;
            } else {
                cursorIndex = GameState.activePlayer.listIndex;
            }
            prepareScene(true);
        } else {
            cursorIndex = 0;
            initTables();
        }
        leftSoftKeyTextId = 317;
        rightSoftKeyTextId = 4;
        firstVisibleRow = 0;
        visibleRowEnd = 14;
        highlightColor = 14483473;
        showEnergy = false;
    }

    private static final void updatePlayerSelect() {
        handleSoftKeys();
        if ((flags[8] & 0x40) != 0) {
            if (GameState.pendingEvent == -1) {
                clearTeams();
            }
            setNextState(-1);
            return;
        }
        if ((flags[8] & 0x1030) != 0) {
            if (screenMode == 64) {
                highlightColor = 8960972;
                if (GameState.pendingEvent == -1) {
                    // Rows from 11 on are swapped into slot 0 (row 11) or slot 10 (later rows)
                    // before they become active.
                    if (cursorIndex >= 11) {
                        if (cursorIndex == 11) {
                            markedIndex = 0;
                        } else {
                            markedIndex = 10;
                        }
                        swapUnits(markedIndex, cursorIndex);
                        GameState.activeSlot = markedIndex;
                    } else {
                        GameState.activeSlot = cursorIndex;
                    }
                    setNextState(13);
                } else {
                    if (cursorIndex >= 11) {
                        if (cursorIndex == 11) {
                            markedIndex = 0;
                        } else {
                            markedIndex = 10;
                        }
                        Unit outgoing = units[markedIndex + ownSlotBase];
                        outgoing.partner = units[cursorIndex + ownSlotBase];
                        GameState.substitute(outgoing);
                        GameState.activeSlot = markedIndex;
                    } else {
                        GameState.activeSlot = cursorIndex;
                    }
                    GameState.activePlayer.inactive = true;
                    GameState.changed = true;
                    (GameState.activePlayer = GameState.lineup[GameState.activeSlot]).inactive = false;
                    setNextState(-1);
                }
            } else if (cursorIndex != 0 && cursorIndex < 11 && !units[cursorIndex + ownSlotBase].inactive) {
                highlightColor = 8960972;
                // Choosing the player who is already active only leaves the screen.
                if (cursorIndex != GameState.activePlayer.listIndex) {
                    if (GameState.pendingEvent == 10) {
                        GameState.passTo(units[cursorIndex + ownSlotBase]);
                    } else if (GameState.pendingEvent == 6) {
                        GameState.crossTo(units[cursorIndex + ownSlotBase]);
                    } else if (GameState.pendingEvent == 14) {
                        GameState.throwTo(units[cursorIndex + ownSlotBase]);
                    }
                    GameState.updateSelection(true);
                }
                setNextState(-1);
            }
        }
        scrollSelection();
        if (screenMode != 64) {
            if (cursorIndex != 0 && cursorIndex < 11) {
                leftSoftKeyTextId = 317;
            } else {
                leftSoftKeyTextId = -1;
            }
        }
        drawBackground(0, 6715272);
        drawTitleBox(357, compactTitleY);
        drawDetailScreen((byte) 1);
        // The highlight is a bit mask with one bit per row, so the cursor must stay below 32.
        drawFormation(playerIndex, 53, 58, 1 << cursorIndex, false);
        drawSoftKeys();
    }

    private static final void initRoundSummary() {
        prepareScene(true);
        leftSoftKeyTextId = 317;
        rightSoftKeyTextId = -1;
        GameState.reset();
        newRecordRank = -1;
        savedGameFlags &= ~0x10;
        saveConfig();
    }

    private static final void updateRoundSummary() {
        handleSoftKeys();
        if (softKeyAction == 0) {
            if (GameState.period >= GameState.periodCount - 1) {
                resetMenu(true);
                loadRecordTable(false);
                setNextState(78);
                // Index 14 is the value of the fifth record, so any total above it earns a place
                // in the score table.
                if (GameState.totalScore > recordTable[14]) {
                    pushState(nextState);
                    pushState(57);
                    nextState = 76;
                }
                // The records are only needed for this comparison, and the new-record screen loads
                // them again.
                recordTable = null;
            } else {
                setNextState(-1);
            }
        }
        drawBackground(0, 6715272);
        drawTitleBox(26, titleY);
        // This is a 16-pixel margin plus three rows. With fontHeight 12 it gives 52.
        int statsHeight = 16 + fontHeight * 3;
        drawButton(1, 0, 60, 212, 0, false);
        drawText(strings[163], 20, 68, 6);
        drawText(new StringBuffer().append(Integer.toString(GameState.period + 1)).append('/').append(Integer.toString(GameState.periodCount)).toString(),
                150, 68, 10);
        g.setColor(7829367);
        g.fillRect(0, 88, 240, statsHeight);
        drawDivider(88, statsHeight + 88, (byte) 0);
        drawText(strings[32], 20, 92, 20);
        // Shifting right by 8 drops the low eight bits of the distance, so 2560 shows as 10.
        drawText(new StringBuffer().append(Integer.toString(GameState.distance >> 8)).append(strings[34]).toString(), 90, 92, 20);
        drawText(Integer.toString(GameState.distancePoints), 195, 92, 24);
        int angleY = 92 + fontHeight + 4;
        drawText(strings[24], 20, angleY, 20);
        // An angle of 64 units is shown as 0 degrees and 0 units as 90. Angle 32 shows 45, and
        // integer division truncates, so angle 10 shows 76.
        drawText(new StringBuffer().append(Integer.toString(90 - GameState.angle * 90 / 64)).append('\u00b0').toString(), 90, angleY, 20);
        drawText(Integer.toString(GameState.anglePoints), 195, angleY, 24);
        int timeY = angleY + (fontHeight + 4);
        drawText(strings[54], 20, timeY, 20);
        drawText(GameState.formatElapsedTime(), 90, timeY, 20);
        drawText(Integer.toString(GameState.timePoints), 195, timeY, 24);
        int panelY = statsHeight + 101;
        drawButton(0, 240, panelY, 212, 0, true);
        drawText(strings[41], 60, panelY + 8, 6);
        drawText(Integer.toString(GameState.baseScore), 195, panelY + 8, 10);
        drawText(new StringBuffer().append(' ').append(strings[36]).toString(), 195, panelY + 8, 6);
        panelY += 28;
        int bonusHeight = 20 + (fontHeight << 2);
        g.setColor(7829367);
        g.fillRect(0, panelY, 240, bonusHeight);
        drawDivider(panelY, panelY + bonusHeight, (byte) 0);
        panelY += 4;
        drawText(strings[44], 20, panelY, 20);
        drawText(new StringBuffer().append('#').append(Integer.toString(GameState.targetNumber)).toString(), 90, panelY, 20);
        drawText(new StringBuffer().append("/ ").append(Integer.toString(GameState.targetNumber)).toString(), 145, panelY, 20);
        drawText(Integer.toString(GameState.targetPoints), 195, panelY, 24);
        int conditionY = panelY + (4 + fontHeight);
        int firstLabel;
        int secondLabel;
        String factor;
        // The two round flags pick the labels and the score factor.
        if (GameState.roundFlags[GameState.period][3] == 1 && GameState.roundFlags[GameState.period][2] == 1) {
            firstLabel = 47;
            secondLabel = 47;
            factor = "x 1.0";
        } else if (GameState.roundFlags[GameState.period][3] == 1 && GameState.roundFlags[GameState.period][2] == 0) {
            firstLabel = 47;
            secondLabel = 48;
            factor = "x 0.7";
        } else if (GameState.roundFlags[GameState.period][3] == 0 && GameState.roundFlags[GameState.period][2] == 1) {
            firstLabel = 48;
            secondLabel = 47;
            factor = "x 0.5";
        } else {
            firstLabel = 48;
            secondLabel = 48;
            factor = "x 0.3";
        }
        drawText(strings[60], 20, conditionY, 20);
        drawText(strings[firstLabel], 90, conditionY, 20);
        // The shift applies to the sum, so the factor sits half a row below the first condition
        // line. With fontHeight 12 that is 8 pixels.
        int factorY = conditionY + (fontHeight + 4 >> 1);
        drawText(factor, 145, factorY, 20);
        drawText(Integer.toString(GameState.conditionPoints), 195, factorY, 24);
        int secondY = factorY + (fontHeight + 4 >> 1);
        drawText(strings[45], 20, secondY, 20);
        drawText(strings[secondLabel], 90, secondY, 20);
        int difficultyY = secondY + (4 + fontHeight);
        String difficultyFactor;
        switch (settings[2]) {
            case 0:
                difficultyFactor = "x 0.8";
                break;
            case 1:
                difficultyFactor = "x 1.0";
                break;
            case 2:
                difficultyFactor = "x 1.2";
                break;
            default:
                // Difficulty 3 and any other value outside 0 to 2 use the largest factor.
                difficultyFactor = "x 1.4";
                break;
        }
        drawText(strings[27], 20, difficultyY, 20);
        drawText(strings[28 + settings[2]], 90, difficultyY, 20);
        drawText(difficultyFactor, 145, difficultyY, 20);
        drawText(Integer.toString(GameState.roundScore), 195, difficultyY, 24);
        int totalY = difficultyY + (fontHeight + 17);
        drawButton(0, 240, totalY, 212, 0, true);
        drawText(strings[42], 60, totalY + 8, 6);
        drawText(Integer.toString(GameState.roundScore), 195, totalY + 8, 10);
        drawText(new StringBuffer().append(' ').append(strings[36]).toString(), 195, totalY + 8, 6);
        totalY += 25;
        drawButton(1, 240, totalY, 212, 0, true);
        totalY += 8;
        drawText(strings[43], 60, totalY, 6);
        drawText(Integer.toString(GameState.totalScore), 195, totalY, 10);
        drawText(new StringBuffer().append(' ').append(strings[36]).toString(), 195, totalY, 6);
        drawSoftKeys();
    }

    private static final void initFinalResult() {
        resetMenu(true);
        leftSoftKeyTextId = 317;
        rightSoftKeyTextId = -1;
        newRecordRank = -1;
        loadBackground();
    }

    private static final void updateFinalResult() {
        handleSoftKeys();
        if (softKeyAction == 0) {
            if (GameState.results[playerIndex] == 0) {
                setNextState(77);
            } else {
                setNextState(79);
                loadRecordTable(true);
                // For times the comparison is reversed, because only a time below the fifth
                // record's enters the table.
                if (GameState.totalTime < recordTable[14]) {
                    pushState(nextState);
                    pushState(57);
                    nextState = 76;
                }
                recordTable = null;
            }
        }
        drawBackground(0, 6715272);
        drawSprite(0, 160, 6);
        drawTitleBox(165, titleY);
        if (GameState.results[playerIndex] == 0) {
            setFont(menuFont, menuCharMap);
            drawText(strings[22], 120, 155, 33);
            setFont(mainFont, mainCharMap);
            drawLines(strings[20], '|', 120, 159, 17, -1);
        } else {
            setFont(menuFont, menuCharMap);
            drawText(strings[455], 120, 155, 33);
            setFont(mainFont, mainCharMap);
            drawText(GameState.formatElapsedTime(), 120, 159, 17);
        }
        drawSoftKeys();
    }

    private static final void initNewRecord() {
        int result;
        if (screenMode == 128) {
            loadRecordTable(true);
            result = GameState.totalTime;
        } else {
            loadRecordTable(false);
            result = GameState.totalScore;
        }
        // Each record holds a name index, an emblem index and a value; shift worse entries down.
        int slot;
        // This is an insertion step on a table of five three-int records. It starts at the fourth
        // record (slot 9) and copies every worse record one place down. Whatever sat in the last
        // record (slot 12) is overwritten. If no record stops the loop, slot ends at -3 and the
        // new entry lands first.
        for (slot = 9; slot >= 0; slot -= 3) {
            int entryValue = recordTable[slot + 2];
            // For game type 128 a lower time ranks higher, and for 64 a higher score ranks higher.
            // The loop stops at the first record that stays ahead of the result.
            if (screenMode == 128 && result > entryValue || screenMode == 64 && result < entryValue) {
                break;
            }
            recordTable[slot + 3] = recordTable[slot];
            recordTable[slot + 3 + 1] = recordTable[slot + 1];
            recordTable[slot + 3 + 2] = entryValue;
        }
        // Name index 5 makes the record table print texts[55] instead of a name from the fixed
        // name lists.
        recordTable[slot + 3] = 5;
        recordTable[slot + 3 + 1] = matchTeams[playerIndex][0];
        recordTable[slot + 3 + 2] = result;
        // The rank runs 0 to 4, with slot -3 giving 0 and slot 9 giving 4. The record table uses
        // it to colour the new row.
        newRecordRank = (slot + 3) / 3;
        // Five records of five bytes each make 25: the name index in one byte, then the emblem
        // index and the value as two big-endian bytes each. A value of 1234 is written as 0x04,
        // 0xD2, and anything above 65535 loses its high bits.
        byte[] recordBytes = new byte[25];
        int offset = 0;
        int index = 0;
        while (index < 15) {
            recordBytes[offset] = (byte) recordTable[index++];
            recordBytes[offset + 1] = (byte) (recordTable[index] >> 8);
            recordBytes[offset + 2] = (byte) recordTable[index++];
            recordBytes[offset + 3] = (byte) (recordTable[index] >> 8);
            recordBytes[offset + 4] = (byte) recordTable[index++];
            offset += 5;
        }
        if (screenMode == 128) {
            saveRecord("fgc", recordBytes, 25);
            stateTimer = 165;
        } else {
            saveRecord("fkc", recordBytes, 25);
            stateTimer = 37;
        }
        recordTable = null;
        leftSoftKeyTextId = 317;
        rightSoftKeyTextId = -1;
        loadBackground();
    }

    private static final void updateNewRecord() {
        handleSoftKeys();
        if (softKeyAction == 0) {
            setNextState(-1);
        }
        drawBackground(0, 6715272);
        drawTitleBox(stateTimer, titleY);
        drawSprite(0, 160, 6);
        setFont(menuFont, menuCharMap);
        drawText(strings[90], 120, 155, 33);
        setFont(mainFont, mainCharMap);
        String prefix = new StringBuffer().append(strings[35]).append('|').toString();
        String message;
        if (screenMode == 128) {
            message = new StringBuffer().append(prefix).append(GameState.formatElapsedTime()).toString();
        } else {
            message = new StringBuffer().append(prefix).append(Integer.toString(GameState.totalScore)).append(' ').append(strings[36]).toString();
        }
        drawLines(message, '|', 120, 159, 17, -1);
        drawSoftKeys();
    }

    private static final void initRecordMenu() {
        menuItems = menuLayouts[48];
        if (screenMode == 64) {
            setCellLevel(74, 13);
            menuItems[2] = 94;
            stateTimer = 163;
        } else {
            setCellLevel(74, 44);
            menuItems[2] = 95;
            stateTimer = 165;
        }
        layoutList(90);
        rightSoftKeyTextId = -1;
    }

    private static final void updateRecordMenu() {
        handleSoftKeys();
        handleMenuInput(true);
        drawBackground(0, 6715272);
        drawTitleBox(stateTimer, titleY);
        drawList(null);
        drawSoftKeys();
    }

    private static final void initRecordTable() {
        if (currentState == 79) {
            stateTimer = 165;
            loadRecordTable(true);
        } else {
            stateTimer = 39;
            loadRecordTable(false);
        }
        // When the table is entered from state 58 or 77, no row is highlighted and only the left
        // soft key is offered.
        if (previousState != 58 && previousState != 77) {
            leftSoftKeyTextId = 317;
            rightSoftKeyTextId = -1;
        } else {
            newRecordRank = -1;
            leftSoftKeyTextId = -1;
            rightSoftKeyTextId = 4;
        }
        openResource("/o");
        loadDataBuffer(0, 23252);
        closeStream();
    }

    private static final void updateRecordTable() {
        handleSoftKeys();
        if (softKeyAction == 0) {
            setNextState(77);
            return;
        }
        if (softKeyAction == 1) {
            setNextState(-1);
            return;
        }
        drawBackground(0, 6715272);
        drawTitleBox(stateTimer, titleY);
        int rowY = 90;
        drawDivider(87);
        for (int rank = 0; rank < 5; rank++) {
            int base = rank * 3;
            int nameId;
            String name;
            // Name index 5 marks the player's own entry.
            if ((nameId = recordTable[base]) == 5) {
                name = strings[55];
            } else if (currentState == 79) {
                name = timeRecordNames[nameId];
            } else {
                name = scoreRecordNames[nameId];
            }
            String value;
            if (currentState == 79) {
                value = GameState.formatTime(recordTable[base + 2]);
            } else {
                value = new StringBuffer().append(Integer.toString(recordTable[base + 2])).append(' ').append(strings[36]).toString();
            }
            int textColor;
            int shadeColor;
            if (rank == newRecordRank) {
                textColor = 12312029;
                shadeColor = 6723993;
            } else {
                textColor = 13421772;
                shadeColor = 7829367;
            }
            // The emblem index selects a byte from the "/o" data read when the table opened. It is
            // masked to 0 to 255.
            rowY = drawRow(rowY, rank + 1, dataBuffer[recordTable[base + 1]] & 0xff, name, value, textColor, shadeColor);
        }
        drawDivider(rowY - 1);
        drawSoftKeys();
    }

    private static final void initPauseMenu() {
        menuItems = menuLayouts[17];
        if (screenMode == 64) {
            setCellLevel(13, 13);
        } else {
            setCellLevel(13, 44);
        }
        textBoxHeight = textHeight(strings[51]) + 10;
        layoutList(-1);
        // The menu moves down by half the text box height plus 4, leaving room for the box drawn
        // above it at menuTop - textBoxHeight - 5.
        menuTop += textBoxHeight + 8 >> 1;
        rightSoftKeyTextId = 4;
    }

    private static final void updatePauseMenu() {
        handleSoftKeys();
        handleMenuInput(true);
        GameState.draw();
        drawPromptBox(52);
        drawBanner(strings[51], menuTop - textBoxHeight - 5);
        drawList(null);
        drawSoftKeys();
    }

    private static final void initTeamEditor() {
        // The state stack is reset only once, while stateStack is still 0.
        if (stateStack == 0L) {
            resetStateStack();
        }
        markedIndex = 0;
        units = null;
        listNames = null;
        // With flag 0x20 set, the second menu is used and the earlier colours and names are kept.
        // Otherwise both arrays start empty for the 16 members.
        if ((savedGameFlags & 0x20) != 0) {
            menuItems = menuLayouts[58];
        } else {
            currentRound = 0;
            customAttributes = new int[16];
            customNames = new String[16];
            menuItems = menuLayouts[57];
        }
        layoutList(90);
        rightSoftKeyTextId = 4;
    }

    private static final void updateTeamEditor() {
        handleSoftKeys();
        handleMenuInput(true);
        // Menu item 100 skips all loading.
        if (softKeyAction == 0 && menuItems[cursorIndex] != 100) {
            openResource("/m");
            if (menuItems[cursorIndex] == 98) {
                if (cursorIndex == 3) {
                    // Row 3 loads no colour table and starts with 540 points. Every other row
                    // starts with 0 points.
                    statPoints = 540;
                } else {
                    loadDataBuffer(2433, 219);
                    // Sixteen RGB colours, three bytes each.
                    int offset = 75 + cursorIndex * 48;
                    for (int i = 0; i < 16; i++) {
                        // Java evaluates the operands left to right, so the three increments take
                        // red, green and blue in that order.
                        customAttributes[i] = (dataBuffer[offset++] & 0xff) << 16 | (dataBuffer[offset++] & 0xff) << 8 | dataBuffer[offset++] & 0xff;
                    }
                    statPoints = 0;
                }
            }
            loadDataBuffer(2652, 56);
            nameAlphabet = new char[56];
            for (int i = 0; i < 56; i++) {
                // Each byte is masked before the cast, so values 128 to 255 become chars 128 to
                // 255 and not negative.
                nameAlphabet[i] = (char) (dataBuffer[i] & 0xff);
            }
            releaseData();
            // This is kept so that confirming in the member list resets statPoints to the value it
            // had when the editor loaded.
            initialStatPoints = statPoints;
            createSlots(false, false);
            formationSpots[0] = buildFormationSpots(0);
        }
        drawBackground(0, 6715272);
        if ((savedGameFlags & 0x20) != 0) {
            drawTitleBox(166, titleY);
        } else {
            drawTitleBox(339, titleY);
        }
        drawList(null);
        drawSoftKeys();
    }

    private static final void initMemberList() {
        // This centres a 14-row window on the selected member and clamps it to the 16 members.
        // Slot 12 would give rows 5 to 19, so it becomes rows 2 to 16.
        visibleRowEnd = (firstVisibleRow = (cursorIndex = markedIndex) - 7) + 14;
        if (firstVisibleRow < 0) {
            firstVisibleRow = 0;
            visibleRowEnd = 14;
        } else if (visibleRowEnd > 16) {
            visibleRowEnd = 16;
            firstVisibleRow = 2;
        }
        highlightColor = 14483473;
        showEnergy = false;
        leftSoftKeyTextId = 317;
        rightSoftKeyTextId = 4;
    }

    private static final void updateMemberList() {
        handleSoftKeys();
        if ((flags[8] & 0x40) != 0) {
            setNextState(-1);
        } else if ((flags[8] & 0x20) != 0) {
            statPoints = initialStatPoints;
            // Pack the six stats of each member into nibbles.
            for (int member = 0; member < 16; member++) {
                byte[] stats = units[ownSlotBase + member].attributes;
                int packed = 0;
                for (int i = 0; i < 6; i++) {
                    // Stat 0 goes in the lowest nibble. Stats 3 and 5 for the first two give 0x53,
                    // and any stat above 15 loses its high bits.
                    packed |= (stats[i] & 0xf) << (i << 2);
                }
                customAttributes[member] = packed;
                customNames[member] = units[ownSlotBase + member].name;
            }
            openResource("/m");
            loadDataBuffer(2433, 219);
            closeStream();
            int offset = 0;
            int ratings = 0;
            // Rate each stat by how many of its fifteen thresholds the team total reaches.
            for (int stat = 0; 5 != stat; stat++) {
                int sum = 0;
                for (int member = 0; 16 != member; member++) {
                    sum += units[ownSlotBase + member].attributes[stat];
                }
                int level = 0;
                int end = offset + 15;
                for (; end != offset; offset++) {
                    if ((dataBuffer[offset] & 0xff) <= sum) {
                        // The level counts reached thresholds, so it is 0 to 15 and fits the four
                        // bits it is given in the ratings.
                        level++;
                    }
                }
                ratings |= level << (stat << 2);
            }
            matchTeams[playerIndex][3] = ratings;
            releaseData();
            saveCustomTeam();
            setNextState(-1);
            pushState(nextState);
            nextState = 57;
        } else if ((flags[8] & 0x1010) != 0) {
            markedIndex = cursorIndex;
            setNextState(85);
        } else {
            scrollSelection();
        }
        drawBackground(0, 6715272);
        drawTitleBox(166, compactTitleY);
        drawDetailScreen((byte) 4);
        drawFormation(playerIndex, 53, 58, 1 << cursorIndex, false);
        drawSoftKeys();
    }

    private static final void initStatEditor() {
        cursorIndex = 0;
        highlightColor = 8960972;
        // A non-null editStats means an edit is already in progress, so re-entering keeps the
        // edited values and totals.
        if (editStats == null) {
            stateTimer = 0;
            statTotal = 0;
            messageText = units[markedIndex].name;
            editStats = new byte[6];
            System.arraycopy(units[markedIndex].attributes, 0, editStats, 0, 6);
            for (int i = 0; i < 6; i++) {
                byte stat = editStats[i];
                // Settings 24 to 35 are six value and limit pairs, one per stat. The limit is the
                // stat plus the free points plus one, capped at 16. A stat of 7 with 5 points
                // gives 13, and a stat of 10 with 5 points gives 16.
                settings[24 + (i << 1)] = stat;
                statTotal += stat;
                if (stat + initialStatPoints < 15) {
                    settings[24 + (i << 1) + 1] = stat + initialStatPoints + 1;
                } else {
                    settings[24 + (i << 1) + 1] = 16;
                }
            }
        }
        menuItems = menuLayouts[59];
        layoutList(143);
        leftSoftKeyTextId = -1;
        rightSoftKeyTextId = 4;
    }

	private static final void updateStatEditor()
	{
		handleSoftKeys();
		if (GameCanvas.menuItems[GameCanvas.cursorIndex] == 108 && GameCanvas.softKeyAction == 0)
		{
			GameCanvas.stateTimer = GameCanvas.statTotal;
			for (int i = 0; i < 6; i++)
			{
				// Settings 24..35 hold six (value, cap) pairs. Reset zeroes every value and gives
				// back the full bonus pool.
				GameCanvas.settings[24 + (i << 1)] = 0;
				GameCanvas.editStats[i] = 0;
				// The cap is value + remaining points + 1 while that stays under 16, else 16.
				// Example: value 0, statPoints 5, stateTimer 4 gives 10. Any sum of 15 or more
				// gives 16.
				if (GameCanvas.statPoints + GameCanvas.stateTimer < 15)
                    GameCanvas.settings[24 + (i << 1) + 1] = GameCanvas.statPoints + GameCanvas.stateTimer + 1;
                else
                    GameCanvas.settings[24 + (i << 1) + 1] = 16;
            }
			GameCanvas.softKeyAction = -1;
		}
		else
		{
			if (GameCanvas.softKeyAction == 0 && GameCanvas.menuItems[GameCanvas.cursorIndex] == 109)
			{
				// Commit: unspent points go to statPoints, and the six chosen values become the
				// unit's stats.
				GameCanvas.statPoints += GameCanvas.stateTimer;
				GameCanvas.stateTimer = 0;
				System.arraycopy(GameCanvas.editStats, 0, GameCanvas.units[GameCanvas.markedIndex].attributes, 0, 6);
				GameCanvas.units[GameCanvas.markedIndex].name = GameCanvas.messageText;
			}
			GameCanvas.handleMenuInput(true);
			if (GameCanvas.menuItems[GameCanvas.cursorIndex] >= 101 && GameCanvas.menuItems[GameCanvas.cursorIndex] <= 106
					&& (GameCanvas.flags[8] & 0x280c) != 0x0)
			{
				// Rows 101..106 must sit at cursor indexes 0..5, since cursorIndex picks both the
				// setting and the editStats entry.
				GameCanvas.editStats[GameCanvas.cursorIndex] = (byte) GameCanvas.settings[24 + (GameCanvas.cursorIndex << 1)];
				int sum = 0;
				for (int j = 0; j < 6; j++)
                    sum += GameCanvas.editStats[j];
                // Points left are the pool minus what the six values use. Caps are then recomputed
                // from this remainder.
                GameCanvas.stateTimer = GameCanvas.statTotal - sum;
				for (int j = 0; j < 6; j++)
				{
					int value;
					if ((value = GameCanvas.settings[24 + (j << 1)]) + GameCanvas.statPoints + GameCanvas.stateTimer < 15)
                        GameCanvas.settings[24 + (j << 1) + 1] = value + GameCanvas.statPoints + GameCanvas.stateTimer + 1;
                    else
                        GameCanvas.settings[24 + (j << 1) + 1] = 16;
                }
			}
		}
		drawBackground(0, 6715272);
		drawTitleBox(126, GameCanvas.compactTitleY);
		drawHeaderBar(30, 18, 42, false);
		drawText(GameCanvas.messageText, 20, 39, 6);
		// Shows the points still available, statPoints plus the unspent pool.
		drawText(new StringBuffer().append(String.valueOf(GameCanvas.statPoints + GameCanvas.stateTimer)).append(' ').append(GameCanvas.strings[36]).toString(), 208, 39, 10);
		drawRadar(GameCanvas.units[GameCanvas.markedIndex].attributes, GameCanvas.editStats, 1, GameCanvas.menuItems[GameCanvas.cursorIndex] == 106);
		drawList(null);
		drawSoftKeys();
	}

	private static final void encodeName()
	{
		GameCanvas.cursorIndex = 0;
		leftSoftKeyTextId = 317;
		GameCanvas.rightSoftKeyTextId = 4;
		int length;
		char[] chars = new char[length = messageText.length()];
		messageText.getChars(0, length, chars, 0);
		// Names shorter than 12 leave the remaining entries at 0, i.e. alphabet[0]. trim() in
		// updateNameInput removes them only if that character is whitespace or a control
		// character.
		GameCanvas.nameLetters = new byte[12];
		for (int i = 0; i < 12 && i < length; i++)
		{
			int j = 0;
			while (GameCanvas.nameAlphabet[j++] != chars[i]);
			GameCanvas.nameLetters[i] = (byte) (j - 1);
		}
	}

	private static final void updateNameInput()
	{
		GameCanvas.handleSoftKeys();
		// Any action leaves this screen, but only action 0 stores the edited name.
		if (GameCanvas.softKeyAction != -1)
		{
			GameCanvas.setNextState(-1);
			if (GameCanvas.softKeyAction == 0)
			{
				String name = "";
				for (int i = 0; i < 12; i++)
                    name = new StringBuffer().append(name).append(GameCanvas.nameAlphabet[GameCanvas.nameLetters[i]]).toString();
                String trimmed;
				// A name that trims to empty keeps the previous messageText.
				if ((trimmed = name.trim()).length() > 0)
					GameCanvas.messageText = trimmed;
			}
			return;
		}
		if ((GameCanvas.flags[8] & 0x2008) != 0x0)
			GameCanvas.cursorIndex = (GameCanvas.cursorIndex + 1) % 12;
		else if ((GameCanvas.flags[8] & 0x804) != 0x0)
		{
			if (GameCanvas.cursorIndex == 0)
				GameCanvas.cursorIndex = 12;
			GameCanvas.cursorIndex--;
		}
		else if ((GameCanvas.flags[8] & 0x8203) != 0x0)
		{
			int code = GameCanvas.nameLetters[GameCanvas.cursorIndex];
			if ((GameCanvas.flags[8] & 0x8002) != 0x0)
				code = (code + 1) % 56;
			else
			{
				if (code == 0)
					code = 56;
				code--;
			}
			GameCanvas.nameLetters[GameCanvas.cursorIndex] = (byte) code;
		}
		GameCanvas.drawBackground(0, 6715272);
		GameCanvas.drawTitleBox(125, GameCanvas.compactTitleY);
		g.setColor(7829367);
		g.fillRect(0, 128, 240, 65);
		GameCanvas.drawDivider(128, 193, (byte) 3);
		g.setColor(10066329);
		setFont(GameCanvas.smallFont, GameCanvas.smallCharMap);
		int x = 25;
		for (int i = 0; i < 12; i++)
		{
			GameCanvas.drawText(String.valueOf(GameCanvas.nameAlphabet[GameCanvas.nameLetters[i]]), x + 7, 165, 33);
			g.fillRect(x, 167, 14, 2);
			if (GameCanvas.cursorIndex == i)
			{
				// arrow above the selected letter is the flipped one, the one below is drawn as is
				g.drawRegion(imgScrollArrow, 0, 0, 11, 8, 1, x + 1, 138, 20);
				g.drawImage(imgScrollArrow, x + 1, 171, 20);
			}
			x += 16;
		}
		setFont(GameCanvas.mainFont, GameCanvas.mainCharMap);
		GameCanvas.drawSoftKeys();
	}

	private static final void initOpponentList()
	{
		// Eight entries per page, so 32 names span 4 pages.
		GameCanvas.pageIndex = GameCanvas.currentRound / 8;
		GameCanvas.menuItems = GameCanvas.menuLayouts[60];
		GameCanvas.layoutList(90);
		// Names are built once and reused while listNames stays non-null.
		if (GameCanvas.listNames == null)
		{
			GameCanvas.openResource("/o");
			GameCanvas.loadDataBuffer(0, 23252);
			GameCanvas.closeStream();
			GameCanvas.listNames = new String[32];
			int index = 32;
            while (index-- > 0)
            {
                int offset = GameCanvas.teamEntries[index];
                try
                {
                    // Each name starts 149 bytes into its block as a two-byte big-endian length
                    // followed by modified UTF-8.
                    offset += 149;
                    // The +2 includes the length prefix, which readUTF reads itself. Example:
                    // bytes 00 05 give a 7-byte window.
                    int length = ((GameCanvas.dataBuffer[offset] & 0xff) << 8 | GameCanvas.dataBuffer[offset + 1] & 0xff) + 2;
                    // A name that fails to decode stays null.
                    GameCanvas.listNames[index] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(GameCanvas.dataBuffer, offset, length)));
                }
                catch (Throwable ex)
                {
                }
            }
		}
		GameCanvas.releaseData();
		GameCanvas.menuTexts = new String[8];
		GameCanvas.fillPage(8, 111);
		GameCanvas.rightSoftKeyTextId = 4;
	}

	private static final void updateOpponentList()
	{
		GameCanvas.handleSoftKeys();
		if (GameCanvas.changePage(4))
			GameCanvas.fillPage(8, 111);
		else
		{
			GameCanvas.handleMenuInput(true);
			if (GameCanvas.softKeyAction == 0)
			{
				// settings[2] keeps the page; updateMatchMenu stores it in the saved record.
				GameCanvas.settings[2] = GameCanvas.pageIndex;
				// The picked entry goes into the other of the two slots, not the current player's.
				GameCanvas.opponentSide = 1 - GameCanvas.playerIndex;
				// Example: page 2, row 3 gives index 19.
				int index = (GameCanvas.pageIndex << 3) + GameCanvas.cursorIndex;
				GameCanvas.pickedTeams[GameCanvas.opponentSide] = index;
				GameCanvas.openResource("/o");
				GameCanvas.loadDataBuffer(0, 23252);
				GameCanvas.closeStream();
				GameCanvas.readTeam(GameCanvas.opponentSide, GameCanvas.teamEntries[index]);
				GameCanvas.releaseData();
				GameCanvas.buildThumbnail(GameCanvas.opponentSide);
			}
		}
		GameCanvas.drawBackground(0, 6715272);
		GameCanvas.drawTitleBox(124, GameCanvas.titleY);
		GameCanvas.drawButton(1, 0, 60, 217, 0, false);
		GameCanvas.drawText(GameCanvas.strings[114 + GameCanvas.pageIndex], 120, 68, 3);
		GameCanvas.drawCursorArrow(GameCanvas.cursorIndex, 39, 190, 64);
		GameCanvas.drawList(GameCanvas.menuTexts);
		GameCanvas.drawSoftKeys();
	}

	private static final void initScenarioList()
	{
		// An empty state stack is rebuilt before entering, so back navigation has somewhere to go.
		if (stateStack == 0x0L)
			resetStateStack();
		GameState.scorers = null;
		GameState.goalEvents = null;
		GameState.selection = null;
		GameState.leaders = null;
		GameCanvas.scenarioText = null;
		GameCanvas.clearTeams();
		// Five slots per page; 20 slots make 4 pages. The list opens on the page of
		// lastUnlockedScenario.
		GameCanvas.pageIndex = (GameCanvas.currentRound = GameCanvas.lastUnlockedScenario) / 5;
		GameCanvas.menuItems = GameCanvas.menuLayouts[64];
		GameCanvas.layoutList(90);
		if (GameCanvas.listNames == null)
		{
			GameCanvas.listNames = new String[20];
			int index = 20;
            while (index-- > 0)
                GameCanvas.listNames[index] = new StringBuffer().append(GameCanvas.strings[289]).append(" ").append(index + 1).toString();
		}
		GameCanvas.menuTexts = new String[20];
		GameCanvas.fillPage(5, 116);
		GameCanvas.rightSoftKeyTextId = 4;
	}

	private static final void updateScenarioList()
	{
		GameCanvas.handleSoftKeys();
		if (GameCanvas.changePage(4))
			GameCanvas.fillPage(5, 116);
		else
		{
			GameCanvas.handleMenuInput(true);
			if (GameCanvas.softKeyAction == 0)
			{
				int slot;
				GameCanvas.selectedScenario = slot = GameCanvas.cursorIndex + GameCanvas.pageIndex * 5;
				GameCanvas.openResource("/m");
				byte[] data = GameCanvas.readBytes(2708, 198);
				GameCanvas.releaseData();
				int pos = 0;
				// skip the records of the slots before the chosen one
				for (; 0 != slot; slot--)
				{
					// Record layout: two 16-bit big-endian section offsets, then trophy, side and
					// mode (7 bytes), then a count and count (slot, position) byte pairs. Example:
					// count 3 makes a 14-byte record.
					pos += 7;
					pos += data[pos] << 1;
					pos++;
				}
				GameCanvas.openResource("/o");
				GameCanvas.loadDataBuffer(0, 23252);
				GameCanvas.closeStream();
				GameCanvas.readTeam(0, (data[pos++] & 0xff) << 8 | data[pos++] & 0xff);
				GameCanvas.pickedTeams[0] = GameCanvas.matchTeams[0][1];
				GameCanvas.buildThumbnail(0);
				GameCanvas.readTeam(1, (data[pos++] & 0xff) << 8 | data[pos++] & 0xff);
				GameCanvas.pickedTeams[1] = GameCanvas.matchTeams[1][1];
				GameCanvas.buildThumbnail(1);
				GameCanvas.initTables();
				GameCanvas.kitChoices[0] = 0;
				GameCanvas.kitChoices[1] = 1;
				GameState.scorers = new Unit[5];
				GameState.goalEvents = new byte[10];
				GameState.leaders = new Unit[2];
				GameState.goalCounts[0] = 0;
				GameState.goalCounts[1] = 0;
				GameState.goalCounts[2] = 0;
				GameState.goalCounts[3] = 0;
				GameState.goalCounts[4] = 5;
				GameState.goalCounts[5] = 5;
				GameCanvas.scenarioIntro = data[pos++];
				GameCanvas.scenarioBookingLimit = data[pos++];
				GameCanvas.scenarioGoal = data[pos++];
				for (int count = data[pos++]; 0 != count; count--)
				{
					byte slotIndex = data[pos++];
					Unit unit;
					(unit = GameCanvas.units[slotIndex]).side = slotIndex / 16;
					GameState.addStartingGoal(unit.side, unit, data[pos++]);
				}
				GameCanvas.releaseData();
				setFont(GameCanvas.mainFont, GameCanvas.mainCharMap);
				GameCanvas.scenarioText = "";
				StringBuffer buffer = new StringBuffer();
				if (0 != GameCanvas.scenarioIntro)
				{
					// '|' is the line separator for wrapText and drawLines, so it is replaced by a
					// space inside labels.
					buffer.append(GameCanvas.strings[289 + GameCanvas.scenarioIntro].replace('|', ' '));
					buffer.append(' ');
					if (GameState.goalCounts[0] < GameState.goalCounts[1])
						buffer.append(GameCanvas.strings[303].replace('|', ' '));
					else
						buffer.append(GameCanvas.strings[304].replace('|', ' '));
					// "||" leaves an empty line between the result and the mode line.
					GameCanvas.scenarioText = new StringBuffer().append(GameCanvas.scenarioText).append(GameCanvas.wrapText(buffer, 222)).append("||").toString();
					buffer.delete(0, buffer.length());
				}
				buffer.append(GameCanvas.strings[298 + GameCanvas.scenarioGoal].replace('|', ' '));
				buffer.append(' ');
				buffer.append(GameCanvas.strings[295 + (GameCanvas.scenarioBookingLimit >> 1)].replace('|', ' '));
				GameCanvas.scenarioText = new StringBuffer().append(GameCanvas.scenarioText).append(GameCanvas.wrapText(buffer, 222)).toString();
			}
		}
		GameCanvas.drawBackground(0, 6715272);
		GameCanvas.drawTitleBox(289, GameCanvas.titleY);
		GameCanvas.drawButton(1, 0, 60, 217, 0, false);
		GameCanvas.drawText(GameCanvas.strings[114 + GameCanvas.pageIndex], 120, 68, 3);
		GameCanvas.drawCursorArrow(GameCanvas.cursorIndex, 39, 190, 64);
		GameCanvas.drawList(GameCanvas.menuTexts);
		GameCanvas.drawSoftKeys();
	}

	private static final void initScenarioScreen()
	{
		if (GameCanvas.softKeyAction == -1)
		{
			stateStack = 0x0L;
			prepareScene(true);
			GameCanvas.rightSoftKeyTextId = -1;
			if (scenarioWon)
			{
				messageText = strings[294];
				// Winning the highest reached slot unlocks the next one, up to slot index 19, and
				// saves it at once.
				if (GameCanvas.lastUnlockedScenario < 19 && GameCanvas.selectedScenario == GameCanvas.lastUnlockedScenario)
				{
					GameCanvas.lastUnlockedScenario++;
					GameCanvas.saveConfig();
				}
				SoundManager.playSound(12);
			}
			else
			{
				GameCanvas.messageText = GameCanvas.strings[293];
				SoundManager.playSound(13);
			}
		}
		else
			GameCanvas.rightSoftKeyTextId = 4;
		setFont(GameCanvas.smallFont, GameCanvas.smallCharMap);
		int width = stringWidth(GameCanvas.strings[289]);
		setFont(GameCanvas.mainFont, GameCanvas.mainCharMap);
		// This centres the group [label][6 px][30 px box] on x = 120. Example: width 60 gives 120
		// - 48 + 63 = 135. The label then ends at 132 and the box spans 138..168.
		GameCanvas.stateTimer = 120 - (width + 6 + 30 >> 1) + width + 3;
		(GameCanvas.labelLayouts = new int[7])[0] = -1;
		GameCanvas.labelLayouts[1] = 9;
		GameCanvas.labelLayouts[4] = textHeight(GameCanvas.scenarioText);
		GameCanvas.labelLayouts[5] = 180;
		GameCanvas.labelLayouts[6] = 78;
		// Text shorter than the 78 px panel is centred vertically at y 219 (anchor LEFT|VCENTER).
		// Longer text starts at the panel top, y 180 (anchor TOP|LEFT).
		if (GameCanvas.labelLayouts[4] < GameCanvas.labelLayouts[6])
		{
			GameCanvas.labelLayouts[2] = 219;
			GameCanvas.labelLayouts[3] = 6;
		}
		else
		{
			GameCanvas.labelLayouts[2] = 180;
			GameCanvas.labelLayouts[3] = 20;
		}
		screenTimer = 45;
		GameCanvas.leftSoftKeyTextId = 317;
	}

	private static final void updateScenarioScreen()
	{
		GameCanvas.handleSoftKeys();
		if (GameCanvas.softKeyAction == 1)
		{
			GameCanvas.setNextState(-1);
			return;
		}
		if (GameCanvas.softKeyAction == 0)
		{
			if (stateStack == 0x0L)
			{
				// With an empty stack, 89 becomes the state to return to. nextState is set
				// directly so that nothing else is pushed.
				pushState(89);
				GameCanvas.nextState = 57;
			}
			else
				GameCanvas.setNextState(7);
			return;
		}
		scrollLabel(0);
		drawBackground(0, 6715272);
		g.setColor(15658734);
		g.fillRect(GameCanvas.stateTimer + 3, GameCanvas.titleY - 10, 30, 20);
		g.setColor(7829367);
		g.fillRect(GameCanvas.stateTimer + 4, GameCanvas.titleY - 9, 28, 18);
		g.setColor(13421772);
		g.fillRect(GameCanvas.stateTimer + 5, GameCanvas.titleY - 8, 26, 8);
		g.setColor(11184810);
		g.fillRect(GameCanvas.stateTimer + 5, GameCanvas.titleY, 26, 8);
		setFont(GameCanvas.smallFont, GameCanvas.smallCharMap);
		drawText(GameCanvas.strings[289], GameCanvas.stateTimer - 3, GameCanvas.titleY, 10);
		drawText(String.valueOf(GameCanvas.selectedScenario + 1), GameCanvas.stateTimer + 18, GameCanvas.titleY, 3);
		setFont(GameCanvas.mainFont, GameCanvas.mainCharMap);
		GameCanvas.drawSummary();
		GameCanvas.drawShootoutScore();
		// An empty stack shows the result message; otherwise the two item grids are shown.
		if (0x0L == stateStack)
		{
			setFont(GameCanvas.menuFont, GameCanvas.menuCharMap);
			GameCanvas.drawText(GameCanvas.messageText, 120, 116, 3);
			setFont(GameCanvas.mainFont, GameCanvas.mainCharMap);
		}
		else
		{
			g.setColor(7829367);
			g.fillRect(0, 72, 240, 59);
			GameCanvas.drawDivider(72, 131, (byte) 0);
			GameCanvas.drawFormation(0, 62, 101, 0, false);
			GameCanvas.drawFormation(1, 178, 101, 0, true);
		}
		drawButton(1, 240, 160, 217, 6, true);
		drawText(strings[112], 120, 167, 3);
		GameCanvas.drawPanel(2, 179, 236, 80);
		g.setColor(2236962);
		g.fillRect(2, 179, 236, 80);
		GameCanvas.drawLines(GameCanvas.scenarioText, '|', GameCanvas.labelLayouts[1], GameCanvas.labelLayouts[2], GameCanvas.labelLayouts[3], 0);
		GameCanvas.drawSoftKeys();
	}


	private static final void initMatchMenu()
	{
		// In mode 128, coming from state 63 saves frameCounter in textY.
		if (GameCanvas.screenMode == 128 && GameCanvas.previousState == 63)
			GameCanvas.textY = frameCounter;
		GameCanvas.textBoxHeight = 0;
		if (GameCanvas.screenMode == 32)
		{
			if (prevKey == -1)
				GameCanvas.menuItems = GameCanvas.menuLayouts[21];
			else
				GameCanvas.menuItems = GameCanvas.menuLayouts[20];
		}
		else if ((GameCanvas.screenMode & 0x108) != 0x0)
			GameCanvas.menuItems = GameCanvas.menuLayouts[19];
		else
		{
			if (GameCanvas.screenMode == 4)
				GameCanvas.menuItems = GameCanvas.menuLayouts[24];
			else if (GameCanvas.screenMode == 64)
			{
				GameCanvas.menuItems = GameCanvas.menuLayouts[22];
				GameCanvas.setCellFlag(92, GameState.periodCount > 2);
			}
			else if (GameCanvas.screenMode == 128)
				GameCanvas.menuItems = GameCanvas.menuLayouts[23];
			else
			{
				GameCanvas.menuItems = GameCanvas.menuLayouts[18];
				// Flag 92 is set when it is not this player's turn, or there is no active unit, or
				// the unit has none of types 3, 7 and 8 as primary or secondary type, or the
				// player's team counter is above 0.
				GameCanvas.setCellFlag(92, GameState.setPieceSide != GameCanvas.playerIndex || GameState.activePlayer == null
						|| (GameState.activePlayer.setPieceType != 8 && GameState.activePlayer.secondaryType != 8 && GameState.activePlayer.setPieceType != 3 && GameState.activePlayer.secondaryType != 3 && GameState.activePlayer.setPieceType != 7
								&& GameState.activePlayer.secondaryType != 7) || Unit.teamCounters[6 + GameCanvas.playerIndex] > 0);
			}
			// Flag 65 is cleared only while a non-empty pending list exists.
			if (GameState.replayLength > 0 && GameState.replayFrames != null)
				GameCanvas.setCellFlag(65, false);
		    else
				GameCanvas.setCellFlag(65, true);
		}
		// 0x1c0 covers modes 64, 128 and 256.
		if ((GameCanvas.screenMode & 0x1c0) != 0x0)
			GameCanvas.setCellValue(64, 53);
		else if (GameCanvas.screenMode == 8)
			GameCanvas.setCellValue(64, 351);
		else if (GameCanvas.screenMode == 32)
			GameCanvas.setCellValue(64, 352);
		else
			GameCanvas.setCellValue(64, 350);
		GameCanvas.layoutList(-1);
		GameCanvas.rightSoftKeyTextId = 4;
		GameCanvas.screenTimer = 0;
	}

	private static final void updateMatchMenu()
	{
		if (GameCanvas.screenMode == 64)
		{
			// In mode 64, input is ignored until screenTimer counts down to 0.
			if (GameCanvas.screenTimer > 0)
				GameCanvas.screenTimer = GameCanvas.screenTimer - 1;
			else
				GameCanvas.rightSoftKeyTextId = 4;
		}
		if (0 == GameCanvas.screenTimer)
		{
			GameCanvas.handleSoftKeys();
			if (GameCanvas.softKeyAction == 0 && GameCanvas.menuItems[GameCanvas.cursorIndex] == 96)
			{
				// While screenTimer is above 0 the strings[107] overlay is drawn and keys are not
				// read.
				GameCanvas.screenTimer = 27;
				GameCanvas.softKeyAction = -1;
				GameCanvas.rightSoftKeyTextId = -1;
				GameCanvas.leftSoftKeyTextId = -1;
				byte[] data;
				(data = new byte[9])[0] = (byte) GameState.period;
				data[1] = (byte) GameState.level;
				// 16-bit values are stored big-endian, and only their low 16 bits are kept.
				// Example: 300 is stored as 01 2C.
				data[2] = (byte) (GameState.challengeTotal >> 8);
				data[3] = (byte) GameState.challengeTotal;
				data[4] = (byte) GameCanvas.pickedGroups[GameCanvas.playerIndex];
				data[5] = (byte) (GameCanvas.matchTeams[GameCanvas.playerIndex][0] >> 8);
				data[6] = (byte) GameCanvas.matchTeams[GameCanvas.playerIndex][0];
				// Requires an active unit; a null one throws here.
				data[7] = (byte) GameState.activePlayer.id;
				data[8] = (byte) GameCanvas.settings[2];
				GameCanvas.saveRecord("fkcp", data, 9);
				GameCanvas.savedGameFlags |= 0x10;
				GameCanvas.saveConfig();
			}
			else
				GameCanvas.handleMenuInput(true);
		}
		GameState.draw();
		GameCanvas.drawPromptBox(325);
		GameCanvas.drawList(null);
		if (GameCanvas.screenTimer > 0)
		{
			g.setColor(7829367);
			g.fillRect(0, 145, 240, 30);
			GameCanvas.drawDivider(145, 175, (byte) 0);
			GameCanvas.drawLines(GameCanvas.strings[107], '|', 120, 160, 3, -1);
		}
		GameCanvas.drawSoftKeys();
	}

	private static final void initMatchPlay()
	{
		GameCanvas.stateStack = 0x0L;
		GameState.paused = false;
		// The result for this slot is true only when settings[10] is 0.
		GameState.autoControl[GameCanvas.localSide] = GameCanvas.settings[10] == 0;
		// 0x128 covers modes 8, 32 and 256; in these modes no finish is recorded.
		if ((GameCanvas.screenMode & 0x128) == 0x0)
		{
			if (GameState.endReason == 0 || GameState.endReason == 16)
				SoundManager.playSound(9, true);
			else if (GameState.endMode == 3 && 0 != (GameState.endFlags & 0xc))
				SoundManager.playSound(9, false);
		}
	}

	private static final void updateMatchPlay()
	{
		// These only choose the next state. This frame's update and draw still run below.
		if (GameCanvas.screenMode == 4 && Device.getStatus() < 6)
			GameCanvas.setNextState(70);
		else if (GameState.replaying)
			GameCanvas.setNextState(64);
		else if (GameState.paused)
			GameCanvas.setNextState(62);
		if (GameCanvas.linkOpen)
		{
			int value = GameCanvas.flags[0 + GameCanvas.localSide];
			// The low 24 bits of the value go out little-endian. Example: 0x012345 is sent as 45
			// 23 01.
			GameCanvas.linkKeyPacket[0] = (byte) value;
			GameCanvas.linkKeyPacket[1] = (byte) (value >> 8);
			GameCanvas.linkKeyPacket[2] = (byte) (value >> 16);
			// A failed write closes the link and clears linkOpen, so nothing more is sent.
			if (Device.send(GameCanvas.linkKeyPacket))
			{
				Device.closeNetwork();
				GameCanvas.linkOpen = false;
			}
		}
		GameState.update();
		GameState.draw();
		GameCanvas.selectSlot(true);
	}

	private static final void updateReplay()
	{
		// While replaying, the back action is held off and the board keeps drawing.
		if (GameState.replaying)
			GameState.draw();
		else
			GameCanvas.setNextState(-1);
	}

	private static final void loadDisclaimer()
	{
		GameCanvas.openResource("/0");
		imgRotateNotice = GameCanvas.readImage(0, 2163);
		buildCharMap(GameCanvas.mainCharMap, 3173, 127);
		FontSet fontSet = GameCanvas.mainFont = new FontSet(1, readBytes(3300, 508), null);
		fontSet.images[0] = readImage(3808, 1329);
		fontSet.glyphData[0] = readBytes(5137, 444);
		GameCanvas.mainFont.prepare(0);
		setFont(GameCanvas.mainFont, GameCanvas.mainCharMap);
		GameCanvas.releaseData();
		GameCanvas.messageText = null;
		GameCanvas.openResource("/disclaimer");
		if (GameCanvas.resourceStream != null)
			try
			{
				byte[] bytes = new byte[GameCanvas.resourceStream.available()];
				new DataInputStream(GameCanvas.resourceStream).readFully(bytes);
				GameCanvas.messageText = new String(bytes);
			}
			catch (IOException ex)
			{
			}
		GameCanvas.releaseData();
		// A missing or unreadable disclaimer skips straight to state 3.
		if (GameCanvas.messageText == null)
		{
			setNextState(3);
			return;
		}
		// drop carriage returns, turn line feeds into '|' and break lines wider than the screen
		int lastSpace = 0;
		int lineStart = 0;
		int length = GameCanvas.messageText.length();
		for (int i = 0; i < length; i++)
		{
			// Carriage returns are deleted, so length shrinks and the same index is checked again.
			if (GameCanvas.messageText.indexOf(13, i) == i)
			{
				length = (GameCanvas.messageText = new StringBuffer().append(GameCanvas.messageText.substring(0, i)).append(GameCanvas.messageText.substring(i + 1, length)).toString()).length();
			}
			if (GameCanvas.messageText.indexOf(10, i) == i)
			{
				length = (GameCanvas.messageText = new StringBuffer().append(GameCanvas.messageText.substring(0, i)).append('|').append(GameCanvas.messageText.substring(i + 1, length)).toString()).length();
				// A line feed starts a new line for the width measurement.
				lineStart = i;
			}
			else if (GameCanvas.messageText.charAt(i) == ' ' || GameCanvas.messageText.charAt(i) == '|')
			{
				int nextSpace = GameCanvas.messageText.indexOf(32, lastSpace + 1);
				String word = GameCanvas.messageText.substring(lineStart, nextSpace);
				// If the text from the line start to the next space is wider than 225 px, the
				// previous space becomes a line break.
				if (stringWidth(word) > 225)
				{
					lineStart = lastSpace;
					GameCanvas.messageText = new StringBuffer().append(GameCanvas.messageText.substring(0, lineStart)).append('|').append(GameCanvas.messageText.substring(lineStart + 1, length)).toString();
				}
				lastSpace = nextSpace;
				i = nextSpace;
			}
		}
		// The text stays up for 55 frames, about 3 s at the 55 ms frame pace.
		GameCanvas.screenTimer = 54;
	}

	private static final void renderDisclaimer()
	{
		if (GameCanvas.messageText == null)
		{
			g.setColor(16777215);
			g.fillRect(0, 0, 240, 320);
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		GameCanvas.drawLines(GameCanvas.messageText, '|', 120, 160, 3, -1);
		if (--GameCanvas.screenTimer < 0)
			GameCanvas.setNextState(3);
	}

	private static final void updateTitle()
	{
		GameCanvas.handleSoftKeys();
		if (GameCanvas.softKeyAction == 0)
		{
			if (GameCanvas.screenMode == 4)
				GameCanvas.setNextState(67);
			else
				GameCanvas.setNextState(27);
			// Removes the entry that setNextState just pushed, so back from the next state skips
			// this screen.
			popState();
		}
		else if (GameCanvas.softKeyAction == 1)
			GameCanvas.setNextState(-1);
		GameCanvas.drawBackground(0, 6715272);
		GameCanvas.drawTitleBox(150, GameCanvas.titleY);
		GameCanvas.drawBanner(GameCanvas.strings[111], 160 - (GameCanvas.textBoxHeight >> 1));
		GameCanvas.drawSoftKeys();
	}

	public static final void setNextState(int state)
	{
		// -1 means go back: the next state is whatever was pushed last.
		if (state == -1)
			GameCanvas.nextState = popState();
		else
		{
			GameCanvas.nextState = state;
			// The state being left is saved, so a later setNextState(-1) returns to it.
			pushState(GameCanvas.currentState);
		}
	}

	// states are kept as a stack of 7-bit entries packed into one long
	private static final void pushState(int state)
	{
		// Each state must fit in 7 bits (0..127), or its high bits merge into the entry below. One
		// long holds at most 9 entries. Example: pushing 5 and then 6 gives (5 << 7) | 6 = 646.
		GameCanvas.stateStack = GameCanvas.stateStack << 7 | state;
	}

	private static final int popState()
	{
		// The low 7 bits are the most recent entry. For 646 this returns 6 and leaves 5. An empty
		// stack (stateStack 0) pops as 0 and stays 0.
		int state = (int) (GameCanvas.stateStack & 0x7fL);
		// An unsigned shift, so a full stack does not drag a sign bit into the entries below.
		GameCanvas.stateStack >>>= 7;
		return state;
	}

	private static final void resetStateStack()
	{
		GameCanvas.stateStack = 0x0L;
		// 5 sits at the bottom and 6, if pushed, above it, so popping yields 6 first and then 5.
		pushState(5);
		if ((GameCanvas.screenMode & 0x2fd3) != 0x0)
			pushState(6);
		GameCanvas.loadBackground();
	}

	protected final void sizeChanged(int width, int height)
	{
		// A landscape size pauses the canvas through hideNotify. Going back to portrait resumes
		// it.
		if (width > height)
		{
			GameCanvas.landscape = true;
			hideNotify();
			return;
		}
		GameCanvas.landscape = false;
		showNotify();
	}

	public final void run()
	{
		repaint();
		long deadline = GameCanvas.pauseTime + 55L;
		// Frame pacing: after a repaint, spin until 55 ms after the previous frame's end.
		// pauseTime ends holding the time this frame finished.
		do
			Thread.yield();
		while ((GameCanvas.pauseTime = System.currentTimeMillis()) < deadline);
	}

	public final void paint(Graphics screen) {
		g = screen;
		// This path returns before the frame counter, input and state handling, and also before
		// the callSerially at the end. No further frame is queued from here.
		if (landscape && imgRotateNotice != null) {
			g.setColor(0);
			g.fillRect(0, 0, 320, 320);
			g.drawImage(imgRotateNotice, 160, 120, 3);
			return;
		}
		frameCounter++;
		if (nextState == 63) {
			localSide = playerIndex;
			remoteSide = opponentSide;
		} else {
			localSide = 0;
			remoteSide = 1;
		}
		// Input goes to the active side's slot. That slot follows playerIndex only when the next
		// state is 63, and is side 0 otherwise.
		flags[0 + localSide] = keyState;
		updateFlags(localSide);
		if (nextState != currentState) {
			// states in this mask first get one frame showing the loading icon
			if (!waitIconShown && (0x80000000000L & 1L << nextState) != 0L) {
				// Only bit 43 is set in the mask, so only state 43 gets the icon frame. A long
				// shift uses its distance mod 64, so states 64 to 90 test bits 0 to 26 and never
				// match. The flag lets the next call get past this test, and it is cleared again
				// below for the following transition.
				waitIconShown = true;
				g.drawImage(imgWaitIcon, 239, 1, 24);
				// Returning here skips both the leave and enter handlers. The icon stays on screen
				// for one frame before the real transition runs on the next call.
				GameMidlet.display.callSerially(this);
				return;
			}
			waitIconShown = false;
			// leave the current state
			switch (currentState) {
				case 0 :
					// Language text files are named from '1' upward. For example, settings[4] = 2
					// loads '3'.
					strings = loadStrings((char) (49 + settings[4]), 456);
					setCellValue(80, 253);
					setLowBits(2);
					setCellLevel(80, 0);
					break;
				case 2 :
					setupDone = 1;
					saveConfig();
					break;
				case 3 :
					imgSplashFade = null;
					imgSplashLogo = null;
					loadMenuAssets();
					loadPanelImages(true);
					break;
				case 4 :
					imgStartScreen = null;
					break;
				case 6 :
					if (softKeyAction == 0 && screenMode == 8192) {
						playerIndex = 0;
						pickedTeams[playerIndex] = 2;
						openResource("/m");
						loadDataBuffer(1514, 919);
						closeStream();
						// The team id is the second big-endian 16-bit value after the section's
						// first byte. The 64 branch reads the first value at +1.
						int teamPos = groupOffsets[7] + 1 + 2;
						int teamId = (dataBuffer[teamPos] & 0xff) << 8 | dataBuffer[teamPos + 1] & 0xff;
						// Skip the count byte at groupOffsets[6] and that many 2-byte entries.
						// A count of 5 skips 11 bytes.
						int pos = groupOffsets[6] + 1 + ((dataBuffer[groupOffsets[6]] & 0xff) << 1);
						teamEntries = new int[32];
						int n = 32;
						// The loop counts down, so the first 16-bit value read lands in
						// teamEntries[31] and the last in teamEntries[0].
						while (n-- > 0) {
							teamEntries[n] = (dataBuffer[pos++] & 0xff) << 8 | dataBuffer[pos++] & 0xff;
						}
						// "/m" must be closed before "/o" is opened and indexed. The team and its
						// graphics are loaded while "/o" is current.
						releaseData();
						openResource("/o");
						loadDataBuffer(0, 23252);
						closeStream();
						readTeam(playerIndex, teamId);
						buildThumbnail(playerIndex);
						releaseData();
					}
					break;
				case 7 :
					messageText = null;
					keyState = 0;
					break;
				case 14 :
					saveConfig();
					break;
				case 16 :
					if (nextState == 62) {
						releasePanels();
					}
					break;
				case 20 :
				case 21 :
					labelLayouts = null;
					break;
				case 22 :
					labelLayouts = null;
					break;
				case 26 :
				case 51 :
					messageText = null;
					if (softKeyAction == 0 && previousState != 5) {
						resetMenu(true);
						// Multiplayer, except mode 2, detours through state 24 with the original
						// target pushed to return to afterwards.
						if (isAs && demoType != 2) {
							pushState(nextState);
							nextState = 24;
						}
					}
					break;
				case 27 :
					if (screenMode != 4) {
						saveConfig();
					}
					if ((screenMode & 0x1e00) == 0) {
						imgStars = null;
					}
					break;
				case 28 :
					messageText = null;
					if (softKeyAction == 0) {
						if (screenMode == 64) {
							if (menuItems[cursorIndex] != 29) {
								// Record layout: byte 4 is the kit setting, bytes 5-6 the
								// big-endian home team id, byte 7 the match type code and byte 8
								// the difficulty for settings[2].
								byte[] record = loadRecord("fkcp");
								pickedGroups[playerIndex] = record[4] & 0xff;
								int homeTeam = ((record[5] & 0xff) << 8) + (record[6] & 0xff);
								int kickerRow = record[7] & 0xff;
								openResource("/m");
								loadDataBuffer(1514, 919);
								int pos = groupOffsets[7] + 1;
								int awayTeam = (dataBuffer[pos] & 0xff) << 8 | dataBuffer[pos + 1] & 0xff;
								releaseData();
								openResource("/o");
								loadDataBuffer(0, 23252);
								closeStream();
								readTeam(playerIndex, homeTeam);
								readTeam(opponentSide, awayTeam);
								releaseData();
								initTables();
								buildThumbnail(playerIndex);
								buildThumbnail(opponentSide);
								// Type code 11 selects special team 0. Any code above 11 selects
								// special team 10.
								if (kickerRow >= 11) {
									if (kickerRow == 11) {
										markedIndex = 0;
									} else {
										markedIndex = 10;
									}
									swapUnits(markedIndex, kickerRow);
									GameState.activeSlot = markedIndex;
								} else {
									GameState.activeSlot = kickerRow;
								}
								GameState.period = savedPeriod;
								GameState.level = savedLevel;
								GameState.challengeTotal = savedChallengeTotal;
								settings[2] = record[8] & 0xff;
							}
							break;
						}
						if (screenMode == 8192) {
							if (menuItems[cursorIndex] == 29) {
								deleteCustomTeam();
								clearTeams();
								break;
							}
							byte[] record;
							// Byte 0 is read signed, so only values 0 to 127 come back unchanged.
							currentRound = (record = loadRecord("et"))[0];
							statPoints = (short) (((record[1] & 0xff) << 8) + (record[2] & 0xff));
							matchTeams[playerIndex][3] = (record[3] & 0xff) << 16 | (record[4] & 0xff) << 8 | record[5] & 0xff;
							customAttributes = new int[16];
							customNames = new String[16];
							int statsPos = 6;
							int namePos = 54;
							// Scores are sixteen 3-byte big-endian values in bytes 6 to 53. Names
							// follow from byte 54, each with a one-byte length prefix.
							for (int n = 0; n < 16; n++) {
								customAttributes[n] = (record[statsPos++] & 0xff) << 16 | (record[statsPos++] & 0xff) << 8
										| record[statsPos++] & 0xff;
								byte length;
								// A zero length leaves the name null. The length is signed, so a
								// byte above 127 moves the read position backwards.
								if ((length = record[namePos++]) > 0) {
									customNames[n] = new String(record, namePos, length);
								}
								namePos += length;
							}
							break;
						}
						if (menuItems[cursorIndex] == 29) {
							clearSaves(false);
							clearTeams();
							break;
						}
						loadSave();
					}
					break;
				case 29 :
					if (softKeyAction == 0) {
						if (competitionId == 0) {
							pickedGroups[playerIndex] = 0;
							break;
						}
						if (screenMode == 4096) {
							imgMenuBackground = null;
							if (4 == competitionId) {
								SoundManager.playSound(11);
							}
							loadBackground();
						}
					}
					break;
				case 32 :
					releaseData();
					break;
				case 33 :
				case 34 :
					if (softKeyAction == 0) {
						// Menu item data is three ints per item. The first one supplies the info
						// text id.
						titleTextId = menuCells[menuItems[cursorIndex] * 3];
						pickedGroups[playerIndex] = teamGroupIndex();
						currentRound = 0;
					}
					break;
				case 35 :
					if (softKeyAction == 0) {
						clearTeams();
					}
					imgTrophy = null;
					break;
				case 36 :
					imgCupBadges = null;
					break;
				case 41 :
					if (softKeyAction == 0) {
						int setting;
						if (!isAs) {
							// groupCells holds (setting, text id) pairs. A stateTimer of 2 reads
							// groupCells[4], which is 2.
							setting = groupCells[stateTimer << 1];
						} else if (demoType != 1) {
							setting = 9;
						} else {
							setting = 10;
						}
						// The setting goes to the home side until that side's data is loaded.
						// After that it goes to the away side.
						if (matchTeams[playerIndex] == null) {
							pickedGroups[playerIndex] = setting;
							break;
						}
						pickedGroups[opponentSide] = setting;
					}
					break;
				case 44 :
					if (softKeyAction == 0 && menuItems[cursorIndex] == 78) {
						GameState.concedeWalkOver(3);
					}
					break;
				case 46 :
					labelLayouts = null;
					break;
				case 47 :
					if (nextState == 62) {
						releasePanels();
					}
					break;
				case 48 :
					setCellFlag(64, false);
					if (softKeyAction == 1) {
						GameState.endPeriodBreak(true);
						releasePanels();
					}
					break;
				case 52 :
					{
						short choice;
						if ((choice = menuItems[cursorIndex]) != 70 && choice != 71 && choice != 0) {
							stateStack = 0L;
							if (isAs && demoType != 2) {
								pushState(nextState);
								nextState = 24;
							}
							if (screenMode == 8192) {
								if ((unlockFlags & 4) == 0 && (GameState.resultFlags & 1) == playerIndex
										&& pickedTeams[opponentSide] == currentRound) {
									// The round stops advancing at 31. After that, a win sets
									// achievement bit 4 instead.
									if (currentRound < 31) {
										currentRound++;
									} else {
										unlockFlags |= 4;
									}
									statPoints += 5;
									saveCustomTeam();
									pushState(nextState);
									pushState(57);
									nextState = 53;
								}
							} else if ((screenMode & 0x1e00) != 0) {
								int savedRound = currentRound;
								byte savedFlags = 0;
								int outcome;
								if ((screenMode & 0xa00) == 0 && (stageFlags & 1) == 0) {
									// knockout round: every fixture produces a winner
									savedFlags = stageFlags;
									int status = 0;
									// Each fixture takes eight bytes: the winner or -1, shoot-out
									// flags, two scores, two extra tallies, and two per-team goal
									// sums taken from standings.
									fixtureResults = new byte[fixtureCount << 3];
									for (int fixture = 0; fixtureCount != fixture; fixture++) {
										int base = fixture << 3;
										byte home = fixtures[fixture << 1];
										byte away = fixtures[(fixture << 1) + 1];
										int winner = -1;
										if (userFixture == fixture) {
											// The player's team sits in the playerIndex slot of
											// its fixture, so opponentSide indexes the opponent.
											byte opponent = fixtures[(userFixture << 1) + opponentSide];
											// Standings rows are three shorts per team. Slot 0
											// counts rounds won, and slots 1 and 2 accumulate
											// goals that are zeroed whenever the team advances.
											int playerRow = userTeam * 3;
											int opponentRow = opponent * 3;
											fixtureResults[base + 2 + playerIndex] = (byte) GameState.score[playerIndex];
											fixtureResults[base + 4 + playerIndex] = (byte) ((GameState.score[2 + playerIndex] & 0xff)
													+ GameState.score[4 + playerIndex]);
											teamStats[playerRow + 1 + playerIndex] += GameState.score[playerIndex];
											fixtureResults[base + 2 + opponentSide] = (byte) GameState.score[opponentSide];
											fixtureResults[base + 4 + opponentSide] = (byte) ((GameState.score[2 + opponentSide] & 0xff)
													+ GameState.score[4 + opponentSide]);
											teamStats[opponentRow + 1 + opponentSide] += GameState.score[opponentSide];
											// While flag 4 is set and flag 8 is clear, the
											// player's tie records goals but no winner or
											// advancement.
											if ((stageFlags & 4) == 0 || (stageFlags & 8) != 0) {
												int winnerRow;
												if ((GameState.resultFlags & 1) == playerIndex) {
													winnerRow = playerRow;
													winner = userTeam;
												} else {
													winnerRow = opponentRow;
													winner = opponent;
													status = 1;
												}
												fixtureResults[base + 1] = (byte) (GameState.resultFlags & 0x30);
												fixtureResults[base + 6 + playerIndex] = (byte) (teamStats[playerRow + 1]
														+ teamStats[playerRow + 2]);
												fixtureResults[base + 6 + opponentSide] = (byte) (teamStats[opponentRow + 1]
														+ teamStats[opponentRow + 2]);
												teamStats[winnerRow]++;
												teamStats[winnerRow + 1] = 0;
												teamStats[winnerRow + 2] = 0;
											}
											updatePlayerRecords();
										} else {
											int[] result = new int[10];
											int homeRow = home * 3;
											int awayRow = away * 3;
											simulateMatch(home, away, result);
											fixtureResults[base + 2] = (byte) result[0];
											teamStats[homeRow + 1] += result[0];
											fixtureResults[base + 3] = (byte) result[1];
											teamStats[awayRow + 2] += result[1];
											if (isSecondLeg()) {
												if ((winner = compareAggregate(homeRow, awayRow, null)) == -1) {
													winner = 2;
												}
											} else if ((stageFlags & 4) == 0) {
												if (result[0] > result[1]) {
													winner = 0;
												} else if (result[0] < result[1]) {
													winner = 1;
												} else {
													winner = 2;
												}
											}
											if (winner == 2) {
												// penalty shoot-out, weighted by the packed team ratings
												int homeRatings = teamEntries[home * 3 + 2];
												int awayRatings = teamEntries[away * 3 + 2];
												int homeStrength = 5;
												int awayStrength = 5;
												for (int n = 0; n < 5; n++) {
													homeStrength += homeRatings >> (n << 2) & 0xf;
													awayStrength += awayRatings >> (n << 2) & 0xf;
												}
												int pick = MathUtil.nextInt(0, homeStrength + awayStrength);
												int loserGoals;
												// The winner of the shoot-out always scores more
												// than the loser. A low losing tally can be widened
												// further.
												int winnerGoals = (loserGoals = MathUtil.nextInt(0, 8)) + 1;
												if (loserGoals < 4) {
													winnerGoals += MathUtil.nextInt(0, 2);
												}
												if (pick < homeStrength) {
													result[3] = loserGoals;
													result[2] = winnerGoals;
												} else {
													result[2] = loserGoals;
													result[3] = winnerGoals;
												}
												fixtureResults[base + 4] = (byte) result[2];
												fixtureResults[base + 5] = (byte) result[3];
												if (result[2] > result[3]) {
													winner = 16;
												} else {
													winner = 17;
												}
											}
											if (winner != -1) {
												fixtureResults[base + 6] = (byte) (teamStats[homeRow + 1] + teamStats[homeRow + 2]);
												fixtureResults[base + 7] = (byte) (teamStats[awayRow + 1] + teamStats[awayRow + 2]);
												// Winner codes are 0 for home, 1 for away, 16 for
												// home on the shoot-out and 17 for away on the
												// shoot-out. Bit 0 picks the side and mask 0x30
												// keeps only the shoot-out marker. The code is then
												// replaced by the winning team's index.
												fixtureResults[base + 1] = (byte) (winner & 0x30);
												int winnerRow;
												if ((winner & 1) == 0) {
													winner = home;
													winnerRow = homeRow;
												} else {
													winner = away;
													winnerRow = awayRow;
												}
												teamStats[winnerRow]++;
												teamStats[winnerRow + 1] = 0;
												teamStats[winnerRow + 2] = 0;
											}
											addScorers(result, home, away);
										}
										fixtureResults[base] = (byte) winner;
									}
									// Status 1 means the player was knocked out, and 2 means the
									// last round was won. Only status 0 updates the table.
									if (status == 0) {
										advance(true);
										if (currentRound == roundCount) {
											status = 2;
										}
									}
									sortPlayerRecords();
									compactPlayerRecords(false);
									outcome = status;
								} else {
									fixtureResults = new byte[fixtureCount << 3];
									for (int fixture = 0; fixtureCount != fixture; fixture++) {
										int base = fixture << 3;
										byte home = fixtures[fixture << 1];
										byte away = fixtures[(fixture << 1) + 1];
										fixtureResults[base] = -1;
										if (userFixture == fixture) {
											fixtureResults[base + 2] = (byte) GameState.score[0];
											fixtureResults[base + 3] = (byte) GameState.score[1];
											recordResult(home * 7, away * 7, (short) GameState.score[0], (short) GameState.score[1]);
											updatePlayerRecords();
											if ((stageFlags & 2) != 0) {
												updatePair(home, away, (short) GameState.score[0], (short) GameState.score[1]);
											}
										} else {
											int[] result = new int[10];
											simulateMatch(home, away, result);
											fixtureResults[base + 2] = (byte) result[0];
											fixtureResults[base + 3] = (byte) result[1];
											recordResult(home * 7, away * 7, (short) result[0], (short) result[1]);
											addScorers(result, home, away);
											if ((stageFlags & 2) != 0) {
												updatePair(home, away, (short) result[0], (short) result[1]);
											}
										}
									}
									int status = 0;
									if ((stageFlags & 1) != 0) {
										int groupCount = teamCount >> 2;
										for (int group = 0; groupCount != group; group++) {
											int first = group << 2;
											sortRange(first, first + 4);
										}
										// Groups hold four teams. Rounding the player's index down
										// to a multiple of 4 finds the group start, so team 9 is
										// in the group starting at 8. In the last group round, the
										// player is out unless they are one of the first two teams
										// of that group.
										int groupStart = userTeam >> 2 << 2;
										if (currentRound == groupRoundCount - 1 && teamOrder[groupStart] != userTeam
												&& teamOrder[groupStart + 1] != userTeam) {
											status = 1;
										}
									} else {
										sortRange(0, teamCount);
									}
									if (status == 0) {
										if ((screenMode & 0x200) != 0 && (stageFlags & 4) != 0) {
											// Flip the value-8 bit of stageFlags and leave
											// every other bit as it was. For example, 0x0C becomes
											// 0x04, and the next round turns it back into 0x0C.
											stageFlags = (byte) (stageFlags & ~8 | stageFlags & 8 ^ 8);
										}
										if (++currentRound == roundCount) {
											// For competition 2048, the title counts only in the
											// second half. A top-two finish in the first half, or
											// a bottom-two finish (slots 14 and 15) in the second
											// half, marks a swap between halves instead.
											if (teamOrder[0] == userTeam && (screenMode != 2048 || topDivision)) {
												status = 2;
											} else if (screenMode == 2048) {
												if (!topDivision && (teamOrder[0] == userTeam || teamOrder[1] == userTeam)
														|| topDivision && (teamOrder[15] == userTeam || teamOrder[14] == userTeam)) {
													divisionChange = true;
												}
											} else {
												status = 1;
											}
										}
									}
									sortPlayerRecords();
									compactPlayerRecords(false);
									outcome = status;
								}
								if (outcome != 0) {
									competitionOver = true;
									clearSaves(false);
								}
								if (outcome == 1) {
									nextState = 55;
								}
								pushState(nextState);
								nextState = 57;
								if (outcome != 1) {
									if (outcome == 0) {
										// save the competition in progress
										int historyCount;
										if (playerRecords == null) {
											historyCount = 0;
										} else {
											historyCount = playerRecords.length;
										}
										// Header is 4 bytes, then 2 bytes per table team, 1
										// history count byte and 4 bytes per history entry. For
										// example, 16 teams and 3 entries give 4+32+1+12 = 49
										// bytes before the mode-specific part.
										int size = 4 + (teamEntryCount << 1) + 1 + (historyCount << 2);
										int total;
										int slotFlag;
										String recordName;
										if (screenMode == 512) {
											total = size + teamCount * 6;
											slotFlag = 1;
											recordName = "lg";
										} else if (screenMode == 2048) {
											total = size + ((teamCount << 3) + 1);
											slotFlag = 4;
											recordName = "sc";
										} else {
											if ((stageFlags & 1) != 0) {
												if ((stageFlags & 2) != 0) {
													size += headToHead.length;
												}
												total = size + teamCount * 6;
											} else {
												if ((stageFlags & 0x20) != 0) {
													size += teamOrder.length;
												}
												total = size + teamEntryCount * 3;
											}
											if (screenMode == 1024) {
												slotFlag = 2;
												recordName = "cup";
											} else {
												slotFlag = 8;
												recordName = "uefa";
											}
										}
										byte[] data = new byte[total];
										int pos = 0;
										// High nibble is competitionId and low nibble is
										// settings[2]. For example, competition 3 at difficulty 2
										// is stored as 0x32.
										data[pos++] = (byte) (((competitionId & 0xf) << 4) + settings[2]);
										data[pos++] = (byte) currentRound;
										data[pos++] = stageFlags;
										data[pos++] = (byte) userTeam;
										for (int team = 0; teamEntryCount != team; team++) {
											int row = team * 3;
											// Only the low 16 bits of each team's first teamData
											// value are stored.
											data[pos++] = (byte) (teamEntries[row] >> 8);
											data[pos++] = (byte) teamEntries[row];
										}
										int end;
										if (screenMode == 512) {
											end = writeTable(data, pos);
											leagueRecordSize = total;
										} else if (screenMode == 2048) {
											for (int team = 0; teamCount != team; team++) {
												data[pos++] = (byte) (otherDivisionTeams[team] >> 8);
												data[pos++] = (byte) otherDivisionTeams[team];
											}
											if (topDivision) {
												data[pos++] = 15;
											} else {
												data[pos++] = 0;
											}
											end = writeTable(data, pos);
											scRecordSize = total;
										} else {
											if ((stageFlags & 1) != 0) {
												if ((stageFlags & 3) == 3) {
													for (int n = 0; n < headToHead.length; n++) {
														data[pos++] = headToHead[n];
													}
												}
												end = writeTable(data, pos);
											} else {
												if ((stageFlags & 0x20) != 0) {
													for (int n = 0; n < teamOrder.length; n++) {
														data[pos++] = teamOrder[n];
													}
												}
												for (int team = 0; teamEntryCount != team; team++) {
													int row = team * 3;
													data[pos++] = (byte) teamStats[row];
													data[pos++] = (byte) teamStats[row + 1];
													data[pos++] = (byte) teamStats[row + 2];
												}
												end = pos;
											}
											if (screenMode == 1024) {
												cupRecordSize = total;
											} else {
												uefaRecordSize = total;
											}
										}
										// The count is one byte, so the history is limited to 255
										// entries.
										data[end++] = (byte) historyCount;
										for (int n = 0; historyCount != n; n++) {
											data[end++] = (byte) (playerRecords[n] >> 24);
											data[end++] = (byte) (playerRecords[n] >> 16);
											data[end++] = (byte) (playerRecords[n] >> 8);
											data[end++] = (byte) playerRecords[n];
										}
										savedGameFlags |= slotFlag;
										saveRecord(recordName, data, total);
										saveConfig();
										// The record keeps the post-round flags and round. In
										// memory, these are rolled back to the values held before
										// this round.
										if ((screenMode & 0x1400) != 0 && (stageFlags & 1) == 0) {
											stageFlags = savedFlags;
										}
										if (screenMode != 2048 || currentRound < roundCount) {
											currentRound = savedRound;
										}
									} else {
										pushState(nextState);
										nextState = 53;
									}
									int previousFlags = unlockFlags;
									String unlocked = "";
									if (competitionOver) {
										boolean won;
										if ((screenMode & 0xa00) != 0) {
											won = teamOrder[0] == userTeam;
										} else {
											// Outside leagues (types in mask 0xa00), the
											// competition is won when the rounds the player has
											// won equal the knockout rounds, roundCount -
											// groupRoundCount.
											won = teamStats[userTeam * 3] == roundCount - groupRoundCount;
										}
										if (won) {
											if ((unlockFlags & 1) == 0 && settings[2] == 2) {
												unlockFlags |= 1;
												settings[3] = 4;
												// Unlocked names are '|'-separated and appended
												// after text 15 as a header.
												unlocked = unlocked + strings[17] + '|';
											}
											titleTextId = 90;
										}
									} else if (screenMode == 2048 && divisionChange) {
										if (!topDivision) {
											titleTextId = 90;
										} else {
											titleTextId = 417;
										}
										pushState(nextState);
										nextState = 53;
									}
									if (unlockFlags != previousFlags) {
										pendingText = strings[15] + '|' + unlocked;
									}
								}
							}
							if (screenMode == 4) {
								linkOpen = choice == 72;
							} else if (!isAs) {
								int previousFlags = unlockFlags;
								String unlocked = "";
								if ((unlockFlags & 2) == 0 && GameState.score[playerIndex] > GameState.score[opponentSide]) {
									unlockFlags |= 2;
									unlocked = unlocked + strings[16] + '|';
									setCellFlag(91, false);
									setCellFlag(95, false);
								}
								if (unlockFlags != previousFlags) {
									// The achievement popup (state 54) is queued only once. Later
									// unlocks are appended to the same text.
									if (pendingText == null) {
										if (stateStack == 0L) {
											pushState(nextState);
											nextState = 57;
										}
										pushState(nextState);
										nextState = 54;
										titleTextId = 90;
										pendingText = strings[15] + '|';
									}
									pendingText = pendingText + unlocked;
								}
							}
							resetMenu(false);
						}
						break;
					}
				case 53 :
					imgTrophy = null;
					pendingText = null;
					break;
				case 54 :
					pendingText = null;
					break;
				case 55 :
					if (menuItems[cursorIndex] == 76) {
						clearTeams();
						int first;
						if (topDivision) {
							first = 14;
						} else {
							first = 0;
						}
						byte teamA = teamOrder[first];
						byte teamB = teamOrder[first + 1];
						if (divisionChange) {
							topDivision = !topDivision;
						}
						openResource("/o");
						loadDataBuffer(0, 23252);
						closeStream();
						int row = 0;
						for (int team = 0; team < teamCount; team++) {
							int current = teamEntries[row];
							// With a swap pending, every team except the two at the top of the
							// half is exchanged with its reserve. Without one, only those two are
							// exchanged.
							if (divisionChange ^ (teamA == team || teamB == team)) {
								int offset = otherDivisionTeams[team];
								teamEntries[row++] = offset;
								// A team row is three ints: the team's offset in "/o", the byte at
								// that offset, and the 24-bit big-endian value at offset + 113.
								teamEntries[row++] = dataBuffer[offset] & 0xff;
								teamEntries[row++] = (dataBuffer[offset + 113] & 0xff) << 16
										| (dataBuffer[offset + 113 + 1] & 0xff) << 8
										| dataBuffer[offset + 113 + 2] & 0xff;
								listNames[team] = readTeamName(offset);
								otherDivisionTeams[team] = current;
							} else {
								row += 3;
							}
							teamOrder[team] = (byte) team;
						}
						releaseData();
						currentRound = 0;
						// 112 = 16 × 7 shorts.
						teamStats = new short[112];
						divisionChange = false;
						playerRecords = null;
					}
					break;
				case 61 :
					if (stateTimer != settings[4]) {
						strings = loadStrings((char) (49 + settings[4]), 456);
						saveConfig();
					}
					break;
				case 62 :
					if (softKeyAction == 1) {
						if (screenMode == 64 && GameState.replayPending) {
							GameState.replayKick(11);
							GameState.replayPending = false;
							break;
						}
						if (screenMode == 128) {
							frameCounter = textY;
							break;
						}
						if (screenMode == 8) {
							GameState.restart(false, true);
							break;
						}
						if (screenMode == 32) {
							// Automatic control is on when settings[10] is 0.
							GameState.autoControl[localSide] = settings[10] == 0;
							GameState.applyControls();
						}
						break;
					}
					if (menuItems[cursorIndex] == 65) {
						GameState.startReplay(false);
					}
					break;
				case 63 :
					if (linkOpen) {
						pushState(70);
					}
					clearHitFlag(0);
					clearHitFlag(1);
					SoundManager.stopSound();
					break;
				case 66 :
					messageText = null;
					break;
				case 69 :
					menuTexts = null;
					break;
				case 70 :
				case 71 :
					// Going to 43 or 71 commits options with mode 0, to 63 with mode 1, and to 7
					// with mode 2 plus a menu reload. Other targets commit nothing.
					if (nextState != 43 && nextState != 71) {
						if (nextState == 63) {
							exchangeState(1);
							break;
						}
						if (nextState == 7) {
							exchangeState(2);
							setupMatch();
						}
						break;
					}
					exchangeState(0);
					break;
				case 72 :
					messageText = null;
					break;
				case 73 :
					if (GameState.pendingEvent != -1) {
						releasePanels();
					}
					break;
				case 74 :
					// Play resumes after this screen except after the last period.
					if (GameState.period < GameState.periodCount - 1) {
						releasePanels();
					}
					break;
				case 77 :
					if (menuItems[cursorIndex] != 74 && menuItems[cursorIndex] != 75) {
						break;
					}
					stateStack = 0L;
					break;
				case 78 :
				case 79 :
					releaseData();
					recordTable = null;
					break;
				case 80 :
					if (softKeyAction == 0) {
						resetMenu(true);
						stateStack = 0L;
					}
					break;
				case 81 :
					imgTrophy = null;
					break;
				case 85 :
					if (softKeyAction == 1) {
						editStats = null;
					}
					break;
				case 86 :
					nameLetters = null;
					break;
				case 87 :
					menuTexts = null;
					break;
				case 89 :
					menuTexts = null;
					break;
				case 90 :
					if (rightSoftKeyTextId == -1) {
						resetMenu(false);
					}
					break;
				default :
					break;
			}
			previousState = currentState;
			// enter the new state
			switch (currentState = nextState) {
				case 0 :
					strings = infoTexts;
					menuItems = menuLayouts[0];
					setCellValue(80, 26);
					setLowBits(0);
					setCellLevel(80, 2);
					layoutList(-1);
					leftSoftKeyTextId = 38;
					rightSoftKeyTextId = -1;
					break;
				case 1 :
					stateStack = 0L;
					menuItems = menuLayouts[2];
					layoutList(-1);
					cursorIndex = 0;
					rightSoftKeyTextId = -1;
					break;
				case 2 :
					stateStack = 0L;
					menuItems = menuLayouts[1];
					layoutList(-1);
					rightSoftKeyTextId = -1;
					break;
				case 3 :
					{
						openResource("/0");
						imgSplashFade = readImage(2163, 329);
						imgSplashLogo = readImage(2492, 681);
						releaseData();
						byte[] config;
						// saves from another version are discarded
						if (appMidlet.getAppProperty("MIDlet-Version").hashCode() != (((config = loadRecord("cnf"))[0] & 0xff) << 24)
								+ ((config[1] & 0xff) << 16) + ((config[2] & 0xff) << 8) + (config[3] & 0xff)) {
							// Bit 0x10 of the save flags is cleared along with the stores.
							savedGameFlags &= ~0x10;
							try {
								// A failed delete is ignored, including the case where the store
								// does not exist yet.
								RecordStore.deleteRecordStore("fgc");
							} catch (Throwable e) {}
							try {
								RecordStore.deleteRecordStore("fkc");
							} catch (Throwable e) {}
							clearSaves(true);
						} else {
							setupDone = config[4];
							settings[4] = config[5];
							// Byte 6 packs four settings. Bit 0 goes to settings[10], bit 1 to
							// settings[8], bits 2-3 to settings[2] and bits 4-5 to settings[0].
							// For example, 0x25 gives 1, 0, 1 and 2.
							settings[10] = config[6] & 1;
							settings[8] = config[6] >> 1 & 1;
							settings[2] = config[6] >> 2 & 3;
							settings[0] = config[6] >> 4 & 3;
							volume = config[7];
							lastUnlockedScenario = config[8];
							unlockFlags = config[9] & 0xff;
							savedGameFlags = config[10];
							cupRecordSize = ((config[11] & 0xff) << 8) + (config[12] & 0xff);
							leagueRecordSize = ((config[13] & 0xff) << 8) + (config[14] & 0xff);
							scRecordSize = ((config[15] & 0xff) << 8) + (config[16] & 0xff);
							uefaRecordSize = ((config[17] & 0xff) << 8) + (config[18] & 0xff);
							trophyFlags = (short) (((config[19] & 0xff) << 8) + (config[20] & 0xff));
							if (!isAs) {
								if ((unlockFlags & 1) != 0) {
									settings[3] = 4;
								}
								if ((unlockFlags & 2) != 0) {
									setCellFlag(91, false);
									setCellFlag(95, false);
								}
							}
						}
						screenTimer = -1;
						// The splash lasts 1500 ms from the current frame time.
						splashEndTime = pauseTime + 1500L;
						break;
					}
				case 4 :
					SoundManager.playSound(10);
					break;
				case 5 :
					if (4 == competitionId) {
						SoundManager.stopSound();
					}
					stateStack = 0L;
					if (upSell) {
						if (isAs) {
							menuItems = menuLayouts[6];
						} else {
							menuItems = menuLayouts[5];
						}
					} else if (isAs && demoType != 2) {
						menuItems = menuLayouts[4];
					} else {
						menuItems = menuLayouts[3];
					}
					layoutList(90);
					setCellIfFlag(28, (byte) 8, 27);
					rightSoftKeyTextId = -1;
					Device.closeNetwork();
					linkOpen = false;
					resetSession();
					break;
				case 6 :
					initLevelSelect();
					break;
				case 7 :
					startLevel();
					break;
				case 9 :
					menuItems = menuLayouts[8];
					layoutList(90);
					leftSoftKeyTextId = -1;
					rightSoftKeyTextId = 4;
					break;
				case 13 :
					initModeMenu();
					break;
				case 14 :
					initOptions();
					break;
				case 16 :
					initSavedList();
					break;
				case 17 :
				case 18 :
				case 19 :
					initHelpTopic();
					break;
				case 20 :
				case 21 :
					initHelpPages();
					break;
				case 22 :
					initPreview();
					break;
				case 23 :
					resetPaging();
					break;
				case 24 :
				case 25 :
					prepareTitleScreen();
					break;
				case 26 :
				case 51 :
					prepareLabelText();
					break;
				case 27 :
					initPause();
					break;
				case 28 :
					initInfoScreen();
					break;
				case 29 :
					resetToMenu();
					break;
				case 30 :
					screenTimer = 27;
					break;
				case 31 :
					selectModeTitle();
					menuItems = menuLayouts[44];
					layoutList(90);
					rightSoftKeyTextId = 4;
					break;
				case 32 :
					leftSoftKeyTextId = -1;
					rightSoftKeyTextId = 4;
					openResource("/o");
					loadDataBuffer(0, 23252);
					closeStream();
					openResource("/p");
					loadCodeBuffer(0, 28099);
					closeStream();
					break;
				case 33 :
				case 34 :
					selectStageState();
					break;
				case 35 :
					buildTeamDraw();
					break;
				case 36 :
					loadBadgeSheet();
					break;
				case 37 :
					computeScrollWindow();
					break;
				case 38 :
					resetScrollToSelected();
					break;
				case 39 :
					initMatchList();
					break;
				case 41 :
					initGroupGrid();
					break;
				case 42 :
					initTeamList();
					break;
				case 43 :
					initKitPicker();
					break;
				case 44 :
					setupTeamMenu();
					break;
				case 45 :
					resetSquadScreen();
					break;
				case 46 :
					setupFormationScreen();
					break;
				case 47 :
					setupInfoMenu();
					break;
				case 48 :
					setupFinishMenu();
					break;
				case 49 :
					setupMatchResult();
					break;
				case 50 :
					leftSoftKeyTextId = -1;
					rightSoftKeyTextId = 4;
					firstVisibleRow = 0;
					visibleRowEnd = 9;
					break;
				case 52 :
					setupPostMatchMenu();
					break;
				case 53 :
					setupResultMessage();
					break;
				case 54 :
					setupNoticeMessage();
					break;
				case 55 :
					setupStageMenu();
					break;
				case 57 :
					screenTimer = 27;
					loadBackground();
					break;
				case 58 :
					setupExtrasMenu();
					break;
				case 59 :
					setupNoteMenu();
					break;
				case 60 :
					initNewGame();
					break;
				case 61 :
					initOptionMenu();
					break;
				case 62 :
					initMatchMenu();
					break;
				case 63 :
					initMatchPlay();
					break;
				case 65 :
					Device.closeNetwork();
					// The config is saved on entry, because state 65 ends the MIDlet on its first
					// frame.
					saveConfig();
					break;
				case 66 :
					loadDisclaimer();
					break;
				case 67 :
					menuItems = menuLayouts[49];
					layoutList(90);
					rightSoftKeyTextId = 4;
					break;
				case 68 :
					checkLicense();
					break;
				case 69 :
					menuTexts = Device.current == null ? null : Device.current.peerNames;
					leftSoftKeyTextId = -1;
					if (menuTexts != null && menuTexts.length != 0) {
						rightSoftKeyTextId = 0;
						(menuItems = menuLayouts[50])[1] = (short) menuTexts.length;
						layoutList(90);
						break;
					}
					rightSoftKeyTextId = 4;
					break;
				case 70 :
				case 71 :
					sendCheckCode();
					break;
				case 72 :
					initTipsMenu();
					break;
				case 73 :
					initPlayerSelect();
					break;
				case 74 :
					initRoundSummary();
					break;
				case 75 :
					initFinalResult();
					break;
				case 76 :
					initNewRecord();
					break;
				case 77 :
					initRecordMenu();
					break;
				case 78 :
				case 79 :
					initRecordTable();
					break;
				case 80 :
					initPauseMenu();
					break;
				case 81 :
					setupGallery();
					break;
				case 82 :
					textBoxHeight = textHeight(strings[111]) + 10;
					leftSoftKeyTextId = 317;
					rightSoftKeyTextId = 4;
					break;
				case 83 :
					initTeamEditor();
					break;
				case 84 :
					initMemberList();
					break;
				case 85 :
					initStatEditor();
					break;
				case 86 :
					encodeName();
					break;
				case 87 :
					initOpponentList();
					break;
				case 88 :
					initPracticeMenu();
					break;
				case 89 :
					initScenarioList();
					break;
				case 90 :
					initScenarioScreen();
					break;
				default :
					break;
			}
			// softKeyAction describes only the transition just made. It is cleared so later
			// transitions don't reuse the choice.
			softKeyAction = -1;
		}
		// run the current state for this frame
		switch (currentState) {
			case 0 :
				drawLanguageMenu();
				break;
			case 1 :
				drawRetryMenu();
				break;
			case 2 :
				drawConfirm();
				break;
			case 3 :
				drawFadeIn();
				break;
			case 4 :
				drawPressKeyScreen();
				break;
			case 5 :
				drawUpgradePrompt();
				break;
			case 6 :
				drawHintScreen();
				break;
			case 7 :
				runLoadStep();
				break;
			case 9 :
				drawSettings();
				break;
			case 13 :
				drawModeIntro();
				break;
			case 14 :
				drawOptions();
				break;
			case 16 :
				drawSavedList();
				break;
			case 17 :
			case 18 :
			case 19 :
				drawHelpTopic();
				break;
			case 20 :
			case 21 :
				drawHelpPages();
				break;
			case 22 :
				drawPreview();
				break;
			case 23 :
				drawAboutScreen();
				break;
			case 24 :
			case 25 :
				drawLaunchScreen();
				break;
			case 26 :
			case 51 :
				drawLabelScreen();
				break;
			case 27 :
				drawResultScreen();
				break;
			case 28 :
				drawRoundTitle();
				break;
			case 29 :
				drawStageAnimation();
				break;
			case 30 :
				drawWaitScreen2();
				break;
			case 31 :
				drawHeaderScreen();
				break;
			case 32 :
				drawTopScorers();
				break;
			case 33 :
			case 34 :
				drawStartScreen();
				break;
			case 35 :
				drawFooterMenu();
				break;
			case 36 :
				drawBracketBox();
				break;
			case 37 :
				drawLeagueTable();
				break;
			case 38 :
				updateGroupTables();
				break;
			case 39 :
				drawMatchList();
				break;
			case 41 :
				drawGroupGrid();
				break;
			case 42 :
				drawTeamList();
				break;
			case 43 :
				drawPicker();
				break;
			case 44 :
				updateTeamMenu();
				break;
			case 45 :
				updateSquadScreen();
				break;
			case 46 :
				updateFormationScreen();
				break;
			case 47 :
				updateInfoMenu();
				break;
			case 48 :
				updateFinishMenu();
				break;
			case 49 :
				drawMatchStatistics();
				break;
			case 50 :
				drawScorerList();
				break;
			case 52 :
				updatePostMatchMenu();
				break;
			case 53 :
				drawResultMessage();
				break;
			case 54 :
				drawNoticeMessage();
				break;
			case 55 :
				updateStageMenu();
				break;
			case 57 :
				drawWaitMessage();
				break;
			case 58 :
				updateExtrasMenu();
				break;
			case 59 :
				updateNoteMenu();
				break;
			case 60 :
				updateNewGame();
				break;
			case 61 :
				updateOptionMenu();
				break;
			case 62 :
				updateMatchMenu();
				break;
			case 63 :
				updateMatchPlay();
				break;
			case 64 :
				updateReplay();
				break;
			case 65 :
				appMidlet.notifyDestroyed();
				break;
			case 66 :
				renderDisclaimer();
				break;
			case 67 :
				drawLinkMenu();
				break;
			case 68 :
				drawLinkStatus();
				break;
			case 69 :
				drawWaitScreen();
				break;
			case 70 :
			case 71 :
				drawCodeCheck();
				break;
			case 72 :
				updateTipsMenu();
				break;
			case 73 :
				updatePlayerSelect();
				break;
			case 74 :
				updateRoundSummary();
				break;
			case 75 :
				updateFinalResult();
				break;
			case 76 :
				updateNewRecord();
				break;
			case 77 :
				updateRecordMenu();
				break;
			case 78 :
			case 79 :
				updateRecordTable();
				break;
			case 80 :
				updatePauseMenu();
				break;
			case 81 :
				drawGallery();
				break;
			case 82 :
				updateTitle();
				break;
			case 83 :
				updateTeamEditor();
				break;
			case 84 :
				updateMemberList();
				break;
			case 85 :
				updateStatEditor();
				break;
			case 86 :
				updateNameInput();
				break;
			case 87 :
				updateOpponentList();
				break;
			case 88 :
				drawInfoScreen();
				break;
			case 89 :
				updateScenarioList();
				break;
			case 90 :
				updateScenarioScreen();
				break;
			default :
				break;
		}
		selectSlot(false);
		// Each frame queues the next one, so the loop runs on the display's event thread.
		GameMidlet.display.callSerially(this);
	}

   public final void hideNotify() {
      SoundManager.pause();
      if(currentState == 63) {
         GameState.paused = true;
         Device.closeNetwork();
         linkOpen = false;
      }

   }

   public final void showNotify() {
      if(!landscape) {
         SoundManager.resume();
         keyState = 0;
         this.repaint();
         this.serviceRepaints();
      }
   }

   // Exchanges state with the peer: kind 0 sends own stats, 1 a level setting, any other the level setup
   private static final void exchangeState(int kind) {
      byte[] out;
      byte[] in;
      if(kind == 0) {
         out = new byte[6];
         out[4] = (byte)pickedGroups[playerIndex];
         out[5] = (byte)pickedTeams[playerIndex];
         in = out;
      } else if(kind == 1) {
         out = new byte[5];
         out[4] = (byte)settings[10];
         in = out;
      } else if(Device.getStatus() == 8) {
         out = new byte[4];
         in = new byte[10];
      } else {
         out = new byte[10];
         out[4] = (byte)kitChoices[0];
         out[5] = (byte)kitChoices[1];
         out[6] = (byte)settings[0];
         out[7] = (byte)settings[12];
         out[8] = (byte)settings[14];
         out[9] = (byte)settings[16];
         in = new byte[4];
      }

      // Every packet starts with the 32-bit seed, lowest byte first; the peer's four bytes are
      // rebuilt the same way and folded into our own seed.
      out[0] = (byte)frameCounter;
      out[1] = (byte)(frameCounter >> 8);
      out[2] = (byte)(frameCounter >> 16);
      out[3] = (byte)(frameCounter >> 24);
      // send and receive return true on failure
      if(!Device.send(out) && !Device.receive(in)) {
         MathUtil.mix(frameCounter = MathUtil.addChecksum(frameCounter, in[0] & 255 | (in[1] & 255) << 8 | (in[2] & 255) << 16 | (in[3] & 255) << 24));
         if(kind == 0) {
            // Bytes are signed, so masking restores 0..255; a value of 200 travels as -56 and
            // reads back 200.
            pickedGroups[opponentSide] = in[4] & 255;
            pickedTeams[opponentSide] = in[5] & 255;
            loadEntry(playerIndex, pickedTeams[playerIndex]);
            loadGroup(pickedGroups[opponentSide]);
            loadEntry(opponentSide, pickedTeams[opponentSide]);
            groupTeams = null;
            return;
         }
         if(kind == 1) {
            // A peer value of 0 sets the flag; anything else clears it.
            GameState.autoControl[remoteSide] = in[4] == 0;
            clearFlags(0);
            clearFlags(1);
            return;
         }
         if(Device.getStatus() == 8) {
            kitChoices[0] = in[4] & 255;
            kitChoices[1] = in[5] & 255;
            settings[0] = in[6] & 255;
            settings[12] = in[7] & 255;
            settings[14] = in[8] & 255;
            settings[16] = in[9] & 255;
         }
         return;
      }
      Device.closeNetwork();
      linkOpen = false;
   }

   private static final void drawSpinner() {
      int shade = frameCounter;
      int angle = shade;

      for(int dot = 0; dot < 8; ++dot) {
         // Shade runs 1..8 and scales each channel by shade/8; shade 4 turns blue 255 into 127.
         shade = (shade & 7) + 1;
         angle += 32;
         int red = shade * spinnerColor[0] >> 3;
         int green = shade * spinnerColor[1] >> 3;
         int blue = shade * spinnerColor[2] >> 3;
         int x = 118 + (20 * MathUtil.cosAt(angle) >> 8);
         int y = 158 + (20 * MathUtil.sinAt(angle) >> 8);
         g.setColor(red, green, blue);
         g.fillRect(x, y, 4, 4);
      }

   }

   public static final void receivePeerKeys() {
      if(!linkOpen) {
         flags[0 + remoteSide] = 0;
      } else if(Device.receive(linkKeyPacket)) {
         flags[0 + remoteSide] = 0;
         Device.closeNetwork();
         linkOpen = false;
      } else {
         // Three bytes, lowest first, form a 24-bit value; 0x10, 0x20, 0x30 gives 0x302010.
         flags[0 + remoteSide] = linkKeyPacket[0] & 255 | (linkKeyPacket[1] & 255) << 8 | (linkKeyPacket[2] & 255) << 16;
      }

      updateFlags(remoteSide);
   }

   private static final void selectSlot(boolean own) {
      if(own) {
         shiftFlags(remoteSide);
         return;
      }
      shiftFlags(localSide);
   }
}
