/*
 * Runs a timer-driven state machine for a two-board naval game, in which each side fires at the
 * other side's board. A Timer calls run() each tick, and run() feeds the capped elapsed time into
 * updateState, which moves between numbered states once their waits expire. Keys arrive through
 * handleKey and handleAction, and Board callbacks arrive through onBoardEvent, which picks the
 * result state and plays a short tune. setState performs each state's entry work and often calls
 * itself, for example 23 then 6. initialize and showView must run before the first tick, because
 * run, setState and handleAction use the boards, the stats, the menu model and the static view
 * they set up. StatsTracker keeps per-mode counters and best scores in a record store.
 */
package com.daltevio.game.battleship;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Extends TimerTask so a Timer can call run() repeatedly, and implements SoundListener so that
 * playSound can tell whether a tune is still playing.
 */
public class BattleGame extends TimerTask implements SoundListener {
    public static Display display;
    /**
     * Static and shared by run, setState and handleAction. If no view has been set, run's
     * synchronized(view) throws, and its catch-all swallows the exception.
     */
    public static BoardCanvas view;
    public static long frameCount;
    public boolean frameDrawn = true;
    public boolean resumeFlag = false;
    public int selectedIndex = -1;
    /**
     * Counts ticks since the last setState and grows on every unpaused tick, even when no frame
     * was drawn.
     */
    public int ticksInState;
    /**
     * Milliseconds spent in the current state; setState resets it, and run adds at most 100 per
     * tick.
     */
    public long stateTime;
    /**
     * Set when the class loads, so the first tick after a long start-up gets the 100 ms cap.
     */
    private static long lastTimeMillis = System.currentTimeMillis();
    /**
     * While set, run skips updates but still repaints.
     */
    public static boolean paused = false;
    public String statusText;
    /**
     * Index of the last taunt. Once levelIndex reaches it, state 10 hands over to state 11, which
     * completes the campaign.
     */
    private final int lastLevel;
    /**
     * Countdown for mode 1. State 5 sets it to 46080, and it drops only while aiming in state 6;
     * below zero, state 26 leads to game over.
     */
    long timeRemaining;
    long holdStart;
    /**
     * State 5 sets 1, state 3 sets 2, and states 4 and 25 set 3 through beginPhase. initialize
     * leaves it at 0.
     */
    byte mode;
    byte state;
    /**
     * pauseGame saves the current state here, and setState(20) returns to it.
     */
    byte previousState;
    /**
     * In state 6, only sub-mode 2 moves the cursor and fires, while FIRE in sub-mode 1 only
     * switches to 2.
     */
    byte subMode;
    int keyCode;
    int logoIndex;
    /**
     * Selects the board difficulty and the taunt. A new campaign sets it to -1 so that the
     * increment in state 10 gives 0.
     */
    int levelIndex;
    StatsTracker stats;
    Vector messages;
    Board activeBoard;
    Ship heldShip;
    Cell cursor;
    Cell lastCursor;
    BoardCanvas lastView;
    BattleMenu model;
    /**
     * Grows by every update; each state's wait compares it with the value it held when that wait
     * started.
     */
    private long elapsed;
    /**
     * Zero means the wait has not started, and the first update in the state stores elapsed here.
     * A key sets it to 10, which ends the wait at the next update once elapsed is large: with
     * elapsed 30000, 30000 - 10 >= 10000.
     */
    private long stateTimer;
    private long logoTimer;
    /**
     * State 22 uses its own timer, which setState(22) clears.
     */
    private long sightingTimer;
    /**
     * Together with enemyReady, set by board event 5; both must be set before play starts, and
     * beginPhase clears them.
     */
    private boolean playerReady;
    private boolean enemyReady;
    private boolean finished;
    /**
     * Turned on by the first FIRE in state 6, so the mode-1 countdown starts only with the first
     * shot.
     */
    private boolean aiming;
    /**
     * Set by state 20 so that re-entering state 6 after a pause keeps the current board and
     * sub-mode.
     */
    private boolean skipNext;
    private boolean soundActive;
    /**
     * False while setState runs and set to true at its end; nested calls set it on their own way
     * out.
     */
    boolean transitioned;
    /**
     * Saved as the last field of the stats record; state 25 refuses to resume without it.
     */
    boolean campaignActive;
    private final String statsStoreName;
    /**
     * Tune data handed to Sound with type argument 1; playSound picks one array by event type.
     */
    private final byte[] sfxFire;
    private final byte[] sfxSelect;
    private final byte[] sfxHit;
    private final byte[] sfxMiss;
    private final byte[] sfxSink;
    /**
     * Created on the first playSound and reinitialised with init after that.
     */
    private Sound sound;
    private Board playerBoard;
    private Board enemyBoard;
    /**
     * How deeply setState calls are nested at the moment, since entry work often calls setState
     * again.
     */
    int transitionDepth;

