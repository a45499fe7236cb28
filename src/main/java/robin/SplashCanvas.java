/*
 * Shows a full-screen logo under a black overlay whose opacity a background thread changes, then
 * hands the display to the game canvas. Each pass repaints and then adds fadeStep to alpha. From
 * 255 the overlay fades out by 18 per pass, and alpha keeps falling below 0, which holds the logo
 * fully visible. When alpha drops under -1500, the fade back in starts from 0, and at alpha 200 or
 * more the thread stops and the game canvas is shown and started.
 */
package robin;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashCanvas extends FullCanvas implements Runnable{

    public static final short MAX_FADE = 18;
    protected volatile Thread thread = null;
    protected long startTime;
    private Image logo;
    private int alpha;
    private short fadeStep;
    protected static RobinMIDlet midlet;


    public SplashCanvas(RobinMIDlet mid){
        midlet=mid;
        alpha=255;
        fadeStep=-MAX_FADE;
        try {
            loadLogo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadLogo() {
        try {	
            logo = Image.createImage("/data/goodbye.png");
        } catch (IOException ex) {
            System.out.println(ex.toString() + "in create of maindisplay");
        }
    }

    public void releaseLogo(){
        logo=null;
    }

    public void paint(Graphics g) {
        g.drawImage(logo,0,0,Graphics.TOP|Graphics.LEFT);
        int x[]={0,176,176,0};
        int y[]={0,0,208,208};
        DirectGraphics dg=DirectUtils.getDirectGraphics(g);
        // During the hold phase alpha is negative and would wrap into a dark alpha byte when
        // shifted, so only positive values draw.
        if(alpha>0){
            // alpha is the overlay's opacity, shifted into the ARGB alpha byte
            dg.fillPolygon(x,0,y,0,4,alpha<<24);
        }
    }

    public void run() {
        Thread ct = Thread.currentThread();
        try {
            while (ct == thread) {
                long startTime = System.currentTimeMillis();
                repaint(0, 0, getWidth(), getHeight());
                serviceRepaints();
                alpha+=fadeStep;
                // Starting at 255 and falling by 18, alpha reaches -1509 on the 98th pass, which
                // is the first value below -1500.
                if(alpha<-1500){
                    fadeStep=MAX_FADE;
                    alpha=0;
                }
                // Rising by 18 from 0, alpha reaches 216 on the 12th pass. stop clears thread, so
                // this loop ends after the current pass.
                if(alpha>=200 && fadeStep>0){
                    stop();
                    Display.getDisplay(midlet).setCurrent(midlet.canvas);
                    midlet.canvas.start();
                }
                long dt = (System.currentTimeMillis() - startTime);
                if (dt < 1) {
                    synchronized (this) {
                        wait(1);
                    }
                } else {
                    Thread.yield();
                }
            }

        } catch(InterruptedException e) {
        }
    }

    public synchronized void start() {
        startTime = System.currentTimeMillis();
        thread = new Thread(this);
        thread.start();
    }

    public synchronized void stop() {
        thread = null;
    }
}
