/*
 * Moves the hero sprite through a small state machine. reset places it at (126,40) with health 5.
 * backOff pushes it up 28 pixels into a pause or, once health runs out, into a fall. update moves
 * it by velocity times animTicks and advances the current state's animation. Step becomes jump on
 * its sixth update, settle becomes idle on its third, and pause becomes idle later. A fall speeds
 * up until y passes 180 and then stays fallen. loadFrames must run before update or draw.
 */
package robin;

import javax.microedition.lcdui.Image;

public class RunScene extends Scene {
	
	private final short initialState, idleLimit, initialOffset;
	public static final short STATE_IDLE = 0, STATE_FALLEN = 5,
		STATE_FALL = 4, STATE_SETTLE = 3, STATE_JUMP = 2,
		STATE_PAUSE = 6, STATE_STEP = 1;
	private int stateFrames, idleFrames;
	public int frameCount;

	public RunScene() {
		initialState = STATE_PAUSE;
		initialOffset = 0;
		idleLimit = 20;
	}

	/**
	 * Each state gets one region of the first sheet, 28 by 28, except fall and fallen, which use a
	 * 30 by 30 region of the second. Fallen and pause each get a second, null frame.
	 */
	public void loadFrames(Image[] spriteSheets) {
			
		extraCounter = 7;
		frames = new Animation[extraCounter];
		for(int i = 0; i < extraCounter; i++) {
			frames[i] = new Animation(20);
		}
		frames[STATE_IDLE].addFrame(ClippedImage.fromRegion(spriteSheets[0], 
				(short)(28 + initialOffset), (short)0, (short)28, (short)28));
		frames[STATE_STEP].addFrame(ClippedImage.fromRegion(spriteSheets[0], 
				(short)0, (short)0, (short)28, (short)28));
		frames[STATE_JUMP].addFrame(ClippedImage.fromRegion(spriteSheets[0], 
				(short)(56 + initialOffset), (short)0, (short)28, (short)28));
		frames[STATE_SETTLE].addFrame(ClippedImage.fromRegion(spriteSheets[0], 
				(short)0, (short)0, (short)28, (short)28));
		frames[STATE_FALL].addFrame(ClippedImage.fromRegion(spriteSheets[1], 
				(short)0, (short)0, (short)30, (short)30));
		frames[STATE_FALLEN].addFrame(ClippedImage.fromRegion(spriteSheets[1], 
				(short)0, (short)0, (short)30, (short)30));
		frames[STATE_FALLEN].addFrame(null);
		frames[STATE_PAUSE].addFrame(ClippedImage.fromRegion(spriteSheets[0], 
				(short)(28 + initialOffset), (short)0, (short)28, (short)28));
		frames[STATE_PAUSE].addFrame(null);
		
	}

	public void reset() {
		
		position.setPosition((short)126, (short)40);
		health = 5;
		animTicks = 3;
		velocity.setPosition((short)0, (short)0);
		state = STATE_IDLE;
		stateFrames = 0;
		frameCount = 0;
		
	}

	public void backOff() {
		
		position.y -= 28;
		if (position.y < 30) {
			position.y = 30;
		}
		state = STATE_PAUSE;
		idleFrames = 0;
		// Starting from reset's health of 5, the sixth backOff takes health to -1 and switches to
		// falling.
		health--;
		if (health < 0) {
			state = STATE_FALL;
			// Falling moves 2 left and 2 down per step unit, and update multiplies that by
			// animTicks.
			velocity.setPosition((short)-2, (short)2);
		} else {
			velocity.setPosition((short)0, (short)0);
		}
		
	}

	public void update() {

		// frameCount is 0 right after reset, so the first update does not move.
		if (frameCount++ > 0)
			position.move(velocity, (short)animTicks);

		switch (state) {
		case STATE_FALL:
			// Falling ends once y passes 180. animTicks is the step scale given to move and grows
			// by one each falling frame.
			if (position.y > 180) {
				state = STATE_FALLEN;
			}
			animTicks++;
			break;
		case STATE_FALLEN:
			frames[state].advance();
			break;
		default:
			// Every state other than falling and fallen is kept between y 30 and 160.
			if (position.y > 160) {
				position.setPosition(position.x, (short) 160);
			} else if (position.y < 30) {
				position.setPosition(position.x, (short) 30);
			}
			if (state == STATE_STEP) {
				stateFrames++;
				if (stateFrames >= 6) {
					state = STATE_JUMP;
					stateFrames = 0;
				}
			} else if (state == STATE_SETTLE) {
				stateFrames++;
				if (stateFrames >= 3) {
					state = STATE_IDLE;
					stateFrames = 0;
				}
			} else if (state == STATE_PAUSE) {
				// The post-increment compares the old count, so with idleLimit 20 the pause
				// becomes idle on the 22nd update after backOff.
				if (idleFrames++ > idleLimit)
					state = STATE_IDLE;
			}
			frames[state].advance();
		}

	}

}
