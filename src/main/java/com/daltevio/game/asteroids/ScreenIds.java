package com.daltevio.game.asteroids;

import com.daltevio.game.battleship.MathUtil;

import javax.microedition.lcdui.Image;

/**
 * The screen ids that the run loop switches on, the sine and cosine tables, random numbers and
 * the images of the game screen.
 */
public class ScreenIds {
    public final int gameScreen = 2;
    public final int menuScreen = 3;

    /**
     * Indexed by whole degrees from 0 to 360, scaled so that 1024 stands for 1; heading 0 points
     * up.
     */
    public final int[] sin = new int[361];
    public final int[] cos = new int[361];

    public Image shipImage = null;
    public Image shipThrustImage = null;
    public Image largeAsteroidA = null;
    public Image largeAsteroidB = null;
    public Image mediumAsteroidA = null;
    public Image mediumAsteroidB = null;
    public Image smallAsteroid = null;

    public ScreenIds() {
        // MathUtil's table has 256 steps a turn and 65536 for 1, so >> 6 gives 1024 for 1, and
        // a quarter turn on (64 steps) gives the cosine.
        for (int i = 0; i <= 360; i++) {
            int step = (i * 256 + 180) / 360;
            sin[i] = MathUtil.sineTable[MathUtil.normalizeIndex(step)] >> 6;
            cos[i] = MathUtil.sineTable[MathUtil.normalizeIndex(step + 64)] >> 6;
        }

        // A failed image load is ignored and leaves that image null, as in MainCanvas.
        try {
            shipImage = Image.createImage("/images/ship.png");
            shipThrustImage = Image.createImage("/images/ship_thrust.png");
            largeAsteroidA = Image.createImage("/images/large_a.png");
            largeAsteroidB = Image.createImage("/images/large_b.png");
            mediumAsteroidA = Image.createImage("/images/medium_a.png");
            mediumAsteroidB = Image.createImage("/images/medium_b.png");
            smallAsteroid = Image.createImage("/images/small.png");
        } catch (Exception caught) {
        }
    }

    /**
     * A whole number from 0 to n - 1.
     */
    public static int random(int n) {
        return MathUtil.randomInRange(0, n - 1);
    }
}
