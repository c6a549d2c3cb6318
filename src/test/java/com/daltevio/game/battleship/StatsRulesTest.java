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
            fail("nothing saved yet");
        } catch (IllegalStateException expected) {
        }

        // Ambush Attack: more hits wins, and on a tie fewer shots.
        stats.hits = 10;
        stats.hitStreak = 3;
        // Campaign: a game is kept with its missions.
        stats.totalMisses = 30;
        stats.totalHits = 12;
        stats.roundsDone = 2;
        game.campaignActive = true;
        stats.saveStats();
        BattleGame.StatsTracker loaded = load();
        assertEquals(10, loaded.hits);
        assertEquals(3, loaded.hitStreak);
        assertEquals(3, loaded.bestStreak);
        assertEquals(10, loaded.bestHits);
        assertEquals(2, loaded.bestRounds);
        assertEquals(12, loaded.bestTotalHits);

        stats.hits = 8;
        stats.saveStats();
        assertEquals(8, load().bestHits);
        stats.hits = 4;
        stats.hitStreak = 2;
        stats.saveStats();
        loaded = load();
        assertEquals(4, loaded.hits);
        assertEquals(3, loaded.bestStreak);
        assertEquals(8, loaded.bestHits);

        // Quickplay: the same rule on its own counters.
        stats.misses = 40;
        stats.hardHits = 15;
        stats.saveStats();
        stats.misses = 35;
        stats.hardHits = 15;
        stats.saveStats();
        stats.misses = 20;
        stats.hardHits = 14;
        stats.saveStats();
        loaded = load();
        assertEquals(15, loaded.hardBestStreak);
        assertEquals(35, loaded.hardBestHits);
        assertEquals(20, loaded.misses);

        stats.totalHits = 11;
        stats.roundsDone = 5;
        game.campaignActive = false;
        stats.saveStats();
        BattleGame other = new BattleGame();
        other.stats = other.new StatsTracker();
        other.stats.loadStats();
        assertEquals(5, other.stats.roundsDone);
        assertEquals(2, other.stats.bestRounds);
        assertFalse(other.campaignActive);
        assertEquals(12, other.stats.bestTotalHits);
    }
}
