/*
 * Calls the asteroids rule methods directly on a fresh AsteroidsCanvas for each test, with no keys
 * pressed. The host is started once so that Asteroids.canvas exists with its score table loaded.
 * newGame makes each canvas Asteroids.gameCanvas, and submit writes the slot and score there
 * before calling submitName. field counts and then kills the live asteroids, so each wave or split
 * is counted apart from the ones before it.
 */
package com.daltevio.game.asteroids;

import com.daltevio.Phone;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the game rests on: the score table, qualifying for it, the wave mix, scoring and
 * the extra life. The MIDlet runs in the host for its canvases and record store.
 */
public class AsteroidsRulesTest {

    private AsteroidsCanvas game;

    @BeforeClass
    public static void startPhone() {
        Phone.start("com.daltevio.game.asteroids.Asteroids");
        // Every test reads the score table, so setup waits up to 10 s for it to be loaded.
        Phone.waitFor("the score table", 10000, () -> Asteroids.canvas.records != null);
    }

    @Before
    public void newGame() {
        game = new AsteroidsCanvas();
        Asteroids.gameCanvas = game;
        game.resetGame();
    }

    private static String entry(int slot) {
        // Joins the slot's three-letter name at byte slot * 10 with its score; slot 9 of the
        // default table gives "PET2450".
        return new String(Asteroids.canvas.records, slot * 10, 3) + Asteroids.canvas.readScore(slot);
    }

    private static void submit(int slot, int score, String name) {
        Asteroids.gameCanvas.highScoreSlot = slot;
        Asteroids.gameCanvas.score = score;
        // getChars copies exactly three chars, so a name shorter than three throws.
        name.getChars(0, 3, Asteroids.canvas.nameChars, 0);
        Asteroids.canvas.submitName();
    }

    @Test
    public void submittedNamesAreInsertedAndTheLastEntryDropped() {
        assertEquals("ACE20000", entry(0));
        assertEquals("ZAP18050", entry(1));
        assertEquals("PET2450", entry(9));

        // A top score shifts every slot down by one. PET drops off the end, and the old slot 8
        // (MOR4400) becomes the last.
        submit(0, 1234567, "TOP");
        assertEquals("TOP1234567", entry(0));
        assertEquals("ACE20000", entry(1));
        assertEquals("MOR4400", entry(9));

        // A score placed in slot 9 replaces the last entry only; slot 8 stays the same.
        submit(9, 4400, "LOW");
        assertEquals("LOW4400", entry(9));
        assertEquals("SKY6350", entry(8));
    }

    @Test
    public void aScoreQualifiesAtTheFirstEntryItReaches() {
        int last = Asteroids.canvas.readScore(9);
        game.score = last - 1;
        assertFalse(game.isHighScore());
        assertEquals(-1, game.highScoreSlot);

        // A score equal to the last entry qualifies and takes slot 9. One point less fails and
        // leaves highScoreSlot at -1.
        game.score = last;
        assertTrue(game.isHighScore());
        assertEquals(9, game.highScoreSlot);

        game.score = Asteroids.canvas.readScore(0) + 1;
        assertTrue(game.isHighScore());
        assertEquals(0, game.highScoreSlot);
    }

    private String field() {
        int[] count = new int[3];
        for (int i = 0; i < game.maxAsteroids; i++) {
            // An exploding asteroid keeps its slot until its burst is drawn.
            if (game.asteroidAlive[i] && !game.asteroidExplode[i]) {
                // count is indexed by asteroid type, read as L, M and S for 0, 1 and 2.
                count[game.asteroidType[i]]++;
                game.asteroidAlive[i] = false;
            }
        }
        return count[0] + "L" + count[1] + "M" + count[2] + "S";
    }

    @Test
    public void wavesCountUpLikeAnOdometer() {
        StringBuffer waves = new StringBuffer();
        for (int wave = 1; wave <= 9; wave++) {
            game.nextWave();
            waves.append(field()).append(' ');
        }
        // The small count runs 0 to 2 and then carries into the medium count, which carries into
        // the large count, so wave 9 is 2L0M0S.
        assertEquals("1L0M1S 1L0M2S 1L1M0S 1L1M1S 1L1M2S 1L2M0S 1L2M1S 1L2M2S 2L0M0S ",
                waves.toString());
    }

    /**
     * alone kills every slot first. The search runs from the highest slot down and returns the
     * first live, unexploded asteroid of the type, or fails the test.
     */
    private int spawn(int type, boolean alone) {
        if (alone) {
            for (int i = 0; i < game.maxAsteroids; i++) {
                game.asteroidAlive[i] = false;
            }
        }
        game.spawnAsteroidAt(20, 20, type, 0);
        for (int i = game.maxAsteroids - 1; i >= 0; i--) {
            if (game.asteroidAlive[i] && game.asteroidType[i] == type && !game.asteroidExplode[i]) {
                return i;
            }
        }
        throw new AssertionError("no asteroid");
    }

    @Test
    public void playerShotsScoreSplitAndEarnALifeEachTenThousand() {
        game.destroyAsteroid(spawn(game.LARGE, true), true);
        // A large asteroid scores 20 and splits into two mediums; a medium scores 50 (70 - 20)
        // into two smalls; a small scores 100 and leaves nothing.
        assertEquals(20, game.score);
        assertEquals("0L2M0S", field());

        game.destroyAsteroid(spawn(game.MEDIUM, true), true);
        assertEquals(70, game.score);
        assertEquals("0L0M2S", field());

        game.destroyAsteroid(spawn(game.SMALL, true), true);
        assertEquals(170, game.score);
        assertEquals("0L0M0S", field());

        // Enemy fire breaks asteroids for no points.
        game.destroyAsteroid(spawn(game.LARGE, true), false);
        assertEquals(170, game.score);

        // Enemy type 0 scores 500 and type 1 scores 1000; with false, neither scores.
        game.eType = 0;
        game.destroyEnemy(true);
        assertEquals(670, game.score);
        game.eType = 1;
        game.destroyEnemy(true);
        assertEquals(1670, game.score);
        game.destroyEnemy(false);
        assertEquals(1670, game.score);

        assertEquals(3, game.shipCount);
        game.score = 9950;
        // 9950 + 100 = 10050 passes 10000 and gives a fourth ship; 19990 + 100 = 20090 gives a
        // fifth, and the next life is due at 30000.
        game.destroyAsteroid(spawn(game.SMALL, true), true);
        assertEquals(4, game.shipCount);
        game.score = 19990;
        game.destroyAsteroid(spawn(game.SMALL, true), true);
        assertEquals(5, game.shipCount);
        assertEquals(30000, game.nextLifeScore);
    }
}
