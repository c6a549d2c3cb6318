/*
 * A Player whose turn and command handlers do nothing.
 */
package com.daltevio.game.battleship;

public final class IdlePlayer
    extends Player
{
    public IdlePlayer(String name)
    {
        super(name);
    }
    
	void takeTurn(Board board) {
	}
	
	void handleCommand(byte command) {
	}
}
