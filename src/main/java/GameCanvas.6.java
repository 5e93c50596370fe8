import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private static final int[] baseOffsets = {156, 0, 16};
    private static final String[] creditNames = {"Tomas", "Berit", "Lin-Ho", "Rurik", "QKV"};
    private static int[] iconIds = {189, 189, 196, 196, 194, 193, 184, 184, 186, 185, 190, 190, 181, 181, 199, 182, 182,
            320, 195, 320, 181, 181, 198, 182, 197, 320, 188, 320, 200, 200, 187, 183, 183, 183, 192, 191};
    public static final int[] settings = {1, 3, 0, 3, 0, 6, 0, 2, 1, 2, 0, 2, 0, 3, 1, 2, 0, 5, 0, 2, 1, 2, 1, 12, 0, 16, 0,
            16, 0, 16, 0, 16, 0, 16, 0, 16};
    public static final int[] flags = new int[20];
    private static MIDlet midlet;
    public static Graphics graphics;
    public static boolean repaintPending;
    private static Image iconImage2;
    private static Image arrowImage4;
    private static Image buttonImage2;
    private static Image cellIcons;
    private static Image barImage2;
    public static Image[] classImages = new Image[2];
    private static Image barImage3;
    private static Image backgroundImage3;
    private static Image arrowImage;
    private static Image backImage;
    private static Image badgeSheet;
    private static Image arrowImage2;
    private static RecordStore recordStore;
    private static final int[] categoryColors = {15654161, 3394781, 1162086, 16720435};
    private static boolean canPlay;
    public static String[] labels;
    public static FontSet currentText;
    public static FontSet enemyStats;
    public static final byte[] glyphWidths = new byte[256];
    public static final byte[] hiddenBuffer = new byte[256];
    public static int barOffset;
    private static int selected;
    private static int itemCount;
    private static boolean useIndirect;
    private static short[] cellCodes;
    private static byte[] cellFlags;
    private static int listTop;
    private static int cursor;
    private static String[] itemNames2;
    private static int[] cardData2;
    public static int playerIndex;
    private static int slotOffset;
    public static int[][] slotData = new int[2][];
    private static String[] entryLabels = new String[4];
    private static int scrollTop;
    private static int scrollBottom;
    private static boolean dirty;
    private static int highlightColor;
    private static int compareIndex = -1;
    private static int[][] curves = new int[2][];
    private static int extraHeight;
    public static int nextScreen2;
    public static Unit[] slots;
    private static short bonusLevel;
    public static int flagBits;

    private static final void layoutList(int x) {
        // a leading -1 means: {-1, count, code} repeats one cell code count times
        if (cellCodes[0] == -1) {
            useIndirect = true;
            itemCount = cellCodes[1];
            short fill = cellCodes[2];
            cellCodes = new short[itemCount];
            for (int i = 0; i < itemCount; i++) {
                cellCodes[i] = fill;
            }
        } else {
            useIndirect = false;
            itemCount = cellCodes.length;
        }
        cellFlags = new byte[itemCount];
        cursor = 0;
        for (int i = 0; i < itemCount; i++) {
            // Each cell code picks three ints in cellData: the label index, the option label base
            // (or -1), and a flag word. Bit 0x8000 disables the row, bit 0x1 gives it a value
            // column, and bits 4 to 10 pick the settings entry.
            int o = cellCodes[i] * 3;
            // The cursor starts on the first row without bit 0x8000. Disabled rows in front push
            // it forward one by one. If every row is disabled, it ends at itemCount.
            if (cursor == i) {
                if ((cellData[o + 2] & 0x8000) == 0) {
                    if ((cellData[o + 2] & 0x1) != 0) {
                        // The starting row gets its full offset at once (4 or 20, the same targets
                        // drawList uses), so it does not slide in.
                        cellFlags[i] = 4;
                    } else {
                        cellFlags[i] = 20;
                    }
                    continue;
                } else {
                    cursor++;
                }
            }
            cellFlags[i] = 0;
        }
        // The cursor < itemCount check keeps the lookup in range when every row is disabled.
        if (cursor < itemCount && (cellData[(cellCodes[cursor] * 3) + 2] & 0x3) != 1) {
            nextScreen2 = 317;
        } else {
            nextScreen2 = -1;
        }
        scrollTop = 0;
        int rows;
        // At most 12 rows show at once. Longer lists scroll and draw arrows in drawList.
        if (itemCount > 12) {
            scrollBottom = scrollTop + 12;
            rows = 12;
        } else {
            scrollBottom = itemCount;
            rows = itemCount;
        }
        if (x == -1) {
            // This centres the visible rows on a 320-pixel screen at 15 pixels per row. For
            // example, 5 rows give (320 - 75) >> 1 = 122.
            listTop = (320 - rows * 15) >> 1;
            return;
        }
        listTop = x;
    }

    private static final void drawTitle() {
        if (repaintPending) {
            drawButton(0, 240, 61, 102, 0, true);
            drawText(labels[150], 225, 69, 10);
        }
    }

    private static final void drawList(String[] items) {
        String[] labelList;
        if (items == null) {
            labelList = labels;
        } else {
            labelList = items;
        }
        int y = listTop;
        for (int row = scrollTop; row < scrollBottom; row++) {
            int offset = cellCodes[row] * 3;
            int flag = cellFlags[row];
            int bg;
            int fg;
            if ((cellData[offset + 2] & 0x1) != 0) {
                bg = 4;
                fg = 223;
            } else {
                bg = 20;
                fg = 192;
            }
            int mode;
            if ((cellData[offset + 2] & 0x8000) != 0) {
                mode = 2;
            } else if (row == cursor) {
                if (flag < bg) {
                    // The cursor row's offset closes 150/256 of the remaining gap each frame. For
                    // example, 0 to 20 goes 0, 11, 16, 18 and so on.
                    flag += ((bg - flag) * 150) >> 8;
                }
                mode = 1;
            } else {
                if (flag > 0) {
                    // Rows off the cursor slide back 3 pixels per frame. The new offset is stored
                    // per row, so the animation carries across frames.
                    flag -= 3;
                }
                mode = 0;
            }
            drawButton(mode, 0, y, fg, flag, false);
            int i = 0;
            // A caller-supplied array is indexed from 0 rather than by the cell's label index.
            if (items == null) {
                i = cellData[offset + 0];
            }
            if (useIndirect) {
                // With a repeated cell code, the row number is added so each row shows the next
                // label.
                i += row;
            }
            drawText(labelList[i], 15 + flag, y + 8, 6);
            if ((cellData[offset + 2] & 0x1) != 0) {
                drawCursorArrow(row, 114, 205, y + 4);
                Object placeholder = null;
                int code = (cellData[offset + 2] >> 4) & 0x7F;
                String text;
                if (cellData[offset + 1] != -1) {
                    // The option label is the base index plus the current setting value. A base of
                    // -1 shows the raw number instead.
                    text = labels[cellData[offset + 1] + settings[code]];
                } else {
                    text = String.valueOf(settings[code]);
                }
                drawText(text, 165, y + 8, 3);
            }
            cellFlags[row] = (byte) flag;
            y += 15;
        }
        if (itemCount > 12) {
            drawScrollArrows(itemCount, 228, listTop - 8, y, 4);
        }
    }

    private static final void drawDivider(int y1, int y2, byte flags) {
        graphics.setColor(15658734);
        graphics.fillRect(0, y1 - 3, 240, 1);
        graphics.fillRect(0, y2 + 2, 240, 1);
        graphics.setColor(13421772);
        graphics.fillRect(0, y1 - 2, 240, 2);
        graphics.fillRect(0, y2, 240, 2);
        if ((flags & 1) != 0) {
            graphics.drawImage(iconImage2, 0, y2 + 3, 36);
        }
        if ((flags & 2) != 0) {
            // Flag bit 2 draws the icon flipped at the top right. Bit 1 draws it at the bottom
            // left.
            graphics.drawRegion(iconImage2, 0, 0, 13, 16, 3, 227, y1 - 3, 20);
        }
    }

    private static final void drawSlotFrame(int x, int y, int frame, int color) {
        graphics.setColor(color);
        graphics.drawRect(x, y, 20, 13);
        graphics.setClip(x + 1, y + 1, 19, 12);
        graphics.drawImage(barImage2, x + 1, (y + 1) - (frame * 12), 20);
        // The clip is reset to the full 240x320 screen so later drawing is not cut off.
        graphics.setClip(0, 0, 240, 320);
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
            drawSlotFrame(boxX, y, cardData2[(cursor * 5) + 1], 7829367);
            label = itemNames2[(cursor << 1) + 1];
            stats = cardData2[(cursor * 5) + 3];
        } else {
            graphics.drawImage(classImages[slot], boxX, y, 20);
            label = entryLabels[(slot << 1) + 1];
            stats = slotData[slot][3];
        }
        drawText(label, textX, y + 8, 2 | textMode);
        if (showStats) {
            // five 4-bit stat values packed into one int, drawn as a closed polygon
            int packed = stats;
            graphics.setColor(lineColor);
            // Each 4-bit value gives a radius of 19 to 64. layout entries are scaled by >> 6, so a
            // layout value of 64 reaches the full radius. For example, nibble 5 gives radius 34,
            // and layout 64 gives 34 pixels. The start point is vertex 4 (bits 16 to 19), so the
            // last line closes the shape.
            int radius = 19 + (3 * ((packed >> 16) & 0xF));
            int prevX = 120 + ((layout[4][1] * radius) >> 6);
            int prevY = 117 + ((layout[4][2] * radius) >> 6);
            for (int k = 0; k < 5; k++) {
                int r = 19 + (3 * ((packed >> (k << 2)) & 0xF));
                int px = 120 + ((layout[k][1] * r) >> 6);
                int py = 117 + ((layout[k][2] * r) >> 6);
                graphics.drawLine(prevX, prevY, px, py);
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
        graphics.setColor(4473924);
        graphics.fillRect(x, y, w, h);
        graphics.setColor(15658734);
        graphics.drawRect(x - 2, y - 3, w + 3, h + 5);
        graphics.setColor(8952200);
        graphics.drawRect(x - 1, y - 2, w + 1, h + 3);
        graphics.fillRect(x - 1, y - 1, w + 1, 1);
        graphics.fillRect(x - 1, y + h, w + 1, 1);
    }

    private static final void drawStatLabels() {
        drawPanel(77, 83, 85, 65);
        graphics.drawImage(arrowImage4, 120, 117, 3);
        for (int i = 0; i < 5; i++) {
            drawText(labels[layout[i][0]], 120 + layout[i][1] + layout[i][3], 117 + layout[i][2] + layout[i][4], 33);
        }
    }

    // true for the unit in position 0, or a reserve unit (position 11 and up) whose role is 1
    private static final boolean isAvailable(Unit unit) {
        if (unit.position == 0 || (unit.position >= 11 && unit.role == 1)) {
            return true;
        }
        return false;
    }

    private static final void drawRadar(byte[] values, byte[] compare, int mode, boolean hideThird) {
        int originX;
        int originY;
        if (mode == 1) {
            originX = 120;
            originY = 98;
            drawPanel(77, 64, 85, 65);
            graphics.drawImage(arrowImage4, 120, 98, 3);
        } else {
            originX = 197;
            originY = 130;
            drawPanel(160, 98, 74, 64);
            graphics.drawImage(buttonImage2, 197, 130, 3);
        }
        for (int i = 0; i < 5; i++) {
            int code;
            // With hideThird, spoke 2 takes label 60 and value index 5 instead of index 2. Each
            // values array therefore needs at least six entries.
            if (i == 2 && hideThird) {
                code = 60;
            } else {
                code = layout[i][0];
            }
            drawText(labels[code], originX + layout[i][mode] + layout[i][mode + 2], originY + layout[i][mode + 1] + layout[i][mode + 3], 33);
        }
        byte[] current = values;
        graphics.setColor(14483473);
        // draws the first value set, then the comparison set (if any) in the highlight colour
        while (true) {
            int radius = 19 + (3 * current[4]);
            int px = originX + ((layout[4][mode] * radius) >> 6);
            int py = originY + ((layout[4][mode + 1] * radius) >> 6);
            for (int k = 0; k < 5; k++) {
                int v;
                if (k == 2 && hideThird) {
                    v = current[5];
                } else {
                    v = current[k];
                }
                int r = 19 + (3 * v);
                int nx = originX + ((layout[k][mode] * r) >> 6);
                int ny = originY + ((layout[k][mode + 1] * r) >> 6);
                graphics.drawLine(px, py, nx, ny);
                px = nx;
                py = ny;
            }
            // If compare is the same array as values, the shape is drawn once.
            if (current == compare || compare == null) {
                return;
            }
            current = compare;
            graphics.setColor(highlightColor);
        }
    }

    private static final void drawItemGrid(int kind, int y, int x, int mask, boolean reversed) {
        int[] offsets = curves[kind];
        int baseIndex = kind << 4;
        // The same 48x28 region is drawn four times with different transforms and anchors around
        // one corner point. Here the parameter y is the horizontal coordinate and x the vertical
        // one.
        graphics.drawRegion(barImage3, 0, 0, 48, 28, 0, y + 1, x + 1, 40);
        graphics.drawRegion(barImage3, 0, 0, 48, 28, 2, y, x + 1, 36);
        graphics.drawRegion(barImage3, 0, 0, 48, 28, 1, y + 1, x, 24);
        graphics.drawRegion(barImage3, 0, 0, 48, 28, 3, y, x, 20);
        int ofs = 0;
        // curves[kind] holds three ints per item: x offset, y offset and a mask. That is 33 ints
        // for 11 items, matched with slots[kind * 16 + k].
        for (int k = 0; k < 11; k++) {
            int baseX = y - 4;
            int cx;
            if (reversed) {
                cx = baseX - offsets[ofs++];
            } else {
                cx = baseX + offsets[ofs++];
            }
            int cy = x - 4 - offsets[ofs++];
            int frame;
            // Frame 4 replaces the item's own frame for bits set in mask, but only while bit 0x4
            // of flagBits is clear.
            if ((flagBits & 4) == 0 && (mask & (1 << k)) != 0) {
                frame = 4;
            } else {
                frame = firstSetBitIndex(offsets[ofs]);
            }
            ofs++;
            graphics.setClip(cx, cy, 9, 9);
            // The clip shows one 9-pixel frame of the strip. The image is shifted left by frame *
            // 9.
            graphics.drawImage(arrowImage2, cx - (frame * 9), cy, 20);
            if (slots[baseIndex + k].excluded) {
                graphics.setColor(0);
                graphics.drawLine(cx, cy, cx + 9, cy + 9);
            }
        }
        graphics.setClip(0, 0, 240, 320);
    }

    private static final void drawSkillIcon(int mask, int x, int y) {
        graphics.setColor(3359795);
        graphics.fillRect(x, y, 26, 14);
        // categoryColors has four entries, so the mask's first set bit must be 0 to 3.
        graphics.setColor(categoryColors[firstSetBitIndex(mask)]);
        graphics.fillRect(x, y + 12, 26, 2);
        // Only single-bit masks get their own label. Any other mask falls back to labels[0].
        drawText(labels[1 == mask ? 333
                : 2 == mask ? 330
                : 4 == mask ? 335 : 8 == mask ? 332 : 16 == mask ? 336 : 32 == mask ? 334 : 128 == mask ? 337 : 64 == mask ? 331 : 0], x + 13, y + 7, 3);
    }

    private static final void scrollSelection() {
        // In flags[8], the 0x201 bits move up, 0x8002 move down, and 0x280c toggle the energy
        // view.
        if ((flags[8] & 0x201) != 0) {
            if (--cursor < scrollTop) {
                if (scrollTop > 0) {
                    scrollTop--;
                    scrollBottom--;
                } else {
                    // Moving up from the top wraps to the last window of a 16-row list: rows 2 to
                    // 15, with the cursor on 15.
                    scrollBottom = 16;
                    scrollTop = 2;
                    cursor = scrollBottom - 1;
                }
            }
        } else if ((flags[8] & 0x8002) != 0) {
            if (++cursor >= scrollBottom) {
                if (scrollBottom < 16) {
                    scrollTop++;
                    scrollBottom++;
                } else {
                    // Moving down past row 15 wraps back to window 0 to 13 and row 0.
                    scrollTop = 0;
                    scrollBottom = 14;
                    cursor = 0;
                }
            }
        } else if ((flags[8] & 0x280c) != 0) {
            dirty = !dirty;
        }
    }

    private static final void drawDetailScreen(byte mode) {
        // The cursor is relative to slotOffset, and index is the absolute slot.
        int index = cursor + slotOffset;
        if ((mode & 4) != 0) {
            drawHeaderBar(30, 18, 42, false);
            drawText(new StringBuffer().append(String.valueOf(bonusLevel)).append(' ').append(labels[36]).toString(), 208, 39, 10);
        } else {
            drawHeaderBar(30, 18, 35, false);
            drawSlot(playerIndex, 32, 8, false, false);
        }
        graphics.setColor(15658734);
        graphics.fillRect(6, 95, 150, 198);
        drawScrollArrows(16, 151, 85, 295, 8);
        if ((mode & 2) != 0 && compareIndex != -1) {
            drawRadar(slots[slotOffset + compareIndex].stats, slots[index].stats, 5, isAvailable(slots[slotOffset + compareIndex]) || isAvailable(slots[index]));
        } else {
            drawRadar(slots[index].stats, null, 5, isAvailable(slots[index]));
        }
        graphics.setColor(13421772);
        graphics.fillRect(177, 225, 40, 66);
        graphics.setColor(15658734);
        graphics.drawRect(177, 224, 39, 67);
        int y = 227;
        drawSkillIcon(slots[index].role, 184, y);
        // up to three skill icons, empty boxes once the eight skill bits are used up
        int bit = 0;
        int shown = 0;
        // The loop keeps running past bit 7 so that any of the three boxes not filled by set skill
        // bits is drawn empty. It always stops after three boxes.
        while (shown < 3) {
            if (bit >= 8) {
                y += 16;
                graphics.setColor(7829367);
                graphics.fillRect(184, y, 26, 14);
                shown++;
            } else {
                int m;
                if ((m = slots[index].skills & (1 << bit)) != 0) {
                    y += 16;
                    drawSkillIcon(m, 184, y);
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
        int row = scrollTop;
        while (row < scrollBottom) {
            int slotIndex = row + slotOffset;
            int rowColor = 7829367;
            if ((row & 1) != 0) {
                rowColor = 4473924;
            }
            int fill;
            if (cursor != row) {
                if ((mode & 2) != 0 && compareIndex == row) {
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
                if ((mode & 2) != 0 && (detail = slots[index].counterpart) != null) {
                    graphics.setColor(15658734);
                    graphics.fillRect(105, 60, 129, 16);
                    drawSkillIcon(detail.role, 106, 61);
                    if (cursor < 11) {
                        graphics.setColor(10083720);
                    } else {
                        graphics.setColor(13421772);
                    }
                    graphics.fillRect(133, 61, 100, 14);
                    drawText(detail.name, 183, 68, 3);
                }
            }
            graphics.setColor(rowColor);
            if ((mode & 4) != 0) {
                graphics.fillRect(139, rowY, 16, 14);
                int total = 0;
                int k = 6;
                // The total sums the six stats, indices 5 down to 0.
                while (k-- > 0) {
                    total += slots[slotIndex].stats[k];
                }
                drawText(String.valueOf(total), 147, rowY + 7, 3);
            } else {
                graphics.fillRect(7, rowY, 16, 14);
                graphics.setClip(9, rowY + 1, 12, 12);
                graphics.drawImage(cellIcons, 9 - (slots[slotIndex].iconIndex * 12), rowY + 1, 20);
                graphics.setClip(0, 0, 240, 320);
            }
            if (dirty) {
                graphics.setColor(3355443);
                graphics.fillRect(statX, rowY, 26, 14);
                graphics.setColor(12303291);
                graphics.fillRect(statX, rowY + 3, 26, 7);
                // Energy is a fraction of 65536. Below half, a different colour is used. The bar
                // width is (26 * energy) >> 16, so 49152 gives 19 pixels.
                if (slots[slotIndex].energy < 32768) {
                    graphics.setColor(13378082);
                } else {
                    graphics.setColor(3381555);
                }
                graphics.fillRect(statX, rowY + 3, (26 * slots[slotIndex].energy) >> 16, 7);
                graphics.setColor(15658734);
                graphics.drawRect(statX, rowY + 3, 26, 7);
            } else if (row < 11) {
                // Rows below 11 take their icon mask from the third int of each curves entry.
                // Later rows use the unit's role.
                drawSkillIcon(curves[playerIndex][(row * 3) + 2], statX, rowY);
            } else {
                drawSkillIcon(slots[slotIndex].role, statX, rowY);
            }
            graphics.setColor(fill);
            graphics.fillRect(barX, rowY, 104, 14);
            drawText(slots[slotIndex].name, valueX, rowY + 7, 6);
            if ((mode & 1) != 0) {
                // status bits become a marker code: bits 1/2 pick a red or yellow marker, bit 4 a second one
                int code;
                byte flagValue;
                // The tests are ordered, and the first match wins. Bit 0x10 outranks 0x4, which
                // outranks the checks on the low bits.
                if ((flagValue = slots[slotIndex].status) == 0) {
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
                // Odd codes (3, 5, 21, 29) show the first marker only while flagBits has bit 0x2
                // or 0x4 set. Code 29 shows its second marker under the same condition. Code 21
                // always shows its second marker.
                if ((code & 0x6) != 0 && ((code & 0x1) == 0 || (flagBits & 0x6) != 0)) {
                    if ((code & 0x2) != 0) {
                        graphics.setColor(16711680);
                    } else {
                        graphics.setColor(16768256);
                    }
                    // The marker is centred in the 14-pixel row. For example, barOffset 10 puts it
                    // 2 pixels down.
                    graphics.fillRect(147, rowY + ((14 - barOffset) >> 1), 6, barOffset);
                    graphics.setColor(0);
                    graphics.drawRect(147, rowY + ((14 - barOffset) >> 1), 5, barOffset - 1);
                }
                if ((code & 0x10) != 0 && ((code & 0x8) == 0 || (flagBits & 0x6) != 0)) {
                    graphics.setColor(16768256);
                    graphics.fillRect(145, rowY + ((14 - barOffset) >> 1) + 2, 6, barOffset);
                    graphics.setColor(0);
                    graphics.drawRect(145, rowY + ((14 - barOffset) >> 1) + 2, 5, barOffset - 1);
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
        // on currentText.
        setFont(enemyStats, hiddenBuffer);
        drawText(String.valueOf(GameState.scores[0]), 110, 60, 10);
        drawText(String.valueOf(GameState.scores[1]), 130, 60, 6);
        setFont(currentText, glyphWidths);
    }

    private static final void drawBanner(String text, int y) {
        graphics.setColor(7829367);
        graphics.fillRect(0, y, 240, extraHeight);
        drawDivider(y, y + extraHeight, (byte) 0);
        // The text is split into lines on '|' and centred in the band of height extraHeight.
        drawLines(text, '|', 120, y + (extraHeight >> 1), 3, -1);
    }

    private static final int drawRow(int top, int number, int frame, String left, String right, int leftColor, int rightColor) {
        graphics.setColor(leftColor);
        graphics.fillRect(0, top, 180, 16);
        graphics.setColor(rightColor);
        graphics.fillRect(180, top, 60, 16);
        drawText(new StringBuffer().append(number).append(" .").toString(), 19, top + 8, 10);
        drawSlotFrame(24, top + 1, frame, 0);
        drawText(left, 49, top + 8, 6);
        drawText(right, 210, top + 8, 3);
        // Each row takes 16 pixels plus a 1-pixel divider. The returned top is 17 further down, so
        // 40 becomes 57.
        top += 16;
        graphics.setColor(2236962);
        graphics.fillRect(0, top++, 240, 1);
        return top;
    }

    private static final void drawResults() {
        if (GameState.phase > 3) {
            drawButton(0, 240, 70, 100, 0, true);
            // Only the low byte of scores[2] and scores[3] is shown. In phase 5, scores[4] and
            // scores[5] are added on top.
            int i1 = 255 & GameState.scores[2];
            int i2 = 255 & GameState.scores[3];
            if (GameState.phase == 5) {
                i1 += GameState.scores[4];
                i2 += GameState.scores[5];
            }
            String s1 = String.valueOf(i1);
            String s2 = String.valueOf(i2);
            drawText("-", 168 + 5, 78, 3);
            drawText(s1, 168, 78, 10);
            drawText(s2, 168 + 10, 78, 6);
            // The brackets sit just outside the two numbers. Their positions use the measured
            // width of each number around the dash.
            drawText("( ", 168 - stringWidth(s1), 78, 10);
            drawText(new StringBuffer().append(" ) ").append(labels[327]).toString(), 168 + 10 + stringWidth(s2), 78, 6);
        }
    }
}
