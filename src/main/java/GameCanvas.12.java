import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    // Each group of four is one ordering of the values 0 to 3.
    private static byte[] permutations = {1, 2, 3, 0, 0, 1, 2, 3, 2, 0, 1, 3, 0, 2, 3, 1, 2, 1, 0, 3, 1, 0, 3, 2};
    private static final int[] colorComponents = {156, 0, 16};
    private static int gradientColorCount = (gradientColors = new int[]{13421772, 15658734, 15658734, 7829367, 7829367, 11184810}).length;
    /**
     * This is the gradient colours plus one extra entry at each end.
     */
    private static int gradientSize = 1 + gradientColorCount + 1;
    private static final String[] timeRecordNames = {"Ana", "Ben", "Cleo", "Dino", "Emil"};
    private static final String[] scoreRecordNames = {"Fay", "Gil", "Hedda", "Ivo", "Jem"};
    // Pairs of text index and text count, one pair per tip.
    private static final int[] tipTexts = {219, 1, 220, 1, 221, 1, 222, 1, 223, 1, 224, 1, 225, 1, 226, 1, 227, 1, 228, 2,
            230, 1, 231, 2, 233, 2, 235, 1};
    private static int[] menuItemIds = {2, 25, 26, 27, 28, 6, 114, 14, 18, 19, 50, 51, 93, 57, 115, 97, 91, 95, 94};
    // Pairs of current value and limit for each setting.
    public static final int[] settings = {1, 3, 0, 3, 0, 6, 0, 2, 1, 2, 0, 2, 0, 3, 1, 2, 0, 5, 0, 2, 1, 2, 1, 12, 0, 16, 0,
            16, 0, 16, 0, 16, 0, 16, 0, 16};
    private static final int[] resourceIds = {104, 103, 98, 99, 100, 101, 447, 448, 268, 263, 264, 265, 266, 267, 380, 378};
    private static final int[] rampLevels = {0, 96, 255};
    public static final int[] keyStates = new int[20];
    private static MIDlet midlet;
    public static Graphics graphics;
    public static boolean active;
    private static String statusText;
    private static Image backgroundImage;
    private static Image frameImage;
    private static Image cursorImage;
    public static Image spriteSheet;
    private static Image overlayImage;
    private static Image titleImage;
    private static InputStream resourceStream;
    public static byte[] dataBuffer;
    private static int progressValue;
    private static short progressStep;
    private static byte stateFlags;
    public static byte stageIndex;
    public static int selectedIndex = -1;
    private static byte stagePhase;
    public static String[] texts;
    public static BitmapFont mainFont;
    private static BitmapFont titleFont;
    public static final byte[] mainFontMap = new byte[256];
    private static byte[] titleFontMap = new byte[256];
    public static int lineHeight;
    private static int editorPage;
    private static int menuTimer;
    private static boolean dirty;
    private static int[] valueBuffer;
    public static String inputText;
    private static int tipCount;
    private static short[] menuItems;
    private static int menuY;
    private static int cursor;
    private static long startTime;
    private static int previousState = -1;
    public static int currentState = -1;
    private static int currentSound = -1;
    private static int pageValue;
    private static String detailText;
    public static short gameType;
    private static String[] nameList;
    public static int playerIndex;
    private static int teamOffset;
    public static int[][] playerData = new int[2][];
    private static int visibleStart;
    private static int visibleEnd;
    private static boolean scrolling;
    private static int highlightColor;
    private static int selectedSlot = -1;
    public static byte[] saveData;
    private static int[][] colorRows = new int[2][];
    private static int confirmResult;
    private static int titleColor;
    private static int altTitleColor;
    private static int delayTicks;
    private static int tipHeight;
    public static int leftSoftKey;
    public static int rightSoftKey;
    public static Player[] players;
    private static int[] records;
    private static int newRecordRank;
    private static short statPoints;
    private static short baseStatPoints;
    private static short statTotal;
    private static int[] memberValues;
    private static String[] memberNames;
    private static char[] charset;
    private static byte[] editStats;

    private static final void initNewGame() {
        progressStep = 0;
        progressValue = 0;
        stageIndex = 0;
        stagePhase = 0;
        if (settings[2] == 3) {
            settings[2] = 0;
        }
        settings[3] = 3;
        resetOption(91, true);
        resetOption(95, true);
        stateFlags &= ~0x10;
        // Each record store gets 25 bytes, matching the five-byte packing used when a new record
        // is saved.
        saveRecord("fgc", createDefaultRecords(true), 25);
        saveRecord("fkc", createDefaultRecords(false), 25);
        resetSettings(true);
        resetScores();
        delayTicks = 27;
        startGame();
    }

    private static final void updateNewGame() {
        fillBackground(0, 6715272);
        drawBanner(0, 160, 6);
        drawWrappedText(texts[106], '|', 120, 160, 3, -1);
        // The screen stays up for 27 updates before the state changes.
        if (delayTicks != 0) {
            delayTicks--;
            return;
        }
        changeState(-1);
    }

    private static final void initOptionMenu() {
        menuItems = menus[0];
        layoutMenu(90);
        int value = settings[4];
        pageValue = value;
        cursor = value;
        // This keeps the saved row visible in a 12-row window that ends at the cursor. Cursor 15
        // gives rows 4 to 15.
        if (value >= visibleEnd) {
            visibleStart = cursor - 12 + 1;
            visibleEnd = cursor + 1;
        }
        leftSoftKey = 4;
    }

    private static final void updateOptionMenu() {
        pollInput();
        updateMenu(true);
        fillBackground(0, 6715272);
        drawTitle(252, titleColor);
        drawCursor();
        drawSoftKeys((String[]) null);
        flushScreen();
    }

    private static final void initTipsMenu() {
        menuItems = menus[47];
        configureMenu(50, (byte) 16, 41);
        layoutMenu(90);
        if (cursor < tipCount) {
            // The 18 skips the first nine text and count pairs, and only the text index is used.
            // Cursor 0 reads tipTexts[18], which is 228. The 10 adds padding around the wrapped
            // text.
            tipHeight = textHeight(detailText = texts[tipTexts[18 + (cursor << 1)]]) + 10;
        }
        leftSoftKey = 4;
    }

    private static final void updateTipsMenu() {
        pollInput();
        updateMenu(true);
        // The tip text is cached, so it is only looked up again when one of these key bits is set,
        // letting it follow the cursor.
        if ((keyStates[8] & 0x8203) != 0 && cursor < tipCount) {
            tipHeight = textHeight(detailText = texts[tipTexts[18 + (cursor << 1)]]) + 10;
        }
        fillBackground(0, 6715272);
        drawTitle(19, titleColor);
        drawCursor();
        if (cursor < tipCount) {
            graphics.setColor(7829367);
            graphics.fillRect(0, 200, 240, tipHeight);
            drawDivider(200, 200 + tipHeight, (byte) 0);
            drawWrappedText(detailText, '|', 120, 200 + (tipHeight >> 1), 3, -1);
        }
        drawSoftKeys((String[]) null);
        flushScreen();
    }

    private static final void initPlayerSelect() {
        if (Game.actionMode != -1) {
            if (gameType == 64) {
                cursor = Game.activeSlot;
            } else {
                cursor = Game.activePlayer.slotIndex;
            }
            loadTeam(true);
        } else {
            cursor = 0;
            loadDefaultTeam();
        }
        rightSoftKey = 317;
        leftSoftKey = 4;
        visibleStart = 0;
        visibleEnd = 14;
        highlightColor = 14483473;
        scrolling = false;
    }

    private static final void updatePlayerSelect() {
        pollInput();
        if ((keyStates[8] & 0x40) != 0) {
            if (Game.actionMode == -1) {
                confirmTeam();
            }
            changeState(-1);
            return;
        }
        if ((keyStates[8] & 0x1030) != 0) {
            if (gameType == 64) {
                highlightColor = 8960972;
                if (Game.actionMode == -1) {
                    // Rows from 11 on are swapped into slot 0 (row 11) or slot 10 (later rows)
                    // before they become active.
                    if (cursor >= 11) {
                        if (cursor == 11) {
                            selectedSlot = 0;
                        } else {
                            selectedSlot = 10;
                        }
                        swapPlayers(selectedSlot, cursor);
                        Game.activeSlot = selectedSlot;
                    } else {
                        Game.activeSlot = cursor;
                    }
                    changeState(13);
                } else {
                    if (cursor >= 11) {
                        if (cursor == 11) {
                            selectedSlot = 0;
                        } else {
                            selectedSlot = 10;
                        }
                        Player outgoing = players[selectedSlot + teamOffset];
                        outgoing.replacement = players[cursor + teamOffset];
                        Game.substitute(outgoing);
                        Game.activeSlot = selectedSlot;
                    } else {
                        Game.activeSlot = cursor;
                    }
                    Game.activePlayer.inactive = true;
                    Game.changed = true;
                    (Game.activePlayer = Game.lineup[Game.activeSlot]).inactive = false;
                    changeState(-1);
                }
            } else if (cursor != 0 && cursor < 11 && !players[cursor + teamOffset].inactive) {
                highlightColor = 8960972;
                // Choosing the player who is already active only leaves the screen.
                if (cursor != Game.activePlayer.listIndex) {
                    if (Game.actionMode == 10) {
                        Game.passTo(players[cursor + teamOffset]);
                    } else if (Game.actionMode == 6) {
                        Game.crossTo(players[cursor + teamOffset]);
                    } else if (Game.actionMode == 14) {
                        Game.throwTo(players[cursor + teamOffset]);
                    }
                    Game.updateSelection(true);
                }
                changeState(-1);
            }
        }
        moveCursor();
        if (gameType != 64) {
            if (cursor != 0 && cursor < 11) {
                rightSoftKey = 317;
            } else {
                rightSoftKey = -1;
            }
        }
        fillBackground(0, 6715272);
        drawTitle(357, altTitleColor);
        selectListStyle((byte) 1);
        // The highlight is a bit mask with one bit per row, so the cursor must stay below 32.
        drawPlayerList(playerIndex, 53, 58, 1 << cursor, false);
        flushScreen();
    }

    private static final void initRoundStart() {
        loadTeam(true);
        rightSoftKey = 317;
        leftSoftKey = -1;
        Game.reset();
        newRecordRank = -1;
        stateFlags &= ~0x10;
        beginRound();
    }

    private static final void updateRoundSummary() {
        pollInput();
        if (confirmResult == 0) {
            if (Game.currentRound >= Game.roundCount - 1) {
                storeResults(true);
                loadRecords(false);
                changeState(78);
                // Index 14 is the value of the fifth record, so any total above it earns a place
                // in the score table.
                if (Game.totalScore > records[14]) {
                    playSound(currentSound);
                    playSound(57);
                    currentSound = 76;
                }
                // The records are only needed for this comparison, and the new-record screen loads
                // them again.
                records = null;
            } else {
                changeState(-1);
            }
        }
        fillBackground(0, 6715272);
        drawTitle(26, titleColor);
        // This is a 16-pixel margin plus three rows. With lineHeight 12 it gives 52.
        int statsHeight = 16 + lineHeight * 3;
        drawBar(1, 0, 60, 212, 0, false);
        drawText(texts[163], 20, 68, 6);
        drawText(new StringBuffer().append(Integer.toString(Game.currentRound + 1)).append('/').append(Integer.toString(Game.roundCount)).toString(),
                150, 68, 10);
        graphics.setColor(7829367);
        graphics.fillRect(0, 88, 240, statsHeight);
        drawDivider(88, statsHeight + 88, (byte) 0);
        drawText(texts[32], 20, 92, 20);
        // Shifting right by 8 drops the low eight bits of the distance, so 2560 shows as 10.
        drawText(new StringBuffer().append(Integer.toString(Game.distance >> 8)).append(texts[34]).toString(), 90, 92, 20);
        drawText(Integer.toString(Game.distancePoints), 195, 92, 24);
        int angleY = 92 + lineHeight + 4;
        drawText(texts[24], 20, angleY, 20);
        // An angle of 64 units is shown as 0 degrees and 0 units as 90. Angle 32 shows 45, and
        // integer division truncates, so angle 10 shows 76.
        drawText(new StringBuffer().append(Integer.toString(90 - Game.angle * 90 / 64)).append('\u00b0').toString(), 90, angleY, 20);
        drawText(Integer.toString(Game.anglePoints), 195, angleY, 24);
        int timeY = angleY + (lineHeight + 4);
        drawText(texts[54], 20, timeY, 20);
        drawText(Game.formatElapsedTime(), 90, timeY, 20);
        drawText(Integer.toString(Game.timePoints), 195, timeY, 24);
        int panelY = statsHeight + 101;
        drawBar(0, 240, panelY, 212, 0, true);
        drawText(texts[41], 60, panelY + 8, 6);
        drawText(Integer.toString(Game.baseScore), 195, panelY + 8, 10);
        drawText(new StringBuffer().append(' ').append(texts[36]).toString(), 195, panelY + 8, 6);
        panelY += 28;
        int bonusHeight = 20 + (lineHeight << 2);
        graphics.setColor(7829367);
        graphics.fillRect(0, panelY, 240, bonusHeight);
        drawDivider(panelY, panelY + bonusHeight, (byte) 0);
        panelY += 4;
        drawText(texts[44], 20, panelY, 20);
        drawText(new StringBuffer().append('#').append(Integer.toString(Game.targetNumber)).toString(), 90, panelY, 20);
        drawText(new StringBuffer().append("/ ").append(Integer.toString(Game.targetNumber)).toString(), 145, panelY, 20);
        drawText(Integer.toString(Game.targetPoints), 195, panelY, 24);
        int conditionY = panelY + (4 + lineHeight);
        int firstLabel;
        int secondLabel;
        String factor;
        // The two round flags pick the labels and the score factor.
        if (Game.roundFlags[Game.currentRound][3] == 1 && Game.roundFlags[Game.currentRound][2] == 1) {
            firstLabel = 47;
            secondLabel = 47;
            factor = "x 1.0";
        } else if (Game.roundFlags[Game.currentRound][3] == 1 && Game.roundFlags[Game.currentRound][2] == 0) {
            firstLabel = 47;
            secondLabel = 48;
            factor = "x 0.7";
        } else if (Game.roundFlags[Game.currentRound][3] == 0 && Game.roundFlags[Game.currentRound][2] == 1) {
            firstLabel = 48;
            secondLabel = 47;
            factor = "x 0.5";
        } else {
            firstLabel = 48;
            secondLabel = 48;
            factor = "x 0.3";
        }
        drawText(texts[60], 20, conditionY, 20);
        drawText(texts[firstLabel], 90, conditionY, 20);
        // The shift applies to the sum, so the factor sits half a row below the first condition
        // line. With lineHeight 12 that is 8 pixels.
        int factorY = conditionY + (lineHeight + 4 >> 1);
        drawText(factor, 145, factorY, 20);
        drawText(Integer.toString(Game.conditionPoints), 195, factorY, 24);
        int secondY = factorY + (lineHeight + 4 >> 1);
        drawText(texts[45], 20, secondY, 20);
        drawText(texts[secondLabel], 90, secondY, 20);
        int difficultyY = secondY + (4 + lineHeight);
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
        drawText(texts[27], 20, difficultyY, 20);
        drawText(texts[28 + settings[2]], 90, difficultyY, 20);
        drawText(difficultyFactor, 145, difficultyY, 20);
        drawText(Integer.toString(Game.roundScore), 195, difficultyY, 24);
        int totalY = difficultyY + (lineHeight + 17);
        drawBar(0, 240, totalY, 212, 0, true);
        drawText(texts[42], 60, totalY + 8, 6);
        drawText(Integer.toString(Game.roundScore), 195, totalY + 8, 10);
        drawText(new StringBuffer().append(' ').append(texts[36]).toString(), 195, totalY + 8, 6);
        totalY += 25;
        drawBar(1, 240, totalY, 212, 0, true);
        totalY += 8;
        drawText(texts[43], 60, totalY, 6);
        drawText(Integer.toString(Game.totalScore), 195, totalY, 10);
        drawText(new StringBuffer().append(' ').append(texts[36]).toString(), 195, totalY, 6);
        flushScreen();
    }

    private static final void initRoundSummary() {
        storeResults(true);
        rightSoftKey = 317;
        leftSoftKey = -1;
        newRecordRank = -1;
        endRound();
    }

    private static final void updateFinalResult() {
        pollInput();
        if (confirmResult == 0) {
            if (Game.results[playerIndex] == 0) {
                changeState(77);
            } else {
                changeState(79);
                loadRecords(true);
                // For times the comparison is reversed, because only a time below the fifth
                // record's enters the table.
                if (Game.totalTime < records[14]) {
                    playSound(currentSound);
                    playSound(57);
                    currentSound = 76;
                }
                records = null;
            }
        }
        fillBackground(0, 6715272);
        drawBanner(0, 160, 6);
        drawTitle(165, titleColor);
        if (Game.results[playerIndex] == 0) {
            setFont(titleFont, titleFontMap);
            drawText(texts[22], 120, 155, 33);
            setFont(mainFont, mainFontMap);
            drawWrappedText(texts[20], '|', 120, 159, 17, -1);
        } else {
            setFont(titleFont, titleFontMap);
            drawText(texts[455], 120, 155, 33);
            setFont(mainFont, mainFontMap);
            drawText(Game.formatElapsedTime(), 120, 159, 17);
        }
        flushScreen();
    }

    private static final void initNewRecord() {
        int result;
        if (gameType == 128) {
            loadRecords(true);
            result = Game.totalTime;
        } else {
            loadRecords(false);
            result = Game.totalScore;
        }
        // Each record holds a name index, an emblem index and a value; shift worse entries down.
        int slot;
        // This is an insertion step on a table of five three-int records. It starts at the fourth
        // record (slot 9) and copies every worse record one place down. Whatever sat in the last
        // record (slot 12) is overwritten. If no record stops the loop, slot ends at -3 and the
        // new entry lands first.
        for (slot = 9; slot >= 0; slot -= 3) {
            int entryValue = records[slot + 2];
            // For game type 128 a lower time ranks higher, and for 64 a higher score ranks higher.
            // The loop stops at the first record that stays ahead of the result.
            if (gameType == 128 && result > entryValue || gameType == 64 && result < entryValue) {
                break;
            }
            records[slot + 3] = records[slot];
            records[slot + 3 + 1] = records[slot + 1];
            records[slot + 3 + 2] = entryValue;
        }
        // Name index 5 makes the record table print texts[55] instead of a name from the fixed
        // name lists.
        records[slot + 3] = 5;
        records[slot + 3 + 1] = playerData[playerIndex][0];
        records[slot + 3 + 2] = result;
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
            recordBytes[offset] = (byte) records[index++];
            recordBytes[offset + 1] = (byte) (records[index] >> 8);
            recordBytes[offset + 2] = (byte) records[index++];
            recordBytes[offset + 3] = (byte) (records[index] >> 8);
            recordBytes[offset + 4] = (byte) records[index++];
            offset += 5;
        }
        if (gameType == 128) {
            saveRecord("fgc", recordBytes, 25);
            pageValue = 165;
        } else {
            saveRecord("fkc", recordBytes, 25);
            pageValue = 37;
        }
        records = null;
        rightSoftKey = 317;
        leftSoftKey = -1;
        endRound();
    }

    private static final void updateNewRecord() {
        pollInput();
        if (confirmResult == 0) {
            changeState(-1);
        }
        fillBackground(0, 6715272);
        drawTitle(pageValue, titleColor);
        drawBanner(0, 160, 6);
        setFont(titleFont, titleFontMap);
        drawText(texts[90], 120, 155, 33);
        setFont(mainFont, mainFontMap);
        String prefix = new StringBuffer().append(texts[35]).append('|').toString();
        String message;
        if (gameType == 128) {
            message = new StringBuffer().append(prefix).append(Game.formatElapsedTime()).toString();
        } else {
            message = new StringBuffer().append(prefix).append(Integer.toString(Game.totalScore)).append(' ').append(texts[36]).toString();
        }
        drawWrappedText(message, '|', 120, 159, 17, -1);
        flushScreen();
    }

    private static final void initRecordMenu() {
        menuItems = menus[48];
        if (gameType == 64) {
            setMenuLabels(74, 13);
            menuItems[2] = 94;
            pageValue = 163;
        } else {
            setMenuLabels(74, 44);
            menuItems[2] = 95;
            pageValue = 165;
        }
        layoutMenu(90);
        leftSoftKey = -1;
    }

    private static final void updateRecordMenu() {
        pollInput();
        updateMenu(true);
        fillBackground(0, 6715272);
        drawTitle(pageValue, titleColor);
        drawSoftKeys((String[]) null);
        flushScreen();
    }

    private static final void initRecordTable() {
        if (currentState == 79) {
            pageValue = 165;
            loadRecords(true);
        } else {
            pageValue = 39;
            loadRecords(false);
        }
        // When the table is entered from state 58 or 77, no row is highlighted and only the left
        // soft key is offered.
        if (previousState != 58 && previousState != 77) {
            rightSoftKey = 317;
            leftSoftKey = -1;
        } else {
            newRecordRank = -1;
            rightSoftKey = -1;
            leftSoftKey = 4;
        }
        openResource("/o");
        readResource(0, 23252);
        closeResource();
    }

    private static final void updateRecordTable() {
        pollInput();
        if (confirmResult == 0) {
            changeState(77);
            return;
        }
        if (confirmResult == 1) {
            changeState(-1);
            return;
        }
        fillBackground(0, 6715272);
        drawTitle(pageValue, titleColor);
        int rowY = 90;
        drawTableBorder(87);
        for (int rank = 0; rank < 5; rank++) {
            int base = rank * 3;
            int nameId;
            String name;
            // Name index 5 marks the player's own entry.
            if ((nameId = records[base]) == 5) {
                name = texts[55];
            } else if (currentState == 79) {
                name = timeRecordNames[nameId];
            } else {
                name = scoreRecordNames[nameId];
            }
            String value;
            if (currentState == 79) {
                value = Game.formatTime(records[base + 2]);
            } else {
                value = new StringBuffer().append(Integer.toString(records[base + 2])).append(' ').append(texts[36]).toString();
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
            rowY = drawRecordRow(rowY, rank + 1, dataBuffer[records[base + 1]] & 0xff, name, value, textColor, shadeColor);
        }
        drawTableBorder(rowY - 1);
        flushScreen();
    }

    private static final void initPauseMenu() {
        menuItems = menus[17];
        if (gameType == 64) {
            setMenuLabels(13, 13);
        } else {
            setMenuLabels(13, 44);
        }
        tipHeight = textHeight(texts[51]) + 10;
        layoutMenu(-1);
        // The menu moves down by half the text box height plus 4, leaving room for the box drawn
        // above it at menuY - tipHeight - 5.
        menuY += tipHeight + 8 >> 1;
        leftSoftKey = 4;
    }

    private static final void updatePauseMenu() {
        pollInput();
        updateMenu(true);
        Game.draw();
        drawPanel(52);
        drawTextBox(texts[51], menuY - tipHeight - 5);
        drawSoftKeys((String[]) null);
        flushScreen();
    }

    private static final void initTeamEditor() {
        // The timer is started only once, while startTime is still 0.
        if (startTime == 0L) {
            initTimer();
        }
        selectedSlot = 0;
        players = null;
        nameList = null;
        // With flag 0x20 set, the second menu is used and the earlier colours and names are kept.
        // Otherwise both arrays start empty for the 16 members.
        if ((stateFlags & 0x20) != 0) {
            menuItems = menus[58];
        } else {
            editorPage = 0;
            memberValues = new int[16];
            memberNames = new String[16];
            menuItems = menus[57];
        }
        layoutMenu(90);
        leftSoftKey = 4;
    }

    private static final void updateTeamEditor() {
        pollInput();
        updateMenu(true);
        // Menu item 100 skips all loading.
        if (confirmResult == 0 && menuItems[cursor] != 100) {
            openResource("/m");
            if (menuItems[cursor] == 98) {
                if (cursor == 3) {
                    // Row 3 loads no colour table and starts with 540 points. Every other row
                    // starts with 0 points.
                    statPoints = 540;
                } else {
                    readResource(2433, 219);
                    // Sixteen RGB colours, three bytes each.
                    int offset = 75 + cursor * 48;
                    for (int i = 0; i < 16; i++) {
                        // Java evaluates the operands left to right, so the three increments take
                        // red, green and blue in that order.
                        memberValues[i] = (dataBuffer[offset++] & 0xff) << 16 | (dataBuffer[offset++] & 0xff) << 8 | dataBuffer[offset++] & 0xff;
                    }
                    statPoints = 0;
                }
            }
            readResource(2652, 56);
            charset = new char[56];
            for (int i = 0; i < 56; i++) {
                // Each byte is masked before the cast, so values 128 to 255 become chars 128 to
                // 255 and not negative.
                charset[i] = (char) (dataBuffer[i] & 0xff);
            }
            releaseBuffer();
            // This is kept so that confirming in the member list resets statPoints to the value it
            // had when the editor loaded.
            baseStatPoints = statPoints;
            applyColors(false, false);
            colorRows[0] = buildColorRow(0);
        }
        fillBackground(0, 6715272);
        if ((stateFlags & 0x20) != 0) {
            drawTitle(166, titleColor);
        } else {
            drawTitle(339, titleColor);
        }
        drawSoftKeys((String[]) null);
        flushScreen();
    }

    private static final void initMemberList() {
        // This centres a 14-row window on the selected member and clamps it to the 16 members.
        // Slot 12 would give rows 5 to 19, so it becomes rows 2 to 16.
        visibleEnd = (visibleStart = (cursor = selectedSlot) - 7) + 14;
        if (visibleStart < 0) {
            visibleStart = 0;
            visibleEnd = 14;
        } else if (visibleEnd > 16) {
            visibleEnd = 16;
            visibleStart = 2;
        }
        highlightColor = 14483473;
        scrolling = false;
        rightSoftKey = 317;
        leftSoftKey = 4;
    }

    private static final void updateMemberList() {
        pollInput();
        if ((keyStates[8] & 0x40) != 0) {
            changeState(-1);
        } else if ((keyStates[8] & 0x20) != 0) {
            statPoints = baseStatPoints;
            // Pack the six stats of each member into nibbles.
            for (int member = 0; member < 16; member++) {
                byte[] stats = players[teamOffset + member].stats;
                int packed = 0;
                for (int i = 0; i < 6; i++) {
                    // Stat 0 goes in the lowest nibble. Stats 3 and 5 for the first two give 0x53,
                    // and any stat above 15 loses its high bits.
                    packed |= (stats[i] & 0xf) << (i << 2);
                }
                memberValues[member] = packed;
                memberNames[member] = players[teamOffset + member].name;
            }
            openResource("/m");
            readResource(2433, 219);
            closeResource();
            int offset = 0;
            int ratings = 0;
            // Rate each stat by how many of its fifteen thresholds the team total reaches.
            for (int stat = 0; 5 != stat; stat++) {
                int sum = 0;
                for (int member = 0; 16 != member; member++) {
                    sum += players[teamOffset + member].stats[stat];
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
            playerData[playerIndex][3] = ratings;
            releaseBuffer();
            saveTeam();
            changeState(-1);
            playSound(currentSound);
            currentSound = 57;
        } else if ((keyStates[8] & 0x1010) != 0) {
            selectedSlot = cursor;
            changeState(85);
        } else {
            moveCursor();
        }
        fillBackground(0, 6715272);
        drawTitle(166, altTitleColor);
        selectListStyle((byte) 4);
        drawPlayerList(playerIndex, 53, 58, 1 << cursor, false);
        flushScreen();
    }

    private static final void initStatEditor() {
        cursor = 0;
        highlightColor = 8960972;
        // A non-null editStats means an edit is already in progress, so re-entering keeps the
        // edited values and totals.
        if (editStats == null) {
            pageValue = 0;
            statTotal = 0;
            detailText = players[selectedSlot].name;
            editStats = new byte[6];
            System.arraycopy(players[selectedSlot].stats, 0, editStats, 0, 6);
            for (int i = 0; i < 6; i++) {
                byte stat = editStats[i];
                // Settings 24 to 35 are six value and limit pairs, one per stat. The limit is the
                // stat plus the free points plus one, capped at 16. A stat of 7 with 5 points
                // gives 13, and a stat of 10 with 5 points gives 16.
                settings[24 + (i << 1)] = stat;
                statTotal += stat;
                if (stat + baseStatPoints < 15) {
                    settings[24 + (i << 1) + 1] = stat + baseStatPoints + 1;
                } else {
                    settings[24 + (i << 1) + 1] = 16;
                }
            }
        }
        menuItems = menus[59];
        layoutMenu(143);
        rightSoftKey = -1;
        leftSoftKey = 4;
    }
}
