import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Each block of four is one round for a group of four teams, rounds 0 to 5. The first two
     * indices play each other and so do the last two. Rounds 3 to 5 replay the pairs of rounds 0
     * to 2 with home and away swapped. For example, round 0 has 1 v 2 and round 4 has 2 v 1, so
     * every pair in a group meets twice over six rounds.
     */
    private static byte[] pairOrders = {1, 2, 3, 0, 0, 1, 2, 3, 2, 0, 1, 3, 0, 2, 3, 1, 2, 1, 0, 3, 1, 0, 3, 2};
    private static final int[] accentRgb = {156, 0, 16};
    /**
     * Two image ids per preview page. With 36 entries, page must stay below 18.
     */
    private static int[] previewImages = {189, 189, 196, 196, 194, 193, 184, 184, 186, 185, 190, 190, 181, 181, 199, 182, 182,
            320, 195, 320, 181, 181, 198, 182, 197, 320, 188, 320, 200, 200, 187, 183, 183, 183, 192, 191};
    /**
     * Each pair is the first text id and the line count of one page, giving 4 pages. The pair 238,
     * 3 covers texts 238 to 240, and 242, 3 covers 242 to 244; these are the ids drawHelpPages
     * prefixes with icons.
     */
    private static final int[] shortHelpPages = {237, 1, 238, 3, 241, 1, 242, 3};
    /**
     * Same layout with 14 pages. The pair 228, 2 covers 228 and 229, so the next page starts at
     * 230.
     */
    private static final int[] helpPages = {219, 1, 220, 1, 221, 1, 222, 1, 223, 1, 224, 1, 225, 1, 226, 1, 227, 1, 228, 2,
            230, 1, 231, 2, 233, 2, 235, 1};
    private static int[] stateList = {2, 25, 26, 27, 28, 6, 114, 14, 18, 19, 50, 51, 93, 57, 115, 97, 91, 95, 94};
    public static final int[] screenFlags = {1, 3, 0, 3, 0, 6, 0, 2, 1, 2, 0, 2, 0, 3, 1, 2, 0, 5, 0, 2, 1, 2, 1, 12, 0, 16, 0,
            16, 0, 16, 0, 16, 0, 16, 0, 16};
    private static final int[] highlightRgb = {0, 96, 255};
    public static final int[] inputState = new int[20];
    public static Graphics graphics;
    public static boolean running;
    public static Image buffer;
    private static Image backImage;
    private static Image frameImage;
    private static Image iconImage;
    private static Image logoImage;
    public static byte[] tableData;
    public static byte[] textData;
    public static int difficulty = -1;
    private static int[] paneState;
    public static String[] texts;
    private static String[] savedNames;
    private static String[] savedValues;
    private static int playerTeam;
    public static int selectedMatch;
    private static int round;
    private static int roundCount;
    private static int roundOffset;
    private static int[] teamInfo;
    private static int teamCount;
    private static short[] teamStats;
    private static byte[] seedOrder;
    public static byte[] matches;
    private static byte[] results;
    private static int matchCount;
    private static byte formatFlags;
    private static boolean finished;
    private static boolean firstLeg;
    private static int[] highScores;
    private static int pageCount;
    private static short[] menuLayout;
    private static int listTop;
    private static int page;
    private static long activeGame;
    private static int previousState = -1;
    public static int currentState = -1;
    private static int extent;
    private static String title;
    public static short mode;
    private static int scroll;
    private static String[] teamNames;
    public static int playerSide;
    public static int opponentSide;
    private static int[] sideTeams = new int[2];
    public static int[][] sideData = new int[2][];
    private static int firstVisible;
    private static int lastVisible;
    private static int softKey;
    private static int headerStyle;
    private static int auxValue;
    private static int auxLimit;
    private static int pageTextBase;
    private static int pageHeight;
    public static int nextScreen;
    public static int nextScreen2;
    private static int lastKey;
    private static int keyRepeat;
    private static int repeatDelay;
    private static int pointerX;
    private static int pointerY;
    private static int tick;

    private static final void drawHighScores() {
        handleSoftKeys();
        if (softKey == 1) {
            changeGameState(-1);
        }
        clearScreen(0, 6715272);
        drawHeader(355, headerStyle);
        int y = 90;
        drawSeparator(87);
        int count;
        if (highScores.length > 5) {
            count = 5;
        } else {
            count = highScores.length;
        }
        int entry;
        // an entry packs the score in its top bits, a record offset and a slot number
        for (int i = 0; i < count && ((entry = highScores[i]) & ~0x7fffff) >>> 23 != 0; i++) {
            int record;
            // The record offset is bits 4 to 19 and the slot number bits 0 to 3. Each slot holds a
            // two-byte entry after a 116-byte block. For example, record 288 and slot 3 read the
            // big-endian pair at 288 + 116 + 6 = 410.
            int slot = (record = (entry & 0xffff0) >> 4) + 116 + ((entry & 0xf) << 1);
            int textOffset = ((tableData[slot] & 0xff) << 8 | tableData[slot + 1] & 0xff) + 5;
            try {
                // The window is the stored length plus 2, so it also covers the two length bytes
                // that readUTF reads first. Length bytes 0, 7 give a 9-byte window.
                int length = ((textData[textOffset] & 0xff) << 8 | textData[textOffset + 1] & 0xff) + 2;
                String name = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(textData, textOffset, length)));
                y = drawScoreRow(y, i + 1, tableData[record] & 0xff, name, Integer.toString((entry & ~0x7fffff) >>> 23), 13421772, 7829367);
            } catch (Throwable e) {}
        }
        drawSeparator(y - 1);
        endPaint();
    }

    private static final void initMatchList() {
        if (!finished && round != roundCount) {
            nextScreen2 = 317;
        } else {
            nextScreen2 = -1;
        }
        if (activeGame != 0L) {
            if (matches == null) {
                if ((mode & 0x1400) != 0) {
                    int size;
                    if ((formatFlags & 0x11) != 0) {
                        matchCount = teamCount >> 1;
                        size = -1;
                    } else {
                        // The group size doubles each round toward roundCount, and the shift must
                        // leave a nonzero size. For example, 16 teams, roundCount 4 and round 1
                        // give 16 >> 3 = 2 teams per group and 16 / 4 = 4 matches.
                        int teamsPerGroup = teamCount >> roundCount - round;
                        matchCount = (byte) (teamCount / (teamsPerGroup << 1));
                        size = teamsPerGroup;
                    }
                    int groupSize = size;
                    if ((formatFlags & 1) != 0) {
                        int groups = teamCount >> 2;
                        // Here matchCount is teamCount / 2, so matches has one slot per team. Each
                        // group of four fills its own four slots with the same order offset by
                        // group * 4.
                        matches = new byte[matchCount << 1];
                        byte[] order;
                        if ((formatFlags & 2) != 0) {
                            int base = round << 2;
                            // Round selects a block of four in pairOrders, so only rounds 0 to 5
                            // exist for fixed pairings.
                            order = new byte[] {pairOrders[base], pairOrders[base + 1], pairOrders[base + 2], pairOrders[base + 3]};
                        } else {
                            // The two random matches are used as four team indices within a group.
                            order = randomMatches(2);
                        }
                        for (int group = 0; groups != group; group++) {
                            int base = group << 2;
                            for (int t = 0; 4 != t; t++) {
                                matches[base + t] = (byte) (order[t] + base);
                            }
                        }
                    } else if ((formatFlags & 0x10) != 0) {
                        matches = new byte[matchCount << 1];
                        for (int i = 0; i < matchCount; i++) {
                            int at = i << 1;
                            if ((formatFlags & 8) != 0) {
                                // Flag 8 swaps the sides of every seeded pair.
                                matches[at] = seedOrder[at + 1];
                                matches[at + 1] = seedOrder[at];
                            } else {
                                matches[at] = seedOrder[at];
                                matches[at + 1] = seedOrder[at + 1];
                            }
                        }
                    } else {
                        int total;
                        matches = new byte[total = matchCount << 1];
                        // A team is still in the running while the first of its three stats is at
                        // least round - roundOffset.
                        int minWins = round - roundOffset;
                        int groupStart = 0;
                        int filled = 0;
                        // take from each group the first team that is still in the running
                        while (total != filled) {
                            int k = 0;
                            while (groupSize != k) {
                                int team;
                                if ((formatFlags & 0x20) != 0) {
                                    team = seedOrder[groupStart + k];
                                } else {
                                    team = groupStart + k;
                                }
                                if (teamStats[team * 3] < minWins) {
                                    k++;
                                    continue;
                                }
                                // With flag 8, the second team found for a pair moves to the first
                                // slot, so home and away are swapped.
                                if ((formatFlags & 8) != 0 && (filled & 1) != 0) {
                                    matches[filled] = matches[filled - 1];
                                    matches[filled - 1] = (byte) team;
                                } else {
                                    matches[filled] = (byte) team;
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
                    if (mode == 512) {
                        if (difficulty >= 6) {
                            matchCount = 10;
                        } else {
                            matchCount = 8;
                        }
                    } else {
                        matchCount = 8;
                    }
                    matches = randomMatches(matchCount);
                }
                // If the player is in no match, selectedMatch keeps its previous value.
                for (int i = 0; i < matchCount; i++) {
                    if (matches[i << 1] == playerTeam || matches[(i << 1) + 1] == playerTeam) {
                        selectedMatch = i;
                        break;
                    }
                }
            }
            nextScreen = 4;
        } else {
            nextScreen = -1;
        }
        int maxVisible;
        int rowHeight;
        // Row heights follow drawMatchList: 22 per match plus 17 for each extra line. So 39 allows
        // one result line and 56 allows two. Only the first match's winner byte is checked.
        if (results != null && results[0] != -1) {
            if ((formatFlags & 2) != 0) {
                maxVisible = 3;
                rowHeight = 56;
            } else {
                maxVisible = 5;
                rowHeight = 39;
            }
        } else if (results == null && (formatFlags & 0xe) == 14) {
            maxVisible = 5;
            rowHeight = 39;
        } else {
            maxVisible = 8;
            rowHeight = 22;
        }
        firstVisible = 0;
        int visible;
        if (matchCount > maxVisible) {
            visible = maxVisible;
            // For an even window, half drops by one so the selection sits just above the middle.
            // For example, with a window of 8 and 10 matches, selection 5 gives firstVisible 2.
            // Selection 6 or later pins the window to the last 8.
            int half = maxVisible >> 1;
            if ((visible & 1) == 0) {
                half--;
            }
            if (selectedMatch >= half) {
                if (selectedMatch < matchCount - 1 - half) {
                    firstVisible = selectedMatch - half;
                } else {
                    firstVisible = matchCount - visible;
                }
            }
        } else {
            visible = matchCount;
        }
        lastVisible = firstVisible + visible;
        // This centres the list on y = 176. The trailing 6 is the gap after the last 16-pixel bar.
        // Eight rows of 22 give listTop 176 - 85 = 91 and extent 261.
        extent = (listTop = 176 - (visible * rowHeight - 6 >> 1)) + visible * rowHeight - 6;
        String roundText = new StringBuffer().append(texts[108]).append(' ').append(String.valueOf(round + 1)).toString();
        switch (mode) {
            case 1024:
            case 4096:
                title = formatRoundTitle(matchCount, roundOffset, roundText);
                break;
            case 2048:
                title = new StringBuffer().append(texts[118]).append(' ').toString();
                if (firstLeg) {
                    title = new StringBuffer().append(title).append(String.valueOf(1)).toString();
                } else {
                    title = new StringBuffer().append(title).append(String.valueOf(2)).toString();
                }
                title = new StringBuffer().append(title).append(" - ").append(roundText).toString();
                break;
            default:
                title = roundText;
                break;
        }
        refreshCommands();
    }

    private static final void drawMatchList() {
        int visible = lastVisible - firstVisible;
        handleSoftKeys();
        if (softKey == 1) {
            changeGameState(-1);
        } else {
            if (softKey == 0) {
                // With no game left, the select key ends the round. Clearing matches and results
                // makes initMatchList build new pairings the next time it runs.
                if (activeGame == 0L) {
                    if ((mode & 0xa00) != 0) {
                        changeGameState(37);
                        round++;
                    } else if ((formatFlags & 1) != 0) {
                        changeGameState(38);
                        round++;
                    } else {
                        if ((formatFlags & 0x10) != 0) {
                            if ((formatFlags & 8) != 0) {
                                changeGameState(30);
                            } else {
                                changeGameState(31);
                            }
                        } else {
                            changeGameState(36);
                        }
                        endTournament(false);
                    }
                    matches = null;
                    results = null;
                    clearQueue();
                    return;
                }
                int at = selectedMatch << 1;
                playerSide = 0;
                if (matches[at + 1] == playerTeam) {
                    playerSide = 1;
                }
                opponentSide = 1 - playerSide;
                // The player is on side 1 only when listed second. The opponent always takes the
                // other side.
                sideTeams[playerSide] = matches[at + playerSide];
                sideTeams[opponentSide] = matches[at + opponentSide];
                loadResource("/o");
                loadSprites(0, 23252);
                beginLoading();
                loadTeamGraphics(playerSide, teamInfo[playerTeam * 3]);
                loadTeamGraphics(opponentSide, teamInfo[sideTeams[opponentSide] * 3]);
                endLoading();
                prepareSide(playerSide);
                prepareSide(opponentSide);
                changeGameState(43);
                return;
            }
            // 0x201 scrolls up and 0x8002 scrolls down, one match at a time. The window keeps its
            // size.
            if ((inputState[8] & 0x8203) != 0) {
                if ((inputState[8] & 0x201) != 0 && firstVisible > 0) {
                    firstVisible--;
                } else if ((inputState[8] & 0x8002) != 0 && lastVisible < matchCount) {
                    firstVisible++;
                }
                lastVisible = firstVisible + visible;
            }
        }
        clearScreen(0, 6715272);
        drawHeader(283, headerStyle);
        drawPanel(1, 0, listTop - 32, 212, 0, false);
        drawText(title, 120, listTop - 24, 3);
        drawScrollBar(matchCount, 120, listTop - 10, extent + 2, 1);
        int y = listTop;
        for (int i = 0; i < visible; i++) {
            int index;
            // Each match owns eight result bytes. Byte 0 is the winner (-1 for none) and byte 1 is
            // how the tie was decided. Bytes 2 and 3 are the score, 4 and 5 are shown when byte 1
            // is 16, and 6 and 7 are shown when flag 2 is set.
            int result = (index = i + firstVisible) << 3;
            byte home = matches[index << 1];
            byte away = matches[(index << 1) + 1];
            if (index == selectedMatch) {
                graphics.setColor(10083822);
            } else if (results != null && results[0] != -1 || (formatFlags & 0xe) == 14) {
                graphics.setColor(7829367);
            } else {
                graphics.setColor(13421772);
            }
            graphics.fillRect(0, y, 240, 16);
            drawIcon(30, y + 1, teamInfo[home * 3 + 1], 0);
            drawText(teamNames[home], 55, y + 8, 6);
            drawIcon(189, y + 1, teamInfo[away * 3 + 1], 0);
            drawText(teamNames[away], 185, y + 8, 10);
            if (results != null) {
                drawScore(y, results[result + 2], results[result + 3]);
                // The qualifier line appears only when a winner is set and there is more than one
                // match.
                if (results[result] != -1 && matchCount != 1) {
                    graphics.setColor(13421772);
                    if ((formatFlags & 2) != 0) {
                        y += 17;
                        graphics.fillRect(0, y, 240, 16);
                        drawText(texts[2], 90, y + 8, 10);
                        drawScore(y, results[result + 6], results[result + 7]);
                    }
                    y += 17;
                    graphics.fillRect(0, y, 240, 16);
                    String winner = new StringBuffer().append(teamNames[results[result]]).append(" (Q)").toString();
                    if (results[result + 1] != 0) {
                        if (results[result + 1] == 16) {
                            drawText(winner, 90, y + 8, 10);
                            drawText(texts[345], 150, y + 8, 6);
                            drawScore(y, results[result + 4], results[result + 5]);
                        } else {
                            drawText("-", 120, y + 8, 3);
                            drawText(winner, 105, y + 8, 10);
                            drawText(texts[3], 135, y + 8, 6);
                        }
                    } else {
                        drawText(winner, 120, y + 8, 3);
                    }
                }
            } else {
                drawText("-", 120, y + 8, 3);
                if ((formatFlags & 0xe) == 14) {
                    y += 17;
                    graphics.setColor(13421772);
                    graphics.fillRect(0, y, 240, 16);
                    drawText(texts[2], 90, y + 8, 10);
                    drawScore(y, teamStats[home * 3 + 2], teamStats[away * 3 + 1]);
                }
            }
            y += 22;
        }
        endPaint();
    }

    private static final void initInfoScreen() {
        menuLayout = menuLayouts[63];
        setupMenu(90);
        nextScreen2 = -1;
        nextScreen = 4;
    }

    private static final void drawInfoScreen() {
        handleSoftKeys();
        handleMenu(true);
        clearScreen(0, 6715272);
        drawHeader(392, headerStyle);
        drawMenu((String[]) null);
        endPaint();
    }

    private static final void initModeMenu() {
        // The state queue is rebuilt only when no game is active, so an ongoing game keeps its
        // queue.
        if (8 == mode) {
            menuLayout = menuLayouts[12];
        } else if (32 == mode) {
            menuLayout = menuLayouts[13];
        } else {
            if (activeGame == 0L) {
                clearQueue();
                enqueueState(72);
                enqueueState(41);
                enqueueState(42);
                if (mode == 64) {
                    enqueueState(73);
                } else {
                    enqueueState(41);
                    enqueueState(42);
                    enqueueState(43);
                }
                startQueue();
            }
            menuLayout = menuLayouts[14];
        }
        setupMenu(90);
        nextScreen2 = 317;
        nextScreen = 4;
    }

    private static final void drawModeIntro() {
        handleSoftKeys();
        if (softKey == 0) {
            // Mode 64 resets the stage fields so play begins at the first stage.
            if (mode == 64) {
                Game.stageIndex = 0;
                Game.stage = 1;
                Game.stageScore = 0;
            }
            changeGameState(7);
        } else {
            handleMenu(false);
        }
        clearScreen(0, 6715272);
        drawHeader(169, headerStyle);
        drawMenu((String[]) null);
        endPaint();
    }

    private static final void initOptions() {
        if (mode == 0) {
            menuLayout = menuLayouts[16];
            setupMenu(90);
        } else {
            if (mode == 8) {
                menuLayout = menuLayouts[26];
            } else if (mode == 256) {
                menuLayout = menuLayouts[27];
            } else {
                menuLayout = menuLayouts[25];
            }
            setupMenu(-1);
        }
        nextScreen = 4;
    }

    private static final void drawOptions() {
        handleSoftKeys();
        handleMenu(true);
        if (mode == 0) {
            clearScreen(0, 6715272);
            drawHeader(324, headerStyle);
            drawLogo();
        } else {
            Game.drawBackground();
            drawOverlayHeader(324);
        }
        drawMenu((String[]) null);
        endPaint();
    }

    /**
     * In help topics, extent holds the header text id, not a list bottom or a line count.
     */
    private static final void initHelpTopic() {
        if (currentState == 19) {
            menuLayout = menuLayouts[54];
            extent = 92;
        } else if (currentState == 17) {
            menuLayout = menuLayouts[53];
            extent = 153;
        } else {
            menuLayout = menuLayouts[55];
            extent = 249;
        }
        setupMenu(90);
        nextScreen = 4;
    }

    private static final void drawHelpTopic() {
        handleSoftKeys();
        handleMenu(true);
        clearScreen(0, 6715272);
        drawHeader(extent, headerStyle);
        drawLogo();
        drawMenu((String[]) null);
        endPaint();
    }

    private static final void initPreview() {
        paneState = new int[14];
        int at = page << 1;
        setupPane(0, previewImages[at], 80, 68, 0, false);
        setupPane(1, previewImages[at + 1], 188, 68, 0, false);
        nextScreen2 = -1;
        nextScreen = 4;
    }

    private static final void drawPreview() {
        handleSoftKeys();
        if (softKey == 1) {
            changeGameState(-1);
        } else if ((inputState[8] & 0x280c) != 0) {
            if ((inputState[8] & 0x2008) != 0) {
                // Keys in 0x2008 page forward and the rest of 0x280c page back. Both directions
                // wrap around pageCount.
                page = (page + 1) % pageCount;
            } else if (--page < 0) {
                page = pageCount - 1;
            }
            int at = page << 1;
            setupPane(0, previewImages[at], 80, 68, 0, false);
            setupPane(1, previewImages[at + 1], 188, 68, 0, false);
        } else {
            scrollPane(0);
            scrollPane(1);
        }
        clearScreen(0, 6715272);
        drawPanel(1, 0, 30, 217, 0, false);
        drawText(texts[201 + page], 120, 38, 3);
        drawPageIndicator(page, 39, 190, 34);
        drawPanel(0, 0, 62, 192, 0, false);
        drawText(texts[94], 15, 69, 6);
        graphics.setColor(7829367);
        graphics.fillRect(0, 80, 240, 68);
        layoutLabel(0);
        drawPaneArrows(80, 148, (byte) 1);
        drawPanel(0, 0, 170, 192, 0, false);
        drawText(texts[93], 15, 177, 6);
        graphics.setColor(7829367);
        graphics.fillRect(0, 188, 240, 68);
        layoutLabel(1);
        drawPaneArrows(188, 256, (byte) 1);
        endPaint();
    }

    private static final void initSavedList() {
        // The saved list is reloaded only when returning from state 62.
        if (previousState == 62) {
            refreshSaved(false);
        }
        // The full layout needs both names and values. Otherwise the alternate layout is used.
        if (savedValues != null && savedNames != null) {
            menuLayout = menuLayouts[51];
        } else {
            menuLayout = menuLayouts[52];
        }
        setupMenu(90);
        nextScreen = 4;
    }

    private static final void drawSavedList() {
        handleSoftKeys();
        handleMenu(true);
        clearScreen(0, 6715272);
        drawHeader(180, headerStyle);
        drawLogo();
        drawMenu((String[]) null);
        endPaint();
    }

    private static final void initHelpPages() {
        // paneState holds seven ints per pane; initPreview allocates 14 for its two panes.
        paneState = new int[7];
        // State 21 uses the four short pages, so page must be below 4 there and below 14
        // otherwise.
        if (currentState == 21) {
            extent = shortHelpPages[(page << 1) + 1];
            setupPane(0, shortHelpPages[page << 1], 81, 200, extent, true);
            pageTextBase = 245;
        } else {
            extent = helpPages[(page << 1) + 1];
            setupPane(0, helpPages[page << 1], 81, 200, extent, true);
            pageTextBase = 154;
        }
        nextScreen2 = -1;
        nextScreen = 4;
    }

    private static final void drawHelpPages() {
        handleSoftKeys();
        if (softKey == 1) {
            changeGameState(-1);
        } else if ((inputState[8] & 0x280c) != 0) {
            if ((inputState[8] & 0x2008) != 0) {
                page = (page + 1) % pageCount;
            } else if (--page < 0) {
                page = pageCount - 1;
            }
            if (currentState == 21) {
                extent = shortHelpPages[(page << 1) + 1];
                setupPane(0, shortHelpPages[page << 1], 81, 200, extent, true);
            } else {
                extent = helpPages[(page << 1) + 1];
                setupPane(0, helpPages[page << 1], 81, 200, extent, true);
            }
        } else {
            scrollPane(0);
        }
        clearScreen(0, 6715272);
        drawPanel(1, 0, 50, 217, 0, false);
        drawText(texts[pageTextBase + page], 120, 58, 3);
        drawPageIndicator(page, 39, 190, 54);
        graphics.setColor(7829367);
        graphics.fillRect(0, 81, 240, pageHeight);
        // Here extent is the page's line count. Single-line pages go through layoutLabel instead.
        if (extent > 1) {
            // Index 0 is the first text id, 1 and 2 are the origin, 3 is the wrap width, and 5 and
            // 6 are the pane's clip top and height.
            int firstText = paneState[0];
            int y = paneState[2];
            for (int line = 0; line < extent; line++) {
                int x = paneState[1];
                // some lines start with an icon and are indented after it
                switch (firstText + line) {
                    case 238:
                    case 239:
                    case 240:
                        graphics.setClip(0, paneState[5], 240, paneState[6]);
                        graphics.clipRect(x, y, 10, 6);
                        // Anchor 20 is TOP|LEFT. Shifting the strip up by line * 6 shows the
                        // line-th 6-pixel cell inside the 10x6 clip. This only matches because the
                        // page holding texts 238 to 240 starts at 238, so line 0 is text 238.
                        graphics.drawImage(Game.smallIcons, x, y - line * 6, 20);
                        x = 25;
                        break;
                    case 243:
                        graphics.setClip(0, paneState[5], 240, paneState[6]);
                        Game.drawMarker(x + 2, y + 2);
                        x = 25;
                        break;
                    case 244:
                        graphics.setClip(0, paneState[5], 240, paneState[6]);
                        Game.drawBadge(x + 2, y + 2, 0);
                        x = 25;
                        break;
                    default:
                        break;
                }
                drawWrapped(texts[firstText + line], '|', x, y, paneState[3], 0);
                // Each line advances by its wrapped height plus an 8-pixel gap.
                y += 8 + wrappedHeight(texts[firstText + line]);
            }
        } else {
            layoutLabel(0);
        }
        drawPaneArrows(81, 81 + pageHeight, (byte) 1);
        endPaint();
    }

    private static final void resetPaging() {
        scroll = 0;
        page = 0;
        nextScreen2 = -1;
        nextScreen = 4;
        selectItem(0);
    }
}
