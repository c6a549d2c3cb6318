/*
 * Drives the asteroids MIDlet from start to quit in one headless host, started once in startPhone.
 * The tests run in name order, and each starts from the screen that the one before it left. The
 * helpers press or hold keys on the title canvas or the game canvas, and wait on Asteroids.display
 * and on the canvases' fields. They fire a screen's commands by reading the screen's own command
 * fields through reflection. The tests share the midlet, Asteroids.canvas, Asteroids.gameCanvas
 * and the stored score table, which f_ changes and then reads back. z_ ends the MIDlet, so it has
 * to sort last.
 */
package com.daltevio.game.asteroids;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import com.daltevio.Phone;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The asteroids MIDlet's jobs, used as a player would, in one run of the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AsteroidsJobsTest {

    private static Asteroids midlet;

    @BeforeClass
    public static void startPhone() {
        Phone.start("com.daltevio.game.asteroids.Asteroids");
        // The cast fails the class setup with a ClassCastException if the MIDlet that the host
        // made current is not an Asteroids.
        midlet = (Asteroids) MIDletBridge.getCurrentMIDlet();
    }

    /**
     * The key stays down for hold milliseconds and is then released. The 50 ms pause after the
     * release gives the canvas's own thread time to react before the next step reads its state.
     */
    private static void press(MainCanvas title, int key, long hold) {
        title.keyPressed(key);
        Phone.pause(hold);
        title.keyReleased(key);
        Phone.pause(50);
    }

    private static void press(AsteroidsCanvas game, int key, long hold) {
        game.keyPressed(key);
        Phone.pause(hold);
        game.keyReleased(key);
        Phone.pause(50);
    }

    /**
     * Waits up to 3 s with the key down and fails the test if taken never turns true. A fixed
     * hold, as in press, could end between two frames and so never be seen by the game.
     */
    private static void hold(AsteroidsCanvas game, int key, BooleanSupplier taken) {
        game.keyPressed(key);
        Phone.waitFor("the key " + key + " to be taken", 3000, taken);
        game.keyReleased(key);
        Phone.pause(50);
    }

    /**
     * Polls for up to 3 s until the current displayable is an instance of type, then returns that
     * displayable for the caller to cast.
     */
    private static Displayable showing(final Class type) {
        Phone.waitFor(type.getName(), 3000,
                () -> type.isInstance(Asteroids.display.getCurrent()));
        return Asteroids.display.getCurrent();
    }

    /** Gives the screen's command that its own field holds, as pressing it would. */
    private static void command(Displayable screen, String name) throws Exception {
        // getDeclaredField finds only fields declared on the screen's own class. A missing name
        // throws NoSuchFieldException, which fails the calling test.
        Field field = screen.getClass().getDeclaredField(name);
        field.setAccessible(true);
        ((CommandListener) screen).commandAction((Command) field.get(screen), screen);
    }

    /**
     * Menu rows as the tests use them: 0 is the score table, 1 to 3 are the text screens, and 4
     * quits, either to the title or out of the MIDlet. setSelectedIndex followed by selectCommand
     * does what choosing the row does.
     */
    private static void select(int index) throws Exception {
        MainMenu menu = (MainMenu) showing(MainMenu.class);
        menu.setSelectedIndex(index, true);
        command(menu, "selectCommand");
    }

    /**
     * Joins the texts of the StringItems only, in form order. The name TextField of a
     * NameEntryForm adds nothing, so f_ can compare the whole text.
     */
    private static String text(Form form) {
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof StringItem) {
                all.append(((StringItem) form.get(i)).getText());
            }
        }
        return all.toString();
    }

    private static void toTitle() {
        // The 10 s limit covers the logos that come before the title when the MIDlet starts.
        Phone.waitFor("the title", 10000,
                () -> Asteroids.canvas.state == Asteroids.canvas.stateTitle
                        && Asteroids.display.getCurrent() == Asteroids.canvas);
        // The title's loop sets its state as it starts; a player sees the title before pressing.
        Phone.pause(200);
    }

    /**
     * From the title, -7 starts a game, as b_ shows. The 8 s wait covers the WAVE and GET READY
     * messages that come before STATE_PLAYING.
     */
    private static AsteroidsCanvas startGame() {
        toTitle();
        press(Asteroids.canvas, -7, 50);
        final AsteroidsCanvas game = Asteroids.gameCanvas;
        Phone.waitFor("the wave to start", 8000, () -> game.gameState == game.STATE_PLAYING);
        return game;
    }

    private static byte[] storedTable() throws Exception {
        // Passing false opens the store without creating it, so a table that was never stored
        // makes this throw. Record 1 holds the ten-slot table that is compared byte for byte with
        // records.
        RecordStore store = RecordStore.openRecordStore(MainCanvas.RECORD_STORE_NAME, false);
        byte[] table = store.getRecord(1);
        store.closeRecordStore();
        return table;
    }

    @Test
    public void a_startShowsTheLogosThenTheTitleAndStoresTheDefaultTable() throws Exception {
        // Each logo state has to appear within its limit. Pressing -7 on the licensor logo moves
        // Asteroids.screen to 1 and leads on to the title.
        final MainCanvas intro = Asteroids.canvas;
        Phone.waitFor("the publisher logo", 2000, () -> intro.state == intro.statePublisher);
        Phone.waitFor("the licensor logo", 4000, () -> intro.state == intro.stateLicensor);
        press(intro, -7, 50);
        assertEquals(1, Asteroids.screen);
        toTitle();

        assertEquals(20000, intro.readScore(0));
        // Each slot takes ten bytes and begins with its three-letter name, so slot 9's name starts
        // at byte 90.
        assertEquals("ACE", new String(intro.records, 0, 3));
        assertEquals(2450, intro.readScore(9));
        assertEquals("PET", new String(intro.records, 90, 3));
        assertArrayEquals(intro.records, storedTable());

        // The host may paint a canvas that runIntro shows before it has chosen the first state.
        MainCanvas shown = new MainCanvas();
        // Painting into an offscreen image's Graphics exercises paint without touching the
        // display. The fresh canvas must already have its publisher logo.
        shown.paint(Image.createImage(shown.getWidth(), shown.getHeight()).getGraphics());
        assertNotNull(shown.publisherLogo);
    }

    @Test
    public void b_theSoftKeysOfTheTitleOpenTheMenuAndStartAGame() throws Exception {
        toTitle();
        // At the title, -6 opens the MainMenu, whose row 4 reads quitGameText there; during a
        // game, d_ finds quitToMenuText in its place.
        press(Asteroids.canvas, -6, 50);
        MainMenu menu = (MainMenu) showing(MainMenu.class);
        assertEquals(GameStrings.quitGameText, menu.getString(4));
        command(menu, "backCommand");
        toTitle();

        press(Asteroids.canvas, -7, 50);
        final AsteroidsCanvas game = Asteroids.gameCanvas;
        Phone.waitFor("WAVE 1", 3000, () -> "WAVE 1".equals(game.message));
        Phone.waitFor("GET READY", 4000, () -> GameStrings.getReadyText.equals(game.message));
        Phone.waitFor("the wave", 4000, () -> game.gameState == game.STATE_PLAYING);
        int asteroids = 0;
        for (int i = 0; i < game.maxAsteroids; i++) {
            asteroids += game.asteroidAlive[i] ? 1 : 0;
        }
        // Wave 1 holds one large and one small asteroid (1L0M1S in AsteroidsRulesTest), so two
        // slots are alive.
        assertEquals(2, asteroids);
        assertEquals(3, game.shipCount);
    }

    @Test
    public void c_theKeypadRotatesThrustsFiresAndJumps() {
        // Relies on b_ having left the first wave playing.
        final AsteroidsCanvas game = Asteroids.gameCanvas;
        assertEquals(game.STATE_PLAYING, game.gameState);
        // The asteroids are held still in a corner, so that none hits the ship while it is tried.
        for (int i = 0; i < game.maxAsteroids; i++) {
            // Every slot is changed, dead ones included, so an asteroid that comes alive later
            // also starts still at the origin.
            game.asteroidVX[i] = 0;
            game.asteroidVY[i] = 0;
            game.asteroidXf[i] = 0;
            game.asteroidYf[i] = 0;
        }
        Phone.waitFor("the ship", 3000, () -> game.shipVisible && game.shipCollision);
        // The game reads the keys once a frame, so each is held until the game has taken it.
        final int heading = game.heading;
        hold(game, Canvas.KEY_NUM6, () -> game.heading % 360 != heading % 360);
        // Headings are compared mod 360, since the 361-entry tables allow both 0 and 360. Example:
        // from 350 to 5 gives (5 - 350 + 360) % 360 = 15, under 180, so the ship turned clockwise.
        assertTrue("turned right", (game.heading - heading + 360) % 360 < 180);
        final int right = game.heading;
        hold(game, Canvas.KEY_NUM4, () -> game.heading % 360 != right % 360);
        assertTrue("turned left", (right - game.heading + 360) % 360 < 180);

        hold(game, Canvas.KEY_NUM5, () -> game.vX != 0 || game.vY != 0);

        // The fire flag starts cleared before the press. The check then looks in all six bullet
        // slots for one of type 0 that is alive or still waiting to be erased.
        game.fireKey = false;
        hold(game, Canvas.KEY_NUM2, () -> {
            boolean fired = false;
            for (int i = 0; i < 6; i++) {
                fired |= game.bulletType[i] == 0
                        && (game.bulletAlive[i] || game.bulletErasePending[i]);
            }
            return fired;
        });

        // KEY_NUM8 sets respawnFlash, and the ship must come back within 3 s.
        hold(game, Canvas.KEY_NUM8, () -> game.respawnFlash);
        Phone.waitFor("the ship back", 3000, () -> !game.respawnFlash);

        // The last asteroid gone, the wave is clear and the next one begins.
        for (int i = 0; i < game.maxAsteroids; i++) {
            game.asteroidAlive[i] = false;
        }
        // With the enemy hidden as well as every asteroid dead, nothing is left on the field.
        game.eVisible = false;
        Phone.waitFor("WAVE CLEAR", 3000, () -> GameStrings.waveClearText.equals(game.message));
        Phone.waitFor("WAVE 2", 4000, () -> "WAVE 2".equals(game.message));
        Phone.waitFor("the second wave", 6000, () -> game.gameState == game.STATE_PLAYING);
    }

    @Test
    public void d_pauseTheMenuAndBackResumeTheSameGame() throws Exception {
        final AsteroidsCanvas game = Asteroids.gameCanvas;
        // During play, -7 toggles the pause: the first press opens the menu with pausedText, and
        // the second closes it.
        press(game, -7, 50);
        assertTrue(game.menuOpen);
        assertEquals(GameStrings.pausedText, game.message);
        Phone.pause(200); // a frame already begun ends
        // The positions copied here must stay the same for 300 ms while paused, and must change
        // within 4 s once play resumes.
        int[] x = game.asteroidXf.clone();
        Phone.pause(300);
        assertArrayEquals(x, game.asteroidXf);
        press(game, -7, 50);
        assertFalse(game.menuOpen);
        Phone.waitFor("the asteroids moving", 4000, () -> !Arrays.equals(x, game.asteroidXf));

        // A score set by hand shows that backing out of the menu keeps the running game, not a new
        // one.
        game.score = 1230;
        press(game, -6, 50);
        MainMenu menu = (MainMenu) showing(MainMenu.class);
        assertEquals(GameStrings.quitToMenuText, menu.getString(4));
        int shipsLeft = game.shipCount;
        command(menu, "backCommand");
        // Back returns the same canvas object, and resumeGame is cleared once the game goes on.
        assertSame(game, showing(AsteroidsCanvas.class));
        Phone.waitFor("the game to go on", 3000, () -> !game.resumeGame);
        assertEquals(1230, game.score);
        assertEquals(shipsLeft, game.shipCount);

        press(game, -6, 50);
        // Row 4 during a game goes back to the title, which resets the game: score 0 and no game
        // to resume.
        select(4);
        toTitle();
        assertFalse(game.resumeGame);
        assertEquals(0, game.score);
    }

    @Test
    public void e_theMenuShowsTheScoresAndTheTexts() throws Exception {
        toTitle();
        press(Asteroids.canvas, -6, 50);
        select(0);
        HighScoreForm scores = (HighScoreForm) showing(HighScoreForm.class);
        String table = text(scores);
        // Rows are numbered with two digits, and the score column is padded, so a four-digit score
        // such as 2450 is followed by one more space than 20000.
        assertTrue(table, table.startsWith("01. 20000  ACE"));
        assertTrue(table, table.contains("\n02. 18050  ZAP"));
        assertTrue(table, table.contains("\n10. 2450   PET"));
        command(scores, "backCommand");

        String[] texts = {GameStrings.instructionsBody, GameStrings.controlsBody,
                GameStrings.creditsBlurb};
        // Rows 1 to 3 each open a HighScoreForm other than the score table, whose whole text must
        // equal the matching string.
        for (int i = 0; i < texts.length; i++) {
            select(i + 1);
            Phone.waitFor("screen " + (i + 1), 3000,
                    () -> Asteroids.display.getCurrent() instanceof HighScoreForm
                            && Asteroids.display.getCurrent() != scores);
            HighScoreForm form = (HighScoreForm) Asteroids.display.getCurrent();
            assertEquals(texts[i], text(form));
            command(form, "backCommand");
            Phone.waitFor("the menu", 3000, () -> Asteroids.display.getCurrent() instanceof MainMenu);
        }
        // Back on the main menu returns to the title, where the next test starts.
        command(Asteroids.display.getCurrent(), "backCommand");
    }

    /**
     * shipCount 1 makes destroyShip take the last ship, which ends the game with the score set
     * here and opens the name form if that score qualifies.
     */
    private static NameEntryForm gameOverWith(int score) {
        final AsteroidsCanvas game = startGame();
        // The last ship is lost while the game stands paused, so that the game's thread, which
        // moves the ship, does not run beside the loss.
        press(game, -7, 50);
        Phone.pause(200);
        game.score = score;
        game.shipCount = 1;
        game.destroyShip();
        press(game, -7, 50);
        Phone.waitFor("GAME OVER", 4000, () -> GameStrings.gameOverText.equals(game.message));
        return (NameEntryForm) showing(NameEntryForm.class);
    }

    private static TextField nameField(Form form) {
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof TextField) {
                return (TextField) form.get(i);
            }
        }
        // Fails the test when the form has no TextField.
        throw new AssertionError("no name field");
    }

    @Test
    public void f_aScoreForTheTableTakesTheNameThatIsEntered() throws Exception {
        NameEntryForm form = gameOverWith(15000);
        // Slot 3 counts from zero, so it is the fourth row. The form shows row 3 (ADE) and the old
        // slot 3 (HIP), which is now shown as row 5.
        assertEquals(3, Asteroids.gameCanvas.highScoreSlot);
        // The rows before and after the new one, around a blank row; the stored ones below move
        // one place down.
        assertEquals("\n3.   16100    ADE    \n           \n5.   14150    HIP    \n", text(form));
        // The entered name is stored in slot 3's bytes 30 to 32, and the old 14150 moves to slot
        // 4.
        nameField(form).setString("ZED");
        command(form, "okCommand");
        toTitle();
        assertEquals(15000, Asteroids.canvas.readScore(3));
        assertEquals("ZED", new String(Asteroids.canvas.records, 30, 3));
        assertEquals(14150, Asteroids.canvas.readScore(4));
        assertArrayEquals(Asteroids.canvas.records, storedTable());

        press(Asteroids.canvas, -6, 50);
        select(0);
        HighScoreForm scores = (HighScoreForm) showing(HighScoreForm.class);
        assertTrue(text(scores).contains("\n04. 15000  ZED"));
        assertTrue(text(scores).contains("\n05. 14150  HIP"));
        command(scores, "backCommand");
        command(showing(MainMenu.class), "backCommand");

        // Inserting 15000 dropped the old last entry, so slot 9 now holds the old slot 8 score of
        // 4400, and 5000 lands in slot 9. Confirming with no name entered stores three spaces.
        form = gameOverWith(5000);
        command(form, "okCommand");
        toTitle();
        assertEquals("   ", new String(Asteroids.canvas.records, 90, 3));
        assertEquals(5000, Asteroids.canvas.readScore(9));
    }

    @Test
    public void g_theHostPausingTheMidletPausesTheGame() throws Exception {
        final AsteroidsCanvas game = startGame();
        // If the game opened on its menu, it is closed first, so that pauseApp is what opens it.
        if (game.menuOpen) {
            press(game, -7, 50);
        }
        // A call comes in: the host hides the canvas and pauses the MIDlet.
        Asteroids.display.setCurrent(new Form("Call"));
        midlet.pauseApp();
        assertTrue(game.menuOpen);
        assertEquals(GameStrings.pausedText, game.message);
        // startApp shows the same game canvas again, still paused. Only the player's -7 resumes it
        // and clears the message.
        midlet.startApp();
        assertSame(game, showing(AsteroidsCanvas.class));
        Phone.pause(300);
        assertTrue(game.menuOpen);
        press(game, -7, 50);
        assertFalse(game.menuOpen);
        assertNull(game.message);
        press(game, -6, 50);
        select(4);
        toTitle();
    }

    @Test
    public void z_quitGameEndsTheMidlet() throws Exception {
        // From the title, row 4 ends the MIDlet: its context turns null and Asteroids.screen goes
        // back to 0.
        press(Asteroids.canvas, -6, 50);
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        select(4);
        Phone.waitFor("the MIDlet to end", 3000, () -> MIDletBridge.getMIDletContext(midlet) == null);
        assertEquals(0, Asteroids.screen);
    }
}
