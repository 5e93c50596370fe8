import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The match: the 22 players on the pitch, the ball, the clock and the rules, run one step a frame
 * by the canvas (state 63), with the results the canvas reads afterwards. Side 0 defends the
 * bottom goal. Positions are in 1/16 pixel.
 */
public final class GameState {

    /**
     * The pitch is 320 by 480 pixels, and the screen shows 240 by 320 of it.
     */
    private static final int WIDTH = 320 << 4;
    private static final int LENGTH = 480 << 4;
    private static final int POST = 28 << 4;
    /**
     * A player within REACH of the ball by the distance below takes it. That is 112 units, or 7
     * pixels.
     */
    private static final int REACH = 7 << 4;
    /** Text ids of the statistics rows: possession, shots, on target, corners, fouls, bookings. */
    private static final int STATISTIC_TEXTS = 433;
    private static final int GOAL_TEXT = 439;
    /** The tutorial's title, its "well done" and the first of its eight hints. */
    private static final int TUTORIAL_TEXT = 417;
    private static final int STAGE_DONE_TEXT = 418;
    private static final int HINT_TEXTS = 419;

    public static int state = -1;
    public static Unit[] players;
    public static Unit[] lineup;
    public static Unit activePlayer;
    public static int activeSlot;

    /**
     * 0 and 1 hold the sides' goals; 2 and 3 their first five shoot-out kicks; 4 and 5 their
     * sudden-death kicks.
     */
    public static int[] score = new int[6];
    public static int phase;
    public static int period;
    public static int periodCount;
    public static int level;
    public static int challengeTotal;
    public static int resultFlags;
    /**
     * Six rows of three: [3 * row + side] counts for each side and [3 * row + 2] holds the row's
     * text id. The rows are 0 possession frames, 3 shots, 6 on target, 9 corners, 12 fouls and 15
     * bookings.
     */
    public static int[] statistics;
    /**
     * goalCounts[0] + goalCounts[1] is the next free slot in scorers and goalEvents.
     */
    public static int[] goalCounts = new int[6];
    public static Unit[] scorers;
    /**
     * Two bytes per goal: the minute, then the scoring side.
     */
    public static byte[] goalEvents;

    public static boolean paused;
    public static boolean replaying;
    public static boolean replayPending;
    public static boolean changed;
    public static boolean checkPending;
    public static boolean backToModeMenu;
    public static boolean[] autoControl = new boolean[2];
    public static int pendingEvent = -1;
    /**
     * The replay: the last replayLength frames of play, kept in replayFrames, a ring of REPLAY frames
     * written at recordAt; a frame is the ball's and the 22 players' positions.
     */
    public static int replayLength;
    /**
     * Positions are kept as shorts. They run from -320 (a player sent off) to LENGTH + 128, which
     * fits.
     */
    public static short[] replayFrames;
    public static int endReason;
    public static int endMode;
    public static int endFlags;
    /** The bookings of the user's side: a scenario is lost once they pass its record's limit. */
    public static int userBookings;
    public static int setPieceSide;
    public static Unit[] leaders;
    public static Unit[] selection;

    public static int stage;
    public static int savedStage;
    public static int shownStage;

    public static int[] results = new int[2];
    public static int totalTime;
    public static int distance;
    public static int distancePoints;
    public static int angle;
    public static int anglePoints;
    public static int timePoints;
    public static int baseScore;
    public static int targetNumber;
    public static int targetPoints;
    public static int conditionPoints;
    public static int roundScore;
    public static int totalScore;
    public static byte[][] roundFlags;

    /**
     * Two colours per side: [2 * side] for the upper body and [2 * side + 1] for the band below
     * it.
     */
    public static final int[] teamColors = new int[4];
    public static Image[] largeSprites;
    public static byte[] largeSpriteData;
    public static Image[] smallSprites;
    public static byte[] smallSpriteData;
    public static Image[] teamSprites;
    public static byte[][] teamSpriteData;
    public static Image fieldImage;
    public static Image menuIcon;
    public static Image popupImage;
    /** The four kit pictures in "/q": offset and length. */
    public static final int[][] resourceRanges = {{931, 521}, {1452, 521}, {1973, 521}, {2494, 521}};

    private static int ballX;
    private static int ballY;
    private static int ballVX;
    private static int ballVY;
    private static Unit owner;
    private static Unit lastTouch;
    private static final Unit[] controlled = new Unit[2];
    private static int frames;
    private static int periodFrames;
    private static boolean periodBreak;
    private static int holdTimer;
    private static int cameraX;
    private static int cameraY;
    /** The free-kick challenge: its rounds, the kick set up, the aim across the goal, the target zone. */
    private static final int ROUNDS = 5;
    /**
     * Metres are turned into pitch units with this: 18 metres give 1314 units, about 82 pixels.
     */
    private static final int METRE = 73;
    private static boolean kickReady;
    private static boolean kickDone;
    private static int aim;
    private static int startFrame;
    // the replay's ring of frames, and the live positions kept aside while a frame of it is drawn
    private static final int REPLAY = 90;
    /**
     * A frame holds the ball and 22 players, with two coordinates each: 2 * 23 = 46.
     */
    private static final int FRAME = 46;
    private static final short[] live = new short[FRAME];
    private static int recordAt;
    private static int replayAt;

    public static void initTables() {
        score = new int[6];
        statistics = new int[18];
        for (int i = 0; i < 6; i++) {
            // The third slot of each statistics row holds that row's text id.
            statistics[3 * i + 2] = STATISTIC_TEXTS + i;
        }
        phase = frames = resultFlags = 0;
        if (GameCanvas.screenMode == 64) {
            // a free-kick challenge keeps its round, level and score, set anew or restored by the canvas
            periodCount = ROUNDS;
            roundFlags = new byte[ROUNDS][4];
            kickReady = kickDone = false;
        } else {
            period = 0;
            periodCount = 2;
        }
        pendingEvent = -1;
        paused = replaying = replayPending = periodBreak = false;
        replayLength = recordAt = userBookings = 0;
        // The ring is made once and reused by every later match.
        if (replayFrames == null) {
            replayFrames = new short[REPLAY * FRAME];
        }
        // a scenario's starting score, set by its briefing, stays through the first matches' tutorial
        int mode = GameCanvas.screenMode == 32 ? GameCanvas.prevKey : GameCanvas.screenMode;
        if (scorers == null || mode != 16) {
            scorers = new Unit[8];
            goalEvents = new byte[16];
            goalCounts = new int[6];
        }
        // The score starts from the goals already recorded, so a scenario's starting goals show.
        // Otherwise the cleared counts give 0-0.
        score[0] = goalCounts[0];
        score[1] = goalCounts[1];
    }

