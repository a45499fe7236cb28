/*
 * Builds the splash screen and the game canvas, and hands the splash to the canvas. startApp links
 * the help form back to the canvas. It shows and starts the splash only when no screen is current
 * yet, so a later startApp with a screen already shown skips it. pauseApp pauses the canvas.
 */
package robin;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class RobinMIDlet extends MIDlet {

	public final SplashCanvas splashCanvas;
	public final HelpForm helpForm = new HelpForm("侠客罗宾汉帮助");
	public final RobinCanvas canvas;
	
	public RobinMIDlet() {
		splashCanvas = new SplashCanvas(this);
		canvas = new RobinCanvas(this, splashCanvas);
	}

	public void destroyApp(boolean unconditional) {
	}
	
	void exit() {
		destroyApp(false);
		notifyDestroyed();		
	}

	public void pauseApp() {
		canvas.pause();
	}

	public void startApp() {
		Display display = Display.getDisplay(this);
		Displayable current = display.getCurrent();

		helpForm.previousScreen = canvas;
		helpForm.midlet = this;

		if (current == null){
			display.setCurrent(splashCanvas);
			splashCanvas.start();
		}

	}

}
