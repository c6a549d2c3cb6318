/*
 * Stand-in for the phone's Nokia UI API, which MicroEmulator does not have: only what this
 * suite calls.
 */
package com.nokia.mid.sound;

/**
 * Told when a Sound starts playing and when it has stopped.
 */
public interface SoundListener {

    void soundStateChanged(Sound sound, int event);
}
