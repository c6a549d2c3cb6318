package com.daltevio.game.battleship;

import java.util.Random;

/**
 * All things mathematical
 */
public class MathUtil {

        /**
         * Generates random integers in a range
         */
        public static Random random = new Random(System.currentTimeMillis());

        /**
         * Lookup table for sin, scaled so that 65536 stands for 1
         */
        public static final int sineTable[] = {
                0, 1608, 3216, 4821, 6424, 8022, 9616, 11204, 12785,
                14359, 15924, 17479, 19024, 20557, 22078, 23586, 25080,
                26558, 28020, 29466, 30893, 32303, 33692, 35062, 36410,
                37736, 39040, 40320, 41576, 42806, 44011, 45190, 46341,
                47464, 48559, 49624, 50660, 51665, 52639, 53581, 54491,
                55368, 56212, 57022, 57798, 58538, 59244, 59914, 60547,
                61145, 61705, 62228, 62714, 63162, 63572, 63944, 64277,
                64571, 64827, 65043, 65220, 65358, 65457, 65516, 65536,
                65516, 65457, 65358, 65220, 65043, 64827, 64571, 64277,
                63944, 63572, 63162, 62714, 62228, 61705, 61145, 60547,
                59914, 59244, 58538, 57798, 57022, 56212, 55368, 54491,
                53581, 52639, 51665, 50660, 49624, 48559, 47464, 46341,
                45190, 44011, 42806, 41576, 40320, 39040, 37736, 36410,
                35062, 33692, 32303, 30893, 29466, 28020, 26558, 25080,
                23586, 22078, 20557, 19024, 17479, 15924, 14359, 12785,
                11204, 9616, 8022, 6424, 4821, 3216, 1608, 0, -1608, -3216, -4821,
                -6424, -8022, -9616, -11204, -12785, -14359, -15924, -17479, -19024,
                -20557, -22078, -23586, -25080, -26558, -28020, -29466, -30893,
                -32303, -33692, -35062, -36410, -37736, -39040, -40320, -41576,
                -42806, -44011, -45190, -46341, -47464, -48559, -49624,
                -50660, -51665, -52639, -53581, -54491, -55368,
                -56212, -57022, -57798, -58538, -59244, -59914,
                -60547, -61145, -61705, -62228, -62714, -63162, -63572,
                -63944, -64277, -64571, -64827, -65043, -65220, -65358, -65457,
                -65516, -65536, -65516, -65457, -65358, -65220, -65043, -64827,
                -64571, -64277, -63944, -63572, -63162, -62714, -62228, -61705,
                -61145, -60547, -59914, -59244, -58538, -57798, -57022, -56212,
                -55368, -54491, -53581, -52639, -51665, -50660, -49624, -48559,
                -47464, -46341, -45190, -44011, -42806, -41576, -40320, -39040,
                -37736, -36410, -35062, -33692, -32303, -30893, -29466, -28020,
                -26558, -25080, -23586, -22078, -20557, -19024, -17479, -15924,
                -14359, -12785, -11204, -9616, -8022, -6424, -4821, -3216, -1608
        };

        /**
         * Uses the sine table to create a color somewhere between the two provided. The weight
         * follows a sine wave of mu with a period of 16, so a counting mu pulses between them.
         * @param mu the phase, any int
         * @param color1 the endpoint when mu=12
         * @param color2 the endpoint when mu=4
         * @return the intermediate color
         */
        public static int blendColor(int mu, int color1, int color2) {
                // Addition binds before the shift, so this is (sine + 65536) / 2, a weight from 0
                // to 65536. mu 0 reads index 0 and gives 32768, half way; mu 4 reads index 64 and
                // gives 65536, all color2; mu 12 reads index 192 and gives 0, all color1. The
                // index repeats every 16 steps of mu.
                int mui = sineTable[normalizeIndex(mu * 16)] + 65536 >> 1;
                int r = (color1 & 0x00FF0000) >> 16;
                int g = (color1 & 0x0000FF00) >> 8;
                int b = (color1 & 0x000000FF) ;
                // The difference is scaled by the weight and shifted down before the channel is
                // added back and moved into place; 255 * 65536 still fits in an int.
                r = ((((color2 & 0x00FF0000) >> 16) - r) * mui >> 16) + r << 16;
                g = ((((color2 & 0x0000FF00) >> 8) - g) * mui >> 16) + g << 8;
                b = ((((color2 & 0x000000FF)) - b) * mui >> 16) + b;
                // The channels sit in separate bytes, so adding them equals or-ing them; the top
                // byte stays zero.
                return r + g + b;
        }

        /**
         * Finds a normalized index to the lookup table.
          * = index % 256
         * @param index the possibly invalid index
         * @return the corresponding index into the sine table
         */
        public static int normalizeIndex(int index) {
                // Java's remainder keeps the sign of the dividend, so -16 % 256 is -16 and is
                // lifted to 240.
                int theIndex = index % 256;
                if (0 > theIndex) {
                        theIndex += 256;
                }
                return theIndex;
        }

        /**
         * Picks a random number between two integers (well, between the lower bound and one plus the upper bound).
         * @param lower the lower boundary
         * @param upper the upper boundary
         * @return the random integer
         */
        public static int randomInRange(int lower, int upper) {
                // Result runs from lower to upper inclusive, e.g. (0, 11) gives 0 to 11. Needs
                // upper >= lower; upper + 1 == lower divides by zero. The remainder is taken before
                // abs, as abs of the smallest int stays negative.
                int ratio = Math.abs(random.nextInt() % (upper+1 - lower));
                return  lower + ratio;
        }
}