    public BattleGame() {
        this.previousState = (byte)0;
        // With a taunts table of length 8, lastLevel is 7.
        this.lastLevel = BattleshipText.taunts.length - 1;
        this.statsStoreName = "bs_stats";
        this.sfxFire = new byte[]{2, 74, 58, 64, 4, 0, 19, 28, -125, 12, 32, -61, 12, 32, -61, 12, 32, -61, 12, 0};
        this.sfxSelect = new byte[]{2, 74, 58, 64, 4, 0, 7, 26, -126, 48, 0};
        this.sfxHit = new byte[]{2, 74, 58, 64, 4, 0, 21, 26, -125, 80, 51, 3, 16, 47, 2, -48, 43, 2, -112, 38, 64, 0};
        this.sfxMiss = new byte[]{2, 74, 58, 64, 4, 0, 11, 28, -125, 12, 46, -62, -55, 0};
        this.sfxSink = new byte[]{2, 74, 58, 64, 4, 0, 13, 28, -126, 48, 35, 2, 48, 34, -48, 0};
        this.sound = null;
        this.transitionDepth = 0;
    }

    /**
     * The local board gets an IdlePlayer and the enemy board a CpuPlayer. Saved stats are loaded
     * when present; without them, loadStats throws IllegalStateException and the zeroed counters
     * stay.
     */
    public void initialize() {
        this.mode = 0;
        this.playerBoard = new Board(this, new IdlePlayer("local"));
        this.enemyBoard = new Board(this, new CpuPlayer());
        this.stats = new StatsTracker();

        try {
            this.stats.loadStats();
            // A saved round count at or past the last taunt index marks the campaign as finished.
            if (this.stats.roundsDone >= BattleshipText.taunts.length - 1) {
                this.finished = true;
            }
        } catch (IllegalStateException e) {
            // no saved stats yet
        }

        this.model = new BattleMenu(this);
        this.logoTimer = 0L;
    }

    /**
     * Makes the canvas current on the MIDlet's display and stores it as the static view that run
     * repaints.
     */
    public void showView(BoardCanvas c) {
        display = Display.getDisplay(BattleMIDlet.instance);
        display.setCurrent(c);
        view = c;
    }

    public void run() {
        try {
            if (!paused) {
                ++frameCount;
                ++this.ticksInState;
                // updateState is reached only while frameDrawn is set; it is cleared here and set
                // again by BoardCanvas.paint, so the state clock advances once per drawn frame.
                // The update holds the canvas, as keyPressed does, so a key and a tick never
                // change the state at the same time.
                synchronized (view) {
                    if (this.frameDrawn) {
                        this.frameDrawn = false;
                        long elapsedMillis = System.currentTimeMillis();
                        // the time step is capped at 100 ms
                        if (elapsedMillis - lastTimeMillis > 100L) {
                            // With 250 ms since lastTimeMillis, stateTime and the state clock advance
                            // 100 and the time beyond that is dropped.
                            this.stateTime += 100L;
                            this.updateState(100L);
                        } else {
                            this.stateTime += elapsedMillis - lastTimeMillis;
                            this.updateState(elapsedMillis - lastTimeMillis);
                        }
                        // Updated only when a frame was drawn, so time from ticks without a frame
                        // carries into the next step, where the 100 ms cap still applies.
                        lastTimeMillis = elapsedMillis;
                    }
                }
            }

            // Repaints on every tick, paused or not, and serviceRepaints waits for the paint in
            // which frameDrawn is set again.
            view.repaint(0, 0, view.width, view.height);
            view.serviceRepaints();
        } catch (Throwable t) {
            ;
        }

    }

    /**
     * Does nothing if already paused. previousState is read before setState(1) overwrites the
     * state, and the stats are saved on each pause.
     */
    public void pauseGame() {
        if (!paused) {
            switch (this.state) {
                default:
                    paused = true;
                    this.stats.saveStats();
                    this.previousState = this.state;
                    this.model.navigateTo(9);
                    this.setState((byte)1);
                    this.onPaused();
            }
        }
    }

    /**
     * Sends the key by state. In state 1 the menu decides whether an action follows, and
     * performAction runs after the switch.
     */
    public void handleKey(int keyCode) throws Exception {
        this.keyCode = keyCode;
        boolean mustPerformAction = false;
        switch (this.state) {
            case 0:
                ++this.logoIndex;
                break;
            case 1:
                mustPerformAction = this.model.handleKey(keyCode);
                break;
            case 6:
            case 9:
                this.handleAction(keyCode, false);
                break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                // Shortens the message wait the same way FIRE does in handleAction.
                this.stateTimer = 10L;
                break;
            case 17:
                this.setState((byte)9);
                break;
            default:
                break;
        }

        if (mustPerformAction) {
            this.model.performAction(this);
        }

    }

    /**
     * Only clears the stored key; no state reacts to a release.
     */
    public void releaseKey(int keyCode) throws Exception {
        this.keyCode = 0;
    }

