/*
 * Plays the game by hand: the class stops the canvas's own loop once, each test starts a fresh
 * game from the menu with the '1' key, and it then calls tick() and the keys on the test thread,
 * reading and writing the canvas's private fields by reflection. Helpers put a pooled soldier
 * where a test needs it and run the game until Robin is caught. The tests check Robin's movement
 * limits, arrows, fruit, spawning, lives, score, the top 5, level clearing, the exit prompt,
 * pausing and sound priorities.
 */
package robin;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PlayTest extends RunningMidlet {

    @BeforeClass
    public static void stopGameLoop() throws Exception {
        stopLoop();
    }

    @Before
    public void startGame() throws Exception {
        newGame();
    }

    static RunScene robin() throws Exception {
        return (RunScene) get(canvas, "stage");
    }

    static FightScene[] soldiers() throws Exception {
        return (FightScene[]) get(canvas, "soldiers");
    }

    static Object state() throws Exception {
        return get(canvas, "state");
    }

    static int soundPriority() throws Exception {
        // Reads currentPriority from the canvas's sound object, which the sound tests compare
        // after each cue.
        return (Integer) get(get(canvas, "sound"), "currentPriority");
    }

    /** Puts a soldier of the pool in the given state at (x, y), heading for y 177. */
    static FightScene soldierAt(short state, int x, int y) throws Exception {
        // Reuses slot 29 of the pool: start resets it before its state, position and target are
        // overwritten.
        FightScene soldier = soldiers()[29];
        soldier.start((short) 0, (short) 1, (short) 1);
        soldier.state = state;
        soldier.position.setPosition((short) x, (short) y);
        // 177 is the ground row, where the spawn test finds a soldier holding on the vine.
        soldier.target.setPosition((short) x, (short) 177);
        return soldier;
    }

    /** A soldier holding on Robin's vine beside him, until he has fallen. */
    static void caught() throws Exception {
        // x 149 and Robin's own y put the soldier beside him on his vine; the loop gives up after
        // 100 ticks if he never falls.
        soldierAt(FightScene.STATE_HOLD, 149, robin().position.y);
        for (int i = 0; i < 100 && robin().state != RunScene.STATE_FALLEN; i++) {
            canvas.tick();
        }
        // One tick past the fall, after which the tests find the life already taken.
        canvas.tick();
    }

    @Test
    public void upAndDownMoveRobinBetween30And160UntilReleased() throws Exception {
        // getKeyCode maps a game action to this device's key code, and keyPressed without
        // keyReleased holds the key down across ticks.
        int up = canvas.getKeyCode(Canvas.UP), down = canvas.getKeyCode(Canvas.DOWN);
        canvas.keyPressed(up);
        ticks(3);
        assertEquals(34, robin().position.y);
        ticks(10);
        // Ten more ticks would carry him past 30, so 30 is the top limit.
        assertEquals(30, robin().position.y);
        canvas.keyReleased(up);
        canvas.keyPressed(down);
        ticks(60);
        // Sixty ticks are more than enough to reach the bottom limit of 160.
        assertEquals(160, robin().position.y);
        canvas.keyReleased(down);
        ticks(3);
        // After release he stays put: movement lasts only while a key is held.
        assertEquals(160, robin().position.y);
    }

    @Test
    public void arrowHitsASoldierOnAVineAndEachTenThousandAddsALife() throws Exception {
        set(canvas, "score", 9900L);
        FightScene soldier = soldierAt(FightScene.STATE_STRIKE, 20, 40);
        // Velocity y 1 makes the soldier climb down his vine.
        soldier.velocity.setPosition((short) 0, (short) 1);
        canvas.tick();
        action(Canvas.FIRE);
        assertEquals(1, canvas.arrowCount);
        // Ticks until the arrow hits, at most 40, so a miss fails on the asserts below.
        for (int i = 0; i < 40 && soldier.state == FightScene.STATE_STRIKE; i++) {
            canvas.tick();
        }
        assertEquals(FightScene.STATE_RETREAT, soldier.state);
        assertEquals(10000L, get(canvas, "score"));
        assertEquals(6, robin().health);
        // Priority 3 is the sound cue played for the extra life.
        assertEquals(3, soundPriority());
    }

    @Test
    public void threeArrowsFlyAndTheNextThreeLoadWhenAllAreGone() throws Exception {
        // A tick before each of the four presses; the fourth finds no arrow left to fire.
        for (int i = 0; i < 4; i++) {
            canvas.tick();
            action(Canvas.FIRE);
        }
        assertEquals(3, canvas.arrowCount);
        Point[] arrows = (Point[]) get(canvas, "arrowPositions");
        int x = arrows[0].x;
        ticks(4);
        // Twenty pixels in four ticks: arrows fly left at 5 a tick.
        assertEquals(x - 20, arrows[0].x);
        ticks(30);
        // Thirty more ticks take every arrow off the screen, and only then can FIRE load again.
        assertEquals(0, canvas.arrowCount);
        action(Canvas.FIRE);
        assertEquals(1, canvas.arrowCount);
    }

    @Test
    public void nineFruitALevelFallAndOneHitsASoldierOnTheGround() throws Exception {
        int down = canvas.getKeyCode(Canvas.DOWN);
        // Sixty ticks down leave Robin at 160, right above the soldier placed on the ground.
        canvas.keyPressed(down);
        ticks(60);
        canvas.keyReleased(down);
        FightScene soldier = soldierAt(FightScene.STATE_READY, 135, 177);
        action(Canvas.RIGHT);
        assertEquals(1, canvas.ballCount);
        ticks(2);
        assertEquals(FightScene.STATE_RETREAT, soldier.state);
        assertEquals(100L, get(canvas, "score"));
        // A fruit hit scores 100 and, at this score, adds no life.
        assertEquals(5, robin().health);
        assertEquals(2, soundPriority());
        for (int i = 0; i < 9; i++) {
            // Nine more presses still leave the count at nine, the cap for a level.
            action(Canvas.RIGHT);
        }
        assertEquals(9, canvas.ballCount);
    }

    @Test
    public void fruitDroppedEarlierKeepsFallingWhenALaterOneHitsFirst() throws Exception {
        int up = canvas.getKeyCode(Canvas.UP), down = canvas.getKeyCode(Canvas.DOWN);
        // Up for 20 ticks, so the first fruit starts high and has far to fall.
        canvas.keyPressed(up);
        ticks(20);
        canvas.keyReleased(up);
        action(Canvas.RIGHT);
        // Keeps the Point of slot 0, so the later reads follow it only while the game moves that
        // object in place.
        Point first = ((Point[]) get(canvas, "ballPositions"))[0];
        canvas.keyPressed(down);
        ticks(40);
        canvas.keyReleased(down);
        // The second fruit, dropped from low down, reaches this soldier before the first.
        FightScene soldier = soldierAt(FightScene.STATE_READY, 135, 177);
        action(Canvas.RIGHT);
        ticks(2);
        assertEquals(FightScene.STATE_RETREAT, soldier.state);
        int y = first.y;
        ticks(4);
        // Eight pixels in four ticks: the first fruit is still falling, 2 a tick.
        assertEquals(y + 8, first.y);
    }

    @Test
    public void soldiersSpawnClimbDownAndStackOnRobinsVine() throws Exception {
        boolean climbedDown = false;
        FightScene held = null;
        // Runs up to 5000 ticks and stops at the first soldier found holding; climbedDown records
        // whether any tick showed one climbing down.
        for (int i = 0; i < 5000 && held == null; i++) {
            canvas.tick();
            for (FightScene soldier : soldiers()) {
                climbedDown |= soldier.state == FightScene.STATE_STRIKE && soldier.velocity.y > 0;
                if (soldier.state == FightScene.STATE_HOLD) {
                    held = soldier;
                }
            }
        }
        assertTrue(climbedDown);
        assertNotNull(held);
        assertEquals(149, held.position.x);
        assertEquals(177, held.position.y);
    }

    @Test
    public void aSoldierBesideRobinCostsALifeAndRestartsTheLevel() throws Exception {
        set(canvas, "score", 700L);
        caught();
        assertEquals((short) 1, state());
        // One life gone, 5 to 4, while the score of 700 stays.
        assertEquals(4, robin().health);
        assertEquals(RunScene.STATE_IDLE, robin().state);
        assertEquals(700L, get(canvas, "score"));
        for (FightScene soldier : soldiers()) {
            // Every soldier of the pool is sent away when the level restarts.
            assertEquals(FightScene.STATE_DEFEAT, soldier.state);
        }
    }

    @Test
    public void lastLifeLostEndsTheGameAndFireStartsOver() throws Exception {
        set(canvas, "level", (short) 2);
        // newGame reset the score to 0, below the lowest top 5 entry of 3000, so losing this last
        // life gives the plain game over screen, state 4.
        robin().health = 1;
        caught();
        assertEquals((short) 4, state());
        assertEquals(4, soundPriority());
        action(Canvas.FIRE);
        assertEquals((short) 1, state());
        assertEquals((short) 0, get(canvas, "level"));
        // FIRE starts over at level 0 with five lives.
        assertEquals(5, robin().health);
    }

    @Test
    public void aGameOverScoreThatBeatsTop5IsStoredAndShownThere() throws Exception {
        set(canvas, "score", 25000L);
        robin().health = 1;
        caught();
        assertEquals((short) 7, state());
        assertEquals((short) 0, get(canvas, "newRecordIndex"));
        action(Canvas.FIRE);
        assertEquals(RobinCanvas.STATE_MENU, state());
        set(canvas, "menuIndex", (short) 1);
        action(Canvas.FIRE);
        // The new score comes first and 3000, the lowest, drops out; opened from the menu, no
        // entry is marked.
        assertArrayEquals(new long[] {25000, 20000, 15000, 10000, 6000}, canvas.topScores);
        assertEquals((short) -1, get(canvas, "newRecordIndex"));
    }

    @Test
    public void levelClearsOnceTheQuotaIsSpawnedAndLevelsCycleByFive() throws Exception {
        set(canvas, "level", (short) 4);
        set(canvas, "spawnedThisLevel", 100);
        canvas.tick();
        assertEquals((short) 3, state());
        assertEquals(4, soundPriority());
        action(Canvas.FIRE);
        assertEquals((short) 1, state());
        assertEquals((short) 5, get(canvas, "level"));
        set(canvas, "spawnedThisLevel", 20);
        canvas.tick();
        assertEquals((short) 3, state());
    }

    @Test
    public void rightSoftKeyAsksToExitConfirmGoesToTheMenuCancelBackToPlay() throws Exception {
        // Right soft key: state 8 is the exit prompt, whose cursor starts on the choice that
        // returns to play.
        key(-7);
        assertEquals((short) 8, state());
        action(Canvas.FIRE);
        assertEquals((short) 1, state());
        key(-7);
        // A second right soft key closes the prompt, back to play.
        key(-7);
        assertEquals((short) 1, state());
        key(-7);
        // RIGHT moves the cursor to the choice that confirms.
        action(Canvas.RIGHT);
        action(Canvas.FIRE);
        assertEquals(RobinCanvas.STATE_MENU, state());
    }

    @Test
    public void endKeyAndTheHostPausePlayUntilFireWithoutASecondSplash() throws Exception {
        // End key: state 2 is paused, and ticks then leave elapsedTicks unchanged.
        key(-11);
        assertEquals((short) 2, state());
        long elapsed = canvas.elapsedTicks;
        ticks(5);
        assertEquals(elapsed, canvas.elapsedTicks);
        action(Canvas.FIRE);
        assertEquals((short) 1, state());
        MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
        // Calls the MIDlet's pause and start the way the phone would.
        host.pauseApp();
        assertEquals((short) 2, state());
        host.startApp();
        // Starting again shows no splash: its thread stays null and the canvas stays on the
        // display.
        assertNull(midlet.splashCanvas.thread);
        assertSame(canvas, display().getCurrent());
        action(Canvas.FIRE);
        assertEquals((short) 1, state());
    }

    @Test
    public void nineShowsTheLevelClearScreenOnlyOutsideNormalPlay() throws Exception {
        // Key code 57 is '9': in play, state 1, it does nothing, but once paused it jumps to level
        // clear.
        key(57);
        assertEquals((short) 1, state());
        key(-11);
        key(57);
        assertEquals((short) 3, state());
    }

    @Test
    public void soundCuesGetThroughWhateverPlayedBefore() throws Exception {
        action(Canvas.FIRE);
        // An arrow's cue has priority 1.
        assertEquals(1, soundPriority());
        key(-11);
        key(57);
        // The level clear's cue is priority 4.
        assertEquals(4, soundPriority());
        action(Canvas.FIRE);
        action(Canvas.FIRE);
        // Resume, then fire: the arrow's priority 1 cue replaces the earlier priority 4 one.
        assertEquals(1, soundPriority());
    }
}
