/*
 * Checks the menu on its own: stopping the game loop once leaves every key press and state change
 * to the test thread, and each test first forces the state to the menu with the cursor on entry 0.
 * It then walks the cursor, starts a game and opens and closes the top 5 screen.
 */
package robin;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest extends RunningMidlet {

    @BeforeClass
    public static void stopGameLoop() throws Exception {
        // Otherwise the loop thread could move the game on between a key press and the asserts
        // after it.
        stopLoop();
    }

    @Before
    public void onMenu() throws Exception {
        toMenu();
    }

    @Test
    public void cursorMovesOverTheTwoByTwoGrid() throws Exception {
        // The index is row plus twice the column: DOWN takes 0 to 1, RIGHT 1 to 3, UP 3 to 2, LEFT
        // 2 to 0.
        action(Canvas.DOWN);
        assertEquals((short) 1, get(canvas, "menuIndex"));
        action(Canvas.RIGHT);
        assertEquals((short) 3, get(canvas, "menuIndex"));
        action(Canvas.UP);
        assertEquals((short) 2, get(canvas, "menuIndex"));
        action(Canvas.LEFT);
        assertEquals((short) 0, get(canvas, "menuIndex"));
    }

    @Test
    public void leftSoftKeyOnStartBeginsLevelOne() throws Exception {
        set(canvas, "score", 500L);
        // Left soft key code; the score of 500 set above is reset to 0.
        key(-6);
        assertEquals((short) 1, get(canvas, "state"));
        assertEquals((short) 0, get(canvas, "level"));
        assertEquals(0L, get(canvas, "score"));
        assertEquals(5, ((RunScene) get(canvas, "stage")).health);
        assertEquals(0, canvas.ballCount);
        assertEquals(0L, canvas.elapsedTicks);
    }

    @Test
    public void top5ShowsTheDefaultsOfAnEmptyStoreAndFireGoesBack() throws Exception {
        set(canvas, "menuIndex", (short) 1);
        action(Canvas.FIRE);
        assertEquals((short) 7, get(canvas, "state"));
        // The headless device keeps records only in memory, so the store starts empty and these
        // defaults show.
        assertArrayEquals(new long[] {20000, 15000, 10000, 6000, 3000}, canvas.topScores);
        assertEquals((short) -1, get(canvas, "newRecordIndex"));
        action(Canvas.FIRE);
        assertEquals(RobinCanvas.STATE_MENU, get(canvas, "state"));
    }
}
