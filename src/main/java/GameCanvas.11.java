import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Main game canvas: menus, screens and input handling.
 */
public final class GameCanvas extends Canvas implements Runnable {
    // every ordering of four items
    private static byte[] permutations = {1, 2, 3, 0, 0, 1, 2, 3, 2, 0, 1, 3, 0, 2, 3, 1, 2, 1, 0, 3, 1, 0, 3, 2};
    private static final int[] baseOffsets = {156, 0, 16};
    private static final String[] creditNames = {"Kato", "Mira", "Olen", "Brask", "Tevi"};
    private static int[] textIds = {2, 25, 26, 27, 28, 6, 114, 14, 18, 19, 50, 51, 93, 57, 115, 97, 91, 95, 94};
    public static final int[] countPairs = {1, 3, 0, 3, 0, 6, 0, 2, 1, 2, 0, 2, 0, 3, 1, 2, 0, 5, 0, 2, 1, 2, 1, 12, 0,
            16, 0, 16, 0, 16, 0, 16, 0, 16, 0, 16};
    // title text of each of the sixteen gallery items
    private static final int[] galleryTitleIds = {104, 103, 98, 99, 100, 101, 447, 448, 268, 263, 264, 265, 266, 267,
            380, 378};
    private static final int[] colorLevels = {0, 96, 255};
    public static final int[] inputState = new int[20];
    private static MIDlet midlet;
    public static Graphics graphics;
    public static boolean extrasEnabled;
    private static String requestUrl;
    private static byte extrasType;
    public static Image logoImage;
    private static Image backgroundImage;
    private static Image titleImage;
    private static Image arrowImage;
    public static Image cursorImage;
    public static Image[] sideIcons = new Image[2];
    private static Image overlayImage;
    private static Image frameImage;
    private static Image pictureImage;
    private static Image shadowImage;
    private static InputStream resourceStream;
    private static short unlockedMask;
    private static String noticeText;
    private static int[] tickerParams;
    public static String[] texts;
    public static BitmapFont mainFont;
    private static BitmapFont altFont;
    public static final byte[] mainCharMap = new byte[256];
    private static byte[] altCharMap = new byte[256];
    private static int currentRound;
    private static int roundCount;
    private static byte stageFlags;
    private static boolean stageCleared;
    private static boolean matchWon;
    private static boolean matchCompleted;
    public static int infoPages;
    public static String statusText;
    private static short[] cellCodes;
    private static int slot;
    private static long sessionTime;
    private static int lastState = -1;
    private static String resultText;
    public static short mode;
    private static int pageIndex;
    public static int playerIndex;
    private static int squadOffset;
    public static int[][] playerConfigs = new int[2][];
    private static int scrollTop;
    private static int scrollEnd;
    private static boolean selectionLocked;
    private static int highlightColor;
    private static int selectedSlot = -1;
    public static int linkCount;
    public static byte[] formations;
    public static byte[] formationVariants;
    private static int[][] positionData = new int[2][];
    private static int pendingKey;
    private static int titleStyle;
    private static int headerStyle;
    private static int tickerDelay;
    private static int resultTextId;
    private static int noteHeight;
    public static int adTitleId;
    public static int modeTextId;
    public static int nextScreen;
    public static int returnState;
    public static Player[] players;

    private static final void setupTeamMenu() {
        // A sessionTime of 0 means no session yet, so resources load only on the first visit.
        if (sessionTime == 0L) {
            prepareSession();
            if (mode == 8192) {
                loadResource(83);
                loadResource(87);
                loadResource(43);
            } else {
                if (mode == 128) {
                    loadResource(72);
                } else {
                    loadResource(27);
                }
                loadResource(41);
                loadResource(42);
                if (mode != 128) {
                    loadResource(41);
                    loadResource(42);
                    loadResource(43);
                }
            }
        }
        if (players == null) {
            createPlayers();
        }
        setEntryValue(21, 7);
        cellCodes = menuTables[11];
        boolean enoughPlayers;
        // The modes in mask 0x1e00 require a playable side.
        if ((mode & 0x1e00) != 0) {
            // at least seven of the first eleven must be available
            int available = 0;
            // The post-decrement visits indices 10 down to 0 of this player's squad.
            int index = 11;
            while (index-- > 0) {
                if (!players[squadOffset + index].unavailable) {
                    available++;
                }
            }
            enoughPlayers = available >= 7;
        } else {
            enoughPlayers = true;
        }
        if (enoughPlayers) {
            // This writes into the shared menuTables[11], so the chosen entry persists in that
            // table across calls.
            cellCodes[0] = 21;
        } else {
            cellCodes[0] = 78;
        }
        showMenu(90);
        nextScreen = 4;
    }

