/*
 * Holds the game's fixed English text as ordered arrays of strings: credits, mission taunts,
 * how-to-play, mode help, key bindings and main menu labels. Sentences often run across
 * neighbouring elements, so each array reads correctly only when its entries are taken in order.
 */
package com.daltevio.game.battleship;

public class BattleshipText {

	/**
	 * Line breaks are written into the strings as "\n" markers, so blank lines between sections
	 * come from the data itself.
	 */
	static final String[] credits = {
		"BATTLESHIP (c) 2004 Hasbro.  All rights reserved.  " +
		"Licensing by Hasbro Properties Group.",
		"Produced and published by Northwind Mobile under licence from Atari. \n \n",
		"Development \n",
		"by T.Holloway \n \n",
		"Graphics \n",
		"by R.Ainsley"
	};

	/**
	 * Index 0 is the mission briefing rather than a taunt; indices 1 to 7 are the short taunts.
	 */
	static final String[] taunts = {
		"Hostile waters ahead! " +
		"Battle through all seven missions to secure " +
		"victory for your fleet.",
		"Ship Ahoy! \n Prepare for attack!",
		"All hands on deck. \n Battle imminent!",
		"You're going to be blown out of the water!",
		"You're going to need a bigger boat!",
		"You'll be sleeping with the fishes tonight!",
		"This will be a titanic struggle!",
		"Prepare yourself for a wave of destruction!"
	};

	/**
	 * Several sentences are split across elements, for example "own fleet is discovered" is
	 * finished by "and sunk.", so elements must stay in order.
	 */
	static final String[] howToPlay = {
		"How To Play: \n \n",
		"The object of the game is to seek out and destroy " +
		"your enemy's entire naval fleet before your " +
		"own fleet is discovered",
		"and sunk. \n",
		"Players take it in turn to fire a missile into a selected " +
		"square of the playing grid until all their opponent's",
		"battleships have been completely destroyed. \n",
		"However, your playing grid is 'blind' and will therefore " +
		"not display any of your enemy's battleships until you have",
		"made a successful hit. \n",
		"Move the highlighted target around the playing grid by " +
		"using the UP, DOWN, LEFT and RIGHT buttons. \n",
		"Place your target over the selected grid square you think " +
		"the enemy is occupying and fire. \n",
		"Battleships come in varying sizes, but each section must " +
		"be hit before the ship will sink!"
	};

	static final String[] gameModeHelp = {
		"Ambush Attack: \n \n",
		"Prepare yourself for a wave of destruction! \n",
		"You will be given a brief glimpse of the enemy's " +
		"position before the Ambush begins. \n",
		"You then have only 45 seconds in which to try and " +
		"destroy as many ships as possible before the enemy " +
		"regroup. \n",
		" \n Quick Play: \n \n",
		"Play against the CPU in a single randomly defined level " +
		"in the Classic Battleship style. \n",
		" \n Campaign: \n \n",
		"Here you are up against an entire naval fleet of mad men in " +
		"a series of seven missions spread across the oceans. \n",
		"Good luck Captain... you're going to need it."
	};

	/**
	 * Entries 0 to 13 pair up as an action at an even index and its key at the next odd index,
	 * such as 8 "Select a target / place ship" and 9 "Fire (5)". Entry 14 has no pair.
	 */
	static final String[] controlsHelp = {
		"Cursor up \n", "Up (2) \n \n",
		"Cursor down \n", "Down (8) \n \n",
		"Cursor left \n", "Left (4) \n \n",
		"Cursor right \n", "Right (6) \n \n",
		"Select a target / place ship \n", "Fire (5) \n \n",
		"Rotate ship \n", "# \n \n",
		"Pause \n ", "* \n \n",
		"You may use the handset's direction controller if available. \n"
	};

	/**
	 * Six labels, where the array index is the menu position.
	 */
	static final String[] menuItems = {
		"New Game",
		"Res. Campaign",
		"Statistics",
		"Options",
		"Help",
		"Quit"
	};

}
