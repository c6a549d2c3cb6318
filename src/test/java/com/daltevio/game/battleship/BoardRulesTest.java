/*
 * Checks Board, Ship and CpuPlayer on a 12-by-12 board through a RecordingGame that turns each
 * board event into a string, so one Vector.toString comparison asserts a whole event sequence in
 * order. setUp builds a fresh game in mode 2 and a board with an IdlePlayer, loads ships for 6,
 * and then empties the record so that only events caused by the test remain. The cell and place
 * helpers build coordinates and put a ship down, and place fails the test at once if the board
 * refuses the ship.
 */
package com.daltevio.game.battleship;

import java.util.Enumeration;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules of a Board, its Ships and the computer player, with a game that only records the
 * board's events.
 */
public class BoardRulesTest {

    /** Records each event as "type" or "type:ship", and the end of a game. */
    static class RecordingGame extends BattleGame {
        /**
         * Keeps events in arrival order; tests empty it between phases so each assertion sees only
         * the shots just fired.
         */
        final Vector events = new Vector();
        boolean cleared;

        public void onBoardEvent(Board board, byte type, Object obj) {
            // An event with an object records the type and the object's text, so type 3 with a
            // length-2 ship gives "3:destroyer", and one without an object records the bare
            // number.
            events.addElement(obj == null ? "" + type : type + ":" + obj);
        }

        public void clearBoards() {
            // Only sets a flag, which the first test reads to see that sinking the last ship ends
            // the game.
            cleared = true;
        }
    }

    private RecordingGame game;
    private Board board;

    @Before
    public void setUp() {
        game = new RecordingGame();
        // In mode 2 CpuPlayer fires, and the last test switches to mode 1 to see it hold fire.
        game.mode = 2;
        board = new Board(game, new IdlePlayer("local"));
        board.loadShips(6);
        // loadShips may itself report events, so they are dropped here.
        game.events.removeAllElements();
    }

    private static Cell cell(int col, int row) {
        return new Cell((byte) col, (byte) row);
    }

    private Ship place(int length, int col, int row, boolean horizontal) {
        Ship ship = new Ship((byte) length, board, cell(col, row));
        ship.setHorizontal(horizontal);
        assertTrue(board.placeShip(ship));
        return ship;
    }

    @Test
    public void shotsMissHitRepeatSinkAndEndTheFleet() {
        // Two length-2 ships: one across (0,0)-(1,0), one down (5,5)-(5,6).
        Ship destroyer = place(2, 0, 0, true);
        place(2, 5, 5, false);

        board.fire(cell(3, 3));
        board.fire(cell(0, 0));
        board.fire(cell(0, 0));
        board.fire(cell(1, 0));
        // The trace is: the miss at (3,3) gives 2, the hit at (0,0) gives 3, firing there again
        // gives 6, and the hit at (1,0) gives 3 and then 1 as the destroyer sinks.
        assertEquals("[2, 3:destroyer, 6, 3:destroyer, 1:destroyer]", game.events.toString());
        // A sunk ship leaves placedShips, so one of the two is left.
        assertEquals(1, board.placedShips.size());
        assertFalse(game.cleared);
        // shots maps each fired cell to FALSE for a miss and TRUE for a hit.
        assertEquals(Boolean.FALSE, board.shots.get(cell(3, 3)));
        assertEquals(Boolean.TRUE, board.shots.get(cell(1, 0)));
        assertFalse(destroyer.isAfloat());

        game.events.removeAllElements();
        board.fire(cell(5, 5));
        board.fire(cell(5, 6));
        // Sinking the last ship adds event 4 after the sinking event and clears the boards.
        assertEquals("[3:destroyer, 3:destroyer, 1:destroyer, 4]", game.events.toString());
        assertTrue(board.placedShips.isEmpty());
        assertTrue(game.cleared);
    }

