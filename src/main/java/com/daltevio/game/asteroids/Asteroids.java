package com.daltevio.game.asteroids;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet entry point. Runs the loop that switches between the game screens.
 */
public class Asteroids extends MIDlet implements Runnable {

    // Screen ids
    public static ScreenIds screenIds;
    public String screenTitle = "";
    /**
     * The run loop polls this id; screens change it to switch, and 0 ends the application.
     */
    public static volatile int screen;
    public static MainCanvas canvas;
    public static AsteroidsCanvas gameCanvas;

    private Thread gameThread; // Game loop thread

    // Interface and menu elements
    private Command backCommand;

    private Command selectCommand;

    /**
     * Sets up the application objects and starts on the intro screen.
     */
    public Asteroids() {
        Asteroids.screenIds = new ScreenIds();
        // Initialize application objects
        Asteroids.display = Display.getDisplay(this);
        Asteroids.gameCanvas = new AsteroidsCanvas();
        Asteroids.canvas = new MainCanvas();
        Asteroids.screen = 1;
        // This first use of GameStrings loads the language file.
        backCommand = new Command(GameStrings.backText, Command.BACK, 1);
        selectCommand = new Command(GameStrings.selectText, Command.OK, 1);
    }

    /**
     * Called when the application is activated.
     */
    public void startApp() {
        // startApp is called again after a pause; the loop thread is only created on the first
        // call.
        if (gameThread == null) {
            // Initialize and startup the game loop
            gameThread = new Thread(this);
            gameThread.start();
        } else {
            // Resume game
            canvas.running = true;
            canvas.needsRedraw = true;

            if (Asteroids.screen == screenIds.gameScreen) {
                gameCanvas.setMenuVisible(false);
            } else {
                canvas.running = true;
                canvas.needsRedraw = true;
            }
        } // end if
    } // end if

    /**
     * Called when the application is backgrounded.
     */
    public void pauseApp() {
        // startApp hides this menu again when resuming on screen 2.
        gameCanvas.setMenuVisible(true);
        notifyPaused();
    }

    /**
     * Called when the application should stop.
     * @param unconditional
     */
    public void destroyApp(boolean unconditional) {
        // Ends the title, the game and the run loop, so no thread runs on after the application.
        // gameThread is cleared first, so the loop does not notify the host a second time.
        gameThread = null;
        Asteroids.screen = 0;
        canvas.state = canvas.idleState;
        gameCanvas.gameState = gameCanvas.STATE_GAME_OVER;
        notifyDestroyed();
    }

    /**
     * Gets the current application screen
     *
     * @return Current screen ID
     */
    public int getScreen() {
        return Asteroids.screen;
    }

    /**
     * Main loop. Screens: 1 intro, 2 game, 3 main menu, 8 name entry,
     * any other non-zero id a text or score screen, 0 quits.
     */
    public void run() {

        // Each branch blocks until its screen changes Asteroids.screen; a new form is built on
        // every visit and dropped on return.
        while (Asteroids.screen != 0) {
            if (Asteroids.screen == 1) {
                //Runs intro animation
                canvas.runIntro();

            } else if (Asteroids.screen == screenIds.gameScreen) {
                //Run Main Game Loop
                gameCanvas.gameLoop();

                //Reset game screen state
                gameCanvas.setMenuVisible(false);
                // Clears menu and banner state so the next game screen starts without leftovers.
                gameCanvas.menuOpen = false;
                gameCanvas.message = null;
                gameCanvas.drawMessage = true;

            } else if (Asteroids.screen == screenIds.menuScreen) {
                //Show Main menu
                MainMenu menu = new MainMenu(this);
                menu.waitForReturn();
                menu = null;

            } else if (Asteroids.screen == 8) {
                //Show name entry
                NameEntryForm enterName = new NameEntryForm(this);
                enterName.showAndWait();
                enterName = null;
            } else if (Asteroids.screen != 0) {
                //Show text or highscore screen
                HighScoreForm scores = new HighScoreForm(this);
                scores.waitForStateChange();
                scores = null;
            } //end if
        } //end loop

        //Clean up and shutdown application, unless destroyApp has done so
        if (gameThread != null) {
            notifyDestroyed();
        }
    } //end loop

    public static Display display;
}
