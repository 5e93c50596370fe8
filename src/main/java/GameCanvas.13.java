import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private static byte[] pairOrder = { 1, 2, 3, 0, 0, 1, 2, 3, 2, 0, 1, 3, 0, 2, 3, 1, 2, 1, 0, 3, 1, 0, 3, 2 };
    private static final int[] dimensions = { 156, 0, 16 };
    public static final int[] spanTable;
    private static final String[] creditNames = { "Orin", "Basile", "Mei-Ran", "Torvald", "QRS" };
    private static final int[] itemTable = { 219, 1, 220, 1, 221, 1, 222, 1, 223, 1, 224, 1, 225, 1, 226, 1, 227, 1, 228, 2, 230, 1, 231, 2, 233, 2, 235, 1 };
    private static int[] keyCodes = { 2, 25, 26, 27, 28, 6, 114, 14, 18, 19, 50, 51, 93, 57, 115, 97, 91, 95, 94 };
    public static final int[] settings = { 1, 3, 0, 3, 0, 6, 0, 2, 1, 2, 0, 2, 0, 3, 1, 2, 0, 5, 0, 2, 1, 2, 1, 12, 0, 16, 0, 16, 0, 16, 0, 16, 0, 16, 0, 16 };
    private static final int[] itemCodes = { 104, 103, 98, 99, 100, 101, 447, 448, 268, 263, 264, 265, 266, 267, 380, 378 };
    private static final int[] fadeLevels = { 0, 96, 255 };
    public static final int[] flags = new int[20];
    private static MIDlet midlet;
    public static Graphics graphics;
    public static boolean repaintPending;
    private static String currentTitle;
    public static Image logoImage;
    private static Image backgroundImage;
    private static Image frameImage;
    private static Image iconImage2;
    private static Image[] digitImages;
    private static Image arrowImage3;
    private static Image backImage;
    private static Image badgeSheet;
    private static InputStream resourceStream;
    public static byte[] dataBuffer;
    private static RecordStore recordStore;
    private static int optionFlags;
    private static byte saveFlags;
    private static final int[] menuIds = { 276, 277, 271, 275, 274, 272, 273 };
    public static int selectedSlot;
    private static byte lastKey2;
    public static int selectedTrophy;
    private static int selectedSide;
    private static int selectedMode;
    private static String currentName;
    private static boolean canPlay;
    private static int[] cachedTable;
    public static String[] labels;
    public static FontSet currentText;
    public static FontSet enemyStats;
    private static FontSet fontTable;
    public static final byte[] glyphWidths = new byte[256];
    public static final byte[] hiddenBuffer = new byte[256];
    private static byte[] glyphHeights = new byte[256];
    private static int nextCursor;
    private static int cursorPos;
    private static int levelCount;
    private static int cursorRow;
    private static int[] tileInfo;
    private static boolean active;
    private static short[] cellCodes;
    private static String[] cellNames;
    private static int cursorIndex;
    private static long elapsedTime;
    private static int lastKey = -1;
    public static int idleState = -1;
    private static int nextState = -1;
    private static int cursorSlot;
    private static String messageText;
    public static short screenMode;
    public static short prevKey;
    private static int pageIndex;
    private static String[] itemNames2;
    public static int playerIndex;
    public static int activeSlot;
    private static int[] pickedTiles = new int[2];
    private static int[] cursorSlots = new int[2];
    public static int[][] slotData = new int[2][];
    private static int[] pickerIndex = new int[2];
    private static int compareIndex = -1;
    private static int inputAction;
    private static int titleY;
    private static int footerY;
    private static int fadeStep;
    private static int extraHeight;
    public static int nextScreen;
    public static int nextScreen2;
    public static Unit[] slots;
    private static short bonusLevel;
    private static short bonus;
    private static char[] alphabet;
    private static byte[] nameIndices;
    private static byte[] logBuffer;
    private static boolean paused;
    private static Image bannerImage;
    public static int flagBits;
    private static long lastFrameTime;
    public static boolean pendingSave;
    private static int drawSlot;
    private static final byte[] colorBytes = new byte[3];

	private static final void updateSlotPicker()
	{
		handleSoftKeys();
		if (GameCanvas.cellCodes[GameCanvas.cursorIndex] == 108 && GameCanvas.inputAction == 0)
		{
			GameCanvas.cursorSlot = GameCanvas.bonus;
			for (int i = 0; i < 6; i++)
			{
				// Settings 24..35 hold six (value, cap) pairs. Reset zeroes every value and gives
				// back the full bonus pool.
				GameCanvas.settings[24 + (i << 1)] = 0;
				GameCanvas.logBuffer[i] = 0;
				// The cap is value + remaining points + 1 while that stays under 16, else 16.
				// Example: value 0, bonusLevel 5, cursorSlot 4 gives 10. Any sum of 15 or more
				// gives 16.
				if (GameCanvas.bonusLevel + GameCanvas.cursorSlot < 15)
                    GameCanvas.settings[24 + (i << 1) + 1] = GameCanvas.bonusLevel + GameCanvas.cursorSlot + 1;
                else
                    GameCanvas.settings[24 + (i << 1) + 1] = 16;
            }
			GameCanvas.inputAction = -1;
		}
		else
		{
			if (GameCanvas.inputAction == 0 && GameCanvas.cellCodes[GameCanvas.cursorIndex] == 109)
			{
				// Commit: unspent points stay in bonusLevel, and the six chosen values become the
				// unit's stats.
				GameCanvas.bonusLevel += GameCanvas.cursorSlot;
				GameCanvas.cursorSlot = 0;
				System.arraycopy(GameCanvas.logBuffer, 0, GameCanvas.slots[GameCanvas.compareIndex].stats, 0, 6);
				GameCanvas.slots[GameCanvas.compareIndex].name = GameCanvas.messageText;
			}
			GameCanvas.moveCursor(true);
			if (GameCanvas.cellCodes[GameCanvas.cursorIndex] >= 101 && GameCanvas.cellCodes[GameCanvas.cursorIndex] <= 106
					&& (GameCanvas.flags[8] & 0x280c) != 0x0)
			{
				// Rows 101..106 must sit at cursor indexes 0..5, since cursorIndex picks both the
				// setting and the logBuffer entry.
				GameCanvas.logBuffer[GameCanvas.cursorIndex] = (byte) GameCanvas.settings[24 + (GameCanvas.cursorIndex << 1)];
				int sum = 0;
				for (int j = 0; j < 6; j++)
                    sum += GameCanvas.logBuffer[j];
                // Points left are the pool minus what the six values use. Caps are then recomputed
                // from this remainder.
                GameCanvas.cursorSlot = GameCanvas.bonus - sum;
				for (int j = 0; j < 6; j++)
				{
					int value;
					if ((value = GameCanvas.settings[24 + (j << 1)]) + GameCanvas.bonusLevel + GameCanvas.cursorSlot < 15)
                        GameCanvas.settings[24 + (j << 1) + 1] = value + GameCanvas.bonusLevel + GameCanvas.cursorSlot + 1;
                    else
                        GameCanvas.settings[24 + (j << 1) + 1] = 16;
                }
			}
		}
		drawBackground(0, 6715272);
		drawTitleBox(126, GameCanvas.footerY);
		drawHeaderBar(30, 18, 42, false);
		drawText(GameCanvas.messageText, 20, 39, 6);
		// Shows the points still available, bonusLevel plus the unspent pool.
		drawText(new StringBuffer().append(String.valueOf(GameCanvas.bonusLevel + GameCanvas.cursorSlot)).append(' ').append(GameCanvas.labels[36]).toString(), 208, 39, 10);
		drawRadar(GameCanvas.slots[GameCanvas.compareIndex].stats, GameCanvas.logBuffer, 1, GameCanvas.cellCodes[GameCanvas.cursorIndex] == 106);
		drawList((String[]) null);
		drawMessages();
	}

	private static final void encodeName()
	{
		GameCanvas.cursorIndex = 0;
		nextScreen2 = 317;
		GameCanvas.nextScreen = 4;
		int length;
		char[] chars = new char[length = messageText.length()];
		messageText.getChars(0, length, chars, 0);
		// Names shorter than 12 leave the remaining entries at 0, i.e. alphabet[0]. trim() in
		// updateNameInput removes them only if that character is whitespace or a control
		// character.
		GameCanvas.nameIndices = new byte[12];
		for (int i = 0; i < 12 && i < length; i++)
		{
			int j = 0;
			while (GameCanvas.alphabet[j++] != chars[i]);
			GameCanvas.nameIndices[i] = (byte) (j - 1);
		}
	}

	private static final void updateNameInput()
	{
		GameCanvas.handleSoftKeys();
		// Any action leaves this screen, but only action 0 stores the edited name.
		if (GameCanvas.inputAction != -1)
		{
			GameCanvas.setNextState(-1);
			if (GameCanvas.inputAction == 0)
			{
				String name = "";
				for (int i = 0; i < 12; i++)
                    name = new StringBuffer().append(name).append(GameCanvas.alphabet[GameCanvas.nameIndices[i]]).toString();
                String trimmed;
				// A name that trims to empty keeps the previous messageText.
				if ((trimmed = name.trim()).length() > 0)
					GameCanvas.messageText = trimmed;
			}
			return;
		}
		if ((GameCanvas.flags[8] & 0x2008) != 0x0)
			GameCanvas.cursorIndex = (GameCanvas.cursorIndex + 1) % 12;
		else if ((GameCanvas.flags[8] & 0x804) != 0x0)
		{
			if (GameCanvas.cursorIndex == 0)
				GameCanvas.cursorIndex = 12;
			GameCanvas.cursorIndex--;
		}
		else if ((GameCanvas.flags[8] & 0x8203) != 0x0)
		{
			int code = GameCanvas.nameIndices[GameCanvas.cursorIndex];
			if ((GameCanvas.flags[8] & 0x8002) != 0x0)
				code = (code + 1) % 56;
			else
			{
				if (code == 0)
					code = 56;
				code--;
			}
			GameCanvas.nameIndices[GameCanvas.cursorIndex] = (byte) code;
		}
		GameCanvas.drawBackground(0, 6715272);
		GameCanvas.drawTitleBox(125, GameCanvas.footerY);
		graphics.setColor(7829367);
		graphics.fillRect(0, 128, 240, 65);
		GameCanvas.drawDivider(128, 193, (byte) 3);
		graphics.setColor(10066329);
		setFont(GameCanvas.enemyStats, GameCanvas.hiddenBuffer);
		int x = 25;
		for (int i = 0; i < 12; i++)
		{
			GameCanvas.drawText(String.valueOf(GameCanvas.alphabet[GameCanvas.nameIndices[i]]), x + 7, 165, 33);
			graphics.fillRect(x, 167, 14, 2);
			if (GameCanvas.cursorIndex == i)
			{
				// arrow above the selected letter is the flipped one, the one below is drawn as is
				graphics.drawRegion(arrowImage3, 0, 0, 11, 8, 1, x + 1, 138, 20);
				graphics.drawImage(arrowImage3, x + 1, 171, 20);
			}
			x += 16;
		}
		setFont(GameCanvas.currentText, GameCanvas.glyphWidths);
		GameCanvas.drawMessages();
	}

	private static final void loadMenuScreen()
	{
		// Eight entries per page, so 32 names span 4 pages.
		GameCanvas.pageIndex = GameCanvas.cursorPos / 8;
		GameCanvas.cellCodes = GameCanvas.cellTable[60];
		GameCanvas.layoutList(90);
		// Names are built once and reused while itemNames2 stays non-null.
		if (GameCanvas.itemNames2 == null)
		{
			GameCanvas.openResource("/o");
			GameCanvas.seekResource(0, 23252);
			GameCanvas.closeResource();
			GameCanvas.itemNames2 = new String[32];
			int index = 32;
            while (index-- > 0)
            {
                int offset = GameCanvas.tileInfo[index];
                try
                {
                    // Each name starts 149 bytes into its block as a two-byte big-endian length
                    // followed by modified UTF-8.
                    offset += 149;
                    // The +2 includes the length prefix, which readUTF reads itself. Example:
                    // bytes 00 05 give a 7-byte window.
                    int length = ((GameCanvas.dataBuffer[offset] & 0xff) << 8 | GameCanvas.dataBuffer[offset + 1] & 0xff) + 2;
                    String text = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(GameCanvas.dataBuffer, offset, length)));
                    // A name that fails to decode stays null.
                    GameCanvas.itemNames2[index] = text;
                }
                catch (Throwable ex)
                {
                }
            }
		}
		GameCanvas.flushResource();
		GameCanvas.cellNames = new String[8];
		GameCanvas.setupPage(8, 111);
		GameCanvas.nextScreen = 4;
	}

	private static final void updateMenuScreen()
	{
		GameCanvas.handleSoftKeys();
		if (GameCanvas.cycleCursor(4))
			GameCanvas.setupPage(8, 111);
		else
		{
			GameCanvas.moveCursor(true);
			if (GameCanvas.inputAction == 0)
			{
				// settings[2] keeps the page; updateWaitScreen stores it in the saved record.
				GameCanvas.settings[2] = GameCanvas.pageIndex;
				// The picked entry goes into the other of the two slots, not the current player's.
				GameCanvas.activeSlot = 1 - GameCanvas.playerIndex;
				// Example: page 2, row 3 gives index 19.
				int index = (GameCanvas.pageIndex << 3) + GameCanvas.cursorIndex;
				GameCanvas.pickedTiles[GameCanvas.activeSlot] = index;
				GameCanvas.openResource("/o");
				GameCanvas.seekResource(0, 23252);
				GameCanvas.closeResource();
				GameCanvas.readSectionInfo(GameCanvas.activeSlot, GameCanvas.tileInfo[index]);
				GameCanvas.flushResource();
				GameCanvas.buildThumbnail(GameCanvas.activeSlot);
			}
		}
		GameCanvas.drawBackground(0, 6715272);
		GameCanvas.drawTitleBox(124, GameCanvas.titleY);
		GameCanvas.drawButton(1, 0, 60, 217, 0, false);
		GameCanvas.drawText(GameCanvas.labels[114 + GameCanvas.pageIndex], 120, 68, 3);
		GameCanvas.drawCursorArrow(GameCanvas.cursorIndex, 39, 190, 64);
		GameCanvas.drawList(GameCanvas.cellNames);
		GameCanvas.drawMessages();
	}

	private static final void enterSaveScreen()
	{
		// An empty state stack is rebuilt before entering, so back navigation has somewhere to go.
		if (elapsedTime == 0x0L)
			startGame2();
		GameState.squadUnits = null;
		GameState.squadFlags = null;
		GameState.selection = null;
		GameState.leaders = null;
		GameCanvas.currentName = null;
		GameCanvas.clearState();
		// Five slots per page; 20 slots make 4 pages. The list opens on the page of lastKey2.
		GameCanvas.pageIndex = (GameCanvas.cursorPos = GameCanvas.lastKey2) / 5;
		GameCanvas.cellCodes = GameCanvas.cellTable[64];
		GameCanvas.layoutList(90);
		if (GameCanvas.itemNames2 == null)
		{
			GameCanvas.itemNames2 = new String[20];
			int index = 20;
            while (index-- > 0)
                GameCanvas.itemNames2[index] = new StringBuffer().append(GameCanvas.labels[289]).append(" ").append(index + 1).toString();
		}
		GameCanvas.cellNames = new String[20];
		GameCanvas.setupPage(5, 116);
		GameCanvas.nextScreen = 4;
	}

	private static final void loadSaveSlots()
	{
		GameCanvas.handleSoftKeys();
		if (GameCanvas.cycleCursor(4))
			GameCanvas.setupPage(5, 116);
		else
		{
			GameCanvas.moveCursor(true);
			if (GameCanvas.inputAction == 0)
			{
				int slot;
				GameCanvas.selectedSlot = slot = GameCanvas.cursorIndex + GameCanvas.pageIndex * 5;
				GameCanvas.openResource("/m");
				byte[] data = GameCanvas.loadBlock(2708, 198);
				GameCanvas.flushResource();
				int pos = 0;
				// skip the records of the slots before the chosen one
				for (; 0 != slot; slot--)
				{
					// Record layout: two 16-bit big-endian section offsets, then trophy, side and
					// mode (7 bytes), then a count and count (slot, position) byte pairs. Example:
					// count 3 makes a 14-byte record.
					pos += 7;
					pos += data[pos] << 1;
					pos++;
				}
				GameCanvas.openResource("/o");
				GameCanvas.seekResource(0, 23252);
				GameCanvas.closeResource();
				GameCanvas.readSectionInfo(0, (data[pos++] & 0xff) << 8 | data[pos++] & 0xff);
				GameCanvas.pickedTiles[0] = GameCanvas.slotData[0][1];
				GameCanvas.buildThumbnail(0);
				GameCanvas.readSectionInfo(1, (data[pos++] & 0xff) << 8 | data[pos++] & 0xff);
				GameCanvas.pickedTiles[1] = GameCanvas.slotData[1][1];
				GameCanvas.buildThumbnail(1);
				GameCanvas.initTables();
				GameCanvas.pickerIndex[0] = 0;
				GameCanvas.pickerIndex[1] = 1;
				GameState.squadUnits = new Unit[5];
				GameState.squadFlags = new byte[10];
				GameState.leaders = new Unit[2];
				GameState.counters[0] = 0;
				GameState.counters[1] = 0;
				GameState.counters[2] = 0;
				GameState.counters[3] = 0;
				GameState.counters[4] = 5;
				GameState.counters[5] = 5;
				GameCanvas.selectedTrophy = data[pos++];
				GameCanvas.selectedSide = data[pos++];
				GameCanvas.selectedMode = data[pos++];
				for (int count = data[pos++]; 0 != count; count--)
				{
					byte slotIndex = data[pos++];
					Unit unit2;
					(unit2 = GameCanvas.slots[slotIndex]).team = slotIndex / 16;
					GameState.placeUnit(unit2.team, unit2, data[pos++]);
				}
				GameCanvas.flushResource();
				setFont(GameCanvas.currentText, GameCanvas.glyphWidths);
				GameCanvas.currentName = "";
				StringBuffer buffer = new StringBuffer();
				if (0 != GameCanvas.selectedTrophy)
				{
					// '|' is the line separator for wrapText and drawLines, so it is replaced by a
					// space inside labels.
					buffer.append(GameCanvas.labels[289 + GameCanvas.selectedTrophy].replace('|', ' '));
					buffer.append(' ');
					if (GameState.counters[0] < GameState.counters[1])
						buffer.append(GameCanvas.labels[303].replace('|', ' '));
					else
						buffer.append(GameCanvas.labels[304].replace('|', ' '));
					// "||" leaves an empty line between the result and the mode line.
					GameCanvas.currentName = new StringBuffer().append(GameCanvas.currentName).append(GameCanvas.wrapText(buffer, 222)).append("||").toString();
					buffer.delete(0, buffer.length());
				}
				buffer.append(GameCanvas.labels[298 + GameCanvas.selectedMode].replace('|', ' '));
				buffer.append(' ');
				buffer.append(GameCanvas.labels[295 + (GameCanvas.selectedSide >> 1)].replace('|', ' '));
				GameCanvas.currentName = new StringBuffer().append(GameCanvas.currentName).append(GameCanvas.wrapText(buffer, 222)).toString();
			}
		}
		GameCanvas.drawBackground(0, 6715272);
		GameCanvas.drawTitleBox(289, GameCanvas.titleY);
		GameCanvas.drawButton(1, 0, 60, 217, 0, false);
		GameCanvas.drawText(GameCanvas.labels[114 + GameCanvas.pageIndex], 120, 68, 3);
		GameCanvas.drawCursorArrow(GameCanvas.cursorIndex, 39, 190, 64);
		GameCanvas.drawList(GameCanvas.cellNames);
		GameCanvas.drawMessages();
	}

	private static final void initResultScreen()
	{
		if (GameCanvas.inputAction == -1)
		{
			elapsedTime = 0x0L;
			reloadAssets(true);
			GameCanvas.nextScreen = -1;
			if (canPlay)
			{
				messageText = labels[294];
				// Winning the highest reached slot unlocks the next one, up to slot index 19, and
				// saves it at once.
				if (GameCanvas.lastKey2 < 19 && GameCanvas.selectedSlot == GameCanvas.lastKey2)
				{
					GameCanvas.lastKey2++;
					GameCanvas.saveConfig();
				}
				Progress.mark(12);
			}
			else
			{
				GameCanvas.messageText = GameCanvas.labels[293];
				Progress.mark(13);
			}
		}
		else
			GameCanvas.nextScreen = 4;
		setFont(GameCanvas.enemyStats, GameCanvas.hiddenBuffer);
		int width = stringWidth(GameCanvas.labels[289]);
		setFont(GameCanvas.currentText, GameCanvas.glyphWidths);
		// This centres the group [label][6 px][30 px box] on x = 120. Example: width 60 gives 120
		// - 48 + 63 = 135. The label then ends at 132 and the box spans 138..168.
		GameCanvas.cursorSlot = 120 - (width + 6 + 30 >> 1) + width + 3;
		(GameCanvas.cachedTable = new int[7])[0] = -1;
		GameCanvas.cachedTable[1] = 9;
		GameCanvas.cachedTable[4] = textHeight(GameCanvas.currentName);
		GameCanvas.cachedTable[5] = 180;
		GameCanvas.cachedTable[6] = 78;
		// Text shorter than the 78 px panel is centred vertically at y 219 (anchor LEFT|VCENTER).
		// Longer text starts at the panel top, y 180 (anchor TOP|LEFT).
		if (GameCanvas.cachedTable[4] < GameCanvas.cachedTable[6])
		{
			GameCanvas.cachedTable[2] = 219;
			GameCanvas.cachedTable[3] = 6;
		}
		else
		{
			GameCanvas.cachedTable[2] = 180;
			GameCanvas.cachedTable[3] = 20;
		}
		fadeStep = 45;
		GameCanvas.nextScreen2 = 317;
	}

	private static final void renderDialog()
	{
		GameCanvas.handleSoftKeys();
		if (GameCanvas.inputAction == 1)
		{
			GameCanvas.setNextState(-1);
			return;
		}
		if (GameCanvas.inputAction == 0)
		{
			if (elapsedTime == 0x0L)
			{
				// With an empty stack, 89 becomes the state to return to. nextState is set
				// directly so that nothing else is pushed.
				pushState(89);
				GameCanvas.nextState = 57;
			}
			else
				GameCanvas.setNextState(7);
			return;
		}
		scrollLabel(0);
		drawBackground(0, 6715272);
		graphics.setColor(15658734);
		graphics.fillRect(GameCanvas.cursorSlot + 3, GameCanvas.titleY - 10, 30, 20);
		graphics.setColor(7829367);
		graphics.fillRect(GameCanvas.cursorSlot + 4, GameCanvas.titleY - 9, 28, 18);
		graphics.setColor(13421772);
		graphics.fillRect(GameCanvas.cursorSlot + 5, GameCanvas.titleY - 8, 26, 8);
		graphics.setColor(11184810);
		graphics.fillRect(GameCanvas.cursorSlot + 5, GameCanvas.titleY, 26, 8);
		setFont(GameCanvas.enemyStats, GameCanvas.hiddenBuffer);
		drawText(GameCanvas.labels[289], GameCanvas.cursorSlot - 3, GameCanvas.titleY, 10);
		drawText(String.valueOf(GameCanvas.selectedSlot + 1), GameCanvas.cursorSlot + 18, GameCanvas.titleY, 3);
		setFont(GameCanvas.currentText, GameCanvas.glyphWidths);
		GameCanvas.drawSummary();
		GameCanvas.drawResults();
		// An empty stack shows the result message; otherwise the two item grids are shown.
		if (0x0L == elapsedTime)
		{
			setFont(GameCanvas.fontTable, GameCanvas.glyphHeights);
			GameCanvas.drawText(GameCanvas.messageText, 120, 116, 3);
			setFont(GameCanvas.currentText, GameCanvas.glyphWidths);
		}
		else
		{
			graphics.setColor(7829367);
			graphics.fillRect(0, 72, 240, 59);
			GameCanvas.drawDivider(72, 131, (byte) 0);
			GameCanvas.drawItemGrid(0, 62, 101, 0, false);
			GameCanvas.drawItemGrid(1, 178, 101, 0, true);
		}
		drawButton(1, 240, 160, 217, 6, true);
		drawText(labels[112], 120, 167, 3);
		GameCanvas.drawPanel(2, 179, 236, 80);
		graphics.setColor(2236962);
		graphics.fillRect(2, 179, 236, 80);
		GameCanvas.drawLines(GameCanvas.currentName, '|', GameCanvas.cachedTable[1], GameCanvas.cachedTable[2], GameCanvas.cachedTable[3], 0);
		GameCanvas.drawMessages();
	}


	private static final void selectPlayerSprite()
	{
		// In mode 128, key 63 restores the cursor from flagBits.
		if (GameCanvas.screenMode == 128 && GameCanvas.lastKey == 63)
			GameCanvas.nextCursor = flagBits;
		GameCanvas.extraHeight = 0;
		if (GameCanvas.screenMode == 32)
		{
			if (prevKey == -1)
				GameCanvas.cellCodes = GameCanvas.cellTable[21];
			else
				GameCanvas.cellCodes = GameCanvas.cellTable[20];
		}
		else if ((GameCanvas.screenMode & 0x108) != 0x0)
			GameCanvas.cellCodes = GameCanvas.cellTable[19];
		else
		{
			if (GameCanvas.screenMode == 4)
				GameCanvas.cellCodes = GameCanvas.cellTable[24];
			else if (GameCanvas.screenMode == 64)
			{
				GameCanvas.cellCodes = GameCanvas.cellTable[22];
				GameCanvas.setCellFlag(92, GameState.roundCount > 2);
			}
			else if (GameCanvas.screenMode == 128)
				GameCanvas.cellCodes = GameCanvas.cellTable[23];
			else
			{
				GameCanvas.cellCodes = GameCanvas.cellTable[18];
				// Flag 92 is set when it is not this player's turn, or there is no active unit, or
				// the unit has none of types 3, 7 and 8 as primary or secondary type, or the
				// player's team counter is above 0.
				GameCanvas.setCellFlag(92, GameState.currentPlayer != GameCanvas.playerIndex || GameState.activeUnit == null
						|| (GameState.activeUnit.primaryType != 8 && GameState.activeUnit.secondaryType != 8 && GameState.activeUnit.primaryType != 3 && GameState.activeUnit.secondaryType != 3 && GameState.activeUnit.primaryType != 7
								&& GameState.activeUnit.secondaryType != 7) || Unit.teamCounters[6 + GameCanvas.playerIndex] > 0);
			}
			// Flag 65 is cleared only while a non-empty pending list exists.
			if (GameState.pendingCount > 0 && GameState.pendingList != null)
				GameCanvas.setCellFlag(65, false);
		    else
				GameCanvas.setCellFlag(65, true);
		}
		// 0x1c0 covers modes 64, 128 and 256.
		if ((GameCanvas.screenMode & 0x1c0) != 0x0)
			GameCanvas.setCellValue(64, 53);
		else if (GameCanvas.screenMode == 8)
			GameCanvas.setCellValue(64, 351);
		else if (GameCanvas.screenMode == 32)
			GameCanvas.setCellValue(64, 352);
		else
			GameCanvas.setCellValue(64, 350);
		GameCanvas.layoutList(-1);
		GameCanvas.nextScreen = 4;
		GameCanvas.fadeStep = 0;
	}

	private static final void updateWaitScreen()
	{
		if (GameCanvas.screenMode == 64)
		{
			// In mode 64, input is ignored until fadeStep counts down to 0.
			if (GameCanvas.fadeStep > 0)
				GameCanvas.fadeStep = GameCanvas.fadeStep - 1;
			else
				GameCanvas.nextScreen = 4;
		}
		if (0 == GameCanvas.fadeStep)
		{
			GameCanvas.handleSoftKeys();
			if (GameCanvas.inputAction == 0 && GameCanvas.cellCodes[GameCanvas.cursorIndex] == 96)
			{
				// While fadeStep is above 0 the labels[107] overlay is drawn and keys are not
				// read.
				GameCanvas.fadeStep = 27;
				GameCanvas.inputAction = -1;
				GameCanvas.nextScreen = -1;
				GameCanvas.nextScreen2 = -1;
				byte[] data;
				(data = new byte[9])[0] = (byte) GameState.sectorIndex;
				data[1] = (byte) GameState.phaseIndex;
				// 16-bit values are stored big-endian, and only their low 16 bits are kept.
				// Example: 300 is stored as 01 2C.
				data[2] = (byte) (GameState.turnCounter >> 8);
				data[3] = (byte) GameState.turnCounter;
				data[4] = (byte) GameCanvas.cursorSlots[GameCanvas.playerIndex];
				data[5] = (byte) (GameCanvas.slotData[GameCanvas.playerIndex][0] >> 8);
				data[6] = (byte) GameCanvas.slotData[GameCanvas.playerIndex][0];
				// Requires an active unit; a null one throws here.
				data[7] = (byte) GameState.activeUnit.kind;
				data[8] = (byte) GameCanvas.settings[2];
				GameCanvas.saveRecord("fkcp", data, 9);
				GameCanvas.saveFlags |= 0x10;
				GameCanvas.saveConfig();
			}
			else
				GameCanvas.moveCursor(true);
		}
		GameState.draw();
		GameCanvas.drawPromptBox(325);
		GameCanvas.drawList((String[]) null);
		if (GameCanvas.fadeStep > 0)
		{
			graphics.setColor(7829367);
			graphics.fillRect(0, 145, 240, 30);
			GameCanvas.drawDivider(145, 175, (byte) 0);
			GameCanvas.drawLines(GameCanvas.labels[107], '|', 120, 160, 3, -1);
		}
		GameCanvas.drawMessages();
	}

	private static final void onGameOver()
	{
		GameCanvas.elapsedTime = 0x0L;
		GameState.finished = false;
		// The result for this slot is true only when settings[10] is 0.
		GameState.results[GameCanvas.drawSlot] = GameCanvas.settings[10] == 0;
		// 0x128 covers modes 8, 32 and 256; in these modes no finish is recorded.
		if ((GameCanvas.screenMode & 0x128) == 0x0)
		{
			if (GameState.endReason == 0 || GameState.endReason == 16)
				Progress.markFinish(9, true);
			else if (GameState.endMode == 3 && 0 != (GameState.endFlags & 0xc))
				Progress.markFinish(9, false);
		}
	}

	private static final void handleInput()
	{
		// These only choose the next state. This frame's update and draw still run below.
		if (GameCanvas.screenMode == 4 && Device.count() < 6)
			GameCanvas.setNextState(70);
		else if (GameState.busy)
			GameCanvas.setNextState(64);
		else if (GameState.finished)
			GameCanvas.setNextState(62);
		if (GameCanvas.pendingSave)
		{
			int value = GameCanvas.flags[0 + GameCanvas.drawSlot];
			// The low 24 bits of the value go out little-endian. Example: 0x012345 is sent as 45
			// 23 01.
			GameCanvas.colorBytes[0] = (byte) value;
			GameCanvas.colorBytes[1] = (byte) (value >> 8);
			GameCanvas.colorBytes[2] = (byte) (value >> 16);
			// A failed write keeps pendingSave set, so it is retried on the next frame.
			if (Device.write(GameCanvas.colorBytes))
			{
				Device.flush();
				GameCanvas.pendingSave = false;
			}
		}
		GameState.update();
		GameState.draw();
		GameCanvas.refreshSlot(true);
	}

	private static final void handleBack()
	{
		// While busy, the back action is held off and the board keeps drawing.
		if (GameState.busy)
			GameState.draw();
		else
			GameCanvas.setNextState(-1);
	}

	private static final void loadDisclaimer()
	{
		GameCanvas.openResource("/0");
		bannerImage = GameCanvas.readImage(0, 2163);
		buildKeyMap(GameCanvas.glyphWidths, 3173, 127);
		FontSet fontSet = GameCanvas.currentText = new FontSet(1, GameState.loadBytes(3300, 508), null);
		Image image = GameState.loadImage(3808, 1329);
		fontSet.images[0] = image;
		FontSet fontSetRef = GameCanvas.currentText;
		byte[] bs = GameState.loadBytes(5137, 444);
		fontSetRef.glyphData[0] = bs;
		GameCanvas.currentText.prepare(0);
		setFont(GameCanvas.currentText, GameCanvas.glyphWidths);
		GameCanvas.flushResource();
		GameCanvas.messageText = null;
		GameCanvas.openResource("/disclaimer");
		if (GameCanvas.resourceStream != null)
			try
			{
				byte[] bytes = new byte[GameCanvas.resourceStream.available()];
				GameCanvas.resourceStream.read(bytes);
				GameCanvas.messageText = new String(bytes);
			}
			catch (IOException ex)
			{
			}
		GameCanvas.flushResource();
		// A missing or unreadable disclaimer skips straight to state 3.
		if (GameCanvas.messageText == null)
		{
			setNextState(3);
			return;
		}
		// drop carriage returns, turn line feeds into '|' and break lines wider than the screen
		int lastSpace = 0;
		int lineStart = 0;
		int length = GameCanvas.messageText.length();
		for (int i = 0; i < length; i++)
		{
			// Carriage returns are deleted, so length shrinks and the same index is checked again.
			if (GameCanvas.messageText.indexOf(13, i) == i)
			{
				length = (GameCanvas.messageText = new StringBuffer().append(GameCanvas.messageText.substring(0, i)).append(GameCanvas.messageText.substring(i + 1, length)).toString()).length();
			}
			if (GameCanvas.messageText.indexOf(10, i) == i)
			{
				length = (GameCanvas.messageText = new StringBuffer().append(GameCanvas.messageText.substring(0, i)).append('|').append(GameCanvas.messageText.substring(i + 1, length)).toString()).length();
				// A line feed starts a new line for the width measurement.
				lineStart = i;
			}
			else if (GameCanvas.messageText.charAt(i) == ' ' || GameCanvas.messageText.charAt(i) == '|')
			{
				int nextSpace = GameCanvas.messageText.indexOf(32, lastSpace + 1);
				String word = GameCanvas.messageText.substring(lineStart, nextSpace);
				// If the text from the line start to the next space is wider than 225 px, the
				// previous space becomes a line break.
				if (stringWidth(word) > 225)
				{
					lineStart = lastSpace;
					GameCanvas.messageText = new StringBuffer().append(GameCanvas.messageText.substring(0, lineStart)).append('|').append(GameCanvas.messageText.substring(lineStart + 1, length)).toString();
				}
				lastSpace = nextSpace;
				i = nextSpace;
			}
		}
		// The text stays up for 55 frames, about 3 s at the 55 ms frame pace.
		GameCanvas.fadeStep = 54;
	}

	private static final void renderDisclaimer()
	{
		if (GameCanvas.messageText == null)
		{
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, 240, 320);
			return;
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		GameCanvas.drawLines(GameCanvas.messageText, '|', 120, 160, 3, -1);
		if (--GameCanvas.fadeStep < 0)
			GameCanvas.setNextState(3);
	}

	private static final void updateTitle()
	{
		GameCanvas.handleSoftKeys();
		if (GameCanvas.inputAction == 0)
		{
			if (GameCanvas.screenMode == 4)
				GameCanvas.setNextState(67);
			else
				GameCanvas.setNextState(27);
			// Removes the entry that setNextState just pushed, so back from the next state skips
			// this screen.
			popState();
		}
		else if (GameCanvas.inputAction == 1)
			GameCanvas.setNextState(-1);
		GameCanvas.drawBackground(0, 6715272);
		GameCanvas.drawTitleBox(150, GameCanvas.titleY);
		GameCanvas.drawBanner(GameCanvas.labels[111], 160 - (GameCanvas.extraHeight >> 1));
		GameCanvas.drawMessages();
	}

	public static final void setNextState(int state)
	{
		// -1 means go back: the next state is whatever was pushed last.
		if (state == -1)
			GameCanvas.nextState = popState();
		else
		{
			GameCanvas.nextState = state;
			// The state being left is saved, so a later setNextState(-1) returns to it.
			pushState(GameCanvas.idleState);
		}
	}

	// states are kept as a stack of 7-bit entries packed into one long
	private static final void pushState(int state)
	{
		// Each state must fit in 7 bits (0..127), or its high bits merge into the entry below. One
		// long holds at most 9 entries. Example: pushing 5 and then 6 gives (5 << 7) | 6 = 646.
		GameCanvas.elapsedTime = GameCanvas.elapsedTime << 7 | state;
	}

	private static final int popState()
	{
		// The low 7 bits are the most recent entry. For 646 this returns 6 and leaves 5. An empty
		// stack (elapsedTime 0) pops as 0 and stays 0.
		int state = (int) (GameCanvas.elapsedTime & 0x7fL);
		// An unsigned shift, so a full stack does not drag a sign bit into the entries below.
		GameCanvas.elapsedTime >>>= 7;
		return state;
	}

	private static final void startGame2()
	{
		GameCanvas.elapsedTime = 0x0L;
		// 5 sits at the bottom and 6, if pushed, above it, so popping yields 6 first and then 5.
		pushState(5);
		if ((GameCanvas.screenMode & 0x2fd3) != 0x0)
			pushState(6);
		GameCanvas.loadBanner();
	}

	protected final void sizeChanged(int width, int height)
	{
		// A landscape size pauses the canvas through hideNotify. Going back to portrait resumes
		// it.
		if (width > height)
		{
			GameCanvas.paused = true;
			hideNotify();
			return;
		}
		GameCanvas.paused = false;
		showNotify();
	}

	public final void run()
	{
		repaint();
		long deadline = GameCanvas.lastFrameTime + 55L;
		// Frame pacing: after a repaint, spin until 55 ms after the previous frame's end.
		// lastFrameTime ends holding the time this frame finished.
		do
			Thread.yield();
		while ((GameCanvas.lastFrameTime = System.currentTimeMillis()) < deadline);
	}
}
