package robin;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test class (each class runs in a JVM of its own) in MicroEmulator's
 * headless device, as the phone's application manager would, and drives it by its keys.
 */
public abstract class RunningMidlet {

    static RobinMIDlet midlet;
    static RobinCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "robin.RobinMIDlet"});
        midlet = (RobinMIDlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
        waitUntil(() -> display().getCurrent() == canvas && canvas.thread != null);
    }

    static Display display() {
        return Display.getDisplay(midlet);
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }

    /** Ends the game loop, so that the test runs tick() and the keys itself. */
    static void stopLoop() throws InterruptedException {
        Thread loop = canvas.thread;
        canvas.stop();
        loop.join();
    }

    static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            canvas.tick();
        }
    }

    static void key(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    static void action(int gameAction) {
        key(canvas.getKeyCode(gameAction));
    }

    /** Puts the canvas on its menu, the cursor on "start". */
    static void toMenu() throws Exception {
        set(canvas, "state", RobinCanvas.STATE_MENU);
        set(canvas, "menuIndex", (short) 0);
    }

    /** Picks "start" on the menu with the '1' key. */
    static void newGame() throws Exception {
        toMenu();
        key(49);
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        for (Class c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
