/*
 * Shows one text page picked by the shared Asteroids.screen value at build time: instructions,
 * controls, credits, or a ranked table of stored scores and names. The constructor saves that
 * value in lastState, and waitForStateChange makes the form current and blocks until the screen
 * changes. The back command sends the screen to the menu and raises needsRefresh, which the
 * waiting loop answers by re-adding the commands.
 */
package com.daltevio.game.asteroids;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class HighScoreForm
    extends Form
    implements CommandListener
{

	private Asteroids game;

	private Command backCommand;
	private Command okCommand;

	int lastState = 0;

	public boolean needsRefresh = false;


	public HighScoreForm(Asteroids game)
	{
		super(game.screenTitle);

		this.game = game;
		
		backCommand = new Command(GameStrings.backText,
															Command.BACK, 1);

		buildContent();

		// Captured after buildContent, so the wait loop compares against the screen this form was
		// built for.
		lastState = Asteroids.screen;

		addCommand(backCommand);
		setCommandListener(this);
	}



	public void buildContent()
	{
		if (Asteroids.screen == 4) {
			needsRefresh = true;

			append(GameStrings.instructionsBody);

		} else if (Asteroids.screen == 6) {
			needsRefresh = true;

			// Each row starts as 12 spaces that later inserts push right; for q = 0 the rank goes
			// in as 0 then 1, giving "01.", for q = 9 it is "10.", then the score goes at column 4
			// and the name SCORE_DIGITS columns after that.
			StringBuffer sb = new StringBuffer(12);
			int offset = 0;
			for (int q = 0; q < MainCanvas.MAX_ENTRIES; ++q) {
				sb.setLength(0);
				for (int p = 0; p < 12; ++p) {
					sb.append(' ');
				}
				
				// two-digit rank number
				if (q < 9) {
					sb.insert(0, 0);
					sb.insert(1, q + 1);
				} else {
					sb.insert(0, q + 1);
				}
				sb.insert(2, '.');
				sb.insert(4, Asteroids.canvas.readScore(q));
				// records holds 10 chars per entry; offset steps by 10 to reach the next entry's
				// first 3.
				sb.insert(4 + MainCanvas.SCORE_DIGITS,
						new String(Asteroids.canvas.records, offset, MainCanvas.NAME_LENGTH));
				append(sb.toString());
				append("\n");
				offset += 10;
			}

		} else if (Asteroids.screen == 5) {
			needsRefresh = true;

			append(GameStrings.controlsBody);

		} else if (Asteroids.screen == 7) {
			needsRefresh = true;

			append(GameStrings.creditsBlurb);
		}
	}


	
	public void commandAction(Command c, Displayable d)
	{
		if (c == backCommand) {
			needsRefresh = true;
			Asteroids.screen = Asteroids.screenIds.menuScreen;
		}
	}


	public void waitForStateChange()
	{
		Asteroids.display.setCurrent(this);
		try {
			// Polls the shared screen field without sleeping; any exception ends the wait.
			while (Asteroids.screen == lastState) {
				if (needsRefresh) {
					if (Asteroids.screen == Asteroids.screenIds.menuScreen) {
						removeCommand(backCommand);
						setCommandListener(null);
						addCommand(backCommand);
						addCommand(okCommand);
						setCommandListener(this);
					} else {
						removeCommand(backCommand);
						setCommandListener(null);
						addCommand(backCommand);
						setCommandListener(this);
					}
							
					needsRefresh = false;
				}
			}
		} catch (Exception e) { }
	}
	
}
