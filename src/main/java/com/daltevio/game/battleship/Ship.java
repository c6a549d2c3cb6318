package com.daltevio.game.battleship;

import java.util.Enumeration;
import java.util.Vector;

public class Ship

{
	final Board board;
	final Vector cells;
	final byte length;
	//if true then cells progress to the right of the origin
	boolean horizontal;
	boolean ready;

	/**
	 * Length must be 1 to 5. The ship starts horizontal, and its cells are fresh copies laid out
	 * from the nose, so the passed Cell is not kept.
	 */
	public Ship(byte length, Board board, Cell nose) throws IllegalArgumentException {
		if (length < 1 || length > 5) {
			throw new IllegalArgumentException("Illegal ship type");
		}
		horizontal = true;
		this.board = board;
		this.length = length;

		this.cells = new Vector(length);
		cells.addElement(nose);
		placeAt(nose);
		ready = true;
	}

	/**
	 * Only the array's size is used by placeAt; length 1 yields three entries, so that ship covers
	 * three cells. Other lengths give null.
	 */
	static byte[] indicesForLength(byte length) {
		byte[] indices = null;
		switch (length) {
			case 5 :
				indices = new byte[]{12, 13, 14, 15, 16};
				break;
			case 4:
				indices = new byte[]{8, 9, 10, 11};
				break;
			case 3:
				indices = new byte[]{5, 6, 7};
				break;
			case 2:
				indices = new byte[]{0, 1};
				break;
			case 1:
				indices = new byte[]{2, 3, 4};
				break;
		}
		return indices;
	}


	public void setHorizontal(boolean horizontal) {
		//lay the cells out again from the first one
		Cell base = (Cell) cells.firstElement();
	    this.horizontal = horizontal;
	    placeAt(base);
	    // edge is the Cell held in the list and moveCells changes it in place, so the loops see
	    // each shift. A horizontal four-cell ship starting at column 10 ends at 13 and is moved
	    // back twice, to 8 through 11.
	    Cell edge = (Cell) cells.lastElement();
        if (edge.col >= Board.FAR_CORNER.col) {
            while (edge.col >= Board.FAR_CORNER.col) {
                //move it back just enough
                moveCells((byte)3, (byte)1);
            }
            return;
        }
        while (edge.row >= Board.FAR_CORNER.row) {
            //move it up just enough
            moveCells((byte)1, (byte)1);
        }
	}

	public void placeAt(Cell cell) {
		cells.removeAllElements();
		for (int i = 0; i < indicesForLength(length).length; i++) {
		    if (horizontal) {
			    cells.addElement(new Cell((byte)(cell.col + i), cell.row));
			} else {
			    cells.addElement(new Cell(cell.col, (byte)(cell.row + i)));
			}
		}
	}


	public final boolean occupies(Cell cell) {
		if (cells.contains(cell)) {
			return true;
		}
		return false;
	}

	boolean moveIfClear(byte direction, boolean force) {
		//step along an imaginary path of the ship to verify clear movement
		for (Enumeration parts = cells.elements(); parts.hasMoreElements(); ) {
			// This first pass only checks, forced or not, so no cell moves unless all can.
			boolean clearToMove = ((Cell)parts.nextElement()).step(direction, false,
			    Board.ORIGIN, Board.FAR_CORNER);
			//not possible!
			if (!clearToMove) {
			    return false;
			}
		}
		//move every cell one step in the direction
		for (Enumeration parts = cells.elements(); parts.hasMoreElements(); ) {
			((Cell)parts.nextElement()).step(direction, true,
			    Board.ORIGIN, Board.FAR_CORNER);
		}
		return true;
	}

	boolean moveCells(byte direction, byte magnitude) {
		// Shifts every cell with no bounds check.
		if (magnitude == 0 && direction == 0) return false;
		for (int i = 0; i < cells.size(); i++) {
		    ((Cell)cells.elementAt(i)).shift(direction, magnitude);
		}
		return true;
	}
    /**
     * @return false if all of the cells have been sunk
     */
    boolean isAfloat() {
        for (Enumeration parts = cells.elements(); parts.hasMoreElements(); ) {
            Cell cell = (Cell)parts.nextElement();
            if (!board.shots.containsKey(cell)) {
                //there is still an undamaged part of the ship, not sunk yet
                return true;
            }
        }
        //all cells were accounted for
        return false;
    }
	public String toString() {
		StringBuffer s = new StringBuffer();
		switch (length) {
			case 1 :
				{
					s.append("submarine");
					break;
				}
			case 2 :
				{
					s.append("destroyer");
					break;
				}
			case 3 :
				{
					s.append("cruiser");
					break;
				}
			case 4 :
				{
					s.append("battleship");
					break;
				}
			case 5 :
				{
					s.append("carrier");
					break;
				}
		}
		return s.toString();
	}
}
