import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Main canvas of the game: splash, loading, menus and licence screens.
public final class GameCanvas extends Canvas implements Runnable {

    // every ordering of four items, four entries per ordering
    private static byte[] permutations = {1, 2, 3, 0, 0, 1, 2, 3, 2, 0, 1, 3, 0, 2, 3, 1, 2, 1, 0, 3, 1, 0, 3, 2};
    // target colour of the splash box fade
    private static final int[] dimensions = new int[]{156, 0, 16};
    public static final int[] barColors = new int[]{13421772, 15658734, 15658734, 7829367, 7829367, 11184810};
    private static int colorCount = barColors.length;
    /**
     * One border row above and one below the six bar colour rows: 1 + 6 + 1 = 8, passed as the
     * panel height for the loading bar.
     */
    private static int boxWidth = 1 + colorCount + 1;
    /**
     * Text under the loading bar goes at 166 + 8 + 12 = 186.
     */
    private static int baseOffset = 166 + boxWidth + 12;
    private static final int[] itemTable = new int[]{219, 1, 220, 1, 221, 1, 222, 1, 223, 1, 224, 1, 225, 1, 226, 1, 227, 1, 228, 2, 230, 1, 231, 2, 233, 2, 235, 1};
    private static int[] keyCodes = new int[]{2, 25, 26, 27, 28, 6, 114, 14, 18, 19,

            50, 51, 93, 57, 115, 97, 91, 95, 94};
    public static final int[] settings = new int[]{1, 3, 0, 3, 0, 6, 0, 2, 1, 2, 0, 2, 0, 3, 1, 2, 0, 5, 0, 2, 1, 2, 1, 12, 0, 16, 0, 16, 0, 16, 0, 16, 0, 16, 0, 16};
    private static final int[] fadeLevels = new int[]{0, 96, 255};
    public static final int[] flags = new int[20];
    private static MIDlet midlet;
    public static Graphics graphics;
    public static boolean repaintPending;
    private static String currentTitle;
    private static byte mode;
    private static boolean demoMode;
    private static String secondaryUrl;
    private static Image backgroundImage;
    private static Image backdropImage;
    private static Image backgroundImage2;
    private static Image mapImage;
    private static Image backdropImage2;
    private static Image barImage;
    private static Image fontImage;
    private static Image iconImage;
    private static Image buttonImage;
    private static Image panelImage;
    private static Image cursorImage;
    private static Image frameImage;
    private static Image bannerImage2;
    private static Image iconImage2;
    private static Image[] digitImages;
    private static Image arrowImage3;
    private static Image pieceImageAlt;
    private static Image bannerImage3;
    private static Image arrowImage4;
    private static Image cursorImage2;
    private static Image barImage2;
    public static Image bgImage;
    private static Image barImage3;
    private static Image backgroundImage3;
    private static Image arrowImage;
    private static Image backImage;
    private static Image arrowImage2;
    private static Image badgeImage;
    public static byte[] dataBuffer;
    public static byte[] codeBuffer;
    private static byte phase;
    private static short pendingKey;
    public static byte difficulty;
    private static String hintText;
    private static int[] headerOffsets;
    public static int audioMode = -1;
    public static String[] labels;
    private static String[] itemNames;
    private static String[] defaultLabels;
    public static FontSet enemyStats;
    private static FontSet fontTable;
    public static final byte[] hiddenBuffer = new byte[256];
    private static byte[] glyphHeights = new byte[256];
    private static int selected;
    private static int cursorPos;
    private static int levelCount;
    private static int cursorRow;
    private static int cursorCol;
    private static int cursorX;
    private static int slotCount;
    private static short[] cellData;
    private static int loadStep;
    private static int columns;
    private static int pageCount;
    public static String statusText;
    private static int itemCount;
    private static short[] cellCodes;
    private static String[] cellNames;
    private static int listTop;
    private static int focusIndex;
    private static int lastStage;
    private static long elapsedTime;
    private static int nextState = -1;
    private static int cursorSlot = -1;
    private static int lastKey;
    private static String messageText;
    public static short screenMode;
    public static short prevKey;
    private static int animFrame;
    private static String[] itemNames2;
    private static int[] cardData2;
    public static int playerIndex;
    public static int activeSlot;
    private static int[] pickedTiles = new int[2];
    public static int[][] slotData = new int[2][];
    private static int[] pickerIndex = new int[2];
    private static int inputAction;
    private static int titleY;
    private static int footerY;
    private static int fadeStep;
    private static long deadlineMillis;
    private static int extraHeight;
    public static int nextScreen;
    public static int nextScreen2;
    public static Unit[] slots;
    public static int animCounter;
    private static long lastFrameTime;
    public static boolean pendingSave;