    public static void initLayout() {
        // At setting 0 a half lasts 1080 frames, which is about 59 seconds at 55 ms a frame. Extra
        // time periods last a third of that.
        periodFrames = (2 + GameCanvas.settings[0]) * 540;
    }

    /** Puts the first eleven of each squad on the pitch. */
    public static void initLineups(boolean keep) {
        players = new Unit[22];
        lineup = new Unit[11];
        for (int s = 0; s < 2; s++) {
            for (int k = 0; k < 11; k++) {
                // Each side's squad takes 16 units, and the first eleven of each go on the pitch.
                players[s * 11 + k] = GameCanvas.units[s * 16 + k];
                players[s * 11 + k].listIndex = k;
            }
        }
        // lineup is the user's side's eleven, in squad order.
        System.arraycopy(players, GameCanvas.playerIndex * 11, lineup, 0, 11);
    }

    public static void initBoard() {
    }

    public static void initScores() {
    }

    public static void initSounds() {
    }

    public static void initEffects() {
    }

    public static void initHud() {
        cameraX = cameraY = 0;
    }

    public static void loadVisuals() {
    }

    public static void initBackground() {
    }

    public static void initPlayers() {
        for (int i = 0; i < 22; i++) {
            players[i].inactive = false;
        }
    }

    public static void initRound() {
    }

    public static void initTimers() {
    }

    public static void initCamera() {
        // With the pitch at 320 by 480 and the screen at 240 by 320, this centres the view at (40,
        // 80).
        cameraX = (WIDTH >> 4) / 2 - 120;
        cameraY = (LENGTH >> 4) / 2 - 160;
    }

    public static void startKickOff(int side) {
        kickOff(side);
    }

    public static void initInput() {
        applyControls();
    }

    public static void startRound() {
        state = 0;
        startFrame = GameCanvas.frameCounter;
        // Only the user's side's result is cleared.
        results[GameCanvas.playerIndex] = 0;
        if (GameCanvas.screenMode == 32) {
            stage = 0;
            startStage();
        } else if (GameCanvas.screenMode != 64) {
            // the first kick-off's banner: both sides' pictures and names (this type draws no text)
            GameCanvas.showPopup(0, 3);
        }
    }

    /** Formation spot of player i (0..21), in pitch units, facing its own side's attack. */
    private static void placeHome(int i) {
        Unit u = players[i];
        int s = i / 11;
        int k = i - s * 11;
        // Slot 0 is the goalkeeper, who always stands at depth -42 in the middle.
        int depth = -42;
        int across = 0;
        if (k > 0) {
            int[] spots = formation(s);
            depth = spots[3 * k];
            across = spots[3 * k + 1];
        }
        // depth runs from -47 (own goal) to 47, across from -27 to 27
        int x = WIDTH / 2 + across * (WIDTH / 2 - (16 << 4)) / 27;
        // Across 27 gives 2560 + 2304 = 4864 units, which is 304 pixels, 16 in from the touchline.
        int y = LENGTH / 2 + depth * (LENGTH / 2 - (12 << 4)) / 47;
        // Side 0 defends the bottom goal, so its spots are mirrored through the centre spot.
        if (s == 0) {
            x = WIDTH - x;
            y = LENGTH - y;
        }
        u.homeX = x;
        u.homeY = y;
    }

    private static int[] formation(int s) {
        int[] spots = new int[33];
        // Each formation takes 32 bytes. Every outfield player reads three of them: depth, across,
        // and one that is skipped.
        int at = GameCanvas.formationIndex(GameCanvas.matchTeams[s][2]) << 5;
        for (int k = 1; k < 11; k++) {
            // The + binds before >>, so this is (64 + 47 * v) >> 7, a scaling by 47/128 with
            // rounding: v = 64 gives 3072 >> 7 = 24.
            spots[3 * k] = 64 + 47 * GameCanvas.formationSpotData[at++] >> 7;
            spots[3 * k + 1] = 64 + 27 * GameCanvas.formationSpotData[at++] >> 7;
            at++;
        }
        return spots;
    }

    /** Lines both sides up in their own halves, out of the centre circle, with the ball on the centre spot. */
    private static void kickOff(int side) {
        // Substitutions that are waiting for a stoppage are made before anyone is placed.
        substitutions();
        for (int i = 0; i < 22; i++) {
            placeHome(i);
            Unit u = players[i];
            u.x = u.homeX;
            // This halves each player's distance from the halfway line.
            u.y = (u.homeY - LENGTH / 2) / 2 + LENGTH / 2;
            // Players near the middle stay outside the 40-pixel centre circle; the others stay 10
            // pixels back. Anyone on the wrong side of that line is moved onto it.
            int gap = MathUtil.abs(u.x - WIDTH / 2) < (40 << 4) ? 40 << 4 : 10 << 4;
            if (i / 11 == 0 ? u.y < LENGTH / 2 + gap : u.y > LENGTH / 2 - gap) {
                u.y = LENGTH / 2 + (i / 11 == 0 ? gap : -gap);
            }
        }
        ballX = WIDTH / 2;
        ballY = LENGTH / 2;
        ballVX = ballVY = 0;
        Unit taker = nearest(side, ballX, ballY);
        taker.x = ballX;
        // The taker stands REACH behind the ball, toward his own goal.
        taker.y = ballY + (side == 0 ? REACH : -REACH);
        give(taker);
        // For 20 frames only the owner acts. Then a computer owner passes (moveBall).
        holdTimer = 20;
        lastTouch = taker;
        controlled[0] = nearest(0, ballX, ballY);
        controlled[1] = nearest(1, ballX, ballY);
    }

    private static void give(Unit u) {
        owner = u;
        lastTouch = u;
        if (u != null) {
            controlled[u.side] = u;
        }
    }

