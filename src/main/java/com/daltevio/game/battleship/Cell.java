/*
 * A mutable board coordinate that Board uses as a Hashtable key and that Ship moves by stepping or
 * shifting.
 */
package com.daltevio.game.battleship;

public class Cell {
	public byte col;
	public byte row;

	public Cell(byte col, byte row) {
		this.col = col;
		this.row = row;

	}

	public boolean equals(Object other) {
		if (!(other instanceof Cell)) {
			return false;
		}
		Cell cell = (Cell) other;
		if (this.col == cell.col &&
			this.row == cell.row) {
			return true;
		}
		return false;
	}

    // directions: 1 up, 2 down, 3 left, 4 right
    public void shift(byte direction, byte magnitude) {
		switch (direction) {
			case 1 :
			    row -= magnitude;
				break;
			case 2 :
			    row += magnitude;
				break;
			case 3 :
			    col -= magnitude;
				break;
			case 4:
			    col += magnitude;
				break;
		}
    }
	public boolean step(byte direction, boolean force, Cell minimum, Cell maximum) {
		boolean clear = false;
		switch (direction) {
			case 1 :  {
			    clear = (row-1 >= minimum.row);
			    if (clear && force) {
				 	row--;
				}
				break;
			}
			case 2 : {
				 // maximum is exclusive: with FAR_CORNER at 12, a cell on row 11 cannot step down.
				 clear= (row+1 < maximum.row);
				 if (clear && force) {
				 	row++;
				}
				break;
			}
			case 3 : {
				clear= (col-1 >= minimum.col);
				if (clear && force) {
					 col--;
				}
				break;
			}
			case 4:{
				clear= (col+1 < maximum.col);
				if (clear && force) {
					 col++;
				}
				break;
			}
		}
		return clear;
	}
	public int hashCode() {
		// Equal cells get equal hashes, as Hashtable needs, but many collide: every cell in row or
		// column 0 hashes to 0, and (2,3) matches (3,2). A key must not move after insertion,
		// since its hash would change.
		return col * row;
	}
}
