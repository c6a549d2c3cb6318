/*
 * Plays the battleship MIDlet through its canvas's keys in one headless run, with the tests sorted
 * by name and z_ quitting last. Each test starts from where the last one left, usually the main
 * menu. waitFor checks every condition while holding the canvas's monitor and, on timeout, reports
 * where the game stands. key presses only after game.frameDrawn is set. The menu helpers read
 * game.model's items, selection and currentMenu number. Statistics and options carry over between
 * tests: i_ reads the ambush stats left by e_, and k_ turns manual placement back to auto.
 */
package com.daltevio.game.battleship;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.daltevio.Phone;
import com.nokia.mid.sound.Sound;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The battleship MIDlet's jobs, used with the phone's keys as a player would, in one run of the
 * MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleJobsTest {

    private static BattleMIDlet midlet;
    private static BattleGame game;
    private static BoardCanvas canvas;

    @BeforeClass
    public static void startPhone() {
        Phone.start("com.daltevio.game.battleship.BattleMIDlet");
        // All three are read once after start and kept for every test.
        midlet = BattleMIDlet.instance;
        game = midlet.game;
        canvas = midlet.canvas;
    }

    /**
     * Phone.waitFor, reading the game only between its ticks and keys (holding the canvas, as
     * they do), and telling on failure where the game stands.
     */
    private static void waitFor(String what, long millis, BooleanSupplier condition) {
        try {
            Phone.waitFor(what, millis, () -> {
                // Holding the canvas's monitor keeps the game's ticks and keys from changing what
                // the condition reads partway through.
                synchronized (canvas) {
                    return condition.getAsBoolean();
                }
            });
        } catch (AssertionError e) {
            // The failure is thrown again with the game's state and menu added, read under the
            // same lock, and the original error kept as its cause.
            synchronized (canvas) {
                throw new AssertionError(e.getMessage() + "; state " + game.state + " mode "
                        + game.mode + " sub " + game.subMode + " turn " + (game.activeBoard == null
                                ? null : game.activeBoard.owner.getClass().getSimpleName())
                        + " paused " + BattleGame.paused + ", menu " + game.model.currentMenu
                        + " ready " + game.model.ready + " shown " + game.model.showMenu + ": "
                        + menuText() + " said " + said(), e);
            }
        }
    }

    /** Presses and releases a key once the canvas takes keys (not while it paints). */
    private static void key(final int code) {
        waitFor("the key " + code + " to be taken", 3000, () -> {
            // The press happens inside the locked condition, so it lands between ticks and only
            // once a frame has been drawn. The release comes after the wait, and the 120 ms pause
            // lets the game act on the key.
            if (!game.frameDrawn) {
                return false;
            }
            canvas.keyPressed(code);
            return true;
        });
        canvas.keyReleased(code);
        Phone.pause(120);
    }

    private static void menu(final int number) {
        // A menu counts as shown only once the model is ready and has items, not merely once
        // currentMenu is set.
        waitFor("menu " + number, 5000, () -> game.state == 1 && game.model.ready
                && game.model.currentMenu == number && game.model.getItemCount() > 0);
    }

    private static String menuText() {
        // Each item is followed by '|', so an empty item shows as "||", as in the pause menu's
        // "Paused|Resume||End game|".
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < game.model.getItemCount(); i++) {
            all.append(game.model.getItem(i)).append('|');
        }
        return all.toString();
    }

    private static String selected() {
        return (String) game.model.getItem(game.model.findSelectable());
    }

    /** Moves to the item with 2 and 8 and selects it with 5. */
    private static void choose(String item) {
        waitFor("the menu", 5000, () -> game.state == 1 && game.model.ready);
        // A hidden menu shows "Press any key"; KEY_NUM0 brings the menu back without choosing
        // anything.
        if (!game.model.showMenu) {
            key(Canvas.KEY_NUM0);
        }
        int target = -1;
        for (int i = 0; i < game.model.getItemCount(); i++) {
            // Keeps the last row whose text matches, or -1 if none does.
            target = item.equals(game.model.getItem(i)) ? i : target;
        }
        // KEY_NUM8 moves to a higher row and KEY_NUM2 to a lower one. After 12 steps, or once on
        // the target, the assertion checks that the selection reached the item.
        for (int i = 0; i < 12 && game.model.findSelectable() != target; i++) {
            key(game.model.findSelectable() < target ? Canvas.KEY_NUM8 : Canvas.KEY_NUM2);
        }
        assertEquals(item, selected());
        key(Canvas.KEY_NUM5);
    }

    private static String said() {
        Vector lines = game.messages;
        StringBuffer all = new StringBuffer();
        // A null message Vector gives an empty string.
        for (int i = 0; lines != null && i < lines.size(); i++) {
            all.append(lines.elementAt(i));
        }
        return all.toString();
    }

    private static void waitState(String what, int state, long millis) {
        waitFor(what, millis, () -> game.state == state);
    }

    /** Waits for the state and for the message that it shows. */
    private static void waitSaid(int state, String message, long millis) {
        waitFor(message, millis, () -> game.state == state && said().startsWith(message));
    }

    private static void myTurn() {
        // State 6 with an IdlePlayer owning the active board is the player's turn. 15 s covers the
        // computer's moves before it.
        waitFor("the player's turn", 15000,
                () -> game.state == 6 && game.activeBoard != null
                        && game.activeBoard.owner instanceof IdlePlayer);
    }

    /** Aims at the cell with 2, 4, 6 and 8 and fires with 5. */
    private static void fireAt(Cell target) {
        myTurn();
        // In sub-mode 1 the game waits at "Press FIRE", and KEY_NUM5 brings up the aiming cursor
        // of sub-mode 2.
        if (game.subMode == 1) {
            key(Canvas.KEY_NUM5);
        }
        waitFor("the cursor", 3000, () -> game.subMode == 2 && game.cursor != null);
        for (int i = 0; i < 30 && !target.equals(game.cursor); i++) {
            Cell at = game.cursor;
            // Columns are matched first, then rows: 6 and 4 raise and lower col, 8 and 2 raise and
            // lower row. From (2,5) to (4,3) the keys are 6, 6, 2, 2.
            key(at.col < target.col ? Canvas.KEY_NUM6 : at.col > target.col ? Canvas.KEY_NUM4
                    : at.row < target.row ? Canvas.KEY_NUM8 : Canvas.KEY_NUM2);
        }
        assertEquals(target, game.cursor);
        key(Canvas.KEY_NUM5);
    }

    /** Any key ends a result message's wait. */
    private static void skipMessage() {
        // States 12 to 16 are the result messages waited on here, such as HIT (12), MISS (13) and
        // Ship Ahoy (16). Other states take no key.
        if (game.state >= 12 && game.state <= 16) {
            key(Canvas.KEY_NUM0);
        }
    }

    private static Vector shipCells(Board board) {
        Vector cells = new Vector();
        for (Enumeration ships = board.placedShips.elements(); ships.hasMoreElements(); ) {
            Ship ship = (Ship) ships.nextElement();
            for (Enumeration parts = ship.cells.elements(); parts.hasMoreElements(); ) {
                Cell c = (Cell) parts.nextElement();
                // New Cells with the same column and row make a list the test can cut down without
                // touching the board's ships.
                cells.addElement(new Cell(c.col, c.row));
            }
        }
        return cells;
    }

    /** Shoots every cell of the enemy fleet not yet hit. */
    private static void sinkTheFleet() {
        myTurn();
        Board enemy = game.getInactiveBoard();
        Vector cells = shipCells(enemy);
        // Runs backwards so that removing a cell does not skip the next one.
        for (int i = cells.size() - 1; i >= 0; i--) {
            if (enemy.shots.containsKey(cells.elementAt(i))) {
                cells.removeElementAt(i);
            }
        }
        for (int i = 0; i < cells.size(); i++) {
            fireAt((Cell) cells.elementAt(i));
            // Every shot but the last is followed by its result and a skipped message. The last
            // result is left for the caller, which waits for the win.
            if (i < cells.size() - 1) {
                // In mode 1 (ambush, see e_) a shot leaves the state at 6, so the mode itself ends
                // the wait.
                waitFor("the result", 3000, () -> game.state != 6 || game.mode == 1);
                skipMessage();
            }
        }
    }

    private static void toMainMenu() {
        // The 10 s limit covers logos, game-over screens and menu building.
        waitFor("the main menu", 10000, () -> game.state == 1 && game.model.currentMenu == 1);
        menu(1);
    }

    private static void startGame(String mode) {
        toMainMenu();
        choose("New Game");
        menu(3);
        choose(mode);
    }

    private static void endGame() {
        // The wait ends at a result message or at "Press FIRE" (sub-mode 1). Then KEY_STAR opens
        // the pause menu (9), whose End game leads to the main menu.
        waitFor("the result", 3000, () -> game.state != 6 || game.subMode == 1);
        skipMessage();
        myTurn();
        key(Canvas.KEY_STAR);
        menu(9);
        choose("End game");
        toMainMenu();
    }

    /** The lines the Sound stand-in prints while the action runs. */
    private static String sounds(Runnable action) {
        StringBuffer sounds = new StringBuffer();
        // Keeps only the "Sound: " lines printed while the action runs and for 200 ms after it.
        String[] lines = Phone.printed(action, 200).split("\n");
        for (int i = 0; i < lines.length; i++) {
            sounds.append(lines[i].startsWith("Sound: ") ? lines[i] + "\n" : "");
        }
        return sounds.toString();
    }

    /** Gives the game's Sound a tone of 20 s and plays it, as an effect still playing. */
    private static Sound playing() throws Exception {
        // A 440 Hz, 20000 ms tone in the game's private sound field, with the game as its listener
        // and playing once. h_ and j_ check that pausing and turning sound off stop it.
        Field field = BattleGame.class.getDeclaredField("sound");
        field.setAccessible(true);
        Sound tone = new Sound(440, 20000);
        tone.setSoundListener(game);
        field.set(game, tone);
        tone.play(1);
        return tone;
    }

    /** A Graphics that records the texts drawn on it. */
    private static Graphics recorder(final StringBuffer texts) {
        // Only these methods are overridden. drawString records each text followed by '|', and
        // everything else draws nothing.
        return new Graphics() {
            public void setClip(int x, int y, int width, int height) { }
            public void setColor(int rgb) { }
            public void setFont(Font font) { }
            public void fillRect(int x, int y, int width, int height) { }
            public void drawRect(int x, int y, int width, int height) { }
            public void drawImage(Image image, int x, int y, int anchor) { }
            public void drawString(String text, int x, int y, int anchor) {
                texts.append(text).append('|');
            }
        };
    }

    /** The texts that the canvas draws in one frame. */
    private static String drawn() {
        StringBuffer texts = new StringBuffer();
        // The frame is painted on the test's own thread, outside the game's loop.
        canvas.paint(recorder(texts));
        return texts.toString();
    }

    /** A cell of the row that no ship covers. */
    private static Cell missIn(Vector shipCells, int row) {
        Cell miss = new Cell((byte) 0, (byte) row);
        // Walks the row from column 0 until a cell holds no ship, so the row needs at least one
        // free cell.
        for (byte col = 1; shipCells.contains(miss); col++) {
            miss = new Cell(col, (byte) row);
        }
        return miss;
    }

    @Test
    public void a_startShowsFourLogosThenTheMainMenu() {
        assertEquals(0, game.state);
        // Two KEY_NUM1 presses step from the second logo to the fourth, and a third leaves the
        // logos for the main menu.
        waitFor("the second logo", 3000, () -> game.logoIndex == 1);
        key(Canvas.KEY_NUM1);
        key(Canvas.KEY_NUM1);
        assertEquals(3, game.logoIndex);
        key(Canvas.KEY_NUM1);
        toMainMenu();
        assertEquals("Main Menu|New Game|Res. Campaign|Statistics|Options|Help|Quit|", menuText());
    }

    @Test
    public void b_menusPassOverHeadingsAndGreyedItemsAndWaitForAKey() {
        toMainMenu();
        assertEquals("New Game", selected());
        // From New Game, KEY_NUM8 passes the greyed Res. Campaign to Statistics. KEY_NUM2 at the
        // first selectable row stays there, since the heading cannot be selected.
        key(Canvas.KEY_NUM8);
        assertEquals("Statistics", selected());
        key(Canvas.KEY_NUM2);
        assertEquals("New Game", selected());
        key(Canvas.KEY_NUM2);
        assertEquals("New Game", selected());

        // After a while without keys the menu gives way to "Press any key".
        game.model.lastInputTime = BattleGame.frameCount - 300;
        waitFor("the menu to hide", 5000, () -> !game.model.showMenu);
        key(Canvas.KEY_NUM5);
        assertTrue(game.model.showMenu);
        assertEquals(1, game.model.currentMenu);
        assertEquals("New Game", selected());

        // A menu frame drawn at once after a key, while the next menu is still being built, throws
        // nothing. The thread that builds it may win the race, so this is done three times.
        for (int tries = 0; tries < 3; tries++) {
            // The press and eight menu paints all happen inside one locked step, before the next
            // menu is ready. Then menu 3 is left with Back.
            waitFor("the key 5 to be taken", 3000, () -> {
                if (!game.frameDrawn) {
                    return false;
                }
                canvas.keyPressed(Canvas.KEY_NUM5);
                for (int i = 0; i < 8; i++) {
                    game.model.paint(recorder(new StringBuffer()), canvas, game);
                }
                return true;
            });
            canvas.keyReleased(Canvas.KEY_NUM5);
            menu(3);
            choose("Back");
            menu(1);
        }
    }

    @Test
    public void c_quickplayIsWonBySinkingTheEnemyFleet() {
        startGame("Quickplay");
        myTurn();
        // Mode 2 is Quickplay, played against a CpuPlayer board.
        assertEquals(2, game.mode);
        Board enemy = game.getInactiveBoard();
        Board mine = game.activeBoard;
        assertEquals(enemy.owner.getClass(), CpuPlayer.class);
        Vector cells = shipCells(enemy);

        Cell miss = missIn(cells, 6);
        fireAt(miss);
        // A miss shows MISS in state 13, and the computer then fires its one shot at the player's
        // board.
        waitSaid(13, "MISS ", 3000);
        waitFor("the computer's shot", 5000, () -> mine.shots.size() == 1);

        // A second shot at the same cell is refused: the state stays 6 and the enemy board still
        // holds one shot.
        fireAt(miss);
        Phone.pause(300);
        assertEquals(6, game.state);
        assertEquals(1, enemy.shots.size());

        Cell first = (Cell) cells.elementAt(0);
        fireAt(first);
        waitSaid(12, "HIT ", 3000);
        skipMessage();

        sinkTheFleet();
        waitSaid(7, "You destroyed the fleet ", 5000);
        // Sinking the fleet shows state 7 and then Game Over in state 21.
        waitSaid(21, "Game Over ", 5000);
        toMainMenu();
    }

    @Test
    public void d_theComputerSinksTheFleetOfAPlayerWhoWaits() {
        startGame("Quickplay");
        myTurn();
        Board mine = game.activeBoard;
        Vector cells = shipCells(mine);
        // Fire the computer's shots for it, while the player waits at "Press FIRE".
        boolean lost = false;
        // The loop stops once state 8 (fleet sunk) is reached. lost records that a "You lost a "
        // message appeared at least once on the way.
        for (int i = 0; i < cells.size() && game.state != 8; i++) {
            // Between the game's ticks, as a key comes; no shot after the computer's has won.
            synchronized (canvas) {
                game.getInactiveBoard().owner.takeTurn(mine);
                if (game.state != 8) {
                    mine.fire((Cell) cells.elementAt(i));
                }
            }
            if (said().startsWith("You lost a ")) {
                lost = true;
                skipMessage();
            }
        }
        assertTrue(lost);
        waitSaid(8, "Your fleet has been sunk ", 5000);
        toMainMenu();
    }

    @Test
    public void e_ambushCountsShotsAndHitsUntilTheTimeIsUp() {
        startGame("Ambush Attack");
        // Ambush opens with the best score (24), then the sighting (22) while the CpuPlayer holds
        // the active board, then the player's turn in mode 1.
        waitSaid(24, "Best score : ", 5000);
        waitSaid(22, "Enemy sighted ", 3000);
        assertTrue(game.activeBoard.owner instanceof CpuPlayer);
        myTurn();
        assertEquals(1, game.mode);
        long time = game.timeRemaining;
        Phone.pause(300);
        assertEquals("the clock waits for the first shot", time, game.timeRemaining);

        Vector cells = shipCells(game.getInactiveBoard());
        Cell miss = missIn(cells, 3);
        fireAt(miss);
        fireAt((Cell) cells.elementAt(0));
        // One miss and one hit make two shots and one hit; the clock runs and no message state
        // follows.
        waitFor("two shots", 3000, () -> game.stats.ambushShots == 2);
        assertEquals(1, game.stats.ambushHits);
        assertTrue(game.timeRemaining < time);
        assertEquals(6, game.state);

        // Cutting the clock to 100 ends the round, and the Game Over frame draws the hit count.
        game.timeRemaining = 100;
        waitFor("Game Over with Hits 1", 3000, () -> game.state == 21 && drawn().contains("|Hits 1|"));
        toMainMenu();
    }

    @Test
    public void f_theCampaignGoesFromMissionToMissionAndResumes() {
        startGame("Campaign");
        // The campaign runs as intro (10), map (17), taunt (16), then the battle, with KEY_NUM5
        // moving on at each step.
        waitSaid(10, "Hostile waters ahead!", 3000);
        assertEquals(0, game.levelIndex);
        key(Canvas.KEY_NUM5);
        waitState("the map", 17, 8000);
        key(Canvas.KEY_NUM5);
        waitSaid(16, "Ship Ahoy!", 8000);
        key(Canvas.KEY_NUM5);

        sinkTheFleet();
        waitState("the next mission", 17, 8000);
        // Winning the first mission moves on to level 1 with one round done, and the campaign
        // stays active.
        assertEquals(1, game.levelIndex);
        assertEquals(1, game.stats.roundsDone);
        assertTrue(game.campaignActive);
        key(Canvas.KEY_NUM5);
        waitState("the taunt", 16, 8000);
        key(Canvas.KEY_NUM5);
        myTurn();
        endGame();
        // Once a campaign has been left, row 2 is Res. Campaign with item type 1, and choosing it
        // reopens the map at level 1.
        assertEquals("Res. Campaign", game.model.getItem(2));
        assertEquals(1, game.model.getItemType(2));
        choose("Res. Campaign");
        waitState("the map", 17, 8000);
        assertEquals(1, game.levelIndex);
        key(Canvas.KEY_NUM5);
        waitState("the taunt", 16, 8000);
        key(Canvas.KEY_NUM5);

        // Straight on to the last mission.
        myTurn();
        // Setting the level to taunts.length - 2 makes this battle the last mission, so winning it
        // completes the campaign (11) and ends it.
        game.levelIndex = BattleshipText.taunts.length - 2;
        sinkTheFleet();
        waitSaid(11, "Campaign complete ", 8000);
        assertFalse(game.campaignActive);
        waitState("Game Over", 21, 8000);
        toMainMenu();
    }

    @Test
    public void g_theHostHidingTheCanvasSavesTheStatsAndPauses() {
        // Hidden at the main menu and shown again, the main menu is back and works.
        toMainMenu();
        // Hiding the canvas at the main menu still builds the pause menu (9). Showing the canvas
        // again must bring back a working main menu.
        Display.getDisplay(midlet).setCurrent(new Form("Call"));
        // A call lasts: the pause menu is built before the canvas comes back.
        menu(9);
        Display.getDisplay(midlet).setCurrent(canvas);
        waitFor("the canvas", 3000, () -> canvas.isShown());
        menu(1);
        assertTrue(menuText(), menuText().startsWith("Main Menu|New Game|"));
        choose("New Game");
        menu(3);
        choose("Back");

        startGame("Quickplay");
        myTurn();
        game.stats.quickplayShots = 41;
        Display.getDisplay(midlet).setCurrent(new Form("Call"));
        menu(9);
        // A new BattleGame with its own StatsTracker reads back 41, so hiding the canvas wrote the
        // stats out.
        BattleGame other = new BattleGame();
        other.stats = other.new StatsTracker();
        other.stats.loadStats();
        assertEquals(41, other.stats.quickplayShots);

        Display.getDisplay(midlet).setCurrent(canvas);
        waitFor("the canvas", 3000, () -> canvas.isShown());
        // KEY_NUM0 shows the hidden pause menu, whose Resume returns to the same game.
        key(Canvas.KEY_NUM0);
        menu(9);
        choose("Resume");
        myTurn();
        endGame();
    }

    @Test
    public void h_thePauseMenuResumesOrEndsTheGameAndStopsTheSound() throws Exception {
        startGame("Quickplay");
        myTurn();
        Board enemy = game.getInactiveBoard();
        Sound tone = playing();
        // KEY_STAR pauses: the playing tone stops, BattleGame.paused is set, and Resume keeps the
        // same enemy board.
        key(Canvas.KEY_STAR);
        menu(9);
        assertEquals(Sound.SOUND_STOPPED, tone.getState());
        assertTrue(BattleGame.paused);
        assertEquals("Paused|Resume||End game|", menuText());
        choose("Resume");
        myTurn();
        assertSame(enemy, game.getInactiveBoard());
        assertFalse(BattleGame.paused);
        endGame();
    }

    @Test
    public void i_statisticsShowTheLastAndTheBestGames() {
        toMainMenu();
        choose("Statistics");
        menu(10);
        choose("Ambush Attack");
        menu(11);
        String ambush = menuText();
        // These figures are the ones left by e_: one miss and one hit.
        assertTrue(ambush, ambush.contains("Shots fired : 2 |Hits : 1 |Misses : 1 |"));
        choose("Back");
        menu(10);
        choose("Campaign");
        menu(13);
        // The missions count shows stats.roundsDone, which f_ raised.
        assertTrue(menuText(), menuText().contains("Missions : " + game.stats.roundsDone + " "));
        choose("Back");
        menu(10);
        choose("Back");
        toMainMenu();
    }

    @Test
    public void j_optionsToggleAndAreKept() throws Exception {
        toMainMenu();
        choose("Options");
        menu(2);
        assertEquals("Options|Sound : on|Show grid : on|Placement : auto||Back|", menuText());
        Sound tone = playing();
        choose("Sound : on");
        menu(2);
        waitFor("the new text", 3000, () -> "Sound : off".equals(game.model.getItem(1)));
        assertEquals(Sound.SOUND_STOPPED, tone.getState());
        choose("Show grid : on");
        waitFor("the new text", 3000, () -> "Show grid : off".equals(game.model.getItem(2)));
        assertEquals(0, game.model.settings[0]);
        // settings[0] and settings[3] both read 0, and a new BattleMenu reads settings[3] as 0
        // too, so the change is kept beyond this model.
        assertEquals(0, game.model.settings[3]);
        assertEquals(0, new BattleMenu(game).settings[3]);

        choose("Back");
        startGame("Quickplay");
        myTurn();
        String sounds = sounds(() -> fireAt(new Cell((byte) 6, (byte) 6)));
        // With sound off, a shot prints no Sound lines; with it back on, the shot's sound is
        // printed.
        assertEquals("", sounds);
        endGame();

        choose("Options");
        menu(2);
        choose("Sound : off");
        waitFor("the new text", 3000, () -> "Sound : on".equals(game.model.getItem(1)));
        choose("Show grid : off");
        waitFor("the new text", 3000, () -> "Show grid : on".equals(game.model.getItem(2)));
        choose("Back");
        startGame("Quickplay");
        myTurn();
        sounds = sounds(() -> fireAt(new Cell((byte) 6, (byte) 6)));
        assertTrue(sounds, sounds.startsWith("Sound: data of format 1"));
        endGame();
    }

    @Test
    public void k_heldShipsArePlacedByHand() {
        toMainMenu();
        choose("Options");
        menu(2);
        // Manual placement makes a new game stop in state 9 with a held ship.
        choose("Placement : auto");
        waitFor("the new text", 3000, () -> "Placement : man".equals(game.model.getItem(3)));
        choose("Back");
        startGame("Quickplay");
        waitState("placement", 9, 5000);
        waitFor("a held ship", 3000, () -> game.heldShip != null);

        Ship held = game.heldShip;
        boolean horizontal = held.horizontal;
        // KEY_POUND flips the held ship's direction, and KEY_NUM4 or KEY_NUM6 moves it off its
        // first cell.
        key(Canvas.KEY_POUND);
        assertEquals(!horizontal, held.horizontal);
        Cell nose = new Cell(((Cell) held.cells.firstElement()).col, ((Cell) held.cells.firstElement()).row);
        key(nose.col > 0 ? Canvas.KEY_NUM4 : Canvas.KEY_NUM6);
        assertFalse(nose.equals(held.cells.firstElement()));

        Board mine = game.activeBoard;
        // KEY_NUM5 places the ship unless it overlaps one already placed. A refused ship moves on
        // with KEY_NUM8 while its last cell's row is under 11, otherwise with KEY_NUM6. Up to 200
        // tries are made until placement ends.
        for (int tries = 0; tries < 200 && game.state == 9; tries++) {
            Ship ship = game.heldShip;
            if (ship == null) {
                Phone.pause(50);
                continue;
            }
            key(Canvas.KEY_NUM5);
            if (game.heldShip == ship) {
                // It overlaps a placed ship: move it on.
                assertFalse(mine.placedShips.contains(ship));
                key(((Cell) ship.cells.lastElement()).row < 11 ? Canvas.KEY_NUM8 : Canvas.KEY_NUM6);
            } else {
                assertTrue(mine.placedShips.contains(ship));
            }
        }
        myTurn();
        assertTrue(mine.placedShips.size() >= 2);
        endGame();
        // Placement is turned back to auto for the tests that follow.
        choose("Options");
        menu(2);
        choose("Placement : man");
        waitFor("the new text", 3000, () -> "Placement : auto".equals(game.model.getItem(3)));
        choose("Back");
    }

    @Test
    public void l_helpShowsItsTextsAndTheVersion() {
        toMainMenu();
        choose("Help");
        menu(4);
        String[] pages = {"Instructions", "Game Mode", "Controls", "Credits"};
        // The Help pages open menus 5 to 8, each starting with its own text. Credits also ends
        // with the version and Back.
        int[] numbers = {5, 6, 7, 8};
        String[] starts = {"How To Play:", "Ambush Attack:", "Cursor up", "BATTLESHIP"};
        for (int i = 0; i < pages.length; i++) {
            choose(pages[i]);
            menu(numbers[i]);
            assertTrue(menuText(), menuText().startsWith(starts[i]));
            if (i == 3) {
                assertTrue(menuText(), menuText().endsWith("|Version : 1.0.0||Back|"));
            }
            choose("Back");
            menu(4);
        }
        choose("Back");
        toMainMenu();
    }

    @Test
    public void z_quitEndsTheMidlet() {
        toMainMenu();
        // Quit ends the MIDlet: its context turns null and BattleMIDlet.instance is cleared.
        choose("Quit");
        waitFor("the MIDlet to end", 3000, () -> MIDletBridge.getMIDletContext(midlet) == null);
        assertNull(BattleMIDlet.instance);
    }
}