    public void updateState(long ms) {
        try {
            this.elapsed += ms;
            switch (this.state) {
                case 0:
                    // Every 2 s idle, logoIndex goes up and elapsed restarts from 0.
                    if (this.logoTimer == 0L) {
                        this.logoTimer = this.elapsed;
                    }

                    if (this.elapsed - this.logoTimer >= 2000L) {
                        ++this.logoIndex;
                        this.elapsed = 0L;
                        this.logoTimer = 0L;
                    }
                    break;
                case 6:
                    if (this.mode == 1 && this.aiming) {
                        this.timeRemaining -= ms;
                        if (this.timeRemaining < 0L) {
                            this.setState((byte)26);
                        }
                    }
                    break;
                case 7:
                case 8:
                    // The win or loss message stays for 2 s. A campaign win moves to the next
                    // level (state 10) or to completion (state 11); any other ending sets finished
                    // and goes to game over.
                    if (this.stateTimer == 0L) {
                        this.stateTimer = this.elapsed;
                    }

                    if (this.elapsed - this.stateTimer >= 2000L) {
                        if (this.mode == 3 && this.state == 7) {
                            if (this.levelIndex < this.lastLevel) {
                                this.setState((byte)10);
                            } else {
                                this.setState((byte)11);
                            }
                        } else {
                            this.finished = true;
                            this.setState((byte)21);
                        }
                    }
                    break;
                case 9:
                    // With manual placement, the next ship is taken once the held one is placed;
                    // when nextShip throws, heldShip stays null.
                    if (this.model.settings[2] == 0 && this.heldShip == null) {
                        try {
                            this.heldShip = this.activeBoard.nextShip();
                        } catch (IllegalStateException e) {
                            ;
                        }
                    }
                    break;
                // The level intro stays 5 s before state 17.
                case 10:
                    if (this.stateTimer == 0L) {
                        this.stateTimer = this.elapsed;
                    }

                    if (this.elapsed - this.stateTimer >= 5000L) {
                        this.setState((byte)17);
                    }
                    break;
                case 11:
                    if (this.stateTimer == 0L) {
                        this.stateTimer = this.elapsed;
                    }

                    if (this.elapsed - this.stateTimer >= 5000L) {
                        this.setState((byte)21);
                    }
                    break;
                case 12:
                case 13:
                    if (this.stateTimer == 0L) {
                        this.stateTimer = this.elapsed;
                    }

                    // After the local player's shot the result stays 2 s, while after the CPU's
                    // shot the turn passes at once.
                    if (this.activeBoard.owner instanceof IdlePlayer) {
                        if (this.elapsed - this.stateTimer >= 2000L) {
                            this.setState((byte)23);
                        }
                    } else if (this.activeBoard.owner instanceof CpuPlayer) {
                        this.setState((byte)23);
                    }
                    break;
                case 14:
                    if (this.stateTimer == 0L) {
                        this.stateTimer = this.elapsed;
                    }

                    // The sink message stays 10 s.
                    if (this.elapsed - this.stateTimer >= 10000L) {
                        if (this.activeBoard.owner instanceof IdlePlayer && this.state == 14) {
                            this.setState((byte)23);
                        } else {
                            this.setState((byte)6);
                        }
                    }
                    break;
                case 15:
                    if (this.stateTimer == 0L) {
                        this.stateTimer = this.elapsed;
                    }

                    if (this.elapsed - this.stateTimer >= 10000L) {
                        if (this.activeBoard.owner instanceof CpuPlayer && this.state == 14) {
                            this.setState((byte)23);
                        } else {
                            this.setState((byte)6);
                        }
                    }
                    break;
                case 16:
                    if (this.stateTimer == 0L) {
                        this.stateTimer = this.elapsed;
                    }

                    // The taunt stays 20 s before the first turn.
                    if (this.elapsed - this.stateTimer >= 20000L) {
                        this.setState((byte)23);
                    }
                    break;
                case 17:
                    if (this.stateTimer == 0L) {
                        this.stateTimer = this.elapsed;
                    }

                    // Unlike most waits, this one uses a strict comparison, so exactly 10000 ms is
                    // not enough.
                    if (this.elapsed - this.stateTimer > 10000L) {
                        this.setState((byte)9);
                    }
                    break;
                case 21:
                    if (this.stateTimer == 0L) {
                        this.stateTimer = this.elapsed;
                    }

                    if (this.elapsed - this.stateTimer >= 2000L) {
                        // Reopens the main menu, marking the current frame as the last input so
                        // the menu starts its idle time afresh.
                        this.model.lastInputTime = frameCount;
                        this.model.showMenu = true;
                        this.model.navigateTo(1);
                        this.setState((byte)1);
                    }
                    break;
                case 22:
                    if (this.sightingTimer == 0L) {
                        this.sightingTimer = this.elapsed;
                    }

                    if (this.elapsed - this.sightingTimer > 1000L) {
                        this.setState((byte)23);
                    }
                    break;
                case 23:
                    if (this.holdStart == 0L) {
                        this.holdStart = this.elapsed;
                    }
                    break;
                case 24:
                    if (this.stateTimer == 0L) {
                        this.stateTimer = this.elapsed;
                    }

                    // The best-score screen stays 1 s, then the enemy-sighted state follows.
                    if (this.elapsed - this.stateTimer >= 1000L) {
                        this.setState((byte)22);
                    }
                    break;
                default:
                    break;
            }
        } catch (Throwable t) {
            ;
        }

    }

