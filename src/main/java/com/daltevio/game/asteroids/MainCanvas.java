package com.daltevio.game.asteroids;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Shows the splash logos and the title screen, and keeps the
 * high score records.
 */
public class MainCanvas extends FullCanvas {
    public boolean redraw = false;
    public int frame = 0;

    //Local Values
    public int selectedOption = 2;

    /**
     * State ids for runIntro; 0 ends its loop.
     */
    public final int idleState = 0;
    public final int statePublisher = 1;
    public final int stateLicensor = 2;
    public final int stateTitle = 3;
    public final int stateRanking = 6;

    // runIntro shows the canvas before it chooses the first state; a paint in between draws the
    // publisher logo, as the title's first paint would release the logos.
    public int state = statePublisher;

    public Image publisherLogo = null;
    public Image licensorLogo = null;
    public Image titleLogo = null;
    public Image optionsImage = null;
    public Image playImage = null;
    public Image instructionsImage = null;
    public Image bannerImage = null;
    public Image emblemImage = null;

    public int transition = 0;

    public boolean keyLocked = false;
    public boolean needsRedraw = true;
    public boolean firstRun = true;
    public boolean running = true;

    /**
     * Times in milliseconds for the publisher logo, the licensor logo and the ranking screen.
     */
    public final int splashDelay = 2000;
    public final int licensorDelay = 4000;
    public final int demoDelay = 8000;

    //Scores
    public long stateTime;
    /**
     * 100 bytes holding 10 entries of 10 bytes each: 3 name bytes, then 7 ASCII digit bytes.
     */
    public byte[] records = null;

    /**
     * Used both as the name length in bytes and as the offset of the digits inside an entry.
     */
    public final static int NAME_LENGTH = 3;
    public final static int SCORE_DIGITS = 7;
    public final static int MAX_ENTRIES = 10;
    public final static int ENTRY_COUNT = 10;
    public final static int RECORD_SIZE = 100;
    public final static String RECORD_STORE_NAME = "_Asteroids_SD";
    public final static int STORE_SIZE = 100;

    /**
     * Creates the intro canvas and loads its images
     */
    public MainCanvas() {
        //Get Screen Size
        width = getWidth();
        height = getHeight();

        //Set name chars
        nameChars = new char[NAME_LENGTH];

        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        // Needs Asteroids.display set first. A failed image load is ignored and leaves that image
        // null.
        loadLogos();
        loadImages();
    }

    public void loadLogos() {
        try {
            // More than two colours selects the colour logos, otherwise the monochrome ones.
            if (Asteroids.display.numColors() > 2) {
                //Color Logos
                publisherLogo = Image.createImage("/images/colour/ifone.png");
                licensorLogo = Image.createImage("/images/colour/atari.png");
            } else {
                //B&W
                publisherLogo = Image.createImage("/images/ifone.png");
                licensorLogo = Image.createImage("/images/atari.png");
            }

        } catch (Exception caught) {
        }
    }

    /**
     * Called on the first title paint; the logo states are only used on the first runIntro, so
     * they are never drawn again.
     */
    public void releaseLogos() {
        publisherLogo = null;
        licensorLogo = null;
    }

    public void loadImages() {
        try {
            titleLogo = Image.createImage("/images/logo.png");
            optionsImage = Image.createImage("/images/options.png");
            playImage = Image.createImage("/images/play.png");
        } catch (Exception caught) {
        }
    }

    /**
     * The first call steps through publisher logo, licensor logo and title; later calls go
     * straight to the title. With the 2000 and 4000 ms delays the title appears about 6 seconds
     * after the first call.
     */
    public void runIntro() {

        //show
        Asteroids.display.setCurrent(this);

        //run
        running = true;
        needsRedraw = true;
        stateTime = System.currentTimeMillis();

        if (firstRun) {
            state = statePublisher;
            firstRun = false;
        } else {
            if (state != stateRanking) {
                redraw = true;
            }
            state = stateTitle;
        }

        // There is no sleep here: the loop repaints and collects on every pass until keyPressed
        // sets state to 0.
        while (state != idleState) {

            //Logo states
            if (state == statePublisher) {
                //Waiting for publisher logo time to expire
                if ((System.currentTimeMillis() - stateTime) > splashDelay) {
                    stateTime = System.currentTimeMillis();
                    state = stateLicensor;
                    // Records load while the licensor logo shows, once the first splash time is
                    // over.
                    loadRecords();
                } //end if
            } else if (state == stateLicensor) {
                //Waiting for licensor logo time to expire
                if ((System.currentTimeMillis() - stateTime) > licensorDelay) {
                    stateTime = System.currentTimeMillis();
                    state = stateTitle;
                } //end if
            } else if (state == stateRanking) {
                //Waiting for Ranking time to expire
                if ((System.currentTimeMillis() - stateTime) > demoDelay) {
                    stateTime = System.currentTimeMillis();
                    state = stateTitle;
                } //end if
            } //end if

            //gc
            System.gc();

            //Ask for repaint
            this.repaint();
        }
        //end intro loop
    } //end method


