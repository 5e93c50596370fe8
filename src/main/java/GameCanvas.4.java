import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private static byte[] slotOffsets;
    private static int baseOffset;
    private static final int[] thresholdsA;
    private static final int[] thresholdsB;
    public static final int[] settings;
    private static int phase2;
    public static Graphics graphics;
    private static Image backdropImage;
    private static Image backdropImage2;
    private static Image backgroundImage3;
    public static byte[] dataBuffer;
    private static byte saveFlags;
    private static int bestScore;
    private static int bestLevel;
    private static int bestTime;
    private static int bestMoves;
    private static int[] headerOffsets;
    public static int audioMode = -1;
    public static String[] labels;
    public static FontSet currentText;
    private static int selected;
    private static int cursorPos;
    private static int levelCount;
    private static int cursorRow;
    private static int[] tileInfo;
    private static int cursorCol;
    private static int cursorX;
    private static int slotCount;
    private static short[] cellData;
    private static byte[] entryIndex;
    public static byte[] cache;
    private static byte[] buffer;
    private static int loadStep;
    private static byte flags2;
    private static boolean active;
    private static int columns;
    private static byte[] bonusData;
    private static int[] extraValues;
    private static boolean extraTime;
    private static boolean bonusAwarded;
    private static int[] codes;
    public static String statusText;
    private static long elapsedTime;
    public static short screenMode;
    private static String[] itemNames2;
    private static int cardCount;
    private static int[] config;

    static {
        slotOffsets = new byte[] {
                (byte) 0, (byte) 9, (byte) 15
        };
        baseOffset = 166 + GameCanvas.boxWidth + 12;

        thresholdsA = new int[]{220, 398, 572, 830, 1170};
        thresholdsB = new int[]{21499, 15420, 13602, 10513, 8250};
        settings = new int[]{
                1, 3, 0, 3, 0, 6, 0, 2,
                1, 2, 0, 2, 0, 3,
                1, 2, 0, 5, 0, 2,
                1, 2, 1, 12,
                0, 16,
                0, 16,
                0, 16,
                0, 16,
                0, 16,
                0, 16};
    }

    /**
     * Returns five 5-byte rows in the layout loadConfig reads back, 25 bytes in all.
     */
    private static final byte[] buildHeader(boolean useA) {
        byte rows[] = new byte[25];

        openStream("/m");
        setPosition(1514, 919);
        readStream();
        // The first byte at the header offset is the count, and the 16-bit values follow it.
        cardCount = dataBuffer[headerOffsets[0]] & 255;
        int offset = headerOffsets[0] + 1;
        openStream("/o");
        seekTo(0, 23252);
        readStream();
        int[] values = new int[5];
        int[] picks = new int[5];

        int k;
        for (k = 0; k < 5; k++) {
            picks[k] = MathUtil.nextInt(0, cardCount);
        }

        k = 0;

        // Values are filled in rank order, so they end up ordered by ascending pick. Offset
        // advances only on a match, and a pick matching no rank leaves its value at 0.
        for (int rank = 0; rank < cardCount; ++rank) {
            for (int pick = 0; pick < 5; ++pick) {
                if (picks[pick] == rank) {
                    values[k++] = (dataBuffer[offset++] & 255) << 8 | dataBuffer[offset++] & 255;
                }
            }
        }

        closeStream();
        int[] sorted = values;
        int pos = 0;

        // Each row: slot index, 16-bit value, 16-bit threshold.
        for (int slot = 0; slot < 5; ++slot) {
            rows[pos] = (byte) slot;
            rows[pos + 1] = (byte) (sorted[slot] >> 8);
            rows[pos + 2] = (byte) sorted[slot];
            if (useA) {
                rows[pos + 3] = (byte) (thresholdsA[slot] >> 8);
                rows[pos + 4] = (byte) thresholdsA[slot];
            } else {
                rows[pos + 3] = (byte) (thresholdsB[slot] >> 8);
                rows[pos + 4] = (byte) thresholdsB[slot];
            }

            pos += 5;
        }

        return rows;
    }

    /**
     * Reads the 25-byte layout from buildHeader into 15 ints, three per row.
     */
    private static final void loadConfig(boolean primary) {
        byte[] data;
        if (primary) {
            data = loadRecord("fgc");
        } else {
            data = loadRecord("fkc");
        }

        config = new int[15];
        int idx = 0;
        for (int offset = 0; offset < 25; offset += 5) {
            // The slot byte is read signed, unlike the two 16-bit fields.
            config[idx] = data[offset];
            // This is a big-endian 16-bit value: threshold 398 arrives as bytes 1 and 142, giving
            // 256 + 142.
            config[idx + 1] = ((data[offset + 1] & 255) << 8) + (data[offset + 2] & 255);
            config[idx + 2] = ((data[offset + 3] & 255) << 8) + (data[offset + 4] & 255);
            idx += 3;
        }
    }

    private static final void initState(byte mode) {
        active = false;
        loadStep = 0;
        cursorRow = 0;
        cursorX = 0;
        flags2 = 0;
        codes = null;
        int size;
        int total;
        // 5120 is 4096 | 1024, the two modes that take this branch.
        if ((screenMode & 5120) != 0) {
            int mult;
            if (audioMode < 6) {
                flags2 = (byte) (flags2 | 1);
                switch (audioMode) {
                    case 3:
                        size = 16;
                        levelCount = 6;
                        columns = 2;
                        cursorRow = 3;
                        break;
                    case 4:
                        size = 32;
                        levelCount = 10;
                        columns = 1;
                        cursorRow = 6;
                        flags2 = (byte) (flags2 | 6);
                        break;
                    case 5:
                        size = 48;
                        cursorX = 8;
                        levelCount = 11;
                        columns = 1;
                        cursorRow = 6;
                        flags2 = (byte) (flags2 | 6);
                        break;
                    default:
                        size = 32;
                        levelCount = 7;
                        columns = 3;
                        cursorRow = 3;
                }

                // Any mode except -1 replaces the flags chosen above. loadSave passes its stored
                // flags byte here.
                if (mode != -1) {
                    flags2 = mode;
                }

                // Bit 1 selects seven shorts per entry in cellData, the stride sortRange reads;
                // otherwise three.
                if ((flags2 & 1) != 0) {
                    mult = 7;
                    cursorCol = size;
                    entryIndex = new byte[size];

                    int j;
                    for (j = cursorCol; j-- > 0; ) {
                        entryIndex[j] = (byte) j;
                    }

                    if ((flags2 & 2) != 0) {
                        // Entries form groups of four with 18 bytes each, the layout updatePair
                        // and sortRange index. Sixteen entries give 72 bytes.
                        bonusData = new byte[(cursorCol >> 2) * 18];
                    }

                    settings[14] = 0;
                } else {
                    mult = 3;
                    // This is half the entries plus the extra 8 from audio mode 5, so 48 becomes
                    // 32. cursorX is cleared so slotCount equals size.
                    size = (size >> 1) + cursorX;
                    cursorX = 0;
                    if ((flags2 & 32) != 0) {
                        if (cursorPos >= levelCount - 2) {
                            // Shift binds looser than subtraction, so this is size >> (levelCount
                            // - 2 - cursorRow). For audio mode 4, 32 halves to 16, and 16 >> (10 -
                            // 2 - 6) leaves 4 entries.
                            cursorCol = size >> levelCount - 2 - cursorRow;
                        } else {
                            cursorCol = size >> cursorPos - cursorRow;
                        }

                        entryIndex = new byte[cursorCol];
                    } else {
                        cursorCol = size;
                    }

                    if ((flags2 & 4) == 0) {
                        settings[14] = 1;
                    } else {
                        settings[14] = 0;
                    }
                }
            } else {
                mult = 3;
                size = 16;
                cursorCol = 16;
                levelCount = 4;
                columns = 3;
                settings[14] = 1;
            }

            total = size * mult;
        } else {
            if (screenMode == 2048) {
                size = 16;
                // This is 16 entries at seven shorts each.
                total = 112;
                levelCount = 15;
                extraTime = false;
                extraValues = new int[16];
                entryIndex = new byte[16];

                for (int n = 16; n-- > 0; ) {
                    entryIndex[n] = (byte) n;
                }

                bonusAwarded = false;
            } else {
                if (audioMode >= 6) {
                    size = 20;
                    levelCount = 38;
                    flags2 = (byte) (flags2 | 4);
                } else {
                    size = 16;
                    levelCount = 15;
                }

                total = size * 7;
                entryIndex = new byte[size];

                for (int n = size; n-- > 0; ) {
                    entryIndex[n] = (byte) n;
                }
            }

            cursorCol = size;
            columns = 0;
            settings[14] = 0;
        }

        // Each slot takes three ints. Audio mode 5 with bit 1 kept gives 48 + 8 = 56 slots and 168
        // ints.
        tileInfo = new int[(slotCount = size + cursorX) * 3];
        cellData = new short[total];
    }

    private static final void reset() {
        tileInfo = null;
        cellData = null;
        entryIndex = null;
        cache = null;
        buffer = null;
        bonusData = null;
        extraValues = null;
        codes = null;
        flags2 = 0;
        bonusAwarded = false;
        extraTime = false;
    }

    private static final int modeCode() {
        switch (audioMode) {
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
     * Moves the slot's name and its three tileInfo ints; selected follows the slot equal to
     * target.
     */
    private static final void copyItem(int from, int to, String[] names, int[] values, int target) {
        if (from == target) {
            selected = to;
        }

        names[to] = itemNames2[from];
        int src = from * 3;
        int dst = to * 3;
        values[dst] = tileInfo[src];
        values[dst + 1] = tileInfo[src + 1];
        values[dst + 2] = tileInfo[src + 2];
    }

    /**
     * Keeps the caller's arrays themselves, so later writes through tileInfo show in values.
     */
    private static final void loadItems(int count, String[] names, int[] values) {
        cursorCol = count;
        cursorX = 0;
        slotCount = cursorCol + cursorX;
        itemNames2 = names;
        tileInfo = values;
        cellData = new short[count * 3];
    }

    // Skips a length-prefixed block, then reads the following UTF string from the data buffer.
    private static final String readString(int index) {
        try {
            index += 149;
            // The +2 skips the block's own length prefix.
            int start = index + (((dataBuffer[index] & 255) << 8 | dataBuffer[index + 1] & 255) + 2);
            // The +2 keeps the UTF length prefix inside the stream that readUTF consumes. Any
            // failure, including running past the buffer, returns null.
            int len = ((dataBuffer[start] & 255) << 8 | dataBuffer[start + 1] & 255) + 2;
            return DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(dataBuffer, start, len)));
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Names load only once, and tileInfo must already hold slotCount entries.
     */
    private static final void ensureNames() {
        if (itemNames2 != null) {
            return;
        }

        openStream("/o");
        setPosition(0, 23252);
        readStream();
        itemNames2 = new String[slotCount];

        for (int i = 0; i < slotCount; i++) {
            itemNames2[i] = readString(tileInfo[i * 3]);
        }

        closeStream();
    }

    private static final void generateOrder(int first, int second, int[] out) {
        int packedA = tileInfo[first * 3 + 2];
        int packedB = tileInfo[second * 3 + 2];
        int totalA = 5;
        int totalB = 5;

        for (int k = 0; k < 5; k++) {
            // Reads five 4-bit fields of the 24-bit packed value, at shifts 0 to 16. Each total is
            // 5 plus their sum, so it lies from 5 to 80.
            totalA += packedA >> (k << 2) & 15;
            totalB += packedB >> (k << 2) & 15;
        }

        int extraA;
        if (MathUtil.nextInt(0, 6) == 5) {
            extraA = MathUtil.nextInt(0, 3);
        } else {
            extraA = 0;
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
            countA = MathUtil.nextInt(0, 3 - countB + extraA) + 1 + countB;
        } else if (roll < totalA + totalB) {
            countA = MathUtil.nextInt(0, 2);
            countB = MathUtil.nextInt(0, 3 - countA + extraA) + 1 + countA;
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
            // Each store owns one saveFlags bit: -3 clears 2, -2 clears 1, -5 clears 4 and -9
            // clears 8.
            saveFlags = (byte) (saveFlags & -3);
            bestScore = 0;
            String name = "cup";
            try {
                // Deleting a store that does not exist throws, and ignoring it lets the remaining
                // clears run.
                RecordStore.deleteRecordStore(name);
            } catch (Throwable ignored) {
            }
        }

        if (screenMode == 512 || all) {
            saveFlags = (byte) (saveFlags & -2);
            bestLevel = 0;
            String name = "lg";
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Throwable ignored) {
            }
        }

        if (screenMode == 2048 || all) {
            saveFlags = (byte) (saveFlags & -5);
            bestTime = 0;
            String name = "sc";
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Throwable ignored) {
            }
        }

        if (screenMode == 4096 || all) {
            saveFlags = (byte) (saveFlags & -9);
            bestMoves = 0;
            String name = "uefa";
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Throwable ignored) {
            }
        }

        saveConfig();
    }

    private static final String describeStatus(int total, int needed, String label) {
        if ((flags2 & 1) != 0 && cursorPos < needed) {
            return new StringBuffer().append(labels[88]).append(" - ").append(label).toString();
        } else if (total == 1) {
            return labels[83];
        } else {
            String text = new StringBuffer().append("1/").append(String.valueOf(total)).append(' ').append(labels[83]).toString();
            if ((flags2 & 4) != 0) {
                if ((flags2 & 8) != 0) {
                    text = new StringBuffer().append(text).append(" - ").append(labels[87]).toString();
                } else {
                    text = new StringBuffer().append(text).append(" - ").append(labels[86]).toString();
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

        // Record layout: byte 0 packs audioMode in the high nibble and settings[2] in the low one,
        // and bytes 1 to 3 are cursorPos, flags2 and selected. Every read below must follow the
        // order in which the record was written.
        audioMode = (data[0] & 240) >> 4;
        pos++;
        settings[2] = data[0] & 15;
        pos++;
        cursorPos = data[1] & 255;
        pos++;
        // initState must run before the slot loop because it sizes tileInfo and cellData from
        // slotCount. A stored flags byte of -1 keeps the flags that initState computes.
        initState(flags2 = data[2]);
        pos++;
        selected = data[3] & 255;
        openStream("/o");
        setPosition(0, 23252);
        readStream();
        itemNames2 = new String[slotCount];

        int k;
        int g;
        for (k = 0; slotCount != k; k++) {
            // Each slot stores a 2-byte offset into the "/o" data. The slot's byte sits at that
            // offset and its 24-bit packed value 113 bytes later.
            g = (data[pos++] & 255) << 8 | data[pos++] & 255;
            int base = k * 3;
            tileInfo[base] = g;
            tileInfo[base + 1] = dataBuffer[g] & 255;
            tileInfo[base + 2] = (dataBuffer[g + 113] & 255) << 16 | (dataBuffer[g + 113 + 1] & 255) << 8 | dataBuffer[g + 113 + 2] & 255;
            itemNames2[k] = readString(g);
        }

        closeStream();
        if ((screenMode & 5120) != 0) {
            if ((flags2 & 1) != 0) {
                if ((flags2 & 2) != 0) {
                    for (k = 0; k < bonusData.length; ++k) {
                        bonusData[k] = data[pos++];
                    }
                }

                pos = readCells(data, pos);
            } else {
                if ((flags2 & 32) != 0) {
                    for (k = 0; k < entryIndex.length; ++k) {
                        entryIndex[k] = data[pos++];
                    }
                }

                for (k = 0; slotCount != k; k++) {
                    g = k * 3;
                    cellData[g] = (short) (data[pos++] & 255);
                    cellData[g + 1] = (short) (data[pos++] & 255);
                    cellData[g + 2] = (short) (data[pos++] & 255);
                }
            }
        } else {
            if (screenMode != 512) {
                for (k = 0; cursorCol != k; k++) {
                    extraValues[k] = (data[pos++] & 255) << 8 | data[pos++] & 255;
                }

                if (data[pos++] == 15) {
                    extraTime = true;
                }
            }

            pos = readCells(data, pos);
        }

        int codeCount;
        // A zero count leaves codes null, as initState set it; otherwise that many 4-byte
        // big-endian values follow.
        if ((codeCount = data[pos++] & 255) != 0) {
            codes = new int[codeCount];

            for (k = 0; codeCount != k; k++) {
                codes[k] = (data[pos++] & 255) << 24 | (data[pos++] & 255) << 16 | (data[pos++] & 255) << 8 | data[pos++] & 255;
            }
        }

        if ((flags2 & 1) != 0) {
            // Table mode ranks each group of four separately, while modes 512 and 2048 (2560) rank
            // all entries at once.
            k = cursorCol >> 2;

            for (g = 0; k != g; ++g) {
                int start = g << 2;
                sortRange(start, start + 4);
            }
        } else if ((screenMode & 2560) != 0) {
            sortRange(0, cursorCol);
            // The bonus applies at the final level when selected ends in positions 0 or 1, or in
            // positions 14 or 15 when extraTime is set.
            if (screenMode == 2048 && cursorPos == levelCount && (!extraTime && (entryIndex[0] == selected || entryIndex[1] == selected) || extraTime && (entryIndex[15] == selected || entryIndex[14] == selected))) {
                bonusAwarded = true;
            }
        }

        if (screenMode == 4096) {
            backdropImage2 = null;
            loadBanner();
        }

    }

    private static final void drawSprite(int x, int y, int anchor) {
        graphics.drawImage(backgroundImage3, x, y, anchor);
    }

    private static final void advance(boolean full) {
        // With bit 4 set, the position moves only while bit 8 is also set, and bit 8 toggles
        // below, so such rounds advance on every second call.
        if ((flags2 & 4) == 0 || (flags2 & 8) != 0) {
            ++cursorPos;
        }

        if (cursorPos == levelCount - 1) {
            // Reaching the last level drops every flag except bit 32.
            flags2 = (byte) (flags2 & 32);
            settings[14] = 1;
        }

        int half;
        byte entry;
        // Bits 8 and 16 (24) must both be set. kept holds cursorCol >> 1 entries, so no more than
        // half the entries may match the current round.
        if (full && (flags2 & 24) == 24) {
            int[] kept = new int[half = cursorCol >> 1];
            int count = 0;

            for (int k = 0; k < cursorCol; ++k) {
                entry = entryIndex[k];
                if (cellData[entry * 3] == cursorPos - cursorRow) {
                    kept[count++] = entry;
                }
            }

            entryIndex = new byte[half];

            // Shuffle the kept entries into the new index.
            for (int k = 0; k < half; ++k) {
                // This is a rejection shuffle: a used slot is marked -1 and redrawn, which relies
                // on every kept value being 0 or more.
                int pick;
                do {
                    pick = MathUtil.nextInt(0, half);
                } while ((entry = (byte) kept[pick]) == -1);

                kept[pick] = -1;
                entryIndex[k] = entry;
            }

            cursorCol = half;
        }

        if ((flags2 & 16) != 0 && cursorPos == levelCount - 2) {
            flags2 = (byte) (flags2 & -17);
        }

        if ((flags2 & 4) != 0) {
            // Precedence makes this (flags2 & -9) | ((flags2 & 8) ^ 8), which toggles bit 8: 12
            // becomes 4 and 4 becomes 12.
            flags2 = (byte) (flags2 & -9 | flags2 & 8 ^ 8);
        } else {
            flags2 = (byte) (flags2 & -9);
        }

    }

    private static final int colorFor(int index) {
        return index == selected ? 10083822 : 15658734;
    }

    private static final void drawBars(int x, int y, int step, int idx, int count, boolean flip) {
        int slot = idx;
        if ((flags2 & 32) != 0) {
            slot = entryIndex[slot];
        }

        int lines;
        // This is the number of levels the entry has passed beyond the tree's first column; zero
        // or less draws nothing.
        if ((lines = (cellData[slot * 3] - (levelCount - cursorRow - (columns + 1)))) > 0) {
            graphics.setColor(16711680);

            for (int k = 0; k < lines; ++k) {
                if (k >= count) {
                    if (!flip) {
                        graphics.fillRect(x, y, 37, 1);
                    } else {
                        graphics.fillRect(x - 37, y, 37, 1);
                    }
                } else {
                    if (flip) {
                        x -= 7;
                    }

                    graphics.fillRect(x, y, 7, 1);
                    if (!flip) {
                        x += 7;
                    }

                    // Bit k of idx picks whether the connector turns up or down at level k. The
                    // step doubles per level to match drawTree's halving spans.
                    if ((idx & 1 << k) != 0) {
                        graphics.drawLine(x, y, x, y - step);
                        y -= step;
                    } else {
                        graphics.drawLine(x, y, x, y + step);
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
        graphics.setColor(6710886);
        graphics.drawLine(x, top, x, bottom);
        if (!flip) {
            x -= 7;
        }

        graphics.fillRect(x, top, 7, 1);
        graphics.fillRect(x, bottom, 7, 1);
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
            if ((flags2 & 32) != 0) {
                leftIdx = entryIndex[leftIdx];
                child = entryIndex[child];
            }

            graphics.setColor(colorFor(leftIdx));
            graphics.drawRect(x, topY, 22, 15);
            drawSlotFrame(x + 1, topY + 1, tileInfo[leftIdx * 3 + 1], 0);
            graphics.setColor(colorFor(child));
            graphics.drawRect(x, bottomY, 22, 15);
            drawSlotFrame(x + 1, bottomY + 1, tileInfo[child * 3 + 1], 0);
        } else {
            drawTree(x, top, child, depth, levels, flip);
            drawTree(x, bottom, child + 1, depth, levels, flip);
        }

    }

    private static final void updatePair(int first, int second, short s1, short s2) {
        int lo;
        short loScore;
        short hiScore;
        int delta;
        int hi;
        if (first < second) {
            lo = first;
            loScore = s1;
            hi = second;
            hiScore = s2;
            delta = -s2;
        } else {
            lo = second;
            loScore = s2;
            hiScore = s1;
            delta = s2;
            hi = first;
        }

        int offset;
        int group;
        // This finds the pair's offset inside its group of four. The 18 bytes hold six pairs of 3
        // bytes, and slotOffsets gives where lo's pairs start: 0, 9 or 15. For lo 5 and hi 7 the
        // offset is 18 + 9 + 3 = 30. Both indices must share a group.
        offset = (group = lo >> 2) * 18 + slotOffsets[lo - (group << 2)] + (hi - lo - 1) * 3;
        // Byte 0 moves by 3 per win or loss from lo's side, and byte 1 adds lo's margin. Compound
        // assignment on a byte narrows, so totals past 127 wrap to negative.
        if (loScore > hiScore) {
            bonusData[offset] += 3;
        } else if (loScore < hiScore) {
            bonusData[offset] -= 3;
        }

        bonusData[offset + 1] += (byte) ((short) (loScore - hiScore));
        bonusData[offset + 2] += (byte) delta;
    }

    public static final boolean isFinished() {
        // True only when bits 2, 4 and 8 are all set.
        return (flags2 & 14) == 14;
    }

    public static final int compareItems(int a, int b, int[] extra) {
        int extraA = 0;
        int extraB = 0;
        if (extra != null) {
            extraA = extra[0];
            extraB = extra[1];
        }

        int diff;
        // a and b are cellData offsets, not entry indices. The result is 0 or 1 when the summed
        // fields differ, 32 or 33 when only field +2 decides, and -1 on a full tie.
        if ((diff = cellData[a + 1] + cellData[a + 2] + extraA - (cellData[b + 1] + cellData[b + 2] + extraB)) > 0) {
            return 0;
        } else if (diff < 0) {
            return 1;
        } else {
            int scoreDiff;
            return (scoreDiff = cellData[a + 2] - (cellData[b + 2] + extraB)) > 0 ? 32 : (scoreDiff < 0 ? 33 : -1);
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
                    short key = cellData[cell];
                    short second = cellData[cell + 6];
                    short third = cellData[cell + 4];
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
                        if ((flags2 & 2) != 0 && cursorPos == cursorRow - 1) {
                            int group;
                            int off = (group = prev >> 2) * 18 + slotOffsets[prev - (group << 2)] + (cur - prev - 1) * 3;
                            flag = bonusData[off] < 0 || bonusData[off + 1] < 0 || bonusData[off + 2] < 0;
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

            entryIndex[pos] = (byte) bestIdx;
            taken |= 1 << bestIdx;
        }

    }
}
