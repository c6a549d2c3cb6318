/*
 * Draws every screen of the game on a full-screen canvas and turns key codes into game input.
 * paint either draws straight to the screen or into its own offscreen image, then drawGame
 * switches on game.state. Most states paint a static layer into buffer2 through drawBackground
 * only while needsRedraw is set, then copy it each frame and add live overlays such as cursors,
 * dots, timers, text or a blinking pin. The first drawBackground call only creates buffer2 and
 * throws IllegalStateException; drawGame catches it and sets needsRedraw, so the next frame fills
 * the buffer. keyPressed forwards keys only while game.frameDrawn is true, and paint clears and
 * restores that flag around each frame.
 */
package com.daltevio.game.battleship;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BoardCanvas extends FullCanvas {

	public BattleGame game;
    
    private Graphics bufferGraphics;
    private Image buffer;
    
	/**
	 * Read once at construction; sizeChanged replaces them, and centerX/centerY follow them, e.g.
	 * a 176-pixel width gives centerX 88.
	 */
	public int width = getWidth();
	public int height = getHeight();
    
    public int centerX = width / 2;
    public int centerY = height / 2;
    
	public Font font;	
	/**
	 * needsLayout makes the next drawGame recompute cell sizes and offsets; needsRedraw makes the
	 * current state rebuild its cached layer in buffer2.
	 */
	public boolean needsLayout;
	public boolean needsRedraw;
	
	private static Font largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
	/**
	 * Grid geometry set by drawGame's layout step: square cells plus the margins that centre the
	 * grid on the canvas.
	 */
	private int offsetX, offsetY, cellHeight, cellWidth;
	/**
	 * Frame counter kept in 0..254; it drives colour blending and the rotating arcs in
	 * drawBackground.
	 */
	private int frame;
	/**
	 * textHeight and scrollY hold the height of the message block and its scroll position for
	 * states 10 and 16.
	 */
	private int textHeight;
	private int scrollY;

	// Bitmaps and images
    private String[] labels = null;
    /**
     * Campaign-map pin cells indexed by game.levelIndex; state 17 places each pin at
     * col*cellWidth, row*cellHeight with no grid offset, so levelIndex must stay below 7 there.
     */
    private final Cell[] pinPositions = new Cell[]{
            new Cell((byte) 5, (byte) 1),
            new Cell((byte) 2, (byte) 2),
            new Cell((byte) 1, (byte) 6),
            new Cell((byte) 5, (byte) 6),
            new Cell((byte) 11, (byte) 3),
            new Cell((byte) 10, (byte) 9),
            new Cell((byte) 2, (byte) 11)
    };

    /**
     * Splash background colour for each logo index, read in state 0 alongside logos.
     */
    private int[] bgColors = new int[]{0xffffff, 0xffffff, 0x0, 0x0, 0x0};
    private Image[] logos;
    private Image mainImage;
    private Image mapImage;

    private Image pinImage;
    private Image partsImage;
	private Image v_image;
	private Image h_image;

    /**
     * Cached background layer and its Graphics; most states draw into back once per needsRedraw
     * and copy buffer2 to the screen every frame.
     */
    private Image buffer2;
	private Graphics back;

    /**
     * Loads the four splash images that state 0 shows by game.logoIndex. An IOException leaves
     * that entry and all later ones null; drawing a null image then ends the frame through
     * drawGame's NullPointerException handler.
     */
    public void init() {
        font = smallFont;
        try {
            logos = new Image[4];
            logos[0] = Image.createImage("/ifone.png");
            logos[1] = Image.createImage("/hasbro.png");
            logos[2] = Image.createImage("/atari.png");
            logos[3] = Image.createImage("/battleship.png");
        } catch (IOException ioe) {
        }
        needsRedraw = true;
    }

	public synchronized void paint(Graphics g) {
        // frameDrawn is false while a frame is drawn and is set back to true after it, even if
        // drawing threw. keyPressed only forwards keys while it is true.
        game.frameDrawn = false;
		try {

			if (needsRedraw) {
				g.setClip(0, 0, width, height);
			}
			if (font == null) {
				font = Font.getDefaultFont();
			}
			// When the platform double-buffers, drawGame paints the screen directly; otherwise it
			// paints a lazily created offscreen image, which is then copied in one call.
			if (this.isDoubleBuffered()) {
				drawGame(g);
			} else {
				if (buffer == null) {
					buffer = Image.createImage(width, height);
					bufferGraphics = buffer.getGraphics();
				}
				drawGame(bufferGraphics);
				g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
		} catch (Exception e) {
		}
        game.frameDrawn = true;
	}

	/**
	 * Coming back on screen forces a full relayout and redraw, resumes the game and drops buffer2
	 * so it is recreated. These cell sizes are not yet squared; drawGame's layout step overwrites
	 * them.
	 */
	public void showNotify() {
		needsRedraw = true;
		needsLayout = true;
		if (null != game) {
			game.resumeGame();
		}
		buffer2 = null;
		cellHeight = (height - 1) / Board.FAR_CORNER.row;
        cellWidth = (width - 1) / Board.FAR_CORNER.col;

		needsRedraw = true;
	}

	/**
	 * Statistics are saved before the game pauses.
	 */
	public void hideNotify() {
		if (null != game) {
            game.stats.saveStats();
			game.pauseGame();
		}
	}

	public void setGame(BattleGame game) {
		this.game = game;
	}

	/**
	 * Renders the current game state.
	 * 
	 * @param g the Graphics object to be drawn on
	 */
	protected void drawGame(Graphics g) {
		// Nothing is drawn until a game is attached and has finished its transition.
		if (null == game) { return; }
		if (!game.transitioned) { return; }
		// Cells are squared to the smaller side and the grid is centred. For example, with a far
		// corner at row 10, col 10 on a 176x208 screen: cellHeight=207/10=20, cellWidth=175/10=17,
		// both become 17, offsetX=(176-170)/2=3, offsetY=(208-170)/2=19.
		if (needsLayout) {
			this.cellHeight = (height - 1) / Board.FAR_CORNER.row;
			this.cellWidth = (width - 1) / Board.FAR_CORNER.col;
			if (cellWidth > cellHeight) {
				cellWidth = cellHeight;
			} else if (cellHeight > cellWidth) {
				cellHeight = cellWidth;
			}
			offsetX = (width - (this.cellWidth * Board.FAR_CORNER.col)) / 2;
			offsetY = (height - (cellHeight * Board.FAR_CORNER.row)) / 2;
			needsLayout = false;
		}
		frame++;
		frame = frame % 255;
		Board b = null;
		boolean showShips = false;
		
		// In subMode 1 the active board is shown with its ships; otherwise the inactive board is
		// shown with ships hidden.
		if (game.subMode == 1) {
			b = game.activeBoard;
			showShips = true;
		} else {
			b = game.getInactiveBoard();
		}

		g.setClip(0, 0, width, height);
        try {
			switch (game.state) {
                case 0:
                    // Splash logos
                    if (game.logoIndex < 4) {
                        g.setColor(bgColors[game.logoIndex]);
                        g.fillRect(0, 0, width, height);
                        g.drawImage(logos[game.logoIndex], centerX, centerY, Graphics.HCENTER|Graphics.VCENTER);
                    } else {
						game.model.navigateTo(1);
						game.setState((byte) 1);
                        logos = null;
                        bgColors = null;
                        drawTitle(g, true);
                    }
                    break;
                case 6:
                    if (game.transitioned) {
                        // Background, grid, ships and shots are costly, so they are baked into
                        // buffer2 only when needsRedraw is set; each frame just copies the result.
                        if (needsRedraw) {
                            releaseScreens();
                            // Clear screen
                            drawBackground(back);
                            // Draw the board
                            drawBoard(back, b, showShips);
                            // Draw current shots
                            drawShots(back, b);
                            needsRedraw = false;
                        }
                        // Draw board
                        g.drawImage(buffer2, 0, 0, Graphics.LEFT|Graphics.TOP);
                        // Draw cursor on top
                        if (b.lastResult == 1) {
                            drawCursor(g, b.lastShot, (byte) 1);
                        } else {
                            drawCursor(g, b.lastShot, (byte) 2);
                        }
                        // Randomize some small light dots for flashiness
                        for (int i = 0; i < 20; ++i) {
                            int x = MathUtil.randomInRange(0, this.width);
                            int y = MathUtil.randomInRange(0, this.height);
                            int color = MathUtil.sineTable[MathUtil.normalizeIndex(x / 16)] >> 10;
                            g.setColor(MathUtil.blendColor(frame + i / 10 + color, 0x2A7CC2, 0xffffff));
                            g.fillRect(x, y, 1, 1);
                        }

                        // The aiming cursor appears only when the inactive board is shown; on the
                        // active board, modes 2 and 3 show a prompt instead.
                        if (game.subMode != 1) {
                            drawCursor(g, game.cursor, (byte) 3);
                        } else if (2 == game.mode
                                || 3 == game.mode){
                            g.setColor(0xffffff);
                            g.setFont(smallFont);
                            g.drawString("Press FIRE", this.width / 2, 1, Graphics.TOP | Graphics.HCENTER);
                            // Restores the large font after the small prompt text.
                            g.setFont(largeFont);
                        }
                        // In mode 1 the remaining time is drawn at the top right, divided by 1024
                        // with the shift. Below 10000 it pulses between black and white with
                        // frame.
                        if (game.mode == 1) {
                            if (game.timeRemaining < 10000) {
                                g.setColor(MathUtil.blendColor(frame, 0x0, 0xffffff));
                            } else {
                                g.setColor(0xffffff);
                            }
                            g.drawString(Long.toString(game.timeRemaining >> 10), width, 0,
                                    Graphics.RIGHT | Graphics.TOP);
                        }
                    } else {
                        return;
                    }
                    break;
                // Message screens over the title background; message lines are centred vertically
                // because centerY is passed, and mode 1 adds the hit count three small-font lines
                // below centre.
                case 7:
                case 8:
                case 21:
                    g.setColor(0xffffff);
                    if (needsRedraw) {
                        drawBackground(back);
                        needsRedraw = false;
                    }
                    g.drawImage(buffer2, 0, 0, Graphics.LEFT|Graphics.TOP);
                    drawCenteredText(g, centerX, centerY, Graphics.HCENTER|Graphics.TOP, smallFont);
                    if (game.mode == 1) {
                        g.setFont(smallFont);
                        g.drawString("Hits " + game.stats.ambushHits, centerX, centerY + smallFont.getHeight() * 3, Graphics.HCENTER|Graphics.BASELINE);
                    }
                    break;
				case 10:
				case 16:
					if (needsRedraw) {
                        mainImage = null;
                        mapImage = null;
                        releaseImages();
                        drawBackground(back);
						needsRedraw = false;
						// textHeight and the starting scroll position are fixed only when the
						// layer is rebuilt, so later message changes need needsRedraw to take
						// effect.
						textHeight = game.messages.size() * smallFont.getHeight();
						scrollY = 5;
					}
					g.drawImage(buffer2, 0, 0, Graphics.LEFT|Graphics.TOP);

					// Scrolls up one pixel per frame until the block's bottom reaches the screen
					// bottom. For example, with height 208 and textHeight 300, scrolling stops
					// once scrollY reaches 208-300=-92. A block that fits within height-5 never
					// scrolls.
					if (scrollY > -textHeight && textHeight > height - scrollY) {
						scrollY--;
					}
					// Clips text to a 3-pixel inset from the top and left edges.
					g.setClip(3, 3, width - 3, height - 3);
					try {
						g.setColor(0xffffff);
						int y = 4 + scrollY;
						// Text taller than the screen is drawn from y, which scrolls it up.
						drawCenteredText(g, centerX, textHeight > height - 5 ? y : centerY, Graphics.HCENTER|Graphics.TOP, smallFont);
					} catch (Exception e) {
					}
                    break;
                case 11:
					if (needsRedraw) {
						drawBackground(back);
						needsRedraw = false;
					}
					g.drawImage(buffer2, 0, 0, Graphics.LEFT|Graphics.TOP);
					g.setColor(0xffffff);
					drawCenteredText(g, centerX, centerY, Graphics.HCENTER|Graphics.BASELINE, smallFont);
                    break;
                case 24:
                    if (needsRedraw) {
                        drawBackground(back);
                        needsRedraw = false;
                    }
                    g.drawImage(buffer2, 0, 0, Graphics.LEFT|Graphics.TOP);
                    // drawCenteredText centres only when given this.centerY, so the lines here
                    // start at one third of the height.
                    drawCenteredText(g, centerX, getHeight() / 3, Graphics.HCENTER|Graphics.BASELINE, smallFont);
                    break;
				// Drawn straight to g each frame rather than cached, so the arcs in drawBackground
				// rotate with frame. The text sits in the middle of the area below the menu title.
				// While buffer2 is missing, drawBackground's IllegalStateException skips the text
				// for that frame.
				case 12:
				case 13:
                    try {
						drawBackground(g);
						drawCenteredText(g, centerX, BattleMenu.titleHeight + (this.height - BattleMenu.titleHeight) / 2, Graphics.HCENTER | Graphics.BOTTOM, smallFont);
                    } catch (NullPointerException npe) { ; }
					break;
				case 14:
				case 15:
                    try {
						drawBackground(g);
						drawCenteredText(g, centerX, centerY, Graphics.HCENTER|Graphics.TOP, smallFont);
                    } catch (NullPointerException ne) { ; }
                    break;
                case 17:
					// Pins for the levels before levelIndex are baked into the map layer;
					// releaseImages clears pinImage, so it is reloaded here.
					if (needsRedraw) {
                        releaseImages();
                        if (null == pinImage) {
                            try {
                                pinImage = Image.createImage("/pin.png");
                            } catch (IOException ioe) {
                            }
                        }
						drawBackground(back);
                        for (int i = 0; i < game.levelIndex; i++) {
                            int x = pinPositions[i].col * cellWidth;
                            int y = pinPositions[i].row * cellHeight;
                            back.drawImage(pinImage, x, y, Graphics.LEFT|Graphics.TOP);
                        }
						needsRedraw = false;
					}
					g.drawImage(buffer2, 0, 0, Graphics.LEFT|Graphics.TOP);
                    int x = pinPositions[game.levelIndex].col * cellWidth;
                    int y = pinPositions[game.levelIndex].row * cellHeight;
                    // Blink the current pin
                    if ((System.currentTimeMillis() & 0x3ff) < 512) {
                        g.drawImage(pinImage, x, y, Graphics.LEFT|Graphics.TOP);
                    }
					break;
                // Shows the board with ships over a red background. drawBoard does not hide a
                // computer player's board in this state.
                case 22:
                    if (needsRedraw) {
                        releaseScreens();
                        drawBackground(back);
                        drawBoard(back, b, showShips);
                        needsRedraw = false;
                    }
                    g.drawImage(buffer2, 0, 0, Graphics.LEFT|Graphics.TOP);
                    drawCenteredText(g, centerX, centerY, Graphics.HCENTER|Graphics.BASELINE, smallFont);
                    break;
                case 9:
                    if (needsRedraw) {
                        drawBackground(back);
                        drawBoard(back, b, showShips);
                        needsRedraw = false;
                    }
                    g.drawImage(buffer2, 0, 0,Graphics.LEFT|Graphics.TOP);
                    // The ship being placed is drawn live over the cached board, so it moves
                    // without rebuilding buffer2.
                    drawShip(g, game.heldShip);
                    
                    g.setColor(0xffffff);
                    g.setFont(smallFont);
                    g.drawString("Place Ships", this.width / 2, 1, Graphics.TOP|Graphics.HCENTER);
                    break;
				default:
                    // Any other state frees splash and tile images, paints the background once,
                    // then hands drawing to the model, marking it for redraw on every frame.
                    logos = null;
                    bgColors = null;
                    releaseImages();
					if (needsRedraw) {
						drawBackground(g);
						needsRedraw = false;
					}
                    game.model.redrawPending = true;
					game.model.paint(g, this, game);
					break;

			}
        } catch (NullPointerException npe) {
        } catch (IllegalStateException e) {
            // Background buffer was not ready yet
            needsRedraw = true;
        }
		g.setClip(0, 0, width, height);
	}

	/**
	 * Loads the three tilesets on first use; if any load fails, nothing is drawn. A computer
	 * player's board is skipped in subMode 1 unless the state is 22.
	 */
	private void drawBoard(Graphics g, Board board, boolean showShips) {
		try {
			if (h_image == null) {
				h_image = Image.createImage("/h_tileset.png");
			}
			if (v_image == null) {
				v_image = Image.createImage("/v_tileset.png");
			}
            if (partsImage == null) {
                partsImage = Image.createImage("/parts.png");
            }
		} catch (IOException ioe) {
			return;
		}
		if (game.state != 22
				&& (board.owner) instanceof CpuPlayer && game.subMode == 1) {
			return;
		}
		// Settings slot 3 set to 1 turns on the green outline around each cell.
		if (game.model.settings[3] == 1) {
			for (int x = 0; x < Board.FAR_CORNER.col; x++) {
				for (int y = 0; y < Board.FAR_CORNER.row; y++) {
					g.setColor(0x008800);
					g.drawRect(cellWidth * (x) + offsetX,
							cellHeight * (y) + offsetY,
							cellWidth, cellHeight);
				}
			}
		}
		if (showShips) {
			for (Enumeration e = board.placedShips.elements(); e.hasMoreElements();) {
				drawShip(g, (Ship)e.nextElement());
			}
		}
	}

    /**
     * Drops the tileset and pin images and asks for a collection; drawBoard and state 17 reload
     * them on demand.
     */
    private void releaseImages() {
    	h_image = null;
    	v_image = null;
    	partsImage = null;
        pinImage = null;
        System.gc();
    }
    
    private void releaseScreens() {
        mainImage = null;
        mapImage = null;
    }

	/**
	 * The ship's cells are drawn in order, using Ship.indicesForLength for each cell's tile frame;
	 * a cell past the end of that array uses frame 0.
	 */
	private void drawShip(Graphics g, Ship ship) {
		if (ship == null) {
			return;
		}
		byte[] indices = Ship.indicesForLength(ship.length);
		if (indices == null) {
			return;
		}
		int i = 0;
		for (Enumeration e = ship.cells.elements(); e.hasMoreElements();) {
			Cell c = (Cell) e.nextElement();
			byte index = 0;
			try {
				index = indices[i];
			} catch (ArrayIndexOutOfBoundsException aioobe) {
			}
			drawTile(g, index, ship.horizontal, c);
			i++;
		}
	}

	/**
	 * The tileset is a strip of cell-wide frames; clipping to the cell and shifting the image left
	 * by index*cellWidth shows one frame. For example, index 2 with 16-pixel cells draws the strip
	 * 32 pixels left of the cell. Both tilesets step by cellWidth.
	 */
	private void drawTile(Graphics g, byte index, boolean horizontal, Cell cell) {
		int clipX = cell.col * cellWidth + offsetX;
		int clipY = cell.row * cellHeight + offsetY;
		g.setClip(clipX, clipY, cellWidth, cellHeight);
		if (horizontal) {
			g.drawImage(h_image, clipX - (index * cellWidth), clipY, Graphics.LEFT|Graphics.TOP);
		} else {
			g.drawImage(v_image, clipX - (index * cellWidth), clipY, Graphics.LEFT|Graphics.TOP);
		}
		g.setClip(0, 0, width, height);
	}

	/**
	 * The first call only creates buffer2 and back, then throws, so callers skip the layer until
	 * the next frame. A null g after that returns without drawing.
	 */
	private void drawBackground(Graphics g) throws IllegalStateException {
		if (buffer2 == null) {
			synchronized (this) {
				buffer2 = Image.createImage(width, height);
				back = buffer2.getGraphics();
			}
			throw new IllegalStateException("BG not ready");
		}
		if (g == null) {
			return;
		}
		try {
			switch (game.state) {
			case 1:
				if (game.model.layoutDirty || game.model.redrawPending) {
					drawTitle(g, false);
				}
				break;
			case 6:
			case 9:
			case 19:
				// Board states drop the map and pin images on redraw; subMode 2 uses a black
				// board, and all others use blue.
				if (needsRedraw) {
                    mapImage = null;
                    pinImage = null;
				}
                if (game.subMode == 2) {
                    g.setColor(0x0);
                } else {
					g.setColor(0x2A7CC2);
                }
                g.fillRect(0, 0, width, height);
                break;
			case 7:
			case 8:
			case 10:
			case 11:
			case 16:
            case 21:
            case 24:
				drawTitle(g, false);
				break;
			case 12:
			case 13:
			case 14:
			case 15:

                g.setColor(0x0);
                g.fillRect(0, 0, width, height);
                // Six adjacent 20-degree sectors of a full-canvas oval, green brightening by 0x20
                // per sector; the start angle advances 20 degrees for each frame, so the fan
                // turns.
                for (int i = 0; i < 6; ++i) {
                    g.setColor(0, 0x20 * i, 0);
                    g.fillArc(0, 0, width, height, (frame + i) * 20, 20);
                }
				break;
            case 17:
                g.setColor(0x0);
                g.fillRect(0, 0, width, height);
                // The map image is loaded once; if it fails, the screen stays black with no label.
                if (mapImage == null) {
                    try {
                        mapImage = Image.createImage("/map.png");
                    } catch (Throwable t) {
                        t.printStackTrace();
                        break;
                    }
                }
                g.drawImage(mapImage, 0, 0, Graphics.LEFT|Graphics.TOP);
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.setColor(0xffffff);
                g.drawString("Campaign Map", this.width / 2, this.height - 2, Graphics.HCENTER|Graphics.BOTTOM);
                break;
			default:
				drawTitle(g, false);
				break;
            case 22:
                g.setColor(0xAA0000);
                g.fillRect(0, 0, width, height);
                break;
            }
       } catch (NullPointerException npe) { needsRedraw = true; return; }
    }

	/**
	 * The title image is loaded only when missing. Before loading, the tile images are released to
	 * free memory, and when redraw is true the boards are cleared. If the load fails, nothing is
	 * drawn.
	 */
	private void drawTitle(Graphics g, boolean redraw) {
        if (mainImage == null) {
			if (redraw && null != game) {
				game.clearBoards();
			}
			releaseImages();
            try {
                mainImage = Image.createImage("/main.png");
            } catch (IOException e) {
                return;
            }
        }
        g.setColor(0x0);
		g.fillRect(0, 0, width, height);
		g.drawImage(mainImage, centerX, centerY, Graphics.HCENTER|Graphics.VCENTER);
		
	}

	/**
	 * b.shots maps each shot cell to a hit flag. A hit shows the first cell-wide frame of
	 * partsImage and a miss the fifth, each clipped to its cell.
	 */
	private void drawShots(Graphics g, Board b) {
		Hashtable table = b.shots;
		for (Enumeration e = table.keys(); e.hasMoreElements();) {
			Cell c = (Cell)e.nextElement();
			Boolean hit = (Boolean) table.get(c);
			g.setClip(c.col * cellWidth + offsetX, c.row * cellHeight + offsetY, cellWidth, cellHeight);
			if (hit.booleanValue()) {
				g.drawImage(partsImage, c.col * cellWidth + offsetX,
						c.row * cellHeight+offsetY,Graphics.LEFT|Graphics.TOP);
			} else {
				g.drawImage(partsImage, c.col * cellWidth - (cellWidth * 4)+offsetX,
						c.row * cellHeight + offsetY,Graphics.LEFT|Graphics.TOP);
			}
			g.setClip(0, 0, width, height);
		}
	}

    /**
     * Animation step 0..2, advanced on every drawCursor call.
     */
    private int tileFrame = 0;
    
    /**
     * Fills the cell inset by one pixel so grid lines remain, then shows one frame of partsImage.
     * Tile 1 uses frames 0-2, tile 2 frames 3-5 and tile 3 frames 6-8, picked by tileFrame. In
     * subModes other than 1 and 2 the fill keeps the current colour.
     */
    private final void drawCursor(Graphics g, Cell c, byte tile) {
		if (null == c) { return; }
		int x = c.col * cellWidth;
		int y = c.row * cellHeight;
		this.tileFrame++;
		this.tileFrame %= 3;
		
		if (game.subMode == 1) {
			g.setColor(0x2A7CC2);
		} else {
			if (game.subMode == 2) {
				g.setColor(0x0);
				g.fillRect(x+offsetX + 1, y+offsetY + 1, cellWidth - 1, cellHeight - 1);
			}
		}
		g.setClip(x + offsetX + 1, y + offsetY + 1, cellWidth - 1, cellHeight - 1);
		g.fillRect(x + offsetX, y + offsetY, cellWidth, cellHeight);
		switch (tile) {
        case 1:
            g.drawImage(partsImage, x - (cellWidth * tileFrame) + offsetX, y + offsetY, Graphics.LEFT|Graphics.TOP);
            break;
        case 2:
            g.drawImage(partsImage,
                    x - (cellWidth * (tileFrame + 3)) + offsetX, c.row
                            * cellHeight + offsetY, Graphics.LEFT|Graphics.TOP);
            break;
        case 3:
            g.drawImage(partsImage,
                    x - (cellWidth * (tileFrame + 6)) + offsetX, c.row
                            * cellHeight + offsetY, Graphics.LEFT|Graphics.TOP);
            break;
		default:				
			break;
		}
		g.setClip(0, 0, width, height);
	}

    /**
     * Wraps one string by passing it to wrapLines as a single line.
     */
    public Vector wrapText(String s, int width) {
        return wrapLines(new String[] { s }, width);
    }

    /**
     * Joins the lines with single spaces, splits at each space into words, and packs words
     * greedily while the line fits `width` pixels in the current font field. A "\n" word forces a
     * break. Output lines keep a trailing space, and a word wider than `width` gets a line of its
     * own. An empty array gives no words, so firstElement throws NoSuchElementException.
     */
    public Vector wrapLines(String[] lines, int width) {

        StringBuffer joined = new StringBuffer();
        Vector words = new Vector();

        for (int i = 0; i < lines.length; i++) {
            joined.append(lines[i]);
            if (!lines[i].endsWith(" "))
                joined.append(" ");
        }

        String text = joined.toString();
        joined = null;
        Vector wrapped = new Vector();
        int index = 0;
        int len = 0;
        String rest = text;
        rest.trim();
        // Split into words at each space
        while (index < text.length()) {
            rest = rest.substring(index);
            if ((index = rest.indexOf(" ")) != -1) {
                words.addElement(rest.substring(0, index));
                index++;
            } else {
                index = text.length();
            }
        }

        StringBuffer line = new StringBuffer();
        int delta;
        do {
            String word = (String) words.firstElement();
            words.removeElementAt(0);
            if (word.compareTo("\n") == 0) {
                wrapped.addElement(line.toString());
                line.delete(0, line.length());
            } else {
                delta = line.length();
                line.append(word);
                len = line.length();
                if (font.stringWidth(line.toString()) > width) {
                    line.delete(delta, len);
                    wrapped.addElement(line.toString());
                    line.delete(0, line.length());
                    line.append(word);
                }
                line.append(" ");
            }
        } while (!words.isEmpty());
        wrapped.addElement(line.toString());
        text = null;
        wrapped.trimToSize();
        return wrapped;
    }

    /**
	 * Draws the game's message lines with a dark shadow.
	 * 
	 * @param g the Graphics object to be rendered upon
	 * @param centerX x position of the text
	 * @param centerY y position; the canvas centre centres the lines vertically
	 * @param anchor the text anchor
	 * @param f the font to use
	 */
	final void drawCenteredText(Graphics g, int centerX, int centerY, int anchor, Font f) {
		if (game.messages == null) { return; }
		g.setFont(f);
		// Sets the shared font field, so later wrapLines calls measure with the font used for
		// drawing.
		font = f;
		int textHeight = f.getHeight();
		int yPos = centerY;
		// Lines are centred vertically only when the canvas centre is passed. For example, three
		// 13-pixel lines around centre 104 start at 104-19=85. Any other y is the first line's
		// position.
		if (centerY == this.centerY) {
			yPos = this.centerY - (textHeight * game.messages.size()) / 2;
		}
		for (int i = 0; i < game.messages.size(); i++) {
			// A black copy drawn one pixel right and one pixel up from the white text acts as a
			// shadow.
			g.setColor(0x0);
			g.drawString((String)game.messages.elementAt(i), centerX + 1, yPos + (i * textHeight) + 1,
					anchor);
			g.setColor(0xffffff);
			g.drawString((String)game.messages.elementAt(i), centerX, yPos + (i * textHeight) + 2,
					anchor);
		}
	}    

	public synchronized void keyPressed(int code) {
		try {
            // Keys are ignored while a frame is being drawn. Accepted presses set resumeFlag and
            // pass the mapped key to the game, and any exception, such as no game attached, is
            // swallowed.
            if (game.frameDrawn) {
                game.resumeFlag = true;
                int key = mapKey(code);
                game.handleKey(key);
            }
		} catch (Exception e) {
		}
	}

	/**
	 * Releases are not gated by frameDrawn, so a release always clears resumeFlag unless the game
	 * call throws.
	 */
	public synchronized void keyReleased(int code) {
		try {
			game.releaseKey(mapKey(code));
			game.resumeFlag = false;
		} catch (Exception e) {
		}
	}

	/**
	 * Pound and star become the codes 666 and 999. Direction game actions and number keys 2, 8, 4,
	 * 6 and 5 become Canvas UP, DOWN, LEFT, RIGHT and FIRE, and any other code is returned
	 * unchanged.
	 */
	public int mapKey(int keyCode) {
		if (keyCode == KEY_POUND) { return 666; }
		if (keyCode == KEY_STAR) { return 999; }

		int gameAction = getGameAction(keyCode);
		if (gameAction == UP || keyCode == KEY_NUM2) {
			keyCode = Canvas.UP;
		} else if (gameAction == DOWN || keyCode == KEY_NUM8) {
			keyCode = Canvas.DOWN;
		} else if (gameAction == LEFT || keyCode == KEY_NUM4) {
			keyCode = Canvas.LEFT;
		} else if (gameAction == RIGHT || keyCode == KEY_NUM6) {
			keyCode = Canvas.RIGHT;
		} else if (gameAction == FIRE || keyCode == KEY_NUM5) {
			keyCode = Canvas.FIRE;
		}
		return keyCode;
	}

	protected void sizeChanged(int w,int h) {
		// The canvas size fields and centre point are updated so layout and both buffers are
		// rebuilt at the new size.
		width = w;
		height = h;
		this.centerX = w / 2;
		this.centerY = h / 2;
		needsRedraw = true;
		needsLayout = true;
        buffer = null;
        buffer2 = null;
    }
}
