package robin;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends RunningMidlet {

    @Test
    public void splashFadesThenHandsTheDisplayToTheMenuAndStartsTheLoop() throws Exception {
        // The overlay faded out past -1500, then back in to 200 before the hand-over.
        assertTrue((Integer) get(midlet.splashCanvas, "alpha") >= 200);
        assertEquals(SplashCanvas.MAX_FADE, (short) (Short) get(midlet.splashCanvas, "fadeStep"));
        assertNotNull(get(midlet.splashCanvas, "logo"));
        assertNull(midlet.splashCanvas.thread);
        assertSame(midlet.canvas, display().getCurrent());
        assertEquals(RobinCanvas.STATE_MENU, get(canvas, "state"));
        assertTrue(canvas.thread.isAlive());
    }
}
