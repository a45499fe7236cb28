/*
 * Runs a game loop on its own thread: each pass calls the subclass's tick, requests a full repaint
 * and waits for it to be painted, and about once a second copies the pass count into fps. start
 * creates the thread and stop clears the field that the loop compares against each pass, so the
 * loop ends after its current pass and then calls onExit.
 */
package robin;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

abstract class GameLoopCanvas extends FullCanvas implements Runnable{

    public abstract void initScene();

    protected volatile Thread thread = null;
    protected long fps;
    protected long lastFpsTime;
    protected long frameCounter;
    protected volatile boolean rendering;
    protected static RobinMIDlet midlet;

    protected void setMidlet(RobinMIDlet midlet) {
        GameLoopCanvas.midlet = midlet;
    }

    protected abstract void keyPressed(int keyCode);

    public abstract void paint(Graphics g);

    public abstract void onExit();

    public void run() {
        Thread ct = Thread.currentThread();
        try {
            while (ct == thread) {
                long startTime = System.currentTimeMillis();
                frameCounter++;
                rendering = true;
                tick();
                rendering = false;
                repaint(0,0,getWidth(),getHeight());
                serviceRepaints();
                if (startTime-lastFpsTime>1000) {
                    fps = frameCounter;
                    frameCounter = 0;
                    lastFpsTime = startTime;
                }
                long dt = (System.currentTimeMillis()-startTime);
                // A pass that finished within the same millisecond waits 1 ms; any longer pass
                // only yields.
                if (dt < 1) {
                    synchronized (this) {
                        wait(1-dt);
                    }
                } else {
                    Thread.yield();
                }
            }
            onExit();
        } catch (InterruptedException e) {
            // do nothing
        }
    }

    protected abstract void tick();

    public synchronized void start() {
        thread = new Thread(this);
        thread.start();
    }

    public synchronized void stop() {
        thread = null;
    }
}