    private static final void drawFadeIn() {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, 240, 320);

        // fadeStep grows by one each frame. Steps 1 to 7 fade, step 8 onward shows the final
        // image, and resources load only on the frame where it equals 9.
        if (++fadeStep < 8) {
            // Fades linearly from white toward dimensions over eight steps. For red at step 4: 255
            // - ((255 - 156) * 4 >> 3) = 255 - 49 = 206. The target colour itself is never drawn,
            // because step 8 shows the final image instead.
            int fadeR = 255 - ((255 - dimensions[0]) * fadeStep >> 3);
            int fadeG = 255 - ((255 - dimensions[1]) * fadeStep >> 3);
            int fadeB = 255 - ((255 - dimensions[2]) * fadeStep >> 3);

            graphics.setColor(fadeR, fadeG, fadeB);
            graphics.fillRect(45, 143, 162, 34);
            graphics.drawImage(backdropImage, 45, 143, 20);
        } else {
            graphics.drawImage(backgroundImage2, 45, 143, 20);

            if (fadeStep == 9) {
                openResource("/0");
                // Each read starts where the previous one ended: 5581 + 58 = 5639, 5639 + 232 =
                // 5871, and so on up to 9133 + 180 = 9313.
                readInto(hiddenBuffer, 5581, 58);

                enemyStats = new FontSet(1, GameState.readBytes(5639, 232), null);

                Image enemyImage = GameState.readImage(5871, 1317);
                enemyStats.images[0] = enemyImage;

                FontSet enemyStatsRef = enemyStats;

                byte[] enemyData = GameState.readBytes(7188, 220);
                enemyStatsRef.data[0] = enemyData;

                enemyStats.prepare(0);
                readInto(glyphHeights, 7408, 45);

                fontTable = new FontSet(1, GameState.readBytes(7453, 180), null);

                Image fontImage2 = GameState.readImage(7633, 1500);
                fontTable.images[0] = fontImage2;

                FontSet fontRef = fontTable;

                byte[] fontData = GameState.readBytes(9133, 180);
                fontRef.data[0] = fontData;

                fontTable.prepare(0);
                Progress.load();

                mapImage = readImage(30086, 38987);
                closeResource();

                // This depends on enemyStats having been prepared above. A glyph height of 20
                // gives titleY 24 and footerY 18.
                titleY = 14 + (enemyStats.getHeight(0, 0) >> 1);
                footerY = 8 + (enemyStats.getHeight(0, 0) >> 1);

                openResource("/j");

                // These reads are also back to back: 0 + 109 = 109, 109 + 174 = 283, up to 1396 +
                // 189 = 1585.
                arrowImage3 = readImage(0, 109);
                pieceImageAlt = readImage(109, 174);
                badgeImage = readImage(283, 163);
                frameImage = readImage(446, 124);
                bannerImage2 = readImage(570, 145);
                iconImage = readImage(715, 106);
                buttonImage = readImage(821, 121);
                panelImage = readImage(942, 102);
                cursorImage = readImage(1044, 120);
                barImage = readImage(1164, 101);
                fontImage = readImage(1265, 131);
                GameState.menuIcon = readImage(1396, 189);

                closeResource();
            }

            // Both conditions must hold, so the labels and images loaded on step 9 exist before
            // any menu is shown, even if the deadline has already passed.
            if (lastFrameTime >= deadlineMillis && fadeStep >= 9) {
                if (phase == 1) {
                    // The resource name is a single character; settings[4] = 0 gives '1'.
                    labels = loadStrings((char) (49 + settings[4]), 456);
                    setNextState(1);
                } else {
                    setNextState(0);
                }
            }
        }
    }

    private static final void drawMenuTitle() {
        nextScreen2 = 38 + focusIndex;

        updateMenuInput();
        moveCursor(false);
        drawBackground(0xFFFFFF, 0xBBBBBB);
        drawTitle(32 + focusIndex);
        drawList((String[]) null);
        drawSoftKeys();
    }

    private static final void drawConfirm() {
        updateMenuInput();
        moveCursor(true);
        drawBackground(0xFFFFFF, 0xBBBBBB);
        drawTitle(92);
        drawLines(labels[91], '|', 120, 190, 17, 0xFFFFFFFF);
        drawList((String[]) null);
        drawSoftKeys();
    }

    private static final void drawRetryMenu() {
        updateMenuInput();
        moveCursor(true);
        drawBackground(0xFFFFFF, 0xBBBBBB);
        drawTitle(367);
        drawList((String[]) null);
        drawSoftKeys();
    }

    private static final void drawLoadingScreen() {
        drawBackground(0x000000, 0x667788);
        graphics.drawImage(mapImage, 0, 0, 20);

        if (repaintPending) {
            drawText(labels[150], 10, 10, 20);
        }

        // Blinks the text: it is shown for 9 of every 18 frames.
        if (animCounter % 18 < 9) {
            drawText(labels[344], 120, 234, 3);
        }

        if (flags[8] != 0) {
            setNextState(5);
        }
    }

    private static final void drawUpgradePrompt() {
        updateMenuInput();

        if (currentTitle != null && inputAction == 0 && cellCodes[focusIndex] == 0) {
            try {
                // Any failure is ignored, and the state still moves to 65.
                midlet.platformRequest(currentTitle);
            } catch (Throwable t) {
                // platformRequest unavailable
            }

            setNextState(65);
        } else {
            if (demoMode && secondaryUrl != null && inputAction == 0 && cellCodes[focusIndex] == 9) {
                try {
                    midlet.platformRequest(secondaryUrl);
                } catch (Throwable t) {
                    // platformRequest unavailable
                }

                setNextState(65);
            } else {
                moveCursor(true);
            }
        }

        drawBackground(0x000000, 0x667788);
        drawHeader(281, titleY);

        drawMenuItems();
        drawList((String[]) null);
        drawSoftKeys();
    }

    private static final void initLevelSelect() {
        clearMenu();

        setCellIfFlag(25, (byte) 1, 27);
        setCellIfFlag(26, (byte) 2, 27);
        setCellIfFlag(27, (byte) 4, 27);
        setCellIfFlag(97, (byte) 32, 83);

        cellCodes = menuTables[7];
        layoutList(90);

        // hint text for the focused entry
        if (focusIndex < itemCount &&
            (cellCodes[focusIndex] == 97 ||
             cellCodes[focusIndex] == 115)) {
            if (cellCodes[focusIndex] == 97) {
                // itemTable[24] is 233 and itemTable[26] is 235, so code 97 shows labels[233] and
                // code 115 shows labels[235].
                messageText = labels[itemTable[24]];
            } else {
                messageText = labels[itemTable[26]];
            }
            // Adds ten pixels of padding around the text, which is centred at 215 + extraHeight /
            // 2.
            extraHeight = textHeight(messageText) + 10;
        } else {
            messageText = null;
        }

        nextScreen = 4;
    }

    private static final void drawHintScreen() {
        updateMenuInput();
        moveCursor(true);

        // 33283 is 0x8203, covering bits 0, 1, 9 and 15. If none of these is set, or focus is past
        // the list, the previous hint and height are kept.
        if ((flags[8] & 33283) != 0 && focusIndex < itemCount) {
            if (cellCodes[focusIndex] == 97) {
                messageText = labels[itemTable[24]];
                extraHeight = textHeight(messageText) + 10;
            } else {
                if (cellCodes[focusIndex] == 115) {
                    messageText = labels[itemTable[26]];
                    extraHeight = textHeight(messageText) + 10;
                } else {
                    messageText = null;
                }
            }
        }
        drawBackground(0x000000, 0x667788);
        drawHeader(364, titleY);

        drawMenuItems();
        drawList((String[]) null);

        if (messageText != null) {
            graphics.setColor(7829367);
            graphics.fillRect(0, 215, 240, extraHeight);
            drawDivider(215, 215 + extraHeight, (byte) 0);

            drawLines(messageText, '|', 120, 215 + (extraHeight >> 1), 3, 0xFFFFFFFF);
        }

        drawSoftKeys();
    }

    private static final void startLevel() {
        // -1 falls through to the default case. The first frame only draws the empty bar, and the
        // next frame runs step 0.
        animFrame = -1;

        // Removes only one entry when ten or more are stored.
        if (Progress.count() >= 10) {
            Progress.removeOldest();
        }

        elapsedTime = 0;
        pushState(63);

        if (screenMode == 4) {
            pushState(70);
        }

        if (1 == screenMode) {
            // With the initial settings ([2] = 0, [0] = 1), this joins labels[113] and
            // labels[114], then labels[152] and labels[287]. The '|' makes drawLines put the two
            // parts on separate lines.
            messageText = new StringBuffer().append(labels[113]).append(' ').append(labels[114 + settings[2]]).append('|').append(labels[152]).append(' ').append(labels[286 + settings[0]]).toString();
        } else {
            messageText = null;
        }

        // 0x3e13 tests bits 0, 1, 4 and 9 to 13 of screenMode. The difficulty < 3 limit applies
        // only when repaintPending is false. The old mode is saved in prevKey before screenMode
        // becomes 32.
        if (mode != 2 && (repaintPending || (screenMode & 0x3e13) != 0 && difficulty < 3)) {
            prevKey = screenMode;
            screenMode = 32;
            difficulty++;
            saveConfig();
        }

        backdropImage2 = null;
    }

    private static final void runScreenStep() {
        drawBackground(0x000000, 0x667788);

        switch (animFrame) {
            case 0:
                if (slots == null) {
                    pickerIndex[0] = 0;
                    pickerIndex[1] = 1;

                    if (pickedTiles[0] == -1) {
                        openResource("/m");
                        loadDataBuffer(1514, 919);

                        int headerIndex = MathUtil.random(0, 2) == 0
                                   ? 0
                                   : 6;
                        int header = headerOffsets[headerIndex];
                        int first = MathUtil.random(0, dataBuffer[header] & 255);

                        int firstOffset = readShort(header, first);
                        int entryCount = dataBuffer[header] & 255;

                        int second;
                        // entryCount must allow at least two distinct results from
                        // MathUtil.random, otherwise this loop never ends.
                        while ((second = MathUtil.random(0, entryCount)) == first) {
                        }

                        int secondOffset = readShort(header, second);

                        closeResource();

                        openResource("/o");
                        loadDataBuffer(0, 23252);

                        closeStream();
                        readSectionInfo(0, firstOffset);
                        readSectionInfo(1, secondOffset);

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
                            pickerIndex[1] = 0;
                        }

                        closeResource();
                        buildThumbnail(0);

                        settings[16] = MathUtil.random(0, settings[17]);

                        int roll;

                        if ((roll = MathUtil.random(0, 10)) <= 4) {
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
                    resolveCells();
                }
                break;
            case 1:
                iconImage2 = null;
                arrowImage4 = null;
                barImage2 = null;
                backgroundImage = null;
                backgroundImage3 = null;
                arrowImage = null;
                cursorImage2 = null;
                backImage = null;

                digitImages = null;
                cellCodes = null;
                cardData2 = null;
                itemNames2 = null;
                itemNames = null;
                defaultLabels = null;

                releaseImages();
                break;
            case 2:
                GameState.initTables();
                break;
            case 3:
                GameState.initLayout();
                break;
            case 4:
                GameState.initPieces(false);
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
                GameState.largeSprites[2] = GameState.readImage(1622, 5610);
                loadCodeBuffer(7232, 12);
                // The 12 bytes are split into two halves of 6, one per image. The small sprites
                // below split 6 bytes into halves of 3.
                GameState.largeSprites[1] = GameState.createImage(44, 0, 6);
                GameState.largeSprites[0] = GameState.createImage(44, 6, 6);
                GameState.largeSpriteData = GameState.readBytes(7244, 2940);
                GameState.smallSprites = new Image[3];
                GameState.smallSprites[2] = GameState.readImage(10184, 123);
                loadCodeBuffer(10307, 6);
                GameState.smallSprites[1] = GameState.createImage(44, 0, 3);
                GameState.smallSprites[0] = GameState.createImage(44, 3, 3);
                GameState.smallSpriteData = GameState.readBytes(10313, 48);
                GameState.teamSprites = new Image[3];
                GameState.teamSpriteData = new byte[3][];
                GameState.teamSprites[2] = GameState.readImage(10361, 8285);
                GameState.teamSpriteData[2] = GameState.readBytes(18646, 1124);
                break;
            case 13: {
                // Shift binds tighter than &, so this takes the 3-bit field at bit 0 or bit 4, as
                // chosen by pickerIndex. Each field value selects a 6-byte entry holding two RGB
                // colours; for example, 3 gives bytes 18 to 23 of the 48 loaded below.
                int firstColor = (slotData[0][4] >> (pickerIndex[0] << 2) & 7) * 6;
                int secondColor = (slotData[1][4] >> (pickerIndex[1] << 2) & 7) * 6;

                if (secondColor == firstColor) {
                    // Subtraction binds tighter than shift, so this reads the other field at (1 -
                    // pickerIndex) * 4. It is used when both sides would otherwise get the same
                    // colours.
                    secondColor = (slotData[1][4] >> (1 - pickerIndex[1] << 2) & 7) * 6;
                }

                loadCodeBuffer(19770, 48);
                GameState.teamColors[0] = (codeBuffer[firstColor] & 0xFF) << 16 | (codeBuffer[firstColor + 1] & 0xFF) << 8 | codeBuffer[firstColor + 2] & 0xFF;
                GameState.teamColors[1] = (codeBuffer[firstColor + 3] & 0xFF) << 16 | (codeBuffer[firstColor + 4] & 0xFF) << 8 | codeBuffer[firstColor + 5] & 0xFF;
                GameState.teamColors[2] = (codeBuffer[secondColor] & 0xFF) << 16 | (codeBuffer[secondColor + 1] & 0xFF) << 8 | codeBuffer[secondColor + 2] & 0xFF;
                GameState.teamColors[3] = (codeBuffer[secondColor + 3] & 0xFF) << 16 | (codeBuffer[secondColor + 4] & 0xFF) << 8 | codeBuffer[secondColor + 5] & 0xFF;
                closeResource();
                break;
            }
            case 14: {
                openResource("/n");
                bgImage = readImage(21117, 28043);

                GameState.initBackground();
                closeResource();

                openResource("/o");

                byte[] teamData = new byte[66];
                // Each entry is one leading byte followed by 33-byte blocks, and pickerIndex 0 or
                // 1 selects the block. For example, an entry at 500 with pickerIndex 1 gives 500 +
                // 1 + 33 = 534.
                int firstOffset = slotData[0][0] + 1 + pickerIndex[0] * 33;
                int secondOffset = slotData[1][0] + 1 + pickerIndex[1] * 33;

                // the resource is read forward, so the lower offset is read first
                if (slotData[0][0] == slotData[1][0]) {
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
                    loadCodeBuffer(slotData[0][0] + 67, 45);
                } else {
                    if (slotData[0][0] > slotData[1][0]) {
                        System.arraycopy(readBytes(secondOffset, 33), 0, teamData, 33, 33);
                        System.arraycopy(readBytes(firstOffset, 33), 0, teamData, 0, 33);
                        loadCodeBuffer(slotData[0][0] + 67, 45);
                    } else {
                        // When the first entry lies lower, its trailing 45 bytes are read before
                        // the second entry's block, so the offsets stay ascending.
                        System.arraycopy(readBytes(firstOffset, 33), 0, teamData, 0, 33);
                        loadCodeBuffer(slotData[0][0] + 67, 45);
                        System.arraycopy(readBytes(secondOffset, 33), 0, teamData, 33, 33);
                    }
                }

                closeStream();

                openResource("/q");

                // Takes the first 9 bytes of each side's 33-byte block and stores them at 0 to 8
                // and 9 to 17.
                System.arraycopy(teamData, 0, Menu.teamCodes, 0, 9);
                System.arraycopy(teamData, 33, Menu.teamCodes, 9, 9);
                // Bits 20 and 21 of slotData[0][3] give a range index from 0 to 3.
                int rangeIndex = slotData[0][3] >> 20 & 3;

                loadDataBuffer(GameState.resourceRanges[rangeIndex][0], GameState.resourceRanges[rangeIndex][1]);

                // The 45 bytes loaded from the first entry's offset + 67 are still in codeBuffer
                // here. They land in dataBuffer[44..88], so 44 + 45 = 89 bytes feed
                // createImage(89). This copy must come before codeBuffer is replaced with
                // teamData.
                System.arraycopy(codeBuffer, 0, dataBuffer, 44, 45);

                GameState.fieldImage = createImage(89);
                // From here on, codeBuffer holds the two 33-byte team blocks. The two
                // createImage(47, ...) calls read them at offsets 0 and 33.
                codeBuffer = teamData;

                // 4015 + 12038 = 16053, which is where the sprite data read below starts.
                loadDataBuffer(4015, 12038);

                GameState.teamSprites[0] = GameState.createImage(47, 0, 33);
                GameState.teamSprites[1] = GameState.createImage(47, 33, 33);
                GameState.teamSpriteData[0] = GameState.readBytes(16053, 1464);
                // Both teams share one array; it is not copied.
                GameState.teamSpriteData[1] = GameState.teamSpriteData[0];
                closeResource();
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

                closeResource();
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
                GameState.resetTurn(0);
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

        animFrame++;

        drawText(labels[279], 120, 154, 33);
        drawPanel(31, 166, 177, boxWidth);

        int barY = 167;
        // animFrame has already been incremented. After the last step the bar is 25 * 7 = 175
        // pixels, two less than the 177 passed to drawPanel.
        int barWidth = animFrame * 7;

        for (int index = 0; index < barColors.length; index++) {
            graphics.setColor(barColors[index]);
            // Each colour fills one pixel row, covering rows 167 to 172.
            graphics.fillRect(32, barY++, barWidth, 1);
        }

        if (null != messageText) {
            drawLines(messageText, '|', 120, baseOffset, 17, 0xFFFFFFFF);
        }
    }

    private static final void initPause() {
        if (screenMode > 256) {
            cellCodes = menuTables[10];
        } else {
            if (screenMode == 4) {
                cellCodes = menuTables[15];
            } else {
                cellCodes = menuTables[9];
            }

            openResource("/k");
            bannerImage3 = readImage(0, 3617);
            closeResource();
        }

        layoutList(90);

        if (Device.getStatus() == 6) {
            nextScreen = 0;
        } else {
            nextScreen = 4;
        }

        nextScreen2 = 317;
    }

    private static final void drawResultScreen() {
        updateMenuInput();

        if (inputAction == 0) {
            // 7680 is 0x1E00, which covers bits 9 to 12.
            if ((screenMode & 7680) != 0) {
                setNextState(29);
            } else {
                setNextState(41);
            }
        } else {
            moveCursor(false);
        }

        drawBackground(0x000000, 0x667788);
        drawHeader(169, titleY);

        drawMenuItems();

        if ((screenMode & 7680) == 0) {
            // The box starts 6 pixels below the items at 15 pixels per item; for example, four
            // items give listTop + 66.
            int boxTop = listTop + itemCount * 15 + 6;

            graphics.setColor(7829367);
            graphics.fillRect(0, boxTop, 240, 48);
            drawDivider(boxTop, boxTop + 48, (byte) 3);
            graphics.setClip(84, boxTop + 3, 71, 42);
            // The 71 by 42 clip shows one 42-pixel frame of the strip. settings[16] = 2 shifts the
            // image up by 84 pixels.
            graphics.drawImage(bannerImage3, 84, boxTop + 3 - settings[16] * 42, 20);
            // Restores the full 240 by 320 clip so later drawing is not cut off.
            graphics.setClip(0, 0, 240, 320);
        }

        drawList((String[]) null);
        drawSoftKeys();
    }

    private static final void drawOptions() {
        updateMenuInput();
        moveCursor(true);
        drawBackground(0x000000, 0x667788);
        drawHeader(160, titleY);
        drawList((String[]) null);
        drawSoftKeys();
    }

    private static final void checkLicense() {
        if (!pendingSave) {
            String appInfo;

            if (!repaintPending) {
                appInfo = "YOUR_APP_ID";
            } else {
                if (mode == 1) {
                    appInfo = "YOUR_APP_ID".substring(1);
                } else {
                    appInfo = "YOUR_APP_ID".substring(2);
                }
            }

            // Cell code 86 passes 0, 87 passes 1, and any other code passes 2.
            if (cellCodes[focusIndex] == 86) {
                // pendingSave is set when Device.start returns false. While it stays set, no new
                // start is made.
                pendingSave = !Device.start(appInfo, 0, false);
            } else if (cellCodes[focusIndex] == 87) {
                pendingSave = !Device.start(appInfo, 1, false);
            } else {
                pendingSave = !Device.start(appInfo, 2, false);
            }
        }

        nextScreen2 = -1;
    }

    private static final void drawLicenseStatus() {
        drawBackground(0x000000, 0x667788);
        fillBand(0, 160, 6);
        drawHeader(160, titleY);

        int env = -1;

        if (pendingSave) {
            env = Device.getStatus();
        }

        if (env == 7) {
            setNextState(69);
            return;
        }

        // Status 7 was handled above, so this branch takes 6 and anything 8 or higher. Only 8
        // starts as player 1.
        if (env >= 6) {
            if (env == 8) {
                playerIndex = 1;
                activeSlot = 0;
                setNextState(41);
            } else {
                playerIndex = 0;
                activeSlot = 1;
                setNextState(27);
            }

            startGame();
            return;
        }

        // Statuses of 0 or below, including -1, get nextScreen 4; statuses 1 to 5 get 0.
        if (env <= 0) {
            nextScreen = 4;
        } else {
            nextScreen = 0;
            drawParticles();
        }

        updateMenuInput();

        // env stays -1 unless pendingSave is set, which picks labels[7]. Statuses 1 to 5 pick
        // labels[9] to labels[13].
        drawText(labels[env + 8], 120, 160, 3);
        drawSoftKeys();

        if (inputAction == 1) {
            Device.reset();
            pendingSave = false;
            setNextState(-1);
        }
    }

    private static final void drawWaitScreen() {
        updateMenuInput();

        if (inputAction != -1) {
            // Device.confirm runs only when inputAction is not 1. Any input ends this screen.
            if (inputAction == 1 || Device.confirm(focusIndex)) {
                Device.reset();
                pendingSave = false;
                popState();
            }

            setNextState(-1);
        }

        drawBackground(0x000000, 0x667788);

        if (cellNames == null || cellNames.length == 0) {
            fillBand(0, 160, 6);
            drawText(labels[6], 120, 160, 3);
        } else {
            if (inputAction == -1) {
                moveCursor(true);
            }

            drawList(cellNames);
        }

        drawHeader(160, titleY);
        drawSoftKeys();
    }

    private static final void saveCheckCode() {
        GameState.checkPending = true;
        lastKey = animCounter;
        // record: status byte followed by the check code, low byte first
        byte[] record = new byte[5];
        record[0] = (byte) Device.getStatus();
        // For example, lastKey 0x01020304 gives bytes 04 03 02 01. drawCodeCheck joins them back
        // in the same order.
        record[1] = (byte) lastKey;
        record[2] = (byte) (lastKey >> 8);
        record[3] = (byte) (lastKey >> 16);
        record[4] = (byte) (lastKey >> 24);

        if (Device.write(record)) {
            Device.reset();
            pendingSave = false;
        }
    }

    private static final void drawCodeCheck() {
        drawBackground(0x000000, 0x667788);

        int messageIndex;
        boolean matches = false;

        if (Device.getStatus() < 6) {
            messageIndex = 305;
            nextScreen = -1;
            nextScreen2 = 317;
        } else {
            drawParticles();
            messageIndex = 309;

            if (Device.hasData()) {
                byte[] record = new byte[5];

                // A true result from Device.read resets the device and skips the comparison.
                if (Device.read(record)) {
                    Device.reset();
                    pendingSave = false;
                } else {
                    if (record[0] == Device.getStatus()) {
                        // Reverses the byte order written by saveCheckCode.
                        int storedCode = record[1] & 255 | (record[2] & 255) << 8 | (record[3] & 255) << 16 | (record[4] & 255) << 24;

                        if (lastKey == storedCode) {
                            matches = true;
                        }
                    } else {
                        // On a status mismatch, the record just read is written back.
                        if (Device.write(record)) {
                            Device.reset();
                            pendingSave = false;
                        }
                    }
                }
            }

            if (matches) {
                nextScreen = -1;
                setNextState(-1);
            } else {
                if (nextState == 70 || nextState == 7) {
                    nextScreen = 0;
                } else {
                    nextScreen = 4;
                }
            }

            nextScreen2 = -1;
        }

        updateMenuInput();
        drawLines(labels[messageIndex], '|', 120, 160, 3, 0xFFFFFFFF);

        drawSoftKeys();

        // Only a cancel while nextScreen is 4 resumes nextState. Otherwise a cancel or select
        // restarts the level and goes to state 5.
        if (inputAction == 1 && nextScreen == 4) {
            GameState.backToModeMenu = 64 == nextState;
            setNextState(nextState);
        } else {
            if (inputAction == 1 || inputAction == 0) {
                resetLevel(true);
                setNextState(5);
            }
        }
    }

    private static final void drawSettings() {
        updateMenuInput();
        moveCursor(true);
        drawBackground(0x000000, 0x667788);
        drawHeader(66, titleY);
        drawList((String[]) null);
        drawSoftKeys();
    }
}
