/*
 * Stand-in for the phone's Nokia UI API, which MicroEmulator does not have: only what this
 * suite calls. The phone's speaker is a device, so this Sound makes no noise: it keeps its
 * state, writes a line to standard output for each sound it plays, and tells its listener when
 * the sound starts and when it has stopped.
 */
package com.nokia.mid.sound;

public class Sound {
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private int state = SOUND_STOPPED;
    private SoundListener listener;
    private String description;
    private long duration;
    private int gain = 255;
    /** Counts the plays, so that only the last one's end stops the sound. */
    private int plays;

    /**
     * A sound from data in a phone format, such as the tone bytes of format 1. The data is not
     * read, so the sound ends as soon as it has started.
     */
    public Sound(byte[] data, int type) {
        init(data, type);
    }

    /**
     * A single tone of the frequency in Hz, for the duration in ms.
     */
    public Sound(int freq, long duration) {
        description = "tone " + freq + " Hz, " + duration + " ms";
        this.duration = duration;
    }

    public void init(byte[] data, int type) {
        stop();
        description = "data of format " + type + ", " + data.length + " bytes";
        duration = 0;
    }

    public void setSoundListener(SoundListener listener) {
        this.listener = listener;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public void play(int loop) {
        stop();
        final long time = duration * Math.max(loop, 1);
        final int play;
        synchronized (this) {
            state = SOUND_PLAYING;
            play = ++plays;
        }
        System.out.println("Sound: " + description + ", gain " + gain + ", " + loop + "x");
        report(SOUND_PLAYING);
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(time);
                } catch (InterruptedException e) {
                }
                end(play);
            }
        }.start();
    }

    public void stop() {
        end(0);
    }

    /**
     * Ends the play with this number (plays count from 1; 0 ends any), unless it has ended or
     * another play began since. The check and the change are one step, so a late end never
     * stops a newer play.
     */
    private void end(int play) {
        synchronized (this) {
            if ((play != 0 && play != plays) || state != SOUND_PLAYING) {
                return;
            }
            state = SOUND_STOPPED;
        }
        report(SOUND_STOPPED);
    }

    public void release() {
        stop();
    }

    public int getState() {
        return state;
    }

    private void report(int event) {
        SoundListener l = listener;
        if (l != null) {
            l.soundStateChanged(this, event);
        }
    }
}
