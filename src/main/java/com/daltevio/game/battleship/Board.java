/*
 * Holds one player's fleet and the shots fired at it, and reports each outcome to a BattleGame
 * through onBoardEvent. Setup runs loadShips, which builds ships without checking them against
 * each other, because reset has just emptied placedShips. placeShips then moves each ship into
 * placedShips only once it clears every ship already placed. Firing looks up the struck ship in
 * placedShips and records the cell in shots, which Ship.isAfloat reads back to tell when a ship is
 * sunk. Ship count and length limits are static, so setDifficulty changes them for every board.
 */
package com.daltevio.game.battleship;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Board
 
{

	/**
	 * Cell.step treats ORIGIN as inclusive and FAR_CORNER as exclusive, so stepped cells stay in
	 * columns and rows 0 to 11.
	 */
	final static Cell ORIGIN = new Cell((byte)0, (byte)0);
	final static Cell FAR_CORNER = new Cell((byte)12, (byte)12);
	private static byte SHIP_COUNT = 5;
	private static byte MAX_LENGTH = 4;
	final Player owner;
	final Vector placedShips;
	/**
	 * Maps each fired Cell to whether it hit; lookups rely on Cell.equals and hashCode.
	 */
	Hashtable shots;
	BattleGame listener;
	private Vector unplacedShips;
	Cell lastShot;
    byte lastResult;


	public Board(BattleGame listener, Player owner)
	{
		this.owner = owner;
		this.listener = listener;
		placedShips = new Vector();
		shots = new Hashtable();
	}

	public void reset() {
		shots.clear();
		placedShips.removeAllElements();
		lastShot = null;
	}


	public void fire(Cell shot) {
		if (shots.containsKey(shot)) {
			//already shot here
			notifyListener((byte) 6, null);
			return;
		}
		lastShot = shot;
		Ship occupied = shipAt(shot);
		if (occupied == null) {
		    lastResult = 2;
			shots.put(shot, new Boolean(false));
			//miss
			notifyListener((byte) 2, null);
		} else {
		    lastResult = 1;
			// The shot is stored before the sinking check, since isAfloat counts a ship sunk only
			// when every one of its cells is a key in shots.
			shots.put(shot, new Boolean(true));
			//hit
			notifyListener((byte) 3,  occupied);
			if (!occupied.isAfloat()) {
				//sunk a ship
				notifyListener((byte) 1, occupied);
			}
			
		}
	}

	private void notifyListener(byte event, Object args)
	{
		switch (event)
		{
			case 2 :
				listener.onBoardEvent(this, (byte) 2, null);
				break;
			case 3 :
				listener.onBoardEvent(this, (byte) 3, args);
				break;
			case 1 :
				listener.onBoardEvent(this, (byte) 1, args);
				// Dropping the sunk ship lets the empty check below end the game once the last one
				// goes down.
				placedShips.removeElement(args);
				placedShips.trimToSize();
				if (placedShips.isEmpty()) {
					listener.onBoardEvent(this, (byte) 4, null);
					listener.clearBoards();//the game is over!
				}
				break;
			case 6:
			    listener.onBoardEvent(this, (byte) 6, null);
			    break;
			case 5:
				//all ships placed
				listener.onBoardEvent(this, (byte) 5, null);
				break;
		}
	}
	/**
	 * Places ships randomly on the board
	 * @param difficulty level of difficulty from 1-6
	 */
	public void placeShips(int difficulty) {
		loadShips(difficulty);
		while (!unplacedShips.isEmpty()) {

				unplacedShips.trimToSize();
				Ship ship = (Ship) unplacedShips.firstElement();

			    // On success placeShip removes the ship from unplacedShips, so the outer loop
			    // takes a new first element. On failure the ship is nudged and flipped before
			    // retrying, and a nudge direction of 0 moves nothing because Cell.step has no case
			    // for it.
			    while (!placeShip(ship)) {
			        //nudge it in a random direction
			        ship.moveIfClear((byte)MathUtil.randomInRange(0, 4), true);
			        //flip it
			        if (ship.horizontal) {
			            ship.setHorizontal(false);
			        } else {
			            ship.setHorizontal(true);
			        }
				}

		}
		unplacedShips.removeAllElements();
		unplacedShips = null;
		notifyListener((byte) 5, null);
	}


	Ship nextShip() {
		if (unplacedShips == null) {
			throw new IllegalStateException("Load ships first");
		}
		if (!unplacedShips.isEmpty()) {
			return (Ship) unplacedShips.firstElement();
		} else {
			unplacedShips = null;
			notifyListener((byte) 5, null);
			throw new IllegalStateException("No ships left");
		}
	}

	private Ship createShip(boolean mustBeBig, byte ceiling) throws IllegalStateException   {
		Ship ship = null;
		Cell location;
		byte size = 0;
		if (mustBeBig) {
		    // Big ships take the smaller of MAX_LENGTH and ceiling: with MAX_LENGTH 4, ceilings 5
		    // and 4 both give length 4.
		    if (MAX_LENGTH < ceiling) {
		        size = MAX_LENGTH;
		    } else {
		        size = ceiling;
		    }
		} else {
			size = (byte)MathUtil.randomInRange(1, MAX_LENGTH);
		}
		//pick a spot
		int direction = MathUtil.randomInRange(0, 2);
		int magnitude = 0;
		if (direction == 0) {
		    magnitude = MathUtil.randomInRange(size-1, 11-size);
		    location = new Cell((byte)magnitude, (byte)MathUtil.randomInRange(0, 11));
		} else {
		    location = new Cell((byte)MathUtil.randomInRange(0, 11), (byte)MathUtil.randomInRange(size-1, 11-size));
		}

		try {
			ship = new Ship(size, this, location);
		} catch (IllegalArgumentException e) {
			throw new IllegalStateException("Ship cannot be created");
		}
		//guess at how it should be oriented
		ship.setHorizontal((direction == 0));

		if (overlaps(ship)) {
			//this condition is expected
			throw new IllegalStateException("Bad position");
		}
		return ship;
	}

	boolean placeShip(Ship ship) {
		if (!placedShips.contains(ship)) {
			if (!overlaps(ship)) {
				placedShips.addElement(ship);
				unplacedShips.removeElement(ship);
				placedShips.trimToSize();
				return true;
			}
		}
		return false;
	}


	private Ship shipAt(Cell cell) {
		for (Enumeration locations = placedShips.elements(); locations.hasMoreElements(); ) {
			Ship ship = (Ship) locations.nextElement();
			if (ship.occupies(cell)) {
				return ship;
			}
		}
		return null;
	}


	private boolean overlaps(Ship candidate) {
		for (Enumeration locations = candidate.cells.elements(); locations.hasMoreElements(); ) {
			//if one of the candidate's cells is in any ship cell then fail
			Cell cell = (Cell) locations.nextElement();
			if (shipAt(cell) != null) {
				return true;
			}
		}
		return false;
	}

	void loadShips(int difficulty) {
	    reset();
	    setDifficulty(difficulty);
	    unplacedShips = new Vector(SHIP_COUNT);
	    byte bigShipsRemaining = 0;
	    //fill all the ships
	    while (unplacedShips.size() < SHIP_COUNT) {
			Ship ship = null;
		    try {
			    //with at least four ships, the first two are big ones
			    if (4 <= SHIP_COUNT && 1 >= bigShipsRemaining) {
			        ship = createShip(true, (byte)(5-bigShipsRemaining));
			        bigShipsRemaining++;
			    } else {
					ship = createShip(false, (byte)0);
				}
				if (ship != null) {
	                unplacedShips.addElement(ship);
				}
		    } catch (IllegalStateException err) {
			    //to be expected, another ship will be created on next iteration
		    }
	    }
	}

	static void setDifficulty(int difficulty) {
        switch (difficulty) {
		case 1:
			SHIP_COUNT = 5;
			MAX_LENGTH = 4;
			break;
		case 2:
			SHIP_COUNT = 4;
			MAX_LENGTH = 4;
			break;
		case 3:
			SHIP_COUNT = 4;
			MAX_LENGTH = 3;
			break;
		case 4:
			SHIP_COUNT = 3;
			MAX_LENGTH = 3;
			break;
		case 5:
			SHIP_COUNT = 3;
			MAX_LENGTH = 2;
			break;
		case 6:
			SHIP_COUNT = 2;
			MAX_LENGTH = 2;
			break;
		default :
			SHIP_COUNT = 6;
			MAX_LENGTH = 5;
	    }
	}
}
