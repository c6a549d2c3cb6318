package com.daltevio.sound;

import com.nokia.mid.sound.Sound;

public class SoundPlayer {
    /**
     * Shared by all instances and by playNow; each playTone call replaces it with a new Sound.
     */
    private static Sound tonePlayer = null;
    public static boolean enabled = true;

    private int frequency = 1047;
    private long duration = 250;
    /**
     * Creates a new player and plays its tone right away
     */
    public SoundPlayer(int frequency, int duration) {
        super();
        this.frequency = frequency;
        this.duration = duration;
        //start the sound
        if (enabled == true) {
            playTone(frequency, duration);
        } //end if
    }

    /**
     * Builds a fresh Sound on every call and plays it once; does nothing while enabled is false.
     */
    public final void playTone(int freq, long dur) {
        if (enabled)
        {
            tonePlayer = new Sound(freq, dur);
            tonePlayer.play(1);
        }
    }

    public final void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final void replay() {
        playTone(frequency, duration);
    }


    /**
     * playNow clears tonePlayer after starting, so the stop check only finds a tone left there by
     * playTone. Callers on several threads take turns, so none finds it cleared by another.
     */
    public static synchronized void playNow(int freq, int dur) {
        if (enabled)
        {
            //if already playing stop the player
            if (tonePlayer != null) {
                if (tonePlayer.getState() == Sound.SOUND_PLAYING) {
                    tonePlayer.release();
                }
            }

            //playtone
            tonePlayer = new Sound(freq, dur);
            // Gain 127 is set on every call here; playTone sets no gain.
            tonePlayer.setGain(127);
            tonePlayer.play(1);
            tonePlayer = null;
        }
    }

    /**
     * Plays a frequency sweep on its own thread, rising for type 1
     * and falling otherwise.
     */
    public static void startSweep(int initialFreq, int freqSteps, int steps, int stepDuration, int type) {
        if (enabled) {
           //do it
           new SweepThread(initialFreq, freqSteps, steps, stepDuration, type);
        } //end if off
        //garbage collect
        System.gc();
    }

    public static class SweepThread extends Thread {
        final int type;
        final int steps;
        final int stepSize;
        final int delay;
        int frequency;

        public SweepThread(int initialFreq, int freqSteps, int steps, int stepDuration, int type) {
            super();
            //set local vars
            this.delay = stepDuration;
            this.type = type;
            this.steps = steps;
            this.stepSize = freqSteps;
            this.frequency = initialFreq;
            // The thread starts from its own constructor, so every field must be assigned before
            // this call.
            start();
        }

        public void run() {
            // Type 1 sweeps up; any other value sweeps down.
            if (type == 1) {
                sweepUp();
            } else {
                sweepDown();
            }
        }

        /**
         * Each step plays for delay ms and then sleeps delay ms. Example: start 440, stepSize 100
         * and 3 steps plays 440, 540 and 640.
         */
        private final void sweepUp() {
            int steps = this.steps;
            try {
                int i = 0;
                while (i < steps) {
                    playNow(frequency, delay);
                    Thread.sleep(delay);
                    frequency += stepSize;
                    i++;
                } //end while
            } catch (InterruptedException caught) {
                //do nothing
            }
        } //end method

        private final void sweepDown() {
            try {
                int stepCount = steps;
                // A step count of zero or less plays nothing; an interrupt ends the sweep
                // silently.
                while (stepCount > 0) {
                    playNow(frequency, delay);
                    Thread.sleep(delay);
                    frequency -= stepSize;
                    stepCount--;
                } //end while
            } catch (InterruptedException caught) {
                //do nothing
            }
        } //end method
    }
}
