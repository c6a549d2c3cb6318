package com.daltevio.game.battleship;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class BattleMenu {
	/**
	 * currently selected menu item for keys: draw, menu up, menu down, etc.
	 */
	private int selectedIndex;
	/**
	 * number of elements in the menu
	 */
	private int itemCount;
	/**
	 * the previously selected index
	 */
	int lastSelected;
	/**
	 * the item to scroll to on top of the menu
	 */
	private int scrollOffset;
	/**
	 * all the menu items
	 */
	private Vector items;
	/**
	 * int menu item types, relative to items
	 */
	private Vector itemTypes;
	/**
	 * if true, there are more elements to be drawn than can fit to the screen
	 */
	private boolean scrollable;
	/**
	 * RecordStore identifier
	 */
	private final String prefsStoreName = "_bs_prefs";
	/**
	 * line height of headings
	 */
	private final int boldLineHeight;
	/**
	 * line height of all other items, affects spacing in menus
	 */
	private final int lineHeight;
	/**
	 * some menus will have text in bold this is that font
	 */
	private final Font boldFont;
	/**
	 * most text will be drawn with this font
	 */
	private final Font plainFont;
	/**
	 * height of the physical screen
	 */
	int screenHeight;

	/**
	 * incremented every time paint() is called, only every 8th call draws
	 */
	byte frameCounter = 0;
	boolean showMenu;
	boolean layoutDirty;
	boolean rebuildPending;
	boolean redrawPending;
	BattleGame game;
	BoardCanvas canvas;
	long lastInputTime;
	int currentMenu = 0;
	int previousMenu = 0;
	/**
	 * the height required to draw the menu at the current state
	 */
	int contentHeight;
	/** how much space on the top, bottom, left and right */
	static int margin = 2;
	static int titleHeight = 15;
	byte[] settings;
	volatile boolean ready;
	Vector wrappedLines;

	public BattleMenu(BattleGame g) {
		game = g;
		settings = new byte[4];
		
		boldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		plainFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		lineHeight = plainFont.getHeight() + 2;
		boldLineHeight = boldFont.getHeight() + 2;
		screenHeight = 0;
		loadSettings();
		showMenu = true;
		rebuildPending = false;
		
		ready = true;
		redrawPending = false;
	}

	/**
	 * Draws the active screen depending on the value of the currentMenu field.
	 * @param g			the graphics object to draw on
	 * @param bc			the board canvas, which is logically connected to this object
	 * @param b			the game object
	 */
	public void paint(Graphics g, BoardCanvas bc, BattleGame b) {
		// frameCounter is a byte, so it wraps from 127 to -128; 256 is a multiple of 8, so -128 %
		// 8 is 0 and every 8th call still draws across the wrap.
		if (0 != (++frameCounter) % 8)
			return;
		// Nothing is drawn while navigateTo's thread is still filling the items.
		if (!ready)
			return;
		
		if (canvas == null) {
			canvas = bc;
		}
		// On the first drawn frame the screen height is taken from the canvas and margin is
		// narrowed to 1; margin is static, so this affects every BattleMenu.
		if (screenHeight == 0) {
			screenHeight = bc.height;
			margin = 1;
		}
		// While paused, lastInputTime is refreshed on every drawn frame, so the 200-frame timeout
		// below never hides the pause menu.
		if (BattleGame.paused) {
			showMenu = true;
			lastInputTime = BattleGame.frameCount;
		}
		
		g.setFont(plainFont);
		if (showMenu) {
			//draw menu
			switch (currentMenu) {
				case 5:
				case 6:
				case 7:
				case 8:
				case 11:
				case 12:
				case 13: {
					//clip area for menu frame
					g.setColor(0x227722);
					g.fillRect(margin, titleHeight, bc.width - margin*2, bc.height-margin- titleHeight);
					
					g.setColor(0xffffff);
					g.drawRect(margin, titleHeight, bc.width - margin*2, bc.height-margin - titleHeight);
					
					//clip area for menu items
					g.setClip(margin + 1, titleHeight+1, bc.width - margin*2-1, ((bc.height - titleHeight - margin) / lineHeight) * lineHeight);
					
					int y = titleHeight + 2;
					for (int i = getScrollOffset(); i < getItemCount(); i++) {
						// This returns from paint itself, so on that frame the clip is not reset
						// and the timeout check is skipped.
						if (y > this.contentHeight) {
							return;
						}
						//selectable items are centered, everything else is left aligned
						if (getItemType(i) == 1) {
							drawLine((String) getItem(i), canvas.centerX, 
									y, Graphics.HCENTER | Graphics.TOP, g, false, false, findSelectable() == i);//color
						} else {
							drawLine(
									(String) getItem(i), 
									4, 
									y, 
									Graphics.LEFT | Graphics.TOP, 
									g, 4 == getItemType(i), 
											3 == getItemType(i), 
											false);
						}
						y+=lineHeight;
					}
					break;
				}
				// Non-scrolling menus show a window of three items: the one before the selection,
				// the selection (highlighted), and the one after.
				default:
					setScrollable(false);
					
					g.setClip(margin, bc.centerY - lineHeight * 3/2, bc.width - margin*2 +1, lineHeight * 3 + 4);
					g.setColor(0x227722);
					g.fillRect(margin, bc.centerY - lineHeight * 3/2, bc.width - margin*2, lineHeight * 3 + 3);
					
					g.setColor(0xffffff);
					g.drawRect(margin, bc.centerY - lineHeight * 3/2, bc.width - margin*2, lineHeight * 3 + 3);
					g.setClip(margin + 2, bc.centerY - lineHeight * 3/2+2, bc.width - margin*2-1, (lineHeight * 3));
					
					// getItem(findSelectable()-1) may be a heading; it is then drawn bold through
					// its type.
					Vector v = this.canvas.wrapText((String) getItem(findSelectable()-1), canvas.getWidth() - 4);
					// The vertical start depends on how many lines the previous item wraps to,
					// e.g. one line and lineHeight 14 give centerY - 21 + 2.
					int offset = canvas.centerY - v.size()*lineHeight * 3/2 + 2;
					for (int i = 0; i < v.size(); i++) {
						drawLine((String) v.elementAt(i), canvas.centerX, offset+i*lineHeight, Graphics.HCENTER | Graphics.TOP, g, 
							4 == getItemType(findSelectable()-1+i), 
							3 == getItemType(findSelectable()-1+i), 
							false);//color
					}
					//draw selected
					v = this.canvas.wrapText((String) getItem(findSelectable()), canvas.getWidth() - 4);
					for (int i = 0; i < v.size(); i++) {
						drawLine((String) v.elementAt(i), canvas.centerX, offset+(i+1)*lineHeight, Graphics.HCENTER | Graphics.TOP, g, 
							4 == getItemType(findSelectable()+i), 
							3 == getItemType(findSelectable()+i), 
							true);//color
					}
					
					// When the selection is the last item, getItem(+1) throws and is swallowed, so
					// nothing is drawn below it.
					try {
						//draw below
						v = this.canvas.wrapText((String) getItem(findSelectable()+1), canvas.getWidth() - 4);
						for (int i = 0; i < v.size(); i++) {
							drawLine((String) v.elementAt(i), canvas.centerX, offset+(i+2)*lineHeight, Graphics.HCENTER | Graphics.TOP, g, 
								4 == getItemType(findSelectable()+1+i), 
								3 == getItemType(findSelectable()+1+i), 
								false);//color
						}
						
					} catch (Exception e) {
					}
			}
			g.setClip(0,0,bc.width,bc.height);
			
			//timeout for resume pause menu
			if (BattleGame.frameCount - lastInputTime > 200) {
				showMenu = false;
				if (!BattleGame.paused) {
					navigateTo(1);
				}
			}
		} else {
			//print "press any key"
			canvas.needsRedraw = true;
			// The prompt is visible for 512 ms of every 1024 ms, giving a blink; needsRedraw keeps
			// the canvas repainting meanwhile.
			if ((System.currentTimeMillis()&1023) < 512) {
				Vector v = this.canvas.wrapText("Press any key", canvas.getWidth() - 4);
				for (int i = 0; i < v.size(); i++) {
					drawLine((String) v.elementAt(i), canvas.centerX, canvas.centerY+titleHeight/2+i*lineHeight/2, Graphics.HCENTER | Graphics.BOTTOM, g, false, false, false);
				}
			}
		}
	}
	/**
	 * @param s
	 * @param x
	 * @param y
	 * @param anchor
	 * @param g
	 * @param disabled
	 * @param bold
	 * @param selected
	 */
	private void drawLine(String s, int x, int y, int anchor, Graphics g,
			boolean disabled, boolean bold, boolean selected) {
		// Bold lines are upper-cased and framed as "- TEXT -". The text is drawn twice: a black
		// copy at (x, y) and the coloured copy one pixel left and down. Grey for disabled wins
		// over yellow for selected.
		if (!bold) {//heading
			g.setFont(plainFont);
		} else {
			s = "- " + s.trim() + " -";
			s = s.toUpperCase();
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
		}
		g.setColor(0x000000);
		g.drawString(s, x, y, anchor);
		g.setColor(disabled ? 0x999999 : selected ? 0xffff00 : 0xffffff);
		g.drawString(s, x-1, y+1, anchor);
	}

	/**
	 * @return the height needed to draw all menu items
	 */
	synchronized int measureContentHeight() {
		int height = 0;
		// The height is cached; it is recomputed only after layoutDirty is set or while
		// contentHeight is still no taller than a heading line, as after construction.
		if (this.layoutDirty || this.contentHeight <= this.boldLineHeight) {
			BoardCanvas tc = BattleMIDlet.instance.canvas;
			int itemWidth = tc.getWidth() - margin*2;
			for (int i = 0; i < getItemCount(); i++) {
				Vector v = tc.wrapText((String) getItem(i), itemWidth);
				// Heading lines use the taller bold line height; 3 extra pixels are added for the
				// frame.
				if (getItemType(i) == 3) {
					height += v.size()*this.boldLineHeight;
				} else {
					height += v.size()*this.lineHeight;
				}
			}
			height += 3;
			this.contentHeight = height;
			layoutDirty = false;
			
			// Each recomputation forces the next build to re-wrap its help or stats text.
			rebuildPending = true;
		} else {
			height = this.contentHeight;
		}
		return height;
	}

	/**
	 * this method handles key presses on the game menu
	 * @param x
	 * @return true if the key selects the current item, otherwise false
	 */
	public boolean handleKey(int x) {
		redrawPending = true;
		
		// Keys are ignored while a menu is being built in the background thread.
		if (!ready)
			return false;
		lastInputTime = BattleGame.frameCount;
		// When the menu is hidden, the first key only shows it again and never selects.
		if (!showMenu) {
			showMenu = true;
			ready = true;
			
			redrawPending = true;
			return false;
		}
		if (x==Canvas.KEY_NUM8 || x == Canvas.DOWN) {
			rebuildPending = true;
			//scroll down or select down
			if (!isScrollable()) {
				selectNext();
			} else {
				scrollDown();
			}
			redrawPending = true;
		}
		if (x==Canvas.KEY_NUM2 || x == Canvas.UP) {
			rebuildPending = true;
			//scroll up or select up
			if (!isScrollable()) {
				selectPrevious();
			} else {
				scrollUp();
			}
			redrawPending = true;
		}
		//action performed
		if (x==Canvas.KEY_NUM5 || x == Canvas.FIRE || 
			x == -2000 || x == -2001 || x == -2002) {
			rebuildPending = true;
			redrawPending = true;
			return true;
		}

		rebuildPending = true;
		redrawPending = true;
		return false;
	}

	/**
	 * Switches from screen to screen. The content of the new menu is built in a separate thread,
	 * so the method doesn't block
	 * @param i
	 */
	synchronized void navigateTo(final int i) {
		redrawPending = true;
		// Re-entering the current menu does not rebuild it. Options (2) is the exception, so a
		// toggled setting's new text appears.
		if (i == currentMenu && i != 2) {
			if (this.wrappedLines != null) {
				this.wrappedLines.removeAllElements();				
			}
			return;
		}
		// ready is false from before the items are cleared until the thread finishes adding
		// items. Settings are reloaded before the new menu number is set.
		ready = false;
		reset();
		loadSettings();
		previousMenu = currentMenu;
		currentMenu = i;
		layoutDirty = true;
		new Thread() {
			public void run() {
				if (canvas != null)
					canvas.needsRedraw = true;
				//try to add elements to the new menu
				try {
					if (previousMenu != currentMenu) {
						previousMenu = currentMenu;
						redrawPending = true;
					}
					switch (currentMenu) {
						case 1: {
							//main menu
							addHeading("Main Menu");
							// Items follow the heading at index 0, so menuItems[i] lands at index
							// i + 1. That is why performAction's case 2 matches the entry disabled
							// without an active campaign.
							for (int i = 0; i < BattleshipText.menuItems.length; i++) {
								addOption(BattleshipText.menuItems[i], i == 1 && (null == game || 
										!game.campaignActive));//gray out if no campaign is active
							}
							break;
						}
						case 2:
							//options
							addHeading("Options");
							// settings[0] is sound and settings[3] is grid, each 1 for on;
							// settings[2] is placement, 1 for auto.
							if (settings[0] == 1) {
								addOption("Sound : on", false);
							} else {
								addOption("Sound : off", false);
							}
							//Grid display
							if (settings[3] == 1) {
								addOption("Show grid : on", false);
							} else {
								addOption("Show grid : off", false);
							}
							//placement
							if (settings[2] == 1) {
								addOption("Placement : auto", false);
							} else {
								addOption("Placement : man", false);
							}
							addText("");
							addOption("Back", false);
							break;
						case 3:
							//select game mode
							addHeading("Select Game");
							addOption("Ambush Attack", false);
							addOption("Quickplay", false);
							addOption("Campaign", false);
							addText("");
							addOption("Back", false);
							break;
						case 4:
							//help
							addHeading("Help");

							addOption("Instructions", false);
							addOption("Game Mode", false);
							addOption("Controls", false);
							addOption("Credits", false);
							addText("");
							addOption("Back", false);
							break;
						case 5:
							//how to play instructions
							if (rebuildPending) {
								wrappedLines = canvas.wrapLines(BattleshipText.howToPlay, canvas.getWidth() - 4 * 2);
								rebuildPending = false;
							}
							// Each line removed is the first element, so removeElement takes that
							// one even when lines repeat.
							while (!wrappedLines.isEmpty()) {
								String s = (String) wrappedLines.firstElement();
								addText(s);
								wrappedLines.removeElement(s);
							}
							addText("");
							addOption("Back", false);
							break;
						case 6:
							//game mode help
							if (rebuildPending) {
								wrappedLines = canvas.wrapLines(BattleshipText.gameModeHelp, canvas.getWidth() - 4 * 2);
								rebuildPending = false;
							}
							while (!wrappedLines.isEmpty()) {
								String s = (String) wrappedLines.firstElement();
								addText(s);
								wrappedLines.removeElement(s);
							}
							addText("");
							addOption("Back", false);
							break;
						case 7:		
							if (rebuildPending) {
								wrappedLines = canvas.wrapLines(BattleshipText.controlsHelp, canvas.getWidth() - 4 * 2);
								rebuildPending = false;
							}
							while (!wrappedLines.isEmpty()) {
								String s = (String) wrappedLines.firstElement();
								addText(s);
								wrappedLines.removeElement(s);
							}
							addOption("Back", false);
							break;
						case 8:
							if (rebuildPending) {
								wrappedLines = canvas.wrapLines(BattleshipText.credits, canvas.getWidth() - 4 * 2);
								rebuildPending = false;
							}
							while (!wrappedLines.isEmpty()) {
								String s = (String) wrappedLines.firstElement();
								addText(s);
								wrappedLines.removeElement(s);
							}
							addText("");
							addText("Version : " + game.statusText);
							addText("");
							addOption("Back", false);
							break;
						case 9:
							//paused
							addHeading("Paused");
							addOption("Resume", false);
							addText("");
							addOption("End game", false);
							break;
						case 10:
							//stats
							try {
								game.stats.loadStats();
							} catch (IllegalStateException e) {
							}
							addHeading(BattleshipText.menuItems[2]);
							addOption("Ambush Attack", false);
							addOption("Quickplay", false);
							addOption("Campaign", false);
							addText("");
							addOption("Back", false);
							break;
						case 11:
							addHeading("Ambush Attack");
							if (rebuildPending) {
								wrappedLines = canvas.wrapLines(buildAmbushStats(), canvas.getWidth() - 3 * 2);
								rebuildPending = false;
							}
							while (!wrappedLines.isEmpty()) {
								String s = (String) wrappedLines.firstElement();
								addText(s);
								wrappedLines.removeElement(s);
							}
							addOption("Back", false);
							break;
						case 12:
							addHeading("Quickplay");
							if (rebuildPending) {
								wrappedLines = canvas.wrapLines(buildQuickplayStats(), canvas.getWidth() - 3 * 2);
								rebuildPending = false;
							}
							while (!wrappedLines.isEmpty()) {
								String s = (String) wrappedLines.firstElement();
								addText(s);
								wrappedLines.removeElement(s);
							}
							addOption("Back", false);
							break;
						case 13:
							addHeading("Campaign");
							if (rebuildPending) {
								wrappedLines = canvas.wrapLines(buildCampaignStats(), canvas.getWidth() - 3 * 2);
								rebuildPending = false;
							}
							while (!wrappedLines.isEmpty()) {
								String s = (String) wrappedLines.firstElement();
								addText(s);
								wrappedLines.removeElement(s);
							}
							addOption("Back", false);
							break;
						default:
							layoutDirty = true;
							rebuildPending = true;
							break;
					}
					
					if (measureContentHeight() > BattleMIDlet.instance.canvas.height) {
						setScrollable(true);
					} else {
						setScrollable(false);
					}
					if (game.lastView != null) {
						game.lastView.needsRedraw = true;
					}
				} catch (NullPointerException e) {
				}
				ready = true;
			}
		}.start();
		redrawPending = true;
	}

	public void performAction(BattleGame b) {
		int action = findSelectable();
		switch (currentMenu) {
			case 1:
				switch (action) {
				case 1://select game
					navigateTo(3);
					break;
				// Action numbers are item indexes, and index 0 is the heading.
				case 2://only enabled while a campaign is active
					b.setState((byte) 25);
					break;
				case 3://stats
					navigateTo(10);
					break;
				case 4://options
					navigateTo(2);
					break;
				case 5://help
					navigateTo(4);
					break;
				case 6://exit
					b.quit();
					break;
				}
				break;
			case 2:
				handleOptionsSelect(action);
				break;
			case 3: {
					switch(action) {
						case 1:
							b.setState((byte) 5);
							redrawPending = true;
							break;
						case 2:
							b.setState((byte) 3);
							redrawPending = true;
							break;
						case 3:
							b.setState((byte) 4);
							redrawPending = true;
							break;
						// Index 4 is the blank text line, so 5 is Back.
						case 5:
							navigateTo(1);
					}
					break;
			}
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
					handleHelpSelect(action);
					break;
			case 9:
				switch(action) {
				case 1://return to last menu
					// With no previous state there is no game to resume, so the main menu is
					// shown.
					if (0 != b.previousState) {
						b.setState((byte) 20);
					} else {
						navigateTo(1);
					}
					break;
				case 3://end return to main
					b.stats.saveStats();
					navigateTo(1);
					break;
			}
			break;
			case 10:
			case 11:
			case 12:
			case 13:
				handleModeSelect(action);
				break;
		}
		redrawPending = true;
	}
	private void handleOptionsSelect(int action) {
		// navigateTo resets the selection to 0, so the chosen index is restored afterwards.
		switch (action) {
			case 1:
				toggleOption((byte) 0);
				//navigate to change text
				navigateTo(2);				
				//restore selected element
				setSelectedIndex(action);
				break;
			case 2:
				toggleOption((byte) 3);
				navigateTo(2);				
				setSelectedIndex(action);
				break;
			case 3:
				toggleOption((byte) 2);
				navigateTo(2);				
				setSelectedIndex(action);
				break;
			default: {//back
				navigateTo(1);
			}
		}		
	}
	/**
	 * handles a selection on the stats menu
	 * @param action
	 */
	private void handleModeSelect(int action) {
		switch(currentMenu) {
			case 10: {
				switch(action) {
				case 1://ambush
					navigateTo(11);
					return;
				case 2://quickplay
					navigateTo(12);
					return;
				case 3://campaign
					navigateTo(13);
					return;
			default://back
					navigateTo(1);
					return;
			}
		}

		default: {//back to stats menu
			navigateTo(10);
			break;
		}
		}		
	}

	private void handleHelpSelect(int action) {
		switch(currentMenu) {
			case 4: {
				switch(action) {
					case 1:
						navigateTo(5);
						break;
					case 2:
						navigateTo(6);
						break;
					case 3:
						navigateTo(7);
						break;
					case 4:
						navigateTo(8);
						break;
					default://back to main in all cases
						navigateTo(1);
						break;
				}
				break;
			}
			case 5:
			case 6:
			case 7:
			case 8: {//back to help menu
				navigateTo(4);
				break;
			}
			default:
				break;
		}		
	}

	private synchronized void saveSettings() {
		try {
			RecordStore rs = RecordStore.openRecordStore(prefsStoreName, true);
			try {
				// Record 1 holds all settings. setRecord fails while it does not exist; all
				// settings then default to 1 and are added as the store's first record, which RMS
				// numbers 1.
				rs.setRecord(1, settings, 0, settings.length);
			} catch (RecordStoreException e) {
				for (int i = 0; i < settings.length; i++) {
					settings[i] = 1;
				}
				rs.addRecord(settings, 0, settings.length);
			}
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}
	private synchronized void loadSettings() {
		try {
			// A missing store is created with default settings by saveSettings.
			RecordStore rs = RecordStore.openRecordStore(prefsStoreName, false);
			//read settings
			rs.getRecord(1, settings, 0);
			rs.closeRecordStore();
			rs = null;
		} catch (RecordStoreException e) {
			saveSettings();
		}
	}
	/**
	 * toggles a setting between on and off and saves the settings
	 * @param i
	 */
	private void toggleOption(byte i) {
		if (settings[i] == 1) {
			settings[i] = 0;
		} else {
			settings[i] = 1;
		}
		saveSettings();
		if (0 == i) {//if sound was turned off, stop if anything is playing
			if (0 == settings[0]) {
				game.onPaused();
			}
		}
	}
	
	/**
	 * 
	 * @return a string array of stats for the last and best score in this game mode
	 */
	private final String[] buildAmbushStats() {
		// Misses are shots minus hits, e.g. 30 shots and 12 hits give 18. Each entry ends in "\n"
		// for line wrapping.
		String[] s = {
			"- LAST GAME - \n",
			"Shots fired : "+game.stats.ambushShots+" \n",
			"Hits : "+game.stats.ambushHits+" \n",
			"Misses : "+(game.stats.ambushShots - game.stats.ambushHits)+" \n",
			" \n",

			"- BEST GAME - \n",
			"Shots fired : "+game.stats.ambushBestShots+" \n",
			"Hits : "+game.stats.ambushBestHits+" \n",
			"Misses : "+(game.stats.ambushBestShots - game.stats.ambushBestHits)+" \n"
		};
		return s;
	}
	
	/**
	 * @return returns a string array for current stats and stats for the best match in this gametype
	 */
	private final String[] buildQuickplayStats() {
		String[] s = {
			"- LAST GAME - \n",
			"Shots fired : "+game.stats.quickplayShots+" \n",
			"Hits : "+game.stats.quickplayHits+" \n",
			"Misses : "+(game.stats.quickplayShots - game.stats.quickplayHits)+" \n",
			" \n",

			"- BEST GAME - \n",
			"Shots fired : "+game.stats.quickplayBestShots+" \n",
			"Hits : "+game.stats.quickplayBestHits+" \n",
			"Misses : "+(game.stats.quickplayBestShots - game.stats.quickplayBestHits)+" \n"
		};
		return s;
	}	
	/**
	 * 
	 * @return returns a string array for current stats and stats for the best match in this gametype
	 */
	private final String[] buildCampaignStats() {
		String[] s = {
			"- LAST GAME - \n",
			"Shots fired : "+game.stats.campaignShots+" \n",
			"Hits : "+game.stats.campaignHits+" \n",
			"Misses : "+(game.stats.campaignShots - game.stats.campaignHits)+" \n",
			"Missions : "+game.stats.roundsDone+" \n",
			" \n",

			"- BEST GAME - \n",
			"Shots fired : "+game.stats.campaignBestShots+" \n",
			"Hits : "+game.stats.campaignBestHits+" \n",
			"Misses : "+(game.stats.campaignBestShots - game.stats.campaignBestHits)+" \n",
			"Missions : "+game.stats.bestRounds+" \n"
		};
		return s;
	}
	public int getItemCount() {
		return itemCount;
	}
	/**
	 * items and itemTypes are parallel and itemCount equals their size. Types: 1 selectable
	 * option, 4 disabled option, 2 text, 3 heading. The new item's index is returned.
	 */
	public int addOption(String option, boolean disabled) {
		items.addElement(option);
		itemTypes.addElement(new Integer(disabled ? 
				4 : 
					1));
		items.trimToSize();
		itemTypes.trimToSize();
		itemCount++;
		
		return itemCount-1;
	}
	public int addText(String text) {
		items.addElement(text);
		itemTypes.addElement(new Integer(2));
		items.trimToSize();
		itemTypes.trimToSize();
		itemCount++;
		return itemCount-1;
	}
	public int addHeading(String heading) {
		items.addElement(heading);
		itemTypes.addElement(new Integer(3));
		items.trimToSize();
		itemTypes.trimToSize();
		itemCount++;
		return itemCount-1;
	}
	
	public Object getItem(int index) {
		return items.elementAt(index);
	}
	public int getItemType(int index) {
		return ((Integer) itemTypes.elementAt(index)).intValue();
	}
	
	/**
	 * Clamps at the last item without skipping unselectable ones; findSelectable moves on to a
	 * selectable item later.
	 */
	public void selectNext() {
		int idx = selectedIndex;
		selectedIndex++;
		if (selectedIndex > itemCount-1) {
			selectedIndex = itemCount-1;
		}
		if (idx != this.selectedIndex) {
			lastSelected = idx;
		}
	}
	
	public void setSelectedIndex(int selected) {
		this.selectedIndex = selected;
	}
	
	public void selectPrevious() {
		int idx = selectedIndex;
		// Moves up to the nearest selectable item, or stops at index 0.
		do {
			selectedIndex--;
			if (selectedIndex < 0) {//exit top menu
				selectedIndex = 0;
			}
			if (selectedIndex == 0) {
				break;
			}
		} while (getItemType(selectedIndex)!=1);
		if (idx != this.selectedIndex) {
			lastSelected = idx;
		}
	}

	/**
	 * Advances to the first selectable item at or after the selection; if none, stays on the last
	 * item.
	 */
	public int findSelectable() {
		while (getItemType(selectedIndex)!=1) {
			selectedIndex++;
			if (selectedIndex > itemCount-1) {
				selectedIndex = itemCount-1;
				break;
			}
		}
		return selectedIndex;
	}

	public int getScrollOffset() {
		return scrollOffset;
	}

	public void scrollUp() {
		scrollOffset--;
		if (scrollOffset < 0) {
			scrollOffset = 0;
		}
		redrawPending = true;
	}
	
	public void scrollDown() {
		scrollOffset++;
		
		// Keeps at least five items from the top offset, e.g. 20 items allow an offset of at most
		// 15.
		if (scrollOffset > itemCount-5) {
			scrollOffset = itemCount-5;
		}
		redrawPending = true;
	}
	
	/**
	 * Starts an empty menu with selection and scroll at the top.
	 */
	public void reset() {
		setScrollable(false);
		
		items = new Vector();
		itemTypes = new Vector();
		itemCount = 0;
		selectedIndex = 0;
		scrollOffset = 0;
	}
	public void setScrollable(boolean b) {
		scrollable = b;
	}
	public boolean isScrollable() {
		return scrollable;
	}
}
