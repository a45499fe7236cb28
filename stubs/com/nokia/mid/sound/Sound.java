/*
 * Stand-in for Nokia's sound API (com.nokia.mid.sound), which no registry serves. The phone's tone
 * player is a device the emulator has not: this plain stand-in has no speaker, so a tune counts as
 * finished once play returns.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    public Sound(byte[] data, int type) {
    }

    public void init(byte[] data, int type) {
    }

    public void setGain(int gain) {
    }

    public void play(int loop) {
    }

    public void stop() {
    }

    public int getState() {
        return SOUND_STOPPED;
    }
}
