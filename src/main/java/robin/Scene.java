/*
 * Base for animated sprites, holding position, velocity, target, state and one animation per
 * state. draw shows the animation indexed by state at the position, so state must stay within
 * frames' bounds. dispose drops every reference, after which draw can no longer be called.
 */
package robin;

import javax.microedition.lcdui.Graphics;

public class Scene {
	
	public Animation[] frames;
	public short state, health;
	public Point velocity;
	public short tickCounter, animTicks, extraCounter;
	public boolean active;
	protected Point position;
	protected Point target = new Point();

	public Scene() {
		position = new Point(); 
		velocity = new Point();
	
	}

	public void dispose() {
		target = velocity = position = null;
		int len = frames.length;
		for (int i = 0; i < len; i++) {
			frames[i] = null;
		}
		frames = null;
	}

	public void draw(Graphics g) {
		frames[state].draw(g, position);
	}

	public void moveBy(int x, int y) {
		velocity.setPosition((short)x, (short)y);
	}

}
