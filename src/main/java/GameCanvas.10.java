import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable
{
    private static byte[] orderTable = {1, 2, 3, 0, 0, 1, 2, 3, 2, 0, 1, 3, 0, 2, 3, 1, 2, 1, 0, 3, 1, 0, 3, 2};
    private static final int[] presetValues = {156, 0, 16};
    private static final int[] aboutEntries;
    private static int[] menuItems = {2, 25, 26, 27, 28, 6, 114, 14, 18, 19, 50, 51, 93, 57, 115, 97, 91, 95, 94};
    public static final int[] rangeTable = {1, 3, 0, 3, 0, 6, 0, 2, 1, 2, 0, 2, 0, 3, 1, 2, 0, 5, 0, 2, 1, 2, 1, 12, 0, 16, 0,
            16, 0, 16, 0, 16, 0, 16, 0, 16};
    private static final int[] textIds = {104, 103, 98, 99, 100, 101, 447, 448, 268, 263, 264, 265, 266, 267, 380, 378};
    public static final int[] inputState = new int[20];
    private static MIDlet midlet;
    public static Graphics graphics;
    public static boolean trialMode;
    private static String downloadUrl;
    private static byte unlockStage;
    private static Image lockImage;
    private static Image backImage;
    private static Image frameImage;
    private static Image[] pickerImages;
    private static Image iconImage;
    private static Image portraitStrip;
    public static Image[] playerImages = new Image[2];
    private static Image panelImage;
    public static byte[] resourceData;
    public static byte[] paletteData;
    private static int[] sectionOffsets;
    // pairs of (character index, text id)
    private static final int[] slotChoices = {0, 310, 1, 265, 2, 264, 3, 267, 4, 266, 5, 65};
    private static int[] scrollState;
    public static String[] texts;
    private static String[] creditNames;
    private static String[] infoTexts;
    private static int scrollOffset;
    private static short[] currentLayout;
    private static int promptY;
    private static int selection;
    private static long stateHistory;
    private static int activeState = -1;
    public static int requestedState = -1;
    private static int highlighted;
    private static String bannerText;
    public static short gameMode;
    private static int aboutPage;
    private static String[] entryNames;
    private static int[] entryData;
    private static int entryCount;
    public static int currentPlayer;
    public static int otherPlayer;
    private static int[] chosenEntries = new int[2];
    private static int[] chosenCharacters = new int[2];
    public static int[][] playerData = new int[2][];
    private static int rowCount;
    private static int itemCount;
    private static int gridStartX;
    private static int itemMask;
    private static int columns;
    private static int[] sides = new int[2];
    private static int sideCounter;
    private static int firstVisible;
    private static int lastVisible;
    private static int softKey;
    private static int titleStyle;
    private static int titleId;
    private static int lineHeight;
    public static int leftSoftKey;
    public static int rightSoftKey;
    public static Unit[] units;
    public static int frameCounter;

    private static final void drawMenuList() {
        handleSoftKeys();
        if (softKey == 1) {
            setNextState(-1);
        } else if ((inputState[8] & 0x804) != 0) {
            switch (aboutPage) {
                case 0:
                    if (firstVisible == 0) {
                        aboutPage = 2;
                        break;
                    }
                    setScrollAnchor(firstVisible);
                    break;
                case 1:
                    if (firstVisible == 0) {
                        aboutPage = 0;
                        setScrollAnchor(aboutItemCount);
                        break;
                    }
                    firstVisible -= 3;
                    break;
                default:
                    aboutPage = 1;
                    firstVisible = 17;
                    firstVisible = 15;
                    break;
            }
        } else if ((inputState[8] & 0x2008) != 0) {
            // Moving forward past the end of a page goes to the next page, and page 2 wraps back
            // to page 0.
            switch (aboutPage) {
                case 0:
                    if (lastVisible >= aboutItemCount) {
                        aboutPage = 1;
                        firstVisible = 0;
                        break;
                    }
                    setScrollIndex(lastVisible);
                    break;
                case 1:
                    if (firstVisible >= 15) {
                        aboutPage = 2;
                        break;
                    }
                    firstVisible += 3;
                    break;
                default:
                    aboutPage = 0;
                    setScrollIndex(0);
                    break;
            }
        } else if (softKey == 1) {
            setNextState(-1);
        }
        drawBackground(0, 6715272);
        drawTitleBox(1, titleStyle);
        drawButton(1, 0, 71, 212, 0, false);
        drawCursorArrow(0, 44, 185, 75);
        graphics.setColor(7829367);
        int y = 90;
        switch (aboutPage) {
            case 0:
                drawText(texts[249], 120, 78, 3);
                for (int idx = firstVisible; idx < lastVisible; idx++) {
                    String prefix = "";
                    String text;
                    if (idx == 0) {
                        text = midlet.getAppProperty("MIDlet-Name");
                    } else {
                        int id;
                        // aboutEntries holds two ints per entry, and the even one is a text id.
                        // Ids 450 and 349 are composed here, and all others come from infoTexts.
                        if ((id = aboutEntries[idx << 1]) == 450) {
                            text = new StringBuffer().append(prefix).append(texts[id]).append(' ')
                                    .append(midlet.getAppProperty("MIDlet-Version")).toString();
                            String build;
                            // getAppProperty returns null for an attribute the descriptor lacks,
                            // and then the build suffix is left off.
                            if ((build = midlet.getAppProperty("MIDlet-Build")) != null) {
                                text = new StringBuffer().append(text).append(" - ").append(texts[18])
                                        .append(' ').append(build).toString();
                            }
                        } else if (id == 349) {
                            text = new StringBuffer().append(prefix).append(texts[id]).append(' ').append(240)
                                    .append('x').toString();
                        } else {
                            text = infoTexts[id];
                        }
                    }
                    // Each row is the text height plus 10 px. The text is drawn at the row's
                    // middle with anchor 6, VCENTER | LEFT.
                    lineHeight = textHeight(text) + 10;
                    graphics.fillRect(0, y, 240, lineHeight);
                    drawLines(text, '|', 12, y + (lineHeight >> 1), 6, -1);
                    y += lineHeight;
                }
                break;
            case 1:
                {
                    drawText(texts[97], 120, 78, 3);
                    int remaining = 3;
                    // odd lines hold names, even lines hold their captions
                    for (int line = firstVisible << 1; line < 36; line++) {
                        String text;
                        if ((line & 1) != 0) {
                            text = creditNames[line >> 1];
                        } else {
                            // Only three captions are shown per page, matching the step of 3 in
                            // firstVisible. Lines below 36 cover 18 pairs, so page start 15 shows
                            // pairs 15 to 17.
                            if (remaining-- <= 0) {
                                break;
                            }
                            // The caption for pair n is infoTexts[44 + n].
                            text = infoTexts[44 + (line >> 1)];
                        }
                        lineHeight = textHeight(text) + 8;
                        if ((line & 1) != 0) {
                            graphics.fillRect(0, y, 240, lineHeight + 8);
                            drawLines(text, '|', 120, y + (lineHeight >> 1), 3, -1);
                            y += lineHeight + 8;
                        } else {
                            graphics.fillRect(0, y, 240, lineHeight);
                            drawLines(text, '|', 12, y + (lineHeight >> 1), 6, -1);
                            y += lineHeight;
                        }
                    }
                    break;
                }
            default:
                drawText(texts[97], 120, 78, 3);
                lineHeight = textHeight(texts[109]) + 32;
                graphics.fillRect(0, 90, 240, lineHeight);
                drawLines(texts[109], '|', 120, 90 + (lineHeight >> 1), 3, -1);
                y = 90 + lineHeight;
                break;
        }
        drawDivider(90, y, (byte) 1);
        drawMessages();
    }

    private static final void prepareTitleScreen() {
        scrollOffset = 0;
        scrollState = new int[7];
        int textId;
        if (requestedState == 25) {
            textId = 174;
            rightSoftKey = -1;
            leftSoftKey = 4;
        } else if ((stateHistory & 0x7fL) == activeState) {
            textId = 172;
            rightSoftKey = -1;
            leftSoftKey = 4;
        } else {
            rightSoftKey = 317;
            if (downloadUrl == null) {
                textId = 172;
                leftSoftKey = -1;
            } else {
                textId = 170;
                if (activeState == 26) {
                    leftSoftKey = 133;
                } else {
                    leftSoftKey = 365;
                }
            }
        }
        layoutLabel(0, textId, 90, 130, 0, true);
    }

    private static final void drawLaunchScreen() {
        handleSoftKeys();
        if (softKey == -1) {
            scrollLabel(0);
        } else if (downloadUrl != null && softKey == 0) {
            try {
                midlet.platformRequest(downloadUrl);
            } catch (Throwable e) {
                // the platform may refuse the request
            }
            // State 65 is entered whether or not the platform accepted the request.
            setNextState(65);
        } else {
            setNextState(-1);
        }
        drawBackground(0, 6715272);
        if (requestedState == 25) {
            drawTitleBox(173, titleStyle);
        } else {
            drawTitleBox(171, titleStyle);
        }
        graphics.setColor(7829367);
        graphics.fillRect(0, 90, 240, lineHeight);
        relayoutLabel(0);
        drawDivider(90, 90 + lineHeight, (byte) 1);
        drawMessages();
    }

    private static final void prepareLabelText() {
        currentLayout = layouts[17];
        int textId;
        if (requestedState == 26) {
            setCellLevel(13, 65);
            titleId = 133;
            if (gameMode == 64) {
                textId = 33;
            } else if (gameMode == 4) {
                textId = 135;
            } else {
                textId = 134;
            }
        } else {
            setCellLevel(13, 5);
            titleId = 281;
            if (gameMode == 64) {
                textId = 38;
            } else if (gameMode == 4) {
                textId = 354;
            } else {
                textId = 353;
            }
        }
        if (gameMode == 64) {
            bannerText = texts[textId];
        } else if (gameMode == 4) {
            bannerText = texts[textId];
        } else if (gameMode != 0 && (gameMode & 0x128) == 0 && !trialMode) {
            if ((gameMode & 0x2013) != 0) {
                // The text must contain '*' in this branch and in the last one, or substring gets
                // -1 and throws. Here it is cut at the last '*' and the remaining ones become
                // spaces.
                bannerText = texts[textId].substring(0, texts[textId].lastIndexOf(42)).replace('*', ' ');
            } else {
                bannerText = texts[textId].replace('*', ' ');
            }
        } else {
            bannerText = texts[textId].substring(0, texts[textId].indexOf(42));
        }
        lineHeight = textHeight(bannerText) + 10;
        if (activeState != 62) {
            layoutList(90 + lineHeight + 8);
        } else {
            layoutList(-1);
            // Precedence makes this (lineHeight + 8) >> 1, half the banner height plus its gap.
            promptY += lineHeight + 8 >> 1;
        }
        leftSoftKey = 4;
    }

    private static final void drawLabelScreen() {
        handleSoftKeys();
        handleListInput(true);
        if (activeState != 62) {
            drawBackground(0, 6715272);
            drawTitleBox(titleId, titleStyle);
            drawBanner(bannerText, 93);
        } else {
            Playfield.draw();
            drawPromptBox(titleId);
            drawBanner(bannerText, promptY - lineHeight - 5);
        }
        drawList((String[]) null);
        drawMessages();
    }

    private static final void initSlotGrid() {
        if ((gameMode & 0x1e00) != 0) {
            columns = 3;
            itemCount = 5;
            // The mask 62 sets bits 1 to 5, leaving character 0 out of the grid. The mask 63 sets
            // bits 0 to 5.
            itemMask = 62;
            gridStartX = 52;
        } else {
            columns = 3;
            itemCount = 6;
            itemMask = 63;
            gridStartX = 52;
        }
        // This is a ceiling division, so 5 items in 3 columns take 2 rows.
        rowCount = itemCount / columns;
        if (itemCount % columns != 0) {
            rowCount++;
        }
        if (Config.getMode() == 8) {
            leftSoftKey = 0;
        } else {
            leftSoftKey = 4;
        }
        rightSoftKey = 317;
        highlighted = 0;
        selection = 0;
        // With an empty stateHistory both players' picks and data are cleared before startGame2
        // and any state push.
        if (stateHistory == 0L) {
            playerData[0] = null;
            playerData[1] = null;
            chosenCharacters[0] = -1;
            chosenCharacters[1] = -1;
            chosenEntries[0] = -1;
            chosenEntries[1] = -1;
            startGame2();
            if (gameMode == 2) {
                pushState(27);
            } else if ((gameMode & 0x1c0) != 0) {
                pushState(72);
            }
        } else if (chosenCharacters[currentPlayer] != -1) {
            int character;
            if (chosenCharacters[otherPlayer] != -1) {
                character = chosenCharacters[otherPlayer];
                chosenCharacters[otherPlayer] = -1;
            } else if (playerData[currentPlayer] == null) {
                character = chosenCharacters[currentPlayer];
                chosenCharacters[currentPlayer] = -1;
            } else {
                character = -1;
            }
            if (!trialMode && character > -1) {
                // move the cursor back onto the previously chosen character
                for (int i = 0; character != slotChoices[i << 1]; i++) {
                    if ((itemMask & 1 << i) != 0) {
                        highlighted = i;
                        selection++;
                    }
                }
            }
        }
        if (chosenCharacters[currentPlayer] != -1) {
            titleId = 359;
            return;
        }
        if (gameMode == 512) {
            titleId = 358;
            return;
        }
        titleId = 360;
    }

    private static final void drawSlotGrid() {
        handleSoftKeys();
        if (softKey == 1) {
            setNextState(-1);
        } else if (softKey == 0) {
            setNextState(42);
        } else if (!trialMode) {
            moveCursor(itemCount, columns, rowCount, true);
        }
        drawBackground(0, 6715272);
        drawTitleBox(titleId, titleStyle);
        if (playerData[currentPlayer] != null) {
            drawHeaderBar(50, 18, 35, true);
            drawSlot(currentPlayer, 52, -1, false, false);
        }
        // 54 px per row matches the y step used in the loop.
        int gridHeight = rowCount * 54;
        graphics.setColor(7829367);
        graphics.fillRect(0, 110, 240, gridHeight);
        drawDivider(110, gridHeight + 110, (byte) 3);
        int x = gridStartX;
        int y = 117;
        int character = 0;
        int shown = 0;
        // The loop stops after itemCount visible cells, while character steps over masked-out
        // bits. So itemCount must equal the number of set bits in itemMask: 5 for 62 and 6 for 63.
        while (shown < itemCount) {
            if ((itemMask & 1 << character) != 0) {
                if (selection == shown) {
                    highlighted = character;
                    graphics.setColor(15658734);
                    graphics.drawRect(x - 3, y - 3, 41, 45);
                    graphics.setColor(13369361);
                    graphics.drawRect(x - 2, y - 2, 39, 43);
                }
                graphics.setColor(6715238);
                graphics.drawRect(x - 1, y - 1, 37, 41);
                graphics.setClip(x, y, 36, 40);
                // portraitStrip stacks 40 px portraits vertically. The clip shows one of them;
                // character 3, for example, is drawn at y - 120.
                graphics.drawImage(portraitStrip, x, y - character * 40, 20);
                if (trialMode && character != 0) {
                    int lockY = y;
                    // The lock is tiled every 12 px down the 40 px cell, at offsets 0, 12, 24 and
                    // 36. In trial mode only character 0 stays unlocked.
                    do {
                        graphics.drawImage(lockImage, x, lockY, 20);
                        lockY += 12;
                    } while (lockY < y + 40);
                }
                // This restores the full 240 x 320 clip before the next cell or the later drawing.
                graphics.setClip(0, 0, 240, 320);
                shown++;
                // After each full row x wraps back. If fewer than a full row of items remain, the
                // next row is shifted right by 25, half the 50 px pitch, to centre it. With 5
                // items the second row starts at 77.
                if (shown % columns != 0) {
                    x += 50;
                } else {
                    x = gridStartX;
                    if (itemCount - shown < columns) {
                        x += 25;
                    }
                    y += 54;
                }
            }
            character++;
        }
        drawButton(1, 0, 91, 212, 0, false);
        drawCursorArrow(selection, 44, 185, 95);
        // highlighted is set during the loop above, so the caption follows the cell selected in
        // this frame.
        int textId = slotChoices[(highlighted << 1) + 1];
        drawText(texts[textId], 120, 99, 3);
        drawMessages();
    }

    private static final void updateSelectionPage() {
        rightSoftKey = 317;
        leftSoftKey = 4;
        if (chosenEntries[otherPlayer] != -1) {
            if ((gameMode & 0x28) != 0) {
                selection = chosenEntries[currentPlayer];
                chosenEntries[currentPlayer] = -1;
                playerData[currentPlayer] = null;
                playerImages = null;
            } else {
                selection = chosenEntries[otherPlayer];
                playerImages[otherPlayer] = null;
            }
            chosenEntries[otherPlayer] = -1;
            playerData[otherPlayer] = null;
        } else if (chosenEntries[currentPlayer] != -1 && chosenCharacters[otherPlayer] == -1) {
            selection = chosenEntries[currentPlayer];
            chosenEntries[currentPlayer] = -1;
            playerData[currentPlayer] = null;
            playerImages = null;
        } else {
            selection = 0;
        }
        if (chosenEntries[currentPlayer] == -1) {
            titleId = 360;
            loadEntries(chosenCharacters[currentPlayer]);
        } else {
            titleId = 359;
            loadEntries(chosenCharacters[otherPlayer]);
        }
        rowCount = entryCount / 8;
        if (entryCount % 8 != 0) {
            rowCount++;
        }
        int visibleRows;
        if (!trialMode) {
            visibleRows = rowCount;
        } else {
            visibleRows = 1;
        }
        if (visibleRows > 4) {
            // Precedence makes this (selection / 8) << 3, the start of the selected row. If the
            // 32-entry window (4 rows of 8) would run past the end, it is pinned to the last four
            // rows. For example, 45 entries gives 6 rows, and selection 40 gives firstVisible (6 -
            // 4) << 3 = 16, with lastVisible clamped from 48 to 45.
            if ((firstVisible = selection / 8 << 3) + 32 > entryCount) {
                firstVisible = visibleRows - 4 << 3;
            }
        } else {
            firstVisible = 0;
        }
        if ((lastVisible = firstVisible + 32) > entryCount) {
            lastVisible = entryCount;
        }
        // This pops the states stacked by the gameMode 4 branch of drawCardList. That is two (43
        // and 70) normally, or three (7, 71 and 70) when Config.getMode() is 8.
        if (activeState == 70) {
            popState();
            popState();
            if (Config.getMode() == 8) {
                popState();
            }
        }
    }

    private static final void drawCardList() {
        handleSoftKeys();
        if (softKey == 1) {
            setNextState(-1);
        } else {
            if (softKey == 0) {
                if (gameMode == 4) {
                    chosenEntries[currentPlayer] = selection;
                    if (Config.getMode() == 8) {
                        pushState(7);
                        pushState(71);
                    } else {
                        pushState(43);
                    }
                    pushState(70);
                    setNextState(-1);
                    return;
                }
                if (playerData[currentPlayer] == null) {
                    chosenEntries[currentPlayer] = selection;
                    loadEntry(currentPlayer, chosenEntries[currentPlayer]);
                    if ((gameMode & 0x1e00) != 0) {
                        setNextState(35);
                    } else if ((gameMode & 0x28) != 0) {
                        // These modes give both players the same entry.
                        chosenEntries[otherPlayer] = chosenEntries[currentPlayer];
                        loadEntry(otherPlayer, chosenEntries[otherPlayer]);
                        setNextState(13);
                    } else if ((gameMode & 0xc0) != 0) {
                        chosenEntries[otherPlayer] = 0;
                        // The section number is taken from /m and that resource is closed before
                        // /o is opened and read for it.
                        openResource("/m");
                        loadChunk(1514, 919);
                        int pos = sectionOffsets[7] + 1;
                        // This reads a big-endian unsigned 16-bit section number. The 0xff masks
                        // stop sign extension; for example, bytes 0x01 and 0x2C give 300.
                        int section = (resourceData[pos] & 0xff) << 8 | resourceData[pos + 1] & 0xff;
                        closeResource();
                        openResource("/o");
                        loadChunk(0, 23252);
                        readSectionInfo(otherPlayer, section);
                        closeResource();
                        buildThumbnail(otherPlayer);
                        pushState(42);
                        if (gameMode == 64) {
                            setNextState(73);
                        } else {
                            setNextState(44);
                        }
                    } else {
                        setNextState(41);
                    }
                } else {
                    chosenEntries[otherPlayer] = selection;
                    loadEntry(otherPlayer, chosenEntries[otherPlayer]);
                    setNextState(43);
                }
                // The entry list is dropped once a choice is made. The method returns before the
                // drawing below, which indexes entryData.
                entryData = null;
                return;
            }
            if (!trialMode) {
                // In trial mode the cursor is held to one row of 7 items, or 2 at unlockStage 1.
                moveCursor(entryCount, 8, rowCount, false);
            } else if (unlockStage != 1) {
                moveCursor(7, 8, 1, false);
            } else {
                moveCursor(2, 8, 1, false);
            }
        }
        drawBackground(0, 6715272);
        drawTitleBox(titleId, titleStyle);
        drawHeaderBar(50, 18, 35, true);
        drawStatLabels();
        if (playerData[currentPlayer] == null) {
            drawSlot(currentPlayer, 52, -1, true, true);
        } else {
            drawSlot(currentPlayer, 52, -1, false, true);
            drawSlot(otherPlayer, 52, -1, true, true);
        }
        drawButton(1, 0, 163, 212, 0, false);
        // entryNames holds two strings per entry, and the even one is the name shown.
        drawText(entryNames[selection << 1], 120, 171, 3);
        drawCursorArrow(selection, 39, 190, 167);
        int listHeight;
        // At most 4 rows of 22 px are shown, so the list area is 88 px high.
        if (rowCount > 4) {
            listHeight = 88;
        } else {
            listHeight = 22 * rowCount;
        }
        drawDivider(182, listHeight + 182, (byte) 0);
        graphics.setColor(7829367);
        graphics.fillRect(0, 182, 240, listHeight);
        // index is relative to the visible window, laid out 8 per row in 29 x 22 px cells from (8,
        // 186). For example, index 9 is drawn at (37, 208).
        for (int index = 0; index + firstVisible < entryCount && index + firstVisible < lastVisible; index++) {
            int entry = index + firstVisible;
            int x = 8 + 29 * (index % 8);
            int y = 186 + 22 * (index / 8);
            // This frame marks the entry player 0 already took, but only when both players chose
            // the same character and so share this list.
            if (chosenEntries[0] == entry && chosenCharacters[0] == chosenCharacters[1]) {
                graphics.setColor(15658734);
                graphics.drawRect(x - 3, y - 3, 26, 19);
                graphics.setColor(13369361);
                graphics.drawRect(x - 2, y - 2, 24, 17);
                graphics.setColor(6684672);
                graphics.drawRect(x - 1, y - 1, 22, 15);
            }
            if (selection == entry) {
                graphics.setColor(13421772);
                graphics.drawRect(x - 2, y - 2, 24, 17);
            }
            drawSlotFrame(x, y, entryData[entry * 5 + 1], 0);
            // In trial mode the window always starts at 0, so index equals the entry number. Only
            // the first 7 entries, or the first 2 at unlockStage 1, stay unlocked, which matches
            // the cursor limits above.
            if (trialMode && (unlockStage != 1 && index >= 7 || unlockStage == 1 && index >= 2)) {
                graphics.setClip(x + 1, y + 1, 19, 12);
                graphics.drawImage(lockImage, x + 1, y + 1, 20);
                graphics.setClip(0, 0, 240, 320);
            }
        }
        drawScrollArrows(entryCount, 228, 169, listHeight + 182 + 5, 4);
        drawMessages();
    }

    private static final void loadImages() {
        // The counter of 1 matches the default sides 0 and 1 under the bit rule used in
        // drawPicker.
        if (units == null) {
            sideCounter = 1;
            sides[0] = 0;
            sides[1] = 1;
        }
        if (pickerImages == null) {
            openResource("/o");
            pickerImages = new Image[8];
            paletteData = new byte[132];
            int first = playerData[0][0] + 1;
            int second = playerData[1][0] + 1;
            // the stream is read forward only, so the lower record goes first
            if (first >= second) {
                // Player 0's palette goes in bytes 0 to 65 and player 1's in bytes 66 to 131,
                // whichever record is read first.
                System.arraycopy(readBytes(second, 66), 0, paletteData, 66, 66);
                // For the same record on both sides it is read once and copied, because the stream
                // cannot go back to read it again.
                if (second == first) {
                    System.arraycopy(paletteData, 66, paletteData, 0, 66);
                } else {
                    System.arraycopy(readBytes(first, 66), 0, paletteData, 0, 66);
                }
            } else {
                System.arraycopy(readBytes(first, 66), 0, paletteData, 0, 66);
                System.arraycopy(readBytes(second, 66), 0, paletteData, 66, 66);
            }
            closeStream();
            openResource("/q");
            loadChunk(0, 682);
            // The first chunk yields images 0, 1, 4 and 5, and the second yields 2, 3, 6 and 7.
            // Each pair is indexed by base + side.
            pickerImages[0] = createImage(56, 0, 33);
            pickerImages[1] = createImage(56, 33, 33);
            pickerImages[4] = createImage(56, 66, 33);
            pickerImages[5] = createImage(56, 99, 33);
            loadChunk(682, 249);
            pickerImages[2] = createImage(50, 0, 27);
            pickerImages[3] = createImage(50, 33, 27);
            pickerImages[6] = createImage(50, 66, 27);
            pickerImages[7] = createImage(50, 99, 27);
            closeResource();
        }
        if (gameMode == 4) {
            leftSoftKey = 0;
        } else {
            leftSoftKey = 4;
        }
        rightSoftKey = 317;
    }

    private static final void drawPicker() {
        handleSoftKeys();
        if (softKey == 1) {
            if (gameMode == 4) {
                setNextState(5);
                return;
            }
            pickerImages = null;
            units = null;
            // For modes above 256, going back also drops the other player's pick, image and data.
            if (gameMode > 256) {
                playerData[otherPlayer] = null;
                playerImages[otherPlayer] = null;
                chosenEntries[otherPlayer] = -1;
            }
            setNextState(-1);
            return;
        }
        if (softKey == 0) {
            if (gameMode == 4) {
                pushState(7);
                pushState(70);
                setNextState(-1);
            } else if (gameMode == 256) {
                setNextState(13);
            } else {
                setNextState(44);
            }
        } else if ((inputState[8] & 0x280c) != 0) {
            if ((inputState[8] & 0x2008) != 0) {
                sideCounter--;
            } else if ((inputState[8] & 0x804) != 0) {
                sideCounter++;
            }
            // The two sides are bits 1 of sideCounter and of sideCounter + 1, so the pair cycles
            // with period 4: counter 0 gives 0,0, 1 gives 0,1, 2 gives 1,1 and 3 gives 1,0. The
            // shift is arithmetic, so negative counters keep the same cycle (-1 acts like 3).
            sides[0] = sideCounter >> 1 & 1;
            sides[1] = sideCounter + 1 >> 1 & 1;
        }
        // The animation frame advances every other frame and cycles 0 to 5. Each step shifts the
        // strip 33 px up in the clipped views below.
        if (frameCounter % 2 == 0) {
            highlighted = ++highlighted % 6;
        }
        drawBackground(0, 6715272);
        drawTitleBox(361, titleStyle);
        drawHeaderBar(50, 18, 35, true);
        drawStatLabels();
        drawSlot(0, 52, -1, false, true);
        drawSlot(1, 52, -1, false, true);
        drawButton(1, 0, 163, 212, 0, false);
        drawText(texts[449], 120, 171, 3);
        drawCursorArrow(selection, 45, 184, 167);
        graphics.setColor(7829367);
        graphics.fillRect(0, 182, 240, 60);
        drawDivider(182, 242, (byte) 3);
        drawText(texts[381 + sides[0]], 50, 192, 24);
        drawText(texts[381 + sides[1]], 190, 192, 20);
        graphics.setColor(15654331);
        graphics.fillRect(70, 188, 32, 40);
        graphics.fillRect(138, 188, 32, 40);
        graphics.setColor(12298888);
        graphics.drawRect(70, 188, 32, 40);
        graphics.drawRect(138, 188, 32, 40);
        graphics.drawImage(pickerImages[2 + sides[0]], 40, 207, 17);
        // Transform 2 is Sprite.TRANS_MIRROR, so the right-hand image faces the left one. Anchor
        // 17 is HCENTER | TOP.
        graphics.drawRegion(pickerImages[6 + sides[1]], 0, 0, 19, 28, 2, 200, 207, 17);
        graphics.setClip(77, 191, 17, 33);
        graphics.drawImage(pickerImages[0 + sides[0]], 77, 191 - highlighted * 33, 20);
        graphics.setClip(146, 191, 17, 33);
        graphics.drawImage(pickerImages[4 + sides[1]], 146, 191 - highlighted * 33, 20);
        graphics.setClip(0, 0, 240, 320);
        drawMessages();
    }
}