    /**
     * Hides the menu and returns it to page 1 when the pause began in the menu state; the game
     * state itself is left unchanged.
     */
    public void resumeGame() {
        if (view != null) {
            if (null != this.model) {
                this.model.showMenu = false;
                if (this.previousState == 1) {
                    this.model.navigateTo(1);
                }
            }

        }
    }

    void onPaused() {
        if (this.sound != null) {
            this.sound.stop();
        }
    }

    /**
     * Takes Canvas game actions plus two codes of its own: 666 turns the held ship and 999 opens
     * the menu and pauses.
     */
    public void handleAction(int action, boolean longPress) {
        // no manual input while ships are being placed automatically
        if (this.state == 9 && this.model.settings[2] == 1) {
            return;
        }

        switch (action) {
            // Each direction becomes a direction byte for the cursor in state 6 or for the held ship
            // in state 9.
            case Canvas.UP:
                switch (this.state) {
                    case 6:
                        if (this.subMode == 2) {
                            // Direction bytes are 1 up, 2 down, 3 left and 4 right; the cursor
                            // stays inside ORIGIN to FAR_CORNER.
                            this.cursor.step((byte)1, true, Board.ORIGIN, Board.FAR_CORNER);
                        }
                        break;
                    case 9:
                        this.heldShip.moveIfClear((byte)1, true);
                }
                break;
            case Canvas.LEFT:
                switch (this.state) {
                    case 6:
                        if (this.subMode == 2) {
                            this.cursor.step((byte)3, true, Board.ORIGIN, Board.FAR_CORNER);
                        }
                        break;
                    case 9:
                        this.heldShip.moveIfClear((byte)3, true);
                }
                break;
            case Canvas.RIGHT:
                switch (this.state) {
                    case 6:
                        if (this.subMode == 2) {
                            this.cursor.step((byte)4, true, Board.ORIGIN, Board.FAR_CORNER);
                        }
                        break;
                    case 9:
                        this.heldShip.moveIfClear((byte)4, true);
                }
                break;
            case Canvas.DOWN:
                switch (this.state) {
                    case 6:
                        if (this.subMode == 2) {
                            this.cursor.step((byte)2, true, Board.ORIGIN, Board.FAR_CORNER);
                        }
                        break;
                    case 9:
                        this.heldShip.moveIfClear((byte)2, true);
                }
                break;
            case Canvas.FIRE:
                switch (this.state) {
                    case 6:
                        // The first FIRE in state 6 starts the mode-1 countdown in updateState.
                        this.aiming = true;
                        if (this.subMode == 2) {
                            // The shot goes at the board that is not active; its result comes back
                            // through onBoardEvent.
                            this.getInactiveBoard().fire(this.cursor);
                        } else if (this.subMode == 1) {
                            this.setSubMode((byte)2);
                        }
                        break;
                    case 9:
                        // Clearing heldShip lets updateState pick the next ship.
                        boolean shipPlaced = this.activeBoard.placeShip(this.heldShip);
                        if (shipPlaced) {
                            view.needsRedraw = true;
                            this.heldShip = null;
                        }
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 16:
                    case 17:
                    case 21:
                    case 24:
                        // The same shortcut as in handleKey: the message wait ends at the next
                        // update.
                        this.stateTimer = 10L;
                }
                break;
            case 666:
                if (this.state == 9) {
                    // Swaps the held ship between horizontal and vertical.
                    if (this.heldShip.horizontal) {
                        this.heldShip.setHorizontal(false);
                    } else {
                        this.heldShip.setHorizontal(true);
                    }
                }
                break;
            case 999:
                // The menu flag is raised before pauseGame moves to state 1.
                this.model.showMenu = true;
                this.pauseGame();
        }

    }

    /**
     * Any sub-mode other than 1 needs a cursor: the first starts at 6,6, later ones at the last
     * aimed cell, which lastCursor then tracks.
     */
    private void setSubMode(byte newSubMode) {
        this.subMode = newSubMode;
        view.needsRedraw = true;
        // onBoardEvent clears cursor on each board event, so the next entry into sub-mode 2 builds
        // a fresh cursor at the last aimed cell.
        if (newSubMode != 1 && this.cursor == null) {
            if (this.lastCursor == null) {
                this.cursor = new Cell((byte)6, (byte)6);
            } else {
                this.cursor = new Cell(this.lastCursor.col, this.lastCursor.row);
            }

            this.lastCursor = this.cursor;
        }

    }

    /**
     * Empties both boards, then asks for garbage collection.
     */
    public void clearBoards() {
        this.playerBoard.reset();
        this.enemyBoard.reset();
        System.gc();
    }

    private void beginPhase(byte phaseMode) {
        // phase 4 resumes a campaign, which plays as mode 3
        this.mode = 4 != phaseMode ? phaseMode : 3;
        // Clearing lastCursor makes the first cursor of a new game start at 6,6.
        this.lastCursor = null;
        this.clearBoards();
        // Uses the levelIndex that the caller set just before.
        Board.setDifficulty(this.levelIndex);
        this.playerReady = false;
        this.enemyReady = false;
        paused = false;
        this.setSubMode((byte)1);
        // Quickplay and ambush go straight to placement, state 9. A new campaign zeroes its
        // counters, and because state 4 set levelIndex to -1 it enters state 10. A resume enters
        // 10 as well: with roundsDone 3, levelIndex is 2, and state 10 raises it to 3, saves it
        // and goes to 17.
        if (phaseMode != 3 && 4 != phaseMode) {
            this.setState((byte)9);
        } else {
            this.campaignActive = true;
            this.finished = false;
            if (3 == phaseMode) {
                this.stats.campaignHits = 0;
                this.stats.campaignShots = 0;
                this.stats.roundsDone = 0;
            }

            if (this.levelIndex < 1 || 4 == phaseMode) {
                this.setState((byte)10);
            }
        }
    }

