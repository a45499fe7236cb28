package robin;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Frame list that cycles at a fixed tick interval. It needs at least one frame before draw() or
 * advance().
 */
public class Animation {

   private Vector frames; // frames of the animation
   private int interval; // ticks each frame is shown
   private short frameIndex; // index of the current frame
   private int tickCounter; // ticks since the last frame change

   public Animation(int frameInterval) {
      this.frames = new Vector();
      this.interval = 10; // default frame interval
      this.frameIndex = 0;
      this.tickCounter = 0;
      this.interval = frameInterval;
   }

   public void draw(Graphics g, Point loc) {
      ClippedImage frame = (ClippedImage) frames.elementAt(frameIndex);
      if (frame == null) {
         return;
      }
      frame.drawAtPoint(g, loc);
   }

   public void dispose() {
      frames.removeAllElements();
      frames = null;
   }

   public void addFrame(ClippedImage img) {
      frames.addElement(img);
   }

   public void advance() {
      // Post-increment means the frame changes every interval + 1 calls. Example: with interval 2,
      // it changes on every third call.
      if (tickCounter++ >= interval) {
         tickCounter = 0;
         frameIndex++;
         frameIndex %= frames.size(); // wrap around
      }
   }
}
