/*
 * Checks that choosing the fourth menu entry stops the game thread, destroys the MIDlet and makes
 * the emulator drop it.
 */
package robin;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends RunningMidlet {

    @Test
    public void exitOnTheMenuEndsTheMidlet() throws Exception {
        set(canvas, "menuIndex", (short) 3);
        action(Canvas.FIRE);
        assertNull(canvas.thread);
        assertTrue((Boolean) get(midlet, "destroyed"));
        // The hand-over happens outside the key call, so this polls until it does.
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