    void setState(byte targetState) {
        ++this.transitionDepth;
        this.state = targetState;
        if (targetState == 20) {
            // The state field takes previousState, but the switch below still runs on targetState
            // 20.
            this.state = this.previousState;
        }

        this.ticksInState = 0;
        this.stateTime = 0L;
        if (view != null) {
            view.needsRedraw = true;
        }

        // Message wrapping below measures against the view current at entry.
        this.lastView = view;
        // Cleared so that the first update in the new state starts its wait.
        this.stateTimer = 0L;
        this.transitioned = false;
        switch (targetState) {
            case 1:
                this.messages = null;
                break;
            case 2:
                this.pauseGame();
                break;
            case 3:
                this.messages = null;
                this.stats.resetMode((byte)1);
                this.levelIndex = MathUtil.randomInRange(1, 7);
                this.beginPhase((byte)2);
                break;
            case 4:
                this.messages = null;
                this.stats.resetMode((byte)2);
                this.levelIndex = -1;
                this.beginPhase((byte)3);
                break;
            case 5:
                this.messages = null;
                this.stats.resetMode((byte)0);
                this.levelIndex = MathUtil.randomInRange(1, 7);
                // The mode-1 countdown in milliseconds, consumed by updateState in state 6.
                this.timeRemaining = 46080L;
                this.aiming = false;
                this.beginPhase((byte)1);
                break;
            case 6:
                this.messages = null;
                // After a resume, the entry work of state 6 is skipped once, so the active board
                // and sub-mode stay as they were.
                if (this.skipNext) {
                    this.skipNext = false;
                    return;
                }

                // In mode 1 the local board stays active and aiming is always on.
                if (this.mode == 1) {
                    this.setActiveBoard(this.playerBoard);
                    this.setSubMode((byte)2);
                }
                break;
            case 7:
                this.messages = this.lastView.wrapText("You destroyed the fleet ", this.lastView.getWidth() - 8);
                break;
            case 8:
                this.messages = this.lastView.wrapText("Your fleet has been sunk ", this.lastView.getWidth() - 8);
                break;
            case 9:
                this.messages = null;
                // With manual placement outside mode 1, loadShips fills the player's list and
                // updateState hands the ships out one at a time. Otherwise ships are placed at
                // once, and in mode 1 the enemy board becomes active.
                if (this.model.settings[2] != 1 && this.mode != 1) {
                    this.playerBoard.loadShips(this.levelIndex);
                    this.setActiveBoard(this.playerBoard);
                    this.setSubMode((byte)1);
                } else {
                    this.playerBoard.placeShips(this.levelIndex);
                    if (this.mode == 1) {
                        this.setActiveBoard(this.enemyBoard);
                    } else {
                        this.setActiveBoard(this.playerBoard);
                    }
                }
                break;
            case 10:
                this.messages = null;
                this.clearBoards();
                // roundsDone is saved on each new level, so state 25 can resume from it.
                ++this.levelIndex;
                this.stats.roundsDone = this.levelIndex;
                this.stats.saveStats();
                if (this.levelIndex == this.lastLevel) {
                    this.setState((byte)11);
                    return;
                }

                // Level 0 shows the first taunt for the 5 s wait; every later level goes straight
                // to state 17, which waits 10 s before placement.
                if (this.levelIndex == 0) {
                    this.messages = view.wrapLines(new String[]{BattleshipText.taunts[0]}, view.getWidth() - 8);
                } else {
                    this.setState((byte)17);
                }
                break;
            case 11:
                this.campaignActive = false;
                this.finished = true;
                this.messages = this.lastView.wrapText("Campaign complete", this.lastView.getWidth() - 8);
                break;
            case 12:
            case 13:
                // Result of a shot from the enemy board: the turn passes at once with no message.
                if (this.activeBoard == this.enemyBoard) {
                    this.setState((byte)23);
                    return;
                }

                // Both branches count the shot, so in modes 2 and 3 the shot counters grow on every
                // shot and the hit counters only on hits.
                if (this.state == 12) {
                    if (this.mode == 2) {
                        ++this.stats.quickplayHits;
                        ++this.stats.quickplayShots;
                    } else if (this.mode == 3) {
                        ++this.stats.campaignHits;
                        ++this.stats.campaignShots;
                    }

                    this.messages = this.lastView.wrapText("HIT", this.lastView.getWidth() - 8);
                } else {
                    if (this.mode == 2) {
                        ++this.stats.quickplayShots;
                    } else if (this.mode == 3) {
                        ++this.stats.campaignShots;
                    }

                    this.messages = this.lastView.wrapText("MISS", this.lastView.getWidth() - 8);
                }
                break;
            case 16:
                // The taunt index is one ahead of levelIndex; an index past the table leaves
                // messages as they were.
                try {
                    this.messages = this.lastView.wrapText(BattleshipText.taunts[this.levelIndex + 1], view.getWidth() - 8);
                } catch (ArrayIndexOutOfBoundsException e) {
                    ;
                }
                break;
            default:
                break;
            case 20:
                // return to the state that was active before the pause
                this.messages = null;
                paused = false;
                this.skipNext = true;
                // State 10 raises levelIndex on entry, so it is lowered first and re-entering 10
                // returns to the same level.
                if (10 == this.previousState) {
                    --this.levelIndex;
                }

                this.setState(this.previousState);
                break;
            case 25:
                this.messages = null;

                try {
                    this.stats.loadStats();
                    // One less than the saved rounds, so state 10's increment restores the saved
                    // level. A missing store and a record without an active campaign both end in
                    // the catch, which returns to the main menu.
                    this.levelIndex = this.stats.roundsDone - 1;
                    if (!this.campaignActive) {
                        throw new IllegalStateException("No campaign to resume");
                    }

                    this.beginPhase((byte)4);
                } catch (IllegalStateException e) {
                    this.model.navigateTo(1);
                    this.setState((byte)1);
                    this.model.showMenu = true;
                    return;
                }
                break;
            case 21:
                // Saving here updates the best scores through saveStats.
                this.stats.saveStats();
                this.messages = this.lastView.wrapText("Game Over", this.lastView.getWidth() - 8);
                break;
            case 22:
                // Makes the enemy board active for the sighting, then restarts the state's own
                // timer.
                if (this.activeBoard != this.enemyBoard) {
                    this.setActiveBoard(this.enemyBoard);
                }

                this.messages = this.lastView.wrapText("Enemy sighted", this.lastView.getWidth() - 8);
                this.sightingTimer = 0L;
                break;
            case 23:
                // hand the turn to the other side
                this.messages = null;
                // Outside mode 1, the active board swaps, starting with the player's board when
                // none is set, and aiming resets to sub-mode 1; mode 1 keeps sub-mode 2.
                if (this.mode != 1) {
                    if (this.activeBoard == null) {
                        this.setActiveBoard(this.playerBoard);
                    } else {
                        this.setActiveBoard(this.getInactiveBoard());
                    }

                    this.setSubMode((byte)1);
                } else {
                    this.setSubMode((byte)2);
                }

                this.setState((byte)6);
                // takeTurn runs after the switch to state 6, against the board that is not active.
                this.activeBoard.owner.takeTurn(this.getInactiveBoard());
                break;
            case 24:
                // Shows the stored best ambush hits before a mode-1 game.
                String[] parts = new String[]{"Best score : " + this.stats.ambushBestHits, " \n ", "Can you beat it? "};
                this.messages = this.lastView.wrapLines(parts, this.lastView.getWidth() - 8);
                break;
            case 26:
                this.messages = null;
                // A mode-1 timeout goes straight to game over.
                this.setState((byte)21);
        }

        // Cases that return early skip these lines: 6 with skipNext, 10 at the last level, 12 or
        // 13 on the enemy board, and 25 on failure.
        --this.transitionDepth;
        if (view != null) {
            view.needsRedraw = true;
        }

        this.transitioned = true;
    }