    private static final void updateTeamMenu() {
        handleSoftKeys();
        // In mode 128, the back key leaves the match instead of returning to the previous screen.
        if (mode == 128 && (inputState[8] & 0x40) != 0) {
            leaveMatch();
            setNextState(-1);
            return;
        }
        handleMenuKeys(true);
        drawBackground(0, 6715272);
        drawTitleBox(285, titleStyle);
        drawPitchDecoration();
        drawList((String[]) null);
        finishFrame();
    }

    private static final void resetSquadScreen() {
        slot = 0;
        returnState = -1;
        nextScreen = 4;
        scrollTop = 0;
        // A selectedSlot of -1 means no slot is held. The two highlight colours mark idle and held
        // states.
        scrollEnd = 14;
        selectedSlot = -1;
        highlightColor = 14483473;
        selectionLocked = false;
    }

    private static final void updateSquadScreen() {
        handleSoftKeys();
        // Key bit 0x40 goes back. Bits 0x1010 pick or drop a slot, and any other input moves the
        // cursor.
        if ((inputState[8] & 0x40) != 0) {
            setNextState(-1);
        } else if ((inputState[8] & 0x1010) != 0) {
            if (selectedSlot == -1) {
                selectedSlot = slot;
                highlightColor = 8960972;
            } else {
                if (selectedSlot != slot) {
                    int target = slot + squadOffset;
                    int source = selectedSlot + squadOffset;
                    // both in the starting eleven or both on the bench: plain swap
                    if ((selectedSlot < 11) ^ (slot >= 11)) {
                        swapPlayers(source, target);
                    } else {
                        Player starter;
                        Player substitute;
                        if (selectedSlot < 11) {
                            starter = players[source];
                            substitute = players[target];
                        } else {
                            starter = players[target];
                            substitute = players[source];
                        }
                        // Each early return below leaves selectedSlot and highlightColor as they
                        // are, so the selection stays held.
                        if (substitute.linkRole == 2 || starter.unavailable || substitute.unavailable) {
                            return;
                        }
                        // With no link rules in force, even a starter and a substitute are simply
                        // swapped.
                        if (MatchState.linkRules == null) {
                            swapPlayers(source, target);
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
                selectedSlot = -1;
                highlightColor = 14483473;
            }
        } else {
            moveCursor();
        }
        drawBackground(0, 6715272);
        drawTitleBox(57, headerStyle);
        selectPalette((byte) 3);
        // Java masks an int shift count to five bits, so when no slot is held (selectedSlot is -1)
        // the second term is 1 << 31, the sign bit, and only the cursor slot's low bit marks a
        // row.
        drawSquad(playerIndex, 53, 58, 1 << slot | 1 << selectedSlot, false);
        finishFrame();
    }

    private static final void setupFormationScreen() {
        int config = playerConfigs[playerIndex][2];
        int formation;
        // In the config word, flag 0x1000 selects row 0 with its formation in bits 8 to 11.
        // Otherwise bits 2 to 5 give the formation, shown one row lower.
        if ((config & 0x1000) != 0) {
            formation = config >> 8 & 0xf;
            slot = 0;
        } else {
            formation = config >> 2 & 0xf;
            slot = formation + 1;
        }
        // The list is eleven rows of five shorts: text id or -1, formation index, variant count,
        // current variant and tab offset. Row 0 is the fixed entry with text 110 and one variant.
        // Rows 1 to 10 are formations 0 to 9.
        cellCodes = new short[55];
        cellCodes[0] = 110;
        cellCodes[1] = (short) (config >> 8 & 0xf);
        cellCodes[2] = 1;
        cellCodes[3] = (short) (config >> 6 & 3);
        cellCodes[4] = 0;
        for (int index = 0; index < 10; index++) {
            int base = (index + 1) * 5;
            cellCodes[base] = -1;
            cellCodes[base + 1] = (short) index;
            cellCodes[base + 2] = (short) formationVariants[index];
            if (slot == index + 1) {
                cellCodes[base + 3] = (short) (config & 3);
            } else {
                cellCodes[base + 3] = 0;
            }
            cellCodes[base + 4] = 0;
        }
        // This keeps the selected row inside the ten-row window. For example, slot 10 gives rows 1
        // to 10.
        scrollTop = Util.max(0, slot - 9);
        scrollEnd = scrollTop + 10;
        tickerParams = new int[7];
        tickerParams[0] = formation + 138;
        tickerParams[1] = 123;
        tickerParams[2] = 155;
        tickerParams[3] = 20;
        tickerParams[4] = textWidth(texts[tickerParams[0]]);
        tickerParams[5] = 155;
        tickerParams[6] = 127;
        tickerDelay = 45;
        returnState = -1;
        nextScreen = 4;
    }

    private static final void updateFormationScreen() {
        int current = 5 * slot;
        handleSoftKeys();
        if (pendingKey == 1) {
            setNextState(-1);
        } else if ((inputState[8] & 0x201) != 0 && slot > 0 || (inputState[8] & 0x8002) != 0 && slot < 10) {
            Sound.playEffect(1, false);
            if (slot != 0) {
                cellCodes[current + 3] = 0;
            }
            if ((inputState[8] & 0x8002) != 0) {
                slot++;
                // The window scrolls only while its end is below 11 rows. For example, moving to
                // slot 10 from window 0..10 shifts it to 1..11.
                if (scrollEnd < 11 && slot == scrollEnd) {
                    scrollEnd = ++scrollTop + 10;
                }
            } else {
                slot--;
                if (scrollTop > 0 && slot < scrollTop) {
                    scrollEnd = --scrollTop + 10;
                }
            }
            int selected = 5 * slot;
            short formation = cellCodes[selected + 1];
            // Masking with 0xfc0 keeps bits 6 to 11 and clears the 0x1000 flag, the formation in
            // bits 2 to 5 and the variant in bits 0 to 1. A new row therefore starts at variant 0,
            // matching the reset of cellCodes[current + 3] above.
            playerConfigs[playerIndex][2] &= 0xfc0;
            if (slot == 0) {
                playerConfigs[playerIndex][2] |= 0x1000;
            } else {
                playerConfigs[playerIndex][2] |= formation << 2;
            }
            positionData[playerIndex] = buildPositions(playerIndex);
            tickerParams[0] = formation + 138;
            tickerParams[2] = 155;
            tickerParams[4] = textWidth(texts[tickerParams[0]]);
            tickerDelay = 45;
        } else if ((inputState[8] & 0x280c) != 0 && cellCodes[current + 2] > 1) {
            int variant = cellCodes[current + 3];
            if ((inputState[8] & 0x804) != 0) {
                if (variant > 0) {
                    variant--;
                } else {
                    variant = cellCodes[current + 2] - 1;
                }
            } else {
                variant++;
                variant %= cellCodes[current + 2];
            }
            // Only bits 0 and 1 are replaced, so a variant fits only while the row's variant count
            // is at most 4.
            playerConfigs[playerIndex][2] = playerConfigs[playerIndex][2] & ~3 | variant;
            positionData[playerIndex] = buildPositions(playerIndex);
            cellCodes[current + 3] = (short) variant;
        } else {
            handleListKeys(0);
        }
        drawBackground(0, 6715272);
        drawTitleBox(56, headerStyle);
        drawHeader(30, 18, 35, true);
        drawTeamBadge(0, 32, -1, false, false);
        drawTeamBadge(1, 32, -1, false, false);
        graphics.setColor(7829367);
        graphics.fillRect(0, 52, 240, 59);
        drawBorder(52, 111, (byte) 0);
        drawSquad(0, 62, 81, 0, false);
        drawSquad(1, 178, 81, 0, true);
        int y = 135;
        for (int row = scrollTop; row < scrollEnd; row++) {
            int base = row * 5;
            int shift = cellCodes[base + 4];
            int style;
            // A row with no variants is drawn in the disabled style and its offset is left
            // unchanged.
            if (cellCodes[base + 2] == 0) {
                style = 2;
            } else if (row == slot) {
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
            drawTab(style, 0, y, 101, shift, false);
            String label;
            if (cellCodes[base] != -1) {
                label = texts[cellCodes[base]];
            } else {
                // formations holds three values per lineup. For example, index 2 reads bytes 6 to
                // 8 and joins them as "a-b-c".
                int lineup = cellCodes[base + 1] * 3;
                label = new StringBuffer().append(String.valueOf(formations[lineup])).append('-')
                        .append(String.valueOf(formations[lineup + 1])).append('-')
                        .append(String.valueOf(formations[lineup + 2])).toString();
            }
            if (cellCodes[base + 2] > 1) {
                int extra = 0;
                // 65 is 'A', so variant 0 shows as "A" and variant 1 as "B".
                char variantLetter = (char) (65 + cellCodes[base + 3]);
                String prefix = new StringBuffer().append(label).append(' ').toString();
                label = new StringBuffer().append(prefix).append(variantLetter).toString();
                drawSelectorArrows(row, shift + 24, shift + 85, y + 4);
            }
            drawText(label, shift + 60, y + 8, 3);
            // The offset is stored back into the row so the slide continues across frames.
            cellCodes[base + 4] = (short) shift;
            y += 15;
        }
        drawScrollBar(11, 120, 126, 286, 1);
        drawTab(1, 240, 135, 101, 6, true);
        drawText(texts[112], 174, 142, 3);
        setClipArea(122, 154, 116, 129);
        graphics.setColor(2236962);
        graphics.fillRect(122, 154, 116, 129);
        drawSoftKeys(0);
        finishFrame();
    }

    private static final void setupInfoMenu() {
        if (lastState == 62) {
            openTable(true);
        }
        cellCodes = menuTables[28];
        showMenu(90);
        nextScreen = 4;
    }

    private static final void updateInfoMenu() {
        handleSoftKeys();
        handleMenuKeys(true);
        drawBackground(0, 6715272);
        drawTitleBox(137, titleStyle);
        drawList((String[]) null);
        finishFrame();
    }

    private static final void setupFinishMenu() {
        if (pendingKey == -1) {
            openTable(true);
        }
        if (mode == 4) {
            if (extrasEnabled && extrasType != 2) {
                cellCodes = menuTables[32];
            } else {
                cellCodes = menuTables[31];
            }
        } else if (extrasEnabled && extrasType != 2) {
            cellCodes = menuTables[30];
        } else {
            cellCodes = menuTables[29];
        }
        setEntryEnabled(64, extrasEnabled && extrasType == 0);
        setEntryText(64, modeTextId);
        showMenu(90);
        nextScreen = -1;
    }

    private static final void updateFinishMenu() {
        handleSoftKeys();
        // Confirming entry 0 while a request URL is set hands the URL to the platform. Any
        // exception is ignored and the screen moves to state 65 either way.
        if (requestUrl != null && pendingKey == 0 && cellCodes[slot] == 0) {
            try {
                midlet.platformRequest(requestUrl);
            } catch (Throwable e) {}
            setNextState(65);
        } else {
            handleMenuKeys(true);
        }
        drawBackground(0, 6715272);
        drawTitleBox(adTitleId, titleStyle);
        drawFrameTop();
        drawFrameBottom();
        drawList((String[]) null);
        finishFrame();
    }

    private static final void setupMatchResult() {
        // A pendingKey of -1 marks first entry. A later pass, returning here from another screen,
        // only resets the navigation targets.
        if (pendingKey == -1) {
            // Bit 1 is clear at this point, so resultFlags & 3 equals bit 0, which is compared
            // with the player's side to pick the sound.
            if (mode != 256 && (MatchState.resultFlags & 2) == 0) {
                if ((MatchState.resultFlags & 3) == playerIndex) {
                    Sound.play(12);
                } else {
                    Sound.play(13);
                }
            }
            openTable(true);
            returnState = 317;
            nextScreen = -1;
            return;
        }
        returnState = -1;
        nextScreen = 4;
    }

    private static final void drawMatchStatistics() {
        handleSoftKeys();
        if (pendingKey == 0) {
            setNextState(52);
        } else if (pendingKey == 1) {
            setNextState(-1);
        }
        drawBackground(0, 6715272);
        drawTitleBox(282, titleStyle);
        drawFrameTop();
        drawFrameBottom();
        drawSeparator(102);
        int y = 105;
        // Statistics come in six triples of home value, away value and label text id.
        for (int index = 0; index < 18; index += 3) {
            int homeValue = MatchState.statistics[index];
            int awayValue = MatchState.statistics[index + 1];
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
                graphics.setColor(7829367);
            } else {
                graphics.setColor(13421772);
            }
            graphics.fillRect(0, y, 240, 20);
            y += 10;
            drawText(texts[MatchState.statistics[index + 2]], 120, y, 3);
            drawText(new StringBuffer().append(homeValue).append(suffix).toString(), 40, y, 3);
            drawText(new StringBuffer().append(awayValue).append(suffix).toString(), 200, y, 3);
            y += 10;
        }
        drawSeparator(y);
        finishFrame();
    }

    private static final void drawScorerList() {
        handleSoftKeys();
        if (pendingKey == 1) {
            setNextState(-1);
            return;
        }
        if ((inputState[8] & 0x201) != 0 && scrollTop > 0) {
            scrollEnd = --scrollTop + 9;
        } else if ((inputState[8] & 0x8002) != 0 && scrollEnd < MatchState.goalCounts[0] + MatchState.goalCounts[1]) {
            // The nine-row window moves down only until its end reaches the total goal count.
            scrollEnd = ++scrollTop + 9;
        }
        drawBackground(0, 6715272);
        drawTitleBox(176, titleStyle);
        drawFrameTop();
        drawFrameBottom();
        int row = scrollTop;
        // With no scorer at the window's first row, nothing is listed.
        if (MatchState.scorers[row] != null) {
            drawSeparator(105);
            int y = 108;
            while (true) {
                // Each goal takes two bytes: minute and side. The & 0xff reads the minute
                // unsigned, so values 128 to 255 reach the added-time branch. For example, 133
                // shows as "5 ' +".
                int minute = MatchState.goalEvents[row << 1] & 0xff;
                byte team = MatchState.goalEvents[(row << 1) + 1];
                graphics.setColor(13421772);
                graphics.fillRect(0, y, 180, 18);
                graphics.setColor(7829367);
                graphics.fillRect(180, y, 60, 18);
                graphics.drawImage(sideIcons[team], 22, y + 2, 20);
                String label = MatchState.scorers[row].name;
                // When the scorer's own team differs from the side credited, the name gets the
                // texts[177] suffix.
                if (team != MatchState.scorers[row].team) {
                    label = new StringBuffer().append(label).append(" ( ").append(texts[177]).append(" )").toString();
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
                graphics.setColor(2236962);
                graphics.fillRect(0, y, 240, 1);
                y++;
                row++;
                // Listing stops at the array end, at the first empty entry, or after nine rows.
                if (row >= MatchState.scorers.length || MatchState.scorers[row] == null || row >= scrollTop + 9) {
                    drawSeparator(y - 1);
                    drawScrollBar(MatchState.goalCounts[0] + MatchState.goalCounts[1], 236, 95, y - 1 + 3 + 2, 8);
                    break;
                }
            }
        }
        finishFrame();
    }

    private static final void setupPostMatchMenu() {
        if (pendingKey == -1) {
            openTable(true);
        }
        if (extrasEnabled && extrasType != 2) {
            cellCodes = menuTables[33];
        } else if (mode == 2) {
            cellCodes = menuTables[34];
            setEntryValue(73, 44);
        } else if (mode == 256) {
            cellCodes = menuTables[35];
            setEntryValue(73, 13);
        } else if (mode == 8192) {
            if ((MatchState.resultFlags & 1) == playerIndex) {
                cellCodes = menuTables[62];
            } else {
                cellCodes = menuTables[61];
            }
        } else {
            cellCodes = menuTables[33];
            if ((mode & 0x1e00) != 0) {
                // This writes into the shared menuTables[33], so the first entry persists for
                // every later use of that table, including the extras branch above.
                cellCodes[0] = 79;
                if ((mode & 0x1400) != 0) {
                    setEntryText(79, 105);
                } else {
                    setEntryText(79, 269);
                }
                // Text 39 is used before the last round and text 55 on the last one.
                if (currentRound < roundCount - 1) {
                    setEntryValue(79, 39);
                } else {
                    setEntryValue(79, 55);
                }
            } else {
                cellCodes[0] = 72;
                if (mode == 4) {
                    setEntryValue(72, 41);
                } else {
                    setEntryValue(72, 7);
                }
            }
        }
        showMenu(90);
        returnState = 317;
        nextScreen = -1;
    }

    private static final void updatePostMatchMenu() {
        handleSoftKeys();
        // This has the same URL handling as the finish menu: failures are ignored and state 65
        // follows.
        if (requestUrl != null && pendingKey == 0 && cellCodes[slot] == 0) {
            try {
                midlet.platformRequest(requestUrl);
            } catch (Throwable e) {}
            setNextState(65);
        } else {
            handleMenuKeys(true);
        }
        drawBackground(0, 6715272);
        drawTitleBox(284, titleStyle);
        drawFrameTop();
        drawFrameBottom();
        drawList((String[]) null);
        finishFrame();
    }

    private static final void setupResultMessage() {
        Sound.play(14);
        returnState = 317;
        nextScreen = -1;
        pageIndex = 0;
        if (mode == 8192) {
            prepareMessage(90, 2);
            resultText = texts[121];
        } else {
            prepareMessage(resultTextId, 2);
            saveRecords(true);
            if (!matchCompleted) {
                resultText = new StringBuffer().append(texts[89]).append('|').append(texts[resultTextId]).toString();
            } else if (!matchWon) {
                resultText = texts[85];
            } else {
                resultText = texts[84];
            }
        }
        resetTimers();
        startTransition();
    }

    private static final void drawResultMessage() {
        handleSoftKeys();
        if (pendingKey == 0) {
            // Confirm first closes any info pages, then shows the notice page once, then leaves.
            // Setting pendingKey to -1 consumes the key for this frame.
            if (infoPages > 0) {
                infoPages = 0;
                pendingKey = -1;
            } else if (noticeText != null && pageIndex == 0) {
                pageIndex++;
                pendingKey = -1;
            } else {
                setNextState(-1);
            }
        }
        drawBackground(0, 6715272);
        drawBackdrop(0, 160, 6);
        if (pictureImage != null) {
            graphics.drawImage(pictureImage, 120, 160, 3);
        }
        if (infoPages > 0) {
            setFont(altFont, altCharMap);
            drawInfoPage(160, false);
            setFont(mainFont, mainCharMap);
        } else if (pageIndex == 0) {
            drawWrappedText(resultText, '|', 120, 160, 3, -1);
        } else if (noticeText != null) {
            setFont(altFont, altCharMap);
            drawText(texts[14], 120, 150, 33);
            setFont(mainFont, mainCharMap);
            drawWrappedText(noticeText, '|', 120, 154, 17, -1);
        }
        finishFrame();
    }

    private static final void setupNoticeMessage() {
        resetTimers();
        Sound.play(14);
        returnState = 317;
        nextScreen = -1;
        pageIndex = 0;
        startTransition();
    }

    private static final void drawNoticeMessage() {
        handleSoftKeys();
        if (pendingKey == 0) {
            setNextState(-1);
        }
        drawBackground(0, 6715272);
        drawBackdrop(0, 160, 6);
        setFont(altFont, altCharMap);
        drawText(texts[14], 120, 150, 33);
        setFont(mainFont, mainCharMap);
        drawWrappedText(noticeText, '|', 120, 154, 17, -1);
        finishFrame();
    }

    private static final void setupStageMenu() {
        resetStage();
        if ((mode & 0x1400) != 0) {
            resultTextId = 105;
        } else {
            resultTextId = 269;
        }
        if (mode == 2048 && !stageCleared) {
            cellCodes = menuTables[46];
            setEntryText(77, 270);
            setEntryValue(77, 37);
        } else {
            cellCodes = menuTables[45];
            if ((mode & 0x1400) != 0) {
                // Bit 0 of stageFlags takes priority over bit 4.
                if ((stageFlags & 1) != 0) {
                    setEntryValue(77, 38);
                } else if ((stageFlags & 0x10) != 0) {
                    setEntryValue(77, 39);
                } else {
                    setEntryValue(77, 36);
                }
                setEntryText(77, 102);
            } else {
                setEntryText(77, 270);
                setEntryValue(77, 37);
            }
        }
        showMenu(90);
        nextScreen = -1;
        startTransition();
    }

    private static final void updateStageMenu() {
        handleSoftKeys();
        handleMenuKeys(true);
        drawBackground(0, 6715272);
        drawTitleBox(resultTextId, titleStyle);
        drawList((String[]) null);
        finishFrame();
    }

    private static final void drawWaitMessage() {
        drawBackground(0, 6715272);
        drawBackdrop(0, 160, 6);
        drawText(texts[107], 120, 160, 3);
        // The message stays for tickerDelay frames before moving to the next state.
        if (tickerDelay != 0) {
            tickerDelay--;
            return;
        }
        setNextState(-1);
    }

    private static final void setupExtrasMenu() {
        cellCodes = menuTables[56];
        showMenu(90);
        nextScreen = 4;
    }

    private static final void updateExtrasMenu() {
        handleSoftKeys();
        handleMenuKeys(true);
        drawBackground(0, 6715272);
        drawTitleBox(280, titleStyle);
        drawPitchDecoration();
        drawList((String[]) null);
        finishFrame();
    }

    private static final void setupGallery() {
        returnState = -1;
        nextScreen = 4;
        pageIndex = 0;
        loadGalleryItem();
    }

    private static final void drawGallery() {
        handleSoftKeys();
        if (pendingKey == 1) {
            setNextState(-1);
            return;
        }
        // Key 16 loads the next gallery item and skips drawing for this frame.
        if (isKeyDown(16)) {
            loadGalleryItem();
            return;
        }
        drawBackground(0, 6715272);
        drawTitleBox(151, titleStyle);
        drawTab(1, 0, 61, 217, 0, false);
        drawText(texts[galleryTitleIds[pageIndex]], 120, 69, 3);
        drawSelectorArrows(slot, 34, 195, 65);
        drawBackdrop(120, 80, 17);
        graphics.drawImage(pictureImage, 120, 154, 3);
        graphics.setColor(13421772);
        graphics.fillRect(0, 236, 240, 14);
        drawBorder(236, 250, (byte) 0);
        int x = 3;
        // one marker per item: current, unlocked or locked
        for (int item = 0; item < 16; item++) {
            int fillColor;
            if (pageIndex == item) {
                graphics.setColor(10031377);
                fillColor = 15636753;
            } else if ((unlockedMask & 1 << item) != 0) {
                graphics.setColor(4500189);
                fillColor = 30651;
            } else {
                graphics.setColor(8952200);
                fillColor = 7829367;
            }
            graphics.drawRect(x, 238, 8, 8);
            graphics.setColor(fillColor);
            graphics.fillRect(x + 1, 239, 7, 7);
            x += 15;
        }
        finishFrame();
    }

    private static final void setupNoteMenu() {
        cellCodes = menuTables[17];
        setEntryValue(13, 60);
        noteHeight = textWidth(texts[348]) + 10;
        // The menu starts below the note: 90 plus the measured text size, the 10 added above, and
        // 8 more.
        showMenu(90 + noteHeight + 8);
        nextScreen = 4;
    }

    private static final void updateNoteMenu() {
        handleSoftKeys();
        handleMenuKeys(true);
        drawBackground(0, 6715272);
        drawTitleBox(132, titleStyle);
        drawParagraph(texts[348], 93);
        drawList((String[]) null);
        finishFrame();
    }
}
