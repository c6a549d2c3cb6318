/*
 * Runs SoundPlayer calls inside Phone.printed and compares the text that the Sound class writes,
 * one line for each tone it plays. It covers single tones, replays, frequency changes, rising and
 * falling sweeps, and the static enabled switch that silences them all.
 */
package com.daltevio.sound;

import com.daltevio.Phone;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Every tone SoundPlayer plays reaches the phone's Sound, which writes a line for it.
 */
public class SoundPlayerTest {

    @Test
    public void tonesAndSweepsReachTheSound() {
        // replay plays the stored tone again, setFrequency changes the next replay to 880, and
        // playNow plays at gain 127 where the SoundPlayer instance plays at 255.
        assertEquals("Sound: tone 440 Hz, 10 ms, gain 255, 1x\n"
                        + "Sound: tone 440 Hz, 10 ms, gain 255, 1x\n"
                        + "Sound: tone 880 Hz, 10 ms, gain 255, 1x\n"
                        + "Sound: tone 1000 Hz, 5 ms, gain 127, 1x\n",
                Phone.printed(() -> {
                    SoundPlayer player = new SoundPlayer(440, 10);
                    player.replay();
                    player.setFrequency(880);
                    player.replay();
                    SoundPlayer.playNow(1000, 5);
                }, 50));

        // A last argument of 1 steps upward by 100 for three tones, 440, 540 and 640, and 0 steps
        // downward by 200 for two, 1000 and 800.
        assertEquals("Sound: tone 440 Hz, 20 ms, gain 127, 1x\n"
                        + "Sound: tone 540 Hz, 20 ms, gain 127, 1x\n"
                        + "Sound: tone 640 Hz, 20 ms, gain 127, 1x\n",
                Phone.printed(() -> SoundPlayer.startSweep(440, 100, 3, 20, 1), 300));
        assertEquals("Sound: tone 1000 Hz, 20 ms, gain 127, 1x\n"
                        + "Sound: tone 800 Hz, 20 ms, gain 127, 1x\n",
                Phone.printed(() -> SoundPlayer.startSweep(1000, 200, 2, 20, 0), 300));

        // enabled is static and shared, so finally turns it back on even if the assertion fails.
        SoundPlayer.enabled = false;
        try {
            assertEquals("", Phone.printed(() -> {
                new SoundPlayer(440, 10).replay();
                SoundPlayer.playNow(440, 10);
                SoundPlayer.startSweep(440, 100, 3, 20, 1);
            }, 100));
        } finally {
            SoundPlayer.enabled = true;
        }
    }
}