    @Test
    public void shipsStayOnTheBoardAndDoNotOverlap() {
        // Turning at the far edge moves the ship back onto the board.
        Ship battleship = new Ship((byte) 4, board, cell(10, 11));
        // Across from (10,11) a length-4 ship would reach column 13, so it is shifted back to
        // columns 8 to 11; turned down it would reach row 14 and is shifted to rows 8 to 11.
        battleship.setHorizontal(true);
        assertEquals(cell(8, 11), battleship.cells.firstElement());
        assertEquals(cell(11, 11), battleship.cells.lastElement());
        battleship.setHorizontal(false);
        assertEquals(cell(8, 8), battleship.cells.firstElement());
        assertEquals(cell(8, 11), battleship.cells.lastElement());

        // A move off the board is refused, forced or not, and leaves every cell where it was.
        assertFalse(battleship.moveIfClear((byte) 2, true));
        assertFalse(battleship.moveIfClear((byte) 2, false));
        assertEquals(cell(8, 8), battleship.cells.firstElement());
        assertEquals(cell(8, 11), battleship.cells.lastElement());
        // Direction 4 shifts every cell one column right, so (8,8) becomes (9,8).
        assertTrue(battleship.moveIfClear((byte) 4, true));
        assertEquals(cell(9, 8), battleship.cells.firstElement());

        // A submarine covers three cells.
        Ship submarine = place(1, 0, 0, true);
        // A length of 1 gives three cells, so the submarine covers (0,0) to (2,0) and the upright
        // ship at (2,0) overlaps it.
        assertEquals(3, submarine.cells.size());
        Ship crossing = new Ship((byte) 3, board, cell(2, 0));
        crossing.setHorizontal(false);
        assertFalse(board.placeShip(crossing));
        // After one column's shift to the right the ship no longer overlaps, and placing the same
        // ship a second time is refused.
        crossing.moveIfClear((byte) 4, true);
        assertTrue(board.placeShip(crossing));
        assertFalse(board.placeShip(crossing));
    }

    @Test
    public void placeShipsLaysOutTheFleetOfTheLevel() {
        board.placeShips(1);
        // Laying out level 1 reports a single event 5 and leaves five ships.
        assertEquals("[5]", game.events.toString());
        assertEquals(5, board.placedShips.size());
        Vector seen = new Vector();
        for (Enumeration ships = board.placedShips.elements(); ships.hasMoreElements(); ) {
            Ship ship = (Ship) ships.nextElement();
            assertTrue(ship.length >= 1 && ship.length <= 4);
            for (Enumeration cells = ship.cells.elements(); cells.hasMoreElements(); ) {
                Cell c = (Cell) cells.nextElement();
                assertTrue(c + " on the board", c.col >= 0 && c.col < 12 && c.row >= 0 && c.row < 12);
                // Relies on Cell equality by value, so any two ships that share a coordinate fail
                // here.
                assertFalse("overlap", seen.contains(c));
                seen.addElement(c);
            }
        }
    }

    @Test
    public void computerSearchesAroundItsLastHit() {
        CpuPlayer cpu = new CpuPlayer();
        cpu.takeTurn(board);
        Cell hit = board.lastShot;
        // From here the turns that follow fire around the cell of this first shot.
        cpu.handleCommand((byte) 0);

        // Up, down, left and right of the hit; a step off the board fires at the hit again.
        int[][] steps = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
        for (int i = 0; i < steps.length; i++) {
            game.events.removeAllElements();
            cpu.takeTurn(board);
            Cell expected = cell(hit.col + steps[i][0], hit.row + steps[i][1]);
            if (expected.col < 0 || expected.col > 11 || expected.row < 0 || expected.row > 11) {
                // Event 6 is the one the first test records for a repeated shot, so an off-board
                // step shows as a second shot at the hit.
                assertEquals("[6]", game.events.toString());
            } else {
                assertEquals(expected, board.lastShot);
            }
        }

        // In Ambush Attack the computer does not shoot.
        game.mode = 1;
        game.events.removeAllElements();
        Cell last = board.lastShot;
        cpu.takeTurn(board);
        assertEquals("[7]", game.events.toString());
        // The same Cell object remains, so no shot was taken and event 7 is the only record.
        assertSame(last, board.lastShot);
    }
}
