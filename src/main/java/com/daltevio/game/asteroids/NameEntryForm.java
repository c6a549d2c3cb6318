/*
 * Asks for the player's name after a high score, showing the stored rows next to the new score's
 * slot with a blank row in its place and a text field below. Done copies the typed characters into
 * the canvas's nameChars, pads them to NAME_LENGTH, returns the screen to 1 and the canvas to its
 * title state, then calls submitName. showAndWait makes the form current and polls until the
 * screen leaves 8, which Done causes.
 */
package com.daltevio.game.asteroids;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class NameEntryForm
    extends Form implements CommandListener
{

	private Asteroids game;

	private Command okCommand;
	private Command hiddenCommand;
	
	private TextField nameField;

	int rowWidth = 11;


	NameEntryForm(Asteroids game)
	{
		super(GameStrings.enterNameText);
		
		this.game = game;

		hiddenCommand = new Command("",
														Command.OK, 1);
		okCommand = new Command(GameStrings.doneText,
														Command.SCREEN, 1);

		addCommand(okCommand);

		setCommandListener(this);

		append("\n");

		// rows above the new entry
		if (Asteroids.gameCanvas.highScoreSlot == 9) {
			// Slot 9 shows entries 7 and 8 as "8." and "9."; slots 1 to 8 show only the entry just
			// above.
			appendRow(7, 7);
			appendRow(8, 8);
		} else if (Asteroids.gameCanvas.highScoreSlot != 0) {
			appendRow(Asteroids.gameCanvas.highScoreSlot - 1,
								Asteroids.gameCanvas.highScoreSlot - 1);
		}

		appendBlankRow();
		
		// rows below the new entry
		if (Asteroids.gameCanvas.highScoreSlot == 0) {
			// Slot 0 shows entries 0 and 1 as "2." and "3.", since the new score takes "1.".
			appendRow(0, 1);
			appendRow(1, 2);
		} else if (Asteroids.gameCanvas.highScoreSlot != 9) {
			// The new score takes highScoreSlot, so stored entries from there on are labelled one
			// place lower.
			appendRow(Asteroids.gameCanvas.highScoreSlot,
								Asteroids.gameCanvas.highScoreSlot + 1);
		}
		
		nameField = new TextField(null, null, MainCanvas.NAME_LENGTH, TextField.ANY);
		append(nameField);
	}

	
	/**
	 * entry picks the stored entry, 10 chars per entry in records; rank only picks the label.
	 */
	public void appendRow(int entry, int rank)
	{
		StringBuffer sb = new StringBuffer(rowWidth);

		// pad the row with spaces before inserting the columns
		for (int q = 0; q < rowWidth; ++q) {
			sb.insert(q, ' ');
		}

		// Inserts push the padding right rather than overwrite it, so the score lands at index 5
		// after "1." plus three spaces or "10." plus two, keeping the scores aligned.
		sb.insert(0, rankLabel(rank));
		sb.insert(5, Asteroids.canvas.readScore(entry));
		sb.insert(5 + MainCanvas.SCORE_DIGITS + 2, new String(Asteroids.canvas.records, 10*entry,
															MainCanvas.NAME_LENGTH));
		append(sb.toString());
		append("\n");
	}

	

	public void appendBlankRow()
	{
		StringBuffer sb = new StringBuffer(rowWidth);

		for (int q = 0; q < rowWidth; ++q) {
			sb.insert(q, ' ');
		}
		
		append(sb.toString());
		append("\n");
	}
	
	
	/**
	 * Maps ranks 0 to 9 to labels "1." to "10."; any other rank gives null.
	 */
	public String rankLabel(int rank)
	{
		if (rank == 0)
			return "1.";
		
		if (rank == 1)
			return "2.";
		
		if (rank == 2)
			return "3.";
		
		if (rank == 3)
			return "4.";
		
		if (rank == 4)
			return "5.";
		
		if (rank == 5)
			return "6.";
		
		if (rank == 6)
			return "7.";
		
		if (rank == 7)
			return "8.";
		
		if (rank == 8)
			return "9.";
		
		if (rank == 9)
			return "10.";

		return null;
	}

	
	public void commandAction(Command c, Displayable d)
	{
		if (c == okCommand) {
			// Short names are space-padded so nameChars always holds 3 chars.
			nameField.getChars(Asteroids.canvas.nameChars);
			Asteroids.canvas.nameLength = nameField.size();
			// pad short names with spaces
			if (Asteroids.canvas.nameLength < MainCanvas.NAME_LENGTH) {
				for (int q = Asteroids.canvas.nameLength; q < MainCanvas.NAME_LENGTH; ++q) {
					Asteroids.canvas.nameChars[q] = ' ';
				}
			}
			Asteroids.screen = 1;
			Asteroids.canvas.state = Asteroids.canvas.stateTitle;
			Asteroids.canvas.submitName();
		}
	}

	
	public void showAndWait()
	{
		Asteroids.display.setCurrent(this);
		try {
			// Checks every 250 ms; Done sets the screen to 1, ending the loop, and any exception
			// also ends it.
			while (Asteroids.screen == 8) {
				Thread.sleep(250L);
			}

		} catch (Exception e) { }
	}

}