    /**
     * Board callback. Type 1 reports a sunk ship named by obj, 2 a miss, 3 a hit, 4 a fleet with
     * nothing left, 5 a finished placement, and 6 and 7 a return to aiming. The cursor is dropped
     * for every event.
     */
    public void onBoardEvent(Board eventBoard, byte type, Object obj) {
        this.cursor = null;
        switch (type) {
            case 1:
                this.playSound((byte)3);
                // A ship sunk on the enemy board shows the 10 s state 14 when the player's board
                // is active, otherwise state 6. The owner of the board that is not active then
                // gets command 2, as misses send 1 and hits send 0.
                if (eventBoard == this.enemyBoard) {
                    this.messages = this.lastView.wrapText("You sank a " + obj, this.lastView.getWidth() - 8);
                    if (this.activeBoard == this.playerBoard) {
                        this.setState((byte)14);
                    } else {
                        this.setState((byte)6);
                    }

                    this.getInactiveBoard().owner.handleCommand((byte)2);
                    System.gc();
                } else {
                    this.messages = this.lastView.wrapText("You lost a " + obj, this.lastView.getWidth() - 8);
                    if (this.activeBoard == this.playerBoard) {
                        this.setState((byte)15);
                    } else {
                        this.setState((byte)6);
                    }

                    this.getInactiveBoard().owner.handleCommand((byte)2);
                    System.gc();
                }
                break;
            case 2:
                this.playSound((byte)1);
                // Type 2 is a miss and type 3 a hit (states 13 and 12 show MISS and HIT). In mode
                // 1, ambushShots grows on every shot and ambushHits only on hits.
                if (this.mode == 1) {
                    this.setState((byte)6);
                    this.setSubMode((byte)2);
                    ++this.stats.ambushShots;
                } else {
                    this.setState((byte)13);
                    this.getInactiveBoard().owner.handleCommand((byte)1);
                }
                break;
            case 3:
                this.playSound((byte)2);
                if (this.mode == 1) {
                    this.setState((byte)6);
                    this.setSubMode((byte)2);
                    ++this.stats.ambushHits;
                    ++this.stats.ambushShots;
                } else {
                    this.setState((byte)12);
                    this.getInactiveBoard().owner.handleCommand((byte)0);
                }
                break;
            case 4:
                // The side whose board emptied decides the ending: an IdlePlayer board means state
                // 8, a CpuPlayer board state 7.
                if (eventBoard.owner instanceof IdlePlayer) {
                    this.playSound((byte)5);
                    this.setState((byte)8);
                } else if (eventBoard.owner instanceof CpuPlayer) {
                    this.setState((byte)7);
                    this.playSound((byte)4);
                }
                break;
            case 5:
                // Once the player's placement ends, the enemy fleet is placed. With both ready, a
                // campaign shows a taunt (16), mode 1 the best score (24), and others start play
                // (6).
                if (eventBoard == this.playerBoard) {
                    this.playerReady = true;
                    this.enemyBoard.placeShips(this.levelIndex);
                } else if (eventBoard == this.enemyBoard) {
                    this.enemyReady = true;
                }

                if (this.enemyReady && this.playerReady) {
                    if (this.mode == 3) {
                        this.setState((byte)16);
                    } else if (this.mode == 1) {
                        this.setState((byte)24);
                    } else {
                        this.setState((byte)6);
                    }

                    return;
                }
            // Type 5 reaches here only while one side is still not ready.
            default:
                break;
            case 6:
                // Turns aiming back on and lets the active board's owner take a turn.
                this.setSubMode((byte)2);
                this.activeBoard.owner.takeTurn(this.getInactiveBoard());
                break;
            case 7:
                this.setState((byte)6);
                this.setSubMode((byte)2);
        }

    }