    public void paint(Graphics g) {
        //switch depending on the state of the display
        if (state == statePublisher) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, width, height);
            g.drawImage(publisherLogo, (width/2 - publisherLogo.getWidth()/2), (height/2 - publisherLogo.getHeight()/2), Graphics.TOP | Graphics.LEFT);
        } else if (state == stateLicensor) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, width, height);
            g.drawImage(licensorLogo, (width/2 - licensorLogo.getWidth()/2), (height/2 - licensorLogo.getHeight()/2), Graphics.TOP | Graphics.LEFT);
        } else if (state == stateTitle) {
            // The title is painted once per visit; runIntro sets needsRedraw so that re-entry
            // repaints it.
            if (needsRedraw) {
                releaseLogos();
                g.setColor(0x000000);
                g.fillRect(0, 0, width, height);

                //Paint Logo
                g.drawImage(titleLogo, (width/2 - titleLogo.getWidth()/2), (height/2 - titleLogo.getHeight()/2), Graphics.TOP | Graphics.LEFT);

                //Paint Buttons
                g.drawImage(optionsImage, 0, (height - playImage.getHeight()), Graphics.TOP | Graphics.LEFT);
                g.drawImage(playImage, (width - playImage.getWidth()), (height - 1) - (playImage.getHeight()), Graphics.TOP | Graphics.LEFT);

                needsRedraw = false;
            }
        }
    }

    //The Draw Text routine
    private void drawText( String text, int x, int y, Graphics g) {
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    //On Key Press
    public void keyPressed(int code) {

        if (keyLocked)
            return;


        try {
            int game = getGameAction(code);

            //if title screen
            if (state == stateTitle) {
                //Start Button
                if (code == -7) {
                    //go to game
                    // Only on the title: -7 starts the game and -6 opens the menu. State 0 ends
                    // runIntro, so the run loop picks up the new screen.
                    Asteroids.screen = Asteroids.screenIds.gameScreen;
                    state = idleState;
                } else if (code == -6) {
                    //go to menu
                    Asteroids.screen = Asteroids.screenIds.menuScreen;
                    state = idleState;
                }//end if

            }
        } catch (Exception e) {
        }
    }

    public void keyReleased(int code) {
        keyLocked = false;
    }

    private void loadRecords() {
        RecordStore store = null;

        // Defaults go into the buffer first, so a missing or unreadable store still leaves a full
        // table.
        try {
            //set up buffer
            records = new byte[STORE_SIZE];

            // Fill in default scores before loading the store
            resetRecords();

            store =
               RecordStore.openRecordStore(RECORD_STORE_NAME, false);
            // Record id 1 is the first record added to the store, which holds only the score
            // table.
            store.getRecord(1, records, 0);

            store.closeRecordStore();

        } catch (RecordStoreNotFoundException exc) {

            // On first run the store is created holding the default scores.
            try {
                //Create the store with the default scores
                store =
                    RecordStore.openRecordStore(RECORD_STORE_NAME, true);
                store.addRecord(records, 0, STORE_SIZE);

                //Save data to backing store
                store.closeRecordStore();

            } catch (RecordStoreNotFoundException exc2) {
                // Should not ever happen...ignore exception
            } catch (RecordStoreFullException exc2) {
                //Leave scores un-saved
            } catch (RecordStoreException exc2) {
                //Couldn't save scores
            }

        } catch (RecordStoreFullException exc) {
        } catch (RecordStoreException exc) {
        }
    }

    public void saveRecords() {
        RecordStore store = null;

        try {
            store =
               RecordStore.openRecordStore(RECORD_STORE_NAME, false);
            // Overwrites record 1; if the store is missing it is created with the current table.
            store.setRecord(1, records, 0, STORE_SIZE);

            //Save data to backing store
            store.closeRecordStore();
        } catch (RecordStoreNotFoundException exc) {
            try {
                store =
                    RecordStore.openRecordStore(RECORD_STORE_NAME, true);
                store.addRecord(records, 0, STORE_SIZE);
                store.setRecord(1, records, 0, STORE_SIZE);

                //Save data to backing store
                store.closeRecordStore();
            } catch (Exception exc2) {
                //Couldn't save scores
            }
        } catch (Exception exc) {
            //Couldn't save scores
        }
    }

    public void getEnteredName() {
        new String(nameChars, 0, nameLength);
    }

    /**
     * Default table: the listed names with scores 20000 - i*1950, so 20000, 18050 and so on down
     * to 2450 for the tenth entry. Only the first three bytes of each name are copied.
     */
    private void resetRecords() {
        int p = 0;

        for (int i = 0; i < MAX_ENTRIES; i++) {
            byte[] bytes = "             ".getBytes();

            if (i == 0) {
                bytes = "ACE           ".getBytes();
            } else if (i == 1) {
                bytes = "ZAP           ".getBytes();
            } else if (i == 2) {
                bytes = "ADE           ".getBytes();
            } else if (i == 3) {
                bytes = "HIP           ".getBytes();
            } else if (i == 4) {
                bytes = "HOP           ".getBytes();
            } else if (i == 5) {
                bytes = "DOL           ".getBytes();
            } else if (i == 6) {
                bytes = "END           ".getBytes();
            } else if (i == 7) {
                bytes = "SKY           ".getBytes();
            } else if (i == 8) {
                bytes = "MOR           ".getBytes();
            } else if (i == 9) {
                bytes = "PET           ".getBytes();
            }

            System.arraycopy(bytes, 0, records, p, NAME_LENGTH);
            writeScore(i, 20000 - (i * 1950));
            p += 10;
        }
    }

    // Each entry is 10 bytes: 3 name characters followed by 7 score digits
    private void writeScore(int slot, int score) {
        // Offset of the digits, e.g. slot 2 starts at 2*10 + 3 = 23.
        int p2 = (slot * 10) + NAME_LENGTH;

        // Writes digits right to left, zero padded, e.g. 1234 becomes "0001234"; only the lowest
        // seven digits of a larger score are kept.
        for (int j = (p2 + SCORE_DIGITS) - 1; j >= p2; score /= 10, j--) {
            records[j] = (byte) (48 + score % 10);
        }

    }

    /**
     * Reads the seven digits back, e.g. "0018050" gives 18050.
     */
    public int readScore(int slot) {
        int i = (slot * 10) + NAME_LENGTH;
        int j = SCORE_DIGITS;
        int k = 0;

        while (j-- > 0) {
            k = (k * 10) + (records[i++] - 48);
        }

        return k;
    }

    /**
     * Inserts at position n: entries n to 8 move down one place, the last entry is dropped, then
     * the table is saved.
     */
    private void writeEntry(int n, int score, String name) {
        int k = n * 10;

        //shift entry if not last
        if (n < MAX_ENTRIES) {
            // Example n = 2: (10-2)*10 - 10 = 70 bytes move from offset 20 to 30, and arraycopy
            // copes with the overlap. For n = 9 nothing moves.
            System.arraycopy(records, k, records, k + 10, (MAX_ENTRIES -
                                                                n) * 10 -
                             10);
        }

        // Padding fills short names to three bytes; longer names are cut to three.
        name = name + "           ";
        System.arraycopy(name.getBytes(), 0, records, k, NAME_LENGTH);
        writeScore(n, score);

        //Update and save score record
        saveRecords();
    }

    /**
     * Stores the name in nameChars with the game's score at the place isHighScore found.
     */
    public void submitName() {
        writeEntry(Asteroids.gameCanvas.highScoreSlot, Asteroids.gameCanvas.score,
                   new String(nameChars, 0, NAME_LENGTH));
    }

    public int cursor;
    public int selected;
    public char[] nameChars;
    public int nameLength;
    private int width;
    private int height;
    boolean editing = false;
    private Font font;
}