    private static Unit nearest(int side, int x, int y) {
        Unit best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int k = 0; k < 11; k++) {
            Unit u = players[side * 11 + k];
            int d = distance(u.x - x, u.y - y);
            // Players sent off are skipped, and the result is null when a side has no active
            // player. On a tie the lower slot wins.
            if (!u.inactive && d < bestDistance) {
                best = u;
                bestDistance = d;
            }
        }
        return best;
    }

    private static int distance(int dx, int dy) {
        // The distance is |dx| + |dy|, so every range in the match is diamond-shaped.
        return MathUtil.abs(dx) + MathUtil.abs(dy);
    }

    private static boolean human(int side) {
        // Mode 4, the linked match, has humans on both sides.
        return side == GameCanvas.playerIndex || GameCanvas.screenMode == 4;
    }

    /** Each frame of play. */
    public static void update() {
        if (GameCanvas.screenMode == 4) {
            // The peer's keys are read before any flags are used, so both phones step the same
            // input.
            GameCanvas.receivePeerKeys();
        }
        if ((GameCanvas.flags[8 + GameCanvas.playerIndex] & 0x60) != 0
                || GameCanvas.screenMode == 4 && (GameCanvas.flags[8 + GameCanvas.opponentSide] & 0x60) != 0) {
            // a pause on either linked phone pauses both; the frame still runs, so that they stay in step
            paused = true;
        }
        // Play is frozen during a replay, during a period break and once the match is over (phase
        // 3 and up).
        if (replaying || periodBreak || phase >= 3) {
            return;
        }
        if (GameCanvas.screenMode == 64) {
            freeKick();
            return;
        }
        if (GameCanvas.screenMode == 128) {
            totalTime = GameCanvas.frameCounter - startFrame;
        }
        for (int s = 0; s < 2; s++) {
            if (human(s)) {
                steer(s);
            }
            for (int k = 0; k < 11; k++) {
                Unit u = players[s * 11 + k];
                // A human's controlled man is steered rather than thought for. During a hold only
                // the owner acts.
                if (!u.inactive && (u != controlled[s] || !human(s)) && (holdTimer == 0 || u == owner)) {
                    think(u);
                }
            }
        }
        moveBall();
        if ((frames & 15) == 0) {
            // formations changed in the pause menu hold from here on
            for (int i = 0; i < 22; i++) {
                placeHome(i);
            }
        }
        // Possession counts the frames each side has the ball.
        if (owner != null) {
            statistics[owner.side]++;
        }
        // The frame is kept after all moves, so the replay shows what was drawn.
        keepFrame();
        clock();
    }

    /** The user's side: the controlled player follows the keys, fire passes, shoots or switches. */
    private static void steer(int s) {
        int held = GameCanvas.flags[s];
        int pressed = GameCanvas.flags[s + 8];
        Unit u = controlled[s];
        if (autoControl[s] && owner != u) {
            u = controlled[s] = nearest(s, ballX, ballY);
        }
        // Each direction has two key bits; opposing keys held together cancel out.
        int dx = ((held & (8 | 8192)) != 0 ? 1 : 0) - ((held & (4 | 2048)) != 0 ? 1 : 0);
        int dy = ((held & (2 | 32768)) != 0 ? 1 : 0) - ((held & (1 | 512)) != 0 ? 1 : 0);
        if (autoControl[s] && dx == 0 && dy == 0) {
            // with automatic control the computer plays the user's man while no direction is held
            think(u);
        } else if (holdTimer == 0 || owner != u) {
            // The target lies 256 units (16 pixels) ahead, and step cuts that to the player's
            // pace. During a hold the owner stays put.
            step(u, u.x + dx * 256, u.y + dy * 256);
        }
        if (dx != 0 || dy != 0) {
            task(s, 1);
        }
        if ((pressed & (16 | 4096)) != 0) {
            if (owner == u) {
                // Within 100 pixels of the goal fire shoots; farther out it passes.
                if (goalDistance(u) < (100 << 4)) {
                    shoot(u);
                    task(s, 4);
                } else {
                    pass(u, mate(u, dx, dy));
                    task(s, 2);
                }
            } else if (owner == null || owner.side != s) {
                controlled[s] = nearest(s, ballX, ballY);
                task(s, 3);
            }
        }
    }

    /** The computer's players: the nearest chases the ball, the others keep their shape. */
    private static void think(Unit u) {
        int s = u.side;
        if (owner == u) {
            if (holdTimer > 0) {
                return;
            }
            // The computer's shooting range grows with settings[2]: 90 pixels at 0, and 110 at 2.
            int range = (90 + 10 * GameCanvas.settings[2]) << 4;
            Unit near = nearest(1 - s, u.x, u.y);
            if (goalDistance(u) < range) {
                shoot(u);
            } else if (distance(near.x - u.x, near.y - u.y) < (14 << 4) && MathUtil.nextInt(0, 4) == 0) {
                // Pressed by an opponent within 14 pixels, the owner sometimes passes forward.
                pass(u, mate(u, 0, s == 0 ? -1 : 1));
            } else {
                // Otherwise the owner dribbles 32 pixels toward the goal he attacks and drifts an
                // eighth of the way to the middle.
                step(u, u.x + (WIDTH / 2 - u.x) / 8, s == 0 ? u.y - 512 : u.y + 512);
            }
            return;
        }
        if (chaser(u) && (owner == null || owner.side != s)) {
            step(u, ballX, ballY);
            // A tackle needs an owner within REACH and no hold running. A higher attributes[3]
            // narrows the draw and so tackles more often.
            if (owner != null && holdTimer == 0 && distance(owner.x - u.x, owner.y - u.y) < REACH
                    && MathUtil.nextInt(0, 14 - u.attributes[3] / 2) == 0) {
                tackle(u);
            }
            return;
        }
        // Players off the ball hold their home spot, moved by a third of the ball's sideways
        // offset from the centre and half its lengthwise offset.
        int tx = u.homeX + (ballX - WIDTH / 2) / 3;
        int ty = u.homeY + (ballY - LENGTH / 2) / 2;
        step(u, tx, ty);
    }

    /** The nearest player to the ball goes for it, and a second one when the other side has it. */
    private static boolean chaser(Unit u) {
        // Only team-mates strictly nearer are counted, so players at the same distance all chase.
        int d = distance(u.x - ballX, u.y - ballY);
        int closer = 0;
        for (int k = 0; k < 11; k++) {
            Unit m = players[u.side * 11 + k];
            if (!m.inactive && distance(m.x - ballX, m.y - ballY) < d) {
                closer++;
            }
        }
        return closer == 0 || closer == 1 && owner != null && owner.side != u.side;
    }

    /** Moves u toward (x, y) at its pace. */
    private static void step(Unit u, int x, int y) {
        // Pace is in units per frame: attributes[0] of 8 and energy of 65536 give 24 + 8 + 4 = 36,
        // or 31 with the ball.
        int pace = 24 + u.attributes[0] + (u.energy >> 14);
        if (owner == u) {
            // a player is slower with the ball at his feet
            pace = pace * 7 / 8;
        }
        int dx = x - u.x;
        int dy = y - u.y;
        int d = distance(dx, dy);
        // A target within pace is reached exactly and costs no energy.
        if (d > pace) {
            dx = dx * pace / d;
            dy = dy * pace / d;
            u.energy = MathUtil.max(0, u.energy - 2);
        }
        // Players may stand up to 8 pixels beyond the lines.
        u.x = Math.min(WIDTH + (8 << 4), Math.max(-(8 << 4), u.x + dx));
        u.y = Math.min(LENGTH + (8 << 4), Math.max(-(8 << 4), u.y + dy));
        if (owner == u) {
            // The ball sits half a REACH ahead of the owner, toward the goal he attacks.
            ballX = u.x;
            ballY = u.y + (u.side == 0 ? -REACH / 2 : REACH / 2);
        }
    }

    private static void tackle(Unit u) {
        Unit loser = owner;
        // Some tackles are fouls. A foul is counted and may be a booking, and the fouled side gets
        // a free kick where it happened.
        if (MathUtil.nextInt(0, 5) == 0) {
            statistics[12 + u.side]++;
            if (MathUtil.nextInt(0, 3) == 0) {
                statistics[15 + u.side]++;
                if (human(u.side)) {
                    userBookings++;
                    GameCanvas.checkScenarioEnd(false);
                }
                // A first booking sets 8 and a second sets 0x10, which sends the player off the
                // pitch at x = -20 pixels.
                u.status |= (u.status & 8) != 0 ? 0x10 : 8;
                if ((u.status & 0x10) != 0) {
                    u.inactive = true;
                    u.x = -(20 << 4);
                }
            }
            setPiece(loser.side, loser.x, loser.y, 10);
            return;
        }
        give(u);
        task(u.side, 5);
    }

    private static int goalDistance(Unit u) {
        // Side 0 attacks the top goal at y = 0. The distance is measured from the centre of the
        // goal mouth.
        return distance(u.x - WIDTH / 2, u.side == 0 ? u.y : LENGTH - u.y);
    }

    /** The team-mate of u most in the direction (dx, dy), or ahead of it. */
    private static Unit mate(Unit u, int dx, int dy) {
        if (dx == 0 && dy == 0) {
            dy = u.side == 0 ? -1 : 1;
        }
        Unit best = null;
        int bestScore = Integer.MIN_VALUE;
        for (int k = 0; k < 11; k++) {
            Unit m = players[u.side * 11 + k];
            if (m != u && !m.inactive) {
                int ox = m.x - u.x;
                int oy = m.y - u.y;
                // Distance along (dx, dy) counts double, and total distance is subtracted. The
                // result is null only if no other team-mate is active.
                int value = (ox * dx + oy * dy) * 2 - distance(ox, oy);
                if (value > bestScore) {
                    best = m;
                    bestScore = value;
                }
            }
        }
        return best;
    }

    private static void kick(Unit from, int x, int y, int power) {
        int dx = x - ballX;
        int dy = y - ballY;
        // The minimum of 1 keeps the division safe when the target is the ball's own spot. The
        // speed then comes to about power by the same distance measure.
        int d = MathUtil.max(1, distance(dx, dy));
        ballVX = dx * power / d;
        ballVY = dy * power / d;
        lastTouch = from;
        owner = null;
        holdTimer = 0;
        pendingEvent = setPieceSide = -1;
        from.setPieceType = 0;
    }

    private static void pass(Unit from, Unit to) {
        // Power grows with length: a 60-pixel pass (960 units) gets 64 + 40 = 104.
        kick(from, to.x, to.y, 64 + distance(to.x - from.x, to.y - from.y) / 24);
        controlled[from.side] = to;
    }

    private static void shoot(Unit u) {
        // A weaker attributes[1] and a longer shot widen the spread: attribute 10 from 80 pixels
        // gives 192 + 426 = 618 units.
        int spread = (16 - u.attributes[1]) * 32 + goalDistance(u) / 3;
        int aim = MathUtil.nextInt(0, 2 * POST + 2 * spread) - POST - spread;
        statistics[3 + u.side]++;
        // The shot aims 40 pixels beyond the goal line, so a shot on target crosses it.
        kick(u, WIDTH / 2 + aim, u.side == 0 ? -(40 << 4) : LENGTH + (40 << 4), 160);
        // Whether a shot is on target is settled at the kick. A save is too, and the ball then
        // stops in the keeper's hands without travelling.
        if (MathUtil.abs(aim) >= POST) {
            return;
        }
        statistics[6 + u.side]++;
        Unit keeper = players[(1 - u.side) * 11];
        if (!keeper.inactive && MathUtil.nextInt(0, 16) < keeper.attributes[5] / 2 + 5) {
            give(keeper);
            ballVX = ballVY = 0;
            holdTimer = 15;
        }
    }

    /** The ball rolls with friction; any player of either side that reaches it takes it. */
    private static void moveBall() {
        // During a hold the ball stays with its owner. When the hold runs out, a computer owner
        // passes forward, and a human's owner keeps the ball.
        if (holdTimer > 0) {
            holdTimer--;
            Unit taker = owner;
            if (holdTimer == 0 && taker != null && !human(taker.side)) {
                pass(taker, mate(taker, 0, taker.side == 0 ? -1 : 1));
            }
            return;
        }
        if (owner != null) {
            return;
        }
        ballX += ballVX;
        ballY += ballVY;
        // Integer division brings small speeds down to 0, so the ball always comes to rest.
        ballVX = ballVX * 15 / 16;
        ballVY = ballVY * 15 / 16;
        if (ballY < 0 || ballY > LENGTH) {
            // Side 0 attacks the goal at y < 0. Between the posts it is a goal; off the attacker
            // it is a goal kick 12 pixels out; off the defender it is a corner from the nearer
            // flag.
            int attacker = ballY < 0 ? 0 : 1;
            if (MathUtil.abs(ballX - WIDTH / 2) < POST) {
                goal(attacker);
            } else if (lastTouch.side == attacker) {
                setPiece(1 - attacker, WIDTH / 2, ballY < 0 ? 12 << 4 : LENGTH - (12 << 4), 10);
            } else {
                statistics[9 + attacker]++;
                setPiece(attacker, ballX < WIDTH / 2 ? 0 : WIDTH, ballY < 0 ? 0 : LENGTH, 6);
            }
            return;
        }
        if (ballX < 0 || ballX > WIDTH) {
            // Over a touchline the throw-in goes to the side that did not touch the ball last.
            setPiece(1 - lastTouch.side, ballX < 0 ? 0 : WIDTH, ballY, 14);
            return;
        }
        // Players are tried in slot order, so on a tie side 0 takes the ball.
        for (int i = 0; i < 22; i++) {
            Unit u = players[i];
            // The last toucher cannot take back his own kick until the ball has slowed below 48.
            boolean free = u != lastTouch || distance(ballVX, ballVY) < 48;
            if (!u.inactive && free && distance(u.x - ballX, u.y - ballY) < REACH) {
                give(u);
                ballVX = ballVY = 0;
                return;
            }
        }
    }

    /**
     * A throw-in (14), corner (6) or free or goal kick (10) for side at (x, y). The user's side
     * may choose the receiver on the choose-player screen.
     */
    private static void setPiece(int side, int x, int y, int event) {
        ballX = x;
        ballY = y;
        ballVX = ballVY = 0;
        Unit taker = nearest(side, x, y);
        taker.x = x;
        taker.y = y;
        give(taker);
        // The ball is held for 25 frames; a computer taker passes when they end.
        holdTimer = 25;
        substitutions();
        if (human(side)) {
            setPieceSide = side;
            activePlayer = taker;
            // Only the user's side gets a set-piece type and a pending event for the canvas: 3
            // throw-in, 7 corner, 8 free kick.
            taker.setPieceType = event == 14 ? 3 : event == 6 ? 7 : 8;
            pendingEvent = event;
        }
    }

    private static void goal(int side) {
        score[side]++;
        if (GameCanvas.screenMode == 32 && GameCanvas.prevKey != -1) {
            // the first matches' tutorial keeps no scorers: the match it stands in for starts anew
            kickOff(1 - side);
            task(side, 6);
            return;
        }
        int count = goalCounts[0] + goalCounts[1];
        goalCounts[side]++;
        // Both arrays double when full: 8 scorers become 16, and goalEvents grows to two bytes per
        // slot.
        if (count == scorers.length) {
            Unit[] grownScorers = new Unit[2 * count];
            System.arraycopy(scorers, 0, grownScorers, 0, count);
            scorers = grownScorers;
            byte[] grownEvents = new byte[4 * count];
            System.arraycopy(goalEvents, 0, grownEvents, 0, 2 * count);
            goalEvents = grownEvents;
        }
        scorers[count] = lastTouch;
        // minute() stays within 120, so it fits the byte.
        goalEvents[2 * count] = (byte) minute();
        goalEvents[2 * count + 1] = (byte) side;
        if (GameCanvas.screenMode != 32) {
            GameCanvas.showPopup(GOAL_TEXT, 2);
        }
        if (GameCanvas.screenMode == 128) {
            // the timed challenge ends with the first goal: the user's own ends it in time
            results[GameCanvas.playerIndex] = side == GameCanvas.playerIndex ? 1 : 0;
            phase = 3;
            GameCanvas.setNextState(75);
            return;
        }
        kickOff(1 - side);
        task(side, 6);
    }

    private static int minute() {
        // Extra time periods last a third of a half, so frames * 45 / periodFrames spans 15
        // minutes there. Halfway through period 1 reads 45 + 22 = 67.
        return period < 2 ? 45 * period + frames * 45 / periodFrames : 90 + 15 * (period - 2) + frames * 45 / periodFrames;
    }

    private static void clock() {
        if (GameCanvas.screenMode == 8) {
            // training goes on until the user leaves it
            return;
        }
        frames++;
        // Periods 2 and 3 are extra time.
        int length = period < 2 ? periodFrames : periodFrames / 3;
        if (frames < length) {
            return;
        }
        frames = 0;
        // Between periods the break screen (state 48) comes next.
        if (period + 1 < periodCount) {
            period++;
            periodBreak = true;
            GameCanvas.setNextState(48);
            return;
        }
        if (GameCanvas.screenMode == 128) {
            phase = 3;
            GameCanvas.setNextState(75);
            return;
        }
        int winner = winner();
        // A level knockout match after 90 minutes goes on to two periods of extra time.
        if (winner == -1 && periodCount == 2) {
            periodCount = 4;
            phase = 2;
            period++;
            periodBreak = true;
            GameCanvas.setNextState(48);
            return;
        }
        if (winner == -1) {
            // Still level after extra time, the match is decided by a shoot-out.
            shootOut();
            winner = winner();
        } else if (periodCount == 4) {
            // 0x20 marks a match won in extra time.
            resultFlags |= 0x20;
        }
        finish(winner);
    }

    /**
     * The side that wins: on goals, or after a shoot-out on its goals alone; -1 while a knockout tie
     * (cup and European cup rounds out of the groups) is level, a second leg on aggregate and away
     * goals; -2 for a draw that stands.
     */
    private static int winner() {
        // After a shoot-out (phase 4 or 5) only its kicks count.
        int home = phase > 3 ? score[2] + score[4] : score[0];
        int away = phase > 3 ? score[3] + score[5] : score[1];
        int round = GameCanvas.stageFlags;
        if ((GameCanvas.screenMode & 0x1400) == 0 || (round & 1) != 0 || (round & 12) == 4) {
            return home > away ? 0 : away > home ? 1 : -2;
        }
        if (!GameCanvas.isSecondLeg() || phase > 3) {
            return home > away ? 0 : away > home ? 1 : -1;
        }
        int fixture = GameCanvas.userFixture << 1;
        int aggregate = GameCanvas.compareAggregate(GameCanvas.fixtures[fixture] * 3, GameCanvas.fixtures[fixture + 1] * 3, score);
        return aggregate == -1 ? -1 : aggregate & 1;
    }

    /** Five kicks each, then sudden death. */
    private static void shootOut() {
        // The shoot-out is drawn at random, not played.
        phase = 4;
        for (int kick = 0; kick < 5; kick++) {
            for (int s = 0; s < 2; s++) {
                if (MathUtil.nextInt(0, 4) != 0) {
                    score[2 + s]++;
                }
            }
        }
        // Each sudden-death round both sides kick, and rounds go on until the totals differ.
        while (score[2] + score[4] == score[3] + score[5]) {
            phase = 5;
            for (int s = 0; s < 2; s++) {
                if (MathUtil.nextInt(0, 4) != 0) {
                    score[4 + s]++;
                }
            }
        }
        resultFlags |= 0x10;
    }

    private static void finish(int winner) {
        // The - binds before |, so a draw with the user on side 0 gives 2 | 1 = 3. A win sets the
        // winner's side alone.
        resultFlags |= winner >= 0 ? winner : 2 | 1 - GameCanvas.playerIndex;
        // a shoot-out keeps its phase (4, or 5 for sudden death) for the result screens
        phase = Math.max(phase, 3);
        // The result screen (state 49) follows only when the scenario check does not end the
        // match.
        if (!GameCanvas.checkScenarioEnd(true)) {
            GameCanvas.setNextState(49);
        }
    }

    /** Leaves the half-time menu: the next period kicks off. */
    public static void endPeriodBreak(boolean finished) {
        if (finished && periodBreak) {
            periodBreak = false;
            // Side 0 kicks off even periods and side 1 odd ones.
            kickOff(period & 1);
        }
    }

    /** Ends the match before kick-off: a walk-over lost by the user's side. */
    public static void concedeWalkOver(int value) {
        initTables();
        phase = value;
        int user = GameCanvas.playerIndex;
        score[user] = 0;
        score[1 - user] = 3;
        resultFlags = 1 - user;
    }

    /** Back to a kick-off, the score kept or cleared. */
    public static void restart(boolean keepScore, boolean kick) {
        if (!keepScore) {
            score[0] = score[1] = 0;
        }
        if (kick) {
            kickOff(GameCanvas.playerIndex);
        }
    }

    public static void applyControls() {
        for (int s = 0; s < 2; s++) {
            if (controlled[s] == null && players != null) {
                // A side with no controlled man gets its slot 10.
                controlled[s] = players[s * 11 + 10];
            }
        }
    }

    /** Event 11: the replay of the free kick just taken. */
    public static void replayKick(int event) {
        startReplay(false);
    }

    /** Plays back the kept frames: draw() shows one a call and clears replaying after the last. */
    public static void startReplay(boolean keep) {
        replayAt = 0;
        // With nothing kept, replaying stays false and play goes on.
        replaying = replayLength > 0;
    }

    /** Keeps this frame of play for the replay. */
    private static void keepFrame() {
        copyFrame(replayFrames, recordAt * FRAME, true);
        // The ring overwrites its oldest frame: 90 frames at 55 ms keep about 5 seconds.
        recordAt = (recordAt + 1) % REPLAY;
        replayLength = Math.min(replayLength + 1, REPLAY);
    }

    /** Writes the ball and the players' positions into frames at at, or reads them back. */
    private static void copyFrame(short[] frames, int at, boolean write) {
        // Index -1 is the ball. Writes and reads must keep the same order.
        for (int i = -1; i < 22; i++) {
            Unit u = i < 0 ? null : players[i];
            if (write) {
                frames[at++] = (short) (u == null ? ballX : u.x);
                frames[at++] = (short) (u == null ? ballY : u.y);
            } else if (u == null) {
                ballX = frames[at++];
                ballY = frames[at++];
            } else {
                u.x = frames[at++];
                u.y = frames[at++];
            }
        }
    }

    public static void passTo(Unit u) {
        pass(activePlayer, u);
    }

    public static void crossTo(Unit u) {
        kick(activePlayer, u.x, u.y, 128);
        controlled[u.side] = u;
    }

    public static void throwTo(Unit u) {
        kick(activePlayer, u.x, u.y, 72);
        controlled[u.side] = u;
    }

    /** Control goes to the player the ball was last played to. */
    public static void updateSelection(boolean follow) {
        if (follow && activePlayer != null) {
            activePlayer = controlled[activePlayer.side];
        }
    }

    /** out.partner comes on in out's place. */
    public static void substitute(Unit out) {
        Unit in = out.partner;
        // The man coming on takes over the place, home spot and control of the man going off.
        for (int i = 0; i < 22; i++) {
            if (players[i] == out) {
                players[i] = in;
                in.x = out.x;
                in.y = out.y;
                in.homeX = out.homeX;
                in.homeY = out.homeY;
                if (controlled[out.side] == out) {
                    controlled[out.side] = in;
                }
            }
        }
        for (int k = 0; k < 11; k++) {
            if (lineup[k] == out) {
                lineup[k] = in;
            }
        }
        GameCanvas.swapUnits(out.index, in.index);
        // listIndex is the place within the squad's 16.
        in.listIndex = in.index & 15;
        out.listIndex = out.index & 15;
        out.partner = null;
        in.partner = null;
        // The pairing is cleared so that it is made only once.
        out.linkRole = in.linkRole = 0;
    }

    /** At a stoppage the linked substitutions are made. */
    private static void substitutions() {
        for (int i = 0; i < 22; i++) {
            Unit u = players[i];
            // linkRole 2 with a partner marks a player due off at this stoppage.
            if (u.linkRole == 2 && u.partner != null) {
                substitute(u);
            }
        }
    }

    /** A goal already scored when a scenario starts: by u, for side, in minute. */
    public static void addStartingGoal(int side, Unit u, byte minute) {
        int count = goalCounts[0] + goalCounts[1];
        // This does not grow the arrays, so starting goals must fit the 8 slots that initTables
        // makes.
        score[side] = ++goalCounts[side];
        scorers[count] = u;
        goalEvents[2 * count] = minute;
        goalEvents[2 * count + 1] = (byte) side;
    }

    /** t frames of 55 ms as m:ss. */
    public static String formatTime(int t) {
        // 1500 frames make 82 seconds, shown as "1:22".
        int seconds = t * 55 / 1000;
        return seconds / 60 + (seconds % 60 < 10 ? ":0" : ":") + seconds % 60;
    }

    public static String formatElapsedTime() {
        return formatTime(totalTime);
    }

    /** Shows the hint of the tutorial's current stage. */
    public static void startStage() {
        // There is one hint per stage.
        GameCanvas.popupHintText = HINT_TEXTS + stage;
        GameCanvas.showPopup(TUTORIAL_TEXT, 4);
    }

    /** A stage with nothing to do ends as soon as its hint is read. */
    public static void finishStage() {
        GameCanvas.showPopup(STAGE_DONE_TEXT, 2);
    }

    /** The tutorial is over: the match it stood in for begins, or the tutorial match ends. */
    public static void finishTutorial() {
        if (GameCanvas.prevKey == -1) {
            finish(winner());
        } else {
            startRealMatch();
        }
    }

    /** Task done in the tutorial: 1 move, 2 pass, 3 switch player, 4 shoot, 5 win the ball, 6 score. */
    private static void task(int side, int done) {
        // A stage only completes while no popup shows, so the hint must be closed first.
        if (GameCanvas.screenMode == 32 && human(side) && stage == done && GameCanvas.popupTimer == 0) {
            GameCanvas.showPopup(STAGE_DONE_TEXT, 2);
        }
    }

    /**
     * The free-kick challenge: one kick a round by the chosen kicker from a spot 18 to 32 metres
     * out, against the keeper and a wall; left and right aim across the goal, fire shoots.
     */
    private static void freeKick() {
        Unit kicker = lineup[activeSlot];
        int s = kicker.side;
        int goalY = s == 0 ? 0 : LENGTH;
        if (!kickReady) {
            // kickDone is set by scoreKick, so the round index moves on once, after the summary.
            if (kickDone) {
                period++;
                kickDone = false;
            }
            setUpKick(kicker, goalY);
            return;
        }
        if (owner == kicker) {
            int held = GameCanvas.flags[s];
            // The aim moves 24 units a frame, with its sign flipped for side 1.
            aim += (((held & (8 | 8192)) != 0 ? 24 : 0) - ((held & (4 | 2048)) != 0 ? 24 : 0)) * (s == 0 ? 1 : -1);
            // The aim stays within 24 pixels outside each post.
            aim = Math.max(-POST - (24 << 4), Math.min(POST + (24 << 4), aim));
            if ((GameCanvas.flags[s + 8] & (16 | 4096)) != 0) {
                totalTime = GameCanvas.frameCounter - startFrame;
                // The replay restarts here so that it holds just this kick.
                replayLength = recordAt = 0;
                replayPending = true;
                // distance is metres << 8, so distance / 64 is 4 per metre: attribute 10 at 20
                // metres gives 72 + 80 = 152.
                int spread = (16 - kicker.attributes[1]) * 12 + distance / 64;
                kick(kicker, WIDTH / 2 + aim + MathUtil.nextInt(0, 2 * spread + 1) - spread, goalY, 144);
            }
            return;
        }
        Unit keeper = players[(1 - s) * 11];
        // The keeper follows the ball along his line.
        step(keeper, ballX, keeper.y);
        keepFrame();
        ballX += ballVX;
        ballY += ballVY;
        // The ball slows less than in open play.
        ballVX = ballVX * 31 / 32;
        ballVY = ballVY * 31 / 32;
        boolean crossed = s == 0 ? ballY < 0 : ballY > LENGTH;
        // The kick ends when the ball is slow or wide, or is stopped by a wall player or a save; a
        // higher attributes[5] saves more often.
        boolean stopped = distance(ballVX, ballVY) < 16 || ballX < 0 || ballX > WIDTH;
        for (int i = 0; i < 22 && !stopped; i++) {
            Unit u = players[i];
            stopped = u != kicker && !u.inactive && distance(u.x - ballX, u.y - ballY) < REACH
                    && (u != keeper || MathUtil.nextInt(0, 16) < 6 + keeper.attributes[5] / 2);
        }
        if (crossed || stopped) {
            // The goal mouth splits into zones 1 to 5, counted from the post at the lower x. A
            // ball at the centre gives 448 * 5 / 896 + 1 = 3.
            int zone = (ballX - (WIDTH / 2 - POST)) * 5 / (2 * POST) + 1;
            scoreKick(!stopped && MathUtil.abs(ballX - WIDTH / 2) < POST, !stopped && zone == targetNumber);
        }
    }

    /** The kicker on a new spot with the ball, the keeper on his line and a wall of three between. */
    private static void setUpKick(Unit kicker, int goalY) {
        int s = kicker.side;
        for (int i = 0; i < 22; i++) {
            // Everyone is taken off first, so nearest, the stop test and drawing see only the
            // kicker, the keeper and the wall.
            players[i].inactive = true;
        }
        int metres = 18 + MathUtil.nextInt(0, 15);
        angle = MathUtil.nextInt(0, 41);
        // distance keeps the metres shifted by 8; scoreKick shifts it back.
        distance = metres << 8;
        int flankSign = MathUtil.nextInt(0, 2) == 0 ? 1 : -1;
        int dx = flankSign * metres * METRE * MathUtil.sinAt(angle) >> 8;
        int dy = metres * METRE * MathUtil.cosAt(angle) >> 8;
        ballX = WIDTH / 2 + dx;
        ballY = s == 0 ? goalY + dy : goalY - dy;
        ballVX = ballVY = 0;
        kicker.inactive = false;
        activePlayer = kicker;
        kicker.x = ballX;
        kicker.y = ballY + (s == 0 ? REACH : -REACH);
        give(kicker);
        Unit keeper = players[(1 - s) * 11];
        keeper.inactive = false;
        keeper.x = WIDTH / 2;
        keeper.y = s == 0 ? goalY + (4 << 4) : goalY - (4 << 4);
        for (int k = 1; k < 4; k++) {
            Unit u = players[(1 - s) * 11 + k];
            u.inactive = false;
            // The wall stands 9 metres from the ball along the line to the goal, its three men 6
            // pixels apart.
            u.x = ballX - dx * 9 / metres + (k - 2) * (6 << 4);
            u.y = ballY + (goalY - ballY) * 9 / metres;
        }
        aim = 0;
        targetNumber = 1 + MathUtil.nextInt(0, 5);
        startFrame = GameCanvas.frameCounter;
        // The total shown starts from the challenge's total so far.
        totalScore = challengeTotal;
        kickReady = true;
        state = 0;
    }

    /** The round's points, shown on the round summary (state 74). */
    private static void scoreKick(boolean scored, boolean onTarget) {
        // period is the round index here, 0 to 4. flags[2] marks the target and flags[3] a goal.
        byte[] flags = roundFlags[period];
        flags[3] = (byte) (scored ? 1 : 0);
        flags[2] = (byte) (onTarget ? 1 : 0);
        int seconds = totalTime * 55 / 1000;
        distancePoints = 80 * (distance >> 8);
        anglePoints = 20 * (angle * 90 / 64);
        timePoints = Math.max(0, 1000 - 100 * seconds);
        baseScore = distancePoints + anglePoints + timePoints;
        targetPoints = onTarget ? 1000 : 0;
        // 20 metres, angle 32, 4 seconds, scored on target, setting 1: 1600 + 900 + 600 + 1000 =
        // 4100, kept whole by both factors.
        int factor = scored ? onTarget ? 10 : 7 : onTarget ? 5 : 3;
        conditionPoints = (baseScore + targetPoints) * factor / 10;
        roundScore = conditionPoints * (8 + 2 * GameCanvas.settings[2]) / 10;
        challengeTotal += roundScore;
        totalScore = challengeTotal;
        if (scored) {
            score[lineup[activeSlot].side]++;
        }
        kickReady = false;
        kickDone = true;
        owner = null;
        GameCanvas.setNextState(74);
    }

    public static void prepare() {
    }

    /** Skips the tutorial: the real match kicks off. */
    public static void startRealMatch() {
        GameCanvas.screenMode = GameCanvas.prevKey;
        initTables();
        kickOff(0);
        GameCanvas.showPopup(0, 3);
    }

    public static void release(boolean all) {
        reset();
        players = null;
        largeSprites = smallSprites = teamSprites = null;
        largeSpriteData = smallSpriteData = null;
        teamSpriteData = null;
        fieldImage = null;
    }

    /** No match in play: the menus may load their backdrop. A free-kick challenge keeps its pitch for the next kick. */
    public static void reset() {
        state = -1;
    }

    /** The pitch, the players and the ball, with the camera on the ball, and the score. */
    public static void draw() {
        Graphics g = GameCanvas.g;
        // Before the players are set up only a plain pitch colour is drawn.
        if (players == null) {
            g.setColor(0x226622);
            g.fillRect(0, 0, 240, 320);
            return;
        }
        if (replaying) {
            // The live positions are saved first and restored after drawing, so the replay leaves
            // play untouched.
            copyFrame(live, 0, true);
            // recordAt - replayLength is the oldest kept frame, and adding REPLAY keeps the index
            // from going negative: with recordAt 10, length 90 and replayAt 0, frame 10 is read.
            copyFrame(replayFrames, (recordAt - replayLength + replayAt + REPLAY) % REPLAY * FRAME, false);
        }
        // The ball is kept centred, but no more than 16 pixels beyond the pitch are shown: x stays
        // within -16 and 96.
        int cx = Math.min((WIDTH >> 4) + 16 - 240, Math.max(-16, (ballX >> 4) - 120));
        int cy = Math.min((LENGTH >> 4) + 16 - 320, Math.max(-16, (ballY >> 4) - 160));
        // The camera eases a quarter of the way to its target each frame.
        cameraX += (cx - cameraX) / 4;
        cameraY += (cy - cameraY) / 4;
        int ox = -cameraX;
        int oy = -cameraY;
        g.setColor(0x2E8B2E);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0x338F33);
        // The stripes repeat every 64 pixels and are 32 pixels deep.
        for (int y = 0; y < LENGTH >> 4; y += 64) {
            g.fillRect(ox, oy + y, WIDTH >> 4, 32);
        }
        g.setColor(0xFFFFFF);
        int w = WIDTH >> 4;
        int l = LENGTH >> 4;
        g.drawRect(ox, oy, w, l);
        g.drawLine(ox, oy + l / 2, ox + w, oy + l / 2);
        g.drawArc(ox + w / 2 - 40, oy + l / 2 - 40, 80, 80, 0, 360);
        g.drawRect(ox + w / 2 - 80, oy, 160, 64);
        g.drawRect(ox + w / 2 - 80, oy + l - 64, 160, 64);
        g.fillRect(ox + w / 2 - (POST >> 4), oy - 8, 2 * (POST >> 4), 3);
        g.fillRect(ox + w / 2 - (POST >> 4), oy + l + 5, 2 * (POST >> 4), 3);
        for (int i = 0; i < 22; i++) {
            Unit u = players[i];
            if (u.inactive) {
                continue;
            }
            int x = ox + (u.x >> 4);
            int y = oy + (u.y >> 4);
            g.setColor(teamColors[2 * u.side]);
            g.fillRect(x - 3, y - 8, 7, 7);
            g.setColor(teamColors[2 * u.side + 1]);
            g.fillRect(x - 3, y - 1, 7, 4);
            g.setColor(0xE0B080);
            g.fillRect(x - 2, y - 12, 5, 4);
            if (u == controlled[GameCanvas.playerIndex]) {
                g.setColor(0xFFFF00);
                g.drawRect(x - 5, y - 14, 10, 19);
            }
        }
        if (GameCanvas.screenMode == 64 && kickReady && owner != null) {
            // the aim on the goal line, and the target zone
            int goalY = owner.side == 0 ? 0 : l;
            g.setColor(0xFFFF00);
            g.fillRect(ox + w / 2 + (aim >> 4) - 1, oy + goalY - 6, 3, 12);
            g.setColor(0xFF3333);
            // The zones split the goal mouth into fifths, in the same order as freeKick counts
            // them.
            g.drawRect(ox + w / 2 - (POST >> 4) + (targetNumber - 1) * 2 * (POST >> 4) / 5, oy + goalY - 3, 2 * (POST >> 4) / 5, 6);
        }
        g.setColor(0xFFFFFF);
        g.fillArc(ox + (ballX >> 4) - 2, oy + (ballY >> 4) - 2, 5, 5, 0, 360);
        g.setColor(0);
        g.fillRect(0, 0, 240, 18);
        GameCanvas.drawText(score[0] + " - " + score[1], 120, 9, 3);
        GameCanvas.drawText(replaying ? GameCanvas.strings[346] : minute() + "'", 236, 9, 10);
        GameCanvas.updatePopup(160, true);
        if (replaying) {
            // back to the play as it stands
            copyFrame(live, 0, false);
            // The replay ends after its last kept frame.
            replaying = ++replayAt < replayLength;
        }
    }

    /** A small pitch marker, as in the help pages. */
    public static void drawMarker(int x, int y) {
        GameCanvas.g.setColor(0xFFFF00);
        GameCanvas.g.drawRect(x - 5, y - 14, 10, 19);
    }

    /** Help-page icon k of the menu icon strip. */
    public static void drawBadge(int x, int y, int k) {
        // The icons sit side by side, each 10 by 6 pixels, so icon k starts at x = 10k.
        GameCanvas.g.drawRegion(menuIcon, 10 * k, 0, 10, 6, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
