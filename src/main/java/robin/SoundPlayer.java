/*
 * Plays short tone melodies through one reused Sound, ranked by priority: low 1, medium 2, high 3
 * and the toggle sounds 4. When nothing is playing, any melody starts at once. While one is
 * playing, a new one interrupts it only if its priority is strictly higher; otherwise the request
 * is dropped. Any exception while loading or playing resets the stored priority to 0. stopAll
 * halts the player and vibration and sets the stopped flag, which resume clears.
 */
package robin;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

class SoundPlayer{

    // High Priority sounds
    private static final byte[] melodyHigh = {
        2, 74, 58, -128, 64,
        1, 82, 72, 45, 2, 113, 73, 24, 32,
        -44, 18, 114, 0, 0};

    // Medium Priority sounds
    private static final byte[] melodyMid = {
        2, 74, 58, -128, 64, 0, -46, -56, 49, 3, -112,
        35, 18, -80, 0};

    // Low Priority sounds
    private static final byte[] melodyLow = {
        2, 74, 58, -128, 64, 0,
        -13, 72, 34, -61, 76, 53, 2, -84, 34, -64, 0};

    // Toggle off
    private static final byte[] melodyOff = {
        2, 74, 58, -128, 64, 6,
        -78, 8, 34, -126, -56, 44, -61, 12, 52, -125, 76,
        48, -62,  -56, 44, -62, 108, 34, -126, 44, 42, -62, -56, 44, -62, -52,
        44, -125, 76, 73, 22, 19, 33, 20, 16, -127, 20, 19, 65, 54, 17, 98,
        13, 32, -45, 18, 69, -120, 56, -61, 76, 48, -62, -52, 38, -126, 44, 38,
        -62, -48, 44, -45, 80, 73, 22, -109, 65, 22, 32, -45, 12, 16, -79, 0, 0};

    // Toggle on
    private static final byte[] melodyOn = {
        2, 74, 58, -128, 64, 4, 17, -24, 44,
        -45, 16, 44, -62, 108, 44, -61, 12, 52, -62, -52, 42, -46, -48, 42,
        -62, 108, 34, -46, 112, 42, -62, 12, 44, -45, 16, 44, -62, 108, 44, -61,
        12, 52, -62, -52, 42, -61, 76, 48, -61, -116, 52, -125, 76, 0};

    private volatile boolean stopped=true;
    /**
     * Priority of the melody last started. It is compared with new requests only while the player
     * reports that it is playing.
     */
    private volatile int currentPriority=0;
    /**
     * Created on the first play, and only reinitialized with new melodies after that.
     */
    private Sound player=null;

    boolean hasSound(){return true;}
    boolean hasVibra(){return true;}
    
    /**
     * Stops all types of sounds
     */
    void stopAll() {
        setStopped(true);
        if(player!=null){
            player.stop();
        }
        // Vibration is stopped even when no Sound has been created yet.
        com.nokia.mid.ui.DeviceControl.stopVibra();
    }

    /**
     * Plays the high priority melody
     */
    void playHighMelody() {
        play(3,melodyHigh);
    }

    /**
     * Plays the medium priority melody
     */
    void playMidMelody() {
        play(2,melodyMid);
    }

    /**
     * Plays the low priority melody
     */
    void playLowMelody() {
        play(1,melodyLow);
    }

    void playToggle(boolean on){
        if(on){
            play(4,melodyOn);
        }else{
            play(4,melodyOff);
        }
    }

    private void play(int priority, byte[] melody){
        try {
            // The Sound is built once and reloaded with the melody whenever nothing is playing.
            if (player == null || player.getState() != Sound.SOUND_PLAYING) {
                if (player == null) {
                    player=new com.nokia.mid.sound.Sound(melody, com.nokia.mid.sound.Sound.FORMAT_TONE);
                } else {
                    player.init(melody, com.nokia.mid.sound.Sound.FORMAT_TONE);
                }
                player.setGain(200);
                player.play(1);
                currentPriority=priority;
            } else {
                // Equal priority does not restart, so repeated sounds of one level never cut each
                // other off, while a toggle at 4 cuts off any other melody.
                if (priority > currentPriority) {
                    player.stop();
                    player.init(melody, com.nokia.mid.sound.Sound.FORMAT_TONE);
                    player.play(1);
                    currentPriority=priority;
                }
            }
        } catch (Exception ex) {
            // With the priority at 0, any later melody, even the low one, counts as higher and can
            // interrupt.
            currentPriority=0;
        }
    }

    void resume() {
        setStopped(false);
    }

    private synchronized void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

}
