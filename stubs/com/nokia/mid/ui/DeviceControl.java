/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves. The vibrator is a
 * device the emulator has not: this plain stand-in has nothing to stop.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void stopVibra() {
    }
}
