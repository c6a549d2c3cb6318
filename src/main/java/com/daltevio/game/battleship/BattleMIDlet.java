/*
 * Runs the game's application lifecycle: the constructor builds the canvas and text resources, the
 * first start creates and wires the game, sets state 0 and drives it from a Timer, and later
 * starts only reshow the canvas. Pausing pauses the game, and destroying cancels the timer.
 */
package com.daltevio.game.battleship;

import java.util.Timer;

import javax.microedition.midlet.MIDlet;

public class BattleMIDlet extends MIDlet {
    /**
     * Set by the constructor so the static quit can reach the running MIDlet; cleared by quit.
     */
    public static BattleMIDlet instance;
    public BoardCanvas canvas = null;
    public BattleGame game = null;
    private Timer timer = null;
    static BattleshipText resources;

    public BattleMIDlet() {
        instance = this;
        this.canvas = new BoardCanvas();
        resources = new BattleshipText();
    }

    @Override // javax.microedition.midlet.MIDlet
    protected void startApp() {
        // A null game marks the first start; a start after a pause takes the resume path below.
        if (this.game == null) {
            this.game = new BattleGame();
            this.canvas.setGame(this.game);
            this.game.showView(this.canvas);
            this.game.initialize();
            this.canvas.init();
            this.game.setState((byte) 0);
            this.game.statusText = getAppProperty("MIDlet-Version");
            this.timer = new Timer();
            // The game runs as a TimerTask: first tick after 10 ms, then every 100 ms, about ten
            // ticks a second.
            this.timer.schedule(this.game, 10L, 100L);
            return;
        }
        this.game.showView(this.canvas);
        this.canvas.needsRedraw = true;
    }

    @Override // javax.microedition.midlet.MIDlet
    protected void pauseApp() {
        if (this.game != null) {
            this.game.pauseGame();
        }
        notifyPaused();
    }

    @Override // javax.microedition.midlet.MIDlet
    protected void destroyApp(boolean unconditional) {
        // The null check and reset make a second destroy call do nothing.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
