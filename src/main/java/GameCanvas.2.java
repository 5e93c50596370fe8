import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private static byte[] permutations = {1, 2, 3, 0, 0, 1, 2, 3, 2, 0, 1, 3, 0, 2, 3, 1, 2, 1, 0, 3, 1, 0, 3, 2};
    private static final int[] accentColor = {156, 0, 16};
    public static final int[] sharedValues;
    private static int boxTop = 166 + ((GameCanvas) null).boxWidth + 12;
    private static final String[] nameList = {"Ace", "Max", "Leo", "Sam", "Tom"};
    private static int[] frameIndices = {189, 189, 196, 196, 194, 193, 184, 184, 186, 185, 190, 190, 181, 181, 199, 182, 182,
            320, 195, 320, 181, 181, 198, 182, 197, 320, 188, 320, 200, 200, 187, 183, 183, 183, 192, 191};
    private static int[] itemIndices = {2, 25, 26, 27, 28, 6, 114, 14, 18, 19, 50, 51, 93, 57, 115, 97, 91, 95, 94};
    // pairs of (current value, number of values)
    public static final int[] options = {1, 3, 0, 3, 0, 6, 0, 2, 1, 2, 0, 2, 0, 3, 1, 2, 0, 5, 0, 2, 1, 2, 1, 12, 0, 16, 0,
            16, 0, 16, 0, 16, 0, 16, 0, 16};
    private static final int[] imageIds = {104, 103, 98, 99, 100, 101, 447, 448, 268, 263, 264, 265, 266, 267, 380, 378};
    private static final int[] highlightColor = {0, 96, 255};
    public static final int[] keyStates = new int[20];
    private static MIDlet midlet;
    public static Graphics graphics;
    public static boolean extraImageEnabled;
    public static Image markerImage;
    private static Image extraImage;
    private static Image backgroundImage;
    private static Image panelImage;
    private static Image[] imageSet;
    private static Image menuIconImage;
    private static Image cornerPanelImage;
    private static Image sidePanelImage;
    private static Image menuImage;
    private static Image mainImage;
    public static Image[] badgeImages = new Image[2];
    private static Image smallPanelImage;
    private static Image logoImage;
    private static Image titleImage;
    private static Image widePanelImage;
    private static InputStream resourceStream;
    public static byte[] dataBuffer;
    public static byte[] secondBuffer;
    private static RecordStore recordStore;
    private static int unlockFlags;
    public static byte statusByte;
    private static int cupRecordSize;
    private static int leagueRecordSize;
    private static int scRecordSize;
    private static int uefaRecordSize;
    private static int[] groupOffsets;
    public static int backgroundStyle = -1;
    private static String pendingText;
    private static boolean refreshPending;
    private static String[] shortTexts;
    private static String[] longTexts;
    private static int fixtureIndex;
    private static int lastIndex;
    private static int[] fixtures;
    private static int[] statusEntries;
    private static int itemCount;
    private static short[] menuItems;
    private static byte[] itemHighlights;
    private static String[] itemLabels;
    private static int cursor;
    public static short gameMode;
    public static short nextMode;
    private static int page;
    private static String[] teamNames;
    private static int[] teamData;
    private static int teamCount;
    public static int userTeam;
    private static int userOffset;
    public static int opponentTeam;
    private static int[] teamIds = new int[2];
    private static int[] kitIds = new int[2];
    public static int[][] teams = new int[2][];
    private static String[] teamTitles = new String[4];
    private static int scrollTop;
    private static int scrollBottom;
    public static byte[] rosterData;
    public static byte[] tacticData;
    public static byte[] formationData;
    private static int[][] teamPalettes = new int[2][];
    private static int menuState;
    public static int hintId;
    public static Unit[] slots;
    private static int[] customPlayerData;
    private static String[] customPlayerNames;

    /**
     * Builds 16 slots per team: team 0 in 0-15, and team 1 in 16-31 when bothTeams is set. It also
     * sets bit 0x1000 in each loaded team's teams[x][2].
     */
    private static final void createSlots(boolean bothTeams, boolean randomForm) {
        userOffset = 16 * userTeam;
        teams[0][2] |= 0x1000;
        if (bothTeams) {
            teams[1][2] |= 0x1000;
        }
        openResource("/o");
        readData(0, 23252);
        decodeData();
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
                base = teams[0][0] + 116;
            } else if (n == 16) {
                pos = 0;
                base = teams[1][0] + 116;
            }
            offsets[n] = (dataBuffer[base + pos++] & 0xff) << 8 | dataBuffer[base + pos++] & 0xff;
        }
        closeResource();
        slots = new Unit[count];
        int lowFormLeft = 0;
        int highFormLeft = 0;
        int side = 0;
        int sideBase = 0;
        openResource("/p");
        readData(0, 32671);
        decodeData();
        for (int n = 0; n < count; n++) {
            // Each team gets its own form budget, with low plus high always equal to 8. Rolls that
            // miss the budget give form 1.
            if (randomForm && (n == 0 || n == 16)) {
                lowFormLeft = 3 + Rand.next(0, 3);
                highFormLeft = 8 - lowFormLeft;
            }
            if (n == 16) {
                side = 1;
                sideBase = 11;
            }
            slots[n] = new Unit(n & 0xf);
            Unit unit = slots[n];
            int p = offsets[n];
            unit.side = side;
            unit.index = n;
            unit.baseOffset = sideBase;
            int packed;
            // Custom data replaces only the packed attributes. p still skips those 3 bytes, so
            // position, shirt and name are read from the same record.
            if (gameMode == 8192 && n >= userOffset && n < userOffset + 16) {
                packed = customPlayerData[n - userOffset];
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
                if (gameMode == 8192 && n >= userOffset && n < userOffset + 16 && customPlayerNames[n - userOffset] != null) {
                    unit.name = customPlayerNames[n - userOffset];
                } else {
                    unit.name = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(dataBuffer, p, length)));
                }
            } catch (Throwable e) {}
            if (randomForm) {
                int roll = Rand.next(0, 3);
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
        closeResource();
    }

    /**
     * Random form applies only when none of the mode bits 0x1c0 are set. Mode 64 skips statuses
     * and substitutions.
     */
    private static final void setupMatch() {
        Unit.sharedBytes = new byte[44];
        createSlots(true, (gameMode & 0x1c0) == 0);
        if (gameMode != 64) {
            if (statusEntries != null) {
                int fixture = fixtures[fixtureIndex * 3];
                int length = statusEntries.length;
                while (length-- > 0) {
                    int entry;
                    byte status;
                    // Entry layout: bits 0-3 unit id, bits 4-19 fixture, bits 20-22 status. For
                    // example, (3 << 20) | (5 << 4) | 2 = 0x300052 gives fixture 5, status 3, unit
                    // 2. Only the user's 16 slots are searched.
                    if (((entry = statusEntries[length]) & 0xffff0) >> 4 == fixture && (status = (byte) ((entry & 0x700000) >> 20)) != 0) {
                        int id = entry & 0xf;
                        int n = 16;
                        while (n-- > 0) {
                            Unit unit = slots[userOffset + n];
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
            int formation = formationOf(teams[userTeam][2]);
            int replaced = 0;
            // Each formation owns a 32-byte row in formationData. Outfield starter s reads its
            // position from byte s*3-1 of that row, and the keeper uses mask 1.
            int tableBase = formation << 5;
            // replace unavailable starters with a fitting bench player
            for (int starter = 0; starter < 11; starter++) {
                if (slots[userOffset + starter].unavailable) {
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
                                mask = 1 << formationData[tableBase + starter * 3 - 1];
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
                            if (!(sub = slots[userOffset + bench]).unavailable && (sub.positionMask & mask) != 0) {
                                swapSlots(userOffset + starter, userOffset + bench);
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
        readSecond(teams[1][0] + 67, 45);
        decodeData();
        int kit = teams[1][3] >> 20 & 3;
        openResource("/q");
        readData(Scene.kitRanges[kit][0], Scene.kitRanges[kit][1]);
        System.arraycopy(secondBuffer, 0, dataBuffer, 44, 45);
        Image image = bufferImage(89);
        closeResource();
        return image;
    }

    public static final Image readImage(int offset, int length) {
        readData(offset, length);
        // The image is built from the whole dataBuffer, not from length.
        return Image.createImage(dataBuffer, 0, dataBuffer.length);
    }

    public static final Image copyImage(int target, int source, int length) {
        // The first target bytes of dataBuffer stay in place as a prefix of the image data.
        System.arraycopy(secondBuffer, source, dataBuffer, target, length);
        return bufferImage(target + length);
    }

    /**
     * Each store has its own buffer size. On an exception the buffer is returned as far as it was
     * filled.
     */
    private static final byte[] loadRecord(String storeName) {
        byte[] bs;
        if (storeName.equals("fkcp")) {
            bs = new byte[9];
        } else if (storeName.equals("fgc")) {
            bs = new byte[25];
        } else if (storeName.equals("fkc")) {
            bs = new byte[25];
        } else if (storeName.equals("cnf")) {
            bs = new byte[21];
        } else if (storeName.equals("cup")) {
            bs = new byte[cupRecordSize];
        } else if (storeName.equals("sc")) {
            bs = new byte[scRecordSize];
        } else if (storeName.equals("lg")) {
            bs = new byte[leagueRecordSize];
        } else if (storeName.equals("uefa")) {
            bs = new byte[uefaRecordSize];
        } else {
            bs = new byte[262];
        }
        try {
            if ((recordStore = RecordStore.openRecordStore(storeName, true)).getNumRecords() > 0) {
                recordStore.getRecord(1, bs, 0);
            } else if (storeName.equals("fgc")) {
                bs = defaultKeys(true);
                saveRecord("fgc", bs, 25);
            } else if (storeName.equals("fkc")) {
                bs = defaultKeys(false);
                saveRecord("fkc", bs, 25);
            } else {
                bs = defaultConfig();
                saveRecord("cnf", bs, 21);
            }
            recordStore.closeRecordStore();
        } catch (Throwable e) {}
        return bs;
    }

    /**
     * Always uses record 1, replacing it if present and adding it otherwise. Only the first length
     * bytes are written, and errors are ignored.
     */
    private static final void saveRecord(String storeName, byte[] bs, int length) {
        try {
            if ((recordStore = RecordStore.openRecordStore(storeName, true)).getNumRecords() > 0) {
                recordStore.setRecord(1, bs, 0, length);
            } else {
                recordStore.addRecord(bs, 0, length);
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
        teams[team] = new int[5];
        teams[team][0] = offset;
        teams[team][1] = dataBuffer[offset] & 0xff;
        teams[team][2] = (dataBuffer[offset + 112] & 0xff) << 6;
        teams[team][3] = (dataBuffer[offset + 113] & 0xff) << 16 | (dataBuffer[offset + 113 + 1] & 0xff) << 8 | dataBuffer[offset + 113 + 2] & 0xff;
        teams[team][4] = dataBuffer[offset + 148] & 0xff;
        try {
            offset += 149;
            int firstLength = ((dataBuffer[offset] & 0xff) << 8 | dataBuffer[offset + 1] & 0xff) + 2;
            teamTitles[team << 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(dataBuffer, offset, firstLength)));
            int second = offset + firstLength;
            int secondLength = ((dataBuffer[second] & 0xff) << 8 | dataBuffer[second + 1] & 0xff) + 2;
            teamTitles[(team << 1) + 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(dataBuffer, second, secondLength)));
            return;
        } catch (Throwable e) {
            return;
        }
    }

    private static final void loadGroup(int group) {
        openResource("/m");
        readData(1514, 919);
        decodeData();
        // The group list is a count byte followed by 2-byte offsets. Team records are read into
        // secondBuffer so this list stays in dataBuffer.
        String[] ss = new String[(teamCount = dataBuffer[groupOffsets[group]] & 0xff) << 1];
        int[] is = new int[teamCount * 5];
        int pos = groupOffsets[group] + 1;
        int out = 0;
        int nameIndex = 0;
        openResource("/o");
        readSecond(0, 23252);
        decodeData();
        for (int n = 0; n < teamCount; n++) {
            int offset = (dataBuffer[pos++] & 0xff) << 8 | dataBuffer[pos++] & 0xff;
            is[out++] = offset;
            is[out++] = secondBuffer[offset] & 0xff;
            // Same five-field layout as readTeam. A failed string leaves that name null.
            is[out++] = (secondBuffer[offset + 112] & 0xff) << 6;
            is[out++] = (secondBuffer[offset + 113] & 0xff) << 16 | (secondBuffer[offset + 113 + 1] & 0xff) << 8 | secondBuffer[offset + 113 + 2] & 0xff;
            is[out++] = secondBuffer[offset + 148] & 0xff;
            try {
                offset += 149;
                int firstLength = ((secondBuffer[offset] & 0xff) << 8 | secondBuffer[offset + 1] & 0xff) + 2;
                ss[nameIndex << 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(secondBuffer, offset, firstLength)));
                int second = offset + firstLength;
                int secondLength = ((secondBuffer[second] & 0xff) << 8 | secondBuffer[second + 1] & 0xff) + 2;
                ss[(nameIndex << 1) + 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(secondBuffer, second, secondLength)));
            } catch (Throwable e) {}
            nameIndex++;
        }
        closeResource();
        teamNames = ss;
        teamData = is;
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
        shortTexts = loadStrings('x', 18);
        longTexts = loadStrings('y', 62);
        openResource("/m");
        readData(0, 1514);
        decodeData();
        int pos = 0;
        groupOffsets = new int[11];
        // The first 22 bytes hold 11 group offsets, and menu image data fills the rest (22 + 1492
        // = 1514).
        for (int n = 0; n < 11; n++) {
            groupOffsets[n] = (dataBuffer[pos++] & 0xff) << 8 | dataBuffer[pos++] & 0xff;
        }
        menuImage = Image.createImage(dataBuffer, 22, 1492);
        closeResource();
        openResource("/n");
        mainImage = readImage(0, 21117);
        closeResource();
        openResource("/k");
        menuIconImage = readImage(3617, 224);
        if (extraImageEnabled) {
            extraImage = readImage(3841, 89);
        }
        markerImage = readImage(3930, 72);
        logoImage = readImage(4002, 568);
        titleImage = readImage(22502, 1960);
        closeResource();
    }

    private static final void loadPanelImages(boolean all) {
        if (all) {
            freeMemory();
        }
        openResource("/l");
        panelImage = readImage(0, 116);
        if (all) {
            smallPanelImage = readImage(116, 156);
            widePanelImage = readImage(272, 204);
            sidePanelImage = readImage(476, 224);
            cornerPanelImage = readImage(700, 206);
        }
        closeResource();
    }

    private static final void prepareScene(boolean withPanels) {
        Scene.prepare();
        loadPanelImages(withPanels);
        if (withPanels) {
            teamPalettes[0] = buildPalette(0);
            teamPalettes[1] = buildPalette(1);
        }
    }

    private static void loadBackground() {
        // Loads only when nothing is cached and Scene.state is -1. Styles 4 and 5 have their own
        // images, and any other style uses the default.
        if (backgroundImage == null && Scene.state == -1) {
            openResource("/j");
            if (backgroundStyle == 4) {
                backgroundImage = readImage(15686, 10554);
            } else if (backgroundStyle == 5) {
                backgroundImage = readImage(26240, 5323);
            } else {
                backgroundImage = readImage(1585, 14101);
            }
            closeResource();
        }
    }

    private static final void releasePanels() {
        smallPanelImage = null;
        widePanelImage = null;
        sidePanelImage = null;
        cornerPanelImage = null;
        teamPalettes[0] = null;
        teamPalettes[1] = null;
    }

    private static final void releaseMatchData() {
        formationData = null;
        tacticData = null;
        rosterData = null;
        releasePanels();
        Scene.release(true);
    }

    public static final void resetMenu(boolean withPanels) {
        Scene.reset();
        slots = null;
        loadMenuAssets();
        if (withPanels) {
            loadPanelImages(true);
        }
    }

    private static final void clearTeams() {
        slots = null;
        teamIds[0] = -1;
        teamIds[1] = -1;
        teams[0] = null;
        teams[1] = null;
        teamPalettes[0] = null;
        teamPalettes[1] = null;
        badgeImages = null;
    }

    private static final void resetSession() {
        options[16] = 0;
        options[12] = 0;
        options[14] = 1;
        if (gameMode == 8192 && (unlockFlags & 1) == 0 && options[2] == 3) {
            options[2] = 1;
        }
        // Clearing the image lets loadBackground reload it, since it skips when an image is
        // already cached.
        if (gameMode == 4096) {
            backgroundImage = null;
        }
        userTeam = 0;
        opponentTeam = 1;
        nextMode = -1;
        gameMode = 0;
        // Reset before loadBackground so the default image is chosen.
        backgroundStyle = -1;
        loadBackground();
        teamData = null;
        teamNames = null;
        customPlayerData = null;
        customPlayerNames = null;
        pendingText = null;
        teamIds[0] = -1;
        teamIds[1] = -1;
        kitIds[0] = -1;
        kitIds[1] = -1;
        badgeImages = null;
        imageSet = null;
        slots = null;
        teams[0] = null;
        teams[1] = null;
        restartMenu();
    }

    /**
     * Flags come from the item's third itemTable entry. Bits 0-1 give the type (1 cycles an
     * option), bit 1 opens the menu, bits 2-3 give the action, bits 4-10 an index and bits 11-14 a
     * parameter. Bit 15 marks a disabled item.
     */
    private static final void handleMenuInput(boolean updateHint) {
        if (menuState == 1) {
            showMenu(-1);
            return;
        }
        if (cursor >= itemCount) {
            return;
        }
        short item = itemTable[menuItems[cursor] * 3 + 2];
        if (menuState == 0) {
            if ((item & 2) != 0) {
                if (67 == menuItems[cursor]) {
                    Scene.start();
                }
                menuState = 1;
                showMenu(-1);
            } else {
                showMenu(item >> 4 & 0x7f);
            }
            // Action 4 stores the cursor as an option value. Action 8 sets one mode bit, so
            // parameter 13 gives 8192. Action 12 picks the background style.
            switch (item & 0xc) {
                case 4:
                    options[item >> 11 & 0xf] = cursor;
                    break;
                case 8:
                    gameMode = (short) (1 << (item >> 11 & 0xf));
                    break;
                case 12:
                    backgroundStyle = item >> 11 & 0xf;
                    break;
                default:
                    break;
            }
        } else if ((keyStates[8] & 0x8203) != 0) {
            // move the cursor, skipping disabled items
            do {
                if ((keyStates[8] & 0x8002) != 0) {
                    cursor = (cursor + 1) % itemCount;
                } else if (--cursor < 0) {
                    cursor = itemCount - 1;
                }
            } while ((itemTable[menuItems[cursor] * 3 + 2] & 0x8000) != 0);
            // Rows show in a 12-row window. With the cursor at 15 and scrollBottom at 12,
            // scrollTop becomes 4 and scrollBottom 16.
            if (itemCount > 12) {
                if (cursor < scrollTop) {
                    scrollTop = cursor;
                } else if (cursor >= scrollBottom) {
                    scrollTop = cursor - 12 + 1;
                }
                scrollBottom = scrollTop + 12;
            }
            Sound.play(1, false);
        } else if ((item & 3) == 1 && (keyStates[8] & 0x280c) != 0) {
            // options[option] holds the current value and options[option + 1] the count. Value 2
            // of 3 moves forward to 0.
            int option = item >> 4 & 0x7f;
            int value = options[option];
            int valueCount = options[option + 1];
            if ((keyStates[8] & 0x2008) != 0) {
                value = (value + 1) % valueCount;
            } else if (--value < 0) {
                value = valueCount - 1;
            }
            options[option] = value;
            if (option == 6) {
                if (value == 1) {
                    Sound.play(0, false);
                } else {
                    Sound.stop();
                }
            }
        }
        // Hint 317 shows for every item that is not an option, and -1 clears the hint.
        if (updateHint) {
            if ((itemTable[menuItems[cursor] * 3 + 2] & 3) != 1) {
                hintId = 317;
                return;
            }
            hintId = -1;
        }
    }

    /**
     * Returns true whenever a page key is pressed, even when pageCount is 1.
     */
    private static final boolean changePage(int pageCount) {
        if ((keyStates[8] & 0x280c) != 0) {
            if ((keyStates[8] & 0x2008) != 0) {
                if (++page == pageCount) {
                    page = 0;
                }
            } else if (--page < 0) {
                page = pageCount - 1;
            }
            return true;
        }
        return false;
    }

    /**
     * Rows after lastIndex get item 110. A label is read for all perPage rows, so teamNames needs
     * first + perPage entries.
     */
    private static final void fillPage(int perPage, int itemId) {
        int first = page * perPage;
        int selected = lastIndex - first;
        cursor = 0;
        for (int n = 0; n < perPage; n++) {
            itemHighlights[n] = 0;
            if (n > selected) {
                menuItems[n] = 110;
            } else {
                if (n == selected) {
                    cursor = n;
                    itemHighlights[cursor] = 20;
                }
                menuItems[n] = (short) itemId;
            }
            itemLabels[n] = teamNames[first + n];
        }
        // A cursor equal to itemCount selects no row, and handleMenuInput then returns early.
        if (selected < 0) {
            cursor = itemCount;
        } else if (selected >= perPage) {
            cursor = 0;
            itemHighlights[cursor] = 20;
        }
        if (perPage > 12) {
            if (cursor >= 12 && cursor < itemCount) {
                scrollTop = cursor - 12 + 1;
            } else {
                scrollTop = 0;
            }
            scrollBottom = scrollTop + 12;
        }
        hintId = -1;
    }
}