    private void setActiveBoard(Board boardToMoveTo) {
        this.activeBoard = boardToMoveTo;
    }

    /**
     * Any active board other than the player's, including none, gives the player's board.
     */
    final Board getInactiveBoard() {
        return this.activeBoard == this.playerBoard ? this.enemyBoard : this.playerBoard;
    }

    void playSound(byte type) {
        // Types 3, 4 and 5 stop a tune that is playing; they play only if soundActive has been
        // cleared by then.
        if (this.soundActive && (type == 3 || type == 4 || type == 5)) {
            this.sound.stop();
        }

        // A zero in settings[0] silences every tune. Type 1 uses sfxSelect, 2 sfxFire, 3 sfxHit, 4
        // sfxSink and 5 sfxMiss.
        if (this.model.settings[0] != 0 && !this.soundActive) {
            byte[] sfx = null;
            switch (type) {
                case 1:
                    sfx = this.sfxSelect;
                    break;
                case 2:
                    sfx = this.sfxFire;
                    break;
                case 3:
                    sfx = this.sfxHit;
                    break;
                case 4:
                    sfx = this.sfxSink;
                    break;
                case 5:
                    sfx = this.sfxMiss;
            }

            try {
                // One Sound object is reused and reloaded with init for each tune.
                if (this.sound == null) {
                    this.sound = new Sound(sfx, 1);
                } else {
                    this.sound.init(sfx, 1);
                }

                this.sound.setSoundListener(this);
                this.sound.setGain(255);
                this.sound.play(1);
            } catch (Exception e) {
                ;
            }

        }
    }

    /**
     * Listener for the Sound object: state 0 marks a tune as playing, and state 1 marks it
     * finished and asks for garbage collection.
     */
    public void soundStateChanged(Sound sound, int state) {
        switch (state) {
            case 0:
                this.soundActive = true;
                break;
            case 1:
                System.gc();
                this.soundActive = false;
        }

    }

    public void quit() {
        BattleMIDlet.quit();
    }

    /**
     * Counters for the three modes. The ambush fields belong to mode 1, quickplay to mode 2 and
     * campaign to mode 3; the best fields start at 0.
     */
    class StatsTracker {
        int ambushShots;
        int ambushHits;
        int ambushBestShots;
        int ambushBestHits;
        int quickplayShots;
        int quickplayHits;
        int quickplayBestShots;
        int quickplayBestHits;
        int campaignShots;
        int campaignHits;
        int roundsDone;
        int campaignBestShots;
        int campaignBestHits;
        int bestRounds;

        StatsTracker() {
            this.resetMode((byte)0);
            this.resetMode((byte)1);
            this.resetMode((byte)2);
        }

        /**
         * Type 0 clears ambush, 1 clears quickplay, and any other value clears the campaign
         * counters and roundsDone.
         */
        void resetMode(byte type) {
            switch (type) {
                case 0:
                    this.ambushHits = 0;
                    this.ambushShots = 0;
                    break;
                case 1:
                    this.quickplayHits = 0;
                    this.quickplayShots = 0;
                    break;
                default:
                    this.roundsDone = 0;
                    this.campaignHits = 0;
                    this.campaignShots = 0;
            }

        }

