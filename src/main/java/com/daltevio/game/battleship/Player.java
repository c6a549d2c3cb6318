/*
 * Base player with a name and board; subclasses define turns and commands.
 */
package com.daltevio.game.battleship;

public abstract class Player
{
	String name;
	Board board;

	public Player(String name)
	{
		this.name = name;
	}
	abstract void takeTurn(Board board);

	abstract void handleCommand(byte command);

}
