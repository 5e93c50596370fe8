import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private static byte[] orderPatterns = {1, 2, 3, 0, 0, 1, 2, 3, 2, 0, 1, 3, 0, 2, 3, 1, 2, 1, 0, 3, 1, 0, 3, 2};
    private static final int[] panelMetrics = {156, 0, 16};
    private static final int[] menuIndexes;
    private static int[] screenLabelIds = {2, 25, 26, 27, 28, 6, 114, 14, 18, 19, 50, 51, 93, 57, 115, 97, 91, 95, 94};
    private static final int[] optionLabelIds = {104, 103, 98, 99, 100, 101, 447, 448, 268, 263, 264, 265, 266, 267, 380, 378};
    private static final int[] fadeLevels = {0, 96, 255};
    public static final int[] flags = new int[20];
    public static Graphics graphics;
    public static Image logoImage;
    private static Image backdropImage2;
    private static Image barImage;
    private static Image iconImage;
    private static Image buttonImage;
    private static Image panelImage;
    private static Image cursorImage;
    private static Image frameImage;
    private static Image bannerImage2;
    private static Image arrowImage3;
    private static Image pieceImageAlt;
    private static Image extraImage;
    private static Image extraImage2;
    public static Image[] classImages = new Image[2];
    private static byte saveFlags;
    public static String[] labels;
    public static FontSet currentText;
    public static FontSet enemyStats;
    private static FontSet fontTable;
    public static final byte[] glyphWidths = new byte[256];
    public static final byte[] hiddenBuffer = new byte[256];
    private static byte[] glyphHeights = new byte[256];
    public static int barOffset;
    private static int cursorPos;
    private static int[] teamEntries;
    private static int cursorCol;
    // Seven shorts per team: points, wins, draws, losses, goals for, goals against, goal difference.
    private static short[] leagueTable;
    private static byte flags2;
    // Player records: low 20 bits hold (team << 4) + player, bits 20-22 a status, bits 23 and up a count.
    private static int[] codes;
    public static int popupTimer;
    private static int popupHeight;
    public static String statusText;
    public static int selectedIndex;
    public static int popupType;
    private static int listTop;
    private static int scrollIndex;
    public static short screenMode;
    public static int ownSlot;
    private static int slotOffset;
    public static int activeSlot;
    public static int[][] slotData = new int[2][];
    private static String[] entryLabels = new String[4];
    private static int scrollTop;
    private static int scrollBottom;
    private static int extraHeight;
    public static int nextScreen;
    public static int nextScreen2;
    public static Unit[] slots;

    private static final void recordResult(int homeRow, int awayRow, short homeGoals, short awayGoals) {
        // homeRow and awayRow are row starts (team * 7), not team numbers. A win gives 3 points
        // and a draw 1 to each side.
        leagueTable[homeRow + 4] += homeGoals;
        leagueTable[homeRow + 5] += awayGoals;
        leagueTable[homeRow + 6] += homeGoals;
        leagueTable[homeRow + 6] -= awayGoals;
        leagueTable[awayRow + 4] += awayGoals;
        leagueTable[awayRow + 5] += homeGoals;
        leagueTable[awayRow + 6] += awayGoals;
        leagueTable[awayRow + 6] -= homeGoals;
        if(homeGoals > awayGoals) {
            leagueTable[homeRow + 1]++;
            leagueTable[homeRow] += 3;
            leagueTable[awayRow + 3]++;
        } else if(awayGoals > homeGoals) {
            leagueTable[awayRow + 1]++;
            leagueTable[awayRow] += 3;
            leagueTable[homeRow + 3]++;
        } else {
            leagueTable[awayRow + 2]++;
            leagueTable[awayRow]++;
            leagueTable[homeRow + 2]++;
            leagueTable[homeRow]++;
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
        // round in cursorPos. Example with count 2 (doubled to 4): round 0 pairs {0,3,1,2}, round
        // 1 pairs {0,2,3,1}.
        byte next = (byte)(count - cursorPos%count);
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
            // Bit 8 of flags2 swaps home and away in every pairing.
            if((flags2 & 8) != 0) {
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
        // cursorCol is the team count and cursorPos the matches played. Six bytes per team: wins,
        // draws, then goals for and goals against as big-endian unsigned 16-bit values.
        for(int team = 0; cursorCol != team; team++) {
            int wins = data[offset++] & 255;
            int draws = data[offset++] & 255;
            int goalsFor = data[offset++] & 255;
            goalsFor <<= 8;
            goalsFor |= data[offset++] & 255;
            int goalsAgainst = data[offset++] & 255;
            goalsAgainst <<= 8;
            goalsAgainst |= data[offset++] & 255;
            leagueTable[team * 7 + 1] = (short)wins;
            leagueTable[team * 7 + 2] = (short)draws;
            leagueTable[team * 7 + 4] = (short)goalsFor;
            leagueTable[team * 7 + 5] = (short)goalsAgainst;
            // Losses, points and goal difference are not stored; they are derived. Example: 10
            // played, 4 wins, 3 draws gives 3 losses and 15 points.
            leagueTable[team * 7 + 3] = (short)(cursorPos - wins - draws);
            leagueTable[team * 7] = (short)(wins * 3 + draws);
            leagueTable[team * 7 + 6] = (short)(goalsFor - goalsAgainst);
        }

        return offset;
    }
    private static final int writeTable(byte data[], int offset) {
        for(int team = 0; cursorCol != team; team++) {
            // Wins and draws keep only their low byte, so values above 255 do not survive a write
            // and read.
            data[offset++] = (byte)leagueTable[team * 7 + 1];
            data[offset++] = (byte)leagueTable[team * 7 + 2];
            int value = leagueTable[team * 7 + 4];
            data[offset++] = (byte)(value >> 8);
            data[offset++] = (byte)value;
            value = leagueTable[team * 7 + 5];
            data[offset++] = (byte)(value >> 8);
            data[offset++] = (byte)value;
        }

        return offset;
    }
    private static final void compactPlayerRecords(boolean clearStatus) {
        if(codes == null)
            return;
        int length = codes.length;
        int kept = 0;
        for(int pos = 0; pos < length; pos++) {
            int record = codes[pos];
            byte status;
            // With clearStatus, the status bits are dropped unless bit 4 is set or bits 1 and 2
            // are both set.
            if(clearStatus && ((status = (byte)((record & 0x700000) >> 20)) & 4) != 4 && (status & 3) != 3)
                record &= 0xff8fffff;
            // Records with neither status nor count are removed. The array is always reallocated,
            // and becomes empty rather than null when nothing is kept.
            if((record & 0xfff00000) != 0)
                codes[kept++] = record;
        }

        int[] trimmed = new int[kept];
        System.arraycopy(codes, 0, trimmed, 0, kept);
        codes = trimmed;
    }
    private static final void updatePlayerRecords() {
        int ownTeam = slotData[ownSlot][0];
        int otherTeam = slotData[activeSlot][0];
        int scorerCount = (GameState.scorers[0] != null) ? GameState.goalCounts[0] + GameState.goalCounts[1] : 0;
        // Entries 0..15 are the slots from slotOffset. Entries from 16 on are scorers, one per
        // goal, and each adds one to its player's count.
        for(int entry = 0; scorerCount + 16 != entry; entry++) {
            int id;
            int bits;
            if(entry < 16) {
                int status;
                if((status = slots[slotOffset + entry].status) == 0)
                    continue;
                id = (ownTeam << 4) + slots[slotOffset + entry].index;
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
                if((unit = GameState.scorers[entry - 16]).side == ownSlot)
                    id = (ownTeam << 4) + unit.index;
                else
                    id = (otherTeam << 4) + unit.index;
                bits = 0x800000;
            }
            if(codes != null) {
                int length;
                int pos = length = codes.length;
                // Searches from the end for the same id in the low 20 bits. Slot entries replace
                // only the status bits and keep the count. Scorer entries add to the count. An id
                // not found is appended.
                do
                    if(pos-- <= 0)
                        break;
                while((codes[pos] & 0xfffff) != id);
                if(pos >= 0)
                    if(entry < 16) {
                        codes[pos] &= 0xff8fffff;
                        codes[pos] |= bits;
                    } else {
                        codes[pos] += bits;
                    }
                if(pos < 0) {
                    int previous[] = codes;
                    codes = new int[length + 1];
                    System.arraycopy(previous, 0, codes, 0, length);
                    codes[length] = id | bits;
                }
                continue;
            }
            codes = new int[1];
            codes[0] = id | bits;
        }

    }
    private static final void addScorers(int goals[], int homeEntry, int awayEntry) {
        if(goals[0] == 0 && goals[1] == 0)
            return;
        int count;
        if(codes == null)
            count = 0;
        else
            count = codes.length;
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
                    if((codes[pos] & 0xfffff) == id) {
                        codes[pos] += scored << 23;
                        break;
                    }

                if(pos == count) {
                    int previous[] = codes;
                    codes = new int[++count];
                    if(pos != 0)
                        System.arraycopy(previous, 0, codes, 0, pos);
                    codes[pos] = id | scored << 23;
                }
            }
        }

    }
    private static final void sortPlayerRecords() {
        if(codes == null)
            return;
        int last = codes.length;
        // Each pass moves the lowest count among 0..last into last, so the array ends sorted by
        // count, highest first. Ties may change order.
        while(last-- > 1) {
            // The unsigned shift reads the count from bit 23 up without sign extension.
            int lowest = codes[last] >>> 23;
            for(int pos = last; pos-- > 0;) {
                int value;
                if(lowest > (value = codes[pos] >>> 23)) {
                    lowest = value;
                    int swap = codes[last];
                    codes[last] = codes[pos];
                    codes[pos] = swap;
                }
            }

        }
    }
    public static final void configureMenu(int textIndex, int type) {
        statusText = labels[textIndex];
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
            // Type 4 also makes room for the text of labels[selectedIndex].
            popupHeight = 22 + textHeight(labels[selectedIndex]) + 16;
            break;

        default:
            popupTimer = 54;
            popupHeight = 22;
            break;
        }
    }
    public static final void updateMenu(int frame, boolean flag) {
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
                graphics.drawImage(logoImage, 0, row, 20);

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
                graphics.setColor(13421772);
                graphics.fillRect(240 - lineWidth, top - 1, lineWidth, 1);
                graphics.fillRect((240 - lineWidth) + 2, top - 3, lineWidth, 1);
                graphics.fillRect(0, bottom, lineWidth, 1);
                graphics.fillRect(0, bottom + 2, lineWidth - 2, 1);
                graphics.setColor(13369361);
                graphics.fillRect((240 - lineWidth) + 1, top - 2, lineWidth, 1);
                graphics.fillRect(0, bottom + 1, lineWidth - 1, 1);
                // Content shows only while the lines are at full length.
                if(9 < popupTimer && popupTimer - shift < 27) {
                    switch(popupType) {
                    case 1:
                        graphics.drawImage(GameState.popupImage, 120, 160, 3);
                        break;

                    case 3: {
                        int leftY = top + (barOffset | 1);
                        int rightY = (bottom - 1) - barOffset;
                        graphics.drawImage(classImages[0], 15, leftY, 3);
                        graphics.drawImage(classImages[1], 225, rightY, 3);
                        drawText(entryLabels[0], 30, leftY, 6);
                        drawText(entryLabels[2], 210, rightY, 10);
                        break;
                    }

                    case 4: {
                        setFont(fontTable, glyphHeights);
                        drawText(statusText, 120, top + 8, 17);
                        int textY = top + 16 + barOffset;
                        setFont(currentText, glyphWidths);
                        drawLines(labels[selectedIndex], (char)124, 120, textY, 17, -1);
                        break;
                    }

                    case 2:
                    default:
                        setFont(fontTable, glyphHeights);
                        drawText(statusText, 120, 160, 3);
                        setFont(currentText, glyphWidths);
                        break;
                    }
                }
            }
        }
        // When flag is set, the countdown stops while GameState.paused is set.
        if(!flag || !GameState.paused) {
            // A type 4 popup holds at timer 10, with its text still drawn, until a bit in 0x1030
            // of flags[8 + ownSlot] is set. It returns before the decrement.
            if(4 == popupType && 10 == popupTimer && 0 == (flags[8 + ownSlot] & 0x1030)) {
                nextScreen2 = 317;
                nextScreen = -1;
                drawMessages();
                return;
            }
            if(4 == popupType && 10 == popupTimer)
                Progress.trigger(2, false);
            popupTimer--;
            if(32 == screenMode) {
                if(0 == popupTimer) {
                    if(4 == popupType) {
                        if(0 == GameState.stage || 7 == GameState.stage || 11 == GameState.stage) {
                            GameState.finishStage();
                            return;
                        }
                    } else
                    if(labels[418] == statusText) {
                        GameState.savedStage = ++GameState.stage;
                        GameState.shownStage = GameState.stage;
                        if(7 < GameState.stage) {
                            GameState.finishTournament();
                            return;
                        }
                        GameState.startStage();
                        return;
                    }
                } else
                if(27 == popupTimer && labels[418] == statusText) {
                    Progress.trigger(9, false);
                    return;
                }
            }
        }
    }
    private static final void setScrollIndex(int top) {
        scrollTop = top;
        // menuIndexes holds pairs, and the second value of each pair is a level. The window runs
        // from top up to the first later entry with a higher level.
        int level = menuIndexes[(scrollTop << 1) + 1];
        for(int pos = scrollTop; pos < menuEntryCount; pos++)
            if(menuIndexes[(pos << 1) + 1] > level) {
                scrollBottom = pos;
                return;
            }

        scrollBottom = menuEntryCount;
    }
    private static final void setScrollAnchor(int bottom) {
        scrollBottom = bottom;
        // Reads the level of entry bottom-1. The window starts after the nearest earlier entry
        // with a lower level, or at 0.
        int level = menuIndexes[(scrollBottom << 1) - 1];
        for(int pos = scrollBottom; pos-- > 0;)
            if(menuIndexes[(pos << 1) + 1] < level) {
                scrollTop = pos + 1;
                return;
            }

        scrollTop = 0;
    }
    private static final void moveCursor(int total, int columns, int rows, boolean flag) {
        if((flags[8] & 0x2008) != 0) {
            // Moves right, wrapping to the start of the row. On a short last row it also returns
            // to the row start. Example: total 8, 3 columns, index 7 goes to 6.
            if(++scrollIndex%columns == 0) {
                scrollIndex-= columns;
                return;
            }
            if(scrollIndex >= total) {
                scrollIndex-= total%columns;
                return;
            }
        } else
        if((flags[8] & 0x804) != 0) {
            // Moves left, wrapping to the row end, clamped to the last entry.
            if(scrollIndex%columns != 0) {
                scrollIndex--;
                return;
            }
            if((scrollIndex+= columns - 1) >= total) {
                scrollIndex = total - 1;
                return;
            }
        } else
        if((flags[8] & 0x8203) != 0) {
            if((flags[8] & 0x201) != 0) {
                if(scrollIndex >= columns) {
                    if((scrollIndex-= columns) < scrollTop)
                        scrollTop-= columns;
                } else {
                    // Moving up from the first row wraps to the last row. If that cell is empty,
                    // the cursor goes one row up when flag is false and there are at most 4 rows,
                    // otherwise to the last entry.
                    if((scrollIndex+= columns * (rows - 1)) >= total) {
                        if(!flag && rows <= 4)
                            scrollIndex-= columns;
                        else
                            scrollIndex = total - 1;
                    }
                    if(rows > 4)
                        scrollTop = (rows - 4) * columns;
                }
            } else
            if((scrollIndex+= columns) < total) {
                if(scrollIndex >= scrollBottom)
                    scrollTop+= columns;
            } else
            if((flag || rows > 4) && scrollIndex < rows * columns) {
                scrollIndex = total - 1;
                if(rows > 4)
                    scrollTop = (rows - 4) * columns;
            } else {
                scrollIndex%= columns;
                scrollTop = 0;
            }
            // The visible window is always four rows tall.
            scrollBottom = scrollTop + (columns << 2);
            return;
        }
    }
    private static final void drawHeaderBar(int y, int x, int width, boolean flag) {
        graphics.setColor(13421772);
        graphics.fillRect(0, y, 240, 19);
        graphics.setColor(7829367);
        graphics.fillRect(0, y, 240, 1);
        graphics.fillRect(0, (y + 19) - 1, 240, 1);
        graphics.setColor(2236962);
        if(flag) {
            graphics.drawImage(barImage, x, y, 20);
            graphics.fillRect(x + 15, y + 2, width, 15);
            graphics.drawRegion(barImage, 0, 0, 15, 19, 3, x + 15 + width, y, 20);
        }
        // Transform 2 is a mirror, so the right cap faces inward. Transform 1 draws the opposite
        // cap at the left end of the fill.
        graphics.drawRegion(barImage, 0, 0, 15, 19, 2, 225 - x, y, 20);
        graphics.fillRect((225 - x) - width, y + 2, width, 15);
        graphics.drawRegion(barImage, 0, 0, 15, 19, 1, (210 - x) - width, y, 20);
    }
    private static final void drawDivider(int y) {
        graphics.setColor(6710869);
        graphics.fillRect(0, y, 240, 3);
        graphics.setColor(15658734);
        graphics.fillRect(0, y + 1, 240, 1);
    }
    private static final void drawButton(int style, int x, int y, int width, int tail, boolean flag) {
        Image leftImage = iconImage;
        Image rightImage = buttonImage;
        int edgeColor = 2236962;
        int fillColor = 11184810;
        int midColor = 13421772;
        int lightColor = 15658734;
        int shadowColor = 7829367;
        switch(style) {
        case 1:
            leftImage = frameImage;
            rightImage = bannerImage2;
            edgeColor = 15658734;
            fillColor = 12255317;
            midColor = 14483558;
            lightColor = 16716168;
            shadowColor = 10027076;
            break;

        case 2:
            leftImage = panelImage;
            rightImage = cursorImage;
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
        if(flag) {
            tailShift = tail;
            left-= total;
        }
        graphics.setColor(edgeColor);
        graphics.fillRect(left, y, total, 1);
        graphics.setColor(fillColor);
        graphics.fillRect(left, y + 1, total, 11);
        graphics.setColor(midColor);
        graphics.fillRect(left, y + 3, total, 7);
        graphics.setColor(lightColor);
        graphics.fillRect(left, y + 5, total, 3);
        graphics.setColor(fillColor);
        graphics.fillRect(x - tailShift, y + 7, tail, 1);
        graphics.setColor(shadowColor);
        graphics.fillRect(x - tailShift, y + 8, tail, 6);
        graphics.fillRect(left, y + 12, total, 2);
        graphics.setColor(edgeColor);
        graphics.fillRect(left, y + 14, total, 1);
        if(!flag) {
            graphics.drawImage(leftImage, left + tail, y, 20);
            graphics.drawImage(rightImage, left + total, y, 20);
            return;
        } else {
            graphics.drawRegion(leftImage, 0, 0, 17, 15, 2, (x - 17) - tail, y, 20);
            graphics.drawRegion(rightImage, 0, 0, 13, 15, 2, left - 13, y, 20);
            return;
        }
    }
    private static final void drawScrollArrows(int total, int x, int topY, int bottomY, int anchor) {
        if(scrollTop > 0)
            graphics.drawRegion(arrowImage3, 0, 0, 11, 8, 1, x, topY, anchor | 0x10);
        if(scrollBottom < total)
            graphics.drawImage(arrowImage3, x, bottomY, anchor | 0x10);
    }
    private static final void drawCursorArrow(int index, int leftX, int rightX, int y) {
        int frame = 0;
        if(index == scrollIndex)
            frame = 1;
        // pieceImageAlt holds two 11x8 frames side by side. The clip picks frame 1 for the
        // selected index, then the clip is reset to the full 240x320 screen.
        graphics.setClip(leftX, y, 11, 8);
        graphics.drawImage(pieceImageAlt, leftX - frame * 11, y, 20);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawRegion(pieceImageAlt, frame * 11, 0, 11, 8, 2, rightX, y, 20);
    }
    private static final void drawBackground(int innerColor, int outerColor) {
        if(backdropImage2 == null) {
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
                graphics.setColor(red + baseRed, green + baseGreen, step + baseBlue);
                graphics.fillRect(0, row, 240, 1);
                graphics.fillRect(0, 319 - row, 240, 1);
            }

            graphics.setColor(innerColor);
            graphics.fillRect(0, 55, 240, 210);
        } else {
            graphics.drawImage(backdropImage2, 0, 0, 20);
        }
    }
    private static final void drawTitleBox(int textIndex, int y) {
        setFont(enemyStats, hiddenBuffer);
        drawText(labels[textIndex], 120, y, 3);
        setFont(currentText, glyphWidths);
    }
    private static final void drawPromptBox(int textIndex) {
        int y = listTop - 19;
        if(extraHeight != 0)
            y -= extraHeight + 8 + 2;
        else
            y-= 3;
        drawHeaderBar(y, 15, 11, true);
        setFont(enemyStats, hiddenBuffer);
        drawText(labels[textIndex], 120, y + 9, 3);
        setFont(currentText, glyphWidths);
    }
    private static final void setLowBits(int value) {
        // Only bits 0-1 are replaced, so value must be 0..3 or it sets other bits.
        entryData[242] = (short)((entryData[242] & -4) | value);
    }
    private static final void setCellLevel(int cell, int level) {
        int pos = cell * 3 + 2;
        // Each cell is three shorts: value at cell*3, and a word at cell*3+2 with the level in
        // bits 4-10 (0..127) and a flag in bit 15.
        entryData[pos] = (short)((entryData[pos] & -2033) | (level << 4));
    }
    private static final void setCellValue(int cell, int value) {
        entryData[cell * 3] = (short)value;
    }
    private static final void setCellFlag(int cell, boolean flag) {
        int pos = cell * 3 + 2;
        if(flag)
            entryData[pos] |= 0x8000;
        else
            entryData[pos] &= 0x7fff;
    }
    private static final void setCellIfFlag(int cell, byte mask, int level) {
        // Any bit of mask present in saveFlags forces level 28.
        if((saveFlags & mask) == 0)
            setCellLevel(cell, level);
        else
            setCellLevel(cell, 28);
    }
}
