import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {

    // Sets up the information screen shown before a competition starts
    private static final void initInfoScreen() {
        cellCodes = stageTable[36];
        if (screenMode == 64) {
            buttonSprite = 25;
            setSlotLabel(29, 49);
            setSlotAction(29, 41);
            setSlotAction(30, 7);
            byte[] data;
            // Byte 0 is a zero-based index shown plus one. Bytes 2 and 3 are a big-endian 16-bit
            // total, so 0x01, 0x2C give 300.
            summaryIndex = (data = loadData("fkcp"))[0] & 0xff;
            summaryCount = data[1] & 0xff;
            summaryTotal = ((data[2] & 0xff) << 8) + (data[3] & 0xff);
            messageText = new StringBuffer().append(labels[23]).append(' ').append(summaryIndex + 1).append(" - ")
                    .append(labels[44]).append(' ').append(summaryCount).append('|').append(labels[40]).append(' ')
                    .append(summaryTotal).append(" - ").append(labels[27]).append(' ')
                    .append(labels[28 + (data[8] & 0xff)]).toString();
        } else if (screenMode == 8192) {
            buttonSprite = 166;
            setSlotLabel(29, 314);
            setSlotAction(29, 83);
            setSlotAction(30, 83);
            messageText = null;
        } else {
            reset();
            selectButtonSprite();
            audioMode = -1;
            byte[] data;
            if (screenMode == 1024) {
                data = loadData("cup");
            } else if (screenMode == 512) {
                data = loadData("lg");
            } else if (screenMode == 2048) {
                data = loadData("sc");
            } else {
                data = loadData("uefa");
            }
            // high nibble: competition type, low nibble: region label
            byte type = (byte) ((data[0] & 0xf0) >> 4);
            // region picks labels from 114 up; data[0] of 0x35 gives type 3 and labels[119].
            int region = data[0] & 0xf;
            cursorPos = data[1] & 0xff;
            flags2 = data[2];
            String roundText = new StringBuffer().append(labels[108]).append(' ').append(String.valueOf(cursorPos + 1))
                    .toString();
            switch (type) {
                case 1:
                    if (screenMode == 512) {
                        messageText = new StringBuffer().append(labels[64]).append(" - ").append(roundText).toString();
                        break;
                    }
                    messageText = new StringBuffer().append(labels[377]).append(" - ").append(roundText).toString();
                    break;
                case 2:
                    messageText = new StringBuffer().append(labels[104]).append('|')
                            .append(roundLabel(16 >> cursorPos - 3 + 1, 3, roundText)).toString();
                    break;
                case 3:
                    messageText = new StringBuffer().append(labels[103]).append('|')
                            .append(roundLabel(8 >> cursorPos - 3 + 1, 3, roundText)).toString();
                    break;
                case 4:
                    messageText = new StringBuffer().append(labels[447]).append('|')
                            .append(roundLabel(16 >> cursorPos - 6 + 1, 6, roundText)).toString();
                    break;
                case 5:
                    messageText = new StringBuffer().append(labels[448]).append('|')
                            .append(roundLabel(32 >> cursorPos - 6 + 1, 6, roundText)).toString();
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                    if (screenMode == 1024) {
                        // Types 6 to 9 map to labels 98 to 101.
                        messageText = new StringBuffer().append(labels[98 + (type - 6)]).append('|')
                                .append(roundLabel(16 >> cursorPos + 1, 0, roundText)).toString();
                        break;
                    }
                    messageText = new StringBuffer().append(labels[64]).append(" - ").append(roundText).toString();
                    break;
                default:
                    if (screenMode == 512) {
                        messageText = new StringBuffer().append(labels[268]).append(" - ").append(roundText).toString();
                        break;
                    }
                    messageText = new StringBuffer().append(labels[379]).append(" - ").append(roundText).toString();
                    break;
            }
            messageText = new StringBuffer().append(messageText).append('|').append(labels[113]).append(' ')
                    .append(labels[region + 114]).toString();
            if (screenMode == 4096) {
                backdropImage2 = null;
                loadBanner();
            }
            // Mask 0x1400 matches both 1024 and 4096.
            if ((screenMode & 0x1400) != 0) {
                if (screenMode == 1024) {
                    setSlotLabel(29, 313);
                } else {
                    setSlotLabel(29, 316);
                }
                if ((flags2 & 1) != 0) {
                    setSlotAction(30, 38);
                } else if ((flags2 & 0x10) != 0) {
                    setSlotAction(30, 31);
                } else {
                    setSlotAction(30, 36);
                }
            } else if (screenMode == 2048 && cursorPos == 15) {
                setSlotLabel(29, 315);
                setSlotAction(30, 55);
            } else {
                setSlotLabel(29, 315);
                setSlotAction(30, 37);
            }
            setSlotAction(29, 27);
            // Clears slotData for both players.
            slotData[0] = null;
            slotData[1] = null;
        }
        layoutList(90);
        currentStage = 1;
        nextScreen2 = 317;
        nextScreen = 4;
    }

    private static final void drawRoundTitle() {
        handleSoftKeys();
        moveCursor(true);
        drawBackground(0, 0x667788);
        drawTitleBox(buttonSprite, titleY);
        String sub = null;
        // Only the row whose cell code is 30 shows the competition text; the others show a fixed
        // label.
        if (cellCodes[currentStage] == 30) {
            sub = messageText;
        } else if (screenMode == 64) {
            sub = labels[46];
        } else {
            sub = labels[312];
        }
        if (sub != null) {
            // The grey band starts at y 170 with 5 px above the text and 5 below it, and the
            // dividers sit on its top and bottom edges.
            extraHeight = textHeight(sub) + 10;
            graphics.setColor(0xCCCCCC);
            graphics.fillRect(0, 170, 240, extraHeight);
            drawLines(sub, '|', 120, 175, 17, 0xFFFFFFFF);
            drawDivider(167);
            drawDivider(170 + extraHeight);
        }
        drawList(null);
        drawMessages();
    }

    private static final void resetToMenu() {
        // This check must run before audioMode is set to -1 below, since it reads the old value.
        if (4 == audioMode) {
            Progress.release();
        }
        cursorPos = 0;
        if (screenMode == 4096) {
            backdropImage2 = null;
        }
        audioMode = -1;
        loadBanner();
        selectButtonSprite();
        cursorSlots[playerIndex] = -1;
        switch (screenMode) {
            case 512: // 0x200
                cellCodes = stageTable[38];
                break;

            case 1024: // 0x400
                cellCodes = stageTable[37];
                break;

            case 2048: // 0x800
                cellCodes = stageTable[39];
                break;

            case 4096: // 0x1000
                cellCodes = stageTable[40];
                // Starting the picture at width 0, with lastStage set to currentStage below, makes
                // it grow on entry instead of shrinking.
                cursorSlot = 0;
                break;
        }
        layoutList(90);
        lastStage = currentStage;
        nextScreen = 4;
    }

    private static final void drawStageAnimation() {
        handleSoftKeys();
        moveCursor(true);
        drawBackground(0, 0x667788);
        drawTitleBox(buttonSprite, titleY);
        if (screenMode == 4096) {
            // grow the picture while the selection stays, shrink it when it changes
            if (cellCodes[currentStage] == cellCodes[lastStage]) {
                // cursorSlot is the picture's width in pixels. It grows by 10 per frame while the
                // selection is unchanged and stops at 94 or more, peaking at 100.
                if (cursorSlot < 94) {
                    cursorSlot += 10;
                }
            } else if (cursorSlot > 0) {
                // After a change it shrinks by 20 per frame and may drop below 0; the > 0 tests
                // treat that as hidden.
                cursorSlot -= 20;
            } else {
                // lastStage follows the selection only once the old picture is gone, so the new
                // picture then grows from nothing.
                lastStage = currentStage;
            }
            if (cursorSlot >= 94) {
                // Pictures are 94 by 94 and stacked vertically in arrowImage, one per stage index,
                // so row lastStage * 94 is the top of this one. Anchor 33 is BOTTOM|HCENTER at
                // (120, 280).
                graphics.drawRegion(arrowImage, 0, lastStage * 94, 94, 94, 0, 120, 280, 33);
            } else if (cursorSlot > 0) {
                int left = (240 - cursorSlot) >> 1;
                for (int i = cursorSlot; i-- > 0;) {
                    // Scales by sampling: screen column i copies source column i * 94 /
                    // cursorSlot. At width 47 every second column is taken and left is (240 - 47)
                    // >> 1 = 96, which centres the strip.
                    graphics.drawRegion(arrowImage, (i * 94) / cursorSlot, lastStage * 94, 1, 94, 0, left + i, 280, 36);
                }

            }
        }
        drawList(null);
        drawMessages();
    }


    private static final void selectStageState() {
        cursorSlots[playerIndex] = -1;
        if (idleState == 34) {
            if (screenMode == 1024) {
                cellCodes = stageTable[42];
            } else {
                cellCodes = stageTable[43];
            }
        } else {
            cellCodes = stageTable[41];
        }
        layoutList(90);
        nextScreen = 4;
    }

    private static final void drawStartScreen() {
        handleSoftKeys();
        moveCursor(true);
        drawBackground(0, 0x667788);
        if (screenMode == 1024) {
            drawTitleBox(356, titleY);
        } else {
            drawTitleBox(358, titleY);
        }
        drawList(null);
        drawMessages();
    }

    // Picks the player's slot at random and fills the other slots with random opponents
    private static final void buildTeamDraw() {
        nextScreen2 = 365;
        nextScreen = 4;
        updateStatusFlags(false);
        configureMenu(buttonSprite, 2);
        initState((byte) -1);
        selected = MathUtil.randomInt(0, cursorCol);
        int base = selected * 3;
        // tileInfo holds three ints per slot. The player's slot takes fields 0, 1 and 3 of the
        // player's slotData.
        tileInfo[base] = slotData[playerIndex][0];
        tileInfo[base + 1] = slotData[playerIndex][1];
        tileInfo[base + 2] = slotData[playerIndex][3];
        itemNames2 = new String[slotCount];
        itemNames2[selected] = entryLabels[(playerIndex << 1) + 1];
        int ownTeam = tileInfo[selected * 3];
        loadAsset("/m");
        loadRange(1514, 919);
        beginLoad();
        int dataIndex;
        // Block 6 is used when findDataIndex returns -1.
        if ((dataIndex = findDataIndex()) == -1) {
            dataIndex = 6;
        }
        // The block at headerOffsets[dataIndex] is one count byte followed by that many two-byte
        // big-endian team ids; bytes 0x01, 0x2C read as 300.
        int pos = headerOffsets[dataIndex] + 1;
        int[] candidates;
        if (settings[18] == 0) {
            candidates = new int[dataBuffer[headerOffsets[dataIndex]] & 0xff];
            for (int n = 0; n < candidates.length; n++) {
                candidates[n] = ((dataBuffer[pos++] & 0xff) << 8) | (dataBuffer[pos++] & 0xff);
            }

            if (screenMode == 2048) {
                int n = cursorCol;
                while (n-- > 0) {
                    int pick;
                    int team;
                    do {
                        pick = MathUtil.randomInt(0, candidates.length);
                    } while ((team = candidates[pick]) == -1 || team == ownTeam);
                    extraValues[n] = team;
                    candidates[pick] = -1;
                }
            }
        } else {
            int available = dataBuffer[headerOffsets[dataIndex]] & 0xff;
            int needed;
            if (screenMode == 2048) {
                needed = cursorCol * 2;
            } else {
                needed = slotCount;
            }
            candidates = new int[slotCount - 1];
            // When the block holds more ids than needed, reading starts just past its list,
            // available * 2 bytes on. Block 6 is always read from its start.
            if (available > needed && dataIndex != 6) {
                pos += available * 2;
            }
            // Reads needed - 1 ids and skips ownTeam. In mode 2048 the first cursorCol ids go to
            // extraValues and the rest fill candidates.
            for (int n = 0; n < needed - 1; n++) {
                int team;
                do {
                    team = ((dataBuffer[pos++] & 0xff) << 8) | (dataBuffer[pos++] & 0xff);
                } while (team == ownTeam);
                if (screenMode != 2048) {
                    candidates[n] = team;
                } else if (n < cursorCol) {
                    extraValues[n] = team;
                } else {
                    candidates[n - cursorCol] = team;
                }
            }

        }
        // Team ids are used directly as byte offsets into the data loaded here.
        loadAsset("/o");
        loadRange(0, 23252);
        beginLoad();
        int slot = slotCount;
        while (slot-- > 0) {
            if (slot != selected) {
                int pick;
                int team;
                do {
                    pick = MathUtil.randomInt(0, candidates.length);
                } while ((team = candidates[pick]) == -1 || team == ownTeam);
                int i = slot * 3;
                tileInfo[i] = team;
                tileInfo[i + 1] = dataBuffer[team] & 0xff;
                // The three bytes at team + 113 form a 24-bit big-endian value; 0x01, 0x02, 0x03
                // give 66051.
                tileInfo[i + 2] = ((dataBuffer[team + 113] & 0xff) << 16) | ((dataBuffer[team + 113 + 1] & 0xff) << 8)
                        | (dataBuffer[team + 113 + 2] & 0xff);
                itemNames2[slot] = readString(team);
                candidates[pick] = -1;
            }
        }
        finishLoad();
    }

    private static final void drawFooterMenu() {
        // When menuTimer has run out, action 0 is taken without a key press.
        if (menuTimer <= 0) {
            inputAction = 0;
        } else {
            handleSoftKeys();
        }
        if (inputAction == 1) {
            reset();
            setNextState(-1);
        } else if (inputAction == 0) {
            // Mask 0xa00 matches modes 512 and 2048.
            if ((screenMode & 0xa00) != 0) {
                setNextState(37);
            } else if ((flags2 & 1) != 0) {
                setNextState(38);
            } else {
                setNextState(36);
            }
        }
        drawBackground(0, 0x667788);
        drawSprite(0, 160, 6);
        graphics.drawImage(backImage, 120, 160, 3);
        setFont(fontTable, GameCanvas.glyphHeights);
        updateMenu(160, false);
        setFont(GameCanvas.currentText, GameCanvas.glyphWidths);
        drawMessages();
    }

    // image sheet shown in the middle of the bracket screen
    private static final void loadBadgeSheet() {
        nextScreen2 = 317;
        nextScreen = 4;
        loadAsset("/k");
        badgeSheet = readImage(0x4e1c, 0x9ca);
        finishLoad();
    }

    private static final void drawBracketBox() {
        handleSoftKeys();
        if (inputAction == 1) {
            setNextState(-1);
        } else if (inputAction == 0) {
            if (codes != null && !active) {
                setNextState(31);
            } else {
                setNextState(39);
            }
        }
        drawBackground(0, 0x667788);
        drawTitleBox(102, footerY);
        // Box size follows the bracket depth: each column adds 14 px of width and half the
        // previous height. With 3 columns the box is 166 wide and 20 + 128 + 64 + 32 = 244 high,
        // centred on (120, 160).
        int width = columns * 14 + 124;
        int height = 20;
        for (int i = 0; i < columns; i++) {
            height += 128 >> i;
        }
        int x = 120 - (width >> 1);
        int y = 160 - (height >> 1);
        drawPanel(x, y, width, height);
        graphics.setColor(0x222222); // bracket middle area
        graphics.fillRect(x, y, width, height);
        graphics.setColor(0x666666); // bracket middle line
        graphics.fillRect(83, 160, 74, 1);
        drawTree(83, 160, 0, 0, columns, false);
        drawTree(157, 160, 0, 0, columns, true);
        graphics.setClip(96, 133, 48, 55);
        int frame;
        // audioMode 2 to 5 choose frames 2, 3, 0 and 1; any other value shows frame 4.
        switch (audioMode) {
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
        // badgeSheet is a vertical strip of 55 px frames. The clip shows exactly one frame, so
        // shifting the image up by frame * 55 picks it. Anchor 17 is TOP|HCENTER.
        graphics.drawImage(badgeSheet, 120, 133 - frame * 55, 17);
        // Restores the full 240 by 320 clip so later drawing is not cut to the badge area.
        graphics.setClip(0, 0, 240, 320);
        drawMessages();
    }

    // Scrolls the table so that the selected entry is shown near the middle
    private static final void computeScrollWindow() {
        if (screenMode == 512) {
            cursorSlot = 8;
        } else {
            cursorSlot = 7;
        }
        int selIndex = 0;
        // When selected is not among the first cursorCol entries, the window is placed as if it
        // were index 0.
        for (int j = 0; j < cursorCol; j++) {
            if (entryIndex[j] != selected) {
                continue;
            }
            selIndex = j;
            break;
        }

        scrollTop = 0;
        // half is the number of rows shown above the selection: 3 for both 7 and 8 visible rows.
        int half = cursorSlot >> 1;
        if ((cursorSlot & 1) == 0) {
            half--;
        }
        // Centres the window on the selection but clamps it at both ends. With 20 rows and 7
        // shown, entry 10 gives rows 7 to 13 and entry 17 gives rows 13 to 19.
        if (selIndex >= half) {
            if (selIndex < cursorCol - 1 - half) {
                scrollTop = selIndex - half;
            } else {
                scrollTop = cursorCol - cursorSlot;
            }
        }
        scrollBottom = scrollTop + cursorSlot;
        nextScreen = 4;
        if (cursorPos == levelCount && buffer == null) {
            nextScreen2 = -1;
        } else {
            nextScreen2 = 317;
        }
        refreshTable();
    }

    private static final void drawRoundSelect() {
        int listY = 40;
        int arrowTop = 30;
        int arrowBottom = 285;
        handleSoftKeys();
        if (inputAction == 1) {
            setNextState(-1);
        } else if (inputAction == 0) {
            // Goes to state 31 only when bits 23 to 31 of codes[0] are not all zero and cursorPos
            // is below levelCount.
            if (codes != null && (codes[0] & 0xff800000) >>> 23 != 0 && cursorPos < levelCount) {
                setNextState(31);
            } else {
                setNextState(39);
            }
        } else if ((flags[8] & 0x201) != 0 && scrollTop > 0) {
            // scrollBottom stays equal to scrollTop + cursorSlot. Scrolling stops at the top and
            // at cursorCol.
            scrollBottom = --scrollTop + cursorSlot;
        } else if ((flags[8] & 0x8002) != 0 && scrollBottom < cursorCol) {
            scrollBottom = ++scrollTop + cursorSlot;
        }
        drawBackground(0, 0x667788);
        drawTitleBox(270, titleY);
        if (screenMode == 2048) {
            String title = new StringBuffer().append(labels[118]).append(' ').toString();
            if (extraTime) {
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
        drawTable(cursorSlot, listY);
        drawScrollArrows(cursorCol, 234, arrowTop, arrowBottom, 1);
        drawMessages();
    }

    private static final void resetScrollToSelected() {
        currentStage = 0;
        // Rounds down to a multiple of four so the page starts at the selected entry's group;
        // selected 9 gives 8.
        scrollTop = (selected >> 2) << 2;
        nextScreen2 = 317;
        nextScreen = 4;
        refreshTable();
    }

    private static final void generateDraw() {
        int groupCount = cursorCol >> 2;
        handleSoftKeys();
        if (inputAction == 1) {
            setNextState(-1);
        } else if (inputAction == 0) {
            if (cursorPos != drawRoundIndex) {
                if (codes != null && !active) {
                    setNextState(31);
                } else {
                    setNextState(39);
                }
            } else {
                if (!active) {
                    if ((flags2 & 2) != 0) {
                        // draw pairs from the group winners and the runners-up
                        int total = (cursorCol >> 1) + cursorX;
                        int groups = cursorCol >> 2;
                        int firstTeam;
                        int secondPick;
                        int secondTeam;
                        int half = total >> 1;
                        int firstPot[] = new int[half];
                        int secondPot[] = new int[half];
                        for (int g = 0; g < groups; g++) {
                            // Each group takes four rows of entryIndex. Row 0 of a group goes to
                            // the first pot and row 1 to the second.
                            firstPot[g] = entryIndex[g << 2];
                            secondPot[g] = entryIndex[(g << 2) + 1];
                        }

                        for (int n = 0; n < cursorX >> 1; n++) {
                            // Entries past the group rows are numbered from cursorCol and dealt
                            // alternately: even offsets go to the first pot and odd offsets to the
                            // second.
                            firstPot[groups + n] = cursorCol + (n << 1);
                            secondPot[groups + n] = cursorCol + (n << 1) + 1;
                        }

                        int pairs = total >> 1;
                        String names[] = new String[total];
                        int info[] = new int[total * 3];
                        entryIndex = new byte[total];
                        int selectedIndex = selected;
                        // Seeding with selected makes the draw come out the same every time for
                        // the same selected value.
                        MathUtil.setSeed((long) selected);
                        // Only the first pairs - 2 pairs are drawn at random. The firstPick !=
                        // secondPick test keeps two teams from the same pot index, such as the two
                        // rows of one group, out of the same pair; the last two pairs are placed
                        // below without random picks.
                        for (int p = 0; p < pairs - 2; p++) {
                            int slot = p << 1;
                            int firstPick;
                            do {
                                firstPick = MathUtil.randomInt(0, half);
                            } while ((firstTeam = firstPot[firstPick]) == -1);
                            firstPot[firstPick] = -1;
                            do {
                                secondPick = MathUtil.randomInt(0, half);
                            } while ((secondTeam = secondPot[secondPick]) == -1 || firstPick == secondPick);
                            secondPot[secondPick] = -1;
                            entryIndex[slot] = (byte) slot;
                            copyItem(firstTeam, slot, names, info, selectedIndex);
                            entryIndex[slot + 1] = (byte) (slot + 1);
                            copyItem(secondTeam, slot + 1, names, info, selectedIndex);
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
                            entryIndex[slot] = (byte) slot;
                            copyItem(lastFirst[n], slot, names, info, selectedIndex);
                            entryIndex[slot + 1] = (byte) (slot + 1);
                            copyItem(lastSecond[n++], slot + 1, names, info, selectedIndex);
                        }

                        loadItems(total, names, info);
                        bonusData = null;
                        // Clears bits 0x01 and 0x08 and sets 0x10 and 0x20; bit 0x10 then selects
                        // state 30 below.
                        flags2 = (byte) (flags2 & ~9 | 0x10 | 0x20);
                    } else {
                        GameCanvas.settings[14] = 1;
                        int total = (cursorCol >> 1) + cursorX;
                        int order[] = new int[total];
                        int pos = 0;
                        for (int p = 0; p < cursorCol; p += 8) {
                            // Each block of eight rows is two groups of four. Row 0 of the first
                            // group is paired with row 1 of the next group (p + 5). Row 1 of the
                            // first group is paired with row 0 of the next group (p + 4) in the
                            // other half of order. For p = 0 and total 8, order gets entries 0 and
                            // 5 at positions 0 and 1, and entries 1 and 4 at positions 4 and 5.
                            order[pos] = entryIndex[p];
                            order[pos + 1] = entryIndex[p + 5];
                            order[pos + (total >> 1)] = entryIndex[p + 1];
                            order[pos + (total >> 1) + 1] = entryIndex[p + 4];
                            pos += 2;
                        }

                        String names[] = new String[total];
                        int info[] = new int[total * 3];
                        int selectedIndex = selected;
                        for (int p = 0; p < total; p++) {
                            copyItem(order[p], p, names, info, selectedIndex);
                        }

                        loadItems(total, names, info);
                        entryIndex = null;
                        flags2 &= ~9;
                    }
                    if ((flags2 & 0x10) != 0) {
                        setNextState(30);
                    } else {
                        setNextState(36);
                    }
                    compactEntries(true);
                    startGame2();
                    return;
                }
                setNextState(39);
            }
        } else if ((flags[8] & 0x804) != 0) {
            // Pages move by one group of four rows and wrap: going up from the first group lands
            // on the last one, and going down from the last returns to 0.
            if ((scrollTop -= 4) < 0) {
                scrollTop = (groupCount - 1) << 2;
            }
        } else if ((flags[8] & 0x2008) != 0 && (scrollTop += 4) > (groupCount - 1) << 2) {
            scrollTop = 0;
        }
        drawBackground(0, 0x667788);
        drawTitleBox(102, titleY);
        drawButton(1, 0, 75, 212, 0, false);
        // The letter follows the group; scrollTop 8 shows 'C'.
        char c = (char) ((int) 'A' + (scrollTop >> 2));
        drawText(new StringBuffer().append(labels[178]).append(' ').append(c).toString(), 120, 83, 3);
        drawCursorArrow(0, 59, 170, 79);
        drawTable(4, 91);
        drawMessages();
    }

    private static final void drawWaitScreen2() {
        drawBackground(0, 0x667788);
        drawSprite(0, 160, 6);
        drawText(labels[119], 120, 160, 3);
        if (fadeStep != 0) {
            fadeStep--;
        } else {
            if ((flags2 & 0x10) != 0) {
                setNextState(31);
            } else {
                setNextState(36);
            }
            startGame2();
        }
    }

    private static final void drawHeaderScreen() {
        handleSoftKeys();
        moveCursor(true);
        drawBackground(0, 0x667788);
        drawTitleBox(buttonSprite, titleY);
        drawList(null);
        drawMessages();
    }


    /**
     * Six groups of four, each a permutation of 0 to 3.
     */
    private static byte[] pairOrder = {
        1, 2, 3, 0, 0, 1, 2, 3, 2, 0, 1, 3, 0, 2, 3, 1, 2, 1, 0,
        3, 1, 0, 3, 2
    };
    private static final int[] dimensions = {
        156, 0, 16
    };
    private static int boxWidth = 166 + ((GameCanvas) null).layoutOffset + 12;
    private static int[] keyCodes = {
        2, 25, 26, 27, 28, 6, 114, 14, 18, 19, 50, 51, 93, 57, 115,
        97, 91, 95, 94
    };
    public static final int settings[] = {
        1, 3, 0, 3, 0, 6, 0, 2, 1, 2, 0, 2, 0, 3, 1,
        2, 0, 5, 0, 2, 1, 2, 1, 12, 0, 16, 0, 16, 0, 16,
        0, 16, 0, 16, 0, 16
    };
    private static final int[] itemCodes = {
        104, 103, 98, 99, 100, 101, 447, 448, 268, 263, 264, 265, 266, 267, 380, 378
    };
    private static final int[] fadeLevels = {
        0, 96, 255
    };
    public static final int flags[] = new int[20];

    private static MIDlet midlet;

    public static Graphics graphics;
    private static Image backdropImage2;
    private static Image frameImage;
    private static Image bannerImage2;
    private static Image iconImage2;
    private static Image arrowImage;
    private static Image backImage;
    private static Image badgeSheet;
    public static byte dataBuffer[];
    private static int headerOffsets[];
    public static int audioMode = -1;
    public static String labels[];
    public static FontSet currentText;
    private static FontSet fontTable;
    public static final byte glyphWidths[] = new byte[256];
    private static byte[] glyphHeights = new byte[256];
    private static int selected;
    private static int cursorPos;
    private static int levelCount;
    private static int drawRoundIndex;
    private static int tileInfo[];
    private static int cursorCol;
    private static int cursorX;
    private static int slotCount;
    private static byte entryIndex[];
    private static byte buffer[];
    private static byte flags2;
    private static boolean active;
    private static int columns;
    private static byte bonusData[];
    private static int extraValues[];
    private static boolean extraTime;
    private static int codes[];
    public static int menuTimer;
    public static String statusText;
    private static short[] cellCodes;
    private static int currentStage;
    private static int lastStage;
    public static int idleState = -1;
    private static int cursorSlot;
    private static String messageText;
    public static short screenMode;
    private static int animFrame;
    private static int pageIndex;
    private static String[] itemNames2;
    private static int cardCount;
    public static int playerIndex;
    private static int slotOffset;
    private static int cursorSlots[] = new int[2];
    public static int[][] slotData = new int[2][];
    private static String[] entryLabels = new String[4];
    private static int frameCounter;
    private static int menuCursor;
    private static int introTimer;
    private static int pendingUpdate;
    private static int loadingCount;
    private static int bannerFlag;
    private static int scrollTop;
    private static int scrollBottom;
    private static int highlightColor;
    private static int compareIndex = -1;
    private static int inputAction;
    private static int titleY;
    private static int footerY;
    private static int fadeStep;
    private static int buttonSprite;
    private static int extraHeight;
    public static int nextScreen;
    public static int nextScreen2;
    private static int summaryIndex;
    private static int summaryCount;
    private static int summaryTotal;
}
