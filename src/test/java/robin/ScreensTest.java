/*
 * Checks the two hand-overs of the display: after the splash the canvas is on the menu with its
 * loop running, and the help entry shows the help form, whose back command returns to the canvas
 * on the menu.
 */
package robin;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ScreensTest extends RunningMidlet {

    @Test
    public void splashFadesThenHandsTheDisplayToTheMenuAndStartsTheLoop() throws Exception {
        // The overlay faded out past -1500, then back in to 200 before the hand-over.
        assertTrue((Integer) get(midlet.splashCanvas, "alpha") >= 200);
        // The fade ran all the way to its last step before the splash let go.
        assertEquals(SplashCanvas.MAX_FADE, (short) (Short) get(midlet.splashCanvas, "fadeStep"));
        assertNotNull(get(midlet.splashCanvas, "logo"));
        assertNull(midlet.splashCanvas.thread);
        assertSame(midlet.canvas, display().getCurrent());
        assertEquals(RobinCanvas.STATE_MENU, get(canvas, "state"));
        assertTrue(canvas.thread.isAlive());
    }

    @Test
    public void helpShowsTheHelpFormWhoseBackReturnsToTheGame() throws Exception {
        set(canvas, "menuIndex", (short) 2);
        action(Canvas.FIRE);
        // The display changes after the key call returns, so the test polls.
        waitUntil(() -> display().getCurrent() == midlet.helpForm);
        assertEquals(1, midlet.helpForm.size());
        // Calls commandAction directly, as if the back command were pressed.
        midlet.helpForm.commandAction(midlet.helpForm.backCommand, midlet.helpForm);
        waitUntil(() -> display().getCurrent() == canvas);
        assertEquals(RobinCanvas.STATE_MENU, get(canvas, "state"));
    }
}