        // Writes all counters to record 1 of the stats store, updating the best scores first.
        synchronized void saveStats() {
            RecordStore recordStore = null;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(100);
            byte[] data = null;

            try {
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                // More hits win; on a tie, fewer shots win. The other two groups use the same
                // rule.
                if (this.ambushHits > this.ambushBestHits || this.ambushHits == this.ambushBestHits && this.ambushShots < this.ambushBestShots) {
                    this.ambushBestHits = this.ambushHits;
                    this.ambushBestShots = this.ambushShots;
                }

                // The write order differs from group to group and must match loadStats's read
                // order exactly. The record is 14 ints and 1 boolean, 57 bytes.
                dataOutputStream.writeInt(this.ambushHits);
                dataOutputStream.writeInt(this.ambushBestHits);
                dataOutputStream.writeInt(this.ambushBestShots);
                dataOutputStream.writeInt(this.ambushShots);
                if (this.quickplayHits > this.quickplayBestHits || this.quickplayHits == this.quickplayBestHits && this.quickplayShots < this.quickplayBestShots) {
                    this.quickplayBestHits = this.quickplayHits;
                    this.quickplayBestShots = this.quickplayShots;
                }

                dataOutputStream.writeInt(this.quickplayHits);
                dataOutputStream.writeInt(this.quickplayBestHits);
                dataOutputStream.writeInt(this.quickplayBestShots);
                dataOutputStream.writeInt(this.quickplayShots);
                // A better campaign result also stores how many rounds it reached.
                if (this.campaignHits > this.campaignBestHits || this.campaignHits == this.campaignBestHits && this.campaignShots < this.campaignBestShots) {
                    this.bestRounds = this.roundsDone;
                    this.campaignBestShots = this.campaignShots;
                    this.campaignBestHits = this.campaignHits;
                }

                dataOutputStream.writeInt(this.roundsDone);
                dataOutputStream.writeInt(this.campaignShots);
                dataOutputStream.writeInt(this.campaignHits);
                dataOutputStream.writeInt(this.bestRounds);
                dataOutputStream.writeInt(this.campaignBestShots);
                dataOutputStream.writeInt(this.campaignBestHits);
                dataOutputStream.writeBoolean(BattleGame.this.campaignActive);
                data = byteArrayOutputStream.toByteArray();
                dataOutputStream.close();
            } catch (IOException e) {
                // A failed serialisation writes nothing and leaves the old record in place.
                return;
            }

            try {
                // Creates the store if it is missing. On the first save setRecord(1) fails because
                // there is no record yet, and addRecord then adds it; in a new store that first
                // record gets id 1.
                recordStore = RecordStore.openRecordStore(statsStoreName, true);

                try {
                    recordStore.setRecord(1, data, 0, data.length);
                } catch (RecordStoreException e) {
                    recordStore.addRecord(data, 0, data.length);
                }
            } catch (RecordStoreException e) {
                ;
            } finally {
                try {
                    recordStore.closeRecordStore();
                    recordStore = null;
                } catch (Exception e) {
                    ;
                }

                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    ;
                }

            }

        }

        /**
         * Reads the fields in saveStats's order, including the outer campaignActive. A missing
         * store and unreadable data both surface as IllegalStateException, which initialize
         * ignores and state 25 answers by returning to the menu.
         */
        synchronized void loadStats() throws IllegalStateException {
            RecordStore recordStore = null;

            try {
                recordStore = RecordStore.openRecordStore(statsStoreName, false);

                try {
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(1));
                    DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                    this.ambushHits = dataInputStream.readInt();
                    this.ambushBestHits = dataInputStream.readInt();
                    this.ambushBestShots = dataInputStream.readInt();
                    this.ambushShots = dataInputStream.readInt();
                    this.quickplayHits = dataInputStream.readInt();
                    this.quickplayBestHits = dataInputStream.readInt();
                    this.quickplayBestShots = dataInputStream.readInt();
                    this.quickplayShots = dataInputStream.readInt();
                    this.roundsDone = dataInputStream.readInt();
                    this.campaignShots = dataInputStream.readInt();
                    this.campaignHits = dataInputStream.readInt();
                    this.bestRounds = dataInputStream.readInt();
                    this.campaignBestShots = dataInputStream.readInt();
                    this.campaignBestHits = dataInputStream.readInt();
                    BattleGame.this.campaignActive = dataInputStream.readBoolean();
                    dataInputStream.close();
                    byteArrayInputStream.close();
                } catch (IOException e) {
                    // A short or broken record is reported as a store error, so it reaches the
                    // same IllegalStateException as other store failures.
                    throw new RecordStoreException("Scores corrupt");
                }
            } catch (RecordStoreNotFoundException e) {
                throw new IllegalStateException("First run, nothing to read");
            } catch (RecordStoreException e) {
                throw new IllegalStateException("Something wierd happened" + e.getMessage());
            } finally {
                try {
                    recordStore.closeRecordStore();
                    recordStore = null;
                } catch (Exception e) {
                    ;
                }

            }

        }
    }
}
