/*
 * Saves StatsTracker counters to the phone's record store and reads them back into new trackers,
 * checking both the round trip and the rule that keeps each mode's best game. Each load builds a
 * new BattleGame, so the values it reads can only have come from the store. The phone is started
 * once for the class so the store exists before any save or load.
 */
package com.daltevio.game.battleship;

import com.daltevio.Phone;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/**
 * The statistics' round trip through the record store and the rule that picks the best game.
 */
public class StatsRulesTest {

    @BeforeClass
    public static void startPhone() {
        Phone.start("com.daltevio.game.battleship.BattleMIDlet");
    }

    private static BattleGame.StatsTracker load() {
        BattleGame game = new BattleGame();
        // StatsTracker is an inner class, so it needs an enclosing BattleGame and is stored in
        // that game's stats field.
        game.stats = game.new StatsTracker();
        game.stats.loadStats();
        return game.stats;
    }

    @Test
    public void statsRoundTripAndKeepTheBestGameOfEachMode() {
        BattleGame game = new BattleGame();
        game.stats = game.new StatsTracker();
        BattleGame.StatsTracker stats = game.stats;
        try {
            stats.loadStats();
            // With nothing saved yet, loadStats must throw IllegalStateException.
            fail("nothing saved yet");
        } catch (IllegalStateException expected) {
        }

        // Ambush Attack: more hits wins, and on a tie fewer shots.
        stats.ambushShots = 10;
        stats.ambushHits = 3;
        // Campaign: a game is kept with its missions.
        stats.campaignShots = 30;
        stats.campaignHits = 12;
        stats.roundsDone = 2;
        game.campaignActive = true;
        stats.saveStats();
        BattleGame.StatsTracker loaded = load();
        assertEquals(10, loaded.ambushShots);
        assertEquals(3, loaded.ambushHits);
        // On the first save, with no earlier best, the current ambush game of 3 hits in 10 shots
        // becomes the best.
        assertEquals(3, loaded.ambushBestHits);
        assertEquals(10, loaded.ambushBestShots);
        assertEquals(2, loaded.bestRounds);
        assertEquals(12, loaded.campaignBestHits);

        stats.ambushShots = 8;
        stats.saveStats();
        // With hits tied at 3, the game with 8 shots beats the one with 10.
        assertEquals(8, load().ambushBestShots);
        stats.ambushShots = 4;
        stats.ambushHits = 2;
        stats.saveStats();
        loaded = load();
        assertEquals(4, loaded.ambushShots);
        assertEquals(3, loaded.ambushBestHits);
        // 2 hits is below the best of 3, so the current counters are saved as 4 and 2 while the
        // best stays 3 hits in 8 shots.
        assertEquals(8, loaded.ambushBestShots);

        // Quickplay: the same rule on its own counters.
        stats.quickplayShots = 40;
        stats.quickplayHits = 15;
        stats.saveStats();
        stats.quickplayShots = 35;
        stats.quickplayHits = 15;
        stats.saveStats();
        stats.quickplayShots = 20;
        stats.quickplayHits = 14;
        stats.saveStats();
        loaded = load();
        assertEquals(15, loaded.quickplayBestHits);
        // 40/15 is first kept, 35/15 then wins the tie on fewer shots, and 20/14 loses on hits, so
        // the best stays 15 in 35 while the current shots read back as 20.
        assertEquals(35, loaded.quickplayBestShots);
        assertEquals(20, loaded.quickplayShots);

        stats.campaignHits = 11;
        stats.roundsDone = 5;
        game.campaignActive = false;
        // Saved with campaignActive false, this game of 5 rounds and 11 hits does not replace the
        // best of 2 rounds and 12 hits.
        stats.saveStats();
        BattleGame other = new BattleGame();
        other.stats = other.new StatsTracker();
        other.stats.loadStats();
        assertEquals(5, other.stats.roundsDone);
        assertEquals(2, other.stats.bestRounds);
        // roundsDone is stored as 5, and campaignActive also reads back false in a different game.
        assertFalse(other.campaignActive);
        assertEquals(12, other.stats.campaignBestHits);
    }
}
