import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Six rows of four, each row a permutation of 0 to 3.
	 */
	private static byte[] permutationTable = {1, 2, 3, 0, 0, 1, 2, 3, 2, 0, 1, 3, 0, 2, 3, 1, 2, 1, 0, 3, 1, 0, 3, 2};
	private static final int[] accentRgb = {156, 0, 16};
	private static int paletteSize = (palette = new int[]{13421772, 15658734, 15658734, 7829367, 7829367, 11184810}).length;
	/**
	 * With six palette entries this is 8.
	 */
	private static int paletteSpan = 1 + paletteSize + 1;
	private static final String[] creditNames = {"Brom", "Eliane", "Kai-Lun", "Otto", "RVQ"};
	private static int[] unlockableIds = {2, 25, 26, 27, 28, 6, 114, 14, 18, 19, 50, 51, 93, 57, 115, 97, 91, 95, 94};
	/**
	 * settings[3] starts at 3 and becomes 4 once achievement bit 1 is earned. settings[4] selects
	 * the text file.
	 */
	public static final int[] settings = {1, 3, 0, 3, 0, 6, 0, 2, 1, 2, 0, 2, 0, 3, 1, 2, 0, 5, 0, 2, 1, 2, 1, 12, 0, 16, 0,
			16, 0, 16, 0, 16, 0, 16, 0, 16};
	private static final int[] menuTextIds = {104, 103, 98, 99, 100, 101, 447, 448, 268, 263, 264, 265, 266, 267, 380, 378};
	private static final int[] fadeLevels = {0, 96, 255};
	private static int currentInput;
	public static final int[] sideInputs = new int[20];
	private static MIDlet midlet;
	public static Graphics graphics;
	public static boolean multiplayer;
	private static byte multiplayerMode;
	private static boolean matchInProgress;
	public static Image spriteSheet;
	private static Image splashImage;
	private static Image splashLogo;
	private static Image introImage;
	private static Image resultImage;
	private static Image loadingIcon;
	private static Image overlayImage;
	private static Image panelImage;
	private static Image iconImage;
	private static Image tableImage;
	private static Image arrowImage;
	private static Image cursorImage;
	private static Image popupImage;
	private static Image detailImage;
	private static Image fieldImage;
	private static Image ballImage;
	public static byte[] resourceData;
	private static int achievementFlags;
	private static byte startupFlag;
	private static short savedCounter;
	private static byte saveFlags;
	public static byte configOption;
	private static int cupSaveSize;
	private static int leagueSaveSize;
	private static int scSaveSize;
	private static int uefaSaveSize;
	private static String achievementText;
	private static int[] resourceOffsets;
	public static int competitionStage = -1;
	/**
	 * Pairs of a side setting and a text id, indexed by optionIndex × 2.
	 */
	private static final int[] modeTable = {0, 310, 1, 265, 2, 264, 3, 267, 4, 266, 5, 65};
	private static byte savedPreference;
	private static int[] listCache;
	public static String[] texts;
	private static String[] defaultTexts;
	public static FontSet fontLarge;
	public static FontSet fontSmall;
	private static int savedFrameCount;
	private static int playerTeam;
	public static int playerFixture;
	private static int round;
	private static int roundCount;
	private static int stageRounds;
	private static int[] teamData;
	private static int teamCount;
	private static int matchCounter;
	private static int tableTeamCount;
	private static short[] standings;
	private static byte[] bracket;
	public static byte[] fixtures;
	private static byte[] roundResults;
	private static int fixtureCount;
	private static byte competitionFlags;
	private static boolean competitionOver;
	private static int eventCount;
	private static byte[] groupData;
	private static int[] reserveTeams;
	private static boolean secondHalf;
	private static boolean swapPending;
	private static int[] history;
	private static int scrollX;
	private static int scrollY;
	private static short[] menu;
	private static String[] listItems;
	private static int listOffset;
	private static int menuIndex;
	private static boolean loadingShown;
	private static int cursor;
	private static long timerStart;
	/**
	 * -1 means no state. Nothing runs until nextState is set.
	 */
	private static int previousState = -1;
	public static int state = -1;
	private static int nextState = -1;
	private static int optionIndex;
	private static String message;
	public static short competitionType;
	private static int offsetX;
	private static int offsetY;
	private static String[] teamNames;
	private static int pageIndex;
	public static int homeSide;
	private static int animStep;
	public static int awaySide;
	private static int[] sideValues = new int[2];
	private static int[] sideSettings = new int[2];
	public static int[][] sideData = new int[2][];
	private static int menuTop;
	private static int menuLeft;
	private static int menuWidth;
	private static int menuHeight;
	private static int itemHeight;
	private static int visibleItems;
	private static int firstVisible;
	private static int lastVisible;
	private static int itemSpacing;
	private static int specialTeam = -1;
	public static byte[] unlockFlags;
	private static int exitAction;
	private static int blinkTimer;
	private static int blinkState;
	private static int pendingState;
	private static long splashEndTime;
	private static int infoTextId;
	private static int boxWidth;
	public static int rightKeyLabel;
	public static int leftKeyLabel;
	private static int[] selectionList;
	private static int dialogResult;
	private static int savedPeriod;
	private static int savedLevel;
	private static int savedConditions;
	private static short scoreTotal;
	private static int[] eventScores;
	private static String[] eventNames;
	private static byte[] tempBuffer;
	private static byte[] replayData;
	private static boolean showPauseImage;
	private static Image pauseImage;
	public static int frameCount;
	private static long currentTime;
	public static boolean pendingBonus;
	private static int activeSide;
	private static int inactiveSide;

	public final void paint(Graphics screen) {
		graphics = screen;
		// This path returns before the frame counter, input and state handling, and also before
		// the callSerially at the end. No further frame is queued from here.
		if (showPauseImage && pauseImage != null) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, 320, 320);
			graphics.drawImage(pauseImage, 160, 120, 3);
			return;
		}
		frameCount++;
		if (nextState == 63) {
			activeSide = homeSide;
			inactiveSide = awaySide;
		} else {
			activeSide = 0;
			inactiveSide = 1;
		}
		// Input goes to the active side's slot. That slot follows homeSide only when the next
		// state is 63, and is side 0 otherwise.
		sideInputs[0 + activeSide] = currentInput;
		processInput(activeSide);
		if (nextState != state) {
			// states in this mask first get one frame showing the loading icon
			if (!loadingShown && (0x80000000000L & 1L << nextState) != 0L) {
				// Only bit 43 is set in the mask, so only state 43 gets the icon frame. A long
				// shift uses its distance mod 64, so states 64 to 90 test bits 0 to 26 and never
				// match. The flag lets the next call get past this test, and it is cleared again
				// below for the following transition.
				loadingShown = true;
				graphics.drawImage(loadingIcon, 239, 1, 24);
				// Returning here skips both the leave and enter handlers. The icon stays on screen
				// for one frame before the real transition runs on the next call.
				Progress.display.callSerially(this);
				return;
			}
			loadingShown = false;
			// leave the current state
			switch (state) {
				case 0 :
					// Language text files are named from '1' upward. For example, settings[4] = 2
					// loads '3'.
					texts = loadTexts((char) (49 + settings[4]), 456);
					setMenuPosition(80, 253);
					setMenuStyle(2);
					setMenuMargins(80, 0);
					break;
				case 2 :
					startupFlag = 1;
					saveConfig();
					break;
				case 3 :
					splashImage = null;
					splashLogo = null;
					initResources();
					prepareGraphics(true);
					break;
				case 4 :
					introImage = null;
					break;
				case 6 :
					if (exitAction == 0 && competitionType == 8192) {
						homeSide = 0;
						sideValues[homeSide] = 2;
						openResource("/m");
						readResource(1514, 919);
						indexResource();
						// The team id is the second big-endian 16-bit value after the section's
						// first byte. The 64 branch reads the first value at +1.
						int teamPos = resourceOffsets[7] + 1 + 2;
						int teamId = (resourceData[teamPos] & 0xff) << 8 | resourceData[teamPos + 1] & 0xff;
						// Skip the count byte at resourceOffsets[6] and that many 2-byte entries.
						// A count of 5 skips 11 bytes.
						int pos = resourceOffsets[6] + 1 + ((resourceData[resourceOffsets[6]] & 0xff) << 1);
						teamData = new int[32];
						int n = 32;
						// The loop counts down, so the first 16-bit value read lands in
						// teamData[31] and the last in teamData[0].
						while (n-- > 0) {
							teamData[n] = (resourceData[pos++] & 0xff) << 8 | resourceData[pos++] & 0xff;
						}
						// "/m" must be closed before "/o" is opened and indexed. The team and its
						// graphics are loaded while "/o" is current.
						closeResource();
						openResource("/o");
						readResource(0, 23252);
						indexResource();
						loadTeam(homeSide, teamId);
						loadTeamGraphics(homeSide);
						closeResource();
					}
					break;
				case 7 :
					message = null;
					currentInput = 0;
					break;
				case 14 :
					saveConfig();
					break;
				case 16 :
					if (nextState == 62) {
						resumeMatch();
					}
					break;
				case 20 :
				case 21 :
					listCache = null;
					break;
				case 22 :
					listCache = null;
					break;
				case 26 :
				case 51 :
					message = null;
					if (exitAction == 0 && previousState != 5) {
						finishSession(true);
						// Multiplayer, except mode 2, detours through state 24 with the original
						// target pushed to return to afterwards.
						if (multiplayer && multiplayerMode != 2) {
							pushState(nextState);
							nextState = 24;
						}
					}
					break;
				case 27 :
					if (competitionType != 4) {
						saveConfig();
					}
					if ((competitionType & 0x1e00) == 0) {
						tableImage = null;
					}
					break;
				case 28 :
					message = null;
					if (exitAction == 0) {
						if (competitionType == 64) {
							if (menu[menuIndex] != 29) {
								// Record layout: byte 4 is the kit setting, bytes 5-6 the
								// big-endian home team id, byte 7 the match type code and byte 8
								// the difficulty for settings[2].
								byte[] record = loadRecord("fkcp");
								sideSettings[homeSide] = record[4] & 0xff;
								int homeTeam = ((record[5] & 0xff) << 8) + (record[6] & 0xff);
								int typeCode = record[7] & 0xff;
								openResource("/m");
								readResource(1514, 919);
								int pos = resourceOffsets[7] + 1;
								int awayTeam = (resourceData[pos] & 0xff) << 8 | resourceData[pos + 1] & 0xff;
								closeResource();
								openResource("/o");
								readResource(0, 23252);
								indexResource();
								loadTeam(homeSide, homeTeam);
								loadTeam(awaySide, awayTeam);
								closeResource();
								prepareMatch();
								loadTeamGraphics(homeSide);
								loadTeamGraphics(awaySide);
								// Type code 11 selects special team 0. Any code above 11 selects
								// special team 10.
								if (typeCode >= 11) {
									if (typeCode == 11) {
										specialTeam = 0;
									} else {
										specialTeam = 10;
									}
									setupSpecialTeam(specialTeam, typeCode);
									Match.matchType = specialTeam;
								} else {
									Match.matchType = typeCode;
								}
								Match.period = savedPeriod;
								Match.level = savedLevel;
								Match.conditions = savedConditions;
								settings[2] = record[8] & 0xff;
							}
							break;
						}
						if (competitionType == 8192) {
							if (menu[menuIndex] == 29) {
								resetCompetition();
								closeCompetition();
								break;
							}
							byte[] record;
							// Byte 0 is read signed, so only values 0 to 127 come back unchanged.
							round = (record = loadRecord("et"))[0];
							scoreTotal = (short) (((record[1] & 0xff) << 8) + (record[2] & 0xff));
							sideData[homeSide][3] = (record[3] & 0xff) << 16 | (record[4] & 0xff) << 8 | record[5] & 0xff;
							eventScores = new int[16];
							eventNames = new String[16];
							int scorePos = 6;
							int namePos = 54;
							// Scores are sixteen 3-byte big-endian values in bytes 6 to 53. Names
							// follow from byte 54, each with a one-byte length prefix.
							for (int n = 0; n < 16; n++) {
								eventScores[n] = (record[scorePos++] & 0xff) << 16 | (record[scorePos++] & 0xff) << 8
										| record[scorePos++] & 0xff;
								byte length;
								// A zero length leaves the name null. The length is signed, so a
								// byte above 127 moves the read position backwards.
								if ((length = record[namePos++]) > 0) {
									eventNames[n] = new String(record, namePos, length);
								}
								namePos += length;
							}
							break;
						}
						if (menu[menuIndex] == 29) {
							resetProgress(false);
							closeCompetition();
							break;
						}
						loadCompetition();
					}
					break;
				case 29 :
					if (exitAction == 0) {
						if (competitionStage == 0) {
							sideSettings[homeSide] = 0;
							break;
						}
						if (competitionType == 4096) {
							resultImage = null;
							if (4 == competitionStage) {
								Progress.playSound(11);
							}
							nextFixture();
						}
					}
					break;
				case 32 :
					closeResource();
					break;
				case 33 :
				case 34 :
					if (exitAction == 0) {
						// Menu item data is three ints per item. The first one supplies the info
						// text id.
						infoTextId = menuItemData[menu[menuIndex] * 3];
						sideSettings[homeSide] = defaultKit();
						round = 0;
					}
					break;
				case 35 :
					if (exitAction == 0) {
						closeCompetition();
					}
					popupImage = null;
					break;
				case 36 :
					detailImage = null;
					break;
				case 41 :
					if (exitAction == 0) {
						int setting;
						if (!multiplayer) {
							// modeTable holds (setting, text id) pairs. An optionIndex of 2 reads
							// modeTable[4], which is 2.
							setting = modeTable[optionIndex << 1];
						} else if (multiplayerMode != 1) {
							setting = 9;
						} else {
							setting = 10;
						}
						// The setting goes to the home side until that side's data is loaded.
						// After that it goes to the away side.
						if (sideData[homeSide] == null) {
							sideSettings[homeSide] = setting;
							break;
						}
						sideSettings[awaySide] = setting;
					}
					break;
				case 44 :
					if (exitAction == 0 && menu[menuIndex] == 78) {
						Match.setPhase(3);
					}
					break;
				case 46 :
					listCache = null;
					break;
				case 47 :
					if (nextState == 62) {
						resumeMatch();
					}
					break;
				case 48 :
					setItemFlag(64, false);
					if (exitAction == 1) {
						Match.setFinished(true);
						resumeMatch();
					}
					break;
				case 52 :
					{
						short choice;
						if ((choice = menu[menuIndex]) != 70 && choice != 71 && choice != 0) {
							timerStart = 0L;
							if (multiplayer && multiplayerMode != 2) {
								pushState(nextState);
								nextState = 24;
							}
							if (competitionType == 8192) {
								if ((achievementFlags & 4) == 0 && (Match.resultFlags & 1) == homeSide
										&& sideValues[awaySide] == round) {
									// The round stops advancing at 31. After that, a win sets
									// achievement bit 4 instead.
									if (round < 31) {
										round++;
									} else {
										achievementFlags |= 4;
									}
									scoreTotal += 5;
									rewardPrize();
									pushState(nextState);
									pushState(57);
									nextState = 53;
								}
							} else if ((competitionType & 0x1e00) != 0) {
								int savedRound = round;
								byte savedFlags = 0;
								int outcome;
								if ((competitionType & 0xa00) == 0 && (competitionFlags & 1) == 0) {
									// knockout round: every fixture produces a winner
									savedFlags = competitionFlags;
									int status = 0;
									// Each fixture takes eight bytes: the winner or -1, shoot-out
									// flags, two scores, two extra tallies, and two per-team goal
									// sums taken from standings.
									roundResults = new byte[fixtureCount << 3];
									for (int fixture = 0; fixtureCount != fixture; fixture++) {
										int base = fixture << 3;
										byte home = fixtures[fixture << 1];
										byte away = fixtures[(fixture << 1) + 1];
										int winner = -1;
										if (playerFixture == fixture) {
											// The player's team sits in the homeSide slot of its
											// fixture, so awaySide indexes the opponent.
											byte opponent = fixtures[(playerFixture << 1) + awaySide];
											// Standings rows are three shorts per team. Slot 0
											// counts rounds won, and slots 1 and 2 accumulate
											// goals that are zeroed whenever the team advances.
											int playerRow = playerTeam * 3;
											int opponentRow = opponent * 3;
											roundResults[base + 2 + homeSide] = (byte) Match.score[homeSide];
											roundResults[base + 4 + homeSide] = (byte) ((Match.score[2 + homeSide] & 0xff)
													+ Match.score[4 + homeSide]);
											standings[playerRow + 1 + homeSide] += (short) Match.score[homeSide];
											roundResults[base + 2 + awaySide] = (byte) Match.score[awaySide];
											roundResults[base + 4 + awaySide] = (byte) ((Match.score[2 + awaySide] & 0xff)
													+ Match.score[4 + awaySide]);
											standings[opponentRow + 1 + awaySide] += (short) Match.score[awaySide];
											// While flag 4 is set and flag 8 is clear, the
											// player's tie records goals but no winner or
											// advancement.
											if ((competitionFlags & 4) == 0 || (competitionFlags & 8) != 0) {
												int winnerRow;
												if ((Match.resultFlags & 1) == homeSide) {
													winnerRow = playerRow;
													winner = playerTeam;
												} else {
													winnerRow = opponentRow;
													winner = opponent;
													status = 1;
												}
												roundResults[base + 1] = (byte) (Match.resultFlags & 0x30);
												roundResults[base + 6 + homeSide] = (byte) (standings[playerRow + 1]
														+ standings[playerRow + 2]);
												roundResults[base + 6 + awaySide] = (byte) (standings[opponentRow + 1]
														+ standings[opponentRow + 2]);
												standings[winnerRow]++;
												standings[winnerRow + 1] = 0;
												standings[winnerRow + 2] = 0;
											}
											recordPlayerResult();
										} else {
											int[] result = new int[10];
											int homeRow = home * 3;
											int awayRow = away * 3;
											simulateMatch(home, away, result);
											roundResults[base + 2] = (byte) result[0];
											standings[homeRow + 1] += (short) result[0];
											roundResults[base + 3] = (byte) result[1];
											standings[awayRow + 2] += (short) result[1];
											if (mustHaveWinner()) {
												if ((winner = decideWinner(homeRow, awayRow, null)) == -1) {
													winner = 2;
												}
											} else if ((competitionFlags & 4) == 0) {
												if (result[0] > result[1]) {
													winner = 0;
												} else if (result[0] < result[1]) {
													winner = 1;
												} else {
													winner = 2;
												}
											}
											if (winner == 2) {
												// penalty shoot-out, weighted by the packed team ratings
												int homeRatings = teamData[home * 3 + 2];
												int awayRatings = teamData[away * 3 + 2];
												int homeStrength = 5;
												int awayStrength = 5;
												for (int n = 0; n < 5; n++) {
													homeStrength += homeRatings >> (n << 2) & 0xf;
													awayStrength += awayRatings >> (n << 2) & 0xf;
												}
												int pick = Rand.between(0, homeStrength + awayStrength);
												int loserGoals;
												// The winner of the shoot-out always scores more
												// than the loser. A low losing tally can be widened
												// further.
												int winnerGoals = (loserGoals = Rand.between(0, 8)) + 1;
												if (loserGoals < 4) {
													winnerGoals += Rand.between(0, 2);
												}
												if (pick < homeStrength) {
													result[3] = loserGoals;
													result[2] = winnerGoals;
												} else {
													result[2] = loserGoals;
													result[3] = winnerGoals;
												}
												roundResults[base + 4] = (byte) result[2];
												roundResults[base + 5] = (byte) result[3];
												if (result[2] > result[3]) {
													winner = 16;
												} else {
													winner = 17;
												}
											}
											if (winner != -1) {
												roundResults[base + 6] = (byte) (standings[homeRow + 1] + standings[homeRow + 2]);
												roundResults[base + 7] = (byte) (standings[awayRow + 1] + standings[awayRow + 2]);
												// Winner codes are 0 for home, 1 for away, 16 for
												// home on the shoot-out and 17 for away on the
												// shoot-out. Bit 0 picks the side and mask 0x30
												// keeps only the shoot-out marker. The code is then
												// replaced by the winning team's index.
												roundResults[base + 1] = (byte) (winner & 0x30);
												int winnerRow;
												if ((winner & 1) == 0) {
													winner = home;
													winnerRow = homeRow;
												} else {
													winner = away;
													winnerRow = awayRow;
												}
												standings[winnerRow]++;
												standings[winnerRow + 1] = 0;
												standings[winnerRow + 2] = 0;
											}
											applyMatchStats(result, home, away);
										}
										roundResults[base] = (byte) winner;
									}
									// Status 1 means the player was knocked out, and 2 means the
									// last round was won. Only status 0 updates the table.
									if (status == 0) {
										updateTable(true);
										if (round == roundCount) {
											status = 2;
										}
									}
									sortTable();
									refreshStandings(false);
									outcome = status;
								} else {
									roundResults = new byte[fixtureCount << 3];
									for (int fixture = 0; fixtureCount != fixture; fixture++) {
										int base = fixture << 3;
										byte home = fixtures[fixture << 1];
										byte away = fixtures[(fixture << 1) + 1];
										roundResults[base] = -1;
										if (playerFixture == fixture) {
											roundResults[base + 2] = (byte) Match.score[0];
											roundResults[base + 3] = (byte) Match.score[1];
											addGoals(home * 7, away * 7, (short) Match.score[0], (short) Match.score[1]);
											recordPlayerResult();
											if ((competitionFlags & 2) != 0) {
												recordScore(home, away, (short) Match.score[0], (short) Match.score[1]);
											}
										} else {
											int[] result = new int[10];
											simulateMatch(home, away, result);
											roundResults[base + 2] = (byte) result[0];
											roundResults[base + 3] = (byte) result[1];
											addGoals(home * 7, away * 7, (short) result[0], (short) result[1]);
											applyMatchStats(result, home, away);
											if ((competitionFlags & 2) != 0) {
												recordScore(home, away, (short) result[0], (short) result[1]);
											}
										}
									}
									int status = 0;
									if ((competitionFlags & 1) != 0) {
										int groupCount = teamCount >> 2;
										for (int group = 0; groupCount != group; group++) {
											int first = group << 2;
											sortRange(first, first + 4);
										}
										// Groups hold four teams. Rounding the player's index down
										// to a multiple of 4 finds the group start, so team 9 is
										// in the group starting at 8. In the last group round, the
										// player is out unless they are one of the first two teams
										// of that group.
										int groupStart = playerTeam >> 2 << 2;
										if (round == stageRounds - 1 && bracket[groupStart] != playerTeam
												&& bracket[groupStart + 1] != playerTeam) {
											status = 1;
										}
									} else {
										sortRange(0, teamCount);
									}
									if (status == 0) {
										if ((competitionType & 0x200) != 0 && (competitionFlags & 4) != 0) {
											// Flip the value-8 bit of competitionFlags and leave
											// every other bit as it was. For example, 0x0C becomes
											// 0x04, and the next round turns it back into 0x0C.
											competitionFlags = (byte) (competitionFlags & ~8 | competitionFlags & 8 ^ 8);
										}
										if (++round == roundCount) {
											// For competition 2048, the title counts only in the
											// second half. A top-two finish in the first half, or
											// a bottom-two finish (slots 14 and 15) in the second
											// half, marks a swap between halves instead.
											if (bracket[0] == playerTeam && (competitionType != 2048 || secondHalf)) {
												status = 2;
											} else if (competitionType == 2048) {
												if (!secondHalf && (bracket[0] == playerTeam || bracket[1] == playerTeam)
														|| secondHalf && (bracket[15] == playerTeam || bracket[14] == playerTeam)) {
													swapPending = true;
												}
											} else {
												status = 1;
											}
										}
									}
									sortTable();
									refreshStandings(false);
									outcome = status;
								}
								if (outcome != 0) {
									competitionOver = true;
									resetProgress(false);
								}
								if (outcome == 1) {
									nextState = 55;
								}
								pushState(nextState);
								nextState = 57;
								if (outcome != 1) {
									if (outcome == 0) {
										// save the competition in progress
										int historyCount;
										if (history == null) {
											historyCount = 0;
										} else {
											historyCount = history.length;
										}
										// Header is 4 bytes, then 2 bytes per table team, 1
										// history count byte and 4 bytes per history entry. For
										// example, 16 teams and 3 entries give 4+32+1+12 = 49
										// bytes before the mode-specific part.
										int size = 4 + (tableTeamCount << 1) + 1 + (historyCount << 2);
										int total;
										int slotFlag;
										String recordName;
										if (competitionType == 512) {
											total = size + teamCount * 6;
											slotFlag = 1;
											recordName = "lg";
										} else if (competitionType == 2048) {
											total = size + ((teamCount << 3) + 1);
											slotFlag = 4;
											recordName = "sc";
										} else {
											if ((competitionFlags & 1) != 0) {
												if ((competitionFlags & 2) != 0) {
													size += groupData.length;
												}
												total = size + teamCount * 6;
											} else {
												if ((competitionFlags & 0x20) != 0) {
													size += bracket.length;
												}
												total = size + tableTeamCount * 3;
											}
											if (competitionType == 1024) {
												slotFlag = 2;
												recordName = "cup";
											} else {
												slotFlag = 8;
												recordName = "uefa";
											}
										}
										byte[] data = new byte[total];
										int pos = 0;
										// High nibble is competitionStage and low nibble is
										// settings[2]. For example, stage 3 at difficulty 2 is
										// stored as 0x32.
										data[pos++] = (byte) (((competitionStage & 0xf) << 4) + settings[2]);
										data[pos++] = (byte) round;
										data[pos++] = competitionFlags;
										data[pos++] = (byte) playerTeam;
										for (int team = 0; tableTeamCount != team; team++) {
											int row = team * 3;
											// Only the low 16 bits of each team's first teamData
											// value are stored.
											data[pos++] = (byte) (teamData[row] >> 8);
											data[pos++] = (byte) teamData[row];
										}
										int end;
										if (competitionType == 512) {
											end = writeTable(data, pos);
											leagueSaveSize = total;
										} else if (competitionType == 2048) {
											for (int team = 0; teamCount != team; team++) {
												data[pos++] = (byte) (reserveTeams[team] >> 8);
												data[pos++] = (byte) reserveTeams[team];
											}
											if (secondHalf) {
												data[pos++] = 15;
											} else {
												data[pos++] = 0;
											}
											end = writeTable(data, pos);
											scSaveSize = total;
										} else {
											if ((competitionFlags & 1) != 0) {
												if ((competitionFlags & 3) == 3) {
													for (int n = 0; n < groupData.length; n++) {
														data[pos++] = groupData[n];
													}
												}
												end = writeTable(data, pos);
											} else {
												if ((competitionFlags & 0x20) != 0) {
													for (int n = 0; n < bracket.length; n++) {
														data[pos++] = bracket[n];
													}
												}
												for (int team = 0; tableTeamCount != team; team++) {
													int row = team * 3;
													data[pos++] = (byte) standings[row];
													data[pos++] = (byte) standings[row + 1];
													data[pos++] = (byte) standings[row + 2];
												}
												end = pos;
											}
											if (competitionType == 1024) {
												cupSaveSize = total;
											} else {
												uefaSaveSize = total;
											}
										}
										// The count is one byte, so the history is limited to 255
										// entries.
										data[end++] = (byte) historyCount;
										for (int n = 0; historyCount != n; n++) {
											data[end++] = (byte) (history[n] >> 24);
											data[end++] = (byte) (history[n] >> 16);
											data[end++] = (byte) (history[n] >> 8);
											data[end++] = (byte) history[n];
										}
										saveFlags |= slotFlag;
										saveRecord(recordName, data, total);
										saveConfig();
										// The record keeps the post-round flags and round. In
										// memory, these are rolled back to the values held before
										// this round.
										if ((competitionType & 0x1400) != 0 && (competitionFlags & 1) == 0) {
											competitionFlags = savedFlags;
										}
										if (competitionType != 2048 || round < roundCount) {
											round = savedRound;
										}
									} else {
										pushState(nextState);
										nextState = 53;
									}
									int previousFlags = achievementFlags;
									String unlocked = "";
									if (competitionOver) {
										boolean won;
										if ((competitionType & 0xa00) != 0) {
											won = bracket[0] == playerTeam;
										} else {
											// Outside leagues (types in mask 0xa00), the
											// competition is won when the rounds the player has
											// won equal the knockout rounds, roundCount -
											// stageRounds.
											won = standings[playerTeam * 3] == roundCount - stageRounds;
										}
										if (won) {
											if ((achievementFlags & 1) == 0 && settings[2] == 2) {
												achievementFlags |= 1;
												settings[3] = 4;
												// Unlocked names are '|'-separated and appended
												// after text 15 as a header.
												unlocked = unlocked + texts[17] + '|';
											}
											infoTextId = 90;
										}
									} else if (competitionType == 2048 && swapPending) {
										if (!secondHalf) {
											infoTextId = 90;
										} else {
											infoTextId = 417;
										}
										pushState(nextState);
										nextState = 53;
									}
									if (achievementFlags != previousFlags) {
										achievementText = texts[15] + '|' + unlocked;
									}
								}
							}
							if (competitionType == 4) {
								pendingBonus = choice == 72;
							} else if (!multiplayer) {
								int previousFlags = achievementFlags;
								String unlocked = "";
								if ((achievementFlags & 2) == 0 && Match.score[homeSide] > Match.score[awaySide]) {
									achievementFlags |= 2;
									unlocked = unlocked + texts[16] + '|';
									setItemFlag(91, false);
									setItemFlag(95, false);
								}
								if (achievementFlags != previousFlags) {
									// The achievement popup (state 54) is queued only once. Later
									// unlocks are appended to the same text.
									if (achievementText == null) {
										if (timerStart == 0L) {
											pushState(nextState);
											nextState = 57;
										}
										pushState(nextState);
										nextState = 54;
										infoTextId = 90;
										achievementText = texts[15] + '|';
									}
									achievementText = achievementText + unlocked;
								}
							}
							finishSession(false);
						}
						break;
					}
				case 53 :
					popupImage = null;
					achievementText = null;
					break;
				case 54 :
					achievementText = null;
					break;
				case 55 :
					if (menu[menuIndex] == 76) {
						closeCompetition();
						int first;
						if (secondHalf) {
							first = 14;
						} else {
							first = 0;
						}
						byte teamA = bracket[first];
						byte teamB = bracket[first + 1];
						if (swapPending) {
							secondHalf = !secondHalf;
						}
						openResource("/o");
						readResource(0, 23252);
						indexResource();
						int row = 0;
						for (int team = 0; team < teamCount; team++) {
							int current = teamData[row];
							// With a swap pending, every team except the two at the top of the
							// half is exchanged with its reserve. Without one, only those two are
							// exchanged.
							if (swapPending ^ (teamA == team || teamB == team)) {
								int offset = reserveTeams[team];
								teamData[row++] = offset;
								// A team row is three ints: the team's offset in "/o", the byte at
								// that offset, and the 24-bit big-endian value at offset + 113.
								teamData[row++] = resourceData[offset] & 0xff;
								teamData[row++] = (resourceData[offset + 113] & 0xff) << 16
										| (resourceData[offset + 113 + 1] & 0xff) << 8
										| resourceData[offset + 113 + 2] & 0xff;
								teamNames[team] = readTeamName(offset);
								reserveTeams[team] = current;
							} else {
								row += 3;
							}
							bracket[team] = (byte) team;
						}
						closeResource();
						round = 0;
						// 112 = 16 × 7 shorts.
						standings = new short[112];
						swapPending = false;
						history = null;
					}
					break;
				case 61 :
					if (optionIndex != settings[4]) {
						texts = loadTexts((char) (49 + settings[4]), 456);
						saveConfig();
					}
					break;
				case 62 :
					if (exitAction == 1) {
						if (competitionType == 64 && Match.replayPending) {
							Match.triggerEvent(11);
							Match.replayPending = false;
							break;
						}
						if (competitionType == 128) {
							frameCount = savedFrameCount;
							break;
						}
						if (competitionType == 8) {
							Match.restart(false, true);
							break;
						}
						if (competitionType == 32) {
							// Automatic control is on when settings[10] is 0.
							Match.autoControl[activeSide] = settings[10] == 0;
							Match.applyControls();
						}
						break;
					}
					if (menu[menuIndex] == 65) {
						Match.leaveMatch(false);
					}
					break;
				case 63 :
					if (pendingBonus) {
						pushState(70);
					}
					releaseSide(0);
					releaseSide(1);
					Progress.stopSound();
					break;
				case 66 :
					message = null;
					break;
				case 69 :
					listItems = null;
					break;
				case 70 :
				case 71 :
					// Going to 43 or 71 commits options with mode 0, to 63 with mode 1, and to 7
					// with mode 2 plus a menu reload. Other targets commit nothing.
					if (nextState != 43 && nextState != 71) {
						if (nextState == 63) {
							commitOptions(1);
							break;
						}
						if (nextState == 7) {
							commitOptions(2);
							reloadMenu();
						}
						break;
					}
					commitOptions(0);
					break;
				case 72 :
					message = null;
					break;
				case 73 :
					if (Match.pendingEvent != -1) {
						resumeMatch();
					}
					break;
				case 74 :
					// Play resumes after this screen except after the last period.
					if (Match.period < Match.periodCount - 1) {
						resumeMatch();
					}
					break;
				case 77 :
					if (menu[menuIndex] != 74 && menu[menuIndex] != 75) {
						break;
					}
					timerStart = 0L;
					break;
				case 78 :
				case 79 :
					closeResource();
					selectionList = null;
					break;
				case 80 :
					if (exitAction == 0) {
						finishSession(true);
						timerStart = 0L;
					}
					break;
				case 81 :
					popupImage = null;
					break;
				case 85 :
					if (exitAction == 1) {
						replayData = null;
					}
					break;
				case 86 :
					tempBuffer = null;
					break;
				case 87 :
					listItems = null;
					break;
				case 89 :
					listItems = null;
					break;
				case 90 :
					if (rightKeyLabel == -1) {
						finishSession(false);
					}
					break;
				default :
					break;
			}
			previousState = state;
			// enter the new state
			switch (state = nextState) {
				case 0 :
					texts = defaultTexts;
					menu = menus[0];
					setMenuPosition(80, 26);
					setMenuStyle(0);
					setMenuMargins(80, 2);
					setMenuTitle(-1);
					leftKeyLabel = 38;
					rightKeyLabel = -1;
					break;
				case 1 :
					timerStart = 0L;
					menu = menus[2];
					setMenuTitle(-1);
					menuIndex = 0;
					rightKeyLabel = -1;
					break;
				case 2 :
					timerStart = 0L;
					menu = menus[1];
					setMenuTitle(-1);
					rightKeyLabel = -1;
					break;
				case 3 :
					{
						openResource("/0");
						splashImage = loadImage(2163, 329);
						splashLogo = loadImage(2492, 681);
						closeResource();
						byte[] config;
						// saves from another version are discarded
						if (midlet.getAppProperty("MIDlet-Version").hashCode() != (((config = loadRecord("cnf"))[0] & 0xff) << 24)
								+ ((config[1] & 0xff) << 16) + ((config[2] & 0xff) << 8) + (config[3] & 0xff)) {
							// Bit 0x10 of the save flags is cleared along with the stores.
							saveFlags &= ~0x10;
							String storeName = "fgc";
							try {
								// A failed delete is ignored, including the case where the store
								// does not exist yet.
								RecordStore.deleteRecordStore(storeName);
							} catch (Throwable e) {}
							String otherStoreName = "fkc";
							try {
								RecordStore.deleteRecordStore(otherStoreName);
							} catch (Throwable e) {}
							resetProgress(true);
						} else {
							startupFlag = config[4];
							settings[4] = config[5];
							// Byte 6 packs four settings. Bit 0 goes to settings[10], bit 1 to
							// settings[8], bits 2-3 to settings[2] and bits 4-5 to settings[0].
							// For example, 0x25 gives 1, 0, 1 and 2.
							settings[10] = config[6] & 1;
							settings[8] = config[6] >> 1 & 1;
							settings[2] = config[6] >> 2 & 3;
							settings[0] = config[6] >> 4 & 3;
							configOption = config[7];
							savedPreference = config[8];
							achievementFlags = config[9] & 0xff;
							saveFlags = config[10];
							cupSaveSize = ((config[11] & 0xff) << 8) + (config[12] & 0xff);
							leagueSaveSize = ((config[13] & 0xff) << 8) + (config[14] & 0xff);
							scSaveSize = ((config[15] & 0xff) << 8) + (config[16] & 0xff);
							uefaSaveSize = ((config[17] & 0xff) << 8) + (config[18] & 0xff);
							savedCounter = (short) (((config[19] & 0xff) << 8) + (config[20] & 0xff));
							if (!multiplayer) {
								if ((achievementFlags & 1) != 0) {
									settings[3] = 4;
								}
								if ((achievementFlags & 2) != 0) {
									setItemFlag(91, false);
									setItemFlag(95, false);
								}
							}
						}
						pendingState = -1;
						// The splash lasts 1500 ms from the current frame time.
						splashEndTime = currentTime + 1500L;
						break;
					}
				case 4 :
					Progress.playSound(10);
					break;
				case 5 :
					if (4 == competitionStage) {
						Progress.stopSound();
					}
					timerStart = 0L;
					if (matchInProgress) {
						if (multiplayer) {
							menu = menus[6];
						} else {
							menu = menus[5];
						}
					} else if (multiplayer && multiplayerMode != 2) {
						menu = menus[4];
					} else {
						menu = menus[3];
					}
					setMenuTitle(90);
					configureMenu(28, (byte) 8, 27);
					rightKeyLabel = -1;
					ScoreBoard.reset();
					pendingBonus = false;
					resetMenu();
					break;
				case 6 :
					enterState6();
					break;
				case 7 :
					enterState7();
					break;
				case 9 :
					menu = menus[8];
					setMenuTitle(90);
					leftKeyLabel = -1;
					rightKeyLabel = 4;
					break;
				case 13 :
					enterState13();
					break;
				case 14 :
					enterState14();
					break;
				case 16 :
					enterState16();
					break;
				case 17 :
				case 18 :
				case 19 :
					enterState17();
					break;
				case 20 :
				case 21 :
					enterState20();
					break;
				case 22 :
					enterState22();
					break;
				case 23 :
					enterState23();
					break;
				case 24 :
				case 25 :
					enterState24();
					break;
				case 26 :
				case 51 :
					enterState26();
					break;
				case 27 :
					enterState27();
					break;
				case 28 :
					enterState28();
					break;
				case 29 :
					enterState29();
					break;
				case 30 :
					pendingState = 27;
					break;
				case 31 :
					prepareStats();
					menu = menus[44];
					setMenuTitle(90);
					rightKeyLabel = 4;
					break;
				case 32 :
					leftKeyLabel = -1;
					rightKeyLabel = 4;
					openResource("/o");
					readResource(0, 23252);
					indexResource();
					openResource("/p");
					loadPlayerData(0, 28099);
					indexResource();
					break;
				case 33 :
				case 34 :
					enterState33();
					break;
				case 35 :
					enterState35();
					break;
				case 36 :
					enterState36();
					break;
				case 37 :
					enterState37();
					break;
				case 38 :
					enterState38();
					break;
				case 39 :
					enterState39();
					break;
				case 41 :
					enterState41();
					break;
				case 42 :
					enterState42();
					break;
				case 43 :
					enterState43();
					break;
				case 44 :
					enterState44();
					break;
				case 45 :
					enterState45();
					break;
				case 46 :
					enterState46();
					break;
				case 47 :
					enterState47();
					break;
				case 48 :
					enterState48();
					break;
				case 49 :
					enterState49();
					break;
				case 50 :
					leftKeyLabel = -1;
					rightKeyLabel = 4;
					firstVisible = 0;
					lastVisible = 9;
					break;
				case 52 :
					enterState52();
					break;
				case 53 :
					enterState53();
					break;
				case 54 :
					enterState54();
					break;
				case 55 :
					enterState55();
					break;
				case 57 :
					pendingState = 27;
					nextFixture();
					break;
				case 58 :
					enterState58();
					break;
				case 59 :
					enterState59();
					break;
				case 60 :
					enterState60();
					break;
				case 61 :
					enterState61();
					break;
				case 62 :
					enterState62();
					break;
				case 63 :
					enterState63();
					break;
				case 65 :
					ScoreBoard.reset();
					// The config is saved on entry, because state 65 ends the MIDlet on its first
					// frame.
					saveConfig();
					break;
				case 66 :
					enterState66();
					break;
				case 67 :
					menu = menus[49];
					setMenuTitle(90);
					rightKeyLabel = 4;
					break;
				case 68 :
					enterState68();
					break;
				case 69 :
					listItems = ScoreBoard.current == null ? null : ScoreBoard.current.lines;
					leftKeyLabel = -1;
					if (listItems != null && listItems.length != 0) {
						rightKeyLabel = 0;
						(menu = menus[50])[1] = (short) listItems.length;
						setMenuTitle(90);
						break;
					}
					rightKeyLabel = 4;
					break;
				case 70 :
				case 71 :
					enterState70();
					break;
				case 72 :
					enterState72();
					break;
				case 73 :
					enterState73();
					break;
				case 74 :
					enterState74();
					break;
				case 75 :
					enterState75();
					break;
				case 76 :
					enterState76();
					break;
				case 77 :
					enterState77();
					break;
				case 78 :
				case 79 :
					enterState78();
					break;
				case 80 :
					enterState80();
					break;
				case 81 :
					enterState81();
					break;
				case 82 :
					boxWidth = textWidth(texts[111]) + 10;
					leftKeyLabel = 317;
					rightKeyLabel = 4;
					break;
				case 83 :
					enterState83();
					break;
				case 84 :
					enterState84();
					break;
				case 85 :
					enterState85();
					break;
				case 86 :
					enterState86();
					break;
				case 87 :
					enterState87();
					break;
				case 88 :
					enterState88();
					break;
				case 89 :
					enterState89();
					break;
				case 90 :
					enterState90();
					break;
				default :
					break;
			}
			// exitAction describes only the transition just made. It is cleared so later
			// transitions don't reuse the choice.
			exitAction = -1;
		}
		// run the current state for this frame
		switch (state) {
			case 0 :
				runState0();
				break;
			case 1 :
				runState1();
				break;
			case 2 :
				runState2();
				break;
			case 3 :
				runState3();
				break;
			case 4 :
				runState4();
				break;
			case 5 :
				runState5();
				break;
			case 6 :
				runState6();
				break;
			case 7 :
				runState7();
				break;
			case 9 :
				runState9();
				break;
			case 13 :
				runState13();
				break;
			case 14 :
				runState14();
				break;
			case 16 :
				runState16();
				break;
			case 17 :
			case 18 :
			case 19 :
				runState17();
				break;
			case 20 :
			case 21 :
				runState20();
				break;
			case 22 :
				runState22();
				break;
			case 23 :
				runState23();
				break;
			case 24 :
			case 25 :
				runState24();
				break;
			case 26 :
			case 51 :
				runState26();
				break;
			case 27 :
				runState27();
				break;
			case 28 :
				runState28();
				break;
			case 29 :
				runState29();
				break;
			case 30 :
				runState30();
				break;
			case 31 :
				runState31();
				break;
			case 32 :
				runState32();
				break;
			case 33 :
			case 34 :
				runState33();
				break;
			case 35 :
				runState35();
				break;
			case 36 :
				runState36();
				break;
			case 37 :
				runState37();
				break;
			case 38 :
				runState38();
				break;
			case 39 :
				runState39();
				break;
			case 41 :
				runState41();
				break;
			case 42 :
				runState42();
				break;
			case 43 :
				runState43();
				break;
			case 44 :
				runState44();
				break;
			case 45 :
				runState45();
				break;
			case 46 :
				runState46();
				break;
			case 47 :
				runState47();
				break;
			case 48 :
				runState48();
				break;
			case 49 :
				runState49();
				break;
			case 50 :
				runState50();
				break;
			case 52 :
				runState52();
				break;
			case 53 :
				runState53();
				break;
			case 54 :
				runState54();
				break;
			case 55 :
				runState55();
				break;
			case 57 :
				runState57();
				break;
			case 58 :
				runState58();
				break;
			case 59 :
				runState59();
				break;
			case 60 :
				runState60();
				break;
			case 61 :
				runState61();
				break;
			case 62 :
				runState62();
				break;
			case 63 :
				runState63();
				break;
			case 64 :
				runState64();
				break;
			case 65 :
				midlet.notifyDestroyed();
				break;
			case 66 :
				runState66();
				break;
			case 67 :
				runState67();
				break;
			case 68 :
				runState68();
				break;
			case 69 :
				runState69();
				break;
			case 70 :
			case 71 :
				runState70();
				break;
			case 72 :
				runState72();
				break;
			case 73 :
				runState73();
				break;
			case 74 :
				runState74();
				break;
			case 75 :
				runState75();
				break;
			case 76 :
				runState76();
				break;
			case 77 :
				runState77();
				break;
			case 78 :
			case 79 :
				runState78();
				break;
			case 80 :
				runState80();
				break;
			case 81 :
				runState81();
				break;
			case 82 :
				runState82();
				break;
			case 83 :
				runState83();
				break;
			case 84 :
				runState84();
				break;
			case 85 :
				runState85();
				break;
			case 86 :
				runState86();
				break;
			case 87 :
				runState87();
				break;
			case 88 :
				runState88();
				break;
			case 89 :
				runState89();
				break;
			case 90 :
				runState90();
				break;
			default :
				break;
		}
		flushScreen(false);
		// Each frame queues the next one, so the loop runs on the display's event thread.
		Progress.display.callSerially(this);
	}
}
