package com.daltevio.game.battleship;

public final class CpuPlayer
		extends	Player
{
	private Cell pendingShot = null;
	private Cell lastHit = null;
	private byte attempts;
	private boolean active;
	private boolean surrendered;

	public CpuPlayer()	{
		super("Cpu");
	}

	/**
	 * In listener mode 1 no shot is fired; event 7 is sent instead.
	 */
	void takeTurn(Board board) throws IllegalStateException  {
		if (1 == board.listener.mode) {
			board.listener.onBoardEvent(board, (byte) 7, null);
			return;
		}
		pendingShot = chooseTarget();
		board.fire(pendingShot);
	}


	synchronized void handleCommand(byte command) {
		switch (command) {
			case 0 :
				active = true;
				//take hint, head around the target
				lastHit = pendingShot;
				attempts = 0;
				break;
			case 1 :
				active = false;
				//lastHit is still good
				break;
			case 2 :
				lastHit = null;
				active = true;
				surrendered = true;
				attempts = 0;
				break;
		} //switch
	}
	
	private Cell chooseTarget() {
		Cell candidate =  null;
		attempts++;
	    // Attempts 1 to 4 try up, down, left and right of the last hit; a step off the board
	    // leaves the candidate on the last hit.
	    if ((null != lastHit) && (5 > attempts) ) {
            candidate = new Cell(lastHit.col, lastHit.row);
            //step once from the last hit, the attempt count picks the direction
            candidate.step(attempts, true, Board.ORIGIN, Board.FAR_CORNER);
	    } else {
	        // pick a random board position
			candidate = new Cell((byte)MathUtil.randomInRange(0, 11),
                    (byte)MathUtil.randomInRange(0, 11));
			// lastHit is kept, so the next four calls circle it again.
			attempts = 0;
	    }
        return candidate;
	}	

}
